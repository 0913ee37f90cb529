/*
 * Shows the message list for the host activity's current mission and lets the user post to it.
 * findView wires the views, reads missionNo from main.getMission(), sets the host's header colors
 * by mission type and loads the list through API_getMissionForumList. Sending runs
 * API_insertMissionForum on a worker thread. Its handler hides the progress bar and, on success,
 * fetches the whole list again, so a new post appears only after that second request. Each network
 * call reports back through a Handler, and only the handlers touch the views.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.MissionForum;
import com.raldatix.bean.MissionForumId;
import com.raldatix.bean.MissionForumShow;
import com.raldatix.bean.MyMissionList;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class activity_page_forum extends Fragment {
	private A_ActivityPage main;
	private ListView listview_Forum;
	private ArrayList arraylist_Forum;
	private EditText input_Msg;
	private Button btn_Send_msg;
	/**
	 * Set in findView from the host's mission. Both the send button and the reload after a post
	 * use it.
	 */
	private int missionNo;
	private ProgressBar progressbar;
	@Override
	  public void onAttach(Activity activity) {
	      super.onAttach(activity);
	      main = (A_ActivityPage) activity;  
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	     
	    return inflater.inflate(R.layout.activity_forum, container, false);
	   
	  }

	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    findView();
	  }
	  /**
	   * Builds a MissionForum with sequence number 0, the host's account, the text and a post time
	   * from GMTTranfer, then posts it wrapped as {"missionForum": ...}.
	   */
	  private void API_insertMissionForum(final int missioNo,final String msg){
		  Thread t =new Thread(new Runnable(){ 
	    	 	
				@Override
				public void run() {
				    	
					URL_Table url =new URL_Table();
					Bundle myBundle=new Bundle();
					String path=url.insertForum();
					MissionForum missionForum = new MissionForum();
					MissionForumId missionForumId = new MissionForumId();
					missionForumId.setMissionNo(missioNo);
					missionForumId.setSequenceNo(0);
					missionForum.setId(missionForumId);
					missionForum.setAccountSerialNo(main.getHost());
					missionForum.setMessage(msg);
					Date d=new GMTTranfer().setGMTdate(0);
					missionForum.setPostTime(d);
					HashMap dataMap = new HashMap();
					dataMap.put("missionForum", missionForum);
					// This date pattern decides how postTime is written into the request body.
					Gson g =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String jst =g.toJson(dataMap);
					String jsonString;
					try {
						jsonString = HttpUtile.getHtmlByPost(path,jst);
						// Only the "isSuccess" flag is read, and it is forwarded as a boolean.
						boolean data=new JSONObject(jsonString).getBoolean("isSuccess");
						if(jsonString !=null )
							myBundle.putBoolean("response", data);
						else
							myBundle.putString("response", "null");
						Message msg=new Message();
					    msg.setData(myBundle);
					    insertMissionForum.sendMessage(msg); 
					
					} catch (Exception e) {
						e.printStackTrace();
						// The failure marker is the String "null" under the same key. getBoolean
						// on a key holding a String returns false, so the handler takes the
						// failure branch.
						myBundle.putString("response", "null");
						Message fail=new Message();
						fail.setData(myBundle);
						insertMissionForum.sendMessage(fail);
					}
					
					
					
				}});
	        	t.start();   	
	
	  }
	 /**
	  * Binds to the constructing thread's Looper, so hiding the bar and reloading happen on the UI
	  * thread.
	  */
	 private Handler insertMissionForum =new Handler(){
		    public void handleMessage(Message msg){
		    
		    	super.handleMessage(msg);
		    	
		    	boolean jsonstring=msg.getData().getBoolean("response");
		    	
		    	// This is the only place that hides the bar shown by the send button; the worker
		    	// sends a message on every outcome.
		    	progressbar.setVisibility(View.INVISIBLE);
		    	if(jsonstring){
		    		
		    		API_getMissionForumList(missionNo);
		    		
		    	}else
		    	{
		    		main.show_info2(R.string.show_updatefail);

		    	}
		    }};
		    /**
		     * Posts {"missionNo": m} and forwards the "dataList" text. If the request or the parse
		     * throws, only the trace is printed and no message is sent, so the list keeps its old
		     * contents.
		     */
		    private void API_getMissionForumList(final int m){
		    	
		    	Thread t =new Thread(new Runnable(){ 
		    	 	
					@Override
					public void run() {
					    	
						URL_Table u=new URL_Table();
						String path=u.getForumList();
						HashMap dataMap = new HashMap();
						dataMap.put("missionNo", m);
				
					    Gson g =new Gson();
						String hostid=g.toJson(dataMap);
				
						
						Bundle myBundle=new Bundle();
						
						try {
						String activeResult=HttpUtile.getHtmlByPost(path,hostid);
						String data=new JSONObject(activeResult).getString("dataList");
							if(activeResult !=null )
								myBundle.putString("response", data);
							else
								myBundle.putString("response", "null");
							Message msg=new Message();
						    msg.setData(myBundle);
						    getMissionForumList.sendMessage(msg); 
						
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						
					}});
		        	t.start();   	
			 }
		    private Handler getMissionForumList =new Handler(){
			    public void handleMessage(Message msg){
			    
			    	super.handleMessage(msg);
			    	
			    	String jsonstring=msg.getData().getString("response");
			    	if(jsonstring.equals("null")){
			    		
			    	}else{
			    		
			    		try{
			    			arraylist_Forum=new ArrayList();
			    			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					    	TypeToken<List<MissionForumShow>> token = new TypeToken<List<MissionForumShow>>() {};
							// Each MissionForumShow is appended in server order. The whole list is
							// replaced and handed to the host's ItemAdapterForum.
							List<MissionForumShow> retList = gson.fromJson(jsonstring, token.getType());
					    	int n=0;
					    	for(MissionForumShow f:retList){
					    		
					    		arraylist_Forum.add(n, f);
					    		n=n+1;
					    	}
					    	A_ActivityPage.ItemAdapterForum forum = main.new ItemAdapterForum();
					    	forum.setList(arraylist_Forum);
					    	listview_Forum.setAdapter(forum);
					    	progressbar.setVisibility(View.INVISIBLE);
			    			
			    		}catch(Exception e){
			    			System.out.println(e.getMessage());		    	
			    		}
			    	}
			    }};

	  private void findView(){
		  
		  listview_Forum=(ListView)getView().findViewById(R.id.listView);
		  // A null divider removes the line between forum rows.
		  listview_Forum.setDivider(null);
		  input_Msg=(EditText)getView().findViewById(R.id.msg);
		  input_Msg.setHint(R.string.hint_input);
		  progressbar=(ProgressBar)getView().findViewById(R.id.progressBar1);
		  progressbar.setVisibility(View.INVISIBLE);
		  btn_Send_msg=(Button)getView().findViewById(R.id.send);
		  MyMissionList m=main.getMission();
		  missionNo=m.getMissionNo();
		  // Type 10 or any type from 22 up gets the four-color call, and types 12 and 13 get no
		  // color call. Every other type gets the three-color call, and white sits in the third
		  // slot in both calls.
		  if((m.getType()==10)||(m.getType()>=22)){
			  main.setTextColortype4(Color.rgb(230, 230, 230), Color.rgb(230, 230, 230),Color.WHITE, Color.rgb(230, 230, 230));
		  }else if((m.getType()!=12)&&(m.getType()!=13)){
			  main.setTextColortype3(Color.rgb(230, 230, 230), Color.rgb(230, 230, 230),Color.WHITE);
		  }
		  
		  API_getMissionForumList(m.getMissionNo());
		  btn_Send_msg.setText(R.string.btn_send);
		  btn_Send_msg.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
		    		
				  // Empty input is ignored. Otherwise the bar is shown, the text is sent, and the
				  // field is cleared at once, before the server replies.
				  if(!input_Msg.getText().toString().equalsIgnoreCase("")){
					 
					progressbar.setVisibility(View.VISIBLE);
					API_insertMissionForum(missionNo,input_Msg.getText().toString());
					input_Msg.setText("");
					}
					
			  }} );
		  
	  }
}
