/*
 * Jackson bean for the company's lead routing, read and written as name then
 * integrationAttributes.
 */
package com.elrivan.bcr.events;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The company's lead routing, under "leadRoutingBO". Only the name is stored locally.
 */
@JsonPropertyOrder({
	"name",
	"integrationAttributes"
})
public class LeadRoutingBO {

	@JsonProperty("name")
	private String name;
	@JsonProperty("integrationAttributes")
	private IntegrationAttributes integrationAttributes;

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("integrationAttributes")
	public IntegrationAttributes getIntegrationAttributes() {
		return integrationAttributes;
	}

	@JsonProperty("integrationAttributes")
	public void setIntegrationAttributes(IntegrationAttributes integrationAttributes) {
		this.integrationAttributes = integrationAttributes;
	}

}
