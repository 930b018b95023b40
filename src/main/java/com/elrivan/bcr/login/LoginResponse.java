/*
 * Jackson bean for the login answer: authKey and user come from the JSON, and email is set
 * afterwards by code.
 */
package com.elrivan.bcr.login;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The login answer: {"authKey": ..., "user": {"id": ..., "company": {...}}}. The email is not in
 * the answer; LoginSpiceService sets it to the username that was sent.
 */
@JsonPropertyOrder({
	"authKey",
	"user"
})
public class LoginResponse {

	@JsonProperty("authKey")
	private String authKey;
	@JsonProperty("user")
	private User user;
	// It has no @JsonProperty, but its public getter and setter still match the bean pattern, so
	// under Jackson's default detection it also counts as an "email" property; the answer has
	// none, so it stays null until setEmail.
	private String email;

	@JsonProperty("authKey")
	public String getAuthKey() {
		return authKey;
	}

	@JsonProperty("authKey")
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	@JsonProperty("user")
	public User getUser() {
		return user;
	}

	@JsonProperty("user")
	public void setUser(User user) {
		this.user = user;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
