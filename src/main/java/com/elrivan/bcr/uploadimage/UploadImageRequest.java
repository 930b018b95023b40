/*
 * Holds the parameters for one image upload: the company, user and auth values used to build the
 * URL, plus a ContactActivityJson body built once in the constructor. UploadImageSpiceService
 * reads these through the getters and serializes getRequestBody itself; getBody gives the same
 * body as a JSON string.
 */
package com.elrivan.bcr.uploadimage;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.logging.Level;

import org.codehaus.jackson.map.ObjectMapper;

public class UploadImageRequest {
	
	private String fileName;
	private int appId, companyId, userId;
	private String auth;
	
	private ContactActivityJson contactActivityJson;
	
	public UploadImageRequest(int userId, int companyId, int appId, int eventId, String auth,
			List<FollowUpAction> followUpAction, List<KeyTopic> keytopic, int ContactId)
	{
		super();
		
		this.appId = appId;
		this.companyId = companyId;
		this.userId = userId;	
		this.auth = auth;
		// The event id and contact id go only into the body object and are not kept as fields
		// here.
		contactActivityJson = new ContactActivityJson(appId, eventId, ContactId, keytopic, followUpAction);
	}
	
	public int getCompanyId()
	{
		return companyId;
	}
	
	public int getUserId()
	{
		return userId;
	}
	
	public ContactActivityJson getRequestBody()
	{
		return contactActivityJson;
	}
	
	public String getBody()
	{
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			
	        Writer strWriter = new StringWriter();
			
	        mapper.writeValue(strWriter, getRequestBody());
	        
			return strWriter.toString();
		}
		catch(Exception ex)
        {
			
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
	    	MyApplication.logger.log(Level.SEVERE, "********************************");
	    	MyApplication.logger.log(Level.SEVERE, sw.toString());
	    	
			// Any serialization error is logged with its stack trace and turned into an empty
			// string rather than thrown.
			return "";
        }
	}
	
	public String getAuth()
	{
		return auth;
	}
}
