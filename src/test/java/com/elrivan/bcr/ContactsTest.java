/*
 * Robolectric tests drive the home screen activity through the contacts list, search, filters,
 * detail, edit, bad-card and badge flows, long-press actions and background sync, against contacts
 * first written to the BackEnd server through its REST endpoints. setUp signs a user in and
 * empties the account. Helpers then seed contacts in three ways: plain saves, uploaded card photos
 * that are later transcribed, and scanned badges. Each test opens screens, taps views and reads
 * rows back as "title / description" strings. Work the app queues runs only when a test calls
 * BackEnd.runStartedQueueService or builds the service itself, so assertions on server state come
 * after those calls.
 */
package com.elrivan.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract.Intents.Insert;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrivan.bcr.activity.HomeScreen;
import com.elrivan.bcr.adapter.FiltersValuesAdapter;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.Field;
import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.events.KeyTopic;
import com.elrivan.bcr.fragment.BadImageFragment;
import com.elrivan.bcr.fragment.CameraFragment;
import com.elrivan.bcr.fragment.CaptureConfirmationFragment;
import com.elrivan.bcr.fragment.ContactDetailFragment;
import com.elrivan.bcr.fragment.ContactsPageFragment;
import com.elrivan.bcr.fragment.EditContactFragment;
import com.elrivan.bcr.fragment.FilterContactFragment;
import com.elrivan.bcr.fragment.FollowUpFragment;
import com.elrivan.bcr.fragment.PendingCardsFragment;
import com.elrivan.bcr.fragment.SubmitConfirmationFragment;
import com.elrivan.bcr.fragment.TopicsFragment;
import com.elrivan.bcr.fragment.ZoomFragment;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.nrf.NRFRequest;
import com.elrivan.bcr.nrf.NRFSaveContactObject;
import com.elrivan.bcr.offlinemanager.QueueManager;
import com.elrivan.bcr.services.ContactSyncService;
import com.elrivan.bcr.services.QueueService;
import com.elrivan.dialog.CardsFullScreenDialog;
import com.lormebex.cameraDemo.ActivityCapture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/** The contact screens and the background jobs seen on them, on the stand-in's data. */
@RunWith(NewProcessRunner.class)
public class ContactsTest {

	/**
	 * Returned by BackEnd.setUp and passed to PreferencesHandler and BackEnd wherever auth, ids or
	 * locally stored contacts are needed.
	 */
	private Application app;
	/**
	 * Stays null until openHome runs, which is why tearDown checks it before stopping anything.
	 */
	private ActivityController<HomeScreen> controller;
	/**
	 * openContacts opens the home screen only while this is null, so a test that already called
	 * openHome keeps its activity and any spinner choice made on it.
	 */
	private HomeScreen home;

	/** Ann signed in, with none of her contacts left at the stand-in. */
	@Before
	public void setUp() throws Exception {
		app = BackEnd.setUp();
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		// Every contact the server holds for the account is deleted one by one, so each test
		// starts from an empty list and counts such as "1 Card Pending" refer only to what that
		// test seeded.
		for (Contact c : BackEnd.serverContacts(app)) {
			post(Urls.getDeleteContactUrl(34, 12), BackEnd.deleteBody(app, c));
		}
	}

	/** The screens stop, so the contact list stops observing the data. */
	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * The text is parsed to a JsonNode first so the added Jackson converter sends it as a JSON
	 * body; the reply comes back as a tree read with path(), and a missing key yields a missing
	 * node rather than an exception.
	 */
	private static JsonNode post(String url, String json) throws Exception {
		RestTemplate t = new RestTemplate();
		t.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		return t.postForObject(url, new ObjectMapper().readTree(json), JsonNode.class);
	}

	/** A contact saved at the stand-in with more fields as name, value pairs; its id. */
	private int save(SaveContactObject lead, String... more) throws Exception {
		// The extra arguments are read in name, value pairs, so ("Title", "CTO", "Phone", "555
		// 0101") adds two fields; an odd count throws at more[i + 1].
		for (int i = 0; i < more.length; i += 2) {
			lead.getFields().add(new Field(more[i], more[i + 1]));
		}
		// The id is read from the first entry of the reply's "contacts" array.
		return post(Urls.getSaveContactUrl(34, 12), BackEnd.saveBody(app, lead)).path("contacts").get(0).path("id").asInt();
	}

