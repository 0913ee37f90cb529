/*
 * Edits one achievement record. The record arrives as JSON in the intent extras and fills the
 * form; the user can change the category, privacy flag, text fields and picture, then post the
 * updated record back. A new picture goes gallery → crop activity → upload on a worker thread, and
 * the returned link comes back through mHandler_test into img_url. Saving builds the request on a
 * worker thread and reports through mHandler_update; on success, and on cancel or back,
 * to_Profile_achieveInfo opens one of two detail screens chosen by page and finishes this one. The
 * fields type, publicImg and img_url hold the edit state that updateAchievei copies into
 * achieveInfo.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Achievements;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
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
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_edit_achieve extends Activity  {
	private ToggleButton privacy;
	private TextView show_date,showpublic,Icategory,Iloc,Irank,Idate,Iimg;
	private EditText event,note,total_runner;
	private Button save,cancel,btn_img;
	private ImageView img;
	/**
	 * Server category code, one of 1, 2, 3 or 5, written by itemlistener from spinner positions 0
	 * to 3 and seeded by GetParameter from the record.
	 */
	private int type=0;
	/**
	 * URL sent as the record's image on save; replaced only when an upload returns a link.
	 */
	private String img_url=null;
	private Achievements achieveInfo;
	private HashMap<String,Object> runningResult;
	private Spinner category_item;
	/**
	 * page 0 sends the user back to profile_achieve_info along with item; any other value goes to
	 * profile_achieve_runninginfo.
	 */
	private int item,page;
	private Lang lang;
	private int langIs;
	private ProgressBar progress;
	private boolean IsInput=false;
	/**
	 * Request codes route results in onActivityResult: TAKEPHOTO leads to a crop that returns the
	 * bitmap inline (PHOTO_CUT), and GALLERY leads to a crop that writes a file
	 * (CHOOSE_BIG_PICTURE).
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_CUT = 3;
	private static final int CHOOSE_BIG_PICTURE = 4;
	private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	/**
	 * Target file for the gallery crop's output; it is read back under CHOOSE_BIG_PICTURE and
	 * deleted after a successful read.
	 */
	private File tempFile2 = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	/**
	 * Mirrors the privacy toggle and is copied into the record's authority flag on save.
	 */
	private boolean publicImg=true;
	private int activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_achieve1);
		lang=new Lang();
		langIs=get_Lang();
		// findView must run first, since GetParameter writes into the views and the spinner it
		// binds.
		findView();
		GetParameter();
		GA("Setting_edit_achieve");
		privacy.setOnClickListener(btnlistener);
		// Save posts the whole record; the screen is left only when the server replies with
		// isSuccess true.
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateAchievei();

			}

		});

	}

	 //Get img name
	 private String getPhotoFileName() {  
	        // The quoted 'IMG' is literal text, so a picture taken at 14:05:09 gets a name of the
	        // form IMG_<date digits>_140509.jpg.
	        Date date = new Date(System.currentTimeMillis());  
	        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");  
	        return dateFormat.format(date) + ".jpg";  
	    }  	    
	
	    //Transform Gmt+0 to system defaults timezone
		private Calendar showDateFromGMT(Date date){
			Calendar end_fromsystem=Calendar.getInstance();
			end_fromsystem.setTime(date);
			Calendar loc_id=Calendar.getInstance();
			TimeZone zone_id=  loc_id.getTimeZone();
			long gmtTime =end_fromsystem.getTime().getTime();
			// getOffset is the zone's offset at that instant, daylight saving included. At +8h it
			// adds 28,800,000 ms, so a stored 23:30 shows as 07:30 on the next day.
			long timezoneAlteredTime = gmtTime+TimeZone.getTimeZone(zone_id.getID()).getOffset(gmtTime);
			// The shifted milliseconds are read back in the device zone, so DAY_OF_MONTH and the
			// other fields show the shifted day.
			Calendar loc_end=Calendar.getInstance(TimeZone.getTimeZone(zone_id.getID()));
			loc_end.setTimeInMillis(timezoneAlteredTime);
			return loc_end;

		}
		 //Get intent parameter
		  private void GetParameter(){
			  // Requires the extras to hold "achieve", a JSON object whose "achieve" key carries
			  // the record as a JSON string, plus the ints page and item.
			  Bundle bundle = this.getIntent().getExtras();
			  String achieve= bundle.getString("achieve");
			  page=bundle.getInt("page");
			  item=bundle.getInt("item");
		      try {
		    	JSONObject root = new JSONObject(achieve);
		    	String ahi=root.getString("achieve");
				// The date pattern matches the one used when the record is written back, so times
				// round-trip in the same text format.
				Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();		
				Achievements ach=gson.fromJson(ahi, Achievements.class);	
	    		// The shifted Calendar is used only for the date label. achieveInfo is parsed
	    		// separately, so its stored time is sent back unshifted.
	    		Calendar day=this.showDateFromGMT(ach.getId().getTimes());
				achieveInfo=gson.fromJson(ahi, Achievements.class);	
				int d=day.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based, so March gives 2+1 = 3 and the label reads y/3/d,
				// with no zero padding.
				int m=day.get(Calendar.MONTH)+1;
				int y=day.get(Calendar.YEAR);
				
		    	event.setText(ach.getTitle());
		    	note.setText(ach.getNote());
		    	type=ach.getType();
		    	total_runner.setText(ach.getRecord());
				String date=y+"/"+m+"/"+d;
				show_date.setText(date);
				ach.getId().getAccountSerialNo();
				// Codes map to spinner positions as itemlistener does in reverse: 1→0, 2→1, 5→3,
				// and every other code, 3 included, →2.
				if(type==1)category_item.setSelection(0);
				else if(type==2)category_item.setSelection(1);
				else if(type==5)category_item.setSelection(3);
				else category_item.setSelection(2);
		    	if(ach.getAuthority()){
		    		privacy.setChecked(true);
		    	}else{
		    		privacy.setChecked(false);
		    	}
		    	// Seeded from the record, so saving without touching the toggle keeps the same
		    	// authority.
		    	publicImg=ach.getAuthority();
		    	img_url=ach.getImageUrl();
		        // The literal text "null" in the record makes showImg load the local placeholder
		        // instead of downloading.
		        showImg(ach.getImageUrl());	
			} catch (JSONException e) {
				e.printStackTrace();
			}	

		  }	    
		//google analytic
		private void GA(String screenName){
			  // Each call creates a new tracker and sends one screen-view hit under the given
			  // name.
			  Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
			  mTracker.setScreenName(screenName);					
			  mTracker.send(new HitBuilders.AppViewBuilder().build());
		}
		//Get language
		private int get_Lang(){
			// Language index from the "db_runnii" preferences, 0 when the key is absent.
			int Langis=this.getSharedPreferences("db_runnii", 0).getInt("lang", 0);
			return Langis;
		}
		//Get host
		private String getHost(){
			String host0=this.getSharedPreferences("account", 0).getString("host", "eer");
			return host0;
		}
		
		//Toast
		private void show_info(String message) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
		 //Back key
		public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    	// Returning true stops the default back handling; the detail screen is started and
	    	// this one finished instead.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    		to_Profile_achieveInfo();
	            return true; 
	    	}
	        return super.onKeyDown(keyCode, event); 
		}
		 
		 //To Profile_achieve_info
		 private void to_Profile_achieveInfo(){
			// Page 0 gets the record wrapped under "achieve", matching the incoming extra, plus
			// item; the other page gets the bare record. On cancel or back, achieveInfo holds the
			// values as received unless a save attempt already copied the form into it.
			if(page==0){
				HashMap<String,Object> dataMap=new HashMap<String,Object>();
		        dataMap.put("achieve", achieveInfo); 
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();				
				String jstring = g.toJson(dataMap);
			    Intent intent1 = new Intent();
			    intent1.setClass(this, profile_achieve_info.class);
			    //int item:Which item is pressed
			    Bundle bundle = new Bundle();  
			    bundle.putString("achieve", jstring);
			    bundle.putInt("item", item);
			    intent1.putExtras(bundle);
			    this.startActivity(intent1);
			    // Finishing after the start removes this editor from the back stack, so back on
			    // the detail screen does not return here.
			    Setting_edit_achieve.this.finish();
			}else{
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();	
				String jstring = g.toJson(achieveInfo);
			    Intent intent1 = new Intent();
			    intent1.setClass(this, profile_achieve_runninginfo.class);
			    Bundle bundle = new Bundle();  
			    bundle.putString("achieve", jstring);
			    intent1.putExtras(bundle);
			    this.startActivity(intent1);
			    Setting_edit_achieve.this.finish();
			}

		 }	
	//Show image
	private void showImg(String imageUrl){
		// The placeholder is decoded at inSampleSize 2, the same as remote images.
		if(imageUrl.equalsIgnoreCase("null")){
			InputStream  inputStream2 = getResources().openRawResource(R.drawable.noimg);
			Bitmap bg2=BitmapFactory.decodeStream(inputStream2, null, getBitmapOptions(2));
			img.setImageBitmap(bg2);
		}else{
			// The download runs off the main thread and onPostExecute sets the bitmap on the main
			// thread; a failed download yields null, which clears the image view.
			new AsyncTask<String, Void, Bitmap>(){
    		    @Override
    		    protected Bitmap doInBackground(String... params) { 
    		    String url=params[0];
                Bitmap bitmap =getBitmapFromURL2(url);
                return bitmap;
                }
                @Override
    		    protected void onPostExecute(Bitmap result){
            		img.setImageBitmap(result);
    		         super.onPostExecute(result);
    		    }
    		}.execute(imageUrl);
		}	
	}
	
	 //Get net_img
	    private static Bitmap getBitmapFromURL2(String imageUrl) {  
	        Bitmap bitmap = null; 
	        try {  
	            URL url = new URL(imageUrl);  
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
	            connection.setDoInput(true);  
	            connection.connect();  
	            InputStream input = connection.getInputStream();  
	            // inSampleSize 2 halves each side, so a 1200×800 image decodes as 600×400, a
	            // quarter of the pixels.
	            bitmap = BitmapFactory.decodeStream(input, null, getBitmapOptions(2));          		  
	            input.close();
	            connection.disconnect();
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        return bitmap;  
	    }  
	    
	/**
	 * Builds decode options with the given sample size and the purgeable and input-shareable flags
	 * set.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale) {  
	        BitmapFactory.Options options = new BitmapFactory.Options();  
	        options.inPurgeable = true;  
	        options.inInputShareable = true;  
	        options.inSampleSize = scale;  
	        return options;  
	    }  
    //Update achievement
	private void updateAchievei()
	{
		
		
		Thread thread = new Thread(new Runnable()
		{
            public void run()
            {
            	Bundle myBundle = new Bundle();
            	// The form is copied into achieveInfo on the worker thread, and the whole record,
            	// not just the changed fields, is posted under the key "achievements".
            	achieveInfo.setImageUrl(img_url);
            	achieveInfo.setRecord(total_runner.getText().toString());
            	achieveInfo.setType(type);
            	achieveInfo.setTitle(event.getText().toString());
            	achieveInfo.setNote(note.getText().toString());
            	achieveInfo.setAuthority(publicImg);
            	HashMap<String,Object> dataMap=new HashMap<String,Object>();
            	dataMap.put("achievements", achieveInfo);	
    	  	    URL_Table url=new URL_Table();
    	  	    String path=url.updateAchievewithToken();
    	  	    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();				
				String jstring = g.toJson(dataMap);
				try {
					// The reply or "null" is forwarded, and the catch sends "null" too, so the
					// handler gets a message whether the request succeeds or throws.
					String jsonString = HttpUtile.getHtmlByPost(path,jstring);
					if (jsonString != null) {
	                    myBundle.putString("response",jsonString);
	                }
					else{
						// A null reply is sent as the text "null". The handler's JSON parse then
						// fails and the failure toast appears.
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_update.sendMessage(msg);
	                	
				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_update.sendMessage(msg);
				}

            }
		});      
		//开始线程
		thread.start();        
	}
	//handler of the achievement update response
	private Handler mHandler_update = new Handler() {
		
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
            String jsoninfo=msg.getData().getString("response");
            try{
                JSONObject datas=new JSONObject(jsoninfo);  
                // The reply must be a JSON object with a boolean isSuccess. Non-JSON text, such as
                // "null", or a missing key falls into the catch and shows the same failure toast.
                Boolean data=datas.getBoolean("isSuccess");
                if(data){
                	to_Profile_achieveInfo();
                }else{
                	Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){
                Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
            }
        }
	
	};
		
	/**
	 * Binds the views, sets labels from string resources and attaches the listeners; the action
	 * bar is configured from here too.
	 */
	private void findView(){
		showpublic=(TextView)findViewById(R.id.open2);
		showpublic.setText(R.string.label_public);
		show_date=(TextView)findViewById(R.id.date2);
		event=(EditText) findViewById(R.id.editText1);
		total_runner=(EditText) findViewById(R.id.total);
		privacy=(ToggleButton) findViewById(R.id.open);
		note=(EditText) findViewById(R.id.note1);
		btn_img=(Button) findViewById(R.id.pic4);			
		Icategory=(TextView)findViewById(R.id.item);
		Iloc=(TextView)findViewById(R.id.title);
		Irank=(TextView)findViewById(R.id.range1);
		Idate=(TextView)findViewById(R.id.date);
		save=(Button) findViewById(R.id.save);			
		Iimg=(TextView)findViewById(R.id.img);			
		img=(ImageView) findViewById(R.id.pic3);
		progress=(ProgressBar) findViewById(R.id.progressBar1);
		// Stays hidden until a crop starts and is hidden again only by mHandler_test.
		progress.setVisibility(ProgressBar.INVISIBLE);
		cancel=(Button) findViewById(R.id.cancel);
		setActionbar();
		save.setText(R.string.btn_save);
		Iimg.setText(R.string.label_edit_img);
		Icategory.setText(R.string.label_edit_icategory);
		category_item=(Spinner) findViewById(R.id.item9);
		// The listener is attached here, before GetParameter sets the initial selection.
		category_item.setOnItemSelectedListener(itemlistener); 
		Iloc.setText(R.string.label_edit_event);
		Irank.setText(R.string.label_edit_rank);
		Idate.setText(R.string.label_edit_date);
		cancel.setText(R.string.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				to_Profile_achieveInfo();

			}

		});

		//点击头像
		btn_img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The picked image's Uri comes back in data under PHOTO_REQUEST_GALLERY.
				Intent intent = new Intent();
				// 开启Pictures画面Type设定为image
				intent.setType("image/*");
				// 使用Intent.ACTION_GET_CONTENT这个Action
				intent.setAction(Intent.ACTION_GET_CONTENT); 
				// 取得相片后返回本画面
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

			}
		});
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Branches test only data for null, not resultCode, before acting.
	    switch (requestCode) {    
	    	case PHOTO_REQUEST_TAKEPHOTO:
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
	    	case PHOTO_REQUEST_GALLERY:
	    		if (data != null){
	    			 // The content Uri is resolved to a file path with a RealPathUtil helper that
	    			 // matches the API level, then turned into a file Uri for the crop. On API
	    			 // 19+, if resolution throws, the original Uri is cropped instead.
	    			 if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB)  
	    			 {  
	    			     String realPath =RealPathUtil.getRealPathFromURI_BelowAPI11(this, data.getData());  
	    			     Uri    uriFromPath = Uri.fromFile(new File(realPath));  
	    			     getPic(uriFromPath);
	    			 }  
	    			 else if(Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT)
	    			 {  
	    			     String realPath =RealPathUtil.getRealPathFromURI_API11to18(this, data.getData());  
	    			     Uri    uriFromPath = Uri.fromFile(new File(realPath));  
	    			     getPic(uriFromPath);
	    			 }  
	    			 //SDK >= 19 （4.4） real SDK  
	    			 else 
	    			 {  
	    			     try
	    			     {
		    			     String realPath =RealPathUtil.getRealPathFromURI_API19(this, data.getData());  
		    			     Uri    uriFromPath = Uri.fromFile(new File(realPath));  
		    			     getPic(uriFromPath); 
	    			     }
	    			     catch(Exception e)
	    			     {
	    			    	    getPic(data.getData()); 
	    			     }
	    			 }  
	    		}
				break;
			case PHOTO_CUT:
				if (data != null){
					sentPicToNext(data);
				}
				break;
			case CHOOSE_BIG_PICTURE:
				if (data != null){
				    	ContentResolver cr=this.getContentResolver();
					    if (Uri.fromFile(tempFile2)!= null) {  
					            try {  
					              // The crop wrote its JPEG to tempFile2 through the "output"
					              // extra. It is decoded at full size, shown and uploaded; the
					              // file is deleted only when the read succeeds.
					              InputStream in = cr.openInputStream(Uri.fromFile(tempFile2));
					              Bitmap bitmap = BitmapFactory.decodeStream(in);  
					              in.close();
					              updateImage(bitmap);
					              tempFile2.delete();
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
	private void startPhotoZoom(Uri uri)
	{
		progress.setVisibility(ProgressBar.VISIBLE);
		// This crop returns the bitmap inline ("return-data" true) as a 1:1, 600×600 image,
		// handled by PHOTO_CUT and then sentPicToNext.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", true);
		 intent.putExtra("noFaceDetection", true);//去除面部识别
		startActivityForResult(intent, PHOTO_CUT);
	} 
	private void getPic(Uri uri) {  
        // Unlike startPhotoZoom, this crop writes to tempFile2 and returns no inline data; its
        // result arrives as CHOOSE_BIG_PICTURE.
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
        progress.setVisibility(ProgressBar.VISIBLE);
    }  	
	private void sentPicToNext(Intent picdata)
	{
		Bundle bundle = picdata.getExtras();
		
		if (bundle != null)
		{
			// The inline crop result sits in the extras under "data".
			Bitmap photo = bundle.getParcelable("data");
			try{
				updateImage(photo);
				tempFile.delete();
			}catch(Exception e){
				e.getStackTrace();
			}

		}
		
	}
	/**
	 * Shows the bitmap at once, then encodes it as PNG and sends it as Base64 text to the image
	 * host on a worker thread. PNG is lossless, so the quality value 80 has no effect.
	 */
	public void updateImage(Bitmap bitmap)
	{		
		img.setImageBitmap(bitmap);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream .toByteArray(); 
		final String imageString = new String(Base64.encodeToString(byteArray, Base64.DEFAULT));
		

		Thread thread = new Thread(new Runnable()
		{
            public void run()
            {
            	String path="https://api.imgur.com/3/upload.json";
			  	// The client key from the imgur_key string resource goes to HttpUtile.image with
			  	// the Base64 body.
			  	String imgur_id=getText(R.string.imgur_key).toString(); 
     		  	Bundle myBundle = new Bundle();

				try {
					String jsonString = HttpUtile.image(path,imgur_id,imageString);
					// The new image URL is read from data.link in the reply; any parse failure
					// lands in the catch and sends "null".
					JSONObject datas=new JSONObject(jsonString);
					String data=datas.getString("data");
					JSONObject datas2=new JSONObject(data);
					String link=datas2.getString("link");
					if (jsonString != null) {
	                    myBundle.putString("response",link);
	                }
					else{
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_test.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					myBundle.putString("response", "null");
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_test.sendMessage(msg);
				}
			  	
            }
		});      
		//stating the thread
		thread.start();        
		
	}
	/**
	 * On a link, the image is downloaded again for display and img_url takes the link, so the next
	 * save posts it; on "null" a failure toast appears and img_url keeps its old value.
	 */
	private Handler mHandler_test = new Handler() {
		
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
            String jsoninfo=msg.getData().getString("response");
            // The progress bar is hidden only here, after the upload succeeds or fails.
            if(!jsoninfo.equalsIgnoreCase("null"))
			{
				try{
				  //Update image to activity
				  showImg(jsoninfo);
				  progress.setVisibility(ProgressBar.INVISIBLE);
				  img_url=jsoninfo;
				}catch(Exception e){
				}

			} 
			else
			{
				progress.setVisibility(ProgressBar.INVISIBLE);
				Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
			}
        }
	
	};
	
	/**
	 * Maps spinner positions 0 to 3 to codes 1, 2, 3 and 5; code 4 is never produced, and other
	 * positions leave type unchanged.
	 */
	private AdapterView.OnItemSelectedListener itemlistener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				   long id) {
			switch (position) {				
			case 0:
				type=1;
				break;
			case 1:
				type=2;
				break;
			case 2:
				type=3;
				break;
			case 3:
				type=5;
				break;
			default:
				break;
			}
			}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		};
		//Set custom action bar
		private void setActionbar(){
			  // Requires an action bar from the theme; its custom layout supplies the title, back
			  // and go views.
			  getActionBar().setCustomView(R.layout.actionbar_title);
			  getActionBar().setDisplayShowHomeEnabled(false);
			  getActionBar().setDisplayShowTitleEnabled(false);
			  getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
			  getActionBar().setDisplayShowCustomEnabled(true);
			  TextView title= (TextView) getActionBar().getCustomView().findViewById(R.id.title);
			  Button back_btn=(Button) getActionBar().getCustomView().findViewById(R.id.back);
			  Button go_btn=(Button) getActionBar().getCustomView().findViewById(R.id.go);
			  title.setText(R.string.label_edit_achieve);
			  title.setTextColor(Color.WHITE);
			  // The go button only gets the placeholder drawable; no listener is attached to it.
			  go_btn.setBackgroundResource(R.drawable.noimg);
			  title.setBackgroundColor(Color.rgb(73, 187, 158));
			  back_btn.setBackgroundResource(R.drawable.btn_titleback);
			  // Same exit as the back key and the cancel button.
			  back_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						to_Profile_achieveInfo();
					}
					
				});

				
			  
		}
		//Click public or private
		private View.OnClickListener btnlistener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the privacy toggle is handled; after each click publicImg matches its
				// checked state.
				switch (v.getId()) {
				case R.id.open:
					if(privacy.isChecked()) publicImg=true;
					else publicImg=false;
					break;

				default:
					break;
				}
			}
		};
}
