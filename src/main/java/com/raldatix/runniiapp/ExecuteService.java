/*
 * Tracks a run from inside a started Android service. It listens for fine-accuracy location
 * updates, adds up distance and calories between consecutive fixes, and plays a chain of audio
 * clips each time another kilometre mark is passed. ACTION_PLAY records the clock and starts a
 * background loop; every 100 ms that loop adds the elapsed tenths to tsec and posts the totals,
 * pace, a rounded position and the trace to the registered UIHandler. ACTION_STOP clears the flags
 * that keep the loop running. The loop and the location callback share the running totals through
 * plain fields.
 */
package com.raldatix.runniiapp;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.VoiceService;
import com.raldatix.model.RunParameter;
import com.raldatix.model.UnitTrans;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ExecuteService extends Service{
	/**
	 * The "r" fields hold unrounded running totals, and the other two are copies rounded to three
	 * decimals for display, so rounding error never builds up.
	 */
	private double distance_sum,distance_sumr,calorie_sum,calorie_sumr,lat,lng;
	/**
	 * tsec accumulates elapsed tenths of a second and nowtime is the previous clock sample in the
	 * same unit. index is the position in order of the clip now playing.
	 */
	private int tsec,nowtime,index;
	private ArrayList<LatLng> traceOfMe;
	/**
	 * LastLoc is the newest fix whether or not a run is active. loc2 is the run's previous fix; it
	 * is nulled on stop, so the first fix after a restart only sets a baseline.
	 */
	private Location LastLoc,loc2;
	private MediaPlayer mediaPlayer;
	private Lang lang;
	private SharedPreferences Longitude,Latitude;
	private String pace="0'0''",loc;
	/**
	 * Maps the keys "0", "1", ... to the raw resource ids of clips that are played in key order.
	 */
	private HashMap order;
	private LocationManager lm;
	private Criteria criteria;
	private int langIs;
	public final static String ACTION_PLAY = "com.raldatix.runniiapp.action.PLAY";
	public final static String ACTION_STOP = "com.raldatix.runniiapp.action.STOP";	
	static State mState=State.Stopped;
	private Boolean isRun=true;
	enum State{Stopped,Running}
	/**
	 * The loop keeps running only while serviceThread == this, so assigning a new instance makes
	 * any older loop end.
	 */
	private static ServiceThread serviceThread;
	private Thread timerThread;
	private boolean isStart = false;
	Notification mNotification = null;
	final int NOTIFICATION_ID = 1;
	private static UIHandler handler;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; callers use start intents and the static methods.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lang=new Lang();
		langIs=get_Lang();
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String gpssource = lm.getBestProvider(criteria, true);
		// Updates arrive at most every 10 ms and 10 m, and they keep LastLoc fresh even before a
		// run starts.
		lm.requestLocationUpdates(gpssource, 10, 10, loclistener);
		LastLoc = lm.getLastKnownLocation(gpssource);
	}
	
	private int get_Lang(){
		SharedPreferences settings = getSharedPreferences("db_runnii", Context.MODE_PRIVATE);
		// 0 routes announcements to voiceServiceCH and any other value to voiceServiceEN.
		int l = settings.getInt("lang", 0);
		return l;
	}

	public boolean voice() {
		SharedPreferences settings = getSharedPreferences("db_runnii", Context.MODE_PRIVATE);
		// Announcements are on when the key has never been saved.
		boolean f =settings.getBoolean("isvoice",true); 
		return f;
	}
	
