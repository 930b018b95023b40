package com.elrivan.bcr.events;

import org.codehaus.jackson.annotate.JsonProperty;

public class EventRequest {
    /**
     * Serialized as {"authKey": ...}, the POST body of the events call.
     */
    @JsonProperty("authKey")
    private String aUthCode;

    public EventRequest(String auth)
    {
    	aUthCode = auth;
    }
    @JsonProperty("authKey")
    public String getaUthCode() {
        return aUthCode;
    }

    @JsonProperty("authKey")
    public void setaUthCode(String aUthCode) {
        this.aUthCode = aUthCode;
    }

}
