/*
 * Lists what a fragment can ask of its host: swapping fragments on a named back stack, going back,
 * showing or stopping progress, logging out with or without a message or loading, and opening the
 * camera, email or call composer, plus access to the shared SpiceManager and DataHolder.
 */
package com.elrivan.bcr.interfaces;

import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.login.BaseFragment;
import com.octo.android.robospice.SpiceManager;

public interface FragmentChangeListener {
	public void replaceFragment(BaseFragment data, String backStackName);
	public void showProgress();
	public SpiceManager getSpiceManager();
	public DataHolder getData();
	public void showPreviousFragment();
	public void openCamera();
	public void LogoutUser();
	public void LogoutUser(String sMsg);
	public void noLoadingLogoutUser();
	public void openEmailComposer(String sEmail);
	public void stopProgress();
	public void openCallComposer(String sPhone);
}
