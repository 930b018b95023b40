/*
 * Base for fragment screens: each subclass gives its own tag and the tag of the fragment before
 * it, says whether the top bar and camera button show, and handles clicks.
 */
package com.elrivan.bcr.login;

import android.view.View;

import com.elrivan.bcr.generalclasses.RoboSherlockFragment;

public abstract class BaseFragment extends RoboSherlockFragment implements View.OnClickListener {

	public abstract String getTagString();
	public abstract String getPreceddingFragmentTag();
	public abstract boolean showTopBar();
	public abstract boolean showCameraButton();
	
}
