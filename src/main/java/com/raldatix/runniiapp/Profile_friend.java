/*
 * Shows a user's profile screen from an Account passed as a JSON extra: the header views are
 * filled at once, then background threads post JSON to server endpoints for fans, current
 * missions, medals, achievements and the follow relationship. Most threads pull one field out of
 * the response and pass it in a Message to a Handler created with the activity, so all view
 * updates happen on the UI thread. Each follow-button action (insert, delete, update) ends by
 * querying the relationship again, so the button's label and click action are rebuilt from server
 * state after every change. The shared `account` field must be set by GetParameter before any of
 * these threads or handlers run, and `friendship` is forwarded to the achievement list screen.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import com.raldatix.bean.Achievements;
import com.raldatix.bean.FriendList;
import com.raldatix.bean.FriendListId;
import com.raldatix.bean.Medal;
import com.raldatix.bean.Mission;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.RUNNiiLevel;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Profile_friend extends FragmentActivity {
	/**
	 * Indexed by the digit characters that show_label builds. Index 0 is the blank image, used to
	 * fill label slots that have no interest.
	 */
	private int[] label_pic = { R.drawable.noimg,
			R.drawable.btn_label_running_on, R.drawable.btn_label_slimming_on,
			R.drawable.btn_label_friends_on,
			R.drawable.btn_label_competition_on,
			R.drawable.btn_label_encourage_on, R.drawable.btn_label_challenge_on };
	/**
	 * gridView holds the medal icons (grid2) and gridView_pic holds the achievement icons (grid).
	 */
	private GridView gridView, gridView_pic;
	private Account account;
	private int id;
	private group_medal group;
	private group_pic group2;
	private TextView tv_events, tv_countrating, tv_countMedal, tv_countfans,
			tv_rating, tv_slogan, tv_showtotalDist, tv_fans,
			tv_follow;
	private Button btn_more, btn_follow;
	/**
	 * Becomes 1 for the host's own profile or when the relationship check finds status 2, and 0
	 * otherwise. It is passed as the "ship" extra when opening the achievement list.
	 */
	private int friendship = 0;
	private ListView listview;
	private ImageView l1, l2, l3;
	/**
	 * Both lists are rebuilt by their handlers and hold at most six items each. A grid position
	 * indexes straight into them, because the grid adapters wrap these same lists.
	 */
	protected ArrayList medal_list, pic_list;
	/**
	 * The field group_medal has the same name as the inner adapter class. In
	 * `group_medal.setVisibility(...)` the field wins, while `new group_medal()` names the class.
	 */
	private RelativeLayout group_achievements, group_medal;
	private TextView tv_name;
	private ImageView img_level, img_profile;
	private ScrollView Scrollview;
	/**
	 * This is the process-wide loader singleton. It is configured in findview before either grid
	 * adapter asks it for an image.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_view3);

		// findview must run first, because showProfile writes into the views it looks up.
		findview();
		showProfile();
	}

	// Draws the profile from the "account" extra. Profile_main overrides it to fetch that first.
	protected void showProfile() {
		// This sets `account`, which every following call reads. If the extra is missing or cannot
		// be parsed, `account` stays null and the next line throws.
		GetParameter();
		API_GetFans();
		GetMissionList(account.getSerialNo());// 任務
		API_GetMedalList(account.getSerialNo());// 獎牌

		// Serial numbers are compared with the host id stored in preferences. For another user's
		// profile, the relationship check decides whether achievements are fetched as a friend.
		// The host's own profile hides the follow button and fetches achievements with friend
		// visibility.
		if (account.getSerialNo() != getHost()) {
			ConfirmFriendship(account.getSerialNo());
			// This is set now, but the ConfirmFriendship thread writes 0 or 1 again when its
			// response arrives.
			friendship = 1;
		} else {
			btn_follow.setBackgroundResource(R.drawable.noimg);
			friendship = 1;
			GetAchievementList0(getHost(), true);
		}

		// This runs right away, before any of the background requests have added rows or grids.
		Scrollview.fullScroll(ScrollView.FOCUS_UP);
	}

	private void GetParameter() {

		Bundle bundle = this.getIntent().getExtras();
		// Precondition: the intent must carry extras, or getExtras returns null and this line
		// throws.
		id = bundle.getInt("id");
		String account_json = bundle.getString("account");

		if (account_json != null) {
			try {
				Gson gson = new Gson();
				Account a = gson.fromJson(account_json, Account.class);
				account = a;

				setUserpic(a.getImage());
				tv_name.setText(a.getName());

				if (a.getSlogan() != null)
					tv_slogan.setText(a.getSlogan());
				if (a.getInterest() != null)
					show_label(a.getInterest());

				// Concatenating with "" turns the rating into a String, so setText does not read
				// it as a string resource id.
				tv_countrating.setText(a.getEstimate() + "");
				// The total distance is truncated to an int before conversion, and the converted
				// value is shown as a float between the localized "total" and "km" strings.
				tv_showtotalDist.setText(getText(R.string.index_total)
						.toString()
						+ " "
						+ new UnitTrans().MeterToKm2(a.getTotalDistance()
								.intValue()).floatValue()
						+ " "
						+ getText(R.string.index_km).toString());
				// This second relationship query sends the host as serialNo and the owner as
				// friendSerialNo, the opposite order from ConfirmFriendship. Its response drives
				// the follow button.
				if (a.getSerialNo() != getHost()) {
					API_ConfirmFriendship(a.getSerialNo());
				}

				img_level.setBackgroundResource(new RUNNiiLevel()
						.runniiBadge(a.getAccountStatus()));

			} catch (Exception e) {

				// Any failure is only printed, and the views keep whatever the layout gave them.
				System.out.println(e.getMessage());
			}
		}

	}

	/**
	 * Reads the interest value as a bit mask: when bit k (counting from 0) is set, digit k+1 is
	 * appended to "0". Example: 5 (binary 101) gives "013", which has length 3, so l1 shows
	 * label_pic[1], l2 shows label_pic[3] and l3 is blank. No bits set shows the running-off
	 * label. With four or more bits set, the length is over 4 and no image is changed.
	 */
	private void show_label(int ing_interest) {
		// Each line isolates one bit: dividing by 2^k shifts bit k down to the lowest position,
		// and % 2 keeps only that bit.
		int interest1 = ing_interest % 2;
		int interest2 = ing_interest / 2 % 2;
		int interest3 = ing_interest / 4 % 2;
		int interest4 = ing_interest / 8 % 2;
		int interest5 = ing_interest / 16 % 2;
		int interest6 = ing_interest / 32 % 2;
		int interest7 = ing_interest / 64 % 2;
		int interest8 = ing_interest / 128 % 2;

		// The leading "0" makes a[0] always the blank index, so slots with no interest fall back
		// to label_pic[0].
		String s = "0";

		if (interest1 == 1)
			s = s + "1";
		if (interest2 == 1)
			s = s + "2";
		if (interest3 == 1)
			s = s + "3";
		if (interest4 == 1)
			s = s + "4";
		if (interest5 == 1)
			s = s + "5";
		if (interest6 == 1)
			s = s + "6";
		if (interest7 == 1)
			s = s + "7";
		if (interest8 == 1)
			s = s + "8";

		int number = s.length();
		char[] a = s.toCharArray();

		if (number == 1) {
			l1.setBackgroundResource(R.drawable.btn_label_running_off);
			l2.setBackgroundResource(R.drawable.noimg);
			l3.setBackgroundResource(R.drawable.noimg);
		} else if (number == 2) {
			// With one interest, only l1 shows a label and l2 and l3 take the blank at a[0].
			l1.setBackgroundResource(label_pic[Integer.parseInt(Character
					.toString(a[1]))]);
			l2.setBackgroundResource(label_pic[Integer.parseInt(Character
					.toString(a[0]))]);
			l3.setBackgroundResource(label_pic[Integer.parseInt(Character
					.toString(a[0]))]);
		} else if (number == 3) {
			l1.setBackgroundResource(label_pic[Integer.parseInt(Character
					.toString(a[1]))]);
			l2.setBackgroundResource(label_pic[Integer.parseInt(Character
					.toString(a[2]))]);
			l3.setBackgroundResource(label_pic[Integer.parseInt(Character
					.toString(a[0]))]);
		} else if (number == 4) {
			l1.setBackgroundResource(label_pic[Integer.parseInt(Character
					.toString(a[1]))]);
			l2.setBackgroundResource(label_pic[Integer.parseInt(Character
					.toString(a[2]))]);
			l3.setBackgroundResource(label_pic[Integer.parseInt(Character
					.toString(a[3]))]);

		}

	}

	/**
	 * Opens a full-screen dialog for one medal. The text layout depends on the medal type, and the
	 * image is downloaded in the background.
	 */
	private void Dialog_ShowAchieve(final Medal m) {
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);// 去掉dialog的标题
		dialog.setContentView(R.layout.dialog_achieve);// 不能缺少setContentView步骤
		ImageView img = (ImageView) dialog.findViewById(R.id.img);
		Button btn_back = (Button) dialog.findViewById(R.id.back);
		TextView tv_name = (TextView) dialog.findViewById(R.id.name);
		Button btn_share = (Button) dialog.findViewById(R.id.share);

		TextView tv_time = (TextView) dialog.findViewById(R.id.time);
		TextView tv_mission_time = (TextView) dialog
				.findViewById(R.id.mission_time);
		tv_time.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/trade.ttf"));

		TextView date = (TextView) dialog.findViewById(R.id.date);
		date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));

		tv_name.setText(m.getTitle());

		UnitTrans tran = new UnitTrans();
		// Turns the duration in seconds into hours, minutes and seconds. Example: 3725 gives 1, 2
		// and 5, shown as "01:02:05". Hours of 10 or more get a leading space instead of a zero,
		// so 36000 shows " 10:00:00".
		int hour = m.getDuration().intValue() / 3600;
		int minute = (m.getDuration().intValue() % 3600) / 60;
		int second = (m.getDuration().intValue() % 3600) % 60;
		String showtime = "";
		if (hour < 10)
			showtime = "0" + hour;
		else
			showtime = " " + hour;
		if (minute < 10)
			showtime = showtime + ":0" + minute;
		else
			showtime = showtime + ":" + minute;
		if (second < 10)
			showtime = showtime + ":0" + second;
		else
			showtime = showtime + ":" + second;

		Calendar setFromGMT = new GMTTranfer().showDateFromGMT(m.getTimes());
		int day = setFromGMT.get(Calendar.DATE);
		// Calendar months start at 0, so 1 is added. dateshow ends up as the year, a slash and a
		// two-digit month, for example "/03" for month 3. The day is read but not used.
		int month = setFromGMT.get(Calendar.MONTH) + 1;
		int year = setFromGMT.get(Calendar.YEAR);
		String dateshow_2 = new GMTTranfer().showDatewithyyyymmdd(m.getTimes());
		String dateshow = String.valueOf(year) + "/";
		if (month < 10)
			dateshow = dateshow + "0" + String.valueOf(month);
		else
			dateshow = dateshow + month;

		// Type 9 shows a distance record with a year/month date, and type 8 shows a count of
		// active days. Every other type shows distance plus duration with the full date from
		// showDatewithyyyymmdd.
		if (m.getType().intValue() == 9) {
			tv_mission_time.setText(R.string.title_my_record);
			date.setText(dateshow);
			tv_time.setText(tran.MeterToKm(m.getDistance().intValue()) + " " + "KM");
		} else if (m.getType().intValue() == 8) {
			tv_mission_time.setText(R.string.title_my_activeday);
			tv_time.setText(m.getRecord() + " "
					+ getText(R.string.index_days).toString());
			date.setText(dateshow);
		} else {
			tv_mission_time.setText(R.string.index_my_record);
			tv_time.setText(getText(R.string.title_dist_events).toString()
					+ ":" + tran.MeterToKm(m.getDistance().intValue()) + " " + "KM,\n"
					+ getText(R.string.index_duration));
			// Appends the formatted hh:mm:ss after the duration label that the previous line set.
			tv_time.setText(tv_time.getText().toString() + ":" + showtime);
			date.setText(dateshow_2);
		}

		// The image is downloaded at full sample size off the UI thread. onPostExecute sets it on
		// the UI thread, and the result is null if the download failed.
		new AsyncTask<String, Void, android.graphics.Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				return getBitmapFromURL(params[0], 1);
			}

			@Override
			protected void onPostExecute(final Bitmap result) {
				img.setImageBitmap(result);
				super.onPostExecute(result);
			}
		}.execute(m.getImageUrl());

		// The dialog is shown straight away, and the medal image appears when the AsyncTask
		// finishes.
		dialog.show();

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/* google analytic */
	@SuppressWarnings("unused")
	private void GA(String str) {
		// Get tracker.
		Tracker t = GoogleAnalytics.getInstance(this).newTracker(
				"UA-00000000-0");

		// Set screen name.
		t.setScreenName(str);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Downloads a bitmap at sample size 1 and returns it unmodified. It returns null on any
	 * IOException.
	 */
	public static Bitmap getBitmapFromURL(String src, int i) {
		Bitmap img_result = null;
		try {
			URL myFileUrl = new URL(src);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap mBitmap = BitmapFactory.decodeStream(is, null,
					getBitmapOptions(1)); // 1~3 -> 1~1/9
			is.close();
			conn.disconnect();
			img_result = mBitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img_result;
	}

	/**
	 * Precondition: the "host" preference must hold an integer string, or parseInt throws.
	 * Background threads call this too, to build their request bodies.
	 */
	public int getHost() {
		String r = getSharedPreferences("account", 0).getString("host", "eer");
		int s = Integer.parseInt(r);
		return s;
	}

	public String getHostName() {
		String s = getSharedPreferences("db_runnii", 0).getString("name", "eer");
		return s;
	}

	/**
	 * A null URL shows the bundled placeholder, decoded at half width and height. Any other URL is
	 * downloaded as a circular bitmap on an AsyncTask and set when it finishes.
	 */
	private void setUserpic(String src) {
		if (src == null) {
			InputStream inputStream2 = this.getResources().openRawResource(
					R.drawable.pic_nobody_v1);
			Bitmap bg2 = BitmapFactory.decodeStream(inputStream2, null,
					getBitmapOptions(2));
			img_profile.setImageBitmap(bg2);
		} else {
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {
					String threadurl = params[0];
					Bitmap mBitmap = getBitmapFromURL(threadurl);
					return mBitmap;
				}

				@Override
				protected void onPostExecute(final Bitmap result) {
					img_profile.setImageBitmap(result);
					super.onPostExecute(result);
				}
			}.execute(src);
		}
	}

	public void show_info(String s) {
		android.widget.Toast.makeText(getApplicationContext(), s,
				android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * Downloads at sample size 2, so half width and height, then crops the result to a circle with
	 * BitmapCircle. It returns null on any IOException.
	 */
	private static Bitmap getBitmapFromURL(String src) {
		Bitmap img_result = null;
		try {
			URL myFileUrl = new URL(src);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap mBitmap = BitmapFactory.decodeStream(is, null,
					getBitmapOptions(2));
			is.close();
			conn.disconnect();
			// mBitmap 產生圓形圖片
			BitmapCircle bc = new BitmapCircle();
			bc.toRoundBitmap(mBitmap);

			img_result = bc.toRoundBitmap(mBitmap);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return img_result;
	}

	/**
	 * inSampleSize n decodes at 1/n of the width and height, so 2 keeps a quarter of the pixels.
	 * The purgeable flags let older Android releases reclaim the decoded pixels under memory
	 * pressure.
	 */
	public static BitmapFactory.Options getBitmapOptions(int sample_size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = sample_size;
		return options;
	}

	/**
	 * Asks whether the host has a relationship row with the profile owner as serialNo. The answer
	 * decides whether achievements are loaded with friend visibility. Only status 2 counts as a
	 * friend, and friendship is written from this worker thread.
	 */
	private void ConfirmFriendship(final int id) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = new URL_Table().confirmFriendList();
				Bundle myBundle = new Bundle();
				HashMap account = new HashMap();
				account.put("serialNo", id);
				account.put("friendSerialNo", getHost());

				Gson g = new Gson();
				String jst = g.toJson(account);

				String activeResult ;
				try {
					activeResult = HttpUtile.sendJsonContent(url, jst);
					String data = new JSONObject(activeResult)
							.getString("friendList");
					// org.json's getString returns the text "null" for a JSON null, which is why
					// the code compares against that string.
					if (data.equals("null")) {
						GetAchievementList0(id, false);
						friendship = 0;
					} else {
						Gson gson = new Gson();
						FriendList f = gson.fromJson(data, FriendList.class);
						if (f.getStatus() == 2) {
							friendship = 1;
							GetAchievementList0(id, true);// isFriend = true;
						} else {
							friendship = 0;
							GetAchievementList0(id, false);// isFriend = false;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Posts the owner's serial number and forwards the response's "dataList" text to Friend_List
	 * for counting.
	 */
	private void API_GetFans() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = new URL_Table().getAllRelationWithHost();
				HashMap dataMap = new HashMap();
				dataMap.put("serialNo", account.getSerialNo());
				Gson g = new Gson();
				String hostid = g.toJson(dataMap);

				Bundle myBundle = new Bundle();
				try {
					String activeResult = HttpUtile.getHtmlByPost(url, hostid);
					String data = new JSONObject(activeResult)
							.getString("dataList");
					if (activeResult != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);

					Friend_List.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Counts fans: each row with status 2 counts, and so does any other row where the owner is on
	 * the friendSerialNo side. Example: one row with status 2, one with status 1 naming the owner
	 * as friend, and one with status 1 naming the owner as serialNo gives "2".
	 */
	private Handler Friend_List = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equals("null")) {
				tv_countfans.setText("0");
			} else {

				try {
					int n = 0;
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					List list = (List) gson.fromJson(jsonstring,
							new TypeToken<List<FriendList>>() {
							}.getType());
					Iterator itr = list.iterator();
					while (itr.hasNext()) {
						FriendList i = (FriendList) itr.next();
						if (i.getStatus() == 2) {
							n++;
						} else {
							if (i.getId().getFriendSerialNo() == account
									.getSerialNo()) {
								n++;
							}
						}
					}
					tv_countfans.setText(n + "");

				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};

	/**
	 * Lists the missions that have not ended yet. Each title starts with the start date as "MM/dd"
	 * and is followed directly by the mission name, for example "03/07" + name. After the adapter
	 * is set, the list height is fixed so every row shows inside the ScrollView. A "null" response
	 * leaves the list unchanged.
	 */
	private Handler mHandler_mission = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle myBundle = msg.getData();
			String jsonstring = myBundle.getString("response");
			boolean result = jsonstring.equalsIgnoreCase("null");
			try {
				if (!result) {
					int n = 0;
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();// 1995-12-05
																// 20:22:21
					ArrayList pic_list = new ArrayList();
					HashMap<String, Object> hm = new HashMap<String, Object>();
					// "Now" comes from GMTTranfer with argument 0. Missions whose end date is not
					// strictly after this moment are skipped.
					Date now2 = new GMTTranfer().setGMTdate(0);
					List list = (List) gson.fromJson(jsonstring,
							new TypeToken<List<Mission>>() {
							}.getType());
					Iterator itr = list.iterator();
					while (itr.hasNext()) {
						Mission i = (Mission) itr.next();
						if (now2.before(i.getEndDate())) {
							Calendar setFromGMT = new GMTTranfer()
									.showDateFromGMT(i.getStartDate());
							int day = setFromGMT.get(Calendar.DATE);
							int month = setFromGMT.get(Calendar.MONTH) + 1;
							int year = setFromGMT.get(Calendar.YEAR);
							int hour = setFromGMT.get(Calendar.HOUR);
							String dateshow = "";
							if (month < 10)
								dateshow = "0" + month;
							else
								dateshow = month + "";
							if (day < 10)
								dateshow = dateshow + "/0" + day;
							else
								dateshow = dateshow + "/" + day;

							hm = new HashMap<String, Object>();
							hm.put("title", dateshow + i.getMissionName());
							n++;
							pic_list.add(hm);
						}

					}
					// An empty result still sets an adapter with no rows, so the list height
					// becomes zero.
					listview.setAdapter(adapterlist(pic_list));
					setListViewHeightBasedOnChildren(listview);
				}

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

		}
	};

	private void GetMissionList(final int id) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMyMissionList();
				HashMap dataMap = new HashMap();
				dataMap.put("accountSerialNo", id);
				Gson g = new Gson();
				String jst = g.toJson(dataMap);

				try {
					String activeResult = HttpUtile.getHtmlByPost(path, jst);

					String data = new JSONObject(activeResult)
							.getString("dataList");
					if (activeResult != null) {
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
		t.start();
	}

	/**
	 * Binds each map's "title" value to R.id.title in the list_mission2 row layout.
	 */
	private SimpleAdapter adapterlist(ArrayList listRunner) {
		SimpleAdapter mSListAdapter = new SimpleAdapter(this, listRunner,
				R.layout.list_mission2, new String[] { "title" }, new int[] {
						R.id.title });
		return mSListAdapter;
	}

	/**
	 * Gives the list a fixed height equal to all rows plus the dividers between them. Example: 3
	 * rows of 60 px with a 2 px divider give 180 + 2 * 2 = 184 px. With no rows the result is
	 * zero.
	 */
	private static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height and not
			// one limited by the parent.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Posts the owner's serial number and hands the response's "dataList" text to mHandler_medal.
	 */
	private void API_GetMedalList(final int id) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle myBundle = new Bundle();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("accountSerialNo", id);
				String path = new URL_Table().getMedalList();
				Gson g = new Gson();
				String jstring = g.toJson(dataMap);
				try {
					String activeResult = HttpUtile.getHtmlByPost(path, jstring);

					String data = new JSONObject(activeResult)
							.getString("dataList");
					if (activeResult != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_medal.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Counts every medal for the total but keeps only the first six for the grid. Example: 9
	 * medals show "9" in the count and six icons. While fewer than six are kept, n equals no, so
	 * add(n, i) always appends at the end of the list.
	 */
	private Handler mHandler_medal = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			int n = 0, no = 0;
			if (jsonstring.equalsIgnoreCase("null")) {
				tv_countMedal.setText("0");
			} else {
				try {
					medal_list = new ArrayList();
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();// 1995-12-05
																// 20:22:21
					Type type = new TypeToken<List<Medal>>() {
					}.getType();
					List list = (List) gson.fromJson(jsonstring, type);
					Iterator itr = list.iterator();
					while (itr.hasNext()) {
						Medal i = (Medal) itr.next();
						if (no < 6) {
							medal_list.add(n, i);
							no++;
						}
						n++;
					}
					tv_countMedal.setText(n + "");

					// With no medals, the group stays hidden and the "more" button gets no label
					// and no click action.
					if (no > 0) {
						btn_more.setText(R.string.btn_more);
						btn_more.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								to_Medal_list(account.getSerialNo());
							}
						});

						group = new group_medal();
						group.setMission(medal_list);
						setGridView(group, no);
						group_medal.setVisibility(View.VISIBLE);
						gridView.setOnItemClickListener(itemlistener);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};

	/**
	 * Position maps straight to medal_list, which the grid adapter also wraps. Medals whose title
	 * is "0" do not open a dialog.
	 */
	private OnItemClickListener itemlistener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int posistion,
				long ID) {
			Medal m = (Medal) medal_list.get(posistion);
			if (!m.getTitle().equalsIgnoreCase("0"))
				Dialog_ShowAchieve(m);
		}

	};

	/* push friendlist */
	private void API_ConfirmFriendship(final int id) {
		// Posts the host as serialNo and the owner as friendSerialNo, then sends the "friendList"
		// text to mHandler_friendship. That handler rebuilds the follow button.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = new URL_Table().confirmFriendList();
				Bundle myBundle = new Bundle();
				HashMap account = new HashMap();
				account.put("serialNo", getHost());
				account.put("friendSerialNo", id);

				Gson g = new Gson();
				String jst = g.toJson(account);
				try {
					String activeResult = HttpUtile.sendJsonContent(url, jst);

					String data = new JSONObject(activeResult)
							.getString("friendList");
					if (activeResult != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);

					mHandler_friendship.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * No row means the host can follow: the button inserts a status 1 row with the host as
	 * serialNo. If the host started the row, the button reads unfollow. With status 2 it deletes
	 * the row and inserts one in the reverse direction; otherwise it only deletes. If the owner
	 * started the row, status 2 is downgraded to 1, and any other status is raised to 2.
	 */
	private Handler mHandler_friendship = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {
				tv_follow.setText(R.string.btn_follow);
				btn_follow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inertFreindList(account.getSerialNo(), getHost());
					}
				});

			} else {
				try {
					Gson gson = new Gson();
					final FriendList f = gson.fromJson(jsonstring,
							FriendList.class);
					final int status = f.getStatus();
					if (f.getId().getSerialNo() == getHost()) {
						if (status == 2) {
							tv_follow.setText(R.string.btn_unfollow);
							btn_follow
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Delete and insert start separate threads with no
											// fixed order between them. Each one's handler queries
											// the relationship again when it finishes.
											deteleFriend(f);
											inertFreindList(getHost(),
													account.getSerialNo());
										}
									});
						} else {
							tv_follow.setText(R.string.btn_unfollow);
							btn_follow
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											deteleFriend(f);
										}
									});

						}
					} else {
						if (status == 2) {
							tv_follow.setText(R.string.btn_unfollow);
							btn_follow
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											updateFriend(f, 1);
										}
									});

						} else {
							tv_follow.setText(R.string.btn_follow);
							btn_follow
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											updateFriend(f, 2);
										}
									});
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};

	/**
	 * A tap on any achievement icon opens the full achievement list for the owner.
	 */
	protected OnItemClickListener itemlistener2 = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int posistion,
				long ID) {
			to_achievements(account.getSerialNo());
		}

	};

	/**
	 * Lays the grid out as a single row: each item gets 82 dp plus 4 dp. Example: 6 items at
	 * density 2.0 give a width of 6 × 86 × 2 = 1032 px and columns of 164 px. The 10 px spacing is
	 * in raw pixels.
	 */
	private void setGridView(group_medal group, int size) {// grid
		int length = 82;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(10);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size);
		gridView.setAdapter(group);

	}

	/**
	 * The delete response is ignored. The handler only queries the relationship again so the
	 * follow button matches the server.
	 */
	private Handler delete = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			try {
				API_ConfirmFriendship(account.getSerialNo());
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	};

	/**
	 * isFriend goes into the message bundle so the handler can filter entries. If the response is
	 * null, the key is left out and getBoolean reads false.
	 */
	private void GetAchievementList0(final int id, final boolean isFriend) {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle myBundle = new Bundle();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("accountSerialNo", id);
				String path = new URL_Table().getAchieveBySerialNo();
				Gson g = new Gson();
				String jstring = g.toJson(dataMap);

				try {
					String activeResult = HttpUtile.getHtmlByPost(path, jstring);

					String data = new JSONObject(activeResult)
							.getString("dataList");
					if (activeResult != null) {
						myBundle.putString("response", data);
						myBundle.putBoolean("isfriend", isFriend);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_achievement.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Skips type 4 entries and entries with a null heart. Friends see up to six of the rest,
	 * others see only entries whose authority is true, also capped at six. Example: 8 entries, 2
	 * of type 4, friend viewer, all with hearts gives six icons. n and no rise together, so add(n,
	 * i) appends.
	 */
	private Handler mHandler_achievement = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			boolean isFriend = msg.getData().getBoolean("isfriend");
			boolean result = jsonstring.equalsIgnoreCase("null");
			int n = 0, no = 0;
			try {
				if (!result) {
					pic_list = new ArrayList();
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();// 1995-12-05
																// 20:22:21
					Type type = new TypeToken<List<Achievements>>() {
					}.getType();
					List list = (List) gson.fromJson(jsonstring, type);
					Iterator itr = list.iterator();
					while (itr.hasNext()) {
						Achievements i = (Achievements) itr.next();
						if (i.getType().intValue() != 4) {
							if (i.getHeart() != null) {
								if (isFriend) {
									if (no < 6) {
										no++;
										pic_list.add(n, i);
										n++;
									}
								} else {

									if (i.getAuthority()) {
										if (no < 6) {
											no++;
											pic_list.add(n, i);
											n++;
										}
									}
								}
							}
						}

					}
					if (no > 0) {
						group2 = new group_pic();
						group2.setMission(pic_list);
						setGridView2(group2, no);
						group_achievements.setVisibility(View.VISIBLE);
						gridView_pic.setOnItemClickListener(itemlistener2);
					}
				}

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	};

	/* setGridView */
	private void setGridView2(group_pic group, int size) {// grid
		int length = 82;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView_pic.setLayoutParams(params);
		gridView_pic.setColumnWidth(itemWidth);
		gridView_pic.setHorizontalSpacing(10);
		gridView_pic.setStretchMode(GridView.NO_STRETCH);
		gridView_pic.setNumColumns(size);
		gridView_pic.setAdapter(group);

	}

	/**
	 * The first argument becomes friendSerialNo and the second becomes serialNo, and status is
	 * always 1. "follow" is true only when the insert succeeds and the host is the serialNo side.
	 * That flag triggers a notification. The follow click passes (owner, host), so it notifies;
	 * the reverse insert after unfollow does not.
	 */
	private void inertFreindList(final int firendserialno, final int serialno) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String path = new URL_Table().insertFreindList();
				FriendList friendlist = new FriendList();
				FriendListId friendlistid = new FriendListId();
				friendlistid.setFriendSerialNo(firendserialno);
				friendlistid.setSerialNo(serialno);
				friendlist.setId(friendlistid);
				friendlist.setStatus(1);
				HashMap dataMap = new HashMap();
				dataMap.put("friendList", friendlist);
				Gson g = new Gson();
				String jst = g.toJson(dataMap);
				Bundle myBundle = new Bundle();
				try {
					String activeResult = HttpUtile.sendJsonContent(path, jst);

					boolean flag = (new JSONObject(activeResult))
							.getBoolean("isSuccess");
					myBundle.putBoolean("follow", flag && serialno == getHost());

					Message msg = new Message();
					msg.setData(myBundle);

					insert_friendlsit.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/* dele */
	private void deteleFriend(final FriendList friendlist) {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String path = new URL_Table().deleteFriend();

				HashMap dataMap = new HashMap();
				dataMap.put("friendList", friendlist);
				Gson g = new Gson();

				String f = g.toJson(dataMap);

				Bundle myBundle = new Bundle();

				try {
					String activeResult = HttpUtile.getHtmlByPost(path, f);
					myBundle.putString("response", activeResult);
					Message msg = new Message();
					msg.setData(myBundle);
					delete.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

	}

	/**
	 * Sets the new status on the shared FriendList before serializing it. The object the click
	 * listener holds therefore keeps the new value. A non-null response makes conf query the
	 * relationship again.
	 */
	private void updateFriend(final FriendList f, final int status) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.upDateFriendList();
				f.setStatus(status);
				HashMap datamap = new HashMap();
				datamap.put("friendList", f);
				Gson g = new Gson();
				String jsonstring = g.toJson(datamap);

				try {
					String result = HttpUtile
							.getHtmlByPost(path, jsonstring);
					if (result != null) {
						myBundle.putString("response", result);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					conf.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	private Handler conf = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			// The relationship is only queried again when the update returned a body.
			if (!jsonstring.equals("null")) {
				try {
					API_ConfirmFriendship(account.getSerialNo());
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};

	private void to_Medal_list(int id) {

		Bundle bundle = new Bundle();
		Intent intent1 = new Intent();
		bundle.putInt("id", id);
		intent1.putExtras(bundle);
		intent1.setClass(this, A_ActivityMedalList.class);
		startActivity(intent1);
	}

	private void to_achievements(int id) {
		Bundle bundle = new Bundle();
		Intent intent1 = new Intent();
		bundle.putInt("id", id);
		// Passes the friendship value current at tap time, so the achievement list knows which
		// visibility to apply.
		bundle.putInt("ship", friendship);
		intent1.putExtras(bundle);
		intent1.setClass(this, Profile_main_achievelist.class);
		startActivity(intent1);
	}

	private void findview() {
		listview = (ListView) findViewById(R.id.listView);
		group_achievements = (RelativeLayout) findViewById(R.id.group1);
		// Both icon groups start hidden. The medal and achievement handlers reveal them only when
		// at least one item is found.
		group_achievements.setVisibility(View.GONE);
		group_medal = (RelativeLayout) findViewById(R.id.group2);
		group_medal.setVisibility(View.GONE);

		gridView = (GridView) findViewById(R.id.grid2);
		gridView_pic = (GridView) findViewById(R.id.grid);

		l1 = (ImageView) findViewById(R.id.level1);
		l2 = (ImageView) findViewById(R.id.level2);
		l3 = (ImageView) findViewById(R.id.level3);

		tv_showtotalDist = (TextView) findViewById(R.id.show_totaldist);
		img_profile = (ImageView) findViewById(R.id.img);
		img_level = (ImageView) findViewById(R.id.level);

		tv_name = (TextView) findViewById(R.id.name);
		tv_countfans = (TextView) findViewById(R.id.count_fans);
		tv_fans = (TextView) findViewById(R.id.fans);
		tv_countrating = (TextView) findViewById(R.id.count_rating);
		tv_rating = (TextView) findViewById(R.id.rating);
		tv_name.setTypeface(tv_name.getTypeface(), Typeface.BOLD);
		tv_slogan = (TextView) findViewById(R.id.slogan);
		tv_follow = (TextView) findViewById(R.id.tv_follow);

		tv_countMedal = (TextView) findViewById(R.id.count_medals);
		btn_follow = (Button) findViewById(R.id.btn_follow);

		tv_follow.setTextColor(Color.rgb(73, 187, 158));

		tv_events = (TextView) findViewById(R.id.events);
		tv_events.setText(R.string.title_pre_events);

		btn_more = (Button) findViewById(R.id.more);

		TextView tv_total_Dist = (TextView) findViewById(R.id.history);
		tv_total_Dist.setText(R.string.label_totaldist);

		TextView tv_medal = (TextView) findViewById(R.id.my_medal);
		tv_medal.setText(R.string.btn_mymedal);

		tv_follow.setText(" ");
		tv_fans.setText(R.string.tab_friendlist_fans);
		tv_rating.setText(R.string.level_rating);

		tv_countrating.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/trade.ttf"));
		tv_countMedal.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/trade.ttf"));
		tv_countfans.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/trade.ttf"));

		/* image */
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noimg)
				.showImageForEmptyUri(R.drawable.noimg)
				.showImageOnFail(R.drawable.noimg).cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().build();
		// The loader uses a weak-reference memory cache and loads images in first-in, first-out
		// order. The stub, empty-URI and failure images all use the noimg drawable.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		imageLoader.init(config);

		Scrollview = (ScrollView) findViewById(R.id.scrollview1);
		setActionbar();
	}

	private void setActionbar() {

		// This uses the platform action bar, not a support one. It is replaced by a custom layout
		// with a back button that finishes the activity.
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.go);

		title.setText(" ");
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		go_btn.setBackgroundResource(R.drawable.noimg);

	}

	/**
	 * Tells the profile owner that the host has started following them. The message is "add,2,"
	 * followed by the host name. The JSON is built on the calling thread, and both the response
	 * and any failure are ignored.
	 */
	private void sendNotificationInvited(int serialNo, String hostName) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();// 1995-12-05 20:22:21
		final HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("receiverAccountSerialNo", serialNo);
		dataMap.put("senderAccountSerialNo", getHost());
		dataMap.put("message", "add,2," + hostName);

		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String path = new URL_Table().sendNotification();
				try {
					String jsonString2_submit = HttpUtile.getHtmlByPost(path,
							jsonString);
				} catch (Exception e) {

				}
			}
		});
		thread.start();
	}

	private Handler insert_friendlsit = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Bundle myBundle = msg.getData();
				// Refreshes the follow button, then notifies the owner that the host now follows
				// them, using the host's name from the db_runnii preferences.
				API_ConfirmFriendship(account.getSerialNo());
				if (myBundle.getBoolean("follow"))
					sendNotificationInvited(account.getSerialNo(), getHostName());
			} catch (Exception e) {

				System.out.println(e.getMessage());
			}

		}
	};

	// AnimateFirstDisplayListener

	private static class AnimateFirstDisplayListener2 extends
			SimpleImageLoadingListener {

		/**
		 * Shared by every listener instance in both adapters for the life of the process, so a URI
		 * only fades in the first time it is ever displayed. The list is synchronized because
		 * image loads finish on the loader's threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					new BitmapCircle();
					// Both branches round the corners with radius 25. Only the first display of a
					// URI also gets the 500 ms fade-in.
					imageView.setImageBitmap(BitmapCircle.toRoundCorner(
							loadedImage, 25));
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					new BitmapCircle();
					imageView.setImageBitmap(BitmapCircle.toRoundCorner(
							loadedImage, 25));
				}
				displayedImages.add(imageUri);
			}
		}
	}

	/**
	 * Adapter over the achievement list that loads each icon through the shared image loader.
	 * setMission must be called before the adapter is attached, or getCount throws on the null
	 * list. getItem returns the position, not the element.
	 */
	class group_pic extends BaseAdapter {
		private ArrayList groupList;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener2();

		public group_pic() {
		}

		public void setImg(HashMap img) {

		}

		public void setMission(ArrayList list) {
			groupList = list;
		}

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Reuses the holder stored in the view's tag for recycled cells, so findViewById runs
			// only once per inflated cell.
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.grid_item_group,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) v.findViewById(R.id.image);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			final Achievements a = (Achievements) groupList.get(position);

			imageLoader.displayImage(a.getImageUrl(), holder.image, options,
					animateFirstListener);

			return v;
		}

		private class ViewHolder {
			public ImageView image;
		}

	}

	/**
	 * Same adapter pattern as group_pic, but over medals. The item click listener reads medal_list
	 * directly instead of calling getItem.
	 */
	class group_medal extends BaseAdapter {
		private ArrayList groupList;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener2();

		public group_medal() {
		}

		public void setImg(HashMap img) {

		}

		public void setMission(ArrayList list) {
			groupList = list;
		}

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.grid_item_group,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) v.findViewById(R.id.image);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			final Medal m = (Medal) groupList.get(position);
			imageLoader.displayImage(m.getImageUrl(), holder.image, options,
					animateFirstListener);

			return v;
		}

		private class ViewHolder {
			public ImageView image;
		}
	}
}
