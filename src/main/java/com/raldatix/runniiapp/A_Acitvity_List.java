/*
 * An Android screen that shows one of several lists, chosen by the "type" extra: the user's joined
 * missions, new missions, competition missions, ended missions, a holder's missions, news items or
 * the user's groups. onCreate binds the views and opens two preference stores, then getparemeter
 * dispatches on the type. Mission lists first fetch the server time into NowDate on a worker
 * thread and only then fetch the list. Each fetch posts a Bundle keyed "response" to a Handler,
 * which parses it with Gson, filters it against NowDate and installs one of five BaseAdapter
 * subclasses plus a click listener. Handlers, adapters and listeners share missionlist,
 * group_list, NowDate, my_mission_adapter and the joined flags in db_mission; a check-in runs
 * API_GetMissionInfo, then API_updateMissionInfo, then update_missioninfo, which redraws one row.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.raldatix.bean.News;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class A_Acitvity_List extends Activity {

	/**
	 * List type codes. They are compared with the "type" extra in getparemeter, API_getTime and
	 * Listener, so a new list needs a case in each of those switches.
	 */
	private static final int NEW_MISSION_LIST = 1;	
	private static final int MY_MISSION_LIST = 0;
	private static final int COMPETITION_MISSION_LIST = 3;
	private static final int END_MISSION_LIST = 5;
	private static final int MY_GROUP_LIST = 4;
	private static final int NEWS_LIST = 2;
	private static final int MISSION_CHECKIN_TYPE_WEB = 2;
	private static final int MISSION_CHECKIN_TYPE_NONWEB = 1;
	private static final int MISSION_CHECKIN_TYPE_0 = 0;
	/**
	 * Singleton loader shared by every adapter below; each row's image request goes through it.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	private static final int VENDOR_MISSION_LIST = 10;
	private ListView listview;
	/**
	 * Rows of the current mission list, replaced by each handler. It holds Mission objects for
	 * most lists but MyMissionList objects for the user's own list, so readers cast by the list
	 * type; itemlistener reads it by row position.
	 */
	private ArrayList missionlist;
	/**
	 * Rows of the group or news list, holding Vendor or News objects; Listener casts by intType.
	 */
	private ArrayList group_list;
	/**
	 * Opened in onCreate; the helper methods also fetch the same store by name with
	 * getSharedPreferences.
	 */
	private SharedPreferences db_runnii;
	/**
	 * Joined-mission flags keyed by mission number as a decimal string; handler_mymission writes
	 * them and missionAdapter reads them.
	 */
	private SharedPreferences db_mission;
	private Lang lang;
	/**
	 * Language index from preferences, passed to lang.runTimes to pick the label for the run
	 * count.
	 */
	private int langIs;
	/**
	 * List type from the intent extras; it picks the fetch in getparemeter and the click behaviour
	 * in Listener.
	 */
	private int intType;
	private ProgressBar progressbar1;
	/**
	 * Server time set on a worker thread in API_getTime before the list fetch starts, so every
	 * mission-list handler sees it set. Each date filter compares against it, not the device
	 * clock.
	 */
	private Date NowDate;
	/**
	 * Created only by handler_mymission; update_missioninfo and updateInfo use it after a
	 * check-in.
	 */
	private MyMissionAdapter my_mission_adapter;
	DisplayImageOptions options;
	/**
	 * Shows the "no mission" or "no group" text when a list ends up empty.
	 */
	private TextView tvResult;
	/**
	 * Action-bar button that is blank by default; the group list turns it into a search button.
	 */
	private Button go_btn;
	private TextView tvTitle;
	/**
	 * Holder serial number from the extras, sent only by GetMissionByHolderAccount.
	 */
	private int intHolderAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lang = new Lang();
		langIs = get_Lang();
		findView();
		db_runnii = getSharedPreferences("db_runnii", 0);
		db_mission = getSharedPreferences("db_mission", 0);
		getparemeter();
	}

	/**
	 * Saves the list JSON, shaped {"dataList":[...]}, that getMissionList and updateNewMission
	 * read back; commit writes synchronously.
	 */
	private void input_missionList(String missionJson) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii",
				0).edit();
		sharedata.putString("missionlist", missionJson);
		sharedata.commit();
	}
	
	/**
	 * Returns null if nothing has been stored yet, in which case updateNewMission does nothing.
	 */
	private String getMissionList(){
		SharedPreferences data = getSharedPreferences("db_runnii", 0);	
		String list = data.getString("missionlist", null);
		return list;
	}

	/**
	 * Reads the account serial number from the "account" store. The default for a missing key is
	 * not numeric, so parseInt throws NumberFormatException; callers depend on a numeric host
	 * having been stored at login.
	 */
	private int getHost() {
		SharedPreferences data_user = getSharedPreferences("account", 0);
		String host0 = data_user.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	
	/**
	 * Language index from db_runnii, 0 when unset.
	 */
	private int get_Lang() {
		SharedPreferences data_user = getSharedPreferences("db_runnii", 0);
		int langis = data_user.getInt("lang", 0);
		return langis;
	}

	/**
	 * Used to store the "topvendor" JSON. With a null value, SharedPreferences.Editor.putString
	 * removes the key, so an absent top vendor clears any older entry.
	 */
	public void input_String(String key, String value) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii",
				0).edit();
		sharedata.putString(key, value);
		sharedata.commit();
		db_runnii.edit().putString(key, value).commit();

	}

	private void show_info(int msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Records whether the user has joined a mission; the key is the mission number as a decimal
	 * string, e.g. mission 7 is stored under "7".
	 */
	private void input_join_list(String key, boolean joined) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_mission", 0).edit();
		sharedata.putBoolean(key, joined);
		sharedata.commit();
		db_mission.edit().putBoolean(key, joined).commit();
	}

	/**
	 * Missions never recorded read as false, which missionAdapter shows as not joined.
	 */
	private boolean get_join_list(String key) {
		boolean joined = db_mission.getBoolean(key, false);
		return joined;
	}

	/**
	 * Writes a boolean flag to db_runnii; at check-in it sets "isjoin" to true.
	 */
	private void input_boolean_form_db_runnii(String key, boolean value) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii",
				0).edit();
		sharedata.putBoolean(key, value);
		sharedata.commit();
		db_runnii.edit().putBoolean(key, value).commit();
	}

	/**
	 * Writes an int to db_runnii; at check-in it resets "checkin" to 0.
	 */
	private void input_Int_form_db_runnii(String key, int value) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii",
				0).edit();
		sharedata.putInt(key, value);
		sharedata.commit();
		
	}

	/**
	 * Session token from the "account" store, or null if absent. It goes into the mission web URL
	 * and the update request.
	 */
	private String getToken() {
		SharedPreferences data = getSharedPreferences("account", 0);
		String token = data.getString("token", null);
		return token;
	}

	/**
	 * Creates a tracker on each call and sends one app-view hit carrying the given screen name.
	 */
	private void GA(String screenName) {
		Tracker mTracker;
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		mTracker = ga.newTracker("UA-XXXXXXXX-X");
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Reads "type" and "holder_account" from the extras and starts the matching fetch. Mission
	 * lists go through API_getTime because their handlers filter on server time; news and groups
	 * are fetched directly. An unknown type fetches nothing and leaves the title blank.
	 */
	private void getparemeter() {
		Bundle bundle = this.getIntent().getExtras();
		intType = bundle.getInt("type");
		intHolderAccount = bundle.getInt("holder_account");
		switch (intType) {
		case MY_MISSION_LIST:
			tvTitle.setText(R.string.category_my_mission);
			API_getTime(intType);
			GA("my_mission_list");
			break;
		case NEW_MISSION_LIST:
			API_getTime(intType);
			tvTitle.setText(R.string.category_new_mission);
			GA("new_mission_list");
			break;
		case NEWS_LIST:
			GA("news_list");
    		tvTitle.setText(R.string.category_news);  
			API_GetNewsList();
			break;
		case COMPETITION_MISSION_LIST:
			GA("competition_list");
			API_getTime(intType);
			tvTitle.setText(R.string.category_competition_mission);
			break;
			
		case MY_GROUP_LIST:
			GA("group_list");
			tvTitle.setText(R.string.category_my_group);
			API_GetGroupList();
			go_btn.setBackgroundResource(R.drawable.btn_search_icon_w);
			go_btn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearch();
				}
			});
			break;
		case END_MISSION_LIST:
			API_getTime(intType);
			tvTitle.setText(R.string.category_end_mission);
			break;
		case VENDOR_MISSION_LIST:
			API_getTime(intType);
			tvTitle.setText(R.string.category_end_mission);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a one-button dialog whose text comes from a string resource id; OK cancels it.
	 */
	private void Dialog_showText(int view) {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);

		dialog.setContentView(R.layout.dialog_msg);
		Button send = (Button) dialog.findViewById(R.id.button2);
		TextView text = (TextView) dialog.findViewById(R.id.content);
		text.setText(view);
		send.setText("OK");
		send.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Opens the detail page, passing the mission JSON under "mission".
	 */
	private void toNonWebView(String mission){
		Intent intent1 = new Intent();
		intent1.setClass(A_Acitvity_List.this, A_ActivityContent1.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	/**
	 * Opens vendor search, then finishes this screen so Back does not return to the group list.
	 */
	private void toSearch() {
		Intent intent1 = new Intent();
		intent1.setClass(A_Acitvity_List.this, A_AcitvityVendor_Search.class);
		Bundle bundle = new Bundle();
		intent1.putExtras(bundle);
		startActivity(intent1);
		finish();
	}
	
	/**
	 * Opens a web page for the URL. News items and type-0 missions both pass 0 as missionno.
	 */
	private void toWebView(String url, int missionno) {
		Intent intent1 = new Intent();
		intent1.setClass(A_Acitvity_List.this, A_ActivityforPay.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("missionno", missionno);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}

	/**
	 * Opens the vendor page, passing JSON shaped {"vendor":{...}}.
	 */
	private void toVendorShip(String  vendorJson) {
		Bundle bundle = new Bundle();
		Intent intent1 = new Intent();
		bundle.putString("vendor", vendorJson);
		intent1.putExtras(bundle);
		intent1.setClass(A_Acitvity_List.this, A_ActivityVendor_page.class);
		startActivity(intent1);
	}
	
	/**
	 * The next five helpers each pass the same "mymissionlist" JSON built in MyMissionAdapter;
	 * only the target activity differs by mission type.
	 */
	private void toActivitypage(String mission) {
		Intent intent1 = new Intent();
		intent1.setClass(A_Acitvity_List.this, A_ActivityPage.class);
		Bundle bundle = new Bundle();
		bundle.putString("mymissionlist", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	private void toAcitvityPagePic(String mission) {
		Intent intent1 = new Intent();
		intent1.setClass(A_Acitvity_List.this, A_AcitvityPagePic.class);
		Bundle bundle = new Bundle();
		bundle.putString("mymissionlist", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	private void toAcitvityPageBMI(String mission) {
		Intent intent1 = new Intent();
		intent1.setClass(A_Acitvity_List.this, A_AcitvityPageBMI.class);
		Bundle bundle = new Bundle();
		bundle.putString("mymissionlist", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	private void toAcitvityPageEXERCISE(String mission) {
		Intent intent1 = new Intent();
		intent1.setClass(A_Acitvity_List.this, A_AcitvityPageExercise.class);
		Bundle bundle = new Bundle();
		bundle.putString("mymissionlist", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	private void toAcitvityPageQA(String mission) {
		Intent intent1 = new Intent();
		intent1.setClass(A_Acitvity_List.this, A_ActivityPageWebQA.class);
		Bundle bundle = new Bundle();
		bundle.putString("mymissionlist", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	private void toWebViewWithButton(String mission){
		Intent intent1 = new Intent();
		intent1.setClass(A_Acitvity_List.this, A_ActivityContent3.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	/**
	 * Page used by itemlistener for type-14 missions.
	 */
	private void to_WebViewwithPayment(String mission){
		Intent intent1 = new Intent();
		intent1.setClass(A_Acitvity_List.this, A_ActivityContent4.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	/**
	 * Fire-and-forget POST of {"serialNo":n} that counts a news view. The response is ignored and
	 * errors are only printed, so opening the news page never waits on it.
	 */
	private void API_addNewView(final int serialNo){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.addNewsView();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("serialNo", serialNo);
				Gson g = new Gson();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	
	

	/**
	 * Fetches the server clock and parses its "date" field with the "yyyy-MM-dd HH:mm:ss" pattern
	 * in the device's default time zone. Only after NowDate is assigned does it start the type's
	 * list fetch, so the handlers can filter on it. If the request or the parse throws, no list
	 * fetch starts and no handler runs.
	 */
	private void API_getTime(final int type) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getSysGMT();
				try {

					String jsonString = HttpUtile.getJsonContent(path);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = new JSONObject(jsonString).getString("date");
					Date now_date = simpleDateFormat.parse(date);
					
					NowDate = now_date;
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
						GetMissionByHolderAccount(intHolderAccount);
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
	// MYMISSION
	private void API_GetMyMissionList() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMyMissionListMix();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("accountSerialNo", getHost());
				Gson g = new Gson();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					String data = new JSONObject(jsonString)
							.getString("dataList");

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
	// End MISSION
	private void API_GetEndMission() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getActiveMission();
				try {
					String jsonString = HttpUtile.getJsonContent(path);
					String data = new JSONObject(jsonString)
							.getString("dataList");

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
	// Competition EVENTS
	private void GetCompetitionEvent() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getActiveMission();
				try {
					String jsonString = HttpUtile.getJsonContent(path);
					String data = new JSONObject(jsonString)
							.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_mission_holder.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	// NEW MISSION
	private void GetMissionNew() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getActiveMission();
				try {
					String jsonString = HttpUtile.getJsonContent(path);
					String data = new JSONObject(jsonString)
							.getString("dataList");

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
	// Missions by holder account
	private void GetMissionByHolderAccount(final int holderAccount) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionListByHolerAccount();
				
				HashMap m = new HashMap();
				m.put("holderSerialNo", holderAccount);
				Gson gson = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = gson.toJson(m);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					String data = new JSONObject(jsonString)
							.getString("dataList");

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
	 * First step of a check-in. It builds a MissionInfo keyed by mission number and host, fetches
	 * the user's current record, sets status 1 and a finish time from GMTTranfer, and passes the
	 * record on. The row position travels along so the final handler can redraw that row. The
	 * update request starts its own thread from inside this worker thread.
	 */
	private void API_GetMissionInfo(final int missionNo, final int position) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionInfo();
				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();
				missioninfoid.setMissionNo(missionNo);
				missioninfoid.setAccountSerialNo(getHost());
				missioninfo.setId(missioninfoid);
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("missionInfo", missioninfo);
				Gson g = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					String data = new JSONObject(jsonString)
							.getString("missionInfo");
					// The server copy is taken as the base, so fields not changed here keep their
					// server values.
					MissionInfo mission_info = g.fromJson(data, MissionInfo.class);
					mission_info.setStatus(1);
					GMTTranfer gmt = new GMTTranfer();
					Date finishTime = gmt.setGMTdate(0);
					mission_info.setFinishTime(finishTime);
					API_updateMissionInfo(mission_info,position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * POSTs the changed record with the token and reads "isSuccess". The boolean and the row
	 * position go to update_missioninfo; if the server reply is missing, the bundle has no
	 * "response" and the handler reads false.
	 */
	private void API_updateMissionInfo(final MissionInfo m,final int position) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.updateMissionInfowithToken();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("missionInfo", m);
				dataMap.put("token", getToken());
				Gson g = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					boolean data = new JSONObject(jsonString).getBoolean("isSuccess");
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

	/**
	 * Removes one mission from the stored list, e.g. stored missions 5, 7 and 9, checking in 7,
	 * leave 5 and 9. It runs at click time on the main thread, whatever the outcome of the server
	 * update. A missing or unparseable stored list changes nothing.
	 */
	private void updateNewMission(int missionNo){
		String missionList = getMissionList();
		try {
			if (missionList != null) {
				String data = new JSONObject(missionList)
						.getString("dataList");
				ArrayList list_mission = new ArrayList();
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				java.lang.reflect.Type type = new TypeToken<List<MyMissionList>>() {}.getType();
				List<MyMissionList> list = gson.fromJson(data, type);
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
			Log.d("note", "fail");
			System.out.println(e.getMessage());
		}
	}
	/**
	 * Last step of a check-in, on the main thread. On success it marks the item's status 1 in the
	 * adapter and redraws only that row through updateInfo; either way it hides the progress bar,
	 * which the check-in click had shown.
	 */
	private Handler update_missioninfo = new Handler() {
		public void handleMessage(Message msg) {
			int position ;
			super.handleMessage(msg);
			boolean jsonstring = (boolean) msg.getData().getBoolean("response");
			position = msg.getData().getInt("position");
			if (jsonstring == true) {
				show_info(R.string.show_complete);
				progressbar1.setVisibility(View.INVISIBLE);
				my_mission_adapter.setmission(position);
				my_mission_adapter.updateInfo(position);
			} else {
				show_info(R.string.show_updatefail);
				progressbar1.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Binds the list, result text and progress bar, then builds the action bar that supplies
	 * tvTitle and go_btn.
	 */
	private void findView(){
		listview = (ListView) findViewById(R.id.listView);	
		listview.setDivider(null);
		tvResult = (TextView) findViewById(R.id.text1);
		progressbar1 = (ProgressBar) findViewById(R.id.progressBar1);
		setActionbar();
	}
	
	/**
	 * Replaces the default action bar with a custom title view; Back finishes this screen.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		tvTitle = (TextView) getActionBar().getCustomView().findViewById(
				R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.back);
		go_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.go);

		tvTitle.setText(" ");
		tvTitle.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		tvTitle.setBackgroundColor(Color.rgb(73,187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		back_btn.setOnClickListener(new Button.OnClickListener() {		
			public void onClick(View v) {
				finish();
			}
		});
	}
	// MyGroupList
	private void API_GetGroupList() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Bundle myBundle = new Bundle();
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("accountSerialNo", getHost());
					String path = new URL_Table().getMyGroup();
					Gson g = new Gson();
					String jstring = g.toJson(dataMap);
					try {
						String jsonString = HttpUtile.getHtmlByPost(path, jstring);
						String data = new JSONObject(jsonString)
								.getString("dataList");	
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
	
	
	// NewsList
	private void API_GetNewsList() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Bundle myBundle = new Bundle();
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					String path = new URL_Table().getNewsList();
					Gson g = new Gson();
					String jstring = g.toJson(dataMap);
					try {
						String jsonString = HttpUtile.getJsonContent(path);
						String data = new JSONObject(jsonString)
								.getString("dataList");	
						if (jsonString != null) {
							myBundle.putString("response", data);
						} else {
							myBundle.putString("response", "null");
						}					
						

						Message msg = new Message();
						msg.setData(myBundle);
						mHandler_news.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	/**
	 * For type-0 missions, fetches the user's progress record and appends it as query parameters
	 * to the mission's note URL. Example: host 42 and mission 7 give
	 * note?uid=42&msid=7&token=…&status=…&stage=…&dist=…&kcal=…&dur=…&group=…, which toWebView
	 * then opens.
	 */
	private void API_GetMissionInfo(final MyMissionList mission) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionInfo();
				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();
				missioninfoid.setMissionNo(mission.getMissionNo());
				missioninfoid.setAccountSerialNo(getHost());
				missioninfo.setId(missioninfoid);
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("missionInfo", missioninfo);
				Gson g = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					String data = new JSONObject(jsonString)
							.getString("missionInfo");
					Gson gson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						MissionInfo mm = gson.fromJson(data,
								MissionInfo.class);
					String strurl = mission.getNote() + "?uid="
							+ getHost() + "&msid=" + mission.getMissionNo()
							+ "&token=" + getToken() + "&status="
							+ mm.getStatus() + "&stage=" + mm.getStage()
							+ "&dist=" + mm.getDistance() + "&kcal="
							+ mm.getCalories() + "&dur=" + mm.getDuration() + "&group=" + mm.getGroupNo();
					toWebView(strurl, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Parses the Vendor list in server order; add(n, v) with n equal to the current size appends.
	 * If several vendors have the enterprise type, the last one becomes "topvendor"; with none,
	 * the stored key is cleared. The adapter and click listener are set only when at least one
	 * group arrived.
	 */
	private Handler mHandler_group = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {
				tvResult.setText(R.string.tv_no_group);
				progressbar1.setVisibility(View.INVISIBLE);
			} else {
				try {
					group_list = new ArrayList();
					int n = 0;
					Vendor vendor_top = null;
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss")
							.create();
					java.lang.reflect.Type type = new TypeToken<List<Vendor>>() {
					}.getType();
					List<Vendor> list = gson.fromJson(jsonstring, type);
					for (Vendor v : list) {
						group_list.add(n, v);
						n++;
						if(v.getType() == Vendor.VENDOR_TYPE_ENTERPRISE){
							vendor_top = v;
						}
					}
					if (n > 0) {
						mGroupAdapter group_adapter = new mGroupAdapter();
						group_adapter.setGroup(group_list);
						listview.setAdapter(group_adapter);
						listview.setOnItemClickListener(Listener);
					}
					if (vendor_top != null) {
						String jstring = gson.toJson(vendor_top);
						input_String("topvendor", jstring);
					} else {
						input_String("topvendor", null);
					}	
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Log.d("note", "fail");
					System.out.println(e.getMessage());
				}
			}
		}		
	};
	
	/**
	 * Parses the News list in server order into group_list and installs the news adapter with
	 * Listener, which opens the clicked item.
	 */
	private Handler mHandler_news = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {		
				progressbar1.setVisibility(View.INVISIBLE);
			} else {
				try {
					group_list = new ArrayList();
					int n = 0;
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss")
							.create();
					java.lang.reflect.Type type = new TypeToken<List<News>>() {
					}.getType();
					List<News> list = gson.fromJson(jsonstring, type);
					for (News news : list) {
						group_list.add(n, news);
						n++;
					}			
					if (n > 0) {
						newsList newAdapter = new newsList();
						newAdapter.setGroup(group_list);
						listview.setAdapter(newAdapter);
						listview.setOnItemClickListener(Listener);
					}			
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Log.d("note", "fail");
					System.out.println(e.getMessage());
				}
			}
		}
	};
	
	
	/**
	 * Keeps only missions whose end date is before NowDate, i.e. already ended, and gives this
	 * list a gray divider.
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
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss")
							.create();
					java.lang.reflect.Type type = new TypeToken<List<Mission>>() {
					}.getType();
					List<Mission> list = gson.fromJson(jsonstring, type);
					for (Mission m : list) {		
						if (NowDate.after(m.getEndDate())) {
							missionlist.add(n, m);
							n++;
						}
					}
					if(n == 0){
						tvResult.setText(R.string.label_nomission);
					}
					smallBanner_type mission = new smallBanner_type();
					mission.setMission(missionlist);
					listview.setAdapter(mission);
					listview.setDivider(new ColorDrawable(0xFF888888));
					listview.setOnItemClickListener(itemlistener);
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Log.d("note", "fail");
					System.out.println(e.getMessage());
				}
			}
		}
	};
	
	
	/**
	 * Same ended-only filter as the holder list. Used for the ended-mission list; if dataList is
	 * "null", it shows the "no mission" text.
	 */
	private Handler mHandler_mission = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {
				progressbar1.setVisibility(View.INVISIBLE);
				tvResult.setText(R.string.label_nomission);
			} else {
				try {
					missionlist = new ArrayList();
					int n = 0;
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss")
							.create();
					java.lang.reflect.Type type = new TypeToken<List<Mission>>() {
					}.getType();
					List<Mission> list = gson.fromJson(jsonstring, type);
					for (Mission m : list) {		
						if (NowDate.after(m.getEndDate())) {
							missionlist.add(n, m);
							n++;
						}
					}
					smallBanner_type mission = new smallBanner_type();
					mission.setMission(missionlist);
					listview.setAdapter(mission);
					listview.setOnItemClickListener(itemlistener);
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Log.d("note", "fail");
					System.out.println(e.getMessage());
				}
			}
		}
	};
	
	/**
	 * Keeps missions with holder serial 1 that have not ended, counting a mission that ends
	 * exactly at NowDate as not ended. With mHandler_missionNew, which keeps the non-ended ones
	 * whose holder is not 1, the two lists split the active missions between them.
	 */
	private Handler mHandler_mission_holder = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			// This key is never put in the bundle by GetCompetitionEvent, so getInt returns 0; the
			// filter does not use it.
			int holderSerialNo = (int) msg.getData().getInt("holder");

			if (jsonstring.equalsIgnoreCase("null")) {
				progressbar1.setVisibility(View.INVISIBLE);
			} else {
				try {
					missionlist = new ArrayList();
					int n = 0;
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss")
							.create();
					java.lang.reflect.Type type = new TypeToken<List<Mission>>() {
					}.getType();
					List<Mission> list = gson.fromJson(jsonstring, type);

					for (Mission m : list) {
						if (1 == m.getHolderSerialNo() && (!NowDate.after(m.getEndDate())
								)) {
							missionlist.add(n, m);
							n++;
						}
					}
					if(n == 0){
						tvResult.setText(R.string.label_nomission);
					}
					smallBanner_type mission = new smallBanner_type();
					mission.setMission(missionlist);
					listview.setAdapter(mission);
					listview.setOnItemClickListener(itemlistener);
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Log.d("note", "fail");
					System.out.println(e.getMessage());
				}
			}
		}
	};
	
	/**
	 * Keeps missions that have not ended and whose holder is not 1. The adapter gets NowDate so it
	 * can label each row as preparing, started or joined.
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
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					java.lang.reflect.Type type = new TypeToken<List<Mission>>() {}.getType();
					List<Mission> list = gson.fromJson(jsonstring, type);
					for (Mission m : list) {	
						if ((!NowDate.after(m.getEndDate())) && (m.getHolderSerialNo() != 1)) {
							missionlist.add(n, m);
							n++;
						}
					}

					if(n == 0){
						tvResult.setText(R.string.label_nomission);
					}
					missionAdapter mission = new missionAdapter();
					mission.setNowDate(NowDate);
					mission.setMission(missionlist);
					listview.setAdapter(mission);
					listview.setOnItemClickListener(itemlistener);
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Log.d("note", "fail");
					System.out.println(e.getMessage());
				}
			}
		}
	};
	
	/**
	 * Marks every returned mission as joined in db_mission and shows all of them. It then stores,
	 * as {"dataList":[...]}, only those not yet started or still running with status 0. Example: a
	 * mission starting after NowDate is kept; a running one with status 0 is kept; a running one
	 * with status 1 is dropped; an ended one is dropped.
	 */
	private Handler handler_mymission = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {
				tvResult.setText(R.string.label_nomission);
				progressbar1.setVisibility(View.INVISIBLE);
			} else {
				try {	
					missionlist = new ArrayList();
					ArrayList list_mission = new ArrayList();
					int n = 0;
					GsonBuilder gsonb = new GsonBuilder(); 
					Gson gson = gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<MyMissionList>> token = new TypeToken<List<MyMissionList>>() {};
					List<MyMissionList> list = gson.fromJson(jsonstring, token.getType());
					for (MyMissionList m : list) {	
						input_join_list(Integer.toString(m.getMissionNo()), true);
						missionlist.add(n, m);
						n++;	
						if(NowDate.before(m.getStartDate())){
							list_mission.add(m);
						}
						else  if (!NowDate.after(m.getEndDate()) && (m.getStatus()==0)){
							list_mission.add(m);
						}
					}
					my_mission_adapter = new MyMissionAdapter();
					my_mission_adapter.setNowDate(NowDate);
					my_mission_adapter.setMission(missionlist);		
					listview.setAdapter(my_mission_adapter);	
					progressbar1.setVisibility(View.INVISIBLE);
					if(n == 0){
						tvResult.setText(R.string.label_nomission);
						progressbar1.setVisibility(View.INVISIBLE);
					}
					HashMap dataMap = new HashMap();
					dataMap.put("dataList", list_mission);
					String newMissionList = gson.toJson(dataMap);	
					input_missionList(newMissionList);
				} catch (Exception e) {
					Log.d("note", "fail");
					System.out.println(e.getMessage());
				}
			}
		}
	};
	
	
	/**
	 * Group rows show a member count in the asset font "fonts/trade.ttf", a name, a round-cornered
	 * icon (radius 25) and a banner (radius 10). getItem returns the position, not the Vendor;
	 * Listener reads group_list directly.
	 */
	class mGroupAdapter extends BaseAdapter {
		private ArrayList vendor;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ImageLoadingListener animateFirstListener2 = new AnimateFirstDisplayListener2();
		

		public void setImg(HashMap pic) {
		};

		public void setGroup(ArrayList g) {
			this.vendor = g;
		}

		@Override
		public int getCount() {
			return vendor.size();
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
		
			ViewHolder holder = null;
			// View-holder pattern: a row is inflated only when the list has no recycled view, and
			// its child lookups are cached in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_vendor2, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.bg = (ImageView) convertView.findViewById(R.id.image2);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.count.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/trade.ttf"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Vendor  v = (Vendor) vendor.get(position);
			holder.count.setText(""+v.getMember());
			holder.name.setText(v.getName());
			imageLoader.displayImage(v.getIconUrl(), holder.image, options, animateFirstListener2);
			imageLoader.displayImage(v.getBannerUrl(), holder.bg, options, animateFirstListener);

			return convertView;
		}

		private class ViewHolder {
			public ImageView image;
			public ImageView bg;
			public TextView count;
			public TextView name;
		}
	}
	
	
	/**
	 * News rows show "Hot: " plus the view count, the title, author, category and a round-cornered
	 * image.
	 */
	class newsList extends BaseAdapter {
		private ArrayList news;
		private ImageLoadingListener animateFirstListener2 = new AnimateFirstDisplayListener2();
		

		public void setImg(HashMap pic) {
		};

		public void setGroup(ArrayList g) {
			this.news = g;
		}

		@Override
		public int getCount() {
			return news.size();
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
		
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_news, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.view = (TextView) convertView.findViewById(R.id.view);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.author = (TextView) convertView.findViewById(R.id.author);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			News  n= (News) news.get(position);
			holder.view.setText("Hot: "+n.getViewCount());
			holder.title.setText(n.getInfo());
			holder.author.setText(n.getAuthor());
			holder.type.setText(n.getCategory());
			imageLoader.displayImage(n.getImageUrl(), holder.image, options, animateFirstListener2);

			return convertView;
		}

		private class ViewHolder {
			public ImageView image;
			public TextView view;
			public TextView title;
			public TextView author;
			public TextView type;
		}
	}
	
	/**
	 * Compact mission rows show name, end date, organizer and image. This adapter is used for the
	 * ended, competition and holder lists.
	 */
	class smallBanner_type extends BaseAdapter {
		private ArrayList mission;
		private ImageLoadingListener animateFirstListener2 = new AnimateFirstDisplayListener2();

		public void setImg(HashMap pic) {
		};

		public void setMission(ArrayList g) {
			this.mission = g;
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
		
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_mission4, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.imge);
				holder.event_name = (TextView) convertView.findViewById(R.id.event_name);
				holder.event_date = (TextView) convertView.findViewById(R.id.event_date);
				holder.org = (TextView) convertView.findViewById(R.id.event_org);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Mission  m = (Mission) mission.get(position);
			GMTTranfer gmt = new GMTTranfer();
			String end_day = gmt.showDatewithyyyymmdd(m.getEndDate());
			holder.event_name.setText(m.getMissionName());
			holder.event_date.setText(getText(
					R.string.label_event_date).toString()
					+ ": " + end_day);
			holder.org.setText(getText(
					R.string.title_mission_orgi).toString()
					+ ": " + m.getOrganizer());
			imageLoader.displayImage(m.getMissionImageUrl(), holder.image, options, animateFirstListener2);

			return convertView;
		}

		private class ViewHolder {
			public ImageView image;
			public TextView event_date;
			public TextView event_name;
			public TextView org;
		}
	}
	
	
	
	/**
	 * Mission rows with a status badge. NowDate is a copy passed in by the handler, not the
	 * activity's field.
	 */
	class missionAdapter extends BaseAdapter {
		private ArrayList mission;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private Date NowDate;

		public void setImg(HashMap pic) {
		};

		public void setMission(ArrayList g) {
			this.mission = g;
		}

		public void setNowDate(Date d) {
			NowDate = d;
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

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_mission, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.text);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.date = (TextView) convertView.findViewById(R.id.text2);
				holder.status = (TextView) convertView.findViewById(R.id.image2);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.bg = (ImageView) convertView.findViewById(R.id.image3);
				holder.img_cover = (ImageView) convertView.findViewById(R.id.image5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Mission mm = (Mission) mission.get(position);
			final String name = mm.getMissionName();
			GMTTranfer gmt = new GMTTranfer();
			String start_day = gmt.showDatewithyyyymmdd(mm.getStartDate());
			String end_day = gmt.showDatewithyyyymmdd(mm.getEndDate());
			holder.count.setText(getText(
					R.string.index_Participants).toString()
					+ ": " + mm.getCount());
			
		
					// Before start, the badge reads joined if db_mission has the mission, else
					// preparing. After the end, there is no badge and a map cover image. In
					// between, it reads joined or started. E.g. a running mission the user joined
					// shows activity_joined.
					if (NowDate.before(mm.getStartDate())) {			
						if (!get_join_list(Integer.toString(mm.getMissionNo())) == true) {
							holder.bg.setBackgroundResource(R.drawable.activity_prepare);
							holder.status.setText(R.string.index_prep);
							holder.img_cover.setBackgroundResource(R.drawable.noimg);
							
						} else {	
							holder.bg.setBackgroundResource(R.drawable.activity_joined);
							holder.status.setText(R.string.index_joined);
							holder.img_cover.setBackgroundResource(R.drawable.noimg);
							
						}
					}
					else if (NowDate.after(mm.getEndDate())) {			
						holder.bg.setBackgroundResource(R.drawable.noimg);
						holder.status.setText(" ");
						holder.img_cover.setBackgroundResource(R.drawable.bg_map_top);
					}else {	
						
						if (get_join_list(Integer.toString(mm.getMissionNo())) == false) {	
							holder.img_cover.setBackgroundResource(R.drawable.noimg);
							holder.bg.setBackgroundResource(R.drawable.activity_start);
							holder.status.setText(R.string.index_start);
						
						} else {
							holder.bg.setBackgroundResource(R.drawable.activity_joined);
							holder.status.setText(R.string.index_joined);
							holder.img_cover.setBackgroundResource(R.drawable.noimg);
						}
					}
				
				// set content
				holder.name.setText(name);
				holder.date.setText(start_day + "~" + end_day);
				imageLoader.displayImage(mm.getMissionImageUrl(), holder.image, options, animateFirstListener);
				return convertView;
			}

			private class ViewHolder {
				public ImageView image;
				public TextView name;
				public TextView status;
				public ImageView bg;
				public TextView count;
				public TextView date;
				public ImageView img_cover;
			}
		}
	

	/**
	 * The user's own missions: rows with a check-in button and a progress ring. setmission and
	 * updateInfo let a completed check-in redraw one row without rebuilding the list.
	 */
	class MyMissionAdapter extends BaseAdapter {
		private ArrayList mission;
		private Date NowDate;
		public void setImg(HashMap pic) {
		};

		public void setMission(ArrayList m) {
			this.mission = m;
		}

		public void setNowDate(Date d) {
		NowDate = d;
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
		/**
		 * Sets status 1 on the stored item, so a later getView of that row takes the check-in
		 * branch no more.
		 */
		public void  setmission(int p){
			MyMissionList mm = (MyMissionList) mission.get(p);
			mm.setStatus(1);
			mission.set(p, mm);
		}
		
		/**
		 * Redraws an on-screen row as checked through setData; a null view, a row not shown, is
		 * ignored.
		 */
		public void updateView(View view,final int itemIndex) {
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.name = (TextView) view.findViewById(R.id.text);
				holder.count = (TextView) view.findViewById(R.id.text2);
				holder.status = (TextView) view.findViewById(R.id.progress2);
				holder.status_img = (ImageView) view.findViewById(R.id.progress);
				holder.btn_checkin = (Button) view.findViewById(R.id.btn);
				holder.btn_toActivity = (Button) view.findViewById(R.id.btn1);
				holder.bg = (ImageView) view.findViewById(R.id.image);
				setData(holder,itemIndex);
			}
		}

		/**
		 * The check-in button depends on dates and status: before start it shows the check-in
		 * dialog; after the end it does nothing; running with status 0 it starts a check-in; any
		 * other status shows the start label but does nothing.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_mission3, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.text);
				holder.count = (TextView) convertView.findViewById(R.id.text2);
				holder.status = (TextView) convertView
						.findViewById(R.id.progress2);
				holder.status_img = (ImageView) convertView.findViewById(R.id.progress);
				holder.btn_checkin = (Button) convertView.findViewById(R.id.btn);
				holder.btn_toActivity = (Button) convertView
						.findViewById(R.id.btn1);
				holder.bg = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MyMissionList mm = (MyMissionList) mission.get(position);
			final String name = mm.getMissionName();
			GMTTranfer gmt = new GMTTranfer();
			gmt.showDateFromGMT(mm.getStartDate());
			
			
			String start_day = new GMTTranfer().showDatewithmmdd(mm
					.getStartDate());
			
			
			
			String end_day = new GMTTranfer().showDatewithmmdd(mm.getEndDate());

			
			if (NowDate.before(mm.getStartDate())) {
				holder.bg.setBackgroundResource(R.drawable.bg_mymissionlist);
				holder.btn_checkin.setBackgroundResource(R.drawable.btn_yellowteam);
				holder.btn_checkin.setText(R.string.index_prep);
				holder.btn_checkin.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View arg0) {
						Dialog_showText(R.string.show_checkin_msg);
					}
				});
			}
			else if (NowDate.after(mm.getEndDate())) {
				holder.bg.setBackgroundResource(R.drawable.bg_missionlist_gray);
				holder.btn_checkin.setBackgroundResource(R.drawable.btn_no1);
				holder.btn_checkin.setText(R.string.index_end);
				holder.btn_checkin.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View arg0) {

					}
				});
				
			}else if(mm.getStatus() == 0){
				holder.bg.setBackgroundResource(R.drawable.bg_mymissionlist);
				holder.btn_checkin.setBackgroundResource(R.drawable.btn_no1);
				holder.btn_checkin.setText(R.string.index_start);
				holder.btn_checkin.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View arg0) {		
						// API_GetMissionInfo works in the background, while the stored list is
						// pruned and the flags are written at once. The progress bar shown here is
						// hidden only by update_missioninfo, so it stays visible if either request
						// fails.
						API_GetMissionInfo(mm.getMissionNo(),position);
						updateNewMission(mm.getMissionNo());
						input_Int_form_db_runnii("checkin", 0);
						input_boolean_form_db_runnii("isjoin", true);
						progressbar1.setVisibility(View.VISIBLE);
					}
				});
			}
			else {
				holder.bg.setBackgroundResource(R.drawable.bg_mymissionlist);
				holder.btn_checkin.setBackgroundResource(R.drawable.btn_no1);
				holder.btn_checkin.setText(R.string.index_start);
				holder.btn_checkin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
			}		
			
			int p ;
			int img ; 
			new Mission();	
			// Progress percent p and ring frame img = p / 5, using integer division. Example:
			// distance 3500 with target 5000 gives 350000 / 5000 = 70 %, frame 14. Status 2 forces
			// 100 % and frame 20. A target of 0 throws ArithmeticException.
			if (mm.getStatus() == 2){				
				p = 100;
				img = 20;
			}else if(mm.getType() == 16 ){
				p = mm.getCalorie() * 100 / mm.getTarget();
				img = p / 5;
			}else if (mm.getType() == 9 ||mm.getType() == 11 ||mm.getType() == 12 ||mm.getType() == 0){
				p = mm.getStage() * 100 / mm.getTarget();
				img = p / 5;
			}else {
				p = mm.getDistance() * 100 / mm.getTarget();
				img = p / 5;
			}
			
			// Anything at or above 100 shows as "100% " with the full frame 20, e.g. 6000 of 5000
			// would be 120 %.
			if (p < 100) {
				holder.status_img.setBackgroundResource(new Circle_bar().progressCirclewithoutAnimation(img));
				holder.status.setText(p+"%");
			} else {
				holder.status.setText("100% ");
				holder.status_img.setBackgroundResource(new Circle_bar().progressCirclewithoutAnimation(20));
			}
			holder.status.setTextColor(Color.GRAY);
			// Serializes the row as {"mymissionlist":{...}} with the shared date pattern; every
			// detail page gets this string.
			final HashMap<String, Object> dataMap = new HashMap<String, Object>();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			dataMap.put("mymissionlist", mm);
			final String datainfo = gson.toJson(dataMap);
			
			// Type 0 opens a web page built from the user's progress; types 9, 11, 12 and 13 open
			// their own pages; every other type opens the general activity page.
			holder.btn_toActivity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					switch (mm.getType()) {
					case 0:
						API_GetMissionInfo(mm);
						break;
					case 9:
						toAcitvityPageEXERCISE(datainfo);
						break;
					case 11:
						toAcitvityPageBMI(datainfo);
						break;
					case 12:
						toAcitvityPagePic(datainfo);
						break;
					case 13:
						toAcitvityPageQA(datainfo);
						break;
					default:
						toActivitypage(datainfo);
						break;
					}
				}
				
			});
			
			// Second text line by type: 1, 10, 14, 15 and 24 show the distance converted by
			// UnitTrans.MeterToKm plus the run count; 16 shows calories plus the run count; 13
			// shows nothing; any other type shows total time with the stage value.
			String runParamter1;
			String runParamter2;
			switch (mm.getType()) {
			case 1:
				runParamter1 = getText(
						R.string.label_totaldist2).toString()
						+ " : "
						+ new UnitTrans().MeterToKm(mm.getDistance())
						+ " km"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;
			case 10:
				runParamter1 = getText(
						R.string.label_totaldist2).toString()
						+ " : "
						+ new UnitTrans().MeterToKm(mm.getDistance())
						+ " km"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;
				
			case 14:
				runParamter1 = getText(
						R.string.label_totaldist2).toString()
						+ " : "
						+ new UnitTrans().MeterToKm(mm.getDistance())
						+ " km"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;
				
			case 24:
				runParamter1 = getText(
						R.string.label_totaldist2).toString()
						+ " : "
						+ new UnitTrans().MeterToKm(mm.getDistance())
						+ " km"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;
				
			case 13:
				runParamter1 = "";
				runParamter2 = "";
				break;
			case 16:
				runParamter1 = getText(
						R.string.label_totalca).toString()
						+ " : "
						+ mm.getCalorie()
						+ " kcal"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;
			case 15:
				runParamter1 = getText(
						R.string.label_totaldist2).toString()
						+ " : "
						+ new UnitTrans().MeterToKm(mm.getDistance())
						+ " km"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;	
				
			default:
				runParamter1 = getText(
						R.string.label_totaltime).toString()
						+ " : " + mm.getStage();
				runParamter2 = " ";
				break;
			}	
			// The name line carries the start and end dates as formatted by
			// GMTTranfer.showDatewithmmdd.
			holder.name.setText(name+"\n"+start_day+"~"+end_day);
			holder.count.setText(getText(
					R.string.index_Participants)+ ": " + mm.getCount()+"\n"+(runParamter1+runParamter2));
			
			return convertView;
		}

		/**
		 * Used only after a successful check-in. It sets the button to the checked label with no
		 * action, without looking at dates, then fills the rest of the row as getView does.
		 */
		private void setData(ViewHolder holder,final int itemIndex) {
			final MyMissionList mm = (MyMissionList) mission.get(itemIndex);
			final String name = mm.getMissionName();
			GMTTranfer gmt = new GMTTranfer();
			String start_day = new GMTTranfer().showDatewithmmdd(mm.getStartDate());		
			String end_day = new GMTTranfer().showDatewithmmdd(mm.getEndDate());
			
			holder.bg.setBackgroundResource(R.drawable.bg_mymissionlist);
			holder.btn_checkin.setBackgroundResource(R.drawable.btn_no1);
			holder.btn_checkin.setText(R.string.btn_checked);
			holder.btn_checkin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			
			// Same percent and frame rule as getView. Here type 16 reads calories, types 9, 11, 12
			// and 0 read stage, and the rest read distance.
			int p ;
			int img ; 
			new Mission();	
			if (mm.getStatus() == 2){				
				p = 100;
				img = 20;
			}else if(mm.getType() == 16 ){
				p = mm.getCalorie() * 100 / mm.getTarget();
				img = p / 5;
			}else if (mm.getType() == 9 ||mm.getType() == 11 ||mm.getType() == 12 || mm.getType() == 0){
				p = mm.getStage() * 100 / mm.getTarget();
				img = p / 5;
			}else {
				p = mm.getDistance() * 100 / mm.getTarget();
				img = p / 5;
			}
			
			if (p < 100) {
				holder.status_img.setBackgroundResource(new Circle_bar().progressCirclewithoutAnimation(img));
				holder.status.setText(p+"%");
			} else {
				holder.status.setText("100% ");
				holder.status_img.setBackgroundResource(new Circle_bar().progressCirclewithoutAnimation(20));
			}
			holder.status.setTextColor(Color.GRAY);
			final HashMap<String, Object> dataMap = new HashMap<String, Object>();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			dataMap.put("mymissionlist", mm);
			final String datainfo = gson.toJson(dataMap);
			
			// Same routing by mission type as in getView.
			holder.btn_toActivity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					switch (mm.getType()) {
					case 0:
						API_GetMissionInfo(mm);
						break;
					case 9:
						toAcitvityPageEXERCISE(datainfo);
						break;
					case 11:
						toAcitvityPageBMI(datainfo);
						break;
					case 12:
						toAcitvityPagePic(datainfo);
						break;
					case 13:
						toAcitvityPageQA(datainfo);
						break;
					default:
						toActivitypage(datainfo);
						break;
					}
				}	
			});
			
			// Same label text by mission type as in getView, with the cases listed in another
			// order.
			String runParamter1;
			String runParamter2;
			switch (mm.getType()) {
			case 1:
				runParamter1 = getText(
						R.string.label_totaldist2).toString()
						+ " : "
						+ new UnitTrans().MeterToKm(mm.getDistance())
						+ " km"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;
			case 10:
				runParamter1 = getText(
						R.string.label_totaldist2).toString()
						+ " : "
						+ new UnitTrans().MeterToKm(mm.getDistance())
						+ " km"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;
			
			case 24:
				runParamter1 = getText(
						R.string.label_totaldist2).toString()
						+ " : "
						+ new UnitTrans().MeterToKm(mm.getDistance())
						+ " km"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;
				
			case 13:
				runParamter1 = "";
				runParamter2 = "";
				break;
			case 16:
				runParamter1 = getText(
						R.string.label_totalca).toString()
						+ " : "
						+ mm.getCalorie()
						+ " kcal"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;
			case 15:
				runParamter1 = getText(
						R.string.label_totaldist2).toString()
						+ " : "
						+ new UnitTrans().MeterToKm(mm.getDistance())
						+ " km"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;	
				
			case 14:
				runParamter1 = getText(
						R.string.label_totaldist2).toString()
						+ " : "
						+ new UnitTrans().MeterToKm(mm.getDistance())
						+ " km"+"，";
				
				runParamter2 = lang.runTimes(langIs)
						+ " : " + mm.getStage();
				break;	
			default:
				runParamter1 = getText(
						R.string.label_totaltime).toString()
						+ " : " + mm.getStage();
				runParamter2 = " ";
				break;
				
			}	
			holder.name.setText(name+"\n"+start_day+"~"+end_day);
			holder.count.setText(getText(
					R.string.index_Participants)+ ": " + mm.getCount()+"\n"+(runParamter1+runParamter2));	
		}

		// refresh the row of the given item if it is currently on screen
		public void updateInfo(int itemIndex) {
			// Converts the item index to a child index by subtracting the first visible position,
			// e.g. item 12 with 9 first visible gives child 3. Items above the screen are skipped;
			// for items below it, getChildAt returns null and updateView ignores it.
			int visiblePosition = listview.getFirstVisiblePosition();
			if (itemIndex - visiblePosition >= 0) {
				View view = listview.getChildAt(itemIndex - visiblePosition);
				my_mission_adapter.updateView(view, itemIndex);
			}
		}
	

		private class ViewHolder {
			public TextView index;
			public TextView name;
			public ImageView bg;
			public ImageView status_img;
			public TextView count;
			public TextView status;
			public Button btn_checkin;
			public Button btn_toActivity;
		}
	}

	/**
	 * Click handler for the news and group lists. A news click counts the view and opens the
	 * item's URL; a group click opens the vendor page with {"vendor":{...}}. Other types do
	 * nothing.
	 */
	private AdapterView.OnItemClickListener Listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (intType) {
			case MY_MISSION_LIST:
				break;		
			case NEW_MISSION_LIST:
				break;
			case COMPETITION_MISSION_LIST:
				break;
			case NEWS_LIST:
				News n = (News)group_list.get(position);
				API_addNewView(n.getSerialNo());
				toWebView(n.getUrl(),0);
				break;
			case MY_GROUP_LIST:
				Vendor v = (Vendor)group_list.get(position);	
				HashMap dataMap = new HashMap();
				dataMap.put("vendor", v);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jstr = g.toJson(dataMap);
				toVendorShip(jstr);
				break;
			case VENDOR_MISSION_LIST:
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Click handler for the Mission-based lists: type 1 opens A_ActivityContent1, type 14 the
	 * payment page, any other type A_ActivityContent3, each with {"mission":{...}}.
	 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Mission m = (Mission) missionlist.get(position);
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			dataMap.put("mission", m);
			String datainfo = gson.toJson(dataMap);
			
			if(m.getType()==1){
				toNonWebView(datainfo);
			}else if(m.getType() == 14){
				to_WebViewwithPayment(datainfo);
			}else {
				toWebViewWithButton(datainfo);
			}
		}
	};

	/**
	 * A static, synchronized list of URIs already shown, shared by every instance. The first load
	 * of a URI fades in over 500 ms; every load gets corner radius 10. The URI is added after each
	 * load, so later loads of it skip the fade.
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
					BitmapCircle bitmapCircle = new BitmapCircle();	
					imageView.setImageBitmap(bitmapCircle.toRoundCorner(loadedImage, 10));
				}else{
					BitmapCircle bitmapCircle = new BitmapCircle();	
					imageView.setImageBitmap(bitmapCircle.toRoundCorner(loadedImage, 10));
				}
				displayedImages.add(imageUri);
			}
		}
	}
	
	/**
	 * Same as the first listener but with corner radius 25; used for icons and news and mission
	 * images.
	 */
	private static class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					BitmapCircle bitmapCircle = new BitmapCircle();	
					imageView.setImageBitmap(bitmapCircle.toRoundCorner(loadedImage, 25));
					FadeInBitmapDisplayer.animate(imageView, 500);
				}else{
					BitmapCircle bitmapCircle = new BitmapCircle();	
					imageView.setImageBitmap(bitmapCircle.toRoundCorner(loadedImage, 25));
				}
				displayedImages.add(imageUri);
			}
		}
	}
}
