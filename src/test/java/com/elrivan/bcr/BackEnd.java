/*
 * Helpers that drive the app's network and queue code as its screens do, against the server that
 * StandIns.backEnd() provides. setUp must run first in each test. login then fills the preferences
 * that saveBody, deleteBody, uploadBody, serverContacts and the queue helpers read. call and await
 * turn RoboSpice's asynchronous callbacks into a blocking result by idling the main looper.
 * started and runStartedQueueService read, and drain, the services the app asked Robolectric to
 * start.
 */
package com.elrivan.bcr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.ContactRequest;
import com.elrivan.bcr.contacts.Contacts;
import com.elrivan.bcr.contacts.ContactsSpiceService;
import com.elrivan.bcr.contacts.DeleteContactRequest;
import com.elrivan.bcr.contacts.Field;
import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.contacts.SaveContactRequest;
import com.elrivan.bcr.database.DataSource;
import com.elrivan.bcr.events.Event;
import com.elrivan.bcr.events.EventRequest;
import com.elrivan.bcr.events.EventsSpiceService;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.generalclasses.RoboSpiceService;
import com.elrivan.bcr.login.LoginRequest;
import com.elrivan.bcr.login.LoginResponse;
import com.elrivan.bcr.login.LoginSpiceService;
import com.elrivan.bcr.offlinemanager.QueueManager;
import com.elrivan.bcr.services.QueueService;
import com.elrivan.bcr.uploadimage.UploadImageRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Shared by the tests of the app's calls to the back end: the stand-in on port 80 (StandIns), a
 * RoboSpiceService binder for SpiceManager before each test, a polling wait that idles the main
 * looper, and a login done the way the login screen does it.
 */
final class BackEnd {

	static final String ANN = "ann.lee@example.com";
	static final String BOB = "bob.kim@example.com";
	static final String ANN_PASSWORD = "expo2014";
	static final String BOB_PASSWORD = "summit-pass";

	private BackEnd() {
	}

