/*
 * Drives the mission lists, news list, group list and search screens against the replacement
 * server that MissionTestHost.start sets up. Each test signs in through Host and seeds entries
 * with joined or with direct table edits. It then opens A_Acitvity_List with a list type: 0 my
 * missions, 1 new, 2 news, 3 competitions, 4 my groups, 5 ended. Rows are read through the adapter
 * with rowWith, rowTexts and row. Taps are checked by the Intent that Host.started reports and,
 * where needed, by the mission parsed back out of its extra. Tests that add shared rows remove or
 * restore them in finally blocks.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.texts;
import static com.raldatix.runniiapp.Host.waitFor;
import static com.raldatix.runniiapp.MissionTestHost.days;
import static com.raldatix.runniiapp.MissionTestHost.info;
import static com.raldatix.runniiapp.MissionTestHost.joined;
import static com.raldatix.runniiapp.MissionTestHost.list;
import static com.raldatix.runniiapp.MissionTestHost.listView;
import static com.raldatix.runniiapp.MissionTestHost.row;
import static com.raldatix.runniiapp.MissionTestHost.rowTexts;
import static com.raldatix.runniiapp.MissionTestHost.rowWith;
import static com.raldatix.runniiapp.MissionTestHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatix.bean.Account;
import com.raldatix.bean.Mission;
import com.raldatix.bean.News;
import com.raldatix.bean.Vendorship;
import com.raldatix.bean.VendorshipId;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.Db;

/** The mission and news lists of the activities tab, and the mission and group search. */
@RunWith(RobolectricTestRunner.class)
public class MissionTest {
	/**
	 * The replacement server's data, kept so tests can seed and read its tables directly.
	 */
	private Db db;

	@Before
	public void setUp() {
		// Started before each test, with the image loader that the list rows draw with.
		db = MissionTestHost.start();
	}

	/**
	 * The "mission" extra is a JSON object whose "mission" member holds the mission itself. The
	 * outer object is parsed first, and only that member is mapped with the shared Gson, whose
	 * date format matches what the app writes.
	 */
	private static Mission missionOf(Intent i) {
		String json = i.getStringExtra("mission");
		return MissionTestHost.gson.fromJson(
				com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("mission"), Mission.class);
	}

