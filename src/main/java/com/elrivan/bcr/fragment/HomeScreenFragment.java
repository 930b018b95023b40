/*
 * Runs the home screen: an event dropdown, a three-way scan-type toggle, and buttons that open the
 * camera, a barcode capture screen, help or the add-contact form. Each resume shows the progress
 * indicator and fills the shared DataHolder in stages. Events come from the web service when
 * online, or from EventsDatabase when offline. Contacts then come from the local DataSource, or
 * from the contacts service when the database is empty and the network is up. Network replies
 * arrive through RoboSpice listeners, and database work runs in AsyncTasks whose onPostExecute
 * continues the chain on the UI thread. Most successful paths end in endOperation.
 */
package com.elrivan.bcr.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.R;
import com.elrivan.bcr.activity.HelpActivity;
import com.elrivan.bcr.adapter.EventDropdownAdapter;
import com.elrivan.bcr.broadcastreceiver.NetworkStatusReceiver;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.ContactRequest;
import com.elrivan.bcr.contacts.Contacts;
import com.elrivan.bcr.contacts.ContactsSpiceService;
import com.elrivan.bcr.database.DataSource;
import com.elrivan.bcr.database.EventsDatabase;
import com.elrivan.bcr.database.Queue;
import com.elrivan.bcr.events.Event;
import com.elrivan.bcr.events.EventRequest;
import com.elrivan.bcr.events.EventsSpiceService;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.lormebex.cameraDemo.ActivityCapture;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import roboguice.inject.InjectView;

/**
 * Every cast of getActivity() here assumes the host activity implements FragmentChangeListener.
 * The fragment is also the click listener for the six tappable views, which all arrive in onClick.
 */
public class HomeScreenFragment extends BaseFragment
{
	private Spinner spinner;
	private Button addCard;
	private ImageView captureImage;
	
	@InjectView(R.id.BarCodeOption)
	private TextView barCodeOption;
	@InjectView(R.id.businessCardOption)
	private TextView businessCardOption;
	@InjectView(R.id.QRCodeOption)
	private TextView qrCodeOption;
	@InjectView(R.id.homeScreenHelpBtn)
	private TextView helpBtn;
	
	/**
	 * Built in onCreate over DataHolder's event list and refreshed through updateData whenever
	 * that list is replaced.
	 */
	private EventDropdownAdapter adapter;
	/**
	 * Set while a click is handled and cleared at the end of onClick, so a click that arrives
	 * while it is set is ignored.
	 */
	private volatile boolean click=false;
	
	@Override
	public String getPreceddingFragmentTag()
	{
		return "exit";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Created before any view exists so onViewCreated can attach it at once; it starts with
		// whatever events DataHolder already holds, possibly none.
		adapter=new EventDropdownAdapter(getActivity(), R.layout.events_item_layout, DataHolder.getInstance().getEvents());
		adapter.setDropDownViewResource(R.layout.events_item_layout);
		DataHolder.getInstance().clearFilter();
	}
	
	@Override
	public String getTagString()
	{
		return "HomeScreenFragment";
	}