//--------------------------------------start/stop timer---------------------------------	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
	    if(action.equals(ACTION_PLAY)){
	    	isStart = true;
	    	isRun = true;
	        Calendar c= Calendar.getInstance();
	        // time is counted in tenths of a second
	        int currentSeconds = (int) (c.getTimeInMillis() / 100);

			// Sets a fresh baseline so the first loop pass counts only time since PLAY. tsec is
			// not reset, so play after stop continues from the old total.
			nowtime = currentSeconds;
			startTimer();
	    }
	    else if(action.equals(ACTION_STOP)){
	    	stopTimer();
	    }
		return START_NOT_STICKY;	 
	}
	
	private void stopTimer() {
		// Only clears flags: the loop ends on its next check, and the service, its notification
		// and its location updates stay alive.
		mState=State.Stopped;
		isStart = false;
    	isRun = false;
		loc2 = null;
	}
	
	private void startTimer(){
		mState=State.Running;
		// The replacement is assigned before the old thread is interrupted, so the old loop fails
		// its serviceThread == this check.
		serviceThread = new ServiceThread(handler);
		if(timerThread != null){
			// The interrupt wakes the old thread from its sleep. join waits for its last pass so
			// that two loops never add to tsec at once.
			timerThread.interrupt();
			try {
				timerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		timerThread = new Thread(serviceThread);
		timerThread.start();
        setUpAsForeground("Running");
	}
	
	public static State getTimerState(){
		return mState;
	}
	
	public static void registerHandler(Handler uiHandler) {
		handler = (UIHandler)uiHandler;
	}
	
	public static UIHandler getUIHandler(){
		return handler;
	}
	
	/**
	 * Points the current loop at the most recently registered handler; it needs a serviceThread
	 * from an earlier start.
	 */
	public static void resetServiceThreadHandler(){
		serviceThread.threadHandler = handler;
	}
//----------------------------------Thread for counting------------------------------
	
	public class ServiceThread implements Runnable{
		private UIHandler threadHandler;
		
		public ServiceThread(UIHandler handler) {
			threadHandler = handler;
		}
		
		@Override
		public void run() {
			
			while (isRun && serviceThread == this) {
	        	  try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	Calendar c= Calendar.getInstance();
    			// Measures real elapsed time instead of counting sleeps. If nowtime is 5000 and
    			// the clock reads 5001, t is 1 and tsec grows by one tenth.
    			int currentSeconds = (int) (c.getTimeInMillis() / 100); 
    			int t =currentSeconds-nowtime;
    			nowtime = currentSeconds;
    			tsec+=t;
    			if(LastLoc!=null){
    				// Truncates toward zero to three decimals: 25.03789 becomes 25037 and then
    				// 25.037.
    				int a = (int) (LastLoc.getLatitude() * 1000);
    				double a1=(double) a/1000;
    				int b = (int) (LastLoc.getLongitude() * 1000);
    				double b1=(double)b/1000;
    				loc = a1+","+b1;
    			}else{
    				loc="0,0";
    			}
    			// traceOfMe stays null until the run's first segment, so "loclist" may be absent
    			// in the UI.
    			Message msg = threadHandler.obtainMessage();
    			msg.getData().putString(UIHandler.DIST,Double.toString(distance_sum));
    			msg.getData().putString(UIHandler.TSEC, Integer.toString(tsec));
    			msg.getData().putString(UIHandler.KCAL, Integer.toString((int) calorie_sum));
    			msg.getData().putString(UIHandler.PACE, pace);
    			msg.getData().putString(UIHandler.LOC, loc);
    			msg.getData().putParcelableArrayList("loclist", traceOfMe);
    			msg.getData().putDouble("lat", lat);
    			msg.getData().putDouble("lng", lng);
    			threadHandler.sendMessage(msg);			
	        }
		}
	}
//-----------------------------------Location Listener------------------------------------
	private LocationListener loclistener = new LocationListener() {
		// time1 and time2 are tsec at the current and previous fix, cal is the next kilometre to
		// announce (from 1), and n counts processed segments.
		private int time1,time2,cal=1,n=0;
		private Location loc1;
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location loc) {
			LastLoc = loc;
			if(isStart){
				loc1 =loc;
				time1=tsec;
				// A segment needs two fixes, so only the second and later fixes update pace, trace
				// and totals.
				if(loc2!=null){
					float speed=loc1.getSpeed();
					UnitTrans unit= new UnitTrans();
					// The SpeedToPace result times 60 is split into minutes and seconds: 330 gives
					// "5'30''" and 305 gives "5'05''".
					int pace_sec=(int)(unit.SpeedToPace(speed)*60);
					int pace_m=pace_sec/60;
					int pace_s=pace_sec%60;
					if(pace_s<10){
						pace=pace_m+"'0"+pace_s+"''";
					}else{
						pace=pace_m+"'"+pace_s+"''";
					}
					lat = LastLoc.getLatitude();
					lng = LastLoc.getLongitude();
					trackToMe(lat,lng);
					para_cal(loc1,loc2,time1,time2);
					n++;
				}
				loc2=loc1;
				time2=time1;
				// At most one mark is handled per fix, and cal is never reset on stop. With cal at
				// 1, a total of 1000.5 plays "1" and moves cal to 2.
				if(distance_sum>cal*1000){
					if(voice()){
						if(langIs==0){
							voiceServiceCH(cal);
						}else{
							voiceServiceEN(cal);							
						}
					}				
				cal++;
				}
			}
		}
		private void para_cal(Location loc1,Location loc2,int time1,int time2){
			RunParameter running=new RunParameter();
			running.parameter(loc1,loc2,time1,time2);
			double speed = running.speed();
			distance_sumr += running.distance_sum();
			// Rounds to three decimals, so 1234.56789 becomes 1234.568.
			distance_sum=Math.round((double)distance_sumr*1000)/1000.0;
			SharedPreferences shared = getSharedPreferences("db_runnii", Context.MODE_PRIVATE);
			String weight = shared.getString("set_weight","  ");
			// Calories are computed from this segment's distance and speed, with the weight string
			// read on each call (two spaces when unset).
			calorie_sumr += running.calorie(weight, speed, running.distance_sum());
			calorie_sum=Math.round((double)calorie_sumr*1000)/1000.0;
		}
	};
	
	void setUpAsForeground(String text) {
        // Tapping the notification opens ExecuteTool through a launcher-style main intent.
        Intent notificationIntent = new Intent(getApplicationContext(), ExecuteTool.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification = new Notification.Builder(getApplicationContext()).setContentTitle("RUNNii").setContentText(text).setContentIntent(contentIntent).build();
        mNotification.tickerText = text;        
        mNotification.icon = R.drawable.noti_icon;
        // The ongoing flag keeps the notification from being swiped away while the service runs in
        // the foreground.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(NOTIFICATION_ID, mNotification);
    }
	
	@Override
	public void onDestroy() {
		// Stops the location callbacks and frees any player still holding a clip.
		lm.removeUpdates(loclistener);
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
		super.onDestroy();
	}
	
	/**
	 * Queues clips under keys "0", "1", ...; 35 gives tens 3, ten, ones 5, then the unit clip; 100
	 * and above is never spoken.
	 */
	private void voiceServiceCH(int a){
		if(a<100){
			index=0;
			order = new HashMap();
			if(a<11){
				VoiceService vs=new VoiceService();
				order.put("0", vs.voiceServiceCH(a));
				order.put("1", vs.km(0));
			}else if(a<20){
				int one = a%10;
				VoiceService vs=new VoiceService();
				order.put("0", vs.voiceServiceCH(0));
				order.put("1", vs.voiceServiceCH(one));
				order.put("2", vs.km(0));
			}else{	
				int one = a%10;
				int ten = a/10;
				VoiceService vs=new VoiceService();
				order.put("0", vs.voiceServiceCH(ten));
				order.put("1", vs.voiceServiceCH(0));
				if(one != 0) order.put("2", vs.voiceServiceCH(one));
				// Using order.size() as the key keeps the keys contiguous when the ones clip is
				// skipped: for 40 the unit clip lands under "2".
				order.put(Integer.toString(order.size()), vs.km(0));
			}
			playing();
		}	
	}
	
	private void voiceServiceEN(int a){
		if(a<100){
			index=0;
			order = new HashMap();
			// 1 is paired with km(1), and every other count with km(2).
			if(a==1){
				VoiceService vs=new VoiceService();
				order.put("0", vs.voiceServiceEN(a));
				order.put("1", vs.km(1));
			}else if(a<20){
				VoiceService vs=new VoiceService();
				order.put("0", vs.voiceServiceEN(a));
				order.put("1", vs.km(2));
			}else{	
				int one = a%10;
				int ten = a/10;
				VoiceService vs=new VoiceService();
				// Multiples of ten use only the tens clip. For 42 the order is tens 4, ones 2,
				// then km(2).
				if(one == 0){
					order.put("0", vs.voiceServiceEN_ten(ten));
					order.put("1", vs.km(2));
				}else{
					order.put("0", vs.voiceServiceEN_ten(ten));
					order.put("1", vs.voiceServiceEN(one));
					order.put("2", vs.km(2));
				}
			}
			playing();
		}
	}
	
	private void playing() {
		int num;
		// The previous player is released first so that only one clip plays at a time; each clip
		// gets a new MediaPlayer.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
		if (mediaPlayer == null) {
			num = (Integer) order.get(Integer.toString(index));
		    mediaPlayer = MediaPlayer.create(this,num);   
		    mediaPlayer.setOnCompletionListener(btn);
		}
		mediaPlayer.start();
	}

	 private MediaPlayer.OnCompletionListener btn = new MediaPlayer.OnCompletionListener() {
		   public void onCompletion(MediaPlayer arg0) {
			  // When a clip finishes, the next key plays until the last one. index then returns to
			  // 0.
			  if(order != null && order.size() != 0){
				   if(index < order.size()-1){
					   index ++;
					   playing();
				   }else{
					   index = 0;
				   }
			  }
		   }
    };
	
	public void trackToMe(double lat, double lng) {
		// Created lazily, and it keeps its points across stop and play.
		if (traceOfMe == null) {
			traceOfMe = new ArrayList<LatLng>();
		}
		LatLng track = new LatLng(lat, lng);
		traceOfMe.add(track);

	}
}
