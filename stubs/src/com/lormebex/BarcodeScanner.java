package com.lormebex;

import android.graphics.Rect;

import com.elrivan.bcr.MyApplication;

import java.util.logging.Level;

/**
 * Stand-in for the licensed barcode SDK's static API (a native decoder sold with a licence for each
 * symbology). Its registration with a username and key always refuses, since no key is made here,
 * so no symbology is ever registered and the scanner decodes nothing. Only the members the app
 * calls.
 */
public class BarcodeScanner {

	/**
	 * What MWBregisterCode returns for every code: the key is not accepted.
	 */
	private static final int REGISTRATION_REFUSED = -1;

	/**
	 * Always refuses: the licence check stays in force.
	 */
	public static int MWBregisterCode(int codeMask, String userName, String key) {
		MyApplication.logger.log(Level.INFO, "BarcodeScanner: registration of code " + codeMask + " refused");
		return REGISTRATION_REFUSED;
	}

	public static void MWBsetDirection(int direction) {
	}

	public static void MWBsetActiveCodes(int codeMask) {
	}

	public static void MWBsetScanningRect(int codeMask, Rect rect) {
	}

	public static void MWBsetLevel(int level) {
	}

	/**
	 * The type of the last decoded code; 0, as nothing is ever decoded.
	 */
	public static int MWBgetLastType() {
		return 0;
	}

	/**
	 * Decodes a grayscale preview frame and returns the code's bytes, or null when none is found.
	 * Only registered symbologies are decoded, and none ever is, so this returns null.
	 */
	public static byte[] MWBscanGrayscaleImage(byte[] gray, int width, int height) {
		return null;
	}
}
