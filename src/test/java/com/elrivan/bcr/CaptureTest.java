/*
 * Drives HomeScreen through Robolectric from the home page to a queued write. It covers the camera
 * and review screens, badge scans, the add-card form, the topic and follow-up lists with their
 * sub-list dialogs and note editor, and the submit screen. setUp logs in, sets up the activity and
 * waits for its first load. Steps click real views and idle the main looper; current() checks
 * which screen is showing. Results are read back from the server through ContactsSpiceService
 * after QueueService has been run by hand.
 */
package com.elrivan.bcr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrivan.bcr.activity.HomeScreen;
import com.elrivan.bcr.activity.SubNoteActionActivity;
import com.elrivan.bcr.adapter.FollowUpActionAdapter;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.events.Event;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;
import com.elrivan.bcr.fragment.AddContactFragment;
import com.elrivan.bcr.fragment.CameraFragment;
import com.elrivan.bcr.fragment.CaptureConfirmationFragment;
import com.elrivan.bcr.fragment.ContactsPageFragment;
import com.elrivan.bcr.fragment.HomeScreenFragment;
import com.elrivan.bcr.fragment.PendingCardsFragment;
import com.elrivan.bcr.fragment.SubmitConfirmationFragment;
import com.elrivan.bcr.fragment.TopicsFragment;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.login.BaseFragment;
import com.lormebex.cameraDemo.ActivityCapture;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Capturing a lead from the home screen: a card photo, a badge scan or the add-card form,
 * then key topics and follow-up actions, until the queued write reaches the stand-in through
 * QueueService.
 */
@RunWith(NewProcessRunner.class)
public class CaptureTest {

	private Application app;
	private ActivityController<HomeScreen> controller;
	private HomeScreen home;

	@Before
	public void setUp() throws Exception {
		app = BackEnd.setUp();
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		controller = Robolectric.buildActivity(HomeScreen.class).setup();
		home = controller.get();
		settle();
	}

	/** Waits until the screen's background work ends (its progress dialog is gone). */
	private static void settle() throws Exception {
		// Waits on whichever dialog was created last, assumed to be the screen's progress dialog.
		// If no dialog was ever created, getLatestDialog returns null and the probe throws.
		BackEnd.await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private BaseFragment current() {
		// Every screen in the container is cast to BaseFragment, so a fragment of another type
		// fails here with ClassCastException.
		return (BaseFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeScreenFragmentContainer);
	}

	private void click(int id) {
		home.findViewById(id).performClick();
		// Idling after the click runs the fragment transactions and posts it caused, so current()
		// shows the new screen.
		BackEnd.idle();
	}

	private void type(int id, String text) {
		((EditText) home.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The contacts page's summary line for that many cards pending. */
	private static String pending(int n) {
		// For example, 0 gives an empty line, 1 gives "1 Card Pending" and 3 gives "3 Cards
		// Pending".
		return n == 0 ? "" : n == 1 ? "1 Card Pending" : n + " Cards Pending";
	}

	private static String label(Object row) {
		// Any row that is not a KeyTopic is cast to FollowUpAction.
		return row instanceof KeyTopic ? ((KeyTopic) row).getLabel() : ((FollowUpAction) row).getLabel();
	}

	/** Taps the row with that label, as a user does. */
	private static void tap(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(label(list.getAdapter().getItem(i)))) {
				// A freshly built row view is clicked, with position i and id i. Only the first
				// row with that label is tapped, so tapping a label twice clicks the same row
				// twice.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				BackEnd.idle();
				return;
			}
		}
		throw new AssertionError("No row " + label);
	}

	private void tap(int list, String... labels) {
		for (String label : labels) {
			tap((ListView) home.findViewById(list), label);
		}
	}

	/** In the sub-list dialog just opened, ticks those children and presses Done. */
	private static void subList(String... labels) {
		// Assumes the sub-list is the last dialog created.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (String label : labels) {
			tap((ListView) dialog.findViewById(R.id.subListView), label);
		}
		dialog.findViewById(R.id.subDoneButton).performClick();
		BackEnd.idle();
		assertFalse(dialog.isShowing());
	}

