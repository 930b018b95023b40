/*
 * Stores contacts in a local SQLite database, together with each contact's follow-up actions and
 * key topics, and reads them back. One lazily created instance wraps a shared SqliteOpenHelper.
 * Every public method is synchronized and runs open, an isOpen check, its work, then close; the
 * private helpers assume the database is already open. A contact row is found by its local "Id"
 * when known, otherwise by server "_id", a usable imageId, or barCode. Actions and topics live in
 * two tables with the same layout: top-level rows point at the contact's local id through "_id",
 * and child rows point at their parent row through "parent".
 */
package com.elrivan.bcr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DataSource {
	/**
	 * The open database handle. open() reassigns it on every public call, and the private helpers
	 * use it without opening, so they must only run between a caller's open() and close().
	 */
	private SQLiteDatabase database;
	
	/**
	 * Static, so it is shared by every DataSource created; the constructor overwrites it with
	 * whatever SqliteOpenHelper.getInstance returns.
	 */
	private static SqliteOpenHelper dbHelper;

	private static DataSource instance = null;
	
	/**
	 * Creates the single instance lazily from the application context, so a passed Activity is not
	 * held by it.
	 */
	public static DataSource getInstance(Context context){
		if (instance == null){
			instance = new DataSource(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Drops the cached instance so the next getInstance builds a new one, and also calls
	 * SqliteOpenHelper.clearInstance.
	 */
	public static void clearInstance(){
		instance = null;
		SqliteOpenHelper.clearInstance();
	}
	
	private DataSource(Context context){
		dbHelper = SqliteOpenHelper.getInstance(context);
	}

	/**
	 * Every public method calls this first; getWritableDatabase opens or creates the file and
	 * throws if it cannot be opened.
	 */
	private void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes through the helper; the next public call reopens it with open().
	 */
	private void close() {
		dbHelper.close();
	}
	
	// column order must match contactColumnsEnum
	private static String[] contactColumns = {
			"Id",
			"_id",
			"eventId",
			"imageId",
			"imageUrl",
			"isopened",
			"status",
			"FirstName",
			"LastName",
			"Email",
			"Phone",
			"Mobile",
			"OfficeAddress",
			"City",
			"State",
			"County",
			"ZipCode",
			"Country",
			"Title",
			"Company",
			"Website",
			"Fax",
			"Twitter",
			"Comments",
			"badgeScanned",
			"businessCardReceived",
			"sourceSystemId",
            "barCode"
	};
	
	// column order must match followupActionsEnum
	private static String[] followUpActionColumns = {
		"Id",
		"label",
		"value",
		"_id",
		"parent",
		"Type"
	};
	
	/**
	 * Runs inside a database that the caller has already opened (saveContacts). The returned row
	 * id becomes the key for follow-up actions and key topics. If the insert fails it is -1, and
	 * the children are still written with that id.
	 */
	private Long saveContactIndividually(Contact contact) {
		ContentValues values = contactToContentValues(contact, true, true, true);
		long insertId = database.insert("contacts", null, values);
		addFollowUpAction(contact.getFollowUpAction(), insertId);
		addKeyTopics(contact.getKeyTopics(), insertId);
		return insertId;
	}
	
	/**
	 * Builds the row for the contacts table. The flags leave out the column a caller is matching
	 * on: for example, an update by "_id" passes includeId false so the key column is not
	 * rewritten. The local "Id" column is never written here. Booleans become 1 or 0.
	 */
	private ContentValues contactToContentValues(Contact contact, boolean includeId, boolean includeImageId, boolean includeOpened)
	{
		ContentValues values = new ContentValues();
		if (includeId) {
			values.put("_id", contact.getId());
		}
		
		values.put("eventId", contact.getEventId());
		
		if (includeImageId) {
			values.put("imageId", contact.getImageId());
		}
		values.put("barCode",contact.getBarCode());
		values.put("imageUrl", contact.getImageUrl());
		// isopened is written only on insert. Every update passes false, so a contact already
		// marked opened by contactOpened stays marked.
		if (includeOpened) {
			values.put("isopened", contact.isOpened() ? 1 : 0);
		}
		values.put("status", contact.getStatus());
		values.put("FirstName", contact.getFirstName());
		values.put("LastName", contact.getLastName());
		values.put("Email", contact.getemail());
		values.put("Phone", contact.getPhone());
		values.put("Mobile", contact.getMobile());
		values.put("badgeScanned", contact.getBadgeScanned() ? 1 : 0);
		values.put("businessCardReceived", contact.getBusinessCardReceived() ? 1 : 0);
		values.put("sourceSystemId", contact.getSourceSystemId());
		values.put("OfficeAddress", contact.getOfficeAddress());
		values.put("City", contact.getCity());
		values.put("State", contact.getState());
		values.put("County", contact.getCounty());
		values.put("ZipCode", contact.getZipCode());
		values.put("Country", contact.getCountry());
		values.put("Title", contact.getTitle());
		values.put("Company", contact.getCompany());
		values.put("Website", contact.getWebsite());
		values.put("Fax", contact.getFax());
		values.put("Twitter", contact.getTwitter());
		values.put("Comments", contact.getComments());
		return values;
	}
	
	/**
	 * Same insert as saveContactIndividually, but with its own open and close. Returns -1 when the
	 * database did not open; otherwise it returns the value insert gave, which is also -1 on
	 * failure.
	 */
	public synchronized Long saveContact(Contact contact) {
		Long resultId = -1L;
		open();
		if (database.isOpen()){
			ContentValues values = contactToContentValues(contact, true, true, true);
			long insertId = database.insert("contacts", null, values);
			addFollowUpAction(contact.getFollowUpAction(), insertId);
			addKeyTopics(contact.getKeyTopics(), insertId);
			resultId = insertId;
		}
		close();
		return resultId;
	}

    /**
     * Marks the row as opened. A contact with a positive server id is matched by "_id"; otherwise
     * its local insert id is used. For example, a contact with id 0 and insert id 12 updates the
     * row whose Id is 12.
     */
    public synchronized void contactOpened(Contact contact) {
        open();
        if (database.isOpen()){
            ContentValues values = new ContentValues();
            values.put("isopened", 1);
            if (contact.getId() > 0) {
                database.update("contacts", values, "_id=?", new String[] { String.valueOf(contact.getId()) });
            } else {
                database.update("contacts", values, "Id=?", new String[] { String.valueOf(contact.getInsertId()) });
            }
        }
        close();
    }
	
	/**
	 * Opens once for the whole batch. Each contact gets its new row id set on it, and the same
	 * objects are returned in input order. If the database is not open, the result is an empty
	 * list and the input is untouched.
	 */
	public synchronized List<Contact> saveContacts(List<Contact> contacts) {
		open();
		Long insertId = -1L;
		List<Contact> temp = new ArrayList<Contact>();
		if (database.isOpen()){
			for (int i = 0; i < contacts.size(); i++){
				insertId = saveContactIndividually(contacts.get(i));
				contacts.get(i).setInsertId(insertId);
				temp.add(contacts.get(i));
			}
		}
		close();
		return temp;
	}
	
	/**
	 * Finds a contact's local row id when the object doesn't carry it. Keys are tried in order:
	 * the server id when positive, then imageId unless it is empty, "n/a" or "null" in any case,
	 * then a non-empty barCode. The last branch needs all three to match their string forms. Only
	 * the first matching row counts, and -1 means none.
	 */
	private long getInsertId(Contact contact){
		long result = -1;
		
		Cursor cursor;
		if (contact.getId() > 0) {
			cursor = database.query("contacts", new String[] { "Id" }, "_id = ?", new String[] { String.valueOf(contact.getId()) }, null, null, null);
		} else if (contact.getImageId() != null && contact.getImageId().length() > 0 && !contact.getImageId().equalsIgnoreCase("n/a") && !contact.getImageId().equalsIgnoreCase("null")) {
			cursor = database.query("contacts", new String[] { "Id" }, "imageId = ?", new String[] { contact.getImageId() }, null, null, null);
		} else if (contact.getBarCode() != null && contact.getBarCode().length() > 0) {
			cursor = database.query("contacts", new String[] { "Id" }, "barCode = ?", new String[] { contact.getBarCode() }, null, null, null);
		} else {
			cursor = database.query("contacts", new String[] { "Id" }, "_id = ? AND imageId = ? AND barCode = ?", new String[] { String.valueOf(contact.getId()), String.valueOf(contact.getImageId()), String.valueOf(contact.getBarCode()) }, null, null, null);
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getLong(0);
			}
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Two writes can happen. First, one by local insert id when it is positive; then,
	 * independently, one by the first usable of server id, imageId or barCode. Example: insert id
	 * 5 and server id 40 update the row with Id 5 and then the row with _id 40.
	 */
	public synchronized void updateContact(Contact contact) {
		open();
		if (database.isOpen()){
			if (contact.getInsertId() > 0) {
				ContentValues values = contactToContentValues(contact, true, true, false);
				String strFilter = "Id=?";
				database.update("contacts", values, strFilter, new String[] { Long.toString(contact.getInsertId()) });
			}
			if (contact.getId() > 0) {
				ContentValues values = contactToContentValues(contact, false, true, false);
				String strFilter = "_id=?";
				database.update("contacts", values, strFilter, new String[] { Integer.toString(contact.getId()) });
			} else if (contact.getImageId() != null && contact.getImageId().length() > 0 && !contact.getImageId().equalsIgnoreCase("n/a") && !contact.getImageId().equalsIgnoreCase("null")) {
				ContentValues values = contactToContentValues(contact, true, false, false);
				String strFilter = "imageId = ?";
				database.update("contacts", values, strFilter, new String[] { contact.getImageId() });
			} else if (contact.getBarCode() != null && contact.getBarCode().length() > 0) {
                ContentValues values = contactToContentValues(contact, true, false, false);
                String strFilter = "barCode = ?";
                database.update("contacts", values, strFilter, new String[] { contact.getBarCode() });
            }

			// Follow-up actions and key topics are keyed by the local id, so it is looked up when
			// the contact does not carry one; children are skipped when no row is found.
			long insertId;
			if (contact.getInsertId() > 0) {
				insertId = contact.getInsertId();
			} else {
				insertId = getInsertId(contact);
			}
			if (insertId > 0) {
				updateFollowUpAction(contact.getFollowUpAction(), insertId);
				updateKeyTopics(contact.getKeyTopics(), insertId);				
			}
		}
		close();
	}

    /**
     * Performs the same writes as updateContact; neither method writes isopened, since both pass
     * includeOpened false.
     */
    public synchronized void updateContactWithoutChangingOpen(Contact contact) {
        open();
        if (database.isOpen()){
            if (contact.getInsertId() > 0) {
                ContentValues values = contactToContentValues(contact, true, true, false);
                String strFilter = "Id=?";
                database.update("contacts", values, strFilter, new String[] { Long.toString(contact.getInsertId()) });
            }
            if (contact.getId() > 0) {
                ContentValues values = contactToContentValues(contact, false, true, false);
                String strFilter = "_id=?";
                database.update("contacts", values, strFilter, new String[] { Integer.toString(contact.getId()) });
            } else if (contact.getImageId() != null && contact.getImageId().length() > 0 && !contact.getImageId().equalsIgnoreCase("n/a") && !contact.getImageId().equalsIgnoreCase("null")) {
                ContentValues values = contactToContentValues(contact, true, false, false);
                String strFilter = "imageId = ?";
                database.update("contacts", values, strFilter, new String[] { contact.getImageId() });
            } else if (contact.getBarCode() != null && contact.getBarCode().length() > 0) {
                ContentValues values = contactToContentValues(contact, true, false, false);
                String strFilter = "barCode = ?";
                database.update("contacts", values, strFilter, new String[] { contact.getBarCode() });
            }

            long insertId;
            if (contact.getInsertId() > 0) {
                insertId = contact.getInsertId();
            } else {
                insertId = getInsertId(contact);
            }
            if (insertId > 0) {
                updateFollowUpAction(contact.getFollowUpAction(), insertId);
                updateKeyTopics(contact.getKeyTopics(), insertId);
            }
        }
        close();
    }
	
	/**
	 * Unlike updateContact, the keys are tried as one else-if chain, so only a single contacts
	 * update runs, preferring the local insert id. The caller must already have opened the
	 * database.
	 */
	private void updateContactIndividually(Contact contact) {
		if (contact.getInsertId() > 0) {
			ContentValues values = contactToContentValues(contact, true, true, false);
			String strFilter = "Id=?";
			database.update("contacts", values, strFilter, new String[] { Long.toString(contact.getInsertId()) });
		} else if (contact.getId() > 0) {
			ContentValues values = contactToContentValues(contact, false, true, false);
			String strFilter = "_id=?";
			database.update("contacts", values, strFilter, new String[] { Integer.toString(contact.getId()) });
		} else if (contact.getImageId() != null && contact.getImageId().length() > 0 && !contact.getImageId().equalsIgnoreCase("n/a") && !contact.getImageId().equalsIgnoreCase("null")) {
			ContentValues values = contactToContentValues(contact, true, false, false);
			String strFilter = "imageId = ?";
			database.update("contacts", values, strFilter, new String[] { contact.getImageId() });
		} else if (contact.getBarCode() != null && contact.getBarCode().length() > 0) {
            ContentValues values = contactToContentValues(contact, true, false, false);
            String strFilter = "barCode = ?";
            database.update("contacts", values, strFilter, new String[] { contact.getBarCode() });
        }

		
		long insertId;
		if (contact.getInsertId() > 0) {
			insertId = contact.getInsertId();
		} else {
			insertId = getInsertId(contact);
		}
		if (insertId > 0) {
			updateFollowUpAction(contact.getFollowUpAction(), insertId);
			updateKeyTopics(contact.getKeyTopics(), insertId);				
		}
	}
	
	/**
	 * Each contact is updated in its own try block. An exception on one is logged at SEVERE with
	 * its full stack trace, and the loop goes on to the next contact.
	 */
	public synchronized void updateContacts(List<Contact> contacts) {
		open();
		if (database.isOpen()){
			for (int i = 0; i < contacts.size(); i++) {
				try {
					updateContactIndividually(contacts.get(i));
				} catch (Exception e) {
					// Renders the stack trace into a string so the logger records it as one
					// message after a separator line.
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					MyApplication.logger.log(Level.SEVERE, "********************************");
					MyApplication.logger.log(Level.SEVERE, sw.toString());
				}
			}
		}
		close();
	}
	
	/**
	 * Opens once and deletes each contact by its first usable key; only the contacts table is
	 * written.
	 */
	public synchronized void deleteContacts(List<Contact> contacts) {
		open();
		if (database.isOpen()){
			for(int i = 0; i < contacts.size(); i++){
				deleteContactIndividually(contacts.get(i));
			}
		}
		close();
	}
	
	/**
	 * Key order matches updateContactIndividually: local insert id, server id, usable imageId,
	 * then barCode. A contact with none of these deletes nothing. The lock is already held when
	 * deleteContacts calls this, and Java monitors are reentrant.
	 */
	private synchronized void deleteContactIndividually(Contact contact) {
		if (contact.getInsertId() > 0) {
			database.delete("contacts", "Id=?", new String[] { Long.toString(contact.getInsertId()) });                    
		} else if (contact.getId() > 0) {
			database.delete("contacts", "_id=?", new String[] { Integer.toString(contact.getId()) });                    
		} else if (contact.getImageId() != null && contact.getImageId().length() > 0 && !contact.getImageId().equalsIgnoreCase("n/a") && !contact.getImageId().equalsIgnoreCase("null")) {
			database.delete("contacts", "imageId=?", new String[] { contact.getImageId() });                    
		} else if (contact.getBarCode() != null && contact.getBarCode().length() > 0) {
            database.delete("contacts", "barCode=?", new String[] { contact.getBarCode() });
        }
	}
	
	/**
	 * Standalone version of deleteContactIndividually with its own open and close.
	 */
	public synchronized void deleteContact(Contact contact) {
		open();
		if (database.isOpen()){
			if (contact.getInsertId() > 0) {
				database.delete("contacts", "Id=?", new String[] { Long.toString(contact.getInsertId()) });                    
			} else if (contact.getId() > 0) {
				database.delete("contacts", "_id=?", new String[] { Integer.toString(contact.getId()) });                    
			} else if (contact.getImageId() != null && contact.getImageId().length() > 0 && !contact.getImageId().equalsIgnoreCase("n/a") && !contact.getImageId().equalsIgnoreCase("null")) {
				database.delete("contacts", "imageId=?", new String[] { contact.getImageId() });                    
			} else if (contact.getBarCode() != null && contact.getBarCode().length() > 0) {
                database.delete("contacts", "barCode=?", new String[] { String.valueOf(contact.getBarCode()) });
            }
		}
		close();
	}	
	
	/**
	 * A null where clause deletes every row of contacts; the followupactions and keytopics tables
	 * are not named here.
	 */
	public synchronized void deleteAllContacts() {
		open();
		if (database.isOpen()){
			database.delete("contacts", null, null);
		}
		close();
	}
	
	/**
	 * Reads by position, so the cursor must come from a query projected with contactColumns.
	 * isopened counts any nonzero value as true, while badgeScanned and businessCardReceived count
	 * only exactly 1 as true.
	 */
	private Contact cursorToContact(Cursor cursor) {
		Contact contact = new Contact();
		contact.setInsertId(cursor.getLong(contactColumnsEnum.ID.ordinal()));
		contact.setId(cursor.getInt(contactColumnsEnum.CONTACTID.ordinal()));
		contact.setEventId(cursor.getInt(contactColumnsEnum.EVENTID.ordinal()));
		contact.setImageId(cursor.getString(contactColumnsEnum.IMAGEID.ordinal()));
		contact.setImageUrl(cursor.getString(contactColumnsEnum.IMAGEURL.ordinal()));
        contact.setBarCode(cursor.getString((contactColumnsEnum.BARCODE.ordinal())));
		contact.setBadgeScanned((cursor.getInt(contactColumnsEnum.BADGE_SCANNED.ordinal()) == 1 ? true : false));
		contact.setBusinessCardReceived((cursor.getInt(contactColumnsEnum.BUSINESS_CARD_RECEIVED.ordinal()) == 1 ? true : false));
		contact.setSourceSystemId(cursor.getString(contactColumnsEnum.SOURCE_SYSTEM_ID.ordinal()));
		contact.setOpened((cursor.getInt(contactColumnsEnum.ISOPENED.ordinal()) == 0 ? false : true));
		contact.setStatus(cursor.getString(contactColumnsEnum.STATUS.ordinal()));
		contact.setFirstName(cursor.getString(contactColumnsEnum.FIRSTNAME.ordinal()));
		contact.setLastName(cursor.getString(contactColumnsEnum.LASTNAME.ordinal()));
		contact.setemail(cursor.getString(contactColumnsEnum.EMAIL.ordinal()));
		contact.setPhone(cursor.getString(contactColumnsEnum.PHONE.ordinal()));
		contact.setMobile(cursor.getString(contactColumnsEnum.MOBILE.ordinal()));
		contact.setOfficeAddress(cursor.getString(contactColumnsEnum.OFFICEADDRESS.ordinal()));
		contact.setCity(cursor.getString(contactColumnsEnum.CITY.ordinal()));
		contact.setState(cursor.getString(contactColumnsEnum.STATE.ordinal()));
		contact.setCounty(cursor.getString(contactColumnsEnum.COUNTY.ordinal()));
		contact.setZipCode(cursor.getString(contactColumnsEnum.ZIPCODE.ordinal()));
		contact.setCountry(cursor.getString(contactColumnsEnum.COUNTRY.ordinal()));
		contact.setTitle(cursor.getString(contactColumnsEnum.TITLE.ordinal()));
		contact.setCompany(cursor.getString(contactColumnsEnum.COMPANY.ordinal()));
		contact.setWebsite(cursor.getString(contactColumnsEnum.WEBSITE.ordinal()));
		contact.setFax(cursor.getString(contactColumnsEnum.FAX.ordinal()));
		contact.setTwitter(cursor.getString(contactColumnsEnum.TWITTER.ordinal()));
		contact.setComments(cursor.getString(contactColumnsEnum.COMMENTS.ordinal()));		
		
		return contact;
	}
		
	/**
	 * For each contact row, its follow-up actions and key topics are loaded by its local insert id
	 * while the outer cursor stays open. One call therefore runs one query per row for each list,
	 * plus one per top-level entry for its children.
	 */
	public synchronized List<Contact> getAllContacts(){
		open();
		List<Contact> contacts = new ArrayList<Contact>();
		if (database.isOpen()){
			Cursor cursor = database.query("contacts", contactColumns, null, null, null, null, null);                    
			while(cursor.moveToNext()){
				Contact contact = cursorToContact(cursor);
				contact.setFollowUpAction(getFollowUpActions(contact.getInsertId()));
				contact.setKeyTopics(getKeyTopics(contact.getInsertId()));
	            contacts.add(contact);
			}
			cursor.close();
		}
		close();
        return contacts;
	}
  	
  	public synchronized void clear() {
		clearInstance();
    }
  	
  	/**
  	 * Ordinals index the contactColumns projection: ID is 0 for "Id", and BARCODE is 27 for
  	 * "barCode", the 28th entry. A new column must be added at the same position in both.
  	 */
  	private enum contactColumnsEnum {
  		ID,
  		CONTACTID,
  		EVENTID,
  		IMAGEID,
  		IMAGEURL,
  		ISOPENED,
  		STATUS,
  		FIRSTNAME,
  		LASTNAME,
  		EMAIL,
  		PHONE,
  		MOBILE,
  		OFFICEADDRESS,
  		CITY,
  		STATE,
  		COUNTY,
  		ZIPCODE,
  		COUNTRY,
  		TITLE,
  		COMPANY,
  		WEBSITE,
  		FAX,
  		TWITTER,
  		COMMENTS,
  		BADGE_SCANNED,
  		BUSINESS_CARD_RECEIVED,
  		SOURCE_SYSTEM_ID,
        BARCODE
  	}
  	
  	// followupactions/keytopics stuff
  	private long getInsertIdOfAction(long contactId, String label, String value) {
		// Returns the row id of the first followupactions row for this contact with this label and
		// value, or -1. String.valueOf turns a null label or value into the text "null", which
		// then has to match literally.
		long result = -1;
		
		Cursor cursor = database.query(
				"followupactions", 
				new String[] { "Id" }, 
				"_id = ? AND label = ? AND value = ?", 
				new String[] { String.valueOf(contactId), String.valueOf(label), String.valueOf(value) }, 
				null, 
				null, 
				null);
		if (cursor.moveToFirst()) {
			result = cursor.getLong(0);
		}
		cursor.close();
		
		return result;
	}

	/**
	 * Same lookup against keytopics; the result serves as the parent id for topic children.
	 */
	private long getInsertIdOfTopic(long contactId, String label, String value) {
		long result = -1;
		
		Cursor cursor = database.query(
				"keytopics", 
				new String[] { "Id" }, 
				"_id = ? AND label = ? AND value = ?", 
				new String[] { String.valueOf(contactId), String.valueOf(label), String.valueOf(value) }, 
				null, 
				null, 
				null);
		if (cursor.moveToFirst()) {
			result = cursor.getLong(0);
		}
		cursor.close();
		
		return result;
	}

	/**
	 * contactId is the contact's local insert id. Each action updates the contact's row with its
	 * label. Children are reached through the parent row found by label and value, because child
	 * rows carry no "_id".
	 */
	private void updateFollowUpAction(List<FollowUpAction> actions, long contactId) {
		// Only existing rows are updated. An action whose label is not yet stored for this contact
		// is not inserted, and every row for the contact that shares the label gets the same
		// values.
		if (actions != null){
			for(FollowUpAction action : actions) {
				ContentValues values = new ContentValues();
				values.put("label", action.getLabel());
				values.put("value", action.getValue());
				values.put("Type", action.getType());
				database.update("followupactions", values, "_id = ? AND label = ?", new String[] { String.valueOf(contactId), String.valueOf(action.getLabel()) });
				// The parent is looked up after the update, using the value just written, so it
				// finds the updated row. If nothing matched, parent is -1, and the child updates
				// then only match rows whose parent is -1.
				long parent = getInsertIdOfAction(contactId, action.getLabel(), action.getValue());
				if (action.getChildren() != null && action.getChildren().size() > 0){
					for(FollowUpAction child : action.getChildren()){
						if (child != null) {
							updateFollowUpActionChild(child, parent);
						}
					}
				}
			}
		}
	}

	/**
	 * Top-level rows get "_id" set to the contact's row id. Each child gets "parent" set to its
	 * top-level row's id and no "_id", which keeps children out of the "_id = ?" read in
	 * getFollowUpActions. Only one level of children is written.
	 */
	private void addFollowUpAction(List<FollowUpAction> actions, long contactId) {
		if (actions != null){
			for(FollowUpAction action : actions) {
				ContentValues values = new ContentValues();
				values.put("label", action.getLabel());
				values.put("value", action.getValue());
				values.put("Type", action.getType());
				values.put("_id", contactId);
				// insert returns the new row id, or -1 on failure, in which case the children are
				// stored under parent -1.
				long parent = database.insert("followupactions", null, values);
				if (action.getChildren() != null && action.getChildren().size() > 0){
					for(FollowUpAction child : action.getChildren()){
						insertFollowUpActionChild(child, parent);
					}
				}
			}
		}
	}
	
    /**
     * Mirrors updateFollowUpAction for keytopics: only existing rows matched by contact and label
     * change, and children are found through the parent row looked up by the updated label and
     * value.
     */
    private void updateKeyTopics(List<KeyTopic> topics, long contactId) {
		if (topics != null){
			for(KeyTopic topic : topics) {
				ContentValues values = new ContentValues();
				values.put("label", topic.getLabel());
				values.put("value", topic.getValue());
				values.put("Type", topic.getType());
				database.update("keytopics", values, "_id = ? AND label = ?", new String[] { String.valueOf(contactId), String.valueOf(topic.getLabel()) });
				long parent = getInsertIdOfTopic(contactId, topic.getLabel(), topic.getValue());
				if (topic.getChildren() != null && topic.getChildren().size() > 0){
					for(KeyTopic child : topic.getChildren()){
						updateKeyTopicChild(child, parent);
					}
				}
			}
		}
	}
    
    /**
     * Child rows carry "parent" in place of "_id"; returns the new row id, or -1.
     */
    private long insertKeyTopicChild(KeyTopic child, long parent){
    	ContentValues values = new ContentValues();
		values.put("label", child.getLabel());
		values.put("value", child.getValue());
		values.put("Type", child.getType());
		values.put("parent", parent);
		return database.insert("keytopics", null, values);
    }
    
    /**
     * Writes the values to the keytopics row with the child's label under the given parent.
     */
    private void updateKeyTopicChild(KeyTopic child, long parent){
    	ContentValues values = new ContentValues();
		values.put("label", child.getLabel());
		values.put("value", child.getValue());
		values.put("Type", child.getType());
    	database.update("keytopics", values, "parent = ? AND label = ?",
				new String[] { String.valueOf(parent), String.valueOf(child.getLabel()) });
    }

    /**
     * Same as insertKeyTopicChild, but for followupactions.
     */
    private long insertFollowUpActionChild(FollowUpAction child, long parent){
    	ContentValues values = new ContentValues();
		values.put("label", child.getLabel());
		values.put("value", child.getValue());
		values.put("Type", child.getType());
		values.put("parent", parent);
		return database.insert("followupactions", null, values);
    }
    
    /**
     * Writes the values to the followupactions row with the child's label under the given parent.
     */
    private void updateFollowUpActionChild(FollowUpAction child, long parent){
    	ContentValues values = new ContentValues();
		values.put("label", child.getLabel());
		values.put("value", child.getValue());
		values.put("Type", child.getType());
		database.update("followupactions", values, "parent = ? AND label = ?",
				new String[] { String.valueOf(parent), String.valueOf(child.getLabel()) });
    }
	
	/**
	 * Mirrors addFollowUpAction for keytopics: top-level rows are tied to the contact by "_id",
	 * and children to their parent row by "parent".
	 */
	private void addKeyTopics(List<KeyTopic> topics, long contactId) {
		if (topics != null){
			for(KeyTopic topic : topics) {
				ContentValues values = new ContentValues();
				values.put("label", topic.getLabel());
				values.put("value", topic.getValue());
				values.put("Type", topic.getType());
				values.put("_id", contactId);
				long parent = database.insert("keytopics", null, values);
				if (topic.getChildren() != null && topic.getChildren().size() > 0){
					for(KeyTopic child : topic.getChildren()){
						insertKeyTopicChild(child, parent);
					}
				}
			}
		}
	}
	
 	/**
 	 * keytopics is read with followUpActionColumns, so its rows are expected to have the same six
 	 * columns in that order. Only rows whose "_id" equals the contact id come back, so children
 	 * appear only under their parent, loaded by the parent's "Id".
 	 */
 	private List<KeyTopic> getKeyTopics(long ContactId) {
		List<KeyTopic> topics = new ArrayList<KeyTopic>();
		Cursor cursor = database.query("keytopics",
				followUpActionColumns, "_id = ?",
				new String[] { String.valueOf(ContactId) }, null, null, null);
		
		while(cursor.moveToNext()){
			KeyTopic topic = new KeyTopic();
			topic.setLabel(cursor.getString(followupActionsEnum.Label.ordinal()));
            topic.setValue(cursor.getString(followupActionsEnum.Value.ordinal()));
            topic.setType(cursor.getString(followupActionsEnum.Type.ordinal()));
            topic.setChildren(getChildTopics(cursor.getLong(followupActionsEnum.Id.ordinal())));
            topics.add(topic);
		}
        cursor.close();
        return topics;
	}

	/**
	 * Returns the top-level actions for one contact, each with its direct children attached; the
	 * children's own children are not read.
	 */
	private List<FollowUpAction> getFollowUpActions(long ContactId) {
		List<FollowUpAction> actions = new ArrayList<FollowUpAction>();
		Cursor cursor = database.query("followupactions",
				followUpActionColumns, "_id = ?",
				new String[] { String.valueOf(ContactId) }, null, null, null);
		
		while(cursor.moveToNext()){
			FollowUpAction action = new FollowUpAction();
			action.setLabel(cursor.getString(followupActionsEnum.Label.ordinal()));
            action.setValue(cursor.getString(followupActionsEnum.Value.ordinal()));
            action.setType(cursor.getString(followupActionsEnum.Type.ordinal()));
            action.setChildren(getChildActions(cursor.getLong(followupActionsEnum.Id.ordinal())));
            actions.add(action);
		}
        cursor.close();
        return actions;
	}

	/**
	 * Children are returned without their own children, so the tree read back is two levels deep.
	 */
	private List<FollowUpAction> getChildActions(long parent){
		List<FollowUpAction> actions = new ArrayList<FollowUpAction>();
		Cursor cursor = database.query("followupactions",
				followUpActionColumns, "parent = ?",
				new String[] { String.valueOf(parent) }, null, null, null);
		
		while(cursor.moveToNext()){
			FollowUpAction action = new FollowUpAction();
			action.setLabel(cursor.getString(followupActionsEnum.Label.ordinal()));
            action.setValue(cursor.getString(followupActionsEnum.Value.ordinal()));
            action.setType(cursor.getString(followupActionsEnum.Type.ordinal()));
            actions.add(action);
		}
        cursor.close();
        return actions;
	}
	
	/**
	 * Same read as getChildActions, but against keytopics.
	 */
	private List<KeyTopic> getChildTopics(long parent){
		List<KeyTopic> topics = new ArrayList<KeyTopic>();
		Cursor cursor = database.query("keytopics",
				followUpActionColumns, "parent = ?",
				new String[] { String.valueOf(parent) }, null, null, null);
		
		while(cursor.moveToNext()){
			KeyTopic topic = new KeyTopic();
			topic.setLabel(cursor.getString(followupActionsEnum.Label.ordinal()));
            topic.setValue(cursor.getString(followupActionsEnum.Value.ordinal()));
            topic.setType(cursor.getString(followupActionsEnum.Type.ordinal()));
            topics.add(topic);
		}
        cursor.close();
        return topics;
	}
	
	/**
	 * Ordinals index followUpActionColumns: Id 0, Label 1, Value 2, contactId 3 for "_id", Parent
	 * 4, Type 5. Only Id, Label, Value and Type are read.
	 */
	private enum followupActionsEnum{
		Id,
		Label,
		Value,
		contactId,
		Parent,
		Type
	}
}
