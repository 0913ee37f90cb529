/*
 * Shows a list of notifications for the signed-in account. A worker thread posts a request for up
 * to 60 notifications of types 10 and 9, and the raw reply goes to the notifi_list handler on the
 * main thread. That handler keeps the usable items in totalinfo and gives each position a typeInfo
 * entry. Some type-10 items first need an achievement lookup, which runs on its own thread and
 * reports to the show handler. Once typeInfo has as many entries as totalinfo, an ItemAdapter is
 * attached. The adapter draws the rows, and its buttons open achievement details or fetch and open
 * the sender's profile.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.raldatix.bean.Achievements;
import com.raldatix.bean.NotificationListShow;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Per-load state lives in totalinfo, typeInfo and achInfo. All three are keyed by list position
 * and are replaced each time notifi_list receives a reply.
 */
public class Notification_List extends Activity{

	private SharedPreferences db_runnii;
	private ListView listview;
	private ProgressBar progressbar;
	/**
	 * Maps a position (Integer) to the Achievements parsed by the show handler. Only positions
	 * whose lookup returned parseable data get an entry.
	 */
	private HashMap achInfo ;
	/**
	 * Holds the kept NotificationListShow items in reply order. An item's index here is the key
	 * used in typeInfo and achInfo.
	 */
	private ArrayList totalinfo;
	/**
	 * Maps a position to 0 or 1, where 1 means achInfo holds an Achievements for that position.
	 * getView unboxes this value, so every position must have an entry before the adapter is
	 * attached.
	 */
	private HashMap typeInfo;
	private TextView show_noNotifiMsg;
	private Lang lang;
	/**
	 * Language index read from the "lang" preference, defaulting to 0. It is passed to Lang and
	 * GMTTranfer to pick localized text.
	 */
	private int langIs;
	/**
	 * Screen size in pixels, filled in by findView and used as the scaling base in view_circle.
	 */
	private int dm_w,dm_h;
	/**
	 * Shared loader singleton. It is configured in findView before any row asks it to display an
	 * image.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display options built in findView, used both as the loader default and in every displayImage
	 * call.
	 */
	DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list);
		lang =new Lang();
		langIs =get_Lang();
		// Sends one screen-view hit under the name "Notification_List" each time the activity is
		// created.
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        //screen related Hit Data
        mTracker.setScreenName("Notification_List");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
		findView();
		progressbar.setVisibility(android.view.View.VISIBLE);
		setActionbar();
		GetNotificationList();
	}
	
	/**
	 * Replaces the standard action bar with the actionbar_title layout. The title text, colours
	 * and button backgrounds are set directly, and only the back button gets a click action.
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
		title.setText(R.string.title_notification_list);
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		
		back_btn.setOnClickListener(new Button.OnClickListener() { //回首頁
			public void onClick(View v) {
				finish();
		}
		});	
	}
	
	/**
	 * Reads the language index from the "db_runnii" preferences, returning 0 when none is stored.
	 */
	private int get_Lang(){
		SharedPreferences data = getSharedPreferences("db_runnii",Context.MODE_PRIVATE);
		 int langis = data.getInt("lang",0);	 
	   return langis;
	}
	
	/**
	 * Returns the stored session token, or null when none is saved. It is sent as "token" in
	 * getAccount.
	 */
	private String getToken(){
		SharedPreferences data = getSharedPreferences("account",Context.MODE_PRIVATE);
		 String token = data.getString("token", null);	 
	   return token;
	}
	
	/**
	 * Parses the "host" string from the "account" preferences into the account serial number that
	 * is sent as accountSerialNo.
	 */
	private int getHost(){
		SharedPreferences data = getSharedPreferences("account",Context.MODE_PRIVATE);
		 String host0 = data.getString("host", "eer");	
		 int host_id=Integer.parseInt(host0);
	   return host_id;
	}
	
    /**
     * Writes the string under key in the "db_runnii" preferences. It does this once through a new
     * editor and once through db_runnii, so findView must already have run.
     */
    public void input_string(String key,String string){
		
		SharedPreferences.Editor sharedata =  getSharedPreferences("db_runnii", 0).edit();
		sharedata.putString(key , string);
		sharedata.commit();
		db_runnii.edit().putString(key, string).commit();
	}

    /**
     * The back key is consumed (returns true) and closes the screen through to_main. Every other
     * key goes to the default handling.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean bln = false;  

        switch(keyCode){  
            case KeyEvent.KEYCODE_BACK:  
            	bln = true;
            	to_main();
                break;  
            default:  
                bln = super.onKeyDown(keyCode, event);  
                break;  
        }  
    return bln;  
    } 
    
    /**
     * Opens an HTTP connection, decodes the stream at sample size 1 (full resolution) and returns
     * the circle-cropped result from BitmapCircle. On IOException it prints the trace and returns
     * null.
     */
    private static Bitmap getBitmapFromURL(String imageUrl, int scare) {
        Bitmap bitmap = null;
         
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmapTmp = BitmapFactory.decodeStream(input,null,getBitmapOptions(1));
            BitmapCircle bc =new BitmapCircle();
            bc.toRoundBitmap(bitmapTmp);            
            bitmap = bc.toRoundBitmap(bitmapTmp);
            } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * A scale of 1 keeps full size, and 2 halves each dimension, for example turning 400x400 into
     * 200x200. inPurgeable and inInputShareable let the decoded pixels be purged and re-decoded
     * from the input.
     */
    public static BitmapFactory.Options getBitmapOptions(int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}
    
    public void to_main(){
    	finish();
	}
    
    /**
     * Runs the list request off the main thread. Exactly one message reaches notifi_list: the raw
     * "dataList" text on success, or the string "null" when anything in the try block throws.
     */
    private void GetNotificationList(){
    	 Thread thread = new Thread(new Runnable(){
    	     public void run(){
    	      	String path ="";
    	      	/*
	            	Parameter accountSerialNo : Integer
	           		Parameter firstResult : Integer
	            	Parameter maxResult : Integer
	            	Parameter typeList : List<Integer>
    	      	Return parameter dataList : List<NotificationListShow>
    	      	*/
    	      	List<Integer> type= new ArrayList() ;
    	      	// Only types 10 and 9 are requested. The notifi_list handler filters for the same
    	      	// two values again.
    	      	type.add(10);
    	      	type.add(9);
    	    	URL_Table url = new URL_Table();
    	   	 	path = url.getNotificationList();
	          	// The body has accountSerialNo, firstResult 0 and maxResult 60, so only the first
	          	// page of at most 60 items is asked for, together with typeList [10, 9].
	          	HashMap dataMap = new HashMap();
	          	dataMap.put("accountSerialNo",getHost()); 
	          	dataMap.put("firstResult",0);
	          	dataMap.put("maxResult",60);
	          	dataMap.put("typeList",type);
    	      	Gson g = new Gson();
    	      	String hostid = g.toJson(dataMap);
    	      	Bundle myBundle = new Bundle();
	      	 	
	         	 try {
	            	 // If the post, the JSON parsing or the "dataList" lookup throws, the "null"
	            	 // reply is sent instead.
	            	 String activeResult = HttpUtile.getHtmlByPost(path,hostid);
	            	 JSONObject activeResponse = new JSONObject(activeResult);
	            	 // The "dataList" value is passed on unparsed, as a string, and is turned into
	            	 // objects on the main thread.
	            	 String data =activeResponse.getString("dataList");
	            	 if(activeResult !=null){
	            		 myBundle.putString("response", data);
	            	 }else{
	            		 myBundle.putString("response", "null");
	            	 }
	            	 Message msg = new Message();
	                 msg.setData(myBundle);
	                 notifi_list.sendMessage(msg);
	          	}catch (Exception e) {
	          		e.printStackTrace();
	          		myBundle.putString("response", "null");
	          		Message msg = new Message();
	          		msg.setData(myBundle);
	          		notifi_list.sendMessage(msg);
				}
           }
       });
   	 thread.start();	
   }
    
	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the one that
	 * constructs the activity. Its callbacks can therefore touch views that the worker threads
	 * cannot.
	 */
	private Handler notifi_list = new Handler()
	{					
	   public void handleMessage(Message msg)
	   {	
		   super.handleMessage(msg);
		   	String jsonstring = msg.getData().getString("response");
		   	// The literal string "null" is the failure signal from GetNotificationList, not a null
		   	// reference.
		   	if(jsonstring.equals("null")){
				show_noNotifiMsg.setText(R.string.index_nonotification);
				progressbar.setVisibility(android.view.View.INVISIBLE);	
			}else{
			   			   			   
			try{
				// Fresh collections are created for each reply, so any earlier totalinfo, typeInfo
				// and achInfo are dropped.
				totalinfo= new ArrayList();
				achInfo=new HashMap();
				typeInfo=new HashMap();
				int n=0;
				// The date pattern must match the format the server uses for date fields, or
				// parsing falls into the catch below.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				List<NotificationListShow> retList = (List<NotificationListShow>)gson.fromJson(jsonstring,new TypeToken<List<NotificationListShow>>(){}.getType() );  
				for (NotificationListShow N: retList) {		
					// Keeps only type 10 or 9 items with a non-null message. n ends up equal to
					// totalinfo.size().
					if((N.getType()==10 || N.getType()==9) && N.getMessage() != null){
						totalinfo.add(n,N );    //total message count
						n++;	
					}					
				}
		   	
	            for(int i=0 ;i<totalinfo.size() ;i++){
	            	NotificationListShow mg = (NotificationListShow) totalinfo.get(i);	            	
	            	if(mg.getMessage() != null){
		            	// Type-10 messages are read as comma-separated fields. For example,
		            	// "x,1,42" fetches achievement 42, "x,0,0" gets typeInfo 0 at once, and
		            	// "x,0,7" fetches achievement 7.
		            	String []Split = mg.getMessage().split(",");	      		            		
		            	if(mg.getType() == 10){
		            		//achievement
		            		if(Split[1].equalsIgnoreCase("1")){
		            			// The lookup is asynchronous. Its result arrives in the show
		            			// handler with count set to i, so it fills the same position.
		            			getAchieveImg(Integer.parseInt(Split[2]),i);
			            	}else{
			            		if(Split[2].equalsIgnoreCase("0")){
				            		typeInfo.put(i, 0);
				            		// The adapter is attached only once every kept notification
				            		// has a typeInfo entry; this same size check is repeated here,
				            		// in the type-9 branch and in the show handler, so whichever
				            		// of them fills the last slot shows the list.
				            		if(totalinfo.size() == typeInfo.size()){
				            			ItemAdapter it = new ItemAdapter();					
							   		    listview.setAdapter(it);
										progressbar.setVisibility(android.view.View.INVISIBLE);		
				            		}
				            	}else{
				            		getAchieveImg(Integer.parseInt(Split[2]),i);
				            	}
			            	}
		            	}else{
		            		// Type-9 items never need a lookup and are marked 0 straight away.
		            		typeInfo.put(i, 0);
		            		if(totalinfo.size() == typeInfo.size()){
		            			ItemAdapter it = new ItemAdapter();					
					   		    listview.setAdapter(it);
								progressbar.setVisibility(android.view.View.INVISIBLE);		
		            		}
		            	}
	            	}	            				
	            }
	            
	            
	            // Clears the "no notifications" text. It is set again just below when nothing was
	            // kept.
	            show_noNotifiMsg.setText(" ");
	            // With n equal to 0 no adapter is ever attached, so this branch is what hides the
	            // spinner in that case.
	            if(n==0){
					show_noNotifiMsg.setText(R.string.index_nonotification);
					progressbar.setVisibility(android.view.View.INVISIBLE);
	            }
			}catch(Exception e)
			{ 	  System.out.println(e.getMessage());	}
			
		}
	   }
	};
	
	/**
	 * Receives achievement lookup results, where "count" is the list position. A "null" reply
	 * marks the position 0. Otherwise the parsed Achievements is stored and the position is marked
	 * 1.
	 */
	private Handler show = new Handler()
	{					
		public void handleMessage(Message msg)
		{	
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			int nn = msg.getData().getInt("count");
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			if(jsonstring.equals("null")){
				typeInfo.put(nn, 0);
				if(totalinfo.size() == typeInfo.size()){
					ItemAdapter it = new ItemAdapter();					
		   		    listview.setAdapter(it);
					progressbar.setVisibility(android.view.View.INVISIBLE);		
				}	
			}else{
				try{
					Achievements a =gson.fromJson(jsonstring,Achievements.class);				
					achInfo.put(nn, a);
					typeInfo.put(nn, 1);
					if(totalinfo.size() == typeInfo.size()){
						ItemAdapter it = new ItemAdapter();					
			   		    listview.setAdapter(it);
						progressbar.setVisibility(android.view.View.INVISIBLE);		
					}	
				}catch(Exception e)
				{ 	  System.out.println(e.getMessage());	}
			}
	}
};	

