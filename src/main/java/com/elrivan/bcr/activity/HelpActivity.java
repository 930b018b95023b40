/*
 * Full-screen help page that closes on a tap anywhere in its parent layout. It registers itself as
 * the application's current activity on creation and again on every resume.
 */
package com.elrivan.bcr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;

public class HelpActivity extends Activity implements View.OnClickListener{
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, getResources().getString(R.string.bugSenseAPI));
		setContentView(R.layout.help_activity_layout);
		LinearLayout parent=(LinearLayout)findViewById(R.id.parentHelpLayout);
		parent.setOnClickListener(this);
		MyApplication.setCurrentActivity(this);
	}


	@Override
	public void onClick(View v) {
		// The parent layout is the only view given this listener, so any tap on it finishes the
		// activity.
		finish();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.setCurrentActivity(this);
	}
}
