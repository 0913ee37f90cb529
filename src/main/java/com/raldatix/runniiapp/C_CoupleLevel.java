/*
 * Shows a companion's level from an integer "grade" passed in the intent: a level label and badge,
 * a progress image with a percentage, and a 15-row list of every level. onCreate runs findView,
 * which sets up the action bar and looks up views, before GetParameter. GetParameter stores grade
 * in a field, fills the header and attaches the adapter, whose getView reads that field to decide
 * which rows count as reached. Level numbers, badges, percentages and per-level thresholds all
 * come from RUNNiiLevel, and the progress images come from Circle_Map. Reached rows show a motto
 * from one of two arrays, picked by the "lang" preference.
 */
package com.raldatix.runniiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatix.lookuptable.Circle_Map;
import com.raldatix.lookuptable.RUNNiiLevel;

public class C_CoupleLevel extends Activity {
	
	private ImageView img_progress,img_level;
	private TextView tv_level, tv_progress;
	private ListView listview;
	
	/**
	 * Assigned in GetParameter before the adapter is attached, so every getView call sees the
	 * final value.
	 */
	private int grade;
	
	/**
	 * Indexed by list position 0 to 14, and its 15 entries match getCount and both motto arrays.
	 */
	private int[] level_img = new int[] { R.drawable.index_level_1,R.drawable.index_level_2, R.drawable.index_level_3,
															R.drawable.index_level_4, R.drawable.index_level_5, R.drawable.index_level_6,
															R.drawable.index_level_7,R.drawable.index_level_8, R.drawable.index_level_9,
															R.drawable.index_level_10, R.drawable.index_level_11, R.drawable.index_level_12,
															R.drawable.index_level_13,R.drawable.index_level_14, R.drawable.index_level_15, };

