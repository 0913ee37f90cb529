/*
 * Shows one running achievement that arrives as JSON in the intent's "achieve" extra, laying most
 * views out on a 720x1280 design grid scaled to the real screen. onCreate must run findview first,
 * since it sets the screen size and frame used by every layout helper, and setActionbar must run
 * before GetParameter, which styles the edit button. GetParameter fills date, time and title from
 * the intent copy, then starts three worker threads: one for the achievement, one for the host
 * account and one for the comment count. Each thread posts a Bundle to its own Handler, which
 * fills the views on the main thread. The edit button gets its listener only after the achievement
 * response arrives, and a confirmed delete finishes the activity.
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
import android.widget.Button;
import android.widget.FrameLayout;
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

import org.json.JSONObject;

public class profile_achieve_runninginfo extends Activity{

	private FrameLayout frame;
	private ImageView pic;
    private TextView name;
    private TextView show_note;
    private ProgressBar ProgressBar;
    private Button edit;
    private Lang lang;
    private int langIs;
    private TextView dd;
    /**
     * Screen size in pixels, read in findview; view_normal and view_circle divide these by 720 and
     * 1280, so they must be set before any view is laid out.
     */
    private int dm_w;
    private int dm_h;
    /**
     * Static, so shared by every instance; findview sets it to 2 when the screen is narrower than
     * 700 px and to 1 otherwise.
     */
    private static int size=1;
    private TextView a_title;
    /**
     * date, note, title, achieveNo and achieve_account come from the intent copy in GetParameter;
     * to_Profile_Forum passes note, achieveNo and achieve_account on to the forum screen.
     */
    private String date;
    private String note;
    private String title;
    private int achieveNo;
    private int achieve_account;
    private String record;
    private int time;
    private int dist;
    private TextView show_dist;
    private int type;
    private TextView show_druation;
    private TextView show_like;
    private TextView show_title;
    private ImageView show_img;
    /**
     * The achievement that the function list acts on; it starts as a second parse of the intent
     * JSON and is replaced by the server copy in mHandler_achieve.
     */
    private Achievements achieveInfo;
    /**
     * Filled from the account response; until that arrives, the forum screen receives a null image
     * and a single space as the name.
     */
    private String img_url=null;
    private String host_name=" ";
    
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_achieve_info_main);
		// One screen-view hit is sent per creation of this activity.
		GA("profile_achieve_runninginfo");
		lang=new Lang();
		langIs=get_Lang();
		
		// findview must come before Content, because Content reads frame and the screen size
		// through view_circle and view_normal.
		findview();
		setActionbar();
		Content();
		// Runs after setActionbar, since it sets the background of the edit button that
		// setActionbar looks up.
		GetParameter();

	}
  // Shifts the given GMT time by the local zone's offset
  private  Calendar showDateFromGMT(Date date){
  	
  	 // Gson parses the stored text in the device zone, and adding the zone's offset then makes
  	 // the result read as if that text were GMT. With a zone of UTC+8, a stored "10:00" therefore
  	 // shows as 18:00. The offset at that instant includes daylight saving.
  	 Calendar end_fromsystem=Calendar.getInstance();
  	 end_fromsystem.setTime(date);
  	 
       Calendar loc_id=Calendar.getInstance();
 	   TimeZone  zone_id= loc_id.getTimeZone();
 	 
       long  gmtTime=end_fromsystem.getTime().getTime();
       // getOffset returns the zone offset in milliseconds for that instant, so the result is a
       // plain sum of epoch milliseconds.
       long  timezoneAlteredTime=gmtTime +TimeZone.getTimeZone(zone_id.getID()).getOffset(gmtTime);
       // The calendar is in the device zone, so its fields read back the shifted wall-clock time.
       Calendar  loc_end=Calendar.getInstance(TimeZone.getTimeZone(zone_id.getID()));
              loc_end.setTimeInMillis(timezoneAlteredTime);
      return loc_end;
 }
	/**
	 * Builds a new tracker on each call and sends a single app-view hit under the given screen
	 * name.
	 */
	private void GA(String string){
		

		Tracker mTracker;
    	GoogleAnalytics analytics=GoogleAnalytics.getInstance(this);
    	
   	    mTracker = analytics.newTracker("UA-XXXXXXXX-X");
   		mTracker.setScreenName(string);
   		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Reads the language index from the "db_runnii" preferences, 0 when none is stored; Lang uses
	 * it to choose label strings.
	 */
	private int  get_Lang(){
		SharedPreferences preferences = getSharedPreferences("db_runnii",MODE_PRIVATE);
	    int Langis =preferences.getInt("lang",0);
		return Langis;
	}
	/**
	 * Returns null when no "token" is stored; GetAccount and deleteAchieve send the result as it
	 * is.
	 */
	private String getToken(){

    	SharedPreferences preferences = getSharedPreferences("account",MODE_PRIVATE);
		String token=preferences.getString("token",null);
    	   
		return token;
	}
	private void GetParameter(){
		Bundle extras=getIntent().getExtras();
		String ahi=extras.getString("achieve");
		// Starts the account request first, so it runs while the achievement is parsed and
		// requested.
		GetAccount(getHost());
		
		Gson gson=new GsonBuilder()
				.setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		
		// The JSON is parsed twice so that ach, which GetAchi sends, and achieveInfo, which is
		// later replaced, are separate objects.
		Achievements ach=gson.fromJson(ahi, Achievements.class);
		Calendar day=showDateFromGMT(ach.getId().getTimes());
		achieveInfo=gson.fromJson(ahi, Achievements.class);
		
	    GetAchi(ach);
		int d=day.get(Calendar.DAY_OF_MONTH );
		// Calendar.MONTH is zero-based, so 1 is added; day and month are not zero-padded in date.
		int m=day.get(Calendar.MONTH )+1;
		int y=day.get(Calendar.YEAR);
		date=""+y+"/"+m+"/"+d;
		int h=day.get(Calendar.HOUR_OF_DAY);
		int mm=day.get(Calendar.MINUTE);
		note=ach.getNote();

		title=ach.getTitle();
		a_title.setText(title);
		
		achieveNo=ach.getAchievementNo();
		
		// Builds a zero-padded "HH:mm": for h=9 and mm=5, t becomes "09" and then "09:05"; for
		// h=14 and mm=30 it is "14:30".
		String t;
		if(h<10){
		    t="0"+h;
        }else
        {
        	t=Integer.toString(h);
        }
		if(mm<10){
			
			t=t+":0"+mm;
        }else
        {
        	t=t+":"+mm;
        }
		// Adds the comment button now, so it is there before any server response.
		msgbtn();
		ach.getId().getAccountSerialNo();
		
		
		achieve_account=ach.getId().getAccountSerialNo();
		
		dd.setTextColor(Color.GRAY);
		
		dd.setText(date+"\n"+t);
		// This look has no click handler yet. The handler sets the listener (the function list)
		// only after the server returns the achievement.
		edit.setBackgroundResource(R.drawable.btn_functionlist);
		
		// The comment count comes from its own request; CommitCount adds the count line only when
		// it is non-zero.
		GetForumCount(ach.getAchievementNo());
	}
	
	 /**
	  * Confirmation dialog: button1 sends the delete request and then closes; button2 only closes.
	  * The activity finishes later, in mHandler_delet, and only if the server reports success.
	  */
	 private void DeleteWin(final Achievements achievement){
	    	final Dialog dialog = new Dialog(this, R.style.TANCStyle);
	    	dialog.setContentView(R.layout.dialog_invitation_v1);
	    	TextView content=(TextView) dialog.findViewById(R.id.content);
	    	TextView title=(TextView) dialog.findViewById(R.id.title);
	    	title.setText(R.string.btn_delete);
	    	content.setText(R.string.cont_delete);
	    	Button btn=(Button) dialog.findViewById(R.id.button1);
	    	btn.setText(R.string.btn_confirm);
	    	btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteAchieve(achievement);
					dialog.cancel();
										
				}
			});
	    	Button btn1=(Button) dialog.findViewById(R.id.button2);
	    	btn1.setText(R.string.btn_back);
	    	btn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				
				public void onClick(View v) {
					dialog.cancel();
										
				}
			});
		
	    	dialog.show();
	    }
	 // The function list: edit the achievement or delete it.
	 private void FunctionWin(final Achievements achievement){
	    	final Dialog dialog = new Dialog(this, R.style.TANCStyle);
	    	dialog.setContentView(R.layout.dialog_delete_edit);
	    	dialog.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed before the editor opens, because to_achieve_edit also
					// finishes this activity.
					dialog.cancel();
					to_achieve_edit(achievement);
				}
			});
	    	dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					DeleteWin(achievement);
				}
			});
	    	dialog.show();
	 }
	  /**
	   * Reads the stored host account id as text and parses it as a decimal int; GetAccount sends
	   * it as the account serialNo.
	   */
	  public int getHost(){
	    	
	    	SharedPreferences preferences = getSharedPreferences("account",MODE_PRIVATE);
	    	int host_id=Integer.parseInt(preferences.getString("host","eer"));
	    	return host_id;
	    }
