/*
 * Shows the signed-in account's coupons as a list, each row showing its product's name, shop,
 * image and due date. onCreate starts a background POST for the coupon list. Its handler then
 * starts one product request per coupon, and each reply lands in a second handler on the main
 * thread. That handler fills the shared product map and counts replies. Only when the count
 * reaches the coupon total does it drop coupons lacking a product and attach the adapter. A tap
 * serializes the chosen coupon and product to JSON and hands them to A_ActivityCoupon.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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
import com.raldatix.bean.Coupon;
import com.raldatix.bean.Product;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class A_ActivityCouponList extends Activity {

	private ListView listview;
	private ProgressBar ProgressBar;
	/**
	 * Shared singleton loader; findView initialises it with this screen's configuration before any
	 * row asks it for an image.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private String missionDate;
	/**
	 * Holds Coupon objects in server order; rebuilt by the coupon handler and pruned by the
	 * product handler before the adapter reads it.
	 */
	private ArrayList arrayList_couponInfo;
	/**
	 * Maps a product number to its parsed Product; rows and clicks look up a coupon's product here
	 * by its product number.
	 */
	private HashMap HashMap_productInfo;
	/**
	 * Counts product replies, failed ones included. It is never reset, so it relies on the coupon
	 * list being fetched once per activity instance.
	 */
	private int productReplies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);
		setGA("A_ActivityCouponList");
		findView();
		setActionbar();
		// findView hides the bar, so it must be made visible after that call; the handlers hide it
		// again when loading ends.
		ProgressBar.setVisibility(ProgressBar.VISIBLE);
		API_GetcouponList();
		listview.setOnItemClickListener(itemlistener);		
	}
	
	/**
	 * Passes the two JSON strings built by the click listener under "product" and "coupon". It
	 * then finishes this screen, so back from the coupon screen does not return here.
	 */
	public void to_coupon(String p, String c){
		Intent intent1 = new Intent();
		intent1.setClass(A_ActivityCouponList.this, A_ActivityCoupon.class);	
		Bundle bundle = new Bundle();
		bundle.putString("product", p);
		bundle.putString("coupon", c);
		intent1.putExtras(bundle);
		startActivity(intent1);
		this.finish();		
	}

	/**
	 * Replaces the default title with a custom layout; its back button finishes the activity, the
	 * same as the hardware back key.
	 */
	private void setActionbar(){
		getActionBar().setCustomView(R.layout.actionbar_title);						
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);								
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		title.setText(R.string.title_coupon);
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));	
	    back_btn.setBackgroundResource(R.drawable.btn_titleback);
	    back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				to_main();
			} });	    
	}	
	
	/**
	 * Rounds every loaded bitmap with BitmapCircle. It fades in over 500 ms only the first time a
	 * URI is seen; later loads of that URI are set without animation. The seen-URI list is static
	 * and synchronized, so it is shared across adapters and loader threads for the life of the
	 * process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					BitmapCircle circle = new BitmapCircle();
					imageView.setImageBitmap(circle.toRoundBitmap(loadedImage));
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else{
					BitmapCircle circle = new BitmapCircle();
					imageView.setImageBitmap(circle.toRoundBitmap(loadedImage));
				}
				displayedImages.add(imageUri);
			}
		}
	}	
	
	class ItemAdapter extends BaseAdapter{
		private int number;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		@Override
		public int getCount() {
			// Only called after the product handler has pruned the list, so every position has an
			// entry in the product map.
			return arrayList_couponInfo.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView; 
			ViewHolder holder;
			// Inflates and caches the row's views only when no recycled view is offered; recycled
			// rows reuse the holder stored in their tag.
			if(convertView == null) {				
				view = getLayoutInflater().inflate(R.layout.list_coupon_info, parent, false);
				holder = new ViewHolder(); 
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.name = (TextView) view.findViewById(R.id.text1);
				holder.date = (TextView) view.findViewById(R.id.date);
				holder.shop = (TextView) view.findViewById(R.id.shop);
				view.setTag(holder); 
			} else{
				holder = (ViewHolder) view.getTag(); } 
			
			Coupon c = (Coupon) arrayList_couponInfo.get(position);		
			Product p = (Product) HashMap_productInfo.get(c.getId().getProductNo());
			
			Calendar end = Calendar.getInstance();
			end.setTime(c.getEndDate());
			int d_e = end.get(Calendar.DAY_OF_MONTH);
			// Calendar months are zero-based, hence the +1. For example, month index 2 gives 3,
			// padded to "03", and day 5 becomes "05".
			int m_e = end.get(Calendar.MONTH) + 1;
			int y_e = end.get(Calendar.YEAR);
			String month, day;
			
			if(m_e < 10){
				month = "0" + m_e;	} else {	month = Integer.toString(m_e);	};
			if(d_e < 10){
				day = "0" + d_e;	} else {	day = Integer.toString(d_e);	};	
		
			holder.name.setText(p.getProductName());	
			holder.shop.setText(p.getShopName());
			holder.date.setText(getText(R.string.index_due_date).toString()  + ": " + y_e + "/" + month + "/" + day);
			
			// The listener applies the rounding; the options from findView supply the placeholder
			// shown while loading, for an empty URI and on failure.
			imageLoader.displayImage(p.getProductImageUrl(), holder.image, options ,animateFirstListener);				
			return view;
		}		
		
		private class ViewHolder { 
		public ImageView image;
		public TextView name;
		public TextView date;
		public TextView shop; 
		} 		
	}		

	public void show_info(String s){
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	
	private void setGA(String name){
	    Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X"); 
	    mTracker.setScreenName(name);
	    mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
    private int getHost(){
    	// Reads the account number, stored as a string under "host", and parses it to the int sent
    	// as accountSerialNo.
    	SharedPreferences pref = getSharedPreferences("account", 0); 
    	String host0 = pref.getString("host", "eer");
    	int host_id = Integer.parseInt(host0);
    	return host_id;
    }
    
    private int get_Lang(){
    	SharedPreferences pref = getSharedPreferences("db_runnii", 0); 
    	int Langis = pref.getInt("lang", 0);
    	return Langis;
     }	
	
    public void to_main(){
		this.finish();
    }	
	
	private void API_GetcouponList(){
		// The network call runs off the main thread; its outcome goes to mHandler_couponlist,
		// which updates views on the main thread.
		Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			URL_Table url =new URL_Table();
			Bundle myBundle = new Bundle();
			String path = url.getCouponListbyAccount();

			HashMap dataMap = new HashMap();		
			dataMap.put("accountSerialNo", getHost());	
			Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jst = g.toJson(dataMap);
			try {
				String jsonString = HttpUtile.getHtmlByPost(path, jst);
				
				org.json.JSONObject result = new org.json.JSONObject(jsonString);	
				// Only the "dataList" array text is forwarded; the handler parses it as a list of
				// Coupon.
				String data = result.getString("dataList");
				
				if(jsonString!=null)
				{	 myBundle.putString("response", data);	} else{ myBundle.putString("response", "null");}
					Message msg = new Message();			
					msg.setData(myBundle);
					mHandler_couponlist.sendMessage(msg);	
				} catch (Exception e) {
				// Any failure, including a reply without "dataList", is logged and sent as a
				// "null" response, so the handler ends loading.
				e.printStackTrace();
				myBundle.putString("response", "null");
				Message msg = new Message();
				msg.setData(myBundle);
				mHandler_couponlist.sendMessage(msg);
				}	}
			});
			thread.start();		}
	
	/**
	 * productNo selects the product to fetch. nn is the total number of coupons and travels with
	 * the reply, so the product handler knows when the last answer has arrived.
	 */
	private void API_GetProductListbyProductNo(final int productNo, final int nn){
		Thread thread = new Thread(new Runnable() {	
		@Override
		public void run() {
			URL_Table url = new URL_Table();
			Bundle myBundle = new Bundle();
			HashMap dataMap = new HashMap();	
			dataMap.put("productNo", productNo);	
			String path = url.getProducbyProductNo();
			
			Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jst = g.toJson(dataMap);
			try {
				String jsonString = HttpUtile.getHtmlByPost(path, jst);
				
				org.json.JSONObject result = new org.json.JSONObject(jsonString);	
				String data = result.getString("product");
				if(jsonString!=null)
				{	 myBundle.putString("response", data);
					  myBundle.putInt("response2", nn);
					}else{ myBundle.putString("response", "null");
				}
					Message msg = new Message();			
					msg.setData(myBundle);
					mHandler_product.sendMessage(msg);	
				} catch (Exception e) {
				e.printStackTrace();
				myBundle.putString("response", "null");
				// The coupon total is still sent on failure, so the failed reply counts toward
				// completion and loading can end.
				myBundle.putInt("response2", nn);
				Message msg = new Message();
				msg.setData(myBundle);
				mHandler_product.sendMessage(msg);
				}	}
			});
			thread.start();		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean	bKeyUsed = false;
		if(keyCode== KeyEvent.KEYCODE_BACK)
		{
			to_main();		
			bKeyUsed = true;
	        return bKeyUsed;
	    }
    	return super.onKeyDown(keyCode, event);		
	}


    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and may touch views.
     */
    private Handler mHandler_couponlist = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			// The literal "null" marks a failed fetch, so loading just stops and no list is shown.
			if (jsonstring.equalsIgnoreCase("null") ) {
					ProgressBar.setVisibility(ProgressBar.INVISIBLE);
				} else {
					try {
						int n = 0;
						arrayList_couponInfo = new ArrayList<HashMap<String, String>>();
						HashMap_productInfo = new HashMap();
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						Type listType = new TypeToken<List<Coupon>>() {}.getType();
						List<Coupon> list = gson.fromJson(jsonstring, listType);
						for (Coupon c : list) {
							arrayList_couponInfo.add(n , c);	
							n++;
						};
						
	            	// With no coupons, no product request is made, so the bar is hidden here and
	            	// no adapter is ever attached.
	            	if(arrayList_couponInfo.size()==0){
	            		ProgressBar.setVisibility(ProgressBar.INVISIBLE);  		
	            	}	              	

	            	// Each coupon gets its own request even when two share a product number. With
	            	// three coupons, three requests go out, each carrying the total 3.
	            	for(int i=0;i<arrayList_couponInfo.size();i++){
	            		Coupon cc = (Coupon) arrayList_couponInfo.get(i);	            		
	            		API_GetProductListbyProductNo(cc.getId().getProductNo(), arrayList_couponInfo.size());
	            	}
							
			} catch (Exception e) {
	            // A parse failure hides the bar before any product request is sent, so the list
	            // stays empty.
	            System.out.println(e.getMessage());
	            ProgressBar.setVisibility(ProgressBar.INVISIBLE);
	        }	} 
		}
    };


    /**
     * A failed or unparsable reply still reaches the counter below, so a missing product never
     * stalls the screen.
     */
    private Handler mHandler_product = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			int n = msg.getData().getInt("response2");	

			if (!jsonstring.equalsIgnoreCase("null") ) {
				try {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					Product p = gson.fromJson(jsonstring, Product.class);
					// Keyed by the product's own number; a repeated product number overwrites the
					// same entry.
					HashMap_productInfo.put(p.getProductNo(), p);            	
			} catch (Exception e) {
	            System.out.println(e.getMessage());
	        }	} 
			// show the list once every coupon's product request has answered; coupons without a product are left out
	            	if(++productReplies==n){
	            		ProgressBar.setVisibility(ProgressBar.INVISIBLE);  
	            		// Walks backward so removing an entry does not shift the indices still to
	            		// be checked.
	            		for (int i = arrayList_couponInfo.size() - 1; i >= 0; i--) {
	            			Coupon c = (Coupon) arrayList_couponInfo.get(i);
	            			if (!HashMap_productInfo.containsKey(c.getId().getProductNo())) arrayList_couponInfo.remove(i);
	            		}
							ItemAdapter it = new ItemAdapter();
							listview.setAdapter(it);	
	            	}	              	
		}
    };


	private void findView() {
		// The same drawable serves as the placeholder while loading, for an empty URI and on
		// failure. Images are cached in memory and on disc, subsampled by an integer factor and
		// decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noimg)
		        .showImageForEmptyUri(R.drawable.noimg)
		        .showImageOnFail(R.drawable.noimg)
		        .cacheInMemory()
		        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .cacheOnDisc()
		        .build();
		
		// Weakly held memory cache; image tasks run in FIFO order, so rows load in the order they
		// were requested.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
				.defaultDisplayImageOptions(options)
		        .memoryCache(new WeakMemoryCache())
		        .tasksProcessingOrder(QueueProcessingType.FIFO)
		        .build();
		
		imageLoader.init(config);
		
		listview = (ListView) findViewById(R.id.listView);
		listview.setDivider(null);
		ProgressBar = (ProgressBar) findViewById(R.id.progressBar1);	
		ProgressBar.setVisibility(ProgressBar.INVISIBLE);	
		
	}
	
	private OnItemClickListener itemlistener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions index the pruned list, so the coupon's product is present in the map.
			Coupon c =(Coupon) arrayList_couponInfo.get(position);
			Product p = (Product) HashMap_productInfo.get(c.getId().getProductNo());
			
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			HashMap<String,Object> dataMap = new HashMap<String,Object>();
			// Each object is wrapped under a named key, giving JSON of the form {"product":{...}}
			// and {"coupon":{...}}, with dates in the same pattern used for parsing.
			dataMap.put("product",  p);
			String productinfo = gson.toJson(dataMap);

			HashMap<String,Object> dataMap2 = new HashMap<String,Object>();
			Gson gson2 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			dataMap2.put("coupon",  c);
			String couponinfo = gson2.toJson(dataMap2);			
			
			to_coupon(productinfo, couponinfo);
		}
	};
	
}
