/*
 * Home screen of the running app, drawn as views added in code to one FrameLayout and sized from a
 * 720x1280 design grid. Startup reads stored values through the host activity, then starts
 * background HTTP requests. Their replies return through Handlers, which choose what to draw. The
 * account reply picks between solo mode and a couple lookup, and the couple reply draws the target
 * progress, a countdown, the partner's name and avatar, and the run button. Fields such as
 * target_km, CoupleType, CoupleSerialNo, assistant, IsPush and guestName are filled by these
 * callbacks and read later by click listeners. A separate chain fetches a recommended mission and
 * shows it in a dialog.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleNew;
import com.raldatix.bean.Mission;
import com.raldatix.bean.RunniiAssistant;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.AmberPic;
import com.raldatix.lookuptable.Circle_Map;
import com.raldatix.lookuptable.Circle_bar;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.RUNNiiLevel;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.RUNNiiPower;
import com.raldatix.model.UnitTrans;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment whose layout is built at runtime. Nearly every storage, navigation and identity call
 * goes through the host activity held in main.
 */
public class runnii_main_view extends Fragment {
    /**
     * Container that every dynamically built view is added to. findview assigns it, so findview
     * must run before any layout_ or dialog-free layout helper.
     */
    private FrameLayout frame;
    /**
     * Host activity, cast in onAttach. The fragment reads and writes stored preferences, gets the
     * host account serial and token, and navigates through it.
     */
    private runnii_main main;
    /**
     * Shown at startup and hidden again once the account reply (no-couple path) or a couple reply
     * has been handled.
     */
    private ProgressBar ProgressBar;
    /**
     * Account decoded from the server by mHandler_account. mHandler_accept later changes its
     * couple serial and sends the whole object back.
     */
    private Account accountinfo;
    private Lang lang;
    /**
     * dm_w and dm_h are the display size in pixels and drive all layout scaling. lastTime_y/m/d is
     * the stored date of the last run, and lastTime_y 0 is treated as "no run recorded". langIs is
     * the stored language index, and 0 selects the first text and image variant.
     */
    private int dm_w,dm_h,lastTime_y, lastTime_m, lastTime_d,langIs,CoupleSerialNo;
    /**
     * guestName starts as a single space and is replaced by the partner's name from GetGuestName
     * or GuestName. CoupleDate holds the formatted couple end time.
     */
    private String guestName=" ",CoupleDate;
    /**
     * Distance target in whole kilometres. It defaults to 5, is overwritten by a couple's target
     * divided by 1000, and is stepped by 5 in setTarget.
     */
    private int target_km=5;
    /**
     * Couple record handed to main when the user cancels a waiting couple or clears an expired
     * one.
     */
    private CoupleNew deleteCoulpe;
    private TextView showGuestName;
    /**
     * Whether this user's side of the couple has its status flag set. SaveImage reads it to decide
     * whether to pop the ShowPush dialog.
     */
    private boolean IsPush=false;
    /**
     * Partner avatar view. It is created only in the USER_STATUS_MATCH_COUPLE branch of
     * layout_Couple_Info, and SaveImage writes the downloaded image into it.
     */
    private ImageView buddyView;
    /**
     * Recommended-mission record kept only when its status is 1. The buttons of
     * Dialog_recomment_event change its status and send it back.
     */
    private RunniiAssistant assistant;

    /**
     * Panel selectors for layout_Couple_Info. Each value draws a different button and label in the
     * same screen slot.
     */
    private final static int  USER_STATUS_NO_COUPLE=1;
    private final static int  USER_STATUS_WAIT_COUPLE=2;
    private final static int  USER_STATUS_MATCH_COUPLE=3;
    private final static int  USER_STATUS_FINISH_COUPLE=4;
    private final static int  USER_STATUS_EXPIRE_COUPLE=5;

    /**
     * Values compared with CoupleNew.getType(). InsertCoupleNew creates couples of type
     * COUPLE_TYPE_SELF (6), and those get a text dialog instead of the couple status screen.
     */
    private static final int COUPLE_TYPE_FRIEND =1;
    private static final int COUPLE_TYPE_RADOM =2;
    private static final int COUPLE_TYPE_SELF =6;
    /**
     * Type of the current couple, set by mHandler_couple or mHandler_couple2 and read by the
     * match-panel click listener.
     */
    private int CoupleType;

    private static final int COUPLE_STATUS_ON_FINISH = 0;
    private static final int COUPLE_STATUS_ONE_FINISH = 1;
    private static final int COUPLE_STATUS_ALL_FINISH = 2;

//CallBack
    @Override
    public void onAttach(Activity activity) {
        // Keeps the activity as runnii_main. A host of any other class fails this cast with a
        // ClassCastException.
        super.onAttach(activity);
        main = (runnii_main) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.runnii_main_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() is available to findview. The screen size and
        // frame must be set before any layout call below.
        super.onActivityCreated(savedInstanceState);
        findview();
        // Clears the running flag whenever the home screen is rebuilt. The run buttons set it to
        // true again before leaving.
        main.input_boolean("running",false);
        main.setTitle("RUNNii");
        main.setButton();
        main.setNotifi();
        lang=new Lang();
        // Language index used in every lang.* text lookup and in the AmberPic image choice.
        langIs=main.output_int("lang", 0);
        // Stored date of the last run. A year of 0 makes the layout code show the welcome picture
        // instead of the idle-days panel.
        lastTime_y= main.get_result_int("year");
        lastTime_m= main.get_result_int("month");
        lastTime_d= main.get_result_int("day");
        // Spinner stays visible until an account or couple reply is handled. Without a network it
        // is hidden at once.
        ProgressBar.setVisibility(View.VISIBLE);

        // Account request and the top "my plan" strip need a network. The account reply goes on to
        // draw the badge, status panel, run button and power row.
        if (main.NetWorkStatus()!=null) {
            API_GetAccountInfo();
            layout_toMyPlan();
        } else{
            Toast.makeText(getActivity(), R.string.show_disconnectnet, Toast.LENGTH_SHORT).show();
            ProgressBar.setVisibility(View.INVISIBLE);
        }

          // Any of the three checks can set the red mission marker: a non-zero newmission count,
          // or a mission counter that differs from its locally seen copy.
          if (main.output_int("newmission", 0)!=0){
              main.setMissionNote(R.drawable.red_note);
          }
          if (main.output_int("mission2", 0)!=main.output_int("loc_mission2", 0)){
              main.setMissionNote(R.drawable.red_note);
          }
          if (main.output_int("mission3", 0)!=main.output_int("loc_mission3", 0)){
              main.setMissionNote(R.drawable.red_note);
          }
          // Power intro dialog shows until its OK button stores powerintro as true.
          if(!main.output_boolean("powerintro",false)){
              Dialog_win();
          }
          // Both requests start whatever the network check found. A failure is only printed from
          // the worker thread.
          API_GetRecommentMission();
          API_GetToken();
    }

    /**
     * Builds the last run date in its year with hour field 0 (Calendar.HOUR, the 12-hour field).
     * Its year and day of year are read.
     */
    private Calendar getLastTime(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR,lastTime_y);
        // lastTime_m goes straight into Calendar.MONTH, so it is read as a 0-based month, where 0
        // is January.
        cal.set(Calendar.MONTH,lastTime_m);
        cal.set(Calendar.DATE,lastTime_d);
        cal.set(Calendar.HOUR,0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return  cal;
    }

