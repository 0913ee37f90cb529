/*
 * Selects the information tab of the vendor page: it sets the host's tab colours and asks the host
 * to load its web content, while its own layout is inflated unchanged.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class activity_vendor_web extends Fragment{


	private A_ActivityVendor_page main;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		main = (A_ActivityVendor_page)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.invited_p3, container, false);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {	
	     super.onActivityCreated(savedInstanceState);
          // Vendor type 1 gets the three-colour scheme and other types get four colours; in both,
          // the first tab is the white one.
          if(main.getVendorInfo().getType().intValue()==1)
            main.setTextColortype1(Color.WHITE,Color.GRAY,Color.GRAY);
          else
            main.setTextColortype2(Color.WHITE,Color.GRAY,Color.GRAY,Color.GRAY);

          main.setWebforInfo();
  }	
	

}
