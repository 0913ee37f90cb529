/*
 * Robolectric tests of the achievement screens: Setting_achieve for a past run,
 * Setting_achieve_afterrunning right after a run, Setting_achieve_running for a stored run,
 * Setting_edit_achieve for editing, and Setting_achieve_mission for mission photos. Helpers play
 * the parts outside the app: photo writes a gallery picture, pickAndCrop and watermark pass it
 * through the gallery, the cropper and WatermarkEditActivity, and run and follower put runs and
 * follows into the server Db. Each test fills in a screen and saves, then checks the stored
 * Achievements row, the uploaded picture, the next screen's extras and the notifications followers
 * receive.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.FriendList;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.NotificationListShow;
import com.raldatix.bean.RunningInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import replacement.AchievementEndpoints;
import replacement.Db;
import replacement.ImageHost;

/** Achievements made from runs and missions, and edited: with their pictures, saved on the server, friends told. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AchieveTest {
	/**
	 * Uses the same date pattern as Profile_main.to_achieveInfo, so the times in the JSON handed
	 * to the screens are "yyyy-MM-dd HH:mm:ss" text.
	 */
	static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	private Db db;

	@Before
	public void setUp() {
		db = Host.start();
	}

	// ---- what the host does: the gallery, the crop, the display ----

	/** A picture in the gallery: one colour, with a white band. */
	static File photo(int colour) throws Exception {
		// Landscape, 800 x 600, so the cropper has to choose a square.
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		// Paints the top 60 rows with a default Paint, so the picture is not one flat colour.
		new Canvas(b).drawRect(0, 0, 800, 60, new android.graphics.Paint());
		File f = File.createTempFile("gallery", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG at quality 100 in the app's cache directory; the gallery hands back this file.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The gallery hands back the picture, then the cropper writes its 600x600 square where the screen asked. */
	static void pickAndCrop(Activity screen, File photo) throws Exception {
		Host.pick(screen, photo);
		// The screen must ask the cropper for an output 600 pixels wide, the width later checked
		// on the uploaded picture.
		assertEquals(600, shadowOf(screen).peekNextStartedActivityForResult().intent.getIntExtra("outputX", 0));
		Host.crop(screen);
	}

	/** The display draws the screen once (a screen that saves a picture on its next frame needs it). */
	static void drawFrame(Activity screen) {
		View root = screen.getWindow().getDecorView();
		// Draws the decor view into an off-screen bitmap of its own size; native graphics mode
		// makes this a real draw. Host.idle then lets the work queued by the frame run.
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(frame));
		Host.idle();
	}

	/**
	 * The caller has opened the watermark editor for a result: the user picks and crops a picture there and goes on;
	 * the editor's result goes back to the caller. Returns the editor.
	 */
	static WatermarkEditActivity watermark(Activity caller, File photo) throws Exception {
		// Taking the request off the queue here means later nextScreen calls do not see the
		// editor's start.
		ShadowActivity.IntentForResult edit = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(WatermarkEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		WatermarkEditActivity editor = Host.launch(WatermarkEditActivity.class, edit.intent);
		pickAndCrop(editor, photo);
		// The go button saves on the next frame, so a frame is drawn before the test checks that
		// the editor finished with RESULT_OK.
		click(editor.getActionBar().getCustomView().findViewById(R.id.go));
		drawFrame(editor);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Delivers the editor's result to the caller with the original request intent, on Host's
		// thread.
		Host.run(() -> shadowOf(caller).receiveResult(edit.intent, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent()));
		return editor;
	}

	/** The next screen the given one started, of the given type (pictures asked of other apps are passed by). */
	static Intent nextScreen(Activity from, Class<?> type) {
		Intent[] next = new Intent[1];
		waitFor("the start of " + type.getSimpleName(), () -> {
			// Each poll drains started intents in order and drops those with no component
			// (pictures asked of other apps) or of another class; a dropped intent is gone for
			// later calls.
			for (Intent i = Host.started(from); i != null; i = Host.started(from))
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					next[0] = i;
					return true;
				}
			return false;
		});
		return next[0];
	}

	static void waitForImage(ImageView view) {
		// The picture appears after upload and download, so the view is polled until it holds a
		// bitmap.
		waitFor("the uploaded picture on screen", () -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
	}

	// ---- what other jobs leave on the server ----

	/** A run of the account, as the run's result screen saved it. */
	RunningInfo run(Account a, String times) {
		// Distance 5230 and the end location are what the achievement tests expect to be copied:
		// the run list shows 5.23km (5230 / 1000), and the saved distance and location must match.
		RunningInfo r = GSON.fromJson("{'id':{'identification':" + a.getSerialNo() + ",'times':'" + times
				+ "'},'endLoc':'25.0330,121.5654','success':true,'calories':420,'duration':1740,'distance':5230,"
				+ "'groupNo':0,'missionNo':0,'score':0}", RunningInfo.class);
		db.table("runningInfo", RunningInfo.class).add(r);
		return r;
	}

	/** Another account, following the given one. */
	Account follower(Account a) {
		Account f = Host.newAccount();
		// The follow row has the follower as serialNo and the followed account as friendSerialNo,
		// with status 1.
		db.table("friendList", FriendList.class).add(db.gson.fromJson(
				"{'id':{'serialNo':" + f.getSerialNo() + ",'friendSerialNo':" + a.getSerialNo() + "},'status':1}",
				FriendList.class));
		return f;
	}

	boolean told(Account f, Achievements made) {
		for (NotificationListShow n : db.all("notification", NotificationListShow.class,
				n -> n.getId().getAccountSerialNo() == f.getSerialNo()))
			if (n.getMessage().equals("achievements,0," + made.getAchievementNo())) return true;
		return false;
	}

	Achievements achievementOf(Account a) {
		return db.find("achievements", Achievements.class, x -> x.getId().getAccountSerialNo() == a.getSerialNo());
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static byte[] uploaded(String link) {
		// Pictures are looked up by the link's last path segment, so ".../abc.png" looks up
		// "abc.png".
		return ImageHost.images.get(link.substring(link.lastIndexOf('/') + 1));
	}

	// ---- the jobs ----

	@Test
	public void anAchievementOfAPastRunIsSavedWithItsPictureAndTheFollowersAreTold() throws Exception {
		Account a = Host.signedIn();
		Account fan = follower(a);
		// a run on this day of the year, a year ago
		Calendar yearAgo = Calendar.getInstance();
		// The run falls a year back on the same day of the year. The day is formatted the way the
		// list shows it (no leading zeros), and the time is noon in the stored pattern.
		int today = yearAgo.get(Calendar.DAY_OF_YEAR);
		yearAgo.add(Calendar.YEAR, -1);
		yearAgo.set(Calendar.DAY_OF_YEAR, today);
		String day = new SimpleDateFormat("yyyy/M/d").format(yearAgo.getTime());
		String times = new SimpleDateFormat("yyyy-MM-dd").format(yearAgo.getTime()) + " 12:00:00";
		run(a, times);
		Intent fromProfile = new Intent().putExtra("activity", 0).putExtra("item", 1);
		Setting_achieve screen = Host.launch(Setting_achieve.class, fromProfile);

		click(screen, R.id.save);
		// Saving before any run is chosen is refused with the location prompt.
		assertEquals(screen.getString(R.string.show_input_loc), ShadowToast.getTextOfLatestToast());
		waitFor("the list of runs", () -> {
			// The button is clicked again on each poll, because the dialog only opens once the
			// runs have loaded.
			click(screen, R.id.addbtn);
			return dialog() != null && dialog().isShowing();
		});
		ListView runs = (ListView) dialog().findViewById(R.id.lv);
		assertEquals(1, runs.getAdapter().getCount());
		// One entry: the day, a newline, then the distance in kilometres.
		assertEquals(day + "\n5.23km", runs.getAdapter().getItem(0).toString());
		runs.performItemClick(null, 0, 0);
		click(dialog().findViewById(R.id.button1));
		assertEquals(day, text(screen, R.id.date2));

		type(screen, R.id.editText1, "City 5K");
		// Spinner index 2 is saved as type 3 and shows the "/" between rank and total, giving the
		// record "12/340".
		Host.run(() -> ((Spinner) screen.findViewById(R.id.item9)).setSelection(2));
		assertEquals("/", text(screen, R.id.divided));
		type(screen, R.id.userrank, "12");
		type(screen, R.id.total, "340");
		type(screen, R.id.note1, "Windy by the river");
		click(screen, R.id.save);
		// With a run and text but no picture, saving is refused with the picture prompt.
		assertEquals(screen.getString(R.string.show_img), ShadowToast.getTextOfLatestToast());

		click(screen, R.id.pic4);
		pickAndCrop(screen, photo(Color.rgb(30, 90, 160)));
		waitForImage((ImageView) screen.findViewById(R.id.pic3));
		click(screen, R.id.save);

		Intent profile = nextScreen(screen, Profile_main.class);
		// item 1 is passed through, so Profile_main's back button returns to runnii_list.
		assertEquals(1, profile.getIntExtra("item", 0));
		Achievements made = achievementOf(a);
		assertEquals("City 5K", made.getTitle());
		assertEquals("Windy by the river", made.getNote());
		assertEquals(Integer.valueOf(3), made.getType());
		assertEquals("12/340", made.getRecord());
		assertEquals(Integer.valueOf(5230), made.getDistance());
		assertEquals("25.0330,121.5654", made.getLocation());
		// Gson writes the Date in the same pattern, inside quotes, which are stripped before
		// comparing.
		assertEquals(times, GSON.toJson(made.getId().getTimes()).replace("\"", ""));
		assertTrue(made.getAuthority());
		Bitmap kept = BitmapFactory.decodeByteArray(uploaded(made.getImageUrl()), 0,
				uploaded(made.getImageUrl()).length);
		// The stored picture keeps the cropper's 600-pixel width.
		assertEquals(600, kept.getWidth());
		waitFor("the followers told", () -> told(fan, made));
	}

	@Test
	public void cancellingANewAchievementGoesBackToTheProfile() {
		Host.signedIn();
		Setting_achieve screen = Host.launch(Setting_achieve.class,
				new Intent().putExtra("activity", 0).putExtra("item", 1));
		click(screen, R.id.cancel);
		assertEquals(1, nextScreen(screen, Profile_main.class).getIntExtra("item", 0));
		assertTrue(screen.isFinishing());
	}

	/** The run's JSON as the result screen (ExecuteResult2) hands it on. */
	String runJson(RunningInfo r) {
		return GSON.toJson(r);
	}

	static Button addPicture(Activity screen) {
		// The add-picture button has no id, so the first Button child of the content frame is
		// taken; preview takes the frame's last child as the ImageView.
		FrameLayout frame = (FrameLayout) screen.findViewById(R.id.content_frame);
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof Button) return (Button) frame.getChildAt(i);
		throw new AssertionError("no add-picture button");
	}

	static ImageView preview(Activity screen) {
		ViewGroup frame = (ViewGroup) screen.findViewById(R.id.content_frame);
		return (ImageView) frame.getChildAt(frame.getChildCount() - 1);
	}

	@Test
	public void rightAfterARunItIsSharedAsAnAchievementWithAPicture() throws Exception {
		Account a = Host.signedIn();
		Account fan = follower(a);
		RunningInfo r = run(a, "2015-06-01 10:30:00");
		Setting_achieve_afterrunning screen = Host.launch(Setting_achieve_afterrunning.class,
				new Intent().putExtra("runninginfo", runJson(r)));

		click(addPicture(screen));
		watermark(screen, photo(Color.rgb(150, 60, 40)));
		waitForImage(preview(screen));

		click(screen, R.id.ig);
		Intent chooser = Host.started(screen);
		// The share goes through a chooser whose EXTRA_INTENT names one app package and streams a
		// file, which must exist and not be empty.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.instagram.android", share.getPackage());
		File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shared.isFile() && shared.length() > 0);

		type(screen, R.id.editText1, "Morning run");
		click(screen, R.id.save);
		// A save after running opens Profile_main with item 0, so its back button starts
		// runnii_main.
		assertEquals(0, nextScreen(screen, Profile_main.class).getIntExtra("item", -1));
		Achievements made = achievementOf(a);
		assertEquals("Morning run", made.getTitle());
		// With no competition the type is 1 and the record is only "/".
		assertEquals(Integer.valueOf(1), made.getType());
		assertEquals("/", made.getRecord());
		assertNotNull(uploaded(made.getImageUrl()));
		waitFor("the followers told", () -> told(fan, made));
	}

	@Test
	public void afterARunTheAchievementCanBeSkipped() {
		Account a = Host.signedIn();
		Setting_achieve_afterrunning screen = Host.launch(Setting_achieve_afterrunning.class,
				new Intent().putExtra("runninginfo", runJson(run(a, "2015-06-02 10:30:00"))));
		click(screen, R.id.cancel);
		nextScreen(screen, runnii_main.class);
		assertTrue(screen.isFinishing());
		assertEquals(null, achievementOf(a));
	}

	/** A stored run opened as an achievement, as the run record screen does; the competition switch set or not. */
	private Achievements saveStoredRun(Account a, boolean competitionAtTheEnd) throws Exception {
		RunningInfo r = run(a, "2015-07-05 09:00:00");
		Setting_achieve_running screen = Host.launch(Setting_achieve_running.class,
				new Intent().putExtra("runninginfo", runJson(r)));
		click(addPicture(screen));
		watermark(screen, photo(Color.rgb(60, 140, 60)));
		waitForImage(preview(screen));
		type(screen, R.id.editText1, "Harbour race");
		// item2 switches the competition on; a second click switches it off and clears the rank
		// field.
		click(screen, R.id.item2);
		assertEquals("/", text(screen, R.id.divided));
		type(screen, R.id.userrank, "3");
		type(screen, R.id.total, "120");
		if (!competitionAtTheEnd) {
			click(screen, R.id.item2);
			assertEquals("", text(screen, R.id.userrank));
		}
		click(screen, R.id.save);
		// The saved achievement opens next, and its number must match the stored row.
		Intent shown = nextScreen(screen, profile_achieve_runninginfo.class);
		Achievements made = achievementOf(a);
		assertEquals(made.getAchievementNo(),
				GSON.fromJson(shown.getStringExtra("achieve"), Achievements.class).getAchievementNo());
		return made;
	}

	@Test
	public void aStoredRunBecomesACompetitionAchievement() throws Exception {
		Account a = Host.signedIn();
		Account fan = follower(a);
		Achievements made = saveStoredRun(a, true);
		assertEquals(Integer.valueOf(3), made.getType());
		assertEquals("3/120", made.getRecord());
		waitFor("the followers told", () -> told(fan, made));
	}

	@Test
	public void switchingTheCompetitionOffAgainSavesAnOrdinaryAchievement() throws Exception {
		Achievements made = saveStoredRun(Host.signedIn(), false);
		assertEquals(Integer.valueOf(1), made.getType());
		assertEquals("/", made.getRecord());
	}

	@Test
	public void anAchievementIsEditedAndSaved() throws Exception {
		Account a = Host.signedIn();
		Achievements mine = GSON.fromJson("{'id':{'accountSerialNo':" + a.getSerialNo()
				+ ",'times':'2015-08-09 12:00:00'},'missionNo':999,'type':1,'title':'Old title','distance':3000,"
				+ "'duration':1200,'location':'0,0','record':'/','note':'old','heart':2,"
				+ "'imageUrl':'https://i.imgur.com/old0001.png','authority':true}", Achievements.class);
		// Takes the next achievement number from the Db, so the row can be found again with
		// byNumber.
		mine.setAchievementNo(db.next("achievements", 0));
		AchievementEndpoints.achievements(db).add(mine);
		Map<String, Object> wrapped = new HashMap<>();
		wrapped.put("achieve", mine);
		// The screen reads the achievement wrapped under "achieve", as Profile_main.to_achieveInfo
		// sends it.
		Setting_edit_achieve screen = Host.launch(Setting_edit_achieve.class, new Intent()
				.putExtra("achieve", GSON.toJson(wrapped)).putExtra("page", 0).putExtra("item", 1));
		assertEquals("Old title", text(screen, R.id.editText1));
		// The stored time shows as a day without leading zeros.
		assertEquals("2015/8/9", text(screen, R.id.date2));

		type(screen, R.id.editText1, "New title");
		type(screen, R.id.note1, "rainy");
		// Spinner index 3 is saved as type 5; the open button turns authority from true to false.
		Host.run(() -> ((Spinner) screen.findViewById(R.id.item9)).setSelection(3));
		click(screen, R.id.open);
		click(screen, R.id.pic4);
		pickAndCrop(screen, photo(Color.rgb(120, 40, 140)));
		View uploading = screen.findViewById(R.id.progressBar1);
		// The progress bar hides once the new picture has uploaded, so saving waits for it.
		waitFor("the new picture uploaded", () -> uploading.getVisibility() != View.VISIBLE);
		click(screen, R.id.save);

		Intent back = nextScreen(screen, profile_achieve_info.class);
		assertEquals(1, back.getIntExtra("item", 0));
		Achievements shown = GSON.fromJson(new JSONObject(back.getStringExtra("achieve")).getString("achieve"),
				Achievements.class);
		assertEquals("New title", shown.getTitle());
		Achievements kept = AchievementEndpoints.byNumber(db, mine.getAchievementNo());
		assertEquals("New title", kept.getTitle());
		assertEquals("rainy", kept.getNote());
		assertEquals(Integer.valueOf(5), kept.getType());
		assertFalse(kept.getAuthority());
		// Nothing on the screen changes heart, so it keeps its stored 2.
		assertEquals(Integer.valueOf(2), kept.getHeart());
		assertNotNull(uploaded(kept.getImageUrl()));
	}

	@Test
	public void aLateEveningAchievementShowsItsLocalDayInSummerTime() {
		Achievements late = GSON.fromJson("{'id':{'accountSerialNo':" + Host.signedIn().getSerialNo()
				+ ",'times':'2015-08-09 22:30:00'},'missionNo':999,'type':6,'title':'Night run','distance':0,'duration':0,"
				+ "'location':'0,0','record':'/','heart':0,'imageUrl':'null','authority':true}", Achievements.class);
		Map<String, Object> wrapped = new HashMap<>();
		wrapped.put("achieve", late);
		TimeZone zone = TimeZone.getDefault();
		// Both screens format the day in the default time zone. Setting_edit_achieve writes y/M/d,
		// while Setting_achieve_mission writes yyyy/MM/dd followed by a space. The old zone is put
		// back in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// 22:30 GMT is 00:30 of the next day in Berlin, on summer time (GMT+2)
			assertEquals("2015/8/10", text(Host.launch(Setting_edit_achieve.class, new Intent()
					.putExtra("achieve", GSON.toJson(wrapped)).putExtra("page", 0).putExtra("item", 1)), R.id.date2));
			assertEquals("2015/08/10 ", text(Host.launch(Setting_achieve_mission.class,
					new Intent().putExtra("achieve", GSON.toJson(late))), R.id.date2));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aMissionPhotoAchievementMarksThatMissionDone() throws Exception {
		Account a = Host.signedIn();
		int missionNo = 9811;
		MissionInfo info = GSON.fromJson("{'id':{'missionNo':" + missionNo + ",'accountSerialNo':" + a.getSerialNo()
				+ "},'status':1,'stage':1,'distance':5000,'calories':300,'duration':1800,'groupNo':0}",
				MissionInfo.class);
		db.table("missionInfo", MissionInfo.class).add(info);
		String achieve = "{'id':{'accountSerialNo':" + a.getSerialNo() + ",'times':'2015-09-20 08:00:00'},"
				+ "'missionNo':" + missionNo + ",'type':6,'title':'Photo of the bay','distance':0,'duration':0,"
				+ "'location':'0,0','record':'/','heart':0,'authority':true}";
		Setting_achieve_mission screen = Host.launch(Setting_achieve_mission.class,
				new Intent().putExtra("achieve", GSON.toJson(GSON.fromJson(achieve, Achievements.class))));
		assertEquals("Photo of the bay", text(screen, R.id.editText1));
		click(screen, R.id.pic4);
		pickAndCrop(screen, photo(Color.rgb(20, 120, 130)));
		waitForImage((ImageView) screen.findViewById(R.id.pic3));
		type(screen, R.id.note1, "At sunset");
		click(screen, R.id.save);

		// The screen finishes before the server has stored everything, so the achievement row is
		// polled for below.
		waitFor("the screen closed", screen::isFinishing);
		MissionInfo done = db.find("missionInfo", MissionInfo.class, m -> m.getId().getMissionNo() == missionNo
				&& m.getId().getAccountSerialNo() == a.getSerialNo());
		// Saving the photo achievement moves the mission's status from 1 to 4.
		assertEquals(Integer.valueOf(4), done.getStatus());
		waitFor("the achievement saved", () -> achievementOf(a) != null);
		assertEquals(Integer.valueOf(missionNo), achievementOf(a).getMissionNo());
		assertEquals("At sunset", achievementOf(a).getNote());
		assertNotNull(uploaded(achievementOf(a).getImageUrl()));
	}

	@Test
	public void aMissionPhotoAchievementRefusedByTheServerLeavesTheMissionOpen() throws Exception {
		Account a = Host.signedIn();
		int missionNo = 9812;
		// Uses a different mission number from the test above, so the two tests' rows cannot match
		// each other's lookups.
		db.table("missionInfo", MissionInfo.class).add(GSON.fromJson("{'id':{'missionNo':" + missionNo
				+ ",'accountSerialNo':" + a.getSerialNo() + "},'status':1,'stage':1,'groupNo':0}", MissionInfo.class));
		// an achievement of the same time is stored already, so the server refuses a second one
		Achievements stored = GSON.fromJson("{'id':{'accountSerialNo':" + a.getSerialNo() + ",'times':'2015-09-20 "
				+ "08:00:00'},'missionNo':" + missionNo + ",'type':6,'title':'Photo of the bay','record':'/','heart':0,"
				+ "'authority':true}", Achievements.class);
		stored.setAchievementNo(db.next("achievements", 0));
		AchievementEndpoints.achievements(db).add(stored);
		Setting_achieve_mission screen = Host.launch(Setting_achieve_mission.class,
				new Intent().putExtra("achieve", GSON.toJson(stored)));
		click(screen, R.id.pic4);
		pickAndCrop(screen, photo(Color.rgb(20, 120, 130)));
		waitForImage((ImageView) screen.findViewById(R.id.pic3));
		click(screen, R.id.save);

		waitFor("the refusal", () -> screen.getString(R.string.show_record_used)
				.equals(ShadowToast.getTextOfLatestToast()));
		// The refusal toast alone does not show whether other work is still running; Host.settle
		// lets it finish, so the open screen and status 1 are final.
		Host.settle();
		assertFalse(screen.isFinishing());
		assertEquals(Integer.valueOf(1), db.find("missionInfo", MissionInfo.class,
				m -> m.getId().getMissionNo() == missionNo).getStatus());
	}
}
