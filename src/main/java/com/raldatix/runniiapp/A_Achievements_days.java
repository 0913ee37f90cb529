/*
 * Shows one list screen whose content depends on the "type" extra: the user's joined missions, new
 * missions, competition events, ended missions, one holder's missions, or the user's groups. For
 * every mission list, getparemeter calls API_getTime. That method fetches the server time on a
 * worker thread and stores it in NowDate, then starts a second worker that fetches the list. The
 * list JSON comes back through a Handler field, which parses "dataList" with Gson, filters each
 * item by comparing NowDate with its start and end dates, and sets one of three adapters on the
 * ListView. Checking in from the joined list chains API_GetMissionInfo into API_updateMissionInfo,
 * and update_missioninfo then redraws that row in place. SharedPreferences files "db_runnii",
 * "db_mission" and "account" hold the account number, token, language, per-mission join flags and
 * a cached mission list.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.bean.Vendor;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Circle_bar;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity whose Handler fields are built during instance construction on the main thread, so they
 * bind to the main looper and run their handleMessage bodies where views may be touched.
 */
public class A_Achievements_days extends Activity {
	/**
	 * Shared Universal Image Loader singleton used by mGroupAdapter and missionAdapter to load
	 * icons, banners and mission images into rows.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView title;
	/**
	 * Holds MyMissionList items after handler_mymission runs, or Mission items after any other
	 * mission handler runs; item positions in the ListView index straight into it.
	 */
	private ArrayList missionlist;
	/**
	 * Vendor rows for the group list; group_listener reads it by the tapped position.
	 */
	private ArrayList group_list;
	private TextView tv1;
	private ProgressBar progressbar1;
	private ListView listview;
	DisplayImageOptions options;
	private SharedPreferences db_mission;
	private SharedPreferences db_runnii;
	/**
	 * Server time parsed in API_getTime on a worker thread; the handlers read it on the main
	 * thread and each adapter gets its own copy of the reference.
	 */
	private Date NowDate;
	private Button go_btn;
	private MyMissionAdapter my_mission_adapter;
	private Lang lang;
	private int langIs;
	/**
	 * Holder number from the intent extras, used only when the type is VENDOR_MISSION_LIST.
	 */
	private int holder_account;
	/**
	 * Check-in state 0: an active MyMissionList row with this status shows the check-in button,
	 * and the same value is stored under "checkin" when the user checks in.
	 */
	private static final int MISSION_CHECKIN_TYPE_0 = 0;
	private static final int MISSION_CHECKIN_TYPE_NONWEB = 1;
	private static final int MISSION_CHECKIN_TYPE_WEB = 2;
	/**
	 * List kinds, matched against the "type" extra in getparemeter and against the type passed
	 * through API_getTime.
	 */
	private static final int MY_MISSION_LIST = 0;
	private static final int NEW_MISSION_LIST = 1;
	private static final int COMPETITION_MISSION_LIST = 2;
	private static final int END_MISSION_LIST = 3;
	private static final int MY_GROUP_LIST = 4;
	private static final int VENDOR_MISSION_LIST = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView runs before getparemeter because getparemeter writes to title and go_btn, which
		// setActionbar assigns. db_mission must be assigned before the list handlers run, since
		// they call input_join_list and get_join_list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lang = new Lang();
		langIs = get_Lang();
		findView();
		db_runnii = getSharedPreferences("db_runnii", Context.MODE_PRIVATE);
		db_mission = getSharedPreferences("db_mission", Context.MODE_PRIVATE);
		getparemeter();
		GA("mission_list");
	}

	/**
	 * Caches the list of missions still waiting for check-in as {"dataList":[...]} in "db_runnii";
	 * updateNewMission reads it back in that same shape.
	 */
	private void input_missionList(String missionListJson){
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", MODE_PRIVATE).edit();
		sharedata.putString("missionlist", missionListJson);
		sharedata.commit();
	}
	
	/**
	 * Returns null when no list has been cached yet, and updateNewMission then does nothing.
	 */
	private String getMissionList(){
		String list = getSharedPreferences("db_runnii", MODE_PRIVATE)
				.getString("missionlist", null);
		return list;
	}
	
	private void show_info(int messageId){
		Toast.makeText(getApplicationContext(),messageId, Toast.LENGTH_SHORT)
		.show();
	}
	
	/**
	 * Keys are mission numbers as decimal text, so mission 42 is stored under "42". Both editors
	 * write to the same "db_mission" file, which missionAdapter reads to label rows as joined.
	 */
	private void input_join_list(String key, boolean joined) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_mission",
				MODE_PRIVATE).edit();
		sharedata.putBoolean(key, joined);
		sharedata.commit();
		db_mission.edit().putBoolean(key, joined).commit();
	}

	/**
	 * Returns false for any mission that was never stored.
	 */
	private boolean get_join_list(String key) {
		boolean joined = false;
		joined = db_mission.getBoolean(key, false);
		return joined;
	}

	private void input_boolean_form_db_runnii(String key, boolean value) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii",
				MODE_PRIVATE).edit();
		sharedata.putBoolean(key, value);
		sharedata.commit();
		db_runnii.edit().putBoolean(key, value).commit();
	}



	/**
	 * Login token from the "account" file, or null if none is stored; API_updateMissionInfo sends
	 * it with the update.
	 */
	private String getToken() {
		String token = getSharedPreferences("account", MODE_PRIVATE).getString(
				"token", null);
		return token;
	}

	private void input_Int_form_db_runnii(String key, int value) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii",
				MODE_PRIVATE).edit();
		sharedata.putInt(key, value);
		sharedata.commit();
	}

	/**
	 * Sends one screen-view hit through Google Analytics, labelled with screenName.
	 */
	private void GA(String screenName) {
		Tracker mTracker;
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		mTracker = analytics
				.newTracker("UA-00000000-0");
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private void getparemeter() {
		// getExtras() must return a Bundle. A missing "type" key reads as 0, which selects
		// MY_MISSION_LIST.
		Bundle bundle = getIntent().getExtras();
		int type = bundle.getInt("type");
		holder_account = bundle.getInt("holder_account");
		switch (type) {
		case MY_MISSION_LIST:
			title.setText(R.string.category_my_mission);
			API_getTime(MY_MISSION_LIST);
			break;
		case NEW_MISSION_LIST:
			title.setText(R.string.category_new_mission);
			API_getTime(NEW_MISSION_LIST);
			break;
		case COMPETITION_MISSION_LIST:
			API_getTime(COMPETITION_MISSION_LIST);
			title.setText(R.string.category_competition_mission);
			break;
		case END_MISSION_LIST:
			API_getTime(END_MISSION_LIST);
			title.setText(R.string.category_end_mission);
			break;
		// Groups have no date filtering, so this branch skips the server-time request and also
		// turns the action bar's go button into a search button.
		case MY_GROUP_LIST:
			title.setText(R.string.category_my_group);
			GetGroupList();
			go_btn.setBackgroundResource(R.drawable.btn_search_icon_w);
			go_btn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					to_Search(); 
				}});
			break;
		case VENDOR_MISSION_LIST:
			API_getTime(VENDOR_MISSION_LIST);
			title.setText(R.string.category_end_mission);
			break;
		default:
			break;
		}
	}

	/**
	 * Modal message dialog whose OK button only cancels it; the not-yet-started check-in button
	 * uses it.
	 */
	private void Dialog_showText(int messageId) {
		final Dialog dialog = new Dialog(A_Achievements_days.this,
				R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_msg);
		Button send = (Button) dialog.findViewById(R.id.button2);
		TextView text = (TextView) dialog.findViewById(R.id.content);
		text.setText(messageId);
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
	 * The stored "host" value is the account serial number that several requests send; it must be
	 * a decimal integer string for parseInt to succeed.
	 */
	private int getHost(){
		String host0 = getSharedPreferences("account", MODE_PRIVATE)
				.getString("host","eer");   
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	
	/**
	 * Language index passed to Lang when building row labels; it is 0 when nothing is stored.
	 */
	private int get_Lang(){
		int langis = getSharedPreferences("db_runnii", MODE_PRIVATE)
				.getInt("lang", 0);
		return langis;
	}
	
	public void input_String(String key, String value){
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", MODE_PRIVATE).edit();
		sharedata.putString(key, value);
		sharedata.commit();
		db_runnii.edit().putString(key, value).commit();
	}
	private void to_nonWebView(String mission) {
		Intent intent = new Intent();
		intent.setClass(A_Achievements_days.this, A_ActivityContent1.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent.putExtras(bundle);
		startActivity(intent);
	}
		
	/**
	 * Finishes this screen after starting the search screen, so pressing back from search does not
	 * return to this list.
	 */
	private void to_Search() {
		Intent intent = new Intent();
		intent.setClass(A_Achievements_days.this,A_AcitvityVendor_Search.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}
	/**
	 * Expects vendorJson shaped {"vendor":{...}}, as built by group_listener.
	 */
	private void TO_VENDOR(String vendorJson) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putString("vendor",vendorJson);
		intent.putExtras(bundle);
		intent.setClass(A_Achievements_days.this, A_ActivityVendor_page.class);
		startActivity(intent);
	}
	
	/**
	 * The extra key "mymissionlist" matches the key of the JSON wrapper that MyMissionAdapter
	 * builds for each row.
	 */
	private void to_webContent(String mission) {
		Intent intent = new Intent();
		intent.setClass(A_Achievements_days.this, A_ActivityPage.class);
		Bundle bundle = new Bundle();
		bundle.putString("mymissionlist", mission);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void to_WebView(String mission) {
		Intent intent = new Intent();
		intent.setClass(A_Achievements_days.this, A_ActivityContent3.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@SuppressWarnings("unused")
	private void to_WebViewwithPayment(String mission) {
		Intent intent = new Intent();
		intent.setClass(A_Achievements_days.this, A_ActivityContent4.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// Reads the server time first, then loads the list for the given type
	private void API_getTime(final int type) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getSysGMT();
				try {
					String jsonString = HttpUtile.getJsonContent(path);
					// The "date" field must match this pattern exactly, and it is read in the
					// device's default time zone, since SimpleDateFormat uses that unless told
					// otherwise.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					JSONObject json = new JSONObject(jsonString);
					String date = json.getString("date");
					Date now_date = simpleDateFormat.parse(date);
					NowDate = now_date;
					// Each case starts its own worker thread. This thread ends once that thread
					// has been started.
					switch (type) {
					case MY_MISSION_LIST:
						API_GetMyMissionList();
						break;
					case NEW_MISSION_LIST:
						GetMissionNew();
						break;
					case COMPETITION_MISSION_LIST:
						GetCompetitionEvent();
						break;
					case END_MISSION_LIST:
						API_GetEndMission();
						break;
					case VENDOR_MISSION_LIST:
						GetMissionByHolderAccount(holder_account);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Posts {"accountSerialNo":<host>} and forwards the "dataList" value as text to
	 * handler_mymission.
	 */
	private void API_GetMyMissionList() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMyMissionListMix();
				HashMap dataMap = new HashMap();
				dataMap.put("accountSerialNo",getHost());
				
				Gson g = new Gson();
				String jst = g.toJson(dataMap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject json = new JSONObject(jsonString);
					// org.json returns an array value as its JSON text here. A JSON null dataList
					// arrives as the text "null", which the handlers treat as an empty result. A
					// missing key throws, so no message is sent at all.
					String data = json.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					handler_mymission.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					}
				}
		});
		thread.start();
	}


	/**
	 * API_GetEndMission, GetCompetitionEvent and GetMissionNew all GET the same active-mission
	 * URL; only the handler that receives the result differs, and that handler decides which
	 * missions are kept.
	 */
	private void API_GetEndMission() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getActiveMission();
				try {
					String jsonString = HttpUtile.getJsonContent(path);
					JSONObject json = new JSONObject(jsonString);
					String data = json.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_mission.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void GetCompetitionEvent() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getActiveMission();
				try {
					String jsonString = HttpUtile.getJsonContent(path);
					JSONObject json = new JSONObject(jsonString);
					String data = json.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					// The bundle holds only "response", so the handler's read of "holder" gets 0.
					mHandler_mission_holder.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void GetMissionNew() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getActiveMission();
				try {
					String jsonString = HttpUtile.getJsonContent(path);
					JSONObject json = new JSONObject(jsonString);
					String data = json.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_missionNew.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Posts {"holderSerialNo":n}; mHandler_vendormission keeps only the missions from this reply
	 * that have already ended.
	 */
	private void GetMissionByHolderAccount(final int holderAccount) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionListByHolerAccount();
				
				HashMap m = new HashMap();
				m.put("holderSerialNo", holderAccount);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				String jst = gson.toJson(m);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path,jst);
					JSONObject json = new JSONObject(jsonString);
					String data = json.getString("dataList");
					
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_vendormission.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Posts the account serial number and hands the Vendor list JSON to mHandler_group.
	 */
	private void GetGroupList() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle myBundle = new Bundle();
				HashMap<String, Object>  dataMap = new  HashMap<String, Object>();
				dataMap.put("accountSerialNo", getHost());
				String path = new URL_Table().getMyGroup();
				
				Gson g = new Gson();
				String jstring = g.toJson(dataMap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					JSONObject json = new JSONObject(jsonString);
					
					String data = json.getString("dataList");
					
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_group.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	/**
	 * Loads the server's MissionInfo for this mission and account, marks it status 1 with a new
	 * finish time, and passes it to API_updateMissionInfo. position is carried along so the tapped
	 * row can be redrawn when the reply arrives.
	 */
	private void API_GetMissionInfo(final int MissionNo, final int position) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionInfo();
				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();
				missioninfoid.setMissionNo(MissionNo);
				missioninfoid.setAccountSerialNo(getHost());
				missioninfo.setId(missioninfoid);
				HashMap dataMap = new HashMap();
				dataMap.put("missionInfo", missioninfo);
				Gson g = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
			
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject jsonObj = new JSONObject(jsonString);
					String data = jsonObj.getString("missionInfo");
					// The same Gson with the "yyyy-MM-dd HH:mm:ss" date format reads the reply and
					// later writes the update, so dates keep one format both ways.
					missioninfo = g.fromJson(data, MissionInfo.class);
					missioninfo.setStatus(1);
					missioninfo.setFinishTime(new GMTTranfer().setGMTdate(0));
					API_updateMissionInfo(missioninfo, position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Posts the changed MissionInfo together with the token, then sends "isSuccess" and the row
	 * position to update_missioninfo. If the request or the parse throws, no message is sent.
	 */
	private void API_updateMissionInfo(final MissionInfo m, final int position) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.updateMissionInfowithToken();
				HashMap dataMap = new HashMap();
				dataMap.put("missionInfo", m);
				dataMap.put("token", getToken());
				Gson g = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject json = new JSONObject(jsonString);
					boolean data = json.getBoolean("isSuccess");

					if (jsonString != null) {
						myBundle.putBoolean("response", data);
						myBundle.putInt("position", position);
					}
					Message msg = new Message();
					msg.setData(myBundle);
					update_missioninfo.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	// Drops the checked-in mission from the stored mission list
	private void updateNewMission(int missionNo) {
		String missionList = getMissionList();
		try {
			if (missionList != null) {
				JSONObject json = new JSONObject(missionList);
				String data = json.getString("dataList");
				ArrayList list_mission = new ArrayList();
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				TypeToken<List<MyMissionList>> token = new TypeToken<List<MyMissionList>>() {
				};
				List<MyMissionList> list = gson.fromJson(data,
						token.getType());

				// Matching is by mission number only, so every duplicate of that number is dropped
				// as well.
				for (MyMissionList m : list) {
					if (missionNo != m.getMissionNo()) {
						list_mission.add(m);
					}
				}
				HashMap dataMap = new HashMap();
				dataMap.put("dataList", list_mission);
				String newMissionList = gson.toJson(dataMap);
				input_missionList(newMissionList);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Runs on the main thread after a check-in update. A missing "response" key reads as false,
	 * which takes the failure path.
	 */
	private Handler update_missioninfo = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean success = msg.getData().getBoolean("response");
			int position = msg.getData().getInt("position");
			if (success) {
				show_info(R.string.show_complete);
				progressbar1.setVisibility(View.INVISIBLE);
				// setmission changes the stored status to 1 first, so that updateInfo and any
				// later getView draw the row as checked in.
				my_mission_adapter.setmission(position);
				my_mission_adapter.updateInfo(position);
			} else {
				show_info(R.string.show_updatefail);
				progressbar1.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Builds the joined-missions list: every mission returned is marked joined locally and shown,
	 * and the cache is rewritten each time with only the missions still waiting for check-in.
	 */
	private Handler handler_mymission = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {
				tv1.setText(R.string.label_nomission);
				progressbar1.setVisibility(View.INVISIBLE);

			} else {
				try {
					missionlist = new ArrayList();
					ArrayList list_mission = new ArrayList();
					int n = 0;
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<MyMissionList>> token = new TypeToken<List<MyMissionList>>() {
					};
					List<MyMissionList> list = gson.fromJson(jsonstring,
							token.getType());

					// Each mission gets a join flag so that missionAdapter on the other list
					// screens labels it as joined.
					for (MyMissionList m : list) {
						
						input_join_list(
								Integer.toString(m.getMissionNo()), true);
						missionlist.add(n, m);
						n++;
						// Missions not yet started, and active missions with status 0, are both
						// kept for the cache. Ended missions and active missions that are already
						// checked in are shown but left out of the cache.
						if (NowDate.before(m.getStartDate())) { // 活動未開始
							//update newmissionlist
							list_mission.add(m);
						} else if (NowDate.after(m.getEndDate())) { // 活動結束

						} else { // 活動中
							if (m.getStatus() == 0) {
								//update newmissionlist
								list_mission.add(m);
							} 
						}
					}
					// This adapter has no item click listener; each row handles taps through its
					// own two buttons.
					my_mission_adapter = new MyMissionAdapter();
					my_mission_adapter.setNowDate(NowDate);
					my_mission_adapter.setMission(missionlist);
					listview.setAdapter(my_mission_adapter);
					progressbar1.setVisibility(View.INVISIBLE);
					if (n == 0) {
						tv1.setText(R.string.label_nomission);
						progressbar1.setVisibility(View.INVISIBLE);
					}
					HashMap dataMap = new HashMap();
					dataMap.put("dataList", list_mission);
					String newMissionList = gson.toJson(dataMap);
					input_missionList(newMissionList);

				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};
	/**
	 * Ended-missions list: only items whose end date lies before NowDate are kept.
	 */
	private Handler mHandler_mission = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {
				progressbar1.setVisibility(View.INVISIBLE);
				tv1.setText(R.string.label_nomission);
			} else {
				try {
					missionlist = new ArrayList();
					int n = 0;
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<Mission>> token = new TypeToken<List<Mission>>() {
					};
					List<Mission> list = gson.fromJson(jsonstring,
							token.getType());

					for (Mission m : list) {
						if (NowDate.after(m.getEndDate())) { // 活動結束
							missionlist.add(n, m);
							n++;
						}

					}
					missionAdapter mission = new missionAdapter();
					mission.setNowDate(NowDate);
					mission.setMission(missionlist);
					listview.setAdapter(mission);
					listview.setOnItemClickListener(itemlistener);
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};
	/**
	 * Competition list: keeps missions whose holder number is 1 and whose end date is not before
	 * NowDate, so an item ending exactly at NowDate is still listed.
	 */
	private Handler mHandler_mission_holder = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			int holder = msg.getData().getInt("holder");
			if (jsonstring.equalsIgnoreCase("null")) {
				progressbar1.setVisibility(View.INVISIBLE);
			} else {
				try {
					missionlist = new ArrayList();
					int n = 0;
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<Mission>> token = new TypeToken<List<Mission>>() {
					};
					List<Mission> list = gson.fromJson(jsonstring,
							token.getType());

					for (Mission m : list) {

						if (1 == m
								.getHolderSerialNo()) { // 是否為比賽活動 1為比賽
							if (!NowDate.after(m.getEndDate())) { // 是否過期
								missionlist.add(n, m);
								n++;
							}
						}
					}
					if (n == 0) {
						tv1.setText(R.string.label_nomission);
					}
					missionAdapter mission = new missionAdapter();
					mission.setNowDate(NowDate);
					mission.setMission(missionlist);
					listview.setAdapter(mission);
					listview.setOnItemClickListener(itemlistener);
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};
	/**
	 * New-missions list: keeps missions that have not ended and whose holder number is not 1.
	 * Together with the competition filter, this splits the missions that have not ended into two
	 * lists with no overlap.
	 */
	private Handler mHandler_missionNew = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {
				progressbar1.setVisibility(View.INVISIBLE);
			} else {
				try {
					missionlist = new ArrayList();
					int n = 0;
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<Mission>> token = new TypeToken<List<Mission>>() {
					};
					List<Mission> list = gson.fromJson(jsonstring,
							token.getType());

					// Missions that have not started yet also pass this filter, because only the
					// end date is checked.
					for (Mission m : list) {
						if (NowDate.after(m.getEndDate())) { // 活動結束

						} else { // 活動中
							if(m.getHolderSerialNo() != 1){
								missionlist.add(n, m);
								n++;
							}
						} 
					}
					if (n == 0) {
						tv1.setText(R.string.label_nomission);
					}
					missionAdapter mission = new missionAdapter();
					mission.setNowDate(NowDate);
					mission.setMission(missionlist);
					listview.setAdapter(mission);
					listview.setOnItemClickListener(itemlistener);
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};
	
	/**
	 * Holder list: applies the same ended-only filter as mHandler_mission to the holder's reply.
	 */
	private Handler mHandler_vendormission = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {
				progressbar1.setVisibility(View.INVISIBLE);
			} else {
				try {
					missionlist = new ArrayList();
					int n = 0;
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<Mission>> token = new TypeToken<List<Mission>>() {
					};
					List<Mission> list = gson.fromJson(jsonstring, token.getType());
					
					for (Mission m : list) {
						if (NowDate.after(m.getEndDate())) { // 活動結束
							missionlist.add(n, m);
							n++;
						}
					}
					if (n == 0) {
						tv1.setText(R.string.label_nomission);
					}
					missionAdapter mission = new missionAdapter();
					mission.setNowDate(NowDate);
					mission.setMission(missionlist);
					listview.setAdapter(mission);
					listview.setOnItemClickListener(itemlistener);
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};
	
	/**
	 * Group list: every Vendor in the reply becomes a row. If the list is empty, no adapter is set
	 * and tv1 is left unchanged.
	 */
	private Handler mHandler_group = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {
				tv1.setText(R.string.tv_no_group);
				progressbar1.setVisibility(View.INVISIBLE);
			} else {
				try {
					group_list = new ArrayList();
					int n = 0;
					
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<Vendor>> token = new TypeToken<List<Vendor>>() {};
					List<Vendor> list = gson.fromJson(jsonstring, token.getType());

					for (Vendor v : list) {
						group_list.add(n, v);
						n++;
					}
					
					if (n > 0) {
						mGroupAdapter group_adapter = new mGroupAdapter();
						group_adapter.setGroup(group_list);
						listview.setAdapter(group_adapter);
						listview.setOnItemClickListener(group_listener);
					}
					
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};
	/**
	 * Wraps the tapped Vendor as {"vendor":{...}}, using the shared date format, and opens the
	 * vendor page with it.
	 */
	private OnItemClickListener group_listener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Vendor v = (Vendor) group_list.get(position);
			HashMap m = new HashMap();
			m.put("vendor", v);
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jst = gson.toJson(m);
			TO_VENDOR(jst);
		}};
	/**
	 * Looks up the tapped Mission by position in missionlist. The cast holds because this listener
	 * is only attached by the handlers that fill missionlist with Mission items.
	 */
	private OnItemClickListener itemlistener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Mission m = (Mission) missionlist.get(position);
			HashMap dataMap = new HashMap();
			Gson gson = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

			dataMap.put("mission", m);
			String datainfo = gson.toJson(dataMap);
		}
	};
	/**
	 * Row adapter for the joined-missions list over MyMissionList items. getItem returns the
	 * position rather than the mission.
	 */
	class MyMissionAdapter extends BaseAdapter {
		private ArrayList mission;
		private Date NowDate;
		

		public void setImg(HashMap pic) {
		}

		public void setMission(ArrayList m) {
			mission = m;
		}

		public void setNowDate(Date d) {
			NowDate = d;
		}

		public int getCount() {
			return mission.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only status changes here. The row on screen is redrawn separately by updateInfo.
		 */
		public void setmission(int p) {
			MyMissionList m = (MyMissionList) mission.get(p);
			m.setStatus(1);
			mission.set(p, m);
		}

		/**
		 * Looks up the row's views again through its holder and redraws them with setData. Does
		 * nothing for a null view, which is what updateInfo passes when the row is off screen.
		 */
		public void updateView(View view, int itemIndex) {
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.name = (TextView) view.findViewById(R.id.text);
				holder.count = (TextView) view.findViewById(R.id.text2);
				holder.status = (TextView) view.findViewById(R.id.progress2);
				holder.status_img = (ImageView) view.findViewById(R.id.progress);
				holder.btn_checkin = (Button) view.findViewById(R.id.btn);
				holder.btn_toActivity = (Button) view.findViewById(R.id.btn1);
				holder.bg = (ImageView) view.findViewById(R.id.image);
				setData(holder, itemIndex);
			}
		}

		/**
		 * Draws a row in its checked-in state: a "checked" button with an empty click handler,
		 * progress from distance for every type, and month/day dates from showDatewithmmdd.
		 */
		private void setData(final ViewHolder holder, final int itemIndex) {
			final MyMissionList mm = (MyMissionList) mission.get(itemIndex);
			String name = mm.getMissionName();
			GMTTranfer gmt = new GMTTranfer();
			String start_day = gmt.showDatewithmmdd(mm.getStartDate());
			String end_day = gmt.showDatewithmmdd(mm.getEndDate());
			holder.bg
					.setBackgroundResource(R.drawable.bg_mymissionlist);
			
			holder.btn_checkin
					.setBackgroundResource(R.drawable.btn_finished);
			holder.btn_checkin.setText(R.string.btn_checked);
			holder.btn_checkin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// Progress is distance*100/target with integer division, and percent/5 picks the
			// circle frame. Example: 3500 of 10000 gives 35% and frame 7. A distance at or above
			// the target shows "100% " and frame 20.
			if (mm.getDistance().intValue() < mm.getTarget().intValue()) {
				int percent = mm.getDistance().intValue() * 100
						/ mm.getTarget().intValue();
				holder.status.setText(percent + "%");
				int img = percent / 5;
				holder.status_img
						.setBackgroundResource(new Circle_bar()
								.progressCirclewithoutAnimation(img));
			} else {
				holder.status.setText("100% ");
				holder.status_img
						.setBackgroundResource(new Circle_bar()
								.progressCirclewithoutAnimation(20));
			}
			holder.status.setTextColor(Color.GRAY);
			HashMap<String,Object> dataMap = new HashMap<String,Object>();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			dataMap.put("mymissionlist", mm);
			final String datainfo = gson.toJson(dataMap);
			holder.btn_toActivity.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					to_webContent(datainfo);
				}
			});
			String runTimes = "";
			// A null stage is shown as 0 runs.
			if(mm.getStage() != null) runTimes = lang.runTimes(langIs)+" : "+mm.getStage();
			else runTimes = lang.runTimes(langIs)+" : 0";
			String runParamter = lang.accumulationDist(langIs)+" : "+new UnitTrans().MeterToKm(mm.getDistance().intValue())+" km";
			holder.name.setText(name + "\n" + start_day + "~" + end_day);
			holder.count.setText(getText(R.string.index_Participants) + ": "
					+ mm.getCount() + "\n"+runParamter +","+runTimes);
		}

		/**
		 * Caches the seven views of a list_mission3 row, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public TextView name;
			public TextView count;
			public TextView status;
			public ImageView bg;
			public Button btn_checkin;
			public Button btn_toActivity;
			public ImageView status_img;
		}

		/**
		 * Chooses one of three button states from NowDate: not started, ended, or active. For an
		 * active row, the status field then picks between a check-in button and a checked button.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.list_mission3,
						parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.text);
				holder.count = (TextView) view.findViewById(R.id.text2);
				holder.status = (TextView) view.findViewById(R.id.progress2);
				holder.status_img = (ImageView) view.findViewById(R.id.progress);
				holder.btn_checkin = (Button) view.findViewById(R.id.btn);
				holder.btn_toActivity = (Button) view.findViewById(R.id.btn1);
				holder.bg = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final MyMissionList mm = (MyMissionList) mission.get(position);
			String name = mm.getMissionName();

			GMTTranfer gmt = new GMTTranfer();
			Calendar d = gmt.showDateFromGMT(mm.getStartDate());
			final int d_s = d.get(Calendar.DATE);   // 日
			// Calendar.MONTH counts from 0, so 1 is added. Single-digit values get a leading zero:
			// month 3 and day 12 become "03/12".
			final int m_s = d.get(Calendar.MONTH) + 1;  // 月
			@SuppressWarnings("unused")
			int y_s = d.get(Calendar.YEAR);  // 年
			final String m_ss;
			final String d_ss;

			if (m_s < 10) {
				m_ss = "0" + m_s;
			} else {
				m_ss = Integer.toString(m_s);
			}
			if (d_s < 10) {
				d_ss = "0" + d_s;
			} else {
				d_ss = Integer.toString(d_s);
			}

			Calendar e = gmt.showDateFromGMT(mm.getEndDate());
			final int d_e = e.get(Calendar.DATE);
			final int m_e = e.get(Calendar.MONTH) + 1;
			@SuppressWarnings("unused")
			int y_e = e.get(Calendar.YEAR);
			final String m_ee;
			final String d_ee;

			if (m_e < 10) {
				m_ee = "0" + m_e;
			} else {
				m_ee = Integer.toString(m_e);
			}
			if (d_e < 10) {
				d_ee = "0" + d_e;
			} else {
				d_ee = Integer.toString(d_e);
			}

			// A mission that has not started shows a preparing button, which only opens an
			// information dialog.
			if (NowDate.before(mm.getStartDate())) {

				holder.bg.setBackgroundResource(R.drawable.bg_mymissionlist);
				holder.btn_checkin.setBackgroundResource(R.drawable.btn_uncheckin);
				holder.btn_checkin.setText(R.string.btn_prep);
				holder.btn_checkin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog_showText(R.string.show_checkin_msg);

					}
				});

			} else if (NowDate.after(mm.getEndDate())) {
				holder.bg.setBackgroundResource(R.drawable.bg_missionlist_gray);
				holder.btn_checkin.setBackgroundResource(R.drawable.btn_finished);
				holder.btn_checkin.setText(R.string.index_end);
				holder.btn_checkin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) { }
				});
			} else {

				int status = mm.getStatus();
				if (status == MISSION_CHECKIN_TYPE_0) {
					holder.bg.setBackgroundResource(R.drawable.bg_mymissionlist);
					holder.btn_checkin.setBackgroundResource(R.drawable.btn_checkin);
					holder.btn_checkin.setText(R.string.btn_checkin);
					// Tapping check-in starts the server update, removes the mission from the
					// cached pending list, records "checkin" as 0 and "isjoin" as true, and shows
					// the progress bar until update_missioninfo hides it.
					holder.btn_checkin.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							API_GetMissionInfo(mm.getMissionNo(), position);
							updateNewMission(mm.getMissionNo());
							input_Int_form_db_runnii("checkin",MISSION_CHECKIN_TYPE_0);
							input_boolean_form_db_runnii("isjoin", true);
							progressbar1.setVisibility(View.VISIBLE);
						}
					});
				} else {
					holder.bg.setBackgroundResource(R.drawable.bg_mymissionlist);
					holder.btn_checkin.setBackgroundResource(R.drawable.btn_finished);
					holder.btn_checkin.setText(R.string.btn_checked);
					holder.btn_checkin.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) { }
					});
				}
			}
			String runParamter = "";
			// types 2 and 16 count calories, the others distance
			if (mm.getType()==2 || mm.getType()==16) {
				if (mm.getCalorie().intValue() < mm.getTarget().intValue()) {
					int percent = (mm.getCalorie().intValue() * 100 )/mm.getTarget().intValue();
					holder.status.setText(percent + "%");
					int img = percent/5;
					holder.status_img.setBackgroundResource(new Circle_bar().progressCirclewithoutAnimation(img));
				} else {
					holder.status.setText("100% ");
					holder.status_img.setBackgroundResource(new Circle_bar().progressCirclewithoutAnimation(20));
				}
				// The calorie total goes through the same MeterToKm conversion used for distance
				// before " kcal" is appended.
				runParamter = lang.accumulationCal(langIs)+" : "+new UnitTrans().MeterToKm(mm.getCalorie().intValue())+" kcal";
			}else{
				if (mm.getDistance().intValue() < mm.getTarget().intValue()) {
					int percent = mm.getDistance().intValue() * 100 / mm.getTarget().intValue();
					holder.status.setText(percent + "%");
					int img = percent/5;
					holder.status_img.setBackgroundResource(new Circle_bar().progressCirclewithoutAnimation(img));
				} else {
					holder.status.setText("100% ");
					holder.status_img.setBackgroundResource(new Circle_bar().progressCirclewithoutAnimation(20));
				}
				runParamter = lang.accumulationDist(langIs)+" : "+new UnitTrans().MeterToKm(mm.getDistance().intValue())+" km";
			}
			holder.status.setTextColor(Color.GRAY);

			// The row's mission is serialized as {"mymissionlist":{...}} once per bind and
			// captured by the click handler, so the page opened gets the data as it was drawn.
			HashMap<String,Object> dataMap = new HashMap<String,Object>();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			dataMap.put("mymissionlist", mm);
			final String datainfo = gson.toJson(dataMap);
			holder.btn_toActivity.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					to_webContent(datainfo);
				}
			});
			String runTimes = "";
			if(mm.getStage() != null) runTimes = lang.runTimes(langIs)+" : "+mm.getStage();
			else runTimes = lang.runTimes(langIs)+" : 0";
			holder.name.setText(name + "\n" + m_ss + "/" + d_ss + "~" + m_ee
					+ "/" + d_ee);
			holder.count.setText(getText(R.string.index_Participants) + ": "
					+ mm.getCount() + "\n"+runParamter +","+runTimes);
			return view;
		}

		/**
		 * Turns the adapter position into a child index among visible rows. Example: item 12 with
		 * first visible 10 is child 2. Items above the first visible row are skipped, and
		 * getChildAt returns null for rows below the last visible one.
		 */
		public void updateInfo(int itemIndex) {
			int visiblePosition = listview.getFirstVisiblePosition();
			if (itemIndex - visiblePosition >= 0) {
				View view = listview.getChildAt(itemIndex - visiblePosition);
				my_mission_adapter.updateView(view, itemIndex);
			}
		}

	}

	/**
	 * Group rows: the Vendor icon gets radius-25 corners and the banner gets radius-10 corners,
	 * through the two listeners.
	 */
	class mGroupAdapter extends BaseAdapter {
		private ArrayList vendor;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ImageLoadingListener animateFirstListener2 = new AnimateFirstDisplayListener2();
		public void setImg(HashMap pic) {

		}
		public void setGroup(ArrayList g) {
			vendor = g;
		}
		public int getCount() {
			return vendor.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		private class ViewHolder  {
			public ImageView image;
			public ImageView bg;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.list_vendor2, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.bg = (ImageView) view.findViewById(R.id.image2);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final Vendor v = (Vendor) vendor.get(position);
			
			imageLoader.displayImage(
					v.getIconUrl(),
					holder.image, options, animateFirstListener2);
			imageLoader.displayImage(
					v.getBannerUrl(),
					holder.bg, options, animateFirstListener);
			return view;
		}

	}
	
	
	/**
	 * Row adapter over Mission items shared by the new, competition, ended and holder lists; the
	 * local join flag in "db_mission" decides the joined label.
	 */
	class missionAdapter extends BaseAdapter {
		private ArrayList mission;
		private Date NowDate;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public void setImg(HashMap pic) {

		}

		public void setMission(ArrayList m) {
			mission = m;
		}

		public void setNowDate(Date d) {
			NowDate = d;
		}

		public int getCount() {
			return mission.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			public TextView name;
			public TextView count;
			public TextView date;
			public ImageView image;
			public ImageView bg;
			public TextView status;
			public ImageView img_cover;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.list_mission,
						parent, false);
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
			Mission mm = (Mission) mission.get(position);
			String name = mm.getMissionName();
			GMTTranfer gmt = new GMTTranfer();
			String start_day = gmt.showDatewithyyyymmdd(mm.getStartDate());
			String end_day = gmt.showDatewithyyyymmdd(mm.getEndDate());

			holder.count.setText(getText(R.string.index_Participants) + ": "
					+ mm.getCount());

			// Before start and while active, a locally joined mission shows the joined badge,
			// otherwise the preparing or started badge. An ended mission shows no badge and uses
			// the bg_map_top cover.
			if (NowDate.before(mm.getStartDate())) {

				if (!get_join_list(Integer.toString(mm.getMissionNo()))) {
					holder.bg.setBackgroundResource(R.drawable.activity_prepare);
					holder.status.setText(R.string.index_prep);
					holder.img_cover.setBackgroundResource(R.drawable.noimg);
				} else {
					holder.bg.setBackgroundResource(R.drawable.activity_joined);
					holder.status.setText(R.string.index_joined);
					holder.img_cover.setBackgroundResource(R.drawable.noimg);
				}

			} else if (NowDate.after(mm.getEndDate())) {
				holder.bg.setBackgroundResource(R.drawable.noimg);
				holder.status.setText(" ");
				holder.img_cover.setBackgroundResource(R.drawable.bg_map_top);
			} else {
				if (!get_join_list(Integer.toString(mm.getMissionNo()))) {
					holder.img_cover.setBackgroundResource(R.drawable.noimg);
					holder.bg.setBackgroundResource(R.drawable.activity_start);
					holder.status.setText(R.string.index_start);
				} else {
					holder.bg.setBackgroundResource(R.drawable.activity_joined);
					holder.status.setText(R.string.index_joined);
					holder.img_cover.setBackgroundResource(R.drawable.noimg);
				}
			}
			holder.name.setText(name);
			holder.date.setText(start_day + "~" + end_day);

			imageLoader.displayImage(
					mm.getMissionImageUrl(),
					holder.image, options, animateFirstListener);

			return view;
		}

	}

	/**
	 * listview, tv1 and progressbar1 must be assigned here before any handler runs, because every
	 * handler writes to them.
	 */
	private void findView() {
		listview = (ListView) findViewById(R.id.listView);

		listview.setDivider(null);
		tv1 = (TextView) findViewById(R.id.text1);
		progressbar1 = (ProgressBar) findViewById(R.id.progressBar1);
		setActionbar();
	}

	/**
	 * Replaces the action bar with a custom title bar. go_btn starts with the noimg background and
	 * only becomes a search button for the group list.
	 */
	private void setActionbar() {

		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		this.title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		title.setText(" ");
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * The URI list is static, so it is shared by every instance and outlives this screen. A URI
	 * fades in over 500 ms only the first time it loads, and every load gets corners of radius 10.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					BitmapCircle bitmap = new BitmapCircle();
					imageView.setImageBitmap(bitmap.toRoundCorner(loadedImage, 10));
				}else{
					BitmapCircle bitmap = new BitmapCircle();
					imageView.setImageBitmap(bitmap.toRoundCorner(loadedImage, 10));
				}
				displayedImages.add(imageUri);
			}
		}
	}
	
	/**
	 * Same first-display rule with its own static URI list, but with corner radius 25, and the
	 * rounded bitmap is set before the fade-in starts.
	 */
	private static class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					BitmapCircle bitmap = new BitmapCircle();
					imageView.setImageBitmap(bitmap.toRoundCorner(loadedImage, 25));
					FadeInBitmapDisplayer.animate(imageView, 500);
				}else{
					BitmapCircle bitmap = new BitmapCircle();
					imageView.setImageBitmap(bitmap.toRoundCorner(loadedImage, 25));
				}
				displayedImages.add(imageUri);
			}
		}
	}
}
