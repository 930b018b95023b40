/*
 * Re-arms the sync alarm through AlarmHandler on each broadcast it gets. It then starts the
 * QueueManager service only when NetworkStatusReceiver.isNetworkAvailable reports a connected
 * Wi-Fi or mobile network.
 */
package com.elrivan.bcr.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrivan.bcr.generalclasses.AlarmHandler;
import com.elrivan.bcr.offlinemanager.QueueManager;

public class DeviceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmHandler.startSyncAlarm(context);
		
		boolean isConnected = NetworkStatusReceiver.isNetworkAvailable(context);
		if(isConnected) {
			QueueManager qm = QueueManager.getInstance();
			qm.startService(context);
		}
	}
}
