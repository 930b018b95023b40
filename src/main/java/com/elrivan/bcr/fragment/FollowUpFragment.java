/*
 * Lets the user pick follow-up actions for the contact being saved, then queues that contact's
 * save or resubmit or moves on to a confirmation screen. The DataHolder singleton holds the shared
 * state: the selected event supplies the listed actions, the current saving contact's actions mark
 * what is already chosen, and the note is matched against the previous note. Tapping a notes or
 * free-text item opens SubNoteActionActivity and onResume applies its outcome; an item with
 * children opens a dialog of sub-actions. Next copies the updated selection into the contact,
 * writes the note to its Comments field and, by operation code, either runs one of four background
 * tasks or shows SubmitConfirmationFragment.
 */
package com.elrivan.bcr.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.R;
import com.elrivan.bcr.activity.SubNoteActionActivity;
import com.elrivan.bcr.adapter.FollowUpActionAdapter;
import com.elrivan.bcr.adapter.SubValueFollowUpListAdapter;
import com.elrivan.bcr.contacts.DeleteContactRequest;
import com.elrivan.bcr.contacts.Field;
import com.elrivan.bcr.contacts.SaveContactRequest;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.elrivan.bcr.nrf.NRFRequest;
import com.elrivan.bcr.nrf.NRFSaveContactObject;
import com.elrivan.bcr.offlinemanager.QueueManager;
import com.elrivan.bcr.uploadimage.UploadImageRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.lang3.StringEscapeUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class FollowUpFragment extends BaseFragment {
	private FollowUpActionAdapter adapter;
	private ListView list;
	/**
	 * The selected event's actions shown in the list, sorted by label in onCreate; stays empty
	 * when no event or event list exists.
	 */
	private List<FollowUpAction> actions = new ArrayList<FollowUpAction>();
	/**
	 * True while the sub-action dialog is open, so a second tap on a parent item cannot open
	 * another dialog.
	 */
	private volatile boolean showingSubtopics = false;
	/**
	 * Tag of the calling fragment, read from the "caller" argument and returned by
	 * getPreceddingFragmentTag.
	 */
	private String precedding = "";
	/**
	 * Set at the start of a click handler and cleared at its end, so a click arriving while a
	 * handler is still running is ignored.
	 */
	private volatile boolean click = false;
	/**
	 * Set when the note activity is launched, so that onResume applies the note result once and
	 * only after that launch.
	 */
	private boolean showingSubValues = false;
	/**
	 * List position of the item whose note activity was launched; -1 when none is pending.
	 */
	private int currentPosition = -1;
	private Button next;
	/**
	 * Operation code that decides the Next button's text and which request, if any, Next queues.
	 */
	private int currentOperation;
	/** The application's context, taken on the UI thread for the operations queued off it. */
	private Context appContext;
	
	@Override
	public String getPreceddingFragmentTag() {
		return precedding;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required here: without them getArguments() returns null and this line
		// throws.
		precedding = getArguments().getString("caller");
		// Defaults to CARD_UPLOAD when no "operation" argument was passed.
		currentOperation = getArguments().getInt("operation", Constants.CARD_UPLOAD);
		String currentNote = "";
		//Creating List
		if(DataHolder.getInstance().getSelectedEvent() != null && DataHolder.getInstance().getSelectedEvent().getFollowUpAction() != null){
			actions = DataHolder.getInstance().getSelectedEvent().getFollowUpAction();
		}
		// Guarantees a non-null list so the size check below and adapter.setSelected always get a
		// list.
		if(DataHolder.getInstance().getCurrentSavingContact().getFollowUpAction() == null) {
			DataHolder.getInstance().getCurrentSavingContact().setFollowUpAction(new ArrayList<FollowUpAction>());
		}
		// For edit and resubmit operations the working "updated" selection starts from the
		// contact's current actions; onNextClicked copies that working selection back into the
		// contact.
		if(currentOperation == Constants.MANUAL_EDIT || currentOperation == Constants.CARD_EDIT || currentOperation == Constants.CARD_RESUBMIT || currentOperation == Constants.NRF_RESUBMIT) {
			DataHolder.getInstance().setUpdatedFollowoupAction(DataHolder.getInstance().getCurrentSavingContact().getFollowUpAction());
		}
		if(DataHolder.getInstance().getCurrentSavingContact().getFollowUpAction().size() > 0) {
			List<FollowUpAction> selectedActions = DataHolder.getInstance().getCurrentSavingContact().getFollowUpAction();
			for(FollowUpAction action : selectedActions) {
				// For each "notes" action the note is its value, or its default text when the
				// value is empty; a differing previous note then wins and is written back into the
				// action, e.g. value "", default "Call back", previous "Met at booth" gives "Met
				// at booth".
				if(action.getType() != null && action.getType().equalsIgnoreCase("notes")){
					currentNote = action.getValue();
					String defText = action.getDefaultText();
					if(currentNote.equals("")) {
						currentNote = defText;
					}
					if(!DataHolder.getInstance().getPreviousCurrentNote().equals(currentNote)){
						currentNote = DataHolder.getInstance().getPreviousCurrentNote();
						action.setValue(currentNote);
					}
				}
			}
		}
		else {
		    	// With nothing selected yet, the note can only come from the previous note.
		    	if(!DataHolder.getInstance().getPreviousCurrentNote().equals(currentNote)){
		    		currentNote = DataHolder.getInstance().getPreviousCurrentNote();
		    	}
		}
		// The note is stored with ECMAScript escapes undone, so an escaped "\n" sequence becomes a
		// real line break.
		DataHolder.getInstance().setCurrentNote(StringEscapeUtils.unescapeEcmaScript(currentNote));
		// Sorting must precede building the adapter, which is handed the same list and shows it in
		// that order.
		sortData();
		//Creating Adapter
		adapter = new FollowUpActionAdapter(getActivity(),R.layout.topics_item_layout,actions);
		//Setting selected items
		adapter.setSelected(DataHolder.getInstance().getCurrentSavingContact().getFollowUpAction());
	}

	/**
	 * Sorts actions in place by label, ignoring case: for each slot i, every later slot j is
	 * compared and swapped in when its label is smaller, so slot i ends with the smallest
	 * remaining label. Labels "b","A","c" become "A","b","c" after one swap at i=0. Labels must be
	 * non-null. Each action's children are also replaced by their sorted list, or an empty list,
	 * so the click handler can call getChildren().size() without a null check.
	 */
	private void sortData() {
		
		for(int i = 0 ;i < actions.size(); i++){
			for (int j = i;j < actions.size(); j++){
				if(actions.get(i).getLabel().compareToIgnoreCase(actions.get(j).getLabel()) > 0){
					FollowUpAction temp = actions.get(i);
					actions.set(i, actions.get(j));
					actions.set(j,temp);
					MyApplication.logger.log(Level.INFO,"Sorting Starts");
				}
			}
			actions.get(i).setChildren(sortChildren(actions.get(i).getChildren()));
		}
		
	}

	/**
	 * Same in-place exchange sort as sortData for one child list; returns that list, or a new
	 * empty list when given null or an empty list.
	 */
	private List<FollowUpAction> sortChildren(List<FollowUpAction> children) {
		if(children != null && children.size() != 0){
			for(int i = 0 ;i < children.size(); i++){
				for (int j = i;j < children.size(); j++){
					if(children.get(i).getLabel().compareToIgnoreCase(children.get(j).getLabel()) > 0){
						FollowUpAction temp = children.get(i);
						children.set(i, children.get(j));
						children.set(j,temp);
						MyApplication.logger.log(Level.INFO,"Sorting Starts");
					}
				}
			}
		}
		else {
			children = new ArrayList<FollowUpAction>();
		}
		return children;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only after a note activity was launched from this screen: the action left in
		// DataHolder is applied at the remembered position, then the flag and position are reset
		// so later resumes do nothing.
		if(showingSubValues == true){
			showingSubValues = false;
			adapter.onClickOperation(DataHolder.getInstance().getSelectedFollowUpActions(), currentPosition);
			currentPosition = -1;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public String getTagString() {
		return "FollowUpFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.followup_action_layout,container,false);
		list = (ListView) v.findViewById(R.id.actionPageListView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				FollowUpAction action = adapter.getItem(position);
				// The activity is started from the host activity, so its result is not delivered
				// to this fragment; the outcome is picked up from DataHolder in onResume instead.
				if(action.getType().equalsIgnoreCase("notes") || action.getType().equalsIgnoreCase("Free Text")){
					if(!click){
						click = true;
						//Store this current object in Data holder
						DataHolder.getInstance().setClickedFollowUpActions(action);
						showingSubValues = true;
						currentPosition = position;
						Intent i = new Intent(FollowUpFragment.this.getActivity(), SubNoteActionActivity.class);
						FollowUpFragment.this.getActivity().startActivityForResult(i,Constants.SUB_ACTION_ACTIVITY);
						click = false;
					}
				}
				else {
					//Check if it has children
					if(adapter.getItem(position).getChildren().size() > 0){
						if(!showingSubtopics){
							showSubActions(position , actions.get(position));
						}
					}
					else {
						adapter.onClickOperation(position);
					}
				}
			}

		});
		next = (Button) v.findViewById(R.id.actionPageNextButton);
		// Edit, resubmit, NRF and manual-save operations finish from this screen, so the button
		// reads "Done"; other operations keep the layout's text and continue to the confirmation
		// screen.
		if(currentOperation == Constants.MANUAL_EDIT || currentOperation == Constants.NRF_RESUBMIT || currentOperation == Constants.NRF || currentOperation == Constants.MANUAL_SAVE_BARCODE || currentOperation == Constants.MANUAL_SAVE || currentOperation == Constants.CARD_EDIT || currentOperation == Constants.CARD_RESUBMIT) {
			next.setText("Done");
		}
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter built in onCreate is attached here, once the view exists.
		list.setAdapter(adapter);
		// This fragment handles the button itself through onClick below.
		next.setOnClickListener(this);
	}

	/**
	 * Order matters: the updated selection is cloned before it is set to null, the note is written
	 * to Comments before it is cleared, and appContext is captured on the UI thread before any
	 * task reads it off that thread.
	 */
	private void onNextClicked() {
		//Storing a clone of the list
		List<FollowUpAction> updatedList = new ArrayList<FollowUpAction>();
		for(FollowUpAction a : DataHolder.getInstance().getUpdatedFollowoupAction()){
			updatedList.add(a.clone());
		}
		updateComments(DataHolder.getInstance().getCurrentNote());
		DataHolder.getInstance().setPreviousCurrentNote("");
		DataHolder.getInstance().setCurrentNote("");
		DataHolder.getInstance().getCurrentSavingContact().setFollowUpAction(updatedList);
		DataHolder.getInstance().setUpdatedFollowoupAction(null);
		appContext = getActivity().getApplicationContext();
		// Manual operations, card resubmit, NRF and NRF resubmit each queue their request in a
		// background task; every other code, including the CARD_UPLOAD default and CARD_EDIT,
		// opens the confirmation fragment with the operation and this tag as caller.
		if(currentOperation == Constants.MANUAL_EDIT || currentOperation == Constants.MANUAL_SAVE_BARCODE || currentOperation == Constants.MANUAL_SAVE) {
			new manualCardOperationAsync().execute();
		
		}
		else if(currentOperation == Constants.CARD_RESUBMIT) {
			new cardResubmitOperationAsync().execute();
		}
		else if(currentOperation == Constants.NRF) {
			new NrfCardSubmitOperationAsync().execute();
		}
		else if(currentOperation == Constants.NRF_RESUBMIT) {
			new NrfResubmitCardSubmitOperationAsync().execute();
		}
		else {
			//Implementing the confirmation fragment
			BaseFragment fr = new SubmitConfirmationFragment();
			Bundle b = new Bundle();
			b.putInt("operation", currentOperation);
			b.putString("caller", getTagString());
			fr.setArguments(b);
			FragmentChangeListener fc = (FragmentChangeListener) getActivity();
			fc.replaceFragment(fr, fr.getTagString());
		}
	}
	
	/**
	 * Writes the note into the contact's "Comments" field.
	 * @param currentNote
	 */
	private void updateComments(String currentNote) {
		List<Field> listOfFields = DataHolder.getInstance().getCurrentSavingContact().getFields();
		// Every field named "Comments" in any letter case gets the note; a null field list or null
		// entries are skipped.
		if(listOfFields != null) {
			for(Field f : listOfFields) {
				if(f != null) {
					if(f.getFieldName().equalsIgnoreCase("Comments")){
						f.setValue(currentNote);
					}
				}
			}
		}
	}

	private void showProgress() {
		((FragmentChangeListener) getActivity()).showProgress();
	}

	private void stopProgress() {
		((FragmentChangeListener) getActivity()).stopProgress();
	}

	/**
	 *This method adds the manual save or edit operation to the queue
	 */
	private void manualCardOperation() {
		// Runs on a worker thread, so preferences are read through the application context
		// captured in onNextClicked.
		String auth = PreferencesHandler.getAuth(appContext);
		int applicationId = PreferencesHandler.getApplicationId(appContext);
		int userId = PreferencesHandler.getUserId(appContext);
		int companyId = PreferencesHandler.getCompanyId(appContext);
		//Creating Save Contact Request Object
		SaveContactRequest saveRequest = new SaveContactRequest(applicationId,userId,companyId,auth);
		saveRequest.setContact(DataHolder.getInstance().getCurrentSavingContact());
		QueueManager manager = QueueManager.getInstance();
		String requestString = saveRequest.getBodyString();
		// An empty request body queues nothing, yet the calling task still goes to the contacts
		// page.
		if(requestString.length() > 0) {
			// An edit needs the selected contact's insert id; the other manual operations are
			// queued as new saves.
			if(currentOperation == Constants.MANUAL_EDIT) {
				manager.addManualEditContactOperation(appContext, requestString, DataHolder.getInstance().getCurrentSavingContact(), DataHolder.getInstance().getSelectedContact().getInsertId());
			}
			else {
				manager.addManualSaveOperation(appContext, requestString, DataHolder.getInstance().getCurrentSavingContact());
			}
		}
	}
	
	/**
	 *This method is used for adding NRF operations to Queue
	 */
	private void nrfCardSubmitOperation() {
		// The user id is passed as the reseller id of the NRF request.
		int resellerId = PreferencesHandler.getUserId(appContext);
		String auth = PreferencesHandler.getAuth(appContext);
		int applicationId = PreferencesHandler.getApplicationId(appContext);
		String requestString = "";
		NRFRequest nrfRequest = new NRFRequest(auth,resellerId,DataHolder.getInstance().getSelectedEvent().getId(),applicationId,DataHolder.getInstance().getCurrentSavingContact());
		// The request is serialized to JSON with Jackson; on any failure the exception is reported
		// to BugSense, its stack trace is logged and nothing is queued.
		try {
			ObjectMapper mapper = new ObjectMapper();
			Writer strWriter = new StringWriter();
			mapper.writeValue(strWriter, nrfRequest);
			requestString = strWriter.toString();
		}
		catch(Exception e) {
			BugSenseHandler.sendException(e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE, "********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			return;
		}
		QueueManager manager = QueueManager.getInstance();
		manager.addNRFSubmitOperation(appContext,requestString);
	}
	
	/**
	 *This method is used for adding NRF operations to Queue for Resubmitting the NRF
	 */
	private void nrfResubmitOperation() {
		int resellerId = PreferencesHandler.getUserId(appContext);
		int companyId = PreferencesHandler.getCompanyId(appContext);
		String auth = PreferencesHandler.getAuth(appContext);
		int applicationId = PreferencesHandler.getApplicationId(appContext);
		String requestString = "";
		// The resubmitted record is built from the selected contact's id, event, topics and
		// actions, not from the current saving contact, and always marked as badge-scanned with
		// the scanned string as bar code.
		NRFSaveContactObject obj = new NRFSaveContactObject();
		obj.setId(DataHolder.getInstance().getSelectedContact().getId());
		obj.setEventId(DataHolder.getInstance().getSelectedContact().getEventId());
		obj.setKeyTopics(DataHolder.getInstance().getSelectedContact().getKeyTopics());
		obj.setFollowUpAction(DataHolder.getInstance().getSelectedContact().getFollowUpAction());
		obj.setBadgeScanned(true);
		obj.setBarCode(DataHolder.getInstance().getScannedString());
		NRFRequest nrfRequest = new NRFRequest(auth,resellerId,DataHolder.getInstance().getSelectedEvent().getId(),applicationId,obj);
		try {
			ObjectMapper mapper = new ObjectMapper();
			Writer strWriter = new StringWriter();
			mapper.writeValue(strWriter, nrfRequest);
			requestString = strWriter.toString();
		}
		catch(Exception e) {
			BugSenseHandler.sendException(e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE, "********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			return;
		}
		QueueManager manager = QueueManager.getInstance();
		DeleteContactRequest deleteRequest = new DeleteContactRequest(resellerId,companyId,DataHolder.getInstance().getSelectedContact(),auth,applicationId);
		String deleteRequestString = deleteRequest.getBody();
		// The new NRF and the delete of the old contact are queued together, and only when both
		// bodies are non-empty.
		if(requestString.length() > 0 && deleteRequestString.length() > 0){
			manager.addNRFResubmitOperation(appContext,requestString,deleteRequestString);
		}
	}
	
	private void cardResubmitOperation() {
		int resellerId = PreferencesHandler.getUserId(appContext);
		int companyId = PreferencesHandler.getCompanyId(appContext);
		String auth = PreferencesHandler.getAuth(appContext);
		int applicationId = PreferencesHandler.getApplicationId(appContext);
		//Creating Upload Image Request
		UploadImageRequest request = new UploadImageRequest(resellerId,companyId,applicationId,DataHolder.getInstance().getSelectedEvent().getId(),auth,DataHolder.getInstance().getCurrentSavingContact().getFollowUpAction(),DataHolder.getInstance().getCurrentSavingContact().getKeyTopics(),-1);
		QueueManager manager = QueueManager.getInstance();
		String requestString = request.getBody();
		//Creating Delete Request
		DeleteContactRequest deleteRequest = new DeleteContactRequest(resellerId,companyId,DataHolder.getInstance().getSelectedContact(),auth,applicationId);
		String deleteRequestString = deleteRequest.getBody();
		// Upload and delete are queued as one resubmit, with the stored image path, only when both
		// bodies are non-empty.
		if(requestString.length() > 0 && deleteRequestString.length() > 0) {
			manager.addReSubmitCardOperation(appContext,requestString,DataHolder.getInstance().getImagePath(),deleteRequestString,DataHolder.getInstance().getSelectedContact());
		}
	}

	private void goToContactPage() {
		BaseFragment fr = new ContactsPageFragment();
		Bundle b = new Bundle();
		// The contacts page is given "HomeScreenFragment" as its caller rather than this
		// fragment's tag.
		b.putString("caller", "HomeScreenFragment");
		fr.setArguments(b);
		FragmentChangeListener fc = (FragmentChangeListener) getActivity();
		fc.replaceFragment(fr, fr.getTagString());
	}
	
	@Override
	public boolean showTopBar() {
		return true;
	}

	@Override
	public boolean showCameraButton() {
		return false;
	}
	
	public void showSubActions(final int position,FollowUpAction action) {
		// Guards against a second dialog while one is open; the flag is cleared only by the Done
		// button.
		if(showingSubtopics == false)
		{
			showingSubtopics = true;
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			LayoutInflater li = getActivity().getLayoutInflater();
			View v = li.inflate(R.layout.subtopicslayout, null);
			alertDialog.setView(v);
			final Dialog dialog = alertDialog.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			// The dialog cannot be dismissed by touching outside or by the back key, and the key
			// listener consumes nothing, so Done is the way out.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        @Override
		        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		            boolean handled = false;
		            return handled;
		        }
		    });
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();
			ListView list = (ListView) v.findViewById(R.id.subListView);
			final SubValueFollowUpListAdapter subAdapter = new SubValueFollowUpListAdapter(getActivity(), R.layout.topics_item_layout, action.getChildren());
			// Pre-checks the children already chosen for the parent at this position in the main
			// adapter.
			subAdapter.setSelected(adapter.getSelectedFollowUpAction(position).getChildren());
			list.setAdapter(subAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					if(!click)
					{
						click = true;
						subAdapter.onClickOperation(pos);
						click = false;
					}
				}
				
			});
			Button done = (Button) v.findViewById(R.id.subDoneButton);
			done.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(!click)
					{
						click = true;
						MyApplication.logger.log(Level.INFO, "Size:" + subAdapter.getSelectedActions().size());
						// A clone of the parent carries only the chosen sub-actions; the parent is
						// kept in DataHolder's updated selection when at least one child is chosen
						// and removed from it otherwise.
						FollowUpAction item = adapter.getItem(position).clone();
						item.setChildren(subAdapter.getSelectedActions());
						adapter.onClickOperation(item, position);
						//Update the Updated List
						if(subAdapter.getSelectedActions().size() > 0){
							DataHolder.getInstance().updatedSelectedFollowUpAction(item);
						}
						else {
							DataHolder.getInstance().removeUpdatedFollowoupAction(item);
						}
						dialog.dismiss();
						showingSubtopics = false;
						click = false;
					}
				}
			});
			
		}
	}

	@Override
	public void onClick(View v) {
		// Only the Next button is handled; the guard drops a click that arrives while
		// onNextClicked is still running.
		if(!click) {
			click = true;
			switch (v.getId()) {
			case R.id.actionPageNextButton:
				onNextClicked();
				break;
			}
			click = false;
		}
	}
	
	/**
	 * Each of these tasks shows progress, queues its request off the UI thread with the
	 * application's context, then goes to the contacts page, whether or not anything was queued,
	 * unless the screen has been left meanwhile.
	 */
	private class NrfResubmitCardSubmitOperationAsync extends AsyncTask<Void, Void,Void> {
		
		@Override
		public void onPreExecute() {
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			MyApplication.logger.log(Level.INFO, "NRF 2");
			// Queues the delete of the old contact and the new NRF as one resubmit.
			nrfResubmitOperation();
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			// Nothing to show once the screen has been left; the operation is queued all the same.
			if(!isAdded()) {
				return;
			}
			stopProgress();
	    	goToContactPage();
		}
		
	}
	
	private class NrfCardSubmitOperationAsync extends AsyncTask<Void, Void,Void> {
		
		@Override
		public void onPreExecute() {
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			MyApplication.logger.log(Level.INFO, "NRF 2");
			// Serializes and queues a new NRF for the selected event.
			nrfCardSubmitOperation();
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			// Nothing to show once the screen has been left; the operation is queued all the same.
			if(!isAdded()) {
				return;
			}
			stopProgress();
	    	goToContactPage();
		}
		
	}
	
	private class cardResubmitOperationAsync extends AsyncTask<Void, Void,Void> {

		@Override
		public void onPreExecute() {
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Queues the image re-upload together with the delete of the old contact.
			cardResubmitOperation();
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			// Nothing to show once the screen has been left; the operation is queued all the same.
			if(!isAdded()) {
				return;
			}
			stopProgress();
	    	goToContactPage();
		}
		
	}
	
	private class manualCardOperationAsync extends AsyncTask<Void, Void,Void> {

		@Override
		public void onPreExecute() {
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Queues the manual save, or the manual edit for MANUAL_EDIT.
			manualCardOperation();
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			// Nothing to show once the screen has been left; the operation is queued all the same.
			if(!isAdded()) {
				return;
			}
			stopProgress();
	    	goToContactPage();
		}
		
	}

}
