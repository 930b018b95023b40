/*
 * Posts a SaveContactRequest's body object to the save URL for the given company and user ids and
 * returns the server's ContactResponse. Errors from the exchange propagate to RoboSpice.
 */
package com.elrivan.bcr.contacts;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.Urls;
import com.elrivan.bcr.saveresponse.ContactResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.logging.Level;

public class SaveContactSpiceService extends
		SpringAndroidSpiceRequest<ContactResponse> {

	private SaveContactRequest request;
	private int userId;
	private int companyId;

	public SaveContactSpiceService(SaveContactRequest request, int userId,
			int companyId) {
		super(ContactResponse.class);
		this.request = request;
		this.userId = userId;
		this.companyId = companyId;
	}

	@Override
	public ContactResponse loadDataFromNetwork() throws Exception {
		MyApplication.logger.log(Level.INFO, "SaveURL "
				+ Urls.getSaveContactUrl(companyId, userId));

		String url = Urls.getSaveContactUrl(companyId, userId);

		// The ContactJsonMapper object is passed as is, so the RestTemplate's converters serialize
		// it and getBodyString is not used.
		ContactResponse data = getRestTemplate().postForObject(url,
				request.getBody(), ContactResponse.class);

		MyApplication.logger.log(Level.INFO, "Save Contact Response" + data.toString());

		return data;
	}

}
