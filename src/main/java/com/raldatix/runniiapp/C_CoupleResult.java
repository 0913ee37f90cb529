/*
 * Shows the result screen of a two-person or solo running challenge and records its outcome on the
 * server. onCreate reads the challenge number and status from preferences and draws the header and
 * avatar placeholders. It then fetches the challenge record on a background thread and passes the
 * JSON to the coupleInfo handler on the main thread. That handler picks which side is the local
 * user, draws the distance and calorie rows, starts host and guest account lookups, and adds the
 * share and finish buttons. The fields level, runnii_grade, finalPower and avgdist are filled
 * during this flow and read when the finish button posts the updated account, after which
 * mHandler_finish returns to the main screen.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleNew;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.AmberPic;
import com.raldatix.lookuptable.Circle_Map;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.RUNNiiLevel;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.RUNNiiIndex;
import com.raldatix.model.RUNNiiPower;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class C_CoupleResult extends Activity {
	
	/**
	 * Type codes are compared with CoupleNew.getType(). Status codes are compared with the
	 * "coupletype" preference, which picks the header colour, icon and name-row offsets.
	 * mHandler_host also tests type 5 as a plain literal.
	 */
	private static final int COUPLE_TYPE_SELF = 6;
	private static final int COUPLE_TYPE_FRIEND = 1;
	private static final int COUPLE_TYPE_RADOM = 2;
	
	private static final int COUPLE_STATUS_ON_FINISH = 0;
	private static final int COUPLE_STATUS_ONE_FINISH = 1;
	private static final int COUPLE_STATUS_ALL_FINISH = 2;
	
	/**
	 * Container that every view on this screen is added to, each placed with absolute margins from
	 * view_circle or view_normal.
	 */
	private FrameLayout frame;
	private Lang lang;
	
	private String hostName;
	private String guestName;
	
	private TextView tv_Guestname;
	private TextView tv_Hostname;
	private TextView tv_result;
	
	/**
	 * Language index read from the db_runnii preferences and passed to every Lang lookup.
	 */
	private int langIs ;
	/**
	 * Challenge serial number parsed from the "coupleno" preference and sent by GetCoupleINFO.
	 */
	private int groupNo;
	private int couple_status;
    private int hostDistance;
    /**
     * Guest distance times five, set by getFinalPower; API_getAccountforFinish adds it to the
     * account's power, capped at initalPower().
     */
    private int finalPower;
    /**
     * Serial number of the other runner, filled only for partner runs and used by the optional +1
     * rating.
     */
    private int guest_id;
    private int coupleType;
    /**
     * Display size in pixels, set in findView; view_circle and view_normal divide by these, so
     * findView must run before any layout call.
     */
    private int dm_w,dm_h;
    
    private ImageView img_hostpic,img_guestpic,bg_g;
    /**
     * Guest avatar kept for the Invitation2 dialog; it stays null until showProfileImg has set it.
     */
    private Bitmap g_pic;
    /**
     * Starts true, so the rating is sent unless the user switches the toggle in Invitation2.
     */
    private boolean IsRating = true;
    
    /**
     * Challenge target in metres, written into the account's average distance on finish.
     */
    private int avgdist;
    
    /**
     * Set by coupleInfo to 999 when the host ran nothing, 0 when below target and 100 when the
     * target was reached; 999 also stops the power being added on finish.
     */
    private int level = 0;
    /**
     * Set by mHandler_host and added to the account status on finish; it stays 0 if the host
     * lookup has not been handled yet.
     */
    private int runnii_grade = 0; //0:持平 -1:降級 正數:升級
    
