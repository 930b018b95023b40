/*
 * A Jackson bean with no declared constructor, so the default one is used. The list is null when
 * the key is absent and empty when the array is empty.
 */
package com.elrivan.bcr.contacts;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The answer of the contacts list and delete calls: {"contacts": [Contact...]}.
 */
@JsonPropertyOrder({
	"contacts"
})
public class Contacts {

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
