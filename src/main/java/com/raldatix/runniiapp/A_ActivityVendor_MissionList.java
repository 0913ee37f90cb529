/*
 * Shows a vendor's missions in a list and opens the chosen mission's detail screen. Launch extras
 * choose the mode. In history mode, a worker thread first fetches the server's current time into
 * NowDate, then a second worker posts the holder account to the mission-list service. That result
 * comes back through a Handler, which runs on the main thread and may touch the views. The handler
 * parses the JSON into Mission objects, keeps those whose end date is before NowDate, and binds
 * them to missionAdapter. A row tap serialises the mission to JSON and starts one of three content
 * activities, chosen by mission type.
 */
package com.raldatix.runniiapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.raldatix.bean.Mission;
import com.raldatix.bean.Vendor;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class A_ActivityVendor_MissionList extends Activity{
	//INTEGER
	
	private static final int VENDOR_MISSION_HISTORY = 0;
	/**
	 * Launch "type" values: 0 is the history list, 1 goes through the switch without doing
	 * anything.
	 */
	private static final int VENDOR_CREATE_NEW = 1;
	private int Mission_mode=14;
	/**
	 * Holder account read from the launch extras, and later sent to the mission-list service as
	 * holderSerialNo.
	 */
	private int Holder_account;
	//ARRAY
	private ArrayList totalinfo;
	/**
	 * Rebuilt on each handler response; itemlistener reads it by list position, so it must be the
	 * same list the adapter was given.
	 */
	private ArrayList missionlist;	
	//OBJECT
	private Date NowDate;
	//VIEW
	private TextView tv_title;
	private Button go_btn2;
	private ListView listview;
	
	private TextView tv1;
	private ProgressBar progressbar1;
	
	/**
	 * Display options built in findView; both adapters pass them to every displayImage call.
	 */
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memberlist);
		this.setGA("A_VendorMenberList");
		// Must run before GetParameter, because GetParameter writes the title into tv_title, which
		// setActionbar looks up.
		findView();		
		progressbar1.setVisibility(ProgressBar.INVISIBLE);
		this.GetParameter();
	}
	/**
	 * Reads the launch extras and starts loading data for the requested mode.
	 */
	private void GetParameter()
	{
		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so an intent without "type" falls into the
		// history case.
		int type  = bundle.getInt("type");
		Holder_account  = bundle.getInt("holder_account");
		switch(type)
		{
			case VENDOR_MISSION_HISTORY:
				this.API_getTime();
				tv_title.setText(R.string.category_end_mission);
				break;
			case VENDOR_CREATE_NEW:
				break;
		}
	}
	/**
	 * Shows a short toast through the application context, so it can be called without holding a
	 * view.
	 */
	public void show_info(String text)
	{
		int toastDuration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(getApplicationContext(), text, toastDuration);
		toast.show();
	}
	/**
	 * Sends one app-view hit under the given screen name; onCreate calls it once per creation.
	 */
	private void setGA(String page_name)
	{
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		mTracker.setScreenName(page_name);
	    mTracker.send(new HitBuilders.AppViewBuilder().build());	
	}
	/**
	 * Parses the "host" value stored in the "account" preferences as an int; text that is not a
	 * number makes parseInt throw.
	 */
	private int getHost()
	{
    	String host0=getSharedPreferences("account", 0).getString("host","eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	/**
	 * Reads "totalpower" from the "account" preferences, defaulting to "2", and parses it as an
	 * int.
	 */
	public int initalPower()
	{
		String p = getSharedPreferences("account",0).getString("totalpower","2");
		int powerValue = Integer.parseInt(p);
		return powerValue;
	}
	
	public void Dialog_create_mission(int vendorNo) {
		Dialog builder = new Dialog(this,R.style.Dialog_Fullscreen);
		builder.setContentView(R.layout.dialog_achieve);
	}
	/**
	 * Each of the three to_ methods puts the mission JSON under the extra "mission" and starts a
	 * different content activity.
	 */
	private void to_nonWebView(String info)
	{  
		Intent intent = new Intent();		
		intent.setClass(A_ActivityVendor_MissionList.this, A_ActivityContent1.class);
		Bundle b3 = new Bundle();
		b3.putString("mission", info);
		intent.putExtras(b3);
		startActivity(intent);
	}
	private void to_WebView(String info)
	{
		Intent intent = new Intent();		
		intent.setClass(A_ActivityVendor_MissionList.this, A_ActivityContent3.class);
		Bundle b4 = new Bundle();
		b4.putString("mission", info);
		intent.putExtras(b4);
		startActivity(intent);
		
	}
	private void to_WebViewwithPayment(String info)
	{
		Intent intent = new Intent();		
		intent.setClass(A_ActivityVendor_MissionList.this, A_ActivityContent4.class);
		Bundle b4 = new Bundle();
		b4.putString("mission", info);
		intent.putExtras(b4);
		startActivity(intent);
		
	}
	/**
	 * First half of the history load; it chains into GetMissionByHolderAccount only after the time
	 * parses, so NowDate is set before any mission is filtered against it.
	 */
	@SuppressLint("SimpleDateFormat")
	private void API_getTime()
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() 
			{
				String jsonString = "";
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();		
				String path = url.getSysGMT();	
				try{ 
					jsonString = HttpUtile.getJsonContent(path);	
					// The server date must match this pattern exactly; any parse or network error
					// lands in the catch, and no mission request is made.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = new JSONObject(jsonString).getString("date");	
					Date now_date= formatter.parse(date);					
					NowDate = now_date;
					// Called from the worker thread; it only starts another thread, so no views
					// are touched here.
					A_ActivityVendor_MissionList.this.GetMissionByHolderAccount(Holder_account);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	    thread.start(); 
	}
	
	/**
	 * Posts {"holderSerialNo": n} to the mission-list URL and hands the "dataList" string to
	 * mHandler_vendor_mission.
	 */
	private void GetMissionByHolderAccount(final int _groupNo)
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() 
			{

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();		
				String path = url.getMissionListByHolerAccount(); 
				HashMap m = new HashMap<String, Integer>();  		
				m.put("holderSerialNo",_groupNo);
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst=gson.toJson(m);
				try{ 
					String jsonString = HttpUtile.getHtmlByPost(path,jst);
					// Only the "dataList" field goes to the handler, which expects it to be a JSON
					// array of missions.
					String data = new JSONObject(jsonString).getString("dataList");
					if(jsonString !=null)
						myBundle.putString("response",data );
					else
						myBundle.putString("response","null" );	             
		            Message msg = new Message();
		            msg.setData(myBundle);
		            mHandler_vendor_mission.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
					myBundle.putString("response","null" );
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_vendor_mission.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	private void GetReviewMisksion(final int _groupNo)
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() 
			{
				String jsonString = "";
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();		
				String path = "";
				HashMap m = new HashMap<String, Integer>();  		
				m.put("holderSerialNo",_groupNo);
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst=gson.toJson(m);
				try{ 
					jsonString = HttpUtile.getHtmlByPost(path,jst);
					String data = new JSONObject(jsonString).getString("dataList");
					if(jsonString !=null)
						myBundle.putString("response",data );
					else
						myBundle.putString("response","null" );	             
		            Message msg = new Message();
		            msg.setData(myBundle);
		            mHandler_vendormission .sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and can update views.
	 */
	private Handler mHandler_vendor_mission = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			String jsonstring=msg.getData().getString("response");
			// Compared without regard to case, so a body of "NULL" or "null" from the server is
			// also treated as no data.
			if(jsonstring.equalsIgnoreCase("null"))
			{
				progressbar1.setVisibility(ProgressBar.INVISIBLE);
			}else{
				try{
					missionlist = new ArrayList();
				    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				    TypeToken<List<Mission>> token=new TypeToken<List<Mission>>(){};
				    List<Mission> list=gson.fromJson(jsonstring, token.getType());
				    // k1 counts kept missions; because it always equals missionlist's size,
				    // add(k1, m) appends and keeps the server's order.
				    int k1 =0;
				    for(Mission m:list)
				    {
						// Keeps only missions that already ended by server time: one that ended an
						// hour before NowDate is kept, and one that ends later is dropped.
						if(NowDate.after(m.getEndDate()) )
						{
							missionlist.add(k1 , m);
							k1=k1+1;	
						}
				    }
					// With nothing kept, the empty-state label is shown, but an empty adapter is
					// still attached below.
					if(k1 == 0)
					{
						tv1.setText(R.string.label_nomission);
					}
					missionAdapter mission = new missionAdapter();
					mission.setNowDate(NowDate);
					mission.setMission(missionlist);
					listview.setAdapter(mission);
					// The click listener depends on missionlist and the adapter's list being the
					// same object, which the setMission call above ensures.
					listview.setOnItemClickListener(itemlistener);
					progressbar1.setVisibility(ProgressBar.INVISIBLE);
				}catch (Exception e) {
					e.printStackTrace();
					tv1.setText(R.string.label_nomission);
					progressbar1.setVisibility(ProgressBar.INVISIBLE);
				}
			}
		}
	};
	/**
	 * Same flow as mHandler_vendor_mission, but it filters on type instead of end date.
	 */
	private Handler mHandler_vendormission = new Handler() {

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			String jsonstring=msg.getData().getString("response");
			if(jsonstring.equalsIgnoreCase("null"))
			{
				progressbar1.setVisibility(ProgressBar.INVISIBLE);
			}else{
				try{
					missionlist = new ArrayList();
					int k1=0;
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				    TypeToken<List<Mission>> token=new TypeToken<List<Mission>>(){};
				    List<Mission> list=gson.fromJson(jsonstring, token.getType());
				    for(Mission m:list)
				    {
				    	// Keeps missions whose type is 999 or 998 and skips every other type,
				    	// appending in server order.
				    	if(m.getType() == 999 )
				    	{
				    		missionlist.add(k1, m);
				    		k1=k1+1;
				    	}
				    	else if(m.getType() == 998 )
				    	{
				    		missionlist.add(k1, m);
				    		k1=k1+1;
				    	}
				    }
					if(k1 == 0)
					{
						tv1.setText(R.string.label_nomission);
					}
					missionAdapter mission = new missionAdapter();
					mission.setNowDate(NowDate);
					mission.setMission(missionlist);
					listview.setAdapter(mission);
					listview.setOnItemClickListener(itemlistener);
					
					progressbar1.setVisibility(ProgressBar.INVISIBLE);
				}catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};
	/**
	 * Builds the action bar, sets up the shared image loader, then binds the list, label and
	 * progress bar views.
	 */
	private void findView()
	{
		setActionbar();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.noimg)
		.showImageForEmptyUri(R.drawable.noimg)
		.showImageOnFail(R.drawable.noimg)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory() 
		.cacheOnDisc()
		.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options)
		.memoryCache(new WeakMemoryCache())
		.tasksProcessingOrder(QueueProcessingType.FIFO) 
		.build();
		// Initialises the ImageLoader singleton with the options above, so later displayImage
		// calls use the stub, fail images and caching set here.
		imageLoader.init(config);
		listview = (ListView) this.findViewById(R.id.listView);
		listview.setDivider(null);
		tv1 = (TextView) this.findViewById(R.id.text1);
		progressbar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
	}
	/**
	 * Swaps in a custom action-bar layout and keeps the title view and second button in fields for
	 * later use.
	 */
	private void setActionbar()
	{
		getActionBar().setCustomView(R.layout.actionbar_title_couple);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		// The title starts blank; GetParameter replaces it in history mode.
		tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		go_btn2 = (Button) getActionBar().getCustomView().findViewById(R.id.go2);
		tv_title.setText(" ");
		tv_title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg); 
		tv_title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
    	back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				A_ActivityVendor_MissionList.this.finish();
			}
		});
    	
	}
	/**
	 * Opens the detail screen for a tapped row.
	 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {  
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	    {
	    	// The position indexes missionlist directly, because getItem in the adapter returns
	    	// the position, not the mission.
	    	Mission m  = (Mission) missionlist.get(position);
	    	final HashMap<String, Object> dataMap = new HashMap<String, Object>();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			dataMap.put("mission", m);
			// Wraps the mission under the key "mission" and serialises dates in the same pattern
			// the lists were parsed with.
			String datainfo = gson.toJson(dataMap);
	    	// Types 1, 5 and 10 go to A_ActivityContent1; type 14 goes to A_ActivityContent4;
	    	// every other type goes to A_ActivityContent3.
	    	if(m.getType() == 1 || m.getType() == 5 || m.getType() == 10)
	    	{
	    		A_ActivityVendor_MissionList.this.to_nonWebView(datainfo);
	    	}
	    	else
	    	{
				if(m.getType() ==  14)
				{
		    		A_ActivityVendor_MissionList.this.to_WebViewwithPayment(datainfo);
				}
				else//all others has web page
				{
					A_ActivityVendor_MissionList.this.to_WebView(datainfo);
				}

	    	}
	    	
			
	    }
	};
	/**
	 * Fades in an image the first time its URI loads, and sets the bitmap directly on later loads.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so it is shared by every listener instance and both adapters
         * for the life of the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                	boolean firstDisplay;
                    ImageView imageView = (ImageView) view;
                    if((displayedImages.contains(imageUri))){
                    	firstDisplay=false;
                    }else{
                    	firstDisplay=true;
                    }
                    // The 500 ms fade runs only when the URI has not loaded before, so scrolling
                    // back over a row does not animate it again.
                    if (firstDisplay) {
                            FadeInBitmapDisplayer.animate(imageView, 500);
                            
                    }else{
                    	imageView.setImageBitmap(loadedImage);
                    	
                    }
                    // Recorded after the check, so the first load still counts as a first display.
                    displayedImages.add(imageUri);
                }
        }
	}
	/**
	 * Adapter for Vendor rows, showing name, follower count and icon; setGroup must be called
	 * before the list asks for getCount.
	 */
	class newMissionAdapter extends BaseAdapter
	{
		private ArrayList vendor;
		private ImageLoadingListener animateFirstListener =  new AnimateFirstDisplayListener();
		private class ViewHolder {
		    public TextView name;
		    public TextView count;
		    public TextView intro;
		    public ImageView image;
		   
		}
		public void setImg(HashMap pic )
		{	 
		        
		}
		public void setGroup(ArrayList g )
		{
			 vendor = g;
		}
		@Override
		public int getCount() {
			return vendor.size();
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
			ViewHolder holder = null;
			if(convertView == null){
	    		convertView = getLayoutInflater().inflate(R.layout.list_vendor, parent, false);
	    		holder = new ViewHolder();//layout中的控件
		         holder.name= (TextView)convertView.findViewById(R.id.text);
		         holder.count =  (TextView)convertView.findViewById(R.id.count);
		         holder.intro = (TextView)convertView.findViewById(R.id.text2);
		         holder.image = (ImageView)convertView.findViewById(R.id.image);
		         convertView.setTag(holder);
			   }
			else{
		    	holder = (ViewHolder)convertView.getTag(); 
		   }
			
			// The list given to setGroup must hold Vendor objects, or this cast throws.
			Vendor v = (Vendor)vendor.get(position);
			String group_member = getText(R.string.btn_vendor_follower).toString();
			// Shows the localised follower label, a colon, then the member count.
			holder.count.setText(group_member+":"+v.getMember());
			holder.name.setText(v.getName());
			holder.intro.setText(" ");
			
			// Loads the vendor icon asynchronously into the recycled ImageView, using the shared
			// options and fade listener.
			imageLoader.displayImage(v.getIconUrl(), holder.image, options, animateFirstListener);
			
			return convertView;
		}
		
	}
	/**
	 * Adapter for Mission rows; setMission and setNowDate must both be called before the list
	 * draws, since getView compares every row against NowDate.
	 */
	class missionAdapter extends BaseAdapter
	{
		private ArrayList mission;	
		private Date NowDate;
		private ImageLoadingListener animateFirstListener =  new AnimateFirstDisplayListener();
		private class ViewHolder {
		    public TextView name;
		    public TextView count;
		    public TextView date;
		    public TextView status;
		    public ImageView image;
		    public ImageView bg;
		    public ImageView img_cover;
		}
		public void setImg(HashMap pic )
		{	
		}
		
		public void setMission(ArrayList m )
		{	 
			 mission = m;   
		}
		/**
		 * Keeps the reference time used to label each row as not started, running or ended.
		 */
		public void setNowDate(Date d)
		{
			NowDate=d;
		}
		@Override
		public int getCount() {
			return mission.size();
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
			ViewHolder holder = null;
			// Inflates and caches child views only for new rows; recycled rows reuse their holder
			// from the tag.
			if(convertView == null){
	    		convertView = getLayoutInflater().inflate(R.layout.list_mission, parent, false);
	    		holder = new ViewHolder();//layout中的控件
	    		holder.name= (TextView)convertView.findViewById(R.id.text);
		        holder.count =  (TextView)convertView.findViewById(R.id.count);
		        holder.date = (TextView)convertView.findViewById(R.id.text2);
		        holder.status = (TextView)convertView.findViewById(R.id.image2);
		        holder.image = (ImageView)convertView.findViewById(R.id.image);
		        holder.bg = (ImageView)convertView.findViewById(R.id.image3);
		        holder.img_cover = (ImageView)convertView.findViewById(R.id.image5);
		        convertView.setTag(holder);
			  }
			else{
		    	holder = (ViewHolder)convertView.getTag(); 
		   }
			Mission mm = (Mission)mission.get(position);
			String name = mm.getMissionName();
			GMTTranfer gmt= new GMTTranfer();
			Calendar start = gmt.showDateFromGMT(mm.getStartDate());
			int d_s = start.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH counts from zero, so month index 2 becomes 3 and is padded to "03";
			// days below 10 are padded the same way.
			int m_s = start.get(Calendar.MONTH)+1;
			int y_s = start.get(Calendar.YEAR);
			String m_ss=Integer.toString(m_s);
			if(m_s<10){m_ss="0"+m_ss;}
			String d_ss=Integer.toString(d_s);
			if(d_s<10){d_ss="0"+d_ss;}
			holder.count.setText(A_ActivityVendor_MissionList.this.getText(R.string.index_Participants).toString()+ ": " +String.valueOf(mm.getCount()));
			Calendar end = gmt.showDateFromGMT(mm.getEndDate());
			int d_e = end.get(Calendar.DAY_OF_MONTH);
			int m_e = end.get(Calendar.MONTH)+1;
			int y_e = end.get(Calendar.YEAR);
			String m_ee=Integer.toString(m_e);
			if(m_e<10){m_ee="0"+m_ee;}
			String d_ee=Integer.toString(d_e);
			if(d_e<10){d_ee="0"+d_ee;}
			// A start after NowDate gives the preparing badge; an end before NowDate gives the map
			// cover and a blank status; otherwise the row shows as started.
			if(NowDate.before(mm.getStartDate()) )
			{
				holder.bg.setBackgroundResource(R.drawable.activity_prepare);
				holder.status.setText(R.string.index_prep);
				holder.img_cover.setBackgroundResource(R.drawable.noimg);
			}else if(NowDate.after(mm.getEndDate()) ){
				holder.bg.setBackgroundResource(R.drawable.noimg);
				holder.status.setText(" ");
				holder.img_cover.setBackgroundResource(R.drawable.bg_map_top);
			}else{
				holder.img_cover.setBackgroundResource(R.drawable.noimg);
				holder.bg.setBackgroundResource(R.drawable.activity_start);
				holder.status.setText(R.string.index_start);
			}
			holder.name.setText(name);
			// Produces year/month/day for start and end joined by "~", with month and day padded
			// to two digits and the year left unpadded.
			holder.date.setText(String.valueOf(y_s)+"/"+m_ss+"/"+d_ss+"~"+y_e+"/"+m_ee+"/"+d_ee); 
				imageLoader.displayImage(mm.getMissionImageUrl(), holder.image, options, animateFirstListener);	
				
	        return convertView;
		}
		
	}

}
