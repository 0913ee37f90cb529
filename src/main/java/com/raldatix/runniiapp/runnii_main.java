/*
 * Runs the app's main tabbed screen and serves as a shared helper for the screens and dialogs
 * around it. onCreate builds the custom action bar, sets up the image loader, places a small badge
 * view and five tabs, and opens four preference files. It may then jump straight to the
 * proposed-runner or set-target screen. Public methods retitle the bar, rebind its right-hand
 * button, read and write preference values and start other activities. Account, couple and
 * notification requests each run on a new thread that posts Gson-built JSON through HttpUtile.
 * Only couple deletion reports back, through a Handler, and three nested adapters draw images
 * through the shared loader.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.raldatix.bean.Account;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.CoupleNew;
import com.raldatix.bean.RunningInfo;
import com.raldatix.bean.Vendor;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.UnitTrans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class runnii_main extends FragmentActivity { 
	/**
	 * Handle to the "InvitedListID" preferences file, opened in onCreate.
	 * SaveInvitedCoupleSerialNo writes through it and also writes the "ListCoupleSerialNo" file,
	 * which is the one getInvitedCoupleSerialNo reads.
	 */
	private SharedPreferences ListCoupleSerialNo;
	/**
	 * Handle to the "InvitedListName" file; SaveInvitedName writes each name through it and
	 * through a second handle to the same file.
	 */
	private SharedPreferences InvitedListName;
	/**
	 * db_runnii backs the output_* readers and the lower-case input_* writers; execution_Paramter
	 * receives values from input_Int. Both stay null until onCreate assigns them, so those helpers
	 * must not run earlier.
	 */
	private SharedPreferences db_runnii,execution_Paramter;
	private int groupNo;
	private Lang lang;
    private FrameLayout  frame;
	Notification mNotification = null;
	 /**
	  * Process-wide loader instance. onCreate initialises it with options before any adapter asks
	  * it to display an image.
	  */
	 ImageLoader imageLoader = ImageLoader.getInstance(); 
	/**
	 * Screen size in pixels, read in onCreate before red_note, because view_circle scales layout
	 * coordinates by these values.
	 */
	private int dm_w, dm_h;
	/**
	 * Badge image laid over the frame at a fixed scaled spot; setMissionNote swaps its drawable.
	 */
	private ImageView red_note;
	 /**
	  * The custom action bar's left ("back") and right ("go") buttons. go_btn's icon and click
	  * target are rebound by the set* methods below.
	  */
	 private Button notifi_btn,go_btn;

	  private FragmentTabHost fragmentTabHost;
	   private TextView title;
	   /**
	    * Display settings shared by every displayImage call in the adapters and also set as the
	    * loader's defaults.
	    */
	   DisplayImageOptions options;

	   /**
	    * Receives the outcome of deletCouple on the thread that created the activity. The Bundle
	    * carries a "response" flag, and an absent flag reads as false.
	    */
	   private Handler mHandler_delet = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				boolean jsonstring = b.getBoolean("response");
				runnii_main.this.output_int("lang", 0);

				try {
					// On success, the account's couple number is reset and written back. When that
					// write returns, the activity restarts itself through to_main, so the screen
					// reloads without the cancelled couple.
					if(jsonstring){
						Toast.makeText(getApplicationContext(), R.string.show_cancel_couple,Toast.LENGTH_SHORT).show();
						GetAccounttoStartCouple(0); 
					
					}else{
						Toast.makeText(getApplicationContext(), R.string.show_updatefail,Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			
			}
		};
		 
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runnii_main);
		 // Must run first: setTitle, setButton, setNotifi and the others dereference title, go_btn
		 // and notifi_btn, which are found here.
		 setActionbar();
	
			// The noimg drawable stands in while loading, for an empty URI and on failure. RGB_565
			// uses 2 bytes per pixel instead of 4. Images are decoded down by an integer sample
			// factor and cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.noimg)
					.showImageForEmptyUri(R.drawable.noimg)
					.showImageOnFail(R.drawable.noimg)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory()
					.cacheOnDisc().build();

			// WeakMemoryCache lets the garbage collector drop cached bitmaps under memory
			// pressure. FIFO runs load tasks in request order, so visible rows requested first are
			// served first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).defaultDisplayImageOptions(options)
					.memoryCache(new WeakMemoryCache())
					.tasksProcessingOrder(QueueProcessingType.FIFO).build();

			imageLoader.init(config);
		  	frame=(FrameLayout)findViewById(R.id.frameLayout1);
			 // The metrics are read before red_note, since view_circle divides these sizes by the
			 // 720x1280 design frame.
			 DisplayMetrics dm = new DisplayMetrics();
		     getWindowManager().getDefaultDisplay().getMetrics(dm);
		      dm_w = dm.widthPixels;
	    	  dm_h = dm.heightPixels;
	 	  	 red_note();
	
		   // setup must come before any addTab. It binds the host to the support fragment manager
		   // and the realtabcontent container where the selected tab's fragment is shown.
		   fragmentTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		   fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		   // Each tab gets a tag and an icon view from getViewSetting. The tab host creates the
		   // named fragment class with no arguments when that tab is first selected.
		   fragmentTabHost.addTab(fragmentTabHost.newTabSpec("mian_view")
				   .setIndicator(getViewSetting(R.drawable.main_tab)), runnii_main_view.class, null);
		   fragmentTabHost.addTab(fragmentTabHost.newTabSpec("mian_missionlist")
				   .setIndicator(getViewSetting(R.drawable.tab_activity)), runnii_missionlist.class, null);
		   fragmentTabHost.addTab(fragmentTabHost.newTabSpec("mian_imglist")
				   .setIndicator(getViewSetting(R.drawable.tab_imgs_v1)), runnii_imglist.class, null);
		   fragmentTabHost.addTab(fragmentTabHost.newTabSpec("record")
				   .setIndicator(getViewSetting(R.drawable.tab_record_v1)), runnii_record.class, null);
		   fragmentTabHost.addTab(fragmentTabHost.newTabSpec("friend")
				   .setIndicator(getViewSetting(R.drawable.tab_setting_v1)), runnii_list.class, null); 
		   
		  
		   // These handles are opened only after the tabs are added. Any helper reading db_runnii
		   // or execution_Paramter before this point would find a null field.
		   db_runnii = getSharedPreferences("db_runnii", MODE_PRIVATE);
		   InvitedListName = getSharedPreferences("InvitedListName", MODE_PRIVATE);
		   // The field named ListCoupleSerialNo points at the "InvitedListID" file, not at a file
		   // of its own name.
		   ListCoupleSerialNo = getSharedPreferences("InvitedListID", MODE_PRIVATE);
		   execution_Paramter = getSharedPreferences("execution_Paramter", MODE_PRIVATE);
		   lang = new Lang();
			    // Registers a tracker with advertising-ID collection switched on. setEvent1 builds
			    // its own tracker for each event it sends.
			    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			    analytics.newTracker("UA-00000000-0").enableAdvertisingIdCollection(true);
			    // A proposed runner or a call to set a target, kept until its screen clears it, opens that screen.
			    if(output_int("nicerunner",0)!=0) to_nicerunner(Integer.toString(output_int("nicerunner",0)));
			    else if(output_int("bepig",0)!=0) to_bePig();
			
	}
	
	 /**
	  * Reads the JSON-like "missionlist" text that input_missionList stores. It returns null when
	  * nothing has been saved yet.
	  */
	 public String getMissionList() {
		SharedPreferences db_runnii = getSharedPreferences("db_runnii", MODE_PRIVATE);
			String list  = db_runnii.getString("missionlist", null);
		 	return list;
			
		
		}
	 /**
	  * Each call creates a tracker and sends one event with category "Button" and action
	  * "Main_button". The caller's text becomes the label, for example "Main_Share" from the forum
	  * dialog.
	  */
	 public void setEvent1(String action){
		 Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.send(new HitBuilders.EventBuilder()
		          .setCategory("Button")
		          .setAction("Main_button")
		          .setLabel(action)
		          .build());
	 }	 
	 
	 
	 /**
	  * Places a 15x15 badge at (180,1060) in 720x1280 design units. On a 1080x1920 screen both
	  * factors are 1.5, so the badge lands at left 270, top 1590, and is 22x22 pixels after the
	  * int cast of 22.5. Needs frame, dm_w and dm_h to be set first.
	  */
	 public void red_note(){
		 	red_note=new ImageView(this);
		 	red_note.setLayoutParams(view_circle(180, 1060, 15, 15));
		 	red_note.setBackgroundResource(R.drawable.noimg);
		    frame.addView(red_note);
	 }
	 
	 /**
	  * r is a drawable resource id that replaces the badge background.
	  */
	 public void setMissionNote(int r){
		 red_note.setBackgroundResource(r);
	 }
	  
	  /**
	   * Inflates one tab indicator without a parent. The given icon goes on imageView1, over a bg
	   * view set to the noimg drawable.
	   */
	  private View getViewSetting(int resid) {
		  final View v  = getLayoutInflater().inflate(R.layout.tab_setting_v2, null);
		  ImageView img1 = (ImageView)v.findViewById(R.id.imageView1);
		 ImageView bg = (ImageView)v.findViewById(R.id.bg);
		 bg.setBackgroundResource(R.drawable.noimg);
	    img1.setBackgroundResource(resid);
	    return v;
	  } 
	
