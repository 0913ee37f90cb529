/*
 * Lists the accounts that have invited the host and lets the user accept one. On start it posts
 * the host serial number on a background thread, parses the returned "dataList" into Account
 * objects and shows them through the activity's InvitedAdapter. Tapping a row asks for
 * confirmation. Accepting posts an update of that friendship record to status 2; on any non-null
 * reply it toasts and reloads both this list and the activity's invited data. Each reply reaches
 * the UI through a Handler field bound to the thread that created the fragment.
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
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Account;
import com.raldatix.bean.FriendList;
import com.raldatix.bean.FriendListId;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Friend_invited extends Fragment{
	private Friend_main main;
	private ListView listview;
	private FrameLayout frame;
	private TextView title;
	private int dm_w,dm_h;
	private Lang lang;
	private int langIs;
	/**
	 * Holds the parsed accounts in reply order and stays null until the first load. Row positions
	 * index straight into it, so it must match the data given to the adapter.
	 */
	private ArrayList accountinfo;
	private HashMap idList;
	/**
	 * The tapped row's account is the inviter, and the host is the one accepting.
	 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Account a = (Account) accountinfo.get(position);
			accpetWin(main.getHost(),a.getSerialNo());
		}
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		main = (Friend_main) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.friend_p2, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lang = new Lang();
		langIs = main.get_Lang();
		// findview must run before GetInvitedAccount starts, because the reply handler writes to
		// title and listview.
		findview();
		Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker("UA-00000000-0");
		mTracker.setScreenName("Friend_invited");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		GetInvitedAccount();
	}
	public void accpetWin(final int host,final int invitor){
		final Dialog dialog = new Dialog(getActivity(),R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_confirm_v1);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.title_accept_invited);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setText(R.string.btn_yes);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Confirm(host,invitor);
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
	 * Posts {"serialNo": host} and forwards the reply's "dataList" field as text. A failed request
	 * or a missing field is only printed, which leaves the list empty and the title blank.
	 */
	public void GetInvitedAccount(){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				String data;
				URL_Table url = new URL_Table();
				String path = url.getInvitedListBySerialNo();
				HashMap<String, Integer> dataMap = new HashMap<String, Integer>();
				dataMap.put("serialNo", main.getHost());
				Gson g = new Gson();
				String hostid = g.toJson(dataMap);
				Bundle myBundle = new Bundle();
				try {
					String activeResult = HttpUtile.getHtmlByPost(path, hostid);
					JSONObject result = new JSONObject(activeResult);
					data = result.getString("dataList");
					if (activeResult != null){
						myBundle.putString("response", data);
					}else{
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					invited_List.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});thread.start();
	}
	/**
	 * Account dates are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss. Any parse error is caught
	 * with no output, leaving the list and title unchanged.
	 */
	private Handler invited_List = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if(jsonstring.equals("null")){
				title.setText(R.string.title_no_invited);
			}else{
				try {
					int n = 0;
					accountinfo = new ArrayList();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
					List<Account> retList = (List<Account>) gson.fromJson(jsonstring,
							new TypeToken<List<Account>>() {}.getType());
					// add(n, a) with n equal to the current size appends, so the reply's order is
					// kept and n ends as the count. An empty array therefore puts back the
					// no-invitation title after the list title is set.
					for(Account a : retList ){
						accountinfo.add(n,a);
						n++;
					}
					title.setText(R.string.title_invited_list);
					title.setBackgroundResource(R.drawable.noimg);
					if(n==0)title.setText(R.string.title_no_invited);
					Friend_main.InvitedAdapter it = main.new InvitedAdapter();
					it.setAccount(accountinfo);
					listview.setAdapter(it);

				}catch(Exception e){
				}
			}
		}
	};
	/**
	 * The key puts the inviter as serialNo and the accepting host as friendSerialNo, the
	 * orientation used when the invitation was inserted with status 1. The reply is not parsed, so
	 * any non-null text counts as success.
	 */
	private void Confirm(final int id,final int invitor){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.upDateFriendList();
				FriendListId f_id = new FriendListId();
				FriendList f_list = new FriendList();
				f_id.setFriendSerialNo(id);
				f_id.setSerialNo(invitor);
				f_list.setId(f_id);
				f_list.setStatus(2);
				HashMap<String, FriendList> datamap = new HashMap<String, FriendList>();
				datamap.put("friendList", f_list);
				Gson g = new Gson();
				String jsonstring = g.toJson(datamap);
				try{
					String result = HttpUtile.getHtmlByPost(path,jsonstring);
					if (result != null){
						myBundle.putString("response", result);
					}else{
						myBundle.putString("response", "null");
					}

					Message msg = new Message();
					msg.setData(myBundle);
					conf.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});thread.start();
	}
	private Handler conf = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Reloading both this list and the activity's invited data keeps the two views in step
			// after the status change.
			String jsonstring = msg.getData().getString("response");
			if(!jsonstring.equals("null")){
				try{
					Toast.makeText(getActivity(), R.string.show_addednew, Toast.LENGTH_SHORT).show();
					GetInvitedAccount();
					main.GetInvitedAccount();
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
			}
		}
	};
	private void findview(){
		listview = (ListView) getView().findViewById(R.id.listView);
		listview.setOnItemClickListener(itemlistener);
		title = (TextView) getView().findViewById(R.id.invited);
		frame = (FrameLayout) getView().findViewById(R.id.content_frame);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;
		// The title starts blank and is only filled once the invitation list reply arrives.
		title.setText(" ");
	}
}
