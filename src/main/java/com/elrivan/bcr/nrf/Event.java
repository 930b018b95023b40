/*
 * JSON model of an event, holding its id and app data, which Jackson writes in the order id then
 * appData. The no-argument constructor, which Jackson needs for reading, sets id to -1 and creates
 * an empty AppData.
 */
package com.elrivan.bcr.nrf;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({
		"id",
		"appData"
})
public class Event {
	
	@JsonProperty("id")
    private int id;
	
	@JsonProperty("appData")
	private AppData appData;
	
	public Event() {
		id = -1;
		appData = new AppData();
	}
	
	public Event(int Id, int appId) {
		this.id = Id;
		this.appData = new AppData(appId);
	}

	@JsonProperty("appData")
	public AppData getAppData() {
		return appData;
	}
	
	@JsonProperty("appData")
	public void setAppData(AppData appData) {
		this.appData = appData;
	}
	
	@JsonProperty("id")
    public int getId() {
        return id;
    }
	
	@JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

}