	/** Call first in each test: the server, RoboSpiceService bindable. */
	static Application setUp() throws Exception {
		StandIns.backEnd();
		Application app = RuntimeEnvironment.getApplication();
		// The service instance is built once and its binder registered, so every SpiceManager
		// started in call binds to this same RoboSpiceService.
		RoboSpiceService service = Robolectric.setupService(RoboSpiceService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RoboSpiceService.class),
				service.onBind(new Intent(app, RoboSpiceService.class)));
		// With false, unbindService no longer calls the connection's onServiceDisconnected when a
		// manager in call is stopped.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		return app;
	}

	/** Runs what is due on the main looper. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs start, then leave, and only then the background work (AsyncTask) that start began; then idles. */
	static void leaveBeforeBackgroundWork(Runnable start, Runnable leave) {
		List<Runnable> held = new ArrayList<Runnable>();
		// held::add replaces the AsyncTask executor, so tasks launched by start are collected, not
		// run. They run only after leave has run and the executor override has been cleared with
		// null.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		start.run();
		leave.run();
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		idle();
	}

	/** Idles the main looper until probe gives a non-null, non-false value (15 s at most). */
	static <T> T await(Callable<T> probe) throws Exception {
		// The deadline is 15000 ms of wall time. Each pass idles the main looper so posted
		// callbacks, such as RoboSpice listeners, can run, then sleeps 20 ms so background threads
		// can progress.
		long deadline = System.currentTimeMillis() + 15000;
		T value;
		// Any non-null value other than Boolean.FALSE ends the wait, so a probe may return a
		// boolean condition or the awaited object itself. A probe that keeps returning null or
		// false fails with an AssertionError.
		while ((value = probe.call()) == null || Boolean.FALSE.equals(value)) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("Timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return value;
	}

	/** Runs a request through a SpiceManager bound to RoboSpiceService; its result or failure. */
	static <T> Object call(SpiceRequest<T> request) throws Exception {
		// A one-element array lets the anonymous listener store into a local. Success stores the
		// result and failure stores the SpiceException, so callers get either and must check the
		// type. A request that succeeds with null never ends the wait and times out.
		final Object[] result = new Object[1];
		SpiceManager manager = new SpiceManager(RoboSpiceService.class);
		manager.start(RuntimeEnvironment.getApplication());
		try {
			manager.execute(request, new RequestListener<T>() {
				@Override
				public void onRequestSuccess(T r) {
					result[0] = r;
				}

				@Override
				public void onRequestFailure(SpiceException e) {
					result[0] = e;
				}
			});
			return await(() -> result[0]);
		} finally {
			// In finally, so the manager is stopped even when await times out.
			manager.shouldStop();
		}
	}

	/**
	 * Logs in as the login screen does (LoginSpiceService, then the login data saved with "keep me
	 * logged in"), then does what the home screen's events load leaves behind: the application id
	 * of the first event stored and the contact sync resumed.
	 */
	static LoginResponse login(String email, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A failed login leaves a SpiceException as the result, so this cast throws
		// ClassCastException and the test stops here.
		LoginResponse r = (LoginResponse) call(new LoginSpiceService(new LoginRequest(email, password)));
		PreferencesHandler.saveLoginData(app, r.getAuthKey(), r.getEmail(), r.getUser().getId(),
				r.getUser().getCompany().getCompanyId(), true, true, password);
		Event[] events = (Event[]) call(new EventsSpiceService(new EventRequest(r.getAuthKey()),
				r.getUser().getCompany().getCompanyId()));
		// Assumes the user has at least one event; an empty array throws
		// ArrayIndexOutOfBoundsException.
		PreferencesHandler.setApplicationId(app, events[0].getAppData().getId());
		PreferencesHandler.resumeContactSyncService(app);
		return r;
	}

	/** The app's last start of that service, or null (drains the started services). */
	static Intent started(Class<?> service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent found = null;
		// Each getNextStartedService call removes the entry it returns, so this loop empties the
		// record of every started service, not just the one asked for. The last matching start
		// wins, and a second call returns null unless the service was started again.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (service.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	/** Runs QueueService as Android would after the app started it. */
	static void runStartedQueueService() {
		Intent queue = started(QueueService.class);
		if (queue == null) {
			throw new AssertionError("QueueService was not started");
		}
		// handleIntent runs the service's work on the calling thread, so the queue run has been
		// handled before this returns.
		Robolectric.buildIntentService(QueueService.class, queue).create().handleIntent().destroy();
	}

	/** A lead of event 101 as the add-contact, topics and follow-up screens build it. */
	static SaveContactObject lead(String first, String last, String company) {
		SaveContactObject c = new SaveContactObject();
		c.setAppContactId(-1);
		c.setEventId(101);
		c.setFields(new ArrayList<Field>(Arrays.asList(new Field("FirstName", first), new Field("LastName", last),
				new Field("Company", company), new Field("Email", first.toLowerCase() + "@example.com"))));
		// Every lead carries exactly one key topic and one follow-up action, both of type
		// checkbox.
		KeyTopic topic = new KeyTopic();
		topic.setLabel("Pricing");
		topic.setValue("PRICING");
		topic.setType("checkbox");
		c.setKeyTopics(new ArrayList<KeyTopic>(Arrays.asList(topic)));
		FollowUpAction action = new FollowUpAction();
		action.setLabel("Call back");
		action.setValue("CALL_BACK");
		action.setType("checkbox");
		c.setFollowUpAction(new ArrayList<FollowUpAction>(Arrays.asList(action)));
		return c;
	}

	/** The save or edit body of the follow-up screen, with the signed-in user's data. */
	static String saveBody(Context ctx, SaveContactObject lead) {
		// All four values come from preferences, so login must have run first.
		SaveContactRequest request = new SaveContactRequest(PreferencesHandler.getApplicationId(ctx),
				PreferencesHandler.getUserId(ctx), PreferencesHandler.getCompanyId(ctx), PreferencesHandler.getAuth(ctx));
		request.setContact(lead);
		return request.getBodyString();
	}

	/** Queues a save (operation 1) as the follow-up screen does. */
	static void queueSave(Context ctx, SaveContactObject lead) {
		// The body string is built at queue time, so a later change in preferences, such as a
		// renewed auth key, does not alter what was queued.
		QueueManager.getInstance().addManualSaveOperation(ctx, saveBody(ctx, lead), lead);
	}

	/** The delete body the home screen and the follow-up screen build for a contact. */
	static String deleteBody(Context ctx, Contact contact) {
		return new DeleteContactRequest(PreferencesHandler.getUserId(ctx), PreferencesHandler.getCompanyId(ctx),
				contact, PreferencesHandler.getAuth(ctx), PreferencesHandler.getApplicationId(ctx)).getBody();
	}

	/** The eventJSON body of a new card for event 101, as the submit screen builds it. */
	static String uploadBody(Context ctx) {
		// Only this lead's key topic and follow-up action are used; its empty names never reach
		// the upload body.
		SaveContactObject lead = lead("", "", "");
		return new UploadImageRequest(PreferencesHandler.getUserId(ctx), PreferencesHandler.getCompanyId(ctx),
				PreferencesHandler.getApplicationId(ctx), 101, PreferencesHandler.getAuth(ctx),
				lead.getFollowUpAction(), lead.getKeyTopics(), -1).getBody();
	}

	/** A card photo file as the capture screen leaves it; its path. */
	static String cardPhoto(Context ctx, String name) throws IOException {
		// The file goes in the cache directory under name plus ".jpg". A second call with the same
		// name overwrites the first photo.
		File file = new File(ctx.getCacheDir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		return file.getPath();
	}

	/** Queues a card upload (operation 2) as the submit screen does; the photo's path. */
	static String queueUpload(Context ctx, String name) throws IOException {
		String path = cardPhoto(ctx, name);
		QueueManager.getInstance().addUploadCardSaveOperation(ctx, uploadBody(ctx), path);
		return path;
	}

	/** The signed-in user's contacts on the server (ContactsSpiceService). */
	static List<Contact> serverContacts(Context ctx) throws Exception {
		ContactRequest request = new ContactRequest(PreferencesHandler.getApplicationId(ctx),
				PreferencesHandler.getUserId(ctx), PreferencesHandler.getCompanyId(ctx));
		return ((Contacts) call(new ContactsSpiceService(request, PreferencesHandler.getAuth(ctx)))).getContacts();
	}

	/** The signed-in user's contact on the server with that id, or the newest one for 0. */
	static Contact onServer(Context ctx, int id) throws Exception {
		Contact found = null;
		for (Contact c : serverContacts(ctx)) {
			// && binds tighter than ||. For a nonzero id, only exact matches are kept, and the
			// last one listed wins. For 0, each contact with a larger id than the one held
			// replaces it, so ids 5, 9, 7 give 9. An empty list gives null.
			if (c.getId() == id || id == 0 && (found == null || c.getId() > found.getId())) {
				found = c;
			}
		}
		return found;
	}

	/** The operator's transcription of a card on the server: status and field name, value pairs. */
	static void transcribe(int contactId, String status, String... fields) {
		Map<String, Object> body = new HashMap<String, Object>();
		Map<String, String> values = new HashMap<String, String>();
		// Arguments come in name, value pairs, so ("LastName", "Typed", "Company", "Umbrella")
		// maps LastName to Typed and Company to Umbrella. An odd count throws
		// ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < fields.length; i += 2) {
			values.put(fields[i], fields[i + 1]);
		}
		body.put("status", status);
		body.put("fields", values);
		RestTemplate template = new RestTemplate();
		// The Jackson converter sends the Map as JSON and reads the reply into a Map. The URL has
		// no port, so the request goes to port 80 on localhost.
		template.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		template.postForObject("http://localhost/admin/contacts/" + contactId + "/transcription", body, Map.class);
	}

	static Contact byLastName(List<Contact> contacts, String lastName) {
		for (Contact c : contacts) {
			// lastName is the receiver, so a contact with a null last name is skipped, not a cause
			// of an exception. The first match in list order is returned.
			if (lastName.equals(c.getLastName())) {
				return c;
			}
		}
		return null;
	}

	static Contact stored(Context ctx, String lastName) {
		// Reads the app's local database, not the server, so it shows what a sync or queue run has
		// stored.
		return byLastName(DataSource.getInstance(ctx).getAllContacts(), lastName);
	}
}
