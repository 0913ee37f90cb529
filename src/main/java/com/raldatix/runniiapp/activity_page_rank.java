/*
 * Fills a ranking list and the current user's own record line for the mission held by
 * A_ActivityPage. Two request chains start in onActivityCreated, each on a plain Thread whose
 * result returns to a Handler as a Bundle string under response. The list chain fetches ranked
 * entries, then their accounts, then builds the host's ItemAdapter; the own-record chain
 * optionally fetches the user's group, then the user's rank. The handlers share missionInfolist,
 * account_List and user_info, and tapping a row opens that account's profile through the host.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Account;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.AmberPic;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class activity_page_rank extends Fragment {
	private A_ActivityPage main;
	private MyMissionList my_mission_info;
	/**
	 * Entries with non-zero distance in server order; positions match the ListView rows, which the
	 * click listener relies on.
	 */
	private ArrayList missionInfolist;
	private ListView showImg;
	private ProgressBar ProgressBar;
	private Lang lang;
	private int langIs;
	private TextView tv_mydist;
	private ImageView bg;
	/**
	 * Accounts keyed by serial number as a decimal string, e.g. serial 57 under "57"; filled by
	 * the accountlist handler and read on row clicks.
	 */
	private HashMap account_List;
	/**
	 * The my-record label, a colon, the km value from UnitTrans and " km "; mHandler_mission may
	 * append a team name and Handler_MyRank a rank line.
	 */
	private String user_info;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		main = (A_ActivityPage) activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		return inflater.inflate(R.layout.activity_rank, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showImg = (ListView) getView().findViewById(R.id.listView); 
		showImg.setDivider(null);

		tv_mydist = (TextView) getView().findViewById(R.id.me);
		ProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar1);

		bg = (ImageView) getView().findViewById(R.id.bg);

		ProgressBar.setVisibility(View.INVISIBLE);

		lang = new Lang();
		langIs = main.get_Lang();
		
		MyMissionList m = main.getMission();
		my_mission_info = main.getMission();
		// Only type 10 or types from 22 up recolour the host here, with WHITE in the fourth slot
		// where the other pages pass it second; type 12 and all other types leave colours
		// unchanged.
		if(m.getType() == 10 || m.getType()>=22){
				main.setTextColortype4(Color.GRAY,Color.GRAY,Color.GRAY,Color.WHITE);
			}else if(m.getType() == 12){
			
			}
		showImg.setOnItemClickListener(itemlistener2);

		// Starts the list chain, which runs independently of the own-record chain below; each
		// reports back through its own handler.
		API_GetMissionInfoListwithRank(m.getMissionNo());
		user_info = getText(R.string.index_myrecord).toString()+":"+new UnitTrans().MeterToKm(m.getDistance())+" km ";
		// For team missions the user's group is fetched first so its team name can join user_info
		// before the rank request; Integer.parseInt throws if the host returns a non-numeric
		// isteams value.
		if(Integer.parseInt(main.getTeamName("isteams"))==1){
			API_GetMissionInfo(m.getMissionNo());
		}else{
			// For individual missions the rank is requested only once the user has some distance;
			// otherwise just the record line is shown.
			if(m.getDistance()>0){
				API_GetMyRank(m.getMissionNo());
			}else{
				tv_mydist.setText(user_info);
			}
		}
		

	}
	private AdapterView.OnItemClickListener itemlistener2 = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes missionInfolist directly because the adapter built in the
			// accountlist handler shows that same list.
			MissionInfo mm = (MissionInfo) missionInfolist.get(position);
			Account account = (Account) account_List.get(Integer.toString(mm.getId().getAccountSerialNo()));
			
			int serialno=account.getSerialNo();
			// The account goes to the profile screen as JSON with dates in this pattern, the same
			// one every request in this class uses.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			String jsonString = gson.toJson(account);

			main.to_profile(serialno,jsonString);
			
		}
	};

	/**
	 * Posts missionNo and number 100 as JSON from a new thread so the network call stays off the
	 * UI thread; the result reaches views only through Handler_missionInfoListRank.
	 */
	private void API_GetMissionInfoListwithRank(final int missioNo) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionInfowithRank();

				HashMap dataMap = new HashMap<Object, Object>();
				dataMap.put("missionNo", missioNo);
				dataMap.put("number", 100);

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				String jst = g.toJson(dataMap);
				
				try {
					String jsonString = HttpUtile
							.getHtmlByPost(path, jst);

					JSONObject jsonObjRoot = new JSONObject(jsonString);
					// Only the dataList array is passed on. On any exception "null" is sent.
					String data = jsonObjRoot.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					Handler_missionInfoListRank.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					Handler_missionInfoListRank.sendMessage(msg);
				}

			}
		});
		thread.start();
	}
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there; the string null, from a failure or a literal null payload, shows
	 * the no-user background.
	 */
	private Handler Handler_missionInfoListRank = new Handler() {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String jsonstring = data.getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {

				bg.setBackgroundResource(R.drawable.icon_nouser);
				ProgressBar.setVisibility(View.INVISIBLE);
				
			} else {
				try {
					int all = 0;
					int n = 0;
					missionInfolist = new ArrayList();
					Gson gson = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

					List<Integer> accountlist= new ArrayList<Integer>();
					TypeToken<List<MissionInfo>> token = new TypeToken<List<MissionInfo>>() {
					};
					List<MissionInfo> list = gson.fromJson(jsonstring,
							token.getType());						

					for (MissionInfo m : list) {
						// Zero-distance entries are dropped: five entries with two zeros leave
						// three rows and three serials for the account request.
						if (m.getDistance() != 0 ) {
							accountlist.add(m.getId().getAccountSerialNo());

							missionInfolist.add(n, m);
							all++;
							n++;
						}

					}
					

					// An empty or all-zero list still calls GetAccount, with an empty serial list.
					if(n==0)bg.setBackgroundResource(R.drawable.icon_nouser);
					GetAccount(accountlist);
				
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

			}

		}
	};
	/**
	 * Posts the collected serials as serialNoList from a new thread and forwards the dataList
	 * text, or null on failure, to the accountlist handler.
	 */
	private void GetAccount(final List<Integer> list) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getAccountList();

				HashMap dataMap = new HashMap<Object, Object>();

				dataMap.put("serialNoList", list);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				String jst = g.toJson(dataMap);
			
				try {
					String jsonString = HttpUtile
							.getHtmlByPost(path, jst);
			
					JSONObject jsonObjRoot = new JSONObject(jsonString);
					String data = jsonObjRoot.getString("dataList");

					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					accountlist.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					accountlist.sendMessage(msg);
				}

			}
		});
		thread.start();
	}
	/**
	 * Builds account_List, then the adapter, which also takes missionInfolist; GetAccount is
	 * started only from Handler_missionInfoListRank, so that list is always set before this runs.
	 */
	private Handler accountlist = new Handler() {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String jsonstring = data.getString("response");
	
			if (jsonstring.equalsIgnoreCase("null")) {
				bg.setBackgroundResource(R.drawable.icon_nouser);
				ProgressBar.setVisibility(View.INVISIBLE);
				
				
				
			} else {
				try {

					int n = 0;
					account_List = new HashMap();
					List<Account> retList = new ArrayList();

					Gson gson = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

					TypeToken<List<Account>> token = new TypeToken<List<Account>>() {
					};
					retList = gson.fromJson(jsonstring, token.getType());						

					for (Account a : retList) {
						
						// A duplicate serial keeps the last account parsed.
						account_List.put(Integer.toString(a.getSerialNo()), a);
						n++;

					}
					
				
					// ItemAdapter is an inner class of A_ActivityPage, so it is created through
					// the host instance main.
					A_ActivityPage.ItemAdapter ateam = main.new ItemAdapter();
					ateam.setMissionListA(missionInfolist);
					ateam.setAccount(account_List);
					showImg.setAdapter(ateam);
		
					// The progress bar is hidden once the adapter is set; if an exception
					// occurs, the bar is hidden and the no-user background is shown.
					ProgressBar.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					bg.setBackgroundResource(R.drawable.icon_nouser);
					ProgressBar.setVisibility(View.INVISIBLE);

				}

			}

		}
	};
	// load圖
	public void ShowPic(String Picurl) {
		// Shows the noimg placeholder in pic while the picture at Picurl is downloaded and rounded
		// in the background, then placed in img; a failed download leaves img with a null bitmap.
		Dialog dialog = new Dialog(getActivity(), R.style.TANCStyle);// 創建Dialog,可自訂style
		dialog.setContentView(R.layout.dialog_pic);
		ImageView img = (ImageView) dialog.findViewById(R.id.img);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		ImageView pic = (ImageView) dialog.findViewById(R.id.pic);

		pic.setImageResource(R.drawable.noimg);
		AmberPic amber = new AmberPic();
		String u = Picurl;

		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return getBitmapFromURL(params[0], 1);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				img.setImageBitmap(result);
				super.onPostExecute(result);
			}
		}.execute(u);

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	/**
	 * Decodes at full size and returns BitmapCircle.toRoundBitmap of the result; any IOException
	 * is printed and yields null. Blocking, so callers run it off the main thread.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl, int scare) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			try {
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				try {
					Bitmap bitmap1 = BitmapFactory.decodeStream(input, null,
							getBitmapOptions(1));
					BitmapCircle b = new BitmapCircle();
					b.toRoundBitmap(bitmap1);
					bitmap = b.toRoundBitmap(bitmap1);
				} finally {
					input.close();
				}
			} finally {
				connection.disconnect();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private static BitmapFactory.Options getBitmapOptions(int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;

	}
	
	
	//我的排名
	private void API_GetMissionInfo(final int missionNo) {
		// Asks for the host user's own record, identified by missionNo and main.getHost(), and
		// forwards the missionInfo text; an exception is only printed and no message is sent, so
		// the record line stays unset.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionInfo();
				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();
				missioninfoid.setMissionNo(missionNo);
				missioninfoid.setAccountSerialNo(main.getHost());
				missioninfo.setId(missioninfoid);

				HashMap dataMap = new HashMap<Object, Object>();
				dataMap.put("missionInfo", missioninfo);
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile
							.getHtmlByPost(path, jst);

					
					JSONObject jsonObjRoot = new JSONObject(jsonString);
					String data = jsonObjRoot.getString("missionInfo");

					
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_mission.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}
	/**
	 * A literal null missionInfo is shown as not participated. Otherwise the group number's team
	 * name is appended to user_info, and a positive distance triggers the rank request so the rank
	 * line follows the team text.
	 */
	private Handler mHandler_mission = new Handler() {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String jsonstring = data.getString("response");
			if (jsonstring.equalsIgnoreCase("null")) {
				tv_mydist.setText(R.string.cont_not_participated);
			

			} else {
				try {

					Gson gson = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					MissionInfo missioninfo;		
					missioninfo = gson.fromJson(jsonstring, MissionInfo.class);
					user_info  =user_info+main.getTeamName(Integer.toString((missioninfo.getGroupNo())));
					if (missioninfo.getDistance() > 0) {
						API_GetMyRank(missioninfo.getId().getMissionNo());
					} else {
						tv_mydist.setText(user_info);
						
					}

				
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

			}

		}
	};
	private void API_GetMyRank(final int missioNo) {

		// Posts missionNo and the host's serial, forwarding the whole response body, not a
		// dataList field, to Handler_MyRank.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMyRank();

				HashMap dataMap = new HashMap<Object, Object>();
				dataMap.put("missionNo", missioNo);
				dataMap.put("accountSerialNo", main.getHost());

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile
							.getHtmlByPost(path, jst);

					if (jsonString != null) {
						myBundle.putString("response", jsonString);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					Handler_MyRank.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}
	/**
	 * Reads the integer result and shows it under user_info: with result 3 the text is user_info,
	 * a line break, the rank label and :3. The null string leaves the view untouched.
	 */
	private Handler Handler_MyRank = new Handler() {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String jsonstring = data.getString("response");


			if (jsonstring.equalsIgnoreCase("null")) {

			} else {
				try {
					JSONObject jsonObjRoot = new JSONObject(jsonstring);
					int No = jsonObjRoot.getInt("result");
					tv_mydist.setText(user_info + "\n"
							+ getText(R.string.index_rank).toString() + ":" + No);	

				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

			}

		}
	};
}
