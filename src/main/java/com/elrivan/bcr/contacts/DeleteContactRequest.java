/*
 * Captures a contact's ids, image id and bar-code data at construction and turns them into a
 * one-contact JSON delete body. getBody picks one of two body shapes on the bar-code flag. It
 * identifies the contact by its id when the id is positive and otherwise by a key. The setters
 * change what the next getBody call serializes, but the stored Contact object itself is never
 * re-read.
 */
package com.elrivan.bcr.contacts;

import com.elrivan.bcr.MyApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.codehaus.jackson.map.ObjectMapper;

public class DeleteContactRequest {

	private int userId;
	private int companyId;
	private int contactId;
	private int eventId;
	private Contact contact; 
	private String auth;
	private String imageId;
	private int appId;
	private boolean barCodeRequest = false;
	private String barCode;
	
	/**
	 * The contact is read immediately, and every value copied is a primitive or String, so later
	 * edits to the Contact object do not reach getBody.
	 */
	public DeleteContactRequest(int userId, int companyId, Contact contact,
			String auth, int appId) {
		this.contactId = contact.getId();
		this.companyId = companyId;
		this.userId = userId;
		this.eventId = contact.getEventId();
		this.contact = contact;
		this.auth = auth;
		this.imageId = contact.getImageId();
		this.appId = appId;
		// Badge-scanned contacts take the bar-code body shape in getBody.
		barCodeRequest = contact.getBadgeScanned();
		barCode = contact.getBarCode();
		MyApplication.logger.log(Level.INFO, "Created Constructor");
	}
	
	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public void setBarCodeRequest(boolean isbarCode) {
		barCodeRequest = isbarCode;
	}
	
	public boolean isBarCodeRequest(){
		return barCodeRequest;
	}
	
	public Contact getContact() {
		return contact;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getAuth() {
		return auth;
	}
	
	public int getAppId() {
		return appId;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}
	
	public String getImageId() {
		return imageId;
	}
	
	// Builds the JSON body; saved contacts are referenced by id, unsaved ones by bar code or image id
	public String getBody() {
		String jsonString = "";
		try {
			// Scanned contacts go into an NRFDeleteContactsRequestBody, whose entry carries a bar
			// code instead of an image id.
			if(barCodeRequest) {
				NRFDeleteContactsRequestBody contactBody = new NRFDeleteContactsRequestBody(appId, getAuth() );
				NRFSampleContact c = new NRFSampleContact();
				
				// A contact id of zero or less is sent as id -1 and identified by its bar code.
				// For example, contactId 12 gives id 12 with an empty bar code, while contactId 0
				// gives id -1 with the stored bar code.
				if(getContactId() > 0){
					c.setId(getContactId());			
					c.setEventId(getEventId());		
					c.setBarCode("");
				} else {
					c.setId(-1);			
					c.setEventId(getEventId());
					c.setBarCode(getBarCode());
				}
				List<NRFSampleContact> contacts = new ArrayList<NRFSampleContact>();
				contacts.add(c);
				// This replaces the placeholder entry the body constructor adds, so exactly one
				// contact is sent.
				contactBody.setContacts(contacts);
			
				ObjectMapper mapper = new ObjectMapper();
				Writer strWriter = new StringWriter();
				
				mapper.writeValue(strWriter,contactBody);
				jsonString = strWriter.toString();
				MyApplication.logger.log(Level.INFO, "DeleteContactRequest BARCODE BODY SUCCESSFULL");
			} else {
				ContactsRequestBody contactBody = new ContactsRequestBody(appId, getAuth() );
				SampleContact c = new SampleContact();
				
				// The same id rule applies here, with the image id as the fallback key for
				// contacts that have no positive id.
				if(getContactId() > 0){
					c.setId(getContactId());			
					c.setEventId(getEventId());		
					c.setImageId("");
				} else {
					c.setId(-1);			
					c.setEventId(getEventId());
					c.setImageId(getImageId());
				}
				List<SampleContact> contacts = new ArrayList<SampleContact>();
				contacts.add(c);
				contactBody.setContacts(contacts);
			
				ObjectMapper mapper = new ObjectMapper();
				Writer strWriter = new StringWriter();
				
				mapper.writeValue(strWriter,contactBody);
				jsonString = strWriter.toString();
				MyApplication.logger.log(Level.INFO, "DeleteContactRequest SIMPLE BODY SUCCESSFULL");
			}
		} catch (Exception e) {
			 StringWriter sw = new StringWriter();
		        PrintWriter pw = new PrintWriter(sw);
		        e.printStackTrace(pw);
		        
		        MyApplication.logger.log(Level.SEVERE, "********************************");
		        MyApplication.logger.log(Level.SEVERE, sw.toString());
		        return "";
		}
		return jsonString;
	}
}
