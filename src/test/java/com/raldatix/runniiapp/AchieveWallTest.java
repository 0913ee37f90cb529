/*
 * Robolectric tests for three screens, each backed by the replacement store that Host.start
 * returns: the watermark editor, the sticker sets, and the medal wall. Each test signs an account
 * in with Host.signedIn and then seeds what it needs, either as JSON rows in Db tables or as
 * fields on the account. It then launches the activity and uses waitFor to poll until the
 * asynchronous loads show up in the views. The editor test decodes the PNG stored in shared
 * preferences and checks chosen pixels. The other two tests check the views and the account record
 * that the replacement endpoints hold.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.texts;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldatix.bean.Account;
import com.raldatix.bean.Mission;
import com.raldatix.bean.RunningInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import replacement.AccountEndpoints;
import replacement.Db;

/** The watermark editor, the sticker sets and the medal wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AchieveWallTest {
	/**
	 * Set fresh by setUp before each test; medal() and the medal-wall test write rows into its
	 * tables.
	 */
	private Db db;

	@Before
	public void setUp() {
		db = Host.start();
	}

	/**
	 * GridView only creates child views after layout, so this waits until a child exists at the
	 * position. Otherwise getChildAt would return null. The child index matches the adapter
	 * position only while the grid is scrolled to its top.
	 */
	private static void tap(GridView grid, int position) {
		waitFor("cell " + position, () -> grid.getChildCount() > position);
		// The position doubles as the row id; Host.run carries out the click through the Host
		// helper.
		Host.run(() -> grid.performItemClick(grid.getChildAt(position), position, position));
	}

	@Test
	public void aRunsFiguresAndAStickerArePutOverThePhotoAndKept() throws Exception {
		Account a = Host.signedIn();
		// Gson parses the single-quoted JSON leniently; the run's identification is the signed-in
		// account's serial, so the saved result belongs to that runner.
		RunningInfo r = AchieveTest.GSON.fromJson("{'id':{'identification':" + a.getSerialNo()
				+ ",'times':'2015-06-01 10:30:00'},'endLoc':'25.03,121.56','calories':420,'duration':1740,"
				+ "'distance':5230}", RunningInfo.class);
		// The editor receives the whole run as JSON in the "running" extra.
		WatermarkEditActivity editor = Host.launch(WatermarkEditActivity.class,
				new Intent().putExtra("running", AchieveTest.GSON.toJson(r)));
		// A photo of one flat colour, so any pixel that differs from it later must have been drawn
		// over it.
		int plain = Color.rgb(40, 40, 160);
		AchieveTest.pickAndCrop(editor, AchieveTest.photo(plain));

		// Cell 0 of the theme grid is the theme the pixel check below calls theme 1.
		tap((GridView) editor.findViewById(R.id.gridview_theme), 0);
		click(editor, R.id.thumbnailTab);
		GridView stickers = (GridView) editor.findViewById(R.id.gridview_thumbnail);
		// First wait for the adapter to hold the three stickers served by the replacement backend,
		// then for the first cell's image to have a drawable, so the tap hits a loaded sticker.
		waitFor("the server's stickers", () -> stickers.getAdapter() != null && stickers.getAdapter().getCount() == 3);
		waitFor("the stickers loaded", () -> stickers.getChildCount() == 3 && stickers.getChildAt(0)
				.findViewById(R.id.image) != null && ((android.widget.ImageView) stickers.getChildAt(0)
						.findViewById(R.id.image)).getDrawable() != null);
		tap(stickers, 0);
		// The save button sits in the action bar's custom view; a frame is drawn afterwards so the
		// result gets composed.
		click(editor.getActionBar().getCustomView().findViewById(R.id.go));
		AchieveTest.drawFrame(editor);

		assertTrue(editor.isFinishing());
		// The composed picture is kept as Base64 text under the key "edit_pic" in the "edit_pic"
		// preferences; decoding reverses that.
		String kept = context().getSharedPreferences("edit_pic", 0).getString("edit_pic", null);
		byte[] png = Base64.decode(kept, Base64.DEFAULT);
		Bitmap made = BitmapFactory.decodeByteArray(png, 0, png.length);
		int w = made.getWidth(), h = made.getHeight();
		assertEquals(w, h);
		// the sticker lies in the middle, the run's distance badge lower left (theme 1), the photo elsewhere
		assertNotEquals(plain, made.getPixel(w / 2, h / 2));
		// Coordinates are given on a 600-unit scale so they follow the output size, e.g. a
		// 1200-pixel square gives the point (260, 880).
		assertNotEquals(plain, made.getPixel(w * 130 / 600, h * 440 / 600));
		// Allows a drift of up to 10 per channel, since resampling may shift the flat colour
		// slightly.
		assertNear(plain, made.getPixel(w * 9 / 10, h / 3), 10);
	}

	/**
	 * Compares red, green and blue separately and ignores alpha; e.g. (40,40,160) against
	 * (45,38,170) passes with a tolerance of 10. The failure message is the pixel in hex.
	 */
	private static void assertNear(int colour, int pixel, int tolerance) {
		assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(colour) - Color.red(pixel)) <= tolerance
				&& Math.abs(Color.green(colour) - Color.green(pixel)) <= tolerance
				&& Math.abs(Color.blue(colour) - Color.blue(pixel)) <= tolerance);
	}

	@Test
	public void theStickerSetsOpenLockedAndUnlockedByTheAccountsRecord() {
		Account a = Host.signedIn();
		// The record is set on the account before the list launches, and the list is expected to
		// copy it into the "sticker" preference.
		a.setChartletAuthority("700");
		Sticker_List sets = Host.launch(Sticker_List.class, new Intent());
		waitFor("the account's sticker record",
				() -> "700".equals(context().getSharedPreferences("db_runnii", 0).getString("sticker", null)));
		ListView list = (ListView) sets.findViewById(R.id.listView);
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(texts(list).contains("Bad Bear"));
		// Tapping row 1 must open Sticker_content with "items" set to 2, so row indices and set
		// numbers are offset by one.
		Host.run(() -> list.performItemClick(list.getChildAt(1), 1, 1));
		Intent open = Host.started(sets);
		assertEquals(Sticker_content.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("items", -1));

		// '7': the first row of this set fully unlocked (9), the second in part (6 of 9)
		Sticker_content set = Host.launch(Sticker_content.class, open);
		assertTrue(texts(set.findViewById(R.id.frameLayout1)).contains("Bad Bear"));
		GridView grid = (GridView) set.findViewById(R.id.main_page_gridview);
		// Indices 0–8 form the first row and 9–17 the second; with six of the second row unlocked,
		// 14 is the last open cell and 15 the first locked one.
		assertEquals(18, grid.getAdapter().getCount());
		tap(grid, 14);
		Dialog sticker = dialog();
		assertTrue(sticker.findViewById(R.id.img) != null);
		// The sticker dialog is closed before the next tap, so dialog() then returns the lock
		// dialog.
		click(sticker.findViewById(R.id.button1));
		tap(grid, 15);
		Dialog lock = dialog();
		assertEquals(set.getString(R.string.title_sticklock), ((TextView) lock.findViewById(R.id.title)).getText());
		assertTrue(((TextView) lock.findViewById(R.id.text1)).getText().toString()
				.contains(set.getString(R.string.mission_1)));
	}

	/**
	 * Builds a medal row with a fixed duration of 3725 and an image URL that ends in the type,
	 * then adds it to the "medal" table. The title is spliced between single quotes, so it must
	 * not contain one.
	 */
	private JsonObject medal(Account a, int missionNo, int type, String title, int distance, String times,
			String record) {
		JsonObject m = db.gson.fromJson("{'accountSerialNo':" + a.getSerialNo() + ",'missionNo':" + missionNo
				+ ",'type':" + type + ",'title':'" + title + "','distance':" + distance + ",'duration':3725,'times':'"
				+ times + "','record':'" + record + "','imageUrl':'https://i.imgur.com/medal" + type + ".png'}",
				JsonObject.class);
		db.table("medal", JsonObject.class).add(m);
		return m;
	}

	/** The user taps a tab (under Robolectric the indicators are not in the tab widget: the host switches). */
	private static void openTab(A_ActivityMedalList wall, int tab) {
		TabHost host = (TabHost) wall.findViewById(android.R.id.tabhost);
		Host.run(() -> host.setCurrentTab(tab));
	}

	@Test
	public void theMedalWallShowsEachTabsMedalsAndAMedalBecomesTheAccountsPicture() {
		Account a = Host.signedIn();
		// The same number links the added mission to the medal created for it below.
		int missionNo = 9812;
		// The list returned is the table itself; adding to it seeds the mission, and the finally
		// block removes it again so the row does not outlive this test.
		List<Mission> missions = db.table("mission", Mission.class);
		Mission marathon = db.gson.fromJson("{'missionNo':" + missionNo + ",'missionName':'City Marathon','type':1,"
				+ "'startDate':'2015-05-01 00:00:00','endDate':'2015-05-04 00:00:00'}", Mission.class);
		missions.add(marathon);
		try {
			// Two medals under mission 1 are expected on the first tab, the mission-2 medal on the
			// second, and the new mission's medal on the third.
			medal(a, 1, 9, "March distance", 120000, "2015-03-15 12:00:00", "120");
			medal(a, 1, 8, "Active March", 0, "2015-03-15 12:00:00", "21");
			medal(a, 2, 1, "Spring 10K", 10000, "2015-04-12 12:00:00", "1/1");
			medal(a, missionNo, 3, "City Marathon", 42195, "2015-05-03 12:00:00", "1/1");
			A_ActivityMedalList wall = Host.launch(A_ActivityMedalList.class,
					new Intent().putExtra("id", a.getSerialNo()));
			View page = wall.findViewById(R.id.realtabcontent);

			waitFor("the season medals", () -> texts(page).contains("Active March"));
			assertTrue(texts(page).contains("March distance"));
			assertFalse(texts(page).contains("Spring 10K"));
			GridView season = (GridView) page.findViewById(R.id.main_page_gridview);
			assertEquals(3, season.getAdapter().getCount());
			// Relies on texts() listing the cells in grid order, so the index of the title is the
			// cell position.
			int monthly = texts(season).indexOf("March distance");
			tap(season, monthly);
			List<String> shown = texts(dialog().getWindow().getDecorView());
			assertTrue(shown.toString(), shown.contains(wall.getString(R.string.title_my_record)));
			// The record "120" is expected as "120.0 KM", and the medal's month in the "yyyy/MM"
			// form.
			assertTrue(shown.toString(), shown.contains("120.0 KM"));
			assertTrue(shown.toString(), shown.contains("2015/03"));
			click(dialog().findViewById(R.id.back));

			openTab(wall, 1);
			waitFor("the event medals", () -> texts(wall.findViewById(R.id.realtabcontent)).contains("Spring 10K"));
			assertFalse(texts(wall.findViewById(R.id.realtabcontent)).contains("March distance"));

			openTab(wall, 2);
			// Looked up from the activity root, because the third tab's page replaces the content
			// that page pointed to.
			GridView marathons = (GridView) wall.findViewById(R.id.main_page_gridview);
			assertEquals(3, marathons.getAdapter().getCount());
			assertTrue(texts(marathons).contains("City Marathon"));
			tap(marathons, 0);
			waitFor("the medal's dialog", () -> dialog() != null && dialog().isShowing()
					&& texts(dialog().getWindow().getDecorView()).contains("City Marathon"));
			assertTrue(texts(dialog().getWindow().getDecorView()).contains("2015/05/03"));
			// The change button should make the account's picture the imageUrl that medal() built
			// for type 3.
			click(dialog().findViewById(R.id.change));
			waitFor("the account's new picture", () -> "https://i.imgur.com/medal3.png"
					.equals(AccountEndpoints.account(db, a.getSerialNo()).getImage()));
		} finally {
			missions.remove(marathon);
		}
	}
}