/**
 * Adds a text line at design point (180,941) reading the viwe label, the count and the comments
 * label, then a button with the noimg drawable over the same box. Tapping anywhere on the line
 * opens the forum.
 */
private void CommitCount(int count){
		
		TextView show_count=new TextView(this);
		show_count.setText(""+lang.viwe(langIs)+" "+count+" "+lang.comments(langIs));
		show_count.setLayoutParams(view_circle(180, 941, 300, 30));
		show_count.setGravity(Gravity.LEFT);
		show_count.setTextColor(Color.rgb(73, 187, 158));
		show_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		frame.addView(show_count);
		
		 
		Button btn=new Button(this);
		btn.setBackgroundResource(R.drawable.noimg);
		btn.setLayoutParams(view_circle(180, 941, 300, 30));
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 profile_achieve_runninginfo.this.to_Profile_Forum();				
			}
		});
		frame.addView(btn);
	}
	/**
	 * Builds the fixed views that do not depend on server data: the image area, a white band, the
	 * title row with its icon and a divider. show_note comes from the layout and is only styled
	 * here.
	 */
	private void Content(){
		
         show_img= new ImageView(this);
		
		// view_circle scales the height by the width factor, so the image area stays square: on a
		// 1080x1800 screen it is 1080 by 1080 px, with a top margin of 161 (115*1.40625
		// truncated).
		show_img.setLayoutParams(view_circle(0, 115, 720, 720));
		show_img.setBackgroundColor(Color.WHITE);
	
		frame.addView(show_img);
		 ImageView bg= new ImageView(this);
			
		  bg.setLayoutParams(view_circle(0, 840, 720, 100));
		  bg.setBackgroundColor(Color.WHITE);	
		  frame.addView(bg);
		 
		  show_title=new TextView(this);
		  // view_normal scales the height by the height factor, unlike the image area above.
		  show_title.setLayoutParams(view_normal(105, 855, 350, 60));
		  show_title.setGravity(Gravity.LEFT);
		  show_title.setTextColor(Color.rgb(73, 187, 158));
		  show_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		  Typeface font = Typeface.createFromAsset(getAssets(), "fonts/trade.ttf");
		  show_title.setTypeface(font);
		  frame.addView(show_title);
		  
		  ImageView icon=new ImageView(this);
		  icon.setLayoutParams(view_circle(40, 850, 60, 60));
		  icon.setBackgroundResource(R.drawable.icon_distance_green);
		  frame.addView(icon);
		  

		  ImageView line=new ImageView(this);
		  line.setLayoutParams(view_normal(40, 927, 640, 2));
		  line.setBackgroundColor(Color.rgb(220, 220, 220));
		  frame.addView(line);
		  
		  
		  show_note.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		  show_note.setGravity(Gravity.LEFT);
	      show_note.setTextColor(Color.GRAY);
	}
	/**
	 * Comment button at design point (625,850); it opens the same forum screen as the count line.
	 */
	private void msgbtn(){
		
		Button msg_icon=new Button(this);
		  msg_icon.setLayoutParams(view_normal(625, 850, 60, 60));
		  msg_icon.setBackgroundResource(R.drawable.btn_commit);
		  msg_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  profile_achieve_runninginfo.this.to_Profile_Forum();			
			}
		});
		  frame.addView(msg_icon);
	}
	/**
	 * Draws a rank badge at the right of the image only when record is longer than 2 characters.
	 * The handler calls it only for achievements of type 3.
	 */
	private void rank(String record){
	
		if(record.length()>2){
		ImageView bg_dist= new ImageView(this);
		bg_dist.setLayoutParams(view_circle(480, 680, 240, 70));
		bg_dist.setBackgroundResource(R.drawable.bg_rank);
		frame.addView(bg_dist);
		 
		  TextView show_rank=new TextView(this);
		  show_rank.setLayoutParams(view_normal(575, 695, 200, 60));
		  show_rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		  show_rank.setGravity(Gravity.LEFT);
		  show_rank.setTextColor(Color.WHITE);
		  show_rank.setText(record);
		
		  Typeface font = Typeface.createFromAsset(getAssets(), "fonts/trade.ttf");
		  show_rank.setTypeface(font);
		  frame.addView(show_rank);
		}
	}
	 /**
	  * Heart icon plus "N Like" text under the title; the handler calls it only for a non-null,
	  * non-zero heart count.
	  */
	 private void  like(int likeCount){
	    	
	    	  ImageView show_like_icon=new ImageView(this);
			  show_like_icon.setLayoutParams(view_circle(40, 945, 25, 21));
			  show_like_icon.setBackgroundResource(R.drawable.icon_like2);
			  frame.addView(show_like_icon);
			
			  show_like=new TextView(this);
			  show_like.setText(likeCount+" Like");
			  show_like.setLayoutParams(view_circle(75, 941, 110, 30));
			  show_like.setGravity(Gravity.LEFT);
			  show_like.setTextColor(Color.rgb(73, 187, 158));
			  show_like.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
			  frame.addView(show_like); 
	       }
		 /**
		  * Converts metres to km through UnitTrans and splits seconds into h:mm:ss. For time=3725,
		  * hour=1, duration_min=2 and duration_s=5, giving "1:02:05". Hours are not padded.
		  */
		 private void info(int distance,int time){
			  
			  UnitTrans tran=new UnitTrans();
			  String d=""+Float.toString(tran.MeterToKm(distance).floatValue())+"km";
			   int hour=time/3600;
			  int duration_min=((time%3600)/60);
			  int duration_s=(time%3600)%60;
			  String min; 
			  if(duration_min<10){
			  min="0"+duration_min;  
			  }else{
			       min=Integer.toString(duration_min);
			  }
			  String sec;
			  if(duration_s<10){
			   sec="0"+duration_s;  
			  }else{
			       sec=Integer.toString(duration_s);
			  }
			  
			  
			  // A distance of 0 keeps the plain title; otherwise the distance and time overwrite
			  // the title set by the handler.
			  if(distance==0){
				  show_title.setText(title);
			  }else{
				  show_title.setText(""+d+" | "+hour+":"+min+":"+sec);
			  }
		   }
