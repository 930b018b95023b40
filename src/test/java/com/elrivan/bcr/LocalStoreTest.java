/*
 * Exercises the app's local persistence and in-memory state with no screen involved. Events parsed
 * by Jackson go through EventsDatabase; contacts go through DataSource and are reread by last
 * name. DataHolder carries observers, follow-up texts and filters, and Queue holds the offline
 * operations. The contact, topic and action helpers build nested test data, and every contact made
 * by contact belongs to event 101, the one event in EVENTS_JSON. NewProcessRunner gives each test
 * fresh singletons, so no test sees what another stored.
 */
package com.elrivan.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.Field;
import com.elrivan.bcr.database.DataSource;
import com.elrivan.bcr.database.EventsDatabase;
import com.elrivan.bcr.database.Queue;
import com.elrivan.bcr.events.Event;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.observers.Observer;
import com.elrivan.bcr.offlinemanager.OfflineOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The app's local store: contacts, events, the offline queue and the contact filters. */
@RunWith(NewProcessRunner.class)
public class LocalStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * One event as the back end sends it: a company, nested follow-up actions and key topics, app
	 * data and two ordered bar-code fields. It is stored through EventsDatabase in one test and
	 * loaded into DataHolder for the event filter in another.
	 */
	static final String EVENTS_JSON = "[{\"id\":101,\"name\":\"Expo West\",\"description\":\"Booth 42\","
			+ "\"launchDate\":\"2014-03-10\",\"expiryDate\":\"2014-03-14\",\"locationCity\":\"Anaheim\","
			+ "\"locationState\":\"CA\",\"locationCountry\":\"USA\",\"active\":true,"
			+ "\"company\":{\"id\":7,\"companyId\":34,\"companyGroup\":\"Sales\",\"leadRoutingBO\":{\"name\":\"CRM-A\","
			+ "\"integrationAttributes\":{\"ACCESS_KEY\":\"\",\"HOST_NAME\":\"\",\"SECRET_KEY\":\"\"}}},"
			+ "\"followUpAction\":[{\"label\":\"Notes\",\"value\":\"\",\"type\":\"notes\",\"defaultText\":\"Add a note\",\"children\":[]},"
			+ "{\"label\":\"Send\",\"value\":\"SEND\",\"type\":\"checkbox\",\"defaultText\":\"\",\"children\":["
			+ "{\"label\":\"Brochure\",\"value\":\"BROCHURE\",\"type\":\"checkbox\",\"defaultText\":\"\",\"children\":[]}]}],"
			+ "\"keyTopics\":[{\"label\":\"Pricing\",\"value\":\"PRICING\",\"type\":\"checkbox\",\"children\":["
			+ "{\"label\":\"Volume\",\"value\":\"VOLUME\",\"type\":\"checkbox\",\"children\":[]}]}],"
			+ "\"appData\":{\"id\":5},\"crmMappingFields\":{\"EventName\":\"Expo West\"},"
			+ "\"barCodeFields\":[{\"id\":1,\"label\":\"First name\",\"value\":\"FirstName\",\"order\":1},"
			+ "{\"id\":2,\"label\":\"Last name\",\"value\":\"LastName\",\"order\":2}],"
			+ "\"barCodeDelimiter\":\"|\",\"submitBarCodetoAPI\":true}]";

	@Test
	public void eventsFromTheBackEndAreStoredAndReadBack() throws Exception {
		Event[] events = new ObjectMapper().readValue(EVENTS_JSON, Event[].class);
		EventsDatabase.getInstance(context).setEvents(events);

		List<Event> stored = EventsDatabase.getInstance(context).getEvents();
		assertEquals(1, stored.size());
		Event e = stored.get(0);
		assertEquals(101, e.getId());
		assertEquals("Expo West", e.getName());
		assertTrue(e.getCaptureNRF());
		assertEquals(34, e.getCompany().getCompanyId());
		assertEquals(5, e.getAppData().getId());
		assertEquals("|", e.getBarCodeDelimiter());
		assertEquals("Pricing", e.getKeyTopics().get(0).getLabel());
		assertEquals("Volume", e.getKeyTopics().get(0).getChildren().get(0).getLabel());
		assertEquals(2, e.getFollowUpAction().size());
		assertEquals(2, e.getBarCodeFields().size());
		assertEquals("FirstName", e.getBarCodeFields().get(0).getValue());
		assertEquals("LastName", e.getBarCodeFields().get(1).getValue());
	}

	/**
	 * Builds a contact of event 101 whose flags follow its keys: badgeScanned only with a bar
	 * code, businessCardReceived only with an image id. Each carries a last name to find it by, a
	 * Company field, one topic with one child and one notes action.
	 */
	private static Contact contact(int id, String imageId, String barCode, String lastName) {
		Contact c = new Contact();
		c.setId(id);
		c.setEventId(101);
		c.setImageId(imageId);
		c.setBarCode(barCode);
		c.setBadgeScanned(barCode != null);
		c.setBusinessCardReceived(imageId != null);
		c.setFields(new ArrayList<Field>(Arrays.asList(new Field("LastName", lastName),
				new Field("Company", "Acme"))));
		KeyTopic topic = new KeyTopic();
		topic.setLabel("Pricing");
		topic.setValue("PRICING");
		topic.setType("checkbox");
		KeyTopic child = new KeyTopic();
		child.setLabel("Volume");
		child.setValue("VOLUME");
		child.setType("checkbox");
		topic.getChildren().add(child);
		c.setKeyTopics(new ArrayList<KeyTopic>(Arrays.asList(topic)));
		FollowUpAction action = new FollowUpAction();
		action.setLabel("Notes");
		action.setValue("call back");
		action.setType("notes");
		c.setFollowUpAction(new ArrayList<FollowUpAction>(Arrays.asList(action)));
		return c;
	}

	@Test
	public void contactsAreSavedUpdatedAndDeletedByEachKey() {
		DataSource ds = DataSource.getInstance(context);
		// The three contacts differ by one key each: server id 11, an image id, or a bar code. The
		// fourth has none and id 0, so only the local row id returned by saveContact reaches it
		// later.
		ds.saveContacts(new ArrayList<Contact>(Arrays.asList(contact(11, null, null, "ById"),
				contact(0, "img-1", null, "ByImage"), contact(0, null, "BC-1", "ByBarCode"))));
		long local = ds.saveContact(contact(0, null, null, "ByInsertId"));

		Contact byId = BackEnd.stored(context, "ById");
		assertEquals(11, byId.getId());
		// A Company value given as a Field reads back through getCompany.
		assertEquals("Acme", byId.getCompany());
		assertEquals("Volume", byId.getKeyTopics().get(0).getChildren().get(0).getLabel());
		assertEquals("call back", byId.getFollowUpAction().get(0).getValue());
		assertTrue(BackEnd.stored(context, "ByBarCode").getBadgeScanned());

		// Update by server id, image id, bar code and local id.
		Contact c = contact(11, null, null, "ById");
		c.setCompany("Globex");
		ds.updateContacts(new ArrayList<Contact>(Arrays.asList(c)));
		assertEquals("Globex", BackEnd.stored(context, "ById").getCompany());
		c = contact(0, "img-1", null, "ByImage");
		c.setStatus("Complete");
		ds.updateContact(c);
		assertEquals("Complete", BackEnd.stored(context, "ByImage").getStatus());
		c = contact(0, null, "BC-1", "ByBarCode");
		c.setTitle("CTO");
		ds.updateContact(c);
		assertEquals("CTO", BackEnd.stored(context, "ByBarCode").getTitle());
		c = contact(0, null, null, "ByInsertId");
		c.setInsertId(local);
		c.setCity("Reno");
		ds.updateContact(c);
		assertEquals("Reno", BackEnd.stored(context, "ByInsertId").getCity());

		// Delete by each key.
		ds.deleteContact(contact(11, null, null, "x"));
		ds.deleteContacts(new ArrayList<Contact>(Arrays.asList(contact(0, "img-1", null, "x"),
				contact(0, null, "BC-1", "x"))));
		assertEquals(1, ds.getAllContacts().size());
		c = new Contact();
		c.setInsertId(local);
		ds.deleteContact(c);
		assertEquals(0, ds.getAllContacts().size());
	}

	/**
	 * Value is the upper-cased label; children come from the same method with no children of their
	 * own, so nesting stops one level down.
	 */
	private static KeyTopic topic(String label, String... children) {
		KeyTopic t = new KeyTopic();
		t.setLabel(label);
		t.setValue(label.toUpperCase());
		t.setType("checkbox");
		for (String child : children) {
			t.getChildren().add(topic(child));
		}
		return t;
	}

	/**
	 * The parent's value is given, while each child takes its upper-cased label as value and has
	 * no children.
	 */
	private static FollowUpAction action(String label, String value, String... children) {
		FollowUpAction a = new FollowUpAction();
		a.setLabel(label);
		a.setValue(value);
		a.setType("checkbox");
		for (String child : children) {
			a.getChildren().add(action(child, child.toUpperCase()));
		}
		return a;
	}

	/**
	 * A topic gives its label, anything else is cast to FollowUpAction and gives label=value, so a
	 * row of a third type throws ClassCastException.
	 */
	private static List<String> labels(List<?> rows) {
		List<String> labels = new ArrayList<String>();
		for (Object row : rows) {
			labels.add(row instanceof KeyTopic ? ((KeyTopic) row).getLabel()
					: ((FollowUpAction) row).getLabel() + "=" + ((FollowUpAction) row).getValue());
		}
		return labels;
	}

	@Test
	public void anUpdateKeepsEachTopicActionAndChildApart() {
		DataSource ds = DataSource.getInstance(context);
		Contact c = contact(11, null, null, "Twice");
		c.setKeyTopics(new ArrayList<KeyTopic>(Arrays.asList(topic("Pricing", "Volume", "Licences"), topic("Support"))));
		c.getFollowUpAction().add(action("Call back", "CALL_BACK", "Phone", "Video"));
		ds.saveContact(c);

		c.getFollowUpAction().get(0).setValue("call on Monday");
		// After an update that changes one value, both levels must return in order with no copies:
		// two topics, two children under the first, the Notes action then the new one, and two
		// children under that.
		ds.updateContacts(new ArrayList<Contact>(Arrays.asList(c)));
		Contact stored = BackEnd.stored(context, "Twice");
		assertEquals(Arrays.asList("Pricing", "Support"), labels(stored.getKeyTopics()));
		assertEquals(Arrays.asList("Volume", "Licences"), labels(stored.getKeyTopics().get(0).getChildren()));
		assertEquals(Arrays.asList("Notes=call on Monday", "Call back=CALL_BACK"), labels(stored.getFollowUpAction()));
		assertEquals(Arrays.asList("Phone=PHONE", "Video=VIDEO"), labels(stored.getFollowUpAction().get(1).getChildren()));
	}

	@Test
	public void fieldsSetAgainStayAndUnsetNamesSortAsEmpty() {
		Contact adams = contact(1, null, null, "Adams");
		// Passing a contact's own field list back to setFields is expected to keep both fields.
		adams.setFields(adams.getFields());
		assertEquals(2, adams.getFields().size());

		Contact stone = new Contact();
		List<Field> earlier = new ArrayList<Field>(Arrays.asList(new Field("LastName", "Roe")));
		stone.setFields(earlier);
		stone.setFields(new ArrayList<Field>(Arrays.asList(new Field("FirstName", "Mia"), new Field("LastName", "Stone"))));
		// Replacing the fields must leave the earlier list untouched at one entry.
		assertEquals(1, earlier.size());

		List<Contact> sorted = new ArrayList<Contact>(Arrays.asList(stone, adams));
		// The contact with no FirstName field is expected first, its unset name comparing as empty
		// against a set one.
		Collections.sort(sorted);
		assertEquals(Arrays.asList(adams, stone), sorted);
	}

	@Test
	public void observersAndClearedFollowUpTextsGoOneByOne() {
		DataHolder holder = DataHolder.getInstance();
		List<String> told = new ArrayList<String>();
		Observer leaving = () -> told.add("leaving");
		holder.addObserver(() -> told.add("staying"));
		holder.addObserver(leaving);
		// Only the observer still registered runs, once.
		holder.removeObserver(leaving);
		holder.notifyAllObservers();
		assertEquals(Arrays.asList("staying"), told);

		FollowUpAction other = action("Other request", "Send the SDK");
		other.setType("Free Text");
		// The same free-text action is passed with a value, then again with an empty one; the list
		// is expected to end empty, so an emptied text removes the action.
		holder.updatedSelectedFollowUpAction(other);
		other.setValue("");
		holder.updatedSelectedFollowUpAction(other);
		assertTrue(holder.getUpdatedFollowoupAction().isEmpty());
	}

	private static OfflineOperation op(int user, int operation, int contactId, String path) {
		OfflineOperation o = new OfflineOperation(contactId, operation, "{}");
		o.setUserId(user);
		o.setCompanyId(34);
		o.setAuthKey("k");
		o.setImagePath(path);
		return o;
	}

	@Test
	public void queueCountsAndListsPendingWorkPerUserAndOperation() {
		Queue q = Queue.getInstance(context);
		// Four rows for user 1 with different operation codes, one with an image path and one for
		// contact 21, plus one row for user 2.
		q.addOperation(op(1, 1, 0, null));
		q.addOperation(op(1, 2, -1, "/cards/a.jpg"));
		q.addOperation(op(1, 4, 21, null));
		q.addOperation(op(1, 8, 0, null));
		q.addOperation(op(2, 2, -1, "/cards/b.jpg"));

		// User 1 has four rows but three pending cards, so counts are per user and not every code
		// counts. The list names only rows with an image path.
		assertEquals(3, q.getPendingCardsCount(1));
		assertEquals(1, q.getPendingCardsCount(2));
		assertEquals(Arrays.asList("/cards/a.jpg"), q.getPendingCardsList(1));
		assertEquals(1, q.getPendingOperationsOfContact(1, 21).size());

		// An uploaded card stops counting as pending but stays listed until the sync drops it.
		OfflineOperation upload = null;
		for (OfflineOperation o : q.getAllOperation()) {
			if (o.getOperation() == Constants.CARD_UPLOAD && o.getUserId() == 1) {
				upload = o;
			}
		}
		// Traced: the count goes from 3 to 2 once img-9 is set, the list stays at 1, and img-9 is
		// the id deleteUploadedContacts matches below.
		q.updateOperation(upload, "img-9");
		assertEquals(2, q.getPendingCardsCount(1));
		assertEquals(1, q.getPendingCardsList(1).size());
		q.deleteUploadedContacts(Arrays.asList("img-9"));
		assertEquals(0, q.getPendingCardsList(1).size());

		// A delete of a contact drops that contact's other queued work.
		q.addOperation(op(1, 3, 21, null));
		// The count for contact 21 goes from 1 to 0, so the queued delete is not listed as pending
		// work of that contact either.
		assertEquals(0, q.getPendingOperationsOfContact(1, 21).size());
	}

	@Test
	public void filtersCombineAcrossCategoriesAndMatchWithinOne() throws Exception {
		DataHolder holder = DataHolder.getInstance();
		// Contacts of event 101 then belong to a named event, while the contact of event 999
		// matches none.
		holder.setEvents(Arrays.asList(new ObjectMapper().readValue(EVENTS_JSON, Event[].class)));
		Contact a = contact(1, null, null, "A");
		a.setCompany("Acme");
		a.setTitle("CTO");
		Contact b = contact(2, null, null, "B");
		b.setCompany("Globex");
		b.setTitle("cto");
		b.setKeyTopics(new ArrayList<KeyTopic>());
		Contact c = contact(3, null, null, "C");
		c.setCompany("Initech");
		c.setEventId(999);
		holder.setContacts(Arrays.asList(a, b, c));

		// Filter values differ in case from the stored company and title, so matching within a
		// category ignores case. A contact must pass every category that is set, which leaves out
		// the third.
		holder.setCompaniesFilter(Arrays.asList("acme", "GLOBEX"));
		holder.setJobsFilter(Arrays.asList("CTO"));
		holder.filterContacts();
		assertEquals(Arrays.asList(a, b), holder.getFilteredContacts());
		assertEquals(2, holder.getFilterCount());

		// The second contact has an empty topic list, so adding a topic filter drops it.
		holder.setTopicsFilter(Arrays.asList("Pricing"));
		holder.filterContacts();
		assertEquals(Arrays.asList(a), holder.getFilteredContacts());

		holder.clearFilter();
		// After clearFilter only the event name applies, which keeps both contacts of event 101.
		holder.setEventsFilter(Arrays.asList("Expo West"));
		holder.filterContacts();
		assertEquals(Arrays.asList(a, b), holder.getFilteredContacts());
		assertFalse(holder.getFilteredContacts().contains(c));
		holder.clearFilter();
	}
}