//**Hander	    
	    private Handler coupleInfo = new Handler() {

			// Runs on the main thread with the couple JSON from GetCoupleINFO; the literal "null"
			// marks a failed request and sends the user back to the main screen with a toast.
			@Override
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);
				String jsoninfo = msg.getData().getString("response");
				if (!jsoninfo.equalsIgnoreCase("null")) {
					try {
						// The date pattern must match the server's end-date text, or Gson fails
						// and the catch block leaves the screen.
						Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
						CoupleNew couple= gson.fromJson( jsoninfo, CoupleNew.class);
						coupleType = couple.getType();
						avgdist = couple.getTarget();
						// Integer division to whole kilometres, e.g. 5000 gives "5k" and 15000
						// gives "15k"; any target under 1000 shows a blank.
						int dist = couple.getTarget()/1000;
						if (dist == 0){tv_result.setText(" ");}
						else{ tv_result.setText(lang.matchTa(langIs)+" "+dist +"k");}
						
						int tureshow = couple.getPushIndex();
						
						Calendar enddate = showDateFromGMT(couple.getEndDate());
						Calendar show_start = Calendar.getInstance();
						int d_start; int d_end;
						// The display window runs from five days before the end day to one day
						// before it. An end on day 40 gives days 35 to 39. An end on day 3 gives a
						// start of 3+365-5 = 363.
						if(enddate.get(Calendar.DAY_OF_YEAR) < 6 ){
							d_start = (enddate.get(Calendar.DAY_OF_YEAR)+365)-5;
							show_start.set(Calendar.DAY_OF_YEAR,d_start);
						}
						else{
							d_start = enddate.get(Calendar.DAY_OF_YEAR)-5;
							show_start.set(Calendar.DAY_OF_YEAR,d_start);
						}
						d_end = enddate.get(Calendar.DAY_OF_YEAR)-1;
						Calendar show_end = Calendar.getInstance();
						show_end.set(Calendar.DAY_OF_YEAR,d_end);

						int dist_h = 0;
						int dist_g = 0;
				        int kcal_h=0;
				        int kcal_g=0;
				        int time_h=0;
				        int time_g=0;
				        
				        // The record stores both runners as A and B; matching A against the local
				        // serial decides which columns are the host's. With target 5000, host 4200
				        // m gives level 0, 5000 m gives 100 and 0 m gives 999.
				        if(getHost() == couple.getAccountSerialNoA()){
				        	dist_h = couple.getDistanceA();
				        	if(dist_h == 0){level = 999;}
				        	else{
				        		if(dist_h < couple.getTarget()){level = 0;}
				        		else{level = 100;}
				        	}
				        	dist_g = couple.getDistanceB();
				        	kcal_h = couple.getCaloriesA();
				        	kcal_g = couple.getCaloriesB();
				        	time_h = couple.getTimesA();
				        	time_g = couple.getTimesB();
				        	// A solo run does no guest lookup, so mHandler_name never fires; the
				        	// host name is set here and the guest avatar background is replaced.
				        	if(couple.getType()==COUPLE_TYPE_SELF){bg_g.setBackgroundResource(R.drawable.noimg); tv_Hostname.setText(hostName);}
				        	else{ GetGuestInfo(couple.getAccountSerialNoB());
				        	guest_id = couple.getAccountSerialNoB();}
				        	
				        }
				        else{
				        	dist_g = couple.getDistanceA();
				        	dist_h = couple.getDistanceB();
				        	
				        	if(dist_h == 0){level = 999;}
				        	else{
				        		if(dist_h < couple.getTarget()){level = 0;}
				        		else{level = 100;}
				        	}
				        	kcal_g = couple.getCaloriesA();
				        	kcal_h = couple.getCaloriesB();
				        	time_g = couple.getTimesA();
				        	time_h = couple.getTimesB();
				        	if(coupleType==COUPLE_TYPE_SELF){bg_g.setBackgroundResource(R.drawable.noimg);}
				        	else{GetGuestInfo(couple.getAccountSerialNoA());
				        	guest_id = couple.getAccountSerialNoA();}
				        }
				        // The target and host distance travel with the lookup so mHandler_host can
				        // decide a grade change from the fresh account status.
				        API_GetHostInfo(couple.getTarget(),dist_h);
				        
				        RUNNiiIndex index = new RUNNiiIndex();
				        int total_point = time_h*100 + index.getPartnerIndex(time_h, time_g);
				        		
				         // Power is five per metre of the guest's distance, e.g. 3000 m gives
				         // 15000; it is stored and shown before the rows are drawn.
				         getFinalPower(dist_g*5);
				         
				         // A zero target skips the progress bars, because runningInfoWithTA
				         // divides by the target.
				         if(couple.getTarget() == 0){runningInfoWithoutTA(couple.getTarget(),dist_h,dist_g,kcal_h,kcal_g);}
							else{runningInfoWithTA(couple.getTarget(),dist_h,dist_g,kcal_h,kcal_g);}
				         
				         UnitTrans tran = new UnitTrans();
							AmberPic point = new AmberPic();
							int total = dist_h+dist_g;
							// The share text depends on whether the host reached the target; both
							// versions carry the host's distance in km and calories.
							if(dist_h < couple.getTarget()){
								fb_share(lang.coupleresultFBshareFail_title(langIs), lang.coupleresultFBshare_Cont(langIs)+ tran.MeterToKm(dist_h)+" km,"+kcal_h+" kcal","http://goo.gl/snXnuO");
							}
							else{
								fb_share(lang.coupleresultFBshareComplete1_title(langIs)+hostName+lang.coupleresultFBshareComplete2_title(langIs)+couple.getTarget()/1000+lang.coupleresultFBshareComplete3_title(langIs),lang.coupleresultFBshare_Cont(langIs)+ tran.MeterToKm(dist_h)+" km,"+kcal_h+" kcal","http://goo.gl/snXnuO");
							}
							// The finish button is added last, so any exception in the steps above
							// leaves the screen without it and returns to the main screen instead.
							SaveInfo();
					} catch (Exception e) {
						show_info(R.string.show_disconnectnet);
						to_main();
					  }
				}
				else{
					show_info(R.string.show_disconnectnet);
					to_main();
				}
			}
		};
	    
		/**
		 * Handles the reply to API_UpDateAccountAndFinish. On "isSuccess" true it toasts and
		 * leaves for the main screen; on false it only toasts, so the user can press finish again.
		 * A "null" reply is ignored.
		 */
		private Handler mHandler_finish = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				String jsonstring = msg.getData().getString("response");
				if (!jsonstring.equalsIgnoreCase("null")) {
					try {
						JSONObject fromServer = new JSONObject(jsonstring);
						boolean data = fromServer.getBoolean("isSuccess");
						if (data) {
							Toast.makeText(getApplicationContext(),
									R.string.show_complete, Toast.LENGTH_SHORT)
									.show();
							to_main();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.show_updatefail, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}
			}
		};
	    
	    /**
	     * Handles the guest account from GetGuestInfo. It sets both name rows, keeps the guest
	     * name for Invitation2 and starts loading the guest picture.
	     */
	    private Handler mHandler_name = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				String jsonstring = msg.getData().getString("response");
				try {
					if (!jsonstring.equals("null")) {
						Gson gson = new Gson();
						Account a = gson.fromJson(jsonstring, Account.class);
						tv_Hostname.setText(hostName);
						tv_Guestname.setText(a.getName());
						guestName = a.getName();
						showProfileImg(a.getImage(),"guest");
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		};

		/**
		 * Handles the host account from API_GetHostInfo and decides the grade step from its
		 * status. Type 5 skips the grade change. A zero-distance run lowers a non-zero status by
		 * one. Reaching the target with status below 200 raises it by 2, or by 3 for a partner run
		 * where both finished. When the full step would pass 200 the step becomes 1, e.g. 199 plus
		 * 2 gives a grade of 1.
		 */
		private Handler mHandler_host = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				String jsonstring = msg.getData().getString("response");
				int target = msg.getData().getInt("target");
				int host_dist = msg.getData().getInt("hostdist");
				try {
					if (!jsonstring.equals("null")) {
						RUNNiiLevel lv = new RUNNiiLevel();
						Gson gson = new Gson();
						Account a = gson.fromJson(jsonstring, Account.class);
						
						showProfileImg(a.getImage(),"host");
						
						if(coupleType != 5){
							if(coupleType == COUPLE_TYPE_SELF){
								if(host_dist < target){
									// A status of 0 is never lowered, and running some distance
									// below target leaves the grade at 0.
									if(host_dist ==0 && a.getAccountStatus() != 0){ Dialog_downGraded(a.getAccountStatus(),1);
									
									
									runnii_grade =-1;} //降級
								}
								else{
									if((a.getAccountStatus() < 200)){
										Dialog_upGraded(a.getAccountStatus(),2); //升級
									
									if(a.getAccountStatus() + 2 > 200){
										runnii_grade = 1;
									}
									else{ runnii_grade = 2;}} //升級
								}
							}
							else{
								if(host_dist < target || host_dist == 0){
									if(host_dist ==0 && a.getAccountStatus() != 0){ Dialog_downGraded(a.getAccountStatus(),1);
									runnii_grade =-1;} //降級
								}
								else{
									if((a.getAccountStatus() < 200)){
										if(COUPLE_STATUS_ALL_FINISH == couple_status ){ Dialog_upGraded(a.getAccountStatus(),3); //升級
										if(a.getAccountStatus() + 3 > 200){
											runnii_grade = 1;
										}
										else{runnii_grade = 3;
										}
										}
										else{Dialog_upGraded(a.getAccountStatus(),2); //升級
										if(a.getAccountStatus() + 2 > 200){
											runnii_grade = 1;
										}
										else{runnii_grade = 2;}
										}
									} //升級
								}
							}
						}
						
						// Stickers unlock only for partner runs where both finished, and only for
						// targets of 5000, 10000 or 15000 metres, which map to slots 0, 1 and 2.
						if(COUPLE_STATUS_ALL_FINISH ==couple_status ){
							
							if(coupleType != COUPLE_TYPE_SELF){
								if(target == 5000){unLuck_sticker(a, 0);}
								else if(target == 10000){unLuck_sticker(a, 1);}
								else if(target == 15000){unLuck_sticker(a, 2);}
							}
						}
					}
					}
				 catch (Exception e) {
					System.out.println(e.getMessage());
				}

			}
		};
		
	
