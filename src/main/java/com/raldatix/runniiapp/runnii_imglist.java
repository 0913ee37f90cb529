/*
 * Shows achievement images in a three-column grid with three tabs: public entries, entries of
 * followed accounts, and the host account's own entries. Each tab button starts a worker thread,
 * and so does a scroll that stops on the last cell on the public and followed tabs. That thread
 * posts a JSON body through HttpUtile, takes the dataList string out of the reply and hands it in
 * a Message to a Handler. The handler parses it with Gson, drops entries of type 4 and installs a
 * new adapter. The fields achievelist, received, visibleItem and totallist are shared between
 * handlers and scroll listeners, so a next-page request relies on a first-page handler having run.
 * Tapping a cell opens a detail screen with the entry as JSON; a long press shows a dialog with
 * the full image.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Achievements;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.GMTTranfer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class runnii_imglist extends Fragment{
	private GridView showImg;
	/**
	 * Entries currently in the grid, in adapter order, so a grid position indexes it directly in
	 * both click listeners; first-page handlers replace it and the more handlers append to it.
	 */
	private ArrayList achievelist;
	/**
	 * Adapter built from the activity's inner class img_list; each handler builds a new one rather
	 * than updating the old one.
	 */
	private runnii_main.img_list img;
	private TextView tv;
	private runnii_main main;
	/**
	 * Number of cells visible at the last onScroll callback; the more handlers subtract it when
	 * repositioning the grid.
	 */
	private int visibleItem;
	/**
	 * Offset for the next page of the type-filtered list; the type fetchers set and grow it on
	 * their worker threads.
	 */
	private int totallist = 0;
	/**
	 * Offset for the next page of the public or followed tab: the entries the server gave, type 4 included.
	 */
	private int received;
	private Lang lang;
	/**
	 * Language index read through main.output_int with 0 as the fallback argument and passed to
	 * Lang to pick the title text.
	 */
	private int langIs;
	private Button btn_all, btn_follow, btn_my;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is any other activity class; every later
		// use of main relies on it.
		main = (runnii_main) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The views are looked up later in onActivityCreated, once getView() returns this layout.
		return inflater.inflate(R.layout.runnii_imglist, container, false);
		}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lang = new Lang();
		langIs = main.output_int("lang", 0);
		main.setTitle(lang.social(langIs));
		main.setrunningrecord();
		main.setButton1();
		showImg = (GridView) getView().findViewById(R.id.main_page_gridview);
		tv = (TextView) getView().findViewById(R.id.text1);
		btn_all = (Button) getView().findViewById(R.id.btn1);
		btn_follow = (Button) getView().findViewById(R.id.btn2);
		btn_my = (Button) getView().findViewById(R.id.btn3);
		btn_follow.setText(R.string.tab_myfollow);
		btn_all.setText(R.string.tab_explore);
		btn_my.setText(R.string.tab_my);
		// The followed tab starts highlighted because the initial load below is for followed
		// accounts.
		btn_follow.setTextColor(Color.WHITE);
		btn_all.setTextColor(Color.rgb(73, 187, 158));
		btn_my.setTextColor(Color.rgb(73, 187, 158));
		btn_follow.setBackgroundResource(R.drawable.tab_l_g);
		btn_all.setBackgroundResource(R.drawable.tab_m_w);
		btn_my.setBackgroundResource(R.drawable.tab_r_w);
		// Each tab listener recolors the three buttons so the chosen one has white text on a green
		// background, logs an event name, then starts a new first-page request; the all and own
		// tabs blank the notice text, the follow tab leaves it for its handler to set.
		btn_all.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				tv.setText(" ");
				main.setEvent1("Main_ImgListAll");
				btn_follow.setTextColor(Color.rgb(73, 187, 158));
				btn_all.setTextColor(Color.WHITE);
				btn_my.setTextColor(Color.rgb(73, 187, 158));
				btn_follow.setBackgroundResource(R.drawable.tab_l_w);
				btn_all.setBackgroundResource(R.drawable.tab_m_g);
				btn_my.setBackgroundResource(R.drawable.tab_r_w);
				// First public page: offset 0, 36 entries.
				GetAchievementList(0, 36);
			}});
		btn_follow.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				main.setEvent1("Main_ImgListFriends");
				btn_follow.setTextColor(Color.WHITE);
				btn_all.setTextColor(Color.rgb(73, 187, 158));
				btn_my.setTextColor(Color.rgb(73, 187, 158));
				btn_follow.setBackgroundResource(R.drawable.tab_l_g);
				btn_all.setBackgroundResource(R.drawable.tab_m_w);
				btn_my.setBackgroundResource(R.drawable.tab_r_w);
				// Same first-page size as the public tab, smaller than the 54 of the initial load.
				GetAchievementListforFriend(0, 36);
			}});
		btn_my.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				tv.setText(" ");
				main.setEvent1("Main_ImgListCompetition");
				btn_follow.setTextColor(Color.rgb(73, 187, 158));
				btn_all.setTextColor(Color.rgb(73, 187, 158));
				btn_my.setTextColor(Color.WHITE);
				btn_follow.setBackgroundResource(R.drawable.tab_l_w);
				btn_all.setBackgroundResource(R.drawable.tab_m_w);
				btn_my.setBackgroundResource(R.drawable.tab_g_w);
				// The own tab fetches by the host account serial number and is not paged.
				GetAchievementList(main.getHost());
			}});
		showImg.setNumColumns(3);
		 // Get tracker.
	    Tracker mTracker = GoogleAnalytics.getInstance(this.getActivity()).newTracker("UA-00000000-0");
	    // Set screen name.
	    mTracker.setScreenName("runnii_imglist");
	    // Send a screen view.
	    mTracker.send(new HitBuilders.AppViewBuilder().build());	
		// Initial content: the first 54 entries of followed accounts, matching the highlighted
		// tab.
		GetAchievementListforFriend(0, 54);
	}
	/**
	 * Called from the public tab's scroll listener when scrolling stops on the last cell.
	 */
	protected void doUpdate() {
		// The next page starts after the entries received so far and asks for 45 entries.
		GetAchievementListMore(received, 45);
	}
	/**
	 * Followed-tab counterpart of doUpdate, using the same received offset, which the friend
	 * handlers keep current; after a first page of 54 entries it asks for offset 54, count 45.
	 */
	protected void doUpdate2() {
		GetAchievementListforFriendmore(received, 45);
	}
	/**
	 * Asks for 700 public entries starting at totallist, filtered to type 3.
	 */
	protected void doUpdate3() {
		GetAchievementListforTypemore(totallist, 700, 3);
	}
	/**
	 * Serializes the tapped entry inside a map under the key achieve, with dates written as
	 * yyyy-MM-dd HH:mm:ss, and passes the JSON text to the detail screen.
	 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Achievements achieve = (Achievements) achievelist.get(position);
	    	HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
	    	dataMap.put("achieve",achieve);
	    	GsonBuilder gb = new GsonBuilder(); 
	    	gb.setDateFormat("yyyy-MM-dd HH:mm:ss"); 
	    	Gson g = gb.create(); 
	    	String jstring = g.toJson(dataMap); 
			to_achieve_info(jstring);
		}
	};
	/**
	 * Shows the entry's image, title and date in a dialog and returns true, which consumes the
	 * long press so no item click follows it.
	 */
	private AdapterView.OnItemLongClickListener itemlistener2 = new 

