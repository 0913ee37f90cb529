/*
 * Opens joined missions' pages under Robolectric against the replacement Db and checks what each
 * page type shows and stores: the tabbed A_ActivityPage with its info, status, forum and rank
 * tabs, and the exercise, weight, photo diary and quiz pages. Each test signs in and creates
 * MissionInfo rows with joined(...) before calling page(), since a page reads those rows when it
 * loads. It then compares screen text, WebView URLs and rows left in the store. Expected counts
 * are computed from the store itself, for example today's check-ins in the device's time zone, so
 * the checks follow the shared seed data rather than fixed numbers.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.texts;
import static com.raldatix.runniiapp.Host.waitFor;
import static com.raldatix.runniiapp.MissionTestHost.days;
import static com.raldatix.runniiapp.MissionTestHost.info;
import static com.raldatix.runniiapp.MissionTestHost.joined;
import static com.raldatix.runniiapp.MissionTestHost.listView;
import static com.raldatix.runniiapp.MissionTestHost.page;
import static com.raldatix.runniiapp.MissionTestHost.row;
import static com.raldatix.runniiapp.MissionTestHost.rowTexts;
import static com.raldatix.runniiapp.MissionTestHost.rowWith;
import static com.raldatix.runniiapp.MissionTestHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldatix.bean.Account;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoDetail;
import com.raldatix.model.BMI_setting;
import com.raldatix.model.GMTTranfer;
import com.raldatix.model.UnitTrans;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.AccountEndpoints;
import replacement.Db;
import replacement.ImageHost;
import replacement.MissionEndpoints;

/** A joined mission's pages, opened from "my missions": the tabbed page and its tabs, and the exercise, weight, photo and quiz pages. */
@RunWith(RobolectricTestRunner.class)
public class MissionPageTest {
	/**
	 * Store from MissionTestHost.start(), used to seed rows and read back what the pages wrote.
	 */
	private Db db;