/**
 * The order matters. findView sets frame, the display size, the language and couple_status used by
 * the next calls. coupeResult_title creates tv_result, bg_g and the avatar views that coupleInfo
 * later writes to. Only after that is the record fetched.
 */
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couple_result);
		
		
		
		setGA("C_CoupleResult");
		findView();
		setActionbar(couple_status);
		coupeResult_title(couple_status);
		NameList(couple_status);
		GetCoupleINFO(groupNo);
	}

	/**
	 * Re-reads the host account, clears its couple link and writes level, power, average distance
	 * and the status plus runnii_grade before posting it. With power 40000, finalPower 15000 and a
	 * cap of 50000, the stored power becomes 50000.
	 */
	private void API_getAccountforFinish(){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				URL_Table url = new URL_Table();
				String path = url.getAccountbyIDwithToken();
				HashMap<String, Object> account = new HashMap<String, Object>();
				account.put("serialNo",
						Integer.parseInt(getSharedPreferences("account",
						Activity.MODE_PRIVATE).getString("host", "eer")));
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("account", account);
				dataMap.put("token", getToken());
				Gson requestGson = new Gson();
				String jst = requestGson.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					String data = new JSONObject(jsonString)
							.getString("account");
					if (jsonString != null) {
						Gson gson = new Gson();
						Account a = gson.fromJson(data, Account.class);
						// Setting the couple serial to 0 detaches the account from this challenge
						// once the update is saved.
						a.setCoupleSerialNo(0);
						
						
						a.setLevel(level);
						
						// A host with no distance (level 999) gets no power from the partner.
						if(level != 999){
							if((a.getRunniiPower()+finalPower) > initalPower()){a.setRunniiPower(initalPower());}
							else{a.setRunniiPower(a.getRunniiPower()+finalPower);}
						}
						a.setAverageDistance(avgdist);
						int g = a.getAccountStatus() +runnii_grade;
						a.setAccountStatus(g);
						API_UpDateAccountAndFinish(a);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Solo variant of API_getAccountforFinish. It writes the same fields except power, because no
	 * partner distance contributes.
	 */
	private void API_getAccountforFinishSelf(){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				URL_Table url = new URL_Table();
				String path = url.getAccountbyIDwithToken();
				HashMap<String, Object> account = new HashMap<String, Object>();
				account.put("serialNo",
						Integer.parseInt(getSharedPreferences("account",
						Activity.MODE_PRIVATE).getString("host", "eer")));
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("account", account);
				dataMap.put("token", getToken());
				Gson requestGson = new Gson();
				String jst = requestGson.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					String data = new JSONObject(jsonString)
							.getString("account");
					if (jsonString != null) {
						Gson gson = new Gson();
						Account a = gson.fromJson(data, Account.class);
						a.setCoupleSerialNo(0);
						a.setLevel(level);
						int g = a.getAccountStatus() +runnii_grade;
						a.setAccountStatus(g);
						a.setAverageDistance(avgdist);
						API_UpDateAccountAndFinish(a);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Serialises with the same date pattern used for reading, so the account's date fields go back
	 * in the format they came in. The reply reaches mHandler_finish; a thrown request sends no
	 * message and the screen stays as it is.
	 */
	private void API_UpDateAccountAndFinish(Object account) {
		URL_Table url;
		final String path;

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		
		dataMap.put("account", account);
		dataMap.put("token", getToken());

		final String jsonString = gson.toJson(dataMap);

		url = new URL_Table();
		path = url.upDateAccountwithToken();

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Bundle myBundle = new Bundle();
				try {
					String result = HttpUtile.getHtmlByPost(path, jsonString);
					if (result != null) {
						myBundle.putString("response", result);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_finish.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Stores the power for the finish step and shows it at once.
	 */
	private void getFinalPower(int power){
		finalPower = power;
		ShowPower(power);
	}

private void show_info(int s){
	  
	  Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
}
	
/**
 * Sends a screen-view hit to Google Analytics under the given screen name.
 */
private void setGA(String name){
	  Tracker mTracker = GoogleAnalytics.getInstance(this)
				.newTracker("UA-XXXXXXXX-X");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	  }

	/**
	 * Parses the "host" preference as the local account serial; when it is missing, the default
	 * text is not numeric and parseInt throws NumberFormatException.
	 */
	private int getHost(){
		String host0 = getSharedPreferences("account",
				Activity.MODE_PRIVATE).getString("host", "eer");
		
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	/**
	 * Returns null when no token is stored; the value is put into every request body as is.
	 */
	private String getToken() {
		String token = getSharedPreferences("account", Activity.MODE_PRIVATE)
				.getString("token", null);
		return token;
	}	
	
	private int get_Lang(){
		  int Langis = getSharedPreferences("db_runnii", Activity.MODE_PRIVATE).getInt("lang",0);
		  return Langis;
	  }

	/**
	 * Upper bound for stored power, kept as text in preferences and parsed on each call; the
	 * default is "2".
	 */
	public int initalPower(){
		String p = getSharedPreferences("account",
						Activity.MODE_PRIVATE).getString("totalpower", "2");
		int powerValue = Integer.parseInt(p);
		return powerValue;
	}
	
	/**
	 * Adds the device zone's offset at that instant to the raw millis and returns a calendar in
	 * the device zone. In a UTC+8 zone, a value at 00:00 ends up at 08:00 later in the returned
	 * fields.
	 */
	private Calendar showDateFromGMT(Date date) {

		Calendar end_fromsystem = Calendar.getInstance();
		end_fromsystem.setTime(date);
		
		Calendar loc_id = Calendar.getInstance();
		TimeZone zone_id = loc_id.getTimeZone();
		long gmtTime = end_fromsystem.getTime().getTime();
		long timezoneAlteredTime = gmtTime
				+ TimeZone.getTimeZone(zone_id.getID()).getOffset(gmtTime);
		Calendar loc_end = Calendar.getInstance(TimeZone.getTimeZone(zone_id
				.getID()));
		loc_end.setTimeInMillis(timezoneAlteredTime);
		return loc_end;
	}
	
	private void unLuck_sticker(Account a,int item){
		// Each of the first three characters of the sticker string is a flag for the 5k, 10k and
		// 15k stickers, and "f" marks one already unlocked. A string shorter than three characters
		// throws, which mHandler_host catches.
		char[] totalArray = a.getChartletAuthority().toCharArray();
		String new_total = Character.toString(totalArray[0]) + Character.toString(totalArray[1]) + Character.toString(totalArray[2]);

		// An already unlocked sticker does nothing: no update is posted and no dialog is shown.
		if(Character.toString(totalArray[item]).equalsIgnoreCase("f")){}
		else{
		switch(item){
		case 0:
			// Rebuilding keeps only the first three characters with the chosen one set to "f",
			// e.g. "ttt" with item 1 becomes "tft".
			new_total = "f" + Character.toString(totalArray[1]) + Character.toString(totalArray[2]);
			a.setChartletAuthority(new_total);
			API_UpDateAccountInfo(a);
			Dialog_getSticker("5k");
			break;
		case 1:
			new_total = Character.toString(totalArray[0])+"f" + Character.toString(totalArray[2]);
			a.setChartletAuthority(new_total);
			API_UpDateAccountInfo(a);
			Dialog_getSticker("10k");
			break;
		case 2:
			new_total = Character.toString(totalArray[0])+Character.toString(totalArray[1])+"f";
			a.setChartletAuthority(new_total);
			API_UpDateAccountInfo(a);
			Dialog_getSticker("15k");
			break;
		}
		}

	}

	/**
	 * Plain notice dialog whose title is the distance label, such as "10k", followed by the
	 * localised sticker text.
	 */
	public void Dialog_getSticker(String dist){
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_getnewsticker);
		TextView tv = (TextView) dialog.findViewById(R.id.title);
		tv.setText(dist+getText(R.string.cont_getsticker).toString());
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * The title ends with the new status, e.g. grade 10 with add_exp 2 shows 12; only text is
	 * shown, and the stored status changes on finish.
	 */
	public void Dialog_upGraded(int grade,int add_exp) {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_getnewsticker);
		TextView tv = (TextView) dialog.findViewById(R.id.title);
		tv.setText(lang.cont_upgrade_level(langIs,add_exp)+(grade+add_exp));
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Same dialog as Dialog_upGraded, but showing the status lowered by add_exp, e.g. 10 and 1
	 * show 9.
	 */
	public void Dialog_downGraded(int grade,int add_exp) {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_getnewsticker);
		TextView tv = (TextView) dialog.findViewById(R.id.title);
		tv.setText(lang.cont_downgrade_level(langIs,add_exp)+(grade-add_exp));
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	
	
	
	/**
	 * The back key is consumed, so leaving the screen goes through the finish flow or the error
	 * path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if ((keyCode == KeyEvent.KEYCODE_BACK)){
			return true;
		}
	    return super.onKeyDown(keyCode, event); 
	}
	/**
	 * Opens or reuses a Facebook session and allows a login prompt; the callback can fire for
	 * several state changes, but the feed dialog opens only once the session is open.
	 */
	private void gofb(final String title,final String content,final String img){

		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {
					publishFeedDialog(title,content,img);
				}

			}
	    });
	}
	/**
	 * Builds the feed dialog with a fixed caption, link and picture; the completion result,
	 * including a cancel or error, is ignored.
	 */
	private void publishFeedDialog(String title,String decrip,String img) {
					Bundle params = new Bundle();
					params.putString("name", title);
					params.putString("caption", "RUNNii");
					params.putString("description", decrip);
					params.putString("link", new Lang().web());
					params.putString("picture",	"http://i.imgur.com/FNWHzt7.png");

					WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
							this, Session.getActiveSession(), params))
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values,
										FacebookException error) {	
								}
								
							}).build();
					feedDialog.show();
	}

	
	
