/*
 * Robolectric tests of AccountInfo, the app's first screen. At start-up it stores parameters the
 * server returns and can lock itself behind an update dialog. It sends a returning user with a
 * matching token on to runnii_main, and otherwise signs users in or up by an e-mailed code or by
 * social login before handing on to TutorialInfo or runnii_main. Each test gets its server-side
 * data from Host.start(), drives the screen through Host's click, dialog and waitFor helpers, and
 * checks what the screen saved or started. Tests that replace a server row put the original back
 * in a finally block.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.prefs;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.raldatix.bean.Account;
import com.raldatix.bean.CodeMapping;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.AccountEndpoints;
import replacement.Db;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {
	/**
	 * Server-side tables, set in setUp before each test; tests look up, add and replace accounts
	 * and code mappings in it.
	 */
	private Db db;

	@Before
	public void setUp() {
		db = Host.start();
	}

	/**
	 * The test button gets its click listener after start-up passes the version check (the lock
	 * test asserts it has none while the update dialog shows), so waiting for it means sign-in is
	 * ready.
	 */
	private static AccountInfo signInScreen() {
		AccountInfo app = Host.launchApp();
		waitFor("the sign-in buttons", () -> app.findViewById(R.id.test).hasOnClickListeners());
		return app;
	}

	/**
	 * A wrong class as the first start fails the assertion instead of being skipped. The one-slot
	 * array lets the lambda pass the intent out, since a lambda may only capture effectively final
	 * locals.
	 */
	private static Intent nextStart(AccountInfo app, Class<?> type) {
		Intent[] next = new Intent[1];
		waitFor("the start of " + type.getSimpleName(), () -> (next[0] = Host.started(app)) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@Test
	public void startUpKeepsTheServersParameters() {
		signInScreen();
		// Start-up copies these values into two preference files: the mission counts as ints, the
		// rest as strings. The defaults of null and -1 make a missing key fail.
		assertEquals("4000", prefs("account").getString("nicerunner", null));
		assertEquals("300000", prefs("account").getString("totalpower", null));
		assertEquals("210000", prefs("account").getString("nicerunnerpower", null));
		assertEquals("https://community.example/forum/", prefs("account").getString("about", null));
		assertEquals(2, prefs("db_runnii").getInt("mission2", -1));
		assertEquals(1, prefs("db_runnii").getInt("mission3", -1));
	}

	@Test
	public void aNewerVersionOnTheServerLocksTheAppUntilUpdated() {
		List<CodeMapping> mappings = db.table("codeMapping", CodeMapping.class);
		// The category-2 mapping holds the server's current version in description1.
		CodeMapping version = db.find("codeMapping", CodeMapping.class, m -> m.getId().getCategory() == 2);
		int at = mappings.indexOf(version);
		// Replaced at the same index so the server now reports 3.9.0, newer than the 3.8.5 the
		// version label shows.
		mappings.set(at, db.gson.fromJson("{'id':{'category':2,'code':'001'},'description1':'3.9.0'}",
				CodeMapping.class));
		try {
			AccountInfo app = Host.launchApp();
			waitFor("the update dialog", () -> dialog() != null && dialog().isShowing());
			Dialog lock = dialog();
			assertEquals(app.getString(R.string.label_updateversion),
					((TextView) lock.findViewById(R.id.title)).getText().toString());
			// While locked, the sign-in buttons have no listeners, so the user cannot get past the
			// dialog.
			assertFalse(app.findViewById(R.id.test).hasOnClickListeners());
			// The dialog's first button opens the store page of the app's own package.
			click(lock.findViewById(R.id.button1));
			Intent market = Host.started(app);
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=com.raldatix.runniiapp", market.getDataString());
		} finally {
			// Puts the original row back even when an assertion fails.
			mappings.set(at, version);
		}
	}

	@Test
	public void anOlderMajorVersionOnTheServerDoesNotLockTheAppWhateverItsMinor() {
		List<CodeMapping> mappings = db.table("codeMapping", CodeMapping.class);
		CodeMapping version = db.find("codeMapping", CodeMapping.class, m -> m.getId().getCategory() == 2);
		int at = mappings.indexOf(version);
		// 2.9.0 has a higher minor than 3.8.5 (9 against 8) but a lower major (2 against 3), and
		// no dialog may show, so the major decides.
		mappings.set(at, db.gson.fromJson("{'id':{'category':2,'code':'001'},'description1':'2.9.0'}",
				CodeMapping.class));
		try {
			signInScreen();
			assertTrue(dialog() == null || !dialog().isShowing());
		} finally {
			mappings.set(at, version);
		}
	}

	@Test
	public void aReturningUserGoesToTheMainScreenAndItsDeviceIsRecorded() {
		Account a = Host.signedIn();
		AccountInfo app = Host.launchApp();
		nextStart(app, runnii_main.class);
		// The device is recorded after the screen has changed, so the test polls for the
		// notification id before checking device type 2.
		waitFor("the registration id on the server",
				() -> AccountEndpoints.account(db, a.getSerialNo()).getNotificationId() != null);
		assertEquals(Integer.valueOf(2), AccountEndpoints.account(db, a.getSerialNo()).getDeviceType());
	}

	@Test
	public void aReturningUserWithAForeignTokenMustSignInAgain() {
		Account a = Host.newAccount();
		// The server issued a token for this account, but the device holds a different one, so the
		// app must show sign-in and start nothing.
		AccountEndpoints.issueToken(db, a.getSerialNo());
		prefs("account").edit().putString("host", "" + a.getSerialNo()).putString("token", "not-issued").commit();
		AccountInfo app = signInScreen();
		assertNull(Host.started(app));
	}

	/**
	 * Submits the address and waits until another dialog replaces the mail dialog, which happens
	 * once the server has answered. Returns that code dialog.
	 */
	private static Dialog mailCodeDialog(AccountInfo app, String mail) {
		click(app, R.id.button1);
		Dialog mailDialog = dialog();
		((EditText) mailDialog.findViewById(R.id.input)).setText(mail);
		click(mailDialog.findViewById(R.id.button2));
		waitFor("the code dialog", () -> dialog() != mailDialog);
		return dialog();
	}

	private static void enterCode(Dialog codeDialog, String code) {
		((EditText) codeDialog.findViewById(R.id.input)).setText(code);
		click(codeDialog.findViewById(R.id.button2));
	}

	@Test
	public void aNewUserSignsUpByEMailWithTheCodeTheServerSent() {
		AccountInfo app = signInScreen();
		click(app, R.id.button1);
		Dialog mailDialog = dialog();
		((EditText) mailDialog.findViewById(R.id.input)).setText("not-an-address");
		click(mailDialog.findViewById(R.id.button2));
		assertEquals(app.getString(R.string.show_mail_err), ShadowToast.getTextOfLatestToast());

		// nanoTime makes the address unique, so no account left by an earlier test can match it.
		String mail = "new" + System.nanoTime() + "@example.com";
		Dialog codeDialog = mailCodeDialog(app, mail);
		Account made = db.find("account", Account.class, a -> mail.equals(a.getIdentification()));
		// The server stores the code it sent as the new account's password, and the token kept on
		// the device must equal the one the server holds for the account.
		String code = made.getPassword();
		assertTrue(code.matches("\\d{6}"));
		assertEquals(prefs("account").getString("token", null), db.tokens.get(made.getSerialNo()));

		// A code sure to be wrong: 111111 when the real code is 000000, otherwise 000000.
		enterCode(codeDialog, code.equals("000000") ? "111111" : "000000");
		assertEquals(app.getString(R.string.show_password_err), ShadowToast.getTextOfLatestToast());
		enterCode(codeDialog, code);
		Intent tutorial = nextStart(app, TutorialInfo.class);
		// An e-mail sign-up passes fblogin false, the address as fbid and the new serial number to
		// the tutorial.
		assertFalse(tutorial.getBooleanExtra("fblogin", true));
		assertEquals(mail, tutorial.getStringExtra("fbid"));
		assertEquals(made.getSerialNo(), tutorial.getIntExtra("serialno", 0));
	}

	@Test
	public void anExistingUserSignsInByEMailAndIsUpdated() {
		Account a = Host.newAccount();
		a.setIdentification("known" + a.getSerialNo() + "@example.com");
		AccountInfo app = signInScreen();
		Dialog codeDialog = mailCodeDialog(app, a.getIdentification());
		enterCode(codeDialog, AccountEndpoints.account(db, a.getSerialNo()).getPassword());
		nextStart(app, runnii_main.class);
		assertEquals("" + a.getSerialNo(), prefs("account").getString("host", null));
		Account updated = AccountEndpoints.account(db, a.getSerialNo());
		assertEquals(Integer.valueOf(2), updated.getDeviceType());
		// Signing in by code records device type 2 and clears the stored code.
		assertNull(updated.getPassword());
	}

	@Test
	public void anUnknownFacebookUserGoesToTheTutorial() {
		String fbid = "fb" + System.nanoTime();
		// The test sets the social-login user id through this property; a fresh id matches no
		// account.
		System.setProperty("facebook.user.id", fbid);
		AccountInfo app = signInScreen();
		click(app, R.id.authButton);
		Intent tutorial = nextStart(app, TutorialInfo.class);
		assertTrue(tutorial.getBooleanExtra("fblogin", false));
		assertEquals(fbid, tutorial.getStringExtra("fbid"));
	}

	@Test
	public void aKnownFacebookUserIsUpdatedAndGoesToTheMainScreen() {
		Account a = Host.newAccount();
		a.setFbIdentification("fb" + System.nanoTime());
		System.setProperty("facebook.user.id", a.getFbIdentification());
		AccountInfo app = signInScreen();
		click(app, R.id.authButton);
		nextStart(app, runnii_main.class);
		assertEquals("" + a.getSerialNo(), prefs("account").getString("host", null));
		// The account update lands after the screen change, so the test polls for it.
		waitFor("the account update",
				() -> Integer.valueOf(2).equals(AccountEndpoints.account(db, a.getSerialNo()).getDeviceType()));
	}

	@Test
	public void theTestButtonOpensTheTutorialWithoutAnAccount() {
		AccountInfo app = signInScreen();
		click(app, R.id.test);
		Intent tutorial = nextStart(app, TutorialInfo.class);
		// The test button starts the tutorial with fblogin false and no fbid.
		assertFalse(tutorial.getBooleanExtra("fblogin", true));
		assertNull(tutorial.getStringExtra("fbid"));
	}

	@Test
	public void thePrivacyButtonOpensThePolicyAndTheVersionIsShown() {
		AccountInfo app = signInScreen();
		assertEquals("v 3.8.5", ((TextView) app.findViewById(R.id.version)).getText().toString());
		click(app, R.id.btnpolicy);
		Intent browser = Host.started(app);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.sample-vendor.example/privacy", browser.getDataString());
		assertNotEquals(null, shadowOf(app));
	}
}
