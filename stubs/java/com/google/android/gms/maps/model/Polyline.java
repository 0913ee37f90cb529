// Stand-in for Google Maps' Polyline: a line on the map. It keeps its points, colour and width for a
// test to read.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final int color;
	private float width;

	/** Made by GoogleMap.addPolyline from the options the app gives it. */
	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.getPoints());
		color = options.getColor();
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
