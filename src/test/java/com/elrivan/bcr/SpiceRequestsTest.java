/*
 * Runs the app's RoboSpice services directly through BackEnd.call against the JVM's BackEndServer.
 * The tests cover login, password reset, card upload, events and contacts, together with their 401
 * and 400 answers. BackEnd.call hands back an Object, which may be a response object, a status
 * text or an exception, and the asserts tell these apart by type or value.
 */
package com.elrivan.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.ContactRequest;
import com.elrivan.bcr.contacts.Contacts;
import com.elrivan.bcr.contacts.ContactsSpiceService;
import com.elrivan.bcr.events.Event;
import com.elrivan.bcr.events.EventRequest;
import com.elrivan.bcr.events.EventsSpiceService;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;
import com.elrivan.bcr.login.LoginRequest;
import com.elrivan.bcr.login.LoginResponse;
import com.elrivan.bcr.login.LoginSpiceService;
import com.elrivan.bcr.resetpassword.ResetPasswordRequest;
import com.elrivan.bcr.resetpassword.ResetPasswordSpiceService;
import com.elrivan.bcr.uploadimage.UploadImageRequest;
import com.elrivan.bcr.uploadimage.UploadImageSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.web.client.HttpClientErrorException;

/** The RoboSpice requests of the login, forgot-password and home screens, against the stand-in. */
@RunWith(NewProcessRunner.class)
public class SpiceRequestsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = BackEnd.setUp();
	}

	private static void assertUnauthorized(Object result) {
		// The result's text is the assertion message, so an unexpected response shows what came
		// back.
		assertTrue(String.valueOf(result), result instanceof HttpClientErrorException);
		// The 401 comes from BackEndServer.login or auth; the check depends on Spring putting the
		// status code in the exception message.
		assertTrue(((Exception) result).getMessage().contains("401"));
	}

	@Test
	public void loginGivesKeyUserAndCompanyAndAWrongPasswordFails() throws Exception {
		LoginResponse r = (LoginResponse) BackEnd.call(
				new LoginSpiceService(new LoginRequest(BackEnd.ANN, BackEnd.ANN_PASSWORD)));
		assertTrue(r.getAuthKey().length() > 0);
		// 12 and 34 are the user and company ids seeded for this user; the events test below asks
		// for company 34.
		assertEquals(12, r.getUser().getId());
		assertEquals(34, r.getUser().getCompany().getCompanyId());
		assertEquals(BackEnd.ANN, r.getEmail());

		assertUnauthorized(BackEnd.call(new LoginSpiceService(new LoginRequest(BackEnd.ANN, "wrong"))));
	}

	@Test
	public void resetPasswordIs200AndMailedForAKnownEmailAnd400Otherwise() throws Exception {
		ByteArrayOutputStream mails = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(mails, new SimpleFormatter());
		// BackEndServer logs each reset mail on the logger named after its class; this handler
		// captures that text.
		Logger logger = Logger.getLogger("stub.backend.BackEndServer");
		logger.addHandler(handler);
		try {
			// A mixed-case address still matches, because userByEmail ignores case; the log line
			// uses the seeded address, BackEnd.BOB.
			assertEquals("200", BackEnd.call(new ResetPasswordSpiceService(new ResetPasswordRequest("Bob.Kim@example.com"))));
			// StreamHandler buffers its output, so it is flushed before the captured text is read.
			handler.flush();
			assertTrue(mails.toString().contains("Reset mail to " + BackEnd.BOB));
			// The server answers 400 for an unknown address, and the service must hand that back
			// as the text "400".
			assertEquals("400", BackEnd.call(new ResetPasswordSpiceService(new ResetPasswordRequest("nobody@example.com"))));
		} finally {
			// Removed in finally so the handler does not keep collecting log lines in later tests
			// in this JVM.
			logger.removeHandler(handler);
		}
	}

	@Test
	public void aCardUploadTheServerRefusesFails() throws Exception {
		// The key no-such-key was never issued, so BackEndServer.auth answers 401 before the
		// multipart body is read.
		UploadImageRequest request = new UploadImageRequest(12, 34, 5, 101, "no-such-key",
				new ArrayList<FollowUpAction>(), new ArrayList<KeyTopic>(), -1);
		// Unlike the 401 checks above, this failure surfaces as a SpiceException.
		assertTrue(BackEnd.call(new UploadImageSpiceService(request, BackEnd.cardPhoto(context, "refused"))) instanceof SpiceException);
	}

	@Test
	public void eventsAreThoseOfTheKeysCompany() throws Exception {
		String key = BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD).getAuthKey();
		Event[] events = (Event[]) BackEnd.call(new EventsSpiceService(new EventRequest(key), 34));
		// Only company 34's events, in seed order; barCodeFields come back sorted by their order
		// value, so get(0) is the lowest.
		assertEquals(2, events.length);
		assertEquals(101, events[0].getId());
		assertEquals("|", events[0].getBarCodeDelimiter());
		assertEquals("FirstName", events[0].getBarCodeFields().get(0).getValue());
		assertEquals(102, events[1].getId());
		assertTrue(events[1].getCaptureNRF());
		// Loading the events also stores 5 in the preferences as the application id.
		assertEquals(5, PreferencesHandler.getApplicationId(context));

		// 35 is not the key's company, and no-such-key was never issued; both requests fail auth.
		assertUnauthorized(BackEnd.call(new EventsSpiceService(new EventRequest(key), 35)));
		assertUnauthorized(BackEnd.call(new EventsSpiceService(new EventRequest("no-such-key"), 34)));
	}

	@Test
	public void contactsAreTheUsersAndComeBackOpened() throws Exception {
		LoginResponse bob = BackEnd.login(BackEnd.BOB, BackEnd.BOB_PASSWORD);
		BackEnd.queueSave(context, BackEnd.lead("Lena", "Listed", "Initech"));
		// The lead is queued and the queue service is run before listing, so the contact can be on
		// the server when the list is fetched.
		BackEnd.runStartedQueueService();

		// 13 and 34 are this user's and this company's ids; auth checks the key's user id against
		// the one in the path.
		Contacts contacts = (Contacts) BackEnd.call(new ContactsSpiceService(new ContactRequest(5, 13, 34), bob.getAuthKey()));
		Contact listed = BackEnd.byLastName(contacts.getContacts(), "Listed");
		assertEquals("Initech", listed.getCompany());
		assertTrue(listed.isOpened());

		// Path user 12 with a key that belongs to user 13: auth answers 401 even though the
		// company matches.
		assertUnauthorized(BackEnd.call(new ContactsSpiceService(new ContactRequest(5, 12, 34), bob.getAuthKey())));
	}
}
