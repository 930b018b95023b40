/*
 * Logs one line when five minutes pass without a call to onActivity. Construction and each
 * onActivity call cancel the pending callback and post a fresh one on a Handler bound to the
 * creating thread's looper. At most one idle callback is ever pending.
 */
package com.lormebex.cameraDemo;

import android.app.Activity;
import android.os.Handler;

import com.elrivan.bcr.MyApplication;

import java.util.logging.Level;

/**
 * The scanner's idle timer. Each scan restarts it, and after five minutes without one it only
 * logs: it never finishes the activity, which is HomeScreen, the host of every screen.
 */
final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler();
	private final String hostName;
	private final Runnable idle = new Runnable() {
		@Override
		public void run() {
			MyApplication.logger.log(Level.INFO, hostName + ": no scan for five minutes");
		}
	};

	InactivityTimer(Activity activity) {
		hostName = activity.getClass().getSimpleName();
		onActivity();
	}

	void onActivity() {
		handler.removeCallbacks(idle);
		handler.postDelayed(idle, INACTIVITY_DELAY_MS);
	}
}
