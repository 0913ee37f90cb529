/*
 * Lets a member search vendor groups by name and open the one they pick. Typing or pressing search
 * filters the input and calls API_SearchGroupList, which posts the name on a new thread and hands
 * the reply to mHandler_group on the main thread, tagged with a sequence number. The handler
 * parses the reply into Vendor objects and shows them through mGroupAdapter. A tapped vendor is
 * serialized to JSON in the vendor field. Enterprise vendors first go through API_getRelation to
 * choose between the enter page and the vendor page, while other vendors open the vendor page
 * directly.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.raldatix.bean.Vendor;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.InjectionFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class A_AcitvityVendor_Search extends Activity{
	
	private TextView tv1;
	private ProgressBar progressbar1;
	private Button btn_Search;
	private EditText ED_input;
	private static final int NO_HOLDER = 0;
	private static final int MY_MISSION_LIST = 0;
	private static final int GROUP_LIST = 4;
	/**
	 * Holds the Vendor objects now shown. The click listener indexes it by row position, so it is
	 * replaced together with the adapter.
	 */
	private ArrayList group_list;
	private ListView listview;
	/**
	 * JSON of the last tapped vendor, wrapped under the key "vendor".
	 */
	private String vendor;
	/**
	 * Incremented on the main thread by each search; each reply carries the value its search
	 * started with.
	 */
	private int search_seq = 0;
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list3);
		findView();
		getparemeter();
	}
	
	private void getparemeter() {
		
	}
	
	/**
	 * Parses the "host" preference as an int member id; a non-numeric stored value makes parseInt
	 * throw NumberFormatException.
	 */
	private int getHost(){//取得目前登入的會員
		String host0="";
		int host_id;
	    SharedPreferences pref = getSharedPreferences("account", 0);
		host0=pref.getString("host", "eer");
		host_id=Integer.parseInt(host0);
		return host_id;
	} 
	
	private void to_vendor_page(String s){
		Bundle bundle = new Bundle();
		Intent intent1 = new Intent();
		// The target screen reads the vendor JSON from the "vendor" extra.
		bundle.putString("vendor", s);
		intent1.putExtras(bundle);
		intent1.setClass(this, A_ActivityVendor_page.class);
		startActivity(intent1);
	}
	private void to_vendor_enter(String s){
		Bundle bundle = new Bundle();
		Intent intent1 = new Intent();
		bundle.putString("vendor", s);
		intent1.putExtras(bundle);
		intent1.setClass(this, A_ActivityVendor_enter.class);
		startActivity(intent1);
	}
	
	private void to_activity_list(int type,int holder_account){
		Intent intent1 = new Intent();
		intent1.setClass(this, A_Acitvity_List.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("holder_account", holder_account);
		intent1.putExtras(bundle);
		startActivity(intent1);           
		// Finishing removes this search screen, so going back from the list does not return here.
		this.finish();
	}
	
	private AdapterView.OnItemClickListener group_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// group_list and the adapter are set together, so position indexes the same list the
			// row was drawn from.
			Vendor v=(Vendor) group_list.get(position);
			HashMap hashmap = new HashMap();
			hashmap.put("vendor", v);
			// Uses the same date format as the search parsing, so date fields keep their form in
			// the JSON.
			Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jst=g.toJson(hashmap);
			vendor=jst;
			
			if(v.isEnterprise())
			{
				  API_getRelation(v.getVendorNo());			
			}
			else {
				to_vendor_page(jst);
			}
			
		  }
	};
	
	private void  API_SearchGroupList(final String name){
		// The increment runs on the main thread, so seq is the newest value when this call starts.
		final int seq = ++search_seq;
		   
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 需要背景作的事
				Bundle myBundle = new Bundle();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();     
				// The request body is the JSON {"vendorName": name}.
				dataMap.put("vendorName", name);
				URL_Table url = new URL_Table();
				String path = url.searchVendorByVendorName();
				Gson g = new Gson();
				String jstring = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(
							path, jstring);
					// On any exception in this block an empty result is sent instead.
					JSONObject obj = new JSONObject(jsonString);
					// dataList holds the vendor array as JSON text; a reply without it throws
					// here.
					String data = obj.getString("dataList");
					if(jsonString != null){
						 myBundle.putString("response", data);
						
					}else{
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					// arg1 carries the sequence number so the handler can tell whether this reply
					// is still current.
					msg.arg1 = seq;
					msg.setData(myBundle);
					mHandler_group.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.arg1 = seq;
					msg.setData(myBundle);
					mHandler_group.sendMessage(msg);
				}
				
			}
		};

		// Each call starts its own thread, and the text watcher calls this on every edit. Replies
		// from calls older than the latest one are dropped.
		Thread thread = new Thread(runnable);
		thread.start();
	    
		
	}
	
	
	
	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
	 * thread and can update views.
	 */
	private Handler mHandler_group = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);								
			if (msg.arg1 != search_seq) return;
			String jsonstring=msg.getData().getString("response");
			
			// The literal "null" marks a failed or empty reply; the list is cleared and the
			// no-match text is shown.
			if(jsonstring.equalsIgnoreCase("null"))//無此社團
			{
				//建立及設定Adapter物件
				group_list = new ArrayList();
				mGroupAdapter group_adapter = new mGroupAdapter();
				group_adapter.setGroup(group_list);
				listview.setAdapter(group_adapter);
				progressbar1.setVisibility(View.INVISIBLE);
				tv1.setText(R.string.no_group_like);
			}
			else
			{
				try{
				ArrayList found = new ArrayList();
				int n=0;
				tv1.setText(" ");
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				TypeToken<List<Vendor>> token = new TypeToken<List<Vendor>>() { };
				// The TypeToken keeps the generic List<Vendor> type, so Gson builds Vendor objects
				// instead of maps.
				List<Vendor> list = gson.fromJson(jsonstring, token.getType());
				for (Vendor v: list)
				{
					found.add(n,v);
					n++;
				}
				// With zero matches, the previous list and adapter stay on screen and only the
				// progress bar is hidden.
				if(n>0)
				{
					//建立及設定Adapter物件
				    group_list = found;
				    mGroupAdapter group_adapter = new mGroupAdapter();
				    group_adapter.setGroup(group_list);
				    listview.setAdapter(group_adapter);
				    // The click listener is attached only once results exist.
				    listview.setOnItemClickListener(group_listener);
				}
				progressbar1.setVisibility(View.INVISIBLE);		
				
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
			}
		}
	};
	
	private void API_getRelation(final int vendorNo) {
		// Captured now because another tap may overwrite vendor before the thread runs.
		final String chosen = vendor;
		   
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 需要背景作的事
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getRelationwithVendor();
				HashMap hashmap = new HashMap();
				hashmap.put("vendorNo", vendorNo);
				// getHost runs on the background thread, outside the try below, so an exception
				// from it is not caught there.
				hashmap.put("accountSerialNo", getHost());
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(hashmap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(
							path, jst);
					JSONObject obj = new JSONObject(jsonString);
					// A vendorship of "null" (in any case) opens the enter page, and any other
					// value opens the vendor page; if the field is missing, it throws and nothing
					// opens.
					String status_r = obj.getString("vendorship");
					if(status_r.equalsIgnoreCase("null"))
					{ to_vendor_enter(chosen); }
					else
					{ to_vendor_page(chosen); }

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();

	}
	
	private void findView(){
		listview = (ListView)findViewById(R.id.listView);
		listview.setDivider(null);
		tv1=(TextView)findViewById(R.id.text1);
		progressbar1 = (ProgressBar) findViewById(R.id.progressBar1);
		btn_Search= (Button)findViewById(R.id.search);
		ED_input=(EditText)findViewById(R.id.ed);
		ED_input.setHint(R.string.input_groupname);
		ED_input.setHintTextColor(Color.GRAY);
		progressbar1.setVisibility(View.INVISIBLE);
		btn_Search.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
					// All three checks test the same condition, so the search runs only when the
					// input is not empty.
					if ((!ED_input.getText().toString().equalsIgnoreCase(""))&&(!ED_input.getText().toString().equalsIgnoreCase("")&&(!ED_input.getText().toString().equalsIgnoreCase(""))))
					{
						String str=new InjectionFilter().filter(ED_input.getText().toString());
						progressbar1.setVisibility(View.VISIBLE);
						API_SearchGroupList(str);
					}
			}
		});	
		
		setActionbar();
		
		 ED_input.addTextChangedListener(new TextWatcher(){
				
				@Override
				public void afterTextChanged(Editable s) {			
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {		
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					// Unlike the button, this path does not show the progress bar, although the
					// handler still hides it.
					if (ED_input.getText().toString().length()>0)
					{
						String str=new InjectionFilter().filter(ED_input.getText().toString());
						API_SearchGroupList(str);
					}
							
									
				}
				
			});
	}
	
    private void setActionbar(){
		//自定義ActionBar佈局
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		//套用自定義的ActionBar
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView)getActionBar().getCustomView().findViewById(R.id.title);
		Button back_btn = (Button)getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn  = (Button)getActionBar().getCustomView().findViewById(R.id.go);
		title.setText(R.string.title_search_group);
		title.setTextColor(Color.WHITE);	 
		go_btn.setBackgroundResource(R.drawable.btn_icon_apply_w);
		title.setBackgroundColor(Color.rgb(73,187,158));	
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		back_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				to_activity_list(GROUP_LIST,NO_HOLDER);			
			}
		});
		
		go_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Opens the vendor application form in whichever app handles ACTION_VIEW for this
		        // URI.
		        Uri uri=Uri.parse("https://forms.example/vendor-apply");
		        Intent i = new Intent(Intent.ACTION_VIEW,uri);
		        startActivity(i);
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back returns to the group list instead of just closing.
		if (keyCode == KeyEvent.KEYCODE_BACK){  //當按下返回鍵
			to_activity_list(GROUP_LIST,NO_HOLDER);		
			// Returning true consumes the key; to_activity_list has already finished this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    class mGroupAdapter extends BaseAdapter {

		/**
		 * This is the same list object as group_list. setGroup must run before the adapter is
		 * attached, or getCount reads a null list.
		 */
		private ArrayList vendor;		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener2();
		@Override
		public int getCount() {
			return vendor.size();   //listview 的所有項目數
		}
		
		public void setImg(HashMap pic){
			
		}
		
		public void setGroup(ArrayList g){ 
			this.vendor=g ;  
		}

		@Override
		public Object getItem(int position) {

			// Returns the position rather than the Vendor; rows and clicks read vendors straight
			// from the list.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				//取得元件
				convertView = getLayoutInflater().inflate(R.layout.list_vendor,parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.text);

				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.intro = (TextView) convertView.findViewById(R.id.text2);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			Vendor v = (Vendor) vendor.get(position);
			holder.count.setText(getText(R.string.index_Participants).toString()+":"+v.getMember());
			holder.name.setText(v.getName());
			holder.intro.setText(" ");
			imageLoader.displayImage(v.getIconUrl(),holder.image, options, animateFirstListener);
			return convertView;
		}
		private class ViewHolder {
			public TextView name;//社團名稱
			public ImageView image;
			public TextView count;
			public TextView intro;
		}
		
	}
    private static class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {

    	/**
    	 * Static and synchronized, so every listener shares it across adapters and threads; it
    	 * records which URIs have been shown before.
    	 */
    	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    	@Override
    	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    		if (loadedImage != null) {
    			ImageView imageView = (ImageView) view;
    			boolean firstDisplay = !displayedImages.contains(imageUri);
    			// Both branches round the corners with radius 30; only the first display of a URI
    			// fades in, over 500 ms.
    			if (firstDisplay) {
    				BitmapCircle bs=new BitmapCircle();
    				imageView.setImageBitmap(bs.toRoundCorner(loadedImage, 30));
    				FadeInBitmapDisplayer.animate(imageView, 500);
    			}
    			else{
    				BitmapCircle bs=new BitmapCircle();
    				imageView.setImageBitmap(bs.toRoundCorner(loadedImage, 30));
    			}
    			displayedImages.add(imageUri);
    		}
    	}
    }
	
}
