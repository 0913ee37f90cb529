/*
 * Robolectric tests drive the partner-finding screens through the host helpers against the
 * in-memory replacement server (Db), then check what the screens show and what is stored:
 * accounts, couples, friend relations and the last message sent to a runner. Pool membership is
 * read from an account's level: 4000 or more means waiting, and joining or leaving moves it
 * between 4010 and 10. Each test gets its Db from Host.start; drawing tests first call onlyWaiting
 * so only their own runners are drawable, and putBack restores the others afterwards. The daily
 * free draw is a day-of-year stored under free in the execution_Paramter preferences, which tests
 * set to choose a free or paid draw.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.CoupleTestHost.DAY;
import static com.raldatix.runniiapp.CoupleTestHost.daysTo;
import static com.raldatix.runniiapp.CoupleTestHost.frame;
import static com.raldatix.runniiapp.CoupleTestHost.lastMessage;
import static com.raldatix.runniiapp.CoupleTestHost.partnerScreen;
import static com.raldatix.runniiapp.CoupleTestHost.tapRow;
import static com.raldatix.runniiapp.CoupleTestHost.waiting;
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
import static com.raldatix.runniiapp.MainTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleNew;
import com.raldatix.lookuptable.Lang;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.AccountEndpoints;
import replacement.CoupleEndpoints;
import replacement.Db;

/** Finding a partner: the random draw, the waiting pool, inviting friends, invitations and proposed runners. */
@RunWith(RobolectricTestRunner.class)
public class CoupleTest {
	/**
	 * Supplies the localized strings the screens are expected to show; the argument 1 passed to
	 * its methods selects the same text the app uses.
	 */
	private static final Lang lang = new Lang();
	/**
	 * The replacement server's store for the current test, refreshed by setUp before every test.
	 */
	private Db db;
	/** Runners of other tests still waiting, set aside while a test draws (put back after). */
	private final List<Account> setAside = new ArrayList<>();

	@Before
	public void setUp() {
		// Host.start returns the store the test reads and seeds; helpers such as user() and
		// waiting() put their accounts into it.
		db = Host.start();
	}

	@After
	public void putBack() {
		// Undoes onlyWaiting by adding 4000 back, so a runner lowered from 5000 to 1000 returns to
		// 5000 and is in the pool again for later tests.
		for (Account a : setAside) a.setLevel(a.getLevel() + 4000);
	}

	/** Only the given runners wait to be picked. */
	private void onlyWaiting(Account... runners) {
		// Compared with contains, so the runners passed in must be the same objects the store
		// holds.
		List<Account> mine = List.of(runners);
		// Walks every stored account; accounts with a null level are skipped rather than unboxed.
		for (Account a : AccountEndpoints.accounts(db))
			if (a.getLevel() != null && a.getLevel() >= 4000 && !mine.contains(a)) {
				// Subtracting 4000 drops the runner below the pool threshold while keeping the
				// rest of the level, so putBack can restore it exactly.
				a.setLevel(a.getLevel() - 4000);
				// Remembered so putBack raises the runner again after the test, whether it passes
				// or fails.
				setAside.add(a);
			}
	}

