/*
 * Loads the signed-in user's running records from a server and shows them on two tabs: best
 * monthly results and a month-by-month history list. onCreate caches the views, and
 * GetRunningInfoList then posts the stored host and token from a worker thread. It hands the
 * response's "dataList" string to mHandler_runninginfo on the UI thread. That handler folds the
 * records into per-month totals kept in three HashMaps that share row keys 0..n-1, tracks the best
 * month for each metric, and fills the list adapter. Tapping a row or a best-record button opens
 * RunningRecord2 for the chosen year and month.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.RunningInfo;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RunningRecord extends Activity {
	
	private ListView listview;
	/**
	 * Row index to the Date of the latest record in that month group; its size is the list's row
	 * count, and its keys are shared with show_dist_sum and show_runs.
	 */
	private HashMap show_month;//需要顯示的月份(00)00 yyyy
    /**
     * Row index to the Integer distance total of the group; the entry is overwritten after every
     * record, so it ends as the whole group's sum.
     */
    private HashMap show_dist_sum;//需要顯示的每個月距離
    /**
     * Row index to the number of records in the group, kept in step with show_dist_sum.
     */
    private HashMap show_runs;//跑步次數
    private String runninginfo;
    private ProgressBar ProgressBar;
    /**
     * Timestamp of the record at which a month's running total first beat the previous best; stays
     * null until a record is processed.
     */
    private Date MaxDistDate=null;
    private Date MaxKcalDate=null;
    private Date MaxTimeDate=null;
    private Date MaxDurDate=null;
    private ArrayList show_kdate, timelist;
   
    
    
    private RelativeLayout showRecord;
    private RelativeLayout showHistory;
	private TextView title;
	private Button btnHistory;
	private Button btnRecord;
	private Button btnMaxDist;
	private Button btnMaxKcal;
	private Button btnMaxTime;
	private Button btnMaxDur;
	private TextView thisMonth;
	//本月資訊
    private TextView showDistnow;
    private TextView showTime;
    private TextView showdate;
    private TextView showCalnow;
    private TextView showdurationnow;
    //最佳紀錄
    private TextView tvShowMaxDist;
    private TextView tvShowMaxDistDate;
    private TextView tvShowMaxKcal;
    private TextView tvShowMaxKcalDate;
    private TextView tvShowMaxTime;
    private TextView tvShowMaxTimeDate;
    private TextView tvShowMaxDur;
    private TextView tvShowMaxDurDate;
    
    private TextView tvIndexMaxDist;
    private TextView tvIndexMaxKcal;
    private TextView tvIndexMaxTime;
    private TextView tvIndexMaxDur;//最大歷時
	
	private String[] MonthEN1 = {"January","February","March","April","May","June","July","August","September","October","November","December"};
    
    /**
     * The list position equals the show_month key, because the adapter builds rows in key order
     * 0..n-1, so a tap opens the month of that row.
     */
    private OnItemClickListener itemlistener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Date date = (Date) show_month.get(position);
			GMTTranfer tf = new GMTTranfer();
			Calendar cd = tf.showDateFromGMT(date);
			int day = cd.get(Calendar.DATE);
			int month = cd.get(Calendar.MONTH) + 1;
			int year = cd.get(Calendar.YEAR);
			int hour = cd.get(Calendar.HOUR);
			to_runninginfo(year, month);
		}
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before GetRunningInfoList, because the handler writes to the views
		// cached there; the stored host is sent as the identification value.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_record_2);
		GA("RunningRecord");
		findView();
		setActionbar();
		GetRunningInfoList(getHost()); //get list
		
	}

	
	/**
	 * Caches every view, applies the asset font, and sets placeholder text; the best-record
	 * buttons get no listener here, so taps on them do nothing until data arrives.
	 */
	private void findView(){
		title = (TextView) findViewById(R.id.tvtitle);
		title.setText(R.string.title_monthly);
		ProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		listview = (ListView)findViewById(R.id.listView);
		
		
		showDistnow = (TextView) findViewById(R.id.dist);
		showDistnow.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		showCalnow = (TextView) findViewById(R.id.kcal);
		showCalnow.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		showdurationnow = (TextView) findViewById(R.id.time);
		showdurationnow.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		showTime = (TextView) findViewById(R.id.times);
		showTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		
		TextView dist = (TextView) findViewById(R.id.km);
		dist.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		TextView time = (TextView) findViewById(R.id.hr);
		time.setText(R.string.unit_hour);//units
		time.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		TextView cal = (TextView) findViewById(R.id.cal);
		cal.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		dist.setText("kilometer");
		dist.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		cal.setText(R.string.label_cal);//units
		
		TextView times = (TextView) findViewById(R.id.times_1);
		times.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		times.setText(R.string.title_runs);//Label
		//最佳紀錄
		tvShowMaxDist = (TextView) findViewById(R.id.tvcount1);
		tvShowMaxDist.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		tvShowMaxDistDate = (TextView) findViewById(R.id.tvdate1);
	    tvShowMaxKcal = (TextView) findViewById(R.id.tvcount2);
	    tvShowMaxKcal.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
	    tvShowMaxKcalDate = (TextView) findViewById(R.id.tvdate2);
	    tvShowMaxTime = (TextView) findViewById(R.id.tvcount3);
	    tvShowMaxTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
	    tvShowMaxTimeDate = (TextView) findViewById(R.id.tvdate3);
	    tvShowMaxDur = (TextView) findViewById(R.id.tvcount4);
	    tvShowMaxDur.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
	    tvShowMaxDurDate = (TextView) findViewById(R.id.tvdate4);
		
		showRecord = (RelativeLayout) findViewById(R.id.allrecord);
		showHistory = (RelativeLayout) findViewById(R.id.history);
		
		// Starts on the best-record tab, with matching highlighted and plain tab backgrounds.
		showRecord.setVisibility(View.VISIBLE);
		showHistory.setVisibility(View.GONE);
		
		btnHistory = (Button) findViewById(R.id.btn3);
		btnRecord = (Button) findViewById(R.id.btn2);
		btnRecord.setBackgroundResource(R.drawable.tab_l_g);
		btnHistory.setBackgroundResource(R.drawable.tab_r_w);
		btnRecord.setTextColor(Color.WHITE);
		btnHistory.setTextColor(Color.rgb(73, 187, 158));
		//最佳記錄切換
		btnMaxDist = (Button) findViewById(R.id.btn_1);
		btnMaxKcal = (Button) findViewById(R.id.btn_2);
		btnMaxDur = (Button) findViewById(R.id.btn_3);
		btnMaxTime = (Button) findViewById(R.id.btn_4);
		
        btnHistory.setText(R.string.tab_monthly);
        btnRecord.setText(R.string.tab_Best);
        tvIndexMaxDist = (TextView) findViewById(R.id.tvcont1);
        tvIndexMaxKcal = (TextView) findViewById(R.id.tvcont2);
        tvIndexMaxTime = (TextView) findViewById(R.id.tvcont3);
        tvIndexMaxDur = (TextView) findViewById(R.id.tvcont4);
        tvIndexMaxDist.setText(R.string.label_max_dist);
        tvIndexMaxKcal.setText(R.string.label_max_kcal);
        tvIndexMaxTime.setText(R.string.label_max_time);
        tvIndexMaxDur.setText(R.string.label_max_dur);

		// Each tab listener shows one panel, hides the other, and swaps the two buttons'
		// backgrounds and text colours.
		btnHistory.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				   showHistory.setVisibility(View.VISIBLE);
				   showRecord.setVisibility(View.GONE);
				   btnRecord.setBackgroundResource(R.drawable.tab_l_w);
				   btnHistory.setBackgroundResource(R.drawable.tab_g_w);
				   btnRecord.setTextColor(Color.rgb(73, 187, 158));
				   btnHistory.setTextColor(Color.WHITE);
			}
		});
		
		btnRecord.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				   showHistory.setVisibility(View.GONE);
				   showRecord.setVisibility(View.VISIBLE);
				   btnRecord.setBackgroundResource(R.drawable.tab_l_g);
				   btnHistory.setBackgroundResource(R.drawable.tab_r_w);
				   btnHistory.setTextColor(Color.rgb(73, 187, 158));
				   btnRecord.setTextColor(Color.WHITE);
			}
		});
	
		// Placeholders stay on screen if the fetch or parse fails, because the handler then only
		// hides the progress bar.
		showDistnow.setText("0");
		showCalnow.setText("0");
		
		tvShowMaxDist.setText("-- km");
		tvShowMaxDistDate.setText("----/--");
		tvShowMaxKcal.setText("-- kcal");
		tvShowMaxKcalDate.setText("----/--");
		tvShowMaxTime.setText("-- "+ getText(R.string.unit_runs).toString());
		tvShowMaxTimeDate.setText("----/--");
		tvShowMaxDur.setText("-- "+getText(R.string.unit_hour).toString());
		tvShowMaxDurDate.setText("----/--");
		
	}
	
	/**
	 * Replaces the standard action bar with a custom title layout; the back button closes this
	 * screen.
	 */
	private void setActionbar(){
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

		title.setText(R.string.title_daily);
			title.setTextColor(Color.WHITE);
			go_btn.setBackgroundResource(R.drawable.noimg);
			title.setBackgroundColor(Color.rgb(73, 187, 158));
			back_btn.setBackgroundResource(R.drawable.btn_titleback);
		
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Returns null when no token has been saved under the "account" preferences.
	 */
	private String getToken() {
		SharedPreferences setting = getSharedPreferences("account", 0);
		String token = setting.getString("token", null);
		return token;
	}
	/**
	 * Builds a new tracker on each call and sends one screen-view hit for the given name.
	 */
	private void GA(String screenName){
		Tracker mTracker;
		mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Language setting from the "db_runnii" preferences, 0 when unset.
	 */
	private int get_Lang(){
		SharedPreferences setting = getSharedPreferences("db_runnii", 0);
		int lang = setting.getInt("lang", 0);
		return lang;
	}

	/**
	 * Stored server host; falls back to the literal default when no host has been saved.
	 */
	private String getHost() {
		SharedPreferences setting = getSharedPreferences("account", 0);
		String host = setting.getString("host", "eer");
		return host;
	}

	/**
	 * The request runs on its own thread because Android rejects network calls on the main thread.
	 * The body is Gson's JSON of the two-entry map.
	 */
	private void GetRunningInfoList(String id) {
		final String identification = id;
		Thread thread = new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				Bundle myBundle = new Bundle();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("identification", identification);
				dataMap.put("token", getToken());
				URL_Table Url = new URL_Table();
				String path = Url.getRunningInfoByIdwithToken();
				Gson gson = new Gson();
				String jstring = gson.toJson(dataMap);
				try {
					// Any exception here, whether from the network, a response that is not JSON,
					// or a missing "dataList" key, ends in the catch, which sends the "null"
					// marker instead.
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					JSONObject json = new JSONObject(jsonString);
					String data = json.getString("dataList");
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					// The handler was created with the activity on the main thread, so
					// handleMessage runs there and may update views.
					Message msg = new Message();
					msg.setData(myBundle);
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

	/**
	 * Receives the worker's result; any value except the "null" marker is parsed as a JSON array
	 * of RunningInfo records.
	 */
	private Handler mHandler_runninginfo = new Handler() {
		@SuppressWarnings({ "unchecked", "deprecation" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String jsoninfo = msg.getData().getString("response");
			// Failure path: the marker matches regardless of case, only the progress bar is
			// hidden, and the placeholders remain.
			if (jsoninfo.equalsIgnoreCase("null")) {
				ProgressBar.setVisibility(View.INVISIBLE);
			} else {
				try {
  
					// The maps are rebuilt on every message, so rows from an earlier response are
					// never mixed in.
					timelist=new ArrayList<Date>();
                    show_dist_sum= new HashMap();
                    show_month= new HashMap();
                    show_runs= new HashMap();
                    
					// Date strings in the response must match this exact pattern, or the parse
					// throws and the catch below only hides the progress bar.
					Gson gson = new GsonBuilder().
				       	    setDateFormat("yyyy-MM-dd HH:mm:ss").
						    create();
					final List<RunningInfo> list = gson.fromJson(jsoninfo,
							new TypeToken<List<RunningInfo>>() {//這裡當作jsoninfo轉成list<running_record>
							}.getType());
					// count_kcal, count_dist, count_time and dur_tmp total the month group being
					// built, and count is its row key. this_month_year and this_month_date hold
					// that group's year and month; they start at 0, so the first record always
					// opens a new group.
					int count_kcal=0;
					int count_dist = 0;
	 				int count_time=0; //跑步次數
					int count=0;
					Calendar cd= Calendar.getInstance();
					int this_month=cd.get(Calendar.MONTH) + 1;
			    	int this_day=cd.get(Calendar.DATE);
			    	int this_year=cd.get(Calendar.YEAR);
			    	int this_month_date=0;
			    	int this_month_year=0;
                    int year=0;
                    int dur_tmp=0;
                    
                    
                    // These totals cover only the device's current calendar month, and the max_*
                    // values hold the best monthly totals seen so far.
                    int count_distance=0;
                    int count_calories=0;
                    int count_duration=0;
                    int count_runs=0;
                    int max_distance=0;
                    int max_calories=0;
                    int max_runs=0;
                    int max_duration=0;
                    int trinningcount=0;
					ArrayList<Date> kdate= new ArrayList<Date>();
					ArrayList<Date> tlist= new ArrayList<Date>();
					// Records are taken from the head of the list and removed at the end of each
					// pass, so the list is empty when the loop ends.
					while(list.size()>0){ //抓到幾筆資料
						
						//每月計算距離&千卡
						trinningcount=trinningcount+1;
						int month,day;
						GMTTranfer tf = new GMTTranfer();
						// The record timestamp is converted by showDateFromGMT before its year and
						// month are read, so grouping follows that converted calendar.
						Date date = list.get(0).getId().getTimes();
						Calendar cd1 = tf.showDateFromGMT(date);
						day = cd1.get(Calendar.DATE);
						month = cd1.get(Calendar.MONTH) + 1;
						year = cd1.get(Calendar.YEAR);
						int hour = cd1.get(Calendar.HOUR);
						//本月資訊
					   if((year==this_year)&&(this_month==month)){
					        count_calories=count_calories +list.get(0).getCalories().intValue();
					        count_distance=count_distance +list.get(0).getDistance().intValue();
					        count_duration=count_duration+list.get(0).getDuration().intValue();
					        count_runs=count_runs+1;
					   }
					   //各月紀錄
					   if((this_month_year==year)&&(this_month_date==month)){
						   count_kcal=count_kcal +list.get(0).getCalories().intValue();
			               count_dist=count_dist + list.get(0).getDistance().intValue();
			               count_time=count_time+1;
			               dur_tmp=dur_tmp+list.get(0).getDuration().intValue();
			               show_dist_sum.put(count,(int)count_dist);
			               show_month.put(count,list.get(0).getId().getTimes());//show month
			               show_runs.put(count,(int)count_time);
			               // Bests are compared against running month totals, not single runs.
			               // Example: March 3000 m then 4000 m gives totals 3000 and 7000, so
			               // max_distance becomes 7000 with the second record's date. An April run
			               // of 5000 m does not beat it, and a tie does not replace it either,
			               // because the test is strictly greater.
			               if(count_dist>max_distance){
			            	   max_distance=count_dist;
			            	   MaxDistDate=list.get(0).getId().getTimes();
			               }
			               if(count_kcal>max_calories){
			            	   max_calories=count_kcal;
			            	   MaxKcalDate=list.get(0).getId().getTimes();
			               }
			               if(count_time>max_runs){
			            	   max_runs=count_time;
			            	   MaxTimeDate=list.get(0).getId().getTimes();
			               }
			               if(dur_tmp>max_duration){
			            	   max_duration=dur_tmp;
			            	   MaxDurDate=list.get(0).getId().getTimes();
			               }
					   }else{
						   
						   if(this_month_year!=0){
						     count=count+1;
						   }
						   // The totals restart from this record's own values, and the group then
						   // gets the same best-value checks as a continued group.
						   count_kcal=list.get(0).getCalories();
			               count_dist= list.get(0).getDistance();
			               count_time=1; 
			               dur_tmp=list.get(0).getDuration();
			               show_dist_sum.put(count,(int)count_dist);
			               show_month.put(count,list.get(0).getId().getTimes());//show month
			               show_runs.put(count,(int)count_time);
			               this_month_year=year;
			               this_month_date=month;
			               if(count_dist>max_distance){
			            	   max_distance=count_dist;
			            	   MaxDistDate=list.get(0).getId().getTimes();
			               }
			               if(count_kcal>max_calories){
			            	   max_calories=count_kcal;
			            	   MaxKcalDate=list.get(0).getId().getTimes();
			               }
			               if(count_time>max_runs){
			            	   max_runs=count_time;
			            	   MaxTimeDate=list.get(0).getId().getTimes();
			               }
                           if(dur_tmp>max_duration){
			            	   max_duration=dur_tmp;
			            	   MaxDurDate=list.get(0).getId().getTimes();
                           }
					   }
                       list.remove(0);
		           }
			     UnitTrans tran=new UnitTrans();
			     // Integer division by 3600 drops any part hour; for example, 5400 gives 1.
			     int duration=count_duration/3600;
				 // The stored distance total is converted with MeterToKm2 before display.
				 showDistnow.setText(Float.toString(tran.MeterToKm2(count_distance)));
		   	     showCalnow.setText(Integer.toString(count_calories));
		   	     showdurationnow.setText(Integer.toString(duration));
			     showTime.setText(Integer.toString(count_runs));
			  	//最佳紀錄
		   	     
			  	//count distance
			    tvShowMaxDist.setText(Float.toString(tran.MeterToKm2(max_distance))+" KM");
	            GMTTranfer tf = new GMTTranfer();
				tvShowMaxDistDate.setText(tf.showDatewithyyyymm(MaxDistDate));
				tvShowMaxKcal.setText(max_calories+" Kcal");
				tvShowMaxKcalDate.setText(tf.showDatewithyyyymm(MaxKcalDate));
				tvShowMaxTime.setText(max_runs+" "+getText(R.string.unit_runs).toString());
				tvShowMaxTimeDate.setText(tf.showDatewithyyyymm(MaxTimeDate));
				
                int durationhour=max_duration/3600;
				tvShowMaxDur.setText(durationhour+" "+getText(R.string.unit_hour).toString());
			    tvShowMaxDurDate.setText(tf.showDatewithyyyymm(MaxDurDate));       	  
			    // The adapter reads the three maps directly, so they must not be replaced while
			    // the list is shown.
			    rinningInfoadapter run = new rinningInfoadapter();
						run.setMission(show_month);
						listview.setAdapter(run);
                     //linked list by click
						listview.setOnItemClickListener(itemlistener);
						ProgressBar.setVisibility(View.INVISIBLE);
				// The best-record buttons are wired only when at least one month exists, so their
				// listener never runs before the Max*Date fields are set.
				if(show_month.size()>0){
				   btnMaxDist.setOnClickListener(btn);
				   btnMaxKcal.setOnClickListener(btn);
				   btnMaxDur.setOnClickListener(btn);
				   btnMaxTime.setOnClickListener(btn);
			    }
	
 					
				} catch (Exception e) {
					e.printStackTrace();
					ProgressBar.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	/**
	 * Each case turns one stored best-month timestamp into a year and 1-based month. An unmatched
	 * id leaves both at 0, and the screen is still opened with them.
	 */
	private OnClickListener btn = new OnClickListener(){
		 GMTTranfer tf = new GMTTranfer();
		 public void onClick(View v){
			 int month=0;
			 int year=0;
			 switch (v.getId()){
			 	case R.id.btn_1:
			 	Calendar cd = tf.showDateFromGMT(MaxDistDate);
				month = cd.get(Calendar.MONTH) + 1;
				year = cd.get(Calendar.YEAR);
					break;
			 	case R.id.btn_2:
			 	Calendar cd1 = tf.showDateFromGMT(MaxKcalDate);
				month = cd1.get(Calendar.MONTH) + 1;
				year = cd1.get(Calendar.YEAR);
				 break;
			 	case R.id.btn_3:
			 	Calendar cd2 = tf.showDateFromGMT(MaxTimeDate);
				month = cd2.get(Calendar.MONTH) + 1;
				year = cd2.get(Calendar.YEAR);
				 break;
			 	case R.id.btn_4:
			 	Calendar cd3 = tf.showDateFromGMT(MaxDurDate);
				month = cd3.get(Calendar.MONTH) + 1;
				year = cd3.get(Calendar.YEAR);
				 break;
			 }
			 to_runninginfo(year,month);
		 }
	};
	
	/**
	 * Opens RunningRecord2 with the year, the 1-based month, and type 1 as extras.
	 */
	private void to_runninginfo(int year, int month) {
		Intent time = new Intent();
		time.setClass(RunningRecord.this, RunningRecord2.class);
		Bundle b = new Bundle();
		b.putInt("year", year);
		b.putInt("month", month);
		b.putInt("type", 1);
		time.putExtras(b);
		RunningRecord.this.startActivity(time);
	}
    

	/**
	 * Rows are read by position from show_month, show_dist_sum and show_runs. The handler writes
	 * all three maps at the same key on every record, so every key 0..n-1 exists in each.
	 */
	class rinningInfoadapter extends BaseAdapter {
		private HashMap running;
        

		public void setMission(HashMap m) {
			running = m;

		}

		public int getCount() {
			return running.size();
		}

		/**
		 * Returns the position itself, not a record; callers look up data by position in the maps.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given, and stores its three text views in a
		 * ViewHolder tag so recycled rows skip findViewById.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final ViewHolder hodler;
			if (convertView == null) {
				v = getLayoutInflater().inflate(
						R.layout.list_runningrecord_v3, parent, false);
				hodler = new ViewHolder();
					hodler.dist = (TextView) v.findViewById(R.id.dist);
					hodler.date = (TextView) v.findViewById(R.id.discrib);
					hodler.runs = (TextView) v.findViewById(R.id.runs);
                
                    
				
				v.setTag(hodler);

			} else {
				hodler = (ViewHolder) v.getTag();
			}

			            Date date = (Date) running.get(position);
			            // The map values are boxed Integers, so these casts unbox them; the
			            // distance is converted with MeterToKm2 before display.
			            int distance=(int)show_dist_sum.get(position);
			            int run_time=(int) show_runs.get(position);
						hodler.date.setText(new GMTTranfer().showDatewithyyyymm(date));
						
			        	UnitTrans trans = new UnitTrans();
						hodler.dist.setText(Float.toString(trans.MeterToKm2(distance).floatValue()));
						hodler.dist.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/trade.ttf"));
						hodler.runs.setText(getText(R.string.title_runs).toString()+": "+run_time);//RUNS
					
				
					
				int language=get_Lang();

		
			return v;
		}

		/**
		 * Holds the text views of one row so a recycled row can be filled without looking them up
		 * again.
		 */
		private class ViewHolder {
			public TextView date;
			public TextView dist;
		    public TextView runs;
		}
	}

}
