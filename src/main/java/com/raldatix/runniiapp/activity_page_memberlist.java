/*
 * Loads the members of the host activity's current mission and shows them in two tabs: members who
 * checked in today in a list, and all members in a four-column grid. onActivityCreated binds the
 * views and reads the mission in findView, then starts a background thread that posts for the
 * mission's info records. The handler for those records fills missionInfolist and
 * missionInfowithRuntoday, then starts two account lookups whose handlers build adapters from the
 * host activity's inner classes. The three handlers are created with the looper of the thread that
 * constructs the fragment, so their handleMessage code runs there and may touch the views.
 * findView must run before any response arrives, because the handlers read My_m, title, bar and
 * the progress bar it sets.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.raldatix.bean.Account;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MyMissionList;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.AmberPic;
import com.raldatix.lookuptable.Circle_Map;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class activity_page_memberlist extends Fragment {
	private GridView showImg;
	private ListView listview999;
	private A_ActivityPage main;
    private Lang lang;
    private int langIs;
    private ArrayList missionInfolist;
    private ArrayList missionInfowithRuntoday;
    private MyMissionList My_m;
    private HashMap account_List ;
    private HashMap account_List2 ;
    private ImageView bar;
    private TextView title;
    private ProgressBar ProgressBar;
    private RelativeLayout now_layout;
    private RelativeLayout total_layout;
    private Button  btn_nowRunner;
    private Button  btn_totalMember;
	
	/**
	 * Casts the host to A_ActivityPage, so attaching to any other activity throws
	 * ClassCastException; main supplies the mission number, mission, language index, adapter
	 * classes and the profile navigation used below.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		main = (A_ActivityPage) activity;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
        return inflater.inflate(R.layout.memberlist, container, false);
    }
	

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      
      //register GoogleAnayltics
      lang = new Lang();
      Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker("UA-00000000-0"); // Replace with actual tracker/property Id
      // Sends one app-view hit under this screen name each time the activity is created.
      mTracker.setScreenName("activitymemberlist3_2");
      mTracker.send(new HitBuilders.AppViewBuilder().build());
      // Order matters: findView sets My_m and the progress bar, which the response handlers read,
      // so it runs before the request starts.
      findView();
      API_GetMissionInfoList(main.getMissionNo());
    }

	/**
	 * Builds a dialog for one member showing their name, their accumulated calories or distance
	 * for the mission, and a progress bar measured against the mission target in My_m.
	 */
	private void profile2(Account account,MissionInfo missioninfo) {
		final Dialog dialog = new Dialog(this.getActivity(), R.style.TANCStyle);

	    dialog.setContentView(R.layout.dialog_getpartner2);
	
	    TextView show_name = (TextView) dialog.findViewById(R.id.content);
	    TextView result = (TextView) dialog.findViewById(R.id.result);
	    TextView bar2 = (TextView) dialog.findViewById(R.id.bar2);
	    final ImageView Pic = (ImageView) dialog.findViewById(R.id.pic);
	    ImageView bar = (ImageView) dialog.findViewById(R.id.bar);
	    
	    // With no image URL a placeholder drawable is shown. Otherwise the picture is downloaded
	    // off the main thread and set in onPostExecute, which may set null if the download failed.
	    if(account.getImage()==null)
	    {
	    	Pic.setBackgroundResource(R.drawable.pic_nobody_v1);
	    }
	    else
	    {
			new AsyncTask<String, Void, Bitmap>(){
		    	@Override
		    	protected Bitmap doInBackground(String... params) {
		    		return getBitmapFromURL(params[0],1);
		    	}
		 
		    	@Override
		    	protected void onPostExecute(Bitmap result) {
		    		Pic.setImageBitmap(result);
		    		super.onPostExecute(result);
		    	}
		    }.execute(account.getImage());
	    
	    }
	    String show_result;
	    int value;
	    UnitTrans trans = new UnitTrans();
	    // Distance is cast to int before conversion and turned into a string by appending an empty
	    // string.
	    String dist = trans.MeterToKm2((int)missioninfo.getDistance())+"" ;
	    // Types 2, 4, 16 and 18 show calories and measure progress in calories. Every other type
	    // shows distance as text but measures progress in raw distance units.
	    if(My_m.getType()==2||My_m.getType()==4){
	    	show_result = lang.accumulationCal(langIs)+" : "+missioninfo.getCalories();
	    	value = ((int)missioninfo.getCalories());
	    }else if(My_m.getType()==16||My_m.getType()==18){
	    	show_result = lang.accumulationCal(langIs)+" : "+missioninfo.getCalories();
	    	value = ((int)missioninfo.getCalories());
	    }else{
	    	show_result = lang.accumulationDist(langIs)+" : "+dist;
	    	value = missioninfo.getDistance();
	    }
	    show_name.setText(account.getName());
	    result.setText(show_result); 
	    
	    final Circle_Map bar_img = new Circle_Map();
	    
	    // Integer percentage with truncation: value 350 and target 1000 give p = 35, so
	    // progressgrayBar(7) is used and "35%" is shown; 999 against 1000 gives 99. At or above
	    // the target the full bar and "100%" are used instead.
	    int p = (value*100)/My_m.getTarget();
	    if(value<My_m.getTarget()){
	    	bar.setBackgroundResource(bar_img.progressgrayBar(p/5));
	    	bar2.setText(p+"%");
	    }else{
	    	bar.setBackgroundResource(R.drawable.pic_bar_y_100);
	    	bar2.setText("100%");
	    }
		// The cast requires both bar backgrounds to be AnimationDrawable resources; stopping
		// before starting restarts the animation from its first frame.
		AnimationDrawable rocketAnimation = (AnimationDrawable) bar.getBackground();
		rocketAnimation.stop();
		rocketAnimation.start();
	    
	    dialog.show();

	}
	
	/**
	 * On a new thread, posts {"missionNo": n} as JSON to the mission info list URL and sends the
	 * "dataList" string to Handler_missionInfoList.
	 */
	private void API_GetMissionInfoList(final int missioNo) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionInfoListByMissionNo();
				HashMap dataMap = new HashMap();
				dataMap.put("missionNo", missioNo);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String json = HttpUtile.getHtmlByPost(path,jst);
					JSONObject jsonObject= new JSONObject(json);
					String jsonString = jsonObject.getString("dataList");
					// The literal string "null" is the sentinel the handlers check. Any exception,
					// including a missing "dataList" key, is printed and the sentinel is sent, so
					// the progress bar is hidden.
					if (json != null) {
						myBundle.putString("response", jsonString);

					}else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					Handler_missionInfoList.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					Handler_missionInfoList.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	private Handler Handler_missionInfoList = new Handler(){
		public void handleMessage(final Message msg)
		{
			super.handleMessage(msg);
		    String jsonstring = msg.getData().getString("response");
		    // Case-insensitive, so a "NULL" or "Null" response also counts as the sentinel and
		    // only hides the progress bar.
		    if(jsonstring.equalsIgnoreCase("null"))
		    {
		    	ProgressBar.setVisibility(View.INVISIBLE);
		    }
		    else
		    {
                try { 
                    // Both lists are rebuilt on every response, so a repeated request replaces the
                    // old members instead of adding to them.
                    missionInfolist = new ArrayList();
                    missionInfowithRuntoday = new ArrayList();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    List<Integer> accountlist = new ArrayList<Integer>();
                    List<Integer> accountlist2 = new ArrayList<Integer>();
                    int todayCount = 0;
                    int totalCount = 0;
                    GMTTranfer gmt = new GMTTranfer();
                    List<MissionInfo> retList =  gson.fromJson(jsonstring, new TypeToken<List<MissionInfo>>(){}.getType());
                	for(MissionInfo m :retList){
                		// Records without a finish time go only into the all-members list; records
                		// finished today go into both lists.
                		if(m.getFinishTime()!=null){
                			Calendar check_in = gmt.showDateFromGMT(m.getFinishTime());
                			Calendar now = Calendar.getInstance();
                			int now_day = now.get(Calendar.DAY_OF_YEAR);
                			// Both the year and the day of year are compared, so only a finish
                			// time on today's date counts as today.
                			int check_in_day = check_in.get(Calendar.DAY_OF_YEAR);
                			if(now_day == check_in_day && now.get(Calendar.YEAR) == check_in.get(Calendar.YEAR)){
                				accountlist2.add(m.getId().getAccountSerialNo());
                				// Inserting at index todayCount, which always equals the list size
                				// here, appends, so both lists keep the server's order.
                				missionInfowithRuntoday.add(todayCount, m);
                				todayCount++;
                			}
                		}
                		accountlist.add(m.getId().getAccountSerialNo());
                		missionInfolist.add(totalCount, m);
                		totalCount++;
                	}
                	
                	// The all-members account lookup starts before the title logic, so the grid
                	// fills even when nobody has checked in today.
                	API_GetAccount(accountlist);
                	
                	Date now = new GMTTranfer().setGMTdate(0);
                	// With no check-ins today the title depends only on whether the current time
                	// is before the start date, after the end date, or between them. The return
                	// skips the today account lookup, so the today list keeps whatever adapter it
                	// had, none on first load.
                	if(todayCount==0)//尚無人簽到
                	{
                		if(now.before(My_m.getStartDate()))
                		{
                			title.setText(R.string.index_mission_prep);
                		}
                		else if(now.after(My_m.getEndDate()))
                		{
                			title.setText(R.string.index_end);
                		}
                		else
                		{
                			title.setText(R.string.index_mission_firstcheckin);
                		}
                		return;
                	}
                	else
                	{
                		// Check-ins before the start date still show the preparation title.
                		// Otherwise the title shows the count, for example 12 gives "12" followed
                		// by the check-in text, and any count above 500 shows a fixed message
                		// instead.
                		if(now.before(My_m.getStartDate()))
                		{
                			title.setText(R.string.index_mission_prep);
                		}
                		else
                		{
                			bar.setBackgroundResource(R.drawable.sidebar);
	                		if(todayCount>500)
	                		{
	                			title.setText(R.string.index_mission_execeed500);
	                		}
	                		else
	                		{
	                			title.setText(todayCount+getText(R.string.index_mission_checkin_members).toString());
	                		}
	                			
                		}
                	}
                	
                	API_GetAccount_forRunToday(accountlist2);
                }        						
                catch (Exception e)
                {
                	// A parse failure prints only the message and hides the progress bar; lists
                	// built before the failure stay in the fields.
                	System.out.println(e.getMessage());
                	ProgressBar.setVisibility(View.INVISIBLE);
                }
		    }
			
		}
	};
	
	/**
	 * Same request pattern as API_GetMissionInfoList, posting {"serialNoList": [...]} with the
	 * serial numbers in record order, repeats kept; the result goes to the accountlist handler.
	 */
	private void API_GetAccount(final List<Integer> list) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getAccountList();
				HashMap dataMap = new HashMap();
				dataMap.put("serialNoList", list);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String json = HttpUtile.getHtmlByPost(path,jst);
					JSONObject jsonObject= new JSONObject(json);
					String jsonString = jsonObject.getString("dataList");
					if (json != null) {
						myBundle.putString("response", jsonString);

					}else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					accountlist.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					accountlist.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Despite the name, this field is the handler for the all-members account response, separate
	 * from the local lists of the same name.
	 */
	private Handler accountlist = new Handler(){
		public void handleMessage(final Message msg)
		{
			super.handleMessage(msg);
		    String jsonstring = msg.getData().getString("response");
		    if(jsonstring.equalsIgnoreCase("null"))
		    {
		    	ProgressBar.setVisibility(View.INVISIBLE);
		    }
		    else
		    {
                try { 
                    int count = 0;
                    // Accounts are keyed by serial number, so a repeated serial number keeps the
                    // last account in the response.
                    account_List = new HashMap();
                    ArrayList obj = new ArrayList();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    List<Account> retList =  gson.fromJson(jsonstring, new TypeToken<List<Account>>(){}.getType());
                	for(Account a1 :retList){
                		account_List.put(a1.getSerialNo(), a1);
                		count++;
                	}
                	// ItemAdapter2 is an inner class of the host activity and needs the main
                	// instance to be created; it receives the full mission list and the account
                	// map and is shown in the grid.
                	A_ActivityPage.ItemAdapter2 ateam = main.new ItemAdapter2();
                	ateam.setMissionListA(missionInfolist);
                	ateam.setAccount(account_List);
                	showImg.setAdapter(ateam);
                	// On success only this handler hides the progress bar, so the spinner stays
                	// until the grid has its adapter.
                	ProgressBar.setVisibility(View.INVISIBLE);
                }        						
                catch (Exception e)
                {
                	System.out.println(e.getMessage());
                	ProgressBar.setVisibility(View.INVISIBLE);
                }
		    }
			
		}
	};
	
	/**
	 * Identical request to API_GetAccount but limited to today's members; the result goes to
	 * accountlist2.
	 */
	private void API_GetAccount_forRunToday(final List<Integer> list) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getAccountList();
				HashMap dataMap = new HashMap();
				dataMap.put("serialNoList", list);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try {
					String json = HttpUtile.getHtmlByPost(path,jst);
					JSONObject jsonObject= new JSONObject(json);
					String jsonString = jsonObject.getString("dataList");
					if (json != null) {
						myBundle.putString("response", jsonString);

					}else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					accountlist2.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					accountlist2.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	private Handler accountlist2 = new Handler(){
		public void handleMessage(final Message msg)
		{
			super.handleMessage(msg);
		    String jsonstring = msg.getData().getString("response");
		    if(jsonstring.equalsIgnoreCase("null"))
		    {
		    	ProgressBar.setVisibility(View.INVISIBLE);
		    }
		    else
		    {
                try { 
                    // This map is kept apart from account_List because the list's click listener
                    // looks members up here.
                    account_List2 = new HashMap();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    List<Account> retList =  gson.fromJson(jsonstring, new TypeToken<List<Account>>(){}.getType());
                	for(Account a1 :retList){
                		account_List2.put(a1.getSerialNo(), a1);
                	}
                	// ItemAdapter3 pairs today's records with their accounts for the list view; a
                	// parse failure here is only printed and leaves the list as it was.
                	A_ActivityPage.ItemAdapter3 ateam = main.new ItemAdapter3();
                	ateam.setMissionListA(missionInfowithRuntoday);
                	ateam.setAccount(account_List2);
                	listview999.setAdapter(ateam);
                }        						
                catch (Exception e)
                {
                	System.out.println(e.getMessage());
                }
		    }
			
		}
	};
	
	/**
	 * Shows a dialog with a default image and downloads the given URL off the main thread into a
	 * second image view; the button cancels the dialog.
	 */
	public void ShowPic(String Picurl){
		
    	final Dialog dialog = new Dialog(getActivity(), R.style.TANCStyle);
	    dialog.setContentView(R.layout.dialog_pic);
	    final ImageView img =  (ImageView) dialog.findViewById(R.id.img);
	    Button btn = ((Button)dialog.findViewById(R.id.button1));
	    ImageView defaultImg = (ImageView) dialog.findViewById(R.id.pic);
	    defaultImg.setImageResource(R.drawable.noimg);
	    
	    AmberPic pic= new AmberPic();
        String u = Picurl;
		
	    new AsyncTask<String, Void, Bitmap>(){
	    	@Override
	    	protected Bitmap doInBackground(String... params) {
	    		return getBitmapFromURL(params[0],1);
	    	}
	 
	    	@Override
	    	protected void onPostExecute(Bitmap result) {
	    		img.setImageBitmap(result);
	    		super.onPostExecute(result);
	    	}
	    }.execute(u);
		
        btn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                    dialog.cancel();
              }
        });
        dialog.show();
	}
	
	/**
	 * Downloads the image at the URL, decodes it at full size through getBitmapOptions(1) and
	 * returns a rounded copy from BitmapCircle. An IOException is printed and null is returned;
	 * the stream and connection are closed in finally whether or not the download worked.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl, int scare) {
    	Bitmap bitmap = null;
    	HttpURLConnection connection = null;
    	InputStream input = null;
        try {
        	URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            Bitmap bitmap1 = BitmapFactory.decodeStream(input, null, getBitmapOptions(1));
            BitmapCircle circle = new BitmapCircle();
            circle.toRoundBitmap(bitmap1);
            bitmap = circle.toRoundBitmap(bitmap1);
         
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
        	if (connection != null) {
        		connection.disconnect();
        	}
        }
        return bitmap;
    }
	
 	/**
 	 * inSampleSize is a downsampling factor: 1 decodes at full size, 4 decodes at a quarter of the
 	 * width and height.
 	 */
 	public static BitmapFactory.Options getBitmapOptions(int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = scale;
        return options;
    }
	
	
	/**
	 * Uses getView, so it only works after onCreateView has returned the inflated layout.
	 */
	private void findView() {
		this.showImg = (GridView)getView().findViewById(R.id.main_page_gridview);
		listview999 = (ListView)getView().findViewById(R.id.nowlist);
		listview999.setDivider(null);
    	bar = (ImageView)getView().findViewById(R.id.bar);
    	title = (TextView)getView().findViewById(R.id.title);
    	ProgressBar = (ProgressBar)getView().findViewById(R.id.progressBar1);
    	now_layout = (RelativeLayout)getView().findViewById(R.id.now);
    	total_layout = (RelativeLayout)getView().findViewById(R.id.total);
    	btn_nowRunner = (Button)getView().findViewById(R.id.btn2);
    	btn_totalMember = (Button)getView().findViewById(R.id.btn3);
    	ProgressBar.setVisibility(View.VISIBLE);
    	
    	lang = new Lang();
    	langIs = main.get_Lang();
    	// The today tab starts visible and the all-members grid starts hidden, matching the tab
    	// backgrounds set below.
    	now_layout.setVisibility(View.VISIBLE);
    	total_layout.setVisibility(View.GONE);
		listview999.setOnItemClickListener(listener);
    	showImg.setNumColumns(4);
    	
    	My_m = main.getMission();
    	// The mission type picks which of the host's header colouring methods is used: types 10
    	// and 22 upward use four colours, types 12 and 13 use two, and every other type uses
    	// three.
    	if(My_m.getType()==10||My_m.getType()>=22){
    		main.setTextColortype4(Color.WHITE, Color.rgb(230, 230, 230), Color.rgb(230, 230, 230), Color.rgb(230, 230, 230));
    	}else if(My_m.getType()==12||My_m.getType()==13){
	    	main.setTextColortype2(Color.WHITE, Color.rgb(230, 230, 230));
	    }else{
	    	main.setTextColortype3(Color.WHITE, Color.rgb(230, 230, 230), Color.rgb(230, 230, 230));
	    }
    	btn_nowRunner.setBackgroundResource(R.drawable.tab_run_today_1);
    	btn_totalMember.setBackgroundResource(R.drawable.tab_run_menbers_2);
    	btn_nowRunner.setTextColor(Color.WHITE);
    	btn_nowRunner.setText(R.string.tab_mission_checkin);
    	btn_totalMember.setText(R.string.tab_mission_members);
    	// Each tab button shows its own layout, hides the other, swaps both background drawables,
    	// and sets its own text white and the other tab's text to rgb(73,187,158).
    	btn_nowRunner.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
	    			now_layout.setVisibility(View.VISIBLE);
	    			total_layout.setVisibility(View.GONE);
    				btn_nowRunner.setBackgroundResource(R.drawable.tab_run_today_1);
    				btn_totalMember.setBackgroundResource(R.drawable.tab_run_menbers_2);
    				btn_nowRunner.setTextColor(Color.WHITE);
                	btn_totalMember.setTextColor(Color.rgb(73,187,158));
            	}
        	});
    	btn_totalMember.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
	    			now_layout.setVisibility(View.GONE);
	    			total_layout.setVisibility(View.VISIBLE);
    				btn_nowRunner.setBackgroundResource(R.drawable.tab_run_today_2);
    				btn_totalMember.setBackgroundResource(R.drawable.tab_run_menbers_1);
                	btn_totalMember.setTextColor(Color.WHITE);
                	btn_nowRunner.setTextColor(Color.rgb(73,187,158));
            	}
        	});
	}
	
	/**
	 * Opens the profile of the member tapped in today's list.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The position indexes missionInfowithRuntoday, the same list given to ItemAdapter3,
			// and the record's serial number looks up the account in account_List2. If that serial
			// number has no account, account is null and the call to getSerialNo throws.
			final MissionInfo mm = (MissionInfo)missionInfowithRuntoday.get(position);
			final Account account = (Account)account_List2.get(mm.getId().getAccountSerialNo());
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			// The account is serialized to JSON with the same date format used for parsing and
			// passed to the host with its serial number.
			String jsonString = gson.toJson(account);
			main.to_profile(account.getSerialNo(), jsonString);
        }};
}
