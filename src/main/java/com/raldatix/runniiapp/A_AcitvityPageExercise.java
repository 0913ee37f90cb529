/*
 * Shows one mission's page. The page has a today tab that lists the members who checked in today,
 * and a record tab that lists the user's own exercise entries. It also has a progress ring and an
 * add button. onCreate binds the views, starts a background fetch of server time, then parses the
 * mission passed in the intent extras and starts three background requests. Each request thread
 * puts the JSON text in a Bundle under "response" and posts it to a Handler, which parses it with
 * Gson on the main thread and fills the views or fields. Saving an entry posts an insert or
 * update, then refetches the lists, and reaching the target stage opens the badge dialog.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoDetail;
import com.raldatix.bean.MissionInfoDetailId;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Circle_bar;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every Handler field is created while the activity is constructed on the main thread, so its
 * handleMessage runs on the main looper, where the worker threads below may not touch views.
 */
public class A_AcitvityPageExercise extends Activity {
	/**
	 * listview fills the record tab with the user's own entries; now_listview fills the today tab
	 * with members who checked in today.
	 */
	private ListView listview,now_listview;
	/**
	 * exercise_list holds the user's entries in server order, and the item click listener reads it
	 * by row position; missionInfowithRuntoday holds today's check-ins and is handed to
	 * ItemAdapter3 once their accounts arrive.
	 */
	private ArrayList exercise_list, missionInfowithRuntoday;
	/**
	 * The exercise dialog now on screen, replaced each time Dialog_EditExercise runs; the insert
	 * thread cancels it after posting.
	 */
	private Dialog dialog;
	/**
	 * intItem is the last chosen spinner position and indexes both parallel arrays below; intKcal
	 * is the last computed calorie total.
	 */
	private int intItem, intKcal;
	private Button btnAdd, btnDone, btn_today, btn_record;
	private ImageView circle,bar;
	private TextView tv_content,tv_progress,tv_myrecord, tv_title,tv_title2,tv_bg;
	private RelativeLayout today_layout, record_layout;
	private SharedPreferences db_runnii;
	/**
	 * Set in getparemeter before any request thread starts; every thread reads its mission number,
	 * and the handlers read its target and dates.
	 */
	private MyMissionList my_mission ;
	/**
	 * Stays null until mHandler_mission parses its first response and is replaced on each refetch;
	 * a new entry advances its stage.
	 */
	private MissionInfo missioninfo;
	/**
	 * Written by the time-fetch thread after conversion through GMTTranfer; stays null if that
	 * request fails or has not finished yet.
	 */
	private Calendar now;
  /**
   * Maps account serial number to Account so each check-in row can look up its member.
   */
  private HashMap account_List2;
	/**
	 * Parallel to floatArrayitem: index i names the exercise whose factor is floatArrayitem[i],
	 * and both hold 10 entries, which is why infoList treats a stored index below 10 as a name.
	 */
	final String[] StrArrayitem = { "快走", "慢跑運動", "單車運動", "登山健行", "游泳運動", "球類運動", "瑜珈", "有氧舞蹈", "室內健身房", "跑步機" };
	/**
	 * Calories = weight × factor × minutes; with the default weight 160 and factor 0.15 for 30
	 * minutes that gives 160 × 0.15 × 30 = 720.
	 */
	final float[] floatArrayitem = {0.074f, 0.15f, 0.082f, 0.08f, 0.23f, 0.039f, 0.05f , 0.08f, 0.011f,0.15f};

