/*
 * Launch screen that routes straight on. It starts a crash-reporting session, then opens
 * HomeScreen when the keep-me-logged-in preference is set and the login screen otherwise, and
 * finishes itself so it does not stay on the back stack.
 */
package com.elrivan.bcr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

public class Splash extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the crash-reporting session fails to start, the stack trace is logged at SEVERE and
		// the launch carries on.
		try {
            BugSenseHandler.initAndStartSession(this, getResources().getString(R.string.bugSenseAPI));
		}
		catch (Exception e){
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE, "********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
		}
		setContentView(R.layout.splash_layout);
		startMainPage();
		MyApplication.setCurrentActivity(this);
	}

	public void startMainPage() {
		Intent i = null;

		if (PreferencesHandler.isKeepMeLoggedIn(getApplicationContext())) {
			// User details are logged here only on the auto-login path; the login screen logs them
			// itself after a successful sign-in.
			MyApplication.logUserDetails(getApplicationContext());
			i = new Intent(Splash.this, HomeScreen.class);
			
		} else {
			i = new Intent(Splash.this, MainActivity.class);
		}
		startActivity(i);
		finish();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.setCurrentActivity(this);
	}
}