	@Override
	public void onStop()
	{
		MyApplication.logger.log(Level.INFO, HomeScreenFragment.class.getSimpleName()+"onStop()");
		// Hides the indicator shown in onResume, so a load still running when the screen stops
		// does not leave it on screen.
		stopProgress();
		super.onStop();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Resets the 401 retry counter so each visit to the screen gets a fresh budget of event
		// reloads.
		reqCount=0;
		MyApplication.logger.log(Level.INFO, HomeScreenFragment.class.getSimpleName()+"OnResume()");
		// The progress is shown before a load path is chosen; the chain below hides it in
		// endOperation or in its failure branches.
		showProgress();
		DataHolder.getInstance().clearFilter();
		// Three paths: with no events, a full load starts with events; with events but no
		// contacts, only contacts load, from the database first; with both present, only the UI
		// refresh in endOperation runs.
		if(DataHolder.getInstance().getEvents().size()==0)
			loadEvents();
		else
		{
			if(DataHolder.getInstance().getContacts().size()==0)
			{
				MyApplication.logger.log(Level.INFO, "Loading contacts");
				new loadContactsFromDatabase().execute();
			}
			else
			{
				MyApplication.logger.log(Level.INFO, "Ending Operation");
				endOperation();
			}
		}
		// Restores the toggle from the saved scan type; updateOptions also writes the same value
		// back to preferences.
		updateOptions(PreferencesHandler.getSelectedScanType(getActivity()));
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.home_screen_fragment_layout, container, false);
		spinner=(Spinner)view.findViewById(R.id.eventsSpinner);
		addCard=(Button)(view.findViewById(R.id.homeFragmentAddCardButton));
		captureImage=(ImageView)view.findViewById(R.id.homePageCaptureImage);
		return view;
	}
	
	private void showProgress()
	{
		((FragmentChangeListener) getActivity()).showProgress();
	}
	
	private void stopProgress()
	{
		((FragmentChangeListener) getActivity()).stopProgress();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		spinner.setAdapter(adapter);
		// Restores the position held in DataHolder; endOperation later clamps and reapplies the
		// position saved in preferences once the events are known.
		spinner.setSelection(DataHolder.getInstance().getSelectedEventPosition());
		spinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				MyApplication.logger.log(Level.INFO,"Selected --"+ position);
				PreferencesHandler.setSelectedEventPosition(getActivity(), position);
				DataHolder.getInstance().setSelectedEventPosition(position);
				PreferencesHandler.setSelectedEventId(getActivity(), adapter.getItem(position).getId());
				MyApplication.logger.log(Level.INFO,"Selected Event Id " + PreferencesHandler.getSelectedEventId(getActivity()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
        });
		
		businessCardOption.setOnClickListener(this);		
		qrCodeOption.setOnClickListener(this);
		barCodeOption.setOnClickListener(this);
		addCard.setOnClickListener(this);
		captureImage.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}	
	
	private void showCamera()
	{
		// Passes this fragment's tag as "caller", so the camera screen receives which screen
		// opened it.
		BaseFragment fragment=new CameraFragment();
		Bundle args=new Bundle();
		args.putString("caller", getTagString());
		fragment.setArguments(args);
		FragmentChangeListener changeListener=(FragmentChangeListener)getActivity();
		changeListener.replaceFragment(fragment, fragment.getTagString());
	}
	
	private void showHelpActivity()
	{
		Intent intent=new Intent(getActivity(),HelpActivity.class);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Counts 401 replies to the events request since the last onResume; onRequestSuccess uses it
	 * to cap retries.
	 */
	private int reqCount=0;
	private void loadEvents()
	{
		// Online, events come from the service using the stored company id and auth key, and the
		// reply lands in EventsRequestListener. Offline, they are read from EventsDatabase
		// directly on the calling thread.
		if(NetworkStatusReceiver.isNetworkAvailable(getActivity()))
		{
			int companyId = PreferencesHandler.getCompanyId(getActivity().getApplicationContext());
			String auth=PreferencesHandler.getAuth(getActivity().getApplicationContext());
			((FragmentChangeListener) getActivity()).getSpiceManager().execute(new EventsSpiceService(new EventRequest(auth), companyId),new EventsRequestListener());
		}
		else
		{
			MyApplication.logger.log(Level.INFO, "Loading Data Locally OK");
			DataHolder.getInstance().setEvents(getEvents());
			// With no stored events offline, the user is logged out with the no-event message;
			// otherwise contacts load from the database.
			if(DataHolder.getInstance().getEvents().size()==0)
				((FragmentChangeListener) getActivity()).LogoutUser(getActivity().getResources().getString(R.string.noEventError));
			else
			{
				new loadContactsFromDatabase().execute();
			}
		}
	}
	
	/**
	 * Reads every stored contact. It is called from loadContactsFromDatabase's background thread.
	 * Any failure is logged, reported to BugSense and turned into an empty list. The caller treats
	 * that like an empty database, so with network the contacts service is called.
	 */
	public List<Contact> getAllContacts()
	{
		try
		{
			DataSource ds=DataSource.getInstance(getActivity());
			List<Contact> contacts=ds.getAllContacts();
			return contacts;
		}
		catch(SQLiteException e)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE, "********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			BugSenseHandler.sendException(e);
			try
			{
				// After a SQLite error the thread waits one second before returning the empty
				// list. When called from loadContactsFromDatabase this happens on the background
				// thread, so the screen does not freeze.
				Thread.sleep(1000);
			}
			catch(Exception e2)
			{
				StringWriter sw2 = new StringWriter();
				PrintWriter pw2 = new PrintWriter(sw2);
				e.printStackTrace(pw2);
				MyApplication.logger.log(Level.SEVERE, "********************************");
				MyApplication.logger.log(Level.SEVERE, sw2.toString());
				BugSenseHandler.sendException(e);
			}
			return new ArrayList<Contact>();
		}
		catch(Exception e)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE, "********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			BugSenseHandler.sendException(e);
			return new ArrayList<Contact>();
		}
	}
	
	/**
	 * Reads contacts off the UI thread, then decides on the UI thread whether the network must
	 * fill them.
	 */
	public class loadContactsFromDatabase extends AsyncTask<Void, Void, List<Contact>>
	{
		@Override
		protected List<Contact> doInBackground(Void... params)
		{
			return getAllContacts();
		}

		@Override
		public void onPostExecute(List<Contact> contacts)
		{
			// Only an empty database with the network up calls the service. Offline, an empty list
			// is still stored, so the screen shows no contacts rather than failing.
			if(contacts.size()==0&&NetworkStatusReceiver.isNetworkAvailable(getActivity()))
			{
				MyApplication.logger.log(Level.INFO, "Calling Contact Service");
				CallContactService();
			}
			else
			{
				DataHolder.getInstance().setContacts(contacts);
				// The pending card count comes from preferences, where
				// checkProcessingCountAndSetContacts stores it after a service load. The current
				// user's queued cards are merged into the contacts before the UI refresh.
				DataHolder.getInstance().setCardInProcessing(PreferencesHandler.getPendingContactsCount(getActivity()));
				DataHolder.getInstance().updatePendingCardContact(Queue.getInstance(getActivity()).getPendingCardsList(PreferencesHandler.getUserId(getActivity())));
				endOperation();
			}				
		}
	}
	
	/**
	 * Builds the contacts request from the stored application, user and company ids; the auth key
	 * travels with the service object. The reply goes to ContactsRequestListener.
	 */
	private void CallContactService()
	{
		
		int userId=PreferencesHandler.getUserId(getActivity().getApplicationContext());
		int companyId = PreferencesHandler.getCompanyId(getActivity().getApplicationContext());
		String auth=PreferencesHandler.getAuth(getActivity().getApplicationContext());
		int appId=PreferencesHandler.getApplicationId(getActivity().getApplicationContext());
		ContactRequest request = new ContactRequest(appId, userId, companyId);
		((FragmentChangeListener) getActivity()).getSpiceManager().execute(new ContactsSpiceService(request, auth),new ContactsRequestListener());
	}
	
	// Handling Service Response
	
	private class ContactsRequestListener implements RequestListener<Object>
	{
		
		@Override
		public void onRequestFailure(SpiceException exception)
		{
			// Only this exact service-invocation message, case ignored, logs the user out. Any
			// other failure just hides the progress and leaves contacts as they were.
			if(exception.getMessage().equalsIgnoreCase("Exception occurred during invocation of web service."))
			{
				FragmentChangeListener changeListener = (FragmentChangeListener) getActivity();
				changeListener.LogoutUser();
			}
			stopProgress();
		}

		@Override
		public void onRequestSuccess(Object object)
		{
			// A null answer is taken as an empty one.
			if (!(object instanceof Exception))
			{
				Contacts contacts;
				try
				{
					// A reply of another type makes this cast throw ClassCastException, which is
					// reported and ends in a logout with the connectivity message.
					contacts = (Contacts) object;
				}
				catch (Exception e)
				{
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					MyApplication.logger.log(Level.SEVERE, "********************************");
					MyApplication.logger.log(Level.SEVERE, sw.toString());
					BugSenseHandler.sendException(e);
					((FragmentChangeListener) getActivity()).LogoutUser("Weak internet connectivity, Please check your connection settings.");
					return;
				}
				// Contact sync resumes on every non-exception reply, empty or not, before the
				// branch below.
				PreferencesHandler.resumeContactSyncService(getActivity().getApplicationContext());
				// An empty reply hides the progress and refreshes the dropdown but skips
				// endOperation. On this path the saved selection is not reapplied and the
				// cards-loaded flag is not set.
				if (contacts == null || contacts.getContacts() == null || contacts.getContacts().size() == 0)
				{
					stopProgress();
					adapter.updateData(DataHolder.getInstance().getEvents());
				}
				else
				{
					MyApplication.logger.log(Level.INFO, "Contact Loaded");
					DataHolder.getInstance().setContacts(contacts.getContacts());
					// Filtering and saving run off the UI thread in checkStatusAndSaveContacts,
					// which calls endOperation when done.
					new checkStatusAndSaveContacts().execute();
				}
			}
			else
			{
				Exception e = (Exception)object;
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				MyApplication.logger.log(Level.SEVERE, "********************************");
				MyApplication.logger.log(Level.SEVERE,sw.toString());
				BugSenseHandler.sendException(e);
				// A 401 here regenerates the key with count 0 and, as an empty answer does, refreshes
				// the event list and hides the progress. The contacts then come with the sync that
				// the re-login resumes; a retry now would still carry the old key.
				if ( e.getMessage().contains("401") )
				{
					if(PreferencesHandler.isKeepMeLoggedIn(getActivity().getApplicationContext()))
					{
						DataHolder.getInstance().regenerateAuthKey(getActivity(),0);
						stopProgress();
						adapter.updateData(DataHolder.getInstance().getEvents());
					}
					else
					{
						FragmentChangeListener changeListener = (FragmentChangeListener) getActivity();
						changeListener.LogoutUser("Your session has been expired, Please login again.");
					}
				}
				else
				{
					// Any exception reply without 401 in its message logs the user out with the
					// connectivity message.
					FragmentChangeListener changeListener = (FragmentChangeListener) getActivity();
					changeListener.LogoutUser("Weak internet connectivity, Please check your connection settings.");
				}
			}
		}
	}
	
	/**
	 * Final step of a load: refreshes the dropdown from DataHolder, restores the saved selection,
	 * resumes contact sync, marks cards as loaded and hides the progress. It touches the spinner,
	 * so it runs on the UI thread; its callers here are onPostExecute methods and lifecycle
	 * callbacks.
	 */
	private void endOperation()
	{
		adapter.updateData(DataHolder.getInstance().getEvents());
		int selectedEvent = PreferencesHandler.getSelectedEventPosition(getActivity());
		MyApplication.logger.log(Level.INFO, "SelectedEvent: " + selectedEvent);
		// An out-of-range saved position falls back to the first row. Example: with 5 events, a
		// saved 3 is used as is, while 7 or -1 selects 0.
		if ( !(selectedEvent<0 || selectedEvent >= DataHolder.getInstance().getEvents().size()))
			spinner.setSelection(selectedEvent);
		else
		{
			spinner.setSelection(0);
		}
		PreferencesHandler.resumeContactSyncService(getActivity());
		DataHolder.getInstance().setCardsLoadedFlag();
		stopProgress();
	}
	
	/**
	 * Replaces DataHolder's contacts with the list saveContacts returns, then merges the current
	 * user's queued cards. If saveContacts throws, the error is logged and reported and DataHolder
	 * keeps the list it had.
	 */
	private void saveContactsToDatabase()
	{
		try
		{
			MyApplication.logger.log(Level.INFO, "ContactSize3 " + DataHolder.getInstance().getContacts().size() + "--");
			DataHolder.getInstance().setContacts(DataSource.getInstance(getActivity()).saveContacts(DataHolder.getInstance().getContacts()));
			DataHolder.getInstance().updatePendingCardContact(Queue.getInstance(getActivity()).getPendingCardsList(PreferencesHandler.getUserId(getActivity())));
			MyApplication.logger.log(Level.INFO, "ContactSize4" + DataHolder.getInstance().getContacts().size() + "--");
		}
		catch (Exception e)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE, "********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			BugSenseHandler.sendException(e);
		}
	}
	
	/**
	 * Counts contacts whose status is Active or Pending, case ignored, as still processing and
	 * drops them; all others are kept. Image URLs of every contact, dropped ones included, go to
	 * the queue so matching uploaded entries are removed. The count then adds this user's
	 * remaining queued cards and is stored in DataHolder and in preferences.
	 */
	private void checkProcessingCountAndSetContacts()
	{
		List<Contact> newContacts = new ArrayList<Contact>();
		// Works on a new list, so removals do not change the list DataHolder holds until the final
		// setContacts.
		newContacts.addAll(DataHolder.getInstance().getContacts());
		List<String> cardsList = new ArrayList<String>();
		int processing = 0;
		for (int i = 0; i < newContacts.size(); i++)
		{
			Contact newContac = newContacts.get(i);
			// Contacts with a null status are always kept.
			if (newContac.getStatus() != null)
			{
				if (newContac.getStatus().equalsIgnoreCase("Active") || newContac.getStatus().equalsIgnoreCase("Pending"))
				{
					processing++;
					// Decrementing i after a removal makes the next pass examine the element that
					// slid into this index. Without it, the contact right after each removed one
					// would be skipped.
					newContacts.remove(i);
					i--;
				}
			}
			// Runs for every contact, so the URLs of dropped contacts are also passed on.
			cardsList.add(newContac.getImageUrl());
		}
		Queue.getInstance(getActivity()).deleteUploadedContacts(cardsList);
		int queueProcessing = Queue.getInstance(getActivity()).getPendingCardsCount(PreferencesHandler.getUserId(getActivity()));
		// Example: statuses "active", null and "Done" with 2 queued cards give processing 1 + 2 =
		// 3, and two contacts remain.
		processing += queueProcessing;
		DataHolder.getInstance().setCardInProcessing(processing);
		PreferencesHandler.setPendingContactsCount(getActivity(), processing);
		DataHolder.getInstance().setContacts(newContacts);
	}
	
	/**
	 * Filters before saving, so Active and Pending contacts are not written to the database, then
	 * finishes on the UI thread with endOperation.
	 */
	public class checkStatusAndSaveContacts extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			MyApplication.logger.log(Level.INFO, "ContactSize--"+ DataHolder.getInstance().getContacts().size()+"--");
			checkProcessingCountAndSetContacts();
			saveContactsToDatabase();
			return null;
		}
		
		@Override
		public void onPostExecute(Void param)
		{
			MyApplication.logger.log(Level.INFO, "ContactSize2" + DataHolder.getInstance().getContacts().size() + "--");
			endOperation();
		}
	}
	
	@Override
	public boolean showTopBar()
	{
		return true;
	}
	
	@Override
	public boolean showCameraButton()
	{
		return true;
	}
	
	/**
	 * Reads stored events synchronously on the calling thread; here that is a UI-thread callback.
	 */
	public List<Event> getEvents()
	{		
		return EventsDatabase.getInstance(getActivity()).getEvents();		
	}
	
	/**
	 * Handles the events reply. A failure with any message other than the service-invocation one
	 * falls back to events stored locally, as if offline.
	 */
	private class EventsRequestListener implements RequestListener<Object>
	{
		
		@Override
		public void onRequestFailure(SpiceException exception)
		{
			if(exception.getMessage().equalsIgnoreCase("Exception occurred during invocation of web service."))
			{
				stopProgress();
				FragmentChangeListener changeListener = (FragmentChangeListener) getActivity();
				changeListener.LogoutUser();
			}
			else
			{
				MyApplication.logger.log(Level.INFO, "Loading Data Locally OK");
				stopProgress();
				DataHolder.getInstance().setEvents(getEvents());
				if(DataHolder.getInstance().getEvents().size()==0)
					((FragmentChangeListener) getActivity()).LogoutUser(getActivity().getResources().getString(R.string.noEventError));
				else
				{
					new loadContactsFromDatabase().execute();
				}
			}
		}

		@Override
		public void onRequestSuccess(Object rdata)
		{
			MyApplication.logger.log(Level.INFO,"Success Event Complete");
			// Exception replies whose message lacks 401 fall through this block. They are neither
			// Event[] nor null, so they reach the local-events fallback at the end.
			if(rdata instanceof Exception)
			{
				Exception e=(Exception)rdata;
				MyApplication.logger.log(Level.INFO, "Cause " +e.getMessage());
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				MyApplication.logger.log(Level.SEVERE, "********************************");
				MyApplication.logger.log(Level.SEVERE, sw.toString());
				if(e.getMessage().contains("401"))
				{
					if(PreferencesHandler.isKeepMeLoggedIn(getActivity().getApplicationContext()))
					{
						// With keep-me-logged-in, the key is regenerated with the current count,
						// which then rises. Trace: replies one to three pass counts 0, 1 and 2 and
						// reload events; the fourth passes 3, pushes reqCount to 4 and only hides
						// the progress.
						DataHolder.getInstance().regenerateAuthKey(getActivity(),reqCount);
						reqCount++;
						if(reqCount<4)
						{
							loadEvents();
							return;
						}
						else
						{
							stopProgress();
							return;
						}
					}
					else
					{
						FragmentChangeListener changeListener = (FragmentChangeListener) getActivity();
						changeListener.LogoutUser("Your session has been expired, Please login again.");
						return;
					}							
				}
			}
			// A non-empty array is written to the database first and put into DataHolder only
			// after the write; an empty one logs out with the no-event message.
			if(rdata!=null&&rdata instanceof Event[])
			{
				Event []data=(Event[])rdata;
				if(data.length<=0)
					((FragmentChangeListener) getActivity()).LogoutUser(getActivity().getResources().getString(R.string.noEventError));
				else
					new saveEventTask().execute(data);
			}
			else if(rdata==null)
			{
				((FragmentChangeListener) getActivity()).noLoadingLogoutUser();
			}
			else
			{
				// Any other reply type falls back to stored events. If there are none, it logs out
				// with the connectivity message.
				DataHolder.getInstance().setEvents(getEvents());
				if(DataHolder.getInstance().getEvents().size()==0)
					((FragmentChangeListener) getActivity()).LogoutUser("Weak internet connectivity, Please check your connection settings.");
				else
				{
					new loadContactsFromDatabase().execute();
				}
			}
		}
		
		/**
		 * Writes fetched events to EventsDatabase off the UI thread, then, on the UI thread,
		 * records the application id from the first event's app data and publishes the events.
		 */
		private class saveEventTask extends AsyncTask<Event, Void, Event[]>
		{

			@Override
			protected Event[] doInBackground(Event... params)
			{
				if(params!=null&&params.length>0)
				{
					EventsDatabase ds=EventsDatabase.getInstance(getActivity());
					ds.setEvents(params);
				}
				return params;
			}
			
			@Override
			public void onPostExecute(final Event[] rdata)
			{
				if(rdata!=null&&rdata.length>0)
				{
					MyApplication.logger.log(Level.INFO, rdata[0] + "Data");
					// CallContactService reads this application id, so on this path it is set
					// before any contact request is built.
					PreferencesHandler.setApplicationId(getActivity(), rdata[0].getAppData().getId());
				}
				DataHolder.getInstance().setEvents(Arrays.asList(rdata));

				// When contacts are already held, only the pending counts are refreshed, from
				// preferences and the queue, before endOperation.
				if(DataHolder.getInstance().getContacts().size()==0)
				{
					new loadContactsFromDatabase().execute();
				}
				else
				{
					DataHolder.getInstance().setCardInProcessing(PreferencesHandler.getPendingContactsCount(getActivity()));
					DataHolder.getInstance().updatePendingCardContact(Queue.getInstance(getActivity()).getPendingCardsList(PreferencesHandler.getUserId(getActivity())));
					endOperation();
				}
			}
		}
	}
	
	/**
	 * Highlights one scan type and stores it in preferences. The content description doubles as
	 * the selected flag: "1" on the chosen view and "0" on the others, and onClick reads it. Any
	 * value other than 0, 1 or 2 changes nothing and stores nothing.
	 */
	public void updateOptions(int currentOption)
	{		
		switch (currentOption)
		{
			case 0:	//Business Card Options				
				businessCardOption.setBackgroundResource(R.drawable.round_left_option_selected);
				businessCardOption.setContentDescription("1");
				businessCardOption.setTextColor(Color.WHITE);
				
				barCodeOption.setBackgroundResource(R.drawable.option_center);
				barCodeOption.setContentDescription("0");
				barCodeOption.setTextColor(Color.BLACK);
				
				qrCodeOption.setBackgroundResource(R.drawable.round_right_corner);
				qrCodeOption.setContentDescription("0");
				qrCodeOption.setTextColor(Color.BLACK);
				PreferencesHandler.setSelectedType(getActivity(), 0);
				break;
		
			case 1:	//Bar Code Options				
				businessCardOption.setBackgroundResource(R.drawable.round_left_option);
				businessCardOption.setContentDescription("0");				
				businessCardOption.setTextColor(Color.BLACK);
				
				barCodeOption.setBackgroundResource(R.drawable.option_center_selected);
				barCodeOption.setContentDescription("1");
				barCodeOption.setTextColor(Color.WHITE);
				
				qrCodeOption.setBackgroundResource(R.drawable.round_right_corner);
				qrCodeOption.setContentDescription("0");
				qrCodeOption.setTextColor(Color.BLACK);
				PreferencesHandler.setSelectedType(getActivity(), 1);
				break;
				
			case 2: //QR Code Options	
				businessCardOption.setBackgroundResource(R.drawable.round_left_option);
				businessCardOption.setContentDescription("0");
				businessCardOption.setTextColor(Color.BLACK);
				
				barCodeOption.setBackgroundResource(R.drawable.option_center);
				barCodeOption.setContentDescription("0");
				barCodeOption.setTextColor(Color.BLACK);
				
				qrCodeOption.setBackgroundResource(R.drawable.round_right_corner_selected);
				qrCodeOption.setContentDescription("1");
				qrCodeOption.setTextColor(Color.WHITE);
				PreferencesHandler.setSelectedType(getActivity(), 2);
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
	    // The option views call updateOptions only when not already selected, so tapping the
	    // current option does nothing.
	    if (!click) {
	        click = true;
	        switch (v.getId()) {
	            case R.id.businessCardOption:
	          if (businessCardOption.getContentDescription().toString()
	                  .equals("0"))
	              updateOptions(0);
	          break;
	          case R.id.BarCodeOption:
		          if (barCodeOption.getContentDescription().toString()
		                  .equals("0")) {
		              updateOptions(1);

	            }
	            break;
	          case R.id.QRCodeOption:
		          if (qrCodeOption.getContentDescription().toString()
		                  .equals("0")) {
		              updateOptions(2);

	            }
	            break;				
	        case R.id.homePageCaptureImage:
	            // The capture button reads the toggle state from the content descriptions. In
	            // barcode or QR mode it opens the capture screen; in business card mode it opens
	            // the camera.
	            if (barCodeOption.getContentDescription().toString()
	                    .equals("1") || qrCodeOption.getContentDescription().toString().equals("1")) {
		            // Capture needs an event with NRF capture, or one with a non-empty barcode
		            // delimiter and at least one barcode field; otherwise a toast explains it is
		            // unavailable. DataHolder must have a selected event here.
		            if (DataHolder.getInstance().getSelectedEvent()
		                    .getCaptureNRF() || (DataHolder.getInstance()
		                    .getSelectedEvent().getBarCodeDelimiter() != null
		                    && DataHolder.getInstance().getSelectedEvent()
		                    .getBarCodeDelimiter().length() > 0
		                    && DataHolder.getInstance().getSelectedEvent()
		                    .getBarCodeFields() != null
		                    && DataHolder.getInstance().getSelectedEvent()
	                    .getBarCodeFields().size() > 0)) {
		            	
		            	BaseFragment fragment = new ActivityCapture();
		                Bundle args = new Bundle();
		                args.putString("caller", getTagString());
		                
		                // NRF takes precedence: an event with both NRF and barcode fields opens in
		                // NRF mode.
		                if (DataHolder.getInstance()
			                    .getSelectedEvent().getCaptureNRF()) {
		                	args.putInt("operation", Constants.NRF);
		                } else {
		                	args.putInt("operation", Constants.MANUAL_SAVE_BARCODE);
		                }
		                	fragment.setArguments(args);
		               	 FragmentChangeListener changeListener =(FragmentChangeListener) getActivity();
		                changeListener.replaceFragment(fragment,
		                        fragment.getTagString());

	                } else {
	                    Toast.makeText(
	                            getActivity(),
	                            "This functionality not available for this Event.",
	                            Toast.LENGTH_LONG).show();
	                }
	                

	            } else {
		            showCamera();
	            }
	            break;
	        case R.id.homeScreenHelpBtn:
	            showHelpActivity();
	            break;
	        case R.id.homeFragmentAddCardButton:
	            // Opens the add-contact form as the top bar's Add button does, with home as caller.
	            BaseFragment addContact = new AddContactFragment();
	            Bundle addArgs = new Bundle();
	            addArgs.putString("caller", getTagString());
	            addContact.setArguments(addArgs);
	            ((FragmentChangeListener) getActivity()).replaceFragment(addContact, addContact.getTagString());
	            break;
	        default:
	        	break;
	        }
	        // Cleared after the switch; all the work above runs synchronously, so the guard spans
	        // only that work.
	        click = false;
	    }
	}
}