    /**
     * Display options built in findView and passed to every displayImage call in ItemAdapter3.
     */
    DisplayImageOptions options;
    /**
     * Process-wide singleton; findView must init it before any row calls displayImage.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView looks up views in it.
		setContentView(R.layout.activity_exercise_list);
		
		//request data
		db_runnii = getSharedPreferences("db_runnii",Context.MODE_PRIVATE);
		// findView must run before getparemeter, because getparemeter writes tv_content and its
		// requests' handlers fill the other views.
		findView();
		// Runs in parallel with the mission requests, so the handlers cannot count on now being
		// set.
		API_getSystemTime();
		getparemeter();
	}

	/**
	 * The extra holds a JSON object whose "mymissionlist" field is itself the mission as JSON, and
	 * its dates use the pattern given to Gson. On a JSONException the mission stays null and no
	 * request starts.
	 */
	private void getparemeter() {
		String missionDate = this.getIntent().getExtras().getString("mymissionlist");
		try {
			JSONObject jresponse = new JSONObject(missionDate);
			String temp = jresponse.getString("mymissionlist");
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			MyMissionList m = gson.fromJson(temp, MyMissionList.class);
			// Stored before the three requests start, because each thread reads my_mission.
			this.my_mission = m;
			// text out
			tv_content.setText(m.getNote());

			// refresh List
			API_GetMissionInfoList(m.getMissionNo());

			// get MMyMissionInfo
			API_GetMissionInfo();

			// get MMyMissionDetail lisit
			API_GetMissionInfoDetailList(m.getMissionNo());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reads a string from the "db_runnii" preferences, falling back to ss when the key is absent.
	 */
	private String output_String(String s, String ss) {
		String out = null;
		out = db_runnii.getString(s, ss);
		return out;
	}

	private void showInfoWithString(String s) {
		Toast.makeText(this.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Token from the "account" preferences, or null when none is stored; it is sent with mission
	 * updates.
	 */
	private String getToken() {
		SharedPreferences db = this.getSharedPreferences("account", Context.MODE_PRIVATE);
		String output = db.getString("token", null);
		return output;

	}

	/**
	 * The stored "host" string is parsed as the user's account serial number, which keys the
	 * mission info and entry requests.
	 */
	private int getHost() {
		SharedPreferences db = this.getSharedPreferences("account", Context.MODE_PRIVATE);
		String host0 = db.getString("host", "eer");

		int host_id = Integer.parseInt(host0);

		return host_id;

	}

	/**
	 * Shows the mission's trophy image in a modal dialog of its own, separate from the dialog
	 * field. pic gets a placeholder, and img receives the downloaded bitmap once the background
	 * task finishes; the button only closes the dialog.
	 */
	private void Dialog_showMissionBadge(String trophyUrl) {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_amber);

		final ImageView img = (ImageView) dialog.findViewById(R.id.img);

		Button btn = (Button) dialog.findViewById(R.id.button1);
		ImageView pic = (ImageView) dialog.findViewById(R.id.pic);
		pic.setImageResource(R.drawable.noimg);
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				Bitmap image = getBitmapFromURL(url);

				return image;

			}

			@Override
			protected void onPostExecute(Bitmap result) {

				// result is null when the download failed, which leaves img without an image.
				img.setImageBitmap(result);

				super.onPostExecute(result);
			}
		};
		task.execute(trophyUrl);

		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		dialog.show();
	}

	/**
	 * Downloads and decodes one image at full size, returning null on an IOException or when the
	 * stream cannot be decoded. The finally block closes the stream and then disconnects, even
	 * after a failure.
	 */
	private Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream input = null;

		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input, null, getBitmapOptions(1));

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null)
				connection.disconnect();
		}

		return bitmap;
	}

	/**
	 * scale becomes inSampleSize, so 1 decodes at full size and 2 halves each side.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}

	/**
	 * With m null the dialog records a new entry for today; otherwise it edits m in place. Both
	 * paths need at least 30 minutes.
	 */
	private void Dialog_EditExercise(final MissionInfoDetail m) {
		dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_editexercise);
		Spinner spinnerExercise = (Spinner) dialog.findViewById(R.id.Spinner);
		final EditText edDur = (EditText) dialog.findViewById(R.id.duration);
		btnDone = (Button) dialog.findViewById(R.id.btn);
		TextView title = (TextView) dialog.findViewById(R.id.tv1);
		// The spinner rows follow StrArrayitem order, so a spinner position is also an index into
		// floatArrayitem.
		ArrayAdapter<String> lunchList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, StrArrayitem);
		spinnerExercise.setAdapter(lunchList);
		spinnerExercise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			// 表示資料被選擇時觸發
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				intItem = position;
			}

			@Override
			// 表示資料選擇後就消失了
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (m == null) {
			title.setText("紀錄今日運動");
		} else {
			title.setText("修改運動紀錄");
			// Durations are stored in seconds, so 1800 shows as 30 minutes.
			int min = m.getDuration() / 60;
			edDur.setText(Integer.toString(min));
			// The entry's distance field carries the exercise index. A value of 10 or more is not
			// a valid index, so the spinner and intItem are left as they were.
			float floatItem = m.getDistance();
			if (floatItem < StrArrayitem.length) {
				intItem = (int) floatItem;
				spinnerExercise.setSelection(intItem);
			}
		}
	
		
		btnDone.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The field must hold a whole number of minutes; empty or non-numeric text leaves
				// the dialog open and records nothing.
				int dur;
				try {
					dur = Integer.parseInt(edDur.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// The weight preference is stored as text, with "160" used when nothing is set.
				float weight = Float.parseFloat(output_String("set_weight", "160"));
				// intItem is the last spinner position chosen, shared with any earlier dialog; when
				// editing, the spinner starts at the record's exercise.
				float floatKcal = weight * floatArrayitem[intItem] * dur;

				// The product is truncated, e.g. 160 × 0.074 × 31 = 367.04 becomes 367.
				intKcal = (int) floatKcal;
				

				if (m == null) {
					// New entries count only at 30 minutes or more; shorter ones just show a toast
					// and leave the dialog open.
					if (dur >= 30) {
						// Stops a second tap from posting another insert while the background
						// insert runs; the insert thread then closes the dialog.
						btnDone.setClickable(false);

						// The stage counts recorded days. The insert and the mission update are
						// then posted on separate threads in parallel.
						missioninfo.setStage(missioninfo.getStage() + 1);
						missioninfo.setDistance(intItem);
						missioninfo.setCalories(intKcal);
						missioninfo.setDuration(dur * 60);
						// This finish time is what mHandler_mission compares with today to stop a
						// second entry on the same day.
						missioninfo.setFinishTime(new GMTTranfer().setGMTdate(0));
						API_insertmissioninfodetail(intItem, new GMTTranfer().setGMTdate(0), intKcal, dur * 60);
						API_updateMissionInfo(missioninfo);
					} else
						showInfoWithString("未達三十分鐘標準，繼續努力");
				} else {
					
					// An edit shorter than 30 minutes is ignored without a message, and the dialog
					// stays open.
					if (dur >= 30) {
						m.setDistance((float) intItem);
						m.setCalories((float) intKcal);
						m.setDuration(dur * 60);
						API_updatemissioninfodetail(m);
						dialog.cancel();
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * Asks the server for this user's info on this mission, using the mission number and account
	 * serial number as the key. It sends the "missionInfo" field text to mHandler_mission; on any
	 * exception nothing is sent, so the page keeps its previous state.
	 */
	private void API_GetMissionInfo() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				com.raldatix.lookuptable.URL_Table url = new com.raldatix.lookuptable.URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionInfo();

				// This local missioninfo hides the field and only carries the id as a lookup key.
				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();
				missioninfoid.setMissionNo(my_mission.getMissionNo());
				missioninfoid.setAccountSerialNo(getHost());

				missioninfo.setId(missioninfoid);

				HashMap dataMap = new HashMap<String, Object>();
				dataMap.put("missionInfo", missioninfo);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject jresponse = new JSONObject(jsonString);

					String data = jresponse.getString("missionInfo");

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

	/**
	 * Sends m with the stored token. Once the response is parsed, it always refetches the mission
	 * info, so the ring and button refresh whether isSuccess was true or false; an exception skips
	 * the refetch.
	 */
	private void API_updateMissionInfo(final MissionInfo m) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				com.raldatix.lookuptable.URL_Table url = new com.raldatix.lookuptable.URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.updateMissionInfowithToken();

				HashMap dataMap = new HashMap<String, Object>();
				dataMap.put("missionInfo", m);
				dataMap.put("token", getToken());
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);

					JSONObject jresponse = new JSONObject(jsonString);
					boolean data = jresponse.getBoolean("isSuccess");

					if (data)
						if(missioninfo.getStage().equals(my_mission.getTarget())){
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

	/**
	 * Fetches the server's current date string, parses it with the shared pattern and stores the
	 * converted Calendar in now. Any failure is logged and now stays as it was.
	 */
	private void API_getSystemTime() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				com.raldatix.lookuptable.URL_Table url = new com.raldatix.lookuptable.URL_Table();
				String path = url.getSysGMT();
				try {

					String jsonString = HttpUtile.getJsonContent(path);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					JSONObject jresponse = new JSONObject(jsonString);
					String temp = jresponse.getString("date");
					Date setdate = simpleDateFormat.parse(temp);
					// set calendar for now

					now = new GMTTranfer().showDateFromGMT(setdate);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		thread.start();

	}

	/**
	 * Fetches every member's info for this mission and posts the "dataList" text to
	 * Handler_missionInfoList, which builds the today tab.
	 */
	private void API_GetMissionInfoList(final int missioNo) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				com.raldatix.lookuptable.URL_Table url = new com.raldatix.lookuptable.URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionInfoListByMissionNo();

				HashMap dataMap = new HashMap<String, Object>();
				dataMap.put("missionNo", missioNo);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);

					JSONObject jresponse = new JSONObject(jsonString);
					String data = jresponse.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					Handler_missionInfoList.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
	}

	/**
	 * Posts a new entry whose distance carries the exercise index and whose sequence number is
	 * sent as 0. The response body is not read: once the post returns, it closes the dialog and
	 * refetches the entry list so the record tab shows the new entry.
	 */
	private void API_insertmissioninfodetail(final float item, final Date date, final float kcal, final int dur) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				com.raldatix.lookuptable.URL_Table url = new com.raldatix.lookuptable.URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.insertMissionInfoDetail();

				MissionInfoDetail missioninfodetail = new MissionInfoDetail();
				MissionInfoDetailId missioninfodetailid = new MissionInfoDetailId();
				missioninfodetailid.setAccountSerialNo(getHost());
				missioninfodetailid.setMissionNo(my_mission.getMissionNo());
				// The insert sends sequence number 0 for every new entry.
				missioninfodetailid.setSequenceNo(0);

				missioninfodetail.setCalories(kcal);
				missioninfodetail.setDistance(item);
				missioninfodetail.setDuration(dur);
				missioninfodetail.setFinishTime(date);
				missioninfodetail.setId(missioninfodetailid);

				HashMap dataMap = new HashMap<String, Object>();
				dataMap.put("missionInfoDetail", missioninfodetail);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					dialog.cancel();
					API_GetMissionInfoDetailList(my_mission.getMissionNo());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();

	}

	/**
	 * Looks up the accounts for the given serial numbers and posts the "dataList" text to the
	 * accountlist2 Handler field.
	 */
	private void API_GetAccount_forRunToday(final List<Integer> list) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				com.raldatix.lookuptable.URL_Table url = new com.raldatix.lookuptable.URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getAccountList();
				HashMap dataMap = new HashMap<String, Object>();
				dataMap.put("serialNoList", list);

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);

					JSONObject jresponse = new JSONObject(jsonString);
					String data = jresponse.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					accountlist2.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
	}

	/**
	 * Posts the edited entry, then refetches the entry list so the record tab shows the change.
	 */
	private void API_updatemissioninfodetail(final MissionInfoDetail m) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				com.raldatix.lookuptable.URL_Table url = new com.raldatix.lookuptable.URL_Table();
				Bundle b = new Bundle();
				String path = url.updateMissionInfoDetail();

				HashMap dataMap = new HashMap<String, Object>();
				dataMap.put("missionInfoDetail", m);

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					API_GetMissionInfoDetailList(my_mission.getMissionNo());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
	}

	/**
	 * Fetches the user's own entries for this mission and posts the "dataList" text to
	 * mHandler_list. A plain Gson is enough here because the request holds only numbers.
	 */
	private void API_GetMissionInfoDetailList(final int missionNo) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Bundle myBundle = new Bundle();

				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("accountSerialNo", getHost());
				dataMap.put("missionNo", missionNo);

				String path = new com.raldatix.lookuptable.URL_Table().getMissionInfoDetailList();

				Gson g = new Gson();
				String jstring = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					JSONObject jresponse = new JSONObject(jsonString);
					String data = jresponse.getString("dataList");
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

	/**
	 * Replaces the action bar with a custom title view whose back button finishes the activity;
	 * the go button only gets a placeholder background.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);

		title.setText(" ");
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View V) {
				finish();
			}

		});

	}

	/**
	 * Binds the views, shows the today tab first and wires the two tab buttons to swap layouts. It
	 * also configures the shared image loader, which ItemAdapter3 rows need before they load
	 * avatars.
	 */
	private void findView() {

		setActionbar();
		listview = (ListView) findViewById(R.id.listView2);
		listview.setDivider(null);
		now_listview = (ListView) findViewById(R.id.nowlist);
		now_listview.setDivider(null);
		tv_myrecord = (TextView) findViewById(R.id.my_record);
		tv_myrecord.setText(R.string.label_my_total_reocrd);
		tv_title = (TextView) findViewById(R.id.title);
		tv_title2 = (TextView) findViewById(R.id.title1);
		tv_title2.setText(R.string.title_mission_rule);
		tv_bg = (TextView) findViewById(R.id.bg);
		tv_content = (TextView) findViewById(R.id.content);
		tv_progress = (TextView) findViewById(R.id.progress);
		circle = (ImageView) findViewById(R.id.circle);
		btnAdd = (Button) findViewById(R.id.add);
		btnAdd.setText(R.string.btn_add);
		bar = (ImageView) findViewById(R.id.bar);

		today_layout = (RelativeLayout) findViewById(R.id.today_page);
		record_layout = (RelativeLayout) findViewById(R.id.record_page);

		btn_today = (Button) findViewById(R.id.btn2);
		btn_record = (Button) findViewById(R.id.btn3);
		btn_today.setBackgroundResource(R.drawable.tab_l_g);
		btn_record.setBackgroundResource(R.drawable.tab_r_w);
		btn_today.setTextColor(Color.WHITE);
		btn_record.setTextColor(Color.rgb(73, 187, 158));
		today_layout.setVisibility(View.VISIBLE);
		record_layout.setVisibility(View.GONE);
		btn_today.setText(R.string.tab_mission_checkin);
		btn_record.setText(R.string.title_daily);
		btn_today.setOnClickListener(new Button.OnClickListener() {
			// Each tab button restyles both buttons and shows only its own layout, so exactly one
			// of the two layouts is visible at a time.
			@Override
			public void onClick(View v) {
				btn_today.setBackgroundResource(R.drawable.tab_l_g);
				btn_record.setBackgroundResource(R.drawable.tab_r_w);
				btn_today.setTextColor(Color.WHITE);
				btn_record.setTextColor(Color.rgb(73, 187, 158));
				today_layout.setVisibility(View.VISIBLE);
				record_layout.setVisibility(View.GONE);
			}
		});
		btn_record.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_record.setBackgroundResource(R.drawable.tab_g_w);
				btn_today.setBackgroundResource(R.drawable.tab_l_w);
				btn_record.setTextColor(Color.WHITE);
				btn_today.setTextColor(Color.rgb(73, 187, 158));
				today_layout.setVisibility(View.GONE);
				record_layout.setVisibility(View.VISIBLE);
			}
		});
        // A placeholder image covers loading, empty URIs and failures; images are cached in memory
        // and on disc and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.noimg)
                .showImageForEmptyUri(R.drawable.noimg)
                .showImageOnFail(R.drawable.noimg)
                .cacheInMemory()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc()
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
          .defaultDisplayImageOptions(options)
          .memoryCache(new WeakMemoryCache())
          .tasksProcessingOrder(QueueProcessingType.FIFO)
          
          
          .build();
    

        // Must run before displayImage is used.
        imageLoader.init(config);
	}
	/**
	 * Applies the user's mission info: it stores missioninfo, sets the progress ring and decides
	 * what the add button does. Any exception is swallowed, so the button keeps its previous text
	 * and listener.
	 */
	private Handler mHandler_mission = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			// "null" is the marker the request threads use for no response; in that case nothing
			// changes.
			boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
			try {
				if (!equalsIgnoreCase) {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					MissionInfo m = gson.fromJson(jsonstring, MissionInfo.class);
					missioninfo = m;

					Circle_bar circleBar = new Circle_bar();
					if (missioninfo.getStage() < my_mission.getTarget()) {
						// With stage 3 and target 10, progress is 30% and the ring frame is 30 / 5
						// = 6. Progress below 100 gives frames 0 to 19, and frame 20 is kept for a
						// finished mission.
						int progress = missioninfo.getStage() * 100 / my_mission.getTarget();
						tv_progress.setText(progress + "%");
						int img = progress/5;
						
						circle.setBackgroundResource(circleBar.progressCircle( img));
					}
					else
					{
						tv_progress.setText("100%");
						circle.setBackgroundResource(circleBar.progressCircle( 20));
					}
					
					// The ring background is started as an animation. If the drawable is not an
					// AnimationDrawable, the cast throws into the silent catch below.
					AnimationDrawable rocketAnimation =(AnimationDrawable)circle.getBackground();
					rocketAnimation.stop();
					rocketAnimation.start();
					
						// The order of the checks matters: an ended mission wins, then a mission
						// not yet started, and only a mission in its date range gets a working add
						// button. In the first two cases the previous click listener is kept.
						if (new GMTTranfer().setGMTdate(0).after(my_mission.getEndDate())) {
							btnAdd.setText(R.string.index_over);
							btnAdd.setTextColor(Color.GRAY);
							btnAdd.setBackgroundColor(Color.rgb(200, 200, 200));
							
						} else if (new GMTTranfer().setGMTdate(0).before(my_mission.getStartDate())) {
							btnAdd.setText("尚未開始");
							btnAdd.setTextColor(Color.WHITE);
							btnAdd.setBackgroundColor(Color.rgb(73, 187, 158));
						} else {
							// Until API_getSystemTime fills in now, the device's GMT time stands in.
							Calendar today = now != null ? now : new GMTTranfer().showDateFromGMT(new GMTTranfer().setGMTdate(0));

							// Stage 0 means no entry has ever been recorded, so adding is allowed
							// without comparing dates.
							if (m.getStage() == 0) {
								btnAdd.setBackgroundResource(R.drawable.btn_mission_join);
								btnAdd.setText(R.string.btn_add);
								btnAdd.setOnClickListener(new Button.OnClickListener() {
									@Override
									public void onClick(View v) {
										Dialog_EditExercise(null);
									}
								});
							} else if (today.get(Calendar.DAY_OF_YEAR) == new GMTTranfer().showDateFromGMT(m.getFinishTime()).get(Calendar.DAY_OF_YEAR)
									&& today.get(Calendar.YEAR) == new GMTTranfer().showDateFromGMT(m.getFinishTime()).get(Calendar.YEAR)) {
								btnAdd.setOnClickListener(new Button.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								});
								btnAdd.setBackgroundResource(R.drawable.btn_mission_join);
								btnAdd.setText("今日已完成編輯");
							} else {
								btnAdd.setBackgroundResource(R.drawable.btn_mission_join);
								btnAdd.setText(R.string.btn_add);
								btnAdd.setOnClickListener(new Button.OnClickListener() {
									@Override
									public void onClick(View v) {
										Dialog_EditExercise(null);
									}
								});
							}

					}
				}
			} catch (Exception e) {
			}

		}
	};
	/**
	 * Opens the badge dialog on the main thread once an update reaches the target stage; it does
	 * nothing if no mission was parsed.
	 */
	private Handler mHandler_bage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(my_mission!=null)
			   Dialog_showMissionBadge(my_mission.getTrophy());
		}
	};

	/**
	 * Builds the today tab from all members' mission info. It keeps the entries whose finish time
	 * falls on the device's current day and year, sets the header from the date range and that
	 * count, and requests accounts only when someone checked in.
	 */
	private Handler Handler_missionInfoList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");

			try {
				if (!equalsIgnoreCase) {
					int todayCount = 0;
					int totalCount=0;
					missionInfowithRuntoday = new ArrayList();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					MissionInfo m;
					List<MissionInfo> list_missionInfo = gson.fromJson(jsonstring, new TypeToken<List<MissionInfo>>() {
					}.getType());
					
					// This local list of serial numbers hides the Handler field of the same name,
					// but only inside this method.
					List<Integer> accountlist2 = new ArrayList<Integer>();
					GMTTranfer gmt = new GMTTranfer();
					for (Iterator<MissionInfo> iterator = list_missionInfo.iterator(); iterator.hasNext();) {
						m = iterator.next();
						if(m.getFinishTime()!=null){
									Calendar check_in = gmt.showDateFromGMT(m.getFinishTime());
									// The device calendar is used here, not the server time in the
									// now field.
									Calendar now = Calendar.getInstance();
									int now_day = now.get(Calendar.DAY_OF_YEAR);
									int check_in_day = check_in.get(Calendar.DAY_OF_YEAR);
									if (now_day == check_in_day && now.get(Calendar.YEAR) == check_in.get(Calendar.YEAR)) {
										accountlist2.add(m.getId().getAccountSerialNo());
										// Inserting at todayCount appends, so today's entries keep
										// server order.
										missionInfowithRuntoday.add(todayCount, m);
										todayCount++;
									}
								}
						totalCount++;	
					}
					// The mission start and end dates are compared with the device's GMT time.
					Date now = new GMTTranfer().setGMTdate(0);
					if (todayCount == 0) {
						if (now.before(my_mission.getStartDate())) {
							tv_title.setText(R.string.index_mission_prep);
							
						}else if(now.after(my_mission.getEndDate())){
							tv_title.setText(R.string.index_end);
							
						}
						else {
							tv_title.setText(R.string.index_mission_firstcheckin);
						}

					} else {
						if (now.before(my_mission.getStartDate())) {
							tv_title.setText(R.string.index_mission_prep);
						}else{
							bar.setBackgroundResource(R.drawable.sidebar);
							// More than 500 check-ins shows a fixed message; otherwise the count
							// goes before the label, e.g. 12 followed by the members label.
							if (todayCount > 500)
								tv_title.setText(R.string.index_mission_execeed500);
							else
								tv_title.setText(todayCount + getText(R.string.index_mission_checkin_members).toString());
						}

						// With no check-ins today no account request is made, so the today list
						// keeps any adapter it had before.
						API_GetAccount_forRunToday(accountlist2);
					}

				}

			} catch (Exception e) {
				Log.d("note", "fail");
				System.out.println(e.getMessage());
			}
		}
	};
	
	/**
	 * Builds the serial-number-to-account map from the response and binds ItemAdapter3, which
	 * pairs each of today's entries with its member's account.
	 */
	private Handler accountlist2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
			try {
				if (!equalsIgnoreCase) {
					account_List2 = new HashMap();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					List<Account> retList = gson.fromJson(jsonstring, new TypeToken<List<Account>>() {
					}.getType());
					for (Account a : retList) {
						account_List2.put(a.getSerialNo(), a);
					}

					ItemAdapter3 ateam = new ItemAdapter3();
					ateam.setMissionListA(missionInfowithRuntoday);
					ateam.setAccount(account_List2);
					now_listview.setAdapter(ateam);
				}

			} catch (Exception e) {
				Log.d("note", "fail");
				System.out.println(e.getMessage());
			}
		}
	};
	
	
	

	/**
	 * Rows for today's check-ins, each showing the member's avatar, name, status and how long ago
	 * they checked in. Every entry's account serial number must be a key in the account map,
	 * because getView reads the name from the account it finds there.
	 */
	class ItemAdapter3 extends BaseAdapter {

		private ArrayList ateam;
		private HashMap account;
		/**
		 * The listener instance belongs to this adapter, but the list of shown image URIs is
		 * static and shared.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return ateam.size();
		}

		   public void setMissionListA(ArrayList missionList) {
			ateam = missionList;
		}

		   public void setAccount(HashMap HashMap) {
				account = HashMap;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry; callers read entries from the backing list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			public ImageView pic;
			public TextView name;
			public TextView dist;
			public TextView date;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
			final ViewHolder holder; // 記錄要顯示的view
			// A recycled row reuses the holder stored in its tag, so the view lookups happen once
			// per inflated row.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.list_mission_now, parent, false);
				holder = new ViewHolder();
				holder.pic = (ImageView) view.findViewById(R.id.image);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.dist= (TextView) view.findViewById(R.id.dist);
				holder.date = (TextView) view.findViewById(R.id.date);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();
			MissionInfo mm = (MissionInfo) ateam.get(position);
			
			Account a = (Account) account.get(mm.getId().getAccountSerialNo());
			
			holder.name.setText(a.getName());
			holder.name.setTextColor(Color.GRAY);
			UnitTrans unit =new UnitTrans();
			// Status 0 and 2 have their own labels; otherwise a positive distance shows the total
			// label with the stage count, and anything else shows the status 1 label.
			if (mm.getStatus()==0)
				holder.dist.setText(R.string.index_runner_status_0);
			else if(mm.getStatus()==2)
			holder.dist.setText(R.string.index_runner_status_2);
			else if (mm.getDistance().intValue() > 0) {
				String info = getText(R.string.label_totaltime).toString() + " : " + mm.getStage();
				holder.dist.setText(info);
			} else {
				holder.dist.setText(R.string.index_runner_status_1);
			}
			GMTTranfer gmt = new GMTTranfer();
			Calendar check_in = gmt.showDateFromGMT(mm.getFinishTime());
			Calendar now = Calendar.getInstance();
			// Only the hour of day is compared: 15 now minus 13 at check-in shows 2 with the
			// hours-ago label, and 0 shows the just-now label.
			int hour=now.get(Calendar.HOUR_OF_DAY)-check_in.get(Calendar.HOUR_OF_DAY);
			if (hour==0)
				holder.date.setText(R.string.index_just);
			else
			    holder.date.setText(hour+getText(R.string.index_hour_age).toString());

			// Loads the avatar asynchronously with the placeholder options, and the listener
			// rounds it once the load completes.
			imageLoader.displayImage(a.getImage(), holder.pic, options, animateFirstListener);
			return view;
		}


	}

	/**
	 * Copies the user's entries into exercise_list, binds infoList to the record list and sets the
	 * click listener that opens an entry for editing. Parse errors are printed and the list keeps
	 * its previous adapter.
	 */
	private Handler mHandler_list = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
			try {
				if (!equalsIgnoreCase) {
					exercise_list = new ArrayList();
					int index = 0;
					MissionInfoDetail m;
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<MissionInfoDetail>> token = new TypeToken<List<MissionInfoDetail>>() {
					};
					List<MissionInfoDetail> list = gson.fromJson(jsonstring, token.getType());
					// Indexes in exercise_list match list rows, which the click listener depends
					// on.
					for (Iterator iterator = list.iterator(); iterator.hasNext();) {
						m = (MissionInfoDetail) iterator.next();
						exercise_list.add(index, m);
						index++;
					}
					infoList adapter = new infoList();
					adapter.setGroup(exercise_list);
					listview.setOnItemClickListener(listener);
					listview.setAdapter(adapter);
				}

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	};

	/**
	 * The row position indexes exercise_list and opens the edit dialog for that entry.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MissionInfoDetail minfo = (MissionInfoDetail) exercise_list.get(position);
			Dialog_EditExercise(minfo);

		}
	};

	/**
	 * Record-tab rows showing the exercise name, duration, calories and finish date of each entry.
	 */
	class infoList extends BaseAdapter {
		private ArrayList list;

		public void setGroup(ArrayList exercise_list) {
			list = exercise_list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolder {
			public TextView cont;
			public TextView date;
			public TextView index;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 記錄要顯示的view
			View view = convertView;
			final ViewHolder holder; // 記錄要顯示的view
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.list_exercise_info, parent, false);
				holder = new ViewHolder();
				holder.cont = (TextView) view.findViewById(R.id.title);
				holder.date = (TextView) view.findViewById(R.id.date);
				holder.index = (TextView) view.findViewById(R.id.index);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();
			MissionInfoDetail m = (MissionInfoDetail) list.get(position);
			// The distance field holds the exercise index: below 10 it names an entry of
			// StrArrayitem, and 10 or more shows a fixed running label.
			float floatItem =  m.getDistance();
			int item = (int)floatItem;
			String out;
			// Duration is stored in seconds and calories are truncated, e.g. 1800 s and 720.9 kcal
			// show as 30 minutes and 720 kcal.
			int min = m.getDuration() / 60;
			float floatkcal = m.getCalories();
			int kcal = (int)floatkcal;
			if(floatItem<10)
				holder.cont.setText(StrArrayitem[item]);
			else
				holder.cont.setText("跑步快走");
            out = "運動時間 :" + min + "，消耗熱量 :" + kcal + " kcal";

			holder.index.setText(out);
			holder.date.setText(new GMTTranfer().showDatewithyyyymmdd(m.getFinishTime()));
            
			return view;
		}

	}
	/**
	 * Shows each loaded avatar as a round bitmap. The fade-in plays only the first time a URI is
	 * shown in the process, because the list of shown URIs is static and synchronized across
	 * adapters and threads.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		  static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		  @Override
		  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    if (loadedImage != null) {
		      ImageView imageView = (ImageView) view;
		      boolean firstDisplay = !displayedImages.contains(imageUri);
		      if (firstDisplay) {
		    	BitmapCircle circle 	 = new BitmapCircle();
		    	imageView.setImageBitmap(circle.toRoundBitmap(loadedImage));
		        FadeInBitmapDisplayer.animate(imageView, 500);
		      } else {

				BitmapCircle circle = new BitmapCircle();
				imageView.setImageBitmap(circle.toRoundBitmap(loadedImage));
		      }
		      // The URI is added on every completion, so later loads of the same image skip the
		      // fade.
		      displayedImages.add(imageUri);
		    }
		  }
		}
}
