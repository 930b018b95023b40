/*
 * RoboSpice request that uploads an image file together with contact-activity JSON and parses the
 * server's reply. loadDataFromNetwork serializes the body from the UploadImageRequest, builds the
 * upload URL from its company id, user id and auth, and posts a multipart form holding the file
 * and the JSON. The response body is read into one string and mapped onto UploadResponse, which is
 * the request's result.
 */
package com.elrivan.bcr.uploadimage;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.Urls;
import com.elrivan.bcr.uploadresponse.UploadResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;

public class UploadImageSpiceService extends SpringAndroidSpiceRequest<UploadResponse> {

	private UploadImageRequest request;
	
	/**
	 * File path of the image sent as the content part; the file is read only when the request
	 * runs.
	 */
	private String path;
	
	public UploadImageSpiceService(UploadImageRequest request, String path)
	{
		super(UploadResponse.class);
		
		this.request = request;
		this.path = path;
	}

	@Override
	public UploadResponse loadDataFromNetwork() throws Exception {
		
		ObjectMapper mapper = new ObjectMapper();
        
        Writer strWriter = new StringWriter();
		
        // A serialization failure here is thrown out of the method, as are failures inside the
        // try block below.
        mapper.writeValue(strWriter, request.getRequestBody());
        
        String jsonString =  strWriter.toString();
        
        String url = Urls.getUploadImageUrl(request.getCompanyId(), request.getUserId(), request.getAuth());
        
        File file = new File(path);
        
		// The part names content and eventJSON are the form field names the server receives.
		MultipartEntity mpEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        mpEntity.addPart("content",
                new FileBody(file, "application/octet"));
        
        mpEntity.addPart("eventJSON",
                   new StringBody(jsonString, "application/json", null));
        
        // A failure in posting, reading or parsing is logged and rethrown, so the request fails.
        UploadResponse uploadResponse = new UploadResponse();
        
        HttpPost httppost = new HttpPost(url);
        
        httppost.setEntity(mpEntity);
        
        DefaultHttpClient client = new DefaultHttpClient();
        
        try
        {
        	HttpResponse response = client.execute(httppost);
        	
        	BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line;
            StringBuilder responseBody = new StringBuilder();
            // Lines are appended with no separator, which keeps JSON meaning intact but joins any
            // multi-line text.
            while((line = in.readLine()) != null) {
            	responseBody.append(line);
            }
    	    MyApplication.logger.log(Level.INFO, "Farlan" +responseBody.toString());
            
            ObjectMapper mapr = new ObjectMapper();
            
            uploadResponse = mapr.readValue(responseBody.toString(),
                    UploadResponse.class);
        	
        }
        catch (Exception ex)
        {
        	StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
	    	MyApplication.logger.log(Level.SEVERE, "********************************");
	    	MyApplication.logger.log(Level.SEVERE, sw.toString());
	    	throw ex;
        }
        finally
        {
        	// Each call makes its own DefaultHttpClient, so its connection manager is shut down
        	// here whether the post succeeded or failed.
        	client.getConnectionManager().shutdown();
        }
        // Reached only when parsing succeeded, so the placeholder made before the try is always
        // replaced.
        return uploadResponse;
	}

}
