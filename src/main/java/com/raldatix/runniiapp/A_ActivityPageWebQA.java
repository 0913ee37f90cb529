/*
 * Shows a mission's rule page in a WebView and sets the join button from the server clock and the
 * user's stored record for that mission. onCreate wires the views, then GetParameter parses the
 * mission from the intent and loads its rule URL. It then starts a chain: a background fetch of
 * server time goes to the time handler, which stores NowDate and starts a mission-info request
 * whose result goes to mHandler_mission. That handler picks the button text and colour, and in the
 * open cases adds a listener that opens the payment screen. my_mission must be set before the
 * chain starts, and NowDate must be set before mHandler_mission reads it.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class A_ActivityPageWebQA extends Activity 
{
	/**
	 * Parsed from the intent extra; read by the mission-info worker thread and by both button
	 * click listeners.
	 */
	private MyMissionList my_mission;
	private String missionDate;
	/**
	 * NowDate holds the server time set by the time handler and is compared against the mission's
	 * start and end dates.
	 */
	private Date NowDate,EndDate;
 
	
	private WebView myWebView;
	private ProgressBar  bar;
	private Button btnJoin;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_content6);
		getWindow().setFeatureInt( Window.FEATURE_PROGRESS,Window.PROGRESS_VISIBILITY_ON);
		setGA("A_ActivityContent3");
		findView();
		// Runs after findView because it loads a URL into myWebView.
		GetParameter();
	   
	}

	private void GetParameter() {
		
		// The extra is a JSON object whose "mymissionlist" field is itself a JSON string, so it is
		// parsed twice: once with org.json to get the field, then with Gson using the date pattern
		// of the date fields.
		missionDate   = this.getIntent().getExtras().getString("mymissionlist");
		try {
			JSONObject json      = new JSONObject(missionDate);
		    String  jsonString   = json.getString("mymissionlist");
		    Gson gson            = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			MyMissionList m      = gson.fromJson(jsonString, MyMissionList.class); 
			my_mission           = m;
			
			myWebView.loadUrl(m.getRule());
		    // Starts the request chain only after my_mission is assigned. If JSON parsing throws,
		    // neither the page nor the requests run and the button keeps its layout state.
		    API_getSystemTime();
		} catch (JSONException e) {
	
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no token is stored; string concatenation then puts "token=null" into the
	 * test URL.
	 */
	private String getToken() {
		SharedPreferences preferences;
		preferences = getSharedPreferences("account", Context.MODE_PRIVATE);
		String token= preferences.getString("token", null);
		return token;
	}

	private void setGA(final String name) {
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker(
				"UA-00000000-0");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Parses the stored host string as an int; it is used both as the account serial number in the
	 * request and as uid in the test URL.
	 */
	private int getHost() {
		SharedPreferences preferences= getSharedPreferences("account", MODE_PRIVATE);
		String host0=preferences.getString("host", "eer");
		int host_id = Integer.parseInt(host0); 
		return host_id;
	}
	
	/**
	 * Hands the URL and mission number to A_ActivityforPay through extras; both callers here pass
	 * 0.
	 */
	private void to_pay(String url,int missionno) {
		Intent intent1=new Intent();
		intent1.setClass(A_ActivityPageWebQA.this,A_ActivityforPay.class);
		Bundle b =new Bundle();
		b.putString("url",url);
		b.putInt("missionno", missionno);
		intent1.putExtras(b);
		startActivity(intent1);
		
	}
	
	
	/**
	 * The network call runs off the main thread, and the result reaches the UI through the time
	 * handler. The response must carry a "date" field; any exception is only printed, so the chain
	 * stops and the button is never updated.
	 */
	private void API_getSystemTime() {
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getSysGMT();
				try{
				String jsonString = HttpUtile.getJsonContent(path);
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				JSONObject json0 = new JSONObject( jsonString );
				String date0= json0.getString("date");
			
				if (jsonString != null) {
					myBundle.putString("response", date0);
				} else { myBundle.putString("response", "null");}
				Message  msg = new Message();
				msg.setData(myBundle);
				time.sendMessage(msg);
				
			    }catch(Exception e){
				   e.printStackTrace();
			    }
			}
		});
		thread.start();
	}
	
	 /**
	  * Created at field initialisation on the main thread, so handleMessage runs on the UI thread
	  * and may touch views.
	  */
	 private Handler time = new Handler() {
			public void handleMessage(Message msg) {
						super.handleMessage(msg);
						String jsoninfo = msg.getData().getString("response");
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date now_date=sdf.parse(jsoninfo);
							GMTTranfer t1=new GMTTranfer();
							Calendar now1 = t1.showDateFromGMT(now_date);
							now1.getTime();
							// NowDate takes the parsed date directly. The mission lookup is
							// started only from here, which guarantees NowDate is set first; a
							// parse failure is swallowed and ends the chain.
							NowDate=now_date;
							 API_GetMissionInfo();
													
						  } catch (Exception e) {
							 
							
						}
																				
						

					}
	 };
		/**
		 * Posts a map keyed "missionInfo" holding a MissionInfo whose id carries this mission's
		 * number and the host value. The response's "missionInfo" field is forwarded as a string;
		 * if that field is absent, getString throws and no message is sent.
		 */
		private void API_GetMissionInfo() {
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					URL_Table url = new URL_Table();
					Bundle myBundle = new Bundle();
					String path    = url.getMissionInfo();
					MissionInfo missioninfo = new MissionInfo();
					MissionInfoId missioninfoid = new MissionInfoId();
					missioninfoid.setMissionNo(my_mission.getMissionNo());
					missioninfoid.setAccountSerialNo(getHost());	
					missioninfo.setId(missioninfoid);
					HashMap<String,MissionInfo> dataMap=new HashMap<String,MissionInfo>();
					dataMap.put("missionInfo", missioninfo);
					Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String jst=g.toJson(dataMap);
					try{
					String jsonString = HttpUtile.getHtmlByPost(path,jst);
				   	JSONObject json0 = new JSONObject( jsonString );

					// With org.json, a JSON null value comes back from getString as the text
					// "null", which is what mHandler_mission tests for.
					String date0= json0.getString("missionInfo");

					if (jsonString != null) {
					
						myBundle.putString("response", date0);
					} else { myBundle.putString("response", "null");}
					Message  msg = new Message();
					msg.setData(myBundle);
					mHandler_mission.sendMessage(msg);
					
				    }catch(Exception e){
					   e.printStackTrace();
				    }
				}
			});
			thread.start();
		}
		
	
