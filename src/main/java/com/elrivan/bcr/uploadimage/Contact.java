/*
 * Jackson 1 data bean for one contact record: an id, an event id, a list of fields, follow-up
 * actions and key topics. Each getter and setter pair is bound to a fixed JSON key by its
 * annotation, so the JSON names stay the same where the Java names differ.
 */
package com.elrivan.bcr.uploadimage;

import com.elrivan.bcr.contacts.Field;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({
"id",
"eventId",
"fields",
"followUpAction",
"keyTopics"
})
public class Contact {

@JsonProperty("id")
private int id;
@JsonProperty("eventId")
private int eventId;
@JsonProperty("fields")
private List<Field> fields = null;
// Written under the singular key followUpAction although it holds a list.
@JsonProperty("followUpAction")
private List<FollowUpAction> actions;
@JsonProperty("keyTopics")
private List<KeyTopic> keytopics;

@JsonProperty("keyTopics")
public void setKeyTopics(List<KeyTopic> topics)
{
	this.keytopics = topics;
}
@JsonProperty("keyTopics")
public List<KeyTopic> getKeyTopics()
{
	return keytopics;
}

@JsonProperty("fields")
public List<Field> getFields() {
return fields;
}

@JsonProperty("followUpAction")
public void setFollowupActions(List<FollowUpAction> actions) {
this.actions = actions;
}

@JsonProperty("followUpAction")
public List<FollowUpAction> getFollowupActions()
{
	return actions;
}


@JsonProperty("fields")
public void setFields(List<Field> fields) {
this.fields = fields;
}


@JsonProperty("id")
public int getId() {
return id;
}
@JsonProperty("eventId")
public int getEventId() {
return eventId;
}
@JsonProperty("eventId")
public void setEventId(int eventId) {
this.eventId = eventId;
}
@JsonProperty("id")
public void setId(int id) {
this.id = id;
}

}
