/*
 * Shows one sticker set's detail screen. The set index passed in the launching intent picks a
 * header picture, title texts and an optional link button, all laid over a frame. A digit saved in
 * shared preferences decides how many stickers are unlocked in each of two nine-sticker blocks.
 * onCreate must run findview first, since it sets the screen size, language and views that every
 * later layout step reads, and getparemeter must run before getRecord, which needs the set index.
 * getRecord turns the saved digit into unlocked counts, and showSticker fills two maps that both
 * the grid adapter and the click listener read by cell position.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.raldatix.lookuptable.AmberPic;
import com.raldatix.lookuptable.Lang;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Sticker_content extends Activity {

	private GridView showStick;
	private FrameLayout frame;
	
	/**
	 * Unlocked counts (3, 6 or 9) for the first and second block of nine cells, kept so the click
	 * listener applies the same rule the grid was built with.
	 */
	private int a1_number,a2_number;

	/**
	 * Set index from the intent extra "items"; getRecord handles 0, 2, 4 and 6, and the value also
	 * indexes pic and the text arrays.
	 */
	private int item; 
	/**
	 * Keyed by cell position as a decimal string, "0" to "17"; holds the image URL each grid cell
	 * displays.
	 */
	private HashMap stickerList;
	/**
	 * Same keys as stickerList, holding the sticker number each position stands for, whether it is
	 * locked or not.
	 */
	private HashMap stickerNumber;
	/**
	 * Image URL put into every locked cell, so all locked cells show the same picture.
	 */
	private String noImg="https://i.imgur.com/KJ3nrFS.png?1";
	
    private String lock=" ";
	private String lock2=" ";
	private String lock3=" ";
	private String lock4=" ";
	private String lock5=" ";
	private String lock6=" ";
	
	/**
	 * Header picture URLs indexed by item; only the even entries are reached by the handled sets.
	 */
	private String[] pic={
							"https://imgur.com/RQo2imS.png",//Mr.white
							"",
							"https://i.imgur.com/92EpyKm.png",
							" ",
							"https://i.imgur.com/0qQBe3t.png",
							"",
							"https://i.imgur.com/GSZLYaJ.png"
							};
	
	private String[] text1={
								"Sunny",
								"Sunny",
								"Pebble",
								" ",
								"Marigold",
								" ",
								"Koko",
								" "};
	
	
	/**
	 * Set names used when langIs is 0; getRecord uses textEN for any other value, and likewise
	 * picks text3CH or text3EN for the description.
	 */
	private String[] textCH={
								"對話框小白",
								" ",
								"流氓熊阿弟",
								"",
								"幾霸摳",
								" ",
								"小黑貓畢雷特"};
	
	private String[] textEN={
								"Mr. White",
								" ",
								"Bad Bear",
								" ",
								"One hundred",
								" ",
								"Mew Mew Blacky"};
	
	
	
	
	private String[] text3CH={
			"跟著對話框小白一起運動吧!!",
			" ",
			"讓流氓熊阿弟趕你出門運動，快動起來。",
			"",
			"幾霸摳運動起來可是不認輸的。",
			" ",
			"畢雷特運動時總有一套自己的鍛鍊方式。"};
	
	private String[] text3EN={
			"Let's move the body and follow Running Mr. White.",
			" ",
			"Bad Bear is a serious coach who always supervises you.",
			"",
			"One hundred never says no when exercising,",
			" ",
			"Mew Mew Blacky always has his rule in the field."};
	
	
	/**
	 * Language choice read from the "lang" preference, default 0; it selects the text arrays and
	 * which AmberPic lookup gives sticker URLs.
	 */
	private int langIs;
	private Lang lang;
	
	/**
	 * Screen size in pixels, filled by findview and used by view_circle to scale reference
	 * coordinates.
	 */
	private int dm_w,dm_h;
	
	/**
	 * Shared loader configured in findview; ItemAdapter uses it with options to fill grid cells.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_content);
        
        findview();
        setActionbar();
        GA("Sticker_content");
        getparemeter();
        
        SharedPreferences prefs = getSharedPreferences("db_runnii", MODE_PRIVATE);
        	String record=prefs.getString("sticker", "000");
        	getRecord(record);
    	
    	
        
    }
    
    /**
     * Sends one app-view hit labelled with the given screen name.
     */
    private void GA(String screenName)
    {
    	// Get tracker.
    	Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
    	mTracker.setScreenName(screenName);
        
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }
    
    private void getRecord(String s)
    {
    	// Stays "0" for a set index not handled below, which gives the lowest counts, 3 and 3.
    	String sticker="0";
    	char[] CharArray=s.toCharArray();
    	
    	// Set 0 uses a fixed "f", so it is always fully open; sets 2, 4 and 6 read the first,
    	// second and third character of the saved record, so the record needs at least three
    	// characters, as the default "000" has. Set 4 gets no link button.
    	switch (item) {
		case 0:
			sticker="f";
			layout_line_link("https://goo.gl/EmHo8e");
			break;

		case 2:
			layout_line_link("https://goo.gl/eY74mb");
			sticker=Character.toString(CharArray[0]);
			break;
		case 4:
			sticker=Character.toString(CharArray[1]);
			break;
			
		case 6:
			layout_line_link("https://goo.gl/71dlsX");
			sticker=Character.toString(CharArray[2]);
			break;
		default:
			break;
		}
    	// Each character is one hex digit holding two levels: value%4 for the first block and
    	// value/4 for the second. For example "9" gives 1 and 2, both of which open 6 stickers,
    	// and "f" (15) gives 3 and 3, which open all 9.
    	int stickerValue=Integer.parseInt(sticker,16);
    	int a=stickerValue%4;
    	//a1_number
    	int b=stickerValue/4;
    	//a2_number
    	show_img_byURL(pic[item]);
    	if(langIs==0){
    		layout_Content(text1[item],textCH[item],text3CH[item]);
    	}
    	else{
    		layout_Content(text1[item],textEN[item],text3EN[item]);
    	}
    	
    	getSticker(a,b);
    }
    
    /**
     * Maps each level to an unlocked count: 0 gives 3, 3 gives 9, and 1 or 2 give 6. It stores the
     * counts for the click listener before building the grid.
     */
    private void getSticker(int a,int b)
    {
    	int a1,a2;
    	if(a==0){
    		a1=3;
    	}
    	else if(a==3){
    		a1=9;
    	}
    	else{
    		a1=6;
    	}
    	if(b==0){
    		a2=3;
    	}
    	else if(b==3){
    		a2=9;
    	}
    	else{
    		a2=6;
    	}
    	
    	a1_number=a1;
    	a2_number=a2;
    	showSticker(a1,a2);
    }
    
    private void getparemeter()
    {
    	Bundle bundle=this.getIntent().getExtras();	
		item=bundle.getInt("items");
    }
    
    @SuppressWarnings("unchecked")
	private void showSticker(int a1,int a2)
    {
    	showStick.setNumColumns(4);
    	
    	stickerList=new HashMap();
    	
    	stickerNumber=new HashMap();
    	AmberPic img=new AmberPic();
    	
    	// First block: positions 0 to 8 stand for stickers item*10+1 to item*10+9 (set 2 gives 21
    	// to 29). Only the first a1 positions get the real URL from AmberPic, in the language
    	// chosen by langIs.
    	for(int i=0;i<9;i++){
    		if(i<a1){
    			if(langIs==0){
					
	    			stickerList.put(Integer.toString(i), img.pushImag((item*10+(i+1))));
	    			}
	    			else{
	    				stickerList.put(Integer.toString(i), img.pushImagEN((item*10+(i+1))));
	    				
	    			}
    			stickerNumber.put(Integer.toString(i), (item*10+(i+1)));
    		}
    		else{
    			stickerList.put(Integer.toString(i), noImg);
    			stickerNumber.put(Integer.toString(i), (item*10+(i+1)));
    		}
    		
    	}
    	// Second block: positions 9 to 17 stand for the next set's stickers, (item+1)*10+1 to +9
    	// (set 2 gives 31 to 39), and the first a2 of them are opened.
    	for(int i=9;i<18;i++){
    		if(i<a2+9){
    			if(langIs==0){
    			stickerList.put(Integer.toString(i), img.pushImag(((item+1)*10+(i-8))));
    			}
    			else{
    				stickerList.put(Integer.toString(i), img.pushImagEN(((item+1)*10+(i-8))));
    			}
    			stickerNumber.put(Integer.toString(i), ((item+1)*10+(i-8)));
    		}
    		else{
    			stickerList.put(Integer.toString(i), noImg);
    			stickerNumber.put(Integer.toString(i), ((item+1)*10+(i-8)));
    		}
    		
    	}
    	
		// The adapter reads stickerList while binding, so both maps must be complete before
		// setAdapter.
		ItemAdapter adapter=new ItemAdapter();
		showStick.setAdapter(adapter);
		showStick.setOnItemClickListener(itemlistener);
		
    }
    
    
    
    
    
    
    
