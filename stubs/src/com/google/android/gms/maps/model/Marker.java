package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps Marker (NOT the real library): a marker the map keeps.
 * There is no renderer, so showing the info window only records it. Only the members the app
 * calls, and the getters that tell what is on the map.
 */
public final class Marker {

	private final MarkerOptions options;
	private boolean infoWindowShown = false;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void showInfoWindow() {
		// Never reset here, as there is no hideInfoWindow and no tap to close the window.
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public boolean isVisible() {
		return options.visible;
	}
}
