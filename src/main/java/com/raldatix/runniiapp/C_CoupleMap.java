/*
 * Shows where two linked accounts, the signed-in one and a partner, were last located, on a map
 * with a header overlay of avatars and a distance label. onCreate reads the language, screen size
 * and ids from shared preferences and intent extras, and builds the overlay scaled from a 720x1280
 * reference layout. It then fetches the map and starts a background request for the couple's
 * location records. The handler parses that reply on the main thread to place markers, frame the
 * camera and wire the avatar buttons. It also stores the final location in mLat/mlng, which the
 * camera listener uses when it caps zoom at 12.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.CoupleInfo;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.RunParameter;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class C_CoupleMap extends Activity {
	private GoogleMap mMap; 
	private Lang lang;
	private Button btn, host, guest;
	private FrameLayout frame;
	private TextView dist;
	/**
	 * dm_w and dm_h are screen pixels set by findView and read by view_circle; host_id is compared
	 * with each record's account number; groupNo is the couple number sent to the server.
	 */
	private int langIs, dm_w, dm_h, host_id, guest_id, groupNo;
	/**
	 * The final usable record's coordinates, set by the handler; they stay 0 until a reply is
	 * parsed, and the zoom cap re-centres on them.
	 */
	private double mLat, mlng;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couple_map);
		
		setGA("C_CoupleMap");
		lang = new Lang();
		langIs = get_Lang();
		setActionbar();	
		// Must run before topBg, showDist and getParameter, because those add views to frame and
		// size them from dm_w/dm_h, both set here.
		findView();
		topBg();
		// Creates the dist label with intro text; drawPolyline later replaces the text once both
		// locations are known.
		showDist(lang.mapIntro(langIs));
		// Also draws the guest avatar, because its image address arrives only through the intent
		// extras.
		getParameter();
		initMap();	
		// Returns at once; markers and camera moves happen later, when mHandler_runninginfo
		// receives the reply.
		GetCoupleInfo(groupNo);
		// Added after the buttons from topBg, so the avatar images draw over them at the same
		// spot.
		hostPic(getImg());
	
	}

	// time adjust
	private Calendar showDateFromGMT(Date date) {
		// Adds the device zone's offset at that instant to the epoch millis, then reads the result
		// in that same zone; for a UTC+8 zone, a Date at 00:00 UTC becomes a calendar reading
		// 16:00 the same day.
		Calendar end_fromsystem = Calendar.getInstance();
		end_fromsystem.setTime(date);
		Calendar  loc_id = Calendar.getInstance();
		TimeZone tz = loc_id.getTimeZone();
		Long gmtTime = end_fromsystem.getTime().getTime();
		Long timezoneAlteredTime = gmtTime + tz.getTimeZone(tz.getID()).getOffset(gmtTime);
		
		Calendar loc_end = Calendar.getInstance(tz.getTimeZone(tz.getID()));
		loc_end.setTimeInMillis(timezoneAlteredTime);
		return loc_end;
	}


	private void setGA(String name){
		// Sends one screen-view hit under the name the caller passes.
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");;
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}	
	
	private String getImg(){
		SharedPreferences runnii = getSharedPreferences("db_runnii", 0); 
		// Null when no avatar was stored; hostPic treats null and the text "null" the same way.
		String img = runnii.getString("img", null);
		return img;
	}
	
	private int get_Lang() {
		SharedPreferences runnii = getSharedPreferences("db_runnii", 0); 
	    // Defaults to 0; the handler picks the non-_eng bubble images only when this is 0.
	    int Langis = runnii.getInt("lang", 0);
		return Langis;
	}
	
	private void getParameter() {
		 SharedPreferences account = getSharedPreferences("account", 0); 
	    // The account id is stored as text and parsed here; the handler matches it against each
	    // record's account number to tell host from guest.
	    host_id =Integer.parseInt(account.getString("host", "eer")) ;
		Bundle bundle = this.getIntent().getExtras();	 
		guest_id = bundle.getInt("guestid");
		String guest_img =  bundle.getString("g_img" , null);
	  	 
		//couple_id
		 SharedPreferences runnii = getSharedPreferences("db_runnii", 0); 
		 // The couple number is also stored as text; it becomes the request body in GetCoupleInfo.
		 groupNo =Integer.parseInt(runnii.getString("coupleno", "  ")) ;
		 guestPic(guest_img);
	}
			
	// map
	private void initMap() {
	
		// The guard keeps a repeat call from replacing a map that is already set up.
		if (mMap == null) {
			mMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); 
			} 

		// The zoom cap is registered only when a map was obtained.
		if (mMap != null) mMap.setOnCameraChangeListener(getCameraChangeListener());
		} 
	}
	
	public OnCameraChangeListener getCameraChangeListener()
	{
	    return new OnCameraChangeListener() {
	        @Override
	        public void onCameraChange(CameraPosition position) {
	        	// Past zoom 12, gestures are disabled and the camera animates back to 12 centred
	        	// on mLat/mlng, not on where the user zoomed; that animation ends at zoom 12, so
	        	// the next callback takes the else branch and re-enables gestures.
	        	if (position.zoom > 12) {
	        		// Limit the zoom level
	        		
		        	   mMap.getUiSettings().setZoomGesturesEnabled(false);
		        	   
		        	    CameraPosition cameraPosition = new CameraPosition.Builder()
		        	    .target(new LatLng(mLat, mlng))      // Sets the center of the map
		        	    .zoom(12)                   // Sets the zoom
		        	    .bearing(0)                // Sets the orientation of the camera to north
		        	    .tilt(0)                   // Sets the tilt of the camera to 0 degrees
		        	    .build();                   // Creates a CameraPosition from the builder
		        	    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		        	   
		        	   }     
	        	else{
	        	    mMap.getUiSettings().setZoomGesturesEnabled(true);
	        		}
	          }
	    };
	}


	
	private void topBg(){
		ImageView bg = new ImageView(this);
		bg.setBackgroundResource(R.drawable.bg_map_top);
		// Sizes are in 720-wide reference units; this strip covers the top 140 units.
		bg.setLayoutParams(view_circle(0, 0, 720,140));
		frame.addView(bg);
		
		ImageView line = new ImageView(this);
		line.setBackgroundColor(Color.WHITE);
		// Runs from x=100 to 620 at y=70, the vertical centre of both 80-unit avatars (guest at
		// 80–160, host at 560–640), so it joins them.
		line.setLayoutParams(view_circle(100,70,520,2));
		frame.addView(line);
		
		host = new Button(this);
		host.setBackgroundResource(R.drawable.noimg);
		host.setLayoutParams(view_circle(560,30,80,80));
		frame.addView(host);
		
		guest = new Button(this);
		guest.setBackgroundResource(R.drawable.noimg);
		guest.setLayoutParams(view_circle(80,30,80,80));
		frame.addView(guest);
	}
	
	private void showDist(String text){
		dist = new TextView(this);
		// Spans x=165 to 555, the gap between the guest avatar ending at 160 and the host avatar
		// starting at 560.
		dist.setLayoutParams(view_circle(165, 20, 390, 50));
    	dist.setGravity(Gravity.CENTER);
    	dist.setTextColor(Color.WHITE);
    	dist.setTextSize(15);
		dist.setText(text);
		dist.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/trade.ttf"));
		frame.addView(dist);
	}
	
	private void hostPic(String pic){
		final ImageView img = new ImageView(this);
		ImageView bg = new ImageView(this);
		if (pic == null || pic.equalsIgnoreCase("null")){
		    InputStream stream = getResources().openRawResource(R.drawable.pic_nobody_v1);
		 	// The placeholder is decoded with sample size 2, so each side is halved.
		 	Bitmap bitmap = BitmapFactory.decodeStream(stream,null, getBitmapOptions(2));
		 	try { stream.close(); } catch (IOException e) { }
		 	img.setImageBitmap(bitmap);
			}
		else{
		  
			 // Downloads off the main thread; onPostExecute runs on the main thread and sets
			 // whatever getBitmapFromURL returned, which is null when the download failed.
			 new AsyncTask<String, Void, Bitmap>()
			  {
			    @Override
			    protected Bitmap doInBackground(String ... params) 
			    { 
			      String url = params[0];
			      return getBitmapFromURL(url) ;
			    }
			    protected void onPostExecute(Bitmap result)
			    {
			    	img.setImageBitmap(result);
			      super.onPostExecute(result);
			      
			    }
			  }.execute(pic);
		}
		img.setLayoutParams(view_circle(560, 30, 80, 80));
		// The border is 90 units at an offset of minus 5, leaving a 5-unit ring around the 80-unit
		// picture; it is added first so the picture draws over it.
		bg.setLayoutParams(view_circle(555,25,90,90));
		bg.setBackgroundResource(R.drawable.map_self_border); 
		frame.addView(bg);
		frame.addView(img);
	}

	private void guestPic(String pic){
		final ImageView img = new ImageView(this);
		ImageView bg = new ImageView(this);
		// The value may be null or the text "null"; both fall back to the built-in placeholder.
		if (pic ==null || pic.equalsIgnoreCase("null")){
		    InputStream stream = getResources().openRawResource(R.drawable.pic_nobody_v1);
		 	Bitmap bitmap = BitmapFactory.decodeStream(stream,null, getBitmapOptions(2));
		 	try { stream.close(); } catch (IOException e) { }
		 	img.setImageBitmap(bitmap);
			}
		else{
			 // Same download path as hostPic, with the result going into the left-hand guest
			 // image.
			 new AsyncTask<String, Void, Bitmap>()
			  {
			    @Override
			    protected Bitmap doInBackground(String ... params) 
			    { 
			      String url = params[0];
			      return getBitmapFromURL(url) ;
			    }
			    protected void onPostExecute(Bitmap result)
			    {
			    	img.setImageBitmap(result);
			      super.onPostExecute(result);
			      
			    }
			  }.execute(pic);
		}
		img.setLayoutParams(view_circle(80, 30, 80, 80));
		// Mirrors hostPic's ring on the left side, using the partner border image.
		bg.setLayoutParams(view_circle(75,25,90,90));
		bg.setBackgroundResource(R.drawable.map_partner_border); 
		frame.addView(bg);
		frame.addView(img);
	}

	  private void drawPolyline(Double lat1, Double lng1, Double lat2, Double lng2){
		  RunParameter distCalculete = new RunParameter();
		  // d is passed to MeterToKm and compared with the metre thresholds below, so the distance
		  // is treated as whole metres and truncated to int.
		  int d = (int) distCalculete.distance_ptp(lat1, lng1, lat2, lng2);
		  UnitTrans trans = new UnitTrans();
		  dist.setText(lang.distance(langIs)+ ": " + trans.MeterToKm(d)+ " km");
		  
			// The camera centre is the plain average of the two latitudes and of the two
			// longitudes.
			double midLat = (lat1+lat2)/2;
			double midlng = (lng1+lng2)/2;
			
			// The zoom drops about one level each time the distance doubles; d=35000 gives 10,
			// d=500000 gives 6, and 4,000,000 or more gives 1.
			int zoomnumber = 11;	
			if (d < 10000) zoomnumber =11;
			else if (d < 20000) zoomnumber =11;
			else if (d < 40000) zoomnumber =10;
			else if (d < 80000) zoomnumber =9;
			else if (d < 150000) zoomnumber =8;
			else if (d < 300000) zoomnumber =7;
			else if (d < 600000) zoomnumber =6;
			else if (d < 1000000) zoomnumber =5;
			else if (d < 2000000) zoomnumber =4;
			else if (d < 4000000) zoomnumber =3;
			else zoomnumber =1;
				  
				  CameraPosition cameraPosition = new CameraPosition.Builder()  
				  .target(new LatLng(midLat, midlng))      // Sets the center of the map
				  .zoom(zoomnumber)                   // Sets the zoom
				  .bearing(0)                // Sets the orientation of the camera to north
				  .tilt(0)                   // Sets the tilt of the camera to 0 degrees
				  .build();                   // Creates a CameraPosition from the builder
				  mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		
	  }
	  
		/**
		 * Used when only one of the two locations is known; zoom 11 sits under the cap of 12.
		 */
		private void zoomin(Double lat1, Double lng1) {
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lat1, lng1)) 
					.zoom(11) 
					.bearing(0)
					.tilt(0) 
					.build();
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}

		/**
		 * The title shows the date label d; the handler always passes a single space as the
		 * snippet. The centre anchor puts the icon's middle on the point.
		 */
		private void allHostPosition(Double lat1, Double lng1, String dist, String d) {
			MarkerOptions markerOpt = new MarkerOptions();
			markerOpt.position(new LatLng(lat1, lng1));
			markerOpt.draggable(false);
			markerOpt.visible(true);
			markerOpt.title(d);
			markerOpt.snippet(dist);
			markerOpt.anchor(0.5f, 0.5f);
			markerOpt.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.location_self));
			mMap.addMarker(markerOpt);
		}

		/**
		 * Same as allHostPosition, but with the partner icon.
		 */
		private void allGuestPosition(Double lat1, Double lng1, String dist, String d) {
			MarkerOptions markerOpt = new MarkerOptions();
			markerOpt.position(new LatLng(lat1, lng1));
			markerOpt.draggable(false);
			markerOpt.title(d);
			markerOpt.snippet(dist);
			markerOpt.visible(true);
			markerOpt.anchor(0.5f, 0.5f);
			markerOpt.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.location_partner));
			mMap.addMarker(markerOpt);
		}

		/**
		 * Places an icon-only marker with no title on a point that already has a position marker;
		 * setimg is a drawable resource id.
		 */
		private void lastLoc(Double lat1, Double lng1, int setimg) {
			MarkerOptions markerOpt = new MarkerOptions();
			markerOpt.position(new LatLng(lat1, lng1));
			markerOpt.draggable(false);
			markerOpt.visible(true);
			markerOpt.anchor(0.5f, 0.5f);
			markerOpt.icon(BitmapDescriptorFactory
					.fromResource(setimg));
			mMap.addMarker(markerOpt);
		}

		private void GetCoupleInfo(final int g) {
			// Runs the POST on a plain thread, because network calls cannot run on the main
			// thread; the body is the JSON object {"coupleSerialNo": g}.
			Thread worktoGet = new Thread(new Runnable() {
		
				@Override
				public void run() {
				
					Bundle myBundle = new Bundle();
					URL_Table webAddress = new URL_Table();
					 
					HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
					 dataMap.put("coupleSerialNo", g);
					
					String path = webAddress.getCoupleInfoList();
					Gson gson= new Gson();
					String jstring = gson.toJson(dataMap);
					
					try {
						// Only the dataList field of the reply is passed on, as raw JSON text.
						String backString = HttpUtile.getHtmlByPost(path, jstring);
						org.json.JSONObject jsonObject = new org.json.JSONObject(backString);
						String data  = jsonObject.getString("dataList");
						
						if (backString!=null) myBundle.putString("response", data); 
						else myBundle.putString("response", "No server"); 
						
						// The handler reads the text under the "response" key.
						Message msg = new Message();
						msg.setData(myBundle);
						mHandler_runninginfo.sendMessage(msg);
					}catch (Exception e) {e.printStackTrace();
					}
				}
			}); 
			worktoGet.start();
		}
	
		/**
		 * Created in a field initializer while the activity is constructed on the main thread, so
		 * messages are handled there, where map and view calls are allowed.
		 */
		private Handler mHandler_runninginfo = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        String jsoninfo = msg.getData().getString("response");
		        
		        // The text "null" means the server sent no list, and nothing is drawn.
		        boolean equalsIgnoreCase = jsoninfo.equalsIgnoreCase("null");

		        try{
		         if(!equalsIgnoreCase){
			            // The date pattern matches the createTime values in the reply.
			            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			           
			            String host_loc = null , guest_loc = null, finalLoc= null;
			            UnitTrans trans = new UnitTrans();

			            List<CoupleInfo> list =  gson.fromJson(jsoninfo, new TypeToken<List<CoupleInfo>>(){}.getType());
			           
			          // Records whose location is "0" are skipped; the rest must be "lat,lng".
			          // Every kept record gets a marker, while host_loc and guest_loc keep only
			          // the last one of each kind for the bubbles, distance and buttons.
			          for (CoupleInfo c : list) {
			            if (c.getLocation().equalsIgnoreCase("0")); 
			            else {
			            	 
			            // Any record whose account is not host_id counts as the guest.
			            if (c.getAccountSerialNo() == host_id){
							host_loc = c.getLocation();
							
							String position[] = host_loc.split(",");
							
							Calendar day = showDateFromGMT(c.getCreateTime());
							int d = day.get(Calendar.DAY_OF_MONTH);
							int m = day.get(Calendar.MONTH) + 1;
							int y = day.get(Calendar.YEAR);
							int  t = day.get(Calendar.HOUR);
							 
							// Calendar months start at 0, hence the +1 above, so March is written
							// as 3 in the y/m/d label.
							String d_host = y+"/"+m+"/"+d;

							allHostPosition(Double.parseDouble(position[0]), Double.parseDouble(position[1]), " ",  d_host);
						}
			            else {
			            	guest_loc = c.getLocation();
			            	
			            	String position[] = guest_loc.split(",");
			          
			            	Calendar day = showDateFromGMT(c.getCreateTime());
							int d = day.get(Calendar.DAY_OF_MONTH);
							int m = day.get(Calendar.MONTH) + 1;
							int y = day.get(Calendar.YEAR);
							int  t = day.get(Calendar.HOUR);
							 	
							String d_guest = y+"/"+m+"/"+d;
							allGuestPosition(Double.parseDouble(position[0]), Double.parseDouble(position[1]), " ", d_guest);
						}
			            finalLoc = c.getLocation();
			          }
			        }
			          // If no record was kept, finalLoc is null, this split throws, and the outer
			          // catch drops the rest of the handling.
			          String Split_f[] = finalLoc.split(",");
			         mLat = Double.parseDouble((Split_f[0]));
			         mlng = Double.parseDouble((Split_f[1]));
			           
			           // draw a line
			          if (host_loc !=null && guest_loc!=null){
			        	  if (host_loc == "0" || guest_loc =="0");
			              else { 	
			            	  String Split_h[] = host_loc.split(",");
			            	  String Split_g[] = guest_loc.split(",");
			            	  drawPolyline(Double.parseDouble(Split_h[0]), Double.parseDouble(Split_h[1]),Double.parseDouble(Split_g[0]), Double.parseDouble(Split_g[1]));
			               }
			            }
			          else {
			              zoomin(mLat, mlng);
			          }
			           
			           
			          // The host bubble and button are set only when a host location was found.
			          if (host_loc == null) ;
			          else if (host_loc == "0");
			          else {
				        	String Split_h[] = host_loc.split(",");
				        	 if (langIs==0) lastLoc(Double.parseDouble(Split_h[0]), Double.parseDouble(Split_h[1]),R.drawable.map_bubbletalk_self);
				        	 else lastLoc(Double.parseDouble(Split_h[0]), Double.parseDouble(Split_h[1]),R.drawable.map_bubbletalk_self_eng);
			        	   // Tapping the host avatar flies to the host's point at zoom 12, exactly
			        	   // the cap, so the camera listener leaves it there.
			        	   host.setOnClickListener(new OnClickListener() {

					        		 @Override
									public void onClick(View v) {
							        	
										CameraPosition cameraPosition = new CameraPosition.Builder()
										.target(new LatLng(Double.parseDouble(Split_h[0]), Double.parseDouble(Split_h[1]))) 
										.zoom(12) 
										.bearing(0)
										.tilt(0) 
										.build();
										mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
									}
								});
				
							}
			          // Same as the host branch, for the partner bubble and the left avatar
			          // button.
			          if (guest_loc ==null);
			          else if (guest_loc == "0");
				       else {
				        	String Split_g[] = guest_loc.split(",");
				        		if (langIs==0) lastLoc(Double.parseDouble(Split_g[0]), Double.parseDouble(Split_g[1]),R.drawable.map_bubbletalk_partner);
				        		else lastLoc(Double.parseDouble(Split_g[0]), Double.parseDouble(Split_g[1]),R.drawable.map_bubbletalk_partner_eng);
				        	guest.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
							        	
											CameraPosition cameraPosition = new CameraPosition.Builder()
												.target(new LatLng(Double.parseDouble(Split_g[0]), Double.parseDouble(Split_g[1]))) 
												.zoom(12) 
												.bearing(0)
												.tilt(0) 
												.build();
											mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
										}
									});
					
								}
			      
		      }
		         else ;     
		     }catch (Exception e) {}
		    }
		};

		private static Bitmap getBitmapFromURL(String imageUrl) {
			Bitmap bitmap = null;
			// Returns null on any IOException; the stream is closed and the connection is
			// disconnected in finally blocks, even when decoding fails.
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				try {
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					Bitmap decoded;
					try {
						decoded = BitmapFactory.decodeStream(input, null, getBitmapOptions(2));
					} finally {
						input.close();
					}
					BitmapCircle bc = new BitmapCircle();
					// BitmapCircle turns the decoded picture into a round bitmap for the avatar
					// circles.
					Bitmap bitmap2 = bc.toRoundBitmap(decoded);
					bitmap = bc.toRoundBitmap(decoded);
				} finally {
					connection.disconnect();
				}
			} catch (IOException e) {e.printStackTrace();
			}
			return bitmap;
		}


		public static BitmapFactory.Options getBitmapOptions(int scale) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			// A scale of 2 halves each side, so a 160x160 source decodes to 80x80, a quarter of
			// the pixels.
			options.inSampleSize = scale;
			return options;
		}
		
		private ViewGroup.LayoutParams view_circle(int x, int y, int width, int height) {
			FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);

			// Factors from the 720x1280 reference layout: on a 1080x1920 screen both are 1.5, so a
			// view at (560,30) of size 80 becomes 840 by 45, size 120.
			double getx = dm_w / (double) 720;
			double gety = dm_h / (double) 1280;

			user.leftMargin = (int) (x * getx);
			user.topMargin = (int) (y * gety);
			user.width = (int) (width * getx);
			// Height is scaled with the width factor, so square views stay square on screens of
			// any aspect ratio; only the top margin uses the height factor.
			user.height = (int) (height * getx);

			return user;
		}
		
		private void findView() {
			btn = (Button) findViewById(R.id.text2);
			frame = (FrameLayout) findViewById(R.id.content_frame);
			
			// screen initial 
			DisplayMetrics dm = new DisplayMetrics();
			// Width and height are stored here because view_circle needs them before any overlay
			// view is placed.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			dm_w = dm.widthPixels;
			dm_h = dm.heightPixels;
			
			btn.setText(R.string.label_loc_privacy);
			
		}
		
		private void setActionbar(){
		  
		  // Replaces the default bar with a custom layout; the back button there closes this
		  // screen, and the go button is given the blank noimg background.
		  this.getActionBar().setCustomView(R.layout.actionbar_title);
		  this.getActionBar().setDisplayShowHomeEnabled(false);
		  this.getActionBar().setDisplayShowTitleEnabled(false);
		  this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		  this.getActionBar().setDisplayShowCustomEnabled(true);
		  TextView title = (TextView)this.getActionBar().getCustomView().findViewById(R.id.title);
		  Button back_btn = (Button)this.getActionBar().getCustomView().findViewById(R.id.back);
		  Button go_btn = (Button)this.getActionBar().getCustomView().findViewById(R.id.go);
		  
		  title.setText("MAP");
		  title.setTextColor(Color.WHITE);
		     
		  go_btn.setBackgroundResource(R.drawable.noimg);
		   
		  title.setBackgroundColor(Color.rgb(73,187,158));
		  
		  back_btn.setBackgroundResource(R.drawable.btn_titleback);

		  back_btn.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   
				   finish();
			  }
		  });
}

}
