/*
 * Request body holding a single "authKey" property; EventsSpiceService posts it as JSON to fetch a
 * company's events.
 */
package com.elrivan.bcr.events;

import org.codehaus.jackson.annotate.JsonProperty;

public class EventRequest {
    @JsonProperty("authKey")
    private String authKey;

    public EventRequest(String auth)
    {
    	authKey = auth;
    }
    @JsonProperty("authKey")
    public String getAuthKey() {
        return authKey;
    }

    @JsonProperty("authKey")
    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

}
