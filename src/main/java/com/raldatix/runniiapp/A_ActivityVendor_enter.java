/*
 * Joins the signed-in account to a vendor group, starting from a vendor JSON string passed in the
 * intent extra "vendor". On start it parses that vendor, fetches the vendor's team names on a
 * worker thread, and shows a full-screen policy page that must be accepted or the screen closes.
 * It also loads the vendor logo in the background. The join button checks the password against the
 * identification, requires a team pick, and posts a membership on a worker thread. The reply comes
 * back through a main-thread handler; on success it bumps the vendor's member count, stores the
 * vendor and opens the vendor page. The team list, `touched` and `groupNo` fields are shared
 * between the dialogs, the worker threads and the join check.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldatix.bean.CodeMapping;
import com.raldatix.bean.Vendor;
import com.raldatix.bean.Vendorship;
import com.raldatix.bean.VendorshipId;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.InjectionFilter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class A_ActivityVendor_enter extends Activity {

	private SharedPreferences db_runnii;
	/**
	 * strVendor holds only the inner "vendor" JSON, saved as "topvendor" after joining;
	 * strVendorTotal keeps the whole extra string and is forwarded to the vendor page.
	 */
	private String strVendor, strVendorTotal;
	private EditText edPassword, edIdetification;
	private Button btnJoin, btnTeamList;
	/**
	 * Set once a team row is picked; join is refused until it is true.
	 */
	private boolean touched = false;
	/**
	 * Index into arrayList_teams of the chosen team, sent as the membership's group number.
	 */
	private int groupNo = 0;
	/**
	 * Replaced and filled by the team-list worker thread, and read when the team dialog opens.
	 */
	private ArrayList arrayList_teams = new ArrayList();
	private Vendor vendor;
	private TextView index2;
	private ImageView imgVendorLogo;
	/**
	 * Mirrors the policy toggle; the policy dialog closes the activity on cancel unless this is
	 * true.
	 */
	private Boolean isComfirmPolicy = false;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter);
		findView();
		GetParameter();

	}


	
	/*
	 * 更新GUI
	 */

	private Handler mHandler_vendorsship = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonstring = b.getString("response");
			try {
				// A "response" of "null" (no reply or a failed request) is not a JSON object, so
				// this throws and the catch shows the connection-failure toast.
				JSONObject json = new JSONObject(jsonstring);
				boolean isSuccess = json.getBoolean("isSuccess");
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();

				if (isSuccess) {
					
					// The member-count update runs on its own threads and carries on after
					// toVendorShip finishes this activity.
					API_getVendorforCount();
					toVendorShip(strVendorTotal);
					input_String("topvendor", strVendor);
				} else {
					btnJoin.setClickable(true);
					showInfoWithString("帳號已被註冊或無此帳號");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				btnJoin.setClickable(true);
				showInfoWithString("連線失敗，請稍後再試");
			}
		}
	};

	private void showInfoWithString(String info) {
		Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT)
				.show();
	}

	private void showInfoWithInt(int info) {
		Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Language code stored under "lang"; 0 is the default when unset, and API_GetTeamList uses it
	 * to pick which description to show.
	 */
	private int get_Lang() {
		SharedPreferences db_runnii = getSharedPreferences("db_runnii", 0);
		int Langis = db_runnii.getInt("lang", 0);
		return Langis;
	}

	private void input_String(String KeyName, String Input) {
		SharedPreferences db_runnii = getSharedPreferences("db_runnii", 0);
		Editor sharedata = db_runnii.edit();
		sharedata.putString(KeyName, Input);
		sharedata.commit();
		db_runnii.edit().putString(KeyName, Input).commit();
	}

	private String getToken() {
		SharedPreferences db_userdata = getSharedPreferences("account", 0);
		String token = db_userdata.getString("token", null);
		return token;
	}

	/**
	 * The account's "host" value is stored as a string and parsed to an int. It is used as the
	 * account serial number in the membership id.
	 */
	private int getHost() {
		SharedPreferences db_userdata = getSharedPreferences("account", 0);
		String host0 = db_userdata.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}

	/**
	 * Needs the "vendor" extra; the JSON must contain a "vendor" field that Gson maps to Vendor.
	 * On JSONException nothing below runs, so the team list, policy dialog and logo are skipped.
	 */
	private void GetParameter() {
		String date = this.getIntent().getExtras().getString("vendor");
		strVendorTotal = date;
		try {
			JSONObject json = new JSONObject(date);

			String info = json.getString("vendor");

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();

			strVendor = info;
			vendor = gson.fromJson(info, Vendor.class);
			
			// Runs in the background, so the team button may open an empty list if pressed before
			// the reply arrives.
			API_GetTeamList(vendor.getVendorNo());

			Dialog_policy(vendor.getPrivatePolicy());
						
			btnTeamList.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Dialog_teamList(arrayList_teams);		
				}
			});
			
			
			DownloadImageTask2 downloadImageTask2 = new DownloadImageTask2(
					imgVendorLogo);
			downloadImageTask2.execute(vendor.getIconUrl());

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	

	/**
	 * Asks the team-name service for the code mapping with category 9 and the vendor number as
	 * code. The chosen description is split on commas into arrayList_teams. For example,
	 * "Red,Blue" gives two rows, where index 0 is Red. Any failure only prints the stack trace and
	 * leaves the list as it stood.
	 */
	private void API_GetTeamList(final int vendorNo) {
	
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				
				String path = url.getTeamName();
				HashMap dataMap = new HashMap();
				dataMap.put("category", 9);
				dataMap.put("code", vendorNo);
				Gson g = new Gson();
				String jst = g.toJson(dataMap);
				Bundle myBundle = new Bundle();
				try {

					String activeResult = HttpUtile.sendJsonContent(path, jst);
					JSONObject jsonobject = new JSONObject(activeResult);
					String data = jsonobject.getString("codeMapping");
					
					// A fresh list is made before parsing, so a "null" mapping leaves the team
					// list empty.
					arrayList_teams = new ArrayList();
					
					if (!data.equalsIgnoreCase("null")) {
						CodeMapping c = g.fromJson(data, CodeMapping.class);

						String[] split_line;
						// Language 0 shows description2, and any other value shows description1.
						String team_list = get_Lang() == 0 ? c.getDescription2():c.getDescription1(); 


						split_line = team_list.split(",");
						for (String s : split_line) {
							arrayList_teams.add(s);
						}

						// 輸入名字作為列表
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
	}

	
	/**
	 * Single-choice list over the given team names. A tap records the row index, and confirm
	 * copies that name onto the team button.
	 */
	private void Dialog_teamList(final ArrayList arraylist) {
		final Dialog dialog = new Dialog(this,R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_invited2);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.title_teamlist);

		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		lv.setDivider(null);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		TextView info = (TextView) dialog.findViewById(R.id.info);
		info.setText(R.string.cont_teamlists);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Marking here already lets join proceed, even if the dialog is then closed with
				// back.
				touched = true;
				groupNo = index;
			}
		});

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, arraylist);
		lv.setAdapter(arrayAdapter);

		Button btn1 = (Button) dialog.findViewById(R.id.button1);
		btn1.setText(R.string.btn_confirm);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards an empty list: groupNo starts at 0, so with no teams, confirm just closes
				// the dialog.
				if (groupNo >= arraylist.size()) {
					dialog.cancel();
					return;
				}
				touched = true;
				btnTeamList.setText(arraylist.get(groupNo).toString());
				dialog.cancel();
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.button2);
		btn2.setText(R.string.btn_back);
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();

	}

	
	/**
	 * Shows the policy URL in a full-screen WebView with JavaScript and DOM storage on. The only
	 * way to stay on this screen is to switch the toggle on and press accept.
	 */
	private void Dialog_policy(String url) {

		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.dialog_policy);
		// Back without consent leaves the screen, as the leave button does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// Accept cancels only after consent, so this check lets that path stay open while
				// back or leave close the activity.
				if (!isComfirmPolicy) {
					finish();
				}
			}
		});

        WebView myWebView = (WebView)dialog. findViewById (R.id.webview);
        final ProgressBar bar  = (ProgressBar)dialog.findViewById(R.id.myProgressBar);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.requestFocus();
        myWebView.setScrollbarFadingEnabled(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.setBackgroundColor(Color.rgb(245, 245, 245));
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.setWebChromeClient(new WebChromeClient() {
        	
            public void onProgressChanged(WebView view, int newProgress) {
            	// The bar hides at 100 and reappears for any later load that reports lower
            	// progress.
            	if (newProgress == 100) {
            		bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                    	bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }                   
               super.onProgressChanged(view, newProgress);
                     }
           });
        

        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.loadUrl(url);
		
		final ToggleButton btnChecked = (ToggleButton) dialog
				.findViewById(R.id.check);
		btnChecked.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(btnChecked.isChecked()){
					isComfirmPolicy = true;
				}else{
					isComfirmPolicy = false;	
				}
			}
		});

		// Consent starts off each time the dialog is built, matching isComfirmPolicy's initial
		// false.
		btnChecked.setChecked(false);

		Button btnLeave = (Button) dialog.findViewById(R.id.button2);
		Button btnAccept= (Button) dialog.findViewById(R.id.button1);

		btnLeave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.cancel();
			}
		});
		
		btnAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isComfirmPolicy){
					dialog.cancel();
				}
			}
		});

		dialog.show();

		
		
	}
	
	/**
	 * Posts the membership, the filtered identification as mappingNo and the stored token. Each
	 * outcome is passed to mHandler_vendorsship, with the string "null" standing for no body or an
	 * exception. The handler then decides what to show.
	 */
	private void API_insertVendorShip(final Vendorship ship,
			final String mappingNo) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				/*** 匯入Json **/
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();

				String path = url.insertVendorShipWithMappingNo();
				HashMap hashmap = new HashMap();
				hashmap.put("vendorship", ship);
				hashmap.put("mappingNo", mappingNo);
				hashmap.put("token", getToken());

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();

				String jst = g.toJson(hashmap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					if (jsonString != null) {
						myBundle.putString("response", jsonString);
					} else
						myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_vendorsship.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_vendorsship.sendMessage(msg);
				}

			}
		});
		thread.start();
	}

	
	/**
	 * Reads the vendor's current record from the server, adds one to its member count (for example
	 * 12 becomes 13), and hands it to API_upDateVenfor. A failed or unparsable reply just prints
	 * the trace, so the count is not updated.
	 */
	private void API_getVendorforCount() {
		
		Thread thread = new Thread(new Runnable() {
			public void run() {
				/** **匯入Json** **/
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();

				String path = url.getVendor();
				HashMap hashmap = new HashMap();
				hashmap.put("vendorNo", vendor.getVendorNo());

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();

				String jst = g.toJson(hashmap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);

				
					
					JSONObject json = new JSONObject(jsonString);

					String info = json.getString("vendor");

					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();

					Vendor v = gson.fromJson(info, Vendor.class);
					v.setMember(v.getMember()+1);
					API_upDateVenfor(v);
	

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();				
	}
	
	
	/**
	 * Sends the whole vendor back as "vendor"; the reply is ignored, and errors only print the
	 * trace.
	 */
	private void API_upDateVenfor(final Vendor v) {
		
		Thread thread = new Thread(new Runnable() {
			public void run() {
				/*** 匯入Json **/

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.updateVendor();
				HashMap hashmap = new HashMap();
				hashmap.put("vendor", v);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();

				String jst = g.toJson(hashmap);

				try {
					HttpUtile.getHtmlByPost(path, jst);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();				
	}
	
	/**
	 * Replaces the action bar with the custom title layout; its back button closes the activity.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		Button back_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.back);

		Button go_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.go);

		TextView title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);
		title.setBackgroundColor(Color.rgb(73, 187, 158));

		go_btn.setBackgroundResource(R.drawable.noimg);
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	
	
	/**
	 * Opens the vendor page with the given JSON under "vendor" and finishes this screen, so back
	 * does not return to the join form.
	 */
	private void toVendorShip(String vendor) {
		Bundle bundle = new Bundle();
		Intent intent1 = new Intent();
		bundle.putString("vendor", vendor);
		intent1.putExtras(bundle);
		intent1.setClass(A_ActivityVendor_enter.this,
				A_ActivityVendor_page.class);
		startActivity(intent1);
		finish();
	}

	/**
	 * Back closes the activity outright and reports the key as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	
	
	/**
	 * Binds the views and sets up the action bar. It must run before GetParameter, which uses
	 * btnTeamList and imgVendorLogo.
	 */
	private void findView() {
		db_runnii = getSharedPreferences("db_runnii", 0);
		imgVendorLogo = (ImageView) findViewById(R.id.logo);
		edPassword = (EditText) findViewById(R.id.index_1);
		index2 = (TextView) findViewById(R.id.index_3);
		btnTeamList = (Button) findViewById(R.id.policy);
		btnTeamList.setText(R.string.title_teamlist);
		btnJoin = (Button) findViewById(R.id.join);
		btnJoin.setText(R.string.btn_joined_group);
		edIdetification = (EditText) findViewById(R.id.edit_1);
		edIdetification.setHint(R.string.label_input_identtification);
		setActionbar();

		btnJoin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Identification needs at least five characters and the password at least one, so
				// the substring below cannot go negative.
				if (edIdetification.length() >= 5 && edPassword.length() >= 1) {
					// The password must equal the last five characters of the identification,
					// ignoring case. For example, "A123456789" accepts "56789".
					if (edIdetification
							.getText()
							.toString()
							.substring(
									edIdetification.getText().toString()
											.length() - 5).equalsIgnoreCase(
									edPassword.getText().toString())) {
						if (!touched) {
							// Shows the team-list title as a prompt to pick a team first.
							showInfoWithInt(R.string.title_teamlist);
						} else {

							// The membership is sent as a new record with zeroed stats and status
							// 1. The id joins the account serial and vendor number, and the
							// filtered identification travels as the mapping number.
							InjectionFilter filter = new InjectionFilter();
							String str = filter.filter(edIdetification
									.getText().toString());

							Vendorship vendorship = new Vendorship();
							VendorshipId vendorshipid = new VendorshipId();
							vendorshipid.setAccountSerialNo(getHost());
							vendorshipid.setVendorNo(vendor.getVendorNo());
							vendorship.setId(vendorshipid);
							vendorship.setCalories(0);
							vendorship.setDistance(0);
							vendorship.setDuration(0);
							vendorship.setExp(0);
							vendorship.setGroupNo(groupNo);
							vendorship.setStatus(1);
							API_insertVendorShip(vendorship, str);
						}
					} else {
						showInfoWithString("請確認您的密碼是否正確");
					}
				} else {
					showInfoWithString("請確認您的密碼與帳號是否正確");
				}
			}

		});
	}

	/**
	 * Downloads a single image URL off the main thread and shows it with rounded corners of radius
	 * 30.
	 */
	private class DownloadImageTask2 extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		Bitmap bmp = null;

		public DownloadImageTask2(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		/**
		 * Returns null when the URL cannot be opened or decoded; the stream is closed in every
		 * case.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			InputStream in = null;
			try {
				in = new java.net.URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			bmp = result;
			new BitmapCircle();
			bmImage.setImageBitmap(BitmapCircle.toRoundCorner(result, 30));
		}

		/**
		 * Reports true only after onPostExecute has stored a non-null bitmap.
		 */
		public boolean isImgDownloaded() {
			return bmp != null;
		}

		/**
		 * Puts the stored, unrounded bitmap back on the view if one was downloaded.
		 */
		public void setBmp() {
			if (bmp != null)
				bmImage.setImageBitmap(bmp);
		}
	}

	
    /**
     * Setting any WebViewClient keeps link navigation inside the policy WebView, and this one
     * keeps the default handling.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
           return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
