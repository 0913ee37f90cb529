/*
 * Shows two lists of accounts, the ones the logged-in user follows and the user's fans, in two
 * tabbed panels of which only one is visible at a time. onCreate binds the views and sets up the
 * image loader through findView, styles the tabs and action bar, then GetAccount posts the user's
 * serial number from a background thread. The reply's two JSON arrays travel in a Message bundle
 * to the Friend_List_2 handler, which parses them with Gson into follow_list and fans_list and
 * gives each ListView its own ItemAdapter. Tapping a row serialises that Account back to JSON and
 * opens Profile_friend with it.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.raldatix.bean.Account;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.RUNNiiPower;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**  
*  
* Description: <好友名單>
*     
*  
*/
public class Friend_List extends Activity {

	private ProgressBar progressbar; // 讀取條
    private RelativeLayout fan_layout, follow_layout;
    /**
     * Accounts the user follows, in reply order; null until the handler parses a reply, and btn2
     * indexes it by row position, so it must stay the list the follow adapter was built from.
     */
    private ArrayList follow_list;
    /**
     * Accounts that follow the user; like follow_list it is filled by the handler and read by
     * position in btn.
     */
    private ArrayList fans_list;
	private Button btn_follow, btn_fan;
	private TextView tv_follow, tv_fans;
	private ListView follow_listview, fan_listview;
	private SharedPreferences db_runnii;
	private SharedPreferences ID_FriendName;

	/**
	 * Process-wide loader singleton; findView calls init on it before any row can request an
	 * image.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;
	
	//進入粉絲的個人頁
	private AdapterView.OnItemClickListener btn = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
			// The row position maps straight into fans_list because the fan adapter was built from
			// that same list object.
			Account account = (Account)fans_list.get(position);
			int serialno = account.getSerialNo();

			// Same date format the handler uses to parse, so Date fields go out to Profile_friend
			// in the form they came in.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jsonString = gson.toJson(account);
            to_profile(serialno, jsonString);
		}
	};
	
	private AdapterView.OnItemClickListener btn2 = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
			Account account = (Account)follow_list.get(position);
			int serialno = account.getSerialNo();

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jsonString = gson.toJson(account);
            to_profile(serialno, jsonString);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// findView must run before any view field is touched; it also hides the progress bar,
		// which is why the next steps show it again.
		setContentView(R.layout.friend_list2);
	    findView();
	    GA("Friend_List");
	    progressbar.setVisibility(View.VISIBLE);
	    
	    // Starts in the fans-selected look, matching findView showing fan_layout and hiding
	    // follow_layout.
	    btn_fan.setBackgroundResource(R.drawable.tab_l_g);
		btn_follow.setBackgroundResource(R.drawable.tab_r_w);
		btn_fan.setTextColor(Color.WHITE);
		btn_follow.setTextColor(Color.rgb(73, 187, 158));
		btn_fan.setText(R.string.tab_friendlist_fans);
		btn_follow.setText(R.string.tab_friendlist_follow);
		
		setActionbar();
		// Starts the fetch; its result is posted to the main looper, so the handler cannot run
		// before onCreate returns and the tab listeners below are set.
		GetAccount();

		//粉絲
		btn_fan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fan_layout.setVisibility(View.VISIBLE);
				follow_layout.setVisibility(View.GONE);
				btn_fan.setBackgroundResource(R.drawable.tab_l_g);
				btn_follow.setBackgroundResource(R.drawable.tab_r_w);
				btn_fan.setTextColor(Color.WHITE);
				btn_follow.setTextColor(Color.rgb(73, 187, 158));
			}
		});

		//關注
	    btn_follow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				fan_layout.setVisibility(View.GONE);
				follow_layout.setVisibility(View.VISIBLE);
				// The follow-selected look uses a different drawable pair from the fan-selected
				// one; both tab listeners must be changed together to keep the pair consistent.
				btn_fan.setBackgroundResource(R.drawable.tab_l_w);
				btn_follow.setBackgroundResource(R.drawable.tab_g_w);
				btn_fan.setTextColor(Color.rgb(73, 187, 158));
				btn_follow.setTextColor(Color.WHITE);
			 }
		});
	}

	/**
	 * Builds a new tracker on each call and sends one screen-view hit named by page.
	 */
	private void GA(String page){
		  Tracker mTracker;
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);    
		  mTracker = analytics.newTracker("UA-XXXXXXXX-X");
		  mTracker.setScreenName(page);
		  mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	
	
