package com.bugsense.trace;

import android.content.Context;

import com.elrivan.bcr.MyApplication;

import java.util.logging.Level;

/**
 * Stand-in for the BugSense crash-reporting SDK (its service can't be reached here): sessions and
 * exceptions go to the app's logger instead of the vendor's collector.
 */
public class BugSenseHandler {

	/**
	 * The apiKey is ignored in this stub, where BugSense uses it to tie each report to the app's
	 * account.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		MyApplication.logger.log(Level.INFO, "Crash reporting session started");
	}

	public static void sendException(Exception e) {
		MyApplication.logger.log(Level.SEVERE, "Crash report: " + e);
	}

	public static void closeSession(Context context) {
		MyApplication.logger.log(Level.INFO, "Crash reporting session closed");
	}
}
