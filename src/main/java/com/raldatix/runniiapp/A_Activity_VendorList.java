/*
 * Lists vendors from the server and opens a vendor page when one is tapped. onCreate sets up the
 * views and the custom action bar, then GetGroupList fetches the list on a worker thread and hands
 * the "dataList" text to mHandler_group on the main thread. The handler decodes that text into
 * Vendor objects and keeps only those of type VENDOR_TYPE_NORMAL in group_list. It attaches an
 * mGroupAdapter and the click listener only when at least one vendor remains. A tap re-encodes the
 * chosen Vendor as {"vendor": {...}} and passes that text to A_ActivityVendor_page under the
 * "vendor" extra.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.raldatix.bean.Vendor;
import com.raldatix.control.HttpUtile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class A_Activity_VendorList extends Activity {
	private SharedPreferences db_runnii;
	private SharedPreferences db_mission;
	private TextView title;
	private TextView tv1;
	private Date NowDate;
	/**
	 * Rebuilt by mHandler_group. The click listener indexes it by row position, which is valid
	 * because the adapter was given this same list.
	 */
	private ArrayList group_list;
	private ListView listview;
	private ProgressBar progressbar1;
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		db_runnii = getSharedPreferences("db_runnii", MODE_PRIVATE);
		findView();
		GetGroupList();
	}

	/**
	 * Parses the account serial number, stored as text under "host" in the "account" preferences.
	 */
	private int getHost() {

		SharedPreferences getaccount = getSharedPreferences(
				"account", MODE_PRIVATE);
		String host0 = getaccount
				.getString("host", "eer");
		int host_id = Integer.parseInt(host0);
		return host_id;
	}
	
	// input_string start
	public void input_String(String key, String i) {
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii",
				MODE_PRIVATE).edit();
		sharedata.putString(key, i);
		sharedata.commit();
		db_runnii.edit().putString(key, i).commit();
	}

	// input_string end

	// intent to vendor
	private AdapterView.OnItemClickListener group_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position maps straight into group_list, because only filtered vendors were added to
			// it and the adapter shows that same list.
			Vendor v = (Vendor) group_list.get(position);
			HashMap hashmap = new HashMap();
			hashmap.put("vendor", v);
			// Uses the same date pattern the handler decoded with, so dates keep their format for
			// the next activity.
			Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jst = g.toJson(hashmap);
			TO_VENDOR(jst);

		}

	};

	private void TO_VENDOR(String s) {
		Bundle bundle = new Bundle();
		Intent intent1 = new Intent();

		bundle.putString("vendor", s);
		intent1.putExtras(bundle);
		intent1.setClass(this, A_ActivityVendor_page.class);
		startActivity(intent1);

	}

	/**
	 * setGroup must be called before the adapter is attached, since getCount and getView read the
	 * vendor list it sets.
	 */
	class mGroupAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ArrayList vendor;

		private class ViewHolder {
			public TextView name;
			public TextView intro;
			public TextView count;
			public ImageView image;
		}

		public void setImg(HashMap pic) {

		}

		public void setGroup(ArrayList g) {
			vendor = g;
		}

		@Override
		public int getCount() {
			return vendor.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_vendor,
						parent, false);
				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.text);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.intro = (TextView) convertView.findViewById(R.id.text2);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Vendor v = (Vendor) vendor.get(position);

			// Shows the follower label, a colon and the member count, for example the label
			// followed by ":120".
			holder.count.setText(getText(R.string.btn_vendor_follower)
					.toString() + ":" + v.getMember());
			;
			holder.name.setText(v.getName());
			// The intro line is always blanked.
			holder.intro.setText(" ");
			imageLoader.displayImage(v.getIconUrl(), holder.image, options,
					animateFirstListener);

			return convertView;
		}

	}

	// ImageLoader start
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {

					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				displayedImages.add(imageUri);
			}
		}
	}

	// ImageLoader end

	// group_List thread start
	private void GetGroupList() {
		// Runs the request off the main thread and passes the text of the "dataList" field to
		// mHandler_group. If an exception occurs, "null" is sent so the spinner is hidden.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Bundle myBundle = new Bundle();

				HashMap<String, Object> dataMap = new HashMap<String, Object>();

				try {
					dataMap.put("accountSerialNo", getHost());
					String path = new com.raldatix.lookuptable.URL_Table().getAllGroupList();
					// Fetches the whole list with getJsonContent; the reply must have a "dataList"
					// field.
					String jsonString = HttpUtile.getJsonContent(path);
					JSONObject json = new JSONObject(jsonString);
					String data = json.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_group.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_group.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	// mHandler start
	private Handler mHandler_group = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");

			// The "null" sentinel arrives when no data came back, and only the spinner is hidden.
			if (jsonstring.equalsIgnoreCase("null")) {
				progressbar1.setVisibility(View.INVISIBLE);
			} else {

				try {

					group_list = new ArrayList<Vendor>();

					int n = 0;
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					
					TypeToken<List<Vendor>> token = new TypeToken<List<Vendor>>() {
					};
					List<Vendor> list = gson.fromJson(jsonstring,
							token.getType());
					for (Vendor v : list) {
						// Only VENDOR_TYPE_NORMAL entries are kept. n counts the kept ones, so
						// inserting at n keeps the server's order.
						if (v.getType() == Vendor.VENDOR_TYPE_NORMAL) {
							group_list.add(n, v);
							n++;
						}

					}

					// When nothing matched, no adapter or click listener is set, and the list
					// keeps whatever it showed before.
					if (n > 0) {

						mGroupAdapter group_adapter = new mGroupAdapter();
						group_adapter.setGroup(group_list);
						listview.setAdapter(group_adapter);
						listview.setOnItemClickListener(group_listener);
					}
					// The spinner is hidden after a successful parse even when nothing matched. On
					// a parse exception it is hidden as well.
					progressbar1.setVisibility(View.INVISIBLE);
				} catch (Exception e) {

					System.out.println(e.getMessage());
					progressbar1.setVisibility(View.INVISIBLE);

				}
			}
		}
	};

	// mHandler end

	private void findView() {

		listview = (ListView) findViewById(R.id.listView);
		listview.setDivider(null);
		tv1 = (TextView) findViewById(R.id.text1);
		progressbar1 = (ProgressBar) findViewById(R.id.progressBar1);

		// The action bar is set up as part of finding the views, during onCreate.
		setActionbar();

	}

	/**
	 * Custom action bar: blank title on a colored background, go button with the noimg background,
	 * and a back button that finishes this activity.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false); // no image
		getActionBar().setDisplayShowTitleEnabled(false); // no title
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.go);

		title.setText(" ");
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);

		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				A_Activity_VendorList.this.finish();

			}
		});

	}

}
