/*
 * Shows another runner's account fetched from the server, lets the user pick a target distance in
 * 5 km steps, and on confirmation posts that account back with a raised level and the new target.
 * onCreate first caches the screen size and builds the static views, then GetAccount queries the
 * server on a worker thread and passes the reply to mHandler_account. That handler fills the name,
 * picture and target on the main thread, and only then adds the cancel and confirm buttons.
 * ta_dist_km is shared by the handler, the plus and minus buttons and insertNiceRunner. Both exits
 * clear the "bepig" preference and open runnii_main.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class Invited_BePig extends Activity{
	private int langIs=0;
	private Lang lang;
	private int dm_w,dm_h;
	private int nice_runner=0;
	private TextView name;
	private ImageView pic;
	private FrameLayout frame;
	/**
	 * Average distance in metres exactly as the server returned it; ta_dist_km is derived from it
	 * by integer division.
	 */
	private int ta_dist_m;
	/**
	 * Target in whole kilometres. The plus and minus buttons keep it between 0 and 100 once
	 * pressed, but the value loaded from the server is taken as is.
	 */
	private int ta_dist_km;
	private int isNew;
	private TextView target;
	/**
	 * Set only when the handler parses a real account. The buttons that use it are added in that
	 * same step, so it is already filled when insertNiceRunner reads it.
	 */
	private Account host_account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_runner);
		setGA("Invited_BePig");
		lang=new Lang();langIs=get_Lang();	
		findview();		
		getInfo();
		setActionbar();
		GetAccount(getHost());
	}
	
	/**
	 * Both side buttons get the noimg background, so only the title shows. Leaving still works
	 * through the back key in onKeyDown.
	 */
	private void setActionbar(){
		
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		
		TextView title=(TextView)getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn=(Button)getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn=(Button)getActionBar().getCustomView().findViewById(R.id.go);
		title.setText(R.string.title_setting_ta);
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.noimg);
		
	}
	
/**
 * Reads from the "account" preferences, not "db_runnii", and returns null if no token was stored.
 * GetAccount sends the value unchanged.
 */
