/*
 * Shows a three-tab medal screen for the account whose id arrives as the intent extra "id", and
 * fills a three-column grid with that account's medals from the server. onCreate runs findView
 * before GetParameter starts the medal request, because the response handler writes to the grid,
 * spinner and intro views that findView looks up. Each network call runs on a plain thread and
 * hands back a JSON string, or the literal text "null" on failure, to a main-thread Handler under
 * the Bundle key "response". Tapping a grid cell stores that medal in a shared field and fetches
 * its mission. When the mission reply parses, a full-screen dialog shows the stored medal, with a
 * picture-change action only when the viewed account equals the stored host id.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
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
import com.raldatix.bean.AccountImage;
import com.raldatix.bean.Medal;
import com.raldatix.bean.Mission;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class A_ActivityMedalList extends FragmentActivity{
	private TextView tv_season,tv_events,tv_competition;
	private FragmentTabHost fragmentTabHost;
	private GridView showMedals;
	private DisplayImageOptions options;
	/**
	 * The field shares its name with the ProgressBar type, and in expressions such as
	 * ProgressBar.setVisibility the name resolves to this field, not to the class.
	 */
	private ProgressBar ProgressBar;
	private String host_name;
	/**
	 * Id of the account whose medals are shown, taken from the intent; Dialog_ShowAchieve compares
	 * it with getHost() to decide whether owner-only actions appear.
	 */
	private int identification;
	private TextView tv_intro;
	/**
	 * Rebuilt by the medal handler on each successful response and read by position by both the
	 * click listener and ItemAdapter2, so both see the same cells. It stays null until the first
	 * parsed response, but the grid has no adapter before then, so no cell can be tapped.
	 */
	private ArrayList Medallist;
	private ImageView img_water;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medallist_mian);
		// Each setGA call sends its own screen-view hit, so one creation reports one screen name.
		// findView sets up the grid, spinner and image loader that the medal response handler
		// uses.
		findView();
		setGA("a_activitymedallist");
		 GetParameter();
		// The three tabs must all be added here, because their getViewSetting calls set the label
		// fields that setTextColor later writes to.
		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		fragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		fragmentTabHost.addTab(fragmentTabHost.newTabSpec("list1").setIndicator(
				getViewSetting1(R.string.tab_season)), activity_medallist1.class, null);
		fragmentTabHost.addTab(fragmentTabHost.newTabSpec("list2").setIndicator(
				getViewSetting2(R.string.tab_event)), activity_medallist2.class, null);
		fragmentTabHost.addTab(fragmentTabHost.newTabSpec("list3").setIndicator(
				getViewSetting3(R.string.tab_marason)), activity_medallist3.class, null);
		
	}
	private void GetParameter() {
		// getExtras() returns null when the intent has no extras, so the caller must supply the
		// bundle; a bundle without "id" yields 0.
		int id = getIntent().getExtras().getInt("id");
		identification = id;
	    // Falls back to a single space when no name has been stored.
	    String name =	getSharedPreferences("db_runnii", MODE_PRIVATE).getString("name", " ");
		host_name = name;
		// Starts the network request, so the views that findView prepares must already exist.
		API_GetMedalList(id);
	}
	public int getHostId(){
		return identification;
		
	}
	
	public String getHostName(){
		return host_name;
	}
	private View getViewSetting1(int labelRes) {
		View v = getLayoutInflater().inflate(R.layout.tab_medal, null);
		tv_season = (TextView) v.findViewById(R.id.label);
		tv_season.setText(labelRes);
		return v;
	}
	private View getViewSetting2(int labelRes) {
		View v = getLayoutInflater().inflate(R.layout.tab_medal, null);
		tv_events = (TextView) v.findViewById(R.id.label);
		tv_events.setText(labelRes);
		return v;
	}
	private View getViewSetting3(int labelRes) {
		View v = getLayoutInflater().inflate(R.layout.tab_medal, null);
		tv_competition = (TextView) v.findViewById(R.id.label);
		tv_competition.setText(labelRes);
		return v;
	}
	/**
	 * Works only after onCreate has built all three tabs; before that the label fields are null.
	 */
	public void setTextColor(int season,int events,int competition){
		tv_season.setTextColor(season);
		tv_events.setTextColor(events);
		tv_competition.setTextColor(competition);
	}
	public void show_info(String msg) {
	      Toast failToast = Toast.makeText(getApplicationContext(), msg,
	      Toast.LENGTH_SHORT);
	      failToast.show();}


	// Get the object of tracker for Google Analytics
	private void setGA(String viewBgName) {
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		// Set screen name.
		mTracker.setScreenName(viewBgName);
		// Send a screen view.
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	// Retrieve host ID from shared preferences
	public int getHost() {
		// The fallback is not numeric, so Integer.parseInt throws NumberFormatException when no
		// "host" value has been stored.
		String host0 = getSharedPreferences("account", MODE_PRIVATE)
				.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;

	}

	public int initalPower() {
		// With no stored value the default "2" parses to 2.
		String p = getSharedPreferences("account", MODE_PRIVATE)
				.getString("totalpower", "2");
		int powerValue = Integer.parseInt(p);
		return powerValue;
	}

/**
 * Set by the click listener before the mission request and read by the mission handler. A second
 * tap before the first reply arrives replaces it, so the dialog shows the most recently tapped
 * medal.
 */
private Medal medal;
private void GetMissionByMissionNo(final int missionNo) {
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			URL_Table url = new URL_Table();
			Bundle myBundle = new Bundle();
			String path = url.getMissionByMissionNo();
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// The request body is {"missionNo": n}; only the reply's "mission" field is forwarded.
			dataMap.put("missionNo", missionNo);
			Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			String jst = g.toJson(dataMap);
			try {
				String jsonString = HttpUtile.getHtmlByPost(path, jst);
				if (jsonString != null) {
					String data = new JSONObject(jsonString)
							.getString("mission");
					myBundle.putString("response", data);
				} else {
					// A null reply becomes the "null" marker, which the handler treats as failure.
					myBundle.putString("response", "null");
				}
				Message msg = new Message();
				msg.setData(myBundle);
				mHandler_mission.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				myBundle.putString("response", "null");
				Message msg = new Message();
				msg.setData(myBundle);
				mHandler_mission.sendMessage(msg);
			}
		}
	});
	thread.start();
}
private Handler mHandler_mission = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		final Bundle myBundle1 = msg.getData();
		String jsonstring = myBundle1.getString("response");
		// org.json's getString returns the text "null" for a JSON null, so a null mission is
		// caught by the same case-insensitive check as a failed request.
		if (jsonstring.equalsIgnoreCase("null")) {
		} else {
			try {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				// The dialog opens only when the reply parses as a Mission; a parse exception
				// skips it. The dialog itself is built from the stored medal field.
				Mission mission = gson.fromJson(jsonstring, Mission.class);
				Dialog_ShowAchieve(medal);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}
};
private OnItemClickListener itemlistener = new OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		// The index maps straight into Medallist because ItemAdapter2 draws cells from that same
		// list in the same order.
		Medal m = (Medal) Medallist.get(index);
		// Blank placeholder cells have the title "0"
		if(m.getTitle().equalsIgnoreCase("0")){
			
		}else{
			medal = m;
			GetMissionByMissionNo(m.getMissionNo());
		}
	}
};

	public void to_main() {
		finish();
	}
	
	/**
	 * Builds and shows the full-screen medal dialog. The record text and date format depend on the
	 * medal type, and the picture-change button is wired only for the account owner.
	 */
	public void Dialog_ShowAchieve(final Medal mm) {
		
		final Dialog dialog = new Dialog(
		A_ActivityMedalList.this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.dialog_achieve);
		final ImageView img= (ImageView)dialog.findViewById(R.id.img);
		Button btn_back = (Button) dialog.findViewById(R.id.back);
		TextView name = (TextView) dialog.findViewById(R.id.name);
		Button share = (Button) dialog.findViewById(R.id.share);
		TextView record = (TextView) dialog.findViewById(R.id.time);
		TextView title= (TextView) dialog.findViewById(R.id.mission_time);
		record.setTypeface(Typeface.createFromAsset(getAssets(),
								"fonts/trade.ttf"));
		
		Button btn_change = (Button)dialog.findViewById(R.id.change);
		
		TextView date = (TextView)dialog.findViewById(R.id.date);
		date.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/trade.ttf"));
		name.setText(mm.getTitle());
		UnitTrans tran = new UnitTrans();
		
				
				
				

				// Splits seconds into h:m:s; for example, 3725 s gives hour 1, min 2, sec 5 and
				// renders as "01:02:05".
				int hour = mm.getDuration()/3600;
				int min = mm.getDuration()%3600/60;
				// Taking %3600 first does not change the result, since 3600 is a multiple of 60.
				int sec = mm.getDuration()%3600%60;
				
				String s;
				
				// Hours below 10 get a leading zero, but 10 or more get a leading space, so 36000
				// s renders as " 10:00:00".
				if(hour<10){
					s= "0"+hour;
				}else s = " "+hour;
				if(min<10){
					s= s+":0"+min;
				}else s = s+":"+min;
				if(sec<10){
					s= s+":0"+sec;
				}else s = s+":"+sec;
				Calendar day = new GMTTranfer().showDateFromGMT(mm.getTimes());
				int d = day.get(Calendar.DATE);
				// Calendar months count from zero, so month index 2 becomes 3 and renders as
				// "/03".
				int mo = day.get(Calendar.MONTH)+1;
				int y = day.get(Calendar.YEAR);
				String date_yyyymmdd = new GMTTranfer().showDatewithyyyymmdd(mm.getTimes());
				String date_yyyymm ; 
				if(mo<10){
					date_yyyymm = y +"/" + "0" + mo;
				}else date_yyyymm = y +"/" + mo;
				// Type 9 shows a distance with a year/month date, type 8 shows a day count from
				// getRecord() with a year/month date, and every other type shows distance plus the
				// duration string with the full date.
				if(mm.getType()==9){
					
					title.setText(R.string.title_my_record);
					date.setText(date_yyyymm);
					record.setText(""+tran. MeterToKm(mm.getDistance().intValue())+" KM");
					
					
							
				}else if(mm.getType()==8){
					title.setText(R.string.title_my_activeday);
					record.setText(mm.getRecord()+" "+getText(R.string.index_days).toString());
					date.setText(date_yyyymm);
					
					
				}else {
					
					title.setText(R.string.index_my_record);
				
					record.setText(getText(R.string.title_dist_events).toString()+":"+tran.MeterToKm(mm.getDistance().intValue())+" KM,\n"+
							getText(R.string.index_duration)+":"+s);
					date.setText(date_yyyymmdd);
				}
				
			// Owner-only branch. The change button posts the medal's image URL as the account
			// image for the stored host id.
			if(identification==getHost()){
				
				
				
				String msg =tran.MeterToKm(mm.getDistance().intValue())+" km"+","+s+"," +date_yyyymmdd;
				btn_change.setBackgroundResource(R.drawable.award_btn_change_award);
				btn_change.setText(R.string.btn_changepic);
				btn_change.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
						API_updateAccountImage(mm.getImageUrl(),getHost()	);
					}
					
				});
				share.setBackgroundResource(R.drawable.noimg);
				
				share.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
					}
					
				});
				
				
			
			}
		// The bitmap is fetched off the main thread, and onPostExecute sets it on the main thread.
		// A failed download yields null, and setImageBitmap(null) leaves the view with no image.
		new AsyncTask<String, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(String... params) {
				return getBitmapFromURL(params[0],1);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				img.setImageBitmap(result);
				super.onPostExecute(result);
			}
			
		}.execute(mm.getImageUrl());

		dialog.show();
		btn_back.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		
		dialog.cancel();
		
		}
		});
	}
	/**
	 * Keeps its own list, which setMedalist must supply before getCount runs, or size() is called
	 * on null. getItem returns the position rather than the medal, so callers index the list
	 * themselves.
	 */
	class ItemAdapter extends BaseAdapter {
		private ArrayList medallist;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private class ViewHolder {
			public TextView name;
			public ImageView medal;

		}

		public void setMedalist(ArrayList m) {
			medallist = m;

		}

		@Override
		public int getCount() {
			return medallist.size();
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
			// Inflates a cell only when no recycled view is offered; recycled cells reuse the
			// holder stored in their tag, which saves repeated findViewById calls.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.grid_item_6, parent, false);
				holder = new ViewHolder();
				holder.medal = (ImageView) view.findViewById(R.id.image);
				holder.name = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Medal m = (Medal) medallist.get(position);
			if(m.getTitle().equalsIgnoreCase("0")){
				holder.name.setText(" ");
			}else{
				
				holder.name.setText(m.getTitle());
			}
			imageLoader.displayImage(m.getImageUrl(),
					holder.medal, options, animateFirstListener);

			return view;
		}
	}
	//Get medal list from server
	private void API_GetMedalList(final int id) {
			
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle myBundle = new Bundle();
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// The request body is {"accountSerialNo": id}; the reply's "dataList" array is
				// forwarded as text.
				dataMap.put("accountSerialNo", id);
				URL_Table ulrtable = new URL_Table();
				String path = ulrtable.getMedalList();
			    Gson g = new Gson();
			    String jstring = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path,
							jstring);
					if (jsonString != null) {
						String data = new JSONObject(jsonString)
								.getString("dataList");
						myBundle.putString("response", data);

					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_medal.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_medal.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	private Handler mHandler_medal = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final Bundle myBundle1 = msg.getData();
			String jsonstring = myBundle1.getString("response");
			// On failure the spinner is hidden and the grid keeps no adapter, so it stays empty
			// and cells cannot be tapped.
			if (jsonstring.equalsIgnoreCase("null")) {
				ProgressBar.setVisibility(View.INVISIBLE);
			} else {

				try {
					Medallist = new ArrayList();
					int distance = 0;
					int n=0;
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					Type listType = new TypeToken<List<Medal>>() {
					}.getType();
					List<Medal> list = gson.fromJson(jsonstring, listType);
					for (Medal m : list) {
						// Only medals of types 2, 3 and 4 go into the grid, and n counts them.
						if(m.getType()==2||m.getType()==3||m.getType()==4){
						Medallist.add(n, m);
							n++;
						}
						distance = distance+m.getDistance();
					}
					// Pad the last grid row with blank placeholders
					if(n%3==1){
						// With n=4, 4%3==1, so two blanks are added to make 6 cells and two full
						// rows. The same blank Medal object fills both slots.
						Medal mm = new Medal();
						mm.setTitle("0");
						Medallist.add(n, mm);
						Medallist.add(n+1,mm);
						
					}
					// With n=5 one blank is added, again giving 6 cells.
					if(n%3==2){
						Medal mm = new Medal();
						mm.setTitle("0");
						Medallist.add(n, mm);
					}
					// With no medals, empty-state art and text are shown, and the grid still
					// receives an adapter reporting zero items.
					if(n==0){
						img_water.setBackgroundResource(R.drawable.award_ic_award_ink);
						tv_intro.setText(R.string.cont_marason);
					}
					// ItemAdapter2 reads the Medallist field directly, so the field must be
					// rebuilt before the adapter is attached, as it is here.
					ItemAdapter2 it = new ItemAdapter2();
					
					
					
					
					showMedals.setAdapter(it);
					
					ProgressBar.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					// A malformed list still hides the spinner, leaving the grid as it was.
					System.out.println(e.getMessage());
					ProgressBar.setVisibility(View.INVISIBLE);
				}
			}
		}

	};

	/**
	 * The JSON body {"accountImage": {...}} is built on the calling thread and posted from a
	 * background thread. No result reaches the UI: the reply is not read and exceptions are
	 * dropped.
	 */
	public void API_updateAccountImage(String url,final int serialno) {
		AccountImage imge = new AccountImage();
		imge.setIdentification(serialno);
		imge.setImage(url);
		
		Gson gson = new Gson();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("accountImage", imge);
	final String jsonString = gson.toJson(dataMap);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				URL_Table ulrtable = new URL_Table();
				String path = ulrtable.updateImage();
				
				try {
					 HttpUtile.getHtmlByPost(path, jsonString);
					
					
				} catch (Exception e) {
					
				}

			}
		});
		thread.start();
	}
	/**
	 * Must run before API_GetMedalList, since the medal handler uses the grid, spinner, intro
	 * text, image view and the initialised image loader.
	 */
	private void findView() {
		setActionbar();
		showMedals= (GridView) findViewById(R.id.main_page_gridview);
		showMedals.setNumColumns(3);
		showMedals.setOnItemClickListener(itemlistener);
		// The noimg drawable stands in while loading, for an empty URI and on failure. RGB_565
		// uses 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.noimg)
		.showImageForEmptyUri(R.drawable.noimg)
		.showImageOnFail(R.drawable.noimg).cacheInMemory()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		imageLoader.init(config);
		ProgressBar =(ProgressBar)findViewById(R.id.progressBar1);
		tv_intro = (TextView)findViewById(R.id.intr);
		img_water = (ImageView)findViewById(R.id.waterimg);
		// The spinner stays visible until the medal handler hides it on any of its outcomes.
		ProgressBar.setVisibility(View.VISIBLE);
	}
	/**
	 * Field initialisers run when the activity is constructed, so this singleton is set before
	 * onCreate calls findView, even though it is declared further down.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The list is static, so it is shared by every adapter's listener and lasts for the life of
	 * the process. The 500 ms fade plays only the first time a URI finishes loading.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {

					imageView.setImageBitmap(loadedImage);
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				// The URI is added after every load, including repeats, so the list grows with
				// each completed load.
				displayedImages.add(imageUri);
			}
		}
	}
	/**
	 * Replaces the default action bar with a custom title layout; its back button finishes the
	 * activity.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title_couple);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView t = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);
		Button back_btn =

		(Button) getActionBar().getCustomView()
				.findViewById(R.id.back);
		Button go_btn =

		(Button) getActionBar().getCustomView()
				.findViewById(R.id.go);
		Button go2 = (Button) getActionBar().getCustomView().findViewById(
				R.id.go2);
	
			t.setText(R.string.title_medal);
			t.setTextColor(Color.WHITE);
			go_btn.setBackgroundResource(R.drawable.noimg);
			t.setBackgroundColor(Color.rgb(73, 187, 158));
			back_btn.setBackgroundResource(R.drawable.btn_titleback);
			back_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});


	}
	/**
	 * Must run off the main thread, because Android rejects network access on it; here it runs
	 * from doInBackground. It decodes at sample size 1, which keeps the full size, and returns
	 * null on IOException. The stream is closed before the connection is disconnected.
	 */
	public static  Bitmap getBitmapFromURL(final String imageUrl,int scare) {

		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream input = null;
			try {
				URL url = new URL(imageUrl);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();
				bitmap = BitmapFactory
						.decodeStream(input, null, getBitmapOptions(1));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		
		return bitmap;
	}
	/**
	 * inSampleSize n divides each dimension by n; for example, 2 halves width and height, so the
	 * image has a quarter of the pixels.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}
	/**
	 * Builds a Facebook feed dialog on the active session from the given title, description, image
	 * and link, with a fixed "RUNNii" caption. The completion result is not acted on.
	 */
	private void publishFeedDialog(String title,String decrip,String img,String link) {
	    Bundle params = new Bundle();
	    params.putString("title", title);
	    params.putString("url",link);
	    params.putString("caption", "RUNNii");
	    params.putString("description", decrip);
	    params.putString("image",img);

	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(this,
	            Session.getActiveSession(),
	            params))
	    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	        public void onComplete(Bundle values, FacebookException error) {
	      
	        }
			
	    })
	    .build();
	    feedDialog.show();
	}

	public void gofb(final String title,final String content,final String picurl, final String url) {

		// Passing true lets the SDK show its login UI. The feed dialog is published only from a
		// callback where the session reports opened.
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			public void call(Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {

					publishFeedDialog(title, content, picurl,url);
				} else {

				}
			}
		});
	}
	/**
	 * Unlike ItemAdapter, reads the activity's Medallist field on every call, so it always
	 * reflects whatever list that field currently holds.
	 */
	class ItemAdapter2 extends BaseAdapter {
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private class ViewHolder {
			public TextView name;
			public ImageView medal;

		}

		

		@Override
		public int getCount() {
			return Medallist.size();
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
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.grid_item_6, parent, false);
				holder = new ViewHolder();
				holder.medal = (ImageView) view.findViewById(R.id.image);
				holder.name = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Medal m = (Medal) Medallist.get(position);
			// Padding cells carry the title "0" and show a blank label. Their image URL is unset,
			// so the loader shows the noimg drawable configured for empty URIs.
			if(m.getTitle().equalsIgnoreCase("0")){
				holder.name.setText(" ");
			}else{
				
				holder.name.setText(m.getTitle());
			}
			imageLoader.displayImage(m.getImageUrl(),
					holder.medal, options, animateFirstListener);

			return view;
		}
	}
}
