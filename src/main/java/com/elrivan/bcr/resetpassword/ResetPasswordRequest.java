/*
 * Holds a reset request's email; the constructor and setter store null as an empty string, so
 * getEmail never returns null.
 */
package com.elrivan.bcr.resetpassword;

public class ResetPasswordRequest {
	private String email;

	public ResetPasswordRequest(String email) {
		super();
		if (null == email) {
			this.email = "";
		} else {
			this.email = email;
		}
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		if (null == email) {
			this.email = "";
		} else {
			this.email = email;
		}
	}

}
