/*
 * Sets up a repeating broadcast to AlarmBroadcastReceiver through AlarmManager, every fifteen
 * minutes.
 */
package com.elrivan.bcr.generalclasses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.broadcastreceiver.AlarmBroadcastReceiver;

import java.util.logging.Level;

/**
 * Schedules the repeating alarm that AlarmBroadcastReceiver turns into a contact sync.
 */
public class AlarmHandler {

	public static void startSyncAlarm(Context context) {
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		// Context, receiver class and request code 0 are the same on every call, so each call
		// gives the same PendingIntent, and the new setRepeating replaces the earlier alarm
		// instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Elapsed-realtime time also counts while the device sleeps, and the _WAKEUP type wakes
		// it. The first broadcast comes fifteen minutes after this call and then one every fifteen
		// minutes.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
		MyApplication.logger.log(Level.INFO, "Sync alarm scheduled");
	}
}