/**
 * Repeats the unlock rule: a position below a1_number in the first block, or below a2_number+9 in
 * the second, opens the sticker; any other position shows the lock dialog for the current set.
 * With a2_number 6, positions 9 to 14 open and 15 to 17 are locked.
 */
private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                
        	int index=position;
        	int number=(Integer) stickerNumber.get(Integer.toString(index));
        	
        	if(index<9){
				if (index < a1_number) {
					Dialog_ShowSticker(number);
				} else {
					Dialog_showlock(item);
				}
        	}else{
				if (index < a2_number+9) {
					Dialog_ShowSticker(number);
				} else {
					Dialog_showlock(item);
				}
        	}
        }
};



    

/**
 * Builds the lock dialog, whose body text depends on the set index; OK only cancels it. Set 0 is
 * never locked by getRecord, so its case just writes a blank.
 */
public void Dialog_showlock(int i) {
	
	final Dialog dialog = new Dialog(this,R.style.TANCStyle);
	dialog.setContentView(R.layout.dialog_lock);
	TextView tv1 = (TextView) dialog.findViewById(R.id.text1);
	TextView title = (TextView) dialog.findViewById(R.id.title);
	title.setText(R.string.title_sticklock);
	
	TextView tv2 = (TextView) dialog.findViewById(R.id.text2);
	Button btn = (Button) dialog.findViewById(R.id.button1);
	
	    	tv2.setText("");
			tv2.setTextSize(12);
			btn.setText("OK");
			btn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();

			}
	});
		
		tv1.setTextSize(15);
		tv1.setGravity(Gravity.LEFT);
	    switch (i) {
			case 0:
				tv1.setText(" ");
				break;
				
			case 2:
				tv1.setText(getText(R.string.mission_title).toString()+"\n"+getText(R.string.mission_1).toString());
				break;
				
			case 4:
				tv1.setText(getText(R.string.mission_title).toString()+"\n"+getText(R.string.mission_2).toString());
				break;
				
			case 6:
				tv1.setText(getText(R.string.mission_title).toString()+"\n"+getText(R.string.mission_3).toString());
				break;
		default:
			break;
		}

	
	
	
	dialog.show();
}  

    
    
