/*
 * Shows a vendor's summary page: member count, description, a count of its missions, and buttons
 * to the member list, payment page and mission history. onActivityCreated binds the views, picks
 * the host's tab colours by vendor type, then starts two independent worker-thread requests.
 * GetMission counts missions in its handler, and API_getRelation parses the host account's
 * relation to the vendor. The vendor field is set during onActivityCreated and read by the click
 * listeners, so they rely on that having run.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Mission;
import com.raldatix.bean.Vendor;
import com.raldatix.bean.Vendorship;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class activity_vendor_info extends Fragment {

	private A_ActivityVendor_page main;
	private Button btn_fans, btn_mission, btn_manerge;
	private TextView index_fans, index_manerge, count_fans, index_mission,
			index_cont, count_mission;
	/**
	 * Status values compared against Vendorship.getStatus() in vendor_handler.
	 */
	private static final int  REVIEWING = 0, MEMBERS = 1, MANAGER = 2;
	/**
	 * Vendor type that selects the three-colour tab scheme instead of the four-colour one.
	 */
	private static final int VENDOR_CREATE_NEW=1;
	/**
	 * VENDOR_MEMBER is the "type" extra sent to the member list.
	 */
	private static final int VENDOR_MEMBER=0, VENDOR_MANERGER=1,VENDOR_MISSION_HISTORY=0,VENDOR_MISSION_LIST=10;
	
	private Vendor vendor;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.main = (A_ActivityVendor_page) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_vendor_normal, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		// Type 1 calls setTextColortype1 with three colours; any other type calls
		// setTextColortype2 with four.
		if (main.getVendorInfo().getType() == VENDOR_CREATE_NEW)
			this.main.setTextColortype1(Color.GRAY, Color.GRAY, Color.WHITE);
		else
			this.main.setTextColortype2(Color.GRAY, Color.GRAY, Color.GRAY,
					Color.WHITE);
		vendor = main.getVendorInfo();
		// The two leading spaces pad the number, e.g. 12 members shows as "  12".
		count_fans.setText("  " + vendor.getMember());
		index_cont.setText(vendor.getNote());
		// Both requests run on their own threads, so their replies can arrive in either order.
		GetMission();
		API_getRelation(main.getVendorInfo().getVendorNo());
	}

	/**
	 * Opens A_ActivityforPay with the page address under "url" and the mission number under
	 * "missionno".
	 */
	private void to_pay(String privatePolicy, int missionno) {
		Intent intent1 = new Intent();
		intent1.setClass(getActivity(), A_ActivityforPay.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", privatePolicy);
		bundle.putInt("missionno", missionno);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}

	private Handler mHandler_missionNew = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String response = msg.getData().getString("response");
			// The "null" marker (any letter case) shows a count of 0.
			if (response.equalsIgnoreCase("null"))
				count_mission.setText("0");
			else {
				try {

					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					TypeToken<List<Mission>> token = new TypeToken<List<Mission>>() {
					};

					List<Mission> list = gson.fromJson(response, token
							.getType());
					int i = 0;
					for (Mission m : list) {
						// A fresh reference date per mission; each mission whose end date falls
						// before it adds one, e.g. three missions with two ended gives "  2".
						Date end = new GMTTranfer().setGMTdate(0);
						if (end.after(m.getEndDate()))
							i++;
					}
					// A mission with a null end date makes after() throw, and the catch then
					// leaves the count text unchanged.
					count_mission.setText("  " + i);

				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

			}
		}
	};

	/**
	 * Opens the mission list with "type" (0 from the Missions button) and the vendor number as
	 * "holder_account".
	 */
	public void toMissionList(int historyORcreate, int holder_account) {
		Intent intent1 = new Intent();
		intent1.setClass(getActivity(), A_ActivityVendor_MissionList.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", historyORcreate);
		bundle.putInt("holder_account", holder_account);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}

	// 取得此單位已創建出來的Mission
	private void GetMission() {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionListByHolerAccount();
				HashMap m = new HashMap();
				// Sends {"holderSerialNo": vendorNo} and forwards the reply's "dataList" field as
				// raw JSON.
				m.put("holderSerialNo", main.getVendorInfo().getVendorNo());
				Gson g = new Gson();
				String jsr = g.toJson(m);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jsr);
					JSONObject jsonObj = new JSONObject(jsonString);
					String data = jsonObj.getString("dataList");
					if (jsonString != null) {
						myBundle.putString("response", data);

					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_missionNew.sendMessage(msg);

				} catch (Exception e) {
					// On failure no message is sent, so the mission count stays as laid out.
					e.printStackTrace();
				}
			}
		});
		thread.start(); // 啟動執行緒
	}

	private Handler vendor_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String response = msg.getData().getString("response");
			// The "null" marker passes this check; Gson turns it into a null object, getStatus
			// then throws, and the empty catch absorbs it.
			if (response != null) {
				Vendorship vendor = null;
				try {
					Gson g = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					vendor = g.fromJson(response, Vendorship.class);

					// None of the three cases changes anything, and other status values match no
					// case.
					switch (vendor.getStatus()) {
					case REVIEWING:
						break;
					case MEMBERS:
						break;
					case MANAGER:
						break;
					}
				} catch (Exception e) {
				}
			}
		}
	};

	private void API_getRelation(final int vendorNo) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getRelationwithVendor();
				HashMap hashmap = new HashMap();
				hashmap.put("vendorNo", vendorNo);
				// Pairs the vendor with the signed-in account from the host, giving {"vendorNo":…,
				// "accountSerialNo":…}.
				hashmap.put("accountSerialNo", main.getHost());
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				String jst = g.toJson(hashmap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject jsonObj = new JSONObject(jsonString);
					// Only the "vendorship" field of the reply is forwarded to vendor_handler.
					String date = jsonObj.getString("vendorship");
					if (jsonString != null) {
						myBundle.putString("response", date);

					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					vendor_handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start(); // 啟動執行緒
	}

	private void findView() {
		index_fans = (TextView) getView().findViewById(R.id.tv_fan);
		count_fans = (TextView) getView().findViewById(R.id.count_fan);
		index_mission = (TextView) getView().findViewById(R.id.tv_mission);
		count_mission = (TextView) getView().findViewById(R.id.count_mission);
		index_manerge = (TextView) getView().findViewById(R.id.tv_manerger);
		index_cont = (TextView) getView().findViewById(R.id.cont);

		btn_fans = (Button) getView().findViewById(R.id.btn_fan);
		btn_manerge = (Button) getView().findViewById(R.id.btn_manerger);
		btn_mission = (Button) getView().findViewById(R.id.btn_mission);

		index_fans.setText(R.string.index_Participants);
		index_mission.setText(R.string.btn_history);
		index_manerge.setText(R.string.btn_group_policy);
		
		btn_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the member list with type 0 and the vendor number from the field set in
				// onActivityCreated.
				startActivity(new Intent(getActivity(), A_ActivityVendor_MemberList.class).putExtra("type", VENDOR_MEMBER).putExtra("vendorno", vendor.getVendorNo()));
			}
		});

		btn_manerge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no policy address the button does nothing; otherwise the payment page opens
				// with mission number 0.
				if (vendor.getPrivatePolicy() != null) {
					to_pay(vendor.getPrivatePolicy(), 0);
				}
			}
		});
		btn_mission.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toMissionList(0, main.getVendorInfo().getVendorNo());
			}
		});
	}
}
