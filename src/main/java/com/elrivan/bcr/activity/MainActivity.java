/*
 * Login screen that checks the typed e-mail and password and sends them through RoboSpice. When
 * the response carries an auth token and an e-mail, it saves the session, starts the offline queue
 * service and opens HomeScreen. performLogin runs the checks, shows the progress dialog and calls
 * callLoginService; the inner listener dismisses the dialog and either moves on or shows a toast
 * or dialog. The last accepted e-mail is kept in the activity's private preferences and refills
 * the field on the next launch.
 */
package com.elrivan.bcr.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.R;
import com.elrivan.bcr.broadcastreceiver.NetworkStatusReceiver;
import com.elrivan.bcr.database.DataSource;
import com.elrivan.bcr.database.EventsDatabase;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.generalclasses.ProgressDialogue;
import com.elrivan.bcr.generalclasses.RoboSpiceService;
import com.elrivan.bcr.login.LoginRequest;
import com.elrivan.bcr.login.LoginResponse;
import com.elrivan.bcr.login.LoginSpiceService;
import com.elrivan.bcr.offlinemanager.QueueManager;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.twitter.connect.TwitterConnectionFactory;
import org.springframework.web.client.ResourceAccessException;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class MainActivity extends RoboActivity implements View.OnClickListener {

	@InjectView(R.id.loginPageUsernameEditText)
	private EditText emailInput;
	@InjectView(R.id.loginPagePasswordEditText)
	private EditText passwordInput;
	@InjectView(R.id.loginButton)
	private Button loginButton;

	@InjectView(R.id.keepMeLoggedInView)
	private CheckBox keepMeLoggedInView;

	@InjectView(R.id.keepMeLoggedInLabel)
	private TextView keepMeLoggedInLabel;

	@InjectView(R.id.forgotPasswordView)
	private TextView forgotPasswordView;

	private SpiceManager manager = new SpiceManager(
			RoboSpiceService.class);
	private ProgressDialogue dialog;

	/**
	 * Copied from the inputs by performLogin and read later by callLoginService; the success
	 * listener also passes the password on when saving login data.
	 */
	private String password;

	private String email;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		BugSenseHandler.initAndStartSession(this, getResources().getString(R.string.bugSenseAPI));
		setContentView(R.layout.login_layout);
		PreferencesHandler.pauseContactSyncService(this);
		// Created up front so the null check in showProgress passes; showProgress then replaces it
		// with the dialog returned by ProgressDialogue.show.
		dialog = new ProgressDialogue(MainActivity.this);
		loginButton.setOnClickListener(this);
		emailInput.setText(this.getPreferences(MODE_PRIVATE).getString(
				"emailInput", ""));
		forgotPasswordView.setOnClickListener(this);
		keepMeLoggedInLabel.setOnClickListener(this);
		MyApplication.setCurrentActivity(this);
	}

	private void showProgress() {
		if (dialog != null && !dialog.isShowing()) {
			dialog = ProgressDialogue.show(this, null, null);
		}
	}

	private void stopProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void performLogin() {

		email = emailInput.getText().toString().toLowerCase();

		if (email.length() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.EmailEmptyMessage),
					Toast.LENGTH_SHORT).show();

		} else if (!validateEmail(email)) {
			Toast.makeText(this,
					getResources().getString(R.string.EmailInvalidMessage),
					Toast.LENGTH_SHORT).show();
		} else {
			// The e-mail is remembered as soon as it passes validation, even if the password then
			// turns out empty or the network is down.
			this.getPreferences(MODE_PRIVATE).edit()
					.putString("emailInput", emailInput.getText().toString())
					.commit();
			password = passwordInput.getText().toString();

			if (password.length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.PasswordEmptyMessage),
						Toast.LENGTH_SHORT).show();
			} else if (NetworkStatusReceiver.isNetworkAvailable(this)) {
				showProgress();
				callLoginService();

			} else {
				Toast.makeText(
						this,
						"No internet connectivity, Please check your connection settings.",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private void callLoginService() {
		manager.execute(new LoginSpiceService(new LoginRequest(email,
				password)), new LoginRequestListener());

	}

	
	private class LoginRequestListener implements RequestListener<Object>{

		/**
		 * A failed request empties the password field and shows the modal failure dialog.
		 */
		@Override
		public void onRequestFailure(SpiceException arg0) {
			clearInputBoxes();
			stopProgress();
			showFailedLoginMessage();
			
		}
		/**
		 * Called from onRequestSuccess when the service returns null or an Exception as its
		 * result. Connection-type errors keep the password and show a toast; any other exception
		 * clears the password and shows the failure dialog.
		 */
		public void onException(Exception exception){
			if (exception == null
					|| exception instanceof ResourceAccessException
					|| exception instanceof SocketTimeoutException) {
				Toast.makeText(
						MainActivity.this,
						"Weak internet connectivity, Please check your connection settings.",
						Toast.LENGTH_LONG).show();
			}else {
				clearInputBoxes();
				showFailedLoginMessage();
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
				LoginResponse data = (LoginResponse)result;
				// Login proceeds only with a non-empty token and e-mail; a null or empty token
				// leaves the screen as it is.
				String authToken = data.getAuthKey();
				if (authToken != null && authToken.length() > 0) {
					if (data.getEmail() != null && data.getEmail().length() > 0) {
						// Stores the token, e-mail, user and company ids, the keep-me-logged-in
						// choice and the password; the queue service and user logging start only
						// after this save.
						PreferencesHandler.saveLoginData(getApplicationContext(), authToken,data.getEmail(),data.getUser().getId(),data.getUser().getCompany().getCompanyId(),keepMeLoggedInView.isChecked(),true,password);
						QueueManager.getInstance().startService(MainActivity.this);
						MyApplication.logUserDetails(getApplicationContext());
						gotoHomeScreen();
						
					}
					else{
						clearInputBoxes();
						Toast.makeText(MainActivity.this.getApplicationContext(),
								getResources().getString(R.string.loginFailedMessage), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
	}

	/**
	 * Resets the shared DataHolder filter and its contact and event lists, drops the DataSource
	 * and EventsDatabase instances, and removes stored Facebook and Twitter connections. Each
	 * provider is skipped when the application has no factory for it.
	 */
	public void clearDatabase() {
		DataHolder data = DataHolder.getInstance();
		data.clearFilter();
		data.getContacts().clear();
		data.getEvents().clear();
		DataSource.clearInstance();
		EventsDatabase.clearInstance();
		FacebookConnectionFactory f_factory = ((MyApplication) getApplicationContext())
				.getFacebookConnectionFactory();
		if (f_factory != null) {
			((MyApplication) getApplicationContext()).getConnectionRepository()
					.removeConnections(f_factory.getProviderId());
		}
		TwitterConnectionFactory t_factory = ((MyApplication) getApplicationContext())
				.getTwitterConnectionFactory();

		if (t_factory != null) {
			((MyApplication) getApplicationContext()).getConnectionRepository()
					.removeConnections(t_factory.getProviderId());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		manager.start(this);
	}

	@Override
	public void onStop() {
		if (manager.isStarted()) {
			manager.shouldStop();
		}
		stopProgress();
		super.onStop();
	}

	private void showFailedLoginMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
				.setTitle(
						getResources().getString(R.string.loginFailedDialogTitle))
				.setMessage(
						getResources().getString(
								R.string.loginFailedDialogDescription))
				.setNeutralButton(
						getResources().getString(
								R.string.loginFailedDialogButtonText),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.cancel();
							}
						});
		AlertDialog d = builder.create();
		d.show();
	}

	/**
	 * Empties only the password field, leaving the e-mail in place for another try.
	 */
	private void clearInputBoxes() {
		passwordInput.setText("");
	}

	private void gotoHomeScreen() {
		Intent i = new Intent(MainActivity.this, HomeScreen.class);
		startActivity(i);
		// Finishing takes the login screen off the back stack, so back from HomeScreen does not
		// return to it.
		finish();
	}

	public boolean validateEmail(final String mail) {

		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(mail);
		return matcher.matches();
	}

	/**
	 * Back ends the whole process with status 0 rather than just closing this screen.
	 */
	@Override
	public void onBackPressed() {
		System.exit(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.keepMeLoggedInView:

			if (keepMeLoggedInView.isChecked()) {
				keepMeLoggedInView.setChecked(false);
			} else {
				keepMeLoggedInView.setChecked(true);
			}
			break;
		case R.id.keepMeLoggedInLabel:

			// The label flips the check box state, so tapping its text toggles the option.
			if (keepMeLoggedInView.isChecked()) {
				keepMeLoggedInView.setChecked(false);
			} else {
				keepMeLoggedInView.setChecked(true);
			}
			break;
		case R.id.forgotPasswordView:
			gotoForgorPassword();
			break;
		case R.id.loginButton:
			// Clickability is off only for the synchronous checks in performLogin; the login
			// request itself completes later on the listener.
			loginButton.setClickable(false);
			performLogin();
			loginButton.setClickable(true);
			break;

		default:
			break;
		}

	}

	private void gotoForgorPassword() {
		Intent i = new Intent(MainActivity.this, ForgotPasswordActivity.class);
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.setCurrentActivity(this);
	}
}
