// Stand-in for Google Maps' GoogleMap, a renderer that draws nothing: it keeps the map type, the
// markers, the lines and the camera that the app gives it, for a test to read. Moving the camera
// calls the camera change listener on the main thread, as the map does once it has moved.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private int mapType;
	private CameraPosition cameraPosition;
	private OnCameraChangeListener onCameraChangeListener;
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
		final OnCameraChangeListener listener = onCameraChangeListener;
		final CameraPosition position = cameraPosition;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onCameraChange(position);
				}
			});
		}
	}

	/** The camera the app moved to last, or null while it has not moved it. */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	/** The markers added, in order. */
	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/** The lines added, in order. */
	public List<Polyline> getPolylines() {
		return polylines;
	}
}
