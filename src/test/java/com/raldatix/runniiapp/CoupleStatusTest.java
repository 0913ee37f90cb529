/*
 * Tests for the running plan's screen and its map. running() creates a plan between the signed-in
 * runner (side A) and a partner with a name, slogan, picture and total distance. statusScreen()
 * opens the plan from the home card and waits until the partner and either the timeline or the
 * intro text are shown. Each test then acts on the screen: it sends texts, stickers, photos or a
 * treadmill run, folds the summary, quits, or opens the map. It checks the plan, the timeline
 * entries and the partner's last message in the replacement store, read through CoupleEndpoints
 * and CoupleTestHost helpers.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.CoupleTestHost.DAY;
import static com.raldatix.runniiapp.CoupleTestHost.daysTo;
import static com.raldatix.runniiapp.CoupleTestHost.entry;
import static com.raldatix.runniiapp.CoupleTestHost.frame;
import static com.raldatix.runniiapp.CoupleTestHost.lastMessage;
import static com.raldatix.runniiapp.CoupleTestHost.takePhoto;
import static com.raldatix.runniiapp.CoupleTestHost.tapRow;
import static com.raldatix.runniiapp.CoupleTestHost.timeline;
import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static com.raldatix.runniiapp.MainTestHost.drawnWith;
import static com.raldatix.runniiapp.MainTestHost.gmtIn;
import static com.raldatix.runniiapp.MainTestHost.opened;
import static com.raldatix.runniiapp.MainTestHost.opens;
import static com.raldatix.runniiapp.MainTestHost.plan;
import static com.raldatix.runniiapp.Host.prefs;
import static com.raldatix.runniiapp.MainTestHost.text;
import static com.raldatix.runniiapp.MainTestHost.textWith;
import static com.raldatix.runniiapp.MainTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleInfo;
import com.raldatix.bean.CoupleNew;
import com.raldatix.lookuptable.Lang;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.CoupleEndpoints;
import replacement.Db;
import replacement.ImageHost;

/** The running plan's screen (summary, timeline, messages, stickers, photos, treadmill, quitting) and its map. */
@RunWith(RobolectricTestRunner.class)
public class CoupleStatusTest {
	/**
	 * Localised strings, language index 1, used to build the expected texts.
	 */
	private static final Lang lang = new Lang();
	private Db db;
	private Account me, pat;

	@Before
	public void setUp() {
		db = Host.start();
		// Registers the test MediaStore provider under the "media" authority so the camera and
		// gallery paths can store and read images.
		org.robolectric.Robolectric.setupContentProvider(CoupleTestHost.MediaStoreHost.class, "media");
	}

	/** The signed-in runner and a partner, Pat, in a running plan of the type (me side A). */
	private CoupleNew running(int type, int target, long endsIn) {
		me = user();
		pat = Host.newAccount();
		pat.setName("Pat");
		pat.setSlogan("Pat runs");
		pat.setImage("https://i.imgur.com/Pat.png");
		pat.setTotalDistance(8000);
		CoupleNew c = plan(me, pat, type, 2, target, gmtIn(endsIn));
		pat.setCoupleSerialNo(c.getSerialNo());
		return c;
	}

	/** The plan's screen, opened from the home tab's plan card once the partner is shown there. */
	private static C_CoupleStatus statusScreen() {
		// The partner's name on the home card shows the plan has loaded; the status button is
		// found by its drawable.
		runnii_main m = MainTestHost.home();
		waitFor("the partner", () -> textWith(frame(m), "Pat") != null);
		click(drawnWith(frame(m), R.drawable.bg_status_btn));
		C_CoupleStatus s = Host.follow(m, C_CoupleStatus.class);
		waitFor("the partner's name", () -> text(s.findViewById(R.id.content_frame2), "Pat") != null);
		// A plan with no entries shows intro text instead of a timeline adapter, so either
		// condition counts as loaded.
		waitFor("the timeline", () -> ((ListView) s.findViewById(R.id.listView)).getAdapter() != null
				|| ((TextView) s.findViewById(R.id.intro)).getText().length() > 1);
		return s;
	}