private Handler show_info = new Handler()
{					
	public void handleMessage(Message msg)
	{	
		super.handleMessage(msg);
		String jsonstring = msg.getData().getString("response");
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}
};	


/**
 * Opens profile_friend_achieve_info with the achievement JSON under "achieve" and page 0.
 */
private void to_achieve_info(String achieve){
   	
	Intent intent1 = new Intent();
	intent1.setClass(this, profile_friend_achieve_info.class);
	Bundle  bundle  =  new  Bundle(); 		
	bundle.putString("achieve", achieve);
	bundle.putInt("page", 0);
	intent1.putExtras(bundle);
	startActivity(intent1);
}

/**
 * Opens Profile_friend with the sender id and the raw account JSON string.
 */
private void to_profile(int id ,String account){
	   	
	Intent intent1 = new Intent();
	intent1.setClass(this, Profile_friend.class);
	Bundle  bundle  =  new  Bundle(); 		
	bundle.putInt("id", id);
	bundle.putString("account", account);
	intent1.putExtras(bundle);
	startActivity(intent1);
}

/**
 * Posts {"achievementNo": id} and forwards the "achievements" value to show. Any exception sends
 * "null" with the same count instead, so the position still receives a typeInfo entry.
 */
private void getAchieveImg(int id ,int n){
		
	Thread thread = new Thread(new Runnable(){
    public void run(){
    	String path ="";
    	/*
    	 	Parameter achievementNo : Integer
        	Return parameter achievements : Achievements
    	*/
    	URL_Table url = new URL_Table();
    	path = url.getAchievementsByAchievementNo();
        HashMap dataMap = new HashMap();
	      dataMap.put("achievementNo",id);
	      Gson g = new Gson();
	      String hostid = g.toJson(dataMap);
	      Bundle myBundle = new Bundle();
	      	
	     	 try {
	        	 String activeResult = HttpUtile.getHtmlByPost(path,hostid);      	
	        	 JSONObject activeResponse = new JSONObject(activeResult);
	        	 String data =activeResponse.getString("achievements");
	        	 myBundle.putString("response", data);
	        	 myBundle.putInt("count", n);
	        	 Message msg = new Message();
	             msg.setData(myBundle);
	             show.sendMessage(msg);
	      	}catch (Exception e) {
	      		e.printStackTrace();
	      		myBundle.putString("response", "null");
	      		myBundle.putInt("count", n);
	      		Message msg = new Message();
	      		msg.setData(myBundle);
	      		show.sendMessage(msg);
			}
         }
     });
 thread.start();	
}

