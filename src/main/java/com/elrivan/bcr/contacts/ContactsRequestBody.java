/*
 * JSON request body holding an authKey, a list of SampleContact and a SampleApp. The two-argument
 * constructor fills it with one default SampleContact and a SampleApp built from the app id. The
 * no-arg constructor leaves all three null, to be filled by Jackson or the setters.
 */
package com.elrivan.bcr.contacts;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ContactsRequestBody {

	@JsonProperty("authKey")
	private String authKey;
	@JsonProperty("contacts")
	private List<SampleContact> contacts;
	@JsonProperty("app")
	private SampleApp app;

	public ContactsRequestBody()
	{
		
	}
	
	public ContactsRequestBody(int appId, String authKey)
	{
		this.authKey = authKey;
		
		// A new list is made each time, so bodies built this way share no contact list.
		contacts = new ArrayList<SampleContact>();
		SampleContact sampleContact = new SampleContact();
		contacts.add(sampleContact);
		
		app = new SampleApp(appId);
	}
	
	/**
	 * 
	 * @return
	 *     The contacts
	 */
	@JsonProperty("contacts")
	public List<SampleContact> getContacts() {
		return contacts;
	}

	/**
	 * 
	 * @param contacts
	 *     The contacts
	 */
	@JsonProperty("contacts")
	public void setContacts(List<SampleContact> contacts) {
		this.contacts = contacts;
	}

	/**
	 * 
	 * @return
	 *     The app
	 */
	@JsonProperty("app")
	public SampleApp getApp() {
		return app;
	}

	/**
	 * 
	 * @param app
	 *     The app
	 */
	@JsonProperty("app")
	public void setApp(SampleApp app) {
		this.app = app;
	}

	@JsonProperty("authKey")
	public String getAuthKey(){
		return authKey;
	}
	
	@JsonProperty("authKey")
	public void setAuthKey(String authKey){
		this.authKey = authKey;
	}
}
