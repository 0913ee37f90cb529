/*
 * Shows the summary of a finished run and, when the user saves, records it locally and on the
 * server. onCreate reads the run figures from the starting intent and from stored preferences,
 * draws the route on the map, and lays out distance, calories, time, pace and power views by
 * scaling design coordinates to the screen. It also fetches the couple record in the background to
 * learn its type. The save button either saves at once (couple type 6) or first opens a sticker
 * grid whose unlocked count comes from a stored hex record. Saving writes the LastExerxiseDate
 * preferences and then starts background posts; only the couple-record chain reports back through
 * a Handler, and its answer picks the achievement screen or the main screen. The back key and the
 * action-bar button both open a give-up dialog that returns to the main screen without saving the
 * run.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleInfo;
import com.raldatix.bean.CoupleInfoId;
import com.raldatix.bean.CoupleNew;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.RunningInfo;
import com.raldatix.bean.RunningInfoId;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.AmberPic;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.RUNNiiPower2;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Run figures and ids are kept in fields set during onCreate, then read later by click handlers
 * and by the background save threads.
 */
public class ExecuteResult extends FragmentActivity {

	private SharedPreferences db_runnii;
	/**
	 * missionNo and groupNo come from the execution_Paramter preferences; hostID is the signed-in
	 * account number, parsed from the account preferences' host string.
	 */
	private int missionNo, groupNo, hostID;
	private GoogleMap mMap;
	private ArrayList<LatLng> traceOfMe;
	private ImageView host_pic;
	private Lang lang;
	/**
	 * dm_w and dm_h are the screen size in pixels and scale the 720 by 1280 design coordinates;
	 * coupleNo names the couple record that the save updates; langIs picks the sticker image set,
	 * 0 versus any other value.
	 */
	private int dm_w, dm_h, coupleNo, langIs;
	private FrameLayout frame;
	/**
	 * Maps grid positions as strings, "0" to "8", to sticker image URLs; ItemAdapter reads it.
	 */
	private HashMap stickerList;
	private TextView date;
	/**
	 * Assigned in getStickerInfo. SaveLastExerxiseDate and SaveLastDate write through it, so they
	 * depend on getStickerInfo having run, which onCreate ensures before the save button exists.
	 */
	private SharedPreferences LastExerxiseDate;
	private ProgressBar progressbar1;
	/**
	 * coupleType stays 0 until the couple fetch answers; the save button compares it with 6.
	 */
	private int guestId, coupleType;
	/**
	 * Run totals from the intent extras. tsec is divided by 10 before it is split into hours,
	 * minutes and seconds.
	 */
	private double execution_dist, execution_kcal, tsec;
	/**
	 * lastloc is the end location passed by the caller; runninginfo holds the JSON of the uploaded
	 * run for the achievement screen; showtime is the formatted time string reused in the couple
	 * info text.
	 */
	private String lastloc, runninginfo, showtime;
	/**
	 * Score for this run: the whole distance figure times 5, so 2400.7 gives 12000.
	 */
	private int total;
	/**
	 * Sticker series 0 to 7, drawn in getStickerInfo; PushWin rebuilds sticker numbers from it.
	 */
	private int Random;
	/**
	 * Count of unlocked stickers in the grid (3, 6 or 9); getSticker overwrites this default.
	 */
	private int number=9;
	/**
	 * Taken when the screen opens, not when the user saves. It becomes the time key of the
	 * uploaded run.
	 */
	private Date finshTime;
	// Set by the first save. Its handler leaves the screen either way, so no second save starts.
	private boolean saved;

	// ImageLoader
	DisplayImageOptions options;
	/**
	 * Shared loader instance; findview initialises it before the adapter displays anything.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Order matters here. findview must come first because it sets frame, date, the progress bar
	 * and the screen size used by GetParameter, DispalyRunningInfo and btn_SaveInfo. initMap must
	 * run before GetParameter so the route can be drawn.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_result2);
		setGA("ExecuteResult");
		lang = new Lang();
		langIs = get_Lang();
		setActionbar();
		db_runnii = getSharedPreferences("db_runnii", Context.MODE_PRIVATE);
		findview();
		initMap();
		// Stays shown until the couple fetch started in GetParameter answers; that handler hides
		// it again.
		progressbar1.setVisibility(View.VISIBLE);
		GetParameter();
		DispalyRunningInfo();
		
		// Must run before btn_SaveInfo, since it sets number, Random, stickerList and the
		// LastExerxiseDate preferences that the save path needs.
		getStickerInfo();
		btn_SaveInfo();
		show_img(getImg());
	}

	/**
	 * Replaces the action bar with a custom title view. The right-hand button gets the delete
	 * image and opens the give-up dialog. The left button gets a blank image and no listener.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		// rightbtn
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);

		title.setText(R.string.title_finish);
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.btn_delete);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.noimg);

		go_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				back(R.string.title_giveup);
			}
		});
	}

	/**
	 * Profile picture URL from db_runnii, or null when none is stored; show_img treats null as a
	 * request for the default picture.
	 */
	private String getImg() {
		String img = getSharedPreferences("db_runnii", Context.MODE_PRIVATE).getString("img", null);
		return img;
	}