/**
 * Partner finish dialog that shows the guest's picture and name and offers a +1 rating; confirming
 * sends the rating if it is still on and then runs the finish update.
 */
public void Invitation2(){
final Dialog dialog = new Dialog(this, R.style.TANCStyle);								
dialog.setContentView(R.layout.dialog_finish_2);

ImageView guestPic = (ImageView)dialog.findViewById(R.id.pic);
guestPic.setImageBitmap(g_pic);

TextView name = (TextView)dialog.findViewById(R.id.name);
name.setText(guestName);

TextView rating1 = (TextView)dialog.findViewById(R.id.rating1);
rating1.setText(R.string.label_rating_him);
final ToggleButton btn_rating = (ToggleButton) dialog.findViewById(R.id.rating2);
btn_rating.setText("+1");
btn_rating.setGravity(Gravity.CENTER);
final Button btn = (Button) dialog.findViewById(R.id.button2);
btn.setText(R.string.btn_confirm);

		btn_rating.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked state means the rating is withdrawn, so the label switches to "+0";
				// unchecking restores "+1".
				if (btn_rating.isChecked()) {
						IsRating = false;
						btn_rating.setText("+0");
						show_info(R.string.show_cancel);
				} else {
						IsRating = true;
						btn_rating.setText("+1");
				}
			}
		});						
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(IsRating){
					API_getAccountRating(guest_id);
				}
				dialog.cancel();
				// The rating and the finish update run on separate threads with no ordering
				// between them; leaving the screen depends only on the finish reply.
				API_getAccountforFinish();
			}
		});

		dialog.show();
	}

