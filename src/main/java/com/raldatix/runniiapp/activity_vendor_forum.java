/*
 * Shows a vendor's message board and lets the user post to it, inside a host activity that must be
 * an A_ActivityVendor_page. onActivityCreated binds the views, sets the host's tab colours, then
 * calls API_getForumList. API_getForumList does the HTTP call on a worker thread and passes the
 * reply's raw JSON to the getMissionForumList handler, which parses it and rebuilds the list
 * adapter. The Send button calls API_insertForum, which posts the message the same way. Its
 * insertForum handler then hides the progress bar and either fetches the list again or shows a
 * failure notice.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldatix.bean.VendorForum;
import com.raldatix.bean.VendorForumId;
import com.raldatix.bean.VendorForumShow;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class activity_vendor_forum extends Fragment {

	/**
	 * Host activity, kept from onAttach; it supplies the vendor, the posting account and the
	 * failure notice.
	 */
	private A_ActivityVendor_page main;
	private int vendorNo;
	// 暫存Forum列表物件
	private ArrayList arraylist_Forum;
	private ListView listview_Forum;
	private EditText input_Msg;
	private Button btn_Send_msg;
	/**
	 * Shown while a post is in flight and hidden again in insertForum whatever the outcome.
	 */
	private ProgressBar progressbar;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		this.main = (A_ActivityVendor_page) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_forum, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the fetch, because the list handler writes to listview_Forum; getView()
		// is only non-null once onCreateView has returned.
		findView();
		this.main.setTextColortype2(Color.GRAY, Color.GRAY, Color.GRAY, Color.WHITE);
		API_getForumList(main.getVendorInfo().getVendorNo());
	}
	/**
	 * Runs on the thread whose Looper it was built with, so worker threads reach the views only
	 * through these messages.
	 */
	private Handler insertForum = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A missing key, or a String stored under it, reads back as false here, so such a
			// reply counts as a failure.
			boolean response = msg.getData().getBoolean("response");
			progressbar.setVisibility(View.INVISIBLE);
			if (response) {
				// 成功
				API_getForumList(main.getVendorInfo().getVendorNo());
			} else {
				// 失敗
				main.show_info(main.getText(R.string.show_updatefail).toString());
			}
		}
	};
	// insert data
	private void API_insertForum(final String msg) {

		// The network call runs off the calling thread, which is why the result comes back through
		// insertForum.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				new URL_Table();
				Bundle myBundle = new Bundle();
				String path = new URL_Table().insertVendorForum();

				VendorForum forum = new VendorForum();
				VendorForumId forumId = new VendorForumId();
				forumId.setVendorNo(main.getVendorInfo().getVendorNo());
				forumId.setSequenceNo(0);
				forum.setId(forumId);
				forum.setAccountSerialNo(main.getHost());
				forum.setMessage(msg);
				// Post time comes from GMTTranfer and is written with the "yyyy-MM-dd HH:mm:ss"
				// format set on the Gson below.
				Date d = new GMTTranfer().setGMTdate(0);
				forum.setPostTime(d);

				HashMap dataMap = new HashMap();
				// The body sent is {"vendorForum":{...}}, with the bean nested under that single
				// key.
				dataMap.put("vendorForum", forum);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				String jst = g.toJson(dataMap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject jsonObj = new JSONObject(jsonString);
					// getBoolean throws JSONException if "isSuccess" is absent or not boolean,
					// which the catch reports as a failure.
					boolean data = jsonObj.getBoolean("isSuccess");

					if (jsonString != null) {
						myBundle.putBoolean("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message m = new Message();
					m.setData(myBundle);
					insertForum.sendMessage(m);

				} catch (Exception e) {
					e.printStackTrace();
					// Any network or parse error still sends false, so the progress bar is hidden
					// and the failure notice appears.
					myBundle.putBoolean("response", false);
					Message m = new Message();
					m.setData(myBundle);
					insertForum.sendMessage(m);
				}
			}

		});
		thread.start(); // 啟動執行緒
	}
	private Handler getMissionForumList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String response = msg.getData().getString("response");
			// The "null" marker leaves the current list and adapter untouched.
			if (response.equals("null")) {

			} else {
				try {
					// A fresh list on each reply makes a refresh replace the rows rather than
					// append to them.
					arraylist_Forum = new ArrayList<VendorForumShow>();
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();

					List<VendorForumShow> retList = gson.fromJson(response,
							new TypeToken<List<VendorForumShow>>() {
							}.getType());
					int n = 0;
					// Inserting at the running index n keeps the server's order, e.g. items A,B,C
					// go to 0,1,2.
					for (VendorForumShow v : retList) {
						arraylist_Forum.add(n, v);
						n++;
					}
					// The base adapter fills R.id.msg from toString(); getView then overwrites
					// name, message, date and image for each row.
					listview_Forum.setAdapter(new ArrayAdapter<VendorForumShow>(getActivity(), R.layout.list_forum, R.id.msg, arraylist_Forum) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View row = super.getView(position, convertView, parent);
							VendorForumShow m = getItem(position);
							((TextView) row.findViewById(R.id.name)).setText(m.getName());
							((TextView) row.findViewById(R.id.msg)).setText(m.getMessage());
							((TextView) row.findViewById(R.id.date)).setText(new GMTTranfer().getDayBetweenDate(m.getPostTime(),
									getActivity().getSharedPreferences("db_runnii", 0).getInt("lang", 0)));
							ImageLoader.getInstance().displayImage(m.getImage(), (ImageView) row.findViewById(R.id.image));
							return row;
						}
					});

				} catch (Exception e) {
					// A parse failure only prints, so the previous adapter stays on screen.
					System.out.println(e.getMessage());
				}
			}

		}
	};

	// ForumList
	private void API_getForumList(final int v) {
		// Sends {"vendorNo": v} and hands the reply's "dataList" field on as an unparsed JSON
		// string.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				new URL_Table();
				String path = new URL_Table().getVendorForum();

				HashMap m = new HashMap();
				m.put("vendorNo", v);

				Gson g = new Gson();
				String hostid = g.toJson(m);

				Bundle myBundle = new Bundle();
				try {
					String activeResult = HttpUtile
							.getHtmlByPost(path, hostid);
					JSONObject jsonObj = new JSONObject(activeResult);
					String data = jsonObj.getString("dataList");
					if (activeResult != null) {
						myBundle.putString("response", data);

					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					getMissionForumList.sendMessage(msg);
				} catch (Exception e) {
					// On failure no message is sent, so the list keeps whatever it last showed.
					e.printStackTrace();
				}
			}
		});
		thread.start(); // 啟動執行緒
	}
	
	private void findView() {
		listview_Forum = (ListView) getView().findViewById(R.id.listView);
		listview_Forum.setDivider(null);

		input_Msg = (EditText) getView().findViewById(R.id.msg);
		input_Msg.setHint(R.string.hint_input);

		progressbar = (ProgressBar) getView().findViewById(R.id.progressBar1);
		progressbar.setVisibility(View.INVISIBLE);// 不顯示

		btn_Send_msg = (Button) getView().findViewById(R.id.send);
		vendorNo = main.getVendorInfo().getVendorNo();

		btn_Send_msg.setText(R.string.btn_send);
		// 送出留言給 vendor (Send)
		btn_Send_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the exact empty string is skipped, so a message of spaces is still posted.
				if (!input_Msg.getText().toString().equalsIgnoreCase("")) {
					progressbar.setVisibility(View.VISIBLE);
					API_insertForum(input_Msg.getText().toString());
					// The field is cleared as soon as the request starts, not after the reply.
					input_Msg.setText("");
				}
			}
		});
	}
}