	/**
	 * Rounds each loaded avatar; only the first completed load of a given URI fades in, over 500
	 * ms, and later loads just swap in the rounded bitmap.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    	//圖片顯示
		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					BitmapCircle circle = new BitmapCircle();
					imageView.setImageBitmap(circle.toRoundBitmap(loadedImage));
					FadeInBitmapDisplayer.animate(imageView, 500);
				}
	    		else{
	    			BitmapCircle circle = new BitmapCircle();
					imageView.setImageBitmap(circle.toRoundBitmap(loadedImage));
	    		}
				displayedImages.add(imageUri);
			}
		}
	}
	
	
	/**
	 * Row adapter over a list of Account objects; setInfo must be called before the adapter is
	 * attached, because getCount reads info.size().
	 */
	class ItemAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private ArrayList info;
        public void setInfo(ArrayList a) {
        	info = a;
        }
          
        @Override
        public int getCount() {
        	return info.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Account; the click listeners look the Account
            // up in their own list instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // View-holder reuse: lookups run only when a row is first inflated, and recycled rows
            // get every field reset below so no old data shows.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.list_friend_info, parent, false);
                holder = new ViewHolder();
                holder.Power =(TextView)view.findViewById(R.id.textview);
                holder.text = (TextView)view.findViewById(R.id.text);  
            	holder.image = (ImageView)view.findViewById(R.id.image);  
            	holder.dist = (TextView)view.findViewById(R.id.dist);
            	holder.tv_status = (TextView)view.findViewById(R.id.tv_status);
    			holder.status = (ImageView)view.findViewById(R.id.status);
    			holder.BatteryPower = (ImageView)view.findViewById(R.id.power);
            	view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            
            Account account = (Account)(info.get(position));
			int coupleSerialNo = account.getCoupleSerialNo();
            // A non-zero couple serial wins; otherwise a level of 4000 or more shows the waiting
            // label, so coupleSerialNo 0 with level 4500 shows waiting and level 3999 shows a
            // blank status.
            if(coupleSerialNo != 0){
				holder.status.setImageResource(R.drawable.btn_save_couple_1);
				holder.tv_status.setText(R.string.index_user_status_coupling);
			}
			else if(account.getLevel() >= 4000){
				holder.status.setImageResource(R.drawable.btn_save_couple_1);
				holder.tv_status.setText(R.string.index_user_status_waiting);
			}
			else{
				holder.status.setImageResource(R.drawable.noimg);
				holder.tv_status.setText(" ");
			}
            
            holder.text.setText(account.getName());
            // The hint only shows when the text is empty, so a null slogan is set to "" to reveal
            // the default slogan in light grey.
            holder.dist.setHint(R.string.default_slogan);// 取出標語時，在預設標語的部分，字體為淡灰色
        	holder.dist.setHintTextColor(Color.rgb(220, 220, 220));
            if(account.getSlogan() != null)
            	holder.dist.setText(account.getSlogan());
            else
            	holder.dist.setText("");
			int totalpower = account.getRunniiPower();
      	  	RUNNiiPower r_power = new RUNNiiPower();
      	  	// Power text combines the row's power with the maximum read from preferences by
      	  	// initalPower, which is re-read for every row bound.
      	  	holder.Power.setText(r_power.getPower(totalpower, initalPower()));
      	  	holder.BatteryPower.setBackgroundResource(r_power.getBattery(totalpower));
            // An empty or failing URL falls back to the placeholder set in options, and the
            // listener rounds whatever loads.
            imageLoader.displayImage(account.getImage(), holder.image, options, animateFirstListener);            
            return view;
        }

