/*
 * Hides the soft keyboard for whichever view currently has focus in the activity, and logs any
 * exception as a full stack trace instead of letting it propagate.
 */
package com.elrivan.bcr.generalclasses;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elrivan.bcr.MyApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

public class KeyboardHandler {

	public static void hideKeyboard(Activity activity) {
	    try {
	    	InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	        View view = activity.getCurrentFocus();
	        // With no focused view there is no window token to pass, so the call is skipped and
	        // the keyboard is left as it is.
	        if (view != null && inputManager != null){ 
	        	inputManager.hideSoftInputFromWindow((view == null ? null : view.getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		} 
		catch (Exception e) {
			StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    MyApplication.logger.log(Level.SEVERE, "********************************");
		    MyApplication.logger.log(Level.SEVERE, sw.toString());
		}
	}

}
