/*
 * Background intent service that fetches the user's contacts from the server and reconciles them
 * with the locally stored contacts. onHandleIntent reads the credentials from preferences and
 * calls callContactService, which posts the request, takes local contacts from DataHolder or the
 * database, and passes both lists to syncContacts. syncContacts drops server cards pending local
 * deletion, sets aside cards whose status marks them as processing, and copies the opened flag and
 * insert id from matching local rows. categorizeContacts and getDeletedContacts then split the
 * result into inserts, updates and deletions, which saveContacts writes before refreshing
 * DataHolder. syncContacts, categorizeContacts and saveContacts each recheck pausing and do
 * nothing while it is set.
 */
package com.elrivan.bcr.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.R;
import com.elrivan.bcr.Urls;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.ContactRequest;
import com.elrivan.bcr.contacts.Contacts;
import com.elrivan.bcr.contacts.ContactsRequestBody;
import com.elrivan.bcr.database.DataSource;
import com.elrivan.bcr.database.Queue;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.generalclasses.MyRestTemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

import roboguice.service.RoboIntentService;

public class ContactSyncService extends RoboIntentService {
	private final String TAG = ContactSyncService.class.getSimpleName();

	public ContactSyncService() {
		super("ContactSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MyApplication.logger.log(Level.INFO, TAG + "onHandleIntent--" + intent);
		try {
			// The session opened for each intent is closed in onDestroy.
			BugSenseHandler.initAndStartSession(this,
					getResources().getString(R.string.bugSenseAPI));
			// The "pause" flag in the loginData preferences skips the whole sync; later stages
			// recheck pausing through PreferencesHandler.
			boolean isPause = (getSharedPreferences("loginData", Context.MODE_PRIVATE)).getBoolean(
					"pause", false);

			if (!isPause) {

				int userId = PreferencesHandler.getUserId(this);
				int companyId = PreferencesHandler.getCompanyId(this);
				String auth = PreferencesHandler.getAuth(this);
				int appId = PreferencesHandler.getApplicationId(this);
				callContactService(appId, userId, companyId, auth);
			}
		} catch (Exception e) {
			MyApplication.logger.log(Level.INFO, "Contact Sync Failed");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			// A failure whose message contains "401" is taken as an expired auth key and triggers
			// regeneration; any other failure is only logged.
			if (e.getMessage() != null && e.getMessage().contains("401")) {
				DataHolder.getInstance().regenerateAuthKey(this, 0);
			}
		}
	}

	@Override
	public void onDestroy() {
		MyApplication.logger.log(Level.INFO, TAG + "OnDestroy");
		BugSenseHandler.closeSession(this);
		super.onDestroy();
	}

	/**
	 * Gets All Contacts From webservice and match with contacts in Db.
	 * according to ids,imageId,status and barcode.
	 * 
	 * 
	 */
	public void callContactService(int appId, int userId, int companyId,
			String auth) {
		MyRestTemplate rt = new MyRestTemplate(10000);
		// The Jackson converter lets postForObject map the JSON response onto Contacts.
		rt.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		ContactRequest request = new ContactRequest(appId, userId, companyId);
		String url = Urls.getContactsUrl(request.getCompanyId(),
				request.getUserId());
		ContactsRequestBody contactBody = new ContactsRequestBody(appId, auth);
		ObjectMapper mapper = new ObjectMapper();
		Writer strWriter = new StringWriter();
		try {
			// Serializing the body first means a Jackson failure is reported and the sync
			// abandoned before any network request is made.
			mapper.writeValue(strWriter, contactBody);
		} catch (JsonGenerationException e) {
			BugSenseHandler.sendException(e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			return;
		} catch (JsonMappingException e) {
			BugSenseHandler.sendException(e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			return;
		} catch (IOException e) {
			BugSenseHandler.sendException(e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			return;
		}

		// The request body carries the auth key, so only the url is logged
		MyApplication.logger.log(Level.INFO, url);
		// Any exception from the request propagates to onHandleIntent, whose handler checks its
		// message for 401.
		Contacts contacts = rt.postForObject(url, contactBody, Contacts.class);
		if (contacts != null) {
			if (contacts.getContacts() != null) {
				// A missing or empty server list ends the sync with no local changes, so local
				// rows are never deleted on an empty reply.
				if (contacts.getContacts().size() > 0) {
					// The copy keeps the removals made by syncContacts out of the list DataHolder
					// returned.
					List<Contact> dbContact = new ArrayList<Contact>();
					dbContact.addAll(DataHolder.getInstance().getContacts());
					// The database is read only when DataHolder holds nothing; a database failure
					// yields null, which skips the sync.
					if (dbContact.size() == 0) {
						dbContact = getContactFromDatabase();
					}
					if (dbContact != null) {
						syncContacts(contacts.getContacts(), dbContact);
					}
				}
			}
		}

	}

	/**
	 * Sync contacts.
	 * 
	 * @param newContacts
	 *            the new contacts
	 * @param dbContacts
	 *            the db contacts
	 */
	private void syncContacts(final List<Contact> newContacts,
			final List<Contact> dbContacts) {
		MyApplication.logger.log(Level.INFO, "NEW Contact Size"
				+ newContacts.size() + " contacts");
		MyApplication.logger.log(Level.INFO, "OLD Contact Size"
				+ dbContacts.size() + " contacts");
		if (!PreferencesHandler.isContactSyncServicePaused(this)) {
			int processing = 0;
			List<Contact> pendingDeletes = Queue.getInstance(this)
					.getPendingDeletes(PreferencesHandler.getUserId(this));
			// Server cards that match a pending local delete by positive id, valid image id or
			// valid barcode are dropped, so a card queued for deletion is not written back
			// locally.
			for (int i = 0; i < newContacts.size(); i++) {
				for (Contact c : pendingDeletes) {
					if (c.getId() > 0
							&& newContacts.get(i).getId() == c.getId()) {
						newContacts.remove(i);
						// After remove(i), the next element slides into slot i; i-- plus the
						// loop's i++ revisits slot i, e.g. removing index 2 of 5 makes the old
						// index 3 the next one checked. break is needed because the current
						// element is gone.
						i--;
						break;
					} else if (c.isHaveValidImageId()
							&& newContacts.get(i).isHaveValidImageId()
							&& c.getImageId().equals(
									newContacts.get(i).getImageId())) {
						newContacts.remove(i);
						i--;
						break;
					} else if (c.isHaveValidBarCode()
							&& newContacts.get(i).isHaveValidBarCode()
							&& c.getBarCode().equals(
									newContacts.get(i).getBarCode())) {
						newContacts.remove(i);
						i--;
						break;
					}
				}
			}
			// Image ids of cards no longer processing; their queue entries are cleared once the
			// loop ends.
			List<String> newContactsImageIds = new ArrayList<String>(); // to be
																		// deleted
																		// from
																		// queue
			for (int i = 0; i < newContacts.size(); i++) {

				// A status of Active, Pending, In Progress or Transcribed, ignoring case, counts
				// as processing and sends the card to the else branch.
				if (!isCardProcessing(newContacts.get(i))) { // check card
																// status

					newContacts.get(i).setOpened(false);
					// Defaults describe a new unopened card; insertId -1 later marks it for
					// insertion unless a matching local row overwrites it.
					newContacts.get(i).setInsertId(-1L);
					// Ids to delete from Contacts Queue
					newContactsImageIds.add(newContacts.get(i).getImageId());

					// The first local row that matches supplies the opened flag and insert id. A
					// match is by id, barcode or image id. The name fallback (last name, company
					// and email) is used only when the server card has neither a valid barcode nor
					// a valid image id.
					for (int j = 0; j < dbContacts.size(); j++) {
						/* contact fetched matches a db one */
						if ((compareByIds(newContacts.get(i), dbContacts.get(j))
								|| compareByBarcode(newContacts.get(i),
										dbContacts.get(j))
								|| compareByImageIds(newContacts.get(i),
										dbContacts.get(j)) || (!newContacts
									.get(i).isHaveValidBarCode()
									&& !newContacts.get(i).isHaveValidImageId() && bothContactsSame(
									newContacts.get(i), dbContacts.get(j))))) {
							newContacts.get(i).setOpened(
									dbContacts.get(j).isOpened());
							newContacts.get(i).setInsertId(
									dbContacts.get(j).getInsertId());

							// First match wins; later local rows are not considered for this card.
							break;
						}
					}
				} else {
					MyApplication.logger
							.log(Level.INFO, "ProcessingCard Found");
					// The server still has the card, so a local row with its id is not deleted.
					for (int j = 0; j < dbContacts.size(); j++) {
						if (compareByIds(newContacts.get(i), dbContacts.get(j))) {
							dbContacts.remove(j);
							break;
						}
					}
					// A processing card is removed from both lists and only counted; saveContacts
					// adds the count to the pending total.
					newContacts.remove(i);
					processing++;
					// Same index correction as in the pending-delete loop above.
					i--;

				}
			}
			MyApplication.logger.log(Level.INFO, "Sync Cntact Service");
			// Queue entries for the merged cards are cleared before the local rows are written.
			Queue.getInstance(this).deleteUploadedContacts(newContactsImageIds);
			categorizeContacts(newContacts, dbContacts, processing);
		}
	}

	/**
	 * Categorize contacts in new cards and updated cards.
	 * 
	 * @param newContacts
	 *            the new contacts
	 * @param dbContacts
	 *            the db contacts
	 */
	private void categorizeContacts(final List<Contact> newContacts,
			List<Contact> dbContacts, int processingCount) {
		if (!PreferencesHandler.isContactSyncServicePaused(this)) {
			try {
				List<Contact> updatingContacts = new ArrayList<Contact>();
				List<Contact> savingContacts = new ArrayList<Contact>();
				List<Contact> deleteContacts = getDeletedContacts(newContacts,
						dbContacts);

				for (int i = 0; i < newContacts.size(); i++) {

					// An insert id other than -1 means a local row was matched, so that row is
					// updated; -1 means a new row is inserted.
					if (newContacts.get(i).getInsertId() != -1L) {
						MyApplication.logger
								.log(Level.INFO, TAG + "Updating");
						updatingContacts.add(newContacts.get(i));
					} else {
						MyApplication.logger.log(Level.INFO, TAG
								+ "New Adding");
						savingContacts.add(newContacts.get(i));
					}
				}

				saveContacts(savingContacts, updatingContacts, deleteContacts,
						processingCount);
			} catch (Exception e) {
				BugSenseHandler.sendException(e);
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				MyApplication.logger.log(Level.SEVERE,
						"********************************");
				MyApplication.logger.log(Level.SEVERE, sw.toString());
			}
		}
	}

	/**
	 * Returns local rows with a positive id that no remaining server card carries. Local ids 3, 7
	 * and 0 against server ids 3 and 9 return only the row with id 7; rows without a positive id
	 * are never deleted here.
	 */
	private List<Contact> getDeletedContacts(final List<Contact> newContacts,
			List<Contact> dbContacts) {
		List<Contact> deleteContacts = new ArrayList<Contact>();
		for (int i = 0; i < dbContacts.size(); i++) {
			if (dbContacts.get(i).getId() > 0) { // only card with id
				boolean exist = false;
				int id = dbContacts.get(i).getId();
				for (int j = 0; j < newContacts.size(); j++) {
					if (id == newContacts.get(j).getId()) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					deleteContacts.add(dbContacts.get(i));
					MyApplication.logger.log(Level.INFO, "DeleteFound");
				}
			}
		}

		return deleteContacts;
	}

	/**
	 * Save contacts.
	 * 
	 * @param newContacts
	 *            the new contacts
	 */
	private void saveContacts(List<Contact> newContacts,
			List<Contact> updateContacts, List<Contact> deleteContacts,
			int processingCount) {
		if (!PreferencesHandler.isContactSyncServicePaused(this)) {
			DataSource ds = DataSource.getInstance(this);
			// Deletes run first, then updates, then inserts.
			ds.deleteContacts(deleteContacts);
			ds.updateContacts(updateContacts);

			// The inserted contacts plus the updated ones form the list placed in DataHolder;
			// processing cards and deleted rows are not in it.
			List<Contact> list = ds.saveContacts(newContacts);
			list.addAll(updateContacts);
			int queueProcessing = Queue.getInstance(this).getPendingCardsCount(
					PreferencesHandler.getUserId(this));
			DataHolder.getInstance().updatePendingCardContact(
					Queue.getInstance(this).getPendingCardsList(
							PreferencesHandler.getUserId(this)));
			// Cards the server still reports as processing plus cards waiting in the local queue,
			// e.g. 2 and 3 give 5, stored in both DataHolder and preferences.
			int pendingCount = processingCount + queueProcessing;
			DataHolder.getInstance().setCardInProcessing(pendingCount);
			PreferencesHandler.setPendingContactsCount(this, pendingCount);
			DataHolder.getInstance().setContacts(list);
			// Observers are notified last, so they see the new list and count together.
			DataHolder.getInstance().notifyAllObservers();

		}
	}

	/**
	 * A null status counts as not processing.
	 */
	private boolean isCardProcessing(Contact contact) {

		return (contact.getStatus() != null && (contact.getStatus()
				.equalsIgnoreCase("Active")
				|| contact.getStatus().equalsIgnoreCase("Pending")
				|| contact.getStatus().equalsIgnoreCase("In Progress") || contact
				.getStatus().equalsIgnoreCase("Transcribed")));

	}

	/**
	 * Both ids must be positive, so two cards with id 0 never match by id.
	 */
	private boolean compareByIds(Contact newContact, Contact dbContact) {
		boolean isEqual = false;
		if (newContact.getId() > 0 && dbContact.getId() > 0
				&& dbContact.getId() == newContact.getId()) {
			MyApplication.logger.log(Level.INFO, TAG + "Id Same--"
					+ dbContact.getemail() + " Vs " + newContact.getemail());
			MyApplication.logger.log(Level.INFO,
					"Opened--" + dbContact.isOpened());

			isEqual = true;

		}

		return isEqual;
	}

	/**
	 * Both barcodes must be valid, so two cards without barcodes never match here.
	 */
	private boolean compareByBarcode(Contact newContact, Contact dbContact) {
		boolean isEqual = false;
		if (newContact.isHaveValidBarCode() && dbContact.isHaveValidBarCode()
				&& dbContact.getBarCode().equals(newContact.getBarCode())) {
			MyApplication.logger.log(Level.INFO,
					"BarCode Same--" + newContact.getBarCode() + " Vs "
							+ dbContact.getBarCode());
			isEqual = true;

		}

		return isEqual;
	}

	private boolean compareByImageIds(Contact newContact, Contact dbContact) {
		boolean isEqual = false;
		if (newContact.isHaveValidImageId() && dbContact.isHaveValidImageId()
				&& dbContact.getImageId().equals(newContact.getImageId())) {
			MyApplication.logger
					.log(Level.INFO, "ImageId Same---"
							+ newContact.getImageId() + " Vs "
							+ dbContact.getImageId());

			// Unlike the other comparers, this one also copies the opened flag and insert id; the
			// caller then copies the same values again.
			newContact.setOpened(dbContact.isOpened());
			newContact.setInsertId(dbContact.getInsertId());
			isEqual = true;

		}
		return isEqual;

	}

	private boolean bothContactsSame(Contact a, Contact b) {
		try {

			boolean isEqual = false;

			// Null last name, email and company count as empty, so two cards with none of them set
			// compare equal; first name is not compared.
			String aLname = a.getLastName() == null ? "" : a.getLastName();
			String aEmail = a.getemail() == null ? "" : a.getemail();
			String aCompany = a.getCompany() == null ? "" : a.getCompany();
			String bLname = b.getLastName() == null ? "" : b.getLastName();
			String bEmail = b.getemail() == null ? "" : b.getemail();
			String bCompany = b.getCompany() == null ? "" : b.getCompany();

			if (aLname.equals(bLname) && aCompany.equals(bCompany)
					&& aEmail.equals(bEmail)) {
				isEqual = true;
				MyApplication.logger.log(Level.INFO, "Fields Same---" + aLname
						+ " Vs " + bLname);

			}

			return isEqual;
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			// Any failure counts as no match, so the sync goes on.
			return false;
		}
	}

	/**
	 * Gets the contact from database.
	 * 
	 * @return the contact from database
	 */

	private List<Contact> getContactFromDatabase() {
		// Stays null when the database read fails, and the caller then skips the sync.
		List<Contact> allContacts = null;
		try {
			allContacts = DataSource.getInstance(this).getAllContacts();
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
		}
		return allContacts;
	}

	/**
	 * This method is used to check is contactSyncService is running or not.
	 * 
	 * @param context
	 *            is application context.
	 * @return boolean true if running else false.
	 */
	public static boolean isServiceProcessing(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for all running services; a class-name match on any of them means
		// this service is running.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ContactSyncService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
