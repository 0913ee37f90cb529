/*
 * Searches either missions or vendor groups by name and lets the user open a result. The search
 * button or a tab switch filters the typed text and starts a background thread that posts it to
 * the server. The thread hands the response's "dataList" text to one of two handlers, which parse
 * it into mission_list and attach a fresh Adapter. intChannel decides which search runs, which
 * type the list holds and how rows are drawn. Tapping a row serializes that item to JSON and
 * starts the matching screen; an enterprise vendor first has its relation with the stored account
 * checked.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.raldatix.bean.Mission;
import com.raldatix.bean.Vendor;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.InjectionFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class A_Acitvity_Search extends Activity  {

	/**
	 * Shows the current results; the handlers and tab buttons replace its adapter on each search.
	 */
	private ListView listview;
	private Date Now;
	private EditText edSearch;
	private TextView  tvResult,tvNote;;
	private Button  btnSearch,btnMission, btnGroup;
	/**
	 * Holds Mission objects after a mission search and Vendor objects after a group search; both
	 * click listeners index it by row position, so it must hold the type their casts expect.
	 */
	private ArrayList mission_list;
	private ProgressBar progressbar1;
	/**
	 * 0 selects the mission tab and 1 the group tab; it chooses which search the search button
	 * runs and how Adapter.getView casts each row.
	 */
	private int intChannel = 0;
	/**
	 * JSON of the vendor last tapped in the group list, stored so API_getRelation can pass it on
	 * to the screen it opens.
	 */
	private String vendor;
	/**
	 * Display options passed to each displayImage call made by the adapter.
	 */
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();


	/**
	 * Attached only after a mission search returns at least one row, so the position always refers
	 * to a Mission in mission_list.
	 */
	private OnItemClickListener missionListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			Mission m = (Mission) mission_list.get(position);
			HashMap<String,Object> dataMap = new HashMap<String,Object>();
			// The date format matches the one the handlers use to parse server data, so dates keep
			// the same text form when passed on.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	        dataMap.put("mission", m);
		//  提交的資料轉成json格式的字串
			String datainfo = gson.toJson(dataMap);

			// Types 1, 5 and 10 open A_ActivityContent1, type 14 opens A_ActivityContent4, and any
			// other type opens A_ActivityContent3; for example, type 7 falls through to
			// A_ActivityContent3.
			if (m.getType()==1||m.getType()==5||m.getType()==10)
				to_nonWebView(datainfo);
			else
				if (m.getType()==14)
					to_WebViewwithPayment(datainfo);
				else
					to_WebView(datainfo);
		}
	};

	/**
	 * Attached only after a group search returns rows, so each position maps to a Vendor in
	 * mission_list.
	 */
	private OnItemClickListener groupListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			Vendor v = (Vendor) mission_list.get(position);
			HashMap hashmap = new HashMap();
			hashmap.put("vendor",v);
	        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	        String jst = g.toJson(hashmap);
			// Saved before the relation lookup starts, because API_getRelation copies this field
			// when it is called.
			vendor = jst;


			// Enterprise vendors need a server check of the account's relation before a screen is
			// chosen; other vendors open their page directly.
			if (v.isEnterprise())
				API_getRelation(v.getVendorNo());
			else
				to_vendor_page(jst);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_list2);
		findView();
		getparemeter();

	}

	private void getparemeter(){
	}

	/**
	 * Reads the "host" entry from the "account" preferences and parses it as the account serial
	 * number. If the stored text is not a number, Integer.parseInt throws NumberFormatException.
	 */
	private int getHost (){

		SharedPreferences settings =getSharedPreferences("account",0);
		String host0=settings.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}

	/**
	 * Passes the vendor JSON under the "vendor" key to the vendor page screen.
	 */
	private void to_vendor_page(String s)
	{
        Bundle bundle = new Bundle();
        Intent intent =new Intent ();
    	bundle.putString("vendor",s);
        intent.putExtras(bundle);
        intent.setClass(A_Acitvity_Search.this, A_ActivityVendor_page.class);
        startActivity(intent);
	}

	/**
	 * Same extras as to_vendor_page, but starts the vendor enter screen.
	 */
	private void to_vendor_enter(String s)
	{
        Bundle bundle = new Bundle();
        Intent intent =new Intent ();
    	bundle.putString("vendor",s);
        intent.putExtras(bundle);
        intent.setClass(A_Acitvity_Search.this, A_ActivityVendor_enter.class);
        startActivity(intent);
	}


	/**
	 * Each of the three mission launchers puts the mission JSON under the "mission" key and
	 * differs only in the target activity.
	 */
	private void to_nonWebView(String mission)
	{

		  Intent intent =new Intent ();
		  intent.setClass(A_Acitvity_Search.this,A_ActivityContent1.class);
		  Bundle bundle = new Bundle();
		  bundle.putString("mission",mission);
		  intent.putExtras(bundle);
		  startActivity(intent);

	}
	
	private void to_WebView(String mission)
	{
		  Intent intent =new Intent ();
		  intent.setClass(A_Acitvity_Search.this,A_ActivityContent3.class);
		  Bundle bundle = new Bundle();
		  bundle.putString("mission",mission);
		  intent.putExtras(bundle);
		  startActivity(intent);
		  
	}

	private void to_WebViewwithPayment(String mission)
	{
		  Intent intent =new Intent ();
		  intent.setClass(A_Acitvity_Search.this,A_ActivityContent4.class);
		  Bundle bundle = new Bundle();
		  bundle.putString("mission",mission);
		  intent.putExtras(bundle);
		  startActivity(intent);
		  
	}

	/**
	 * Posts the mission name off the main thread and hands the "dataList" text to
	 * mHandler_missions. On any failure the handler receives "null", which hides the progress
	 * bar and shows an empty list.
	 */
	private void API_SearchMissionName(final String name)
	{
		Thread thread = new Thread(new Runnable()
		 {
			   public void run()
			   {
				   Bundle myBundle = new Bundle();
				   String jsonString=null;
					 
					HashMap<String,Object> dataMap = new HashMap<String,Object>();
					dataMap.put("missionName", name);
					URL_Table c = new URL_Table();
					String path = c.getMissionByMissionName();
								
					Gson g = new Gson();
					String jstring = g.toJson(dataMap);
						 														
					try {
						jsonString = HttpUtile.getHtmlByPost(path,jstring);
						JSONObject jobject = new JSONObject(jsonString);
						// Only the "dataList" field is forwarded, still as JSON text; it is parsed
						// into objects later by the handler.
						String data = jobject.getString("dataList");
						if (jsonString!=null){
							 myBundle.putString("response",data);
						}else
							myBundle.putString("response","null");

						 Message msg = new Message();
						 msg.setData(myBundle);    
						 mHandler_missions.sendMessage(msg);	
					} catch (Exception e) {
						e.printStackTrace();
						myBundle.putString("response","null");
						Message msg = new Message();
						msg.setData(myBundle);
						mHandler_missions.sendMessage(msg);
					} 
			   }  		
		 	});	
		    thread.start();
	}

	/**
	 * Works like API_SearchMissionName but sends the name under "vendorName" to the vendor search
	 * endpoint and reports to mHandler_group. On any exception the handler receives "null".
	 */
	private void API_SearchGroupList(final String name)
	{
		Thread thread = new Thread(new Runnable()
		 {
			   public void run()
			   {
				   Bundle myBundle = new Bundle();
				   String jsonString=null;
					 
					HashMap<String,Object> dataMap = new HashMap<String,Object>();
					dataMap.put("vendorName", name);
					URL_Table c = new URL_Table();
					String path = c.searchVendorByVendorName();
								
					Gson g = new Gson();
					String jstring = g.toJson(dataMap);
						 														
					try {
						jsonString = HttpUtile.getHtmlByPost(path,jstring);
						JSONObject jobject = new JSONObject(jsonString);
						String data = jobject.getString("dataList");
						if (jsonString!=null){
							 myBundle.putString("response",data);
						}else
							myBundle.putString("response","null");

						 Message msg = new Message();
						 msg.setData(myBundle);    
						 mHandler_group.sendMessage(msg);	
					} catch (Exception e) {
						e.printStackTrace();
						myBundle.putString("response","null");
						Message msg = new Message();
						msg.setData(myBundle);
						mHandler_group.sendMessage(msg);
					} 
			   }  		
		 	});	
		    thread.start();
	}

	private void API_getRelation(final int vendorNo)
	{
		// Copies the field into a final local so the thread uses the vendor tapped for this
		// lookup, even if a later tap changes the field.
		final String vendorJson = vendor;
		Thread thread = new Thread(new Runnable()
		 {
			   public void run()
			   {			
					URL_Table url = new URL_Table();
					Bundle bundle = new Bundle();
			    	String path =url.getRelationwithVendor();
			        HashMap hashmap= new HashMap();
			        
					hashmap.put("vendorNo",vendorNo);
					// accountSerialNo comes from the stored "host" preference via getHost.
					hashmap.put("accountSerialNo",getHost());
				    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			        String jst = g.toJson(hashmap);
			        
			        try {
						String jsonString = HttpUtile.getHtmlByPost(path,jst);
						JSONObject jobject = new JSONObject(jsonString);
						String data = jobject.getString("vendorship");
						
						// A "vendorship" of the literal text "null" (any case) means the account
						// has no relation with the vendor, so the enter screen opens; anything
						// else opens the vendor page. Both receive the vendor JSON captured when
						// the lookup began.
						if (data.equalsIgnoreCase("null"))
							to_vendor_enter(vendorJson);
						else 
							to_vendor_page(vendorJson);

					} catch (Exception e) {
						// On a failed request or missing "vendorship" field, the trace is printed
						// and no screen opens.
						e.printStackTrace();
					} 
			   }  		
		 	});	
		    thread.start();

	}
	

	/**
	 * Handles mission search results. The text "null" (any case) clears the list, hides the
	 * progress bar and shows the no-match message; any other text is parsed as a JSON array of
	 * missions.
	 */
	private Handler mHandler_missions = new Handler()

	{
		public void handleMessage(Message msg) 
		{
				super.handleMessage(msg);
		
				String jsonstring=msg.getData().getString("response");
				
				if (jsonstring.equalsIgnoreCase("null"))
				{			 
					mission_list = new ArrayList();
					Adapter group_adapter=new Adapter();
					group_adapter.setMission(mission_list);
					listview.setAdapter(group_adapter);
					
					progressbar1.setVisibility(View.INVISIBLE);
					tvResult.setText(R.string.no_mission_like);
	
				}
				else
				try
				{			  
					mission_list = new ArrayList();			
					int n=0;
					tvResult.setText(" ");
					
				    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<Mission>> token = new TypeToken<List<Mission>>() 
						{};
						
					// The TypeToken carries the generic type List<Mission>, so Gson builds Mission
					// objects for each element.
					List<Mission> list =gson.fromJson(jsonstring,token.getType());
				
					for (Mission m:list)
					{
						// n always equals the current size, so add(n, m) appends and keeps the
						// server's order.
						mission_list.add(n, m);
						n++;
					
					}
					
					// The adapter and listener are attached when at least one mission
					// arrived; an empty array gets an empty adapter.
					if (n==0)
					{
						Adapter empty_adapter=new Adapter();
						empty_adapter.setMission(mission_list);
						listview.setAdapter(empty_adapter);
					}
					if (n>0)
					{
						Adapter mission_adapter=new Adapter();
						mission_adapter.setMission(mission_list);
						listview.setAdapter(mission_adapter);
						listview.setOnItemClickListener(missionListener);
							 
					}
					progressbar1.setVisibility(View.INVISIBLE);
				}	
				catch(Exception e){
					System.out.println(e.getMessage());
				}
		}			 
	 };	
		
	/**
	 * Handles group search results the same way as mHandler_missions, but parses Vendor objects,
	 * shows the no-group message on "null" and attaches groupListener.
	 */
	private Handler mHandler_group = new Handler()
	{
		public void handleMessage(Message msg) 
		{
				super.handleMessage(msg);
				String jsonstring=msg.getData().getString("response");
		
				if (jsonstring.equalsIgnoreCase("null"))
				{			 
					mission_list = new ArrayList();
					Adapter group_adapter=new Adapter();
					group_adapter.setMission(mission_list);
					listview.setAdapter(group_adapter);
					
					progressbar1.setVisibility(View.INVISIBLE);
					tvResult.setText(R.string.no_group_like);
	
				}
				else
				try
				{			  
					mission_list = new ArrayList();			
					int n=0;
					tvResult.setText(" ");
					
				    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<Vendor>> token = new TypeToken<List<Vendor>>() 
						{};
					
					List<Vendor> list = gson.fromJson(jsonstring,token.getType());
					
					
					for (Vendor v:list){		 
						mission_list.add(n, v);
						n++;
					}
					
					// An empty array still replaces the adapter, so rows from the previous search
					// disappear.
					if (n==0)
					{
						Adapter empty_adapter=new Adapter();
						empty_adapter.setMission(mission_list);
						listview.setAdapter(empty_adapter);
					}
					if (n>0)
					{
						Adapter group_adapter=new Adapter();
						group_adapter.setMission(mission_list);
					 	listview.setAdapter(group_adapter);
					 	listview.setOnItemClickListener(groupListener);
						 
					}
					progressbar1.setVisibility(View.INVISIBLE);
				}
				catch(Exception e){
					System.out.println(e.getMessage());
				}
		}			 
	};
		

	

	/**
	 * Binds the views, sets the mission tab as the selected one (matching intChannel's starting
	 * value 0), and wires the search button, both tabs and the action bar.
	 */
	private void findView()
	{	
		listview= (ListView) findViewById(R.id.listView);
		listview.setDivider(null); 
		
		tvResult= (TextView) findViewById(R.id.text1);
		tvNote= (TextView) findViewById(R.id.note);
		progressbar1 = (ProgressBar) findViewById(R.id.progressBar1); 
		btnSearch= (Button) findViewById(R.id.search);
		btnMission= (Button) findViewById(R.id.btn2);
		btnGroup= (Button) findViewById(R.id.btn3);
		edSearch= (EditText)findViewById(R.id.ed);
		edSearch.setHint(R.string.input_groupname);
		edSearch.setHintTextColor(Color.GRAY);
		progressbar1.setVisibility(View.INVISIBLE);
		tvNote.setText(R.string.activity_search_note);
		
		btnSearch.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				tvNote.setText(" ");
				// An empty box does nothing beyond clearing the note text.
				if (!edSearch.getText().toString().equalsIgnoreCase(""))
				{				
					// The typed text goes through InjectionFilter before being posted.
					String str = new InjectionFilter().filter(edSearch.getText().toString());

					if (intChannel ==0)
					{
						progressbar1.setVisibility(View.VISIBLE);
						API_SearchMissionName(str);
					}
					else
					{
					    API_SearchGroupList(str);
					}
					
				}
			}
		});
		
		setActionbar();
		
		btnMission.setBackgroundResource(R.drawable.tab_l_g);
		btnGroup.setBackgroundResource(R.drawable.tab_r_w);
		
		btnMission.setTextColor(Color.WHITE);
		btnGroup.setTextColor(Color.rgb(73, 187, 158));
		btnGroup.setText(R.string.tab_group);
		btnMission.setText(R.string.tab_event);
		
		// Selects the mission tab. The list gets an empty adapter before any new search, because
		// the adapter casts rows by intChannel, and vendor rows left in mission_list would fail
		// the Mission cast once intChannel is 0.
		btnMission.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				intChannel = 0;
				btnMission.setBackgroundResource(R.drawable.tab_l_g);
				btnGroup.setBackgroundResource(R.drawable.tab_r_w);
				
				btnMission.setTextColor(Color.WHITE);
				btnGroup.setTextColor(Color.rgb(73, 187, 158));

				// With text in the box, the switch also reruns the search for the new tab; with an
				// empty box, only the list is cleared.
				if (edSearch.getText().toString().equalsIgnoreCase(""))
				{			 
					mission_list = new ArrayList();
					Adapter group_adapter=new Adapter();
					group_adapter.setMission(mission_list);
					listview.setAdapter(group_adapter);
				}
				else
				{
					mission_list = new ArrayList();
					Adapter group_adapter=new Adapter();
					group_adapter.setMission(mission_list);
					listview.setAdapter(group_adapter);
					String str = new InjectionFilter().filter(edSearch.getText().toString());
	
					
					progressbar1.setVisibility(View.VISIBLE);
					API_SearchMissionName(str);
				}
			}
		});
		
		// Mirror of the mission tab: sets intChannel to 1, clears the list for the same casting
		// reason, then runs a group search if text is present.
		btnGroup.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				intChannel = 1;
				btnGroup.setBackgroundResource(R.drawable.tab_g_w);
				btnMission.setBackgroundResource(R.drawable.tab_l_w);
				
				btnGroup.setTextColor(Color.WHITE);
				btnMission.setTextColor(Color.rgb(73, 187, 158));
				if (edSearch.getText().toString().equalsIgnoreCase(""))
				{			 
					mission_list = new ArrayList();
					Adapter group_adapter=new Adapter();
					group_adapter.setMission(mission_list);
					listview.setAdapter(group_adapter);
				}
				else
				{
					mission_list = new ArrayList();
					Adapter group_adapter=new Adapter();
					group_adapter.setMission(mission_list);
					listview.setAdapter(group_adapter);
					progressbar1.setVisibility(View.VISIBLE);
					String str = new InjectionFilter().filter(edSearch.getText().toString());
					API_SearchGroupList(str);
				}
			}
		});
	}
	
	/**
	 * Replaces the action bar content with a custom title layout whose back button finishes this
	 * screen.
	 */
	private void setActionbar()
	{
  		 getActionBar().setCustomView(R.layout.actionbar_title);
		 getActionBar().setDisplayShowHomeEnabled(false); 
		 getActionBar().setDisplayShowTitleEnabled(false);
		 getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		 getActionBar().setDisplayShowCustomEnabled(true); 		 
		  
	     TextView title= (TextView) getActionBar().getCustomView().findViewById(R.id.title);
	     Button back_btn= (Button) getActionBar().getCustomView().findViewById(R.id.back);
	     Button go_btn= (Button) getActionBar().getCustomView().findViewById(R.id.go);
	     
	     title.setText(R.string.title_search_mission);
	     title.setTextColor(Color.WHITE);
	     go_btn.setBackgroundResource(R.drawable.noimg);
	     title.setBackgroundColor(Color.rgb(73, 187, 158));
	     back_btn.setBackgroundResource(R.drawable.btn_titleback);
		 back_btn.setOnClickListener(new OnClickListener() {
		
         @Override
         public void onClick(View v) {
         	  A_Acitvity_Search.this.finish();
    }
  });
	}
		@Override
	  	public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
	  		// The back key finishes the screen and consumes the event, so the superclass never
	  		// sees it.
	  		if (keyCode == event.KEYCODE_BACK)
	  		{
	  			 finish();
	  			 return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	
	  
	/**
	 * Draws one row per element of the list given to setMission, showing a name and an image for
	 * each row.
	 */
	class Adapter extends BaseAdapter
	{
		private ArrayList list;
		 private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public void setImg(HashMap pic)
		{
		}


		/**
		 * Keeps a reference to the given list, not a copy, so later changes to that list show up
		 * in the adapter; it must be called before getCount runs.
		 */
		public void setMission(ArrayList m)
		{
			list=m;
		}
	
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the element; the click listeners read items from
			// mission_list directly.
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
			   
			   // Row views are inflated once and reused; the ViewHolder stored in the tag saves
			   // repeated findViewById calls.
			   if (view == null) {
			                 view = getLayoutInflater().inflate(R.layout.list_group_mission, parent, false);
			                 holder = new ViewHolder();
			                 holder.name = (TextView) view.findViewById(R.id.text);
			                 holder.image = (ImageView) view.findViewById(R.id.image);
			                 view.setTag(holder);
			    } else {     
			                 holder = (ViewHolder) view.getTag();
			    }
			   
               // intChannel is read when each row is drawn, so the list must hold Missions when it
               // is 0 and Vendors otherwise. Missions show their mission image URL and vendors
               // their banner URL.
               if (intChannel ==0) {
						Mission mm =(Mission) list.get(position);
						String name = mm.getMissionName();
						holder.name.setText(name);
						imageLoader.displayImage(mm.getMissionImageUrl(), holder.image, options, animateFirstListener);

               } else {
						Vendor v =(Vendor) list.get(position);
						String name =v.getName();
				        holder.name.setText(name);
						imageLoader.displayImage(v.getBannerUrl(), holder.image, options, animateFirstListener);
               }
			    
			   
			   return view;
		}

		private class ViewHolder {
	               public ImageView image;
	               public TextView name;
	   }
	}
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of that
	 * URI set the bitmap directly.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every adapter and outlives this activity; the synchronized
		 * wrapper puts each list call under a lock.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is ignored and nothing is recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
				}else imageView.setImageBitmap(loadedImage);
				// Recording the URI makes later displays of the same image skip the fade.
				displayedImages.add(imageUri);
			}
		}
	}
}
