/*
 * Shows the vendor's missions that have not yet ended as a list, and opens a detail screen for the
 * one that is tapped. Once the host activity is created, the views are bound and a worker thread
 * fetches the server time into NowDate. Only after that succeeds does a second thread post the
 * holder's mission list to mHandler_missionNew. That handler filters the missions by NowDate,
 * builds the host's adapter and hides the progress bar, and the click listener later reads from
 * the same missionlist. Requests and replies are JSON handled by Gson with one fixed date pattern,
 * and the host activity cast in onAttach supplies the vendor info and the tab colours.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Mission;
import com.raldatix.bean.Vendorship;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class activity_vendor_missionlist extends Fragment{
	
	/**
	 * Server time rather than device time; it is written on the fetch thread before GetMission
	 * starts, then read by the list handler for filtering and passed to the adapter.
	 */
	private Date NowDate;
	private TextView tv1;
	/**
	 * Holds only the missions kept by the end-date filter, in the order received; the click
	 * listener indexes into it by list position, so it must match what the adapter was given.
	 */
	private ArrayList missionlist;
    private ListView listview;
    private ProgressBar progressbar1;
    /**
     * Host activity; the cast in onAttach throws ClassCastException if the fragment is attached to
     * any other activity.
     */
    private A_ActivityVendor_page main;

    private static final int VENDOR_MEMBER = 0;
    /**
     * Compared with the vendor type in findView to choose between the three-colour and four-colour
     * tab styling.
     */
    private static final int VENDOR_MANERGER = 1;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        main = (A_ActivityVendor_page)activity;
        }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.activity_list, container, false);
	}
	
	/**
	 * Views are looked up before any request starts, because the handler later writes to tv1,
	 * listview and progressbar1.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {	
	     super.onActivityCreated(savedInstanceState);
	     findView();	    
	     API_getTime();
	} 

    private static final int VENDOR_CREATE_NEW = 1;
    private static final int VENDOR_MISSION_LIST = 5;
    private static final int VENDOR_MISSION_HISTORY = 0;

        private void findView() {

        listview =(ListView)getView().findViewById(R.id.listView);
        listview.setDivider(null);
        tv1 =(TextView) getView().findViewById(R.id.text1);
        progressbar1 =(ProgressBar)getView().findViewById(R.id.progressBar1);

        // A manager (type 1) gets the three-colour scheme and any other type gets the four-colour
        // one; both mark the second tab in white.
        if(main.getVendorInfo().getType().intValue()== VENDOR_MANERGER)
              main.setTextColortype1(Color.GRAY,Color.WHITE,Color.GRAY);
        else
              main.setTextColortype2(Color.GRAY,Color.WHITE,Color.GRAY,Color.GRAY);

	   
        listview.setOnItemClickListener(itemlistener);
	}
	
	
	
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is used as an index into missionlist, which holds the same filtered
			// missions that were given to the adapter.
			Mission m = (Mission)missionlist.get(position);
			HashMap<String, Object> dataMap = new HashMap<String ,Object>();
            // The mission is wrapped under the key "mission" and serialized with the same date
            // pattern the handlers use for parsing, so the target screen can decode it back.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
			dataMap.put("mission", m);
			String datainfo = gson.toJson(dataMap);

			
			// Types 1, 5 and 10 open A_ActivityContent1, type 14 opens A_ActivityContent4, and
			// every other type opens A_ActivityContent3; each receives the JSON under "mission".
			if(m.getType() == 1 || m.getType() == 5 || m.getType() == 10 )	
			  to_nonWebView(datainfo);
			else 
			if(m.getType() == 14)
			  to_WebViewwithPayment(datainfo);	
		    else
              to_WebView(datainfo);
              
		}		
	};
	

	 
	private void to_nonWebView(String mission) {
		Intent intent1 = new Intent();
		intent1.setClass(getActivity(), A_ActivityContent1.class);
        Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);

	}
	
	private void to_WebView(String mission) {
		Intent intent1 = new Intent();
		intent1.setClass(getActivity(), A_ActivityContent3.class);
        Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	 
	private void to_WebViewwithPayment(String mission) {
		Intent intent1 = new Intent();
		intent1.setClass(getActivity(), A_ActivityContent4.class);
        Bundle bundle = new Bundle();
		bundle.putString("mission", mission);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}

  /**
   * Runs on a worker thread: it posts vendorNo and the host's account serial number, takes the
   * "vendorship" field and hands it to vendor_handler. Any network or JSON failure is only
   * printed, and no message is sent.
   */
  private void API_getRelation(final int vendorNo){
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
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that created the fragment rather than on the worker thread.
     */
    private Handler vendor_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsoninfo = msg.getData().getString("response");
            if(jsoninfo!=null)
            try{
                Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                Vendorship vendorship = g.fromJson(jsoninfo, Vendorship.class);
            }catch(Exception e){

            }
        }
    };

     /**
      * The server time is fetched first so that missions are filtered against the server clock.
      * GetMission is called only after NowDate is set, which guarantees the handler a non-null
      * date. If the fetch or the parse throws, the mission list is never requested.
      */
     private void API_getTime() {
     Thread thread =  new Thread(new Runnable() {
    	 @Override
    	public void run() {
    		URL_Table url = new URL_Table();
    		Bundle myBundle = new Bundle();
    		String path = url.getSysGMT();
    			
    		String jsonString;
			try {
				jsonString = HttpUtile.getJsonContent(path);

			    // The "date" field must match this pattern exactly; otherwise parse throws and the
			    // chain stops here.
			    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    JSONObject re = new JSONObject(jsonString);
				String date = re.getString("date");
			    Date now_date = simpleDateFormat.parse(date);
			    NowDate = now_date;
                GetMission();
			 
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    });
     thread.start();
	} 	
    
	private void GetMission(){
	    Thread thread =  new Thread(new Runnable() {
	    	 @Override
	    	public void run() {
	    		URL_Table url = new URL_Table();
	    		Bundle myBundle = new Bundle();
	    		String path = url.getMissionListByHolerAccount();
	    		  
	    		  HashMap m = new HashMap();
		          // Missions are requested by the vendor number, which is sent under the key
		          // holderSerialNo.
		          m.put("holderSerialNo", main.getVendorInfo().getVendorNo());
		          String jsr;
		          Gson g = new Gson();
		          jsr = g.toJson(m);
		          String jsonString;
				try {
					jsonString = HttpUtile.getHtmlByPost(path, jsr);
					JSONObject re = new JSONObject(jsonString);
					String data = re.getString("dataList");
					if(jsonString != null)
		    		   myBundle.putString("response", data);
		    		else {
							myBundle.putString("response", "null");
						 }
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_missionNew.sendMessage(msg);
															
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}  	  	
	   } );
	        thread.start();
		}
	
		 /**
		  * Runs on the looper of the thread that built the fragment, so the list and label views
		  * are updated there and not on the worker thread.
		  */
		 private Handler mHandler_missionNew = new Handler(){
			 @Override
			   public void handleMessage(Message msg) {
			   super.handleMessage(msg);
			   
			  String jsonstring = msg.getData().getString("response");   	   
			  // The literal string "null" marks an empty reply; only the progress bar is hidden
			  // and the list is left as it was.
			  if(jsonstring.equalsIgnoreCase("null"))
			  {
				  progressbar1.setVisibility(View.INVISIBLE);
			  }
			  else
				try{
					missionlist = new ArrayList();
					int n=0;
					
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 			
					Type td = new TypeToken<List<Mission>>(){}.getType();	
			    	List<Mission> list = gson.fromJson(jsonstring, td);
						// keep only missions that have not ended yet
						for(Mission m :list)
						{
			     		 // A mission is kept unless now is strictly after its end date, so a
			     		 // mission ending exactly at the server time is still shown.
			     		 if(!NowDate.after(m.getEndDate())){
			    		 missionlist.add(n, m);
			    		   n++;
			    		 }
						}
				    // When nothing is kept, the empty-list label is shown, but the adapter below
				    // is still set with the empty list.
				    if(n == 0){
					   tv1.setText(R.string.label_nomission);
					 }
					
						// The adapter is an inner class of the host activity, so it has to be
						// created through main.
						A_ActivityVendor_page.missionAdapter mission = main.new missionAdapter();
						mission.setNowDate(NowDate);
						mission.setMission(missionlist);
				    	listview.setAdapter(mission);
				    	progressbar1.setVisibility(View.INVISIBLE);
				  
				  }catch(Exception e){
					  // Parse failures are printed and leave the progress bar visible.
					  System.out.println(e.getMessage());
						  }
				  
		   }  	  
}; 




}
