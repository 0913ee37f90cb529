/*
 * Drives the mission detail activities under Robolectric against the replacement Db. Each test
 * opens a detail screen for one mission number through details(). It then follows the join path
 * that mission needs (plain, password, team choice, power cost or payment) and checks the stored
 * MissionInfo, the participant count and what the screen shows. setUp records every mission's
 * count before any screen opens, and joinedAndCounted expects that value plus one. Screens load
 * their data asynchronously, so checks on loaded data go through waitFor predicates rather than
 * immediate assertions.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static com.raldatix.runniiapp.MissionTestHost.details;
import static com.raldatix.runniiapp.MissionTestHost.info;
import static com.raldatix.runniiapp.MissionTestHost.joined;
import static com.raldatix.runniiapp.MissionTestHost.mission;
import static com.raldatix.runniiapp.MissionTestHost.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;
import com.raldatix.bean.Account;
import com.raldatix.bean.FriendList;
import com.raldatix.bean.FriendListId;
import com.raldatix.bean.Mission;
import com.raldatix.bean.NotificationListShow;
import com.raldatix.lookuptable.Lang;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.Db;

/** A mission's details and joining it: the native (1), two-team (2), web-page (3) and paid (4) detail screens. */
@RunWith(RobolectricTestRunner.class)
public class MissionJoinTest {
	/**
	 * The store returned by MissionTestHost.start() for this test; tests seed tables and read
	 * results through it.
	 */
	private Db db;
	/** The participant counts before the test: joining adds one, and the shared missions get theirs back after. */
	private final java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();

	@Before
	public void setUp() {
		// start() must run first so that the counts below are read from the same store the
		// activities will use.
		db = MissionTestHost.start();
		// Captured before any join, so each value is the baseline that joinedAndCounted adds one
		// to.
		for (Mission m : replacement.MissionEndpoints.missions(db)) counts.put(m.getMissionNo(), m.getCount());
	}

	@org.junit.After
	public void tearDown() {
		// Only missions present at setUp are restored, each looked up again by its number through
		// mission().
		for (java.util.Map.Entry<Integer, Integer> e : counts.entrySet()) mission(e.getKey()).setCount(e.getValue());
	}

