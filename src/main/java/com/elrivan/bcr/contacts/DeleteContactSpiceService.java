/*
 * Sends a delete for one contact to the delete URL for the request's company and user ids and
 * returns the server's Contacts reply. The body is assembled in the constructor from the request's
 * app id, auth, contact id, event id and image id, all copied unchanged. The bar-code flag is not
 * consulted, and network or parse errors propagate to RoboSpice.
 */
package com.elrivan.bcr.contacts;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.Urls;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DeleteContactSpiceService extends SpringAndroidSpiceRequest<Contacts> {

	private DeleteContactRequest request;
	private ContactsRequestBody contactBody;
	
	public DeleteContactSpiceService(DeleteContactRequest request) {
		super(Contacts.class);
		this.request = request;
		contactBody = new ContactsRequestBody(request.getAppId(), request.getAuth() );
		SampleContact c = new SampleContact();
		c.setId(request.getContactId());			
		c.setEventId(request.getEventId());
		c.setImageId(request.getImageId());

		List<SampleContact> contacts = new ArrayList<SampleContact>();
		contacts.add(c);
		contactBody.setContacts(contacts);
	}

	@Override
	public Contacts loadDataFromNetwork() throws Exception {
		String url = Urls.getDeleteContactUrl(request.getCompanyId(), request.getUserId());
		
		MyApplication.logger.log(Level.INFO, "Trace--------------->"+url);
		Contacts result = getRestTemplate().postForObject(url, contactBody, Contacts.class);
		return result;
	}

}