    ////////////////////////////Dialog///////////////////////////////////
    private void Dialog_getSelect(){
        // Choice dialog for starting a new plan. "Partner" moves to the partner search screen,
        // "self" opens the target picker, and "back" just closes it.
        final Dialog dialog = new Dialog(getActivity(),R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.dialog_select);
        TextView title = (TextView) dialog.findViewById(R.id.intro);
        title.setText(R.string.title_setting_targetforfiveday);

        Button go = (Button) dialog.findViewById(R.id.back);
        go.setText(R.string.btn_back);

        Button next = (Button) dialog.findViewById(R.id.match);
        next.setText(R.string.btn_partner);

        Button self = (Button) dialog.findViewById(R.id.self);
        self.setText(R.string.btn_self);


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.to_getPartner();
                dialog.cancel();
            }
        });
        self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setTarget();
                dialog.cancel();
            }
        });
       go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
    /**
     * Shows a recommended mission with its image, name and date range. Either button records the
     * user's answer on the server through assistant. It is reached only from
     * mHandler_recomment_event, after API_GetRecommentMission has already set assistant.
     */
    private void Dialog_recomment_event(final Mission mission){
        final Dialog dialog = new Dialog(getActivity(),R.style.TANCStyle);
        dialog.setContentView(R.layout.dialog_recomment_sys);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText("推薦適合的活動給您");
        final ImageView img = (ImageView) dialog.findViewById(R.id.img);
        TextView name = (TextView) dialog.findViewById(R.id.name);
        TextView date = (TextView) dialog.findViewById(R.id.date);

        // Image is fetched off the UI thread at half resolution (sample size 2). onPostExecute
        // puts it into the dialog on the UI thread.
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                return getBitmapFromURL2(params[0],2);
            }

            protected void onPostExecute(Bitmap result) {
                img.setImageBitmap(result);
                super.onPostExecute(result);
            }
        }.execute(mission.getMissionImageUrl());

       HashMap<String, Object> dataMap = new HashMap<>();
       // Uses the same date pattern as the replies are parsed with, so the mission's dates go to
       // the next screen in that format.
       final Gson  gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        dataMap.put("mission",mission);
        // JSON of the form {"mission": {...}} handed to whichever screen the "go" button opens.
        final String datainfo = gson.toJson(dataMap);
        String start_day=new GMTTranfer().showDatewithyyyymmdd(mission.getStartDate());
        String  end_day=new GMTTranfer().showDatewithyyyymmdd(mission.getEndDate());
        name.setText(mission.getMissionName());
        date.setText(start_day+"-"+end_day);

        Button btnGoMission = (Button) dialog.findViewById(R.id.button1);
        Button btnNext = (Button) dialog.findViewById(R.id.button2);
        btnGoMission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 2 marks the recommendation as opened. It is sent to the server before
                // navigation.
                assistant.setStatus(2); //User 已點看
                dialog.cancel();
                API_updateRecommentMission(assistant);

                // Mission type picks the target screen: 1 opens the in-app activity screen, 14
                // opens the web view with payment, and any other type opens the plain web view
                // with a button.
                if(mission.getType()==1){ //內部
                    main.to_activity(datainfo);
                }else if(mission.getType()==14){ //付費連結
                    main.to_WebViewwithPayment(datainfo);
                }else {
                    main.toWebViewWithButton(datainfo);
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 3 marks the recommendation as put off. It is sent back and no screen is
                // opened.
                assistant.setStatus(3);  //下次再說
                dialog.cancel();
                API_updateRecommentMission(assistant);

            }
        });
        dialog.show();
    }
    /**
     * Target picker for a self-set plan. The +/- buttons change target_km in 5 km steps within
     * 5..100, and confirm creates the couple through InsertCoupleNew.
     */
    private void setTarget(){
        final Dialog dialog = new Dialog(getActivity(),R.style.TANCStyle);
        dialog.setContentView(R.layout.dialog_editslogan_3);
        Button confirm = (Button) dialog.findViewById(R.id.button2);
        Button add = (Button) dialog.findViewById(R.id.increasing);
        Button less = (Button) dialog.findViewById(R.id.decreasing);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        final  TextView ta = (TextView) dialog.findViewById(R.id.target);
        // target_km can be 0 here after a couple target under 1000 m, since 500/1000 is 0 in
        // integer division. The picker then restarts at 5.
        if(target_km==0){
            target_km=5;
            ta.setText(target_km + " k");
        }else{ ta.setText(target_km + " k");}

        title.setText(R.string.title_target);
        confirm.setText(R.string.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the chosen kilometres. InsertCoupleNew converts them to metres.
                InsertCoupleNew(target_km);
                dialog.cancel();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper clamp: from 98 a step would give 103, so the value is set to 100. From 100
                // it stays 100.
                if((target_km+5)>100){
                    target_km=100;
                    ta.setText(target_km+" k");
                }else{
                    target_km=target_km+5;
                    ta.setText(target_km+" k");
                }
            }
        });
        less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound: from 10 it goes to 5, and from 5 the step would reach 0, so it
                // stays 5. Any value at or below 5 is set to 5.
                if((target_km-5)>0){
                    target_km=target_km-5;
                    ta.setText(target_km+" k");
                }else{
                    target_km=5;
                    ta.setText(target_km+" k");
                }
            }
        });
        dialog.show();
    }
    /**
     * Offered when an unsynced run is stored. Confirm opens the result screen to upload it. The
     * status value decides which screen opens: 1 for a solo run, 3 for a couple run that uses
     * CoupleSerialNo. With any other value the confirm button does nothing and the dialog stays
     * open.
     */
    private void SyncRunningInfo(final int status){
        final Dialog dialog = new Dialog(getActivity(),R.style.TANCStyle);
        dialog.setContentView(R.layout.dialog_confirm_v1);
        TextView content = (TextView) dialog.findViewById(R.id.title);
        content.setText(R.string.cont_unsync);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        Button btn = (Button) dialog.findViewById(R.id.button1);
        btn.setText(R.string.btn_confirm);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (status){
                    case 1:
                        main.setEvent1("Main_SyncDate");
                        main.input_boolean("running",true);
                        main.to_result2(1,0);
                        dialog.cancel();
                        break;
                    case 3:
                        main.setEvent1("Main_SyncDate");
                        main.input_boolean("running",true);
                        main.to_result(999,CoupleSerialNo);
                        dialog.cancel();
                        break;
                }
            }
        });

        Button btn2 = (Button) dialog.findViewById(R.id.button2);
        btn2.setText(R.string.btn_delete);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only the isSync flag is set, which stops LAYOUT_RUN_BTN from offering the dialog
               // again. The stored saverunninginfo is left as it is.
               main.input_boolean("isSync",true);
                main.setEvent1("Main_CancelSyncDate");
                dialog.cancel();
            }
        });

        dialog.show();

    }
    /**
     * Plain message dialog with one OK button. The match panel uses it for self-set couples.
     */
    private   void Dialog_showText(String s){
        final Dialog dialog = new Dialog(getActivity(),R.style.TANCStyle);
        dialog.setContentView(R.layout.dialog_msg);
        Button send = (Button) dialog.findViewById(R.id.button2);
        TextView text = (TextView) dialog.findViewById(R.id.content);
        text.setText(s);
        text.setTextColor(Color.GRAY);
        send.setText("OK");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Push dialog that shows the partner avatar passed in, plus an image chosen by number. langIs
     * 0 takes the pushImag URL and any other value takes pushImagEN. The chosen image is
     * downloaded at half resolution.
     */
    public void ShowPush(int number, Bitmap bitmap){
        final Dialog dialog = new Dialog(getActivity(),R.style.TANCStyle);
        dialog.setContentView(R.layout.dialog_amber);
        final ImageView img = (ImageView) dialog.findViewById(R.id.img);
        Button btn = (Button) dialog.findViewById(R.id.button1);
        ImageView img2 = (ImageView) dialog.findViewById(R.id.pic);
        img2.setImageBitmap(bitmap);

        String u;
        final AmberPic p=new AmberPic();
        if (langIs==0){
            u=p.pushImag(number);
        }else{
            u=p.pushImagEN(number);
        }
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                return getBitmapFromURL2(params[0], 2);
            }

            protected void onPostExecute(Bitmap result) {
                img.setImageBitmap(result);
                super.onPostExecute(result);
            }
        }.execute(u);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Level dialog for a grade value. Level text, badge, name and experience percent come from
     * RUNNiiLevel. Below grade 200 the bar frame is the percent divided by 5 (for example 47%
     * gives frame 9). From 200 up it shows the full bar and 100%.
     */
    public void Dialog_showBageo(int grade){
        final Dialog dialog = new Dialog(getActivity(),R.style.TANCStyle);
        dialog.setContentView(R.layout.dialog_getpartner2);
        TextView show_name = (TextView) dialog.findViewById(R.id.content);
        TextView level = (TextView) dialog.findViewById(R.id.result);
        TextView bar2 = (TextView) dialog.findViewById(R.id.bar2);

        ImageView Pic = (ImageView) dialog.findViewById(R.id.pic);
        ImageView bar = (ImageView) dialog.findViewById(R.id.bar);
        level.setText(lang.index_level(langIs)+" : "+new RUNNiiLevel().runniiGrade(grade) );
        Pic.setBackgroundResource(new RUNNiiLevel().runniiBadge(grade));
        show_name.setText(new RUNNiiLevel().runniiGradeName(grade));
        show_name.setTextColor(Color.GRAY);
        Circle_Map bar_img=new Circle_Map();
        int p=new RUNNiiLevel().runniiGradeEXP(grade);
        if (grade<200){
            bar.setBackgroundResource(bar_img.progressgrayBar(p/5));
            bar2.setText(p + "%");
        }else{
            bar.setBackgroundResource(R.drawable.pic_bar_y_100);
            bar2.setText("100%");
        }

        // The bar background must be an AnimationDrawable, or this cast throws. stop() before
        // start() makes the animation replay from its first frame.
        AnimationDrawable rocketAnimation = (AnimationDrawable) bar.getBackground();
        rocketAnimation.stop();
        rocketAnimation.start();
        dialog.show();
    }
    /**
     * Explains RUNNii power. OK stores powerintro=true so onActivityCreated stops showing it. The
     * power row's button can reopen it at any time.
     */
    public void Dialog_win(){
        final Dialog dialog = new Dialog(getActivity(), R.style.TANCStyle);
        dialog.setContentView(R.layout.dialog_lock);
        TextView tv = (TextView) dialog.findViewById(R.id.text1);
        ImageView luck = (ImageView) dialog.findViewById(R.id.luck);
        luck.setBackgroundResource(R.drawable.runniipower_img);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText("RUNNii "+lang.power(langIs));
        TextView action = (TextView) dialog.findViewById(R.id.text2);
        Button cancel = (Button) dialog.findViewById(R.id.button1);

        action.setText(" ");
        action.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancel.setText("OK");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.input_boolean("powerintro",true);
                dialog.cancel();
            }
        });
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setGravity(Gravity.LEFT);
        tv.setText(lang.power_content(langIs));
        dialog.show();
    }
