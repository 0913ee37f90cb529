/*
 * Shows one joined mission as a tabbed screen, built from the mission JSON passed in the launching
 * intent. GetParameter parses that mission, adds an info tab whose content depends on the mission
 * type, a status tab and, by type, forum and rank tabs, and fills a header with the mission name,
 * an end notice or the days left. Background threads call the server for team names, which go into
 * the "team_name" preferences under index keys, and for the runner's mission info, which a Handler
 * turns into a URL for the shared WebView. For types above 13 an upload dialog lets the user pick
 * and crop an image, posts it to imgur and sends the returned link as an achievement record.
 * Nested adapters draw ranking, sticker-grid, live-status and forum rows from the lists and
 * account maps given to their setters.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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
import com.raldatix.bean.AchievementsId;
import com.raldatix.bean.CodeMapping;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionForumShow;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the mission tabs; the fragments named in the tab specs reach mission data
 * through getMission, getMissionNo and the public helpers here.
 */
public class A_ActivityPage extends FragmentActivity {

	/**
	 * Set up in onCreate against R.id.realtabcontent; GetParameter then adds every tab, so setup
	 * must come first.
	 */
	private FragmentTabHost fragmentTabHost;

	/**
	 * Tab labels, each stored by its getViewSetting variant: tab1 is status, tab2 forum, tab3
	 * info, tab4 rank. A label stays null when its tab is not added, for example tab4 unless the
	 * rank tab exists.
	 */
	private TextView tab1;
	private TextView tab2;
	private TextView tab3;
	private TextView tab4;
	private TextView show_date;
	private int dm_w;
	private int dm_h;
	private SharedPreferences team_name;
	/**
	 * Mission parsed in GetParameter; read later by the handlers, the adapters, the share dialog
	 * and the upload path, so they need GetParameter to have succeeded.
	 */
	private MyMissionList My_mission;
	private WebView myWebView;
	private ProgressBar bar;
	private int missionNo;
	/**
	 * Raw string extra from the intent, a JSON object whose "mymissionlist" member holds the
	 * mission itself.
	 */
	private String missionDate;
	private ImageView img_banner;
	private DisplayImageOptions options;
	private DisplayImageOptions option2;
	/**
	 * Process-wide image loader singleton, configured in findView and used by every adapter's
	 * displayImage call.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Sent as the "token" member of the achievement request, separate from the account token that
	 * getToken reads.
	 */
	private String pulic_token = "runnii";
	private Lang lang;
	/**
	 * Language index from the "db_runnii" preferences; 0 picks the second team-name description
	 * and also selects texts from Lang and GMTTranfer.
	 */
	private int langIs;
	private ImageView uploadPic;
	/**
	 * Link of the last uploaded image; Dialog_UpLoadPici clears it and mHandler_test sets it, and
	 * the dialog's done button refuses to submit while it is null.
	 */
	private String img_url ;
	private Button btnUpload;
	/**
	 * Request codes sent to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/**
	 * Files under the external storage root, named when the activity object is built; tempFile is
	 * the camera crop source and tempFile2 receives the cropped gallery image before upload.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	private File tempFile2 = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	private static final int CHOOSE_BIG_PICTURE = 4;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private static final int PHOTO_CUT = 3;
	/**
	 * Progress bar of the upload dialog; it stays null until Dialog_UpLoadPici runs, and
	 * onActivityResult and show_pic assume it was set there.
	 */
	private ProgressBar Progressbar2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before findView looks up the header, banner and WebView.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_memberlist3);
		setGA("A_ActivityMenberList");
		lang = new Lang();
		// Read before GetParameter, because API_GetTeamList chooses its team-name list by langIs.
		langIs = get_Lang();
		// Must run before GetParameter, which loads pages into myWebView and writes to show_date.
		findView();
		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		fragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		GetParameter();
	}

	/**
	 * Stores one string in the private "team_name" preferences and commits synchronously;
	 * API_GetTeamList calls it from its worker thread.
	 */
	private void input_String(String key, String name) {
		SharedPreferences.Editor sharedata = getSharedPreferences("team_name",
				0).edit();
		sharedata.putString(key, name);
		sharedata.commit();
	}

	/**
	 * The quoted IMG is a literal prefix, then date and time to the second, then ".jpg"; two calls
	 * in the same second give the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Returns a single space when the key is missing; ItemAdapter parses "isteams" as an int, so
	 * it needs API_GetTeamList to have stored that key first.
	 */
	public String getTeamName(String k) {
		SharedPreferences preferebce = getSharedPreferences("team_name", 0);
		String name = preferebce.getString(k, " ");
		return name;
	}

	/**
	 * Each getViewSetting variant inflates the same tab_mission3 layout and keeps its label in a
	 * different field, so the setTextColortype methods can recolor each tab later.
	 */
	private View getViewSetting(int s) {
		View v = getLayoutInflater().inflate(R.layout.tab_mission3, null);
		tab1 = (TextView) v.findViewById(R.id.label);
		tab1.setText(s);
		return v;
	}

	private View getViewSetting4(int s) {
		View v = getLayoutInflater().inflate(R.layout.tab_mission3, null);
		tab4 = (TextView) v.findViewById(R.id.label);
		tab4.setText(s);
		return v;
	}

	/**
	 * The forum tab starts gray; the other labels keep the layout's color until a setTextColortype
	 * method changes them.
	 */
	private View getViewSetting2(int s) {

		View v = getLayoutInflater().inflate(R.layout.tab_mission3, null);
		tab2 = (TextView) v.findViewById(R.id.label);
		tab2.setTextColor(Color.GRAY);
		tab2.setText(s);
		return v;
	}

	private View getViewSetting3(int s) {

		View v = getLayoutInflater().inflate(R.layout.tab_mission3, null);
		tab3 = (TextView) v.findViewById(R.id.label);
		tab3.setText(s);
		return v;
	}

	/**
	 * Argument order is status, info, forum; calling it when the forum tab was not added (types 12
	 * and 13) hits a null tab2.
	 */
	public void setTextColortype3(int a, int b, int c) {
		tab1.setTextColor(a);
		tab3.setTextColor(b);
		tab2.setTextColor(c);
	}

	public void setTextColortype2(int a, int b) {
		tab1.setTextColor(a);
		tab3.setTextColor(b);
	}

	/**
	 * Adds the rank label as the fourth argument, which exists only for type 10 or types from 22
	 * up.
	 */
	public void setTextColortype4(int a, int b, int c, int d) {
		tab1.setTextColor(a);
		tab3.setTextColor(b);
		tab2.setTextColor(c);
		tab4.setTextColor(d);
	}

	/**
	 * Parses the mission, starts the team-name request, and adds tabs in order info, status,
	 * forum, rank; the first tab added is the one shown at start. A JSONException stops everything
	 * after the parse, so no tabs or header are set.
	 */
	private void GetParameter() {
		// getExtras() is null when the intent carries no extras, so callers must pass the
		// "mymissionlist" string.
		missionDate = this.getIntent().getExtras().getString("mymissionlist");
		try {
			JSONObject JSO = new JSONObject(missionDate);
			String data = JSO.getString("mymissionlist");
			// The date format must match the server's form, or the start and end dates used for
			// the header come back unparsed.
			Gson gson = new GsonBuilder().setDateFormat(
					"yyyy-MM-dd HH:mm:ss").create();
			MyMissionList m = gson.fromJson(data, MyMissionList.class);
			missionNo = m.getMissionNo();
			My_mission = m;
			// Starts on a worker thread and returns at once; the team keys it writes may arrive
			// after the adapters first draw.
			API_GetTeamList(missionNo);
			// The info tab depends on the mission type: plain content, a fixed web page or a web page built from the mission info
			if (m.getType() < 12 ) {
				fragmentTabHost
						.addTab(
								fragmentTabHost.newTabSpec("list5").setIndicator(
										this.getViewSetting3(R.string.tab_mission_info)),
								activity_page_normal_content.class,
								null);
			}else if (m.getType() == 14) {
				// The rule holds two comma-separated URLs; the second is loaded when the mission
				// status is 2, the first otherwise, so a rule without a comma fails on the
				// status-2 branch.
				String[] url = m.getRule().split(",");
				if(My_mission.getStatus()==2){
					myWebView.loadUrl(url[1]);
				}else{
					myWebView.loadUrl(url[0]);
				}
				fragmentTabHost
				.addTab(
						fragmentTabHost.newTabSpec("list3").setIndicator(
								this.getViewSetting3(R.string.tab_mission_info)),
						activity_page_web.class,
						null);
			} else {
				// Types 12, 13 and above 14 get their info page by URL from the server response;
				// see mHandler_mission.
				API_GetMissionInfo();
				fragmentTabHost
				.addTab(
						fragmentTabHost.newTabSpec("list3").setIndicator(
								this.getViewSetting3(R.string.tab_mission_info)),
						activity_page_web.class,
						null);
			}
			fragmentTabHost
					.addTab(
							fragmentTabHost.newTabSpec("list1").setIndicator(
									this.getViewSetting(R.string.tab_mission_status)),
							activity_page_memberlist.class,
							null);					
			// Types 12 and 13 have no forum tab.
			if (m.getType() != 12 && m.getType() !=13 ) {
						fragmentTabHost
							.addTab(
									fragmentTabHost.newTabSpec("list2").setIndicator(
											this.getViewSetting2(R.string.tab_mission_forum)),
									activity_page_forum.class,
									null);
			}	

			// Only type 10 and types from 22 up get a rank tab.
			if (m.getType() == 10 || m.getType() >= 22) {

				fragmentTabHost
						.addTab(
								fragmentTabHost.newTabSpec("list4").setIndicator(
										this.getViewSetting4(R.string.tab_mission_rank)),
								activity_page_rank.class,
								null);

			}

			// Before the start date the header shows the mission name, after the end date the end
			// text, and in between the days left counted on the device calendar.
			if (new GMTTranfer().setGMTdate(0).before(m.getStartDate())) {
				show_date.setText(m.getMissionName());
			} else if (new GMTTranfer().setGMTdate(0).after(m.getEndDate())) {
				show_date.setText(R.string.index_end);
			} else {
				int dayofyear1 = 0;
				Calendar now = Calendar.getInstance();
				now.setTime(new Date());
				// Days left include today: the end's day of year minus today's day of year, plus
				// one.
				dayofyear1 = (new GMTTranfer().showDateFromGMT(m.getEndDate()).get(Calendar.DAY_OF_YEAR)
						- now.get(Calendar.DAY_OF_YEAR)+1);
				// Adds the length of each year from now up to the end's year; for example today at
				// day 360 of a 365-day year and the end at day 5 of the next gives 5 − 360 + 1 +
				// 365 = 11.
				for (Calendar y = (Calendar) now.clone(); y.get(Calendar.YEAR) < new GMTTranfer().showDateFromGMT(m.getEndDate()).get(Calendar.YEAR); y.add(Calendar.YEAR, 1)) dayofyear1 += y.getActualMaximum(Calendar.DAY_OF_YEAR);
				show_date.setText(lang.finalday(langIs) + " " + dayofyear1 + " "
						+ lang.finalday2(langIs)) ;
			}
				// Only types above 13 turn the R.id.btn2 button into an upload button that opens
				// the screenshot dialog.
				if(m.getType()>13){
					btnUpload = (Button) findViewById(R.id.btn2);
					btnUpload
					.setText(R.string.btn_upload);
			btnUpload.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog_UpLoadPici();
		
				}

			});
	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the account has no stored token; string concatenation in mHandler_mission
	 * then writes "null" into the URL.
	 */
	private String getToken() {
		SharedPreferences preferebce = getSharedPreferences("account", 0);
		String token = preferebce.getString("token", null);

		return token;
	}

	public MyMissionList getMission() {
		return My_mission;
	}

	public int getMissionNo() {
		return missionNo;
	}



	/**
	 * Downloads the banner on an AsyncTask and sets it from onPostExecute on the UI thread; a
	 * failed download sets a null bitmap.
	 */
	private void showBanner(String b) {

		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				return getBitmapFromURL(url);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				img_banner.setImageBitmap(result);
				super.onPostExecute(result);
			}
		}.execute(b);
	}

	/**
	 * Full-size decode (sample size 1) for plain images; returns null when the connection throws
	 * an IOException or the stream is not a decodable image.
	 */
	private Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(imageUrl);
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
	 * Builds a Facebook feed post with the mission name, its start and end as month/day text, the
	 * app link from Lang and the mission image; the dialog's result is not used.
	 */
	private void publishFeedDialog() {

		Calendar start_date = new GMTTranfer().showDateFromGMT(My_mission
				.getStartDate());
		String start="";

		// Month and day get a leading zero below 10, so each half is always two digits, a slash
		// and two digits.
		int start_date_date_int = start_date.get(Calendar.DATE);
		int start_date_month_int = start_date.get(Calendar.MONTH) + 1;
		if (start_date_month_int < 10) {
			start = "0" + start_date_month_int;
		} else {
			start = Integer.toString(start_date_month_int);
		}
		if (start_date_date_int < 10) {
			start = start + "/" + "0" + start_date_date_int;
		} else {
			start = start + "/" + start_date_date_int;
		}
		Calendar end_day = new GMTTranfer().showDateFromGMT(My_mission
				.getEndDate());
		String end="";
		int end_date_date_int = end_day.get(Calendar.DATE);
		int end_date_month_int = end_day.get(Calendar.MONTH) + 1;
		if (end_date_month_int < 10) {
			end = "0" + end_date_month_int;
		} else {
			end = Integer.toString(end_date_month_int);
		}
		if (end_date_date_int < 10) {
			end = end + "/" + "0" + end_date_date_int;
		} else {
			end = end + "/" + end_date_date_int;
		}
		Bundle params = new Bundle();
		params.putString("name", My_mission.getMissionName());
		params.putString("caption", "RUNNii app");
		params.putString("description", start + "~" + end);
		params.putString("link", new Lang().web());
		params.putString("picture", My_mission.getMissionImageUrl());

		// Uses the active session, so it must run after gofb has opened one.
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {

					}
				}).build();
		feedDialog.show();
	}

	/**
	 * Opens or resumes the Facebook session, allowing the login UI, and posts only once the
	 * callback reports an opened session.
	 */
	public void gofb() {
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					publishFeedDialog();
				}
			}
		});
	}

	/**
	 * Toasts go through the application context so they can be shown after the activity is gone.
	 */
	public void show_info(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	public void show_info2(int s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends one screen-view hit to Google Analytics under the given screen name on each call.
	 */
	private void setGA(String name) {

		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker(
				"UA-00000000-0");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Account serial of the signed-in user; a missing "host" preference falls back to a
	 * non-numeric default and parseInt throws NumberFormatException.
	 */
	public int getHost() {
		SharedPreferences pref = getSharedPreferences("account", 0);
		String host0 = pref.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}

	/**
	 * Language index for the whole screen; 0 when not set.
	 */
	public int get_Lang() {
		SharedPreferences preferebce2 = getSharedPreferences("db_runnii", 0);
		int Langis = preferebce2.getInt("lang", 0);
		return Langis;
	}

	/**
	 * Power value stored as text under "totalpower"; 2 when not stored, and it throws if the
	 * stored text is not an integer.
	 */
	public int initalPower() {
		SharedPreferences account = getSharedPreferences("account", 0);
		String p = account.getString("totalpower", "2");
		int powerValue = Integer.parseInt(p);
		return powerValue;
	}

	/**
	 * Treats the date as GMT wall time and adds the device zone's offset at that instant,
	 * returning a Calendar in the local zone; in a zone eight hours ahead of GMT the result is
	 * eight hours later.
	 */
	private Calendar showDateFromGMT(Date date) {

		Calendar end_fromsystem;
		end_fromsystem = Calendar.getInstance();
		end_fromsystem.setTime(date);

		Calendar loc_id = Calendar.getInstance();
		TimeZone tz = loc_id.getTimeZone();
		long gmtTime = end_fromsystem.getTime().getTime();
		long timezoneAlteredTime = gmtTime
				+ TimeZone.getTimeZone(tz.getID()).getOffset(gmtTime);
		Calendar loc_end = Calendar.getInstance(TimeZone.getTimeZone(tz.getID()));
		loc_end.setTimeInMillis(timezoneAlteredTime);
		return loc_end;
	}

	/**
	 * Fills a partner dialog with the account's name, rating, serial, slogan and total distance;
	 * the avatar is downloaded and rounded in the background, or a placeholder is used when there
	 * is no image.
	 */
	public void profile(Account a) {

		final Dialog dialog = new Dialog(A_ActivityPage.this,
				R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_getpartner);
		TextView show_name = (TextView) dialog.findViewById(R.id.content);
		TextView rating1 = (TextView) dialog.findViewById(R.id.rating);
		TextView id = (TextView) dialog.findViewById(R.id.id);
		TextView Slogan = (TextView) dialog.findViewById(R.id.slogan);
		TextView totaldist = (TextView) dialog.findViewById(R.id.totaldist);
		final ImageView Pic = (ImageView) dialog.findViewById(R.id.pic);
		// A null slogan leaves the field empty so the gray default hint shows.
		Slogan.setHintTextColor(Color.rgb(187, 187, 187));
		Slogan.setHint(R.string.default_slogan);

		if (a.getImage() == null) {
			Pic.setBackgroundResource(R.drawable.pic_nobody_v1);
		} else {
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {
					return getBitmapFromURL(params[0],1);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					Pic.setImageBitmap(result);
					super.onPostExecute(result);
				}
			}.execute(a.getImage());
		}
		if (a.getSlogan() != null) {
			Slogan.setText(a.getSlogan());
		}
		rating1.setText(Integer.toString(a.getEstimate()));
		show_name.setText(a.getName());
		id.setText("ID:" + a.getSerialNo());
		UnitTrans tran = new UnitTrans();
		// Total distance is in meters and is cut to an int before MeterToKm2 formats it.
		totaldist.setText(tran.MeterToKm2((int) a.getTotalDistance()) + " km");
		dialog.show();
	}
	/**
	 * Opens the screenshot upload dialog; it clears img_url and takes over Progressbar2, so each
	 * submission needs a fresh upload made from this dialog.
	 */
	public void Dialog_UpLoadPici() {
		final Dialog dialog = new Dialog(A_ActivityPage.this,
				R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_uploadpicrecrod);
		Button cancel = (Button) dialog.findViewById(R.id.btn1);
		Button done = (Button) dialog.findViewById(R.id.btn2);
		Button img = (Button) dialog.findViewById(R.id.pic4);
		TextView cont = (TextView) dialog.findViewById(R.id.addnew);
		Progressbar2 = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		Progressbar2.setVisibility(View.INVISIBLE);
		img_url = null;
		TextView title = (TextView) dialog.findViewById(R.id.text1);
		uploadPic = (ImageView) dialog.findViewById(R.id.pic3);
		title.setText(R.string.title_take_pic);
		// This replaces the text set just above, so the title shows the screenshot text.
		title.setText(R.string.cont_dialogupload_screenshot);
		cont.setText(R.string.btn_dialogupload_screenshot);
		
		img.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v ) {

			// Opens any image picker; the chosen item returns to onActivityResult as
			// PHOTO_REQUEST_GALLERY.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});

		cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		done.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// img_url is set only after the imgur upload finishes and mHandler_test runs, so
				// pressing done too early shows a prompt instead of sending.
				if (img_url == null) {
					Toast.makeText(
							getApplicationContext(),
							R.string.show_img,
							Toast.LENGTH_SHORT).show();
				} else {
					insertAchieve(My_mission.getMissionName(),
							My_mission.getMissionNo());
					dialog.cancel();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Back closes this screen at once instead of going through the default back handling.
	 */
	public boolean onKeyDown(int k, KeyEvent e) {
		if (k == KeyEvent.KEYCODE_BACK) {
			to_main();
			return true;
		} else {
			return super.onKeyDown(k, e);
		}
	}

	public void to_main() {
		finish();
	}
	
	/**
	 * Opens the friend profile with the given id and account in the extras.
	 */
	public void to_profile(int id,String account) {
		Intent intent = new Intent();
		intent.setClass(this, Profile_friend.class);

		Bundle bundle = new Bundle();

		bundle.putInt("id", id);
		bundle.putString("account", account);

		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Posts {"category":4,"code":missionNO} on a worker thread and stores the answer in the
	 * "team_name" preferences: "isteams" as "1" or "0", and each team name under its index.
	 * Exceptions are only logged, which leaves the earlier values in place.
	 */
	private void API_GetTeamList(final int missionNO) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
			
				String path = new URL_Table().getTeamName();
				HashMap dataMap = new HashMap();

				dataMap.put("category", 4);
				dataMap.put("code", missionNO);
				Gson g = new Gson();
				String jst = g.toJson(dataMap);

				try {
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					JSONObject activejson = new JSONObject(activeResult);
					String data = activejson.getString("codeMapping");
					
					// Cleared first, so a mission without a mapping does not keep an earlier
					// mission's flag.
					input_String("isteams","0");
					// getString returns the text "null" for a JSON null member, which marks a
					// mission without teams.
					if (data.equalsIgnoreCase("null")) {
						input_String("isteams","0");
					} else {
						input_String("isteams","1");
						CodeMapping c = g.fromJson(data, CodeMapping.class);
						c.getDescription2();
						String team_list;
						// Language 0 uses the second description, any other index the first.
						if (langIs == 0) {
							team_list = c.getDescription2();
						} else {
							team_list = c.getDescription1();
						}
						// Team names are stored under their index as key
						String[] split_line = team_list.split(",");
						int n = 0;
						for (String s : split_line) {
							input_String( Integer.toString(n), s);
							n++;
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
	 * Posts {"missionInfo":{id:{missionNo, accountSerialNo}}} for the current runner on a worker
	 * thread and passes the response's "missionInfo" member to mHandler_mission, whose
	 * handleMessage runs on the main thread that created it.
	 */
	private void API_GetMissionInfo() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionInfo();
				String data;
				String jsonString;
				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();
				missioninfoid.setMissionNo(My_mission.getMissionNo());
				// getHost runs on the worker thread, so a non-numeric host ends the request before
				// it is sent.
				missioninfoid.setAccountSerialNo(getHost());
				missioninfo.setId(missioninfoid);
				
				HashMap dataMap = new HashMap();
				dataMap.put("missionInfo", missioninfo);
				Gson g = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				
				try {
					jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject jsonObject = new JSONObject(jsonString);
					// getString throws when the member is missing, so no message is sent in that
					// case.
					data = jsonObject.getString("missionInfo");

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
	
	// Builds the mission page URL from the runner's mission info and loads it
	private Handler mHandler_mission = new Handler() {
		// Runs on the main thread, so loading the WebView here is allowed; a "null" response
		// leaves the WebView as it is.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			
			// The text "null" stands for a runner without mission info.
			if (!jsonstring.equalsIgnoreCase("null")) {
				try {
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					MissionInfo missioninfo = gson.fromJson(jsonstring,
							MissionInfo.class);

					// The mission's note is used as the page base, and the query adds user id,
					// mission number, token and the runner's status, stage, distance, calories,
					// duration and group; the note must not already carry a query string.
					String url = My_mission.getNote() + "?uid=" + getHost()
							+ "&msid=" + My_mission.getMissionNo() + "&token="+getToken()+"&status="
							+ missioninfo.getStatus() + "&stage=" + missioninfo.getStage() 
							+ "&dist=" + missioninfo.getDistance() + "&kcal=" + missioninfo.getCalories()
							+ "&dur=" + missioninfo.getDuration() + "&group=" + missioninfo.getGroupNo();
					myWebView.loadUrl(url);	
				} catch (Exception e) {
					Log.d("note","fail");
					System.out.println(e.getMessage());
				}

			}

		}
	};
	
	

	/**
	 * Builds the achievement record for the uploaded image on the calling thread, serializes it
	 * with the server's date format and posts it on a worker thread; the reply goes to the achieve
	 * handler, and a failed post shows nothing.
	 */
	private void insertAchieve(String title, int missionNo) {
		Achievements ach = new Achievements();
		AchievementsId achid = new AchievementsId();
		ach.setDistance(getHost());
		ach.setDuration(getHost());
		HashMap dataMap = new HashMap();
		// The record's time comes from GMTTranfer.setGMTdate(0), as in the header checks in
		// GetParameter.
		Date d = new GMTTranfer().setGMTdate(0);
		achid.setTimes(d);
		achid.setAccountSerialNo(3);
		ach.setId(achid);
		ach.setType(1);
		ach.setMissionNo(missionNo);
		ach.setLocation("0,0");
		ach.setRecord("/");
		ach.setTitle(title);
		// img_url has already been checked as not null by the dialog's done button.
		ach.setImageUrl(img_url);
		ach.setHeart(getHost());
		ach.setAuthority(false);
		ach.setNote("0");

		Gson gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();

		dataMap.put("achievements", ach);
		dataMap.put("token", pulic_token);

		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				String path = new URL_Table().insertAchievewithToken();
				try {
					Bundle myBundle = new Bundle();
					String result = HttpUtile.getHtmlByPost(path, jsonString);

					if (jsonString != null) {
						myBundle.putString("response", result);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					achieve.sendMessage(msg);

				} catch (Exception e) {

				}
			}
		});

		thread.start();
	}
	
	/**
	 * Shows a success toast when the reply's isSuccess is true and the record-used toast when it
	 * is false; an unparsable reply shows nothing.
	 */
	private Handler achieve = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Boolean d;
			String jsoninfo = msg.getData().getString("response");
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(jsoninfo);
				d = jobj.getBoolean("isSuccess");
				
				if(d){
					Toast.makeText(
							getApplicationContext(),
							R.string.show_updatesuccess,
							Toast.LENGTH_SHORT).show();
				}else{
				Toast.makeText(
						getApplicationContext(),
						R.string.show_record_used,
						Toast.LENGTH_SHORT).show();	
				}			
			} catch (Exception e) {
				
			}
		
		}
	};

	/**
	 * Hides the action bar, sets up the image loader and the header views, and prepares the
	 * WebView; GetParameter and the handlers depend on the views found here.
	 */
	private void findView() {

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.hide();
	
		
		// Avatar options: one placeholder for loading, empty and failed images; memory and disk
		// caching; RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic_nobody_v1)
				.showImageForEmptyUri(R.drawable.pic_nobody_v1)
				.showImageOnFail(R.drawable.pic_nobody_v1).cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		imageLoader.init(config);

		option2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic_nobody_v1)
				.showImageForEmptyUri(R.drawable.pic_nobody_v1)
				.showImageOnFail(R.drawable.pic_nobody_v1).cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().build();

		ImageLoaderConfiguration config2 = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(option2)
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Both configurations go to the same singleton, and the adapters always pass options
		// explicitly on each displayImage call.
		imageLoader.init(config2);
		team_name = getSharedPreferences("team_name", 0);

		this.show_date = (TextView) this.findViewById(R.id.finish);
		this.img_banner = (ImageView) this.findViewById(R.id.image);
		show_date.setTextColor(Color.WHITE);
		DisplayMetrics dm = new DisplayMetrics();
		// Screen size in pixels is kept in dm_w and dm_h.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;

		myWebView = (WebView) this.findViewById(R.id.webview);
		bar = (ProgressBar) this.findViewById(R.id.myProgressBar);
		// Mission pages need JavaScript and DOM storage; wide viewport with overview mode fits the
		// page to the screen width.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.requestFocus();
		myWebView.setScrollbarFadingEnabled(true);
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setBackgroundColor(Color.WHITE);
		myWebView.getSettings().setLoadWithOverviewMode(true);

		myWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The bar is hidden when loading finishes and shown again when a new load reports
				// progress below 100.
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
		// Setting a WebViewClient keeps links opening inside this WebView instead of handing them
		// to a browser.
		myWebView.setWebViewClient(new MyWebViewClient());

	}

	/**
	 * Used for avatars: decodes at full size, then returns the round version from BitmapCircle;
	 * null when the download throws an IOException.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl,int scare) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap bitmap1 = BitmapFactory.decodeStream(input, null,
					getBitmapOptions(1));
			input.close();
		        BitmapCircle bc=new BitmapCircle();
		        bc.toRoundBitmap(bitmap1);
		    	bitmap =  bc.toRoundBitmap(bitmap1);
	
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
	 * inSampleSize divides each side, so 2 turns a 600×600 image into 300×300; the purgeable flags
	 * let older Android versions reclaim the decoded pixels.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked; each case reacts only to the request code and the returned
		// data.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			startPhotoZoom(Uri.fromFile(tempFile));
			break;
		// The picked image's URI is turned into a file path by the method that fits the Android
		// version, then sent to the crop screen; on 19 and up a failed lookup falls back to the
		// content URI.
		case PHOTO_REQUEST_GALLERY:

			if (data != null) {
				if (Build.VERSION.SDK_INT < 11) {
					String realPath;
					realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(this,
							data.getData());
					Uri uriFromPath = Uri
							.fromFile(new File(realPath));
					this.getPic(uriFromPath);

				}
				else if (Build.VERSION.SDK_INT < 19) {
					String realPath = RealPathUtil.getRealPathFromURI_API11to18(
							this, data.getData());
					Uri uriFromPath = Uri
							.fromFile(new File(realPath));
					this.getPic(uriFromPath);
				}

				else {

					try {
						String realPath = RealPathUtil.getRealPathFromURI_API19(
								this, data.getData());

						Uri uriFromPath = Uri.fromFile(new File(realPath));

						this.getPic(uriFromPath);
						// The dialog's bar shows from here until show_pic hides it.
						Progressbar2.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						this.getPic(data.getData());
					}

				}
			}

			break;
		// The camera crop returns its bitmap in the "data" extra, because startPhotoZoom asks for
		// return-data.
		case PHOTO_CUT:
			if (data != null) {
				sentPicToNext(data);
			}
			break;
		// The gallery crop wrote a JPEG to tempFile2; it is decoded, uploaded, and then the file
		// is deleted.
		case CHOOSE_BIG_PICTURE:
			if (data != null) {
				ContentResolver cr = this.getContentResolver();
				if (Uri.fromFile(tempFile2) != null) {
					try {
						InputStream in = cr
								.openInputStream(Uri.fromFile(tempFile2));
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						updateImage(bitmap);
						tempFile2.delete();
						Progressbar2.setVisibility(View.VISIBLE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Square crop of the camera file to 600×600, returned inside the result intent and handled as
	 * PHOTO_CUT.
	 */
	private void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_CUT);
	}

	/**
	 * Square crop to 600×600 written to tempFile2 as JPEG instead of returned inline, and handled
	 * as CHOOSE_BIG_PICTURE.
	 */
	private void getPic(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(tempFile2));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}


	/**
	 * Uploads the bitmap from the "data" extra and deletes tempFile; without extras nothing
	 * happens.
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();

		if (bundle != null) {

			Bitmap photo = bundle.getParcelable("data");
			try {
				updateImage(photo);
				tempFile.delete();
				
			} catch (Exception e) {
				e.getStackTrace();
			}

		}
	}

	/**
	 * Turns the bitmap into base64 PNG text and uploads it to imgur on a worker thread; the link
	 * from the reply goes to mHandler_test. PNG is lossless, so the quality value 80 has no
	 * effect.
	 */
	public void updateImage(Bitmap bitmap) {

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		// DEFAULT base64 adds line breaks to the encoded text.
		final String imageString = new String(Base64.encodeToString(byteArray,
				Base64.DEFAULT));
		// Uploads the image to imgur and hands the resulting link to mHandler_test
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String path = "https://api.imgur.com/3/upload.json";
				// The imgur client id is read from a string resource.
				String imgur_id = (getText(R.string.imgur_key)).toString();
				Bundle myBundle = new Bundle();

				try {
					String jsonString = HttpUtile.image(path, imgur_id,
							imageString);
					JSONObject json2 = new JSONObject(jsonString);
					// The link is read from the reply's "data" object; a missing member throws and
					// no message is sent.
					String data = json2.getString("data");
					json2 = new JSONObject(data);

					String link = json2.getString("link");
					if (jsonString != null) {
						myBundle.putString("response", link);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_test.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private Handler mHandler_test = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");

			// The preview is shown before img_url is stored; if show_pic throws, img_url stays
			// null and done keeps refusing to submit.
			if (!jsoninfo.equalsIgnoreCase("null")) {
			
				try {
					show_pic(jsoninfo);
					img_url = jsoninfo;

				} catch (Exception e) {

				}

			}

		}
	};


	/**
	 * "null" shows the bundled noimg picture at half size; any other value is downloaded on an
	 * AsyncTask. The dialog's progress bar is hidden as soon as this returns, before the download
	 * ends.
	 */
	private void show_pic(String b) {
		if(b.equalsIgnoreCase("null")){
			InputStream inputStream2 = this.getResources().openRawResource(
					R.drawable.noimg);
			Bitmap bg2 = BitmapFactory.decodeStream(inputStream2, null,
					getBitmapOptions(2));
			 uploadPic.setImageBitmap(bg2);
		}else{
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				return getBitmapFromURL(url);
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				uploadPic.setImageBitmap(result);
				super.onPostExecute(result);
			}
		}.execute(b);
		}
		Progressbar2.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Uses the default decision, so every URL loads in this WebView.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * The displayed-URI list is static, so it is shared by every adapter using this listener for
	 * the rest of the process; a URI fades in over 500 ms only the first time it is shown, and
	 * both branches show the round version.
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
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					Bitmap s = loadedImage;
			        BitmapCircle bc=new BitmapCircle();
			    	Bitmap b =  bc.toRoundBitmap(s);
					imageView.setImageBitmap(b);
					FadeInBitmapDisplayer.animate(imageView, 500);
				}else{
					Bitmap s = loadedImage;
			        BitmapCircle bc=new BitmapCircle();
			    	Bitmap b =  bc.toRoundBitmap(s);
					 imageView.setImageBitmap(b);
				}
				// Adds again on every display, so a URI shown repeatedly appears several times in
				// the list.
				displayedImages.add(imageUri);
			}
		}
	}
	/**
	 * Same behavior as AnimateFirstDisplayListener, but with its own list, so URIs tracked by one
	 * do not affect the other.
	 */
	private static class AnimateFirstDisplayListener2 extends
	SimpleImageLoadingListener {
		
		static final List<String> displayedImages2 = Collections
				.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages2.contains(imageUri);
				if (firstDisplay) {
					Bitmap s = loadedImage;
					BitmapCircle bc=new BitmapCircle();
					Bitmap b =  bc.toRoundBitmap(s);
					imageView.setImageBitmap(b);
					FadeInBitmapDisplayer.animate(imageView, 500);
				}else{
					Bitmap s = loadedImage;
					BitmapCircle bc=new BitmapCircle();
					Bitmap b =  bc.toRoundBitmap(s);
					imageView.setImageBitmap(b);
				}
				displayedImages2.add(imageUri);
			}
		}
	}


	/**
	 * Ranking rows: position gives the rank, the first three get medal icons and bars, and the
	 * account map is keyed by the serial number as a String.
	 */
	class ItemAdapter extends BaseAdapter {
		private  ArrayList ateam ;
		private HashMap account;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public int getCount() {
			return ateam.size();
		}

		public void setMissionListA(ArrayList m) {
			this.ateam = m;
		}

		public void setAccount(HashMap a) {
			this.account = a;
		}

		/**
		 * Both item and id are just the position; the rows themselves come from ateam.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.list_mission_rank,
						parent, false);
				holder = new ViewHolder();
				holder.pic = (ImageView) view.findViewById(R.id.image);
				holder.bar = (ImageView) view.findViewById(R.id.bar);
				holder.name = (TextView) view.findViewById(R.id.dist);
				holder.dist = (TextView) view.findViewById(R.id.dist_1);
				holder.rank = (TextView) view.findViewById(R.id.rank);
				holder.rank1 = (ImageView) view.findViewById(R.id.rank1);
				holder.team = (TextView) view.findViewById(R.id.team);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.rank.setText(Integer.toString(position + 1));

			MissionInfo mm = (MissionInfo) ateam.get(position);
			// A missing key gives null and the name lookup below then throws, so every runner in
			// ateam needs an account entry.
			final Account aa = (Account)account.get(Integer.toString(mm.getId().getAccountSerialNo()));
			 
			holder.rank.setText(Integer.toString(position + 1));

			if (position + 1 == 1) {
				holder.rank1
						.setBackgroundResource(R.drawable.icon_rank1);
				holder.bar
				.setBackgroundResource(R.drawable.bar_rank1);
			} else if (position + 1 == 2) {
				holder.rank1.setBackgroundResource(R.drawable.icon_rank2);
				holder.bar
				.setBackgroundResource(R.drawable.bar_rank2);
			} else if (position + 1 == 3) {
				holder.rank1.setBackgroundResource(R.drawable.icon_rank3);
				holder.bar
				.setBackgroundResource(R.drawable.bar_rank3);
			} else {
				holder.rank1.setBackgroundResource(R.drawable.noimg);
				holder.bar.setBackgroundResource(R.drawable.noimg);
			}

			holder.name.setText(aa.getName());
			// With teams present, the team name is read under the runner's group number as key,
			// matching the indexes written by API_GetTeamList.
			if (Integer.parseInt(getTeamName("isteams")) == 1) {
				holder.team.setText(getTeamName(Integer.toString(mm.getGroupNo())));
			} else {
				holder.team.setText(" ");
			}

			UnitTrans tran =new UnitTrans();
			String info = "";
			// Layout types 0 and 1 show the distance in km, type 2 the stage with the days text,
			// any other type an empty string.
			switch (new Mission().layout_type(My_mission.getType())) {
			case 0:
				info = tran.MeterToKm2(mm.getDistance()) + " km";
				break;
			case 1:
				info = tran.MeterToKm2(mm.getDistance()) + " km";
				break;
			case 2:
				info = mm.getStage() + " "
						+ getText(R.string.index_days).toString();
				break;
			default:
				break;
			}
			holder.dist.setText(info);
			Typeface typeface = Typeface.createFromAsset(getAssets(),
					"fonts/trade.ttf");
			holder.dist.setTypeface(typeface);
			imageLoader.displayImage(aa.getImage(), holder.pic, options,
					animateFirstListener);

			return view;
		}

		private class ViewHolder {

			public ImageView pic;
			public TextView rank;
			public TextView dist;
			public TextView team;
			public TextView name;
			public ImageView rank1;
			public ImageView bar;
		}


	}

	/**
	 * Sticker grid: status 2 or 4 shows the finish icon, all other cases the empty image.
	 */
	class ItemAdapter2 extends BaseAdapter {
		private ArrayList ateam;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public int getCount() {
			return ateam.size();
		}

		public void setMissionListA(ArrayList m) {
			this.ateam = m;
		}

		private HashMap account;

		public void setAccount(HashMap a) {
			this.account = a;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.grid_item4, parent,
						false);
				holder = new ViewHolder();
				holder.sticker = (ImageView) view.findViewById(R.id.image);
				holder.icon = (ImageView) view.findViewById(R.id.image4);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}
			MissionInfo mm = (MissionInfo) ateam.get(position);
			if(mm.getStatus()==2){
				holder.icon.setBackgroundResource(R.drawable.icon_finish);
			}else if(mm.getStatus()==4){
				holder.icon.setBackgroundResource(R.drawable.icon_finish);
			}else if (mm.getFinishTime() != null) {
				Calendar now = Calendar.getInstance();
				int run_d = showDateFromGMT(
						mm.getFinishTime()).get(Calendar.DAY_OF_YEAR);
				int now_d = now.get(Calendar.DAY_OF_YEAR);
				if ( run_d == now_d) {
					holder.icon.setBackgroundResource(R.drawable.noimg);
				} else {
					holder.icon.setBackgroundResource(R.drawable.noimg);
				}
			} else {
				holder.icon.setBackgroundResource(R.drawable.noimg);
			}
			
			// Looked up with the Integer serial, so the map given to this adapter must use Integer
			// keys, unlike ItemAdapter's String keys.
			Account a = (Account) account.get(mm.getId().getAccountSerialNo());
			imageLoader.displayImage(a.getImage(), holder.sticker, options,
					animateFirstListener);

			return view;
		}

		private class ViewHolder {
			public ImageView icon;
			public ImageView sticker;
			public TextView text;

		}



	}

	/**
	 * Live status rows: a status text or a mission-specific total, plus how long ago the runner
	 * finished.
	 */
	class ItemAdapter3 extends BaseAdapter {
		private ArrayList ateam;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public int getCount() {
			return ateam.size();
		}

		public void setMissionListA(ArrayList m) {
			this.ateam = m;
		}

		private HashMap account;

		public void setAccount(HashMap a) {
			this.account = a;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.list_mission_now,
						parent, false);
				holder = new ViewHolder();
				holder.pic = (ImageView) view.findViewById(R.id.image);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.dist = (TextView) view.findViewById(R.id.dist);
				holder.date = (TextView) view.findViewById(R.id.date);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			MissionInfo mm = (MissionInfo) ateam.get(position);

			// Like ItemAdapter2, this map must use Integer serials as keys.
			Account a = (Account) account.get(mm.getId().getAccountSerialNo());

			holder.name.setText(a.getName());
			holder.name.setTextColor(Color.GRAY);
			UnitTrans tran = new UnitTrans();
			// Status 0 and 2 have fixed texts; any other status shows a total, or the status-1
			// text when no distance has been recorded yet.
			if(mm.getStatus()==0){
				holder.dist.setText(R.string.index_runner_status_0);
			}else if(mm.getStatus()==2){
				holder.dist.setText(R.string.index_runner_status_2);
			} else {
				new Mission();
				if (mm.getDistance() > 0) {
					String info ;
					// The remainder rules are checked before the exact types: types 2, 16, 30 show
					// calories, types 5, 19, 33 show the stage as time, then 22 shows time, 12
					// nothing, 13 a score, and the rest distance in km.
					if (My_mission.getType()%14 == 2) {
						info = getText(R.string.label_totalca)
								.toString()
								+ " : "
								+ mm.getCalories()
								+ " kcal";
					} else if (My_mission.getType()%14 == 5) {
						info = getText(
								R.string.label_totaltime)
								.toString()
								+ " : "
								+ mm.getStage()
								;
					} else if (My_mission.getType() == 22) {
						info = getText(
								R.string.label_totaltime)
								.toString()
								+ " : "
								+ mm.getStage()
								;
					} else if (My_mission.getType() == 12) {
						info = " ";
					} else if (My_mission.getType() == 13) {
						info = getText(R.string.label_totalscore)
								.toString() +" : "+ tran.MeterToKm2((int)mm.getDistance());
					}
					else
					 {
						info = getText(R.string.label_totaldist2)
								.toString()
								+ " : "
								+ tran.MeterToKm2((int)mm.getDistance())
								+ " km";
					} 
					holder.dist.setText(info);
				} else {
					holder.dist.setText(R.string.index_runner_status_1);
				}
			}

			GMTTranfer gmt = new GMTTranfer();
			// getFinishTime must not be null here, unlike ItemAdapter2, which checks for it.
			Calendar check_in = gmt.showDateFromGMT(mm.getFinishTime());
			// Only the hour-of-day fields are compared: finishing at hour 9 and viewing at hour 15
			// gives 6 and the hours-ago text, while the same hour gives the just-now text.
			final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - check_in.get(Calendar.HOUR_OF_DAY);
			if (hour == 0) {
				holder.date.setText(R.string.index_just);
			} else {
				holder.date.setText(hour
						+ getText(R.string.index_hour_age)
								.toString());
			}
			imageLoader.displayImage(a.getImage(), holder.pic, options,
					animateFirstListener);

			return view;
		}

		private class ViewHolder {
			public TextView name;
			public TextView dist;
			public TextView date;
			public ImageView pic;

		}

	}

	/**
	 * Forum rows show the poster's name, message, avatar and a post time made relative by
	 * GMTTranfer.getDayBetweenDate in the current language.
	 */
	class ItemAdapterForum extends BaseAdapter {

		private ArrayList forum;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public void setList(ArrayList f) {
			this.forum = f;
		}

		@Override
		public int getCount() {
			return forum.size();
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
				view = getLayoutInflater().inflate(R.layout.list_forum, parent,
						false);
				holder = new ViewHolder();
				holder.username = (TextView) view.findViewById(R.id.name);
				holder.usermsg = (TextView) view.findViewById(R.id.msg);
				holder.senddate = (TextView) view.findViewById(R.id.date);
				holder.userimage = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			MissionForumShow m = (MissionForumShow) forum.get(position);
			// Post time converted to local time; the padded hour and minute text built from it is
			// not shown in the row.
			Calendar postTime = new GMTTranfer().showDateFromGMT(m.getPostTime());
			
			int postTime_date = postTime.get(Calendar.DATE);
			int postTime_month = postTime.get(Calendar.MONTH);
			String postTime_month2 = Integer.toString((postTime_month + 1));
			int postTime_year = postTime.get(Calendar.YEAR);
			
			int postTime_min = postTime.get(Calendar.MINUTE);
			String postTime_min2 = "00";
			if (postTime_min < 10) {
				postTime_min2 = "0" + postTime_min;
			} else {
				postTime_min2 = Integer.toString(postTime_min);
			}
			int postTime_24hour = postTime.get(Calendar.HOUR_OF_DAY);
			String postTime_24hour2 = "00";
			if (postTime_24hour < 10) {
				postTime_24hour2 = "0" + postTime_24hour;
			} else {
				postTime_24hour2 = Integer.toString(postTime_24hour);
			}
			String transDate2day = new GMTTranfer().getDayBetweenDate(
					m.getPostTime(), langIs);
			holder.username.setText(m.getName());
			holder.usermsg.setText(m.getMessage());
			holder.senddate.setText(transDate2day);
			imageLoader.displayImage(m.getImage(), holder.userimage, options,
					animateFirstListener);
			return view;
		}

		private class ViewHolder {

			public TextView username;
			public TextView usermsg;
			public TextView senddate;
			public ImageView userimage;

		}
	}
}
