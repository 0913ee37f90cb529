/*
 * Shows the vendor's web info page by inflating the invited_p3 layout, highlighting the third of
 * the host's four tabs, and asking the host activity to load the user-info web content.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class activity_vendor_infoweb extends Fragment {
	private A_ActivityVendor_page main;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.main = (A_ActivityVendor_page) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.invited_p3, container,
				false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must follow onAttach, which stored the host this calls into.
		this.main.setTextColortype2(Color.GRAY, Color.GRAY, Color.WHITE, Color.GRAY);
		main.setWebforUserInfo();
	}
}
