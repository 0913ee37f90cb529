/*
 * Checks the jobs the main screen does around its tabs, the notification list, and the settings
 * page under Robolectric. The main-screen tests switch tabs on the tab host and read the custom
 * action bar's title and `go` button. The notification and settings tests reach their screens
 * through the main screen as a user would, using `notifications()` and `settings()`. Each test
 * then checks views, toasts, shared preferences and the account saved in the `Db` from
 * `Host.start()`.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static com.raldatix.runniiapp.MainTestHost.background;
import static com.raldatix.runniiapp.MainTestHost.home;
import static com.raldatix.runniiapp.MainTestHost.opened;
import static com.raldatix.runniiapp.MainTestHost.opens;
import static com.raldatix.runniiapp.Host.prefs;
import static com.raldatix.runniiapp.MainTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatix.bean.Account;
import com.raldatix.bean.Achievements;
import com.raldatix.lookuptable.Lang;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.AccountEndpoints;
import replacement.Db;
import replacement.NotificationEndpoints;

/** The main screen's own jobs, the notifications and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
	private static final Lang lang = new Lang();
	/**
	 * Store from `Host.start()`, read back after saves and binds to see what reached the account.
	 */
	private Db db;

	@Before
	public void setUp() {
		db = Host.start();
	}

	/**
	 * The `go` button in the custom action bar view; its look and clickability change with the
	 * current tab.
	 */
	private static Button go(Activity a) {
		return a.getActionBar().getCustomView().findViewById(R.id.go);
	}

	/**
	 * Current text of the title in the custom action bar.
	 */
	private static String title(Activity a) {
		return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	// ------------------------------------------------------------------ runnii_main

	@Test
	public void theFiveTabsSetTheirTitleAndActionBarButton() {
		// Each of the five tabs sets its own title and `go` background. Only the first three tabs
		// (indexes 0 to 2) leave the button clickable.
		user();
		runnii_main m = home();
		FragmentTabHost tabs = m.findViewById(android.R.id.tabhost);
		String[] titles = { "RUNNii", lang.activities(1), lang.social(1), lang.calender(1), lang.more(1) };
		int[] buttons = { R.drawable.btn_notifi, R.drawable.btn_search_icon_w, R.drawable.btn_add_record, R.drawable.noimg,
				R.drawable.noimg };
		for (int i = 0; i < 5; i++) {
			int tab = i;
			// Tab changes are made through `Host.run` so the switch and its listeners finish
			// before the checks.
			Host.run(() -> tabs.setCurrentTab(tab));
			assertEquals(tab, tabs.getCurrentTab());
			assertEquals(titles[i], title(m));
			assertEquals(buttons[i], background(go(m)));
			assertEquals(i < 3, go(m).isClickable());
		}
	}

	@Test
	public void theNotificationButtonMarksNewMessagesAndOpensThem() {
		// A `newachievemsg` count above 0 (here 2) marks the notification button as new. Opening
		// the list resets the count to 0 and restores the plain icon.
		user();
		prefs("db_runnii").edit().putInt("newachievemsg", 2).commit();
		runnii_main m = home();
		assertEquals(R.drawable.btn_notifi_new, background(go(m)));
		click(go(m));
		opened(m, Notification_List.class);
		assertEquals(0, prefs("db_runnii").getInt("newachievemsg", -1));
		assertEquals(R.drawable.btn_notifi, background(go(m)));
	}

	@Test
	public void backAsksBeforeLeaving() {
		user();
		runnii_main m = home();
		Host.run(() -> m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog ask = dialog();
		assertEquals(m.getString(R.string.title_isexit), ((TextView) ask.findViewById(R.id.title)).getText().toString());
		click(ask.findViewById(R.id.button2));
		assertFalse(ask.isShowing());
		assertFalse(m.isFinishing());
		Host.run(() -> m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		click(dialog().findViewById(R.id.button1));
		assertTrue(m.isFinishing());
	}

	/**
	 * Clicks the forum entry in the current tab's content and returns the dialog it opens. Callers
	 * must switch to tab 4 first, where that entry lives.
	 */
	private static Dialog forum(runnii_main m) {
		click(m.findViewById(R.id.realtabcontent).findViewById(R.id.forum3));
		return dialog();
	}

	@Test
	public void theForumDialogSharesTheAppRatesItAndOpensTheForumAndTheSuggestionForm() {
		Account a = user();
		runnii_main m = home();
		FragmentTabHost tabs = m.findViewById(android.R.id.tabhost);
		Host.run(() -> tabs.setCurrentTab(4));
		Dialog d = forum(m);
		assertEquals(m.getString(R.string.btn_fbshare_friend), ((TextView) d.findViewById(R.id.tv1)).getText().toString());
		click(d.findViewById(R.id.btn1));
		Intent chooser = Host.started(m);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(lang.share(1), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the actual `ACTION_SEND` intent in `EXTRA_INTENT`.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(lang.web(), share.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(d.isShowing());

		click(forum(m).findViewById(R.id.btn2));
		assertEquals("market://details?id=com.raldatix.runniiapp", Host.started(m).getDataString());
		click(forum(m).findViewById(R.id.btn3));
		assertEquals("https://community.example/forum/", Host.started(m).getDataString());
		click(forum(m).findViewById(R.id.btn4));
		assertEquals("https://forms.example/suggestion?entry=" + a.getSerialNo(), Host.started(m).getDataString());
	}

	// ------------------------------------------------------------------ notifications

	private static Notification_List notifications() {
		runnii_main m = home();
		click(go(m));
		return Host.follow(m, Notification_List.class);
	}

	@Test
	public void theNotificationsShowWhoDidWhatWhenWithTheirPictures() {
		Account a = user();
		Account sam = Host.newAccount();
		sam.setName("Sam");
		sam.setImage("https://i.imgur.com/sam.png");
		// Achievement row with a composite id and number 700000 plus the user's serial. The
		// comment notification below refers to it by that number.
		Achievements photo = db.gson.fromJson("{'id':{'accountSerialNo':" + a.getSerialNo()
				+ ",'times':'2015-03-07 12:00:00'},'achievementNo':" + (700000 + a.getSerialNo())
				+ ",'type':1,'title':'Morning','distance':5000,'imageUrl':'https://i.imgur.com/morning.png','authority':true}",
				Achievements.class);
		db.table("achievements", Achievements.class).add(photo);
		NotificationEndpoints.send(db, a.getSerialNo(), sam.getSerialNo(), "achievements,0,0");
		NotificationEndpoints.send(db, a.getSerialNo(), 3, "mission,1,The river run starts today");
		NotificationEndpoints.send(db, a.getSerialNo(), sam.getSerialNo(), "achievements,1," + photo.getAchievementNo());
		NotificationEndpoints.send(db, a.getSerialNo(), sam.getSerialNo(), "invited,0,0");
		Notification_List n = notifications();
		ListView list = n.findViewById(R.id.listView);
		waitFor("the notifications", () -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View comment = list.getAdapter().getView(0, null, list);
		View mission = list.getAdapter().getView(1, null, list);
		View added = list.getAdapter().getView(2, null, list);
		assertEquals("Sam " + lang.comments2(1), ((TextView) comment.findViewById(R.id.msg)).getText().toString());
		assertEquals("The river run starts today", ((TextView) mission.findViewById(R.id.msg)).getText().toString());
		assertEquals("Sam " + lang.add_new_achievements(1), ((TextView) added.findViewById(R.id.msg)).getText().toString());
		// Dates within the list are expected as hours and minutes, two digits each.
		assertTrue(((TextView) comment.findViewById(R.id.date)).getText().toString().matches("\\d\\d:\\d\\d"));

		click(added.findViewById(R.id.btn2));
		assertNull(Host.started(n));
		click(comment.findViewById(R.id.btn2));
		Intent detail = opened(n, profile_friend_achieve_info.class);
		assertEquals(0, detail.getIntExtra("page", -1));
		assertTrue(detail.getStringExtra("achieve").contains("\"achievementNo\":" + photo.getAchievementNo()));

		click(comment.findViewById(R.id.btn));
		Intent profile = opens(n, Profile_friend.class);
		assertEquals(sam.getSerialNo(), profile.getIntExtra("id", -1));
		assertTrue(profile.getStringExtra("account").contains("\"name\":\"Sam\""));
		click(mission.findViewById(R.id.btn));
		// The idle pass lets any posted work run before checking that nothing was started.
		Host.idle();
		assertNull(Host.started(n));
	}

	@Test
	public void withoutNotificationsTheListSaysSo() {
		user();
		Notification_List n = notifications();
		TextView note = n.findViewById(R.id.text);
		waitFor("the note", () -> note.getText().toString().equals(n.getString(R.string.index_nonotification)));
		assertEquals(View.INVISIBLE, n.findViewById(R.id.progressBar1).getVisibility());
		click(n.getActionBar().getCustomView().findViewById(R.id.back));
		assertTrue(n.isFinishing());
	}

	// ------------------------------------------------------------------ settings

	/** Setting_List as the more tab opens it, the account loaded. */
	private static Setting_List settings() {
		// The settings page is reached from the fifth tab (index 4) through its settings button.
		runnii_main m = home();
		FragmentTabHost tabs = m.findViewById(android.R.id.tabhost);
		Host.run(() -> tabs.setCurrentTab(4));
		click(m.findViewById(R.id.realtabcontent).findViewById(R.id.btn_setting));
		Setting_List s = Host.follow(m, Setting_List.class);
		View progress = s.findViewById(R.id.progressBar1);
		// The progress bar hides once the account has loaded; fields read before then would still
		// be empty.
		waitFor("the account", () -> progress.getVisibility() != View.VISIBLE);
		return s;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void theProfileIsEditedAndSavedAlsoOnBack() {
		Account a = user();
		Setting_List s = settings();
		assertEquals(a.getName(), ((EditText) s.findViewById(R.id.editText1)).getText().toString());
		type(s, R.id.editText1, "Renamed");
		type(s, R.id.editText2, "181");
		type(s, R.id.editText3, "77");
		click(s, R.id.genderswitch);
		click(s, R.id.save);
		waitFor("the saved toast", () -> s.getString(R.string.show_updatesuccess).equals(ShadowToast.getTextOfLatestToast()));
		Account kept = AccountEndpoints.account(db, a.getSerialNo());
		assertEquals("Renamed", kept.getName());
		assertEquals(Integer.valueOf(181), kept.getHeight());
		assertEquals(Integer.valueOf(77), kept.getWeight());
		assertEquals(Boolean.FALSE, kept.getGender());
		assertEquals("Renamed", prefs("db_runnii").getString("name", null));
		assertEquals("181", prefs("db_runnii").getString("set_height", null));

		type(s, R.id.editText3, "76");
		Host.run(() -> s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		waitFor("the weight saved on back", () -> AccountEndpoints.account(db, a.getSerialNo()).getWeight() == 76);
	}

	@Test
	public void voiceGuidanceAndNotificationsAreSwitched() throws Exception {
		user();
		Setting_List s = settings();
		click(s, R.id.toggleButton1);
		assertFalse(prefs("db_runnii").getBoolean("isvoice", true));
		assertEquals(s.getString(R.string.show_voiceoff), ShadowToast.getTextOfLatestToast());
		click(s, R.id.toggleButton1);
		assertTrue(prefs("db_runnii").getBoolean("isvoice", false));
		assertEquals(s.getString(R.string.show_voiceon), ShadowToast.getTextOfLatestToast());
		click(s, R.id.toggleButton3);
		assertFalse(prefs("db_runnii").getBoolean("isnotifi", true));
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		RunningTest.planEnds();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		click(s, R.id.toggleButton3);
		assertTrue(prefs("db_runnii").getBoolean("isnotifi", false));
		RunningTest.planEnds();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	/**
	 * Opens the change-mail dialog, types the address and sends it with the second button. It
	 * returns that input dialog so callers can wait until a different dialog replaces it.
	 */
	private static Dialog mail(Setting_List s, String address) {
		click(s, R.id.change_mail);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.input)).setText(address);
		click(d.findViewById(R.id.button2));
		return d;
	}

	@Test
	public void theEMailIsBoundWithTheCodeTheServerSent() {
		Account a = user();
		Setting_List s = settings();
		String address = "bind" + a.getSerialNo() + "@example.com";
		Dialog input = mail(s, address);
		waitFor("the code dialog", () -> dialog() != input);
		Dialog code = dialog();
		assertEquals(s.getString(R.string.show_password_send), ShadowToast.getTextOfLatestToast());
		String sent = AccountEndpoints.account(db, a.getSerialNo()).getPassword();
		((EditText) code.findViewById(R.id.input)).setText(sent.equals("000000") ? "111111" : "000000");
		click(code.findViewById(R.id.button2));
		assertEquals(s.getString(R.string.show_password_err), ShadowToast.getTextOfLatestToast());
		((EditText) code.findViewById(R.id.input)).setText(sent);
		click(code.findViewById(R.id.button2));
		assertEquals(s.getString(R.string.cont_verifi_seccuss), ShadowToast.getTextOfLatestToast());
		assertEquals(address, ((TextView) s.findViewById(R.id.mailedit)).getText().toString());
		assertEquals(address, prefs("db_runnii").getString("set_mail", null));
		waitFor("the address on the account", () -> address.equals(AccountEndpoints.account(db, a.getSerialNo()).getIdentification()));
	}

	@Test
	public void anEMailOfAnotherAccountIsRefused() {
		Account a = user();
		Account other = Host.newAccount();
		other.setIdentification("taken" + other.getSerialNo() + "@example.com");
		Setting_List s = settings();
		mail(s, other.getIdentification());
		waitFor("the refusal", () -> s.getString(R.string.show_bounded).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AccountEndpoints.account(db, a.getSerialNo()).getIdentification());
	}

	@Test
	public void theEMailIsUnbound() {
		Account a = user();
		a.setIdentification("old" + a.getSerialNo() + "@example.com");
		Setting_List s = settings();
		assertEquals(a.getIdentification(), ((TextView) s.findViewById(R.id.mailedit)).getText().toString());
		click(s, R.id.change_mail);
		click(dialog().findViewById(R.id.button3));
		assertEquals("", ((TextView) s.findViewById(R.id.mailedit)).getText().toString());
		assertNull(prefs("db_runnii").getString("set_mail", null));
		waitFor("the address off the account", () -> AccountEndpoints.account(db, a.getSerialNo()).getIdentification() == null);
	}

	@Test
	public void facebookIsBound() {
		Account a = user();
		String fbid = "fb" + System.nanoTime();
		System.setProperty("facebook.user.id", fbid);
		Setting_List s = settings();
		TextView bound = s.findViewById(R.id.facebook);
		assertEquals(s.getString(R.string.index_fbunbound), bound.getText().toString());
		click(s, R.id.fbbtn);
		waitFor("the binding", () -> bound.getText().toString().equals(s.getString(R.string.index_fbbound)));
		assertEquals(fbid, prefs("db_runnii").getString("fbid", null));
		waitFor("the id on the account", () -> fbid.equals(AccountEndpoints.account(db, a.getSerialNo()).getFbIdentification()));
	}

	@Test
	public void aFacebookAccountBoundToAnotherIsRefused() {
		Account a = user();
		Account other = Host.newAccount();
		other.setFbIdentification("fb" + System.nanoTime());
		System.setProperty("facebook.user.id", other.getFbIdentification());
		Setting_List s = settings();
		click(s, R.id.fbbtn);
		waitFor("the refusal", () -> s.getString(R.string.show_bounded).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AccountEndpoints.account(db, a.getSerialNo()).getFbIdentification());
		assertEquals(s.getString(R.string.index_fbunbound), ((TextView) s.findViewById(R.id.facebook)).getText().toString());
	}

	@Test
	public void thePrivacyPageAndTheVersionAreShown() {
		user();
		Setting_List s = settings();
		assertEquals(new Lang().versionReal(), ((TextView) s.findViewById(R.id.ver2)).getText().toString());
		click(s, R.id.privacy);
		Intent page = Host.started(s);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.fitapp.example/privacy", page.getDataString());
	}

	@Test
	public void offlineTheSettingsShowWhatWasStoredWithTheEMail() {
		user();
		prefs("db_runnii").edit().putString("name", "Stored").putString("set_height", "172").putString("set_weight", "64")
				.putString("set_mail", "stored@example.com").putBoolean("set_gender", false).commit();
		// A null active network is how the connectivity shadow reports being offline.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Setting_List s = Host.launch(Setting_List.class, new Intent(context(), Setting_List.class));
		assertEquals(s.getString(R.string.show_disconnectnet), ShadowToast.getTextOfLatestToast());
		assertEquals("Stored", ((EditText) s.findViewById(R.id.editText1)).getText().toString());
		assertEquals("172", ((EditText) s.findViewById(R.id.editText2)).getText().toString());
		assertEquals("stored@example.com", ((TextView) s.findViewById(R.id.mailedit)).getText().toString());
		// back saves what is shown, here only on the device
		Host.run(() -> s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(s.isFinishing());
		assertEquals("Stored", prefs("db_runnii").getString("name", null));
		assertFalse(prefs("db_runnii").getBoolean("set_gender", true));
	}
}
