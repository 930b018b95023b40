/*
 * Shows a contact screen whose phone and email buttons pass a number or address from string
 * resources to the hosting activity's call or email composer. The map and directions buttons open
 * a MapsFragment whose "getDirections" argument is false or true. Every handler casts
 * getActivity() to FragmentChangeListener, so the host activity must implement it. The fragment
 * registers itself as the listener for all four injected views once its view exists. Back
 * navigation returns to the fragment tagged "HomeScreenFragment".
 */
package com.elrivan.bcr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrivan.bcr.R;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;

import roboguice.inject.InjectView;

public class ContactUsFragment extends BaseFragment {

	@InjectView(R.id.contactUsPhoneButton)
	private ImageButton phone;

	@InjectView(R.id.contactUsEmailButton)
	private ImageButton email;

	@InjectView(R.id.viewMapsButton)
	private TextView viewMaps;

	@InjectView(R.id.getDirectionsButton)
	private TextView getDirections;

	/**
	 * Set while a click is being handled and cleared after the switch, so onClick only acts when
	 * the flag is false on entry.
	 */
	private volatile boolean click = false;

	public ContactUsFragment() {

	}

	@Override
	public String getPreceddingFragmentTag() {
		// Tag of the screen shown when leaving this one; it must match the tag the home fragment
		// reports.
		return "HomeScreenFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getTagString() {
		return "ContactUsFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_us_fragment_layout,
				container, false);
		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The injected fields are used only after the super call, and onClick below serves all
		// four buttons.
		phone.setOnClickListener(this);
		email.setOnClickListener(this);
		viewMaps.setOnClickListener(this);
		getDirections.setOnClickListener(this);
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
		if (!click) {
			click = true;
			switch (v.getId()) {
			case R.id.contactUsPhoneButton:
				// open phone dialer and put phone number in
				((FragmentChangeListener) getActivity())
						.openCallComposer(getActivity().getString(
								R.string.ContactPhoneNumber));

				break;
			case R.id.contactUsEmailButton:
				((FragmentChangeListener) getActivity())
						.openEmailComposer(getActivity().getString(
								R.string.EmailAddress));
				// open email client and put email in
				break;
			case R.id.getDirectionsButton:
				BaseFragment bf = new MapsFragment();
				Bundle bb = new Bundle();
				// True tells MapsFragment to show directions; the view-maps case below passes
				// false with the same key.
				bb.putBoolean("getDirections", true);
				bf.setArguments(bb);
				((FragmentChangeListener) getActivity()).replaceFragment(bf, bf.getTagString());
				// shows maps
				break;
			case R.id.viewMapsButton:
				// show maps
				BaseFragment f = new MapsFragment();
				Bundle b = new Bundle();
				b.putBoolean("getDirections", false);
				f.setArguments(b);
				((FragmentChangeListener) getActivity()).replaceFragment(f, f.getTagString());
				break;
			}
			click = false;
		}
	}

}
