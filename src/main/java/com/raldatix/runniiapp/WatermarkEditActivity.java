/*
 * Lets the user lay run-based or downloaded overlays over a picked photo and saves the result. At
 * creation it makes the preview square, fills the theme grid with three fixed images, builds three
 * matching ThemeInfo overlays from the run passed in as JSON, fetches sticker URLs on a background
 * thread and opens the gallery. The picked image goes through a crop activity into tempFile2 and
 * becomes the preview picture. Tapping a grid cell toggles that theme or sticker on the preview.
 * Saving asks the preview for a bitmap, which returns through onWatermarkSaveToBitmap, is stored
 * Base64 in shared preferences, and the activity finishes with RESULT_OK.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.CodeMapping;
import com.raldatix.bean.RunningInfo;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.EditPicView;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.RealPathUtil;
import com.raldatix.model.ThemeInfo;
import com.raldatix.model.UnitTrans;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the preview's watermark listener, so the bitmap built by saveBitmap comes back through
 * onWatermarkSaveToBitmap.
 */
public class WatermarkEditActivity extends Activity implements
		EditPicView.OnWatermarkListener {
	private static final String LOG_TAG = "water_watermarkedit";

	/**
	 * Alignment codes passed to ThemeInfo.addTextObj for each text overlay.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to pick the
	 * branch that handles the returned image.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_CUT = 3;// 结果
	private final static int CHOOSE_BIG_PICTURE = 4;// 选择大图

	/**
	 * Crop output size in pixels; both crop intents ask for a 1:1 aspect at this size.
	 */
	public static final int OUTPUT_SIZE_X = 600;
	public static final int OUTPUT_SIZE_Y = 600;

	/**
	 * ViewPager page indices; they match the order the two pages are added in findView.
	 */
	private static final int TAB_THEME = 0;
	private static final int TAB_THUMBNAIL = 1;

	/**
	 * Overlays built by configTheme; entry i goes with the i-th theme grid cell, so this list and
	 * themeImg need the same length and order.
	 */
	private ArrayList<ThemeInfo> mThemeInfos = new ArrayList<ThemeInfo>();

	private RelativeLayout mThemeTab = null;
	private RelativeLayout mThumbnailTab = null;
	private GridView mThemeGridView = null;
	private GridView mThumbnailGridView = null;
	private ViewPager mViewPager = null;
	private EditPicView mPreview = null;
	private Button returnBtn = null;
	private Button saveTxt = null;

	/**
	 * The theme adapter is set during onCreate; the sticker adapter stays null until a server
	 * response reaches imglist.
	 */
	private MyGridViewAdapter mMyThemeGridViewAdapter = null;
	private MyGridViewAdapter mMyThumbnailGridViewAdapter = null;
	private ProgressDialog mProgressDialog = null;
	private TextView tv_theme;
	private TextView tv_sticker;

	/**
	 * Run values filled by GetParameter and read by configTheme; they are 0 until GetParameter has
	 * run.
	 */
	private int dist, kcal, duration;
	private String loc, month, day;
	private ArrayList<String> themeImg;

	/**
	 * Order matters: findView must come before layout and getThemeImg, which use the views it
	 * finds; GetParameter must come before configTheme, which reads dist, kcal and duration;
	 * setListener needs returnBtn and saveTxt, which findView sets through setActionbar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watermarkedit);
		findView();
		layout();
		getThemeImg();
		API_GetCategory();
		GetParameter();
		setListener();
		configTheme();
		// Placeholder picture shown until a picked and cropped image replaces it.
		Bitmap b = BitmapFactory
				.decodeResource(getResources(), R.drawable.bg_watermark);
		mPreview.setPicture(b);
		// Opens the gallery at once; its result arrives in onActivityResult as
		// PHOTO_REQUEST_GALLERY.
		pickImage();

	}

	private void getThemeImg() {
		// Three fixed image URLs, one per overlay that configTheme adds, in the same order.
		themeImg = new ArrayList<String>();
		themeImg.add("https://imgur.com/jJmvjHT.png");
		themeImg.add("https://i.imgur.com/21xo9em.png");
		themeImg.add("https://i.imgur.com/3rzLAm1.png");
		layoutTheme(themeImg);
	}

	private void GetParameter() {
		Intent intent = getIntent();
		// Expects a "running" extra holding a RunningInfo as JSON with dates in yyyy-MM-dd
		// HH:mm:ss form.
		Bundle bundle = intent.getExtras();
		String run = bundle.getString("running");
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		RunningInfo runninginfo = gson.fromJson(run, RunningInfo.class);
		GMTTranfer gt = new GMTTranfer();
		// Calendar.MONTH is zero-based, hence the +1 below.
		Calendar cal = gt.showDateFromGMT(runninginfo.getId().getTimes());
		int d = cal.get(Calendar.DATE);
		int m = cal.get(Calendar.MONTH) + 1;
		int y = cal.get(Calendar.YEAR);
		int h = cal.get(Calendar.HOUR);
		String M = null, D = null;

		// Pads to two digits: month 3 gives "03/" and day 7 gives "07 ", while 12 and 25 give
		// "12/" and "25 ".
		if (m < 10) {
			M = "0" + m + "/";
		} else {
			M = m + "/";
		}

		if (d < 10) {
			D = "0" + d + " ";
		} else {
			D = d + " ";
		}
		this.dist = runninginfo.getDistance();
		this.kcal = runninginfo.getCalories();
		this.duration = runninginfo.getDuration();
		this.loc = runninginfo.getEndLoc();
		this.month = M;
		this.day = D;

		String[] loc_split = loc.split(",");
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the sticker grid.
	 */
	private Handler imglist = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			// The text "null" is skipped, so the sticker grid is never laid out and its adapter
			// stays null.
			if (jsonstring.equalsIgnoreCase("null")) {

			} else {
				try {
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					ArrayList<String> sticker = new ArrayList<String>();
					TypeToken<List<CodeMapping>> tt = new TypeToken<List<CodeMapping>>() {
					};
					// The description1 of each CodeMapping is used as a sticker image URL; any
					// parse error is printed and the grid stays unset.
					List<CodeMapping> pic_list = gson.fromJson(jsonstring,
							tt.getType());

					for (CodeMapping c : pic_list) {
						sticker.add(c.getDescription1());
					}
					layoutSticker(sticker);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	};

	private void API_GetCategory() {
		// Network I/O runs off the main thread; the result goes back through the imglist handler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URL_Table ut = new URL_Table();
				String path = ut.getCodeMapping();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				// The request body is {"category":999}, serialized by Gson and posted as JSON to
				// the code-mapping path.
				dataMap.put("category", 999);
				Gson g = new Gson();
				String jst = g.toJson(dataMap);
				Bundle myBundle = new Bundle();
				try {
					String activeResult = HttpUtile.sendJsonContent(path, jst);
					JSONObject jsobj = new JSONObject(activeResult);
					// dataList is taken as a raw JSON string; a missing key throws, is caught
					// below, and no message is sent.
					String data = jsobj.getString("dataList");
					if (activeResult != null) {
						myBundle.putString("response", data);
					}

					Message msg = new Message();
					msg.setData(myBundle);
					imglist.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		});
		thread.start();
	}

	/**
	 * Both names come from the current second when the activity is constructed; tempFile is the
	 * source cropped after PHOTO_REQUEST_TAKEPHOTO, and tempFile2 is the crop target written by
	 * getPic.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	private File tempFile2 = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());

	/**
	 * Gives names like IMG_yyyyMMdd_HHmmss.jpg; the quoted 'IMG' is literal text, not a pattern
	 * letter.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater inflater = getLayoutInflater();
		LayoutInflater mInflater = LayoutInflater.from(this);
		// The two pages come from separate layouts; adding them in this order makes the theme page
		// index 0 and the sticker page index 1.
		View v1 = mInflater.inflate(R.layout.viewpage_theme, null);
		View v2 = mInflater.inflate(R.layout.viewpage_thumbnail, null);
		ArrayList<View> mviewList = new ArrayList<View>();
		mviewList.add(v1);
		mviewList.add(v2);

		MyViewPagerAdapter mvpa = new MyViewPagerAdapter(mviewList);
		mViewPager.setAdapter(mvpa);

		// The grids are looked up inside the inflated page views, because the pager has not
		// attached those pages to the activity yet.
		mThemeGridView = (GridView) v1.findViewById(R.id.gridview_theme);
		mThumbnailGridView = (GridView) v2.findViewById(R.id.gridview_thumbnail);

		mThemeTab = (RelativeLayout) findViewById(R.id.themeTab);
		mThumbnailTab = (RelativeLayout) findViewById(R.id.thumbnailTab);
		mPreview = (EditPicView) findViewById(R.id.preview);
		tv_theme = (TextView) findViewById(R.id.themeTxt);
		tv_theme.setText(R.string.tab_runningrecord);
		tv_sticker = (TextView) findViewById(R.id.thumbnailTxt);
		// The selected tab label is green and the other grey; the tab clicks and page changes set
		// the same two colors.
		tv_theme.setTextColor(Color.rgb(73, 187, 158));
		tv_sticker.setTextColor(Color.rgb(180, 180, 180));
		tv_sticker.setText(R.string.tab_sticker);
		// Must run here because setListener later uses returnBtn and saveTxt, which setActionbar
		// looks up.
		setActionbar();
	}

	private void setActionbar() {
		// Replaces the default bar with a custom layout holding a title, a back button and a next
		// button.
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		TextView title = (TextView) getActionBar().getCustomView().findViewById(
				R.id.title);
		returnBtn = (Button) (getActionBar().getCustomView()
				.findViewById(R.id.back));
		saveTxt = (Button) (getActionBar().getCustomView().findViewById(R.id.go));

		title.setText(R.string.title_editrunninginfotoachieve);
		title.setTextColor(Color.WHITE);
		saveTxt.setBackgroundResource(R.drawable.btn_next);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		returnBtn.setBackgroundResource(R.drawable.btn_titleback);
		// setListener later sets this back handler again, with the same effect.
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void setListener() {
		// Registers the activity so the result of saveBitmap arrives at onWatermarkSaveToBitmap.
		mPreview.setWatermarkListener(this);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog cannot be cancelled and stays up until onWatermarkSaveToBitmap
				// dismisses it; the returned instance is kept so a second save reuses it.
				mProgressDialog = showProgressDialog(
						WatermarkEditActivity.this, mProgressDialog, " ", false);
				mPreview.saveBitmap();
			}
		});
		mThemeTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_theme.setTextColor(Color.rgb(73, 187, 158));
				tv_sticker.setTextColor(Color.rgb(180, 180, 180));
				mViewPager.setCurrentItem(TAB_THEME);
			}
		});
		mThumbnailTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sticker.setTextColor(Color.rgb(73, 187, 158));
				tv_theme.setTextColor(Color.rgb(180, 180, 180));
				mViewPager.setCurrentItem(TAB_THUMBNAIL);
			}
		});

		// Keeps the tab colors in step when the page changes by swipe, not only by a tab tap.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case TAB_THEME:
					tv_theme.setTextColor(Color.rgb(73, 187, 158));
					tv_sticker.setTextColor(Color.rgb(180, 180, 180));
					break;
				case TAB_THUMBNAIL:
					tv_sticker.setTextColor(Color.rgb(73, 187, 158));
					tv_theme.setTextColor(Color.rgb(180, 180, 180));
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Builds a dialog only when none is passed in and reuses the passed one otherwise. It shows
	 * nothing while the activity is finishing, and it logs any exception; in those cases it
	 * returns the dialog unchanged, possibly null.
	 */
	private ProgressDialog showProgressDialog(Context ctx,
			ProgressDialog progressDialog, String message, boolean canCancel) {
		try {
			// ctx is cast to Activity here, so a non-Activity context ends in the catch block.
			if (!((Activity) ctx).isFinishing()) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(ctx);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
								}
							});

					progressDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
				}
				progressDialog.setCancelable(canCancel);
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "e = " + Log.getStackTraceString(e));
		}
		return progressDialog;
	}

	private void layout() {
		// Makes the preview square at full screen width; a 1080-pixel-wide display gives a 1080 by
		// 1080 preview.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		setViewSize(mPreview, screenWidth, screenWidth);
	}

	/**
	 * Four columns. A tap applies the overlay at the same index in mThemeInfos; tapping the
	 * selected cell again clears the theme.
	 */
	private void layoutTheme(ArrayList imgUrls) {
		mThemeGridView.setNumColumns(4);
		mMyThemeGridViewAdapter = new MyGridViewAdapter(this, imgUrls);
		mThemeGridView.setAdapter(mMyThemeGridViewAdapter);
		mThemeGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						/* 在点击GridView时选中项呈现透明度0.5，而再次点击后透明度变回1 */
						GridViewItem item_view_dpo = (GridViewItem) view
								.getTag();
						ImageView img = item_view_dpo.img;
						int focusItem = mMyThemeGridViewAdapter.getFocusItem();
						// A focus of -1 means no selection; after the redraw below, getView dims
						// only the focused cell to 0.5 alpha.
						if (focusItem == position) {
							mMyThemeGridViewAdapter.setFocusItem(-1);
							mPreview.setTheme(null);
						} else {
							mMyThemeGridViewAdapter.setFocusItem(position);
							mPreview.setTheme(mThemeInfos.get(position));
						}
						// The redraw is what reapplies the alpha, since getView sets it.
						mMyThemeGridViewAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Same toggle pattern as the theme grid, but the watermark is the bitmap already downloaded
	 * for the tapped cell.
	 */
	private void layoutSticker(ArrayList stickers) {
		mThumbnailGridView.setNumColumns(4);
		mMyThumbnailGridViewAdapter = new MyGridViewAdapter(this, stickers);
		mThumbnailGridView.setAdapter(mMyThumbnailGridViewAdapter);
		mThumbnailGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						/* 在点击GridView时选中项呈现透明度0.5，而再次点击后透明度变回1 */
						GridViewItem item_view_dpo = (GridViewItem) view
								.getTag();
						ImageView img = item_view_dpo.img;
						int focusItem = mMyThumbnailGridViewAdapter
								.getFocusItem();
						if (focusItem == position) {
							mMyThumbnailGridViewAdapter.setFocusItem(-1);
							mPreview.setmWatermark(null);
						} else {
							// Null until that cell's download has finished; the preview then gets
							// a null watermark even though the cell shows as selected.
							Bitmap bitmap = mMyThumbnailGridViewAdapter
									.getBitmapByIndex(position);
							mMyThumbnailGridViewAdapter.setFocusItem(position);
							mPreview.setmWatermark(bitmap);
						}
						mMyThumbnailGridViewAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Badge images for buckets 0 to 3, indexed by the bucket values computed in configTheme.
	 */
	private int[] distance = { R.drawable.theme_dist1, R.drawable.theme_dist2,
			R.drawable.theme_dist3, R.drawable.theme_dist4 };
	private int[] calorie = { R.drawable.theme_cal1, R.drawable.theme_cal2,
			R.drawable.theme_cal3, R.drawable.theme_cal4 };
	private int[] pace = { R.drawable.theme_pace1, R.drawable.theme_pace2,
			R.drawable.theme_pace3, R.drawable.theme_pace4 };

	/**
	 * Builds three overlays in a fixed order: distance, calories, pace. Each starts with the same
	 * logo bitmap, and the order must match the theme grid images.
	 */
	private void configTheme() {
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.runnii_logo_watermark);
		int index_dist;
		// Distance bucket: below 3000 gives 0, below 5000 gives 1, below 10000 gives 2, otherwise
		// 3; for example, 4200 gives 1.
		if (dist < 3000) {
			index_dist = 0;
		} else if (dist < 5000) {
			index_dist = 1;
		} else if (dist < 10000) {
			index_dist = 2;
		} else {
			index_dist = 3;
		}

		int index_cal;
		// Calorie bucket by the 200, 400 and 600 thresholds; for example, 450 gives 2.
		if (kcal < 200) {
			index_cal = 0;
		} else if (kcal < 400) {
			index_cal = 1;
		} else if (kcal < 600) {
			index_cal = 2;
		} else {
			index_cal = 3;
		}

		int index_pace;
		// Example: duration 1800 and dist 5000 give 1800000 / 300000 = 6.0, which is not below 6,
		// so the index is 1. With dist 0 the float division gives Infinity or NaN; both fail every
		// comparison and give index 3.
		float tmp = ((float) duration * (float) 1000 / ((float) dist * (float) 60));
		if (tmp < 6) {
			index_pace = 0;
		} else if (tmp < 7) {
			index_pace = 1;
		} else if (tmp < 8) {
			index_pace = 2;
		} else {
			index_pace = 3;
		}

		// First overlay: logo, distance badge and distance text in KM from MeterToKm.
		ThemeInfo themeinfo = new ThemeInfo();
		UnitTrans tran = new UnitTrans();
		themeinfo.addImgObj(bm, 80, 40, 45, 135);
		Bitmap run = BitmapFactory.decodeResource(getResources(),
				distance[index_dist]);
		themeinfo.addImgObj(run, 130, 440, 190, 190);
		themeinfo.addTextObj(
				this,
				(tran.MeterToKm(dist) + " KM"),
				30,
				540,
				40f,
				ALIGN_LEFT,
				Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"),
				Color.WHITE);
		mThemeInfos.add(themeinfo);

		// Second overlay: logo, calorie badge, the centered kcal number and a smaller centered
		// KCAL label beneath it.
		ThemeInfo themeinfo1 = new ThemeInfo();
		Bitmap cal = BitmapFactory.decodeResource(getResources(),
				calorie[index_cal]);
		themeinfo1.addImgObj(bm, 80, 40, 45, 135);
		themeinfo1.addImgObj(cal, 480, 360, 180, 180);
		themeinfo1
				.addTextObj(
						this,
						(Integer.toString(kcal)),
						480,
						480,
						35f,
						ALIGN_CENTER,
						Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"),
						Color.WHITE);
		themeinfo1
				.addTextObj(
						this,
						("KCAL"),
						480,
						515,
						17f,
						ALIGN_CENTER,
						Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"),
						Color.WHITE);
		mThemeInfos.add(themeinfo1);

		// Third overlay: logo, small distance text, the larger MinKM2 text and the pace badge.
		ThemeInfo themeinfo2 = new ThemeInfo();
		themeinfo2.addImgObj(bm, 80, 40, 45, 135);
		themeinfo2.addTextObj(
				this,
				(tran.MeterToKm(dist) + " KM"),
				30,
				470,
				20f,
				ALIGN_LEFT,
				Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"),
				Color.WHITE);
		themeinfo2
				.addTextObj(
						this,
						tran.MinKM2(dist, duration),
						30,
						530,
						40f,
						ALIGN_LEFT,
						Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"),
						Color.WHITE);

		Bitmap pac = BitmapFactory.decodeResource(getResources(),
				pace[index_pace]);
		themeinfo2.addImgObj(pac, 230, 500, 190, 190);
		mThemeInfos.add(themeinfo2);
	}

	private void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 通过改变LayoutParams实现View的尺寸变更
	 * 
	 * @param v
	 *            目标View
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 */
	private void setViewSize(View v, int width, int height) {
		// Edits the existing params, so other layout rules on the view are kept.
		LayoutParams params = v.getLayoutParams();
		params.width = width;
		params.height = height;
		v.setLayoutParams(params);
	}

	// 获取相册图片后无操作直接截取
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on requestCode only; the gallery, crop and large-crop branches do nothing when
		// data is null.
		switch (requestCode) {

		case PHOTO_REQUEST_TAKEPHOTO:
			startPhotoZoom(Uri.fromFile(tempFile));
			break;

		// Turns the content URI into a file path using the helper for the SDK level, then crops it
		// through getPic. On 19 and up, any failure while resolving falls back to cropping the
		// original URI.
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				if (Build.VERSION.SDK_INT < 11) {
					String realPath = RealPathUtil
							.getRealPathFromURI_BelowAPI11(this,
									data.getData());
					Uri uri = Uri.fromFile(new File(realPath));
					getPic(uri);
				} else if (Build.VERSION.SDK_INT < 19) {
					String realPath = RealPathUtil.getRealPathFromURI_API11to18(
							this, data.getData());
					Uri uri = Uri.fromFile(new File(realPath));
					getPic(uri);
				} else {
					try {
					String realPath = RealPathUtil.getRealPathFromURI_API19(
							this, data.getData());
					Uri uri = Uri.fromFile(new File(realPath));
					getPic(uri);
					}
					catch (Exception e)
					{
						getPic(data.getData());
					}
				}
			}

			break;

		// This crop used return-data true, so the bitmap arrives inside the result intent.
		case PHOTO_CUT:
			if (data != null)
				sentPicToNext(data);
			break;

		// getPic's crop wrote its output to tempFile2; it is decoded from there, set as the
		// preview and then deleted.
		case CHOOSE_BIG_PICTURE:
			if (data != null) {
				ContentResolver cr = this.getContentResolver();
				if (Uri.fromFile(tempFile2) != null) {
					try {
						InputStream is = cr.openInputStream(Uri.fromFile(tempFile2));
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
						mPreview.setPicture(bitmap);
						tempFile2.delete();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square crop of OUTPUT_SIZE_X by OUTPUT_SIZE_Y returned inline
		// as the "data" extra; the result comes back as PHOTO_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", OUTPUT_SIZE_X);
		intent.putExtra("outputY", OUTPUT_SIZE_Y);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_CUT);
	}

	private void getPic(Uri dataUri) {
		// Unlike startPhotoZoom, the crop is written as JPEG to tempFile2 and not returned in the
		// intent, so the image travels as a file instead of through result extras; the result
		// comes back as CHOOSE_BIG_PICTURE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(dataUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", OUTPUT_SIZE_X);
		intent.putExtra("outputY", OUTPUT_SIZE_Y);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(tempFile2));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);

	}

	/**
	 * 传递图像数据
	 */
	private void sentPicToNext(Intent picdata) {
		// Takes the inline bitmap from the "data" extra, then deletes tempFile.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			try {
				mPreview.setPicture(photo);
				tempFile.delete();
			} catch (Exception e) {
				e.getStackTrace();
			}

		}
	}

	/**
	 * Backs both grids. It keeps one DownloadImageTask per URL at the same index, so each image is
	 * fetched once and cached in its task; focusItemPos marks the dimmed cell, with -1 for none.
	 */
	private class MyGridViewAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private ArrayList imgUrls;
		private ArrayList<DownloadImageTask> downloadImageTasks = new ArrayList<DownloadImageTask>();
		private int focusItemPos = -1;

		public MyGridViewAdapter(Context c, ArrayList new_imgUrls) {

			mContext = c;
			imgUrls = new_imgUrls;
			// One task per URL, created up front with no target view yet.
			for (int i = 0; i < imgUrls.size(); i++) {
				downloadImageTasks.add(new DownloadImageTask(this, null));
			}
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return imgUrls.size();
		}

		/**
		 * Always null; callers use the position and getBitmapByIndex instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public int getFocusItem() {
			return focusItemPos;
		}

		public void setFocusItem(int pos) {
			focusItemPos = pos;
		}

		/**
		 * Null until the task at index has finished, and still null if its download failed.
		 */
		public Bitmap getBitmapByIndex(int index) {
			return downloadImageTasks.get(index).getBitmap();
		}

		/**
		 * Reuses convertView; its tag is a GridViewItem holding the cell's ImageView and the
		 * position it last showed.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_item, null);
			}
			DownloadImageTask dit = downloadImageTasks.get(position);
			GridViewItem item_view_dpo = (GridViewItem) convertView.getTag();

			if (item_view_dpo == null) {
				ImageView img = (ImageView) convertView
						.findViewById(R.id.image);
				// An AsyncTask may execute only once, so the task is marked downloaded right after
				// starting. Later calls take the else path, where renderBmp draws nothing until
				// onPostExecute has stored the bitmap.
				if (dit.isImgDownloaded() == false) {
					Log.v(LOG_TAG, "new not download pos = " + position);
					dit.setImg(img);
					dit.execute((String) imgUrls.get(position));
					// must call after the last aync call
					dit.setDownloaded(true);
				} else {
					Log.v(LOG_TAG, "new download pos = " + position);
					dit.setImg(img);
					dit.renderBmp();
				}

				// The selected cell is drawn at half alpha and every other cell at full alpha.
				if (position == focusItemPos) {
					img.setAlpha((float) 0.5);
				} else {
					img.setAlpha((float) 1.0);
				}

				item_view_dpo = new GridViewItem(position, img);
				convertView.setTag(item_view_dpo);
			} else {
				// For a recycled cell, if the task of its previous position still targets this
				// ImageView, that task is detached so a late download cannot paint the old image
				// into the reused cell.
				DownloadImageTask old = downloadImageTasks.get(item_view_dpo.position);
				if (old != dit && old.bmImage == item_view_dpo.img) {
					old.setImg(null);
				}
				// Records the new position for the next time this view is recycled.
				item_view_dpo.position = position;
				if (dit.isImgDownloaded() == false) {
					Log.v(LOG_TAG, "not download pos = " + position);
					dit.setImg(item_view_dpo.img);
					dit.execute((String) imgUrls.get(position));
					// must call after the last aync call
					dit.setDownloaded(true);
				} else {
					Log.v(LOG_TAG, "download pos = " + position);
					dit.setImg(item_view_dpo.img);
					dit.renderBmp();
				}

				if (position == focusItemPos) {
					item_view_dpo.img.setAlpha((float) 0.5);
				} else {
					item_view_dpo.img.setAlpha((float) 1.0);
				}
			}
			return convertView;

		}
	}

	/**
	 * Tag for a grid cell: its ImageView and the position it currently shows.
	 */
	private class GridViewItem {
		int position = 0;
		ImageView img = null;

		GridViewItem(int new_pos, ImageView new_img) {
			position = new_pos;
			img = new_img;
		}
	}

	/**
	 * Downloads one bitmap and keeps it; bmImage is the cell it draws into, and getView may switch
	 * or clear it while the download runs.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView bmImage;
		private MyGridViewAdapter adapter = null;
		private Bitmap bmp = null;
		private boolean isDownloaded = false;

		public DownloadImageTask(MyGridViewAdapter new_adapter, ImageView bmImage) {
			adapter = new_adapter;
			this.bmImage = bmImage;
		}

		/**
		 * Runs on a worker thread; any failure is logged and yields null.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				try {
					mIcon11 = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		/**
		 * Runs on the main thread: stores the result, draws it into the current target if there is
		 * one, and notifies the adapter so visible cells repaint.
		 */
		protected void onPostExecute(Bitmap result) {
			bmp = result;
			renderBmp();
			adapter.notifyDataSetChanged();
			Log.v(LOG_TAG, "onPostExecute");
		}

		public boolean isImgDownloaded() {
			return isDownloaded;
		}

		public void setDownloaded(boolean value) {
			isDownloaded = value;
		}

		public void setImg(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		/**
		 * Draws only when both a bitmap and a target view exist.
		 */
		public void renderBmp() {
			if (bmp != null && bmImage != null) {
				Log.v(LOG_TAG, "renderBmp");
				this.bmImage.setImageBitmap(bmp);
			}
		}

		public Bitmap getBitmap() {
			return bmp;
		}

	}

	/**
	 * Serves the two fixed page views; each page's key object is its View, so isViewFromObject
	 * compares identity.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Detaches the view from whatever parent holds it, then removes it from the pager.
			ViewGroup v = (ViewGroup) mListViews.get(position).getParent();
			if (v != null)
				v.removeView(mListViews.get(position));
			else
				Log.i(LOG_TAG, String.valueOf(position + 1));
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A View can have only one parent, so it is removed from any old parent before being
			// added; adding it otherwise would throw.
			ViewGroup v = (ViewGroup) mListViews.get(position).getParent();
			if (v != null) {
				v.removeView(mListViews.get(position));
			} else {
				Log.i(LOG_TAG, String.valueOf(position + 1));
			}
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * The pager keeps no saved state for these pages.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * May be called off the main thread; posting to the main looper makes the preference write,
	 * dialog dismissal and finish run on the UI thread.
	 */
	public void onWatermarkSaveToBitmap(final Bitmap bitmap) {
		android.os.Handler handler = new android.os.Handler(Looper
				.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The quality value is ignored for PNG. Base64 flag 0 is DEFAULT, which wraps
				// lines. The string goes to shared preferences, not into the result intent, which
				// stays empty.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] imgbt = baos.toByteArray();
				String ImagePath = new String(Base64.encodeToString(imgbt, 0));
				input_missionList(ImagePath);
				setResult(Activity.RESULT_OK, intent);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				finish();
			}
		});
	}

	/**
	 * Writes under file "edit_pic" and key "edit_pic" with mode 0, which is MODE_PRIVATE. commit
	 * writes synchronously, so the value is saved before setResult and finish run.
	 */
	private void input_missionList(String imgPath) {
		SharedPreferences sharedata = getSharedPreferences("edit_pic",
				0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString("edit_pic", imgPath);
		editor.commit();
	}

}