/**
 * Posts {"achievements": ach} to the by-id URL, with dates written as "yyyy-MM-dd HH:mm:ss", and
 * forwards the response's "achievements" field as text to mHandler_achieve.
 */
private void GetAchi(final Achievements ach){
		
    	Thread thread;
		thread = new Thread(new Runnable(){

   			@Override
   			public void  run() {
   				
   			   URL_Table url=new URL_Table();
   			final  Bundle myBundle = new Bundle();
   			 String path=url.getAchievementsById();
   			 
   			  HashMap datamap=new HashMap();
   			 Achievements achieve=new Achievements();
   			 achieve.setId(ach.getId());
   			 datamap.put("achievements", ach);
   			Gson g=new GsonBuilder()
   			.setDateFormat("yyyy-MM-dd HH:mm:ss")
   	   		.create();
   			 
   			 String serilno=g.toJson(datamap);
   			 try {
   				 // If the request or the JSON parse throws, the catch only prints it and no
   				 // message is sent, so the edit button never gets a listener.
   				 String jsonString =HttpUtile.getHtmlByPost(path,serilno);
   				 JSONObject jObj=new JSONObject(jsonString);
   				 String data= jObj.getString("achievements");  
   				
   				 if(jsonString!=null)   					 
   				    {
   					  myBundle.putString("response", data);
   				    }else{
   					
   					 myBundle.putString("response", "null");
   				}
   				Message msg = new Message();
   				msg.setData(myBundle);
   				mHandler_achieve.sendMessage(msg);
   			} catch (Exception e) {
   				e.printStackTrace();
   			}	
   			}    
   		});
   		
   		//開始Thread
   		thread.start();
    	
    }
    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views. Any exception is swallowed, so the steps after the failing one are skipped.
     */
    private Handler mHandler_achieve = new Handler()
   {
   	public void handleMessage(Message msg)
   	{
   		super.handleMessage(msg);
   		  String jsoninfo = msg.getData().getString("response");
   		
   		 
   		  try {
   			  
   		        	 Gson gson=new GsonBuilder()
   		        	 .setDateFormat("yyyy-MM-dd HH:mm:ss")
   		        	 .create();
   		        	Achievements achievement=gson.fromJson(jsoninfo, Achievements.class);
   		        	
   		        	// The server copy replaces the one parsed from the intent, so the function
   		        	// list acts on the server's version.
   		        	achieveInfo=achievement;
					 edit.setOnClickListener(new View.OnClickListener() {
			        		public void onClick(View v) {
			        		 
			        			FunctionWin(achieveInfo);
				        
			        		  }
			        	  });
					 show_note.setText(achievement.getNote());
					 show_title.setText(achievement.getTitle());
					 
					 // The heart count is tested for null before it is compared with 0, so it is
					 // not unboxed when absent.
					 if((achievement.getHeart()!=null)&&(achievement.getHeart()!=0)){
					    	  like(achievement.getHeart());
						 }
					 record=achievement.getRecord();
					 dist=achievement.getDistance();
					 type=achievement.getType();
					 time=achievement.getDuration();
					 
					 // Only type 3 gets the rank badge; info runs for every type and may replace
					 // the title text set above.
					 if(type==3){
						 rank(record);
					 }
					 info(dist,time);
				     showImg(achievement.getImageUrl());
   			        	 
   		  }
   		  catch (Exception e) {
			}
   		
   	}
   };
   /**
    * Runs on the worker thread: it downloads at full size (sample size 1), closes the stream and
    * connection, and rounds the bitmap with BitmapCircle. On IOException it returns null.
    */
   private static Bitmap getBitmapFromURL(String imageUrl)
	{
	   Bitmap bitmap = null;
	    try
	    {
	        URL url = new URL(imageUrl);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        bitmap= BitmapFactory.decodeStream(input,null,getBitmapOptions(1));
	        input.close();
	        connection.disconnect();
	        BitmapCircle bc=new BitmapCircle();
	        bc.toRoundBitmap(bitmap);
	        bitmap=bc.toRoundBitmap(bitmap);
	     
	        
	    }
	    catch (IOException e)
	    { 
	        e.printStackTrace();
	      
	    }
	    return bitmap;
	}
        /**
         * inSampleSize picks the decode scale: 1 keeps full size, and 2 halves width and height, a
         * quarter of the pixels.
         */
        public static  BitmapFactory.Options getBitmapOptions(int scale)
         {
   	     BitmapFactory.Options options=new BitmapFactory.Options();
         options.inPurgeable=true;
         options.inInputShareable =true;
    	 options.inSampleSize=scale;

         return options;
         }
        /**
         * A null URL shows the bundled default picture right away; otherwise an AsyncTask
         * downloads and rounds the picture off the main thread. The progress bar that findview
         * shows is hidden in both cases.
         */
        private void userpic(String imageUrl){
        	
        	if(imageUrl==null){
        		
        		InputStream inputStream = getResources().openRawResource(R.drawable.pic_nobody_v1);
        		 // The default picture is decoded at half size.
        		 Bitmap bitmap= BitmapFactory.decodeStream(inputStream,null,getBitmapOptions(2));
        		try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        		pic.setImageBitmap(bitmap);
        		ProgressBar.setVisibility (View. INVISIBLE);
        		
        	}else{
        		new AsyncTask<String, Void, Bitmap>(){
                    @Override
                    protected Bitmap doInBackground(String... params) {
                    	 String url = params[0];
                        return getBitmapFromURL(url);
                    }
                    @Override
                   protected void onPostExecute(Bitmap result) {
                	    pic.setImageBitmap(result);
                	    // The progress bar is hidden once the downloaded picture has been set.
                	    // A failed download sets a null bitmap.
                	    ProgressBar.setVisibility (View. INVISIBLE);
                        super.onPostExecute(result);
                    }
                }.execute(imageUrl);
        	}
        }
        /**
         * Only the text "null", in any letter case, picks the bundled noimg picture; any other
         * value is treated as a URL for the full-width image.
         */
        private void showImg(String imageUrl){
        	if(imageUrl.equalsIgnoreCase("null")){
        		InputStream inputStream = getResources().openRawResource(R.drawable.noimg);
        		 Bitmap bitmap= BitmapFactory.decodeStream(inputStream,null,getBitmapOptions(2));
        		try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        		show_img.setImageBitmap(bitmap);
        			
        	}else{
        		new profile_achieve_runninginfo.DownloadImageTaskCircle(show_img).execute(imageUrl);
        		
        	}
        }
        /**
         * Downloads with URL.openStream and decodes at full size with no rounding; on any
         * exception the view is set to a null bitmap.
         */
        private class DownloadImageTaskCircle extends AsyncTask<String, Void, Bitmap> {
      	    ImageView bmImage;

      	    public DownloadImageTaskCircle(ImageView bmImage) {
      	        this.bmImage = bmImage;
      	    }

      	    protected Bitmap doInBackground(String... urls) {
      	        String urldisplay = urls[0];
      	        Bitmap bitmap = null;
      	        try {
      	            InputStream in = new java.net.URL(urldisplay).openStream();
      	            bitmap = BitmapFactory.decodeStream(in);
      	            in.close();

      	        } catch (Exception e) {
      	            e.printStackTrace();
      	        }
      	        return bitmap;
      	    }

      	    protected void onPostExecute(Bitmap result) {
      	      
      	        bmImage.setImageBitmap(result);
      	        
      	    }
      	}
        /**
         * Downloads and decodes at full size; the bitmap, or null on any exception, is set on the
         * view in onPostExecute on the main thread.
         */
        private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
      	    ImageView bmImage;

      	    public DownloadImageTask(ImageView bmImage) {
      	        this.bmImage = bmImage;
      	    }

      	    protected Bitmap doInBackground(String... urls) {
      	        String urldisplay = urls[0];
      	        Bitmap bitmap = null;
      	        try {
      	            InputStream in = new java.net.URL(urldisplay).openStream();
      	            bitmap = BitmapFactory.decodeStream(in);

      	        } catch (Exception e) {
      	            e.printStackTrace();
      	        }
      	        return bitmap;
      	    }

      	    protected void onPostExecute(Bitmap result) {
      	      
      	        bmImage.setImageBitmap(result);
      	        
      	    }
      	}
        /**
         * Posts {"account":{"serialNo":id},"token":token} and forwards the response's "account"
         * field as text to mHandler_account. A failed request only prints its exception.
         */
        private void GetAccount(final int id){
        	
        	Thread thread;
		thread = new Thread(new Runnable(){

   			@Override
   			public void  run() {
   				
   			   URL_Table url=new URL_Table();
   			 String path=url.getAccountbyIDwithToken();
   		 
   			 HashMap account=new HashMap();
   			 account.put("serialNo", id);
   			 HashMap dataMap = new HashMap();
			 dataMap.put("account", account);
			 dataMap.put("token", getToken());
   			 
   		   Gson g=new Gson();
   			 
   			 String jst=g.toJson(dataMap);
   			
   			final  Bundle myBundle = new Bundle();
   			 try {
   				 String activeResult =HttpUtile.sendJsonContent(path,jst);
   				JSONObject jObj=new JSONObject(activeResult);
 				String data= jObj.getString("account");  
   				 
   				 if(activeResult!=null)   					 
   				    {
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
         * Sets the host name and picture, then keeps the image URL and name for the forum screen;
         * the response text "null" in any case skips all of these.
         */
        private Handler mHandler_account = new Handler()
    	   {
    	   	public void handleMessage(Message msg)
    	   	{
    	   		super.handleMessage(msg);
    	   		  String jsonstring = msg.getData().getString("response");
    	   		if(!jsonstring.equalsIgnoreCase("null")){
    	   		
    	   		  try {
    	   			 Gson gson=new Gson();
    	   			 Account account=gson.fromJson(jsonstring, Account.class);
    	   	       
               name.setText(account.getName());
               userpic(account.getImage());
               img_url=account.getImage();
 			   host_name=account.getName();
               }
    	   		  catch (Exception e) {
    	   		    System.out.println(e.getMessage());
    				}
    	   	}
    	   		
       }
};
        /**
         * Serializes {"achievements":..., "token":...} on the calling thread, then posts it from a
         * worker. The response's boolean "isSuccess" is forwarded, and any exception on the worker
         * is dropped without a message.
         */
        private void deleteAchieve(final Object achievement){
        	Gson gson=new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
	   		.create();
        	final HashMap<String,Object> dataMap = new HashMap<String,Object>();
			 dataMap.put("achievements", achievement);
			 dataMap.put("token", getToken());
			 
			 final String jsonString=gson.toJson(dataMap);
	       
	         Thread thread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					URL_Table url=new URL_Table();
				   
					String path = url.deleteAchievewithToken();
					
					try{
				    String result =HttpUtile.getHtmlByPost(path,jsonString);
					JSONObject jresult=new JSONObject(result);
					boolean data= jresult.getBoolean("isSuccess");  
		
			        Bundle myBundle = new Bundle();
		    		if(result!=null)
		    		  {
		    			myBundle.putBoolean("response",data);
		    		  }
		    		 Message msg = new Message();
		    		  msg.setData(myBundle);
		    		  mHandler_delet.sendMessage(msg);
		    	      
					}catch(Exception e){}
					
				}
			});
	         thread.start();
        }
        /**
         * Finishes the activity only when the server reported success; false leaves the screen as
         * it is.
         */
        private Handler mHandler_delet = new Handler()
     	   {
     	   	public void handleMessage(Message msg)
     	   	{
     	   		super.handleMessage(msg);
     	   	boolean success = msg.getData().getBoolean("response");
     	   	 
     	   			if(success){
     	   				try{
     	   					
     		 profile_achieve_runninginfo.this.to_Profile_main();
     	   				}catch (Exception e) {
     	 	   		    System.out.println(e.getMessage());
     	 				}
     	   		}
        }
 };
	private void findview(){
		
		frame=(FrameLayout)findViewById(R.id.content_frame);
		pic=(ImageView) findViewById(R.id.img);
		name=(TextView) findViewById(R.id.name);
		show_note=(TextView) findViewById(R.id.note);
		// Linkify.ALL turns web, email, phone and map text in the note into links.
		show_note.setAutoLinkMask(Linkify. ALL);
		ProgressBar=(ProgressBar) findViewById (R.id.progressBar1);
		// Stays visible until userpic sets the host picture.
		ProgressBar.setVisibility (View. VISIBLE);
		dd=(TextView) findViewById(R.id.date);
		a_title=(TextView) findViewById(R.id.account);
		DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 dm_w = dm.widthPixels;
		 dm_h = dm.heightPixels;
		if(dm_w<700){
			size=2;
		}else{
			size=1;
		}
	}
	/**
	 * Replaces the action bar with a custom view that has a title, a back button and the edit
	 * button. Edit gets a noimg background and no listener; GetParameter changes its look and the
	 * achievement handler gives it a listener.
	 */
	private void setActionbar(){
    	
		 getActionBar().setCustomView(R.layout.actionbar_title);
		 getActionBar().setDisplayShowHomeEnabled(false);  //不顯示icon
		 getActionBar().setDisplayShowTitleEnabled(false);  //不顯示標題
		 
		 getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		 getActionBar().setDisplayShowCustomEnabled(true);
		
	     TextView title_name=(TextView) getActionBar().getCustomView().findViewById(R.id.title);  //設定標題
	 
	     Button back_btn=(Button) getActionBar().getCustomView().findViewById(R.id.back);  //返回鍵
	     edit=(Button) getActionBar().getCustomView().findViewById(R.id.go);
	     title_name.setText(" ");
	     title_name.setTextColor(Color.WHITE);
		  edit.setBackgroundResource(R.drawable.noimg);
	     title_name.setBackgroundColor(Color.rgb(73, 187, 158));
		 back_btn.setBackgroundResource(R.drawable.btn_titleback);
	     back_btn.setOnClickListener(new View.OnClickListener() {
	    	
	    		@Override
	    		public void onClick(View v) {
	    			to_Profile_main();
	    		 
	    		}
	    
	   });

	    }
   /**
    * Adds one to achieveInfo's heart count before sending, so the local copy holds the new count
    * even if the request fails. It then posts the whole achievement, with dates in "yyyy-MM-dd
    * HH:mm:ss", to the update URL.
    */
   private void AchieveaddLike(){
    	
    	Thread thread;
		thread = new Thread(new Runnable(){

   			@Override
   			public void  run() {
   				  Bundle myBundle = new Bundle();
   				  achieveInfo.setHeart(achieveInfo.getHeart()+1);
	        	  HashMap<String,Object> dataMap = new HashMap<String,Object>();
				  dataMap.put("achievements", achieveInfo);	
	   			  
				  URL_Table url=new URL_Table();
	   			  String path=url.updateAchievewithToken();
	   			  Gson g=new GsonBuilder()
	   			  .setDateFormat("yyyy-MM-dd HH:mm:ss")
	   			  .create();
	   			  String jstring=g.toJson(dataMap);
	   			  
	   			 try {
					 String jsonString =HttpUtile.getHtmlByPost(path,jstring);
					 
					 if(jsonString!=null)   					 
					    {
						  myBundle.putString("response", jsonString);
					    }else{
						
						 myBundle.putString("response", "null");
					}
				    
	   			  } catch (Exception e) {
	   				e.printStackTrace();
	   			  }	
   			}    
   		});
   		
   		thread.start();
    	
    }
 /**
  * Posts {"achievementNo": n} and forwards the raw response text, or "null" when it is null, to
  * forum_list.
  */
 private void GetForumCount(final int achievementNo){
        	
        	Thread thread;
		thread = new Thread(new Runnable(){

   			@Override
   			public void  run() {
   				
   			   URL_Table u=new URL_Table();
   			 String path=u.getAchievementsForumCount();
   		 
   			 HashMap dataMap = new HashMap();
			 dataMap.put("achievementNo", achievementNo);
		
   			 Gson g=new Gson();
   			 
   			 String hostid=g.toJson(dataMap);
   			
   			final  Bundle myBundle = new Bundle();
   			 try {
   				 String data=HttpUtile.getHtmlByPost(path,hostid);
   				 if(data!=null)   					 
   				    {
   					  myBundle.putString("response", data);
   				    }else{
   					
   					 myBundle.putString("response", "null");
   				    }
   				 
           
				Message msg = new Message();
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
         * Reads the int "result" from the response; the text "null" fails JSON parsing and only
         * prints its message.
         */
        private Handler forum_list = new Handler()
       	   {
       	   	public void handleMessage(Message msg)
       	   	{
       	   		super.handleMessage(msg);
       	   	    String jsonstring = msg.getData().getString("response");
       	   	    try
           	   {
       	   	     JSONObject jobj = new JSONObject(jsonstring);
       	   	     int count = jobj.getInt("result");
       	   	    
       	   	     if(count!=0){
       	   	    	CommitCount(count);
       	   	     } 
           	   }
       	   	   catch (Exception e) {
     	   		    System.out.println(e.getMessage());
     				}
       	   	 
       	   }
  };
    /**
     * Scales design coordinates from a 720x1280 grid. On a 1080x1920 screen both factors are 1.5,
     * so (40,927,640,2) becomes left 60, top 1390 (1390.5 truncated), width 960, height 3.
     */
    private  ViewGroup.LayoutParams view_normal(int x,int y,int width,int height){
	    	
	    	FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	       double  getx=dm_w/720.0;
	       double  gety=dm_h/1280.0;
	       
	       user.leftMargin = (int) (x*getx);
	       user.topMargin = (int) (y*gety); 
	       user.width=(int) (width*getx); 
	       user.height=(int) (height*gety);
	    
	       return user; 
	    }
    // Like view_normal, but the height is scaled by the width factor to keep the aspect ratio
    private  ViewGroup.LayoutParams view_circle(int x,int y,int width,int height){
    	
    	FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
       double  getx=dm_w/720.0;
       double  gety=dm_h/1280.0;
       
       user.leftMargin = (int) (x*getx);
       user.topMargin = (int) (y*gety); 
       user.width=(int) (width*getx); 
       user.height=(int) (height*getx);
    
       return user; 
    } 
	/**
	 * Only finishes, returning to the screen beneath; the back button, back key and successful
	 * delete all come here.
	 */
	private void to_Profile_main(){
		finish();
    	
    }
	/**
	 * Opens the forum screen with the achievement number, its note and owner, plus the host image
	 * and name when the account response has arrived.
	 */
	private void to_Profile_Forum(){
          Intent intent=new Intent();
          Bundle bundle=new Bundle();
          bundle.putInt("achievementno", achieveNo);
          bundle.putString("note", note);
          bundle.putString("img", img_url);
          bundle.putString("name", host_name);
          bundle.putInt("account", achieve_account);
          intent.setClass(profile_achieve_runninginfo.this, profile_achieve_Forum.class);
          intent.putExtras(bundle);
          startActivity(intent);
	}
	/**
	 * Wraps the achievement as {"achieve": ...}, with the same date format, in the "achieve" extra
	 * with page 1 and item 0, then finishes so that going back from the editor does not return
	 * here.
	 */
	private void to_achieve_edit(Achievements achievement){
		 HashMap<String,Object> dataMap = new HashMap<String,Object>();
		 dataMap.put("achieve", achievement);	
		 Gson g=new GsonBuilder()
		 .setDateFormat("yyyy-MM-dd HH:mm:ss")
		 .create();
		 String jstring=g.toJson(dataMap);
    	 Intent intent1=new Intent();
         Bundle bundle=new Bundle();
         bundle.putString("achieve", jstring);
         bundle.putInt("page", 1);
         bundle.putInt("item", 0);
         
    	 intent1.setClass(profile_achieve_runninginfo.this, Setting_edit_achieve.class);
    	 intent1.putExtras(bundle);
    	 startActivity(intent1);
    	 finish();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
	switch (keyCode) {

		// The back key finishes this screen and returns true, so the key is consumed; other keys
		// go to the default handling.
		case KeyEvent.KEYCODE_BACK: {
			to_Profile_main();
			return result;
		} // end case
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		} // end switch

		return result;
	}


}