/**
 * Shows the dialog at once with a placeholder picture, resolves the sticker number to a URL by
 * langIs, and fetches the bitmap off the main thread. onPostExecute then sets the result into img,
 * and that result is null if the download failed.
 */
public void Dialog_ShowSticker(int i) {

		final Dialog dialog = new Dialog(this,R.style.TANCStyle);
		dialog.setContentView(R.layout.dialog_amber);
		
		final ImageView img = (ImageView) dialog.findViewById(R.id.img);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		ImageView pic=(ImageView) dialog.findViewById(R.id.pic);
		pic.setImageResource(R.drawable.noimg);
		
		
		AmberPic img_s=new AmberPic();
		String url;
		if(langIs==0){
		url=img_s.pushImag(i);
		}
		else{
			url=img_s.pushImagEN(i);
		}
		
        new AsyncTask<String, Void, Bitmap>(){

            @Override
            protected Bitmap doInBackground(String... params) {
                return getBitmapFromURL(params[0],1);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
            	img.setImageBitmap(result);
            	super.onPostExecute(result);
            }
        }.execute(url);
        
		
		btn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();

			}
		});

		dialog.show();
	}



/**
 * Places the header picture at 32,32, 272 square, in 720x1280 reference coordinates.
 */
private void layout_stickerPic(Bitmap img)
{
	ImageView new_img=new ImageView(this);
	new_img.setImageBitmap(img);
	new_img.setLayoutParams(view_circle(32,32,272,272));
	
	frame.addView(new_img);
}

