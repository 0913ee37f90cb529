/*
 * Displays the host's followed accounts and fans in two tabs and lets the user invite an uncoupled
 * one into a couple with a distance target and slogan. onCreate starts two background requests:
 * one stores the host account in hostAcoountInfo through mHandler_account, and the other fills the
 * two lists through Friend_List. Each request hands its result to a Handler bound to the UI
 * thread. A row tap opens setInvited's dialog, which writes target_km and the slogan. On confirm,
 * the chain runs confirmStatsuAccount, then confirm_status, insertCouple and insert_Couple. The
 * last step posts the updated host account and sends the invitee a notification.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.raldatix.bean.CoupleNew;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.RUNNiiPower;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fields are shared between the UI callbacks and the handlers that receive results from background
 * threads; fans_list, follow_list and hostAcoountInfo stay null until their handlers run.
 */
public class Invited_friend extends FragmentActivity
{
	
	private Button btn_fan, btn_follow;
	private RelativeLayout fan_layout, follow_layout;
	private ListView fan_listview, follow_listview;
	private TextView tv, tv_follow, tv_fans;
	private ProgressBar progressbar;
	/**
	 * fans_list and follow_list hold Account objects in the same order their adapters show, so a
	 * click position indexes them directly.
	 */
	private ArrayList totalinfo, fans_list, follow_list;
	private FrameLayout frame;
	private Account hostAcoountInfo;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private Lang lang;
	private int langIs;
	/**
	 * Read by view_circle as the actual width and height, compared against a 720x1280 reference.
	 */
	private int dm_w, dm_h;
	/**
	 * Kilometres chosen in the dialog, kept in a field because the dialog's button listeners
	 * change it and insertCouple later sends it as metres.
	 */
	private int target_km = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before findview, which looks up its views.
		setContentView(R.layout.friend_list2);
		
		
		// findview sets up the image loader, the view fields and the language before anything
		// below uses them.
		findview();
		
		GA("Invited_friend");

		// findview hid the bar; it is shown again here until Friend_List hides it.
		progressbar.setVisibility(View.VISIBLE);

		// 進入一開始按鈕顯示 fan
		btn_fan.setBackgroundResource(R.drawable.tab_l_g);
		btn_follow.setBackgroundResource(R.drawable.tab_r_w);
		btn_fan.setTextColor(Color.rgb(255, 255, 255));
		btn_follow.setTextColor(Color.rgb(73, 187, 158));
		btn_fan.setText(R.string.tab_friendlist_fans);
		btn_follow.setText(R.string.tab_friendlist_follow);
		// The two requests run on separate threads and may finish in either order; a tap before
		// the host account arrives is ignored by setInvited.
		GetAccountInfo();
		GetAccount();

