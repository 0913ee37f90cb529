/*
 * Lists the user's Garmin activity entries fetched from a server and turns a tapped entry into a
 * saved run that updates the account and, for a couple, the shared couple totals. onCreate starts
 * background requests for the account and the Garmin list, and each reply comes back as a Message
 * whose Bundle holds a "response" string, handled on the main thread. The account handler,
 * sometimes after a second couple request, sets isCouple and isReady, and taps save nothing until
 * isReady is true. A save posts the run and the account; a successful account reply shows a
 * dialog, resets the entry's status and refetches the list, which turns taps on again.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleInfo;
import com.raldatix.bean.CoupleInfoId;
import com.raldatix.bean.CoupleNew;
import com.raldatix.bean.GarminConnect;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.RunningInfo;
import com.raldatix.bean.RunningInfoId;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.RunParameter;
import com.raldatix.model.UnitTrans;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Device_sync extends Activity{
	/**
	 * Container that the code-built views of layout_Btn_GClogin and layout_no_newData are added
	 * to.
	 */
	private FrameLayout frame;
	/**
	 * Screen size in pixels, read by findview; view_circle divides by these, so findview must run
	 * before any code-built layout.
	 */
	private int dm_w,dm_h;
	/**
	 * Set only by mHandler_account. The save paths read weight, couple serial number and totals
	 * from it, and isReady becomes true only after this is assigned.
	 */
	private Account account;
	/**
	 * The entry chosen by the last tap that every save step reads.
	 */
	private GarminConnect garminConnect;
	private ListView listview;
	private TextView title;
	private SharedPreferences LastExerxiseDate;
	private SharedPreferences db_runnii;
	/**
	 * NODATA to FAILDATA are compared with GarminConnect.getStatus(): 1 to 3 name the file type
	 * shown in a row and pick the mission number of a saved run.
	 */
	private int NODATA=0,FAILDATA=4,GPX=1,TCX=2,FIT=3,COUPLE=1,SINGLE=0;
	/**
	 * Chooses between the single and the couple save path in itemlistener.
	 */
	private Boolean isCouple=false;
	/**
	 * Gates itemlistener; set true by mHandler_account for a single account or by mHandler_couple
	 * once the couple state is known.
	 */
	private Boolean isReady=false;
	/**
	 * Entries kept from the last list reply; the adapter holds this same list, so a tap position
	 * indexes it directly.
	 */
	private ArrayList garminInfoList;
	/**
	 * JSON of the run built by the last API_insert_runningInfo call, handed to the edit screen.
	 */
	private String runninginfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findview runs first because it sets listview and the screen size that the handlers and
		// view_circle use later.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_sync);
		findview();
		// Opened before MissionStatus below, which reads the isjoin flag from it.
		db_runnii = getSharedPreferences("db_runnii",Context.MODE_PRIVATE);
		LastExerxiseDate = getSharedPreferences("LastExerxiseDate",Context.MODE_PRIVATE);
		setActionbar();
		API_GetAccountInfo();
		API_getGarminConnect();
		MissionStatus();
	}
	
	/**
	 * Stores an int under key in the LastExerxiseDate preferences; commit writes synchronously on
	 * the calling thread.
	 */
	private void SaveLastExerxiseDate(String key, int value) {
		LastExerxiseDate.edit().putInt(key,value).commit();
		
		SharedPreferences account = Device_sync.this.getSharedPreferences("LastExerxiseDate",MODE_PRIVATE);
		SharedPreferences.Editor sharedata = account.edit();
			sharedata.putInt(key, value);
			sharedata.commit();
	
	}
	/**
	 * Upper limit for runnii power, kept as text under "totalpower" with 300000 when absent;
	 * parseInt throws NumberFormatException if the stored text is not an integer.
	 */
	private int TotalPower() {
		  SharedPreferences account = getSharedPreferences("account",MODE_PRIVATE);
		  String p = account.getString("totalpower", "300000");
		  int powerValue = Integer.parseInt(p);
		  return powerValue;
	}
	/**
	 * Mission status is stored as text and read as an int, 0 when the key is absent.
	 */
	private int getMissionStatus() {
	  SharedPreferences account = getSharedPreferences("account",MODE_PRIVATE);
	  String status = account.getString("missionstatus", "0");
	  int status1 = Integer.parseInt(status);
	  return status1;
	}
	/**
	 * Reads the isjoin flag, true when it has never been saved.
	 */
	private boolean MissionStatus() {
		boolean isjoin = db_runnii.getBoolean("isjoin", true);
		return isjoin;
	}
	
	
	/**
	 * Returns null when no token has been saved; the token-carrying requests send it as is.
	 */
	private String getToken() {
		  SharedPreferences account = getSharedPreferences("account",MODE_PRIVATE);
		  String token = account.getString("token", null);
		return token;
	}
	
	 /**
	  * Writes the isjoin flag that MissionStatus reads; API_getMissionInfoList sets it from the
	  * mission list.
	  */
	 private void saveMissionStatus(boolean value) {
 		db_runnii.edit().putBoolean("isjoin",value).commit();
 		SharedPreferences account = Device_sync.this.getSharedPreferences("db_runnii",MODE_PRIVATE);
 		SharedPreferences.Editor sharedata = account.edit();
 		sharedata.putBoolean("isjoin",value);
 		sharedata.commit();
 }
	 /**
	  * Every request identifies the user by this serial number, kept as text under "host"; without
	  * a numeric value parseInt throws NumberFormatException.
	  */
	 private int getHost() {
		  SharedPreferences account = getSharedPreferences("account",MODE_PRIVATE);
		  int host_id = Integer.parseInt(account.getString("host", "eer"));
		return host_id;
	}
	
	/**
	 * Shown after a successful account update. Yes opens Setting_achieve_running with runninginfo;
	 * both buttons cancel the dialog before doing anything else.
	 */
	private void Dialog_goEditRunnning(){
		//set dialog
		final Dialog dialog = new Dialog(Device_sync.this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_confirm_v1);
				
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.title_editrunning);
				
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.btn_yes);	
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				to_achieve_setting();
				}});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_no);	
		btn2.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.cancel();
			}});
			dialog.show();
		}
	
	/**
	 * Shown when no entry is authorized or the list reply is the string "null"; the button starts
	 * API_goGarmin.
	 */
	private void layout_Btn_GClogin(){
		Button btn = new Button(Device_sync.this);
		TextView tv = new TextView(Device_sync.this);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.btn_garmin_connect);
		
		TextView cont1 = new TextView(Device_sync.this);
		TextView cont2 = new TextView(Device_sync.this);
		cont1.setText(R.string.title_garmin_connect);
		cont1.setGravity(Gravity.CENTER);
		cont2.setText(R.string.cont_garminconnect_rule);
		
		btn.setBackgroundResource(R.drawable.btn_run_v1);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				API_goGarmin();
			}});
		// The label and the button share one rectangle, 480 by 120 at (120, 650) in reference
		// units, and the label is added after the button, so it is drawn on top.
		tv. setLayoutParams(view_circle(120,650,480,120));				
		btn. setLayoutParams(view_circle(120,650,480,120));
		cont1. setLayoutParams(view_circle(70,100,580,100));
		cont2. setLayoutParams(view_circle(70,200,580,400));
		cont2.setTextColor(Color.GRAY);
		cont1.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		cont1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		cont2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		frame.addView(cont1);
		frame.addView(cont2);
		frame.addView(btn);
		frame.addView(tv);
		
	}
	/**
	 * Empty-state header for an authorized account whose list has no entry with a file.
	 */
	private void layout_no_newData(){
		ImageView bg = new ImageView(Device_sync.this);
		bg.setLayoutParams(view_circle(0,0,720,50));
		bg.setBackgroundColor(Color.rgb(210,210,210));
		frame.addView(bg);
		
		title = new TextView(Device_sync.this);
		title.setLayoutParams(view_circle(30,5,520,50));
		title.setText(R.string.title_latest_record);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		title.setTextColor(Color.GRAY);
		frame.addView(title);
		
		ImageView line = new ImageView(Device_sync.this);
		line.setLayoutParams(view_circle(0,250,720,2));
		line.setBackgroundColor(Color.rgb(240,240,240));
		frame.addView(line);
		
		ImageView img = new ImageView(Device_sync.this);
		img.setLayoutParams(view_circle(30,80,130,130));
		img.setBackgroundResource(R.drawable.garmin_logo);
		frame.addView(img);
		
		TextView showdist = new TextView(Device_sync.this);
		showdist.setLayoutParams(view_circle(190,80,400,130));
		showdist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		showdist.setTextColor(Color.GRAY);
		showdist.setText(R.string.cont_no_record);
		frame.addView(showdist);
		title.setText(" ");
	}
	
	/**
	 * Posts {"accountSerialNo": host} and passes the "dataList" text to mHandler_garmin. Network,
	 * JSON or missing-key errors are only printed; then no message is sent and the screen keeps
	 * its current views.
	 */
	private void API_getGarminConnect(){
		 Thread thread = new Thread (new Runnable() {
			
			@Override
			public void run(){
				URL_Table url = new URL_Table();
			
				Bundle myBundle = new Bundle();
				HashMap < String, Object > dataMap = new HashMap < String, Object > ();
				
				dataMap.put("accountSerialNo" , getHost());
				String path = url.getGarmindataList();
				Gson gson = new Gson();
				String Id_Active = gson.toJson(dataMap);
				try 	{
					String jsonString = HttpUtile.getHtmlByPost(path, Id_Active);
					JSONObject  json = null;
					json = new JSONObject(jsonString);
					String data;
					data = json.getString("dataList");
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					// mHandler_garmin was created on the main thread with the activity, so its
					// handleMessage runs there and may change views.
					mHandler_garmin.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}});
		thread.start();
	}
	
	/**
	 * Parses the list with the server date format and sorts the account into one of three layouts.
	 * Example: entries A (status 1, authorized), B (status 0), C (status 4), D (status 3) give
	 * isAthorized true and n = 2, so the list shows A then D with the tap listener set.
	 */
	private Handler mHandler_garmin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Gson gson;
			String jsonstring = msg.getData().getString("response");
			if (!jsonstring.equalsIgnoreCase("null")) {
				boolean isAthorized= false;
				try {
					 gson = new GsonBuilder().setDateFormat (
                    "yyyy-MM-dd HH:mm:ss").create();
					 int n=0;
					 // A new list for each reply; positions in itemlistener refer to the list
					 // built by the latest reply.
					 garminInfoList = new ArrayList();
					 TypeToken < List <GarminConnect> > token = new TypeToken < List <GarminConnect> > () {};
					 
		                List <GarminConnect> list = gson.fromJson (jsonstring, token.getType ());
		                Iterator < GarminConnect> ms = list.iterator();
		                while(ms.hasNext()){
		                	GarminConnect g = ms.next();
		                	if(g.getAuthorized()){
		                	
		                		isAthorized = true;
		                	}
		                		// only entries with a synced file (GPX/TCX/FIT) are listed
		                		if(NODATA !=g.getStatus() && FAILDATA !=g.getStatus()){
		                			// n always equals the list's current size here, so add(n, g)
		                			// appends and keeps the server's order.
		                			garminInfoList .add(n, g);
		                			n++;
		                			
		                	}	
		                } 
		                // One authorized entry is enough for the account to count as connected.
		                if(!isAthorized){
		                	layout_Btn_GClogin();
		                	listview.setVisibility(View.GONE);
		                }else if (n==0){
		                	layout_no_newData();
		                	listview.setVisibility(View.VISIBLE);
							listInfo listadapter = new listInfo();
							listadapter.setMission(garminInfoList);
							listview.setAdapter(listadapter);
		                }else{		              	
		                	listview.setVisibility(View.VISIBLE);
							listInfo listadapter = new listInfo();
							listadapter.setMission(garminInfoList);
							listview.setAdapter(listadapter);
							// Setting the listener here turns taps back on after a save, since
							// itemlistener removed it.
							listview.setOnItemClickListener(itemlistener);
		                }	
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}else {
				// Reached when the reply Bundle holds the literal string "null".
				layout_Btn_GClogin();
            	listview.setVisibility(View.GONE); 
            }
		}
	};
	/**
	 * Row adapter over the list given by setMission; getItem returns the position itself, so
	 * itemlistener reads entries from garminInfoList instead.
	 */
	class listInfo extends BaseAdapter{
		private ArrayList garmininfo;
		private class ViewHolder  {
        	public TextView date,dist,type;
        	}
		
		 /**
		  * Must be called before setAdapter, because getCount reads the list's size.
		  */
		 public void setMission(ArrayList m){ 
			 garmininfo = m;
		 }
	     @Override
	     public int getCount() {
	         return garmininfo.size() ;
	     } //取得Mission長度
	      
	     @Override
	     public Object getItem(int position) {
	         return position;
	     }
	 
	     @Override
	     public long getItemId(int position) {
	         return position;
	     } //取得ItemId
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	         View view = convertView;
	         ViewHolder holder=null;
	         if(convertView==null){
	 		        view = getLayoutInflater().inflate(R.layout.list_garmininfo, parent, false);
		            holder = new ViewHolder();
		    //存放list標籤內容
		            holder.date = (TextView) view.findViewById(R.id.date); 
		            holder.dist = (TextView) view.findViewById(R.id.dist); 
		            holder.type = (TextView) view.findViewById(R.id.type); 
		            view.setTag(holder);	
		     }
	         else
	         {
	                holder=(ViewHolder) view.getTag();
	          }
             // The font is loaded from assets each time a row is bound.
             GarminConnect g = (GarminConnect) garmininfo.get(position);
             Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/trade.ttf");
             holder.dist.setTypeface(tf);
		     Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/trade.ttf");
		     holder.date.setTypeface(tf2);
		     UnitTrans u= new UnitTrans();
	         // Distance is shown as the float UnitTrans.MeterToKm returns for the entry's
	         // distance.
	         holder.dist.setText(Float.toString(u.MeterToKm(g.getDistance())));
	         // Status 0 shows blank, 1 to 3 the file type, and any other value the sync-failed
	         // text.
	         if (g.getStatus()==NODATA)	 {
	        	 holder.type.setText(" ");
			 } else if(g.getStatus()==GPX){
				 holder.type.setText("GPX");
			 }else if(g.getStatus()==TCX){
				 holder.type.setText("TCX");
			 }else if(g.getStatus()==FIT){
				 holder.type.setText("FIT");
			 }else{
				 holder.type.setText(R.string.cont_sync_fail);
			 }
	         // Calendar.MONTH is zero-based, hence the increment, and Calendar.HOUR is the 12-hour
	         // field with no AM or PM. Example: 5 March 14:07 gives mm 3, dd 5, hh 2, mu 7, shown
	         // as "03/05 02:07".
	         Calendar date_1 = new GMTTranfer().showDateFromGMT (g.getId().getTimes());
			 int dd =  date_1.get(Calendar.DAY_OF_MONTH);
			 int mm =  date_1.get(Calendar.MONTH);
			 	mm++;
			 int hh = date_1.get(Calendar.HOUR);
			 int mu =  date_1.get(Calendar.MINUTE);
			 String s;
			 // Each part is padded to two digits with a leading zero.
			 if(mm<10)
				 s = "0"+mm;
			 else
				 s = ""+mm;
			 if(dd<10)
				 s+= "/0"+dd;
			 else
				 s+= "/"+dd;
			 if(hh<10)
				 s+= " 0"+hh;
			 else
				 s+= " "+hh;
			 if(mu<10)
				 s+= ":0"+mu;
			 else
				 s+= ":"+mu;
	         holder.date.setText(s);
	         return view;
	     }
	}

	/**
	 * Posts {"accountSerialNo": host}, reads the "url" field of the reply and opens it with
	 * to_web; any error is only printed and the user sees no message.
	 */
	private void API_goGarmin(){
		 Thread thread = new Thread (new Runnable() {		 
			@Override
			public void run(){
				
				URL_Table url = new URL_Table();
				String path = url.connectGarminConnect();
				HashMap account = new HashMap ();
				
				account.put("accountSerialNo", getHost());
				Gson g = new Gson();
				String jst = g.toJson(account);
				Bundle myBundle = new Bundle();
				try {
		            String activeResult = HttpUtile.sendJsonContent (path, jst);
		            JSONObject  json = null;
		            json = new JSONObject (activeResult);
		            String data = json.getString ("url");
		            
		            to_web (data);
		            
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}});
		thread.start();
	}
	
	/**
	 * Opens the address with ACTION_VIEW in whatever app handles it.
	 */
	public void to_web(String u){
		Uri uri =Uri.parse (u);
		Intent i = new Intent (Intent.ACTION_VIEW, uri);  
        startActivity(i);
        // finish closes this screen, so the list is fetched again by onCreate the next time it is
        // opened.
        finish();
	}
	
	/**
	 * runninginfo is set on the main thread within the same save call that starts the account
	 * update, and mHandler_finish runs only after that call returns, so the extra is the tapped
	 * run's record.
	 */
	private void to_achieve_setting() {
		Intent intent1 = new Intent();
		intent1.setClass(Device_sync.this, Setting_achieve_running.class);
		Bundle bundle = new Bundle();
		bundle.putString("runninginfo", runninginfo);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}

	/**
	 * Posts {"account": {"serialNo": host}, "token": token} and passes the "account" object text
	 * on. If the request or parse fails, nothing is sent, isReady stays false and taps save
	 * nothing.
	 */
	private void API_GetAccountInfo() {
		Thread thread = new Thread(new Runnable() {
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
						JSONObject json = null;
						json = new JSONObject(activeResult);
						String data;
						data = json.getString("account"); // json取值
						if (activeResult != null) {
							myBundle.putString("response", data);
						}
						Message msg = new Message();
						msg.setData(myBundle);
						mHandler_account.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
		thread.start();
	}
	
	/**
	 * Stores the Account, then decides readiness. A couple serial number of 0 means a single user
	 * and readiness comes at once; otherwise it waits for the couple request.
	 */
	private Handler mHandler_account = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (!jsonstring.equalsIgnoreCase("null")) {
				try {
					Gson gson = new Gson();
					Account info = gson.fromJson(jsonstring,Account.class);
					account = info;
					if (info.getCoupleSerialNo() == 0) {
						isCouple = false;
						isReady = true;
						} else {
						API_GetCoupleNew(info.getCoupleSerialNo());
					}
					} catch (Exception e) {
						System.out.println(e.getMessage());
				}
			}
		}
	};

	/**
	 * Posts {"serialNo": coupleSerialNo}, reads "coupleNew" and sends it with the serial number to
	 * mHandler_couple; errors are only printed, leaving isReady false.
	 */
	private void API_GetCoupleNew (int coupleSerialNo) {
		Thread thread = new Thread (new Runnable () {
		        @Override
		        public void run () {
		            URL_Table url = new URL_Table ();
		            Bundle myBundle = new Bundle ();
		            HashMap < String, Object > dataMap = new HashMap < String, Object > ();
			
		            dataMap.put ("serialNo", coupleSerialNo);
		            String path = url.getNewCoupleInfo ();
		            Gson gson = new Gson ();
		            String Id_Active = gson.toJson (dataMap);
		            try {
		                String jsonString = HttpUtile.getHtmlByPost (path, Id_Active);
		                JSONObject json = null;
		                json = new JSONObject (jsonString);
		                String data;
		                data = json.getString ("coupleNew");
		                if (jsonString != null) {
		                    myBundle.putString ("response", data);
		                    myBundle.putInt ("serialno", coupleSerialNo);
		                } else {
		                    myBundle.putString ("response", "null");
		                }
		                Message msg = new Message ();
		                msg.setData (myBundle);
		                mHandler_couple.sendMessage (msg);
	
		            } catch (Exception e) {
		            	e.printStackTrace();
		                }
		            }
		        });
		    thread.start ();
		}
	
	/**
	 * A couple counts only when the record's active value is 2; any other value saves as single.
	 */
	private Handler mHandler_couple = new Handler () {
		   @Override
		   public void handleMessage (Message msg) {
		       super.handleMessage (msg);
		       Gson gson;
		       String jsonstring = msg.getData ().getString ("response");
		       int serialno =msg.getData ().getInt ("serialno");
		       // The "null" string clears isCouple but leaves isReady as it was, so taps still
		       // save nothing; a parse error does the same.
		       if (jsonstring.equalsIgnoreCase ("null")) {
		    	   isCouple = false;
		       } else {
		           try {
		           gson = new GsonBuilder ().setDateFormat (
		                   "yyyy-MM-dd HH:mm:ss").create ();
		           CoupleNew c =gson.fromJson (jsonstring, CoupleNew.class);
		           if(c.getActive ()==2){
		         	  isCouple = true;
		         	  isReady =true;
		           }else{
		         	  isCouple = false;
		         	  isReady =true;
		         }
		       } catch (Exception e) {
		           System.out.println(e.getMessage());
		           }
		       }
		   }
		};
	
	/**
	 * Binds the views and reads the screen size in pixels.
	 */
	private void findview(){
		 frame = (FrameLayout) findViewById(R.id.frameLayout1);
		 listview = (ListView) findViewById(R.id.listview);
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 dm_w = dm.widthPixels;
		 dm_h = dm.heightPixels;
		 // The list stays hidden until mHandler_garmin picks a layout.
		 listview.setVisibility(View.GONE);
	}
	/**
	 * Uses a custom action bar whose back button finishes the screen and whose go button has a
	 * blank background.
	 */
	private void setActionbar(){
		 getActionBar().setCustomView(R.layout.actionbar_title);
         getActionBar().setDisplayShowHomeEnabled(false);
         getActionBar().setDisplayShowTitleEnabled(false);
         getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
         getActionBar().setDisplayShowCustomEnabled(true);  
         TextView title = (TextView)getActionBar().getCustomView().findViewById(R.id.title);
         Button back_btn = (Button)getActionBar().getCustomView().findViewById(R.id.back);
         Button go_btn = (Button)getActionBar().getCustomView().findViewById(R.id.go);
         title.setText("GARMIN");
         title.setTextColor (Color.WHITE);
         go_btn.setBackgroundResource(R.drawable.noimg);
         title.setBackgroundColor (Color.rgb(73, 187, 158));
         back_btn.setBackgroundResource(R.drawable.btn_titleback);
         back_btn.setOnClickListener (new View.OnClickListener() {
        		public void onClick(View v) {
        			finish ();
        		}
         });
	}
	
	/**
	 * Builds and posts the run first, which also sets runninginfo, then stores today's date with
	 * the zero-based month as Calendar gives it (March is 2), the run's distance and kcal, and the
	 * updated account.
	 */
	private void to_save_withoutCouple(){
		Calendar calendar = Calendar.getInstance (); 
    	int y = calendar.get (Calendar.YEAR);
    	int m = calendar.get (Calendar.MONTH); 
    	int d = calendar.get (Calendar.DAY_OF_MONTH);
    	API_insert_runningInfo();
    	SaveLastExerxiseDate("year", y);
		SaveLastExerxiseDate("month",m);
		SaveLastExerxiseDate("day",d);
		// Distance over duration as double division, so a duration of 0 gives Infinity or NaN
		// instead of an exception.
		double speed = (double)garminConnect.getDistance().intValue()/garminConnect.getDuration().intValue();
		double Kcal = new RunParameter().calorie(Integer.toString(account.getWeight().intValue()), speed, 
				garminConnect.getDistance().intValue());
		SaveLastExerxiseDate("lastdist",garminConnect.getDistance());
		SaveLastExerxiseDate("lastkcal",(int)Kcal);
		
		account.setTotalDistance(account.getTotalDistance().intValue()+garminConnect.getDistance ().intValue ());
		// Power grows by five per unit of distance and is capped at TotalPower. Example: power
		// 299000 and distance 5000 give 324000, which is not below 300000, so power becomes
		// 300000; distance 100 gives 299500, kept as is.
		if(account.getRunniiPower()+garminConnect.getDistance ().intValue ()*5 < TotalPower ()){
			account.setRunniiPower (account.getRunniiPower ()+garminConnect.getDistance ().intValue ()*5);
		}else{
			account.setRunniiPower (TotalPower ());
		}
		API_UpDateAccount(account);
	}
	
	/**
	 * Makes the same local changes as the single path, then starts four independent background
	 * requests: account, run, couple message and couple totals, with no order among them on the
	 * server.
	 */
	private void to_save_withCouple(){
		Calendar calendar = Calendar.getInstance (); 
    	int y = calendar.get (Calendar.YEAR);
    	int m = calendar.get (Calendar.MONTH); 
    	int d = calendar.get (Calendar.DAY_OF_MONTH);
    	
    	SaveLastExerxiseDate("year", y);
		SaveLastExerxiseDate("month",m);
		SaveLastExerxiseDate("day",d);
		double speed = (double)garminConnect.getDistance().intValue()/garminConnect.getDuration().intValue();
		double Kcal = new RunParameter().calorie(Integer.toString(account.getWeight().intValue()), speed, 
				garminConnect.getDistance().intValue());
		SaveLastExerxiseDate("lastdist",garminConnect.getDistance());
		SaveLastExerxiseDate("lastkcal",(int)Kcal);
		
		account.setTotalDistance(account.getTotalDistance().intValue()+garminConnect.getDistance ().intValue ());
		if(account.getRunniiPower ()+garminConnect.getDistance ().intValue ()*5 < TotalPower ()){
			account.setRunniiPower (account.getRunniiPower ()+garminConnect.getDistance ().intValue ()*5);
		}else{
			account.setRunniiPower (TotalPower ());
		}
		// The account update is the request whose reply reaches mHandler_finish, which shows the
		// dialog and refetches the list.
		API_UpDateAccount(account);
		API_insert_runningInfo();
		API_insertCoupleInfo(0);
		API_downLoadCoupletoUpDate(0);
	}
	
	/**
	 * Runs off the main thread with the entry selected at the call and the account field, which
	 * must not be replaced while the request is in flight.
	 */
	private void API_downLoadCoupletoUpDate(int amber){
		final GarminConnect garmin = garminConnect;
		Thread thread = new Thread (new Runnable () {
			@Override
			public void run () {
			    URL_Table url = new URL_Table ();
			    HashMap < String, Object > dataMap = new HashMap < String, Object > ();
			    dataMap.put ("serialNo", account.getCoupleSerialNo ());
			    String path = url.getCouplebySerialNo ();
			    Gson gson = new Gson ();
			    String Id_Active = gson.toJson (dataMap);
			    try {
			        String jsonString = HttpUtile.sendJsonContent (path, Id_Active);
			        JSONObject  json = null;
			        json = new JSONObject (jsonString);
			        String data;
			        data = json.getString("coupleNew");
			        Gson gso;
			        gso = new GsonBuilder().setDateFormat ("yyyy-MM-dd HH:mm:ss").create ();
			        CoupleNew c =gso.fromJson (data, CoupleNew.class);
			        double speed = (double)garmin.getDistance().intValue()/garmin.getDuration().intValue();
					double Kcal = new RunParameter().calorie(Integer.toString(account.getWeight().intValue()), speed, 
							garmin.getDistance().intValue());
			        c.setPushIndex (amber);
			        // The run is added to side A when this user is account A, otherwise to side B.
			        // Example: distanceA 3000 and a 5000 run give 8000, and timesA 4 becomes 5;
			        // both status flags are cleared either way.
			        if(c.getAccountSerialNoA().intValue()==(getHost())){
			            int totaldist = garmin.getDistance ().intValue ()+c.getDistanceA ().intValue ();
			            int kcal = (int)Kcal+c.getCaloriesA ().intValue ();
			            c.setDistanceA (totaldist);
			            c.setCaloriesA (kcal);
			            c.setTimesA (c.getTimesA ().intValue ()+1);
			            c.setStatusA (false);
			            c.setStatusB (false);
		    	}else {
		            int totaldistb = garmin.getDistance ().intValue ()+c.getDistanceB ().intValue ();
		            int kcalb = (int)Kcal+c.getCaloriesB ().intValue ();
		            c.setDistanceB (totaldistb);
		            c.setCaloriesB (kcalb);
		            c.setTimesB (c.getTimesB ().intValue ()+1);
		            c.setStatusA (false);
		            c.setStatusB (false);
		        }
			        UpDateCouple (c);
			    } catch (Exception e) {
			       e.printStackTrace();
			    }
			}});
			thread.start();
		}
	
	/**
	 * Serializes the couple on the calling thread and posts it in a new one; no handler receives
	 * the outcome, so a failed post is not shown to the user.
	 */
	private void UpDateCouple(Object couple) {
		HashMap < String, Object > dataMap = new HashMap < String, Object > ();
		Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd HH:mm:ss").create ();
		dataMap.put ("coupleNew", couple);
		final String jsonString = gson.toJson (dataMap);
		Thread thread = new Thread (new Runnable () {
			@Override
			public void run () {
			    URL_Table url = new URL_Table ();
			    String path = url.upDateCoupleInfo ();
			    boolean data;
			    try {
			        String result = HttpUtile.getHtmlByPost (path, jsonString);
			        JSONObject  json = null;
			        json = new JSONObject (result);
			        data = json.getBoolean ("isSuccess");
			        Bundle myBundle = new Bundle ();
			        if (result != null) {
			            myBundle.putBoolean ("response", data);
			        }
			    } catch (Exception e) {
			    }
			}
		});
		thread.start ();
	}
	
	/**
	 * The record and its JSON are built on the calling thread. Only the post runs in the
	 * background. A failed post reaches mHandler_finish as a failed update.
	 */
	private void API_insert_runningInfo() {
		 // The record's id is the host plus the entry's own time value, so a server keyed on id
		 // sees the same entry as the same run.
		 RunningInfo run = new RunningInfo();
		 RunningInfoId runid = new RunningInfoId();
		 runid.setIdentification (getHost());
		 new GMTTranfer().setGMTdate (0);
		 runid.setTimes (garminConnect.getId ().getTimes ());
		 run.setId (runid);
		 run.setEndLoc(garminConnect.getEndLoc());
		 run.setSuccess(true);
		 double speed = (double)garminConnect.getDistance().intValue()/garminConnect.getDuration().intValue();
			double Kcal = new RunParameter().calorie(Integer.toString(account.getWeight().intValue()), speed, 
					garminConnect.getDistance().intValue());
		 run.setCalories((int)Kcal);
		 run.setDuration(garminConnect.getDuration());
		 run.setDistance(garminConnect.getDistance());
		 run.setGroupNo(account.getCoupleSerialNo());
		// The mission number is 2 for GPX, 3 for TCX and 4 for any other status.
		if (garminConnect.getStatus() == GPX) {
			run.setMissionNo(2);
		} else if (garminConnect.getStatus() == TCX) {
			run.setMissionNo(3);
		} else {
			run.setMissionNo(4);
		}
		// The score uses the same five-per-unit rule as the power increase in the save paths.
		run.setScore(garminConnect.getDistance().intValue()*5);
		HashMap < String, Object > dataMap = new HashMap < String, Object > ();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create ();
		dataMap.put("runningInfo",run);
		dataMap.put("token",getToken());
		final String jsonString = gson.toJson (dataMap);
		// The stored copy holds only the run, without the token sent to the server.
		runninginfo = gson.toJson(run);
		 Thread thread = new Thread (new Runnable () {
				@Override
				public void run () {
				    URL_Table url = new URL_Table ();
				   String path = url.insertRunningInfoWithMissionwithToken();
					boolean data;
				    try {
				        String result = HttpUtile.getHtmlByPost (path, jsonString);
				       JSONObject  json = null;
				       json = new JSONObject (result);
				       data = json.getBoolean ("isSuccess");
				    } catch (Exception e) {
				        Bundle myBundle = new Bundle ();
				        myBundle.putString ("response", "{\"isSuccess\":false}");
				        Message msg = new Message ();
				        msg.setData (myBundle);
				        mHandler_finish.sendMessage (msg);
				    }
				}
				});
		 thread.start();
	}
	
	/**
	 * Builds a couple message with sequence 1 at the run's end location and posts it in the
	 * background; an error is only printed.
	 */
	private void API_insertCoupleInfo (int push) {
		CoupleInfo coupleinfo = new CoupleInfo ();
		CoupleInfoId coupleinfoid = new CoupleInfoId ();
		coupleinfoid.setCoupleSerialNo (account.getCoupleSerialNo ());
		coupleinfoid.setSequence (1);
		coupleinfo.setLocation (garminConnect.getEndLoc ());
		coupleinfo.setAccountSerialNo (getHost());
		coupleinfo.setId (coupleinfoid);
		UnitTrans trans = new UnitTrans ();
		// Splits seconds into parts. Example: 3725 gives hour 1, min 125 / 60 = 2 and sec 125 % 60
		// = 5, so "01:02:05".
		int hour = garminConnect.getDuration ().intValue ()/3600;
		int min = (garminConnect.getDuration ().intValue ()%3600)/60;
		int sec = (garminConnect.getDuration ().intValue ()%3600)%60;
		
		String s;
		// Hours of 10 or more get a leading space instead of a zero.
		if(hour <10){
			s = "0"+hour;
		}
		else
			s = " "+hour;
		if(min <10){
			s +=":0"+min;
		}
		else
			s +=":"+min;
		if(sec <10){
			s +=":0"+sec;
		}
		else
			s +=":"+sec;
		double speed = (double)garminConnect.getDistance().intValue()/garminConnect.getDuration().intValue();
		double Kcal = new RunParameter().calorie(Integer.toString(account.getWeight().intValue()), speed, 
				garminConnect.getDistance().intValue());
		// The text is the km value, the whole kcal and the duration, joined by commas; the push
		// number goes in as text.
		coupleinfo.setText (trans.MeterToKm (garminConnect.getDistance ()) +","+ (int)Kcal +","+s);
		coupleinfo.setCharletUrl (Integer.toString (push));
		Date d = new GMTTranfer().setGMTdate(0);
		coupleinfo.setCreateTime (d);
		HashMap < String, Object > dataMap = new HashMap < String, Object > ();
		
		Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd HH:mm:ss").create ();
		dataMap.put ("coupleInfo", coupleinfo);
		final String datainfo = gson.toJson (dataMap);
		new Thread (new Runnable () {
		    @Override
		    public void run () {
		        URL_Table url = new URL_Table ();
		        Bundle myBundle = new Bundle ();
		        String path = url.insertCoupleInfo ();
		        try {
		            HttpUtile.getHtmlByPost (path, datainfo);
		        }
		       catch (Exception e) {
		    	   e.printStackTrace();
		        }
		    }
		}).start ();
	
	}
	/**
	 * Posts the host, reads "dataList" as MissionInfo entries and stores isjoin as true when at
	 * least one has status 1, false otherwise; errors are only printed and the flag is left as it
	 * was.
	 */
	private void API_getMissionInfoList() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
					String path = new URL_Table().confirmMission();
					SharedPreferences account = Device_sync.this.getSharedPreferences("account",MODE_PRIVATE);
					int host = Integer.parseInt(account.getString("host", "eer"));
					HashMap dataMap = new HashMap();
					dataMap.put("accountSerialNo" , host);
					Gson g = new Gson();
					String jst = g.toJson(dataMap);
					try {
						String jsonString = HttpUtile.getHtmlByPost(path, jst);
						JSONObject json = null;
						json = new JSONObject(jsonString);
						String data;
						data = json.getString("dataList");
						if (jsonString != null) {
							Gson gson;
							gson = new GsonBuilder().setDateFormat ("yyyy-MM-dd HH:mm:ss").create ();
							List < MissionInfo > retList;
							TypeToken < List < MissionInfo> >typeToken = new TypeToken < List < MissionInfo> > () {};
							retList = gson.fromJson(data, typeToken.getType());
							Iterator < MissionInfo > iter = retList.iterator ();
							int n=0;
							while(iter.hasNext()){
								MissionInfo m = iter.next();
								if(m.getStatus().intValue()==1)
									n++;
							}
							if(n==0){
								saveMissionStatus (false);	
							}else{
								saveMissionStatus (true);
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
	  * The token is sent alongside the account. A null reply is passed on as the string "null",
	  * which mHandler_finish ignores. An exception is passed on as a failed update.
	  */
	 private void API_UpDateAccount(Object accountInfo) {
	     HashMap < String, Object > dataMap = new HashMap < String, Object > ();
	     Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd HH:mm:ss").create ();
	     dataMap.put ("account", accountInfo);
	     dataMap.put("token",getToken());
	     // The JSON is built here on the calling thread, so the account is sent as it was at the
	     // call and later local changes do not reach this request.
	     final String jsonString = gson.toJson (dataMap);
	     Thread thread = new Thread (new Runnable () {
	         @Override
	         public void run () {
	             URL_Table url = new URL_Table ();
	             String path = url.upDateAccountwithToken();
	             Bundle myBundle = new Bundle ();
	             try {
	                 String result = HttpUtile.getHtmlByPost (path, jsonString);
	                 if (result != null) {
	                     myBundle.putString ("response", result);
	                 } else {
	                    myBundle.putString ("response", "null");
	                }
	                 Message msg = new Message ();
	                 msg.setData (myBundle);
	                 mHandler_finish.sendMessage (msg);
	             } catch (Exception e) {
	                 myBundle.putString ("response", "{\"isSuccess\":false}");
	                 Message msg = new Message ();
	                 msg.setData (myBundle);
	                 mHandler_finish.sendMessage (msg);
	             }
	         }
	     });
	     thread.start ();
	 }
	
	/**
	 * Handles account update replies and failed run inserts. A failure only shows a toast; with no
	 * refetch after it, the list keeps no tap listener until the screen is opened again.
	 */
	private Handler mHandler_finish = new Handler (){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (!jsonstring.equalsIgnoreCase("null")) {
				try {
					JSONObject  json = null;
					json = new JSONObject(jsonstring);
					boolean data;
					data = json.getBoolean("isSuccess");
					// Success shows a toast, offers the edit dialog and resets the entry, which
					// ends in a refetch of the list.
					if(data){
						Toast.makeText(getApplicationContext(), R.string.show_updatesuccess,
								Toast.LENGTH_SHORT).show();
						Dialog_goEditRunnning();
						API_updateGarminConnect();
					}else{
						Toast.makeText(getApplicationContext(), R.string.show_updatefail,
								Toast.LENGTH_SHORT).show();					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};
	/**
	 * Resets the chosen entry and posts it, then refetches the list whatever the reply says; if
	 * the post throws, no refetch runs and taps stay off.
	 */
	private void API_updateGarminConnect(){
		 Thread thread = new Thread (new Runnable() {
			
			@Override
			public void run(){
				URL_Table url = new URL_Table();
					// This changes the same object held in garminInfoList. Status 0 is NODATA,
					// which mHandler_garmin drops, so once the server stores it the entry leaves
					// the list.
					garminConnect.setStatus(0);
					HashMap < String, Object > dataMap = new HashMap < String, Object > ();
					dataMap.put("garminConnect" , garminConnect);
					String path = url.upDateGarminConnect();
					Gson gson = new GsonBuilder().setDateFormat ("yyyy-MM-dd HH:mm:ss").create ();
					String Id_Active = gson.toJson(dataMap);
					try 	{
					    String jsonString = HttpUtile.getHtmlByPost(path, Id_Active);
					    // Called from this background thread; API_getGarminConnect starts its own
					    // thread, and its reply still reaches the main-thread handler.
					    API_getGarminConnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}});
			thread.start();
	}
	
	/**
	 * position indexes garminInfoList, which is the same list given to the adapter. The chosen
	 * entry stays in garminConnect for every save step that follows: once a save starts, the list
	 * takes no tap until the refetch after it sets this listener again.
	 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GarminConnect g = (GarminConnect) garminInfoList.get(position);
			garminConnect = g;
			// Before the account and couple state have arrived, a tap only records the entry and
			// keeps the listener, so it can be tapped again later.
			if(isReady){
				listview.setOnItemClickListener(null);
				if(!isCouple){
					to_save_withoutCouple();
				}else{
					to_save_withCouple();
				}		
			 }
	    }		            
	};
	// positions are given for a 720x1280 layout and scaled to the screen
	private ViewGroup.LayoutParams view_circle(int x,int y,int width,int height){
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
     	double getx = dm_w / 720.0; 
		double gety = dm_h / 1280.0;
        user.leftMargin = (int)(x*getx);
  		user.topMargin = (int)(y*gety);
  		user.width = (int) (width* getx);
  		// Height uses the horizontal factor, keeping each box's aspect ratio; only the top margin
  		// follows screen height. Example: on 1080 by 2160, view_circle(120,650,480,120) gives left
  		// 180, top 1096, size 720 by 180.
  		user.height = (int) (height* getx);
		return user;
	}
}