/**
 * Draws the header band, status icon, title, divider lines and both avatar frames; status 0, 1 or
 * 2 picks colour, icon and title, and any other value leaves them unset.
 */
private void coupeResult_title(int coupleStatus){
	
	ImageView color = new ImageView(this);
	color.setLayoutParams(view_normal(0, 0, 720, 250));
	
	ImageView result = new ImageView(this);
	result.setLayoutParams(view_circle(75,10, 110, 110));
	
	TextView index = new TextView(this);
	index.setTextColor(Color.WHITE);
	index.setGravity(Gravity.CENTER_VERTICAL);
	index.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
	
	tv_result = new TextView(this);
	tv_result.setTextColor(Color.BLACK);
	tv_result.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
	tv_result.setLayoutParams(view_circle(195, 80, 400, 70));
	
	switch(coupleStatus){
	case 0:
		color.setBackgroundColor(Color.rgb(73, 187, 158));
		result.setBackgroundResource(R.drawable.icon_done);
		index.setText(R.string.title_coupleresult1);
		index.setLayoutParams(view_circle(195, 10, 450, 110));
		break;
	case 1:
		color.setBackgroundColor(Color.rgb(148, 149, 153));
		result.setBackgroundResource(R.drawable.icon_fail);
		index.setText(R.string.title_coupleresult2);
		index.setLayoutParams(view_circle(195, 10, 400, 70));
		break;
	case 2:
		color.setBackgroundColor(Color.rgb(252, 176, 64));
		result.setBackgroundResource(R.drawable.icon_success);
		index.setText(R.string.title_coupleresult3);
		index.setLayoutParams(view_circle(195, 10, 400, 70));
		break;
	}
	
	ImageView line = new ImageView(this);
	line.setLayoutParams(view_normal(0, 550, 720, 2));
	line.setBackgroundColor(Color.rgb(148, 149, 153));
	
	ImageView line2 = new ImageView(this);
	line2.setLayoutParams(view_normal(0, 850, 720, 2));
	line2.setBackgroundColor(Color.rgb(148, 149, 153));
	
	frame.addView(color);
	frame.addView(result);
	frame.addView(line);
	frame.addView(line2);
	frame.addView(index);
	frame.addView(tv_result);
	
// up user image	
	ImageView bg_h = new ImageView(this);
	bg_h.setLayoutParams(view_circle(55, 330, 140,140));
	bg_h.setBackgroundResource(R.drawable.bg_holder);
	frame.addView(bg_h);
	
// down user image
	bg_g = new ImageView(this);
	bg_g.setLayoutParams(view_circle(55, 630, 140,140));
	bg_g.setBackgroundResource(R.drawable.bg_holder);
	frame.addView(bg_g);
	
	img_guestpic = new ImageView(this);
	img_guestpic.setLayoutParams(view_circle(65,640, 120, 120));
	// A single placeholder bitmap is decoded and set on both avatars until showProfileImg replaces
	// them.
	InputStream inputStream2 = getResources().openRawResource(R.drawable.noimg);
	Bitmap bg2 = BitmapFactory.decodeStream(  
		inputStream2, null, getBitmapOptions(1));
	img_guestpic.setImageBitmap(bg2);
	
	img_hostpic = new ImageView(this);
	img_hostpic.setLayoutParams(view_circle(65,340, 120, 120));
	img_hostpic.setImageBitmap(bg2);
	
	frame.addView(img_hostpic);
	frame.addView(img_guestpic);
}

/**
 * Status 0 puts both name rows 45 design units lower than the other statuses, e.g. y 360 instead
 * of 315.
 */
private void NameList(int coupleStatus){
	
	tv_Hostname = new TextView(this);
	tv_Guestname = new TextView(this);
	
	if (coupleStatus == 0){
		tv_Hostname.setLayoutParams(view_circle(220, 360, 500, 65));
		tv_Guestname.setLayoutParams(view_circle(220,660, 500, 65));
	}
	else{
		tv_Hostname.setLayoutParams(view_circle(220, 315, 500, 65));
		tv_Guestname.setLayoutParams(view_circle(220,615, 500, 65));
	}
	
	tv_Guestname.setTypeface(tv_Guestname.getTypeface(), Typeface.BOLD);
	tv_Guestname.setTextSize(20f);
	frame.addView(tv_Guestname);
	
	tv_Hostname.setTypeface(tv_Hostname.getTypeface(), Typeface.BOLD);
	tv_Hostname.setTextSize(20f);
	frame.addView(tv_Hostname);
	
}

/**
 * Draws a progress bar, percentage, distance and calories for the host, and for partner runs the
 * same for the guest. The percentage uses integer maths: 2300 m of 5000 gives 46 %, and bar frame
 * 46/5 = 9 is taken from Circle_Map.
 */