	/**
	 * Builds the row through the adapter with no recycled view, so any position can be inspected
	 * whether or not it is on screen.
	 */
	private static View rowView(C_CoupleStatus s, int position) {
		ListView list = s.findViewById(R.id.listView);
		return list.getAdapter().getView(position, null, list);
	}

	private static String textOf(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theSummaryShowsBothDistancesKcalAndProgressAgainstTheTarget() {
		// Against the 10000 target, 4000 gives "40 %" and 2500 gives "25 %"; the target itself is
		// shown as "10K".
		CoupleNew c = running(1, 10000, 3 * DAY);
		c.setDistanceA(4000);
		c.setDistanceB(2500);
		c.setCaloriesA(300);
		c.setCaloriesB(180);
		C_CoupleStatus s = statusScreen();
		View summary = s.findViewById(R.id.content_frame);
		for (String t : new String[] { "4.0 km", "2.5 km", "300 kcal", "180 kcal", "40 %", "25 %", "10K" })
			assertNotNull(t, text(summary, t));
		assertNotNull(text(s.findViewById(R.id.content_frame2), "Pat runs"));
		assertEquals(s.getString(R.string.cont_couple_intr), ((TextView) s.findViewById(R.id.intro)).getText().toString());
	}

	@Test
	public void theTimelineShowsBothRunnersEntriesAndOpensPicturesTheMapAndThePartner() {
		CoupleNew c = running(1, 5000, 3 * DAY);
		// Four entries, oldest first: a text from the partner, sticker "21" from this runner, a
		// picture from the partner, and a run with a location from this runner.
		entry(db, c, pat, "Go!", null, null, "0", gmtIn(-3 * 3600 * 1000L));
		entry(db, c, me, null, "21", null, "0", gmtIn(-2 * 3600 * 1000L));
		entry(db, c, pat, null, null, "https://i.imgur.com/shoes.png", "0", gmtIn(-3600 * 1000L));
		entry(db, c, me, "5.2,310,00:30:00", "0", null, "25.03,121.56", gmtIn(-60 * 1000L));
		C_CoupleStatus s = statusScreen();
		ListView list = s.findViewById(R.id.listView);
		assertEquals(4, list.getAdapter().getCount());
		// The partner's text goes in the guest fields with two newlines added, and the host name
		// field holds a single space.
		assertEquals("Go!\n\n", textOf(rowView(s, 0), R.id.guesttext));
		assertEquals(" ", textOf(rowView(s, 0), R.id.hosttname));
		assertEquals("5.2", textOf(rowView(s, 3), R.id.hostdist));
		// The run text "5.2,310,00:30:00" is split at commas: the distance goes to hostdist, the
		// kcal and duration to hostword.
		assertEquals(lang.calorie2couple(1) + ":310\n" + lang.duration2couple(1) + ":00:30:00",
				textOf(rowView(s, 3), R.id.hostword));
		assertTrue(textOf(rowView(s, 3), R.id.hosttname).matches("\\d+/\\d+ \\d\\d:\\d\\d"));

		// The picture row opens a dialog; the located run row opens the map, carrying the
		// partner's id and picture.
		tapRow(list, 2);
		assertNotNull(dialog().findViewById(R.id.img));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tapRow(list, 3);
		Intent map = opened(s, C_CoupleMap.class);
		assertEquals(pat.getSerialNo(), map.getIntExtra("guestid", 0));
		assertEquals("https://i.imgur.com/Pat.png", map.getStringExtra("g_img"));
		click(s.getActionBar().getCustomView().findViewById(R.id.go));
		opened(s, C_CoupleMap.class);

		// The partner's profile is opened by the empty-text button laid last over the picture in
		// content_frame2.
		ViewGroupFinder profile = new ViewGroupFinder(s.findViewById(R.id.content_frame2));
		click(profile.lastButton());
		Intent p = opened(s, Profile_friend.class);
		assertEquals(pat.getSerialNo(), p.getIntExtra("id", 0));
		assertEquals("Pat", db.gson.fromJson(p.getStringExtra("account"), Account.class).getName());
	}

	/** The last Button a frame holds (the hit area laid over the partner's picture is added last). */
	private static class ViewGroupFinder {
		private final android.view.ViewGroup group;

		ViewGroupFinder(View v) {
			group = (android.view.ViewGroup) v;
		}

		/**
		 * Walks direct children from last to first and returns the first Button with no text, or
		 * null if there is none.
		 */
		View lastButton() {
			for (int i = group.getChildCount() - 1; i >= 0; i--)
				if (group.getChildAt(i) instanceof android.widget.Button
						&& ((android.widget.Button) group.getChildAt(i)).getText().length() == 0)
					return group.getChildAt(i);
			return null;
		}
	}

	/**
	 * Opens the chat dialog, types the words and sends them with button2.
	 */
	private static void sendText(C_CoupleStatus s, String words) {
		click(s, R.id.chat);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.input)).setText(words);
		click(d.findViewById(R.id.button2));
	}

	@Test
	public void aTextIsPostedToTheTimelineAndThePartnerIsToldButARandomPartnerNeedsPower() {
		CoupleNew c = running(1, 5000, 3 * DAY);
		C_CoupleStatus s = statusScreen();
		sendText(s, "Keep going; 5k!");
		waitFor("the text in the timeline", () -> ((ListView) s.findViewById(R.id.listView)).getAdapter() != null
				&& ((ListView) s.findViewById(R.id.listView)).getAdapter().getCount() == 1);
		CoupleInfo sent = timeline(db, c).get(0);
		// The semicolon is dropped from the typed "Keep going; 5k!" before storing, and the entry
		// gets location "0" since it is not a run.
		assertEquals("Keep going 5k!", sent.getText());
		assertEquals(me.getSerialNo(), sent.getAccountSerialNo());
		assertEquals("0", sent.getLocation());
		assertEquals("Keep going 5k!\n\n", textOf(rowView(s, 0), R.id.hosttext));
		waitFor("the partner told", () -> "push,2,0.0".equals(lastMessage(db, pat.getSerialNo())));

		// For the type-2 plan with 269000 power, the chat button shows the power notice instead of
		// the input, and nothing is posted.
		CoupleNew r = running(2, 5000, 3 * DAY);
		me.setRunniiPower(269000);
		C_CoupleStatus s2 = statusScreen();
		click(s2, R.id.chat);
		assertEquals(lang.runniipower(1), ((TextView) dialog().findViewById(R.id.title)).getText().toString());
		assertTrue(timeline(db, r).isEmpty());
	}

	@Test
	public void onlyUnlockedStickersAreSentAndMarkedForThePartner() {
		CoupleNew c = running(1, 5000, 3 * DAY);
		// With this record, the second set's grid (bg1) is expected to let cell 5 through and
		// refuse cell 6.
		me.setChartletAuthority("100");
		C_CoupleStatus s = statusScreen();
		click(s, R.id.sticker);
		Dialog d = dialog();
		GridView second = d.findViewById(R.id.bg1);
		assertEquals(18, second.getAdapter().getCount());
		Host.run(() -> second.performItemClick(null, 6, 6));
		// A locked cell only toasts and leaves the dialog open; an unlocked one sends and closes
		// it.
		assertEquals(s.getString(R.string.show_lock), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		Host.run(() -> second.performItemClick(null, 5, 5));
		assertTrue(!d.isShowing());
		waitFor("the sticker sent", () -> CoupleEndpoints.couple(db, c.getSerialNo()).getPushIndex() == 26);
		CoupleNew kept = CoupleEndpoints.couple(db, c.getSerialNo());
		// After sending, side A's flag is false and side B's true, marking the sticker for the
		// partner; the plan's push index and the timeline entry both carry "26".
		assertEquals(Boolean.FALSE, kept.getStatusA());
		assertEquals(Boolean.TRUE, kept.getStatusB());
		waitFor("the timeline", () -> timeline(db, c).size() == 1);
		assertEquals("26", timeline(db, c).get(0).getCharletUrl());
		waitFor("the partner told", () -> "push,2,0.0".equals(lastMessage(db, pat.getSerialNo())));
	}

	@Test
	public void aPhotoFromTheCameraOrTheGalleryIsCroppedUploadedAndPosted() throws Exception {
		CoupleNew c = running(1, 5000, 3 * DAY);
		C_CoupleStatus s = statusScreen();
		// In the photo dialog, button1 takes the camera path and button2 the gallery path; both go
		// through cropping before upload.
		click(s, R.id.camera);
		click(dialog().findViewById(R.id.button1));
		takePhoto(s, Color.RED);
		Host.crop(s);
		waitFor("the photo posted", () -> timeline(db, c).size() == 1);
		String link = timeline(db, c).get(0).getImageUrl();
		// Uploads are kept by the last path segment of their URL; the cropped camera photo is
		// stored 300 pixels wide.
		byte[] png = ImageHost.images.get(link.substring(link.lastIndexOf('/') + 1));
		assertEquals(300, android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		waitFor("the partner told", () -> "push,2,0.0".equals(lastMessage(db, pat.getSerialNo())));

		click(s, R.id.camera);
		click(dialog().findViewById(R.id.button2));
		Host.pick(s, Host.photo(new File(s.getCacheDir(), "blue.png"), Color.BLUE, 640, 480));
		Host.crop(s);
		waitFor("the second photo posted", () -> timeline(db, c).size() == 2);
		assertTrue(timeline(db, c).get(1).getImageUrl().startsWith("https://i.imgur.com/"));
	}

	@Test
	public void aTreadmillRunIsPhotographedAndAddsItsDistance() throws Exception {
		CoupleNew c = running(1, 5000, 3 * DAY);
		c.setDistanceA(1000);
		C_CoupleStatus s = statusScreen();
		click(s, R.id.button1);
		Dialog d = dialog();
		// Submitting with no distance toasts show_dist; with a distance but no photo it toasts
		// show_img. Only with both does it go through.
		click(d.findViewById(R.id.btn2));
		assertEquals(s.getString(R.string.show_dist), ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.dist)).setText("3000");
		click(d.findViewById(R.id.btn2));
		assertEquals(s.getString(R.string.show_img), ShadowToast.getTextOfLatestToast());
		click(d.findViewById(R.id.pic4));
		takePhoto(s, Color.GREEN);
		Host.crop(s);
		waitFor("the preview", () -> ((android.widget.ImageView) d.findViewById(R.id.pic3)).getDrawable() != null);
		click(d.findViewById(R.id.btn2));
		opens(s, runnii_main.class);
		// The entered 3000 is added to the 1000 already run, giving 4000 on side A.
		waitFor("the distance added", () -> CoupleEndpoints.couple(db, c.getSerialNo()).getDistanceA() == 4000);
		waitFor("the photo posted", () -> timeline(db, c).size() == 1);
		assertTrue(timeline(db, c).get(0).getImageUrl().startsWith("https://i.imgur.com/"));
		waitFor("the partner told", () -> "push,2,0.0".equals(lastMessage(db, pat.getSerialNo())));
	}

	@Test
	public void theRulesTheFoldingSummaryAndBack() {
		running(1, 5000, 3 * DAY).setDistanceB(100);
		C_CoupleStatus s = statusScreen();
		// An unread count is seeded so the back step can be seen to reset it to 0.
		prefs("db_runnii").edit().putInt("unread", 2).commit();
		click(text(s.findViewById(R.id.content_frame2), lang.intr(1)));
		assertEquals(lang.intr2(1), ((TextView) dialog().findViewById(R.id.content)).getText().toString());
		View panel = s.findViewById(R.id.content_frame);
		// The panel's open top margin is kept to check that folding lowers it and tapping the
		// panel restores it exactly.
		int open = ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin;
		View fold = s.getActionBar().getCustomView().findViewById(R.id.go2);
		click(fold);
		waitFor("the summary folded", () -> ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin < open);
		assertEquals(R.drawable.btn_expand, MainTestHost.background(fold));
		click(panel);
		waitFor("the summary open", () -> ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin == open);
		assertEquals(R.drawable.btn_collapse, MainTestHost.background(fold));
		click(s.getActionBar().getCustomView().findViewById(R.id.back));
		opened(s, runnii_main.class);
		assertEquals(0, prefs("db_runnii").getInt("unread", -1));
	}

	@Test
	public void aLazyPartnerCanBeLeftInTheLastDays() {
		CoupleNew c = running(2, 5000, 2 * DAY);
		C_CoupleStatus s = statusScreen();
		View frame2 = s.findViewById(R.id.content_frame2);
		waitFor("the quit button", () -> text(frame2, s.getString(R.string.btn_quit)) != null);
		click(text(frame2, s.getString(R.string.btn_quit)));
		Dialog d = dialog();
		assertEquals("Pat" + lang.quit(1), ((TextView) d.findViewById(R.id.title)).getText().toString());
		click(d.findViewById(R.id.button1));
		opened(s, C_CoupleResult.class);
		// Confirming the quit moves the plan's end date to today, so daysTo gives 0.
		waitFor("the plan ended", () -> daysTo(CoupleEndpoints.couple(db, c.getSerialNo()).getEndDate()) == 0);
	}

	@Test
	public void theMapMarksEachLocatedRunAndCentresOnEitherRunner() {
		CoupleNew c = running(1, 5000, 3 * DAY);
		// The picture is the text "null", yet the map must still show a bitmap for the partner.
		pat.setImage("null");
		entry(db, c, me, "5.0,300,00:30:00", "0", null, "25.00,121.50", gmtIn(-2 * DAY));
		entry(db, c, pat, "Hi", null, null, "0", gmtIn(-DAY));
		entry(db, c, pat, "3.0,200,00:20:00", "0", null, "25.10,121.40", gmtIn(-3600 * 1000L));
		entry(db, c, me, "4.0,250,00:25:00", "0", null, "25.02,121.52", gmtIn(-60 * 1000L));
		C_CoupleStatus s = statusScreen();
		click(s.getActionBar().getCustomView().findViewById(R.id.go));
		C_CoupleMap map = Host.follow(s, C_CoupleMap.class);
		GoogleMap g = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// Five markers are expected: the self and partner icons, a marker at this runner's latest
		// run (25.02), and the self and partner talk bubbles.
		waitFor("the markers", () -> g.getMarkers().size() == 5);
		List<MarkerOptions> marks = g.getMarkers();
		assertEquals(R.drawable.location_self, marks.get(0).getIcon().getResourceId());
		assertEquals(R.drawable.location_partner, marks.get(1).getIcon().getResourceId());
		assertEquals(25.02, marks.get(2).getPosition().latitude, 1e-9);
		assertEquals(R.drawable.map_bubbletalk_self_eng, marks.get(3).getIcon().getResourceId());
		assertEquals(R.drawable.map_bubbletalk_partner_eng, marks.get(4).getIcon().getResourceId());
		View top = frame(map);
		assertNotNull(text(top, lang.distance(1) + ": 15.0 km"));
		// The first view centres between the two latest runs: (25.02 + 25.10) / 2 = 25.06 and
		// (121.52 + 121.40) / 2 = 121.46.
		assertEquals(25.06, g.getCameraPosition().target.latitude, 1e-9);
		assertEquals(121.46, g.getCameraPosition().target.longitude, 1e-9);
		android.view.ViewGroup f = (android.view.ViewGroup) top;
		// Child 2 of the top frame centres on this runner's latest run at zoom 12; child 3 centres
		// on the partner's.
		click(f.getChildAt(2));
		assertEquals(25.02, g.getCameraPosition().target.latitude, 1e-9);
		assertEquals(12, g.getCameraPosition().zoom, 0);
		click(f.getChildAt(3));
		assertEquals(25.10, g.getCameraPosition().target.latitude, 1e-9);
		android.graphics.drawable.Drawable picture = ((android.widget.ImageView) f.getChildAt(6)).getDrawable();
		assertNotNull("the partner's picture", ((android.graphics.drawable.BitmapDrawable) picture).getBitmap());
		click(map.getActionBar().getCustomView().findViewById(R.id.back));
		assertTrue(map.isFinishing());
	}
}
