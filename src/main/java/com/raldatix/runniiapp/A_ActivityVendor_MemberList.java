package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.raldatix.bean.Account;
import com.raldatix.bean.Vendorship;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the members of one vendor as a 4-column avatar grid or as a name-and-slogan list. onCreate
 * binds the views, then GetParameter reads the intent and starts GetVendorMembers on a worker
 * thread. Its result reaches vendor_member_ui_handler, which filters the Vendorship list and
 * chains GetAccount. That result reaches the accountlist handler, which builds the account map and
 * attaches the adapter. Both network calls report back through Handlers, so all view and field
 * updates happen on the main thread.
 */
public class A_ActivityVendor_MemberList extends Activity{
	private GridView showImg;
	/**
	 * Set from the intent extra "type" and compared against the three constants below; it stays 0
	 * (VENDOR_MEMBER) until GetParameter overwrites it.
	 */
	private int member_type=0;
	private static final int VENDOR_MEMBER=0;
	private static final int VENDOR_MANERGER=1;
	private static final int MANAGER_MEMBER=2;
	private int count ; 
	private ListView listview;
	private int  VendorNo;
	/**
	 * Vendorship entries kept after filtering, in server order; rebuilt on every vendor response
	 * and handed to whichever adapter is attached.
	 */
	private  ArrayList totalinfo;
	/**
	 * Maps an account serial number, as a decimal string, to its Account; the adapters look
	 * members up with the same Integer.toString key.
	 */
	private HashMap account_List;
	private RelativeLayout grid_layout;
	private RelativeLayout list_layout;
	private ProgressBar progressbar;
	/**
	 * Process-wide loader singleton; findView initialises it before any adapter can call
	 * displayImage.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verndor_activity_memberlist);
		setGA("A_VendorMenberList");
		// findView must run before GetParameter, because GetParameter toggles grid_layout and
		// list_layout and the request it starts ends by touching progressbar.
		findView();
		GetParameter();
	}
	/**
	 * Expects int extras "type" and "vendorno"; Bundle.getInt returns 0 for a missing key, which
	 * selects VENDOR_MEMBER and vendor 0.
	 */
	private void GetParameter() {
		Bundle bundle =this.getIntent().getExtras();
		member_type=bundle.getInt("type");
		VendorNo=bundle.getInt("vendorno");
		// Only MANAGER_MEMBER uses the list layout; both VENDOR_MEMBER and VENDOR_MANERGER use the
		// grid.
		if(member_type==MANAGER_MEMBER){
			list_layout.setVisibility(View.VISIBLE);
			grid_layout.setVisibility(View.GONE);
		}
		else{
			grid_layout.setVisibility(View.VISIBLE);
			list_layout.setVisibility(View.GONE);
		}
		// Started only after VendorNo is assigned, since the worker thread reads that field.
		GetVendorMembers();
	}
	public void show_info(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();	
	}
	