private void runningInfoWithTA(int ta,int dist_h,int dist_g,int kcal_h,int kcal_g){
	
	Circle_Map bar = new Circle_Map();
	UnitTrans trans = new UnitTrans();
	
// up progress bar	
	ImageView progress_hh = new ImageView(this);
	progress_hh.setLayoutParams(view_circle(220, 380, 290, 38));
	TextView text_hh = new TextView(this);
	text_hh.setLayoutParams(view_circle(520, 380, 350, 38));
	
	int g_h = (dist_h*100)/ta;
	// Any distance at or above the target shows the full bar and "100 %", so a run past the target
	// never shows more than 100.
	if(dist_h < ta){
		progress_hh.setBackgroundResource(bar.progressgrayBar(g_h/5));
		text_hh.setText(g_h + " %");
	}
	else{
		progress_hh.setBackgroundResource(R.drawable.pic_bar_y_100);
		text_hh.setText("100 %");
	}
	
	// The bar resource must be an animation drawable for this cast; stopping first makes start
	// replay the animation from the beginning.
	AnimationDrawable rocketAnimation = (AnimationDrawable) progress_hh.getBackground();
	rocketAnimation.stop();
	rocketAnimation.start();

	frame.addView(progress_hh);

	text_hh.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	text_hh.setTextColor(Color.GRAY);
	frame.addView(text_hh);

	ImageView run1 = new ImageView(this);
	run1.setLayoutParams(view_circle(215, 425, 50, 50));
	run1.setBackgroundResource(R.drawable.icon_distance);
	frame.addView(run1);
	
	TextView run_hh = new TextView(this);
	run_hh.setLayoutParams(view_circle(265, 430, 140, 40));
	run_hh.setText(trans.MeterToKm2(dist_h)+" km");
	run_hh.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	frame.addView(run_hh);

	ImageView cal1 = new ImageView(this);
	cal1.setLayoutParams(view_circle(400, 425, 50, 50));
	cal1.setBackgroundResource(R.drawable.icon_cal_v1);
	frame.addView(cal1);
	
	TextView cal_hh = new TextView(this);
	cal_hh.setLayoutParams(view_circle(450, 430, 200, 40));
	cal_hh.setText(kcal_h + " kcal");
	cal_hh.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	frame.addView(cal_hh);

	// The guest rows are drawn only for partner runs; a solo screen shows only the host row.
	if(coupleType != COUPLE_TYPE_SELF){
// down progress bar	
	ImageView progress_g = new ImageView(this);
	progress_g.setLayoutParams(view_circle(220, 680, 290, 38));
	TextView text_g = new TextView(this);
	text_g.setLayoutParams(view_circle(520, 680, 350, 38));
	
	int h_g = (dist_g*100)/ta;
	if(dist_g < ta){
		progress_g.setBackgroundResource(bar.progressgrayBar(h_g/5));
		text_g.setText(h_g + " %");
		}
	else{
		progress_g.setBackgroundResource(R.drawable.pic_bar_y_100);
		text_g.setText("100 %");
	}
	
	AnimationDrawable rocketAnimation2 = (AnimationDrawable)progress_g.getBackground();
	rocketAnimation2.stop();
	rocketAnimation2.start();
	
	frame.addView(progress_g);

	text_g.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
	text_g.setTextColor(Color.GRAY);
	frame.addView(text_g);
	
	ImageView run2 = new ImageView(this);
	run2.setLayoutParams(view_circle(215, 725, 50, 50));
	run2.setBackgroundResource(R.drawable.icon_distance);
	frame.addView(run2);
	
	TextView run_g = new TextView(this);
	run_g.setLayoutParams(view_circle(265, 730, 140, 40));
	run_g.setText(trans.MeterToKm2(dist_g)+" km");
	run_g.setTextSize(15f);
	frame.addView(run_g);

	ImageView cal2 = new ImageView(this);
	cal2.setLayoutParams(view_circle(400, 725, 50, 50));
	cal2.setBackgroundResource(R.drawable.icon_cal_v1);
	frame.addView(cal2);
	
	TextView cal_g = new TextView(this);
	cal_g.setLayoutParams(view_circle(450, 730, 200, 40));
	cal_g.setText(kcal_g + " kcal");
	cal_g.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	frame.addView(cal_g);

	
	}
}

/**
 * Used when the target is 0: no bars or percentages, just distance and calories for both rows,
 * including on solo runs.
 */
private void runningInfoWithoutTA(int ta,int dist_h,int dist_g,int kcal_h,int kcal_g){
	
	UnitTrans trans = new UnitTrans();

	ImageView run1 = new ImageView(this);
	run1.setLayoutParams(view_circle(215, 425, 50, 50));
	run1.setBackgroundResource(R.drawable.icon_distance);
	frame.addView(run1);
	
	TextView run_hh = new TextView(this);
	run_hh.setLayoutParams(view_circle(265, 430, 140, 40));
	run_hh.setText(trans.MeterToKm2(dist_h)+" km");
	run_hh.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	frame.addView(run_hh);

	
	ImageView run2 = new ImageView(this);
	run2.setLayoutParams(view_circle(215, 725, 50, 50));
	run2.setBackgroundResource(R.drawable.icon_distance);
	frame.addView(run2);
	
	TextView run_g = new TextView(this);
	run_g.setLayoutParams(view_circle(265, 730, 140, 40));
	run_g.setText(trans.MeterToKm2(dist_g)+" km");
	run_g.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	frame.addView(run_g);

	ImageView cal1 = new ImageView(this);
	cal1.setLayoutParams(view_circle(400, 425, 50, 50));
	cal1.setBackgroundResource(R.drawable.icon_cal_v1);
	frame.addView(cal1);
	
	ImageView cal2 = new ImageView(this);
	cal2.setLayoutParams(view_circle(400, 725, 50, 50));
	cal2.setBackgroundResource(R.drawable.icon_cal_v1);
	frame.addView(cal2);
	
	TextView cal_hh = new TextView(this);
	cal_hh.setLayoutParams(view_circle(450, 430, 200, 40));
	cal_hh.setText(kcal_h + " kcal");
	cal_hh.setTextSize(15f);
	frame.addView(cal_hh);
	
	TextView cal_g = new TextView(this);
	cal_g.setLayoutParams(view_circle(450, 730, 200, 40));
	cal_g.setText(kcal_g + " kcal");
	cal_g.setTextSize(15f);
	frame.addView(cal_g);

}

/**
 * Partner runs only: a line with the power converted by RUNNiiPower against the power cap, placed
 * under the lower divider.
 */
private void ShowPower(int power){
	
	if(coupleType != COUPLE_TYPE_SELF){
	TextView tv = new TextView(this);
	RUNNiiPower p = new RUNNiiPower();
	tv.setText(lang.getpartner(langIs)+" "+p.getPower(power,initalPower())+ " "+lang.getpartner2(langIs));
	tv.setTextColor(Color.GRAY);
	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	tv.setLayoutParams(view_circle(55, 860, 600, 60));
	tv.setGravity(Gravity.LEFT);
	frame.addView(tv);
	}
}

