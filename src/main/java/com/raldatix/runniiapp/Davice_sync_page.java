/*
 * Lets the user scan a QR code with an external barcode scanner app, decrypt it, and open the
 * scanned mission. The scanned text is decoded and decrypted to get a mission number, the mission
 * is fetched on a worker thread, and the result opens one of four content screens chosen by the
 * mission type. A join path runs from a password dialog, through an optional team-choice dialog,
 * to a server insert of the user's mission record. After that it appends the mission to a locally
 * stored list and posts an increased participant count back to the server. Worker threads hand
 * their results to Handler fields, so UI work runs on the main thread. The `mission` and `group`
 * fields are the state shared between these steps.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.raldatix.bean.CodeMapping;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.DESedeCrypto;
import com.raldatix.model.GMTTranfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class Davice_sync_page extends Activity {

	// ----------------------------------------------------------------------------------------------------
	// =====================================Instance Fields================================================
	// ----------------------------------------------------------------------------------------------------

	static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	/**
	 * Mission types for which a correct password leads to the team list dialog instead of an
	 * immediate join; every other type joins with the default group.
	 */
	static final int MULTIGROUPTYPE_NONWEB = 10;
	static final int MULTIGROUPTYPE_WEB = 24;

	/**
	 * The only action button; its label and click behaviour depend on whether a scanner app is
	 * installed when the activity is created.
	 */
	private Button btn;

	private WebView myWebView;
	/**
	 * Set by the getmission handler from the last successful fetch and null before that; the
	 * password dialog, the insert thread and the insert_missioninfo handler all read it.
	 */
	private Mission mission;
	private String team_list;
	private TextView tv_content;
	/**
	 * Index of the team row last clicked in the team list dialog, sent as the group number; it
	 * stays 0 unless a row is clicked.
	 */
	private int group = 0;
	private boolean touch = false;
	boolean isInited = false;
	private Cipher cipher;
	private ProgressBar bar;

	// ----------------------------------------------------------------------------------------------------
	// =====================================Activity Methods===============================================
	// ----------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qrcode_reader);
		findView();

		btn = (Button) findViewById(R.id.btn);
		tv_content = (TextView) findViewById(R.id.tv);
		tv_content.setTextColor(Color.GRAY);
		tv_content.setText(R.string.cont_downqrcodereader);
		btn.setTextColor(Color.WHITE);

		// Zero resolving activities means no scanner app is installed, so the button first offers
		// a download instead of a scan.
		Intent intent = new Intent(ACTION_SCAN);
		if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {

			btn.setText(R.string.btn_downqrcode);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View aView) {
					Intent intent = new Intent(ACTION_SCAN);

					// Checked again at click time, so after the user installs the scanner and
					// comes back, the same button relabels itself and starts scanning without
					// recreating the activity.
					if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
						// ask user to download the zxing barcode scanner
						// from android market
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
						// The store-scheme URI is tried first; when no app handles it,
						// MyStartActivity returns false and the web address is opened instead,
						// usually in a browser.
						if (!MyStartActivity(marketIntent)) {
							marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.zxing.client.android"));
							MyStartActivity(marketIntent);
						}
					} else {
						tv_content.setText(R.string.cont_qrcodereader);
						btn.setText(R.string.btn_scan);
						intent.putExtra("SCAN_MODE", "SCAN_MODE");
						// Request code 1 is the only one onActivityResult acts on.
						startActivityForResult(intent, 1);
					}
				}
			});
		} else {
			tv_content.setText(R.string.cont_qrcodereader);
			btn.setText(R.string.btn_scan);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View aView) {
					Intent intent = new Intent(ACTION_SCAN);

					// Re-checked in case the scanner was removed while this screen stayed open.
					if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
						// ask user to download the zxing barcode scanner
						// from android market
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
						if (!MyStartActivity(marketIntent)) {
							marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.zxing.client.android"));
							MyStartActivity(marketIntent);
						}
					} else {
						intent.putExtra("SCAN_MODE", "SCAN_MODE");
						startActivityForResult(intent, 1);
					}
				}
			});
		}

	}

	/**
	 * Resource-id overload; the String overload further down shows literal text.
	 */
	private void show_info(int s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Replaces the whole stored mission list; commit writes synchronously before returning.
	 */
	private void input_missionList(String i) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", 0).edit();
		sharedata.putString("missionlist", i);
		sharedata.commit();
	}

	/**
	 * Returns null when no token has been saved; the value is sent with the join request.
	 */
	private String getToken() {
		String token;
		Context mContext = this;
		SharedPreferences get_token = mContext.getSharedPreferences("account", 0);
		token = get_token.getString("token", null);
		return token;
	}

	/**
	 * Returns null when no list has been saved yet, which insertNewMission treats as starting a
	 * new list.
	 */
	private String getMissionList() {
		String list;
		Context mContext = this;
		SharedPreferences missionlist = mContext.getSharedPreferences("db_runnii", 0);
		list = missionlist.getString("missionlist", null);
		return list;
	}

	/**
	 * Creates a new tracker on each call and sends one event in the Button category, labelled with
	 * the given action.
	 */
	private void setEvent(String action) {

		Tracker mTracker;

		mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Activity").setLabel(action).build());
	}

	/**
	 * Sends a single screen-view hit under the given screen name.
	 */
	private void setGA(String name) {
		Tracker mTracker;
		mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Defaults to 0; the team handler reads 0 as a request for the second description and any
	 * other value as a request for the first.
	 */
	private int get_Lang() {
		int Langis;
		Context mContext = this;
		SharedPreferences get_lang = mContext.getSharedPreferences("db_runnii", 0);
		Langis = get_lang.getInt("lang", 0);
		return Langis;
	}

	/**
	 * Turns ActivityNotFoundException into a false return so callers can try another intent.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * The stored host string is parsed as the account serial number; Integer.parseInt throws
	 * NumberFormatException for text that is not a decimal integer.
	 */
	private int getHost() {
		int host_id;
		Context mContext = this;
		SharedPreferences get_host = mContext.getSharedPreferences("account", 0);
		String host0 = get_host.getString("host", "eer");
		host_id = Integer.parseInt(host0);
		return host_id;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// SCAN_RESULT carries the raw text decoded from the QR code.
				String json = intent.getStringExtra("SCAN_RESULT");
				DESedeCrypto d = new DESedeCrypto();

				try {
					// the scanned text is Base64 of a 3DES-encrypted JSON object
					byte[] c = Base64.decode(json.getBytes(), Base64.NO_WRAP);

					// Any failure in Base64 decoding, decryption or JSON parsing falls into the
					// catch below and shows the generic error toast.
					byte[] textDecode = DESedeCrypto.decryptMode(c);
					String jst = (new String(textDecode));

					Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					// Only missionNo is read; for example, decrypted text {"missionNo":42} leads
					// to API_GetMission(42).
					int No = new JSONObject(jst).getInt("missionNo");
					API_GetMission(No);

				} catch (Exception e) {
					e.printStackTrace();
					show_info(R.string.show_err);
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast toast = Toast.makeText(this, " ", Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	public void show_info(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the team names as a single-choice list; a row click only records its index, and the
	 * confirm button starts the join with whatever group is current.
	 */
	public void Dialog_teamList(ArrayList aList) {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_invited2);

		TextView title = (TextView) dialog.findViewById(R.id.title);

		title.setText(R.string.title_teamlist);
		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		lv.setDivider(null);

		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		TextView tv = (TextView) dialog.findViewById(R.id.info);
		tv.setText(R.string.cont_teamlists);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				touch = true;
				group = position;
			}
		});

		// The raw adapter shows each list element by its toString.
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, aList);

		lv.setAdapter(adapter);

		Button joinclick = (Button) dialog.findViewById(R.id.button1);
		joinclick.setText(R.string.btn_confirm);
		joinclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				touch = true;

				// Joins with status 0; the dialog closes at once, and the server answer arrives
				// later through insert_missioninfo.
				API_insertMissionInfo(0);
				dialog.cancel();

			}
		});

		Button cancleclick = (Button) dialog.findViewById(R.id.button2);
		cancleclick.setText(R.string.btn_back);
		cancleclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * The parameter is the expected password; the match is exact and case-sensitive, and the
	 * mission field must already be set.
	 */
	private void Dialog_joinMissionWithPassWord(final String a) {

		final Dialog dialog_Password = new Dialog(this, R.style.TANCStyle);
		dialog_Password.setContentView(R.layout.dialog_inputpassword);
		Button confirm = (Button) dialog_Password.findViewById(R.id.button2);
		TextView title = (TextView) dialog_Password.findViewById(R.id.title);
		final EditText password = (EditText) dialog_Password.findViewById(R.id.password);
		title.setText(R.string.title_password);
		confirm.setText(R.string.btn_join);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The outer if has no else, so empty input does nothing, while the inner else
				// handles a wrong password with an error toast.
				if (!password.getText().toString().equalsIgnoreCase(""))
					if (password.getText().toString().equals(a))
						if (mission.getType() == MULTIGROUPTYPE_NONWEB) {
							API_GetTeamList(mission.getMissionNo());
							dialog_Password.cancel();
						} else if (mission.getType() == MULTIGROUPTYPE_WEB) {
							API_GetTeamList(mission.getMissionNo());
							dialog_Password.cancel();
						} else {
							API_insertMissionInfo(0);
							dialog_Password.cancel();
						}
					else {
						show_info(R.string.show_err);
					}

			}
		});
		dialog_Password.show();

	}

	/**
	 * Message dialog whose text has phone numbers, mail addresses and web addresses turned into
	 * links; OK only closes it.
	 */
	private void Dialog_showText(String s) {
		final Dialog d = new Dialog(this, R.style.TANCStyle);
		d.setContentView(R.layout.dialog_msg);

		final Button send = (Button) d.findViewById(R.id.button2);
		final TextView text = (TextView) d.findViewById(R.id.content);
		text.setAutoLinkMask(android.text.util.Linkify.ALL);
		text.setText(s);
		text.setTextColor(Color.GRAY);
		send.setText("OK");
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				d.cancel();

			}
		});
		d.show();
	}

	/**
	 * Posts {"missionNo":N} on a worker thread and hands the "mission" field of the reply to
	 * getmission.
	 */
	private void API_GetMission(final int missionNo) {
		Thread thread = new Thread(new Runnable() {

			String jsonString;

			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();

				HashMap dataMap = new HashMap<String, Integer>();
				dataMap.put("missionNo", missionNo);

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

				String path = url.getMissionByMissionNo();
				String jst = g.toJson(dataMap);
				try {
					jsonString = HttpUtile.getHtmlByPost(path, jst);
					// A null reply makes the JSONObject constructor throw, so that case takes the
					// catch path.
					String data = new JSONObject(jsonString).getString("mission");

					if (jsonString != null) {
						myBundle.putString("response", data);
					}

					Message msg = new Message();
					msg.setData(myBundle);

					// getmission was created with the activity on the main thread, so its
					// handleMessage runs there and may start activities.
					getmission.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// An empty message has no response key, which the handler reports with the
					// update-fail toast.
					getmission.sendMessage(new Message());
				}
			}
		});
		thread.start();
	}

	/**
	 * Passes the mission JSON to the target screen under the "mission" extra; the three variants
	 * below differ only in the target activity.
	 */
	private void to_activity(String mission) {
		Intent intent1 = new Intent();

		intent1.setClass(this, A_ActivityContent1.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);

	}

	private void to_activity2(String mission) {
		Intent intent1 = new Intent();

		intent1.setClass(this, A_ActivityContent2.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);

	}

	private void to_activity3(String mission) {
		Intent intent1 = new Intent();

		intent1.setClass(this, A_ActivityContent3.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);

	}

	private void to_activity4(String mission) {
		Intent intent1 = new Intent();

		intent1.setClass(this, A_ActivityContent4.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);

	}

	/**
	 * Requests {"category":4,"code":missionNo} and passes the "codeMapping" field to getTeam;
	 * failures are only logged, so no dialog or toast appears.
	 */
	private void API_GetTeamList(final int missionNO) {
		Thread thread = new Thread(new Runnable() {
			String jsonString;

			@Override
			public void run() {
				URL_Table url = new URL_Table();

				String path = url.getTeamName();

				HashMap dataMap = new HashMap<String, Integer>();
				dataMap.put("category", 4);
				dataMap.put("code", missionNO);

				Gson g = new Gson();
				String jst = g.toJson(dataMap);
				Bundle myBundle = new Bundle();

				try {
					jsonString = HttpUtile.getHtmlByPost(path, jst);
					String data = new JSONObject(jsonString).getString("codeMapping");
					if (jsonString != null) {
						myBundle.putString("response", data);
					}
					Message msg = new Message();
					msg.setData(myBundle);

					getTeam.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Builds a fresh participation record with zero calories, distance, stage and duration, the
	 * given status and the current group. The record is keyed by mission number and account
	 * serial, and sent together with the stored token.
	 */
	private void API_insertMissionInfo(final int s) {
		Thread thread = new Thread(new Runnable() {
			String jsonString;

			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.insertMissionInfowithToken();

				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();

				// mission and group are read when the thread runs, not when the method is called.
				missioninfoid.setMissionNo(mission.getMissionNo());
				missioninfoid.setAccountSerialNo(getHost());

				missioninfo.setId(missioninfoid);
				missioninfo.setCalories(0);
				missioninfo.setGroupNo(group);
				missioninfo.setDistance(0);
				missioninfo.setStage(0);
				missioninfo.setDuration(0);
				missioninfo.setStatus(s);
				missioninfo.setFinishTime(new GMTTranfer().setGMTdate(0));

				HashMap dataMap = new HashMap<String, MissionInfo>();
				dataMap.put("missionInfo", missioninfo);
				dataMap.put("token", getToken());

				// This date format makes Date fields serialize in the same pattern the handlers
				// use to parse.
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);

				try {
					jsonString = HttpUtile.getHtmlByPost(path, jst);
					// When the reply cannot be parsed, the catch only logs it, so no message is
					// sent and no toast or dialog follows.
					boolean data = new JSONObject(jsonString).getBoolean("isSuccess");

					if (jsonString != null) {
						myBundle.putBoolean("response", data);
					}

					Message msg = new Message();
					msg.setData(myBundle);

					insert_missioninfo.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Parses the mission into the shared field, wraps it again as {"mission":...}, and opens a
	 * screen based on the type. Types 1–6, 9 and 10 go to the first screen, 7, 8, 11 and 12 to the
	 * second, 14 to the fourth, and 13 and 15–26 to the third; any other type opens nothing.
	 */
	private Handler getmission = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String jsonstring = msg.getData().getString("response");
			// A JSON null mission arrives from getString as the text "null", so it is rejected the
			// same way as a missing key.
			if (jsonstring != null && !jsonstring.equals("null")) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				Mission m = gson.fromJson(jsonstring, Mission.class);
				mission = m;

				HashMap dataMap = new HashMap<String, Mission>();
				dataMap.put("mission", m);

				String datainfo = gson.toJson(dataMap);

				// For example, type 13 calls to_activity3 and type 14 calls to_activity4.
				switch (m.getType()) {

				case 1:

					to_activity(datainfo);
					break;
				case 2:

					to_activity(datainfo);
					break;
				case 3:

					to_activity(datainfo);
					break;
				case 4:

					to_activity(datainfo);
					break;
				case 5:

					to_activity(datainfo);
					break;
				case 6:

					to_activity(datainfo);
					break;
				case 7:

					to_activity2(datainfo);
					break;
				case 8:

					to_activity2(datainfo);
					break;
				case 9:

					to_activity(datainfo);
					break;

				case 10:

					to_activity(datainfo);
					break;

				case 11:

					to_activity2(datainfo);
					break;

				case 12:

					to_activity2(datainfo);
					break;

				case 13:

					to_activity3(datainfo);
					break;

				case 14:
					to_activity4(datainfo);
					break;
				case 15:

					to_activity3(datainfo);
					break;
				case 16:

					to_activity3(datainfo);
					break;
				case 17:

					to_activity3(datainfo);
					break;
				case 18:

					to_activity3(datainfo);
					break;
				case 19:

					to_activity3(datainfo);
					break;
				case 20:

					to_activity3(datainfo);
					break;
				case 21:

					to_activity3(datainfo);
					break;
				case 22:

					to_activity3(datainfo);
					break;
				case 23:

					to_activity3(datainfo);
					break;
				case 24:

					to_activity3(datainfo);
					break;
				case 25:
					to_activity3(datainfo);
					break;
				case 26:
					to_activity3(datainfo);
					break;
				}
			} else {
				show_info(R.string.show_updatefail);
			}
		}
	};
	/**
	 * Turns the code mapping into the team list, choosing the description text by the stored
	 * language setting.
	 */
	private Handler getTeam = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String jsonstring = msg.getData().getString("response");
			if (jsonstring != null) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				CodeMapping c = gson.fromJson(jsonstring, CodeMapping.class);

				c.getDescription2();

				String team_list;
				if (get_Lang() == 0) {
					team_list = c.getDescription2();

				} else {
					team_list = c.getDescription1();
				}

				ArrayList arrayList_teams = new ArrayList();
				// The text is split on commas without trimming; for example, "Red,Blue,Green"
				// gives three rows, and a row's index becomes the group number.
				String[] split_line = team_list.split(",");
				int n = 0;
				for (String s : split_line) {
					arrayList_teams.add(s);
					n++;
				}

				Dialog_teamList(arrayList_teams);

			}
		}
	};
	/**
	 * On success, shows the joined message, saves the mission locally, and sends the increased
	 * count to the server.
	 */
	private Handler insert_missioninfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// getBoolean returns false when the key is absent, so a missing result is reported as
			// a failure.
			boolean jsonstring = msg.getData().getBoolean("response");
			if (jsonstring) {
				Dialog_showText(mission.getMissionName() + "," + getText(R.string.cont_join_mission).toString());

				insertNewMission(mission);
				// This changes the object held in the mission field, so the field shows the new
				// count before the server update is sent.
				mission.setCount(mission.getCount() + 1);
				API_updateCount(mission);
			} else {
				show_info(R.string.show_updatefail);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key simply finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called right after setContentView; it only sets up the action bar.
	 */
	private void findView() {

		setActionbar();
	}

	/**
	 * Builds a summary entry with status and calorie 0 from the mission's dates, name and number,
	 * and adds it to the stored {"dataList":[...]} object.
	 */
	private void insertNewMission(Mission mission) {
		MyMissionList missionlist = new MyMissionList();

		missionlist.setStatus(0);
		missionlist.setCalorie(0);
		missionlist.setEndDate(mission.getEndDate());
		missionlist.setStartDate(mission.getStartDate());
		missionlist.setMissionName(mission.getMissionName());
		missionlist.setMissionNo(mission.getMissionNo());

		String missionList = getMissionList();

		// With nothing stored, a new one-entry list is saved.
		if (missionList == null) {
			List<MyMissionList> list_mission = new ArrayList<MyMissionList>();
			list_mission.add(missionlist);

			HashMap dataMap = new HashMap<String, List>();
			dataMap.put("dataList", list_mission);

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

			String newMissionList = gson.toJson(dataMap);

			input_missionList(newMissionList);

		} else {
			try {
				String data = new JSONObject(missionList).getString("dataList");

				List<MyMissionList> list_mission = new ArrayList<MyMissionList>();

				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

				// The existing entries are copied in order and the new one is appended last; there
				// is no check for an entry that is already present.
				List<MyMissionList> mylist = gson.fromJson(data, new TypeToken<List<MyMissionList>>() {
				}.getType());

				for (MyMissionList m : mylist) {
					list_mission.add(m);
				}
				list_mission.add(missionlist);
				HashMap dataMap = new HashMap<String, List>();
				dataMap.put("dataList", list_mission);

				String newMissionList = gson.toJson(dataMap);
				input_missionList(newMissionList);

			} catch (Exception e) {
				Log.d("note", "fail");
				System.out.println(e.getMessage());
				return;
			}

		}

	}

	/**
	 * Replaces the default title and home button with a custom view whose back button finishes the
	 * activity.
	 */
	private void setActionbar() {

		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false); // show or hide the
															// default home
															// button
		getActionBar().setDisplayShowTitleEnabled(false); // disable the default
															// title element
															// here (for
															// centered title)
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		title.setText("QR code");
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));

		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Posts the whole mission as {"mission":...}; the reply is not used, and failures are only
	 * logged.
	 */
	private void API_updateCount(final Mission m) {
		Thread thread = new Thread(new Runnable() {
			String jsonString;

			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.updateMission();

				HashMap dataMap = new HashMap<String, Mission>();
				dataMap.put("mission", m);

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);

				try {

					jsonString = HttpUtile.getHtmlByPost(path, jst);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

}