private String getToken(){
		
		SharedPreferences lang = getSharedPreferences("account", Context.MODE_PRIVATE);
		String token = lang.getString("token", null);
		return token;
	}
	/**
	 * Each call builds a new tracker and sends one button event whose label is the given action.
	 */
	public void setEvent(String action){
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Button")
	    .setAction("BePig_button")
	    .setLabel(action)
	    .build());
	}
	/**
	 * commit writes synchronously. to_main relies on this to reset "bepig" before it starts the
	 * next screen.
	 */
	public void input_Int(String key,int data){
		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putInt(key, data);
		editor.commit();
		}
	/**
	 * The data argument plays no part; a missing key yields 0.
	 */
	public int output_int(String key,int data){
		SharedPreferences lang = getSharedPreferences("db_runnii", Context.MODE_PRIVATE);
		int l = lang.getInt(key, 0);
		return l;
	}
	private void show_info(int data){
		Toast.makeText(getApplicationContext(),data,Toast.LENGTH_SHORT).show();	
	}
	private void setGA(String ly){
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.setScreenName(ly);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	public void show_info(String data){
		Toast.makeText(getApplicationContext(),data,Toast.LENGTH_SHORT).show();	
	}
	private int get_Lang(){
		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		int Langis=sharedata.getInt("lang", 0);
		return Langis;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the cancel button: it logs "bePig_cancel", goes to the main
		// screen and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			setEvent("bePig_cancel");
			to_main();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	@Override 
	protected void onDestroy() { 

	    super.onDestroy(); 
	}
	
	/**
	 * Lays out views by absolute margins on a 720x1280 design grid through view_normal and
	 * view_circle. Later addView calls draw on top of earlier ones, so the header bar covers the
	 * top of the full background.
	 */
	private void getInfo(){	
		
		ImageView bg1=new ImageView(this);
		bg1.setBackgroundResource(R.drawable.bg_pushrunner);
		 // view_normal takes its four arguments as left, top, width and height, so this background
		 // covers 720x1080 design units from the corner.
		 bg1.setLayoutParams(view_normal(0,0, 720, 1080));
		frame.addView(bg1);
		
		ImageView bg=new ImageView(this);
		 bg.setBackgroundColor(Color.rgb(73, 187, 158));
		 bg.setLayoutParams(view_normal(0,0, 720, 130));
		frame.addView(bg);
		
		ImageView bg_h=new ImageView(this);
		// The 200-unit holder at (260,30) frames the 180-unit picture at (270,40), leaving a
		// 10-unit border on every side.
		bg_h.setLayoutParams(view_circle(260,30, 200, 200));
		bg_h.setBackgroundResource(R.drawable.bg_holder);
		frame.addView(bg_h);

		// The placeholder picture stays until SaveImageguess replaces it with the downloaded one.
		InputStream is2 = this.getResources().openRawResource(R.drawable.pic_nobody_v1);
		Bitmap bg2= BitmapFactory.decodeStream(is2,null,getBitmapOptions(1));
		try { is2.close(); } catch (IOException e) { e.printStackTrace(); }
		pic=new ImageView(this);
		pic.setLayoutParams(view_circle(270,40, 180, 180));
		pic.setImageBitmap(bg2);
		frame.addView(pic);
		
		name=new TextView(this);
		// Name and target start blank and are filled by mHandler_account.
		name.setText(" ");
		name.setGravity(Gravity.CENTER);
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
		name.setLayoutParams(view_normal(0, 240, 720, 100));
		frame.addView(name);
		
		TextView  cont=new TextView(this);
		cont.setLayoutParams(view_circle(110, 325, 500, 100));
		cont.setText(R.string.content_setting_ta);
		cont.setTextColor(Color.GRAY);
		cont.setGravity(Gravity.CENTER);
		cont.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		frame.addView(cont);
		
		target=new TextView(this);
		target.setLayoutParams(view_circle(210, 475, 300, 120));
		target.setGravity(Gravity.CENTER);
		target.setTypeface(target.getTypeface(), Typeface.BOLD);
		target.setTextSize(TypedValue.COMPLEX_UNIT_DIP,50);
		target.setText(" ");
		
		
		
		
		TextView tv2=new TextView(this);
		tv2.setLayoutParams(view_circle(0, 620, 720,45));
		tv2.setGravity(Gravity.CENTER);
		tv2.setText(R.string.index_match_target);
		tv2.setTextColor(Color.rgb(73, 187, 158));
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		
		 
		 
		frame.addView(target);
		frame.addView(tv2);
		
		final Button add=new Button(this);
		add.setLayoutParams(view_circle(110, 520, 60, 60));
		add.setBackgroundResource(R.drawable.btn_postiive);
		add.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            	
            	// Steps up by 5 and clamps at 100. For example, 97 becomes 100 instead of 102, and
            	// 100 stays 100.
            	if((ta_dist_km+5)>100){
            		ta_dist_km=100;
            		target.setText(ta_dist_km+" K");
            	}else{
            		ta_dist_km=ta_dist_km+5;
            		target.setText(ta_dist_km+" K");
            	}
            	
            }

        });
		frame.addView(add);
		
		
		final Button neg=new Button(this);
		neg.setLayoutParams(view_circle(560, 520, 60, 60));
		neg.setBackgroundResource(R.drawable.btn_negative);
		neg.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            	
            	// Steps down by 5. For example, 12 becomes 7, while 5 or less becomes 0 and shows
            	// the no-target text instead of "0 K", so the value never goes negative.
            	if((ta_dist_km-5)>0){
            		ta_dist_km=ta_dist_km-5;
            		target.setText(ta_dist_km+" K");
            	}else{
            		ta_dist_km=0;
            		target.setText(R.string.btn_notarget);
            	}
            	
            }

        });
		frame.addView(neg);
		
		
		
        }
	
	/**
	 * Called only from mHandler_account after an account was parsed, so the confirm action cannot
	 * run before host_account is set.
	 */
	private void setButton(){
		Button btn_cancel=new Button(this);
		btn_cancel.setText(R.string.btn_next_one);
		btn_cancel.setBackgroundResource(R.drawable.btn_no1);
		btn_cancel.setTextColor(Color.WHITE);
		btn_cancel.setGravity(Gravity.CENTER);
		btn_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		btn_cancel.setLayoutParams(view_circle(40,800, 300, 120));
		btn_cancel.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            	setEvent("bePig_cancel");
            	to_main();
            	
            }

        });
		frame.addView(btn_cancel);
		
		Button btn_ok=new Button(this);
		btn_ok.setText(R.string.btn_open_match);
		btn_ok.setBackgroundResource(R.drawable.btn_yes1);
		btn_ok.setTextColor(Color.WHITE);
		btn_ok.setGravity(Gravity.CENTER);
		btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		btn_ok.setLayoutParams(view_circle(380, 800, 300, 120));
		btn_ok.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            	setEvent("bePig_join");
            	insertNiceRunner();
            	
            }

        });		
		frame.addView(btn_ok);
			
	}
	
	/**
     * Decode options using the given sample size.
     */
