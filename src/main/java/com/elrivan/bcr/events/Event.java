/*
 * Jackson 1 model of one event: id, name, dates and location, a Company, lists of follow-up
 * actions, key topics and bar code fields, app data, CRM mapping fields, a bar code delimiter and
 * a flag. EventsSpiceService binds the events response array to Event[]. Each property is declared
 * on its field and again on its getter and setter, and output order follows the @JsonPropertyOrder
 * list. Dates are kept as the raw strings from the JSON and are not parsed here.
 */
package com.elrivan.bcr.events;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * Controls only the order of properties in serialised output; reading accepts them in any order.
 */
@JsonPropertyOrder({
"id",
"name",
"description",
"launchDate",
"expiryDate",
"locationCity",
"locationState",
"locationCountry",
"active",
"company",
"followUpAction",
"keyTopics",
"appData",
"crmMappingFields",
"barCodeFields",
"barCodeDelimiter",
"submitBarCodetoAPI"
})
public class Event {

// Primitive int, so an event with no id in the JSON keeps 0.
@JsonProperty("id")
private int id;
@JsonProperty("name")
private String name;
@JsonProperty("description")
private String description;
@JsonProperty("launchDate")
private String launchDate;
@JsonProperty("expiryDate")
private String expiryDate;
@JsonProperty("locationCity")
private String locationCity;
@JsonProperty("locationState")
private String locationState;
@JsonProperty("locationCountry")
private String locationCountry;
// Boxed Boolean, so it stays null when the JSON omits the key, unlike submitBarCodetoAPI, which
// defaults to false.
@JsonProperty("active")
private Boolean active;
@JsonProperty("company")
private Company company;
// The three lists start empty so callers can iterate without a null check, but a setter call or a
// JSON null replaces them with whatever is given.
@JsonProperty("followUpAction")
private List<FollowUpAction> followUpAction = new ArrayList<FollowUpAction>();
@JsonProperty("keyTopics")
private List<KeyTopic> keyTopics = new ArrayList<KeyTopic>();
@JsonProperty("appData")
private AppData appData;
// Has no default, so it is null when the JSON carries no crmMappingFields object.
@JsonProperty("crmMappingFields")
private CrmMappingFields crmMappingFields;
@JsonProperty("barCodeFields")
private List<BarCodeField> barCodeFields = new ArrayList<BarCodeField>();
// Separator string kept verbatim; nothing in this class splits bar codes with it.
@JsonProperty("barCodeDelimiter")
private String barCodeDelimiter;
// The field and the getter name this "submitBarCodetoAPI", while the setter is bound to the key
// "captureNRF", so the flag is written under one name and can be read under the other.
@JsonProperty("submitBarCodetoAPI")
private boolean submitBarCodetoAPI = false;

    /**
     * 
     * @return
     *     The id
     */
    @JsonProperty("id")
    public int getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    @JsonProperty("id")
    public void setId(Integer id) {
        // A null Integer throws NullPointerException when unboxed into the int field.
        this.id = id;
    }

    /**
     * 
     * @return
     *     The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @return
     *     The description
     */
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    /**
     *
     * @return
     *     The submitBarCodetoAPI flag
     */
    @JsonProperty("submitBarCodetoAPI")
    public boolean getCaptureNRF() {
        // Returns the submitBarCodetoAPI field under the JSON name submitBarCodetoAPI, even though
        // the method is called getCaptureNRF.
        return submitBarCodetoAPI;
    }

    /**
     *
     * @param submitBarCodetoAPI
     *     The submitBarCodetoAPI flag
     */
    @JsonProperty("captureNRF")
    public void setCaptureNRF(boolean submitBarCodetoAPI) {
        // JSON input under "captureNRF" lands in submitBarCodetoAPI through this setter.
        this.submitBarCodetoAPI = submitBarCodetoAPI;
    }
    /**
     * 
     * @param description
     *     The description
     */
    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @return
     *     The launchDate
     */
    @JsonProperty("launchDate")
    public String getLaunchDate() {
        return launchDate;
    }

    /**
     * 
     * @param launchDate
     *     The launchDate
     */
    @JsonProperty("launchDate")
    public void setLaunchDate(String launchDate) {
        this.launchDate = launchDate;
    }

