/*
 * Shows a four-page swipeable tutorial of full-screen images, then hands the sign-up data it was
 * launched with on to UserInfo. onCreate reads the saved language index and builds one page per
 * image through getViewConnect for the pager adapter. The activity listens for page changes so
 * setCurDot can move the highlighted dot. GetParameter reads the launch extras once and wires the
 * button, whose click forwards them through to_UserInfo on any page.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldatix.lookuptable.Lang;
import com.raldatix.model.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class TutorialInfo extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager vp;
	private Button btn;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private Lang lang;
	private int langIs , currentIndex;
	private ImageView dot1, dot2, dot3 , dot4;
	private ImageView[] dots;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private String regid , fbid;
	private boolean fblogin;
	private HashMap stickerList;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		ActionBar actionBar = TutorialInfo.this .getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.hide();
		lang = new Lang();
		// langIs selects the entry of each two-entry image array below: 0 picks the first drawable
		// and 1 the _en one, so any other stored value would index past the end.
		langIs = get_Lang();
		btn = (Button) findViewById(R.id.btn);
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);
		dot4 = (ImageView) findViewById(R.id.dot4);
		dot1.setImageResource(R.drawable.page_indicator_1);
		dot2.setImageResource(R.drawable.page_indicator_2);
		dot3.setImageResource(R.drawable.page_indicator_2);
		dot4.setImageResource(R.drawable.page_indicator_2);
        vp = (ViewPager) findViewById(R.id.pager);
        btn.setText(R.string.btn_skip);
        
        // Must run after btn is bound above, since it attaches the click listener to it.
        GetParameter();
		ArrayList<View> 	views = new ArrayList<View>();
		int resId_01[] = { R.drawable.tutorial_1 , R.drawable.tutorial_en_1 };
		View view01 = getViewConnect(resId_01[langIs]);
		int resId_02[] = { R.drawable.tutorial_2 , R.drawable.tutorial_en_2 };
		View view02 = getViewConnect(resId_02[langIs]);
		int resId_03[] = { R.drawable.tutorial_3 , R.drawable.tutorial_en_3 };
		View view03 = getViewConnect(resId_03[langIs]);
		int resId_04[] = { R.drawable.tutorial_4 , R.drawable.tutorial_en_4 };
		View view04 = getViewConnect(resId_04[langIs]);
		views.add(view01);
		views.add(view02);
		views.add(view03);
		views.add(view04);
		vpAdapter = new ViewPagerAdapter(views);
        vp.setAdapter(vpAdapter);
        // Registering this activity routes page changes to onPageSelected and so to setCurDot.
        vp.setOnPageChangeListener(this);
        
	}
	
	/**
	 * Inflates a fresh copy of the single-image page layout on each call, because one view can sit
	 * in only one place in the pager, and uses the drawable as the image background.
	 */
	private View getViewConnect(int resid) {
		View v = getLayoutInflater().inflate(R.layout.tutorial_1, null);
		final ImageView img1 = (ImageView) v.findViewById(R.id.img);
		img1.setBackgroundResource(resid);
		return v;
	}
	/**
	 * Highlights the dot for the selected page. Example: position 2 gives dot3 page_indicator_1
	 * and the other three page_indicator_2. Position 3 also relabels the button to btn_next, and
	 * positions outside 0 to 3 change nothing.
	 */
	private void setCurDot(int positon) {
		switch (positon) {
		case 0:
			dot1.setImageResource(R.drawable.page_indicator_1);
			dot2.setImageResource(R.drawable.page_indicator_2);
			dot3.setImageResource(R.drawable.page_indicator_2);
			dot4.setImageResource(R.drawable.page_indicator_2);
			break;
		case 1:
			dot1.setImageResource(R.drawable.page_indicator_2);
			dot2.setImageResource(R.drawable.page_indicator_1);
			dot3.setImageResource(R.drawable.page_indicator_2);
			dot4.setImageResource(R.drawable.page_indicator_2);
			break;
		case 2:
			dot1.setImageResource(R.drawable.page_indicator_2);
			dot2.setImageResource(R.drawable.page_indicator_2);
			dot3.setImageResource(R.drawable.page_indicator_1);
			dot4.setImageResource(R.drawable.page_indicator_2);
			break;
		case 3:
			btn.setText(R.string.btn_next);
			dot1.setImageResource(R.drawable.page_indicator_2);
			dot2.setImageResource(R.drawable.page_indicator_2);
			dot3.setImageResource(R.drawable.page_indicator_2);
			dot4.setImageResource(R.drawable.page_indicator_1);
		default:
			break;
		}
	}

	/**
	 * Expects the launch intent to carry extras; the serial number is kept in a final local so the
	 * anonymous listener can use it later.
	 */
	private void  GetParameter() {
		Bundle bundle = this.getIntent().getExtras();
		regid  = bundle.getString("reqid");
		fbid   = bundle.getString("fbid");
		final  int  id = bundle.getInt("serialno");
		fblogin =   bundle.getBoolean("fblogin");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				to_UserInfo(fblogin, fbid, id);
			}
		});
	}
	
	/**
	 * Reads the language index from the db_runnii preferences, defaulting to 0 when none has been
	 * saved.
	 */
	private int get_Lang() {
		SharedPreferences db = getSharedPreferences("db_runnii",0);
		int langis =db.getInt("lang", 0);
		return langis;
	}
	
	/**
	 * Parses the host entry of the account preferences as an int; UserInfo stores the account
	 * serial number there as a decimal string.
	 */
	public int getHost() {
		SharedPreferences account = getSharedPreferences("account", 0);
		String host0 = account.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
	}

	/**
	 * Passes on the same keys TutorialInfo received, so UserInfo's GetParameter reads them back;
	 * finishing afterwards keeps the tutorial off the back stack.
	 */
	private void to_UserInfo(boolean fb, String fbid, int id) {
		Intent intent1 = new Intent();
		intent1.setClass(TutorialInfo.this, UserInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("reqid"    , regid);
		bundle.putBoolean("fblogin" , fb);
		bundle.putString("fbid"     , fbid);
		bundle.putInt("serialno"    , id);
		intent1.putExtras(bundle);
		startActivity(intent1);
		TutorialInfo.this .finish();
	}

}
