/*
 * Shows a user's running history fetched from a server, either as a bar chart and list of one
 * month's runs or as a full list for editing. onCreate binds the views, reads the mode and the
 * target year and month from the intent, then starts a background request whose reply reaches
 * mHandler_runninginfo on the UI thread, which parses the records, fills timelist and totalrunlist
 * and draws the chart. Tapping a record looks up its achievement and opens either an achievement
 * view or a setting screen. In chart mode, long-pressing a record asks for confirmation, deletes
 * it, subtracts its distance from the account total and reloads the list. Network work runs on new
 * threads, and results that change the screen come back as Handler messages.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Account;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.AchievementsId;
import com.raldatix.bean.RunningInfo;
import com.raldatix.bean.RunningInfoId;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RunningRecord2 extends Activity {
	private static final int FROM_EDIT = 0;
	private static final int FORM_NORMAIL = 1;
	/**
	 * Mode flag read from the intent. FROM_EDIT hides the chart group and lists every record; any
	 * other value shows only the chosen month, with a chart.
	 */
	private int type = FROM_EDIT;
	private RelativeLayout group;
	private TextView tv, show_time,showdate;
	private ListView listview;
	/**
	 * Runs whose date falls in the chosen year and month. In chart mode it backs both the bars and
	 * the list rows, so list positions index into it.
	 */
	private ArrayList timelist;
	private FrameLayout frame;
	private int dm_h;
	private int dm_w;
	/**
	 * Filter for timelist. The month is compared with Calendar.MONTH + 1, so it must be 1 to 12 to
	 * match.
	 */
	private int year, month;
	private ProgressBar ProgressBar;
	/**
	 * JSON of the most recently tapped record. It is kept so to_achieve_setting can pass it on
	 * after the achievement lookup returns.
	 */
	private String runninginfo;
	/**
	 * Every parsed run, whatever its date. It backs the list in edit mode.
	 */
	private ArrayList totalrunlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_record_4);
		// Views must be bound before getParameter, which changes group and showdate. The screen
		// metrics read here are needed before any chart is drawn.
		findview();
		getParameter();
		GetRunningInfoList(getHost());
	}

	private void getParameter() {
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so a missing "type" selects FROM_EDIT.
		type = bundle.getInt("type");
		year = bundle.getInt("year");
		month = bundle.getInt("month");
		if (type == FROM_EDIT) {
			group.setVisibility(View.GONE);
			showdate.setText(R.string.title_historyforedit);
		} else {
			showdate.setText(R.string.title_history);
		}
	}

	/**
	 * Created as a field while the activity is being built on the main thread, so handleMessage
	 * runs on the UI thread and may touch views.
	 */
	private Handler mHandler_runninginfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsoninfo = b.getString("response");

			// The literal text "null" stands for no records. GetRunningInfoList sends it on any
			// failure, so the screen is reset to an empty list.
			if (jsoninfo.equalsIgnoreCase("null")) {
				tv.setText(R.string.index_norecord);
				frame.removeAllViews();
				show_time.setText("");
				timelist = new ArrayList();
				rinningInfoadapter run = new rinningInfoadapter();
				run.setMission(timelist);
				listview.setAdapter(run);
				ProgressBar.setVisibility(View.INVISIBLE);
			} else {
				try {
					
					timelist = new ArrayList();
					totalrunlist = new ArrayList();
					// These counters equal each list's size before each add, so add(index, r)
					// appends and keeps server order.
					int order1 = 0, order2 = 0;
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					Calendar userdate = Calendar.getInstance();
					int day2, month2, year2, hour2, max_dist = 0;
					UnitTrans tran1 = new UnitTrans();
					ArrayList<Float> X_axis = new ArrayList<Float>();
					ArrayList<Float> Y_axis = new ArrayList<Float>();
					String jsoninfo1 = jsoninfo;
					List<RunningInfo> runningsinfo = gson.fromJson(jsoninfo1,
							new TypeToken<List<RunningInfo>>() {
							}.getType()); // 收回whole account info
					// Each record's time is converted from GMT to a local Calendar before it is
					// compared with the requested year and month.
					for (RunningInfo r : runningsinfo) {
						GMTTranfer gmt = new GMTTranfer();
						Calendar astr = gmt.showDateFromGMT(r.getId()
								.getTimes());
						day2 = astr.get(Calendar.DAY_OF_MONTH);
						month2 = astr.get(Calendar.MONTH) + 1;
						year2 = astr.get(Calendar.YEAR);
						hour2 = astr.get(Calendar.HOUR);
						
						totalrunlist.add(order1, r); 
						order1++;
						if (year2 == year && month2 == month) {

							
							timelist.add(order2, r);
							order2++;
							
							// max_dist tracks the longest run of the chosen month only, which sets
							// the chart's scale.
							if(max_dist < r.getDistance().intValue())
								max_dist = r.getDistance();
							
						
						}
					}
					if (type != FROM_EDIT) {
						show_time.setText(getText(R.string.title_runs)
								.toString() + ": " + timelist.size());
						UnitTrans tran = new UnitTrans();
						// Rounds the scale up to the next multiple of 5000 m above the longest
						// run. A 7300 m maximum gives 10000, and exactly 5000 gives 10000, so no
						// bar reaches the top.
						int index_t = ((max_dist / 5000)+1)*5000;

						// The top label shows the full scale and the middle label half of it. With
						// 10000 m these are the km forms of 10000 and 5000.
						String str_108=tran.MeterToKm(index_t)+ "(km)";
						String str_64=tran.MeterToKm(index_t/2) + "";	
						int width=(timelist.size()*60+50);
						// More than ten runs widen the grid at 60 units per bar plus 50: twelve
						// runs give 770. Ten or fewer use a fixed 650.
						if(timelist.size()>10){
							width=(timelist.size()*60+50);
						}else{
							width=650;
						}
						
						// Clearing first stops a reload from stacking a new chart on top of the
						// old one.
						frame.removeAllViews();
						// Coordinates are in a 720x1280 design space. The y axis runs from y 40 to
						// 250, and the baseline is at 249.
						bar(40, 40, 2, 210); // 畫y軸
						bar(40, 249, width, 2); // 畫x軸
						
						// Grid lines are 50 units apart, so with a 200-unit bar range they mark
						// quarters of the scale.
						bar(40, 200, width, 2); // 畫x軸
						bar(40, 150, width, 2); // 畫x軸
						bar(40, 100, width, 2); // 畫x軸
						bar(40, 50, width, 2); // 畫x軸
						
						for (int i = 0; i < timelist.size(); i++) {
							// Bar height is distance scaled into 200 units. 7300 m on a 10000
							// scale gives 146, drawn from y 103 down to the baseline; bars are 40
							// wide at a 60-unit pitch from x 50.
							int bar_h = (((RunningInfo)timelist.get(i)).getDistance()  * 200) / index_t;
							bar2((50+i*60), 249 - bar_h, 40, bar_h);					
							
							
						}
						
						index(str_108, str_64);
						
						rinningInfoadapter run = new rinningInfoadapter();
						run.setMission(timelist);
						listview.setAdapter(run);
						// Long-press deletion is wired only in chart mode; the edit branch sets a
						// click listener alone.
						listview.setOnItemClickListener(itemlistener);
						listview.setOnItemLongClickListener(longlistener);
						
					} else {
						show_time.setText("");
						rinningInfoadapter run = new rinningInfoadapter();
						run.setMission(totalrunlist);
						listview.setAdapter(run);
						listview.setOnItemClickListener(itemlistener3);
					}
					ProgressBar.setVisibility(View.INVISIBLE);

				} 
				catch (Exception e) {
					tv.setText(R.string.index_norecord);
					frame.removeAllViews();
					show_time.setText("");
					timelist = new ArrayList();
					totalrunlist = new ArrayList();
					rinningInfoadapter run = new rinningInfoadapter();
					run.setMission(timelist);
					listview.setAdapter(run);
					ProgressBar.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	

	/**
	 * Chart-mode tap. It keys the achievement lookup by the account serial number and the run's
	 * time, so the "host" preference must hold an integer string.
	 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			RunningInfo r_info = (RunningInfo) timelist.get(position);
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			runninginfo = gson.toJson(r_info);

			Achievements a = new Achievements();
			AchievementsId aId = new AchievementsId();
			aId.setAccountSerialNo(Integer.parseInt(getHost()));
			aId.setTimes(r_info.getId().getTimes());
			a.setId(aId);
			GetAchi(a);
		}
	};
	/**
	 * Returns true to consume the long press, so no item click follows it.
	 */
	private AdapterView.OnItemLongClickListener longlistener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {


			RunningInfo r_info = (RunningInfo) timelist.get(position);
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			String runninginfo = gson.toJson(r_info);

			DeleteWin(r_info.getId(), r_info.getDistance());

			return true;
		}
	
	};

	/**
	 * Edit-mode tap. It indexes totalrunlist because that is the list given to the adapter in that
	 * mode.
	 */
	private AdapterView.OnItemClickListener itemlistener3 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			

			RunningInfo r_info = (RunningInfo) totalrunlist.get(position);
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			runninginfo = gson.toJson(r_info);

			Achievements a = new Achievements();
			AchievementsId aId = new AchievementsId();
			aId.setAccountSerialNo(Integer.parseInt(getHost()));
			aId.setTimes(r_info.getId().getTimes());
			a.setId(aId);
			GetAchi(a);
		}
	};

	/**
	 * List adapter over whichever list setMission receives. setMission must be called before the
	 * adapter is attached, because getCount reads that list.
	 */
	class rinningInfoadapter extends BaseAdapter {
		private ArrayList running;
		public void setMission(ArrayList m) {
			running = m;
		}

		@Override
		public int getCount() {
			return running.size();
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
			ViewHolder holder;
			// Rows are inflated once and recycled. The ViewHolder stored in the tag avoids
			// repeated findViewById calls on reused rows.
			if (convertView == null) {
				view = (View) getLayoutInflater().inflate(
						R.layout.list_runningrecord_v1, parent, false);
				holder = new ViewHolder();
				holder.date = (TextView) view.findViewById(R.id.date);
				holder.dist = (TextView) view.findViewById(R.id.textview1);
				holder.kcal = (TextView) view.findViewById(R.id.textview2);
				holder.pace = (TextView) view.findViewById(R.id.textview4);
				holder.duration = (TextView) view.findViewById(R.id.textview3);
				holder.resource = (TextView) view.findViewById(R.id.source);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			RunningInfo r = (RunningInfo) running.get(position);
			holder.dist.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/trade.ttf"));
			holder.duration.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/trade.ttf"));
			holder.pace.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/trade.ttf"));
			holder.kcal.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/trade.ttf"));
			GMTTranfer gmt = new GMTTranfer();
			Calendar astr = gmt.showDateFromGMT(r.getId().getTimes());
			int day = astr.get(Calendar.DAY_OF_MONTH);
			int month = astr.get(Calendar.MONTH) + 1;
			int year = astr.get(Calendar.YEAR);
			int hour = astr.get(Calendar.HOUR);

			String month_s, day_s;
			// Pads month and day to two digits: March 7 shows as "03/07/" followed by the year.
			if (month < 10) {
				month_s = "0" + month + "/";
			} else {
				month_s = month + "/";
			}
			if (day < 10) {
				day_s = "0" + day + "/";
			} else {
				day_s = day + "/";
			}
			holder.date.setText(month_s + day_s + year);

			UnitTrans trans = new UnitTrans();
			float km_dist = trans.MeterToKm2(r.getDistance());
			holder.dist.setText(Float.toString(km_dist));
			holder.kcal.setText(Integer.toString(r.getCalories()));

			int duration = r.getDuration();
			// Splits seconds into h:mm:ss, with hours unpadded: 3725 s gives 1, 2 and 5, shown as
			// "1:02:05".
			int hour2 = duration / 3600;
			int duration_min = (duration % 3600) / 60;
			int duration_s = (duration % 3600) % 60;
			String min, sec;
			if (duration_min < 10) {
				min = "0" + duration_min;
			} else {
				min = Integer.toString(duration_min);
			}
			if (duration_s < 10) {
				sec = "0" + duration_s;
			} else {
				sec = Integer.toString(duration_s);
			}
			holder.duration.setText(hour2 + ":" + min + ":" + sec);
			String pace = trans.MinKM2(r.getDistance(), r.getDuration());
			holder.pace.setText(pace);

			// Mission numbers 2 to 4 share one source label, 5 shows "re-register", and anything
			// else shows a blank.
			if (r.getMissionNo() == 2) {
				holder.resource.setText("GARMIN");
			} else if (r.getMissionNo() == 3) {
				holder.resource.setText("GARMIN");
			} else if (r.getMissionNo() == 4) {
				holder.resource.setText("GARMIN");

			} else if (r.getMissionNo() == 5) {
				holder.resource.setText("re-register");
			} else {
				holder.resource.setText(" ");
			}

			return view;
		}

		private class ViewHolder {
			public TextView duration;
			public TextView date;
			public TextView dist;
			public TextView kcal;
			public TextView pace;
			public TextView resource;
		}

	}

	/**
	 * The "host" preference serves as the account id: it is sent as the identification, the serial
	 * number and the achievement key. It defaults to "eer" when unset.
	 */
	private String getHost() {
		String host0 = getSharedPreferences("account", 0)
				.getString("host", "eer");
		return host0;

	}

	/**
	 * Runs on the UI thread after a delete request returns, and reloads the whole list whatever
	 * the response holds.
	 */
	private Handler delete_runninginfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsoninfo = b.getString("response");
			try {
				GetRunningInfoList(getHost());
			} catch (Exception e) {
			}

		}
	};

	/**
	 * Confirm dialog. Confirming starts the record delete and the account-total adjustment as two
	 * separate threads, so they may finish in either order.
	 */
	private void DeleteWin(final RunningInfoId r,final int dist) {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_invitation_v1);
		TextView content = (TextView) dialog.findViewById(R.id.content);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.btn_delete);
		content.setText(R.string.cont_delete);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.btn_confirm);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				delete(r);
				getAccountForDelete(dist);

			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_back);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Posts the record's id with the token on a background thread. The list reloads only if the
	 * post returns without an exception.
	 */
	private void delete(final RunningInfoId id) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle myBundle = new Bundle();
				HashMap dataMap = new HashMap();
				RunningInfo runninginfo = new RunningInfo();
				runninginfo.setId(id);
				dataMap.put("runningInfo", runninginfo);
				dataMap.put("token", getToken());
				
				URL_Table url = new URL_Table();
				String path = url.deleteRunningInfowithToken();

				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				String jstring = gson.toJson(dataMap);
				try {
					// 存取網路資料的方法
					String data = HttpUtile.getHtmlByPost(path,jstring);
					if (data != null) {
						myBundle.putString("response", data);
					}
					Message msg = new Message();
					msg.setData(myBundle);

					// 把msg這個傳出去給主要頁面的handler
					delete_runninginfo.sendMessage(msg);

				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		thread.start();
	}

	/**
	 * Fetches the account, lowers its total distance by the deleted run's distance, and posts it
	 * back through UpDate.
	 */
	private void getAccountForDelete(final int dist) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				String path = new URL_Table().getAccountbyIDwithToken();
				HashMap dataMap = new HashMap();
				HashMap runninginfo = new HashMap();

				runninginfo.put("serialNo",getHost());
				dataMap.put("account", runninginfo);
				dataMap.put("token", getToken());
				
				Gson g = new Gson();
				String jst = g.toJson(dataMap);

				try {
					// 存取網路資料的方法
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					// The reply must be a JSON object with an "account" field. Otherwise an
					// exception skips the update entirely.
					JSONObject obj = new JSONObject(jsonString);
					String data = obj.getString("account");
					if (jsonString != null) {
						Gson gson = new Gson();
						Account a = gson.fromJson(data, Account.class);
						
						// Clamps at zero. A total of 3000 minus a 5000 m run stores 0, while 8000
						// minus 5000 stores 3000.
						if((a.getTotalDistance()-dist)<0){
							a.setTotalDistance(0);
						}else{
							a.setTotalDistance(a.getTotalDistance()-dist);
						}
						UpDate(a);					}				
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Serializes the account with the token on the calling thread, then posts it to the update
	 * endpoint on a new thread.
	 */
	private void UpDate(Object a) {
		HashMap dataMap = new HashMap();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();

		dataMap.put("account", a);
		dataMap.put("token", getToken());
		
		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				String path = url.upDateAccountwithToken();
				Bundle myBundle = new Bundle();

				try {
					// 存取網路資料的方法
					String result = HttpUtile.getHtmlByPost(path, jsonString);
					// 如果有讀取到存在的話就傳到這裡
					//後者如果什麼都沒讀到的話傳answer: null到這裡，讓主頁面也得到是null
					if (result != null) {
						myBundle.putString("response", result);
					} else {
						myBundle.putString("response", "null");
					}

				} catch (Exception e) {
				}

			}

		});
		thread.start();

	}

	/**
	 * The literal "null" response means the run has no achievement yet, so the setting screen
	 * opens with runninginfo. Otherwise the raw JSON goes to the info screen.
	 */
	private Handler mHandler_achieve = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsoninfo = b.getString("response");

			if (jsoninfo.equalsIgnoreCase("null")) {
				to_achieve_setting();
			} else {
				try {
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					// Parsing acts as a check: if the text does not map to Achievements, the
					// exception skips navigation.
					Achievements achievements = gson.fromJson(
							jsoninfo, Achievements.class);
					to_achieve_info(jsoninfo);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Posts the identification and token, then forwards the "dataList" text to
	 * mHandler_runninginfo. If an exception occurs, "null" is sent, as for no records.
	 */
	private void GetRunningInfoList(final String id) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle myBundle = new Bundle();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("identification", id);
				dataMap.put("token", getToken());
				
				URL_Table url = new URL_Table();
				String path = url.getRunningInfoByIdwithToken();

				Gson g = new Gson();
				String jstring = g.toJson(dataMap);
				try {
					// 存取網路資料的方法
					String jsonString = HttpUtile.getHtmlByPost(path,jstring);
					// The reply must be a JSON object with a "dataList" field. That field's text
					// is what the handler parses as a list of records.
					JSONObject obj = new JSONObject(jsonString);
					String data = obj.getString("dataList");
					// 如果有讀取到存在的話就傳到這裡
					//後者如果什麼都沒讀到的話傳answer: null到這裡，讓主頁面也得到是null
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}

					Message msg = new Message();
					msg.setData(myBundle);

					// 把msg這個傳出去給主要頁面的handler
					mHandler_runninginfo.sendMessage(msg);

				} catch (Exception e) {

					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_runninginfo.sendMessage(msg);
				}

			}

		});
		thread.start();

	}

	private String getToken(){
		SharedPreferences readfile = getSharedPreferences("account",Context.MODE_PRIVATE);
	 	String token = readfile.getString("token", null);
		return token;
	}
	
	/**
	 * Sends only the id part of the given achievement. If the request or the JSON parse throws, no
	 * message is sent and the tap has no visible effect.
	 */
	private void GetAchi(Achievements ach) {
		final Achievements achieve1 = ach;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getAchievementsById();

				HashMap datamap = new HashMap();
				Achievements achieve = new Achievements();

				achieve.setId(achieve1.getId());
				datamap.put("achievements", achieve);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				String serilno = g.toJson(datamap);

				try {
					// 存取網路資料的方法
					String jsonString = HttpUtile.getHtmlByPost(path, serilno);
					JSONObject obj = new JSONObject(jsonString);
					// The "achievements" field text, including the literal "null" case, is what
					// mHandler_achieve branches on.
					String data = obj.getString("achievements");
					// 如果有讀取到存在的話就傳到這裡
					//後者如果什麼都沒讀到的話傳answer: null到這裡，讓主頁面也得到是null
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}

					Message msg = new Message();
					msg.setData(myBundle);

					// 把msg這個傳出去給主要頁面的handler
					mHandler_achieve.sendMessage(msg);

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

		});
		thread.start();

	}

	/**
	 * Opens the achievement view with the achievement JSON exactly as the server returned it.
	 */
	private void to_achieve_info(String achieve) {
		Intent intent1 = new Intent();
		intent1.setClass(RunningRecord2.this,
				profile_achieve_runninginfo.class);

		Bundle bundle = new Bundle();
		bundle.putString("achieve", achieve);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}

	/**
	 * Opens the achievement setting screen with the tapped record's JSON. This relies on the click
	 * listener setting runninginfo before GetAchi starts.
	 */
	private void to_achieve_setting() {
		Intent intent1 = new Intent();
		intent1.setClass(RunningRecord2.this, Setting_achieve_running.class);

		Bundle bundle = new Bundle();
		bundle.putString("runninginfo", runninginfo);

		intent1.putExtras(bundle);
		startActivity(intent1);
	}

	 private void findview() {
	
		 group = (RelativeLayout) findViewById(R.id.group);
		 tv = (TextView) findViewById(R.id.text1);
		 listview = (ListView) findViewById(R.id.listView);
		 show_time = (TextView) findViewById(R.id.times);
		 showdate = (TextView) findViewById(R.id.title3);
		 frame = (FrameLayout) findViewById(R.id.content_frame);
	 
		 DisplayMetrics dm = new DisplayMetrics();
		 // Width and height are stored so view_normal can scale design coordinates to this
		 // display.
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 dm_w = dm.widthPixels;
		 dm_h = dm.heightPixels;
		 ProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		 setActionbar();
	 }
	 private void setActionbar() {
		 getActionBar().setCustomView(R.layout.actionbar_title);
		 getActionBar().setDisplayShowHomeEnabled(false);
		 getActionBar().setDisplayShowTitleEnabled(false);
		 getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		 getActionBar().setDisplayShowCustomEnabled(true);
		 TextView title = (TextView)getActionBar().getCustomView().findViewById(R.id.title);
		 Button back_btn = (Button)getActionBar().getCustomView().findViewById(R.id.back);
		 Button go_btn = (Button)getActionBar().getCustomView().findViewById(R.id.go);
		 // The back button closes this screen, and the go button gets a placeholder background.
		 title.setText(R.string.title_daily);
		 title.setTextColor(Color.WHITE);
		
		 go_btn.setBackgroundResource(R.drawable.noimg);
		 title.setBackgroundColor(Color.rgb(73, 187, 158));
		 back_btn.setBackgroundResource(R.drawable.btn_titleback);
		 back_btn.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
			 RunningRecord2.this.finish();
			 }
		 });
		 }
	 /**
	  * Gray bars form the chart's axes and grid lines.
	  */
	 private void bar(int x, int y, int w, int h) {
		 ImageView bar = new ImageView(this);
		 bar.setLayoutParams(view_normal(x, y, w, h));
		 bar.setBackgroundColor(Color.rgb(220, 220, 220));
		 frame.addView(bar);
	 }
	 /**
	  * Places the scale labels at design coordinates: the full-scale text near the top grid line
	  * and the half-scale text near the middle one.
	  */
	 private void index(String top,String mid){
		 
		 TextView index=new TextView(this);
		 index.setLayoutParams(view_normal(20, 30,150,100));
		 index.setText(top);
		 index.setTextSize(10.0f);
		 index.setTextColor(Color.GRAY);
		 index.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/trade.ttf"));
		 
		 frame.addView(index);
		 
		 TextView index2=new TextView(this);
		 index2.setLayoutParams(view_normal(20, 130,150,100));
		 index2.setText(mid);
		 index2.setTextSize(10.0f);
		 index2.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/trade.ttf"));
		 index2.setTextColor(Color.GRAY);
		 frame.addView(index2);
	 }
	 
	 /**
	  * Colored bars show each run's distance. They are the same color as the action bar title.
	  */
	 private void bar2(int x, int y, int w, int h) {
		 ImageView bar = new ImageView(this);
		 bar.setLayoutParams(view_normal(x, y, w, h));
		 bar.setBackgroundColor(Color.rgb(73, 187, 158));
		 frame.addView(bar);
	 }
	 
	 // Scales coordinates given for a 720x1280 screen to the actual display size
	 private ViewGroup.LayoutParams view_normal(int x, int y, int width,
			 int height) {
		 		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
		 		FrameLayout.LayoutParams.WRAP_CONTENT,
		 		FrameLayout.LayoutParams.WRAP_CONTENT);
		 		// Separate x and y factors stretch the layout to the screen. On a 1080x1920
		 		// display both are 1.5, so a bar at x 50 with width 40 lands at 75 px with width
		 		// 60 px.
		 		double getx = dm_w / 720.0;
		 		double gety = dm_h / 1280.0;
		 		user.leftMargin = (int) (x * getx);
		 		user.topMargin = (int) (y * gety);
		 		user.width = (int) (width * getx);
		 		user.height = (int) (height * gety);
		 		return user;
	 }
}