/**
 * Adds the finish button. Screens narrower than 700 px place it 20 design units higher. Partner
 * runs go through the rating dialog, and solo runs post the finish update at once.
 */
private void SaveInfo(){
Button btn = new Button(this);
	if(dm_w<700){	
btn.setLayoutParams(view_circle(380, 950, 300, 100));
	}
	else{btn.setLayoutParams(view_circle(380, 970, 300, 100));}
btn.setBackgroundResource(R.drawable.btn_save_couple);
btn.setText(R.string.btn_finish);
btn.setTextColor(Color.GRAY);
	btn.setOnClickListener(new View.OnClickListener() {
					@Override
			  public void onClick(View v) {
						    if(coupleType!=COUPLE_TYPE_SELF){
							Invitation2();}
						    else{API_getAccountforFinishSelf();}
							}
  			  });
	frame.addView(btn);
}

/**
 * Adds the share button to the left of the finish button; the share texts are captured when the
 * screen is built and used on each tap.
 */
private void fb_share(final String t,final String c,final String i){
Button btn = new Button(this);
	if(dm_w<700){	
btn.setLayoutParams(view_circle(40, 950, 300, 100));
	}
	else{btn.setLayoutParams(view_circle(40, 970, 300, 100));}
btn.setBackgroundResource(R.drawable.btn_fb_share);
btn.setText(R.string.btn_fbshare);
btn.setTextColor(Color.WHITE);
	btn.setOnClickListener(new View.OnClickListener() {
					@Override
			  public void onClick(View v) {
							gofb(t,c,i);

							}
  			  });
	frame.addView(btn);

}

/**
 * Finishing this activity after starting the main screen keeps it out of the back stack.
 */
public void to_main() {

	Intent intent1 = new Intent();
	intent1.setClass(C_CoupleResult.this, runnii_main.class);								
	startActivity(intent1);
	finish(); 

}

/**
 * Posts the record's "coupleNew" field to coupleInfo. Any exception is turned into the "null"
 * marker, so the handler receives a message on success and on failure.
 */
private void GetCoupleINFO(final int g) {
	Thread thread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			URL_Table url = new URL_Table();
			String path;
			path = url.getCouplebySerialNo();
			Bundle myBundle = new Bundle();
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("serialNo", g);
			Gson gson = new Gson();
			String Id_Active = gson.toJson(dataMap);
			try {
				String jsonString = HttpUtile.sendJsonContent(path, Id_Active);
				String data = new JSONObject(jsonString).getString("coupleNew");
				if (jsonString != null) {
				myBundle.putString("response", data);} else {
				myBundle.putString("response", "null");}
				Message msg = new Message();
				msg.setData(myBundle);
				coupleInfo.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				myBundle.putString("response", "null");
				Message msg = new Message();
				msg.setData(myBundle);
				coupleInfo.sendMessage(msg);
			}
		}
	});
	thread.start();
}

/**
 * inSampleSize 2 halves each image dimension, so the downloaded avatars decode at a quarter of
 * their pixel count; 1 keeps full size.
 */
private static BitmapFactory.Options getBitmapOptions(int sampleSize){
	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inPurgeable = true;
	options.inInputShareable = true;
	options.inSampleSize = sampleSize;
	return options;
}

/**
 * Looks up the local account and posts it to mHandler_host together with the target and host
 * distance; a thrown request sends no message, so no grade or sticker is decided.
 */
private void API_GetHostInfo(final int target,final int host_dist) {

	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			URL_Table url = new URL_Table();
			String path = url.getAccountbyIDwithToken();
			HashMap<String, Object> account = new HashMap<String, Object>();
			account.put("serialNo",getHost());
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("account", account);
			dataMap.put("token", getToken());
			Gson requestGson = new Gson();
			String jst = requestGson.toJson(dataMap);
			Bundle myBundle = new Bundle();
			try {
				String activeResult = HttpUtile.sendJsonContent(path, jst);
				String data = new JSONObject(activeResult)
						.getString("account");
				if (data != null) {
					myBundle.putString("response", data);
					myBundle.putInt("target", target);
					myBundle.putInt("hostdist",host_dist);
				}
				Message msg = new Message();
				msg.setData(myBundle);
				mHandler_host.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	});
	thread.start();
}

/**
 * Reads the guest account, adds one to its estimate count and posts the whole account back.
 */
private void API_getAccountRating(final int id){
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			URL_Table url = new URL_Table();
			String path = url.getAccountbyIDwithToken();
			HashMap<String, Object> account = new HashMap<String, Object>();
			account.put("serialNo",id);
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("account", account);
			dataMap.put("token", getToken());
			Gson requestGson = new Gson();
			String jst = requestGson.toJson(dataMap);
			try {
				String jsonString = HttpUtile.getHtmlByPost(path, jst);
				String data = new JSONObject(jsonString)
						.getString("account");
				if (jsonString != null) {
					Gson gson = new Gson();
					Account a = gson.fromJson(data, Account.class);
					a.setEstimate(a.getEstimate()+1);
					API_UpDateAccountInfo(a);
				} 
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	thread.start();
}

/**
 * Posts an account update on its own thread; the reply is not sent to any handler, so callers get
 * no completion or failure signal.
 */
private void API_UpDateAccountInfo(Object account) {
	URL_Table url;
	final String path;

	HashMap<String, Object> dataMap = new HashMap<String, Object>();
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	
	dataMap.put("account", account);
	dataMap.put("token", getToken());
	final String jsonString = gson.toJson(dataMap);
	url = new URL_Table();
	path = url.upDateAccountwithToken();

	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			Bundle myBundle = new Bundle();
			try {
				String result = HttpUtile.getHtmlByPost(path, jsonString);
				if (result != null) {
					myBundle.putString("response", result);
				} else {
					myBundle.putString("response", "null");
				}
			} catch (Exception e) {
			}
		}
	});
	thread.start();
}

/**
 * Looks up the other runner's account and posts it to mHandler_name.
 */
