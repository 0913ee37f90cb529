/*
 * Drives the home tab of the main screen under Robolectric and checks what it draws and which
 * screens or dialogs its controls open, for a runner with no plan, a waiting invitation, a running
 * partner or solo plan, and an expired or finished one. Each test first sets up state through
 * `user()`, `plan(...)`, the account and couple endpoints, or shared preferences, then builds the
 * screen with `home()` and clicks through it. Work that finishes asynchronously is awaited with
 * `waitFor` before asserting. Results are read back from the `Db` returned by `Host.start()`, from
 * shared preferences, and from the intents captured by `opened`/`opens`.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static com.raldatix.runniiapp.MainTestHost.background;
import static com.raldatix.runniiapp.MainTestHost.drawnWith;
import static com.raldatix.runniiapp.MainTestHost.gmtIn;
import static com.raldatix.runniiapp.MainTestHost.home;
import static com.raldatix.runniiapp.MainTestHost.opened;
import static com.raldatix.runniiapp.MainTestHost.opens;
import static com.raldatix.runniiapp.MainTestHost.plan;
import static com.raldatix.runniiapp.Host.prefs;
import static com.raldatix.runniiapp.MainTestHost.text;
import static com.raldatix.runniiapp.MainTestHost.textWith;
import static com.raldatix.runniiapp.MainTestHost.under;
import static com.raldatix.runniiapp.MainTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleNew;
import com.raldatix.bean.RunniiAssistant;
import com.raldatix.lookuptable.Lang;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import replacement.AccountEndpoints;
import replacement.CoupleEndpoints;
import replacement.Db;
import replacement.MainEndpoints;

/** The home tab of the main screen, and the plan actions it asks the main screen for. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {
	private static final Lang lang = new Lang();
	/**
	 * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to put plan end dates whole
	 * days ahead.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Backing store returned by `Host.start()`; tests read saved accounts, couples, tokens and
	 * assistant rows back through it.
	 */
	private Db db;

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from whatever state `Host.start()` sets up
		// and holds that call's `Db`.
		db = Host.start();
	}

	/**
	 * The fragment container of the main screen; every view lookup in these tests is scoped to it
	 * so the action bar and other tabs don't match.
	 */
	private static View frame(runnii_main m) {
		return m.findViewById(R.id.content_frame);
	}

	/**
	 * Creates a second account to act as plan partner or inviter. Its total distance is set here
	 * because the partner line on the home tab is checked against it.
	 */
	private static Account partner(String name, int totalDistance) {
		Account p = Host.newAccount();
		p.setName(name);
		p.setTotalDistance(totalDistance);
		return p;
	}

	/**
	 * An account status of 30 is expected to draw the level-6 badge and pass `grade` 30 on to the
	 * level page. A power of 150000 is expected to show the half-full battery and "50%"; tapping
	 * under that text opens the power dialog.
	 */
	@Test
	public void theStatusHeaderShowsTheLevelAndThePowerAndOpensTheirPages() {
		Account a = user();
		a.setAccountStatus(30);
		a.setRunniiPower(150000);
		runnii_main m = home();
		assertNotNull(drawnWith(frame(m), R.drawable.pic_battery_50));
		TextView power = text(frame(m), "50%");
		click(drawnWith(frame(m), R.drawable.index_level_6));
		assertEquals(30, opened(m, C_CoupleLevel.class).getIntExtra("grade", -1));
		click(under(power));
		assertEquals("RUNNii " + lang.power(1), ((TextView) dialog().findViewById(R.id.title)).getText().toString());
	}

	/**
	 * With no stored last-run date the welcome picture shows. Once the last run is stored as
	 * today, the record line, the active picture and the distance show instead: 5230 m is expected
	 * as " 5.2 km".
	 */
	@Test
	public void theDayPictureWelcomesANewRunnerAndShowsTodaysRun() {
		user();
		assertNotNull(drawnWith(frame(home()), R.drawable.bg_welcomerunnii));
		Calendar now = Calendar.getInstance();
		// The date is stored as separate year, month and day ints, the month in `Calendar`'s
		// zero-based form, with the last distance in metres.
		prefs("LastExerxiseDate").edit().putInt("year", now.get(Calendar.YEAR)).putInt("month", now.get(Calendar.MONTH))
				.putInt("day", now.get(Calendar.DAY_OF_MONTH)).putInt("lastdist", 5230).commit();
		runnii_main m = home();
		assertNotNull(text(frame(m), m.getString(R.string.index_today_record) + " 5.2 km"));
		assertNotNull(drawnWith(frame(m), R.drawable.active_pig));
		assertNull(drawnWith(frame(m), R.drawable.bg_welcomerunnii));
	}

	/**
	 * The last run is put on 25 December of the previous year so the idle count has to cross the
	 * year boundary.
	 */
	@Test
	public void theIdleDaysCountOverTheNewYear() {
		user();
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		// Month 11 is December because `Calendar` months count from 0.
		prefs("LastExerxiseDate").edit().putInt("year", year).putInt("month", 11).putInt("day", 25).commit();
		runnii_main m = home();
		// `ChronoUnit.DAYS.between` counts whole days. For example, on 3 January this gives 9 days
		// from 25 December.
		long days = ChronoUnit.DAYS.between(LocalDate.of(year, 12, 25), LocalDate.now());
		assertNotNull(drawnWith(frame(m), R.drawable.lazy_pig));
		assertNotNull(text(frame(m), m.getString(R.string.index_user_idle)));
		// The screen is expected to show one less than that difference, so 8 for the 3 January
		// example.
		assertNotNull("idle days " + (days - 1), text(frame(m), Long.toString(days - 1)));
	}

	@Test
	public void myPlansOpensTheListOfMyMissions() {
		user();
		runnii_main m = home();
		TextView label = text(frame(m), m.getString(R.string.btn_tomyplan));
		ViewGroup strip = (ViewGroup) label.getParent();
		// The clickable control sits two children before the "my plans" label in the same strip,
		// so it is reached by index rather than by id.
		click(strip.getChildAt(strip.indexOfChild(label) - 2));
		Intent list = opened(m, A_Acitvity_List.class);
		assertEquals(0, list.getIntExtra("type", -1));
		// The list is opened with `type` 0 and `holder_account` 0, the values these tests expect
		// for the user's own missions.
		assertEquals(0, list.getIntExtra("holder_account", -1));
	}

	/**
	 * Without a plan, the run button stores mission 1 and group 0 in `execution_Paramter` and
	 * marks a run as in progress. With a running partner plan it stores mission 999 and the plan's
	 * serial number as the group.
	 */
	@Test
	public void theRunButtonStartsASoloRunOrOneWithThePartner() {
		Account a = user();
		runnii_main m = home();
		click(under(text(frame(m), m.getString(R.string.btn_run))));
		opened(m, ExecuteTool.class);
		assertEquals(1, prefs("execution_Paramter").getInt("missionNo", -1));
		assertEquals(0, prefs("execution_Paramter").getInt("groupNo", -1));
		assertTrue(prefs("db_runnii").getBoolean("running", false));

		// Plan type 1 with active 2 is a running partner plan: 10000 m to cover, ending three days
		// from now.
		CoupleNew c = plan(a, partner("Pat", 1000), 1, 2, 10000, gmtIn(3 * DAY));
		m = home();
		click(under(text(frame(m), m.getString(R.string.btn_run))));
		opened(m, ExecuteTool.class);
		assertEquals(999, prefs("execution_Paramter").getInt("missionNo", -1));
		assertEquals(c.getSerialNo(), prefs("execution_Paramter").getInt("groupNo", -1));
	}

	/**
	 * A stored run marked unsynced makes the home tab ask about it. The second button drops it and
	 * marks it synced; the first button sends it to a result screen. The result screen chosen
	 * depends on whether a partner plan is running.
	 */
	@Test
	public void anUnsyncedRunIsDroppedOrSyncedToItsResult() {
		Account a = user();
		// Saved run JSON with single quotes: end location, 5230 m, 310 calories, duration 1800 and
		// success.
		prefs("db_runnii").edit().putBoolean("isSync", false).putString("saverunninginfo",
				"{'endLoc':'25.03,121.56','distance':5230,'calories':310,'duration':1800,'success':true}").commit();
		runnii_main m = home();
		Dialog prompt = dialog();
		assertEquals(m.getString(R.string.cont_unsync), ((TextView) prompt.findViewById(R.id.title)).getText().toString());
		click(prompt.findViewById(R.id.button2));
		assertTrue(prefs("db_runnii").getBoolean("isSync", false));
		assertFalse(prompt.isShowing());

		// Only the sync flag is reset; the saved run stays in place, so the next `home()` asks
		// about the same run.
		prefs("db_runnii").edit().putBoolean("isSync", false).commit();
		m = home();
		click(dialog().findViewById(R.id.button1));
		Intent result = opened(m, ExecuteResult2.class);
		assertEquals(5230.0, result.getDoubleExtra("distancesum", 0), 0);
		assertEquals(310.0, result.getDoubleExtra("caloriesum", 0), 0);
		// For the stored duration 1800, the result screen is expected to receive a `tsec` of
		// 18000.0.
		assertEquals(18000.0, result.getDoubleExtra("tsec", 0), 0);
		assertEquals("25.03,121.56", result.getStringExtra("lastloc"));
		// The trace rebuilt from the saved end location holds just that one point.
		ArrayList<LatLng> trace = result.getParcelableArrayListExtra("coordinates");
		assertEquals(1, trace.size());
		assertEquals(1, prefs("execution_Paramter").getInt("missionNo", -1));

		// Once a partner plan is running, syncing opens `ExecuteResult` rather than
		// `ExecuteResult2`. Mission 999 and the plan's group are stored for it.
		CoupleNew c = plan(a, partner("Syd", 800), 1, 2, 5000, gmtIn(2 * DAY));
		prefs("db_runnii").edit().putBoolean("isSync", false).commit();
		m = home();
		click(dialog().findViewById(R.id.button1));
		assertEquals(5230.0, opened(m, ExecuteResult.class).getDoubleExtra("distancesum", 0), 0);
		assertEquals(999, prefs("execution_Paramter").getInt("missionNo", -1));
		assertEquals(c.getSerialNo(), prefs("execution_Paramter").getInt("groupNo", -1));
	}

	/**
	 * With no plan, the partner prompt's match button opens the invitation screen and finishes the
	 * main screen.
	 */
	@Test
	public void withoutAPlanTheRunnerLooksForAPartner() {
		user();
		runnii_main m = home();
		click(under(text(frame(m), m.getString(R.string.index_get_buddy))));
		click(dialog().findViewById(R.id.match));
		opened(m, Invited_main.class);
		assertTrue(m.isFinishing());
	}

	/**
	 * The solo target dialog starts at 5 k and stays there when decreased. Twenty-one increases
	 * stop at 100 k; at 5 k a step, 19 reach it and the other 2 are held at the cap. Eighteen
	 * decreases then give 100 − 18×5 = 10 k.
	 */
	@Test
	public void withoutAPlanTheRunnerSetsASoloPlanOfFiveToAHundredKm() {
		Account a = user();
		runnii_main m = home();
		click(under(text(frame(m), m.getString(R.string.index_get_buddy))));
		click(dialog().findViewById(R.id.self));
		Dialog target = dialog();
		TextView km = target.findViewById(R.id.target);
		assertEquals("5 k", km.getText().toString());
		click(target.findViewById(R.id.decreasing));
		assertEquals("5 k", km.getText().toString());
		for (int i = 0; i < 21; i++) click(target.findViewById(R.id.increasing));
		assertEquals("100 k", km.getText().toString());
		for (int i = 0; i < 18; i++) click(target.findViewById(R.id.decreasing));
		assertEquals("10 k", km.getText().toString());
		click(target.findViewById(R.id.button2));
		opens(m, runnii_main.class);
		// The saved plan is found through the account's couple serial number, because the dialog
		// itself returns nothing.
		Account kept = AccountEndpoints.account(db, a.getSerialNo());
		CoupleNew c = CoupleEndpoints.couple(db, kept.getCoupleSerialNo());
		assertEquals(Integer.valueOf(a.getSerialNo()), c.getAccountSerialNoA());
		// A solo plan is stored with account 10 as its B side, a target of 10000 m (the 10 k
		// chosen), type 6 and active 2.
		assertEquals(Integer.valueOf(10), c.getAccountSerialNoB());
		assertEquals(Integer.valueOf(10000), c.getTarget());
		assertEquals(Integer.valueOf(6), c.getType());
		assertEquals(Integer.valueOf(2), c.getActive());
		// The end date is rounded to whole days from `Db.now()`, so a few seconds or minutes of
		// drift still give 5.
		long days = Math.round((c.getEndDate().getTime() - Db.now().getTime()) / (double) DAY);
		assertEquals(5, days);
	}

	/**
	 * A waiting plan where the runner is side B (another account invited them) shows the
	 * invitations button, which opens the invitation list.
	 */
	@Test
	public void anInvitationWaitingForTheRunnerOpensTheInvitations() {
		Account a = user();
		Account inviter = partner("Ivy", 3000);
		plan(inviter, a, 1, 1, 5000, gmtIn(2 * DAY));
		runnii_main m = home();
		// The button appears only after the plan loads, so the test waits before clicking.
		waitFor("the invitations button", () -> drawnWith(frame(m), R.drawable.btn_invited_v1) != null);
		click(drawnWith(frame(m), R.drawable.btn_invited_v1));
		opened(m, Invited_list.class);
	}

	/**
	 * For a 10000 m partner plan with 4000 m and 2500 m covered, the user's side shows "4.0" and
	 * 40% (4000/10000). The end line shows 3 days and 25% (2500/10000). Opening the status page
	 * clears the unread count.
	 */
	@Test
	public void aRunningPlanShowsThePartnerTheProgressAndTheEnd() {
		Account a = user();
		CoupleNew c = plan(a, partner("Pat", 0), 1, 2, 10000, gmtIn(3 * DAY));
		c.setDistanceA(4000);
		c.setDistanceB(2500);
		runnii_main m = home();
		waitFor("the partner", () -> textWith(frame(m), "Pat") != null);
		assertEquals("(" + lang.newaccount(1) + ")Pat", textWith(frame(m), "Pat").getText().toString());
		TextView end = textWith(frame(m), lang.finalday2(1));
		// The end line puts the day count between two `Lang` phrases, followed by the partner's
		// share in brackets.
		assertEquals(lang.finalday(1) + " 3 " + lang.finalday2(1) + "(25% " + lang.compelete(1) + ")",
				end.getText().toString());
		assertNotNull(text(frame(m), "4.0"));
		assertNotNull(text(frame(m), "40% " + lang.compelete(1)));
		// Unread is set after the screen is built so the test only checks that opening the status
		// page resets it to 0.
		prefs("db_runnii").edit().putInt("unread", 3).commit();
		click(drawnWith(frame(m), R.drawable.bg_status_btn));
		opened(m, C_CoupleStatus.class);
		assertEquals(0, prefs("db_runnii").getInt("unread", -1));
	}

	/**
	 * A solo plan shows its target as 10 km, even with 10100 m already covered on the B side. Its
	 * status button shows the rules dialog instead of starting a screen.
	 */
	@Test
	public void aRunningSoloPlanShowsItsTargetAndItsRules() {
		Account a = user();
		CoupleNew c = plan(a, AccountEndpoints.account(db, 10), 6, 2, 10000, gmtIn(5 * DAY));
		c.setDistanceB(10100);
		runnii_main m = home();
		waitFor("the target", () -> text(frame(m), lang.matchTa(1) + ":10 km") != null);
		click(drawnWith(frame(m), R.drawable.bg_status_btn));
		assertEquals(lang.intr3(1), ((TextView) dialog().findViewById(R.id.content)).getText().toString());
		assertNull(Host.started(m));
	}

	/**
	 * Confirming the cancel prompt on a waiting invitation deletes the couple and sets the
	 * account's couple serial to 0. The main screen is then reopened with the cancel toast.
	 */
	@Test
	public void aWaitingInvitationIsCancelled() {
		Account a = user();
		CoupleNew c = plan(a, partner("Wes", 800), 1, 1, 5000, gmtIn(2 * DAY));
		runnii_main m = home();
		click(under(text(frame(m), m.getString(R.string.index_waiting))));
		Dialog confirm = dialog();
		// Only the end of the title is checked, because its start is not fixed by this test.
		assertTrue(((TextView) confirm.findViewById(R.id.title)).getText().toString()
				.endsWith(lang.cancelinvitation(1)));
		click(confirm.findViewById(R.id.button1));
		opens(m, runnii_main.class);
		assertEquals(m.getString(R.string.show_cancel_couple), ShadowToast.getTextOfLatestToast());
		assertNull(CoupleEndpoints.couple(db, c.getSerialNo()));
		assertEquals(Integer.valueOf(0), AccountEndpoints.account(db, a.getSerialNo()).getCoupleSerialNo());
	}

	/**
	 * A waiting plan that ended an hour ago shows the no-response entry. Tapping it deletes the
	 * plan the same way a cancel does.
	 */
	@Test
	public void anExpiredPlanIsDeleted() {
		Account a = user();
		CoupleNew c = plan(a, partner("Eli", 800), 1, 1, 5000, gmtIn(-3600 * 1000L));
		runnii_main m = home();
		waitFor("the expired plan", () -> text(frame(m), m.getString(R.string.index_norespone)) != null);
		click(under(text(frame(m), m.getString(R.string.index_norespone))));
		opens(m, runnii_main.class);
		assertEquals(m.getString(R.string.show_cancel_couple), ShadowToast.getTextOfLatestToast());
		assertNull(CoupleEndpoints.couple(db, c.getSerialNo()));
		assertEquals(Integer.valueOf(0), AccountEndpoints.account(db, a.getSerialNo()).getCoupleSerialNo());
	}

	/**
	 * A running plan schedules a `PlayReceiver` alarm with message `play_hskay` at its end time.
	 * After the end passes, opening the result cancels that alarm.
	 */
	@Test
	public void aRunningPlanSetsItsEndAlarmAndTheFinishedPlanCancelsItForTheResult() {
		Account a = user();
		CoupleNew c = plan(a, partner("Fin", 800), 1, 2, 5000, gmtIn(2 * DAY));
		home();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE));
		waitFor("the end alarm", () -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar end = new com.raldatix.model.GMTTranfer().showDateFromGMT(c.getEndDate());
		// Both times are compared in whole minutes (divided by 60000), so seconds lost in the GMT
		// conversion don't fail the check.
		assertEquals(end.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PlayReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals("play_hskay", fired.getStringExtra("msg"));

		// Moving the end a minute into the past turns the same plan into a finished one for the
		// next `home()`.
		c.setEndDate(gmtIn(-60 * 1000L));
		runnii_main m = home();
		waitFor("the finished plan", () -> text(frame(m), m.getString(R.string.index_check_result)) != null);
		click(under(text(frame(m), m.getString(R.string.index_check_result))));
		opened(m, C_CoupleResult.class);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	/**
	 * When the partner's status flag is set with a push index, the home tab shows a nudge dialog
	 * with a picture, and its first button dismisses it.
	 */
	@Test
	public void thePartnersNudgeIsShown() {
		Account a = user();
		CoupleNew c = plan(a, partner("Nia", 800), 1, 2, 5000, gmtIn(2 * DAY));
		c.setStatusA(true);
		c.setPushIndex(3);
		runnii_main m = home();
		// `dialog()` is checked for null and visibility before the picture is looked up, since the
		// nudge arrives after the screen is built.
		waitFor("the nudge", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.pic) != null);
		click(dialog().findViewById(R.id.button1));
		assertFalse(dialog().isShowing());
		assertNotNull(m);
	}

	/**
	 * An assistant row with status 1 brings up a mission recommendation. Opening it starts the
	 * mission page with mission 901 and sets the status to 2; putting it off sets the status to 3.
	 */
	@Test
	public void theRecommendedMissionIsOpenedOrPutOff() {
		Account a = user();
		// The row's message holds the mission number that the content screen later receives as
		// `missionNo`.
		RunniiAssistant r = db.gson.fromJson("{'accountSerialNo':" + a.getSerialNo() + ",'status':1,'message':'901'}",
				RunniiAssistant.class);
		db.table("runniiAssistant", RunniiAssistant.class).add(r);
		runnii_main m = home();
		waitFor("the recommendation", () -> dialog() != null && dialog().findViewById(R.id.name) != null);
		assertEquals("Riverside 100 km", ((TextView) dialog().findViewById(R.id.name)).getText().toString());
		click(dialog().findViewById(R.id.button1));
		Intent content = opened(m, A_ActivityContent1.class);
		assertTrue(content.getStringExtra("mission").contains("\"missionNo\":901"));
		waitFor("the opened status", () -> MainEndpoints.assistant(db, a.getSerialNo()).getStatus() == 2);

		// Resetting to status 1 makes the recommendation come back on the next `home()`.
		MainEndpoints.assistant(db, a.getSerialNo()).setStatus(1);
		home();
		waitFor("the recommendation", () -> dialog() != null && dialog().findViewById(R.id.name) != null);
		click(dialog().findViewById(R.id.button2));
		waitFor("the put-off status", () -> MainEndpoints.assistant(db, a.getSerialNo()).getStatus() == 3);
	}

	/**
	 * Without the `powerintro` flag, the first `home()` shows the power dialog. Its first button
	 * stores the flag, so the next `home()` opens no new dialog and `dialog()` still returns the
	 * first one.
	 */
	@Test
	public void theFirstHomeShowsThePowerIntroUntilItIsRead() {
		user();
		prefs("db_runnii").edit().remove("powerintro").commit();
		home();
		Dialog intro = dialog();
		assertEquals("RUNNii " + lang.power(1), ((TextView) intro.findViewById(R.id.title)).getText().toString());
		click(intro.findViewById(R.id.button1));
		assertTrue(prefs("db_runnii").getBoolean("powerintro", false));
		home();
		assertEquals(intro, dialog());
	}

	/**
	 * With the account's token removed from both preferences and the `Db`, opening the home tab
	 * has to fetch it again. The token stored locally must match the one the `Db` holds for that
	 * account.
	 */
	@Test
	public void theHomeFetchesTheAccountsToken() {
		Account a = Host.newAccount();
		user();
		// `host` is stored as the account serial number in string form.
		prefs("account").edit().putString("host", "" + a.getSerialNo()).remove("token").commit();
		db.tokens.remove(a.getSerialNo());
		home();
		waitFor("the token", () -> prefs("account").getString("token", null) != null);
		assertEquals(db.tokens.get(a.getSerialNo()), prefs("account").getString("token", null));
	}
}
