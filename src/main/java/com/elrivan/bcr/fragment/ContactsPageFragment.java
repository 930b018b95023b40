/*
 * Lists the contacts kept in the DataHolder singleton and narrows them by a search box and by
 * DataHolder's filters. It also shows a summary line of pending cards and active filters, and
 * navigates to detail, filter and pending-card screens. On the first view creation, while
 * DataHolder's loaded flag is unset, it reads contacts from DataSource in an AsyncTask and fills
 * the adapter. It observes DataHolder from onResume to onStop, and each notification re-reads the
 * pending queue and redraws the list on the UI thread. Tapping a contact marks it opened in the
 * list at once and in storage in the background.
 */
package com.elrivan.bcr.fragment;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.R;
import com.elrivan.bcr.adapter.ContactListAdapter;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.database.DataSource;
import com.elrivan.bcr.database.Queue;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.generalclasses.KeyboardHandler;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.elrivan.bcr.observers.Observer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import roboguice.inject.InjectView;

public class ContactsPageFragment extends BaseFragment implements Observer {

	private ListView contactList;
	private ContactListAdapter adapter;

	@InjectView(R.id.contactsPageSearchBox)
	private EditText searchBox;

	@InjectView(R.id.contactsPageFilterButton)
	private Button filter;

	/**
	 * Set for the duration of a switch in onClick and cleared afterwards; a click arriving while
	 * it is true is ignored.
	 */
	private volatile boolean click = false;

	@InjectView(R.id.contactProcessingImagebutton)
	private TextView processingArrowButton;

	@InjectView(R.id.contactProcessingView)
	private TextView processingView;

	private static String TAG = ContactsPageFragment.class.getSimpleName();

	@Override
	public String getPreceddingFragmentTag() {
		return "HomeScreenFragment";
	}

	@Override
	public String getTagString() {
		return "ContactsFragment";
	}

