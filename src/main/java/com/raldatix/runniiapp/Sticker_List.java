/*
 * Shows a fixed list of four sticker entries, each with a remotely loaded image, a name and a
 * title in Chinese or English depending on the saved language setting. Tapping an entry opens
 * Sticker_content with an index in the extras. onCreate must run findView first because it sets up
 * the image loader, the language flag and every view reference that the rest of the screen uses. A
 * background thread fetches the account from the server and stores its chartlet authority in
 * preferences. It then posts the raw account JSON to a main-thread Handler, which decides whether
 * the unlock button is shown.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.raldatix.bean.Account;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Sticker_List extends Activity {
private ListView listview;
	/**
	 * Keys are the list positions as strings, "0" to "3", and values are image URLs; the adapter's
	 * row count is this map's size.
	 */
	private HashMap stickerList;
	/**
	 * pic, name, titleCH and titleEN are parallel arrays read by the same row position, so they
	 * must keep at least as many entries as stickerList.
	 */
	private String[] pic = new String[] {
			"https://imgur.com/RQo2imS.png",
			"https://i.imgur.com/92EpyKm.png",
			"https://i.imgur.com/0qQBe3t.png",
			"https://i.imgur.com/GSZLYaJ.png" };
	 private String[] name = new String[] {
		       "秋葉",
		       "小林林",
		       "Iris",
		       "MOMO"
		     };
	 private String[] titleCH = new String[] {
		       "對話框小白",
		       "流氓熊 阿弟",
		       "幾霸摳",
		       "小黑貓畢雷特"
		     };
	 private String[] titleEN = new String[] {
		       "Mr. White",
		       "Bad Bear",
		       "One hundred",
		       "Mew Mew Blacky"
		     };
	 private ImageView bg_title,star;
	 private Lang lang;
	 /**
	  * 0 selects Chinese texts and backgrounds; any other value selects English.
	  */
	 private int langIs;
	 private Button unlock;
	 private SharedPreferences db_runnii;
	 AnimationDrawable rocketAnimation;
	 DisplayImageOptions options;
	 ImageLoader imageLoader = ImageLoader.getInstance();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_list);
		findView();
		setActionbar();
		GA("Sticker_List");
		 // Runs after findView so the handler it eventually triggers finds unlock and langIs
		 // already set.
		 API_GetAccount();
		
		 
		    // With the default language value 0, the Chinese title background is used; a stored 1
		    // gives the English one.
		    if(langIs==0){
		    	bg_title.setBackgroundResource(R.drawable.bg_ch);	
		    }else{
		    	bg_title.setBackgroundResource(R.drawable.bg_en);	
		    }
		    star.setBackgroundResource(R.drawable.star_bg);
		    // The cast requires star_bg to be an animation-list drawable, otherwise a
		    // ClassCastException is thrown here.
		    rocketAnimation = (AnimationDrawable) star.getBackground();
		    rocketAnimation.start(); 
		    // Fills the map with keys "0" to "3" from pic before the adapter is attached, since
		    // getCount reads its size.
		    stickerList = new HashMap();
		    // 放進 Map
		    for (int i = 0; i < 4; i++){
		      stickerList.put(Integer.toString(i), pic[i]);
		    }
		    // 建立 Adapter 放到 ListView 中
		    ItemAdapter it = new ItemAdapter();
		    listview.setAdapter(it);

		    // 點選功能
		    listview.setOnItemClickListener(itemlistener);
		    
		    
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
		    
	}
	/**
	 * Returns null when no token has been saved, and that null is then put into the request body
	 * as-is.
	 */
	private String getToken() {
		 SharedPreferences preferences=getSharedPreferences("account",MODE_PRIVATE);
		 String token=preferences.getString("token",null);
		 return token;
	}
	
	
	 private void GA(String screen){
		 Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
			// Set screen name.  
			mTracker.setScreenName(screen);
			// Send a screen view.
			mTracker.send(new HitBuilders.AppViewBuilder().build());
	    	}
	 /**
	  * Falls back to 0, the Chinese setting, when no language has been stored.
	  */
	 private int get_Lang(){
	 		SharedPreferences read;
	 		read = getSharedPreferences("db_runnii", MODE_PRIVATE);
	 		int langis = read.getInt("lang", 0); 
	 		return langis;
	 		}
	 
	 /**
	  * Called from the request thread, so commit writes synchronously off the main thread.
	  */
	 public void input_String(String name,String value){
			SharedPreferences.Editor sharedata = this.getSharedPreferences("db_runnii", MODE_PRIVATE).edit(); 
			sharedata.putString(name, value); 	
			sharedata.commit();  
			db_runnii.edit().putString(name,value).commit();
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back finishes the screen and returns true so the key is consumed instead of passed on.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Builds a fresh dialog on each call, so repeated taps create separate instances.
	 */
	public void Dialog_unlock(){
	   	 
		 final Dialog dialog = new Dialog(this,R.style.TANCStyle);
		 dialog.setContentView(R.layout.dialog_lock);
		 TextView title=(TextView) dialog.findViewById(R.id.title);
		 TextView date=(TextView) dialog.findViewById(R.id.text2);
		 Button btn=(Button) dialog.findViewById(R.id.button1);
		 TextView content=(TextView) dialog.findViewById(R.id.text1);
		 content.setTextSize(17);
		 title.setText("快速解鎖");
		 content.setText("\n加入RUNNii FB社團或是在RUNNii FB粉專按讚並留下你的RUNNii id，並在RUNNii照片牆編輯一張照片。\n");
		 btn.setText("前往RUNNii FB社團");	
		 date.setText(" ");
		
		
		 

		    btn.setOnClickListener(new View.OnClickListener(){
		        public void onClick(View v){
		        	Uri uri = Uri.parse("https://goo.gl/e3WnxN");
		    		Intent intent = new Intent(
		    		Intent.ACTION_VIEW,
		    		uri);
		    		// Opens the link through ACTION_VIEW, then cancels the dialog so it does not
		    		// remain once the user returns.
		    		startActivity(intent);
		            dialog.cancel();   
		        }
		    });
		 dialog.show();
	 }
	
	 private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The row position is doubled before it is passed on, so tapping row 2 sends 4 as
				// "items".
				int item=pos*2;
				to_content(item);
			}
		};
	 
		/**
		 * Sticker_content receives the value under the key "items" in its extras bundle.
		 */
		public void to_content(int item){
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("items", item);
	        intent.putExtras(bundle);
			intent.setClass(Sticker_List.this, Sticker_content.class);
			startActivity(intent);
		}
		
		/**
		 * Created as a field while the activity is constructed on the main thread, so
		 * handleMessage runs there and may change views.
		 */
		private Handler mHandler_account = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String jsonstring = msg.getData().getString("response");
				// org.json returns the text "null" for a JSON null account, and such a response
				// leaves the button untouched.
				if(!jsonstring.equalsIgnoreCase("null")){
					
				  try {
					Log.d("nodddddte",jsonstring );
					Gson gson = new Gson();
					 Account accountInfo = gson.fromJson(jsonstring , Account.class);
					
					// An authority of "fff", matched case-insensitively, hides the button behind
					// the placeholder image; other values show it only in Chinese mode, wired to
					// the unlock dialog.
					if(accountInfo.getChartletAuthority().equalsIgnoreCase("fff")){
						unlock.setBackgroundResource(R.drawable.noimg);

					}else{
						if(langIs==0){
							 unlock.setBackgroundResource(R.drawable.btn_unluck);
							 unlock.setText("快速解鎖");
							 unlock.setTextColor(Color.WHITE);
							 unlock.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Dialog_unlock();
									}
								});
						}else{
							unlock.setBackgroundResource(R.drawable.noimg);
						}
						
					}	
					 
						} catch (Exception e) {
							System.out.println(e.getMessage());
				     	}		
							
					
						}
				}		
			};
			
		/**
		 * Performs the network call on a new thread; if any step throws, no message is posted and
		 * the button keeps its layout state.
		 */
		private void API_GetAccount() {
	        Thread thread = new Thread(new Runnable() {

	           public void run() {
	            URL_Table table=new  URL_Table();
	            String path = table.getAccountbyIDwithToken();
	            Bundle myBundle = new Bundle();

	            // 傳送的 json 資料須為 key/value 的格式
	            HashMap account = new HashMap();
	            SharedPreferences host=getSharedPreferences("account",0);
	            // The stored "host" string must parse as an integer; a missing value becomes
	            // serial number 0.
	            account.put("serialNo", Integer.parseInt(host.getString("host","0")));
	            HashMap dataMap = new HashMap();
	            dataMap.put("account", account);	
	            dataMap.put("token", getToken());
	            Gson g=new Gson();
	            // Produces a body shaped like {"account":{"serialNo":0},"token":"..."}.
	            String jst = g.toJson(dataMap);
	            try {
	                String jsonString = HttpUtile.sendJsonContent(path,jst);
	                JSONObject json = new JSONObject(jsonString);
	                
					// Only the nested account object is kept; it is parsed here for storage and is
					// also passed as a string to the handler.
					String data = json.getString("account");
					 Gson gson = new Gson();
					 Account accountInfo = gson.fromJson(data , Account.class);
					 // Saves the authority under "sticker" in db_runnii before the UI is updated.
					 input_String("sticker", accountInfo.getChartletAuthority());
	                if (jsonString != null) {
	                    myBundle.putString("response", data);
	                }
	                Message msg = new Message();
	                msg.setData(myBundle);
	             
	       
	                // Hands the data to the main thread, because views cannot be touched from this
	                // worker thread.
	                mHandler_account.sendMessage(msg);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	         }
	        });
	        thread.start();
	    }
	 
	 
		 
		
	 private void findView(){
		 
		 // noimg is shown while loading, for an empty URI and on failure; images are cached both
		 // in memory and on disk.
		 options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.noimg) // 載入圖片時的預設圖
			.showImageForEmptyUri(R.drawable.noimg) // Uri為空時的預設圖
			.showImageOnFail(R.drawable.noimg) // 載入圖片失敗時顯示該圖
			.cacheInMemory().cacheOnDisc().build();
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).defaultDisplayImageOptions(options).build();
			// Must run before the adapter's first getView, which calls displayImage.
			imageLoader.init(config);
	    	lang=new Lang();
	    	langIs=get_Lang();
		 unlock=(Button) findViewById(R.id.ubluck);
		 listview=(ListView) findViewById(R.id.listView);	
		 bg_title=(ImageView) findViewById(R.id.imageView1);	
		  db_runnii=getSharedPreferences("db_runnii",0);
		  star=(ImageView) findViewById(R.id.star);
	 }
	 
	 
	 private void setActionbar(){
			getActionBar().setCustomView(R.layout.actionbar_title);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
			// This call replaces every display option, so only the custom view stays enabled.
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setDisplayShowCustomEnabled(true);
			TextView title = (TextView) getActionBar().getCustomView()
					.findViewById(R.id.title);
			Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
			Button go_btn = (Button)getActionBar().getCustomView().findViewById(R.id.go);
			
			title.setText(R.string.title_sticker);
			title.setTextColor(Color.WHITE);
			go_btn.setBackgroundResource(R.drawable.noimg);
			title.setBackgroundColor(Color.rgb(73, 187, 158));
			back_btn.setBackgroundResource(R.drawable.btn_titleback);
			back_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Sticker_List.this.finish();
				}
			});
		}
	 
	 
	 /**
	  * Inner class so it reads the activity's arrays, langIs and the shared loader options.
	  */
	 class ItemAdapter extends BaseAdapter {
		   // override
		   public int getCount() {
		     // Always 4 while stickerList is filled only by the loop in onCreate.
		     return stickerList.size();
		   }
		   public Object getItem(int position) {
		     return position;
		   }
		   public long getItemId(int position) {
		     return position;
		   }
		   private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		   public View getView(final int position, View convertView, ViewGroup parent) {
			   View v = convertView;
				ViewHolder holder;
				/**
				 * 如果ConvertView為空的話將它初始化設定為物件
				 */
				if (convertView == null) {
					// Inflates only when no recycled row is offered; recycled rows reuse the
					// ViewHolder stored in their tag.
					v = getLayoutInflater().inflate(R.layout.list_sticker,
							parent, false);
					holder = new ViewHolder();
					// 使用在ViewHolder類別中定義的物件來儲存資料的位置
					holder.title = (TextView) v.findViewById(R.id.text2);
					holder.content = (TextView) v.findViewById(R.id.text1);
					holder.sticker = (ImageView) v.findViewById(R.id.image);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				if(langIs==0){
					holder.title.setText(titleCH[position]);
				}else{
					holder.title.setText(titleEN[position]);
				}
				holder.content.setText(name[position]);
				// Looks up the URL by the position string, for example position 1 uses key "1".
				imageLoader.displayImage((String) stickerList.get(Integer.toString(position)), holder.sticker, options,animateFirstListener);	
				
		   return v;
		   }
		   private class ViewHolder {
				public ImageView sticker;
				public TextView title, content;
		   }
		 }
	 
	 
	 
	 @Override
		public void onDestroy() {
			super.onDestroy();
		}
	 
	 
	  /**
	   * Static, so its list of shown URIs is shared by every adapter for the life of the process.
	   */
	  private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener{
			
			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// The first completed load of a URI fades in over 500 ms, while later loads
					// set the bitmap directly without animating.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						
					}else{

					imageView.setImageBitmap(loadedImage);
					}
					// Records the URI after each completed load, including repeats, so later
					// displays skip the fade.
					displayedImages.add(imageUri);
				}
			}
		}
	}