/**
 * Adds a 70x70 button at reference position 630,70 that hands the URL to whatever app handles
 * ACTION_VIEW.
 */
private void layout_line_link(final String url)
{
	Button line_link=new Button(this);
	line_link.setBackgroundResource(R.drawable.btn_line);
	line_link.setLayoutParams(view_circle(630,70,70,70));
	line_link.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	});
	
	frame.addView(line_link);
}

/**
 * Adds three text views: s2 large at reference y 64, s1 bold at y 100, and s3 as the body text
 * from y 168.
 */
private void layout_Content(String s1,String s2,String s3)
{
	TextView title=new TextView(this);
	title.setText(s1);
	title.setTextSize(12);
	title.setTypeface(title.getTypeface(), Typeface.BOLD);
	title.setLayoutParams(view_circle(368,100,320,64));
	frame.addView(title);
	
	TextView chtitle=new TextView(this);
	chtitle.setText(s2);
	chtitle.setTextSize(20);
	chtitle.setLayoutParams(view_circle(368,64,320,64));
	frame.addView(chtitle);
	
	TextView content=new TextView(this);
	content.setText(s3);
	content.setTextSize(12);
	content.setLayoutParams(view_circle(368,168,320,272));
	frame.addView(content);
	
}


/**
 * Downloads in doInBackground, then adds the view in onPostExecute, which runs on the main thread,
 * so frame is only touched there.
 */
private void show_img_byURL(String url)
{
	new AsyncTask<String, Void, Bitmap>(){

        @Override
        protected Bitmap doInBackground(String... params) {
            return getBitmapFromURL(params[0],1);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        	layout_stickerPic(result);
        	super.onPostExecute(result);
        }
    }.execute(url);
}


//從網址載入圖片
private static Bitmap getBitmapFromURL(String imageUrl,int scare) {
    // Returns null when connecting or reading throws an IOException, or when the stream cannot be
    // decoded; the connection is disconnected in every case. The scare argument becomes
    // inSampleSize.
    Bitmap bitmap = null;
    HttpURLConnection conn = null;
    try {
        URL url = new URL(imageUrl);
        conn = (HttpURLConnection)url.openConnection();
        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();
        try {
            bitmap = BitmapFactory.decodeStream(is, null, getBitmapOptions(scare));
        } finally {
            is.close();
        }
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        if (conn != null) {
            conn.disconnect();
        }
    }
    return bitmap;
}

/**
 * inSampleSize 1 decodes at full size, and 2 would halve each dimension. The purgeable flags let
 * the system reclaim pixel memory under pressure.
 */
public static BitmapFactory.Options getBitmapOptions(int inSampleSize) {     
    BitmapFactory.Options options = new BitmapFactory.Options();     
    options.inPurgeable = true;     
    options.inInputShareable = true;     
    options.inSampleSize = inSampleSize;     
    return options;     
    } 


/**
 * Reads the "lang" preference from the same "db_runnii" store that holds the sticker record,
 * default 0.
 */
private int get_Lang()
{
	SharedPreferences prefs = getSharedPreferences("db_runnii", MODE_PRIVATE);
	int getlang=prefs.getInt("lang", 0);
	
	return getlang;
}

/**
 * Scales a box given in 720x1280 reference coordinates to the screen. On a 1080x1920 screen sx and
 * sy are both 1.5, so (32,32,272,272) becomes margins 48,48 and size 408x408.
 */