	public ContactsPageFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.contacts_layout, container, false);
		contactList = (ListView) view.findViewById(R.id.contactPageListView);
		// The adapter starts on DataHolder's filtered list; onResume and onNotify later swap in
		// data through updateListViewContacts.
		adapter = new ContactListAdapter(getActivity(),
				R.layout.contacts_item_layout, DataHolder.getInstance()
						.getFilteredContacts());
		return view;

	}

	@Override
	public void onStop() {
		((FragmentChangeListener) getActivity()).stopProgress();
		// Matches addObserver in onResume, so onNotify is only delivered between resume and stop.
		DataHolder.getInstance().removeObserver(this);
		super.onStop();

	}

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

		MyApplication.logger.log(
				Level.INFO,
				"Processing "
						+ DataHolder.getInstance().getCardsInProcessing()
						+ "--");

		// Registers before reading counts, then refreshes the pending contacts for the current
		// user from the Queue so the summary and list reflect it.
		DataHolder.getInstance().addObserver(this);
		DataHolder
				.getInstance()
				.updatePendingCardContact(
						Queue.getInstance(getActivity()).getPendingCardsList(
								PreferencesHandler.getUserId(getActivity())));
		setProcessingView(DataHolder.getInstance().getCardsInProcessing(),
				DataHolder.getInstance().getFilterCount());
		updateListViewContacts();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	// Sends a back key press and release to the activity.
	public void dispatchDoneKey() {

		getActivity().dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		getActivity().dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		contactList.setAdapter(adapter);
		contactList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {

						// A tap on the long-pressed row does nothing beyond the back key; any
						// other tap clears the long-press mark and opens the contact.
						dispatchDoneKey();
						if (!adapter.isLongPressedItem(position)) {
							adapter.resetLongPressedItem();
							Contact contact = adapter.getItem(position);
							// Only unopened contacts are marked: the adapter row changes
							// immediately and storage is updated by a background task.
							if (!contact.isOpened()) {
								adapter.setItemOpened(position);
								new updateDatabaseSetOpened()
										.execute(contact);
							}
							showContactDetails(contact);
						}

					}
				});
		contactList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// Returning true consumes the long press, so the item click listener is
						// not also called for it.
						adapter.setLongPressedItem(position);
						adapter.notifyDataSetChanged();
						return true;
					}
				});
		filter.setOnClickListener(this);

		processingArrowButton.setOnClickListener(this);
		// Cleared before the watcher is attached, so this reset does not trigger a filter pass.
		searchBox.setText("");
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {

				// Every text change re-filters from DataHolder's filtered list, not from the
				// adapter's current rows.
				adapter.updateDataSet(filterContacts(text.toString()));
				adapter.notifyDataSetChanged();
			}
		});
		// Contacts are read from the database only once; downloadCallback sets the flag checked
		// here.
		if (!DataHolder.getInstance().getCardsLoadedFlag()) {
			showProgress();
			new loadContactsFromDatabase().execute();
		}
	}

	/**
	 * Builds the summary text. For example, processing 2 and filters 1 give "2 Cards Pending\n1
	 * Filter Applied". The arrow is shown only when the text has a pending part and pending
	 * contacts exist. Everything is hidden when both counts are zero.
	 */
	private void setProcessingView(int processing, int filters) {
		String pendingText = "";
		if (processing > 0) {
			if (processing == 1) {
				pendingText = "1 Card Pending";
			} else {
				pendingText = processing + " Cards Pending";
			}
		}

		if (filters > 0) {
			if (pendingText.length() > 0) {
				pendingText += "\n";
			}
			if (filters == 1) {
				pendingText += "1 Filter Applied";
			} else {
				pendingText += filters + " Filters Applied";
			}
		}

		if (pendingText.length() > 0) {
			processingView.setText(pendingText);
			processingView.setVisibility(View.VISIBLE);
			if (pendingText.contains("Pending")
					&& DataHolder.getInstance().getPendingCardContacts().size() > 0) {
				processingArrowButton.setVisibility(View.VISIBLE);
			} else {
				processingArrowButton.setVisibility(View.GONE);
			}
		} else {
			processingView.setText("");
			processingView.setVisibility(View.GONE);
			processingArrowButton.setVisibility(View.GONE);
		}

	}

	/**
	 * For an empty filter returns DataHolder's list itself; otherwise matches case-insensitively
	 * on a first or last name prefix or a company substring. Example: "jo" keeps first name "John"
	 * and company "Major Ltd" but not last name "Ajo".
	 */
	private List<Contact> filterContacts(String filter) {
		List<Contact> filtered;
		if (filter.length() == 0) {

			filtered = DataHolder.getInstance().getFilteredContacts();
		} else {
			filtered = new ArrayList<Contact>();
			for (int i = 0; i < DataHolder.getInstance().getFilteredContacts()
					.size(); i++) {
				Contact c = DataHolder.getInstance().getFilteredContacts()
						.get(i);
				filter = filter.toLowerCase();
				if (c.getFirstName().toLowerCase().startsWith(filter)
						|| c.getLastName().toLowerCase().startsWith(filter)) {

					filtered.add(c);

				} else if (c.getCompany().toLowerCase().contains(filter)) {

					filtered.add(c);
				}

			}
			// The toast appears only for a non-empty search with no matches.
			if (filtered.size() == 0) {
				Toast.makeText(getActivity(), "No contact found!",
						Toast.LENGTH_SHORT).show();
			}
		}
		return filtered;
	}

	private void showProgress() {
		((FragmentChangeListener) getActivity()).showProgress();
	}

	private void stopProgress() {

		// getActivity() returns null once the fragment is detached, and this is called from an
		// AsyncTask result that can arrive after that.
		if (getActivity() != null)
			((FragmentChangeListener) getActivity()).stopProgress();
	}

	private void showContactDetails(Contact contact) {
		DataHolder.getInstance().setSelectedContact(contact);

		BaseFragment fr = new ContactDetailFragment();
		// Any value other than -1 from isUnrecognizedBarcode opens BadImageFragment; otherwise a
		// status of "Expired", "BadImage" or "Rejected" in any case does too, and every other
		// contact gets ContactDetailFragment.
		if (DataHolder.getInstance().getSelectedContact().isUnrecognizedBarcode() != -1)
			fr = new BadImageFragment();
		else if (DataHolder.getInstance().getSelectedContact().getStatus() != null) {

			String status = DataHolder.getInstance().getSelectedContact()
					.getStatus();
			if (status.equalsIgnoreCase("Expired")
					|| status.equalsIgnoreCase("BadImage")
					|| status.equalsIgnoreCase("Rejected"))

				fr = new BadImageFragment();

		}

		// The filter is cleared before leaving, and the "caller" argument tells the next screen
		// which tag sent it.
		DataHolder.getInstance().clearFilter();
		Bundle b = new Bundle();
		b.putString("caller", getTagString());
		fr.setArguments(b);
		FragmentChangeListener fc = (FragmentChangeListener) getActivity();
		fc.replaceFragment(fr, fr.getTagString());

	}

	/**
	 * doInBackground reads the database off the UI thread; onPostExecute runs on the UI thread,
	 * where the adapter may be touched.
	 */
	public class loadContactsFromDatabase extends
			AsyncTask<Void, Void, List<Contact>> {

		@Override
		protected List<Contact> doInBackground(Void... arg0) {
			return getAllContacts();

		}

		@Override
		public void onPostExecute(List<Contact> contacts) {
			DataHolder.getInstance().setContacts(contacts);
			downloadCallback();

		}

	}

	private class updateDatabaseSetOpened extends
			AsyncTask<Contact, Void, Void> {

		@Override
		protected Void doInBackground(Contact... params) {
			// With no argument nothing is marked.
			if (params != null && params.length > 0) {
				setContactOpened(params[0]);
			}
			return null;
		}

	}

	/**
	 * Runs on a background thread. Contacts with a positive id are found by id, others by insert
	 * id; only the first match is flagged. Afterwards DataHolder's filtered list is set to null
	 * and the change is written through DataSource.
	 */
	private void setContactOpened(Contact contact) {
		DataHolder data = DataHolder.getInstance();
		if (contact.getId() > 0) {
			for (int i = 0; i < data.getContacts().size(); i++) {
				if (data.getContacts().get(i).getId() == contact.getId()) {
					data.getContacts().get(i).setOpened(true);
					break;
				}
			}
		} else {
			for (int i = 0; i < data.getContacts().size(); i++) {
				if (data.getContacts().get(i).getInsertId() == contact
						.getInsertId()) {
					data.getContacts().get(i).setOpened(true);
					break;
				}
			}
		}

		data.setFilteredContacts(null);
		DataSource.getInstance(getActivity()).contactOpened(contact);

	}

	@Override
	public void onNotify() {
		// The update runs via runOnUiThread because it touches views; the null checks skip work
		// before onCreateView has set the fields.
		Runnable updater = new Runnable() {

			@Override
			public void run() {

				if (processingView != null) {
					DataHolder
							.getInstance()
							.updatePendingCardContact(
									Queue.getInstance(getActivity())
											.getPendingCardsList(
													PreferencesHandler
															.getUserId(getActivity())));
					setProcessingView(DataHolder.getInstance()
							.getCardsInProcessing(), DataHolder.getInstance()
							.getFilterCount());
				}
				if (adapter != null) {

					updateListViewContacts();
				}

			}
		};
		getActivity().runOnUiThread(updater);

	}

	/**
	 * With an empty search box the list shows either the refreshed filtered list or, with no
	 * filters, all contacts; with text, filters are refreshed first and the search is applied on
	 * top.
	 */
	private void updateListViewContacts() {
		if (searchBox.getText().toString().length() == 0) {

			if (DataHolder.getInstance().getFilterCount() > 0) {
				DataHolder.getInstance().refreshFilterContacts();
				adapter.updateDataSet(DataHolder.getInstance()
						.getFilteredContacts());
			} else {
				adapter.updateDataSet(DataHolder.getInstance().getContacts());
			}
			adapter.notifyDataSetChanged();
		} else {

			if (DataHolder.getInstance().getFilterCount() > 0) {
				DataHolder.getInstance().refreshFilterContacts();

			}
			adapter.updateDataSet(filterContacts(searchBox.getText().toString()));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean showTopBar() {
		return true;
	}

	@Override
	public boolean showCameraButton() {
		return true;
	}

	/**
	 * Any failure is logged, reported and turns into an empty list, so the caller always gets a
	 * list. An SQLiteException also waits one second before returning.
	 */
	private List<Contact> getAllContacts() {
		List<Contact> allContacts;
		try {

			DataSource ds = DataSource.getInstance(getActivity());
			allContacts = ds.getAllContacts();

		} catch (SQLiteException e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			BugSenseHandler.sendException(e);
			try {
				Thread.sleep(1000);
			} catch (Exception e1) {
				StringWriter sw1 = new StringWriter();
				PrintWriter pw1 = new PrintWriter(sw1);
				e.printStackTrace(pw1);
				MyApplication.logger.log(Level.SEVERE,
						"********************************");
				MyApplication.logger.log(Level.SEVERE, sw1.toString());
				BugSenseHandler.sendException(e);
			}
			allContacts = new ArrayList<Contact>();

		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			BugSenseHandler.sendException(e);
			allContacts = new ArrayList<Contact>();

		}

		return allContacts;

	}

	/**
	 * The list returned by saveContacts replaces DataHolder's contacts, after which the pending
	 * contacts are rebuilt for the current user; exceptions are reported and logged, not thrown.
	 */
	private void saveContactsToDatabase() {
		try {
			DataHolder.getInstance().setContacts(
					DataSource.getInstance(getActivity()).saveContacts(
							DataHolder.getInstance().getContacts()));
			DataHolder
					.getInstance()
					.updatePendingCardContact(
							Queue.getInstance(getActivity())
									.getPendingCardsList(
											PreferencesHandler
													.getUserId(getActivity())));
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,
					"********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
		}

	}

	public class saveContacts extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			saveContactsToDatabase();
			return null;
		}

	}

	/**
	 * Setting the loaded flag stops later views from reloading; the progress indicator shown in
	 * onViewCreated is hidden here.
	 */
	private void downloadCallback() {
		DataHolder.getInstance().setCardsLoadedFlag();
		adapter.updateDataSet(DataHolder.getInstance().getContacts());
		adapter.notifyDataSetChanged();
		stopProgress();

	}

	@Override
	public void onClick(View v) {

		if (!click) {
			click = true;
			switch (v.getId()) {
			case R.id.contactsPageFilterButton:
				KeyboardHandler.hideKeyboard(getActivity());
				BaseFragment fr = new FilterContactFragment();
				Bundle b = new Bundle();
				b.putString("caller", getTagString());
				fr.setArguments(b);
				FragmentChangeListener fc = (FragmentChangeListener) getActivity();
				fc.replaceFragment(fr, fr.getTagString());
				break;
			// Reachable only when setProcessingView has made the arrow visible, i.e. pending text
			// exists and pending contacts are present.
			case R.id.contactProcessingImagebutton:
				showPendingCardsContact();
			}
			click = false;
		}

	}

	/**
	 * The progress shown here is not stopped in this method; onStop calls stopProgress on the host
	 * when this fragment stops.
	 */
	private void showPendingCardsContact() {
		showProgress();
		BaseFragment fr = new PendingCardsFragment();
		DataHolder.getInstance().clearFilter();
		Bundle b = new Bundle();
		b.putString("caller", getTagString());
		fr.setArguments(b);
		FragmentChangeListener fc = (FragmentChangeListener) getActivity();
		fc.replaceFragment(fr, fr.getTagString());
	}

}
