package com.elrivan.bcr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elrivan.bcr.Constants;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.offlinemanager.OfflineOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue Class interfaces with SQLite to store and retrieve OfflineOperation
 * from the SQLite DataBase
 */
public class Queue {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Obtained once in the constructor. close() closes it, but open() asks it for the database
	 * again.
	 */
	private SqliteQueue dbHelper;
	/**
	 * Database columns
	 */

	private String[] operationColumns = new String[] {
			"Id", "_id",
			"body", "operation",
			"path",
			"oldBody",
			"oldImageId", "userId",
			"companyId",
			"authKey", "imageid",
			"imagestatus" };

	/**
	 * Column Variables
	 */
	private enum operationEnum {
		/**
		 * Ordinals index into operationColumns 0 to 9. imageid and imagestatus have no entry and
		 * are never read back into an OfflineOperation.
		 */
		ID, CONTACTID, BODY, OPERATION, IMAGEPATH, OLDCARDBODY, OLDIMAGEID, USERID, COMPANYID, AUTHKEY
	}

	/**
	 * Queue is singleton
	 */
	private static Queue instance = null;

	private Queue(Context context) {
		dbHelper = SqliteQueue.getInstance(context);
	}

	/**
	 * getInstance Method
	 * 
	 * @param context
	 * @return Queue
	 */
	public static Queue getInstance(Context context) {
		// Only the first call's context reaches SqliteQueue; later contexts are ignored.
		if (instance == null) {
			instance = new Queue(context);
		}
		return instance;
	}

	/*
	 * Database Access and close methods
	 */
	public synchronized void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * No other method here calls it. They leave the connection from open() in place.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Deletes all previous operations for this contact ID
	 * 
	 * @param contactID
	 */
	private synchronized void deleteAllOperations(int contactID) {
		// Removes every row for this contact id, of any user, operation or status. The caller must
		// already have called open().
		database.delete("contacts",
				"_id = ?",
				new String[] { String.valueOf(contactID) });
	}

	public static void clear() {
		instance = null;
	}

	/**
	 * OfflineOpeartion passed in is added to the database
	 * 
	 * @param operation
	 * @return row id of the inserted operation, or -1
	 */
	public synchronized long addOperation(OfflineOperation operation) {
		// Returns -1 if the database is not open or the insert fails.
		open();
		long id = -1;

		if (database.isOpen()) {

			// For a delete operation remove all previous operations for this
			// contact
			if (operation.getOperation() == Constants.DELETE
					&& operation.getContactId() > 0) {
				deleteAllOperations(operation.getContactId());
			}

			// add to the database
			ContentValues values = new ContentValues();
			values.put("_id",
					operation.getContactId());
			values.put("body", operation.getBody());
			values.put("operation",
					operation.getOperation());
			values.put("path",
					operation.getImagePath());
			values.put("oldBody",
					operation.getOldCardBody());
			values.put("oldImageId",
					operation.getOldImageId());
			values.put("authKey",
					operation.getAuthKey());
			values.put("companyId",
					operation.getCompanyId());
			values.put("userId", operation.getUserId());
			// This marker is matched literally by getPendingsOperationsOfContact and
			// getReportPendingCards. updateOperation replaces it with the real image id.
			values.put("imageid",
					Constants.DEFAULT_IMAGE_ID);
			// -1 marks a row as not yet handled. updateOperation sets 1, which drops the row from
			// every imagestatus = -1 query.
			values.put("imagestatus",
					-1);
			id = database.insert("contacts", null, values);
		}

		return id;
	}
	
	public synchronized List<Contact> getPendingDeletes(int userId){
		List<Contact> pendingDeletes = new ArrayList<Contact>();
		Contact currentContact;
		open();
		if (database.isOpen()) {

			// get all delete operations of the user from the database
			String selection = "userId = " + userId
					+ " AND imagestatus = -1 AND operation = 3";
			// The indexes 0 to 2 below follow this projection order. The path value is stored into
			// the contact's bar code.
			String[] projection = { "_id",
					"oldImageId",
					"path" };
			Cursor cursor = database.query("contacts",
					projection, selection, null, null, null, null);

			while (cursor.moveToNext()) {
				currentContact = new Contact();
				currentContact.setId(cursor.getInt(0));
				currentContact.setImageId(cursor.getString(1));
				currentContact.setBarCode(cursor.getString(2));
				pendingDeletes.add(currentContact);
				
			}

			cursor.close();
		}
		
		return pendingDeletes;
	}

