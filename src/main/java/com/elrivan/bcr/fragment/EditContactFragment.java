/*
 * Edits the contact currently selected in the DataHolder singleton. onCreate picks up that contact
 * and the "caller" tag, and onViewCreated fills the form through setValues. It then either loads
 * the card image with ImageLoader or hides the image frame when the URL is a placeholder. Every
 * button click goes through onClick, which opens the camera or zoom screen. For the done button it
 * first passes validateInput, then editContact builds a SaveContactObject from the field text,
 * stores it in DataHolder and swaps in TopicsFragment.
 */
package com.elrivan.bcr.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.Field;
import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.events.Event;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.generalclasses.KeyboardHandler;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

import roboguice.inject.InjectView;

public class EditContactFragment extends BaseFragment {
	
	@InjectView(R.id.editContactFirstNameView)
	private EditText fnameView;
	
	@InjectView(R.id.editContactLastNameView)
	private EditText lnameView;
	
	@InjectView(R.id.editContactCompanyView)
	private EditText companyView;
	
	@InjectView(R.id.editContactAddressView)
	private EditText addressView;
	
	@InjectView(R.id.editContactCityView)
	private EditText cityView;
	
	@InjectView(R.id.editContactStateView)
	private EditText stateView;
	
	@InjectView(R.id.editContactCountyView)
	private EditText countyView;
	
	@InjectView(R.id.editContactCountryView)
	private EditText countryView;
	
	@InjectView(R.id.editContactEmailView)
	private EditText emailView;
	
	@InjectView(R.id.editContactJobTitleView)
	private EditText jobView;
	
	@InjectView(R.id.editContactFaxView)
	private EditText faxView;
	
	@InjectView(R.id.editContactWebView)
	private EditText webView;
	
	@InjectView(R.id.editContactMobileView)
	private EditText mobileView;
	
	@InjectView(R.id.editContactPhoneView)
	private EditText phoneView;
	
	@InjectView(R.id.editContactZipView)
	private EditText zipView;
	
	@InjectView(R.id.editContactCommentsView)
	private EditText commentsView;
	
	@InjectView(R.id.editContactImageView)
	private ImageView imageHolder;
	
	@InjectView(R.id.editContactImageParent)
	private RelativeLayout imageParent;
	
	@InjectView(R.id.editContactCameraView)
	private ImageButton cameraBtn;
	
	@InjectView(R.id.editContactZoomView)
	private ImageButton zoomBtn;
	
	@InjectView(R.id.editContactDoneButton)
	private Button doneButton;
	
	private Contact contact; 
	/**
	 * Set to true for the length of onClick and cleared at its end; while it is true, any further
	 * click is ignored.
	 */
	private volatile boolean click=false;
	/**
	 * Holds the "caller" argument read in onCreate and returned as the preceding tag. It stays
	 * empty until onCreate runs.
	 */
	private String precedding="";
	private DataHolder data;
	/**
	 * Both are filled by setValues: the stored comment and the latest "notes" follow-up value.
	 * Neither is read again in this class.
	 */
	private String previousComment ="";
	private String commentfromNotes ="";
	
	@Override
	public String getPreceddingFragmentTag() {
		return precedding;
	}

	@Override
	public String getTagString() {
		return "editContactFragment";
	}
	
