/*
 * ProgressDialog subclass whose static show builds, configures and displays one dialog in a single
 * call.
 */
package com.elrivan.bcr.generalclasses;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog. show creates one and shows it at once.
 */
public class ProgressDialogue extends ProgressDialog {

	public ProgressDialogue(Context context) {
		super(context);
	}

	/**
	 * Not cancelable, so it stays until the caller dismisses it.
	 */
	public static ProgressDialogue show(Context context, CharSequence title, CharSequence message) {
		// Like any dialog, it needs a context with a window, such as an Activity, and has to be
		// shown from the UI thread.
		ProgressDialogue dialog = new ProgressDialogue(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		// The dialog is already on screen when returned, and the caller keeps the reference in
		// order to dismiss it.
		dialog.show();
		return dialog;
	}
}
