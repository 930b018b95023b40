package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps MarkerOptions (NOT the real library): what a marker is
 * built from. Only the members the app calls.
 */
public final class MarkerOptions {

	/**
	 * May stay null here, whereas the real map refuses to add a marker without a position.
	 */
	LatLng position;
	String title;
	String snippet;
	boolean visible = true;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