	/**
	 * The free-draw marker stored under free is compared against this day-of-year, so setting free
	 * to today() marks today's free draw as used and today() - 1 leaves it available.
	 */
	private static int today() {
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The draw result arrives asynchronously, so this waits until a dialog exists, holds the lv
	 * list and that list has an adapter, then returns the list.
	 */
	private static ListView candidates() {
		waitFor("the candidates", () -> dialog() != null && dialog().findViewById(R.id.lv) != null
				&& ((ListView) dialog().findViewById(R.id.lv)).getAdapter() != null);
		// Safe to read directly here because the wait above has already seen the list with its
		// adapter.
		return dialog().findViewById(R.id.lv);
	}

	/**
	 * The candidate list's adapter yields one map per runner, holding keys such as name, slogan,
	 * ta2, label1 and label2.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView list, int position) {
		return (Map<String, Object>) list.getAdapter().getItem(position);
	}

	@Test
	public void theCountersShowTheRunnersWaitingAndThePartnersNow() {
		// Signs in a fresh user; its account is not needed beyond being the one the screen loads.
		user();
		// Puts one more runner into the pool, so the pool count below is at least one.
		waiting("Wanda", 5000);
		Invited_main im = partnerScreen();
		// Computes the expected pool count the same way membership is defined here, as every
		// stored account with level 4000 or more.
		int pool = db.all("account", Account.class, a -> a.getLevel() != null && a.getLevel() >= 4000).size();
		// Only couples running now count: active 2 with an end date still ahead of the server
		// clock.
		int running = db.all("coupleNew", CoupleNew.class,
				c -> c.getActive() == 2 && c.getEndDate().after(Db.now())).size();
		// The screen shows runners in plans, two per couple, so 3 running couples must appear as
		// "6"; the wait covers both counters loading.
		waitFor("the counters", () -> text(frame(im), Integer.toString(pool)) != null
				&& text(frame(im), Integer.toString(running * 2)) != null);
		assertNotNull(text(frame(im), im.getString(R.string.label_lazys)));
		assertNotNull(text(frame(im), im.getString(R.string.label_couplenumber)));
	}

	/** Waits for the pool's count, then draws. */
	private static void draw(Invited_main im, int pool) {
		// The count on screen shows the pool has loaded; drawing earlier could click before the
		// screen is ready.
		waitFor("the pool's count", () -> text(frame(im), Integer.toString(pool)) != null);
		click(drawnWith(frame(im), R.drawable.btn_radom));
	}

	/**
	 * Reads the stored account again rather than the caller's object, so the value reflects what
	 * the server kept after a draw or refund.
	 */
	private int power(Account a) {
		return AccountEndpoints.account(db, a.getSerialNo()).getRunniiPower();
	}

	@Test
	public void theDaysFirstDrawIsFreeAndPickingARunnerMakesAFiveDayPlanForBoth() {
		Account me = user();
		// The second argument becomes the couple target, asserted as 10000 once Wendy is picked.
		Account w = waiting("Wendy", 10000);
		// An interest of 1 + 4 gives Wendy two labels in her row, checked below as the running and
		// friends labels.
		w.setInterest(1 + 4);
		// With Wendy the only pooled runner, the draw must return exactly her, so the pool count
		// awaited is 1.
		onlyWaiting(w);
		Invited_main im = partnerScreen();
		draw(im, 1);
		ListView list = candidates();
		assertEquals(1, list.getAdapter().getCount());
		// The name carries a suffix from lang.newaccount(1) for the drawn runner.
		assertEquals("Wendy(" + lang.newaccount(1) + ")", row(list, 0).get("name"));
		assertEquals("Wendy runs", row(list, 0).get("slogan"));
		// The 10000 target is shown in kilometres, so ta2 reads "10".
		assertEquals("10", row(list, 0).get("ta2"));
		assertEquals(R.drawable.btn_label_running_on, row(list, 0).get("label1"));
		assertEquals(R.drawable.btn_label_friends_on, row(list, 0).get("label2"));
		// The draw used today's free draw, so free now holds today's day-of-year.
		assertEquals(today(), prefs("execution_Paramter").getInt("free", 0));
		tapRow(list, 0);
		opens(im, runnii_main.class);
		assertEquals(im.getString(R.string.show_match), ShadowToast.getTextOfLatestToast());
		// Linking happens after the screen switches, so the test waits for my stored account to
		// receive a couple number.
		waitFor("my account linked", () -> AccountEndpoints.account(db, me.getSerialNo()).getCoupleSerialNo() != 0);
		CoupleNew c = CoupleEndpoints.couple(db, AccountEndpoints.account(db, me.getSerialNo()).getCoupleSerialNo());
		// Both runners point at the same couple, which lists the picker as A and the drawn runner
		// as B.
		assertEquals(Integer.valueOf(c.getSerialNo()), AccountEndpoints.account(db, w.getSerialNo()).getCoupleSerialNo());
		assertEquals(Integer.valueOf(me.getSerialNo()), c.getAccountSerialNoA());
		assertEquals(Integer.valueOf(w.getSerialNo()), c.getAccountSerialNoB());
		// A drawn pairing is stored as type 2 and starts running at once as active 2.
		assertEquals(Integer.valueOf(2), c.getType());
		assertEquals(Integer.valueOf(2), c.getActive());
		assertEquals(Integer.valueOf(10000), c.getTarget());
		// The picked plan runs for five days from now.
		assertEquals(5, daysTo(c.getEndDate()));
		// A free draw leaves the picker's power at the 285000 the tests treat as a new user's
		// amount.
		assertEquals(285000, power(me));
		waitFor("the match notification", () -> lastMessage(db, w.getSerialNo()) != null);
		// The drawn runner is told with invited, 1 and the end date in the Db.DATE format.
		assertEquals("invited,1," + new java.text.SimpleDateFormat(Db.DATE).format(c.getEndDate()),
				lastMessage(db, w.getSerialNo()));
	}

	@Test
	public void laterDrawsCost9000PowerAndTooLittlePowerIsToldSo() {
		Account me = user();
		// Marking today's free draw as already used makes the next draw a paid one.
		prefs("execution_Paramter").edit().putInt("free", today()).commit();
		onlyWaiting(waiting("Walt", 5000));
		Invited_main im = partnerScreen();
		draw(im, 1);
		// The paid draw is announced with a toast that starts with the power-consumption text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(lang.comsumRUNNiipower(1)));
		assertEquals(1, candidates().getAdapter().getCount());
		// The charge lands asynchronously: 285000 - 9000 = 276000.
		waitFor("the power taken", () -> power(me) == 285000 - 9000);

		Account poor = user();
		// Exactly 9000, the cost of one draw, is still refused below, so a paid draw needs more
		// than 9000.
		poor.setRunniiPower(9000);
		prefs("execution_Paramter").edit().putInt("free", today()).commit();
		Invited_main again = partnerScreen();
		draw(again, 1);
		// The refusal toast appears without any candidate list.
		assertEquals(again.getString(R.string.show_powerlowtopick), ShadowToast.getTextOfLatestToast());
		// A refused draw takes no power.
		assertEquals(9000, power(poor));
	}

	@Test
	public void aRunnerPickedMeanwhileIsRefusedWithThePaidPowerBackAndAFreeDrawLeavesThePoolWithoutAGift() throws Exception {
		Account me = user();
		// Today's free draw is used, so this draw costs 9000, checked below before the pick.
		prefs("execution_Paramter").edit().putInt("free", today()).commit();
		Account w = waiting("Wes", 5000);
		onlyWaiting(w);
		Invited_main im = partnerScreen();
		draw(im, 1);
		ListView list = candidates();
		waitFor("the power taken", () -> power(me) == 285000 - 9000);
		// Giving Wes a couple after he was drawn makes the pick find him already taken; this
		// changes the stored object the server reads.
		w.setCoupleSerialNo(999999);
		tapRow(list, 0);
		waitFor("the refusal", () -> im.getString(R.string.show_coupling).equals(ShadowToast.getTextOfLatestToast()));
		// The refused pick returns the 9000 taken for the draw, restoring 285000.
		waitFor("the power back", () -> power(me) == 285000);

		// Wes is freed again so he can be drawn a second time.
		w.setCoupleSerialNo(0);
		Account free = user();
		// This user joins the pool too, so the second draw sees two runners: Wes and this user.
		free.setLevel(4010);
		// Yesterday's day-of-year leaves today's free draw unused, so this draw costs nothing.
		prefs("execution_Paramter").edit().putInt("free", today() - 1).commit();
		Invited_main im2 = partnerScreen();
		draw(im2, 2);
		ListView list2 = candidates();
		w.setCoupleSerialNo(999999);
		// Clears the first refusal toast so the wait below can only be satisfied by the second
		// one.
		ShadowToast.reset();
		tapRow(list2, 0);
		waitFor("the refusal", () -> im2.getString(R.string.show_coupling).equals(ShadowToast.getTextOfLatestToast()));
		// After a refused pick on a free draw, the drawing runner is taken out of the pool, from
		// level 4010 to 10.
		waitFor("the runner out of the pool", () -> AccountEndpoints.account(db, free.getSerialNo()).getLevel() == 10);
		// Gives any late power change time to arrive before asserting that none happened.
		Thread.sleep(500);
		// No power is added when leaving the pool this way.
		assertEquals(285000, power(free));
		// Wes is freed again, leaving the shared account clean.
		w.setCoupleSerialNo(0);
	}

	@Test
	public void aRunnerWhoDidNotRunInTheLastPlanCannotDraw() {
		Account me = user();
		// A level of 999 is below the pool threshold and is treated here as a runner who did not
		// run in the last plan.
		me.setLevel(999);
		runnii_main m = MainTestHost.home();
		// The get-buddy entry on the home screen opens a dialog whose match button leads to the
		// partner screen.
		click(MainTestHost.under(text(frame(m), m.getString(R.string.index_get_buddy))));
		click(dialog().findViewById(R.id.match));
		Invited_main im = Host.follow(m, Invited_main.class);
		// For this runner the draw button is drawn with btn_random3, not the btn_radom used by
		// draw().
		waitFor("the draw button", () -> drawnWith(frame(im), R.drawable.btn_random3) != null);
		click(drawnWith(frame(im), R.drawable.btn_random3));
		assertEquals(lang.cannotMatch(1), ((TextView) dialog().findViewById(R.id.content)).getText().toString());
		// The refused draw does not use up the free draw, so free keeps its default 0.
		assertEquals(0, prefs("execution_Paramter").getInt("free", 0));
	}

	private static ToggleButton joinButton(Invited_main im) {
		// Scans only the direct children of the screen's frame and returns the first ToggleButton,
		// or null when the frame has none.
		android.view.ViewGroup f = (android.view.ViewGroup) frame(im);
		for (int i = 0; i < f.getChildCount(); i++)
			if (f.getChildAt(i) instanceof ToggleButton) return (ToggleButton) f.getChildAt(i);
		return null;
	}

	@Test
	public void joiningThePoolSetsTargetAndSloganAndLeavingTakesTheRunnerOut() {
		Account me = user();
		Invited_main im = partnerScreen();
		ToggleButton join = joinButton(im);
		// A new user is not in the pool, so the toggle starts unchecked and offers the join title.
		assertFalse(join.isChecked());
		assertNotNull(text(frame(im), im.getString(R.string.btn_couple_title2_in)));
		click(join);
		Dialog d = dialog();
		TextView km = d.findViewById(R.id.target);
		// The join dialog starts at 5 k.
		assertEquals("5 k", km.getText().toString());
		click(d.findViewById(R.id.decreasing));
		// Decreasing at 5 k leaves 5 k, so 5 k is the lowest target here.
		assertEquals("5 k", km.getText().toString());
		click(d.findViewById(R.id.increasing));
		click(d.findViewById(R.id.increasing));
		// Each increase adds 5 k: 5 k to 10 k to 15 k.
		assertEquals("15 k", km.getText().toString());
		((EditText) d.findViewById(R.id.slogan)).setText("Run with me");
		// Confirming the dialog checks the toggle and switches the title to the leave text.
		click(d.findViewById(R.id.button2));
		assertTrue(join.isChecked());
		assertNotNull(text(frame(im), im.getString(R.string.btn_couple_title2_out)));
		// Joining sets the stored level to 4010, above the 4000 threshold.
		waitFor("the runner in the pool", () -> AccountEndpoints.account(db, me.getSerialNo()).getLevel() == 4010);
		Account kept = AccountEndpoints.account(db, me.getSerialNo());
		// The 15 k chosen in the dialog is kept as 15000 metres.
		assertEquals(Integer.valueOf(15000), kept.getAverageDistance());
		assertEquals("Run with me", kept.getSlogan());
		// Tapping the checked toggle leaves the pool without a dialog.
		click(join);
		assertFalse(join.isChecked());
		// Leaving sets the level to 10, below the threshold.
		waitFor("the runner out of the pool", () -> AccountEndpoints.account(db, me.getSerialNo()).getLevel() == 10);
		assertNotNull(text(frame(im), im.getString(R.string.btn_couple_title2_in)));
	}

	@Test
	public void theHelpShowsThreePagesAndBackGoesHome() {
		user();
		Invited_main im = partnerScreen();
		// The go button in the action bar's custom view opens the help dialog.
		click(im.getActionBar().getCustomView().findViewById(R.id.go));
		Dialog help = dialog();
		android.support.v4.view.ViewPager pager = help.findViewById(R.id.pager);
		// The help pager has three pages.
		assertEquals(3, pager.getAdapter().getCount());
		// Paging runs on the main thread through Host.run.
		Host.run(() -> pager.setCurrentItem(1));
		// On the second page, the second dot shows the page_indicator_1 drawable.
		assertEquals(R.drawable.page_indicator_1,
				org.robolectric.Shadows.shadowOf(((android.widget.ImageView) help.findViewById(R.id.dot2)).getDrawable())
						.getCreatedFromResId());
		assertNotNull(text(help.getWindow().getDecorView(), lang.intr_bepig(1)));
		// The back button leaves the partner screen, opens the home screen and finishes this one.
		click(im.getActionBar().getCustomView().findViewById(R.id.back));
		opened(im, runnii_main.class);
		assertTrue(im.isFinishing());
	}

	/** A relation kept on the server: from follows to (status 1). */
	private void follows(Account from, Account to) {
		// The row is written straight into the friendList table; the id holds the follower as
		// serialNo and the followed runner as friendSerialNo.
		db.table("friendList", com.raldatix.bean.FriendList.class).add(db.gson.fromJson("{'id':{'serialNo':"
				+ from.getSerialNo() + ",'friendSerialNo':" + to.getSerialNo() + "},'status':1}",
				com.raldatix.bean.FriendList.class));
	}

	private static Account runner(String name) {
		// Each runner is a new stored account, so its serial number can be used for relations and
		// couples.
		Account a = Host.newAccount();
		a.setName(name);
		// Slogans follow the pattern "<name> runs", which the row assertions expect.
		a.setSlogan(name + " runs");
		a.setImage("https://i.imgur.com/" + name + ".png");
		return a;
	}

	/** The friends to invite, opened from the partner-finding screen; it leaves the pool on the way. */
	private Invited_friend friendsScreen() {
		// Taps find-friend only after the join toggle appears, once the screen has the user's
		// account.
		Invited_main im = partnerScreen();
		waitFor("the join button", () -> joinButton(im) != null);
		click(drawnWith(frame(im), R.drawable.btn_find_friend));
		Invited_friend f = Host.follow(im, Invited_friend.class);
		// Moving to the friends screen finishes the partner screen.
		assertTrue(im.isFinishing());
		waitFor("the fans", () -> ((ListView) f.findViewById(R.id.listView)).getAdapter() != null);
		// an invitation reads the user's own account, which arrives on its own (nothing on screen shows it)
		waitFor("the user's account", () -> org.robolectric.util.ReflectionHelpers.getField(f, "hostAcoountInfo") != null);
		return f;
	}

	private static String name(ListView list, int position) {
		// Builds the row view from the adapter rather than from the list on screen, so it works
		// without a layout pass.
		android.view.View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void theFriendsToInviteAreFansAndFollowsWithoutAPlanInTwoTabs() {
		Account me = user();
		// Starting in the pool lets the test check that opening the friends screen takes the user
		// out.
		me.setLevel(4010);
		Account fan = runner("Fay");
		fan.setLevel(4010);
		Account busyFan = runner("Bea");
		// A couple number excludes this fan from the list, so only Fay is offered among the fans.
		busyFan.setCoupleSerialNo(999999);
		Account followed = runner("Gus");
		follows(fan, me);
		follows(busyFan, me);
		follows(me, followed);
		Invited_friend f = friendsScreen();
		// Opening the friends screen took me out of the pool, from 4010 to 10.
		waitFor("me out of the pool", () -> AccountEndpoints.account(db, me.getSerialNo()).getLevel() == 10);
		ListView fans = f.findViewById(R.id.listView);
		ListView follows = f.findViewById(R.id.listView2);
		assertEquals(1, fans.getAdapter().getCount());
		assertEquals("Fay", name(fans, 0));
		android.view.View row = fans.getAdapter().getView(0, null, fans);
		// Fay is in the pool, so her row shows the waiting status and her slogan.
		assertEquals(f.getString(R.string.index_user_status_waiting),
				((TextView) row.findViewById(R.id.tv_status)).getText().toString());
		assertEquals("Fay runs", ((TextView) row.findViewById(R.id.dist)).getText().toString());
		assertEquals(android.view.View.VISIBLE, f.findViewById(R.id.fans).getVisibility());
		// btn3 shows the follows tab and hides the fans tab; btn2 switches back.
		click(f, R.id.btn3);
		assertEquals(android.view.View.VISIBLE, f.findViewById(R.id.follow).getVisibility());
		assertEquals(android.view.View.GONE, f.findViewById(R.id.fans).getVisibility());
		assertEquals(1, follows.getAdapter().getCount());
		assertEquals("Gus", name(follows, 0));
		click(f, R.id.btn2);
		assertEquals(android.view.View.VISIBLE, f.findViewById(R.id.fans).getVisibility());
	}

	@Test
	public void invitingAFriendMakesATwoDayInvitationAndTellsThem() {
		Account me = user();
		Account fan = runner("Flo");
		follows(fan, me);
		Invited_friend f = friendsScreen();
		// Tapping the only fan opens the invitation dialog.
		tapRow(f.findViewById(R.id.listView), 0);
		Dialog d = dialog();
		// The dialog title is lang.InvitationContent(1) followed by the friend's name and " ?".
		assertEquals(lang.InvitationContent(1) + "Flo ?", ((TextView) d.findViewById(R.id.title)).getText().toString());
		TextView km = d.findViewById(R.id.target);
		assertEquals("5 k", km.getText().toString());
		click(d.findViewById(R.id.increasing));
		// One increase from 5 k gives 10 k, the target stored below as 10000.
		assertEquals("10 k", km.getText().toString());
		((EditText) d.findViewById(R.id.slogan)).setText("Ten together");
		click(d.findViewById(R.id.button2));
		// Sending the invitation returns to the home screen with the sent toast.
		opens(f, runnii_main.class);
		assertEquals(f.getString(R.string.show_send_invitedmsg), ShadowToast.getTextOfLatestToast());
		Account kept = AccountEndpoints.account(db, me.getSerialNo());
		CoupleNew c = CoupleEndpoints.couple(db, kept.getCoupleSerialNo());
		assertEquals(Integer.valueOf(me.getSerialNo()), c.getAccountSerialNoA());
		assertEquals(Integer.valueOf(fan.getSerialNo()), c.getAccountSerialNoB());
		// A friend invitation is type 1 and waits as active 1 for two days.
		assertEquals(Integer.valueOf(1), c.getType());
		assertEquals(Integer.valueOf(1), c.getActive());
		assertEquals(Integer.valueOf(10000), c.getTarget());
		assertEquals(2, daysTo(c.getEndDate()));
		// The chosen target and slogan are also kept on my account.
		assertEquals(Integer.valueOf(10000), kept.getAverageDistance());
		assertEquals("Ten together", kept.getSlogan());
		// The invited friend stays unlinked until the invitation is accepted.
		assertEquals(Integer.valueOf(0), AccountEndpoints.account(db, fan.getSerialNo()).getCoupleSerialNo());
		// The friend is told with "invited,0,0".
		waitFor("the invitation", () -> "invited,0,0".equals(lastMessage(db, fan.getSerialNo())));
	}

	@Test
	public void aRunnerCoupledMeanwhileNeitherInvitesNorLooksForFriends() {
		Account me = user();
		follows(runner("Fitz"), me);
		Invited_friend f = friendsScreen();
		// Coupling me after the screen loaded makes the invitation find me taken.
		AccountEndpoints.account(db, me.getSerialNo()).setCoupleSerialNo(999999);
		tapRow(f.findViewById(R.id.listView), 0);
		click(dialog().findViewById(R.id.button2));
		opens(f, runnii_main.class);
		assertEquals(f.getString(R.string.show_jsutcoupled), ShadowToast.getTextOfLatestToast());
		// No couple was created with me as the inviter.
		assertTrue(db.all("coupleNew", CoupleNew.class,
				c -> Integer.valueOf(me.getSerialNo()).equals(c.getAccountSerialNoA())).isEmpty());

		// The back key leaves the friends screen for the partner screen.
		Host.run(() -> f.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
		Invited_main im = Host.follow(f, Invited_main.class);
		waitFor("the join button", () -> joinButton(im) != null);
		click(drawnWith(frame(im), R.drawable.btn_find_friend));
		// From the partner screen, find-friend is refused for a coupled runner with the coupled
		// toast, and no screen is started.
		assertEquals(im.getString(R.string.show_coupled), ShadowToast.getTextOfLatestToast());
		assertNull(Host.started(im));
	}

	/** The invitations, opened from the home tab's invitation button (the home tab ends its process on the way). */
	private Invited_list invitations() {
		runnii_main m = MainTestHost.home();
		// The invitation button appears once the home screen has loaded, hence the wait before
		// clicking.
		waitFor("the invitations button", () -> drawnWith(frame(m), R.drawable.btn_invited_v1) != null);
		click(drawnWith(frame(m), R.drawable.btn_invited_v1));
		Invited_list il = Host.follow(m, Invited_list.class);
		waitFor("the invitations", () -> ((ListView) il.findViewById(R.id.listView)).getAdapter() != null);
		return il;
	}

	@Test
	public void theInvitationsShowTheInvitersAndAcceptingStartsFiveDaysAndTellsThem() {
		Account me = user();
		Account ivy = runner("Ivy");
		ivy.setEstimate(3);
		ivy.setInterest(2);
		// Ivy invites me: type 1, active 1, a 10000 target and an end two days ahead.
		CoupleNew c = plan(ivy, me, 1, 1, 10000, gmtIn(2 * DAY));
		Invited_list il = invitations();
		ListView list = il.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ivy", ((TextView) row.findViewById(R.id.text)).getText().toString());
		// The rating row shows lang.couple_rating(1), a space and Ivy's estimate of 3.
		assertEquals(lang.couple_rating(1) + " 3", ((TextView) row.findViewById(R.id.rate)).getText().toString());
		assertEquals("Ivy runs", ((TextView) row.findViewById(R.id.dist)).getText().toString());
		assertEquals("10", ((TextView) row.findViewById(R.id.target)).getText().toString());
		// An interest of 2 gives the slimming label in the first slot.
		assertEquals(R.drawable.btn_label_slimming_on, MainTestHost.background(row.findViewById(R.id.label1)));
		tapRow(list, 0);
		Dialog d = dialog();
		// The title is built as accept, the inviter's name, invitation, then " ?".
		assertEquals(lang.accept(1) + " Ivy " + lang.invitation(1) + " ?",
				((TextView) d.findViewById(R.id.title)).getText().toString());
		// button1 is the accept button in this dialog.
		click(d.findViewById(R.id.button1));
		opens(il, runnii_main.class);
		assertEquals(il.getString(R.string.show_activity_start), ShadowToast.getTextOfLatestToast());
		CoupleNew kept = CoupleEndpoints.couple(db, c.getSerialNo());
		// Accepting sets the couple to active 2 and restarts it as a five-day plan from now.
		assertEquals(Integer.valueOf(2), kept.getActive());
		assertEquals(5, daysTo(kept.getEndDate()));
		// The accepting runner is linked to the couple.
		assertEquals(Integer.valueOf(c.getSerialNo()), AccountEndpoints.account(db, me.getSerialNo()).getCoupleSerialNo());
		// The inviter is told with "notify,1,0".
		waitFor("the inviter told", () -> "notify,1,0".equals(lastMessage(db, ivy.getSerialNo())));
	}

	@Test
	public void aRunnerCoupledMeanwhileCannotAccept() {
		Account me = user();
		CoupleNew c = plan(runner("Ike"), me, 1, 1, 5000, gmtIn(2 * DAY));
		Invited_list il = invitations();
		// Coupling me after the list loaded makes the accept find me taken.
		AccountEndpoints.account(db, me.getSerialNo()).setCoupleSerialNo(999999);
		tapRow(il.findViewById(R.id.listView), 0);
		click(dialog().findViewById(R.id.button1));
		opens(il, runnii_main.class);
		assertEquals(il.getString(R.string.show_jsutcoupled), ShadowToast.getTextOfLatestToast());
		// The invitation stays waiting as active 1.
		assertEquals(Integer.valueOf(1), CoupleEndpoints.couple(db, c.getSerialNo()).getActive());
	}

	/** Taps the list's first row and the dialog's button while the server fails the path, until the failure is told. */
	private static void confirmFirstRowFailing(android.app.Activity screen, int button, String path) {
		// Host.failing makes the server fail requests to the path only while the block runs, so
		// the wait must finish inside it.
		Host.failing(path, () -> {
			tapRow(screen.findViewById(R.id.listView), 0);
			click(dialog().findViewById(button));
			// Waits for the update-failed toast rather than a screen change, since a failed update
			// stays on this screen.
			waitFor("the failure notice", () -> screen.getString(R.string.show_updatefail).equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void anAcceptanceWhoseCoupleOrAccountUpdateFailsIsToldAndTheScreenStays() {
		Account me = user();
		CoupleNew c = plan(runner("Iris"), me, 1, 1, 5000, gmtIn(2 * DAY));
		Invited_list il = invitations();
		// The couple update fails first, so the invitation stays active 1 and no screen starts.
		confirmFirstRowFailing(il, R.id.button1, "/coupleNew/updateCoupleNew.do");
		assertNull(Host.started(il));
		assertEquals(Integer.valueOf(1), CoupleEndpoints.couple(db, c.getSerialNo()).getActive());
		// Clears the first failure toast so the second wait only passes on a new one.
		ShadowToast.reset();
		// With the account update failing, my account stays unlinked at 0.
		confirmFirstRowFailing(il, R.id.button1, "/account/updateAccount.do");
		assertNull(Host.started(il));
		assertEquals(Integer.valueOf(0), AccountEndpoints.account(db, me.getSerialNo()).getCoupleSerialNo());
	}

	@Test
	public void aCallToSetATargetOpensTheJoinScreenWhichPutsTheRunnerInThePool() {
		Account me = user();
		// A zero average distance makes the join screen show its no-target text.
		me.setAverageDistance(0);
		// With bepig set to 1, the home screen opens the join screen on start.
		prefs("db_runnii").edit().putInt("bepig", 1).commit();
		runnii_main m = MainTestHost.main();
		Invited_BePig b = Host.follow(m, Invited_BePig.class);
		waitFor("the runner", () -> text(frame(b), me.getName()) != null);
		assertNotNull(text(frame(b), b.getString(R.string.btn_notarget)));
		click(drawnWith(frame(b), R.drawable.btn_postiive));
		// Two taps from no target give 10 K.
		click(drawnWith(frame(b), R.drawable.btn_postiive));
		assertNotNull(text(frame(b), "10 K"));
		click(text(frame(b), b.getString(R.string.btn_open_match)));
		opens(b, runnii_main.class);
		Account kept = AccountEndpoints.account(db, me.getSerialNo());
		// Opening matching puts the runner in the pool at level 4010 with the chosen 10000 target.
		assertEquals(Integer.valueOf(4010), kept.getLevel());
		assertEquals(Integer.valueOf(10000), kept.getAverageDistance());
		// The call is consumed: bepig is reset to 0.
		assertEquals(0, prefs("db_runnii").getInt("bepig", -1));
	}

	@Test
	public void aProposedRunnerIsShownAndInvitedForOneDay() {
		Account me = user();
		Account nia = runner("Nia");
		nia.setEstimate(7);
		nia.setAverageDistance(12600);
		// With nicerunner set to Nia's serial number, the home screen opens the proposed-runner
		// screen for her.
		prefs("db_runnii").edit().putInt("nicerunner", nia.getSerialNo()).commit();
		runnii_main m = MainTestHost.main();
		Invited_Goodrunner g = Host.follow(m, Invited_Goodrunner.class);
		waitFor("the runner", () -> text(frame(g), "Nia") != null);
		// The serial number is passed as a string extra named serialno.
		assertEquals(Integer.toString(nia.getSerialNo()), g.getIntent().getStringExtra("serialno"));
		assertNotNull(text(frame(g), "7"));
		// An average distance of 12600 metres is shown as whole kilometres, 12.
		assertNotNull(text(frame(g), "12"));
		click(text(frame(g), g.getString(R.string.btn_match_runner)));
		opens(g, runnii_main.class);
		assertEquals(g.getString(R.string.show_send_invitedmsg), ShadowToast.getTextOfLatestToast());
		CoupleNew c = CoupleEndpoints.couple(db, AccountEndpoints.account(db, me.getSerialNo()).getCoupleSerialNo());
		assertEquals(Integer.valueOf(nia.getSerialNo()), c.getAccountSerialNoB());
		// A proposed-runner invitation is type 3, active 1, and lasts one day.
		assertEquals(Integer.valueOf(3), c.getType());
		assertEquals(Integer.valueOf(1), c.getActive());
		// The target is the proposed runner's distance cut to whole kilometres: 12600 gives 12000.
		assertEquals(Integer.valueOf(12000), c.getTarget());
		assertEquals(1, daysTo(c.getEndDate()));
		// The proposal is consumed: nicerunner is reset to 0.
		assertEquals(0, prefs("db_runnii").getInt("nicerunner", -1));
		waitFor("the invitation", () -> "invited,0,0".equals(lastMessage(db, nia.getSerialNo())));
	}

	@Test
	public void withoutTheUsersAccountThePartnerScreenKeepsItsFriendsButtonIdle() {
		Account me = user();
		// Removing my account from the store lets the screen start without the user's account.
		AccountEndpoints.accounts(db).remove(me);
		// Launching directly, not from the home screen, avoids any home-screen step that needs the
		// account.
		Invited_main im = Host.launch(Invited_main.class, new android.content.Intent(Host.context(), Invited_main.class));
		Host.settle();
		// Without the account, the join toggle is never added.
		assertNull(joinButton(im));
		click(drawnWith(frame(im), R.drawable.btn_find_friend));
		// Find-friend then neither starts a screen nor finishes this one.
		assertNull(Host.started(im));
		assertFalse(im.isFinishing());
	}

	@Test
	public void withoutTheUsersAccountTappingAFriendOpensNoInvitation() {
		Account me = user();
		follows(runner("Fen"), me);
		AccountEndpoints.accounts(db).remove(me);
		Invited_friend f = Host.launch(Invited_friend.class, new android.content.Intent(Host.context(), Invited_friend.class));
		waitFor("the fans", () -> ((ListView) f.findViewById(R.id.listView)).getAdapter() != null);
		Host.settle();
		tapRow(f.findViewById(R.id.listView), 0);
		// Tapping a fan opens no invitation dialog when the user's account is missing.
		assertNull(dialog());
		assertFalse(f.isFinishing());
	}

	@Test
	public void anInvitationWhoseAccountUpdateFailsIsToldAndTheScreenStays() {
		Account me = user();
		follows(runner("Fern"), me);
		Invited_friend f = friendsScreen();
		// Settling first lets every pending load finish, so only the invitation's own account
		// update meets the failure.
		Host.settle();
		// the server fails the account update (and answers everything else)
		confirmFirstRowFailing(f, R.id.button2, "/account/updateAccount.do");
		assertNull(Host.started(f));
		// A failed account update leaves me unlinked.
		assertEquals(Integer.valueOf(0), AccountEndpoints.account(db, me.getSerialNo()).getCoupleSerialNo());
	}

	@Test
	public void withoutTheUsersAccountAProposedRunnerIsNotInvited() {
		Account me = user();
		Account nia = runner("Nina");
		AccountEndpoints.accounts(db).remove(me);
		android.content.Intent intent = new android.content.Intent(Host.context(), Invited_Goodrunner.class);
		// The extra a home-screen start would pass is set by hand here.
		intent.putExtra("serialno", Integer.toString(nia.getSerialNo()));
		Invited_Goodrunner g = Host.launch(Invited_Goodrunner.class, intent);
		waitFor("the runner", () -> text(frame(g), "Nina") != null);
		click(text(frame(g), g.getString(R.string.btn_match_runner)));
		// Without my account, matching neither starts a screen nor creates a couple with me as
		// inviter.
		assertNull(Host.started(g));
		assertTrue(db.all("coupleNew", CoupleNew.class,
				c -> Integer.valueOf(me.getSerialNo()).equals(c.getAccountSerialNoA())).isEmpty());
	}

	@Test
	public void theJoinScreenWithoutASignedInUserShowsNoRunnerAndBackGoesHome() {
		// With no user signed in, the join screen is launched directly with bepig set.
		prefs("db_runnii").edit().putInt("bepig", 1).commit();
		Invited_BePig b = Host.launch(Invited_BePig.class, new android.content.Intent(Host.context(), Invited_BePig.class));
		Host.settle();
		// Without a runner, the screen shows no open-match button.
		assertNull(text(frame(b), b.getString(R.string.btn_open_match)));
		Host.run(() -> b.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
		opened(b, runnii_main.class);
		// Leaving with the back key still resets bepig to 0.
		assertEquals(0, prefs("db_runnii").getInt("bepig", -1));
	}

	@Test
	public void aProposedRunnerWithAPartnerCanOnlyBeLeft() {
		user();
		Account busy = runner("Bo");
		// A couple number marks the proposed runner as already paired.
		busy.setCoupleSerialNo(999999);
		prefs("db_runnii").edit().putInt("nicerunner", busy.getSerialNo()).commit();
		Invited_Goodrunner g = Host.follow(MainTestHost.main(), Invited_Goodrunner.class);
		waitFor("the runner", () -> text(frame(g), "Bo") != null);
		// A paired runner gets no match button; only the just-coupled label is offered.
		assertNull(text(frame(g), g.getString(R.string.btn_match_runner)));
		click(text(frame(g), g.getString(R.string.label_justcoupled)));
		opens(g, runnii_main.class);
		// Leaving through that label still consumes the proposal.
		assertEquals(0, prefs("db_runnii").getInt("nicerunner", -1));
	}
}
