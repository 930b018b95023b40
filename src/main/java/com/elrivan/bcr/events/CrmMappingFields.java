/*
 * Jackson 1 data holder for an event's CRM mapping, carrying four named JSON properties that are
 * written in a fixed order. Any other key found while reading is kept in additionalProperties
 * through the any-setter. The any-getter writes those keys back out, so unknown fields survive a
 * read and write cycle.
 */
package com.elrivan.bcr.events;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({
        "EventName",
        "Notes",
        "Topics",
        "FollowUpActions"
})
public class CrmMappingFields {

    @JsonProperty("EventName")
    private String EventName;
    @JsonProperty("Notes")
    private Object Notes;
    @JsonProperty("Topics")
    private String Topics;
    @JsonProperty("FollowUpActions")
    private String FollowUpActions;
    // Filled during deserialisation with keys not named above; a repeated key overwrites the
    // earlier value.
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The EventName
     */
    @JsonProperty("EventName")
    public String getEventName() {
        return EventName;
    }

    /**
     * 
     * @param EventName
     *     The EventName
     */
    @JsonProperty("EventName")
    public void setEventName(String EventName) {
        this.EventName = EventName;
    }

    /**
     * 
     * @return
     *     The Notes
     */
    @JsonProperty("Notes")
    public Object getNotes() {
        return Notes;
    }

    /**
     * 
     * @param Notes
     *     The Notes
     */
    @JsonProperty("Notes")
    public void setNotes(Object Notes) {
        this.Notes = Notes;
    }

    /**
     * 
     * @return
     *     The Topics
     */
    @JsonProperty("Topics")
    public String getTopics() {
        return Topics;
    }

    /**
     * 
     * @param Topics
     *     The Topics
     */
    @JsonProperty("Topics")
    public void setTopics(String Topics) {
        this.Topics = Topics;
    }

    /**
     * 
     * @return
     *     The FollowUpActions
     */
    @JsonProperty("FollowUpActions")
    public String getFollowUpActions() {
        return FollowUpActions;
    }

    /**
     * 
     * @param FollowUpActions
     *     The FollowUpActions
     */
    @JsonProperty("FollowUpActions")
    public void setFollowUpActions(String FollowUpActions) {
        this.FollowUpActions = FollowUpActions;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so entries a caller adds or removes here change what is
        // serialised.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperties(String name, Object value) {
        // Also usable directly; putting a name that matches one of the four declared properties
        // would emit that key twice on output.
        this.additionalProperties.put(name, value);
    }

}
