/*
 * Jackson bean for the upload answer, holding the imageId as a String.
 */
package com.elrivan.bcr.uploadresponse;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The answer of the card upload: {"imageId": ...}, the id the uploaded image got.
 */
@JsonPropertyOrder({
	"imageId"
})
public class UploadResponse {

	@JsonProperty("imageId")
	private String imageId;

	@JsonProperty("imageId")
	public String getImageId() {
		return imageId;
	}

	@JsonProperty("imageId")
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

}
