/*
 * Lets the user attach an uploaded picture and a note to an achievement passed in as JSON, save
 * it, and then set the linked mission's status to 4. The picture goes from the gallery through the
 * system crop activity into tempFile2. There it is decoded, base64-encoded and posted to Imgur on
 * a worker thread, and the returned link reaches img_url through mHandler_test. Saving posts the
 * achievement with the stored token. On success the achieve handler starts a mission lookup, posts
 * the changed record back, and update_missioninfo then closes the screen. Network calls run on
 * plain threads and report back through Handler fields, which make the view changes on the main
 * thread.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.RealPathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Setting_achieve_mission extends Activity {

	private TextView event;
	private EditText note;
	private Button btn_img, cancel;
	private int type = 1;
	private int langIs;
	private Lang lang;

	private TextView Idate, Iloc, Iimg, Icategory, addphoto;
	private TextView achieveItem2, showpublic, show_date;
	private HashMap<String, Object> runningResult;
	private ImageView img;
	private String title = " ";
	private Achievements newachieve1;

	private ProgressBar progress;

	private Button save;
	/**
	 * Imgur link of the latest successful upload. It stays null until then, and the save button
	 * refuses to submit while it is null.
	 */
	private String img_url = null;
	private boolean publicImg = true;
	private int missionNod;
	/**
	 * Set once the insert reports success, so later save presses skip the insert and do not post
	 * the same achievement again.
	 */
	private boolean achieveSaved = false;
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	/**
	 * File the crop activity writes its JPEG to in getPic. The CHOOSE_BIG_PICTURE case reads it
	 * back and deletes it after handing the bitmap to updateImage.
	 */
	private File tempFile2 = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	/* 請求識別碼 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍攝照片
	/**
	 * Request codes route onActivityResult. Gallery picks go to the cropper, PHOTO_CUT returns the
	 * bitmap inline in the extras, and CHOOSE_BIG_PICTURE returns it through tempFile2.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 從相簿中選擇
	private static final int PHOTO_CUT = 3;
	private static final int CHOOSE_BIG_PICTURE = 4;
	/**
	 * Receives the insertAchieve outcome on the main thread. An exception in the post thread
	 * arrives as an empty message, whose bundle has no "response", so the null branch below
	 * handles it.
	 */
	private Handler achieve = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");
			// No response at all means the request itself failed.
			if (jsoninfo == null) {
				Toast.makeText(Setting_achieve_mission.this.getApplicationContext(),
						R.string.show_updatefail, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject jsonobj = new JSONObject(jsoninfo);
				// getBoolean throws when the reply is not JSON with a boolean isSuccess. That
				// includes the "null" text sent for an empty reply, and such replies end in the
				// empty catch with no toast.
				Boolean data = jsonobj.getBoolean("isSuccess");

				if (!data) {
					// A false flag leaves achieveSaved unset, so the next save press tries the
					// insert again.
					Toast.makeText(Setting_achieve_mission.this.getApplicationContext(),
							R.string.show_record_used, Toast.LENGTH_SHORT)
							.show();
				} else {
					achieveSaved = true;
					GetMissionInfoforAchievements();
				}
			} catch (Exception e) {
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_achieve2);
		// Order matters: findView reads lang and langIs for the achieveItem2 label, and
		// GetParameter writes into views that findView looks up.
		lang = new Lang();
		langIs = get_Lang();
		findView();
		GetParameter();
		GA("Setting_achieve_running");

		save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				if (img_url == null) {
					Toast.makeText(Setting_achieve_mission.this.getApplicationContext(),
							R.string.show_img, Toast.LENGTH_SHORT).show();
				} else if (achieveSaved) {
					// The mission lookup starts only after the insert reports success. Once the
					// achievement is saved, a later press repeats only the mission lookup.
					GetMissionInfoforAchievements();
				} else {
					// The note is read at each press, so edits made before a retry are sent.
					insertAchieve(note.getText().toString());
				}
			}
		});

	}

	private void GetParameter() {
		Intent it = getIntent();
		// Requires the launching intent to carry the achievement JSON under "achieve". Each Gson
		// instance in this class uses the same date pattern, so dates go back to the server in the
		// same form from insertAchieve.
		Bundle bundle = it.getExtras();
		String ahi = bundle.getString("achieve");

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		newachieve1 = gson.fromJson(ahi, Achievements.class);

		GMTTranfer tranfer = new GMTTranfer();

		Calendar day = tranfer.showDateFromGMT(newachieve1.getId().getTimes());

		int d = day.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, hence the +1. A MONTH of 2 gives m = 3, which the padding
		// below turns into "03/". A day of 7 becomes "07 ", so the label reads year/03/07 followed
		// by a space.
		int m = day.get(Calendar.MONTH) + 1;
		int y = day.get(Calendar.YEAR);
		day.get(Calendar.HOUR);
		
		event.setText(newachieve1.getTitle());
		
		String month;

		if (m < 10)
			month = "0" + m + "/";
		else
			month = m + "/";

		String date;
		if (d < 10)
			date = "0" + d + " ";
		else
			date = d + " ";

		show_date.setText(y + "/" + month + date);

	}

	/**
	 * Session token from the "account" preferences, or null when none is stored. Both write calls
	 * send it.
	 */
	private String getToken() {
		SharedPreferences sharedPreferences = getSharedPreferences("account",
				Context.MODE_PRIVATE); // 私有資料
		String token = sharedPreferences.getString("token", null);
		return token;

	}

	/**
	 * Builds names of the form IMG_, then eight date digits, an underscore, six time digits and
	 * .jpg, in the default time zone.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Each call creates a new tracker for a fixed property id and sends one screen-view hit under
	 * screenName.
	 */
	private void GA(String screenName) {
		Tracker mTracker;

		// Create a tracker for the analytics property.
		mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");

		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Language index from the "db_runnii" preferences, or 0 when unset. It is passed to Lang to
	 * choose label text.
	 */
	private int get_Lang() {
		/* 讀取session */
		SharedPreferences preferences = this.getSharedPreferences("db_runnii",
				this.MODE_PRIVATE);
		/* 讀取session的資料 */
		int Langis = preferences.getInt("lang", 0);
		return Langis;
	}

	/**
	 * Returns the "host" preference, or "eer" when absent. GetMissionInfoforAchievements parses it
	 * as an integer account serial, so it must hold digits there.
	 */
	private String getHost() {
		SharedPreferences sharedPreferences = getSharedPreferences("account",
				Context.MODE_PRIVATE); // 私有資料
		String host0 = sharedPreferences.getString("host", "eer");

		return host0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Copies the uploaded link and the note into the parsed achievement, wraps it with the token,
	 * and posts it off the main thread. The reply always goes to the achieve handler: a null reply
	 * as the text "null", an exception as an empty message.
	 */
	private void insertAchieve(String note) {

		newachieve1.setImageUrl(img_url);
		newachieve1.setNote(note);
		final Gson gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("achievements", newachieve1);
		dataMap.put("token", getToken());
		// Serialized on the calling thread before the worker starts, so later changes to
		// newachieve1 do not alter this request.
		final String jsonString = gson.toJson(dataMap);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				URL_Table uTable = new URL_Table();
				String path = uTable.insertAchievewithToken();

				try {
					Bundle myBundle = new Bundle();
					String result;
					result = HttpUtile.getHtmlByPost(path, jsonString);

					if (result != null) {
						myBundle.putString("response", result);
					} else {
						myBundle.putString("response", "null");
					}

					Message msg = new Message();
					msg.setData(myBundle);
					achieve.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					achieve.sendEmptyMessage(0);
				}
			}
		});

		thread.start();

	}

	/**
	 * Besides binding views and setting fixed labels, this installs the action bar and the cancel
	 * and picture listeners. The save listener is added later, in onCreate.
	 */
	private void findView() {
		show_date = (TextView) findViewById(R.id.date2);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		event = (TextView) findViewById(R.id.editText1);
		note = (EditText) findViewById(R.id.note1);
		note.setHint(R.string.hint_input);
		btn_img = (Button) findViewById(R.id.pic4);
		Icategory = (TextView) findViewById(R.id.item);
		Iloc = (TextView) findViewById(R.id.title);

		Idate = (TextView) findViewById(R.id.date);

		save = (Button) findViewById(R.id.save);
		img = (ImageView) findViewById(R.id.pic3);

		achieveItem2 = (TextView) findViewById(R.id.competit);

		cancel = (Button) findViewById(R.id.cancel);
		addphoto = (TextView) findViewById(R.id.addnew);
		Iimg = (TextView) findViewById(R.id.img);

		// Hidden until an image is chosen. getPic and startPhotoZoom show it, and mHandler_test
		// hides it when an upload ends.
		progress.setVisibility(View.INVISIBLE);

		setActionbar();

		save.setText(R.string.btn_save);

		Icategory.setText(R.string.label_edit_icategory);

		Iimg.setText(R.string.label_edit_img);

		addphoto.setText(R.string.label_edit_add);
		Iloc.setText(R.string.label_edit_event);

		Idate.setText(R.string.label_edit_date);

		cancel.setText(R.string.btn_cancel);
		achieveItem2.setText(lang.achieveItem6(langIs));

		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn_img.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// 從相簿中選擇圖片
				Intent intent = new Intent();
				// ACTION_GET_CONTENT with an image type lets a picker app return a Uri, which is
				// handled under PHOTO_REQUEST_GALLERY.
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

			}
		});
	}

	/**
	 * Replaces the action bar with a custom layout. It has a title on a fixed RGB background, a
	 * back button that finishes the activity, and a go button with the noimg background and no
	 * listener.
	 */
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView().findViewById(
				R.id.go);
		title.setText(R.string.title_newachieve);
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);
		back_btn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Setting_achieve_mission.this.finish();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The case is chosen by request code. In the gallery and crop cases, a null data intent
		// ends the case without work.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			startPhotoZoom(Uri.fromFile(tempFile));
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				// 得到圖片的全路徑

				if (Build.VERSION.SDK_INT < 11) {
					// Each API range uses its own RealPathUtil lookup to turn the picked Uri into
					// a file path, which is wrapped as a file Uri for the cropper.
					String srcPath = RealPathUtil.getRealPathFromURI_BelowAPI11(
							this, data.getData());
					Uri uri = Uri.fromFile(new File(srcPath));

					getPic(uri);
				}

				// SDK >= 11 && SDK < 19
				else if (Build.VERSION.SDK_INT < 19) {
					String srcPath = RealPathUtil.getRealPathFromURI_API11to18(
							this, data.getData());
					Uri uri = Uri.fromFile(new File(srcPath));

					getPic(uri);
				}
				// SDK >= 19 (4.4)
				else {
					// On API 19 and above, a failed path lookup falls back to handing the picker's
					// own Uri to the cropper.
					try {
						String srcPath = RealPathUtil.getRealPathFromURI_API19(
								this, data.getData());
						Uri uri = Uri.fromFile(new File(srcPath));
						getPic(uri);
					} catch (Exception e) {
						Uri uri = data.getData();
						getPic(uri);
					}
				}

			}

			break;

		case PHOTO_CUT:// 這是得到剪裁之後的圖片
			if (data != null) {
				sentPicToNext(data);
			}
			break;
		case CHOOSE_BIG_PICTURE:
			if (data != null) {
				// The image is read from tempFile2, where getPic told the cropper to write. The
				// data intent only signals that the crop finished.
				ContentResolver cr = this.getContentResolver();
				// tempFile2 為剪裁後輸出的圖片
				if (Uri.fromFile(tempFile2) != null) {
					try {
						InputStream in = cr.openInputStream(Uri.fromFile(tempFile2));
						Bitmap bitmap;
						try {
							// The stream is closed in finally even if decoding throws.
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							try {
								in.close();
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
						}
						updateImage(bitmap);
						// The file can be removed at once, because updateImage has already encoded
						// the bitmap into a string before it starts its thread.
						tempFile2.delete();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/* 調用系統裁剪圖片的功能 */
	private void startPhotoZoom(Uri uri) {

		// The progress bar is hidden again only in mHandler_test, once the upload finishes.
		progress.setVisibility(View.VISIBLE);
		// With return-data set to true, the cropper puts the 600x600 bitmap in the result extras
		// under "data", and sentPicToNext reads it in the PHOTO_CUT case.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// 剪裁框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 剪裁後產生的圖片的大小
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_CUT);
	}

	/**
	 * Asks the cropper for a square 600x600 JPEG written to tempFile2 rather than returned inline,
	 * so the image does not travel in the result intent. The reply arrives as CHOOSE_BIG_PICTURE.
	 */
	private void getPic(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(tempFile2));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
		progress.setVisibility(View.VISIBLE);
	}

	/* 上傳剪裁過的圖片 */
	private void sentPicToNext(Intent picdata) {
		// Nothing is uploaded when the result carries no extras.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			try {

				updateImage(photo);

				tempFile.delete();
			} catch (Exception e) {

				e.getStackTrace();

			}
		}
	}

	/**
	 * Encodes the bitmap on the calling thread and uploads it on a worker. Either the link or the
	 * "null" text reaches mHandler_test.
	 */
	public void updateImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 80 has no effect and the full-size bitmap is
		// encoded.
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
		byte[] appicon = baos.toByteArray();
		String imageString = new String(Base64.encodeToString(appicon,
				Base64.DEFAULT));

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String path = "https://api.imgur.com/3/upload.json";
				String imgur_id = getText(R.string.imgur_key).toString();
				Bundle myBundle = new Bundle();

				// Any failure in the upload or in parsing its reply is caught, and the "null"
				// sentinel is sent. The progress bar is then hidden, and img_url keeps its old
				// value.
				try {
					String result = HttpUtile.image(path, imgur_id,
							imageString);

					// The link is taken from the reply's data object. A reply without data.link
					// throws here and takes the catch path.
					JSONObject json = new JSONObject(result);
					String data = json.getString("data");
					JSONObject json1 = new JSONObject(data);
					String data2 = json1.getString("link");

					if (result != null) {
						myBundle.putString("response", data2);
					} else {
						myBundle.putString("response", "null");
					}

					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_test.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					Bundle errBundle = new Bundle();
					errBundle.putString("response", "null");
					Message errMsg = new Message();
					errMsg.setData(errBundle);
					mHandler_test.sendMessage(errMsg);
				}

			}
		});
		thread.start();

	}

	/**
	 * Runs on the main thread with the upload outcome. The text "null" means failure, and any
	 * other text is the image link.
	 */
	private Handler mHandler_test = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsoninfo = msg.getData().getString("response");

			if (jsoninfo.equalsIgnoreCase("null")) {
				progress.setVisibility(View.INVISIBLE);
				Toast.makeText(Setting_achieve_mission.this.getApplicationContext(),
						R.string.show_updatefail, Toast.LENGTH_SHORT).show();
			} else {
				try {
					// userpic only starts an async download for the preview. img_url is set after
					// it, and that lets the save button proceed.
					userpic(jsoninfo);
					progress.setVisibility(View.INVISIBLE);
					img_url = jsoninfo;
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Shows the preview. The text "null" loads the bundled noimg drawable; any other value is
	 * downloaded on an AsyncTask and set on the main thread in onPostExecute.
	 */
	private void userpic(String imageUrl) {

		if (imageUrl.equalsIgnoreCase("null")) {
			InputStream imagecigar = this.getResources().openRawResource(
					R.drawable.noimg);
			Bitmap bg = BitmapFactory.decodeStream(imagecigar, null,
					getBitmapOptions(2));
			img.setImageBitmap(bg);
		} else {
			new AsyncTask<String, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(String... params) {
					String url = params[0];
					return getBitmapFromURL(url);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					// result is null when the download or decode failed, and that clears the image
					// view.
					img.setImageBitmap(result);
					super.onPostExecute(result);
				}

			}.execute(imageUrl);
		}
	}

	/**
	 * Fetches and decodes in one pass at half size. It returns null on an IO error and disconnects
	 * any connection it opened.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(input, null,
						getBitmapOptions(2));
			} finally {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * An inSampleSize of 2 keeps every second pixel in each direction, so a 600x600 crop decodes
	 * to 300x300, a quarter of the memory.
	 */
	public static Options getBitmapOptions(int scale) {
		Options options = new Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}

	/**
	 * Closes the activity only when the mission update reported true. getBoolean returns false for
	 * a missing key, so replies without a flag leave the screen open.
	 */
	private Handler update_missioninfo = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean jsonstring = msg.getData().getBoolean("response");
			if (jsonstring != false) {
				finish();
			}
		}
	};

	/**
	 * Looks up the mission tied to this achievement, sets status 4 on the returned record and
	 * hands it to updateMissionInfo. Failures are only logged, so a later save press repeats this
	 * step.
	 */
	private void GetMissionInfoforAchievements() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.getMissionInfo();
				MissionInfo missioninfo = new MissionInfo();
				MissionInfoId missioninfoid = new MissionInfoId();
				missioninfoid.setMissionNo(newachieve1.getMissionNo());
				// The lookup key pairs the achievement's mission number with the account serial
				// kept as text under "host".
				missioninfoid.setAccountSerialNo(Integer.parseInt(getHost()));
				missioninfo.setId(missioninfoid);

				HashMap dataMap = new HashMap();

				dataMap.put("missionInfo", missioninfo);

				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				String jst = g.toJson(dataMap);

				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);

					JSONObject json = new JSONObject(jsonString);
					String data = json.getString("missionInfo");

					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					MissionInfo missionInfo = gson.fromJson(data,
							MissionInfo.class);
					// Status 4 is set on the fetched copy, so the update sends the record's other
					// fields back as they came.
					missionInfo.setStatus(4);

				updateMissionInfo(missionInfo);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		thread.start();
	}
	
	/**
	 * Posts the changed record with the session token on its own thread and passes isSuccess to
	 * update_missioninfo. Exceptions are logged, and then no message is sent.
	 */
	private void updateMissionInfo(final MissionInfo missionInfo) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				URL_Table url = new URL_Table();
				Bundle myBundle = new Bundle();
				String path = url.updateMissionInfowithToken();

				HashMap dataMap = new HashMap();
				dataMap.put("missionInfo", missionInfo);
				dataMap.put("token", getToken());
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				String jst = g.toJson(dataMap);
				try {
					String jsonString = HttpUtile.getHtmlByPost(path, jst);
					JSONObject json = new JSONObject(jsonString);
					boolean data = json.getBoolean("isSuccess");

					if (jsonString != null) {
						myBundle.putBoolean("response", data);
					}
					Message msg = new Message();
					msg.setData(myBundle);
					update_missioninfo.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		thread.start();
	}
}
