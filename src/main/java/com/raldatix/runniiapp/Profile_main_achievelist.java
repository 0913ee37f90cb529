/*
 * Shows one account's achievements as a three-column image grid and opens a detail screen when a
 * cell is tapped. onCreate first builds the views and the image loader. It then reads the account
 * id and the ship flag from the intent and starts a background thread that posts the id as JSON to
 * the achievements endpoint. The thread passes the reply's dataList string to mHandler_achievement
 * on the main thread. The handler parses the string, filters it into achievelist and binds an
 * img_list adapter over that same list, so a tapped position indexes achievelist directly.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.raldatix.bean.Achievements;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Profile_main_achievelist  extends Activity{
	private GridView showImg;
	/**
	 * This comes from the "ship" extra. When it is 0, the handler keeps only achievements whose
	 * getAuthority() is true.
	 */
	private int ship=0;
	/**
	 * The handler fills this list, and the adapter holds the same instance, so grid positions and
	 * list indexes match.
	 */
	private ArrayList achievelist;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tv;
	/**
	 * Built in findView, this is installed as the loader's default and is also passed with each
	 * displayImage call.
	 */
	DisplayImageOptions options;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_imglist);
		// findView must run before getParameter, because the handler that getParameter's fetch
		// triggers binds to showImg and its rows use options.
		findView();
		getParameter();
	 }
	/**
	 * Returns the language index from preferences, or 0 when none is stored.
	 */
	public int get_Lang(){
		int langis= getSharedPreferences("db_runnii", 0)
				.getInt("lang", 0);
		return langis;
		}
	private void getParameter(){
		// The intent must carry extras. A missing "id" or "ship" key reads as 0.
		Bundle bundle=this.getIntent().getExtras();
		final int id=bundle.getInt("id");
		ship=bundle.getInt("ship");
		GetAchievementList(id);
		
		
	}
	/**
	 * Serializes the tapped achievement under the key "achieve", using the same date pattern the
	 * handler parses with, so the detail screen can read the dates back.
	 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			Achievements achieve=((Achievements)achievelist.get(position));
			GMTTranfer gmt=new GMTTranfer();
			gmt.showDateFromGMT(((Achievements)achieve).getId().getTimes());
			HashMap<String, Object> dataMap;
			dataMap = new HashMap<String, Object>();
			dataMap.put("achieve", (Achievements)achieve);
			Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jstring = g.toJson(dataMap);						
			to_achieve_info(jstring);
	}
	};
	
	/**
	 * Hands the JSON string, together with page 0, to profile_friend_achieve_info.
	 */
	private void to_achieve_info(String achieve) {
		Intent intent=new Intent();
		
		intent.setClass(this, profile_friend_achieve_info.class);
		Bundle bundle = new Bundle();
		bundle.putString("achieve", achieve);
		bundle.putInt("page", 0);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Sends one screen-view hit named a through a new tracker.
	 */
	private void GA(String a){
		
		GoogleAnalytics Analytics = GoogleAnalytics.getInstance(this);
		Tracker mTracker = Analytics.newTracker("UA-00000000-0");
		mTracker.setScreenName(a);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
	}
    /**
     * Parses the stored host id. With no stored host, the default "eer" is not numeric, so
     * parseInt throws NumberFormatException.
     */
    public  int getHost(){
    	
    	int host_id=Integer.parseInt(
    			getSharedPreferences("account", 0)
		        .getString("host", "eer")
		        );
    	return host_id;
    }
	private void GetAchievementList(final int id){
		// The network call runs on a worker thread, and only the Handler touches views.
		Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				Bundle myBundle = new Bundle();		
				HashMap<String, Object> dataMap;
				dataMap = new HashMap<String, Object>();
				dataMap.put("accountSerialNo", id);
				String path=new URL_Table().getAchieveBySerialNo();
				Gson g = new Gson();
				String jstring = g.toJson(dataMap);
				
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					// A reply without a dataList string throws into the catch, so no message is
					// posted and the grid stays empty.
					String data = new JSONObject(jsonString).getString("dataList");
													
		       		 if (jsonString != null) 
		       			myBundle.putString("response",data);
		       		   else 
		       			myBundle.putString("response", "null");
					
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
	 * This Handler is created with the activity on the main thread, so handleMessage runs there
	 * and may update the grid.
	 */
	private Handler mHandler_achievement = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");

			// The literal string "null", in any letter case, marks a failed fetch, and then
			// nothing is bound.
			boolean is_fail  = jsonstring.equalsIgnoreCase("null")?true:false;
			
			if(is_fail==false){
			try{
				
				achievelist = new ArrayList();																																
				// n always equals the list's current size, so add(n, ...) appends in response
				// order.
				int n = 0;
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	    		TypeToken<List<Achievements>> token = new TypeToken<List<Achievements>>(){};		   
				List<Achievements> list = gson.fromJson(jsonstring, token.getType());

				// type 4 is skipped; when ship is 0 only achievements with authority are listed
				for (Achievements achievement : list) {	
					if (achievement.getType() != 4) {
						// Example: given (type 1, authority true), (type 4, authority true) and
						// (type 2, authority false), ship 0 keeps only the first, while any other
						// ship keeps the first and third.
						if(ship==0){
							if(achievement.getAuthority()){
								achievelist.add(n, achievement);
		       				 	n++;
							}
							continue;
						}
						achievelist.add(n, achievement);
	       				 	n++;
					}
					
				}
				img_list view_list = new img_list();
	       		view_list.setMission(achievelist);
	       		showImg.setAdapter(view_list);
	       		// The listener is attached only after achievelist is filled, so every position it
	       		// receives indexes a loaded entry.
	       		showImg.setOnItemClickListener(itemlistener);
	       		
				} catch (Exception error) {
					System.out.println(error.getMessage());
				}
			}
		}
	};
	 /**
	  * Adapter over the list given to setMission, which must be called before the grid asks for
	  * getCount. getItem returns the position rather than the achievement, so callers read the
	  * list themselves.
	  */
	 class img_list extends BaseAdapter {
		 	private ArrayList achieveList;
		    public void setMission(ArrayList m){
		     	achieveList = m;
		    }
		    @Override
			public int getCount() {
				return achieveList.size();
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
		    	// New rows inflate the layout and cache their child views in a ViewHolder tag.
		    	// Recycled rows take the holder back from the tag.
		    	if (convertView == null) {
		    		
				view = getLayoutInflater().inflate(R.layout.grid_item_4, parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) view.findViewById(R.id.image);
					holder.image2 = (ImageView) view.findViewById(R.id.star);
					holder.dist = (TextView)view.findViewById(R.id.dist);
					holder.dist.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"));
					holder.img = (ImageView)view.findViewById(R.id.foot);
					view.setTag(holder);
	         	} else holder = (ViewHolder) view.getTag();
		    	new UnitTrans();
		    	
		    	Achievements achievement=(Achievements) achieveList.get(position);
		    	
		    	// The distance is divided by 1000 and truncated. For example, 2500 gives 2 and
		    	// shows "2K ". Anything below 1000 gives 0, which leaves a blank label and swaps
		    	// the footprint icon for noimg.
		    	int d= achievement.getDistance().intValue()/1000;
		    	if(d<1){
		    		holder.dist.setText(" ");
		    		holder.img.setBackgroundResource(R.drawable.noimg);}
		    	else{		
		    	holder.dist.setText(d+"K "); 
		    	holder.img.setBackgroundResource(R.drawable.icon_run_logo);}
				// Both branches set the star background, so a recycled row never keeps the
				// competition mark of its previous achievement.
				if (((achievement)).isCompetition()){
					holder.image2.setBackgroundResource(R.drawable.icon_mark);
				}
				else
					holder.image2.setBackgroundResource(R.drawable.noimg);

		    	imageLoader.displayImage(((Achievements)achievement).getImageUrl(),
		    			holder.image, options, animateFirstListener);
	         return view;
		    
	 }
		    private class ViewHolder {
				public ImageView image;
				public ImageView img;
				public ImageView image2;
				public TextView dist;
		    }
		    
	}
	/**
	 * Fades an image in the first time its URI finishes loading and sets the bitmap directly
	 * afterwards. The static synchronized list records URIs for every instance.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				}
				else
					imageView.setImageBitmap(loadedImage);
				displayedImages.add(imageUri);
			}
		}
	}
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	
	private void findView(){
		showImg = (GridView)findViewById(R.id.main_page_gridview);
		tv = (TextView)findViewById(R.id.text1);
		showImg.setNumColumns(3);
		// Missing, empty or failed images fall back to noimg. RGB_565 and in-sample scaling keep
		// grid bitmaps small in memory.
		options = new DisplayImageOptions.Builder()
	    	.showStubImage(R.drawable.noimg)
	    	.showImageForEmptyUri(R.drawable.noimg)  
	    	.showImageOnFail(R.drawable.noimg)
	    	.cacheInMemory()
	    	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    	.bitmapConfig(Bitmap.Config.RGB_565)
	    	.cacheOnDisc()
	    	.build();
		
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
	    	.defaultDisplayImageOptions(options)
	    	.memoryCache(new WeakMemoryCache())
	    	.tasksProcessingOrder(QueueProcessingType.FIFO)
	    	.build();
		
	    // Configures the shared singleton loader, which must happen before getView calls
	    // displayImage.
	    imageLoader.init(config);
	    setActionbar();
	}

	/**
	 * Sets up a custom action bar with a blank title on a teal background, a back button that
	 * finishes the activity and a go button given the noimg background.
	 */
	private void setActionbar () {
		this.getActionBar().setCustomView(R.layout.actionbar_title);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView)this.getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button)this.getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn = (Button)this.getActionBar().getCustomView().findViewById(R.id.go);
		title.setText(" ");
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);		
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		go_btn.setBackgroundResource(R.drawable.noimg);
	}
	/**
	 * The Back key finishes the activity and consumes the event. Other keys fall through to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			flag = true;

		} else
			flag = super.onKeyDown(keyCode, event);

		return flag;
	}
	/**
	 * Shows s as a short toast.
	 */
	public void show_info(String s){
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
		 }
	
}
