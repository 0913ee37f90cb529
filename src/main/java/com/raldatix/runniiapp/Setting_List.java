/*
 * Runs the settings screen: it loads the user's profile from the server, or from the "db_runnii"
 * preferences when offline, lets the user edit name, height, weight, gender, voice and
 * notification switches, and saves them on Save or Back. Network calls run on worker threads and
 * post their results to Handler fields, whose handleMessage runs on the main thread and updates
 * the views. E-mail binding is a chain: the address is validated and checked, a verification code
 * is requested, and a second dialog compares the typed code before the account is updated.
 * Facebook binding opens a session, reads the user id and binds it only when the server reports no
 * account holding it.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.InjectionFilter;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Setting_List extends Activity {

	private EditText input_height, input_weight, input_name;
	private TextView showVoice, showNotifi, showVersion, showGender;
	private TextView tv_account, tv_binding, tv_sys, fbbound,ver;
	private TextView input_mail;
	private Button btn_save, edit_mail, privacy;
	private ToggleButton gender_Switch, voiceSwitch, notifi;

	/**
	 * Gender shown on the switch. The checked state maps to true, and the value is copied into the
	 * account and into "set_gender" at the next save.
	 */
	private boolean isMan = true;
	/**
	 * Profile from the last successful fetch. It stays null when offline or when the server
	 * returns no account, and then saves only reach local preferences.
	 */
	private Account account = null;
	private ProgressBar Progressbar;

	/**
	 * Cleared whenever name, weight, height or gender is edited.
	 */
	private boolean isSync = false;
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	private Dialog input_mail_dialog;

	private Button fb_btn;

	/**
	 * Facebook id from the last Graph "me" request. It is kept until the server reply decides
	 * whether to bind it to the account.
	 */
	private String FBID;

	private SharedPreferences db_runnii;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_list);

		// Must be assigned before findview, because findview reads the toggle states through
		// output_boolean, which uses this field.
		db_runnii = getSharedPreferences("db_runnii", 0);
		findview();
		setActionbar();
		confirm_FBbinding();
		show_privacy();

		// A null result means there is no active network. The screen is then filled from
		// preferences and the spinner is hidden, instead of waiting for a server reply.
		if (NetWorkStatus() != null) {

			API_GetAccount();
		} else {

			reload();
			show_info(R.string.show_disconnectnet);
			Progressbar.setVisibility(View.INVISIBLE);

		}

		btn_save.setText(R.string.btn_save);

		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				API_SaveAll();
			}
		});

		edit_mail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Dialog_Verification_Mail();
			}

		});

	}

	/**
	 * Gender changes only update isMan, which is stored at the next save. Voice and notification
	 * toggles are written to preferences right away.
	 */
	private OnClickListener btnlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.genderswitch:
				if (gender_Switch.isChecked()) {
					isSync = false;

					isMan = true;
				} else {
					isSync = false;

					isMan = false;
				}
				break;
			case R.id.toggleButton1:
				if (voiceSwitch.isChecked()) {
					show_info(R.string.show_voiceon);
					input_boolean("isvoice", true);
				} else {
					show_info(R.string.show_voiceoff);
					input_boolean("isvoice", false);
				}

				break;
			case R.id.toggleButton3:
				if (notifi.isChecked()) {
					input_boolean("isnotifi", true);
				} else {
					input_boolean("isnotifi", false);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each watcher clears isSync on any text change. This includes the setText calls made when
	 * server or preference data is loaded, because the watchers are attached before those calls
	 * run.
	 */
	private void listener() {
		input_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isSync = false;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isSync = false;

			}
		});

		input_weight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isSync = false;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isSync = false;

			}
		});

		input_height.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isSync = false;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isSync = false;

			}
		});

	}

	private static boolean isEmail(String email) {
		boolean flag = false;
		if (email != null && !"".equals(email)) {
			String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(email);
			flag = m.matches();
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * Returns null when no network is active, and onCreate uses that to pick the offline path.
	 */
	private NetworkInfo NetWorkStatus() {
		ConnectivityManager CM = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = CM.getActiveNetworkInfo();

		return info;
	}

	/**
	 * Reads the session token from the "account" preferences, or null if none is stored. The token
	 * is sent alongside every account fetch and update.
	 */
	private String getToken() {
		SharedPreferences data = getSharedPreferences("account", 0);

		String token = data.getString("token", null);

		return token;
	}

	/**
	 * The "host" entry is stored as a string and parsed to int. It serves as the account serial
	 * number in requests and for deciding whether an e-mail belongs to this user.
	 */
	private int getHost() {
		SharedPreferences data = getSharedPreferences("account", 0);
		String host0 = data.getString("host", "eer");
		int host_id = Integer.parseInt(host0);

		return host_id;
	}

	/**
	 * Writes to the "db_runnii" file. Passing null as the value removes the key, so a later
	 * output_String call returns its default; reload relies on this for "set_mail".
	 */
	private void input_string(String key, String string) {

		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		Editor editor = sharedata.edit();

		editor.putString(key, string);

		editor.commit();
		db_runnii.edit().putString(key, string).commit();

	}

	private String output_String(String key, String defaultValue) {

		String value = db_runnii.getString(key, defaultValue);

		return value;

	}

	private void input_boolean(String key, boolean value) {

		SharedPreferences sharedata = getSharedPreferences("db_runnii", 0);
		Editor editor = sharedata.edit();

		editor.putBoolean(key, value);
		editor.commit();
		db_runnii.edit().putBoolean(key, value).commit();

	}

	private boolean output_boolean(String key, boolean defaultValue) {

		boolean value = db_runnii.getBoolean(key, defaultValue);

		return value;

	}

	/**
	 * Fills the profile fields from local preferences, with defaults 160, 50 and "user name" when
	 * nothing is saved. It then hides the spinner, since this is the final state when no server
	 * data is available.
	 */
	private void reload() {

		input_height.setText(output_String("set_height", "160"));
		input_weight.setText(output_String("set_weight", "50"));
		input_name.setText(output_String("name", "user name"));
		if (output_String("set_mail", null) == null)
			input_mail.setText(R.string.index_fbunbound);

		else
			input_mail.setText(output_String("set_mail", null));

		gender_Switch.setChecked(output_boolean("set_gender", true));
		isMan = output_boolean("set_gender", true);
		Progressbar.setVisibility(View.INVISIBLE);

	}

	/**
	 * The click listener is attached only when no "fbid" is stored. Once an account is bound,
	 * tapping the button does nothing.
	 */
	private void confirm_FBbinding() {
		fb_btn.setBackgroundResource(R.drawable.icon_fb_2);
		if (output_String("fbid", null) != null) {

			fbbound.setText(R.string.index_fbbound);
		} else {

			fbbound.setText(R.string.index_fbunbound);

			fb_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					taken();

				}
			});
		}
	}

	/**
	 * The dialog is kept in a field so that the code dialog can close it after a successful
	 * verification.
	 */
	private void Dialog_Verification_Mail() {
		input_mail_dialog = new Dialog(Setting_List.this, R.style.TANCStyle);

		input_mail_dialog.setContentView(R.layout.dialog_input_small_mail);

		final EditText input = (EditText) input_mail_dialog
				.findViewById(R.id.input);
		Button send = (Button) input_mail_dialog.findViewById(R.id.button2);
		Button unbinding = (Button) input_mail_dialog.findViewById(R.id.button3);
		TextView title = (TextView) input_mail_dialog.findViewById(R.id.title);

		title.setText(R.string.title_email_verifi);

		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field is ignored silently. A non-empty address that fails isEmail shows
				// an error toast.
				if (!input.getText().toString().equalsIgnoreCase("")) {

					if (isEmail(input.getText().toString())) {

						// The filter runs only after validation, so the address checked by isEmail
						// is the unfiltered text.
						InjectionFilter f = new InjectionFilter();
						String str = f.filter(input.getText().toString());

						API_ConfirmIdentification(str);

					} else {

						show_info(R.string.show_mail_err);

					}
				}

			}
		});

		// Clears the identification on the cached account, uploads it, removes "set_mail" from
		// preferences and blanks the label.
		unbinding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				account.setIdentification(null);
				API_UpDateAccount_new(account);
				input_string("set_mail", null);
				input_mail.setText("");
				input_mail_dialog.cancel();

			}
		});

		input_mail_dialog.show();

	}

	/**
	 * Verifies the code locally by comparing the typed text with the password returned by the
	 * server, so no further request is made to confirm it.
	 */
	private void Dialog_Verification_Code(final String password,
			final int serialNo, final String identification) {
		final Dialog dialog = new Dialog(Setting_List.this, R.style.TANCStyle);

		dialog.setContentView(R.layout.dialog_input_small_password);

		final EditText input = (EditText) dialog.findViewById(R.id.input);
		Button confirm = (Button) dialog.findViewById(R.id.button2);
		Button resend = (Button) dialog.findViewById(R.id.resend);
		Button change = (Button) dialog.findViewById(R.id.back);
		TextView title = (TextView) dialog.findViewById(R.id.title);

		title.setText(R.string.title_confirm_password);
		change.setText(R.string.btn_goback);
		confirm.setText(R.string.btn_confirm);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Input of two characters or fewer is ignored without feedback. Otherwise the
				// comparison ignores case, so typing "ab12" matches a code of "AB12".
				if (input.getText().toString().length() > 2) {

					if (input.getText().toString().equalsIgnoreCase(password)) {

						// Saves the mail locally first, then closes both dialogs and uploads the
						// updated account.
						input_string("set_mail", identification);

						if (identification == null)
							input_mail.setText(R.string.index_fbunbound);
						else
							input_mail.setText(identification);

						input_mail_dialog.cancel();
						dialog.cancel();
						account.setIdentification(identification);
						API_UpDateAccount_new(account);
						show_info(R.string.cont_verifi_seccuss);

					} else {

						show_info(R.string.show_password_err);

					}

				}

			}
		});

		resend.setText(R.string.btn_resend);

		// Both this button and the back button only close the code dialog, which leaves the mail
		// dialog open so the user can send the address again.
		resend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});

		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});

		dialog.show();

	}

	private void show_privacy() {

		privacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://www.fitapp.example/privacy");

				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);

			}
		});

	}

	/**
	 * Back saves, then finishes with RESULT_OK. Returning true consumes the key, so the default
	 * back handling does not also run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			API_SaveAll();
			to_main();
			r = true;

		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	/**
	 * Returns an empty result intent with RESULT_OK to the caller.
	 */
	private void to_main() {
		Intent intent = new Intent();
		Setting_List.this.setResult(RESULT_OK, intent);
		Setting_List.this.finish();

	}

	private void show_info(int string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT)
				.show();
	}

	// API

	private void API_GetAccount() {

		// Posts the serial number and token, then reads the "account" field. The org.json
		// getString call returns the text "null" for a JSON null, which is treated the same as a
		// missing account.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String path, jst;
				URL_Table urlTable = new URL_Table();
				path = urlTable.getAccountbyIDwithToken();
				HashMap<String, Object> guest = new HashMap<String, Object>();
				guest.put("serialNo", getHost());

				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("account", guest);
				data.put("token", getToken());

				Gson g = new Gson();

				jst = g.toJson(data);

				Bundle myBundle = new Bundle();
				try {

					String data1 = HttpUtile.sendJsonContent(path, jst);

					JSONObject s1 = new JSONObject(data1);
					String s5 = s1.getString("account");

					// A "null" response makes mHandler_account fall back to reload.
					if (s5.equals("null"))
						myBundle.putString("response", "null");
					else {
						myBundle.putString("response", s5);
					}

					Message msg = new Message();

					msg.setData(myBundle);

					mHandler_account.sendMessage(msg);

				} catch (Exception e) {

					// Any network or parse failure also sends "null", so the screen still leaves
					// its loading state through reload.
					e.printStackTrace();
					Message msg = new Message();
					myBundle.putString("response", "null");
					msg.setData(myBundle);
					mHandler_account.sendMessage(msg);
				}

			}
		});
		thread.start();
	}

	/**
	 * Empty fields are skipped, both locally and on the account. For example, with height "175"
	 * the account gets 175 and "set_height" gets "175", while an empty weight keeps its old
	 * values.
	 */
	private void API_SaveAll() {

		if (!input_name.getText().toString().matches("")) {
			InjectionFilter f = new InjectionFilter();
			String str = f.filter(input_name.getText().toString());

			if (account != null)
				account.setName(str);
			input_string("name", str);
		}
		if (!input_height.getText().toString().matches("")) {
			if (account != null)
				account.setHeight(Integer.parseInt(input_height.getText()
						.toString()));
			input_string("set_height", input_height.getText().toString());
		}
		if (!input_weight.getText().toString().matches("")) {
			if (account != null)
				account.setWeight(Integer.parseInt(input_weight.getText()
						.toString()));
			input_string("set_weight", input_weight.getText().toString());
		}

		// Gender is always saved locally. The server update only happens when a fetched account
		// exists.
		input_boolean("set_gender", isMan);
		if (account != null) {
			account.setGender(isMan);

			API_UpDateAccount(account);
		}

	}

	/**
	 * When an account is returned, it is cached, shown in the views and mirrored into preferences.
	 * A "null" response restores the screen from preferences instead.
	 */
	private Handler mHandler_account = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");

			boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");

			try {

				if (!equalsIgnoreCase) {// have account

					Gson gson = new Gson();
					Account info = gson.fromJson(jsonstring, Account.class);
					account = info;
					input_height.setText(Integer.toString(info.getHeight()));
					input_weight.setText(Integer.toString(info.getWeight()));
					input_name.setText(info.getName());
					gender_Switch.setChecked(info.getGender());
					// With no identification, the label shows the unbound hint and "set_mail" is
					// removed, so the next offline reload shows the same state.
					if (info.getIdentification() == null) {
						input_mail.setHint(R.string.index_fbunbound);
						input_string("set_mail", null);
					} else {

						input_mail.setText(info.getIdentification());
						input_string("set_mail", info.getIdentification());

					}

					isMan = info.getGender();
					input_string("set_height",
							Integer.toString(info.getHeight()));
					input_string("set_weight",
							Integer.toString(info.getWeight()));
					input_string("name", info.getName());
					input_boolean("set_gender", info.getGender());

					Progressbar.setVisibility(View.INVISIBLE);
				} else {
					reload();
				}

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

		}
	};

	/**
	 * Shows a success or failure toast for an account update and hides the spinner.
	 */
	private Handler mHandler_update = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages sent with sendEmptyMessage carry no "response" key, so getBoolean returns
			// false and the failure toast appears.
			boolean input = msg.getData().getBoolean("response");

			try {

				if (input) {
					show_info(R.string.show_updatesuccess);

				} else
					show_info(R.string.show_updatefail);

				Progressbar.setVisibility(View.INVISIBLE);

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

		}
	};

	/**
	 * Serializes the account on the calling thread before the worker starts. Edits to the account
	 * after this call are therefore not part of the request.
	 */
	private void API_UpDateAccount(final Object value) {

		HashMap<String, Object> data = new HashMap<String, Object>();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.create();
		data.put("account", value);
		data.put("token", getToken());
		final String jsonString = gson.toJson(data);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				URL_Table url = new URL_Table();
				String path = url.upDateAccountwithToken();

				try {

					String result = HttpUtile.getHtmlByPost(path, jsonString);

					JSONObject s1;

					s1 = new JSONObject(result);
					// The server's "isSuccess" flag decides which toast mHandler_update shows.
					boolean data = s1.getBoolean("isSuccess");
					Bundle myBundle = new Bundle();
					if (result != null) {

						myBundle.putBoolean("response", data);

					}
					Message msg = new Message();

					msg.setData(myBundle);

					mHandler_update.sendMessage(msg);

				} catch (Exception e) {
					// Any exception, including a failed parse, is reported as a failed update.
					mHandler_update.sendEmptyMessage(0);
				}

			}
		});

		thread.start();

	}

	/**
	 * A true "ishost" means the address is already bound to this user's own serial number; false
	 * means another account holds it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean ishost = msg.getData().getBoolean("ishost");

			if (ishost) {
				show_info(R.string.index_fbbound);
			} else
				show_info(R.string.show_bounded);

		}
	};

	/**
	 * Asks the server whether any account already uses this address. Only a free address leads on
	 * to a verification-code request.
	 */
	private void API_ConfirmIdentification(String identification) {
		final String identification2 = identification;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String path;
				URL_Table urlTable = new URL_Table();
				path = urlTable.confirmIdentification();

				Gson g = new Gson();

				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("identification", identification2);
				String str = g.toJson(data);

				Bundle myBundle = new Bundle();

				try {

					String data1 = HttpUtile.getHtmlByPost(path, str);

					JSONObject s1;

					s1 = new JSONObject(data1);

					String s5 = s1.getString("account");

					// No account holds the address, so a new Account carrying this user's serial
					// number and the address is sent to request a code.
					if (s5.equals("null")) {
						Account newAccount = new Account();
						newAccount.setSerialNo(getHost());
						newAccount.setIdentification(identification2);
						API_getVerificationCode(newAccount);

					} else {

						try {

							Gson gson = new Gson();
							Account info = gson.fromJson(s5, Account.class);

							// Compares the owner's serial number with this user's to choose which
							// toast mHandler shows.
							if (info.getSerialNo() == getHost()) {
								myBundle.putBoolean("ishost", true);
							} else {
								myBundle.putBoolean("ishost", false);
							}
							Message msg = new Message();

							msg.setData(myBundle);

							mHandler.sendMessage(msg);

						} catch (Exception e) {
							System.out.println(e.getMessage());
						}

					}
				} catch (Exception e) {

					e.printStackTrace();

				}

			}
		});// end_thread

		thread.start();

	}

	/**
	 * Failures are only logged, so no message is posted and no code dialog opens.
	 */
	private void API_getVerificationCode(final Account account) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String path;
				URL_Table urlTable = new URL_Table();
				path = urlTable.getVerificationCode();

				Gson g = new Gson();
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("account", account);
				String str = g.toJson(data);

				Bundle myBundle = new Bundle();

				try {

					String data1 = HttpUtile.getHtmlByPost(path, str);

					JSONObject s1;

					s1 = new JSONObject(data1);

					// The "result" field is expected to hold an Account in JSON, including the
					// password that the code dialog compares against.
					String s5 = s1.getString("result");

					if (data1 != null)
						myBundle.putString("response", s5);
					else
						myBundle.putString("response", "null");

					Message msg = new Message();

					msg.setData(myBundle);

					mHandler_getVerification.sendMessage(msg);

				} catch (Exception e) {

					e.printStackTrace();

				}

			}
		});// end_thread

		thread.start();

	}

	/**
	 * Parses the account from the response and opens the code dialog with its password, serial
	 * number and identification. A "null" response does nothing.
	 */
	private Handler mHandler_getVerification = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String response = msg.getData().getString("response");

			if (!response.equals("null")) {

				try {

					show_info(R.string.show_password_send);

					Gson gson = new Gson();
					Account accountData = gson
							.fromJson(response, Account.class);
					Dialog_Verification_Code(accountData.getPassword(),
							accountData.getSerialNo(),
							accountData.getIdentification());

				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

			}

		}
	};

	/**** Facebook *****/

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the login result to the active Facebook session so that its open callback can
		// finish.
		super.onActivityResult(requestCode, resultCode, data);

		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

	}

	/**
	 * Opens the Facebook session, showing the login UI if needed. Once it is open, a Graph "me"
	 * request fetches the user id.
	 */
	public void taken() {

		Session.openActiveSession(Setting_List.this, true,
				new Session.StatusCallback() {

					@Override
					public void call(Session session, SessionState state,
							Exception exception) {

						// The callback may run for states other than opened; only an open session
						// issues the "me" request.
						if (session.isOpened()) {

							Request.newMeRequest(session,
									new Request.GraphUserCallback() {

										@Override
										public void onCompleted(GraphUser user,
												Response response) {

											// The id is stored in FBID before the server check,
											// because mHandler_list reads FBID when it binds the
											// account.
											if (user != null) {

												getfbid(user.getId());
												API_confirmFBaccount(user
														.getId());

											}
										}

									}).executeAsync();
						}
					}
				});

	}

	private void getfbid(String fbId) {

		FBID = fbId;

	}

	/*
	 * Send fb id to the server to check whether it has been bound */
	private void API_confirmFBaccount(final String fb) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String path;
				URL_Table urlTable = new URL_Table();
				path = urlTable.confirmByFBId();

				Account account = new Account();
				account.setFbIdentification(fb);
				Gson g = new Gson();

				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("account", account);

				String fb_id = g.toJson(data);

				Bundle myBundle = new Bundle();

				try {

					String data1 = HttpUtile.getHtmlByPost(path, fb_id);

					JSONObject s1;

					s1 = new JSONObject(data1);

					// A JSON null here means no account holds this Facebook id, which
					// mHandler_list reads as "free to bind".
					String s5 = s1.getString("account");

					if (data1 != null)
						myBundle.putString("response", s5);
					else
						myBundle.putString("response", "null");

					Message msg = new Message();

					msg.setData(myBundle);

					mHandler_list.sendMessage(msg);

				} catch (Exception e) {

					e.printStackTrace();

				}

			}
		});// end_thread

		thread.start();

	}

	/**
	 * A "null" response binds FBID to the cached account, uploads it, saves "fbid" locally and
	 * marks the label as bound. Any other response shows that the id is already bound elsewhere.
	 */
	private Handler mHandler_list = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String response = msg.getData().getString("response");
			if (response.equals("null")) {
				account.setFbIdentification(FBID);
				API_UpDateAccount_new(account);

				input_string("fbid", FBID);
				fbbound.setText(R.string.index_fbbound);

			}

			else
				try {

					show_info(R.string.show_bounded);

				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

		}
	};

	/**
	 * Sends the same update request as API_UpDateAccount but with a different date format. It
	 * ignores the response and only reports failure when an exception is thrown.
	 */
	private void API_UpDateAccount_new(final Object value) {

		HashMap<String, Object> data = new HashMap<String, Object>();

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		data.put("account", value);
		data.put("token", getToken());
		final String jsonString = gson.toJson(data);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				URL_Table url = new URL_Table();
				String path = url.upDateAccountwithToken();

				try {

					// A successful post shows no toast.
					HttpUtile.getHtmlByPost(path, jsonString);

				} catch (Exception e) {
					mHandler_update.sendEmptyMessage(0);
				}

			}
		});

		thread.start();

	}

	/**
	 * Binds views and labels, and shows the spinner until account data or the offline reload hides
	 * it.
	 */
	private void findview() {
		fbbound = (TextView) findViewById(R.id.facebook);
		
		ver = (TextView) findViewById(R.id.ver2);
		input_height = (EditText) findViewById(R.id.editText2);
		input_height.setHint(R.string.index_height);
		input_weight = (EditText) findViewById(R.id.editText3);
		input_weight.setHint(R.string.index_weight);
		input_name = (EditText) findViewById(R.id.editText1);
		input_mail = (TextView) findViewById(R.id.mailedit);
		input_mail.setHint("e-mail");
		input_name.setHint(R.string.index_name);
		privacy = (Button) findViewById(R.id.privacy);
		voiceSwitch = (ToggleButton) findViewById(R.id.toggleButton1);
		gender_Switch = (ToggleButton) findViewById(R.id.genderswitch);
		notifi = (ToggleButton) findViewById(R.id.toggleButton3);
		edit_mail = (Button) findViewById(R.id.change_mail);
		fb_btn = (Button) findViewById(R.id.fbbtn);
		Progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		btn_save = (Button) findViewById(R.id.save);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Progressbar.setVisibility(View.VISIBLE);
		
		ver.setText(new Lang().versionReal());
		showGender = (TextView) findViewById(R.id.textView2);
		showNotifi = (TextView) findViewById(R.id.notifitext);

		showVoice = (TextView) findViewById(R.id.textView5);

		showVersion = (TextView) findViewById(R.id.ver1);
	

		showGender.setText(R.string.index_gender);
		showVoice.setText(R.string.index_voice);
		privacy.setText(R.string.label_privacy);
		showVersion.setText(R.string.index_ver);

		showNotifi.setText(R.string.index_notification);

		tv_account = (TextView) findViewById(R.id.user);
		tv_sys = (TextView) findViewById(R.id.sys);
		tv_binding = (TextView) findViewById(R.id.bounding);

		tv_account.setText(R.string.index_userinfo);
		tv_sys.setText(R.string.index_syssetting);
		tv_binding.setText(R.string.index_account_bounded);
		// All three toggles share btnlistener, which switches on the view id.
		voiceSwitch.setOnClickListener(btnlistener);
		gender_Switch.setOnClickListener(btnlistener);
		notifi.setOnClickListener(btnlistener);

		// Voice and notifications default to on when nothing has been saved.
		notifi.setChecked(output_boolean("isnotifi", true));
		voiceSwitch.setChecked(output_boolean("isvoice", true));
		listener();
	}

	/**
	 * Installs a custom action-bar layout with a title and a back button. The layout's other
	 * buttons are only restyled.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title_couple);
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
		Button button = (Button) getActionBar().getCustomView().findViewById(
				R.id.go2);
		title.setText(R.string.title_setting);
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		// Behaves like the hardware back key: it saves, then returns RESULT_OK.
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				API_SaveAll();
				to_main();

			}
		});
	}

}
