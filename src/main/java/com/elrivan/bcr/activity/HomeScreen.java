/*
 * Navigation runs through replaceFragment and showPreviousFragment, which fragments reach through
 * FragmentChangeListener. Both force pending transactions to run at once and then call
 * updateTopBar, which asks the fragment now in the container whether the top bar and camera button
 * show. The activity owns the RoboSpice manager between onStart and onStop, and a single progress
 * dialog shared by the fragments. It also starts the phone composers and runs logout, which tears
 * down the queue, sync, preferences, database singletons and social connections before returning
 * to MainActivity.
 */
package com.elrivan.bcr.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.R;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.DeleteContactRequest;
import com.elrivan.bcr.database.DataSource;
import com.elrivan.bcr.database.EventsDatabase;
import com.elrivan.bcr.fragment.AboutFragment;
import com.elrivan.bcr.fragment.AddContactFragment;
import com.elrivan.bcr.fragment.CameraFragment;
import com.elrivan.bcr.fragment.ContactUsFragment;
import com.elrivan.bcr.fragment.ContactsPageFragment;
import com.elrivan.bcr.fragment.HomeScreenFragment;
import com.elrivan.bcr.fragment.SharePageFragment;
import com.elrivan.bcr.generalclasses.AlarmHandler;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.generalclasses.KeyboardHandler;
import com.elrivan.bcr.generalclasses.ProgressDialogue;
import com.elrivan.bcr.generalclasses.RoboSpiceService;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.elrivan.bcr.offlinemanager.QueueManager;
import com.elrivan.bcr.services.ContactSyncService;
import com.octo.android.robospice.SpiceManager;

import java.util.logging.Level;

import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.twitter.connect.TwitterConnectionFactory;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Host of every screen after login. It shows HomeScreenFragment first and keeps each later
 * fragment on the back stack under its tag, so earlier ones can be found and shown again. The top
 * bar leads to Home, Contacts, Add contact, About, Contact us and Share, opens the camera and logs
 * out.
 */
public class HomeScreen extends RoboFragmentActivity implements FragmentChangeListener, View.OnClickListener {

	/**
	 * The preceding tag of the home fragment: Back there leaves the app.
	 */
	private static final String EXIT = "exit";

	/**
	 * RoboGuice injects these views once the content view is set, so they are used only after
	 * setContentView in onCreate.
	 */
	@InjectView(R.id.homeScreenTopBar)
	private LinearLayout topBar;
	@InjectView(R.id.homeScreenHomeButton)
	private Button homeButton;
	@InjectView(R.id.homeScreenContactsButton)
	private Button contactsButton;
	@InjectView(R.id.homeScreenAddButton)
	private Button addButton;
	@InjectView(R.id.homeScreenAboutButton)
	private Button aboutButton;
	@InjectView(R.id.homeScreenContactUsButton)
	private Button contactUsButton;
	@InjectView(R.id.homeScreenShareButton)
	private Button shareButton;
	@InjectView(R.id.homeScreenCameraButton)
	private Button cameraButton;
	@InjectView(R.id.homeScreenLogoutButton)
	private Button logoutButton;