	/**
	 * Returns all the OfflineOperations that we have in the database.
	 * 
	 * @return List<OfflineOperation>
	 */
	public List<OfflineOperation> getAllOperation() {
		// Returns the unhandled rows of all users, not one user.
		open();
		List<OfflineOperation> offlineOperations = new ArrayList<OfflineOperation>();
		if (database.isOpen()) {

			// only get operation with status = -1
			String selection = "imagestatus = -1";

			Cursor cursor = database
					.query("contacts", operationColumns,
							selection, null, null, null, null);
			OfflineOperation operation;
			while (cursor.moveToNext()) {
				long id = cursor.getLong(operationEnum.ID.ordinal());
				int contactId = cursor.getInt(operationEnum.CONTACTID
						.ordinal());
				String body = cursor.getString(operationEnum.BODY.ordinal());
				int operationFlag = cursor.getInt(operationEnum.OPERATION
						.ordinal());
				String imagePath = cursor
						.getString(operationEnum.IMAGEPATH.ordinal());
				String oldCardBody = cursor.getString(operationEnum.OLDCARDBODY
						.ordinal());
				String oldImageId = cursor.getString(operationEnum.OLDIMAGEID
						.ordinal());
				int userId = cursor.getInt(operationEnum.USERID.ordinal());
				int companyId = cursor
						.getInt(operationEnum.COMPANYID.ordinal());
				String authkey = cursor
						.getString(operationEnum.AUTHKEY.ordinal());
				// The constructor takes contact id, operation and body; the remaining fields are
				// set one by one.
				operation = new OfflineOperation(contactId, operationFlag, body);
				operation.setOperationDBId(id);
				operation.setImagePath(imagePath);
				operation.setOldCardBody(oldCardBody);
				operation.setOldImageId(oldImageId);
				operation.setAuthKey(authkey);
				operation.setUserId(userId);
				operation.setCompanyId(companyId);
				offlineOperations.add(operation);
			}
			cursor.close();
		}

		return offlineOperations;
	}

	/**
	 * Removes OfflineOperation from the database
	 * 
	 * @param operation
	 */
	public synchronized void removeOperation(OfflineOperation operation) {
		open();
		if (database.isOpen()) {
			// Deletes by the row Id that getAllOperation or getPendingsOperationsOfContact gave
			// the operation.
			String deleteOperation = "Id = ?";
			database.delete("contacts", deleteOperation,
					new String[] { String.valueOf(operation.getDbId()) });
		}
	}

	/**
	 * Retrieves Count of Pending Cards which are in Queue
	 * 
	 * @param userID
	 * @return int
	 */
	public synchronized int getPendingCardsCount(int userID) {
		open();
		int pendingCardsCount = 0;
		if (database.isOpen()) {

			// count card operations of the user with operation status = -1
			String selection = "userId = "
					+ userID + " AND imagestatus = -1"
					+ " AND operation IN (1, 8, 9, 5, 6, 2)";

			String[] projection = { "Id" };
			Cursor cursor = database.query("contacts",
					projection, selection, null, null, null, null);

			if (cursor != null) {
				pendingCardsCount = cursor.getCount();
			}
			cursor.close();
		}

		return pendingCardsCount;
	}

	/**
	 * getPendingOperationOfContact Function gets the operations of Contact
	 * Returns a null if not available
	 * 
	 * @param userID
	 * @param contact
	 * @return List<OfflineOperation>
	 */
	public synchronized List<OfflineOperation> getPendingOperationsOfContact(
			int userID, Contact contact) {
		// Id -1 returns an empty list without touching the database. null comes back only when the
		// database is not open.
		if (contact.getId() == -1) {
			return new ArrayList<OfflineOperation>();
		}

		open();
		if (database.isOpen()) {
			return getPendingsOperationsOfContact(userID, contact.getId());
		}
		return null;
	}

	/**
	 * Gets the pending operations of the contact with the given id.
	 * Returns a null if not available
	 * 
	 * @param userID
	 * @param contactID
	 * @return List<OfflineOperation>
	 */
	public synchronized List<OfflineOperation> getPendingOperationsOfContact(
			int userID, int contactID) {
		open();
		if (database.isOpen()) {
			return getPendingsOperationsOfContact(userID, contactID);
		}
		return null;
	}

