/*
 * Shows the user's standing with the current vendor: score, total distance and total calories.
 * Once the host activity is created, the views are bound and styled and the host's tab colours are
 * set. A worker thread then posts the vendor number and the host account to the relation endpoint.
 * The "vendorship" part of the reply goes to vendor_handler, which fills in the text views.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Vendorship;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;

import java.util.HashMap;

import org.json.JSONObject;

public class activity_vendor_user_record extends Fragment{
	
	private A_ActivityVendor_page main;
	private TextView mappingno;
	private TextView exp;
	private TextView show_dist;
	private TextView show_kcal;
	private TextView show_distindex;
	private TextView show_kcalindex;
	private TextView index_1;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		main = (A_ActivityVendor_page)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.activity_vendor_userinfo, container, false);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {	
	     super.onActivityCreated(savedInstanceState);
	     findView();
	     // Five colours are set here, with the fifth one white, so this page marks the last tab.
	     main.setTextColortype3(Color.GRAY,Color.GRAY,Color.GRAY,Color.GRAY,Color.WHITE);
	           API_getRelation(main.getVendorInfo().getVendorNo());

	   }

	/**
	 * Any network or JSON failure is only printed; no message is sent, and the views keep their
	 * layout text.
	 */
	private void API_getRelation(int vendorNo) {
		Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					URL_Table url = new URL_Table();
					Bundle myBundle = new Bundle();

					String path = url.getRelationwithVendor();
					HashMap hashmap = new HashMap();
                    hashmap.put("vendorNo",vendorNo);
                    hashmap.put("accountSerialNo", main.getHost());

					Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String jst = g.toJson(hashmap);

					try {
						String jsonString = HttpUtile.getHtmlByPost(path, jst);
						JSONObject re = new JSONObject(jsonString);
						String date = re.getString("vendorship");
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
		thread.start();

	}

	/**
	 * Bound to the looper of the thread that created the fragment, so the text updates in
	 * handleMessage run there instead of on the worker thread.
	 */
	private Handler vendor_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String jsoninfo = msg.getData().getString("response");
					// The literal "null" means there is no relation: score and distance show 0 and
					// the mapping number is blanked, while calories are left untouched.
					if (jsoninfo.equalsIgnoreCase("null")) {
						exp.setText("0");
						show_dist.setText("0");
						mappingno.setText(" ");
					} else
							try {
								Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
								Vendorship vendor = g.fromJson(jsoninfo, Vendorship.class);
								mappingno.setText(" ");
								exp.setText(""+vendor.getExp());
								// Integer division truncates, so a distance of 12345 is shown as
								// 12 km.
								int dist = vendor.getDistance().intValue()/1000;
								int hours = vendor.getDuration().intValue()/3600;
								show_dist.setText(dist+" km");
								show_kcal.setText(vendor.getCalories()+" kcal");

							} catch (Exception e) {
								e.printStackTrace();
							}
			}
	};

	private void findView(){
		mappingno =(TextView)getView().findViewById(R.id.mappingno);
		exp =(TextView)getView().findViewById(R.id.exp);
		show_dist =(TextView)getView().findViewById(R.id.dist);
		show_kcal =(TextView)getView().findViewById(R.id.kcal);
		show_distindex =(TextView)getView().findViewById(R.id.dist_index);
		show_kcalindex =(TextView)getView().findViewById(R.id.kcal_index);
		index_1 =(TextView)getView().findViewById(R.id.exp_1);

		// Only the three value views get the asset font; the label views keep their default
		// typeface.
		exp.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/trade.ttf"));
		show_dist.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/trade.ttf"));
		show_kcal.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/trade.ttf"));
		index_1.setText(R.string.label_score);
		show_distindex.setText(R.string.label_totaldist);
		show_kcalindex.setText(R.string.label_sumkcal);
	}
	
	

}