//////////////////////////////////////Layout//////////////////////////////////////////////
    private void  Loyout_initialPage(){
        // Welcome picture used when no last-run date is stored, instead of the idle-days panel.
        ImageView tv1 = new ImageView(getActivity());
        tv1.setLayoutParams(view_circle(135, 130, 450, 450));
        tv1.setBackgroundResource(R.drawable.bg_welcomerunnii);
        frame.addView(tv1);
    }
   /**
    * Invitation button added only when GetInvitedList finds at least one entry. Tapping it opens
    * the invited-list screen.
    */
   private void layout_Invited_BTN(){
       Button btn = new Button(getActivity());
       btn.setLayoutParams(view_circle(20,130,70,70));
        btn.setBackgroundResource(R.drawable.btn_invited_v1);

       // Fades between 10% and full opacity every second, reversing each time, with no end.
       AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
       alphaAnimation1.setDuration(1000);
       alphaAnimation1.setRepeatCount(Animation.INFINITE);
       alphaAnimation1.setRepeatMode(Animation.REVERSE);
       btn.setAnimation(alphaAnimation1);
       alphaAnimation1.start();


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.setEvent1("Main_toInvitedList");
                main.to_InvitedList();
            }
        });
       frame.addView(btn);
   }

    /**
     * Fills the middle of the screen from the stored last-run date. More than one day ago shows
     * the idle count, and today or yesterday shows the short status panel.
     */
    private void layout_ShowDateStatusWithoutTA(){
        Calendar now = Calendar.getInstance();
        // Days since the last saved run, by day of year, plus the days of each year passed since.
        int gap = now.get(Calendar.DAY_OF_YEAR) - getLastTime().get(Calendar.DAY_OF_YEAR);
        // Worked example: last run on day 360 of a 365-day year, today day 3 of the next year. The
        // gap is 3 - 360 = -357, and the loop adds 365 for the one year crossed, which gives 8.
        for (Calendar y = getLastTime(); y.get(Calendar.YEAR) < now.get(Calendar.YEAR); y.add(Calendar.YEAR, 1)) gap += y.getActualMaximum(Calendar.DAY_OF_YEAR);
        int i = lastTime_m + 1;
        // Distance (metres) and calories of the last run, as stored with the result.
        int lastTime_dist=main.get_result_int("lastdist");
        int lastTime_kcal=main.get_result_int("lastkcal");
        // With no stored year the panel is left empty. The callers draw the welcome picture in
        // that case.
        if (lastTime_y != 0) {
            int dayGap = gap;
            if (dayGap > 1) {
                // A gap of 8 shows 7, the count of full days between the last run and today.
                layout_ShowDate(dayGap-1);
            }else{
                // Gap 0 (ran today) or 1 (ran yesterday) draws the short panel. A negative gap,
                // where the stored date is after today, takes this path as well.
                layout_showExcersiceInfoWithoutTarget(dayGap, lastTime_dist, lastTime_kcal);
            }
        }

    }
        /**
         * Badge at the top right, chosen from the account status value. Tapping it opens the level
         * screen with the same value.
         */
        private void layout_ShowBadge(final int exp){
            Button badge = new Button(getActivity());
            badge.setLayoutParams(view_circle(580, 75, 130, 130));
            badge.setBackgroundResource(new RUNNiiLevel().runniiBadge(exp));
            badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 main.to_CoupleLevel(exp);
                }
            });
            frame.addView(badge);
        }
        /**
         * Idle panel with an animated picture, the count d in a large font, and the idle caption
         * beside it.
         */
        private void layout_ShowDate(int d){
            ImageView lazy_pic = new ImageView(getActivity());
            lazy_pic.setLayoutParams(view_circle(135,110,450,450));
            lazy_pic.setBackgroundResource(R.drawable.lazy_pig);
            // Background is an AnimationDrawable resource. stop() then start() restarts it from
            // the first frame.
            AnimationDrawable rocketAnimation = (AnimationDrawable)lazy_pic.getBackground();
            rocketAnimation.stop();
            rocketAnimation.start();
            frame.addView(lazy_pic);
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(view_normal(0, 455, 285, 150));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            tv.setGravity(Gravity.RIGHT);
            tv.setText(Integer.toString(d));
            tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/trade.ttf"));
            tv.setTextColor(Color.BLACK);
            frame.addView(tv);
            TextView tv1 = new TextView(getActivity());
            tv1.setLayoutParams(view_normal(290, 480, 460, 100));
            tv1.setGravity(Gravity.CENTER_VERTICAL);
            tv1.setGravity(Gravity.LEFT);
            tv1.setText(R.string.index_user_idle);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            tv1.setTextColor(Color.GRAY);
            frame.addView(tv1);
        }
        /**
         * Short panel for a recent run. Day 0 shows the active animation and today's distance,
         * converted from metres by MeterToKm2. Any other day shows the lazy animation with the
         * "ran yesterday" caption, and the distance is not shown.
         */
        private void layout_showExcersiceInfoWithoutTarget(int day,int dist,int kcal){
            float dist_k = new UnitTrans().MeterToKm2(dist);
            if(day==0){

                ImageView lazy_pic = new ImageView(getActivity());
                lazy_pic.setLayoutParams(view_circle(135, 140, 450, 450));

                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(view_normal(130, 510, 460, 100));
                tv.setGravity(Gravity.CENTER);
                lazy_pic.setBackgroundResource(R.drawable.active_pig);

                AnimationDrawable rocketAnimation = (AnimationDrawable)lazy_pic.getBackground();
                rocketAnimation.stop();
                rocketAnimation.start();

                tv.setText(getText(R.string.index_today_record).toString()+" "+dist_k+" km");
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
                tv.setTextColor(Color.GRAY);
                frame.addView(lazy_pic);
                frame.addView(tv);
            }
            else {
                ImageView lazy_pic = new ImageView(getActivity());
                lazy_pic.setLayoutParams(view_circle(135, 140, 450, 450));

                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(view_normal(130, 510, 460, 100));
                tv.setGravity(Gravity.CENTER);
                lazy_pic.setBackgroundResource(R.drawable.lazy_pig);

                AnimationDrawable rocketAnimation = (AnimationDrawable)lazy_pic.getBackground();
                rocketAnimation.stop();
                rocketAnimation.start();

                tv.setText(R.string.index_running_yesterday);

                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                tv.setTextColor(Color.GRAY);
                frame.addView(lazy_pic);
                frame.addView(tv);
            }
        }
        /**
         * Target progress circle. totaldist and ta are both in metres, and the caller only invokes
         * it when the target is non-zero, which keeps the division below valid.
         */
        private void ShowDateStatusWithTA(int totaldist,int ta){
            ImageView progressCircle  = new ImageView(getActivity());
            progressCircle.setLayoutParams(view_circle(135, 130, 450, 450));
            float dist_k = new UnitTrans().MeterToKm2(totaldist);
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(view_circle(0, 228, 720, 140));
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 65);
            tv.setText(Float.toString(dist_k));
            tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/trade.ttf"));
            TextView tv2 = new TextView(getActivity());
            tv2.setLayoutParams(view_circle(0, 365, 720, 50));
            tv2.setGravity(Gravity.CENTER);
            tv2.setText("kilometer");
            tv2.setTextColor(Color.GRAY);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            ImageView line = new ImageView(getActivity());
            line.setLayoutParams(view_circle(240,417,240,2));
            line.setBackgroundColor(Color.GRAY);
            TextView tv3 = new TextView(getActivity());
            tv3.setLayoutParams(view_circle(0,420,720,50));
            tv3.setGravity(Gravity.CENTER);
            tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            Circle_bar p_c=new Circle_bar();
            int p;
            if(totaldist<ta){
                // Integer percent and frame: 3200 m of 5000 m gives 64% and frame 64/5 = 12. At or
                // over the target the frame is 20, the full circle.
                p=(totaldist*100)/ta;
                tv3.setText(p + "% "+lang.compelete(langIs));
                int img = p/5;
                progressCircle.setBackgroundResource(p_c.progressCircle(img));
            }else{
                tv3.setText("100%" + " "+lang.compelete(langIs));
                progressCircle.setBackgroundResource(p_c.progressCircle(20));
            }
            AnimationDrawable rocketAnimation = (AnimationDrawable)progressCircle.getBackground();
            rocketAnimation.stop();
            rocketAnimation.start();
            tv3.setTextColor(Color.GRAY);

            AnimationSet animationset = new AnimationSet(true);
            // Grows the distance text from nothing to 1.5 times its size around its centre in 700
            // ms. Without fillAfter it returns to its laid-out size when the animation ends.
            ScaleAnimation scaleanimation = new ScaleAnimation(0, 1.5f, 0, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            scaleanimation.setDuration(700);
            animationset.addAnimation(scaleanimation);
            tv.startAnimation(animationset);

            frame.addView(progressCircle);
            frame.addView(tv);
            frame.addView(tv2);
            frame.addView(tv3);
            frame.addView(line);
        }

    /**
     * Draws one status panel in the shared slot under the progress area. The slot sits at y 606 on
     * screens narrower than 700 px and at y 656 otherwise. enddate is shown only by the match
     * panel. lastdays is passed in but not read here.
     */
    private void layout_Couple_Info(final int status,final int lastdays,final String enddate){
        switch (status) {
            case USER_STATUS_NO_COUPLE:
                Button btn1 = new Button(getActivity());
                btn1.setBackgroundResource(R.drawable.btn_go_v1);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No couple yet: the button opens the partner-or-self choice.
                        Dialog_getSelect();
                    }
                });

                TextView findPartenr = new TextView(getActivity());
                findPartenr.setText(R.string.index_get_buddy);
                findPartenr.setGravity(Gravity.CENTER);
                findPartenr.setTextColor(Color.rgb(0, 167, 157));
                findPartenr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                if (dm_w < 700) {
                    btn1.setLayoutParams(view_circle(35, 606, 650, 128));
                    findPartenr.setLayoutParams(view_circle(35, 606, 650, 128));
                } else {
                    btn1.setLayoutParams(view_circle(35, 656, 650, 128));
                    findPartenr.setLayoutParams(view_circle(35, 656, 650, 128));
                }

                frame.addView(btn1);
                frame.addView(findPartenr);
                break;
            case USER_STATUS_WAIT_COUPLE:
                Button btn2 = new Button(getActivity());
                btn2.setBackgroundResource(R.drawable.btn_cancel);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling a waiting couple passes the stored couple and guestName.
                        // guestName is whatever GuestName has stored by the time of the tap, and
                        // the initial single space before that.
                        main.DeleteCouple(deleteCoulpe, guestName);
                    }
                });

                TextView waitPartner = new TextView(getActivity());
                waitPartner.setText(R.string.index_waiting);
                waitPartner.setGravity(Gravity.CENTER);
                waitPartner.setTextColor(Color.rgb(0, 167, 157));
                waitPartner.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

                if (dm_w < 700) {
                    btn2.setLayoutParams(view_circle(35, 606, 650, 128));
                    waitPartner.setLayoutParams(view_circle(35, 606, 650, 128));
                } else {
                    btn2.setLayoutParams(view_circle(35, 656, 650, 128));
                    waitPartner.setLayoutParams(view_circle(35, 656, 650, 128));
                }

                frame.addView(btn2);
                frame.addView(waitPartner);
                break;
            case USER_STATUS_MATCH_COUPLE:
                Button btn3 = new Button(getActivity());
                btn3.setBackgroundResource(R.drawable.bg_status_btn);
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the unread counter before leaving. Self-set couples get an
                        // explanation text, because their partner is the fixed account 10.
                        main.input_int("unread", 0);
                        if (CoupleType == COUPLE_TYPE_SELF) {
                            Dialog_showText(lang.intr3(langIs));
                        } else {
                            main.to_coupleStatus();
                        }
                    }
                });
                TextView date = new TextView(getActivity());
                // Created fresh on each match panel. The guest_name handler writes into it, so it
                // must exist before that reply arrives. It does, because the reply comes back in a
                // later message.
                showGuestName = new TextView(getActivity());
                showGuestName.setGravity(Gravity.LEFT);
                showGuestName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                buddyView = new ImageView(getActivity());
                ImageView bg = new ImageView(getActivity());
                bg.setBackgroundResource(R.drawable.bg_holder);
                // Placeholder avatar decoded at half size. SaveImage replaces it when the partner
                // picture has downloaded.
                InputStream inputStream2 = getResources().openRawResource(R.drawable.pic_nobody_v1);
                Bitmap bg2 = BitmapFactory.decodeStream(inputStream2, null, getBitmapOptions(2));
                try { inputStream2.close(); } catch (IOException e) { e.printStackTrace(); }
                buddyView.setImageBitmap(bg2);

                date.setText(enddate);
                date.setGravity(Gravity.LEFT);
                date.setTextColor(Color.GRAY);
                date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                final TextView UnRead = new TextView(getActivity());
                UnRead.setTextColor(Color.WHITE);
                UnRead.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                int un_read = main.output_int("unread", 0);
                // Unread badge: 0 shows a blank with no background, 1 to 9 show the number, and 10
                // or more show "9+". For example, 12 gives "9+".
                if (un_read == 0) {
                    UnRead.setText(" ");
                    UnRead.setBackgroundResource(R.drawable.noimg);
                } else if (un_read < 10) {
                    UnRead.setText(Integer.toString(un_read));
                    UnRead.setBackgroundResource(R.drawable.sport_day_v1);
                } else {
                    UnRead.setText("9+");
                    UnRead.setBackgroundResource(R.drawable.sport_day_v1);
                }
                UnRead.setGravity(Gravity.CENTER);

                // Background, avatar frame and unread badge are placed relative to the same slot.
                // The badge sits on the avatar's upper edge.
                if (dm_w < 700) {
                    btn3.setLayoutParams(view_circle(35, 606, 650, 128));
                    showGuestName.setLayoutParams(view_circle(180, 620, 500, 80));
                    date.setLayoutParams(view_circle(180, 675, 500, 70));
                    bg.setLayoutParams(view_circle(42, 612, 116, 116));
                    buddyView.setLayoutParams(view_circle(40, 610, 120, 120));
                    UnRead.setLayoutParams(view_circle(120, 585, 55, 55));
                } else {
                    btn3.setLayoutParams(view_circle(35, 656, 650, 128));
                    showGuestName.setLayoutParams(view_circle(180, 670, 500, 80));
                    date.setLayoutParams(view_circle(180, 725, 500, 70));
                    bg.setLayoutParams(view_circle(42, 662, 116, 116));
                    buddyView.setLayoutParams(view_circle(40, 660, 120, 120));
                    UnRead.setLayoutParams(view_circle(120, 635, 55, 55));
                }

                frame.addView(btn3);
                frame.addView(showGuestName);
                frame.addView(date);
                frame.addView(bg);
                frame.addView(buddyView);
                frame.addView(UnRead);
                break;
            case USER_STATUS_FINISH_COUPLE:
                Button btn4 = new Button(getActivity());
                btn4.setBackgroundResource(R.drawable.btn_finish_v1);
                btn4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finished couple: clears unread, removes the end-of-couple alarm, then
                        // opens the result screen.
                        main.input_int("unread", 0);
                        cancelNotification();
                        main.to_CoupleResult();
                    }
                });

                TextView finishPartner = new TextView(getActivity());
                finishPartner.setText(R.string.index_check_result);
                finishPartner.setGravity(Gravity.CENTER);
                finishPartner.setTextColor(Color.WHITE);
                finishPartner.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

                if (dm_w < 700) {
                    btn4.setLayoutParams(view_circle(35, 606, 650, 128));
                    finishPartner.setLayoutParams(view_circle(35, 606, 650, 128));
                } else {
                    btn4.setLayoutParams(view_circle(35, 656, 650, 128));
                    finishPartner.setLayoutParams(view_circle(35, 656, 650, 128));
                }

                frame.addView(btn4);
                frame.addView(finishPartner);
                break;
            case USER_STATUS_EXPIRE_COUPLE:
                Button btn5 = new Button(getActivity());
                btn5.setBackgroundResource(R.drawable.btn_expire);
                btn5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expired couple: hands the stored couple record to main for deletion.
                        main.deletCouple(deleteCoulpe);
                    }
                });

                TextView noresponse = new TextView(getActivity());
                noresponse.setText(R.string.index_norespone);
                noresponse.setGravity(Gravity.CENTER);
                noresponse.setTextColor(Color.WHITE);
                noresponse.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

                if (dm_w < 700) {
                    btn5.setLayoutParams(view_circle(35, 606, 650, 128));
                    noresponse.setLayoutParams(view_circle(35, 606, 650, 128));
                } else {
                    btn5.setLayoutParams(view_circle(35, 656, 650, 128));
                    noresponse.setLayoutParams(view_circle(35, 656, 650, 128));
                }

                frame.addView(btn5);
                frame.addView(noresponse);
                break;
        }

    }
        /**
         * Full-width grey strip across the top that opens the activity list. The icon and label
         * are placed over it.
         */
        private  void layout_toMyPlan(){
            Button btn = new Button(getActivity());
            btn.setBackgroundColor(Color.rgb(240,240,240));
            btn.setLayoutParams(view_normal(0,0,720,70));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main.to_activity_list(0,0);
                }
            });
            ImageView  img = new ImageView(getActivity());
            img.setBackgroundResource(R.drawable.icon_lang_v1);
            // Alpha 180 out of 255.
            img.getBackground().setAlpha(180);//about 70% opaque

            img.setLayoutParams(view_circle(10,5,60,60));
            TextView tv = new TextView(getActivity());
            tv.setText(R.string.btn_tomyplan);
            tv.setLayoutParams(view_normal(100, 5, 200, 60));
            tv.setTextColor(Color.GRAY);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            frame.addView(btn);
            frame.addView(img);
            frame.addView(tv);
        }

        /**
         * Battery row from the power value. The icon comes from getBattery, and the text from
         * getPower with the initial power that main supplies. A transparent button over the icon
         * reopens the power intro.
         */
        private void powerStatus(int power){
            Button btn = new Button(getActivity());
            btn.setBackgroundResource(R.drawable.noimg);
            btn.setLayoutParams(view_circle(20, 85, 110, 30));

            ImageView  img = new ImageView(getActivity());
            RUNNiiPower p = new RUNNiiPower();

            img.setBackgroundResource(p.getBattery(power));
            TextView tv = new TextView(getActivity());
            tv.setText(p.getPower(power,main.initalPower()));
            tv.setLayoutParams(view_circle(125, 85, 100, 25));
            tv.setTextColor(Color.GRAY);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        img.setLayoutParams(view_circle(20, 85, 100, 25));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_win();
            }
        });
        frame.addView(img);
            frame.addView(btn);
            frame.addView(tv);
        }

        /**
         * Run button for mode a: 1 starts a solo run, 3 starts a couple run with CoupleSerialNo.
         * Any other value draws a button that does nothing when tapped.
         */
        private void LAYOUT_RUN_BTN(final int a ){
            // Unsynced-run prompt: isSync defaults to true, so a missing flag means no prompt. A
            // saved run string must also exist.
            if(!main.output_boolean("isSync",true)&&main.output_String("saverunninginfo",null)!=null){
                SyncRunningInfo(a);
            }
            Button btn = new Button(getActivity());
            TextView tv = new TextView(getActivity());
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setText(R.string.btn_run);
            btn.setBackgroundResource(R.drawable.btn_run_v1);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (a) {
                        case 1:
                            // Resets the check-in counter and marks a run in progress before
                            // opening the run tool in solo mode (1, 0).
                            main.input_int("checkin", 0);
                            main.input_boolean("running",true);
                            main.setEvent1("Main_StartRunWithoutPartner");
                            main.toExecutionTool(1,0);
                            break;
                        case 3:
                            // Couple mode passes 999 and the couple serial. CoupleSerialNo is set
                            // in mHandler_account before the couple reply draws this button.
                            main.input_int("checkin", 0);
                            main.setEvent1("Main_StartRunWithPartner");
                            main.input_boolean("running",true);
                            main.toExecutionTool(999,CoupleSerialNo);
                            break;
                    }
                }
            });
            if (dm_w < 700) {
                tv.setLayoutParams(view_circle(120, 810, 480, 120));
                btn.setLayoutParams(view_circle(120, 810, 480, 120));
            } else {
                tv.setLayoutParams(view_circle(120, 850, 480, 120));
                btn.setLayoutParams(view_circle(120, 850, 480, 120));
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            frame.addView(btn);
            frame.addView(tv);
        }

        /**
         * Schedules a wake-up broadcast to PlayReceiver at the couple's end time. mHandler_couple
         * calls it with loc_end's fields, so m is the 0-based Calendar month. Calendar.set leaves
         * seconds and milliseconds at their current values.
         */
        private void setNotification(int y,int m ,int d,int h,int min){
            Calendar calendar = Calendar.getInstance();
            calendar.set(y,m,d,h,min);
            Intent intent = new Intent(getActivity(), PlayReceiver.class);
            intent.putExtra("msg","play_hskay");
            // Request code 1 and the same receiver Intent are used in cancelNotification. Setting
            // again replaces the earlier alarm for the same PendingIntent.
            final PendingIntent pi = PendingIntent.getBroadcast(getActivity(),
                    1,intent,PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Activity.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pi);
        }
        /**
         * Builds the PendingIntent exactly as setNotification does, so AlarmManager.cancel matches
         * the alarm set there.
         */
        private  void cancelNotification(){
            Intent intent = new Intent(getActivity(), PlayReceiver.class);
            intent.putExtra("msg","play_hskay");
            final PendingIntent pi = PendingIntent.getBroadcast(getActivity(),
                    1,intent,PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Activity.ALARM_SERVICE);
            am.cancel(pi);
        }
        //////////////////////////////////////Layout End////////////////////////////////////////


    //////////////////////////////////////HttpUtile/////////////////////////////////////////////
    private void API_GetToken() {
        // Asks for an API token for the host account on a worker thread and stores it under
        // "token". Any failure, including a reply without the field, is only printed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = new URL_Table().getToken();
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("accountSerialNo", main.getHost());
                Gson g = new Gson();
                String jst = g.toJson(dataMap);
                Bundle myBundle = new Bundle();
                try {
                    String activeResult = HttpUtile.sendJsonContent(path, jst);
                    JSONObject activeResultJson = new JSONObject(activeResult);
                    String data = activeResultJson.getString("token");
                    if (activeResult != null) {
                        main.input_account_string("token", data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    //////////////////////////////////////HttpUtile/////////////////////////////////////////////
    private void API_GetAccountInfo() {
        // Fetches the host's own account with the stored token. Body:
        // {"account":{"serialNo":host},"token":...}. The reply's "account" member is passed as a
        // string to mHandler_account. It uses the token already stored, because API_GetToken is
        // started later in onActivityCreated.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = new URL_Table().getAccountbyIDwithToken();
                HashMap<String, Object> account = new HashMap<>();
                account.put("serialNo", main.getHost());
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("account",account);
                dataMap.put("token",main.getToken());
                Gson g = new Gson();
                String jst = g.toJson(dataMap);
                Bundle myBundle = new Bundle();
                try {
                    String activeResult = HttpUtile.sendJsonContent(path, jst);
                    JSONObject activeResultJson = new JSONObject(activeResult);
                    String data = activeResultJson.getString("account");
                    if (activeResult != null) {
                        myBundle.putString("response", data);
                    }
                    Message msg = new Message();
                    msg.setData(myBundle);
                    mHandler_account.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    // Handler that receives the response from the thread and updates the views
    private Handler mHandler_account = new Handler() {
        // Bound to the Looper of the thread that builds the fragment, and it touches views. It
        // turns the account reply into local settings and the first layer of the screen.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonstring = msg.getData().getString("response");
            // org.json returns the text "null" for a JSON null member, so that text means "no
            // account".
            boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
            try {
                if (!equalsIgnoreCase) {
                    Gson gson = new Gson();
                    Account a = gson.fromJson(jsonstring, Account.class);
                    accountinfo = a;
                    layout_ShowBadge(a.getAccountStatus());

                    ///More info///
                    main.input_string("name", a.getName());
                    // Numbers are stored as strings under these keys for the other screens.
                    main.input_string("set_weight", Integer.toString(a.getWeight()));
                    main.input_string("dist", Integer.toString(a.getTotalDistance()));
                    main.input_string("coupleno", Integer.toString(a.getCoupleSerialNo()));
                    main.input_string("power", Integer.toString(a.getRunniiPower()));
                    main.input_string("sticker", a.getChartletAuthority());
                    main.input_string("img", a.getImage());
                    main.input_string("set_height", Integer.toString(a.getHeight()));
                    if (a.getFbIdentification() == null) {
                        main.input_string("fbid", null);
                    } else {
                        main.input_string("fbid", a.getFbIdentification());
                    }


                    // Couple serial 0 means no couple. This path draws solo mode directly and
                    // hides the spinner. A non-zero serial defers all drawing to mHandler_couple.
                    if (a.getCoupleSerialNo() == 0) {
                        GetInvitedList();
                        LAYOUT_RUN_BTN(1);
                        layout_Couple_Info(USER_STATUS_NO_COUPLE, 0, " ");
                        ProgressBar.setVisibility(View.INVISIBLE);
                        if (lastTime_y != 0) {
                            layout_ShowDateStatusWithoutTA();
                        }else {
                            Loyout_initialPage();
                        }
                        } else {
                            API_GetCoupleNew(a.getCoupleSerialNo());
                        }
                    // Runs on both paths, so the run button and status listeners can read
                    // CoupleSerialNo and the power row is drawn.
                    getCoupleSerialNo(a.getCoupleSerialNo());
                    powerStatus(a.getRunniiPower());
                    }

            }catch (Exception e){
                System.out.println(e.getMessage());

            }
        }
    };
    /////////////////////////////////Check Couple Type////////////////////////////////////
    private void getCoupleSerialNo(int e) {
        // Stores the couple serial used by the couple-mode run and sync actions.
        CoupleSerialNo=e;
    }
    /**
     * Fetches the current couple record by serial. The serial also goes in the message, so that a
     * null record can be rechecked through API_doubleConfirmCoupleNewStatus.
     */
    private void API_GetCoupleNew(final int coupleSerialNo) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL_Table url = new URL_Table();
                Bundle myBundle = new Bundle();
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("serialNo", coupleSerialNo);
                String path = url.getNewCoupleInfo();
                Gson gson = new Gson();
                String Id_Active = gson.toJson(dataMap);
                try {
                    String jsonString = HttpUtile.getHtmlByPost(path, Id_Active);
                    String data = new JSONObject(jsonString).getString("coupleNew");
                    if (jsonString != null) {
                        myBundle.putString("response", data);
                        myBundle.putInt("serialno", coupleSerialNo);
                    } else {
                        myBundle.putString("response", "null");
                    }
                    Message msg = new Message();
                    msg.setData(myBundle);
                    mHandler_couple.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Draws couple mode from the couple reply. Active value 2 is the matched, running couple, and
     * any other value shows the waiting panel.
     */
    private Handler mHandler_couple = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonstring = msg.getData().getString("response");
            int serialno = msg.getData().getInt("serialno");
            boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
            // No current couple record: draw the last-run or welcome panel, the solo run button,
            // and ask the second endpoint whether this serial has expired or finished.
            if (equalsIgnoreCase){
                if (lastTime_y != 0) {
                    layout_ShowDateStatusWithoutTA();
                }else {
                    Loyout_initialPage();
                }
                    API_doubleConfirmCoupleNewStatus(serialno);
                    LAYOUT_RUN_BTN(1);
            }else {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    CoupleNew c = gson.fromJson(jsonstring, CoupleNew.class);
            CoupleType=c.getType();
            // Target in metres to whole km: 5000 gives 5, and 2500 gives 2.
            target_km=c.getTarget()/1000;
            if(c.getActive()==2){ //媒合
                // Stored coupletype: 0 when there is no target, 2 when both sides reached it, 1
                // otherwise. Target 5000 with 5200 and 4800 gives 1.
                if (c.getTarget()==0){
                    main.input_int("coupletype",0); // no target
                }else {
                if((c.getDistanceA()>=c.getTarget())&&(c.getDistanceB()>=c.getTarget())){
                    main.input_int("coupletype",2);
                }else{
                    main.input_int("coupletype",1);
                }}

               Calendar now = Calendar.getInstance();
               // End date converted from GMT to a local Calendar. Its fields drive both the
               // countdown and the alarm.
               Calendar loc_end = new GMTTranfer().showDateFromGMT(c.getEndDate());
               int d=loc_end.get(Calendar.DAY_OF_MONTH);
               // Month plus one only for the text shown. The alarm later reads the raw 0-based
               // month.
               int m=loc_end.get(Calendar.MONTH)+1;
               int y=loc_end.get(Calendar.YEAR);
               int h=loc_end.get(Calendar.HOUR_OF_DAY);
               int min=loc_end.get(Calendar.MINUTE);
               int now_y=now.get(Calendar.YEAR);

               //Calculate and Show DATE
                int overday,finalhour,host_dist,guset_dist;
                // Same year: days left is the day-of-year difference, so end day 40 and today day
                // 37 give 3.
                if(y==now_y){
                    overday=loc_end.get(Calendar.DAY_OF_YEAR)-now.get(Calendar.DAY_OF_YEAR);
                }else{
                    // When the end date falls in the next year, days left are counted with this
                    // year's length. Now on day 364 of 365 and end on day 2 gives 365 - 364 + 2 = 3.
                    overday=now.getActualMaximum(Calendar.DAY_OF_YEAR)-now.get(Calendar.DAY_OF_YEAR)+loc_end.get(Calendar.DAY_OF_YEAR);
                }
                // Hours left on the final day. An end at 18h with the time now 15h gives 3.
                finalhour=h-now.get(Calendar.HOUR_OF_DAY);
                getCoupleDate(y+"/"+m + "/"+ d+" "+h+":0"+min,overday);
                    //Sreach Guest ID
                    if (main.getHost() == c.getAccountSerialNoA()) {
                        // The host may be side A or side B of the couple. The partner is the other
                        // side, their serial is stored as guestid, and the distances are swapped
                        // so host_dist is always this user's own total.
                        getPush(c.getStatusA());
                        GetGuestName(c.getAccountSerialNoB(),c.getPushIndex());
                        main.input_int("guestid", c.getAccountSerialNoB());
                        host_dist = c.getDistanceA();
                        guset_dist = c.getDistanceB();
                    } else {
                        getPush(c.getStatusB());
                        GetGuestName(c.getAccountSerialNoA(),c.getPushIndex());
                        main.input_int("guestid", c.getAccountSerialNoA());
                        host_dist = c.getDistanceB();
                        guset_dist = c.getDistanceA();
                    }

                // Without a target only time is shown: "will finish" when day and hour are both 0,
                // hours left on the final day, otherwise days left.
                if (c.getTarget()==0){
                    if(overday==0){ //no target
                        if(finalhour==0){
                            layout_Couple_Info(USER_STATUS_MATCH_COUPLE,overday, lang.activity_will_finish(langIs));
                        }else{
                            layout_Couple_Info(USER_STATUS_MATCH_COUPLE,overday,lang.finalday(langIs)+" "+finalhour+" "+lang.finalday3(langIs));
                        }
                    }else{
                        layout_Couple_Info(USER_STATUS_MATCH_COUPLE,overday,lang.finalday(langIs)+" "+overday+" "+lang.finalday2(langIs));
                    }
                }else {
                    int p;
                    if (guset_dist < c.getTarget()) {
                        // Partner's percent toward the target: 1500 m of 5000 m gives "(30% ...)".
                        // At or above the target it is 100.
                        p = (guset_dist * 100) / c.getTarget();
                    } else {
                        p = 100;
                    }
                    String ss = "(" + p + "% " + lang.compelete(langIs) + ")";
                    // A COUPLE_TYPE_SELF couple's partner is the fixed account 10, so no
                    // percentage is shown.
                    if (c.getType()==COUPLE_TYPE_SELF){
                        ss=" ";
                    }
                    if (overday == 0) {
                        if (finalhour == 0) {
                            layout_Couple_Info(USER_STATUS_MATCH_COUPLE,overday, lang.activity_will_finish(langIs)+ss);
                        } else {
                            layout_Couple_Info(USER_STATUS_MATCH_COUPLE,overday,lang.finalday(langIs)+" "+finalhour+" "+lang.finalday3(langIs)+ss);
                        }
                    }else {
                        layout_Couple_Info(USER_STATUS_MATCH_COUPLE,overday,lang.finalday(langIs)+" "+overday+" "+lang.finalday2(langIs)+ss);
                    }
                }
                    //Set Alarm
                setNotification(loc_end.get(Calendar.YEAR), loc_end.get(Calendar.MONTH), loc_end.get(Calendar.DATE),
                        loc_end.get(Calendar.HOUR_OF_DAY), loc_end.get(Calendar.MINUTE));

                //Progress of Kilometers
               if (c.getTarget()==0) { //no target
                        if (lastTime_y!= 0) {
                            layout_ShowDateStatusWithoutTA();
                        }else {
                            Loyout_initialPage();
                        }
                    } else {
                        // Circle shows the host's own distance toward the couple target in metres.
                        ShowDateStatusWithTA(host_dist, c.getTarget());
                 }
                // Couple-mode run button. It also offers the unsynced-run dialog in couple mode.
                LAYOUT_RUN_BTN(3);
            }else{
                //No Couple or Wait Couple
                layout_Couple_Info(USER_STATUS_WAIT_COUPLE, 0, " ");
                LAYOUT_RUN_BTN(1);
                GuestName(c.getAccountSerialNoB());
                getDeleteCouple(c);
                if (lastTime_y != 0) {
                    layout_ShowDateStatusWithoutTA();
                }else {
                    Loyout_initialPage();
                }
            }
                // Reached only when the reply parsed without an exception.
                ProgressBar.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }

        }

        }
    };
    ///////////////Get Recomment ///////////////////
    private void API_GetRecommentMission() {
        // Reads the recommendation for the host account. Only status 1 continues: the record is
        // kept in assistant, and its message is parsed as a mission number for API_GetMission. A
        // non-numeric message throws and is only printed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = new URL_Table().getRecommentMission();
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("accountSerialNo", main.getHost());
                Gson g = new Gson();
                String jst = g.toJson(dataMap);
                Bundle myBundle = new Bundle();
                try {
                    String activeResult = HttpUtile.sendJsonContent(path, jst);
                    JSONObject activeResultJson = new JSONObject(activeResult);
                    String data = activeResultJson.getString("runniiAssistant");
                    if (data != null) {
                        Log.d("recomment2", data);
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                RunniiAssistant Assistant = gson.fromJson(data, RunniiAssistant.class);
                      if (Assistant.getStatus()==1){ //沒動作過
                      assistant =Assistant;
                      Log.d("recomment3", assistant.getMessage());
                          API_GetMission(Integer.parseInt(assistant.getMessage()));
                      }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Loads a mission by number and hands its "mission" member to mHandler_recomment_event, which
     * shows the dialog.
     */
    private void API_GetMission(final int missionNo) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL_Table url = new URL_Table();
                Bundle myBundle = new Bundle();
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("missionNo", missionNo);
                Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String path = url.getMissionByMissionNo();
                String jst = g.toJson(dataMap);
                try {
                    String jsonString = HttpUtile.getHtmlByPost(path, jst);
                    Log.d("recomment4",jsonString);
                    String data = new JSONObject(jsonString).getString("mission");
                    if (jsonString != null) {
                        myBundle.putString("response", data);
                    } else {
                        myBundle.putString("response", "null");
                    }
                    Message msg = new Message();
                    msg.setData(myBundle);
                    mHandler_recomment_event.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Sends the assistant record with its changed status. The reply is not read.
     */
    private void API_updateRecommentMission(final RunniiAssistant assistant) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = new URL_Table().updateRecommentMission();
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("runniiAssistant", assistant);
                Gson g = new Gson();
                String jst = g.toJson(dataMap);
                Bundle myBundle = new Bundle();
                try {
                    String activeResult = HttpUtile.sendJsonContent(path, jst);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    private  Handler mHandler_recomment_event = new Handler() {
        // Decodes the mission with the shared date pattern and opens the recommendation dialog. A
        // "null" member shows nothing.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonstring = msg.getData().getString("response");
            boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
            if (!equalsIgnoreCase) {
                try {
                    Log.d("recomment5","done");
                    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    Mission m = g.fromJson(jsonstring, Mission.class);
                    Dialog_recomment_event(m);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    };
    ////////////////////////////////////////////////
    private void getDeleteCouple(CoupleNew d){
        // Keeps the record handed to main by the cancel and expire buttons.
        deleteCoulpe=d;
    }
    private void getCoupleDate(String d,int l){
        // Keeps the formatted end time. The second argument is not stored.
        CoupleDate=d;
    }
    private void getPush(boolean p){
        // Set from this user's side of the couple before GetGuestName starts, so SaveImage sees it
        // when the avatar arrives.
        IsPush=p;
    }

    /**
     * Second lookup used when the current-couple endpoint returned null. It reads the same serial
     * from the couple-by-serial endpoint and passes the "coupleNew" member to mHandler_couple2.
     */
    private void API_doubleConfirmCoupleNewStatus(final int coupleSerialNo) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL_Table url = new URL_Table();
                Bundle myBundle = new Bundle();
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("serialNo", coupleSerialNo);
                String path = url.getCouplebySerialNo();
                Gson gson = new Gson();
                String Id_Active = gson.toJson(dataMap);
                try {
                    String jsonString = HttpUtile.getHtmlByPost(path, Id_Active);
                    String data = new JSONObject(jsonString).getString("coupleNew");
                    if (jsonString != null) {
                        myBundle.putString("response", data);
                    } else {
                        myBundle.putString("response", "null");
                    }
                    Message msg = new Message();
                    msg.setData(myBundle);
                    mHandler_couple2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    // Handler that receives the response from the thread and updates the views
    private Handler mHandler_couple2 = new Handler() {
        // Active 1 draws the expired panel. Active 2 draws the finished panel and stores
        // coupletype with the same 0/1/2 rule as mHandler_couple. Any other value draws no status
        // panel.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonstring = msg.getData().getString("response");
            boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
            try {
                if (!equalsIgnoreCase) {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    CoupleNew c = gson.fromJson(jsonstring, CoupleNew.class);
                    target_km=c.getTarget()/1000;
                    CoupleType=c.getType();
                    getDeleteCouple(c);
                    if (c.getActive()==1) { //過期
                        layout_Couple_Info(USER_STATUS_EXPIRE_COUPLE,0," ");
                    }else if(c.getActive()==2) { //媒合
                        layout_Couple_Info(USER_STATUS_FINISH_COUPLE,0," ");
                        if (c.getTarget()==0){
                            main.input_int("coupletype",0); // no target
                        }else {
                            if((c.getDistanceA()>=c.getTarget())&&(c.getDistanceB()>=c.getTarget())){
                                main.input_int("coupletype",2);
                            }else{
                                main.input_int("coupletype",1);
                            }}
                    }
                    ProgressBar.setVisibility(View.INVISIBLE);
                }

            }catch (Exception e){
                System.out.println(e.getMessage());

            }
        }
    };
    /**
     * Creates a self-set couple against the fixed partner account 10. The target is converted to
     * metres (5 km gives 5000), and active 2 with type COUPLE_TYPE_SELF makes it show as matched.
     */
    private void InsertCoupleNew(int target){
        int ta=target*1000;
        CoupleNew couple =new CoupleNew();
        couple.setAccountSerialNoA(main.getHost());
        couple.setAccountSerialNoB(10);
        couple.setDistanceA(0);
        // Partner distance starts 100 m past the target (5100 for 5000), so only the host's own
        // distance decides whether both sides reached it.
        couple.setDistanceB(ta+100);
        couple.setCaloriesA(0);
        couple.setCaloriesB(0);
        couple.setTimesA(0);
        couple.setTimesB(0);
        couple.setTarget(ta);
        couple.setEndDate(new GMTTranfer().setGMTdate(5));
        couple.setSerialNo(1);
        couple.setStatusA(false);
        couple.setStatusB(false);
        couple.setPushIndex(1);
        couple.setActive(2);
        couple.setType(COUPLE_TYPE_SELF);

        Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("coupleNew",couple);
        // JSON is built on the UI thread and the worker thread only posts it.
        final String jsonString=gson.toJson(dataMap);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL_Table url = new URL_Table();
                Bundle myBundle = new Bundle();
                String path = url.insertCouple();
                try {
                    String result = HttpUtile.getHtmlByPost(path, jsonString);
                    // getInt throws if the reply has no serialNo. The catch then reports a
                    // failure to the user.
                    int CuopleSerial = new JSONObject(result).getInt("serialNo");
                    // The whole reply text is forwarded, because the handler reads isSuccess from
                    // it.
                    if (result != null) {
                        myBundle.putString("response", result);
                        myBundle.putInt("coupleserilno", CuopleSerial);
                    } else {
                        myBundle.putString("response", "No server");
                    }
                    Message msg = new Message();
                    msg.setData(myBundle);
                    mHandler_accept.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            main.show_info("fail");
                        }
                    });
                }
            }
        });
        thread.start();
    }
    // Handler that receives the response from the thread and updates the account
    private Handler mHandler_accept = new Handler() {
        // Reply to InsertCoupleNew. When isSuccess is true, the new couple serial is written into
        // accountinfo and the account is sent back. It relies on accountinfo already being filled
        // by mHandler_account.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonstring = msg.getData().getString("response");
            int coupleserinalno = msg.getData().getInt("coupleserilno");
            boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
                if (!equalsIgnoreCase) {
                    try {
                        JSONObject j = new JSONObject(jsonstring);
                        boolean data = j.getBoolean("isSuccess");
                        if (data) {
                            accountinfo.setCoupleSerialNo(coupleserinalno);
                            UpDateAccountforStartCouple(accountinfo);
                        } else {
                            main.show_info("fail");
                        }
                    }catch (Exception e){
                        System.out.println(e.getMessage());

                    }
                }
            }

    };

    /**
     * Posts the given account with the stored token. Any reply that does not throw is followed by
     * main.to_main(), without checking the reply body.
     */
    private void UpDateAccountforStartCouple(final  Object a){
        HashMap<String,Object> dataMap = new HashMap<>();
        Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        dataMap.put("account",a);
        dataMap.put("token",main.getToken());
        final String jsonString=gson.toJson(dataMap);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL_Table url = new URL_Table();
                String path = url.upDateAccountwithToken();
                try{
                    String result = HttpUtile.getHtmlByPost(path, jsonString);
                    main.to_main();
                }catch (Exception e){
                    e.printStackTrace();
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            main.show_info("fail");
                        }
                    });
                    }
            }
        });
        thread.start();
    }
    /**
     * Looks up the partner account. round is the couple's push index and travels to the handler as
     * "index", which ShowPush later uses to pick its image.
     */
    private void GetGuestName(final int id,final int round) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = new URL_Table().getAccountbyIDwithToken();
                HashMap<String, Object> account = new HashMap<>();
                account.put("serialNo", id);
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("account",account);
                dataMap.put("token",main.getToken());
                Gson g = new Gson();
                String jst = g.toJson(dataMap);
                Bundle myBundle = new Bundle();
                try {
                    String activeResult = HttpUtile.sendJsonContent(path, jst);
                    JSONObject activeResultJson = new JSONObject(activeResult);
                    String data = activeResultJson.getString("account");
                    if (data != null) {
                        myBundle.putString("response", data);
                        myBundle.putInt("index",round);
                    }
                    Message msg = new Message();
                    msg.setData(myBundle);
                    guest_name.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    // Handler that receives the guest account from the thread and updates the views
    private Handler guest_name = new Handler() {
        // Fills the partner line of the match panel. Account 10, the self-set partner, shows the
        // target in km instead of a name. A partner with zero total distance is labelled as new.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonstring = msg.getData().getString("response");
            final int indexx= msg.getData().getInt("index");
            try {
                if (!jsonstring.equals("null")) {
                    Gson gson=new Gson();
                    Account a =gson.fromJson(jsonstring,Account.class);
                    getName(a.getName());

                    if (a.getSerialNo()==10){
                        showGuestName.setText(lang.matchTa(langIs)+":"+target_km+" km");
                    }else {

                        if (a.getTotalDistance() == 0) {
                            showGuestName.setText("(" + lang.newaccount(langIs) + ")" + a.getName());
                        } else {
                            showGuestName.setText(a.getName());
                        }
                    }
                    // Downloads the avatar and may show the push dialog. It then stores the
                    // partner's name and slogan for other screens.
                    SaveImage(a.getImage(),indexx);
                    main.input_string("guest", a.getName());
                    main.input_string("guest_slogan", a.getSlogan());
                }

            }catch (Exception e){
            }
        }
    };

    private void getName(String guest){
        // Shared between the guest_name handler and the GuestName worker thread.
        guestName=guest;
    }
    /**
     * Null image URL: the placeholder is decoded at full size and used only for the push dialog.
     * Otherwise the round avatar is downloaded at half size, shown in buddyView, and passed to the
     * push dialog when IsPush is set.
     */
    private  void SaveImage(String u,final int round){
        if (u==null){
            InputStream inputStream2 = getResources().openRawResource(R.drawable.pic_nobody_v1);
            Bitmap bg2 = BitmapFactory.decodeStream(inputStream2, null, getBitmapOptions(1));
            try { inputStream2.close(); } catch (IOException e) { e.printStackTrace(); }
            if (IsPush)
                ShowPush(round, bg2);
        }else {
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    return getBitmapFromURL(params[0], 2);
                }

                protected void onPostExecute(Bitmap result) {
                    if (IsPush)
                        ShowPush(round, result);
                    buddyView.setImageBitmap(result);
                    super.onPostExecute(result);
                }
            }.execute(u);
        }
    }
    /**
     * Downloads and decodes an image, then crops it round with BitmapCircle. Returns null after an
     * IOException, and the connection is released in finally.
     */
    private static Bitmap getBitmapFromURL(String imageUrl,int scare) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(imageUrl);
            connection=  (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            Bitmap bitmap1 = BitmapFactory.decodeStream(input, null, getBitmapOptions(scare));
            BitmapCircle bc = new BitmapCircle();
            bc.toRoundBitmap(bitmap1);
            bitmap = bc.toRoundBitmap(bitmap1);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) try { input.close(); } catch (IOException e) { e.printStackTrace(); }
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }

    /**
     * Same download as getBitmapFromURL without the round crop. It returns null on IOException, or
     * when the stream cannot be decoded.
     */
    private static Bitmap getBitmapFromURL2(String imageUrl,int scare) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(imageUrl);
            connection=  (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input, null, getBitmapOptions(scare));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) try { input.close(); } catch (IOException e) { e.printStackTrace(); }
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }


    /**
     * inSampleSize 2 halves each side, for a quarter of the pixels, and 1 keeps full size.
     */
    public static BitmapFactory.Options getBitmapOptions(int scale){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = scale ;
        return options;
    }

    /**
     * Fetches an account by serial on a worker thread and stores only its name in guestName. It
     * has no view update, so the value is read only when the cancel button is tapped.
     */
    private void GuestName(final int id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = new URL_Table().getAccountbyIDwithToken();
                HashMap<String, Object> account = new HashMap<>();
                account.put("serialNo", id);
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("account",account);
                dataMap.put("token",main.getToken());
                Gson g = new Gson();
                String jst = g.toJson(dataMap);
                Bundle myBundle = new Bundle();
                try {
                    String activeResult = HttpUtile.sendJsonContent(path, jst);
                    JSONObject activeResultJson = new JSONObject(activeResult);
                    String data = activeResultJson.getString("account");
                    if (data != null) {
                        Gson gson=new Gson();
                        Account a =gson.fromJson(data,Account.class);
                        getName(a.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Asks for couples that invite the host. A non-empty "dataList" makes invited_couple add the
     * invitation button.
     */
    private void GetInvitedList(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle myBundle = new Bundle();
                String path_active = new URL_Table().getInvitedList();
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("accountSerialNo",main.getHost());
                Gson g =new Gson();
                String Id_Active = g.toJson(dataMap);
                try {
                    String activeResult = HttpUtile.getHtmlByPost(path_active,Id_Active);
                    JSONObject activeResultJson = new JSONObject(activeResult);
                    String data = activeResultJson.getString("dataList");
                    if (activeResult != null) {
                        myBundle.putString("response", data);
                    }
                    Message msg = new Message();
                    msg.setData(myBundle);
                    invited_couple.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Counts the decoded invitations. An empty list "[]" gives 0 and no button, and a "null"
     * member is skipped.
     */
    private Handler invited_couple = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonstring = msg.getData().getString("response");
            boolean equalsIgnoreCase = jsonstring.equalsIgnoreCase("null");
            try {
                if (!equalsIgnoreCase) {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    List<CoupleNew> retList = gson.fromJson(jsonstring, new TypeToken<List<CoupleNew>>() {
                    }.getType());
                    int count=0;
                   for (CoupleNew cn : retList) {
                       count++;
                   }
                    if(count!=0){
                       layout_Invited_BTN();
                    }
                }
            }catch (Exception e){
                System.out.println(e.getMessage());

            }
        }
    };

    //////////////////////////////////////Find Views///////////////////////////////////////////
        private void findview() {
            // Needs getView(), so it can run only after onCreateView has returned the layout.
            ProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar1);
            // create frame
            frame = (FrameLayout) getView().findViewById(R.id.content_frame);
            // Display View
            DisplayMetrics dm = new DisplayMetrics();
            // Full display size in pixels. view_normal and view_circle divide it by the 720x1280
            // design size.
            main.getWindowManager().getDefaultDisplay().getMetrics(dm);
            dm_w = dm.widthPixels;
            dm_h = dm.heightPixels;
        }
        /**
         * Scales the position and size of the 720x1280 design grid to the screen, x by width and y
         * by height, truncating to int. On a 1080x2160 screen x 100 becomes 150, and height 100
         * becomes 168.
         */
        private ViewGroup.LayoutParams view_normal(int x, int y, int width, int height) {
            //Normal View
            FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            //get ratio
            double getx = ((double) dm_w / 720);
            double gety = ((double)dm_h/1280);
            //location setting
            user.leftMargin = (int) (x * getx);
            user.topMargin = (int) (y * gety);
            //picture size setting
            user.width = (int) (width * getx);
            user.height = (int) (height * gety);
            return user;
        }

        /**
         * Like view_normal, but the height is also scaled by the width ratio, so square design
         * boxes stay square. On 1080x2160 a 450x450 box becomes 675x675 instead of 675x759.
         */
        private ViewGroup.LayoutParams view_circle(int x, int y, int width, int height) {
            //Circle View: height scaled by width ratio to keep the aspect
            FrameLayout.LayoutParams user = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            //get ratio
            double getx = ((double)dm_w / 720);
            double gety = ((double)dm_h/1280);
            //location setting
            user.leftMargin = (int) (x * getx);
            user.topMargin = (int) (y * gety);
            //picture size setting
            user.width = (int) (width * getx);
            user.height = (int) (height * getx);
            return user;
        }
    ////////////////////////////////////////Find Views end////////////////////////////////////


}
