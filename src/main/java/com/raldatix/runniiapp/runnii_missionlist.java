/*
 * Shows the mission-category list inside the host runnii_main activity and routes taps on its rows
 * to the host's list screens or to a vendor page. On creation it reads the language and any stored
 * "topvendor" JSON from the host's key-value store, builds the host's categoryType adapter with
 * the matching image URL set, and picks one of two click listeners depending on whether a vendor
 * was found. Two background threads run alongside: one fetches code mappings and stores the
 * "mission2"/"mission3" counts before deciding on the UI thread whether to show the noimg mission
 * note, and one refreshes the vendor by its number and writes it back under "topvendor". The
 * listeners and the note check share those stored counts through the host's input_int/output_int
 * calls.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.CodeMapping;
import com.raldatix.bean.Vendor;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class runnii_missionlist extends Fragment {
	private ListView listview;
	private TextView tv;
	private RelativeLayout group;
	private ProgressBar progressbar1;
	private GridView gridView;
	/**
	 * Screen width and height in pixels, filled in by findView from the default display's metrics.
	 */
	private int dm_w;
	private int dm_h;
	/**
	 * Stays null when no "topvendor" string is stored; otherwise parsed in onActivityCreated and
	 * later replaced by the result of API_getVendor.
	 */
	private Vendor vendor = null;
	private Lang lang;
	/**
	 * A value of 0 selects category_ch; any other value selects category_en.
	 */
	private int langIs;

	/**
	 * Six row image URLs, one per category row, given to the adapter when langIs is not 0.
	 */
	private String[] category_en = { "https://i.imgur.com/MWfuinO.png",
			"https://i.imgur.com/FOg2hEZ.png",
			"https://i.imgur.com/FB7pfCm.png",
			"https://i.imgur.com/sTKXlZL.png",
			"https://i.imgur.com/BdT2uSj.png",
			"https://i.imgur.com/iIUObFE.png" };
	private String[] category_ch = { "https://i.imgur.com/ZZs4aoq.png",
			"https://i.imgur.com/TrlWxqW.png",
			"https://i.imgur.com/ntvNYD4.png",
			"https://i.imgur.com/pAL5Omy.png",
			"https://i.imgur.com/sl7efAB.png",
			"https://i.imgur.com/itPUW52.png" };

	/**
	 * Used when no vendor is stored, so list positions 0 to 5 map directly onto the list-type
	 * constants.
	 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		CodeMapping type = new CodeMapping();

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			switch (position) {

			// NO_HOLDER and MY_MISSION_LIST are both 0, so this case is position 0 and opens list
			// type 0.
			case NO_HOLDER:
				main.to_activity_list(MY_MISSION_LIST, NO_HOLDER);
				break;
			case NEW_MISSION_LIST:
				main.to_activity_list(NEW_MISSION_LIST, NO_HOLDER);
				// Clearing newmission and copying mission2 into loc_mission2 meets two of the
				// conditions getInitialParameter checks before showing the noimg note.
				main.input_int("newmission", NO_HOLDER);
				main.input_int("loc_mission2",
						main.output_int("mission2", NO_HOLDER));
				break;
			case NEWS_LIST:
				main.to_activity_list(GROUP_LIST, NO_HOLDER);
				break;
			case COMPETITION_MISSION_LIST:
				main.to_activity_list(COMPETITION_MISSION_LIST, NO_HOLDER);
				break;
			case GROUP_LIST:
				main.to_activity_list(NEWS_LIST, NO_HOLDER);
				// Copying mission3 into loc_mission3 makes the mission3 test in
				// getInitialParameter's note check pass on a later run.
				main.input_int("loc_mission3",
						main.output_int("mission3", NO_HOLDER));
				break;
			case END_MISSION_LIST:
				main.to_activity_list(END_MISSION_LIST, NO_HOLDER);
				break;
			}
		}

	};

	/**
	 * Used when a vendor is stored: position 0 is an extra vendor row, and positions 1 to 6 open
	 * the same targets as positions 0 to 5 in itemlistener.
	 */
	private AdapterView.OnItemClickListener itemlistener2 = new AdapterView.OnItemClickListener() {

		CodeMapping type = new CodeMapping();

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			switch (position) {

			case 0:
				// The vendor field is read at click time, so a vendor already replaced by
				// API_getVendor is the one serialized here, wrapped under the key "vendor".
				Map hashmap = new HashMap();

				hashmap.put("vendor", vendor);

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();

				String jst = g.toJson(hashmap);

				to_group(jst);

				break;
			case 1:
				main.to_activity_list(NO_HOLDER, NO_HOLDER);
				break;
			case 2:
				main.to_activity_list(NEW_MISSION_LIST, NO_HOLDER);
				main.input_int("newmission", NO_HOLDER);
				main.input_int("loc_mission2",
						main.output_int("mission2", NO_HOLDER));
				break;
			case 3:
				main.to_activity_list(GROUP_LIST, NO_HOLDER);
				break;
			case 4:
				main.to_activity_list(COMPETITION_MISSION_LIST, NO_HOLDER);
				break;

			case 5:
				main.to_activity_list(NEWS_LIST, NO_HOLDER);
				main.input_int("loc_mission3",
						main.output_int("mission3", NO_HOLDER));
				break;
			case 6:
				main.to_activity_list(END_MISSION_LIST, NO_HOLDER);
				break;

			}
		}

	};

	private runnii_main main;
	private runnii_main.group_list img;
	private ArrayList group_list;
	private ArrayList missionlist;
	private Date NowDate;
	public static final int NO_HOLDER = 0;
	public static final int MY_MISSION_LIST = 0;
	public static final int NEW_MISSION_LIST = 1;
	public static final int NEWS_LIST = 2;
	public static final int COMPETITION_MISSION_LIST = 3;
	public static final int GROUP_LIST = 4;
	public static final int END_MISSION_LIST = 5;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a runnii_main; any other activity throws ClassCastException
		// here.
		this.main = (runnii_main) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.runnii_missionlist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lang = new Lang();
		// When "lang" is unset the default of 0 selects the category_ch images below.
		langIs = main.output_int("lang", 0);
		// findView uses getView(), which is only available once onCreateView has returned a view.
		findView();

		progressbar1.setVisibility(View.INVISIBLE);

		// GoogleAnalytics (runniiapp)

		GA("runnii_missionlist");

		main.setSearchmission();
		main.setButton1();
		main.setTitle(lang.activities(langIs));

		// Runs on its own thread, so the note check may finish after this method returns.
		getInitialParameter();

		String vendorinfo = main.output_String("topvendor", null);

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		// API_getVendor reads vendor.getVendorNo(), so it is only started once vendor is non-null.
		if (vendorinfo != null) {
			vendor = gson.fromJson(vendorinfo, Vendor.class);
			API_getVendor();

		} else
			vendor = null;

		// categoryType is an inner class of runnii_main and needs the host instance to be created.
		runnii_main.categoryType category_Type = main.new categoryType();

		category_Type.setVendor(vendor);
		listview.setAdapter(category_Type);

		// The listener is chosen once from the vendor state at this point.
		if (vendor != null) {
			listview.setOnItemClickListener(itemlistener2);
		} else {
			listview.setOnItemClickListener(itemlistener);
		}

		if (langIs == 0) {
			category_Type.setCotegory(category_ch);
		} else
			category_Type.setCotegory(category_en);

	}

	/**
	 * Posts categoryList [1, 2] as JSON to the code-mapping endpoint and stores two counts from
	 * the reply. For example, a category-1 entry with code "006" and description1 "4" stores 4
	 * under "mission2". Any failure, whether network, JSON or a non-numeric description1, is
	 * printed and leaves the stored counts unchanged, but the note check still runs.
	 */
	private void getInitialParameter() {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				URL_Table url = new URL_Table();
				String path = url.getCodeMappingListbyCategoryList();

				Bundle bundle = new Bundle();

				List<Integer> categoryList = new ArrayList<Integer>();

				categoryList.add(1);
				categoryList.add(2);

				Map dataMap = new HashMap();
				dataMap.put("categoryList", categoryList);

				String dataMap_JSON = null;

				Gson converter = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();

				dataMap_JSON = converter.toJson(dataMap);

				try {

					String activeResult = HttpUtile.sendJsonContent(path,
							dataMap_JSON);
					JSONObject js = new JSONObject(activeResult);

					String data = js.getString("dataList");

					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();

					java.lang.reflect.Type listType = new TypeToken<List<CodeMapping>>() {
					}.getType();
					List<CodeMapping> retList = gson.fromJson(data, listType);

					for (CodeMapping code : retList) {

						if (code.getId().getCategory() == 1) {

							// Code matching ignores case, and only entries whose category is 1 are
							// checked.
							if (code.getId().getCode().equalsIgnoreCase("006")) {
								main.input_int("mission2",
										Integer.parseInt(code.getDescription1()));
							}
							if (code.getId().getCode().equalsIgnoreCase("007")) {
								main.input_int("mission3",
										Integer.parseInt(code.getDescription1()));
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The note is checked once the stored counts have been updated.
				main.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Example: mission2 = 5, loc_mission2 = 5, mission3 = 2, loc_mission3 = 2
						// and newmission = 0 sets the noimg note; any mismatch leaves the note as
						// it is.
						if (main.output_int("mission2", 0) == main.output_int("loc_mission2", 0)
								&& main.output_int("mission3", 0) == main.output_int(
										"loc_mission3", 0)
								&& main.output_int("newmission", 0) == 0) {
							main.setMissionNote(R.drawable.noimg);
						}
					}
				});

			}

		});
		thread.start();
	}

	/**
	 * Posts {"vendorNo": ...} to the vendor endpoint and replaces the vendor field with the
	 * "vendor" object from the reply.
	 */
	private void API_getVendor() {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				URL_Table url = new URL_Table();

				String path;

				Bundle bundle = new Bundle();

				path = url.getVendor();

				Map hashmap = new HashMap();

				hashmap.put("vendorNo", vendor.getVendorNo());

				Gson converter = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				String jst = converter.toJson(hashmap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);

					JSONObject reader = new JSONObject(jsonString);

					String info = reader.getString("vendor");

					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();

					Vendor v = gson.fromJson(info, Vendor.class);

					// The adapter keeps the Vendor reference it was given, so only code that reads
					// this field later, such as itemlistener2, sees the new object.
					vendor = v;
					// Stores the raw JSON so that the next onActivityCreated parses the refreshed
					// vendor.
					main.input_string("topvendor", info);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		thread.start();
	}

	/**
	 * Builds a new tracker on each call and sends one screen-view hit under the given screen name.
	 */
	private void GA(String scree_name) {
		Tracker mTracker;
		// Obtain the tracker

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());

		mTracker = analytics.newTracker("UA-XXXXXXXX-X");

		mTracker.setScreenName(scree_name);

		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Opens A_ActivityVendor_page with the vendor JSON string as the "vendor" extra.
	 */
	private void to_group(String vendor_info) {

		Bundle bundle = new Bundle();
		Intent intent1 = new Intent();

		bundle.putString("vendor", vendor_info);

		intent1.putExtras(bundle);

		intent1.setClass(getActivity(), A_ActivityVendor_page.class);

		startActivity(intent1);

	}

	/**
	 * Caches the views and screen size; the group layout is hidden at once, and gridView, tv and
	 * the screen size are not read elsewhere in this fragment.
	 */
	private void findView() {
		listview = (ListView) getView().findViewById(R.id.listView);
		listview.setDivider(null);

		tv = (TextView) getView().findViewById(R.id.text1);
		group = (RelativeLayout) getView().findViewById(R.id.group);
		progressbar1 = (ProgressBar) getView().findViewById(R.id.progressBar1);

		DisplayMetrics dm = new DisplayMetrics();
		gridView = (GridView) getView().findViewById(R.id.grid);

		group.setVisibility(View.GONE);

		main.getWindowManager().getDefaultDisplay().getMetrics(dm); // 螢幕解析度
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;
	}

}
