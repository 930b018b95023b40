/*
 * Reacts to a connectivity broadcast by checking Wi-Fi first and then mobile data, and stores the
 * result through PreferencesHandler.setConnection. If either network is up it starts the
 * QueueManager service; if neither is, it clears the queued operations and stops that service. The
 * static isNetworkAvailable is a separate, stricter check on the active network alone, which
 * DeviceBootReceiver calls without a receiver instance.
 */
package com.elrivan.bcr.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.offlinemanager.QueueManager;

public class NetworkStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// isConnectedOrConnecting counts a network that is still connecting as up, so the queue
		// can start before the link is fully usable.
		boolean isConnectedWifi = activeNetInfoWifi != null && activeNetInfoWifi.isConnectedOrConnecting();
		
		if(isConnectedWifi) {
			PreferencesHandler.setConnection(context, isConnectedWifi);
			startQueueManager(context);
		}
		else {
			NetworkInfo activeNetInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean isConnectedMobile = activeNetInfoMobile != null && activeNetInfoMobile.isConnectedOrConnecting();
			if(isConnectedMobile) {
				startQueueManager(context);
			} else {
				clearQueueManager(context);
			}
			// Reached only without Wi-Fi, so this saves the mobile result, which is false when
			// neither network is up.
			PreferencesHandler.setConnection(context, isConnectedMobile);
		}

	}
	
	public void startQueueManager(Context context) {
		QueueManager qm = QueueManager.getInstance();
		qm.startService(context);
	}
	
	public void clearQueueManager(Context context) {
		QueueManager qm = QueueManager.getInstance();
		qm.clearOperationsAndStopService(context);
	}
	
	public static boolean isNetworkAvailable(Context ctx) {
        boolean netAvailable = false;
        ConnectivityManager mConnectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        // A null means no active network, and any type other than Wi-Fi or mobile also leaves the
        // result false. Unlike onReceive, a network that is only connecting counts as unavailable
        // here.
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                netAvailable = info.isConnected();
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // mobile
                if (info.isConnected()) {
                	netAvailable = info.isConnected();
                }
            }
        }
        return netAvailable;
    }
}
