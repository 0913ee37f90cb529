/*
 * Robolectric tests for following runners, run against the replacement server. Each test seeds
 * accounts and relations in the server's Db, then launches Friend_List or Friend_main and acts
 * through Host's settling click and run helpers. It then polls with waitFor until relations,
 * notifications, toasts or list rows show the outcome, because the server replies on worker
 * threads. The search tab's views are reached by child index in content_frame, so the tests depend
 * on the order in which that tab adds them.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldatix.bean.Account;
import com.raldatix.bean.FriendList;
import com.raldatix.bean.NotificationListShow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.Db;
import replacement.FriendEndpoints;

/** Finding and following runners: Friend_main with its search, Facebook and requests tabs, and Friend_List. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
	/**
	 * The server's data as Host.start returns it; relate, relation and notifications seed and read
	 * it directly, without going through the app.
	 */
	private Db db;

	@Before
	public void setUp() {
		// Runs before every test so the exit trap is installed and the server is up before any
		// account is made or screen launched.
		db = Host.start();
	}

	/** A runner signed in on this device, as the main screen leaves the prefs (its name in db_runnii). */
	static Account me() {
		// Host.signedIn stores the host and token in "account" and the language in db_runnii.
		Account a = Host.signedIn();
		// The name stored here is what the search follow puts into its notification ("add,2," plus
		// this name).
		context().getSharedPreferences("db_runnii", 0).edit().putString("name", a.getName()).commit();
		return a;
	}

	/** A relation in the server: status 1, from follows to; status 2, both follow. */
	static void relate(Db db, int from, int to, int status) {
		// Gson reads these single-quoted keys. For example, relate(db, 7, 3, 1) parses
		// {'id':{'serialNo':7,'friendSerialNo':3},'status':1}, meaning runner 7 follows runner 3.
		FriendEndpoints.relations(db).add(new Gson().fromJson(
				"{'id':{'serialNo':" + from + ",'friendSerialNo':" + to + "},'status':" + status + "}", FriendList.class));
	}

	static FriendList relation(Db db, int a, int b) {
		return FriendEndpoints.between(db, a, b);
	}

	/** The notifications the server keeps for an account. */
	static List<String> notifications(Db db, int to) {
		List<String> out = new ArrayList<>();
		// Keeps only the notifications addressed to the account, so messages for other runners in
		// the shared data don't count.
		for (NotificationListShow n : db.all("notification", NotificationListShow.class,
				n -> n.getId().getAccountSerialNo() == to))
			out.add(n.getMessage());
		return out;
	}

	/** The texts of a list's rows, as its adapter draws them. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		// The adapter stays null until the screen's data arrives, so this returns an empty list
		// rather than failing, and can be polled inside waitFor.
		if (list.getAdapter() == null) return out;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.addAll(Host.texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	static void tapRow(ListView list, int position) {
		// The row view is built again only to pass to performItemClick. The position also serves
		// as the id, and Host.run settles the screen first and traps an exit the app asks for.
		Host.run(() -> list.performItemClick(list.getAdapter().getView(position, null, list), position, position));
	}

	/** Friend_main as Friend_List's add button opens it. */
	static Friend_main friendMain() {
		Intent intent = new Intent(context(), Friend_main.class);
		// With item 1 the back button only finishes; with 0 it opens runnii_main, as
		// friendMainSwitchesTabsAndGoesBack checks.
		intent.putExtra("item", 1);
		return Host.launch(Friend_main.class, intent);
	}

	/** A tap on a tab's indicator (Robolectric's TabHost keeps the indicators but doesn't wire their taps). */
	static void tab(Friend_main main, int index) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Going through Host.run lets pending server replies land before the switch.
		Host.run(() -> tabs.setCurrentTab(index));
	}

	/** The search tab's views, made in code: the id field, the search button, the name, the status, the follow button. */
	static View searchView(Friend_main main, int index) {
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.realtabcontent).findViewById(R.id.content_frame);
		// The tests use index 3 for the name, 4 for the status line and 5 for the follow button;
		// getChildAt gives null past the last child.
		return frame.getChildAt(index);
	}

	static void search(Friend_main main, String id) {
		((EditText) searchView(main, 0)).setText(id);
		click(searchView(main, 1));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void friendListShowsFansAndFollowsAndOpensProfilesAndTheSearch() {
		Account me = me();
		Account fan = Host.newAccount();
		Account followed = Host.newAccount();
		relate(db, fan.getSerialNo(), me.getSerialNo(), 1);
		relate(db, me.getSerialNo(), followed.getSerialNo(), 1);
		Friend_List list = Host.launch(Friend_List.class, new Intent());
		ListView fans = (ListView) list.findViewById(R.id.listView);
		ListView follows = (ListView) list.findViewById(R.id.listView2);
		// Both lists are filled from server replies, so the test waits for both adapters before
		// reading rows.
		waitFor("the lists", () -> fans.getAdapter() != null && follows.getAdapter() != null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.fans).getVisibility());
		assertTrue(rows(fans).contains(fan.getName()));
		// Only the fan's relation points at me; my own follow belongs in the other list.
		assertEquals(1, fans.getAdapter().getCount());

		// btn3 swaps the lists: the follow list is shown and the fans list is gone.
		click(list, R.id.btn3);
		assertEquals(View.VISIBLE, list.findViewById(R.id.follow).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.fans).getVisibility());
		assertTrue(rows(follows).contains(followed.getName()));
		tapRow(follows, 0);
		// Host.started pops the next started intent, so each check reads a different start.
		Intent profile = Host.started(list);
		assertEquals(Profile_friend.class.getName(), profile.getComponent().getClassName());
		assertEquals(followed.getSerialNo(), profile.getIntExtra("id", 0));
		assertEquals(followed.getName(), new Gson().fromJson(profile.getStringExtra("account"), Account.class).getName());

		click(list.getActionBar().getCustomView().findViewById(R.id.go));
		Intent add = Host.started(list);
		assertEquals(Friend_main.class.getName(), add.getComponent().getClassName());
		// The action bar's go button sets the same item extra that friendMain() uses.
		assertEquals(1, add.getIntExtra("item", 0));
	}

	@Test
	public void friendMainSwitchesTabsAndGoesBack() {
		me();
		Friend_main main = friendMain();
		assertEquals(context().getString(R.string.default_inputuserid), ((EditText) searchView(main, 0)).getHint().toString());
		tab(main, 1);
		assertTrue(main.findViewById(R.id.realtabcontent).findViewById(R.id.fbbtn).isShown());
		tab(main, 2);
		TextView invited = (TextView) main.findViewById(R.id.realtabcontent).findViewById(R.id.invited);
		// A new account has no requests, so this text appears once the empty reply is handled.
		waitFor("the requests", () -> text(invited).equals(context().getString(R.string.title_no_invited)));
		tab(main, 0);
		assertTrue(searchView(main, 0).isShown());
		click(main.getActionBar().getCustomView().findViewById(R.id.back));
		assertTrue(main.isFinishing());
		// With item 1, back finishes without starting any screen.
		assertNull(Host.started(main));

		Intent noItem = new Intent(context(), Friend_main.class);
		noItem.putExtra("item", 0);
		Friend_main fromElsewhere = Host.launch(Friend_main.class, noItem);
		click(fromElsewhere.getActionBar().getCustomView().findViewById(R.id.back));
		assertEquals(runnii_main.class.getName(), Host.started(fromElsewhere).getComponent().getClassName());
		assertTrue(fromElsewhere.isFinishing());
	}

	@Test
	public void searchNeedsAnIdAndTellsAnUnknownOne() {
		Account me = me();
		Account other = Host.newAccount();
		Friend_main main = friendMain();
		// An empty id only raises a toast; the toast is read straight away with no waiting.
		search(main, "");
		assertEquals(context().getString(R.string.show_input_runniiid), ShadowToast.getTextOfLatestToast());
		// No account has this serial, so the status view (index 4) reports not found.
		search(main, "999999999");
		waitFor("not found", () -> text(searchView(main, 4)).equals(context().getString(R.string.index_notfound)));
		search(main, "" + me.getSerialNo());
		// My own id puts the host-id text in the name slot (index 3).
		waitFor("own id", () -> text(searchView(main, 3)).equals(context().getString(R.string.index_hostid)));
		search(main, "" + other.getSerialNo());
		waitFor("the runner", () -> text(searchView(main, 3)).equals(other.getName()));
	}

	@Test
	public void searchFollowsARunnerAndThenShowsTheFollow() {
		Account me = me();
		Account other = Host.newAccount();
		Friend_main main = friendMain();
		search(main, "" + other.getSerialNo());
		Button follow = (Button) searchView(main, 5);
		// The button becomes clickable only once the search reply has been handled.
		waitFor("the follow button", () -> follow.isClickable());
		assertEquals(context().getString(R.string.btn_follow), text(follow));
		click(follow);
		waitFor("the follow on the server", () -> relation(db, me.getSerialNo(), other.getSerialNo()) != null);
		FriendList f = relation(db, me.getSerialNo(), other.getSerialNo());
		assertEquals(me.getSerialNo(), f.getId().getSerialNo());
		assertEquals(1, f.getStatus());
		waitFor("the toast", () -> context().getString(R.string.show_send_invitedmsg).equals(ShadowToast.getTextOfLatestToast()));
		// The followed runner gets "add,2," plus my stored name.
		waitFor("the notification", () -> notifications(db, other.getSerialNo()).contains("add,2," + me.getName()));

		search(main, "" + other.getSerialNo());
		waitFor("the follow label", () -> text(searchView(main, 4)).equals(context().getString(R.string.btn_unfollow)));
		// follow is the button taken before the first search, so this checks that the search tab
		// updated the same view.
		assertTrue(!follow.isClickable());
	}

	@Test
	public void searchFollowsBackARunnerWhoFollowsYou() {
		Account me = me();
		Account fan = Host.newAccount();
		relate(db, fan.getSerialNo(), me.getSerialNo(), 1);
		Friend_main main = friendMain();
		search(main, "" + fan.getSerialNo());
		Button follow = (Button) searchView(main, 5);
		waitFor("the follow-back button", () -> follow.isClickable());
		click(follow);
		// The fan already follows me with status 1; following back must turn the pair's relation
		// into status 2.
		waitFor("the mutual relation", () -> relation(db, me.getSerialNo(), fan.getSerialNo()).getStatus() == 2);
		waitFor("the notification", () -> notifications(db, fan.getSerialNo()).contains("add,2," + me.getName()));

		search(main, "" + fan.getSerialNo());
		waitFor("the mutual label", () -> text(searchView(main, 4)).equals(context().getString(R.string.btn_unfollow)));
	}

	@Test
	public void facebookSignInListsFriendsWhoUseTheAppAndFollowsOne() {
		Account me = me();
		Account stranger = Host.newAccount();
		Account friend = Host.newAccount();
		// nanoTime keeps the Facebook ids distinct from other tests' entries in the static
		// facebookFriends map; myFb keys both that map and the system property set below.
		String myFb = "fb" + System.nanoTime();
		stranger.setFbIdentification(myFb + "a");
		friend.setFbIdentification(myFb + "b");
		relate(db, me.getSerialNo(), friend.getSerialNo(), 2);
		Set<String> friends = new HashSet<>();
		friends.add(stranger.getFbIdentification());
		friends.add(friend.getFbIdentification());
		FriendEndpoints.facebookFriends.put(myFb, friends);
		System.setProperty("facebook.user.id", myFb);

		Friend_main main = friendMain();
		tab(main, 1);
		click(main.findViewById(R.id.realtabcontent).findViewById(R.id.fbbtn));
		ListView list = (ListView) main.findViewById(R.id.realtabcontent).findViewById(R.id.listView);
		// the tab shows the friends as they are stored, without being left and opened again
		waitFor("the Facebook friends shown", () -> list.getAdapter().getCount() == 2
				&& pref("FB_friendlist_status", "0") != null && pref("FB_friendlist_status", "1") != null);
		List<String> rows = rows(list);
		// Rows are flattened: a name is followed by its status label, so the label sits at the
		// name's index plus one.
		int at = rows.indexOf(stranger.getName());
		// The stranger has no relation with me, so it gets the _0 label; the friend, with status
		// 2, gets the _2 label.
		assertEquals(context().getString(R.string.index_fbfriend_0), rows.get(at + 1));
		assertEquals(context().getString(R.string.index_fbfriend_2), rows.get(rows.indexOf(friend.getName()) + 1));

		// Halving turns the flat index into a row position when each row gives two texts. For
		// example, a stranger in the second row sits at flat index 2, which is position 1.
		tapRow(list, at / 2);
		waitFor("the follow dialog", () -> dialog() != null && dialog().isShowing());
		Dialog ask = dialog();
		assertEquals(context().getString(R.string.cont_isinvited), text(ask.findViewById(R.id.title)));
		click(ask.findViewById(R.id.button1));
		waitFor("the follow on the server", () -> relation(db, me.getSerialNo(), stranger.getSerialNo()) != null);
		assertEquals(1, relation(db, me.getSerialNo(), stranger.getSerialNo()).getStatus());
		// A follow from the Facebook tab sends "add,0,0", unlike the "add,2,name" sent from the
		// search tab.
		waitFor("the notification", () -> notifications(db, stranger.getSerialNo()).contains("add,0,0"));
		assertEquals(context().getString(R.string.show_send_invitedmsg), ShadowToast.getTextOfLatestToast());
	}

	static String pref(String file, String key) {
		// A null default lets waitFor treat a key that is not stored yet as not ready.
		return context().getSharedPreferences(file, 0).getString(key, null);
	}

	@Test
	public void requestsTabAcceptsAFollowerAsAFriend() {
		Account me = me();
		Account asker = Host.newAccount();
		relate(db, asker.getSerialNo(), me.getSerialNo(), 1);
		Friend_main main = friendMain();
		tab(main, 2);
		View page = main.findViewById(R.id.realtabcontent);
		ListView list = (ListView) page.findViewById(R.id.listView);
		// The asker's status-1 relation is the single pending request.
		waitFor("the requests", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(context().getString(R.string.title_invited_list), text(page.findViewById(R.id.invited)));
		assertTrue(rows(list).contains(asker.getName()));
		tapRow(list, 0);
		// The dialog is read straight after the tap, since tapRow already idles the looper.
		Dialog accept = dialog();
		assertEquals(context().getString(R.string.title_accept_invited), text(accept.findViewById(R.id.title)));
		click(accept.findViewById(R.id.button1));
		// Accepting raises the asker's relation to me to status 2.
		waitFor("the mutual relation", () -> relation(db, asker.getSerialNo(), me.getSerialNo()).getStatus() == 2);
		assertEquals(context().getString(R.string.show_addednew), ShadowToast.getTextOfLatestToast());
		// Once the list is empty, the header switches to the no-requests text.
		waitFor("the emptied list", () -> text(page.findViewById(R.id.invited)).equals(context().getString(R.string.title_no_invited)));
	}
}
