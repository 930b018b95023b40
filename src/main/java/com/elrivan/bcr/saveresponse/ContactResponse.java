/*
 * Jackson bean for the save and edit answers, holding the contacts list.
 */
package com.elrivan.bcr.saveresponse;

import com.elrivan.bcr.contacts.Contact;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The answer of the save and edit calls: {"contacts": [the saved Contact]}.
 */
@JsonPropertyOrder({
	"contacts"
})
public class ContactResponse {

	@JsonProperty("contacts")
	private List<Contact> contacts;

	@JsonProperty("contacts")
	public List<Contact> getContacts() {
		return contacts;
	}

	@JsonProperty("contacts")
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

}