private void GetGuestInfo(final int id) {

	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			URL_Table url = new URL_Table();
			String path;
			path = url.getAccountbyIDwithToken();
			HashMap<String, Object> account = new HashMap<String, Object>();
			account.put("serialNo", id);

			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("account", account);
			dataMap.put("token", getToken());
			Gson requestGson = new Gson();
			String jst = requestGson.toJson(dataMap);
			Bundle myBundle = new Bundle();
			try {
				String activeResult = HttpUtile.sendJsonContent(path, jst);
				String data = new JSONObject(activeResult)
						.getString("account");
				if (data != null) {
					myBundle.putString("response", data);
				}
				Message msg = new Message();
				msg.setData(myBundle);
				mHandler_name.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	});
	thread.start();
}

/**
 * A null URL sets the built-in placeholder at once. Otherwise the picture is downloaded at half
 * size in an AsyncTask and set on the main thread in onPostExecute. The "guest" side also stores
 * the bitmap in g_pic.
 */
private void showProfileImg(String imageUrl,final String side) {
	if (imageUrl == null) {
		InputStream inputStream2 = getResources().openRawResource(
				R.drawable.pic_nobody_v1);
		Bitmap bg2 = BitmapFactory.decodeStream(  
				inputStream2, null, getBitmapOptions(1));
		if(side.equalsIgnoreCase("host")){
		img_hostpic.setImageBitmap(bg2);}
		else{img_guestpic.setImageBitmap(bg2);
		g_pic = bg2;}

	} else {
		new AsyncTask<String, Void, Bitmap>() {
			protected Bitmap doInBackground(String... params) {
				return getBitmapFromURL(params[0],2);
			}

			protected void onPostExecute(Bitmap result) {
				if(side.equalsIgnoreCase("host")){
					img_hostpic.setImageBitmap(result);}
					else{img_guestpic.setImageBitmap(result);
					g_pic = result;}
				super.onPostExecute(result);
			}
		}.execute(imageUrl);
	}
}


/**
 * Downloads and decodes the image, closes the stream and returns a round version. An IOException
 * returns null, and the connection is disconnected in every case.
 */
private static Bitmap getBitmapFromURL(String imageUrl,int scare) {
	Bitmap bitmap = null;
	HttpURLConnection connection = null;
	try {
		URL url = new URL(imageUrl);
		connection = (HttpURLConnection) url
				.openConnection();
		connection.setDoInput(true);
		connection.connect();
		InputStream input = connection.getInputStream();
		Bitmap bimage = BitmapFactory.decodeStream(input, null, getBitmapOptions(scare));
		input.close();
		BitmapCircle bc = new BitmapCircle();
		bc.toRoundBitmap(bimage);
		bitmap = bc.toRoundBitmap(bimage);
	} catch (IOException e) {
		e.printStackTrace();
	} finally {
		if (connection != null) {
			connection.disconnect();
		}
	}

	return bitmap;

}

/**
 * Reads language, host name, couple status and couple number from preferences, and the display
 * size. A missing "coupleno" falls back to blank text, which parseInt rejects.
 */
private void findView(){
		
	  lang = new Lang();
	  langIs = get_Lang();
	  
	  SharedPreferences host_info = getSharedPreferences("db_runnii", Activity.MODE_PRIVATE);
	  hostName = host_info.getString("name", "  ");		
	  couple_status = host_info.getInt("coupletype", 0);
	  groupNo =  Integer.parseInt(host_info.getString("coupleno","  "));
	  
	  frame = (FrameLayout) findViewById(R.id.content_frame);
	  
	  DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;
}

  /**
   * Uses the custom couple action bar, colours its title strip by status like the header, and
   * replaces the three buttons' backgrounds with the blank image.
   */
  private void setActionbar(int coupleStatus){
		  getActionBar().setCustomView(R.layout.actionbar_title_couple);
		  getActionBar().setDisplayShowHomeEnabled(false);
		  getActionBar().setDisplayShowTitleEnabled(false);      
		  getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);      
		  getActionBar().setDisplayShowCustomEnabled(true);
	
		  TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		  Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		  Button	go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go); 
		  Button	open_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go2);
		
		  title.setText(" ");
		  title.setTextColor(Color.WHITE);
		  switch(coupleStatus){
		  case 0:
			  title.setBackgroundColor(Color.rgb(73, 187, 158));
			  break;
		  case 1:
			  title.setBackgroundColor(Color.rgb(148, 149, 153));
			  break;
		  case 2:
			  title.setBackgroundColor(Color.rgb(252, 176, 64));
			  break;
		  }
		  
		  open_btn.setBackgroundResource(R.drawable.noimg);
		  go_btn.setBackgroundResource(R.drawable.noimg);
		  back_btn.setBackgroundResource(R.drawable.noimg);
	}
  /**
   * Converts a position on a 720x1280 design grid to pixels. Height scales with the width ratio,
   * so squares such as avatar circles stay square. On a 1080x2160 screen, (55, 330, 140, 140)
   * becomes left 82, top 556 and 210x210.
   */
  private ViewGroup.LayoutParams view_circle(int x,int y,int width,int height){
	     FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
	             FrameLayout.LayoutParams.WRAP_CONTENT,
	             FrameLayout.LayoutParams.WRAP_CONTENT);
	     double getx = dm_w/720d;
	     double gety = dm_h/1280d;
    	 user.leftMargin = (int)(x*getx);
	     user.topMargin = (int)(y*gety);
	     user.width = (int)(width*getx);
	     user.height = (int)(height*getx);
	     return user;
		}

  /**
   * Same as view_circle, except the height scales with the vertical ratio, so full-width bands
   * keep their share of the screen; 720x250 on 1080x2160 becomes 1080x421.
   */
  private ViewGroup.LayoutParams view_normal(int x,int y,int width,int height){
	     FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
	             FrameLayout.LayoutParams.WRAP_CONTENT,
	             FrameLayout.LayoutParams.WRAP_CONTENT);
	     double getx = dm_w/720d;
	     double gety = dm_h/1280d;
    	 user.leftMargin = (int)(x*getx);
	     user.topMargin = (int)(y*gety);
	     user.width = (int)(width*getx);
	     user.height = (int)(height*gety);
	     return user;
		}
}
