/*
 * Shows one achievement that arrives as JSON in the intent: its photo, local date and time,
 * distance and duration, title, note, rank badge, like count and comment count, all placed on a
 * frame scaled from a 720×1280 design grid. onCreate has to run findview and setActionbar before
 * Content and GetParameter, because the layout helpers read the screen size that findview stores
 * and GetParameter writes into views the earlier steps create. GetParameter fills the fields and
 * starts background threads that fetch the owner's account, the comment count and images. Each
 * thread passes its result to a Handler, whose handleMessage then updates the views. The owner
 * gets edit and delete through dialogs, other viewers get a like button, and both the back button
 * and the back key return to Profile_main.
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
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.bean.Achievements;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class profile_achieve_info extends Activity{

	private TextView dd;
	private TextView a_title;
	private TextView name;
	private TextView show_note;
	private TextView show_title;
	private TextView show_like;
	private ImageView pic;
	private ImageView show_img;
	private Button edit;
	private String date;
	private String record;
	private FrameLayout frame;
	private int dm_w;
	private int dm_h;
	/**
	 * Distance value passed to UnitTrans.MeterToKm for display.
	 */
	private int dist;
	private int type;
	/**
	 * Duration in seconds, as info splits it into hours, minutes and seconds.
	 */
	private int time;
	/**
	 * List position received from the caller and handed back unchanged to Profile_main and the
	 * edit screen.
	 */
	private int item;
	private Lang lang;
	/**
	 * Owner's avatar link, filled only when the account response arrives, then forwarded to the
	 * comments screen.
	 */
	private String img_url = null;
	/**
	 * Owner's name, a single space until the account response arrives.
	 */
	private String host_name = " ";
	private int achieve_account;
	private int achieveNo;
	/**
	 * Local like counter, starting from the heart count and raised by one on every like tap.
	 */
	private int like;
	private String note;
	private int langIs;
	private Achievements achieveInfo;
	private	String title;
	/**
	 * Spinner shown from findview until the main photo (or its placeholder) is set.
	 */
	private ProgressBar ProgressBar;
	/**
	 * Static sample size for getBitmapFromURL2, shared by all instances; findview sets it to 2 on
	 * screens narrower than 700 px and to 1 otherwise.
	 */
	private static int size =1 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_achieve_info_main);
		GA("profile_achieve_info");
		lang=new Lang();
		langIs=get_Lang();
		findview();
		setActionbar();
		// Content creates show_title, which GetParameter and info later write to, so it must come
		// first.
		Content();
		GetParameter();
	}

	 @SuppressWarnings("deprecation")
	 private Calendar showDateFromGMT(Date date){
		 Calendar end_fromsystem=Calendar.getInstance();
		 end_fromsystem.setTime(date);
		 Calendar loc_id= Calendar.getInstance() ;
		    TimeZone zone_id = loc_id.getTimeZone();
		 long gmtTime = end_fromsystem.getTime().getTime();
		 // Treats the stored time as GMT and shifts it by the device zone's offset at that moment,
		 // daylight saving included. In a UTC+8 zone a stored 00:00 is shown as 08:00.
		 long timezoneAlteredTime = gmtTime + TimeZone.getTimeZone(zone_id.getID()).getOffset(gmtTime);
		 Calendar loc_end = Calendar. getInstance(TimeZone.getTimeZone(zone_id.getID()));
		 loc_end.setTimeInMillis(timezoneAlteredTime);

		return loc_end;    
		   
	}
	
	/**
	 * Returns null when no token was saved, and that null is sent unchanged in the request bodies.
	 */
	private String getToken()
	{
		SharedPreferences saveAcc= getSharedPreferences("account",MODE_PRIVATE);
		String token=saveAcc.getString("token",null);
		return token;
	}
	
	/**
	 * Sends one screen-view hit each time it is called, which onCreate does once per creation.
	 */
	private void GA(String name){
	     Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
	 	 mTracker.setScreenName(name);   
	 	 mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Language index (default 0) used to pick the Lang strings in CommitCount.
	 */
	private int get_Lang(){	
		final SharedPreferences account= this.getSharedPreferences("db_runnii",MODE_PRIVATE);
		int Langis=account.getInt("lang", 0);
		return Langis;
   }	

    /**
     * Expects an "achieve" extra holding a JSON object whose "achieve" member is the achievement,
     * the same shape to_achieve_edit builds.
     */
    private void GetParameter()
    {
		Bundle bundle =getIntent().getExtras();
		String achieve=bundle.getString("achieve");
		item=bundle.getInt("item");
		
	   try {
	    	JSONObject json_post=new JSONObject(achieve);
	    	String ahi=json_post.getString("achieve");
	    	
	    	// The date pattern matches the one used when serializing in deleteAchieve,
	    	// AchieveaddLike and to_achieve_edit, so times round-trip in the same text form.
	    	Gson gson =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			Achievements ach=gson.fromJson(ahi, Achievements.class);
	   		
	   		Calendar day=showDateFromGMT(ach.getId().getTimes());
			// Parsed a second time into a separate object, so the like updates change achieveInfo
			// and not ach.
			achieveInfo=gson.fromJson(ahi,Achievements.class);
			final int d=day.get(Calendar.DAY_OF_MONTH);
			// Calendar months are zero-based, hence the +1; month and day are not zero-padded in
			// the date text.
			final int m=day.get(Calendar.MONTH)+1;
			final int y=day.get(Calendar.YEAR);
			
			title=ach.getTitle();
			a_title.setText(title);
			record=ach.getRecord();
			date=y+"/"+m+"/"+d;
			note=ach.getNote();
			dist=ach.getDistance();
			type=ach.getType();
			time=ach.getDuration();
			final int id=ach.getId().getAccountSerialNo();
			achieve_account=ach.getId().getAccountSerialNo();
			achieveNo=ach.getAchievementNo();
			// A missing heart count is treated as zero likes.
			like=ach.getHeart()==null ? 0 : ach.getHeart();
			dd.setTextColor(Color.GRAY);
			
			int h=day.get(Calendar.HOUR_OF_DAY);
			int mm=day.get(Calendar.MINUTE);
			msgbtn();
			String t;
			// Hour and minute are zero-padded, so 9 h 5 min is shown as "09:05".
			if(h<10){
				 t="0"+h;
			}else
			{
				 t=Integer.toString(h);
			}
			if(mm<10){
				 t+=":0"+mm;
			}else
			{
				 t+=":"+mm;
			}
					

			dd.setText(date+"\n"+t);
			// Only type 3 gets a rank badge, and rank draws it only when the record text is longer
			// than two characters.
			if(type==3){rank(record);}
			// The owner of the achievement gets the function list (edit, delete) in the action bar.
			// Everyone else gets the like button.
			if(id==getHost() ){
				edit.setBackgroundResource(R.drawable.btn_functionlist);
				edit.setOnClickListener(new ImageButton.OnClickListener()
				{
				    public void onClick(View v)
				    {
				    	 FunctionWin(achieveInfo);
				    }
				});	
				
			}else
			{likebtn();}
			// Fetches the achievement owner's account, not the viewer's, for the name and avatar.
			GetAccount(id);
			show_note.setText(note);
			show_title.setText(title);
	 		GetForumCount(ach.getAchievementNo());
	 		// With no likes no label is drawn here; the first tap on the like button creates it
	 		// instead.
	 		if(ach.getHeart()==null || ach.getHeart()==0){
	 			
	 		}else
	 		{
	 			like(ach.getHeart());
	 		}
			// info replaces the title set just above with distance and duration, unless the
			// distance is zero.
			info(dist,time);
			showImg(ach.getImageUrl());
		    
	   	} catch (JSONException e1) {
		// On malformed JSON the screen keeps whatever was set before the failing step.
		e1.printStackTrace();}
    	
    	
    }
    
	/**
	 * Confirmation dialog: button1 deletes and closes, button2 only closes.
	 */
	private void DeleteWin(final Achievements achievement){
        final Dialog dialog = new Dialog(this,R.style.TANCStyle);
        dialog.setContentView(R.layout.dialog_invitation_v1);
 
        TextView content=(TextView)dialog.findViewById(R.id.content);
        TextView title=(TextView)dialog.findViewById(R.id.title);
        title.setText(R.string.btn_delete);
        content.setText(R.string.cont_delete);
	    Button buttonOK = (Button)dialog.findViewById(R.id.button1);
	    buttonOK.setText(R.string.btn_confirm);
        buttonOK.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  // The delete runs on its own thread, so the dialog closes at once and navigation
            	  // happens later in mHandler_delet, only on success.
            	  deleteAchieve(achievement);
            	  dialog.cancel();
              }
         });
 	    Button btn_cancle = (Button)dialog.findViewById(R.id.button2);
 	    btn_cancle.setText(R.string.btn_back);
	    btn_cancle.setOnClickListener(new OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  dialog.cancel();
	          }
	     });
        dialog.show();
         
	}
	// The function list: edit the achievement or delete it.
	private void FunctionWin(final Achievements achievement){
        final Dialog dialog = new Dialog(this,R.style.TANCStyle);
        dialog.setContentView(R.layout.dialog_delete_edit);
        dialog.findViewById(R.id.edit).setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  // Closed first because to_achieve_edit finishes this activity.
            	  dialog.cancel();
            	  to_achieve_edit(achievement);
              }
         });
        dialog.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  dialog.cancel();
            	  DeleteWin(achievement);
              }
         });
        dialog.show();
	}
	/**
	 * Logged-in account's serial number, read from the "host" text preference and compared with
	 * the achievement's owner to decide ownership.
	 */
	public int getHost(){
		SharedPreferences saveAccount= getSharedPreferences("account",MODE_PRIVATE);
		int host_id=Integer.parseInt(saveAccount.getString("host", "eer"));
		return host_id;
	}
	
	@SuppressWarnings("deprecation")
	private void CommitCount(int count){
		TextView show_count =new TextView(this);
		show_count.setText(lang.viwe(langIs)+" "+count+" "+lang.comments(langIs));
		show_count.setLayoutParams(view_circle(180, 941, 300, 30));
		show_count.setGravity(Gravity.LEFT);
		show_count.setTextColor(Color.rgb(73, 187, 158));
		show_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		frame.addView(show_count);
		Button btn=new Button(this);
		btn.setBackgroundResource(R.drawable.noimg);
		btn.setLayoutParams(view_circle(180, 941, 300, 30));
	    btn.setOnClickListener(new Button.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	to_Profile_Forum();
	        }
	    });	
		frame.addView(btn);
	}
	@SuppressWarnings("deprecation")
	private void Content(){
		show_img=new ImageView(this);
		// view_circle scales the height by the width factor, so the photo area stays square on any
		// screen.
		show_img.setLayoutParams(view_circle(0, 115, 720, 720));
		show_img.setBackgroundColor(Color.WHITE);
		frame.addView(show_img);
		
		ImageView bg= new ImageView(this);
		bg.setLayoutParams(view_circle(0, 840, 720, 100));
		bg.setBackgroundColor(Color.WHITE);
		frame.addView(bg);
		
		show_title=new TextView(this);
		show_title.setLayoutParams(view_normal(105, 855, 350, 60));
		show_title.setGravity(Gravity.LEFT);
		show_title.setTextColor(Color.rgb(73, 187, 158));
		show_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		show_title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
		frame.addView(show_title);
		
		//圖示
		ImageView icon =new ImageView(this);
		icon.setLayoutParams(view_circle(40, 850, 60, 60));

		icon.setBackgroundResource(R.drawable.icon_distance_green);

		frame.addView(icon);
		
		ImageView line = new ImageView(this);
		line.setLayoutParams(view_normal(40, 927, 640, 2));
    	line.setBackgroundColor(Color.rgb(220, 220, 220));
		frame.addView(line);
		

	}
	@SuppressWarnings("deprecation")
	private void rank(String rank){
		if(rank.length()>2){
			ImageView bg_dist=new ImageView(this);
			bg_dist.setLayoutParams(view_circle(480, 680, 240, 70));
			bg_dist.setBackgroundResource(R.drawable.bg_rank);
			frame.addView(bg_dist);
			
			TextView show_rank=new TextView(this);
			show_rank.setLayoutParams(view_normal(575, 695, 200, 60));
			show_rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			show_rank.setGravity(Gravity.LEFT);
			show_rank.setTextColor(Color.WHITE);
			show_rank.setText(rank);
		    show_rank.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
			frame.addView(show_rank);
		}
		
	}
	@SuppressWarnings("deprecation")
	private void like(int like){
		ImageView show_like_icon= new ImageView(this);
		show_like_icon.setLayoutParams(view_circle(40, 945, 25, 21));
		show_like_icon.setBackgroundResource(R.drawable.icon_like2);
		frame.addView(show_like_icon);
		show_like= new TextView(this);
		show_like.setText(like+" Like");
		show_like.setLayoutParams(view_circle(75, 941, 110, 30));
		show_like.setGravity(Gravity.LEFT);
		show_like.setTextColor(Color.rgb(73, 187, 158));
		show_like.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		frame.addView(show_like);
	}
	/**
	 * Comment icon at the right end of the title row; it opens the comments screen.
	 */
	private void msgbtn(){
	 
		Button msg_icon=new Button(this);
		msg_icon.setLayoutParams(view_normal(625, 850, 60, 60));

		msg_icon.setBackgroundResource(R.drawable.btn_commit);   
	    msg_icon.setOnClickListener(new Button.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	to_Profile_Forum();
	        }
	    });	
	    frame.addView(msg_icon);
	}
	private void likebtn(){
		Button like_icon=new Button(this);
		// beside the comment button, as on a runner's achievement (profile_friend_achieve_info)
		like_icon.setLayoutParams(view_circle(555, 855, 60, 50));
		like_icon.setBackgroundResource(R.drawable.btn_like);   
	    like_icon.setOnClickListener(new Button.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	// The server request raises the stored heart count on its own, while the lines
	        	// below only update the local count and label; every tap sends another request.
	        	AchieveaddLike();
                like+=1;
                // the like label only exists once there is at least one like
                if(show_like==null){
                	like(like);
                }else{
                	show_like.setText(like+" like");
                }
	        }
	    });	
	    frame.addView(like_icon);
	}

	/**
	 * Splits seconds into parts: 3725 gives 1 h, 2 min, 5 s and the text "1:02:05", with minutes
	 * and seconds padded but hours not.
	 */
	private void info(int dist,int time){
		UnitTrans tran=new UnitTrans();
		String d=Float.toString(tran.MeterToKm(dist))+"km";
		 int hour=time/3600;
		 int duration_min = (time%3600)/60;
		 int duration_s = (time%3600)%60;
		 String min;
		 String sec;
		 if(duration_min<10){
			 min="0"+duration_min;
		 }else{
			 min=Integer.toString(duration_min);
		 }
		 if(duration_s<10){
			 sec="0"+duration_s;
		 }else{
			 sec=Integer.toString(duration_s);
		 }

		// A zero distance keeps the plain title instead of showing "0.0km".
		if(dist==0){
			show_title.setText(title);
		}
		else{
			show_title.setText(d+" | "+hour+":"+min+":"+sec);
		}
		
	}

	/**
	 * Downloads and decodes one image off the main thread; onPostExecute runs on the main thread,
	 * sets the image and hides the spinner, even when a failure left the result null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        try {
	            InputStream in = new java.net.URL(urldisplay).openStream();
	            try {
	                mIcon11=BitmapFactory.decodeStream(in);
	            } finally {
	                in.close();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return mIcon11;
	    }

	    protected void onPostExecute(Bitmap result) {
	        bmImage.setImageBitmap(result);
	        ProgressBar.setVisibility(View.INVISIBLE);
	    }
	}
	/**
	 * Decodes the avatar at full size and returns it rounded by BitmapCircle; any IOException is
	 * printed and null is returned.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl) {
		
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();
            InputStream input = con.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(input, null, getBitmapOptions(1));
            } finally {
                input.close();
                con.disconnect();
            }
            BitmapCircle bc=new BitmapCircle();
            bc.toRoundBitmap(bitmap);
            bitmap = bc.toRoundBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
	}
	/**
	 * Decodes at the static size, so on narrow screens it yields half the width and height.
	 */
	private static Bitmap getBitmapFromURL2(String imageUrl) {
		
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();
            InputStream input = con.getInputStream();
            bitmap = BitmapFactory.decodeStream(input, null, getBitmapOptions(size));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
	}
	/**
	 * inSampleSize 2 decodes at half the width and height, a quarter of the pixels; 1 keeps full
	 * size.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPurgeable = true;
	    options.inInputShareable = true;
	    //返回縮小值
	    options.inSampleSize =scale;
	    return options;
	}
	/**
	 * Sets the owner's avatar: a bundled placeholder decoded at half size when there is no link,
	 * otherwise a rounded image downloaded in the background.
	 */
	private void userpic(String imgurl){
		if(imgurl==null){
			InputStream inputStream2 =getResources().openRawResource(R.drawable.pic_nobody_v1);
			Bitmap bg2=BitmapFactory.decodeStream(inputStream2, null, getBitmapOptions(2));
			try { inputStream2.close(); } catch (IOException e) { e.printStackTrace(); }
			pic.setImageBitmap(bg2);
		}else{
			 new AsyncTask<String, Void, Bitmap>() {
				  @Override
				  protected Bitmap doInBackground(String... params) {
				   String url = params[0];
				   return getBitmapFromURL(url);    
				  }
				  @Override
				  protected void onPostExecute(Bitmap result) {             
					  pic.setImageBitmap(result);
				   super.onPostExecute(result);
				  }
			  }.execute(imgurl);
		}
		
	}
	private void showImg(String imgurl){
		// Without an image (no link, or the literal text "null") the bundled placeholder is
		// shown instead of downloading.
		if(imgurl == null || imgurl.equalsIgnoreCase("null")){
			InputStream inputStream2 =getResources().openRawResource(R.drawable.noimg);
			Bitmap bg2=BitmapFactory.decodeStream(inputStream2, null, getBitmapOptions(2));
			try { inputStream2.close(); } catch (IOException e) { e.printStackTrace(); }
			show_img.setImageBitmap(bg2);
			ProgressBar.setVisibility(View.INVISIBLE);
		}else{
		    // The task hides the spinner itself when the download finishes.
		    new DownloadImageTask(show_img).execute(imgurl);
		}
		
	}
	
	 /**
	  * Created when the activity is constructed on the main thread, so handleMessage runs there
	  * and can touch views; it receives the account JSON text under "response".
	  */
	 private Handler mHandler_account = new Handler(){

		  public void handleMessage(Message msg){
		    super.handleMessage(msg);
		    String jsonstring= msg.getData().getString("response");

		    // The literal text "null" means no account data, and the header is left blank.
		    if(!jsonstring.equalsIgnoreCase("null")) {
		    	try {
			        Gson gson = new Gson();
			        Account account=gson.fromJson(jsonstring, Account.class);
			        img_url=account.getImage();
				    name.setText(account.getName());
					host_name=account.getName();
					userpic(account.getImage());		    
			    }catch (Exception e) {
				    System.out.println(e.getMessage());
		        }
		    }
		  }
		};
	
	 
	 /**
	  * Only a true "response" leads back to the profile list; false or an empty bundle leaves this
	  * screen open.
	  */
	 private Handler mHandler_delet = new Handler(){
		  
		  public void handleMessage(Message msg){
		    super.handleMessage(msg);
		    boolean jsonstring= msg.getData().getBoolean("response");
		
		    if(jsonstring) {
		    		try {
		    			to_Profile_main();
		    		} catch (Exception e) {
		    			System.out.println(e.getMessage());
		    		}         
			    }
			  
			  
		  }
		};
	
	
	/**
	 * Posts {"account":{"serialNo":id},"token":token}; a network or JSON failure is only printed
	 * and no message is sent, so the name and avatar stay empty.
	 */
	private void GetAccount( final int id ) {
		Thread	thread = new Thread(new Runnable() { 
		  
		    	  public void run() { 
		    	   
		    		String path =new URL_Table().getAccountbyIDwithToken();
		    		HashMap account =new HashMap();
		    		account.put("serialNo", id);
		    		HashMap dataMap =new HashMap();
		    		dataMap.put("account", account);
		    		dataMap.put("token", getToken());
		    		Gson g=new Gson();
		    		String jst=g.toJson(dataMap);
		    		Bundle myBundle = new Bundle();
		    		try{
		    			String activeResult=HttpUtile.sendJsonContent(path, jst);
		    			JSONObject json_post = new JSONObject(activeResult);
		    			// Only the "account" member is passed on to the handler, as JSON text.
		    			String data = json_post.getString("account");
		    			
		    			if(activeResult!=null) {
		    				myBundle.putString("response",data);
		    		     }
		    			Message msg =new Message(); 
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
	 * Serializes on the calling thread, then posts {"achievements":…,"token":…} on a new thread.
	 */
	private void deleteAchieve( final Object achievement ) {
		Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		 final HashMap<String, Object> dataMap= new HashMap<String, Object>();
		dataMap.put("achievements", achievement);
		dataMap.put("token", getToken());
		final String jsonString=gson.toJson(dataMap);
		Thread	thread = new Thread(new Runnable() { 
		  
		    	  public void run() { 
		    	   
		    		URL_Table url =new URL_Table();
		    		String path=url.deleteAchievewithToken();
		    		try {
		        		String result=HttpUtile.getHtmlByPost(path,jsonString );		
			    		JSONObject jsonMember=new JSONObject(result);
		    			// The handler receives the server's "isSuccess" flag; any exception is
		    			// swallowed and nothing happens on screen.
		    			boolean  data = jsonMember.getBoolean("isSuccess");
						Bundle myBundle = new Bundle();
						if(result!=null) {
							myBundle.putBoolean("response",data);
						}
						Message msg =new Message(); 
						msg.setData(myBundle);
						mHandler_delet.sendMessage(msg);
		        	}catch (Exception e) {
		    			
		    		}         
			    }
			  
		  });
	  thread.start();

	}
	/**
	 * Shows the comment count only when it is above zero; a "null" response fails JSON parsing and
	 * is only printed.
	 */
	private Handler forum_list = new Handler(){

		  public void handleMessage(Message msg){
		    super.handleMessage(msg);
		    String jsonstring= msg.getData().getString("response");
			try {
			    	JSONObject json_post=new JSONObject(jsonstring);
			        int count=json_post.getInt("result");
			      
			        if(count==0){
			        
			        }else{
			        	CommitCount(count);
			        }
		    } catch (Exception e) {
		    	 System.out.println(e.getMessage());
		       
		       
		    }  
		  }
		};
	
	/**
	 * Posts {"achievementNo":n} without a token and forwards the raw response, or "null" when
	 * there is none.
	 */
	private void GetForumCount( final int achievementNo ) {
		Thread	thread = new Thread(new Runnable() { 
		  
		    	  public void run() { 
		    	   
		    		URL_Table u =new URL_Table();
		    		String path=u.getAchievementsForumCount();
		    		HashMap dataMap =new HashMap();
		    		dataMap.put("achievementNo", achievementNo);
		    		Gson g=new Gson();
		    		String hostid=g.toJson(dataMap);
		    		Bundle myBundle = new Bundle();
		    		try{		    			
		    			String data=HttpUtile.getHtmlByPost(path,hostid);
		    			if(data!=null) {
		    				myBundle.putString("response",data);
		    		     }
		    			else
		    			{
		    				myBundle.putString("response","null");
		    			}
		    		      
		    			Message msg =new Message(); 
		    			msg.setData(myBundle);
		    			forum_list.sendMessage(msg);
		 
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}         
			    }
			  
		  });
	  thread.start();
		 
	}
	/**
	 * Sends achieveInfo with its heart count raised by one; dataMap holds a reference to it, so
	 * the serialized text carries the new count.
	 */
	private void AchieveaddLike(){
		Thread	thread = new Thread(new Runnable() { 
			 
		  public void run() { 

			Bundle myBundle = new Bundle();
			final HashMap<String, Object> dataMap= new HashMap<String, Object>();
			dataMap.put("achievements", achieveInfo);
			
			String path=new URL_Table().updateAchievewithToken();
			Gson g=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jstring;
			// Increment and serialization share one lock, so two quick taps produce distinct
			// counts such as 4 and 5 rather than 4 twice.
			synchronized (achieveInfo) {
				achieveInfo.setHeart((achieveInfo.getHeart()==null ? 0 : achieveInfo.getHeart())+1);
				jstring=g.toJson(dataMap);
			}
			try {
				String jsonString=HttpUtile.getHtmlByPost(path, jstring );
				if(jsonString!=null) {
					  myBundle.putString("response",jsonString);
				}
				else
				{
					myBundle.putString("response","null");
				}
		    } catch (Exception e) {
		    	e.printStackTrace();		    		
		    } 
		  }
		});
		
		thread.start();

	}
	
	

	
	/**
	 * Uses a custom action bar layout with a title, a back button and the right-hand button stored
	 * in edit.
	 */
	private void setActionbar()
    {		
		//set Actionbar title
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title=(TextView)getActionBar().getCustomView().findViewById(R.id.title);
		Button back=(Button)getActionBar().getCustomView().findViewById(R.id.back);
		edit=(Button)getActionBar().getCustomView().findViewById(R.id.go);
		title.setText(" ");
		title.setTextColor(Color.WHITE);
		// The right-hand action bar button starts blank. GetParameter turns it into the function
		// list only for the owner.
		edit.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back.setBackgroundResource(R.drawable.btn_titleback);
		// Same destination as the back key in onKeyDown.
		back.setOnClickListener(new Button.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	to_Profile_main();
	        }
	    });	

    }
	@SuppressWarnings({ "static-access", "deprecation" })
	private void findview(){
		frame=(FrameLayout) findViewById(R.id.content_frame);
		pic=(ImageView)findViewById(R.id.img);		
		name=(TextView)findViewById(R.id.name);
		show_note=(TextView)findViewById(R.id.note);
		show_note.setTextColor(Color.GRAY);
		show_note.setAutoLinkMask(Linkify.ALL);
		dd=(TextView)findViewById(R.id.date);
		a_title=(TextView)findViewById(R.id.account);
		ProgressBar=(ProgressBar) findViewById(R.id.progressBar1);
		ProgressBar.setVisibility(View.VISIBLE);	
		  
		  
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        dm_w=dm.widthPixels;
        dm_h=dm.heightPixels;
        if(dm_w<700){
        	size=2;
        }else{size=1;}
  
	}

	/**
	 * Scales x and width by screen width / 720 and y and height by screen height / 1280; on
	 * 1080×1920, (105, 855, 350, 60) becomes margins 157 and 1282 with size 525×90.
	 */
	private  ViewGroup.LayoutParams view_normal(float x,float y,float width,float height){
		FrameLayout.LayoutParams user=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
    	double getx=(double)dm_w/(double)720;
    	double gety=(double)dm_h/(double)1280;
        user.leftMargin=(int) (x*getx);
        user.topMargin=(int)(y*gety);
        user.width=(int) (width*getx);
        user.height=(int)(height*gety); 	
    	return user;
	}  
	/**
	 * Like view_normal, but the height uses the width factor to keep the shape; on 1080×2400, (0,
	 * 115, 720, 720) becomes top 215 and 1080×1080.
	 */
	private  ViewGroup.LayoutParams view_circle(float x,float y,float width,float height){
		FrameLayout.LayoutParams user=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
    	double getx=(double)dm_w/(double)720;
    	double gety=(double)dm_h/(double)1280;
        user.leftMargin=(int) (x*getx);
        user.topMargin=(int)(y*gety);
        user.width=(int) (width*getx);
        user.height=(int)(height*getx); 	
    	return user;
	}     
	
	/**
	 * Finishes this screen so it is not left on the back stack, passing item back for the list.
	 */
	private void to_Profile_main(){
   		Intent	intent= new Intent(); 
		Bundle	bundle = new Bundle();
		bundle.putInt("item", item);
		intent.setClass(this, Profile_main.class); 
		intent.putExtras(bundle);
		startActivity(intent); 
		finish();
	}


	/**
	 * Does not finish, so back returns here; img_url and host_name are still null and " " if the
	 * account has not loaded yet.
	 */
	private void to_Profile_Forum(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("achievementno", achieveNo);
		bundle.putString("note", note);
		bundle.putString("img", img_url);
		bundle.putString("name", host_name);
		bundle.putInt("account", 	achieve_account);
		intent.setClass(this, profile_achieve_Forum.class);
		intent.putExtras(bundle);
	    startActivity(intent);
	    
	}
	/**
	 * Wraps the achievement as {"achieve":…} with the same date format, the shape GetParameter
	 * reads, then finishes this screen.
	 */
	private void to_achieve_edit(Achievements achievement){
		HashMap<String, Object> dataMap= new HashMap<String, Object>();
		dataMap.put("achieve", achievement);
		Gson g=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
		String jstring=g.toJson(dataMap);
		    
	  	Intent	intent1= new Intent(); 
		Bundle	bundle = new Bundle();
		bundle.putString("achieve",jstring);
		bundle.putInt("page", 0);
		bundle.putInt("item", item);
		intent1.putExtras(bundle);	
		intent1.setClass(this, Setting_edit_achieve.class); 	    
	    startActivity(intent1);
	    finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The back key is consumed and leads to Profile_main instead of simply closing this
		// activity.
		if((keyCode==KeyEvent.KEYCODE_BACK)){
			to_Profile_main();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	} 
	
}
