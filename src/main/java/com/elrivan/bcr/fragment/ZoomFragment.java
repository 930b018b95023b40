/*
 * Shows one card image in its own page, reading the image URL and the page to return to from the
 * fragment arguments. onCreate reads the arguments, onViewCreated loads the image into the
 * injected view and registers the tap, and onClick asks the host activity to step back. The
 * returned tag and flags tell the host which page this is and to show neither top bar nor camera
 * button.
 */
package com.elrivan.bcr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrivan.bcr.Constants;
import com.elrivan.bcr.R;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

/**
 * A contact's card image full size. The "url" argument holds the image ("" for none) and "caller"
 * the fragment to go back to; a tap on the image goes back.
 */
public class ZoomFragment extends BaseFragment {

	@InjectView(R.id.zoomImageView)
	private ImageView imageView;

	/**
	 * Returned by getPreceddingFragmentTag as the page to go back to; the "" default gives way in
	 * onCreate to the "caller" argument, which is null if that key is absent.
	 */
	private String precedding = "";
	private String url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be set when the fragment is created, or this line throws before any
		// view exists.
		precedding = getArguments().getString("caller");
		url = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.zoom_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without an image the default card image is shown.
		if (url != null && url.length() > 0) {
			// Caching in memory and on disc lets a second zoom of the same URL skip the download,
			// and a failed load falls back to the same default image as the no-URL branch.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.showImageOnFail(R.drawable.default_card_image).build();
			ImageLoader.getInstance().displayImage(url, imageView, options);
		} else {
			imageView.setImageResource(R.drawable.default_card_image);
		}
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.zoomImageView) {
			((FragmentChangeListener) getActivity()).showPreviousFragment();
		}
	}

	@Override
	public String getTagString() {
		return Constants.ZOOM_FRAGMENT;
	}

	@Override
	public String getPreceddingFragmentTag() {
		return precedding;
	}

	@Override
	public boolean showTopBar() {
		return false;
	}

	@Override
	public boolean showCameraButton() {
		return false;
	}
}
