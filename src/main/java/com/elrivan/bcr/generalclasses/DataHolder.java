/*
 * Holds the app's shared in-memory state: loaded contacts and events, the chosen contact, event
 * and follow-up actions, note text, scan and image data, and a count of cards in processing.
 * Callers reach one object through getInstance. Filtering runs in two steps: the set*Filter
 * methods fill five string lists, then filterContacts rebuilds filteredContacts from contacts, and
 * getFilteredContacts returns the full list while no result exists. Edited follow-up actions are
 * tracked by label and type, observers are notified, and regenerateAuthKey logs in again with
 * saved credentials through a SpiceManager, retrying from the listener.
 */
package com.elrivan.bcr.generalclasses;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Singleton;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.events.Event;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.FreeTextModel;
import com.elrivan.bcr.events.KeyTopic;
import com.elrivan.bcr.login.LoginRequest;
import com.elrivan.bcr.login.LoginResponse;
import com.elrivan.bcr.login.LoginSpiceService;
import com.elrivan.bcr.observers.Observable;
import com.elrivan.bcr.observers.Observer;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

@Singleton
public class DataHolder implements Observable {
	/**
	 * Created by getInstance on its first call; the private constructor leaves getInstance as the
	 * only way to get an instance.
	 */
	private static volatile DataHolder instance = null;
	private final String TAG = DataHolder.class.getSimpleName();
	private Contact selectedContact = null; // Contact object.
	/**
	 * A position in events, not an event id; -1 means none chosen, and every reader range-checks
	 * it against events.size().
	 */
	private int selectedEvent = -1; // Index into events.
	private String selectedImagePath = "";
	private final List<Contact> contacts = new ArrayList<Contact>();
	private final List<Event> events = new ArrayList<Event>();
	private SaveContactObject saveContact = new SaveContactObject();
	private String currentNote;
	/**
	 * The setter and the increment and decrement methods keep this count at zero or above.
	 */
	private int cardInProcessing = 0;
	private boolean isCardsLoaded = false;
	private byte[] imageData;
	private final List<String> companiesFilter = new ArrayList<String>();
	private final List<String> jobsFilter = new ArrayList<String>();
	private final List<String> eventsFilter = new ArrayList<String>();
	private final List<String> topicsFilter = new ArrayList<String>();
	private final List<String> actionsFilter = new ArrayList<String>();
	private String scannedString = "";
	private boolean isBackPressed = false; 

	/**
	 * null means no filter result exists, in which case getFilteredContacts hands back contacts
	 * itself.
	 */
	private List<Contact> filteredContacts = null;
	private List<String> pendingCardslist = new ArrayList<String>();
	private FollowUpAction selectedFollowUpActions= new FollowUpAction(); 
	private FollowUpAction clickedFollowUpActions= new FollowUpAction(); 
	private Hashtable<String, FreeTextModel> currentFreeText = new Hashtable<String, FreeTextModel>();

	private int requestCount = 0;
	/**
	 * Started in regenerateAuthKey and asked to stop by the login listener on each answer, so a
	 * retry can start it again.
	 */
	SpiceManager manager = new SpiceManager(RoboSpiceService.class);
	/**
	 * Kept so the login listener, which receives no context, can pass it back to regenerateAuthKey
	 * and PreferencesHandler.
	 */
	private Context ctx = null;
	private String previous="";
	private boolean isUpdated=false;
	
	private FollowUpAction selectedFollowupAction =null;
	/**
	 * Edited follow-up actions matched by label and type; updatedSelectedFollowUpAction replaces,
	 * removes or appends entries here.
	 */
	private List<FollowUpAction> updatedFollowupaction =new ArrayList<FollowUpAction>();
	/**
	 * Static, so the list belongs to the class rather than to one instance.
	 */
	private static final ArrayList<Observer> ob = new ArrayList<Observer>(); 