	/**
	 * Shorthand that builds the lead from three names through BackEnd.lead, keeping its other
	 * default values.
	 */
	private int save(String first, String last, String company, String... more) throws Exception {
		return save(BackEnd.lead(first, last, company), more);
	}

	/**
	 * A 90 by 50 RGB image left all black and encoded by ImageIO, so uploads and cached photos are
	 * real images the loaders can decode.
	 */
	private static byte[] jpeg() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(90, 50, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** A card photo uploaded to the stand-in, then transcribed with the status and name, company and more fields; its id. */
	private int card(String status, String first, String last, String company, String... more) throws Exception {
		// A multipart POST carrying the JPEG under "content" and the event JSON under "eventJSON";
		// its response is never read.
		HttpPost upload = new HttpPost(Urls.getUploadImageUrl(34, 12, PreferencesHandler.getAuth(app)));
		MultipartEntity parts = new MultipartEntity();
		parts.addPart("content", new InputStreamBody(new ByteArrayInputStream(jpeg()), "image/jpeg", "c.jpg"));
		parts.addPart("eventJSON", new StringBody(BackEnd.uploadBody(app)));
		upload.setEntity(parts);
		new DefaultHttpClient().execute(upload);
		// The new card's id is not taken from the upload reply but looked up through
		// BackEnd.onServer with 0.
		int id = BackEnd.onServer(app, 0).getId();
		// The transcription gets the status, then one flat name, value list: first, last and
		// company name first, then the extra pairs in their given order.
		BackEnd.transcribe(id, status, Stream.concat(Stream.of("FirstName", first, "LastName", last, "Company", company),
				Stream.of(more)).toArray(String[]::new));
		return id;
	}

	/** A badge sent to the stand-in for event 102, resolved against its attendees; its id. */
	private int badge(String code) throws Exception {
		// The barcode is sent with the badge flag set, and the id in the server's reply is
		// returned so a test can transcribe it later, as the badge test does with "Expired".
		NRFSaveContactObject scan = new NRFSaveContactObject();
		scan.setBarCode(code);
		scan.setBadgeScanned(true);
		return post(Urls.getNRFUrl(12, 34), new ObjectMapper().writeValueAsString(new NRFRequest(PreferencesHandler.getAuth(app), 12,
				102, PreferencesHandler.getApplicationId(app), scan))).path("id").asInt();
	}

	/**
	 * Keeps the labels in list order, so assertions compare plain strings in sequence.
	 */
	private static List<String> labels(List<KeyTopic> topics) {
		return topics.stream().map(KeyTopic::getLabel).collect(Collectors.toList());
	}

	/**
	 * The fragment now in the home screen's container, or null while none has been added.
	 */
	private Fragment current() {
		return home.getSupportFragmentManager().findFragmentById(R.id.homeScreenFragmentContainer);
	}

	/**
	 * Polls through BackEnd.await until the container holds an instance of type, then returns that
	 * instance already cast.
	 */
	private <T> T screen(Class<T> type) throws Exception {
		return BackEnd.await(() -> type.isInstance(current()) ? type.cast(current()) : null);
	}

	/**
	 * The cast fails if id names a view that is not a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window, so views of whichever fragment is current are found.
	 */
	private String text(int id) {
		return text(home.getWindow().getDecorView(), id);
	}

	/** The home screen, loaded. */
	private void openHome() throws Exception {
		// setup() takes the activity through create, start and resume before any view is touched.
		controller = Robolectric.buildActivity(HomeScreen.class).setup();
		home = controller.get();
		// Loading counts as done once DataHolder holds at least one event and the most recent
		// dialog is no longer showing.
		BackEnd.await(() -> DataHolder.getInstance().getEvents().size() > 0 && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The top bar's Contacts. */
	private void openContacts() throws Exception {
		if (home == null) {
			openHome();
		}
		home.findViewById(R.id.homeScreenContactsButton).performClick();
		// Returns only once the contacts page fragment has replaced whatever was shown before.
		screen(ContactsPageFragment.class);
	}

	private ListView list() {
		return (ListView) home.findViewById(R.id.contactPageListView);
	}

	/**
	 * A fresh row is built from the adapter instead of reading an on-screen child, so rows beyond
	 * the visible area can be read too.
	 */
	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	/** Each row as "title / description", in the list's order. */
	private List<String> rows() {
		// Idling first lets pending main-looper work, such as a search update or a data change,
		// reach the adapter before it is counted.
		BackEnd.idle();
		return IntStream.range(0, list().getAdapter().getCount()).mapToObj(i -> text(row(i), R.id.contactItemTitleView)
				+ " / " + text(row(i), R.id.contactItemDescriptionView)).collect(Collectors.toList());
	}

	/**
	 * The title is the part before " / "; the result is -1 when no row has it, and with duplicate
	 * titles the first row wins.
	 */
	private int position(String title) {
		return rows().stream().map(r -> r.substring(0, r.indexOf(" / "))).collect(Collectors.toList()).indexOf(title);
	}

	private void tap(String title) {
		int p = position(title);
		// The position is passed as the item id as well.
		list().performItemClick(row(p), p, p);
		BackEnd.idle();
	}

	/** A long press on the row; the option row drawn in its place. */
	private View longPress(String title) {
		int p = position(title);
		// The listener is called directly; the row is then rebuilt because the adapter now draws
		// the option row at that position.
		list().getOnItemLongClickListener().onItemLongClick(list(), row(p), p, p);
		return row(p);
	}

	/**
	 * Reads the new-contact mark from a freshly built row, so it reflects the adapter's current
	 * state.
	 */
	private boolean isNew(int position) {
		return row(position).findViewById(R.id.contactItemNewImage).getVisibility() == View.VISIBLE;
	}

	/** Waits while Universal Image Loader loads uri into the view: a bitmap of its cache, not the fail image. */
	private static void awaitImage(ImageView view, String uri) throws Exception {
		// Both checks are needed: a BitmapDrawable alone could still be a placeholder or fail
		// image, so its bitmap must also be one of the memory cache's bitmaps for that uri.
		BackEnd.await(() -> view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtil.findCachedBitmapsForImageUri(uri,
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) view.getDrawable()).getBitmap()));
	}

	@Test
	public void listShowsNewContactsFirstLabelsProblemRowsAndFollowsTheQueue() throws Exception {
		save("Amy", "Adams", "Acme");
		save("Zoe", "Young", "Zenith");
		card("Expired", "Eli", "Expired", "Acme");
		card("BadImage", "Bo", "Blurred", "Acme");
		card("Rejected", "Rex", "Rejected", "Acme");
		card("Pending", "Pat", "Pending", "Acme");
		// A lead with empty names, null fields and the badge flag; the list is expected to title
		// it "Barcode Unreadable" and show its source system id as the description.
		SaveContactObject unreadable = BackEnd.lead("", "", "");
		unreadable.setFields(null);
		unreadable.setBadgeScanned(true);
		unreadable.setSourceSystemId("ZZ-404");
		save(unreadable);
		openContacts();
		// The pending card gets no row and is counted only in the processing banner; the order
		// asserted is the one the list is expected to produce.
		assertEquals(Arrays.asList("Barcode Unreadable / ZZ-404", "Amy Adams / Acme", "Bad Image / ", "Expired / ",
				"Rejected / ", "Zoe Young / Zenith"), rows());
		assertFalse(isNew(0));
		assertEquals("1 Card Pending", text(R.id.contactProcessingView));

		// queueSave only queues the save; the row appears after the started queue service runs,
		// and await allows the list update to arrive later.
		BackEnd.queueSave(app, BackEnd.lead("Bea", "Brown", "Beta"));
		BackEnd.runStartedQueueService();
		BackEnd.await(() -> rows().get(0).equals("Bea Brown / Beta"));
		assertTrue(isNew(0));
		// Opening the detail marks the stored copy as opened, so after Back the row loses its new
		// mark and moves from the top to third.
		tap("Bea Brown");
		screen(ContactDetailFragment.class);
		home.onBackPressed();
		screen(ContactsPageFragment.class);
		assertEquals("Bea Brown / Beta", rows().get(2));
		assertFalse(isNew(2));
		assertTrue(BackEnd.stored(app, "Brown").isOpened());
	}

	@Test
	public void searchMatchesANamePrefixOrACompanyAndSaysWhenNothingMatches() throws Exception {
		save("Amy", "Adams", "Northwind");
		save("Ben", "Carter", "Broadway Ltd");
		save("Cara", "Diaz", "Contoso");
		openContacts();
		EditText search = (EditText) home.findViewById(R.id.contactsPageSearchBox);
		// The test expects case-insensitive matching: "AD" hits a last name starting "Ad" and a
		// company containing "ad", while the third contact matches neither.
		search.setText("AD");
		assertEquals(Arrays.asList("Amy Adams / Northwind", "Ben Carter / Broadway Ltd"), rows());
		// "di" matches only the last name starting "Di"; no company contains it.
		search.setText("di");
		assertEquals(Arrays.asList("Cara Diaz / Contoso"), rows());
		search.setText("xyz");
		assertEquals(0, rows().size());
		assertEquals("No contact found!", ShadowToast.getTextOfLatestToast());
		search.setText("");
		assertEquals(3, rows().size());
	}

	/** The list's Filter button, each category's dialog with its value ticked and Done, then Filter. */
	private List<String> filter(Object... categoryThenValue) throws Exception {
		// Arguments alternate a category view id (an Integer) and the value to tick; an odd count
		// fails on the missing value.
		home.findViewById(R.id.contactsPageFilterButton).performClick();
		screen(FilterContactFragment.class);
		for (int i = 0; i < categoryThenValue.length; i += 2) {
			home.findViewById((Integer) categoryThenValue[i]).performClick();
			// The dialog opened by the category tap is taken as the most recent one.
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView values = (ListView) dialog.findViewById(R.id.subListView);
			for (int p = 0; p < values.getAdapter().getCount(); p++) {
				// Items are compared with equals, so a row is ticked only when the adapter item
				// equals the given String.
				if (values.getAdapter().getItem(p).equals(categoryThenValue[i + 1])) {
					values.performItemClick(values.getAdapter().getView(p, null, values), p, p);
				}
			}
			dialog.findViewById(R.id.subDoneButton).performClick();
		}
		// The filter screen's button applies every ticked value, and the helper returns the rows
		// of the contacts page it goes back to.
		home.findViewById(R.id.filterContactButton).performClick();
		screen(ContactsPageFragment.class);
		return rows();
	}

	/** Home (which clears the filters), then the list again. */
	private void viaHome() throws Exception {
		home.findViewById(R.id.homeScreenHomeButton).performClick();
		// Idling lets the home screen replace the list before openContacts taps Contacts again;
		// home is already set, so openHome is skipped.
		BackEnd.idle();
		openContacts();
	}

	@Test
	public void filtersByCompanyJobEventTopicAndActionNarrowTheList() throws Exception {
		save("Amy", "Adams", "Acme", "Title", "CTO");
		SaveContactObject ben = BackEnd.lead("Ben", "Carter", "Beta");
		ben.setEventId(102);
		ben.getKeyTopics().get(0).setLabel("Analytics");
		ben.getFollowUpAction().get(0).setLabel("Schedule meeting");
		save(ben, "Title", "Buyer");
		SaveContactObject cara = BackEnd.lead("Cara", "Diaz", "Acme");
		cara.getKeyTopics().get(0).setLabel("Demo request");
		cara.getFollowUpAction().get(0).setLabel("Send material");
		save(cara, "Title", "Buyer");
		openContacts();
		assertEquals(Arrays.asList("Cara Diaz / Acme"), filter(R.id.companyFilter, "Acme", R.id.jobFilter, "Buyer"));
		assertEquals("2 Filters Applied", text(R.id.contactProcessingView));
		viaHome();
		assertEquals(3, rows().size());
		// Only the first contact keeps both defaults: one contact is on event 102 and the other's
		// action was changed.
		assertEquals(Arrays.asList("Amy Adams / Acme"), filter(R.id.eventFilter, "Expo West", R.id.followupactionsFilter, "Call back"));
		viaHome();
		assertEquals(Arrays.asList("Ben Carter / Beta"), filter(R.id.topicsFilter, "Analytics"));
		assertEquals("1 Filter Applied", text(R.id.contactProcessingView));
	}

	@Test
	public void aFilterValueListGivenNewValuesKeepsTheChosenOnes() {
		FiltersValuesAdapter values = new FiltersValuesAdapter(app, R.layout.topics_item_layout,
				Arrays.asList("Acme", "Beta", "Globex"));
		// Indexes 2 then 0 are chosen; after new data only chosen values still present survive, so
		// Globex stays and Acme, which is absent, is dropped.
		values.setSelected(2);
		values.setSelected(0);
		values.updateDataSet(Arrays.asList("Globex", "Initech"));
		assertEquals(Arrays.asList("Globex"), values.getSelected());
	}

	/** The camera screen's capture, then Use once the review screen saved the photo. */
	private void takePhoto() throws Exception {
		// The capture button is on the camera screen, and Use is pressed only after the latest
		// dialog on the review screen has closed.
		screen(CameraFragment.class);
		home.findViewById(R.id.button_capture).performClick();
		screen(CaptureConfirmationFragment.class);
		BackEnd.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		home.findViewById(R.id.confirmationPageUseButton).performClick();
	}

	/** The topics screen with the named leaf topics ticked, Next, then the follow-up actions' Next (or Done). */
	private void topicsThenActions(String... topics) throws Exception {
		screen(TopicsFragment.class);
		ListView list = (ListView) home.findViewById(R.id.topicPageListView);
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			// Rows are ticked by KeyTopic label; with no arguments nothing is ticked.
			if (Arrays.asList(topics).contains(((KeyTopic) list.getAdapter().getItem(p)).getLabel())) {
				list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
			}
		}
		home.findViewById(R.id.topicsPageNextButton).performClick();
		screen(FollowUpFragment.class);
		// The actions page is passed without changes, so the default follow-up action stays, which
		// the tests expect to be "Call back".
		home.findViewById(R.id.actionPageNextButton).performClick();
		BackEnd.idle();
	}

