/*
 * Tests for the end of a plan and for the level ladder. ended() creates a plan between the
 * signed-in runner (side A) and a new partner, ending one minute ago, and sets both runners'
 * distances and calories. resultScreen() opens that plan's result from the home tab card and waits
 * for the finish button. The tests then check the figures shown, the level and sticker dialogs
 * gathered by dialogTitles(), and the Facebook share parameters. They also check the account and
 * partner records read back through kept() after finishing.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.CoupleTestHost.frame;
import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static com.raldatix.runniiapp.MainTestHost.background;
import static com.raldatix.runniiapp.MainTestHost.drawnWith;
import static com.raldatix.runniiapp.MainTestHost.gmtIn;
import static com.raldatix.runniiapp.MainTestHost.opens;
import static com.raldatix.runniiapp.MainTestHost.plan;
import static com.raldatix.runniiapp.MainTestHost.text;
import static com.raldatix.runniiapp.MainTestHost.textWith;
import static com.raldatix.runniiapp.MainTestHost.under;
import static com.raldatix.runniiapp.MainTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.widget.WebDialog;
import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleNew;
import com.raldatix.lookuptable.Lang;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.AccountEndpoints;
import replacement.CoupleEndpoints;
import replacement.Db;

/** The end of a plan (result, level, sticker sets, sharing, finishing with a rating) and the level ladder. */
@RunWith(RobolectricTestRunner.class)
public class CoupleResultTest {
	/**
	 * Localised strings are looked up with language index 1 to build the expected texts.
	 */
	private static final Lang lang = new Lang();
	private Db db;
	/**
	 * Set by ended(); pat's estimate starts at 4, so a rating can be seen as a change to 5 or as
	 * no change.
	 */
	private Account me, pat;

	@Before
	public void setUp() {
		db = Host.start();
	}

	/** A plan of the signed-in runner (side A) with Pat, ended a minute ago. */
	private CoupleNew ended(int type, int target, int mine, int hers) {
		me = user();
		me.setName("Max");
		pat = Host.newAccount();
		pat.setName("Pat");
		pat.setEstimate(4);
		// gmtIn(-60 * 1000L) sets the plan's end one minute in the past, which makes the home card
		// offer the result.
		CoupleNew c = plan(me, pat, type, 2, target, gmtIn(-60 * 1000L));
		pat.setCoupleSerialNo(c.getSerialNo());
		// The distances and calories are set on the plan object after it is created and before the
		// result screen opens.
		c.setDistanceA(mine);
		c.setDistanceB(hers);
		c.setCaloriesA(600);
		c.setCaloriesB(700);
		return c;
	}

	/** The result, opened from the home tab's finished-plan card. */
	private static C_CoupleResult resultScreen() {
		runnii_main m = MainTestHost.home();
		// The card's check-result text appears only once home has loaded the finished plan; the
		// clickable view lies under that text.
		waitFor("the finished plan", () -> text(frame(m), m.getString(R.string.index_check_result)) != null);
		click(under(text(frame(m), m.getString(R.string.index_check_result))));
		C_CoupleResult r = Host.follow(m, C_CoupleResult.class);
		waitFor("the finish button", () -> text(frame(r), r.getString(R.string.btn_finish)) != null);
		return r;
	}

