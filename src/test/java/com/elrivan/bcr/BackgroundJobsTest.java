/*
 * Checks the app's background work against the server that BackEnd sets up. The work covered is a
 * fired sync alarm and the ContactSyncService it starts, the renewal of an expired auth key with
 * the saved password, the boot receiver, and the connectivity receiver that stops and restarts
 * QueueService. Each test starts from BackEnd.setUp and logs in when it needs a user. Services are
 * driven by hand through Robolectric, so each step's effects are complete before the next
 * assertion.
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
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrivan.bcr.broadcastreceiver.AlarmBroadcastReceiver;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.Field;
import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.database.DataSource;
import com.elrivan.bcr.database.Queue;
import com.elrivan.bcr.events.Event;
import com.elrivan.bcr.events.EventRequest;
import com.elrivan.bcr.events.EventsSpiceService;
import com.elrivan.bcr.generalclasses.AlarmHandler;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.login.LoginRequest;
import com.elrivan.bcr.login.LoginResponse;
import com.elrivan.bcr.login.LoginSpiceService;
import com.elrivan.bcr.offlinemanager.QueueManager;
import com.elrivan.bcr.services.ContactSyncService;
import com.elrivan.bcr.services.QueueService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The sync alarm, the silent re-login, and the receivers that start the queue. */
@RunWith(NewProcessRunner.class)
public class BackgroundJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = BackEnd.setUp();
	}

	/** Arms the sync alarm as boot and the home screen do, fires it, and runs the service it starts. */
	private void syncByAlarm() {
		AlarmHandler.startSyncAlarm(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Robolectric records the alarm instead of firing it. The intent saved in its
		// PendingIntent is delivered straight to AlarmBroadcastReceiver, as the alarm would
		// deliver it.
		Intent tick = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		new AlarmBroadcastReceiver().onReceive(app, tick);
		// The receiver only asks for the service to start. The service is then built from that
		// recorded intent and its handleIntent run here; if nothing was started, the intent passed
		// is null.
		Robolectric.buildIntentService(ContactSyncService.class, BackEnd.started(ContactSyncService.class))
				.create().handleIntent();
	}

	@Test
	public void alarmSyncReconcilesTheLocalStoreWithTheServer() throws Exception {
		BackEnd.login(BackEnd.BOB, BackEnd.BOB_PASSWORD);
		// These steps build each case the sync must reconcile. Kept is a saved lead, Typed is a
		// card the operator transcribes as Complete, pending is a card left untranscribed, and
		// Gone is a local row with id 99999 that the server never had.
		BackEnd.queueSave(app, BackEnd.lead("Kay", "Kept", "Acme"));
		BackEnd.runStartedQueueService();
		BackEnd.queueUpload(app, "typed");
		BackEnd.runStartedQueueService();
		// Right after this upload, the contact with the largest id is the card just sent.
		BackEnd.transcribe(BackEnd.onServer(app, 0).getId(), "Complete", "LastName", "Typed", "Company", "Umbrella");
		String pending = BackEnd.queueUpload(app, "pending");
		BackEnd.runStartedQueueService();
		Contact gone = new Contact();
		gone.setId(99999);
		gone.setFields(new ArrayList<Field>(Arrays.asList(new Field("LastName", "Gone"))));
		DataSource.getInstance(app).saveContact(gone);
		// Cleared so that the DataHolder contacts checked after the sync can only have come from
		// it.
		DataHolder.getInstance().clearData();

		syncByAlarm();
		assertNull(BackEnd.stored(app, "Gone"));
		assertNotNull(BackEnd.stored(app, "Kept"));
		Contact typed = BackEnd.stored(app, "Typed");
		assertEquals("Umbrella", typed.getCompany());
		assertFalse(typed.isOpened());
		assertNotNull(BackEnd.byLastName(DataHolder.getInstance().getContacts(), "Typed"));
		// Only the untranscribed card stays pending: in the queue, in DataHolder's processing
		// count and in the preferences count.
		assertEquals(Arrays.asList(pending), Queue.getInstance(app).getPendingCardsList(13));
		assertEquals(1, DataHolder.getInstance().getCardsInProcessing());
		assertEquals(1, PreferencesHandler.getPendingContactsCount(app));
	}

	@Test
	public void anEditedContactIsStoredOnceAfterTheSync() throws Exception {
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		BackEnd.queueSave(app, BackEnd.lead("Ed", "Edited", "Acme"));
		BackEnd.runStartedQueueService();
		Contact c = BackEnd.stored(app, "Edited");
		SaveContactObject edit = BackEnd.lead("Ed", "Edited", "Globex");
		// The edit carries the stored contact's server id and, in the queue call, its local insert
		// id. The sync must then leave exactly one row with that id.
		edit.setId(c.getId());
		QueueManager.getInstance().addManualEditContactOperation(app, BackEnd.saveBody(app, edit), edit, c.getInsertId());
		BackEnd.runStartedQueueService();

		syncByAlarm();
		int rows = 0;
		for (Contact s : DataSource.getInstance(app).getAllContacts()) {
			rows += s.getId() == c.getId() ? 1 : 0;
		}
		assertEquals(1, rows);
	}

	@Test
	public void anExpiredKeyOnTheSyncIsRenewedWithTheStoredCredentials() throws Exception {
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		// The key is issued while the 100 ms lifetime is set, and the 200 ms sleep below outlasts
		// it, so the sync starts with an expired key. The one-hour lifetime is restored in
		// finally.
		StandIns.backEnd().setKeyTtlMillis(100);
		try {
			LoginResponse r = (LoginResponse) BackEnd.call(new LoginSpiceService(new LoginRequest(BackEnd.ANN, BackEnd.ANN_PASSWORD)));
			PreferencesHandler.setAuth(app, r.getAuthKey());
		} finally {
			StandIns.backEnd().setKeyTtlMillis(60 * 60 * 1000);
		}
		final String expired = PreferencesHandler.getAuth(app);
		Thread.sleep(200);

		syncByAlarm();
		// The wait ends only once the sync service is not paused and the stored key differs from
		// the expired one. The renewed key must then load events for company 34.
		String renewed = BackEnd.await(() -> !PreferencesHandler.isContactSyncServicePaused(app)
				&& !expired.equals(PreferencesHandler.getAuth(app)) ? PreferencesHandler.getAuth(app) : null);
		assertTrue(BackEnd.call(new EventsSpiceService(new EventRequest(renewed), 34)) instanceof Event[]);
	}

	@Test
	public void aReLoginThatFailsWithoutNetworkIsTriedAgain() throws Exception {
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		// No network on the first attempt: the next one, once the network is back, renews the key.
		PreferencesHandler.saveLoginData(app, "stale", BackEnd.ANN, 12, 34, true, true, BackEnd.ANN_PASSWORD);
		network(false);
		DataHolder.getInstance().regenerateAuthKey(app, 0);
		BackEnd.idle();
		// The 9000 ms sleep is wall time spent with the network down. After it, the network comes
		// back and await allows up to 15 s for the key to change.
		Thread.sleep(9000);
		network(true);
		BackEnd.await(() -> !"stale".equals(PreferencesHandler.getAuth(app)));
		assertFalse(PreferencesHandler.isContactSyncServicePaused(app));
	}

	@Test
	public void bootReArmsTheSyncAlarmAndStartsTheQueue() throws Exception {
		// The broadcast reaches the app's boot receiver through Robolectric, and idle runs it. The
		// next alarm must target AlarmBroadcastReceiver, and QueueService must have been started.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		BackEnd.idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent tick = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlarmBroadcastReceiver.class.getName(), tick.getComponent().getClassName());
		assertNotNull(BackEnd.started(QueueService.class));
	}

	private void network(boolean up) {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, up);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// A null active network is how Robolectric reports no connection.
		shadowOf(cm).setActiveNetworkInfo(up ? mobile : null);
		// The broadcast lets the app's connectivity receiver react to the new state; idle delivers
		// it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		BackEnd.idle();
	}

	@Test
	public void aSaveQueuedOfflineIsSentWhenTheNetworkComesBack() throws Exception {
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		network(false);
		// Going offline must stop QueueService, recorded as the next stopped service. The save
		// queued while offline must then start nothing.
		assertEquals(QueueService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		BackEnd.queueSave(app, BackEnd.lead("Otto", "Offline", "Acme"));
		assertNull(BackEnd.started(QueueService.class));

		network(true);
		BackEnd.runStartedQueueService();
		assertNotNull(BackEnd.stored(app, "Offline"));
		// Besides being stored, the contact must carry a non-zero id once the queue has run.
		assertNotEquals(0, BackEnd.stored(app, "Offline").getId());
	}
}