	private String editDone(int field, String value) {
		((EditText) home.findViewById(field)).setText(value);
		// The toast log is reset before Done, so a null result means Done raised no toast at all.
		ShadowToast.reset();
		home.findViewById(R.id.editContactDoneButton).performClick();
		BackEnd.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** A tap on the view; the action and address of the activity it started. */
	private String started(int view) {
		home.findViewById(view).performClick();
		// The next started intent is read from the shadow's queue, giving strings such as
		// "android.intent.action.DIAL tel:555 0102".
		Intent i = shadowOf(home).getNextStartedActivity();
		return i.getAction() + " " + i.getScheme() + ":" + i.getData().getSchemeSpecificPart();
	}

	@Test
	public void detailShowsTheCardAndFieldsDialsMailsZoomsAndTakesANewCardPhoto() throws Exception {
		// The card's extra fields are name, value pairs; each one feeds a view of the detail
		// screen below.
		int id = card("Complete", "Eva", "Novak", "Fabrikam", "Title", "Buyer", "Phone", "555 0101", "Mobile", "555 0102",
				"Fax", "555 0103", "Email", "eva@fabrikam.example", "OfficeAddress", "1 Main St", "City", "Irvine",
				"State", "CA", "ZipCode", "92618", "Website", "fabrikam.example", "Comments", "Met at booth");
		openContacts();
		tap("Eva Novak");
		screen(ContactDetailFragment.class);
		String url = BackEnd.stored(app, "Novak").getImageUrl();
		// The stored image URL must be on the image host, and the detail image must then load from
		// it.
		assertTrue(url, url.startsWith("https://prod.bizcard-host.example/images/"));
		awaitImage((ImageView) home.findViewById(R.id.contactDetailImageView), url);
		// The address view joins office address, city, state and zip as "street, city, state zip";
		// topic and action show the defaults.
		assertEquals(Arrays.asList("Eva Novak", "Buyer", "Fabrikam", "555 0101", "555 0102", "555 0103",
				"1 Main St, Irvine, CA 92618", "eva@fabrikam.example", "fabrikam.example", "Met at booth", "Pricing", "Call back"),
				Arrays.asList(text(R.id.contactDetailNameView), text(R.id.contactDetailDesignationView),
						text(R.id.contactDetailCompanyView), text(R.id.contactDetailPhoneView), text(R.id.contactDetailMobileView),
						text(R.id.contactDetailFaxView), text(R.id.contactDetailAddressView), text(R.id.contactDetailEmailView),
						text(R.id.contactDetailWebView), text(R.id.contactDetailCommentView), text(R.id.contactDetailTopicView),
						text(R.id.contactDetailActionView)));

		// Tapping the mobile number opens the dialer and tapping the email opens a mail composer,
		// each with the view's value as the address.
		assertEquals(Intent.ACTION_DIAL + " tel:555 0102", started(R.id.contactDetailMobileView));
		assertEquals(Intent.ACTION_SENDTO + " mailto:eva@fabrikam.example", started(R.id.contactDetailEmailView));

		// Zoom shows the same cached image, and tapping it returns to the detail.
		home.findViewById(R.id.contactDetailZoomView).performClick();
		screen(ZoomFragment.class);
		ImageView zoomed = (ImageView) home.findViewById(R.id.zoomImageView);
		awaitImage(zoomed, url);
		zoomed.performClick();
		screen(ContactDetailFragment.class);

		// A new photo keeps the contact's id but, after the queue runs, sets status Pending and a
		// different image URL, and the chosen topics replace the old ones.
		home.findViewById(R.id.contactDetailCameraView).performClick();
		takePhoto();
		topicsThenActions("Demo request");
		screen(SubmitConfirmationFragment.class);
		home.findViewById(R.id.submitConfirmationFinishButton).performClick();
		screen(ContactsPageFragment.class);
		BackEnd.runStartedQueueService();
		Contact c = BackEnd.onServer(app, id);
		assertEquals("Pending", c.getStatus());
		assertNotEquals(url, c.getImageUrl());
		assertEquals(Arrays.asList("Demo request"), labels(c.getKeyTopics()));
	}

	@Test
	public void editChecksTheFormThenQueuesTheEditAndUpdatesTheLocalCopy() throws Exception {
		int id = save("Amy", "Adams", "Acme", "Title", "CTO");
		openContacts();
		tap("Amy Adams");
		home.findViewById(R.id.contactDetailEditButton).performClick();
		screen(EditContactFragment.class);
		assertEquals("CTO", text(R.id.editContactJobTitleView));
		// Validation runs in order: last name, then company, then email present, then email well
		// formed; each check empties one field and expects its message before the field is filled
		// again.
		assertEquals(app.getString(R.string.AddContactEnterLastNameMessage), editDone(R.id.editContactLastNameView, ""));
		((EditText) home.findViewById(R.id.editContactLastNameView)).setText("Adams-Lee");
		assertEquals(app.getString(R.string.AddContactEnterCompanyNameMessage), editDone(R.id.editContactCompanyView, ""));
		((EditText) home.findViewById(R.id.editContactCompanyView)).setText("Acme Corp");
		assertEquals(app.getString(R.string.AddContactEnterEmailMessage), editDone(R.id.editContactEmailView, ""));
		assertEquals(app.getString(R.string.AddContactEmailInvalidMessage), editDone(R.id.editContactEmailView, "amy@"));
		// A valid email raises no toast and moves on to the topics screen.
		assertNull(editDone(R.id.editContactEmailView, "amy.lee@acme.example"));
		topicsThenActions("Demo request");

		// The list and the stored copy change at once; the server gets the edit only when the
		// queue runs.
		screen(ContactsPageFragment.class);
		assertEquals(Arrays.asList("Amy Adams-Lee / Acme Corp"), rows());
		assertEquals("amy.lee@acme.example", BackEnd.stored(app, "Adams-Lee").getemail());
		BackEnd.runStartedQueueService();
		Contact edited = BackEnd.onServer(app, id);
		// The job title was never edited, so it stays CTO.
		assertEquals("Adams-Lee Acme Corp CTO", edited.getLastName() + " " + edited.getCompany() + " " + edited.getTitle());
		// Here the chosen topic is added after the existing one, unlike the photo retake, where
		// topics were replaced.
		assertEquals(Arrays.asList("Pricing", "Demo request"), labels(edited.getKeyTopics()));
		assertEquals("Call back", edited.getFollowUpAction().get(0).getLabel());
	}

	@Test
	public void aBadCardIsRetakenByCameraAndTheOldOneDeleted() throws Exception {
		int id = card("Expired", "Eli", "Old", "Acme");
		openContacts();
		tap("Expired");
		screen(BadImageFragment.class);
		// The expired card shows its matching description and its server image.
		assertEquals(app.getString(R.string.ExpiredCardDescription), text(R.id.badLayoutDescriptionText));
		awaitImage((ImageView) home.findViewById(R.id.badLayoutImageView), BackEnd.onServer(app, id).getImageUrl());
		home.findViewById(R.id.badLayoutRetakeButton).performClick();
		takePhoto();
		topicsThenActions();
		screen(ContactsPageFragment.class);
		// The queue service is run twice before the server is read; after that only one contact
		// remains, with a new id, status Pending and the default topic and action.
		BackEnd.runStartedQueueService();
		BackEnd.runStartedQueueService();
		List<Contact> server = BackEnd.serverContacts(app);
		assertEquals(1, server.size());
		assertNotEquals(id, server.get(0).getId());
		assertEquals("Pending", server.get(0).getStatus());
		assertEquals(Arrays.asList("Pricing"), labels(server.get(0).getKeyTopics()));
		assertEquals("Call back", server.get(0).getFollowUpAction().get(0).getLabel());
	}

	@Test
	public void anUnreadableBadgeHasNoRetakeAndABadOneIsRescanned() throws Exception {
		// This barcode is expected to come back unreadable and to give the "Barcode Unreadable"
		// row.
		badge("DS-9999");
		int expired = badge("DS-2001");
		BackEnd.transcribe(expired, "Expired");
		openHome();
		((Spinner) home.findViewById(R.id.eventsSpinner)).setSelection(DataHolder.getInstance().getEvents().get(0).getId() == 102 ? 0 : 1);
		openContacts();
		tap("Barcode Unreadable");
		screen(BadImageFragment.class);
		assertEquals("Unreadable Barcode", text(R.id.badImageHeading));
		assertEquals(app.getString(R.string.UnreadableBarcodeDescriptionPageText), text(R.id.badLayoutDescriptionText));
		// An unreadable badge offers no retake.
		assertEquals(View.GONE, home.findViewById(R.id.badLayoutRetakeButton).getVisibility());
		home.onBackPressed();
		screen(ContactsPageFragment.class);

		tap("Expired");
		home.findViewById(R.id.badLayoutRetakeButton).performClick();
		// Feeds the new code to the scanner screen as a decoded result; afterwards the same
		// contact id holds the attendee resolved from that code, with status Complete.
		screen(ActivityCapture.class).handleDecode("DS-2002".getBytes("UTF-8"));
		topicsThenActions();
		screen(ContactsPageFragment.class);
		BackEnd.runStartedQueueService();
		Contact rescanned = BackEnd.onServer(app, expired);
		assertEquals("Grace Ho DS-2002 Complete", rescanned.getFirstName() + " " + rescanned.getLastName() + " "
				+ rescanned.getBarCode() + " " + rescanned.getStatus());
	}

	private void confirm() {
		// Presses the positive button of the most recent alert dialog, then idles so its action
		// runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		BackEnd.idle();
	}

	@Test
	public void longPressSavesAContactToThePhoneOrDeletesIt() throws Exception {
		save("Amy", "Adams", "Acme", "Title", "CTO", "Phone", "555 0101");
		int ben = save("Ben", "Carter", "Beta");
		openContacts();
		// Saving to the phone asks for confirmation, then starts the contacts Insert intent; the
		// email extra is the lead's default value.
		longPress("Amy Adams").findViewById(R.id.saveParentView).performClick();
		confirm();
		Intent insert = shadowOf(home).getNextStartedActivity();
		assertEquals(Insert.ACTION, insert.getAction());
		assertEquals(Arrays.asList("Amy Adams", "555 0101", "amy@example.com", "Acme", "CTO"),
				Arrays.asList(insert.getStringExtra(Insert.NAME), insert.getStringExtra(Insert.PHONE),
						insert.getStringExtra(Insert.EMAIL), insert.getStringExtra(Insert.COMPANY), insert.getStringExtra(Insert.JOB_TITLE)));

		// Delete removes the contact locally at once, but the server keeps it until the queue
		// service runs.
		longPress("Ben Carter").findViewById(R.id.contactItemDeleteImage).performClick();
		confirm();
		BackEnd.await(() -> rows().equals(Arrays.asList("Amy Adams / Acme")));
		assertNull(BackEnd.stored(app, "Carter"));
		assertNotNull(BackEnd.onServer(app, ben));
		BackEnd.runStartedQueueService();
		assertNull(BackEnd.onServer(app, ben));
	}

	/** The network as the device reports it, with the connectivity change announced or not. */
	private void network(boolean up, boolean announce) {
		// The mobile network is reported connected or disconnected, and the active network is null
		// while down.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, up);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(up ? mobile : null);
		// Without the broadcast the app sees the new state only when it next checks the connection
		// itself.
		if (announce) {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			BackEnd.idle();
		}
	}

	@Test
	public void pendingCardsThenTheSyncAlarmARebootAndANewConnectionShowOnTheList() throws Exception {
		int amy = save("Amy", "Adams", "Acme");
		// A real JPEG file in the cache directory is queued as a card upload; once the queue has
		// run, the banner shows one pending card.
		String photo = new File(app.getCacheDir(), "card.jpg").getPath();
		Files.write(Paths.get(photo), jpeg());
		QueueManager.getInstance().addUploadCardSaveOperation(app, BackEnd.uploadBody(app), photo);
		BackEnd.runStartedQueueService();
		openContacts();
		assertEquals("1 Card Pending", text(R.id.contactProcessingView));
		home.findViewById(R.id.contactProcessingImagebutton).performClick();
		screen(PendingCardsFragment.class);
		GridView grid = (GridView) home.findViewById(R.id.cardsPendingGridView);
		assertEquals(1, grid.getAdapter().getCount());
		// Tapping the grid's only card opens the full-screen dialog, whose image loads from the
		// file URI; tapping the image dismisses it.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(full instanceof CardsFullScreenDialog);
		ImageView image = (ImageView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		awaitImage(image, Uri.fromFile(new File(photo)).toString());
		image.performClick();
		assertFalse(full.isShowing());
		home.findViewById(R.id.cardspendingCloseButton).performClick();
		screen(ContactsPageFragment.class);

		// The server changes without the app knowing: the card is transcribed, one contact is
		// added and one deleted.
		BackEnd.transcribe(BackEnd.onServer(app, 0).getId(), "Complete", "FirstName", "Cara", "LastName", "Diaz", "Company", "Contoso");
		save("Ben", "Carter", "Beta");
		post(Urls.getDeleteContactUrl(34, 12), BackEnd.deleteBody(app, BackEnd.onServer(app, amy)));

		// Firing the next scheduled alarm leads to a started ContactSyncService intent, which is
		// then run by hand; the list must then mirror the server, with no pending cards left.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		BackEnd.idle();
		Intent sync = BackEnd.started(ContactSyncService.class);
		assertNotNull(sync);
		Robolectric.buildIntentService(ContactSyncService.class, sync).create().handleIntent();
		assertEquals(Arrays.asList("Ben Carter / Beta", "Cara Diaz / Contoso"), rows());
		assertEquals(View.GONE, home.findViewById(R.id.contactProcessingView).getVisibility());
		assertEquals(0, DataHolder.getInstance().getPendingCardContacts().size());

		// While offline, queueing a save starts no queue service; a silent reconnect followed by a
		// boot broadcast is what starts it.
		network(false, false);
		BackEnd.queueSave(app, BackEnd.lead("Dan", "Evans", "Delta"));
		assertNull(BackEnd.started(QueueService.class));
		network(true, false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		BackEnd.idle();
		BackEnd.runStartedQueueService();
		BackEnd.await(() -> rows().contains("Dan Evans / Delta"));

		// With changes announced, going down and then up again starts the queue service, which
		// delivers the save made while offline.
		network(false, true);
		BackEnd.queueSave(app, BackEnd.lead("Eve", "Fox", "Echo"));
		network(true, true);
		BackEnd.runStartedQueueService();
		BackEnd.await(() -> rows().contains("Eve Fox / Echo"));
	}
}
