/*
 * Carries run statistics from whichever thread posts a message to the thread this handler belongs
 * to, where handleMessage unpacks the message bundle and passes each value to the ExecuteTool it
 * was built with.
 */
package com.raldatix.runniiapp;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class UIHandler extends Handler {
	public static final String DIST = "DIST";
	public static final String TSEC = "tsec";
	public static final String KCAL = "kcal";
	public static final String LOC  = "loc";
	public static final String PACE = "pace";
    private ExecuteTool mActivity;
    public UIHandler(ExecuteTool activity) {
        mActivity = activity;
    }
 
	/**
	 * Keys missing from the bundle arrive as null strings or a null list, which are passed on as
	 * they are; lat and lng default to 0.0.
	 */
	@Override
    public void handleMessage(Message msg) {
    	String  dist     = msg.getData().getString(DIST);
    	String  tsec     = msg.getData().getString(TSEC);
    	String  kcal     = msg.getData().getString(KCAL);
    	String  loc      = msg.getData().getString(LOC);
    	String  pace      = msg.getData().getString(PACE);
        ArrayList<LatLng> maploclist =  msg.getData().getParcelableArrayList("loclist");
    	Double  lat      = msg.getData().getDouble("lat");
    	Double  lng      = msg.getData().getDouble("lng");
    	mActivity.setDist(dist);
    	mActivity.setTsec(tsec);
    	mActivity.setKcal(kcal);
    	mActivity.setLastLoc(loc);
    	mActivity.setPace(pace);
    	mActivity.trackToMe(maploclist);
    }
}
