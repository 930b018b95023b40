/*
 * Finishes saving a card: when first created, it builds an upload request from stored preferences
 * and the shared DataHolder state. It adds that request to the QueueManager together with the
 * captured image path, then shows the image and two navigation buttons. onCreate reads
 * currentOperation before it calls upload, and upload needs that value to decide whether an
 * existing contact id goes into the request. Both buttons hand a new fragment to the hosting
 * activity, which must implement FragmentChangeListener or the cast in onClick throws.
 */
package com.elrivan.bcr.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.R;
import com.elrivan.bcr.database.Queue;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.elrivan.bcr.offlinemanager.QueueManager;
import com.elrivan.bcr.uploadimage.UploadImageRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import roboguice.inject.InjectView;

/**
 * Last step of saving a card: queues the upload once, when first created, shows the captured
 * image, then offers scanning another card or finishing.
 */
public class SubmitConfirmationFragment extends BaseFragment {
	@InjectView(R.id.submitConfirmationScanAdditionButton)
	private Button scanButton;
	@InjectView(R.id.submitConfirmationFinishButton)
	private Button finishButton;
	@InjectView(R.id.submitConfirmationImageView)
	private ImageView image;

	/**
	 * Operation code taken from the arguments; only CARD_EDIT makes upload send the selected
	 * contact's id.
	 */
	private int currentOperation;

	@Override
	public String getPreceddingFragmentTag() {
		// Fixed tag reported as the preceding screen, whichever screen actually opened this one.
		return "ContactsFragment";
	}

	@Override
	public String getTagString() {
		return "SubmitConfirmationFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments throw here; the failure is logged with its full stack trace and
		// reported through BugSense, leaving currentOperation at the int default of 0.
		try{
			currentOperation = getArguments().getInt("operation", Constants.CARD_UPLOAD);
		}catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE, "********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			BugSenseHandler.sendException(e);
		}
		// Only a new screen queues the upload: one recreated with saved state, or a view rebuilt
		// from the back stack, has queued it already.
		if (savedInstanceState == null) {
			upload();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.submit_confirmation_layout, container, false);

		return view;
	}
	
	private void upload(){
		// Identity and auth values come from preferences read through the application context, not
		// from the fragment arguments.
		int user = PreferencesHandler.getUserId(getActivity().getApplicationContext());
		int company = PreferencesHandler.getCompanyId(getActivity().getApplicationContext());
		String auth = PreferencesHandler.getAuth(getActivity().getApplicationContext());
		int application = PreferencesHandler.getApplicationId(getActivity().getApplicationContext());
		// Stays -1 for every operation other than CARD_EDIT.
		int contactId=-1;
		// operation 5 is an edit of an existing contact
		if(currentOperation==Constants.CARD_EDIT){
			MyApplication.logger.log(Level.INFO, "currentOperation EDIT");						
			contactId = DataHolder.getInstance().getSelectedContact().getId();
		}
		UploadImageRequest uploadImageRequest=new UploadImageRequest(user,company,application,
				DataHolder.getInstance().getSelectedEvent().getId(), auth, 
				DataHolder.getInstance().getCurrentSavingContact().getFollowUpAction(), DataHolder.getInstance().getCurrentSavingContact().getKeyTopics(), contactId);
		String requestBody=uploadImageRequest.getBody();
		// An empty body means nothing is queued and the pending list is left as it was.
		if(requestBody.length()>0){
			QueueManager.getInstance().addUploadCardSaveOperation(getActivity(), requestBody, DataHolder.getInstance().getImagePath());
			// Refreshing after the add means the pending-card list held in DataHolder includes the
			// card just queued, looked up for the user id stored in preferences.
			DataHolder.getInstance().updatePendingCardContact(
					Queue.getInstance(getActivity()).getPendingCardsList(PreferencesHandler.getUserId(getActivity())));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// decodeFile returns null when the file can't be decoded, which leaves the image view
		// empty instead of failing.
		Bitmap myBitmap = BitmapFactory.decodeFile(DataHolder.getInstance().getImagePath());
		image.setImageBitmap(myBitmap);
		scanButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	@Override
	public boolean showTopBar() {
		return true;
	}

	@Override
	public boolean showCameraButton() {
		return false;
	}
	/**
	 * Set while a click is handled so that a nested call during navigation is ignored; it is
	 * cleared at the end so that later clicks still work.
	 */
	private volatile boolean click=false;
	@Override
	public void onClick(View v) {
		if(!click){
			click=true;
			switch (v.getId()) {
			// Both branches pass "HomeScreenFragment" as the caller, so the next screen sees the
			// home screen rather than this one as where it came from.
			case R.id.submitConfirmationScanAdditionButton:
				BaseFragment fragment=new CameraFragment();
				Bundle bundle=new Bundle();
				bundle.putString("caller", "HomeScreenFragment");
				fragment.setArguments(bundle);
				FragmentChangeListener fc=(FragmentChangeListener) getActivity();
				fc.replaceFragment(fragment,fragment.getTagString());
				break;
			case R.id.submitConfirmationFinishButton:
				fragment=new ContactsPageFragment();
				bundle=new Bundle();
				bundle.putString("caller", "HomeScreenFragment");
				fragment.setArguments(bundle);
				fc=(FragmentChangeListener) getActivity();
				fc.replaceFragment(fragment,fragment.getTagString());
				break;

			default:
				break;
			}
			click=false;
		}

	}

}
