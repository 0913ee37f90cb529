/*
 * Drives the three achievement screens and their comment screen through the same intents the app's
 * lists and run record build, against the Db returned by Host.start(). Achievements come from
 * FriendProfileTest.achievement and comments from comment, both written straight into that Db; a
 * screen is then launched with matching extras. Owner, likes and comment counts load after the
 * screen opens, so tests wait for them before tapping. Results are checked three ways: on screen,
 * on the Db's copy through kept, and on the next intent a screen started, read with Host.started.
 * Each test calls FriendTest.me() before building its data.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.FriendProfileTest.achievement;
import static com.raldatix.runniiapp.FriendProfileTest.background;
import static com.raldatix.runniiapp.FriendProfileTest.wrapped;
import static com.raldatix.runniiapp.FriendTest.me;
import static com.raldatix.runniiapp.FriendTest.notifications;
import static com.raldatix.runniiapp.FriendTest.rows;
import static com.raldatix.runniiapp.FriendTest.text;
import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static com.raldatix.runniiapp.MainTestHost.drawnWith;
import static com.raldatix.runniiapp.MainTestHost.textWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.bean.AchievementForum;
import com.raldatix.bean.Achievements;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.AchievementEndpoints;
import replacement.Db;

/**
 * One achievement: profile_friend_achieve_info (anyone's), profile_achieve_info (from one's own profile),
 * profile_achieve_runninginfo (just made from a run), their comments (profile_achieve_Forum) and the way to edit one.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendAchieveTest {
	private Db db;

	@Before
	public void setUp() {
		// Runs before every test and yields the Db that the helpers seed and the checks read, so
		// rows added here and changes the screens make land in one store.
		db = Host.start();
	}

	/**
	 * Appends a comment row parsed from single-quoted JSON, which Gson's fromJson on a string
	 * reads leniently. Every call uses sequence number 1 and the same post time. The message is
	 * spliced into the JSON as it stands, so it must not contain a single quote, which would end
	 * the string early.
	 */
	static void comment(Db db, Achievements a, Account from, String message) {
		db.table("achievementForum", AchievementForum.class).add(db.gson.fromJson("{'id':{'achievementNo':"
				+ a.getAchievementNo() + ",'sequenceNo':1},'accountSerialNo':" + from.getSerialNo() + ",'message':'"
				+ message + "','postTime':'2016-05-01 08:00:00'}", AchievementForum.class));
	}

	/** profile_friend_achieve_info as the photo wall (runnii_imglist) opens it: page 1. */
	static profile_friend_achieve_info fromTheWall(Achievements a) {
		// The achievement travels wrapped as {"achieve": ...}, built by FriendProfileTest.wrapped,
		// and page 1 marks the photo wall as the caller.
		Intent intent = new Intent(context(), profile_friend_achieve_info.class);
		intent.putExtra("achieve", wrapped(a));
		intent.putExtra("page", 1);
		return Host.launch(profile_friend_achieve_info.class, intent);
	}

	/** profile_achieve_info as Profile_main opens it (item 1: from the more tab). */
	static profile_achieve_info fromMyProfile(Achievements a) {
		// Item 1 marks the more tab as the origin; the delete test expects the same item back on
		// the Profile_main the screen returns to.
		Intent intent = new Intent(context(), profile_achieve_info.class);
		intent.putExtra("achieve", wrapped(a));
		intent.putExtra("item", 1);
		return Host.launch(profile_achieve_info.class, intent);
	}

	/** profile_achieve_runninginfo as the run record (RunningRecord2) opens it: the bare achievement. */
	static profile_achieve_runninginfo fromTheRun(Achievements a) {
		Intent intent = new Intent(context(), profile_achieve_runninginfo.class);
		// Unlike the lists, the run record passes the bare achievement, not wrapped, serialised
		// with the Db's date format so its times field parses back.
		intent.putExtra("achieve", new GsonBuilder().setDateFormat(Db.DATE).create().toJson(a));
		return Host.launch(profile_achieve_runninginfo.class, intent);
	}

	static View frame(Activity a) {
		return a.findViewById(R.id.content_frame);
	}

	static View go(Activity a) {
		// The go button lives in the action bar's custom view, not in the content frame, so frame
		// lookups cannot find it.
		return a.getActionBar().getCustomView().findViewById(R.id.go);
	}

	static Achievements kept(Db db, Achievements a) {
		// Reads the server's copy by achievement number; after a deletion this is null, which is
		// what the delete tests wait for.
		return AchievementEndpoints.byNumber(db, a.getAchievementNo());
	}

	/** The owner's function list (the action bar's go button), then one of its choices. */
	static void functionList(Activity a, int choice) {
		// The function-list background marks the owner's view; another runner's achievement shows
		// noimg here instead, and clicking go there would open no menu.
		assertEquals(R.drawable.btn_functionlist, background(go(a)));
		click(go(a));
		Dialog menu = dialog();
		assertTrue(menu.isShowing());
		click(menu.findViewById(choice));
		// The menu must close once a choice is clicked, so a choice with no handler fails here
		// rather than later.
		assertFalse(menu.isShowing());
	}

	static void confirmDelete() {
		Dialog confirm = dialog();
		// Fails unless the dialog is the delete prompt; button1 is the one that confirms.
		assertEquals(context().getString(R.string.cont_delete), text(confirm.findViewById(R.id.content)));
		click(confirm.findViewById(R.id.button1));
	}

	static void assertForum(Intent forum, Achievements a, Account owner) {
		// Checks the same extras that forum below puts in, except img, so the screens and the
		// helper open the comment screen alike.
		assertEquals(profile_achieve_Forum.class.getName(), forum.getComponent().getClassName());
		assertEquals(a.getAchievementNo(), forum.getIntExtra("achievementno", 0));
		assertEquals(owner.getSerialNo(), forum.getIntExtra("account", 0));
		assertEquals(a.getNote(), forum.getStringExtra("note"));
		assertEquals(owner.getName(), forum.getStringExtra("name"));
	}

	@Test
	public void aRunnersAchievementShowsAndTakesALike() {
		me();
		Account runner = Host.newAccount();
		Achievements a = achievement(db, runner, "Harbour 10K", true);
		// Likes and a comment are set on the server's side before the screen opens; both counts
		// are waited for below because they show up only after loading.
		kept(db, a).setHeart(2);
		comment(db, a, Host.newAccount(), "Great pace");
		profile_friend_achieve_info screen = fromTheWall(a);
		assertEquals("Harbour 10K", text(screen.findViewById(R.id.account)));
		assertEquals(a.getNote(), text(screen.findViewById(R.id.note)));
		// Worked from achievement()'s data: 5200 m shows as 5.2km and 1800 s as 0:30:00.
		assertEquals("5.2km | 0:30:00", text(textWith(frame(screen), "km |")));
		waitFor("the owner", () -> text(screen.findViewById(R.id.name)).equals(runner.getName()));
		waitFor("the likes", () -> textWith(frame(screen), "2 Like") != null);
		waitFor("the comment count", () -> textWith(frame(screen), "View 1 comments") != null);

		click(drawnWith(frame(screen), R.drawable.btn_like));
		// One tap moves the server count from 2 to 3; the title check shows the like leaves the
		// rest of the row alone.
		waitFor("the like on the server", () -> kept(db, a).getHeart() == 3);
		assertEquals("3 Like", text(textWith(frame(screen), " Like")));
		assertEquals("Harbour 10K", kept(db, a).getTitle());
	}

	@Test
	public void aRunnersAchievementOpensItsCommentsAndItsOwnersProfile() {
		me();
		Account runner = Host.newAccount();
		Achievements a = achievement(db, runner, "Harbour 10K", true);
		profile_friend_achieve_info screen = fromTheWall(a);
		waitFor("the owner", () -> text(screen.findViewById(R.id.name)).equals(runner.getName()));
		// The comment button opens the forum with the runner as owner; the profile area then opens
		// Profile_friend with the runner's id and account JSON.
		click(drawnWith(frame(screen), R.drawable.btn_commit));
		assertForum(Host.started(screen), a, runner);
		click(screen, R.id.profile);
		Intent profile = Host.started(screen);
		assertEquals(Profile_friend.class.getName(), profile.getComponent().getClassName());
		assertEquals(runner.getSerialNo(), profile.getIntExtra("id", 0));
		assertTrue(profile.getStringExtra("account").contains(runner.getName()));
	}

	@Test
	public void aRunnersAchievementWithoutAPictureOpensWithoutASpinner() {
		me();
		Account runner = Host.newAccount();
		Achievements a = achievement(db, runner, "Rest day walk", true);
		// With no image link, the picture spinner must be hidden once the owner has loaded rather
		// than left turning.
		a.setImageUrl(null);
		profile_friend_achieve_info screen = fromTheWall(a);
		waitFor("the owner", () -> text(screen.findViewById(R.id.name)).equals(runner.getName()));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void myAchievementIsDeletedAndMyProfileOpensAgain() {
		Account me = me();
		Achievements a = achievement(db, me, "Morning 5K", false);
		profile_achieve_info screen = fromMyProfile(a);
		waitFor("the owner", () -> text(screen.findViewById(R.id.name)).equals(me.getName()));
		// No like button is drawn on one's own achievement.
		assertNull(drawnWith(frame(screen), R.drawable.btn_like));
		functionList(screen, R.id.delete);
		confirmDelete();
		// Deletion first removes the server row, then finishes the screen and starts Profile_main
		// with the item 1 it was opened with.
		waitFor("the deletion", () -> kept(db, a) == null);
		waitFor("the way back", () -> screen.isFinishing());
		Intent back = Host.started(screen);
		assertEquals(Profile_main.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("item", 0));
	}

	@Test
	public void myAchievementOpensTheEditScreen() {
		Account me = me();
		Achievements a = achievement(db, me, "Morning 5K", true);
		profile_achieve_info screen = fromMyProfile(a);
		functionList(screen, R.id.edit);
		Intent edit = Host.started(screen);
		assertEquals(Setting_edit_achieve.class.getName(), edit.getComponent().getClassName());
		// Page 0 marks profile_achieve_info as the caller; the run screen passes 1. The screen
		// finishes while the server row stays.
		assertEquals(0, edit.getIntExtra("page", -1));
		assertEquals(1, edit.getIntExtra("item", 0));
		assertTrue(edit.getStringExtra("achieve").contains("\"achievementNo\":" + a.getAchievementNo()));
		assertTrue(screen.isFinishing());
		assertTrue(kept(db, a) != null);
	}

	@Test
	public void myAchievementWithoutLikesOrPictureOpensWithoutASpinner() {
		Account me = me();
		Achievements a = achievement(db, me, "Rest day walk", true);
		// Both empty markers at once: a null like count and the literal string "null" as image
		// link; neither may leave the spinner showing.
		a.setHeart(null);
		a.setImageUrl("null");
		profile_achieve_info screen = fromMyProfile(a);
		waitFor("the owner", () -> text(screen.findViewById(R.id.name)).equals(me.getName()));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void myAchievementWithoutAnImageLinkOpensWithoutASpinner() {
		Account me = me();
		Achievements a = achievement(db, me, "Rest day stretch", true);
		a.setImageUrl(null);
		profile_achieve_info screen = fromMyProfile(a);
		waitFor("the owner", () -> text(screen.findViewById(R.id.name)).equals(me.getName()));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void anotherRunnersAchievementTakesALikeAndOpensItsComments() {
		me();
		Account runner = Host.newAccount();
		Achievements a = achievement(db, runner, "Hill sprints", true);
		profile_achieve_info screen = fromMyProfile(a);
		waitFor("the owner", () -> text(screen.findViewById(R.id.name)).equals(runner.getName()));
		// Opened from one's own profile but owned by another runner: go shows noimg, not the
		// function list, and the like button takes the count from 0 to 1.
		assertEquals(R.drawable.noimg, background(go(screen)));
		click(drawnWith(frame(screen), R.drawable.btn_like));
		waitFor("the like on the server", () -> kept(db, a).getHeart() == 1);
		assertEquals("1 Like", text(textWith(frame(screen), " Like")));
		// a finger on the middle of the comment button reaches it, not the like button
		android.view.View comment = drawnWith(frame(screen), R.drawable.btn_commit);
		// Centre of the button's bounds; getLeft and getTop are relative to the button's parent.
		float x = comment.getLeft() + comment.getWidth() / 2f, y = comment.getTop() + comment.getHeight() / 2f;
		// A DOWN then an UP at one point, as a finger makes, dispatched through the frame's own
		// touch handling, so a view overlapping the comment button, such as the like button, would
		// take the tap instead.
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			frame(screen).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
		// Lets the queued click run before the started intent is read.
		Host.idle();
		assertForum(Host.started(screen), a, runner);
	}

	@Test
	public void anAchievementJustMadeFromARunShowsTheServersCopyAndIsDeleted() {
		Account me = me();
		Achievements a = achievement(db, me, "Lake run", true);
		// The server row's note and likes are changed before launch; the screen is expected to
		// show these, read from the server by number.
		kept(db, a).setNote("Edited on the server");
		kept(db, a).setHeart(4);
		profile_achieve_runninginfo screen = fromTheRun(a);
		waitFor("the server's copy", () -> text(screen.findViewById(R.id.note)).equals("Edited on the server"));
		assertEquals("4 Like", text(textWith(frame(screen), " Like")));
		waitFor("my name", () -> text(screen.findViewById(R.id.name)).equals(me.getName()));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());
		functionList(screen, R.id.delete);
		confirmDelete();
		waitFor("the deletion", () -> kept(db, a) == null);
		waitFor("the way back", () -> screen.isFinishing());
	}

	@Test
	public void anAchievementJustMadeFromARunOpensTheEditScreenAndItsComments() {
		Account me = me();
		Achievements a = achievement(db, me, "Lake run", true);
		profile_achieve_runninginfo screen = fromTheRun(a);
		waitFor("my name", () -> text(screen.findViewById(R.id.name)).equals(me.getName()));
		click(drawnWith(frame(screen), R.drawable.btn_commit));
		assertForum(Host.started(screen), a, me);
		// The function list works only once the server copy has loaded and go has a listener; a
		// click before that would open nothing.
		waitFor("the server's copy", () -> go(screen).hasOnClickListeners());
		functionList(screen, R.id.edit);
		Intent edit = Host.started(screen);
		assertEquals(Setting_edit_achieve.class.getName(), edit.getComponent().getClassName());
		// Page 1 here versus 0 from profile_achieve_info tells the edit screen which screen opened
		// it.
		assertEquals(1, edit.getIntExtra("page", -1));
		assertTrue(edit.getStringExtra("achieve").contains("\"achievementNo\":" + a.getAchievementNo()));
		assertTrue(screen.isFinishing());
	}

	/** profile_achieve_Forum as an achievement screen opens it. */
	static profile_achieve_Forum forum(Achievements a, Account owner) {
		Intent intent = new Intent(context(), profile_achieve_Forum.class);
		intent.putExtra("achievementno", a.getAchievementNo());
		intent.putExtra("note", a.getNote());
		// The img key is present but holds a null String.
		intent.putExtra("img", (String) null);
		intent.putExtra("name", owner.getName());
		intent.putExtra("account", owner.getSerialNo());
		return Host.launch(profile_achieve_Forum.class, intent);
	}

	static void post(profile_achieve_Forum screen, String message) {
		((EditText) screen.findViewById(R.id.msg)).setText(message);
		// Clicking send is what posts; setting the text alone sends nothing.
		click(screen, R.id.send);
	}

	@Test
	public void commentsAreReadAndANewOneTellsTheOwner() {
		Account me = me();
		Account runner = Host.newAccount(), other = Host.newAccount();
		Achievements a = achievement(db, runner, "Trail day", true);
		comment(db, a, other, "Great pace");
		profile_achieve_Forum screen = forum(a, runner);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Two rows: the owner's note comes first as its own row under the owner's name, then the
		// one comment.
		waitFor("the comments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		List<String> shown = rows(list);
		assertEquals(runner.getName(), shown.get(0));
		assertTrue(shown.contains(a.getNote()));
		assertTrue(shown.contains(other.getName()));
		assertTrue(shown.contains("Great pace"));

		post(screen, "See you at the start");
		// Sending adds a third row with my name, clears the input, and leaves the owner a notice
		// of the form achievements,1,<achievement number>.
		waitFor("the new comment", () -> list.getAdapter().getCount() == 3);
		assertTrue(rows(list).contains("See you at the start"));
		assertTrue(rows(list).contains(me.getName()));
		assertEquals("", ((EditText) screen.findViewById(R.id.msg)).getText().toString());
		waitFor("the owner's notice", () -> notifications(db, runner.getSerialNo())
				.contains("achievements,1," + a.getAchievementNo()));
	}

	@Test
	public void theOwnersOwnCommentTellsNoOne() {
		Account me = me();
		Achievements a = achievement(db, me, "Trail day", true);
		profile_achieve_Forum screen = forum(a, me);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		post(screen, "Legs still sore");
		// The adapter may not exist yet when posting, hence the null check; two rows are the note
		// plus the new comment, and commenting on one's own achievement leaves no notice.
		waitFor("my comment", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(notifications(db, me.getSerialNo()).isEmpty());
	}
}
