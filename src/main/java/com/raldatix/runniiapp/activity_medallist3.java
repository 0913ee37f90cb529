/*
 * Shows the invited_p3 layout as a page of A_ActivityMedalList and, once created, sets the host's
 * third text color white and the first two gray. It loads no data.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class activity_medallist3 extends Fragment {
	
	private A_ActivityMedalList main;
	
	@Override
	  public void onAttach(Activity activity) {
	      super.onAttach(activity);
	      // Any host other than A_ActivityMedalList makes this cast throw ClassCastException.
	      main = (A_ActivityMedalList) activity;  
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	     
		    return inflater.inflate(R.layout.invited_p3, container, false);
	   
	  }

	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    
	    
	    	main.setTextColor(Color.rgb(102, 102, 102), Color.rgb(102, 102, 102), Color.rgb(255, 255, 255));
	   
	  }
	 
	  
}
