/*
 * Drives the home screen's Share page through Facebook and Twitter sign-in and posting, then
 * checks the posts that SocialServer records and the toasts the app shows. setUp logs a user in,
 * builds HomeScreen, waits for its events and for its progress dialog to close, then opens Share.
 * Each row tap goes through tap(). When a sign-in activity starts, tap() pauses and stops the home
 * activity so that returnToShare() can restart and resume it, as the system would on coming back.
 * Each test runs a fixed order: sign in and post, post again without signing in, then a refusal or
 * offline case.
 */
package com.elrivan.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import com.elrivan.bcr.activity.HomeScreen;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.generalclasses.FacebookWebOAuthActivity;
import com.elrivan.bcr.generalclasses.TwitterWebOAuthActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.SocialServer;

/**
 * The Share page against the Twitter and Facebook stand-in on port 443. Robolectric's web
 * view loads no page, so the test fetches the sign-in page the app gave it and hands the app the
 * page's redirect, as the web view or the system would; the app does the rest.
 */
@RunWith(NewProcessRunner.class)
public class ShareTest {

	/**
	 * The text both providers should receive; each test compares it with the newest recorded post
	 * or tweet.
	 */
	private static final String MESSAGE = "Check this out \nhttp://sampleco.example/apps/";
	/**
	 * The toast text expected when ConnectivityManager reports no active network.
	 */
	private static final String OFFLINE = "No internet connectivity, Please check your connection settings.";

	/**
	 * Reassigned when the Facebook test restarts the server, so later checks read the new server's
	 * records and not the stopped one's.
	 */
	private SocialServer social;

	private Application app;
	private ActivityController<HomeScreen> controller;
	private HomeScreen home;

	@Before
	public void setUp() throws Exception {
		app = BackEnd.setUp();
		social = StandIns.social();
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		controller = Robolectric.buildActivity(HomeScreen.class).setup();
		home = controller.get();
		// Share is tapped only after the events are held and the loading dialog is gone, so the
		// Share page opens on a home screen that has finished loading.
		BackEnd.await(() -> DataHolder.getInstance().getEvents().size() > 0
				&& !ShadowDialog.getLatestDialog().isShowing());
		home.findViewById(R.id.homeScreenShareButton).performClick();
	}

	/** Taps a row of the Share page; the sign-in activity it starts, if any. */
	private Intent tap(int row) {
		// Cleared so that a toast from an earlier step cannot pass for this tap's result; callers
		// that read the latest toast right after tap rely on this.
		ShadowToast.reset();
		home.findViewById(row).performClick();
		BackEnd.idle();
		// getNextStartedActivity consumes the recorded intent, so each started activity is seen
		// once; null means the tap started no sign-in activity.
		Intent next = shadowOf(home).getNextStartedActivity();
		if (next != null) {
			// Pausing and stopping puts the home activity in the background behind the sign-in
			// screen; returnToShare later brings it back.
			controller.pause().stop();
		}
		return next;
	}

	/** Back from the sign-in activity to the Share page, which goes on from there. */
	private void returnToShare() {
		controller.restart().resume();
	}

