/*
 * Turns one of the user's recent running records into an achievement entry with a title, note,
 * rank, category, privacy flag and an uploaded picture. On creation a worker thread fetches the
 * account's running records, and mHandler_runninginfo fills totalList, runningDate and
 * runinginfoall on the main thread, all keyed by list position. The add button opens a
 * single-choice dialog over totalList that sets number and IsInput. The image button runs a
 * gallery pick and then a crop, after which updateImage uploads the bitmap and mHandler_test
 * stores the returned link in img_url. Save needs a title, img_url and a picked record before
 * insertAchieve posts the entry; the achieve handler then returns to Profile_main and broadcasts a
 * notification.
 */
package com.raldatix.runniiapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.AchievementsId;
import com.raldatix.bean.RunningInfo;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.AmberPic;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.RealPathUtil;
import com.raldatix.model.UnitTrans;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Setting_achieve extends Activity{
	private TextView Iloc,Irank,Idate,showpublic;
	private TextView show_date;
	private EditText event,ranking,note,total_runner;
	/**
	 * Category code sent as the achievement type. itemlistener maps spinner positions 0..3 to 1,
	 * 2, 3, 5, and the default of 1 matches position 0.
	 */
	private int type=1;
	private ProgressBar progress;
	/**
	 * Keys are the decimal strings "0", "1" and so on of each record's list position, and values
	 * are "year/month/day" strings. The record dialog reads them to fill show_date.
	 */
	private HashMap runningDate;
	/**
	 * Uses the same position keys as runningDate but holds RunningInfo copies; insertAchieve reads
	 * the entry at number.
	 */
	private HashMap runinginfoall;
	/**
	 * Position last tapped in the record dialog. It is turned into a map key with
	 * Integer.toString, so position 3 reads key "3".
	 */
	private int number;
	private Button save,btn_img,cancel,add;
	private TextView Icategory,Iimg,addphoto,divided;
	/**
	 * Labels shown in the record dialog, appended in the same order as the map keys, so dialog
	 * position i matches key "i".
	 */
	private ArrayList totalList;
	/**
	 * Sent as the achievement authority. It follows the privacy toggle, which onCreate checks, so
	 * it agrees with this initial true.
	 */
	private boolean publicImg=true;
	private ToggleButton privacy;
	DisplayImageOptions options;
	private ImageView img;
	private int activity;
	/**
	 * Count of records loaded by mHandler_runninginfo, capped at 30.
	 */
	private int total_number;
	private TextView achieveItem2;
	private Spinner category_item;
	private Lang lang;
	private int langIs;
	/**
	 * Read from the launching extras and handed back to Profile_main by to_Profile_main.
	 */
	private int item=0;
	private HashMap<String,Object> runningResult;
	/**
	 * Nine entries from AmberPic.pushImag(1..9); ItemAdapter passes each one to the image loader
	 * as a URI string.
	 */
	private ArrayList picList;
	private final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private final static int PHOTO_REQUEST_GALLERY = 2;// 從相簿中選擇
	/**
	 * PHOTO_CUT and CHOOSE_BIG_PICTURE are the request codes of the two crop paths. The first
	 * returns the bitmap inline in the result extras; the second has the crop written to
	 * tempFile2.
	 */
	private final static int PHOTO_CUT=3;
	private final static int CHOOSE_BIG_PICTURE = 4;//选择大图
	/**
	 * Named by getPhotoFileName when the activity object is built, on external storage.
	 * onActivityResult passes it to the cropper for PHOTO_REQUEST_TAKEPHOTO, and sentPicToNext
	 * deletes it after starting an upload.
	 */
	private File tempFile =
			new File(Environment.getExternalStorageDirectory(),getPhotoFileName());

	
	/**
	 * Output target for the crop started by getPic(Uri). The CHOOSE_BIG_PICTURE branch decodes it
	 * and then deletes it.
	 */
	private File tempFile2 =
			new File(Environment.getExternalStorageDirectory(),getPhotoFileName());
	
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_achieve);
		// The list must exist before the fetch starts, because mHandler_runninginfo appends to it.
		totalList = new ArrayList();
		// Runs asynchronously with the stored host as the identification. Until its message is
		// handled, totalList stays empty and the add button shows a toast instead of the dialog.
		GetRunningInfoList(getHost());
		lang= new Lang();
		langIs=get_Lang();
		// Also initialises the shared ImageLoader, which must happen before any displayImage call.
		findView();
		picList=new ArrayList();
		AmberPic amber=new AmberPic();
		// Fills positions 0..8 with pushImag(1)..pushImag(9).
		for(int i=0;i<9;i++)
		{
			picList.add(i,amber.pushImag(i+1));
		}

		show_date.setText(R.string.show_input_record);
		// Needs the launching intent to carry extras, because getExtras is dereferenced directly;
		// activity 0 sends back, cancel and save-success to Profile_main.
		getParameter();
		GA("Setting_achieve");

		privacy.setOnClickListener(btnlistener);
		// A programmatic setChecked does not fire the OnClickListener, so publicImg keeps its
		// initial true here.
		privacy.setChecked(true);
		
		
		add.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
					// An empty list means the fetch has not finished, failed, or returned no
					// records.
					if(totalList.size()==0)
					{
				       show_info(R.string.show_norunning_record);
					}
					else
					CoupleInvited(totalList);
			}
		});
		
		
		save.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
			 		setEvent("Setting_achieve_create");
			  	    // Checks run in order (title, uploaded link, picked record), and only the
			  	    // first failure's toast appears. The record string joins the two fields, e.g.
			  	    // rank 12 and total 300 give "12/300", and two empty fields give "/".
			  	    if(event.getText().toString().equalsIgnoreCase(""))
			 		  Toast.makeText(getApplicationContext(), R.string.show_input_loc,
		                            Toast.LENGTH_SHORT).show();
			 	   else if(img_url==null)
			 		  Toast.makeText(getApplicationContext(), R.string.show_img,
		                            Toast.LENGTH_SHORT).show();
			 	  else  if (IsInput)
			     	  insertAchieve(event.getText().toString(),note.getText().toString(),ranking.getText().toString()+"/"+total_runner.getText().toString());
			 	  else
			 		  Toast.makeText(getApplicationContext(), R.string.show_pick_record,
		                            Toast.LENGTH_SHORT).show();
			 }
		});
	}

	private String getToken() {
			// Returns null when no token is stored. The token is sent with the record fetch and
			// the insert request.
			SharedPreferences settings = this.getSharedPreferences("account",
				               Activity.MODE_PRIVATE);
			String idid= settings.getString("token", null);
			return idid;
	}


	/**
	 * Builds a new tracker on each call; only the label changes between callers.
	 */
	private void setEvent(String action){
		// Get tracker.
	    Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		/*
		 * Build and send an Event. 
		 */
		mTracker.send(new HitBuilders.EventBuilder()
		    .setCategory("Button")
		    .setAction("EditAchieve_button")
		    .setLabel(action)
		    .build());
	}
	
	private void getParameter(){
		Bundle bundle = this.getIntent().getExtras();
    	// getInt returns 0 for a missing key, so an absent "activity" extra selects the
    	// Profile_main return path.
    	activity =bundle.getInt("activity");
    	item=bundle.getInt("item");
	}
	
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal, so the name is "IMG_" followed by date and time digits to
		// the second, plus ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}  
	
	private void GA(String ScreenName){
		// Get tracker.
	    Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		/*
		 * Set screen name.
		 */
		mTracker.setScreenName(ScreenName);
		/*
		 * Send a screen view.
		 */
		mTracker.send(new HitBuilders.AppViewBuilder().build());

	}
	private int get_Lang() {
		SharedPreferences settings = this.getSharedPreferences("db_runnii",
	               Activity.MODE_PRIVATE);
	    // Defaults to 0 and is passed to lang.today to pick the "today" label's language.
	    int Langis= settings.getInt("lang", 0);
		return Langis;
	}
	
	private String getHost() {
		SharedPreferences settings = this.getSharedPreferences("account",
				               Activity.MODE_PRIVATE);
				// Defaults to "eer". The value is the identification for the record fetch and the
				// sender in notifications.
				String idid= settings.getString("host", "eer");
				return idid;
	}
	
	

    private void show_info(int s) {
		Toast.makeText(getApplicationContext(), s,
                Toast.LENGTH_SHORT).show();
	}


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
    	// The back key is consumed in both branches. activity 0 restarts Profile_main with item;
    	// any other value just finishes.
    	if ((keyCode == KeyEvent.KEYCODE_BACK)) {//判断是否按下的是返回按键
    		if(activity==0)
       		{
    			to_Profile_main();
       			
       		}
    			else
    				finish();
    			return true;
    	}else
    		ret = super.onKeyDown(keyCode, event);
		return ret;
    } 
	
	

	/**
	 * Shows the loaded record labels in a single-choice list. Tapping a row only records the
	 * choice, and the confirm button copies that record's date into show_date.
	 */
	private void CoupleInvited(ArrayList arraylist) {
		  final Dialog dialog = new Dialog(this, R.style.TANCStyle);
		  dialog.setContentView(R.layout.dialog_invited2);
		
		   TextView tilte=(TextView)dialog.findViewById(R.id.title);
		   tilte.setText(R.string.title_matchrunner);
			
		   ListView lv=(ListView)dialog.findViewById(R.id.lv);
		   lv.setDivider(null);
		   
		   // This second setText replaces title_matchrunner, so the dialog shows title_history.
		   tilte.setText(R.string.title_history);
		   lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//一次只可選一個
		   TextView info=(TextView)dialog.findViewById(R.id.info);
		   info.setText(R.string.cont_findrecord);
		   lv.setOnItemClickListener(new OnItemClickListener(){
		            public void onItemClick(AdapterView<?> parent,
		            		View view, int position, long id) {
		            	  number=position;
		            	  // IsInput is never reset, so once any row has been tapped, a later
		            	  // confirm or save without a new tap uses the previous number.
		            	  IsInput=true;     		  
		            	}    		
		   });
		   ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_single_choice, arraylist);
	       lv.setAdapter(adapter);
	         
	       Button btn1 = (Button) dialog.findViewById(R.id.button1);
	       btn1.setText(R.string.btn_confirm);
	       btn1.setOnClickListener(new Button.OnClickListener() {
	           @Override
	           public void onClick(View v) {
	                
	           	  if(IsInput)
	               {  
	           		// number equals the tapped position, which is also the map key, e.g. position
	           		// 2 reads runningDate "2".
	           		String d=(String) runningDate.get(Integer.toString(number));
	           		show_date.setText(d);
	           	  dialog.cancel();	
	               }
	           	  else
	           		  Toast.makeText(getApplicationContext(), R.string.show_pick_record,
		                      Toast.LENGTH_SHORT).show();
	              }
	       });
	       Button btn2 = (Button) dialog.findViewById(R.id.button2);
	       // if button is clicked, close the custom dialog
	       btn2.setText(R.string.btn_back);
	       btn2.setOnClickListener(new Button.OnClickListener() {
	           @Override
	           public void onClick(View v) {
	               dialog.cancel();
	               
	           }
	       });
	      dialog.show();
	}

	/**
	 * Only position 2 shows rank and total hints and the "/" divider. Positions outside 0..3 leave
	 * type unchanged.
	 */
	OnItemSelectedListener itemlistener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			  switch (position) {
	            case 0:
	            	type=1;        
	            	total_runner.setHint(" ");
	   	     		ranking.setHint(" ");
	   	     		divided.setText(" ");
	                break;
	            case 1:
	            	type=2;        
	            	total_runner.setHint(" ");
	   	     		ranking.setHint(" ");
	   	     		divided.setText(" ");
	              break;
	            case 2:
	            	type=3;        
	            	total_runner.setHint(R.string.label_totalnumber);
	   	     		ranking.setHint(R.string.label_edit_rank);
	   	     		divided.setText("/");
	              break;
	            case 3:
	            	 type=5;        
	             	total_runner.setHint(" ");
	    	     	ranking.setHint(" ");
	    	     	divided.setText(" ");
	               break;
			
			  }
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	/**
	 * Shows picList in a three-column full-screen grid. Tapping a cell has no effect.
	 */
	private void getPic() {
	   final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
	   dialog.setContentView(R.layout.dialog_getpic);
	   GridView gridview = (GridView) dialog.findViewById(R.id.main_page_gridview);
       gridview.setNumColumns(3);
	   ItemAdapter it=new ItemAdapter();
      
       gridview.setAdapter(it);
       
       gridview.setOnItemClickListener(new OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent,
	        		View view, int position, long id) {
	    }    		
	});
        	  
	  
	   dialog.show();
}
	
	/**
	 * Binds each picList entry to a grid cell through the shared imageLoader with the activity's
	 * options. getItem and getItemId both return the position itself.
	 */
	class ItemAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private HashMap Piclist;

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View view = convertView;
			 final ViewHolder holder;
             // A cell is inflated only when no recycled view is offered; recycled views reuse the
             // holder stored in their tag.
             if (convertView == null) {
                 view = getLayoutInflater().inflate(R.layout.grid_item_1, parent, false);
                 holder = new ViewHolder();
                 holder.sticker = ((ImageView) view.findViewById(R.id.image));
                 view.setTag(holder);
             } else {
                 holder = (ViewHolder) view.getTag();
             }
 
             imageLoader.displayImage(
            		  (String) picList.get(position),
            		 holder.sticker, options, animateFirstListener);
             return view;
		}
	    private class ViewHolder {
	        public ImageView sticker;
	        public TextView text;
	    }
	}

	/**
	 * Passes item back to Profile_main and finishes, so this screen leaves the back stack.
	 */
	private void to_Profile_main() {
        Intent intent =new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("item", item); 
        intent.setClass(Setting_achieve.this, Profile_main.class);
        intent.putExtras(bundle);
        startActivity(intent);         
        Setting_achieve.this.finish();	
	}
	/**
	 * Process-wide singleton; findView configures it before the grid or any listener uses it.
	 */
	ImageLoader imageLoader =ImageLoader.getInstance();
    /**
     * Posts a JSON body with identification and token, then forwards only the reply's "dataList"
     * field as a string. If the request or parsing throws, no message is sent and the lists stay
     * empty.
     */
    private void GetRunningInfoList(final String id) {  

    Thread thread = new Thread(new Runnable() {
    HashMap<String, Object> dataMap = new HashMap<String, Object>();
	@Override
	public void run() {
	  Bundle myBundle = new Bundle();     
	  String path;
	  dataMap.put("identification", id);
	  dataMap.put("token", getToken());
      URL_Table url= new URL_Table();
      path = url.getRunningInfoByIdwithToken();
      Gson g = new Gson();
      String jstring=g.toJson(dataMap); 
	   try {
		    String jsonString =HttpUtile.getHtmlByPost(path,jstring);
	        // The list stays as a JSON string here; mHandler_runninginfo parses it on the main
	        // thread.
	        String data = new JSONObject(jsonString).getString("dataList");
		    if (jsonString != null) {
		    myBundle.putString("response", data);
		    } else
			myBundle.putString("response", "null"); 		    
		    Message msg = new Message();
		    msg.setData(myBundle);
		    mHandler_runninginfo.sendMessage(msg);
		    } catch (Exception e) {
			    e.printStackTrace();
		     }  
    }
			
	});
	thread.start();
  }
    
    
    /**
     * Parses the record list with the "yyyy-MM-dd HH:mm:ss" date format and builds entries for at
     * most the first 30 records. A "null" response leaves every structure unchanged, and a parse
     * error ends the loop early, keeping entries already added.
     */
    @SuppressLint("SimpleDateFormat") private Handler mHandler_runninginfo = new Handler() {
    	   public void handleMessage(Message msg) {
    	   super.handleMessage(msg);
    	   String jsoninfo = msg.getData().getString("response");
    	   if (!(jsoninfo.equalsIgnoreCase("null")))
    	   try {
    		  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
      	      runningDate = new HashMap();
      	      runinginfoall = new HashMap();
      	      List<RunningInfo> list = gson.fromJson(jsoninfo, new TypeToken<List<RunningInfo>>() {}.getType());
      	      RunningInfo r;
    		  int day,month,year,hour,i=0;
    		  Calendar Date;
    		  float km_dist;
    		  int h,min,s,m;
    		  String time_hm;
    		  Iterator<RunningInfo> iter = list.iterator();
    		  // only the first 30 records are listed
    		  while(iter.hasNext()&&i<30)
    		  {   
    			  UnitTrans trans=new UnitTrans();
    			  r=iter.next();
    			  // Only distance, duration, id and end location are copied, since those are the
    			  // fields insertAchieve reads.
    			  RunningInfo runInfo=new RunningInfo();
    			  runInfo.setDistance(r.getDistance());
    			  runInfo.setDuration(r.getDuration());
    			  runInfo.setId(r.getId());
    			  runInfo.setEndLoc(r.getEndLoc());
    			  // Converts the record's id times to a local Calendar used for the label and date
    			  // key.
    			  Date=(new GMTTranfer()).showDateFromGMT(r.getId().getTimes());
    			       day=Date.get(Calendar.DAY_OF_MONTH);
    			       // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3.
    			       month=(Date.get(Calendar.MONTH)+1);
    			       year=Date.get(Calendar.YEAR);
    			       hour=Date.get(Calendar.HOUR);
    			       km_dist=trans.MeterToKm(r.getDistance());
    			       String listText=null;
    			       final Calendar cal = Calendar.getInstance();
  				       int Doy=cal.get(Calendar.DAY_OF_YEAR);
  				       int doy=Date.get(Calendar.DAY_OF_YEAR);
    			     // Both the day of year and the year must match now. The same day of year in
    			     // another year gets the numeric date label.
    			     if( Doy==doy && cal.get(Calendar.YEAR)==year)
    				   listText=lang.today(langIs)+"\n"+Float.toString(km_dist)+"km";
    			     else
    			       listText=year+"/"+month+"/"+day+"\n"+Float.toString(km_dist)+"km";
    			    
    			     
	    			   // Splits the duration in seconds, e.g. 3725 gives h=1, m=125/60=2, s=5. The
	    			   // padding below then gives "02:05".
	    			   h=r.getDuration()/3600;
	    			   m=(r.getDuration()%3600)/60;
					   s=(r.getDuration()%3600)%60;
					   time_hm=null;
	    	    	     if(m<10)
	    				      time_hm="0"+m;
	    				else
	    					   time_hm=Integer.toString(m);
	    	    	     
	    				if(s<10)
	    					   time_hm=time_hm+":"+"0"+s;
	    				else
	    					   time_hm=time_hm+":"+Integer.toString(s);
    			        
			          // Key i ties this entry to totalList index i and to dialog position i.
			          runningDate.put(Integer.toString(i)
    			    		  ,year+"/"+month+"/"+day );
			          
    			        runinginfoall.put(Integer.toString(i), runInfo);
    					totalList.add(listText);  
    		  			i++;
    		  		}
    		  		// Equals the number of entries added, at most 30.
    		  		total_number=i;
    	   } catch (Exception e) {
		   }
    		
    	  }
    	
    	};
    	