AdapterView.OnItemLongClickListener() {

	@Override

	public boolean onItemLongClick(AdapterView<?> parent, View view,int 

position,long id) {

		main.setEvent1("Main_toLongAchievements");
		Achievements achieve = (Achievements) achievelist.get(position);

		// showDateFromGMT turns the entry's stored time into a Calendar; only its day, month and
		// year are used.
		Calendar day = new GMTTranfer().showDateFromGMT(achieve.getId().getTimes());

			int d = day.get(Calendar.DAY_OF_MONTH);

			// Calendar months count from 0, so January becomes 1.
			int m = day.get(Calendar.MONTH) + 1;

			int y = day.get(Calendar.YEAR);

		// Year, month and day are not zero-padded, so the ninth shows as 9, not 09.
		String date =y+"/"+m+"/"+d;

		ShowAchieve(achieve.getImageUrl(),achieve.getTitle(),date);

			return true; 

			} 

		}; 
	// 弹出大图查看
	public void ShowAchieve(String Picurl,String n,String d) {
		final Dialog dialog = new Dialog(getActivity(), R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_showinfo);
        final ImageView img = (ImageView) dialog.findViewById(R.id.img);

        final TextView name= (TextView) dialog.findViewById(R.id.title);
        final TextView date= (TextView) dialog.findViewById(R.id.date);
        
        name.setText(n);

        date.setText(d);
        
        // The download runs on AsyncTask's background thread at sample size 2, halving width and
        // height; onPostExecute runs on the main thread, where the ImageView may be touched. A
        // null bitmap from a failed download leaves the view empty.
        new AsyncTask<String, Void, Bitmap>(){

            @Override

            protected Bitmap doInBackground(String... params) {

                return getBitmapFromURL(params[0],2);

            }

            @Override

            protected void onPostExecute(Bitmap result) {

               img.setImageBitmap(result);

                super.onPostExecute(result);

            }

        }.execute(Picurl);

        // The dialog opens at once, before the image arrives.
        dialog.show();

	}
	/**
	 * Handlers are created with the fragment on the main thread, so handleMessage can touch views
	 * while the fetch runs on a worker thread. This one serves the own-achievements tab,
	 * installs no scroll listener of its own and clears the one a previous tab left.
	 */
	private Handler my_achievement = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			// The fetchers put the text null in the response when there is no data; any casing
			// matches, and the grid is then left as it was.
			boolean isnull = jsonstring.equalsIgnoreCase("null");
				try {
					if(!isnull){
						achievelist = new ArrayList();
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						TypeToken<List<Achievements>> token = new TypeToken<List<Achievements>>() {
						};
						List<Achievements> list = gson.fromJson(jsonstring, token.getType());
					
						// n counts kept entries so each goes to the end; entries of type 4 never
						// reach the grid.
						int n = 0;
						for (Achievements a : list) {
							if(a.getType()!=4){
								achievelist.add(n, a);
								n++;
							}
					   }
						img = main.new img_list();
						img.setMission(achievelist);
						showImg.setAdapter(img);
						showImg.setOnItemClickListener(itemlistener);
						showImg.setOnItemLongClickListener(itemlistener2);
						// Without this, a scroll listener left by the public or followed tab would
						// keep appending that tab's pages to this grid.
						showImg.setOnScrollListener(null);
					}
				} catch (Exception e) {
					// A parse or view error is printed, and the grid keeps its previous adapter.
					System.out.println(e.getMessage());
				}		
		}
	};
	/**
	 * First page of the public tab. received stores how many entries the server sent, type 4
	 * included, so the next offset follows the server's order rather than the grid's: 36 sent with
	 * 2 of type 4 gives 34 cells and an offset of 36.
	 */
	private Handler mHandler_achievement = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			boolean isnull = jsonstring.equalsIgnoreCase("null");
				try {
					if(!isnull){
						achievelist = new ArrayList();
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						TypeToken<List<Achievements>> token = new TypeToken<List<Achievements>>() {
						};
						List<Achievements> list = gson.fromJson(jsonstring, token.getType());
						received = list.size();
					
						int n = 0;
						for (Achievements a : list) {
							if(a.getType()!=4){
								achievelist.add(n, a);
								 	n++;
							}
					   }
						img = main.new img_list();
						img.setMission(achievelist);
						showImg.setAdapter(img);
						showImg.setOnItemClickListener(itemlistener);
						showImg.setOnItemLongClickListener(itemlistener2);
						// Paging trigger: when scrolling comes to rest with the last cell visible,
						// the next page is requested; the fling and touch states do nothing.
						showImg.setOnScrollListener(new AbsListView.OnScrollListener() {  
						      
						        public void onScrollStateChanged(AbsListView view, int scrollState) {  
						            switch (scrollState) {  
						            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
						                break;  
						            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
						            	// Stopping at the bottom again before the reply arrives
						            	// asks for the same offset once more, since received
						            	// changes only in the handler.
						            	if (view.getLastVisiblePosition() == view.getCount() - 1 ) {
						                 
						                    doUpdate();  
						                } 
						                break;  
						            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
						                break;  
						            }  
						        }  
						  
						        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
						        	// Kept for the more handlers, which reposition the grid by
						        	// this count.
						        	visibleItem = visibleItemCount;
						        }  
						});  
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}		
		}
	};
	/**
	 * Type-filtered first page: keeps only entries whose type equals the type carried in the
	 * message, with type 4 always excluded. The request itself carries no type, so all filtering
	 * happens here.
	 */
	private Handler mHandler_achievementtype = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			int type = msg.getData().getInt("type");
			boolean isnull = jsonstring.equalsIgnoreCase("null");
				try {
					if(!isnull){
						achievelist = new ArrayList();
					
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						TypeToken<List<Achievements>> token = new TypeToken<List<Achievements>>() {
						};
						List<Achievements> list = gson.fromJson(jsonstring, token.getType());
						int n = 0;
						for (Achievements a : list) {
							if(a.getType()!=4&&a.getType()==type){
								achievelist.add(n, a);
								n++;
							}
					   }
						// This local adapter shadows the img field, so the field still holds the
						// previous adapter.
						runnii_main.img_list img = main.new img_list();
						img.setMission(achievelist);
						showImg.setAdapter(img);
						showImg.setOnItemClickListener(itemlistener);
						showImg.setOnItemLongClickListener(itemlistener2);
						showImg.setOnScrollListener(new AbsListView.OnScrollListener() {  
						      
						        public void onScrollStateChanged(AbsListView view, int scrollState) {  
						            switch (scrollState) {  
						            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
						                break;  
						            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
						            	if (view.getLastVisiblePosition() == view.getCount() - 1 ) {
						                 
						                    doUpdate3();  
						                } 
						                break;  
						            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
						                break;  
						            }  
						        }  
						  
						        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
						        	visibleItem = visibleItemCount;
						        }  
						});  
						// Fewer than 15 matches triggers one more page at once; the type more
						// handler does not repeat this check, so at most one automatic top-up
						// follows each first page.
						if(achievelist.size()<15)doUpdate3();
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}		
		}
	};
	/**
	 * First page of the followed tab. It shows the no-achievement notice when the response is the
	 * null text, or when every entry was type 4; in the second case it still installs the empty
	 * adapter.
	 */
	private Handler mHandler_friend = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			int type = msg.getData().getInt("type");
			boolean isnull = jsonstring.equalsIgnoreCase("null");
			if(isnull){
				tv.setText(R.string.label_friendnoachievement);
			}else {	
					try {
						achievelist = new ArrayList();
					
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						TypeToken<List<Achievements>> token = new TypeToken<List<Achievements>>() {
						};
						List<Achievements> list = gson.fromJson(jsonstring, token.getType());
						// As in the public handler, received counts all entries sent, so doUpdate2
						// continues from the server offset.
						received = list.size();
						int n = 0;
						for (Achievements a : list) {
							if(a.getType()!=4){
								achievelist.add(n, a);
								 	n++;
							}
					   }
						if(n==0){
							tv.setText(R.string.label_friendnoachievement);
						}
						runnii_main.img_list img = main.new img_list();
						img.setMission(achievelist);
						showImg.setAdapter(img);
						showImg.setOnItemClickListener(itemlistener);
						showImg.setOnItemLongClickListener(itemlistener2);
						showImg.setOnScrollListener(new AbsListView.OnScrollListener() {  
						  
						        public void onScrollStateChanged(AbsListView view, int scrollState) {  
						            switch (scrollState) {  
						            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
						                break;  
						            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
						            	if (view.getLastVisiblePosition() == view.getCount() - 1 ) {
						                    doUpdate2();  
						                } 
						                break;  
						            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
						                break;  
						            }  
						        }  
						  
						        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
						        	visibleItem = visibleItemCount;
						        }  
					}); 
					} catch (Exception e) {
					System.out.println(e.getMessage());
				}	
			}
		}
	};
	/**
	 * Appends a further public page. first is the offset the request used, so received becomes
	 * that offset plus the count returned: first 36 with 45 returned gives 81.
	 */
	private Handler mHandler_achievementmore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			int first = msg.getData().getInt("first");
			boolean isnull = jsonstring.equalsIgnoreCase("null");
				try {
					if(!isnull){
						int n = achievelist.size();
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						TypeToken<List<Achievements>> token = new TypeToken<List<Achievements>>() {
						};
						List<Achievements> list = gson.fromJson(jsonstring, token.getType());
						received = first + list.size();
					
						for (Achievements a : list) {
							if(a.getType()!=4){
								// Indices start at the list size, so entries are appended.
								achievelist.add(n, a);
								 	n++;
							}
					   }
						// The adapter is rebuilt around the grown list rather than notified of the
						// change, and a new adapter puts the grid back at the top; setSelection
						// below moves it down again.
						img = main.new img_list();
						img.setMission(achievelist);
						showImg.setAdapter(img);
						showImg.setOnItemClickListener(itemlistener);
						showImg.setOnItemLongClickListener(itemlistener2);
						// Moves the grid near the old end: with first 36 and 12 cells visible, it
						// goes to position 25.
						showImg.setSelection(first-visibleItem+1);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}		
		}
	};
	/**
	 * Followed-tab counterpart of the public more handler; it updates received the same way and
	 * also shows the notice when the reply is the null text.
	 */
	private Handler mHandler_friendmore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			int type = msg.getData().getInt("type");
			final int first = msg.getData().getInt("first");
			boolean isnull = jsonstring.equalsIgnoreCase("null");
			if(isnull){
				tv.setText(R.string.label_friendnoachievement);
			}else {
					try {
					
						int n = achievelist.size();
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						TypeToken<List<Achievements>> token = new TypeToken<List<Achievements>>() {
						};
						List<Achievements> list = gson.fromJson(jsonstring, token.getType());
						received = first + list.size();
					
						for (Achievements a : list) {
							if(a.getType()!=4){
								achievelist.add(n, a);
								 	n++;
							}
					   }
						// Since n starts at the list size, the notice appears only when the list
						// was empty and nothing was kept.
						if(n==0){
							tv.setText(R.string.label_friendnoachievement);
						}
						runnii_main.img_list img = main.new img_list();
						img.setMission(achievelist);
						showImg.setAdapter(img);
						showImg.setOnItemClickListener(itemlistener);
						showImg.setOnItemLongClickListener(itemlistener2);
						showImg.setSelection(first-visibleItem+1);
					} catch (Exception e) {
					System.out.println(e.getMessage());
				}	
			}
		}
	};
	/**
	 * Appends a further type-filtered page, keeping only entries of the message's type, and leaves
	 * received untouched; the type offset lives in totallist, which the fetcher updates.
	 */
	private Handler mHandler_achievementtypemore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			int type = msg.getData().getInt("type");
			boolean isnull = jsonstring.equalsIgnoreCase("null");
			
				try {
					if(!isnull){
						int n = achievelist.size();
						// f keeps the size before appending and serves as the scroll anchor: with
						// 20 cells and 12 visible, the grid moves to position 9.
						int f = n ;
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						TypeToken<List<Achievements>> token = new TypeToken<List<Achievements>>() {
						};
						List<Achievements> list = gson.fromJson(jsonstring, token.getType());
					
						for (Achievements a : list) {
							if(a.getType()!=4){
								if(a.getType()==type){
									achievelist.add(n, a);
									n++;
								}
							}
					   }
						runnii_main.img_list img = main.new img_list();
						img.setMission(achievelist);
						showImg.setAdapter(img);
						showImg.setOnItemClickListener(itemlistener);
						showImg.setOnItemLongClickListener(itemlistener2);
						showImg.setSelection(f-visibleItem+1);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}		
		}
	};
	
	/**
	 * scale becomes inSampleSize, so 2 decodes every second pixel in each direction and uses a
	 * quarter of the memory; values of 1 or less decode at full size.
	 */
	public static BitmapFactory.Options getBitmapOptions(int scale){

 

        BitmapFactory.Options options = new BitmapFactory.Options();

        //inPurgeable設定為true，允許系統在記憶體不足時回收bitmap資源

        options.inPurgeable = true;

    

        // inInputShareable only has effect together with inPurgeable; it lets the decoder keep a
        // reference to the input data instead of copying it.
        options.inInputShareable = true;

        //為了避免過大的圖片資源imgsize造成outofsize，依scale縮小取樣

        options.inSampleSize = scale;

        return options;

    }

	/**
	 * Opens an HTTP connection, decodes the body with the sampling options and returns the bitmap,
	 * or null on an IOException or when the stream cannot be decoded. The stream and the
	 * connection are closed in finally blocks on both paths. It does blocking network I/O, which
	 * is why ShowAchieve calls it from an AsyncTask.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl,int scare) {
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
                bitmap = BitmapFactory.decodeStream(input, null, getBitmapOptions(scare));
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
	 * Own-tab fetch: posts accountSerialNo to the by-serial-number address and hands dataList to
	 * my_achievement. Each call starts its own thread; the handler delivers the result on the main
	 * thread's queue.
	 */
	private void GetAchievementList(final int id){
		
		Thread thread=new Thread(new Runnable(){
			public void run() {
				Bundle myBundle = new Bundle(); 
				HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
				dataMap.put("accountSerialNo",id);
				URL_Table URL=new URL_Table();
				String path = URL.getAchieveBySerialNo();
				Gson g = new Gson(); 
				String jstring = g.toJson(dataMap); 
				try {
					
					String data;
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					// Only the dataList member is forwarded, still as JSON text, for the handler
					// to parse into Achievements.
					data = new JSONObject(jsonString).getString("dataList");
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					// If the post or the JSON parse throws, no message is sent and the grid stays
					// as it was.
					my_achievement.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		thread.start();
	}
	/**
	 * Public-tab first page: firstResult and maxResult select the window, and the reply goes to
	 * mHandler_achievement.
	 */
	private void GetAchievementList(final int first,final int count){
		
		Thread thread=new Thread(new Runnable(){
			public void run() {
				Bundle myBundle = new Bundle(); 
				HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
				dataMap.put("firstResult",first);
				dataMap.put("maxResult",count);

				URL_Table URL=new URL_Table();
				String path = URL.getPublicImg();
				Gson g = new Gson(); 
				String jstring = g.toJson(dataMap); 
				try {
					
					String data;
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					data = new JSONObject(jsonString).getString("dataList");
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_achievement.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}});
		thread.start();
	}
	
	private void to_achieve_info(String achieve) {
		Intent intent1 = new Intent();
		intent1.setClass(getActivity(), profile_friend_achieve_info.class);
		final Bundle bundle = new Bundle();
		 bundle.putString("achieve",achieve); 
		 bundle.putInt("page", 1);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	/**
	 * Type-filtered first page from the public address. type travels only in the Message, and
	 * totallist is set to count, which places doUpdate3 right after this page when first is 0.
	 */
	private void GetAchievementListforType(final int first,final int count,final int type){
		
		Thread thread=new Thread(new Runnable(){
			public void run() {
				Bundle myBundle = new Bundle(); 
				HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
				dataMap.put("firstResult",first);
				dataMap.put("maxResult",count);

				URL_Table URL=new URL_Table();
				String path = URL.getPublicImg();
				Gson g = new Gson(); 
				String jstring = g.toJson(dataMap); 
				try {
					
					String data;
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					data = new JSONObject(jsonString).getString("dataList");
					
					totallist = count;
					if (jsonString != null) {
						myBundle.putString("response", data);
						myBundle.putInt("type", type);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_achievementtype.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}});
		thread.start();
	}
	/**
	 * Followed-tab fetch; main.getHost() is read on the worker thread and sent as accountSerialNo
	 * together with the window.
	 */
	private void GetAchievementListforFriend(final int first,final int count){
		
		Thread thread=new Thread(new Runnable(){
			public void run() {
				Bundle myBundle = new Bundle(); 
				HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
				dataMap.put("firstResult",first);
				dataMap.put("maxResult",count);
				dataMap.put("accountSerialNo",main.getHost());
				URL_Table URL=new URL_Table();
				String path = URL.getFriendAchievements();
				Gson g = new Gson(); 
				String jstring = g.toJson(dataMap); 
				try {
					
					String data;
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					data = new JSONObject(jsonString).getString("dataList");
					
					if (jsonString != null) {
						myBundle.putString("response", data);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_friend.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}});
		thread.start();
	}
	/**
	 * Next public page; first is echoed back in the Message so the handler can compute received
	 * and the scroll anchor.
	 */
	private void GetAchievementListMore(final int first,final int count){
		
		Thread thread=new Thread(new Runnable(){
			public void run() {
				Bundle myBundle = new Bundle(); 
				HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
				dataMap.put("firstResult",first);
				dataMap.put("maxResult",count);
				URL_Table URL=new URL_Table();
				String path = URL.getPublicImg();
				Gson g = new Gson(); 
				String jstring = g.toJson(dataMap); 
				try {
					
					String data;
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					data = new JSONObject(jsonString).getString("dataList");
					
					if (jsonString != null) {
						myBundle.putString("response", data);
						myBundle.putInt("first", first);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_achievementmore.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} 

			}});
		thread.start();
	}
	/**
	 * Next followed page, sent to the same address as the first page with the host serial number,
	 * with first echoed back for mHandler_friendmore.
	 */
	private void GetAchievementListforFriendmore(final int first,final int count){
		
		Thread thread=new Thread(new Runnable(){
			public void run() {
				Bundle myBundle = new Bundle(); 
				HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
				dataMap.put("firstResult",first);
				dataMap.put("maxResult",count);
				dataMap.put("accountSerialNo",main.getHost());
				URL_Table URL=new URL_Table();
				String path = URL.getFriendAchievements();
				Gson g = new Gson(); 
				String jstring = g.toJson(dataMap); 
				try {
					
					String data;
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					data = new JSONObject(jsonString).getString("dataList");
					if (jsonString != null) {
						myBundle.putString("response", data);
						myBundle.putInt("first", first);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_friendmore.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}});
		thread.start();
	}
	/**
	 * Type-filtered next page. It adds count to totallist after the reply, so the offset grows by
	 * the size requested, not by what came back: from 36, a request of 700 moves it to 736.
	 */
	private void GetAchievementListforTypemore(final int first,final int count,final int type){
		
		Thread thread=new Thread(new Runnable(){
			public void run() {
				Bundle myBundle = new Bundle(); 
				HashMap<String, Object> dataMap = new HashMap<String, Object>(); 
				dataMap.put("firstResult",first);
				dataMap.put("maxResult",count);
				URL_Table URL=new URL_Table();
				String path = URL.getPublicImg();
				Gson g = new Gson(); 
				String jstring = g.toJson(dataMap); 
				try {
					
					String data;
					String jsonString = HttpUtile.getHtmlByPost(path, jstring);
					data = new JSONObject(jsonString).getString("dataList");
					totallist = totallist + count;
					if (jsonString != null) {
						myBundle.putString("response", data);
						myBundle.putInt("type", type);
					} else {
						myBundle.putString("response", "null");
					}
					Message msg = new Message();
					msg.setData(myBundle);
					mHandler_achievementtypemore.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}});
		thread.start();
	}
}
