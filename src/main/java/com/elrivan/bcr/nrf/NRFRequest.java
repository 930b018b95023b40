/*
 * JSON request body carrying an auth key, one event and a list of contacts, written in that order.
 * Each non-empty constructor builds the event from eventId and appId and puts exactly one contact
 * in the list. The constructors differ in how that contact is made: a new badge entry from a bar
 * code, a contact passed in ready-made, or a follow-up copied from a saved contact.
 */
package com.elrivan.bcr.nrf;

import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.generalclasses.DataHolder;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({
			"authKey",
			"event",
			"contacts"
		})
public class NRFRequest{
	
	@JsonProperty("authKey")
    private String authKey;
	
	@JsonProperty("event")
	private Event event;
	
	@JsonProperty("contacts")
	private List<NRFSaveContactObject> contacts;
	
	// Generic Empty Constructor with default values
	public NRFRequest() {
		// An empty list rather than null makes contacts serialize as [], while the null event is
		// written as null.
		authKey = "";
		event = null;
		contacts = new ArrayList<NRFSaveContactObject>();
	}
	
	// For New Badge Entry
	public NRFRequest(String auth, int Id, int eventId, int appId, String barCodeId) {
		this.authKey = auth;
		this.event = new Event(eventId, appId);
		
		// The contact holds only the scanned bar code and the event id. Both ids are -1, it is
		// flagged as badge-scanned with no business card, and the source system and fields are
		// null.
		NRFSaveContactObject c = new NRFSaveContactObject();
		c.setAppContactId(-1);
		c.setId(-1);
		c.setEventId(eventId);
		
	// Special case only for New Badge Entry
		c.setBarCode(barCodeId);
		c.setBusinessCardReceived(false);
		c.setBadgeScanned(true);
		c.setSourceSystemId(null);
		c.setFields(null);
		
		this.contacts = new ArrayList<NRFSaveContactObject>();
		this.contacts.add(c);
	}
	
	// For Barcode Scanning
	public NRFRequest(String auth, int Id, int eventId, int appId, NRFSaveContactObject c) {
		this.authKey = auth;
		this.event = new Event(eventId, appId);
		
		this.contacts = new ArrayList<NRFSaveContactObject>();
		// The contact is added by reference, so later changes to c show in this request.
		this.contacts.add(c);
	}
	
	public NRFRequest(String auth, int Id, int eventId, int appId, SaveContactObject c){
		
		this.authKey = auth;
		this.event = new Event(eventId, appId);
		
		this.contacts = new ArrayList<NRFSaveContactObject>();
		// Only the follow-up action and key topics come from the saved contact. The bar code is
		// the DataHolder singleton's last scanned string, and every other field keeps whatever a
		// new NRFSaveContactObject holds.
		NRFSaveContactObject con = new NRFSaveContactObject();
		con.setFollowUpAction(c.getFollowUpAction());
		con.setKeyTopics(c.getKeyTopics());
		
	// Special case only for Follow up Action
		con.setBarCode(DataHolder.getInstance().getScannedString());
		
		contacts.add(con);
	}
	
	@JsonProperty("authKey")
	public String getAuth() {
		return authKey;
	}
	
	@JsonProperty("authKey")
	public void setAuth(String auth) {
		this.authKey = auth;
	}
	
	@JsonProperty("event")
	public Event getEvent() {
		return event;
	}

	@JsonProperty("event")
	public void setEvent(Event event) {
		this.event = event;
	}

	@JsonProperty("contacts")
	public List<NRFSaveContactObject> getContacts() {
		return contacts;
	}

	@JsonProperty("contacts")
	public void setContacts(List<NRFSaveContactObject> contacts) {
		this.contacts = contacts;
	}

}
