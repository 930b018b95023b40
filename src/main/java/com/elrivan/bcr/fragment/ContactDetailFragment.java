/*
 * Shows the details of the contact selected in the shared DataHolder, or of an empty Contact when
 * nothing is selected. onCreate reads the caller tag from the arguments, onCreateView looks up the
 * text views, and onViewCreated fills them. Filling the views means loading or hiding the card
 * image, joining the name and address parts, and flattening key topics and follow-up actions into
 * comma-separated text. Clicks pass through a guard flag and lead to the camera, zoom or edit
 * screens, each given this fragment's tag as "caller", or to the activity's call and email
 * composers.
 */
package com.elrivan.bcr.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.logging.Level;

import org.apache.commons.lang3.StringEscapeUtils;

import roboguice.inject.InjectView;

public class ContactDetailFragment extends BaseFragment{

	@InjectView(R.id.contactDetailCameraView)private ImageButton cameraBtn;
	@InjectView(R.id.contactDetailZoomView)private ImageButton zoomBtn;
	@InjectView(R.id.contactDetailEditButton)private Button editBtn;
	@InjectView(R.id.contactDetailImageParent)RelativeLayout imageParent;
	@InjectView(R.id.contactDetailImageView)private ImageView imageHolder;
	private TextView name,designation,company,phone,mobile,fax,address,web,email,comments,topic,action;
	private Contact contact;
	/**
	 * Set for the length of one onClick, so a click that arrives while another is being handled is
	 * dropped.
	 */
	private volatile boolean click=false;
	/**
	 * Holds the "caller" argument and is returned by getPreceddingFragmentTag; it becomes null if
	 * the arguments lack that key.
	 */
	private String precedding="";
	
	@Override
	public String getPreceddingFragmentTag() {
		return precedding;
	}

	@Override
	public String getTagString() {
		return "ContactDetailFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, so this fragment is always created with a Bundle.
		precedding = getArguments().getString("caller");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_details_layout, container,false);
		
		// A null selection is swapped for a new Contact, so the getters used in onViewCreated
		// always have an object to call.
		contact = DataHolder.getInstance().getSelectedContact();

		if(contact==null)
		{
			contact=new Contact();
		}
		
