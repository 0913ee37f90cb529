/*
 * Robolectric tests for the activities, photos, calendar and more tabs of the main screen. Each
 * test signs a user in through user(), seeds rows into the replacement Db tables or into shared
 * preferences, opens the main screen and switches tab through tab(). It then clicks rows or
 * buttons and checks the started intent through opened(), or checks dialogs, toasts and drawable
 * backgrounds. The static nextPhoto counter keeps achievement numbers apart across tests. Tests
 * that add rows with fixed numbers remove them again in finally blocks.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static com.raldatix.runniiapp.MainTestHost.background;
import static com.raldatix.runniiapp.MainTestHost.drawnWith;
import static com.raldatix.runniiapp.MainTestHost.home;
import static com.raldatix.runniiapp.MainTestHost.main;
import static com.raldatix.runniiapp.MainTestHost.opened;
import static com.raldatix.runniiapp.Host.prefs;
import static com.raldatix.runniiapp.MainTestHost.text;
import static com.raldatix.runniiapp.MainTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatix.bean.Account;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.Coupon;
import com.raldatix.bean.FriendList;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.RunningInfo;
import com.raldatix.lookuptable.Lang;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;

import replacement.AccountEndpoints;
import replacement.Db;

/** The activities, photos, calendar and more tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Used only to build the expected calendar title.
	 */
	private static final Lang lang = new Lang();
	/**
	 * Set before each test. Tests seed its tables before opening a screen, so what the screens
	 * load comes from these rows.
	 */
	private Db db;

	@Before
	public void setUp() {
		db = Host.start();
	}

	/**
	 * Waits for the home tab through home() before switching, and switches on the main thread
	 * through Host.run. Indexes used here: 1 activities, 2 photos, 3 calendar, 4 more.
	 */
	private static runnii_main tab(int index) {
		runnii_main m = home();
		FragmentTabHost tabs = m.findViewById(android.R.id.tabhost);
		Host.run(() -> tabs.setCurrentTab(index));
		return m;
	}

	/** A view of the tab shown. */
	private static View view(Activity m, int id) {
		// Searches inside the tab content only, because ids repeat: the new-missions test finds
		// the tab bar's frameLayout1 on the whole activity, while the calendar tests mean the one
		// inside the tab.
		return m.findViewById(R.id.realtabcontent).findViewById(id);
	}

	/**
	 * Builds a fresh row view from the adapter and passes the position as both position and id, as
	 * a tap on that row would.
	 */
	private static void item(ListView list, int position) {
		Host.run(() -> list.performItemClick(list.getAdapter().getView(position, null, list), position, position));
	}

	// ------------------------------------------------------------------ activities

	@Test
	public void theCategoryRowsOpenTheirMissionLists() {
		// Six rows with no cached vendor; each row's type extra comes from the table below, and
		// the holder account is always 0.
		user();
		runnii_main m = tab(1);
		ListView rows = (ListView) view(m, R.id.listView);
		assertEquals(6, rows.getAdapter().getCount());
		// Row order to type extra: for example, row 2 opens the list with type 4 and row 4 with
		// type 2.
		int[] types = { 0, 1, 4, 3, 2, 5 };
		for (int row = 0; row < 6; row++) {
			item(rows, row);
			Intent list = opened(m, A_Acitvity_List.class);
			assertEquals("row " + row, types[row], list.getIntExtra("type", -1));
			assertEquals(0, list.getIntExtra("holder_account", -1));
		}
	}

	/**
	 * A cached vendor adds a seventh row at the top, so every category row shifts down by one: row
	 * 1 now opens type 0 and row 6 opens type 5.
	 */
	@Test
	public void theCachedVendorLeadsTheRowsAndOpensItsPage() {
		user();
		// The cached vendor JSON uses single quotes. The vendor extra checked below uses double
		// quotes, so the page gets the vendor serialized again and not this text.
		prefs("db_runnii").edit().putString("topvendor", "{'vendorNo':101,'name':'Old name'}").commit();
		runnii_main m = tab(1);
		ListView rows = (ListView) view(m, R.id.listView);
		assertEquals(7, rows.getAdapter().getCount());
		// The app replaces the cached name with the server's, so the click below uses the
		// refreshed vendor.
		waitFor("the vendor refreshed", () -> prefs("db_runnii").getString("topvendor", "").contains("Riverside Runners"));
		item(rows, 0);
		assertTrue(opened(m, A_ActivityVendor_page.class).getStringExtra("vendor").contains("\"vendorNo\":101"));
		item(rows, 1);
		assertEquals(0, opened(m, A_Acitvity_List.class).getIntExtra("type", -1));
		item(rows, 6);
		assertEquals(5, opened(m, A_Acitvity_List.class).getIntExtra("type", -1));
	}

	@Test
	public void theSearchButtonOpensTheMissionSearch() {
		user();
		runnii_main m = tab(1);
		// The same custom action-bar button is used on the photos tab, where it has a different
		// drawable and target.
		Button go = m.getActionBar().getCustomView().findViewById(R.id.go);
		assertEquals(R.drawable.btn_search_icon_w, background(go));
		click(go);
		opened(m, A_Acitvity_Search.class);
	}

	/**
	 * The mission2 and mission3 preferences hold the server's counts. Rows 1 and 4 are marked new
	 * until the loc_ copies equal those counts.
	 */
	@Test
	public void newMissionsMarkTheTabAndTheRowUntilTheirListIsSeen() {
		user();
		// as AccountInfo left them: two new missions and a news item on the server, none seen yet
		prefs("db_runnii").edit().putInt("mission2", 2).putInt("mission3", 1).commit();
		runnii_main m = home();
		FragmentTabHost tabs = m.findViewById(android.R.id.tabhost);
		// The tab bar's badge is the second child of frameLayout1, looked up on the whole activity
		// rather than in the tab.
		View dot = ((ViewGroup) m.findViewById(R.id.frameLayout1)).getChildAt(1);
		assertEquals(R.drawable.red_note, background(dot));
		Host.run(() -> tabs.setCurrentTab(1));
		ListView rows = (ListView) view(m, R.id.listView);
		assertEquals(R.drawable.index_new, background(rows.getAdapter().getView(1, null, rows).findViewById(R.id.index)));
		assertEquals(R.drawable.noimg, background(rows.getAdapter().getView(2, null, rows).findViewById(R.id.index)));
		assertEquals(R.drawable.index_new, background(rows.getAdapter().getView(4, null, rows).findViewById(R.id.index)));
		// Opening row 1 copies mission2's count, 2, into loc_mission2.
		item(rows, 1);
		assertEquals(2, prefs("db_runnii").getInt("loc_mission2", -1));
		// Row 4 opens type 2 and copies mission3's count, 1, into loc_mission3.
		item(rows, 4);
		assertEquals(2, opened(m, A_Acitvity_List.class).getIntExtra("type", -1));
		assertEquals(1, prefs("db_runnii").getInt("loc_mission3", -1));
		// Leaving the tab and coming back rebuilds the list, so the row marks are read again from
		// the stored counts.
		Host.run(() -> tabs.setCurrentTab(0));
		Host.run(() -> tabs.setCurrentTab(1));
		waitFor("the note cleared", () -> background(dot) == R.drawable.noimg);
		ListView again = (ListView) view(m, R.id.listView);
		assertEquals(R.drawable.noimg, background(again.getAdapter().getView(1, null, again).findViewById(R.id.index)));
		assertEquals(R.drawable.noimg, background(again.getAdapter().getView(4, null, again).findViewById(R.id.index)));
	}

	// ------------------------------------------------------------------ photos

	private Achievements photo(Account owner, int number, int type, boolean open, long at) {
		// The id is composite: owner serial plus the time formatted with Db.DATE. The authority
		// flag is the photo's public setting.
		JsonObject j = new JsonObject();
		JsonObject id = new JsonObject();
		id.addProperty("accountSerialNo", owner.getSerialNo());
		id.addProperty("times", new SimpleDateFormat(Db.DATE).format(new java.util.Date(at)));
		j.add("id", id);
		j.addProperty("achievementNo", number);
		j.addProperty("type", type);
		j.addProperty("title", "Photo " + number);
		j.addProperty("distance", 5300);
		j.addProperty("imageUrl", "https://i.imgur.com/photo" + number + ".png");
		j.addProperty("authority", open);
		// Parsed with the Db's own Gson so the date text reads back the way the replacement stores
		// it.
		Achievements a = db.gson.fromJson(j, Achievements.class);
		db.table("achievements", Achievements.class).add(a);
		return a;
	}

	/**
	 * Counts up from 800000 for the whole test run, so photos from different tests never share a
	 * number. The explore test uses its own fixed range near 899999 instead.
	 */
	private static int nextPhoto = 800000;

	/**
	 * Reads the adapter's private achieveList by reflection and keeps only the first getCount()
	 * entries, in shown order.
	 */
	private static List<Integer> shown(GridView grid) {
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(((Achievements) ((ArrayList<?>) ReflectionHelpers.getField(grid.getAdapter(), "achieveList")).get(i))
					.getAchievementNo());
		}
		return out;
	}

	/** The photos tab, its first (followed runners') list loaded. */
	private static runnii_main photos() {
		// The followed runners' list is the one loaded when the tab opens. The wait ends once the
		// grid has an adapter.
		runnii_main m = tab(2);
		GridView grid = (GridView) view(m, R.id.main_page_gridview);
		waitFor("the followed runners' photos", () -> grid.getAdapter() != null);
		return m;
	}

	/** The user scrolls the grid to its end and lets it rest there. */
	private static void scrollToEnd(GridView grid) {
		// Selecting the last cell alone does not reach the grid's end logic. The grid is measured
		// and laid out at 480 by 800 so it has real child positions, then its scroll listener is
		// told the scroll went idle.
		Host.run(() -> grid.setSelection(grid.getAdapter().getCount() - 1));
		Host.settle();
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(grid, "mOnScrollListener");
		if (l != null) l.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.idle();
	}

	/**
	 * Forty public photos from one owner, one minute apart, numbered from 899999 down as they get
	 * older. They start an hour ahead of now, so they come before any other photo.
	 */
	@Test
	public void exploreShowsPublicPhotosPageByPageWithoutRepeats() {
		Account a = user();
		Account owner = Host.newAccount();
		long base = System.currentTimeMillis() + 3600 * 1000L;
		List<Integer> open = new ArrayList<>();
		List<Achievements> made = new ArrayList<>();
		try {
			for (int i = 0; i < 40; i++) {
				// i % 6 == 0 holds for i = 0, 6, ..., 36: seven photos of type 4, which explore
				// must leave out, leaving 33 expected in open.
				int type = i % 6 == 0 ? 4 : 1;
				// the newest first: the highest number
				Achievements p = photo(owner, 899999 - i, type, true, base - i * 60000L);
				made.add(p);
				if (type != 4) open.add(p.getAchievementNo());
			}
			// A private photo with the newest time, which explore must not show.
			photo(owner, 899999 - 40, 1, false, base);
			runnii_main m = photos();
			// btn1 switches the grid from the followed runners' list to explore.
			click(view(m, R.id.btn1));
			GridView grid = (GridView) view(m, R.id.main_page_gridview);
			waitFor("the first page", () -> grid.getAdapter() != null && shown(grid).contains(open.get(0)));
			// The first page holds the 30 newest public photos in time order; the remaining 3 come
			// after the scroll.
			assertEquals(open.subList(0, 30), shown(grid).subList(0, 30));
			scrollToEnd(grid);
			waitFor("the next page", () -> shown(grid).containsAll(open));
			List<Integer> all = shown(grid);
			assertEquals(open, all.subList(0, open.size()));
			assertEquals("no photo twice", new HashSet<>(all).size(), all.size());
			assertNotNull(a);
		} finally {
			// These fixed numbers would clash with the next run's photos, so the owner's rows are
			// always removed.
			db.table("achievements", Achievements.class).removeIf(x -> x.getId().getAccountSerialNo() == owner.getSerialNo());
		}
	}

	/**
	 * Of the followed runner's photos, only the public one shows. On the own tab, the private
	 * type-2 photo shows, but the type-4 one does not.
	 */
	@Test
	public void theFollowedRunnersPhotosShowFirstAndMyPhotosOnTheirTab() {
		Account a = user();
		Account followed = Host.newAccount();
		FriendList f = db.gson.fromJson("{'id':{'serialNo':" + a.getSerialNo() + ",'friendSerialNo':"
				+ followed.getSerialNo() + "},'status':1}", FriendList.class);
		db.table("friendList", FriendList.class).add(f);
		long now = System.currentTimeMillis();
		int shared = nextPhoto++, hidden = nextPhoto++, mine = nextPhoto++, mineHidden = nextPhoto++;
		photo(followed, shared, 1, true, now);
		photo(followed, hidden, 1, false, now);
		photo(a, mine, 2, false, now);
		photo(a, mineHidden, 4, false, now);
		runnii_main m = photos();
		GridView grid = (GridView) view(m, R.id.main_page_gridview);
		assertEquals(List.of(shared), shown(grid));
		// btn3 switches the grid to the user's own photos.
		click(view(m, R.id.btn3));
		waitFor("my photos", () -> shown(grid).equals(List.of(mine)));
		// the followed runner posts again: my tab scrolled to its end still shows only my photos
		photo(followed, nextPhoto++, 1, true, now + 60000);
		scrollToEnd(grid);
		Host.settle();
		assertEquals(List.of(mine), shown(grid));

		// Signs in through user() again and reopens the tab. With no followed runners' photos, the
		// first list shows the note instead.
		user();
		m = photos();
		TextView note = (TextView) view(m, R.id.text1);
		waitFor("the note", () -> note.getText().toString().equals(note.getContext().getString(R.string.label_friendnoachievement)));
	}

	@Test
	public void aPhotoOpensItsAchievementAndALongPressShowsItLarge() {
		Account a = user();
		Calendar at = Calendar.getInstance();
		// Calendar months count from zero, so 2 is the third month, which the dialog writes as 3.
		// Only year and month are checked.
		at.set(2015, 2, 7, 12, 0);
		int number = nextPhoto++;
		photo(a, number, 1, true, at.getTimeInMillis());
		runnii_main m = photos();
		click(view(m, R.id.btn3));
		GridView grid = (GridView) view(m, R.id.main_page_gridview);
		waitFor("my photos", () -> grid.getAdapter() != null && shown(grid).contains(number));
		View cell = grid.getAdapter().getView(0, null, grid);
		Host.run(() -> grid.performItemClick(cell, 0, 0));
		Intent detail = opened(m, profile_friend_achieve_info.class);
		// The detail screen gets page 1 and the achievement's JSON.
		assertEquals(1, detail.getIntExtra("page", -1));
		assertTrue(detail.getStringExtra("achieve").contains("\"achievementNo\":" + number));
		// The long press calls the listener directly, since performItemClick only covers short
		// clicks.
		Host.run(() -> grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0));
		Dialog big = dialog();
		assertEquals("Photo " + number, ((TextView) big.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) big.findViewById(R.id.date)).getText().toString().startsWith("2015/3/"));
	}

	@Test
	public void theAddButtonOfThePhotosOpensANewRunningRecord() {
		user();
		runnii_main m = photos();
		Button go = m.getActionBar().getCustomView().findViewById(R.id.go);
		// On this tab the custom button shows the add-record drawable instead of the search icon.
		assertEquals(R.drawable.btn_add_record, background(go));
		click(go);
		Intent record = opened(m, RunningRecord2.class);
		assertEquals(0, record.getIntExtra("year", -1));
		assertEquals(0, record.getIntExtra("type", -1));
	}

	// ------------------------------------------------------------------ calendar

	/** The GMT wall-clock text of a local time this month, as the app's dates carry it. */
	private static String gmt(int day, int hour) {
		// Takes local time on the given day and hour of this month and subtracts the zone offset,
		// so the text is GMT wall-clock time. For example, in a zone 8 hours ahead, local 7:00
		// becomes 23:00 of the day before.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.add(Calendar.MILLISECOND, -c.getTimeZone().getOffset(c.getTimeInMillis()));
		return new SimpleDateFormat(Db.DATE).format(c.getTime());
	}

	/**
	 * A successful run tied to mission 1. The distance is in meters, the duration in seconds and
	 * the calories in kcal.
	 */
	private void run(Account a, int day, int hour, int meters, int seconds, int kcal) {
		db.table("runningInfo", RunningInfo.class).add(db.gson.fromJson("{'id':{'identification':" + a.getSerialNo()
				+ ",'times':'" + gmt(day, hour) + "'},'distance':" + meters + ",'duration':" + seconds + ",'calories':"
				+ kcal + ",'success':true,'missionNo':1}", RunningInfo.class));
	}

	@Test
	public void theCalendarMarksEachRunDayWithItsRecord() {
		Account a = user();
		// Two runs on the same day are summed: 3000 + 2500 m show as 5.5 km (marker 5K), 200 + 150
		// = 350 kcal, and 1000 + 830 = 1830 s shows as 0:30:30. The pace is 1830 / 5.5 = 332.7
		// s/km, shown as 5'32''.
		run(a, 2, 7, 3000, 1000, 200);
		run(a, 2, 18, 2500, 830, 150);
		runnii_main m = tab(3);
		assertEquals(lang.calender(1), ((TextView) m.getActionBar().getCustomView().findViewById(R.id.title)).getText());
		View frame = view(m, R.id.frameLayout1);
		waitFor("the run marker", () -> text(frame, "5K") != null);
		click(drawnWith(frame, R.drawable.sport_day_v1));
		Dialog day = dialog();
		assertEquals("5.5", ((TextView) day.findViewById(R.id.textView1)).getText().toString());
		assertEquals("350", ((TextView) day.findViewById(R.id.textView2)).getText().toString());
		assertEquals("0:30:30", ((TextView) day.findViewById(R.id.textView3)).getText().toString());
		assertEquals("5'32''", ((TextView) day.findViewById(R.id.textView4)).getText().toString());
		assertTrue(((TextView) day.findViewById(R.id.date)).getText().toString().endsWith("/02"));
	}

	@Test
	public void theCalendarRingsTheDaysOfJoinedMissions() {
		Account a = user();
		// Adding the serial keeps the mission number distinct per account.
		int number = 940000 + a.getSerialNo();
		// The mission runs from noon on day 3 to noon on day 5, so three days get a ring: 3, 4 and
		// 5. Status 0 in missionInfo joins the user to it.
		db.table("mission", Mission.class).add(db.gson.fromJson("{'missionNo':" + number + ",'missionName':'Ring week',"
				+ "'startDate':'" + gmt(3, 12) + "','endDate':'" + gmt(5, 12) + "','type':1}", Mission.class));
		db.table("missionInfo", MissionInfo.class).add(db.gson.fromJson("{'id':{'missionNo':" + number
				+ ",'accountSerialNo':" + a.getSerialNo() + "},'status':0}", MissionInfo.class));
		try {
			runnii_main m = tab(3);
			View frame = view(m, R.id.frameLayout1);
			waitFor("the mission rings", () -> drawnWith(frame, R.drawable.btn_mission_date) != null);
			int rings = 0;
			for (int i = 0; i < ((ViewGroup) frame).getChildCount(); i++)
				if (drawn(((ViewGroup) frame).getChildAt(i), R.drawable.btn_mission_date)) rings++;
			assertEquals(3, rings);
			click(drawnWith(frame, R.drawable.btn_mission_date));
			// A ringed day's click names the mission in a toast.
			assertEquals("Ring week", ShadowToast.getTextOfLatestToast());
		} finally {
			db.table("mission", Mission.class).removeIf(x -> x.getMissionNo() == number);
		}
	}

	@Test
	public void theCalendarRingsEveryDayOfAMonthInsideALongerMission() {
		Account a = user();
		int number = 941000 + a.getSerialNo();
		// from the middle of last month to the middle of next month
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		// The quoted part is literal text, so the start is the 15th of last month at noon. Unlike
		// gmt(), no zone shift is applied.
		String start = new SimpleDateFormat("yyyy-MM-'15 12:00:00'").format(c.getTime());
		c.add(Calendar.MONTH, 2);
		String end = new SimpleDateFormat("yyyy-MM-'15 12:00:00'").format(c.getTime());
		db.table("mission", Mission.class).add(db.gson.fromJson("{'missionNo':" + number + ",'missionName':'Long season',"
				+ "'startDate':'" + start + "','endDate':'" + end + "','type':1}", Mission.class));
		db.table("missionInfo", MissionInfo.class).add(db.gson.fromJson("{'id':{'missionNo':" + number
				+ ",'accountSerialNo':" + a.getSerialNo() + "},'status':0}", MissionInfo.class));
		try {
			runnii_main m = tab(3);
			View frame = view(m, R.id.frameLayout1);
			Host.settle();
			int rings = 0;
			for (int i = 0; i < ((ViewGroup) frame).getChildCount(); i++)
				if (drawn(((ViewGroup) frame).getChildAt(i), R.drawable.btn_mission_date)) rings++;
			// A mission spanning the whole month rings every day, so the count equals this month's
			// number of days.
			assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), rings);
		} finally {
			db.table("mission", Mission.class).removeIf(x -> x.getMissionNo() == number);
		}
	}

	/**
	 * Unlike background(), this returns false for views with no background, so it can test every
	 * child of the calendar frame.
	 */
	private static boolean drawn(View v, int drawable) {
		return v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == drawable;
	}

	@Test
	public void theCalendarsHistoryButtonOpensTheRecords() {
		user();
		runnii_main m = tab(3);
		click(drawnWith(view(m, R.id.frameLayout1), R.drawable.btn_record_v1));
		opened(m, RunningRecord.class);
	}

	// ------------------------------------------------------------------ more

	@Test
	public void theProfileHeaderOpensTheProfileAndReloadsWhenItSaved() {
		// totalDistance is in meters: 12345678 shows as 12,345 KM, whole kilometers only with
		// grouping.
		Account a = user();
		a.setEstimate(7);
		a.setTotalDistance(12345678);
		runnii_main m = tab(4);
		TextView dist = (TextView) view(m, R.id.totaldist);
		waitFor("the header", () -> dist.getText().toString().equals("12,345 KM"));
		assertEquals(a.getName(), ((TextView) view(m, R.id.name)).getText().toString());
		assertEquals(m.getString(R.string.label_couplerating) + ": 7", ((TextView) view(m, R.id.id)).getText().toString());
		click(view(m, R.id.bg));
		Intent profile = opened(m, Profile_main.class);
		assertEquals(1, profile.getIntExtra("item", -1));
		// Changes the server's copy, not a, so the new header can only come from the reload that
		// RESULT_OK triggers.
		AccountEndpoints.account(db, a.getSerialNo()).setTotalDistance(1005000);
		Host.run(() -> shadowOf(m).receiveResult(profile, Activity.RESULT_OK, new Intent()));
		waitFor("the reloaded header", () -> dist.getText().toString().equals("1,005 KM"));
	}

	@Test
	public void theCountersShowMedalsFansAndCoupons() {
		Account a = user();
		Account fan = Host.newAccount(), friend = Host.newAccount(), followed = Host.newAccount();
		db.table("friendList", FriendList.class).add(db.gson.fromJson("{'id':{'serialNo':" + fan.getSerialNo()
				+ ",'friendSerialNo':" + a.getSerialNo() + "},'status':1}", FriendList.class));
		db.table("friendList", FriendList.class).add(db.gson.fromJson("{'id':{'serialNo':" + a.getSerialNo()
				+ ",'friendSerialNo':" + friend.getSerialNo() + "},'status':2}", FriendList.class));
		db.table("friendList", FriendList.class).add(db.gson.fromJson("{'id':{'serialNo':" + a.getSerialNo()
				+ ",'friendSerialNo':" + followed.getSerialNo() + "},'status':1}", FriendList.class));
		for (int i = 0; i < 3; i++)
			db.table("medal", JsonObject.class).add(db.gson.fromJson("{'accountSerialNo':" + a.getSerialNo()
					+ ",'missionNo':" + (901 + i) + ",'type':1,'title':'Medal " + i + "','times':'2015-03-31 15:00:00'}",
					JsonObject.class));
		for (int i = 0; i < 2; i++)
			db.table("coupon", Coupon.class).add(db.gson.fromJson("{'id':{'productNo':" + (501 + i)
					+ ",'accountSerialNo':" + a.getSerialNo() + "},'missionNo':0,'endDate':'2030-12-31 23:59:59','status':0}",
					Coupon.class));
		runnii_main m = tab(4);
		waitFor("the medals", () -> ((TextView) view(m, R.id.medal)).getText().toString().equals("  3"));
		waitFor("the fans", () -> ((TextView) view(m, R.id.fans)).getText().toString().equals("2"));
		waitFor("the coupons", () -> ((TextView) view(m, R.id.coupon_count)).getText().toString().equals("2"));
	}

	/**
	 * Each menu row opens its screen. Only the medal list is checked for an extra, the user's
	 * serial as id. The forum row opens a dialog instead of a screen.
	 */
	@Test
	public void eachMenuRowOpensItsScreen() {
		Account a = user();
		runnii_main m = tab(4);
		Object[][] rows = { { R.id.me3, RunningRecord.class }, { R.id.friend3, Friend_List.class },
				{ R.id.setting3, A_ActivityMedalList.class }, { R.id.sticker3, Sticker_List.class },
				{ R.id.coupon3, A_ActivityCouponList.class }, { R.id.device3, Device_sync.class },
				{ R.id.qrcoder3, Davice_sync_page.class }, { R.id.btn_setting, Setting_List.class } };
		for (Object[] row : rows) {
			click(view(m, (Integer) row[0]));
			Intent i = opened(m, (Class<?>) row[1]);
			if (row[1] == A_ActivityMedalList.class) assertEquals(a.getSerialNo(), i.getIntExtra("id", -1));
		}
		click(view(m, R.id.forum3));
		assertEquals(m.getString(R.string.title_forum),
				((TextView) dialog().findViewById(R.id.title)).getText().toString());
		assertFalse(view(m, R.id.bg) == null);
	}
}
