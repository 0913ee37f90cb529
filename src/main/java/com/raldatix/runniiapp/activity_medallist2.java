/*
 * Shows the account's medals of type 0 or 1 as a three-column grid, as one page of
 * A_ActivityMedalList. After the views are found, the host's second text color is set white and
 * API_GetMedalList fetches the list for the host id on a worker thread. The reply travels as a
 * Bundle string to mHandler_medal, which filters, pads and shows it through the host's
 * ItemAdapter. itemlistener reads the same Medallist to open the host's dialog for a tapped medal.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Medal;
import com.raldatix.bean.Mission;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class activity_medallist2 extends Fragment {
	private GridView showMedals;
	/**
	 * One entry per grid cell, real medals followed by blanks titled "0". The click listener
	 * indexes it directly by position.
	 */
	private ArrayList Medallist;
	private A_ActivityMedalList main;
	private Medal medal;
	private ImageView img_water;
	private TextView tv_intro;
	private ProgressBar ProgressBar;
	@Override
	  public void onAttach(Activity activity) {
	      super.onAttach(activity);
	      // Every later host call goes through this reference. A host of any other class fails
	      // here with ClassCastException.
	      main = (A_ActivityMedalList) activity;  
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	
		  return inflater.inflate(R.layout.medallist, container, false);
	   
	  }

	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Views are looked up here because getView() returns the inflated layout only after
	    // onCreateView.
	    showMedals = (GridView) getView().findViewById(R.id.main_page_gridview);
	    showMedals.setNumColumns(3);
	    img_water=(ImageView)getView().findViewById(R.id.waterimg);
	    tv_intro=(TextView)getView().findViewById(R.id.intr);
	    ProgressBar = (ProgressBar)getView().findViewById(R.id.progressBar1);
	    ProgressBar.setVisibility(View.INVISIBLE);
	    // Gray, white, gray: this page takes the middle of the host's three color slots.
	    main.setTextColor(Color.rgb(102, 102, 102), Color.rgb(255, 255, 255), Color.rgb(102, 102, 102));
	    API_GetMedalList(main.getHostId());
	   
	  }
	 

	 /**
	  * Runs the POST off the UI thread. On any exception, "null" is sent to mHandler_medal.
	  */
	 private void API_GetMedalList(final int id){
		 Thread t =new Thread(new Runnable() {
				@Override
				public void run() {
		    		Bundle myBundle=new Bundle();
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					// The request body serializes to {"accountSerialNo": id}.
					dataMap.put("accountSerialNo", id);
			    	
			    	String path=new URL_Table().getMedalList();
			   	    Gson g = new Gson();
			   	    String jstring=g.toJson(dataMap);
			   	    try{
			    	String jsonString=HttpUtile.getHtmlByPost(path, jstring);
			    	// The "dataList" value is passed on still as JSON text, and parsing happens on
			    	// the handler's thread.
			    	String data=new JSONObject(jsonString).getString("dataList");
    				if(jsonString !=null )
    					myBundle.putString("response", data);
    				else
    					myBundle.putString("response", "null");
			    	Message msg=new Message();
			    	msg.setData(myBundle);
			    	mHandler_medal.sendMessage(msg); 
			   	    }catch(Exception e){
			   	    	e.printStackTrace();
			   	    	myBundle.putString("response", "null");
			   	    	Message msg=new Message();
			   	    	msg.setData(myBundle);
			   	    	mHandler_medal.sendMessage(msg);
			   	    }
				}});
		    	t.start();
	 
	 }

	 /**
	  * Binds to the Looper of the thread that constructs the fragment, so handleMessage may change
	  * views.
	  */
	 private Handler mHandler_medal =new Handler(){
		    public void handleMessage(Message msg){
		    
		    	super.handleMessage(msg);
		    	int n=0;
		    	String jsonstring=msg.getData().getString("response");
		    	// A "null" reply leaves the grid as it was and only keeps the bar hidden.
		    	if(jsonstring.equalsIgnoreCase("null")){
		    		ProgressBar.setVisibility(View.INVISIBLE);
		    	}else{
		    		try{
				    	Medallist=new ArrayList();
				    	int distance=0;
				    	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				    	TypeToken<List<Medal>> token = new TypeToken<List<Medal>>() {
						};
						// Gson needs the TypeToken to know the list holds Medal objects. Dates use
						// the same pattern as the requests.
						List<Medal> list = gson.fromJson(jsonstring, token.getType());
						
				    	for(Medal h:list){
				    	 	// Types 0 and 1 belong to this page. n is both the count of kept
				    	 	// medals and the next index.
				    	 	if((h.getType()==0)||(h.getType()==1)){
					    		 
				    	 		Medallist.add(n,h);
					    		 distance=distance+h.getDistance();
					    	
					    		
					    		 n=n+1;
					    	
				    	 	}
				    	}
				    
				    	// pad the last grid row with blank medals
				    	if(n%3==1){
				    		// Example: 7 kept medals give 7 % 3 == 1, so two blank cells bring the
				    		// total to 9, three full rows.
				    		Medal one=new Medal();
				    		one.setTitle("0");
				    	 	Medallist.add(n,one);
				    	 	Medallist.add(n+1,one);
				    	}	
					    if(n%3==2){
					    	// Example: 2 kept medals give 2 % 3 == 2, so one blank makes a full
					    	// row of 3.
					    	Medal one=new Medal();
				    		one.setTitle("0");
				    	 	Medallist.add(n,one);
				    	}	
					    
					    // With nothing kept, the placeholder image and the cont_event text replace
					    // the empty grid.
					    if(n==0){
					    	img_water.setBackgroundResource(R.drawable.award_ic_award_ink);
						    tv_intro.setText(R.string.cont_event);
					    }
					    
					    // The adapter is the host's inner ItemAdapter, so it needs the main
					    // instance to be created.
					    A_ActivityMedalList.ItemAdapter m =main.new ItemAdapter();
				    	m.setMedalist(Medallist);
				    	showMedals.setAdapter(m);
						showMedals.setOnItemClickListener(itemlistener);
						ProgressBar.setVisibility(View.INVISIBLE);
				    	
			    	}catch(Exception e){
			    		// On a parse failure only the message is printed, and the bar keeps its
			    		// current state.
			    		System.out.println(e.getMessage());		    	
			    	}
		    	}
		    	
		    }};
		 private AdapterView.OnItemClickListener itemlistener=new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					Medal m=(Medal)Medallist.get(position);
					// Blank cells titled "0" open nothing. Any other medal is remembered in medal
					// and shown by the host's dialog.
					if(!m.getTitle().equalsIgnoreCase("0")){
							medal=m;
				    		 main.Dialog_ShowAchieve(medal);
				    		 
				    		 }
				    
					
				}};
				
			 /**
			  * Sends {"missionNo": missionNo} and hands the "mission" text to mHandler_mission.
			  * When the call throws, the trace is printed and no message follows.
			  */
			 private void GetMissionByMissionNo(final int missionNo){
					Thread t =new Thread(new Runnable(){ 
				    	 	
						@Override
						public void run() {
						    	
							URL_Table url =new URL_Table();
							Bundle myBundle=new Bundle();
							String path=url.getMissionByMissionNo();
							HashMap dataMap = new HashMap();
							dataMap.put("missionNo", missionNo);
							Gson g =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
							String jst =g.toJson(dataMap);
							String jsonString;
							try {
								jsonString = HttpUtile.getHtmlByPost(path,jst);
								String data=new JSONObject(jsonString).getString("mission");
								if(jsonString !=null )
									myBundle.putString("response", data);
								else
									myBundle.putString("response", "null");
								Message msg=new Message();
							    msg.setData(myBundle);
							    mHandler_mission.sendMessage(msg); 
							
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
							
						}});
			        	t.start();   	
				 }
				 private Handler mHandler_mission =new Handler(){
					    public void handleMessage(Message msg){
					    
					    	super.handleMessage(msg);
					    	
					    	String jsonstring=msg.getData().getString("response");
					    	if(jsonstring.equalsIgnoreCase("null")){
					    		
					    	}else{
					    		try{
							    	
							    	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
							    	// The reply is parsed into a Mission, and nothing further is
							    	// done with it.
							    	Mission mission = gson.fromJson(jsonstring, Mission.class);
						    	
							    	
							    	
							
					    			
					    		}catch(Exception e){
					    			System.out.println(e.getMessage());		    	
					    		}
					    	}
					    }};		
				
	
}
