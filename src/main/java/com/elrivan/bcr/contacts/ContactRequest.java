/*
 * An immutable holder of three ids: the constructor sets them once and there are no setters, so a
 * request keeps the ids it was built with.
 */
package com.elrivan.bcr.contacts;

/**
 * The ids a contacts list request is built from. It is not sent as JSON: the app id goes into
 * ContactsRequestBody, the user and company ids into the URL.
 */
public class ContactRequest {

	private int appId;
	private int userId;
	private int companyId;

	public ContactRequest(int appId, int userId, int companyId) {
		this.appId = appId;
		this.userId = userId;
		this.companyId = companyId;
	}

	public int getAppId() {
		return appId;
	}

	public int getUserId() {
		return userId;
	}

	public int getCompanyId() {
		return companyId;
	}

}
