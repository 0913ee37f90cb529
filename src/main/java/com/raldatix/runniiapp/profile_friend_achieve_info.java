/*
 * Shows one achievement posted by a friend as a card with a photo, a distance and time line, the
 * date, a note, a like count and a comment count, plus like and comment buttons. onCreate first
 * binds the layout views and reads the screen size. It then adds absolutely positioned views to a
 * FrameLayout, scaled from a 720x1280 design, and only after that parses the intent extras,
 * because parsing writes into those views. Network calls run on plain threads and return JSON
 * strings through Handlers created with the activity, so the UI updates happen on the main thread.
 * Images load through AsyncTasks. Fields such as achieveNo, note, img_url and host_name are filled
 * during loading and read later when the comment or profile screen is opened.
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
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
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
import com.raldatix.bean.AchievementsId;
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

public class profile_friend_achieve_info extends Activity {
	private int langIs;
	private Lang lang;
	private FrameLayout frame;
	private Button edit, profile_btn, btn_status;
	private TextView name, show_note,show_like, dd,a_title, show_title;
	private ImageView pic, show_img,show_like_icon;
	private String date, host_name, note, record, title;
	private int like, time;
	private String img_url = null;
	private ProgressBar ProgressBar;
	private AchievementsId achId;
	private int achieve_account,dist, page,type,achieveNo;
	/**
	 * Static, so it is shared by every instance of this activity. findview sets it to 2 on screens
	 * narrower than 700 px, otherwise 1, and getBitmapFromURL2 uses it as the decode sample size.
	 */
	static private int size = 1;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The order matters: findview must bind frame, show_note and the screen size before
			// Content and like build views with them. GetParameter runs last because it fills
			// show_title, a_title and the like views created by the earlier calls.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.profile_achieve_info2);
			GA("profile_achieve_friend_info");
			lang = new Lang();
			langIs = get_Lang();
			findview();
			setActionbar();
			Content();
			like();
			GetParameter();
			
		}//end onCreate

		
		/**
		 * Adds the device time zone's offset at that instant to the epoch millis and returns a
		 * Calendar in that zone holding the shifted time. For example, with a +8h offset an
		 * instant whose fields read 23:00 comes back reading 07:00 the next day, so the day, month
		 * and year that GetParameter takes from it can move forward.
		 */
		private Calendar showDateFromGMT(Date date)
		{
			Calendar end_fromsystem = Calendar.getInstance();
			end_fromsystem.setTime(date);

			//get Local Time
			Calendar loc_id = Calendar.getInstance();
			TimeZone zone_id = loc_id.getTimeZone();

			//convert GMT Time to Local Time
			long gmtTime=end_fromsystem.getTime().getTime();
			long timezoneAlteredTime = gmtTime+TimeZone.getTimeZone(zone_id.getID()).getOffset(gmtTime);
			Calendar loc_end = Calendar.getInstance(TimeZone.getTimeZone(zone_id.getID()));
			loc_end.setTimeInMillis(timezoneAlteredTime);
			
			return loc_end;
		}
		
		private void GA(String g) {
			// Get tracker.

			Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");

			// Set screen name.

			t.setScreenName(g);

			// Send a screen view.

			t.send(new HitBuilders.AppViewBuilder().build());
		}

		/**
		 * Reads the language index from the "db_runnii" preferences, falling back to 0. Lang uses
		 * it to pick label text, as in CommitCount.
		 */
		private int get_Lang() {
			SharedPreferences shapref = this.getSharedPreferences("db_runnii",
					Context.MODE_PRIVATE);
			int Langis = shapref.getInt("lang", 0);
			return Langis;
		}
		
		/**
		 * The "achieve" extra is a JSON object whose "achieve" field is itself a JSON string. Gson
		 * parses that inner string into Achievements using the "yyyy-MM-dd HH:mm:ss" date pattern.
		 * A JSONException is only printed, and it leaves the card unfilled.
		 */
		private void GetParameter() {
			Bundle bundle = this.getIntent().getExtras();
			String achieve = bundle.getString("achieve");
			page = bundle.getInt("page");
			JSONObject json;
			try {
				json = new JSONObject(achieve);
				 String ahi = json.getString("achieve");
				 Gson gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				Achievements ach = gson.fromJson(ahi, Achievements.class);				 
				Calendar day=showDateFromGMT(ach.getId().getTimes());
				int d = day.get(Calendar.DATE);
				int m = day.get(Calendar.MONTH) + 1;
				int y = day.get(Calendar.YEAR);
				// Starts the background like-count request. Its result arrives later through
				// mHandler_like.
				GetLike(ach);
				title = ach.getTitle();
				a_title.setText(title);
				record = ach.getRecord();
				date = y + "/" + m + "/" + d;
				note = ach.getNote();
				dist = ach.getDistance();
				type = ach.getType();
				achieve_account = ach.getId().getAccountSerialNo();
				achieveNo = ach.getAchievementNo();
				time = ach.getDuration();
				int id = ach.getId().getAccountSerialNo();
				achId = ach.getId();
				dd.setTextColor(Color.GRAY);
				dd.setText(date);	
				// Type 3 achievements also show a rank badge built from the record text.
				if (type == 3) {
				rank(record);
				}
				// The like button is added only when the achievement belongs to an account other
				// than the signed-in host.
				if(id!=getHost())
				{
				likebtn();
				}
				// GetAccount and GetForumCount fill the owner's name and picture and the comment
				// count asynchronously, through mHandler_account and forum_list.
				GetAccount(id);
				show_note.setText(note);			
				GetForumCount(ach.getAchievementNo());
				msgbtn();
				info(dist, time);
				showImg(ach.getImageUrl());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	/**
	 * Downloads the image on the calling thread, decodes it with the given sample size and returns
	 * a round-cropped copy. It returns null if an IOException occurs.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl,int scare) {
		Bitmap bm = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input, null,
					getBitmapOptions(scare));
			input.close();
			BitmapCircle bc = new BitmapCircle();
			bm = bc.toRoundBitmap(myBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bm;
	}
	
	/**
	 * The host id is stored as a string under "host" in the "account" preferences and parsed to an
	 * int here.
	 */
	public int getHost() {
		SharedPreferences shap = getSharedPreferences("account",
				Context.MODE_PRIVATE);
		int host_id = Integer.parseInt(shap.getString("host", "eer"));
		return host_id;
	}
		
		/**
		 * Adds a badge background and the record text over it. Nothing is added when the text has
		 * two characters or fewer.
		 */
		private void rank(String text) {
			if (text.length() > 2) {
				ImageView bg_dist = new ImageView(this);
				LayoutParams distance = view_circle(480, 700, 240, 70);
				bg_dist.setLayoutParams(distance);
				bg_dist.setBackgroundResource(R.drawable.bg_rank);
				frame.addView(bg_dist);

				TextView show_druation = new TextView(this);
				LayoutParams unit3 = view_normal(575, 715, 200, 60);
				show_druation.setLayoutParams(unit3);
				show_druation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				show_druation.setGravity(Gravity.LEFT);
				show_druation.setTextColor(Color.WHITE);
				show_druation.setText(text);
				show_druation.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/trade.ttf"));
				frame.addView(show_druation);
			}		
		}

		private String getToken()
		{
			SharedPreferences shap = getSharedPreferences("account", Context.MODE_PRIVATE);
			String token = shap.getString("token", null);
			return token;
		}
		
		/**
		 * Adds the main photo area, the white strip under it, the title line with its distance
		 * icon, and a divider. showImg and info fill show_img and show_title later.
		 */
		private void Content() {

		
			show_img = new ImageView(this);
			// view_circle scales height by the width factor, so this square stays square. On a
			// 480x800 screen it becomes 480x480 at top margin 71.
			LayoutParams img_img = view_circle(0, 115, 720, 720);
			show_img.setLayoutParams(img_img);
			show_img.setBackgroundColor(Color.WHITE);
			frame.addView(show_img);

			ImageView bg = new ImageView(this);
			LayoutParams bg_bg = view_circle(0, 840, 720, 100);
			bg.setLayoutParams(bg_bg);
			bg.setBackgroundColor(Color.WHITE);
			frame.addView(bg);

			show_title = new TextView(this);
			show_title.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/trade.ttf"));
			LayoutParams distance_title = view_normal(105, 855, 350, 60);
			show_title.setLayoutParams(distance_title);
			show_title.setGravity(Gravity.LEFT);
			show_title.setTextColor(Color.rgb(73, 187, 158));
			show_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			frame.addView(show_title);

			ImageView icon = new ImageView(this);
			LayoutParams distance_icon = view_circle(40, 850, 60, 60);
			icon.setLayoutParams(distance_icon);
			icon.setBackgroundResource(R.drawable.icon_distance_green);
			frame.addView(icon);

			ImageView line = new ImageView(this);
			LayoutParams line2 = view_normal(40, 927, 640, 2);
			line.setLayoutParams(line2);
			line.setBackgroundColor(Color.rgb(220, 220, 220));
			frame.addView(line);

			show_note.setTextColor(Color.GRAY);
		}

		/**
		 * Builds the like icon and count label. The icon stays transparent until mHandler_like or
		 * a tap shows the filled heart.
		 */
		private void like() {
			show_like_icon  = new ImageView(this);
			LayoutParams like_icon = view_circle(40, 945, 25, 21);
			show_like_icon.setLayoutParams(like_icon);
			show_like_icon.setBackgroundResource(R.drawable.noimg);
			frame.addView(show_like_icon);
			show_like = new TextView(this);
			show_like.setText(" ");
			LayoutParams like_count = view_circle(75, 941, 110, 30);
			show_like.setLayoutParams(like_count);
			show_like.setGravity(Gravity.LEFT);
			show_like.setTextColor(Color.rgb(73, 187, 158));
			show_like.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			frame.addView(show_like);
		}
		
		/**
		 * Called only when the comment count is non-zero.
		 */
		private void CommitCount(int count) {
			TextView show_count = new TextView(this);
			show_count.setText(lang.viwe(langIs)+" "+count+" "+lang.comments(langIs));
			LayoutParams height_count = view_circle(180, 941, 300, 30);
			show_count.setLayoutParams(height_count);
			show_count.setGravity(Gravity.LEFT);
			show_count.setTextColor(Color.rgb(73, 187, 158));
			show_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			frame.addView(show_count);	
			
			// A transparent button laid over the same rectangle as the count text, so tapping the
			// count opens the comment screen.
			Button btn = new Button(this);
			btn.setBackgroundResource(R.drawable.noimg);
			LayoutParams btn_btn = view_circle(180, 941, 300, 30);
			btn.setLayoutParams(btn_btn);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					to_Profile_Forum();				
				}});
			frame.addView(btn);
		}
	
	private void msgbtn()
	{
	    Button msg_icon = new Button(this);
		LayoutParams button_msg = view_normal(625, 850, 60,60);
		msg_icon.setLayoutParams(button_msg);
		msg_icon.setBackgroundResource(R.drawable.btn_commit);
		msg_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				to_Profile_Forum();
			}});
		frame.addView(msg_icon);
	}
	
	private void likebtn()
	{		
		Button like_icon = new Button(this);
		LayoutParams button_like = view_circle(555, 855, 60, 50);
		like_icon.setLayoutParams(button_like);
		like_icon.setBackgroundResource(R.drawable.btn_like);
		like_icon.setOnClickListener( new OnClickListener(){

		@Override
		public void onClick(View v) {
			addLike();
			like++;
			show_like_icon.setBackgroundResource(R.drawable.icon_like2);
			// Pivot type 1 is RELATIVE_TO_SELF, so the icon grows to 140% around its own centre
			// for half a second.
			ScaleAnimation scaleanimation = new ScaleAnimation(1, 1.4f, 1, 1.4f, 1, 0.5f, 1, 0.5f);
			scaleanimation.setDuration(500);
			show_like_icon.startAnimation(scaleanimation);
			show_like.setText(like+" Like");
		}});
		frame.addView(like_icon);
	}
		
		/**
		 * The distance is in metres and is shown in km through UnitTrans. The time is in seconds
		 * and is split into h:mm:ss. For example, 3725 s gives hour 1, remainder 125, minutes 2
		 * and seconds 5, shown as "1:02:05".
		 */
		private void info(int distance, int time) {
			UnitTrans tran = new UnitTrans();
			String d = Float.toString(tran.MeterToKm(distance)) + "km";
			int hour = time / 3600;
			int sec = time % 3600;
			int duration_min = sec / 60;
			int duration_s = sec % 60;
			String min = null, sc = null;
			if (duration_min < 10) {
				min = "0" + duration_min;
			} else {
				min = Integer.toString(duration_min);
			}
			if (duration_s < 10) {
				sc = "0" + duration_s;
			} else {
				sc = Integer.toString(duration_s);
			}
			// With no distance, the title line shows the achievement title instead of the stats.
			if (distance == 0) {
				show_title.setText(title);
			} else {
				show_title.setText(d + " | " + hour + ":" + min + ":" + sc);
			}
		}

		/**
		 * POSTs a JSON body holding only the achievement id to the get-by-id endpoint. The
		 * "achievements" field of the reply is passed to mHandler_like as the "response" string,
		 * and any failure is only printed.
		 */
		private void GetLike(final Achievements ach) {
			Thread thread = new Thread(new Runnable() {
		
				@Override
				public void run() {
					URL_Table url = new URL_Table();
					Bundle myBundle = new Bundle();
					String path = url.getAchievementsById();
					HashMap<String,Object> datamap = new HashMap<String,Object>();
					Achievements achieve = new Achievements();
					achieve.setId(ach.getId());
					datamap.put("achievements", achieve);
					Gson g = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String serilno = g.toJson(datamap);
					try {
						String jsonString = HttpUtile.getHtmlByPost(path,serilno);
						JSONObject json = new JSONObject(jsonString);
						String data = json.getString("achievements");
						if (jsonString != null) {
							myBundle.putString("response", data);
						} else {
							myBundle.putString("response", "null");
						}
						Message msg = new Message();
						msg.setData(myBundle);
						mHandler_like.sendMessage(msg);
						
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			});thread.start();

		}
		
		/**
		 * Created while the activity is built, so it runs on the main thread. A non-zero heart
		 * count switches to the filled icon and shows the count. like is always reset to the
		 * server value, and parse errors are swallowed.
		 */
		private Handler mHandler_like = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				Bundle data = msg.getData();
				String jsoninfo = data.getString("response");
				try {
					Gson gson = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					Achievements achievements = gson.fromJson(jsoninfo,Achievements.class);
					if(achievements.getHeart()!=0)
					{
						show_like_icon.setBackgroundResource(R.drawable.icon_like2);
						show_like.setText(achievements.getHeart()+" Like");
					}			

					like = achievements.getHeart();

				} catch (Exception e) {

				}

			}
		};
		
		/**
		 * Sends the account serial number together with the stored token, and passes the "account"
		 * object of the reply to mHandler_account as a JSON string.
		 */
		private void GetAccount(final int id) {

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					URL_Table u = new URL_Table();
					String path = u.getAccountbyIDwithToken(); 
					HashMap<String,Object> account = new HashMap<String,Object>();
					account.put("serialNo", id);
					HashMap<String,Object> dataMap = new HashMap<String,Object>();
					dataMap.put("account", account);
					dataMap.put("token", getToken());
					Gson g = new Gson();
					String jst = g.toJson(dataMap);
					Bundle myBundle = new Bundle();
					try {
						String activeResult = HttpUtile.sendJsonContent(path,
								jst);
						JSONObject json = new JSONObject(activeResult);
						String data = json.getString("account");					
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
		 * Shows the owner's name and picture and keeps the image URL and name for
		 * to_Profile_Forum. The profile button is wired only when the extras gave page 1, and it
		 * passes the raw account JSON on to Profile_friend.
		 */
		private Handler mHandler_account = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				Bundle data = msg.getData();
				final String jsonstring = data.getString("response");

				if (!jsonstring.equalsIgnoreCase("null")) {
					try {
						Gson gson = new Gson();
						final Account account = gson.fromJson(jsonstring, Account.class);
						name.setText(account.getName());
						userpic(account.getImage());
						img_url = account.getImage();				
						host_name = account.getName();
						if(page == 1)
						{
						profile_btn.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View arg0) {
								to_profile(account.getSerialNo(), jsonstring);						
							}
							
						});
							if (account.getCoupleSerialNo() != 0) {
								btn_status.setText(" ");
								btn_status.setBackgroundResource(R.drawable.noimg);
							}
							else
							{
							    btn_status.setText(" ");
							    btn_status.setBackgroundResource(R.drawable.noimg);	
							}
						}
					} catch (Exception e2) {
						System.out.println(e2.getMessage());
					}
				}
			}
		};

		/**
		 * Downloads the first URL in the background and shows a round-cropped copy in the given
		 * ImageView.
		 */
		private class DownloadImageTaskCircle extends
				AsyncTask<String, Void, Bitmap> {
			ImageView bmImage;

			public DownloadImageTaskCircle(ImageView bmImage) {
				this.bmImage = bmImage;
			}

			protected Bitmap doInBackground(String... urls) {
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
				BitmapCircle c = new BitmapCircle();
				bmImage.setImageBitmap(c.toRoundBitmap(result));
			}
		}

		/**
		 * Works like the two-argument version with a fixed sample size of 2.
		 */
		private static Bitmap getBitmapFromURL(String imageUrl) {
			Bitmap bm = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(imageUrl);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				Bitmap myBitmap = BitmapFactory.decodeStream(input, null,
						getBitmapOptions(2));
				input.close();
				BitmapCircle bc = new BitmapCircle();
				bc.toRoundBitmap(myBitmap);
				bm = bc.toRoundBitmap(myBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return bm;
		}
		
		/**
		 * Downloads and decodes without cropping, using the screen-dependent static size as the
		 * sample size.
		 */
		private static Bitmap getBitmapFromURL2(String imageUrl) {
			Bitmap bm = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(imageUrl);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bm = BitmapFactory.decodeStream(input, null,
						getBitmapOptions(size));
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return bm;
		}

		/**
		 * inSampleSize 2 halves each dimension, which keeps a quarter of the pixels. A value of 1
		 * decodes at full size.
		 */
		public static BitmapFactory.Options getBitmapOptions(int scale) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inSampleSize = scale;
			return opts;
		}

		/**
		 * A null URL shows the bundled placeholder decoded at half size. Otherwise the picture is
		 * fetched off the main thread at half size, round-cropped, and set in onPostExecute.
		 */
		private void userpic(String imageUrl) {
			if (imageUrl == null) {
				InputStream background_png = getResources()
						.openRawResource(R.drawable.pic_nobody_v1);
				Bitmap myBitmap = BitmapFactory.decodeStream(background_png,
						null, getBitmapOptions(2));
				try { background_png.close(); } catch (IOException e) { e.printStackTrace(); }
				pic.setImageBitmap(myBitmap);
			} else {
				AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
					Bitmap bitmap=null;
					@Override
					protected Bitmap doInBackground(String... arg0) {
						bitmap = getBitmapFromURL(arg0[0],2);
						return bitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						pic.setImageBitmap(result);
						super.onPostExecute(result);
					}

				};
				task.execute(imageUrl);
			}
		}
		
		/**
		 * The server may send the literal string "null" for no image, so that value is treated
		 * like a missing URL. In both branches the progress bar is hidden once an image has been
		 * set.
		 */
		private void showImg(String imageUrl){
			  if(imageUrl == null || imageUrl.equalsIgnoreCase("null")){
					InputStream background_png = getResources().openRawResource(R.drawable.noimg);
					Bitmap myBitmap = BitmapFactory.decodeStream(background_png, null,
					getBitmapOptions(2));
					try { background_png.close(); } catch (IOException e) { e.printStackTrace(); }
					show_img.setImageBitmap(myBitmap);		  
					ProgressBar.setVisibility(View.INVISIBLE);
			  }
			  else{
					new DownloadImageTask(show_img).execute(imageUrl);			  
			  } 
			}	
		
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
						mIcon11 = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mIcon11;
			}

			/**
			 * Runs on the main thread. The progress bar is hidden even when the download failed
			 * and result is null.
			 */
			protected void onPostExecute(Bitmap result) {
				bmImage.setImageBitmap(result);
				ProgressBar.setVisibility(View.INVISIBLE);
			}
		}
		
		private void findview() {
			frame = (FrameLayout) findViewById(R.id.content_frame);
			profile_btn = (Button) findViewById(R.id.profile);
			pic = (ImageView) findViewById(R.id.img);
			name = (TextView) findViewById(R.id.name);
			btn_status = (Button) findViewById(R.id.status);
			dd = (TextView) findViewById(R.id.date);
			show_note = (TextView) findViewById(R.id.note);
			show_note.setAutoLinkMask(Linkify.ALL);
			ProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
			ProgressBar.setVisibility(View.VISIBLE);
			a_title = (TextView)findViewById(R.id.account);
			// The screen size read here drives all view_normal and view_circle scaling, so this
			// must run before any layout helper is called.
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		   dm_w = dm.widthPixels;
		   dm_h = dm.heightPixels;
		   if(dm_w < 700)
		   {
			   size = 2;
		   }
		   else
		   {
			   size = 1;
		   }
		}
		
		private void setActionbar() {
			getActionBar().setCustomView(R.layout.actionbar_title);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setDisplayShowCustomEnabled(true);
			TextView title_name = (TextView) getActionBar().getCustomView().findViewById(
					R.id.title);
			Button back_btn = (Button) getActionBar().getCustomView()
					.findViewById(R.id.back);
			edit = (Button) getActionBar().getCustomView()
					.findViewById(R.id.go);
			title_name.setText(" ");
			title_name.setTextColor(Color.WHITE);
			edit.setBackgroundResource(R.drawable.noimg);
			title_name.setBackgroundColor(Color.rgb(73, 187, 158));
			back_btn.setBackgroundResource(R.drawable.btn_titleback);
			back_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					to_Profile_main();
				}
				
			});
		}
		
		/**
		 * Reads the achievement again from the server, adds one to its heart count and hands the
		 * result to AchieveaddLike to save it. The count sent is therefore the server's value at
		 * the time of reading, plus one.
		 */
		private void addLike() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					URL_Table url = new URL_Table();
					Bundle myBundle = new Bundle();
					String path = url.getAchievementsById();
					HashMap<String, Object> datamap = new HashMap<String, Object>();
					Achievements achievement = new Achievements();
					achievement.setId(achId);
					datamap.put("achievements", achievement);
					Gson g = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String body = g.toJson(datamap);

					try {
						String jsonString = HttpUtile.getHtmlByPost(path, body);
						JSONObject json = new JSONObject(jsonString);
						String data = json.getString("achievements");

						Gson gson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						Achievements ahh = gson.fromJson(data, Achievements.class);
						ahh.setHeart(ahh.getHeart() + 1);
						AchieveaddLike(ahh);
					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			});
			thread.start();
		}
		
		/**
		 * POSTs the whole achievement to the update endpoint on another thread. The reply is
		 * placed in a local Bundle and not posted to any Handler.
		 */
		private void AchieveaddLike(final Achievements achievements) {

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Bundle myBundle = new Bundle();
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("achievements", achievements);
					URL_Table url = new URL_Table();
					String path = url.updateAchievewithToken();
					Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String jstring = g.toJson(dataMap);
					try {
						String jsonString = HttpUtile.getHtmlByPost(path, jstring);
						if (jsonString != null) {
							myBundle.putString("response", jsonString);
						} else {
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
		 * POSTs the achievement number to the comment-count endpoint and passes the raw reply to
		 * forum_list.
		 */
		private void GetForumCount(final int achievementNo) {

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					URL_Table u = new URL_Table();
					String path = u.getAchievementsForumCount();
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("achievementNo", achievementNo);
					Gson g = new Gson();
					String hostid = g.toJson(dataMap);
					Bundle myBundle = new Bundle();
					try {
						String data = HttpUtile.getHtmlByPost(path, hostid);			
						if (data != null) {
							myBundle.putString("response", data);
						} else {
							myBundle.putString("response", "null");
						}
						Message msg = new Message();
						msg.setData(myBundle);
						forum_list.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			});thread.start();
		}

		/**
		 * Reads the integer "result" from the reply. A count of 0 adds no comment label, and parse
		 * errors are only printed.
		 */
		private Handler forum_list = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				Bundle data = msg.getData();
				String jsonstring = data.getString("response");
				try {
					JSONObject json = new JSONObject(jsonstring);
					int count = json.getInt("result");
					if(count!=0)
					{
						CommitCount(count);
					}

				} catch (Exception e2) {
					System.out.println(e2.getMessage());
				}
			}
		};
		/**
		 * Maps design coordinates from a 720x1280 layout to pixels. x and width are scaled by
		 * screen width, y and height by screen height. On a 1080x1920 screen both factors are 1.5.
		 */
		private LayoutParams view_normal(int x, int y, int width, int heigth) {
			LayoutParams user = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			double getx = (double) dm_w/720;
			double gety = (double) dm_h/1280;
			user.leftMargin = (int) (x*getx);
			user.topMargin = (int) (y*gety);
			user.width = (int) (width*getx);
			user.height = (int) (heigth*gety);
			return user;
		}

		/**
		 * Same as view_normal, except that height is also scaled by the width factor, which keeps
		 * the width-to-height ratio for icons and square images.
		 */
		private LayoutParams view_circle(int x, int y, int width, int heigth) {
			LayoutParams user = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			double getx = (double) dm_w/720;
			double gety = (double) dm_h/1280;
			user.leftMargin = (int) (x*getx);
			user.topMargin = (int) (y*gety);
			user.width = (int) (width*getx);
			user.height = (int) (heigth*getx);
			return user;
		}
		/**
		 * Screen pixel size, set in findview and read by both layout helpers.
		 */
		private int dm_w,dm_h;
		private void to_Profile_main() {
			this.finish();
		}
		
		
		
		/**
		 * img_url and host_name stay null until mHandler_account has run, so an early tap sends
		 * nulls for them.
		 */
		private void to_Profile_Forum() {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("achievementno",achieveNo);
			bundle.putString("note",note);
			bundle.putString("img",img_url);
			bundle.putString("name",host_name);
			bundle.putInt("account",achieve_account);
			intent.setClass(this, profile_achieve_Forum.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
		private void to_profile(int id,String account) {
			Intent intent = new Intent();
			intent.setClass(profile_friend_achieve_info.this, Profile_friend.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putString("account", account);	
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
		/**
		 * Back closes this screen and reports the key as handled. Other keys go to the default
		 * handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean rc = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				to_Profile_main();
				rc = true;
			} else {
				rc = super.onKeyDown(keyCode, event);
			}
			return rc;
		}

	}
