/*
 * Shows the about screen: it inflates its layout, makes the link text view follow tapped links,
 * and fills the version view with the version string resource plus a suffix for the build
 * environment. Back navigation always names the home screen fragment, and both the top bar and the
 * camera button are shown.
 */
package com.elrivan.bcr.fragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrivan.bcr.Constants;
import com.elrivan.bcr.R;
import com.elrivan.bcr.Urls;
import com.elrivan.bcr.login.BaseFragment;

import roboguice.inject.InjectView;

public class AboutFragment extends BaseFragment {

	@InjectView(R.id.urlLinkTextView) private TextView textView;
	@InjectView(R.id.aboutPageVersionView) private TextView versionView;
	
	@Override
	public String getPreceddingFragmentTag()
	{
		return "HomeScreenFragment";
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
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public String getTagString() 
	{
		return "AboutFragment";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.about_fragment_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)	
	{
		super.onViewCreated(view, savedInstanceState);
		// LinkMovementMethod makes links in this text respond to taps; without it the links render
		// but cannot be followed.
		textView.setMovementMethod(LinkMovementMethod.getInstance());	
		String versionText = "Version Number: " +  this.getActivity().getResources().getString(R.string.version);
		// Only QA, DEV and STAGING add a suffix, and any other Urls.ENV value leaves the text
		// unchanged. If the version resource held 2.1 and ENV were QA, the view would read
		// "Version Number: 2.1 QA".
		switch (Urls.ENV) {
		case Constants.QA:{versionText = versionText + " QA";break;}
		case Constants.DEV:{versionText = versionText + " DEV";break;}
		case Constants.STAGING:{versionText = versionText + " STAGING";break;}
		}
		versionView.setText(versionText);
		versionView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		
	}
}