		name =(TextView) view.findViewById(R.id.contactDetailNameView);
		designation =(TextView) view.findViewById(R.id.contactDetailDesignationView);
		company =(TextView) view.findViewById(R.id.contactDetailCompanyView);
		fax =(TextView) view.findViewById(R.id.contactDetailFaxView);
		email =(TextView) view.findViewById(R.id.contactDetailEmailView);
		address =(TextView) view.findViewById(R.id.contactDetailAddressView);
		web =(TextView) view.findViewById(R.id.contactDetailWebView);
		topic =(TextView) view.findViewById(R.id.contactDetailTopicView);
		action =(TextView) view.findViewById(R.id.contactDetailActionView);
		mobile =(TextView) view.findViewById(R.id.contactDetailMobileView);
		phone =(TextView) view.findViewById(R.id.contactDetailPhoneView);
		comments =(TextView) view.findViewById(R.id.contactDetailCommentView);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The URL counts as absent when it is null, empty, or "null", "n/a" or "na" in any case;
		// then the whole image area is hidden instead.
		if(contact.getImageUrl()!=null&&contact.getImageUrl().length()!=0&&!contact.getImageUrl().equalsIgnoreCase("null") && !contact.getImageUrl().equalsIgnoreCase("n/a")&&!contact.getImageUrl().equalsIgnoreCase("na"))
		{
			// Caching in memory and on disk lets a later visit show the card without fetching it
			// again.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true).build();
	
			ImageLoader.getInstance().displayImage(contact.getImageUrl(), imageHolder, defaultOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On a failed load the default card picture takes the place of the image.
					if(imageHolder!=null)
						imageHolder.setImageResource(R.drawable.default_card_image);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
		else
		{
			imageParent.setVisibility(View.GONE);
		}
		zoomBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		
		
		// Name is "First Last" when both parts are present and only the non-null part otherwise;
		// the view is left untouched when both are null.
		if(contact.getFirstName()!=null)
		{
			String fullName = contact.getFirstName();
			if(contact.getLastName()!=null)
				fullName+=" "+contact.getLastName();
			
			name.setText(fullName);
		}
		else
			if(contact.getLastName()!=null)
				name.setText(contact.getLastName());
		
		
		if(contact.getCompany()!=null)
		company.setText(contact.getCompany());
		
		// Only the next line belongs to this check; the mobile and comment blocks below run
		// whatever the phone value is.
		if(contact.getPhone()!=null)
			phone.setText(contact.getPhone());
			
			if(contact.getMobile()!=null)
				mobile.setText(contact.getMobile());
			
		
			if(contact.getComments()!=null)
			{
				String previousComment=contact.getComments();
				String commentfromNotes=getNotestValueFromFollowUp();
				if(previousComment.equals(""))
				{
					if(!commentfromNotes.equals(""))
					{
						previousComment=commentfromNotes;
					}
					else
					previousComment="";
				}
				comments.setText(StringEscapeUtils.unescapeEcmaScript(previousComment));
				
			}
			// Office address, city, state and zip are each skipped when null, empty, "na" or
			// "null". City and state join with ", " and the zip joins with a space, so "12 Main
			// St", "Pune", an empty state and "411001" give "12 Main St, Pune 411001".
			String add="";
		
		if(contact.getOfficeAddress()!=null&&contact.getOfficeAddress().length()>0&& !contact.getOfficeAddress().equalsIgnoreCase("na")&&!contact.getOfficeAddress().equalsIgnoreCase("null"))
			add+= contact.getOfficeAddress();
		
		if(contact.getCity()!=null&&contact.getCity().length()>0&& !contact.getCity().equalsIgnoreCase("na")&&!contact.getCity().equalsIgnoreCase("null"))
		{
			if(add.length()>0)
			add+=", "+contact.getCity();
			else
				add=contact.getCity();
		}
		
		if(contact.getState()!=null&&contact.getState().length()>0&& !contact.getState().equalsIgnoreCase("na")&&!contact.getState().equalsIgnoreCase("null"))
		{
			if(add.length()>0)
			add+=", "+contact.getState();
			else
				add=contact.getState();
		}
		
		if(contact.getZipCode()!=null&&contact.getZipCode().length()>0&& !contact.getZipCode().equalsIgnoreCase("na")&&!contact.getZipCode().equalsIgnoreCase("null"))
		{
			if(add.length()>0)
			add+=" "+contact.getZipCode();
			else
				add=contact.getZipCode();
		}
		// Collapses a doubled comma, as when an office address ending in "," is followed by ",
		// City".
		add=add.replace(",,",",");
		
		
		address.setText(add);
		
		if(contact.getemail()!=null)
			email.setText(contact.getemail());
		
		if(contact.getTitle()!=null)
			designation.setText(contact.getTitle());
		
		if(contact.getFax()!=null)
			fax.setText(contact.getFax());
		
		if(contact.getWebsite()!=null)
			web.setText(contact.getWebsite());
		
		// Each leaf topic adds its own label, and each topic with children adds its children's
		// labels instead. Labels that are placeholders are skipped, and every piece ends with ",
		// ".
		if(contact.getKeyTopics()!=null&&contact.getKeyTopics()!=null)
		{
			String topicsString="";
			
			for(int i=0;i<contact.getKeyTopics().size();i++)
			{
				
				if(contact.getKeyTopics().get(i).getChildren()==null||contact.getKeyTopics().get(i).getChildren().size()==0)
				{

					String label=contact.getKeyTopics().get(i).getLabel();
					if (label != null && label.length() != 0 && !label.equalsIgnoreCase("n/a") && !label.equalsIgnoreCase("na") && !label.equalsIgnoreCase("null")) {
						MyApplication.logger.log(Level.INFO,"Action "+label);
						topicsString += label + ", ";
					}
				}
				else
				{
					String label="";
					for(int j=0;j<contact.getKeyTopics().get(i).getChildren().size();j++)
					{
						String temp=contact.getKeyTopics().get(i).getChildren().get(j).getLabel();
						if (temp != null && temp.length() != 0 && !temp.equalsIgnoreCase("n/a") && !temp.equalsIgnoreCase("na") && !temp.equalsIgnoreCase("null")) {
							MyApplication.logger.log(Level.INFO,"Action "+label);
							label+=temp+", ";
						}
					}
					if(label!=null && label.length()!=0 && !label.equalsIgnoreCase("n/a") && !label.equalsIgnoreCase("na") && !label.equalsIgnoreCase("null"))
					{
						MyApplication.logger.log(Level.INFO,"Action "+label);
						topicsString+=label+", ";
					}
				}
			}
			
			// Worked example: a leaf "Sales" and a parent with children "X" and "Y" give "Sales,
			// X, Y, , ". The ", ," replacement turns this into "Sales, X, Y, " and the loop then
			// trims it to "Sales, X, Y".
			if (topicsString.length() > 0) 
			{
				topicsString=topicsString.replaceAll(",,", ",");
				topicsString=topicsString.replaceAll(", ,", ",");
				
				// Trims any trailing run of spaces and commas left by the ", " suffixes.
				while(topicsString.endsWith(" ")||topicsString.endsWith(","))
					topicsString = topicsString.substring(0, topicsString.length() - 1);

			}
			
			topic.setText(topicsString);
			
		}
		
		// Actions are flattened by the same rules as key topics. The two replacements run in the
		// opposite order here, and the trailing trim gives the same kind of result.
		if(contact.getFollowUpAction()!=null)
		{
			String actionsString="";
			
			for(int i=0;i<contact.getFollowUpAction().size();i++)
			{
				
				// Follows the same rules as key topics: leaves give their label and parents give
				// their children's labels. A null entry gives nothing.
				if(contact.getFollowUpAction().get(i)==null)
					continue;
				if(contact.getFollowUpAction().get(i).getChildren()==null||contact.getFollowUpAction().get(i).getChildren().size()==0)
				{
					String label=contact.getFollowUpAction().get(i).getLabel();
					if (label != null && label.length() != 0 && !label.equalsIgnoreCase("n/a") && !label.equalsIgnoreCase("na") && !label.equalsIgnoreCase("null")) {
						actionsString += label + ", ";
					}
				}
				else
				{
					String label="";
					for(int j=0;j<contact.getFollowUpAction().get(i).getChildren().size();j++)
					{
						String temp=contact.getFollowUpAction().get(i).getChildren().get(j).getLabel();
						if (temp != null && temp.length() != 0 && !temp.equalsIgnoreCase("n/a") && !temp.equalsIgnoreCase("na") && !temp.equalsIgnoreCase("null")) {
							label+=temp+", ";
						}
					}
					if(label!=null && label.length()!=0 && !label.equalsIgnoreCase("n/a") && !label.equalsIgnoreCase("na") && !label.equalsIgnoreCase("null"))
					{
						actionsString+=label+", ";
					}
				}
			}
			
			if (actionsString.length() > 0)
			{
				actionsString=actionsString.replaceAll(", ,", ",");
				actionsString=actionsString.replaceAll(",,", ",");
				
				while(actionsString.endsWith(" ")||actionsString.endsWith(","))
					actionsString = actionsString.substring(0, actionsString.length() - 1);
			}
			
			action.setText(actionsString);
		}
		
		email.setOnClickListener(this);
		mobile.setOnClickListener(this);
		phone.setOnClickListener(this);
	}

	/**
	 * The zoom screen receives the raw image URL, or "" when it is null or empty; placeholder
	 * strings such as "na" are passed through unchanged.
	 */
	private void showZoomPage() {
		BaseFragment fr = new ZoomFragment();
		Bundle b= new Bundle();
		b.putString("caller", getTagString());
		
		if(contact.getImageUrl()!=null&&contact.getImageUrl().toString().length()>0)
			b.putString("url", contact.getImageUrl());
		else
			b.putString("url", "");
		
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
		return true;
	}

	@Override
	public void onClick(View v) {
		if(!click)
		{
			click = true;
			switch (v.getId()) 
			{
			
			
			// Opens the camera with operation CARD_EDIT and this fragment as caller, which marks
			// the capture as an edit rather than a new card upload.
			case R.id.contactDetailCameraView:
				BaseFragment frl = new CameraFragment();
				Bundle bl= new Bundle();
				bl.putString("caller", getTagString());
				bl.putInt("operation", Constants.CARD_EDIT);
				frl.setArguments(bl);
				FragmentChangeListener fcl = (FragmentChangeListener) getActivity();
				fcl.replaceFragment(frl, frl.getTagString());
				break;
				
			case R.id.contactDetailZoomView:
				showZoomPage();
				break;
				
			case R.id.contactDetailEditButton:
				BaseFragment fr = new EditContactFragment();
				Bundle b= new Bundle();
				b.putString("caller", getTagString());
				fr.setArguments(b);
				FragmentChangeListener fc = (FragmentChangeListener) getActivity();
				fc.replaceFragment(fr, fr.getTagString());
				break;
				
				
			// The composer gets whatever text the view shows, which is empty when the contact had
			// no value.
			case R.id.contactDetailMobileView:
					((FragmentChangeListener)getActivity()).openCallComposer(mobile.getText().toString());
				break;
				
			case R.id.contactDetailPhoneView:
				((FragmentChangeListener)getActivity()).openCallComposer(phone.getText().toString());
				break;
			case R.id.contactDetailEmailView:
					((FragmentChangeListener)getActivity()).openEmailComposer(email.getText().toString());
				break;
				
			default:
				break;
			}
			click = false;
		}
	}
	
	/**
	 * Scans every follow-up action and returns the value of the last one whose type is "notes",
	 * ignoring case, or "" if there is none. Each entry and its type must be non-null here,
	 * because neither is checked before use.
	 */
	private String getNotestValueFromFollowUp()
	{
		String comments="";
		if (contact.getFollowUpAction()!=null&&contact.getFollowUpAction().size()>0)
		{
			for (int i=0;i<contact.getFollowUpAction().size();i++)
			{
				FollowUpAction action=contact.getFollowUpAction().get(i);
				if(action.getType().equalsIgnoreCase("notes"))
					comments=action.getValue();
			}
		}
		return comments;
	}
}
