/*
 * Builds the eventJSON body of a card upload in its constructor, and Jackson writes it through the
 * two getters. Event and Contact are this package's own classes. The event gets the appId and
 * eventId, and the single contact gets contactId, the same eventId and the chosen topics and
 * actions.
 */
package com.elrivan.bcr.uploadimage;

import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The "eventJSON" part of a card upload: the event with its appData, and one contact carrying the
 * chosen key topics and follow-up actions. The contact id is -1 for a new card, or the id of the
 * contact that is photographed again. Its fields stay null: the server reads them off the card.
 * Only written.
 */
@JsonPropertyOrder({
	"event",
	"contacts"
})
public class ContactActivityJson {

	@JsonProperty("event")
	private Event event;
	@JsonProperty("contacts")
	private List<Contact> contacts;

	public ContactActivityJson(int appId, int eventId, int contactId, List<KeyTopic> keyTopics,
			List<FollowUpAction> followUpActions) {
		event = new Event(appId);
		// The eventId is set on both the event and its contact, and the two values are always
		// equal.
		event.setId(eventId);

		Contact contact = new Contact();
		contact.setId(contactId);
		contact.setEventId(eventId);
		contact.setKeyTopics(keyTopics);
		contact.setFollowupActions(followUpActions);

		// The list always holds exactly this one contact.
		contacts = new ArrayList<Contact>();
		contacts.add(contact);
	}

	@JsonProperty("event")
	public Event getEvent() {
		return event;
	}

	@JsonProperty("contacts")
	public List<Contact> getContacts() {
		return contacts;
	}

}
