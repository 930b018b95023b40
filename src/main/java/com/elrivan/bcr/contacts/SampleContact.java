/*
 * A Jackson bean for the four keys id, eventId, imageId and barCode, written in that order.
 */
package com.elrivan.bcr.contacts;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The contact reference in ContactsRequestBody: blank in the contacts list request, the target in
 * a delete. A queued delete body is read back as ContactsRequestBody even when it was written as
 * a bar code body (NRFSampleContact), so barCode is a property here too.
 */
@JsonPropertyOrder({
	"id",
	"eventId",
	"imageId",
	"barCode"
})
public class SampleContact {

	// The ids are ints, so an unset id is written and read back as 0, never null. A blank
	// reference therefore writes id 0, eventId 0 and null strings.
	@JsonProperty("id")
	private int id;
	@JsonProperty("eventId")
	private int eventId;
	// Null until set. A body read from a bar code delete leaves it null, because that key is
	// absent there.
	@JsonProperty("imageId")
	private String imageId;
	// Filled when a body written from NRFSampleContact is read back; null otherwise.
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

	@JsonProperty("imageId")
	public String getImageId() {
		return imageId;
	}

	@JsonProperty("imageId")
	public void setImageId(String imageId) {
		this.imageId = imageId;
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
