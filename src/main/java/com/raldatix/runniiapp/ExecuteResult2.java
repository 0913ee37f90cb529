/*
 * Shows the result screen after a run and saves that run to the server. The launching intent
 * supplies the run's distance, calories, time and GPS trace, and shared preferences supply the
 * mission ids and account data. The route is drawn on a Google map, and the figures are laid out
 * in a FrameLayout whose positions are scaled from a 720x1280 design grid. Tapping save uploads
 * the run on one thread. After the server answers, a second thread fetches the account, adds this
 * run's distance and capped score, and a third posts the account back. Their outcomes reach the UI
 * through mHandler_finish, which toasts and, on success, opens the achievement screen.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.bean.RunningInfo;
import com.raldatix.bean.RunningInfoId;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.RUNNiiPower2;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class  ExecuteResult2 extends FragmentActivity{
	
	/**
	 * Preferences file "LastExerxiseDate" with keys day, month, year, lastdist and lastkcal,
	 * written by to_save; month is stored zero-based, straight from Calendar.MONTH.
	 */
	private SharedPreferences LastExerxiseDate;
	private ProgressBar progressbar1;
	/**
	 * Stays null when the map fragment returns no map, so every map call must be guarded.
	 */
	private GoogleMap mMap; 
	private TextView date;
	/**
	 * Replaced by the intent's "coordinates" list; its points are drawn in order, and the last
	 * point becomes the camera target.
	 */
	private ArrayList<LatLng> traceOfMe;
	private Lang lang;
	private int langIs;
	/**
	 * Parsed from the account's "host" string (default "0") and sent as the identification part of
	 * the run's id.
	 */
	private int hostID;
	private SharedPreferences db_runnii;
	private int missionNo,groupNo;
	/**
	 * The "0,0" default is overwritten in GetParameter by the "lastloc" extra, which is sent as
	 * the run's end location.
	 */
	private String lastloc="0,0";
	/**
	 * tsec counts tenths of a second: every consumer divides it by 10 to get seconds;
	 * execution_dist is passed to MeterToKm, and both are truncated to int before use.
	 */
	private double execution_dist,execution_kcal,tsec;
	/**
	 * dm_w and dm_h are screen pixels filled by findview and read by both layout helpers;
	 * RUNNiiPower is the run's score, computed in GetParameter.
	 */
	private int dm_h,dm_w,RUNNiiPower;
	private FrameLayout frame;
	/**
	 * JSON of the RunningInfo built at upload time, handed to the achievement screen on success.
	 */
	private String runninginfo;
	/**
	 * Set once in GetParameter and sent as the times part of the run's id; Gson formats it as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	private Date finshTime;
	private ImageView host_pic;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_result2);
		ga("ExecutionResult2");
		lang = new Lang();
		langIs = get_Lang();			
		// findview must come first: it fills frame and dm_w/dm_h, which GetParameter,
		// DispalyRunningInfo and btn_save all use for layout. GetParameter must precede
		// DispalyRunningInfo, since it loads tsec and the distance.
		findview();
		initMap();
		progressbar1.setVisibility(View.INVISIBLE);
		LastExerxiseDate = getSharedPreferences("LastExerxiseDate", 0);
		db_runnii = getSharedPreferences("db_runnii", 0);
		GetParameter();
		DispalyRunningInfo();
		btn_save();
		show_img(getImg());
	}

	private void ga(String name){
		// A new tracker is created on every call and sends one screen-view hit under the given
		// name.
		Tracker mTracker = GoogleAnalytics.getInstance(ExecuteResult2.this).newTracker("UA-00000000-0");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	/**
	 * Returns null when no token has been saved; the value is put into each request body
	 * unchanged.
	 */
	private String getToken(){
		SharedPreferences mission = getSharedPreferences("account", 0);
		String token = mission.getString("token", null);
		return token;
	}
	public void show_info(String text){ 
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();			
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the stored value is not numeric; the
	 * default "0" yields 0.
	 */
	public int getMissionStatus(){
		
		SharedPreferences mission = getSharedPreferences("account", 0);
		String status = mission.getString("missionstatus", "0");
		int statusvalue = Integer.parseInt(status);
		return statusvalue;
	}

	private void initMap() {
	if (mMap == null) {
		// getMap can return null, for example when Play services is unavailable; the null check
		// below then leaves mMap null.
		mMap = (((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap());
		if (mMap != null) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		};
	};
	
	private void GetParameter(){
		/*********取得當日日期**********/
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);       
		// Calendar.MONTH is zero-based, so 1 is added for display only: month index 2 prints as 3.
		// to_save stores the raw index instead.
		int m = calendar.get(Calendar.MONTH)+1;    
		int d = calendar.get(Calendar.DAY_OF_MONTH);

		traceOfMe = new ArrayList<LatLng>();

		/*********取得任務資料**********/
		SharedPreferences parameter = getSharedPreferences("execution_Paramter", 0);
		missionNo = parameter.getInt("missionNo", 0);
		groupNo = parameter.getInt("groupNo", 0);
		
		/*********取得跑步資訊**********/
		Bundle bundle = getIntent().getExtras();   
		execution_dist = bundle.getDouble("distancesum");
		execution_kcal = bundle.getDouble("caloriesum");
		tsec=bundle.getDouble("tsec");
		lastloc = bundle.getString("lastloc");
		traceOfMe = bundle.getParcelableArrayList("coordinates");
		// Throws NumberFormatException if "host" holds a non-numeric string.
		hostID = Integer.parseInt(getSharedPreferences("account", 0).getString("host", "0"));

		date.setText(new StringBuilder().append(m).append("/").append(d).append("/").append(y).toString());
		// The cast binds before the multiplication, so a distance of 1234.7 gives 1234*5 = 6170.
		RUNNiiPower = (int)execution_dist*5;
		auto_power_index(RUNNiiPower);

		/*********繪製跑步軌跡**********/
		PolylineOptions polylineOpt = new PolylineOptions();  
		// These end holding the trace's last point; an empty trace leaves them at 0.0,0.0, and the
		// camera is aimed there.
		Double lat=0.0;
		Double lng=0.0;
		for (LatLng latlng: traceOfMe){      
			polylineOpt.add(latlng);
			lat=latlng.latitude;
			lng=latlng.longitude;
		};
		
		polylineOpt.color(Color.rgb(73, 187, 158));    
		// initMap leaves mMap null when the fragment gives no map; the run is then shown without it.
		if (mMap != null) {
			Polyline polyline = mMap.addPolyline(polylineOpt); 
			polyline.setWidth(10);
			zoomin(lat,lng); 		
		}
		// Taken here, when the screen opens, so the uploaded time does not depend on when save is
		// tapped.
		finshTime = new GMTTranfer().setGMTdate(0); 
		
     
	}
	
	/**
	 * Aims the camera at one point at zoom 15, facing north with no tilt. Callers must ensure mMap
	 * is non-null.
	 */
	private void zoomin(Double lat, Double lng){
		CameraPosition cameraPosition = new CameraPosition.Builder()       
		   .target(new LatLng(lat, lng))       
		   .zoom(15)                   
		   .bearing(0)                
		   .tilt(0)    
		   .build();                 
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}
	
	/**
	 * Schedules an RTC_WAKEUP alarm for the current time, so PlayReceiver2 gets msg
	 * "finish_activity" almost immediately. FLAG_ONE_SHOT with request code 1 lets the
	 * PendingIntent be sent only once.
	 */
	private void setfinsishLoc_Notification(){
		Calendar cal = Calendar.getInstance() ;
		Intent intent = new Intent(this , PlayReceiver2. class ) ; 
		intent.putExtra("msg", "finish_activity");
		PendingIntent pi = PendingIntent.getBroadcast( this , 1 , intent , PendingIntent .FLAG_ONE_SHOT) ; 
		AlarmManager am =( AlarmManager) getSystemService(Context.ALARM_SERVICE) ; 
		am.set(AlarmManager. RTC_WAKEUP , cal.getTimeInMillis(), pi) ; 
	}

	
	/**
	 * The score cap, taken from the account's "totalpower" (default "300000"). It is used both to
	 * format the power text and to clamp the account's total in API_getAccountforFinish.
	 */
	private int TotalPower(){
		
		SharedPreferences mission = getSharedPreferences("account", 0);
		String s_runniipower = mission.getString("totalpower", "300000");
		int runniipower = Integer.parseInt(s_runniipower);
		return runniipower;
	}

	/**
	 * Null when no picture URL is stored; show_img then shows the bundled placeholder.
	 */
	private String getImg(){
		
		SharedPreferences mission = getSharedPreferences("db_runnii", 0);
		String img = mission.getString("img", null);
		return img;
	}

	private int get_Lang(){
		SharedPreferences mission = getSharedPreferences("db_runnii", 0);
		int langis = mission.getInt("lang", 0);
		return langis;
	}
	/**
	 * Defaults to true when "isjoin" was never written.
	 */
	private boolean MissionStatus(){
		SharedPreferences mission = getSharedPreferences("db_runnii", 0);
		boolean isjoin = mission.getBoolean("isjoin", true);
		return isjoin;
	}

	/**
	 * The first write goes through the db_runnii field, so it must not run before onCreate has
	 * assigned that field.
	 */
	private void saveMissionStatus(boolean m){ db_runnii.edit().putBoolean("isjoin",	m).commit(); 
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", 0).edit();
		sharedata.putBoolean("isjoin", m);
		sharedata.commit();
	}
	
	/**
	 * commit() writes synchronously, so the flag is on disk before the next screen starts.
	 */
	private void input_boolea(String s,boolean i){
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", 0).edit();
		sharedata.putBoolean(s, i);
		sharedata.commit();		
	}
	/**
	 * Relies on the LastExerxiseDate field assigned in onCreate; both writes go to the same
	 * preferences file.
	 */
	private void SaveLastExerxiseDate(String name,int data){ LastExerxiseDate.edit().putInt(name,	data).commit();
		SharedPreferences.Editor sharedata = getSharedPreferences("LastExerxiseDate", 0).edit();
		sharedata.putInt(name, data);
		sharedata.commit();
	}





	/**
	 * Stores a named on/off flag in db_runnii; it is used here to clear "running" when an upload
	 * starts.
	 */
	private void openNotifi(String name , boolean open) { 
		db_runnii.edit().putBoolean(name, open).commit();
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", 0).edit();
		sharedata.putBoolean(name, open);
		sharedata.commit(); 
	        };


/**
 * Builds the give-up confirmation. id is a string resource used as the title. Yes marks the data
 * as synced and leaves for the main screen; the second button only closes the dialog.
 */
private void back(int id) {
	
	final Dialog dialog = new Dialog(this,R.style.TANCStyle);
	
 	dialog.setContentView(R.layout.dialog_confirm_v1);
	
 	TextView title =(TextView)dialog.findViewById(R.id.title);
 	title.setText(id);

 	Button btn=(Button) dialog.findViewById(R.id.button1);
 	btn.setText(R.string.btn_yes);
 	
 	btn.setOnClickListener(new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			input_boolea("isSync", true);
			to_main(); 			
			// Ends the whole process right after startActivity and finish() in to_main.
			System.exit(0);
		}
 	});
 	
 	Button btn2 	=(Button) dialog.findViewById(R.id.button2);
 	btn2.setText(R.string.btn_back);
 	
 	
 	btn2.setOnClickListener(new Button.OnClickListener(){

		@Override
		public void onClick(View v) {
			dialog.cancel();
			
		}
 	});
 	dialog.show();
}
	
	
	           
	/**
	 * Adds the save button to the frame. Its height scales with the width: at dm_w 1080, the
	 * factor is 1.5, giving left 210, width 660 and height 165.
	 */
	private void btn_save(){
		Button btn = new Button(this);
		// Screens narrower than 700 px place the button at design y 400 instead of 410.
		if(dm_w<700)
			btn.setLayoutParams(view_circle(140,400,440,110));
		else
			btn.setLayoutParams(view_circle(140,410,440,110));
		btn.setBackgroundResource(R.drawable.btn_save_runniicolor);
		btn.setText(R.string.btn_save);
		btn.setTextColor(Color.rgb(73, 187, 158));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 15);
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The progress bar is hidden again only by the handler after a non-null update
				// response; until then a tap saves nothing more.
				if(progressbar1.getVisibility()==View.VISIBLE) return;
				// The bar doubles as the busy flag that the guard above checks.
				progressbar1.setVisibility(View.VISIBLE);
				to_save();
			}
		});
		frame.addView(btn);
	}
	private static Options getBitmapOptions(int scare) {
		Options opts = new Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// A sample size of 2 decodes at half width and half height, a quarter of the pixels; 1
		// keeps the full size.
		opts.inSampleSize = scare;
		return opts;
	}
	
	private void auto_power_index( int runnii_power){
		RUNNiiPower2 rp = new RUNNiiPower2();
		TextView text = new TextView(this);
		// Label from Lang for the chosen language, followed by RUNNiiPower2's text for this score
		// against the cap from TotalPower.
		text.setText(lang.getPower(langIs)+" "+rp.getPower(runnii_power, TotalPower()));
		text.setTextColor(Color.rgb(73, 187, 158));
		text.setLayoutParams(view_normal(0	 , 242, 720, 120));
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 20);
		text.setGravity(Gravity.CENTER);
		frame.addView(text);
	}  