	/**
	 * Seeds three entries for the account: 901 at stage 2 with 25000 m and a finish three days
	 * back, 918 fresh, and 920 with 1000 calories. List type 0 must then carry the my-missions
	 * title.
	 */
	@Test
	public void myMissionsShowProgressAndTheDaysCheckInMarksTheEntryDoneForToday() {
		Account a = Host.signedIn();
		joined(a, 901, 0, 2, 25000, days(-3));
		joined(a, 918);
		joined(a, 920).setCalories(1000);
		A_Acitvity_List list = list(0);
		ListView lv = listView(list, R.id.listView);
		assertEquals(list.getString(R.string.category_my_mission),
				((TextView) list.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());

		// Rows are looked up through the adapter, so the on-screen child is found by subtracting
		// the first visible position from the adapter position.
		int running = rowWith(lv, "Riverside 100 km");
		View r = lv.getChildAt(running - lv.getFirstVisiblePosition());
		assertEquals("25%", ((TextView) r.findViewById(R.id.progress2)).getText().toString());
		assertEquals(R.drawable.pic_circle_cal_25, shadowOf(r.findViewById(R.id.progress).getBackground()).getCreatedFromResId());
		click(r.findViewById(R.id.btn));
		// The check-in reaches the server in the background, so the test polls until entry 901
		// reads status 1.
		waitFor("the check-in", () -> info(a, 901).getStatus() == 1);
		// days(-0.01) is 0.01 × 86400 s = 864 s before the server's now. The new finish time must
		// fall within about the last 14 minutes rather than stay three days back.
		assertTrue(info(a, 901).getFinishTime().after(days(-0.01)));
		waitFor("the toast", () -> list.getString(R.string.show_complete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(list.getString(R.string.btn_checked), ((Button) r.findViewById(R.id.btn)).getText().toString());

		// a calorie mission's row keeps its progress when redrawn as checked in
		View c = lv.getChildAt(rowWith(lv, "Calorie burner") - lv.getFirstVisiblePosition());
		assertEquals("20%", ((TextView) c.findViewById(R.id.progress2)).getText().toString());
		click(c.findViewById(R.id.btn));
		waitFor("the check-in", () -> info(a, 920).getStatus() == 1);
		// The button text is polled because the row is redrawn only after the server answers.
		waitFor("the row redrawn", () -> list.getString(R.string.btn_checked).equals(((Button) c.findViewById(R.id.btn)).getText().toString()));
		assertEquals("20%", ((TextView) c.findViewById(R.id.progress2)).getText().toString());

		// Mission 918's row answers a check-in with the show_checkin_msg dialog, and its entry
		// stays at status 0 on the server.
		click(row(lv, rowWith(lv, "Summer 2098 run")).findViewById(R.id.btn));
		assertEquals(list.getString(R.string.show_checkin_msg),
				((TextView) dialog().findViewById(R.id.content)).getText().toString());
		assertEquals(0, (int) info(a, 918).getStatus());
	}

	/**
	 * List type 1 must hold running missions but neither the league race nor the ended winter
	 * mission. Each tapped row starts the content screen chosen by its mission's type.
	 */
	@Test
	public void newMissionsHoldTheRunningOnesOfGroupsAndOpenTheScreenOfTheirType() {
		Host.signedIn();
		A_Acitvity_List list = list(1);
		ListView lv = listView(list, R.id.listView);
		List<String> shown = rowTexts(lv);
		assertTrue(shown.contains("Riverside 100 km"));
		assertFalse(shown.contains("Spring league race"));
		assertFalse(shown.contains("Winter 50 km"));

		tap(lv, rowWith(lv, "Riverside 100 km"));
		// The started Intent names the screen, and its extra must carry mission 901 itself.
		Intent i = Host.started(list);
		assertEquals(A_ActivityContent1.class.getName(), i.getComponent().getClassName());
		assertEquals(901, missionOf(i).getMissionNo());
		tap(lv, rowWith(lv, "City marathon entry"));
		assertEquals(A_ActivityContent4.class.getName(), Host.started(list).getComponent().getClassName());
		tap(lv, rowWith(lv, "City web challenge"));
		assertEquals(A_ActivityContent3.class.getName(), Host.started(list).getComponent().getClassName());
	}

	/**
	 * List type 3 must show exactly one row, the league race 916. List type 5 shows the ended
	 * mission 917 with an organiser line built from title_mission_orgi and the group name, and
	 * leaves out the running 901.
	 */
	@Test
	public void competitionsHoldTheRunningLeagueRacesAndEndedMissionsTheFinishedOnes() {
		Host.signedIn();
		A_Acitvity_List list = list(3);
		ListView lv = listView(list, R.id.listView);
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(rowTexts(lv).contains("Spring league race"));
		tap(lv, 0);
		Intent i = Host.started(list);
		assertEquals(A_ActivityContent1.class.getName(), i.getComponent().getClassName());
		assertEquals(916, missionOf(i).getMissionNo());

		A_Acitvity_List ended = list(5);
		ListView el = listView(ended, R.id.listView);
		List<String> shown = rowTexts(el);
		assertTrue(shown.contains("Winter 50 km"));
		assertTrue(shown.contains(ended.getString(R.string.title_mission_orgi) + ": Riverside Runners"));
		assertFalse(shown.contains("Riverside 100 km"));
		tap(el, rowWith(el, "Winter 50 km"));
		assertEquals(917, missionOf(Host.started(ended)).getMissionNo());
	}

	@Test
	public void aNewsItemOpensItsArticleAndCountsTheView() {
		Host.signedIn();
		// News item 2's view count is read before the list opens, so the expected "Hot: " text and
		// the later increment are computed from it.
		News n = db.find("news", News.class, x -> x.getSerialNo() == 2);
		int views = n.getViewCount();
		try {
			A_Acitvity_List list = list(2);
			ListView lv = listView(list, R.id.listView);
			int at = rowWith(lv, "Five stretches after a run");
			assertTrue(texts(row(lv, at)).containsAll(List.of("Hot: " + views, "Coach Lin", "Training")));
			tap(lv, at);
			// follow starts the Intent the tap produced, so the article page is a live activity
			// whose WebView must have loaded the item's link.
			A_ActivityforPay page = Host.follow(list, A_ActivityforPay.class);
			assertEquals("https://news.example/2015/stretching",
					shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
			waitFor("the view counted", () -> n.getViewCount() == views + 1);
		} finally {
			// The seeded news row is shared with other tests, so its count is put back even when
			// an assertion fails.
			Db.set(n, "viewCount", views);
		}
	}

	@Test
	public void myGroupsOpenTheGroupPageAndTheSearch() {
		Account a = Host.signedIn();
		// A status-1 membership of the signed-in account in group 101 is added, so list type 4 has
		// exactly one group to show.
		Vendorship s = new Vendorship();
		s.setId(new VendorshipId(101, a.getSerialNo()));
		s.setStatus(1);
		db.table("vendorship", Vendorship.class).add(s);
		try {
			A_Acitvity_List list = list(4);
			ListView lv = listView(list, R.id.listView);
			assertEquals(1, lv.getAdapter().getCount());
			assertTrue(texts(row(lv, 0)).contains("Riverside Runners"));
			tap(lv, 0);
			Intent i = Host.started(list);
			assertEquals(A_ActivityVendor_page.class.getName(), i.getComponent().getClassName());
			// The vendor extra is JSON text, so the group is checked by its vendorNo member
			// instead of being parsed.
			assertTrue(i.getStringExtra("vendor").contains("\"vendorNo\":101"));

			click(list.getActionBar().getCustomView().findViewById(R.id.go));
			assertEquals(A_AcitvityVendor_Search.class.getName(), Host.started(list).getComponent().getClassName());
			// Opening the search from this list also finishes the list.
			assertTrue(list.isFinishing());
		} finally {
			// Removed again, so the membership table is as seeded for the next test.
			db.table("vendorship", Vendorship.class).remove(s);
		}
	}

	/** The search screen as the activities tab's search button opens it (runnii_main.to_searchrunning). */
	private static A_Acitvity_Search search() {
		return Host.launch(A_Acitvity_Search.class, new Intent(Host.context(), A_Acitvity_Search.class));
	}

	/**
	 * Types the name, presses search, then waits for either a new adapter or a changed text1
	 * message. A search with no hits may change only the message and leave the list as it was.
	 */
	private static ListView find(A_Acitvity_Search s, String name) {
		((EditText) s.findViewById(R.id.ed)).setText(name);
		ListView lv = s.findViewById(R.id.listView);
		Object before = lv.getAdapter();
		TextView result = s.findViewById(R.id.text1);
		String said = result.getText().toString();
		click(s, R.id.search);
		waitFor("the results", () -> lv.getAdapter() != before || !result.getText().toString().equals(said));
		return lv;
	}

	@Test
	public void missionsAreFoundByNameAndOpenTheirScreen() {
		Host.signedIn();
		A_Acitvity_Search s = search();
		// The expected rows show the search ignores case: "RELAY" finds both relay missions, in
		// this order, and the first is 903.
		ListView lv = find(s, "RELAY");
		assertEquals(List.of("Team relay month", "Closed entry relay"), rowTexts(lv));
		tap(lv, 0);
		Intent i = Host.started(s);
		assertEquals(A_ActivityContent1.class.getName(), i.getComponent().getClassName());
		assertEquals(903, missionOf(i).getMissionNo());

		// A name matching nothing sets the no_mission_like message, which find notices through the
		// changed text.
		find(s, "no such mission");
		assertEquals(s.getString(R.string.no_mission_like), ((TextView) s.findViewById(R.id.text1)).getText().toString());

		// the group tab drops the listed missions at once, before the group search answers
		find(s, "RELAY");
		s.findViewById(R.id.btn3).performClick();
		// The count is read straight after the tab click, before any background answer.
		// Host.settle then lets pending work finish, and the list must still be empty.
		assertEquals(0, lv.getAdapter().getCount());
		Host.settle();
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void groupsAreFoundByNameAndACompanyGroupWithoutMembershipAsksToEnter() {
		Host.signedIn();
		A_Acitvity_Search s = search();
		// The group tab (btn3) is chosen before searching, so the query goes to groups.
		click(s, R.id.btn3);
		ListView lv = find(s, "runners");
		List<String> shown = rowTexts(lv);
		assertTrue(shown.contains("Riverside Runners"));
		// Tapping group 103 needs a server answer before the enter screen starts, hence the wait.
		// Riverside Runners opens the group page directly.
		tap(lv, rowWith(lv, "Acme Corp Runners"));
		waitFor("the enter screen", () -> shadowOf(s).peekNextStartedActivity() != null);
		Intent i = Host.started(s);
		assertEquals(A_ActivityVendor_enter.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("vendor").contains("\"vendorNo\":103"));
		tap(lv, rowWith(lv, "Riverside Runners"));
		assertEquals(A_ActivityVendor_page.class.getName(), Host.started(s).getComponent().getClassName());
	}

	@Test
	public void eachOfMyMissionsOpensThePageOfItsType() {
		Account a = Host.signedIn();
		// The six missions and the six page classes are paired by index, so both arrays must stay
		// in the same order.
		int[] missions = { 909, 910, 911, 912, 913, 915 };
		for (int no : missions) joined(a, no);
		Class<?>[] pages = { A_AcitvityPageExercise.class, A_AcitvityPageBMI.class, A_AcitvityPagePic.class,
				A_ActivityPageWebQA.class, A_ActivityPage.class, A_ActivityforPay.class };
		A_Acitvity_List list = list(0);
		ListView lv = listView(list, R.id.listView);
		for (int k = 0; k < missions.length; k++) {
			Mission m = MissionTestHost.mission(missions[k]);
			click(row(lv, rowWith(lv, m.getMissionName())).findViewById(R.id.btn1));
			// A one-element array lets the polling lambda keep the Intent it saw, since a lambda
			// cannot assign a local variable.
			Intent[] next = new Intent[1];
			waitFor("the page of " + m.getMissionName(), () -> (next[0] = Host.started(list)) != null);
			assertEquals(pages[k].getName(), next[0].getComponent().getClassName());
			// A type-0 mission must get a url extra naming the account, msid 915, the server's
			// token for the account and zeroed figures, so 915 has to be the only type-0 mission
			// listed. Every other page gets the joined-mission list as JSON containing its mission
			// number.
			if (m.getType() == 0) {
				assertEquals("https://events.example/partner-steps/me?uid=" + a.getSerialNo() + "&msid=915&token="
						+ db.tokens.get(a.getSerialNo()) + "&status=0&stage=0&dist=0&kcal=0&dur=0&group=0",
						next[0].getStringExtra("url"));
			} else {
				assertTrue(next[0].getStringExtra("mymissionlist").contains("\"missionNo\":" + missions[k]));
			}
		}
	}
}
