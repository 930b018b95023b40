/*
 * Maps one key topic to and from JSON with Jackson, writing label, value, type, children in that
 * order. Sub topics use the same class, and clone makes a top-level copy that keeps the original's
 * children list.
 */
package com.elrivan.bcr.events;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * A key topic of an event, with one level of children (the sub topics). children starts as an
 * empty list, because the adapters call getChildren().size() without a null check.
 */
@JsonPropertyOrder({
	"label",
	"value",
	"type",
	"children"
})
public class KeyTopic implements Cloneable {

	@JsonProperty("label")
	private String label;
	@JsonProperty("value")
	private String value;
	@JsonProperty("type")
	private String type;
	@JsonProperty("children")
	private List<KeyTopic> children = new ArrayList<KeyTopic>();

	@JsonProperty("label")
	public String getLabel() {
		return label;
	}

	@JsonProperty("label")
	public void setLabel(String label) {
		this.label = label;
	}

	@JsonProperty("value")
	public String getValue() {
		return value;
	}

	@JsonProperty("value")
	public void setValue(String value) {
		this.value = value;
	}

	@JsonProperty("type")
	public String getType() {
		return type;
	}

	@JsonProperty("type")
	public void setType(String type) {
		this.type = type;
	}

	@JsonProperty("children")
	public List<KeyTopic> getChildren() {
		return children;
	}

	@JsonProperty("children")
	public void setChildren(List<KeyTopic> children) {
		// The given list is kept as passed, not copied, so a null here undoes the empty-list
		// default.
		this.children = children;
	}

	/**
	 * Shallow copy: the clone shares the children list until setChildren gives it its own, which
	 * leaves this topic's list as it was.
	 */
	@Override
	public KeyTopic clone() {
		try {
			// Object.clone copies the field references, so until setChildren runs, a child added
			// through the clone also appears in this topic.
			return (KeyTopic) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen: the class is Cloneable.
			throw new AssertionError(e);
		}
	}

}
