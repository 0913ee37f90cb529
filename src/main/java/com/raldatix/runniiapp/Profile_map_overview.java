/*
 * Plots an account's achievement locations on a Google map and moves the camera to the last one.
 * onCreate logs a screen view, builds the action bar and takes the map from the layout's
 * MapFragment. It then reads the account id and starts a background fetch. setActionbar must run
 * before getParameter, because getParameter writes to the title view that setActionbar looks up.
 * The fetch posts the account id as JSON to the achievements endpoint and passes the reply's
 * dataList string to mHandler_hosthistory. The handler adds a marker for each location and then
 * animates the camera to the last one.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Achievements;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Profile_map_overview  extends FragmentActivity{
	private GoogleMap mMap;
	private TextView title;
	private double mLat,mlng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_map_overview);
		
		Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		t.setScreenName("Profile_map_overview");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		setActionbar();	
		initMap();
		getParameter();
		
	}
	private void setActionbar () {
		this.getActionBar().setCustomView(R.layout.actionbar_title);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		// Kept as a field so getParameter can choose the title text once it knows whose map this
		// is.
		title = (TextView)this.getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button)this.getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn = (Button)this.getActionBar().getCustomView().findViewById(R.id.go);
		
		title.setTextColor(Color.WHITE);
		back_btn.setBackgroundResource(R.drawable.noimg);
		
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		go_btn.setBackgroundResource(R.drawable.btn_cancellist);
		go_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The fetch starts before the title is set. The title reads label_mymap when id equals the
	 * stored host id and label_map otherwise.
	 */
	private void getParameter(){
		Bundle bundle=this.getIntent().getExtras();
		final int id=bundle.getInt("id");
		GethostHistory(id);
		if(id==getHost())
			title.setText(R.string.label_mymap);
		else
			title.setText(R.string.label_map);
	}
	/**
	 * Parses the stored host id. With no stored host, the default "eer" makes parseInt throw
	 * NumberFormatException.
	 */
	public  int getHost(){
    	
    	int host_id=Integer.parseInt(
    			getSharedPreferences("account", 0)
		        .getString("host", "eer")
		        );
    	return host_id;
    }
	/**
	 * Looks up the map only while mMap is still null, and sets the normal map type when a map is
	 * returned.
	 */
	private void initMap(){
		
  	  
		if (mMap == null) 
		{
			FragmentManager fm=this.getFragmentManager();
			MapFragment map=(MapFragment)fm.findFragmentById(R.id.map);
			mMap=map.getMap();
		
			if(mMap!=null){
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		}
	}
	/**
	 * When the zoom goes above 13, this listener animates to zoom 9 centred on mLat and mlng,
	 * north-up and flat. Zoom 13 itself, the level lastLoc uses, does not trigger it.
	 */
	public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		return new GoogleMap.OnCameraChangeListener() {		 
			@Override
			public void onCameraChange(CameraPosition position) {
				if (position.zoom > 13){ 
					CameraPosition cameraPosition = new CameraPosition.Builder()
									.target(new LatLng(mLat , mlng))
									.zoom(9).bearing(0).tilt(0).build();
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				}
			}
		};
	}
	/**
	 * The home item finishes the activity. Any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
		
	}
	/**
	 * Animates to the given point at zoom 13 with no bearing or tilt.
	 */
	private void lastLoc(Double latitude,Double longitude) {
		CameraPosition cameraPosition = new CameraPosition.Builder()
										.target(new LatLng(latitude,longitude))
										.zoom(13)
										.bearing(0)
										.tilt(0)
										.build();         
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));	
		}
	public void GethostHistory(final int id){
		// Sends the same request as the achievement grid. A reply without a dataList string throws
		// into the catch, and then no markers are drawn.
		Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				Bundle myBundle = new Bundle();		
				HashMap<String, Object> dataMap;
				dataMap = new HashMap<String, Object>();
				dataMap.put("accountSerialNo", id);
				String path=new URL_Table().getAchieveBySerialNo();
				Gson g = new Gson();
				String jstring = g.toJson(dataMap);
				
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					String data = new JSONObject(jsonString).getString("dataList");
													
		       		 if (jsonString != null) 
		       			myBundle.putString("response",data);
		       		   else 
		       			myBundle.putString("response", "null");
					
						Message msg = new Message();
						msg.setData(myBundle);
						mHandler_hosthistory.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		thread.start();
	}
	/**
	 * Created on the main thread with the activity, so the markers and camera moves below run
	 * there.
	 */
	private Handler mHandler_hosthistory = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			// The literal string "null", in any letter case, marks a failed fetch, and then the
			// map is left untouched.
			boolean is_fail  = jsoninfo.equalsIgnoreCase("null")?true:false;
			if(is_fail==false){
				try{
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					List<Achievements>  list_loc=new ArrayList();
					List<Achievements>  list_anim=new ArrayList();
		    		TypeToken<List<Achievements>> token = new TypeToken<List<Achievements>>(){};		   
					List<Achievements> list = gson.fromJson(jsoninfo, token.getType());
					String lastLoc_string=null;
					String[] latlng;
					
					// a marker for every known location, then move the camera to the last one
					for (Achievements a : list) {
						if(a.getLocation()!=null){
						// Locations are "lat,lng" strings, and null or "0,0" means no location.
						// For example, "25.5,121.5" splits into 25.5 and 121.5.
						if(!a.getLocation().equalsIgnoreCase("0,0")){
							lastLoc_string=a.getLocation();
							latlng=lastLoc_string.split(",");
							allHosthistory(Double.parseDouble(latlng[0]),
									Double.parseDouble(latlng[1]),
									a.getTitle());
							}
						}
						
					}
					// lastLoc_string holds the last usable location in list order. If there is
					// none, it stays null, split throws, and the empty catch leaves the map
					// without a camera move.
					latlng=lastLoc_string.split(",");
					lastLoc(Double.parseDouble(latlng[0]),Double.parseDouble(latlng[1]));
					
				}catch (Exception e) {}	
			}
	 }
	};
	 /**
	  * Adds a fixed marker centred on the point, with the my_location icon, the achievement title
	  * and a one-space snippet.
	  */
	 private void allHosthistory(Double latitude,Double longitude,String title){
	    	MarkerOptions markerOpt =new MarkerOptions();
	    		markerOpt.position(new LatLng(latitude,longitude));
	    		markerOpt.draggable(false);
				markerOpt.visible(true);
				markerOpt.title(title);
				markerOpt.snippet(" ");
				markerOpt.anchor(0.5f,0.5f);
				markerOpt.icon(BitmapDescriptorFactory
		                .fromResource(R.drawable.my_location));
				mMap.addMarker(markerOpt);
	}
}
