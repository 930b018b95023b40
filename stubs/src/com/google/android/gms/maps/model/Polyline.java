package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' maps Polyline (NOT the real library): a line the map keeps.
 * Only the getters that tell what is on the map.
 */
public final class Polyline {

	private final PolylineOptions options;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(options.points);
	}

	public float getWidth() {
		return options.width;
	}

	public int getColor() {
		return options.color;
	}
}