private static BitmapFactory.Options getBitmapOptions(int sc) {
        

        BitmapFactory.Options options = new BitmapFactory.Options();
        // These flags let the system reclaim decoded pixel memory on older platforms; Android 5.0
        // and later ignore them.
        options.inPurgeable = true;
        options.inInputShareable=true;
        // A value of 1 decodes at full size, and 2 halves each dimension, which keeps a quarter of
        // the pixels.
        options.inSampleSize=sc;

        return options;
    }

/**
 * Sends {"account":{"serialNo":id},"token":token} through HttpUtile.sendJsonContent on a new
 * thread. The "account" field of the reply goes to mHandler_account as text, so views are only
 * touched on the main thread. On any exception the error is printed, no message is sent, and the
 * screen keeps its placeholders with no buttons.
 */
private void GetAccount(final int id){
	
	Thread td=new Thread(new Runnable(){
		public void run(){
			URL_Table url=new URL_Table();
			String path = url.getAccountbyIDwithToken();
			HashMap<String, Object> dataAccount = new HashMap<String, Object>();
			dataAccount.put("serialNo",id);
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			String token=getToken();
			dataMap.put("account",dataAccount);
			 dataMap.put("token",token);
	        Gson g =new Gson();
	    	String jst = g.toJson(dataMap);
	    	Bundle myBundle = new Bundle();
	    	
			try {
				String activeResult=HttpUtile.sendJsonContent(path, jst);
				JSONObject jObject = new JSONObject(activeResult);
				// If the field holds JSON null, getString gives the text "null", which the handler
				// checks for.
				String data = jObject.getString("account");
				
				if(activeResult!=null){
				myBundle.putString("response", data);
				}
				Message msg = new Message();
                msg.setData(myBundle);
                // The handler was created on the main thread as a field, so handleMessage runs
                // there.
                mHandler_account.sendMessage(msg);
				}catch (Exception e) {
					e.printStackTrace();
				}
		}

	});td.start();
		
	
}

/**
 * A null path sets the bundled placeholder at once. Otherwise an AsyncTask downloads the image at
 * sample size 2 and sets it in onPostExecute, back on the main thread.
 */
private void SaveImageguess(String path){
	if(path==null){
		InputStream is2 = this.getResources().openRawResource(R.drawable.pic_nobody_v1);
		Bitmap bg2= BitmapFactory.decodeStream(is2,null,getBitmapOptions(1));
		try { is2.close(); } catch (IOException e) { e.printStackTrace(); }
		pic.setImageBitmap(bg2);
		
	}else{
	AsyncTask<String, Void, Bitmap> t=new AsyncTask<String, Void, Bitmap>(){

		@Override
		protected Bitmap doInBackground(String... params) {
			
			return getBitmapFromURL(params[0],2);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			
			pic.setImageBitmap(result);
			 super.onPostExecute(result);
		}
	};t.execute(path); 
	}
}

/**
 * Opens the URL, decodes the stream with the given sample size and passes the result through
 * BitmapCircle.toRoundBitmap. On IOException it returns the bitmap as far as it got, possibly
 * null. The connection is disconnected in finally either way.
 */
private static Bitmap getBitmapFromURL(String imageUrl,int sc)

    {

          Bitmap bitmap = null;

          HttpURLConnection connection = null;

          try

          {

                 URL url = new URL(imageUrl);

                 

                 connection = (HttpURLConnection) url.openConnection();

                 connection.setDoInput(true);

                 connection.connect();

                 InputStream input = connection.getInputStream();

                 

                 bitmap = BitmapFactory.decodeStream(input,null,getBitmapOptions(sc));
                 input.close();
                 BitmapCircle bc =new BitmapCircle();
                 bc.toRoundBitmap(bitmap);
                 bitmap = bc.toRoundBitmap(bitmap);
                 

          }catch (IOException e)

          {

                 // Log exception

                 e.printStackTrace();

          }finally

          {

                 if (connection != null) {
                        connection.disconnect();
                 }

          }

          return bitmap;

    }	
/**
 * Resets "bepig" to 0, opens runnii_main and finishes this activity, so going back does not return
 * here.
 */
