/*
 * Shows one mission passed in as a JSON extra, then lets the signed-in account join it on the
 * green or yellow team. onCreate binds the views, and GetParameter parses the mission, fills the
 * screen and calls getTime. The server time then flows through the time handler to GetMissionInfo,
 * and mHandler_mission picks the button state by comparing NowDate with EndDate. A join runs
 * through an optional password dialog, then GetAccountInfoforPowerr and mHandler_account, then
 * insertMissionInfo and insert_mission. On success insert_mission notifies friends, saves the
 * mission locally, raises the participant count and saves the charged account. Worker threads
 * never touch views; they hand results to Handlers built on the main thread.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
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
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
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

/**
 * Each server call runs on its own Thread and passes its result back in a Message Bundle under
 * "response". The fields below carry state from one step of the chain to the next.
 */
public class A_ActivityContent2 extends Activity{

	/**
	 * Filled in findView and read by view_circle to scale layout coordinates designed for a 720 by
	 * 1280 screen.
	 */
	private int dm_w, dm_h;// width and height of phone
	private TextView day, note, count, name, rule, org;// text view -> day:mission date, note:missionNote, count:mission count, name:missin name,
								// rule:mission rule, org:organizer
	private Button btn_checkin, btn_badge, btn_forum, btn_green_team, btn_yellow_team;// Button ->	btn_checkin:join status, btn_badge:trophy, btn_forum:mission forum,
												//btn_green_team:Green team , btn_yellow_team:Yellow team		
	private ImageView bg;// Mission image
	/**
	 * EndDate comes from the mission JSON and NowDate from the server clock. NowDate stays null
	 * until the time handler runs, which is why GetMissionInfo is only started from there.
	 */
	private Date EndDate, NowDate;// year/month/day
	private Lang lang;
	/**
	 * Read from the "lang" preference; 0 makes mHandler_teamName use description2, and any other
	 * value uses description1.
	 */
	private int langIs;
	private FrameLayout frame;
	private TextView title_purpose, title_rule, title_org;// text view -> title_purpose:title of mission purpose, title_rule:title of mission rule, title_org:title of organizer
	private SharedPreferences db_runnii;// data sharing
	/**
	 * Raw extra string of the form {"mission": {...}}; to_forum passes it on unchanged.
	 */
	private String missionDate;// JSON type mission data
	private Mission mission;// JSON type mission data after parser
	/**
	 * Set in mHandler_account with the cost already taken off its power, and cleared in both
	 * branches of insert_mission. Non-null means a join request is in flight.
	 */
	private Account pendingAccount;// the account to charge once the join succeeds
	private int missionNo;// mission number
	/**
	 * Overwritten from the mission in GetParameter; with 0, any account whose power is zero or
	 * more passes the check.
	 */
	private int cost=0;// power by join this mission
	
