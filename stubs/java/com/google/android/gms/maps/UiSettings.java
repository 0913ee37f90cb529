// Stand-in for Google Maps' UiSettings: keeps whether the map's zoom gestures are on.
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGesturesEnabled;
	}
}
