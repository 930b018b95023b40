/*
 * Jackson 1 holder for an integration's connection attributes, read and written under the
 * upper-case keys ACCESS_KEY, HOST_NAME and SECRET_KEY in that order. Keys beyond these three are
 * stored in additionalProperties by the any-setter and emitted again by the any-getter, so a round
 * trip keeps them.
 */
package com.elrivan.bcr.events;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({
    "ACCESS_KEY",
    "HOST_NAME",
    "SECRET_KEY"
})
public class IntegrationAttributes {

    @JsonProperty("ACCESS_KEY")
    private String ACCESS_KEY;
    @JsonProperty("HOST_NAME")
    private String HOST_NAME;
    @JsonProperty("SECRET_KEY")
    private String SECRET_KEY;
    // A repeated unknown key replaces the earlier value, and because this is a HashMap the extra
    // keys may come out in any order.
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The ACCESSKEY
     */
    @JsonProperty("ACCESS_KEY")
    public String getACCESS_KEY() {
        return ACCESS_KEY;
    }

    /**
     * 
     * @param ACCESSKEY
     *     The ACCESS_KEY
     */
    @JsonProperty("ACCESS_KEY")
    public void setACCESS_KEY(String ACCESSKEY) {
        this.ACCESS_KEY = ACCESSKEY;
    }

    /**
     * 
     * @return
     *     The HOSTNAME
     */
    @JsonProperty("HOST_NAME")
    public String getHOST_NAME() {
        return HOST_NAME;
    }

    /**
     * 
     * @param HOSTNAME
     *     The HOST_NAME
     */
    @JsonProperty("HOST_NAME")
    public void setHOST_NAME(String HOSTNAME) {
        this.HOST_NAME = HOSTNAME;
    }

    /**
     * 
     * @return
     *     The SECRETKEY
     */
    @JsonProperty("SECRET_KEY")
    public String getSECRET_KEY() {
        return SECRET_KEY;
    }

    /**
     * 
     * @param SECRETKEY
     *     The SECRET_KEY
     */
    @JsonProperty("SECRET_KEY")
    public void setSECRET_KEY(String SECRETKEY) {
        this.SECRET_KEY = SECRETKEY;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // The live map is returned, so caller edits change what is serialised.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
