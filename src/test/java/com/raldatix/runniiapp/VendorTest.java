/*
 * Robolectric tests for the group pages, group search, the company join screen, the group list and
 * the coupon screens, all run against a replacement server whose tables live in a Db. Each test
 * signs in through Host, seeds rows through add, which records them in added, and then launches an
 * activity with a built intent. It waits with waitFor for replies that arrive later, then asserts
 * on views, on the intents that were started and on server rows. tearDown removes every recorded
 * row after each test. The one test that changes seeded rows puts them back itself in a finally
 * block.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.texts;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.bean.Coupon;
import com.raldatix.bean.Mission;
import com.raldatix.bean.Vendor;
import com.raldatix.bean.VendorForum;
import com.raldatix.bean.Vendorship;
import com.raldatix.bean.VendorshipId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.Db;
import replacement.VendorEndpoints;

/** Groups (vendors) and coupons: reached from the activities tab, a mission's organiser, search, and the more tab. */
@RunWith(RobolectricTestRunner.class)
public class VendorTest {
	/**
	 * Set from Host.start in setUp before each test; every helper reads and writes server tables
	 * through it.
	 */
	private Db db;
	/** Rows a test added to shared tables, taken away after it. */
	private final List<Object[]> added = new ArrayList<>();

	/**
	 * Runs before each test, so db is in place before any helper such as group or mission touches
	 * a table.
	 */
	@Before
	public void setUp() {
		db = Host.start();
		Host.imageLoader();
	}

	/**
	 * Each recorded row is removed, by object, from the table it was added to, using the row's own
	 * class to get the table.
	 */
	@After
	public void tearDown() {
		for (Object[] row : added) db.table((String) row[0], row[1].getClass()).remove(row[1]);
		// a group the app wrote back (its member count) is another row of the same number
		for (Object[] row : added)
			if (row[1] instanceof Vendor) VendorEndpoints.vendors(db).remove(VendorEndpoints.vendor(db, ((Vendor) row[1]).getVendorNo()));
	}

	/**
	 * Casts the table list to the row's type so any bean can be added. It records the {table, row}
	 * pair for tearDown and returns the row so callers can keep using it.
	 */
	private <T> T add(String table, T row) {
		@SuppressWarnings("unchecked")
		List<T> rows = (List<T>) db.table(table, row.getClass());
		rows.add(row);
		added.add(new Object[] { table, row });
		return row;
	}

	/** A group as the server holds it. */
	private Vendor group(int type, int members) {
		// The group's number goes into its name and into each of its addresses. Tests compare the
		// web, policy and score addresses they get back against these getters.
		int no = db.next("vendor", 1000);
		return add("vendor", new Vendor(no, "Test group " + no, "https://i.imgur.com/banner" + no + ".png",
				"https://i.imgur.com/icon" + no + ".png", "https://groups.example/g" + no, type, "Note of group " + no,
				members, Db.now(), "https://groups.example/g" + no + "/policy", "https://groups.example/g" + no + "/score"));
	}

	/**
	 * Status 1 is a member, 2 a manager and 0 a member who has left, going by the tests below. The
	 * fixed figures come back in the score address: group=2, p2=25300, p3=1800, p4=9000 and
	 * p5=340. The record tab also shows them as "340", "25 km" and "1800 kcal".
	 */
	private Vendorship membership(Vendor v, Account a, int status) {
		Vendorship s = new Vendorship();
		s.setId(new VendorshipId(v.getVendorNo(), a.getSerialNo()));
		s.setStatus(status);
		s.setGroupNo(2);
		s.setExp(340);
		s.setDistance(25300);
		s.setDuration(9000);
		s.setCalories(1800);
		return add("vendorship", s);
	}

	/**
	 * Converts days to milliseconds from Db.now. For example, -2 gives a date 172800000 ms
	 * earlier, formatted with Db.DATE.
	 */
	private static String date(long fromNowDays) {
		return new SimpleDateFormat(Db.DATE).format(new Date(Db.now().getTime() + fromNowDays * 86400000L));
	}

