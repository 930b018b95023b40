/*
 * Jackson bean for the user part of the login answer, read as id then company.
 */
package com.elrivan.bcr.login;

import com.elrivan.bcr.events.Company;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The logged-in user of the login answer. Its id and its company's companyId go into every later
 * URL.
 */
@JsonPropertyOrder({
	"id",
	"company"
})
public class User {

	@JsonProperty("id")
	private int id;
	@JsonProperty("company")
	private Company company;

	@JsonProperty("id")
	public int getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(int id) {
		this.id = id;
	}

	@JsonProperty("company")
	public Company getCompany() {
		return company;
	}

	@JsonProperty("company")
	public void setCompany(Company company) {
		this.company = company;
	}

}