        private class ViewHolder {
          public TextView Power,text,dist,tv_status;
          public ImageView image,status,BatteryPower;
        }
    }
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views; it expects "response" for follows and "response2" for fans.
	 */
	private Handler Friend_List_2 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle myBundle = msg.getData();  //取出關注與粉絲的回應資料
			String my_follow = myBundle.getString("response");
			String my_fans = myBundle.getString("response2");

			// "null" is what GetAccount puts on failure and what JSONObject.getString returns for
			// a JSON null, so both cases show the no-follow message.
			if(my_follow.equals("null")){
				tv_follow.setText(R.string.tv_no_follow);
			}else{
				try{
					int n_follow = 0;
					// The list is replaced before parsing, so if Gson throws, the list stays empty
					// and no adapter or click listener is attached.
					follow_list = new ArrayList();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();								
					List<Account> retList = gson.fromJson(my_follow, new TypeToken<List<Account>>(){}.getType());
	                for (Account a : retList){
		    				follow_list.add(n_follow, a);
	    					n_follow++;
	    			}
	                // A reply of "[]" parses to zero accounts and gets the same no-follow message
	                // as "null".
	                if(n_follow == 0)
	                	tv_follow.setText(R.string.tv_no_follow);

					ItemAdapter follow_it = new ItemAdapter();
					follow_it.setInfo(follow_list);
					follow_listview.setAdapter(follow_it);
					follow_listview.setOnItemClickListener(btn2);
					// The bar is hidden in both branches because either list may be the only one
					// that arrives.
					progressbar.setVisibility(View.INVISIBLE);
				}
				catch(Exception e){
					System.out.println(e.getMessage());
				}
			}				

			// Same "null" test as above, case-insensitive here.
			if(my_fans.equalsIgnoreCase("null")){
				tv_fans.setText(R.string.tv_no_fan);
				progressbar.setVisibility(View.INVISIBLE);
			}else{
				try{
					int n_fan = 0;
					fans_list = new ArrayList();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();									
					List<Account> retList = gson.fromJson(my_fans, new TypeToken<List<Account>>(){}.getType());
	                for (Account a : retList){	                	
	                	    fans_list.add(n_fan, a);
	                    	n_fan++;
	    			}
	                if(n_fan == 0)
	                	tv_fans.setText(R.string.tv_no_fan);

					ItemAdapter fan_it = new ItemAdapter();
					fan_it.setInfo(fans_list);
					fan_listview.setAdapter(fan_it);
					fan_listview.setOnItemClickListener(btn);
					progressbar.setVisibility(View.INVISIBLE);

				}
				catch(Exception e){
					System.out.println(e.getMessage());
				}
			}
		}
	};
		
	/**
	 * Besides binding views, configures the shared image loader: one placeholder for stub, empty
	 * and failed loads, memory and disc caching, and RGB_565, which uses two bytes per pixel
	 * instead of four.
	 */
	private void findView(){
		//***********ImageLoader*************//
		options = new DisplayImageOptions.Builder()   
		        .showStubImage(R.drawable.pic_nobody_v1)
			    .showImageForEmptyUri(R.drawable.pic_nobody_v1)    
			    .showImageOnFail(R.drawable.pic_nobody_v1)     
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
		imageLoader.init(config); 

		progressbar = (ProgressBar) findViewById(R.id.progressBar1);

		fan_layout = (RelativeLayout) findViewById(R.id.fans);
		follow_layout = (RelativeLayout) findViewById(R.id.follow);
    	btn_fan=(Button)findViewById(R.id.btn2);
		btn_follow=(Button)findViewById(R.id.btn3);
		progressbar.setVisibility(View.INVISIBLE);
		fan_listview = (ListView)findViewById(R.id.listView);
		fan_listview.setDivider(null);
		follow_listview = (ListView)findViewById(R.id.listView2);
		follow_listview.setDivider(null);
		tv_follow = (TextView) findViewById(R.id.follow_text);
		tv_fans = (TextView) findViewById(R.id.fans_text);
		db_runnii = getSharedPreferences("db_runnii", MODE_PRIVATE);
		ID_FriendName = getSharedPreferences("ID_FriendName", MODE_PRIVATE);
		// Fans tab is the initial one.
		fan_layout.setVisibility(View.VISIBLE);
		follow_layout.setVisibility(View.GONE);
	}
	
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		// Setting DISPLAY_SHOW_CUSTOM alone replaces all display flags, so home and title stay
		// hidden and only the custom layout shows.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 完全自訂Actionbar
		getActionBar().setDisplayShowCustomEnabled(true);
		
		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		title.setText(R.string.title_friendlist);
    	title.setTextColor(Color.WHITE);
	    go_btn.setBackgroundResource(R.drawable.btn_add_friend);
		
		
		
		// 以下為標題列底色與返回鈕圖示設定
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);// 返回鈕圖示
		
		//到首頁
		back_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		//到好友邀請
		go_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				to_friendConnect();
			}
		});
	}

	//取得目前登入帳號
	private int getHost(){
		// Needs "host" stored as a decimal integer; the default is not numeric, so parseInt throws
		// NumberFormatException when no host has been saved.
		SharedPreferences account = getSharedPreferences("account",MODE_PRIVATE);
		String host0 = account.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	
	//存入資料
	public void input_string(String key,String name) {
		// Mode 0 equals MODE_PRIVATE, so this editor and the db_runnii field both write the same
		// file.
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", 0).edit(); // 開啟db_runnii並寫入資料
		sharedata.putString(key, name);
		sharedata.commit();
		db_runnii.edit().putString(key, name).commit();
	}
	
	//取得好友人數
	private int getFriendNumber(){
		SharedPreferences s = getSharedPreferences("friend_name",MODE_PRIVATE);
		// Returns 0 when no count has been stored.
		int f = s.getInt("friendNumber",0);
		return f;
	}
	
	//最大電量
	private int initalPower(){
		SharedPreferences account = getSharedPreferences("account",MODE_PRIVATE);
		// Defaults to "2" when unset; the value must parse as an integer, or parseInt throws while
		// rows are being bound.
		String p =account.getString("totalpower", "2");
		int powerValue = Integer.parseInt(p);
		return powerValue;
	}

	//按下實體按鍵
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is consumed by returning true, and to_main finishes the activity, same as
		// the action bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			to_main();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
		
	
	//到好友邀請
	private void to_friendConnect() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Friend_main receives "item" set to 1.
		bundle.putInt("item", 1);
		intent.setClass(this, Friend_main.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	//回首頁
	public void to_main() {
	        finish();
	}
	
	//到他人放置區
	private void to_profile(int id, String account) {
    	Intent intent1 = new Intent();
		intent1.setClass(this, Profile_friend.class);
		Bundle bundle = new Bundle();
		// Profile_friend gets the serial number and the full Account as JSON, produced by the row
		// click listeners.
		bundle.putInt("id", id);
		bundle.putString("account", account);
		intent1.putExtras(bundle);
		startActivity(intent1);
    }
	
	private void GetAccount()
	{
		// The network request runs off the main thread; results return only through the
		// Friend_List_2 handler.
		Thread thread = new Thread(new Runnable(){
			@Override
			@SuppressWarnings("deprecation")
			public void run() {	
				URL_Table url = new URL_Table();
				String path = url.getFriendList();	

				HashMap<String, Object> map = new HashMap<String, Object>();
				int theOnlyId = getHost();
				// With a stored host of "15", Gson serialises the body as {"serialNo":15}.
				map.put("serialNo", theOnlyId);
				Gson g = new Gson();
				String hostid = g.toJson(map);		

				Bundle myBundle=new Bundle();		  
				try {
					String activeResult = HttpUtile.getHtmlByPost(path, hostid);       	   
					// Both "dataList" and "dataList2" must be present; if either is missing,
					// getString throws and both lists show as empty.
					String data_my_follow = new JSONObject(activeResult).getString("dataList"); 
					String data_my_fans = new JSONObject(activeResult).getString("dataList2"); 

					if (activeResult != null){
						myBundle.putString("response", data_my_follow); 
						myBundle.putString("response2", data_my_fans); 
					}else{
						myBundle.putString("response", "null"); 
					}

					Message msg = new Message();
					msg.setData(myBundle);

					// One message carries both lists, so the handler always fills the two tabs
					// together.
					Friend_List_2.sendMessage(msg);
				}catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a missing key or a bad reply, sends "null" for both,
					// so each tab shows its empty message.
					myBundle.putString("response", "null");
					myBundle.putString("response2", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					Friend_List_2.sendMessage(msg);
				}		 
			}
		});
		thread.start();
	}
}
