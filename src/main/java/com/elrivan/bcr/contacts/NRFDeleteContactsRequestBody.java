/*
 * Jackson-mapped delete body for scanned contacts, written with the keys "app", "contacts" and
 * "authKey". The two-argument constructor wraps the app id in a SampleApp and seeds the list with
 * one empty NRFSampleContact, so a body sent without setContacts carries that empty entry. The
 * no-argument constructor leaves all three fields null.
 */
package com.elrivan.bcr.contacts;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NRFDeleteContactsRequestBody {

    
    @JsonProperty("app")
    private SampleApp app;
    @JsonProperty("contacts")
    private List<NRFSampleContact> contacts = null;
    @JsonProperty("authKey")
    private String authKey;

    /**
     * No args constructor for use in serialization
     * 
     */
    public NRFDeleteContactsRequestBody() {
    }

    /**
     * 
     * @param appId
     * @param auth
     */
    public NRFDeleteContactsRequestBody(int appId, String auth) {
        this.authKey = auth;
        this.contacts = new ArrayList<NRFSampleContact>();
        this.contacts.add(new NRFSampleContact());
        this.app = new SampleApp(appId);
    }
    
    /**
     * 
     * @return
     *     The contacts
     */
    @JsonProperty("contacts")
    public List<NRFSampleContact> getContacts() {
        return contacts;
    }

    /**
     * 
     * @param contacts
     *     The contacts
     */
    @JsonProperty("contacts")
    public void setContacts(List<NRFSampleContact> contacts) {
        // The list is stored by reference, so later changes to the caller's list show up in
        // serialization.
        this.contacts = contacts;
    }

    /**
     * 
     * @return
     *     The app
     */
    @JsonProperty("app")
    public SampleApp getApp() {
        return app;
    }

    /**
     * 
     * @param app
     *     The app
     */
    @JsonProperty("app")
    public void setApp(SampleApp app) {
        this.app = app;
    }

    /**
     * 
     * @return
     *     The authKey
     */
    @JsonProperty("authKey")
    public String getAuthKey() {
        return authKey;
    }

    /**
     * 
     * @param authKey
     *     The authKey
     */
    @JsonProperty("authKey")
    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

}
