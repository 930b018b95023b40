/*
 * Queues each kind of offline write through QueueManager, replays it with the queue service and
 * checks three places: the Queue table, the local contacts and the back end's copy. Every test
 * logs in first, and user id 12 is the user the queued work is counted under. Nothing replays
 * until runStartedQueueService is called, so each test can inspect the queue before and after a
 * replay.
 */
package com.elrivan.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.database.Queue;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.nrf.NRFRequest;
import com.elrivan.bcr.nrf.NRFSaveContactObject;
import com.elrivan.bcr.offlinemanager.OfflineOperation;
import com.elrivan.bcr.offlinemanager.QueueManager;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Each write queued by QueueManager, replayed by QueueService against the stand-in. */
@RunWith(NewProcessRunner.class)
public class QueueReplayTest {

	private Context context;
	private Queue queue;
	private final QueueManager manager = QueueManager.getInstance();

	@Before
	public void setUp() throws Exception {
		context = BackEnd.setUp();
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		queue = Queue.getInstance(context);
	}

	/**
	 * Gives later tests a contact known both locally and on the server, found by last name.
	 */
	private Contact saved(String last) throws Exception {
		BackEnd.queueSave(context, BackEnd.lead("Al", last, "Acme"));
		BackEnd.runStartedQueueService();
		return BackEnd.stored(context, last);
	}

	@Test
	public void saveIsStoredAsNewAndLeavesTheQueue() throws Exception {
		BackEnd.queueSave(context, BackEnd.lead("Sam", "Saved", "Acme"));
		// Before the replay the save is one pending card and one card in processing; both are zero
		// once it has gone through.
		assertEquals(1, queue.getPendingCardsCount(12));
		assertEquals(1, DataHolder.getInstance().getCardsInProcessing());

		BackEnd.runStartedQueueService();
		Contact c = BackEnd.stored(context, "Saved");
		assertFalse(c.isOpened());
		assertEquals("Complete", c.getStatus());
		assertEquals("Pricing", c.getKeyTopics().get(0).getLabel());
		assertEquals(0, queue.getAllOperation().size());
		assertEquals(0, DataHolder.getInstance().getCardsInProcessing());
		assertEquals("Acme", BackEnd.onServer(context, c.getId()).getCompany());
	}

	@Test
	public void editReachesTheServerAndLeavesTheQueue() throws Exception {
		Contact c = saved("Edited");
		SaveContactObject lead = BackEnd.lead("Al", "Edited", "Globex");
		lead.setId(c.getId());
		// The edit carries the server id in the lead and the local insert id as a separate
		// argument.
		manager.addManualEditContactOperation(context, BackEnd.saveBody(context, lead), lead, c.getInsertId());

		BackEnd.runStartedQueueService();
		assertEquals(0, queue.getAllOperation().size());
		assertEquals("Globex", BackEnd.onServer(context, c.getId()).getCompany());
	}

	@Test
	public void deleteIsGoneLocallyAtOnceAndFromTheServerOnReplay() throws Exception {
		Contact c = saved("Deleted");
		manager.addDeleteContactOperation(context, BackEnd.deleteBody(context, c), c);
		assertNull(BackEnd.stored(context, "Deleted"));
		assertNotNull(BackEnd.onServer(context, c.getId()));

		BackEnd.runStartedQueueService();
		assertEquals(0, queue.getAllOperation().size());
		assertNull(BackEnd.onServer(context, c.getId()));
	}

	@Test
	public void cardUploadMakesAPendingCardAndMarksTheRowUploaded() throws Exception {
		String photo = BackEnd.queueUpload(context, "upload");
		assertEquals(1, queue.getPendingCardsCount(12));

		BackEnd.runStartedQueueService();
		assertEquals(0, queue.getPendingCardsCount(12));
		// The card no longer counts as pending but its photo path stays listed until its row is
		// removed by image id.
		assertEquals(Arrays.asList(photo), queue.getPendingCardsList(12));
		Contact card = BackEnd.onServer(context, 0);
		assertEquals("Pending", card.getStatus());
		assertEquals(101, card.getEventId());
		assertEquals("Pricing", card.getKeyTopics().get(0).getLabel());
		// The row carries the card's image id now: the sync drops it by that id.
		queue.deleteUploadedContacts(Arrays.asList(card.getImageId()));
		assertEquals(0, queue.getPendingCardsList(12).size());
	}