	/**
	 * Receives the server time text, sets NowDate and only then starts the membership lookup. A
	 * parse failure is caught silently, so the chain stops and the buttons keep their layout
	 * state.
	 */
	private Handler time = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsoninfo= msg.getData().getString("response");
			try
			{
				//處理時間之轉換
				SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now_date=simpleDateFormat.parse(jsoninfo);
				NowDate=now_date;
				// Must follow the NowDate assignment, because mHandler_mission compares NowDate
				// against EndDate.
				GetMissionInfo();
			}
			catch(Exception e)
			{
			}
		}
	};
	// Handler to check if this mission is joined
	private Handler mHandler_mission =new Handler(){
		
		// Decides the three buttons from the membership record for this account and mission. The
		// four outcomes are: not joined and still open, not joined and closed, joined and open,
		// joined and closed.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsonstring= msg.getData().getString("response");
			// A JSON null in the server reply comes back from org.json getString as the text
			// "null", which here means the account has no record for this mission.
			if(jsonstring.equalsIgnoreCase("null"))// mission is not joined
			{
				// Joining stays open up to and including the end instant: when NowDate equals
				// EndDate, after() is false and the team buttons are wired.
				if (!NowDate.after(EndDate))//joined button is close?
				{
					btn_green_team.setText(R.string.btn_green);
					btn_yellow_team.setText(R.string.btn_yellow); 
					btn_green_team.setBackgroundColor(Color.rgb(73, 187, 158));
					btn_yellow_team.setBackgroundColor(Color.rgb(247, 181, 44));
					btn_green_team.setOnClickListener(new OnClickListener(){
						public void onClick(View v)
						{
							// A non-null password marks a protected mission; the dialog checks the
							// input and passes the team code on.
							if (mission.getPassword()!=null)
								Dialog_joinMission(mission.getPassword(), 0);  //group code: Green is 0
							else
							{
								// Both team buttons are disabled before the request so a second
								// tap cannot start another join. mHandler_account or
								// insert_mission enables them again on shortage or failure.
								btn_green_team.setClickable(false);
								btn_yellow_team.setClickable(false); //disable button
								GetAccountInfoforPowerr(0);
							}

						}
					});
					btn_yellow_team.setOnClickListener(new OnClickListener(){
						public void onClick(View v)
						{
							if (mission.getPassword()!=null)
								Dialog_joinMission(mission.getPassword(), 1);//group code: Yellow is 1
							else
							{
								btn_green_team.setClickable(false);
								btn_yellow_team.setClickable(false); //disable button
								GetAccountInfoforPowerr(1);

							}
						}
					});//join mission button 
					// While the team buttons act as the join controls, the check-in button is
					// blanked and made inert.
					btn_checkin.setText(" ");
					btn_checkin.setTextColor(Color.GRAY);
					btn_checkin.setBackgroundResource(R.drawable.noimg);
					btn_checkin.setClickable(false);
					// Replaces the default green/yellow labels with server team names when a
					// mapping exists.
					GetTeamName(mission.getMissionNo());
				}
				else // joined button is closed
				{
					// Past the end date no click listeners are attached, so the blanked team
					// buttons do nothing.
					btn_checkin.setText(R.string.index_over);
					btn_checkin.setTextColor(Color.GRAY);
					btn_checkin.setBackgroundResource(R.drawable.noimg);
					btn_green_team.setBackgroundResource(R.drawable.noimg);
					btn_yellow_team.setBackgroundResource(R.drawable.noimg);
					btn_green_team.setText(" ");
					btn_yellow_team.setText(" ");
				}
			}
			else
			{
				try
				{
					// A record exists. If it fails to parse, the catch logs it and the buttons
					// keep their current state.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					MissionInfo info=gson.fromJson(jsonstring,MissionInfo.class);
					// Both branches blank the team buttons; they differ only in the check-in text,
					// joined versus over.
					if (!NowDate.after(EndDate)) //mission joined button is close?
					{
						btn_checkin.setText(R.string.cont_join_mission); //change to joined button
						btn_checkin.setTextColor(Color.GRAY);
						btn_checkin.setBackgroundResource(R.drawable.noimg);
						btn_green_team.setBackgroundResource(R.drawable.noimg);
						btn_yellow_team.setBackgroundResource(R.drawable.noimg);
						btn_green_team.setText(" ");
						btn_yellow_team.setText(" ");
					}
					else //mission close
					{
						btn_checkin.setText(R.string.index_over);
						btn_checkin.setTextColor(Color.GRAY);
						btn_checkin.setBackgroundResource(R.drawable.noimg);
						btn_green_team.setBackgroundResource(R.drawable.noimg);
						btn_yellow_team.setBackgroundResource(R.drawable.noimg);
						btn_green_team.setText(" ");
						btn_yellow_team.setText(" ");
					}
				}
				catch(Exception e)
				{
					Log.d("note", "fail");
					System.out.println(e.getMessage());
				}
			}			
		}
	};
	private Handler insert_mission =new Handler(){
		
		// Receives the insert result. If the reply has no "isSuccess" value, Bundle.getBoolean
		// returns false, so the failure branch runs.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			boolean success=msg.getData().getBoolean("response");
			if (success)
			{
				Dialog_showText( R.string.cont_join_mission);// show joined message
				btn_checkin.setText(R.string.cont_join_mission);//change button
				btn_checkin.setTextColor(Color.GRAY);
				btn_checkin.setBackgroundResource(R.drawable.noimg);
				btn_green_team.setBackgroundResource(R.drawable.noimg);
				btn_yellow_team.setBackgroundResource(R.drawable.noimg);
				btn_green_team.setText(" ");
				btn_yellow_team.setText(" ");
				// After the UI update, friends are notified and the mission is added to the stored
				// local list, before the server-side count and power changes.
				sendNotificationtiFriend(mission.getMissionName(), mission.getMissionNo());// sending messages to friends
				insertNewMission(mission);// insert mission to mission list
				// The count and the power are taken only once the user has joined.
				if(pendingAccount != null)
				{
					// The count is raised by reading the mission from the server and posting it
					// back with count + 1. The account is then posted with the deducted power.
					// Clearing pendingAccount afterwards stops a second charge.
					GetMissionforAddCount(missionNo);//add mission count when join mission
					UpDateAccount(pendingAccount);// update account on server
					pendingAccount = null;
				}
			}
			else
			{
				// On failure the deducted copy is dropped, so the server power is unchanged, and
				// both team buttons are enabled again for a retry.
				show_info(R.string.show_updatefail); //show join mission fail
				pendingAccount = null;
				btn_green_team.setClickable(true);
				btn_yellow_team.setClickable(true);//able button
			}			
		}
	};
	
	// Hander for check account power
	private Handler mHandler_account =new Handler(){
		// Checks the fetched account's power against the mission cost before joining. For example,
		// with cost 3 and power 2, 3 > 2 shows the low-power toast. With power 5 the copy is set
		// to 2, kept as pendingAccount, and the insert is sent with status 0 and the chosen team.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsonstring= msg.getData().getString("response");
			int team = msg.getData().getInt("team");
			if(!jsonstring.equalsIgnoreCase("null"))
			{
				try
				{
					Gson gson = new Gson();
					Account account = gson.fromJson(jsonstring,Account.class);
					if(cost > account.getRunniiPower())// ture: not enough
					{
					
						show_info(R.string.show_power_low);
						btn_green_team.setClickable(true);
						btn_yellow_team.setClickable(true); //able button
					}
					else// ture: enough
					{
						// Only the local copy is changed here; the server sees the new power only
						// through UpDateAccount after a successful insert.
						account.setRunniiPower(account.getRunniiPower() - cost);// set account power
						pendingAccount = account;
						insertMissionInfo(0,team);//insert mission info
					}
				}		   
				catch(Exception e)
				{
					System.out.println(e.getMessage());
				}
			}		
		}
	};
	
	private Handler mHandler_teamName =new Handler(){
		
		// Sets the team button labels from a code mapping whose description holds two names
		// separated by a comma. For example, "A,B" gives green "A" and yellow "B". With a single
		// name, parts[1] throws; the catch then leaves green already set and yellow at its
		// default.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsonstring= msg.getData().getString("response");
			boolean equalsIgnoreCase =jsonstring.equalsIgnoreCase("null");
			try
			{
				if (!equalsIgnoreCase)// not null
				{
					Gson gson = new Gson();
					CodeMapping codeMapping = gson.fromJson(jsonstring,CodeMapping.class);
					codeMapping.getDescription2();
					String des=null;
					// langIs 0 selects description2, any other language selects description1.
					if (langIs==0)
						des=codeMapping.getDescription2();
					else
						des=codeMapping.getDescription1();
					if (des!=null)
					{
						String[] parts = des.split(",");
						btn_green_team.setText(parts[0]);
						btn_yellow_team.setText(parts[1]);
					}
				}				
			}
			catch(Exception e)
			{
				System.out.println(e.getMessage());
			}
					    
		}
	};
	
	/**
	 * findView must run before GetParameter, which writes into the views and uses frame and the
	 * screen size through Share.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_content2);
		setGA("A_ActivityContent2");
		lang=new Lang();
		langIs=get_Lang();
		db_runnii = getSharedPreferences("db_runnii", 0);
		findView();
		GetParameter();
	}
	/**
	 * Sends a "Button" category, "Activity" action event with the given label, using a new tracker
	 * each call.
	 */
	public void setEvent(String action)
	{
		Tracker mTracker;
		mTracker= GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Button")
				.setAction("Activity")
				.setLabel(action)
				.build());
	} 

	/**
	 * Replaces the whole "missionlist" JSON in db_runnii; commit writes synchronously before
	 * returning.
	 */
	private void input_missionList(String list) 
	{
		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString("missionlist", list);
		editor.commit(); 
	}

	//get mission list
	private String getMissionList() 
	{
		// Returns null when no list was ever stored, which insertNewMission treats as the start of
		// a new list.
		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		String list=sharedata.getString("missionlist",null);
		return list; 
	}
	/**
	 * Token from the "account" preferences, null if absent; it goes into every request whose URL
	 * name ends in "withToken".
	 */
	private String getToken() {
		SharedPreferences pref = getSharedPreferences("account", 0);
		String token=pref.getString("token", null);
		return token; 
	}
	/**
	 * Expects the extras to hold "mission" as JSON text wrapping a "mission" object. A
	 * JSONException is printed and leaves the views unfilled, and then getTime is never started.
	 */
	private void GetParameter()
	{
		Bundle bundle=getIntent().getExtras();
		missionDate=bundle.getString("mission");//get missionDate from mission list
		try 
		{
			JSONObject jsonRootObject = new JSONObject(missionDate);
			String data = jsonRootObject.getString("mission");
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			final Mission m=gson.fromJson(data,Mission.class);
			getPic(m.getMissionImageUrl());// set mission image
			missionNo=m.getMissionNo();
			mission=m;
			EndDate=m.getEndDate();
			cost=m.getCost();
			GMTTranfer gmt = new GMTTranfer();
			
			// The start and end dates are turned into Calendars only to build the display text.
			Calendar start = gmt.showDateFromGMT(m.getStartDate());
			if (m.getTrophy()!=null)
			{
				btn_badge.setBackgroundResource(R.drawable.btn_badge);
				btn_badge.setOnClickListener(new OnClickListener(){
					public void onClick(View v)
					{
						ShowBadge(m.getTrophy());//set trophy
					}
				});//trophy button 
			}	
			//Process the time format of year, month, day
			int d_s=start.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH counts from 0, so 2 becomes 3 for March.
			int m_s=start.get(Calendar.MONTH)+1;
			int y_s=start.get(Calendar.YEAR);
			String m_ss= Integer.toString(m_s);
			// Pads to two digits: month 3 becomes "03", while 12 stays "12"; days are padded the
			// same way below.
			if (m_s<10)
			{
				m_ss="0"+m_s;
			}
			
			String d_ss= Integer.toString(d_s);
			if (d_s<10)
			{
				d_ss="0"+d_s;
			}
			
			Calendar end = gmt.showDateFromGMT(m.getEndDate());
			int d_e=end.get(Calendar.DAY_OF_MONTH);
			int m_e=end.get(Calendar.MONTH)+1;
			int y_e=end.get(Calendar.YEAR);
			
			String m_ee= Integer.toString(m_e);
			if (m_e<10)
			{
				m_ee="0"+m_e;
			}
			
			String d_ee= Integer.toString(d_e);
			if (d_e<10)
			{
				d_ee="0"+d_e;
			}
			// The mission is written into an Intent extra and read back as a Serializable; this
			// Intent is never started, and the read-back object supplies the rule, note and
			// organizer text.
			Intent intent1=new Intent();
			intent1.putExtra("EXTRA_OBJECT", (Mission) m);
			Mission mm = (Mission) intent1.getSerializableExtra("EXTRA_OBJECT");
			// Turns the two-character sequence backslash-n in the stored text into real line
			// breaks.
			String missionRule=mm.getRule().replace("\\n", "\n");
			String missionNote=mm.getNote().replace("\\n", "\n");
			String missionOrganizer=mm.getOrganizer().replace("\\n", "\n");
			
			name.setText(m.getMissionName());
			// Shows the start and end as Y/MM/DD~Y/MM/DD; for example, start month 3 day 9 and end
			// month 4 day 30 give .../03/09~.../04/30.
			day.setText(y_s+"/"+m_ss+"/"+d_ss+ "~"+y_e+"/"+m_ee+"/"+d_ee);
			String period=y_s+"/"+m_ss+"/"+d_ss+ "~"+y_e+"/"+m_ee+"/"+d_ee;
			// The same period text becomes the share description, next to the mission name and
			// image URL.
			Share(m.getMissionName(),period,m.getMissionImageUrl());//share button
			rule.setText(missionRule);// set mission rule
			note.setText(missionNote);// set mission node
			count.setText(getText(R.string.index_Participants)+": "+m.getCount());// set mission count
			org.setText(missionOrganizer);// set mission organizer

	        // Starts the server-time, membership and team-name chain. mission, missionNo and
	        // EndDate must already be set, because those handlers read them.
	        getTime();

	        btn_forum.setOnClickListener(new OnClickListener(){
				public void onClick(View v)
				{
					to_forum();//mission forum button
				}
			});

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Both writes go to the "db_runnii" file. Android gives the same SharedPreferences instance
	 * for a name within a process, so the key ends up with one value.
	 */
	public void input_boolean(String key, boolean value) // data sharing
	{
		String stringKey = key;
		boolean stringData = value;
		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putBoolean(stringKey, stringData);
		editor.commit();	
        db_runnii.edit().putBoolean(stringKey, stringData).commit();
	}
	public void input_Int(String key, int value) // data sharing
	{
		String stringKey = key;
		int stringData = value;
		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putInt(stringKey, stringData);
		editor.commit();
	}
	
	/**
	 * Short toast with the text of the given string resource id.
	 */
	public void show_info(int err ) // show errors
	{
		Toast.makeText(getApplicationContext(), err , Toast.LENGTH_SHORT).show();
	}
	/**
	 * Sends one screen-view hit under the given screen name.
	 */
	private void setGA(String Activity) // set GA (GOOGLE ANALYTIC)
	{
	    Tracker mTracker;
	    mTracker= GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
	    mTracker.setScreenName(Activity);
	    mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	/**
	 * Callers rely on "host" holding a decimal account serial number; Integer.parseInt throws
	 * NumberFormatException for any other text.
	 */
	private int getHost() 
	{
		SharedPreferences pref = getSharedPreferences("account", 0);
		String host0=pref.getString("host", "eer");
		int host_id=Integer.parseInt(host0);
		return host_id; 
	}
	/**
	 * Display name used inside the friend notification message.
	 */
	private String getHostName() {
		SharedPreferences pref = getSharedPreferences("db_runnii", 0);
		String host0= pref.getString("name", "friend");
		return host0; 
	}
	/**
	 * 0 when no language has been stored.
	 */
	private int get_Lang () 
	{
		SharedPreferences pref = getSharedPreferences("db_runnii", 0);
		int Langis = pref.getInt("lang", 0);
		return Langis; 
	}
	/**
	 * Reads "totalpower", stored as text, and parses it to an int, with "2" when the key is
	 * absent.
	 */
	public int initalPower()
	{
		SharedPreferences pref = getSharedPreferences("account", 0);
		String p=pref.getString("totalpower", "2");
		int powerValue = Integer.parseInt(p);
		return powerValue;
	}
	/**
	 * Modal message with a single OK button. Auto-linking turns any URL, email or phone number in
	 * the text into a link.
	 */
	private void Dialog_showText( int errID )  // dialog for show erros
	{
		//instantiate dialog
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_msg);
		final Button send = (Button)dialog.findViewById(R.id.button2);
		final TextView text =(TextView)dialog.findViewById(R.id.content);
		text.setAutoLinkMask(Linkify.ALL);
		text.setText(errID); 
		text.setTextColor(Color.GRAY); 
		send.setText("OK");  
		
		send.setOnClickListener(new Button.OnClickListener() { 

		public void onClick(View v) 
			{ 
			dialog.cancel();
			}
		});
		//shoe dialog
		dialog.show();
	}
	/**
	 * An empty entry just closes the dialog. A wrong entry, compared with case-sensitive equals,
	 * shows an error toast. A match disables both team buttons and starts the power check for
	 * groupNo. The dialog closes in every case.
	 */
	private void Dialog_joinMission(final String expectedPassword, final int groupNo)  // dialog for join mission
	{
		//instantiate dialog
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_inputpassword);
		Button confirm = (Button)dialog.findViewById(R.id.button2);
		TextView title =(TextView)dialog.findViewById(R.id.title);
		final EditText password =(EditText)dialog.findViewById(R.id.password);
		title.setText(R.string.title_password); 
		confirm.setText(R.string.btn_join); 
		confirm.setText(R.string.btn_join); 
		confirm.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v) 
			{ 
				if (!password.getText().toString().equalsIgnoreCase(""))
				{
					if(password.getText().toString().equals(expectedPassword))// password check
					{
						btn_green_team.setClickable(false);
						btn_yellow_team.setClickable(false); //disable button
						GetAccountInfoforPowerr(groupNo);
						dialog.cancel();
					}			
					else
						show_info(R.string.show_err);
				}
				dialog.cancel();
			}
		});
