/*
 * Holds a username and password and turns them into the login request body as a JSON string
 * through Jackson. The caller sends toString()'s result, and getUsername lets LoginSpiceService
 * copy the username into the answer.
 */
package com.elrivan.bcr.login;

import com.elrivan.bcr.MyApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The login credentials. toString() is the request body: {"username":...,"password":...}.
 */
public class LoginRequest {

	private String username;
	/**
	 * toString writes it out, so printing or logging this object shows the password.
	 */
	private String password;

	public LoginRequest(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * The body is sent as "application/plain" with no charset, so non-ASCII characters are written
	 * as \\u escapes and the text stays plain ASCII. Returns "" if writing fails.
	 */
	@Override
	public String toString() {
		// LinkedHashMap keeps insertion order, so username is always written before password.
		Map<String, String> body = new LinkedHashMap<String, String>();
		body.put("username", username);
		// A null username or password is written as JSON null.
		body.put("password", password);
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
			return mapper.writeValueAsString(body);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE, "********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			// The caller then sends an empty body.
			return "";
		}
	}

}
