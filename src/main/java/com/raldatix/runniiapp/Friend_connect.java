/*
 * Lets the user reach a listed contact through an external id, then either invite that account or
 * see that a friendship record already exists. A click on a row with status "0" starts a chain of
 * three background requests. Each request posts Gson-built JSON through HttpUtile on a new thread
 * and hands the reply to a Handler field, so dialogs and toasts run on the thread that created the
 * fragment. The chain looks up the account for the id, checks the friendship between that account
 * and the host, and, if there is none and the user agrees, inserts an invitation and notifies
 * through the activity.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.raldatix.bean.Account;
import com.raldatix.bean.FriendList;
import com.raldatix.bean.FriendListId;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;

import java.util.HashMap;

import org.json.JSONObject;

public class Friend_connect extends Fragment{
	private Friend_main main;
	private ListView listview;
	private FrameLayout frame;
	private int dm_w,dm_h;
	private Lang lang;
	private int langIs;
	private Button fbbtn;

	/**
	 * Only rows whose status text is "0" (ignoring case) start the lookup. The position is passed
	 * to the activity as a string key for both the status and the id, and clicks on other rows do
	 * nothing.
	 */
	private AdapterView.OnItemClickListener itemlistener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id){
			if(main.output_status(Integer.toString(position)).equalsIgnoreCase("0"))
				GetAllAccountforFBID(main.output_fbid(Integer.toString(position)));
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a Friend_main, or this cast throws ClassCastException; later
		// steps use this reference for the host id, the list data and notifications.
		main = (Friend_main) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.friend_p1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because findView reads them through
		// getView, which only returns the layout once onCreateView has returned.
		findView();
		Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker("UA-00000000-0");
		mTracker.setScreenName("Friend_connect");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		// ItemAdapter is an inner class of the activity, so it is built on the activity instance;
		// getList is called before the adapter is attached.
		Friend_main.ItemAdapter item = main.new ItemAdapter();
		lang = new Lang();
		main.getList();
		listview.setOnItemClickListener(itemlistener);
		listview.setAdapter(item);
	}

	/**
	 * Only the yes button sends the insert request, with the current host as the inviting side and
	 * serialno as the guest; both buttons close the dialog.
	 */
	public void sendInvitedByFBID(final int serialno){
		final Dialog dialog = new Dialog(getActivity(),R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_confirm_v1);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.cont_isinvited);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.btn_yes);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				inertFreindList(main.getHost(),serialno);
				dialog.cancel();
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_no);
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	/**
	 * Shown when a friendship record already exists; it reuses the invite dialog's layout and
	 * title, but both buttons only close it.
	 */
	public void dialogWin(){
		final Dialog dialog = new Dialog(getActivity(),R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_confirm_v1);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.cont_isinvited);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.btn_yes);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_no);
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	/**
	 * Step one posts {"account": account with only the external id set} and forwards the reply's
	 * "account" field to mHandler_list. A failed request, bad JSON or a missing field is only
	 * printed and no message is sent, so the chain stops without feedback.
	 */
	private void GetAllAccountforFBID(final String fb){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run(){
				String data;
				URL_Table url = new URL_Table();
				String path = url.confirmByFBId();
				Account account = new Account();
				account.setFbIdentification(fb);
				Gson g = new Gson();
				HashMap<String, Account> dataMap = new HashMap<String, Account>();
				dataMap.put("account",account);
				String fb_id = g.toJson(dataMap);
				Bundle myBundle = new Bundle();
				try {
					String activeResult = HttpUtile.getHtmlByPost(path, fb_id);
					JSONObject result = new JSONObject(activeResult);
					data = result.getString("account");
					if (activeResult != null){
						myBundle.putString("response", data);
					}else{
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_list.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});thread.start();
	}
	/**
	 * Built with the no-argument constructor as a field, so it runs on the looper of the thread
	 * that created the fragment. It skips the text "null", parses the account and passes its
	 * serial number on, printing any parse error.
	 */
	private Handler mHandler_list =new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if(!jsonstring.equals("null")){
				try{
					Gson gson = new Gson();
					Account a = gson.fromJson(jsonstring, Account.class);
					ConfirmFriendship(a.getSerialNo());
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
			}
		}
	};
	/**
	 * Step two posts the looked-up account as serialNo and the host as friendSerialNo; for
	 * example, account 42 and host 7 send serialNo 42, friendSerialNo 7. It forwards the reply's
	 * "friendList" text together with that id.
	 */
	private void ConfirmFriendship(final int id){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				String data;
				URL_Table URL = new URL_Table();
				String path = URL.confirmFriendList();
				Bundle myBundle = new Bundle();
				HashMap<String, Integer> account = new HashMap<String, Integer>();
				account.put("serialNo",id);
				account.put("friendSerialNo",main.getHost());
				Gson g = new Gson();
				String jst = g.toJson(account);
				try{
					String jsonString = HttpUtile.sendJsonContent(path , jst);
					JSONObject retResult = new JSONObject(jsonString);
					data = retResult.getString("friendList");
					if (jsonString != null){
						myBundle.putString("response", data);
						myBundle.putInt("id", id);
					}else{
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					friendship.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});thread.start();
	}
	private Handler friendship =new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			// The id travels with the message so the invite dialog can target the looked-up
			// account.
			final int id  = msg.getData().getInt("id");
			try{
				// no friendship record yet: offer to send an invitation
				if(jsoninfo.equals("null")){
					sendInvitedByFBID(id);
				}else{
					dialogWin();
				}
			}catch(Exception e){

			}
		}
	};
	/**
	 * Step three builds a key with the host as serialNo and the guest as friendSerialNo, sets
	 * status 1, and forwards the reply's boolean "isSuccess" with the guest. Friend_invited later
	 * updates a record with this same key orientation.
	 */
	private void inertFreindList(final int host,final int guest){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				boolean data;
				URL_Table URL = new URL_Table();
				String path = URL.insertFreindList();
				FriendList friendlist = new FriendList();
				FriendListId friendlistid = new FriendListId();
				friendlistid.setFriendSerialNo(guest);
				friendlistid.setSerialNo(host);
				friendlist.setId(friendlistid);
				friendlist.setStatus(1);
				HashMap<String, FriendList> dataMap = new HashMap<String, FriendList>();
				dataMap.put("friendList", friendlist);
				Gson g = new Gson();
				String jst = g.toJson(dataMap);
				Bundle myBundle = new Bundle();
				try{
					String activeResult = HttpUtile.sendJsonContent(path,jst);
					JSONObject result = new JSONObject(activeResult);
					data = result.getBoolean("isSuccess");
					if (activeResult != null){
						myBundle.putBoolean("response", data);
						myBundle.putInt("guest",guest);
					}

					Message msg = new Message();
					msg.setData(myBundle);
					insert_friendlsit.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	/**
	 * When the insert succeeds, it toasts and asks the activity for an "add" notification to the
	 * guest; a false isSuccess shows the update-failure toast instead.
	 */
	private Handler insert_friendlsit = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			boolean jsonstring;
			int guest;
			jsonstring = msg.getData().getBoolean("response");
			guest = msg.getData().getInt("guest");
			try{
				if(jsonstring){
					Toast.makeText(getActivity(), R.string.show_send_invitedmsg, Toast.LENGTH_SHORT).show();
					main.sendNotificationInvited(guest, "add", 0, 0);
				}else{
					Toast.makeText(getActivity(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				System.out.println(e.getMessage());
			}
		}
	};
	private void findView(){
		listview = (ListView) getView().findViewById(R.id.listView);
		frame = (FrameLayout) getView().findViewById(R.id.content_frame);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;
		fbbtn = (Button) getView().findViewById(R.id.fbbtn);
		// The button only delegates to the activity's taken method.
		fbbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				main.taken();
			}

		});
	}
}
