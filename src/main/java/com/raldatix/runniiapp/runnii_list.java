/*
 * Builds the user's summary screen: it inflates a layout, wires a grid of navigation buttons and
 * labels, then fetches the medal count, fan count, account details and coupon count. Each fetch
 * runs on its own Thread, posts JSON to a path from URL_Table, pulls one field from the reply and
 * sends it as the Bundle string "response" to a Handler, which parses it with Gson and updates one
 * label. The host activity must be a runnii_main, which supplies the host id, token, saved
 * preferences and some navigation. Profile and settings are opened for a result, so returning with
 * RESULT_OK reloads the account.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Account;
import com.raldatix.bean.Coupon;
import com.raldatix.bean.FriendList;
import com.raldatix.bean.Medal;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.BitmapCircle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class runnii_list extends Fragment {
    /**
     * Request code shared by to_profile and to_setting and checked in onActivityResult to decide
     * whether to reload the account.
     */
    public static final int RENEW_RESULT = 0;
    private Button btn_record, btn_friend, btn_profile, btn_medal, btn_sticker, btn_coupon, btn_device, btn_qrcode, btn_forum, btn_setting;
    private TextView tv_me,  tv_friend, tv_medal, tv_sticker, tv_coupon, tv_device, tv_qrcode, tv_name, tv_setting, tv_coupon_count,
            tv_id, tv_totaldist, tv_medals, tv_forum, tv_fans;
    private Lang lang;
    /**
     * Language index read from main's saved int "lang" (default 0) and passed to Lang.more to pick
     * the title text.
     */
    private int langIs;
    private ImageView img;
    /**
     * Set in onAttach and used by every request and navigation call, so all of them depend on the
     * fragment having been attached.
     */
    private runnii_main main;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity that is
        // not a runnii_main.
        main = (runnii_main) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.runnii_list2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run before the requests start, because their handlers write into the view
        // fields it fills; getView() is non-null here since onCreateView has already returned.
        findView();
        GA("runnii_functionlist");
        main.setButton();
        main.setButton1();
        lang = new Lang();
        langIs = main.output_int("lang", 0);
        main.setTitle(lang.more(langIs));
        // The four requests run in parallel and their replies can arrive in any order; each
        // handler touches only its own labels, so the order does not matter.
        GetMedalList(main.getHost());
        GetFans();
        GetAccount(main.getHost());
        API_GetcouponList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // A cancelled or unrelated result leaves the shown account data as it is.
        if (requestCode == RENEW_RESULT && resultCode == Activity.RESULT_OK) {
            GetAccount(main.getHost());
        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the fragment, the
     * main thread, which makes setText here run on the UI thread. It receives either the raw
     * dataList JSON array or the literal text "null".
     */
    private Handler mHandler_achievement = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            int n = 0;
            String jsonstring = msg.getData().getString("response");
            // A JSON null dataList also reaches here as the text "null" through optString, so both
            // cases show a count of zero.
            if (jsonstring.equalsIgnoreCase("null")) {
                tv_medals.setText("  0");
            }
            else {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    TypeToken<List<Medal>> token = new TypeToken<List<Medal>>() {};
                    List<Medal> list = gson.fromJson(jsonstring, token.getType());
                    // The loop only counts, so n ends equal to the list size; for three medals the
                    // label reads "  3", with two leading spaces like the zero case.
                    for(Medal medal: list){
                        n++;
                    }
                    tv_medals.setText("  "+n);
                }

                catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }

        }

    };

    /**
     * id is the account serial number; the request body is the JSON object {"accountSerialNo":
     * id}.
     */
    private void GetMedalList(final int id) {
        Thread m = new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle myBundle = new Bundle();
                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("accountSerialNo", id);
                String path = new URL_Table().getMedalList();
                Gson g = new Gson();
                String jstring = g.toJson(dataMap);
                try {
                    String jsonString = HttpUtile.getHtmlByPost(path, jstring);
                    // A null reply or one without a dataList field becomes the "null" marker; a
                    // body that is not JSON throws instead, so no message is sent and the label is
                    // left untouched.
                    String data = jsonString != null
                            ? new JSONObject(jsonString).optString("dataList", null) : null;

                    if (data != null) {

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

            }

        });
        m.start();
    }

    private void GA(String screenName) {
        // A new tracker is created on every call; each call sends one screen-view hit under the
        // given screen name.
        Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker("UA-00000000-0");
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Fetches all relations of the host account; main.getHost() is read on the background thread
     * when the body is built.
     */
    private void GetFans() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String path = new URL_Table().getAllRelationWithHost();
                HashMap dataMap = new HashMap();
                dataMap.put("serialNo", main.getHost());
                Gson g = new Gson();
                String hostid = g.toJson(dataMap);
                Bundle myBundle = new Bundle();
                try {

                    String activeResult = HttpUtile.getHtmlByPost(path, hostid);
                    String data = activeResult != null
                            ? new JSONObject(activeResult).optString("dataList", null) : null;
                    if (data != null) {
                        myBundle.putString("response", data);
                    }
                    else {
                        myBundle.putString("response", "null");
                    }
                    Message msg = new Message();
                    msg.setData(myBundle);
                    Friend_List.sendMessage(msg);
                }

                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Counts fans: an entry counts when its status is 2, or otherwise when its friend serial
     * number equals the host id. For three entries with statuses 2, 1, 1 where only the second
     * names the host, n is 2.
     */
    private Handler Friend_List = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            int n = 0;
            String jsonstring = msg.getData().getString("response");

            // Uses equals rather than equalsIgnoreCase, but the marker sent by GetFans is always
            // lower case, so both match the same way.
            if (jsonstring.equals("null")) {
                tv_fans.setText("  0");
            }

            else {
                try {
                    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    List<FriendList> retList = g.fromJson(jsonstring, new TypeToken<List<FriendList>>() {
                    }.getType());
                    for (FriendList f : retList) {
                        if (f.getStatus() == 2) {
                            n++;
                        } else if (f.getId().getFriendSerialNo() == main.getHost()) {
                            n++;
                        }
                    }
                    // With a parsed but empty list the label reads "0", without the two leading
                    // spaces used for the "null" case.
                    if (n == 0) {
                        tv_fans.setText("0");
                    } else {
                        tv_fans.setText("" + n);
                    }

                }

                catch (Exception e) {
                    System.out.println(e.getMessage());
                }

            }
        }
    };

    /**
     * Public so other code can refresh the header; it posts
     * {"account":{"serialNo":id},"token":token} through sendJsonContent and forwards the reply's
     * "account" field.
     */
    public void GetAccount(final int id) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String path = new URL_Table().getAccountbyIDwithToken();
                HashMap account = new HashMap();
                account.put("serialNo", id);
                HashMap dataMap = new HashMap();
                dataMap.put("account", account);
                dataMap.put("token", main.getToken());
                Gson g = new Gson();
                String jst = g.toJson(dataMap);
                Bundle myBundle = new Bundle();
                try {
                    String activeResult = HttpUtile.sendJsonContent(path, jst);
                    JSONObject obj = new JSONObject(activeResult);
                    // getString throws when "account" is missing, which skips the send, so the
                    // handler never runs and the header keeps its old values.
                    String data = obj.getString("account");

                    if (activeResult != null) {

                        myBundle.putString("response", data);

                    }

                    Message msg = new Message();
                    msg.setData(myBundle);
                    mHandler_account.sendMessage(msg);
                }

                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Fills the header: the name comes from main's saved "name" preference rather than from the
     * account reply, followed by the rating label with the estimate, the picture and the total
     * distance.
     */
    private Handler mHandler_account = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String jsonstring = msg.getData().getString("response");
            if (!jsonstring.equalsIgnoreCase("null")) {
                try {
                    Gson gson = new Gson();
                    Account account = gson.fromJson(jsonstring, Account.class);
                    tv_name.setText(main.output_String("name", " "));
                    // getText reads the fragment's resources, so this requires the fragment to
                    // still be attached when the reply arrives.
                    String cont = getText(R.string.label_couplerating).toString() + ": " + account.getEstimate();
                    tv_id.setText(cont);
                    userpic(account.getImage());
                    // The distance is divided by 1000 and truncated, so 1999 becomes 1 KM.
                    int km = account.getTotalDistance().intValue() / 1000;
                    String total = "";
                    // The test is strict, so 1000 prints as "1000 KM" while 1001 prints as "1,001
                    // KM".
                    if (km > 1000) {
                        int k = km / 1000;
                        int m = km % 1000;

                        // Pads the remainder to three digits: 2005 gives k=2, m=5 and "2,005 KM",
                        // and 2050 gives "2,050 KM". Only one separator is added, so 1234567
                        // prints as "1234,567 KM".
                        if (m < 10) {
                            total = k + ",00" + m + " KM";
                        } else if (m < 100) {
                            total = k + ",0" + m + " KM";
                        } else{
                            total = k + "," + m + " KM";
                        }
                    } else {
                        total = km + " KM";
                    }

                    tv_totaldist.setText(total);

                } catch (Exception e) {
                    System.out.println(e.getMessage());

                }
            }
        }
    };

    private void userpic(final String b) {
        // With no image the bundled placeholder is decoded at once on the calling thread;
        // otherwise the picture is downloaded in an AsyncTask.
        if (b == null) {
            InputStream inputStream2 = getResources()
                    .openRawResource(R.drawable.pic_nobody_v1);
            // Sample size 2 halves each dimension of the placeholder.
            Bitmap bg2 = BitmapFactory.decodeStream(inputStream2, null,
                    getBitmapOptions(2));
            try {
                inputStream2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            img.setImageBitmap(bg2);
        } else {
            // doInBackground runs off the UI thread and onPostExecute runs on it; a null result
            // after a failed download clears the picture.
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    String url = params[0];
                    return getBitmapFromURL(url);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    img.setImageBitmap(result);
                    super.onPostExecute(result);
                }

            }.execute(b);
        }
    }

    /**
     * Static, so it holds no fragment reference. It returns null on IOException, otherwise the
     * image decoded at half size and passed through BitmapCircle.toRoundBitmap. The finally block
     * closes the stream and disconnects in both cases.
     */
    private static Bitmap getBitmapFromURL(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            Bitmap bitmap1 = BitmapFactory.decodeStream(input, null,
                    getBitmapOptions(2)); // 图片太大，压缩一下。
            BitmapCircle bc = new BitmapCircle();
            bc.toRoundBitmap(bitmap1);
            bitmap = bc.toRoundBitmap(bitmap1);

        }

        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Public and static for reuse. inSampleSize 2 keeps one pixel in each 2×2 block, halving width
     * and height and quartering memory.
     */
    public static BitmapFactory.Options getBitmapOptions(int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = scale;
        return options;
    }

    /**
     * One listener serves every button and dispatches on the clicked view's id; ids not listed do
     * nothing.
     */
    private View.OnClickListener btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bg:
                        to_profile();
                        break;
                    case R.id.me3:
                        main.to_runningRecord();
                        break;
                    case R.id.friend3:
                        to_friendlist();
                        break;
                    // setting3 is the medal button (btn_medal), so it opens the medal list; the
                    // settings screen uses R.id.btn_setting.
                    case R.id.setting3:
                        main.to_Medal_list();
                        break;
                    case R.id.btn_setting:
                        to_setting();
                        break;
                    case R.id.coupon3:
                        to_couponList();
                        break;
                    case R.id.device3:
                        to_deviceSync();
                        break;
                    case R.id.qrcoder3:
                        to_qrcode();
                        break;
                    case R.id.forum3:
                        main.forum_list();
                        break;
                    case R.id.sticker3:
                        to_stickerList();
                        break;
                    default:
                        break;
                }
        }
    };

    /**
     * Posts {"accountSerialNo": host} and forwards dataList, using the same "null" marker scheme
     * as the medal and fan requests.
     */
    private void API_GetcouponList() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                URL_Table u = new URL_Table();
                Bundle myBundle = new Bundle();
                String path = u.getCouponListbyAccount();
                HashMap dataMap = new HashMap();
                dataMap.put("accountSerialNo", main.getHost());
                Gson g = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                String jst = g.toJson(dataMap);

                try {
                    String jsonString = HttpUtile.getHtmlByPost(path, jst);
                    String data = jsonString != null
                            ? new JSONObject(jsonString).optString("dataList", null) : null;
                    if (data != null) {
                        myBundle.putString("response", data);
                    }
                    else {
                        myBundle.putString("response", "null");
                    }
                    Message msg = new Message();
                    msg.setData(myBundle);
                    mHandler_couponlist.sendMessage(msg);
                }

                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    private Handler mHandler_couponlist = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            String jsonstring = msg.getData().getString("response");
            // Unlike medals and fans, a "null" reply leaves the coupon label unchanged instead of
            // showing 0.
            if (!jsonstring.equalsIgnoreCase("null")) {
                try {
                    int n = 0;
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    TypeToken<List<Coupon>> token = new TypeToken<List<Coupon>>() {};
                    List<Coupon> list = gson.fromJson(jsonstring, token.getType());
                    // Counts the parsed coupons, so n equals the list size and the label shows it
                    // with no padding.
                    for(Coupon coupon: list){
                        n++;
                    }
                    tv_coupon_count.setText(n + "");
                }
                catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    };

    private void to_profile() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), Profile_main.class);
        Bundle bundle = new Bundle();
        // Passes item = 1 to the profile screen; the request code makes a RESULT_OK return reload
        // the account.
        bundle.putInt("item", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, RENEW_RESULT);
    }

    private void to_setting() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), Setting_List.class);
        // Opened for a result as well, so saving changes there and returning with RESULT_OK
        // refreshes the name and picture.
        startActivityForResult(intent, RENEW_RESULT);
    }

   private void to_stickerList(){
       Intent intent = new Intent();
       intent.setClass(getActivity(), Sticker_List.class);
       // Started without a result, so nothing here reloads on return.
       startActivity(intent);
   }

   private void to_friendlist(){
       Intent intent = new Intent();
       // Friend_List.class names the activity type, not the Handler field of the same name.
       intent.setClass(getActivity(), Friend_List.class);
       startActivity(intent);
   }

    private void to_couponList(){
        Intent intent = new Intent();
        intent.setClass(getActivity(), A_ActivityCouponList.class);
        startActivity(intent);
    }

    private void to_deviceSync(){
        Intent intent = new Intent();
        intent.setClass(getActivity(), Device_sync.class);
        startActivity(intent);
    }

    private void to_qrcode(){
        Intent intent = new Intent();
        // Opened from the QR code button; the target class is Davice_sync_page.
        intent.setClass(getActivity(), Davice_sync_page.class);
        startActivity(intent);
    }

    /**
     * Looks up every view through getView(), so it only works after onCreateView has returned a
     * layout that contains all these ids.
     */
    private void findView() {
        // ----------INITIALIZE BUTTON-------------//
        btn_record = (Button) getView().findViewById(R.id.me3);
        btn_friend = (Button) getView().findViewById(R.id.friend3);
        btn_profile = (Button) getView().findViewById(R.id.bg);
        btn_medal = (Button) getView().findViewById(R.id.setting3);
        btn_sticker = (Button) getView().findViewById(R.id.sticker3);
        btn_coupon = (Button) getView().findViewById(R.id.coupon3);
        btn_device = (Button) getView().findViewById(R.id.device3);
        btn_qrcode = (Button) getView().findViewById(R.id.qrcoder3);
        btn_forum = (Button) getView().findViewById(R.id.forum3);
        btn_setting = (Button) getView().findViewById(R.id.btn_setting);
        // ---------SET BUTTON ON CLICK LISTENER----------//
        btn_record.setOnClickListener(btn);
        btn_profile.setOnClickListener(btn);
        btn_friend.setOnClickListener(btn);
        btn_sticker.setOnClickListener(btn);
        btn_coupon.setOnClickListener(btn);
        btn_medal.setOnClickListener(btn);
        btn_device.setOnClickListener(btn);
        btn_qrcode.setOnClickListener(btn);
        btn_forum.setOnClickListener(btn);
        btn_setting.setOnClickListener(btn);
        // ---------------SET TEXTVIEW----------------//
        tv_me = (TextView) getView().findViewById(R.id.me2);
        tv_friend = (TextView) getView().findViewById(R.id.friend2);
        tv_medal = (TextView) getView().findViewById(R.id.setting2);
        tv_sticker = (TextView) getView().findViewById(R.id.sticker2);
        tv_coupon = (TextView) getView().findViewById(R.id.coupon2);
        tv_device = (TextView) getView().findViewById(R.id.device2);
        tv_qrcode = (TextView) getView().findViewById(R.id.qrcoder2);
        tv_name = (TextView) getView().findViewById(R.id.name);
        tv_setting = (TextView)getView().findViewById(R.id.tv_setting);
        tv_coupon_count = (TextView) getView().findViewById(R.id.coupon_count);
        tv_id = (TextView) getView().findViewById(R.id.id);
        tv_totaldist = (TextView) getView().findViewById(R.id.totaldist);
        tv_forum = (TextView) getView().findViewById(R.id.forum2);
        img = (ImageView) getView().findViewById(R.id.pic);

        // Each setTypeface call loads the font from assets again; the numeric labels (distance,
        // medals, fans, coupons) share this face.
        tv_totaldist.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/trade.ttf"));
        tv_medals = (TextView) getView().findViewById(R.id.medal);
        tv_fans = (TextView) getView().findViewById(R.id.fans);
        tv_medals.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/trade.ttf"));
        tv_fans.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/trade.ttf"));
        tv_coupon_count.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/trade.ttf"));
        // Secondary menu entries are drawn in gray, while the first three keep the layout's color.
        tv_sticker.setTextColor(Color.GRAY);
        tv_coupon.setTextColor(Color.GRAY);
        tv_device.setTextColor(Color.GRAY);
        tv_qrcode.setTextColor(Color.GRAY);
        tv_forum.setTextColor(Color.GRAY);
        tv_setting.setTextColor(Color.GRAY);
        tv_friend.setText(R.string.btn_fans);
        tv_me.setText(R.string.label_totaldist);
        tv_medal.setText(R.string.btn_mymedal);
        tv_sticker.setText(R.string.title_sticker);
        tv_coupon.setText(R.string.btn_coupon_title);
        tv_forum.setText(R.string.title_forum);
        tv_setting.setText(R.string.title_setting);
        // These two labels are set as literal text rather than string resources, so they stay the
        // same in every language.
        tv_device.setText("GARMIN");
        tv_qrcode.setText("QR code");
    }
}