private ViewGroup.LayoutParams view_circle(int getx,int gety,int w,int h)
{
	//參考的原圖座標與尺寸是 寬720 高1280
	android.widget.FrameLayout.LayoutParams user=new android.widget.FrameLayout.LayoutParams
	(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	double sx=(double)dm_w/720;
	double sy=(double)dm_h/1280;
	
	user.leftMargin=(int) (sx*getx);
	user.topMargin=(int) (sy*gety);
	user.width=(int) (sx*w);
	// Height is scaled by sx like the width, so the box keeps its reference proportions whatever
	// the screen height.
	user.height=(int) (sx*h);
	
	return user;
}

/**
 * Sets up the fields the later steps depend on: the grid, the loader options (noimg for stub,
 * empty and failed loads, memory and disc cache, RGB_565), the language, the frame and the screen
 * size.
 */
private void findview()
{
	showStick=(GridView) findViewById(R.id.main_page_gridview);
	options = new DisplayImageOptions.Builder()
    .showStubImage(R.drawable.noimg).showImageForEmptyUri(R.drawable.noimg)
    .showImageOnFail(R.drawable.noimg).cacheInMemory().cacheOnDisc()
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .bitmapConfig(Bitmap.Config.RGB_565).build();

	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
	getApplicationContext())
			.defaultDisplayImageOptions(options)
			.memoryCache(new WeakMemoryCache())
			.tasksProcessingOrder(QueueProcessingType.FIFO).build();
	// Configures the shared loader with FIFO task order and a weak-reference memory cache.
	imageLoader.init(config);
	
	lang=new Lang();
	langIs=get_Lang();
	frame=(FrameLayout) findViewById(R.id.frameLayout1);
	
	//取得螢幕解析度
	DisplayMetrics dm=new DisplayMetrics();
	this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	dm_w=dm.widthPixels;
	dm_h=dm.heightPixels;
}


/**
 * Installs a custom action bar with a coloured title; the back button finishes the activity, and
 * the go button only gets a placeholder background.
 */
private void setActionbar()
{
	
    	getActionBar().setCustomView(R.layout.actionbar_title);
    	getActionBar().setDisplayShowHomeEnabled(false);
    	getActionBar().setDisplayShowTitleEnabled(false);
    	getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	getActionBar().setDisplayShowCustomEnabled(true);
    	
    	TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
    	Button back_btn=(Button)getActionBar().getCustomView().findViewById(R.id.back);
    	Button go_btn=(Button)getActionBar().getCustomView().findViewById(R.id.go);
    	title.setText(R.string.title_sticker);
    	title.setTextColor(Color.WHITE);
    	go_btn.setBackgroundResource(R.drawable.noimg);
    	title.setBackgroundColor(Color.rgb(73, 187, 158));
    	back_btn.setBackgroundResource(R.drawable.btn_titleback);
    	back_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Sticker_content.this.finish();
			}
		});

}




/**
 * Grid adapter over stickerList; the count is its size (18 after showSticker), and the item and id
 * are just the position.
 */
class ItemAdapter extends BaseAdapter {

	

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	 
	private class ViewHolder {  
        public TextView text;  
        public ImageView sticker;  
    }   

    
    

    public int getCount() {
            return stickerList.size();
    }

    public Object getItem(int position) {
            return position;
    }

    public long getItemId(int position) {
            return position;
    }

    /**
     * Reuses recycled cells through the ViewHolder tag and asks the loader for the URL stored
     * under the position key.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;  
        
           if (convertView == null) {  
               convertView = getLayoutInflater().inflate(R.layout.grid_item,  
                     parent, false);  
               holder = new ViewHolder();  
               holder.sticker = (ImageView) convertView.findViewById(R.id.image);  
               convertView.setTag(holder);  
           } else {  
               holder = (ViewHolder) convertView.getTag();  
           }  
          imageLoader.displayImage(
                        (String) stickerList.get(Integer.toString(position)),
                        holder.sticker, options, animateFirstListener);
           
           return convertView;
    }
}	





/**
 * The list is static, so it is shared by every adapter and activity instance in the process. The
 * first completed load of a URI fades in over 500 ms, and later loads set the bitmap directly.
 * Because all locked cells share noImg, only the first of them to finish fades in.
 */
private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    
    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
 
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
            }else{
            	imageView.setImageBitmap(loadedImage);
            }
            displayedImages.add(imageUri);
                
        }
    }
}


    
}