	/**
	 * Builds a new tracker on each call and sends one screen view under the given name.
	 */
	private void setGA(String name) {
		// Get tracker.
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		// Set screen name.
		mTracker.setScreenName(name);
		// Send a screen view.
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * The status is stored as a string with default "0" and parsed here; a non-numeric value
	 * throws NumberFormatException.
	 */
	public int getMissionStatus() {
		String status = getSharedPreferences("account", Context.MODE_PRIVATE).getString("missionstatus", "0");
		int status1 = Integer.parseInt(status);
		return status1;
	}

	/**
	 * Session token from the account preferences, or null. The account and running-info posts send
	 * it beside their payload.
	 */
	private String getToken() {
		String token = getSharedPreferences("account", Context.MODE_PRIVATE).getString("token", null);
		return token;
	}

	// set notification
	private void setfinsishNotification() {
		// The alarm time is the current moment, so AlarmManager delivers the broadcast almost at
		// once. The fixed request code 1 with FLAG_ONE_SHOT lets the pending intent be used a
		// single time.
		Calendar calendar = Calendar.getInstance();
		int count = 1;

		Intent intent = new Intent(this, PlayReceiver2.class);
		intent.putExtra("msg", "finish_activity");
		PendingIntent pi = PendingIntent.getBroadcast(this, count, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}
	
	private boolean MissionStatus()

	{
		// Defaults to true when the isjoin flag has never been written.
		boolean isjoin = getSharedPreferences("db_runnii", Context.MODE_PRIVATE).getBoolean("isjoin", true);
		return isjoin;

	}


	/**
	 * Writes isjoin into db_runnii; getMissionInfoList clears it when no mission has status 1.
	 */
	private void saveMissionStatus(boolean value){
		db_runnii.edit().putBoolean("isjoin", value).commit();
		SharedPreferences sharedata = getSharedPreferences("db_runnii", Context.MODE_PRIVATE);
		Editor editor = sharedata.edit();
		editor.putBoolean("isjoin", value);
		editor.commit();
	}
	private void initMap() {
		if (mMap == null) {
			// getMap may return null; GetParameter checks mMap before drawing.
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		}
	}

	/**
	 * The intent must carry extras that include a coordinates list. db_runnii must hold a numeric
	 * coupleno, because the two-space default makes parseInt throw.
	 */
	private void GetParameter() {

		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added for the displayed date; month 0 shows as 1.
		int m = now.get(Calendar.MONTH) + 1;
		int d = now.get(Calendar.DATE);
		traceOfMe = new ArrayList<LatLng>();
		// 所有組合的參數
		SharedPreferences parameter = getSharedPreferences("execution_Paramter", Context.MODE_PRIVATE);
		missionNo = parameter.getInt("missionNo", 0);
		groupNo = parameter.getInt("groupNo", 0);
		Bundle bundle = this.getIntent().getExtras();
		execution_dist = bundle.getDouble("distancesum");
		execution_kcal = bundle.getDouble("caloriesum");
		// Replaces the empty list created above with the list passed by the caller.
		traceOfMe = bundle.getParcelableArrayList("coordinates");
		tsec = bundle.getDouble("tsec");
		lastloc = bundle.getString("lastloc");
		// Truncates the distance before multiplying: 1234.9 becomes 1234, and times 5 gives 6170.
		total = ((int) execution_dist) * 5;

		SharedPreferences host = getSharedPreferences("account", Context.MODE_PRIVATE);
		String host_str = host.getString("host", "0");
		hostID = Integer.parseInt(host_str);

		SharedPreferences host_info = getSharedPreferences("db_runnii", Context.MODE_PRIVATE);

		date.setText(m + "/" + d + "/" + y);
		String coupleno_str = host_info.getString("coupleno", "  ");
		coupleNo = Integer.parseInt(coupleno_str);
		// Adds the power text view to frame, so findview must already have set frame.
		Power(total);
		// 取couple 的 type
		GetCoupleINFO(groupNo);

		guestId = host_info.getInt("guestid", 0);
		PolylineOptions polylineOpt = new PolylineOptions();
		Double lat = 0.0;
		Double lng = 0.0;
		// Each point extends the polyline, and lat and lng end up holding the last point, so the
		// camera centres on where the run ended. With an empty list they stay 0.0 and the camera
		// goes to 0,0.
		for (LatLng latlng : traceOfMe) {
			polylineOpt.add(latlng);
			lat = latlng.latitude;
			lng = latlng.longitude;
		}
		finshTime = new GMTTranfer().setGMTdate(0);
		polylineOpt.color(Color.rgb(73, 187, 158));
		// initMap leaves mMap null when the fragment gives no map; the run is then shown without it.
		if (mMap != null) {
			Polyline line = mMap.addPolyline(polylineOpt);
			line.setWidth(10);
			zoomin(lat, lng);
		}

	}

	private void zoomin(Double lat1, Double lng1) {
		// Fixed zoom 15 with no rotation or tilt, animated from the current view.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat1, lng1)).zoom(15).bearing(0).tilt(0).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Draws a random series and fills stickerList with nine URLs: the first number slots get
	 * series images and the rest get a shared locked image. Example: series 3 gives title_number
	 * 31, so slots 0 to 8 ask AmberPic for 31 to 39; with number 6, slots 6 to 8 show the locked
	 * image.
	 */
	private void getStickerInfo() {
		LastExerxiseDate = getSharedPreferences("LastExerxiseDate", Context.MODE_PRIVATE);

		// 隨機設定系列
		int RandomNumber = (int) (Math.random() * 8);
		int title_number = 10 * RandomNumber + 1;

		// 拿到現在貼紙狀態
		String record = getSharedPreferences("db_runnii", Context.MODE_PRIVATE).getString("sticker", "000");
		getSticker(RandomNumber, record);
		Random = RandomNumber;
		stickerList = new HashMap();
		AmberPic amberPic = new AmberPic();
		for (int i = 0; i < 9; i++) {
			// Language 0 uses pushImag and any other value uses pushImagEN; both take the same
			// sticker number.
			if (langIs == 0) {

				if (i < number)
					stickerList.put(Integer.toString(i), amberPic.pushImag(title_number + i));
				else
					stickerList.put(Integer.toString(i), "https://i.imgur.com/UvY5CvL.png");

			} else {

				if (i < number)
					stickerList.put(Integer.toString(i), amberPic.pushImagEN(title_number + i));
				else
					stickerList.put(Integer.toString(i), "https://i.imgur.com/UvY5CvL.png");
			}

		}
	}

	/**
	 * Sets number from the count for the given series. Series 0 and 1 always count 3. Series 2 to
	 * 7 each take two bits of the three hex digits: even indexes use value % 4 and odd indexes use
	 * value / 4. Count 0 unlocks 3 stickers, count 3 unlocks 9, and counts 1 or 2 unlock 6.
	 * Example with record "B00": 0xB is 11, so index 3 gives 11 / 4 = 2 (6 unlocked) and index 2
	 * gives 11 % 4 = 3 (9 unlocked).
	 */
	private void getSticker(int index, String record) {
		int count = 1;

		// record needs at least three characters; a shorter string throws
		// ArrayIndexOutOfBoundsException here, before any case is chosen.
		char[] CharArray = record.toCharArray();

		String sticker1 = Character.toString(CharArray[0]);
		String sticker2 = Character.toString(CharArray[1]);
		String sticker3 = Character.toString(CharArray[2]);

		switch (index) {
			case 0:
				count = 3;
				break;
			case 1:
				count = 3;
				break;
			case 2:
				count = Integer.parseInt(sticker1, 16) % 4;
				break;
			case 3:
				count = Integer.parseInt(sticker1, 16) / 4;
				break;
			case 4:
				count = Integer.parseInt(sticker2, 16) % 4;
				break;
			case 5:
				count = Integer.parseInt(sticker2, 16) / 4;
				break;
			case 6:
				count = Integer.parseInt(sticker3, 16) % 4;
				break;
			case 7:
				count = Integer.parseInt(sticker3, 16) / 4;
				break;
			default:
				break;
		}

		if (count == 0) {
			number = 3;
		} else if (count == 3) {
			number = 9;
		} else {
			number = 6;
		}

	}

	/**
	 * Language index in db_runnii, 0 when unset.
	 */
	private int get_Lang() {
		int langis = getSharedPreferences("db_runnii", Context.MODE_PRIVATE).getInt("lang", 0);
		return langis;
	}

	/**
	 * Power ceiling, stored as a string with default "300000". It feeds the displayed power and
	 * also caps the account in getAccountforFinish.
	 */
	private int TotalPower() {
		String p = getSharedPreferences("account", Context.MODE_PRIVATE).getString("totalpower", "300000");
		int powerValue = Integer.parseInt(p);
		return powerValue;
	}

	/**
	 * Both writes go to the same LastExerxiseDate file, once through the field and once through a
	 * fresh lookup; the field must already be set.
	 */
	private void SaveLastExerxiseDate(String key, int value) {

		LastExerxiseDate.edit().putInt(key, value).commit();
		SharedPreferences sharedata = getSharedPreferences("LastExerxiseDate", Context.MODE_PRIVATE);
		Editor editor = sharedata.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Keeps JSON copies of the posted payloads under "runningInfo" and "coupleNew".
	 */
	private void SaveLastDate(String key, String value) {

		LastExerxiseDate.edit().putString(key, value).commit();
		SharedPreferences sharedata = getSharedPreferences("LastExerxiseDate", Context.MODE_PRIVATE);
		Editor editor = sharedata.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * to_save uses it to set the running flag in db_runnii to false.
	 */
	private void openNotifi(String tag, boolean value) {

		db_runnii.edit().putBoolean(tag, value).commit();
		SharedPreferences sharedata = getSharedPreferences("db_runnii", Context.MODE_PRIVATE);
		Editor editor = sharedata.edit();
		editor.putBoolean(tag, value);
		editor.commit();

	}

	/**
	 * Writes the isSync flag, which back, to_Setting_Achieve and a successful running-info upload
	 * set to true.
	 */
	private void input_boolean(String tag, boolean i) {
		SharedPreferences sharedata = getSharedPreferences("db_runnii", Context.MODE_PRIVATE);
		Editor editor = sharedata.edit();
		editor.putBoolean(tag, i);
		editor.commit();
	}

	/** 轉換返回鍵監聽事件 **/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens the give-up dialog instead of closing the screen; other keys
		// keep the default handling.
		boolean returnvalue;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				back(R.string.title_giveup);
				returnvalue = true;
				break;
			default:
				returnvalue = super.onKeyDown(keyCode, event);
				break;
		}
		return returnvalue;
	}


	/**
	 * Opens a Facebook feed dialog with the given title and description, a fixed caption and
	 * picture, and the link from Lang.web(). It needs an active Session and ignores the completion
	 * result.
	 */
	private void publishFeedDialog(String title, String decrip, String img) {
		Bundle params = new Bundle();
		params.putString("name", title);
		params.putString("caption", "RUNNii");
		params.putString("description", decrip);
		params.putString("link", new Lang().web());
		params.putString("picture", "https://i.imgur.com/a9r7Tsx.png?2");

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params)).setOnCompleteListener(new OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
			}

		}).build();
		feedDialog.show();
	}

	/**
	 * Sticker choice dialog showing the nine stickerList images in 3 columns. Both paths notify
	 * the guest and call to_save: an unlocked sticker saves its number, and the button saves 0 for
	 * no sticker.
	 */
	private void PushWin() {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_push2);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView btn_tv = (TextView) dialog.findViewById(R.id.btn_tv);
		Button btn = (Button) dialog.findViewById(R.id.btn);
		title.setText(R.string.title_sticker_win);

		GridView gridview = (GridView) dialog.findViewById(R.id.main_page_gridview);
		gridview.setNumColumns(3);

		UnitTrans tran = new UnitTrans();

		// Converted once and captured by both listeners, then sent inside the notification
		// message.
		final float dist = tran.MeterToKm((int) execution_dist);

		ItemAdapter it = new ItemAdapter();
		btn_tv.setText(R.string.btn_no_sticker);
		gridview.setAdapter(it);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to number-1 are unlocked, matching how getStickerInfo filled the
				// list.
				if (position < number) {
					// Same value as getStickerInfo's title_number plus position: series 3,
					// position 4 gives 35. This local shadows the field number.
					int number = Random * 10 + position + 1;
					int i = position + 1;
					// The message becomes "push,1," followed by the distance, for example
					// "push,1,2.5".
					sendNotificationInvited(guestId, "push", 1, dist);
					progressbar1.setVisibility(View.VISIBLE);

					// The dialog closes before to_save, so it is gone while the background posts
					// run.
					dialog.cancel();
					to_save(number);
				} else {
					Toast.makeText(getApplicationContext(), R.string.show_lock, Toast.LENGTH_SHORT).show();
				}

			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendNotificationInvited(guestId, "push", 1, dist);

				progressbar1.setVisibility(View.VISIBLE);
				dialog.cancel();
				to_save(0);
			}
		});

		dialog.show();
	}

	/**
	 * Confirmation dialog with the given message. Yes marks isSync and leaves through to_result
	 * without saving the run; No only closes the dialog.
	 */
	private void back(int titleRes) {
		final Dialog dialog = new Dialog(ExecuteResult.this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_confirm_v1);
		TextView content = (TextView) dialog.findViewById(R.id.title);
		content.setText(titleRes);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.btn_yes);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				input_boolean("isSync", true);
				to_result();
				dialog.cancel();
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_no);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * inSampleSize 2 decodes at half width and half height. The purgeable and input-shareable
	 * flags let the decoder release pixel memory that it can rebuild from the input.
	 */
	private static BitmapFactory.Options getBitmapOptions(int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = sampleSize;
		return options;
	}

	/**
	 * Adds the save button at design position 140,400 on screens under 700 pixels wide and at
	 * 140,410 otherwise.
	 */
	private void btn_SaveInfo() {
		Button btn = new Button(ExecuteResult.this);

		if (dm_w < 700) {
			btn.setLayoutParams(view_circle(140, 400, 440, 110));

		} else {
			btn.setLayoutParams(view_circle(140, 410, 440, 110));
		}
		btn.setBackgroundResource(R.drawable.btn_save_runniicolor);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		btn.setText(R.string.btn_save);
		btn.setTextColor(Color.rgb(73, 187, 158));

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if (saved) return;

					// Type 6 skips the sticker dialog. Until the couple fetch answers, coupleType
					// is 0, so the dialog opens.
					if(coupleType==6){
						progressbar1.setVisibility(View.VISIBLE);
						to_save(0);
					}else
				    	PushWin();
			}
		});

		frame.addView(btn);
	}

	/**
	 * Adds a centred line with the localised power label and the value that RUNNiiPower2.getPower
	 * returns for this score and the stored ceiling.
	 */
	private void Power(int power) {
		RUNNiiPower2 p = new RUNNiiPower2();
		TextView tv = new TextView(ExecuteResult.this);
		tv.setText(lang.getPower(langIs) + " " + p.getPower(power, TotalPower()));
		tv.setTextColor(Color.rgb(73, 187, 158));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv.setLayoutParams(view_normal(0, 242, 720, 120));
		tv.setGravity(Gravity.CENTER);
		frame.addView(tv);
	}

	/**
	 * Builds the result panel in frame: a background frame, four icons, two unit labels and four
	 * values. Icons and the background use view_circle so their shape holds; text boxes use
	 * view_normal.
	 */
	private void ShowRunningInfo(float distance, int kcal, String time, String pace) {

		ImageView bar = new ImageView(ExecuteResult.this);
		bar.setBackgroundResource(R.drawable.bg_result_frame);
		bar.setLayoutParams(view_circle(30, 0, 660, 360));
		frame.addView(bar);

		// ImageView
		ImageView img2 = new ImageView(ExecuteResult.this);
		img2.setImageResource(R.drawable.icon_distance_green);
		img2.setLayoutParams(view_circle(30, 40, 50, 50));

		TextView km1 = new TextView(ExecuteResult.this);
		km1.setLayoutParams(view_normal(80, 50, 60, 50));
		km1.setText("km");
		km1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		km1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		km1.setTextColor(Color.rgb(73, 187, 158));
		km1.setGravity(Gravity.CENTER_VERTICAL);

		// ImageView
		ImageView img3 = new ImageView(ExecuteResult.this);
		img3.setImageResource(R.drawable.icon_time_green);
		img3.setLayoutParams(view_circle(30, 160, 50, 50));

		// ImageView
		ImageView imag4 = new ImageView(ExecuteResult.this);
		imag4.setImageResource(R.drawable.icon_cal_green);
		imag4.setLayoutParams(view_circle(390, 40, 50, 50));

		// ImageView
		ImageView img5 = new ImageView(ExecuteResult.this);
		img5.setBackgroundResource(R.drawable.icon_pace_green);
		img5.setLayoutParams(view_circle(390, 160, 50, 50));

		TextView dist = new TextView(ExecuteResult.this);
		dist.setLayoutParams(view_normal(180, 0, 240, 120));
		dist.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		dist.setText(Float.toString(distance));
		dist.setTextColor(Color.BLACK);
		dist.setGravity(Gravity.CENTER_VERTICAL);

		TextView pace1 = new TextView(ExecuteResult.this);
		pace1.setLayoutParams(view_normal(440, 170, 100, 50));
		pace1.setText("min/km");
		pace1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		pace1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		pace1.setTextColor(Color.rgb(73, 187, 158));
		pace1.setGravity(Gravity.CENTER_VERTICAL);

		TextView kcal2 = new TextView(ExecuteResult.this);
		kcal2.setLayoutParams(view_normal(540, 0, 360, 120));
		kcal2.setText(Integer.toString(kcal));
		kcal2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		kcal2.setTextColor(Color.BLACK);
		kcal2.setGravity(Gravity.CENTER_VERTICAL);

		TextView timer = new TextView(ExecuteResult.this);
		timer.setLayoutParams(view_normal(130, 120, 360, 120));
		timer.setText(time);
		timer.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		timer.setTextColor(Color.BLACK);
		timer.setGravity(Gravity.CENTER_VERTICAL);

		TextView pace2 = new TextView(ExecuteResult.this);
		pace2.setLayoutParams(view_normal(540, 120, 360, 120));
		pace2.setText(pace);
		pace2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		pace2.setTextColor(Color.BLACK);
		pace2.setGravity(Gravity.CENTER_VERTICAL);

		kcal2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		pace2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		timer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		dist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

		// Views are added in this order, so where they overlap in the frame, later ones draw above
		// earlier ones.
		frame.addView(km1);
		frame.addView(pace1);
		frame.addView(img2);
		frame.addView(img3);
		frame.addView(imag4);
		frame.addView(img5);
		frame.addView(dist);
		frame.addView(kcal2);
		frame.addView(timer);
		frame.addView(pace2);

	}

	/**
	 * The local writes happen on the UI thread before any post starts. The four posts then run
	 * with no order between them, and only the couple-record chain reports back.
	 */
	private void to_save(int i) {
		saved = true;
		progressbar1.setVisibility(View.VISIBLE);
		// ========================================儲存LOCAL===================================
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		// The 0-based month is stored as is, unlike the displayed date.
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DATE);
		int total_dist;

		int isday = get_result_int("day");

		// Only the day of month is compared with the stored day. Example: stored day 12 with
		// lastdist 3000 and a 2000 run on the 12th gives 5000; on any other day lastdist becomes
		// 2000.
		if (d == isday) {
			total_dist = get_result_int("lastdist") + (int) execution_dist;

			SaveLastExerxiseDate("lastdist", total_dist);
		} else
			SaveLastExerxiseDate("lastdist", (int) execution_dist);

		SaveLastExerxiseDate("year", y);
		SaveLastExerxiseDate("month", m);
		SaveLastExerxiseDate("day", d);
		// Calories are overwritten with this run's value, not added as distance is.
		SaveLastExerxiseDate("lastkcal", (int) execution_kcal);
		openNotifi("running", false);
		// ========================================上傳runninfinfo==================================
		UpLoadRunningInfo();

		// ========================================插入coupleinfo貼紙===============================
		insertsticker(i);

		// ========================================更新account===================================
		getAccountforFinish();

		// 組合變動
		downLoadCoupletoUpDate(i);
	}

	/**
	 * Starts the main screen, then calls System.exit(0), which ends the process. Code after the
	 * call in the caller does not run, and pending background threads stop.
	 */
	private void to_result() {

		Intent intent = new Intent();
		intent.setClass(ExecuteResult.this, runnii_main.class);
		startActivity(intent);
		System.exit(0);
	}

	/**
	 * Success path: marks isSync, passes the uploaded run JSON to the achievement screen and
	 * finishes this one. UpLoadRunningInfo sets runninginfo on the UI thread before any couple
	 * reply can arrive.
	 */
	private void to_Setting_Achieve() {
		input_boolean("isSync", true);
		Intent intent = new Intent();
		intent.setClass(ExecuteResult.this, Setting_achieve_afterrunning.class);
		Bundle bundle = new Bundle();
		bundle.putString("runninginfo", runninginfo);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();

	}

	/**
	 * Reads an int from LastExerxiseDate, 0 when absent. A default day of 0 never equals a day of
	 * month, so the first save starts a fresh daily total.
	 */
	private int get_result_int(String string) {
		SharedPreferences mission = getSharedPreferences("LastExerxiseDate", Context.MODE_PRIVATE);
		int i = mission.getInt(string, 0);
		return i;
	}

	/**
	 * Created with the activity on the main thread, so its messages run there and may touch views.
	 * A true "response" goes to the achievement screen; false, or an empty message from a failed
	 * fetch or post, goes to the main screen.
	 */
	private Handler mHandler_couple = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			boolean jsonstring = bundle.getBoolean("response");

			try {
				progressbar1.setVisibility(View.INVISIBLE);
				if (jsonstring) {
					Toast.makeText(getApplicationContext(), R.string.show_updatesuccess, Toast.LENGTH_SHORT).show();
					to_Setting_Achieve();
				} else {
					Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
					to_result();
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	};

	/**
	 * Handles the couple fetched at start-up: it sets coupleType and hides the progress bar.
	 * coupleType is assigned before any division by the target.
	 */
	private Handler mHandler_showcouple = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String jsoninfo = bundle.getString("response");

			try {

				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				CoupleNew c = gson.fromJson(jsoninfo, CoupleNew.class);
				int per = 0;
				int kcal = 0;
				int dist = 0;
				int distother = 0;
				int caltar;
				int allkcal = 0;
				int alldist = 0;
				coupleType=c.getType();
				Calendar calendar = Calendar.getInstance();

				if (c.getAccountSerialNoA() == hostID) {
					kcal = c.getCaloriesA();
					dist = c.getDistanceA();
					distother = c.getDistanceB();
					// Percentage of the target after this run, using integer division: 4000 stored
					// plus a 2500 run over a 10000 target gives 65.
					per = ((c.getDistanceA() + (int) execution_dist) * 100) / (c.getTarget());

				} else {
					kcal = c.getCaloriesB();
					dist = c.getDistanceB();
					distother = c.getDistanceA();
					per = ((c.getDistanceB() + (int) execution_dist) * 100) / (c.getTarget());

				}
				allkcal = kcal + (int) execution_kcal;
				alldist = dist + (int) execution_dist;

				UnitTrans tran = new UnitTrans();
				// 目標
				caltar = (int) c.getTarget() / 1000;

				// 时间转化
				int hour = (int) tsec / 10 / 3600;
				int min = (int) tsec / 10 % 3600 / 60;
				int sec = (int) tsec / 10 % 3600 % 60;
				String timeValue;
				if (hour < 10)
					timeValue = "0" + hour;
				else
					timeValue = " " + hour;

				if (min < 10)
					timeValue += ":0" + min;
				else
					timeValue += ":" + min;
				if (sec < 10)
					timeValue += ":0" + sec;
				else
					timeValue += ":" + sec;

				progressbar1.setVisibility(View.INVISIBLE);

			} catch (Exception e) {
					System.out.println(e.getMessage());
			}
		}
	};

	/**
	 * Fire-and-forget post to the notification endpoint. The body names receiver and sender and
	 * carries "type,value,distance"; failures are swallowed and nothing reports back.
	 */
	private void sendNotificationInvited(final int serialNo, final String type, final int value, final float distance) {
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("receiverAccountSerialNo", serialNo);
		dataMap.put("senderAccountSerialNo", hostID);
		dataMap.put("message", type + "," + value + "," + distance);
		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				String path = url.sendNotification();

				try {
					HttpUtile.getHtmlByPost(path, jsonString);

				} catch (Exception e) {
				}
			}
		});

		thread.start();
	}

	/**
	 * Scales a box drawn for a 720 by 1280 layout: x and width by dm_w/720, y and height by
	 * dm_h/1280. On a 1080 by 2160 screen, a height of 50 becomes 84.
	 */
	private ViewGroup.LayoutParams view_normal(int x, int y, int width, int height) {
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		double getx, gety;
		getx = dm_w / 720.0;
		gety = dm_h / 1280.0;
		user.leftMargin = (int) (x * getx);
		user.topMargin = (int) (y * gety);
		user.width = (int) (width * getx);
		user.height = (int) (height * gety);
		return user;
	}

	/**
	 * Same as view_normal except that height also uses the width factor, keeping the design's
	 * width-to-height ratio. On 1080 by 2160, 50 by 50 becomes 75 by 75 rather than 75 by 84.
	 */
	private ViewGroup.LayoutParams view_circle(int x, int y, int width, int height) {
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		double getx, gety;
		getx = dm_w / 720.0;
		gety = dm_h / 1280.0;
		user.leftMargin = (int) (x * getx);
		user.topMargin = (int) (y * gety);
		user.width = (int) (width * getx);
		user.height = (int) (height * getx);
		return user;
	}

	/**
	 * Formats time and pace and hands them, with the converted distance, to ShowRunningInfo. It
	 * also keeps the time string in showtime for insertsticker.
	 */
	private void DispalyRunningInfo() {
		UnitTrans trans = new UnitTrans();

		// The cast applies to tsec before the division by 10, so the division is integer. Example:
		// tsec 37250 gives 3725 s, which is 1 h, 2 min, 5 s, shown as "01:02:05". Ten hours or
		// more get a leading space instead of a zero, as in " 12:00:00".
		int hour = (int) tsec / 10 / 3600;
		int min = (int) tsec / 10 % 3600 / 60;
		int sec = (int) tsec / 10 % 3600 % 60;
		String timeValue;
		if (hour < 10)
			timeValue = "0" + hour;
		else
			timeValue = " " + hour;

		if (min < 10)
			timeValue += ":0" + min;
		else
			timeValue += ":" + min;
		if (sec < 10)
			timeValue += ":0" + sec;
		else
			timeValue += ":" + sec;

		// Pace from UnitTrans.MinKM2, using the truncated distance and the same whole-second
		// count.
		String pace = trans.MinKM2((int) execution_dist, (int) tsec / 10);

		ShowRunningInfo(trans.MeterToKm((int) execution_dist), (int) execution_kcal, timeValue, pace);
		showtime = timeValue;
	}

	// 上傳coupleinfo
	private void downLoadCoupletoUpDate(final int amber) {
		// Fetches the couple by coupleNo, not by groupNo as at start-up, adds this run to the
		// host's side and passes the record to UpDateCouple. Any failure sends an empty message,
		// so mHandler_couple takes the path to the main screen.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				String jsonString;
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				int g = coupleNo;
				dataMap.put("serialNo", g);
				// 1.取得動作路徑
				String path = url.getCouplebySerialNo();

				Gson gson = new Gson();
				String Id_Active = gson.toJson(dataMap);

				try {
					// 以 HttpUtile 這工具類別傳送Json字串

					jsonString = HttpUtile.sendJsonContent(path, Id_Active);

					String data = new JSONObject(jsonString).getString("coupleNew");

					Gson gso = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					// The record's pushIndex is then set to the chosen sticker, 0 for none.
					CoupleNew c = gso.fromJson(data, CoupleNew.class);
					// 更新貼紙
					c.setPushIndex(amber);
					// The host is side A when its number matches AccountSerialNoA and side B
					// otherwise. Distance, calories and times are added on that side only.
					if (c.getAccountSerialNoA() == hostID) {
						int totaldist = (int) execution_dist + c.getDistanceA();
						int kcal = (int) execution_kcal + c.getCaloriesA();
						c.setDistanceA(totaldist);
						c.setCaloriesA(kcal);
						c.setTimesA(c.getTimesA() + 1);
						// With no sticker, both status flags are cleared. With a sticker, the
						// host's flag is cleared and the other side's flag is set.
						if (amber == 0) {
							c.setStatusA(false);
							c.setStatusB(false);

						} else {
							c.setStatusA(false);
							c.setStatusB(true);
						}

					} else {

						int totaldistb = (int) execution_dist + c.getDistanceB();
						int kcalb = (int) execution_kcal + c.getCaloriesB();
						c.setDistanceB(totaldistb);
						c.setCaloriesB(kcalb);
						c.setTimesB(c.getTimesB() + 1);
						if (amber == 0) {
							c.setStatusA(false);
							c.setStatusB(false);
						} else {
							c.setStatusB(false);
							c.setStatusA(true);

						}
					}
					UpDateCouple(c);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler_couple.sendMessage(new Message());
				}
			}
		});

		thread.start();
	}

	// 1.去取得任務列表
	private void getMissionInfoList() {
		// Posts the host number to the confirm-mission endpoint and counts missions with status 1;
		// when none is found, isjoin is set to false. Errors are printed and otherwise ignored.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String jsonString;
				URL_Table url = new URL_Table();
				// 1.取得動作路徑
				String path = url.confirmMission();

				SharedPreferences host = getSharedPreferences("account", Context.MODE_PRIVATE);
				String host_str = host.getString("host", "eer");
				int host0 = Integer.parseInt(host_str);
				HashMap dataMap = new HashMap();

				dataMap.put("accountSerialNo", host0);

				Gson g = new Gson();
				String jst = g.toJson(dataMap);

				try {
					// 以 HttpUtile 這工具類別傳送Json字串
					jsonString= HttpUtile.getHtmlByPost(path, jst);

					String data = new JSONObject(jsonString).getString("dataList");

					if (jsonString != null) {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						List<MissionInfo> retList = gson.fromJson(data, new TypeToken<List<MissionInfo>>() {
						}.getType());
						int n=0;

						for(MissionInfo m:retList) {

							if (m.getStatus() == 1) {

								n = n + 1;
							}


						}

						if(n==0){
							saveMissionStatus(false);

						}


					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});

		thread.start();
	}

	// 更新couple

	private void UpDateCouple(Object couple) {

		// Wraps the couple as {"coupleNew": ...} and stores a copy in LastExerxiseDate before
		// posting, so the copy is written whatever the post does. The reply's isSuccess goes to
		// mHandler_couple.
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		dataMap.put("coupleNew", couple);
		final String jsonString = gson.toJson(dataMap);
		SaveLastDate("coupleNew", jsonString);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				String path = url.upDateCoupleInfo();
				try {
					String retJsonStringReturn = null;
					retJsonStringReturn =HttpUtile.getHtmlByPost(path, jsonString);
					boolean data = new JSONObject(retJsonStringReturn).getBoolean("isSuccess");
					// Handler 需要 Bundle 才能知道 Server 回傳的資料
					Bundle myBundle = new Bundle();

					// A null reply makes the JSONObject constructor throw first, so the handler
					// gets an empty message from the catch. A parsed reply always sends "response"; when that
					// key is missing from the bundle, getBoolean returns false.
					if (retJsonStringReturn != null) {
						myBundle.putBoolean("response", data);

					}

					Message msg = new Message();
					// 這裡是執行緒要帶回去的值
					msg.setData(myBundle);

					mHandler_couple.sendMessage(msg);
				} catch (Exception e) {
					mHandler_couple.sendMessage(new Message());
				}
			}
		});

		thread.start();
	}

	/**
	 * Fetches the account with the token, adds this run's distance and score, caps power at
	 * TotalPower and passes the account to UpDateAccountforStartCouple. Example with the default
	 * cap of 300000: power 298000 plus a score of 5000 exceeds it, so 300000 is stored.
	 */
	private void getAccountforFinish() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String jsonString;
				URL_Table url = new URL_Table();
				String path = url.getAccountbyIDwithToken();
				HashMap account = new HashMap();
				SharedPreferences host = getSharedPreferences("account", Context.MODE_PRIVATE);
				String host_str = host.getString("host", "eer");
				account.put("serialNo", Integer.parseInt(host_str));

				HashMap dataMap = new HashMap();

				dataMap.put("account", account);
				dataMap.put("token", getToken());

				Gson g = new Gson();
				String jst = g.toJson(dataMap);

				try {
					// 以 HttpUtile 這工具類別傳送Json字串
					jsonString = HttpUtile.getHtmlByPost(path, jst);

					String data = new JSONObject(jsonString).getString("account");

					if (jsonString != null) {
						Gson gson = new Gson();

						Account a = gson.fromJson(data, Account.class);
						int dist = a.getTotalDistance() + (int) execution_dist;
						a.setTotalDistance(dist);
						if (a.getRunniiPower() + total > TotalPower()) {
							a.setRunniiPower(TotalPower());
						} else
							a.setRunniiPower(a.getRunniiPower() + total);
						UpDateAccountforStartCouple(a);

					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});

		thread.start();

	}

	/**
	 * Posts {"account": ..., "token": ...} to the update endpoint; the reply and any error are
	 * ignored.
	 */
	private void UpDateAccountforStartCouple(Object account) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		dataMap.put("account", account);
		dataMap.put("token", getToken());

		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable() {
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
	 * Posts a couple-info entry, sequence 1 under groupNo, with the end location, a "km,kcal,time"
	 * text such as "2.5,180,00:25:40", and the sticker number as a string ("0" for none). The
	 * reply is not read.
	 */
	private void insertsticker(final int push) {
		CoupleInfo coupleinfo = new CoupleInfo();
		CoupleInfoId coupleinfoid = new CoupleInfoId();

		coupleinfoid.setCoupleSerialNo(groupNo);
		coupleinfoid.setSequence(1);

		coupleinfo.setLocation(lastloc);
		coupleinfo.setAccountSerialNo(hostID);
		coupleinfo.setId(coupleinfoid);

		UnitTrans trans = new UnitTrans();
		// Uses showtime, which DispalyRunningInfo set during onCreate.
		coupleinfo.setText(trans.MeterToKm((int) execution_dist) + "," + (int) execution_kcal + "," + showtime);

		coupleinfo.setCharletUrl(Integer.toString(push));

		Date d = new GMTTranfer().setGMTdate(0);

		coupleinfo.setCreateTime(d);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		dataMap.put("coupleInfo", coupleinfo);
		
		final String datainfo = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable() {

			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.insertCoupleInfo();

				try {
					HttpUtile.getHtmlByPost(path, datainfo);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Builds the run record, keeps its JSON in runninginfo for the achievement screen and a
	 * token-wrapped copy in LastExerxiseDate, then posts it. Duration is whole seconds from tsec /
	 * 10, and the score is total.
	 */
	private void UpLoadRunningInfo() {
		RunningInfo run = new RunningInfo();
		RunningInfoId runid = new RunningInfoId();
		runid.setIdentification(hostID);

		Date d = new GMTTranfer().setGMTdate(0);
		runid.setTimes(finshTime);

		run.setId(runid);
		run.setEndLoc(lastloc);
		run.setSuccess(true);
		run.setCalories((int) execution_kcal);

		int time_min = (int) tsec / 10;
		run.setDuration(time_min);
		run.setDistance((int) execution_dist);
		run.setGroupNo(groupNo);
		run.setMissionNo(missionNo);
		run.setScore(total);

		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		runninginfo = gson.toJson(run);

		dataMap.put("runningInfo", run);
		dataMap.put("token", getToken());
		final String jsonString = gson.toJson(dataMap);
		SaveLastDate("runningInfo", jsonString);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				String path = url.insertRunningInfoWithMissionwithToken();

				try {
					String result = HttpUtile.getHtmlByPost(path, jsonString);

					// A true isSuccess sets isSync. getString below throws when dataList is
					// absent, so the finish alarm is scheduled only when the reply carries that
					// key. All errors are dropped.
					boolean isSuccess = new JSONObject(result).getBoolean("isSuccess");

					if (isSuccess) {
						input_boolean("isSync", true);
					}

					String mission = new JSONObject(result).getString("dataList");

					if (mission != null) {
						setfinsishNotification();
					}
				} catch (Exception e) {
				}
			}
		});

		thread.start();
	}

	/**
	 * Fetches couple record g and hands its "coupleNew" JSON to mHandler_showcouple. If the fetch
	 * or parse throws, only the stack trace is printed; no message is sent and the progress bar
	 * stays shown.
	 */
	private void GetCoupleINFO(final int g) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				String jsonString;
				final Bundle myBundle = new Bundle();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("serialNo", g);
				// 1.取得動作路徑
				String path = url.getCouplebySerialNo();

				Gson gson = new Gson();
				String Id_Active = gson.toJson(dataMap);

				try {
					// 以 HttpUtile 這工具類別傳送Json字串

					jsonString = HttpUtile.sendJsonContent(path, Id_Active);

					String data = new JSONObject(jsonString).getString("coupleNew");
					if (jsonString != null)
						myBundle.putString("response", data);
					else
						myBundle.putString("response", "null");

					Message msg = new Message();
					// 這裡是執行緒要帶回去的值
					msg.setData(myBundle);
					mHandler_showcouple.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Initialises the shared ImageLoader with placeholder options, shows the default picture,
	 * hides the progress bar, and reads the screen size and the frame; onCreate relies on all of
	 * these before it builds views.
	 */
	private void findview() {
		//ImageLoader
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noimg)
				.showImageForEmptyUri(R.drawable.noimg)
				.showImageOnFail(R.drawable.noimg)
				.cacheInMemory()
				.cacheOnDisc()
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.build();
		imageLoader.init(config);


		InputStream inputStream2 = getResources().openRawResource(R.drawable.pic_nobody_v1);
		Bitmap bg2 = BitmapFactory.decodeStream(inputStream2, null, getBitmapOptions(1));
		closeStream(inputStream2);
		host_pic = (ImageView) findViewById(R.id.pic);
		date = (TextView) findViewById(R.id.date);
		host_pic.setImageBitmap(bg2);

		progressbar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressbar1.setVisibility(View.INVISIBLE);
		// ===DIM===//
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;
		frame = (FrameLayout) findViewById(R.id.frameLayout1);
	}

	/**
	 * Null shows the bundled default picture. Otherwise the URL is downloaded off the main thread
	 * at half size, made round, and set in onPostExecute on the main thread; a failed download
	 * sets a null bitmap, which clears the image.
	 */
	private void show_img(String imageUrl) {
		if (imageUrl == null) {

			InputStream inputStream2 = getResources().openRawResource(R.drawable.pic_nobody_v1);
			Bitmap bg2 = BitmapFactory.decodeStream(inputStream2, null, getBitmapOptions(1));
			closeStream(inputStream2);
			host_pic.setImageBitmap(bg2);

		} else {

			new AsyncTask<String, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(String... params) {
					return getBitmapFromURL(params[0], 2);
				}

				protected void onPostExecute(Bitmap result) {
					host_pic.setImageBitmap(result);
					super.onPostExecute(result);
				}

			}.execute(imageUrl);
		}
	}

	/**
	 * Returns null when opening or reading the connection throws IOException.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl, int scare) {
		Bitmap bitmap = null;

		try {
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap bitmap1 = BitmapFactory.decodeStream(input, null, getBitmapOptions(scare));
			closeStream(input);
			connection.disconnect();

			BitmapCircle bc = new BitmapCircle();
			bc.toRoundBitmap(bitmap1);
			bitmap = bc.toRoundBitmap(bitmap1);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private static void closeStream(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Grid adapter over stickerList: one cell per entry, with the position used as both item and
	 * id, and each cell's image loaded by URL through the shared ImageLoader.
	 */
	class ItemAdapter extends BaseAdapter {
		private HashMap Piclist;

		@Override
		public int getCount() {
			return stickerList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when no recycled view is given; recycled cells reuse the
			// ImageView kept in their tag.
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(R.layout.grid_item_1, parent, false);
				holder = new ViewHolder();
				holder.sticker = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Looks up the URL by the position's string key, matching the keys that getStickerInfo
			// wrote.
			imageLoader.displayImage((String) (stickerList.get(Integer.toString(position))), holder.sticker, options, animateFirstListener);

			return convertView;

		}

		private class ViewHolder {

			public TextView text;
			public ImageView sticker;

		}


	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading in this process. The
	 * static list is shared by every listener instance, so later loads of the same URI are set
	 * without animation.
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
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				displayedImages.add(imageUri);
			}
		}
	}


}