	@Test
	public void cardResubmitUploadsTheNewCardThenDeletesTheOldOne() throws Exception {
		Contact old = saved("Retaken");
		manager.addReSubmitCardOperation(context, BackEnd.uploadBody(context), BackEnd.cardPhoto(context, "again"),
				BackEnd.deleteBody(context, old), old);

		BackEnd.runStartedQueueService();
		// The first run uploads the new card and leaves one operation, code 3; only the second run
		// empties the queue and removes the old contact, so upload comes before delete.
		List<OfflineOperation> left = queue.getAllOperation();
		assertEquals(1, left.size());
		assertEquals(3, left.get(0).getOperation());
		assertEquals("Pending", BackEnd.onServer(context, 0).getStatus());
		BackEnd.runStartedQueueService();
		assertEquals(0, queue.getAllOperation().size());
		assertNull(BackEnd.onServer(context, old.getId()));
	}

	/** The body of a badge of event 102 as the follow-up screen builds it (new, or a re-scan). */
	private String badge(String code, Contact rescanned) throws Exception {
		// The scanned code is set before the body is built; a new badge carries an empty lead.
		DataHolder.getInstance().setScannedString(code);
		String auth = PreferencesHandler.getAuth(context);
		int appId = PreferencesHandler.getApplicationId(context);
		SaveContactObject lead = BackEnd.lead("", "", "");
		NRFRequest request = new NRFRequest(auth, 12, 102, appId, lead);
		// A re-scan carries the earlier contact's server id, event, topics and actions with the
		// new code, so the replay updates that contact instead of creating one.
		if (rescanned != null) {
			NRFSaveContactObject c = new NRFSaveContactObject();
			c.setId(rescanned.getId());
			c.setEventId(rescanned.getEventId());
			c.setKeyTopics(rescanned.getKeyTopics());
			c.setFollowUpAction(rescanned.getFollowUpAction());
			c.setBadgeScanned(true);
			c.setBarCode(code);
			request = new NRFRequest(auth, 12, 102, appId, c);
		}
		return new ObjectMapper().writeValueAsString(request);
	}

	@Test
	public void badgeSubmitIsResolvedFromTheEventsAttendees() throws Exception {
		manager.addNRFSubmitOperation(context, badge("DS-2002", null));
		// One pending card before the replay; after it the server contact has the scanned code, a
		// last name from event 102's attendees, and Complete.
		assertEquals(1, queue.getPendingCardsCount(12));

		BackEnd.runStartedQueueService();
		assertEquals(0, queue.getAllOperation().size());
		Contact c = BackEnd.onServer(context, 0);
		assertEquals("DS-2002", c.getBarCode());
		assertEquals("Ho", c.getLastName());
		assertEquals(102, c.getEventId());
		assertEquals("Complete", c.getStatus());
	}

	@Test
	public void badgeReScanUpdatesTheSameContact() throws Exception {
		manager.addNRFSubmitOperation(context, badge("DS-9999", null));
		BackEnd.runStartedQueueService();
		Contact unreadable = BackEnd.onServer(context, 0);
		// An unknown code gives a Rejected contact; the resubmit with a known code then updates
		// that same server id.
		assertEquals("Rejected", unreadable.getStatus());

		manager.addNRFResubmitOperation(context, badge("DS-2003", unreadable), BackEnd.deleteBody(context, unreadable));
		BackEnd.runStartedQueueService();
		assertEquals(0, queue.getAllOperation().size());
		Contact c = BackEnd.onServer(context, unreadable.getId());
		assertEquals("Weber", c.getLastName());
		assertEquals("Complete", c.getStatus());
	}

	@Test
	public void aFailedReplayKeepsTheOperationForTheNextRun() throws Exception {
		String key = PreferencesHandler.getAuth(context);
		// With a revoked key the replay fails, so the save stays queued and no local contact
		// appears.
		PreferencesHandler.setAuth(context, "revoked");
		BackEnd.queueSave(context, BackEnd.lead("Kim", "Kept", "Acme"));
		BackEnd.runStartedQueueService();
		assertEquals(1, queue.getAllOperation().size());
		assertNull(BackEnd.stored(context, "Kept"));

		// The key is restored before the service starts again, so the kept operation now succeeds
		// and gets a positive server id.
		PreferencesHandler.setAuth(context, key);
		manager.startService(context);
		BackEnd.runStartedQueueService();
		assertEquals(0, queue.getAllOperation().size());
		assertTrue(BackEnd.stored(context, "Kept").getId() > 0);
	}
}