	/**
	 * Copies each non-null contact property into its text view, so null leaves the field blank.
	 * The office address is also skipped when it is "na" or "null" in any case.
	 */
	private void setValues(){
		if(contact.getFirstName()!=null)
			fnameView.setText(contact.getFirstName());
		if(contact.getLastName()!=null)
			lnameView.setText(contact.getLastName());
		if(contact.getCompany()!=null)
			companyView.setText(contact.getCompany());
		if(contact.getOfficeAddress()!=null && !contact.getOfficeAddress().equalsIgnoreCase("na") && !contact.getOfficeAddress().equalsIgnoreCase("null"))
			addressView.setText(contact.getOfficeAddress());
		if(contact.getCity()!=null)
			cityView.setText(contact.getCity());
		if(contact.getState()!=null)
			stateView.setText(contact.getState());
		if(contact.getCounty()!=null)
			countyView.setText(contact.getCounty());
		if(contact.getCountry()!=null)
			countryView.setText(contact.getCountry());
		
		if(contact.getemail()!=null)
			emailView.setText(contact.getemail());
		if(contact.getTitle()!=null)
			jobView.setText(contact.getTitle());
		if(contact.getFax()!=null)
			faxView.setText(contact.getFax());
		if(contact.getWebsite()!=null)
			webView.setText(contact.getWebsite());
		if(contact.getMobile()!=null)
			mobileView.setText(contact.getMobile());
		if(contact.getPhone()!=null)
			phoneView.setText(contact.getPhone());
		if(contact.getZipCode()!=null)
			zipView.setText(contact.getZipCode());
		// A stored comment always wins; the notes follow-up is used only when the stored comment
		// is empty. For example, comments "" with notes "Call back" shows "Call back", while
		// comments "Met at booth" shows that text whatever the notes say.
		if(contact.getComments()!=null){
			previousComment = contact.getComments();
			commentfromNotes = getNotestValueFromFollowUp();
			String tempStr ="";
			if(previousComment.equals("")){
				if(!commentfromNotes.equals("")){
					tempStr =  commentfromNotes;
				}
			}
			else{
				tempStr = previousComment;
			}
			// Reverses ECMAScript-style escapes, so a stored backslash-n sequence shows as a real
			// line break in the field.
			commentsView.setText(StringEscapeUtils.unescapeEcmaScript(tempStr));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so this fragment must be created with a Bundle;
		// a missing "caller" key leaves precedding null.
		precedding = getArguments().getString("caller");
		data = DataHolder.getInstance();
		// setValues and onViewCreated use contact without a null check, so a contact must already
		// be selected in DataHolder before this fragment is created.
		contact = data.getSelectedContact();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// While this form is shown, the window resizes around the soft keyboard so the lower
		// fields can still be scrolled into view; onPause switches back to pan mode.
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.edit_contact_layout, container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setValues();
		
		// An empty, null, "null", "n/a" or "na" URL (any case) counts as no image, and the whole
		// image frame is hidden.
		if(contact.getImageUrl()==null || contact.getImageUrl().length()==0 || contact.getImageUrl().equalsIgnoreCase("null") ||contact.getImageUrl().equalsIgnoreCase("n/a")||contact.getImageUrl().equalsIgnoreCase("na"))
			imageParent.setVisibility(RelativeLayout.GONE);
		else{
			// Caching in memory and on disk lets the same card image be shown again without a
			// fresh download.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			ImageLoader.getInstance().displayImage(contact.getImageUrl(), imageHolder, defaultOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					// On failure the default card drawable replaces the image, so the frame does
					// not stay empty.
					MyApplication.logger.log(Level.INFO,"Loading failed");
					if(imageHolder!=null)
						imageHolder.setImageResource(R.drawable.default_card_image);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
				
			});
		}
		
