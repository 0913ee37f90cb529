/*
 * Runs a partner-matching screen whose widgets are mostly created in code and placed in a
 * FrameLayout by margins scaled from a 720x1280 design grid. Each server call runs on its own
 * Thread through HttpUtile and hands its result to a Handler as a Bundle under "response", so
 * parsing results and touching views happen back on the main thread. The host's Account, loaded
 * once at start, decides which search button is built and how the join toggle starts. Later taps
 * change that Account and send it back to the server. A match runs search button, GetLazyList,
 * lazysList, candidate dialog, confirmAccountStatus, confirm_status, insertcouple, insert_couple,
 * UpDateguest, UpDatehost and finally the main screen.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleNew;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.RUNNiiLevel;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.RUNNiiPower;
import com.raldatix.model.ViewPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class Invited_main extends Activity {
	
	/**
	 * Parent of every view added in code; it is only valid after findView has run.
	 */
	private FrameLayout frame;
	/**
	 * Screen size in pixels, filled by findView; view_circle and view_normal divide these by 720
	 * and 1280, so any layout built before findView would get zero margins and sizes.
	 */
	private int dm_w,dm_h;
	/**
	 * The host Account stays null until mHandler_account parses the server reply; the search, join
	 * and friend taps all read it. The guest Account is stored by confirm_status and later read by
	 * insert_couple.
	 */
	private Account hostAcoountInfo, gustAcoountInfo;
	private Button btn_Radomlist;
	private ToggleButton join_btn;
	private ProgressBar progressbar1;
	private TextView countLazys,countCouple,addrunner,addrunnerContent;
	/**
	 * AccountList holds the candidates in the same order as the rows given to the dialog, so a
	 * tapped row position selects its Account. runnerlist is replaced by a new row map for each
	 * candidate.
	 */
	private ArrayList AccountList;
	private HashMap runnerlist;
	/**
	 * Target distance in kilometres chosen in the join dialog, kept between 5 and 100 in steps of
	 * 5.
	 */
	private int target_km;
	private String slogan_default;
	/**
	 * Count of runners found by getLazys; the search button does nothing but show a toast while it
	 * is 0.
	 */
	private int waittings=0;
	/**
	 * Set to true when the last search was paid for with 9000 RUNNii power and false for the daily
	 * free search; confirm_status gives the 9000 back only when it is true.
	 */
	private boolean paid;
	/**
	 * Indexed by the interest digits that lazysList builds; index 0 is the blank image, and
	 * indexes 1 to 6 are the "on" label images.
	 */
	private int[] label_pic={R.drawable.noimg ,R.drawable.btn_label_running_on, R.drawable.btn_label_slimming_on, R.drawable.btn_label_friends_on,
			R.drawable.btn_label_competition_on, R.drawable.btn_label_encourage_on, R.drawable.btn_label_challenge_on,};
	private SharedPreferences execution_Paramter;
	private Lang lang;
	private int langIs;
	 /**
	  * Frame animation taken from the pick_one background; it is started when a search begins.
	  */
	 AnimationDrawable rocketAnimation;
	 

	/**
	 * Receives the host's account JSON. The literal string "null" means there is no account, and
	 * the screen is then left without its search bar and join toggle.
	 */
	private Handler mHandler_account = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
			try {
				if (!equalsIgnoreCase) {
					
					Gson gson = new Gson();
					Account a = gson.fromJson(jsonstring, Account.class);
		
						hostAcoountInfo= a;
						slogan_default=a.getSlogan();
					
						// Level 999 modulo 1000 picks the disabled search bar. For example 4999
						// gives 999 and builds sreach_bar2, while 4005 gives 5 and builds the
						// working sreach_bar.
						if(a.getLevel()% 1000==999){
							sreach_bar2();
						}else{
							sreach_bar();	
						}
						
						// The join toggle is built only here, so join_btn, addrunner and
						// addrunnerContent stay null until the account has arrived.
						addnicerunner(a.getLevel());
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

	};
	private Handler mHandler_activeCouple = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The server's active-couple count is doubled before it is shown; a reply of 12
			// displays "24".
			int json = msg.getData().getInt("response") * 2;

			try {
					countCouple.setText(Integer.toString(json));
		
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

	};
	/**
	 * Receives the list of runners waiting to be matched. Only the number of entries is used: it
	 * is stored in waittings and shown in countLazys.
	 */
	private Handler lazys = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			
			if(jsonstring.equals("null")){
				progressbar1.setVisibility(View.INVISIBLE);
			}else{
				try {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

						List<Account> retList = gson.fromJson(jsonstring, new TypeToken<List<Account>>() {}.getType());
						int i=0;
						for (Account a : retList) {

							i++;
							
						}
						waittings=i;
						countLazys.setText(Integer.toString(i));
						// The counter grows from nothing to 110% of its size around its own centre
						// over one second.
						AnimationSet animationset = new AnimationSet(true);
						ScaleAnimation scaleanimation = new ScaleAnimation(0, 1.1f, 0, 1.1f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						scaleanimation.setDuration(1000);
						animationset.addAnimation(scaleanimation);
						countLazys.startAnimation(animationset);
						
					
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};
	/**
	 * Turns the candidates from GetLazyList into row maps for the match dialog and fills
	 * AccountList in the same order.
	 */
	private Handler lazysList = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			
			if(jsonstring.equals("null")){
				progressbar1.setVisibility(View.INVISIBLE);
			}else{
				try{
						AccountList =new ArrayList();
						ArrayList totallist = new ArrayList();
						ArrayList matchlist = new ArrayList();		
						HashMap runhashlist = new HashMap();	
								
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						List<Account> retList = gson.fromJson(jsonstring, new TypeToken<List<Account>>() {}.getType());
						int i=0;
						for (Account a : retList) {
							// The host's own account is skipped, so the row count and the
							// AccountList index i count only other runners.
							if(a.getSerialNo()!=getHost()){
								AccountList.add(i, a);
								runnerlist = new HashMap();
								runnerlist.put("rating", " ");//星星
								// An account with no distance logged is shown with the "new
								// account" suffix from Lang.
								if(a.getTotalDistance() ==0 ){
									runnerlist.put("name", a.getName()+"("+lang.newaccount(langIs)+")");
								}else{
									runnerlist.put("name", a.getName());
								}
								if(a.getSlogan() !=null){
									runnerlist.put("slogan", a.getSlogan());//配對宣言
								}else{
									runnerlist.put("slogan", " ");//配對宣言	
								}
								runnerlist.put("ta1",lang.matchTa(langIs));
								
								// The average distance is cut to whole kilometres: 7500 shows "7",
								// and anything under 1000 gives 0 and shows "N/A".
								int t = a.getAverageDistance()/1000;//目標值
								if(t==0){
									runnerlist.put("ta2","N/A");			
								}else{
									runnerlist.put("ta2",Integer.toString(t));
								}
								
								// Each of the low eight bits of the interest mask adds its 1-based
								// position as a digit after a leading "0". For example, interest 5
								// (binary 101) sets a1 and a3, which gives "013".
								int aa=a.getInterest();
								int a1=aa%2;
								int a2=(aa/2)%2;
								int a3=(aa/4)%2;
								int a4=(aa/8)%2;
								int a5=(aa/16)%2;
								int a6=(aa/32)%2;
								int a7=(aa/64)%2;
								int a8=(aa/128)%2;
								String s="0";
								
								if(a1==1){
									s=s+"1";
								}
								if(a2==1){
									s=s+"2";
								}
								if(a3==1){
									s=s+"3";
								}
								if(a4==1){
									s=s+"4";
								}
								if(a5==1){
									s=s+"5";
								}
								if(a6==1){
									s=s+"6";
								}
								if(a7==1){
									s=s+"7";
								}
								if(a8==1){
									s=s+"8";
								}
								// The string length is the number of set bits plus one, and it
								// picks how many label images the row gets.
								int number=s.length();
								runnerlist.put("mark", new RUNNiiLevel().runniiBadge(a.getAccountStatus()));
								
								char[] CharArray=s.toCharArray();
								// With no bits set the row shows the "running off" label. With one
								// to three bits set, each digit after the leading 0 indexes
								// label_pic; "013" gives label_pic[1] and label_pic[3]. With four
								// or more bits set, no branch matches and the row gets no label
								// keys.
								if(number==1){
									runnerlist.put("label1", R.drawable.btn_label_running_off);
									runnerlist.put("label2", R.drawable.noimg);
									runnerlist.put("label3", R.drawable.noimg);
								}else if(number==2){
									runnerlist.put("label1", label_pic[Integer.parseInt(Character.toString(CharArray[1]))]);
									runnerlist.put("label2", R.drawable.noimg);
									runnerlist.put("label3", R.drawable.noimg);
								}else if(number==3){
									runnerlist.put("label1", label_pic[Integer.parseInt(Character.toString(CharArray[1]))]);
									runnerlist.put("label2", label_pic[Integer.parseInt(Character.toString(CharArray[2]))]);
									runnerlist.put("label3", R.drawable.noimg);								
								}else if(number==4){
									runnerlist.put("label1", label_pic[Integer.parseInt(Character.toString(CharArray[1]))]);
									runnerlist.put("label2", label_pic[Integer.parseInt(Character.toString(CharArray[2]))]);
									runnerlist.put("label3", label_pic[Integer.parseInt(Character.toString(CharArray[3]))]);
								}

								
								matchlist.add(runnerlist);
								i++;
							}
						}

						// If every returned entry was the host or the list was empty, no dialog
						// opens, and the waiting count and its display are reset to 0.
						if(i!=0){
							InvitationNiceRunnerlist(matchlist);
						}else{
							show_info(R.string.show_no_watting);
							waittings=0;
							countLazys.setText("0");
							progressbar1.setVisibility(View.INVISIBLE);
						}	
				}catch (Exception e) {
				}
			}
		}

	};
	/**
	 * Receives a fresh copy of the candidate the user tapped, so that a candidate who has just
	 * been paired by someone else is not paired again.
	 */
	private Handler confirm_status = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
			try {
				if (!equalsIgnoreCase) {
					
					Gson gson = new Gson();
					Account a = gson.fromJson(jsonstring, Account.class);
					// A couple serial of 0 means the candidate is still free. gustAcoountInfo is
					// set after insertcouple starts its thread, but insert_couple can only run
					// after this handler returns on the main thread, so the field is filled before
					// it is read.
					if(a.getCoupleSerialNo()==0){
						insertcouple(a.getSerialNo(),a.getAverageDistance());
						
						gustAcoountInfo=a;
						
					}else{
						show_info(R.string.show_coupling);
						// When the candidate is already taken, a paid search gets its 9000 power
						// added back and the host record is sent to the server again.
						if(paid){
						hostAcoountInfo.setRunniiPower(hostAcoountInfo.getRunniiPower()+9000);
						UpDateAccount(hostAcoountInfo);}
					}
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

	};
	/**
	 * Receives the result of creating the couple. The "coupleserialNo", "g_id" and "str_date" keys
	 * are only present when insertcouple's thread filled them.
	 */
	private Handler insert_couple = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean jsonstring = msg.getData().getBoolean("response");
			int serialNo = msg.getData().getInt("coupleserialNo");
			int g_id=msg.getData().getInt("g_id");
			String str_date = msg.getData().getString("str_date");
			try {
				if (jsonstring){
					
					// The guest record is written first; UpDateguest then writes the host and
					// leaves this screen, so the toast and notification below fire while that
					// chain is still running.
					gustAcoountInfo.setCoupleSerialNo(serialNo);
					UpDateguest(gustAcoountInfo,serialNo);
					
					Toast.makeText(getApplicationContext(), R.string.show_match,Toast.LENGTH_SHORT).show();
					// The guest is notified with a message built as "invited,1," plus the couple's
					// end date.
					sendNotificationInvited(g_id,"invited",1,str_date);
					
				}else{
					Toast.makeText(getApplicationContext(), R.string.show_updatefail,Toast.LENGTH_SHORT).show();
					
				}
				
			
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

	};
	
	/**
	 * Rechecks the host after it leaves the join list; if someone has already paired with the
	 * host, the user is told and sent to the main screen.
	 */
	private Handler confirm_hoststatus = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
			try {
				if (!equalsIgnoreCase) {
					
					Gson gson = new Gson();
					Account a = gson.fromJson(jsonstring, Account.class);
					if(a.getCoupleSerialNo()!=0){
						show_info(R.string.show_jsutcoupled);
						to_main();
					}
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

	};

	
	
	/**
	 * findView has to run first because it sets frame, dm_w and dm_h, which every view builder
	 * uses. The network calls only queue their Handler messages, so their results are applied
	 * after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couple_invited);
		lang = new Lang();
		langIs=get_Lang();
		findView();
		setActionbar();		
		GA("Invited_main");
		setLazysAndCoupleNumber();
		GetActiveCouple();//拿常活躍的寶具
		progressbar1.setVisibility(View.INVISIBLE);
		getLazys();
		// The preferences object is loaded here, before any tap can reach output_int or input_Int.
		execution_Paramter = getSharedPreferences("execution_Paramter", 0);
		friendList();
		// The account reply later adds the search bar and join toggle through mHandler_account.
		GetAccountInfo();//會員資料
		intr();		
		
	}
	
	/**
	 * Sends a screen-view hit to Google Analytics with the given screen name.
	 */
	private void GA(String a){
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName(a);
		mTracker.send(new HitBuilders.AppViewBuilder().build());	
	}
	/**
	 * Sends an Analytics event with category "Button", action "Invited_button" and the given
	 * label.
	 */
	public void setEvent(String cateName){
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		mTracker.send(new HitBuilders.EventBuilder()
		      .setCategory("Button")
		      .setAction("Invited_button")
		      .setLabel(cateName)
		      .build());

		}
	/**
	 * Reads the session token from the "account" preferences; it is null when missing and is then
	 * sent as null in each request body.
	 */
	private String getToken() {
		SharedPreferences getprefs = getSharedPreferences("account", 0);
		String token = getprefs.getString("token", null);		
		return token;
	}
	/**
	 * Replaces the action bar with a custom title view: the back button returns to the main screen
	 * and the help button opens the introduction pager.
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
		title.setText(R.string.title_match);
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.ic_help_white);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				to_main();
			}
		});
		go_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setEvent("Invited_Introduction");
				introduction();
			}
		});
	}

	/**
	 * Writes the key twice, once through a new editor and once through execution_Paramter; both
	 * target the same "execution_Paramter" file, so the value is the same. execution_Paramter must
	 * already be set.
	 */
	public void input_boolean(String key, boolean i) {

		SharedPreferences.Editor sharedata = getSharedPreferences("execution_Paramter", 0).edit();
		sharedata.putBoolean(key, i);
		sharedata.commit();
		execution_Paramter.edit().putBoolean(key, i).commit();
	}

	/**
	 * Returns the stored flag, or i when the key is missing.
	 */
	public boolean output_boolean(String key, boolean i) {
		boolean F = execution_Paramter.getBoolean(key, i);
		return F;
	}

	/**
	 * Used for the "free" key, which holds the day of the year on which the free search was last
	 * used.
	 */
	public void input_Int(String key, int i) {
		SharedPreferences.Editor sharedata = getSharedPreferences("execution_Paramter", 0).edit();
		sharedata.putInt(key, i);
		sharedata.commit();
		execution_Paramter.edit().putInt(key, i).commit();
	}

	/**
	 * Returns the stored int, or i when the key is missing.
	 */
	public int output_int(String key, int i) {
		int F = execution_Paramter.getInt(key, i);
		return F;
	}
	/**
	 * Language index passed to every Lang call; it is 0 when nothing is stored.
	 */
	private int get_Lang() {
		SharedPreferences getprefs = getSharedPreferences("db_runnii", 0);
		int l = getprefs.getInt("lang", 0);
		return l;
	}

	/**
	 * The total power is stored as a string (default "2") and parsed, so a non-numeric value
	 * throws NumberFormatException.
	 */
	private int initalPower() {
		SharedPreferences getprefs = getSharedPreferences("account", 0);
		String p = getprefs.getString("totalpower", "2");		
		int powerValue=Integer.parseInt(p);
		return powerValue;
	}
	@SuppressWarnings("deprecation")
	private int niceRunnerSpec() {
		SharedPreferences getprefs = getSharedPreferences("account", 0);
		String p = getprefs.getString("nicerunner", "4000");		
		int nicerunnerValue=Integer.parseInt(p);
		return nicerunnerValue;
	}
	@SuppressWarnings("deprecation")
	public int niceRunnerPower() {
		SharedPreferences getprefs = getSharedPreferences("account", 0);
		String p = getprefs.getString("nicerunnerpower", "210000");		
		int niceRunnerPowerValue=Integer.parseInt(p);
		return niceRunnerPowerValue;
	}
	/**
	 * The host's serial number is stored as a string and parsed here, so a non-numeric value
	 * throws NumberFormatException.
	 */
	private int getHost() {
		SharedPreferences getprefs = getSharedPreferences("account", 0);
		String host = getprefs.getString("host", "eer");
		int host_id=Integer.parseInt(host);
		return host_id;
	}
	private void show_info(int s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Builds a local Calendar from today's GMT day of the year plus day, with GMT hour and minute.
	 * For example, GMT day 100 at 23:30 with day 5 gives day 105 at 23:30; the year, seconds and
	 * milliseconds come from the local clock.
	 */
	private Date setGMTdate(int day){
		Calendar c_gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int d=c_gmt.get(Calendar.DAY_OF_YEAR)+day;
		
		Calendar end_day= Calendar.getInstance();
		// Calendar is lenient by default, so a day past the end of the year rolls over into the
		// next year.
		end_day.set(Calendar.DAY_OF_YEAR, d);//結束日期
		end_day.set(Calendar.HOUR_OF_DAY, c_gmt.get(Calendar.HOUR_OF_DAY));
		end_day.set(Calendar.MINUTE, c_gmt.get(Calendar.MINUTE));
		Date date=end_day.getTime();
		return date;
	}

	/**
	 * Back always opens runnii_main and finishes this screen, instead of only closing it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 監聽按鍵
			to_main();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Shows the candidate rows in a full-screen dialog. A tapped position reads AccountList, which
	 * stays in line with totalList because lazysList fills both in the same loop.
	 */
	private void InvitationNiceRunnerlist(ArrayList<Map<String, Object>> totalList){
		final Dialog dialog = new Dialog(Invited_main.this,R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.dialog_matchrunner);

		TextView tilte = (TextView) dialog.findViewById(R.id.title);
		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		tilte.setText(R.string.title_matchrunner);
		Button btn = (Button) dialog.findViewById(R.id.button2);
		
		lv.setAdapter(adapterlist(totalList));
		lv.setDivider(null);
	
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				setEvent("Invited_MatchedPartner");
				Account a =(Account) AccountList.get(position);
					dialog.cancel();
					// The dialog closes before the candidate's record is fetched again; the
					// pairing goes on only if confirm_status finds the candidate free.
					confirmAccountStatus(a.getSerialNo());
				
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	/**
	 * Dialog for joining the waiting list with a target distance and slogan; it expects
	 * hostAcoountInfo to be loaded.
	 */
	private void joinpig(){
		final Dialog dialog = new Dialog(Invited_main.this,R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_editslogan_2);
		
		Button confirm = (Button) dialog.findViewById(R.id.button2);
		Button add = (Button) dialog.findViewById(R.id.increasing);
		Button less = (Button) dialog.findViewById(R.id.decreasing);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		final TextView ta = (TextView) dialog.findViewById(R.id.target);
		final EditText slogan = (EditText) dialog.findViewById(R.id.slogan);
		// The stored average distance is in metres and is cut to whole kilometres; 0 falls back to
		// 5 km.
		target_km=hostAcoountInfo.getAverageDistance()/1000;
		if(target_km==0){
			target_km=5;
			ta.setText(target_km+" k");
		}else{
			ta.setText(target_km+" k");
		}
		slogan.setText(hostAcoountInfo.getSlogan());
		slogan.setHint(R.string.default_slogan);
		
		title.setText(R.string.title_target);
		slogan.setHintTextColor(Color.GRAY);
		confirm.setText(R.string.btn_join);
		
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEvent("Invited_bePig");
				// The toggle only becomes checked when the join is confirmed; closing the dialog
				// any other way leaves it unchecked, as addnicerunner set it.
				join_btn.setChecked(true);
				// The chosen kilometres are stored as metres before insertNiceRunner sends the
				// account, so the target goes out in the same update.
				hostAcoountInfo.setAverageDistance(target_km*1000);//更新目標距離
				insertNiceRunner(true,slogan.getText().toString());
				slogan_default=slogan.getText().toString();
				addrunner.setText(R.string.btn_couple_title2_out);
				addrunnerContent.setText(R.string.btn_couple_cont2_out);
				dialog.cancel();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The upper bound is 100 km: from 100, a plus tap stays at 100.
				if (target_km + 5 > 100) {
					target_km=100;
					ta.setText(target_km+" k");
				} else {
					target_km=target_km + 5;
					ta.setText(target_km+" k");
				}

			}
		});
		less.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lower bound is 5 km: from 5, 5 - 5 = 0 is not above 0, so the value resets
				// to 5.
				if (target_km - 5 > 0) {
					target_km=target_km - 5;
					ta.setText( target_km+" k");
				} else {
					target_km=5;
					ta.setText( target_km+" k");
				}

			}
		});

		dialog.show();
	}
	/**
	 * Help dialog with three swipeable pages; each page change lights the matching dot and dims
	 * the other two.
	 */
	public void introduction(){
		final Dialog dialog = new Dialog(Invited_main.this,R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_functions);

		final ImageView dot1 = (ImageView) dialog.findViewById(R.id.dot1);
		final ImageView dot2 = (ImageView) dialog.findViewById(R.id.dot2);
		final ImageView dot3 = (ImageView) dialog.findViewById(R.id.dot3);
		dot1.setImageResource(R.drawable.page_indicator_1);
		dot2.setImageResource(R.drawable.page_indicator_2);
		dot3.setImageResource(R.drawable.page_indicator_2);
		ViewPager vp = (ViewPager) dialog.findViewById(R.id.pager);
		ArrayList<View> views = new ArrayList<View>();

		View view01= getViewConnect(R.drawable.icon_get_partner,R.string.btn_couple_title1,lang.intr_findpartner(langIs));
		View view02= getViewConnect(R.drawable.icon_be_big,R.string.btn_couple_title2_in,lang.intr_bepig(langIs));
		View view03= getViewConnect(R.drawable.icon_invited_friends,R.string.btn_couple_title3,lang.intr_findfriend(langIs));
		views.add(view01);
		views.add(view02);
		views.add(view03);
		
		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					dot1.setImageResource(R.drawable.page_indicator_1);
					dot2.setImageResource(R.drawable.page_indicator_2);
					dot3.setImageResource(R.drawable.page_indicator_2);
					
					break;
				case 1:
					dot1.setImageResource(R.drawable.page_indicator_2);
					dot2.setImageResource(R.drawable.page_indicator_1);
					dot3.setImageResource(R.drawable.page_indicator_2);
					break;
				case 2:
					dot1.setImageResource(R.drawable.page_indicator_2);
					dot2.setImageResource(R.drawable.page_indicator_2);
					dot3.setImageResource(R.drawable.page_indicator_1);
					
					break;
				}

			}
		});
		dialog.show();	
	}
	/**
	 * Inflates one help page and fills in its icon, title and text.
	 */
	private View getViewConnect(int resid, int title,String describstring) {
		View v = getLayoutInflater().inflate(R.layout.dialog_functions2, null);
		ImageView img1 = (ImageView) v.findViewById(R.id.icon);
		TextView titleView = (TextView) v.findViewById(R.id.title);
		TextView descib = (TextView) v.findViewById(R.id.describ);
		img1.setBackgroundResource(resid);
		titleView.setText(title);
		descib.setText(describstring);
		return v;
	}
	/**
	 * Adds the waiting-runner counter and the couple counter, each with a caption, and a thin
	 * divider between them, all at design-grid positions.
	 */
	private void setLazysAndCoupleNumber() {

		countLazys = new TextView(this);
		countLazys.setText("0");
		countLazys.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
		countLazys.setGravity(Gravity.CENTER);
		countLazys.setLayoutParams(view_normal(110, 175, 250, 250));
		frame.addView(countLazys);

		TextView single = new TextView(this);
		single.setText(R.string.label_lazys);
		single.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		single.setGravity(Gravity.CENTER);
		single.setLayoutParams(view_normal(110, 160, 250, 60));
		single.setTextColor(Color.GRAY);
		frame.addView(single);

		countCouple = new TextView(this);
		countCouple.setText("0");
		countCouple.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
		countCouple.setGravity(Gravity.CENTER);
		countCouple.setLayoutParams(view_normal(360, 175, 250, 250));
		frame.addView(countCouple);

		TextView couple = new TextView(this);
		couple.setText(R.string.label_couplenumber);
		couple.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		couple.setGravity(Gravity.CENTER);
		couple.setTextColor(Color.GRAY);
		couple.setLayoutParams(view_normal(360, 160, 250, 60));
		frame.addView(couple);
		
		ImageView bar = new ImageView(this);
		bar.setBackgroundColor(Color.rgb(220, 220, 220));
		bar.setLayoutParams(view_normal(359, 170,2, 170));
		frame.addView(bar);


	}
	/**
	 * Simple message dialog with a single OK button that closes it.
	 */
	private void showText(String s) {
		final Dialog dialog = new Dialog(Invited_main.this,R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_msg);

		Button send = (Button) dialog.findViewById(R.id.button2);
		TextView text = (TextView) dialog.findViewById(R.id.content);
		text.setText(s);
		send.setText("OK");
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		
	}
	/**
	 * Adds the "find partner" heading strip and three divider lines between the option rows.
	 */
	private void intr() {
		TextView tv = new TextView(this);
		tv.setText(R.string.index_findPartner);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setBackgroundColor(Color.rgb(230, 230, 230));
		tv.setLayoutParams(view_circle(0, 420, 720, 80));
		frame.addView(tv);
		
		ImageView bar = new ImageView(this);
		bar.setBackgroundColor(Color.rgb(220, 220, 220));
		bar.setLayoutParams(view_normal(240, 690, 460, 2));
		frame.addView(bar);
		ImageView bar1 = new ImageView(this);
		bar1.setBackgroundColor(Color.rgb(220, 220, 220));
		bar1.setLayoutParams(view_normal(240, 870, 460, 2));
		frame.addView(bar1);
		ImageView bar2 = new ImageView(this);
		bar2.setBackgroundColor(Color.rgb(220, 220, 220));
		bar2.setLayoutParams(view_normal(240, 1050, 460, 2));
		frame.addView(bar2);
	}
	/**
	 * Disabled search bar for hosts whose level modulo 1000 is 999: it has the same layout with
	 * greyed text, and a tap only shows the Lang cannot-match message.
	 */
	private void sreach_bar2(){
		ImageView mg = new ImageView(this);
		mg.setLayoutParams(view_circle(260, 10, 200, 200));
		mg.setBackgroundResource(R.drawable.pick_one);
		rocketAnimation =(AnimationDrawable) mg.getBackground();  
		frame.addView(mg);
		
		// This button is a local variable, so the btn_Radomlist field stays unset on this path;
		// its tap handler does not read the field.
		Button btn_Radomlist = new Button(this);
		btn_Radomlist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
		btn_Radomlist.setGravity(Gravity.CENTER);
		btn_Radomlist.setLayoutParams(view_circle(70, 720, 552, 150));
		btn_Radomlist.setBackgroundResource(R.drawable.btn_random3);
		btn_Radomlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
				showText(lang.cannotMatch(langIs));
				
			}
		});
		frame.addView(btn_Radomlist);
		TextView tv = new TextView(this);
		tv.setText(R.string.btn_couple_title1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		tv.setGravity(Gravity.LEFT);
		tv.setTextColor(Color.rgb(220, 220, 220));
		tv.setLayoutParams(view_normal(240, 740, 400, 170));
		frame.addView(tv);
		TextView tv1 = new TextView(this);
		tv1.setText(R.string.btn_couple_cont1);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv1.setGravity(Gravity.LEFT);
		tv1.setTextColor(Color.rgb(220, 220, 220));
		tv1.setLayoutParams(view_normal(240, 805, 400, 50));
		frame.addView(tv1);
	}
	/**
	 * Working search bar. A tap runs only when runners are waiting and the host is not paired. It
	 * then uses either the daily free search or a paid search through ConfirmRUNNiiPower.
	 */
	private void sreach_bar() {
		ImageView mg = new ImageView(this);
		mg.setLayoutParams(view_circle(260, 10, 200, 200));
		mg.setBackgroundResource(R.drawable.pick_one);
		rocketAnimation =(AnimationDrawable) mg.getBackground();  
		frame.addView(mg);
		
		btn_Radomlist = new Button(this);
		btn_Radomlist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
		btn_Radomlist.setGravity(Gravity.CENTER);
		btn_Radomlist.setLayoutParams(view_circle(70, 720, 552, 150));
		btn_Radomlist.setBackgroundResource(R.drawable.btn_radom);
		btn_Radomlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEvent("Invited_SreachPartner");
				if(waittings!=0){
					if(hostAcoountInfo.getCoupleSerialNo()==0){
						// The button is disabled until the delayed thread has started the
						// candidate fetch.
						btn_Radomlist.setClickable(false);
						int d=Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
						// The "free" key holds the day of the year of the last free search. If it
						// was used on day 120 and today is 121, this search is free; a second tap
						// on day 121 goes to the paid branch.
						if(output_int("free", 0)!=d){//判斷是否當天免費隨機一次
							input_Int("free", d);
							paid=false;
							// A host who is on the waiting list is taken off first (level modulo
							// 1000), and the server is asked whether someone has already paired
							// with them.
							if(hostAcoountInfo.getLevel()>=niceRunnerSpec() ){
								int newLevel = hostAcoountInfo.getLevel() % 1000 ;
								hostAcoountInfo.setLevel(newLevel);
								join_btn.setChecked(false);
								addrunner.setText(R.string.btn_couple_title2_in);
								addrunnerContent.setText(R.string.btn_couple_cont2_in);
								UpDateAccount(hostAcoountInfo);
								confirmHostStatus();
							}
							
						// The fetch starts 1.5 s after the tap, while the rocket animation plays.
						Thread timedelay =new Thread(new Runnable() {
							@Override
							public void run() {
								try{
									Thread.sleep(1500);
									GetLazyList();//拿5個To_list出來隨機
									btn_Radomlist.setClickable(true);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
						timedelay.start();
					    rocketAnimation.start();
						btn_Radomlist.setClickable(false);
						
						}else{
							ConfirmRUNNiiPower();//9000寶功率亂數
							
						}
						
						
					
					}else{
						show_info(R.string.show_coupled);
					}
					
				}else{
					show_info(R.string.show_no_watting);
				}
			}
		});
		frame.addView(btn_Radomlist);
		TextView tv = new TextView(this);
		tv.setText(R.string.btn_couple_title1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		tv.setGravity(Gravity.LEFT);
		tv.setLayoutParams(view_normal(240, 740, 400, 170));
		frame.addView(tv);
		TextView tv1 = new TextView(this);
		tv1.setText(R.string.btn_couple_cont1);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv1.setGravity(Gravity.LEFT);
		tv1.setLayoutParams(view_normal(240, 805, 400, 50));
		frame.addView(tv1);
	}
	
	/**
	 * Builds the join toggle and its two labels; the toggle starts checked when the level is at or
	 * above the join offset.
	 */
	private void addnicerunner(int level) {
		niceRunnerSpec();
		join_btn= new ToggleButton(this);
		join_btn.setBackgroundResource(R.drawable.btn_join_list);
		addrunner = new TextView(this);
		addrunner.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		addrunner.setGravity(Gravity.LEFT);
		addrunner.setLayoutParams(view_normal(240, 920, 552, 170));
		addrunnerContent = new TextView(this);
		addrunnerContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		addrunnerContent.setGravity(Gravity.LEFT);
		addrunnerContent.setLayoutParams(view_normal(240, 985, 500, 50));
		
		if(level >=niceRunnerSpec()){
			join_btn.setChecked(true);
			addrunner.setText(R.string.btn_couple_title2_out);
			addrunnerContent.setText(R.string.btn_couple_cont2_out);
		}else{
			join_btn.setChecked(false);
			addrunner.setText(R.string.btn_couple_title2_in);
			addrunnerContent.setText(R.string.btn_couple_cont2_in);
		}
		join_btn.setTextKeepState(" ");
		join_btn.setTextOff(" ");
		join_btn.setTextOn(" ");
		join_btn.setLayoutParams(view_circle(70, 900, 552, 150));
		join_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Android has already flipped the toggle before onClick runs. A newly checked
				// state is undone and the dialog is opened, so only a confirmed join leaves it
				// checked.
				if(join_btn.isChecked()){//點了跳對話筐
					join_btn.setChecked(false);
					joinpig();
				}else{
					// Unchecking takes the host off the list with the current slogan, then checks
					// whether a partner was assigned in the meantime.
					insertNiceRunner(false,slogan_default);//新寶貝Level-XX
					confirmHostStatus();
					addrunner.setText(R.string.btn_couple_title2_in);
					addrunnerContent.setText(R.string.btn_couple_cont2_in);
				}
			}
		});
		frame.addView(join_btn);
		frame.addView(addrunner);
		frame.addView(addrunnerContent);
	}
	/**
	 * Button that opens the invite-friends screen, with its title and caption.
	 */
	private void friendList() {
		Button friend = new Button(this);
		friend.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
		friend.setGravity(Gravity.CENTER);
		friend.setBackgroundResource(R.drawable.btn_find_friend);
		friend.setLayoutParams(view_circle(70, 540, 522, 150));
		friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is ignored until the user's account has arrived.
				if(hostAcoountInfo==null){
					return;
				}
				setEvent("Invited_toFriendlist");
				// An unpaired host is taken off the waiting list before going to the friend
				// screen.
				if(hostAcoountInfo.getCoupleSerialNo()==0){
					join_btn.setChecked(false);
					insertNiceRunner(false,slogan_default);//新寶貝Level-XX
					addrunner.setText(R.string.btn_couple_title2_in);
					addrunnerContent.setText(R.string.btn_couple_cont2_in);
					to_friend();
				}else{
					show_info(R.string.show_coupled);
				}
			}
		});
		frame.addView(friend);
		TextView tv = new TextView(this);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		tv.setText(R.string.btn_couple_title3);
		tv.setGravity(Gravity.LEFT);
		tv.setLayoutParams(view_normal(240, 560, 400, 170));
		TextView tv1 = new TextView(this);
		tv1.setText(R.string.btn_couple_cont3);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv1.setGravity(Gravity.LEFT);
		tv1.setLayoutParams(view_normal(240, 625, 400, 50));
		frame.addView(tv);
		frame.addView(tv1);
	}
	/**
	 * Opens runnii_main and finishes this activity so it is not left on the back stack.
	 */
	private void to_main() {
		Intent intent1 = new Intent();
		intent1.setClass(this, runnii_main.class);

		startActivity(intent1);
		finish();
	}
	/**
	 * Opens Invited_friend and finishes this activity.
	 */
	private void to_friend() {
		Intent intent = new Intent();
		intent.setClass(this, Invited_friend.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Posts the host serial and token to the account endpoint and passes the "account" field as a
	 * JSON string to mHandler_account; any exception means no message is sent.
	 */
	private void GetAccountInfo() {
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {

				String path = new URL_Table().getAccountbyIDwithToken();
				HashMap account = new HashMap();
				
				account.put("serialNo", getHost());
				
				HashMap dataMap = new HashMap();
				dataMap.put("account", account);
				dataMap.put("token", getToken());
				
				Gson g = new Gson();
				
				String jst = g.toJson(dataMap);
				Bundle myBundle = new Bundle();

				try {
					
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					
					String a = new JSONObject(activeResult)
							.getString("account");
					if (activeResult != null) {
						myBundle.putString("response", a);
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_account.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				
			}

		});
		t1.start();
		

	}
	/**
	 * Fetches "activeCoupleNewCount" and passes it as an int to mHandler_activeCouple.
	 */
	private void GetActiveCouple() {

		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {

				String path = new URL_Table().getActiveCouple();

				Bundle myBundle = new Bundle();
				 

				try {
					String activeResult = HttpUtile.getJsonContent(path);
					
					int a = new JSONObject(activeResult)
							.getInt("activeCoupleNewCount");
					if (activeResult != null) {
						myBundle.putInt("response", a);
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_activeCouple.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				
			}

		});
		t1.start();
		

	}
	/**
	 * Fetches the waiting list and passes its "dataList" JSON text to the lazys handler.
	 */
	private void getLazys() {
		Thread t1 = new Thread(
			new Runnable() {
				@Override
				public void run() {

					String path = new URL_Table().getNiceRunner();
					Bundle myBundle = new Bundle();
					
					try {
						String activeResult = HttpUtile.getJsonContent(path);
						String a = new JSONObject(activeResult).getString("dataList");
						
						if(activeResult != null){
							myBundle.putString("response", a);
						}else{
							myBundle.putString("response","null");
						}
						Message msg = new Message();
						msg.setData(myBundle);
						lazys.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();					
					}
				}
			}		
		);
		t1.start();
	}
	/**
	 * Paid search: the host needs strictly more than 9000 RUNNii power. For example, 9500 becomes
	 * 500 and the search starts, while exactly 9000 only shows the low-power toast.
	 */
	private void ConfirmRUNNiiPower(){
		try {
		RUNNiiPower p = new RUNNiiPower();
		if(hostAcoountInfo.getRunniiPower()>9000){				
			if(hostAcoountInfo.getLevel()>=niceRunnerSpec() ){
				int newLevel = hostAcoountInfo.getLevel() %1000 ;
				hostAcoountInfo.setLevel(newLevel);
				join_btn.setChecked(false);
				addrunner.setText(R.string.btn_couple_title2_in);
				addrunnerContent.setText(R.string.btn_couple_cont2_in);
				// Unlike the free branch, no separate update is sent here; the UpDateAccount below
				// sends the cleared level together with the reduced power.
				confirmHostStatus();
			}
			hostAcoountInfo.setRunniiPower(hostAcoountInfo.getRunniiPower() - 9000);//-9000
			// Marks the search as paid so that confirm_status can give the 9000 back if the chosen
			// candidate is already paired.
			paid=true;
			UpDateAccount(hostAcoountInfo);
			String power = p.getPower(hostAcoountInfo.getRunniiPower(),initalPower());
			Toast.makeText(getApplicationContext(),lang.comsumRUNNiipower(langIs) + power,Toast.LENGTH_SHORT).show();
			initalPower();
		
		Thread timedelay =new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					Thread.sleep(1500);
					GetLazyList();
					btn_Radomlist.setClickable(true);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		timedelay.start();
		// Stopping before starting makes the animation begin again from its first frame.
		rocketAnimation.stop();
		 rocketAnimation.start();
		btn_Radomlist.setClickable(false);
		}else{
			show_info(R.string.show_powerlowtopick);
		}
			}catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		
	
	/**
	 * Sends an account update and does not read the reply. The JSON is built on the calling
	 * thread, so changes made to the object after this call are not sent.
	 */
	private void UpDateAccount(Object account){
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		 dataMap.put("account", account);
		 dataMap.put("token", getToken());

		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				String path = url.upDateAccountwithToken();

				Bundle myBundle = new Bundle();
				String result;
				try {
					result = HttpUtile.getHtmlByPost(path, jsonString);
					
				} catch (Exception e) {
					
				}
				
			}
		});

		thread.start();
			
	}
	
	/**
	 * Posts the host account without a token to get match candidates and passes their "dataList"
	 * to lazysList. hostAcoountInfo is serialized on the worker thread, so it reflects the level
	 * and power at that moment.
	 */
	private void GetLazyList() {
		
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				
				String path = new URL_Table().getFiveRunnerforMatch();
				Bundle myBundle = new Bundle();
				HashMap dataMap = new HashMap();
				dataMap.put("account", hostAcoountInfo);
				
				Gson g = new Gson();		
				String jst = g.toJson(dataMap);
				 
				try {
					String activeResult = HttpUtile.getHtmlByPost(path,jst );
					String a = new JSONObject(activeResult).getString("dataList");
					if(activeResult != null){
						myBundle.putString("response", a);
					}else{
						myBundle.putString("response","null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					lazysList.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();					
				}
				
			}

		});
		t1.start();
		

	}
	/**
	 * Refetches the candidate with the given serial and passes the "account" JSON to
	 * confirm_status.
	 */
	private void confirmAccountStatus(final int id){
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {

				String path = new URL_Table().getAccountbyIDwithToken();
				HashMap account = new HashMap();
				
				account.put("serialNo", id);
				
				HashMap dataMap = new HashMap();
				dataMap.put("account", account);
				dataMap.put("token", getToken());
				
				Gson g = new Gson();
				
				String jst = g.toJson(dataMap);
				Bundle myBundle = new Bundle();

				try {
					
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					
					String a = new JSONObject(activeResult).getString("account");
					if (activeResult != null) {
						myBundle.putString("response", a);
					}
					Message msg = new Message();
					msg.setData(myBundle);
					confirm_status.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				
			}

		});
		t1.start();
	}
	/**
	 * Creates a couple of the host (A) and the candidate (B) with zeroed statistics, the
	 * candidate's averageDistance as target and an end date five days ahead. The server's reply
	 * supplies the serialNo that is used afterwards.
	 */
	private void insertcouple(final int serialno,final int ta){
		
		CoupleNew couple= new CoupleNew();
		couple.setAccountSerialNoA(getHost());
		couple.setAccountSerialNoB(serialno);
		couple.setDistanceA(0);
		couple.setDistanceB(0);
		couple.setCaloriesA(0);
		couple.setCaloriesB(0);
		couple.setTimesA(0);
		couple.setTimesB(0);
		couple.setTarget(ta);
		couple.setEndDate(setGMTdate(5));
		couple.setSerialNo(1);
		couple.setStatusA(false);
		couple.setStatusB(false);
		couple.setPushIndex(1);
		couple.setActive(2);
		couple.setType(2);
		
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The same end date is formatted in the device's time zone as "yyyy-MM-dd HH:mm:ss" for
		// the notification message.
		final String str_date=sdf.format(setGMTdate(5));
		
		HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
		dataMap.put("coupleNew", couple);
		final String jsonString = gson.toJson(dataMap);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				String path = url.insertCouple();

				try {
					String result = HttpUtile.getHtmlByPost(path, jsonString);
					boolean a = new JSONObject(result).getBoolean("isSuccess");
					int CuopleSerial = new JSONObject(result).getInt("serialNo");
					
					Bundle myBundle = new Bundle();
					// The bundle is filled only when there is a reply; without it insert_couple
					// reads false and shows the failure toast.
					if(result != null){
						myBundle.putBoolean("response", a);
						myBundle.putInt("coupleserialNo", CuopleSerial);
						myBundle.putInt("g_id", serialno);
						myBundle.putString("str_date", str_date);
					}
					Message msg = new Message();
					msg.setData(myBundle);
					insert_couple.sendMessage(msg);
				}catch(Exception e){
					
				}
			}
		});

		thread.start();
	}

	 /**
	  * Writes the guest's couple serial to the server, then gives the host the same serial and
	  * writes it through UpDatehost, so the guest is always saved before the host.
	  */
	 private void UpDateguest(Object account,final int coupleserialno){
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

			 dataMap.put("account", account);
			 dataMap.put("token", getToken());

			final String jsonString = gson.toJson(dataMap);

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					URL_Table url = new URL_Table();
					String path = url.upDateAccountwithToken();

					try {
						HttpUtile.getHtmlByPost(path, jsonString);
						hostAcoountInfo.setCoupleSerialNo(coupleserialno);
						UpDatehost(hostAcoountInfo);
					} catch (Exception e) {
						// insert_couple's failure branch tells the user (no "response" reads false).
						insert_couple.sendEmptyMessage(0);
					}
				
				}
			});

			thread.start();
				
		}
	  /**
	   * Writes the host's account and then leaves for the main screen once the post has returned
	   * without an exception.
	   */
	  private void UpDatehost(Object account){
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

			 dataMap.put("account", account);
			 dataMap.put("token", getToken());

			final String jsonString = gson.toJson(dataMap);

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					URL_Table url = new URL_Table();
					String path = url.upDateAccountwithToken();

					try {
						HttpUtile.getHtmlByPost(path, jsonString);
						to_main();
					} catch (Exception e) {
						// insert_couple's failure branch tells the user (no "response" reads false).
						insert_couple.sendEmptyMessage(0);
					}
				
				}
			});

			thread.start();
				
		}
	  /**
	   * Sends a push notification from the host to the given account, with the message text built
	   * as type, status and date joined by commas.
	   */
	  public void sendNotificationInvited(int serialNo,String type,int status, String date){
			
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

				final HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
				dataMap.put("receiverAccountSerialNo", serialNo);
				dataMap.put("senderAccountSerialNo", getHost());
				dataMap.put("message", type+","+status+","+date);
				
				final String jsonString = gson.toJson(dataMap);
				Thread thread = new Thread(new Runnable() {
					@Override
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
	  * When joining, the offset is added to the level and the slogan is stored; when leaving, the
	  * level is reduced modulo 1000. For example, with offset 4000, level 12 becomes 4012 on
	  * joining and 12 again on leaving. The changed host account is then sent to the server.
	  */
	 private void insertNiceRunner(boolean IsInert,String slogan) {
		 if(IsInert){
			 int number = hostAcoountInfo.getLevel();
			 int nicespec= niceRunnerSpec();
			 int newLevel= nicespec + number;
			 hostAcoountInfo.setLevel(newLevel);
			 hostAcoountInfo.setSlogan(slogan);
		 }else{
			 niceRunnerSpec() ;
			 int newLevel = hostAcoountInfo.getLevel() % 1000 ;
			 hostAcoountInfo.setLevel(newLevel);
		 }
		 
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

			 dataMap.put("account", hostAcoountInfo);
			 dataMap.put("token", getToken());

			final String jsonString = gson.toJson(dataMap);

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					URL_Table url = new URL_Table();
					String path = url.upDateAccountwithToken();

					Bundle myBundle = new Bundle();
					try {
						HttpUtile.getHtmlByPost(path, jsonString);
						Message msg = new Message();
						msg.setData(myBundle);
					} catch (Exception e) {
						
					}
				
				}
			});

			thread.start();
				
		}
	 /**
	  * Refetches the host by serial and token and passes the "account" JSON to confirm_hoststatus.
	  */
	 private void confirmHostStatus(){
			Thread t1 = new Thread(new Runnable() {
				@Override
				public void run() {

					String path = new URL_Table().getAccountbyIDwithToken();
					HashMap account = new HashMap();
					
					account.put("serialNo", getHost());
					
					HashMap dataMap = new HashMap();
					dataMap.put("account", account);
					dataMap.put("token", getToken());
					
					Gson g = new Gson();
					
					String jst = g.toJson(dataMap);
					Bundle myBundle = new Bundle();

					try {
						
						String activeResult = HttpUtile.sendJsonContent(path, jst);
						
						String a = new JSONObject(activeResult).getString("account");
						if (activeResult != null) {
							myBundle.putString("response", a);
						}
						Message msg = new Message();
						msg.setData(myBundle);
						confirm_hoststatus.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
				
			});
			t1.start();
		}
	 /**
	  * Margins scale by width and height, but the size scales by width only, so square design
	  * boxes stay square. On 1080x2160, (70, 720, 552, 150) gives left 105, top 1215, width 828
	  * and height 225.
	  */
	 private ViewGroup.LayoutParams view_circle(int x, int y, int width, int height) {
			FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			double getx = (double) dm_w / 720;
			double gety = (double) dm_h / 1280;
			user.leftMargin = (int) (x * getx);
			user.topMargin = (int) (y * gety);
			user.width = (int) (width * getx);
			user.height = (int) (height * getx);
			return user;
		}
	 /**
	  * Like view_circle, except the height scales by the height ratio, so boxes stretch with the
	  * screen's aspect ratio.
	  */
	 private ViewGroup.LayoutParams view_normal(int x, int y, int width, int height) {
			FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			double getx = (double) dm_w / 720;
			double gety = (double) dm_h / 1280;
			user.leftMargin = (int) (x * getx);
			user.topMargin = (int) (y * gety);
			user.width = (int) (width * getx);
			user.height = (int) (height * gety);
			return user;
		}
	/**
	 * Bitmap decode options that subsample by scale (for example 2 gives half width and height)
	 * and mark the pixels purgeable.
	 */
	private static BitmapFactory.Options getBitmapOptions(int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}
	/**
	 * Gets the progress bar and the frame, and stores the screen size that the layout helpers
	 * scale by.
	 */
	private void findView() {
		
		progressbar1 = (ProgressBar) findViewById(R.id.progressBar1);
		frame = (FrameLayout) findViewById(R.id.content_frame);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;		
	}
	
	/**
	 * Each key in the from-array fills the view id at the same position: for example "slogan" goes
	 * to R.id.dist and "ta2" to R.id.target.
	 */
	@SuppressWarnings({ "rawtypes", "deprecation"})
	private SimpleAdapter adapterlist(ArrayList list) {
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.list_matchrunner,
			new String[] {"rating", "name","label1","label2","label3","slogan","ta1","ta2","mark" }, 
			new int[] { R.id.rate, R.id.text ,R.id.label1,R.id.label2,R.id.label3,R.id.dist,R.id.ta1,R.id.target,R.id.mark});
		return adapter;
	}
}