/**
 * Replaces the action bar's content with the actionbar_title layout and keeps references to its
 * title and two buttons. The activity's theme must provide an action bar; getActionBar() returns
 * null otherwise.
 */
private void setActionbar() {
		
		getActionBar().setCustomView(R.layout.actionbar_title);
		// cancel actionbar home buttonandtitle
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		// set custom view base on actionbar
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);	
		title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);
		notifi_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.back);
	   go_btn = (Button) getActionBar().getCustomView()
			.findViewById(R.id.go);
	   go_btn.setBackgroundResource(R.drawable.noimg);
	      // Gives the title a teal background, rgb(73,187,158), with white text.
	      title.setBackgroundColor(Color.rgb(73, 187, 158));
	      title.setTextColor(Color.WHITE); 
		  notifi_btn.setBackgroundResource(R.drawable.noimg);

	}
	
	/**
	 * A String argument picks this overload over Activity.setTitle(CharSequence). It writes the
	 * custom bar's title view, not the window title.
	 */
	public void setTitle(String t){
		title.setText(t);
	}
	/**
	 * Blanks and disables the right-hand button. A later set* method calls setOnClickListener,
	 * which makes the view clickable again, so the modes can be switched in any order.
	 */
	public void setButton(){
		go_btn.setBackgroundResource(R.drawable.noimg);
		go_btn.setClickable(false);
	}
	
	/**
	 * Same as setButton but for the left-hand button. No method here gives notifi_btn a listener
	 * again.
	 */
	public void setButton1(){
	 	notifi_btn.setBackgroundResource(R.drawable.noimg);
	 	notifi_btn.setClickable(false);	 
	}
	
	/**
	 * Shows the add-record icon and opens RunningRecord2 with year, month and type all 0.
	 */
	public void setrunningrecord(){
		go_btn.setBackgroundResource(R.drawable.btn_add_record);
		go_btn.setOnClickListener(new View.OnClickListener() {	@Override public void onClick(View v) {
				to_runningRecord2();
			}});		
	}
	
	/**
	 * Shows the search icon and opens A_Acitvity_Search.
	 */
	public void setSearchmission(){
		go_btn.setBackgroundResource(R.drawable.btn_search_icon_w);
		go_btn.setOnClickListener(new View.OnClickListener() {	@Override public void onClick(View v) {
			to_searchrunning();
			}});
		
	}
	
	/**
	 * Shows the settings icon and opens Setting_List.
	 */
	public void setSetting(){
		go_btn.setBackgroundResource(R.drawable.btn_setting_1);
		go_btn.setOnClickListener(new View.OnClickListener() {	@Override public void onClick(View v) {
			to_setting();
			}});
		
	}
	/**
	 * Any nonzero "newachievemsg" in db_runnii picks the new-message icon; 0 or an absent key
	 * picks the plain one.
	 */
	public void setNotifi(){
		
		if(output_int("newachievemsg", 0)==0){
		 	go_btn.setBackgroundResource(R.drawable.btn_notifi);
		}else{
		 	go_btn.setBackgroundResource(R.drawable.btn_notifi_new);
		}
	
		// The flag is cleared and the plain icon restored before Notification_List opens, so the
		// button shows no new-message mark on return until something stores a nonzero value again.
		go_btn.setOnClickListener(new View.OnClickListener() {	@Override public void onClick(View v) {
			go_btn.setBackgroundResource(R.drawable.btn_notifi);
			input_int("newachievemsg", 0); 
			to_notification_center();
			}});
	
	}
	
	private void to_setting() {
		Intent intent = new Intent();
		 intent.setClass(this, Setting_List.class);
		 startActivity(intent);
		}
	
	
	/**
	 * Builds a four-action dialog for sharing, rating, the forum and suggestions. Every button
	 * logs an event through setEvent1 and cancels the dialog before acting.
	 */
	public void forum_list(){
		output_String("sticker","000");
		final Dialog dialog = new Dialog(this,R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_forum);
		Button btn1 = (Button) dialog.findViewById(R.id.btn1);
		Button btn2 = (Button) dialog.findViewById(R.id.btn2);
		Button btn3 = (Button) dialog.findViewById(R.id.btn3);
		Button btn4 = (Button) dialog.findViewById(R.id.btn4);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.title_forum);
		title.setTextColor(Color.rgb(100, 100, 100));
		
		TextView tv1 = (TextView) dialog.findViewById(R.id.tv1);
		TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
		TextView tv3 = (TextView) dialog.findViewById(R.id.tv3);
		TextView tv4 = (TextView) dialog.findViewById(R.id.tv4);
		tv1.setGravity(Gravity.CENTER_VERTICAL);
		tv2.setGravity(Gravity.CENTER_VERTICAL);
		tv3.setGravity(Gravity.CENTER_VERTICAL);
		tv4.setGravity(Gravity.CENTER_VERTICAL);
		tv1.setText(R.string.btn_fbshare_friend);
		tv2.setText(R.string.btn_rating);
		tv3.setText(R.string.title_forum);
		tv4.setText(R.string.btn_suggestion);
		tv1.setTextColor(Color.WHITE);
		tv2.setTextColor(Color.WHITE);
		tv3.setTextColor(Color.WHITE);
		tv4.setTextColor(Color.WHITE);
		btn1.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
				setEvent1("Main_Share");
				dialog.cancel();
				// The chooser title comes from Lang for the language index stored under "lang" in
				// db_runnii, 0 when unset.
				shareTo("RUNNii",new Lang().web(),
						lang.share(output_int("lang", 0)));
			}});	
		btn2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			setEvent1("Main_android_rating");
			dialog.cancel();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.raldatix.runniiapp")); // runnii googleplay id
			  // MyStartActivity reports false only when no installed app handles the store link;
			  // then the same intent is retried with a web address.
			  if(!MyStartActivity(intent)) {
			// if no googleplay app, run byh the browser
			  intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.raldatix.runniiapp")); // runnii googleplay id
			  MyStartActivity(intent); 
			  }
			}});
		btn3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			setEvent1("Main_fbForum");
			dialog.cancel();
		    Uri uri = Uri.parse("https://community.example/forum/"); 	// forum page
		    Intent i = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(i);
			}});
		btn4.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {	
			setEvent1("Main_Mysuggestion");
			dialog.cancel();
			// The suggestion form gets the account serial from getHost as a query value, so "host"
			// must hold a number.
			String url = "https://forms.example/suggestion?entry="+getHost();//suggestion
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
			}});
		dialog.show();	
	}

	/**
	 * Returns true once an activity accepted the intent, and false only on
	 * ActivityNotFoundException; any other exception still propagates.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try
		{ startActivity(aIntent);
		  return true; }
		catch (ActivityNotFoundException e)
		{ return false; } } 
	
	
	/**
	 * Sends plain text through ACTION_SEND wrapped in a chooser, so the user picks the target app
	 * on each share.
	 */
	private void shareTo(String subject,String body,String chooserTitle){
		   Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		   sharingIntent.setType("text/plain");
		   sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		   sharingIntent.putExtra(Intent.EXTRA_TEXT,body );
		   startActivity(Intent.createChooser(sharingIntent , chooserTitle));
		  
		}
	
	/**
	 * Shows literal text; Show_info below takes a string resource id instead.
	 */
	public void show_info(String s) {
		Toast.makeText(getApplicationContext(), s,Toast.LENGTH_SHORT).show();  
	}
	
	public void Show_info(int s) {
		Toast.makeText(getApplicationContext(), s,Toast.LENGTH_SHORT).show();  
	}
	
	/**
	 * Returns the active network's info, or null when the device has no active network. Callers
	 * must test for null before reading it.
	 */
	public NetworkInfo NetWorkStatus() {	
		ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
	  	NetworkInfo info = CM.getActiveNetworkInfo(); 	
	  	return  info;
		}
	
	
	 /**
	  * Stores the mission list under "missionlist" in db_runnii; commit blocks until the write is
	  * on disk.
	  */
	 public void input_missionList(String missionList){
		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0); 	 
			sharedata.edit().putString("missionlist", missionList).commit();		
	 }
	 
	 /**
	  * Writes into the "account" file, which getHost, getToken, getMissionStatus and the other
	  * account readers consult.
	  */
	 public void input_account_string(String key,String save){
		SharedPreferences sharedata = getSharedPreferences("account", 0); 	 
		sharedata.edit().putString(key, save).commit();		
	 }

	 /**
	  * Both writes go to the db_runnii file with the same key and value, so output_String sees the
	  * new value either way.
	  */
	 public void input_string(String str,String save){
				SharedPreferences sharedata = getSharedPreferences("db_runnii", 0); 	 
				sharedata.edit().putString(str, save).commit();		
				db_runnii.edit().putString(str, save).commit();		 
	
	 }
	 
	 /**
	  * Returns nullkey when the key was never stored.
	  */
	 public String output_String(String key,String nullkey){
		 	String str  = db_runnii.getString(key, nullkey);
		 	return str;
		}
	 
	 /**
	  * save is unboxed on storage, so a null Float throws NullPointerException.
	  */
	 public void input_Float(String key,Float save){
				db_runnii.edit().putFloat(key, save).commit();		
	 }
	 
	 /**
	  * nullkey is unboxed as the default, so passing null throws even when the key exists.
	  */
	 public float output_Float(String key,Float nullkey){
		 	float number  = db_runnii.getFloat(key, nullkey);
		 	return number;
		}
	 /**
	  * Targets db_runnii. input_Int, with a capital I, writes execution_Paramter instead.
	  */
	 public void input_int(String str,int number){
	    SharedPreferences sharedata = getSharedPreferences("db_runnii", 0); 	
	    sharedata.edit().putInt(str, number).commit();	
	    db_runnii.edit().putInt(str, number).commit();
	 }
	
	 public int output_int(String str, int number) {
		 	int out_back  = db_runnii.getInt(str, number);
		return out_back;
	 }
	 
	 public void input_boolean(String key,boolean b){
		 SharedPreferences sharedata = getSharedPreferences("db_runnii", 0); 	
		 sharedata.edit().putBoolean(key, b).commit();
		 db_runnii.edit().putBoolean(key, b).commit();
	 }
	 
	 public boolean output_boolean(String key,boolean b) {
		 	boolean bool = db_runnii.getBoolean(key, b);
		 	return bool;
	 }
	 
	 /**
	  * Looks up a friend name in the "ID_FriendName" file. Unknown numbers yield two spaces rather
	  * than null.
	  */
	 public String getName(String number) {  
		 SharedPreferences f = getSharedPreferences("ID_FriendName", MODE_PRIVATE);
		 String name = f.getString(number, "  ");
		return name;  
		}	
	 /**
	  * Writes the same key and name to the "InvitedListName" file through the field and through a
	  * new handle.
	  */
	 public void SaveInvitedName(String key,String name){
		 InvitedListName.edit().putString(key, name).commit();
		  SharedPreferences sharedata = getSharedPreferences("InvitedListName", 0);  
		  sharedata.edit().putString(key, name).commit();
		 
	 }
	 
	 /**
	  * Two spaces come back when no name was saved for key.
	  */
	 public String getInvitedName(String key) {  
		 SharedPreferences f = getSharedPreferences("InvitedListName", MODE_PRIVATE);
		 String name = f.getString(key, "  ");
		return name;  
		}	
	 
	 /**
	  * Stores ID in two files: "InvitedListID" through the field and "ListCoupleSerialNo" through
	  * a new handle.
	  */
	 public void SaveInvitedCoupleSerialNo(String key,int ID){
		 ListCoupleSerialNo.edit().putInt(key, ID).commit();
		  SharedPreferences sharedata = getSharedPreferences("ListCoupleSerialNo", 0);  
		  sharedata.edit().putInt(key, ID).commit();
		 
	 }
	
	 /**
	  * Reads from "ListCoupleSerialNo" and returns 0 when the key is absent.
	  */
	 public int getInvitedCoupleSerialNo(String key) {  
		 SharedPreferences  SerialNo = getSharedPreferences("ListCoupleSerialNo", MODE_PRIVATE);
		 int  id = SerialNo.getInt(key, 0);
		return id;  
		}
	 
	 /**
	  * The three get_result_* readers share the "LastExerxiseDate" file. Missing keys give two
	  * spaces, 0f or 0 respectively.
	  */
	 public String get_result_string(String key) {  
		 SharedPreferences  LastExerxiseDate = getSharedPreferences("LastExerxiseDate", MODE_PRIVATE);
		 String value = LastExerxiseDate.getString(key, "  ");
		return value;  
		}	
	 public float get_result_float(String key) {  
		 SharedPreferences  LastExerxiseDate = getSharedPreferences("LastExerxiseDate", MODE_PRIVATE);
		 float value = LastExerxiseDate.getFloat(key, 0);
		return value;  
		}	
	 public int get_result_int(String key) {  
		 SharedPreferences  mission = getSharedPreferences("LastExerxiseDate", MODE_PRIVATE);
		 int i = mission.getInt(key, 0);
		return i;  
		}
	 
	 /**
	  * The status is kept as text and parsed on each call: "0" when absent, and a
	  * NumberFormatException for non-numeric text.
	  */
	 public int getMissionStatus(){
		 SharedPreferences  Account = getSharedPreferences("account", MODE_PRIVATE);
		 String status = Account.getString("missionstatus", "0");
		 int status1=Integer.parseInt(status);
		 return status1;  
	  }
	 
	 /**
	  * "host" must hold the account serial as decimal text; Integer.parseInt throws
	  * NumberFormatException for anything non-numeric.
	  */
	 public int getHost(){
		 SharedPreferences  Account = getSharedPreferences("account", MODE_PRIVATE);
		 String host0 = Account.getString("host", "eer");
		 int host_id=Integer.parseInt(host0);
		  return host_id;  
	  }
	 /**
	  * The token travels with account fetches and updates; null comes back when none is stored.
	  */
	 public String getToken(){
		 SharedPreferences  Account = getSharedPreferences("account", MODE_PRIVATE);
		 String token = Account.getString("token", null);
		  return token;  
	  }

	 public String FBID(){
		 SharedPreferences  Account = getSharedPreferences("account", MODE_PRIVATE);
		 String F = Account.getString("fbid", "2");
		  return F;  
	  }
	 
	 
	 /**
	  * "totalpower" is parsed from text, so a missing key yields 2 and non-numeric text throws.
	  */
	 public int initalPower(){
		 SharedPreferences  Account = getSharedPreferences("account", MODE_PRIVATE);
		 String p = Account.getString("totalpower", "2");
		 int powerValue=Integer.parseInt(p);
		  return powerValue;  
	  }
	 
	 /**
	  * Parsed from "nicerunner" in the account file, falling back to 4000 when absent.
	  */
	 public int niceRunnerSpec(){
		 SharedPreferences  Account = getSharedPreferences("account", MODE_PRIVATE);
		 String p = Account.getString("nicerunner", "4000");
		 int nicerunnerValue=Integer.parseInt(p);
		  return nicerunnerValue;  
		  
	  }
	 
	 /**
	  * Returns the stored "about" address, or the forum address when none is stored.
	  */
	 public String aboutus(){
		 SharedPreferences  Account = getSharedPreferences("account", MODE_PRIVATE);
		 String p = Account.getString("about", "https://community.example/forum/");
		  return p;  
		  
	  }
	 
	 
	 
	 /**
	  * Does a read-modify-write of the account on a worker thread. It fetches the account by host
	  * serial and token, sets the sticker authority and hands the bean to UpDateAccountforSticker
	  * for posting. Any failure is printed and dropped without telling the user.
	  */
	 public void getAccountforSticker(final String stickerRecord){ 
		  Thread thread = new Thread(new Runnable() {
			  @Override
			  public void run() {
				  String path = null;
				  URL_Table url = new URL_Table();	 
				   path = url.getAccountbyIDwithToken();
					HashMap<String, Object> account = new HashMap<String, Object>();
					// The request body takes the shape
					// {"account":{"serialNo":<host>},"token":<token>}. getHost runs on this
					// thread, so a non-numeric host throws here, outside the try.
					account.put("serialNo", runnii_main.this.getHost());
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("account", account);
					dataMap.put("token", runnii_main.this.getToken());
					  Gson g = new Gson();
					  String jst = g.toJson(dataMap);	 
					  try {
						  String jsonString = HttpUtile.getHtmlByPost(path, jst);
						  // The reply must carry an "account" member; getString yields its JSON
						  // text, and a missing member raises JSONException into the catch.
						  JSONObject myJSon = new JSONObject(jsonString);
						  String data = myJSon.getString("account");                                     
						  if (jsonString != null) {
							  Gson gson = new Gson();
							  Account accountBean = gson.fromJson(data,Account.class);
							  accountBean.setChartletAuthority(stickerRecord);
							  runnii_main.this.UpDateAccountforSticker(accountBean);
						  	}
					  } catch (Exception e) {
						  e.printStackTrace();
						  		}
			  		}
		  } );
			thread.start();
		}
	 
	 	 /**
	 	  * Serialises the account on the caller's thread with dates as "yyyy-MM-dd HH:mm:ss", then
	 	  * posts it to the update endpoint on a new thread. The reply is ignored and errors are
	 	  * swallowed.
	 	  */
	 	 private void UpDateAccountforSticker(Object account) {
		    HashMap<String, Object> dataMap = new HashMap<String, Object>();
		    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		    dataMap.put("account", account);
		    dataMap.put("token", getToken());
		   final String jsonString = gson.toJson(dataMap);
		    Thread thread = new Thread(new Runnable(){ 
				@Override
				public void run() {
			  		String path = null;
			  		Bundle myBundle = new Bundle();
			  		URL_Table url = new URL_Table();
			  		path = url.upDateAccountwithToken();
			  		try {
			  			HttpUtile.getHtmlByPost(path,jsonString);
			  		}catch (Exception e) {
			  		}
				}
		    });
			thread.start();
		}
	
		
		private void getGroupNo(int group){
			this.groupNo=group;
		}
	 
		 /**
		  * Runs the same fetch as getAccountforSticker, but overwrites the couple serial number
		  * with group before writing the account back through UpDateAccountforStartCouple.
		  */
		 private void GetAccounttoStartCouple(final int group){
			  Thread thread = new Thread(new Runnable() {
				  @Override
				  public void run() {
					  String path = null;
					  URL_Table url = new URL_Table();	 
					   path = url.getAccountbyIDwithToken();
						HashMap<String, Object> account = new HashMap<String, Object>();
						account.put("serialNo", runnii_main.this.getHost());
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("account", account);
						dataMap.put("token", runnii_main.this.getToken());
						  Gson g = new Gson();
						  String jst = g.toJson(dataMap);	 
						  try {
							  String jsonString = HttpUtile.getHtmlByPost(path, jst);
							  JSONObject myJSon = new JSONObject(jsonString);
							  String data = myJSon.getString("account");                                     
							  if (jsonString != null) {
								  Gson gson = new Gson();
								  Account accountBean = gson.fromJson(data,Account.class);
								  accountBean.setCoupleSerialNo(group);		//這邊一定會是0
								  runnii_main.this.UpDateAccountforStartCouple(accountBean);
							  	}
						  } catch (Exception e) {
							  e.printStackTrace();
							  		}
				  		}
			  } );
				thread.start();
			}
		 
		 	 /**
		 	  * to_main runs only if the post returns without throwing, so a failed update leaves
		 	  * the current screen as it is.
		 	  */
		 	 private void UpDateAccountforStartCouple(Object account) {
			    HashMap<String, Object> dataMap = new HashMap<String, Object>();
			    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			    dataMap.put("account", account);
			    dataMap.put("token", getToken());
			   final String jsonString = gson.toJson(dataMap);
			    Thread thread = new Thread(new Runnable(){ 
					@Override
					public void run() {
				  		String path = null;
				  		URL_Table url = new URL_Table();
				  		path = url.upDateAccountwithToken();
				  		try {
				  			HttpUtile.getHtmlByPost(path,jsonString);
				       	    to_main();
				  		}catch (Exception e) {
				  		}
					}
			    });
				thread.start();
			}
	 
	 
	 /**
	  * Shows a confirm dialog with the partner's name above the localized cancel text. Confirm
	  * looks up the couple's current state through GetCoupleNew; back just closes the dialog.
	  */
	 public void DeleteCouple(CoupleNew c,String name) {
			 final CoupleNew c2 =c;
			 int langIs = runnii_main.this.output_int("lang", 0);
			 final Dialog dialog = new Dialog(this,R.style.TANCStyle);
			 dialog.setContentView(R.layout.dialog_confirm_v1);
			 TextView content = (TextView) dialog.findViewById(R.id.title);
			 content.setText(name+"\n"+lang.cancelinvitation(langIs)); 
			 Button btn = (Button) dialog.findViewById(R.id.button1);
			    btn.setText(R.string.btn_confirm);	
			    btn.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
					runnii_main.this.GetCoupleNew(c2.getSerialNo());
				}});
			  Button btn2 = (Button) dialog.findViewById(R.id.button2);
			    btn2.setText(R.string.btn_back);		    
				btn2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					dialog.cancel();
				}});
				dialog.show();
			}	
		 
		 /**
		  * Fetches the couple record by serial and branches on its active flag. With active == 1
		  * the record goes to deletCouple, whose result reaches mHandler_delet. Any other value
		  * just restarts the activity through to_main.
		  */
		 private void GetCoupleNew(final int coupleSerialNo) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						String path = null;
						Bundle myBundle = new Bundle();
						URL_Table url = new URL_Table();

						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("serialNo", coupleSerialNo);

						path = url.getNewCoupleInfo();
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						String Id_Active = gson.toJson(dataMap);
						
						try { 
							String jsonString = HttpUtile.getHtmlByPost(path,
									Id_Active);		
						    JSONObject myJSon = new JSONObject(jsonString);
							String data = myJSon.getString("coupleNew");	
							if (jsonString != null) {
							    CoupleNew c = gson.fromJson(data, CoupleNew.class); 	//只要給他info 來判斷是否這是啟動狀態
								if (c.getActive()==1) {
                                    runnii_main.this.deletCouple(c);
								}						
								else{
							    	runnii_main.this.to_main(); 
								}
									
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		 
		 /**
		  * Posts {"coupleNew": <record>} to the delete endpoint and forwards the reply's
		  * "isSuccess" value to mHandler_delet as "response". If the request or parse throws, no
		  * message is sent and no toast appears.
		  */
		 public void deletCouple(Object coupleNew ) {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("coupleNew", coupleNew);
			final String jsonString = gson.toJson(dataMap);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					String path = null;
					URL_Table url = new URL_Table();
					path = url.deletCouple();
					try {
						String result = HttpUtile.getHtmlByPost(path,jsonString);
						JSONObject myJSon = new JSONObject(result);
						boolean data = myJSon.getBoolean("isSuccess"); 
						Bundle myBundle = new Bundle();
						if (result != null) {
							myBundle.putBoolean("response", data);
						}
						Message msg = new Message();
						msg.setData(myBundle);
						mHandler_delet.sendMessage(msg);
					} catch (Exception e) {
					}
				}
			});
			thread.start();
		}

		 
		
		 /**
		  * Sends a notification from the host account to serialNo. The message joins the three
		  * parts with commas: "invite", 7 and "you" become "invite,7,you".
		  */
		 public void sendNotificationInvited(int serialNo,String action1,int nickname,String action2) {
			    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			    HashMap<String, Object> dataMap = new HashMap<String, Object>();
			    dataMap.put("receiverAccountSerialNo", serialNo);
			    dataMap.put("senderAccountSerialNo", runnii_main.this.getHost());
			    dataMap.put("message", action1+","+nickname+","+action2); 
			   final String jsonString = gson.toJson(dataMap);
			    Thread thread = new Thread(new Runnable(){ 
					@Override
					public void run() {
				  		String path = null;
				  		URL_Table url = new URL_Table();
				  		path = url.sendNotification();
				  		try {
				  			HttpUtile.getHtmlByPost(path,jsonString);
				  		}catch (Exception e) {
				  		}
					}
			    });
				thread.start();
			}	
		 
			/**
			 * Consumes the back key and asks through back() whether to leave; returning true stops
			 * the default finish.
			 */
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) { //增加攔截按钮退出的事件  
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					   back(R.string.title_isexit);
					   return true;
				}
				return super.onKeyDown(keyCode, event);
			}

			/**
			 * Opens A_Acitvity_List with the category type and holder account as int extras.
			 */
			public void to_activity_list(int type,int holder_account){ //傳入類別
		        final Intent intent1 = new Intent();
		        intent1.setClass(this, A_Acitvity_List.class);   	
				Bundle bundle = new Bundle();
				bundle.putInt("type",type);
				bundle.putInt("holder_account",holder_account);
				intent1.putExtras(bundle);   
	       		this.startActivity(intent1); 
			}

			
			/**
			 * Finishes this screen so that back from Invited_main does not return here.
			 */
			public void to_getPartner(){
				final Intent intent1 = new Intent();
				    intent1.setClass(this, Invited_main.class);
					this.startActivity(intent1);
					finish();
			}
			
			
			 /**
			  * Starts a fresh instance of this activity and finishes the current one, which
			  * reloads every tab. Worker threads call it after couple changes.
			  */
			 public void to_main(){
				final Intent intent = new Intent();
				intent.setClass(this, runnii_main.class);
				startActivity(intent);
				finish();
			}
			
			 /**
			  * Passes grade as an int extra to C_CoupleLevel.
			  */
			 public void to_CoupleLevel(int grade){
				 Bundle bundle = new Bundle();
				 final Intent intent1 = new Intent();
				 bundle.putInt("grade",grade);
				 intent1.putExtras(bundle);
				 intent1.setClass(this, C_CoupleLevel.class);
				 startActivity(intent1);
			}
			
			 /**
			  * System.exit(0) ends the whole process right after the launch request. In-memory
			  * state, such as the image loader cache and running threads, is lost, and only
			  * committed preferences survive.
			  */
			 public void to_CoupleResult(){
					final Intent intent = new Intent();
					intent.setClass(this, C_CoupleResult.class);
					startActivity(intent);
					System.exit(0);
				}
			
			 public void to_searchrunning(){
					final Intent intent = new Intent();
					intent.setClass(this, A_Acitvity_Search.class);
					startActivity(intent);
				}
			
			
			 /**
			  * Ends the process the same way as to_CoupleResult after asking for Invited_list.
			  */
			 public void to_InvitedList(){
				final Intent intent = new Intent();
				intent.setClass(this, Invited_list.class);
				startActivity(intent);
				System.exit(0);
			}
			
			 /**
			  * Finishes this screen after opening Invited_BePig, so back does not return here.
			  */
			 public void to_bePig(){
				 final Intent intent = new Intent();
					intent.setClass(this, Invited_BePig.class);
					startActivity(intent);
					finish();				
			}
			 
			 
			 /**
			  * Opens Notification_List with an empty extras bundle.
			  */
			 private void to_notification_center(){
			        final Intent intent1 = new Intent();
			        intent1.setClass(this, Notification_List.class);       
					Bundle bundle = new Bundle();
					intent1.putExtras(bundle);   
		       		this.startActivity(intent1); 
					}
			 
		 
			 /**
			  * Opens Setting_achieve with both "activity" and "item" set to 1.
			  */
			 public void to_achieve_setting(){
				 final Bundle bundle = new Bundle();
				  final Intent intent1 = new Intent();
				  bundle.putInt("activity",1);
				  bundle.putInt("item",1);
				  intent1.putExtras(bundle);
				  intent1.setClass(this, Setting_achieve.class);
				  startActivity(intent1);
				 }
			 
			 /**
			  * Passes the host account serial as "id", so "host" must be numeric.
			  */
			 public void to_Medal_list(){
				 final Bundle bundle = new Bundle();
				 final Intent intent1 = new Intent();
				  bundle.putInt("id",getHost());
				  intent1.putExtras(bundle);
				  intent1.setClass(this, A_ActivityMedalList.class);
				  startActivity(intent1);
				}
	
		 
			 public void to_runningRecord(){
					final Intent intent = new Intent();
					intent.setClass(this, RunningRecord.class);
					startActivity(intent);
			 }
			 
			 /**
			  * Zero for year, month and type is the same request setrunningrecord's button makes.
			  */
			 public void to_runningRecord2(){
					final Intent intent1 = new Intent();
					intent1.setClass(this, RunningRecord2.class);
			        Bundle bundle = new Bundle();
			        bundle.putInt("year",0);
			        bundle.putInt("month",0);
			        bundle.putInt("type",0);
			        intent1.putExtras(bundle);
			        startActivity(intent1);			 
			 }			 
		
			 
			 /**
			  * Ends the process after requesting C_CoupleStatus, like to_CoupleResult.
			  */
			 public void to_coupleStatus(){
					final Intent intent = new Intent();
					intent.setClass(this, C_CoupleStatus.class);
					startActivity(intent);
					System.exit(0);
			 }
			 
			 /**
			  * The to_activity*, toWebViewWithButton and to_WebViewwithPayment methods all pass
			  * the mission text under "mission". They differ only in the target screen: Content1,
			  * 2, 3 or 4.
			  */
			 public void to_activity(String mission){
			        final Intent intent1 = new Intent();
			        intent1.setClass(this, A_ActivityContent1.class);       
					Bundle bundle = new Bundle();
					bundle.putString("mission", mission);
					intent1.putExtras(bundle);   
		       		this.startActivity(intent1); 
					}
		
			 public void toWebViewWithButton(String mission){
			        final Intent intent1 = new Intent();
			        intent1.setClass(this, A_ActivityContent3.class);       
					Bundle bundle = new Bundle();
					bundle.putString("mission", mission);
					intent1.putExtras(bundle);   
		       		this.startActivity(intent1); 
					}
			 public void to_WebViewwithPayment(String mission){
			        final Intent intent1 = new Intent();
			        intent1.setClass(this, A_ActivityContent4.class);       
					Bundle bundle = new Bundle();
					bundle.putString("mission", mission);
					intent1.putExtras(bundle);   
		       		this.startActivity(intent1); 
					}		 			 
			 /**
			  * Opens Invited_Goodrunner for the given serial and finishes this screen; onCreate
			  * uses it when "nicerunner" is nonzero.
			  */
			 public void to_nicerunner(String serialno){
			        final Intent intent1 = new Intent();
			        intent1.setClass(this, Invited_Goodrunner.class); 		        
					Bundle bundle = new Bundle();
				 	bundle.putString("serialno",serialno);
					intent1.putExtras(bundle);   
		       		this.startActivity(intent1); 
		       		finish();	
			 }
		
			 public void to_activity2(String mission){
			        final Intent intent1 = new Intent();
			        intent1.setClass(this, A_ActivityContent2.class);       
					Bundle bundle = new Bundle();
					bundle.putString("mission", mission);
					intent1.putExtras(bundle);   
		       		this.startActivity(intent1); 
					}
			 public void to_activity3(String mission){
			        final Intent intent1 = new Intent();
			        intent1.setClass(this, A_ActivityContent3.class);       
					Bundle bundle = new Bundle();
					bundle.putString("mission", mission);
					intent1.putExtras(bundle);   
		       		this.startActivity(intent1); 
					}		
			 public void to_activity4(String mission){
			        final Intent intent1 = new Intent();
			        intent1.setClass(this, A_ActivityContent4.class);       
					Bundle bundle = new Bundle();
					bundle.putString("mission", mission);
					intent1.putExtras(bundle);   
		       		this.startActivity(intent1); 
					}				 
			 /**
			  * Resets the execution parameters, rebuilds the last saved run from "saverunninginfo"
			  * and opens ExecuteResult with its totals. A stored run and an end location of the
			  * form "lat,lng" are required, or the parsing throws before anything starts.
			  */
			 public void to_result(int missionNo,int CoupleNo){
					input_Int("TADist",0);
					input_Int("missionNo",missionNo);
					input_Int("groupNo",CoupleNo);

					input_Int("bestdist", 0);
					final String runninginfoString = output_String("saverunninginfo", null); 
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					RunningInfo r = gson.fromJson(runninginfoString, RunningInfo.class);
					String lastloc =r.getEndLoc();
					// An end location of "10.5,20.25" splits into two parts and becomes a
					// one-point trace at LatLng(10.5, 20.25).
					String[] position = lastloc.split(",");
					ArrayList<LatLng> traceOfMe = new ArrayList<LatLng>();
					LatLng mylatlng = new LatLng(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
					traceOfMe.add(mylatlng);	
			        final Intent intent1 = new Intent();
			        intent1.setClass(this, ExecuteResult.class);       
					Bundle bundle = new Bundle();
					// Each total is cut to an int and then widened to double: a distance of 1234.7
					// becomes 1234.0. tsec is duration times ten, so 95 becomes 950.0.
					bundle.putDouble("distancesum", r.getDistance().intValue());
					bundle.putDouble("caloriesum", r.getCalories().intValue());
					bundle.putDouble("tsec", r.getDuration().intValue()*10);
					bundle.putInt("tadistance", 0);
					bundle.putString("lastloc", r.getEndLoc());
					bundle.putParcelableArrayList("coordinates", traceOfMe);    
					intent1.putExtras(bundle);   
		       		this.startActivity(intent1);
		        	// The process ends right after the launch request, as in to_CoupleResult.
		        	System.exit(0);
					}	
			 
			 /**
			  * Same steps as to_result, but the target is ExecuteResult2.
			  */
			 public void to_result2(int missionNo,int CoupleNo){
					input_Int("TADist",0);
					input_Int("missionNo",missionNo);
					input_Int("groupNo",CoupleNo);
					input_Int("bestdist", 0);
					final String runninginfoString = output_String("saverunninginfo", null); 
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					RunningInfo r = gson.fromJson(runninginfoString, RunningInfo.class);
					String lastloc =r.getEndLoc();
					String[] position = lastloc.split(",");
					ArrayList<LatLng> traceOfMe = new ArrayList<LatLng>();
					LatLng mylatlng = new LatLng(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
					traceOfMe.add(mylatlng);	
			        final Intent intent1 = new Intent(); 
			        intent1.setClass(this, ExecuteResult2.class);       
					Bundle bundle = new Bundle();
					bundle.putDouble("distancesum", r.getDistance().intValue());
					bundle.putDouble("caloriesum", r.getCalories().intValue());
					bundle.putDouble("tsec", r.getDuration().intValue()*10);
					bundle.putInt("tadistance", 0);
					bundle.putString("lastloc", r.getEndLoc());
					bundle.putParcelableArrayList("coordinates", traceOfMe);     
					intent1.putExtras(bundle);   
		       		this.startActivity(intent1);
		        	System.exit(0);
					}
			 /**
			  * Stores the same four execution parameters as to_result, then opens ExecuteTool and
			  * ends the process.
			  */
			 public void toExecutionTool(int missionNo,int CoupleNo){ 
					input_Int("TADist",0);
					input_Int("missionNo",missionNo);
					input_Int("groupNo",CoupleNo);
					input_Int("bestdist", 0);
					final Intent intent1 = new Intent();
			        intent1.setClass(this, ExecuteTool.class);       
			        startActivity(intent1);
			        System.exit(0);
					}
			
			
			 /**
			  * Writes to the "execution_Paramter" file, not db_runnii. The value is committed
			  * through a new handle and again through the field.
			  */
			 public void input_Int(String key,int value){
			 	SharedPreferences sharedata = getSharedPreferences("execution_Paramter", 0); 
			 	sharedata.edit().putInt(key, value).commit();	
			 	execution_Paramter.edit().putInt(key, value).commit();
			  }	
			
			/**
			 * Yes finishes this activity; no only closes the dialog.
			 */
			private void back(int title){ //關掉app
				final Dialog dialog = new Dialog(this,R.style.TANCStyle);
				dialog.setContentView(R.layout.dialog_confirm_v1);
				TextView content = (TextView) dialog.findViewById(R.id.title);
				content.setText(title);
				Button btn = (Button) dialog.findViewById(R.id.button1);
				btn.setText(R.string.btn_yes);
				btn.setOnClickListener(new View.OnClickListener() { 	@Override public void onClick(View v) {				
                     finish();
					}});
				Button btn2 = (Button) dialog.findViewById(R.id.button2);
				btn2.setText(R.string.btn_no);
				btn2.setOnClickListener(new View.OnClickListener() {	@Override public void onClick(View v) {
						dialog.cancel();
					}});
				dialog.show();	
				}
			
			/**
			 * Fetches and parses the account on a worker thread; the parsed object stays local to
			 * that thread.
			 */
			private void confirmMissionList() {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						String path = null;
						Bundle myBundle = new Bundle();
						URL_Table url = new URL_Table();	 
						 path = url.getAccountbyIDwithToken();
						 HashMap<String, Object> account = new HashMap<String, Object>();
				 		    // Unlike getHost, this falls back to "0" when no host is stored.
				 		    account.put("serialNo",Integer.parseInt(getSharedPreferences("account", 0).getString("host", "0")));
							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("account", account);
							dataMap.put("token", getToken());
						   Gson g = new Gson();
							 String jst = g.toJson(dataMap);	
							try {
							String activeResult= HttpUtile.getHtmlByPost(path, jst);	
							JSONObject myJSon2 = new JSONObject(activeResult);
							String data = myJSon2.getString("account"); 
								 Gson gson = new Gson();
									Account account1 = gson.fromJson(data,Account.class);	
							} catch (Exception e) {
							e.printStackTrace();
							}
						}
					});
					thread.start();
				}
			
			
			 private ViewGroup.LayoutParams view_circle(int x,int y,int w,int h){ // scales 720x1280 layout coordinates to the screen
					FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// On a 1080x1920 screen both factors are 1.5, so x=100 maps to a left margin
					// of 150 pixels.
					double getx = (double) (dm_w / 720d);
					double gety = (double) (dm_h / 1280d);
					user.leftMargin=(int) (x * getx);
					user.topMargin=(int) (y * gety);
					// Width and height both use the horizontal factor, so equal w and h give a
					// square view on any aspect ratio.
					user.width=(int) (w* getx);
					user.height=(int) (h* getx);
					return user;
				}
			 
			 
			 
			 
		/**
		 * Grid adapter for achievement tiles. setMission must supply a list of Achievements before
		 * the adapter is attached, since getCount reads its size.
		 */
		class img_list extends BaseAdapter {
				private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
				private ArrayList achieveList;

				public void setImg(HashMap pic) {
				}

				public void setMission(ArrayList m) {
					achieveList = m;
				}

				@Override
				public int getCount() {
					return achieveList.size();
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
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = convertView;
					ViewHolder holder = null;
					// Views are inflated and looked up only for new rows; recycled rows reuse the
					// holder kept in the view tag. The typeface is loaded from assets once per new
					// row.
					if (convertView == null) {
						view = getLayoutInflater().inflate(
								R.layout.grid_item_4, parent, false);
						holder = new ViewHolder();
						holder.image = (ImageView) view
								.findViewById(R.id.image);
						holder.image2 = (ImageView) view
								.findViewById(R.id.star);
						holder.dist = (TextView) view
								.findViewById(R.id.dist);
					    holder.dist.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/trade.ttf"));
					    holder.img = (ImageView) view
								.findViewById(R.id.foot);
						view.setTag(holder);
					} else {
						holder = (ViewHolder) view.getTag();
					}
					Achievements achievement = (Achievements) achieveList
							.get(position);
				    // Competition entries get the mark icon. Every other entry is explicitly set
				    // back to noimg, so a recycled row drops a previous mark.
				    if  (achievement.isCompetition()){
				    	holder.image2.setBackgroundResource( R.drawable.icon_mark);
				    }else{
				    	holder.image2.setBackgroundResource(R.drawable.noimg);
				    }
					
				    // Integer division by 1000 truncates: 999 gives 0, which blanks the label and
				    // shows no run logo, while 2500 gives "2K ".
				    int km = achievement.getDistance().intValue()/1000;
				    UnitTrans  unit = new UnitTrans(); 
				    if(km < 1){
				    	holder.dist.setText(" ");
				    	holder.img.setBackgroundResource(R.drawable.noimg);
				    }else{	
				    	holder.dist.setText(km+"K ");
				    	holder.img.setBackgroundResource(R.drawable.icon_run_logo);				    	
				    }

					// The listener fades an image in the first time its URI finishes loading.
					imageLoader.displayImage(achievement.getImageUrl(),
							holder.image, options, animateFirstListener);
					return view;
				}

				private class ViewHolder {
					public ImageView image;
					public ImageView img;
					public ImageView image2;
					public TextView dist;
				}
		}
			 
			/**
			 * Grid adapter for vendor icons. setMission must supply Vendor objects, and each icon
			 * gets rounded corners from AnimateFirstDisplayListener2.
			 */
			class group_list extends BaseAdapter {
			private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener2();
			private ArrayList groupList;
			public void setImg(HashMap pic) {
					}

					public void setMission(ArrayList m) {
						groupList = m;
					}

					@Override
					public int getCount() {
	
						return groupList.size();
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
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = convertView;
						ViewHolder holder = null;
						if (convertView == null) {
							view = getLayoutInflater().inflate(
									R.layout.grid_item_group, parent, false);
							holder = new ViewHolder();
							holder.image = (ImageView) view
									.findViewById(R.id.image);
							
							view.setTag(holder);
						} else {
							holder = (ViewHolder) view.getTag();
						}
									
					   Vendor v = (Vendor) groupList.get(position);
					
						imageLoader.displayImage(v.getIconUrl(),
								holder.image, options, animateFirstListener);
						return view;
				}
		
				private class ViewHolder {
					public ImageView image;
				}
			}
			

			/**
			 * Lists the mission categories. There are six rows without a vendor; with one, a
			 * banner row is added at the top, for seven rows. category needs at least six entries
			 * in either case.
			 */
			class categoryType extends BaseAdapter {
				private Vendor vendor = null;
				private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
				private String[] category;

				public void setVendor(Vendor v) {
					vendor = v;
				}

				public void setCotegory(String[] s) {
					category = s;
				}

				@Override
				public int getCount() {
					if (vendor == null) {
						return 6;
					} else {
						return 7;
					}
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
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = convertView;
					ViewHolder holder = null;
					if (convertView == null) {
						view = getLayoutInflater().inflate(
								R.layout.list_missiontype, parent, false);
						holder = new ViewHolder();
						holder.image = (ImageView) view
								.findViewById(R.id.image);
						holder.index = (ImageView) view
								.findViewById(R.id.index);
						view.setTag(holder);
					} else {
						holder = (ViewHolder) view.getTag();
					}
					// The "new" badge sits on the row that opens the new missions (mission2) and on
					// the one that opens the news (mission3). That is position 1 or 4 without a
					// vendor, and 2 or 5 with one.
					// The badge shows while the mission count differs from its loc_ copy.
					if (vendor == null) {
						if(position == 1){
							 int newMes =  output_int("mission2",0);
							 int oldMes =  output_int("loc_mission2",0);
							if(newMes != oldMes){
								holder.index.setBackgroundResource(
										R.drawable.index_new);
							}else{
								holder.index.setBackgroundResource(R.drawable.noimg);
							}
						}else if(position == 4){
							 int newMes =  output_int("mission3",0);
							 int oldMes =  output_int("loc_mission3",0);
							if(newMes != oldMes){
								holder.index.setBackgroundResource(
										R.drawable.index_new);
							}else{
								holder.index.setBackgroundResource(R.drawable.noimg);
							}						
						}else{
							holder.index.setBackgroundResource(R.drawable.noimg);
						}
						
						imageLoader.displayImage(category[position],
								holder.image, options, animateFirstListener);
					} else {
						if(position == 2){
							 int newMes =  output_int("mission2",0);
							 int oldMes =  output_int("loc_mission2",0);
							if(newMes != oldMes){
								holder.index.setBackgroundResource(
										R.drawable.index_new);
							}else{
								holder.index.setBackgroundResource(R.drawable.noimg);
							}
						}else if(position == 5){
							 int newMes =  output_int("mission3",0);
							 int oldMes =  output_int("loc_mission3",0);
							if(newMes != oldMes){
								holder.index.setBackgroundResource(
										R.drawable.index_new);
							}else{
								holder.index.setBackgroundResource(R.drawable.noimg);
							}						
						}else{
							holder.index.setBackgroundResource(R.drawable.noimg);
						}
						
						
						// With a vendor, row 0 shows its banner and each later row shows the
						// category one before it: position 3 loads category[2].
						if (position == 0) {
							imageLoader.displayImage(vendor.getBannerUrl(),
									holder.image, options, animateFirstListener);
						} else {
							imageLoader.displayImage(category[position - 1],
									holder.image, options, animateFirstListener);
						}
					}
					return view;
				}

	
				private class ViewHolder {
					public ImageView image;
					public ImageView index;
				}
			}
			
			/**
			 * Shared by every adapter that uses this listener type for the life of the process. A
			 * URI's first completed load fades in over 500 ms, and later loads appear at once.
			 */
			private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

				static final List<String> displayedImages = Collections
						.synchronizedList(new LinkedList<String>());

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						// The lookup happens before the add, so only the first completion for a
						// URI counts as first. The synchronized wrapper guards each single call.
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
						} else {
							imageView.setImageBitmap(loadedImage);
						}
						displayedImages.add(imageUri);
					}
				}
			}	
			
			/**
			 * Rounds every loaded bitmap with radius 25 and fades it in on first display. It keeps
			 * its own URI list, so images seen by the other listener still fade here.
			 */
			private static class AnimateFirstDisplayListener2 extends
			SimpleImageLoadingListener {

				static final List<String> displayedImages = Collections
						.synchronizedList(new LinkedList<String>());

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if (firstDisplay) {
							BitmapCircle  bb = new BitmapCircle();
							imageView.setImageBitmap(bb.toRoundCorner( loadedImage, 25));
							FadeInBitmapDisplayer.animate(imageView, 500);
						} else {
							BitmapCircle  bb = new BitmapCircle();
							imageView.setImageBitmap(bb.toRoundCorner( loadedImage, 25));
						}
						displayedImages.add(imageUri);
					}
				}
			}
	
}
