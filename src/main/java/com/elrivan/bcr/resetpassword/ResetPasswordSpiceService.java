/*
 * Sends a password reset request as an HTTP POST to a URL built from the request's email and
 * returns the outcome as a RoboSpice result. loadDataFromNetwork returns the status code as a
 * decimal string when an exchange completes. When any step fails, it returns the caught exception
 * itself instead of throwing it, so callers must check the result's type rather than wait for a
 * failure callback.
 */
package com.elrivan.bcr.resetpassword;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.Urls;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ResetPasswordSpiceService extends
		SpringAndroidSpiceRequest<Object> {

	private ResetPasswordRequest request;

	public ResetPasswordSpiceService(ResetPasswordRequest request) {
		super(Object.class);
		this.request = request;
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		Object responseCode;
		try {
			HttpParams httpParameters = new BasicHttpParams();

			// Connect and socket-read timeouts are both 5000 ms, so a stalled server fails the
			// call after five seconds at either stage.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(
					Urls.getResetPasswordUrl(request.getEmail()));

			HttpResponse response = client.execute(post);
			MyApplication.logger.log(Level.INFO, "Response"
					+ response.getStatusLine().getStatusCode() + "--");
			// A status such as 404 becomes the string "404"; non-2xx codes are returned like any
			// other and are not treated as failures here.
			responseCode = "" + response.getStatusLine().getStatusCode();
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			// The exception is kept as the return value, so the request still completes normally
			// for RoboSpice.
			responseCode = e;

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
		}

		return responseCode;
	}
}
