/*
 * Looks up another account by the numeric id typed into the search bar, shows its photo and name,
 * and lets the user send or accept a follow request. A search click stores the id in g_serialno
 * and starts GetAccount on a worker thread. Its handler shows the result and, for anyone but the
 * host, starts ConfirmFriendship, whose handler sets the state of the invite button. Tapping that
 * button either inserts a new friend-list row with status 1 or updates an existing row to status
 * 2, and a notification post follows (after an insert, only when the server reports success).
 * Account results, friendship results and photo loads carry the id they were requested for and are
 * dropped once g_serialno has moved on. All views are built in code on a 720x1280 design grid that
 * is scaled to the screen.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.bean.FriendList;
import com.raldatix.bean.FriendListId;
import com.raldatix.control.DownloadWebPicture;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class Friend_search extends Fragment {

	private ImageView SearchPic;
	private TextView showName;
	private Button Invited_btn;
	private Handler Handler;
	private EditText input_id;
	private Button sreach_btn;
	/**
	 * Id of the most recent search. The account and friendship handlers and the photo loader
	 * compare their result's id against it to discard stale replies.
	 */
	private int g_serialno;
	/**
	 * Host activity, cast in onAttach. It supplies the host's serial number, token, language and
	 * name, and the window used for screen metrics.
	 */
	private Friend_main main;
	private FrameLayout frame;
	private Bitmap userPhoto;

	/**
	 * Screen size in pixels, filled by findView. Both layout helpers divide by these, so they must
	 * be set before any view is placed.
	 */
	private int dm_w, dm_h;

	private TextView showstatus;

	private Lang lang;

	private int langIs;

	private DownloadWebPicture loadPic;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any activity other than
		// Friend_main.
		main = (Friend_main) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.friend_p3, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before setLayout, because setLayout adds views to frame and scales them with
		// dm_w and dm_h. getView is non-null here because onCreateView has already returned the
		// inflated layout.
		findView();
		setGA("Friend_search");
		lang = new Lang();
		langIs = main.get_Lang();
		setLayout();
		sreach_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = input_id.getText().toString();
				// Blank or whitespace-only input only shows a prompt toast, and no request is
				// made.
				if (value == null || value.trim().equals("")) {
					Toast.makeText(getActivity(), R.string.show_input_runniiid, Toast.LENGTH_SHORT).show();
				} else {
					// Input of ten or more characters is ignored. Nine digits at most is
					// 999999999, which is below Integer.MAX_VALUE, so parseInt cannot overflow on
					// digit-only input.
					if (input_id.getText().toString().length() < 10) {
						// g_serialno is set before the request starts, so replies still pending
						// for an earlier id fail the handlers' id check.
						g_serialno = (Integer.parseInt(input_id.getText().toString()));
						// The invite button is blanked and disabled until the friendship handler
						// decides its state for the new id.
						Invited_btn.setBackgroundResource(R.drawable.noimg);
						Invited_btn.setClickable(false);
						Invited_btn.setText(" ");
						GetAccount(g_serialno);
						main.getHost();
					}
				}
			}
		});
	}

	/**
	 * Creates a tracker on each call and sends one screen-view hit under the given screen name.
	 */
	private void setGA(String name) {
		Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker("UA-XXXXXXXX-X");
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private void show_info(int s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Positions are in 720x1280 design units. For example, on a 1080x1920 screen the search bar at
	 * (50,50) with size 530x100 lands at (75,75) with size 795x150.
	 */
	private void setLayout() {
		input_id = new EditText(getActivity());
		input_id.setHintTextColor(Color.rgb(100, 100, 100));
		input_id.setLayoutParams(view_normal(50, 50, 530, 100));
		input_id.setHint(R.string.default_inputuserid);
		input_id.setInputType(InputType.TYPE_CLASS_NUMBER);
		input_id.setBackgroundResource(R.drawable.bg_searchbar_v1);
		frame.addView(input_id);

		sreach_btn = new Button(getActivity());
		sreach_btn.setLayoutParams(view_normal(570, 50, 100, 100));
		sreach_btn.setBackgroundResource(R.drawable.btn_friend_search);
		frame.addView(sreach_btn);

		SearchPic = new ImageView(getActivity());
		SearchPic.setLayoutParams(view_circle(260, 200, 200, 200));
		frame.addView(SearchPic);

		showName = new TextView(getActivity());
		showName.setLayoutParams(view_circle(0, 430, 720, 100));
		showName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		showName.setTextSize(22);
		frame.addView(showName);

		showstatus = new TextView(getActivity());
		showstatus.setLayoutParams(view_circle(0, 500, 720, 80));
		showstatus.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		showstatus.setTextColor(Color.GRAY);
		showstatus.setTextSize(18);
		frame.addView(showstatus);

		Invited_btn = new Button(getActivity());
		Invited_btn.setLayoutParams(view_circle(210, 600, 300, 100));
		Invited_btn.setBackgroundResource(R.drawable.noimg);
		Invited_btn.setClickable(false);
		Invited_btn.setTextColor(Color.WHITE);
		frame.addView(Invited_btn);

	}

	/**
	 * Posts a notification whose message is "add,2," followed by c, from the host to serialNo.
	 * Callers pass the host's name as c. The post runs on its own thread, and any failure is
	 * swallowed without reaching the UI.
	 */
	private void sendNotificationInvited(final int serialNo, String c) {

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("receiverAccountSerialNo", serialNo);
		dataMap.put("senderAccountSerialNo", main.getHost());
		dataMap.put("message", "add,2," + c);
		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable() {

			public void run() {
				URL_Table url = new URL_Table();
				String path = url.sendNotification();

				try {
					HttpUtile.getHtmlByPost(path, jsonString);
				} catch (Exception e) {

				}

			}
		});
		thread.start();
	}

	/**
	 * Sends {"account":{"serialNo":id},"token":...} and forwards the reply's "account" field,
	 * still as raw JSON text, to getAccountInfo. The searched id goes along in the same bundle.
	 */
	private void GetAccount(final int id) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String path = new URL_Table().getAccountbyIDwithToken();
				Bundle myBundle = new Bundle();
				myBundle.putInt("id", id);
				HashMap account = new HashMap();
				account.put("serialNo", id);
				HashMap dataMap = new HashMap();
				dataMap.put("account", account);
				dataMap.put("token", main.getToken());
				// 將HashMap 裝成Json
				Gson g = new Gson();
				String jst = g.toJson(dataMap);

				try {
					String jsonString = HttpUtile.sendJsonContent(path, jst);
					// org.json returns the text "null" for a JSON null account, and the handler
					// treats that as not found. If the request or parsing throws, not found is
					// posted as well.
					if (jsonString != null) {
						String data = new JSONObject(jsonString).getString("account");
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					getAccountInfo.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					getAccountInfo.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	/**
	 * Asks for the friend-list row between id and the host, sending serialNo=id and
	 * friendSerialNo=host. The reply's "friendList" field goes to the friendship handler. On any
	 * exception no message is sent, so the button keeps the blank state set by the search.
	 */
	private void ConfirmFriendship(final int id) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String path = new URL_Table().confirmFriendList();
				Bundle myBundle = new Bundle();
				myBundle.putInt("id", id);
				HashMap account = new HashMap();
				account.put("serialNo", id);
				account.put("friendSerialNo", main.getHost());
				// 將HashMap 裝成Json
				Gson g = new Gson();
				String jst = g.toJson(account);

				try {
					String jsonString = HttpUtile.sendJsonContent(path, jst);
					String data = new JSONObject(jsonString).getString("friendList");
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					friendship.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Changes the given row's status to 2 in place and posts it wrapped under "friendList". The
	 * server's reply is forwarded to conf.
	 */
	private void Confirm(final FriendList f) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.upDateFriendList();
				f.setStatus(2);
				HashMap datamap = new HashMap();
				datamap.put("friendList", f);
				Gson g = new Gson();
				String jsonstring = g.toJson(datamap);
				try {
					String result = HttpUtile.getHtmlByPost(path, jsonstring);
					if (result != null) {
						myBundle.putString("response", result);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					conf.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Runs on the looper of the thread that created the fragment, where touching the views is
	 * allowed.
	 */
	private Handler getAccountInfo = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			// Drops replies for an earlier search. For example, if the user searches 12 and then
			// 34, a late reply tagged 12 does not match g_serialno 34 and is ignored.
			if (msg.getData().getInt("id") != g_serialno) {
				return;
			}

			try {
				// The text "null" means the account was not found or the request failed, so every
				// view is reset to the not-found state.
				if (jsoninfo.equals("null")) {
					Invited_btn.setBackgroundResource(R.drawable.noimg);
					Invited_btn.setClickable(false);
					Invited_btn.setText(" ");
					showstatus.setText(R.string.index_notfound);
					showName.setText("Sorry !");
					SearchPic.setImageResource(R.drawable.personal);
				} else {
					Gson gson = new Gson();
					// fromJson(格式化的字符串,要转换成的Java对象的类型)
					Account a = gson.fromJson(jsoninfo, Account.class);
					a.getSerialNo();
					// A missing image, or the literal text "null", falls back to the placeholder
					// picture instead of starting a download.
					if (a.getImage() == null || a.getImage().equalsIgnoreCase("null")) {
						SearchPic.setImageResource(R.drawable.pic_nobody_v1);
					} else {
						Image(a.getImage());
					}

					// Searching for the host's own id shows a host label and no invite button, and
					// skips the friendship lookup.
					if (g_serialno == main.getHost()) {
						showName.setText(R.string.index_hostid);
						showstatus.setText(" ");
						Invited_btn.setBackgroundResource(R.drawable.noimg);
						Invited_btn.setClickable(false);
						Invited_btn.setText(" ");
					} else {
						showName.setText(a.getName());
						ConfirmFriendship(g_serialno);
					}
				}

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Chooses the invite button's state from the friend-list row between the host and the searched
	 * id. No row gives a follow button that inserts a new row. An existing row either shows a
	 * status label or gives a follow button that confirms the row.
	 */
	private Handler friendship = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			if (msg.getData().getInt("id") != g_serialno) {
				return;
			}

			try {
				if (jsoninfo.equals("null")) {

					showstatus.setText(" ");
					Invited_btn.setBackgroundResource(R.drawable.btn_addb_v1);
					Invited_btn.setText(R.string.btn_follow);
					Invited_btn.setClickable(true);

					// The listener reads g_serialno when tapped rather than when it is created. A
					// new search disables the button first, so a tap cannot target an id the user
					// has not seen.
					Invited_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							inertFreindList(main.getHost(), g_serialno);
							// Disabled at once so a second tap cannot send a duplicate insert.
							Invited_btn.setClickable(false);
							Invited_btn.setBackgroundResource(R.drawable.noimg);

						}
					});
				} else {
					Invited_btn.setBackgroundResource(R.drawable.noimg);
					Invited_btn.setClickable(false);
					Invited_btn.setText(" ");
					Gson gson = new Gson();
					// fromJson(格式化的字符串,要转换成的Java对象的类型)
					final FriendList f = gson.fromJson(jsoninfo, FriendList.class);
					final int status = f.getStatus();
					// The row's serialNo is the host, the same layout inertFreindList writes when
					// the host sends a request. In that case only the label is shown and no
					// button.
					if (main.getHost() == f.getId().getSerialNo()) {
						showstatus.setText(R.string.btn_unfollow);
					} else {
						if (status == 2) {
							showstatus.setText(R.string.btn_unfollow);
						} else if (status == 1) {
							showstatus.setText(" ");
							Invited_btn.setBackgroundResource(R.drawable.btn_addb_v1);
							Invited_btn.setText(R.string.btn_follow);
							Invited_btn.setClickable(true);
							Invited_btn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Confirm(f);
									Invited_btn.setClickable(false);
									Invited_btn.setBackgroundResource(R.drawable.noimg);
									sendNotificationInvited(g_serialno, main.getHostName());
								}
							});
						}

					}
				}

			} catch (Exception e) {

			}
		}
	};

	private Handler conf = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			if (jsoninfo.equals("null")) {

			} else {

			}
		}
	};

	/**
	 * Captures the current id before downloading, so onPostExecute only shows the photo if no new
	 * search started meanwhile. A null bitmap from a failed download clears the image view.
	 */
	private void Image(final String u) {
		if (u.equalsIgnoreCase("null")) {
			InputStream inputStream2 = getResources().openRawResource(R.drawable.pic_nobody_v1);
			BitmapFactory.decodeStream(inputStream2, null, getBitmapOptions(1));
		} else {
			final int id = g_serialno;
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {
					// A sample size of 2 halves both dimensions. For example, a 400x400 photo
					// decodes as 200x200.
					return getBitmapFromURL(params[0], 2);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (id == g_serialno) SearchPic.setImageBitmap(result);
					super.onPostExecute(result);
				}

			}.execute(u);
		}
	}

	/**
	 * Decodes the stream with the given sample size and crops the result to a round bitmap. It
	 * returns null when any IOException occurs. The stream is closed and the connection dropped in
	 * finally on every path.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl, int scare) {
		Bitmap bitmap = null;
		Bitmap bitmap2 = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			bitmap2 = BitmapFactory.decodeStream(input, null, getBitmapOptions(scare));
			BitmapCircle bc = new BitmapCircle();
			bc.toRoundBitmap(bitmap2);
			bitmap = bc.toRoundBitmap(bitmap2);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	private static Bitmap getBitmapFromURL2(String imageUrl, int scare) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input, null, getBitmapOptions(scare));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * inSampleSize of n keeps every n-th pixel in each direction. For example, 2 gives a quarter
	 * of the pixels, and 1 decodes at full size.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}

	/**
	 * Writes a new row with serialNo=host, friendSerialNo=guest and status 1, then forwards the
	 * server's "isSuccess" flag together with guest to insert_friendlsit. If the request or
	 * parsing throws, nothing is forwarded and no toast appears.
	 */
	private void inertFreindList(final int host, final int guest) {

		Thread thread = new Thread(new Runnable() {

			public void run() {
				String path = new URL_Table().insertFreindList();

				FriendList friendlist = new FriendList();
				FriendListId friendlistid = new FriendListId();
				friendlistid.setFriendSerialNo(guest);
				friendlistid.setSerialNo(host);
				friendlist.setId(friendlistid);
				friendlist.setStatus(1);
				HashMap dataMap = new HashMap();
				main.getHost();
				dataMap.put("friendList", friendlist);
				// 將HashMap 裝成JsonString.
				Gson g2 = new Gson();
				String jst = g2.toJson(dataMap);

				// 若成功即回傳true.
				Bundle myBundle = new Bundle();

				try {
					String activeResult = HttpUtile.sendJsonContent(path, jst);

					boolean data = new JSONObject(activeResult).getBoolean("isSuccess");

					if (activeResult != null) {
						myBundle.putBoolean("response", data);
						myBundle.putInt("guest", guest);
					}

					Message msg = new Message();
					msg.setData(myBundle);
					insert_friendlsit.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();

	}

	private Handler insert_friendlsit = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Bundle.getBoolean returns false when the key is absent, so a bundle without
			// "response" takes the failure branch.
			boolean jsonstring = msg.getData().getBoolean("response");
			msg.getData().getInt("guest");

			try {
				if (jsonstring) {
					// Notifies the guest only after the server confirms the insert. It uses the
					// guest carried in the message rather than g_serialno, which may have changed
					// since the tap.
					sendNotificationInvited(msg.getData().getInt("guest"), main.getHostName());
					Toast.makeText(getActivity(), R.string.show_send_invitedmsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.show_send_invited, Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	};

	/**
	 * Reads the full display size in pixels, which both layout helpers use as the scale base
	 * against 720x1280.
	 */
	private void findView() {
		frame = (FrameLayout) getView().findViewById(R.id.content_frame);
		DisplayMetrics dm = new DisplayMetrics();
		main.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm_w = dm.widthPixels;
		dm_h = dm.heightPixels;
	}

	/**
	 * Scales x and width by dm_w/720, and y and height by dm_h/1280, truncating to int. For
	 * example, on a 1080x2160 screen the factors are 1.5 and 1.6875, so the 100x100 search button
	 * becomes 150x168 and is not square.
	 */
	private LayoutParams view_normal(int x, int y, int width, int height) {
		LayoutParams user = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		double getx, gety;
		getx = (double) dm_w / 720;
		gety = (double) dm_h / 1280;
		user.leftMargin = (int) ((double) x * getx);
		user.topMargin = (int) ((double) y * gety);
		user.width = (int) ((double) width * getx);
		user.height = (int) ((double) height * gety);
		return user;
	}

	/**
	 * On the same 1080x2160 screen, the 200x200 photo at (260,200) becomes 300x300 at (390,337),
	 * so it stays square.
	 */
	private LayoutParams view_circle(int x, int y, int width, int height) {
		LayoutParams user = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		double getx, gety;
		getx = (double) dm_w / 720;
		gety = (double) dm_h / 1280;
		user.leftMargin = (int) ((double) x * getx);
		user.topMargin = (int) ((double) y * gety);
		user.width = (int) ((double) width * getx);
		// height is scaled by the width factor to keep the view proportional
		user.height = (int) ((double) height * getx);
		return user;
	}

}
