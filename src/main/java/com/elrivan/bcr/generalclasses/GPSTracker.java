/*
 * Tracks the device's position as a LocationListener. The constructor checks which providers are
 * on, registers for updates from each enabled one and seeds the position from their last known
 * fixes. onLocationChanged then replaces it with each new fix until stopUsingGPS unregisters. The
 * getters read that one shared field and fall back to 0.0 when there is no fix.
 */
package com.elrivan.bcr.generalclasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;

import java.util.logging.Level;

/**
 * The device's location through LocationManager, from the network provider and, when it is on,
 * GPS (preferred). The last known fix is read at once and later fixes update it until
 * stopUsingGPS. A coordinate of 0.0 means no fix. With both providers off, canGetLocation is
 * false and showSettingsAlert offers the location settings; it shows a dialog, so the context
 * must be an Activity.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Updates come at most about once a minute and only after at least 10 metres of movement.
	 */
	private static final long MIN_TIME_MS = 60 * 1000;
	private static final float MIN_DISTANCE_M = 10;

	/**
	 * Kept for the settings dialog and the startActivity in its button.
	 */
	private final Context context;
	private final LocationManager locationManager;
	private boolean canGetLocation = false;
	private Location location;

	public GPSTracker(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Set from the provider state at construction only; later changes to the settings do
			// not update it.
			canGetLocation = network || gps;
			if (network) {
				// requestLocationUpdates with a listener and no looper delivers through the
				// calling thread's looper, so the tracker has to be built on a thread that has
				// one, such as the UI thread.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (gps) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
				Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				// The GPS fix replaces the network one only when it exists, so the network's last
				// fix stays otherwise.
				if (fix != null) {
					location = fix;
				}
			}
		} catch (Exception e) {
			MyApplication.logger.log(Level.SEVERE, "GPSTracker: " + e);
			BugSenseHandler.sendException(e);
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		// 0.0 is also a real coordinate, so callers cannot tell no fix from a point on the equator
		// or the prime meridian.
		return location == null ? 0.0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0.0 : location.getLongitude();
	}

	public void stopUsingGPS() {
		// Until this runs, the location manager keeps this listener, and so this object and its
		// context, referenced.
		locationManager.removeUpdates(this);
	}

	/**
	 * Location is off: asks whether to open the location settings.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(context)
				.setTitle("Location settings")
				.setMessage("Location is not enabled. Do you want to go to the settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Any later fix from either provider replaces the current one, so a network fix can
		// overwrite a more exact GPS fix.
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