		// All three buttons share this fragment's onClick, which dispatches on the view id.
		doneButton.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		zoomBtn.setOnClickListener(this);
	}
	
	/**
	 * Walks every follow-up action of the selected contact and keeps the value of the last one
	 * whose type is "notes", ignoring case. It returns "" when the list is null, empty or has no
	 * such entry.
	 */
	private String getNotestValueFromFollowUp(){
		String comments = "";
		if(data.getSelectedContact().getFollowUpAction() != null && data.getSelectedContact().getFollowUpAction().size() > 0){
			for(int i=0; i<data.getSelectedContact().getFollowUpAction().size();i++){
				FollowUpAction action = data.getSelectedContact().getFollowUpAction().get(i);
				if(action.getType().equalsIgnoreCase("notes"))
					comments = action.getValue();
			}
		}
		return comments;
		
	}
	
	/**
	 * Opens ZoomFragment with this fragment as caller. A null or empty image URL is passed as "",
	 * while placeholder strings such as "na" are passed unchanged.
	 */
	private void showZoomPage(){
		//shows the zoom view of the image
		BaseFragment fr = new ZoomFragment();		
		Bundle b = new Bundle();	
		b.putString("caller", getTagString());
		if(contact.getImageUrl()!=null && contact.getImageUrl().toString().length()>0)
			b.putString("url", contact.getImageUrl());
		else
			b.putString("url", "");	
		fr.setArguments(b);
		FragmentChangeListener fc = (FragmentChangeListener)getActivity();
		fc.replaceFragment(fr, fr.getTagString());
	}
	
	/**
	 * Carries over identity, image, event, follow-up and topic data from the loaded contact
	 * unchanged. It then adds one Field per text view in a fixed order, with the raw text
	 * untrimmed, so a blank view becomes an empty value.
	 */
	private SaveContactObject createContactFromInput(){
		SaveContactObject savingContact = new SaveContactObject();
		savingContact.setId(contact.getId());
		savingContact.setAppContactId(contact.getAppContactId());
		savingContact.setImageUrl(contact.getImageUrl());
		savingContact.setImageId(contact.getImageId());
		savingContact.setEventId(contact.getEventId());
		savingContact.setFollowUpAction(contact.getFollowUpAction());
		savingContact.setKeyTopics(contact.getKeyTopics());
		List<Field> fields = new ArrayList<Field>();
		Field field = new Field("FirstName",fnameView.getText().toString());
		fields.add(field);
		
		field = new Field("LastName",lnameView.getText().toString());
		fields.add(field);
		
		field = new Field("Email",emailView.getText().toString());
		fields.add(field);
		
		field = new Field("Phone",phoneView.getText().toString());
		fields.add(field);
		
		field = new Field("Mobile",mobileView.getText().toString());
		fields.add(field);
		
		field = new Field("OfficeAddress",addressView.getText().toString());
		fields.add(field);
		
		field = new Field("City",cityView.getText().toString());
		fields.add(field);
		
		field = new Field("State",stateView.getText().toString());
		fields.add(field);
		
		field = new Field("County",countyView.getText().toString());
		fields.add(field);
		
		field = new Field("ZipCode",zipView.getText().toString());
		fields.add(field);
		
		field = new Field("Country",countryView.getText().toString());
		fields.add(field);
		
		field = new Field("Title",jobView.getText().toString());
		fields.add(field);
		
		field = new Field("Company",companyView.getText().toString());
		fields.add(field);
		
		field = new Field("Website",webView.getText().toString());
		fields.add(field);
		
		field = new Field("Fax",faxView.getText().toString());
		fields.add(field);
		// The comment text is saved unescaped, even though setValues unescaped it when loading.
		String commentsStr= commentsView.getText().toString();
		field = new Field("Comments",commentsStr);
		fields.add(field);
		//storing the entered note in the dataholder.
		DataHolder.getInstance().setPreviousCurrentNote(commentsStr);
		
		savingContact.setFields(fields);
		return savingContact;
	}
	
	/**
	 * Points DataHolder's selected event at the contact's event. If several events match, the last
	 * index wins; if none match, the previous position is kept.
	 */
	private void editContact(){
		
		for(int i=0;i<data.getEvents().size();i++){
			if(data.getEvents().get(i).getId()==contact.getEventId())
				data.setSelectedEventPosition(i);
		}
		data.setCurrentSavingContact(createContactFromInput());
		
		BaseFragment fr = new TopicsFragment();
		Bundle b = new Bundle();
		b.putString("caller", getTagString());
		// MANUAL_EDIT tells TopicsFragment it is continuing an edit of an existing contact, with
		// the pending contact already held in DataHolder.
		b.putInt("operation", Constants.MANUAL_EDIT);
		fr.setArguments(b);
		FragmentChangeListener fc = (FragmentChangeListener)getActivity();
		fc.replaceFragment(fr, fr.getTagString());
	}
	
	/**
	 * Checks run in a fixed order: last name, company, email present, then email format. Only the
	 * first failure shows a toast and makes it return false. First name and the other fields are
	 * not required.
	 */
	private boolean validateInput(){
		boolean valid =false;
		if(lnameView.getText().toString().length()==0)
			Toast.makeText(getActivity(), getResources().getString(R.string.AddContactEnterLastNameMessage), Toast.LENGTH_SHORT).show();
		else if(companyView.getText().toString().length()==0)
			Toast.makeText(getActivity(), getResources().getString(R.string.AddContactEnterCompanyNameMessage), Toast.LENGTH_SHORT).show();
		else 
		if(emailView.getText().toString().length()==0)
			Toast.makeText(getActivity(), getResources().getString(R.string.AddContactEnterEmailMessage), Toast.LENGTH_SHORT).show();
		else if(!validateEmail(emailView.getText().toString()))
			Toast.makeText(getActivity(), getResources().getString(R.string.AddContactEmailInvalidMessage), Toast.LENGTH_SHORT).show();
		else
			valid=true;
		return valid;
	}
	 public boolean validateEmail(String mail){
		// pattern for an e-mail address
		  String EMAIL_PATTERN =
		       "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

		  Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		  Matcher matcher = pattern.matcher(mail);
		  return matcher.matches();
		}
	
	
	@Override
	public boolean showTopBar() {
		return true;
	}

	@Override
	public boolean showCameraButton() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if(!click){
			click=true;
			switch(v.getId()){
			case R.id.editContactCameraView:
					BaseFragment fr = new CameraFragment();
					Bundle b = new Bundle();
					b.putString("caller", getTagString());
					// CARD_EDIT tells the camera screen it is retaking the card of a contact being
					// edited.
					b.putInt("operation", Constants.CARD_EDIT);
					fr.setArguments(b);
					FragmentChangeListener fc = (FragmentChangeListener)getActivity();
					fc.replaceFragment(fr, fr.getTagString());
					break;
			case R.id.editContactZoomView:
					showZoomPage();
					break;
			case R.id.editContactDoneButton:
					// An invalid form leaves the user on this screen with only the toast from
					// validateInput.
					if(validateInput()){
						KeyboardHandler.hideKeyboard(getActivity());
						editContact();
					}
					break;
			}
			// Cleared after the switch, so even a failed validation lets the next click through.
			click=false;
		}
	}

}
