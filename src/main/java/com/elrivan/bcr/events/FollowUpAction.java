/*
 * Maps one follow-up action to and from JSON with Jackson. Each field is read and written under
 * its own name, and the written order is fixed as label, value, type, defaultText, children.
 * Children are FollowUpAction objects themselves, so the same getters and setters serve both
 * levels. clone copies only the top level, so the children list stays shared with the original.
 */
package com.elrivan.bcr.events;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * A follow-up action of an event, with one level of children. The types "notes" and "Free Text"
 * (any case) carry typed text in value; defaultText is the text shown before anything is typed.
 * value starts as "" and children as an empty list, because callers use both without null checks.
 */
@JsonPropertyOrder({
	"label",
	"value",
	"type",
	"defaultText",
	"children"
})
public class FollowUpAction implements Cloneable {

	@JsonProperty("label")
	private String label;
	@JsonProperty("value")
	private String value = "";
	@JsonProperty("type")
	private String type;
	@JsonProperty("defaultText")
	private String defaultText;
	@JsonProperty("children")
	private List<FollowUpAction> children = new ArrayList<FollowUpAction>();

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
		// A null passed here replaces the "" default, and the value then stays null until set
		// again.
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

	@JsonProperty("defaultText")
	public String getDefaultText() {
		return defaultText;
	}

	@JsonProperty("defaultText")
	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}

	@JsonProperty("children")
	public List<FollowUpAction> getChildren() {
		return children;
	}

	@JsonProperty("children")
	public void setChildren(List<FollowUpAction> children) {
		// The given list itself is kept, not a copy, so later changes the caller makes to it show
		// up in this action.
		this.children = children;
	}

	/**
	 * Shallow copy: the clone shares the children list until setChildren gives it its own, and
	 * setValue on the clone leaves this action's value as it was.
	 */
	@Override
	public FollowUpAction clone() {
		try {
			// Object.clone copies each field as it stands: the Strings are shared but cannot
			// change, while the list reference is shared. Adding a child through either object's
			// getChildren() therefore changes both, so give the clone a new list first to keep the
			// two apart.
			return (FollowUpAction) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen: the class is Cloneable.
			throw new AssertionError(e);
		}
	}

}
