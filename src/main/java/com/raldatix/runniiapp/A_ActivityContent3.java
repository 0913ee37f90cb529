/*
 * Shows one mission's rule page in a WebView and sets up the join, group and share buttons from
 * server state. onCreate parses the mission passed in the launching intent. It then starts
 * background threads that fetch the team names, the server time, the holder's vendor and, for one
 * holder number, the user's group; each posts its result to a main-thread Handler that updates the
 * buttons. Joining runs in stages: the server time gates the membership lookup, and that lookup
 * sets up the join button. A paid mission first checks the account's power, and the power
 * deduction is saved only after the insert succeeds. The fields mission, NowDate, groupNo,
 * arrayList_teams and pendingAccount carry state between these stages.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.raldatix.bean.Account;
import com.raldatix.bean.CodeMapping;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.bean.Vendor;
import com.raldatix.bean.Vendorship;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class A_ActivityContent3 extends Activity{
	
	private ProgressBar bar;
	private WebView myWebView;
	/**
	 * missionData keeps the raw intent extra, a JSON object whose "mission" member holds the
	 * Mission itself.
	 */
	private String mission_Name_String,missionData;
	
	private Mission mission;
	/**
	 * NowDate is the server time set by the time handler and is null until that reply arrives; the
	 * join handlers can rely on it because API_GetMissionInfo is started only after it is set.
	 */
	private Date EndDate,NowDate;
	private Button btnJoin,btnShare,btn_Group;
	/**
	 * groupNo is the team index sent with a join request. It starts at 0 and is overwritten by a
	 * row tap in the team dialog or by the relation lookup, whichever happens last.
	 */
	private int RUNNiiPower_cost,groupNo;
	/**
	 * Written by a background thread and read on the UI thread. It is replaced with a fully built
	 * list rather than filled in place, so readers see either the old list or the complete new
	 * one; while it holds one entry or none, joining skips the team dialog.
	 */
	private volatile ArrayList arrayList_teams = new ArrayList();
	/**
	 * Holds an account copy whose power is already reduced, between the power check and the insert
	 * reply; it is cleared once it is used or when the insert fails.
	 */
	private Account pendingAccount;
	private SharedPreferences db_runnii;
	private String team_list;
	private boolean touch =false;
	

	/**
	 * Receives the vendor lookup result and chooses between a group button that opens the vendor
	 * page and a plain share button.
	 */
	private Handler vendor_handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			// Both a missing value and the literal text null mean there is no vendor, giving the
			// no-group layout.
			if(jsoninfo == null || jsoninfo.equalsIgnoreCase("null")){
				//無群組
				btn_Group.setBackgroundResource(R.drawable.noimg);
				btn_Group.setText(" ");
				btnShare.setText(R.string.btn_share);
				btnShare.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						shareUrl();
					}});
				
			}else{
				try{
					Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					
					Vendor vendor = g.fromJson(jsoninfo, Vendor.class);
					// Only vendor types up to 2 get a group button; for example, type 2 shows it,
					// while type 3 blanks the share button and leaves the group button blank as
					// findView set it.
					if(vendor.getType() <= 2){//type <=2 ,club group
					
					Map<String, Object> hashmap = new HashMap<String,Object>();
						
					hashmap.put("vendor",vendor);
					// The vendor is wrapped as {"vendor": ...} and passed to the vendor page as
					// one JSON string.
					String jst = g.toJson(hashmap);
					btn_Group.setBackgroundResource(R.drawable.btn_addb1_v1);
					btn_Group.setText(R.string.btn_group);
					btn_Group.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							to_vendor_page(jst);
						}
					});
					btnShare.setText(R.string.btn_share);
					btnShare.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {
							shareUrl();
						}});
					
					}else{//無群組
						
						btnShare.setBackgroundResource(R.drawable.noimg);
						btnShare.setText(" ");
						
					}
					
					}catch (Exception e) {
						e.printStackTrace();
						btn_Group.setBackgroundResource(R.drawable.noimg);
						btn_Group.setText(" ");
						btnShare.setText(R.string.btn_share);
						btnShare.setOnClickListener(new OnClickListener(){
							public void onClick(View arg0) {
								shareUrl();
							}});
					}
				
			}
		}
	};
	
	/**
	 * Creates a tracker on each call and sends one button event labelled with the given action.
	 */
	private void setEvent(String action) {
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Button")
	    .setAction("Activity")
	    .setLabel(action)
	    .build());
	}
	/**
	 * Sends one screen view under the given screen name.
	 */
	private void setGA(String name) {
		
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order is
		// fixed.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_content3);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		setGA("A_ActivityContent3");


		db_runnii = getSharedPreferences("db_runnii",Context.MODE_PRIVATE);	
		// findView must run before GetParameter, because GetParameter loads a page into myWebView
		// and the replies it triggers write to the buttons.
		findView();
		GetParameter();
	
	}

	private void GetParameter() {
		missionData = this.getIntent().getExtras().getString("mission");
		try {
			JSONObject json = new JSONObject(missionData);
			String data = json.getString("mission");
			
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			Mission m = gson.fromJson(data, Mission.class);
			mission = m;
			// The team list arrives asynchronously, so a join tapped before it lands goes straight
			// to the direct join path.
			API_GetTeamList(m.getMissionNo());
			EndDate = m.getEndDate();
			RUNNiiPower_cost = m.getCost();
			myWebView.loadUrl(m.getRule());
			Intent intent1 = new Intent();	
			intent1.putExtra("EXTRA_OBJECT", m);
			Mission tObejct = (Mission) intent1.getSerializableExtra("EXTRA_OBJECT");
			
			mission_Name_String = m.getMissionName();
			
			// Starts the chain server time, then membership lookup, then join button setup.
			API_getSystemTime();
			// The relation lookup runs only for holder 50, and its result overwrites groupNo
			// whenever it arrives.
			if(mission.getHolderSerialNo()==50){
				API_getRelation(mission.getHolderSerialNo());
			}
			 // The vendor lookup runs for every mission and decides the group and share buttons.
			 API_getVendor(mission.getHolderSerialNo());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	private void show_info(int text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		
	}
	/**
	 * Replaces the whole "missionlist" entry; commit writes it synchronously before returning.
	 */
	private void input_missionList(String list) {
		SharedPreferences db_runnii = getSharedPreferences("db_runnii",Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = db_runnii.edit();
		sharedata.putString("missionlist", list);
		sharedata.commit();
		
	}

	private String getMissionList(){
		SharedPreferences db_runnii = getSharedPreferences("db_runnii",Context.MODE_PRIVATE);
		String list=	db_runnii.getString("missionlist",null);
		return list;
	}
	
	/**
	 * Token from the "account" preference file, or null when none is stored; it is sent with the
	 * insert and account requests.
	 */
	private String getToken(){
		SharedPreferences db_runnii = getSharedPreferences("account", Context.MODE_PRIVATE);
		String token =	db_runnii.getString("token",null);
		return token;
	}
		
	/**
	 * The host id is stored as text under "host" in the "account" file and is used as the account
	 * serial number in every request.
	 */
	private int getHost() {
		SharedPreferences db_runnii = getSharedPreferences("account", Context.MODE_PRIVATE);
		String host0 =	db_runnii.getString("host", "eer");
		int host_id = Integer.parseInt(host0) ;
		return host_id;
	}
	
	private String getHostName(){
		SharedPreferences db_runnii = getSharedPreferences("db_runnii",Context.MODE_PRIVATE);
		String host0 =	db_runnii.getString("name", "friend");
		return host0;
				
		
	}
	
	/**
	 * A stored value of 0 selects description2 for team names; any other value selects
	 * description1.
	 */
	private int get_Lang() {
		SharedPreferences db_runnii = getSharedPreferences("db_runnii",Context.MODE_PRIVATE);
		int Langis =	db_runnii.getInt("lang", 0);
		return Langis;
	}
	
	/**
	 * Single-choice team picker; a tapped row sets groupNo, and confirm starts the join with that
	 * index.
	 */
	private void Dialog_teamList(ArrayList arraylist){
		final Dialog dialog = new Dialog(this,R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_invited2);
		
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.title_teamlist);
		
		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		lv.setDivider(null);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		TextView info = (TextView) dialog.findViewById(R.id.info);
		info.setText(R.string.cont_teamlists);
		lv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				touch=true;
				// position is the zero-based index into the list; with teams "Red,Blue,Green",
				// tapping Blue sets groupNo to 1. Confirming without a tap keeps the previous
				// groupNo.
				groupNo=position;
			}});
		ArrayAdapter aAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_single_choice, arraylist);	
		lv.setAdapter(aAdapter);
		
		Button btn1 = (Button) dialog.findViewById(R.id.button1);
		btn1.setText(R.string.btn_confirm);
		btn1.setOnClickListener(new OnClickListener() {
		public void onClick(View arg0) {
					
			touch=true;
			// Disabled so a second tap cannot send a second join; only the insert-failure and
			// low-power paths enable it again.
			btnJoin.setClickable(false);
			// A paid mission goes through the power check first, and the insert is sent from
			// mHandler_account. A free one inserts now with status 1 if the mission has started,
			// else 0, and starts the count update alongside.
			if(mission.getCost()!=0){
				API_GetAccountInfoforPoweri();
			}else{
				
				if(mission.isStart(NowDate)){
					API_insertMissionInfo(1);
				}else{
					API_insertMissionInfo(0);
				}
				API_GetMissionforAddCount(mission.getMissionNo());
			}
			dialog.cancel();
			
			}	
		});

		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_back);
		btn2.setOnClickListener(new OnClickListener() {
		public void onClick(View arg0) {
			
			dialog.cancel();
			}	
		});
		
		dialog.show();
		
	}
	

	/**
	 * Asks for the mission password before joining a private mission; the dialog stays open until
	 * the entry matches.
	 */
	private void Dialog_joinMissionWithPassWord(final String missionPassword){
		final Dialog dialog = new Dialog(this,R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_inputpassword);
		final Button confirm = (Button) dialog.findViewById(R.id.button2);
		TextView title = (TextView ) dialog.findViewById(R.id.title);
		final EditText password = (EditText) dialog.findViewById(R.id.password);
		title.setText(R.string.title_password);
		confirm.setText(R.string.btn_join);
		
			confirm.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Empty input does nothing. Otherwise the text must equal the password
					// exactly, case included, or an error toast appears.
					if(!password.getText().toString().equalsIgnoreCase("")){
						if(password.getText().toString().equals(missionPassword)){
							if(arrayList_teams.size()> 1){				
								Dialog_teamList(arrayList_teams);
								dialog.cancel();
							}else{
								btnJoin.setClickable(false);
								if(mission.getCost()!=0){
									API_GetAccountInfoforPoweri();
								}else{
								
									// On this path the status sent is 0 without a start-time
									// check, unlike the public join path.
									API_insertMissionInfo(0);
									API_GetMissionforAddCount(mission.getMissionNo());
								}
								dialog.cancel();
							}
							}else{
								show_info(R.string.show_err);
						}
					}

					}	
				});
	
			dialog.show();
		
	}

	/**
	 * Shows a message with an OK button that only closes the dialog.
	 */
	private void Dialog_showText(int text){
		final Dialog dialog = new Dialog(this,R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_msg);
		final Button send = (Button) dialog.findViewById(R.id.button2);
		final TextView t = (TextView) dialog.findViewById(R.id.content);
		t.setText(text);
		
		send.setText("OK");
		send.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
					dialog.cancel();
				}	
			});
	
			dialog.show();
	}
	

	private void to_main() {
		
		finish();
		
	}
	/**
	 * Opens the vendor page, passing the vendor JSON under the "vendor" extra.
	 */
	private void to_vendor_page(String vendorJson) {
		Bundle bundle = new Bundle();
		Intent intent1 = new Intent();
		bundle.putString("vendor",vendorJson);
		intent1.putExtras(bundle);
		intent1.setClass(this,A_ActivityVendor_page.class);
		startActivity(intent1);

	}
	/**
	 * Posts the vendor number and account serial. On success it stores the returned vendorship's
	 * group number in groupNo from this background thread; on any failure groupNo is left as it
	 * was.
	 */
	private void API_getRelation(final int vendorNo){
		Thread thread = new Thread(new Runnable(){  
			@Override 
			public void run() { 

	
			URL_Table url = new URL_Table();
			Bundle myBundle = new Bundle();
			String path=url.getRelationwithVendor();
			Vendorship vendorship;
			Map<String , Object> hashmap = new HashMap<String, Object>();
			hashmap.put("vendorNo", vendorNo);
			hashmap.put("accountSerialNo", getHost());
			Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jst = g.toJson(hashmap);

			try { 
				String jsonString = HttpUtile.getHtmlByPost(path , jst ); 
				JSONObject json = new JSONObject(jsonString); 
				String date = json.getString("vendorship");
				vendorship = g.fromJson(date, Vendorship.class);
				groupNo = vendorship.getGroupNo();
				
			} catch (Exception e) { 
				e.printStackTrace(); 
			} 
			}});
			thread.start();
	}
		
	/**
	 * Posts the vendor number and forwards the reply's "vendor" member as text to vendor_handler.
	 * If the request or parsing throws, nothing is posted and the buttons keep their findView
	 * state.
	 */
	private void API_getVendor(final int vendorNo){
		Thread thread = new Thread(new Runnable(){  
			@Override 
			public void run() { 

	
			URL_Table url = new URL_Table();
			Bundle myBundle = new Bundle();
			String path=url.getVendor();
			Map<String , Object> hashmap = new HashMap<String, Object>();
			hashmap.put("vendorNo", vendorNo);
			Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jst = g.toJson(hashmap);

			try { 
				String jsonString = HttpUtile.getHtmlByPost(path , jst ); 
				JSONObject json = new JSONObject(jsonString); 
				String date = json.getString("vendor");
		
				if (jsonString != null ) { 
					myBundle.putString("response", date ); 
					}
				else { 
					myBundle.putString("response", "null"); 
				} 
				Message msg = new Message(); 
				msg.setData(myBundle); 
				vendor_handler.sendMessage(msg); 
			} catch (Exception e) { 
				e.printStackTrace(); 
			} 
			}});
			thread.start();
	}
	
	/**
	 * Requests the code mapping with category 4 and the mission number as code, then turns its
	 * description into the team name list.
	 */
	private void API_GetTeamList(final int missionNO){
		Thread thread = new Thread(new Runnable(){  
 		@Override 
 		 public void run() { 
 		
 		String path = new URL_Table().getTeamName();
 		Map<String , Object> dataMap = new HashMap<String, Object>();
 		dataMap.put("category", 4);
 		dataMap.put("code", missionNO);
 		Gson g = new Gson();
 		final String jst = g.toJson(dataMap);
 		Bundle myBundle = new Bundle();

 		try { 
 			final	String activeResult = HttpUtile.sendJsonContent(path,jst);
 			final JSONObject json = new JSONObject(activeResult); 
 			final String data = json.getString("codeMapping");
 			final Gson gson = new Gson();
 			ArrayList teams = new ArrayList();
 			// A null mapping leaves the list empty, which later skips the team dialog.
 			if (!data.equalsIgnoreCase("null") ) { 
 				CodeMapping c = gson.fromJson(data, CodeMapping.class);
				String team_list;
				if(get_Lang()==0){
					team_list = c.getDescription2();
				}else{
					team_list = c.getDescription1();
				}	

 				// Team names are comma-separated; "Red,Blue" gives two entries and the team dialog
 				// is shown, while "Solo" gives one entry and the dialog is skipped.
 				final String[] split_line  = team_list.split(",");
	         	for(String s : split_line)
	         	{	
	         		teams.add(s);
	         			
	         	}
 			}
 			// The field is assigned only after the full list is built; if anything throws, the
 			// field keeps its previous list.
 			arrayList_teams = teams;
 			} catch (Exception e) { 
 			e.printStackTrace(); 
 			} 
 		}}); 
 		thread.start();
}
	/**
	 * Fetches the server time and passes its "date" member to the time handler; on failure the
	 * join button never gets set up.
	 */
	private void API_getSystemTime(){
		Thread thread = new Thread(new Runnable(){
			public void run() {
				Bundle myBundle = new Bundle();
				try{
					String jsonString = HttpUtile.getJsonContent(new URL_Table().getSysGMT());
					myBundle.putString("response", new JSONObject(jsonString).getString("date"));
					Message msg = new Message();
					msg.setData(myBundle);
					time.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
		}});
		thread.start();
	}
	/**
	 * Parses the server time in the same yyyy-MM-dd HH:mm:ss pattern as the mission dates and
	 * stores the parsed value in NowDate.
	 */
	private Handler time = new Handler(){ 
		public void handleMessage(Message msg) { 
		super.handleMessage(msg); 
		String jsoninfo = msg.getData().getString("response"); 
		
		try{ 
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now_date;
			now_date = simpleDateFormat.parse(jsoninfo);			
			
			GMTTranfer gmtTranfer = new GMTTranfer();
			Calendar now = gmtTranfer.showDateFromGMT(now_date);			
			Date nowDate=now.getTime();
			NowDate = now_date;
			
			// An ended mission shows the over label and gets no click listener; otherwise the
			// membership lookup starts, now that NowDate is set.
			if(mission.isOver(NowDate)){
				btnJoin.setText(R.string.index_over);
				btnJoin.setTextColor(Color.GRAY);
				btnJoin.setBackgroundResource(R.drawable.noimg);
			}else{
				API_GetMissionInfo();
				
			}		
		
		}catch(Exception e) { 
		  ;
		} 
		}


	 };	
			 
		 	 
	/**
	 * Handles the membership lookup; the text null means the user has not joined this mission.
	 */
	private Handler mHandler_mission = new Handler(){ 
		public void handleMessage(Message msg) { 
		super.handleMessage(msg); 
		String jsonstring = msg.getData().getString("response"); 
		
		if (jsonstring.equalsIgnoreCase("null")){ 
			// With no membership, a closed mission shows the closed label, and otherwise the join
			// button is enabled with the join flow.
			if(mission.isClose(NowDate)){
				btnJoin.setText(R.string.index_close);
				btnJoin.setTextColor(Color.GRAY);
				btnJoin.setBackgroundResource(R.drawable.noimg);
			}else{
				
				btnJoin.setText(R.string.btn_join2);
				btnJoin.setTextColor(Color.WHITE);
				btnJoin.setBackgroundResource(R.drawable.btn_mission_join);
				btnJoin.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Private missions go through the password dialog; public ones go to the
						// team picker or join directly.
						if(!mission.isPublic()){
							String password = mission.getPassword();
							Dialog_joinMissionWithPassWord(password);
						}else{
							//是否有組隊資料
							if(arrayList_teams.size()> 1){	//set team		
								
								Dialog_teamList(arrayList_teams);
							}else{		
								
								btnJoin.setClickable(false);
								if(mission.getCost()!=0){
									API_GetAccountInfoforPoweri();
								}else{
									if(mission.isStart(NowDate)){
										API_insertMissionInfo(1);
									}else{
										API_insertMissionInfo(0);								
									}
									API_GetMissionforAddCount(mission.getMissionNo());
			
								}
							}
						}
					}});
				
			}
			
		}else{ 
			
			try{ 

				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				// Any membership record means the user already joined, so the button is greyed
				// out; a parse error only logs and leaves the button unchanged.
				MissionInfo info = gson.fromJson(jsonstring, MissionInfo.class);
				
				btnJoin.setText(R.string.cont_join_mission);
				btnJoin.setTextColor(Color.GRAY);
				btnJoin.setBackgroundResource(R.drawable.noimg);

			} catch(Exception e){ 
				System.out.println(e.getMessage()); 
				} 
			}
		}

	 };	
	 	 
	 	 
	/**
	 * Handles the insert reply. Success shows the joined state, notifies friends and, on the paid
	 * path, finishes the deduction and count; failure lets the user try again.
	 */
	private Handler insert_missioninfo = new Handler(){ 
	public void handleMessage(Message msg) { 
	super.handleMessage(msg); 
	boolean jsonstring = msg.getData().getBoolean("response"); 
	
	if (jsonstring){ 
		Dialog_showText(R.string.cont_join_mission);
		btnJoin.setText(R.string.cont_join_mission);
		btnJoin.setTextColor(Color.GRAY);
		btnJoin.setBackgroundResource(R.drawable.noimg);
		sendNotificationtiFriend(mission.getMissionName(),mission.getMissionNo());
		// pendingAccount is set only on the paid path, so there the count and the power deduction
		// are saved only after a successful insert; the free path started its count update
		// earlier.
		if(pendingAccount != null){
			API_GetMissionforAddCount(mission.getMissionNo());
			UpDateAccount(pendingAccount);
			pendingAccount = null;
		}
	}else{ 
		show_info(R.string.show_updatefail);
		pendingAccount = null;
		btnJoin.setClickable(true);
	} 
	
	}
	};
			 		 
		 
	/**
	 * Checks whether the fetched account has enough power for the mission cost before inserting.
	 */
	private Handler mHandler_account = new Handler(){ 
		
		public void handleMessage(Message msg) { 
		super.handleMessage(msg); 
		String jsonstring = msg.getData().getString("response"); 
		
		if ( ! jsonstring.equalsIgnoreCase("null") ){ 
			try{ 

				Gson  gson = new Gson();
				Account a = gson.fromJson(jsonstring, Account.class);
				// With cost 30 and power 20 the low-power toast shows and join is enabled again;
				// with power 100 the insert is sent and 70 is kept for saving.
				if(RUNNiiPower_cost>a.getRunniiPower()){
					show_info(R.string.show_power_low);
					btnJoin.setClickable(true);
				}else{
					// On this path the status sent is always 0.
					API_insertMissionInfo(0);
	
					if(RUNNiiPower_cost != 0){
					
						a.setRunniiPower(a.getRunniiPower()-RUNNiiPower_cost);
						
						// This is set after the insert thread starts, but the insert reply is
						// handled on the same main looper, which cannot run it until this
						// handleMessage returns.
						pendingAccount = a;
	
					}
				
			}
			} catch(Exception e){ 
			System.out.println(e.getMessage()); 
				} 
			}
		}

	 };
		 
		 
	/**
	 * Looks up the membership record keyed by mission number and account serial, and forwards its
	 * "missionInfo" member as text to mHandler_mission.
	 */
	private void API_GetMissionInfo(){
		Thread thread = new Thread(new Runnable(){  
 		@Override 
 		 public void run() { 
 		
 		
 		
 		URL_Table url = new URL_Table();
 		Bundle myBundle = new Bundle();
 		String path=url.getMissionInfo();
 		
 		MissionInfo missioninfo= new MissionInfo();
 		MissionInfoId missioninfoid = new MissionInfoId();
 		missioninfoid.setMissionNo(mission.getMissionNo());
 		missioninfoid.setAccountSerialNo(getHost());
 		missioninfo.setId(missioninfoid);
 		
 		Map<String , Object> dataMap = new HashMap<String, Object>();
 		dataMap.put("missionInfo", missioninfo);
 		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
 		final String jst = g.toJson(dataMap);
 	
 		try { 
 			

 			final JSONObject json1;
 			final String jsonString;
 			jsonString = HttpUtile.getHtmlByPost(path , jst ); 
 			json1 = new JSONObject(jsonString);       			
    		String data = json1.getString("missionInfo");
    		if (jsonString != null ) { 
 				myBundle.putString("response", data ); 
 				}
 			else { 
 				myBundle.putString("response", "null"); 
 			} 
 			Message msg = new Message(); 
 			msg.setData(myBundle); 
 			mHandler_mission.sendMessage(msg); 
 			} catch (Exception e) { 
 			e.printStackTrace(); 
 			} 
 		}});
 		thread.start();
}
	
	/**
	 * Reads the mission's current participant count and sends back that count plus one, as two
	 * separate requests.
	 */
	private void API_GetMissionforAddCount(final int missionNo){

		Thread thread = new Thread(new Runnable(){  
 		@Override 
 		 public void run() { 
 		 
 		URL_Table url = new URL_Table();
 		Bundle myBundle = new Bundle();
 		
 		Map<String , Object> dataMap = new HashMap<String, Object>();
 		dataMap.put("missionNo",missionNo);
 		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
 		String path=url.getMissionByMissionNo();
 		final String jst = g.toJson(dataMap);
 		try { 
 			
 		
 			final JSONObject json1;
 			final String jsonString;
 			jsonString = HttpUtile.getHtmlByPost(path , jst ); 
 			json1 = new JSONObject(jsonString); 
 			final String data;
 			data = json1.getString("mission");
 			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
     	    final Mission m = gson.fromJson(data, Mission.class);
 			

     	 	m.setCount(m.getCount()+1);
     	 	API_updateCount(m);
 			} catch (Exception e) { 
 			e.printStackTrace(); 
 			} 
 		}}); 
 		thread.start();

	}

	/**
	 * Posts the whole mission object with its changed count; the reply is ignored.
	 */
	private void API_updateCount(final Mission m){
		
		Thread thread = new Thread(new Runnable(){  
 		@Override 
 		 public void run() { 
 		 
 		URL_Table url = new URL_Table();
 		Bundle myBundle = new Bundle();
 		final String path = url.updateMission();

 		Map<String , Object> dataMap = new HashMap<String, Object>();
 		dataMap.put("mission",m);
 		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
 		final String jst = g.toJson(dataMap);
 		try { 
 			
 			HttpUtile.getHtmlByPost(path , jst ); 			
 		} catch (Exception e) { 
 			
 			e.printStackTrace(); 
 			} 
 		}}); 
 		thread.start();

	}
	
  
	/**
	 * Builds a new membership record with zero calories, distance, stage and duration, the chosen
	 * status and groupNo, then posts it with the token.
	 */
	private void API_insertMissionInfo(final int status){
		
		Thread thread = new Thread(new Runnable(){  
 		@Override 
 		 public void run() { 
 		
 		
 		
 		URL_Table url = new URL_Table();
 		Bundle myBundle = new Bundle();
 		String path=url.insertMissionInfowithToken();
 		
 		MissionInfo missioninfo= new MissionInfo();
 		MissionInfoId missioninfoid = new MissionInfoId();
 		missioninfoid.setMissionNo(mission.getMissionNo());
 		missioninfoid.setAccountSerialNo(getHost());
 		missioninfo.setId(missioninfoid);
 		missioninfo.setCalories(0);
 		// groupNo is read when this thread runs, so the team choice must be made before confirm.
 		missioninfo.setGroupNo(groupNo);
 		missioninfo.setDistance(0); 
 		missioninfo.setStage(0);
 		missioninfo.setDuration(0);
 		missioninfo.setStatus(status);
 		GMTTranfer tran = new GMTTranfer();
 		missioninfo.setFinishTime(tran.setGMTdate(0));
 		
 		Map<String , Object> dataMap = new HashMap<String, Object>();
 		dataMap.put("missionInfo", missioninfo);
 		dataMap.put("token", getToken());
 		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
 		final String jst = g.toJson(dataMap);
 	
 		try { 
 			

 			final JSONObject json1;
 			final String jsonString;
 			jsonString = HttpUtile.getHtmlByPost(path , jst ); 
 			json1 = new JSONObject(jsonString);            			
    		// The reply's isSuccess flag is passed to insert_missioninfo; if the request or
    		// parsing throws, no message is posted and the join button stays disabled.
    		boolean data = json1.getBoolean("isSuccess");
    		if (jsonString != null ) { 
 				myBundle.putBoolean("response", data ); 
 				}
 			
 			Message msg = new Message(); 
 			msg.setData(myBundle); 
 			insert_missioninfo.sendMessage(msg); 
 			} catch (Exception e) { 
 			e.printStackTrace(); 
 			} 
 		}});
 		thread.start();
	}
	
	/**
	 * Appends a summary of the mission to the stored list {"dataList": [...]}, creating a
	 * one-entry list when nothing is stored yet.
	 */
	private void insertNewMission(Mission m){
		MyMissionList missionlist = new MyMissionList();
		missionlist.setStatus(0);
		missionlist.setCalorie(0);
		missionlist.setEndDate(m.getEndDate());
		missionlist.setStartDate(m.getStartDate());
		missionlist.setMissionName(m.getMissionName());
		missionlist.setMissionNo(m.getMissionNo());
		String missionList = getMissionList();
		if(missionList == null){
			ArrayList list_mission = new ArrayList();
			list_mission.add(missionlist);
			Map<String , Object> dataMap = new HashMap<String, Object>();
			dataMap.put("dataList", list_mission);
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			final	String newMissionList = gson.toJson(dataMap);
			input_missionList(newMissionList);
		}else{
			try {
				JSONObject json;
				json = new JSONObject(missionList);
	
				 String data = json.getString("dataList");
				 ArrayList list_mission = new ArrayList();
				 Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				 // Rebuilds the stored entries, adds the new one last and writes the list back; if
				 // parsing fails, the stored list is left unchanged.
				 List<MyMissionList> lm= gson.fromJson(data.toString(), new TypeToken<List<MyMissionList>>(){}.getType());
				 for(MyMissionList l : lm)
				 	{ 
					 
				 		list_mission.add(l);
				 	}
				 list_mission.add(missionlist);
				 Map<String , Object> dataMap = new HashMap<String, Object>();
				 dataMap.put("dataList", list_mission);
				 
				 String newMissionList = gson.toJson(dataMap);
				 input_missionList(newMissionList);
				 
				 
			} catch (Exception e) { 
				System.out.println(e.getMessage());
			}
			
			
		}
		
		
	}
	
	
	/**
	 * Fetches the account by serial number with the token and forwards its "account" member to
	 * mHandler_account.
	 */
	private void API_GetAccountInfoforPoweri(){

		Thread thread = new Thread(new Runnable(){  
 		@Override 
 		 public void run() { 
 		 
 		final String path = new URL_Table().getAccountbyIDwithToken();
 
 		final Map<String, Object> account = new HashMap<String,Object>();
 		account.put("serialNo", getHost());
 		Map<String , Object> dataMap = new HashMap<String, Object>();
 		dataMap.put("account", account);
 		dataMap.put("token", getToken());
 		
 		Gson g = new Gson();
 		final String jst = g.toJson(dataMap);
 		Bundle myBundle = new Bundle();

 		try { 
 			final	String activeResult = HttpUtile.sendJsonContent(path,jst);
 			final JSONObject json = new JSONObject(activeResult); 
 			final String data = json.getString("account");

 			if (activeResult != null ) { 
 				myBundle.putString("response", data ); 
 				}
 			Message msg = new Message(); 
 			msg.setData(myBundle); 
 			mHandler_account.sendMessage(msg); 
 			} catch (Exception e) { 
 			e.printStackTrace(); 
 		}				
     }});
		
 		thread.start();
	}
	
	/**
	 * Posts the given account with the token; the reply and any error are ignored.
	 */
	private void UpDateAccount(Object account){
		
		final Map<String , Object> dataMap = new HashMap<String, Object>();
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
					String value = HttpUtile.getHtmlByPost(path, jsonString);

				} catch (Exception e) {

				}

			}
		});
		thread.start();
	}
	
	private void sendNotificationtiFriend(final String name, final int n) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		Map<String, Object> dataMap = new HashMap<String, Object>();

		dataMap.put("senderAccountSerialNo", getHost());
		// The message is comma-joined; host name "Ann", mission "Run" and number 7 give
		// "mission,4,Ann,Run,7".
		dataMap.put("message", "mission,4,"+getHostName()+","+name+","+n);
		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable() {
			public void run() {

				URL_Table url = new URL_Table();
				String path = url.NotificationBroadcasttoFriend();
				Bundle myBundle = new Bundle();

				try {
					String value = HttpUtile.getHtmlByPost(path, jsonString);

				} catch (Exception e) {

				}

			}
		});
		thread.start();
	}
	
	/**
	 * Back closes this screen and returns true, so the default back handling does not run as well.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
           
          to_main();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Wires the WebView, progress bar and the three buttons; the join button keeps its layout
	 * state until the server replies arrive.
	 */
	private void findView() {
		setActionbar();
		myWebView = (WebView) findViewById(R.id.webview);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.requestFocus();						
		myWebView.setScrollbarFadingEnabled(true);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setBackgroundColor(Color.rgb(245,245,245)); 

		
		myWebView.getSettings().setLoadWithOverviewMode(true);//自适应屏幕
		
    	myWebView.setWebChromeClient(new WebChromeClient() {   
            public void onProgressChanged(WebView view, int newProgress) {  
            	
                // The bar hides at 100 percent and shows again for any later load below that.
                if (newProgress == 100) {  
                         
                    bar.setVisibility(ProgressBar.INVISIBLE); 
                } else {   
                    if (ProgressBar.INVISIBLE == bar.getVisibility())   
                    	bar.setVisibility(ProgressBar.VISIBLE);   
                    bar.setProgress(newProgress);           
                }   
                super.onProgressChanged(view, newProgress);   
            }
        });  

        myWebView.setWebViewClient(new MyWebViewClient() );
		   
	

		btnJoin = (Button) findViewById(R.id.btn);
		btnShare = (Button) findViewById(R.id.btn4);	
		btn_Group= (Button) findViewById(R.id.btn3);
		
		// The group button stays blank until the vendor reply says otherwise.
		btn_Group.setBackgroundResource(R.drawable.noimg);
		btn_Group.setText(" ");
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	
		
	}

	/**
	 * Shares the mission name as the subject and the rule page address as the text.
	 */
	private void shareUrl() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");	 

		share.putExtra(Intent.EXTRA_SUBJECT,  mission.getMissionName());
		share.putExtra(Intent.EXTRA_TEXT,  mission.getRule());
		
		
		// The share is limited to one app package, so the chooser lists only that app.
		share.setPackage("com.facebook.katana");	 
		startActivity(Intent.createChooser(share, "Share link!!"));
	}
	/**
	 * Replaces the action bar with a custom title view whose back button closes the screen.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(getActionBar().DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);


		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		Button btn_GoForum = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		title.setText(" ");
		title.setTextColor(Color.WHITE);
		btn_GoForum.setBackgroundResource(R.drawable.noimg);

		title.setBackgroundColor(Color.rgb(73,187,158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		


		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The forum button gets a background of noimg and a listener that does nothing.
		btn_GoForum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		
		
	}
	

	/**
	 * Keeps page navigation inside this WebView and hands one kind of app link to the system as an
	 * intent.
	 */
	private class MyWebViewClient extends WebViewClient{  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url)  
        {  
            // URLs containing this package name are parsed as intent URIs; every other URL is
            // loaded in the same view.
            if(url.contains("jp.naver.line.android")){
            	Intent iuri = null;
    			try {
    				iuri = Intent.parseUri(url, 0);
    			} catch (URISyntaxException e) {
    				e.printStackTrace();
    			}
    			if(iuri != null){
    				// a page-supplied intent may only open browsable activities
    				iuri.addCategory(Intent.CATEGORY_BROWSABLE);
    				// Clearing the component and selector means the intent resolves only through
    				// its action, data and categories, not a class named by the page.
    				iuri.setComponent(null);
    				iuri.setSelector(null);
    				try {
    					startActivity(iuri);
    				} catch (android.content.ActivityNotFoundException e) {
    					e.printStackTrace();
    				}
    			}
            } else {
            	view.loadUrl(url);
            }
                      
            // Returning true tells the WebView that navigation was handled here, so it does not
            // load the URL a second time.
            return true;  
        }  
    }
	
}