	/** A mission the group holds, from and to the given days (from now). */
	private Mission mission(Vendor holder, String name, int type, int startDays, int endDays) {
		// Finds the highest mission number in the table and passes it to db.next, so the new
		// mission is numbered relative to the missions already present.
		int highest = 0;
		for (Mission m : db.table("mission", Mission.class)) highest = Math.max(highest, m.getMissionNo());
		// The mission is built as a map and passed through the server's gson, so its fields are
		// set by their JSON names. The close date is the same as the end date. A null holder
		// becomes 0, which the coupon tests use for missions that belong to no group.
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("missionNo", db.next("mission", highest));
		m.put("missionName", name);
		m.put("missionImageUrl", "https://i.imgur.com/mission.png");
		m.put("startDate", date(startDays));
		m.put("endDate", date(endDays));
		m.put("closeDate", date(endDays));
		m.put("type", type);
		m.put("holderSerialNo", holder == null ? 0 : holder.getVendorNo());
		m.put("count", 12);
		return add("mission", db.gson.fromJson(db.gson.toJson(m), Mission.class));
	}

	/**
	 * The coupon key is productNo plus the account, so two coupons for one product differ only in
	 * missionNo. A non-null detail is the code that exchanging shows, and a null one leads to the
	 * confirm dialog. The end date is shown as 2030/12/31.
	 */
	private Coupon coupon(Account a, int productNo, Mission from, String detail) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("id", Map.of("productNo", productNo, "accountSerialNo", a.getSerialNo()));
		c.put("missionNo", from.getMissionNo());
		c.put("endDate", "2030-12-31 23:59:59");
		c.put("detial", detail);
		c.put("status", 0);
		return add("coupon", db.gson.fromJson(db.gson.toJson(c), Coupon.class));
	}

	/** The extra every opener of a group's page gives it (the activities tab from its "topvendor"). */
	private static Intent pageIntent(Class<?> screen, Vendor v) {
		// Wraps the group in an object under the key "vendor", with dates written as yyyy-MM-dd
		// HH:mm:ss. Tests check that the extras that are passed on contain text such as
		// "\"vendorNo\":101".
		return new Intent(context(), screen).putExtra("vendor",
				new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(Collections.singletonMap("vendor", v)));
	}

	/**
	 * The join button gets its text only once the membership reply has arrived. Waiting for it
	 * here lets callers assert on the page straight away.
	 */
	private A_ActivityVendor_page page(Vendor v) {
		A_ActivityVendor_page page = Host.launch(A_ActivityVendor_page.class, pageIntent(A_ActivityVendor_page.class, v));
		waitFor("the membership", () -> join(page).getText().length() > 0);
		return page;
	}

	private static Button join(Activity page) {
		return (Button) page.findViewById(R.id.join);
	}

	/**
	 * Tab switches go through Host.run, like the other UI actions in these tests.
	 */
	private static void tab(A_ActivityVendor_page page, String tag) {
		Host.run(() -> ((FragmentTabHost) page.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag));
	}

	/**
	 * Tab tags for a normal group, used by the forum test.
	 */
	private static final String[] CLUB_TABS = { "webview", "missionlist", "info", "forum" };
	/**
	 * Tab tags for a brand group, used by the record test.
	 */
	private static final String[] BRAND_TABS = { "webview", "missionlist", "userinfo", "info", "record" };

	/** Of the given tabs, those whose label is lit (white). */
	private static List<String> lit(A_ActivityVendor_page page, String... tags) {
		// A tab counts as lit when the label in its indicator view has a text colour of exactly
		// Color.WHITE. Callers expect exactly one lit tab, the current one.
		FragmentTabHost host = page.findViewById(android.R.id.tabhost);
		List<String> out = new ArrayList<>();
		for (String tag : tags)
			if (((TextView) shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.label))
					.getCurrentTextColor() == Color.WHITE) out.add(tag);
		return out;
	}

	/**
	 * The address the page's WebView last loaded, read through its Robolectric shadow.
	 */
	private static String webAddress(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * Builds row i fresh, with no view to reuse, and returns all the texts in it.
	 */
	private static List<String> row(AdapterView<?> list, int i) {
		return texts(list.getAdapter().getView(i, null, (ViewGroup) list));
	}

	private static void tapRow(AdapterView<?> list, int i) {
		// Clicks row i with that row's view, using i as both the position and the id.
		Host.run(() -> list.performItemClick(list.getAdapter().getView(i, null, (ViewGroup) list), i, i));
	}

	/**
	 * Polls Host.started until an intent shows up, then checks that it targets the expected
	 * screen. The one-element array lets the lambda hand the intent out.
	 */
	private static <T extends Activity> Intent starts(Activity from, Class<T> screen) {
		Intent[] next = new Intent[1];
		waitFor("the start of " + screen.getSimpleName(), () -> (next[0] = Host.started(from)) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// A_ActivityVendor_page

	@Test
	public void aGroupsPageShowsItsArtAndJoinsAndLeavesKeepingTheMemberCount() {
		// Before joining, the join button carries the "join" label and the info tab shows "  5",
		// with two leading spaces. Joining must create the membership row and raise the server
		// count to 6. Switching to another tab and back checks that the page keeps the new count.
		Account a = Host.signedIn();
		Vendor v = group(Vendor.VENDOR_TYPE_NORMAL, 5);
		A_ActivityVendor_page page = page(v);
		waitFor("the banner and the logo", () -> ((ImageView) page.findViewById(R.id.image)).getDrawable() != null
				&& ((ImageView) page.findViewById(R.id.logo)).getDrawable() != null);
		assertEquals(page.getString(R.string.btn_joined_group), join(page).getText().toString());
		tab(page, "info");
		assertEquals("  5", text(page, R.id.count_fan));

		click(join(page));
		waitFor("the membership and the count", () -> VendorEndpoints.vendorship(db, v.getVendorNo(), a.getSerialNo()) != null
				&& VendorEndpoints.vendor(db, v.getVendorNo()).getMember() == 6);
		waitFor("the count on the info tab", () -> text(page, R.id.count_fan).equals("  6"));
		tab(page, "webview");
		tab(page, "info");
		assertEquals("  6", text(page, R.id.count_fan));
		assertEquals(1, VendorEndpoints.vendorship(db, v.getVendorNo(), a.getSerialNo()).getStatus());
		Button status = (Button) page.findViewById(R.id.status);
		waitFor("the leave button", () -> status.getText().toString().equals(page.getString(R.string.btn_leave_group)));
		// Once joined, the join button is blank and clicking it changes nothing. Leaving is done
		// with the status button instead.
		assertEquals(" ", join(page).getText().toString());
		click(join(page));

		click(status);
		waitFor("the leaving and the count", () -> VendorEndpoints.vendor(db, v.getVendorNo()).getMember() == 5
				&& join(page).getText().toString().equals(page.getString(R.string.btn_joined_group)));
		// Leaving keeps the membership row and sets its status to 0 rather than removing it.
		assertEquals(0, VendorEndpoints.vendorship(db, v.getVendorNo(), a.getSerialNo()).getStatus());
		waitFor("the count on the info tab", () -> text(page, R.id.count_fan).equals("  5"));
	}

	@Test
	public void aManagerIsOfferedNeitherJoinNorLeave() {
		// Status 2 is the manager, for whom both the join and the status buttons are blank.
		Account a = Host.signedIn();
		Vendor v = group(Vendor.VENDOR_TYPE_NORMAL, 1);
		membership(v, a, 2);
		A_ActivityVendor_page page = page(v);
		assertEquals(" ", join(page).getText().toString());
		assertEquals(" ", text(page, R.id.status));
	}

	@Test
	public void aCompanyGroupOffersItsMemberTheirMissions() {
		// A member of an enterprise group sees "my missions" on the join button. It opens
		// A_Acitvity_List with type 0 and holder_account 0.
		Account a = Host.signedIn();
		Vendor v = group(Vendor.VENDOR_TYPE_ENTERPRISE, 1);
		membership(v, a, 1);
		A_ActivityVendor_page page = page(v);
		assertEquals(page.getString(R.string.category_my_mission), join(page).getText().toString());
		click(join(page));
		Intent list = starts(page, A_Acitvity_List.class);
		assertEquals(0, list.getIntExtra("type", -1));
		assertEquals(0, list.getIntExtra("holder_account", -1));
	}

	@Test
	public void theTabsShowTheGroupsWebPageItsMissionsAndTheUsersScorePage() {
		// The mission running from -2 to 5 days is listed, while the one that ended at -10 days is
		// not, which gives a count of 1.
		Account a = Host.signedIn();
		Vendor v = group(Vendor.VENDOR_TYPE_BRAND, 1);
		membership(v, a, 1);
		Mission running = mission(v, "Spring 10K", 1, -2, 5);
		mission(v, "Winter 5K", 3, -30, -10);
		A_ActivityVendor_page page = page(v);
		assertEquals(v.getWebUrl(), webAddress(page));
		// a LINE link on the group's web page, on a device without LINE, leaves the page as it is
		shadowOf(page.getApplication()).checkActivities(true);
		WebView web = page.findViewById(R.id.webview);
		Host.run(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"intent://msg/text/Join%20us#Intent;scheme=line;package=jp.naver.line.android;end"));
		assertEquals(v.getWebUrl(), webAddress(page));

		tab(page, "missionlist");
		ListView missions = (ListView) page.findViewById(R.id.listView);
		waitFor("the group's missions", () -> missions.getAdapter() != null);
		assertEquals(1, missions.getAdapter().getCount());
		assertTrue(row(missions, 0).containsAll(List.of("Spring 10K", page.getString(R.string.index_start))));
		tapRow(missions, 0);
		Intent open = starts(page, A_ActivityContent1.class);
		assertTrue(open.getStringExtra("mission").contains("\"missionNo\":" + running.getMissionNo()));

		tab(page, "userinfo");
		// The query is built from the group number, the user's serial number and the membership
		// figures: group 2, p1 the status 1, p2 the distance, p3 the calories, p4 the duration and
		// p5 the experience.
		assertEquals(v.getScoreUrl() + "?vid=" + v.getVendorNo() + "&uid=" + a.getSerialNo()
				+ "&group=2&p1=1&p2=25300&p3=1800&p4=9000&p5=340", webAddress(page));
	}

	// activity_vendor_info, A_ActivityVendor_MissionList, A_ActivityVendor_MemberList

	@Test
	public void theInfoTabCountsMembersAndEndedMissionsAndOpensThePolicy() {
		// Two missions ended before today, at -20 and -1 days, and one runs to 3 days, so the
		// ended count shown is "  2". The info tab also offers the policy screen and the mission
		// history.
		Host.signedIn();
		Vendor v = group(Vendor.VENDOR_TYPE_NORMAL, 7);
		mission(v, "Autumn relay", 3, -40, -20);
		mission(v, "Summer trail", 3, -20, -1);
		mission(v, "City night run", 3, -1, 3);
		A_ActivityVendor_page page = page(v);
		tab(page, "info");
		assertEquals("  7", text(page, R.id.count_fan));
		assertEquals(v.getNote(), text(page, R.id.cont));
		waitFor("the ended missions", () -> text(page, R.id.count_mission).equals("  2"));

		click(page.findViewById(R.id.btn_manerger));
		Intent policy = starts(page, A_ActivityforPay.class);
		assertEquals(v.getPrivatePolicy(), policy.getStringExtra("url"));

		click(page.findViewById(R.id.btn_mission));
		Intent history = starts(page, A_ActivityVendor_MissionList.class);
		// The history list opened from the info tab gets type 0 and the group's own number as
		// holder_account.
		assertEquals(0, history.getIntExtra("type", -1));
		assertEquals(v.getVendorNo(), history.getIntExtra("holder_account", -1));
	}

	@Test
	public void theGroupsEndedMissionsEachOpenTheirMissionScreen() {
		// The list shows only the two ended missions, under the "ended missions" title. A type 1
		// mission opens A_ActivityContent1 and a type 14 mission opens A_ActivityContent4.
		Host.signedIn();
		Vendor v = group(Vendor.VENDOR_TYPE_NORMAL, 7);
		Mission relay = mission(v, "Autumn relay", 1, -40, -20);
		Mission trail = mission(v, "Summer trail", 14, -20, -1);
		mission(v, "City night run", 3, -1, 3);
		Intent fromInfo = new Intent(context(), A_ActivityVendor_MissionList.class).putExtra("type", 0)
				.putExtra("holder_account", v.getVendorNo());
		A_ActivityVendor_MissionList list = Host.launch(A_ActivityVendor_MissionList.class, fromInfo);
		ListView missions = (ListView) list.findViewById(R.id.listView);
		waitFor("the ended missions", () -> missions.getAdapter() != null);
		assertEquals(list.getString(R.string.category_end_mission), text(list, R.id.title));
		assertEquals(2, missions.getAdapter().getCount());
		assertTrue(row(missions, 0).contains("Autumn relay"));
		tapRow(missions, 0);
		assertTrue(starts(list, A_ActivityContent1.class).getStringExtra("mission")
				.contains("\"missionNo\":" + relay.getMissionNo()));
		tapRow(missions, 1);
		assertTrue(starts(list, A_ActivityContent4.class).getStringExtra("mission")
				.contains("\"missionNo\":" + trail.getMissionNo()));
	}

	@Test
	public void theMemberCountOpensTheMembersAsAGrid() {
		Host.signedIn();
		// Group 101 is seeded by the replacement server, with members that this test does not add.
		Vendor riverside = VendorEndpoints.vendor(db, 101);
		A_ActivityVendor_page page = page(riverside);
		tab(page, "info");
		click(page.findViewById(R.id.btn_fan));
		A_ActivityVendor_MemberList members = Host.follow(page, A_ActivityVendor_MemberList.class);
		AdapterView<?> grid = (AdapterView<?>) members.findViewById(R.id.main_page_gridview);
		waitFor("the members", () -> grid.getAdapter() != null);
		assertEquals(View.VISIBLE, members.findViewById(R.id.grid).getVisibility());
		// the manager and two members; the one who left the group is not shown
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void theManagersViewListsMembersWithTheirSlogans() {
		// Type 2 with vendorno 101 opens the manager's list view instead of the grid.
		Host.signedIn();
		Intent intent = new Intent(context(), A_ActivityVendor_MemberList.class).putExtra("type", 2).putExtra("vendorno", 101);
		A_ActivityVendor_MemberList members = Host.launch(A_ActivityVendor_MemberList.class, intent);
		ListView list = (ListView) members.findViewById(R.id.listview);
		waitFor("the members", () -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, members.findViewById(R.id.list).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(List.of("Mia Chen", "Every step counts"), row(list, 0));
		// Row 2 is found by its slogan field, and its sibling name field confirms that it belongs
		// to Ava Lin.
		TextView noSlogan = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.dist);
		assertEquals("Ava Lin", ((TextView) ((View) noSlogan.getParent()).findViewById(R.id.text)).getText().toString());
		assertEquals(members.getString(R.string.default_slogan), noSlogan.getHint().toString());
		// a row scrolled off and reused for the member without a slogan shows the hint, not the old slogan
		View reused = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
		assertEquals(List.of("Ava Lin"), texts(reused));
	}

	// activity_vendor_forum, activity_vendor_user_record

	@Test
	public void theBoardListsThePostsAndTakesANewOne() {
		// The seeded post is by account 1011, who shows on the board as Mia Chen.
		Account a = Host.signedIn();
		Vendor v = group(Vendor.VENDOR_TYPE_NORMAL, 1);
		VendorForum earlier = db.gson.fromJson("{'id':{'vendorNo':" + v.getVendorNo() + ",'sequenceNo':1},"
				+ "'accountSerialNo':1011,'message':'Meet at the gate','postTime':'" + date(-1) + "'}", VendorForum.class);
		add("vendorForum", earlier);
		A_ActivityVendor_page page = page(v);
		tab(page, "forum");
		assertEquals(List.of("forum"), lit(page, CLUB_TABS));
		ListView board = (ListView) page.findViewById(R.id.listView);
		waitFor("the board", () -> board.getAdapter() != null);
		assertTrue(row(board, 0).containsAll(List.of("Mia Chen", "Meet at the gate")));

		// Sending with an empty message field must leave the group's board at its one post.
		click(page.findViewById(R.id.send));
		assertEquals(1, db.all("vendorForum", VendorForum.class, f -> f.getId().getVendorNo() == v.getVendorNo()).size());
		((EditText) page.findViewById(R.id.msg)).setText("Count me in");
		click(page.findViewById(R.id.send));
		waitFor("the new post on the board", () -> board.getAdapter().getCount() == 2);
		// The new post comes back as row 0, above the older post, with the signed-in user's name.
		assertTrue(row(board, 0).containsAll(List.of(a.getName(), "Count me in")));
		tab(page, "info");
		assertEquals(List.of("info"), lit(page, CLUB_TABS));
		// Posts written by the app are new objects that add never saw, so they are recorded here
		// for tearDown to remove.
		for (VendorForum f : db.all("vendorForum", VendorForum.class, f -> f.getId().getVendorNo() == v.getVendorNo()))
			if (f != earlier) added.add(new Object[] { "vendorForum", f });
	}

	@Test
	public void theRecordTabShowsTheUsersScoreDistanceAndCalories() {
		// The record tab shows the membership's 340 experience, its 25300 distance as "25 km" and
		// its 1800 calories with "kcal".
		Account a = Host.signedIn();
		Vendor v = group(Vendor.VENDOR_TYPE_BRAND, 1);
		membership(v, a, 1);
		A_ActivityVendor_page page = page(v);
		tab(page, "record");
		waitFor("the user's figures", () -> text(page, R.id.exp).equals("340"));
		assertEquals("25 km", text(page, R.id.dist));
		assertEquals("1800 kcal", text(page, R.id.kcal));
		assertEquals(List.of("record"), lit(page, BRAND_TABS));
		tab(page, "webview");
		assertEquals(List.of("webview"), lit(page, BRAND_TABS));
	}

	// A_AcitvityVendor_Search, A_ActivityVendor_enter, A_Activity_VendorList

	private A_AcitvityVendor_Search search(String name) {
		// Types the name and presses search. The results arrive later, so callers wait for the
		// list.
		A_AcitvityVendor_Search search = Host.launch(A_AcitvityVendor_Search.class,
				new Intent(context(), A_AcitvityVendor_Search.class));
		((EditText) search.findViewById(R.id.ed)).setText(name);
		click(search.findViewById(R.id.search));
		return search;
	}

	@Test
	public void searchFindsGroupsByNameAndOpensOne() {
		Host.signedIn();
		// A name that matches nothing shows the "no group like" text in place of a list.
		A_AcitvityVendor_Search none = search("no such club");
		waitFor("the answer", () -> text(none, R.id.text1).equals(none.getString(R.string.no_group_like)));

		// "RUNNER" in upper case finds both groups whose names contain "Runners", with Riverside
		// first.
		A_AcitvityVendor_Search search = search("RUNNER");
		ListView found = (ListView) search.findViewById(R.id.listView);
		waitFor("the groups", () -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
		assertTrue(row(found, 0).contains("Riverside Runners"));
		assertTrue(row(found, 1).contains("Acme Corp Runners"));
		tapRow(found, 0);
		Intent open = starts(search, A_ActivityVendor_page.class);
		assertTrue(open.getStringExtra("vendor").contains("\"vendorNo\":101"));
	}

	@Test
	public void aCompanyGroupIsJoinedWithAnEmployeeIdAndItsPassword() {
		// Group 103 and the employee id ACME-20231 are seeded rows, not recorded in added. The
		// finally block therefore resets the id's account, the member count and the membership by
		// hand.
		Account a = Host.signedIn();
		Vendor acme = VendorEndpoints.vendor(db, 103);
		int members = acme.getMember();
		VendorEndpoints.EmployeeId id = db.find("employeeId", VendorEndpoints.EmployeeId.class,
				e -> e.mappingNo.equals("ACME-20231"));
		try {
			A_AcitvityVendor_Search search = search("acme");
			ListView found = (ListView) search.findViewById(R.id.listView);
			waitFor("the company", () -> found.getAdapter() != null);
			tapRow(found, 0);
			A_ActivityVendor_enter enter = Host.follow(search, A_ActivityVendor_enter.class);
			Dialog policy = dialog();
			assertEquals(acme.getPrivatePolicy(), shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
			// Confirming before ticking the check box leaves the policy dialog open, and only the
			// second confirm closes it.
			click(policy.findViewById(R.id.button1));
			assertTrue(policy.isShowing());
			click(policy.findViewById(R.id.check));
			click(policy.findViewById(R.id.button1));
			assertFalse(policy.isShowing());

			// the team names come while the user reads the policy
			waitFor("the teams", () -> Db.<List<?>>get(enter, "arrayList_teams") != null
					&& Db.<List<?>>get(enter, "arrayList_teams").size() == 3);
			click(enter.findViewById(R.id.policy));
			Dialog teams = dialog();
			ListView lv = (ListView) teams.findViewById(R.id.lv);
			assertEquals("South team", lv.getAdapter().getItem(1));
			tapRow(lv, 1);
			click(teams.findViewById(R.id.button1));
			assertEquals("South team", text(enter, R.id.policy));

			EditText employee = (EditText) enter.findViewById(R.id.edit_1);
			EditText password = (EditText) enter.findViewById(R.id.index_1);
			employee.setText("ACME-20231");
			password.setText("20232");
			click(enter.findViewById(R.id.join));
			// The toast is checked without waiting, because a wrong password for a known id is
			// turned down before any reply arrives.
			assertEquals("請確認您的密碼是否正確", ShadowToast.getTextOfLatestToast());
			employee.setText("ACME-99999");
			password.setText("99999");
			click(enter.findViewById(R.id.join));
			// An id the server does not know is turned down by the server's reply, so this check
			// waits. No membership may be created.
			waitFor("the refusal", () -> "帳號已被註冊或無此帳號".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(VendorEndpoints.vendorship(db, 103, a.getSerialNo()));

			// The id is given in lower case and still accepted, so the match ignores case. The
			// page of group 103 opens with status 1 and group number 1, after the team at position
			// 1 was picked.
			employee.setText("acme-20231");
			password.setText("20231");
			click(enter.findViewById(R.id.join));
			Intent page = starts(enter, A_ActivityVendor_page.class);
			assertTrue(page.getStringExtra("vendor").contains("\"vendorNo\":103"));
			Vendorship joined = VendorEndpoints.vendorship(db, 103, a.getSerialNo());
			assertEquals(1, joined.getStatus());
			assertEquals(1, joined.getGroupNo());
			assertEquals(Integer.valueOf(a.getSerialNo()), id.accountSerialNo);
			waitFor("the member count", () -> VendorEndpoints.vendor(db, 103).getMember() == members + 1);
			// After joining, the group is stored under "topvendor" in the db_runnii preferences.
			assertTrue(context().getSharedPreferences("db_runnii", 0).getString("topvendor", "").contains("\"vendorNo\":103"));
		} finally {
			id.accountSerialNo = null;
			Db.set(VendorEndpoints.vendor(db, 103), "member", members);
			db.table("vendorship", Vendorship.class).remove(VendorEndpoints.vendorship(db, 103, a.getSerialNo()));
		}
	}

	@Test
	public void aCompanyGroupWithoutTeamsOffersAnEmptyTeamList() {
		Host.signedIn();
		Vendor v = group(Vendor.VENDOR_TYPE_ENTERPRISE, 1);
		A_ActivityVendor_enter enter = Host.launch(A_ActivityVendor_enter.class, pageIntent(A_ActivityVendor_enter.class, v));
		Dialog policy = dialog();
		click(policy.findViewById(R.id.check));
		click(policy.findViewById(R.id.button1));
		String noTeam = text(enter, R.id.policy);
		click(enter.findViewById(R.id.policy));
		Dialog teams = dialog();
		assertEquals(0, ((ListView) teams.findViewById(R.id.lv)).getAdapter().getCount());
		click(teams.findViewById(R.id.button1));
		assertFalse(teams.isShowing());
		assertEquals(noTeam, text(enter, R.id.policy));
	}

	@Test
	public void theGroupListShowsTheOpenGroupsWithTheirFollowers() {
		// Row 0 shows the group's name, the follower label with the server's current member count,
		// and a blank text.
		Host.signedIn();
		A_Activity_VendorList list = Host.launch(A_Activity_VendorList.class, new Intent(context(), A_Activity_VendorList.class));
		ListView groups = (ListView) list.findViewById(R.id.listView);
		waitFor("the groups", () -> groups.getAdapter() != null);
		assertEquals(2, groups.getAdapter().getCount());
		String followers = list.getString(R.string.btn_vendor_follower) + ":";
		assertEquals(List.of("Riverside Runners", followers + VendorEndpoints.vendor(db, 101).getMember(), " "), row(groups, 0));
		assertTrue(row(groups, 1).contains("Harbour Joggers"));
		// Tapping the second row opens the page of group 104 with that group in the extras.
		tapRow(groups, 1);
		assertTrue(starts(list, A_ActivityVendor_page.class).getStringExtra("vendor").contains("\"vendorNo\":104"));
	}

	// A_ActivityCouponList, A_ActivityCoupon

	private A_ActivityCoupon openCoupon(int row) {
		// The list screen must finish once a coupon is opened, which the assertion below checks.
		A_ActivityCouponList list = Host.launch(A_ActivityCouponList.class, new Intent(context(), A_ActivityCouponList.class));
		ListView coupons = (ListView) list.findViewById(R.id.listView);
		waitFor("the coupons", () -> coupons.getAdapter() != null);
		tapRow(coupons, row);
		A_ActivityCoupon coupon = Host.follow(list, A_ActivityCoupon.class);
		assertTrue(list.isFinishing());
		return coupon;
	}

	/**
	 * Looks for a button by its label among the touchable views in content_frame, and fails the
	 * test if there is none.
	 */
	private static Button button(Activity a, String text) {
		for (View v : a.findViewById(R.id.content_frame).getTouchables())
			if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
		throw new AssertionError("no button " + text);
	}

	@Test
	public void theCouponsAreListedEvenTwoForOneProductAndOneIsRedeemed() {
		// Product 501 is won twice, from two missions, and both coupons are listed. Product 502
		// carries a code.
		Account a = Host.signedIn();
		Mission spring = mission(null, "Spring 10K", 1, -30, -20);
		Mission summer = mission(null, "Summer 5K", 1, -10, -5);
		Coupon first = coupon(a, 501, spring, null);
		Coupon second = coupon(a, 501, summer, null);
		coupon(a, 502, summer, "SOCKS-1234");
		A_ActivityCouponList list = Host.launch(A_ActivityCouponList.class, new Intent(context(), A_ActivityCouponList.class));
		ListView coupons = (ListView) list.findViewById(R.id.listView);
		waitFor("the coupons", () -> coupons.getAdapter() != null);
		assertEquals(3, coupons.getAdapter().getCount());
		assertEquals(List.of("Energy drink", "Riverside Sports", list.getString(R.string.index_due_date) + ": 2030/12/31"),
				row(coupons, 1));
		assertEquals("Running socks", row(coupons, 2).get(0));

		// Row 0 is the first coupon, from the spring mission. The mission's name shows up once its
		// reply arrives.
		tapRow(coupons, 0);
		A_ActivityCoupon coupon = Host.follow(list, A_ActivityCoupon.class);
		View frame = coupon.findViewById(R.id.content_frame);
		waitFor("the mission's name", () -> texts(frame).contains("Spring 10K"));
		assertTrue(texts(frame).containsAll(List.of("Energy drink", "Riverside Sports", "$50",
				coupon.getString(R.string.index_due_date) + ": 2030/12/31")));
		// Confirming the exchange returns to the list. Only the tapped coupon's status becomes 2,
		// and the other coupon for product 501 stays at 0.
		click(button(coupon, coupon.getString(R.string.btn_exchange)));
		click(dialog().findViewById(R.id.button1));
		Host.follow(coupon, A_ActivityCouponList.class);
		assertEquals(2, Db.<Integer>get(first, "status").intValue());
		assertEquals(0, Db.<Integer>get(second, "status").intValue());
	}

	@Test
	public void aCodeCouponShowsItsCode() {
		Account a = Host.signedIn();
		coupon(a, 502, mission(null, "Summer 5K", 1, -10, -5), "SOCKS-1234");
		A_ActivityCoupon coupon = openCoupon(0);
		click(button(coupon, coupon.getString(R.string.btn_exchange)));
		assertEquals("SOCKS-1234", ((TextView) dialog().findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void aLotteryCouponPlaysTheDraw() {
		// Product 503 leads to a draw. The animation is the background of the last ImageView
		// directly in content_frame, and it runs only after START is pressed.
		Account a = Host.signedIn();
		coupon(a, 503, mission(null, "Summer 5K", 1, -10, -5), null);
		A_ActivityCoupon coupon = openCoupon(0);
		ImageView drawn = null;
		ViewGroup frame = (ViewGroup) coupon.findViewById(R.id.content_frame);
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof ImageView) drawn = (ImageView) frame.getChildAt(i);
		AnimationDrawable draw = (AnimationDrawable) drawn.getBackground();
		assertFalse(draw.isRunning());
		click(button(coupon, "START"));
		assertTrue(draw.isRunning());
	}
}