	/**
	 * Sends one screen-view hit labelled with the given screen name.
	 */
	private void setGA(String name) {
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	/**
	 * Reads the "host" preference from the "account" file and parses it as an int; a non-numeric
	 * stored value makes Integer.parseInt throw NumberFormatException.
	 */
	private int getHost() {
		SharedPreferences pref = getSharedPreferences("account", MODE_PRIVATE); 
		String  host0 = pref.getString("host", "eer");
		int host_id=Integer.parseInt(host0);
		return host_id;
	}
	/**
	 * Network I/O runs off the main thread. The body posted is the JSON {"vendorNo": n}, and only
	 * the "dataList" field of the reply is forwarded, as a string under the Bundle key "response".
	 */
	private void GetVendorMembers() {
		Thread thread = new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	String path=new URL_Table().getVendorMemberList();
				HashMap dataMap = new HashMap();
				dataMap.put("vendorNo", VendorNo);
				Gson g = new Gson();
				String hostid= g.toJson(dataMap);
				Bundle myBundle=new Bundle();
				try {
					String  activeResult =HttpUtile.getHtmlByPost(path, hostid);
					if(activeResult!=null){
						JSONObject json=new JSONObject(activeResult);
						// getString throws JSONException if "dataList" is absent, which lands in
						// the catch below. A JSON null value comes back as the string "null", so
						// it is treated the same as a failed call.
						String data=json.getString("dataList");
						myBundle.putString("response", data);
					}
					else{
						myBundle.putString("response", "null");
					}
					Message msg=new Message();
					msg.setData(myBundle);
					vendor_member_ui_handler.sendMessage(msg);
					
				} catch (Exception e) {
					// On any exception the "null" marker is posted, so the handler hides the
					// progress bar.
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg=new Message();
					msg.setData(myBundle);
					vendor_member_ui_handler.sendMessage(msg);
				}
				
		    }
			});
			thread.start();	
	}
	/**
	 * Posts {"serialNoList":[...]} to the account-list URL on a worker thread and answers through
	 * the accountlist handler, using the same "response"/"null" convention as GetVendorMembers.
	 */
	private void GetAccount(final List <Integer> list) {
			Thread thread = new Thread(new Runnable() {
			    @Override
			    public void run() {
			    	URL_Table url=new URL_Table();
			    	Bundle myBundle=new Bundle();
			    	String path=url.getAccountList();
					HashMap dataMap = new HashMap();
					dataMap.put("serialNoList", list);
					Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String jst= g.toJson(dataMap);
					try {
						String jsonString =HttpUtile.getHtmlByPost(path, jst);
						if(jsonString!=null){
							JSONObject jsonObject = new JSONObject(jsonString);
							String data = jsonObject.getString("dataList");
							myBundle.putString("response",data );
						}
						else{
							myBundle.putString("response","null");
						}
						Message msg=new Message();
						msg.setData(myBundle);
						accountlist.sendMessage(msg);
						
					} catch (Exception e) {
						e.printStackTrace();
						myBundle.putString("response","null");
						Message msg=new Message();
						msg.setData(myBundle);
						accountlist.sendMessage(msg);
					}
					
			    }
				});
				thread.start();
	}
	 /**
	  * Created during field initialisation on the main thread, so its messages are handled there.
	  * It parses the Vendorship list, collects account serial numbers and then asks for those
	  * accounts.
	  */
	 private Handler vendor_member_ui_handler=new Handler(){
		 public void handleMessage(Message msg){
	    	 super.handleMessage(msg);
	    		Bundle myBundle=msg.getData();
	    	   	String jsonstring =myBundle.getString("response");
	    	   	// "null" is the marker posted when the HTTP call failed or returned nothing; the spinner is
	    	   	// hidden and no list is built.
	    	   	if(jsonstring.equals("null")){
	    	   		progressbar.setVisibility(View.INVISIBLE);
	    	   	}
	    	   	else{
		    	   	try {
		    	   		totalinfo=new ArrayList();
		    	   		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();//傳入剛取得的JSON資料,將格式轉成Type格式
			    		Type typeOfT = new TypeToken<List<Vendorship>>(){}.getType();
			    		List<Integer> accountlist=new ArrayList<Integer>();
			    		List<Vendorship> list=gson.fromJson(jsonstring, typeOfT);
			    		// i is always the current size, so add(i, v) appends; this keeps totalinfo
			    		// and accountlist parallel, in the same order.
			    		int i=0;
			    		for(Vendorship v:list){
			    			// In VENDOR_MANERGER mode only entries with status 2 are kept; for
			    			// example, statuses [1,2,2] give two members and two serials. The
			    			// other modes keep every entry.
			    			if(member_type==VENDOR_MANERGER){
			    				if(v.getStatus()==2){
			    					accountlist.add(v.getId().getAccountSerialNo());
			    					totalinfo.add(i, v);
			    					i++;
			    				}
			    			}
			    			else{
			    				accountlist.add(v.getId().getAccountSerialNo());
			    				totalinfo.add(i, v);
			    				i++;
			    			}
			    		}
			    		
			    		// The account request is chained here, so it starts only after the vendor
			    		// list has been parsed and filtered.
			    		GetAccount(accountlist);
		    	   	} catch (Exception e) {
		    	   		System.out.println(e.getMessage());
					}
	    	   	}
	    	}
	 };
	 /**
	  * Builds account_List from the returned accounts, then attaches the adapter matching
	  * member_type and hides the spinner.
	  */
	 private Handler accountlist=new Handler(){
			public void handleMessage(Message msg){
		    	super.handleMessage(msg);
		    	Bundle myBundle=msg.getData();
		    	String jsonstring =myBundle.getString("response");
		    	if(jsonstring.equalsIgnoreCase("null")){
		    		progressbar.setVisibility(View.INVISIBLE);
			   	}
		    	else{
		    		try {
		    			int i=0;
		    			account_List=new HashMap();
			    		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();//傳入剛取得的JSON資料,將格式轉成Type格式
			    		Type typeOfT = new TypeToken<List<Account>>(){}.getType();
			    		List<Account> retList=gson.fromJson(jsonstring, typeOfT);
			    		for(Account a:retList){
			    			// Keys are strings, for example serial 305 is stored as "305"; adapter
			    			// lookups convert the member's serial the same way.
			    			account_List.put(Integer.toString(a.getSerialNo()), a);
			    			i++;
			    		}
			    		if(member_type==MANAGER_MEMBER){
			    			ItemAdapter show_member_List=new ItemAdapter();
			    			show_member_List.setMissionListA(totalinfo);
			    			show_member_List.setAccount(account_List);
			    			listview.setAdapter(show_member_List);
			    		}
			    		else{
			    			ItemAdapter2 show_member_List=new ItemAdapter2();
			    			show_member_List.setMissionListA(totalinfo);
			    			show_member_List.setAccount(account_List);
			    			showImg.setAdapter(show_member_List);
			    		}
			    		// The spinner is hidden on each exit path of this handler: success, the
			    		// "null" marker, or an exception.
			    		progressbar.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						progressbar.setVisibility(View.INVISIBLE);
					}
		    	}
	        	}
	      };
	      
			/**
			 * Besides binding views, this sets up the action bar and the shared image options.
			 * Those options use pic_nobody_v1 for the loading, empty-URI and failure states, and
			 * RGB_565 bitmaps, which take two bytes per pixel instead of four for ARGB_8888.
			 */
			private void findView() {
				setActionbar();
				options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic_nobody_v1)
				.showImageForEmptyUri(R.drawable.pic_nobody_v1)
				.showImageOnFail(R.drawable.pic_nobody_v1).cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().build();
				
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
				imageLoader.init(config);
				showImg=(GridView) findViewById(R.id.main_page_gridview);
				// The column count is fixed in code rather than taken from the layout.
				showImg.setNumColumns(4);
				listview=(ListView) findViewById(R.id.listview);
				// A null divider removes the separator lines between rows.
				listview.setDivider(null);//把list的界線拿掉
				progressbar=(ProgressBar) findViewById(R.id.progressBar1);
				
				

				grid_layout=(RelativeLayout) findViewById(R.id.grid);
				list_layout=(RelativeLayout) findViewById(R.id.list);
				

			}
			/**
			 * Shared by both adapters; it is assigned in findView, so it is set before any getView
			 * call.
			 */
			DisplayImageOptions options;
			/**
			 * Installs the custom title bar with a blank white-on-green title; the back button
			 * finishes this activity.
			 */
			private void setActionbar() {
				getActionBar().setCustomView(R.layout.actionbar_title_couple);
				getActionBar().setDisplayShowHomeEnabled(false);
				getActionBar().setDisplayShowTitleEnabled(false);
	 			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				getActionBar().setDisplayShowCustomEnabled(true);
				TextView title =(TextView) getActionBar().getCustomView().findViewById(R.id.title);
				Button back_btn =(Button) getActionBar().getCustomView().findViewById(R.id.back);
				Button go_btn =(Button) getActionBar().getCustomView().findViewById(R.id.go);
				Button button =(Button) getActionBar().getCustomView().findViewById(R.id.go2);
				title.setText(" ");
				title.setTextColor(Color.WHITE);
				go_btn.setBackgroundResource(R.drawable.noimg);
				title.setBackgroundColor(Color.rgb(73, 187, 158));
				back_btn.setBackgroundResource(R.drawable.btn_titleback);

				back_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
			}
			

			/**
			 * Row adapter for MANAGER_MEMBER mode. setMissionListA and setAccount must both be
			 * called before setAdapter, because getCount and getView read those fields. getItem
			 * returns the position, not the member.
			 */
			class ItemAdapter extends BaseAdapter {
				private ArrayList ateam;
				private HashMap account;
				private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();  
				@Override
				public int getCount() {	
				return ateam.size();
				}
				public void setMissionListA(ArrayList m){
					ateam=m;
				}
				public void setAccount(HashMap a){
					 account=a;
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
				public View getView(int position, View convertView,
				ViewGroup parent) {
					
				ViewHolder _viewholder;
				// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only
				// when a new row is inflated.
				View _view = convertView;// 重复使用已存在的view
				 if (_view == null) {
					 
				_view = getLayoutInflater().inflate(R.layout.list_friend_info,
				                        parent, false);
				           _viewholder = new ViewHolder();
				           _viewholder.Power = (TextView) _view.findViewById(R.id.textview);
				           _viewholder.text = (TextView) _view.findViewById(R.id.text);
				           _viewholder.image= (ImageView)  _view.findViewById(R.id.image);
				           _viewholder.dist = (TextView) _view.findViewById(R.id.dist);
				           _viewholder.tv_status = (TextView) _view.findViewById(R.id.tv_status);
				           _viewholder.status = (ImageView) _view.findViewById(R.id.status);
				           _viewholder.BatteryPower = (ImageView) _view.findViewById(R.id.power);
				           _view.setTag(_viewholder); // 設定view 的tag
				 }
				 else {
				            _viewholder = (ViewHolder) _view.getTag();
				 }
				   
				  Vendorship vv=(Vendorship) ateam.get(position);
				  Account a=(Account) account.get(Integer.toString(vv.getId().getAccountSerialNo()));
				  _viewholder.text.setText(a.getName());
				  // The grey hint shows the default slogan whenever the text is empty. A null
				  // slogan is set to "" so that a recycled row does not keep the previous member's
				  // slogan.
				  _viewholder.dist.setHint( R.string.default_slogan);
				  _viewholder.dist.setHintTextColor(Color.rgb(220,220,220));
				  if(a.getSlogan()!=null){
					  _viewholder.dist.setText(a.getSlogan());
				  }
				  else{
					  _viewholder.dist.setText("");
				  }
				  // Loads the avatar asynchronously with the shared options; the listener replaces
				  // the loaded bitmap with the result of BitmapCircle.toRoundBitmap.
				  imageLoader.displayImage(a.getImage(), _viewholder.image, options, animateFirstListener);
				  return _view;
				}
				 /** 包含view 容器*/

				private class ViewHolder {
					public ImageView BatteryPower;
				public  TextView Power;
				
				public TextView text;
				
				public ImageView image;
				
				public TextView tv_status;
				
				public ImageView status;
				
				public TextView dist;
				
				
				}
	}
			/**
			 * Grid-cell adapter for both vendor modes. It fills only the avatar ImageView and
			 * needs the same two setters called before setAdapter.
			 */
			class ItemAdapter2 extends BaseAdapter {
				private ArrayList ateam;
				private HashMap account;
				private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();  
				@Override
				public int getCount() {	
				return ateam.size();
				}
				public void setMissionListA(ArrayList m){
					ateam=m;
				}
				public void setAccount(HashMap a){
					 account=a;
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
				public View getView(int position, View convertView,
				ViewGroup parent) {
					
				ViewHolder _viewholder;
				View _view = convertView;// 重复使用已存在的view
				 if (_view == null) {
					 
				_view = getLayoutInflater().inflate(R.layout.grid_item4,
				                        parent, false);
				           _viewholder = new ViewHolder();
				           _viewholder.sticker= (ImageView)  _view.findViewById(R.id.image);
				           _viewholder.icon= (ImageView)  _view.findViewById(R.id.image4);
				           _view.setTag(_viewholder); // 設定view 的tag
				 }
				 else{
					   _viewholder = (ViewHolder) _view.getTag();
				 }
				 Vendorship vv=(Vendorship) ateam.get(position);
				 // Uses the same string-key lookup as ItemAdapter, so it expects the account
				 // response to contain this member's serial.
				 Account a=(Account) account.get(Integer.toString(vv.getId().getAccountSerialNo()));
				 
				  imageLoader.displayImage(a.getImage(), _viewholder.sticker, options, animateFirstListener);
				  return _view;
				}
				 /** 包含view 容器*/
				private class ViewHolder {		
				public ImageView sticker;
				public TextView text;
				public ImageView icon;
				
				}
	}
			/**
			 * Static, so the set of already-shown URIs is shared by every adapter instance for the
			 * life of the process.
			 */
			private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

				/**
				 * A synchronized list, so the loader's callbacks can call contains and add on it
				 * without corrupting it.
				 */
				static final List<String>   displayedImages = Collections.synchronizedList(new LinkedList<String>());

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// When the bitmap is null, nothing is set here, and the placeholder from the
					// display options stays in place.
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						boolean firstDisplay =   !displayedImages.contains(imageUri);
						// Only the first display of a URI fades in over 500 ms; later loads of
						// that URI, for example when a row is recycled, show the rounded bitmap at
						// once.
						if (firstDisplay) {
							BitmapCircle maxs =new BitmapCircle();
		            	    Bitmap b=maxs.toRoundBitmap(loadedImage);
		            	    imageView.setImageBitmap(b);
							FadeInBitmapDisplayer.animate(imageView, 500);
						}else{
							BitmapCircle maxs =new BitmapCircle();
		            	    Bitmap b=maxs.toRoundBitmap(loadedImage);
		            	    imageView.setImageBitmap(b);
						}
						displayedImages.add(imageUri);
						    
					}
				}
			}
	
}