	@Before
	public void setUp() {
		db = MissionTestHost.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String url(Activity a) {
		// The last URL the WebView shadow recorded; it is null until the page loads one, which is
		// why some tests wait on it.
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static String token(Account a) {
		// The session token kept in the "account" preferences; the pages put it into their URLs as
		// token=.
		return context().getSharedPreferences("account", 0).getString("token", null);
	}

	private static void select(A_ActivityPage p, int tab) {
		// The tab is changed inside Host.run. Tests use index 1 for status, 2 for forum and 3 for
		// rank, following the order tabs() returns.
		Host.run(() -> ((FragmentTabHost) p.findViewById(android.R.id.tabhost)).setCurrentTab(tab));
	}

	/** The labels of the page's tabs (Robolectric keeps a tab's indicator in the tab host itself). */
	private static List<String> tabs(A_ActivityPage p) {
		List<String> out = new java.util.ArrayList<>();
		collectLabels(p.findViewById(android.R.id.tabhost), out);
		return out;
	}

	private static void collectLabels(View v, List<String> out) {
		// Depth-first walk in child index order, collecting the text of every view whose id is
		// R.id.label.
		if (v.getId() == R.id.label) out.add(((TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectLabels(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	/** Today's entries of a mission, as the device's day. */
	private int checkedInToday(int missionNo) {
		// Counts every row of the mission that has a finish time and whose converted date matches
		// today by both day of year and year. Both are needed so that a check-in on the same day
		// of year, one year back, is left out. Rows with no finish time are skipped.
		Calendar now = Calendar.getInstance();
		int n = 0;
		for (MissionInfo i : MissionEndpoints.infos(db)) {
			if (i.getId().getMissionNo() != missionNo || i.getFinishTime() == null) continue;
			Calendar c = new GMTTranfer().showDateFromGMT(i.getFinishTime());
			if (c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) n++;
		}
		return n;
	}

	/** The user picks a photo in the gallery and crops it; the page uploads it to the image host. */
	private static void pickAndCrop(Activity page) throws Exception {
		// The placeholder image is copied to a temp file so the gallery pick hands the page a real
		// file.
		File photo = File.createTempFile("photo", ".png");
		Files.copy(new File(System.getProperty("user.dir"), "stubs/server/placeholder.png").toPath(), photo.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Host.pick(page, photo);
		// The image count is taken before cropping, so the wait below sees exactly the upload this
		// crop causes.
		int uploaded = ImageHost.images.size();
		Host.crop(page);
		waitFor("the upload", () -> ImageHost.images.size() > uploaded);
	}

	@Test
	public void aJoinedMissionShowsTheTabsOfItsTypeTheDaysLeftAndItsRules() {
		Account a = Host.signedIn();
		joined(a, 913);
		A_ActivityPage p = page(A_ActivityPage.class, 913);
		assertEquals(List.of(p.getString(R.string.tab_mission_info), p.getString(R.string.tab_mission_status),
				p.getString(R.string.tab_mission_forum), p.getString(R.string.tab_mission_rank)), tabs(p));
		Calendar end = new GMTTranfer().showDateFromGMT(MissionTestHost.mission(913).getEndDate());
		// Whole local days from today to the end date, plus one. An end date of today gives 1 and
		// tomorrow gives 2.
		long left = ChronoUnit.DAYS.between(LocalDate.now(),
				LocalDate.of(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH))) + 1;
		assertEquals("  " + left + " day left to end", text(p, R.id.finish));

		assertEquals("The longest total distance wins.", text(p, R.id.rule));
		assertEquals("Riverside Runners", text(p, R.id.org));
		// The info tab's views sit under realtabcontent: btn2 opens a dialog with an image, and
		// upload1 opens the screenshot upload dialog.
		View info = p.findViewById(R.id.realtabcontent);
		click(info.findViewById(R.id.btn2));
		assertNotNull(dialog().findViewById(R.id.img));
		click(info.findViewById(R.id.upload1));
		assertEquals(p.getString(R.string.cont_dialogupload_screenshot), ((TextView) dialog().findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void theHeaderNamesAMissionNotStartedAndMarksAnEndedOne() {
		Account a = Host.signedIn();
		joined(a, 918);
		joined(a, 917);
		// Mission 918 has not started, so the header shows its name; the ended mission 917 shows
		// the end label instead.
		assertEquals("Summer 2098 run", text(page(A_ActivityPage.class, 918), R.id.finish));
		A_ActivityPage ended = page(A_ActivityPage.class, 917);
		assertEquals(ended.getString(R.string.index_end), text(ended, R.id.finish));
	}

	@Test
	public void aWebMissionsPageCarriesTheUsersProgressAndAPaidOneItsDonePage() {
		Account a = Host.signedIn();
		// The URL checked below shows these arguments as status 1, stage 3 and dist 4200.
		MissionInfo i = joined(a, 920, 1, 3, 4200, days(-1));
		// Set on the returned row before page() opens, and it appears in the URL as kcal=310;
		// duration and group are left at 0.
		i.setCalories(310);
		A_ActivityPage p = page(A_ActivityPage.class, 920);
		assertEquals(List.of(p.getString(R.string.tab_mission_info), p.getString(R.string.tab_mission_status),
				p.getString(R.string.tab_mission_forum)), tabs(p));
		waitFor("the page", () -> url(p) != null);
		assertEquals("https://events.example/calories/me?uid=" + a.getSerialNo() + "&msid=920&token=" + token(a)
				+ "&status=1&stage=3&dist=4200&kcal=310&dur=0&group=0", url(p));

		// A paid mission at status 2 loads its done page instead of the progress page.
		joined(a, 914, 2, 0, 0, days(-1));
		assertEquals("https://pay.example/marathon/done", url(page(A_ActivityPage.class, 914)));
	}

	@Test
	public void aScreenshotIsUploadedAsProof() throws Exception {
		Account a = Host.signedIn();
		joined(a, 920);
		A_ActivityPage p = page(A_ActivityPage.class, 920);
		click(p, R.id.btn2);
		Dialog d = dialog();
		click(d.findViewById(R.id.btn2));
		// Sending without a picture only shows the image-needed toast.
		assertEquals(p.getString(R.string.show_img), ShadowToast.getTextOfLatestToast());
		click(d.findViewById(R.id.pic4));
		pickAndCrop(p);
		// The hidden progress bar marks that the uploaded link has been stored in the dialog,
		// after which sending can succeed.
		waitFor("the link kept", () -> d.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
		try {
			click(d.findViewById(R.id.btn2));
			waitFor("the toast", () -> p.getString(R.string.show_updatesuccess).equals(ShadowToast.getTextOfLatestToast()));
			Achievements proof = db.find("achievements", Achievements.class,
					x -> x.getMissionNo() != null && x.getMissionNo() == 920 && x.getHeart() != null && x.getHeart() == a.getSerialNo());
			assertEquals(3, proof.getId().getAccountSerialNo());
			assertTrue(proof.getImageUrl().startsWith("https://i.imgur.com/"));
			assertTrue(ImageHost.images.containsKey(proof.getImageUrl().substring("https://i.imgur.com/".length())));
		} finally {
			// account 3's own list is other tests' data: the proof leaves it again
			db.table("achievements", Achievements.class).removeIf(x -> x.getId().getAccountSerialNo() == 3
					&& x.getMissionNo() != null && x.getMissionNo() == 920);
		}
	}

	@Test
	public void theStatusTabListsTodaysCheckInsAndAllMembers() {
		Account a = Host.signedIn();
		joined(a, 913);
		Account b = Host.newAccount();
		joined(b, 913, 1, 1, 5000, days(0));
		// a check-in on this day of the year, a year back, is not today's
		Account old = Host.newAccount();
		// The day of year is read before subtracting the year and set back afterwards, so the old
		// check-in keeps the same day number that checkedInToday compares, even across a leap
		// year.
		Calendar yearAgo = Calendar.getInstance();
		yearAgo.setTime(days(0));
		int day = yearAgo.get(Calendar.DAY_OF_YEAR);
		yearAgo.add(Calendar.YEAR, -1);
		yearAgo.set(Calendar.DAY_OF_YEAR, day);
		joined(old, 913, 1, 1, 5000, yearAgo.getTime());
		A_ActivityPage p = page(A_ActivityPage.class, 913);
		select(p, 1);
		ListView today = listView(p, R.id.nowlist);
		// The expected number comes from the store, so seeded check-ins of other members count
		// too.
		assertEquals(checkedInToday(913) + " members checked in today", text(p, R.id.title));
		// rowWith returns -1 when no row shows that name, so the year-old check-in must not be
		// listed.
		assertEquals(-1, rowWith(today, old.getName()));
		int at = rowWith(today, b.getName());
		// The row shows the distance label, " : ", MeterToKm2(5000) and " km".
		assertTrue(texts(row(today, at)).contains(p.getString(R.string.label_totaldist2) + " : "
				+ new UnitTrans().MeterToKm2(5000) + " km"));
		tap(today, at);
		Intent profile = Host.started(p);
		assertEquals(Profile_friend.class.getName(), profile.getComponent().getClassName());
		assertEquals(b.getSerialNo(), profile.getIntExtra("id", 0));
		// The profile intent carries the member's serial number as "id" and the account as JSON,
		// checked by its name field.
		assertTrue(profile.getStringExtra("account").contains("\"name\":\"" + b.getName() + "\""));

		click(p, R.id.btn3);
		assertEquals(View.VISIBLE, p.findViewById(R.id.total).getVisibility());
		GridView all = p.findViewById(R.id.main_page_gridview);
		waitFor("all members", () -> all.getAdapter() != null);
		// The grid must list every MissionInfo of mission 913, including the old and today's
		// check-ins made above.
		assertEquals(MissionEndpoints.infos(db).stream().filter(i -> i.getId().getMissionNo() == 913).count(),
				all.getAdapter().getCount());

		// A check-in three hours ago, seen by a phone whose clock reads about noon (the server's zone stays)
		Account c = Host.newAccount();
		// A finish time three hours before now.
		joined(c, 913, 1, 1, 5000, days(-3 / 24.0));
		TimeZone zone = TimeZone.getDefault();
		// The offset is 12 minus the current UTC hour, so local time reads about noon and three
		// hours back stays on the same local day. For example, at 09 UTC this gives GMT+03:00, and
		// at 20 UTC it gives GMT-08:00, with %+03d writing a sign and two digits.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
		try {
			A_ActivityPage q = page(A_ActivityPage.class, 913);
			select(q, 1);
			ListView l = listView(q, R.id.nowlist);
			assertTrue(texts(row(l, rowWith(l, c.getName()))).contains("3 hours ago"));
		} finally {
			// The default zone is restored even if the assertion fails, so later tests keep the
			// JVM's zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theForumTabShowsThePostsAndTakesANewOne() {
		Account a = Host.signedIn();
		joined(a, 913);
		A_ActivityPage p = page(A_ActivityPage.class, 913);
		select(p, 2);
		ListView lv = listView(p, R.id.listView);
		assertTrue(rowTexts(lv).containsAll(List.of("Nora Wu", "Forty km done, who's next?")));
		EditText msg = p.findViewById(R.id.msg);
		// Counted before both sends: the empty send must add nothing, so the total grows by
		// exactly one.
		int shown = lv.getAdapter().getCount();
		click(p, R.id.send);
		msg.setText("Twelve km this morning");
		click(p, R.id.send);
		waitFor("the post listed", () -> rowTexts(lv).contains("Twelve km this morning"));
		assertEquals(shown + 1, lv.getAdapter().getCount());
		// The new post goes to row 0, and the row's first text is the poster's name.
		assertEquals(a.getName(), texts(row(lv, 0)).get(0));
	}

	@Test
	public void theRankTabListsTheTop100AndTheUsersOwnPlace() {
		Account a = Host.signedIn();
		joined(a, 913, 1, 2, 8000, days(-1));
		A_ActivityPage p = page(A_ActivityPage.class, 913);
		// The rank tab is opened only after the team setting has been stored under the isteams
		// key.
		waitFor("the team setting", () -> context().getSharedPreferences("team_name", 0).contains("isteams"));
		select(p, 3);
		ListView lv = listView(p, R.id.listView);
		// In these rows R.id.dist holds the member's name and R.id.dist_1 the distance.
		assertEquals("Nora Wu", ((TextView) row(lv, 0).findViewById(R.id.dist)).getText().toString());
		assertEquals("42.0 km", ((TextView) row(lv, 0).findViewById(R.id.dist_1)).getText().toString());
		assertEquals("Sam Lee", ((TextView) row(lv, 1).findViewById(R.id.dist)).getText().toString());
		assertEquals("Ivy Chang", ((TextView) row(lv, 2).findViewById(R.id.dist)).getText().toString());
		// A seeded member outside the top list must not appear.
		assertFalse(rowTexts(lv).contains("Tom Hsu"));
		// Rank is one plus the number of rows strictly above 8000 m, so a tie with the user does
		// not push them down.
		long above = MissionEndpoints.infos(db).stream()
				.filter(i -> i.getId().getMissionNo() == 913 && i.getDistance() != null && i.getDistance() > 8000).count();
		waitFor("my place", () -> text(p, R.id.me).contains("\n"));
		assertEquals(p.getString(R.string.index_myrecord) + ":" + new UnitTrans().MeterToKm(8000) + " km \n"
				+ p.getString(R.string.index_rank) + ":" + (above + 1), text(p, R.id.me));
		tap(lv, 0);
		Intent profile = Host.started(p);
		assertEquals(Profile_friend.class.getName(), profile.getComponent().getClassName());
		// The first row opens the profile of that top member's seeded account id.
		assertEquals(1091, profile.getIntExtra("id", 0));
	}

	@Test
	public void theExercisePageListsTodaysCheckInsAndAddsTodaysExerciseOnce() {
		Account a = Host.signedIn();
		joined(a, 909);
		Account b = Host.newAccount();
		joined(b, 909, 1, 3, 2, days(0));
		// the weight as the weight mission's page keeps it
		context().getSharedPreferences("db_runnii", 0).edit().putString("set_weight", "65.5").commit();
		A_AcitvityPageExercise p = page(A_AcitvityPageExercise.class, 909);
		assertEquals("Thirty minutes a day, any sport, for twenty days.", text(p, R.id.content));
		ListView today = listView(p, R.id.nowlist);
		assertEquals(checkedInToday(909) + p.getString(R.string.index_mission_checkin_members), text(p, R.id.title));
		assertTrue(texts(row(today, rowWith(today, b.getName()))).contains(p.getString(R.string.label_totaltime) + " : 3"));

		waitFor("the add button", () -> p.findViewById(R.id.add).hasOnClickListeners());
		click(p, R.id.add);
		Dialog d = dialog();
		click(d.findViewById(R.id.btn));
		// Sending with no duration leaves the dialog open.
		assertTrue("an empty duration keeps the dialog", d.isShowing());
		Spinner sport = d.findViewById(R.id.Spinner);
		// The spinner's listener is called directly with position 1; the record later names that
		// sport.
		Host.run(() -> sport.getOnItemSelectedListener().onItemSelected(sport, null, 1, 1));
		((EditText) d.findViewById(R.id.duration)).setText("20");
		click(d.findViewById(R.id.btn));
		// 20 minutes is under the 30-minute bar, so only the toast shows and nothing is stored.
		assertEquals("未達三十分鐘標準，繼續努力", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.duration)).setText("45");
		click(d.findViewById(R.id.btn));
		waitFor("today's exercise", () -> info(a, 909).getStage() == 1);
		MissionInfo mine = info(a, 909);
		assertEquals(1, (int) mine.getDistance());
		// 45 minutes at 65.5 kg with factor 0.15 gives 442.125, stored as 442; the duration of
		// 2700 is 45 × 60 seconds and the distance is 1.
		assertEquals((int) (65.5f * 0.15f * 45), mine.getCalories());
		assertEquals(2700, mine.getDuration());
		waitFor("done for today", () -> "今日已完成編輯".equals(text(p, R.id.add)));
		click(p, R.id.btn3);
		ListView record = listView(p, R.id.listView2);
		waitFor("the record", () -> record.getAdapter().getCount() == 1);
		assertEquals("慢跑運動", ((TextView) row(record, 0).findViewById(R.id.title)).getText().toString());

		// the record edited on a page opened again keeps its exercise
		A_AcitvityPageExercise q = page(A_AcitvityPageExercise.class, 909);
		click(q, R.id.btn3);
		ListView again = listView(q, R.id.listView2);
		waitFor("the record", () -> again.getAdapter().getCount() == 1);
		tap(again, 0);
		((EditText) dialog().findViewById(R.id.duration)).setText("60");
		click(dialog().findViewById(R.id.btn));
		// Sixty minutes is stored as 3600 seconds; the same sport is kept with distance 1 and 65.5
		// × 0.15 × 60 truncated to 589 calories.
		waitFor("the edit kept", () -> db.find("missionInfoDetail", MissionInfoDetail.class, x -> x.getDuration() == 3600) != null);
		MissionInfoDetail edited = db.find("missionInfoDetail", MissionInfoDetail.class, x -> x.getDuration() == 3600);
		assertEquals(1f, edited.getDistance(), 0);
		assertEquals((int) (65.5f * 0.15f * 60), (int) edited.getCalories());
	}

	@Test
	public void theWeightPageConfirmsHeightAndWeightOnFirstUseAndShowsTheRecord() {
		Account a = Host.signedIn();
		joined(a, 910);
		A_AcitvityPageBMI p = page(A_AcitvityPageBMI.class, 910);
		// With no height or weight saved, opening the page brings up the first-use dialog.
		waitFor("the first-use dialog", () -> dialog() != null && dialog().findViewById(R.id.ed_height) != null);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.ed_height)).setText("175");
		((EditText) d.findViewById(R.id.ed_weight)).setText("65.5");
		click(d.findViewById(R.id.btn));
		waitFor("the first weigh-in", () -> info(a, 910).getStage() == 1);
		float bmi = new BMI_setting().BMI(65.5f, 175);
		// The weight is stored as the distance times ten, so 65.5 becomes 655, and the BMI times
		// ten is truncated into calories.
		assertEquals(655, (int) info(a, 910).getDistance());
		assertEquals((int) (bmi * 10), info(a, 910).getCalories());
		assertEquals("65.5", context().getSharedPreferences("db_runnii", 0).getString("set_weight", null));
		waitFor("the account", () -> AccountEndpoints.account(db, a.getSerialNo()).getHeight() == 175);
		// The server account gets height 175 and the weight as a whole number, 65.
		assertEquals(Integer.valueOf(65), AccountEndpoints.account(db, a.getSerialNo()).getWeight());

		waitFor("the weight shown", () -> "65.5".equals(text(p, R.id.weight)));
		assertEquals("" + bmi, text(p, R.id.bmi));
		assertEquals("很不錯喔!繼續維持", text(p, R.id.note));
		ListView record = listView(p, R.id.listView);
		waitFor("the weigh-in listed", () -> record.getAdapter().getCount() == 1);
		assertEquals("65.5", ((TextView) row(record, 0).findViewById(R.id.title)).getText().toString());
		waitFor("the info page", () -> url(p).contains("&kcal=" + (int) (bmi * 10)));
		// The info page URL carries the same kcal value, the BMI times ten.
		assertEquals("https://events.example/weight?uid=" + a.getSerialNo() + "&msid=910&kcal=" + (int) (bmi * 10) + "&group=0", url(p));
		assertEquals(p.getString(R.string.index_finish_today), text(p, R.id.add));

		// the exercise page reads the weight as this page wrote it
		joined(a, 909);
		A_AcitvityPageExercise e = page(A_AcitvityPageExercise.class, 909);
		waitFor("the add button", () -> e.findViewById(R.id.add).hasOnClickListeners());
		click(e, R.id.add);
		((EditText) dialog().findViewById(R.id.duration)).setText("30");
		click(dialog().findViewById(R.id.btn));
		waitFor("today's exercise", () -> info(a, 909).getStage() == 1);
		// Reads the "65.5" the weight page saved. With the sport left at its default, the factor
		// is 0.074, so 65.5 × 0.074 × 30 = 145.41, stored as 145.
		assertEquals((int) (65.5f * 0.074f * 30), info(a, 909).getCalories());
	}

	@Test
	public void aWeighInIsAddedOnAnotherDay() {
		Account a = Host.signedIn();
		// Height and weight are already in the preferences, and a stage-1 weigh-in is dated two
		// days back, so the page offers adding a weight instead of the first-use dialog.
		context().getSharedPreferences("db_runnii", 0).edit().putString("set_height", "170").putString("set_weight", "65.0").commit();
		joined(a, 910, 1, 1, 650, days(-2));
		A_AcitvityPageBMI p = page(A_AcitvityPageBMI.class, 910);
		waitFor("the add button", () -> p.getString(R.string.btn_add_weight).equals(text(p, R.id.add)));
		click(p, R.id.add);
		click(dialog().findViewById(R.id.btn));
		// Sending with no weight leaves the dialog open.
		assertTrue("an empty weight keeps the dialog", dialog().isShowing());
		((EditText) dialog().findViewById(R.id.ed_weight)).setText("64.2");
		click(dialog().findViewById(R.id.btn));
		waitFor("the weigh-in", () -> info(a, 910).getStage() == 2);
		// The new weigh-in raises the stage to 2 and stores 64.2 as 642.
		assertEquals(642, (int) info(a, 910).getDistance());
		// Exactly one detail row holds 64.2 and finished within the last 0.01 day, about 14
		// minutes.
		assertEquals(1, db.all("missionInfoDetail", MissionInfoDetail.class, x -> true).stream()
				.filter(x -> x.getDistance() == 64.2f && x.getFinishTime().after(days(-0.01))).count());
		waitFor("done for today", () -> p.getString(R.string.index_finish_today).equals(text(p, R.id.add)));
	}

	@Test
	public void thePhotoDiaryAddsAnEntryWithPictureAndTitleAndGivesTheTrophyAtTheTarget() throws Exception {
		Account a = Host.signedIn();
		joined(a, 911, 1, 4, 0, days(-1));
		A_AcitvityPagePic p = page(A_AcitvityPagePic.class, 911);
		assertEquals("https://events.example/diary", url(p));
		assertEquals("A photo of each place you run in.", text(p, R.id.content));
		// Stage 4 shows as 80%; the entry added below brings stage 5 and the trophy dialog.
		waitFor("the progress", () -> "80%".equals(text(p, R.id.progress)));
		waitFor("the add button", () -> p.findViewById(R.id.add).hasOnClickListeners());
		click(p, R.id.add);
		Dialog d = dialog();
		click(d.findViewById(R.id.btn2));
		assertEquals(p.getString(R.string.show_img), ShadowToast.getTextOfLatestToast());
		click(d.findViewById(R.id.add));
		pickAndCrop(p);
		waitFor("the link kept", () -> d.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
		click(d.findViewById(R.id.btn2));
		// With a picture but no title or note, sending shows the incomplete toast.
		assertEquals(p.getString(R.string.show_incomplete), ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.ed_title)).setText("Old harbour");
		((EditText) d.findViewById(R.id.ed_cont)).setText("Windy but flat");
		click(d.findViewById(R.id.btn2));
		waitFor("the entry", () -> info(a, 911).getStage() == 5);
		// The trophy is a newer dialog than the entry dialog d.
		waitFor("the trophy", () -> dialog() != d && dialog().findViewById(R.id.img) != null);
		Achievements entry = db.find("achievements", Achievements.class,
				x -> x.getId().getAccountSerialNo() == a.getSerialNo() && x.getMissionNo() != null && x.getMissionNo() == 911);
		assertEquals(Integer.valueOf(4), entry.getType());
		assertEquals("Old harbour", entry.getTitle());
		assertTrue(ImageHost.images.containsKey(entry.getImageUrl().substring("https://i.imgur.com/".length())));

		click(p, R.id.btn3);
		ListView lv = listView(p, R.id.listView2);
		waitFor("the entry listed", () -> lv.getAdapter().getCount() == 1);
		assertEquals("名稱:Old harbour\n筆記:Windy but flat", ((TextView) row(lv, 0).findViewById(R.id.title)).getText().toString());
		tap(lv, 0);
		Dialog edit = dialog();
		((EditText) edit.findViewById(R.id.ed_title)).setText("New harbour");
		click(edit.findViewById(R.id.btn2));
		// The current adapter is kept so the wait can see the list rebuilt after the edit.
		Object shown = lv.getAdapter();
		waitFor("the edit kept", () -> "New harbour".equals(db.find("achievements", Achievements.class,
				x -> x.getAchievementNo() == entry.getAchievementNo()).getTitle()));
		waitFor("the list again", () -> lv.getAdapter() != shown && !edit.isShowing());
		assertEquals("名稱:New harbour\n筆記:Windy but flat", ((TextView) row(lv, 0).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aNewDiaryEntryAfterAnEditAsksForItsOwnPhoto() {
		Account a = Host.signedIn();
		joined(a, 911, 1, 1, 0, days(-1));
		// Seeds an existing diary entry of type 4 dated a day back, with its own image URL, for
		// this user and mission 911.
		Achievements old = db.gson.fromJson("{'id':{'accountSerialNo':" + a.getSerialNo() + "},'missionNo':911,'type':4,"
				+ "'title':'Old harbour','imageUrl':'https://i.imgur.com/harbour911.png'}", Achievements.class);
		old.getId().setTimes(days(-1));
		old.setAchievementNo(db.next("achievements", 100000));
		db.table("achievements", Achievements.class).add(old);
		A_AcitvityPagePic p = page(A_AcitvityPagePic.class, 911);
		click(p, R.id.btn3);
		ListView lv = listView(p, R.id.listView2);
		waitFor("the entry listed", () -> lv.getAdapter().getCount() == 1);
		tap(lv, 0);
		// Closes the edit dialog without saving.
		click(dialog().findViewById(R.id.btn1));
		waitFor("the add button", () -> p.findViewById(R.id.add).hasOnClickListeners());
		click(p, R.id.add);
		((EditText) dialog().findViewById(R.id.ed_title)).setText("River bend");
		click(dialog().findViewById(R.id.btn2));
		// The new entry must not reuse the edited entry's photo: it asks for an image, and the
		// stage stays at 1.
		assertEquals(p.getString(R.string.show_img), ShadowToast.getTextOfLatestToast());
		assertEquals(1, (int) info(a, 911).getStage());
	}

	@Test
	public void theQuizPageShowsItsRulesAndOpensTheTestUntilFinished() {
		Account a = Host.signedIn();
		joined(a, 912);
		A_ActivityPageWebQA p = page(A_ActivityPageWebQA.class, 912);
		assertEquals("https://events.example/quiz", url(p));
		waitFor("the test button", () -> p.getString(R.string.btn_to_test).equals(text(p, R.id.btn)));
		click(p, R.id.btn);
		A_ActivityforPay test = Host.follow(p, A_ActivityforPay.class);
		assertEquals("https://events.example/quiz/test?uid=" + a.getSerialNo() + "&msid=912&token=" + token(a), url(test));

		// Changing the stored row to status 2 makes a page opened afterwards show the finished
		// label on a button with no click listener.
		info(a, 912).setStatus(2);
		A_ActivityPageWebQA done = page(A_ActivityPageWebQA.class, 912);
		waitFor("the finished button", () -> done.getString(R.string.btn_finish).equals(text(done, R.id.btn)));
		assertFalse(done.findViewById(R.id.btn).hasOnClickListeners());
	}
}