	/**
	 * Queries the not yet confirmed operations of a contact
	 * 
	 * @param userID
	 * @param contactID
	 * @return List<OfflineOperation>
	 */
	private List<OfflineOperation> getPendingsOperationsOfContact(int userID,
			int contactID) {
		// Query to get the list of offline operations with the given cardID
		String selection = "userId = " + userID
				+ " AND imageid = 'X0X0X0X'"
				+ " AND operation IN (4, 1, 7)"
				+ " AND _id = " + contactID;

		Cursor cursor = database.query("contacts",
				operationColumns, selection, null, null, null, null);

		List<OfflineOperation> pendingOperations = new ArrayList<OfflineOperation>();
		OfflineOperation operation;
		while (cursor.moveToNext()) {
			long id = cursor.getLong(operationEnum.ID.ordinal());
			int contactId = cursor.getInt(operationEnum.CONTACTID.ordinal());
			String body = cursor.getString(operationEnum.BODY.ordinal());
			int operationFlag = cursor
					.getInt(operationEnum.OPERATION.ordinal());
			String imagePath = cursor.getString(operationEnum.IMAGEPATH
					.ordinal());
			String oldCardBody = cursor.getString(operationEnum.OLDCARDBODY
					.ordinal());
			String oldImageId = cursor.getString(operationEnum.OLDIMAGEID
					.ordinal());
			int userId = cursor.getInt(operationEnum.USERID.ordinal());
			int companyId = cursor.getInt(operationEnum.COMPANYID.ordinal());
			String authkey = cursor.getString(operationEnum.AUTHKEY.ordinal());
			operation = new OfflineOperation(contactId, operationFlag, body);
			operation.setOperationDBId(id);
			operation.setImagePath(imagePath);
			operation.setOldCardBody(oldCardBody);
			operation.setOldImageId(oldImageId);
			operation.setAuthKey(authkey);
			operation.setUserId(userId);
			operation.setCompanyId(companyId);
			pendingOperations.add(operation);
		}
		cursor.close();
		return pendingOperations;
	}

	/**
	 * Returns the list of image URLS that we want to upload offline.
	 * 
	 * @param userID
	 * @return List<String>
	 */
	public synchronized List<String> getPendingCardsList(int userID) {
		open();
		List<String> pendingCards = new ArrayList<String>();
		if (database.isOpen()) {
			// There is no imageid or imagestatus filter, so rows already updated stay in this list
			// until deleted.
			String selection = "userId = "
					+ userID + " AND operation IN (6, 2)";

			Cursor cursor = database.query("contacts",
					new String[] { "path" },
					selection, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String image = cursor.getString(0);
					pendingCards.add(image);
				}
			}
			cursor.close();
		}
		return pendingCards;
	}

	/**
	 * Does updateOperation Query for the specified OfflineOperation
	 * 
	 * @param operation
	 * @param imageId
	 */
	public synchronized void updateOperation(OfflineOperation operation,
			String imageId) {
		// Sets imageid and imagestatus 1 together, which takes the row out of both the marker and
		// the imagestatus = -1 queries.
		open();
		if (database.isOpen()) {
			ContentValues contact = new ContentValues();
			contact.put("imageid", imageId);
			contact.put("imagestatus",
					1);
			String updateUser = "Id = ?";
			database.update("contacts", contact, updateUser,
					new String[] { String.valueOf(operation.getDbId()) });
		}
	}

	public synchronized void deleteUploadedContacts(List<String> successIDs) {
		open();
		if (database.isOpen()) {
			for (int index = 0; index < successIDs.size(); index++) {
				deleteContactIndividually(successIDs.get(index));
			}
		}
	}

	/**
	 * After a successful upload deletes the uploaded Contacts
	 * 
	 * @param ids
	 */
	private synchronized void deleteContactIndividually(String ids) {
		String deleteOperation = "imageid = ?";
		database.delete("contacts", deleteOperation,
				new String[] { ids });
	}

	/**
	 * Gets the list of image URLs of a user's cards that are not yet
	 * confirmed.
	 * 
	 * @param userID
	 * @return List<String>
	 */
	public synchronized List<String> getReportPendingCards(int userID) {
		open();
		List<String> pendingCards = new ArrayList<String>();
		if (database.isOpen()) {

			// Requires both the marker imageid and imagestatus -1. Rows updated by updateOperation
			// fail both.
			String selection = "userId = "
					+ userID + " AND imageid = 'X0X0X0X'"
					+ " AND imagestatus = -1";

			Cursor cursor = database.query("contacts",
					new String[] { "path" },
					selection, null, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String image = cursor.getString(0);
					pendingCards.add(image);
				}
			}
			cursor.close();
		}
		return pendingCards;
	}
}
