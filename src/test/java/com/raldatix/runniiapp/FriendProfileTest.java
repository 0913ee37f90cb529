/*
 * Opens profile screens with the intents their callers build and checks what they load from the Db
 * returned by Host.start(): the account card, fans, events, medals, achievements and the follow
 * relation. Data is written straight into Db tables: achievements through achievement, follows
 * through FriendTest.relate, medal and mission rows as JSON. A screen is then launched. Grids and
 * lists are awaited because their adapters are set only after loading, and taps are checked
 * through the intent each screen starts next. FriendAchieveTest reuses achievement, wrapped and
 * background from here.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.FriendTest.me;
import static com.raldatix.runniiapp.FriendTest.notifications;
import static com.raldatix.runniiapp.FriendTest.relate;
import static com.raldatix.runniiapp.FriendTest.relation;
import static com.raldatix.runniiapp.FriendTest.text;
import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.raldatix.bean.Account;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.FriendList;
import com.raldatix.bean.MissionInfo;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.AchievementEndpoints;
import replacement.Db;

/** Profiles: Profile_friend (another runner's, or one's own), Profile_main and Profile_main_achievelist. */
@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {
	private Db db;

	@Before
	public void setUp() {
		db = Host.start();
	}

	/** An achievement of the owner kept on the server (a photo, 5.2 km in 30 min, no likes). */
	static Achievements achievement(Db db, Account owner, String title, boolean isPublic) {
		// Scans every kept achievement for the highest number and hands it to db.next to get the
		// new one.
		int highest = 0;
		for (Achievements a : AchievementEndpoints.achievements(db)) highest = Math.max(highest, a.getAchievementNo());
		int no = db.next("achievements", highest);
		// Built as a map, turned to JSON and parsed back, so Gson fills the bean's fields
		// directly; the id holds only the owner's serial number.
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", Collections.singletonMap("accountSerialNo", owner.getSerialNo()));
		row.put("achievementNo", no);
		row.put("missionNo", 999);
		row.put("type", 1);
		row.put("title", title);
		row.put("distance", 5200);
		row.put("duration", 1800);
		row.put("location", "Riverside");
		row.put("record", "1/1");
		row.put("note", "Notes on " + title);
		row.put("heart", 0);
		// The image link carries the number, so each achievement has its own.
		row.put("imageUrl", "https://i.imgur.com/ach" + no + ".png");
		row.put("authority", isPublic);
		Achievements a = db.gson.fromJson(db.gson.toJson(row), Achievements.class);
		// The id's times is set separately: number n is dated n minutes before Db.now(), so number
		// 3 lies three minutes back.
		Db.set(a.getId(), "times", new Date(Db.now().getTime() - no * 60000L));
		// Added to the list the achievement endpoints serve, so the screens' loads find it.
		AchievementEndpoints.achievements(db).add(a);
		return a;
	}

	/** The "achieve" extra the lists give: {"achieve": the achievement}. */
	static String wrapped(Achievements a) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("achieve", a);
		// Uses the Db's date format, like profile and fromTheRun, so the times field parses back
		// on the screen.
		return new GsonBuilder().setDateFormat(Db.DATE).create().toJson(m);
	}

	/** Profile_friend as Friend_List (and the other lists) opens it: the runner's id and account. */
	static Profile_friend profile(Account a) {
		Intent intent = new Intent(context(), Profile_friend.class);
		intent.putExtra("id", a.getSerialNo());
		intent.putExtra("account", new GsonBuilder().setDateFormat(Db.DATE).create().toJson(a));
		return Host.launch(Profile_friend.class, intent);
	}

	/** Profile_main as the more tab's header opens it. */
	static Profile_main myProfile() {
		Intent intent = new Intent(context(), Profile_main.class);
		intent.putExtra("item", 1);
		return Host.launch(Profile_main.class, intent);
	}

	static void tap(GridView grid, int position) {
		// Builds a fresh cell from the adapter instead of taking a laid-out child, so the tap
		// works before the grid has been measured; Host.run performs the click.
		Host.run(() -> grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position));
	}

	static GridView grid(Activity a, int id) {
		GridView grid = (GridView) a.findViewById(id);
		// Returns only once an adapter is set, since grids fill after their data loads.
		waitFor("the grid", () -> grid.getAdapter() != null);
		return grid;
	}

	static int background(View v) {
		// The resource id the background drawable was created from, read through Robolectric's
		// shadow.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String label(Profile_friend p) {
		return text(p.findViewById(R.id.tv_follow));
	}

	@Test
	public void profileShowsTheRunnersCardFansAndOngoingEvents() {
		me();
		Account runner = Host.newAccount();
		runner.setSlogan("Sunrise runs");
		runner.setInterest(5);
		runner.setEstimate(4);
		runner.setTotalDistance(42195);
		Account fan = Host.newAccount(), friend = Host.newAccount(), followed = Host.newAccount();
		// The fan follows the runner (status 1), the friend and runner follow each other (status
		// 2), and the runner follows a third account; only the first two point at the runner, so
		// fans shows 2.
		relate(db, fan.getSerialNo(), runner.getSerialNo(), 1);
		relate(db, friend.getSerialNo(), runner.getSerialNo(), 2);
		relate(db, runner.getSerialNo(), followed.getSerialNo(), 1);
		// Two mission rows with status 0 are seeded; the events list is expected to hold a single
		// row.
		for (int mission : new int[] { 902, 917 })
			db.table("missionInfo", MissionInfo.class).add(db.gson.fromJson("{'id':{'missionNo':" + mission
					+ ",'accountSerialNo':" + runner.getSerialNo() + "},'status':0,'stage':0,'distance':0}", MissionInfo.class));

		Profile_friend p = profile(runner);
		assertEquals(runner.getName(), text(p.findViewById(R.id.name)));
		assertEquals("Sunrise runs", text(p.findViewById(R.id.slogan)));
		// Estimate 4 shows as the rating 4; with interest 5 both the running and friends labels
		// are on.
		assertEquals("4", text(p.findViewById(R.id.count_rating)));
		// 42195 m shows as 42.1 km: cut to one decimal, not rounded up to 42.2.
		assertEquals("Total 42.1 km", text(p.findViewById(R.id.show_totaldist)));
		assertEquals(R.drawable.btn_label_running_on, background(p.findViewById(R.id.level1)));
		assertEquals(R.drawable.btn_label_friends_on, background(p.findViewById(R.id.level2)));
		assertEquals(R.drawable.index_level_0, background(p.findViewById(R.id.level)));
		waitFor("the fans", () -> text(p.findViewById(R.id.count_fans)).equals("2"));
		ListView events = (ListView) p.findViewById(R.id.listView);
		waitFor("the events", () -> events.getAdapter() != null);
		assertEquals(1, events.getAdapter().getCount());
		assertTrue(FriendTest.rows(events).get(0).endsWith("Harbour night runs"));
	}

	@Test
	public void profileShowsMedalsTheirDialogAndTheFullMedalList() {
		me();
		Account runner = Host.newAccount();
		// Seven medals, each i * 10000 m; the seventh has type 9 and the latest times.
		for (int i = 1; i <= 7; i++)
			db.table("medal", JsonObject.class).add(db.gson.fromJson("{'accountSerialNo':" + runner.getSerialNo()
					+ ",'missionNo':1,'type':" + (i == 7 ? 9 : 1) + ",'title':'Medal " + i + "','distance':" + i * 10000
					+ ",'duration':3725,'times':'2016-0" + i + "-10 08:00:00','record':'" + i + "','imageUrl':"
					+ "'https://i.imgur.com/medal" + i + ".png'}", JsonObject.class));
		Profile_friend p = profile(runner);
		GridView medals = grid(p, R.id.grid2);
		// The count shows all seven while the grid holds six, with medal 7 in the first cell.
		assertEquals("7", text(p.findViewById(R.id.count_medals)));
		assertEquals(6, medals.getAdapter().getCount());
		assertEquals(View.VISIBLE, p.findViewById(R.id.group2).getVisibility());

		tap(medals, 0);
		Dialog medal = dialog();
		assertTrue(medal.isShowing());
		assertEquals("Medal 7", text(medal.findViewById(R.id.name)));
		assertEquals(context().getString(R.string.title_my_record), text(medal.findViewById(R.id.mission_time)));
		// Medal 7's 70000 m shows as 70.0 KM in its dialog.
		assertEquals("70.0 KM", text(medal.findViewById(R.id.time)));
		click(medal.findViewById(R.id.back));
		assertFalse(medal.isShowing());

		click(p, R.id.more);
		Intent all = Host.started(p);
		assertEquals(A_ActivityMedalList.class.getName(), all.getComponent().getClassName());
		assertEquals(runner.getSerialNo(), all.getIntExtra("id", 0));
	}

	@Test
	public void aStrangersProfileListsOnlyPublicAchievementsAndOpensThem() {
		me();
		Account runner = Host.newAccount();
		// Of one public and one private achievement, a stranger's profile lists only the public
		// one.
		Achievements open = achievement(db, runner, "Bridge loop", true);
		achievement(db, runner, "Secret hill", false);
		Profile_friend p = profile(runner);
		GridView shown = grid(p, R.id.grid);
		assertEquals(1, shown.getAdapter().getCount());
		tap(shown, 0);
		Intent list = Host.started(p);
		assertEquals(Profile_main_achievelist.class.getName(), list.getComponent().getClassName());
		assertEquals(runner.getSerialNo(), list.getIntExtra("id", 0));
		// Ship 0 marks a stranger's list; the list screen is launched with this very intent and
		// still shows the one public achievement.
		assertEquals(0, list.getIntExtra("ship", -1));

		Profile_main_achievelist all = Host.launch(Profile_main_achievelist.class, list);
		GridView grid = grid(all, R.id.main_page_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		// 5200 m shows in the cell as "5K " with a trailing space.
		assertEquals("5K ", text(grid.getAdapter().getView(0, null, grid).findViewById(R.id.dist)));
		tap(grid, 0);
		Intent info = Host.started(all);
		assertEquals(profile_friend_achieve_info.class.getName(), info.getComponent().getClassName());
		assertEquals(0, info.getIntExtra("page", -1));
		assertTrue(info.getStringExtra("achieve").contains("\"achievementNo\":" + open.getAchievementNo()));
	}

	@Test
	public void theFollowButtonFollowsUnfollowsAndFollowsBack() {
		Account me = me();
		Account runner = Host.newAccount();
		Profile_friend p = profile(runner);
		View button = p.findViewById(R.id.btn_follow);
		String follow = context().getString(R.string.btn_follow), unfollow = context().getString(R.string.btn_unfollow);
		// With no relation the label offers follow.
		waitFor("no relation", () -> label(p).equals(follow));
		click(button);
		waitFor("the follow", () -> label(p).equals(unfollow));
		// Following creates one row owned by me with status 1, and the runner gets the notice
		// add,2,<my name>.
		FriendList f = relation(db, me.getSerialNo(), runner.getSerialNo());
		assertEquals(me.getSerialNo(), f.getId().getSerialNo());
		assertEquals(1, f.getStatus());
		waitFor("the notification", () -> notifications(db, runner.getSerialNo()).contains("add,2," + me.getName()));
		click(button);
		waitFor("the unfollow", () -> label(p).equals(follow));
		// Unfollowing when the runner does not follow back removes the row.
		assertNull(relation(db, me.getSerialNo(), runner.getSerialNo()));

		// The runner now follows me; following back turns the shared row to status 2, and undoing
		// it keeps the row at status 1 owned by the runner.
		relate(db, runner.getSerialNo(), me.getSerialNo(), 1);
		Profile_friend back = profile(runner);
		waitFor("a fan to follow back", () -> label(back).equals(follow));
		click(back.findViewById(R.id.btn_follow));
		waitFor("both follow", () -> label(back).equals(unfollow));
		assertEquals(2, relation(db, me.getSerialNo(), runner.getSerialNo()).getStatus());
		click(back.findViewById(R.id.btn_follow));
		waitFor("the runner follows alone", () -> label(back).equals(follow));
		assertEquals(1, relation(db, me.getSerialNo(), runner.getSerialNo()).getStatus());
		assertEquals(runner.getSerialNo(), relation(db, me.getSerialNo(), runner.getSerialNo()).getId().getSerialNo());
	}

	@Test
	public void unfollowingAFriendLeavesTheirFollowAndSendsNoFollowNotice() {
		Account me = me();
		Account runner = Host.newAccount();
		// A mutual follow (status 2) shows unfollow; unfollowing leaves the runner's own status 1
		// row and sends no add notice.
		relate(db, me.getSerialNo(), runner.getSerialNo(), 2);
		Profile_friend p = profile(runner);
		waitFor("friends", () -> label(p).equals(context().getString(R.string.btn_unfollow)));
		click(p.findViewById(R.id.btn_follow));
		waitFor("the runner's follow alone", () -> {
			FriendList f = relation(db, me.getSerialNo(), runner.getSerialNo());
			return f != null && f.getId().getSerialNo() == runner.getSerialNo() && f.getStatus() == 1;
		});
		waitFor("the label", () -> label(p).equals(context().getString(R.string.btn_follow)));
		assertFalse(notifications(db, runner.getSerialNo()).contains("add,2," + me.getName()));
	}

	@Test
	public void ownProfileReachedFromAnAchievementListsThePrivateOnesToo() {
		Account me = me();
		// Both a public and a private achievement of my own are seeded.
		Achievements mine = achievement(db, me, "Night ten", true);
		achievement(db, me, "Private tempo", false);
		Intent info = new Intent(context(), profile_friend_achieve_info.class);
		info.putExtra("achieve", wrapped(mine));
		info.putExtra("page", 1);
		profile_friend_achieve_info screen = Host.launch(profile_friend_achieve_info.class, info);
		waitFor("the owner", () -> text(screen.findViewById(R.id.name)).equals(me.getName()));
		click(screen, R.id.profile);
		// Host.follow opens the Profile_friend that the achievement screen started, here my own
		// profile.
		Profile_friend own = Host.follow(screen, Profile_friend.class);
		GridView shown = grid(own, R.id.grid);
		// My own Profile_friend lists the private achievement too: 2 cells, and the list opens
		// with ship 1 and shows both.
		assertEquals(2, shown.getAdapter().getCount());
		tap(shown, 0);
		Intent list = Host.started(own);
		assertEquals(1, list.getIntExtra("ship", -1));
		Profile_main_achievelist all = Host.launch(Profile_main_achievelist.class, list);
		assertEquals(2, grid(all, R.id.main_page_gridview).getAdapter().getCount());
	}

	@Test
	public void myProfileOpensFromTheMoreTabAndReturnsOk() {
		Account me = MainTestHost.user();
		runnii_main m = MainTestHost.home();
		FragmentTabHost tabs = (FragmentTabHost) m.findViewById(android.R.id.tabhost);
		// Tab 4 holds the header whose bg view opens Profile_main; its listener is set only after
		// the tab loads, hence the wait.
		Host.run(() -> tabs.setCurrentTab(4));
		waitFor("the header", () -> m.findViewById(R.id.bg) != null && m.findViewById(R.id.bg).hasOnClickListeners());
		click(m.findViewById(R.id.bg));
		Profile_main p = Host.follow(m, Profile_main.class);
		waitFor("my profile", () -> text(p.findViewById(R.id.name)).equals(me.getName()));
		// On one's own profile the follow button has noimg as background and a single space as
		// label.
		assertEquals(R.drawable.noimg, background(p.findViewById(R.id.btn_follow)));
		assertEquals(" ", label(p));
		// Back finishes with RESULT_OK and starts no other screen.
		click(p.getActionBar().getCustomView().findViewById(R.id.back));
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertNull(Host.started(p));
	}

	@Test
	public void myProfileListsMyAchievementsAndOpensOneToEditOrDelete() {
		Account me = me();
		achievement(db, me, "Public five", true);
		// The second achievement made is expected in the first cell; opening it starts
		// profile_achieve_info with item 1 and finishes the profile with RESULT_OK.
		Achievements latest = achievement(db, me, "Private eight", false);
		Profile_main p = myProfile();
		GridView mine = grid(p, R.id.grid);
		assertEquals(2, mine.getAdapter().getCount());
		tap(mine, 0);
		Intent info = Host.started(p);
		assertEquals(profile_achieve_info.class.getName(), info.getComponent().getClassName());
		assertEquals(1, info.getIntExtra("item", 0));
		assertTrue(info.getStringExtra("achieve").contains("\"achievementNo\":" + latest.getAchievementNo()));
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
	}

	@Test
	public void myProfileAddsAnAchievementAndOpensMyMedalsFansAndMap() {
		Account me = me();
		// A single medal row is enough to make the medal group visible.
		db.table("medal", JsonObject.class).add(db.gson.fromJson("{'accountSerialNo':" + me.getSerialNo()
				+ ",'missionNo':1,'type':1,'title':'First 10K','distance':10000,'duration':3000,"
				+ "'times':'2016-05-01 08:00:00','record':'1','imageUrl':'https://i.imgur.com/m10k.png'}", JsonObject.class));
		Profile_main p = myProfile();
		waitFor("my medals", () -> p.findViewById(R.id.group2).getVisibility() == View.VISIBLE);
		click(p, R.id.more);
		Intent medals = Host.started(p);
		assertEquals(A_ActivityMedalList.class.getName(), medals.getComponent().getClassName());
		assertEquals(me.getSerialNo(), medals.getIntExtra("id", 0));
		// Each of these taps starts its own screen: fans opens Friend_List, map opens
		// Profile_map_overview with my id, and add opens Setting_achieve with activity 0 and item
		// 1, closing the profile.
		click(p, R.id.count_fans);
		assertEquals(Friend_List.class.getName(), Host.started(p).getComponent().getClassName());
		click(p, R.id.map);
		Intent map = Host.started(p);
		assertEquals(Profile_map_overview.class.getName(), map.getComponent().getClassName());
		assertEquals(me.getSerialNo(), map.getIntExtra("id", 0));
		click(p, R.id.add);
		Intent add = Host.started(p);
		assertEquals(Setting_achieve.class.getName(), add.getComponent().getClassName());
		assertEquals(0, add.getIntExtra("activity", -1));
		assertEquals(1, add.getIntExtra("item", 0));
		assertTrue(p.isFinishing());
	}

	@Test
	public void myFullAchievementListShowsThePrivateOnesAndOpensThem() {
		Account me = me();
		achievement(db, me, "Public five", true);
		achievement(db, me, "Private eight", false);
		Profile_main p = myProfile();
		waitFor("my profile", () -> text(p.findViewById(R.id.name)).equals(me.getName()));
		// The show button opens the full list, which includes the private achievement; position 1
		// holds the first one made, Public five.
		click(p, R.id.show);
		Intent list = Host.started(p);
		assertEquals(Profile_main_achievelist.class.getName(), list.getComponent().getClassName());
		Profile_main_achievelist all = Host.launch(Profile_main_achievelist.class, list);
		GridView grid = grid(all, R.id.main_page_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		tap(grid, 1);
		Intent info = Host.started(all);
		assertEquals(profile_friend_achieve_info.class.getName(), info.getComponent().getClassName());
		assertTrue(info.getStringExtra("achieve").contains("Public five"));
	}
}
