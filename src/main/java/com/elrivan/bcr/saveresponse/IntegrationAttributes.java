/*
 * Jackson binding for an object with ACCESS_KEY, HOST_NAME and SECRET_KEY fields, written in that
 * order. Other JSON properties read from input go through the any-setter into
 * additionalProperties. The any-getter writes them back out beside the named fields, so unknown
 * keys survive a read-and-write round trip.
 */
package com.elrivan.bcr.saveresponse;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({"ACCESS_KEY","HOST_NAME","SECRET_KEY"})
public class IntegrationAttributes {

@JsonProperty("ACCESS_KEY")
private String ACCESS_KEY;
@JsonProperty("HOST_NAME")
private String HOST_NAME;
@JsonProperty("SECRET_KEY")
private String SECRET_KEY;
// Collects unknown JSON properties; a repeated name overwrites the earlier value through
// HashMap.put, and their output order is not fixed.
private Map<String, Object> additionalProperties = new HashMap<String, Object>();

/**
* 
* @return
* The ACCESS_KEY
*/
@JsonProperty("ACCESS_KEY")
public String getACCESS_KEY() {
return ACCESS_KEY;
}

/**
* 
* @param ACCESS_KEY
* The ACCESS_KEY
*/
@JsonProperty("ACCESS_KEY")
public void setACCESS_KEY(String ACCESS_KEY) {
this.ACCESS_KEY = ACCESS_KEY;
}

/**
* 
* @return
* The HOST_NAME
*/
@JsonProperty("HOST_NAME")
public String getHOST_NAME() {
return HOST_NAME;
}

/**
* 
* @param HOST_NAME
* The HOST_NAME
*/
@JsonProperty("HOST_NAME")
public void setHOST_NAME(String HOST_NAME) {
this.HOST_NAME = HOST_NAME;
}

/**
* 
* @return
* The SECRET_KEY
*/
@JsonProperty("SECRET_KEY")
public String getSECRET_KEY() {
return SECRET_KEY;
}

/**
* 
* @param SECRET_KEY
* The SECRET_KEY
*/
@JsonProperty("SECRET_KEY")
public void setSECRET_KEY(String SECRET_KEY) {
this.SECRET_KEY = SECRET_KEY;
}

@JsonAnyGetter
public Map<String, Object> getAdditionalProperties() {
return this.additionalProperties;
}

@JsonAnySetter
public void setAdditionalProperties(String name, Object value) {
this.additionalProperties.put(name, value);
}

}
