package com.raldatix.runniiapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Achievements;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The signed-in user's own profile: Profile_friend drawn for the host's own account, which is
 * fetched first because the openers pass only "item". Here an achievement opens
 * profile_achieve_info, where it can be edited or deleted, and the screen also adds an achievement,
 * opens the fans list, the full list of the user's achievements (private ones too) and the map of
 * the user's runs. Medals open through Profile_friend's more button.
 * The result is always RESULT_OK, so runnii_list reloads its header on return.
 */
public class Profile_main extends Profile_friend {
	private int item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// item 1 comes from runnii_list, which lies underneath. Any other value means no main
		// screen is underneath, so going back starts runnii_main.
		item = getIntent().getExtras().getInt("item");
		setResult(RESULT_OK);
		super.onCreate(savedInstanceState);

		// Replaces Profile_friend's achievement tap before the achievement handler attaches it.
		// The position indexes pic_list, which holds exactly what the grid shows.
		itemlistener2 = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long ID) {
				to_achieveInfo((Achievements) pic_list.get(position));
			}
		};

		// These buttons sit in profile_view3, hidden on other runners' profiles.
		Button btn_add = (Button) findViewById(R.id.add);
		btn_add.setVisibility(View.VISIBLE);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				to_achieve_setting();
			}
		});
		Button btn_map = (Button) findViewById(R.id.map);
		btn_map.setVisibility(View.VISIBLE);
		btn_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				to_map();
			}
		});
		Button btn_all = (Button) findViewById(R.id.show);
		btn_all.setVisibility(View.VISIBLE);
		btn_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				to_achievelist();
			}
		});
		View.OnClickListener fans = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				to_fans();
			}
		};
		findViewById(R.id.fans).setOnClickListener(fans);
		findViewById(R.id.count_fans).setOnClickListener(fans);

		Button back_btn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * Profile_friend draws from the "account" extra. Without it the own account is fetched, and
	 * its handler puts it there and comes back here.
	 */
	@Override
	protected void showProfile() {
		if (getIntent().getExtras().getString("account") == null)
			GetAccount(getHost());
		else
			super.showProfile();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		if (item != 1) {
			Intent intent = new Intent();
			intent.setClass(this, runnii_main.class);
			startActivity(intent);
		}
		finish();
	}

	/* request shape: {"account":{"serialNo":id},"token":...} */
	private void GetAccount(final int id) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String path = new URL_Table().getAccountbyIDwithToken();
				HashMap account = new HashMap();
				account.put("serialNo", id);
				HashMap dataMap = new HashMap();
				dataMap.put("account", account);
				dataMap.put("token", getSharedPreferences("account", 0).getString("token", null));
				Gson g = new Gson();
				String jst = g.toJson(dataMap);
				Bundle myBundle = new Bundle();
				try {
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					String data = new JSONObject(activeResult).getString("account");
					myBundle.putString("response", data);
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_account.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler_account.sendEmptyMessage(0);
				}
			}
		});
		t.start();
	}

	private Handler mHandler_account = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if (jsonstring == null) {
				Toast.makeText(Profile_main.this, R.string.show_disconnectnet, Toast.LENGTH_SHORT).show();
				return;
			}
			// "null" means the server has no such account, and the profile stays empty.
			if (!jsonstring.equalsIgnoreCase("null")) {
				getIntent().putExtra("id", getHost());
				getIntent().putExtra("account", jsonstring);
				showProfile();
			}
		}
	};

	/**
	 * profile_achieve_info returns by starting a new Profile_main, so this one finishes.
	 */
	private void to_achieveInfo(Achievements a) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("achieve", a);
		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		Bundle bundle = new Bundle();
		bundle.putString("achieve", g.toJson(dataMap));
		bundle.putInt("item", item);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, profile_achieve_info.class);
		startActivity(intent);
		finish();
	}

	/**
	 * activity 0 makes Setting_achieve return by starting a new Profile_main, so this one
	 * finishes.
	 */
	private void to_achieve_setting() {
		Bundle bundle = new Bundle();
		bundle.putInt("activity", 0);
		bundle.putInt("item", item);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, Setting_achieve.class);
		startActivity(intent);
		finish();
	}

	private void to_map() {
		Bundle bundle = new Bundle();
		bundle.putInt("id", getHost());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, Profile_map_overview.class);
		startActivity(intent);
	}

	/** ship 1: the owner sees all of the achievements, the private ones too. */
	private void to_achievelist() {
		Bundle bundle = new Bundle();
		bundle.putInt("id", getHost());
		bundle.putInt("ship", 1);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, Profile_main_achievelist.class);
		startActivity(intent);
	}

	private void to_fans() {
		Intent intent = new Intent();
		intent.setClass(this, Friend_List.class);
		startActivity(intent);
	}
}
