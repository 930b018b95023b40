/*
 * Jackson-mapped app entry with an Integer id and an appName that both constructors set to "BCR".
 * Its theme and attendees are untyped and keep whatever JSON value arrives. Unknown JSON
 * properties are not dropped: the @JsonAnySetter stores each one in additionalProperties, and the
 * @JsonAnyGetter writes them back out, so a read-then-write round trip keeps them.
 */
package com.elrivan.bcr.contacts;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({
    "id",
    "appName",
    "theme",
    "attendees"
})
public class App {

	@JsonProperty("id")
	private Integer id;
	@JsonProperty("appName")
	private Object appName;
	@JsonProperty("theme")
	private Object theme;
	@JsonProperty("attendees")
	private Object attendees;
	// Holds keys with no mapped field; a repeated name overwrites the earlier value.
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	// The no-argument form Jackson needs to read JSON. The id stays null until set, and an appName
	// in the JSON replaces the "BCR" default.
	public App()
	{
		appName = "BCR";
	}
	
	public App(int id)
	{
		this.id = id;
		appName = "BCR";
	}
	
	/**
	 * 
	 * @return
	 *     The id
	 */
	@JsonProperty("id")
	public Integer getId() {
		return id;
	}

	/**
	 * 
	 * @param id
	 *     The id
	 */
	@JsonProperty("id")
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * 
	 * @return
	 *     The appName
	 */
	@JsonProperty("appName")
	public Object getAppName() {
		return appName;
	}

	/**
	 * 
	 * @param appName
	 *     The appName
	 */
	@JsonProperty("appName")
	public void setAppName(Object appName) {
		this.appName = appName;
	}

	/**
	 * 
	 * @return
	 *     The theme
	 */
	@JsonProperty("theme")
	public Object getTheme() {
		return theme;
	}

	/**
	 * 
	 * @param theme
	 *     The theme
	 */
	@JsonProperty("theme")
	public void setTheme(Object theme) {
		this.theme = theme;
	}

	/**
	 * 
	 * @return
	 *     The attendees
	 */
	@JsonProperty("attendees")
	public Object getAttendees() {
		return attendees;
	}

	/**
	 * 
	 * @param attendees
	 *     The attendees
	 */
	@JsonProperty("attendees")
	public void setAttendees(Object attendees) {
		this.attendees = attendees;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperties(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
