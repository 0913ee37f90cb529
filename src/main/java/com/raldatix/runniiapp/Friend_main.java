/*
 * Runs the add-friend screen with search, connect and invited tabs, and fills the connect tab with
 * Facebook friends in the background. After taken() opens a Facebook session, the Graph friend
 * list is numbered from 0, and each friend's name, id, picture URL and app status are saved under
 * that index, with the total under "count" in FB_friendlist_ship. Getfriendlist also stores server
 * friendship statuses in that ship file, keyed by account serial number, and a CountDownLatch
 * makes status lookups wait for that load to end. Worker threads report back through Handlers
 * built on the main thread, and connect_list rebuilds FBPicList and redraws the connect tab's
 * list, which ItemAdapter reads.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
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
import com.raldatix.bean.FriendList;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Add-friend screen with search, connect and invited tabs. It caches Facebook friend data in five
 * preference files, keyed by list index.
 */
public class Friend_main extends FragmentActivity {

	/**
	 * Built in findView and passed to every displayImage call in both adapters, so stub, empty-URI
	 * and failed loads all show pic_nobody_v1.
	 */
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Maps a row index string ("0", "1", ...) to that friend's picture URL; getList rebuilds it,
	 * and ItemAdapter takes its row count from its size, so getList must have run before that
	 * adapter is asked for its count.
	 */
	private HashMap FBPicList;

	private int langIs;
	private int dm_w;
	private int dm_h;
	/**
	 * Copied from the "item" extra; 1 makes every back path just finish(), and any other value
	 * opens runnii_main instead.
	 */
	private int itemA;
	private String FBID;

	private FragmentTabHost fragmentTabHost;
	private FragmentTransaction transaction;

	private FrameLayout frame;
	
	private Lang lang;

	private SharedPreferences FB_friendlist_pic;
	private SharedPreferences FB_friendlist_ship;
	private SharedPreferences FB_friendlist_status;
	private SharedPreferences FB_friendlist_name;
	private SharedPreferences FB_friendlist_id;

	/**
	 * Released once by Getfriendlist's thread; each GetAllAccountforFBID thread awaits it before
	 * reading serial-keyed statuses, so it never reads FB_friendlist_ship before the server list
	 * has been saved.
	 */
	private final CountDownLatch friendlistLoaded = new CountDownLatch(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_main);

		//set layout
		findView();
		//set action bar
		setActionbar();

		// Starts a worker thread and returns at once. The statuses it saves arrive whenever the
		// server answers; only the account lookups wait for them.
		Getfriendlist();

		// check data
		GetParameter();

		// Runs on its own thread too; its parsed reply is handled by invited_List on the main
		// thread.
		GetInvitedAccount();

