/*
 * An Android screen that shows the discussion thread of one achievement and lets the user post to
 * it. The list's first row is a header built from intent extras (the host's name, note and
 * avatar), and the remaining rows are posts fetched from the server. Network calls run on plain
 * worker threads and hand their results back through the two Handler fields, which then touch
 * views on the main thread. onCreate must run findView before GetParameter, because GetParameter
 * wires the send button and starts the first fetch. A successful post triggers a fresh fetch, so
 * the list is always rebuilt from server data rather than patched locally.
 */
package com.raldatix.runniiapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.raldatix.bean.AchievementForum;
import com.raldatix.bean.AchievementForumId;
import com.raldatix.bean.AchievementsForumShow;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class profile_achieve_Forum extends Activity{

	/**
	 * Screen size in pixels, filled by findView and used by view_circle to scale from a 720x1280
	 * reference layout.
	 */
	private int dm_w, dm_h;
	private Lang lang;
	/**
	 * Language code read from preferences (0 when unset), passed to getDayBetweenDate to choose
	 * the wording of each post's date text.
	 */
	private int langIs;
	private EditText input_Msg;
	private Button btn_send;
	private ProgressBar progressbar;

	/**
	 * Thread key: sent in the list request, in every new post and in the notification text.
	 */
	private int achievementNo;// id
	/**
	 * Account serial of the achievement's owner; a post triggers a notification only when this
	 * differs from the current user.
	 */
	private int achieve_account;
	
	/**
	 * Untyped list of AchievementsForumShow posts, replaced on every fetch; the adapter reads it
	 * shifted by one because row 0 is the header.
	 */
	private ArrayList list_Notifi;
	private ListView listview;
	/**
	 * Header-row values taken from the intent extras in GetParameter.
	 */
	private String host_note, img_url = null;
	private String host_name = " ";

	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ahievement_forum);

		lang = new Lang();
		langIs = get_Lang();
		
		ga("achievement_forum");
		
		// Views must be bound before the progress bar, list divider and send button are used
		// below.
		findView();

		progressbar.setVisibility(ProgressBar.INVISIBLE);
		
		setActionbar();	
		
		GetParameter();
		listview.setDivider(null);
		
	}
	
	//-------------------------------------------------ga------------------------------------------------------------
	private void ga(String s){
		Tracker mTracker;
		// A new tracker is created on every call with a fixed tracker ID; it sends one screen-view
		// hit named by s.
		mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		mTracker.setScreenName(s);
		// Keeps the soft keyboard closed when the screen opens, so the message box does not grab
		// focus visually.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	//-------------------------------------------------GetParameter------------------------------------------------------------
	private void GetParameter() {
		// Assumes extras are present; getInt returns 0 for a missing "account" or "achievementno"
		// key.
		Bundle bundle = this.getIntent().getExtras();
		host_note = bundle.getString("note");
		img_url = bundle.getString("img");
		host_name = bundle.getString("name");
		achieve_account = bundle.getInt("account");
		achievementNo = bundle.getInt("achievementno");
		
		// Starts the asynchronous fetch; the list appears later, when forum_list receives the
		// reply.
		GetForumList();
		
		btn_send.setText(R.string.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an empty box is ignored; text of spaces alone is still posted.
				if(!input_Msg.getText().toString().equalsIgnoreCase("") ){
					progressbar.setVisibility(ProgressBar.VISIBLE);
					// The text is read before the box is cleared, so the worker thread gets the
					// typed message.
					insertMissionMsg(achievementNo, input_Msg.getText().toString());
					input_Msg.setText("");
					// Example: owner account 12 and current user 7 sends a notification; a user
					// posting on their own achievement sends none.
					if(achieve_account != getHost())
						sendNotificationInvited();
				}
			}
			
		});
	}
	

	// -------------------------------------------------actionbar---------------------------------------------------------------
	@SuppressLint("NewApi") private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		// setDisplayOptions replaces all flags, leaving only the custom view shown.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		TextView title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);

		Button back_btn=(Button) getActionBar().getCustomView()
				.findViewById(R.id.back);
		
		Button go_btn=(Button) getActionBar().getCustomView()
				.findViewById(R.id.go);
		
		title.setText(" ");
		title.setTextColor(Color.WHITE);	
		// The go button gets the noimg background and no click listener, so it has no action on
		// this screen.
		go_btn.setBackgroundResource(R.drawable.noimg);

		title.setBackgroundColor(Color.rgb(73, 187, 158));		
		
	    back_btn.setBackgroundResource(R.drawable.btn_titleback);
		       
	    back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});		
		   		

	}

	// -------------------------------------------------get_Lang-----------------------------------------------------------------
	private int get_Lang(){
		SharedPreferences pref = getSharedPreferences("db_runnii", MODE_PRIVATE);
		int langis = pref.getInt("lang", 0);
		return langis;
	}	
			
	// -------------------------------------------------get_sticker-----------------------------------------------------------------
	private String  get_sticker(){
		SharedPreferences pref = getSharedPreferences("db_runnii", MODE_PRIVATE);
		String sticker = pref.getString("sticker", "000");
		return sticker;
	}	

	// -------------------------------------------------getHost-----------------------------------------------------------------
	private int getHost(){
		SharedPreferences pref = getSharedPreferences("account", MODE_PRIVATE);
		// The stored host value must be a decimal integer string for parseInt to succeed; this is
		// called from both the main thread and worker threads.
		String host0 = pref.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	
	// ------------------------------------------------onKeyDown--------------------------------------------------------------
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and simply finishes the activity through to_main.
		if (keyCode == event.KEYCODE_BACK) {	
			to_main();			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void to_main() {
		this.finish();
	}
	
    /**
     * Created while the activity is constructed on the main thread, so messages are handled on the
     * UI thread where setting the adapter is allowed. The "response" value is either the string
     * "null" or a JSON array of posts.
     */
    private Handler forum_list = new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		String jsonstring = msg.getData().getString("response"); 
    	    // The "null" sentinel comes from GetForumList when the server gave no reply; the
    	    // adapter then shows only the header row.
    	    if(jsonstring.equals("null")){ 			
    	    	list_Notifi = new ArrayList(); 	    	    	
    	    	ItemAdapter list = new ItemAdapter();
    	    	listview.setAdapter(list);
    	    		    	    	
    	    }else{
    	       try {  			   
    			   list_Notifi = new ArrayList();  			   
    			   GsonBuilder  builder = new GsonBuilder(); 
    			   // The pattern must match the server's post-time text so Gson can fill the Date
    			   // fields of each post.
    			   builder.setDateFormat("yyyy-MM-dd HH:mm:ss"); 
    			   Gson gson = builder.create(); 
    			   List<AchievementsForumShow> retList = gson.fromJson(
    					   jsonstring, new TypeToken<List<AchievementsForumShow>>() {	       			
    					   }.getType());
    			   // Inserting at the running index n keeps the server's order, the same as
    			   // appending.
    			   int n = 0;
    			   for (AchievementsForumShow f : retList) {
    				   list_Notifi.add(n, f);
    				   n++;
    			   }
    			   
    			   // A new adapter is built for each reply instead of notifying the old one.
    			   ItemAdapter list = new ItemAdapter();
    			   listview.setAdapter(list);
    		       progressbar.setVisibility(ProgressBar.INVISIBLE);

    		} catch (Exception e) {
    			// On a parse error the message is only printed; no adapter is set and the progress
    			// bar is left as it was.
    			System.out.println(e.getMessage());
    		}
    	    }
    	}
    };	
		
   //傳遞JASON------------------------------------------------------GetForumList---------------------------------------
    private void GetForumList(){

		// The HTTP call runs off the main thread; its result goes back through forum_list.
		Thread thread = new Thread(new Runnable() {  
  		   @Override  
  		   public void run() { 			  
  			 URL_Table u = new URL_Table();
  	         String path = u.getAchievementsForumList(); 			
  			 HashMap dataMap = new HashMap();			 
  			 // Request body, e.g. {"achievementNo":5} for achievement 5.
  			 dataMap.put("achievementNo", achievementNo);  		 
  			 Gson g = new Gson();  
  			 String hostid = g.toJson(dataMap);  		        
  			            	
  			 Bundle myBundle = new Bundle();
  			 try {  				     
  				   String activeResult = HttpUtile.getHtmlByPost(path, hostid);		
  			       if(activeResult != null){  			    				
  				       JSONObject json = new JSONObject(activeResult);  	  				  			
  				       // Only the "dataList" field of the reply is forwarded, still as a JSON
  				       // string, for parsing on the UI thread.
  				       String data = json.getString("dataList");  				   			  				   		  				   			   				   
  				       myBundle.putString("response", data);
  				   }  			    
  				   else{ 			  			   
  	                   myBundle.putString("response", "null");  			    				 
  				   }  			
  			       Message msg = new Message();  				 
  			       msg.setData(myBundle);  				     
                   forum_list.sendMessage(msg);        			       	       				    				  				
  		    }catch (Exception e) {  
  				e.printStackTrace();  
  			}  		      
  		   }  
  	   });  
  		thread.start(); 
 		
	}
    
   //傳遞JASON------------------------------------------------------insertMissionMsg---------------------------------------
    
       private void insertMissionMsg(final int missioNo, final String msg){
    	
		Thread thread = new Thread(new Runnable() {  
   		   @Override  
   		   public void run() {
   			 URL_Table url = new URL_Table(); 		       			
   			 Bundle myBundle = new Bundle();
   			 String path = url.insertAchievementsForum(); 
   			 AchievementForumId achieveforumid = new AchievementForumId();
   			 AchievementForum achieveforum = new AchievementForum();  
   			 // Uses the field achievementNo; the only caller passes that same field as missioNo,
   			 // so the values agree.
   			 achieveforumid.setAchievementNo(achievementNo);
   			 achieveforumid.setSequenceNo(0);   			 
   			 achieveforum.setId(achieveforumid);  		   
   			 achieveforum.setAccountSerialNo(getHost());
   			 achieveforum.setAchievementNo(achievementNo); 
   			 achieveforum.setMessage(msg);   				 
   			 achieveforum.setSequenceNo(0);
   			 GMTTranfer GT = new GMTTranfer();
   			 // Post time comes from GMTTranfer and is serialised below with the same date pattern
   			 // used when reading posts.
   			 Date d = GT.setGMTdate(0);   		  			  
   			 achieveforum.setPostTime(d);   
   				 		   	
   			 // Body wraps the post under the key "achievementForum".
   			 HashMap dataMap = new HashMap();   			 		   		   				  			 
   			 dataMap.put("achievementForum", achieveforum);  		   		   		 
   			 GsonBuilder  builder = new GsonBuilder(); 
   			 builder.setDateFormat("yyyy-MM-dd HH:mm:ss");    			       		 
   			 Gson g = builder.create();  	   			                     
   			 String jst = g.toJson(dataMap);  
   				   			 	   			         		
   			 try {     				      				 
   				 String jsonString = HttpUtile.getHtmlByPost(path, jst);   				  			     			     				 
   		         // A null reply leaves the bundle empty, and the handler then reads false and
   		         // skips the refresh.
   		         if(jsonString != null){
   				     JSONObject json = new JSONObject(jsonString); 
   				     boolean data = json.getBoolean("isSuccess");					   				 				              		                
   				     myBundle.putBoolean("response", data);   		   			    	
   				 }
   				 Message msg1 = new Message(); 	     		 	  				 
   				 msg1.setData(myBundle);  				     
                 insert_mission.sendMessage(msg1);        			      			
   			 }catch (Exception e) {  
   				 e.printStackTrace();  
   				 // An empty bundle is still sent on failure so the handler hides the progress bar
   				 // shown at send time.
   				 Message msg1 = new Message();
   				 msg1.setData(new Bundle());
   				 insert_mission.sendMessage(msg1);
   			 }   		   				   		   					   			 
   		   }  
   	     });  
   			thread.start();   									
  	}	
       
   /**
    * Runs on the UI thread; the progress bar is hidden after every attempt, and the list is
    * refetched only when the server reported success.
    */
   private Handler insert_mission = new Handler() {
   	public void handleMessage(Message msg) {
   		super.handleMessage(msg);
   		// getBoolean yields false when the key is missing, which covers the null-reply and failure
   		// cases.
   		boolean jsonstring = msg.getData().getBoolean("response");
   		
    	    progressbar.setVisibility(ProgressBar.INVISIBLE);
    	    if(jsonstring){  
	    	   
    	    	GetForumList();
    	    }
   	   }
   	 
   };	       
 	
	//--------------------------------------------------Toast----------------------------------------------------
    private void show_info(int s){
      	Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }    
  	
  //---------------------------------------------Viewcircle----------------------------------------------------
   private ViewGroup.LayoutParams view_circle(int x, int y, int width, int height){
   	    FrameLayout.LayoutParams user = new FrameLayout.LayoutParams( 
   	              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         double getx = (double) dm_w / 720;
         double gety = (double) dm_h / 1280;
       
       	user.leftMargin = (int) (x * getx);
       	user.topMargin =(int)( y * gety);
        user.width = (int)( width * getx);
        user.height = (int)( height * getx);

        return user;
   }
  
    //---------------------------sendNotificationInvited-----------------------------------------------------------------------	
    private void sendNotificationInvited() {
    	    	    		    		    		
   		 GsonBuilder  builder = new GsonBuilder(); 
		 builder.setDateFormat("yyyy-MM-dd HH:mm:ss");    			       		 
		 Gson gson = builder.create();  	   			             		  
  			           	 
    	 // Notification payload: who receives it, who sent it, and a comma-separated message.
    	 HashMap<String,Object> dataMap = new HashMap<String,Object>();
    			
    	 dataMap.put("receiverAccountSerialNo", achieve_account);
    	 dataMap.put("senderAccountSerialNo", getHost());
    	 // Produces text such as "achievements,1,42" for achievement 42.
    	 dataMap.put("message", "achievements,"+1+","+ achievementNo);
   		 			
    	 // JSON is built on the calling thread, so getHost runs there before the worker starts.
    	 final String jsonString = gson.toJson(dataMap);
    	 
	   		Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					URL_Table url = new URL_Table();
					String path = url.sendNotification();
							   
					// Fire and forget: the reply is ignored and any exception is swallowed, so a
					// failed notification never affects the post.
					try {
						HttpUtile.getHtmlByPost(path, jsonString);
					} catch (Exception e) {
					}
				}

			});
			thread.start();    	    			    		  		  			     
    } 
    
    //-------------------------------------------- findView-------------------------------------------------------------
    private void findView() {
    	
        // The same placeholder is shown while loading, for an empty URI and on failure; RGB_565
        // stores 2 bytes per pixel, half of ARGB_8888.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.pic_nobody_v1)
        .showImageForEmptyUri(R.drawable.pic_nobody_v1)
        .showImageOnFail(R.drawable.pic_nobody_v1)
        .cacheInMemory().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.FIFO).build();
        imageLoader.init(config);
    	
		input_Msg=(EditText) findViewById(R.id.msg);  
		input_Msg.setHint(R.string.hint_input);
		
    	listview=(ListView) findViewById(R.id.listView); 
    	progressbar = (ProgressBar) findViewById(R.id.progressBar1);
    	btn_send = (Button) findViewById(R.id.send);
    	
		DisplayMetrics dm = new DisplayMetrics(); 
		// Screen metrics captured here feed view_circle's scaling.
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    dm_w = dm.widthPixels;
	    dm_h = dm.heightPixels;
	    

	}
           
	//--------------------------------------class AnimateFirstDisplayListener--------------------------------------------
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record of shown image URIs is shared by every listener instance in the
         * process; the synchronized wrapper guards concurrent access.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {	
        	
            // A null bitmap leaves the placeholder image in place.
            if (loadedImage != null) {
            	ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                // Both branches draw the bitmap round through BitmapCircle; only an image's first
                // display gets the 500 ms fade-in.
                if (firstDisplay) {
                	BitmapCircle n = new BitmapCircle();               
					Bitmap bm = n.toRoundBitmap(loadedImage);
			   	    imageView.setImageBitmap(bm);	    
			   	
                    FadeInBitmapDisplayer.animate(imageView, 500);	        
                } else {                	
                	BitmapCircle n = new BitmapCircle();               
					Bitmap bm = n.toRoundBitmap(loadedImage);
			   	    imageView.setImageBitmap(bm);	    
                }
                displayedImages.add(imageUri);
            }
        }
    }	
	    
  //--------------------------------------------------ItemAdapter----------------------------------------------------------- 	
	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra row for the header, e.g. 3 posts give a count of 4.
			return list_Notifi.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index itself, not the post object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
				
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// New rows are inflated once and keep their child views in a ViewHolder tag; recycled
			// rows reuse it and skip findViewById.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.list_forum,
						parent, false);
				holder = new ViewHolder();				
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.msg = (TextView) view.findViewById(R.id.msg);
				holder.date = (TextView) view.findViewById(R.id.date);
				holder.image = (ImageView) view.findViewById(R.id.image);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
						
			// Row 0 is the header built from the intent extras, with the date left blank.
			if(position == 0){	
				holder.name.setText(host_name);				
				holder.msg.setText(host_note);
				holder.date.setText(" ");
			    imageLoader.displayImage(img_url, holder.image, options, animateFirstListener);
				
			}else{
				// Row positions map to list indexes minus one, so row 1 shows post 0.
				AchievementsForumShow m = (AchievementsForumShow) (list_Notifi.get(position - 1));
				String s,e;
				
				Calendar date = new GMTTranfer().showDateFromGMT(m.getPostTime());
	    		int d = date.get(Calendar.DAY_OF_MONTH);
	    		int mn = date.get(Calendar.MONTH) + 1;
	    		int y = date.get(Calendar.YEAR);
	    		int H = date.get(Calendar.HOUR_OF_DAY);    		
	    		if(H < 10)
	    			s = "0"+H;
	    		else
	    			s = Integer.toString(H);
	    			
	    		int M = date.get(Calendar.MINUTE);
	    		if(M < 10)
	    			e = "0"+M;
	    		else
	    			e = Integer.toString(M);
	    		
				// The date shown is the text from getDayBetweenDate, worded for langIs.
				String dd = new GMTTranfer().getDayBetweenDate(m.getPostTime(), langIs);

				
				holder.name.setText(m.getName());				
				holder.msg.setText(m.getMessage());
				holder.date.setText(dd);
				imageLoader.displayImage(m.getImage(), holder.image, options, animateFirstListener);
				
			}

						
				
			return view;
		}

		/**
		 * Caches the four child views of a list_forum row.
		 */
		private class ViewHolder {
			public TextView name;		
			public TextView msg;	
		    public TextView date;
			public ImageView image;
		}
	}		
}
