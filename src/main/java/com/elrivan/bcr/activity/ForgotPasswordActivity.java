/*
 * Screen that takes an e-mail address and sends a password-reset request through RoboSpice. A tap
 * on the send button runs performForgotPasswordRequest. That method checks the field is filled in,
 * matches validateEmail and that a network is available, and only then shows a progress dialog and
 * executes the request. The inner listener dismisses the dialog and turns the outcome into a
 * toast. The SpiceManager is started in onStart and stopped in onStop, so requests can only run
 * between those two calls.
 */
package com.elrivan.bcr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.broadcastreceiver.NetworkStatusReceiver;
import com.elrivan.bcr.generalclasses.ProgressDialogue;
import com.elrivan.bcr.generalclasses.RoboSpiceService;
import com.elrivan.bcr.resetpassword.ResetPasswordRequest;
import com.elrivan.bcr.resetpassword.ResetPasswordSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.web.client.ResourceAccessException;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ForgotPasswordActivity extends RoboActivity implements
		View.OnClickListener {
	
	@InjectView(R.id.forgotSendButton)
	private Button forgotButton;

	@InjectView(R.id.forgotCancelButton)
	private Button cancelButton;

	@InjectView(R.id.forgotPasswordEmailEditText)
	private EditText email;
	/**
	 * Guard set for the length of onClick and cleared before it returns; a click that arrives
	 * while it is set is ignored.
	 */
	private volatile boolean click = false;
	private SpiceManager manager = new SpiceManager(
			RoboSpiceService.class);
	private ProgressDialogue dialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);BugSenseHandler.initAndStartSession(this, getResources().getString(R.string.bugSenseAPI));
		setContentView(R.layout.forgot_password_layout);
		forgotButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		MyApplication.setCurrentActivity(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		manager.start(this);
	}

	@Override
	public void onStop() {
		// shouldStop is called only on a started manager, and the progress dialog is dismissed too
		// so it does not outlive the visible screen.
		if (manager.isStarted()) {
			manager.shouldStop();
		}
		stopProgress();
		super.onStop();
	}

	public void showProgress() {
		// A new dialog is shown only when none exists or the last one is no longer showing, so
		// repeated calls do not stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = ProgressDialogue.show(this, null, null);
		}
	}

	public void stopProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	public void performForgotPasswordRequest() {
		String e = email.getText().toString();
		// Checks run in order: empty field, then pattern, then connectivity. Each failure leaves
		// the screen idle with only a toast.
		if (e.length() == 0) {
			Toast.makeText(ForgotPasswordActivity.this,
					"Please enter your email", Toast.LENGTH_LONG).show();
		} else if (validateEmail(e)) {
			if (NetworkStatusReceiver.isNetworkAvailable(this)) {
				showProgress();
				manager.execute(
						new ResetPasswordSpiceService(
								new ResetPasswordRequest(e)),
						new ResetPasswordRequestListener());
			} else {
				Toast.makeText(ForgotPasswordActivity.this,
						"No internet connectivity, Please check your connection settings.",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					ForgotPasswordActivity.this,
					getResources().getString(R.string.EmailInvalidMessage),
					Toast.LENGTH_LONG).show();
		}

	}

	public boolean validateEmail(final String mail) {

		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(mail);
		return matcher.matches();
	}

	@Override
	public void onClick(View v) {

		if (!click) {
			click = true;
			switch (v.getId()) {

			case R.id.forgotCancelButton:
				finish();
				break;
			case R.id.forgotSendButton:
				performForgotPasswordRequest();
				break;
			}
			click = false;
		}

	}

	private class ResetPasswordRequestListener implements
			RequestListener<Object> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			stopProgress();
			Toast.makeText(
					ForgotPasswordActivity.this,
					getResources().getString(
							R.string.ForgotPasswordRequestFailedMessage),
					Toast.LENGTH_LONG).show();

		}

		/**
		 * Not a RequestListener callback; onRequestSuccess calls it when the service returns null
		 * or an Exception as the result. Null, ResourceAccessException and SocketTimeoutException
		 * count as a weak connection, and anything else as a failed request.
		 */
		public void onException(Exception exception) {
			if (exception == null
					|| exception instanceof ResourceAccessException
					|| exception instanceof SocketTimeoutException) {
				Toast.makeText(
						ForgotPasswordActivity.this,
						"Weak internet connectivity, Please check your connection settings.",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						ForgotPasswordActivity.this,
						getResources().getString(
								R.string.ForgotPasswordRequestFailedMessage),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onRequestSuccess(Object result) {
			stopProgress();
			if(result == null){
				onException(null);
			}else if(result instanceof Exception){
			    	onException((Exception)result);
			}else {
				String  response = (String)result;
				if (response.equals("200")) {
				Toast.makeText(
						ForgotPasswordActivity.this,
						getResources().getString(
								R.string.ForgotPasswordEmailSentText),
						Toast.LENGTH_LONG).show();
			} else if (response.equals("400")) {
				Toast.makeText(
						ForgotPasswordActivity.this,
						getResources().getString(
								R.string.ForgotPasswordAccountNotFoundMessage),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						ForgotPasswordActivity.this,
						getResources().getString(
								R.string.ForgotPasswordRequestFailedMessage),
						Toast.LENGTH_LONG).show();
			}
			email.setText("");}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on resume, not only in onCreate, so the application's current-activity
		// reference points back here after another screen was on top.
		MyApplication.setCurrentActivity(this);
	}
}
