/*
 * Shows one mission's rule, note and organizer text from the hosting A_ActivityPage, with links
 * made clickable. It also offers a badge dialog, which downloads the trophy image in the
 * background, and an upload button that hands off to the activity. findView must run before any
 * text is set, because it binds the views, applies the link masks and sets the host's colours by
 * mission type.
 */
package com.raldatix.runniiapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatix.bean.MyMissionList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class activity_page_normal_content extends Fragment {
	/**
	 * Set in onAttach by casting the host, so attaching this fragment to any other activity type
	 * throws ClassCastException there.
	 */
	private A_ActivityPage main;
	private TextView show_MissionRule,show_MissionPurpose;
	private Button btn_uploadImg;
	private TextView tv_showUploadPath;
	private TextView tv_title_purpose;
	private TextView tv_title_rule;
	private TextView tv_title_org;
	private TextView org;
	private Button btn_ShowBadge;
	private MyMissionList My_m;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		main = (A_ActivityPage) activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_content5, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come first: it binds every view used below, and the auto-link masks it sets only
		// take effect on text assigned afterwards.
		findView();

		My_m = main.getMission();
		
		// Turns each two-character sequence of a backslash followed by n into a real line break,
		// so stored text like A\nB shows on two lines.
		show_MissionRule.setText(My_m.getRule().replace("\\n", "\n"));
		show_MissionPurpose.setText(My_m.getNote().replace("\\n", "\n"));
		org.setText(My_m.getOrganizer().replace("\\n", "\n"));
		show_MissionRule.setTextColor(Color.GRAY);
		show_MissionPurpose.setTextColor(Color.GRAY);
		org.setTextColor(Color.GRAY);
		// Without a trophy URL the badge button keeps its layout look and gets no click listener,
		// so tapping it does nothing.
		if(My_m.getTrophy()!=null){		
			btn_ShowBadge.setBackgroundResource(R.drawable.btn_badge);
			btn_ShowBadge.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					ShowBadge(My_m.getTrophy());
				}
			});
		}
		btn_uploadImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				main.Dialog_UpLoadPici();
		
			}
		});

	}
	/**
	 * Shows the noimg placeholder in pic while the badge at imageUrl loads into img on a
	 * background task; a failed download gives img a null bitmap, leaving only the placeholder.
	 */
	public void ShowBadge(String imageUrl) {
		Dialog dialog = new Dialog(getActivity(),R.style.TANCStyle);// 創建Dialog,可自訂style
		dialog.setContentView(R.layout.dialog_amber);
		ImageView img = (ImageView) dialog.findViewById(R.id.img);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		ImageView pic = (ImageView) dialog.findViewById(R.id.pic);
		
		pic.setImageResource(R.drawable.noimg);
		
		String u= imageUrl;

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
		}.execute(u);

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	/**
	 * Blocking download, so it must run off the main thread as the AsyncTask above does; stream
	 * and connection close in nested finally blocks, and any IOException is printed and yields
	 * null.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			try {
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(input, null, getBitmapOptions(1));
				} finally {
					input.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static BitmapFactory.Options getBitmapOptions(int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		// A scale of 1 decodes at full size; 2 would halve width and height, since inSampleSize
		// divides both by that factor.
		options.inSampleSize = scale;
		return options;

	}
	private void findView() {

		tv_title_purpose = (TextView) getView().findViewById(R.id.note_title);
		tv_title_rule = (TextView) getView().findViewById(R.id.rule_title);
		tv_title_org= (TextView) getView().findViewById(R.id.org_title);
		btn_uploadImg = (Button) getView().findViewById(R.id.upload1);
		tv_showUploadPath=(TextView) getView().findViewById(R.id.upload);
		tv_showUploadPath.setText(R.string.btn_upload_screenshot);
		tv_title_purpose.setText(R.string.title_mission_aim);
		tv_title_rule.setText(R.string.title_mission_rule);
		tv_title_org.setText(R.string.title_mission_orgi);

		show_MissionRule = (TextView) getView().findViewById(R.id.rule); 
		// Set before any text is assigned so web addresses, e-mail and phone numbers in the
		// mission text become links.
		show_MissionRule.setAutoLinkMask(Linkify.ALL);
		org = (TextView) getView().findViewById(R.id.org); 
		org.setAutoLinkMask(Linkify.ALL);
		btn_ShowBadge= (Button) getView().findViewById(R.id.btn2); 
		show_MissionPurpose = (TextView) getView().findViewById(R.id.note); 
		show_MissionPurpose.setAutoLinkMask(Linkify.ALL);
		
		MyMissionList m = main.getMission();
		// Type 10 or any value from 22 up uses the four-colour setter, 12 or 13 the two-colour
		// one, and every other type, for example 11 or 21, the three-colour one.
		if(m.getType() == 10 || m.getType()>=22){
			main.setTextColortype4(Color.rgb(230,230,230),Color.WHITE,Color.rgb(230,230,230),Color.rgb(230,230,230));
		}
		else if(m.getType() == 12 || m.getType()==13){
			main.setTextColortype2(Color.rgb(230,230,230),Color.WHITE);
		}
		else{
			main.setTextColortype3(Color.rgb(230,230,230),Color.WHITE,Color.rgb(230,230,230));
		}
	}
}
