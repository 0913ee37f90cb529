/*
 * Draws the current month as a calendar in a FrameLayout, placing each element by margins computed
 * from a 720x1280 design grid scaled to the screen. onActivityCreated reads the screen size, then
 * synchronously draws the date header, the weekday row and the day numbers. It then starts two
 * background threads that post JSON to the server. Their Handlers parse the returned lists and add
 * mission and daily-run markers over the day cells. Views added later sit above earlier ones, so
 * the markers cover the plain numbers. Tapping a run marker opens a daily summary dialog, and the
 * history button hands off to runnii_main.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.MyMissionList;
import com.raldatix.bean.RunningInfo;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class runnii_record extends Fragment {

	/**
	 * Host activity, set in onAttach and used for settings, title, network status, account data
	 * and navigation.
	 */
	private runnii_main main;
	private Lang lang;
	private FrameLayout frame;
	/**
	 * 0 selects MonthZN for the header month; any other value selects MonthEN.
	 */
	private int langIs;
	/**
	 * Pixel size of the default display, filled by findview; view_circle and view_normal divide
	 * these by 720 and 1280 to get scale factors.
	 */
	private int dm_w;
	private int dm_h;
	/**
	 * Both month arrays are indexed directly by Calendar.MONTH, so index 0 is January.
	 */
	private String[] MonthEN = { "Jan.", "Feb.", "Mar.", "Apr.", "May",
			"Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec." };
	private String[] MonthZN = { "1 \u6708", "2 \u6708", "3\u6708",
			"4\u6708", "5\u6708", "6 \u6708", "7 \u6708", "8 \u6708",
			"9 \u6708", "10 \u6708", "11 \u6708", "12 \u6708" };

	@Override
	// 記錄 runnii_main 的instance
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not runnii_main; every later
		// call on main relies on it.
		main = (runnii_main) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.runnii_record, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first, since view_circle and view_normal read dm_w and dm_h and every element
		// is added to frame.
		findview();
		lang = new Lang();
		// The language setting defaults to 0, so Chinese month names are shown unless another
		// value is stored.
		langIs = main.output_int("lang", 0);
		main.setTitle(lang.calender(langIs));
		main.setButton();
		main.setButton1();
		GA("runnii_record");
		// The strip at design y 186 and 70 high lies behind the weekday letters drawn at y 190,
		// and is added before Calendersetting so that it draws beneath them.
		ImageView bg = new ImageView(getActivity());
		bg.setLayoutParams(view_normal(46, 186, 620, 70));
		bg.setBackgroundResource(R.drawable.bg_week);
		frame.addView(bg);
		// The day numbers are laid out before either request returns, so the markers added by the
		// Handlers land on top of them.
		Calendersetting();
		GetMyMissionList();
		// Only the running-info request waits on the network check; the mission request above is
		// started either way, and a failure there just prints a stack trace.
		if (main.NetWorkStatus()!=null) {
			GetRunningInfoList(Integer.toString(main.getHost()));
		}else {
			Toast.makeText(getActivity(), R.string.show_disconnectnet, Toast.LENGTH_SHORT).show();
		}
		userRecord();
	}
	/**
	 * Builds a tracker on each call and sends one screen-view hit under the given screen name.
	 */
	private void GA(String screenName) {
		Tracker mTracker = GoogleAnalytics.getInstance(getActivity())
				.newTracker("UA-00000000-0");
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private void userRecord() {
		Button btn = new Button(getActivity());
		btn.setLayoutParams(view_circle(135, 840, 450, 90));

		TextView tv = new TextView(getActivity());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		tv.setText(R.string.title_history);
		tv.setTextColor(Color.WHITE);
		// The label uses the same rectangle as the button and is added after it, so the text is
		// drawn over the button background.
		tv.setLayoutParams(view_circle(135, 840, 450, 90));
		tv.setGravity(Gravity.CENTER);

		btn.setBackgroundResource(R.drawable.btn_record_v1);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				main.setEvent1("Main_toHistory");
				main.to_runningRecord();
			}
		});

		frame.addView(btn);
		frame.addView(tv);
	}

	/**
	 * Places a 71x71 mission badge shifted up and left by 2 design units, so it is centred over
	 * the 67x67 day cell at (loc_x, loc_y). Tapping it passes the mission name to main.show_info.
	 */
	private void missionLoc(int loc_x, final int loc_y, final String url,
			final String name, final String note) {
		final int x = loc_x - 2;
		final int y = loc_y - 2;
		final UnitTrans trans = new UnitTrans();
		Button btn = new Button(getActivity());
		btn.setLayoutParams(view_circle(x, y, 71, 71));
		btn.setBackgroundResource(R.drawable.btn_mission_date);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				main.show_info(name);
			}
		});

		frame.addView(btn);
	}

	/**
	 * Adds a tappable marker for one day's summed runs. dist is in metres, t is in seconds, and
	 * day is the zero-padded day of the month.
	 */
	private void executionLoc(int loc_x, final int loc_y, final int dist,
			final int t, final int cal, final String day) {
		final int x = loc_x;
		final int y = loc_y;
		final UnitTrans trans = new UnitTrans();
		final float distance_k = trans.MeterToKm(dist);
		// For t = 3725 this gives 1 h, 2 min, 5 s, formatted as "1:02:05". Hours are not padded,
		// so 36000 becomes "10:00:00".
		final int hour = (t / 3600);
		final int min = (t % 3600) / 60;
		final int sec = ((t % 3600) % 60);
		String s;
		if (min < 10)
			s = hour + ":0" + min;
		else
			s = hour + ":" + min;
		if (sec < 10)
			s = s + ":0" + sec;
		else
			s = s + ":" + sec;
		final String time = s;

		// The date combines the current year and month with the given day. This holds only because
		// the running-info Handler passes days of the current month alone.
		final Calendar c = Calendar.getInstance();
		int m = c.get(Calendar.MONTH) + 1;
		String mm;
		mm = m < 10 ? ("0" + m) : Integer.toString(m);
		final String dd = c.get(Calendar.YEAR) + "/" + mm + "/" + day;
		final String pace = trans.MinKM2(dist, t);
		Button btn = new Button(getActivity());
		btn.setLayoutParams(view_circle(x, y, 67, 67));
		btn.setBackgroundResource(R.drawable.sport_day_v1);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				main.setEvent1("Main_Daily");
				Show_RunningInfo(Float.toString(distance_k),Integer.toString(cal), time, pace,dd);
			}
		});
		frame.addView(btn);
		TextView tv = new TextView(getActivity());
		// Integer division truncates, so 5400 m shows "5K" and anything under 1000 m shows "0K".
		// The label is added after the button so it sits on top.
		int d = dist / 1000;
		tv.setText(d + "K");
		tv.setLayoutParams(view_normal(x, y, 67, 67));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		frame.addView(tv);
	}

	/**
	 * Marks today as a day with runs: the 83x83 view is offset by 8 because (83 - 67) / 2 = 8,
	 * which centres it on the 67x67 cell.
	 */
	private void Today_sport(int loc_x, final int loc_y, String d) {
		final int x = loc_x;
		final int y = loc_y;
		TextView tv = new TextView(getActivity());
		tv.setLayoutParams(view_circle(x - 8, y - 8, 83, 83));
		tv.setText(d);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		tv.setBackgroundResource(R.drawable.today_sport_v1);
		frame.addView(tv);
	}

	/**
	 * Plain gray day number with no background; it is the base layer for every cell.
	 */
	private void CalenderLoc(int loc_x, int loc_y, String day) {
		final int x = loc_x;
		final int y = loc_y;
		TextView tv = new TextView(getActivity());
		tv.setText(day);
		tv.setLayoutParams(view_normal(x, y, 67, 67));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		frame.addView(tv);
	}

	/**
	 * Bold white weekday letter, drawn over the background strip added in onActivityCreated.
	 */
	private void WEEK(int loc_x, int loc_y, String day) {
		final int x = loc_x;
		final int y = loc_y;
		TextView tv = new TextView(getActivity());
		tv.setText(day);
		tv.setLayoutParams(view_normal(x, y, 67, 67));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		frame.addView(tv);
	}

	/**
	 * inSampleSize makes the decoder subsample: a scale of 2 decodes at half width and half
	 * height, a quarter of the pixels.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;

		return options;
	}

	/**
	 * Circle for today's cell, drawn at the same rectangle as the day number so that it covers it.
	 */
	private void Today(int loc_x, int loc_y, String d) {
		final int x = loc_x;
		final int y = loc_y;
		TextView tv = new TextView(getActivity());
		tv.setLayoutParams(view_circle(x, y, 67, 67));
		tv.setText(d);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		tv.setBackgroundResource(R.drawable.today_no_v1);
		frame.addView(tv);
	}


	/**
	 * Header: a large zero-padded day on the left, with the month and year stacked to its right.
	 */
	private void ShowDate(int day, String month, int year) {

		TextView d = new TextView(getActivity());
		if (day < 10) {
			d.setText("0" + day);
		} else {
			d.setText(Integer.toString(day));
		}
		TextView Showyear = new TextView(getActivity());
		Showyear.setText(Integer.toString(year));

		TextView Showmonth = new TextView(getActivity());
		Showmonth.setText(month);

		Showyear.setTextColor(Color.rgb(180, 180, 180));
		Showmonth.setTextColor(Color.GRAY);
		Showmonth.setGravity(Gravity.CENTER_VERTICAL);
		Showyear.setGravity(Gravity.CENTER_VERTICAL);
		if (dm_w < 700) {
			Showyear.setLayoutParams(view_circle(368, 90, 360, 55));
			Showmonth.setLayoutParams(view_circle(368, 40, 360, 55));
			d.setLayoutParams(view_circle(0, 25, 355, 130));
			d.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
		} else {
			Showyear.setLayoutParams(view_circle(368, 95, 360, 55));
			Showmonth.setLayoutParams(view_circle(368, 40, 360, 55));
			d.setLayoutParams(view_circle(0, 25, 355, 130));
			d.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
		}
		
		d.setGravity(Gravity.RIGHT);
		d.setTextColor(Color.BLACK);
		Showyear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		Showmonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		Showmonth.setTypeface(d.getTypeface(), Typeface.BOLD);
		frame.addView(Showmonth);
		frame.addView(Showyear);
		frame.addView(d);

	}

	/**
	 * getView is only non-null after onCreateView has returned, which is why this is called from
	 * onActivityCreated.
	 */
	private void findview() {
		frame = (FrameLayout) getView().findViewById(R.id.frameLayout1);

		DisplayMetrics dm = new DisplayMetrics();
		main.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;
	}

	/**
	 * On a 1080x1920 screen both factors are 1.5, so the cell origin (50, 280) becomes margins of
	 * 75 and 420 px.
	 */
	private ViewGroup.LayoutParams view_circle(int x, int y, int width,
			int height) {
		ViewGroup.LayoutParams wc = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(wc);
		double getx = dm_w / 720.0;
		double gety = dm_h / 1280.0;
		user.leftMargin = (int) (x * getx);
		user.topMargin = (int) (y * gety);
		user.width = (int) (width * getx);
		// Height uses the horizontal factor so circles stay round on any aspect ratio. view_normal
		// scales height vertically instead: on 1080x2160, 67 becomes 100 px wide but 113 px tall.
		user.height = (int) (height * getx);
		return user;
	}

	/**
	 * Each axis is scaled separately, so shapes stretch when the screen's aspect ratio differs
	 * from 720:1280.
	 */
	private ViewGroup.LayoutParams view_normal(int x, int y, int width,
			int height) {
		ViewGroup.LayoutParams wc = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(wc);
		double getx = dm_w / 720.0;
		double gety = dm_h / 1280.0;
		user.leftMargin = (int) (x * getx);
		user.topMargin = (int) (y * gety);
		user.width = (int) (width * getx);
		user.height = (int) (height * gety);
		return user;
	}

	@SuppressWarnings("unused")
	private Handler mHandler_runninginfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String jsoninfo = msg.getData().getString("response");
			// The request thread stores the text "null" when dataList is a JSON null; nothing is
			// drawn in that case.
			if(jsoninfo.equalsIgnoreCase("null")){
			}
			else{
				try {
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					int sum_cal = 0;
					int sum_dist = 0;
					List<RunningInfo> list = gson.fromJson(jsoninfo,
							new TypeToken<List<RunningInfo>>() {
							}.getType());// List陣列
					UnitTrans trans = new UnitTrans();
					Calendar c = Calendar.getInstance();
					// The current year and month are used to keep only records that fall in the
					// displayed month.
					int now_m = c.get(Calendar.MONTH) + 1;
					int now_d = c.get(Calendar.DAY_OF_MONTH);
					int now_y = c.get(Calendar.YEAR);
				
					int day_frist_time;
					// Holds the day whose totals are being accumulated; 0 means no day is pending,
					// which is safe because days start at 1.
					int day_second_time = 0;
					int dur = 0;
					int dist = 0;
					int cal = 0;
					int m;
					int y;
					int hour;
					for (RunningInfo r : list) {
						GMTTranfer GMT_Tranfer = new GMTTranfer();
						// The record's timestamp is turned into a Calendar by GMTTranfer, and that
						// Calendar's year, month and day decide where the record lands.
						c = GMT_Tranfer.showDateFromGMT(r.getId().getTimes());
						day_frist_time = c.get(Calendar.DAY_OF_MONTH);
						m = c.get(Calendar.MONTH) + 1;
						y = c.get(Calendar.YEAR);
						hour = c.get(Calendar.HOUR);
						if (now_y == y && now_m == m) {

							// Records of one day are summed only while they are adjacent. For days
							// 3, 3, 5: the first record starts day 3 with nothing to flush, the
							// second adds to it, and the third flushes day 3's totals and starts
							// day 5.
							if (day_frist_time != day_second_time) {
								if (day_second_time != 0) {
									ExecutionDate(day_second_time, dist, dur,cal);
								}

								dist = r.getDistance();
								dur = r.getDuration();
								cal = r.getCalories();
								day_second_time = day_frist_time;
							} else {
								dist += r.getDistance();
								dur += r.getDuration();
								cal += r.getCalories();
							}
							
							// One today overlay is added for each record dated today, not one per
							// day.
							if (now_d == day_frist_time) {
								today_sport();
							}
							
							sum_cal += r.getCalories();
							sum_dist += r.getDistance();
						}
					}
					// The last pending day never meets a different day inside the loop, so it is
					// flushed here.
					if (day_second_time != 0) {
						ExecutionDate(day_second_time, dist, dur,cal);
					}
					
				} catch (Exception e) {
					
				}
			}
		}
	};

	/**
	 * Maps a day of the current month to its grid cell, using the same arithmetic as
	 * Calendersetting, then draws the run marker there. The two must stay identical or markers
	 * drift off their numbers.
	 */
	private void ExecutionDate(int d, int dist, int time, int cal) {
		int day = d - 1;
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_MONTH);
		int day_of_month = c.get(Calendar.DAY_OF_WEEK); // Day of week 1 2 3 4 5
														// 6 7
		int first_day = (today - 1) % 7; // 第一天是星期幾 加入計算
		// The weekday of the 1st (0 is Sunday) comes from today's weekday minus (today - 1) mod 7.
		// If today is Friday the 10th, DAY_OF_WEEK is 6, so (5 - 2 + 7) % 7 = 3 and the 1st is a
		// Wednesday.
		int startDay = (((day_of_month - 1) - first_day) + 7) % 7;
		int startX = (startDay + day) % 7;
		int startY = (startDay + day) / 7;
		String show_day;
		if (d < 10) {
			show_day = "0" + d;
		} else {
			show_day = Integer.toString(d);
		}
		if (day + 1 < 10) {
			executionLoc(startX * 90 + 50, startY * 90 + 280, dist, time,cal,show_day);
		} else {
			executionLoc(startX * 90 + 50, startY * 90 + 280, dist, time,cal,show_day);
		}
	}

	/**
	 * Same cell arithmetic as ExecutionDate, drawing a mission badge instead. It is called once
	 * per day of a mission that falls in this month.
	 */
	private void MissionDate(int d, String url, String missionName, String note) {
		int day = d - 1;
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_MONTH);
		int day_of_month = c.get(Calendar.DAY_OF_WEEK); // Day of week 1 2 3 4 5
														// 6 7
		int first_day = (today - 1) % 7; // 第一天是星期幾 加入計算
		int startDay = (((day_of_month - 1) - first_day) + 7) % 7;
		int startX = (startDay + day) % 7;
		int startY = (startDay + day) / 7;
		if (day + 1 < 10) {
			missionLoc(startX * 90 + 50, startY * 90 + 280, url, missionName,
					note);
		} else {
			missionLoc(startX * 90 + 50, startY * 90 + 280, url, missionName,
					note);
		}
	}

	/**
	 * Finds today's cell with the shared grid arithmetic and draws the today-with-runs overlay
	 * there.
	 */
	private void today_sport() {
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_MONTH);
		int day_of_month = c.get(Calendar.DAY_OF_WEEK); // Day of week 1 2 3 4 5
														// 6 7
		int first_day = (today - 1) % 7; // 第一天是星期幾 加入計算
		int startDay = (((day_of_month - 1) - first_day) + 7) % 7;
		int startX = (startDay + today - 1) % 7;
		int startY = (startDay + today - 1) / 7;

		if (today < 10)
			Today_sport(startX * 90 + 50, startY * 90 + 280, "0" + today);
		else
			Today_sport(startX * 90 + 50, startY * 90 + 280,
					Integer.toString(today));
	}

	/**
	 * Draws the header and weekday row, then one number per day of the current month, then today's
	 * circle.
	 */
	private void Calendersetting() {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		int today = c.get(Calendar.DAY_OF_MONTH);
		int day_of_month = c.get(Calendar.DAY_OF_WEEK); // Day of week 1 2 3 4 5
														// 6 7
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		// getActualMaximum gives the real length of the month, for example 28 or 29 for February,
		// so the loop below draws exactly that many cells.
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		int first_day = (today - 1) % 7; // 第一天是星期幾 加入計算
		int firstDay = (((day_of_month - 1) - first_day) + 7) % 7;

		if (langIs == 0) {
			ShowDate(today, MonthZN[month], year);
		} else {
			ShowDate(today, MonthEN[month], year);
		}
		WEEK(50, 190, "S");
		WEEK(140, 190, "M");
		WEEK(230, 190, "T");
		WEEK(320, 190, "W");
		WEEK(410, 190, "T");
		WEEK(500, 190, "F");
		WEEK(590, 190, "S");
		// Day d + 1 goes in column (firstDay + d) % 7 and row (firstDay + d) / 7, each 90 design
		// units apart. With firstDay 3, day 5 (d = 4) lands in column 0, row 1.
		for (int d = 0; d < days; d++) {
			int startX = (firstDay + d) % 7;
			int startY = (firstDay + d) / 7;
			if (d + 1 < 10) {
				CalenderLoc(startX * 90 + 50, startY * 90 + 280,"0" + Integer.toString(d + 1));
			} else {
				CalenderLoc(startX * 90 + 50, startY * 90 + 280,Integer.toString(d + 1));
			}
		}
		// Today's circle is added after all the numbers, so it covers today's plain number.
		int startX = (firstDay + today - 1) % 7;
		int startY = (firstDay + today - 1) / 7;
		if (today < 10) {
			Today(startX * 90 + 50, startY * 90 + 280, "0" + today);
		} else {
			Today(startX * 90 + 50, startY * 90 + 280,Integer.toString(today));
		}
	}

	/**
	 * Shows one day's totals in a dialog; every value arrives already formatted as a string. The
	 * trade.ttf font is loaded from assets for each of the four figures on every call.
	 */
	private void Show_RunningInfo(String d, String c, String t, String p,
			String day) {
		final Dialog dialog = new Dialog(getActivity(), R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_runninginfo_v1);
		TextView dist = (TextView) dialog.findViewById(R.id.textView1);
		dist.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/trade.ttf"));
		TextView cal = (TextView) dialog.findViewById(R.id.textView2);
		cal.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/trade.ttf"));
		TextView time = (TextView) dialog.findViewById(R.id.textView3);
		time.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/trade.ttf"));
		TextView pace = (TextView) dialog.findViewById(R.id.textView4);
		pace.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/trade.ttf"));
		TextView date = (TextView) dialog.findViewById(R.id.date);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.title_daily);

		date.setText(day);
		Button btn = (Button) dialog.findViewById(R.id.button2);
		btn.setText(R.string.btn_back);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});
		dist.setText(d);
		cal.setText(c);
		time.setText(t);
		pace.setText(p);
		dialog.show();
	}

	/**
	 * Public monthly dialog: the history button first navigates via main and then cancels the
	 * dialog; the back button only cancels it.
	 */
	public void Show_Record(final String distk, String kcal, String d) {
		final Dialog dialog = new Dialog(getActivity(), R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_monthly_record);
		TextView dist_k = (TextView) dialog.findViewById(R.id.textView1);
		TextView kcal_k = (TextView) dialog.findViewById(R.id.textView3);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.title_monthly);
		final Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.title_history);
		final Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_back);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				main.to_runningRecord();
				dialog.cancel();
			}

		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});
		dist_k.setText(distk);
		kcal_k.setText(kcal);
		dialog.show();
	}

	/**
	 * Runs the request on a new thread and sends a body of the form {"identification": id,
	 * "token": ...}, then hands the dataList text to mHandler_runninginfo.
	 */
	private void GetRunningInfoList(final String id) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle myBundle = new Bundle();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("identification", id);
				dataMap.put("token", main.getToken());
				URL_Table ut = new URL_Table();
				String path = ut.getRunningInfoByIdwithToken();
				Gson g = new Gson();
				// 將HashMap物件轉成JSON字串
				String jstring = g.toJson(dataMap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					JSONObject jb = new JSONObject(jsonString);
					// getString throws when dataList is absent. The catch below then prints the
					// error and sends no message, so no run markers appear.
					String data = jb.getString("dataList");
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_runninginfo.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
	}
	@SuppressWarnings("unused")
	private void GetMyMissionList(){
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url=new URL_Table();
				String jstring="";
				Bundle myBundle = new Bundle();
				String path=url.getMyMissionListMix();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("accountSerialNo", main.getHost());
				Gson g = new Gson();
				jstring=g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path,jstring);
					JSONObject jb = new JSONObject(jsonString);
					String data=jb.getString("dataList");
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_mission_1.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	@SuppressWarnings("unused")
	private Handler mHandler_mission_1=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring=msg.getData().getString("response");
			if(jsonstring.equalsIgnoreCase("null")){
			}
			else{
				try {
					GMTTranfer tran=new GMTTranfer();
					int n=0;
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					List<MyMissionList> list=gson.fromJson(jsonstring,new TypeToken<List<MyMissionList>>(){}.getType());//List陣列
					for(MyMissionList m:list){
						if(m.getStatus()==0||m.getStatus()==1){
							Calendar c=Calendar.getInstance();
							Calendar startDate=tran.showDateFromGMT(m.getStartDate());
							Calendar endDate=tran.showDateFromGMT(m.getEndDate());

							int month=c.get(Calendar.MONTH)+1;
							int Year=c.get(Calendar.YEAR);

							int start_m=startDate.get(Calendar.MONTH)+1;
							int end_m=endDate.get(Calendar.MONTH)+1;

							@SuppressWarnings("unused")
							int today_date=c.get(Calendar.DATE);

							int start_date=startDate.get(Calendar.DATE);
							int start_year=startDate.get(Calendar.YEAR);
							int end_date=endDate.get(Calendar.DATE);
							int end_year=endDate.get(Calendar.YEAR);
							int date=c.getActualMaximum(Calendar.DAY_OF_MONTH);//總天數

							// Marked when the current month lies between the start and end months,
							// counting the year, so missions crossing a year end are drawn too.
							if(start_year*12+start_m<=Year*12+month&&Year*12+month<=end_year*12+end_m){
								//任務同月
								if(start_year==end_year&&start_m==end_m){
									if(start_m==month){
										// A same-month mission from the 10th to the 12th gives a
										// period of 3 and marks days 10, 11 and 12.
										int period=end_date-start_date+1;
										for(int i=0;i<period;i++){
											MissionDate(start_date+i,m.getMissionImageUrl(),m.getMissionName(),m.getNote());
										}
									}
								}else{//任務跨月
									if(start_year==Year&&start_m==month){
										// In the starting month the mission runs from start_date
										// to the last day: in a 30-day month, a start on the 28th
										// marks 28, 29 and 30.
										int period=date-start_date+1;
										for(int i=0;i<period;i++){
											MissionDate(start_date+i,m.getMissionImageUrl(),m.getMissionName(),m.getNote());
										}
									}else if(end_year==Year&&end_m==month){
										// In the ending month days 1 through end_date are marked,
										// so an end on the 4th marks 1 to 4.
										int period=end_date;
										for(int i=0;i<period;i++){
											MissionDate(i+1,m.getMissionImageUrl(),m.getMissionName(),m.getNote());
										}
									}else{
										// A month between start and end is marked in full.
										for(int i=0;i<date;i++){
											MissionDate(i+1,m.getMissionImageUrl(),m.getMissionName(),m.getNote());
										}
									}
								}
								n++;
							}
						}
					}
				} catch (Exception e) {
					// Any parse or conversion error only prints its message; badges already added
					// stay on screen.
					System.out.println(e.getMessage());
				}
			}
		}
	};
}
