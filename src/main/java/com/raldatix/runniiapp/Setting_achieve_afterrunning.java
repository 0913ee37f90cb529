/*
 * Screen shown after a run that turns it into a posted achievement. onCreate parses the run JSON
 * from the launching intent, builds the form and wires its buttons. The add button opens the
 * watermark editor; when it returns OK, the image path stored in preferences is uploaded to imgur
 * on a worker thread. mHandler_test then stores the returned link in img_url and downloads the
 * image to show it and save a local JPEG for sharing. Save needs both a title and img_url. It
 * posts the achievement with the account token, and the achieve handler moves to the profile
 * screen on success and broadcasts a notification.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.widget.FrameLayout.LayoutParams;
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
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Setting_achieve_afterrunning extends Activity{

	/**
	 * event is the required title. ranking and total_runner are joined as "ranking/total" into the
	 * record string, and note is sent as free text.
	 */
	private EditText event,note,total_runner,ranking;
	private Button btn_addimg, btn_line, btn_fb, btn_ig, save,cancel;
	private TextView divided;
	/**
	 * privacy drives publicImg (sent as the achievement's authority). competition switches type
	 * between 1 and 3.
	 */
	private ToggleButton privacy, competition;
	private Lang lang;
	
	private int langIs;
	private TextView tv_share, showpublic, Icategory, Iloc;
	private RunningInfo runninginfo;
	private Achievements newachieve;
	private ImageView show_img;
	private ProgressBar progress;

	/**
	 * dm_w and dm_h are the screen size in pixels, filled by findView. The layout helpers scale
	 * from a 720x1280 design grid against them.
	 */
	private int dm_h, dm_w, total_number, number;
	private FrameLayout frame;
	
	/**
	 * img_url stays null until an upload reply arrives, and the save button refuses to post while
	 * it is null. runningInfo_String is the unparsed run JSON, forwarded as-is to the watermark
	 * editor.
	 */
	private String img_url = null, runningInfo_String;
	private boolean publicImg =  true;
	/**
	 * Achievement type sent to the server: 1 by default, 3 while the competition toggle is on.
	 */
	private int type = 1;
	private String type_ = "image/*";
	
	/**
	 * Replaced by saveImage with the timestamped name of the last saved image. The share buttons
	 * join it to mediaPath to locate the file.
	 */
	private String filename = " ";
	private String  mediaPath = Environment.getExternalStorageDirectory() + "/runnii/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_achieve_runninginfo);
		lang = new Lang();	
		langIs = get_Lang();
		findView();
		Content();
		GetParameter();
		GA("Setting_achieve_running");
		
		// Calling setChecked in code does not invoke the click listeners. The starting states
		// therefore only match because they agree with the field defaults: publicImg true and type
		// 1.
		privacy.setOnClickListener(btnlistener); privacy.setChecked(true);
		competition.setOnClickListener(listener_competition); competition.setChecked(false);
		// Checks run in order: an empty title shows one toast, a missing uploaded image shows
		// another, and only then is the achievement posted. The record is always ranking + "/" +
		// total, so 12 and 300 give "12/300", and empty fields give "/".
		save.setOnClickListener(new OnClickListener() {public void onClick(View arg0) {setEvent("Setting_achieve_afterrunning_create");
		if (event.getText().toString().equalsIgnoreCase("")){ Toast.makeText(getApplicationContext(), R.string.show_input_loc, Toast.LENGTH_SHORT).show();}
		else if(img_url == null) {Toast.makeText(getApplicationContext(), R.string.show_img, Toast.LENGTH_SHORT).show();} 
		else insertAchieve(event.getText().toString(),note.getText().toString(),
				ranking.getText().toString() + "/" + total_runner.getText().toString());
		}});	
		btn_ig.setOnClickListener(new OnClickListener() {public void onClick(View v) {
			createInstagramIntent(type_,mediaPath + filename);
		}});
		btn_fb.setOnClickListener(new OnClickListener() {public void onClick(View v) {
			createfbIntent(type_,mediaPath + filename);
		}});		
	}
	/**
	 * Sends the file as a stream extra to a single target package through a chooser. The Facebook
	 * and LINE variants below differ only in the package name.
	 */
	private void createInstagramIntent(String type, String mediaPath){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);
		File media = new File(mediaPath);
		Uri uri = Uri.fromFile(media);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setPackage("com.instagram.android");
		startActivity(Intent.createChooser(share, "Share to"));
	}
	private void createfbIntent(String type, String mediaPath){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);
		File media = new File(mediaPath);
		Uri uri = Uri.fromFile(media);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setPackage("com.facebook.katana");
		startActivity(Intent.createChooser(share, "Share to"));
	}
	private void createlineIntent(String type, String mediaPath){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);
		File media = new File(mediaPath);
		Uri uri = Uri.fromFile(media);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setPackage("jp.naver.line.android");
		startActivity(Intent.createChooser(share, "Share to"));
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 into the runnii folder on external storage. mkdir
	 * creates only that one level. Write errors are only printed.
	 */
	private void saveImage(Bitmap bmp) {
		String  mediaPath = Environment.getExternalStorageDirectory() + "/runnii/";		
        File appDir = new File(mediaPath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // filename is updated before the write, so the share path names the new file even if
        // writing it fails.
        filename = getPhotoFileName();
        File file = new File(appDir, filename);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Resolution is one second, so two images saved within the same second get the same name, and
	 * the later one overwrites the earlier.
	 */
	private String getPhotoFileName() {
	    Date date = new Date(System.currentTimeMillis());
	    SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
	    return dateFormat.format(date) + ".jpg";
	}
	/**
	 * Sends a "Button" category event with action "EditAchieve_button" and the given label. A
	 * tracker is created on each call.
	 */
	public void setEvent(String action){
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.send(new HitBuilders.EventBuilder()
	          .setCategory("Button")
	          .setAction("EditAchieve_button")
	          .setLabel(action)	          
	          .build());
	}
	

	/**
	 * When checked, sets type 3, shows hints and the "/" divider. When unchecked, sets type 1 and
	 * clears both fields, so an earlier rank is not sent and the record becomes "/".
	 */
	private OnClickListener listener_competition = new OnClickListener() {
		public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item2:
			if (competition.isChecked()) {
				type = 3;total_runner.setHint(R.string.label_totalnumber);ranking.setHint(R.string.label_edit_rank);divided.setText("/");
			} else {
				type = 1;total_runner.setHint("");ranking.setHint("");
				total_runner.setText("");ranking.setText("");divided.setText("");}
			break;}}};
	
	/**
	 * Requires a "runninginfo" string extra. The Gson date format has to match the format the
	 * sender used to serialize RunningInfo.
	 */
	private void GetParameter() {
		String running = getIntent().getExtras().getString("runninginfo");
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		runninginfo = gson.fromJson(running, RunningInfo.class);
		runningInfo_String = running;
	}

	/**
	 * Returns the "edit_pic" preference, or null if it is unset. onActivityResult passes this
	 * value to updateImage as the file path to upload.
	 */
	private String getpic() {
		SharedPreferences setting;
		setting = getSharedPreferences("edit_pic", MODE_PRIVATE);
		String list = setting.getString("edit_pic", null);
		return list;
	}
	/**
	 * The add button is placed in a 320x320 design box at (200,200). show_img fills a 720x720 box
	 * and is added later, so the frame layout draws it above the button.
	 */
	private void Content() {
		btn_addimg = new Button(this);btn_addimg.setBackgroundResource(R.drawable.btn_addnew);
		btn_addimg.setLayoutParams(view_circle(200,200,320,320));
		btn_addimg.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				to_watermark();
			}});
		frame.addView(btn_addimg);
		show_img = new ImageView(this);show_img.setLayoutParams(view_circle(0,0,720,720));
		show_img.setBackgroundResource(R.drawable.noimg);frame.addView(show_img);
	}

	/**
	 * Keeps publicImg equal to the privacy toggle's checked state after each click.
	 */
	private OnClickListener btnlistener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.open:
				if (privacy.isChecked())publicImg = true;else publicImg = false;
				break;
			}}};
	
	/**
	 * Maps design-grid coordinates to the real screen: x and width scale by dm_w/720, y and height
	 * by dm_h/1280. On 1080x1920, (200,200,320,320) becomes margins 300,300 and size 480x480.
	 */
	private ViewGroup.LayoutParams view_normal(int x,int y,int width,int height) {
		LayoutParams user = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		double getx = (dm_w / 720.0);
		double gety = (dm_h / 1280.0);
		user.leftMargin   = (int) (x * getx);
		user.topMargin    = (int) (y * gety);
		user.width = (int) (width * getx);
		user.height = (int) (height * gety);
		return user;
	}
	/**
	 * Same as view_normal, except height also uses the width factor, so the box stays square on
	 * any aspect ratio. On 720x1440, gety is 1.125, so the top margin 200 becomes 225 while the
	 * size stays 320x320.
	 */
	private ViewGroup.LayoutParams view_circle(int x, int y, int width,int height) {
		LayoutParams user = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		double getx = (dm_w / 720.0);
		double gety = (dm_h / 1280.0);
		user.leftMargin   = (int) (x * getx);
		user.topMargin    = (int) (y * gety);
		user.width = (int) (width * getx);
		user.height = (int) (height * getx);
	
		return user;
	}
	/**
	 * Sends a screen-view hit under the given screen name.
	 */
	private void GA(String screenName) {
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker(
				"UA-00000000-0");
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	/**
	 * Reads the "lang" preference from db_runnii, defaulting to 0.
	 */
	private int get_Lang() {
		SharedPreferences setting;
		setting = getSharedPreferences("db_runnii", MODE_PRIVATE);
		int langis = setting.getInt("lang", 0);
		return langis;
	}
	/**
	 * Account token sent with the achievement. It is null when the preference is unset.
	 */
	private String getToken() {
		SharedPreferences setting;
		setting = getSharedPreferences("account", MODE_PRIVATE);
		String token =  setting.getString("token", null);
		return token;
	}
	/**
	 * Sent as senderAccountSerialNo in the friend notification, with a fixed fallback when unset.
	 */
	private String getHost() {
		SharedPreferences setting;
		setting = getSharedPreferences("account", MODE_PRIVATE);
		String host =  setting.getString("host", "eer");
		return host;
	}
	/**
	 * Passes the raw run JSON under "running" and waits for EDIT_WATERMARK_RESULT, which
	 * onActivityResult handles.
	 */
	private void to_watermark() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(Setting_achieve_afterrunning.this, WatermarkEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("running", runningInfo_String);
		intent.putExtras(bundle);
		startActivityForResult(intent, EDIT_WATERMARK_RESULT);
	}
	/**
	 * Back is consumed (returns true). It logs a cancel event and opens the main screen instead of
	 * just popping this one.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setEvent("Setting_achieve_afterrunning_cancel");
			to_main();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * finish() removes this screen, so returning from main does not come back to the form.
	 */
	private void to_main() {
		Intent intent = new Intent();
		intent.setClass(Setting_achieve_afterrunning.this, runnii_main.class);
		startActivity(intent);
		this.finish();
	}
	/**
	 * Opens the profile screen with item 0 and closes this one.
	 */
	private void to_Profile_main() {
		Intent intent = new Intent();Bundle bundle = new Bundle();bundle.putInt("item", 0);
		intent.setClass(Setting_achieve_afterrunning.this, Profile_main.class);
		intent.putExtras(bundle);startActivity(intent);finish();
	}
//	handles the server response of inserting an achievement with token
	private Handler achieve = new Handler() {
		// A "null" or malformed reply fails JSON parsing and shows the update-failed toast.
		// isSuccess false shows the record-used toast. On success, the profile screen starts
		// first. finish() does not stop this method, so achievementNo is still read and the
		// notification is sent.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");

			try {
				Boolean data = new JSONObject(jsoninfo).getBoolean("isSuccess");
				if (data) {
					to_Profile_main();		
				int achievementNo = new JSONObject(jsoninfo).getInt("achievementNo");
				sendNotificationInvited("achievements",0,achievementNo);
				} else {
					Toast.makeText(getApplicationContext(),R.string.show_record_used, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Combines the run's distance, duration, id parts and end location with the form values.
	 * missionNo is fixed at 999 and heart starts at 0. The object is wrapped with the token under
	 * "achievements" and "token" and serialized with the same date format used for parsing.
	 */
	private void insertAchieve(String title,String note,String record) {
		final Achievements ach = new Achievements();
		final AchievementsId achid = new AchievementsId();	
		ach.setDistance(runninginfo.getDistance());
		ach.setDuration(runninginfo.getDuration());
		achid.setTimes(runninginfo.getId().getTimes());
		achid.setAccountSerialNo(runninginfo.getId().getIdentification());
		ach.setId(achid);
		ach.setType(type);
		ach.setMissionNo(999);
		ach.setLocation(runninginfo.getEndLoc());
		ach.setRecord(record);
		ach.setTitle(title);
		ach.setImageUrl(img_url);
		ach.setHeart(0);
		ach.setAuthority(publicImg);		
		ach.setNote(note);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		final HashMap<String, Object> dataMap = new HashMap<String, Object>();
		newachieve = ach;
		dataMap.put("achievements", ach);
		dataMap.put("token", getToken());	
		final String jsonString = gson.toJson(dataMap);
		// The post runs off the main thread, and its reply goes back through the achieve handler.
		// If the call throws, "null" is sent and the handler shows a failure message.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The endpoint comes from URL_Table; the post sends the JSON built above.
				final String path = new URL_Table().insertAchievewithToken();
				try {
					Bundle myBundle = new Bundle();	
  						String jsonInfo = HttpUtile.getHtmlByPost(path, jsonString);						
						if (jsonInfo != null) {
							myBundle.putString("response", jsonInfo);
						} else {
							myBundle.putString("response", "null");
						}
						Message msg = new Message();
						msg.setData(myBundle);
						achieve.sendMessage(msg);
				} catch (Exception e) {
					Bundle errBundle = new Bundle();
					errBundle.putString("response", "null");
					Message errMsg = new Message();
					errMsg.setData(errBundle);
					achieve.sendMessage(errMsg);
				}}});thread.start();
	}
	
	/**
	 * Display metrics are read first because view_circle and view_normal divide them by the design
	 * size. It also finds the views, sets their texts and hints, hides the progress bar, and wires
	 * cancel to the same exit path as back.
	 */
	private void findView(){
	    DisplayMetrics dm = new DisplayMetrics();getWindowManager().getDefaultDisplay().getMetrics(dm);	    
	    dm_w = dm.widthPixels;dm_h = dm.heightPixels;
	    frame = (FrameLayout) findViewById(R.id.content_frame);
		showpublic = (TextView)findViewById(R.id.open2); showpublic.setText(R.string.label_public);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		event    = (EditText)findViewById(R.id.editText1);event.setHint(R.string.input__must);
		tv_share = (TextView)findViewById(R.id.share);
		btn_line = (Button) findViewById(R.id.line);btn_line.setBackgroundResource(R.drawable.noimg);
	    total_runner = (EditText)findViewById(R.id.total);
	    ranking = (EditText)findViewById(R.id.userrank);
	    note = (EditText)findViewById(R.id.note1);note.setHint(R.string.hint_input);
	    Icategory = (TextView)findViewById(R.id.item);
	    Iloc	  = (TextView)findViewById(R.id.title);		    	    	    
	    save = (Button)findViewById(R.id.save);
	    cancel = (Button)findViewById(R.id.cancel);
	    divided = (TextView) findViewById(R.id.divided);
	    progress.setVisibility(View.INVISIBLE);
	    privacy   = (ToggleButton)findViewById(R.id.open);
		btn_ig = (Button) findViewById(R.id.ig);
		btn_fb = (Button) findViewById(R.id.fb);
		setActionbar();
	    save.setText(R.string.btn_finish);
	    divided.setText(" ");
	    Icategory.setText(R.string.label_edit_icategory);
	    Iloc.setText(R.string.label_edit_event);
	    tv_share.setText(R.string.index__sharetootherapp);
	    cancel.setText(R.string.btn_next_one);
		competition = (ToggleButton) findViewById(R.id.item2);
	    cancel.setOnClickListener(new OnClickListener() {public void onClick(View arg0) {
	    	setEvent("Setting_achieve_afterrunning_cancel");to_main();
	    }});	   
	}

	/**
	 * Replaces the title with a custom action-bar layout. Only the back button gets a listener,
	 * and it leaves to the main screen.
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
		
		title.setText(R.string.title_share_status);title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.noimg);
		back_btn.setOnClickListener(new OnClickListener() {public void onClick(View v) {
			setEvent("Setting_achieve_afterrunning_cancel");to_main();
		}});
	}
	
	
	/**
	 * Fetches a bitmap from a URL off the main thread, then on the main thread saves a local copy
	 * and displays it. If decoding fails, nothing is saved and the view gets a null bitmap.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	    Bitmap bmp = null;
	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }
	    protected Bitmap doInBackground(String... urls) {	    	
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        InputStream in = null;
	        try {
	            in = new URL(urldisplay).openStream();
	            mIcon11 = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return mIcon11;
	    }
	    protected void onPostExecute(Bitmap result) {
	    	bmp = result;
	    	if (bmp != null)
	    		saveImage(bmp);
	    	bmImage.setImageBitmap(result);
	    }
	    /**
	     * bmp is only assigned in onPostExecute, so both methods have an effect only after the
	     * download finished with a decodable image.
	     */
	    public boolean isImgDownloaded(){
	    	return(bmp!=null);
	    }
	    public void setBmp(){
	    	if(bmp!=null)
	    		bmImage.setImageBitmap(bmp);
	    }
	}	
	/**
	 * Created on the main thread, so this handler runs there and may touch views. Setting img_url
	 * is what lets the save button go past its image check. A "null" response leaves img_url
	 * unset, hides the progress bar and shows a failure message.
	 */
	private Handler mHandler_test = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			if (!jsoninfo.equalsIgnoreCase("null")) {
				try {
					img_url = jsoninfo;
					// AsyncTask.execute has to be called on the main thread, which holds here
					// because this handler was created there.
					new DownloadImageTask(show_img).execute(jsoninfo);
					progress.setVisibility(View.INVISIBLE);
					}
				catch (Exception e) {
				}
			} else {
				progress.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Uploads the file at imagePath with the imgur_key string and takes the link from the "data"
	 * object of the reply. Any failure is printed and "null" is sent.
	 */
	public void updateImage(final String imagePath) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The client key is read from a string resource and passed with the image path to
				// HttpUtile.image.
				String path = "https://api.imgur.com/3/upload.json";
				String imgur_id = getText(R.string.imgur_key).toString();
				Bundle myBundle = new Bundle();
				try {
					String jsonInfo = HttpUtile.image(path, imgur_id,imagePath);
					// The link sits inside the reply's "data" object, which is read as a string
					// and parsed a second time.
					String data = new JSONObject(jsonInfo).getString("data");
					String link = new JSONObject(data).getString("link");
					if (jsonInfo != null) {
						myBundle.putString("response", link);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_test.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_test.sendMessage(msg);
				}			
			}
		});
		thread.start();
	}
	
	/**
	 * Message has the form "category,kind,achievementNo", for example "achievements,0,57". The
	 * call is fire-and-forget: the reply is ignored and exceptions are dropped.
	 */
	private void sendNotificationInvited(String category,int kind,int achievementNo) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		final HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("senderAccountSerialNo", getHost());
		dataMap.put("message", category + "," + kind +","+ achievementNo);
		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				String path = url.NotificationBroadcasttoFriend();
				try {
						@SuppressWarnings("unused")
						String jsonInfo = HttpUtile.getHtmlByPost(path, jsonString);
					} catch (Exception e) {
				}}});thread.start();
	}
	/**
	 * Acts only when the watermark editor returns RESULT_OK. It shows the progress bar until
	 * mHandler_test hides it, then uploads the path read from preferences.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EDIT_WATERMARK_RESULT && resultCode == RESULT_OK) {
			progress.setVisibility(View.VISIBLE);
			byte[] fileinbyte = strToByteArray(getpic());
			updateImage(getpic());
		}
	}
	/**
	 * Request code that links to_watermark to onActivityResult.
	 */
	public static final int EDIT_WATERMARK_RESULT = 0;
	/**
	 * Returns null for null input; otherwise the bytes in the platform default charset.
	 */
	private static byte[] strToByteArray(String str) {
		if (str == null) {return null;} else
		{byte[] byteArray = str.getBytes();return byteArray;}}
}
