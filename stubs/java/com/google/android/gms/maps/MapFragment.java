// Stand-in for Google Maps' MapFragment, the map view that a layout holds as
// <fragment android:name="com.google.android.gms.maps.MapFragment" android:id="@+id/map">.
// Its view is an empty View; getMap() gives the GoogleMap that keeps what the app draws.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
