/*
 * Runs a paired-running screen: a header with the partner's avatar, name and slogan, a frame that
 * slides to show both sides' distance and calorie totals, and a list of messages between the pair.
 * onCreate reads preferences, builds the views, then starts two fetches. GetCoupleINFO loads the
 * pairing summary and hands it to the coupleInfo handler; GetCoupleInfo loads the message list and
 * hands it to mHandler_coupleinfo. Each network call runs on a new Thread and passes its result
 * back to a main-thread Handler as the Bundle string "response". Each send (text, sticker, photo,
 * treadmill record) posts a CoupleInfo and then reloads the list. groupNo, host_id, guest_Id and
 * the four position-keyed maps are shared by these steps.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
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
import com.raldatix.bean.CoupleInfo;
import com.raldatix.bean.CoupleInfoId;
import com.raldatix.bean.CoupleNew;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.AmberPic;
import com.raldatix.lookuptable.Circle_Map;
import com.raldatix.lookuptable.FoodImg;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.InjectionFilter;
import com.raldatix.model.RealPathUtil;
import com.raldatix.model.UnitTrans;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class C_CoupleStatus extends Activity{
	
	/**
	 * open_btn lives in the action bar's custom view and shows whether the frame is slid up;
	 * btn_quit is built in code by quite() and later changed by the coupleInfo and quit handlers.
	 */
	private Button open_btn,camera_btn,chat_btn,sticker_btn,btn_quit,map_btn;
	private FrameLayout frame,frame2;
	
	DisplayImageOptions options;
    private ImageView Guest_img,show_treadmill;
    private ProgressBar Progressbar1,Progressbar2;
    /**
     * Guest_account holds the partner's raw account JSON as imgHandler received it and is passed
     * on to the profile screen. g_img is the partner's image string for the map screen.
     * treadmillurl stays null until a treadmill photo upload returns a link, and the treadmill
     * dialog's done button refuses to send until it is set.
     */
    private String Guest_account=null,g_img,treadmillurl=null;
    private TextView Guest_name,Guest_slogan,intro;
    private ListView listview;
    private RelativeLayout.LayoutParams mLayoutParams;
    private DisplayMetrics mPhone;
    private MyReceiver receiver;
    
    /**
     * coupletype keeps its default 2 until the coupleInfo handler replaces it with the server's
     * value, so the chat button's power check uses 2 until then. dm_w and dm_h are screen pixels,
     * and the two heights are scaled from a 1280-pixel reference height in findView.
     */
    private int groupNo,host_id,guest_Id,dm_w,dm_h,profilebar_height,runningInfo_height,runniipower=0,coupletype=2,langIs;
    private int[] listbg={R.drawable.noimg,R.drawable.noimg,R.drawable.noimg,R.drawable.noimg};
    /**
     * record holds the unlocked-sticker code read once in onCreate: at least three hex digits,
     * each digit encoding two tab rows (see showsticker).
     */
    private String record;
    private boolean pushsticker=true;
    /**
     * Both temp files are named from the clock when the activity object is built and sit in the
     * external storage root. tempFile receives camera shots and their crops; tempFile2 receives
     * crops of gallery picks.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
    private File tempFile2 = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	/**
	 * True while the status frame is slid up under the profile bar; open_btn, a tap on the frame
	 * and list scrolling all read and flip it.
	 */
	private Boolean mState = false;
	/**
	 * Each map is keyed by list position as a decimal string ("0", "1", ...) and is rebuilt on
	 * every list load. totalInfo holds the CoupleInfo, hostpic and guestpic hold the image for
	 * each side, and allPic holds the tap action.
	 */
	private HashMap hostpic,guestpic,totalInfo,allPic;
	/**
	 * Last pairing record from the coupleInfo handler; quitActivity changes its end date and sends
	 * it back, so the quit button only works after that handler has run.
	 */
	private CoupleNew coupleinfo;
	private Lang lang;
	/**
	 * Placeholder image address used for locked cells in the sticker grids.
	 */
	private String noImg="https://i.imgur.com/KJ3nrFS.png?1";
	ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Request codes come in chains: 1 (camera) leads to a crop under 2; 3 (gallery) leads to a
	 * crop under 4; 5 (treadmill camera) leads to a crop under 6. onActivityResult routes each
	 * one.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 3;
	private static final int CROP_BIG_PICTURE = 2;
	private static final int CHOOSE_BIG_PICTURE = 4;
	private static final int TAKE_BIG_PICTURE = 1;
 	private static final int TAKE_BIG_PICTURE2 = 5;
	private static final int CROP_BIG_PICTURE2 = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couple_status);
		setGA("C_CoupleStatus");//GA
		lang=new Lang();//Set lang
		langIs=get_Lang();//Get Lang
		
		receiver = new MyReceiver(new Handler()); 
        registerReceiver(receiver, new IntentFilter("some.action")); 
		
		SharedPreferences host_info = getSharedPreferences("db_runnii",0);
		// Parses the pairing number from "coupleno"; the fallback "  " is not a number, so a
		// missing key throws NumberFormatException here and the screen cannot open.
		groupNo = Integer.parseInt(host_info.getString("coupleno", "  "));
		record = host_info.getString("sticker", "000");
		// The power value is read once here; the chat button compares it against 270000 when
		// coupletype is not 1.
		runniipower= Integer.parseInt(host_info.getString("power", "0"));
		// status picks the header, title and frame background variants: 2 selects one set and any
		// other value selects the other.
		int status = host_info.getInt("coupletype", 0);
		
		setActionbar(status);
        // findView must run before the fetches and before quite(): it measures the screen (dm_w,
        // dm_h), creates frame, frame2, intro and the list, and adds the profile header that the
        // handlers fill later.
        findView(status);
        SharedPreferences account = getSharedPreferences("account",0);
        // Same rule as groupNo: host_id must be a numeric string under "host" in the "account"
        // preferences, or parsing throws.
        host_id = Integer.parseInt(account.getString("host", "eer"));
        
        // Both calls only start threads. Their handlers run on the main thread after onCreate
        // returns, so quite() below has created btn_quit before the coupleInfo handler changes it.
        GetCoupleINFO(groupNo);
	    GetCoupleInfo(groupNo);

	    listview.setOnItemClickListener(itemlistener);
	    quite();
     }
	
	/**
	 * Reads the tap action that mHandler_coupleinfo stored for the row. "map" opens the map,
	 * "null" and "text" do nothing, and any other value is an image address shown full size by
	 * ShowPush.
	 */
	private AdapterView.OnItemClickListener itemlistener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String a = (String) allPic.get(Integer.toString(position));
			CoupleInfo info =(CoupleInfo) totalInfo.get(Integer.toString(position));
			// "null" is the marker for a sticker posted without a location, not a missing entry;
			// info is looked up but not used for the choice.
			if(!a.equalsIgnoreCase("null")){
				if(a.equalsIgnoreCase("map")){
					to_map();
				}else if(!a.equalsIgnoreCase("text")) {
					ShowPush(a);
				}
			}
			
		}
	};
	
	/**
	 * Builds a new tracker on each call and sends one screen-view hit under the given name.
	 */
	private void setGA (String name) //GA
	{
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	/**
	 * Returns the saved session token, or null if none is saved; GetProfileView sends it with the
	 * partner lookup.
	 */
	private String getToken()
	{
		SharedPreferences map = getSharedPreferences("account", 0);
		String token = map.getString("token", null);
		return token;
	}
	
	/**
	 * Sends one analytics event with category "Button", action "Couple_button" and the given
	 * label; each send button calls it before acting.
	 */
	private void setEvent (String action) //GA
	{
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
	   	mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Button")
	    .setAction("Couple_button")
	    .setLabel(action)
	    .build());
	}

		/**
		 * Registered in onCreate for the "some.action" broadcast; each broadcast reloads the
		 * message list.
		 */
		public class MyReceiver extends BroadcastReceiver { 

		    private final Handler handler; // Handler used to execute code on the UI thread

		    public MyReceiver(Handler handler) { 
		        this.handler = handler; 
		        } 
		    @Override 
		    public void onReceive(Context context, Intent intent) { 
		        // Posts to the Handler that was created on the main thread in onCreate, so
		        // GetCoupleInfo is started from that thread. Any exception is swallowed, so a
		        // failed reload leaves the old list on screen.
		        handler.post(new Runnable() { 
		            @Override
		            public void run() { 
		            	try{
		            		GetCoupleInfo(groupNo);
		            	}catch (Exception e) {
						}
		            } 
		        });
		        }
		}
	/**
	 * Writes an int into the "db_runnii" preferences with commit(), which saves synchronously
	 * before returning; to_main and to_CoupleResult use it to reset "unread" to 0.
	 */
	public void input_Int(String key,int value) //Input int
	{  
		SharedPreferences map = getSharedPreferences("db_runnii", 0);  
		SharedPreferences.Editor sharedata = map.edit();  
		sharedata.putInt(key, value);  
		sharedata.commit();
	}	
	/**
	 * Gives "IMG_" followed by the current date and time to the second, plus ".jpg".
	 */
	private String getPhotoFileName() {
	    Date date = new Date(System.currentTimeMillis());
	    SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
	    return dateFormat.format(date) + ".jpg";
	}
	
    public void show_info(String s)
	{
		Context context = getApplicationContext();
	    int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, s, duration);
		toast.show();
	}
    /**
     * Language index from preferences, default 0. Elsewhere 0 selects AmberPic.pushImag and any
     * other value selects pushImagEN.
     */
    private int get_Lang() //Get language
 	{
 		SharedPreferences map = getSharedPreferences("db_runnii", 0);
 		int Langis = map.getInt("lang", 0);

 		return Langis;
 	}
    /**
     * Reads the same "sticker" preference as record in onCreate.
     */
    private String get_sticker() //Get unlocked stickers
 	{
    	String ss ;
 		SharedPreferences map = getSharedPreferences("db_runnii", 0);
 		ss = map.getString("sticker", "000");

 		return ss;
 	}
	/**
	 * Back goes through to_main rather than finishing, so "unread" is cleared and the main screen
	 * is started.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==KeyEvent.KEYCODE_BACK){
			to_main();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	} 
    @Override
	  protected void onDestroy() {
	   super.onDestroy();
	  }
    /**
     * The action bar's home item takes the same path as the back key.
     */
    @Override
   	public boolean onOptionsItemSelected(MenuItem item) {
   		switch(item.getItemId())
   		{
   			case android.R.id.home: 
   				to_main();
   				break;
   		}
   		return super.onOptionsItemSelected(item);
   	}
    /**
     * Scroll listener on the message list: the first touch-scroll slides the status frame up if it
     * is down.
     */
    private AbsListView.OnScrollListener btn2=new AbsListView.OnScrollListener(){

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState) 
			{ 
				case SCROLL_STATE_IDLE: 
					break; 
				case SCROLL_STATE_TOUCH_SCROLL: 
					// Scrolling only ever slides the frame up; sliding it back down needs open_btn
					// or a tap on the frame.
					if(mState == false)
					{
						new MoveTask().execute(true);
						open_btn.setBackgroundResource(R.drawable.btn_expand);
						mState = true;
					}
					break; 
				case SCROLL_STATE_FLING: 
					break; 
			} 
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};
    /**
     * Shared click handler for the four send buttons and the status frame.
     */
    private View.OnClickListener btn=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				// R.id.button1 is the button held in map_btn, but it opens the treadmill-record
				// dialog.
				case R.id.button1:
					setEvent("sendMessageToPartnerWithTreadmillRecord");
					getTreadmill();
					break;
				// A tap on the frame toggles it exactly like open_btn in the action bar, and both
				// update the same mState.
				case R.id.content_frame:
					if (mState){
						new MoveTask().execute(false);
						mState = false;
						open_btn.setBackgroundResource(R.drawable.btn_collapse);
					}else {
						new MoveTask().execute(true);
						open_btn.setBackgroundResource(R.drawable.btn_expand);
						mState = true;
					}
					break;

				case R.id.camera:
					setEvent("sendMessageToPartnerWithImage");
					getImagePic();
					break;

				case R.id.sticker:
					setEvent("sendMessageToPartnerWithSticker");
					// Uses the sticker code read in onCreate, so stickers unlocked while this
					// screen is open appear only after a restart.
					showsticker(record);
					break;

				case R.id.chat:
					setEvent("sendMessageToPartnerWithText");
					// When coupletype is 1, text is always allowed. Otherwise at least 270000
					// power is needed; below that a dialog explains the lock.
					if(coupletype==1){
						inputText();
					}else{
						if(runniipower>=270000){
							inputText();
						}else{
							Low_RUNNiiPower();
						}
					}

					break;
			}
		}
	};
	/**
	 * Animates the status frame's top margin in 21 steps on the UI thread, with 15 ms between
	 * steps in the background.
	 */
	private class MoveTask extends AsyncTask<Boolean, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// true runs steps 1..20, moving the frame up by about its own height; false runs 20..0
			// and ends at step 0, which puts the margin back at profilebar_height.
			if(params[0] == true)
			{
				for(int i=1;i<21;i++)
				{
					publishProgress(i);
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {}
				}
				
			}else {
				for(int i=20;i>-1;i--)
				{
					publishProgress(i);
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {}
				}
				
			}
			return true;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Integer arithmetic, divided left to right. With runningInfo_height 405: 405*79 =
			// 31995, /80 = 399, /20 = 19 per step, so step 20 gives y = 380 and the top margin
			// becomes 135 - 380 = -245.
			int y = values[0] * (runningInfo_height * 79/80/20);
			
			mLayoutParams.topMargin = profilebar_height - y;
            frame.setLayoutParams(mLayoutParams);
		}
    }
	/**
	 * Treadmill-record dialog: the user types a distance and takes a photo. The photo is uploaded
	 * first; done then posts it, adds the distance on the server and notifies the partner.
	 */
	public void getTreadmill()
	{
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);  //先得到構造器
        dialog.setContentView(R.layout.dialog_treadmill);
        final Button cancel=(Button)dialog.findViewById(R.id.btn1);
        final Button done=(Button)dialog.findViewById(R.id.btn2);
        final Button img=(Button)dialog.findViewById(R.id.pic4);
        // Progressbar2 and show_treadmill are fields reset each time this dialog opens; the crop
        // result and showtreadmill always use the latest dialog's views.
        Progressbar2 = (ProgressBar)dialog.findViewById(R.id.progressBar1);
        Progressbar2.setVisibility(View.INVISIBLE);
        final TextView tv=(TextView)dialog.findViewById(R.id.addnew);
        final TextView title=(TextView)dialog.findViewById(R.id.text1);
        final EditText dist = (EditText)dialog.findViewById(R.id.dist);
        show_treadmill = (ImageView)dialog.findViewById(R.id.pic3);
        title.setText(R.string.title_take_pic);
        tv.setText(R.string.label_take_pic);
        tv.setTextColor(Color.rgb(200, 200, 200));
        
        dist.setHint(R.string.label_input_dist);
		dist.setHintTextColor(Color.rgb(180, 180, 180));
		// When the distance field gets focus, the dialog window is told to keep the soft keyboard
		// visible.
		dist.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			//setSoftInputMode
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
        img.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes into tempFile; request 5 leads to a crop and then an upload
				// through updateImage2.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, TAKE_BIG_PICTURE2);
			}
		});
        cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
        done.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Needs both a non-empty distance and a finished upload (treadmillurl set), else a
				// short toast explains what is missing.
				if(dist.getText().toString().equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(),R.string.show_dist, 0).show();
				}else if(treadmillurl==null){
					Toast.makeText(getApplicationContext(),R.string.show_img, 0).show();
				}else {
					Progressbar2.setVisibility(View.VISIBLE);
					insetPic(treadmillurl);
					// parseInt accepts only an integer string. The value is added unchanged to
					// this user's distance on the server with target increment 0, and that update
					// ends by calling to_main.
					downLoadCoupletoUpDateDist(Integer.parseInt(dist.getText().toString()),0);
					sendNotificationInvited("push",2,0.0f);
					dialog.cancel();
				}
			}
		});   
        dialog.show();
	}
	/**
	 * Lets the user pick the photo source; both paths end in a 300x300 crop and an upload that
	 * becomes a photo message.
	 */
	public void getImagePic()
	{
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);  //先得到構造器
        dialog.setContentView(R.layout.dialog_setpic);
        final Button btn1=(Button)dialog.findViewById(R.id.button1);
        final Button btn2=(Button)dialog.findViewById(R.id.button2);
        btn1.setText(R.string.btn_camera);
        btn2.setText(R.string.btn_gallery);
        btn1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera saves to tempFile; request 1 then crops that same file in place.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                // 拍照界面，按返回鍵 返回的requestCode 为 TAKE_BIG_PICTURE
                startActivityForResult(intent, TAKE_BIG_PICTURE);
                dialog.cancel();
			}
		});
        btn2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setType("image/*");
                // Opens any image picker; request 3 resolves the picked item to a file before
                // cropping into tempFile2.
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // 打开系统相册的 requestCode 为 PHOTO_REQUEST_GALLERY
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                dialog.cancel();
			}
		});
        dialog.show();
	}
	/**
	 * Lock dialog shown when the chat button fails the power check; its texts come from Lang for
	 * the current language and OK just closes it.
	 */
	public void Low_RUNNiiPower()
	{
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);  //先得到構造器
        dialog.setContentView(R.layout.dialog_lock);
        final TextView tv=(TextView)dialog.findViewById(R.id.text1);
        ImageView luck=(ImageView)dialog.findViewById(R.id.luck);
        luck.setBackgroundResource(R.drawable.runniipower_img);
        final TextView title=(TextView)dialog.findViewById(R.id.title);
        title.setText(lang.runniipower(langIs));
        TextView action=(TextView)dialog.findViewById(R.id.text2);
		Button cancel=(Button)dialog.findViewById(R.id.button1);
		action.setText(" ");
		action.setTextSize(10.0f);
		cancel.setText("OK");
		
        //取消键的事件处理
		cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tv.setTextSize(15.0f);
		// Gravity value 3 is Gravity.LEFT.
		tv.setGravity(3);
		tv.setText(lang.runniipower2(langIs));
        dialog.show();
	}
	
	/**
	 * Builds a four-tab sticker picker. Each of the first three characters of sr is one hex digit
	 * d that sets two rows of one tab: d%4 picks the first row's count and d/4 the second row's,
	 * through a = {3,6,6,9}. For example, digit B (11) gives 11%4 = 3 → 9 and 11/4 = 2 → 6
	 * unlocked cells.
	 */
	public void showsticker(String sr)
   	{
   		
   		char[] CharArray = sr.toCharArray();
   		final String sticker1 = Character.toString(CharArray[0]);
   	    final String sticker2 = Character.toString(CharArray[1]);
   	    final String sticker3 = Character.toString(CharArray[2]);
   	    
   	    // Any non-hex character throws NumberFormatException and a string shorter than three
   	    // characters throws on the array index, so sr must hold three hex digits. F (15) gives at
   	    // most index 3, the last entry of a.
   	    final int s1 = Integer.parseInt(sticker1, 16)%4;
   	    final int s2 = Integer.parseInt(sticker1, 16)/4;
   	    final int s3 = Integer.parseInt(sticker2, 16)%4;
   	    final int s4 = Integer.parseInt(sticker2, 16)/4;
   	    final int s5 = Integer.parseInt(sticker3, 16)%4;
   	    final int s6 = Integer.parseInt(sticker3, 16)/4;
   	    
   	    
   	    // Maps an index 0..3 to the number of unlocked cells in a row of nine.
   	    final int[] a = {3,6,6,9};
   	    
   	    final Dialog dialog = new Dialog(this, R.style.TANCStyle);  //先得到構造器
        dialog.setContentView(R.layout.dialog_stickers);
   	 	TabHost tabs= (TabHost) dialog.findViewById(android.R.id.tabhost);
   	    tabs.setup();
   	    tabs.setCurrentTab(0);

   	    GridView gridview1 = (GridView) dialog.findViewById(R.id.bg);
   	    GridView gridview2 = (GridView) dialog.findViewById(R.id.bg1);
   	    GridView gridview3 = (GridView) dialog.findViewById(R.id.bg2);
   	    GridView gridview4 = (GridView) dialog.findViewById(R.id.bg3);
   	    
   	    gridview1.setNumColumns(3);
	    gridview2.setNumColumns(3);
	    gridview3.setNumColumns(3);
	    gridview4.setNumColumns(3);
	    
	    ItemAdapter it = new ItemAdapter();
   	    // The first tab is never locked: both rows show all nine stickers, numbered 1..9 and
   	    // 11..19.
   	    it.stickerimg(0,9,9);
   	    gridview1.setAdapter(it);
   	    
   	    ItemAdapter it2 = new ItemAdapter();
   	    it2.stickerimg(2,a[s1],a[s2]);
   	    gridview2.setAdapter(it2);
   	    
   	    ItemAdapter it3 = new ItemAdapter();
   	    it3.stickerimg(4,a[s3],a[s4]);
   	    gridview3.setAdapter(it3);
   	    
   	    ItemAdapter it4 = new ItemAdapter();
   	    it4.stickerimg(6,a[s5],a[s6]);
   	    gridview4.setAdapter(it4);
   	    
   	    // Tab one: cells 0..8 send stickers 1..9 and cells 9..17 send 11..19, skipping 10 to match
   	    // ItemAdapter.stickerimg's numbering.
   	    gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

   	        @Override
   	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {  
   	        	// In this tab the partner is notified before the sticker is posted and on every
   	        	// tap, because no cell here is locked.
   	        	sendNotificationInvited("push",2,0.0f);
   	        	if(position<9){
   	        		int number = position+1;
   	        		
   	        		insertsticker(number);
	            	 downLoadCoupletoUpDate(number);
	            	 dialog.cancel();
   	        
   	        	}else{
   	        		// Position 9 maps to 11 and position 17 to 19.
   	        		int number = position+2;
   	        		insertsticker(number);
	            	 downLoadCoupletoUpDate(number);
	            	 dialog.cancel();
   	        	}
   	        	 	        
   	        }
   	    });
   	    
   	    gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

   	        @Override
   	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
   	        	// Tab two: an unlocked cell in row one (position < a[s1]) sends 21+position, i.e.
   	        	// 21..29; an unlocked cell in row two sends 22+position, so position 9 becomes 31.
   	        	// Locked cells show a toast instead.
   	        	if(position<9)
   	        	{
   	        		if(position<a[s1]){
		   	        	 int number = 21+position;
		            	 insertsticker(number);
		            	 downLoadCoupletoUpDate(number);
		            	 dialog.cancel();
		            	 sendNotificationInvited("push",2,0.0f);
   	        		}else{
   	        			Toast.makeText(getApplicationContext(),R.string.show_lock, 0).show();
   	        		}
   	        	}else{
   	        		if(position<9+a[s2]){
		   	        	 int number = 22+position;
		            	 insertsticker(number);
		            	 downLoadCoupletoUpDate(number);
		            	 dialog.cancel();
		            	 sendNotificationInvited("push",2,0.0f);
   	        		}else{
   	        			Toast.makeText(getApplicationContext(),R.string.show_lock, 0).show();
   	        		}
   	        	}
   	        }
   	    });
   	    
   	    gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

   	        @Override
   	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {  

   	        	// Same scheme with base 41: row one sends 41..49 and row two sends 51..59, locked
   	        	// by a[s3] and a[s4].
   	        	if(position<9)
   	        	{
   	        		if(position<a[s3]){
		   	        	 int number = 41+position;
		            	 insertsticker(number);
		            	 downLoadCoupletoUpDate(number);
		            	 dialog.cancel();
		            	 sendNotificationInvited("push",2,0.0f);
   	        		}else{
   	        			Toast.makeText(getApplicationContext(),R.string.show_lock, 0).show();
   	        		}
   	        	}else{
   	        		if(position<9+a[s4]){
		   	        	 int number = 42+position;
		            	 insertsticker(number);
		            	 downLoadCoupletoUpDate(number);
		            	 dialog.cancel();
		            	 sendNotificationInvited("push",2,0.0f);
   	        		}else{
   	        			Toast.makeText(getApplicationContext(),R.string.show_lock, 0).show();
   	        		}
   	        	}
   	        }
   	    });
   	    gridview4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

   	        @Override
   	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 

   	        	 // Same scheme with base 61: row one sends 61..69 and row two sends 71..79, locked
   	        	 // by a[s5] and a[s6].
   	        	 if(position<9)
  	        	{
  	        		if(position<a[s5]){
		   	        	 int number = 61+position;
		            	 insertsticker(number);
		            	 downLoadCoupletoUpDate(number);
		            	 dialog.cancel();
		            	 sendNotificationInvited("push",2,0.0f);
  	        		}else{
  	        			Toast.makeText(getApplicationContext(),R.string.show_lock, 0).show();
  	        		}
  	        	}else{
  	        		if(position<9+a[s6]){
		   	        	 int number = 62+position;
		            	 insertsticker(number);
		            	 downLoadCoupletoUpDate(number);
		            	 dialog.cancel();
		            	 sendNotificationInvited("push",2,0.0f);
  	        		}else{
  	        			Toast.makeText(getApplicationContext(),R.string.show_lock, 0).show();
  	        		}
  	        	}
   	        }
   	    });
   	 	TabHost.TabSpec tspec1 = tabs.newTabSpec("Tab1");
   	    // getView here is the activity's one-argument helper that builds a tab icon, not an
   	    // adapter method.
   	    tspec1.setIndicator(getView(R.drawable.tab_sticker1));
   	    tspec1.setContent(R.id.bg);
   	    tabs.addTab(tspec1);
   	                         
   	    TabHost.TabSpec tspec2 = tabs.newTabSpec("Tab2");
   	    tspec2.setIndicator(getView(R.drawable.tab_sticker2));
   	    tspec2.setContent(R.id.bg1);
   	    tabs.addTab(tspec2);
   	    
   	    TabHost.TabSpec tspec3 = tabs.newTabSpec("Tab3");
   	    tspec3.setIndicator(getView(R.drawable.tab_sticker3));
   	    tspec3.setContent(R.id.bg2);
   	    tabs.addTab(tspec3);
   	    
   	    TabHost.TabSpec tspec4 = tabs.newTabSpec("Tab4");
   	    tspec4.setIndicator(getView(R.drawable.tab_sticker4));
   	    tspec4.setContent(R.id.bg3);
   	    tabs.addTab(tspec4);
   	    
   	    dialog.show();        
   	} 
	
	/**
	 * Grid adapter for one sticker tab; stickerimg must be called before the adapter is attached,
	 * or getCount fails on a null map.
	 */
	class ItemAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		private HashMap stickerList;

		/**
		 * Fills cells 0..17 with image addresses. Cell i < count1 shows sticker item*10+i+1, and
		 * cell i in 9..17 with i < count2+9 shows (item+1)*10+(i-8); other cells get the
		 * placeholder. For example, item 2 with count1 6 gives stickers 21..26 in cells 0..5 and
		 * placeholders in 6..8.
		 */
		public void stickerimg(int item,int count1,int count2) {
			AmberPic img = new AmberPic();
			stickerList = new HashMap();
			for (int i = 0; i < 9; i++) {
				if (i < count1) {
					// A language index of 0 selects pushImag; any other value selects pushImagEN
					// for the same sticker number.
					if (langIs == 0) {
						stickerList.put(Integer.toString(i), img.pushImag(item * 10 + (i + 1)));
					} else {
						stickerList.put(Integer.toString(i), img.pushImagEN(item * 10 + (i + 1)));
					}

				} else {
					stickerList.put(Integer.toString(i), noImg);
				}

			}
			for (int i = 9; i < 18; i++) {
				if (i < count2 + 9) {
					if (langIs == 0) {
						stickerList.put(Integer.toString(i), img.pushImag((item + 1) * 10 + (i - 8)));
					} else {
						stickerList.put(Integer.toString(i), img.pushImagEN((item + 1) * 10 + (i - 8)));
					}
				} else {
					stickerList.put(Integer.toString(i), noImg);
				}
			}
		}

		@Override
		public int getCount() {
			// Always 18 after stickerimg, because each of the 18 keys is written exactly once.
			return this.stickerList.size();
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
		public View getView(int position, View convertView, ViewGroup parent){
			View view = convertView;
			final ViewHolder holder;
			// Inflates a cell only when no recycled view is passed in, keeping the ImageView in a
			// tag holder so reuse skips findViewById.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.grid_item_1, parent, false);
				holder = new ViewHolder();
				holder.sticker = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The loader shows the stub image while loading and the fallback image on failure (set
			// up in findView), then fades in first-time images.
			imageLoader.displayImage((String) stickerList.get(Integer.toString(position)),
					holder.sticker, options, animateFirstListener);
			return view;
		}
		private class ViewHolder {
			public ImageView sticker;
		}
	}	
	/**
	 * Inflates a tab indicator and uses the given drawable as its icon background.
	 */
	private View getView(int resid)
	   {
	       View v = getLayoutInflater().inflate(R.layout.tab_sticker, null);
	       ImageView img1=(ImageView)v.findViewById(R.id.imageView1);
	       img1.setBackgroundResource(resid);
	       return v;
	   } 
	/**
	 * One-button message dialog; quite() uses it to show the longer intro text.
	 */
	private void Dialog_showText(String s)
	{
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);  //先得到構造器
   	 	dialog.setContentView(R.layout.dialog_msg);
   	 	final Button send =(Button)dialog.findViewById(R.id.button2);
   	 	final TextView text = (TextView) dialog.findViewById(R.id.content);
   	 	text.setTextColor(Color.GRAY);
   	 	text.setText(s);
   	 	send.setText("OK");
   	 	//發送鍵的事件處理
   	 	send.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
   	 	dialog.show();
	}
	/**
	 * Text-message dialog; a send posts the text, notifies the partner and later reloads the list.
	 */
	private void inputText()
	{
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);  //先得到構造器
   	 	dialog.setContentView(R.layout.dialog_coupletext);
   	 	final Button send =(Button)dialog.findViewById(R.id.button2);
   	 	final EditText text = (EditText) dialog.findViewById(R.id.input);
   	 	send.setTextSize(10.0f);
   	 	send.setText(R.string.btn_send);
   	 	text.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			//setSoftInputMode
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					// Keeps the soft keyboard visible while the input has focus.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
   	 	//發送鍵的事件處理
   	 	send.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Empty input sends nothing but still closes the dialog. Non-empty input goes
				// through InjectionFilter.filter before it is posted.
				if(!text.getText().toString().equalsIgnoreCase("")){
					String str=new InjectionFilter().filter(text.getText().toString());
					insertText(str);
					sendNotificationInvited("push",2,0.0f);
				}
				dialog.cancel();
			}
		});
   	 	dialog.show();
	}
	
	/**
	 * Adapter for the message list. It draws each row from the shared maps, so it must be created
	 * only after mHandler_coupleinfo has rebuilt them, and its count comes from guestpic, which
	 * gets a key for every message.
	 */
	class ItemAdapter2 extends BaseAdapter{
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		@Override
		public int getCount() {
			return guestpic.size();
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
			final ViewHolder holder;
			if (convertView == null) {
				// Inflates each row view once and stores all its views in a holder, so later
				// bindings for other positions reuse them.
				view = getLayoutInflater().inflate(R.layout.list_couple_interaction, parent,false);
				holder=new ViewHolder();
				holder.guestPic=(ImageView)view.findViewById(R.id.guestpic);
				holder.hostPic=(ImageView)view.findViewById(R.id.hostpic);
				holder.r_layout=(RelativeLayout)view.findViewById(R.id.r_layout);
				holder.guestname=(TextView)view.findViewById(R.id.guestname);
				holder.hostname=(TextView)view.findViewById(R.id.hosttname);
				holder.guestText=(TextView)view.findViewById(R.id.guesttext);
				holder.hostText=(TextView)view.findViewById(R.id.hosttext);
				holder.list_bg=(ImageView)view.findViewById(R.id.bg);
				holder.list_bg_guest=(ImageView)view.findViewById(R.id.bg_guest);
				holder.hostruninfo=(TextView)view.findViewById(R.id.hostword);
				holder.guestruninfo=(TextView)view.findViewById(R.id.guestword);
				holder.hostDist=(TextView)view.findViewById(R.id.hostdist);
				holder.guestDist=(TextView)view.findViewById(R.id.guestdist);
				// Both distance labels use the bundled trade.ttf asset font; this is set only when
				// a row view is first created.
				holder.hostDist.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
				holder.guestDist.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
				holder.km=(TextView)view.findViewById(R.id.km);
				holder.km1=(TextView)view.findViewById(R.id.km1);
				holder.k1=(ImageView)view.findViewById(R.id.km_img1);
				holder.k2=(ImageView)view.findViewById(R.id.km_img2);
				holder.c1=(ImageView)view.findViewById(R.id.cal_img1);
				holder.c2=(ImageView)view.findViewById(R.id.kcal_img2);
				holder.t1=(ImageView)view.findViewById(R.id.time_img1);
				holder.t2=(ImageView)view.findViewById(R.id.time_img2);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// Every row binding reads its message from totalInfo under the row's position.
			final CoupleInfo c = (CoupleInfo)totalInfo.get(Integer.toString(position));
			Calendar c2=Calendar.getInstance();
			// The first Calendar.getInstance result is replaced by GMTTranfer.showDateFromGMT,
			// which gives the displayed time of the message's createTime.
			c2=new GMTTranfer().showDateFromGMT(c.getCreateTime());
			int d = c2.get(Calendar.DAY_OF_MONTH);
			// Calendar months start at 0, so one is added to show 1..12.
			int m=c2.get(Calendar.MONTH) + 1;
			int y=c2.get(Calendar.YEAR);
			int H=c2.get(Calendar.HOUR_OF_DAY);
			String h;
			// Hour and minute are padded to two digits; month and day are not.
			if(H<10)
			{
				h = new StringBuilder().append("0").append(H).toString();
			}else{
				h=Integer.toString(H);
			}
			int M=c2.get(Calendar.MINUTE);
			String min;
			if(M<10)
			{
				min = new StringBuilder().append("0").append(M).toString();
			}else{
				min=Integer.toString(M);
			}
			
			// A message from this user fills the host side of the row, and every guest-side view
			// is blanked.
			if(c.getAccountSerialNo()==host_id){
				// Row type: with text, location "0" means plain text (1) and any other location
				// means a run record (0); without text, an image address means a photo (2);
				// otherwise 3 is an empty bubble.
				int type = 3;
				if(c.getText()!=null){
					if(c.getLocation().equalsIgnoreCase("0")){
						type=1;
					}else{
						type=0;
					}
				}else if(c.getImageUrl()!=null){
					type=2;
				}
				switch (type) {
				case 0:
					holder.r_layout.setVisibility(View.VISIBLE);
					holder.k2.setBackgroundResource(R.drawable.icon_distance_gray);
					holder.c2.setBackgroundResource(R.drawable.icon_kcal_gray);
					holder.t2.setBackgroundResource(R.drawable.icon_time_gray);
					// A run record's text must hold at least three comma-separated parts
					// (distance, calories, duration) or indexing throws; for "3.2,210,25:00" the
					// first part is shown large and the other two go into labels from Lang.
					String[] data = c.getText().split(",");
					holder.km.setText(R.string.dist_unit);
					holder.hostDist.setText(data[0]);
					holder.hostDist.setTextColor(Color.rgb(73, 187, 158));
					holder.hostruninfo.setText(lang.calorie2couple(langIs)+":"+data[1]+"\n"+lang.duration2couple(langIs)+":"+data[2]);
					holder.hostText.setText(" ");
					holder.list_bg.setBackgroundResource(R.drawable.noimg);
					break;
				case 1:
					// Plain text hides the stats block and adds two blank lines below the text.
					holder.r_layout.setVisibility(View.GONE);
					holder.km.setText(" ");
					holder.hostDist.setText(" ");
					holder.hostruninfo.setText(" ");
					holder.k2.setBackgroundResource(R.drawable.noimg);
					holder.c2.setBackgroundResource(R.drawable.noimg);
					holder.t2.setBackgroundResource(R.drawable.noimg);
					holder.hostText.setText(c.getText()+"\n\n");
					holder.list_bg.setBackgroundResource(R.drawable.noimg);
					break;
				case 2:
					holder.r_layout.setVisibility(View.VISIBLE);
					holder.km.setText(" ");
					holder.hostDist.setText(" ");
					holder.hostruninfo.setText(" ");
					holder.list_bg.setBackgroundResource(R.drawable.bg_pop);
					holder.k2.setBackgroundResource(R.drawable.noimg);
					holder.c2.setBackgroundResource(R.drawable.noimg);
					holder.t2.setBackgroundResource(R.drawable.noimg);
					holder.hostText.setText(" ");
					break;
				case 3:
					holder.r_layout.setVisibility(View.VISIBLE);
					holder.km.setText(" ");
					holder.hostDist.setText(" ");
					holder.hostruninfo.setText(" ");
					holder.list_bg.setBackgroundResource(R.drawable.noimg);
					holder.k2.setBackgroundResource(R.drawable.noimg);
					holder.c2.setBackgroundResource(R.drawable.noimg);
					holder.t2.setBackgroundResource(R.drawable.noimg);
					holder.hostText.setText(" ");
					break;
				default:
					break;
				}
				// Recycled row views keep whatever the last binding set, so every view on the
				// other side is reset here.
				holder.list_bg_guest.setBackgroundResource(R.drawable.noimg);
				holder.k1.setBackgroundResource(R.drawable.noimg);
				holder.c1.setBackgroundResource(R.drawable.noimg);
				holder.t1.setBackgroundResource(R.drawable.noimg);
				holder.guestDist.setText(" ");
				holder.km1.setText(" ");
				holder.guestruninfo.setText(" ");

				// For example, 7 March at 9:05 shows as "3/7 09:05".
				holder.hostname.setText(new StringBuilder().append(m).append("/").append(d).append(" ").append(h).append(":").append(min).toString());
				holder.guestname.setText(" ");
				holder.guestText.setText(" ");
				
			}else{
				
				// A message from the partner mirrors the same type rules onto the guest side.
				int type = 3;
				if(c.getText()!=null){
					if(c.getLocation().equalsIgnoreCase("0")){
						type=1;
					}else{
						type=0;
					}
				}else if(c.getImageUrl()!=null){
					type=2;
				}
				switch (type) {
				case 0:
					holder.r_layout.setVisibility(View.VISIBLE);
					holder.k1.setBackgroundResource(R.drawable.icon_distance_gray);
					holder.c1.setBackgroundResource(R.drawable.icon_kcal_gray);
					holder.t1.setBackgroundResource(R.drawable.icon_time_gray);
					String[] data = c.getText().split(",");
					holder.km1.setText(R.string.dist_unit);
					holder.guestDist.setText(data[0]);
					holder.guestDist.setTextColor(Color.rgb(73, 187, 158));
					holder.guestruninfo.setText(lang.calorie2couple(langIs)+":"+data[1]+"\n"+lang.duration2couple(langIs)+":"+data[2]);
					holder.list_bg_guest.setBackgroundResource(R.drawable.noimg);
					holder.guestText.setText("");
					break;
				case 1:
					holder.r_layout.setVisibility(View.GONE);
					holder.km1.setText(" ");
					holder.guestDist.setText(" ");
					holder.guestruninfo.setText(" ");
					holder.list_bg_guest.setBackgroundResource(R.drawable.noimg);
					holder.k1.setBackgroundResource(R.drawable.noimg);
					holder.c1.setBackgroundResource(R.drawable.noimg);
					holder.t1.setBackgroundResource(R.drawable.noimg);
					holder.guestText.setText(c.getText()+"\n\n");
					break;
				case 2:
					holder.r_layout.setVisibility(View.VISIBLE);
					holder.km1.setText(" ");
					holder.guestDist.setText(" ");
					holder.guestruninfo.setText(" ");
					holder.list_bg_guest.setBackgroundResource(R.drawable.bg_pop);
					holder.k1.setBackgroundResource(R.drawable.noimg);
					holder.c1.setBackgroundResource(R.drawable.noimg);
					holder.t1.setBackgroundResource(R.drawable.noimg);
					holder.guestText.setText(" ");
					break;
				case 3:
					holder.r_layout.setVisibility(View.VISIBLE);
					holder.km1.setText(" ");
					holder.guestDist.setText(" ");
					holder.guestruninfo.setText(" ");
					holder.list_bg_guest.setBackgroundResource(R.drawable.noimg);
					holder.k1.setBackgroundResource(R.drawable.noimg);
					holder.c1.setBackgroundResource(R.drawable.noimg);
					holder.t1.setBackgroundResource(R.drawable.noimg);
					holder.guestText.setText(" ");
					break;
				default:
					break;
				}
				// Clears every host-side view for the same recycling reason.
				holder.list_bg.setBackgroundResource(R.drawable.noimg);
				holder.k2.setBackgroundResource(R.drawable.noimg);
				holder.c2.setBackgroundResource(R.drawable.noimg);
				holder.t2.setBackgroundResource(R.drawable.noimg);
				holder.km.setText(" ");
				holder.hostDist.setText(" ");
				holder.hostruninfo.setText(" ");
				holder.hostname.setText(" ");
				holder.guestname.setText(new StringBuilder().append(m).append("/").append(d).append(" ").append(h).append(":").append(min).toString());
				holder.hostText.setText(" ");

			}
			// Both avatar slots are always loaded: the sending side shows its sticker or photo,
			// and the other side gets the placeholder address stored in mHandler_coupleinfo.
			imageLoader.displayImage((String) guestpic.get(Integer.toString(position)),
				holder.guestPic, options, animateFirstListener);
			imageLoader.displayImage((String) hostpic.get(Integer.toString(position)),
				holder.hostPic, options, animateFirstListener);
			
			return view;
		}

		private class ViewHolder {
			public ImageView guestPic,hostPic,list_bg,list_bg_guest,k1,k2,c1,c2,t1,t2;
			public TextView guestDist,hostDist,guestruninfo,hostruninfo,guestname,hostname,guestText,hostText,km,km1;
			public RelativeLayout r_layout;
		}
	}
	
	/**
	 * Confirms ending the pairing. Yes sets the end date to GMTTranfer.setGMTdate(0), sends the
	 * record and opens the result screen; No just closes the dialog.
	 */
	private void quitActivity(String message) {
    	final Dialog dialog = new Dialog(this, R.style.TANCStyle);  //先得到構造器
    	dialog.setContentView(R.layout.dialog_confirm_v1);
        final TextView content = (TextView)dialog.findViewById(R.id.title);
        content.setText(message);
        Button btn = (Button) dialog.findViewById(R.id.button1);
        btn.setText(R.string.btn_yes);
        btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				GMTTranfer gtrans=new GMTTranfer();
				// Needs coupleinfo set by the coupleInfo handler; the update is sent on a
				// background thread without waiting for it before leaving.
				Date d = gtrans.setGMTdate(0);
				coupleinfo.setEndDate(d);
				UpDateCouple(coupleinfo);
				to_CoupleResult();
			}
		});

		/* 建立和設置取消按鈕 */
        Button btn2 = (Button) dialog.findViewById(R.id.button2);
        btn2.setText(R.string.btn_no);
        btn2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
        dialog.show();
	}
	
	/**
	 * Shows a message photo full size: the bitmap is fetched in the background with sample size 1,
	 * so it is not scaled down.
	 */
	public void ShowPush(String Picurl)
	{
		final Dialog dialog = new Dialog(this, R.style.TANCStyle); //先得到構造器
		dialog.setContentView(R.layout.dialog_pic);
		final ImageView img = (ImageView)dialog.findViewById(R.id.img);
		final Button btn = (Button) dialog.findViewById(R.id.button1);
		ImageView pic = (ImageView) dialog.findViewById(R.id.pic);
		pic.setImageResource(R.drawable.noimg);
		AmberPic p=new AmberPic();
		String u=(Picurl);
		
		// The ImageView stays empty until onPostExecute; if the download fails, getBitmapFromURL
		// returns null and the view is cleared.
		new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                return getBitmapFromURL(params[0],1);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
            	img.setImageBitmap(result);
                super.onPostExecute(result);
            }

        }.execute(u);
		
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});	
		dialog.show();
	}

	/**
	 * Builds the stats panel for a pairing with a distance target. Views are placed on a 720x1280
	 * reference grid, with the partner (g) on the left half and this user (h) on the right, and
	 * each view is added to frame.
	 */
	private void showContentWithTA(int dist_h,int dist_g,int kcal_h,int kcal_g,int target){
		UnitTrans tran= new UnitTrans();
		
		ImageView bar=new ImageView(this);
		bar.setLayoutParams(view_circle(359,20,1,290));
		bar.setBackgroundColor(Color.WHITE);
		frame.addView(bar);
		
		TextView myrecord = new TextView(this);
		myrecord.setLayoutParams(view_normal(360,320,360,40));
		myrecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13.0f);
		myrecord.setGravity(17);
		myrecord.setText(R.string.label_mycouplerecord);
		myrecord.setTextColor(Color.WHITE);
		frame.addView(myrecord);
		
		TextView g_cal = new TextView(this);
		g_cal.setLayoutParams(view_normal(45,120,180,50));
		g_cal.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
		g_cal.setGravity(3);
		g_cal.setText(kcal_g+" kcal");
		g_cal.setTextColor(Color.rgb(80, 80, 80));
		frame.addView(g_cal);
		
		TextView g_dist = new TextView(this);
		g_dist.setLayoutParams(view_normal(45,70,180,50));
		g_dist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
		g_dist.setGravity(3);
		g_dist.setText(tran.MeterToKm2(dist_g)+" km");
		g_dist.setTextColor(Color.rgb(80, 80, 80));
		frame.addView(g_dist);
		
		TextView h_cal = new TextView(this);
		h_cal.setLayoutParams(view_normal(530,120,180,50));
		h_cal.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
		h_cal.setGravity(3);
		h_cal.setText(kcal_h+" kcal");
		h_cal.setTextColor(Color.rgb(80, 80, 80));
		frame.addView(h_cal);
		
		TextView h_dist = new TextView(this);
		h_dist.setLayoutParams(view_normal(530,70,180,50));
		h_dist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
		h_dist.setGravity(3);
		h_dist.setText(tran.MeterToKm2(dist_h)+" km");
		h_dist.setTextColor(Color.rgb(80, 80, 80));
		frame.addView(h_dist);
		
		TextView g_progressbar = new TextView(this);
		g_progressbar.setLayoutParams(view_normal(45,190,200,50));
		g_progressbar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
		g_progressbar.setGravity(3);
		
		// Progress is an integer percent of the target. For target 5000 and dist_g 2300, g =
		// 230000/5000 = 46. target is never 0 here, because the caller uses showContentWithoutTA
		// for that case.
		int g=(dist_g*100)/target;
		int h=(dist_h*100)/target;
		
		// A distance at or over the target shows "100 %" and clamps g so the bar index below stays
		// at most 20.
		if(dist_g<target)
		{
			g_progressbar.setText(g+" %");
		}else{
			g_progressbar.setText("100 %");
			g=100;
		}
		g_progressbar.setTextColor(Color.WHITE);
		frame.addView(g_progressbar);
		
		TextView h_progressbar = new TextView(this);
		h_progressbar.setLayoutParams(view_normal(395,190,200,50));
		h_progressbar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
		h_progressbar.setGravity(3);
		
		if(dist_h<target)
		{
			h_progressbar.setText(h+" %");
		}else{
			h_progressbar.setText("100 %");
			h=100;
		}
		h_progressbar.setTextColor(Color.WHITE);
		frame.addView(h_progressbar);
		
		Circle_Map p=new Circle_Map();
		
		ImageView g_Imgprogressbar = new ImageView(this);
    	g_Imgprogressbar.setLayoutParams(view_circle(45,250,250,34));
    	// The bar image index is the percent divided by 5 in whole steps: 46 gives 9 and 100 gives
    	// 20.
    	g_Imgprogressbar.setBackgroundResource(p.progresswhiteBar(g/5));
		ImageView h_Imgprogressbar = new ImageView(this);
		h_Imgprogressbar.setLayoutParams(view_circle(395,250,250,34));
		h_Imgprogressbar.setBackgroundResource(p.progresswhiteBar(h/5));
		
		// The cast requires progresswhiteBar's drawables to be animation lists. Calling stop
		// before start restarts each animation from its first frame.
		AnimationDrawable rocketAnimation = (AnimationDrawable) h_Imgprogressbar.getBackground();
		AnimationDrawable rocketAnimation2 = (AnimationDrawable) g_Imgprogressbar.getBackground();
		
		rocketAnimation.stop();
		rocketAnimation.start();
		rocketAnimation2.stop();
		rocketAnimation2.start();
		frame.addView(g_Imgprogressbar);
		frame.addView(h_Imgprogressbar);
		

		ImageView win_g = new ImageView(this);
		win_g.setLayoutParams(view_circle(35,25,60,60));
		
		ImageView win_h = new ImageView(this);
		win_h.setLayoutParams(view_circle(480,25,60,60));
		// Both at or over the target get the finish icon. Otherwise the leader gets finish if past
		// the target or like if not. An exact tie below the target sets neither icon.
		if(dist_h>=target && dist_g>=target){
			win_g.setBackgroundResource(R.drawable.icon_finish);
			win_h.setBackgroundResource(R.drawable.icon_finish);
		}else if(dist_h>dist_g ){
			if(dist_h>=target){
				win_g.setBackgroundResource(R.drawable.noimg);
				win_h.setBackgroundResource(R.drawable.icon_finish);
			}else{
				win_g.setBackgroundResource(R.drawable.noimg);
				win_h.setBackgroundResource(R.drawable.icon_like);
			}
			
		}else if(dist_g>dist_h){
			if(dist_g>=target){
				win_h.setBackgroundResource(R.drawable.noimg);
				win_g.setBackgroundResource(R.drawable.icon_finish);
			}else{
				win_h.setBackgroundResource(R.drawable.noimg);
				win_g.setBackgroundResource(R.drawable.icon_like);
			}
		}
		frame.addView(win_g);
		frame.addView(win_h);
		
		ImageView ta_bg=new ImageView(this);
		ta_bg.setLayoutParams(view_normal(260,10,200,160));
		ta_bg.setBackgroundResource(R.drawable.bg_showta);
		frame.addView(ta_bg);
		
		TextView ta_info = new TextView(this);
		ta_info.setLayoutParams(view_normal(260,60,200,100));
		// The target is shown in whole thousands with integer division: 5000 shows "5K" and 2500
		// shows "2K".
		int aa=target/1000;
		ta_info.setGravity(17);
		ta_info.setTextSize(TypedValue.COMPLEX_UNIT_DIP,35.0f);
		ta_info.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		ta_info.setText(aa+"K");
		frame.addView(ta_info);
		
		TextView taindex = new TextView(this);
		taindex.setLayoutParams(view_normal(260,20,200,50));
		taindex.setGravity(17);
		taindex.setTextColor(Color.GRAY);
		taindex.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.0f);
		taindex.setText(R.string.index_target_dist);
		frame.addView(taindex);
	}
	
	/**
	 * Stats panel with no target: large distance numbers, a food image chosen by FoodImg.Food2
	 * from each side's calories, and a like icon for whoever ran further. Partner is on the left
	 * and this user on the right.
	 */
	private void showContentWithoutTA(int dist_h,int dist_g,int kcal_h,int kcal_g){
		UnitTrans tran= new UnitTrans();
		
		TextView g_dist = new TextView(this);
		g_dist.setLayoutParams(view_normal(0,200,280,130));
		g_dist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,50.0f);
		g_dist.setTypeface(g_dist.getTypeface(), Typeface.BOLD);
		g_dist.setGravity(5);
		g_dist.setText(tran.MeterToKm2(dist_g)+" ");
		g_dist.setTextColor(Color.WHITE);
		frame.addView(g_dist);
		
		TextView h_dist = new TextView(this);
		h_dist.setTypeface(h_dist.getTypeface(), Typeface.BOLD);
		h_dist.setLayoutParams(view_normal(360,200,280,130));
		h_dist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,50.0f);
		h_dist.setGravity(5);
		h_dist.setText(" "+tran.MeterToKm2(dist_h));
		h_dist.setTextColor(Color.WHITE);
		frame.addView(h_dist);
		
		TextView km1 = new TextView(this);
		km1.setLayoutParams(view_normal(290,280,70,50));
		km1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12.0f);
		km1.setGravity(3);
		km1.setText("km");
		km1.setTextColor(Color.GRAY);
		frame.addView(km1);
		
		TextView km2 = new TextView(this);
		km2.setLayoutParams(view_normal(650,280,70,50));
		km2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12.0f);
		km2.setGravity(3);
		km2.setText("km");
		km2.setTextColor(Color.GRAY);
		frame.addView(km2);
		
		FoodImg food=new FoodImg();
		
		ImageView food1 = new ImageView(this);
		food1.setLayoutParams(view_circle(20,45,150,150));
		food1.setBackgroundResource(food.Food2(kcal_g));
		frame.addView(food1);
		
		ImageView food2 = new ImageView(this);
		food2.setLayoutParams(view_circle(380,45,150,150));
		food2.setBackgroundResource(food.Food2(kcal_h));
		frame.addView(food2);
		
		ImageView bar=new ImageView(this);
		bar.setLayoutParams(view_circle(359,20,1,290));
		bar.setBackgroundColor(Color.WHITE);
		frame.addView(bar);
		
		TextView myrecord = new TextView(this);
		myrecord.setLayoutParams(view_normal(360,320,360,40));
		myrecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13.0f);
		myrecord.setGravity(17);
		myrecord.setText(R.string.label_mycouplerecord);
		myrecord.setTextColor(Color.WHITE);
		frame.addView(myrecord);
		
		TextView cal = new TextView(this);
		cal.setLayoutParams(view_normal(170,100,180,50));
		cal.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
		cal.setGravity(3);
		cal.setText(kcal_g+" kcal");
		cal.setTextColor(Color.rgb(50, 50, 50));
		frame.addView(cal);
		
		TextView cal2 = new TextView(this);
		cal2.setLayoutParams(view_normal(530,100,180,50));
		cal2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
		cal2.setGravity(3);
		cal2.setText(kcal_h+" kcal");
		cal2.setTextColor(Color.rgb(50, 50, 50));
		frame.addView(cal2);
		
		ImageView win_g = new ImageView(this);
		win_g.setLayoutParams(view_circle(100,40,60,60));
		ImageView win_h = new ImageView(this);
		win_h.setLayoutParams(view_circle(460,40,60,60));
		
		// On equal distances, including both zero, neither side gets the icon.
		if(dist_h>dist_g ){
			win_h.setBackgroundResource(R.drawable.icon_like);
			win_g.setBackgroundResource(R.drawable.noimg);
		}else if(dist_g>dist_h){
			win_h.setBackgroundResource(R.drawable.noimg);
			win_g.setBackgroundResource(R.drawable.icon_like);
		}else{
			win_h.setBackgroundResource(R.drawable.noimg);
			win_g.setBackgroundResource(R.drawable.noimg);
		}
		frame.addView(win_g);
		frame.addView(win_h);

	}
	/**
	 * Creates the intro button in the header. The coupleInfo handler hides and disables it once
	 * both sides have a distance, and the quit handler turns it into the quit button near the end
	 * date.
	 */
	private void quite(){
		
		btn_quit=new Button(this);
		btn_quit.setBackgroundResource(R.drawable.btn_intro);
		btn_quit.setLayoutParams(view_normal(550,20,150,60));
		btn_quit.setTextColor(Color.WHITE);
		btn_quit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10.0f);
		btn_quit.setText(lang.intr(langIs));
		btn_quit.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Dialog_showText(lang.intr2(langIs));
					
			}
		});
		frame2.addView(btn_quit);
	}
	/**
	 * Adds an invisible button over the partner's avatar area; a tap opens that partner's profile
	 * with the given id.
	 */
	private void GuestProfile(final int id){
		
		Button btn=new Button(this);
		btn.setBackgroundResource(R.drawable.noimg);
		btn.setLayoutParams(view_normal(30,10,100,100));
		btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				setEvent("Couple_toPartnerProfile");
				to_profile(id);
					
			}
		});
		frame2.addView(btn);
	}
	/**
	 * Builds the header strip in frame2: a coloured band chosen by type, the avatar with a ring,
	 * and the name and slogan labels that imgHandler fills later.
	 */
	@SuppressWarnings("deprecation")
	private void ProfileBar(int type)
	{
		ImageView bg=new ImageView(this);
		ImageView border=new ImageView(this);
		
		bg.setLayoutParams(view_normal(0,0,720,135));
		if(type==2){
			bg.setBackgroundColor(Color.rgb(252, 176, 64));
		}else{
			bg.setBackgroundColor(Color.rgb(73, 187, 158));
		}
		frame2.addView(bg);
		
		Guest_img=new ImageView(this);	
		InputStream inputStream2 = getResources().openRawResource(R.drawable.pic_nobody_v1);
	    // The placeholder avatar is decoded at full size (sample 1); ShowProfilePic later replaces
	    // it, using sample 2 for its own placeholder.
	    Bitmap bg2 = BitmapFactory.decodeStream(inputStream2,null,getBitmapOptions(1));		
	    try { inputStream2.close(); } catch (IOException e) { e.printStackTrace(); }
		Guest_img.setImageBitmap(bg2);
		Guest_img.setLayoutParams(view_circle(31,20,100,100));
		
		border.setLayoutParams(view_circle(26,15,110,110));
		border.setBackgroundResource(R.drawable.bg_holder);
		frame2.addView(border);
		frame2.addView(Guest_img);
		
		Guest_name=new TextView(this);
		Guest_name.setTextColor(Color.WHITE);
		Guest_name.setTypeface(Guest_name.getTypeface(), Typeface.BOLD);
		// view_circle scales height by the width factor, so the avatar and name boxes keep their
		// reference proportions on any screen shape.
		Guest_name.setLayoutParams(view_circle(160,13,340,60));
		Guest_name.setGravity(3);
		SharedPreferences map = getSharedPreferences("db_runnii",0);
		Guest_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20.0f);
		
		frame2.addView(Guest_name);
		
		Guest_slogan=new TextView(this);
		Guest_slogan.setTextColor(Color.WHITE);
		Guest_slogan.setLayoutParams(view_circle(160,70,340,35));
		Guest_slogan.setGravity(3);
		Guest_slogan.setHint(R.string.default_slogan);
		Guest_slogan.setHintTextColor(Color.GRAY);
		Guest_slogan.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13.0f);
		frame2.addView(Guest_slogan);
		
	}
	/**
	 * Clears the unread count, starts the main screen, then calls System.exit(0), which ends the
	 * whole process right after the start request.
	 */
	private void to_main()
	{
		input_Int("unread", 0);
		Intent intent = new Intent();
		intent.setClass(this,runnii_main.class);
		startActivity(intent);
		System.exit(0);
	}
	/**
	 * Passes the partner's id and image string, both of which are only set after the pairing and
	 * profile responses arrive.
	 */
	private void to_map()
	{
		setEvent("Couple_toMap");
		Intent intent = new Intent();
		intent.setClass(this,C_CoupleMap.class);
		Bundle bundle = new Bundle();
		bundle.putInt("guestid", guest_Id);
		bundle.putString("g_img", g_img);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Guest_account is the raw account JSON from imgHandler; before that response arrives it is
	 * null.
	 */
	private void to_profile(int id)
	{
		Intent intent1 = new Intent();
		intent1.setClass(this,Profile_friend.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putString("account",Guest_account);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	/**
	 * Clears the unread count, opens the result screen and finishes this one so back does not
	 * return here.
	 */
	public void to_CoupleResult()
	{
		setEvent("Couple_toQuite");
		input_Int("unread", 0);
		Intent intent = new Intent();
		intent.setClass(this,C_CoupleResult.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Restarts this screen as a fresh instance and finishes the current one.
	 */
	public void to_back()
	{
		Intent intent = new Intent();
		intent.setClass(this,C_CoupleStatus.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Fetches the pairing summary by serial number on a worker thread and passes the "coupleNew"
	 * part of the reply, as a string, to the coupleInfo handler.
	 */
	private void GetCoupleINFO(final int g)
	{	
		Thread thread=new Thread(new Runnable() 
		{
		@Override
		public void run() 
		{
			URL_Table url=new URL_Table();
			Bundle myBundle = new Bundle();
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
    	    dataMap.put("serialNo",g);
    	    String path=url.getCouplebySerialNo();
    	    Gson gson=new Gson();
    	    String Id_Active=gson.toJson(dataMap);	    
			try 
			{
					String jsonString=HttpUtile.getHtmlByPost(path,Id_Active);
					JSONObject json_data = new JSONObject(jsonString);
					// getString throws when the key is missing, so no message is sent and the
					// summary panel stays empty.
					String data=json_data.getString("coupleNew");
					if(jsonString != null){
						myBundle.putString("response",data);
					}else{myBundle.putString("response","null");}
						
			    Message msg=new Message();
			    msg.setData(myBundle);
				coupleInfo.sendMessage(msg);
			} 
			catch (Exception e) 
			{
			e.printStackTrace();
			}
		}
		});
		thread.start();
	}

	/**
	 * Renders the pairing summary on the main thread. It stores the pairing type and record, picks
	 * the panel with or without a target, checks whether the end is near, and loads the partner's
	 * profile.
	 */
	private Handler coupleInfo = new Handler()
	{
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		String jsoninfo = msg.getData().getString("response");
		boolean equalsIgnoreCase=jsoninfo.equalsIgnoreCase("null");
		try{
			if(equalsIgnoreCase == false)
			{
				// Dates in the summary are parsed with the pattern "yyyy-MM-dd HH:mm:ss"; any
				// parse or null error is swallowed by the outer catch and nothing is drawn.
				final Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		        final CoupleNew c=gson.fromJson(jsoninfo,CoupleNew.class);
				Calendar end= Calendar.getInstance();
				end.setTime(c.getEndDate());
		        getcoupleType(c.getType());
		        coupleinfo=c;
		        // Once both sides have logged a distance, the intro/quit button is blanked and
		        // stops taking taps.
		        if(c.getDistanceA()!=0 && c.getDistanceB()!=0){
		        	btn_quit.setBackgroundResource(R.drawable.noimg);
		        	btn_quit.setText(" ");
		        	btn_quit.setClickable(false);
		        }
		        // When this user is side A, A's values go in the host arguments; otherwise the B
		        // values do, so the panel always shows this user on the right.
		        if(host_id==c.getAccountSerialNoA()){
		        	
		        	if(c.getTarget()==0){
		        		showContentWithoutTA(c.getDistanceA(),c.getDistanceB(),c.getCaloriesA(),c.getCaloriesB());
		        	}else{
		        		showContentWithTA(c.getDistanceA(),c.getDistanceB(),c.getCaloriesA(),c.getCaloriesB(),c.getTarget());
		        	}
		        	// The end-date check runs only while the partner still has no distance;
		        	// getTime compares the end's day of the year with server time.
		        	if(c.getDistanceB()==0){
		        		getTime(end.get(Calendar.DAY_OF_YEAR));
		        	}
		        	GetProfileView(c.getAccountSerialNoB());
		        	// guest_Id is set here and nowhere else; notifications and the map screen use
		        	// 0 until this handler has run.
		        	getGuestId(c.getAccountSerialNoB());
		        	GuestProfile(c.getAccountSerialNoB());
		        }else{
		        	if(c.getTarget()==0){
		        		showContentWithoutTA(c.getDistanceB(),c.getDistanceA(),c.getCaloriesB(),c.getCaloriesA());
		        	}else{
		        		showContentWithTA(c.getDistanceB(),c.getDistanceA(),c.getCaloriesB(),c.getCaloriesA(),c.getTarget());
		        	}
		        	if(c.getDistanceA()==0){
		        		getTime(end.get(Calendar.DAY_OF_YEAR));
		        	}
		        	GetProfileView(c.getAccountSerialNoA());
		        	getGuestId(c.getAccountSerialNoA());
		        	GuestProfile(c.getAccountSerialNoA());
		        }
			}
		}catch (Exception e) {
			}
	}
	};
	
	/**
	 * Setters used by the handlers; getrunniipower is not called in this code.
	 */
	private void getGuestId(int g)
	{
		guest_Id=g;
	}
	private void getcoupleType(int type)
	{
		coupletype=type;
	}
	private void getrunniipower(int p)
	{
		runniipower=p;
	}
	/**
	 * Fetches the message list for the pairing on a worker thread and passes the "dataList" part
	 * of the reply to mHandler_coupleinfo.
	 */
	private void GetCoupleInfo(final int g)
	{	
		Thread thread=new Thread(new Runnable() 
		{
		@Override
		public void run() 
		{
			Bundle myBundle = new Bundle();
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
    	    dataMap.put("coupleSerialNo",g);
    	    String path=new URL_Table().getCoupleInfoList();
    	    Gson g1=new Gson();
    	    String jstring=g1.toJson(dataMap);
			try 
			{
				String jsonString=HttpUtile.getHtmlByPost(path,jstring);
				JSONObject json_data = new JSONObject(jsonString);
				String data=json_data.getString("dataList");
				if(jsonString != null){
					myBundle.putString("response",data);
				}else{myBundle.putString("response","No server");}
						    
		        Message msg=new Message();
		        msg.setData(myBundle);
				mHandler_coupleinfo.sendMessage(msg);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}
		});
		thread.start();
	}
	
	/**
	 * Rebuilds the four position-keyed maps from the message list, then attaches a new
	 * ItemAdapter2. It shows the intro text when the reply is "null" or the list is empty.
	 */
	private Handler mHandler_coupleinfo = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
		
			if(jsoninfo.equalsIgnoreCase("null"))
			{
				intro.setBackgroundResource(R.drawable.bg_intro);
				intro.setText(R.string.cont_couple_intr);
				intro.setTextColor(Color.GRAY);
				intro.setGravity(17);
			}else
			{
				try
		 		{
					// locktime counts this user's consecutive location-"0" messages at the end of
					// the list. A located message of theirs, or any partner message, resets it to
					// 0.
					int locktime=0;
					final Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

					guestpic=new HashMap();
					hostpic=new HashMap();
					totalInfo=new HashMap();
					allPic=new HashMap();
					
					int n=0;
					AmberPic p=new AmberPic();
					// TypeToken keeps the generic type List<CoupleInfo>, so Gson builds CoupleInfo
					// objects and not plain maps.
					final java.lang.reflect.Type type = new TypeToken<List<CoupleInfo>>(){}.getType();
					final List<CoupleInfo> list =(List<CoupleInfo>) gson.fromJson(jsoninfo, type);
					
					for(CoupleInfo c:list){
						
						totalInfo.put(Integer.toString(n), c);
						
						if(c.getAccountSerialNo()==host_id){

							if(c.getLocation().equalsIgnoreCase("0")){

								locktime++;
								
							}else{
								
								locktime=0;
								String[] latlng=c.getText().split(",");
							}
	
							// A message of this user's leaves the partner column with the
							// placeholder address.
							guestpic.put(Integer.toString(n),"http://i.imgur.com/6R2OxYk.png");//no body
							// A sticker's tap action depends on location: "0" stores "null" (no
							// action) and anything else stores "map". Its image is looked up from
							// the sticker number through AmberPic.
							if(c.getCharletUrl()!=null){
								if(c.getLocation().equalsIgnoreCase("0")){
									allPic.put(Integer.toString(n), "null");
								}else{
									allPic.put(Integer.toString(n), "map");
								}
								
								if(langIs==0){
									// The sticker field must be a numeric string, as insertsticker
									// writes it; other text throws and the whole rebuild is
									// abandoned by the catch.
									hostpic.put(Integer.toString(n),p.pushImag(Integer.parseInt(c.getCharletUrl())));
								}else{
									hostpic.put(Integer.toString(n),p.pushImagEN(Integer.parseInt(c.getCharletUrl())));
								}
							}else if(c.getImageUrl()!=null){
								
								// A photo message uses its address both as the image and as the
								// tap action that opens ShowPush.
								allPic.put(Integer.toString(n), c.getImageUrl());
								hostpic.put(Integer.toString(n), c.getImageUrl());
							}else{
								
								// A message with neither sticker nor photo gets the "text" marker,
								// so a tap does nothing.
								allPic.put(Integer.toString(n), "text");
								hostpic.put(Integer.toString(n),"http://i.imgur.com/6R2OxYk.png");
							}
							
						}else{//guest
							
							locktime=0;
							
							if(c.getCharletUrl()!=null){
								if(c.getLocation().equalsIgnoreCase("0")){
									allPic.put(Integer.toString(n), "null");
								}else{
									allPic.put(Integer.toString(n), "map");
								}
								if(langIs==0){
									guestpic.put(Integer.toString(n),p.pushImag(Integer.parseInt(c.getCharletUrl())));
								}else{
									guestpic.put(Integer.toString(n),p.pushImagEN(Integer.parseInt(c.getCharletUrl())));
								}
								
								
							}else if(c.getImageUrl()!=null){
								
								guestpic.put(Integer.toString(n), c.getImageUrl());
								allPic.put(Integer.toString(n), c.getImageUrl());
							}else{	
								guestpic.put(Integer.toString(n),"http://i.imgur.com/6R2OxYk.png");
								allPic.put(Integer.toString(n), "text");
							}	
							
							hostpic.put(Integer.toString(n),"http://i.imgur.com/6R2OxYk.png");
								
						}
						n++;
					}
					
					// For example, a partner message followed by three of this user's location-"0"
					// messages leaves locktime at 3, so pushsticker becomes false.
					if(locktime<3){
						pushsticker=true;
					}else{
						pushsticker=false;
					}
					
					// n equals the number of messages, so 0 means the reply parsed as an empty
					// list.
					if(n!=0){
						intro.setText(" ");
						intro.setBackgroundResource(R.drawable.noimg);
					}else{
						intro.setBackgroundResource(R.drawable.bg_intro);
						intro.setText(R.string.cont_couple_intr);
						intro.setTextColor(Color.GRAY);
						intro.setGravity(17);
					}

					ItemAdapter2 item2 = new ItemAdapter2();
					listview.setAdapter(item2);
					
					// Hides the spinner shown by insertText and insertsticker, and by a photo
					// crop, once the reloaded list is attached.
					Progressbar1.setVisibility(View.INVISIBLE);
					
					
		 		}catch (Exception e) {
				}
			}
		}
	};
	
	/**
	 * Fetches the partner's account by serial number, sending the saved token, and passes the
	 * "account" part of the reply to imgHandler.
	 */
	private void GetProfileView(final int id)
	{	
		Thread thread=new Thread(new Runnable() 
		{
		@Override
		public void run() 
		{
			URL_Table url=new URL_Table();
			Bundle myBundle = new Bundle();
			String path=new URL_Table().getAccountbyIDwithToken();
			HashMap<String, Object> account = new HashMap<String, Object>();
	    	account.put("serialNo", id);
	    	HashMap<String, Object> dataMap = new HashMap<String, Object>();
	    	dataMap.put("account", account);
	    	dataMap.put("token", getToken());
	    	
	    	Gson g=new Gson();
			String jst=g.toJson(dataMap);
			try 
			{	
					String jsonString=HttpUtile.getHtmlByPost(path,jst);
					JSONObject json_data = new JSONObject(jsonString);
					String data=json_data.getString("account");
					if(jsonString != null){
						myBundle.putString("response",data);
					}else{myBundle.putString("response","null");}
						    
			        Message msg=new Message();
			        msg.setData(myBundle);
					imgHandler.sendMessage(msg);
			} 
			catch (Exception e) 
			{
			e.printStackTrace();
			}
		}
		});
		thread.start();
	}
	/**
	 * Fills the header from the partner's account: avatar through ShowProfilePic, name, and slogan
	 * if present. It also keeps the raw JSON and image string for later navigation.
	 */
	private Handler imgHandler = new Handler()
	{
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		String jsoninfo = msg.getData().getString("response");
		
		try
 		{
			Gson gson=new Gson();
			Account a=gson.fromJson(jsoninfo,Account.class);
			ShowProfilePic(a.getImage());
			Guest_account = jsoninfo;
			g_img=a.getImage();
			Guest_name.setText(a.getName());
			if(a.getSlogan()!=null){
				Guest_slogan.setText(a.getSlogan());
			}
 		}catch (Exception e) {
		}
		}
	};
	/**
	 * The string "null" gets the bundled placeholder at sample size 2; any other value is fetched
	 * in the background, made round by getBitmap and set when loaded.
	 */
	private void ShowProfilePic(String b)
    {
    	if(b.equalsIgnoreCase("null"))
    	{
    		InputStream inputStream2 = getResources().openRawResource(R.drawable.pic_nobody_v1);
        	Bitmap bg2 = BitmapFactory.decodeStream(inputStream2,null,getBitmapOptions(2));
        	try { inputStream2.close(); } catch (IOException e) { e.printStackTrace(); }
        	Guest_img.setImageBitmap(bg2);
    	}else{
    		
    		new AsyncTask<String, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... params) {
                    String url = params[0];
                    return getBitmap(url);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                	Guest_img.setImageBitmap(result);
                    super.onPostExecute(result);
                }

            }.execute(b);
    		
    	}
    }
	/**
	 * Downloads and decodes an image at sample size 2, then rounds it with
	 * BitmapCircle.toRoundBitmap. It returns null on an IOException and always disconnects.
	 */
	private static Bitmap getBitmap(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input,null,getBitmapOptions(2));
            input.close();
            BitmapCircle bc = new BitmapCircle();
            bc.toRoundBitmap(bitmap);
    		bitmap = bc.toRoundBitmap(bitmap);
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
	 * inSampleSize shrinks each side by that factor: 2 turns a 600x600 image into 300x300, a
	 * quarter of the pixels. inPurgeable and inInputShareable only matter on older Android
	 * versions.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale){
    	
		BitmapFactory.Options options = new BitmapFactory.Options();        
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		   
        return options;
    }
	/**
	 * Posts a text message as a CoupleInfo with location "0", so the list draws it as plain text.
	 * The reply goes to the insertsticker handler, which reloads the list.
	 */
	private void insertText(String text)
	{
		Progressbar1.setVisibility(View.VISIBLE);
		final CoupleInfo coupleinfo=new CoupleInfo();
		CoupleInfoId coupleinfoid=new CoupleInfoId();
		coupleinfoid.setCoupleSerialNo(groupNo);
		// Every post from this screen uses sequence 1 with the pairing number as the id;
		// createTime comes from GMTTranfer.setGMTdate(0).
		coupleinfoid.setSequence(1);
		coupleinfo.setLocation("0");
		coupleinfo.setText(text);
		coupleinfo.setAccountSerialNo(host_id);
		coupleinfo.setId(coupleinfoid);
		GMTTranfer gtrans=new GMTTranfer();
		Date d = gtrans.setGMTdate(0);
		coupleinfo.setCreateTime(d);
		
		final HashMap<String, Object> dataMap = new HashMap<String, Object>();
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		dataMap.put("coupleInfo",coupleinfo);
    	final String datainfo=gson.toJson(dataMap);

    	
    	final Thread thread = new Thread(new Runnable()
        {
			@Override
			public void run()
			{
				URL_Table url=new URL_Table();
				Bundle myBundle = new Bundle();
				String path=url.insertCoupleInfo();
				try
				{
						
					String jsonString=HttpUtile.getHtmlByPost(path,datainfo);
					if(jsonString != null){
						myBundle.putString("response",jsonString);
					}else{myBundle.putString("response","null");}
					    
			        Message msg=new Message();
			        msg.setData(myBundle);
					insertsticker.sendMessage(msg);
						
				} catch (Exception e) {
					e.printStackTrace();
				} 	
			}
        });
    	thread.start();
	}
	/**
	 * Posts a sticker message with the sticker number stored as a string in CharletUrl. Its
	 * location is "0", so the list gives it no tap action.
	 */
	private void insertsticker(int sticker)
	{
		Progressbar1.setVisibility(View.VISIBLE);
		final CoupleInfo coupleinfo=new CoupleInfo();
		CoupleInfoId coupleinfoid=new CoupleInfoId();
		coupleinfoid.setCoupleSerialNo(groupNo);
		coupleinfoid.setSequence(1);
		coupleinfo.setLocation("0");
		coupleinfo.setAccountSerialNo(host_id);
		coupleinfo.setId(coupleinfoid);
		coupleinfo.setCharletUrl(Integer.toString(sticker));
		GMTTranfer gtrans=new GMTTranfer();
		Date d = gtrans.setGMTdate(0);
		coupleinfo.setCreateTime(d);
		
		final HashMap<String, Object> dataMap = new HashMap<String, Object>();
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		dataMap.put("coupleInfo",coupleinfo);
    	final String datainfo=gson.toJson(dataMap);

    	
    	final Thread thread = new Thread(new Runnable()
        {
			@Override
			public void run()
			{
				URL_Table url=new URL_Table();
				Bundle myBundle = new Bundle();
				String path=url.insertCoupleInfo();
				try
				{
						
					String jsonString=HttpUtile.getHtmlByPost(path,datainfo);
					if(jsonString != null){
						myBundle.putString("response",jsonString);
					}else{myBundle.putString("response","null");}
					    
			        Message msg=new Message();
			        msg.setData(myBundle);
					insertsticker.sendMessage(msg);
						
				} catch (Exception e) {
					e.printStackTrace();
				} 	
			}
        });
    	thread.start();
	}
	/**
	 * The field shares its name with the insertsticker method; Java keeps fields and methods
	 * apart, so both text and sticker posts report here. Any reply other than "null" reloads the
	 * list.
	 */
	private Handler insertsticker = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			
			if(jsoninfo.equalsIgnoreCase("null"))
			{
				
			}else
			{
				try
		 		{
					GetCoupleInfo(groupNo);

		 		}catch (Exception e) {
				}
			}
		
	     }
	};
	/**
	 * Sends a notification to the partner with a comma-joined message. For ("push", 2, 0.0f) the
	 * message is "push,2,0.0". Any failure is swallowed.
	 */
	private void sendNotificationInvited(String kind,int count,float value)
	{
		Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// guest_Id is 0 until the coupleInfo handler has run, so a notification sent before then
		// goes to receiver 0.
		dataMap.put("receiverAccountSerialNo",guest_Id);
		dataMap.put("senderAccountSerialNo",host_id);
		dataMap.put("message",kind+","+count+","+value);
		
			
		final String jsonString = gson.toJson(dataMap);
		Thread thread=new Thread(new Runnable() 
		{
				
		@Override
		public void run() 
		{
			URL_Table url=new URL_Table();

			String path=url.sendNotification();
			try 
			{
					@SuppressWarnings("unused")
					String strResult=HttpUtile.getHtmlByPost(path,jsonString);

				} 
				catch (Exception e) 
				{

				} 
			}
			});
		thread.start();
	}
	/**
	 * Reloads the pairing record, marks the partner's side as having something new and this user's
	 * side as seen, and stores the sticker number as the push index before sending the whole
	 * record back.
	 */
	private void downLoadCoupletoUpDate(final int amber)
	{
		final Thread thread=new Thread(new Runnable() 
		{

		@Override
		public void run() 
		{
			URL_Table url=new URL_Table();
			
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
	    	dataMap.put("serialNo",groupNo);
	    	String path=url.getCouplebySerialNo();
	    	Gson g=new Gson();
	    	String Id_Active=g.toJson(dataMap);
	    	
			try 
			{
					// This reload uses sendJsonContent on the same path that GetCoupleINFO calls
					// with getHtmlByPost.
					String jsonString=HttpUtile.sendJsonContent(path,Id_Active);
					JSONObject json_data = new JSONObject(jsonString);
					String data=json_data.getString("coupleNew");
					final Gson gso=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					final CoupleNew c= gso.fromJson(data,CoupleNew.class);
					
					// When this user is side A, statusA becomes false and statusB true; when this
					// user is side B, the reverse.
					if(c.getAccountSerialNoA()==host_id){
						 c.setStatusA(false);
						 c.setStatusB(true);
					}else{
						 c.setStatusA(true);
						 c.setStatusB(false);
					}

					c.setPushIndex(amber);

					UpDateCouple(c);
					
			} 
			catch (Exception e) 
			{
			e.printStackTrace();
			} 		
		}
		});
		thread.start();
	}
	
	/**
	 * Wraps the record under "coupleNew", posts it to the update address and reads "isSuccess"
	 * without acting on it; errors are swallowed.
	 */
	private void UpDateCouple(final Object couple){

		final HashMap<String, Object> dataMap = new HashMap<String, Object>();
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		dataMap.put("coupleNew",couple);
    	final String jsonString=gson.toJson(dataMap);
    	
    	final Thread thread = new Thread(new Runnable()
        {
			@Override
			public void run()
			{
				URL_Table url=new URL_Table();
				String path=url.upDateCoupleInfo();
				try
				{
					String result=HttpUtile.getHtmlByPost(path,jsonString);
					@SuppressWarnings("unused")
					JSONObject json_data = new JSONObject(result);
					@SuppressWarnings("unused")
					boolean date=json_data.getBoolean("isSuccess");
					
				} catch (Exception e) {
				} 	
			}
        });
    	thread.start();
	}
	/**
	 * Reloads the pairing, adds dist to this user's side (A or B by account match) and target to
	 * the target, then sends it through UpDateCouple2. The treadmill dialog passes 0 for target.
	 */
	private void downLoadCoupletoUpDateDist(final int dist,final int target){
		final Thread thread=new Thread(new Runnable() 
		{
		@Override
		public void run() 
		{
			URL_Table url=new URL_Table();
			
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
	    	dataMap.put("serialNo",groupNo);
	    	String path=url.getCouplebySerialNo();
	    	Gson g=new Gson();
	    	String Id_Active=g.toJson(dataMap);
	    	
			try 
			{
					String jsonString=HttpUtile.sendJsonContent(path,Id_Active);
					JSONObject json_data = new JSONObject(jsonString);
					String data=json_data.getString("coupleNew");
					final Gson gso=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					final CoupleNew c= gso.fromJson(data,CoupleNew.class);
					if(c.getAccountSerialNoA()==host_id){
						 c.setDistanceA(c.getDistanceA()+dist);
					}else{
						 c.setDistanceB(c.getDistanceB()+dist);
					}
					c.setTarget(c.getTarget()+target);

					UpDateCouple2(c);
			} 
			catch (Exception e) 
			{
			e.printStackTrace();
			} 		
		}
		});
		thread.start();
	}
	/**
	 * Same request as UpDateCouple, but after a reply that parses and has "isSuccess" it calls
	 * to_main from this worker thread. If parsing fails, nothing happens.
	 */
	private void UpDateCouple2(final Object couple){

		final HashMap<String, Object> dataMap = new HashMap<String, Object>();
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		dataMap.put("coupleNew",couple);
    	final String jsonString=gson.toJson(dataMap);
    	
    	final Thread thread = new Thread(new Runnable()
        {
			@Override
			public void run()
			{
				URL_Table url=new URL_Table();
				String path=url.upDateCoupleInfo();
				try
				{
					String result=HttpUtile.getHtmlByPost(path,jsonString);
					@SuppressWarnings("unused")
					JSONObject json_data = new JSONObject(result);
					@SuppressWarnings("unused")
					boolean date=json_data.getBoolean("isSuccess");
					to_main();
				} catch (Exception e) {
				} 	
			}
        });
    	thread.start();
	}
	/**
	 * Places a view on a 720x1280 reference grid. Width and height both use the width factor, so
	 * squares stay square. For a 1080x2160 screen, (31,20,100,100) gives left 46, top 33 and a
	 * 150x150 box.
	 */
	private ViewGroup.LayoutParams view_circle(int x,int y,int width,int heigh)
	{
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        double getx = ((double)dm_w/720);
        double gety = ((double)dm_h/1280);
        user.leftMargin = (int) (x*getx);
        user.topMargin = (int) (y*gety);
    	user.width = (int) (width*getx);
    	user.height = (int) (heigh*getx);
		return user;
    }
	/**
	 * Sets up the image loader and finds the fixed views, measures the screen and sizes the status
	 * frame under the header, then builds the header; type chooses the frame background.
	 */
	private void findView(int type)
	{
		// The placeholder drawable is used as the loading stub, for empty addresses and on
		// failure. Images are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.noimg)          // Display Stub Image
		.showImageForEmptyUri(R.drawable.noimg)      // If Empty image found
		.showImageOnFail(R.drawable.noimg)       // If some error occur
		.cacheInMemory()                        // Cache image in memory cache
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc()                          // Cache image in disc cache
		.build();
        
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options)
		.memoryCache(new WeakMemoryCache())
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();

		// Configures the shared ImageLoader singleton used by both adapters.
		imageLoader.init(config);
		sticker_btn=(Button)findViewById(R.id.sticker);
		listview = (ListView)findViewById(R.id.listView);
		listview.setOnScrollListener(btn2);
		// Makes the list divider fully transparent instead of removing it.
		listview.getDivider().setAlpha(0);
		chat_btn=(Button)findViewById(R.id.chat);
		frame = (FrameLayout) findViewById(R.id.content_frame);
		frame2 = (FrameLayout) findViewById(R.id.content_frame2);
		if(type==2){
			frame.setBackgroundResource(R.drawable.bg_expand2);
		}else{
			frame.setBackgroundResource(R.drawable.bg_expand);
		}
		intro=(TextView)findViewById(R.id.intro);
		Progressbar1=(ProgressBar)findViewById(R.id.progressBar1);
		Progressbar1.setVisibility(View.INVISIBLE);
		
		camera_btn=(Button)findViewById(R.id.camera);
		
		map_btn=(Button)findViewById(R.id.button1);
		map_btn.setOnClickListener(btn);
		sticker_btn.setOnClickListener(btn);
		camera_btn.setOnClickListener(btn);
		chat_btn.setOnClickListener(btn);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;
		mPhone = new DisplayMetrics();
		double gety = ((double)dm_h/1280);
		
		// Heights are scaled from the 1280 reference by screen height: on a 1920-pixel screen gety
		// is 1.5, so runningInfo_height is 607 and profilebar_height is 202.
		runningInfo_height=(int)(405*gety);
		profilebar_height=(int)(135*gety);
		

        // MoveTask reuses and changes this same params object; only the top margin changes,
        // starting just below the header.
        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,runningInfo_height); 
        mLayoutParams.topMargin = profilebar_height;
        frame.setLayoutParams(mLayoutParams);
        frame.setOnClickListener(btn);
        ProfileBar(type);
		
	}
	/**
	 * Replaces the action bar with a custom view. type colours the title; back and the map button
	 * navigate, and open_btn toggles the status frame.
	 */
	private void setActionbar(int type)
	{

		getActionBar().setCustomView(R.layout.actionbar_title_couple);
		getActionBar().setDisplayShowHomeEnabled(false);//hide logo
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		open_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go2);
		
		title.setText(R.string.title_partner);
		title.setTextColor(Color.WHITE);
	
		go_btn.setBackgroundResource(R.drawable.icon_mymap);
		if(type==2){
			title.setBackgroundColor(Color.rgb(252, 176, 64));
			
		}else{
			title.setBackgroundColor(Color.rgb(73, 187, 158));
		}
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		back_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				to_main();
			}
		});
		
		go_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				to_map();
				
			}
		});
		// The icon starts collapsed to match mState false; each toggle swaps the icon and flips
		// mState.
		open_btn.setBackgroundResource(R.drawable.btn_collapse);
		open_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if (mState){
					new MoveTask().execute(false);
					mState = false;
					open_btn.setBackgroundResource(R.drawable.btn_collapse);
				}else {
					new MoveTask().execute(true);
					open_btn.setBackgroundResource(R.drawable.btn_expand);
					mState = true;
				}
			}
		});
	
	}
	/**
	 * Same reference-grid placement as view_circle, except the height uses the height factor, so
	 * boxes stretch on taller screens: (0,0,720,135) on 1080x2160 gives 1080x227.
	 */
	private ViewGroup.LayoutParams view_normal(int x,int y,int width,int heigh)
	{
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        double getx = ((double)dm_w/720);  
        double gety = ((double)dm_h/1280);
        user.leftMargin = (int) (x*getx); 
        user.topMargin = (int) (y*gety); 
        user.width = (int) (width*getx);
        user.height = (int) (heigh*gety);
		return user;
    }

	
	/**
	 * Fetches server time and, when the pairing's end is fewer than 3 days of the year away,
	 * signals the quit handler.
	 */
	private void getTime(final int day){
		Thread thread=new Thread(new Runnable() 
		{
		@Override
		public void run() 
		{
			URL_Table url=new URL_Table();
			Bundle myBundle = new Bundle();
			String path=url.getSysGMT();
			
			
			try 
			{
					String jsonString=HttpUtile.getJsonContent(path);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      				JSONObject json_data = new JSONObject(jsonString);
      				String date=json_data.getString("date");
      				
      				Date now_date=simpleDateFormat.parse(date);
      				Calendar now = Calendar.getInstance();//current
      				now.setTime(now_date);
      				// Works on day-of-year only. End day 120 and today 118 gives 2, which is under
      				// 3; when the end falls in the next year, the difference is negative and also
      				// counts as under 3.
      				int time=day-now.get(Calendar.DAY_OF_YEAR);
      				if(time<3){
        				Message msg=new Message();
                        msg.setData(myBundle);
                        quit.sendMessage(msg);
      				}

				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}
		});
		thread.start();
    }

	/**
	 * Turns the intro button into the quit button; a tap asks for confirmation with the partner's
	 * saved name in front of the Lang text. The Bundle keys it reads are not filled by getTime.
	 */
	private Handler quit = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			String jsoninfo = msg.getData().getString("response");
		
	    	int res = msg.getData().getInt("response2");
			
			try{
		        	btn_quit.setText(R.string.btn_quit);
		        	btn_quit.setBackgroundResource(R.drawable.btn_fb_share);
		        	btn_quit.setOnClickListener(new View.OnClickListener() 
		    		{
		    			@Override
		    			public void onClick(View v) {
		    				// The partner's display name comes from the "guest" preference, with "
		    				// " if it is absent.
		    				SharedPreferences map = getSharedPreferences("db_runnii",0);
		    				String name=map.getString("guest", "  ");
		    				quitActivity(name+lang.quit(langIs));
		    			}
		    		});
			}catch (Exception e) {
			}
		
		}
	};
    /**
     * Uploads a bitmap to the image host and passes the returned link to mHandler_test2, which
     * shows it in the treadmill dialog. It differs from updateImage only in that handler.
     */
    public void updateImage2(final Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the 80 quality value has no effect; the bytes are Base64 encoded for
        // the upload body.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        final String imageString = new String(Base64.encodeToString(byteArray, Base64.DEFAULT));
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                String path="https://api.imgur.com/3/upload.json";
                // The upload client key is read from a string resource on the worker thread.
                String imgur_id= getText(R.string.imgur_key).toString();
                Bundle myBundle = new Bundle();
                try {


                    String jsonString=HttpUtile.image(path,imgur_id,imageString);
                    JSONObject json_data = new JSONObject(jsonString);
                    // The link is read from the reply's "data" object; a reply without it throws
                    // and no message is sent, leaving any spinner visible.
                    String data=json_data.getString("data");
                    JSONObject json_data2 = new JSONObject(data);
                    String link=json_data2.getString("link");

                    if(jsonString != null){
                        myBundle.putString("response",link);
                    }else{myBundle.putString("response","null");}

                    Message msg=new Message();
                    msg.setData(myBundle);
                    mHandler_test2.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
	/**
	 * Same upload as updateImage2, but the link goes to mHandler_test, which posts it as a photo
	 * message.
	 */
	public void updateImage(final Bitmap bitmap) {

	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
	    byte[] byteArray = byteArrayOutputStream.toByteArray();

	    final String imageString = new String(Base64.encodeToString(byteArray, Base64.DEFAULT));
	    Thread thread = new Thread(new Runnable() {

	        @Override
	        public void run() {
	        	
	        	String path="https://api.imgur.com/3/upload.json";
	        	String imgur_id= getText(R.string.imgur_key).toString();
	        	Bundle myBundle = new Bundle();
	        	try {

	        		   
	        		String jsonString=HttpUtile.image(path,imgur_id,imageString);
	        		JSONObject json_data = new JSONObject(jsonString);
	        		String data=json_data.getString("data");
	        		JSONObject json_data2 = new JSONObject(data);
	        		String link=json_data2.getString("link");
	        		
	        		if(jsonString != null){
						myBundle.putString("response",link);
					}else{myBundle.putString("response","null");}
						    
			        Message msg=new Message();
			        msg.setData(myBundle);
					mHandler_test.sendMessage(msg);
	        		
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    });
	    thread.start();
	}
	/**
	 * Routes each step of the three photo chains. The camera codes start a crop, and the crop
	 * codes decode the cropped file and upload it. resultCode is not read.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        switch (requestCode) { 
            case TAKE_BIG_PICTURE: 

            	// The crop reads and writes tempFile, so the 300x300 result replaces the camera
            	// shot.
            	cropImageUri(Uri.fromFile(tempFile), 300,300,CROP_BIG_PICTURE);// 300x300
                break; 
            case CROP_BIG_PICTURE: 
            	// A cancelled crop returns null data, so nothing is uploaded.
            	if (data != null) 
                {
                    ContentResolver cr = getContentResolver();
                    if(Uri.fromFile(tempFile) != null)
                    {
                        try
                        {
                            InputStream in = cr.openInputStream(Uri.fromFile(tempFile));
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            updateImage(bitmap);
                            Progressbar1.setVisibility(View.VISIBLE);

                            // The temp file is deleted once decoded; the next camera shot writes a
                            // new file with the same path.
                            tempFile.delete();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case PHOTO_REQUEST_GALLERY: 
                if (data != null) { 
                	// The picked item is turned into a file path with a helper chosen by API
                	// level: below 11, 11 to 18, and 19 or later.
                	if(Build.VERSION.SDK_INT < 11)
                	{	
                		String realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, data.getData());
                		Uri uriFromPath = Uri.fromFile(new File(realPath));
                		getPic(uriFromPath);
                	}
                	else if((Build.VERSION.SDK_INT<19)){
                		String realPath = RealPathUtil.getRealPathFromURI_API11to18(this, data.getData());
						Uri uriFromPath = Uri.fromFile(new File(realPath));
						getPic(uriFromPath);
						

					}else {
						try{
							String realPath = RealPathUtil.getRealPathFromURI_API19(this, data.getData());
							Uri uriFromPath = Uri.fromFile(new File(realPath));
							getPic(uriFromPath);
						}catch (Exception e){
							
							// If the API 19 path helper throws, the picker's own URI goes to the
							// crop instead.
							getPic(data.getData());
						}
					}
                }
                break;
            case CHOOSE_BIG_PICTURE:
            	if (data != null) 
                {
                    ContentResolver cr = getContentResolver();
                    if(Uri.fromFile(tempFile2) != null)
                    {
                        try
                        {
                            // Gallery crops are read from tempFile2, the output that getPic sets.
                            InputStream in = cr.openInputStream(Uri.fromFile(tempFile2));
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            in.close();
       
                            updateImage(bitmap);
                            Progressbar1.setVisibility(View.VISIBLE);
                            
                            tempFile2.delete();
                            
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case TAKE_BIG_PICTURE2:
                cropImageUri(Uri.fromFile(tempFile), 300, 300, CROP_BIG_PICTURE2);// 300x300
                break;
            case CROP_BIG_PICTURE2:
            	if (data != null) 
                {
                    ContentResolver cr = getContentResolver();
                    if(Uri.fromFile(tempFile) != null)
                    {
                        try
                        {
                            InputStream in = cr.openInputStream(Uri.fromFile(tempFile));
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            in.close();
       
                            // The treadmill chain uploads through updateImage2 and shows
                            // Progressbar2 from the dialog that is currently open.
                            updateImage2(bitmap);
                            Progressbar2.setVisibility(View.VISIBLE);

                            tempFile.delete();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            	break;
        }
    }
    /**
     * Asks a crop activity for a square crop of the given size, written back to the same uri; with
     * return-data false, the result is read from that file and not from the intent.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }
    /**
     * Same square 300x300 crop request, but the output goes to tempFile2 and the result arrives
     * under CHOOSE_BIG_PICTURE.
     */
    private void getPic(Uri uri)
    {
    	Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile2));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CHOOSE_BIG_PICTURE);
    }
    /**
     * Posts a photo message with the uploaded link as imageUrl; the reply goes to userpic, which
     * notifies the partner and reloads the list.
     */
    private void insetPic(String url)
	{
    	final CoupleInfo coupleinfo=new CoupleInfo();
		CoupleInfoId coupleinfoid=new CoupleInfoId();
		coupleinfoid.setCoupleSerialNo(groupNo);
		coupleinfoid.setSequence(1);
		coupleinfo.setLocation("0");
		coupleinfo.setAccountSerialNo(host_id);
		coupleinfo.setId(coupleinfoid);
		coupleinfo.setImageUrl(url);
				
		GMTTranfer gtrans=new GMTTranfer();
		Date d = gtrans.setGMTdate(0);
		coupleinfo.setCreateTime(d);
		
		final HashMap<String, Object> dataMap = new HashMap<String, Object>();
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		dataMap.put("coupleInfo",coupleinfo);
    	final String datainfo=gson.toJson(dataMap);

    	
    	final Thread thread = new Thread(new Runnable()
        {
			@Override
			public void run()
			{
				URL_Table url=new URL_Table();
				Bundle myBundle = new Bundle();
				String path=url.insertCoupleInfo();
				try
				{
						
					String jsonString=HttpUtile.getHtmlByPost(path,datainfo);
					if(jsonString != null){
						myBundle.putString("response",jsonString);
					}else{myBundle.putString("response","null");}
					    
			        Message msg=new Message();
			        msg.setData(myBundle);
					userpic.sendMessage(msg);
						
				} catch (Exception e) {
					e.printStackTrace();
				} 	
			}
        });
    	thread.start();
	}
	/**
	 * Receives the upload link for a regular photo and posts it as a message; the string "null" is
	 * ignored.
	 */
	private Handler mHandler_test = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			
			if(jsoninfo.equalsIgnoreCase("null"))
			{

			}else
			{
				try
		 		{
					insetPic(jsoninfo);
		 		}catch (Exception e) {
				}
			}
		
	     }
	};
	/**
	 * Receives the treadmill upload link, shows it in the dialog, then stores it so the done
	 * button can send it.
	 */
	private Handler mHandler_test2 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			
			if(jsoninfo.equalsIgnoreCase("null"))
			{

			}else
			{
				try
		 		{
					showtreadmill(jsoninfo);
		            treadmillurl=jsoninfo;

		 		}catch (Exception e) {
				}
			}
		
	     }
	};
	/**
	 * Shows the uploaded treadmill photo in the dialog. Progressbar2 is hidden right away, before
	 * the background load finishes.
	 */
	private void showtreadmill(String b)
    {
    	if(b.equalsIgnoreCase("null"))
    	{
    		InputStream inputStream2 = getResources().openRawResource(R.drawable.noimg);
        	Bitmap bg2 = BitmapFactory.decodeStream(inputStream2,null,getBitmapOptions(2));
        	try { inputStream2.close(); } catch (IOException e) { e.printStackTrace(); }
        	show_treadmill.setImageBitmap(bg2);
    	}else{
    		new AsyncTask<String, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... params) {
                    String url = params[0];
                    return getBitmapFromURL(url,2);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                	show_treadmill.setImageBitmap(result);
                    super.onPostExecute(result);
                }

            }.execute(b);
    	}
    		Progressbar2.setVisibility(View.INVISIBLE);

    }
	/**
	 * Downloads and decodes an image at the given sample size without rounding it. It returns null
	 * on an IOException and always disconnects.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl,int scare) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input,null,getBitmapOptions(scare));
            input.close();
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
	 * After a photo message is posted, notifies the partner and reloads the list unless the reply
	 * was "null".
	 */
	private Handler userpic = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			
			if(jsoninfo.equalsIgnoreCase("null"))
			{
				
			}else
			{
				try
		 		{
					sendNotificationInvited("push",2,0.0f);
					GetCoupleInfo(groupNo);
		 		}catch (Exception e) {
				}
			}
		
	     }
	};
	/**
	 * Fades each image in over 500 ms the first time its address is shown, and sets it directly on
	 * later loads.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static and synchronized, so every adapter instance shares it; an address
         * seen in any grid or row skips the fade everywhere afterwards.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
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

}
