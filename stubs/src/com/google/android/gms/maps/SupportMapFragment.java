package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Play services' maps SupportMapFragment (NOT the real library): a support
 * Fragment whose view is an empty frame where the tiles would be, holding one GoogleMap that
 * keeps what the app puts on it. Only the members the app calls.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	/**
	 * Never null here, whereas the real getMap gives null until the map's view is ready.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