    /**
     * 
     * @return
     *     The expiryDate
     */
    @JsonProperty("expiryDate")
    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * 
     * @param expiryDate
     *     The expiryDate
     */
    @JsonProperty("expiryDate")
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * 
     * @return
     *     The locationCity
     */
    @JsonProperty("locationCity")
    public String getLocationCity() {
        return locationCity;
    }

    /**
     * 
     * @param locationCity
     *     The locationCity
     */
    @JsonProperty("locationCity")
    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    /**
     * 
     * @return
     *     The locationState
     */
    @JsonProperty("locationState")
    public String getLocationState() {
        return locationState;
    }

    /**
     * 
     * @param locationState
     *     The locationState
     */
    @JsonProperty("locationState")
    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }

    /**
     * 
     * @return
     *     The locationCountry
     */
    @JsonProperty("locationCountry")
    public String getLocationCountry() {
        return locationCountry;
    }

    /**
     * 
     * @param locationCountry
     *     The locationCountry
     */
    @JsonProperty("locationCountry")
    public void setLocationCountry(String locationCountry) {
        this.locationCountry = locationCountry;
    }

    /**
     * 
     * @return
     *     The active
     */
    @JsonProperty("active")
    public Boolean getActive() {
        return active;
    }

    /**
     * 
     * @param active
     *     The active
     */
    @JsonProperty("active")
    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * 
     * @return
     *     The company
     */
    @JsonProperty("company")
    public Company getCompany() {
        return company;
    }

    /**
     * 
     * @param company
     *     The company
     */
    @JsonProperty("company")
    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * 
     * @return
     *     The followUpAction
     */
    @JsonProperty("followUpAction")
    public List<FollowUpAction> getFollowUpAction() {
        // Returns the list itself, so changes made by the caller alter this event.
        return followUpAction;
    }

    /**
     * 
     * @param followUpAction
     *     The followUpAction
     */
    @JsonProperty("followUpAction")
    public void setFollowUpAction(List<FollowUpAction> followUpAction) {
        this.followUpAction = followUpAction;
    }

    /**
     * 
     * @return
     *     The keyTopics
     */
    @JsonProperty("keyTopics")
    public List<KeyTopic> getKeyTopics() {
        return keyTopics;
    }

    /**
     * 
     * @param keyTopics
     *     The keyTopics
     */
    @JsonProperty("keyTopics")
    public void setKeyTopics(List<KeyTopic> keyTopics) {
        this.keyTopics = keyTopics;
    }

    /**
     * 
     * @return
     *     The appData
     */
    @JsonProperty("appData")
    public AppData getAppData() {
        return appData;
    }

    /**
     * 
     * @param appData
     *     The appData
     */
    @JsonProperty("appData")
    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    /**
     * 
     * @return
     *     The crm mapping fields
     */
    @JsonProperty("crmMappingFields")
    public CrmMappingFields getCrmMappingFields() {
        return crmMappingFields;
    }

    /**
     * 
     * @param crmMappingFields
     *     The crmMappingFields
     */
    @JsonProperty("crmMappingFields")
    public void setCrmMappingFields(CrmMappingFields crmMappingFields) {
        this.crmMappingFields = crmMappingFields;
    }
/**
 * 
 * @return
 *     The barcode fields
 */
@JsonProperty("barCodeFields")
public List<BarCodeField> getBarCodeFields() {
	// Returns the live list, so caller changes alter this event.
	return barCodeFields;
}

/**
 * 
 * @param barCodeFields
 *     The barCodeFields
 */
@JsonProperty("barCodeFields")
public void setBarCodeFields(List<BarCodeField> barCodeFields) {
	this.barCodeFields = barCodeFields;
}

/**
 * 
 * @return
 *     The barCodeDelimiter
 */
@JsonProperty("barCodeDelimiter")
public String getBarCodeDelimiter() {
	return barCodeDelimiter;
}

/**
 * 
 * @param barCodeDelimiter
 *     The barCodeDelimiter
 */
@JsonProperty("barCodeDelimiter")
public void setBarCodeDelimiter(String barCodeDelimiter) {
	this.barCodeDelimiter = barCodeDelimiter;
}
}
