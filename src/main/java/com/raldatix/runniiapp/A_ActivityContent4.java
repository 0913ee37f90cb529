/*
 * Shows one mission's page in a WebView and sets up a join button whose look and action depend on
 * the server's clock and on whether the user already has a record for the mission. onCreate builds
 * the views, then GetParameter parses the mission passed in the intent, loads its page and starts
 * a background request for the server time. The time Handler either marks the mission as over or
 * starts a second background request for the user's mission info, whose Handler picks the closed,
 * join or already-joined appearance. Both requests run on plain threads and pass their text back
 * to the UI thread in a Handler message, and the shared fields mission, NowDate and btn_Join are
 * assigned before each step that reads them.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class A_ActivityContent4 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView or Android throws; the progress feature
		// is switched on only once the layout is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_content4);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,Window.PROGRESS_VISIBILITY_ON);
		setGA("A_ActivityContent4");
		db_runnii = getSharedPreferences("db_runnii", 0);
		// findView must run before GetParameter, because GetParameter writes to myWebView and
		// tv_events, which are assigned there (tv_events through setActionbar).
		findView();
		GetParameter();
	}

	
	private boolean touch=false;
	private ProgressBar bar;
	private WebView myWebView;
	private ArrayList arrayList_teams;
	private SharedPreferences db_runnii;
	private String team_list;
	private Button btn_Join;
	private String missionData;
	private Mission mission;
	/**
	 * EndDate is copied from the mission; NowDate is the server time set by the time Handler and
	 * later read by mHandler_mission for the closing check.
	 */
	private Date EndDate,NowDate;
	private TextView tv_events;	
	/**
	 * The "mission" extra is JSON whose own "mission" member is read as text and parsed again with
	 * Gson, with dates in the pattern yyyy-MM-dd HH:mm:ss.
	 */
	private void GetParameter(){
		Bundle bundle = this.getIntent().getExtras();
		missionData = bundle.getString("mission");
		JSONObject json;
		try {
			 json = new JSONObject(missionData);
			 String missionjson=json.getString("mission");
			 
			 Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				
			 Mission m =gson.fromJson(missionjson, Mission.class);
			 mission=m;
			 EndDate=m.getEndDate();
			 // The rule is split on commas and only the first piece is loaded, so a rule "a,b"
			 // loads "a" and a rule without commas loads the whole string.
			 String[] url = m.getRule().split(",");
			 
			 myWebView.loadUrl(url[0]);
			 // Started only after mission is assigned, since the time Handler reads mission.
			 API_getSystemTime();  //取得系統時間
			 tv_events.setText(m.getMissionName());
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Writes the flag to the "db_runnii" preferences; commit writes synchronously on the calling
	 * thread.
	 */
	public void input_boolean(String key,boolean i){
		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		SharedPreferences.Editor share_editer = sharedata.edit();
		share_editer.putBoolean(key, i);
		share_editer.commit();
		db_runnii.edit().putBoolean(key, i).commit();
	}
	public void input_Int(String key,int i){
		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		SharedPreferences.Editor share_editer = sharedata.edit();
		share_editer.putInt(key, i);
		share_editer.commit();
	}
	/**
	 * s is a string resource id, since the int overload of makeText is used.
	 */
	public void show_info(int s){  		
   		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
   		}
	/**
	 * Sends an analytics event with category Button, action Activity and the given label.
	 */
	public void setEvent(String action){
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Activity").setLabel(action).build());	
	}
	/**
	 * Sends a screen-view hit under the given screen name.
	 */
	private void setGA(String name){
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	/**
	 * The "host" preference must hold a decimal integer, otherwise Integer.parseInt throws
	 * NumberFormatException.
	 */
	private int getHost(){
		String host0;
		host0=getSharedPreferences("account", 0).getString("host", "eer"); 
		int host_id=Integer.parseInt(host0);
		return host_id;
	}
	private String getHostName(){
		String host0;
		host0=getSharedPreferences("db_runnii", 0).getString("name", "friend"); 
		return host0;
	}
	private int get_Lang(){
		int Langis;
		Langis=getSharedPreferences("db_runnii", 0).getInt("lang", 0);
		return Langis;
	}
	/**
	 * Builds a name from the current local time, such as IMG_ followed by yyyyMMdd_HHmmss and
	 * ".jpg"; the quotes keep IMG literal.
	 */
	private String getPhotoFileName() { 
        Date date = new Date(System.currentTimeMillis()); 
        SimpleDateFormat dateFormat = new SimpleDateFormat(
            "'IMG'_yyyyMMdd_HHmmss"); 
        return dateFormat.format(date) + ".jpg"; 
    }
	/**
	 * The share event is logged as soon as the login flow is started, not when the post completes.
	 */
	private void layout_Share(String title,String decrip,String img){
		this.gofb(title,decrip,img);
		this.setEvent("fb_share");	
	}	
   	/**
   	 * The completion listener is empty, so a posted, cancelled or failed share all end the same
   	 * way.
   	 */
   	private void publishFeedDialog(String title,String decrip,String img) {
   		 Bundle params = new Bundle();
   	     params.putString("name", title);
   	     params.putString("caption", "RUNNii app");
   	     params.putString("description", decrip);
   	     params.putString("link", "https://link.example/share");
   	     params.putString("picture",img);

   	     WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params)).setOnCompleteListener(new OnCompleteListener() {
   	    	public void onComplete(Bundle values, FacebookException error) {
   	    	}
   	    }).build();
   	    feedDialog.show();
   	}
   	/**
   	 * openActiveSession may show the login UI; the feed dialog appears only when the callback sees
   	 * an opened session.
   	 */
   	private void gofb(final String title,final String content,final String img){
   		Session.openActiveSession(this, true, new Session.StatusCallback() {
   			public void call(Session session, SessionState state, Exception exception){   			   
   			if (session.isOpened()) {
   				publishFeedDialog(title,content,img);		   		
	         }	
   		}
		});
}
	public void to_main(){
		finish();
	}
	/**
	 * Passes the raw mission extra on unchanged so the forum screen can parse it itself.
	 */
	public void to_forum(){
		Intent intent1 = new Intent();  
		intent1.setClass(A_ActivityContent4.this, A_Activity_Forum.class);
		Bundle bundle = new Bundle();  
		bundle.putString("mission", missionData);
		intent1.putExtras(bundle);
		startActivity(intent1);  
	}
	/**
	 * The payment URL is the mission note plus uid and msid, e.g. note "N", host 42, mission 7
	 * gives "N?uid=42&msid=7"; this screen then finishes so Back does not return to it.
	 */
	private void to_webview(){
		Intent intent1 = new Intent();    	
		intent1.setClass(A_ActivityContent4.this, A_ActivityforPay.class); 
    	Bundle bundle = new Bundle();
    	bundle.putString("url", mission.getNote()+"?uid="+getHost()+"&msid="+mission.getMissionNo());
    	bundle.putInt("missionno",mission.getMissionNo());
    	intent1.putExtras(bundle);
    	startActivity(intent1);
    	finish();
	}
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may touch
	 * views. Text that does not parse as a date, including the "null" fallback, throws and is
	 * swallowed, leaving the button unchanged.
	 */
	private Handler time = new Handler(){
		public void handleMessage (Message msg) { //此方法在ui线程运行
			super.handleMessage(msg);			
			String jsoninfo=msg.getData().getString("response");
			try{
				Calendar dateFrom_cal=null;
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now_date = formatter.parse(jsoninfo);
				dateFrom_cal = new GMTTranfer().showDateFromGMT(now_date);
				dateFrom_cal.getTime();
				// NowDate must be set before API_GetMissionInfo starts, because its Handler passes
				// NowDate to isClose.
				NowDate=now_date;
				// An over mission gets the greyed look and no click listener is added here.
				if(mission.isOver(NowDate)){
					btn_Join.setText(R.string.index_over);
					btn_Join.setTextColor(Color.GRAY);
					btn_Join.setBackgroundResource(R.drawable.noimg);
				}else{
					API_GetMissionInfo();
				}
			}
			catch(Exception e){
				
			}	
		}
	};
	/**
	 * Network access runs on a worker thread because Android forbids it on the main thread. The
	 * response's "date" member is forwarded; any failure is only printed and no message is sent,
	 * so the button is never updated.
	 */
	private void API_getSystemTime(){
		Thread thread = new Thread(new Runnable(){
			public void run() {                         
              URL_Table url=new URL_Table();
              Bundle myBundle = new Bundle();   
              String path = url.getSysGMT();
              String jsonString;
              try{ 
            	  jsonString=HttpUtile.getJsonContent(path);  //获取json串  
            	  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	  JSONObject json = new JSONObject(jsonString);
            	  
				  String date=json.getString("date");
				  if(jsonString!=null){
					  myBundle.putString("response",date);}
				  	else
				  	{myBundle.putString("response","null");} 
            	  Message msg = new Message(); 
            	  msg.setData(myBundle);
            	  time.sendMessage(msg); 
              }catch(Exception e){  
                 e.printStackTrace();  
                  }      
		}});
		thread.start();  
	}
	/**
	 * Posts a map under the key "missionInfo" holding a MissionInfo whose id carries this
	 * mission's number and the account number from getHost, then forwards the response's
	 * "missionInfo" member.
	 */
	private void API_GetMissionInfo(){
		Thread thread = new Thread(new Runnable(){
			public void run() {                         
              URL_Table url=new URL_Table();
              Bundle myBundle = new Bundle();   
              String path = url.getMissionInfo();
              MissionInfo missioninfo=new MissionInfo();
              MissionInfoId missioninfoid=new MissionInfoId();
              missioninfoid.setMissionNo(mission.getMissionNo());
              missioninfoid.setAccountSerialNo(getHost());
              missioninfo.setId(missioninfoid);	 
              HashMap dataMap = new HashMap();
              dataMap.put("missionInfo", missioninfo);
              Gson g=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
              String jst=g.toJson(dataMap);	
              String jsoninfo;
              try{ 
            	  jsoninfo=HttpUtile.getHtmlByPost(path, jst);//获取json串  
            	  JSONObject json = new JSONObject(jsoninfo);
				  // A JSON null here comes back from getString as the text "null", which is what
				  // sends the Handler into the not-yet-joined branch; a missing key throws instead
				  // and no message is sent.
				  String info=json.getString("missionInfo");
				  if(jsoninfo!=null){
					  myBundle.putString("response",info);}
				  else
				  {myBundle.putString("response","null");} 
            	  Message msg = new Message(); 
            	  msg.setData(myBundle);
            	  mHandler_mission.sendMessage(msg); 
              }catch(Exception e){  
                 e.printStackTrace();  
                  }      
		}});
		thread.start();  
	}
	/**
	 * "null" means no record for this user: the mission is shown closed or offers a join button
	 * that opens the payment page. Any other text is a record: type 12 missions still offer the
	 * join button, other types show a greyed already-joined label.
	 */
	private Handler mHandler_mission = new Handler(){	
		public void handleMessage (Message msg) { //此方法在ui线程运行
			super.handleMessage(msg);
			
			String jsonstring = msg.getData().getString("response");
			// equalsIgnoreCase also accepts "NULL".
			if(jsonstring.equalsIgnoreCase("null")){
				if(mission.isClose(NowDate)){
					btn_Join.setText(R.string.index_close);
					btn_Join.setTextColor(Color.GRAY);
					btn_Join.setBackgroundResource(R.drawable.noimg);
				}else{
					btn_Join.setText(R.string.btn_join2);
					btn_Join.setTextColor(Color.WHITE);
					btn_Join.setTextSize(25f);
					btn_Join.setBackgroundColor(Color.rgb(0, 167, 151));
					btn_Join.setOnClickListener(new OnClickListener(){
	    				@Override
	    				public void onClick(View arg0) {
	    					to_webview();
	    				}
	    				});}

			}else{
				try{
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					// The parse acts as a check; if it throws, the message is printed and the
					// button keeps its previous state.
					MissionInfo info=gson.fromJson(jsonstring, MissionInfo.class);
					// Type 12 missions can be joined again even when a record exists.
					if(mission.getType()==12){
						btn_Join.setText(R.string.btn_join2);
						btn_Join.setTextColor(Color.WHITE);
						btn_Join.setTextSize(25f);
						btn_Join.setBackgroundResource(R.drawable.btn_mission_join);
	    				btn_Join.setOnClickListener(new OnClickListener(){
	    					@Override
	    					public void onClick(View arg0) {
	    						to_webview(); 					}
	    					});
					}else{
						btn_Join.setText(R.string.cont_join_mission);
						btn_Join.setTextColor(Color.GRAY);
						btn_Join.setBackgroundResource(R.drawable.noimg);
					}
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
			}
		}
	};
   /**
    * Back finishes the activity and returns true to consume the key; other keys go to the default
    * handling.
    */
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean response = true;
	    switch (keyCode)
	    {
	      case KeyEvent.KEYCODE_BACK:
	    	  this.to_main();
	          break;
	      default:
	          response = super.onKeyDown(keyCode, event);
	          break;
	    }
	    return response;
	}	
	/**
	 * JavaScript and DOM storage are enabled for the mission page, and wide viewport with overview
	 * mode fits the page to the screen width.
	 */
	private void findView(){	
		setActionbar();
		myWebView = (WebView) findViewById(R.id.webview);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.requestFocus();
		myWebView.setScrollbarFadingEnabled(true);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);	
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		// The bar hides at 100 percent and otherwise is shown again if hidden and set to the
		// current progress.
		myWebView.setWebChromeClient(new WebChromeClient() {  
			public void onProgressChanged(WebView view, int newProgress) {  
				if(newProgress == 100){  
					//网页加载完成	  
					bar.setVisibility(View.INVISIBLE);  
				}else {  
					//网页正在加载..  
					if(View.INVISIBLE == bar.getVisibility()){  
						bar.setVisibility(View.VISIBLE);  
					}  
					bar.setProgress(newProgress);  
				} 
				super.onProgressChanged(view, newProgress);  
			}
		});
		// Setting a WebViewClient makes links load inside this WebView instead of handing them to
		// another app.
		myWebView.setWebViewClient(new MyWebViewClient());
		btn_Join=(Button)findViewById(R.id.btn);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
	}   
	/**
	 * Uses a custom action-bar layout: the title stays blank until GetParameter sets the mission
	 * name, the go button only gets an image-free background, and back finishes the activity.
	 */
	private void setActionbar(){
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false); 
		getActionBar().setDisplayShowTitleEnabled(false); 
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		getActionBar().setDisplayShowCustomEnabled(true); 
		tv_events = (TextView)getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn=(Button)getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn=(Button)getActionBar().getCustomView().findViewById(R.id.go);
		tv_events.setText(" ");
		tv_events.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		tv_events.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		back_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * Returning the base result, false, lets the WebView load every URL itself.
	 */
	private class MyWebViewClient extends WebViewClient {		
	  @Override			
	  public boolean shouldOverrideUrlLoading(WebView view, String url) {	
	  	return super.shouldOverrideUrlLoading(view, url);	
	  	}	
	  }
}
