/*
 * Editor for the text of one follow-up action, read from and written back to the shared
 * DataHolder. onCreate takes the clicked action and swaps in the stored action with the same label
 * when one exists. It prefills the field from the action's own value for the "Free Text" type, or
 * from the current note otherwise, and shows the default text as a hint when nothing is stored.
 * Close restores the selection from the clicked action and returns RESULT_CANCELED; Done writes
 * the text into a clone of the clicked action, saves it and returns RESULT_OK.
 */
package com.elrivan.bcr.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.generalclasses.DataHolder;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SubNoteActionActivity extends RoboActivity implements
		View.OnClickListener {

	@InjectView(R.id.subValueCloseButton)
	ImageView closeButton;

	@InjectView(R.id.subValueDoneButton)
	Button doneButton;

	@InjectView(R.id.addNoteEditText)
	EditText edit;

	@InjectView(R.id.subnoteTitle)
	TextView subnoteTitle;

	private FollowUpAction followUpAction = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, getResources().getString(R.string.bugSenseAPI));

		this.followUpAction = DataHolder.getInstance()
				.getClickedFollowUpActions();
		FollowUpAction action = DataHolder.getInstance().getFollowUpByLabel(
				this.followUpAction.getLabel());
		if (null != action) {
			this.followUpAction = action;
		}
		setContentView(R.layout.subvalue_note);
		closeButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		subnoteTitle.setText(followUpAction.getLabel());

		if (followUpAction.getType().equalsIgnoreCase("Free Text")) {
			String previousNote = followUpAction.getValue();
			if (!previousNote.equals("")) {
				edit.setText(previousNote);
			} else {
				edit.setHint(followUpAction.getDefaultText());
			}
		} else {
			String previousNote;
			// The current note wins; the previous note is used only when the current one is empty.
			if (!DataHolder.getInstance().getCurrentNote().equals("")) {
				previousNote = DataHolder.getInstance().getCurrentNote();
			} else {
				previousNote = DataHolder.getInstance()
						.getPreviousCurrentNote();
			}

			if (!previousNote.equals("")) {
				edit.setText(previousNote);
			} else {
				edit.setHint(followUpAction.getDefaultText());
			}
		}
		MyApplication.setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BugSenseHandler.closeSession(this);
	}

	/**
	 * Back is ignored, so only the close or done button leaves this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subValueCloseButton:
			DataHolder
					.getInstance()
					.setSelectedFollowUpActions(
							DataHolder.getInstance()
									.getClickedFollowUpActions().clone());
			cancelActivity();
			break;
		case R.id.subValueDoneButton:
			hideKeyboard();
			String enterStr = edit.getText().toString();

			// Only the "notes" type also updates the shared current note; other types keep the
			// text only in the action's value.
			if (followUpAction.getType().equalsIgnoreCase("notes")) {
				DataHolder.getInstance().setCurrentNote(enterStr);
			}
			
			// The clone comes from the clicked action, not from the label-matched action chosen in
			// onCreate. It is both passed to updatedSelectedFollowUpAction and set as the selected
			// action.
			FollowUpAction action = DataHolder.getInstance().getClickedFollowUpActions().clone();
			action.setValue(enterStr);
			DataHolder.getInstance().updatedSelectedFollowUpAction(action);
			
			DataHolder.getInstance().setSelectedFollowUpActions(
					action);
			
			setResult(RESULT_OK, null);
			finish();
			break;
		}

	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	private void cancelActivity() {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.setCurrentActivity(this);
	}
}
