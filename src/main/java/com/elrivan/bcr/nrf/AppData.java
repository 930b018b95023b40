/*
 * Jackson bean for the NRF appData, holding just the int id, which is 0 when the JSON has no id.
 */
package com.elrivan.bcr.nrf;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The "appData" of an NRF event: the application id. The queued NRF body is read back, so it has a
 * no-arg constructor (id 0) and a setter.
 */
@JsonPropertyOrder({
	"id"
})
public class AppData {

	@JsonProperty("id")
	private int id;

	public AppData() {
	}

	// Used when building a new NRF body; the no-arg constructor serves reading one back.
	public AppData(int appId) {
		this.id = appId;
	}

	@JsonProperty("id")
	public int getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(int id) {
		this.id = id;
	}

}
