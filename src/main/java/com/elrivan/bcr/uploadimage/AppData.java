/*
 * Write-only Jackson bean holding the upload's application id.
 */
package com.elrivan.bcr.uploadimage;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The "appData" of the upload's event: the application id. Only written.
 */
@JsonPropertyOrder({
	"id"
})
public class AppData {

	@JsonProperty("id")
	private int id;

	// With no no-arg constructor or setter, Jackson cannot build this class when reading.
	public AppData(int appId) {
		this.id = appId;
	}

	@JsonProperty("id")
	public int getId() {
		return id;
	}

}