/**
 * Lays out the four figures on design coordinates: icons at x 30 and 390 on rows y 40 and 160,
 * values beside them, with "km" and "min/km" as unit labels.
 */
private void auto_runningInfo(float distance, int kcal,String time ,String pace){
		
		ImageView bar = new ImageView(this);
		bar.setBackgroundResource(R.drawable.bg_result_frame);
		bar.setLayoutParams(view_circle(30, 0, 660,360));
		// Added first because a FrameLayout draws children in the order they are added, so this
		// frame stays beneath every later view.
		frame.addView(bar);

		
		ImageView img2 = new ImageView(this);
		img2.setImageResource(R.drawable.icon_distance_green);
		img2.setLayoutParams(view_circle(30, 40, 50,50));
		
		TextView km1 = new TextView(this);
		km1.setLayoutParams(view_normal(80, 50, 60,50));
		km1.setText("km");
		// The typeface is loaded from the assets again for each TextView.
		km1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		km1.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 12);
		km1.setTextColor(Color.rgb(73, 187, 158));
		km1.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView img3 = new ImageView(this);
		img3.setImageResource(R.drawable.icon_time_green);
		img3.setLayoutParams(view_circle(30, 160, 50,50));
		
		ImageView img4 = new ImageView(this);
		img4.setImageResource(R.drawable.icon_cal_green);
		img4.setLayoutParams(view_circle(390, 40, 50,50));
		
		ImageView img5 = new ImageView(this);
		img5.setBackgroundResource(R.drawable.icon_pace_green);
		img5.setLayoutParams(view_circle(390, 160, 50,50));
		
		
		TextView dist = new TextView(this);
		dist.setLayoutParams(view_normal(180, 0, 240, 120));
		dist.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		dist.setText(Float.toString(distance));
		dist.setTextColor(Color.BLACK);
		dist.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView pace1 = new TextView(this);
		pace1.setLayoutParams(view_normal(440, 170, 100, 50));
		pace1.setText("min/km");
		pace1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		pace1.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 10);
		pace1.setTextColor(Color.rgb(73, 187, 158));
		pace1.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView kcal1 = new TextView(this);
		kcal1.setLayoutParams(view_normal(540, 0, 360, 120));
		kcal1.setText(Integer.toString(kcal));
		kcal1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		kcal1.setTextColor(Color.BLACK);
		kcal1.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView time1 = new TextView(this);
		time1.setLayoutParams(view_normal(130, 120, 360, 120));
		time1.setText(time);
		time1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		time1.setTextColor(Color.BLACK);
		time1.setGravity(Gravity.CENTER_VERTICAL);
		
		
		TextView pace2 = new TextView(this);
		pace2.setLayoutParams(view_normal(540, 120, 360, 120));
		pace2.setText(pace);
		
		pace2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		pace2.setTextColor(Color.BLACK);
		pace2.setGravity(Gravity.CENTER_VERTICAL);

		// The four values share a 25 dip size, while the unit labels use 12 and 10.
		kcal1.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 25);
		pace2.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 25);
		time1.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 25);
		dist.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 25);
		
		frame.addView(km1);
		frame.addView(pace1);
		frame.addView(img2);
		frame.addView(img3);
		frame.addView(img4);
		frame.addView(img5);
		frame.addView(dist);
		frame.addView(kcal1);
		frame.addView(time1);
		frame.addView(pace2);
	}
	/**
	 * finish() removes this screen so Back from the main screen does not return to the result.
	 */
	private void to_main() {
		Intent intent = new Intent();  
		intent.setClass(ExecuteResult2.this, runnii_main.class);
		startActivity(intent);  

		finish();
	}
	
	/**
	 * runninginfo is set by API_insert_runningInfo before any success can reach the handler, so it
	 * holds this run's JSON here.
	 */
	private void to_Setting_Achieve() {
		input_boolea("isSync", true);
		Intent intent = new Intent();  
		intent.setClass(ExecuteResult2.this, Setting_achieve_afterrunning.class);
		
		Bundle bundle=new Bundle();  
		bundle.putString("runninginfo", runninginfo);

    	intent.putExtras(bundle); 	
    	

		
		startActivity(intent);  

		finish();
	}
	
	private void to_save(){
		progressbar1.setVisibility(View.VISIBLE);
		
		/***************取得當日時間***************/	
		 Calendar calendar = Calendar.getInstance();
		 int y = calendar.get(Calendar.YEAR);       
		 // Kept zero-based to match what is saved below and compared against on later saves.
		 int m = calendar.get(Calendar.MONTH);    
		 int d = calendar.get(Calendar.DAY_OF_MONTH);
			 
		 // The upload runs on its own thread; the local date and distance records below are
		 // written straight away, without waiting for its outcome.
		 API_insert_runningInfo();		
			 
		/******************更新日期******************/
		if(d == get_result_int("day") && m == get_result_int("month") && y == get_result_int("year"))	{
			// The same stored day, month and year means another run today, so distance
			// accumulates: a stored 3000 plus a run of 1500.6 stores 4500. A different day resets
			// the total to this run. lastkcal is always overwritten, not summed.
			int lastdist = get_result_int("lastdist")+(int) execution_dist;
			SaveLastExerxiseDate("lastdist",lastdist);
		}		
		else
		SaveLastExerxiseDate("lastdist",(int) execution_dist);
		SaveLastExerxiseDate("day",d);
		 
		SaveLastExerxiseDate("year",y);
		SaveLastExerxiseDate("month",m);
		SaveLastExerxiseDate("lastkcal",(int) execution_kcal); 
		 
	}
	
	private int get_result_int(String value) { 
		SharedPreferences mission = getSharedPreferences("LastExerxiseDate", 0);
		// The missing-key default of 0 never equals a real DAY_OF_MONTH, which is at least 1, so
		// the first save ever takes the reset branch.
		int mm = mission.getInt(value, 0);
		return mm;
	}
	
	private void DispalyRunningInfo(){                  
		/**************執行時間顯示格式轉換*************/
		UnitTrans trans = new UnitTrans();
		String t="";		
		// (int) binds before /10: tsec 37565.0 gives 3756 s, so h1 = 1, m1 = 156/60 = 2 and s1 =
		// 36, which prints as "01:02:36".
		int h1 = ((int) tsec/10/ 3600);                //時
		int m1 = ((int) tsec/10% 3600) / 60;              //分
		int s1 = ((int) tsec/10% 3600) % 60; 
		
		if (h1 < 10) { 
			 t = t + 0 + h1;                       
		} else {                                     
		    t = t + " " + h1;
	      }
		if (m1 < 10) { 
			t = t +":"+ 0+m1;
		} else{
		    t = t +":"+ m1;
			}
		if (s1 < 10) {
			t = t +":"+ 0+s1;
		} else{
		    t = t +":"+ s1;
			}
		/**************配速顯示格式轉換*************/
		String pace = trans.MinKM2((int)execution_dist,((int)tsec/10));
		
		/**************距離顯示格式轉換*************/
		auto_runningInfo(trans.MeterToKm((int)execution_dist), (int)execution_kcal,t,pace);
	}	
	
	/**
	 * Builds the run record: the duration is tsec/10, the same seconds count shown on screen, and
	 * the score is RUNNiiPower. It keeps the run alone as runninginfo and posts {"runningInfo":
	 * run, "token": token} from a worker thread.
	 */
	private void API_insert_runningInfo(){
	
		RunningInfo run = new RunningInfo();	
		RunningInfoId runid = new RunningInfoId();
		
		runid.setIdentification(hostID);
		runid.setTimes(finshTime);
		run.setId(runid);
		run.setEndLoc(lastloc);
		run.setSuccess(true);
		run.setCalories((int)execution_kcal);
		int time_min = (int) tsec/10;
		run.setDuration(time_min);
		run.setDistance((int)execution_dist);
		run.setGroupNo(groupNo);
		run.setMissionNo(missionNo);
		run.setScore(RUNNiiPower);
		
		HashMap<String, Object> dataMap = new HashMap<String, Object>();		
		// The date format governs how finshTime appears in both JSON strings.
		Gson gson =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();	
		runninginfo = gson.toJson(run);	
		dataMap.put("runningInfo", run);
		dataMap.put("token", getToken());
		final String jsonString = gson.toJson(dataMap);

		// Clears the "running" flag before the request is even sent.
		openNotifi("running", false);
		
	    Thread thread = new Thread(new Runnable() {
	        public void run() {
			    URL_Table url = new URL_Table(); 
	    		String path = url.insertRunningInfoWithMissionwithToken();			    

	    		// Marks whether the server's isSuccess was read. An exception after that point
	    		// sends no failure message, because the account thread has already been started
	    		// and reports on its own.
	    		boolean answered = false;
	    		try {    			          
		            String json = HttpUtile.getHtmlByPost(path,jsonString);	
		            JSONObject jsonObj = new JSONObject(json);  	
		            boolean s = jsonObj.getBoolean("isSuccess");
		            answered = true;
		            
		            // isSync is set only on a reported success.
		            if(s)
		            input_boolea("isSync", true);	
		            
		            // The account's totals are read and updated once the server has answered the
		            // upload.
		            API_getAccountforFinish();
		            
		            // Only the presence of dataList decides whether the finish alarm is scheduled;
		            // its content is not used.
		            String r = jsonObj.getString("dataList");
		            if(r != null){
		            	setfinsishLoc_Notification(); 
		           }
	    		  } catch (Exception e) {
	    			  // A network or parse failure of the upload reaches the handler as a failed save.
	    			  if(!answered){
	    				  // Reuses the handler's normal path with a false isSuccess, so the
	    				  // progress bar is hidden and a failure toast appears.
	    				  Bundle failBundle = new Bundle();
	    				  failBundle.putString("response", "{\"isSuccess\":false}");
	    				  Message msg = new Message();
	    				  msg.setData(failBundle);
	    				  mHandler_finish.sendMessage(msg);
	    			  }
	              }      
	        } 
	    });   
	    thread.start();

	    
		}
	
	/**
	 * Runs on its own thread, started from the upload thread. It posts {"account": {"serialNo":
	 * host}, "token": token}, reads the returned "account" object, adds this run to it and passes
	 * it to API_UpDateAccount.
	 */
	private void API_getAccountforFinish(){
		Thread thread_API = new Thread(new Runnable() {
			@Override
			public void run() {
				//入口
				URL_Table url = new URL_Table();
				String path = url.getAccountbyIDwithToken();						
				//json格式轉換
				HashMap<String,Object> m  = new HashMap<String,Object>();
				int host_serialNo=0;
				// Parsing runs outside the try, so a non-numeric "host" ends this thread without
				// any message to the handler.
				host_serialNo= Integer.parseInt(getSharedPreferences("account", 0).getString("host", "eer"));
				
				m.put("serialNo",host_serialNo);				
				HashMap<String,Object> dataMap  = new HashMap<String, Object>();
				dataMap.put("account", m);
				dataMap.put("token", getToken());
				Gson g = new Gson();
		        String jst = g.toJson(dataMap);			
		        
				try { 					
					String jsonString = HttpUtile.getHtmlByPost(path, jst); 
                    
                    JSONObject jsonObj = new JSONObject(jsonString);
                    String data = jsonObj.getString("account");   
                    
                    if(jsonString!=null)
                    {
                        Gson gson = new Gson();                           
                        Account hostAccount = gson.fromJson(data,Account.class);
                	
       				// The distance is truncated to int before it is added to the account's total.
       				hostAccount.setTotalDistance(hostAccount.getTotalDistance()+(int)execution_dist);
       				
       				// Clamps the account's power at the cap: 299000 plus 6170 exceeds 300000, so
       				// 300000 is stored; 200000 plus 6170 stores 206170.
       				if(hostAccount.getRunniiPower()+RUNNiiPower>TotalPower())
       					hostAccount.setRunniiPower(TotalPower());       				
       				else
       					hostAccount.setRunniiPower(hostAccount.getRunniiPower()+RUNNiiPower);
       				
       				// Starts a third thread; any failure in the steps above instead sends a false
       				// isSuccess to the handler.
       				API_UpDateAccount(hostAccount);
                           } 

                         
				} catch (Exception e) {		
					e.printStackTrace();
					Bundle failBundle = new Bundle();
					failBundle.putString("response", "{\"isSuccess\":false}");
					Message msg = new Message();
					msg.setData(failBundle);
					mHandler_finish.sendMessage(msg);
				}
				
	
			}
		});
		thread_API.start();
		
	}	
	
	/**
	 * Posts the updated account with the token, and always reports back to the handler: the raw
	 * response, the string "null" when the response is null, or a false isSuccess on an exception.
	 */
	private void API_UpDateAccount(final Object account){
		HashMap<String, Object> dataMap = new HashMap<String, Object>();		
		Gson gson =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();	
		dataMap.put("account", account);
		dataMap.put("token", getToken());
		final String jsonString = gson.toJson(dataMap);
		
	    Thread thread = new Thread(new Runnable() {
	        public void run() {
			    URL_Table url = new URL_Table(); 
	    		String path = url.upDateAccountwithToken();
	    		
	    	    Bundle myBundle = new Bundle();  

	    		try {
		            String result = HttpUtile.getHtmlByPost(path,jsonString);
		            
		            if(result != null) {
		            	myBundle.putString("response", result);
		            }else{
		            	myBundle.putString("response", "null");
		            }				
					Message msg = new Message();
					msg.setData(myBundle); 
					mHandler_finish.sendMessage(msg); 					
				} catch (Exception e) {
					myBundle.putString("response", "{\"isSuccess\":false}");
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_finish.sendMessage(msg);
				}	    		
	        } 
	    });        
	    thread.start(); 
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views posted from the worker threads.
	 */
	private Handler mHandler_finish = new Handler()
	{
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			
			// The "null" marker is ignored, leaving the progress bar visible, so the save button
			// stays blocked.
			if(jsonstring.equalsIgnoreCase("null"))
			{
				//收到空的資訊
	
			}else{
				try{	
					// Hidden before parsing, so a false or unparseable response re-enables the
					// save button.
					progressbar1.setVisibility(View.INVISIBLE);
					JSONObject jsonObj = new JSONObject(jsonstring);
					boolean s = jsonObj.getBoolean("isSuccess");
					if(s){
						Toast.makeText(getApplicationContext(),R.string.show_updatesuccess, Toast.LENGTH_SHORT).show(); 
						// Only a true isSuccess from the account update leads on to the
						// achievement screen.
						to_Setting_Achieve();
					}else{						
						Toast.makeText(getApplicationContext(),R.string.show_updatefail, Toast.LENGTH_SHORT).show(); 
					}
				}catch(Exception e){
					System.out.println(e.getMessage());	
				}
			}
		}
	};

	/**
	 * With no URL, the placeholder is decoded at full size on the calling thread. Otherwise an
	 * AsyncTask downloads the picture at half size and rounds it.
	 */
	private void show_img(String url){

		if(url == null){ 
			Resources res = getResources();	
			InputStream is = res.openRawResource(R.drawable.pic_nobody_v1);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null,getBitmapOptions( 1));
			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			host_pic.setImageBitmap(bitmap);						
		}else{
				new AsyncTask<String, Void, Bitmap>() {
		        @Override
		        protected Bitmap doInBackground(String... params) {
		            return getBitmapFromURL(params[0],2);
		        }            
		        @Override
		        protected void onPostExecute(Bitmap result) {
		        	// getBitmapFromURL returns null after an IOException; the ImageView is then
		        	// cleared rather than kept on the placeholder.
		        	host_pic.setImageBitmap(result);
		            super.onPostExecute(result);
		        }	    
		        }.execute(url);
		}
		     
	}
	/**
	 * Opens an HTTP connection, decodes the stream with the given sample size and returns the
	 * rounded result from BitmapCircle. It returns null on an IOException and always disconnects
	 * in finally.
	 */
	private static Bitmap getBitmapFromURL(String strURL,int scare) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
		URL imageUrl = new URL(strURL);
		conn = (HttpURLConnection) imageUrl
		.openConnection();
		conn.setDoInput(true);
		conn.connect();
		InputStream is = conn.getInputStream();
		Bitmap bmImg = BitmapFactory.decodeStream(is, null,getBitmapOptions(scare));
		is.close();
		BitmapCircle bc = new BitmapCircle();
		bc.toRoundBitmap(bmImg);
		// Only this second call's result is returned.
		bitmap = bc.toRoundBitmap(bmImg);
		
		} catch (IOException e) {
		e.printStackTrace();
		} finally {
		if (conn != null) {
		conn.disconnect();
		}
		}
		return bitmap;
	}

	
	/**
	 * Besides finding views and setting the placeholder picture, this records the screen size that
	 * view_normal and view_circle scale by, so it must run before any view is laid out.
	 */
	private void findview(){	
		progressbar1 = (ProgressBar) findViewById(R.id.progressBar1);	
		progressbar1.setVisibility(View.INVISIBLE);
		Resources res = getResources();	
		InputStream is = res.openRawResource(R.drawable.pic_nobody_v1);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null,getBitmapOptions( 1));
		host_pic = (ImageView)findViewById(R.id.pic);
		date = (TextView) findViewById(R.id.date);
		host_pic.setImageBitmap(bitmap);	
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
       
		// Raw pixel dimensions of the default display, not dip.
		this.dm_w = dm.widthPixels;
		this.dm_h = dm.heightPixels;
		
		frame = (FrameLayout)findViewById(R.id.frameLayout1);
		setActionbar();
	}
	
	/**
	 * Replaces the action bar with a custom layout. The "go" button is restyled as a delete button
	 * that opens the give-up dialog, and the back button gets a blank image and no listener.
	 */
	private void setActionbar(){
		getActionBar().setCustomView(R.layout.actionbar_title);		
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);	        
		getActionBar().setDisplayShowCustomEnabled(true);	   
		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);	
		Button go_btn =(Button) getActionBar().getCustomView().findViewById(R.id.go);		 		
		title.setText(R.string.title_finish);
		title.setTextColor(Color.WHITE);
		
		go_btn.setBackgroundResource(R.drawable.btn_delete);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.noimg);

		go_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back(R.string.title_giveup);

				
			}
		});

	}
	/**
	 * Maps a 720x1280 design box to the screen: x and width scale by dm_w/720, y and height by
	 * dm_h/1280. On a 1080x1920 screen, (0,242,720,120) becomes left 0, top 363, width 1080 and
	 * height 180.
	 */
	private ViewGroup.LayoutParams view_normal(int x,int y,int width,int height){
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);		
		double getx =(double)dm_w/720;
		double gety =(double)dm_h/1280;
		user.leftMargin = (int)(x*getx);
		user.topMargin = (int)(y*gety);
		user.width = (int)(width*getx);
		user.height = (int)(height*gety);
		return user;
	}  
	
	// height scales with the screen width to keep the aspect ratio
	private ViewGroup.LayoutParams view_circle(int x,int y,int width,int height){
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);		
		double getx =(double)dm_w/720;
		double gety =(double)dm_h/1280;
		user.leftMargin = (int)(x*getx);
		user.topMargin = (int)(y*gety);
		user.width = (int)(width*getx);
		// On a 1080x1920 screen, (30,0,660,360) becomes left 45, top 0, width 990 and height 540.
		user.height = (int)(height*getx);
		return user;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens the give-up dialog, so the key alone never leaves this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(R.string.title_giveup);
		
			return true;
		}	else
		return super.onKeyDown(keyCode, event);
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
}
