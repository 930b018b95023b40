/*
 * A Jackson bean with the keys id, eventId and barCode, in that order. It has no imageId, so
 * bodies written from it lack that key. The unset int ids are written as 0.
 */
package com.elrivan.bcr.contacts;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The contact reference in a bar code delete (NRFDeleteContactsRequestBody).
 */
@JsonPropertyOrder({
	"id",
	"eventId",
	"barCode"
})
public class NRFSampleContact {

	@JsonProperty("id")
	private int id;
	@JsonProperty("eventId")
	private int eventId;
	// Null until set, and written as null then.
	@JsonProperty("barCode")
	private String barCode;

	@JsonProperty("id")
	public int getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(int id) {
		this.id = id;
	}

	@JsonProperty("eventId")
	public int getEventId() {
		return eventId;
	}

	@JsonProperty("eventId")
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	@JsonProperty("barCode")
	public String getBarCode() {
		return barCode;
	}

	@JsonProperty("barCode")
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

}
