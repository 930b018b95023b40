/*
 * Posts a login request to the login URL as a RoboSpice network request. It returns either the
 * parsed LoginResponse or, on any failure, the caught exception itself, so callers must check the
 * runtime type of the Object result.
 */
package com.elrivan.bcr.login;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.Urls;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class LoginSpiceService extends SpringAndroidSpiceRequest<Object>{
	private LoginRequest request;
	
	public LoginSpiceService(LoginRequest request) {
		// The declared result type is Object because the result may be either a LoginResponse or
		// an exception.
		super(Object.class);
		this.request = request;
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		Object responseObject;
		
		try
		{
			HttpHeaders requestHeaders = new HttpHeaders();
			// The body is request.toString() sent as application/plain, so LoginRequest's toString
			// decides the wire format.
			requestHeaders.setContentType(new MediaType("application", "plain"));
			HttpEntity<String> requestEntity = new HttpEntity<String>(request.toString(), requestHeaders);
	
			String sUrl = Urls.getLoginUrl();
			
			RestTemplate restTemplate = getRestTemplate();
			ResponseEntity<LoginResponse> responseObj = restTemplate.exchange(sUrl, HttpMethod.POST, requestEntity, LoginResponse.class);
			LoginResponse loginResponse = responseObj.getBody();
			responseObject = loginResponse;
			// Stamps the response with the username that was sent. A null body would throw here,
			// and that exception would be returned.
			loginResponse.setEmail(request.getUsername());
		}
		catch(Exception ex)
		{
			StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    ex.printStackTrace(pw);
		    MyApplication.logger.log(Level.SEVERE, "********************************");
		    MyApplication.logger.log(Level.SEVERE, sw.toString());
			// Returning the exception instead of throwing it means RoboSpice treats the request as
			// successful and delivers the exception as data.
			responseObject = ex;
		}
		
		return responseObject;
	}

}
