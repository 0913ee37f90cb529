/*
 * Shows the invitations other users have sent to the signed-in host and lets the host accept one.
 * On create, it posts the host serial number to fetch the invitation list. It then posts the
 * inviters' serial numbers to fetch their accounts, and fills the list through ItemAdapter only
 * after both replies arrive. Tapping a row asks for confirmation and re-reads the host account; if
 * the host has no couple yet, it marks the invitation active, notifies the inviter, saves the
 * couple and then the host account. Network calls run on new threads, and most pass their reply as
 * a Bundle to a Handler on the main thread, which reads and writes InvitedCouple, account_List and
 * hostAccount.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleNew;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Invited_list extends FragmentActivity
{
	private ListView listview;
	private FrameLayout frame;
	private int dm_w,dm_h;
	/**
	 * Number of invitations parsed from the latest list reply.
	 */
	private int total;
	/**
	 * InvitedCouple holds CoupleNew items in reply order, and its indices are the list view
	 * positions used by the adapter and by Invitation.
	 */
	private ArrayList InvitedCouple,totalinfo;
	/**
	 * Inviter accounts keyed by the decimal string of their serial number, so lookups must use
	 * Integer.toString(c.getAccountSerialNoA()).
	 */
	private HashMap account_List;
	DisplayImageOptions options;
	private ProgressBar progressbar;
	private Lang lang;
	private int langIs;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private Account hostAccount;
	/**
	 * Interest label drawables indexed by the digits 1 to 6 that getView builds from the interest
	 * bits; index 0 is a blank image.
	 */
	private int[] label_pic = {
			R.drawable.noimg, //0
			R.drawable.btn_label_running_on, //1
			R.drawable.btn_label_slimming_on, //2
			R.drawable.btn_label_friends_on, //3
			R.drawable.btn_label_competition_on, //4
			R.drawable.btn_label_encourage_on, //5
			R.drawable.btn_label_challenge_on //6
			};
	
	/**
	 * findview must run before GetInvitedList, since the reply handlers and adapter rely on
	 * listview, progressbar, lang and langIs being set.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invited_p1);
		findview();
		setActionbar();
		GA("Invited_list");
		progressbar.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(itemlistener);
		GetInvitedList();
	}
	
	/**
	 * Sends one screen-view hit under the given screen name, with advertising ID collection
	 * enabled on a new tracker.
	 */
	private void GA(String screenName) {
		Tracker mTracker;
		mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Returns null when no token has been stored under the account preferences.
	 */
	private String getToken()
	{
		SharedPreferences prefs_count = getSharedPreferences("account", MODE_PRIVATE);
		String token=prefs_count.getString("token", null);
		return token;
	} 
	
	private void setActionbar()
	{
		 getActionBar().setCustomView(R.layout.actionbar_title);
		 getActionBar().setDisplayShowHomeEnabled(false);
	     getActionBar().setDisplayShowTitleEnabled(false);
	     getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	     getActionBar().setDisplayShowCustomEnabled(true);
	     TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		 Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		 Button go_btn = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		 title.setText(R.string.title_invited_list);
		 title.setTextColor(Color.WHITE);
		 go_btn.setBackgroundResource(R.drawable.noimg);
		 title.setBackgroundColor(Color.rgb(73,187,158));
		 back_btn.setBackgroundResource(R.drawable.btn_titleback);
		 back_btn.setOnClickListener(new View.OnClickListener() 
		 {
			 public void onClick(View v) 
			 {
				 to_main();
			 }
		 });
	}
	
	private void show_info(int s)
	{
		Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The stored host value must be a decimal integer string; when the key is absent the default
	 * is not numeric and parseInt throws NumberFormatException.
	 */
	private int getHost()
	{
		SharedPreferences prefs_count = getSharedPreferences("account", MODE_PRIVATE);
		String host0=prefs_count.getString("host", "eer");
		int host_id=Integer.parseInt(host0);
		return host_id;
	}
	
	private int get_Lang()
	{
		SharedPreferences prefs_count = getSharedPreferences("db_runnii", MODE_PRIVATE);
		int l1=prefs_count.getInt("lang", 0);
		return l1;
	}
	
	/**
	 * Reads the stored total power, falling back to 2 when the key is absent.
	 */
	private int initalPower()
	{
		SharedPreferences prefs_account = getSharedPreferences("account",MODE_PRIVATE);
		String p=prefs_account.getString("totalpower", "2");
		int powerValue = Integer.parseInt(p);
		return powerValue;
	}
	
	private OnItemClickListener itemlistener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, final int position,long id)
		{
			Invitation(position);
		}
	};
	
	/**
	 * The confirm button closes the dialog before the network check starts, so a second tap cannot
	 * trigger it again; the back button only closes it.
	 */
	private void Invitation(final int position)
	{
		final Dialog dialog = new Dialog(this,R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_confirm_v1);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		CoupleNew c = (CoupleNew) InvitedCouple.get(position);
		// Assumes the inviter's account is already in account_List; rows only exist after
		// accountlist has filled it.
		Account aa = (Account) account_List.get(Integer.toString(c.getAccountSerialNoA()));
		title.setText(lang.accept(langIs)+" "+aa.getName()+" "+lang.invitation(langIs)+" ?");
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.btn_confirm);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.cancel();
				confirmStatsuAccount(position);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_back);
		btn2.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	
	
	/**
	 * Finishes this activity after starting the main screen, so back from there does not return
	 * here.
	 */
	@SuppressWarnings("deprecation")
	private void to_main()
	{
		Intent intent1=new Intent();
		intent1.setClass(this, runnii_main.class);
		this.startActivity(intent1); 
		this.finish();
	}
	
	/**
	 * Both setters must be called before the adapter is attached, because getCount and getView
	 * dereference the list and map directly.
	 */
	class ItemAdapter extends BaseAdapter
	{
		private ArrayList coupleNew;
		private HashMap account;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		public void setAccount(HashMap a){account = a;}
		public void setCouplenEW(ArrayList c){coupleNew=c;}
		@Override
		public int getCount() 
		{
			return coupleNew.size();
		}
		@Override
		public Object getItem(int position) 
		{
			// Returns the position itself rather than the CoupleNew at that position.
			return position;
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row and its ViewHolder when one is given, so findViewById runs
			// only when a row is first inflated.
			View view=convertView;
			ViewHolder holder;
			if(convertView == null)
			{	
				view = getLayoutInflater().inflate(R.layout.list_invitedfriend,parent,false);
				holder = new ViewHolder();
				holder.rating = (TextView)view.findViewById(R.id.rate);
				holder.text = (TextView)view.findViewById(R.id.text);
				holder.image = (ImageView)view.findViewById(R.id.image);
				holder.dist = (TextView)view.findViewById(R.id.dist);
				holder.label1 = (ImageView)view.findViewById(R.id.label1);
				holder.label2 = (ImageView)view.findViewById(R.id.label2);
				holder.label3 = (ImageView)view.findViewById(R.id.label3);
				holder.target = (TextView)view.findViewById(R.id.target);
				holder.ta = (TextView)view.findViewById(R.id.ta1);
				view.setTag(holder);	
			}
			else 
				{
					holder=(ViewHolder) view.getTag();
				}
				CoupleNew c = (CoupleNew) coupleNew.get(position);
				Account aa =(Account) account.get(Integer.toString(c.getAccountSerialNoA()));
				int interest= aa.getInterest();
				// Splits interest into its eight low bits; each set bit appends its 1-based index
				// to s after the leading "0". For example interest 5 (1+4) gives s "013".
				int bit1 =interest%2; //1
				int bit2 =(interest/2)%2; //2
				int bit3 =(interest/4)%2; //4
				int bit4 =(interest/8)%2; //8
				int bit5 =(interest/16)%2; //16
				int bit6 =(interest/32)%2; //32
				int bit7 =(interest/64)%2; //64
				int bit8 =(interest/128)%2;//128
				String s ="0";
				if(bit1 == 1)s+="1";
				if(bit2 == 1)s+="2";
				if(bit3 == 1)s+="3";
				if(bit4 == 1)s+="4";
				if(bit5 == 1)s+="5";
				if(bit6 == 1)s+="6";
				if(bit7 == 1)s+="7";
				if(bit8 == 1)s+="8";
				// number is one more than the count of set bits. With s "013", number is 3, so
				// label1 shows label_pic[1], label2 shows label_pic[3] and label3 is blank.
				int number = s.length();
				char[] CharArray = s.toCharArray();
				if(number == 1)
				{
					// With no interest bits set, the first slot shows the running label in its off
					// state.
					holder.label1.setBackgroundResource(R.drawable.btn_label_running_off);
					holder.label2.setBackgroundResource(R.drawable.noimg);
					holder.label3.setBackgroundResource(R.drawable.noimg); 
				}
				else if(number == 2)
				{
					holder.label1.setBackgroundResource(label_pic[Integer.parseInt(Character.toString(CharArray[1]))]);
					holder.label2.setBackgroundResource(R.drawable.noimg);
					holder.label3.setBackgroundResource(R.drawable.noimg);
				}	
				else if(number == 3)
				{
					holder.label1.setBackgroundResource(label_pic[Integer.parseInt(Character.toString(CharArray[1]))]);
					holder.label2.setBackgroundResource(label_pic[Integer.parseInt(Character.toString(CharArray[2]))]);
					holder.label3.setBackgroundResource(R.drawable.noimg); 
				}
				else if(number == 4)
				{
					holder.label1.setBackgroundResource(label_pic[Integer.parseInt(Character.toString(CharArray[1]))]);
					holder.label2.setBackgroundResource(label_pic[Integer.parseInt(Character.toString(CharArray[2]))]);
					holder.label3.setBackgroundResource(label_pic[Integer.parseInt(Character.toString(CharArray[3]))]); 
				}
				// Targets are shown in thousands by integer division, e.g. 5000 shows "5";
				// anything under 1000 gives 0 and shows the index_target1 text instead.
				int power = c.getTarget()/1000;
				if(power == 0)
				{
					holder.target.setText(R.string.index_target1);
				}
				else
				{
					holder.target.setText(power+"");
				}
				holder.rating.setText(lang.couple_rating(langIs)+" "+aa.getEstimate());
				holder.text.setText(aa.getName());	
				holder.dist.setHint(R.string.default_slogan); 
				holder.dist.setHintTextColor(Color.rgb(230, 230, 230));
				holder.dist.setText(aa.getSlogan());
				holder.ta.setText(R.string.index_target);
				// Loads the inviter's picture with the shared options; the listener rounds the
				// bitmap once it arrives.
				imageLoader.displayImage(aa.getImage(), holder.image, options, animateFirstListener);
			return view;
		}
		private class ViewHolder 
		{	
			public TextView rating;
			public TextView text;
			public ImageView image;
			public TextView dist;
			public ImageView label1;
			public ImageView label2;
			public ImageView label3;
			public TextView target;
			public TextView ta;
		}
	}
	
	/**
	 * Receives the invitation list on the main thread. The literal text "null" means no data, and
	 * then the list stays empty with the progress bar still visible.
	 */
	private Handler invited_couple = new Handler() 
    {
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String jsonstring = bundle.getString("response");
			boolean result = jsonstring.equalsIgnoreCase("null");
			try
			{
				if (result != true)
				{
					// The list is rebuilt on each reply, and the inviters' serial numbers are
					// collected in the same order to request their accounts next.
					InvitedCouple = new ArrayList();
					int count = 0;
					List<Integer> accountlist= new ArrayList<Integer>();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					List<CoupleNew> retList = gson.fromJson(jsonstring, new TypeToken<List<CoupleNew>>() {}.getType());
					for (CoupleNew c : retList)
					{
						InvitedCouple.add(count,c);
						accountlist.add(c.getAccountSerialNoA());
						count++;
					}
					total = count;
					// The progress bar is hidden here, but the rows appear only after GetAccount's
					// reply reaches the accountlist handler.
					GetAccount(accountlist);
					progressbar.setVisibility(View.INVISIBLE);
				}
			}
			catch (Exception e) 
			{		
				System.out.println(e.getMessage());
			}
		}
	};
	
	/**
	 * Posts {"accountSerialNo": host} and forwards only the reply's dataList field; any failure,
	 * such as a missing field, is printed and nothing is sent to the handler.
	 */
	private void GetInvitedList()
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run() 
			{
				Bundle myBundle = new Bundle();
				String path_active=new URL_Table().getInvitedList();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("accountSerialNo",getHost());
				Gson g = new Gson();
				String Id_Active = g.toJson(dataMap);
				try
				{
					String activeResult = HttpUtile.getHtmlByPost(path_active, Id_Active);
					JSONObject jsonobject  = new JSONObject(activeResult);
					String data = jsonobject.getString("dataList");
					if (activeResult != null)
					{
						myBundle.putString("response", data);
					} 		
					Message msg = new Message();
					msg.setData(myBundle);
					invited_couple.sendMessage(msg);	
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
	 * Builds the account map from the reply and only then attaches a new adapter, so every row's
	 * inviter can be looked up. A later account with the same serial number replaces an earlier
	 * one; parse errors are ignored.
	 */
	private Handler accountlist = new Handler() 
    {
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String jsonstring = bundle.getString("response");
			boolean result = jsonstring.equalsIgnoreCase("null");
			try
			{
				if (result != true)
				{
					account_List = new HashMap();
					List<String> retList2 = new ArrayList<String>();
					int count=0;
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					List<Account> retList = gson.fromJson(jsonstring, new TypeToken<List<Account>>() {}.getType());
					for (Account  item: retList)
					{
						account_List.put(Integer.toString(item.getSerialNo()),item);
						count++;
					}
					ItemAdapter adapter = new ItemAdapter();
					adapter.setAccount(account_List);
					adapter.setCouplenEW(InvitedCouple);
					listview.setAdapter(adapter);
				}
			}
			catch (Exception e) 
			{
		
			}
		}
	};
	
	
	/**
	 * Posts {"serialNoList": [...]} for the inviters and forwards the reply's dataList field, or
	 * the text "null", to the accountlist handler.
	 */
	private void GetAccount(List<Integer> list)
	{
		final List<Integer> serialNoList = list;
		Thread thread = new Thread(new Runnable()
		{
			public void run() 
			{
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path=url.getAccountList();
				HashMap dataMap = new HashMap();
				dataMap.put("serialNoList",serialNoList);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String jst = g.toJson(dataMap);
				try 
				{
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject jsonobject  = new JSONObject(jsonString);
					String data = jsonobject.getString("dataList");
					if (jsonString != null)
					{
						myBundle.putString("response", data);
					}
					else
					{
						myBundle.putString("response", "null");
					}
					Message msg = new Message(); 
					msg.setData(myBundle);
					accountlist.sendMessage(msg);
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
	 * Re-reads the host account with its token so acceptance is decided on current server data.
	 * The tapped position travels in the Bundle so the handler knows which invitation to update.
	 */
	private void confirmStatsuAccount(final int position)
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run() 
			{	
				String path = new URL_Table().getAccountbyIDwithToken();
				HashMap account = new HashMap();
				account.put("serialNo",getHost());
				HashMap dataMap = new HashMap();
				dataMap.put("account",account);
				dataMap.put("token",getToken());
				Gson g = new Gson();
				String jst = g.toJson(dataMap);
				Bundle myBundle=new Bundle();
				try
				{
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					JSONObject jsonobject;
					jsonobject = new JSONObject(activeResult);
					String data = jsonobject.getString("account");
					if (activeResult != null)
					{
						myBundle.putString("response", data);
						myBundle.putInt("position", position);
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
	 * Handler for the fresh host account, run on the main thread.
	 */
	private Handler confirm_status = new Handler() 
    {
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String jsonstring = bundle.getString("response");
			final int position = bundle.getInt("position");
			boolean result = jsonstring.equalsIgnoreCase("null");
			try
			{
				if (result != true)
				{
					Gson gson = new Gson();
					Account account = gson.fromJson(jsonstring, Account.class);
					// Acceptance goes ahead only when the host has no couple (serial number 0);
					// otherwise the user is told they are already coupled and returned to the main
					// screen.
					if(account.getCoupleSerialNo() == 0)
					{
						CoupleNew cc = (CoupleNew)InvitedCouple.get(position);
						// Marks the invitation with active state 2 and sets its end date from
						// GMTTranfer().setGMTdate(5) before it is saved.
						cc.setActive(2);
						cc.setEndDate(new GMTTranfer().setGMTdate(5));
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						sdf.format(new GMTTranfer().setGMTdate(5));
						// Tells the inviter with the message "notify,1,0".
						sendNotificationInvited(cc.getAccountSerialNoA(),"notify",1,0);
				    	UpDateCouple(cc,cc.getSerialNo());	
				    	// Assigned before this handler returns; mHandler_accept runs on the same
				    	// main-thread queue, so hostAccount is set by the time the couple update
				    	// reply is handled.
				    	hostAccount = account;
					}
					else
					{
						show_info(R.string.show_jsutcoupled);
						to_main();
					}
				}
			}
			catch (Exception e) 
			{		
				System.out.println(e.getMessage());
			}
		}
	};
	
	/**
	 * Posts {"coupleNew": ...} with dates in yyyy-MM-dd HH:mm:ss. The couple serial number goes
	 * into the reply Bundle so mHandler_accept can attach it to the host account.
	 */
	public void UpDateCouple(Object coupleNew,final  int coupleSerilaNo)
	{
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		dataMap.put("coupleNew",coupleNew);
		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable()
		{
			public void run() 
			{
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path=url.upDateCoupleInfo();
				try 
				{
					String result = HttpUtile.getHtmlByPost(path, jsonString);
					if (result != null)
					{
						myBundle.putString("response", result);
						myBundle.putInt("coupleserilno",coupleSerilaNo);
					}
					else
					{
						// "No server" is not JSON, so mHandler_accept's parse throws and the
						// failure is only printed.
						myBundle.putString("response", "No server");
					}
					Message msg = new Message(); 
					msg.setData(myBundle);
					mHandler_accept.sendMessage(msg);
				}
				catch (Exception e) 
				{
					// mHandler_accept's failure branch tells the user.
					myBundle.putString("response", "{\"isSuccess\":false}");
					Message msg = new Message(); 
					msg.setData(myBundle);
					mHandler_accept.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Handles the couple update reply. On failure bundles the coupleserilno key is absent and
	 * getInt gives 0, but that value is read only when isSuccess is true.
	 */
	private Handler mHandler_accept = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonString = b.getString("response");
			int coupleserinalno =  b.getInt("coupleserilno");
			boolean result = jsonString.equalsIgnoreCase("null");
			try
			{	
				if (result != true) 
				{
					JSONObject jsonObject = new JSONObject(jsonString);
				    boolean isSuccess = jsonObject.getBoolean("isSuccess");
				    if(isSuccess)
				    {
				    	Toast.makeText(getApplicationContext(), R.string.show_activity_start,Toast.LENGTH_SHORT).show();
				    	// Links the host account to the accepted couple before saving it, which
				    	// relies on confirm_status having set hostAccount.
				    	hostAccount.setCoupleSerialNo(coupleserinalno);
			    	    UpDateAccountforStartCouple(hostAccount);
				    }
				    else
				    {
				    	Toast.makeText(getApplicationContext(), R.string.show_updatefail,Toast.LENGTH_SHORT).show();
				    }
				} 
			}
		    catch (Exception e) 
		    {
		    	System.out.println(e.getMessage());
		    }
		}
	};
	
	/**
	 * Posts the updated host account together with the stored token.
	 */
	private void UpDateAccountforStartCouple(Object account)
	{
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		dataMap.put("account",account);
		dataMap.put("token",getToken());
		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable()
		{
			public void run() 
			{
				URL_Table url = new URL_Table();
				String path=url.upDateAccountwithToken();
				try 
				{
					// The account update's response is not read. The activity goes back to the main
					// screen once the post returns; a failed post takes mHandler_accept's failure branch.
					HttpUtile.getHtmlByPost(path, jsonString);
					to_main();
				}
				catch (Exception e)
				{
					Bundle myBundle = new Bundle();
					myBundle.putString("response", "{\"isSuccess\":false}");
					Message msg = new Message(); 
					msg.setData(myBundle);
					mHandler_accept.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	private void findview() 
	{
		// Images show the no-person picture while loading, for an empty URI or on failure. They
		// are decoded with power-of-two sampling in RGB_565 and cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.pic_nobody_v1)
		.showImageForEmptyUri(R.drawable.pic_nobody_v1)
		.showImageOnFail(R.drawable.pic_nobody_v1)
		.cacheInMemory()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc()
		.build();

		// Load tasks are queued first in, first out, with weakly held memory-cached bitmaps.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options)
		.memoryCache(new WeakMemoryCache())
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();

		imageLoader.init(config);

		progressbar =(ProgressBar)findViewById(R.id.progressBar1);
		listview = (ListView)findViewById(R.id.listView);
		frame = (FrameLayout)findViewById(R.id.content_frame);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w=dm.widthPixels;
		dm_h=dm.heightPixels;
		lang = new Lang();
		langIs = get_Lang();
	}
	
	/**
	 * The URI list is static and synchronized, so it is shared by every listener instance and
	 * every list row.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
	{
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) 
			{
				ImageView imageView = (ImageView) view;
				// Only a URI's first completed load fades in over 500 ms; both branches show a
				// rounded copy of the bitmap.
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
		
	/**
	 * Sends the given receiver a notification from the host whose message is "tag,code,flag". The
	 * reply and any exception are ignored.
	 */
	private void sendNotificationInvited(final int serialNo,final String tag,final int code,final int flag)
	{
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("receiverAccountSerialNo", serialNo);
		dataMap.put("senderAccountSerialNo", getHost());
		dataMap.put("message", tag+","+code+","+flag);
		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable()
		{
			public void run() 
			{
				URL_Table url = new URL_Table();
				String  path=url.sendNotification();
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
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	   	 boolean result = true;
	   	 switch (keyCode) 
	   	 {
		   	 // Back goes to the main screen and consumes the key instead of just finishing; other
		   	 // keys get the default handling.
		   	 case KeyEvent.KEYCODE_BACK:
		   		to_main();
		   		break;
	   	 	 default:
	   	 	 result = super.onKeyDown(keyCode, event);
	     }
	     return result;
	}
	  
}
