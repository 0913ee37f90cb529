/*
 * Shows one proposed runner's profile and lets the user either leave for the main screen or invite
 * that runner into a new couple. onCreate starts a background fetch of the user's own account into
 * host_account, builds the fixed views, then reads the runner serial and fetches that runner's
 * account. mHandler_account fills in the photo, name, rating and target, then adds either the two
 * choice buttons or a single leave button. Accepting posts a new couple; on success insert_Couple
 * stores its serial on the host account, posts that account and sends an "invited" notification.
 * Every exit passes through to_main, which clears the stored runner serial.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.content.Intent;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleNew;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen that proposes one runner, whose serial comes as the "serialno" extra, and lets
 * the user invite them to a couple. All views are built in code on a 720x1280 design grid.
 */
public class Invited_Goodrunner extends Activity {
	/**
	 * Screen size in pixels, set by findview and read by view_circle and view_normal; both stay 0
	 * until findview runs, so every scaled view would get zero size and margins.
	 */
	private int dm_w;
	private int dm_h;
	/**
	 * Container from the push_runner layout that receives every view built in code.
	 */
	private FrameLayout frame;
	private int langIs;
	private Lang lang;
	/**
	 * Serial of the proposed runner, parsed in GetParameter and later used as partner B in
	 * insertCouple.
	 */
	private int nice_runner;
	/**
	 * Couple target in meters, rounded down to whole kilometers by showtTarget; stays 0 until the
	 * runner's account has been shown.
	 */
	private int ta_dist;
	private ImageView pic;
	private TextView name,rating;
	/**
	 * The signed-in user's account, written by the GetHostAccount worker thread; it stays null
	 * until that fetch succeeds, and stays null if the fetch fails.
	 */
	private Account host_account;
	/**
	 * Read from the "new" int in db_runnii preferences, which is 0 when the key is absent.
	 */
	private int isNew;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_runner);
		setGA("Invited_Goodrunner");
		lang = new Lang();
		langIs = get_Lang();
		GetHostAccount();
		// Must run before getInfo, because the layout helpers divide by the screen size that
		// findview stores.
		findview();
		getInfo();
		setActionbar();
		// Runs last because its response handler writes to name, rating and pic and adds buttons
		// to frame, which exist only after findview and getInfo.
		GetParameter();

		
	}
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
 		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
 		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
 		Button go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		title.setText(R.string.btn_nicerunner);
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.noimg);
		
	}
	/**
	 * Token stored under "account" preferences; null if none was saved. It is sent with each
	 * account read and update.
	 */
	private String getToken() {
		SharedPreferences Account =getSharedPreferences("account",0);
		String token = Account.getString("token", null);
		return token;
	}
	public void setEvent(String action) {
		// Each call builds a new tracker and sends a "Button" event with a fixed action and the
		// given label.
		Tracker mTracker = GoogleAnalytics.getInstance(Invited_Goodrunner.this).newTracker("UA-00000000-0");
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Nicerunner_button").setLabel(action).build());
	}
	/**
	 * commit writes the value synchronously before returning.
	 */
	public void input_Int(String key,int i){
		SharedPreferences db_game=getSharedPreferences("db_runnii",0);
		SharedPreferences.Editor sharedata = db_game.edit();
		sharedata.putInt(key,i);
		sharedata.commit();		
	}
	/**
	 * The second argument is not used; a missing key yields 0.
	 */
	public int output_int(String key,int i){
		SharedPreferences prefs = getSharedPreferences("db_runnii", 0);
	    int l = prefs.getInt(key,0);	    
		return l;
		
	}
	/**
	 * Takes a string resource id; the overload below takes the text itself.
	 */
	private void show_info(int s) {
		Toast toast = Toast.makeText(getApplicationContext(), s,Toast.LENGTH_SHORT);
		toast.show();
		
	}
	/**
	 * The "serialno" extra must be a decimal string: a missing extras bundle or non-numeric text
	 * throws here during onCreate.
	 */
	private void GetParameter() {
		// The runner's serial comes as the starter's "serialno" extra (runnii_main.to_nicerunner).
		int serialno = Integer.parseInt(getIntent().getExtras().getString("serialno"));
		isNew = output_int("new", 0);
		nice_runner = serialno;
		GetAccount(serialno);
	}
	/**
	 * Sends one screen-view hit under the given screen name.
	 */
	private void setGA(String name) {
		Tracker mTracker = GoogleAnalytics.getInstance(Invited_Goodrunner.this).newTracker("UA-00000000-0");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	public void show_info(String s) {
		Toast toast = Toast.makeText(getApplicationContext(), s,Toast.LENGTH_SHORT);
		toast.show();
	}
	/**
	 * Language index passed to Lang methods such as matched; 0 when none was stored.
	 */
	private int get_Lang(){
		SharedPreferences Account =getSharedPreferences("db_runnii",0);
	    int Langis = Account.getInt("lang",0);
		return Langis;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back logs a cancel and leaves through to_main; returning true stops the default
		// handling, which would otherwise finish the screen a second way.
		if (keyCode== KeyEvent.KEYCODE_BACK ) {
			setEvent("nicerunner_cancel");
			to_main();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
	
	/**
	 * Builds the fixed part of the screen with placeholder content; mHandler_account later
	 * replaces the photo and texts and adds the buttons.
	 */
	private void getInfo() {
		ImageView bg1 = new ImageView(this);
		bg1.setBackgroundResource(R.drawable.bg_pushrunner);
		bg1.setLayoutParams(view_normal(0, 0, 720,1080));
		frame.addView(bg1);
		
		ImageView bg = new ImageView(this);
		bg.setBackgroundColor(Color.rgb(73, 187, 158));
		bg.setLayoutParams(view_normal(0, 0, 720, 130));
		frame.addView(bg);
		
		ImageView bg_h = new ImageView(this);
		// view_circle scales height by the width ratio, so the holder and photo stay square and
		// the round image is not stretched.
		bg_h.setLayoutParams(view_circle(260, 30, 200, 200));
		bg_h.setBackgroundResource(R.drawable.bg_holder);
		frame.addView(bg_h);
		
		InputStream inputStream2 = getResources().openRawResource(R.drawable.pic_nobody_v1);
		// Sample size 1 decodes the placeholder at full resolution.
		Bitmap bg2 = BitmapFactory.decodeStream(inputStream2, null,Invited_Goodrunner.getBitmapOptions(1));
		pic = new ImageView(this);
		pic.setLayoutParams(view_circle(270, 40, 180, 180));
		pic.setImageBitmap(bg2);
		frame.addView(pic);
		
		name = new TextView(this);
		name.setText(" ");
		name.setGravity(Gravity.CENTER);
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		name.setLayoutParams(view_normal(0, 240, 720, 100));
		frame.addView(name);
		
		
		ImageView star = new ImageView(this);
		star.setLayoutParams(view_normal(330, 345, 25, 25));
		star.setBackgroundResource(R.drawable.icon_rating_gray);
		frame.addView(star);
		rating = new TextView(this);
		rating.setLayoutParams(view_normal(360, 340, 300, 50));
		rating.setText(" ");
		rating.setTextColor(Color.rgb(187, 187, 187));
		rating.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		frame.addView(rating);
		
		
	}
	/**
	 * Added only when the runner has no couple yet; "next one" leaves without logging an event.
	 */
	private void setButton() {
		Button btn_cancel = new Button(this);
		btn_cancel.setText(R.string.btn_next_one);
		btn_cancel.setBackgroundResource(R.drawable.btn_no1);
		btn_cancel.setTextColor(Color.WHITE);
		btn_cancel.setGravity(Gravity.CENTER);
		btn_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// Design x 40 and 380 with width 300 leave a 40-unit gap on the left, between the buttons,
		// and on the right (380 + 300 = 680, 720 - 680 = 40).
		btn_cancel.setLayoutParams(view_circle(40, 800, 300, 120));
		btn_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				to_main();
			}			
		});
		frame.addView(btn_cancel);
		Button btn_ok = new Button(this);
		btn_ok.setText(R.string.btn_match_runner);
		btn_ok.setBackgroundResource(R.drawable.btn_yes1);
		btn_ok.setTextColor(Color.WHITE);
		btn_ok.setGravity(Gravity.CENTER);
		btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		btn_ok.setLayoutParams(view_circle(380, 800, 300, 120));
		btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tap is ignored until the host's own account has arrived.
				if (host_account==null) {
					return;
				}
				setEvent("nicerunner_accept");
				// A couple serial of 0 means the user has no couple, so a new one is created;
				// otherwise the user is told they are already matched and leaves.
				if (host_account.getCoupleSerialNo()==0) {
					insertCouple(nice_runner);
				}else {
					show_info(lang.matched(langIs));
					to_main();
				}
			}			
		});
		frame.addView(btn_ok);
		
	}
	private void setfinishBtn() {
		Button btn_cancel = new Button(this);
		btn_cancel.setText(R.string.label_justcoupled);
		btn_cancel.setBackgroundResource(R.drawable.btn_no1);
		btn_cancel.setTextColor(Color.WHITE);
		btn_cancel.setGravity(Gravity.CENTER);
		btn_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// x 210 with width 300 centers this single button on the 720-unit grid (210 + 300 + 210 =
		// 720).
		btn_cancel.setLayoutParams(view_circle(210, 800, 300, 120));
		btn_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setEvent("nicerunner_cancel");
				to_main();
			}			
		});
		frame.addView(btn_cancel);		
	}
	
	/**
	 * Integer division truncates: an average of 5800 m shows "5" and sets ta_dist to 5000, which
	 * becomes the couple target.
	 */
	private void showtTarget(int dist) {
		int dist_k = dist /1000;
		ta_dist = dist_k*1000;
		TextView tv = new TextView(this);
		tv.setLayoutParams(view_circle(0, 400, 720, 120));
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(tv.getTypeface(),Typeface.BOLD);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
		tv.setText(Integer.toString(dist_k));
		
		TextView tv2 = new TextView(this);
		tv2.setLayoutParams(view_circle(0, 525, 720, 50));
		tv2.setGravity(Gravity.CENTER);
		tv2.setText("kilometer");
		tv2.setTextColor(Color.GRAY);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		
		ImageView line = new ImageView(this);
		line.setLayoutParams(view_circle(240, 575, 240, 2));
		line.setBackgroundColor(Color.GRAY);
		
		TextView tv3 = new TextView(this);
		tv3.setLayoutParams(view_circle(0, 578, 720, 50));
		tv3.setGravity(Gravity.CENTER);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tv3.setText(R.string.index_match_target);
		tv3.setTextColor(Color.GRAY);

		frame.addView(tv);
		frame.addView(tv2);
		frame.addView(tv3);
		// The divider is added last, so in the FrameLayout it draws above the three texts.
		frame.addView(line);
		
	}
	
	/**
	 * inSampleSize 2 decodes at half width and half height, a quarter of the pixels; 1 keeps the
	 * full size.
	 */
	private static BitmapFactory.Options getBitmapOptions(int sampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = sampleSize;
        return options;
    }
	
	/**
	 * Fetches the user's own account with the request {"account":{"serialNo":host},"token":token};
	 * the result only fills host_account, and any failure is printed and leaves it null.
	 */
	private void GetHostAccount(){
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				URL_Table url=new URL_Table();
				String path = url.getAccountbyIDwithToken();
				Map<String, Object> hostMap = new HashMap<String, Object>();
				hostMap.put("serialNo", getHost());
		        Map<String, Object> dataMap = new HashMap<String, Object>();
		        dataMap.put("account", hostMap);
		        dataMap.put("token",getToken() );
		        Gson g = new Gson();
		        String jst = g.toJson(dataMap);
		        Bundle myBundle = new Bundle();
				try {
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					String data = new JSONObject(activeResult).getString("account");
					Gson gson = new Gson();
					Account a = gson.fromJson(data, Account.class);
					host_account = a;
				} catch 
					(Exception e) {
					e.printStackTrace();	
				}
			}
			
		});
		t.start();		
	}
	
	/**
	 * Fetches the runner's account on a worker thread and hands the raw "account" JSON text to
	 * mHandler_account, which was created on the main thread, so the views are touched only there.
	 */
	private void GetAccount(final int id){
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				URL_Table url=new URL_Table();
				String path = url.getAccountbyIDwithToken();
				Map<String, Object> hostMap = new HashMap<String, Object>();
				hostMap.put("serialNo", id);
		        Map<String, Object> dataMap = new HashMap<String, Object>();
		        dataMap.put("account", hostMap);
		        dataMap.put("token",getToken() );
		        Gson g = new Gson();
		        String jst = g.toJson(dataMap);
		        Bundle myBundle = new Bundle();
				try {
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					String data = new JSONObject(activeResult).getString("account");
					// When the server sends "account": null, org.json's getString returns the text
					// "null", which the handler checks for.
					if(activeResult !=null){
						myBundle.putString("response", data);
					}
					Message msg=new Message();
					msg.setData(myBundle);
					mHandler_account.sendMessage(msg);	
				} catch 
					(Exception e) {
					e.printStackTrace();	
				}
			}
			
		});
		t.start();		
	}

    /**
     * Runs on the main thread; a "null" account leaves the placeholders and adds no buttons.
     */
    private Handler mHandler_account = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonstring = msg.getData().getString("response");
            if (jsonstring.equalsIgnoreCase("null") == false) {
                try {
                	Gson gson = new Gson();
                	Account account=gson.fromJson(jsonstring, Account.class);
                	SaveImageguess(account.getImage());
                	name.setText(account.getName());
                	rating.setText(Integer.toString(account.getEstimate()));
                	showtTarget(account.getAverageDistance());
                	// A runner already in a couple gets only the leave button, so no invite can be
                	// sent.
                	if (account.getCoupleSerialNo()==0) {
                		setButton();
					}else {
						setfinishBtn();
					}
                }catch(Exception e){ 
                    System.out.println(e.getMessage());
                }
            }
        }
    };
	
	
	
	
	/**
	 * A null URL shows the placeholder photo; otherwise the photo is downloaded off the main
	 * thread at sample size 2 and set once decoded.
	 */
	private void SaveImageguess(final String imageUrl) {
		if (imageUrl==null) {
			InputStream inputStream2 = getResources().openRawResource(R.drawable.pic_nobody_v1);
			Bitmap bg2 = BitmapFactory.decodeStream(inputStream2, null,Invited_Goodrunner.getBitmapOptions(1));
			pic.setImageBitmap(bg2);
		}else {
			new AsyncTask<String, Void, Bitmap>() {
	        	@Override
	        	protected Bitmap doInBackground(String... params) {
	        		return getBitmapFromURL(params[0],2);
	        	}
	        	@Override
	        	protected void onPostExecute(final Bitmap result) {
	        		// A failed download yields null, which clears the photo.
	        		pic.setImageBitmap(result);
	        		super.onPostExecute(result);
	        	}
	        }.execute(imageUrl);
	        }
	}
	/**
	 * Decodes the HTTP response at the given sample size and crops it round with BitmapCircle; an
	 * IOException returns null, and the connection is closed in every case.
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
		Bitmap bitmap1 = BitmapFactory.decodeStream(input, null,Invited_Goodrunner.getBitmapOptions(scare));
		input.close();
		BitmapCircle bitmapCircle = new BitmapCircle();
		bitmapCircle.toRoundBitmap(bitmap1);
		bitmap = bitmapCircle.toRoundBitmap(bitmap1);
		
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
	 * Starts the main screen and finishes this one, so it is not left on the back stack.
	 */
	public void to_main() {
		// Clears the stored runner serial, so the main screen does not propose this runner again.
		input_Int("nicerunner", 0);
		Intent intent = new Intent();
		intent.setClass(this, runnii_main.class);
		startActivity(intent);	
		finish();
	}
	private int getHost() {
		// The stored "host" must be a decimal string; when absent, the fallback "eer" is not
		// numeric, so parseInt throws NumberFormatException to the caller.
		String host0 = getSharedPreferences("account",0).getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	
	/**
	 * Builds the couple with the user as A and the runner as B, all counters 0, target ta_dist,
	 * type 3 and active 1, then posts it on a worker thread. Any exception is swallowed, so no
	 * message reaches insert_Couple and no toast appears.
	 */
	private void insertCouple(final int serialno) {
		CoupleNew couple = new CoupleNew();
		couple.setAccountSerialNoA(getHost());
		couple.setAccountSerialNoB(serialno);
		couple.setDistanceA(0);
		couple.setDistanceB(0);
		couple.setCaloriesA(0);
		couple.setCaloriesB(0);
		couple.setTimesA(0);
		GMTTranfer gtm = new GMTTranfer();
		couple.setTarget(ta_dist);
		couple.setTimesB(0);
		couple.setEndDate(gtm.setGMTdate(1));
		couple.setSerialNo(1);
		couple.setStatusA(false);
		couple.setStatusB(false);
		couple.setPushIndex(1);
		couple.setActive(1);
		couple.setType(3);
		// Date fields in CoupleNew, such as the end date, are written in this pattern.
		Gson gson = new GsonBuilder().setDateFormat( "yyyy-MM-dd HH:mm:ss" ).create(); 
    	Map<String, Object> dataMap = new HashMap<String, Object>();
    	dataMap.put("coupleNew", couple);
    	final String jsonString = gson.toJson(dataMap);	
        Thread t=new Thread(new Runnable(){
           	@Override
    		public void run() 
    		{	
       		URL_Table url=new URL_Table(); 		        	    	 
        	String path = url.insertCouple();
        	try{
        		String result= HttpUtile.getHtmlByPost(path, jsonString);  	
        		boolean data = new JSONObject(result).getBoolean("isSuccess");
        		// The response's isSuccess, the new couple serial and the runner serial travel to
        		// insert_Couple in one bundle.
        		int CuopleSerial = new JSONObject(result).getInt("serialNo");
            	Bundle myBundle = new Bundle();
                if(result !=null){
                	myBundle.putBoolean("response", data);		
                	myBundle.putInt("coupleserialNo", CuopleSerial);		
                	myBundle.putInt("g_id", serialno);		
                    }
            		Message msg=new Message();
            		msg.setData(myBundle);
                	insert_Couple.sendMessage(msg);
            		}catch(Exception e){}
        	}
        });
        t.start();
	}
	
	/**
	 * On success it runs the follow-up steps in order: store the couple serial locally, post the
	 * updated account, toast, then notify the runner.
	 */
	private Handler insert_Couple=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{	
			super.handleMessage(msg);
			boolean jsonstring = msg.getData().getBoolean("response");
			int serialNo = msg.getData().getInt("coupleserialNo");
			int g_id = msg.getData().getInt("g_id");

			try{	
				if (jsonstring==true ) {
					// Set before the update is posted so the posted account carries the new couple
					// serial; a later tap on accept then takes the "already matched" branch.
					host_account.setCoupleSerialNo(serialNo);
					UpDateAccountforStartCouple(host_account);
					show_info(R.string.show_send_invitedmsg);
					sendNotificationInvited(g_id,"invited",0,0);
				}else {
					show_info(R.string.show_updatefail);
				}
    		}catch(Exception e){
    			System.out.println(e.getMessage());  
    		}      
		}

	};
	private void sendNotificationInvited(int serialNo,String type,int firstValue,int secondValue) {
		Gson gson = new GsonBuilder().setDateFormat( "yyyy-MM-dd HH:mm:ss" ).create(); 
		Map<String,Object> dataMap=new HashMap<String,Object>();
		dataMap.put("receiverAccountSerialNo",serialNo);
		dataMap.put("senderAccountSerialNo",getHost());
		// The message is comma-joined text, for example "invited,0,0" for the call in
		// insert_Couple.
		dataMap.put("message",type+","+firstValue+","+secondValue);
		final String jsonString = gson.toJson(dataMap);	
        Thread t=new Thread(new Runnable(){
           	@Override
    		public void run() 
    		{	
       		URL_Table url=new URL_Table(); 		        	    	 
        	String path = url.sendNotification();
        	try{
        		HttpUtile.getHtmlByPost(path, jsonString);  	
            		}catch(Exception e){}
        	}
        });
        t.start();		
	}
	/**
	 * Posts the whole account object with the token to the update-with-token endpoint on a worker
	 * thread.
	 */
	private void UpDateAccountforStartCouple(Object account){
		Map<String,Object> dataMap=new HashMap<String,Object>();
		Gson gson = new GsonBuilder().setDateFormat( "yyyy-MM-dd HH:mm:ss" ).create();
		dataMap.put("account", account);
    	dataMap.put("token",getToken() );
	    final String jsonString = gson.toJson(dataMap);	
       Thread t=new Thread(new Runnable(){
          	@Override
   		public void run() 
   		{	
      		URL_Table url=new URL_Table(); 		        	    	 
       	String path = url.upDateAccountwithToken();
       	try{
       		HttpUtile.getHtmlByPost(path, jsonString); 
       		// The screen is left only after the update post returns without an exception;
       		// otherwise insert_Couple's failure branch tells the user (no "response" reads false).
       		to_main();

           		}catch(Exception e){
           			insert_Couple.sendEmptyMessage(0);
           		}
       	}
       });
       t.start();
	}


	/*Auto size algorithm*/
	private void findview() {
		// Reads the default display's size in pixels for the layout helpers.
		frame = (FrameLayout)findViewById(R.id.content_frame);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels; //宣告螢幕寬度
		dm_h = dm.heightPixels; //宣告螢幕高度
	}
	/**
	 * x and width scale by dm_w/720 and y by dm_h/1280, but height uses the width ratio; on
	 * 1080x1920, (260, 30, 200, 200) gives left 390, top 45 and a 300x300 box.
	 */
	private LayoutParams view_circle(int x,int y,int width,int height) {
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		double getx = dm_w/720.0;
		double gety = dm_h/1280.0;
		user.leftMargin = (int) (x*getx); //設定控制距離左邊的距離
		user.topMargin =(int) (y*gety) ; //設定控制距離上方的距離
		user.width = (int) (width*getx);
		user.height = (int) (height*getx);
		return user;
	}
	/**
	 * Unlike view_circle, height scales by the height ratio; on 1080x2160 the 720x130 band becomes
	 * 1080 wide and 219 tall (130 × 1.6875 = 219.375, truncated).
	 */
	private LayoutParams view_normal(int x,int y,int width,int height) {
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		double getx = dm_w/720.0;
		double gety = dm_h/1280.0;
		user.leftMargin = (int) (x*getx); //設定控制距離左邊的距離
		user.topMargin =(int) (y*gety) ; //設定控制距離上方的距離
		user.width = (int) (width*getx);
		user.height = (int) (height*gety);
		return user;
	}

}
