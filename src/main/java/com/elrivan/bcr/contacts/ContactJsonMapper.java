/*
 * A Jackson bean in which each field and its getter and setter carry the same key. Writing and
 * reading therefore use authKey, contacts and app whatever the Java names are, and
 * @JsonPropertyOrder fixes that output order.
 */
package com.elrivan.bcr.contacts;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The body of the save and edit calls, with the keys authKey, contacts and app like the other
 * contact bodies. It is queued as JSON and read back before sending, so it has a no-arg
 * constructor and a setter for every property.
 */
@JsonPropertyOrder({
	"authKey",
	"contacts",
	"app"
})
public class ContactJsonMapper {

	// Neither constructor sets this. Callers must call setAuthKey, or the body is written with
	// authKey null.
	@JsonProperty("authKey")
	private String authKey;
	// Stays null until setContacts is called.
	@JsonProperty("contacts")
	private List<SaveContactObject> contacts;
	@JsonProperty("app")
	private SampleApp app;

	/**
	 * Used when reading JSON. Every field stays null until set.
	 */
	public ContactJsonMapper() {
	}

	/**
	 * userId and companyId are not part of the body: the save URL carries them
	 * (Urls.getSaveContactUrl).
	 */
	public ContactJsonMapper(int appId, int userId, int companyId) {
		// Only app is filled. For example, new ContactJsonMapper(7, 12, 3) gives app id 7 and
		// keeps neither 12 nor 3.
		app = new SampleApp(appId);
	}

	@JsonProperty("authKey")
	public String getAuthKey() {
		return authKey;
	}

	@JsonProperty("authKey")
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	@JsonProperty("contacts")
	public List<SaveContactObject> getContacts() {
		return contacts;
	}

	@JsonProperty("contacts")
	public void setContacts(List<SaveContactObject> contacts) {
		this.contacts = contacts;
	}

	@JsonProperty("app")
	public SampleApp getApp() {
		return app;
	}

	@JsonProperty("app")
	public void setApp(SampleApp app) {
		this.app = app;
	}

}
