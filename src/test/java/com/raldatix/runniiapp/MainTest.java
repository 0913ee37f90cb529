/*
 * Robolectric tests for the tutorial and the sign-up profile screen, both launched with the extras
 * built by signUp(). The profile's save is driven for guest, Facebook and e-mail sign-ups, and
 * each resulting account is looked up in the replacement Db through the host and token the app
 * stores in the account preferences. saveFails() runs a save while Host.failing makes one server
 * path fail, then checks that the screen reports the failure and stays open.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.prefs;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static replacement.ReplacementServer.BACKEND;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.raldatix.bean.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.AccountEndpoints;
import replacement.Db;

/** The tutorial and the sign-up profile, opened with the extras AccountInfo gives. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Db db;

	@Before
	public void setUp() {
		db = Host.start();
		// Each screen in these tests starts with lang set to 1 in db_runnii.
		context().getSharedPreferences("db_runnii", 0).edit().putInt("lang", 1).commit();
	}

	/** The extras AccountInfo gives the tutorial (and the tutorial passes on). */
	static Intent signUp(Class<?> screen, boolean fblogin, String fbid, int serialno) {
		// reqid gets a nanoTime suffix, so each intent carries a different value.
		Intent i = new Intent(context(), screen);
		i.putExtra("reqid", "regid-" + System.nanoTime());
		i.putExtra("fblogin", fblogin);
		i.putExtra("fbid", fbid);
		i.putExtra("serialno", serialno);
		return i;
	}

	/**
	 * The resource id the ImageView's current drawable was created from.
	 */
	static int drawn(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theTutorialsPagesMoveTheDotsAndItsButtonOpensTheProfileWithTheSameExtras() {
		Intent given = signUp(TutorialInfo.class, false, "someone@example.com", 42);
		TutorialInfo t = Host.launch(TutorialInfo.class, given);
		Button btn = t.findViewById(R.id.btn);
		ViewPager pager = t.findViewById(R.id.pager);
		int[] dots = { R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4 };
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(t.getString(R.string.btn_skip), btn.getText().toString());
		// Only the dot matching the current page uses page_indicator_1, and the other three use
		// page_indicator_2. The button reads skip at first and next on the last page.
		for (int page = 0; page < 4; page++) {
			int p = page;
			Host.run(() -> pager.setCurrentItem(p));
			for (int d = 0; d < 4; d++)
				assertEquals(d == page ? R.drawable.page_indicator_1 : R.drawable.page_indicator_2,
						drawn(t.findViewById(dots[d])));
		}
		assertEquals(t.getString(R.string.btn_next), btn.getText().toString());
		click(btn);
		Intent next = Host.started(t);
		assertEquals(UserInfo.class.getName(), next.getComponent().getClassName());
		for (String key : new String[] { "reqid", "fbid" })
			assertEquals(given.getStringExtra(key), next.getStringExtra(key));
		// The default is true, so false proves the tutorial passed the extra on.
		assertFalse(next.getBooleanExtra("fblogin", true));
		assertEquals(42, next.getIntExtra("serialno", 0));
		assertTrue(t.isFinishing());
	}

	private static void fill(UserInfo u, String name, String height, String weight, String slogan) {
		((EditText) u.findViewById(R.id.editText1)).setText(name);
		((EditText) u.findViewById(R.id.editText2)).setText(height);
		((EditText) u.findViewById(R.id.editText3)).setText(weight);
		((EditText) u.findViewById(R.id.edit_slogan)).setText(slogan);
	}

	/**
	 * The host preference holds the account's serial as text. Integer.parseInt throws on null, so
	 * calling this before a successful save fails the test. The stored token must equal the one
	 * the Db issued for that account.
	 */
	private static Account signedUp(Db db) {
		String host = prefs("account").getString("host", null);
		Account a = AccountEndpoints.account(db, Integer.parseInt(host));
		assertEquals(db.tokens.get(a.getSerialNo()), prefs("account").getString("token", null));
		return a;
	}

	@Test
	public void aProfileWithoutNameHeightOrWeightIsRefused() {
		UserInfo u = Host.launch(UserInfo.class, signUp(UserInfo.class, false, null, 0));
		int accounts = AccountEndpoints.accounts(db).size();
		// Empty height with a name, then empty name with a height: both are refused with the same
		// toast, and no account is added.
		fill(u, "Ann", "", "55", "");
		click(u, R.id.save);
		assertEquals(u.getString(R.string.show_incomplete), ShadowToast.getTextOfLatestToast());
		fill(u, "", "165", "55", "");
		click(u, R.id.save);
		assertEquals(u.getString(R.string.show_incomplete), ShadowToast.getTextOfLatestToast());
		Host.idle();
		assertEquals(accounts, AccountEndpoints.accounts(db).size());
		assertNull(Host.started(u));
	}

	@Test
	public void aFacebookSignUpMakesTheAccountWithItsFacebookPicture() {
		String fbid = "fb" + System.nanoTime();
		UserInfo u = Host.launch(UserInfo.class, signUp(UserInfo.class, true, fbid, 0));
		fill(u, "Fay", "168", "57", "Up at dawn");
		// One click on the switch stores gender TRUE; the guest test does not click it and gets
		// FALSE.
		click(u, R.id.genderswitch);
		click(u, R.id.save);
		Host.follow(u, runnii_main.class);
		Account a = signedUp(db);
		assertEquals(fbid, a.getFbIdentification());
		assertEquals("Fay", a.getName());
		assertEquals(Integer.valueOf(168), a.getHeight());
		assertEquals(Integer.valueOf(57), a.getWeight());
		assertEquals(Boolean.TRUE, a.getGender());
		assertEquals("Up at dawn", a.getSlogan());
		// The picture URL is built from the Facebook id.
		assertEquals("http://graph.facebook.com/" + fbid + "/picture", a.getImage());
	}

	@Test
	public void aGuestSignUpMakesAnAccountWithoutPicture() {
		UserInfo u = Host.launch(UserInfo.class, signUp(UserInfo.class, false, null, 0));
		fill(u, "Gus", "180", "75", "");
		click(u, R.id.save);
		Host.follow(u, runnii_main.class);
		Account a = signedUp(db);
		assertEquals("Gus", a.getName());
		assertEquals(Boolean.FALSE, a.getGender());
		assertNull(a.getImage());
		assertNull(a.getFbIdentification());
		assertNull(a.getIdentification());
		// An empty slogan is stored as null, not as an empty string.
		assertNull(a.getSlogan());
	}

	@Test
	public void anEMailSignUpCompletesTheAccountMadeWithTheCode() {
		// as AccountInfo leaves it: the account made when the code was sent, its token stored
		Account made = Host.newAccount();
		String mail = "new" + made.getSerialNo() + "@example.com";
		made.setIdentification(mail);
		made.setName(" ");
		// host is removed and the token of the pre-made account is stored. With serialno set, the
		// save completes that account instead of making a new one, as the same serial below shows.
		prefs("account").edit().remove("host")
				.putString("token", AccountEndpoints.issueToken(db, made.getSerialNo())).commit();
		UserInfo u = Host.launch(UserInfo.class, signUp(UserInfo.class, false, mail, made.getSerialNo()));
		fill(u, "Eve", "160", "50", "Slow and steady");
		click(u, R.id.save);
		Host.follow(u, runnii_main.class);
		Account a = signedUp(db);
		assertEquals(made.getSerialNo(), a.getSerialNo());
		assertEquals(mail, a.getIdentification());
		assertEquals("Eve", a.getName());
		assertEquals(Integer.valueOf(160), a.getHeight());
		assertEquals("Slow and steady", a.getSlogan());
	}

	/** Saves the profile while the server fails the host's path: the user is told and the screen stays. */
	private static void saveFails(UserInfo u, String host, String path) {
		// Resetting first stops an earlier failure toast from ending the wait at once.
		ShadowToast.reset();
		Host.failing(host, path, () -> {
			click(u, R.id.save);
			waitFor("the failure notice",
					() -> u.getString(R.string.show_updatefail).equals(ShadowToast.getTextOfLatestToast()));
		});
		// After the failure the progress bar is hidden again, nothing is started and the screen
		// stays open for another save.
		assertEquals(View.INVISIBLE, u.findViewById(R.id.progressBar1).getVisibility());
		assertNull(Host.started(u));
		assertFalse(u.isFinishing());
	}

	@Test
	public void aSignUpWhoseRequestFailsIsReportedAndCanBeSavedAgain() {
		// a guest: the account is not made, or made without its picture
		UserInfo guest = Host.launch(UserInfo.class, signUp(UserInfo.class, false, null, 0));
		fill(guest, "Gus", "180", "75", "");
		saveFails(guest, BACKEND, "/RUNNII/account/insertAccount.do");
		// When insertAccount fails, no account host is stored.
		assertNull(prefs("account").getString("host", null));
		saveFails(guest, BACKEND, "/RUNNII/accountImage/insertAccountImage.do");
		// When only the image request fails, the account already exists with its name.
		assertEquals("Gus", signedUp(db).getName());
		// Facebook: the account is not made, or its picture is not found
		String fbid = "fb" + System.nanoTime();
		UserInfo fb = Host.launch(UserInfo.class, signUp(UserInfo.class, true, fbid, 0));
		fill(fb, "Fay", "168", "57", "");
		saveFails(fb, BACKEND, "/RUNNII/account/insertAccount.do");
		saveFails(fb, "graph.facebook.com", "*");
		// When the Facebook picture lookup fails, the account keeps its Facebook id but has no
		// image.
		assertEquals(fbid, signedUp(db).getFbIdentification());
		assertNull(signedUp(db).getImage());
		// e-mail: the account made with the code is not completed
		Account made = Host.newAccount();
		prefs("account").edit().remove("host")
				.putString("token", AccountEndpoints.issueToken(db, made.getSerialNo())).commit();
		UserInfo mail = Host.launch(UserInfo.class,
				signUp(UserInfo.class, false, "new" + made.getSerialNo() + "@example.com", made.getSerialNo()));
		fill(mail, "Eve", "160", "50", "");
		saveFails(mail, BACKEND, "/RUNNII/account/updateAccount.do");
		// When updateAccount fails, the pre-made account keeps the name it was made with.
		assertEquals("Runner " + made.getSerialNo(), AccountEndpoints.account(db, made.getSerialNo()).getName());
		// with the server answering again, the same save goes on
		click(guest, R.id.save);
		Host.follow(guest, runnii_main.class);
		assertEquals("Gus", signedUp(db).getName());
	}
}