	/**
	 * Used when get_Lang returns 0, with level_en as the parallel array for any other value.
	 */
	private String[] level_title = new String[] { "要開始!才能改變","努力是為了讓自己更好","只有累積，沒有奇蹟",
															"恭喜成為RUNNER等級", "只有持續才能克服放棄","戰勝藉口，才能獲得自由"	,
															"恭喜成為MASTER等級","自律讓人更自信","挑戰自己，不斷前進"	,
															"恭喜成為EXPERT等級","讓堅持與毅力變成影響力","看見更好的自己，因為不斷累積"	,
															"TOP等級!!你是最棒的","目標不終點，而是不斷向前","BE A TOP ONE"};	
	private String[] level_en = new String[] {"Start and change now!","Be better by self","Keep continuous",
															"Level up!be RUNNE!","Keep go on!Never give up!","no excuse, just do it",
															"Level up!be MASTER!!","Exersice make more confidence","Keep going and Do your-self",
															"Level up!be EXPERT!!","Nothing seek, nothing find","See a better one",
															"TOP!!You are best","Pain past is pleasure","BE A TOP ONE"};
	
	
	/********** override **********/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couple_level);

		findView();
		GetParameter();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按了返回键
			finish();// 結束掉這個Activity
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/********** override **********/
	
	/********** findview **********/
	private void findView() {
		setActionbar();
		img_level = (ImageView)findViewById(R.id.level);
		img_progress = (ImageView)findViewById(R.id.bar);
		tv_level = (TextView)findViewById(R.id.level_index2);
		tv_progress = (TextView)findViewById(R.id.bar2);
		listview = (ListView) findViewById(R.id.listView);
	}
	
	/********** findview **********/
	
	/********** load data**********/
	private void GetParameter() {
		// Bundle.getInt returns 0 when "grade" is absent, but getExtras returns null when the
		// intent has no extras at all, and this line then throws.
		grade = this.getIntent().getExtras().getInt("grade");
		
		tv_level.setText("Level : "+new RUNNiiLevel().runniiGrade(grade));
		img_level.setBackgroundResource(new RUNNiiLevel().runniiBadge(grade));
		
		Circle_Map bar_img = new Circle_Map();
		int p = new RUNNiiLevel().runniiGradeEXP(grade);

		// Below 200 the image frame is the percentage divided by 5 with integer division, e.g. p =
		// 47 picks progressgrayBar(9) and shows "47%". At 200 and above a fixed full bar and
		// "100%" are shown.
		if (grade < 200) {
			img_progress.setBackgroundResource(bar_img.progressgrayBar(p / 5));
			tv_progress.setText(p+ "%");
		} else {
			img_progress.setBackgroundResource(R.drawable.pic_bar_y_100);
			tv_progress.setText("100%");
		}
		
		// Both branches must set an animation-list background or this cast throws. stop before
		// start restarts the animation from its first frame, because start does nothing on an
		// animation that is already running.
		AnimationDrawable rocketAnimation = (AnimationDrawable) img_progress.getBackground();
		rocketAnimation.stop();
		rocketAnimation.start();
		
		level_list level =new level_list();
		// Passing null removes the dividers between rows.
		listview.setDivider(null);
		listview.setAdapter(level);
	}
	/********** load data**********/
	
	
	/********** actionbar **********/
	private void setActionbar() {
		getActionBar().setCustomView(R.layout.actionbar_title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.title);
		Button back_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.back);
		Button go_btn = (Button) getActionBar().getCustomView()
				.findViewById(R.id.go);

		title.setText(" ");
		title.setTextColor(Color.WHITE);
		go_btn.setBackgroundResource(R.drawable.noimg);
		title.setBackgroundColor(Color.rgb(73, 187, 158));
		back_btn.setBackgroundResource(R.drawable.btn_titleback);

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();// 結束掉這個Activity
			}
		});
	}
	/********** actionbar **********/

	
	/********** level listview **********/
	class level_list extends BaseAdapter{
		@Override
		public int getCount() {
			// Fixed at 15 rows, one for each level, matching the lengths of level_img, level_title
			// and level_en.
			return 15;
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
			ViewHolder viewHolder = null;
			// Inflates and caches child lookups in the tag only for a new row. Recycled rows reuse
			// the cached holder, so every field set below must be set on both branches.
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.list_runningrecord_v2, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.level = (ImageView) view
						.findViewById(R.id.level);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.cont = (TextView) view.findViewById(R.id.cont);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// level_exp is the threshold RUNNiiLevel gives for level position+1. level_time is its
			// half rounded up for non-negative values, e.g. 7 gives 3+1 = 4 and 8 gives 4+0 = 4.
			int level_exp = new RUNNiiLevel().runniiLevelToGrade(position+1);
			int level_time = (level_exp/2)+(level_exp%2);	
			
			//夥伴等級 < 此list的等級：尚未達成
			if(new RUNNiiLevel().runniiGrade(grade) < (position + 1)){
				
				// For a companion at level 3, positions 0 to 2 take the else branch and positions
				// 3 to 14 get this placeholder badge and the unfinished text.
				viewHolder.level.setBackgroundResource(R.drawable.index_level_0);
				viewHolder.title.setText(getText(R.string.index_couplelevel_list_titel1).toString()+" "+level_time+" "+getText(R.string.index_couplelevel_list_titel2).toString());
				viewHolder.cont.setText(R.string.index_couplelevel_unfinish_cont);
			}else{
				
				viewHolder.level.setBackgroundResource(level_img[position]);
				viewHolder.title.setText(getText(R.string.index_couplelevel_finish_titel1).toString()+" "+level_time+" "+getText(R.string.index_couplelevel_finish_titel2).toString());
				// A lang of 0 shows level_title, and any other value shows level_en, both indexed
				// by the same position.
				if(get_Lang() == 0){
					viewHolder.cont.setText(level_title[position]);
				}else{
					viewHolder.cont.setText(level_en[position]);
				}
				
			}

			return view;
		}
		
		/*************** BaseAdapter ***************/
		private class ViewHolder {
			public ImageView level;
			public TextView title, cont;
		}
		/*************** BaseAdapter ***************/
		
	}// fun listview
	/********** level listview **********/

	/********** function **********/
	private int getHost() {
		String host0 = "";
		SharedPreferences prefs = getSharedPreferences("account", MODE_PRIVATE);
		host0 =  prefs.getString("host","eer");	
		int host_id =0;
		host_id = Integer.parseInt(host0);
		return host_id;
	}
	
	/**
	 * Returns the "lang" int from the "db_runnii" preferences, defaulting to 0 when unset, so an
	 * absent setting picks level_title.
	 */
	private int get_Lang(){
		SharedPreferences settings = getSharedPreferences("db_runnii", 0);
		int langis = settings.getInt("lang", 0);
		return langis;
	}
	/********** function **********/
}
