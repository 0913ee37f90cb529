/*
 * Shows one weight-tracking mission: the latest weight and BMI, a note for the BMI range, a list
 * of past weigh-ins and a web page about the mission, and lets the user add or edit a day's
 * weight. onCreate builds the views and fetches server time on a worker thread, and that thread
 * then parses the mission passed in the launching intent and starts the mission-record and
 * weigh-in-list requests. Each network call runs on its own Thread and hands results to the UI
 * through mHandler_mission, mHandler_list and mHandler_bage. The dialogs write the server record
 * and a weigh-in entry, and each write starts a fresh fetch that redraws the screen. Entered
 * height and weight persist in the db_runnii preferences, while the account serial number and
 * token come from the account preferences.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldatix.bean.Account;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoDetail;
import com.raldatix.bean.MissionInfoDetailId;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BMI_setting;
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

public class A_AcitvityPageBMI extends Activity {

	/**
	 * Raw JSON text from the intent extra "mymissionlist"; the mission itself sits under a nested
	 * member of the same name.
	 */
	private String missionDate;
	/**
	 * Latest mission record from the server, replaced by each mHandler_mission reply and changed
	 * in place by the dialogs. On this screen its distance holds the weight times ten and its
	 * calories the BMI times ten, both truncated to int, and its stage goes up by one for each new
	 * weigh-in.
	 */
	private MissionInfo missioninfo;
	/**
	 * Mission passed in by the caller, set on the time-fetch thread in getparemeter and read by
	 * the request threads and handlers, so it is null until that runs.
	 */
	private MyMissionList my_mission;
	/**
	 * Preferences file holding the user's entered height under set_height and weight under
	 * set_weight, both as strings.
	 */
	private SharedPreferences db_runnii;
	/**
	 * Weigh-ins currently shown, rebuilt on every list reply; the item click listener indexes it
	 * by list position, so it must be the same list the adapter holds.
	 */
	private ArrayList missiondetiallist;
	private WebView myWebView;
	/**
	 * Current server time as converted by GMTTranfer.showDateFromGMT, used to decide whether
	 * today's weigh-in is already done.
	 */
	private Calendar now;
	private Button btnAddnew, btnRecord, btnWebview;
	private RelativeLayout webview_layout, record_layout;
	private ProgressBar progressbar1, bar;
	private TextView tvNote, tvWeight, tvBackground, tv_myrecord, tvBMI;
	private ListView listview;
	private ArrayList mission_list;

	/** Tool: demoimg */
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();

	// 點選紀錄可修改體重
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
		        int position, long id) {
			// The position maps straight into missiondetiallist because mHandler_list gives the
			// adapter that same list; the dialog then edits this entry rather than adding one.
			MissionInfoDetail minfo = (MissionInfoDetail)missiondetiallist
			        .get(position);
			Dialog_EditWeight(minfo);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmi_list);

		// Views must exist before any reply arrives, since the handlers write into them.
		findView();
		db_runnii = getSharedPreferences("db_runnii", 0);

		// Everything else loads from this call: once the server time parses, the same thread calls
		// getparemeter, which starts the mission and weigh-in requests. If the time request or its
		// parsing throws, the exception is printed and no mission data is loaded.
		API_getSystemTime();
	}

	private void getparemeter() {

		// Runs on the worker thread started by API_getSystemTime, not on the UI thread.
		Bundle bundle = getIntent().getExtras();
		missionDate = bundle.getString("mymissionlist");
		JSONObject json = null;

		try {
			// The extra is a JSON object whose "mymissionlist" member holds the mission JSON; Gson
			// reads its dates as yyyy-MM-dd HH:mm:ss.
			json = new JSONObject(missionDate);
			String mymission = json.getString("mymissionlist");
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			        .create();
			my_mission = gson.fromJson(mymission, MyMissionList.class);
			// Both requests need my_mission, so they start only after it is parsed; their replies
			// may arrive in either order.
			API_GetMissionInfo();
			API_GetMissionInfoDetailList(my_mission.getMissionNo());

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the stored value for the key, or the given default when the key is absent; all
	 * height and weight reads go through here.
	 */
	private String output_String(String If_nodatafind, String db_runnii2) {
		String inputstring;

		inputstring = db_runnii.getString(If_nodatafind, db_runnii2);

		return inputstring;
	}

	private void input_string(String node_runnii, String data) {

		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		// commit writes synchronously, so an output_String call right after this sees the new
		// value.
		sharedata.edit().putString(node_runnii, data).commit();
		SharedPreferences.Editor userData = db_runnii.edit();
		userData.putString(node_runnii, data);
		userData.commit();

	}

	/**
	 * The account serial number is stored as a string under "host" in the account preferences; it
	 * must be a decimal integer or Integer.parseInt throws NumberFormatException.
	 */
	private int getHost() {

		String host0 = getSharedPreferences("account", 0).getString(
		        "host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}

	/**
	 * Returns null when no token has been saved.
	 */
	private String getToken() {
		String token = getSharedPreferences("account", 0).getString(
		        "token", null);
		return token;
	}

	/**
	 * Shown when the server record has no weight yet; it prefills the saved height and weight,
	 * with defaults 160 and 50, for the user to confirm.
	 */
	private void Dialog_InitialSetting() {
		final Dialog dialog = new Dialog(A_AcitvityPageBMI.this,
		        R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_heightandweight);

		final EditText height = (EditText)dialog.findViewById(R.id.ed_height);
		final EditText weight = (EditText)dialog.findViewById(R.id.ed_weight);
		TextView tv = (TextView)dialog.findViewById(R.id.tv1);
		tv.setText("請確認資料是否正確");
		height.setText(output_String("set_height", "160"));
		weight.setText(output_String("set_weight", "50"));
		Button confirm = (Button)dialog.findViewById(R.id.btn);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				float w;
				float floatBMI;
				try {
					// Weight may have decimals but height is parsed as an int, so input such as
					// 170.5 returns here and leaves the dialog open.
					w = Float.parseFloat(weight.getText().toString());
					floatBMI = new BMI_setting().BMI(w,
					        Integer.parseInt(height.getText().toString())) * 10;
				} catch (NumberFormatException e) {
					return;
				}
				// Scales to tenths for the int fields: 65.5 kg becomes 655, and a BMI of 22.68
				// becomes 226.
				int w_int = (int)(w * 10);
				int intBMI = (int)floatBMI;

				missioninfo.setStage(1);// 第一次紀錄
				missioninfo.setDistance(w_int);
				missioninfo.setCalories(intBMI);
				missioninfo.setFinishTime(new GMTTranfer().setGMTdate(0));

				// API_updateMissionInfo checks the missioninfo field for the badge and then
				// refetches the record, which redraws the screen with this weight.
				API_updateMissionInfo(missioninfo);
				// Saved before the BMI below and before API_GetAccountInfo, both of which read
				// these keys back.
				input_string("set_height", height.getText().toString());
				input_string("set_weight", weight.getText().toString());
				BMI_setting bmi = new BMI_setting();
				// The weigh-in entry keeps kilograms and the unscaled BMI, unlike the tenths in
				// the mission record.
				float b = bmi.BMI(w, Integer.parseInt(output_String(
				        "set_height", "160")));

				API_insertmissioninfodetail(w,
				        new GMTTranfer().setGMTdate(0), b);
				// Copies the newly saved height and weight into the server account.
				API_GetAccountInfo();
				dialog.cancel();
			}

		});
		dialog.show();
	}

	/**
	 * Adds a weigh-in when m is null, otherwise edits the given entry; the BMI always uses the
	 * saved height.
	 */
	private void Dialog_EditWeight(final MissionInfoDetail m) {
		final Dialog dialog = new Dialog(A_AcitvityPageBMI.this,
		        R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_weight);
		final EditText weight = (EditText)dialog.findViewById(R.id.ed_weight);
		TextView title = (TextView)dialog.findViewById(R.id.tv1);

		if (m == null) {
			// 新增

			title.setText("今日體重");

		} else {
			// 更改修改
			title.setText("修改體重");
			// Entry distance is in kilograms as a float, so it prefills as a value like 65.5.
			weight.setText(Float.toString(m.getDistance()));
		}

		Button confirm = (Button)dialog.findViewById(R.id.btn);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BMI_setting bmi = new BMI_setting();
				float w;
				try {
					w = Float.parseFloat(weight.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				int w_int = (int)(w * 10);
				// An absent saved height falls back to 160.
				float floatBMI = new BMI_setting().BMI(w,
				        Integer.parseInt(output_String("set_height", "160"))) * 10;
				int intBMI = (int)floatBMI;

				if (m == null) {
					// 新增
					missioninfo.setStage(missioninfo.getStage() + 1);
					missioninfo.setDistance(w_int);
					missioninfo.setCalories(intBMI);// 目前紀錄
					missioninfo.setFinishTime(new GMTTranfer().setGMTdate(0));

					// The entry insert starts before the record update, but each runs on its own
					// thread, so the two requests may reach the server in either order.
					API_insertmissioninfodetail(w,
					        new GMTTranfer().setGMTdate(0), floatBMI / 10);
					API_updateMissionInfo(missioninfo);// <-現有的記錄

				} else {
					// 更改修改
					missioninfo.setStage(missioninfo.getStage());
					missioninfo.setCalories(intBMI);
					missioninfo.setDistance(w_int);
					// The entry gets kilograms and the unscaled BMI, e.g. 65.5 and 22.68.
					m.setDistance(w);
					m.setCalories(floatBMI / 10);
					API_updatemissioninfodetail(m);
					// Only the latest weigh-in, the one of the mission's last day, is the mission's weight.
					if (new GMTTranfer().showDatewithyyyymmdd(m.getFinishTime()).equals(
					        new GMTTranfer().showDatewithyyyymmdd(missioninfo.getFinishTime())))
						API_updateMissionInfo(missioninfo);

				}
				dialog.cancel();
			}

		});
		dialog.show();
	}

	/**
	 * Shows the trophy image from URL u once it downloads; until then img is empty and pic shows
	 * the noimg drawable.
	 */
	private void Dialog_showMissionBadge(String u) {

		final Dialog dialog = new Dialog(A_AcitvityPageBMI.this,
		        R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_amber);
		final ImageView img = (ImageView)dialog.findViewById(R.id.img);
		Button btn = (Button)dialog.findViewById(R.id.button1);
		ImageView pic = (ImageView)dialog.findViewById(R.id.pic);
		pic.setImageResource(R.drawable.noimg);

		// The download runs on AsyncTask's background thread, and onPostExecute sets the bitmap on
		// the UI thread; a failed download sets null, leaving img blank.
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				return getBitmapFromURL(url);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				img.setImageBitmap(result);
				super.onPostExecute(result);

			}

		}.execute(u);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Fetches and decodes the image at full size; returns null on any IOException, a malformed URL
	 * included, and also when the bytes do not decode.
	 */
	private Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection)url
			        .openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input, null,
			        getBitmapOptions(1));
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * inSampleSize 1 decodes at full size, while 2 would halve width and height. inPurgeable and
	 * inInputShareable only affect older Android versions; newer ones ignore them.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}

	// 顯示BMI說明
	private void showBMIRangeNote(float BMI) {

		// A BMI of 0 leaves the note as it was. Each bound is exclusive, so 18.5 falls into the
		// normal band and 24.0 into the next one.
		if (BMI == 0) {

		} else if (BMI < 18.5) {
			tvNote.setText("請多吃優質蛋白搭配運動");
			tvNote.setTextColor(Color.rgb(237,
			        125, 49));
		} else if (BMI < 24) {
			tvNote.setText("很不錯喔!繼續維持");
			tvNote.setTextColor(Color.rgb(
			        73,
			        187, 158));
		} else if (BMI < 27) {
			tvNote.setText("需要控制飲食囉，請加油!");
			tvNote.setTextColor(Color.rgb(
			        237,
			        125, 49));
		} else if (BMI < 30) {
			tvNote.setText("太重囉~請控制飲食搭配運動喔!");
			tvNote.setTextColor(Color.RED);
		} else if (BMI < 35) {
			tvNote.setText("太胖囉~請控制飲食多運動");
			tvNote.setTextColor(Color.RED);
		} else {
			tvNote.setText("過胖啦!請控制飲食多運動");
			tvNote.setTextColor(Color.RED);
		}
	}

	// ----------------------------------------web view-----------------
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Returning the default lets the WebView load every link itself instead of handing it to
		 * another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	// 取得歷史資料
	private void API_GetMissionInfo() {

		// Asks for this account's record for my_mission with only the id filled in; the
		// "missionInfo" member of the reply goes to mHandler_mission as a string.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();

				String path = url.getMissionInfo();
				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();

				missioninfoid.setMissionNo(my_mission.getMissionNo());
				missioninfoid.setAccountSerialNo(getHost());
				missioninfo.setId(missioninfoid);

				HashMap dataMap = new HashMap();
				dataMap.put("missionInfo", missioninfo);

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				        .create();
				String jst = g.toJson(dataMap);

				try {

					String jsonString = HttpUtile.getHtmlByPost(path, jst);

					JSONObject json = new JSONObject(jsonString);
					String data = json.getString("missionInfo");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}

					Message msg = new Message();
					msg.setData(myBundle);
					// A failure before this line, such as a missing "missionInfo" member, is
					// printed and sends nothing, so the screen keeps its last state.
					mHandler_mission.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		thread.start();
	}

	// 更新歷史資料
	private void API_updateMissionInfo(final MissionInfo m) {

		// Posts the record with the saved token; after any reply that parses, success or not, it
		// refetches the record so the screen redraws from server data.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();

				String path = url.updateMissionInfowithToken();

				HashMap dataMap = new HashMap();
				dataMap.put("missionInfo", m);
				dataMap.put("token", getToken());

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				        .create();
				String jst = g.toJson(dataMap);

				try {

					String jsonString = HttpUtile.getHtmlByPost(path, jst);

					JSONObject json = new JSONObject(jsonString);
					boolean data = json.getBoolean("isSuccess");

					// Reaching the mission target shows the trophy dialog: with a target of 7, the
					// weigh-in that brings stage to 7 triggers it. This reads the missioninfo
					// field, which is the object every caller here passes as m.
					if (data && missioninfo.getStage() == my_mission
					        .getTarget()) {
						Message msg = new Message();
						msg.setData(myBundle);
						mHandler_bage.sendMessage(msg);
					}

					API_GetMissionInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		thread.start();
	}

	// 取得GMT時間
	private void API_getSystemTime() {
		// Reads the "date" member of the server's time reply as yyyy-MM-dd HH:mm:ss.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				URL_Table url = new URL_Table();

				String path = url.getSysGMT();
				try {

					String jsonString = HttpUtile.getJsonContent(path);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					        "yyyy-MM-dd HH:mm:ss");
					String data = null;
					JSONObject json = new JSONObject(jsonString);

					data = json.getString("date");

					Date now_date = simpleDateFormat.parse(data);

					// now is set before getparemeter starts the requests whose replies read it.
					now = new GMTTranfer().showDateFromGMT(now_date);

					getparemeter();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

	private void API_GetAccountInfo() {

		// Fetches the account by serial number, overwrites its height and weight with the saved
		// values and sends it back through API_UpDateAccount.
		Thread thread = new Thread(new Runnable() {

			@SuppressWarnings("unused")
			@Override
			public void run() {

				String path = new URL_Table().getAccountbyIDwithToken();

				HashMap account = new HashMap();
				account.put("serialNo", getHost());

				HashMap dataMap = new HashMap();
				dataMap.put("account", account);
				dataMap.put("token", getToken());

				Gson g = new Gson();
				String jst = g.toJson(dataMap);

				Bundle myBundle = new Bundle();

				try {

					String jsonString = HttpUtile.sendJsonContent(path, jst);

					JSONObject json = new JSONObject(jsonString);

					String data = json.getString("account");

					Gson gson = new Gson();

					Account A = gson.fromJson(data, Account.class);
					A.setHeight(Integer.parseInt(output_String("set_height",
					        "160")));
					float w = Float.parseFloat(output_String("set_weight", "50"));
					// Account weight is a whole number, so the cast drops the fraction: 65.9
					// becomes 65.
					int intW = (int)w;
					A.setWeight(intW);
					API_UpDateAccount(A);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		thread.start();
	}

	/**
	 * Serializes the account on the calling thread, then posts it on a new one; the reply is
	 * ignored.
	 */
	private void API_UpDateAccount(Object account) {

		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
		        .create();
		dataMap.put("account", account);
		dataMap.put("token", getToken());

		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				URL_Table url = new URL_Table();
				String path = url.upDateAccountwithToken();

				try {

					HttpUtile.getHtmlByPost(path, jsonString);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

	// 登錄體重資料
	private void API_insertmissioninfodetail(final float w, final Date date,
	        final float bmi) {
		// Creates a weigh-in entry in kilograms with its BMI, zero duration and the given time,
		// then refetches the list so the new row shows.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();

				String path = url.insertMissionInfoDetail();

				MissionInfoDetail missioninfodetail = new MissionInfoDetail();
				MissionInfoDetailId missioninfodetailid = new MissionInfoDetailId();

				missioninfodetailid.setAccountSerialNo(getHost());
				missioninfodetailid.setMissionNo(my_mission.getMissionNo());
				missioninfodetailid.setSequenceNo(0);

				missioninfodetail.setCalories(bmi);
				missioninfodetail.setDistance(w);
				missioninfodetail.setDuration(0);
				missioninfodetail.setFinishTime(date);
				missioninfodetail.setId(missioninfodetailid);

				HashMap dataMap = new HashMap();
				dataMap.put("missionInfoDetail", missioninfodetail);

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				        .create();
				String jst = g.toJson(dataMap);

				try {

					HttpUtile.getHtmlByPost(path, jst);

					// Runs only when the post did not throw, so a failed insert leaves the list
					// unrefreshed.
					API_GetMissionInfoDetailList(my_mission.getMissionNo());

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		thread.start();
	}

	private void API_updatemissioninfodetail(final MissionInfoDetail m) {
		// Posts the edited entry as it is, with the id it got from the server list, then refetches
		// the list.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();

				String path = url.updateMissionInfoDetail();

				HashMap dataMap = new HashMap();

				dataMap.put("missionInfoDetail", m);

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				        .create();
				String jst = g.toJson(dataMap);

				try {
					HttpUtile.getHtmlByPost(path, jst);
					API_GetMissionInfoDetailList(my_mission.getMissionNo());

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		thread.start();
	}

	// 取得紀錄資料
	private void API_GetMissionInfoDetailList(final int missionNo) {

		// Asks for every weigh-in of this account and mission; the reply's "dataList" member goes
		// to mHandler_list as a string.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				Bundle myBundle = new Bundle();
				String path = null;
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("accountSerialNo", getHost());
				dataMap.put("missionNo", missionNo);

				path = new URL_Table().getMissionInfoDetailList();

				Gson g = new Gson();
				String jst = g.toJson(dataMap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);

					JSONObject json = new JSONObject(jsonString);
					String data = json.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}

					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_list.sendMessage(msg);

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

		});
		thread.start();
	}

	// handler

	private Handler mHandler_mission = new Handler() {

		// Handlers built in field initializers bind to the main thread's Looper, so handleMessage
		// runs on the UI thread and may touch views. This one stores the new record, loads the
		// mission page, shows weight, BMI and note, and sets up the add button.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String jsonstring = msg.getData().getString("response");
			MissionInfo m;
			String url;
			float w;

			// A reply of "null" changes nothing on screen.
			if (jsonstring.equalsIgnoreCase("null")) {

			} else {

				// Any parse or view error below is swallowed by the empty catch, leaving the
				// screen as it was.
				try {
					Gson gson = new GsonBuilder().setDateFormat(
					        "yyyy-MM-dd HH:mm:ss").create();
					m = gson.fromJson(jsonstring, MissionInfo.class);

					missioninfo = m;

					// The page address is the mission's note plus query parameters; kcal carries
					// the record's calories field, which this screen uses for BMI times ten.
					url = my_mission.getNote() + "?uid=" + getHost() + "&msid="
					        + my_mission.getMissionNo() + "&kcal="
					        + m.getCalories() + "&group=" + m.getGroupNo();

					myWebView.loadUrl(url);

					BMI_setting bmi = new BMI_setting();
					// A distance of 0 means no weight recorded yet, so the saved weight is shown
					// and the setup dialog asks for confirmation. Otherwise the tenths are turned
					// back into kilograms: 655 becomes 65.5.
					if (m.getDistance() == 0) {
						w = Float.parseFloat(output_String("set_weight", "50")); // 第一次
						Dialog_InitialSetting();
					} else {
						w = m.getDistance() / 10f; // 紀錄過後 抓取紀錄體重

					}

					tvWeight.setText(w + "");
					// BMI is computed from the saved height, not from anything in the server
					// record.
					tvBMI.setText("" + bmi.BMI(w,
					        Integer.parseInt(output_String("set_height", "160"))));
					showBMIRangeNote(bmi.BMI(w,
					        Integer.parseInt(output_String("set_height", "160"))));

					// Until API_getSystemTime fills in now, the device's GMT time stands in.
					Calendar today = now != null ? now : new GMTTranfer().showDateFromGMT(new GMTTranfer().setGMTdate(0));
					// Button state is chosen in this order: mission ended, not yet started, no
					// weigh-in yet, weigh-in already made today, otherwise open for today's
					// weigh-in. The first two branches only change the look and set no click
					// listener.
					if (new GMTTranfer().setGMTdate(0).after(
					        my_mission.getEndDate())) {
						btnAddnew.setText(R.string.index_over);
						btnAddnew.setTextColor(Color.GRAY);
						btnAddnew.setBackgroundColor(Color.rgb(200, 200,
						        200));

					} else if (new GMTTranfer().setGMTdate(0).before(
					        my_mission.getStartDate())) {
						btnAddnew.setText("尚未開始");
						btnAddnew.setTextColor(Color.WHITE);
						btnAddnew.setBackgroundColor(Color.rgb(73,
						        187, 158));
					} else if (m.getStage() == 0) {
						btnAddnew.setBackgroundResource(R.drawable.btn_mission_join);
						btnAddnew.setText(R.string.btn_add);
						btnAddnew.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Dialog_EditWeight(null);
							}
						});

					} else if (today.get(Calendar.DAY_OF_YEAR) == new GMTTranfer()
					        .showDateFromGMT(m.getFinishTime()).get(
					                Calendar.DAY_OF_YEAR)
					        && today.get(Calendar.YEAR) == new GMTTranfer()
					        .showDateFromGMT(m.getFinishTime()).get(Calendar.YEAR)) {
						// Replaces any earlier listener with one that does nothing, so the button
						// stays visible but inactive.
						btnAddnew.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
						btnAddnew
						        .setBackgroundResource(R.drawable.btn_mission_join);
						btnAddnew.setText(R.string.index_finish_today);
					} else {

						btnAddnew.setBackgroundResource(R.drawable.btn_mission_join);
						btnAddnew.setText(R.string.btn_add_weight);
						btnAddnew.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Dialog_EditWeight(null);
							}
						});

					}

				} catch (Exception e) {
				}

			}
		}
	};

	private Handler mHandler_bage = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Shows the current mission's trophy image.
			if (null != my_mission) {

				Dialog_showMissionBadge(my_mission.getTrophy());
			}
		}
	};

	private Handler mHandler_list = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String jsonstring = msg.getData().getString("response");

			// A "null" reply shows the empty-list label.
			if (jsonstring.equalsIgnoreCase("null")) {
				tvBackground.setText(R.string.label_edit_photo2);
			} else {

				try {
					// A fresh list is built each time, so the click listener and the new adapter
					// share it and their positions line up.
					missiondetiallist = new ArrayList();
					int n = 0;

					Gson gson = new GsonBuilder().setDateFormat(
					        "yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<MissionInfoDetail>> token = new TypeToken<List<MissionInfoDetail>>() {
					};
					List<MissionInfoDetail> list = gson.fromJson(jsonstring,
					        token.getType());

					for (MissionInfoDetail m : list) {

						missiondetiallist.add(n, m);

						n++;

					}
					// n counts the parsed entries: with none, the empty-list label is shown;
					// otherwise it is cleared.
					if (n == 0) {
						tvBackground.setText(R.string.label_edit_photo2);
					} else {
						tvBackground.setText("");
					}

					// A new adapter is made for each reply rather than updating the old one; a
					// parse error prints its message and leaves the previous list in place.
					infoList adapter = new infoList();
					adapter.setGroup(missiondetiallist);
					listview.setOnItemClickListener(listener);
					listview.setAdapter(adapter);

				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

			}

		}
	};

	/**
	 * Binds the views, configures the WebView and wires the two tabs, starting on the record tab.
	 */
	private void findView() {

		setActionbar();
		listview = (ListView)findViewById(R.id.listView);

		tvNote = (TextView)findViewById(R.id.note);
		tvWeight = (TextView)findViewById(R.id.weight);
		tvBackground = (TextView)findViewById(R.id.bg);
		tv_myrecord = (TextView)findViewById(R.id.my_record);
		tv_myrecord.setText(R.string.label_my_total_reocrd);
		tvBMI = (TextView)findViewById(R.id.bmi);

		tvWeight.setTypeface(Typeface.createFromAsset(getAssets(),
		        "fonts/trade.ttf"));
		tvBMI.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));

		// progress bar

		myWebView = (WebView)findViewById(R.id.webview);
		bar = (ProgressBar)findViewById(R.id.myProgressBar);

		// JavaScript and DOM storage are on for the mission page; a wide viewport with overview
		// mode fits the page width to the screen.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.requestFocus();
		myWebView.setScrollbarFadingEnabled(true);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setBackgroundColor(Color.rgb(245, 245,
		        245));
		myWebView.getSettings().setLoadWithOverviewMode(true);

		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The bar hides at 100 percent and reappears for the next load if it was hidden.
				if (newProgress == 100) {
					bar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);

				}
				super.onProgressChanged(view, newProgress);
			}
		});

		myWebView.setWebViewClient(new MyWebViewClient());

		// tab
		webview_layout = (RelativeLayout)findViewById(R.id.webview_page);
		record_layout = (RelativeLayout)findViewById(R.id.record_page);

		btnWebview = (Button)findViewById(R.id.btn3);
		btnRecord = (Button)findViewById(R.id.btn2);
		btnAddnew = (Button)findViewById(R.id.add);

		btnRecord.setBackgroundResource(R.drawable.tab_l_g);
		btnWebview.setBackgroundResource(R.drawable.tab_r_w);
		btnRecord.setTextColor(Color.WHITE);
		btnWebview.setTextColor(Color.rgb(73,
		        187, 158));
		// The record tab starts visible; the two listeners below swap visibility, tab backgrounds
		// and text colors.
		webview_layout.setVisibility(View.GONE);
		record_layout.setVisibility(View.VISIBLE);

		btnWebview.setText(R.string.tab_mission_info);
		btnRecord.setText(R.string.title_daily);

		btnWebview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnWebview.setBackgroundResource(R.drawable.tab_g_w);
				btnRecord.setBackgroundResource(R.drawable.tab_l_w);
				btnWebview.setTextColor(Color.WHITE);
				btnRecord.setTextColor(Color.rgb(
				        73,
				        187, 158));
				webview_layout.setVisibility(View.VISIBLE);
				record_layout.setVisibility(View.GONE);

			}
		});

		btnRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnRecord.setBackgroundResource(R.drawable.tab_l_g);
				btnWebview.setBackgroundResource(R.drawable.tab_r_w);
				btnRecord.setTextColor(Color.WHITE);
				btnWebview.setTextColor(Color.rgb(
				        73,
				        187, 158));
				webview_layout.setVisibility(View.GONE);
				record_layout.setVisibility(View.VISIBLE);

			}
		});

	}

	// actionbar
	private void setActionbar() {
		// Replaces the action bar with a custom view that has a blank title, no image on the
		// right-hand button and a back button that closes this screen.
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		TextView title = ((TextView)getActionBar().getCustomView().findViewById(
		        R.id.title));
		Button back_btn = (Button)getActionBar().getCustomView().findViewById(
		        R.id.back);
		Button go_btn = (Button)getActionBar().getCustomView().findViewById(
		        R.id.go);
		title.setText(" ");
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				A_AcitvityPageBMI.this.finish();
			}
		});
	}

	/**
	 * Adapter over the weigh-in list given by setGroup, which must be called before the list view
	 * asks for rows; each row shows the weight in kilograms and the finish date.
	 */
	class infoList extends BaseAdapter {
		private ArrayList list;

		public void setGroup(ArrayList g) {
			list = g;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the entry; the click listener reads missiondetiallist
			// directly instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no view is recycled; the ViewHolder stored as the tag
			// skips the view lookups on reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
				        R.layout.list_weight_info, parent, false);
				holder = new ViewHolder();
				holder.cont = (TextView)convertView.findViewById(R.id.title);
				holder.date = (TextView)convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			MissionInfoDetail m = (MissionInfoDetail)list.get(position);
			holder.cont.setText(m.getDistance() + "");

			holder.date.setText(new GMTTranfer().showDatewithyyyymmdd(m
			        .getFinishTime()));

			return convertView;
		}

		private class ViewHolder {
			public TextView cont, date;

		}
	}

}