/**
 * Posts {"account": {"serialNo": id}, "token": token}. On success it calls to_profile with the
 * "account" JSON from this worker thread. On any exception only the stack trace is printed and
 * nothing opens.
 */
private void getAccount(int id){
	
	Thread thread = new Thread(new Runnable(){
    public void run(){
    	String path ="";
    	/*
    	 	Parameter account : serialNo
    	 	Parameter token : String
        	Return parameter account
    	*/
    	URL_Table url = new URL_Table();
    	path = url.getAccountbyIDwithToken();
    	HashMap account =new HashMap();
    	account.put("serialNo",id);
        HashMap dataMap = new HashMap();
	      dataMap.put("account",account);
	      dataMap.put("token",getToken());
	      Gson g = new Gson();
	      String jst = g.toJson(dataMap);
	      Bundle myBundle = new Bundle();
	      	
	     	 try {
	        	 String jsonString = HttpUtile.getHtmlByPost(path,jst);  
	        	 JSONObject Jsonresult = new JSONObject(jsonString);	
	        	 String data =Jsonresult.getString("account");
		    		if(jsonString !=null){
		    			Gson gson = new Gson();
		    			to_profile(id,data);
		    		}                   
	      	}catch (Exception e) {
	      		e.printStackTrace();
			}
         }
     });
 thread.start();	
}


 /**
  * Built only once every position has a typeInfo entry. It reads totalinfo, typeInfo and achInfo
  * by row position.
  */
 class ItemAdapter extends BaseAdapter {
	 private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	 private ImageLoadingListener animateFirstListener2 = new AnimateFirstDisplayListener2();

     @Override
     public int getCount() {
         return totalinfo.size();
     }

     @Override
     public Object getItem(int position) {
         // Returns the position itself rather than the notification object.
         return position;
     }

     @Override
     public long getItemId(int position) {
         return position;
     }

     @Override
     public View getView(final int position, View convertView, ViewGroup parent) {
    	 
         ViewHolder holder;
         
         // Inflates list_notifi only when there is no recycled view. Recycled rows reuse the
         // ViewHolder stored in the tag, so the same findViewById calls are not repeated.
         if (convertView == null) {
        	 convertView = getLayoutInflater().inflate(R.layout.list_notifi, parent, false);
 			 holder = new ViewHolder();
 			 holder.image = (ImageView) convertView.findViewById(R.id.image);
 			 holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
 			 holder.msg = (TextView)convertView. findViewById(R.id.msg);
 			 holder.date = (TextView) convertView.findViewById(R.id.date);
 			 holder.btn_sender = (Button) convertView.findViewById(R.id.btn);
 			 holder.btn_achi = (Button) convertView.findViewById(R.id.btn2);
 			 convertView.setTag(holder);
         } else {
        	 holder = (ViewHolder) convertView.getTag();
         }
       	 
       	 NotificationListShow notifi = (NotificationListShow) totalinfo.get(position);
       	 GMTTranfer um = new GMTTranfer();
       	 // Turns the notification's timestamp into relative-day text in the chosen language.
       	 String transDate2day = um.getDayBetweenDate(notifi.getId().getTimes(),langIs);
       
       	 String name = notifi.getName();
       	 String []Split1 = (((notifi.getMessage()).split(",")));
       	
       	 // For "mission" messages, field 1 picks the template and field 2 (plus field 3 for case
       	 // 4) fills it in. For example, "mission,4,5,abc" gives "5" + mission40_title + " -abc".
       	 // Values outside 1 to 9 leave info empty.
       	 if(Split1[0].equalsIgnoreCase("mission")){
	       	 String info="";
	       	 	switch(Integer.parseInt(Split1[1])){
	    			case 1: info = Split1[2];break;
	    			case 2: info = lang.mission20_cont(langIs);break;
	    			case 3: info = Split1[2]+lang.mission30_title(langIs);break;
	    			case 4: info = Split1[2]+lang.mission40_title(langIs)+" -"+Split1[3];break;
	    			case 5: info = (Split1[2]+getText(R.string.notifi_mission_cont_5).toString());break;
	    			case 6: info = getText(R.string.notifi_mission_cont_6).toString()+Split1[2];break;
	    			case 7: info = (getText(R.string.notifi_mission_cont_7).toString());break;
	    			case 8: info = Split1[2]+getText(R.string.notifi_mission_cont_8).toString();break;
	    			case 9: info = Split1[2];break;
	    		}	    	 
       	 	holder.msg.setText(info);
       	 }else
       	 {
       		// Other messages use field 1: 0 gives name plus the new-achievement text, 1 gives name
       		// plus the comment text, and any other value sets no text.
       		switch(Integer.parseInt(Split1[1])){
    		case 0: holder.msg.setText(name + " "+lang.add_new_achievements(langIs));break;
    		case 1: holder.msg.setText(name + " "+lang.comments2(langIs));break;
    		}
       	 }
       	 
       	holder.date.setText(transDate2day);
     	// This unboxing cast needs a typeInfo entry at this position, which the size check done
     	// before attaching the adapter ensures.
     	final int notif_type = (int) typeInfo.get(position);
       	// This is null for rows marked 0, so it is only used below when notif_type is 1.
       	final Achievements aa = (Achievements) achInfo.get(position);

       	holder.btn_achi.setTag(position);
 			// Acts only for rows marked 1. It wraps the Achievements under "achieve" and
 			// serializes it with the same date pattern the handlers parse with.
 			holder.btn_achi.setOnClickListener(new View.OnClickListener(){
  		@Override
         	public void onClick(View v) {
  				if(notif_type ==1){
    			Achievements achieve = (Achievements) achInfo.get(position);
        	    HashMap dataMap = new HashMap();
          		dataMap.put("achieve",achieve);  
          		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	    		String jstring = g.toJson(dataMap);
	    		to_achieve_info(jstring);
  				}
        	}});
         
         holder.btn_sender.setTag(position);
			// Fetches and opens the sender's profile for any sender id except 3.
			holder.btn_sender.setOnClickListener(new View.OnClickListener(){
		@Override
		 public void onClick(View v) {
				NotificationListShow notifi = (NotificationListShow) totalinfo.get(position);
				if(notifi.getSender() != 3){
					getAccount(notifi.getSender());
				}
			}});
       	
			//image
			imageLoader.displayImage(notifi.getImage(), holder.image, options, animateFirstListener);
			// Rows with a loaded achievement show its image in image3. Every other row shows a
			// fixed default image there.
			if(notif_type ==1){
				imageLoader.displayImage(aa.getImageUrl(), holder.image3, options, animateFirstListener2);
			}else{
				imageLoader.displayImage("http://i.imgur.com/qIQwUfR.png", holder.image3, options, animateFirstListener2);
			}
				 
 	return convertView;
     }

     /**
      * Caches a row's child views so recycled rows skip the lookups.
      */
     private class ViewHolder { 
 		public ImageView image;
 		public ImageView image3;
 		public TextView msg;
 		public TextView date;
 		public Button btn_sender;
 		public Button btn_achi;
     }

     
 }

 /**
  * Scales a position and size given for a 720x1280 reference to the real screen. For example, with
  * dm_w 1080 the factor is 1.5, so x 100 becomes a margin of 150, and a width and height of 200
  * both become 300, since both use the horizontal factor.
  */
 private ViewGroup.LayoutParams view_circle(int x,int y,int width,int height){
		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		double getx=(dm_w/720.0);
		double gety=(dm_h/1280.0);		
		user.leftMargin = (int) (x*getx);
		user.topMargin = (int) (y*gety);
		user.width=(int) (width*getx);
		user.height=(int) (height*getx);
		return user;
	}
	
	 /**
	  * Builds the image options and initializes the shared loader. The options use one placeholder
	  * for the stub, empty and failed states, memory and disc caching, RGB_565 pixels and
	  * in-sample scaling. The loader gets a weak memory cache and first-in-first-out task order.
	  * It also caches the views, screen size and preferences.
	  */
	 private void findView()
	 {    	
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


		 // The list, spinner and message views are looked up here so the reply handlers can use
		 // them.
		 listview = (ListView)findViewById(R.id.listView);;
		 progressbar = (ProgressBar)findViewById(R.id.progressBar1);
		 show_noNotifiMsg = (TextView) findViewById(R.id.text);

		 // The screen size is read once and stored for view_circle.
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 dm_w = dm.widthPixels;
		 dm_h = dm.heightPixels;
		    
		 // Needed by input_string, which writes through this reference.
		 db_runnii = getSharedPreferences("db_runnii", MODE_PRIVATE);
	 }
	 
	 /***** Image effect *****/
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
			/**
			 * Static and synchronized, so every instance of this listener shares one record of
			 * seen URIs. Each load appends the URI again, so entries can repeat.
			 */
			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Both branches circle-crop the bitmap, but only a URI not seen before also gets
				// the 500 ms fade-in.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						BitmapCircle bc =new BitmapCircle();	
						imageView.setImageBitmap(bc.toRoundBitmap(loadedImage));
						FadeInBitmapDisplayer.animate(imageView, 500);
					} else {
						BitmapCircle bc =new BitmapCircle();	
						imageView.setImageBitmap(bc.toRoundBitmap(loadedImage));
					}    
					displayedImages.add(imageUri);
				}
			}
		}
		
		private static class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {
			/**
			 * Works like the first listener, used for image3, but keeps a separate record and
			 * shows the bitmap without cropping.
			 */
			static final List<String> displayedImages2 = Collections.synchronizedList(new LinkedList<String>());
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages2.contains(imageUri);
					if (firstDisplay) {
						imageView.setImageBitmap(loadedImage);
						FadeInBitmapDisplayer.animate(imageView, 500);
					} else {
						imageView.setImageBitmap(loadedImage);
					}    
					displayedImages2.add(imageUri);
				}
			}
		}

	
}
