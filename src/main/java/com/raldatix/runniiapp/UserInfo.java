/*
 * Collects the user's name, height, weight, gender and optional slogan, registers or updates the
 * account on the server, then opens the main screen. onCreate binds the views, reads the extras
 * forwarded by TutorialInfo and wires the gender toggle and save button. Saving picks one of three
 * request chains by fblogin and fbid; each builds an Account on the UI thread, posts it as JSON
 * from a new thread, stores host and, for new accounts, the token, then posts an account image
 * record and calls to_main. Any exception along a chain ends in show_fail.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.raldatix.bean.Account;
import com.raldatix.bean.AccountImage;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfo extends Activity {

	private TextView height, weight, title, name, gender , note, slogn;
	private EditText input_name, edHeight, edWeight , input_slogan;
	private Button btnSave;
	private ToggleButton gender_Switch;
	/**
	 * Starts false and changes only when the toggle is clicked, so an untouched toggle always
	 * saves false.
	 */
	private boolean isMan = false;
	private String regid, fbid;
	private boolean fblogin;
	private int id;
	private SharedPreferences account;
	private ProgressBar ProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		findview();
		GA("UserInfo");
		GetParameter();
		gender_Switch.setOnClickListener(btnlistener);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a blank name, weight or height is rejected here; height and weight must
				// also be integer text for the parse calls in the request builders.
				if (input_name .getText().toString().equalsIgnoreCase("")
					|| edWeight.getText().toString().equalsIgnoreCase("") 
					|| edHeight.getText().toString().equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(), R.string.show_incomplete, Toast.LENGTH_SHORT).show();
				} else {
                    // The bar stays visible until show_fail hides it or to_main leaves the screen.
                    ProgressBar.setVisibility(ProgressBar.VISIBLE);
					// fblogin true registers a new Facebook-linked account; otherwise a null fbid
					// registers a new test account and a non-null fbid updates the existing
					// account with serial number id.
					if (fblogin== true){ // Facebook account
					API_insertAccountFB(fbid);
				} else {
					if (fbid == null) {  // test login
						API_insertTestAccountRUNNii();
					} else {
						API_updateAccountRUNNii(fbid);
					}
				}
			}
		}
	});
}

	/**
	 * Creates a tracker on each call and sends one app-view hit under the given screen name.
	 */
	private void GA(String screenName) {
		Tracker mTracker;
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		mTracker = analytics.newTracker("UA-00000000-0");
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private String getToken() {
		SharedPreferences account = getSharedPreferences("account", 0);
		String token = account.getString("token", null);
		return token;
	}

	/**
	 * Reads the same extra keys TutorialInfo forwards; getExtras must not return null.
	 */
	private void GetParameter() {
		Bundle bundle = this.getIntent().getExtras();
		regid  = bundle.getString("reqid");
		fbid   = bundle.getString("fbid");
		fblogin= bundle.getBoolean("fblogin");
		id    = bundle.getInt("serialno");
		if (fbid == null){
			note.setText(R.string.index_userinfo_note);
			note.setText(" ");
		}
	}
	
	// ============================  Button click
	private View.OnClickListener btnlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.genderswitch:
				if (gender_Switch.isChecked() == true) {
					isMan = true;
				} else {
					isMan = false;
				}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Writes a string into the account preferences; commit is synchronous, so the value is saved
	 * before the calling worker thread moves on to the next request.
	 */
	private void input_string(String key, String string) {
		SharedPreferences sharedata = getSharedPreferences("account", 0);
		SharedPreferences.Editor sharedata1 = sharedata.edit();
	    sharedata1.putString(key, string);
	    sharedata1.commit();
		account.edit().putString(key, string).commit() ;
	}

	  /**
	   * Back ends the whole process with System.exit instead of returning to a previous screen;
	   * every other key gets the default handling.
	   */
	  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean rc = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				System.exit(0);
				rc = true;
				break;
			default:
				rc = super.onKeyDown(keyCode, event);
			}
			return rc;
		}

	private void to_main() {
        Intent intent1 = new Intent();
        intent1.setClass(UserInfo.this, runnii_main.class);
        startActivity(intent1);
        finish();
	}

	/**
	 * A failed request hides the progress bar and tells the user that saving failed.
	 */
	private void show_fail() {
		// Callers run on worker threads, and views may only be changed on the UI thread, so the
		// update is posted there.
		runOnUiThread(new Runnable() {
			public void run() {
				ProgressBar.setVisibility(ProgressBar.INVISIBLE);
				Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Updates the account with serial number id, sending the given string as its identification.
	 * Form values are read on the UI thread and frozen into a JSON body with account and token
	 * members before the worker starts. On success host is set to id and an image record with a
	 * null URL follows.
	 */
	private void API_updateAccountRUNNii(final String mail) {
		Account account = new Account();
		account.setSerialNo(id);
		account.setRunniiPower(285000);
		account.setTotalDistance(0);
		account.setIdentification(mail);
		account.setGender(isMan);
		account.setEstimate(0);
		account.setAccountStatus(0);
		account.setInterest(0);
		account.setCoupleSerialNo(0);
		account.setHeight(Integer.parseInt(edHeight.getText().toString()));
		account.setName(input_name.getText().toString());
		account.setWeight(Integer.parseInt(edWeight.getText().toString()));
		account.setLevel(10);
		account.setPassword(null);
		account.setNotificationId(regid);
		account.setAverageDistance(0);
		account.setChartletAuthority("000");
		account.setDeviceType(2);
		// An empty slogan is left unset on the Account rather than sent as an empty string.
		if (input_slogan.getText().toString().length() > 0) {
			account.setSlogan(input_slogan.getText().toString());
		} 

		Gson gson = new Gson();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("account", account);
		dataMap.put("token", getToken());
		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				String path = new URL_Table().upDateAccountwithToken();
				try {
					String result = HttpUtile.sendJsonContent(path, jsonString);
					input_string("host" , Integer.toString(id));
					API_insertAccountImage(null , id , result);
				} catch (Exception e) {
					show_fail();
				}
			}
		});
		thread.start();
	}
	
	
	/**
	 * Writes an int into the db_runnii preferences, the same file from which TutorialInfo reads
	 * the lang index.
	 */
	public void input_Int(String key, int i) {
			SharedPreferences db = getSharedPreferences("db_runnii", 0);
			SharedPreferences.Editor dbdata = db.edit();
			dbdata.putInt(key, i);
			dbdata.commit();
	}
		

	/**
	 * Posts an image record for account id, with the given picture URL or null, under an
	 * accountImage member; on success it calls to_main, on any exception show_fail. Callers are
	 * already worker threads, and this starts one more for the request.
	 */
	private void API_insertAccountImage(final String url, final int id, final String joson) {
		AccountImage imge = new AccountImage();
		imge.setIdentification(id);
		imge.setImage(url);
		Gson gson = new Gson();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("accountImage", imge);
		final String jsonString = gson.toJson(dataMap);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				String path = new URL_Table().insertAccountImage();
				try {
					String result = HttpUtile.sendJsonContent(path, jsonString);
                    to_main();
				} catch (Exception e) {
					show_fail();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Registers a new account linked to the given Facebook id; the reply must be JSON with an int
	 * serialNo and a string token. Example: a reply with serialNo 42 stores host as "42", then the
	 * token, then looks up the picture for account 42. host is written before token is read, so a
	 * reply lacking token still leaves host stored when show_fail runs.
	 */
	private void API_insertAccountFB(final String FB) {
		Account account = new Account();
		account.setRunniiPower(285000);
		account.setFbIdentification(FB);
		account.setTotalDistance(0);
		
		account.setHeight(Integer.parseInt(edHeight.getText().toString()));
		account.setName(input_name.getText().toString());
		account.setWeight(Integer.parseInt(edWeight.getText().toString()));
		account.setGender(isMan);
		account.setCoupleSerialNo(0);
		account.setEstimate(0);
		account.setLevel(10);
		account.setInterest(0);
		account.setAccountStatus(0);
		account.setDeviceType(2);
		account.setAverageDistance(0);
		account.setChartletAuthority("000");
		account.setNotificationId(regid);
		if (input_slogan.getText().toString().length() > 0) {
			account.setSlogan(input_slogan.getText().toString());
		} 
		
		
		Gson gson = new Gson();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("account", account);
		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String path = new URL_Table().insertAccount();
				try {
					String result = HttpUtile.sendJsonContent(path, jsonString);
					int ID = new JSONObject(result).getInt("serialNo");
					input_string("host", Integer.toString(ID));
					String token = new JSONObject(result).getString("token");
					input_string("token", token);
					GetProfileView(FB, ID, result);
				} catch (Exception e) {
					show_fail();
				}
			}
		});
		thread.start();
	}
    
	/**
	 * Asks the Facebook Graph picture endpoint for the large profile picture of id without
	 * following redirects, so the reply is JSON whose data member holds the url; that url is
	 * passed to API_insertAccountImage for serialNo.
	 */
	private void GetProfileView(final String id, final int serialNo, final String js) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String path = "http://graph.facebook.com/" + id + "/picture?redirect=false&type=large";
				try {
					String jsonString = HttpUtile.getfb(path);
					String data = new JSONObject(jsonString).getString("data");
					String url = new JSONObject(data).getString("url");
					if (jsonString != null) {
						API_insertAccountImage(url, serialNo, js);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					show_fail();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Registers a new account with no identification fields, so the serial number and token come
	 * from the server's reply; it then follows the same steps as the Facebook path but with a null
	 * image URL and no picture lookup.
	 */
	private void API_insertTestAccountRUNNii() {
		Account account = new Account();
		account.setRunniiPower(285000);
	    account.setTotalDistance(0);
		account.setGender(isMan);
		account.setEstimate(0);
		account.setAccountStatus(0);
		account.setInterest(0);
		account.setCoupleSerialNo(0);
		account.setHeight(Integer.parseInt(edHeight.getText().toString()));
		account.setName(input_name.getText().toString());
		account.setWeight(Integer.parseInt(edWeight.getText().toString()));
		account.setLevel(10);
		account.setNotificationId(regid);
		account.setAverageDistance(0);
		account.setChartletAuthority("000");
		account.setDeviceType(2);
		if (input_slogan.getText().toString().length() > 0) {
			account.setSlogan(input_slogan.getText().toString());
		}
		Gson gson = new Gson();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("account", account);
		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String path = new URL_Table().insertAccount();
				try {
					String result = HttpUtile.sendJsonContent(path, jsonString);
					int ID = new JSONObject(result).getInt("serialNo");
					input_string("host", Integer.toString(ID));
					String token = new JSONObject(result).getString("token");
					input_string("token", token);
					API_insertAccountImage(null, ID, result);
				} catch (Exception e) {
					show_fail();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Binds every view, sets labels and hints, and caches the account preferences that
	 * input_string also writes through.
	 */
	private void findview() {
		gender_Switch = (ToggleButton) findViewById(R.id.genderswitch);
		edHeight = (EditText) findViewById(R.id.editText2);
		edWeight = (EditText) findViewById(R.id.editText3);
		input_name = (EditText) findViewById(R.id.editText1);
		input_slogan = (EditText) findViewById(R.id.edit_slogan);
		name = (TextView) findViewById(R.id.textView1);
		gender = (TextView) findViewById(R.id.textView2);
		ProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		ProgressBar.setVisibility(ProgressBar.INVISIBLE);
		height = (TextView) findViewById(R.id.textView3);
		weight = (TextView) findViewById(R.id.textView4);
		title = (TextView) findViewById(R.id.title);
		slogn = (TextView) findViewById(R.id.tv_slogan);
		btnSave = (Button) findViewById(R.id.save);

		name.setText(R.string.index_name);
		gender.setText(R.string.index_gender);
		slogn.setText(R.string.label_myslogan);
		height.setText(R.string.index_height);
		weight.setText(R.string.index_weight);
		title.setText(R.string.index_userinfo);
		btnSave.setText(R.string.btn_save);
		note = (TextView) findViewById(R.id.note);

		// Runs after title was bound from the layout and rebinds it to the action bar's custom
		// view, so later uses of title refer to the action bar one.
		setActionbar();

		input_name.setHint(R.string.input__must);
		input_name.setHintTextColor(Color.rgb(200, 200, 200));
		edHeight.setHintTextColor(Color.rgb(200, 200, 200));
		edWeight.setHintTextColor(Color.rgb(200, 200, 200));
		input_slogan.setHintTextColor(Color.rgb(200, 200, 200));
		edHeight.setHint(R.string.input__must);
		edWeight.setHint(R.string.input__must);
		input_slogan.setHint(R.string.input_optional);
		account = getSharedPreferences("account", 0);
	}
	
	/**
	 * Replaces the action bar content with the actionbar_title layout; both of its buttons get the
	 * noimg background, and the title shows RUNNii in white on a fixed color.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);  
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);  
		title = (TextView) getActionBar().getCustomView().findViewById(R.id.title );
		Button back_btn =(Button)getActionBar().getCustomView().findViewById(R.id.back);
		Button go_btn =(Button)getActionBar().getCustomView().findViewById(R.id.go);
		go_btn .setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		title.setTextColor(Color.WHITE);
		title.setText("RUNNii");
		back_btn .setBackgroundResource(R.drawable.noimg);
	}

	
	
	
}
