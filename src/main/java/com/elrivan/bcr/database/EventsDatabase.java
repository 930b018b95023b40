/*
 * Keeps a local SQLite copy of events and rebuilds them as Event objects. setEvents empties the
 * four tables and hands the array to addEvents. addEvents inserts one events row per Event, then
 * its key topics, follow-up actions and bar code fields, each tied to the new events row id.
 * getEvents reads every events row and loads the same three child lists by that row id. All
 * private helpers use the shared database field that the public methods set through open(), so
 * they must run between an open() and a close().
 */
package com.elrivan.bcr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.events.AppData;
import com.elrivan.bcr.events.BarCodeField;
import com.elrivan.bcr.events.Company;
import com.elrivan.bcr.events.Event;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.IntegrationAttributes;
import com.elrivan.bcr.events.KeyTopic;
import com.elrivan.bcr.events.LeadRoutingBO;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class EventsDatabase {	
	/**
	 * Database columns
	 */	
	
	private String[] followUpActionColumns = { 
			"Id", 
			"label", 
			"value", 
			"parent", 
			"eventType"
	};
	
	/**
	 * Columns read by getBarCodeFields; their positions are what barCodeFieldsEnum ordinals index,
	 * so both must change together.
	 */
	private String[] barCodeFieldsColumns = { 
			"Id", 
			"fieldId", 
			"label", 
			"value", 
			"fieldOrder", 
			"parent"
	};
		
	/**
	 * Ordinals map to barCodeFieldsColumns positions: tableId=0 Id, barCodeFieldId=1 fieldId,
	 * Label=2, Value=3, Order=4, Parent=5.
	 */
	private enum barCodeFieldsEnum {
		tableId, barCodeFieldId, Label, Value, Order, Parent
	}
	
	/**
	 * Ordinals map to followUpActionColumns: Id=0, Label=1, Value=2, Parent=3, Type=4. Key topic
	 * queries use the same column list, so these ordinals serve the keytopics table as well.
	 */
	private enum followUpActionEnum {
		Id, Label, Value, Parent, Type;
	}
	
	// Database fields
	private SQLiteDatabase database;
	/**
	 * Created lazily by getInstance and reset by clearInstance or clear; the Context from the
	 * first getInstance call is the one the helper keeps.
	 */
	public static EventsDatabase instance = null;
	private SqliteEvents dbHelper;
	
	private EventsDatabase(Context c) {
		dbHelper = SqliteEvents.getInstance(c);
	}
	
	/*
	 * Get an EventsDatabase instance
	 */
	public static EventsDatabase getInstance(Context c) {
		if (instance == null) {
			instance = new EventsDatabase(c);
		}
		return instance;
	}
	
	/*
	 * Open database connection to perform read/write operations
	 */
	private void open() throws SQLException {
		// Reassigns the shared database field that every helper in this class queries or inserts
		// through.
		database = dbHelper.getWritableDatabase();
	}

	/*
	 * Close database connection after read/write operations are performed
	 */
	private void close() {
		// Closing the helper closes the handle held in database, so any later read or write needs
		// open() again first.
		dbHelper.close();
	}
	
	/*
	 * Clear EventsDatabase instance and its corresponding SqliteEvents instance
	 */
	public static void clearInstance() {
		// Also drops the SqliteEvents singleton, so the next getInstance builds a fresh helper;
		// clear() below keeps the existing helper.
		instance = null;
		SqliteEvents.clearInstance();
	}
	
	/*
	 * Clear instance of EventsDatabase
	 */
	public void clear() {
		instance = null;
	}
	
	/*
	 * This method adds the followUp actions of an Event in the EventsDatabase
	 */
	private void addFollowUpActionForEvents(List<FollowUpAction> followUpActions, long eventId) {
		if (followUpActions != null) {
			for (FollowUpAction followUpAction : followUpActions) {
				ContentValues values = new ContentValues();		
				values.put("label", followUpAction.getLabel());
				values.put("value", followUpAction.getValue());
				values.put("eventType", followUpAction.getType());	
				values.put("eventId", eventId);
				// insert returns the new row id, which the children below store in their parent
				// column to link back to this action.
				long parentId = database.insert("followupactions", null, values);
				// Considering 1 level of parent/child relationship in category list
				if(followUpAction.getChildren() != null && followUpAction.getChildren().size() >0 ){
					for(FollowUpAction child : followUpAction.getChildren()){
						insertFollowUpActionChild(child, parentId);
					}
				}
			}
		}
	}
	
	/*
	 * This method adds the bar code fields of an Event in the EventsDatabase
	 */
	private void addBarCodeFields(List<BarCodeField> barCodeFields, long eventId){
		if (barCodeFields != null) {
			for (BarCodeField barCodeField : barCodeFields) {
				// Null entries in the list are skipped rather than inserted.
				if( barCodeField != null ){
					ContentValues values = new ContentValues();	
					values.put("fieldId", barCodeField.getId());
					values.put("label", barCodeField.getLabel());
					values.put("value", barCodeField.getValue());
					values.put("fieldOrder", barCodeField.getOrder());		
					// Unlike topics and actions, bar code rows link to the event through the
					// parent column, not eventId.
					values.put("parent", eventId);
					database.insert("barCodeFields", null, values);
					
				}
			}
		}
	}
	
	/*
	 * This method gets the BarCodeFields from the EventsDatabase
	 */
	public List<BarCodeField> getBarCodeFields(long eventId) {
		List<BarCodeField> barCodeFields = new ArrayList<BarCodeField>();
		// Reads through the database field without calling open(), so the caller must already have
		// opened it, as getEvents does.
		Cursor cursor = database.query("barCodeFields", barCodeFieldsColumns, "parent = ?", new String[]{String.valueOf(eventId)}, null, null, null);
		while (cursor.moveToNext()) {
			BarCodeField barCodeField = new BarCodeField();
			// The field id comes from the fieldId column (index 1), not from the table's own Id at
			// index 0.
			barCodeField.setId(cursor.getInt(barCodeFieldsEnum.barCodeFieldId.ordinal()));
			barCodeField.setLabel(cursor.getString(barCodeFieldsEnum.Label.ordinal()));
			barCodeField.setValue(cursor.getString(barCodeFieldsEnum.Value.ordinal()));
			barCodeField.setOrder(cursor.getInt(barCodeFieldsEnum.Order.ordinal()));
			barCodeFields.add(barCodeField);
		}
		cursor.close();
		return barCodeFields;
		
	}
	
	/*
	 * This method inserts the child of the keyTopic passed as argument into EventsDatabase
	 */
	private long insertKeyTopicChild(KeyTopic topic, long parentId){
		ContentValues values = new ContentValues();		
		values.put("label", topic.getLabel());
		values.put("value", topic.getValue());
		values.put("eventType", topic.getType());	
		values.put("parent", parentId);
		// The child row carries only a parent link; with no eventId it is never picked up by the
		// eventId query in getKeyTopicsForEvents.
		long childId = database.insert("keytopics", null, values);
		return childId;
	}
	
	/*
	 * This method inserts a child followUp action under the given parent into EventsDatabase
	 */
	private long insertFollowUpActionChild(FollowUpAction action, long parentId){
		ContentValues values = new ContentValues();		
		values.put("label", action.getLabel());
		values.put("value", action.getValue());
		values.put("eventType", action.getType());	
		values.put("parent", parentId);
		long childId = database.insert("followupactions", null, values);
		return childId;
	}
	
	
	/*
	 * This method adds the keytopics of an Event in the EventsDatabase
	 */
	private void addKeyTopicsForEvents(List<KeyTopic> keyTopics, long eventId) {
		if (keyTopics != null) {
			// The try wraps the whole loop, so one failure stops the remaining topics while rows
			// already inserted stay. The exception is logged and swallowed, so addEvents goes on
			// to store follow-up actions and bar code fields.
			try{
				for (KeyTopic keyTopic : keyTopics) {
					ContentValues values = new ContentValues();		
					values.put("label", keyTopic.getLabel());
					values.put("value", keyTopic.getValue());
					values.put("eventType", keyTopic.getType());	
					values.put("eventId", eventId);
					long parentId = database.insert("keytopics", null, values);
					// Considering 1 level of parent/child relationship in category list
					if(keyTopic.getChildren() != null && keyTopic.getChildren().size() >0 ){
						for(KeyTopic child : keyTopic.getChildren()){
							insertKeyTopicChild(child, parentId);
						}
					}
				}
			}
			catch(Exception e){
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				MyApplication.logger.log(Level.SEVERE, "********************************" );
				MyApplication.logger.log(Level.SEVERE, sw.toString());
			}
		}
	}
	
	/*
	 * This method gets the followupactions of an Event from the EventsDatabase
	 */
	private List<FollowUpAction> getFollowUpActionsForEvents(long eventId) {
		List<FollowUpAction> followUpActions = new ArrayList<FollowUpAction>();
		// Filtering on eventId returns only top-level actions, because child rows are inserted
		// without an eventId.
		Cursor cursor = database.query("followupactions", followUpActionColumns, "eventId = ?", new String[]{String.valueOf(eventId)}, null, null, null);
		while (cursor.moveToNext()) {
			FollowUpAction followUpAction = new FollowUpAction();
			followUpAction.setLabel(cursor.getString(followUpActionEnum.Label.ordinal()));
			followUpAction.setValue(cursor.getString(followUpActionEnum.Value.ordinal()));
			followUpAction.setType(cursor.getString(followUpActionEnum.Type.ordinal()));
			// Column 0 is the row id that children hold as their parent, so each top-level action
			// costs one extra query.
			List<FollowUpAction> childActions = getChildActions(cursor.getLong(followUpActionEnum.Id.ordinal()));
			followUpAction.setChildren(childActions);
			followUpActions.add(followUpAction);
		}
		cursor.close();
		return followUpActions;
	}
	
	/*
	 * This method gets the child followupactions of a parent action from the EventsDatabase
	 */
	private List<FollowUpAction> getChildActions(long parent) {
		List<FollowUpAction> childActions = new ArrayList<FollowUpAction>();
		// Children are built without looking up children of their own, matching the single level
		// that the insert side writes.
		Cursor cursor = database.query("followupactions", followUpActionColumns, "parent = ?", new String[]{String.valueOf(parent)}, null, null, null);
		while (cursor.moveToNext()) {
			FollowUpAction followUpAction = new FollowUpAction();	
			followUpAction.setLabel(cursor.getString(followUpActionEnum.Label.ordinal()));
			followUpAction.setValue(cursor.getString(followUpActionEnum.Value.ordinal()));
			followUpAction.setType(cursor.getString(followUpActionEnum.Type.ordinal()));
			childActions.add(followUpAction);
		}
		cursor.close();
		return childActions;
	}
	
	/*
	 * This method gets the childTopics of a parent topic from the EventsDatabase
	 */
	private List<KeyTopic> getChildTopics(long parent) {
		List<KeyTopic> topics = new ArrayList<KeyTopic>();
		// The keytopics table is read with followUpActionColumns, so followUpActionEnum ordinals
		// pick out label, value and eventType here.
		Cursor cursor = database.query("keytopics", followUpActionColumns, "parent = ?", new String[]{String.valueOf(parent)}, null, null, null);
		while (cursor.moveToNext()) {
			KeyTopic topic = new KeyTopic();
			topic.setLabel(cursor.getString(followUpActionEnum.Label.ordinal()));
			topic.setValue(cursor.getString(followUpActionEnum.Value.ordinal()));
			topic.setType(cursor.getString(followUpActionEnum.Type.ordinal()));
			topics.add(topic);
		}
		cursor.close();
		return topics;
		
	}
	
	/*
	 * This method gets the keytopics of an Event from the EventsDatabase
	 */
	private List<KeyTopic> getKeyTopicsForEvents(long eventId) {
		List<KeyTopic> keyTopics = new ArrayList<KeyTopic>();
		Cursor cursor = database.query("keytopics", followUpActionColumns, "eventId = ?", new String[]{String.valueOf(eventId)}, null, null, null);
		while (cursor.moveToNext()) {
			KeyTopic keyTopic = new KeyTopic();
			keyTopic.setLabel(cursor.getString(followUpActionEnum.Label.ordinal()));
			keyTopic.setValue(cursor.getString(followUpActionEnum.Value.ordinal()));
			keyTopic.setType(cursor.getString(followUpActionEnum.Type.ordinal()));
			List<KeyTopic> childTopics = getChildTopics(cursor.getLong(followUpActionEnum.Id.ordinal()));
			keyTopic.setChildren(childTopics);
			keyTopics.add(keyTopic);
		}
		cursor.close();
		return keyTopics;
	}
	
	/*
	 * This method replaces all stored Events in the EventsDatabase with the given ones
	 */
	public void setEvents(Event[] events) {
		open();
		// Child tables are emptied before events. The connection is closed before addEvents, which
		// opens its own.
		if (database.isOpen()) {
			// Delete all Event entries in SqliteEvents
			database.delete("barCodeFields", null, null);
			database.delete("keytopics", null, null);
			database.delete("followupactions", null, null);
			database.delete("events", null, null);
			close();
			// Add new Event entries to SqliteEvents
			addEvents(events);
		}
	}
	
	/**
	 * Appends without deleting, so calling it twice stores every event twice. Each Event needs a
	 * non-null company, lead routing object and app data, because their getters are chained here.
	 */
	public  void addEvents(Event[] events){
		open();
		if (database.isOpen()) {
			for (Event event : events) {
				ContentValues values = new ContentValues();
				// eventId holds the event's own id. The SQLite row id that insert returns is what
				// the child tables reference, so for an event with id 42 stored as row 3, its
				// topics carry eventId 3.
				values.put("eventId", event.getId());
				values.put("name", event.getName());
				values.put("discription", event.getDescription());
				values.put("launchdate", event.getLaunchDate());
				values.put("expirydate", event.getExpiryDate());
				values.put("city", event.getLocationCity());
				values.put("state", event.getLocationState());
				values.put("country", event.getLocationCountry());
				// Booleans are stored as 1 or 0 and read back in cursorToEvent by comparing to 1.
				values.put("active", event.getActive() ? 1 : 0);
				// The company object id goes into the _id column and is read back through
				// COMPANYOBJECTID (index 10).
				values.put("_id", event.getCompany().getId());
				values.put("captureNRF",event.getCaptureNRF() ? 1 : 0);
				values.put("companyid", event.getCompany().getCompanyId());
				values.put("companygroup", event.getCompany().getCompanyGroup());
				values.put("leadroutingBOname", event.getCompany().getLeadRoutingBO().getName());
				values.put("barCodeDelimiter", event.getBarCodeDelimiter());
				values.put("appId", event.getAppData().getId());
				long eventID = database.insert("events", null, values);
				addKeyTopicsForEvents(event.getKeyTopics(), eventID);
				addFollowUpActionForEvents(event.getFollowUpAction(), eventID);
				addBarCodeFields(event.getBarCodeFields(), eventID);
			}
		}
		// Runs even when the database did not report open.
		close();

	}
	/*
	 * This method gets the events stored in the EventsDatabase
	 */
	public List<Event> getEvents() {
		open();
		List<Event> eventList = new ArrayList<Event>();
		if (database.isOpen()) {
			// eventsColumns also selects username, password, token and authpoint, but
			// cursorToEvent reads none of them.
			Cursor cursor = database.query("events", eventsColumns, null, null, null, null, null);
			while (cursor.moveToNext()) {
				Event event = cursorToEvent(cursor);	
				// ID ordinal 0 is the row id, the key the child tables were written with in
				// addEvents.
				long eventId = cursor.getLong(eventsEnum.ID.ordinal());
				event.setFollowUpAction(getFollowUpActionsForEvents(eventId));
				event.setKeyTopics(getKeyTopicsForEvents(eventId));
				event.setBarCodeFields(getBarCodeFields(eventId));
				eventList.add(event);
			}
			cursor.close();
		}
		close();
		return eventList;
	}
	
	/*
	 * This method converts a cursor object to Event object
	 */
	private Event cursorToEvent(Cursor cursor) {
		Event event = new Event();
		// EVENTID (index 1) restores the event's own id, not the row id used for joins.
		event.setId(cursor.getInt(eventsEnum.EVENTID.ordinal()));
		event.setName(cursor.getString(eventsEnum.NAME.ordinal()));
		event.setDescription(cursor.getString(eventsEnum.DESCRIPTION.ordinal()));
		event.setLaunchDate(cursor.getString(eventsEnum.LAUNCHDATE.ordinal()));
		event.setExpiryDate(cursor.getString(eventsEnum.EXPIRYDATE.ordinal()));
		event.setLocationCity(cursor.getString(eventsEnum.CITY.ordinal()));
		event.setLocationState(cursor.getString(eventsEnum.STATE.ordinal()));
		event.setLocationCountry(cursor.getString(eventsEnum.COUNTRY.ordinal()));
		// barCodeFieldDelimiter has ordinal 19, which is the barCodeDelimiter column in
		// eventsColumns.
		event.setBarCodeDelimiter(cursor.getString(eventsEnum.barCodeFieldDelimiter.ordinal()));
		event.setActive(cursor.getInt(eventsEnum.ACTIVE.ordinal()) == 1 ? true : false);
		event.setCaptureNRF(cursor.getInt(eventsEnum.CaptureNRF.ordinal()) == 1 ? true : false);

		Company company = new Company();
		company.setId(cursor.getInt(eventsEnum.COMPANYOBJECTID.ordinal()));
		company.setCompanyId(cursor.getInt(eventsEnum.COMPANYID.ordinal()));
		company.setCompanyGroup(cursor.getString(eventsEnum.COMPANYGROUP.ordinal()));

		LeadRoutingBO leadRoutingBO = new LeadRoutingBO();
		leadRoutingBO.setName(cursor.getString(eventsEnum.LEADROUTINGBONAME.ordinal()));

		// Left empty: no integration attribute values are stored in the events table, so none are
		// restored.
		IntegrationAttributes integrationAttributes = new IntegrationAttributes ();
		
		AppData appData = new AppData ();
		// APPID has ordinal 18, the appId column; only the id is restored on AppData.
		appData.setId(cursor.getInt(eventsEnum.APPID.ordinal()));
		
		leadRoutingBO.setIntegrationAttributes(integrationAttributes);
		company.setLeadRoutingBO(leadRoutingBO);
		event.setCompany(company);
		event.setAppData(appData);
		return event;
	}
	
	/**
	 * Database columns
	 */
	private String[] eventsColumns = { 
										"Id", 
										"eventId", 
										"name", 
										"discription", 
										"launchdate", 
										"expirydate", 
										"city", 
										"state", 
										"country",  
										"active", 
										"_id", 
										"companyid", 
										"companygroup", 
										"leadroutingBOname",
										"username", 
										"password", 
										"token", 
										"authpoint", 
										"appId", 
										"barCodeDelimiter",
										"captureNRF"
									};

	/**
	 * Must list the same 21 names in the same order as eventsColumns, because each ordinal is used
	 * directly as a cursor column index.
	 */
	private enum eventsEnum {
		ID, EVENTID, NAME, DESCRIPTION, LAUNCHDATE, EXPIRYDATE, CITY, STATE, 
		COUNTRY, ACTIVE, COMPANYOBJECTID, COMPANYID, COMPANYGROUP, LEADROUTINGBONAME, 
		BOUSERNAME, BOPASSWORD, BOTOKEN, BOAUTHENDPOINT, APPID, barCodeFieldDelimiter, CaptureNRF
	}

}