public void to_main(){
	input_Int("bepig", 0);
	Intent intent = new Intent();
	intent.setClass(this, runnii_main.class);
	startActivity(intent);
	this.finish();
}
	/*getData*/
	private Handler mHandler_account=new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	     super.handleMessage(msg);
	     String js_account = msg.getData().getString("response");
	     // A reply of "null" means no account was found, and every view keeps its placeholder.
	     boolean bl=js_account.equalsIgnoreCase("null");
	     try{
	     if(bl==false){
	  	   Gson gson=new Gson();
	 		Account account=gson.fromJson(js_account, Account.class);
	 		SaveImageguess(account.getImage());
	 		name.setText(account.getName());
	 		host_account=account;
	 		ta_dist_m=account.getAverageDistance();
	 		ta_dist_km=ta_dist_m/1000;
	 		
	 		// The check uses metres, not kilometres. For example, 800 m is non-zero, so the screen
	 		// shows "0 K" rather than the no-target text.
	 		if(account.getAverageDistance()==0){
	 			target.setText(R.string.btn_notarget);
	 		}else{
	 			target.setText(ta_dist_km+" K");
	 		}
	 		
	 		setButton();	 	 
	     }
	     }catch (Exception e) {
	    	 System.out.println(e.getMessage());
		} 
	     }
	    };
	
	/**
	 * The "host" value is a decimal integer string. Without one the id is 0, which no account
	 * has, so the screen keeps its placeholders and no buttons.
	 */
	private int getHost() {
		SharedPreferences lang = getSharedPreferences("account",
				Context.MODE_PRIVATE);
		String host0 = lang.getString("host", "0");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
		/**
		 * Adds 4000 to the level (1200 becomes 5200) and writes the target back in metres (15
		 * becomes 15000). Because kilometres are whole numbers, an untouched 7500 m is saved as
		 * 7000. The post runs on a new thread and opens the main screen only if it raises no
		 * exception; a failure is swallowed and the screen stays.
		 */
		private void insertNiceRunner(){
			int number=host_account.getLevel();
			int newLevel=number+4000;
			host_account.setLevel(newLevel);
			host_account.setAverageDistance(ta_dist_km*1000);
			final HashMap<String, Object> dataMap = new HashMap<String, Object>();
			// The fixed date pattern controls how any Date fields of Account are written into the
			// JSON.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			dataMap.put("account", host_account);
			final String jsonString = gson.toJson(dataMap);
			Thread td=new Thread(new Runnable(){
				public void run(){
					URL_Table url = new URL_Table();
					String path = url.upDateAccountwithToken();
					Bundle myBundle = new Bundle();
					
					try {
						HttpUtile.getHtmlByPost(path,jsonString);
						to_main();
		 		    
					} catch (Exception e) {

					}
				}

			});td.start();
		}
		/**
		 * Posts any object under the "account" key to the same update path, then opens the main
		 * screen on success.
		 */
		private void UpDateAccountforStartCouple(Object a) {
			final Object account=a;
			final HashMap<String, Object> dataMap = new HashMap<String, Object>();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			dataMap.put("account", account);
			final String jsonString = gson.toJson(dataMap);
		
			Thread td=new Thread(new Runnable(){
				
				public void run(){
					URL_Table url = new URL_Table();
					String path = url.upDateAccountwithToken();
					
					
					try {
						HttpUtile.getHtmlByPost(path,jsonString);
						to_main();
		 		    
					} catch (Exception e) {

					}
				}

			});td.start();
		}
	/**
	 * Caches the full display size in pixels, which every later layout helper scales from.
	 */
	private void findview(){
		
		frame=(FrameLayout)findViewById(R.id.content_frame);		
		DisplayMetrics dm = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(dm);
          
          dm_w=dm.widthPixels;
          dm_h=dm.heightPixels;
          
	}
		/* 自動螢幕像素轉換*/
		private ViewGroup.LayoutParams view_circle(int time,int x,int width,int height){
	          FrameLayout.LayoutParams hh = new FrameLayout.LayoutParams(
	                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            double getx=dm_w/720d,gety=dm_h/1280d; 
	            
	            hh.leftMargin = (int)(time*getx);
	            hh.topMargin = (int)(x*gety);
	            hh.width= (int)(width*getx);
	            hh.height= (int)(height*getx);
	              
	            return hh;
	        }
	        private ViewGroup.LayoutParams view_normal(int time,int width,int topmar,int leftmar){
	            FrameLayout.LayoutParams use_ttm = new FrameLayout.LayoutParams(
	                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            
	            double getx=dm_w/720d,gety=dm_h/1280d;
	            
	            use_ttm.leftMargin = (int)(time*getx);
	            use_ttm.topMargin =(int)(width*gety);
	            
	            // Unlike view_circle, height uses the vertical ratio, so these views stretch with
	            // the screen's aspect ratio.
	            use_ttm.width= (int)(topmar*getx);
	            use_ttm.height= (int)(leftmar*gety);
	            return use_ttm;
	        }
}
