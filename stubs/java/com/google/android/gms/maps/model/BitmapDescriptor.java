// Stand-in for Google Maps' BitmapDescriptor: the marker icon, kept as the drawable resource id it
// was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
