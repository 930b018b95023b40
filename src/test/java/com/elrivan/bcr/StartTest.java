/*
 * Walks the app's first screens with Robolectric against the JVM's BackEndServer. The tests cover
 * Splash routing, login checks and outcomes, forgot-password messages, and the home screen's
 * loading, key renewal, capture modes, help and logout. Each test starts from BackEnd.setUp. The
 * helpers build an activity and act on its views, then read the result from the next started
 * intent, the latest toast or dialog, or the saved preferences. Network loss is simulated by
 * clearing the shadow ConnectivityManager's active network; a dead server is simulated by stopping
 * BackEndServer and restarting it afterwards.
 */
package com.elrivan.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.elrivan.bcr.activity.ForgotPasswordActivity;
import com.elrivan.bcr.activity.HelpActivity;
import com.elrivan.bcr.activity.HomeScreen;
import com.elrivan.bcr.activity.MainActivity;
import com.elrivan.bcr.activity.Splash;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.login.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start of the app: splash, login, forgot password, and the home screen's jobs. */
@RunWith(NewProcessRunner.class)
public class StartTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = BackEnd.setUp();
	}

	private static Class<?> nextStarted(Activity activity) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		// Null when no activity was started; getNextStartedActivity also consumes the intent, so a
		// second call sees the next one.
		return i == null ? null : classOf(i);
	}

	private static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A component class missing from the classpath fails the test as an assertion, not as
			// an error.
			throw new AssertionError(e);
		}
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	private HomeScreen home() throws Exception {
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		// Loaded once the events are held and the progress dialog is gone.
		BackEnd.await(() -> DataHolder.getInstance().getEvents().size() > 0
				&& !ShadowDialog.getLatestDialog().isShowing());
		return home;
	}

	@Test
	public void splashOpensLoginThenHomeWhenKeptLoggedIn() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Not logged in: Splash goes to MainActivity and finishes itself.
		assertEquals(MainActivity.class, nextStarted(splash));
		assertTrue(splash.isFinishing());

		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		splash = Robolectric.buildActivity(Splash.class).setup().get();
		// After BackEnd.login, the same start goes straight to HomeScreen.
		assertEquals(HomeScreen.class, nextStarted(splash));
	}

	private static String login(MainActivity a, String email, String password) {
		((EditText) a.findViewById(R.id.loginPageUsernameEditText)).setText(email);
		((EditText) a.findViewById(R.id.loginPagePasswordEditText)).setText(password);
		a.findViewById(R.id.loginButton).performClick();
		BackEnd.idle();
		// The toasts are not reset first, so when a click shows no toast this returns an earlier
		// one; the wrong-password case reads its dialog instead.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginChecksItsInputThenLogsInOrFails() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(app.getString(R.string.EmailEmptyMessage), login(a, "", "x"));
		// ann@ has no domain part; the password is non-empty, so the email check is what rejects
		// it.
		assertEquals(app.getString(R.string.EmailInvalidMessage), login(a, "ann@", "x"));
		assertEquals(app.getString(R.string.PasswordEmptyMessage), login(a, BackEnd.ANN, ""));

		login(a, BackEnd.ANN, "wrong");
		// A failed login shows up as the cleared password field; after that, the latest alert
		// dialog carries the failure text.
		BackEnd.await(() -> ((EditText) a.findViewById(R.id.loginPagePasswordEditText)).getText().length() == 0);
		assertEquals(app.getString(R.string.loginFailedDialogDescription),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((CheckBox) a.findViewById(R.id.keepMeLoggedInView)).setChecked(true);
		// The mixed-case email is accepted, because the server matches emails ignoring case.
		login(a, "Ann.Lee@example.com", BackEnd.ANN_PASSWORD);
		// await hands back HomeScreen's class once the login has started it.
		assertEquals(HomeScreen.class, BackEnd.await(() -> nextStarted(a)));
		assertTrue(PreferencesHandler.isKeepMeLoggedIn(app));
		// 12 and 34 are the seeded user and company ids, saved from the login response.
		assertEquals(12, PreferencesHandler.getUserId(app));
		assertEquals(34, PreferencesHandler.getCompanyId(app));

		// Offline, after the check: a hyphen in a later label of the domain passes it.
		offline();
		assertEquals("No internet connectivity, Please check your connection settings.",
				login(a, "ann.lee@mail.acme-corp.example", BackEnd.ANN_PASSWORD));
	}

	@Test
	public void loginOnAWeakConnectionSaysSo() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Stopping the shared server makes the login request fail to connect; the finally restarts
		// it, so later tests in this JVM find a server on the same ports.
		StandIns.backEnd().stop();
		try {
			login(a, BackEnd.ANN, BackEnd.ANN_PASSWORD);
			// The toast follows the failed request, so it is awaited rather than read at once.
			BackEnd.await(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Weak internet connectivity, Please check your connection settings.",
					ShadowToast.getTextOfLatestToast());
		} finally {
			StandIns.restartBackEnd();
		}
	}

	private static String forgot(ForgotPasswordActivity a, String email) throws Exception {
		// Reset so that await waits for this send's toast, not the previous one's.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.forgotPasswordEmailEditText)).setText(email);
		a.findViewById(R.id.forgotSendButton).performClick();
		return BackEnd.await(() -> ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordSendsTheMailOrSaysWhyNot() throws Exception {
		ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		assertEquals("Please enter your email", forgot(a, ""));
		assertEquals(app.getString(R.string.EmailInvalidMessage), forgot(a, "ann@example"));
		// A known address in mixed case: BackEndServer answers 200 and logs the mail.
		assertEquals(app.getString(R.string.ForgotPasswordEmailSentText), forgot(a, "Ann.Lee@example.com"));
		// An unknown address gets a 400 from the server, which the screen shows as the not-found
		// message.
		assertEquals(app.getString(R.string.ForgotPasswordAccountNotFoundMessage),
				forgot(a, "nobody@mail.acme-corp.example"));
	}

	@Test
	public void homeLoadsEventsFromTheServerThenFromTheLocalStore() throws Exception {
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		HomeScreen home = home();
		Spinner events = (Spinner) home.findViewById(R.id.eventsSpinner);
		assertEquals(2, events.getCount());

		// With DataHolder cleared and no network, the second home screen can only get its two
		// events from what the first visit stored.
		DataHolder.getInstance().clearData();
		offline();
		home = home();
		assertEquals(2, ((Spinner) home.findViewById(R.id.eventsSpinner)).getCount());
	}

	@Test
	public void anExpiredKeyIsRenewedSilently() throws Exception {
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		// BackEndServer.auth answers 401 for a key it never issued, the same as for an expired
		// one.
		PreferencesHandler.setAuth(app, "expired");
		Robolectric.buildActivity(HomeScreen.class).setup();
		// The events load retries at once: whether this visit shows them depends on the re-login's speed.
		BackEnd.await(() -> !"expired".equals(PreferencesHandler.getAuth(app))
				&& !PreferencesHandler.isContactSyncServicePaused(app));
		// A fresh home screen, built after the renewal, must hold both seeded events.
		home();
		assertEquals(2, DataHolder.getInstance().getEvents().size());

		// Events held and no contacts: the contacts' load meets an expired key, renews it and ends.
		PreferencesHandler.setAuth(app, "expired");
		Robolectric.buildActivity(HomeScreen.class).setup();
		// Done once the key has changed and the progress dialog is closed.
		BackEnd.await(() -> !"expired".equals(PreferencesHandler.getAuth(app))
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eventAndCaptureModeAreChosenAndCaptureChecksTheEvent() throws Exception {
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		HomeScreen home = home();
		Spinner events = (Spinner) home.findViewById(R.id.eventsSpinner);
		// Picks the entry that is not event 102: with events [102, 101] this is 1, with [101, 102]
		// it is 0.
		int other = DataHolder.getInstance().getEvents().get(0).getId() == 102 ? 1 : 0;
		events.setSelection(other);
		BackEnd.idle();
		assertEquals(DataHolder.getInstance().getEvents().get(other).getId(),
				PreferencesHandler.getSelectedEventId(app));

		home.findViewById(R.id.BarCodeOption).performClick();
		assertEquals(1, PreferencesHandler.getSelectedScanType(app));
		// With bar-code mode chosen and an empty delimiter on the selected event, the capture tap
		// must refuse with a toast.
		DataHolder.getInstance().getSelectedEvent().setBarCodeDelimiter("");
		home.findViewById(R.id.homePageCaptureImage).performClick();
		BackEnd.idle();
		assertEquals("This functionality not available for this Event.", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.businessCardOption).performClick();
		home.findViewById(R.id.homePageCaptureImage).performClick();
		BackEnd.idle();
		// In business-card mode the same tap adds the camera fragment instead of showing a toast.
		assertTrue(home.getSupportFragmentManager().findFragmentByTag(Constants.CAMERA_FRAGMENT) != null);
	}

	@Test
	public void helpOpensAndATapClosesIt() throws Exception {
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		HomeScreen home = home();
		home.findViewById(R.id.homeScreenHelpBtn).performClick();
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(HelpActivity.class, classOf(help));
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		// Any tap on the help layout finishes the activity.
		h.findViewById(R.id.parentHelpLayout).performClick();
		assertTrue(h.isFinishing());
	}

	@Test
	public void logoutClearsTheLoginAndReturnsToTheLoginScreen() throws Exception {
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		HomeScreen home = home();
		home.findViewById(R.id.homeScreenLogoutButton).performClick();
		BackEnd.idle();
		assertEquals(MainActivity.class, nextStarted(home));
		assertFalse(PreferencesHandler.isLogin(app));
		// Logout also empties the events held in DataHolder.
		assertEquals(0, DataHolder.getInstance().getEvents().size());
	}
}
