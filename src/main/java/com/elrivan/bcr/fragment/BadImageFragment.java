/*
 * Explains why a contact's capture could not be used and offers a retake. onViewCreated reads the
 * selected contact from DataHolder. For an unrecognized barcode it hides the retake button and
 * shows barcode text; otherwise it loads the contact's image when there is a URL, picks a
 * description from the status and wires up the retake button. A retake copies the follow-up action
 * and key topics into a new SaveContactObject stored as the current saving contact. showCamera
 * then replaces this fragment with the badge or card capture screen, each told that this fragment
 * opened it for a resubmit.
 */
package com.elrivan.bcr.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivan.bcr.Constants;
import com.elrivan.bcr.R;
import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.lormebex.cameraDemo.ActivityCapture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import roboguice.inject.InjectView;

public class BadImageFragment extends BaseFragment 
{
	@InjectView(R.id.badLayoutImageView) private ImageView image;
	@InjectView(R.id.badLayoutRetakeButton) private Button retake;
	@InjectView(R.id.badImageHeading) private TextView heading;
	@InjectView(R.id.badLayoutDescriptionText) private TextView description;
	/**
	 * Guards onClick so that a tap arriving while another is being handled is ignored; it is
	 * cleared once handling ends.
	 */
	private volatile boolean click = false;
	private String precedding = "";
	
	@Override
	public String getPreceddingFragmentTag()
	{
		return precedding;
	}
	
	@Override
	public boolean showTopBar() {
		return true;
	}

	@Override
	public boolean showCameraButton() {
		return false;
	}
	
	@Override
	public String getTagString() 
	{
		return "BadImageFragment";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		precedding = getArguments().getString("caller");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.bad_image_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Any value other than -1 counts as the barcode case. The retake listener is never
		// attached on this branch, so the hidden button could not act anyway.
		if(DataHolder.getInstance().getSelectedContact().isUnrecognizedBarcode() != -1)
		{
			retake.setVisibility(View.GONE);
			heading.setText("Unreadable Barcode");
			description.setText(this.getResources().getString(R.string.UnreadableBarcodeDescriptionPageText));
		}
		else
		{
			// getImageUrl must not return null here. An empty URL skips both image loading and
			// status text, leaving the layout's own description.
			if(DataHolder.getInstance().getSelectedContact().getImageUrl().length() > 0)
			{
				// Caching in memory and on disc lets a later visit to the same URL be served
				// without downloading it again.
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
																			 .cacheInMemory(true)
																			 .cacheOnDisc(true)
																			 .build();
				// The loader places the image into the view itself; the listener adds no behaviour
				// of its own.
				ImageLoader.getInstance().displayImage(DataHolder.getInstance().getSelectedContact().getImageUrl(),
																					image,
																					defaultOptions,
																					new ImageLoadingListener()
																					{
																						@Override
																						public void onLoadingStarted(String imageUri, View view) 
																						{
																						}
																	
																						@Override
																						public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
																						{
																						}
																							
																						@Override
																						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
																						{
																						}
																								
																						@Override
																						public void onLoadingCancelled(String imageUri, View view) 
																						{
																						}
																					});
				// Matching ignores case, so "Rejected" and "REJECTED" both select the rejected
				// text. A null status or any other value keeps the description from the layout.
				if(DataHolder.getInstance().getSelectedContact().getStatus() != null)
				{
				if(DataHolder.getInstance().getSelectedContact().getStatus().equalsIgnoreCase("rejected"))
					this.description.setText(this.getResources().getString(R.string.RejectedCardDescription));
				else
					if(DataHolder.getInstance().getSelectedContact().getStatus().equalsIgnoreCase("resubmit"))
						this.description.setText(this.getResources().getString(R.string.ResubmitCardDescription));
					else
						if(DataHolder.getInstance().getSelectedContact().getStatus().equalsIgnoreCase("expired"))
							this.description.setText(this.getResources().getString(R.string.ExpiredCardDescription));
				}
			}
		
			retake.setOnClickListener(this);
		}
	}
	
	private void showCamera()
	{
		// Whether the contact's badge was scanned decides the capture screen: ActivityCapture with
		// NRF_RESUBMIT for a badge, or CameraFragment with CARD_RESUBMIT for a card.
		if(DataHolder.getInstance().getSelectedContact().getBadgeScanned())
		{
			BaseFragment fr = new ActivityCapture();
			Bundle b = new Bundle();
			b.putString("caller", getTagString());
			b.putInt("operation", Constants.NRF_RESUBMIT);
			fr.setArguments(b);
			FragmentChangeListener fc = (FragmentChangeListener) getActivity();
			fc.replaceFragment(fr, fr.getTagString());
		}
		else
		{
			BaseFragment fr = new CameraFragment();
			Bundle b = new Bundle();
			b.putString("caller", getTagString());
			b.putInt("operation", Constants.CARD_RESUBMIT);
			fr.setArguments(b);
			FragmentChangeListener fc = (FragmentChangeListener) getActivity();
			fc.replaceFragment(fr, fr.getTagString());
		}
	}

	@Override
	public void onClick(View v) 
	{
		if(!click)
		{
			click = true;
			switch(v.getId())
			{
				case R.id.badLayoutRetakeButton:
				{
					// Only the follow-up action and key topics carry over. Every other field of
					// the new contact starts from its defaults, to be supplied by the fresh
					// capture.
					SaveContactObject s = new SaveContactObject();
					s.setFollowUpAction(DataHolder.getInstance().getSelectedContact().getFollowUpAction());
					s.setKeyTopics(DataHolder.getInstance().getSelectedContact().getKeyTopics());
					DataHolder.getInstance().setCurrentSavingContact(s);
					showCamera();
					break;
				}
			}
			click = false;
		}
	}

}