		// fragment view

		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab; tab fragments are placed in the realtabcontent
		// container.
		fragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);

		fragmentTabHost.addTab(
				fragmentTabHost.newTabSpec("search").setIndicator(
						getView(R.drawable.tab_search_v1 , R.string.btn_search)), Friend_search.class, null);

		// connect_list finds this fragment by the tag "connect", so renaming the tag stops the
		// list from refreshing.
		fragmentTabHost.addTab(
				fragmentTabHost.newTabSpec("connect").setIndicator(
						getView(R.drawable.tab_connect_v1 , R.string.btn_link)), Friend_connect.class, null);

		fragmentTabHost.addTab(
				fragmentTabHost.newTabSpec("invited").setIndicator(
						getView(R.drawable.tab_invited_friend , R.string.title_invited)), Friend_invited.class, null);

	}

	// get value from Activity
	private void GetParameter() {

		// getExtras() must not be null, so the starting intent has to carry extras; a missing
		// "item" key reads as 0, which means back goes to runnii_main.
		itemA = this.getIntent().getExtras().getInt("item");
	}

	public int get_Lang() {

		SharedPreferences sharedata = getSharedPreferences("db_runnii",
				this.MODE_PRIVATE);
		// Returns 0 when no language has been stored.
		int l = sharedata.getInt("lang", 0);

		return l;
	}

	public String getToken() {

		SharedPreferences pre = getSharedPreferences("account", this.MODE_PRIVATE);
		// Returns null when no token has been saved.
		String token = pre.getString("token", null);

		return token;
	}
	
	public int getHost() {

		SharedPreferences pre = getSharedPreferences("account", this.MODE_PRIVATE);
		String host0 = pre.getString("host", "eer");
		// The stored "host" must be a decimal integer string; when it isn't, including when no
		// host is stored, parseInt throws NumberFormatException.
		int host_id = Integer.parseInt(host0);

		return host_id;
	}

	public String getHostName() {

		SharedPreferences pre = getSharedPreferences("db_runnii", MODE_PRIVATE);
		// Falls back to a single space when no name is stored.
		String name = pre.getString("name", " ");

		return name;

	}

	private void SaveFBPicUrl(String num, String id) {

		// The field and the getSharedPreferences call open the same FB_friendlist_pic file, so the
		// result is one entry: key num holds the picture URL, written synchronously by commit().
		FB_friendlist_pic.edit().putString(num, id).commit();

		SharedPreferences sharedata = getSharedPreferences("FB_friendlist_pic",
				this.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(num, id);
		editor.commit();

	}

	private String output_picurl(String num) {

		// Defaults to "0"; getList puts this value into FBPicList, so an index with no saved URL
		// passes "0" to the image loader as its URI.
		String out = FB_friendlist_pic.getString(num, Integer.toString(0));
		return out;

	}

	private void SaveFBname(String num, String name) {

		FB_friendlist_name.edit().putString(num, name).commit();

		SharedPreferences sharedata = getSharedPreferences(
				"FB_friendlist_name", this.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(num, name);
		editor.commit();

	}

	private String output_name(String num) {

		// Defaults to "0", which ItemAdapter shows as the name of a row with no saved name.
		String out = FB_friendlist_name.getString(num, Integer.toString(0));

		return out;

	}

	private void SaveFriendstatus(String num, String id) {

		// Stores the status string for one list index; ItemAdapter parses it as an int, so only
		// integer strings may be saved here.
		FB_friendlist_status.edit().putString(num, id).commit();

		SharedPreferences sharedata = getSharedPreferences(
				"FB_friendlist_status", this.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(num, id);
		editor.commit();

	}

	public String output_status(String num) {

		// Defaults to "0", which ItemAdapter draws in the red, third status case.
		String out = FB_friendlist_status.getString(num, Integer.toString(0));
		
		return out;

	}
	private void SaveFBid(String num, String id) {

		FB_friendlist_id.edit().putString(num, id).commit();

		SharedPreferences sharedata = getSharedPreferences("FB_friendlist_id",
				this.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(num, id);
		editor.commit();

	}

	public String output_fbid(String num) {

		String out = FB_friendlist_id.getString(num, Integer.toString(0));
		
		return out;

	}

	private void SaveFBship(String num, String id) {

		// This file holds two kinds of keys: account serial numbers written by Getfriendlist, and
		// "count", the number of indexed Facebook friends, written by mHandler_g.
		FB_friendlist_ship.edit().putString(num, id).commit();

		SharedPreferences sharedata = getSharedPreferences(
				"FB_friendlist_ship", this.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(num, id);
		editor.commit();

	}
	
	private String output_ship(String num) {

		// Defaults to "0", so getList builds no rows before a count is saved, and an unknown
		// serial number maps to status "0".
		String out = FB_friendlist_ship.getString(num, Integer.toString(0));

		return out;

	}

	// action bar home button
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

			// The same itemA test appears in onKeyDown and the title-bar back button, so all three
			// back paths behave alike.
			if (itemA == 1) {
				finish();
			} else {
				// back to main
				to_main();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// physical back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the activity's default back handling never runs; other
		// keys go to super.
		boolean keyBack = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (itemA == 1) {
				finish();
			} else {
				// back to main
				to_main();
			}

		} else {
			keyBack = super.onKeyDown(keyCode, event);
		}

		return keyBack;

	}

	private void setActionbar() {

		// Hides the standard home icon and title and shows only the custom actionbar_title layout.
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		TextView title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.go);

		title.setText(R.string.title_addfriend);
		title.setTextColor(Color.WHITE);

		// The go button only gets the noimg background; no click listener is set on it.
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemA == 1) {
					finish();
				} else {
					// back to main
					to_main();
				}
			}

		});

	}

	public void to_main() {

		// Opens runnii_main and finishes this activity, so it is removed from the back stack.
		Intent intent1 = new Intent();
        intent1.setClass(Friend_main.this, runnii_main.class);
        startActivity(intent1);
        finish();
		
	}

	public void to_friendList() {

		// Opens Friend_List and finishes this screen.
		Intent intent = new Intent();
		intent.setClass(Friend_main.this, Friend_List.class);
		startActivity(intent);
		finish();

	}

	// show icon with the text 
	private View getView(int resid , int i) {

		LayoutInflater inflater = getLayoutInflater();

		// Builds a tab indicator from tab_newfriend: icon resid over tab_bg, with the string
		// resource i below it.
		View v = inflater.inflate(R.layout.tab_newfriend, null);

		ImageView img1 = (ImageView) v.findViewById(R.id.imageView1);
		img1.setBackgroundResource(resid);

		ImageView img2 = (ImageView) v.findViewById(R.id.bg);
		img2.setBackgroundResource(R.drawable.tab_bg);

		TextView index = (TextView) v.findViewById(R.id.content);
		img1.setBackgroundResource(resid);
		index.setTextColor(Color.rgb(73, 187, 158));
		// i is a string resource id, so the setText(int) overload loads the text from resources.
		index.setText(i);

		return v;
	}

	public void show_info(String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	// set picture (width/heigh)
	private android.view.ViewGroup.LayoutParams view_circle(int w, int h,
			int v_w, int v_h) {

		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Positions are given for a 720x1280 reference screen and scaled to the real one; with a
		// 1080x1920 display both factors are 1.5, so w=100, h=200, v_w=v_h=80 give margins 150 and
		// 300 and a size of 120x120.
		double w_default = 720;
		double h_default = 1280;

		double getx = (double) dm_w / w_default;
		double getx2 = getx;

		double gety = (double) dm_h / h_default;

		// set default pic position
		user.leftMargin = (int) (w * getx);
		user.topMargin = (int) (h * gety);
		user.width = (int) (v_w * getx2);
		// Width and height both use the horizontal factor, so a square stays square on screens
		// with another aspect ratio.
		user.height = (int) (v_h * getx2);

		return user;
	}

	public void taken() {

		// Opens or reuses the Facebook session and may show the login UI; the login result comes
		// back through onActivityResult.
		Session.openActiveSession(Friend_main.this, true,
				new Session.StatusCallback() {

					// callback when session changes state
					@Override
					public void call(final Session session, SessionState state,
							Exception exception) {
						// The callback runs on session state changes; only an opened session leads
						// to the /me request.
						if (session.isOpened()) {

							// make request to the /me API
							Request.newMeRequest(session,
									new Request.GraphUserCallback() {

										// callback after Graph API response with user
										// object
										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											if (user != null) {

												// The user's Graph id and the session token start
												// the friend-list download.
												Getfriends(user.getId(),
														session.getAccessToken());
											}
										}
									}).executeAsync();
						}
					}
				});

	}

	public void sendNotificationInvited(final int userID, final String name, final int typeN, final int reject) {
		// Sends the host (as sender) a notification to userID on a worker thread; the call returns
		// at once.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("receiverAccountSerialNo", userID);
		dataMap.put("senderAccountSerialNo", getHost());
		// The message packs three fields joined by commas, e.g. name "runner", typeN 1, reject 0
		// gives "runner,1,0".
		dataMap.put("message", name+","+typeN+","+ reject);
		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				URL_Table url = new URL_Table();
				String path = url.sendNotification();
				// Any failure of the POST is swallowed, so the caller gets no sign that the
				// notification was not sent.
				try 
				{
					HttpUtile.getHtmlByPost(path, jsonString);

				} 
				catch (Exception e1) 
				{
				}

			}
		}
				);
		thread.start();
	}

	//check other have status or not	 
	public void GetInvitedAccount() {

		// Posts {"serialNo": host} and forwards the reply's dataList string to invited_List as
		// "response".
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				URL_Table url = new URL_Table();
				String path = url.getInvitedListBySerialNo();
				HashMap dataMap = new HashMap();
				dataMap.put("serialNo", getHost());
				Gson g = new Gson();
				String hostid = g.toJson(dataMap);
				Bundle  myBundle = new Bundle();
				try 
				{
					String activeResult = HttpUtile.getHtmlByPost(path, hostid);
					JSONObject jsonobj = new JSONObject(activeResult);
					// getString throws when the reply has no dataList key; the catch then prints
					// the trace and no message is sent.
					String data = jsonobj.getString("dataList");
					if(activeResult!= null){
						myBundle.putString("response", data);
					}
					else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					invited_List.sendMessage(msg);
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
				}

			}
		}
				);
		thread.start();
	}

	/**
	 * Created on the main thread with the default Looper, so handleMessage runs there even though
	 * the worker threads post to it.
	 */
	private Handler invited_List = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			int  simple = 0;
			try 
			{	
				// "null" is the string marking no invited accounts; it skips parsing.
				if(jsonstring.equals("null")){
					//none in the person
				}
				else {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
					// Parses the list with the server's ISO-style date pattern; the count kept in
					// simple stays local to this handler.
					List<Account> retList = gson.fromJson(jsonstring,new TypeToken<List<Account>>(){}.getType());
					for(Account a :retList)
					{
						simple++;
					}
				}
			}
			catch(Exception e) 
			{
				System.out.println(e.getMessage());
			}
		}
	};

	//connect api to take friend's FB data
	private void Getfriends(final String id, final String token) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				Bundle myBundle = new Bundle();
				// Graph friends endpoint for the given user, authorised by the session token.
				String path = ("https://graph.facebook.com/" + id + "/friends?access_token=" + token);
				try {
					String jsonString = HttpUtile.getfb(path);
					JSONObject jsonobj = new JSONObject(jsonString);
					// Only the "data" array is forwarded; if the request or parsing throws, the
					// trace is printed and mHandler_g receives nothing.
					String data = jsonobj.getString("data");
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "No server");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_g.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();

	}

	private Handler mHandler_g = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int operate = 0;
			String jsonstring = msg.getData().getString("response");
			// Parses the Graph friend array into FB_list objects and gives each friend the next
			// index, starting at 0.
			String jsoninfo = jsonstring;
			try {
				Gson gson = new Gson();

				Type type = new TypeToken<List<FB_list>>() {
				}.getType();
				List<FB_list> list = gson.fromJson(jsoninfo, type);
				for (FB_list f : list) {

					// Per friend: the name and id are saved at once, while the picture URL and app
					// status are fetched on their own threads and may arrive in any order after
					// the count is saved.
					SaveFBname(Integer.toString(operate), f.name());
					GetProfileView(f.getIdentification(),
							Integer.toString(operate));
					GetAllAccountforFBID(f.getIdentification(),
							Integer.toString(operate));
					SaveFBid(Integer.toString(operate), f.getIdentification());

					operate++;
				}

				// Saved after the loop, e.g. two friends give names at "0" and "1" and count "2";
				// if parsing throws, the exception is swallowed and the old count stays.
				SaveFBship("count", Integer.toString(operate));
				connect_list.sendEmptyMessage(0);

			} catch (Exception e) {
			}

		}
	};

	/** Shows what is stored of the Facebook friends on the connect tab, when it is open. */
	private Handler connect_list = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The rebuild must come before notifyDataSetChanged, since ItemAdapter's count is the
			// size of FBPicList.
			getList();
			// Each status or picture result posts here again, so the list refreshes several times
			// as data arrives; a closed tab is simply skipped.
			android.support.v4.app.Fragment connect = getSupportFragmentManager().findFragmentByTag("connect");
			if (connect != null && connect.getView() != null)
				((BaseAdapter) ((android.widget.ListView) connect.getView().findViewById(R.id.listView))
						.getAdapter()).notifyDataSetChanged();
		}
	};

	// getlist function
	public void getList() {

		// A fresh map replaces the old one; rows 0..count-1 get the stored URL or the "0" default.
		FBPicList = new HashMap();

		int c = Integer.parseInt(output_ship("count"));
		for (int i = 0; i < c; i++) {
			FBPicList.put(Integer.toString(i),
					output_picurl(Integer.toString(i)));

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login activity's result to the Facebook session so the flow started in taken()
		// can finish.
		Session.getActiveSession().onActivityResult(this,
				requestCode, resultCode, data);
	}

	private void GetProfileView(final String id, final String key) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				// With redirect=false the picture endpoint replies with JSON, so the URL is read
				// from data.url.
				String path = ("http://graph.facebook.com/" + id + "/picture?redirect=false&type=large");

				try {
					String getPic = HttpUtile.getfb(path);
					JSONObject jsonobj = new JSONObject(getPic);
					String data = jsonobj.getString("data");
					jsonobj = new JSONObject(data);
					String url = jsonobj.getString("url");
					if (getPic != null) {
						// Saves the URL at this friend's index and asks connect_list to redraw.
						SaveFBPicUrl(key, url);
						connect_list.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();

	}

	/**
	 * Asks the server which app account uses this Facebook id and stores that account's friendship
	 * status at the friend's index.
	 */
	private void GetAllAccountforFBID(final String fb, final String key) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				URL_Table url = new URL_Table();
				String path = url.confirmByFBId();

				Account account = new Account();
				account.setFbIdentification(fb);

				Gson g = new Gson();
				HashMap dataMap = new HashMap();
				// The body nests an Account holding only the Facebook id under the key "account".
				dataMap.put("account", account);
				String fb_id = g.toJson(dataMap);
				try {
					String activeResult = HttpUtile.getHtmlByPost(path, fb_id);
					JSONObject jsonobj = new JSONObject(activeResult);
					String data = jsonobj.getString("account");

					// org.json returns the text "null" for a JSON null, which means no app account
					// uses this Facebook id, so status 0 is stored.
					if (data.equals("null")) {
						SaveFriendstatus(key, Integer.toString(0));
					} else {
						Gson gson = new Gson();
						Account a = gson.fromJson(data, Account.class);
						// Blocks this worker until Getfriendlist's thread has finished; an
						// interrupt lands in the catch and no status is saved.
						friendlistLoaded.await();
						// E.g. serial number 42 reads key "42"; if Getfriendlist saved "2" there,
						// this index gets status 2, otherwise the "0" default.
						String ship = output_ship(Integer.toString(a
								.getSerialNo()));
						SaveFriendstatus(key, ship);
					}
					connect_list.sendEmptyMessage(0);

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		thread.start();

	}

	//check other have status or not	 
	public  void Getfriendlist()
	{

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				URL_Table url = new URL_Table();
				// Posts {"serialNo": host} and saves each friendship's status under the other
				// party's serial number.
				String path = url.getFriendListid();
				HashMap dataMap = new HashMap();
				dataMap.put("serialNo", getHost());
				Gson g = new Gson();
				String hostid = g.toJson(dataMap);
				try 
				{
					String activeResult = HttpUtile.getHtmlByPost(path, hostid);
					JSONObject jsonobj = new JSONObject(activeResult);
					String data = jsonobj.getString("dataList");

					if(data.equals("null")){
						//none in the person
					}
					else {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
						List<FriendList> retList = gson.fromJson(data,new TypeToken<List<FriendList>>(){}.getType());
						for(FriendList a :retList)
						{
							// A pair can list the host on either side; e.g. with host 7, both (7,
							// 42) and (42, 7) store under "42", and a later entry for the same key
							// overwrites an earlier one.
							if(a.getId().getSerialNo()==getHost()){
								SaveFBship(Integer.toString(a.getId().getFriendSerialNo()),Integer.toString(a.getStatus()));
							}else{
								SaveFBship(Integer.toString(a.getId().getSerialNo()),Integer.toString(a.getStatus()));
							}
						}
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				finally
				{
					// The finally releases the latch once the try ends, normally or by exception,
					// so waiting status lookups are not left blocked by a failed request.
					friendlistLoaded.countDown();
				}

			}
		}
				);
		thread.start();
	}

	// Image load Animation class
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance and loader thread shares one record
		 * of URIs already shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first load of a URI fades in over 500 ms; later loads of the same URI
				// set the bitmap directly.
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
	 * Gson fills id and name from each Graph friend entry by matching those field names.
	 */
	public class FB_list {

		private String id;
		private String name;

		public FB_list() {
		}

		public FB_list(String id, String name) {
			this.id = id;
			this.name = name;

		}

		public String getIdentification() {
			return id;
		}

		public void setIdentification(String id) {
			this.id = id;
		}

		public String name() {
			return name;
		}

		public void name(String n) {
			this.name = n;
		}

	}

	// set findview register item(call)
	private void findView() {

		// Image setting
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic_nobody_v1)
				.showImageForEmptyUri(R.drawable.pic_nobody_v1)
				.showImageOnFail(R.drawable.pic_nobody_v1).cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().build();

		// Universal Image loader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Configures the shared ImageLoader singleton with FIFO task order and a weak-reference
		// memory cache, before any adapter asks it to load.
		imageLoader.init(config);

		lang = new Lang();

		langIs = get_Lang();

		DisplayMetrics dm = new DisplayMetrics();

		frame = (FrameLayout) findViewById(R.id.frameLayout1);

		// Real screen size in pixels, used by view_circle for scaling.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;

		// Mode 0 is MODE_PRIVATE; these fields must be set before Getfriendlist's thread or any
		// Save or output method uses them, which is why onCreate calls findView first.
		FB_friendlist_pic = getSharedPreferences("FB_friendlist_pic", 0);
		FB_friendlist_ship = getSharedPreferences("FB_friendlist_ship", 0);
		FB_friendlist_id = getSharedPreferences("FB_friendlist_id", 0);
		FB_friendlist_status = getSharedPreferences("FB_friendlist_status", 0);
		FB_friendlist_name = getSharedPreferences("FB_friendlist_name", 0);

	}

	/**
	 * Draws a list of Account objects with name, add button and image; setAccount must be called
	 * before the list asks for its count.
	 */
	class InvitedAdapter extends BaseAdapter {

		private ArrayList accountlist;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public void setAccount(ArrayList account) {

			accountlist = account;
		}

		@Override
		public int getCount() {

			return accountlist.size();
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
				
				// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only
				// when a row is first inflated.
				view = getLayoutInflater().inflate(R.layout.list_invited, parent, false);
				
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.add = (TextView) view.findViewById(R.id.text2);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Every element of accountlist must be an Account, or this cast throws.
			Account a = (Account) accountlist.get(position);

			holder.text.setText(a.getName());
			holder.add.setBackgroundResource(R.drawable.btn_add);

			imageLoader.displayImage(a.getImage(), holder.image, options,
					animateFirstListener);
			return view;

		}

		private class ViewHolder {
			public TextView text;
			public TextView add;
			public ImageView image;
		}
	}

	/**
	 * Draws the indexed Facebook friends; row position n reads the entries saved under key "n" in
	 * the name and status files and in FBPicList.
	 */
	class ItemAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return FBPicList.size();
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

				view = getLayoutInflater().inflate(R.layout.list_fbfriend,
						parent, false);

				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.text2 = (TextView) view.findViewById(R.id.text2);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();

			}

			// Status strings are saved with Integer.toString, so parseInt succeeds; an index not
			// checked yet reads the "0" default.
			int status = Integer.parseInt(output_status(Integer
					.toString(position)));

			// 2 shows the green label, 1 the gray label, and any other value, including 0, the red
			// label.
			if (status == 2) {
				holder.text2.setText(R.string.index_fbfriend_2);
				holder.text2.setTextColor(Color.rgb(73, 187, 158));
			} else if (status == 1) {
				holder.text2.setText(R.string.index_fbfriend_1);
				holder.text2.setTextColor(Color.GRAY);
			} else {
				holder.text2.setText(R.string.index_fbfriend_0);
				holder.text2.setTextColor(Color.RED);
			}

			holder.text.setText(output_name(Integer.toString(position)));

			// The URL comes from FBPicList rather than straight from the file, so a new picture
			// shows only after connect_list has rebuilt the map.
			imageLoader.displayImage((String) FBPicList.get(Integer
					.toString(position)), holder.image, options,
					animateFirstListener);

			return view;
		}

		private class ViewHolder {
			public TextView text;
			public TextView text2;
			public ImageView image;
		}
	}

}