	/** The provider's sign-in page, signed in: the redirect it answers. */
	private static String signIn(String page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302 and its Location header (the callback URL the
		// provider sends the browser to) can be read directly; any other status fails the test.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	private static String last(List<String> posts) {
		// Null for an empty list, so an assertEquals against MESSAGE fails instead of throwing on
		// get(-1).
		return posts.isEmpty() ? null : posts.get(posts.size() - 1);
	}

	private void offline() {
		// With no active network, the app's connectivity check fails, and the tests expect only
		// the OFFLINE toast and no started activity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	@Test
	public void shareOnFacebookSignsInOnceThenPosts() throws Exception {
		// Counts are taken relative to what is already recorded, because StandIns keeps one
		// SocialServer for the whole JVM and other tests may have posted.
		int before = social.feedPosts().size();
		Intent intent = tap(R.id.facebookViewParent);
		assertEquals(FacebookWebOAuthActivity.class.getName(), intent.getComponent().getClassName());
		FacebookWebOAuthActivity signInPage = Robolectric.buildActivity(FacebookWebOAuthActivity.class, intent)
				.setup().get();
		WebView web = signInPage.getWebView();
		// Passing the redirect to onPageStarted plays the web view reaching the callback URL; the
		// sign-in activity must finish right away.
		shadowOf(web).getWebViewClient().onPageStarted(web, signIn(shadowOf(web).getLastLoadedUrl()), null);
		assertTrue(signInPage.isFinishing());
		returnToShare();
		// before + 1 means exactly one post, the one from the tap that led to sign-in.
		BackEnd.await(() -> social.feedPosts().size() == before + 1);
		assertEquals(MESSAGE, last(social.feedPosts()));
		assertEquals("Thank you, Facebook status updated!", BackEnd.await(() -> ShadowToast.getTextOfLatestToast()));

		// Connected now: the tap posts at once.
		assertNull(tap(R.id.facebookViewParent));
		BackEnd.await(() -> social.feedPosts().size() == before + 2);
		assertEquals(MESSAGE, last(social.feedPosts()));
		assertEquals("Thank you, Facebook status updated!", BackEnd.await(() -> ShadowToast.getTextOfLatestToast()));

		// Facebook refuses the post (a new server knows no token): the failure is shown, not a success.
		social = StandIns.restartSocial();
		assertNull(tap(R.id.facebookViewParent));
		assertEquals("An error occurred while connecting with Facebook. Try later!",
				BackEnd.await(() -> ShadowToast.getTextOfLatestToast()));

		offline();
		assertNull(tap(R.id.facebookViewParent));
		// Read right after tap, without await, so the offline toast must appear within tap's idle.
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOnTwitterSignsInOnceThenTweets() throws Exception {
		int before = social.tweets().size();
		Intent intent = tap(R.id.twitterViewParent);
		assertEquals(TwitterWebOAuthActivity.class.getName(), intent.getComponent().getClassName());
		TwitterWebOAuthActivity signInPage = Robolectric.buildActivity(TwitterWebOAuthActivity.class, intent)
				.setup().get();
		// Awaited rather than read at once, unlike the Facebook page, until the web view has
		// loaded a URL.
		String page = BackEnd.await(() -> shadowOf(signInPage.getWebView()).getLastLoadedUrl());

		// The page's redirect to the callback URL reaches the activity through the manifest's filter.
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(signIn(page)))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving through the package manager checks the manifest's intent filter for the
		// callback URL, not just the activity class.
		ResolveInfo target = app.getPackageManager().resolveActivity(callback, 0);
		assertEquals(TwitterWebOAuthActivity.class.getName(), target.activityInfo.name);
		// setClassName changes callback itself, so the repeat at the end of the test reuses this
		// now explicit intent.
		TwitterWebOAuthActivity connect = Robolectric.buildActivity(TwitterWebOAuthActivity.class,
				callback.setClassName(app, target.activityInfo.name)).setup().get();
		BackEnd.await(() -> connect.isFinishing());
		returnToShare();
		// Waits for any toast, then asserts its text, so a wrong toast fails with its message
		// instead of with a timeout.
		BackEnd.await(() -> ShadowToast.getTextOfLatestToast());
		assertEquals("Tweet posted", ShadowToast.getTextOfLatestToast());
		// Checked after the toast, when the tweet must already be recorded.
		assertEquals(before + 1, social.tweets().size());
		assertEquals(MESSAGE, last(social.tweets()));

		// Connected now: the tap tweets at once.
		assertNull(tap(R.id.twitterViewParent));
		BackEnd.await(() -> ShadowToast.getTextOfLatestToast());
		assertEquals("Tweet posted", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 2, social.tweets().size());

		offline();
		assertNull(tap(R.id.twitterViewParent));
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());

		// The same callback once more: its request token is gone, the exchange fails, the page closes.
		TwitterWebOAuthActivity again = Robolectric.buildActivity(TwitterWebOAuthActivity.class, callback).setup().get();
		// Only finishing is checked here; the test asserts no toast and no tweet count for this
		// case.
		BackEnd.await(() -> again.isFinishing());
	}
}
