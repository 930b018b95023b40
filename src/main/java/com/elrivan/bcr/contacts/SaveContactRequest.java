/*
 * Holds a ContactJsonMapper built from the app, user and company ids plus the auth key, into which
 * a caller puts one contact to save. getBody hands out that same mapper, which
 * SaveContactSpiceService posts directly. getBodyString serializes it to JSON text with Jackson.
 */
package com.elrivan.bcr.contacts;

import com.elrivan.bcr.MyApplication;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class SaveContactRequest {

	private ContactJsonMapper contactJson;
	
	public SaveContactRequest(int appId, int userId, int companyId, String auth) {

		contactJson = new ContactJsonMapper(appId, userId, companyId);
		contactJson.setAuthKey(auth);
	}
	
	public void setContact(SaveContactObject contact){
		// Each call builds a fresh one-element list, so only the most recent contact is sent.
		List<SaveContactObject> contacts = new ArrayList<SaveContactObject>();
		contacts.add(contact);
		contactJson.setContacts(contacts);
	}
	
	public ContactJsonMapper getBody() {
		// This returns the field itself, so changes a caller makes through it appear in later
		// posts and serializations.
		return contactJson;
	}
	
	public String getBodyString() {
		 ObjectMapper mapper = new ObjectMapper();
	        Writer strWriter = new StringWriter();

	        // Each Jackson failure is logged with its stack trace and not rethrown. The method
	        // then returns whatever the writer holds, which may be empty or a partial document.
	        try {
				mapper.writeValue(strWriter,getBody());
			} catch (JsonGenerationException e) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);  
				MyApplication.logger.log(Level.SEVERE, "********************************");
				MyApplication.logger.log(Level.SEVERE, sw.toString());
			} catch (JsonMappingException e) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);  
				MyApplication.logger.log(Level.SEVERE, "********************************");
				MyApplication.logger.log(Level.SEVERE, sw.toString());
			} catch (IOException e) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);  
				MyApplication.logger.log(Level.SEVERE, "********************************");
				MyApplication.logger.log(Level.SEVERE, sw.toString());
			}
	        String jsonString = strWriter.toString();
	        
	        return jsonString;
	}
}
