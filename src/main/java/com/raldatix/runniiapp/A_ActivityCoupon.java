/*
 * Shows a single coupon on a screen built entirely in code on a FrameLayout, placing each view on
 * a 720x1280 reference grid scaled to the real display. onCreate first reads the display size,
 * then adds the fixed views, then parses the "coupon" and "product" JSON extras with Gson to fill
 * them in. The product type picks one of two layouts: a lottery layout whose START button plays a
 * frame animation, or an exchange layout that loads the product image and shows the discount text.
 * The mission name and coupon redemption each run on a worker thread and report back through a
 * main-thread Handler, and every exit path returns to the coupon list.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Coupon;
import com.raldatix.bean.Mission;
import com.raldatix.bean.Product;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class A_ActivityCoupon extends Activity{
	private FrameLayout frame;
	private Coupon coupon_info;
	private Product product_Info;
	private TextView tv_missionName,tv_shopName,tv_date,tv_productkcal,tv_productNmae;
	private ImageView img_product;
	private Button btn_exchange,btn_radom;
	/**
	 * Screen size in pixels, filled by findView; view_circle and view_normal divide by these, so
	 * they must be set before any layout method runs.
	 */
	private int dm_w, dm_h;
	private String couponInfo,productInfo;
	/**
	 * Type codes compared against Product.getType(); the exchange button branches on CODE, URL and
	 * URL_WITHACCOUNT, LOTTERY selects the animated layout, and any other type falls through to
	 * the confirm dialog.
	 */
	private static final int DISCOUNT_CASH = 1;
    private static final int DISCOUNT_PERCENT = 2;
    private static final int DISCOUNT_OTHER = 3;
    private static final int DISCOUNT_CODE = 4;
    private static final int DISCOUNT_URL = 5;
    private static final int DISCOUNT_LOTTERY = 6;
    private static final int DISCOUNT_URL_WITHACCOUNT = 7;
    
    /**
     * Assigned only in the lottery branch of GetParameter, from the pick_one background of
     * img_product.
     */
    AnimationDrawable rocketAnimation;

	
	/**
	 * The order matters: findView supplies frame and the screen size used by layout_basicView, and
	 * GetParameter writes text into the views that layout_basicView creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		findView();
		layout_basicView();
		GetParameter();
		
	}
	private void GetParameter() {
		Bundle bundle = this.getIntent().getExtras();
		couponInfo = bundle.getString("coupon");
		productInfo = bundle.getString("product");
		// Each extra is a JSON object wrapping the bean under its own key; the two parses sit in
		// separate try blocks so a malformed coupon does not stop the product from being shown.
		try {
		    String coupon = new JSONObject(couponInfo).getString("coupon");
		    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		    Coupon c = gson.fromJson(coupon , Coupon.class);
		    coupon_info = c;
		    // Only starts the request; the mission name is written into tv_missionName later by
		    // the GetMissionByMissionNo handler.
		    API_GetMissionByMissionNo(c.getMissionNo());    
		    Calendar end = Calendar.getInstance();
		    end.setTime(c.getEndDate());
		    int due_day = end.get(Calendar.DAY_OF_MONTH);
		    // Calendar.MONTH is zero-based, so one is added to get the calendar month.
		    int due_month = end.get(Calendar.MONTH)+1;
		    int due_year = end.get(Calendar.YEAR);
		    String date;
		    // Month and day are zero-padded to two digits, so year Y, month 3 and day 5 become
		    // "Y/03/05".
		    if(due_month < 10)	date = due_year+"/0"+due_month;
		    else date = due_year+"/"+due_month;
		    
		    if(due_day < 10) date += "/0"+due_day;
		    else date += "/"+due_day;
		    tv_date.setText(getText(R.string.index_due_date).toString()+": "+date);
		  }catch (JSONException e) {
			   e.printStackTrace();
		  }
		try {
		    String product = new JSONObject(productInfo ).getString("product");
		    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		    Product p = gson.fromJson(product , Product.class);
		    product_Info = p;
		    tv_productNmae.setText(p.getProductName());
		    tv_shopName.setText(p.getShopName());
		    // The cast below requires the pick_one drawable to be an animation list; the
		    // non-lottery branch loads the image asynchronously and adds the exchange button and
		    // discount text instead.
		    if(p.getType() == DISCOUNT_LOTTERY){
		    	layout_set_radomButton();
		    	img_product.setBackgroundResource(R.drawable.pick_one);
		    	rocketAnimation = (AnimationDrawable) img_product.getBackground();
		    }else{
		    	ImgLoader(p.getProductDetailImageUrl());
			    layout_setButton();
			    layout_setContent( p.getType() ,p.getDiscount());
		    }
		}catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	public void show_info(String s){
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reads the "host" string from the private "account" preferences and parses it as an int; when
	 * the key is absent the default "eer" is not numeric, so Integer.parseInt throws
	 * NumberFormatException.
	 */
	private int getHost() {
		SharedPreferences accountPreferences = getSharedPreferences("account", MODE_PRIVATE);
		String host0 = accountPreferences.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	/**
	 * Finishes this activity after starting the list, so the coupon screen is not left on the back
	 * stack.
	 */
	private void to_ActivityCouponList() {
        Intent intent1 = new Intent();
        intent1.setClass(A_ActivityCoupon.this, A_ActivityCouponList.class);
        startActivity(intent1);
        finish();
	}
	/**
	 * Creates the views shared by both layouts; view_circle keeps the product image square, while
	 * view_normal stretches the date and shop lines with the screen height.
	 */
	private void layout_basicView() {
		tv_missionName = new TextView(this);
		tv_missionName.setLayoutParams(view_circle(0, 20, 720, 60));
		tv_missionName.setText(" ");
		tv_missionName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,23);
		tv_missionName.setGravity(Gravity.CENTER);
		tv_missionName.setTextColor(Color.rgb(73,187, 158));
		frame.addView(tv_missionName);
		
		img_product = new ImageView(this);
		img_product.setLayoutParams(view_circle(230, 100, 260, 260));
		img_product.setBackgroundResource(R.drawable.noimg);
		frame.addView(img_product);
		
		tv_productNmae = new TextView(this);
		tv_productNmae.setLayoutParams(view_circle(0, 360, 720, 130));
		tv_productNmae.setGravity(Gravity.CENTER);
		tv_productNmae.setTextSize(TypedValue.COMPLEX_UNIT_DIP,23);
		frame.addView(tv_productNmae);
		
		tv_date = new TextView(this);
		tv_shopName = new TextView(this);
		
		if(dm_w < 700){
			tv_date.setLayoutParams(view_normal(120, 995, 480, 40));	
			tv_shopName.setLayoutParams(view_normal(120, 945, 480, 40));	
		}else{
			tv_date.setLayoutParams(view_normal(120, 1045, 480, 40));	
			tv_shopName.setLayoutParams(view_normal(120, 995, 480, 40));	
		}
	
		tv_date.setTextColor(Color.GRAY);
		tv_date.setGravity(Gravity.CENTER);
		tv_date.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		frame.addView(tv_date);
		
		tv_shopName.setTextColor(Color.GRAY);
		tv_shopName.setGravity(Gravity.CENTER);
		tv_shopName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		frame.addView(tv_shopName);
		
		
	}
	/**
	 * Shows the discount string as given, in the trade.ttf asset font, across the full reference
	 * width.
	 */
	private void layout_setContent(int t, String discount) {
		
		TextView dis_count = new TextView(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/trade.ttf");
		dis_count.setTypeface(font);
		dis_count.setLayoutParams(view_normal(0, 500, 720, 200));
		dis_count.setTextColor(Color.rgb(73,187, 158));
		dis_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP,80);
		dis_count.setText(discount);
		dis_count.setGravity(Gravity.CENTER);
		frame.addView(dis_count);
	}
	private void layout_set_radomButton() {
		
		btn_radom = new Button(this);
		// Narrow screens place the round button 60 reference units higher, matching the
		// layout_setButton rule.
		if(dm_w < 700){
			btn_radom.setLayoutParams(
					view_circle(135, 460, 450, 450));
		}else{
			btn_radom.setLayoutParams(
					view_circle(135, 520, 450, 450));
		}
		btn_radom.setBackgroundResource(R.drawable.btn_circle);
		btn_radom.setTextColor(Color.GRAY);
		btn_radom.setGravity(Gravity.CENTER);
		btn_radom.setText("START");
		btn_radom.setTextSize(TypedValue.COMPLEX_UNIT_DIP,40);
		btn_radom.setTextColor(Color.rgb(73,187, 158));
		btn_radom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// rocketAnimation is set whenever this button exists, because both are created
				// only in the lottery branch.
				rocketAnimation.start();
				
			}
		});
		frame.addView(btn_radom);
	}
	private void layout_setButton() {
	btn_exchange = new Button(this);
	
	if(dm_w < 700){
		btn_exchange.setLayoutParams(view_circle(120, 810, 480, 120));
	}else{
		btn_exchange.setLayoutParams(view_circle(120, 860, 480, 120));
	}
	btn_exchange.setBackgroundResource(R.drawable.btn_run_v1);
	btn_exchange.setTextColor(Color.WHITE);
	btn_exchange.setText(R.string.btn_exchange);
	btn_exchange.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	btn_exchange.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Code coupons show their detail text, URL coupons open the pay screen, and every
			// other type asks for confirmation before marking the coupon as used.
			if(product_Info.getType() == DISCOUNT_CODE ){
				Dialog_showText(coupon_info.getDetial());
			}else if(product_Info.getType() == DISCOUNT_URL){
				to_pay(coupon_info.getDetial(),coupon_info.getMissionNo());
			}else if(product_Info.getType() == DISCOUNT_URL_WITHACCOUNT){
				// detail holds "<url>,<parameter name>"; the account host id is the value
				String[] url = coupon_info.getDetial().split(",");
				// A detail of "P,id" with host 42 becomes "P?id=42"; a detail without a comma
				// leaves url[1] missing and throws ArrayIndexOutOfBoundsException.
				String url_string = new StringBuilder(url[0]).append("?").append(url[1]).append("=").append(getHost()).toString();
				to_pay(url_string,coupon_info.getMissionNo());
			}else{
				Dialog_confirm();
			}
		}
	});
	frame.addView(btn_exchange);
	}
	/**
	 * This activity is not finished here, so backing out of the pay screen returns to the coupon.
	 */
	private void to_pay(String url,int missionno) {
		Intent intent1 = new Intent();
		intent1.setClass(A_ActivityCoupon.this, A_ActivityforPay.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("missionno", missionno);
		intent1.putExtras(bundle);
	    startActivity(intent1);
		
	}
	/**
	 * Linkify.ALL turns any web address, email or phone number in the text into a tappable link;
	 * OK only dismisses the dialog.
	 */
	private void Dialog_showText(final String s) {
		final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		   
	    dialog.setContentView(R.layout.dialog_msg);
	    Button send = (Button) dialog.findViewById(R.id.button2);
	    TextView text = (TextView) dialog.findViewById(R.id.content);
	    text.setAutoLinkMask(Linkify.ALL);
	    text.setText(s);
	    text.setTextColor(Color.GRAY);
	    send.setText("OK");
	    send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
			}
		  });
	    dialog.show();
		
	}
	private void Dialog_confirm() {
		   final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		   
		    dialog.setContentView(R.layout.dialog_confirm_v1);
		    TextView title = (TextView) dialog.findViewById(R.id.title);
		    title.setText(R.string.message_confirmexchange);
		    Button send = (Button) dialog.findViewById(R.id.button1);
		    send.setText(R.string.btn_yes);
		    // Confirming sets status 2 and posts the update without closing the dialog; leaving
		    // the screen happens in the update_coupon handler once the post succeeds.
		    send.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					coupon_info.setStatus(2);
					API_updateCoupon(coupon_info);
					
				}
			  });
		    Button cancel = (Button) dialog.findViewById(R.id.button2);
		    cancel.setText(R.string.btn_no);
		    cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
					
				}
			  });
		    dialog.show();
		  }
	/*
	 * API
	 */
	private void API_GetMissionByMissionNo(final int missionNo){
		// Sends {"missionNo": n} to the mission URL on a plain thread and passes the "mission"
		// member back as a string, because the views may only be changed on the main thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
			    URL_Table url = new URL_Table();
			    Bundle myBundle = new Bundle();
			    String path = url.getMissionByMissionNo();
			    Map<String, Object> dataMap = new HashMap<String, Object>();
			    dataMap.put("missionNo", missionNo);
			    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			    String jst = g.toJson(dataMap);
			    try {
			    	    String jsonString = HttpUtile.getHtmlByPost(path,jst);
			    	    String  data = new JSONObject(jsonString).getString("mission");
	                    if(jsonString != null) myBundle.putString("response", data);
                        else myBundle.putString("response", "null");
	                    // The Handler field is created during construction on the main thread, so
	                    // handleMessage runs there.
	                    Message msg = new Message();
	                    msg.setData(myBundle);
	                    GetMissionByMissionNo.sendMessage(msg);
	                    
	                } catch (Exception e) {
	            	    e.printStackTrace();
	                }
			}
		});
		thread.start();
	}
	/**
	 * Decodes the mission JSON with the same date format used elsewhere and shows its name; the
	 * literal "null" marker is skipped, and decoding errors are only logged.
	 */
	private Handler GetMissionByMissionNo = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if(!jsonstring.equalsIgnoreCase("null")){
			  try {
				  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	              Mission m = gson.fromJson(jsonstring , Mission.class);
	              tv_missionName.setText(m.getMissionName());
			  }catch(Exception e) {
				   Log.d("note", "fail");
				   System.out.println(e.getMessage());
			  }
			}
	}
	};
	
	
	
	
	/**
	 * Posts the whole coupon, including its changed status, as {"coupon": {...}}; the response
	 * body is ignored.
	 */
	private void API_updateCoupon(final Coupon c){
		Thread thread = new Thread(new Runnable() {
			public void run() {
			    URL_Table url = new URL_Table();
			    Bundle myBundle = new Bundle();
			    String path = url.updateCoupon();
			    Map<String, Object> dataMap = new HashMap<String, Object>();
			    dataMap.put("coupon", c);
			    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			    String jst = g.toJson(dataMap);
			    try {
			    	    HttpUtile.getHtmlByPost(path,jst);
	                    // The message is sent only when the post did not throw, so a failed
	                    // request leaves the user on this screen.
	                    Message msg = new Message();
	                    msg.setData(myBundle);
	                    update_coupon.sendMessage(msg);
	                    
	                } catch (Exception e) {
	            	    e.printStackTrace();
	                }
			}

		});
		thread.start();
	}
	/**
	 * Leaves for the coupon list once the update has been sent.
	 */
	private Handler update_coupon = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			to_ActivityCouponList();
	}
	};
	/**
	 * doInBackground downloads off the main thread and onPostExecute sets the image on it; a
	 * failed download yields null, which sets no bitmap, so the noimg background stays visible.
	 */
	private void ImgLoader(String u) {
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				return getBitmapFromURL(url);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				img_product.setImageBitmap(result);
				super.onPostExecute(result);
			}
		};
		task.execute(u);
	}


	/**
	 * Decodes the stream at reduced size, crops it through BitmapCircle.toRoundBitmap, and
	 * disconnects in finally whether or not the read succeeded.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap bitmap1 = BitmapFactory.decodeStream(input, null,
					getBitmapOptions(2));
			input.close();
			BitmapCircle bc = new BitmapCircle();
			bc.toRoundBitmap(bitmap1);
			bitmap = bc.toRoundBitmap(bitmap1);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}
	/**
	 * The scale becomes inSampleSize; the purgeable and shareable flags let the decoder release
	 * and share the pixel data.
	 */
	public static Options getBitmapOptions(int scale) {
		Options options = new Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and opens the coupon list, the same path as the action bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			to_ActivityCouponList();
			return true;
		}  
		return super.onKeyDown(keyCode, event);
	} 
	/**
	 * Must run before any layout method, because it sets frame and the screen size they depend on.
	 */
	private void findView(){
		setActionbar();
		frame = (FrameLayout) findViewById(R.id.content_frame);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;
	}
	/**
	 * Replaces the action bar with a custom view; only its back button gets a listener, and the go
	 * button is given the noimg background.
	 */
	private void setActionbar(){
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView)getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);
	
	    title.setText(R.string.title_coupon);
	    title.setTextColor(Color.WHITE);
	    go_btn.setBackgroundResource(R.drawable.noimg);
	    
		title.setBackgroundColor(Color.rgb(73,187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				to_ActivityCouponList();
				
			}
		 });
		
		
	}
	
	
	/**
	 * Width and height are both scaled by the horizontal factor so squares stay square; on a
	 * 1080x1776 screen, (230,100,260,260) gives margins 345 and 138 and a 390x390 box.
	 */
	private ViewGroup.LayoutParams view_circle(int x, int y, int width, int height){
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
		double getx = dm_w/720.0;
		double gety = dm_h/1280.0;
		user.leftMargin = (int) (x*getx);
		user.topMargin = (int) (y*gety);
		user.width = (int) (width*getx);
		user.height = (int) (height*getx);
		return user;
	}
	/**
	 * Unlike view_circle, the height follows the vertical factor; on a 1080x1776 screen a 480x40
	 * box becomes 720x55, since 40 times 1.3875 is truncated to 55.
	 */
	private ViewGroup.LayoutParams view_normal(int x, int y, int width, int height){
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		double getx = dm_w/720.0;
		double gety = dm_h/1280.0;
		user.leftMargin = (int) (x*getx);
		user.topMargin = (int) (y*gety);
		user.width = (int) (width*getx);
		user.height = (int) (height*gety);
		return user;
	}
}
