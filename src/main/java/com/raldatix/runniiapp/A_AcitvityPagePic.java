/*
 * Shows one photo-type mission: its rule page in a WebView, a progress ring, and the list of photo
 * achievements already submitted, with a full-screen dialog to add or edit one. onCreate binds the
 * views, starts a server-time fetch, then parses the mission passed in the intent and starts
 * background threads for the mission info and the achievement list; each thread posts its JSON to
 * a Handler, which updates the UI on the main thread. A new photo goes from the gallery to a crop
 * activity, is uploaded as Base64, and its returned link becomes img_url. Pressing Done inserts or
 * updates the achievement; an insert also raises the mission stage and may show the trophy dialog.
 * The handlers and dialogs share my_mission, missioninfo, achievelist, img_url, dialog, btnDone,
 * Progressbar2 and now.
 */
package com.raldatix.runniiapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.raldatix.bean.Achievements;
import com.raldatix.bean.AchievementsId;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Circle_bar;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.RealPathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class A_AcitvityPagePic extends Activity {
	/**
	 * Set once in getparemeter from the intent. The threads and handlers read it for the mission
	 * number, target, dates, label mode and trophy, so every fetch is started only after it is
	 * assigned.
	 */
	private MyMissionList my_mission;
	private TextView tvTitle, tvBackground, tvMyrecord, tvContent,
			tvProgress;
	private ImageView circle;
	private Button btn_webview, btn_record,btn_add;
	private WebView myWebView;
	private ListView listview;
	private RelativeLayout webview_layout, record_layout;
	private ProgressBar bar;
	/**
	 * Latest server record for this mission, assigned by mHandler_mission. insertAchieve's thread
	 * changes its stage and finish time in place before sending it back, so it must have arrived
	 * before the first insert.
	 */
	private MissionInfo missioninfo;
	/**
	 * Holds only the type-4 Achievements from the last list response, in server order. The item
	 * click listener indexes it by list position, so it must stay the same list the adapter was
	 * given.
	 */
	private ArrayList achievelist;
	/**
	 * Progressbar2, btnDone and dialog point to the views of the most recently opened edit dialog.
	 * They are reassigned on every Dialog_EditPic call, and the upload, insert and update
	 * callbacks act on whichever dialog is current.
	 */
	private ProgressBar Progressbar2;
	private Button btnDone;
	private Dialog dialog;
	/**
	 * Raw JSON string from the intent extra, not a date; getparemeter unwraps it.
	 */
	private String missionDate;
	private ImageView imgUploadPic;
	/**
	 * GMT time taken once in onCreate; insertAchieve uses it as the new achievement's key time.
	 */
	private Date nowDate;
	/**
	 * Link of the picture for the open dialog. Null means no picture yet, and Done refuses to
	 * submit in that state.
	 */
	private String img_url = null;
	/**
	 * Written by the API_getSystemTime thread and read on the main thread, hence volatile. It
	 * stays null until the response arrives, or for good if that request fails.
	 */
	private volatile Calendar now;
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * which step of the pick, crop and upload chain follows.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 從相簿中選擇
	private static final int PHOTO_CUT = 3;// 剪輯照片
	private static final int CHOOSE_BIG_PICTURE = 4;
	/**
	 * File names come from getPhotoFileName when the activity object is built. tempFile2 is the
	 * crop output target that the CHOOSE_BIG_PICTURE branch reads back and deletes.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	private File tempFile2 = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());

	/**
	 * findView must run before getparemeter, which writes into the WebView and tvContent. The
	 * server-time thread is started first so that now has a chance to arrive before
	 * mHandler_mission compares finish days.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_list);
		findView();
		API_getSystemTime();
		nowDate = new GMTTranfer().setGMTdate(0);
		 getparemeter();
	    	
  }
	
	/**
	 * The extra "mymissionlist" is a JSON object whose field of the same name is itself a JSON
	 * string. Gson parses it with the "yyyy-MM-dd HH:mm:ss" pattern so the start and end dates
	 * deserialize. Both fetches start only after my_mission is set, because their threads read it.
	 * On a JSON error the trace is printed and nothing is loaded.
	 */
	private void getparemeter(){
			missionDate = this.getIntent().getExtras().getString("mymissionlist");
	    	try {
	    		String data = new JSONObject(missionDate).getString("mymissionlist");
	    		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	    		MyMissionList m = gson.fromJson(data, MyMissionList.class);
	    		my_mission =m;
	    		myWebView.loadUrl(m.getRule());
	    		tvContent.setText(m.getNote());
	    		API_GetMissionInfo();
				GetAchievementList(getHost(),m.getMissionNo());
				
			} 
	    	catch (JSONException e) {				
				e.printStackTrace();
			}
		    
	
	}
	/**
	 * Login token from the "account" preferences, or null if none is stored. It is sent with every
	 * write request.
	 */
	private String getToken(){
		  SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
			String token = sp.getString("token",null);
	return token;
	
	}
	
	/**
	 * Produces "IMG_" followed by the date and time in yyyyMMdd_HHmmss form and ".jpg". The quotes
	 * around IMG keep SimpleDateFormat from reading those letters as pattern fields.
	 */
	@SuppressLint("SimpleDateFormat") private String getPhotoFileName() {
		 Date date = new Date(System.currentTimeMillis());
		  SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		 return dateFormat.format(date) + ".jpg";
	}

	
	/**
	 * Account serial number is stored as a string under "host" and parsed to int. It is sent as
	 * accountSerialNo in every request.
	 */
	private int getHost(){
		  SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
			String host0 = sp.getString("host","eer");
			int host_id = Integer.parseInt(host0);
	return host_id;		
	}
	
	
	/**
	 * Receives the uploaded picture's link from updateImage. The literal string "null" means no
	 * link, and nothing changes. Otherwise the picture is shown in the open dialog and img_url is
	 * set, which enables Done.
	 */
	private Handler mHandler_test = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			
			if (jsoninfo.equalsIgnoreCase("null")) {
		
			} else {
				try {
					show_pic(jsoninfo);
					img_url =jsoninfo;
				} catch (Exception e) {
				}
			}
		};
	};
	
	/**
	 * Parses the mission record and draws progress as an integer percent of target. The button
	 * state is chosen in order: past the end date, before the start date, no stage yet, then
	 * whether the last finish fell on today. Any exception, including a failed cast or a null
	 * date, is only logged as "fail".
	 */
	private Handler mHandler_mission = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			String jsonstring = msg.getData().getString("response");

			if (!jsonstring.equalsIgnoreCase("null")) {
				try {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	    				    			
	    			
	    		
	    			MissionInfo m = gson.fromJson(jsonstring, MissionInfo.class);
	    			missioninfo = m;
	    			Circle_bar p_c = new Circle_bar();
	    			
	    			if(missioninfo.getStage() < my_mission.getTarget()){
	        					    		
	    					// Integer arithmetic throughout. Stage 3 of target 8 gives 300/8 = 37,
	    					// shown as "37%", and ring frame 37/5 = 7. The frame index runs 0 to
	    					// 19 here; 20 is reserved for the completed branch below.
	    					int p = (missioninfo.getStage()*100/my_mission.getTarget());
	    					tvProgress.setText(p + "%");	    				
	    		    		int img = p/5;
	    		    		circle.setBackgroundResource(p_c.progressCircle(img));
	    		
	    			}else{ // over
	    				
	    				tvProgress.setText("100%");
	    				circle.setBackgroundResource(p_c.progressCircle(20));
	    				
	    			}
	    			
	    			/**************** 設定wave bg**************/    	
	    		    AnimationDrawable rocketAnimation;
	    		    // The background set from Circle_bar is expected to be an AnimationDrawable.
	    		    // Calling stop before start makes the animation replay from its first frame
	    		    // instead of being ignored while it is already running.
	    		    rocketAnimation = (AnimationDrawable) circle.getBackground();
	    		    rocketAnimation.stop();
	    		    rocketAnimation.start();
	    			
	    			/**************** 設定button功能**************/
					
	    			
	    			if( new GMTTranfer().setGMTdate(0).after(my_mission.getEndDate())){
	    				// Past the end date the button is greyed and labelled as over. No click
	    				// listener is set in this branch.
	    				btn_add.setText(R.string.index_over);
	    				btn_add.setTextColor(Color.GRAY);
	    		    	btn_add.setBackgroundColor(Color.rgb(200, 200, 200));
	    				
	    			}else if(new GMTTranfer().setGMTdate(0).before(my_mission.getStartDate())){
	    				btn_add.setText("尚未開始");
	    				btn_add.setTextColor(Color.WHITE);
	    				btn_add.setBackgroundColor(Color.rgb(73, 187, 158));
	    			}
	    			else if(m.getStage() ==0){
	    		    	btn_add.setBackgroundResource(R.drawable.btn_mission_join);
	    		    	btn_add.setText(R.string.btn_add);
	    		    	btn_add.setOnClickListener(new View.OnClickListener() {		
							@Override
							public void onClick(View v) {
								Dialog_EditPic(null);
							}
						});
	    		    	
	    			}else{ // 判斷是否任務完成==今天的日期
	    				
	    				 // now is filled in by API_getSystemTime on its own thread; until it
	    				 // arrives, the device's GMT time stands in. The day and the year are
	    				 // compared with the last finish time.
	    				 Calendar today = now;
	    				 // The year check matters as well. A finish on day 45 of last year and
	    				 // today being day 45 of this year are different days, so the join path is
	    				 // kept.
	    				 if(today == null){
	    					 today = new GMTTranfer().showDateFromGMT(new GMTTranfer().setGMTdate(0));
	    				 }
	    				 Calendar last = new GMTTranfer().showDateFromGMT(m.getFinishTime());
	    				 if(today.get(Calendar.DAY_OF_YEAR) == last.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == last.get(Calendar.YEAR)){
	    					 // The empty listener replaces any earlier one, so tapping after
	    					 // today's submission does nothing.
	    					 btn_add.setOnClickListener(new View.OnClickListener() {		
	   							@Override
	   							public void onClick(View v) {
	   							}
	    					 });
	    					 btn_add.setBackgroundResource(R.drawable.btn_mission_join);
	    					 btn_add.setText(R.string.index_finish_today);
	    					 
	    				 }else{
	    					 // The last finish was on an earlier day, so another photo may be
	    					 // added today.
	    					 btn_add.setBackgroundResource(R.drawable.btn_mission_join);
	    					 btn_add.setText(R.string.btn_add);
	    					 btn_add.setOnClickListener(new View.OnClickListener() {		
		 							@Override
		 							public void onClick(View v) {
		 								Dialog_EditPic(null);
		 							}
		 						});
	    				 }    		 			    		     				    		    	    		    	
	    			}	    			
				} catch (Exception e) {
					Log.d("note", "fail");
				}
			}
		}
	};
	
	
	/**
	 * Pops up the mission trophy. pic gets a placeholder, and img receives the bitmap downloaded
	 * from u on an AsyncTask; it stays empty if the download returns null. The local dialog
	 * shadows the field, so this popup's close button never dismisses the edit dialog.
	 */
	private void Dialog_showMissionBadge(String u){
		final Dialog dialog = new Dialog(A_AcitvityPagePic.this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_amber);
		final ImageView img = (ImageView)dialog.findViewById(R.id.img);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		ImageView pic = (ImageView)dialog.findViewById(R.id.pic);
		pic.setImageResource(R.drawable.noimg);
		
		
		new AsyncTask<String, Void, Bitmap>() {
	        @Override
	        protected Bitmap doInBackground(String... params) {
	            String url = params[0];
	            return getBitmapFromURL(url);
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
	 * The list response is filtered down to photo achievements (type 4). tvBackground shows the
	 * empty hint when none remain, or when the response is "null". A new adapter and click
	 * listener are installed on every response, so a refresh after an insert or update replaces
	 * the whole list.
	 */
	private Handler mHandler_achievement = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			
			if (jsonstring.equalsIgnoreCase("null")) {
				//沒有成就顯示
				
				tvBackground.setText(R.string.label_edit_photo2);
			} else {
				try {				
					achievelist = new ArrayList();
					int n =0;
					Gson gson =  new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	  				TypeToken<List<Achievements>> token = new TypeToken<List<Achievements>>() {};
	  			List<Achievements> list = gson.fromJson(jsonstring, token.getType());
					
					for(Achievements a : list){
						//判斷是否只列出照片成就
						if(a.getType()==4){
							// Because n always equals the current size, add(n, a) appends, which
							// keeps server order.
							achievelist.add(n,a);
							n++;
							
						}							
					}
					if(n ==0){
						//沒有成就
						tvBackground.setText(R.string.label_edit_photo2);
					}else{
						tvBackground.setText(" ");
					}
					imgList adapter = new imgList();
					adapter.setGroup(achievelist);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(listener);
					
				} catch (Exception e) {				
					Log.d("note", "fail");
					  System.out.println(e.getMessage()); 
				}
			}
		};
	};
	
	/**
	 * Positions line up with achievelist because the adapter was built from that same list. The
	 * tapped entry is opened for editing.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, android.view.View view,
				int position, long id) {
			Achievements achi = (Achievements)achievelist.get(position);
			Dialog_EditPic(achi);
		}
	};
	
	
	/**
	 * With a null argument the dialog creates a new entry; with an Achievements it edits that
	 * entry, prefilled. img_url is reset first so a picture from an earlier dialog cannot leak in.
	 * Done checks for a picture, then for a non-empty title. It disables itself to block double
	 * submits, and the failure paths of the requests turn it back on.
	 */
	public void Dialog_EditPic(final Achievements a) {
		dialog  = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.dialog_edit_pic);
		Button cancel = (Button) dialog.findViewById(R.id.btn1);
		 btnDone = (Button) dialog.findViewById(R.id.btn2);
		Button add = (Button) dialog.findViewById(R.id.add);
		TextView tvTitle_D = (TextView) dialog.findViewById(R.id.title);
		TextView tvCont_D = (TextView) dialog.findViewById(R.id.cont);
		final EditText  edTitle = (EditText) dialog.findViewById(R.id.ed_title);
		final EditText  edCont = (EditText) dialog.findViewById(R.id.ed_cont);
		imgUploadPic = (ImageView) dialog.findViewById(R.id.image);
		 Progressbar2 = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		 // 4 is View.INVISIBLE; the bar is shown only while an upload or insert is running.
		 Progressbar2.setVisibility(4);		 
		 
		 // A loc value of "0" marks an ordinary mission; any other value switches the labels to
		 // travel wording. imgList.getView makes the same choice.
		 if(my_mission.getLoc().equalsIgnoreCase("0")){
			 tvTitle_D.setText("名稱");
			 tvCont_D.setText("筆記");
		 }else{
			 tvTitle_D.setText("旅遊地點");
			 tvCont_D.setText("旅遊心得");
		 }
		 
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// Opens any image picker. The chosen picture comes back under PHOTO_REQUEST_GALLERY in
		// onActivityResult, which starts the crop and upload chain.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				  Intent intent = new Intent();
			  	  intent.setType("image/*");
			  	  intent.setAction(Intent.ACTION_GET_CONTENT);          
			  	  startActivityForResult(intent, PHOTO_REQUEST_GALLERY);		
			  	 
				}
		});
		
		
		img_url = null;
		// Editing keeps the existing link as img_url, so Done works without choosing a new
		// picture.
		if(a !=null){
			show_pic(a.getImageUrl());
			 img_url = a.getImageUrl();
			 edTitle.setText(a.getTitle());
			 edCont.setText(a.getNote());
		}
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(img_url == null){
					Toast.makeText(getApplicationContext(), R.string.show_img, Toast.LENGTH_SHORT).show();
				}else if(edTitle.getText().toString().equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(), R.string.show_incomplete, Toast.LENGTH_SHORT).show();
				}else{
					// The achievement object is changed in place before sending, so the on-screen
					// list item holds the new text even if the update fails.
					if(a !=null){ //update
						btnDone.setClickable(false);
						a.setImageUrl(img_url);
						a.setNote(edCont.getText().toString());
						a.setTitle(edTitle.getText().toString());
						API_updateAchieve(a);
						
						
					}else{  //insert
						btnDone.setClickable(false);
						Progressbar2.setVisibility(View.VISIBLE);
						insertAchieve(edTitle.getText().toString(),edCont.getText().toString());						
					}
					
				}				
				
				
			}
		});
		

		dialog.show();
		 
	}
	////--------------------------API部分---------------------------////
	private void API_GetMissionInfo() {
		// Sends {"missionInfo": {id: {missionNo, accountSerialNo}}} and forwards the response's
		// "missionInfo" field, still as a JSON string, to mHandler_mission. If the request or the
		// parse throws, no message is sent and the progress view keeps its previous state.
		Thread thread = new Thread(new Runnable() {
	    @Override
	    public void run() {
	    URL_Table url = new URL_Table();
		Bundle myBundle = new Bundle();
		String path = url.getMissionInfo();
		MissionInfo missioninfo = new MissionInfo();
  	    MissionInfoId missioninfoid = new MissionInfoId();
  	    missioninfoid.setMissionNo(my_mission.getMissionNo());
  	    missioninfoid.setAccountSerialNo(getHost());  	    
  	    missioninfo.setId(missioninfoid);
		HashMap dataMap = new HashMap();
  	    dataMap.put("missionInfo", missioninfo);
  	    
		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	    
	    String jst =g.toJson(dataMap);

		try {
			String jsonString = HttpUtile.getHtmlByPost(path, jst);
			String data =  new JSONObject(jsonString).getString("missionInfo");
			if (jsonString != null) {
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
		thread.start();
		
	}
	
	/**
	 * Posts accountSerialNo and missionNo and forwards the "dataList" array string to
	 * mHandler_achievement. A plain Gson is enough here because the body has no dates.
	 */
	private void GetAchievementList(final int id,final int missionNo) { //用任務編號抓照片列表
		Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			Bundle myBundle = new Bundle();	
			HashMap dataMap = new HashMap();
			dataMap.put("accountSerialNo",id);
			dataMap.put("missionNo",missionNo);
		    String path =new URL_Table().getAchievementListbyAccountMissionNo();
			Gson g = new Gson();
			String jstring = g.toJson(dataMap);
		  	try {
		  		String jsonString = HttpUtile.getHtmlByPost(path, jstring);
		  		String data =  new JSONObject(jsonString).getString("dataList");
		  		if (jsonString != null) {
					myBundle.putString("response", data);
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
		thread.start();
	}
	
	/**
	 * Builds a photo achievement (type 4, zero distance and duration, not public) keyed by nowDate
	 * and the account. It serializes the achievement on the calling thread and posts it with the
	 * token. Success continues into the mission-stage update, whose handler reports the result. A
	 * false result or an exception re-enables Done and hides the bar on the UI thread.
	 */
	private void insertAchieve(String title,String cont){
		
        Achievements ach = new Achievements();
  	    AchievementsId achid = new AchievementsId();

  	    ach.setDistance(0);
  	    ach.setDuration(0);
  	    // The key time comes from nowDate, fixed in onCreate, not from the moment Done is pressed.
  	    achid.setTimes(nowDate);
  	    achid.setAccountSerialNo(getHost());
  	    ach.setId(achid);
  	    ach.setType(4);
  	    ach.setMissionNo(my_mission.getMissionNo());
  	    ach.setLocation("0");
  	    ach.setRecord("/");
  	    ach.setTitle(title);
  	    ach.setImageUrl(img_url); //相片url
  	    ach.setHeart(0);
  	    ach.setAuthority(false);
  	    ach.setNote(cont);	  	    

		Gson gson =  new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HashMap dataMap = new HashMap();
			
		dataMap.put("achievements", ach);
		dataMap.put("token", getToken());
		final String jsonString =gson.toJson(dataMap);		
	
		Thread thread = new Thread(new Runnable() {
		  @Override
		  public void run() {
			  String path = new URL_Table().insertAchievewithToken();
			try {
				Bundle myBundle = new Bundle();
				String result = HttpUtile.getHtmlByPost(path, jsonString);			
				Boolean data = new JSONObject(result).getBoolean("isSuccess");
				if(data){ //若照片insert success ,update stage
					// Each inserted photo counts as one stage. Stage 2 becomes 3, and the finish
					// time is set to now, which is what mHandler_mission later compares against
					// today.
					missioninfo.setStage(missioninfo.getStage() + 1);
					Date d = new GMTTranfer().setGMTdate(0);
					missioninfo.setFinishTime(d);
					API_updateMissionInfo(missioninfo);

				}else{
					// UI 更新須在主執行緒
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btnDone.setClickable(true);
							Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show(); 	
							Progressbar2.setVisibility(4);
						}
					});
						
				}
			
		     } catch (Exception e) {    	 
		    	 runOnUiThread(new Runnable() {
		    		 @Override
		    		 public void run() {
		    			 btnDone.setClickable(true);
		    			 Progressbar2.setVisibility(4);
		    			 Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
		    		 }
		    	 });
		    	 
	        }
	     }
       });
		thread.start();
	}
	
	/**
	 * Posts the edited achievement with the token. On success it refetches the list and closes the
	 * dialog. On failure it restores Done and hides the bar; the mission stage is not touched for
	 * edits.
	 */
	private void API_updateAchieve(Achievements a) {		
		Gson gson =  new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HashMap dataMap = new HashMap();			
		dataMap.put("achievements", a);
		dataMap.put("token", getToken());
		final String jsonString =gson.toJson(dataMap);		
	
		Thread thread = new Thread(new Runnable() {
		  @Override
		  public void run() {
			  String path = new URL_Table().updateAchievewithToken();
			try {
				Bundle myBundle = new Bundle();
				String result = HttpUtile.getHtmlByPost(path, jsonString);			
				Boolean data = new JSONObject(result).getBoolean("isSuccess");
				if(data){ //若update success,取得新的照片列表
					GetAchievementList(getHost(),my_mission.getMissionNo());
					dialog.cancel();
							
				}else{
					// UI 更新須在主執行緒
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btnDone.setClickable(true);
							Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show(); 
							Progressbar2.setVisibility(4);
						}
					});
						
				}
			
		     } catch (Exception e) {
		    	 runOnUiThread(new Runnable() {
		    		 @Override
		    		 public void run() {
		    			 btnDone.setClickable(true);
		    			 Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
		    			 Progressbar2.setVisibility(4);
		    		 }
		    	 });
	        }
	     }
       });
		thread.start();
	
	}
	
	/**
	 * Sends the changed MissionInfo with the token and reports isSuccess to update_missioninfo.
	 * When an exception occurs, an empty message is sent instead; its Bundle has no "response", so
	 * getBoolean reads false and the handler takes the failure branch.
	 */
	private void API_updateMissionInfo(final MissionInfo m) {
		Thread thread = new Thread(new Runnable() {
	    @Override
	    public void run() {
	    URL_Table url = new URL_Table();
		Bundle myBundle = new Bundle();
		String path = url.updateMissionInfowithToken();
		HashMap dataMap = new HashMap();
		dataMap.put("missionInfo", m);
		dataMap.put("token", getToken());	    
		Gson g =  new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();	    
	    String jst =g.toJson(dataMap);
		try {
			String jsonString = HttpUtile.getHtmlByPost(path, jst);
			boolean data =  new JSONObject(jsonString).getBoolean("isSuccess");
			if (jsonString != null) {
				myBundle.putBoolean("response", data);
			} 
			Message msg = new Message();
			msg.setData(myBundle);
			update_missioninfo.sendMessage(msg);
		} catch (Exception e) {			
			e.printStackTrace();
			update_missioninfo.sendEmptyMessage(0);
		}
	    }
	    });
		thread.start();
		
	}
	/**
	 * On success the mission and the list are fetched again and the dialog is closed. The trophy
	 * appears only when the stage equals the target exactly: with target 5, the insert that raises
	 * the stage from 4 to 5 shows it, and later inserts at 6 or more do not.
	 */
	private Handler update_missioninfo = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean jsonstring = msg.getData().getBoolean("response");
			msg.getData().getInt("position");
			if (jsonstring) {
				Toast.makeText(getApplicationContext(), R.string.show_updatesuccess, Toast.LENGTH_SHORT).show(); 
				Progressbar2.setVisibility(4);
				//更新任務部分
				API_GetMissionInfo();
				GetAchievementList(getHost(),my_mission.getMissionNo());
				
				dialog.cancel();	
				//判斷照片任務是否完成任務
				if(my_mission.getTarget() ==missioninfo.getStage()){
					if(my_mission!=null){
						Dialog_showMissionBadge(my_mission.getTrophy());
						
					}					
				}	
			} else {
				btnDone.setClickable(true);
				Progressbar2.setVisibility(4);
				Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
				dialog.cancel();

			}
		}
	};
	/**
	 * Fetches the server's GMT time, parses its "date" field with the "yyyy-MM-dd HH:mm:ss"
	 * pattern and converts it to a Calendar for now. On any failure now stays null and
	 * mHandler_mission falls back to device time.
	 */
	private void API_getSystemTime() {
		Thread thread = new Thread(new Runnable() {
	    @Override
	    public void run() {
		    				
	    URL_Table url = new URL_Table();
		String path = url.getSysGMT();		
		try {
			String jsonString = HttpUtile.getJsonContent(path);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = new JSONObject(jsonString).getString("date");
			Date now_date = simpleDateFormat.parse(date);
			now = new GMTTranfer().showDateFromGMT(now_date);
			
		} catch (Exception e) {			
			e.printStackTrace();
		}
	    }
	    });
		thread.start();
		
	}
	
	
	
	/**
	 * Installs the custom action bar layout with a blank title and a back button that finishes
	 * this activity.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.go);
		title.setText(" ");
		title.setTextColor(0xffffffff);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				A_AcitvityPagePic.this.finish();
			}});
	}
	
	/**
	 * Binds the screen views, sets up the WebView and the two tabs, and initializes the shared
	 * image loader whose options the list adapter reuses. It has to run before getparemeter and
	 * before any adapter is created.
	 */
	private void findView() {
		setActionbar();
		listview = (ListView) findViewById(R.id.listView2);
		listview.setDivider(null);		
		tvTitle = (TextView) findViewById(R.id.title);
		tvBackground = (TextView) findViewById(R.id.bg);
		tvMyrecord = (TextView) findViewById(R.id.my_record);
		tvContent = (TextView) findViewById(R.id.content);
		tvProgress = (TextView) findViewById(R.id.progress);
		circle = (ImageView) findViewById(R.id.circle);
		tvMyrecord.setText(R.string.label_my_total_reocrd);
		tvTitle.setText(R.string.title_mission_rule);
		myWebView = (WebView) findViewById(R.id.webview);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		btn_add = (Button) findViewById(R.id.add);
		btn_add.setText(R.string.btn_add);
		
		// JavaScript and DOM storage are enabled for the rule page; the wide viewport and overview
		// mode fit the page to the screen width.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.requestFocus();
		myWebView.setScrollbarFadingEnabled(true);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setBackgroundColor(Color.rgb(245, 245, 245));
		
		myWebView.getSettings().setLoadWithOverviewMode(true);
		
		myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again if it was hidden, so each
                // new page load inside the WebView brings the bar back.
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
		webview_layout = (RelativeLayout) findViewById(R.id.webview_page);
		record_layout = (RelativeLayout) findViewById(R.id.record_page);
		btn_webview = (Button) findViewById(R.id.btn2);
		btn_record = (Button) findViewById(R.id.btn3);
		btn_webview.setBackgroundResource(R.drawable.tab_l_g);
		btn_record.setBackgroundResource(R.drawable.tab_r_w);
		btn_webview.setTextColor(Color.WHITE);
		btn_record.setTextColor(Color.rgb(73, 187, 158));
		webview_layout.setVisibility(View.VISIBLE);
		record_layout.setVisibility(View.GONE);
		btn_webview.setText(R.string.tab_mission_info);
		btn_record.setText(R.string.title_daily);

		// The two tabs switch between the rule page and the photo record page by toggling
		// visibility, and swap their backgrounds and text colours to mark the active one.
		btn_webview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_webview.setBackgroundResource(R.drawable.tab_l_g);
				btn_record.setBackgroundResource(R.drawable.tab_r_w);
				btn_webview.setTextColor(Color.WHITE);
				btn_record.setTextColor(Color.rgb(73, 187, 158));
				webview_layout.setVisibility(View.VISIBLE);
				record_layout.setVisibility(View.GONE);
				
			}
		});
		btn_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_record.setBackgroundResource(R.drawable.tab_g_w);
				btn_webview.setBackgroundResource(R.drawable.tab_l_w);
				btn_record.setTextColor(Color.WHITE);
				btn_webview.setTextColor(Color.rgb(73, 187, 158));
				webview_layout.setVisibility(View.GONE);
				record_layout.setVisibility(View.VISIBLE);
			
				
			}
		});
		
		// Lists show the noimg placeholder while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk and decoded as RGB_565 at a power-of-two sample size to
		// save memory.
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.noimg)
        .showImageForEmptyUri(R.drawable.noimg)
        .showImageOnFail(R.drawable.noimg)
        .cacheInMemory()
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)	       
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisc()
        .build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		imageLoader.init(config);

	}
	
	/**
	 * Defers to the default, which lets the WebView load tapped links itself instead of handing
	 * them to another app.
	 */
	private class MyWebViewClient extends WebViewClient {
		 
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	       
		    return super.shouldOverrideUrlLoading(view, url);
	    }
	}
	
	/**
	 * List adapter over the filtered photo achievements; setGroup must be called before the list
	 * asks for a count. getItem returns the position, not the object, so click handling reads
	 * achievelist directly.
	 */
	class imgList extends BaseAdapter {
		private ArrayList imglist;

		private ImageLoadingListener animateFirstListener2 = new AnimateFirstDisplayListener2();


		public void setGroup(ArrayList g) {
			//set the list
			imglist = g;

		}

		@Override
		public int getCount() {
			return imglist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		private class ViewHolder {
			public ImageView image;		
			public TextView cont ;
			public TextView date;
		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			
	
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a new row is inflated.
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.list_img, parent, false);
				holder = new ViewHolder();			
				
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.cont = (TextView) view.findViewById(R.id.title);
				holder.date = (TextView) view.findViewById(R.id.date);
			 
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();				
			}
			
			Achievements a = (Achievements) imglist.get(position);
			if(my_mission.getLoc().equalsIgnoreCase("0")){
				holder.cont.setText("名稱:"+a.getTitle()+"\n筆記:"+a.getNote());
			}else{
				holder.cont.setText("旅遊地點:"+a.getTitle()+"\n旅遊心得:"+a.getNote());
			}
			
			// The shown date is the achievement key time, formatted by GMTTranfer.
			holder.date.setText(new GMTTranfer().showDatewithyyyymmdd(a.getId().getTimes()));		
			
			// The loader fills the row from its cache or the network; the listener then redraws
			// the bitmap with rounded corners.
			imageLoader.displayImage(a.getImageUrl(), holder.image, options,
					animateFirstListener2);

			return view;

		}
	
	}

	
	/**********************changepic test*************************/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch continues the picture chain. A gallery pick starts the file-based crop, the
		// file-based crop result is uploaded, and the bitmap-based crop result is uploaded by
		// sentPicToNext.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO://拍照
			startPhotoZoom(Uri.fromFile(tempFile));
			break;

		case PHOTO_REQUEST_GALLERY: //從圖庫讀取
			Log.d("here", "66");
			// Turning the picked content Uri into a file path needs a different resolver below API
			// 11, from 11 to 18, and from 19 on. On 19 and above, a failure falls back to handing
			// the original content Uri straight to the crop activity.
			if (data != null){			
				if (Build.VERSION.SDK_INT < 11){
					 try  {
				            String realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(A_AcitvityPagePic.this, data.getData());
				    	   	Uri a = Uri.fromFile(new File(realPath));
				    	   	getPic(a);
				        }catch (Exception e){
				        	
				        	show_info("抱歉!我們無法取得此相簿的照片，建議您嘗試別本相簿");
				        }
				}else if (Build.VERSION.SDK_INT < 19){ 
					try  {
				            String realPath = RealPathUtil.getRealPathFromURI_API11to18(A_AcitvityPagePic.this, data.getData());
				    	   	Uri a = Uri.fromFile(new File(realPath));
				    	   	getPic(a);
				        }catch (Exception e){
				        
				        	show_info("抱歉!我們無法取得此相簿的照片，建議您嘗試別本相簿");
				        }
				}else try{ 
					
					String realPath = RealPathUtil.getRealPathFromURI_API19(A_AcitvityPagePic.this,data.getData());
		            Uri a = Uri.fromFile(new File(realPath));
		            getPic(a);
		            Progressbar2.setVisibility(View.VISIBLE); 
		        }catch (Exception e){
		        	
		        	Uri a = data.getData();
		        	getPic(a);
		        	
		        }
				
				
			}
			break;
		
		case PHOTO_CUT: //裁剪
			if(data !=null){
				sentPicToNext(data);
				
			}
			break;
		// The crop wrote its output to tempFile2. The file is decoded, sent to updateImage for
		// upload and then deleted, and the bar stays visible until mHandler_test calls show_pic.
		case CHOOSE_BIG_PICTURE: 
			Log.d("here", "77");
			if (data != null){				
				ContentResolver cr = getContentResolver();
				Bitmap bitmap;
				if(Uri.fromFile(tempFile2) !=null){
					try {
						InputStream in = cr.openInputStream(Uri.fromFile(tempFile2));
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							try {
								in.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
						updateImage(bitmap);
						tempFile2.delete();
						Progressbar2.setVisibility(View.VISIBLE); 
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				
			}
			break;
		
			default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	// 剪切圖片
	private void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a 500x500 square and for the result bitmap inline in the
		// "data" extra; the result arrives as PHOTO_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		
		intent.putExtra("crop", "true");// 啟用裁剪
		
		intent.putExtra("aspectX", 1); // for square
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 500); // 寬高自訂
		intent.putExtra("outputY", 500);
		
		intent.putExtra("return-data", true); // 回傳Bitmap對象
		intent.putExtra("noFaceDetection", true); // 不啟用人臉識別
		startActivityForResult(intent, PHOTO_CUT); //裁減完後會傳照片過來
		
	
	}
	
	/**
	 * Same 500x500 square crop, but the result is written as JPEG to tempFile2 instead of being
	 * returned inline; the result arrives as CHOOSE_BIG_PICTURE and is read back from that file.
	 */
	private void getPic(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		
		intent.putExtra("crop", "true");// 啟用裁剪
		
		intent.putExtra("aspectX", 1); // for square
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 500); // 寬高自訂
		intent.putExtra("outputY", 500);
		
		
		intent.putExtra("scale", true); //讓圖片可以縮放
		intent.putExtra("return-data", false);
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile2));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}

	/**
	 * 上傳裁剪之後的圖片數據
	 */
	private void sentPicToNext(Intent picdata) {
		// Takes the cropped bitmap from the "data" extra and uploads it. If there are no extras,
		// nothing happens.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			try {
				updateImage(photo);
				tempFile.delete();
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}	
	
	/**
	 * Encodes the bitmap as PNG, which is lossless, so the quality value 80 is ignored, and then
	 * as Base64 with the DEFAULT flag. A thread posts it to the image-hosting upload endpoint and
	 * passes data.link to mHandler_test. If the request or the parse throws, nothing is posted.
	 */
	public void updateImage(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();	
		
		final String imageString = new String(Base64.encodeToString(byteArray,0));		
        
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String path = "https://api.imgur.com/3/upload.json";
				
				// The upload key is read from a string resource.
				String imgur_id =getText(R.string.imgur_key).toString();
			
				Bundle myBundle = new Bundle();
				try {
					String jsonString = HttpUtile.image(path,imgur_id,imageString);
							
					String data =  new JSONObject(jsonString).getString("data");
					String link =  new JSONObject(data).getString("link");
					if (jsonString != null) {
						myBundle.putString("response", link);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_test.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    }
	    });
		
		thread.start();
	}
	
	/**
	 * The string "null" shows the bundled placeholder decoded at half width and height
	 * (inSampleSize 2). Any other value is downloaded on an AsyncTask into the dialog image. The
	 * bar is hidden at once, before that download finishes.
	 */
	private void show_pic(String b){
		if(b.equalsIgnoreCase("null")){
			InputStream imagein2 = getResources().openRawResource(
					R.drawable.noimg);

			Bitmap bg2 = null;
		
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inPurgeable = true;
			options2.inInputShareable = true;
			options2.inSampleSize = 2; // 縮圖用
			bg2 = BitmapFactory.decodeStream(imagein2, null, options2);
			imgUploadPic.setImageBitmap(bg2);
			
		}else{
			
			new AsyncTask<String, Void, Bitmap>() {
		        @Override
		        protected Bitmap doInBackground(String... params) {
		            String url = params[0];
		            return getBitmapFromURL(url);
		        }

		        @Override
		        protected void onPostExecute(Bitmap result) {
		        	imgUploadPic.setImageBitmap(result);
		            super.onPostExecute(result);
		        }
		    }.execute(b);
		}
		Progressbar2.setVisibility(4); 
	}

	/**
	 * Blocking download, so callers run it off the main thread. It returns null when the
	 * connection throws an IOException or when the stream cannot be decoded.
	 */
	private Bitmap getBitmapFromURL(String imageUrl) {
	    Bitmap bitmap = null;
	    try {
	        URL url = new URL(imageUrl);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();	        
	        try {
	            bitmap = BitmapFactory.decodeStream(input,null,getBitmapOptions(1));
	        } finally {
	            input.close();
	            connection.disconnect();
	        }
	        

	    } catch (IOException e) {
	        e.printStackTrace();	       
	    }
	    return bitmap;
	}
	
	/**
	 * scale is the decode sample size: 1 keeps full size, while 2 halves each side and leaves a
	 * quarter of the pixels.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;   // 縮圖用
		return options;
	}
	
	/**
	 * 0 is Toast.LENGTH_SHORT.
	 */
	private void show_info(String s){
		Toast.makeText(getApplicationContext(), s, 0).show();
	}
	
	/**********************End*change pic test*************************/

	/* Imageloader */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in findView and reused by imgList.getView for every row.
	 */
	DisplayImageOptions options;
	/**
	 * Rounds every loaded list image with radius 25. The 500 ms fade plays only the first time a
	 * URI is seen, tracked in a static synchronized list shared by every adapter.
	 */
	private static class AnimateFirstDisplayListener2 extends
			SimpleImageLoadingListener {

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
					imageView
							.setImageBitmap(BitmapCircle.toRoundCorner(
									loadedImage, 25));

					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					new BitmapCircle();
					imageView
							.setImageBitmap(BitmapCircle.toRoundCorner(
									loadedImage, 25));
				}
				displayedImages.add(imageUri);
			}
		}
	}
	
}