	/**
	 * Keeps only shown dialogs that have a cancel view, which the level and sticker notices share,
	 * and returns their titles in the order the dialogs were shown.
	 */
	private static List<String> dialogTitles() {
		List<String> out = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.cancel) != null)
				out.add(((TextView) d.findViewById(R.id.title)).getText().toString());
		return out;
	}

	/**
	 * Reads the account as stored by the replacement endpoints, not the in-memory object, so
	 * changes the screen sends are visible.
	 */
	private Account kept(Account a) {
		return AccountEndpoints.account(db, a.getSerialNo());
	}

	@Test
	public void reachingTheTargetTogetherShowsTheResultRaisesTheLevelUnlocksStickersAndShares() {
		// Type 2, target 10000, this runner 10000 and the partner 12000: 10000 of 10000 gives "100
		// %", and 12000 against 10000 is the "20%" line below.
		ended(2, 10000, 10000, 12000);
		me.setAccountStatus(5);
		C_CoupleResult r = resultScreen();
		View f = frame(r);
		waitFor("the partner", () -> text(f, "Pat") != null);
		assertNotNull(text(f, r.getString(R.string.title_coupleresult3)));
		assertNotNull(text(f, lang.matchTa(1) + " 10k"));
		assertNotNull(text(f, "Max"));
		for (String t : new String[] { "10.0 km", "12.0 km", "600 kcal", "700 kcal", "100 %" })
			assertNotNull(t, text(f, t));
		assertNotNull(text(f, lang.getpartner(1) + " 20% " + lang.getpartner2(1)));
		waitFor("the sticker set", () -> "0f0".equals(kept(me).getChartletAuthority()));
		// The upgrade notice comes first, then the sticker notice; status 5 becomes 8 here,
		// matching the status asserted after finishing in the next test.
		assertEquals(List.of(lang.cont_upgrade_level(1, 3) + "8", "10k" + r.getString(R.string.cont_getsticker)),
				dialogTitles());
		click(text(f, r.getString(R.string.btn_fbshare)));
		// The share goes through the Facebook WebDialog; its bundle holds the name, description
		// and link that were posted.
		Bundle shared = WebDialog.getLastShown().getParams();
		assertEquals(lang.coupleresultFBshareComplete1_title(1) + "Max" + lang.coupleresultFBshareComplete2_title(1) + "10"
				+ lang.coupleresultFBshareComplete3_title(1), shared.getString("name"));
		// The description uses this runner's own figures, 10.0 km and 600 kcal, not the partner's.
		assertEquals(lang.coupleresultFBshare_Cont(1) + "10.0 km,600 kcal", shared.getString("description"));
		assertEquals(lang.web(), shared.getString("link"));
	}

	@Test
	public void finishingRatesThePartnerAndClearsThePlanWithTheGains() {
		ended(1, 10000, 10000, 12000);
		me.setAccountStatus(5);
		C_CoupleResult r = resultScreen();
		waitFor("the sticker set and the partner", () -> "0f0".equals(kept(me).getChartletAuthority())
				&& text(frame(r), "Pat") != null);
		click(text(frame(r), r.getString(R.string.btn_finish)));
		Dialog rate = dialog();
		assertEquals("Pat", ((TextView) rate.findViewById(R.id.name)).getText().toString());
		// The rating toggle starts at "+1"; confirming with button2 is expected to raise the
		// partner's estimate from 4 to 5.
		assertEquals("+1", ((ToggleButton) rate.findViewById(R.id.rating2)).getText().toString());
		click(rate.findViewById(R.id.button2));
		opens(r, runnii_main.class);
		assertEquals(r.getString(R.string.show_complete), ShadowToast.getTextOfLatestToast());
		Account a = kept(me);
		// After finishing, the plan link is cleared to 0 and the gains are stored, while status 5
		// ends as 8.
		assertEquals(Integer.valueOf(0), a.getCoupleSerialNo());
		assertEquals(Integer.valueOf(100), a.getLevel());
		assertEquals(Integer.valueOf(300000), a.getRunniiPower());
		assertEquals(Integer.valueOf(10000), a.getAverageDistance());
		assertEquals(Integer.valueOf(8), a.getAccountStatus());
		waitFor("the partner rated", () -> kept(pat).getEstimate() == 5);
	}

	@Test
	public void aRunnerWhoDidNotRunLosesAPointEvenWithoutATargetAndMayRateNothing() throws Exception {
		// Target 0 with nothing run by this runner still gives a downgrade, status 4 to 3, per the
		// assertions below.
		ended(2, 0, 0, 3000);
		me.setAccountStatus(4);
		C_CoupleResult r = resultScreen();
		View f = frame(r);
		assertNotNull(text(f, r.getString(R.string.title_coupleresult1)));
		waitFor("the level dialog and the partner", () -> !dialogTitles().isEmpty() && text(f, "Pat") != null);
		assertEquals(List.of(lang.cont_downgrade_level(1, 1) + "3"), dialogTitles());
		click(text(f, r.getString(R.string.btn_finish)));
		Dialog rate = dialog();
		ToggleButton plusOne = rate.findViewById(R.id.rating2);
		// Turning the toggle off shows "+0" and the cancel toast, so no rating is sent.
		click(plusOne);
		assertEquals("+0", plusOne.getText().toString());
		assertEquals(r.getString(R.string.show_cancel), ShadowToast.getTextOfLatestToast());
		click(rate.findViewById(R.id.button2));
		opens(r, runnii_main.class);
		Account a = kept(me);
		assertEquals(Integer.valueOf(0), a.getCoupleSerialNo());
		assertEquals(Integer.valueOf(999), a.getLevel());
		assertEquals(Integer.valueOf(3), a.getAccountStatus());
		assertEquals(Integer.valueOf(285000), a.getRunniiPower());
		// An unchanged estimate cannot be waited for, so a short pause gives any asynchronous
		// rating time to land before the check.
		Thread.sleep(300);
		assertEquals(Integer.valueOf(4), kept(pat).getEstimate());
	}

	@Test
	public void aSoloPlansResultShowsTheRunnerAndFinishesWithoutARating() {
		me = user();
		me.setName("Sol");
		// A solo plan: account 10 from the store stands as side B; finishing goes straight home
		// with no rating dialog.
		CoupleNew c = plan(me, AccountEndpoints.account(db, 10), 6, 2, 5000, gmtIn(-60 * 1000L));
		c.setDistanceA(6000);
		c.setDistanceB(5100);
		C_CoupleResult r = resultScreen();
		assertNotNull(text(frame(r), "Sol"));
		assertNull(textWith(frame(r), lang.getpartner(1)));
		waitFor("the level dialog", () -> dialogTitles().equals(List.of(lang.cont_upgrade_level(1, 2) + "2")));
		click(text(frame(r), r.getString(R.string.btn_finish)));
		opens(r, runnii_main.class);
		Account a = kept(me);
		assertEquals(Integer.valueOf(0), a.getCoupleSerialNo());
		assertEquals(Integer.valueOf(2), a.getAccountStatus());
	}

	@Test
	public void aPlanGoneFromTheServerIsToldAndTheRunnerLeavesTheResult() {
		CoupleNew c = ended(1, 10000, 10000, 12000);
		runnii_main m = MainTestHost.home();
		waitFor("the finished plan", () -> text(frame(m), m.getString(R.string.index_check_result)) != null);
		// The plan is removed after the card is shown but before it is tapped, so the result
		// screen finds no plan.
		CoupleEndpoints.couples(db).remove(c);
		click(under(text(frame(m), m.getString(R.string.index_check_result))));
		C_CoupleResult r = Host.follow(m, C_CoupleResult.class);
		opens(r, runnii_main.class);
		assertTrue(r.isFinishing());
		assertEquals(r.getString(R.string.show_disconnectnet), ShadowToast.getTextOfLatestToast());
		// On that failure the screen leaves and the account keeps its plan serial untouched.
		assertEquals(Integer.valueOf(c.getSerialNo()), kept(me).getCoupleSerialNo());
	}

	@Test
	public void theLevelLadderShowsTheRunnersGrade() {
		Account a = user();
		// Status 30 must show the level-6 badge and "16%" toward the next grade.
		a.setAccountStatus(30);
		runnii_main m = MainTestHost.home();
		click(drawnWith(frame(m), R.drawable.index_level_6));
		C_CoupleLevel l = Host.follow(m, C_CoupleLevel.class);
		assertEquals("Level : 6", ((TextView) l.findViewById(R.id.level_index2)).getText().toString());
		assertEquals("16%", ((TextView) l.findViewById(R.id.bar2)).getText().toString());
		assertEquals(R.drawable.index_level_6, background(l.findViewById(R.id.level)));
		ListView ladder = l.findViewById(R.id.listView);
		assertEquals(15, ladder.getAdapter().getCount());
		// getView with no convertView builds rows 5 and 6 directly, without scrolling the list.
		View reached = ladder.getAdapter().getView(5, null, ladder);
		assertEquals("no excuse, just do it", ((TextView) reached.findViewById(R.id.cont)).getText().toString());
		assertEquals(R.drawable.index_level_6, background(reached.findViewById(R.id.level)));
		View next = ladder.getAdapter().getView(6, null, ladder);
		assertEquals(l.getString(R.string.index_couplelevel_list_titel1) + " 20 "
				+ l.getString(R.string.index_couplelevel_list_titel2),
				((TextView) next.findViewById(R.id.title)).getText().toString());
		// The next, unreached grade is drawn with the level-0 badge.
		assertEquals(R.drawable.index_level_0, background(next.findViewById(R.id.level)));
		click(l.getActionBar().getCustomView().findViewById(R.id.back));
		assertTrue(l.isFinishing());
	}
}
