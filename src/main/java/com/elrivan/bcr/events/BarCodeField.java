/*
 * A Jackson bean with the keys id, label, value and order, in that order. The ints read back as 0
 * when absent, and the strings as null.
 */
package com.elrivan.bcr.events;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * One piece of a delimited badge scan. value is the name of the contact Field that receives the
 * piece; the pieces are mapped by list position, not by order.
 */
@JsonPropertyOrder({
	"id",
	"label",
	"value",
	"order"
})
public class BarCodeField {

	@JsonProperty("id")
	private int id;
	@JsonProperty("label")
	private String label;
	// For example, a scan split into "Ann" and "Lee", with a list whose values are "FirstName"
	// then "LastName", gives Ann to FirstName and Lee to LastName.
	@JsonProperty("value")
	private String value;
	// Stored and written, but mapping follows list position. In the example above, order values of
	// 2 and 1 would change nothing.
	@JsonProperty("order")
	private int order;

	@JsonProperty("id")
	public int getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(int id) {
		this.id = id;
	}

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

	@JsonProperty("order")
	public int getOrder() {
		return order;
	}

	@JsonProperty("order")
	public void setOrder(int order) {
		this.order = order;
	}

}
