/*
 * Pure data: no method does more than read or replace one field, so any checks or defaults belong
 * to the code that fills the object. Jackson writes the twelve keys in the listed order, each
 * under the key named on both the field and its accessors. The unset ints and booleans are written
 * as 0 and false, not left out. The three lists (fields, followUpAction, keyTopics) are JSON
 * arrays of nested beans, read back through the same mapper when a queued body is sent.
 */
package com.elrivan.bcr.contacts;

import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * The contact being saved: the "contacts" entry of the save and edit bodies (ContactJsonMapper).
 * The keys are those of Contact, but appContactId is an int here. The queued body is read back,
 * so every property has a setter. Nothing is set by default: lists and strings start null.
 */
@JsonPropertyOrder({
	"id",
	"appContactId",
	"eventId",
	"fields",
	"imageId",
	"imageUrl",
	"status",
	"followUpAction",
	"keyTopics",
	"businessCardReceived",
	"badgeScanned",
	"sourceSystemId"
})
public class SaveContactObject {

	// An int, so a contact that has no id yet is written as 0.
	@JsonProperty("id")
	private int id;
	// Because it is an int, reading back a body whose appContactId is not a number fails.
	@JsonProperty("appContactId")
	private int appContactId;
	@JsonProperty("eventId")
	private int eventId;
	// The setter stores the caller's list itself, so later changes to that list show in this
	// object and in the body written from it.
	@JsonProperty("fields")
	private List<Field> fields;
	@JsonProperty("imageId")
	private String imageId;
	@JsonProperty("imageUrl")
	private String imageUrl;
	// Stored as any string; nothing here checks its value.
	@JsonProperty("status")
	private String status;
	// Although the key is singular, the value is a JSON array of FollowUpAction objects.
	@JsonProperty("followUpAction")
	private List<FollowUpAction> followUpAction;
	// A JSON array of KeyTopic objects. It is written as null when never set.
	@JsonProperty("keyTopics")
	private List<KeyTopic> keyTopics;
	// When never set, this is false, so a body that omits the key reads back as false.
	@JsonProperty("businessCardReceived")
	private boolean businessCardReceived;
	// Like businessCardReceived, an absent key reads back as false.
	@JsonProperty("badgeScanned")
	private boolean badgeScanned;
	// Kept as a string with no format check.
	@JsonProperty("sourceSystemId")
	private String sourceSystemId;

	@JsonProperty("id")
	public int getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(int id) {
		this.id = id;
	}

	@JsonProperty("appContactId")
	public int getAppContactId() {
		return appContactId;
	}

	@JsonProperty("appContactId")
	public void setAppContactId(int appContactId) {
		this.appContactId = appContactId;
	}

	@JsonProperty("eventId")
	public int getEventId() {
		return eventId;
	}

	@JsonProperty("eventId")
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	@JsonProperty("fields")
	public List<Field> getFields() {
		return fields;
	}

	@JsonProperty("fields")
	public void setFields(List<Field> fields) {
		// Replaces the whole list rather than adding to it.
		this.fields = fields;
	}

	@JsonProperty("imageId")
	public String getImageId() {
		return imageId;
	}

	@JsonProperty("imageId")
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	@JsonProperty("imageUrl")
	public String getImageUrl() {
		return imageUrl;
	}

	@JsonProperty("imageUrl")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@JsonProperty("status")
	public String getStatus() {
		return status;
	}

	@JsonProperty("status")
	public void setStatus(String status) {
		this.status = status;
	}

	@JsonProperty("followUpAction")
	public List<FollowUpAction> getFollowUpAction() {
		return followUpAction;
	}

	@JsonProperty("followUpAction")
	public void setFollowUpAction(List<FollowUpAction> followUpAction) {
		this.followUpAction = followUpAction;
	}

	@JsonProperty("keyTopics")
	public List<KeyTopic> getKeyTopics() {
		return keyTopics;
	}

	@JsonProperty("keyTopics")
	public void setKeyTopics(List<KeyTopic> keyTopics) {
		this.keyTopics = keyTopics;
	}

	@JsonProperty("businessCardReceived")
	public boolean isBusinessCardReceived() {
		return businessCardReceived;
	}

	@JsonProperty("businessCardReceived")
	public void setBusinessCardReceived(boolean businessCardReceived) {
		this.businessCardReceived = businessCardReceived;
	}

	@JsonProperty("badgeScanned")
	public boolean isBadgeScanned() {
		return badgeScanned;
	}

	@JsonProperty("badgeScanned")
	public void setBadgeScanned(boolean badgeScanned) {
		this.badgeScanned = badgeScanned;
	}

	@JsonProperty("sourceSystemId")
	public String getSourceSystemId() {
		return sourceSystemId;
	}

	@JsonProperty("sourceSystemId")
	public void setSourceSystemId(String sourceSystemId) {
		this.sourceSystemId = sourceSystemId;
	}

}
