/*
 * Shows the message forum of one mission and lets the user post to it. onCreate reads the mission
 * number from the "mission" intent extra, whose "mission" field holds a Gson-encoded Mission, and
 * then starts a background fetch of the forum list. Worker threads do the HTTP posts and pass
 * their results to Handlers on the main thread. Those Handlers either rebuild arraylist_Forum and
 * set a fresh ItemAdapter on the list, or show a toast. A successful post starts a new list fetch,
 * so the list is redrawn from the server's copy instead of being appended locally.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.raldatix.bean.MissionForum;
import com.raldatix.bean.MissionForumId;
import com.raldatix.bean.MissionForumShow;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.InjectionFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class A_Activity_Forum extends Activity {

	private EditText input_Msg;
	private Button btn_Send_msg;

	/**
	 * Replaced with a new list on each successful fetch. ItemAdapter reads this field directly, so
	 * it must be assigned before any adapter is set.
	 */
	private ArrayList arraylist_Forum;
	private ListView listview_Forum;
	private ProgressBar progressbar;
	DisplayImageOptions options;
	/**
	 * Process-wide loader singleton; findView configures it with init before any row calls
	 * displayImage.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Set by GetParameter from the intent. Both the list request thread and the send button read
	 * it. If the JSON parse fails it keeps its default of 0.
	 */
	private int missionNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum);
		ga("mission_forum");
		// findView must run before GetParameter, because GetParameter uses btn_Send_msg and the
		// fetch it starts ends in a handler that uses listview_Forum and progressbar.
		findView();
		progressbar.setVisibility(View.INVISIBLE);
		setActionbar();
		GetParameter();
	}

	/**
	 * Builds a tracker for the fixed property id, sends one app-view hit under the given screen
	 * name, and keeps the soft keyboard hidden when the screen opens.
	 */
	private void ga(String s) {
		Tracker mTracker;
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		mTracker = analytics.newTracker("UA-00000000-0");
		mTracker.setScreenName(s);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private void show_info(int s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the language code stored as an int under "lang" in "db_runnii", or 0 when none is
	 * stored. getView passes it on for the date text.
	 */
	private int get_Lang() {
		SharedPreferences read_language = getSharedPreferences(
				"db_runnii", MODE_PRIVATE);
		int langis = read_language.getInt("lang", 0);
		return langis;
	}

	/**
	 * Reads the account serial number, which is stored as text under "host" in the "account"
	 * preferences, and parses it to an int.
	 */
	private int getHost() {

		SharedPreferences getaccount = getSharedPreferences(
				"account", MODE_PRIVATE);
		String host0 = getaccount
				.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}

	private void GetParameter() {

		Bundle extras = getIntent().getExtras();
		String date = extras.getString("mission");
		JSONObject json;
		try {
			// json.getString returns the field as JSON text whether it was sent as a nested object
			// or as a quoted string, and Gson decodes that text.
			json = new JSONObject(date);
			String missionString = json.getString("mission");

			// The date pattern must match the server's format, or Mission's date fields will not
			// parse.
			Gson gson = new GsonBuilder().setDateFormat(
					"yyyy-MM-dd HH:mm:ss").create();

			Mission m = gson.fromJson(missionString,
					Mission.class);

			missionNo = m.getMissionNo();
		} catch (JSONException e) {
			e.printStackTrace();

		}
		// Runs even when parsing failed, so the request then goes out with the missionNo default.
		API_getMissionForumList();
		btn_Send_msg.setText(R.string.btn_send);
		btn_Send_msg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Empty input is ignored without feedback. Whitespace-only text is not empty and
				// is sent.
				if (input_Msg.getText().toString().equalsIgnoreCase("")) {

				} else {
					// The limit applies to the raw text before filtering: 49 characters are
					// accepted, 50 are rejected with a toast.
					if (input_Msg.getText().toString().length() < 50) {

						InjectionFilter filter = new InjectionFilter();
						String str = filter.filter(input_Msg.getText()
								.toString());
						progressbar.setVisibility(View.VISIBLE);
						API_insertMissionForum(missionNo, str);
						// The box is cleared as soon as the request starts, not when it succeeds.
						input_Msg.setText("");
					} else {
						show_info(R.string.show_toolong);
					}
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity through to_main; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			to_main();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void to_main() {
		this.finish();
	}

	/**
	 * Created while the activity is being constructed, so it is bound to the main looper and may
	 * touch views. It receives the "dataList" text from API_getMissionForumList.
	 */
	private Handler getMissionForumList = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			// The string "null" is the no-data sentinel; in that case the list and the spinner are
			// left as they are.
			boolean equals = jsonstring.equals("null");
			try {

				if (equals) {

				} else {

					arraylist_Forum = new ArrayList<MissionForumShow>();
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					List<MissionForumShow> retList = gson.fromJson(jsonstring,
							new TypeToken<List<MissionForumShow>>() {
							}.getType());
					// Inserting at index n in turn keeps the server's order, the same as
					// appending.
					int n = 0;
					for (MissionForumShow f : retList) {
						arraylist_Forum.add(n, f);
						n++;
					}

					// A new adapter is attached on every fetch instead of notifying the old one.
					ItemAdapter list = new ItemAdapter();
					listview_Forum.setAdapter(list);
					progressbar.setVisibility(View.INVISIBLE);

				}
			} catch (Exception e) {

				// Parse errors are only printed, and the current list stays on screen.
				System.out.println(e.getMessage());

			}
		}
	};

	// thread start
	private void API_getMissionForumList() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table u = new URL_Table();
				String path = u.getForumList();

				Bundle myBundle = new Bundle();

				// Request body is {"missionNo": N}, for example {"missionNo":12} for mission 12.
				HashMap dataMap = new HashMap();

				dataMap.put("missionNo", missionNo);

				Gson g = new Gson();
				String hostid = g.toJson(dataMap);
				try {

					// Posts the body and expects a JSON reply with a "dataList" field, whose text
					// is handed on unchanged.
					String activeResult = HttpUtile.getHtmlByPost(path, hostid);
					JSONObject json = new JSONObject(activeResult);
					String data = json.getString("dataList");
					if (activeResult != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					getMissionForumList.sendMessage(msg);

				} catch (Exception e) {

					// No message is sent on failure, so the list is not refreshed.
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

	// thread end

	// thread start
	private Handler insertMissionForum = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean jsonstring = msg.getData().getBoolean("response");
			progressbar.setVisibility(View.INVISIBLE);
			if (jsonstring) {

				API_getMissionForumList();

			} else {
				show_info(R.string.show_updatefail);
			}
		}
	};

	/**
	 * Builds a MissionForum and posts it as {"missionForum": {...}}, with dates in "yyyy-MM-dd
	 * HH:mm:ss". If an exception occurs, a failure result is sent to insertMissionForum.
	 */
	private void API_insertMissionForum(final int missioNo, final String msg) {
		Thread thread = new Thread(new Runnable() {
			public void run() {

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.insertForum();

				MissionForum missionForum = new MissionForum();
				MissionForumId missionForumId = new MissionForumId();
				missionForumId.setMissionNo(missioNo);
				missionForumId.setSequenceNo(0);
				missionForum.setId(missionForumId);
				missionForum.setAccountSerialNo(getHost());
				missionForum.setMessage(msg);

				// The post time comes from GMTTranfer.setGMTdate called with 0 and is serialized
				// with the date pattern below.
				Date d = new GMTTranfer().setGMTdate(0);
				missionForum.setPostTime(d);

				HashMap dataMap = new HashMap();
				dataMap.put("missionForum", missionForum);

				Gson g = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();

				String jst = g.toJson(dataMap);

				try {

					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject json = new JSONObject(jsonString);
					// The reply's "isSuccess" flag becomes the boolean result read by
					// insertMissionForum.
					boolean data = json.getBoolean("isSuccess");
					if (jsonString != null) {
						myBundle.putBoolean("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					insertMissionForum.sendMessage(msg);

				} catch (Exception e) {

					e.printStackTrace();
					myBundle.putBoolean("response", false);
					Message failMsg = new Message();
					failMsg.setData(myBundle);
					insertMissionForum.sendMessage(failMsg);
				}

			}
		});
		thread.start();
	}

	// thread end

	class ItemAdapter extends BaseAdapter {

		private class ViewHolder {
			public TextView username, usermsg, senddate;
			public ImageView userimage;

		}

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return arraylist_Forum.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry; callers needing the MissionForumShow
			// must index arraylist_Forum themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A row view is inflated once, and its child views are cached in a ViewHolder stored
			// as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_forum, parent, false);
				holder = new ViewHolder();

				holder.username = (TextView) convertView.findViewById(R.id.name);
				holder.usermsg = (TextView) convertView.findViewById(R.id.msg);
				holder.senddate = (TextView) convertView.findViewById(R.id.date);
				holder.userimage = (ImageView) convertView.findViewById(R.id.image);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MissionForumShow m = (MissionForumShow) arraylist_Forum
					.get(position);
			
			
			Calendar postTime = new GMTTranfer().showDateFromGMT(m
					.getPostTime());
			int postTime_min = postTime.get(Calendar.MINUTE);
			int postTime_24hour = postTime.get(Calendar.HOUR_OF_DAY);

			String s, ss;

			if (postTime_24hour < 10) {
				s = "0" + postTime_24hour;
			} else {
				s = Integer.toString(postTime_24hour);
			}
			if (postTime_min < 10) {
				ss = "0" + postTime_min;
			} else {
				ss = Integer.toString(postTime_min);
			}
			
			// The date column shows the text from getDayBetweenDate, built from the post time and
			// the stored language code.
			String transDate2day = new GMTTranfer().getDayBetweenDate(
					m.getPostTime(), get_Lang());
			holder.username.setText(m.getName());
			holder.usermsg.setText(m.getMessage());
			holder.senddate.setText(transDate2day);
			// The avatar loads asynchronously; options show pic_nobody_v1 while loading, for an
			// empty URI, and on failure.
			imageLoader.displayImage(m.getImage(), holder.userimage, options,
					animateFirstListener);

			return convertView;
		}
	}

	/**
	 * Every loaded avatar is cropped round with BitmapCircle. It fades in over 500 ms only the
	 * first time its URI completes loading.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs lasts across adapters and activity instances in the
		 * same process. The list is wrapped for synchronized access.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {

					BitmapCircle circle = new BitmapCircle();
					imageView.setImageBitmap(circle.toRoundBitmap(loadedImage));
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {

					BitmapCircle circle = new BitmapCircle();
					imageView.setImageBitmap(circle.toRoundBitmap(loadedImage));
				}
				displayedImages.add(imageUri);
			}
		}
	}

	private void findView() {

		input_Msg = (EditText) findViewById(R.id.msg);
		input_Msg.setHint(R.string.hint_input);
		listview_Forum = (ListView) findViewById(R.id.listView);
		listview_Forum.setDivider(null);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		btn_Send_msg = (Button) findViewById(R.id.send);

		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory for
		// avatars that need no transparency.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic_nobody_v1)
				.showImageForEmptyUri(R.drawable.pic_nobody_v1)
				.showImageOnFail(R.drawable.pic_nobody_v1)
				.cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().build();

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)

		.memoryCache(new WeakMemoryCache())

		.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Must run before any getView call, because displayImage uses the loader configured here.
		imageLoader.init(config);
	}

	/**
	 * Replaces the action bar with a custom layout. The title is blank on a colored background,
	 * the go button gets the noimg background, and back closes the activity.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false); // no image
		getActionBar().setDisplayShowTitleEnabled(false); // no title
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView().findViewById(
				R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.go);

		title.setText(" ");
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				A_Activity_Forum.this.finish();

			}
		});
	}

}
