/*
 * Drives a logged-in home screen under Robolectric to check the About page, the Contact us actions
 * and the office map. setUp logs in and waits for the screen to settle. Each test then navigates
 * by clicking views through tap, which returns the fragment now in the home screen's container.
 * device sets the location manager's shadow before a map opens, and map reads the Google map from
 * the fragment holding it. Back is pressed between scenarios, so each starts again from the
 * Contact us page.
 */
package com.elrivan.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.elrivan.bcr.activity.HomeScreen;
import com.elrivan.bcr.fragment.AboutFragment;
import com.elrivan.bcr.fragment.ContactUsFragment;
import com.elrivan.bcr.fragment.MapsFragment;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.login.BaseFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** About, Contact us, and the office map with directions from the device's location. */
@RunWith(NewProcessRunner.class)
public class InfoAndMapTest {

	/**
	 * The office position, expected both as the office marker and as the camera target; routes
	 * must end here within 1e-9 degrees.
	 */
	private static final LatLng OFFICE = new LatLng(37.739806, -121.942765);

	private Application app;
	private HomeScreen home;

	@Before
	public void setUp() throws Exception {
		app = BackEnd.setUp();
		BackEnd.login(BackEnd.ANN, BackEnd.ANN_PASSWORD);
		home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		// Tests start only once events have arrived and the latest dialog is no longer showing, so
		// the first tap lands on a settled screen with no dialog in front of it.
		BackEnd.await(() -> DataHolder.getInstance().getEvents().size() > 0
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	private BaseFragment current() {
		return (BaseFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeScreenFragmentContainer);
	}

	/**
	 * Returns the container's fragment straight after the click, so assertions on it rely on the
	 * click's navigation having completed synchronously.
	 */
	private BaseFragment tap(int id) {
		home.findViewById(id).performClick();
		return current();
	}

	/** The device: the network provider on or off, with that last fix (or none). */
	private void device(boolean on, Double lat, Double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(on);
		// GPS is always off, so the network provider alone decides whether location is on and what
		// the last fix is.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		Location fix = null;
		// lng is unboxed only when lat is given, so a latitude with a null longitude throws
		// NullPointerException; a null latitude leaves fix null, meaning no last known location.
		if (lat != null) {
			fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
		}
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	private GoogleMap map() {
		return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		BackEnd.idle();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aboutShowsTheVersionWithTheEnvironment() {
		assertTrue(tap(R.id.homeScreenAboutButton) instanceof AboutFragment);
		assertEquals("HomeScreenFragment", current().getArguments().getString("caller"));
		assertEquals("Version Number: 1.0", ((TextView) home.findViewById(R.id.aboutPageVersionView)).getText().toString());

		// Urls.ENV is static, so its value is saved and restored in finally even if the assertion
		// fails.
		int env = Urls.ENV;
		try {
			Urls.ENV = Constants.DEV;
			// Going Home and back to About builds the page anew, so the version text is read with
			// DEV in place.
			tap(R.id.homeScreenHomeButton);
			tap(R.id.homeScreenAboutButton);
			assertEquals("Version Number: 1.0 DEV", ((TextView) home.findViewById(R.id.aboutPageVersionView)).getText().toString());
		} finally {
			Urls.ENV = env;
		}
	}

	@Test
	public void contactUsCallsMailsAndOpensTheMap() {
		device(true, null, null);
		assertTrue(tap(R.id.homeScreenContactUsButton) instanceof ContactUsFragment);

		tap(R.id.contactUsPhoneButton);
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Only the part of the URI after its scheme is compared, so the check is against the bare
		// number from resources; the mail intent below checks the address the same way.
		assertEquals(app.getString(R.string.ContactPhoneNumber), dial.getData().getSchemeSpecificPart());
		tap(R.id.contactUsEmailButton);
		Intent mail = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(app.getString(R.string.EmailAddress), mail.getData().getSchemeSpecificPart());

		BaseFragment maps = tap(R.id.viewMapsButton);
		assertTrue(maps instanceof MapsFragment);
		// Both map buttons open MapsFragment, told apart only by getDirections: false for the
		// plain office view, true for directions.
		assertFalse(maps.getArguments().getBoolean("getDirections"));
		home.onBackPressed();
		assertTrue(current() instanceof ContactUsFragment);
		assertTrue(tap(R.id.getDirectionsButton).getArguments().getBoolean("getDirections"));
	}

	@Test
	public void mapShowsTheOfficeAndDrawsDirectionsFromTheDevice() throws Exception {
		// Location off: the office map needs none; directions ask for the location settings.
		device(false, null, null);
		tap(R.id.homeScreenContactUsButton);
		tap(R.id.viewMapsButton);
		// In the plain view the office is marker 0, with its info window already open.
		Marker office = map().getMarkers().get(0);
		assertEquals(OFFICE, office.getPosition());
		assertEquals("Sample Co Office", office.getTitle());
		assertEquals(app.getString(R.string.contactUsText), office.getSnippet());
		assertTrue(office.isInfoWindowShown());
		assertEquals(OFFICE, map().getCameraPosition().target);
		assertEquals(12f, map().getCameraPosition().zoom, 0f);
		home.onBackPressed();
		tap(R.id.getDirectionsButton);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(prompt).contains("Location is not enabled"));
		press(prompt, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		// Without a location, directions draw nothing, not even the office marker that the plain
		// view shows.
		assertTrue(map().getMarkers().isEmpty());
		home.onBackPressed();

		// Location on with no fix yet: no directions are drawn.
		device(true, null, null);
		tap(R.id.getDirectionsButton);
		// Location on but no last fix still gives no markers at all.
		assertTrue(map().getMarkers().isEmpty());
		home.onBackPressed();

		// Directions from San Francisco: "You are here", the office, and the route as a red line between them.
		device(true, 37.7749, -122.4194);
		tap(R.id.getDirectionsButton);
		GoogleMap map = map();
		// In directions mode the device marker comes first and the office second, and zoom drops
		// from the plain view's 12 to 8.
		assertEquals("You are here", map.getMarkers().get(0).getTitle());
		assertEquals(new LatLng(37.7749, -122.4194), map.getMarkers().get(0).getPosition());
		assertEquals(OFFICE, map.getMarkers().get(1).getPosition());
		assertEquals(8f, map.getCameraPosition().zoom, 0f);
		// The route arrives after the markers, so it is awaited; map is an effectively final local
		// so the lambda can read it.
		Polyline route = BackEnd.await(() -> map.getPolylines().isEmpty() ? null : map.getPolylines().get(0));
		List<LatLng> points = route.getPoints();
		assertEquals(new LatLng(37.7749, -122.4194), points.get(0));
		assertEquals(OFFICE.latitude, points.get(points.size() - 1).latitude, 1e-9);
		assertEquals(OFFICE.longitude, points.get(points.size() - 1).longitude, 1e-9);
		// Three points: the device position, one point between, and the office.
		assertEquals(3, points.size());
		assertEquals(Color.RED, route.getColor());
		assertEquals(5f, route.getWidth(), 0f);
		home.onBackPressed();

		// From Tokyo there is no driving route: the message, and Ok leaves the map.
		device(true, 35.6762, 139.6503);
		tap(R.id.getDirectionsButton);
		// Only a showing dialog with this exact title is accepted, since the latest dialog may
		// still be an earlier one.
		AlertDialog none = BackEnd.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && "Directions Not Available".equals(shadowOf(d).getTitle().toString()) ? d : null;
		});
		assertEquals("Sorry, we could not calculate driving directions from your location.", message(none));
		assertTrue(map().getPolylines().isEmpty());
		press(none, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(current() instanceof ContactUsFragment);

		// The map left before the route comes back: nothing more is shown.
		BackEnd.leaveBeforeBackgroundWork(() -> tap(R.id.getDirectionsButton), () -> home.onBackPressed());
		assertTrue(current() instanceof ContactUsFragment);
	}
}
