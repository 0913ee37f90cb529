/*
 * Shows the detail page of one mission passed in as JSON, sets its join button from the server
 * clock and the user's membership, and runs the join flow. GetParameter parses the mission and
 * starts separate background requests for the banner image, the team names, the server time and
 * the vendor holding the mission. Each request thread hands its result to a Handler, which updates
 * views on the main thread; the server-time handler chains on to the membership lookup, whose
 * handler wires up the join button. Joining may pass a password dialog and a team picker. A free
 * mission is inserted at once; a paid one first checks the account balance. A successful insert
 * raises the participant count, charges the cost, notifies friends and appends the mission to a
 * locally stored list.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Account;
import com.raldatix.bean.CodeMapping;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.bean.Vendor;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields filled from the parsed mission and from background replies are shared between the UI
 * thread and worker threads; of these, only arrayList_teams is volatile.
 */
public class A_ActivityContent1 extends Activity {

	/**
	 * Index of the team chosen in the team picker, sent as the membership's group number; it stays
	 * 0 when no team is picked, such as for a mission with one team or none.
	 */
	private int groupNo;
	private static final int MULTI_GROUP_MISSION =10 ;
	private TextView tv_title_purpose,tv_title_rule,tv_title_org;
	private FrameLayout frame;
	/**
	 * Parsed in GetParameter before any request starts; every handler and join path reads it.
	 */
	private Mission mission;
	/**
	 * Server time from the time request, used for the over and closed checks; it stays null until
	 * that reply arrives.
	 */
	private Date NowDate;
	private Button btn_ShowBadge;
	private boolean touch = false;
	private ImageView img_Banner;
	private TextView show_MissionName,show_MissionRule,show_MissionPurpose,show_MissionDate,show_MissionMembers,org;
	private SharedPreferences db_runnii,team_name;
	private Button btn_Join,btn_Group;
	private String missionData,team_list;
	/**
	 * Join cost copied from the mission; it is compared with the account's balance and subtracted
	 * from it when joining.
	 */
	private int RUNNiiPower_cost;
	/**
	 * Team names from the team-list request, written by a worker thread and read on the UI thread.
	 * The list is replaced as a whole, never changed in place. It stays empty until the reply
	 * arrives, so a join tapped before then skips the team picker.
	 */
	private volatile ArrayList arrayList_teams = new ArrayList();
	/**
	 * Account fetched for a paid join and held between the balance check and the insert reply; the
	 * insert handler charges it and then clears it, and a failed insert clears it too.
	 */
	private Account pendingAccount;
	/**
	 * Screen size in pixels, cached by findView for view_circle's scaling.
	 */
	private int dm_w,dm_h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content1);
		setGA("A_ActivityContent1");
		// db_runnii holds settings and the local mission list; team_name holds team names keyed by
		// their index.
		db_runnii = getSharedPreferences("db_runnii", 0);
		team_name = getSharedPreferences("team_name", 0);
		findView();
		// findView has to run first, since GetParameter writes into the views it looks up.
		GetParameter();
	}
	/**
	 * Reads the "mission" extra, a JSON object that wraps the mission under the key "mission",
	 * fills the static texts and starts the background requests. A JSONException is only printed,
	 * which leaves the page unfilled.
	 */
	private void GetParameter() {
		missionData = this.getIntent().getExtras().getString("mission");
		
		try {
			String data = (new JSONObject(missionData)).getString("mission");
			// The date pattern must match how the server formats mission dates; every Gson in this
			// class uses the same pattern.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			final Mission m = gson.fromJson(data, Mission.class);
			
			// The requests started here run concurrently and reply in any order. Their handlers
			// each touch different views, except that the time reply leads on to the membership
			// request.
			getPic(m.getMissionImageUrl());
			mission = m;
			RUNNiiPower_cost = m.getCost();
			API_GetTeamList(m.getMissionNo());
			
			// The badge button gets its image and listener only when the mission has a trophy;
			// otherwise it keeps its layout look and does nothing when tapped.
			if(mission.haveTrophy()){
				btn_ShowBadge.setBackgroundResource(R.drawable.btn_badge);
				btn_ShowBadge.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						Dialog_showMissionBadge(m.getTrophy());
					}
					
				});
			}
				
			GMTTranfer utile_date = new GMTTranfer();
			
			String start_day = utile_date.showDatewithyyyymmdd(m.getStartDate());
			String end_day = utile_date.showDatewithyyyymmdd(m.getEndDate());
			Intent intent = new Intent();
			        // 把建立好的物件丟進 Intent 裡面
			intent.putExtra("EXTRA_OBJECT", m);

			        // 利用 getSerializableExtra() 來取出放進 Intent 裡面的物件
					Mission mm = (Mission) intent.getSerializableExtra("EXTRA_OBJECT");
			// The texts arrive with literal backslash-n pairs. Replacing them gives real line
			// breaks, so "Run 5 km\nRest" shows as two lines.
			String missionRule = mm.getRule().replace("\\n", "\n");
			String missionNote = mm.getNote().replace("\\n", "\n");
			String missionOrganizer = mm.getOrganizer().replace("\\n", "\n");
			show_MissionName.setText(m.getMissionName());
			show_MissionDate.setText(start_day +"~"+ end_day);
			show_MissionRule.setText(missionRule);
			show_MissionPurpose.setText(missionNote);
			show_MissionMembers.setText(getText(R.string.index_Participants) + ": " + m.getCount());
			org.setText(missionOrganizer);
			
			// The time reply decides between the over state and the membership lookup, so the join
			// button is wired only after both of those replies.
			API_getSystemTime();
			API_getVendor(m.getHolderSerialNo());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
	/**
	 * Stores a flag in db_runnii and commits it synchronously before returning.
	 */
	public void input_boolean(String key,boolean value){
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", 0).edit();
		sharedata.putBoolean(key, value);
		sharedata.commit();
		db_runnii.edit().putBoolean(key, value).commit();
	}
	/**
	 * Saves the whole local mission list as one JSON string under "missionlist"; insertNewMission
	 * is its only caller.
	 */
	private void input_missionList(String list) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", 0).edit();
		sharedata.putString("missionlist", list);
		sharedata.commit();
		
	}
	/**
	 * Returns null when no list has been stored yet, which insertNewMission takes as the signal to
	 * start a new list.
	 */
	private String getMissionList(){
		String list = getSharedPreferences("db_runnii", 0).getString("missionlist", null);
		return list;
	}
	public void input_Int(String key,int value){
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", 0).edit();
		sharedata.putInt(key, value);
		sharedata.commit();
	}
	/**
	 * Writes to the team_name file, not to db_runnii; API_GetTeamList calls it with keys "0", "1"
	 * and so on, one for each team's position.
	 */
	private void input_String(String key,String name){
		SharedPreferences.Editor sharedata = getSharedPreferences("team_name", 0).edit();
		sharedata.putString(key, name);
		sharedata.commit();
	}
	
	/**
	 * Language setting, 0 by default; API_GetTeamList picks the team-name field from it.
	 */
	private int get_Lang(){
		int Langis = getSharedPreferences("db_runnii", 0).getInt("lang", 0);//設定後所存入的名稱和預設值。
		return Langis;
	}
	/**
	 * Session token from the account file, sent with the insert, account and update requests; it
	 * is null when none is stored.
	 */
	private String getToken(){
		String token = getSharedPreferences("account", 0).getString("token", null);
		return token;
	}
	public void show_info(int resId) {
		Toast.makeText(getApplicationContext(), resId,
				Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * Sends a button-tap event with the given label to Google Analytics, building a new tracker on
	 * each call.
	 */
	public void setEvent(String action) {
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker(
				"UA-XXXXXXXX-X");
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button")
				.setAction("Activity").setLabel(action).build());
	}

	/**
	 * Records a screen view under the given name; onCreate calls it with this class's name.
	 */
	private void setGA(String name) {
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker(
				"UA-XXXXXXXX-X");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	
	/**
	 * Account serial number of the signed-in user, stored as a string in the account file and
	 * parsed to int; it is the member key in the membership, account and notification requests.
	 */
	private int getHost() {
		String host0 = getSharedPreferences("account", 0).getString("host",
				"eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	/**
	 * Display name of the user, "friend" by default; it goes into the friend notification text.
	 */
	private String getHostName(){
		String host0 = getSharedPreferences("db_runnii", 0).getString("name",
				"friend");
		return host0;
	}
	
	
	/**
	 * Modal message whose single OK button only closes it; links in the text become clickable.
	 */
	private void Dialog_showText(int resId) {//custom dialog 給予標題文字去顯示

		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_msg);

		Button send = (Button) dialog.findViewById(R.id.button2);
		TextView text = (TextView) dialog.findViewById(R.id.content);
		text.setAutoLinkMask(Linkify.ALL);
		text.setText(resId);
		text.setTextColor(Color.GRAY);
		send.setText("OK");
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}
	/**
	 * Team picker for a mission with more than one team. Confirming runs the same join steps as
	 * the join button, with groupNo taken from the last tapped row.
	 */
	public void Dialog_teamList(ArrayList arraylist) {

		
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_invited2);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.title_teamlist);
		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		lv.setDivider(null);
		lv.setChoiceMode(1);//單選
		TextView info = (TextView) dialog.findViewById(R.id.info);
		info.setText(R.string.cont_teamlists);
		
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				// The tapped row's position becomes the team number, so tapping the third name
				// sets groupNo to 2. If no row is tapped, groupNo keeps its earlier value.
				touch = true;
				groupNo = position;
			}
		});
		
		// Each row shows the toString of its list item, which here is the team name string.
		android.widget.ArrayAdapter arradapter = new android.widget.ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, arraylist);
		lv.setAdapter(arradapter);

		Button btn1 = (Button) dialog.findViewById(R.id.button1);
		btn1.setText(R.string.btn_confirm);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				touch = true;
				// The join button is disabled while the requests run; the account and insert
				// handlers enable it again on a low balance or a failed insert.
				btn_Join.setClickable(false);
				// A paid mission goes through the balance check first. A free one inserts at once
				// and raises the count directly, because pendingAccount stays null and the insert
				// handler will not raise it.
				if(mission.getCost()!=0){
				API_GetAccountInfoforPoweri();
				}
				else {
					API_insertMissionInfo(0);
					API_GetMissionforAddCount(mission.getMissionNo());
				}
				dialog.cancel();
			}

		});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_back);
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}

		});

		dialog.show();
	}
	/**
	 * Password gate for a non-public mission; the expected password comes from the parsed mission
	 * and is compared on the device.
	 */
	private void Dialog_joinMissionWithPassWord(final String password) {
	
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_inputpassword);

		Button confirm = (Button) dialog.findViewById(R.id.button2);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		final EditText passwordInput = (EditText) dialog.findViewById(R.id.password);
		title.setText(R.string.title_password);
		confirm.setText(R.string.btn_join);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is ignored with no message. A non-empty mismatch shows an error
				// toast and leaves the dialog open; the match is case-sensitive.
				if(!passwordInput.getText().toString().equalsIgnoreCase("")){
					if(passwordInput.getText().toString().equals(password)){
						//Join Mission
						if(arrayList_teams.size()>1){
							// With more than one team the picker takes over the join; otherwise
							// the join goes ahead with groupNo unchanged.
							Dialog_teamList(arrayList_teams);
							dialog.cancel();
						}
						else {
							btn_Join.setClickable(false);
						if(mission.getCost()!=0){
							API_GetAccountInfoforPoweri();
						} else {
							API_insertMissionInfo(0);
							API_GetMissionforAddCount(mission.getMissionNo());
						}
							dialog.cancel();
						}
					}
					else show_info(R.string.show_err);
				}
			}
		});

		dialog.show();
	}
	
	/**
	 * Shows the trophy image in a dialog; the picture view shows a placeholder while the badge
	 * image is fetched in the background.
	 */
	public void Dialog_showMissionBadge(String trophyUrl) {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_amber);
		ImageView img = (ImageView) dialog.findViewById(R.id.img);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		ImageView pic = (ImageView) dialog.findViewById(R.id.pic);

		final ImageView badge = img;
		pic.setImageResource(R.drawable.noimg);
		// The download runs off the UI thread, and onPostExecute sets the bitmap on the main
		// thread; a failed download gives null, which clears the image.
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				return getBitmapFromURL(url);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				badge.setImageBitmap(result);
				super.onPostExecute(result);
			}

		};
		task.execute(trophyUrl); // String 和 doInBackground 裡面一樣
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});
		dialog.show();

	}

	public void to_main() {
		finish();
	}
	/**
	 * Opens the vendor page and passes it the JSON string under "vendor".
	 */
	private void to_vendor_page (String s){//s 會是json string
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putString("vendor", s);
		intent.putExtras(bundle);
		intent.setClass(this, A_ActivityVendor_page.class);
		startActivity(intent);
	}
	/**
	 * Fetches the mission's vendor by number and posts its "vendor" JSON to vendor_handler. A
	 * network or parse error is only printed and nothing is posted, so the group button stays
	 * blank.
	 */
	private void API_getVendor(final int vendorNo) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				URL_Table url = new URL_Table();
				final Bundle myBundle = new Bundle();
				String path = url.getVendor();
				HashMap hashmap = new HashMap();
				hashmap.put("vendorNo", vendorNo);

				Gson g = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(hashmap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					// 解析json格式
					String date = (new JSONObject(jsonString))
							.getString("vendor");
					if (jsonString != null) {
						myBundle.putString("response", date);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					vendor_handler.sendMessage(msg);

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		});
		thread.start();
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler vendor_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			// A missing response leaves the group button as a blank placeholder.
			if (jsoninfo == null) {
				btn_Group.setBackgroundResource(R.drawable.noimg);
				btn_Group.setText(" ");
			} 
			else {
				try {
					final Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					final Vendor vendor = g.fromJson(jsoninfo,Vendor.class);
					// Only a vendor with type 2 or lower gets a working group button; any other
					// keeps the blank placeholder set in findView.
					if(vendor.getType()<=2){
						//Setting button
						
					HashMap hashmap = new HashMap();
					hashmap.put("vendor", vendor);
					// The vendor is serialized again, wrapped under "vendor", as the string that
					// the vendor page receives.
					final String jst = g.toJson(hashmap);
					btn_Group.setBackgroundResource(R.drawable.btn_addb1_v1);
					btn_Group.setText(R.string.btn_group);
					btn_Group.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							to_vendor_page(jst);
						}
					});				
					}
					
				} catch (Exception ex) {
					
				}
			}
		}

	};
	/**
	 * Loads the mission's team names from the code-mapping service, with category 4 and the
	 * mission number as the code, into arrayList_teams.
	 */
	private void API_GetTeamList(final int missionNO){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				String path = url.getTeamName();
				HashMap dataMap = new HashMap();
				dataMap.put("category", 4);
				dataMap.put("code", missionNO);
				Gson g = new Gson();
				String jst = g.toJson(dataMap);
				Bundle myBundle = new Bundle();
				try {
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					// When the mission has no teams, the "codeMapping" value reads as the string
					// "null", and arrayList_teams becomes an empty list.
					String data = (new JSONObject(activeResult)).getString("codeMapping");
					CodeMapping c = g.fromJson(data, CodeMapping.class);
					ArrayList teams = new ArrayList();
					if(!data.equalsIgnoreCase("null")){
					c.getDescription2();
					
					String team_list;
					String[] split_line;
					// Language 0 selects description2 and any other value selects description1.
					// The chosen text is a comma-separated list, so "Red,Blue" gives the teams Red
					// and Blue, stored under keys "0" and "1".
					if(get_Lang()==0) team_list = c.getDescription2();
					else team_list = c.getDescription1();
					split_line = team_list.split(",");
					
					int n = 0;
					for (String part : split_line) {
						teams.add(part);
						input_String(Integer.toString(n), part);
						n++;
					}
				   }
					// Assigned only after the loop, so the UI thread never sees a half-filled
					// list.
					arrayList_teams = teams;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();	
}
	/**
	 * Gets the server's current time and posts its "date" string to the time handler. Errors are
	 * printed and nothing is posted, which leaves the join button unchanged.
	 */
	private void API_getSystemTime() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				URL_Table url = new URL_Table();
				final Bundle myBundle = new Bundle();
				String path = url.getSysGMT();

				try {
					String jsonString = HttpUtile.getJsonContent(path);
					SimpleDateFormat df2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = (new JSONObject(jsonString))
							.getString("date");
					if (jsonString != null) {
						myBundle.putString("response", date);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					time.sendMessage(msg);

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		});
		thread.start();
	}

	/**
	 * Parses the server time with the same pattern as the request and stores it in NowDate, then
	 * either marks the mission over or asks whether the user has already joined. A parse failure
	 * is swallowed and the button is left as it is.
	 */
	private Handler time = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			try {
				SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now_date = df3.parse(jsoninfo ) ;
				GMTTranfer utile_date = new GMTTranfer();
				Calendar calendar = utile_date.showDateFromGMT(now_date);
				
				Date end_date = calendar.getTime();
				NowDate = now_date;
				
				if (mission.isOver(NowDate)){
					btn_Join.setText(R.string.index_over);
					btn_Join.setTextColor(Color.GRAY);
					btn_Join.setBackgroundResource(R.drawable.noimg);
					}
				else 
				API_GetMissionInfo();
			} catch (Exception ex) {
				
			}
		}

	};

		/**
		 * Asks for the user's membership record in this mission, keyed by mission number and
		 * account serial, and posts the "missionInfo" JSON to mHandler_mission.
		 */
		private void API_GetMissionInfo() {//show if join mission 
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					URL_Table url = new URL_Table();
					final Bundle myBundle = new Bundle();
					String path = url.getMissionInfo();
					MissionInfo missioninfo = new MissionInfo();
					MissionInfoId missioninfoid = new MissionInfoId();	
					missioninfoid.setMissionNo(mission.getMissionNo());
					missioninfoid.setAccountSerialNo(getHost());//host
					missioninfo.setId(missioninfoid);

					HashMap dataMap = new HashMap();
					dataMap.put("missionInfo", missioninfo);
					Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String jst = g.toJson(dataMap);
					
					try {
						String jsonString = HttpUtile.getHtmlByPost(path, jst);
						String data = (new JSONObject(jsonString))
								.getString("missionInfo");
								
						if (jsonString != null) {
							myBundle.putString("response", data);
						} else {
							myBundle.putString("response", "null");
						}
						Message msg = new Message();
						msg.setData(myBundle);
						mHandler_mission.sendMessage(msg);

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			});
			thread.start();
		}

		/**
		 * Sets the join button from the membership reply; the string "null" means the user has not
		 * joined yet.
		 */
		private Handler mHandler_mission = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
				String jsonstring = msg.getData().getString("response");

				if (jsonstring.equalsIgnoreCase("null")) {
					// A mission can be closed to new members without being over; NowDate is
					// already set, because this request starts only from the time handler.
					if (mission.isClose(NowDate)){
						btn_Join.setText(R.string.index_close);
						btn_Join.setTextColor(Color.GRAY);
						btn_Join.setBackgroundResource(R.drawable.noimg);
					} 
					else {
						btn_Join.setText(R.string.btn_join2);
						btn_Join.setTextColor(Color.WHITE);
						btn_Join.setBackgroundResource(R.drawable.btn_mission_join);
						btn_Join.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The gates come in this order: the password for a non-public
								// mission, then the team picker when there is more than one team,
								// then the cost branch.
								if(!mission.isPublic()){
									
									Dialog_joinMissionWithPassWord(mission.getPassword());
								}
								else{
									if(arrayList_teams.size()>1){
										Dialog_teamList(arrayList_teams);
										
									}
									else {
										// Same cost branch as in the dialogs: a paid mission waits
										// for the balance check, and a free one inserts and raises
										// the count at once.
										if(mission.getCost()!=0){
											btn_Join.setClickable(false);
											API_GetAccountInfoforPoweri();
											}
										else {
											API_insertMissionInfo(0);
											API_GetMissionforAddCount(mission.getMissionNo());
										}
									}
								}
							}
						});
					}
					} 
				else {
					// Any reply other than "null" counts as already joined; the parsed record is
					// not read, and a parse error only logs and leaves the button unchanged.
					try {
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();

					@SuppressWarnings("unused") 
						final MissionInfo info = gson.fromJson(
								jsonstring, MissionInfo.class);
					btn_Join.setText(R.string.cont_join_mission);
					btn_Join.setTextColor(Color.GRAY);
					btn_Join.setBackgroundResource(R.drawable.noimg);					

					} catch (Exception ex) {
						Log.d("note", "fail");
						System.out.println(ex.getMessage());

					}
				

				}
			}
		};

		
			
		/**
		 * Fetches the mission again to get its current participant count, adds one and sends the
		 * whole mission back through API_updateCount, so a server count of 12 is written back as
		 * 13.
		 */
		private void API_GetMissionforAddCount(final int missionNo){
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					URL_Table url = new URL_Table();
					Bundle myBundle = new Bundle();
					HashMap dataMap = new HashMap();
					dataMap.put("missionNo", missionNo);
					Gson g = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					String path = url.getMissionByMissionNo();
					String jst = g.toJson(dataMap);

					try {
						String jsonString = HttpUtile.getHtmlByPost(path,
								jst);
						String data = (new JSONObject(jsonString))
								.getString("mission");
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						
						Mission m = gson.fromJson(data, Mission.class);
						m.setCount(m.getCount()+1);
						API_updateCount(m);
						
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			});
			thread.start();
		}
		/**
		 * Posts the given mission to the update endpoint; the reply and any error are ignored.
		 */
		private void API_updateCount(final Mission m){
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					URL_Table url = new URL_Table();
					Bundle myBundle = new Bundle();
					String path = url.updateMission();
					HashMap dataMap = new HashMap();
					dataMap.put("mission", m);
					Gson g = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					String jst = g.toJson(dataMap);

					try {
						HttpUtile.getHtmlByPost(path, jst);

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			});
			thread.start();
		}
		/**
		 * Creates the user's membership record with zero progress and the given status, tagged
		 * with groupNo, and posts the server's "isSuccess" flag to insert_missioninfo. On an
		 * exception nothing is posted.
		 */
		private void API_insertMissionInfo(final int status) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					URL_Table url = new URL_Table();
					final Bundle myBundle = new Bundle();
					String path = url.insertMissionInfowithToken();
					
					GMTTranfer utile_date = new GMTTranfer();
					
					MissionInfo missioninfo = new MissionInfo();
					MissionInfoId missioninfoid = new MissionInfoId();	
					missioninfoid.setMissionNo(mission.getMissionNo());
					missioninfoid.setAccountSerialNo(getHost());//host
					missioninfo.setId(missioninfoid);
					missioninfo.setCalories(0);
					// groupNo is read here on the worker thread, after the picker has set it on
					// the UI thread.
					missioninfo.setGroupNo(groupNo);
					missioninfo.setDistance(0);
					missioninfo.setStage(0);
					missioninfo.setDuration(0);
					missioninfo.setStatus(status);
					missioninfo.setFinishTime(utile_date.setGMTdate(0));

					HashMap dataMap = new HashMap();
					dataMap.put("missionInfo", missioninfo);
					// The token goes with the record so the server can authorize the insert.
					dataMap.put("token", getToken());
					
					Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String jst = g.toJson(dataMap);
					try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
						boolean data = (new JSONObject(jsonString))
								.getBoolean("isSuccess");
								
						if (jsonString != null) {
							myBundle.putBoolean("response", data);
						}
						Message msg = new Message();
						msg.setData(myBundle);
						insert_missioninfo.sendMessage(msg);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			});
			thread.start();
		}

		/**
		 * Handles the insert result on the main thread; a missing flag reads as false and is
		 * treated as a failure.
		 */
		private Handler insert_missioninfo = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
				boolean jsonstring = msg.getData().getBoolean("response");
				// On success the button is marked as joined, a dialog confirms the join, friends
				// are notified and the mission is added to the local list.
				if (jsonstring == true) {					
					btn_Join.setText(R.string.cont_join_mission);
					btn_Join.setTextColor(Color.GRAY);
					btn_Join.setBackgroundResource(R.drawable.noimg);
					Dialog_showText(R.string.cont_join_mission);
					sendNotificationtiFriend(mission.getMissionName(),mission.getMissionNo());
					insertNewMission(mission);
					// The count and the power are taken only once the user has joined.
					if(pendingAccount != null){
						// A paid join raises the count here, after the insert has succeeded; a
						// free join already raised it when it started, and its pendingAccount is
						// null.
						API_GetMissionforAddCount(mission.getMissionNo());
						// The account sent is the one whose balance mHandler_account has already
						// reduced.
						if(RUNNiiPower_cost!=0)
							UpDateAccount(pendingAccount);
						pendingAccount = null;
					}
					
				} else {
					// On failure a toast is shown and the button is enabled again, so the user can
					// retry.
					show_info(R.string.show_updatefail);
					pendingAccount = null;
					btn_Join.setClickable(true);
				}

			}
		};
			/**
			 * Loads the mission banner off the UI thread into img_Banner; a failed download sets
			 * null.
			 */
			private void getPic(String missionImageUrl) {
				AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(String... params) {
						String url = params[0];
						return getBitmapFromURL(url);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						img_Banner.setImageBitmap(result);
						super.onPostExecute(result);
					}

				};
				task.execute(missionImageUrl); // String 和 doInBackground 裡面一樣
			}
			/**
			 * Runs on a worker thread and decodes the image at full size, with a sample size of 1.
			 * An IOException is printed and null is returned; the connection is closed in the
			 * finally block whenever it was opened.
			 */
			private Bitmap getBitmapFromURL(String imageUrl) {
				URL url;
				Bitmap bitmap = null;
				HttpURLConnection connection = null;
				try {
					url = new URL(imageUrl);
					connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					bitmap = BitmapFactory.decodeStream(input, null,
							getBitmapOptions(1));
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
			 * Fetches the user's account with the token so the balance can be checked, and posts
			 * the "account" JSON to mHandler_account.
			 */
			private void API_GetAccountInfoforPoweri(){
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						URL_Table url = new URL_Table();
						String path = url.getAccountbyIDwithToken();
						HashMap user = new HashMap();
						user.put("serialNo", getHost());
						HashMap dataMap = new HashMap();
						dataMap.put("account", user);
						dataMap.put("token", getToken());
						Gson g = new Gson();
						String jst = g.toJson(dataMap);
						Bundle myBundle = new Bundle();
						
						try {
							String activeResult = HttpUtile.sendJsonContent(
									path, jst);
							String data = (new JSONObject(activeResult))
									.getString("account");
									
							if (activeResult != null) {
								myBundle.putString("response", data);
							}
							Message msg = new Message();
							msg.setData(myBundle);
							mHandler_account.sendMessage(msg);
								
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
				thread.start();
				

			}

			/**
			 * Balance check for a paid join, run on the main thread.
			 */
			private Handler mHandler_account = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					
					super.handleMessage(msg);
					String jsonstring = msg.getData().getString("response");

					if (!jsonstring.equalsIgnoreCase("null")) {
					
						try {

							Gson gson = new Gson();
							final Account account = gson.fromJson(jsonstring,
									Account.class);
										
							// With a cost of 20, a balance of 15 stops the join and enables the
							// button again, while a balance of 50 lets the join go ahead.
							if (RUNNiiPower_cost > account.getRunniiPower()){
								show_info(R.string.show_power_low);
								btn_Join.setClickable(true);
							}
							else {
								// Kept so the insert handler can charge it. The insert reply is
								// handled by this same main-thread looper only after this method
								// returns, so the deduction below has already been applied by
								// then.
								pendingAccount = account;
								API_insertMissionInfo(0);//加入任務
								// Deducts the cost from the same object held in pendingAccount, so
								// a balance of 50 with a cost of 20 leaves 30 for UpDateAccount to
								// send.
								if(RUNNiiPower_cost!=0){
								account.setRunniiPower(account.getRunniiPower()- RUNNiiPower_cost);//update account
								}
							}

						} catch (Exception ex) {
							System.out.println(ex.getMessage());
						}
					}
				}
			};
			/**
			 * Serializes the account with the token on the calling thread, then posts it to the
			 * account-update endpoint from a worker thread; any error is swallowed.
			 */
			private void UpDateAccount(final Object account) {
				HashMap<String, Object> dataMap = new HashMap<String,Object>();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				dataMap.put("account", account);
				dataMap.put("token", getToken());
				final String jsonString = gson.toJson(dataMap);

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						URL_Table url = new URL_Table();
						String path = url.upDateAccountwithToken();
						Bundle myBundle = new Bundle();
						try {
							HttpUtile.getHtmlByPost(path, jsonString);

						} catch (Exception e) {

						}
					}

				});
				thread.start();
			}
			
			/**
			 * Appends a new entry for this mission, with status and calories of 0, to the local
			 * list stored as {"dataList":[...]} in db_runnii. No check is made for an existing
			 * entry with the same mission number, so joining twice would add two entries.
			 */
			private void insertNewMission(Mission mission){
				//----join mission list
				MyMissionList missionlist = new MyMissionList();
				missionlist.setStatus(0);
				missionlist.setCalorie(0);				
				missionlist.setEndDate(mission.getEndDate());
				missionlist.setStartDate(mission.getStartDate());
				missionlist.setMissionName(mission.getMissionName());
				missionlist.setMissionNo(mission.getMissionNo());
	
				String missionList = getMissionList();
				
				// With no stored list yet, a new list is started that holds only this entry.
				if(missionList == null){
					ArrayList list_mission = new ArrayList();
					list_mission.add(missionlist);
					HashMap dataMap = new HashMap();
					dataMap.put("dataList", list_mission);
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					final String newMissionList = gson.toJson(dataMap);
					input_missionList(newMissionList);
				}
				else{
					try{
					// Existing entries are parsed back into MyMissionList objects and written out
					// again together with the new one; if parsing fails, the stored list is left
					// untouched and the new entry is not saved.
					String data = (new JSONObject(missionList)).getString("dataList");
					
					ArrayList list_mission = new ArrayList();					
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					List<MyMissionList> missionList_o =gson.fromJson(
							data,new TypeToken<List<MyMissionList>>() {
							}.getType());
						for(MyMissionList m:missionList_o){
							list_mission.add(m);
						}
					list_mission.add(missionlist);
					HashMap dataMap = new HashMap();
					dataMap.put("dataList", list_mission);
					final String newMissionList = gson.toJson(dataMap);
					input_missionList(newMissionList);
					} catch(Exception ex){
						Log.d("note", "fail");
						System.out.println(ex.getMessage());
					}
					
				}
				}
		
			/**
			 * Broadcasts a join notice to the user's friends as comma-separated fields: "mission",
			 * 4, the user's name, the mission name and the mission number. Errors are only logged.
			 */
			private void sendNotificationtiFriend(String name,int missionNo) {

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("senderAccountSerialNo", getHost());
				// A user named Runner joining mission 7, "City Run", gives "mission,4,Runner,City
				// Run,7".
				dataMap.put("message", "mission,4,"+getHostName()+","+name+","+missionNo);
				 final String jsonString= g.toJson(dataMap);
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						URL_Table url = new URL_Table();
						String path = url.NotificationBroadcasttoFriend();
						try {
							HttpUtile.getHtmlByPost(path, jsonString);
							

						} catch (Exception e) {
							Log.d("note", "FAIL");
						}

					}

				});
				thread.start();
			}
			/**
			 * Decode options used by getBitmapFromURL; inSampleSize 1 keeps full resolution, while
			 * 2 would halve each dimension.
			 */
			public static BitmapFactory.Options getBitmapOptions(int scale) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inSampleSize = scale;
				return options;
			}
			
			/**
			 * The Back key finishes this screen and is consumed; every other key goes to the
			 * default handling.
			 */
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {// 用來取得使用者點選案件的方法。
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					to_main();// 按下 [ 返回上頁 ] 的動作。
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
			/**
			 * Looks up the views and gives them fixed titles, hides the action bar, blanks the
			 * group button until a vendor reply arrives, and caches the screen size.
			 */
			private void findView() {
				getActionBar().setDisplayHomeAsUpEnabled(true);
				ActionBar actionBar = getActionBar();
				actionBar.hide();
				tv_title_purpose = (TextView) findViewById(R.id.note_title);
				tv_title_rule = (TextView) findViewById(R.id.rule_title);
				tv_title_org = (TextView) findViewById(R.id.org_title);
				tv_title_purpose.setText(R.string.title_mission_aim);
				tv_title_rule.setText(R.string.title_mission_rule);
				tv_title_org.setText(R.string.title_mission_orgi);
				
				img_Banner = (ImageView) findViewById(R.id.image);
				show_MissionRule = (TextView) findViewById(R.id.rule);
				show_MissionRule.setAutoLinkMask(Linkify.ALL);
				show_MissionDate = (TextView) findViewById(R.id.date);
				org = (TextView) findViewById(R.id.org);
				org.setAutoLinkMask(Linkify.ALL);
				btn_Join = (Button) findViewById(R.id.btn);
				btn_Group = (Button) findViewById(R.id.btn3);
				btn_Group.setText(" ");
				btn_Group.setBackgroundResource(R.drawable.noimg);
				btn_ShowBadge = (Button) findViewById(R.id.tro);
				show_MissionName = (TextView) findViewById(R.id.name);
				
				show_MissionPurpose = (TextView) findViewById(R.id.note);
				show_MissionPurpose.setAutoLinkMask(Linkify.ALL);
				show_MissionMembers = (TextView) findViewById(R.id.menber);
				frame = (FrameLayout) findViewById(R.id.content_frame);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				dm_w = dm.widthPixels;
				dm_h = dm.heightPixels;
				
			}
			/**
			 * Builds frame layout params from coordinates designed for a 720 by 1280 screen,
			 * scaled to the real one. Height uses the horizontal factor, as width does, so the box
			 * keeps its shape. On a 1080 by 1920 screen both factors are 1.5, so x=100, width=80
			 * and height=80 become a left margin of 150 and a width and height of 120.
			 */
			private ViewGroup.LayoutParams view_circle(int x,int y,int width,int height){			
				FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);

				double getx = dm_w/(double)720;
				double gety = dm_h/(double)1280;
				

				user.leftMargin=(int)(x*getx);
				user.topMargin=(int)(y*gety);
				user.width=(int)(width*getx);
				user.height=(int)(height*getx);			
				return user;

			}

}
