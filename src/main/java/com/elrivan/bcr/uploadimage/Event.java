/*
 * Jackson 1 bean pairing an event id with its AppData, written in the order id, then appData.
 */
package com.elrivan.bcr.uploadimage;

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

public Event(int appId) {
super();

// AppData is built here from the app id, so getAppData is non-null until setAppData replaces it.
appData = new AppData(appId);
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
