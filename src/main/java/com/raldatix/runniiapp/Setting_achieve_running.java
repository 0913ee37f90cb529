/*
 * Screen for turning one finished run into an achievement: the run arrives as JSON in the intent,
 * and the user adds a title, a note, an optional competition rank and a photo. The photo is edited
 * in a separate activity, uploaded to an image host on a worker thread, then downloaded back,
 * shown and saved as a JPEG under the app folder on external storage so the share buttons can send
 * it. Saving posts the achievement with the account token, and the reply handler opens the profile
 * screen and broadcasts a notification. Worker threads report back only through the two Handler
 * fields, so every view change happens on the UI thread.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.AchievementsId;
import com.raldatix.bean.RunningInfo;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Setting_achieve_running extends Activity {
	
	private TextView showpublic,Icategory,Iloc,divided,tv_share;
	private Button save,cancel,btn_ig,btn_fb,btn_line,btn_addimg;
	private ToggleButton privacy,competition;
	private EditText event,ranking,total_runner,note;
	private ProgressBar progress;
	
	private ImageView show_img;
	
	/**
	 * Achievement category sent to the server: 1 for a general run, 3 once the competition toggle
	 * is on.
	 */
	private int type=1;//一般
	/**
	 * Stays null until an upload succeeds; the save button refuses to submit while it is null.
	 */
	private String img_url=null;
	/**
	 * Mirrors the privacy toggle and becomes the achievement's authority flag; starts true to
	 * match the toggle being checked in onCreate.
	 */
	private boolean publicImg=true;
	private Lang lang;
	
	/**
	 * The raw JSON is kept alongside the parsed object so it can be forwarded unchanged to the
	 * watermark editor.
	 */
	private String runningInfo_String;
	private RunningInfo runninginfo;
	private int total_number;//活動人數
	private int number;//名次
	/**
	 * Keeps the achievement being submitted so the reply handler can add the server-assigned
	 * number before passing it on.
	 */
	private Achievements newachieve;
	
	private int langIs;
	/**
	 * Must name the same folder that saveImage writes into, because the share buttons join it with
	 * filename.
	 */
	private String mediaPath=Environment.getExternalStorageDirectory()+"/runnii/";
	private String type_="image/*";
	/**
	 * Set by saveImage to the last saved photo's name; until then it is a single space, so sharing
	 * points at a path with no image.
	 */
	private String filename=" ";
	private FrameLayout frame;
	//--------------螢幕寬高
    private int dm_w,dm_h;
	
	public static final int EDIT_WATERMARK_RESULT=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_achieve_runninginfo);
		lang=new Lang();
		langIs=get_Lang();

		// findView has to run before Content, which adds views to frame and sizes them from dm_w
		// and dm_h.
		findView();
		Content();
		GetParameter();	
		GA("Setting_achieve_running");	
		// setChecked does not fire the click listener, so publicImg is kept in step only because
		// both start as true.
		privacy.setOnClickListener(btnlistener);	
		privacy.setChecked(true);	
		competition.setOnClickListener(listener_competition);
		competition.setChecked(false);	
		
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setEvent("Setting_achieve_running_create");
				if(event.getText().toString().equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(), R.string.show_input_loc, Toast.LENGTH_SHORT).show();
				}else if(img_url==null){
					Toast.makeText(getApplicationContext(), R.string.show_img, Toast.LENGTH_SHORT).show();
				}else{// record==="名次"+"/"+"活動人數"
					// The record is rank and total joined by a slash, for example "12" and "300"
					// give "12/300"; with both fields empty it is just "/".
					insertAchieve(event.getText().toString(),note.getText().toString(),ranking.getText().toString()+"/"+total_runner.getText().toString());
				}
			}});
		
		btn_ig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createInstagramIntent(type_,mediaPath+filename);
			}
		});	
		
		btn_fb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createfbIntent(type_,mediaPath+filename);
			}
		});	
		
	}
	
	
	/**
	 * Names the file IMG_ followed by the date and time to the second plus .jpg, so two saves
	 * within the same second reuse one name and the second write replaces the first.
	 */
	private String getPhotoFileName() { 
		Date date = new Date(System.currentTimeMillis()); 
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss"); 
	    return dateFormat.format(date) + ".jpg"; 
	}

	
	//取得本地端帳號
	private String  getToken(){
		// Returns null when no token has been stored; the null is still put into the upload map.
		SharedPreferences preferences=getSharedPreferences("account",0);
		String token=preferences.getString("token",null);
		return token;
	}
	
	/**
	 * Sends a Button-category analytics event whose label tells which action was taken.
	 */
	private void setEvent(String action){
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.send(new HitBuilders.EventBuilder()
		.setCategory("Button")
		.setAction("EditAchieve_button")
		.setLabel(action)
		.build());
	}
		
	/**
	 * Throws if the intent carries no extras, so this screen must be started with a "runninginfo"
	 * string. The date pattern must match the one used when the run was serialized, or dates fail
	 * to parse.
	 */
	private void GetParameter(){
		Bundle bundle=this.getIntent().getExtras();
		String running=bundle.getString("runninginfo");
		runningInfo_String=running;	
		
		Gson gson =new GsonBuilder()
	 	.setDateFormat("yyyy-MM-dd HH:mm:ss")
        .create();		
		runninginfo=gson.fromJson(running,RunningInfo.class);
	}
	

	private OnClickListener listener_competition=new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Reacts only to the competition toggle's id; the default branch does nothing.
			switch(v.getId()){
			case R.id.item2:
				// Switching the toggle off clears the ranking fields and sets type back to 1.
				if(competition.isChecked()==true){
					// In competition mode the rank and total fields get hints and the slash
					// between them is shown.
					type=3;//競賽
					total_runner.setHint(R.string.label_totalnumber);
					ranking.setHint(R.string.label_edit_rank);
					divided.setText("/");
				}else{
					type=1;
					total_runner.setHint("");
					ranking.setHint("");
					total_runner.setText("");
					ranking.setText("");
					divided.setText("");
				}
			default:break;
			
			}
		}
	};
	
	private OnClickListener btnlistener=new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Only the privacy toggle's id changes publicImg.
			case R.id.open:
			if(privacy.isChecked()){
				publicImg=true;
			}else{
				publicImg=false;
			}
			default:break;
			
			}
		}
	};
	
	/**
	 * Builds a send intent carrying a file URI for the saved photo, limited to one app's package,
	 * and wraps it in a chooser.
	 */
	private void createInstagramIntent(String type,String mediaPath){
		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);
		
		// Set the MIME type
		share.setType(type);
		
		// Create the URI from the media
		File media = new File(mediaPath);
		Uri uri = Uri.fromFile(media);
		
		// Add the URI to the Intent.
		share.putExtra(Intent.EXTRA_STREAM, uri);
		
		// Limit the Intent to the target app.
		share.setPackage("com.instagram.android");

		startActivity(Intent.createChooser(share, "Share to"));
	}
	
	/**
	 * Same as the previous method, with a different target package.
	 */
	private void createfbIntent(String type,String mediaPath){
		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);
		
		// Set the MIME type
		share.setType(type);
		
		// Create the URI from the media
		File media = new File(mediaPath);
		Uri uri = Uri.fromFile(media);
		
		// Add the URI to the Intent.
		share.putExtra(Intent.EXTRA_STREAM, uri);
		
		// Limit the Intent to the target app.
		share.setPackage("com.facebook.katana");

		startActivity(Intent.createChooser(share, "Share to"));
	}
	
	/**
	 * Same send intent aimed at a third package; no click listener calls it, and its button's
	 * background is cleared in findView.
	 */
	private void createlineIntent(String type,String mediaPath){
		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);
		
		// Set the MIME type
		share.setType(type);
		
		// Create the URI from the media
		File media = new File(mediaPath);
		Uri uri = Uri.fromFile(media);
		
		// Add the URI to the Intent.
		share.putExtra(Intent.EXTRA_STREAM, uri);
		
		// Limit the Intent to the target app.
		share.setPackage("jp.naver.line.android");

		startActivity(Intent.createChooser(share, "Share to"));
	}
	
	
	/**
	 * A null bitmap, as returned by a failed download, writes nothing and leaves filename
	 * unchanged.
	 */
	private void saveImage(Bitmap bmp){
		if (bmp == null) {
			return;
		}
		String s = Environment.getExternalStorageDirectory() + "/runnii/";
    	File mediaPath = new File(s);
    	
		File appDir = new File(mediaPath.toString());
		if (!appDir.exists()) {
		    // mkdir creates only the last folder level and its result is not checked; a failed
		    // create shows up as FileNotFoundException below.
		    appDir.mkdir();
		}
		filename = getPhotoFileName();
		
		File file = new File(appDir, filename);
		try {
		    // The stream is closed in the finally block even when compress or flush throws;
		    // quality 100 is the highest JPEG setting.
		    FileOutputStream fos = new FileOutputStream(file);
		    try {
		        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		        fos.flush();
		    } finally {
		        fos.close();
		    }
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
	
		
	/**
	 * Adds the add-photo button and then the photo view to the frame. Since the photo view is
	 * added last, it sits above the button in the frame.
	 */
	private void Content(){		
		
		btn_addimg=new Button(this);
		btn_addimg.setBackgroundResource(R.drawable.btn_addnew);
		// view_circle scales both width and height by the screen width, so the button stays square
		// whatever the screen's aspect ratio.
		btn_addimg.setLayoutParams(view_circle(200, 200,320,320));
		btn_addimg.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				to_watermark();
			}
			
		});
		frame.addView(btn_addimg);
		
		show_img=new ImageView(this);
		show_img.setLayoutParams(view_circle(0, 0,720,720));
		show_img.setBackgroundResource(R.drawable.noimg);
		frame.addView(show_img);
	}
	
	
	//google analytics
		private void GA(String screenName){
			// Records one screen view under the given name.
			Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
			mTracker.setScreenName(screenName);
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		}

	//取得本地選取語言
	private int get_Lang(){
		// Falls back to 0 when no language was ever stored.
		SharedPreferences preferences=getSharedPreferences("db_runnii",MODE_PRIVATE);
		int get_lang=preferences.getInt("lang", 0);
		return get_lang;
	}
	
	private String getHost(){
		SharedPreferences preferences=this.getSharedPreferences("account",0);
		// Returns the stored account serial number, or a fixed default string when none is stored.
		String sn=preferences.getString("host", "eer");
	 	return sn;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent evevt) { 
		// Back logs the same cancel event as the cancel buttons; returning true consumes the key
		// so the default back handling does not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK)      
        { 	
			setEvent("Setting_achieve_running_cancel");
            finish();  
            return true;
        }
		return super.onKeyDown(keyCode, evevt);
	}
	
	
	/**
	 * Serializes the achievement, which by now holds its server number, and opens the profile
	 * screen with it. finish removes this screen so back does not return to an already submitted
	 * form.
	 */
	private void to_Profile_main(){
		Gson g =new GsonBuilder()
	 	.setDateFormat("yyyy-MM-dd HH:mm:ss")
        .create();
		String jstring=g.toJson(newachieve);
		
		Intent intent=new Intent();
		intent.setClass(this, profile_achieve_runninginfo.class);
		Bundle bundle=new Bundle();
		bundle.putString("achieve", jstring);		
	    intent.putExtras(bundle);
	    //設定bundle
	    startActivity(intent);
	    finish();
	}
	
	private void to_watermark(){
		// CLEAR_TOP drops any activities above an existing instance of the editor, and the result
		// code comes back to onActivityResult.
		Intent intent=new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, WatermarkEditActivity.class);
		Bundle bundle=new Bundle();
	    bundle.putString("running", runningInfo_String);
	    intent.putExtras(bundle);
		startActivityForResult(intent,EDIT_WATERMARK_RESULT);
	}
	
	/**
	 * Copies distance, duration, end location and the run's id parts from the parsed run, then
	 * adds the user's title, note, record, photo link and privacy choice, with the heart count
	 * starting at 0.
	 */
	private void insertAchieve(final String title,final String note,final String record) {
 		Achievements ach=new Achievements();
 		AchievementsId achid=new AchievementsId();

	 	ach.setDistance(runninginfo.getDistance());
 		ach.setDuration(runninginfo.getDuration());
 		achid.setTimes(runninginfo.getId().getTimes());
 		achid.setAccountSerialNo(runninginfo.getId().getIdentification());	
	 	ach.setId(achid);
	 	ach.setType(type);//一般or競賽
	 	ach.setMissionNo(999);
	 	ach.setLocation(runninginfo.getEndLoc());
	 	ach.setRecord(record);
	 	ach.setTitle(title);
	 	ach.setImageUrl(img_url);
	 	ach.setHeart(0);
	 	ach.setAuthority(publicImg);	 	
	 	ach.setNote(note);

 	    final Gson gson =new GsonBuilder()
	 	.setDateFormat("yyyy-MM-dd HH:mm:ss")
        .create();
	
	    HashMap<String, Object> dataMap = new HashMap<String,  Object>();
	    //	 将对象转换成json字符串

	    newachieve=ach;
	    dataMap.put("achievements",ach);
	    dataMap.put("token", getToken());
	
		// The body is one JSON object with the achievement under "achievements" and the token
		// under "token".
		final String jsonString = gson.toJson(dataMap);
				
 		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The network call runs off the UI thread; the result comes back only as a message
				// to the achieve handler.
				String path = new URL_Table().insertAchievewithToken();
         	try {
					Bundle myBundle = new Bundle();
					String result = HttpUtile.getHtmlByPost(path,jsonString);
					if (result != null) {
						myBundle.putString("response", result);						
						
					} else
						myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					// Hands the response to the UI thread. A failed request sends a "null"
					// response instead.
					achieve.sendMessage(msg);
					
				} catch (Exception e) {
					Bundle errBundle = new Bundle();
					errBundle.putString("response", "null");
					Message errMsg = new Message();
					errMsg.setData(errBundle);
					achieve.sendMessage(errMsg);
				}
			}
		});
		thread.start();
	}

	
	/**
	 * Built as a field initializer on the UI thread, so handleMessage runs there and may touch
	 * views. Unparsable or "null" responses show a short failure message.
	 */
	private Handler achieve=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String jsoninfo=msg.getData().getString("response");
			try{
				// The body is parsed once per field; a missing "isSuccess" or "achievementNo"
				// throws and falls to the failure toast.
				Boolean data = new JSONObject(jsoninfo).getBoolean("isSuccess"); 
				if(data){
					int achievementNo=new JSONObject(jsoninfo).getInt("achievementNo");
					newachieve.setAchievementNo(achievementNo);
					to_Profile_main();
					// Runs after to_Profile_main; finish only marks this activity to close, so the
					// notification is still sent. Example: achievement number 57 sends the message
					// "achievements,0,57".
					sendNotificationInvited("achievements",0,achievementNo);
				}else{
					// Server answered but refused the record.
					Toast.makeText(getApplicationContext(), R.string.show_record_used, Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	
	private void findView(){
		DisplayMetrics dm= new DisplayMetrics();
   	    // Screen metrics are read first because setActionbar and the layout helpers depend on dm_w
   	    // and dm_h.
   	    getWindowManager().getDefaultDisplay().getMetrics(dm);
   	    dm_w=dm.widthPixels;
		dm_h=dm.heightPixels;
		
		frame=(FrameLayout)findViewById(R.id.content_frame);
		showpublic=(TextView)findViewById(R.id.open2);
		showpublic.setText(R.string.label_public);
		btn_ig=(Button)findViewById(R.id.ig);
		tv_share=(TextView)findViewById(R.id.share);
		btn_fb=(Button)findViewById(R.id.fb);
		btn_line=(Button)findViewById(R.id.line);
		btn_line.setBackgroundResource(R.drawable.noimg);
		progress=(ProgressBar)findViewById(R.id.progressBar1);

		event=(EditText)findViewById(R.id.editText1);
		event.setHint(R.string.input__must);
		total_runner=(EditText)findViewById(R.id.total);
		ranking=(EditText)findViewById(R.id.userrank);
		note=(EditText)findViewById(R.id.note1);
		note.setHint(R.string.hint_input);
		Icategory=(TextView)findViewById(R.id.item);
		Iloc=(TextView)findViewById(R.id.title);

		save=(Button)findViewById(R.id.save);
		cancel=(Button)findViewById(R.id.cancel);
		
		divided=(TextView)findViewById(R.id.divided);
		// 4 is View.INVISIBLE, so the progress bar keeps its space but is hidden until an upload
		// starts.
		progress.setVisibility(4);
		privacy=(ToggleButton)findViewById(R.id.open);
		setActionbar();
		
		save.setText(R.string.btn_finish);
		divided.setText(" ");
		tv_share.setText(R.string.index__sharetootherapp);
		Icategory.setText(R.string.label_edit_icategory);
		Iloc.setText(R.string.label_edit_event);
		cancel.setText(R.string.btn_giveup);
		
		competition=(ToggleButton)findViewById(R.id.item2);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setEvent("Setting_achieve_running_cancel");
				finish();
			}
		});
	
	}
	
	private void setActionbar(){
		// Replaces the default action bar with a custom layout whose back button finishes the
		// screen like the cancel button.
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		TextView title=(TextView)getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn=(Button)getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn=(Button)getActionBar().getCustomView().findViewById(R.id.go);

		title.setText(R.string.title_share_status);

		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		back_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setEvent("Setting_achieve_running_cancel");
				finish();
			}
		});
	}
	
	/**
	 * Receives the uploaded image link. img_url becomes non-null only here, which is what unlocks
	 * the save button. A "null" response hides the progress bar and shows a failure message.
	 */
	private Handler mHandler_test=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String jsoninfo=msg.getData().getString("response");
			if(!jsoninfo.equalsIgnoreCase("null")){
				try{
					// The bar is hidden before the download so the photo view is not left with a
					// running spinner; if anything here throws, the exception is dropped and the
					// bar stays hidden.
					progress.setVisibility(4);
					img_url=jsoninfo;
					new DownloadImageTask(show_img).execute(jsoninfo);
				} catch (Exception e) {
					
				}	
			} else {
				progress.setVisibility(4);
				Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	/**
	 * Uploads the file at filePath on a new thread and posts either the returned link or "null" to
	 * mHandler_test.
	 */
	public void updateImage(final String filePath){
		Thread thread = new Thread(new Runnable() {
			public void run() {
				 String path = "https://api.imgur.com/3/upload.json";
		 		 // The client key is read from a string resource inside the worker thread and sent
		 		 // with the upload.
		 		 String imgur_id=getText(R.string.imgur_key).toString();
		    	 try { 				
					Bundle myBundle = new Bundle();
					Message msg = new Message();
					
					String jsonString = HttpUtile.image(path,imgur_id,filePath);
		    		// The link is read from data.link of the upload response. Any parse or network
		    		// failure is printed and "null" is posted.
		    		JSONObject jsonObject1 = new JSONObject(jsonString);
					String data = jsonObject1.getString("data");
					JSONObject jsData = new JSONObject(data);
					String link = jsData.getString("link");
					
					if (jsonString != null) {						
						myBundle.putString("response", link);
					} else
						myBundle.putString("response", "null");
					msg.setData(myBundle);
					mHandler_test.sendMessage(msg);
					
					
					
				} catch (Exception e) {
					e.printStackTrace();				
					Bundle errBundle = new Bundle();
					errBundle.putString("response", "null");
					Message errMsg = new Message();
					errMsg.setData(errBundle);
					mHandler_test.sendMessage(errMsg);
				}
			}});
			thread.start();
	}
	
	//傳送通知給伺服器，json字串
		private void sendNotificationInvited(final String type,int first,int second){
			Gson gson =new GsonBuilder()
	 		.setDateFormat("yyyy-MM-dd HH:mm:ss")
             .create();
		    HashMap<String, Object> dataMap =new HashMap<String, Object>();
	
		    dataMap.put("senderAccountSerialNo",getHost());
	 	    dataMap.put("message", type+","+first+","+second);
	 		
	 		 final String jsonString = gson.toJson(dataMap);
	 		
	 		Thread thread = new Thread(new Runnable() {
				public void run() {
					URL_Table url=new URL_Table();
					String path =url.NotificationBroadcasttoFriend();
	           	try {
						HttpUtile.getHtmlByPost(path,jsonString);

						
					} catch (Exception e) {
						
					}
				}
			});
			thread.start();
		}

	 /**
	  * Fetches a bitmap from a URL off the UI thread, then on the UI thread shows it and writes it
	  * to external storage.
	  */
	 private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    	ImageView bmImage;
	    	Bitmap bmp=null;

	    	public DownloadImageTask(ImageView bmImage) {
	    		this.bmImage = bmImage;
	    	}

	    	/**
	    	 * Any network or decode failure is printed and null is returned, so onPostExecute gets
	    	 * null.
	    	 */
	    	protected Bitmap doInBackground(String...urls) {
	    		String urldisplay = urls[0];
	    		Bitmap mIcon11 = null;
	    		try {
	    			InputStream in = new java.net.URL(urldisplay).openStream();
	    			try {
	    				mIcon11 = BitmapFactory.decodeStream(in);
	    			} finally {
	    				in.close();
	    			}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		return mIcon11;
	    	}

	    	protected void onPostExecute(Bitmap result) {
	    		bmp=result;
	    		// A null result clears the view's bitmap; saveImage then returns without writing.
	    		bmImage.setImageBitmap(result);
	    		saveImage(bmp);
	    	}

	    	/**
	    	 * True only after onPostExecute has stored a decoded bitmap.
	    	 */
	    	public boolean isImgDownloaded() {
	    		return bmp != null;
	    	}
	    	
	    	/**
	    	 * Shows the cached bitmap again if there is one and saves it once more, which sets a
	    	 * new filename.
	    	 */
	    	public void setBmp(){
	    		if (bmp != null)        	
	        	   bmImage.setImageBitmap(bmp);
	    		saveImage(bmp);
	    	}

	}
	
	 /**
	  * Only the watermark request is handled; other request codes are ignored.
	  */
	 protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		
		if ((requestCode) == EDIT_WATERMARK_RESULT) {
			// -1 is Activity.RESULT_OK, so a cancelled edit leaves the current photo and img_url
			// untouched.
			if ((resultCode) == -1) {
				progress.setVisibility(0);
				byte[] data= strToByteArray(getpic());
				// The path of the edited photo is read from the "edit_pic" preferences; if none is
				// stored, the upload fails and "null" is posted.
				updateImage(getpic());
			}
		}
	 }
	 
	 /**
	  * Returns null for null input; otherwise encodes with the platform default charset.
	  */
	 private static byte[] strToByteArray(String str) {    
		 if (str == null) {    
		   return null;    
		 }    
		 byte[] byteArray = str.getBytes();    
		 return byteArray;    
	 }
	 
	//---自訂背景版面位置大小-----
		
		private ViewGroup.LayoutParams view_normal(int x,int y,int width,int height){
			FrameLayout.LayoutParams user=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			double getx=(double)dm_w/720;
			double gety=(double)dm_h/1280;
			user.leftMargin=(int)(x*getx);
			user.topMargin=(int)(y*gety);
			user.width=(int)(width*getx);
			user.height=(int)(height*gety);
			return user;
		}
		
		/**
		 * Like view_normal, but height is scaled by the width factor to keep the shape square: the
		 * same 1080x1776 example gives a 480x480 view at left 300, top 277.
		 */
		private ViewGroup.LayoutParams view_circle(int x,int y,int width,int height){
			FrameLayout.LayoutParams user=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			double getx=(double)dm_w/720;
			double gety=(double)dm_h/1280;
			user.leftMargin=(int)(x*getx);
			user.topMargin=(int)(y*gety);
			user.width=(int)(width*getx);
			user.height=(int)(height*getx);
			return user;
		}
		
		/**
		 * Returns null when nothing has been stored under "edit_pic".
		 */
		private String getpic(){
			SharedPreferences preferences=getSharedPreferences("edit_pic",0);
			String list=preferences.getString("edit_pic",null);
			return list;
		}
}
