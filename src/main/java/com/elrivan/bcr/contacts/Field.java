/*
 * A name/value pair that Jackson reads and writes under the keys fieldName and value, in that
 * order. Code builds pairs with the two-argument constructor.
 */
package com.elrivan.bcr.contacts;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * One named value of a contact, e.g. fieldName "FirstName". Contact.setFields reads the names
 * case-sensitively.
 */
@JsonPropertyOrder({
	"fieldName",
	"value"
})
public class Field {

	@JsonProperty("fieldName")
	private String fieldName;
	@JsonProperty("value")
	private String value;

	/**
	 * Used when reading JSON.
	 */
	public Field() {
	}

	// Either argument may be null. It is stored as given, and Jackson then writes it as JSON null.
	public Field(String fieldName, String value) {
		this.fieldName = fieldName;
		this.value = value;
	}

	@JsonProperty("fieldName")
	public String getFieldName() {
		return fieldName;
	}

	@JsonProperty("fieldName")
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@JsonProperty("value")
	public String getValue() {
		return value;
	}

	@JsonProperty("value")
	public void setValue(String value) {
		this.value = value;
	}

}
