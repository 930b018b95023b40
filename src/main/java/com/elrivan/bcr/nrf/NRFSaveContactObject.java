/*
 * SaveContactObject's Jackson mapping with barCode added as the last written property.
 */
package com.elrivan.bcr.nrf;

import com.elrivan.bcr.contacts.SaveContactObject;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The contact of an NRF body: SaveContactObject's properties plus the scanned barCode.
 */
@JsonPropertyOrder({
	"id",
	"appContactId",
	"eventId",
	"fields",
	"imageId",
	"imageUrl",
	"status",
	"followUpAction",
	"keyTopics",
	"businessCardReceived",
	"badgeScanned",
	"sourceSystemId",
	"barCode"
})
public class NRFSaveContactObject extends SaveContactObject {

	// The order list above repeats the inherited names so that barCode is written after all of
	// them.
	@JsonProperty("barCode")
	private String barCode;

	@JsonProperty("barCode")
	public String getBarCode() {
		return barCode;
	}

	@JsonProperty("barCode")
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

}
