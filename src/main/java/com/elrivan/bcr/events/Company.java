/*
 * A Jackson bean for four keys. The two ids are ints, so a missing one reads as 0, while
 * companyGroup and leadRoutingBO stay null when absent. leadRoutingBO is a nested LeadRoutingBO
 * object read by the same mapper.
 */
package com.elrivan.bcr.events;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The company of an event and of the logged-in user. The keys are those of contacts.Company, with
 * typed values: id is the company object's id (stored as the events row "_id"), companyId the id
 * used in the URLs.
 */
@JsonPropertyOrder({
	"id",
	"companyId",
	"companyGroup",
	"leadRoutingBO"
})
public class Company {

	@JsonProperty("id")
	private int id;
	// For example, {"id":5,"companyId":42} stores 5 as the events row "_id" and puts 42 into the
	// URLs. Swapping the two getters would send the wrong id.
	@JsonProperty("companyId")
	private int companyId;
	// Kept as the string received; nothing here checks or parses it.
	@JsonProperty("companyGroup")
	private String companyGroup;
	// Null when the key is absent, so callers must check it before reading nested values.
	@JsonProperty("leadRoutingBO")
	private LeadRoutingBO leadRoutingBO;

	@JsonProperty("id")
	public int getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(int id) {
		this.id = id;
	}

	@JsonProperty("companyId")
	public int getCompanyId() {
		return companyId;
	}

	@JsonProperty("companyId")
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	@JsonProperty("companyGroup")
	public String getCompanyGroup() {
		return companyGroup;
	}

	@JsonProperty("companyGroup")
	public void setCompanyGroup(String companyGroup) {
		this.companyGroup = companyGroup;
	}

	@JsonProperty("leadRoutingBO")
	public LeadRoutingBO getLeadRoutingBO() {
		return leadRoutingBO;
	}

	@JsonProperty("leadRoutingBO")
	public void setLeadRoutingBO(LeadRoutingBO leadRoutingBO) {
		this.leadRoutingBO = leadRoutingBO;
	}

}