	/** The text editor the follow-up screen just started: types, then Done or Close; home resumes. */
	private void note(String text, boolean done) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Home is paused while the editor runs and resumed afterwards, as when one activity covers
		// another.
		controller.pause();
		SubNoteActionActivity editor = Robolectric.buildActivity(SubNoteActionActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.addNoteEditText)).setText(text);
		editor.findViewById(done ? R.id.subValueDoneButton : R.id.subValueCloseButton).performClick();
		// Both Done and Close must finish the editor.
		assertTrue(editor.isFinishing());
		controller.resume();
		BackEnd.idle();
	}

	/** Business-card mode's capture on the camera screen: the review screen, once it saved the photo. */
	private File capture() throws Exception {
		click(R.id.button_capture);
		assertTrue(current() instanceof CaptureConfirmationFragment);
		settle();
		// The review screen leaves the saved photo's path in DataHolder.
		return new File(DataHolder.getInstance().getImagePath());
	}

	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "SimpleCamera");
	}

	/** Selects the event, then the mode, then capture image: the scanner, handed what it decoded. */
	private void scan(int eventId, int mode, String text) {
		List<Event> events = DataHolder.getInstance().getEvents();
		for (int i = 0; i < events.size(); i++) {
			// If no event has that id, the spinner keeps its selection and the scan goes to the
			// event already selected.
			if (events.get(i).getId() == eventId) {
				((Spinner) home.findViewById(R.id.eventsSpinner)).setSelection(i);
			}
		}
		BackEnd.idle();
		click(mode);
		click(R.id.homePageCaptureImage);
		// No symbology registers, so the frame loop decodes nothing: the text comes in its place.
		ShadowToast.reset();
		((ActivityCapture) current()).handleDecode(text.getBytes(StandardCharsets.UTF_8));
		BackEnd.idle();
		assertTrue(current() instanceof TopicsFragment);
	}

	/** Topics Next, follow-up Done: the write is queued and the contacts page opens. */
	private void done() throws Exception {
		click(R.id.topicsPageNextButton);
		click(R.id.actionPageNextButton);
		settle();
		assertTrue(current() instanceof ContactsPageFragment);
	}

	/** The home screen's add-card button, the form filled in, Done: the topics screen. */
	private void addContact(String first, String last) {
		click(R.id.homeFragmentAddCardButton);
		type(R.id.addContactFirstNameView, first);
		type(R.id.addContactLastNameView, last);
		type(R.id.addContactCompanyView, "Globex");
		// The email is built from the lower-cased first name and a fixed domain; the company is
		// always Globex.
		type(R.id.addContactEmailView, first.toLowerCase() + "@globex.example");
		click(R.id.addContactDoneButton);
		assertTrue(current() instanceof TopicsFragment);
	}

	/** The newest of the user's contacts on the stand-in that matches (through ContactsSpiceService). */
	private Contact onServer(Predicate<Contact> match) throws Exception {
		Contact newest = null;
		for (Contact c : BackEnd.serverContacts(app)) {
			// Among matches, the largest id is taken as the newest. null if nothing matches.
			if (match.test(c) && (newest == null || c.getId() > newest.getId())) {
				newest = c;
			}
		}
		return newest;
	}

	/** The labels of a list's rows, in the order shown. */
	private List<String> rows(int list) {
		ListView rows = (ListView) home.findViewById(list);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			labels.add(label(rows.getAdapter().getItem(i)));
		}
		return labels;
	}

	private static List<String> labels(List<?> rows) {
		List<String> labels = new ArrayList<String>();
		for (Object row : rows) {
			labels.add(label(row));
		}
		return labels;
	}

	@Test
	public void cameraOpensFromHomeAndCancelsOrCaptures() throws Exception {
		click(R.id.homePageCaptureImage);
		assertTrue(current() instanceof CameraFragment);
		// Opening the camera screen must create the SimpleCamera folder on external storage.
		assertTrue(folder().isDirectory());
		// A tap on the screen first leaves Cancel working.
		current().getView().performClick();
		click(R.id.button_capture_cancel);
		assertTrue(current() instanceof HomeScreenFragment);
		settle();

		click(R.id.homePageCaptureImage);
		click(R.id.button_capture);
		assertTrue(current() instanceof CaptureConfirmationFragment);
		settle();
	}

	@Test
	public void reviewSavesTheJpegThenRetakesOrUsesIt() throws Exception {
		click(R.id.homePageCaptureImage);
		File first = capture();
		assertEquals(folder(), first.getParentFile());
		// The file name is "ic_", digits, then ".jpg"; only its first two bytes are checked.
		assertTrue(first.getName().matches("ic_\\d+\\.jpg"));
		byte[] jpeg = Files.readAllBytes(first.toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		click(R.id.confirmationPageRetakeButton);
		assertTrue(current() instanceof CameraFragment);
		File second = capture();
		assertTrue(second.isFile());
		click(R.id.confirmationPageUseButton);
		assertTrue(current() instanceof TopicsFragment);

		click(R.id.homeScreenHomeButton);
		settle();
		click(R.id.homePageCaptureImage);
		// The folder is removed after the camera opened, so saving the next capture fails. The
		// test expects the memory-status toast and a return to the home page.
		for (File f : folder().listFiles()) {
			f.delete();
		}
		folder().delete();
		click(R.id.button_capture);
		settle();
		assertEquals("Unable to save image. please check your phone's memory status.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(current() instanceof HomeScreenFragment);
	}

	@Test
	public void badgesAreParsedKeptRawOrSentToTheServer() throws Exception {
		// Four "|"-separated values map to first name, last name, company and email, as the checks
		// below show, and the contact is marked as badge scanned.
		scan(101, R.id.BarCodeOption, "Maria|Lopez|Initech|maria.lopez@initech.example");
		assertNull(ShadowToast.getTextOfLatestToast());
		done();
		BackEnd.runStartedQueueService();
		Contact parsed = onServer(c -> "Lopez".equals(c.getLastName()));
		assertEquals("Maria", parsed.getFirstName());
		assertEquals("Initech", parsed.getCompany());
		assertEquals("maria.lopez@initech.example", parsed.getemail());
		assertTrue(parsed.getBadgeScanned());
		assertEquals(101, parsed.getEventId());

		// A delimiter of two characters, the badge ending in an empty field: four values still.
		click(R.id.homeScreenHomeButton);
		settle();
		for (Event e : DataHolder.getInstance().getEvents()) {
			// Only event 101's delimiter changes; the others are kept.
			e.setBarCodeDelimiter(e.getId() == 101 ? "::" : e.getBarCodeDelimiter());
		}
		scan(101, R.id.BarCodeOption, "Nia::Reyes::Initech::");
		assertNull(ShadowToast.getTextOfLatestToast());

		click(R.id.homeScreenHomeButton);
		settle();
		// A QR code that does not parse raises the unrecognized-code toast, yet the raw code is
		// still saved. The contact found by that barcode carries the last name and source system
		// id the server holds for it.
		scan(101, R.id.QRCodeOption, "EW-1003");
		assertEquals(app.getString(R.string.unrecognizedBarCodeError), ShadowToast.getTextOfLatestToast());
		done();
		BackEnd.runStartedQueueService();
		Contact raw = onServer(c -> "EW-1003".equals(c.getBarCode()));
		assertEquals("Novak", raw.getLastName());
		assertEquals("880003", raw.getSourceSystemId());

		click(R.id.homeScreenHomeButton);
		settle();
		// Event 102 takes a bare code. The saved contact has the server's name for it and only the
		// one topic tapped.
		scan(102, R.id.BarCodeOption, "DS-2001");
		tap(R.id.topicPageListView, "Security");
		done();
		BackEnd.runStartedQueueService();
		Contact badge = onServer(c -> "DS-2001".equals(c.getBarCode()));
		assertEquals("Olsen", badge.getLastName());
		assertEquals(102, badge.getEventId());
		assertEquals(Arrays.asList("Security"), labels(badge.getKeyTopics()));
	}

	@Test
	public void keyTopicsWithTheirChildrenAreSaved() throws Exception {
		addContact("Tia", "Topicson");
		assertEquals(Arrays.asList("Demo request", "Integrations", "Pricing"), rows(R.id.topicPageListView));
		tap(R.id.topicPageListView, "Integrations");
		subList("ERP");
		// Demo request is tapped twice, which leaves it unchosen. Only Integrations and Pricing
		// are saved, Integrations first with its ERP child.
		tap(R.id.topicPageListView, "Pricing", "Demo request", "Demo request");
		done();
		BackEnd.runStartedQueueService();
		Contact c = onServer(s -> "Topicson".equals(s.getLastName()));
		assertEquals(Arrays.asList("Integrations", "Pricing"), labels(c.getKeyTopics()));
		assertEquals(Arrays.asList("ERP"), labels(c.getKeyTopics().get(0).getChildren()));
	}

	@Test
	public void followUpActionsAndNotesAreSaved() throws Exception {
		addContact("Abe", "Actionson");
		click(R.id.topicsPageNextButton);
		assertEquals(Arrays.asList("Call back", "Notes", "Other request", "Send material"), rows(R.id.actionPageListView));
		tap(R.id.actionPageListView, "Send material");
		subList("Brochure");
		tap(R.id.actionPageListView, "Call back");
		tap(R.id.actionPageListView, "Notes");
		// Close discards the first note. The second note, ended with Done, becomes both the
		// contact's comments and the Notes action's value.
		note("Discard me", false);
		tap(R.id.actionPageListView, "Notes");
		note("Wants a demo in May", true);
		tap(R.id.actionPageListView, "Other request");
		note("Send the SDK", true);
		// For a typed lead the follow-up button reads Done and queues the save directly. For a
		// card photo it reads Next and leads to the submit screen.
		assertEquals("Done", text(R.id.actionPageNextButton));
		click(R.id.actionPageNextButton);
		settle();
		BackEnd.runStartedQueueService();

		Contact c = onServer(s -> "Actionson".equals(s.getLastName()));
		assertEquals("Wants a demo in May", c.getComments());
		List<String> actions = new ArrayList<String>();
		for (FollowUpAction a : c.getFollowUpAction()) {
			actions.add(a.getLabel() + "=" + a.getValue() + labels(a.getChildren()));
		}
		// Sorted so the check does not depend on the order the server returns actions. Each entry
		// is label=value followed by child labels, such as Send material=SEND_MATERIAL[Brochure].
		actions.sort(null);
		assertEquals(Arrays.asList("Call back=CALL_BACK[]", "Notes=Wants a demo in May[]",
				"Other request=Send the SDK[]", "Send material=SEND_MATERIAL[Brochure]"), actions);
	}

	@Test
	public void notesAndFreeTextRowsWithTextLeaveTheChosenListAlone() {
		FollowUpAction notes = new FollowUpAction();
		notes.setLabel("Notes");
		notes.setType("notes");
		notes.setDefaultText("Add a note");
		notes.setChildren(null);
		DataHolder.getInstance().setCurrentNote("Call in May");
		// The adapter is built directly, with one notes row that has no children while a current
		// note is set. Neither click path may add it to the selected actions.
		FollowUpActionAdapter adapter = new FollowUpActionAdapter(home, R.layout.topics_item_layout, Arrays.asList(notes));
		adapter.onClickOperation(0);
		adapter.onClickOperation(notes, 0);
		assertTrue(adapter.getSelectedActions().isEmpty());
	}

	@Test
	public void leavingWhileTheWorkGoesOnOffTheScreenStillSavesIt() throws Exception {
		// Home is tapped while the photo is still being processed.
		click(R.id.homePageCaptureImage);
		// The photo's background save runs only after Home was tapped, and the file must still be
		// written.
		BackEnd.leaveBeforeBackgroundWork(() -> click(R.id.button_capture), () -> click(R.id.homeScreenHomeButton));
		assertTrue(new File(DataHolder.getInstance().getImagePath()).isFile());
		settle();

		// And while the typed lead is being queued.
		addContact("Lou", "Leaving");
		click(R.id.topicsPageNextButton);
		// Likewise, queueing the typed lead runs after leaving, and the contact must still reach
		// the server.
		BackEnd.leaveBeforeBackgroundWork(() -> click(R.id.actionPageNextButton), () -> click(R.id.homeScreenHomeButton));
		BackEnd.runStartedQueueService();
		assertEquals("Globex", onServer(c -> "Leaving".equals(c.getLastName())).getCompany());
	}

	@Test
	public void theSubmitScreenRecreatedQueuesItsCardOnce() throws Exception {
		int before = DataHolder.getInstance().getCardsInProcessing();
		click(R.id.homePageCaptureImage);
		capture();
		click(R.id.confirmationPageUseButton);
		click(R.id.topicsPageNextButton);
		click(R.id.actionPageNextButton);
		assertTrue(current() instanceof SubmitConfirmationFragment);
		// recreate destroys and rebuilds the activity. The count rising by exactly one shows the
		// restored submit screen did not queue the card again.
		controller.recreate();
		home = controller.get();
		BackEnd.idle();
		assertTrue(current() instanceof SubmitConfirmationFragment);
		assertEquals(before + 1, DataHolder.getInstance().getCardsInProcessing());
	}

	@Test
	public void cardPhotosAreQueuedForUploadAndReachTheServer() throws Exception {
		int before = DataHolder.getInstance().getCardsInProcessing();
		click(R.id.homePageCaptureImage);
		File first = capture();
		click(R.id.confirmationPageUseButton);
		tap(R.id.topicPageListView, "Pricing");
		click(R.id.topicsPageNextButton);
		tap(R.id.actionPageListView, "Call back");
		assertEquals("Next", text(R.id.actionPageNextButton));
		click(R.id.actionPageNextButton);
		assertTrue(current() instanceof SubmitConfirmationFragment);
		assertEquals(before + 1, DataHolder.getInstance().getCardsInProcessing());
		assertEquals(Arrays.asList(first.getPath()), DataHolder.getInstance().getPendingCardContacts());

		click(R.id.submitConfirmationScanAdditionButton);
		assertTrue(current() instanceof CameraFragment);
		File second = capture();
		click(R.id.confirmationPageUseButton);
		click(R.id.topicsPageNextButton);
		click(R.id.actionPageNextButton);
		click(R.id.submitConfirmationFinishButton);
		assertTrue(current() instanceof ContactsPageFragment);
		assertEquals(pending(before + 2), text(R.id.contactProcessingView));
		click(R.id.contactProcessingImagebutton);
		assertTrue(current() instanceof PendingCardsFragment);
		assertEquals(2, ((GridView) home.findViewById(R.id.cardsPendingGridView)).getAdapter().getCount());

		BackEnd.runStartedQueueService();
		// card is the business card with the largest id, which is the second photo. firstCard is
		// the largest id below it, the first photo.
		Contact card = onServer(c -> Boolean.TRUE.equals(c.getBusinessCardReceived()));
		Contact firstCard = onServer(c -> Boolean.TRUE.equals(c.getBusinessCardReceived()) && c.getId() < card.getId());
		// Each image URL is read with a plain URL stream and compared byte for byte with the local
		// file.
		assertArrayEquals(Files.readAllBytes(second.toPath()), fetch(card.getImageUrl()));
		assertArrayEquals(Files.readAllBytes(first.toPath()), fetch(firstCard.getImageUrl()));
		assertEquals("Pending", firstCard.getStatus());
		assertEquals(101, firstCard.getEventId());
		assertEquals(Arrays.asList("Pricing"), labels(firstCard.getKeyTopics()));
		assertEquals(Arrays.asList("Call back"), labels(firstCard.getFollowUpAction()));
		// The second card had nothing chosen, so it has no key topics; the first keeps Pricing and
		// Call back.
		assertTrue(card.getKeyTopics().isEmpty());
	}

	private static byte[] fetch(String url) throws Exception {
		// The stream is closed by try-with-resources even if reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void addCardFormChecksItsInputThenSavesTheContact() throws Exception {
		click(R.id.homeFragmentAddCardButton);
		assertTrue(current() instanceof AddContactFragment);
		// Done is pressed four times. Each press must show the message for the first missing or
		// bad input, then the loop fills it: last name, company, then the email "kim@globex",
		// which triggers the invalid-email message. On the fourth press, i is 3, so nothing more
		// is typed.
		String[] checks = { "AddContactEnterLastNameMessage", "AddContactEnterCompanyNameMessage",
				"AddContactEnterEmailMessage", "AddContactEmailInvalidMessage" };
		int[] fields = { R.id.addContactLastNameView, R.id.addContactCompanyView, R.id.addContactEmailView };
		String[] values = { "Formby", "Globex", "kim@globex" };
		for (int i = 0; i < checks.length; i++) {
			click(R.id.addContactDoneButton);
			assertEquals(app.getString(app.getResources().getIdentifier(checks[i], "string", app.getPackageName())),
					ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				type(fields[i], values[i]);
			}
		}
		type(R.id.addContactEmailView, "kim.formby@globex.example");
		type(R.id.addContactFirstNameView, "Kim");
		type(R.id.addContactJobTitleView, "Buyer");
		type(R.id.addContactCityView, "Tustin");
		type(R.id.addContactCommentsView, "Met at the booth");
		click(R.id.addContactDoneButton);
		// Read before done() queues the save, so the pending line can be checked at one above this
		// count, then back at it.
		int before = DataHolder.getInstance().getCardsInProcessing();
		done();
		assertEquals(pending(before + 1), text(R.id.contactProcessingView));

		BackEnd.runStartedQueueService();
		assertEquals(pending(before), text(R.id.contactProcessingView));
		Contact c = onServer(s -> "Formby".equals(s.getLastName()));
		assertEquals("Kim", c.getFirstName());
		assertEquals("Globex", c.getCompany());
		assertEquals("kim.formby@globex.example", c.getemail());
		assertEquals("Buyer", c.getTitle());
		assertEquals("Tustin", c.getCity());
		assertEquals("Met at the booth", c.getComments());
		// The contact comes back with 16 fields even though fewer were filled in on the form.
		assertEquals(16, c.getFields().size());
		// The locally stored row has the same id as the server's contact.
		assertEquals(c.getId(), BackEnd.stored(app, "Formby").getId());
	}
}
