/*
 * Runs the workout screen. It shows elapsed time, distance, calories and pace, and lets the user
 * start, pause and finish a run with three buttons built in code and placed over a frame. Start
 * and pause send action intents to a service. onResume registers a UIHandler built on this
 * activity with ExecuteService, and the public set methods take string values, store them in
 * fields and refresh the views. Pausing saves a JSON snapshot of the run to preferences, and
 * finishing opens a result screen chosen by mission number and then exits the process. A GPS
 * status listener turns satellite signal strength into a level and an icon, and level 0 makes
 * starting show a weak-signal dialog first.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.RunningInfo;
import com.raldatix.bean.RunningInfoId;
import com.raldatix.lookuptable.Lang;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ExecuteTool extends Activity {
	private Button start_btn, pause_btn, stop_btn;
	private FrameLayout frame;
	private LocationManager locationManager;
	/**
	 * loc holds the last location string passed to setLastLoc. It becomes the snapshot's end
	 * location and the result screens' "lastloc" extra.
	 */
	private String loc,Pace;
	private Criteria criteria;
	private boolean isGPS;
	private String gpssource;	
	/**
	 * gpsLevel runs from 0 to 6 and comes from the SNR of the last satellite read. It starts at 0,
	 * so a start press before any satellite status arrives opens the weak-signal dialog.
	 */
	private int gpsLevel;	
	private MediaPlayer tts_start,tts_pause;
	/**
	 * n counts calls to setLastLoc.
	 */
	private int index,n; 
	private Intent intent;
	/**
	 * Screen size in pixels, filled by findview and read by view_circle, so findview must run
	 * before any button is built.
	 */
	private int dm_w,dm_h;
	private ImageView GPS;
	private SharedPreferences db_runnii;
	private Lang lang;
	private int langIs;
	private UIHandler mUIHandler;		
	private TextView showdist, showkcal, showtimer,showStatus,showPace;
	/**
	 * tsec counts tenths of a second, since setTsec divides it by 10 to get seconds. TA_dist is
	 * read from the "TADist" parameter.
	 */
	private int tsec = 0,TA_dist;
	private double distance_sum,calorie_sum;
	private ArrayList<LatLng> traceOfMe;
	private ToggleButton voiceSwitch;
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.running_excution);
		// findview must come first because it sets frame and the screen size that the button
		// builders below use.
		findview();
	      Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");

	      t.setScreenName("ExecutionTool");

	      t.send(new HitBuilders.AppViewBuilder().build());

		db_runnii = this.getSharedPreferences("db_runnii", MODE_PRIVATE);		
		voiceSwitch.setOnClickListener(btnlistener);
		// The voice toggle takes its saved "isvoice" state and shows checked when no value has
		// been saved.
		voiceSwitch.setChecked(output_boolean("isvoice", true));
		
		// When this activity is not its task's root and was started from the launcher, this copy
		// finishes. It returns before building buttons or touching GPS, so the task already in
		// front stays as it is.
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		
		lang  = new Lang ();		
		langIs = get_Lang();
		GetParameter();
		// StopBtn, StartBtn and pause each add one button to the frame. Each button's click
		// handler uses all three buttons, and all of them exist before the first click.
		StopBtn();
		StartBtn();
		pause();
		
		// checkGPS sets isGPS, and onResume, onPause and onDestroy check that flag before using
		// the location manager.
		checkGPS();
		voiceSetting();
		// This explicit service intent is used only by the finish dialog's stopService. Start and
		// pause send action intents instead.
		intent = new Intent();
		intent.setClass(this, ExecuteService.class);
	}

	/**
	 * The listener saves the toggle state. isVoice reads preferences again at each start or pause,
	 * so a change applies to the next sound.
	 */
	private View.OnClickListener btnlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toggleButton1:
				if (voiceSwitch.isChecked()) {
					input_boolean("isvoice", true);					
				} else {
					input_boolean("isvoice", false);
				}
				break;
			}
		}
	};
	
	/**
	 * "TADist" is 0 when it was never stored. The value goes unchanged to either result screen.
	 */
	private void GetParameter(){
		SharedPreferences parameter = getSharedPreferences("execution_Paramter", MODE_PRIVATE);			
		TA_dist = parameter.getInt("TADist", 0);		
	}
	
	/**
	 * langIs 0 selects the "ch" clips and any other value the "en" clips. Both players are made
	 * once here and released in onDestroy.
	 */
	private void voiceSetting(){
			if(langIs==0){
				tts_start = MediaPlayer.create(this, R.raw.tts_ch_start);
				tts_pause = MediaPlayer.create(this, R.raw.tts_ch_pause);
			}else{
				tts_start = MediaPlayer.create(this, R.raw.tts_en_start);
				tts_pause = MediaPlayer.create(this, R.raw.tts_en_pause);
			}
	}
	private int get_Lang(){
		SharedPreferences pref =  getSharedPreferences("db_runnii", MODE_PRIVATE);				
		int l1 = pref.getInt("lang", 0);				
		return l1;
	}
	
	private boolean isVoice(){
		SharedPreferences pref =  getSharedPreferences("db_runnii", MODE_PRIVATE);				
		boolean voice = pref.getBoolean("isvoice", true);				
		return voice;
	}

	/**
	 * Maps a signal level to its icon: level n picks the (n+1)th drawable, so level 3 shows
	 * signal4.
	 */
	private int GPS(int number) {
		int[] ic_launcher = new int[] { R.drawable.execute_signal1_v1,
				R.drawable.execute_signal2_v1, R.drawable.execute_signal3_v1,
				R.drawable.execute_signal4_v1, R.drawable.execute_signal5_v1,
				R.drawable.execute_signal6_v1 };
		return ic_launcher[number];
	}

	/**
	 * With the GPS provider off, this only shows a toast and leaves isGPS false, and the start
	 * button repeats that toast. Otherwise it picks the best enabled provider for fine accuracy,
	 * which onResume uses, and attaches the satellite status listener.
	 */
	private void checkGPS(){
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Toast.makeText(getApplicationContext(),
					R.string.show_turnon_gps, Toast.LENGTH_SHORT).show();
					isGPS = false;
		}else {
				criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				gpssource = locationManager.getBestProvider(criteria, true);
				locationManager.addGpsStatusListener(apsStatusListener);
				isGPS = true;
			}		
	}

	/**
	 * Returns null when there is no active network. The finish button checks for that null.
	 */
	public NetworkInfo NetWorkStatus() {
		ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = CM.getActiveNetworkInfo();
		return info;
	}

	private void input_boolean(String key, boolean i) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii",
				MODE_PRIVATE).edit();
		sharedata.putBoolean(key, i);
		// commit writes to the preference file before returning.
		sharedata.commit();
		db_runnii.edit().putBoolean(key, i).commit();
	}
	
	/**
	 * Reads through the cached db_runnii handle and returns i when the key is missing.
	 */
	private boolean output_boolean(String key, boolean i) {
	    boolean f = db_runnii.getBoolean(key, i);
	    return f;
	}
	private void input_String(String key, String i) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii",
				MODE_PRIVATE).edit();
		sharedata.putString(key, i);
		sharedata.commit();
	}
	
	/**
	 * Used for the "isSync" flag, which pausing sets false and the give-up dialog sets true.
	 */
	private void input_boolea(String key, boolean i) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii",
				MODE_PRIVATE).edit();
		sharedata.putBoolean(key, i);
		sharedata.commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Weak-signal dialog. "Continue" starts the run anyway, setting the same button states as a
	 * normal start. "Back" only closes the dialog.
	 */
	public void noGPS() {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_gps);
		TextView content = (TextView) dialog.findViewById(R.id.text1);
		content.setTextSize(16);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.title_gps_weak);
		content.setText(R.string.cont_gps_weak);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.btn_continue);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				start_btn.setClickable(false);
				start_btn.setBackgroundResource(R.drawable.noimg);
				pause_btn.setClickable(true);
				pause_btn.setBackgroundResource(R.drawable.btn_pause_v1);
				stop_btn.setClickable(false);
				stop_btn.setBackgroundResource(R.drawable.noimg);
				stop_btn.setText(" ");
				// Grows the pause button from nothing to 1.2 times its size around its center over
				// two seconds.
				ScaleAnimation scaleanimation = new ScaleAnimation(0, 1.2f, 0,
						1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaleanimation.setDuration(2000);
				pause_btn.startAnimation(scaleanimation);
				if (isVoice()) {
					tts_start.start();
				}
				start();
				// Unlike a normal start, this path shows the status text before sending the PLAY
				// action.
				Intent intent = new Intent("com.raldatix.runniiapp.action.PLAY");
				startService(intent);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_back);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();		
	}
	/**
	 * Shown by the finish button for some distances. "Give up" opens the main screen, sets
	 * "isSync" true and ends the process, and "Back" keeps the run.
	 */
	private void limitedMinDist(){
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_confirm_v1);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.dist_limited);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.btn_giveup);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				to_main();
				input_boolea("isSync", true);
				System.exit(0);
				
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_back);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Takes a string resource id for the title. "Confirm" stops ExecuteService, opens a result
	 * screen and exits. "Back" only closes the dialog.
	 */
	private void finish(int c) {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_confirm_v1);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(c);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.btn_confirm);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopService(intent);
				SharedPreferences parameter = getSharedPreferences("execution_Paramter", MODE_PRIVATE);
				int  missionNo = parameter.getInt("missionNo", 0);
				// missionNo 1 opens ExecuteResult2 and 999 opens ExecuteResult. Any other value,
				// including the default 0, opens nothing before the exit.
				if(missionNo==1){
					to_result2();
				}else if(missionNo==999){
					to_result();
				}				
				// The counters reset just before the process exits.
				tsec = 0;distance_sum= 0;
				System.exit(0);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_back);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Flashes the status label: it fades from opaque to clear over two seconds, and fillAfter
	 * keeps it hidden afterward.
	 */
	private void start() {
		showStatus.setBackgroundResource(R.drawable.bg_black_15off);
		showStatus.setText(R.string.index_running_start);
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
		alphaAnimation1.setDuration(2000);
		alphaAnimation1.setFillAfter(true);
		alphaAnimation1.setRepeatCount(0);
		showStatus.startAnimation(alphaAnimation1);
	}

	private void paused() {
		showStatus.setBackgroundResource(R.drawable.bg_black_15off);
		showStatus.setText(R.string.index_running_pause);
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
		alphaAnimation1.setDuration(2000);
		alphaAnimation1.setFillAfter(true);
		alphaAnimation1.setRepeatCount(0);
		showStatus.startAnimation(alphaAnimation1);
	}

	private void StartBtn() {
		start_btn = new Button(this);
		start_btn.setBackgroundResource(R.drawable.btn_start_v1);
		// Screens under 700 pixels wide use 950 instead of 900 on the 1280-high grid, which places
		// the button row slightly lower.
		if (dm_w<700){
			start_btn.setLayoutParams(view_circle(50, 950, 200, 200));
		}else{
			start_btn.setLayoutParams(view_circle(50, 900, 200, 200));
		}
		start_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// There are three outcomes: GPS off gives a toast, level 0 opens noGPS, and any
				// other level starts the run at once.
				if(isGPS){
					if(gpsLevel==0){
						noGPS();
					}else{
						start_btn.setClickable(false);
						start_btn.setBackgroundResource(R.drawable.noimg);
						pause_btn.setClickable(true);
						pause_btn.setBackgroundResource(R.drawable.btn_pause_v1);
						stop_btn.setClickable(false);
						stop_btn.setBackgroundResource(R.drawable.noimg);
						stop_btn.setText(" ");
						ScaleAnimation scaleanimation = new ScaleAnimation(0,
								1.2f, 0, 1.2f, ScaleAnimation.RELATIVE_TO_SELF,
								0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
						scaleanimation.setDuration(2000);
						pause_btn.startAnimation(scaleanimation);
						if (isVoice()) {
							tts_start.start();
						}
						Intent intent = new Intent("com.raldatix.runniiapp.action.PLAY");
						startService(intent);
						start();
					}	
					
				}else{
					Toast.makeText(getApplicationContext(),R.string.show_turnon_gps, Toast.LENGTH_SHORT).show();
				}
			}
		});
		frame.addView(start_btn);
	}

	/**
	 * pause_btn starts hidden and unclickable and becomes active only after a start.
	 */
	private void pause() {
		pause_btn = new Button(this);
		pause_btn.setClickable(false);
		pause_btn.setBackgroundResource(R.drawable.noimg);
		if (dm_w<700){
			pause_btn.setLayoutParams(view_circle(250, 970, 220, 220));
		}else{
			pause_btn.setLayoutParams(view_circle(250, 920, 220, 220));
		}
		pause_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScaleAnimation scaleanimation = new ScaleAnimation(0, 1.2f, 0,
						1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaleanimation.setDuration(1000);
				
				// Pausing swaps the states: start and finish become visible and clickable, and
				// pause hides.
				start_btn.setClickable(true);
				start_btn.setBackgroundResource(R.drawable.btn_start_v1);
				pause_btn.setClickable(false);
				pause_btn.setBackgroundResource(R.drawable.noimg);
				stop_btn.setClickable(true);
				stop_btn.setBackgroundResource(R.drawable.btn_stop_v1);
				stop_btn.setText(R.string.btn_finish);
				start_btn.startAnimation(scaleanimation);
				stop_btn.startAnimation(scaleanimation);
				// The STOP action goes to the service by intent action. The service is not stopped
				// with stopService.
				Intent intent = new Intent("com.raldatix.runniiapp.action.STOP");
				startService(intent);
				if (isVoice()) {
					tts_pause.start();
				}
				// Builds a run snapshot from the last values the set methods stored, with mission
				// number 999.
				RunningInfo run = new RunningInfo();
				RunningInfoId runid = new RunningInfoId();				
				runid.setIdentification(0);
				Date d = new GMTTranfer().setGMTdate(0);
				runid.setTimes(d);
				run.setId(runid);
				run.setEndLoc(loc);
				run.setSuccess(true);
				run.setCalories((int)calorie_sum);
				// tsec / 10 gives whole seconds, so a tsec of 6005 stores 600.
				int time_min = tsec / 10;
				run.setDuration(time_min);
				run.setDistance((int)distance_sum);
				run.setGroupNo(0);
				run.setMissionNo(999);
				// The cast happens before the multiply, so 1234.7 m gives 1234 * 5 = 6170.
				run.setScore((int)distance_sum*5);
				// Dates are serialized as "yyyy-MM-dd HH:mm:ss" text in the JSON.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String runninginfo =gson.toJson(run);				
				// The snapshot JSON is stored under "saverunninginfo", and "isSync" is set false
				// beside it.
				input_String("saverunninginfo", runninginfo);
				input_boolea("isSync", false);
				paused();
			}
		});
		pause_btn.setClickable(false);
		frame.addView(pause_btn);
	}

	private void StopBtn() {
		stop_btn = new Button(this);
		stop_btn.setText(R.string.btn_finish);
		stop_btn.setTextColor(Color.WHITE);
		stop_btn.setBackgroundResource(R.drawable.btn_stop_v1);
		if (dm_w<700){
			stop_btn.setLayoutParams(view_circle(470, 950, 200, 200));
		}else{
			stop_btn.setLayoutParams(view_circle(470, 900, 200, 200));
		}
		stop_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing needs an active network. Without one, the button only shows a toast.
				if (NetWorkStatus() != null) {
					SharedPreferences parameter = getSharedPreferences("execution_Paramter", MODE_PRIVATE);					
					int  TA_distanceC = parameter.getInt("TADist", 0);					
					int  missionNoC = parameter.getInt("missionNo", 0);
					if (((int) distance_sum >= 10)){
						finish(R.string.title_isfinish);						
					}else if(((int) distance_sum < 300000) ){
						limitedMinDist();
					}
				} else {
					Toast.makeText(getApplicationContext(),R.string.show_disconnectnet,Toast.LENGTH_SHORT).show();
				}
			}
		});
		frame.addView(stop_btn);
	}
	
	/**
	 * Sends the current counters, target distance, last location and route to ExecuteResult. tsec
	 * goes as a double in tenths of a second.
	 */
	private void to_result() {
		Intent intent1 = new Intent();
		intent1.setClass(this, ExecuteResult.class);	
		Bundle bundle = new Bundle();
		bundle.putDouble("distancesum", distance_sum);
		bundle.putDouble("caloriesum", calorie_sum);
		bundle.putDouble("tsec", tsec);		
		bundle.putInt("tadistance", TA_dist);
		bundle.putString("lastloc", loc);
		// traceOfMe stays null unless trackToMe has been called.
		bundle.putParcelableArrayList("coordinates", traceOfMe);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	/**
	 * Same extras as to_result, but opens ExecuteResult2, which is used for mission 1.
	 */
	private void to_result2() {
		Intent intent1 = new Intent();
		intent1.setClass(this, ExecuteResult2.class);	
		Bundle bundle = new Bundle();
		bundle.putDouble("distancesum", distance_sum);
		bundle.putDouble("caloriesum", calorie_sum);
		bundle.putDouble("tsec", tsec);		
		bundle.putInt("tadistance", TA_dist);
		bundle.putString("lastloc", loc);
		bundle.putParcelableArrayList("coordinates", traceOfMe);
		intent1.putExtras(bundle);
		startActivity(intent1);
		
	}	
	private void to_main(){
		Intent intent = new Intent();
		intent.setClass(this, runnii_main.class);
		startActivity(intent);		
	}

	private GpsStatus.Listener apsStatusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {			
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				int error = gpsStatus.getTimeToFirstFix();
				break;
			// Each satellite in the loop overwrites gpsLevel and the icon, so the last satellite
			// listed sets the shown level.
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Iterable<GpsSatellite> allSatellites = gpsStatus
						.getSatellites();
				Iterator<GpsSatellite> list = allSatellites.iterator();
				while (list.hasNext()) {
					GpsSatellite gs = (GpsSatellite) list.next();
					gs.getAzimuth();
					gs.getElevation();
					gs.getPrn();
					int l = 0;
					// SNR is truncated before banding. For example, 37.8 becomes 37, which is
					// under 50, so the level is 3. An SNR of 0.5 becomes 0, which gives level 0.
					int Snr = (int) gs.getSnr();
					if (Snr < 1) {
						l = 0;
					} else if (Snr < 5) {
						l = 1;
					} else if (Snr < 10) {
						l = 2;
					} else if (Snr < 50) {
						l = 3;
					} else if (Snr < 100) {
						l = 4;
					} else if (Snr < 500) {
						l = 5;
					} else {
						l = 6;
					}
					gpsLevel = l;					
					GPS.setImageResource(GPS(gpsLevel));
				}
				break;
			}
		}
	};

	/**
	 * This listener has no behavior. Registering it keeps location updates requested while the
	 * screen is in front.
	 */
	private LocationListener loclistener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	};

	protected void onResume() {
		super.onResume();
		if (isGPS)
			locationManager.requestLocationUpdates(gpssource, 10, 10, loclistener);		
		// Both branches register a new UIHandler on this activity. Only when the timer is running
		// is the service thread's handler also reset.
		if (ExecuteService.getTimerState().equals(ExecuteService.State.Running)) {
			mUIHandler = new UIHandler(this);
			ExecuteService.registerHandler(mUIHandler);
			ExecuteService.resetServiceThreadHandler();
		} else {
			mUIHandler = new UIHandler(this);
			ExecuteService.registerHandler(mUIHandler);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isGPS)
			locationManager.removeUpdates(loclistener);
	}

	@Override
	protected void onDestroy() {
		if (isGPS)
			locationManager.removeGpsStatusListener(apsStatusListener);
		if (tts_start != null)
			tts_start.release();
		if (tts_pause != null)
			tts_pause.release();
		super.onDestroy();
	}
	
	/**
	 * Parses tenths of a second and shows h:mm:ss. For example, "37250" becomes 3725 s, which is 1
	 * h, 2 min and 5 s, shown as "01:02:05".
	 */
	public void setTsec(String tsec) {
		this.tsec = Integer.parseInt(tsec);
		int t = Integer.parseInt(tsec);
		int hour = ((t / 10) / 3600);
		int min = ((t / 10) % 3600) / 60;
		int sec = ((t / 10) % 3600) % 60;
		String s;
		// Hours under 10 get a leading zero. Ten or more get a leading space, so 12 hours shows as
		// " 12:00:00".
		if (hour < 10) {
			s = "0" + hour;
		} else {
			s = " " + hour;
		}
		if (min < 10) {
			s += ":0" + min;
		} else {
			s += ":" + min;
		}
		if (sec < 10) {
			s += ":0" + sec;
		} else {
			s += ":" + sec;
		}
		showtimer.setText(s);
	}

	/**
	 * Stores the parsed calorie value for the snapshot and the result screens, and shows the text
	 * as given.
	 */
	public void setKcal(String kcal) {
		this.calorie_sum = Double.parseDouble(kcal);
		showkcal.setText(kcal);
	}

	/**
	 * Keeps full meters in distance_sum but shows kilometers, passing the truncated meter count to
	 * UnitTrans.
	 */
	public void setDist(String dist) {
		this.distance_sum = Double.parseDouble(dist);
		showdist.setText(Float.toString(new UnitTrans().MeterToKm((int)distance_sum).floatValue()));
	}
	
	public void setLastLoc(String loc) {
		this.loc = loc;
		n++;
	}
	
	public void setPace(String pace){
		this.Pace = pace;
		showPace.setText(pace);
	}
	
	/**
	 * Keeps the list reference that is given, with no copy, and sends it as "coordinates" to the
	 * result screens.
	 */
	public void trackToMe(ArrayList<LatLng> a){
		this.traceOfMe = a;		
	}
	
	private void findview() {
		voiceSwitch = (ToggleButton) findViewById(R.id.toggleButton1);
		showtimer = (TextView) findViewById(R.id.textView1);
		showdist = (TextView) findViewById(R.id.textView2);
		showkcal = (TextView) findViewById(R.id.textView4);
		// Each call loads the font asset again, once for every display text view.
		showtimer.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/trade.ttf"));
		showdist.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/trade.ttf"));
		showkcal.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/trade.ttf"));
		showStatus = (TextView) findViewById(R.id.status);
		GPS = (ImageView) findViewById(R.id.gps);
		showPace = (TextView)findViewById(R.id.textView5);
		showPace.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/trade.ttf"));
		frame = (FrameLayout) findViewById(R.id.content_frame);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;
	}	
	
	/**
	 * Scales design coordinates from a 720 by 1280 grid to the screen. Width and height both use
	 * the horizontal factor, so buttons keep their shape. For example, on a 1080 by 1920 screen,
	 * (50, 900, 200, 200) becomes margins 75 and 1350 and a size of 300 by 300.
	 */
	private ViewGroup.LayoutParams view_circle(int x,int y,int width,int height){
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		double getx = dm_w/720.0;
		double gety = dm_h/1280.0;
		user.leftMargin = (int)(x*getx);
		user.topMargin = (int)(y*gety);
		user.width = (int)(width*getx);
		user.height = (int)(height*getx);
		return user;
	}
	/**
	 * Same as view_circle except the height uses the vertical factor, so on a 720 by 1440 screen a
	 * height of 200 becomes 225.
	 */
	private ViewGroup.LayoutParams view_normal(int x,int y,int width,int height){
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		double getx = dm_w/720.0;
		double gety = dm_h/1280.0;
		user.leftMargin = (int)(x*getx);
		user.topMargin = (int)(y*gety);
		user.width = (int)(width*getx);
		user.height = (int)(height*gety);
		return user;
	}	
}