	/** The join shown to the user and counted on the server. */
	private void joinedAndCounted(Activity c, Account a, int missionNo) {
		// Three waits in order: a MissionInfo for this account exists, the button shows the joined
		// label, and the count is exactly the baseline plus one. For example, a baseline of 12
		// must read 13, so a join counted twice would never satisfy the last wait.
		waitFor("the join", () -> info(a, missionNo) != null);
		waitText(c, R.id.btn, R.string.cont_join_mission);
		waitFor("the count", () -> mission(missionNo).getCount() == counts.get(missionNo) + 1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitText(Activity a, int id, int string) {
		// The string is resolved through the activity itself, so it is compared in the same locale
		// the screen uses.
		waitFor("the text " + a.getString(string), () -> a.getString(string).equals(text(a, id)));
	}

	/** The join button shown, and the mission's team list (none or some) come in, as a user waits for them. */
	private static void joinable(Activity a) {
		waitText(a, R.id.btn, R.string.btn_join2);
		waitFor("the team list", () -> {
			try {
				// Reads the activity's private arrayList_teams field by reflection. Null means the
				// team request has not answered yet, while an empty list counts as loaded, which
				// is how missions without teams pass.
				java.lang.reflect.Field teams = a.getClass().getDeclaredField("arrayList_teams");
				teams.setAccessible(true);
				return teams.get(a) != null;
			} catch (ReflectiveOperationException e) {
				// A missing or inaccessible field fails the test at once instead of being treated
				// as not loaded yet.
				throw new IllegalStateException(e);
			}
		});
	}

	/** A user with a follower, and the display name the main screen keeps. */
	private Account userWithFollower(Account follower) {
		Account a = Host.signedIn();
		// The joining test expects the follower's notification to carry a.getName(), the same
		// value stored here under "name".
		Host.context().getSharedPreferences("db_runnii", 0).edit().putString("name", a.getName()).commit();
		FriendList f = new FriendList();
		FriendListId id = new FriendListId();
		// serialNo is the follower and friendSerialNo the signed-in user, so this row makes the
		// follower a follower of the user.
		id.setSerialNo(follower.getSerialNo());
		id.setFriendSerialNo(a.getSerialNo());
		f.setId(id);
		f.setStatus(1);
		// Written straight into the friendList table before any screen opens, so the join's
		// broadcast can find this follower.
		db.table("friendList", FriendList.class).add(f);
		return a;
	}

	private String notificationTo(Account a) {
		// Null until a notification for this account exists, so the result can be polled inside
		// waitFor.
		NotificationListShow n = db.find("notification", NotificationListShow.class,
				x -> x.getId().getAccountSerialNo() == a.getSerialNo());
		return n == null ? null : n.getMessage();
	}

	@Test
	public void theDetailsShowTheMissionItsTrophyAndItsOrganisersGroup() {
		Host.signedIn();
		A_ActivityContent1 c = details(A_ActivityContent1.class, 901);
		assertEquals("Riverside 100 km", text(c, R.id.name));
		assertEquals("Run 100 km in total before the end date.\nEvery run you record counts.", text(c, R.id.rule));
		assertEquals("Riverside Runners", text(c, R.id.org));
		// The expected text is built from the live count in the store, not a fixed number, so it
		// stays right whatever count the seed data holds.
		assertEquals(c.getString(R.string.index_Participants) + ": " + mission(901).getCount(), text(c, R.id.menber));
		joinable(c);

		click(c, R.id.tro);
		Dialog trophy = dialog();
		// The trophy image arrives after the dialog opens, so the check waits for a drawable
		// rather than asserting one at once.
		waitFor("the trophy", () -> ((ImageView) trophy.findViewById(R.id.img)).getDrawable() != null);

		waitText(c, R.id.btn3, R.string.btn_group);
		click(c, R.id.btn3);
		Intent group = Host.started(c);
		assertEquals(A_ActivityVendor_page.class.getName(), group.getComponent().getClassName());
		// The vendor extra is JSON text; only the organiser's vendorNo field is checked.
		assertTrue(group.getStringExtra("vendor").contains("\"vendorNo\":101"));

		// Missions 919 and 917 show the closed and over labels on the join button instead of a
		// join offer.
		A_ActivityContent1 closed = details(A_ActivityContent1.class, 919);
		waitText(closed, R.id.btn, R.string.index_close);
		A_ActivityContent1 ended = details(A_ActivityContent1.class, 917);
		waitText(ended, R.id.btn, R.string.index_over);
	}

	@Test
	public void joiningAddsTheUserTellsTheFollowersAndKeepsTheMissionInTheList() {
		// The follower is created first so that userWithFollower can link it to the signed-in
		// user.
		Account follower = Host.newAccount();
		Account a = userWithFollower(follower);
		A_ActivityContent1 c = details(A_ActivityContent1.class, 901);
		joinable(c);
		click(c, R.id.btn);
		joinedAndCounted(c, a, 901);
		// A native mission joins with status 0, whereas the started web mission in
		// theWebMissionShowsItsPage… gets 1.
		assertEquals(0, (int) info(a, 901).getStatus());
		assertEquals(c.getString(R.string.cont_join_mission), ((TextView) dialog().findViewById(R.id.content)).getText().toString());
		waitFor("the broadcast", () -> notificationTo(follower) != null);
		// Comma-separated message: "mission", 4, the joiner's name, the mission name and its
		// number.
		assertEquals("mission,4," + a.getName() + ",Riverside 100 km,901", notificationTo(follower));
		// The joined mission is also cached as JSON in the missionlist preference, found here by
		// its missionNo field.
		assertTrue(Host.context().getSharedPreferences("db_runnii", 0).getString("missionlist", "").contains("\"missionNo\":901"));

		// A fresh detail screen for the same mission must come up already showing the joined
		// label.
		A_ActivityContent1 again = details(A_ActivityContent1.class, 901);
		waitText(again, R.id.btn, R.string.cont_join_mission);
	}

	@Test
	public void aPrivateMissionAsksForItsPassword() {
		Account a = Host.signedIn();
		A_ActivityContent1 c = details(A_ActivityContent1.class, 902);
		joinable(c);
		click(c, R.id.btn);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.password)).setText("river");
		// "river" is simply wrong. "HARBOUR" below shows the comparison is case-sensitive, and
		// only "harbour" joins.
		click(d.findViewById(R.id.button2));
		assertEquals(c.getString(R.string.show_err), ShadowToast.getTextOfLatestToast());
		// A rejected password must leave no MissionInfo behind.
		assertNull(info(a, 902));
		// The toast is cleared so that the next assertion cannot pass on the toast left by this
		// attempt.
		ShadowToast.reset();
		((EditText) d.findViewById(R.id.password)).setText("HARBOUR");
		click(d.findViewById(R.id.button2));
		assertEquals(c.getString(R.string.show_err), ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.password)).setText("harbour");
		click(d.findViewById(R.id.button2));
		joinedAndCounted(c, a, 902);
	}

	@Test
	public void aMissionWithTeamsAsksForTheTeam() {
		Account a = Host.signedIn();
		A_ActivityContent1 c = details(A_ActivityContent1.class, 903);
		joinable(c);
		// Team names are cached in the team_name preferences under index keys, with "1" holding
		// Blue team; the chooser is opened only after that cache is filled.
		waitFor("the teams", () -> "Blue team".equals(Host.context().getSharedPreferences("team_name", 0).getString("1", null)));
		click(c, R.id.btn);
		Dialog teams = dialog();
		ListView lv = teams.findViewById(R.id.lv);
		assertEquals(java.util.List.of("Red team", "Blue team"), rowTexts(lv));
		// Selects row 1, Blue team, and groupNo 1 is asserted afterwards, so the row position and
		// the stored group agree here.
		Host.run(() -> lv.performItemClick(null, 1, 1));
		click(teams.findViewById(R.id.button1));
		joinedAndCounted(c, a, 903);
		assertEquals(1, info(a, 903).getGroupNo());
	}

	@Test
	public void aMissionWithACostTakesThePowerOrRefusesWhenThereIsTooLittle() {
		Account a = Host.signedIn();
		// 100 power is too little for mission 904: a toast refuses the join and no MissionInfo is
		// made.
		a.setRunniiPower(100);
		A_ActivityContent1 c = details(A_ActivityContent1.class, 904);
		joinable(c);
		click(c, R.id.btn);
		waitFor("the refusal", () -> c.getString(R.string.show_power_low).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(info(a, 904));

		a.setRunniiPower(60000);
		click(c, R.id.btn);
		joinedAndCounted(c, a, 904);
		// Starting at 60000, the account is expected to hold 10000 after the join, so 50000 is
		// taken for this mission.
		waitFor("the power taken", () -> replacement.AccountEndpoints.account(db, a.getSerialNo()).getRunniiPower() == 10000);
	}

	/** The two-team mission's screen as a QR scan opens it (Davice_sync_page.to_activity2). */
	private static A_ActivityContent2 twoTeams(int missionNo) {
		return details(A_ActivityContent2.class, missionNo);
	}

	@Test
	public void theTwoTeamMissionShowsItsDetailsSharesAndOpensItsForum() {
		Host.signedIn();
		A_ActivityContent2 c = twoTeams(905);
		assertEquals("Green versus Yellow", text(c, R.id.name));
		assertEquals("Choose your colour.", text(c, R.id.note));
		assertTrue(c.findViewById(R.id.tro).hasOnClickListeners());
		ViewGroup frame = c.findViewById(R.id.content_frame);
		// The share control is found as the last child of content_frame; the share parameters are
		// read from the last WebDialog shown.
		click(frame.getChildAt(frame.getChildCount() - 1));
		android.os.Bundle shared = WebDialog.getLastShown().getParams();
		assertEquals("Green versus Yellow", shared.getString("name"));
		assertEquals(new Lang().web(), shared.getString("link"));
		assertEquals("https://i.imgur.com/mission905.png", shared.getString("picture"));

		click(c, R.id.btn33);
		Intent forum = Host.started(c);
		assertEquals(A_Activity_Forum.class.getName(), forum.getComponent().getClassName());
		// The forum gets the same mission extra string the two-team screen was opened with.
		assertEquals(c.getIntent().getStringExtra("mission"), forum.getStringExtra("mission"));
	}

	@Test
	public void joiningTheYellowTeam() {
		Account a = Host.signedIn();
		A_ActivityContent2 c = twoTeams(905);
		// Yellow team sits on btn3 and Green team on btn4 once the names load; clicking btn3
		// stores groupNo 1.
		waitFor("the team names", () -> "Yellow team".equals(text(c, R.id.btn3)));
		assertEquals("Green team", text(c, R.id.btn4));
		click(c, R.id.btn3);
		joinedAndCounted(c, a, 905);
		assertEquals(1, info(a, 905).getGroupNo());
		waitText(c, R.id.btn, R.string.cont_join_mission);
	}

	@Test
	public void aLockedTeamMissionWithACostWantsThePasswordAndThePower() {
		Account a = Host.signedIn();
		A_ActivityContent2 c = twoTeams(906);
		waitFor("the team names", () -> "Owls".equals(text(c, R.id.btn4)));
		// Each click on btn4 opens a new password dialog, which is why dialog() is fetched again
		// for every attempt.
		click(c, R.id.btn4);
		((EditText) dialog().findViewById(R.id.password)).setText("night");
		click(dialog().findViewById(R.id.button2));
		// "night" is rejected, and "DUEL" below shows the case matters; only "duel" joins, into
		// groupNo 0.
		assertEquals(c.getString(R.string.show_err), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(c, R.id.btn4);
		((EditText) dialog().findViewById(R.id.password)).setText("DUEL");
		click(dialog().findViewById(R.id.button2));
		assertEquals(c.getString(R.string.show_err), ShadowToast.getTextOfLatestToast());
		click(c, R.id.btn4);
		((EditText) dialog().findViewById(R.id.password)).setText("duel");
		click(dialog().findViewById(R.id.button2));
		joinedAndCounted(c, a, 906);
		assertEquals(0, info(a, 906).getGroupNo());
		// The stored account's power must settle at 275000 once the cost is taken.
		waitFor("the power taken", () -> replacement.AccountEndpoints.account(db, a.getSerialNo()).getRunniiPower() == 275000);
	}

	@Test
	public void theWebMissionShowsItsPageItsGroupAndJoinsAsStarted() {
		Account a = Host.signedIn();
		A_ActivityContent3 c = details(A_ActivityContent3.class, 907);
		// The web mission's page is loaded straight into the screen's WebView, checked here
		// through the shadow's last loaded URL.
		assertEquals("https://events.example/city-web", shadowOf((WebView) c.findViewById(R.id.webview)).getLastLoadedUrl());
		waitText(c, R.id.btn3, R.string.btn_group);
		click(c, R.id.btn3);
		Intent group = Host.started(c);
		assertEquals(A_ActivityVendor_page.class.getName(), group.getComponent().getClassName());
		assertTrue(group.getStringExtra("vendor").contains("\"vendorNo\":102"));

		joinable(c);
		click(c, R.id.btn);
		joinedAndCounted(c, a, 907);
		// A started web mission joins with status 1.
		assertEquals(1, (int) info(a, 907).getStatus());
	}

	@Test
	public void aWebMissionNotStartedJoinsAsWaitingAndSharesWithoutAGroup() {
		Account a = Host.signedIn();
		A_ActivityContent3 c = details(A_ActivityContent3.class, 908);
		waitText(c, R.id.btn4, R.string.btn_share);
		click(c, R.id.btn4);
		Intent chooser = Host.started(c);
		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Charity web walk", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://events.example/charity-walk", share.getStringExtra(Intent.EXTRA_TEXT));

		joinable(c);
		click(c, R.id.btn);
		joinedAndCounted(c, a, 908);
		// A web mission that has not started joins with status 0.
		assertEquals(0, (int) info(a, 908).getStatus());
	}

	@Test
	public void aLockedWebMissionWantsItsPasswordAsWritten() {
		Account a = Host.signedIn();
		java.util.List<Mission> missions = replacement.MissionEndpoints.missions(db);
		Mission open = mission(908);
		// Builds a locked copy of mission 908 by round-tripping it through Gson with a password
		// added, then swaps the copy in at the original's index in the shared list.
		com.google.gson.JsonObject locked = db.gson.toJsonTree(open).getAsJsonObject();
		locked.addProperty("password", "walk");
		missions.set(missions.indexOf(open), db.gson.fromJson(locked, Mission.class));
		try {
			A_ActivityContent3 c = details(A_ActivityContent3.class, 908);
			joinable(c);
			click(c, R.id.btn);
			Dialog d = dialog();
			((EditText) d.findViewById(R.id.password)).setText("WALK");
			click(d.findViewById(R.id.button2));
			assertEquals(c.getString(R.string.show_err), ShadowToast.getTextOfLatestToast());
			((EditText) d.findViewById(R.id.password)).setText("walk");
			click(d.findViewById(R.id.button2));
			joinedAndCounted(c, a, 908);
		} finally {
			// mission(908) now returns the copy, and its index is used to put the unlocked
			// original back for other tests.
			missions.set(missions.indexOf(mission(908)), open);
		}
	}

	@Test
	public void thePaidMissionShowsItsPageAndJoiningOpensThePayment() {
		Account a = Host.signedIn();
		A_ActivityContent4 c = details(A_ActivityContent4.class, 914);
		assertEquals("https://pay.example/marathon/intro", shadowOf((WebView) c.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("City marathon entry", ((TextView) c.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
		waitText(c, R.id.btn, R.string.btn_join2);
		click(c, R.id.btn);
		// Joining a paid mission moves on to the payment screen, whose URL carries the user's
		// serial number and the mission number.
		A_ActivityforPay pay = Host.follow(c, A_ActivityforPay.class);
		assertEquals("https://pay.example/marathon/pay?uid=" + a.getSerialNo() + "&msid=914",
				shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl());
		// The details screen finishes, and no MissionInfo exists yet because joining is left to
		// the payment page.
		assertTrue(c.isFinishing());
		assertNull(info(a, 914));
	}

	@Test
	public void theForumShowsTheMissionsPostsAndTakesShortOnes() {
		Host.signedIn();
		A_ActivityContent2 c = twoTeams(905);
		click(c, R.id.btn33);
		A_Activity_Forum f = Host.follow(c, A_Activity_Forum.class);
		ListView lv = MissionTestHost.listView(f, R.id.listView);
		assertTrue(rowTexts(lv).containsAll(java.util.List.of("Sam Lee", "Go Green!")));
		EditText msg = f.findViewById(R.id.msg);
		msg.setText("");
		click(f, R.id.send);
		// An empty message must not start sending, which here means the progress bar never becomes
		// visible.
		assertTrue(f.findViewById(R.id.progressBar1).getVisibility() != android.view.View.VISIBLE);
		msg.setText("x".repeat(50));
		click(f, R.id.send);
		// A 50-character message is refused with the too-long toast.
		assertEquals(f.getString(R.string.show_toolong), ShadowToast.getTextOfLatestToast());
		msg.setText("See you at the start line");
		click(f, R.id.send);
		waitFor("the post listed", () -> rowTexts(lv).contains("See you at the start line"));
		// The accepted post is listed at row 0, the top of the list.
		assertEquals(0, MissionTestHost.rowWith(lv, "See you at the start line"));
		// The refused long message must never reach the missionForum table.
		assertTrue(db.all("missionForum", com.raldatix.bean.MissionForum.class,
				x -> "x".repeat(50).equals(Db.get(x, "message"))).isEmpty());
	}
}