//		show dialog             
		dialog.show();
	}
	/**
	 * Shows a placeholder background at once and fills the trophy image when the download
	 * finishes; a failed download leaves the image empty.
	 */
	public void ShowBadge(String url)  // showbadge
	{
		//instantiate dialog
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_amber);
		final ImageView img = (ImageView)dialog.findViewById(R.id.img);
		final Button btn = (Button)dialog.findViewById(R.id.button1);
		final ImageView bg = (ImageView)dialog.findViewById(R.id.pic);
		bg.setImageResource(R.drawable.noimg);
		new AsyncTask<String, Void, Bitmap>(){
			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				Bitmap result = getBitmapFromURL(url);
				return result;
			};
			@Override
			protected void onPostExecute(Bitmap result) 
			{
				img.setImageBitmap(result);
				super.onPostExecute(result);
			}
		}.execute(url);
		btn.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v) 
			{ 
				dialog.cancel();
            }
		});
//		show dialog
		dialog.show();
	}

	/**
	 * Adds the share button to the frame at design point (645, 10), sized 70 by 70, scaled by
	 * view_circle.
	 */
	private void Share(final String title, final String decrip,final String img)  // share button ex. show share button
	{
		Button share = new Button(this);
		share.setLayoutParams(view_circle(645,10,70, 70));
		share.setBackgroundResource(R.drawable.btn_fbshre);
		/************************* OnClickListener START **************************/
		share.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{ 
				setEvent("fb_share");
				gofb(title,decrip,img);	//facebook share 
			}
		});
		/************************* OnClickListener END **************************/
		frame.addView(share);
	}
	/**
	 * Builds the feed post: name, a fixed caption, the period as description, the link from
	 * Lang.web() and the mission image URL. The completion callback ignores its result.
	 */
	private void publishFeedDialog(String title, String decrip,String img)  // facebook share
	{
		Bundle params = new Bundle();
		params.putString("name", title);
		params.putString("caption", "RUNNii app");
		params.putString("description", decrip);
		Lang l = new Lang();
		params.putString("link", l.web());
		params.putString("picture", img);
		
		WebDialog feedDialog = (
		    new WebDialog.FeedDialogBuilder(this,
		        Session.getActiveSession(),
		        params))
		        .setOnCompleteListener(new OnCompleteListener() {

		    @Override
		    public void onComplete(Bundle values,
		        FacebookException error) {
		    }

		}).build();
		feedDialog.show();
	}
	
	/**
	 * Opens the active session, allowing the login UI; the feed dialog is shown only when the
	 * reported session is open.
	 */
	private void gofb(final String title, final String content,final String img)  // facebook share
	{
		Session.openActiveSession(this, true, new StatusCallback() {
	        @Override
	        public void call(Session session, SessionState state,
	                Exception exception) {
	            if (session.isOpened()) {
	                publishFeedDialog(title,content,img);
	            } 
	        }
	    });
	}
	/**
	 * Fetches the server clock by GET and forwards its "date" field to the time handler. Any
	 * exception is printed and no message is sent.
	 */
	private void getTime()  // get time from server
	{//提供執行get method 的執行緒
		Thread thread= new Thread(new Runnable()
		{
			public void run()
			{
				URL_Table url= new URL_Table();
				Bundle myBundle = new Bundle();		
				String path=url.getSysGMT();//取得遠端伺服器的位址			
				try
				{
					String jsonString = HttpUtile.getJsonContent(path);//取得遠端伺服器的回應資料
					JSONObject jsonRootObject = new JSONObject(jsonString);					    
				    String date=jsonRootObject.getString("date");					    
					if(jsonString!=null)
					   myBundle.putString("response",date);//放入回應字串
					else
					   myBundle.putString("response","null");//放入回應字串
					Message msg= new Message();
					msg.setData(myBundle);
					time.sendMessage(msg);//送出訊息
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	    
	}
	/**
	 * POSTs {"missionInfo": ...}, whose id holds this mission number and the host account serial.
	 * The reply's "missionInfo" field goes to mHandler_mission.
	 */
	private void GetMissionInfo()  // get mission info from server
	{
		Thread thread= new Thread(new Runnable()
		{
			public void run()
			{
				URL_Table url= new URL_Table();
				Bundle myBundle = new Bundle();	
				String path=url.getMissionInfo();//取得遠端伺服器的位址
				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();
				missioninfoid.setMissionNo(missionNo);// set mission number
				// getHost reads preferences on this worker thread; a NumberFormatException is
				// caught below, and no message is sent.
				missioninfoid.setAccountSerialNo(getHost()); // set account number
				missioninfo.setId(missioninfoid);
				HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
			    dataMap.put("missionInfo", missioninfo);// change to json type
			    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst=g.toJson(dataMap);
				try
				{
					String jsonString = HttpUtile.getHtmlByPost(path, jst);//取得遠端伺服器的回應資料
					JSONObject jsonRootObject = new JSONObject(jsonString);					    
				    String data=jsonRootObject.getString("missionInfo");					    
					if(jsonString!=null)
					   myBundle.putString("response",data);
					else
					   myBundle.putString("response","null");
					Message msg= new Message();
					msg.setData(myBundle);
					mHandler_mission.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	    
	}
	/**
	 * Fetches the latest mission by number, adds 1 to its count and hands the whole object to
	 * updateCount. For example, a server count of 7 is posted back as 8. The parameter hides the
	 * field of the same name.
	 */
	private void GetMissionforAddCount(final int missionNo) // get mission info from server
	{
		Thread thread= new Thread(new Runnable()
		{
			public void run()
			{
				URL_Table url= new URL_Table();
				Bundle myBundle = new Bundle();	
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
			    dataMap.put("missionNo",missionNo);		   
			    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			    String path=url.getMissionByMissionNo();//取得遠端伺服器的位址
				String jst=g.toJson(dataMap);
				try
				{
					String jsonString = HttpUtile.getHtmlByPost(path, jst);//取得遠端伺服器的回應資料
					JSONObject jsonRootObject = new JSONObject(jsonString);					    
				    String data=jsonRootObject.getString("mission");					    
					
				    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					Mission m=gson.fromJson(data,Mission.class);
					m.setCount(m.getCount()+1);
					updateCount(m);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	    
	}
	
	/**
	 * POSTs the whole mission under "mission"; the reply is not read.
	 */
	private void updateCount(final Mission m)
	{
		Thread thread= new Thread(new Runnable()
		{
			public void run()
			{
				URL_Table url= new URL_Table();
				Bundle myBundle = new Bundle();	
				String path=url.updateMission();//取得遠端伺服器的位址		
				HashMap<String, Object> dataMap = new HashMap<String, Object>();		
			    dataMap.put("mission", m);//jason格式轉換
			    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst=g.toJson(dataMap);
				try
				{
					HttpUtile.getHtmlByPost(path, jst);//取得遠端伺服器的回應資料
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	    
	}
	/**
	 * Sends a new membership record: all progress values are 0, the chosen group, the given
	 * status, and the finish time from setGMTdate(0), together with the token. The reply's
	 * "isSuccess" goes to insert_mission.
	 */
	private void insertMissionInfo(final int status , final int team)  // insert mission info to server
	{
		Thread thread= new Thread(new Runnable()
		{
			public void run()
			{
				URL_Table url= new URL_Table();	
				Bundle myBundle = new Bundle();	
				String path=url.insertMissionInfowithToken();//取得遠端伺服器的位址
				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();
				missioninfoid.setMissionNo(missionNo);// set mission number
				missioninfoid.setAccountSerialNo(getHost()); // set account number
				missioninfo.setId(missioninfoid);
				missioninfo.setCalories(0);
				missioninfo.setGroupNo(team);
				missioninfo.setStage(0);
				missioninfo.setDistance(0);
				missioninfo.setDuration(0);
				missioninfo.setStatus(status);
				GMTTranfer t = new GMTTranfer();
				missioninfo.setFinishTime(t.setGMTdate(0));
				HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
			    dataMap.put("missionInfo", missioninfo);// change to json type
			    dataMap.put("token", getToken());
			    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			    String jst=g.toJson(dataMap);
				try
				{
					String jsonString = HttpUtile.getHtmlByPost(path, jst);//取得遠端伺服器的回應資料
					JSONObject jsonRootObject = new JSONObject(jsonString);					    
				     boolean data=jsonRootObject.getBoolean("isSuccess");					    
					if(jsonString!=null)
					   myBundle.putBoolean("response",data);
					Message msg= new Message();
					msg.setData(myBundle);
					insert_mission.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	    
	}
	
	/**
	 * Downloads the mission image off the main thread; onPostExecute runs on the main thread and
	 * may set a null bitmap if the download failed.
	 */
	private void getPic(String imageUrl)  // mission image
	{
		new AsyncTask<String, Void, Bitmap>(){
			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				Bitmap result = getBitmapFromURL(url);
				return result;
			};
			@Override
			protected void onPostExecute(Bitmap result) 
			{
				bg.setImageBitmap(result);
				super.onPostExecute(result);
			}
		}.execute(imageUrl);
	}
	
	/**
	 * POSTs {"account": {"serialNo": host}, "token": token} and forwards the reply's "account"
	 * JSON, with the team code, to mHandler_account.
	 */
	private void GetAccountInfoforPowerr(final int team) // get account info from server
	{
		Thread thread= new Thread(new Runnable()
		{
			public void run()
			{
				URL_Table url= new URL_Table();
				String path=url.getAccountbyIDwithToken();				
				HashMap<String, Object> account = new HashMap<String, Object>();
				account.put("serialNo", getHost());
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("account", account);
				dataMap.put("token", getToken());
			    Gson g = new Gson();
				String jst=g.toJson(dataMap);
				Bundle myBundle = new Bundle();	
				try
				{
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					JSONObject jsonRootObject = new JSONObject(activeResult);					    
					String data=jsonRootObject.getString("account");					    
			
					if(activeResult!=null)
					{
						myBundle.putString("response",data);						
						myBundle.putInt("team", team);
					}
					Message msg= new Message();
					msg.setData(myBundle);
					
					mHandler_account.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();  
	}
	/**
	 * The JSON is built on the calling thread before the worker starts, so it captures the account
	 * as it is at call time. Failures are ignored without logging.
	 */
	private void UpDateAccount(Object account) // update server
	{
		
		HashMap<String, Object> dataMap = new HashMap<String, Object>(); // transfer to JSON
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		dataMap.put("account", account);
		dataMap.put("token", getToken());
	    final String jsonString = gson.toJson(dataMap);
		Thread thread= new Thread(new Runnable()
		{
			public void run()
			{
				URL_Table url= new URL_Table();
				String path=url.upDateAccountwithToken();//取得遠端伺服器的位址	
				Bundle myBundle = new Bundle();	
				try
				{
					HttpUtile.getHtmlByPost(path, jsonString);	
				}
				catch (Exception e)
				{
				}
			}
		});
		thread.start();
	    
	}
	
	/**
	 * The message is one comma-joined string: "mission", the literal 4, the host name, the mission
	 * name and the number. For example, the default name, mission "Run" and number 12 give
	 * "mission,4,friend,Run,12". A comma inside a name adds extra fields.
	 */
	private void sendNotificationtiFriend(final String name, final int missionNumber)  // send Notifications to friends
	{
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("senderAccountSerialNo", getHost());
		dataMap.put("message", "mission,"+4+","+getHostName()+","+name+","+missionNumber);
		final String jsonString = gson.toJson(dataMap);
		Log.d("note", jsonString);
		Thread thread= new Thread(new Runnable()
		{
			public void run()
			{
				URL_Table url= new URL_Table();
				String path=url.NotificationBroadcasttoFriend();//取得遠端伺服器的位址	
				try
				{
					HttpUtile.getHtmlByPost(path, jsonString);	
				}
				catch (Exception e)
				{
					Log.d("note", "FAIL");
				}
			}
		});
		thread.start();
	    
	}
	/**
	 * Looks up the code mapping for category 4, the same literal used in the notification message,
	 * with the activity's missionNo field as the code. The reply's "codeMapping" goes to
	 * mHandler_teamName.
	 */
	private void GetTeamName(final int missionNO)  // get team name from server
	{
		Thread thread= new Thread(new Runnable()
		{
			public void run()
			{
				URL_Table url= new URL_Table();
				String path=url.getTeamName();//取得遠端伺服器的位址				
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("category", 4);
				dataMap.put("code", missionNo);
			    Gson g = new Gson();
				String jst=g.toJson(dataMap);
				Bundle myBundle = new Bundle();	
				try
				{
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					JSONObject jsonRootObject = new JSONObject(activeResult);					    
					String data=jsonRootObject.getString("codeMapping");					    
			
					if(activeResult!=null)
					{
						myBundle.putString("response",data);						
					}
					Message msg= new Message();
					msg.setData(myBundle);
					
					mHandler_teamName.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();  
	}
	/**
	 * Adds a summary entry, with status and calorie 0, to the locally stored {"dataList": [...]}
	 * JSON. No existing entry is searched for; the new one is always added at the end. If the
	 * stored text fails to parse, it is logged and the stored list is left as it was.
	 */
	private void insertNewMission(Mission mission)  // insert mission info and add to mission list
	{
		MyMissionList missionlist= new MyMissionList();	
		missionlist.setStatus(0);
		missionlist.setCalorie(0);
		missionlist.setEndDate(mission.getEndDate());
		missionlist.setStartDate(mission.getStartDate());
		missionlist.setMissionName(mission.getMissionName());
		missionlist.setMissionNo(mission.getMissionNo());
		
		String missionList=getMissionList();
		if (missionList==null)
		{
			List<MyMissionList> list_mission = new ArrayList<MyMissionList>();		
			list_mission.add(missionlist);
			HashMap<String, Object> dataMap = new HashMap<String, Object>();	
		    dataMap.put("dataList", list_mission);
		    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String newMissionList=gson.toJson(dataMap);
			input_missionList(newMissionList);
			
		}
		else
		{
			try
			{
				JSONObject jsonRootObject = new JSONObject(missionList);	
				String data = jsonRootObject.getString("dataList");
				List<MyMissionList> list_mission = new ArrayList<MyMissionList>();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				// A TypeToken keeps the element type at runtime, so Gson builds MyMissionList
				// objects rather than maps.
				Type type = new TypeToken<List<MyMissionList>>() {}.getType();
				List<MyMissionList> missionlists=gson.fromJson(data,type);
				for (MyMissionList m:missionlists)
					list_mission.add(m);	
				list_mission.add(missionlist);
				HashMap<String, Object> dataMap = new HashMap<String, Object>();	
			    dataMap.put("dataList", list_mission);
			    String newMissionList=gson.toJson(dataMap);
				input_missionList(newMissionList);				
			}			 
			catch(Exception e)
			{
				Log.d("note", "fail");
				System.out.println(e.getMessage());
			}
			
			
		}		
	    
	}
	/**
	 * Returns null when the URL is malformed or fails to open or read, or when the stream does not
	 * decode to an image. The connection is closed in every case.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl) 
	{
	    Bitmap bitmap = null;
	    HttpURLConnection connection = null;
	    try {
	        URL url = new URL(imageUrl);
	        connection = (HttpURLConnection)url.openConnection();   
	        connection.setDoInput(true);
	        connection.connect();
	        
	        InputStream input = connection.getInputStream();
			// Sample size 1 decodes at full resolution.
			bitmap=BitmapFactory.decodeStream(input,null,getBitmapOptions(1));			
	        input.close();
	        
	    }
	    catch (IOException e) {
	        e.printStackTrace();
	    }
	    finally {
	        if (connection != null) {
	            connection.disconnect();
	        }
	    }

	    return bitmap;
	}
	/**
	 * inSampleSize n keeps every n-th pixel per side; 2 halves the width and height, leaving a
	 * quarter of the pixels. The purgeable and shareable flags take effect only on older Android
	 * versions, and newer ones ignore them.
	 */
	public static BitmapFactory.Options getBitmapOptions(int sample)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = sample;
		return opt;
	}
	/**
	 * Back closes this screen and the event is marked handled by returning true; other keys go to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) // if press "return button" ,than jump to pervious page
	{
		boolean result = true;
		if	 ((keyCode == KeyEvent.KEYCODE_BACK))
		{			
			to_main();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	} 
	/**
	 * Binds every view field, hides the action bar and records the screen size. It must run before
	 * Share, whose layout depends on dm_w and dm_h.
	 */
	private void findView() //set page title
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.hide();
		title_purpose=(TextView)findViewById(R.id.note_title);
		title_rule=(TextView)findViewById(R.id.rule_title);
		title_org=(TextView)findViewById(R.id.org_title);
		title_purpose.setText(R.string.title_mission_aim);
		title_rule.setText(R.string.title_mission_rule);
		title_org.setText(R.string.title_mission_orgi);
		bg = (ImageView)findViewById(R.id.image);
		rule = (TextView)findViewById(R.id.rule);
		rule.setAutoLinkMask(Linkify.ALL); 
		day = (TextView)findViewById(R.id.date);
		org = (TextView)findViewById(R.id.org);
		org.setAutoLinkMask(Linkify.ALL); 
		btn_checkin = (Button)findViewById(R.id.btn);
		btn_green_team=(Button)findViewById(R.id.btn4);
		btn_yellow_team=(Button)findViewById(R.id.btn3);
		name = (TextView)findViewById(R.id.name);
		note = (TextView)findViewById(R.id.note);
		btn_badge=(Button)findViewById(R.id.tro);
		note.setAutoLinkMask(Linkify.ALL); 
		count = (TextView)findViewById(R.id.menber);
		btn_forum = (Button)findViewById(R.id.btn33);	
		frame=(FrameLayout)findViewById(R.id.content_frame);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dm_w=dm.widthPixels;
        dm_h=dm.heightPixels;
	}
	public void to_main() 
	{
		finish();
	}
	/**
	 * Opens the forum with the same raw mission JSON this screen received.
	 */
	public void to_forum() 
	{
		Intent intent1 = new Intent();
		intent1.setClass(this, A_Activity_Forum.class);
		Bundle bundle = new Bundle();
		bundle.putString("mission", missionDate);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}

	/**
	 * Scales design coordinates to the screen. On a 1080 by 1920 screen, getx and gety are both
	 * 1.5, so (645, 10, 70, 70) becomes margins 967 and 15 and size 105 by 105.
	 */
	private ViewGroup.LayoutParams view_circle(int x,int y,int width,int height) 
	{
		LayoutParams user = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		double getx = dm_w/720.0;
        double gety = dm_h/1280.0;
        user.leftMargin = (int) (x*getx);
        user.topMargin = (int) (y*gety);
        user.width = (int) (width*getx);
        // Height is scaled by the width factor, so the button stays square whatever the screen's
        // aspect ratio.
        user.height = (int) (height*getx);
		return user;
	}
}
