/*
 * Accepts a broadcast and reads its extras, then returns with no further effect.
 */
package com.raldatix.runniiapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldatix.lookuptable.Lang;

public class PlayReceiver2  extends BroadcastReceiver{

	private Lang lang;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		intent.getExtras();
		
    }
	
	
}
