/*
 * Shows one vendor's page. onCreate builds the views, the web view and a tab host. GetParameter
 * then reads the vendor JSON from the launching intent, adds tabs that depend on the vendor type
 * and starts the banner and logo downloads. Membership comes from API_getRelation on a worker
 * thread, and its reply goes to vendor_handler on the main thread, which sets up the join and
 * leave buttons. Joining or leaving runs further worker threads that post to the server, reload
 * the relation and change the vendor's member count, which count_handler writes back into the
 * shared vendor field.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.raldatix.bean.Mission;
import com.raldatix.bean.Vendor;
import com.raldatix.bean.Vendorship;
import com.raldatix.bean.VendorshipId;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class A_ActivityVendor_page extends FragmentActivity{
	
	/**
	 * Set by GetParameter from the intent extras. The click listeners, the worker threads,
	 * count_handler and getVendorInfo all read this same object, so they rely on GetParameter
	 * having parsed it.
	 */
	private Vendor vendor;
	/**
	 * Stays null until vendor_handler parses a relation reply other than "null". While it is null,
	 * setWebforUserInfo loads nothing. The join and leave listeners change its status before it is
	 * sent to the server.
	 */
	private Vendorship vendorship=null;
	private Button  btnJoin,btnStatus;
	private SharedPreferences db_mission;
	/**
	 * Each label is stored by its matching getViewSettingN when its tab is added. A group vendor
	 * adds only four tabs, so tab5 stays null for it.
	 */
	private TextView tab1,tab2,tab3,tab4,tab5;
	private ImageView showBanner,showLogo;
	private DisplayImageOptions options;
	private FragmentTabHost fragmentTabHost;
	private WebView myWebView;
	private ProgressBar bar;
	/**
	 * Values of Vendorship.getStatus() that vendor_handler switches on: 0 is not joined, 1 is a
	 * member and 2 is the manager.
	 */
	private static final int UNJOIN = 0;
	private static final int MEMBERS = 1;
	private static final int  MANERAGER = 2;
	/**
	 * Passed to API_Update and API_getVendorforCount. JOIN adds one to the member count and OUT
	 * takes one away.
	 */
	private static final boolean OUT = false;
	private static final boolean JOIN = true;
	/**
	 * Values of Vendor.getType(). Because the numbers run 1 to 3, vendor_handler's test "type <
	 * VENDOR_TYPE_COMPANY" picks out groups and brands.
	 */
	private static final int VENDOR_TYPE_GROUP = 1;
	private static final int VENDOR_TYPE_BRAND = 2;
	private static final int VENDOR_TYPE_COMPANY = 3;

    /**
     * Process-wide image loader that missionAdapter uses for mission pictures.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_vendor_page);
        setGA("A_Activity_vendor");    
        findView();
        db_mission = getSharedPreferences("db_mission",0);
        
        
		// setup must run before any addTab. The two tabs added here come first for every vendor,
		// and GetParameter appends the type-specific tabs after them.
		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		fragmentTabHost.addTab(
		fragmentTabHost.newTabSpec("webview").setIndicator(getViewSetting(R.string.tab_mission_status)),activity_vendor_web.class,null);
		fragmentTabHost.addTab(
		fragmentTabHost.newTabSpec("missionlist").setIndicator(getViewSetting2(R.string.tab_event)),activity_vendor_missionlist.class,null);
		// Runs last because it adds tabs to the host set up above and hands showBanner and
		// showLogo, found by findView, to the download tasks.
		GetParameter();
    	
    }
    
    /**
     * The "vendor" extra holds a JSON object whose own "vendor" member is the vendor's JSON. Gson
     * parses that inner text into a Vendor using the server's date format. On a JSONException only
     * the stack trace is printed, so vendor stays null, no extra tabs are added and no images
     * load.
     */
    private void GetParameter(){
    	String date = this.getIntent().getExtras().getString("vendor");
    	Log.d("gg", date);
    	try {
			JSONObject jobject = new JSONObject(date);
			String info= jobject.getString("vendor");
			
			   Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			   Vendor v = gson.fromJson(info,Vendor.class);
			   vendor = v;
			   // The relation request starts before the tabs and images are set up. Its answer
			   // arrives later, on the main thread, through vendor_handler.
			   API_getRelation(v.getVendorNo());
			   // A group adds info and forum, labelled by tab3 and tab4. Any other type adds
			   // userinfo, info and record, labelled by tab3 to tab5, so the group page has four
			   // tabs and the others have five.
			   if (v.getType()==VENDOR_TYPE_GROUP){
				   fragmentTabHost.addTab(
						   fragmentTabHost.newTabSpec("info").setIndicator(getViewSetting3(R.string.tab_mission_info)),activity_vendor_info.class,null);
				   fragmentTabHost.addTab(
						   fragmentTabHost.newTabSpec("forum").setIndicator(getViewSetting4(R.string.tab_mission_forum)),activity_vendor_forum.class,null);
			   }
			   else{
				   fragmentTabHost.addTab(
						   fragmentTabHost.newTabSpec("userinfo").setIndicator(getViewSetting3(R.string.tab_vender_useinfo)),activity_vendor_infoweb.class,null);
				   fragmentTabHost.addTab(
						   fragmentTabHost.newTabSpec("info").setIndicator(getViewSetting4(R.string.tab_mission_info)),activity_vendor_info.class,null);
				   fragmentTabHost.addTab(
						   fragmentTabHost.newTabSpec("record").setIndicator(getViewSetting5(R.string.index_my_record)),activity_vendor_user_record.class,null);
			   }
		 
			   // The banner is shown as downloaded. The logo goes through DownloadImageTask2,
			   // which rounds its corners before display.
			   DownloadImageTask downloadImageTask1 = new DownloadImageTask(showBanner);
                 downloadImageTask1.execute(v.getBannerUrl());
               DownloadImageTask2 downloadImageTask2 = new DownloadImageTask2(showLogo);
                 downloadImageTask2.execute(v.getIconUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}   	
    }
    
    /**
     * Loads into the activity's own web view, not into a tab fragment's view.
     */
    public void setWebforInfo(){
    	myWebView.loadUrl(vendor.getWebUrl());
    }
    
    /**
     * Appends the membership figures to the vendor's score URL as p1 to p5: status, distance,
     * calories, duration and exp. For example, vendor 5, host 12, group 3, status 1 and distance
     * 1200 give "url?vid=5&uid=12&group=3&p1=1&p2=1200&…". Every value comes from
     * Integer.toString, so the query holds only digits and minus signs.
     */
    public void setWebforUserInfo(){
    	if(vendorship!=null){
    		String url = vendor.getScoreUrl();
    		String vid = Integer.toString(vendor.getVendorNo());
    		String uid = Integer.toString(getHost());
    		String group = Integer.toString(vendorship.getGroupNo());
    		String p1 = Integer.toString(vendorship.getStatus());
    		String p2 = Integer.toString(vendorship.getDistance());
    		String p3 = Integer.toString(vendorship.getCalories());
    		String p4 = Integer.toString(vendorship.getDuration());
    		String p5 = Integer.toString(vendorship.getExp());
    		String URL = url+"?vid="+vid+"&uid="+uid+"&group="+group+"&p1="+p1+"&p2="+p2+"&p3="+p3+"&p4="+p4+"&p5="+p5;
    		myWebView.loadUrl(URL);
    	}
    }
    
    /**
     * Each call makes a new tracker and sends one screen-view hit under the given screen name.
     */
    private void setGA(String name) {
        Tracker mTracker;
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }


    /**
     * The key is a mission number as text. A mission never stored reads as false, meaning not
     * joined, which missionAdapter uses to choose its badge.
     */
    private boolean get_join_list(String key) {
		boolean s=db_mission.getBoolean(key, false);
		return s;
	}
    
    /**
     * This and the other four getViewSettingN methods inflate the same tab layout and set the
     * label from a string resource. Each keeps its TextView in the matching tabN field so the
     * setTextColortype methods can recolor it later.
     */
    private View getViewSetting(int s) {
		View v = getLayoutInflater().inflate(R.layout.tab_mission3, null);
		tab1=( TextView ) v.findViewById(R.id.label);
		tab1.setText(s);
		return v;
    }
    
    private View getViewSetting4(int s) {
		View v = getLayoutInflater().inflate(R.layout.tab_mission3, null);
		tab4=( TextView ) v.findViewById(R.id.label);
		tab4.setText(s);
		return v;
    }
    
    private View getViewSetting2(int s) {
		View v = getLayoutInflater().inflate(R.layout.tab_mission3, null);
		tab2=( TextView ) v.findViewById(R.id.label);
		tab2.setText(s);
		return v;
    }
    
    private View getViewSetting5(int s) {
		View v = getLayoutInflater().inflate(R.layout.tab_mission3, null);
		tab5=( TextView ) v.findViewById(R.id.label);
		tab5.setText(s);
		return v;
    }
    
    private View getViewSetting3(int s) {
		View v = getLayoutInflater().inflate(R.layout.tab_mission3, null);
		tab3=( TextView ) v.findViewById(R.id.label);
		tab3.setText(s);
		return v;
    }
    
	/**
	 * The account number sent with every request and in the score URL. Integer.parseInt throws
	 * NumberFormatException when the stored text is not a decimal integer.
	 */
	public  int getHost() {
		SharedPreferences pref = getSharedPreferences("account", 0);
		String host0 = pref.getString("host", "eer");
		int host_id=Integer.parseInt(host0);
		return host_id;
	}

	/**
	 * Colors the first three labels. A fourth label, when one exists, is greyed.
	 */
	public void setTextColortype1(int a, int b, int c){
		tab1.setTextColor(a);
		tab2.setTextColor(b);
		tab3.setTextColor(c);
		// a club's fourth label, its forum
		if (tab4 != null) tab4.setTextColor(Color.GRAY);
	}
	
	/**
	 * Needs tab4, which exists for every vendor type once GetParameter has added its tabs.
	 */
	public void setTextColortype2(int a, int b, int c,int d){
		tab1.setTextColor(a);
		tab2.setTextColor(b);
		tab3.setTextColor(c);
		tab4.setTextColor(d);
		// a company's or brand's fifth label, its record
		if (tab5 != null) tab5.setTextColor(Color.GRAY);
	}
	
	/**
	 * Calls setTextColortype2 first, which greys tab5, then overrides it with e, so this order
	 * must stay. It needs tab5, which only non-group vendors have.
	 */
	public void setTextColortype3(int a, int b, int c,int d,int e){
		setTextColortype2(a, b, c, d);
		tab5.setTextColor(e);
	}
	
	public void show_info(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * Returns the shared instance that count_handler updates in place. It is null until
	 * GetParameter succeeds.
	 */
	public Vendor getVendorInfo(){
		return vendor;
	}
	
	/**
	 * Posts {"vendorNo", "accountSerialNo"} to the relation URL on a new thread. A reply's
	 * "vendorship" member is passed on as text. A null reply becomes the literal string "null",
	 * which vendor_handler reads as "no relation".
	 */
	private void API_getRelation(final int vendorNo){
		Thread thread= new Thread(new Runnable() {
			@Override
			public void run() {

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path =url.getRelationwithVendor();
				HashMap hashmap = new HashMap();
				hashmap.put("vendorNo",vendorNo);
				hashmap.put("accountSerialNo",getHost());
				Gson g =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(hashmap);
				String jsonString;
				try {
					jsonString = HttpUtile.getHtmlByPost(path, jst);
					if (jsonString != null )
						myBundle.putString("response", new JSONObject(jsonString).getString("vendorship"));
						else
						myBundle.putString("response","null");
						// The result goes through vendor_handler, a Handler created with the
						// activity on the main thread, so the button changes run on the UI thread.
						// If the post or the JSON parse throws, no message is sent and the buttons
						// keep their layout state.
						Message msg = new Message();
						msg.setData(myBundle);
						vendor_handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					}}});
		 
		thread.start();
	}
	
	/**
	 * With no relation, the join button calls API_insert with status 1 to create a member record.
	 * Otherwise the parsed status chooses the buttons. Not joined shows join, which sets status 1
	 * and calls API_Update. A member of a group or brand sees leave, which sets status 0. A
	 * manager sees both buttons blanked. The company override after the switch sits inside the
	 * else branch, so a company with no record still gets the plain join button.
	 */
	private Handler vendor_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        	super.handleMessage(msg);
	        	String jsoninfo = msg.getData().getString("response");
	        	if(jsoninfo.equalsIgnoreCase("null")){
	        		btnStatus.setBackgroundResource(R.drawable.noimg);
	        		btnStatus.setText(" ");
	        		btnJoin.setBackgroundColor(Color.rgb(73,187,158));
	        		btnJoin.setText(R.string.btn_joined_group);   
	        		btnJoin.setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				API_insert(vendor.getVendorNo(),1);
	        			}
	        		});
	        	}
	        	else{
	        		try{
	        		Gson g =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	        		Vendorship v = g.fromJson(jsoninfo,Vendorship.class);
	        		vendorship = v;
	                switch(  vendorship.getStatus()){
	                 case UNJOIN:
	                	btnStatus.setBackgroundResource(R.drawable.noimg);
	                	btnStatus.setText(" ");
	                	btnStatus.setOnClickListener(null);
	                	btnJoin.setBackgroundColor(Color.rgb(73,187,158));
	                    btnJoin.setText(R.string.btn_joined_group);   
	                	btnJoin.setOnClickListener(new View.OnClickListener() {

	                          @Override
	                          public void onClick(View v) {
	                        	 vendorship.setStatus(1);
	                        	 API_Update(vendorship,JOIN);
	                          }
	                      });  
	                     break; 

	                 case MEMBERS:
	                	btnJoin.setBackgroundResource(R.drawable.noimg);
	            		btnJoin.setText(" ");  
	            		btnJoin.setOnClickListener(null);
	            		// A company member gets no leave button, because type 3 fails this test.
	            		if(vendor.getType()<VENDOR_TYPE_COMPANY){
		                	btnStatus.setBackgroundResource(R.drawable.btn_greenteam);
		                	btnStatus.setText(R.string.btn_leave_group);
	                		btnStatus.setOnClickListener(new View.OnClickListener() {
		                          @Override
		                          public void onClick(View v) {
		                        	 vendorship.setStatus(0);
		                        	 API_Update(vendorship,OUT);
		                          }});}
	                     break;

	                 case MANERAGER:
	             	btnStatus.setBackgroundResource(R.drawable.noimg);
	            		btnStatus.setText(" ");  
	            		btnJoin.setBackgroundResource(R.drawable.noimg);
	            		btnJoin.setText(" ");  
	                     break; }
	      
	      	    // Runs after the switch whatever the status, so for a company the join button
	      	    // always opens the member's own mission list. For example, a company member
	      	    // (status 1) first has join blanked in MEMBERS, then it is recolored here and
	      	    // pointed at to_activity_list(0,0).
	      	    if(vendor.getType()==VENDOR_TYPE_COMPANY){
	      	    	btnJoin.setBackgroundColor(Color.rgb(73,187,158));
                    btnJoin.setText(R.string.category_my_mission);   
	 	        	btnJoin.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	to_activity_list(0,0);
	                    }
	                });
	             } 
	        }
	        catch(Exception e){ e.printStackTrace(); }
	    } }};


	/**
	 * Builds a fresh Vendorship keyed by account and vendor, with every counter and the group set
	 * to 0 and the given status. It posts it as {"vendorship": v} and ignores the reply. The
	 * relation reload and the count change run only if the post does not throw.
	 */
	private void API_insert(final int vendorNo, final int status) {
		Thread thread= new Thread(new Runnable() {
			@Override
			public void run() {

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path =url.insertVendorShip();
				HashMap hashmap = new HashMap();
				Vendorship v = new Vendorship();
				VendorshipId vid = new VendorshipId();
				vid.setAccountSerialNo(getHost());
				vid.setVendorNo(vendorNo);
				v.setId(vid);
				v.setCalories(0);
				v.setDistance(0);
				v.setDuration(0);
				v.setExp(0);
				v.setGroupNo(0);
				v.setStatus(status);
				hashmap.put("vendorship",v);
				Gson g =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(hashmap);
				try {
					HttpUtile.getHtmlByPost(path, jst);
					API_getRelation(vendor.getVendorNo());
					API_getVendorforCount(JOIN);
				} catch (Exception e) {
					e.printStackTrace();
					}}});
		thread.start();
	}

	/**
	 * Fetches the vendor again from the server rather than using the local field. It adds or
	 * removes one member, sends the changed vendor back through API_upDateVenfor and posts the new
	 * count as msg.what to count_handler. For example, a server count of 41 with a join gives 42.
	 * Any exception, such as a null reply or a missing "vendor" member, stops before both the
	 * update and the message.
	 */
	private void API_getVendorforCount(final boolean isJoind){
		Thread thread= new Thread(new Runnable() {
			@Override
			public void run() {

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path =url.getVendor();
				HashMap hashmap = new HashMap();
				hashmap.put("vendorNo",vendor.getVendorNo());
				Gson g =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(hashmap);
				String jsonString;
				try {
					jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject j = new JSONObject(jsonString);
					String v_info =j.getString("vendor");
					Gson g2 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
					Vendor v = g2.fromJson(v_info,Vendor.class);
					if(isJoind){
						v.setMember(v.getMember()+1);
					}
					else{
					   v.setMember(v.getMember()-1);	
					}
					API_upDateVenfor(v);
					count_handler.sendEmptyMessage(v.getMember());
				} catch (Exception e) {
					e.printStackTrace();
					}}});
		 
		thread.start();
	}

	/** Keeps the new member count for the info tab, and shows it there when the tab is open. */
	private Handler count_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vendor.setMember(msg.what);
			android.support.v4.app.Fragment info = getSupportFragmentManager().findFragmentByTag("info");
			if (info != null && info.getView() != null)
				((TextView) info.getView().findViewById(R.id.count_fan)).setText("  " + vendor.getMember());
		}
	};

	/**
	 * Posts {"vendor": v} on its own thread and ignores the reply, so count_handler may show the
	 * new count before the server has stored it.
	 */
	private void API_upDateVenfor(final Vendor v) {
		Thread thread= new Thread(new Runnable() {
			@Override
			public void run() {

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path =url.updateVendor();
				HashMap hashmap = new HashMap();
				hashmap.put("vendor",v);
				Gson g =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(hashmap);
				try {
					HttpUtile.getHtmlByPost(path, jst);
					} catch (Exception e) {
					e.printStackTrace();
					}}});
		thread.start();
	}
					
	/**
	 * Sends the vendorship whose status the click listener has just changed. It then reloads the
	 * relation so the buttons follow the new status, and moves the member count up or down to
	 * match isJoin.
	 */
	private void API_Update(final Vendorship v, final boolean isJoin){
		Thread thread= new Thread(new Runnable() {
			@Override
			public void run() {

				URL_Table url = new URL_Table();
				String path =url.updateVendorShip();
				HashMap hashmap = new HashMap();
				hashmap.put("vendorship",v);
				Gson g =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(hashmap);
				try {
					HttpUtile.getHtmlByPost(path, jst);
					API_getRelation(vendor.getVendorNo());
					if(isJoin){
						API_getVendorforCount(JOIN);
					}
					else{
						API_getVendorforCount(OUT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					}}});
		thread.start();
	}
	
/**
 * The action bar is hidden here, so the page shows no up button.
 */
private void findView() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);	
		actionBar.hide();	
		showBanner = (ImageView) findViewById(R.id.image);
		showLogo =(ImageView) findViewById(R.id.logo);	
		btnStatus = (Button) findViewById(R.id.status);
		btnJoin = (Button) findViewById(R.id.join);
		myWebView = (WebView) findViewById(R.id.webview);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		
		DisplayMetrics metrics = new DisplayMetrics();
		// JavaScript and DOM storage let the score and info pages run. Wide viewport together with
		// overview mode zooms pages out to the screen width.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true); 
		myWebView.requestFocus();
		myWebView.setScrollbarFadingEnabled(true);
		myWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setBackgroundColor(0xFFFFFFFF);
		myWebView.getSettings().setLoadWithOverviewMode(true);
    	// Shows the bar and sets its progress while a page loads, for example at 35, and hides it
    	// at 100. The next load makes it visible again.
    	myWebView.setWebChromeClient(new WebChromeClient(){
    		public void  onProgressChanged (WebView  view ,int newProgress) {
    			if (newProgress == 100) {
    				bar.setVisibility(WebView.INVISIBLE);
    			} else {
    				if (WebView.INVISIBLE == bar.getVisibility()) {
    					bar.setVisibility(WebView.VISIBLE);
    				}
    				bar.setProgress(newProgress);
    			}
    			super.onProgressChanged(view, newProgress);
    		}
    	});
    	// Keeps link clicks inside this web view, as MyWebViewClient shows.
    	myWebView.setWebViewClient(new MyWebViewClient());
	}
		
	
	
	/**
	 * Opens the activity list with the given "type" and "holder_account" extras. vendor_handler
	 * passes 0 for both.
	 */
	private void to_activity_list(int type,int holder_account) {
		Intent intent1 = new Intent();
		intent1.setClass(A_ActivityVendor_page.this, A_Acitvity_List.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("holder_account",holder_account);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	/**
	 * Downloads one image URL off the main thread. Any exception from a bad URL or a network error
	 * gives a null bitmap, and the stream is closed in finally either way. onPostExecute runs on
	 * the UI thread and sets the result even when it is null, which clears the view.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        Bitmap bmp=null;


        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            InputStream in = null;
            try {
                in = new java.net.URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) try { in.close(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
            return mIcon11;
        }

        /**
         * Keeps the bitmap so isImgDownloaded and setBmp can report it or apply it again.
         */
        protected void onPostExecute(Bitmap result) {
        	bmp=result;
        	bmImage.setImageBitmap(result); 
        }
        
        protected void onPostExecute2(Bitmap result) {
      	   bmp=result;
 		   Bitmap bit = new  BitmapCircle(). toRoundCorner(result, 20);
 		   bmImage.setImageBitmap(bit); 
         }
        
        public boolean isImgDownloaded() {
            return bmp != null;
        }

        public void setBmp(){
            if(bmp !=null){
                bmImage.setImageBitmap(bmp);
            } 
        }
    }
	
	
	/**
	 * Downloads the same way as DownloadImageTask, but displays the result after
	 * BitmapCircle.toRoundCorner with 30.
	 */
	private class DownloadImageTask2 extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        Bitmap bmp=null;


        public DownloadImageTask2(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            InputStream in = null;
            try {
                in = new java.net.URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) try { in.close(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
            return mIcon11;
        }
        
         protected void onPostExecute(Bitmap result) {
      	   // bmp keeps the bitmap before toRoundCorner, so setBmp shows that version rather than
      	   // the rounded one.
      	   bmp=result;
 		   Bitmap bit = new  BitmapCircle(). toRoundCorner(result, 30);
 		   bmImage.setImageBitmap(bit); 
         }
        
        
        public boolean isImgDownloaded() {
            return bmp != null;
        }

        public void setBmp(){
            if(bmp !=null){
                bmImage.setImageBitmap(bmp);
            } 
        }
    }
	
	
	
	/**
	 * Returning true means the WebView does not load the URL itself. LINE links go out as intents,
	 * and every other URL is loaded again in this same view.
	 */
	private class MyWebViewClient extends WebViewClient{
	   	@Override
	   	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	   		// LINE links are handed to the LINE app as an intent
	   		if(url.contains("jp.naver.line.android")){
	   			Intent iuri = null;
				try {
					// A URL that cannot be parsed leaves iuri null, so the click does nothing.
					iuri = Intent.parseUri(url,0);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
	   			if (iuri != null) {
	   				// With the browsable category and no component or selector, the intent can
	   				// reach only activities that accept browsable links, not a component named
	   				// inside the URL.
	   				iuri.addCategory(Intent.CATEGORY_BROWSABLE);
	   				iuri.setComponent(null);
	   				iuri.setSelector(null);
	   				try {
	   					A_ActivityVendor_page.this.startActivity(iuri );
	   				} catch (android.content.ActivityNotFoundException e) {
	   					// If no app handles the intent, the exception is caught and the page stays
	   					// as it is.
	   					e.printStackTrace();
	   				}
	   			}
	   		} else {
	   			view.loadUrl(url);
	   		}
	   		return true;
	   	}	   		   		   		
	}
	
	
	/**
	 * List adapter over Mission objects. setMission and setNowDate must be called before the list
	 * is drawn, because getCount and getView read both. Rows reuse their views through ViewHolder
	 * tags.
	 */
	class missionAdapter extends BaseAdapter {

		private ArrayList mission;
		private Date NowDate;
		


		public void setMission(ArrayList m) {
			mission = m;
		}

		public void setNowDate(Date d) {
			NowDate = d;

		}

		public void setImg(HashMap pic) {
		}

		@Override
		public int getCount() {
			return mission.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.list_mission, parent,false);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.text);
				holder.count = (TextView) view.findViewById(R.id.count);
				holder.date = (TextView) view.findViewById(R.id.text2);
				holder.status = (TextView) view.findViewById(R.id.image2);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.bg = (ImageView) view.findViewById(R.id.image3);
				holder.img_cover = (ImageView) view.findViewById(R.id.image5);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			
			// The list holds raw objects, so each entry is cast to Mission here.
			Mission mm = (Mission) mission.get(position);
			String name = mm.getMissionName();

			GMTTranfer gmt = new GMTTranfer();
			gmt.showDateFromGMT(mm.getStartDate());
			String start_day = new GMTTranfer().showDatewithyyyymmdd(mm
					.getStartDate());
			String end_day = new GMTTranfer().showDatewithyyyymmdd(mm
					.getEndDate());
			holder.count.setText(
					new StringBuilder()
							.append(getText(R.string.index_Participants)
									.toString()).append(" : ")
							.append(mm.getCount()).toString());

			gmt.showDateFromGMT(mm.getEndDate());

			// Three phases. Before the start, the badge is "prepare" or "joined". After the end,
			// the badge is blanked and the map cover is shown. In between, it is "start" or
			// "joined". The joined state comes from db_mission keyed by mission number; for
			// example, mission 7 stored as true and running now shows "joined".
			if (NowDate.before(mm.getStartDate())) {
				if(get_join_list(Integer.toString(mm.getMissionNo()))==false){
					holder.bg.setBackgroundResource(R.drawable.activity_prepare);
					holder.status.setText(R.string.index_prep);
					holder.img_cover.setBackgroundResource(R.drawable.noimg);
				}
				else{
					holder.bg.setBackgroundResource(R.drawable.activity_joined);
					holder.status.setText(R.string.index_joined);
					holder.img_cover.setBackgroundResource(R.drawable.noimg);
				}
			} else {
				if (NowDate.after(mm.getEndDate())) {
					holder.bg.setBackgroundResource(R.drawable.noimg);
					holder.status.setText(" ");
					holder.img_cover
							.setBackgroundResource(R.drawable.bg_map_top);					
				} else {
					if(get_join_list(Integer.toString(mm.getMissionNo()))==false){
						holder.bg.setBackgroundResource(R.drawable.activity_prepare);
						holder.status.setText(R.string.index_start);
						holder.img_cover.setBackgroundResource(R.drawable.noimg);
					}
					else{
						holder.bg.setBackgroundResource(R.drawable.activity_joined);
						holder.status.setText(R.string.index_joined);
						holder.img_cover.setBackgroundResource(R.drawable.noimg);
					}
						}}
			

			
			holder.name.setText(name);
			// Shows the start and end days joined by "~", each formatted by
			// GMTTranfer.showDatewithyyyymmdd.
			holder.date.setText(start_day + "~" + end_day);
            // The listener fades the picture in the first time its URL loads in this process.
            imageLoader.displayImage(mm.getMissionImageUrl(), holder.image,options, animateFirstListener2);


			return view;			
		}
		private class ViewHolder {
			public ImageView image;
			public TextView name;
			public TextView date;
			public TextView count;
			public TextView status;
			public ImageView bg;
			public ImageView img_cover;
		}
		
		private ImageLoadingListener animateFirstListener2 = new AnimateFirstDisplayListener2();

	}

	/**
	 * The URL list is static, so it is shared by every adapter and kept for the life of the
	 * process. Each successful load adds its URL again. The synchronized wrapper locks each call
	 * on its own, not the contains-then-add pair.
	 */
	private static class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				
				if (firstDisplay) {
					// A first display fades in over 500 ms. Later loads of the same URL set the
					// bitmap directly.
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				
				displayedImages.add(imageUri);
			}
		}
	}
}
