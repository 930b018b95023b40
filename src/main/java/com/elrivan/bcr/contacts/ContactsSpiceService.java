/*
 * Posts an app id and auth key to the contacts URL for the request's company and user ids, then
 * marks every returned contact as opened. Failures never leave the method. The caught exception
 * becomes the result instead, so callers must check whether the Object they get is a Contacts or
 * an Exception.
 */
package com.elrivan.bcr.contacts;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.Urls;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

public class ContactsSpiceService extends SpringAndroidSpiceRequest<Object> {

	private ContactRequest request;
	private ContactsRequestBody contactBody;
	
	public ContactsSpiceService(ContactRequest request,String auth) {
		super(Object.class);
		this.request = request;
		// The body is built once here from the request's app id and the auth string, and the same
		// instance is posted on each load.
		contactBody = new ContactsRequestBody(request.getAppId(), auth );
	}

	// Returns the loaded Contacts, or the Exception if loading failed
	@Override
	public Object loadDataFromNetwork() throws Exception {
		Object result = null;
		try {
		
			String url = Urls.getContactsUrl(request.getCompanyId(), request.getUserId());
			
			MyApplication.logger.log(Level.INFO, "Trace--------------->"+url);
			Contacts contactsList = getRestTemplate().postForObject(url, contactBody, Contacts.class);
			
			result  = contactsList;
			// A response without a contacts list is still returned as the result; the only
			// difference is the log line.
			if(contactsList.getContacts() != null) {
				for (Contact contact: contactsList.getContacts()) {
					contact.setOpened(true);
					MyApplication.logger.log(Level.INFO, "Contact Opened");
				}
			}else {
				MyApplication.logger.log(Level.INFO, "No Contacts");
			}
		  } catch (Exception e) {
			  result = e;
		    	StringWriter sw = new StringWriter();
		        PrintWriter pw = new PrintWriter(sw);
		        e.printStackTrace(pw);  
		        MyApplication.logger.log(Level.SEVERE, "********************************");
		        MyApplication.logger.log(Level.SEVERE, sw.toString());
		    }
		
		return result;
	}

}