		// The fan tab shows the fan layout and hides the follow layout, matching the state
		// findview starts in.
		btn_fan.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				fan_layout.setVisibility(View.VISIBLE);
				follow_layout.setVisibility(View.GONE);
				btn_fan.setBackgroundResource(R.drawable.tab_l_g);
				btn_follow.setBackgroundResource(R.drawable.tab_r_w);
				btn_fan.setTextColor(Color.rgb(255, 255, 255));
				btn_follow.setTextColor(Color.rgb(73, 187, 158));
			}
		});

		// The follow tab does the reverse, swapping the tab drawables and the two text colours.
		btn_follow.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				fan_layout.setVisibility(View.GONE);
				follow_layout.setVisibility(View.VISIBLE);
				btn_fan.setBackgroundResource(R.drawable.tab_l_w);
				btn_follow.setBackgroundResource(R.drawable.tab_g_w);
				btn_fan.setTextColor(Color.rgb(73, 187, 158));
				btn_follow.setTextColor(Color.rgb(255, 255, 255));
			}
		});
		progressbar.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Reads the stored "totalpower" string, defaulting to "2", and parses it; a non-numeric stored
	 * value throws NumberFormatException. ItemAdapter calls this once for each row it draws.
	 */
	private int initalPower()
	{

		int powerValue;

		String p = getSharedPreferences("account", MODE_PRIVATE)
				.getString("totalpower", "2");

		powerValue = Integer.parseInt(p);
		return powerValue;
	}

	/**
	 * Creates a tracker on every call and sends one app-view hit under the given screen name.
	 */
	private void GA(String s)
	{
		Tracker mTracker;
		GoogleAnalytics mGaInstance;
		mGaInstance = GoogleAnalytics.getInstance(this);
		mTracker = mGaInstance.newTracker("UA-00000000-0");

		mTracker.setScreenName(s);
		mTracker.send(new HitBuilders.AppViewBuilder().build());

	}
	private void show_info(int s)
	{
		Toast.makeText(this.getApplicationContext(), s, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * The default "eer" is not a number, so parseInt throws when no "host" is stored; a stored
	 * numeric host id is a precondition for every request here.
	 */
	private int getHost()
	{

		int host_id;

		String host0 = getSharedPreferences("account", MODE_PRIVATE)
				.getString("host", "eer");

		host_id = Integer.parseInt(host0);
		return host_id;
	}
	/**
	 * The stored language index, defaulting to 0, is later passed to Lang.InvitationContent for
	 * the dialog title.
	 */
	private int get_Lang()
	{

		int l1 = getSharedPreferences("db_runnii", MODE_PRIVATE)
				.getInt("lang", 0);

		return l1;
	}
	
	/**
	 * Opens the invitation dialog for the tapped account; serialNo is that account's serial number
	 * and is carried through to the couple record.
	 */
	private void setInvited(String name,final int serialNo)
	{

		// The tap is ignored until mHandler_account has filled hostAcoountInfo.
		if (hostAcoountInfo == null)
			return;

		final Dialog dialog = new Dialog(Invited_friend.this, R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_editslogan);
		
		Button confirm = (Button) dialog.findViewById(R.id.button2);
		Button add = (Button) dialog.findViewById(R.id.increasing);
		Button less = (Button) dialog.findViewById(R.id.decreasing);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		final TextView ta = (TextView) dialog.findViewById(R.id.target);
		final EditText slogan = (EditText) dialog.findViewById(R.id.slogan);

		// The average distance is in meters and integer division drops the fraction, so 7400
		// becomes 7 k; anything under 1000 gives 0, which is replaced by the 5 k default below.
		target_km = hostAcoountInfo.getAverageDistance()/1000;
		
		if(target_km == 0){
			target_km = 5;
			ta.setText(target_km+" k");
		}
		else{
			ta.setText(target_km+" k");
		}
		
		
		// The slogan box starts with the host's current slogan; the grey hint shows only when that
		// is empty.
		slogan.setText(hostAcoountInfo.getSlogan());
		slogan.setHint(R.string.default_slogan);
		
		
		// The title is the localized invitation text followed by the friend's name and " ?".
		title.setText(lang.InvitationContent(langIs)+ name+" ?");
		slogan.setHintTextColor(Color.GRAY);
		confirm.setText(R.string.btn_send);

		// The chosen target and slogan are written into hostAcoountInfo first;
		// UpDateAccountforStartCouple later posts these changes, for example 10 k stored as 10000.
		confirm.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				hostAcoountInfo.setAverageDistance(target_km * 1000);
				hostAcoountInfo.setSlogan(slogan.getText().toString());
				// The account fetched here is the host's own (getHost()), while serialNo goes
				// along as the invitee for insertCouple.
				confirmStatsuAccount(getHost(), serialNo);
						
				dialog.cancel();


			}
		});

		// Adds 5 k with a ceiling of 100: 90 becomes 95, and 97 becomes 100 because 102 exceeds
		// the limit.
		add.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int target = 0;
				target = target_km + 5;
				
				if(target > 100)
				{
					target_km = 100;
					ta.setText(target_km+" k");
				}
				else
				{
					target_km = target_km+5;
					ta.setText(target_km+" k");
				}
				

			}
		});

		// Subtracts 5 k only while the result stays above zero, otherwise resets to 5: 7 becomes
		// 2, 2 becomes 5, and 5 stays 5.
		less.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int target = 0;
				target = target_km - 5;
				if (target > 0)
				{
					target_km = target_km-5;
					ta.setText(target_km+" k");
				}
				else
				{
					target_km = 5;
					ta.setText(target_km+" k");
				}

			}
		});
		dialog.show();
	}
	/**
	 * Starts Invited_main and then ends the process with System.exit(0) rather than finishing this
	 * activity.
	 */
	private void to_back()
	{
		Intent intent1 = new Intent();
		intent1.setClass(Invited_friend.this, Invited_main.class);
		startActivity(intent1);
		System.exit(0);
	}

	/**
	 * Returns null when no token is stored; the value goes into the "token" field of the JSON
	 * requests.
	 */
	private String getToken()
	{
		String token;
		token = getSharedPreferences("account", MODE_PRIVATE)
				.getString("token", null);
		return token;
	}

	/**
	 * Called both from confirm_status on the UI thread and from UpDateAccountforStartCouple's
	 * worker thread.
	 */
	private void to_main()
	{
		Intent intent1 = new Intent();
		intent1.setClass(Invited_friend.this, runnii_main.class);
		startActivity(intent1);
		finish();
	}

	/**
	 * Posts {"account":{"serialNo":id},"token":...} and forwards the "account" part of the reply,
	 * together with g_serialNo, to confirm_status. Any exception, such as a network error or a
	 * reply that is not JSON, is only printed and no message is sent, so the flow stops after the
	 * dialog closes.
	 */
	private void confirmStatsuAccount(final int id, final int g_serialNo)
	{

		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				String path = new URL_Table().getAccountbyIDwithToken();
				HashMap account = new HashMap();
				account.put("serialNo", id);
				HashMap dataMap = new HashMap();
				dataMap.put("account", account);
				dataMap.put("token", getToken());

				Gson g = new Gson();
				final String jst = g.toJson(dataMap);

				Bundle myBundle = new Bundle();
				try
				{
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					String data = new JSONObject(activeResult)
							.getString("account");
					if (activeResult != null)
					{
						myBundle.putString("response", data);
						myBundle.putInt("g_serialNo", g_serialNo);
					}
					Message msg = new Message();
					msg.setData(myBundle);
					confirm_status.sendMessage(msg);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Runs on the UI thread; a JSON null under "account" reaches here as the text "null" from
	 * getString and ends the flow silently.
	 */
	private Handler confirm_status = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			final int g_serialNo = msg.getData().getInt("g_serialNo");
			

			if (!jsonstring.equalsIgnoreCase("null"))
			{
				try
				{

					Gson gson = new Gson();
					Account a = gson.fromJson(jsonstring, Account.class);
					// A couple serial of zero is read as no current couple, the same test
					// Friend_List uses to filter rows.
					if (a.getCoupleSerialNo() == 0)
					{
						insertCouple(g_serialNo);
					}
					else
					{
						show_info(R.string.show_jsutcoupled);
						to_main();
					}

				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}

			}

		}
	};

	/**
	 * Builds the couple record with the host as A and the invitee as B, all counters at zero and
	 * the target in metres (target_km 7 gives 7000). The JSON is built on the calling thread and
	 * posted on a new one. The reply's "isSuccess" and "serialNo" go to insert_Couple along with
	 * the invitee id; failures are swallowed and send nothing.
	 */
	private void insertCouple(final int serialno)
	{
		CoupleNew couple = new CoupleNew();
		couple.setAccountSerialNoA(getHost());
		couple.setAccountSerialNoB(serialno);
		couple.setDistanceA(0);
		couple.setDistanceB(0);
		couple.setCaloriesA(0);
		couple.setCaloriesB(0);
		couple.setTimesA(0);
		couple.setTarget(target_km * 1000);
		couple.setTimesB(0);
		couple.setEndDate(new GMTTranfer().setGMTdate(2));
		couple.setSerialNo(1);
		couple.setStatusA(false);
		couple.setStatusB(false);
		couple.setPushIndex(1);
		couple.setActive(1);
		couple.setType(1);

		// The date format applies to Date fields such as the end date produced by GMTTranfer.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coupleNew", couple);
		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				URL_Table url = new URL_Table();
				String path = url.insertCouple();
				try
				{
					String result = HttpUtile.getHtmlByPost(path, jsonString);
					boolean data = new JSONObject(result)
							.getBoolean("isSuccess");
					int CuopleSerial = new JSONObject(result).getInt("serialNo");
					Bundle myBundle = new Bundle();
					if (result != null)
					{

						myBundle.putBoolean("response", data);
						myBundle.putInt("coupleserialNo", CuopleSerial);
						myBundle.putInt("g_id", serialno);
					}
					Message msg = new Message();
					msg.setData(myBundle);
					insert_Couple.sendMessage(msg);

				}
				catch (Exception e)
				{

				}
			}

		});
		thread.start();
	}



	/**
	 * On success, stores the new couple serial on the host account and posts the account, which
	 * then navigates to the main screen. It also shows a toast and sends the invitee an
	 * "invited,0,0" notification.
	 */
	private Handler insert_Couple = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			boolean jsonstring = msg.getData().getBoolean("response");
			final int serialNo = msg.getData().getInt("coupleserialNo");
			final int g_id = msg.getData().getInt("g_id");
			
			try
			{
				if (jsonstring)
				{
					hostAcoountInfo.setCoupleSerialNo(serialNo);
					UpDateAccountforStartCouple(hostAcoountInfo);
					show_info(R.string.show_send_invitedmsg);
					sendNotificationInvited(g_id, "invited", 0, 0);
					
				}
				else
				{
					show_info(R.string.show_updatefail);
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
			}
		

		}
	};


	/**
	 * Posts the whole account together with the token. Navigation to the main screen follows once
	 * the POST returns, whatever the response; a thrown exception skips it and takes
	 * insert_Couple's failure branch instead (no "response" reads false).
	 */
	private void UpDateAccountforStartCouple(Object account)
	{

		// The whole Account object is serialized, so the target, slogan and couple serial set
		// earlier all go to the server together.
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();

		dataMap.put("account", account);
		dataMap.put("token", getToken());

		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				URL_Table url = new URL_Table();
				String path = url.upDateAccountwithToken();
				try
				{
					HttpUtile.getHtmlByPost(path, jsonString);

					to_main();
				}
				catch (Exception e)
				{
					insert_Couple.sendEmptyMessage(0);
				}
			}
		});
		thread.start();

	}

	/**
	 * Configures the shared ImageLoader with a placeholder for loading, empty and failed images,
	 * memory and disc caching, RGB_565 bitmaps, a weak memory cache and FIFO task order.
	 */
	private void findview()
	{
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic_nobody_v1)
				.showImageForEmptyUri(R.drawable.pic_nobody_v1)
				.showImageOnFail(R.drawable.pic_nobody_v1).cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		imageLoader.init(config);
		
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		fan_layout = (RelativeLayout) findViewById(R.id.fans);
		follow_layout = (RelativeLayout) findViewById(R.id.follow);
		btn_fan = (Button) findViewById(R.id.btn2);
		btn_follow = (Button) findViewById(R.id.btn3);
		progressbar.setVisibility(View.INVISIBLE);
		fan_listview = (ListView) findViewById(R.id.listView);
		fan_listview.setDivider(null);

		follow_listview = (ListView) findViewById(R.id.listView2);
		follow_listview.setDivider(null);
		tv_follow = (TextView) findViewById(R.id.follow_text);
		tv_fans = (TextView) findViewById(R.id.fans_text);
		lang = new Lang();
		langIs = get_Lang();
		// The fans tab is the initial one, consistent with the button styling in onCreate.
		fan_layout.setVisibility(View.VISIBLE);
		follow_layout.setVisibility(View.GONE);
		setActionbar();
	}
	/**
	 * Replaces the action bar with a custom title view; its back button routes to to_back like the
	 * hardware back key, and the go button gets the noimg background.
	 */
	private void setActionbar()
	{
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView().findViewById(
				R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.back);

		Button go_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.go);

		title.setText(R.string.title_friendlist);
		title.setTextColor(Color.rgb(255, 255, 255));

		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				to_back();
			}
		});
	}

	/**
	 * Sends the same request as confirmStatsuAccount for the host's id and hands the reply to
	 * mHandler_account; exceptions are only printed, leaving hostAcoountInfo null.
	 */
	private void GetAccountInfo()
	{

		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				String path = new URL_Table().getAccountbyIDwithToken();
				HashMap account = new HashMap();
				account.put("serialNo", getHost());
				HashMap dataMap = new HashMap();
				dataMap.put("account", account);
				dataMap.put("token", getToken());

				Gson g = new Gson();
				String jst = g.toJson(dataMap);

				Bundle myBundle = new Bundle();
				try
				{
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					String data = new JSONObject(activeResult)
							.getString("account");
					if (activeResult != null)
					{
						myBundle.putString("response", data);
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_account.sendMessage(msg);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Sets hostAcoountInfo, which setInvited requires; if parsing fails it stays null and row taps
	 * keep doing nothing.
	 */
	private Handler mHandler_account = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (!jsonstring.equalsIgnoreCase("null"))
			{
				try
				{

					Gson gson = new Gson();
					Account a = gson.fromJson(jsonstring, Account.class);
					hostAcoountInfo = a;
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}

			}


		}
	};

	/**
	 * Posts {"serialNo":host} and forwards "dataList" as the followed accounts and "dataList2" as
	 * the fans, both as raw JSON text for Friend_List to parse.
	 */
	private void GetAccount()
	{

		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				String path = new URL_Table().getFriendList();
				HashMap dataMap = new HashMap();
				dataMap.put("serialNo", getHost());

				Gson g = new Gson();
				String hostid = g.toJson(dataMap);

				Bundle myBundle = new Bundle();
				try
				{
					String activeResult = HttpUtile.getHtmlByPost(path, hostid);
					String data_my_follow = new JSONObject(activeResult)
							.getString("dataList");
					String data_my_fans = new JSONObject(activeResult)
							.getString("dataList2");
					if (activeResult != null)
					{
						myBundle.putString("response", data_my_follow);
						myBundle.putString("response2", data_my_fans);
					}
					else
					{
						myBundle.putString("response", "null");
					}

					Message msg = new Message();
					msg.setData(myBundle);
					Friend_List.sendMessage(msg);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Fan row clicks index fans_list, the same list the fan adapter was given.
	 */
	private OnItemClickListener btn = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			Account account = (Account) fans_list.get(position);
			account.getSerialNo();
			setInvited(account.getName(),account.getSerialNo());

		}
	};

	/**
	 * Follow row clicks index follow_list in the same way.
	 */
	private OnItemClickListener btn2 = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			Account account = (Account) follow_list.get(position);
			account.getSerialNo();
			setInvited(account.getName(),account.getSerialNo());

		}
	};

	/**
	 * Each list is handled on its own: the text "null" shows the empty message; otherwise the JSON
	 * is parsed and only accounts with couple serial 0 are kept. For example, serials 0, 12 and 0
	 * leave the first and third accounts at positions 0 and 1. A parse exception skips that list's
	 * adapter and leaves the progress bar as it was.
	 */
	private Handler Friend_List = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String my_follow = msg.getData().getString("response");
			String my_fans = msg.getData().getString("response2");

			if (my_follow.equals("null"))
			{
				tv_follow.setText(R.string.tv_no_follow);
			}
			else
			{
				try
				{
					int n_follow = 0;
					follow_list = new ArrayList();
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();

					List<Account> retList = gson.fromJson(my_follow,
							new TypeToken<List<Account>>()
							{
							}.getType());

					for (Account a : retList)
					{
						if (a.getCoupleSerialNo() == 0)
						{
							// n_follow always equals the list size here, so add(n_follow, a)
							// appends.
							follow_list.add(n_follow, a);
							n_follow++;
						}
					}
					if (n_follow == 0)
						tv_follow.setText(R.string.tv_no_follow);

					ItemAdapter follow_it = new ItemAdapter();
					follow_it.setInfo(follow_list);
					follow_listview.setAdapter(follow_it);
					follow_listview.setOnItemClickListener(btn2);

					progressbar.setVisibility(View.INVISIBLE);
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}

			}

			if (my_fans.equalsIgnoreCase("null"))
			{
				tv_fans.setText(R.string.tv_no_fan);
				progressbar.setVisibility(View.INVISIBLE);
			}
			else
			{
				try
				{
					int n_fan = 0;
					fans_list = new ArrayList();
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();

					List<Account> retList = gson.fromJson(my_fans,
							new TypeToken<List<Account>>()
							{
							}.getType());

					for (Account a : retList)
					{
						if (a.getCoupleSerialNo() == 0)
						{
							fans_list.add(n_fan, a);
							n_fan++;
						}
					}
					if (n_fan == 0)
						tv_fans.setText(R.string.tv_no_fan);

					ItemAdapter fan_it = new ItemAdapter();
					fan_it.setInfo(fans_list);
					fan_listview.setAdapter(fan_it);
					fan_listview.setOnItemClickListener(btn);

					progressbar.setVisibility(View.INVISIBLE);
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}

			}

		}
	};

	/**
	 * Serves one of the two Account lists; getItem returns the position rather than the account,
	 * so the click listeners read their own lists instead.
	 */
	class ItemAdapter extends BaseAdapter
	{

		private ArrayList info;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public void setInfo(ArrayList a)
		{
			info = a;
		}

		@Override
		public int getCount()
		{
			return info.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the view's tag, so findViewById
		 * runs only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View view = convertView;
			ViewHolder holder;

			if (convertView == null)
			{
				view = getLayoutInflater().inflate(R.layout.list_friend_info,
						parent, false);
				holder = new ViewHolder();
				holder.Power = (TextView) view.findViewById(R.id.textview);
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.dist = (TextView) view.findViewById(R.id.dist);
				holder.status = (ImageView) view.findViewById(R.id.status);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.BatteryPower = (ImageView) view.findViewById(R.id.power);
				holder.star = (ImageView) view.findViewById(R.id.rate);
				holder.rating = (TextView) view.findViewById(R.id.rating);

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			Account account = (Account) info.get(position);

			int coupleSerialNo = account.getCoupleSerialNo();
			// A nonzero couple serial shows the coupling label; otherwise a level of 4000 or more
			// shows the waiting label and anything lower clears the status.
			if (coupleSerialNo != 0)
			{
				holder.status.setImageResource(R.drawable.btn_save_couple_1);
				holder.tv_status.setText(R.string.index_user_status_coupling);
			}
			else
			{

				if (account.getLevel() >= 4000)
				{
					holder.status
							.setImageResource(R.drawable.btn_save_couple_1);
					holder.tv_status
							.setText(R.string.index_user_status_waiting);

				}
				else
				{

					holder.status.setImageResource(R.drawable.noimg);
					holder.tv_status.setText(" ");
				}
			}

			holder.text.setText(account.getName());
			holder.dist.setHint(R.string.default_slogan);
			holder.dist.setHintTextColor(Color.rgb(220, 220, 220));

			// With no slogan the text is cleared, so the row shows the grey default hint.
			if (account.getSlogan() != null)
				holder.dist.setText(account.getSlogan());
			else
				holder.dist.setText("");

			// Power text and battery drawable both come from RUNNiiPower using the account's
			// power, with initalPower read from preferences for each row.
			int totalpower = account.getRunniiPower();
			RUNNiiPower r_power = new RUNNiiPower();
			/* set star's img */
			holder.star.setBackgroundResource(R.drawable.noimg);

			/* show rating */

			holder.rating.setText(" ");

			holder.Power.setText(r_power.getPower(totalpower, initalPower()));
			holder.BatteryPower.setBackgroundResource(r_power
					.getBattery(totalpower));

			// The listener rounds the bitmap and fades it in the first time a URI is shown.
			imageLoader.displayImage(account.getImage(), holder.image,
					options, animateFirstListener);

			return view;
		}
		
		private class ViewHolder
		{
			public TextView rating, text, Power, dist, tv_status;
			public ImageView image, star, status, BatteryPower;
		}

	}

	/**
	 * The back key is routed to to_back and consumed, so the default finish does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			to_back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Scales a position and size given for a 720x1280 reference screen
	private ViewGroup.LayoutParams view_circle(int x, int y, int width,
			int height)
	{

		FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Height is scaled by the horizontal factor too, keeping the aspect ratio: with dm_w 1080
		// the factor is 1.5, so x 100 becomes 150 and a 200 by 200 box becomes 300 by 300.
		double getx = (double) dm_w / 720;
		double gety = (double) dm_h / 1280;
		user.leftMargin = (int) (x * getx);
		user.topMargin = (int) (y * gety);
		user.width = (int) (width * getx);
		user.height = (int) (height * getx);

		return user;

	}
	
	/**
	 * Sends the receiver and sender ids with a comma-joined message of type and values, for
	 * example "invited,0,0"; any failure is silently ignored.
	 */
	private void sendNotificationInvited(final int serialNo, final String type,
			final int value1, final int value2)
	{

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("receiverAccountSerialNo", serialNo);
		dataMap.put("senderAccountSerialNo", getHost());
		dataMap.put("message", type + "," + value1 + "," + value2);

		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				URL_Table url = new URL_Table();
				String path = url.sendNotification();
				try
				{
					HttpUtile.getHtmlByPost(path, jsonString);

				}
				catch (Exception e)
				{

				}
			}
		});
		thread.start();
	}	
	
	
	/**
	 * displayedImages is static and synchronized, so it is shared by every adapter and safe to
	 * touch from the loader's callbacks. A URI not yet in it gets the 500 ms fade; every load gets
	 * the round crop from BitmapCircle.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener
	{

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					BitmapCircle circle = new BitmapCircle();
					imageView.setImageBitmap(circle.toRoundBitmap(loadedImage));
					FadeInBitmapDisplayer.animate(imageView, 500);

				}
				else
				{
					BitmapCircle circle = new BitmapCircle();
					imageView.setImageBitmap(circle.toRoundBitmap(loadedImage));
				}
				displayedImages.add(imageUri);
			}
		}
	}

}
