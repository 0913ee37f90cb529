/*
 * Inflates a layout and, once the host activity exists, sets the host's colours by mission type
 * the same way the normal content page does.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatix.bean.MyMissionList;

public class activity_page_web extends Fragment {
	private A_ActivityPage main;
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		main = (A_ActivityPage) activity;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.invited_p3, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyMissionList m = main.getMission();
		// Type 10 or 22 and above use the four-colour setter, 12 or 13 the two-colour one, any
		// other type the three-colour one; the host must be an A_ActivityPage, since onAttach
		// casts it.
		if(m.getType() == 10 || m.getType()>=22){
			main.setTextColortype4(Color.rgb(230,230,230),Color.WHITE,Color.rgb(230,230,230),Color.rgb(230,230,230));
		}
		else if(m.getType() == 12 || m.getType()==13){
			main.setTextColortype2(Color.rgb(230,230,230),Color.WHITE);
		}
		else{
			main.setTextColortype3(Color.rgb(230,230,230),Color.WHITE,Color.rgb(230,230,230));
		}

	}
}