private Handler mHandler_mission = new Handler() {
		public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					String jsonstring = msg.getData().getString("response");

                    // "null" means the user has no record for this mission. In this branch only
                    // the end date is checked: after it the button shows closed, otherwise it
                    // opens the test. The start date is not considered here.
                    if (jsonstring.equalsIgnoreCase("null"))
                    {
                		Date str_date = NowDate;
                		if(str_date.after(my_mission.getEndDate()))
            			{
            				btnJoin.setText(R.string.index_close);
            				btnJoin.setTextColor(Color.GRAY);
            				btnJoin.setBackgroundResource(R.drawable.noimg);
            			}	
                		else{
                			btnJoin.setText(R.string.btn_to_test);
            				btnJoin.setTextColor(Color.WHITE);
            				btnJoin.setBackgroundColor(Color.rgb(0, 167, 151));
            				
            				btnJoin.setOnClickListener(new OnClickListener() {
            					
            					@Override
            					public void onClick(View v) {
            						// Appends uid, msid and token to the note URL; for example,
            						// host 12 and mission 5 give note + "?uid=12&msid=5&token=" +
            						// token.
            						String url=my_mission.getNote()+ "?uid="+getHost()+"&msid="+my_mission.getMissionNo()+"&token="+getToken();
            						to_pay(url,0);
            						
            					}
            				});
            			}
                    }
					else
					{
					try {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						MissionInfo missioninfo = gson.fromJson(jsonstring, MissionInfo.class);
						// Status 2 shows finished whatever the dates are.
						if(missioninfo.getStatus()==2)
						{
							btnJoin.setText(R.string.btn_finish);
							btnJoin.setTextColor(Color.GRAY);
							btnJoin.setBackgroundResource(R.drawable.noimg);
						}
						else
						{
							
							
							// Otherwise there are three ranges. After the end date the button
							// shows closed. Before the start date it shows a not-started label
							// with no listener. In between it opens the test.
							Date c_date = NowDate;
							if(c_date.after(my_mission.getEndDate()))
							{
		 						btnJoin.setText(R.string.index_close);
								btnJoin.setTextColor(Color.GRAY);
								btnJoin.setBackgroundResource(R.drawable.noimg);

								}
							else if(c_date.before( my_mission.getStartDate()))
							{
								btnJoin.setText("尚未開始");
								btnJoin.setTextColor(Color.WHITE);
								btnJoin.setBackgroundColor(Color.rgb(73, 187, 158));
							}
							else
							{
								btnJoin.setText(R.string.btn_to_test);
								btnJoin.setTextColor(Color.WHITE);
								btnJoin.setBackgroundColor(Color.rgb(0, 167, 151));
								
								btnJoin.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										String url=my_mission.getNote()+ "?uid="+getHost()+"&msid="+my_mission.getMissionNo()+"&token="+getToken();
										to_pay(url,0);
										
									}
								});
					
								
							}
									
						}
						
					} catch (Exception e) {
						// A parse failure is only printed, and the button keeps its layout state.
						System.out.println(e.getMessage());
						

					}
				}

				}
		  };
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity rather than stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();  
		        return true;  
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void findView() {
		
		setActionbar();
		
		myWebView=(WebView) findViewById(R.id.webview);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);

		// JavaScript and DOM storage are enabled for the rule page loaded in GetParameter.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.requestFocus();
		myWebView.setScrollbarFadingEnabled(true);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setBackgroundColor(Color.rgb(245, 245, 245));
	
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and reappears when a later load reports lower progress.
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
		myWebView.setWebViewClient(new MyWebViewClient());
		btnJoin=(Button) findViewById(R.id.btn);

	}

	/**
	 * Delegating to the default return value of false lets the WebView load links itself instead
	 * of passing them to an external browser.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	
	/**
	 * Configures a custom action bar with a blank title, a forum button covered by the noimg
	 * background, and a back button that finishes the activity.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

			
		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		Button btn_GoForum = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		title.setText(" "); 
		title.setTextColor(Color.WHITE);
		btn_GoForum.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

}
