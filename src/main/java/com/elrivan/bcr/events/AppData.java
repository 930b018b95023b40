/*
 * A Jackson bean with the single key id. An appData object without id reads back as 0.
 */
package com.elrivan.bcr.events;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The "appData" of an event. Its id is the application id the contact calls use.
 */
@JsonPropertyOrder({
	"id"
})
public class AppData {

	// An int, so it is never null. An absent id reads back as 0.
	@JsonProperty("id")
	private int id;

	@JsonProperty("id")
	public int getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(int id) {
		this.id = id;
	}

}