	/**
	 * Created with the activity but started only in onStart and stopped in onStop. Fragments
	 * submit their requests through getSpiceManager.
	 */
	private SpiceManager manager = new SpiceManager(RoboSpiceService.class);
	/**
	 * Holds the one progress dialog of this activity. showProgress replaces it only when it is
	 * null or no longer showing.
	 */
	private ProgressDialogue dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_screen);
		MyApplication.setCurrentActivity(this);
		homeButton.setOnClickListener(this);
		contactsButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		contactUsButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);

		// The user is logged in here. Apart from this, only a reboot schedules the contact sync.
		AlarmHandler.startSyncAlarm(getApplicationContext());

		// After a restart the fragment manager restores the screens itself.
		if (savedInstanceState == null) {
			// The home fragment is added under its own tag but without a back stack entry. Popping
			// every entry therefore always lands on it.
			BaseFragment home = new HomeScreenFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.homeScreenFragmentContainer, home, home.getTagString()).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with shouldStop in onStop, so requests run only while the activity is visible.
		manager.start(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.setCurrentActivity(this);
		// A fragment popped or restored while the activity was away may want a different top bar,
		// so the bar is refreshed here.
		updateTopBar();
	}

	@Override
	protected void onStop() {
		if (manager.isStarted()) {
			manager.shouldStop();
		}
		// Dismisses the dialog before the activity stops, so no dialog stays attached to a window
		// that is going away.
		stopProgress();
		super.onStop();
	}

	private BaseFragment getCurrentFragment() {
		// Every fragment placed in this container must extend BaseFragment, or this cast throws
		// ClassCastException. The result is null until the home fragment's commit has run.
		return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.homeScreenFragmentContainer);
	}

	private void updateTopBar() {
		BaseFragment current = getCurrentFragment();
		// With no fragment, both the top bar and the camera button are hidden.
		topBar.setVisibility(current != null && current.showTopBar() ? View.VISIBLE : View.GONE);
		cameraButton.setVisibility(current != null && current.showCameraButton() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Scans the back stack names linearly. Each entry is named with its fragment's tag by
	 * replaceFragment, so a match means that screen lies under the current one. The tag must not
	 * be null; showPreviousFragment checks this before calling.
	 */
	private boolean isOnBackStack(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pops every screen above the home fragment, which is never on the back stack.
	 */
	private void showHome() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			// Popping the first entry inclusively removes every entry. For example, a stack of
			// [Contacts, AddContact] is emptied and the home fragment shows. With no entries, home
			// is already showing and nothing happens.
			fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * A fragment this activity already holds (as PendingCardsFragment passes back its caller) is
	 * shown again and the screens above it go. A new fragment goes on top, even when an earlier one
	 * has its tag: popping that one would resume the screens below it on the way, and the home
	 * fragment's resume clears the filters FilterContactFragment has just applied. A null or home
	 * fragment shows the home at the bottom again, which is kept: replacing it would
	 * leave the load it starts on resuming running for a fragment that is gone.
	 */
	@Override
	public void replaceFragment(BaseFragment data, String backStackName) {
		FragmentManager fm = getSupportFragmentManager();
		MyApplication.logger.log(Level.INFO, "HomeScreen replaceFragment " + backStackName);
		if (data == null || Constants.HOME_FRAGMENT.equals(backStackName)) {
			showHome();
		} else if (fm.findFragmentByTag(backStackName) == data) {
			if (isOnBackStack(backStackName)) {
				// Flag 0 keeps the named entry and pops only what lies above it. For example, with
				// [Contacts, Filter, Pending] and the held Contacts instance, Filter and Pending
				// are popped and Contacts shows.
				fm.popBackStackImmediate(backStackName, 0);
			} else {
				// A held fragment with no back stack entry of its own is treated as the home
				// screen.
				showHome();
			}
		} else {
			// The entry gets the same name as the tag, so isOnBackStack and
			// popBackStackImmediate(name, 0) can find this screen later.
			fm.beginTransaction().replace(R.id.homeScreenFragmentContainer, data, backStackName)
					.addToBackStack(backStackName).commit();
		}
		// commit is asynchronous. Without this call, updateTopBar would still see the old fragment
		// in the container.
		fm.executePendingTransactions();
		updateTopBar();
	}

	/**
	 * Goes back to the current fragment's preceding tag. "exit" leaves the app; a tag no longer
	 * on the back stack (the home fragment's among them) shows home.
	 */
	@Override
	public void showPreviousFragment() {
		BaseFragment current = getCurrentFragment();
		// With no current fragment, the previous tag is treated as "exit" and Back leaves the app.
		String previous = current == null ? EXIT : current.getPreceddingFragmentTag();
		MyApplication.logger.log(Level.INFO, "HomeScreen showPreviousFragment " + previous);
		if (EXIT.equals(previous)) {
			finish();
			return;
		}
		if (previous != null && isOnBackStack(previous)) {
			// Pops back to the named entry and keeps it. For example, [Contacts, AddContact] with
			// previous tag Contacts drops AddContact and shows Contacts.
			getSupportFragmentManager().popBackStackImmediate(previous, 0);
		} else {
			showHome();
		}
		updateTopBar();
	}

	@Override
	public void onBackPressed() {
		// super is not called. Back always follows the fragments' preceding tags rather than the
		// default one-step pop.
		showPreviousFragment();
	}

	/**
	 * A Back key made in code has no event time. ContactsPageFragment sends such a pair on every
	 * list tap before it opens the next screen, so here it only closes the keyboard.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and the up events of such a pair are consumed, so neither reaches
		// onBackPressed. Only the up hides the keyboard, so it is hidden once per pair.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getEventTime() == 0) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				KeyboardHandler.hideKeyboard(this);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeScreenHomeButton:
			showHome();
			// showHome does not refresh the bar itself, so it is refreshed here.
			updateTopBar();
			break;
		case R.id.homeScreenContactsButton:
			openFromTopBar(new ContactsPageFragment());
			break;
		case R.id.homeScreenAddButton:
			openFromTopBar(new AddContactFragment());
			break;
		case R.id.homeScreenAboutButton:
			openFromTopBar(new AboutFragment());
			break;
		case R.id.homeScreenContactUsButton:
			openFromTopBar(new ContactUsFragment());
			break;
		case R.id.homeScreenShareButton:
			openFromTopBar(new SharePageFragment());
			break;
		case R.id.homeScreenCameraButton:
			openCamera();
			break;
		case R.id.homeScreenLogoutButton:
			LogoutUser();
			break;
		default:
			break;
		}
	}

	private String getCurrentTag() {
		BaseFragment current = getCurrentFragment();
		// With no fragment in the container, the home tag is reported.
		return current == null ? Constants.HOME_FRAGMENT : current.getTagString();
	}

	/**
	 * The current screen becomes the caller; a screen already showing is left as it is.
	 */
	private void openFromTopBar(BaseFragment fragment) {
		String caller = getCurrentTag();
		// For example, tapping Contacts while Contacts shows does nothing, so no second entry with
		// the same tag is stacked.
		if (caller.equals(fragment.getTagString())) {
			return;
		}
		Bundle args = new Bundle();
		args.putString("caller", caller);
		fragment.setArguments(args);
		replaceFragment(fragment, fragment.getTagString());
	}

	/**
	 * Opens the card camera as HomeScreenFragment does, with the current screen as caller.
	 */
	@Override
	public void openCamera() {
		// Unlike openFromTopBar, this does not compare with the current tag. A new CameraFragment
		// instance is always placed on top.
		BaseFragment fragment = new CameraFragment();
		Bundle args = new Bundle();
		args.putString("caller", getCurrentTag());
		fragment.setArguments(args);
		replaceFragment(fragment, fragment.getTagString());
	}

	@Override
	public SpiceManager getSpiceManager() {
		return manager;
	}

	@Override
	public DataHolder getData() {
		// The singleton outlives this activity, so held data is cleared explicitly by clearData on
		// logout.
		return DataHolder.getInstance();
	}

	/**
	 * Calls may repeat: a dialog already showing is kept.
	 */
	@Override
	public void showProgress() {
		// The activity's window is going away, so no dialog is shown on it.
		if (isFinishing()) {
			return;
		}
		if (dialog == null || !dialog.isShowing()) {
			dialog = ProgressDialogue.show(this, null, null);
		}
	}

	@Override
	public void stopProgress() {
		// Repeated calls, and calls made before any showProgress, do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void LogoutUser() {
		logout(null);
	}

	@Override
	public void LogoutUser(String sMsg) {
		logout(sMsg);
	}

	/**
	 * Used when the events reply is empty: logs out with no message.
	 */
	@Override
	public void noLoadingLogoutUser() {
		logout(null);
	}

	/**
	 * Stops the queue and sync services, clears the login and the data held for the user, and
	 * returns to the login screen, showing the message if there is one. Queued operations stay in
	 * the database.
	 */
	private void logout(String message) {
		MyApplication.logger.log(Level.INFO, "HomeScreen logout " + message);
		// Dismisses the dialog before anything else, so it is not left over the next screen.
		stopProgress();
		Context context = getApplicationContext();
		QueueManager.getInstance().clearOperationsAndStopService(context);
		QueueManager.getInstance().clear(context);
		stopService(new Intent(context, ContactSyncService.class));
		PreferencesHandler.clearPreferences(context);
		PreferencesHandler.pauseContactSyncService(context);
		clearData();
		// A null or empty message shows no toast.
		if (message != null && message.length() > 0) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		startActivity(new Intent(this, MainActivity.class));
		// finish removes this activity, so Back from the login screen does not return to the
		// logged-in screens.
		finish();
	}

	/**
	 * The clean-up of MainActivity.clearDatabase: held data, the database singletons and the
	 * Facebook and Twitter connections.
	 */
	private void clearData() {
		DataHolder data = DataHolder.getInstance();
		// The held data is cleared first, then the cards-loaded flag is reset, so the next user
		// starts a fresh load.
		data.clearData();
		data.resetCardsLoadedFlag();
		DataSource.clearInstance();
		EventsDatabase.clearInstance();
		// This cast requires the application class to be MyApplication.
		MyApplication application = (MyApplication) getApplicationContext();
		FacebookConnectionFactory f_factory = application.getFacebookConnectionFactory();
		if (f_factory != null) {
			// Removes every stored connection of that provider from the SQLite repository.
			application.getConnectionRepository().removeConnections(f_factory.getProviderId());
		}
		TwitterConnectionFactory t_factory = application.getTwitterConnectionFactory();
		if (t_factory != null) {
			application.getConnectionRepository().removeConnections(t_factory.getProviderId());
		}
	}

	@Override
	public void openCallComposer(String sPhone) {
		// ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
		// is needed.
		startComposer(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", sPhone, null)));
	}

	@Override
	public void openEmailComposer(String sEmail) {
		// SENDTO with a mailto URI limits the choice to mail apps.
		startComposer(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", sEmail, null)));
	}

	private void startComposer(Intent intent) {
		try {
			// When no app can handle the intent, startActivity throws ActivityNotFoundException.
			// The catch turns this into a toast instead of a crash.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyApplication.logger.log(Level.INFO, "No application for " + intent.getAction());
			Toast.makeText(this, "No application found for this action.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks first. With saveToPhone the contact goes to the phone's contacts app; otherwise it is
	 * deleted through the queue, which also removes it from the database and the contact list.
	 */
	public void showConfirmationDialog(final Contact contact, final boolean saveToPhone) {
		String message = saveToPhone ? "Save this contact to your phone's contacts?" : "Delete this contact?";
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (saveToPhone) {
							saveToPhoneContacts(contact);
						} else {
							deleteContact(contact);
						}
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// cancel only closes the dialog; the contact is left unchanged.
						d.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * getBody gives "" when the body could not be built, and nothing is queued then.
	 */
	private void deleteContact(Contact contact) {
		Context context = getApplicationContext();
		// The user, company, auth and application ids are read from preferences when the user
		// confirms, not when the dialog opens.
		DeleteContactRequest request = new DeleteContactRequest(PreferencesHandler.getUserId(context),
				PreferencesHandler.getCompanyId(context), contact, PreferencesHandler.getAuth(context),
				PreferencesHandler.getApplicationId(context));
		String body = request.getBody();
		// body must not be null here, because its length is read.
		if (body.length() > 0) {
			QueueManager.getInstance().addDeleteContactOperation(context, body, contact);
		} else {
			Toast.makeText(this, "The contact could not be deleted.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The phone number falls back to the mobile one when it is empty.
	 */
	private void saveToPhoneContacts(Contact contact) {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME,
				(contact.getFirstName() + " " + contact.getLastName()).trim());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE,
				contact.getPhone().length() > 0 ? contact.getPhone() : contact.getMobile());
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getemail());
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getCompany());
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getTitle());
		// Reuses startComposer, so a device with no contacts app gets the toast.
		startComposer(intent);
	}
}