	/**
	 * Sets the processing count and the filter result to their idle values.
	 */
	private DataHolder() {
		cardInProcessing = 0;
		filteredContacts = null;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public boolean isBackPressed() {
		return isBackPressed;
	}

	public void setBackPressed(boolean pressed) {
		isBackPressed = pressed;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public List<Contact> getFilteredContacts() {
		// The contacts list is final and never null, so this never returns null.
		return (filteredContacts == null) ? contacts : filteredContacts;
	}

	public List<String> getPendingCardContacts() {
		return pendingCardslist;
	}

	public void refreshFilterContacts() {
		filterContacts();
	}

	public void setScannedString(String scannedString) {
		this.scannedString = scannedString;
	}

	public String getScannedString() {
		return this.scannedString;
	}

	/**
	 * Returns the first stored contact that compareContacts matches with the argument, or null
	 * when none matches.
	 */
	public Contact getContact(Contact contact) {
		Contact returnContact = null;
		for (Contact c : contacts) {
			if (compareContacts(contact, c)) {
				returnContact = c;
				break;
			}
		}
		return returnContact;
	}

	/**
	 * Replaces a stored contact in place; a null argument is ignored and nothing is added when no
	 * element matches. For each element in order it tries a positive server id, then a positive
	 * insert id, then compareContacts, so the earliest element matching any of the three rules is
	 * the one replaced.
	 */
	public void updateContact(Contact contact) {
		if (contact != null) {
			for (int i = 0; i < contacts.size(); i++) {
				if (contact.getId() > 0
						&& contact.getId() == contacts.get(i).getId()) {
					// A match by server id copies the stored insert id onto the incoming contact,
					// so the local insert id survives the replace.
					contact.setInsertId(contacts.get(i).getInsertId());
					contacts.set(i, contact);
					MyApplication.logger.log(Level.INFO,
							"Updated Contact-Id:" + contact.getId());
					break;
				} else if (contact.getInsertId() > 0
						&& contact.getInsertId() == contacts.get(i)
								.getInsertId()) {
					contacts.set(i, contact);
					MyApplication.logger.log(Level.INFO,
							"Contact-insertId:" + contact.getInsertId());
					break;
				} else if (compareContacts(contact, contacts.get(i))) {
					contacts.set(i, contact);
					MyApplication.logger.log(Level.INFO,
							"Contact-comparison Updated");
					break;
				}
			}
		}
	}

	/**
	 * Case-sensitive match on last name, company and email, with null fields read as empty
	 * strings; two contacts with null emails and equal last names and companies therefore match.
	 * Any exception, such as from a null contact, is logged with its stack trace and gives false.
	 */
	private boolean compareContacts(Contact contact, Contact c) {
		boolean matches = false;
		try {
			String cLname = (contact.getLastName() == null) ? ""
					: contact.getLastName();
			String cEmail = (contact.getemail() == null) ? "" : (contact
					.getemail());
			String cCompany = (contact.getCompany() == null) ? ""
					: contact.getCompany();
			String lname = (c.getLastName() == null) ? "" : c.getLastName();
			String email = (c.getemail() == null) ? "" : c.getemail();
			String company = (c.getCompany() == null) ? "" : c.getCompany();

			if (cLname.equals(lname) && cCompany.equals(company)
					&& cEmail.equals(email)) {
				matches = true;
			}
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
		}
		return matches;
	}

	/**
	 * Copies the given list's elements into filteredContacts rather than keeping the caller's
	 * list; null drops the filter result so the full list shows again.
	 */
	public void setFilteredContacts(List<Contact> list) {
		if (list == null) {
			filteredContacts = null;
		} else {
			if (filteredContacts == null) {
				filteredContacts = new ArrayList<Contact>();
			} else {
				filteredContacts.clear();
			}
			filteredContacts.addAll(list);
		}
	}

	/**
	 * Counts filter categories holding at least one value, from 0 to 5; a category counts once
	 * however many values it holds.
	 */
	public int getFilterCount() {
		int count = 0;
		if (companiesFilter.size() > 0) {
			count++;
		}
		if (eventsFilter.size() > 0) {
			count++;
		}
		if (actionsFilter.size() > 0) {
			count++;
		}
		if (topicsFilter.size() > 0) {
			count++;
		}
		if (jobsFilter.size() > 0) {
			count++;
		}

		return count;
	}

	public void clearFilter() {
		filteredContacts = null;
		companiesFilter.clear();
		jobsFilter.clear();
		eventsFilter.clear();
		actionsFilter.clear();
		topicsFilter.clear();
	}

	/**
	 * Rebuilds filteredContacts from contacts, keeping their order. A contact stays only if it
	 * passes every non-empty category; within a category one matching value is enough, and an
	 * empty category lets all contacts through. With companiesFilter ["Acme"] and topicsFilter
	 * ["AI"], a contact of company "acme" stays only if some key topic is labelled exactly "AI".
	 */
	public void filterContacts() {
		if (filteredContacts == null) {
			filteredContacts = new ArrayList<Contact>();
		} else {
			filteredContacts.clear();
		}

		// Event names are turned into ids once, before the loop, since contacts carry only an
		// event id.
		List<Integer> eventsIds = getEventsIds();

		for (int i = 0; i < contacts.size(); i++) {
			Contact c = contacts.get(i);

			if (companiesFilter.size() == 0 || applyCompanyFilter(c)) {
				if (eventsFilter.size() == 0
						|| applyEventsFilter(eventsIds, c)) {
					if (jobsFilter.size() == 0 || applyJobFilter(c)) {
						if (topicsFilter.size() == 0
								|| applyKeyTopicsFilter(c)) {
							if (actionsFilter.size() == 0
									|| applyFollowupActionFilter(c)) {
								filteredContacts.add(c);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Company values are matched ignoring case; applyJobFilter does the same for titles.
	 */
	public boolean applyCompanyFilter(Contact c) {
		boolean found = false;
		for (int i = 0; i < companiesFilter.size(); i++) {
			if (companiesFilter.get(i).equalsIgnoreCase(c.getCompany())) {
				found = true;
				break;
			}
		}
		return found;
	}

	public boolean applyJobFilter(Contact c) {
		boolean found = false;
		for (int i = 0; i < jobsFilter.size(); i++) {
			if (jobsFilter.get(i).equalsIgnoreCase(c.getTitle())) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Sorts the list in place in ascending order, ignoring case, and returns the same list. For
	 * each i it compares with every earlier j and swaps when item i sorts first: [c, b, a] becomes
	 * [b, c, a] at i=1, then [a, c, b] and [a, b, c] at i=2.
	 */
	public List<String> getSortedList(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < i; j++) {
				if (list.get(i).compareToIgnoreCase(list.get(j)) < 0) {
					String iString = list.get(i);
					list.set(i, list.get(j));
					list.set(j, iString);
				}
			}
		}
		return list;
	}

	public boolean applyEventsFilter(List<Integer> eventsIds, Contact c) {
		boolean found = false;
		for (int i = 0; i < eventsIds.size(); i++) {
			int id = eventsIds.get(i);

			if (id == c.getEventId()) {				
				found = true;				
				break;
			}
		}
		return found;
	}

	/**
	 * Labels are compared exactly, unlike the company and job filters; a contact with null or
	 * empty key topics never passes.
	 */
	public boolean applyKeyTopicsFilter(Contact c) {
		if (c.getKeyTopics() != null && !(c.getKeyTopics().size() == 0)) {
			for (int i = 0; i < c.getKeyTopics().size(); i++) {
				for (int j = 0; j < topicsFilter.size(); j++) {
					if (topicsFilter.get(j).equals(
							c.getKeyTopics().get(i).getLabel())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same rule as applyKeyTopicsFilter, applied to the contact's follow-up action labels.
	 */
	public boolean applyFollowupActionFilter(Contact c) {
		if (c.getFollowUpAction() != null
				&& !(c.getFollowUpAction().size() == 0)) {
			for (int i = 0; i < c.getFollowUpAction().size(); i++) {
				for (int j = 0; j < actionsFilter.size(); j++) {
					if (actionsFilter.get(j).equals(
							c.getFollowUpAction().get(i).getLabel())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Collects the id of every event whose name exactly equals a filter entry; two events sharing
	 * a name both contribute ids.
	 */
	private List<Integer> getEventsIds() {
		List<Integer> ids = new ArrayList<Integer>();
		if (eventsFilter != null && !(eventsFilter.size() == 0)) {
			for (int i = 0; i < events.size(); i++) {
				for (int j = 0; j < eventsFilter.size(); j++) {
					if (eventsFilter.get(j).equals(events.get(i).getName())) {
						ids.add(events.get(i).getId());
					}
				}
			}
		}
		return ids;
	}

	/**
	 * The filter getters return the live lists, so changes made through them take effect at the
	 * next filterContacts call.
	 */
	public List<String> getCompaniesFilter() {
		return companiesFilter;
	}

	public List<String> getJobsFilter() {
		return jobsFilter;
	}

	public List<String> getEventsFilter() {
		return eventsFilter;
	}

	public List<String> getTopicsFilter() {
		return topicsFilter;
	}

	public List<String> getActionsFilter() {
		return actionsFilter;
	}

	public void setCardsLoadedFlag() {
		isCardsLoaded = true;
	}

	public void resetCardsLoadedFlag() {
		isCardsLoaded = false;
	}

	public boolean getCardsLoadedFlag() {
		return isCardsLoaded;
	}

	public static DataHolder getInstance() {
		if (instance == null) {
			instance = new DataHolder();
		}
		return instance;
	}

	/**
	 * Resets the processing count, all filters, the selected contact, contacts and events; notes,
	 * image data and follow-up state are left as they are.
	 */
	public void clearData() {
		cardInProcessing = 0;
		clearFilter();
		setSelectedContact(null);
		setContacts(null);
		setEvents(null);
	}

	/**
	 * Negative input is stored as 0.
	 */
	public void setCardInProcessing(int number) {
		if (number < 0) {
			this.cardInProcessing = 0;
		} else {
			this.cardInProcessing = number;
		}
	}

	public int getCardsInProcessing() {
		return this.cardInProcessing;
	}

	/**
	 * Distinct non-empty company names, deduplicated ignoring case so the first spelling seen is
	 * kept, then sorted.
	 */
	public List<String> getAllCompanies() {
		List<String> companies = new ArrayList<String>();

		for (Contact c : contacts) {
			if (!isCompanyContains(companies, c.getCompany())) {
				companies.add(c.getCompany());
			}
		}
		return getSortedList(companies);
	}

	/**
	 * Also returns true for null or empty names, so callers skip those instead of adding them.
	 */
	private boolean isCompanyContains(List<String> companies, String nextcompany) {
		boolean isContains = false;
		if (nextcompany == null || nextcompany.length() == 0) {
			isContains = true;
		} else {
			for (int i = 0; i < companies.size(); i++) {
				if (companies.get(i).equalsIgnoreCase(nextcompany)) {
					isContains = true;
					break;
				}
			}
		}
		return isContains;
	}

	private boolean isJobContains(List<String> jobs, String nextjob) {
		boolean isContains = false;
		if (nextjob == null || nextjob.length() == 0) {
			isContains = true;
		} else {
			for (int i = 0; i < jobs.size(); i++) {
				if (jobs.get(i).equalsIgnoreCase(nextjob)) {
					isContains = true;
					break;
				}
			}
		}
		return isContains;
	}

	/**
	 * Same steps as getAllCompanies, applied to job titles.
	 */
	public List<String> getJobsTitle() {
		List<String> jobs = new ArrayList<String>();

		for (Contact c : contacts) {
			if (!isJobContains(jobs, c.getTitle())) {
				jobs.add(c.getTitle());
			}
		}
		return getSortedList(jobs);
	}

	/**
	 * Distinct event ids of the contacts, mapped to names through events; ids with no matching
	 * event are dropped, and the names are sorted.
	 */
	public List<String> getEventsName() {
		List<Integer> events = new ArrayList<Integer>();
		for (Contact c : contacts) {
			if (!events.contains(c.getEventId())) {
				events.add(c.getEventId());
			}
		}
		List<String> eventsName = new ArrayList<String>();
		for (int id : events) {
			String name = getEventName(id);
			if ((name != null)) {
				eventsName.add(name);
			}
		}

		return getSortedList(eventsName);
	}

	/**
	 * Distinct key topic labels across all contacts, deduplicated by exact equality and sorted;
	 * contacts with null topics are skipped.
	 */
	public List<String> getKeyTopicsName() {
		List<String> topics = new ArrayList<String>();

		for (Contact c : contacts) {
			if (c.getKeyTopics() != null) {
				for (KeyTopic v : c.getKeyTopics()) {
					if (!(topics.contains(v.getLabel()))) {
						topics.add(v.getLabel());
					}
				}
			}
		}
		return getSortedList(topics);
	}

	/**
	 * Same steps as getKeyTopicsName, applied to follow-up action labels.
	 */
	public List<String> getFollowUpActionsName() {
		List<String> actions = new ArrayList<String>();

		for (Contact c : contacts) {
			if (c.getFollowUpAction() != null) {
				for (FollowUpAction v : c.getFollowUpAction()) {
					if (!(actions.contains(v.getLabel()))) {
						actions.add(v.getLabel());
					}
				}
			}
		}
		return getSortedList(actions);
	}

	private String getEventName(int id) {
		String name = null;
		for (int i = 0; i < events.size(); i++) {
			if (events.get(i).getId() == id) {
				name = events.get(i).getName();
				break;
			}
		}
		return name;
	}

	/**
	 * A negative count is first reset to 0, then incremented.
	 */
	public void incrementCardInProcessing() {
		if (cardInProcessing < 0) {
			cardInProcessing = 0;
		}
		cardInProcessing++;
	}

	/**
	 * Floors at zero: decrementing 0 leaves 0.
	 */
	public void decrementCardInProcessing() {
		if (cardInProcessing <= 0) {
			cardInProcessing = 0;
		} else {
			cardInProcessing--;

		}
	}

	/**
	 * null installs a fresh SaveContactObject, so getCurrentSavingContact never returns null.
	 */
	public void setCurrentSavingContact(SaveContactObject contact) {
		if (contact == null) {
			saveContact = new SaveContactObject();

		} else {
			saveContact = contact;
		}
	}

	/**
	 * Replaces the pending list's contents with the given entries; null leaves it empty.
	 */
	public void updatePendingCardContact(List<String> contactImageurl) {
		pendingCardslist.clear();
		if (contactImageurl == null) {
			contactImageurl = new ArrayList<String>();
		}
		pendingCardslist.addAll(contactImageurl);

	}

	/**
	 * Each filter setter clears its list and copies the given values; null leaves the category
	 * empty, so it no longer restricts filterContacts.
	 */
	public void setCompaniesFilter(List<String> filter) {
		companiesFilter.clear();
		if (filter != null) {
			companiesFilter.addAll(filter);
		}
	}

	public void setJobsFilter(List<String> filter) {
		jobsFilter.clear();

		if (filter != null) {
			jobsFilter.addAll(filter);
		}
	}

	public void setEventsFilter(List<String> filter) {
		eventsFilter.clear();

		if (filter != null) {
			eventsFilter.addAll(filter);
		}
	}

	public void setTopicsFilter(List<String> filter) {
		topicsFilter.clear();

		if (filter != null) {
			topicsFilter.addAll(filter);
		}
	}

	public void setActionsFilter(List<String> filter) {
		actionsFilter.clear();
		if (filter != null) {
			actionsFilter.addAll(filter);
		}
	}

	public SaveContactObject getCurrentSavingContact() {
		return this.saveContact;
	}

	public void setSelectedContact(Contact contact) {
		selectedContact = contact;
	}

	public Contact getSelectedContact() {
		return selectedContact;
	}

	/**
	 * Out-of-range positions, including the initial -1, yield a new Event rather than null.
	 */
	public Event getSelectedEvent() {
		return (selectedEvent >= 0 && selectedEvent < events.size()) ? events
				.get(selectedEvent) : new Event();
	}

	/**
	 * Positions outside events are ignored and the previous selection is kept.
	 */
	public void setSelectedEventPosition(int id) {
		if (id >= 0 && id < events.size()) {
			selectedEvent = id;
		}
	}

	/**
	 * Returns 0 when nothing valid is selected, as before any event is chosen or after events
	 * shrank.
	 */
	public int getSelectedEventPosition() {
		return (selectedEvent >= 0 && selectedEvent < events.size()) ? selectedEvent
				: 0;
	}

	public void setImagePath(String url) {
		selectedImagePath = url;
	}

	public String getImagePath() {
		return selectedImagePath;
	}

	public List<Event> getEvents() {
		return events;
	}

	/**
	 * Copies into the final events list, so a list obtained from getEvents reflects the change;
	 * null empties it. The selected position is not reset.
	 */
	public void setEvents(List<Event> Events) {
		events.clear();
		if (Events != null) {
			events.addAll(Events);
		}
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	/**
	 * Copies into the final contacts list; null empties it. filteredContacts keeps its old entries
	 * until filterContacts or clearFilter runs.
	 */
	public void setContacts(List<Contact> newContacts) {
		contacts.clear();
		if (newContacts != null) {
			contacts.addAll(newContacts);
		}
	}

	/**
	 * null until setCurrentNote first runs; after that never null, since the setter stores null as
	 * an empty string.
	 */
	public String getCurrentNote() {
		return currentNote;
	}

	public void setCurrentNote(String note) {
		if (note == null) {
			this.currentNote = "";
		} else {
			this.currentNote = note;
		}
	}
	
	public void setPreviousCurrentNote(String note) {
		if (note == null) {
			this.previous = "";
		} else {
			this.previous = note;
		}
	}
	public String getPreviousCurrentNote() {
		
		return this.previous;
	}

	
	public boolean isUpdated() {
		return this.isUpdated;
	}
	
	public void setIsUpdated(boolean b) {
		this.isUpdated=b;
	}

	public FollowUpAction getClickedFollowUpActions() {
		return clickedFollowUpActions;
	}

	/**
	 * null installs a fresh FollowUpAction, so the getter never returns null;
	 * setSelectedFollowUpActions follows the same rule.
	 */
	public void setClickedFollowUpActions(FollowUpAction clickedFollowUpActions) {
		if(clickedFollowUpActions == null){
			this.clickedFollowUpActions = new FollowUpAction();
		}else {
			this.clickedFollowUpActions = clickedFollowUpActions;
		}
		
	}

	public FollowUpAction getSelectedFollowUpActions() {
		return selectedFollowUpActions;
	}

	public void setSelectedFollowUpActions(FollowUpAction selectedFollowUpActions) {
		if(selectedFollowUpActions == null){
			this.selectedFollowUpActions = new FollowUpAction();
		}else {
			this.selectedFollowUpActions = selectedFollowUpActions;
		}
		
	}

	@Override
	public void addObserver(Observer o) {
		ob.add(o);		
	}

	/**
	 * removeAll with a singleton drops every copy of o, since addObserver accepts duplicates.
	 */
	@Override
	public void removeObserver(Observer o) {
		ob.removeAll(Collections.singleton(o));
	}

	/**
	 * Only the most recently added observer gets onNotify; nothing happens when none is
	 * registered.
	 */
	@Override
	public void notifyAllObservers() {	
		MyApplication.logger.log(Level.INFO, "Contact Fragment Notifying");
		if(ob.size() > 0){
			ob.get(ob.size()-1).onNotify();
		}
	}
	
	
	/**
	 * Sorts contacts in place by first name, ignoring case, moving null first names to the end.
	 * For each i it scans j from i and swaps when j's name sorts earlier, or when i's name is null
	 * and j's is not: [null, Bob, amy] becomes [Bob, null, amy], then [amy, null, Bob], then [amy,
	 * Bob, null].
	 */
	public void sortContacts(){
		for(int i=0; i<contacts.size();i++){
			for(int j=i; j<contacts.size(); j++){
				if(contacts.get(j).getFirstName() != null){
					if(contacts.get(i).getFirstName() != null){
						if(contacts.get(j).getFirstName().compareToIgnoreCase(contacts.get(i).getFirstName()) < 0){
							Contact c = contacts.get(i);
							contacts.set(i, contacts.get(j));
							contacts.set(j, c);
						}
					} else {
						Contact c = contacts.get(i);
						contacts.set(i, contacts.get(j));
						contacts.set(j, c);
					}
				}
			}
		}
	}

	/**
	 * null is stored as a new FollowUpAction, but the field starts null, so the getter can return
	 * null before the first call.
	 */
	public void setSelectedFollowupAction(FollowUpAction action) {
		selectedFollowupAction =null;
		if(action == null){
			action =new FollowUpAction();
		}
		this.selectedFollowupAction=action;
	}
	
	public FollowUpAction getSelectedFollowupAction(){
		return this.selectedFollowupAction;
	}

	/**
	 * Clears the list, then copies the given actions in; null leaves it empty.
	 */
	public void setUpdatedFollowoupAction(List<FollowUpAction> action) {
		updatedFollowupaction.clear();
		if(action == null){
			updatedFollowupaction =new ArrayList<FollowUpAction>();
		}else {
			updatedFollowupaction.addAll(action);
		}
	}
	
	public List<FollowUpAction> getUpdatedFollowoupAction(){
		return this.updatedFollowupaction;
	}
	
	/**
	 * Records one edit keyed by label and type. A matching entry is replaced by action.clone()
	 * when the value is non-empty and differs from the default text, and removed otherwise; with
	 * no matching entry, action.clone() is appended.
	 */
	public void updatedSelectedFollowUpAction(FollowUpAction action){
		if(updatedFollowupaction.size()>0){
			Boolean isfound=false;
			for(int i=0;i<updatedFollowupaction.size();i++){
				FollowUpAction upAction =updatedFollowupaction.get(i);
				if(upAction.getLabel().equals(action.getLabel()) && upAction.getType().equals(action.getType())){
					if(!(action.getValue().equals("")) && !(action.getValue().equals(action.getDefaultText()))){
						isfound=true;
						updatedFollowupaction.set(i, action.clone());
						break;
					}else{
						isfound=true;
						updatedFollowupaction.remove(i);
						break;
					}
				}
			}
			if(!(isfound)){
				updatedFollowupaction.add(action.clone());
			}
		}else{
			updatedFollowupaction.add(action.clone());
		}
	}
	
	/**
	 * The loop has no break, so when several entries share the label the last one's value wins;
	 * returns "" when none match.
	 */
	public String getFreeTextValueByLabel(String label){
		String value ="";
		if(updatedFollowupaction.size()>0){
			for(int i=0;i<updatedFollowupaction.size();i++){
				FollowUpAction upAction =updatedFollowupaction.get(i);
				if(upAction.getLabel().equals(label)){
					value =upAction.getValue();
				}
			}
		}
		return value;
	}
	
	/**
	 * Returns the first entry with the given label, or null when none matches or the list is
	 * empty.
	 */
	public FollowUpAction getFollowUpByLabel(String label){
		FollowUpAction value = null;
		if(updatedFollowupaction.size()>0){
			for(int i=0;i<updatedFollowupaction.size();i++){
				FollowUpAction upAction =updatedFollowupaction.get(i);
				if(upAction.getLabel().equals(label)){
					value=upAction;
					return value;
				}
			}return value;
		}
		return value;
	}
	
	/**
	 * Logs in again with the saved email and password to obtain a new auth key, pausing the
	 * contact sync service first. It runs only while rCount is below 3 and keep-me-logged-in is
	 * set, so a chain started at 0 makes at most three attempts; otherwise sync stays paused and
	 * the offline toast is shown. Exceptions are printed and swallowed.
	 */
	public void regenerateAuthKey(Context context, int rCount){
		try{
			ctx = context;
			if(rCount < 3 && PreferencesHandler.isKeepMeLoggedIn(ctx)){
				// Stored so the listener can add one per failed attempt and pass the new count
				// back in.
				requestCount = rCount;
				PreferencesHandler.pauseContactSyncService(ctx);
				String email = PreferencesHandler.getEmail(ctx);
				String password = PreferencesHandler.getPassword(ctx);

				manager.start(ctx);
				manager.execute(
						new LoginSpiceService(new LoginRequest(email, password)),
						new LoginRequestListener());
			} else {
				PreferencesHandler.pauseContactSyncService(ctx);
				Toast.makeText(ctx, "Your session has expired. App is working in offline mode. Please login again when you have good connectivity to sync data with server.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The manager is stopped on each answer, so a retry can start it again. Each failure or
	 * null/exception response adds one to requestCount and calls regenerateAuthKey again. A third
	 * failure takes the else branch, which shows the offline toast.
	 */
	private class LoginRequestListener implements RequestListener<Object> {
		
		@Override
		public void onRequestFailure(SpiceException exception) {
			requestCount++;
			if(manager.isStarted()){
				manager.shouldStop();
			}
			regenerateAuthKey(ctx, requestCount);
		}

		@Override
		public void onRequestSuccess(Object response) {
			if(manager.isStarted()){
				manager.shouldStop();
			}
			if (response == null || response instanceof Exception) {
				requestCount++;
				regenerateAuthKey(ctx, requestCount);
			} else{
				LoginResponse data = (LoginResponse) response;
				String authToken = data.getAuthKey();
				// The key is stored and sync resumed only when both the auth key and the email are
				// non-empty.
				if(authToken != null && authToken.length() > 0 && data.getEmail() != null && data.getEmail().length() > 0){
					PreferencesHandler.setAuth(ctx, authToken);
					PreferencesHandler.resumeContactSyncService(ctx);
				}	
			}
		}
	}
	
	/**
	 * Removes the first entry with the same label and type; nothing happens when none matches.
	 */
	public void removeUpdatedFollowoupAction(FollowUpAction action){
		for(int i=0; i<updatedFollowupaction.size(); i++){
			FollowUpAction upAction =updatedFollowupaction.get(i);
			if(upAction.getLabel().equals(action.getLabel()) && upAction.getType().equals(action.getType())){
				updatedFollowupaction.remove(i);
				break;
			}
		}
		
	}
}
