/*
 * Lets the user build a square share picture for one run and saves it for the caller. onCreate
 * reads a JSON run record from the launching intent, builds three theme overlays whose medal
 * images depend on distance, calorie and pace tiers, and fills two grid pages of a ViewPager with
 * thumbnails downloaded from URLs: theme URLs are fixed here, and sticker URLs come from an HTTP
 * request on a worker thread that reaches the UI thread through the imglist handler. A gallery
 * image is picked, cropped square into a temp file and shown in the EditPicView preview, and
 * tapping a grid cell toggles that theme or sticker on the preview. The next button asks the
 * preview to render; the bitmap comes back in onWatermarkSaveToBitmap, is stored as Base64 PNG in
 * shared preferences, and the activity finishes with RESULT_OK.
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
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ActivityMedalShare extends Activity implements EditPicView.OnWatermarkListener 
{ 
	/**
	 * Text alignment codes passed to ThemeInfo.addTextObj in configTheme.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	/**
	 * Width and height requested from both crop intents, which also fix the aspect ratio at 1:1.
	 */
	public static final int OUTPUT_SIZE_X = 600;
	public static final int OUTPUT_SIZE_Y = 600;
	
    /**
     * ViewPager page indices; they hold only because findView adds the theme page before the
     * sticker page.
     */
    private static final int TAB_THEME = 0;
    private static final int TAB_THUMBNAIL = 1;
    
	/**
	 * Request codes that onActivityResult switches on to tell which started activity has returned.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1; 
	private static final int PHOTO_REQUEST_GALLERY = 2; 
	private static final int PHOTO_CUT = 3;
	private static final int CHOOSE_BIG_PICTURE = 4;
	
	private static final String LOG_TAG = "water_watermarkedit";
	
    /**
     * Filled by configTheme; a click on theme cell p applies mThemeInfos.get(p), so its order and
     * size must match the theme URL list built in getThemeImg (three entries each).
     */
    private ArrayList<ThemeInfo> mThemeInfos = new ArrayList<ThemeInfo>();

    private RelativeLayout mThemeTab = null;
    private RelativeLayout mThumbnailTab = null;    
    private GridView mThemeGridView = null;
    private GridView mThumbnailGridView = null;
    private ViewPager mViewPager = null;
    private EditPicView mPreview = null;  
    private TextView tv_theme,tv_sticker;

    private Button returnBtn = null;
    private Button saveTxt = null;

    private MyGridViewAdapter mMyThemeGridViewAdapter = null;
    private MyGridViewAdapter mMyThumbnailGridViewAdapter = null;
    
    private ProgressDialog mProgressDialog = null;
    
    /**
     * Names are taken from the clock when the activity object is constructed; tempFile2 is the
     * crop output that the CHOOSE_BIG_PICTURE branch reads and then deletes.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
    private File tempFile2 = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
    /**
     * Medal drawables per tier, indexed by the level 0 to 3 that configTheme computes for each
     * measure.
     */
    private int[] distance = new int[] {R.drawable.theme_dist1, R.drawable.theme_dist2, R.drawable.theme_dist3, R.drawable.theme_dist4};
    private int[] calorie = new int[] {R.drawable.theme_cal1, R.drawable.theme_cal2, R.drawable.theme_cal3, R.drawable.theme_cal4};
    private int[] pace = new int[] {R.drawable.theme_pace1, R.drawable.theme_pace2, R.drawable.theme_pace3, R.drawable.theme_pace4};
    /**
     * month and day hold zero-padded display text such as "03/" and "07 " (with a trailing space);
     * dist, kcal and duration are raw values copied from the run record.
     */
    private String month,day,loc;
    private int dist,kcal,duration;
    private ArrayList<String> themeImg;
    
    

	/**
	 * The order matters: findView creates the views that layout and getThemeImg use, setActionbar
	 * (called from findView) assigns the buttons setListener wires, and GetParameter must fill
	 * dist, kcal and duration before configTheme tiers them.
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
        // set init picture
       
         Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.bg_watermark);
         // Placeholder shown until a picked image has been cropped and returned.
         mPreview.setPicture(b);
        pickImage();
    }
	/**
	 * Supplies the three theme thumbnail URLs; their positions line up with the three themes
	 * configTheme adds, so adding a URL here needs a matching theme there.
	 */
	private void getThemeImg(){
	    themeImg=new ArrayList<String>();
	    themeImg.add("https://imgur.com/jJmvjHT.png");
	    themeImg.add("https://i.imgur.com/21xo9em.png");
	    themeImg.add("https://i.imgur.com/3rzLAm1.png");	    
	    layoutTheme(themeImg);
	}
	/**
	 * Expects an extra "running" holding a RunningInfo as JSON with dates in "yyyy-MM-dd HH:mm:ss"
	 * form; the record's time is converted through GMTTranfer into a Calendar before the date
	 * parts are read.
	 */
	private void GetParameter(){
		Bundle bundle = getIntent().getExtras();
    	String run = bundle.getString("running");
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		RunningInfo runninginfo = gson.fromJson(run, RunningInfo.class);
		
		GMTTranfer gmt = new GMTTranfer();
		Calendar date = gmt.showDateFromGMT(runninginfo.getId().getTimes());
		int d = date.get(Calendar.DATE);  
	    // Calendar.MONTH counts from zero, so January comes back as 0 and becomes 1 here.
	    int m = date.get(Calendar.MONTH) + 1;  
	    int y = date.get(Calendar.YEAR); 
	    int h = date.get(Calendar.HOUR);
	    
	    String month_,date_;
	    
	    // Pads to two digits: month 3 gives "03/", month 11 gives "11/"; the day is padded the
	    // same way and ends in a space.
	    if (m < 10)
	    	month_="0"+m+"/";
	    else
	    	month_=m+"/";	    
	    if(d < 10)
	    	date_="0"+d+" ";
	    else
	    	date_=d+" ";
	    
	    // The pace formula in configTheme treats dist as meters and duration as seconds.
	    this.dist = runninginfo.getDistance();
		this.kcal=runninginfo.getCalories();
		this.duration = runninginfo.getDuration();
	    this.loc = runninginfo.getEndLoc();
	    this.month = month_;
	    this.day = date_;
	    String[] latLng = loc.split(",");
	    
	}
    /**
     * Posts {"category":999} as JSON to the code-mapping URL and passes the response's "dataList"
     * text to the imglist handler under the key "response". The network call runs on a new thread
     * because Android rejects network I/O on the main thread; views are only touched later, inside
     * the handler.
     */
    private void API_GetCategory()
    {
    	final Thread thread = new Thread(new Runnable() 
        {
        	public void run()
        	{ 
    	    	URL_Table url_table = new URL_Table();
    	    	String path = url_table.getCodeMapping();
    	    	HashMap dataMap = new HashMap();
    	    	// The category value is sent as is; the server's meaning for it is not shown here.
    	    	dataMap.put("category", 999);
				
	        	Gson g = new Gson();
	        	String jst = g.toJson(dataMap);
	        	
	            Bundle myBundle = new Bundle();
	        	
            	try
            	{
            		// Any exception from the request or from JSON parsing lands in the catch
            		// below, so no message is sent and the sticker grid stays empty.
            		String activeResult = HttpUtile.sendJsonContent(path, jst);
            		String data = new JSONObject(activeResult).getString("dataList");
		            if(activeResult != null)
		            {
		            	myBundle.putString("response", data);
		        	}
		            // Posting through imglist moves the result onto the thread that created that
		            // handler, where layoutSticker may touch views.
		            Message msg = new Message();
		            msg.setData(myBundle);
		            imglist.sendMessage(msg);
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
        	}
        });
        thread.start();
    }
    /**
     * Quoted 'IMG' is literal text in a SimpleDateFormat pattern, so names look like IMG_ followed
     * by eight date digits, an underscore, six time digits and ".jpg"; two calls within the same
     * second give the same name.
     */
    private String getPhotoFileName() { 
        Date date = new Date(System.currentTimeMillis()); 
        SimpleDateFormat dateFormat = new SimpleDateFormat( 
        "'IMG'_yyyyMMdd_HHmmss"); 
        return dateFormat.format(date) + ".jpg"; 
    }
    
    /**
     * Inflates the two page layouts and adds them theme page first, sticker page second, so their
     * indices match TAB_THEME and TAB_THUMBNAIL.
     */
    private void findView(){
      
       mViewPager = (ViewPager) findViewById(R.id.viewpager);  
       LayoutInflater mInflater = getLayoutInflater().from(this);  
       View v1 = mInflater.inflate(R.layout.viewpage_theme, null);  
       View v2 = mInflater.inflate(R.layout.viewpage_thumbnail, null);  
      
       ArrayList<View> mviewList = new ArrayList<View>();//给listview定义一个数组  
       mviewList.add(v1);  
       mviewList.add(v2);  
       mViewPager.setAdapter(new MyViewPagerAdapter(mviewList));  
        
       // The grids are looked up inside the inflated page views because those pages are not yet
       // attached to the activity's view tree.
       mThemeGridView = (GridView) v1.findViewById(R.id.gridview_theme); 
       mThumbnailGridView = (GridView) v2.findViewById(R.id.gridview_thumbnail); 
        /*** 
         * Set Theme and Thumbnail
         */
       mThemeTab = (RelativeLayout) this
				.findViewById(R.id.themeTab);
       mThumbnailTab = (RelativeLayout) this
				.findViewById(R.id.thumbnailTab);
       mPreview = (EditPicView) this.findViewById(R.id.preview);        	
       // Starts with the theme tab highlighted in green and the sticker tab grey, matching page 0
       // shown first.
       tv_theme = (TextView) this.findViewById(R.id.themeTxt);
       tv_theme.setText(R.string.tab_runningrecord);   
       tv_sticker = (TextView) this.findViewById(R.id.thumbnailTxt);
       tv_theme.setTextColor(Color.rgb(73, 187, 158));
       tv_sticker.setTextColor(Color.rgb(180,180,180));
       tv_sticker.setText(R.string.tab_sticker);        	
 
        setActionbar();

    }
    /**
     * Replaces the action bar content with a custom layout and assigns returnBtn and saveTxt from
     * it; setListener relies on those fields being set here.
     */
    private void setActionbar(){

    	getActionBar().setCustomView(R.layout.actionbar_title);
 
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		// get view from actionbar_title custom view
		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		
		// Back finishes the activity without setting a result.
		returnBtn = (Button) getActionBar().getCustomView().findViewById(R.id.back);
		
		saveTxt = (Button) getActionBar().getCustomView().findViewById(R.id.go);
		//set view for actionbar title
		title.setText(R.string.title_editrunninginfotoachieve);
		title.setTextColor(Color.WHITE);
		saveTxt.setBackgroundResource(R.drawable.btn_next);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		returnBtn.setBackgroundResource(R.drawable.btn_titleback);

		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
    }
    /**
     * Uses views from findView and setActionbar, so it must run after both.
     */
    private void setListener(){
    	mPreview.setWatermarkListener(this);
        returnBtn.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				finish();
 				
 			}
 		});
 		
 		saveTxt.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// The spinner is not cancelable; it is dismissed in onWatermarkSaveToBitmap once
 				// saveBitmap has delivered its result.
 				mProgressDialog = showProgressDialog(ActivityMedalShare.this, mProgressDialog, " ", false);
 				mPreview.saveBitmap();
 			}
 		});
        
 		// Tab clicks recolor the headers and switch page; the page-change listener below does the
 		// same coloring so that swiping also updates the headers.
 		mThemeTab.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View arg0) {
 			   tv_theme.setTextColor(Color.rgb(73, 187, 158));
		       tv_sticker.setTextColor(Color.rgb(180,180,180));
 			   mViewPager.setCurrentItem(TAB_THEME);
 			   
 			} 			
 		});
 		
 		mThumbnailTab.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View arg0) {
 			   tv_sticker.setTextColor(Color.rgb(73, 187, 158));
		       tv_theme.setTextColor(Color.rgb(180,180,180));
 			   mViewPager.setCurrentItem(TAB_THUMBNAIL);			   
 			}
 		});
 		
 		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			@Override 
			public void onPageSelected(int arg0) { 				
				switch (arg0) { 
				case TAB_THEME: 
					 tv_theme.setTextColor(Color.rgb(73, 187, 158));
				     tv_sticker.setTextColor(Color.rgb(180,180,180));
				  
					break; 
				case TAB_THUMBNAIL:  
					 tv_sticker.setTextColor(Color.rgb(73, 187, 158));
				     tv_theme.setTextColor(Color.rgb(180,180,180));

					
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
     * Reuses the given dialog or creates a spinner dialog when it is null, then sets cancelability
     * and message and shows it. Nothing is shown while the activity is finishing, and any
     * exception is swallowed. Callers must keep the returned reference, since a dialog created
     * here exists nowhere else.
     */
    private ProgressDialog showProgressDialog(Context ctx, ProgressDialog progressDialog, String message, boolean canCancel) {
    	try {
        	if (!((Activity)ctx).isFinishing()) {
            	if (progressDialog == null) {
            		progressDialog = new ProgressDialog(ctx);
            		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				        @Override
				        public void onCancel(DialogInterface dialogInterface) {

				        }
    				});
    				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				        @Override
				        public void onDismiss(DialogInterface dialogInterface) {
				            			
				        }
    				});
            	} 
            	
            	// Applied on every call, so a reused dialog takes the current message and cancel
            	// setting.
            	progressDialog.setCancelable(canCancel);
            	progressDialog.setMessage(message);
			
            	progressDialog.show();
        	}
    	} catch (Exception e) {
    		
    	}
         
    	return progressDialog;
    }
    
    /**
     * Makes the preview square, with its side equal to the display width in pixels.
     */
    private void layout() {
    	Display display = getWindowManager().getDefaultDisplay(); 
    	Point size = new Point();
    	display.getSize(size);

    	int screenWidth = size.x;
    	setViewSize(mPreview, screenWidth, screenWidth);
    }
    
    /**
     * Four columns; a click on the focused cell clears focus and the theme, any other cell becomes
     * focused and its theme is applied. Example: tap 1 gives focus 1 and theme 1; tap 1 again
     * gives focus -1 and no theme. notifyDataSetChanged makes getView redraw the focused cell at
     * half alpha.
     */
    private void layoutTheme(ArrayList themeUrls) {
    	mThemeGridView.setNumColumns(4);
    	mMyThemeGridViewAdapter = new MyGridViewAdapter(ActivityMedalShare.this, themeUrls);
    	mThemeGridView.setAdapter(mMyThemeGridViewAdapter);
    	mThemeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {

    			GridViewItem item_view_dpo = (GridViewItem)view.getTag();
    			ImageView img = item_view_dpo.img;
    			int focusItem = mMyThemeGridViewAdapter.getFocusItem();

    			if (focusItem == position) {
    				mMyThemeGridViewAdapter.setFocusItem(-1);		
    				mPreview.setTheme(null);	
       			} else {
       				// change focus effect
       				mMyThemeGridViewAdapter.setFocusItem(position);
       				mPreview.setTheme(mThemeInfos.get(position));
    			}
    			mMyThemeGridViewAdapter.notifyDataSetChanged();
    		}
    	});
    }
    
    /**
     * Same toggle as the theme grid, but the sticker is the bitmap already downloaded for that
     * cell.
     */
    private void layoutSticker(ArrayList stickers) {
    	mThumbnailGridView.setNumColumns(4);
    	mMyThumbnailGridViewAdapter = new MyGridViewAdapter(ActivityMedalShare.this, stickers);
    	mThumbnailGridView.setAdapter(mMyThumbnailGridViewAdapter);
    	mThumbnailGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {

    			GridViewItem item_view_dpo = (GridViewItem)view.getTag();
    			ImageView img = item_view_dpo.img;
    			int focusItem = mMyThumbnailGridViewAdapter.getFocusItem();

    			if (focusItem == position) {
    				mMyThumbnailGridViewAdapter.setFocusItem(-1);		
    				mPreview.setmWatermark(null);
    				
       			} else {
       				// Null when that cell's download has not finished or decodeStream returned
       				// nothing.
       				Bitmap bitmap = mMyThumbnailGridViewAdapter.getBitmapByIndex(position);
       				// change focus effect
       				mMyThumbnailGridViewAdapter.setFocusItem(position);
       				mPreview.setmWatermark(bitmap);
    			}
    			mMyThumbnailGridViewAdapter.notifyDataSetChanged();
    		}
    	});
    }
    /**
     * Sorts the run into four tiers per measure and builds three themes from them. Example: dist
     * 4200, kcal 650, duration 1500 gives km level 1, kcal level 3, and pace 1500000 / 252000 ≈
     * 5.95, so pace level 0.
     */
    private void configTheme(){
    	Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.runnii_logo_watermark);
        int kmlevel,kcallevel,paclevel;
        if(dist<3000) kmlevel=0;
 	   else if(dist<5000) kmlevel=1;
 	   else if(dist<10000) kmlevel=2;
 	   else kmlevel=3;
 	   
 	   if(kcal<200) kcallevel=0;
 	   else if(kcal<400) kcallevel=1;
 	   else if(kcal<600) kcallevel=2;
 	   else kcallevel=3;
 	   
 	   // pace in minutes per km
 	   float m = ((float)duration*1000)/((float)dist*60);
 	   // With float division a zero dist gives infinity or NaN rather than an exception; neither
 	   // is below 6, 7 or 8, so the pace level becomes 3.
 	   if(m<6) paclevel=0;
 	   else if(m<7) paclevel=1;
 	   else if(m<8) paclevel=2;
 	   else paclevel=3;
    	
    	// Theme 0 shows the logo, the distance medal and the distance in km; theme 1 the logo,
    	// calorie medal and kcal; theme 2 the logo, distance, pace text and pace medal. The
    	// numbers after each object are its placement and size inside ThemeInfo.
    	ThemeInfo themeinfo = new ThemeInfo();
    	UnitTrans tran = new UnitTrans();
    	// The same logo bitmap is shared by all three themes.
    	themeinfo.addImgObj(bm, 80,40, 45, 135);
    	Bitmap run = BitmapFactory.decodeResource(getResources(), distance[kmlevel]);
    	themeinfo.addImgObj(run, 130,440, 190, 190);
    	themeinfo.addTextObj(ActivityMedalShare.this, tran.MeterToKm(dist)+" KM", 30, 540, 40,ALIGN_LEFT,
    			     		 Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"),Color.WHITE);
    	mThemeInfos.add(themeinfo);
    	
    	// Index 1 in mThemeInfos, matching the second theme thumbnail.
    	ThemeInfo themeinfo1 = new ThemeInfo();
    	Bitmap cal = BitmapFactory.decodeResource(getResources(),calorie[kcallevel]);
    	themeinfo1.addImgObj(bm, 80,40, 45, 135);
    	themeinfo1.addImgObj(cal, 480,360, 180, 180);
    	themeinfo1.addTextObj(this,Integer.toString(kcal), 480, 480, 35,ALIGN_CENTER,Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"),Color.WHITE);
    	themeinfo1.addTextObj(this,"KCAL", 480, 515, 17,ALIGN_CENTER,Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"),Color.WHITE);
    	mThemeInfos.add(themeinfo1);
    	
    	// Index 2, the pace theme.
    	ThemeInfo themeinfo2 = new ThemeInfo();
    	themeinfo2.addImgObj(bm,80,40, 45, 135);
    	themeinfo2.addTextObj(this, tran.MeterToKm(dist)+" KM", 30, 470, 20,ALIGN_LEFT, Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"),Color.WHITE);
    	themeinfo2.addTextObj(this,tran.MinKM2(dist, duration), 30, 530, 40,ALIGN_LEFT, Typeface.createFromAsset(getAssets(), "fonts/trade.ttf"),Color.WHITE);
    	Bitmap pac = BitmapFactory.decodeResource(getResources(),pace[paclevel]);
    	themeinfo2.addImgObj(pac,230,500,190, 190);
    	mThemeInfos.add(themeinfo2);
    }
    private void pickImage(){
    	Intent intent = new Intent();
    	intent.setType("image/*");
    	intent.setAction(Intent.ACTION_GET_CONTENT);
	    // The chosen image comes back through the PHOTO_REQUEST_GALLERY branch of onActivityResult.
	    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }
    
    /**
     * Needs the view to already carry layout params, as views inflated from a layout with a parent
     * do.
     */
    private void setViewSize(View v, int width, int height){
       
       ViewGroup.LayoutParams params = v.getLayoutParams();
       params.width = width;
       params.height = height;
       v.setLayoutParams(params);

    }

    
    /**
     * resultCode is never checked; each branch acts only on non-null data. Gallery results are
     * turned into file paths by SDK level and passed to getPic for cropping; CHOOSE_BIG_PICTURE
     * then reads the crop output from tempFile2.
     */
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 

            switch (requestCode) { 
            case PHOTO_REQUEST_TAKEPHOTO: 
                startPhotoZoom(Uri.fromFile(tempFile)); 
                break; 

            case PHOTO_REQUEST_GALLERY: 
                if (data != null){ 
                	String realPath;
                	Uri uriFromPath;
                	// SDK < API11  
                	if (Build.VERSION.SDK_INT <	 11){
                		realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, data.getData());
                		uriFromPath = Uri.fromFile(new File(realPath));
                		getPic(uriFromPath);	
                	}
                	// SDK >= 11 && SDK < 19  
                	else if (Build.VERSION.SDK_INT < 19){
                		realPath = RealPathUtil.getRealPathFromURI_API11to18(this, data.getData());
                		uriFromPath = Uri.fromFile(new File(realPath));
                		getPic(uriFromPath);	
                	}
                	// SDK >= 19  
                	else {
                		
                		// If resolving the path fails on API 19 and above, the raw content URI is
                		// handed to the cropper instead.
                		try
                		{
                			realPath = RealPathUtil.getRealPathFromURI_API19(this, data.getData());
	                		uriFromPath = Uri.fromFile(new File(realPath));                		
	                		getPic(uriFromPath);	
                		}
                		catch (Exception e)
                		{
		            		getPic(data.getData()); 
                		}
                	}
                }
                
            break; 

            // Result of startPhotoZoom, where the cropped bitmap comes back inside the intent
            // extras.
            case PHOTO_CUT: 
                if (data != null){ 
                        sentPicToNext(data); 
                   } 
               break; 
               
            // getPic told the cropper to write into tempFile2, so the image is read from that file
            // rather than from the returned intent.
            case CHOOSE_BIG_PICTURE: 
                if (data != null){ 
                	ContentResolver cr = this.getContentResolver();
                	if (Uri.fromFile(tempFile2) != null) { 
                      try { 
                          // openInputStream on a file URI reads the file the cropper wrote.
                          InputStream is = cr.openInputStream(Uri.fromFile(tempFile2)); 
                          Bitmap bitmap = BitmapFactory.decodeStream(is); 
                          try { is.close(); } catch (IOException e) { } 
                          // The decoded bitmap replaces the preview picture, after which the temp
                          // file is no longer needed.
                          mPreview.setPicture(bitmap); 
                          // 将临时文件删除 
                          tempFile2.delete(); 
                      } catch (FileNotFoundException e) { 
                          e.printStackTrace(); 
                      } 


                    } 
                	
                   } 
               break; 

            } 
        // Passed on to Activity after every result, whichever branch ran.
        super.onActivityResult(requestCode, resultCode, data); 
    } 
    // crop the given image and return it as intent data
    private void startPhotoZoom(Uri uri) { 

        // "com.android.camera.action.CROP" is an unofficial intent; devices without a handler make
        // startActivityForResult throw ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(uri, "image/*"); 
        // 宽高比例
        intent.putExtra("crop", "true"); 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        // 裁剪后图片的大小 
        intent.putExtra("outputX", OUTPUT_SIZE_X); 
        intent.putExtra("outputY", OUTPUT_SIZE_Y); 
        intent.putExtra("return-data", true); 
        intent.putExtra("noFaceDetection", true); 
        startActivityForResult(intent, PHOTO_CUT); 

    } 

    
    // crop the given image into tempFile2
    private void getPic(Uri uri) { 

        // Unlike startPhotoZoom, the crop is saved to a file instead of returned inline, which
        // avoids sending a large bitmap through the intent.
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(uri, "image/*"); 
        // 宽高比例
        intent.putExtra("crop", "true"); 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        // 裁剪后图片的大小 
        intent.putExtra("outputX", OUTPUT_SIZE_X); 
        intent.putExtra("outputY", OUTPUT_SIZE_Y); 
        intent.putExtra("scale", true); 
        intent.putExtra("return-data", false); 
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile2)); 
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
        startActivityForResult(intent, CHOOSE_BIG_PICTURE); 

    } 
    // send Picture to EdiPicView
    private void sentPicToNext(Intent picdata) { 

        // The cropper puts the bitmap under the "data" extra when return-data is true.
        Bundle bundle = picdata.getExtras(); 
        if (bundle != null) { 

            Bitmap photo = bundle.getParcelable("data"); 

            try { 
                mPreview.setPicture(photo); 
                // 将临时文件删除 
                tempFile.delete(); 
            } catch (Exception e) { 

                e.getStackTrace(); 

            } 

       } 
    } 


    
	/**
	 * Posts the work to the main looper, so it may be called from any thread. It encodes the
	 * rendered bitmap, stores it, dismisses the spinner and finishes with an empty result intent,
	 * so the caller must read the image from shared preferences.
	 */
	@Override
	public void onWatermarkSaveToBitmap(final Bitmap bitmap) {

		Handler mainHandler = new Handler(Looper.getMainLooper());
		 
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				 
				Intent intent = new Intent();	
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

		        // PNG is lossless, so the quality argument of 100 has no effect.
		        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		        byte[] byteArray = baos.toByteArray();
		        
		        // Base64.DEFAULT inserts line breaks into the encoded text.
		        String imageString = new String(Base64.encodeToString(byteArray, Base64.DEFAULT));
				
		        
				// commit writes synchronously on the main thread before finish runs.
				input_missionList(imageString);
				
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		};

		mainHandler.post(myRunnable);		
	}     
    /**
     * Serves a fixed list of page views; the view itself serves as the page key, so
     * isViewFromObject compares identity.
     */
    private class MyViewPagerAdapter extends PagerAdapter{ 

        private List<View> mListViews; 

        public MyViewPagerAdapter(List<View> mListViews) { 
           this.mListViews = mListViews;//构造方法，参数是我们的页卡，这样比较方便 
       } 

        @Override 
        public void destroyItem(View arg0, int arg1, Object arg2) { 
            // Detaches the view from whatever parent holds it before removing it from the pager.
            ViewGroup v = (ViewGroup) mListViews.get(arg1).getParent();
			if (v != null)
				v.removeView(mListViews.get(arg1));
			((ViewPager) arg0).removeView(mListViews.get(arg1));//删除页卡 
       } 


       @Override 
       public Object instantiateItem(View arg0, int arg1){ //这个方法用来实例化页卡 
           // A View may have only one parent; adding one that still has a parent throws
           // IllegalStateException, so any old parent lets go first.
           ViewGroup v = (ViewGroup) mListViews.get(arg1).getParent();
			if (v != null)
				v.removeView(mListViews.get(arg1));
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);//添加页卡 
          return mListViews.get(arg1); 
       } 

        @Override 
        public int getCount() { 
          return mListViews.size();//返回页卡的数量 
       } 

        @Override 
        public boolean isViewFromObject(View arg0, Object arg1) { 
          return arg0==arg1;
       } 

        @Override 
        public void restoreState(Parcelable arg0, ClassLoader arg1) { 
        } 

        @Override 
        public Parcelable saveState() { 
          return null; 
       } 

		@Override
		public void startUpdate(View arg0) {
			
		} 
		
		@Override 
	    public void finishUpdate(View arg0) { 
	       } 
	    } 
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage may touch views.
     */
    private Handler imglist = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	 super.handleMessage(msg);

            String jsonstring  = msg.getData().getString("response");
            // JSONObject.getString turns a JSON null value into the text "null", which is treated
            // as "no sticker list".
            boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");

			try 
			{
				if(equalsIgnoreCase == false)
				{
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					ArrayList<String> sticker=new ArrayList<String>();
					TypeToken token = new TypeToken<List<CodeMapping>>(){};

	    	        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
	    	        // CodeMapping objects instead of maps.
	    	        List<CodeMapping> list = gson.fromJson(jsonstring, token.getType());
	    	        
	    	        // Each mapping's description1 becomes one sticker URL, in server order.
	    	        for (CodeMapping c: list){
	    	        	sticker.add(c.getDescription1());
	    	        }    
	    	      layoutSticker(sticker);
				}
			} 
			catch (Exception e) 
			{
				System.out.println(e.getMessage());			
			}
        }    
    };
    
    /**
     * Downloads one thumbnail and keeps it. Because an AsyncTask may be executed only once, the
     * adapter holds one task per cell, marks it started, and later retargets it to whichever
     * ImageView currently shows that position.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView bmImage;
        private MyGridViewAdapter adapter = null;       
        private Bitmap bmp = null;
        private boolean isDownloaded = false;

        public DownloadImageTask(MyGridViewAdapter new_adapter, ImageView bmImage) {
            this.adapter = new_adapter;
        	this.bmImage = bmImage;
        }

        /**
         * Returns null if opening or decoding fails; the error is logged and the cell keeps its
         * current image.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0]; 
            Bitmap mIcon11 = null;
            InputStream in = null;
            try {
                in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try { in.close(); } catch (IOException e) { }
                }
            }
            return mIcon11;
        }

        /**
         * Runs on the UI thread; stores the bitmap for getBitmap, draws it into the current target
         * if any, and refreshes the grid.
         */
        protected void onPostExecute(Bitmap result) {
        	bmp = result;
        	renderBmp();
        	adapter.notifyDataSetChanged();
        	Log.v(LOG_TAG, "onPostExecute");
        }
        
        /**
         * The flag means "execute already called", not "bitmap ready"; getView sets it right after
         * starting the task.
         */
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
		 * Does nothing until both a bitmap and a target exist, so it is safe to call before the
		 * download ends or after the target was cleared.
		 */
		public void renderBmp() {
	        if (bmp != null && bmImage != null) {
	        	Log.v(LOG_TAG, "renderBmp");
	        	bmImage.setImageBitmap(bmp);
	        }
		}

		public Bitmap getBitmap() {
			return bmp;
		}
    }
    
    /**
     * View holder stored as the cell's tag; position records which grid position the cell last
     * showed.
     */
    private class GridViewItem {
    	int position = 0;
    	ImageView img = null;

    	GridViewItem(int new_pos, ImageView new_img) {
    		this.position = new_pos;
    		this.img = new_img;
    	}
    }
    
    /**
     * Grid adapter that pairs each URL with a DownloadImageTask at the same index and draws the
     * focused cell at half alpha.
     */
    private class MyGridViewAdapter extends BaseAdapter {

    	// image urls, one download task per url
    	private ArrayList imgUrls;
    	/**
    	 * Created all at once in the constructor, so index i always belongs to URL i.
    	 */
    	private ArrayList<DownloadImageTask> downloadImageTasks = new ArrayList<DownloadImageTask>();

    	// Constructor
    	public MyGridViewAdapter(Context c, ArrayList new_imgUrls) {
    		mContext = c;

    		this.imgUrls = new_imgUrls;

    		for (int i = 0; i < imgUrls.size(); i ++) {
    			downloadImageTasks.add(new DownloadImageTask(this, null));
    		}
    		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	}

    	@Override
    	public int getCount() {
    		return imgUrls.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		// Returns no item object; clicks rely on the position and the cell's tag.
    		return null;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	public int getFocusItem() {		
    		return this.focusItemPos;
    	}

    	public void setFocusItem(int pos) {	
    		this.focusItemPos = pos;
    	}
    	
    	public Bitmap getBitmapByIndex(int index) {
    		return downloadImageTasks.get(index).getBitmap();
    	}
    	
    	/**
    	 * New cells get a holder on first use; recycled cells move to the new position. Either way
    	 * the cell's task is started if it has not run, or its cached bitmap is drawn.
    	 */
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {

    		if (convertView == null) {
    			convertView = inflater.inflate(R.layout.gridview_item, null);
    		}
    		DownloadImageTask dit = downloadImageTasks.get(position);  		
    		// A recycled convertView keeps its GridViewItem; the stored position names the
    		// previous occupant and is updated below.
    		GridViewItem item_view_dpo = (GridViewItem)convertView.getTag();
    		// No tag means this view was freshly inflated and has not yet been bound to a task.
    		if (item_view_dpo == null){
    			ImageView img = (ImageView) convertView.findViewById(R.id.image);
    			if (dit.isImgDownloaded() == false) {
    				Log.v(LOG_TAG, "new not download pos = " + position);
    				dit.setImg(img);
    				dit.execute((String) imgUrls.get(position));
    				dit.setDownloaded(true);
    			} else {
    				Log.v(LOG_TAG, "new download pos = " + position);
    				dit.setImg(img);
    				dit.renderBmp();
    			}

    			if (position == focusItemPos) {
    				img.setAlpha(0.5f);
    			} else {
    				img.setAlpha(1.0f);
    			}

    			item_view_dpo = new GridViewItem(position, img);
    			convertView.setTag(item_view_dpo);

    		} else {

    			// If the task for the cell's previous position still points at this ImageView, it
    			// is unhooked so a late download cannot draw over the new position's image.
    			DownloadImageTask old = downloadImageTasks.get(item_view_dpo.position);
    			if (old != dit && old.bmImage == item_view_dpo.img) {
    				old.setImg(null);
    			}
    			// Updated before binding so the next recycle of this cell unhooks the right task.
    			item_view_dpo.position = position;
    			if (dit.isImgDownloaded() == false) {
    				Log.v(LOG_TAG, "not download pos = " + position);
    				dit.setImg(item_view_dpo.img);
    				dit.execute((String) imgUrls.get(position));
    				dit.setDownloaded(true);
    			} else {
    				Log.v(LOG_TAG, "download pos = " + position);
    				dit.setImg(item_view_dpo.img);
    				dit.renderBmp();
    			}
    			if (position == focusItemPos) {
    				item_view_dpo.img.setAlpha(0.5f);
    			} else {
    				item_view_dpo.img.setAlpha(1.0f);
    			}		
    		}
    		return convertView;
    	}

    	private Context mContext;
    	private LayoutInflater inflater;

        /**
         * -1 means no cell is focused.
         */
        private int focusItemPos = -1;
    }
    /**
     * Stores the Base64 image in the private preferences file "edit_pic" under the same key,
     * overwriting any earlier image.
     */
    private void input_missionList(String i){	
    	SharedPreferences pref = this.getSharedPreferences("edit_pic", ActivityMedalShare.this.MODE_PRIVATE);
    	SharedPreferences.Editor sharedata = pref.edit();
    	sharedata.putString("edit_pic", i);
    	sharedata.commit();

    }    
    
}