/**
 * Builds an Achievements object from the picked record plus the form values, serialises it with
 * the token, and posts it on a worker thread. Every outcome reaches the achieve handler: the reply
 * text, or "null" if the request throws.
 */
private void insertAchieve(String title,String note,String record) {
		
		 Achievements ach = new Achievements();
		 AchievementsId achid = new AchievementsId();
		 RunningInfo shiftInfo=new RunningInfo();
		 // Depends on runinginfoall being loaded and number being a valid key; save only calls
		 // this after IsInput is set.
		 shiftInfo=(RunningInfo) runinginfoall.get(Integer.toString(number));
		 ach.setDistance(shiftInfo.getDistance());
		 ach.setDuration(shiftInfo.getDuration());
		 achid.setTimes(shiftInfo.getId().getTimes());
		 // The account serial comes from the record's own id identification, not from the stored
		 // host.
		 achid.setAccountSerialNo(shiftInfo.getId().getIdentification());
		 ach.setId(achid);
		 ach.setType(type);
		 ach.setMissionNo(999);
		 ach.setLocation(shiftInfo.getEndLoc());
		 ach.setRecord(record);
		 ach.setTitle(title);
		 ach.setImageUrl(img_url);
		 ach.setHeart(0);
		 ach.setAuthority(publicImg);
		 ach.setNote(note);
			
	     // Uses the same date format as the parse in mHandler_runninginfo, so date fields go back
	     // in the layout they arrived in.
	     Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		 HashMap<String, Object> dataMap = new HashMap<String, Object>();
         dataMap.put("achievements", ach);
         dataMap.put("token", getToken());
         final String jsonString = gson.toJson(dataMap); 

	     Thread thread = new Thread(new Runnable() {
       	 public void run() {
       	      String path;
              URL_Table url= new URL_Table();
              path = url.insertAchievewithToken();
              try {
            	    Bundle myBundle = new Bundle();
				    String jsonString2 =HttpUtile.getHtmlByPost(path,jsonString);              	      
	         	    if (jsonString2 != null) {
		            myBundle.putString("response", jsonString2);
		         	} else
		         	myBundle.putString("response", "null"); 
		            Message msg = new Message();
        		    msg.setData(myBundle);
            		achieve.sendMessage(msg);
              } catch (Exception e) {
		            Bundle errBundle = new Bundle();
		            errBundle.putString("response", "null");
		            Message errMsg = new Message();
		            errMsg.setData(errBundle);
		            achieve.sendMessage(errMsg);
		      }    			
      }
	  });
	  thread.start();
	}



     private void findView()
     {
    	         // Missing, empty or failed images all fall back to noimg. Results are cached in
    	         // memory and on disc, and these options also become the loader's defaults.
    	         options = new DisplayImageOptions.Builder()
    	        		 .showStubImage(R.drawable.noimg)
    	        		 .showImageForEmptyUri(R.drawable.noimg)
    	        		 .showImageOnFail(R.drawable.noimg)
    	        		 .cacheInMemory()
    	        		 .cacheOnDisc()
    	        		 .build();
    	         ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
    	        		 .defaultDisplayImageOptions(options)
    	        		 .build();
    	         imageLoader.init(config);
		         showpublic=(TextView)findViewById(R.id.open2);
		         showpublic.setText(R.string.label_public);
		     	 show_date=(TextView)findViewById(R.id.date2);
		     	 progress=(ProgressBar)findViewById(R.id.progressBar1);
		         event=(EditText)findViewById(R.id.editText1);
		         total_runner=(EditText)findViewById(R.id.total);
		         ranking=(EditText)findViewById(R.id.userrank);
		         note=(EditText)findViewById(R.id.note1);
		         note.setHint(R.string.hint_input);
		     	 btn_img=(Button)findViewById(R.id.pic4);
		         Icategory=(TextView)findViewById(R.id.item);
		         Iloc=(TextView)findViewById(R.id.title);
		         Irank=(TextView)findViewById(R.id.range1);
		         Idate=(TextView)findViewById(R.id.date);
		         save=(Button)findViewById(R.id.save);
		         img=(ImageView)findViewById(R.id.pic3);
		         achieveItem2=(TextView)findViewById(R.id.competit);
		         cancel=(Button)findViewById(R.id.cancel);
		         add=(Button)findViewById(R.id.addbtn);
		         addphoto=(TextView)findViewById(R.id.addnew);
		         Iimg=(TextView)findViewById(R.id.img);
		         divided=(TextView)findViewById(R.id.divided);
				 // The bar stays hidden until a crop starts.
				 progress.setVisibility(View.INVISIBLE);
		         privacy=(ToggleButton)findViewById(R.id.open);

		         setActionbar();
		          save.setText(R.string.btn_save);
			      divided.setText(" ");
			      Icategory.setText(R.string.label_edit_icategory);
			      Iimg.setText(R.string.label_edit_img);
		          addphoto.setText(R.string.label_edit_add);
				  Iloc.setText(R.string.label_edit_event);
				  Irank.setText(R.string.label_edit_rank);
				  Idate.setText(R.string.label_edit_date);
				  cancel.setText(R.string.btn_cancel);
			      category_item = (Spinner) findViewById(R.id.item9);
				  category_item.setOnItemSelectedListener(itemlistener);
				  // Cancel uses the same return rule as the back key.
				  cancel.setOnClickListener(new OnClickListener(){
					 	     @Override
					         public void onClick(View v) {
					             if(activity==0)
					             to_Profile_main();
					             else
					             finish();	

					 }
				  });
                  // The picked image comes back to onActivityResult under PHOTO_REQUEST_GALLERY.
                  btn_img.setOnClickListener(new OnClickListener(){

					@SuppressLint("InlinedApi") @Override
					public void onClick(View v) {
				        Intent intent = new Intent();  
				        // 開啟Pictures畫面Type設定為image  
				        intent.setType("image/*");    
				        // 使用Intent.ACTION_GET_CONTENT這個Action  
				        intent.setAction(Intent.ACTION_GET_CONTENT);    
				        // 取得相片後返回本畫面  
				        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
					}      
                  });
     }
     
     
     /**
      * Installs a custom action bar view; its back button uses the same return rule as the back
      * key and cancel.
      */
     private void setActionbar() {
 		   getActionBar().setCustomView(R.layout.actionbar_title);
 			getActionBar().setDisplayShowHomeEnabled(false);
 			getActionBar().setDisplayShowTitleEnabled(false);
 			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
 			getActionBar().setDisplayShowCustomEnabled(true);
 			TextView title=(TextView)getActionBar().getCustomView()
 					.findViewById(R.id.title);
 			Button back_btn=(Button)getActionBar().getCustomView()
 					.findViewById(R.id.back);
 			Button go_btn=(Button)getActionBar().getCustomView()
 					.findViewById(R.id.go);
 			title.setText(R.string.title_editrunninginfotoachieve);
 			title.setTextColor(Color.WHITE);
 			go_btn.setBackgroundResource(R.drawable.noimg);
 			title.setBackgroundColor(Color.rgb(73, 187, 158));
 			back_btn.setBackgroundResource(R.drawable.btn_titleback);
 			back_btn.setOnClickListener(new OnClickListener() {
 				public void onClick(View v) {
 					if(activity==0)
 						to_Profile_main();
 					else
 						finish();
 				}
 			});			
 	}
     
     /**
      * Stays null until mHandler_test receives a link; save refuses to proceed while it is null.
      */
     private String img_url=null;
     /**
      * Set by tapping a dialog row; save and the dialog's confirm both require it.
      */
     private boolean IsInput=false;

     /**
      * Registered only on the privacy toggle. The click fires after the state flips, so isChecked
      * is the new state.
      */
     private OnClickListener btnlistener=new OnClickListener(){
  	   	  @SuppressLint("InlinedApi") @Override 
  	   	public void onClick(View v) {
  	   		switch (v.getId()) {
  	   		case R.id.open:  
  	   			
  	   				if(privacy.isChecked())
  	   				   publicImg=true;		  
  	   				else
  	   				   publicImg=false;	                 
  	   	     break;
  	        default:
  	        break;
  		      }   
     }
};  
     

    /**
     * Expects a JSON reply with an "isSuccess" boolean. On true it leaves for Profile_main and
     * broadcasts the new achievementNo; on false it shows the record-used toast. A "null" or
     * malformed reply makes JSONObject throw, which shows the update-failed toast.
     */
    private Handler achieve = new Handler() {  
     public void handleMessage(Message msg) {  
 	 super.handleMessage(msg);                          
 	 String jsoninfo = msg.getData().getString("response");
 	 try {	
		  Boolean isSuccess= new JSONObject(jsoninfo).getBoolean("isSuccess");				
		  if(isSuccess)
		  {
			  to_Profile_main();
			  int achievementNo= new JSONObject(jsoninfo).getInt("achievementNo");
			  // Runs after to_Profile_main has called finish; the broadcast runs on its own
			  // thread.
			  sendNotificationInvited("achievements",0,achievementNo);
		  }
		  else
		   Toast.makeText(getApplicationContext(), R.string.show_record_used,
                  Toast.LENGTH_SHORT).show();        		   
 	     }catch (Exception e){                
 	    	 Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
 	     }
       } 
    
    };
    
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	     // The dispatch reads only requestCode; resultCode is never checked, so the null-data
	     // guards are what skip a cancelled pick.
	     switch (requestCode) {
	       case PHOTO_REQUEST_TAKEPHOTO:// 當選擇拍照時呼叫
	    	   startPhotoZoom(Uri.fromFile(tempFile));
	    	break;
	       case PHOTO_REQUEST_GALLERY:// 當選擇從本地取得相片時呼叫
	    	if (data != null){  
	    	  // Each SDK range uses its own path resolver, e.g. SDK 16 takes the API11to18 branch.
	    	  // Each resolved path is then wrapped as a file URI for the cropper.
	    	  if(Build.VERSION.SDK_INT < 11){
	    	  String realPath = 
	    			  RealPathUtil.getRealPathFromURI_BelowAPI11(this, data.getData());
	   	   	  Uri uriFromPath =  Uri.fromFile(new File(realPath));
	   	   	  getPic(uriFromPath);
	   	   } else if(Build.VERSION.SDK_INT < 19){
	   	   String realPath = 
	   			   RealPathUtil.getRealPathFromURI_API11to18(this, data.getData());
	   	   Uri uriFromPath =  Uri.fromFile(new File(realPath));
	   	   getPic(uriFromPath);
	   	   }else {
	   	    try{
	   	     String realPath = 
	   	    		 RealPathUtil.getRealPathFromURI_API19(this, data.getData());
	   	     Uri uriFromPath =  Uri.fromFile(new File(realPath));
	   	     getPic(uriFromPath);
	   	    }catch (Exception e) {
	   	     // On SDK 19 and later, if path resolution throws, the content URI itself goes to the
	   	     // cropper.
	   	     getPic(data.getData());
	   	    }
	   	   
	   	   }
	      }
	    	break; 
	       case PHOTO_CUT:// 呼叫裁剪返回時呼叫
	           if (data != null) 
	              sentPicToNext(data);  
	    	break; 
	       case CHOOSE_BIG_PICTURE:
	    	   if (data != null) {    
	               // Decodes the crop written to tempFile2, uploads it, and then deletes the file.
	               ContentResolver cr = this.getContentResolver();
	               Uri uri = Uri.fromFile(tempFile2);
	               if ( uri != null) {
	    	          try {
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
	       }
	     // The superclass call runs for every request code, after the dispatch.
	     super.onActivityResult(requestCode, resultCode, data);
	    }
	    
	
	    // 裁剪相片方法
	    private void startPhotoZoom(Uri uri) {
	    	progress.setVisibility(View.VISIBLE);
	    	Intent intent = new Intent("com.android.camera.action.CROP");
	    	intent.setDataAndType(uri, "image/*");
	        //可對圖片進行裁剪
	    	intent.putExtra("crop", "true");
	     // aspectX aspectY是寬高的比例
	    	intent.putExtra("aspectX", 1);
	    	intent.putExtra("aspectY", 1);   
	     // outputX outputY是裁剪圖片的寬跟高
	    	intent.putExtra("outputX", 600);
	    	intent.putExtra("outputY", 600);
	    	intent.putExtra("return-data", true);
	    	intent.putExtra("noFaceDetection", true);
	    	startActivityForResult(intent, PHOTO_CUT);
	    }
	    
	    /**
	     * Like startPhotoZoom, but return-data is false and the JPEG crop is written to tempFile2,
	     * so the result is read from that file under CHOOSE_BIG_PICTURE.
	     */
	    private void getPic(Uri uri) {
	    	Intent intent = new Intent("com.android.camera.action.CROP");
	    	intent.setDataAndType(uri, "image/*");
	        //可對圖片進行裁剪
	    	intent.putExtra("crop", "true");
	      // aspectX aspectY是寬高的比例
	    	intent.putExtra("aspectX", 1);
	    	intent.putExtra("aspectY", 1);   
	     // outputX outputY是裁剪圖片的寬跟高
	    	intent.putExtra("outputX", 600);
	    	intent.putExtra("outputY", 600);
	    	intent.putExtra("scale", true);
	    	intent.putExtra("return-data", false);
	    	intent.putExtra("output", Uri.fromFile(tempFile2));
	    	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	    	startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	    	// The bar is shown until mHandler_test hides it after the upload succeeds or fails.
	    	progress.setVisibility(View.VISIBLE);
	    }
	    
	    
	    private void sentPicToNext(Intent picdata) {
	    	// The inline crop result is the "data" parcelable; a result without extras uploads
	    	// nothing.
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
	     * Compresses the bitmap as PNG, for which the quality argument 80 has no effect because
	     * the format is lossless. It then Base64-encodes the bytes and uploads them on a worker
	     * thread.
	     */
	    public void updateImage(Bitmap bitmap){
	    	   ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    	   bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
	    	   byte[] byteArray = byteArrayOutputStream .toByteArray();

	    	   // Base64.DEFAULT inserts line breaks into the encoded text.
	    	   final String imageString = new String(Base64.encodeToString(byteArray , Base64.DEFAULT));
	    	   // Uploads the base64 image using the key from the string resource and passes the
	    	   // "link" from the reply's "data" object to mHandler_test. If anything throws, "null"
	    	   // is sent, the handler hides the progress bar and img_url stays unset.
	    	   Thread thread = new Thread(new Runnable() {
	    		    @Override
			        public void run() {
	    		    String path="https://api.imgur.com/3/upload.json";
	    		    // The upload key is read from a string resource on the worker thread.
	    		    String imgur_id=getText(R.string.imgur_key).toString();
	   			    Bundle myBundle = new Bundle();
	   			    try {
	    			     String jsonString =HttpUtile.image(path,imgur_id,imageString);
	    			     String data = new JSONObject(jsonString).getString("data");
	    			     String link = new JSONObject(data).getString("link");    			    
	    			     if (jsonString != null) {
	    			     myBundle.putString("response", link);
	    			     } else
	    				 myBundle.putString("response", "null"); 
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
    	   thread.start();
	    	   
	      }
	    
    /**
     * Posts the host as sender and a comma-joined message, e.g. "achievements,0,42" for
     * achievementNo 42. The reply and any exception are ignored.
     */
    private void sendNotificationInvited(final String type,int flag,final int achievementNo) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("senderAccountSerialNo", getHost());
        dataMap.put("message", type+","+flag+","+achievementNo);
        final String jsonString = gson.toJson(dataMap);
        Thread thread = new Thread(new Runnable() {
        	public void run() {
	           	      String path;
	                  URL_Table url= new URL_Table();
	                  path = url.NotificationBroadcasttoFriend();
	                  try {
	    			     String jsonString2 =HttpUtile.getHtmlByPost(path,jsonString);         	      
		     	   
	                  } catch (Exception e) {
	                  }    			
	          }
		});
		thread.start();
    }     
    
	   
	private Handler mHandler_test = new Handler() {
 	    public void handleMessage(Message msg) { 
    	 super.handleMessage(msg);                          
    	 String jsoninfo = msg.getData().getString("response");
    	 // Only a non-"null" link is shown and stored; a display exception leaves img_url unset
    	 // and the bar visible.
    	 if (!(jsoninfo.equalsIgnoreCase("null")))
    	    try {	
    		   userpic(jsoninfo);
    		   progress.setVisibility(View.INVISIBLE);
    		   img_url=jsoninfo;
     	     }catch (Exception e){                
    	 
         }		 
    	 else {
    	    progress.setVisibility(View.INVISIBLE);
    	    Toast.makeText(getApplicationContext(), R.string.show_updatefail, Toast.LENGTH_SHORT).show();
    	 }
    	 }
    	};
    	
   	/**
   	 * The literal string "null" shows the bundled noimg image decoded at half size. Any other
   	 * value is treated as a URL, downloaded in an AsyncTask, and set on img in onPostExecute on
   	 * the main thread.
   	 */
   	private void userpic(String b){
		if (b.equalsIgnoreCase("null")) {
			InputStream inputStream = this.getResources().openRawResource(
					R.drawable.noimg);
			Bitmap bg = BitmapFactory.decodeStream(inputStream, null,
					getBitmapOptions(2));
			try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
			img.setImageBitmap(bg);
		} else
				new AsyncTask<String, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(String... params) {
						String url = params[0];
						return Setting_achieve.getBitmapFromURL(url);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						img.setImageBitmap(result);
						super.onPostExecute(result);
					}

				}.execute(b);
	}	
	
	/**
	 * Blocking download, so it must run off the main thread, as userpic does. It returns null on
	 * an IOException, and the connection is closed in every case.
	 */
	private static  Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input, null,
					getBitmapOptions(2));
			input.close();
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
	  * inSampleSize 2 decodes every second pixel in each dimension, so a 600x600 image becomes
	  * 300x300. The purgeable flags let the system reclaim the pixel memory.
	  */
	 public static BitmapFactory.Options getBitmapOptions(int scale) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inSampleSize = scale;
			return options;
		}
	 
	 /**
	  * The static synchronized list is shared by every adapter instance. A URI fades in over 500
	  * ms the first time it loads in the process and is set directly afterwards.
	  */
	 private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                // The URI is checked before being added below, so only its first completion
	                // counts as a first display.
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                if (firstDisplay) {
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    
	                } else {
	                    imageView.setImageBitmap(loadedImage);
	                }
	                displayedImages.add(imageUri);
	            }
	        }
	       }

      
}
