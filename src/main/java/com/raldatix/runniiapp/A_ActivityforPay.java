/*
 * Shows a web page, whose URL comes from the launching intent's "url" extra, in a WebView with a
 * custom action bar. The action bar's back button and the hardware back key both close the
 * activity. onCreate asks for the window progress feature, inflates the layout, then findView sets
 * up the action bar and WebView before GetParameter loads the URL into it. A WebChromeClient
 * mirrors load progress into the on-screen ProgressBar. The class also holds helpers for a
 * preference write, a toast and analytics hits.
 */
package com.raldatix.runniiapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class A_ActivityforPay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// feature is requested afterwards.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_pay);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		findView();
		// Must follow findView, because GetParameter calls loadUrl on myWebView, which findView
		// assigns.
		GetParameter();
		
	}

	
	//////////////////// fun insert h2 ////////////////////
	private void GetParameter() {
		// getExtras returns null when the intent carries no extras, and the next line then throws,
		// so callers must always pass a "url" string.
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		bundle.getInt("missionno");
		myWebView.loadUrl(url);
	}
	
	/**
	 * Writes one int under key into the "db_runnii" preference file, where mode 0 is private mode.
	 */
	public void input_Int(String key, int int_value) {
		SharedPreferences settings = getSharedPreferences("db_runnii", 0);
		SharedPreferences.Editor sharedata = settings.edit(); // 獲得這個檔案的編輯
		sharedata.putInt(key, int_value); // 以 key 存入整數值
		sharedata.commit(); // 顯性提交
	}
	//////////////////// fun insert h2 ////////////////////
	
	
	//////////////////// fun display info ////////////////////
	public void show_info(int info_txt) {
		// The argument is a string resource id, not text, so this resolves to the makeText
		// overload that looks up the resource.
		Toast.makeText(getApplicationContext(), info_txt,
				Toast.LENGTH_SHORT).show();
	}
	/**
	 * Builds a new tracker on every call and sends one event with category "Button", action
	 * "Activity" and the given label.
	 */
	public void setEvent(String btnlabel) {
		// 回報事件
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Button").setAction("Activity").setLabel(btnlabel).build());
	}
	/**
	 * Sets the tracker's screen name first, so the screen-view hit sent next is reported under
	 * ga_str.
	 */
	private void setGA(String ga_str) {
	    Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
	    mTracker.setScreenName(ga_str);
	    mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Reads "host" from the "account" preferences as a string, and parseInt throws
	 * NumberFormatException unless that string is a decimal integer.
	 */
	private int getHost() {
		String host0 = "";
		SharedPreferences prefs = getSharedPreferences("account", MODE_PRIVATE);
		host0 =  prefs.getString("host","eer");	
		int host_id =0;
		host_id = Integer.parseInt(host0);
		return host_id;
	}
	//////////////////// fun display info ////////////////////

	/*************** actionbar and back ***************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按了返回键
			finish();// 結束掉這個Activity
			// Returning true consumes the back key, so the default handling in super.onKeyDown
			// does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**************** actionbar and back ****************/
	
	/*************** webview ***************/
	private WebView myWebView;
	private ProgressBar bar;

	/**
	 * Silences the lint warning that enabling JavaScript triggers.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void findView(){
		setActionbar();
		myWebView = (WebView) findViewById(R.id.webview);
		bar = (ProgressBar)findViewById(R.id.myProgressBar);
		myWebView.getSettings().setJavaScriptEnabled(true); //允許JavaScript執行
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.requestFocus();
		myWebView.setScrollbarFadingEnabled(true);//滾動條可以被淡出
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滾動條的外觀

		//使用寬視窗並以總覽模式載入頁面
		myWebView.getSettings().setUseWideViewPort(true);
		// Together with the wide viewport, this zooms out so a page laid out wider than the screen
		// first appears whole.
		myWebView.getSettings().setLoadWithOverviewMode(true);

		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				//設定進度
				if(newProgress == 100){
					bar.setVisibility(View.INVISIBLE);
				} else{
					// Below 100 the bar is re-shown if an earlier load hid it, then updated, e.g.
					// 40 shows the bar at 40, and 100 hides it.
					if(View.INVISIBLE == bar.getVisibility()){
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// With any WebViewClient set and shouldOverrideUrlLoading returning the default false,
		// tapped links load inside this WebView instead of leaving the app.
		myWebView.setWebViewClient(new MyWebViewClient());
	}
	

	private  class MyWebViewClient extends WebViewClient {


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { 

			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	
	/*************** webview ***************/

	/*************** actionbar ***************/
	private void setActionbar() {
		// Replaces the standard title with the actionbar_title layout, whose views are looked up
		// below through getCustomView.
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		TextView title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.go);

		title.setText(" ");
		title.setTextColor(Color.WHITE);
		// The go button gets the noimg background, and only the back button receives a click
		// listener.
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();// 結束掉這個Activity
			}
		});
	}
	/*************** actionbar and back ***************/
	
	
}
