/*
 * Exercises the live run screen and its background service, the result screens, run records, the
 * achievement map, import of synced device activities, QR-code missions and the plan's end alarm.
 * The RunningDevice shadows make GPS status listeners and implicit service intents behave as for
 * the app's target. Robolectric only records services the app starts, so serve() plays the system:
 * it drains started and stopped services, builds one ServiceController and feeds it start
 * commands, and processEnds stops every controller built. Positions arrive through fix(),
 * satellites through gps(), and real sleeps let the service's clock count time. Clips that start
 * playing are noted in the played map, so announcements are checked as resource names.
 */
package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.prefs;
import static com.raldatix.runniiapp.Host.texts;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.raldatix.bean.Account;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.CodeMapping;
import com.raldatix.bean.CoupleInfo;
import com.raldatix.bean.CoupleNew;
import com.raldatix.bean.GarminConnect;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.NotificationListShow;
import com.raldatix.bean.RunningInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import replacement.AccountEndpoints;
import replacement.CoupleEndpoints;
import replacement.Db;
import replacement.RunningEndpoints;

/** The live run, its service and voice, the results of a run, run records, the run map, Garmin import and QR missions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RunningDevice.Gps.class, RunningDevice.Services.class })
public class RunningTest {
	// The replacement server started for each test; its tables and Gson are read to check what the
	// app uploaded.
	private Db db;
	/** The clips played, in order. */
	private final java.util.Map<android.media.MediaPlayer, Integer> played = new java.util.LinkedHashMap<>();
	// Every controller built in the test, kept so processEnds can stop each one even after service
	// is set back to null.
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	// The service now running, or null once the app has stopped it; serve() builds a new one only
	// while this is null.
	private ServiceController<? extends Service> service;
	// Start ids for startCommand, pre-incremented so each command, including the stops in
	// processEnds, gets a new id.
	private int startId;

	@Before
	public void setUp() {
		db = Host.start();
		// the device's media player: each clip takes 600 ms; what it starts playing is noted
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Every source gets a 600 ms clip whose event at 1 ms records which resource the
			// player started.
			ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(600, 0);
			// putIfAbsent lists a player once, with the clip it first played. The LinkedHashMap
			// keeps the order in which players first started.
			clip.scheduleEventAtOffset(1, (player, shadow) -> played.putIfAbsent(player, shadow.getSourceResId()));
			return clip;
		});
	}

	/** The end of the app's process (its System.exit), which ends the service's counting thread too. */
	@After
	public void processEnds() {
		// An ACTION_STOP start command goes to every controller built in the test, including ones
		// already destroyed, each with a fresh start id.
		for (ServiceController<? extends Service> s : services)
			s.withIntent(new Intent(ExecuteService.ACTION_STOP)).startCommand(0, ++startId);
	}

	private static LocationManager locations() {
		return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
	}

	private static RunningDevice.Gps gps() {
		// Shadow.extract returns the RunningDevice.Gps shadow that the Config annotation installs,
		// which gives access to satellites(...).
		return Shadow.extract(locations());
	}

	/** The run button of the home tab: the tab has kept the account's settings, then toExecutionTool(missionNo, couple). */
	private static ExecuteTool runScreen(int missionNo, int couple) {
		// Writes the settings the home tab would leave: weight 60, the couple number as a string,
		// the running flag and no check-in. The run parameters hold the mission number and the
		// same couple number as groupNo.
		prefs("db_runnii").edit().putString("set_weight", "60").putString("coupleno", "" + couple)
				.putBoolean("running", true).putInt("checkin", 0).commit();
		prefs("execution_Paramter").edit().putInt("TADist", 0).putInt("missionNo", missionNo).putInt("groupNo", couple)
				.putInt("bestdist", 0).commit();
		return Host.launch(ExecuteTool.class, new Intent(context(), ExecuteTool.class));
	}

	/** The round buttons the screen builds: finish, start, pause (in the order it adds them). */
	private static Button runButton(ExecuteTool tool, int which) {
		FrameLayout frame = tool.findViewById(R.id.content_frame);
		// The three round buttons are the last children of content_frame, so the index counts back
		// three from the end. With 10 children, START (1) is child 10 - 3 + 1 = 8.
		return (Button) frame.getChildAt(frame.getChildCount() - 3 + which);
	}

	// Offsets for runButton, in the order the screen adds the buttons.
	private static final int FINISH = 0, START = 1, PAUSE = 2;

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The system's part: the services the app started or stopped, each by the service its manifest filter names. */
	private void serve() throws Exception {
		// Services started with startService are only queued by Robolectric, so they are taken
		// from the application's queue here.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i; (i = app.getNextStartedService()) != null;) {
			// Each Intent is resolved through the package manager, so it reaches the class named
			// by the manifest's filter; a start with no match fails the test.
			ResolveInfo r = context().getPackageManager().resolveService(i, 0);
			assertNotNull("no service for " + i, r);
			// Only the first start builds and creates the service. Later starts, such as the pause
			// action, go to the same controller as further start commands.
			if (service == null) {
				service = Robolectric.buildService(Class.forName(r.serviceInfo.name).asSubclass(Service.class), i)
						.create();
				services.add(service);
			}
			service.withIntent(i).startCommand(0, ++startId);
		}
		// Any stop request destroys the current service and clears the field, so the next start
		// builds a new one.
		for (Intent i; (i = app.getNextStoppedService()) != null;) {
			if (service != null) service.destroy();
			service = null;
		}
		Host.idle();
	}

	/** A GPS fix; the device's clock moves on a little first. */
	private static void fix(double lat, double lng, float speed) {
		// The clock moves 20 ms first, so positions sent one after another without a sleep still
		// carry distinct, later stamps.
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setSpeed(speed);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The position reaches the app's location listeners through the shadow, as the GPS
		// provider would deliver it.
		shadowOf(locations()).simulateLocation(l);
	}

	/** Waits for a tick of the service's clock (its figures reach the screen every 100 ms). */
	private static void afterTick() {
		// After the queued work runs, the loop sleeps until the main looper has something queued
		// again, so it returns just after the next posted message.
		Host.idle();
		while (shadowOf(Looper.getMainLooper()).isIdle()) sleep(1);
	}

	// Real sleeping is needed because the service's clock counts wall time on its own thread; an
	// interrupt becomes an unchecked failure.
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A started run with a good signal: the start button, then the service the app started. */
	private ExecuteTool startedRun(int missionNo, int couple) throws Exception {
		// Two satellites at 30 and 25 are reported before the start, so the run starts without the
		// weak-signal dialog the first run test meets with none.
		ExecuteTool tool = runScreen(missionNo, couple);
		gps().satellites(30f, 25f);
		click(runButton(tool, START));
		// serve() delivers the play command the start button issued, which creates the service.
		serve();
		return tool;
	}

	/** Jogging at 5 m/s for 11 m stretches: the service's clock counts real time, as on the device. */
	private void jog(int stretches) {
		// The first position sets the start. Each later one is 0.0001 degrees of latitude further,
		// about 11.1 m, after 2.4 s of real time, so two stretches give about 22 m in some 4.8 s.
		fix(25.0330, 121.5000, 5f);
		Host.idle();
		for (int i = 1; i <= stretches; i++) {
			sleep(2400);
			fix(25.0330 + i * 0.0001, 121.5000, 5f);
			Host.idle();
		}
	}

	/** The clips played, in order; each one is packaged with the app. */
	private String playedClips() throws Exception {
		// One millisecond of main-looper time lets the 1 ms event of a clip just started fire and
		// be noted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		List<String> out = new ArrayList<>();
		for (int clip : played.values()) {
			// Each noted resource is opened and must yield at least one byte, so a missing or
			// empty raw clip fails the test.
			try (java.io.InputStream packaged = context().getResources().openRawResource(clip)) {
				assertTrue(packaged.read() != -1);
			}
			out.add(context().getResources().getResourceEntryName(clip));
		}
		// Comma-joined; an empty string when nothing played.
		return String.join(",", out);
	}

	// ------------------------------------------------------------------------------------------ the run

	@Test
	public void aRunNeedsGpsAndAWeakSignalAsksBeforeStarting() throws Exception {
		// With GPS off, both the launch and the start button toast show_turnon_gps, and no service
		// is started.
		Host.signedIn();
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ExecuteTool off = runScreen(1, 0);
		assertEquals(off.getString(R.string.show_turnon_gps), ShadowToast.getTextOfLatestToast());
		// Reset so the second toast is known to come from the start click and not from the launch.
		ShadowToast.reset();
		click(runButton(off, START));
		assertEquals(off.getString(R.string.show_turnon_gps), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		// With GPS on but no satellites reported (the Gps shadow starts with an empty status), the
		// start button opens the weak-signal dialog and still starts nothing.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ExecuteTool tool = runScreen(1, 0);
		click(runButton(tool, START));
		Dialog weak = dialog();
		assertEquals(tool.getString(R.string.title_gps_weak), text(weak, R.id.title));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		// Confirming the dialog starts the run anyway: it issues ACTION_PLAY, makes pause
		// clickable and start not, and plays the start clip.
		click(weak.findViewById(R.id.button1));
		assertFalse(weak.isShowing());
		assertEquals(ExecuteService.ACTION_PLAY, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
		assertTrue(runButton(tool, PAUSE).isClickable());
		assertFalse(runButton(tool, START).isClickable());
		assertEquals("tts_en_start", playedClips());
		serve();
		// 300 ms of real time lets the service's clock run before the pause.
		sleep(300);
		Host.idle();
		click(runButton(tool, PAUSE));
		serve();
		// no fix yet: the run kept for a later sync ends nowhere, as a place that reads "0,0"
		assertEquals("0,0", db.gson.fromJson(prefs("db_runnii").getString("saverunninginfo", null), RunningInfo.class)
				.getEndLoc());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void theLiveFiguresFollowTheFixesAndAPauseKeepsTheRunUnsynced() throws Exception {
		Host.signedIn();
		ExecuteTool tool = startedRun(1, 0);
		assertEquals(tool.getString(R.string.index_running_start), text(tool, R.id.status));
		jog(2);
		// Two jogged stretches must show 0.02 km, calories 1 and pace 3'12''. The clock is
		// compared as text, which orders correctly because it is zero-padded HH:MM:SS.
		waitFor("the service's figures", () -> text(tool, R.id.textView2).equals("0.02"));
		assertEquals("1", text(tool, R.id.textView4));
		assertEquals("3'12''", text(tool, R.id.textView5));
		assertTrue(text(tool, R.id.textView1), text(tool, R.id.textView1).compareTo("00:00:04") >= 0);

		// After the pause the screen reads paused and the pause clip follows the start clip. The
		// run is kept unsynced in db_runnii with 22 m and 1 kcal, and its end place reads
		// 25.033,121.5 although the last position was 25.0332.
		click(runButton(tool, PAUSE));
		serve();
		sleep(300);
		Host.idle();
		String pausedAt = text(tool, R.id.textView1);
		assertEquals(tool.getString(R.string.index_running_pause), text(tool, R.id.status));
		assertEquals("tts_en_start,tts_en_pause", playedClips());
		SharedPreferences runnii = prefs("db_runnii");
		assertFalse(runnii.getBoolean("isSync", true));
		RunningInfo kept = db.gson.fromJson(runnii.getString("saverunninginfo", null), RunningInfo.class);
		assertEquals(Integer.valueOf(22), kept.getDistance());
		assertEquals(Integer.valueOf(1), kept.getCalories());
		assertEquals("25.033,121.5", kept.getEndLoc());
		// paused: the service counts neither time nor fixes
		fix(25.0400, 121.5000, 5f);
		sleep(400);
		Host.idle();
		// The clock must still match the value read right after the pause, and the distance stays
		// 0.02 despite a position some 750 m further on.
		assertEquals(pausedAt, text(tool, R.id.textView1));
		assertEquals("0.02", text(tool, R.id.textView2));
		// While paused, finish is clickable.
		assertTrue(runButton(tool, FINISH).isClickable());
	}

	@Test
	public void finishingNeedsANetworkAndTenMetresElseTheRunIsGivenUp() throws Exception {
		Host.signedIn();
		// No positions are sent, so this run's distance stays 0 when finish is pressed.
		ExecuteTool tool = startedRun(1, 0);
		click(runButton(tool, PAUSE));
		serve();
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is cleared to look offline and restored later from the saved object.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(runButton(tool, FINISH));
		// Offline, finish only toasts show_disconnectnet and opens no dialog.
		assertEquals(tool.getString(R.string.show_disconnectnet), ShadowToast.getTextOfLatestToast());
		assertNull(dialog());
		shadowOf(cm).setActiveNetworkInfo(network);
		click(runButton(tool, FINISH));
		// Online, a run under ten metres gets the dist_limited dialog. Confirming gives the run
		// up, returning to runnii_main with isSync true.
		Dialog tooShort = dialog();
		assertEquals(tool.getString(R.string.dist_limited), text(tooShort, R.id.title));
		click(tooShort.findViewById(R.id.button1));
		assertEquals(runnii_main.class.getName(), Host.started(tool).getComponent().getClassName());
		assertTrue(prefs("db_runnii").getBoolean("isSync", false));
	}

	@Test
	public void finishingASoloRunOpensItsResultWithTheRoute() throws Exception {
		Host.signedIn();
		ExecuteTool tool = startedRun(1, 0);
		jog(2);
		waitFor("the distance", () -> text(tool, R.id.textView2).equals("0.02"));
		click(runButton(tool, PAUSE));
		serve();
		click(runButton(tool, FINISH));
		Dialog finish = dialog();
		assertEquals(tool.getString(R.string.title_isfinish), text(finish, R.id.title));
		// Confirming the finish dialog stops the service, which serve() sees as a stop request, so
		// the field is cleared.
		click(finish.findViewById(R.id.button1));
		serve();
		assertNull(service);
		Intent result = Host.started(tool);
		assertEquals(ExecuteResult2.class.getName(), result.getComponent().getClassName());
		// The 22 m are allowed half a metre either way. tsec is in tenths of a second (result()
		// below writes seconds × 10), so 44 means at least 4.4 s against the 4.8 s slept.
		assertEquals(22.0, result.getDoubleExtra("distancesum", 0), 0.5);
		assertEquals(1.0, result.getDoubleExtra("caloriesum", 0), 0);
		assertTrue(result.getDoubleExtra("tsec", 0) >= 44);
		assertEquals("25.033,121.5", result.getStringExtra("lastloc"));
		// Three positions give a two-point route whose second point is the last position, 25.0332.
		ArrayList<LatLng> route = result.getParcelableArrayListExtra("coordinates");
		assertEquals(2, route.size());
		assertEquals(25.0332, route.get(1).latitude, 1e-9);
	}

	@Test
	public void finishingAPartnerRunOpensThePartnerResult() throws Exception {
		Host.signedIn();
		// Mission 999 with couple 42 is a partner run. Its finish opens ExecuteResult instead of
		// ExecuteResult2, here with one stretch of about 11 m.
		ExecuteTool tool = startedRun(999, 42);
		jog(1);
		waitFor("the distance", () -> text(tool, R.id.textView2).equals("0.01"));
		click(runButton(tool, PAUSE));
		serve();
		click(runButton(tool, FINISH));
		click(dialog().findViewById(R.id.button1));
		Intent result = Host.started(tool);
		assertEquals(ExecuteResult.class.getName(), result.getComponent().getClassName());
		assertEquals(11.0, result.getDoubleExtra("distancesum", 0), 0.5);
	}

	@Test
	public void theVoiceSwitchSilencesTheRun() throws Exception {
		Host.signedIn();
		// The voice toggle starts checked. Turning it off stores isvoice false, and a whole start
		// and pause then plays no clip.
		ExecuteTool tool = runScreen(1, 0);
		assertTrue(((android.widget.ToggleButton) tool.findViewById(R.id.toggleButton1)).isChecked());
		click(tool, R.id.toggleButton1);
		assertFalse(prefs("db_runnii").getBoolean("isvoice", true));
		// A single satellite at 30 is reported, and the run is served straight after the start
		// click with no dialog confirmed.
		gps().satellites(30f);
		click(runButton(tool, START));
		serve();
		click(runButton(tool, PAUSE));
		serve();
		assertEquals("", playedClips());
	}

	// ------------------------------------------------------------------------------------------ the service

	@Test
	public void theServiceCountsAnnouncesEachKilometreAndShowsItsNotification() throws Exception {
		Host.signedIn();
		ExecuteTool tool = startedRun(1, 0);
		// The foreground notification carries the app's title and "Running", is ongoing, and its
		// content intent reopens ExecuteTool.
		Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("RUNNii", ongoing.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Running", ongoing.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(ExecuteTool.class.getName(),
				shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

		// Two positions 0.0001 degrees apart, with 2.5 s of real time after each, give the service
		// time to count.
		fix(25.0000, 121.5000, 3f);
		Host.idle();
		sleep(2500);
		fix(25.0001, 121.5000, 3f);
		Host.idle();
		sleep(2500);
		// the fixes the chip kept while the app was busy come together, right after a tick of the service's clock
		afterTick();
		// Four positions in a row then carry the run on to 25.0100. That is 0.01 degrees from the
		// start, about 1.11 km, which crosses the first kilometre.
		fix(25.0002, 121.5000, 3f);
		fix(25.0040, 121.5000, 3f);
		fix(25.0080, 121.5000, 3f);
		fix(25.0100, 121.5000, 3f);
		Host.idle();
		waitFor("the distance", () -> text(tool, R.id.textView2).equals("1.11"));
		// Two seconds of looper time let the announcement's 600 ms clips play one after another,
		// so start, one and kilometre are all noted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("tts_en_start,tts_en_1,tts_en_kilometer", playedClips());
		click(runButton(tool, PAUSE));
		serve();
		click(runButton(tool, FINISH));
		click(dialog().findViewById(R.id.button1));
		// The route keeps five points from six positions and ends at 25.0100.
		ArrayList<LatLng> route = Host.started(tool).getParcelableArrayListExtra("coordinates");
		assertEquals(5, route.size());
		assertEquals(25.0100, route.get(4).latitude, 1e-9);
	}

	@Test
	public void aChineseRunnerHearsTheKilometresInChinese() throws Exception {
		Host.signedIn();
		// lang 0 makes the voice use the tts_ch clips instead of tts_en.
		prefs("db_runnii").edit().putInt("lang", 0).commit();
		ExecuteTool tool = startedRun(1, 0);
		fix(25.0000, 121.5000, 3f);
		Host.idle();
		sleep(2500);
		// the fixes the chip kept come together (they take no time): some 24 km, in steps under 700 m
		afterTick();
		double lat = 25.0001;
		fix(lat, 121.5000, 3f);
		// Thirty-five steps of 0.0062 degrees, about 690 m each, plus the first 0.0001 make 0.2171
		// degrees, some 24.1 km.
		for (int i = 0; i < 35; i++) fix(lat += 0.0062, 121.5000, 3f);
		Host.idle();
		waitFor("over 20 km", () -> Float.parseFloat(text(tool, R.id.textView2)) > 21);
		// Three seconds of looper time let the whole announcement play. km is read from the
		// screen, so the check follows the distance actually counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		int km = (int) Float.parseFloat(text(tool, R.id.textView2));
		// The expected sequence is written only for a distance whose units digit is not zero, so
		// that is asserted first.
		assertTrue(km % 10 != 0);
		// e.g. 24 km: two, ten, four, kilometre
		assertTrue(playedClips(), playedClips().endsWith(
				",tts_ch_" + km / 10 + ",tts_ch_10,tts_ch_" + km % 10 + ",tts_ch_kilometer"));
		// The announcements must begin with the start clip.
		assertTrue(playedClips().startsWith("tts_ch_start,"));
		click(runButton(tool, PAUSE));
		serve();
	}

	// ------------------------------------------------------------------------------------------ the results

	private static final String END = "25.034,121.5";

	// Three points 0.002 degrees of latitude apart, ending at the END place.
	private static ArrayList<LatLng> route() {
		ArrayList<LatLng> route = new ArrayList<>();
		route.add(new LatLng(25.0300, 121.5000));
		route.add(new LatLng(25.0320, 121.5000));
		route.add(new LatLng(25.0340, 121.5000));
		return route;
	}

	/** As ExecuteTool opens a result screen at the finish: the run's figures, its end and its route. */
	private static <T extends Activity> T result(Class<T> type, int metres, int kcal, int seconds) {
		// The account's power preference is set to 300000 before the screen reads it.
		prefs("account").edit().putString("totalpower", "300000").commit();
		Intent i = new Intent(context(), type);
		android.os.Bundle b = new android.os.Bundle();
		b.putDouble("distancesum", metres);
		b.putDouble("caloriesum", kcal);
		// tsec is in tenths of a second, so 1200 s is written as 12000.
		b.putDouble("tsec", seconds * 10);
		b.putInt("tadistance", 0);
		b.putString("lastloc", END);
		b.putParcelableArrayList("coordinates", route());
		i.putExtras(b);
		return Host.launch(type, i);
	}

	// Points become text, so polylines compare by their printed coordinates.
	private static List<String> points(List<LatLng> line) {
		List<String> out = new ArrayList<>();
		for (LatLng p : line) out.add(p.latitude + "," + p.longitude);
		return out;
	}

	private static com.google.android.gms.maps.GoogleMap map(Activity a) {
		return ((com.google.android.gms.maps.MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static View actionBar(Activity a, int id) {
		return a.getActionBar().getCustomView().findViewById(id);
	}

	private static Button button(Activity a, int text) {
		FrameLayout frame = a.findViewById(R.id.frameLayout1);
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof Button && ((Button) frame.getChildAt(i)).getText().toString().equals(a.getString(text)))
				return (Button) frame.getChildAt(i);
		throw new AssertionError("no button " + a.getString(text));
	}

	private static List<RunningInfo> runsOf(Db db, Account a) {
		// Runs are matched to the account through the identification part of their id.
		return db.all("runningInfo", RunningInfo.class, r -> r.getId().getIdentification() == a.getSerialNo());
	}

	private static Intent next(Activity from, Class<?> type) {
		// Polls until some activity start is reported, then checks it is the expected class.
		Intent[] next = new Intent[1];
		waitFor("the start of " + type.getSimpleName(), () -> (next[0] = Host.started(from)) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static String today() {
		// Month, day and year without padding; one is added because Calendar months count from 0.
		// For example, month index 2 on day 5 gives 3/5/ followed by the year.
		java.util.Calendar now = java.util.Calendar.getInstance();
		return (now.get(java.util.Calendar.MONTH) + 1) + "/" + now.get(java.util.Calendar.DAY_OF_MONTH) + "/"
				+ now.get(java.util.Calendar.YEAR);
	}

	@Test
	public void aSoloRunIsReviewedAndSavedWithTheAccountsTotalsAndPower() {
		Account a = Host.signedIn();
		prefs("execution_Paramter").edit().putInt("missionNo", 1).putInt("groupNo", 0).commit();
		// 4000 m in 1200 s must show 4.0 km, 240 kcal, 00:20:00 and a pace of 1200 / 4 = 300 s per
		// km, 5'00''.
		ExecuteResult2 r = result(ExecuteResult2.class, 4000, 240, 1200);
		assertEquals(today(), text(r, R.id.date));
		List<String> shown = texts(r.findViewById(R.id.frameLayout1));
		for (String t : new String[] { "4.0", "240", "00:20:00", "5'00''", "Gain power 6%" })
			assertTrue(t + " in " + shown, shown.contains(t));
		// The map draws the route as one polyline and centres on its last point, 25.034, at zoom
		// 15.
		assertEquals(points(route()), points(map(r).getPolylines().get(0).getPoints()));
		assertEquals(25.034, map(r).getCameraPosition().target.latitude, 1e-9);
		assertEquals(15f, map(r).getCameraPosition().zoom, 0);
		// the last run was on this day of the month a year ago, so today's distance starts with this run
		java.util.Calendar day = java.util.Calendar.getInstance();
		prefs("LastExerxiseDate").edit().putInt("year", day.get(java.util.Calendar.YEAR) - 1)
				.putInt("month", day.get(java.util.Calendar.MONTH))
				.putInt("day", day.get(java.util.Calendar.DAY_OF_MONTH)).putInt("lastdist", 3000).commit();

		// a second tap while the save is under way saves nothing more
		View save = button(r, R.string.btn_save);
		// Both clicks run in one main-thread task, so the second lands before any background
		// answer to the first.
		Host.run(() -> {
			save.performClick();
			save.performClick();
		});
		Intent after = next(r, Setting_achieve_afterrunning.class);
		// The run handed to the achievement screen must be the saved one: 4000 m, with the same id
		// as the single row on the server.
		RunningInfo sent = db.gson.fromJson(after.getStringExtra("runninginfo"), RunningInfo.class);
		assertEquals(Integer.valueOf(4000), sent.getDistance());
		Host.settle();
		assertEquals(1, runsOf(db, a).size());
		RunningInfo kept = runsOf(db, a).get(0);
		assertEquals(sent.getId(), kept.getId());
		assertEquals(Integer.valueOf(1200), kept.getDuration());
		assertEquals(Integer.valueOf(240), kept.getCalories());
		assertEquals(1, kept.getMissionNo());
		assertEquals(END, kept.getEndLoc());
		// The score kept, read through Db.get, is 4000 × 5 = 20000.
		assertEquals(Integer.valueOf(20000), Db.get(kept, "score"));
		Account now = AccountEndpoints.account(db, a.getSerialNo());
		// The account's total becomes this run's 4000 m, and its power stays at 300000.
		assertEquals(Integer.valueOf(4000), now.getTotalDistance());
		assertEquals(Integer.valueOf(300000), now.getRunniiPower());
		assertTrue(prefs("db_runnii").getBoolean("isSync", false));
		// lastdist becomes 4000, this run alone, and not 3000 + 4000.
		assertEquals(4000, prefs("LastExerxiseDate").getInt("lastdist", 0));
		assertTrue(r.isFinishing());
	}

	@Test
	public void aSoloRunGivenUpUploadsNothing() {
		Account a = Host.signedIn();
		prefs("execution_Paramter").edit().putInt("missionNo", 1).putInt("groupNo", 0).commit();
		// isSync is set false first, so giving up must be what sets it true.
		prefs("db_runnii").edit().putBoolean("isSync", false).commit();
		ExecuteResult2 r = result(ExecuteResult2.class, 4000, 240, 1200);
		// The action bar's go button asks to give up. Confirming returns to runnii_main with no
		// run on the server and the total still 0.
		click(actionBar(r, R.id.go));
		Dialog giveUp = dialog();
		assertEquals(r.getString(R.string.title_giveup), text(giveUp, R.id.title));
		click(giveUp.findViewById(R.id.button1));
		assertEquals(runnii_main.class.getName(), Host.started(r).getComponent().getClassName());
		assertTrue(prefs("db_runnii").getBoolean("isSync", false));
		assertTrue(runsOf(db, a).isEmpty());
		assertEquals(Integer.valueOf(0), AccountEndpoints.account(db, a.getSerialNo()).getTotalDistance());
	}

	/** The run's upload answered with a server error while the action runs. */
	private static void runUploadFails(Runnable action) {
		// Host.failing has the server answer this upload path with an error while the action runs.
		// Callers settle inside the action, so pending work runs while the path still fails.
		Host.failing("/runningInfo/insertRunningInfoWithMissionCheck.do", action);
	}

	@Test
	public void aSoloRunWhoseUploadFailsIsReportedAndAddsNothing() {
		Account a = Host.signedIn();
		prefs("execution_Paramter").edit().putInt("missionNo", 1).putInt("groupNo", 0).commit();
		prefs("db_runnii").edit().putBoolean("isSync", false).commit();
		ExecuteResult2 r = result(ExecuteResult2.class, 4000, 240, 1200);
		runUploadFails(() -> {
			click(button(r, R.string.btn_save));
			waitFor("the failure notice", () -> r.getString(R.string.show_updatefail).equals(ShadowToast.getTextOfLatestToast()));
			Host.settle();
		});
		// After the failure the spinner is hidden, the screen stays open, nothing starts, isSync
		// stays false and the server holds no run.
		assertEquals(View.INVISIBLE, r.findViewById(R.id.progressBar1).getVisibility());
		assertFalse(r.isFinishing());
		assertNull(Host.started(r));
		assertFalse(prefs("db_runnii").getBoolean("isSync", true));
		assertTrue(runsOf(db, a).isEmpty());
		assertEquals(Integer.valueOf(0), AccountEndpoints.account(db, a.getSerialNo()).getTotalDistance());
	}

	/** A matched partner plan of the signed-in account (side A) with a new partner (side B), as the home tab keeps it. */
	private CoupleNew partnerPlan(Account me) {
		// The partner is a fresh account. The plan is read from JSON with side A at 1000 m, 1 run
		// and 60 kcal, and side B at 3000 m, 2 runs and 180 kcal.
		Account partner = Host.newAccount();
		CoupleNew plan = db.gson.fromJson("{'accountSerialNoA':" + me.getSerialNo() + ",'accountSerialNoB':"
				+ partner.getSerialNo() + ",'distanceA':1000,'distanceB':3000,'timesA':1,'timesB':2,'caloriesA':60,"
				+ "'caloriesB':180,'target':50000,'endDate':'2099-12-31 00:00:00','pushIndex':0,'active':2,"
				+ "'statusA':false,'statusB':false,'type':1}", CoupleNew.class);
		int highest = 0;
		for (CoupleNew k : CoupleEndpoints.couples(db)) highest = Math.max(highest, k.getSerialNo());
		// The serial number is drawn through db.next, given the highest serial number already in
		// the table.
		plan.setSerialNo(db.next("coupleNew", highest));
		CoupleEndpoints.couples(db).add(plan);
		// Both in-memory accounts point at the plan. The preferences name the partner as guestid,
		// sticker "000", mission 999 and the plan as groupNo.
		me.setCoupleSerialNo(plan.getSerialNo());
		partner.setCoupleSerialNo(plan.getSerialNo());
		prefs("db_runnii").edit().putString("coupleno", "" + plan.getSerialNo()).putInt("guestid", partner.getSerialNo())
				.putString("sticker", "000").commit();
		prefs("execution_Paramter").edit().putInt("missionNo", 999).putInt("groupNo", plan.getSerialNo()).commit();
		return plan;
	}

	@Test
	public void aPartnerRunIsSavedWithAStickerForThePartnerAndThePlansTotals() {
		Account a = Host.signedIn();
		CoupleNew plan = partnerPlan(a);
		ExecuteResult r = result(ExecuteResult.class, 2500, 150, 900);
		// ExecuteResult looks up the plan before its screen is complete, so the test waits for its
		// spinner to go.
		waitFor("the plan's kind", () -> r.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
		List<String> shown = texts(r.findViewById(R.id.frameLayout1));
		// 2500 m in 900 s: 2.5 km, 00:15:00 and 900 / 2.5 = 360 s per km, 6'00''.
		for (String t : new String[] { "2.5", "150", "00:15:00", "6'00''", "Gain power 4%" })
			assertTrue(t + " in " + shown, shown.contains(t));
		assertEquals(points(route()), points(map(r).getPolylines().get(0).getPoints()));

		// Saving first offers a nine-sticker dialog; picking the first sticker goes on with the
		// save.
		click(button(r, R.string.btn_save));
		Dialog stickers = dialog();
		assertEquals(r.getString(R.string.title_sticker_win), text(stickers, R.id.title));
		android.widget.GridView grid = stickers.findViewById(R.id.main_page_gridview);
		assertEquals(9, grid.getAdapter().getCount());
		Host.run(() -> grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0));
		// a second tap on save while the save is under way offers no second sticker
		button(r, R.string.btn_save).performClick();
		// The same dialog instance is still on top, so no second sticker dialog opened.
		assertSame(stickers, dialog());
		Intent after = next(r, Setting_achieve_afterrunning.class);
		assertEquals(Integer.valueOf(2500),
				db.gson.fromJson(after.getStringExtra("runninginfo"), RunningInfo.class).getDistance());

		int partner = plan.getAccountSerialNoB();
		// The run, the plan entry and the partner's notification are written by separate calls, so
		// all three are awaited together.
		waitFor("the run, the plan's entry and the push", () -> runsOf(db, a).size() == 1
				&& !db.all("coupleInfo", CoupleInfo.class, i -> i.getId().getCoupleSerialNo() == plan.getSerialNo()).isEmpty()
				&& !db.all("notification", NotificationListShow.class, n -> n.getId().getAccountSerialNo() == partner).isEmpty());
		assertEquals(999, runsOf(db, a).get(0).getMissionNo());
		assertEquals(Integer.valueOf(plan.getSerialNo()), Db.get(runsOf(db, a).get(0), "groupNo"));
		CoupleNew now = CoupleEndpoints.couple(db, plan.getSerialNo());
		// Side A gains this run: 1000 + 2500 = 3500 m, 60 + 150 = 210 kcal, 1 + 1 = 2 runs. Side B
		// stays at 3000 m.
		assertEquals(Integer.valueOf(3500), now.getDistanceA());
		assertEquals(Integer.valueOf(210), now.getCaloriesA());
		assertEquals(Integer.valueOf(2), now.getTimesA());
		assertEquals(Integer.valueOf(3000), now.getDistanceB());
		// The chosen sticker is kept in pushIndex, whose units digit must be 1 after picking the
		// first sticker. The partner's status turns true while A's stays false.
		int sticker = now.getPushIndex();
		assertEquals(1, sticker % 10);
		assertFalse(now.getStatusA());
		assertTrue(now.getStatusB());
		CoupleInfo entry = db.find("coupleInfo", CoupleInfo.class, i -> i.getId().getCoupleSerialNo() == plan.getSerialNo());
		assertEquals(a.getSerialNo(), (int) Db.get(entry, "accountSerialNo"));
		// The entry's text joins km, kcal and time as the screen showed them, and charletUrl holds
		// the sticker number as text.
		assertEquals("2.5,150,00:15:00", Db.get(entry, "text"));
		assertEquals("" + sticker, Db.get(entry, "charletUrl"));
		assertEquals(END, Db.get(entry, "location"));
		// The partner's notification reads push, 1 and the 2.5 km.
		assertEquals("push,1,2.5", db.find("notification", NotificationListShow.class,
				n -> n.getId().getAccountSerialNo() == partner).getMessage());
		waitFor("the account's totals", () -> AccountEndpoints.account(db, a.getSerialNo()).getTotalDistance() == 2500);
		// The power ends 2500 below the 300000 preference: 297500.
		assertEquals(Integer.valueOf(297500), AccountEndpoints.account(db, a.getSerialNo()).getRunniiPower());
	}

	@Test
	public void aPartnerRunGivenUpUploadsNothing() {
		Account a = Host.signedIn();
		CoupleNew plan = partnerPlan(a);
		ExecuteResult r = result(ExecuteResult.class, 2500, 150, 900);
		// The back key goes straight to onKeyDown on the main thread and offers the same give-up
		// dialog as the action bar.
		Host.run(() -> r.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
		Dialog giveUp = dialog();
		assertEquals(r.getString(R.string.title_giveup), text(giveUp, R.id.title));
		click(giveUp.findViewById(R.id.button1));
		assertEquals(runnii_main.class.getName(), Host.started(r).getComponent().getClassName());
		assertTrue(prefs("db_runnii").getBoolean("isSync", false));
		assertTrue(runsOf(db, a).isEmpty());
		// Giving up leaves side A's distance at the plan's 1000 m.
		assertEquals(Integer.valueOf(1000), CoupleEndpoints.couple(db, plan.getSerialNo()).getDistanceA());
	}

	// ------------------------------------------------------------------------------------------ run records

	/** A run the account saved, finished at the given GMT time. */
	private RunningInfo saved(Account a, java.util.Date times, int metres, int kcal, int seconds, int missionNo) {
		// The row starts from JSON for its id, end place, success, groupNo 0 and a score of five
		// per metre. Time and figures are then set through setters.
		RunningInfo r = db.gson.fromJson("{'id':{'identification':" + a.getSerialNo() + "},'endLoc':'" + END
				+ "','success':true,'groupNo':0,'score':" + metres * 5 + "}", RunningInfo.class);
		r.getId().setTimes(times);
		r.setDistance(metres);
		r.setCalories(kcal);
		r.setDuration(seconds);
		r.setMissionNo(missionNo);
		RunningEndpoints.runs(db).add(r);
		return r;
	}

	// Months are stepped back first, then minutes, from the server's now; ago(2, 3) is two months
	// and three minutes back.
	private static java.util.Date ago(int months, int minutes) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(Db.now());
		c.add(java.util.Calendar.MONTH, -months);
		c.add(java.util.Calendar.MINUTE, -minutes);
		return c.getTime();
	}

	/** The device's calendar at a time the server keeps as the GMT wall clock (the zone's offset added). */
	private static java.util.Calendar local(java.util.Date gmt) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		// The zone's offset at that instant is added, so a GMT wall-clock time read in the
		// device's zone gives the calendar fields the app shows.
		c.setTimeInMillis(gmt.getTime() + java.util.TimeZone.getDefault().getOffset(gmt.getTime()));
		return c;
	}

	private static String yyyymm(java.util.Date gmt) {
		java.util.Calendar c = local(gmt);
		// Year, a slash and the zero-padded 1-based month, as month labels read.
		return String.format("%d/%02d", c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1);
	}

	/** Runs of this month (3 km Garmin, 2 km) and of two months ago (6, 4 and 1 km); the account's total is theirs. */
	private List<RunningInfo> history(Account a) {
		// Within each month the runs are a minute apart, newest first, which is the order the
		// lists show. Run 0 uses mission 2, which the month list labels as a device run.
		List<RunningInfo> runs = new ArrayList<>();
		runs.add(saved(a, ago(0, 1), 3000, 180, 1200, 2));
		runs.add(saved(a, ago(0, 2), 2000, 120, 900, 1));
		runs.add(saved(a, ago(2, 1), 6000, 360, 2400, 1));
		runs.add(saved(a, ago(2, 2), 4000, 240, 1800, 1));
		runs.add(saved(a, ago(2, 3), 1000, 60, 400, 1));
		// 16000 m is 3000 + 2000 + 6000 + 4000 + 1000, set on the in-memory account.
		a.setTotalDistance(16000);
		return runs;
	}

	/** From the more tab's menu (runnii_list's me3 button, runnii_main.to_runningRecord). */
	private static RunningRecord records() {
		RunningRecord r = Host.launch(RunningRecord.class, new Intent(context(), RunningRecord.class));
		waitFor("the records", () -> r.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
		return r;
	}

	private static void assertMonth(Intent i, java.util.Date gmt) {
		assertEquals(RunningRecord2.class.getName(), i.getComponent().getClassName());
		// A month opens with its local year, its 1-based month and type 1.
		assertEquals(local(gmt).get(java.util.Calendar.YEAR), i.getIntExtra("year", 0));
		assertEquals(local(gmt).get(java.util.Calendar.MONTH) + 1, i.getIntExtra("month", 0));
		assertEquals(1, i.getIntExtra("type", 0));
	}

	@Test
	public void theRecordsShowThisMonthAndTheBestMonthsWhichOpenTheirRuns() {
		Account a = Host.signedIn();
		List<RunningInfo> runs = history(a);
		RunningRecord r = records();
		// This month: 3000 + 2000 m = 5.0 km, 180 + 120 = 300 kcal and two runs. Its time reads 0
		// for 1200 + 900 = 2100 s.
		assertEquals("5.0", text(r, R.id.dist));
		assertEquals("300", text(r, R.id.kcal));
		assertEquals("0", text(r, R.id.time));
		assertEquals("2", text(r, R.id.times));
		// The best month, two months back: 6 + 4 + 1 = 11.0 km, 360 + 240 + 60 = 660 kcal, three
		// runs, and 2400 + 1800 + 400 = 4600 s shown as 1 hr.
		assertEquals("11.0 KM", text(r, R.id.tvcount1));
		assertEquals("660 Kcal", text(r, R.id.tvcount2));
		assertEquals("3 runs", text(r, R.id.tvcount3));
		assertEquals("1 hr", text(r, R.id.tvcount4));
		java.util.Date before = runs.get(2).getId().getTimes();
		// The label is that month's local year/month, and its button opens that month.
		assertEquals(yyyymm(before), text(r, R.id.tvdate1));
		click(r, R.id.btn_1);
		assertMonth(Host.started(r), before);
	}

	@Test
	public void theMonthHistoryListsEachMonthAndOpensItsRuns() {
		Account a = Host.signedIn();
		List<RunningInfo> runs = history(a);
		RunningRecord r = records();
		// btn3 switches to history: the history panel shows, the all-record panel goes, and there
		// is one row per month with runs, newest first.
		click(r, R.id.btn3);
		assertEquals(View.VISIBLE, r.findViewById(R.id.history).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.allrecord).getVisibility());
		android.widget.ListView months = r.findViewById(R.id.listView);
		assertEquals(2, months.getAdapter().getCount());
		assertEquals(List.of(yyyymm(runs.get(0).getId().getTimes()), "5.0", "Runs: 2"),
				texts(months.getAdapter().getView(0, null, months)));
		assertEquals(List.of(yyyymm(runs.get(2).getId().getTimes()), "11.0", "Runs: 3"),
				texts(months.getAdapter().getView(1, null, months)));
		// Clicking row 0 opens this month's runs.
		Host.run(() -> months.performItemClick(null, 0, 0));
		assertMonth(Host.started(r), runs.get(0).getId().getTimes());
	}

	/** As RunningRecord opens a month (type 1), or the main screen's add-record button all runs (type 0). */
	private static RunningRecord2 month(int type, java.util.Date gmt) {
		Intent i = new Intent(context(), RunningRecord2.class);
		i.putExtra("year", type == 0 ? 0 : local(gmt).get(java.util.Calendar.YEAR));
		i.putExtra("month", type == 0 ? 0 : local(gmt).get(java.util.Calendar.MONTH) + 1);
		i.putExtra("type", type);
		RunningRecord2 r = Host.launch(RunningRecord2.class, i);
		waitFor("the runs", () -> r.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
		return r;
	}

	/** The chart's bars (the coloured ones; the grey ones are its axes and grid). */
	private static int bars(RunningRecord2 r) {
		// Counts chart children painted with the bar colour; the axes and grid use other colours.
		FrameLayout chart = r.findViewById(R.id.content_frame);
		int n = 0;
		for (int i = 0; i < chart.getChildCount(); i++) {
			android.graphics.drawable.Drawable bg = chart.getChildAt(i).getBackground();
			if (bg instanceof android.graphics.drawable.ColorDrawable
					&& ((android.graphics.drawable.ColorDrawable) bg).getColor() == android.graphics.Color.rgb(73, 187, 158))
				n++;
		}
		return n;
	}

	private static String mmddyyyy(java.util.Date gmt) {
		java.util.Calendar c = local(gmt);
		return String.format("%02d/%02d/%d", c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH),
				c.get(java.util.Calendar.YEAR));
	}

	@Test
	public void aMonthShowsItsRunsAndTheirChart() {
		Account a = Host.signedIn();
		List<RunningInfo> runs = history(a);
		// This month's chart has two bars and the labels 5.0(km) and 2.5. Each row reads date,
		// source, km, kcal, time and pace.
		RunningRecord2 r = month(1, runs.get(0).getId().getTimes());
		assertEquals(r.getString(R.string.title_history), text(r, R.id.title3));
		assertEquals("Runs: 2", text(r, R.id.times));
		assertEquals(2, bars(r));
		assertTrue(texts(r.findViewById(R.id.content_frame)).containsAll(List.of("5.0(km)", "2.5")));
		android.widget.ListView list = r.findViewById(R.id.listView);
		// Run 0 (mission 2) carries the device label; 3000 m in 1200 s gives 400 s per km, 6'40''.
		// Run 1 has a blank source and 900 / 2 = 450 s per km, 7'30''.
		assertEquals(List.of(mmddyyyy(runs.get(0).getId().getTimes()), "GARMIN", "3.0", "180", "0:20:00", "6'40''"),
				texts(list.getAdapter().getView(0, null, list)));
		assertEquals(List.of(mmddyyyy(runs.get(1).getId().getTimes()), " ", "2.0", "120", "0:15:00", "7'30''"),
				texts(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void aRunOfAFewMetresShowsNoPace() {
		Account a = Host.signedIn();
		RunningInfo few = saved(a, ago(0, 1), 5, 0, 60, 1);
		RunningRecord2 r = month(1, few.getId().getTimes());
		android.widget.ListView list = r.findViewById(R.id.listView);
		// 5 m in 60 s shows 0.0 km, and the pace shows 0'0''.
		assertEquals(List.of(mmddyyyy(few.getId().getTimes()), " ", "0.0", "0", "0:01:00", "0'0''"),
				texts(list.getAdapter().getView(0, null, list)));
	}

	@Test
	public void aRunOpensItsAchievementOrMakesOne() {
		Account a = Host.signedIn();
		List<RunningInfo> runs = history(a);
		// The achievement is made at run 1's time only, so run 0 has none.
		Achievements made = db.gson.fromJson("{'id':{'accountSerialNo':" + a.getSerialNo() + "},'achievementNo':"
				+ db.next("achievements", 100000) + ",'title':'Morning loop','location':'" + END + "'}", Achievements.class);
		made.getId().setTimes(runs.get(1).getId().getTimes());
		db.table("achievements", Achievements.class).add(made);
		RunningRecord2 r = month(1, runs.get(0).getId().getTimes());
		android.widget.ListView list = r.findViewById(R.id.listView);
		// Run 0 has no achievement, so its row opens Setting_achieve_running with the run, while
		// run 1's row opens its existing achievement.
		Host.run(() -> list.performItemClick(null, 0, 0));
		Intent make = next(r, Setting_achieve_running.class);
		RunningInfo run = db.gson.fromJson(make.getStringExtra("runninginfo"), RunningInfo.class);
		assertEquals(runs.get(0).getId(), run.getId());
		assertEquals(Integer.valueOf(3000), run.getDistance());
		Host.run(() -> list.performItemClick(null, 1, 1));
		Intent open = next(r, profile_achieve_runninginfo.class);
		assertEquals("Morning loop", db.gson.fromJson(open.getStringExtra("achieve"), Achievements.class).getTitle());
	}

	@Test
	public void aLongPressDeletesARunAndLowersTheAccountsTotal() {
		Account a = Host.signedIn();
		List<RunningInfo> runs = history(a);
		RunningRecord2 r = month(1, runs.get(0).getId().getTimes());
		android.widget.ListView list = r.findViewById(R.id.listView);
		// The long-click listener is called directly with no view; confirming the delete dialog
		// removes run 0.
		Host.run(() -> list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		Dialog delete = dialog();
		assertEquals(r.getString(R.string.cont_delete), text(delete, R.id.content));
		click(delete.findViewById(R.id.button1));
		// The list shows one run and one bar, the server keeps the other four of the account's
		// five runs, and the total drops by 3000 to 13000.
		waitFor("the list without the run", () -> text(r, R.id.times).equals("Runs: 1"));
		assertEquals(1, bars(r));
		assertFalse(RunningEndpoints.runs(db).contains(runs.get(0)));
		assertEquals(4, runsOf(db, a).size());
		waitFor("the account's total", () -> AccountEndpoints.account(db, a.getSerialNo()).getTotalDistance() == 13000);
	}

	@Test
	public void allRunsAreListedToAttachARecord() {
		Account a = Host.signedIn();
		List<RunningInfo> runs = history(a);
		// Type 0 sends year and month 0 and lists every run of the account, five here, with the
		// month group hidden.
		RunningRecord2 r = month(0, null);
		assertEquals(r.getString(R.string.title_historyforedit), text(r, R.id.title3));
		assertEquals(View.GONE, r.findViewById(R.id.group).getVisibility());
		android.widget.ListView list = r.findViewById(R.id.listView);
		assertEquals(5, list.getAdapter().getCount());
		// Row 4 is history's fifth and oldest run, 1 km, so this list is newest first too.
		Host.run(() -> list.performItemClick(null, 4, 4));
		Intent make = next(r, Setting_achieve_running.class);
		assertEquals(runs.get(4).getId(), db.gson.fromJson(make.getStringExtra("runninginfo"), RunningInfo.class).getId());
	}

	// ------------------------------------------------------------------------------------------ the run map

	@Test
	public void theMapMarksEachPlaceOfTheAccountsAchievements() {
		Account a = Host.signedIn();
		// Four achievements: two with real places, one at "0,0" and one with no location. Only the
		// two real places get markers.
		String[][] places = { { "Riverside", "25.03,121.56" }, { "Nowhere", "0,0" }, { "Unknown", null },
				{ "Hill top", "24.99,121.5" } };
		for (String[] p : places) {
			Achievements made = db.gson.fromJson("{'id':{'accountSerialNo':" + a.getSerialNo() + "},'achievementNo':"
					+ db.next("achievements", 100000) + "}", Achievements.class);
			// Each new achievement is dated one minute further back per row already in the table,
			// so the times differ.
			made.getId().setTimes(ago(0, db.table("achievements", Achievements.class).size()));
			made.setTitle(p[0]);
			made.setLocation(p[1]);
			db.table("achievements", Achievements.class).add(made);
		}
		// as Profile_main's map button opens it: the account's number
		Profile_map_overview mine = Host.launch(Profile_map_overview.class,
				new Intent(context(), Profile_map_overview.class).putExtra("id", a.getSerialNo()));
		assertEquals(mine.getString(R.string.label_mymap), ((TextView) actionBar(mine, R.id.title)).getText().toString());
		// The camera is set only after the markers are placed, so its presence marks that the map
		// is ready.
		waitFor("the markers", () -> map(mine).getCameraPosition() != null);
		List<String> marked = new ArrayList<>();
		for (com.google.android.gms.maps.model.MarkerOptions m : map(mine).getMarkers())
			marked.add(m.getTitle() + "@" + m.getPosition().latitude + "," + m.getPosition().longitude);
		assertEquals(2, marked.size());
		assertTrue(marked.toString(), marked.containsAll(List.of("Riverside@25.03,121.56", "Hill top@24.99,121.5")));
		// On the account's own map the title is label_mymap and the zoom 13; another account's map
		// uses label_map.
		assertEquals(13f, map(mine).getCameraPosition().zoom, 0);

		Profile_map_overview other = Host.launch(Profile_map_overview.class,
				new Intent(context(), Profile_map_overview.class).putExtra("id", Host.newAccount().getSerialNo()));
		assertEquals(other.getString(R.string.label_map), ((TextView) actionBar(other, R.id.title)).getText().toString());
	}

	// ------------------------------------------------------------------------------------------ Garmin

	/** An activity Garmin synced for the account (status 1 GPX, 2 TCX, 3 FIT, 0 none, 4 failed). */
	private GarminConnect synced(Account a, int minutesAgo, int status, int metres, int seconds) {
		// The id's time is written with the server's date pattern, so Gson reads it back as a
		// date.
		GarminConnect g = db.gson.fromJson("{'id':{'accountSerialNo':" + a.getSerialNo() + ",'times':'"
				+ new java.text.SimpleDateFormat(Db.DATE).format(ago(0, minutesAgo)) + "'},'authorized':true,'status':"
				+ status + ",'distance':" + metres + ",'duration':" + seconds + ",'endLoc':'" + END + "'}",
				GarminConnect.class);
		db.table("garminConnect", GarminConnect.class).add(g);
		return g;
	}

	/** From the more tab's menu (runnii_list's device3 button). */
	private static Device_sync garmin() {
		Device_sync d = Host.launch(Device_sync.class, new Intent(context(), Device_sync.class));
		// The screen shows either the connect prompt in frameLayout1 or the list of synced runs;
		// either ends the wait.
		waitFor("the Garmin list", () -> texts(d.findViewById(R.id.frameLayout1)).size() > 0
				|| d.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
		// the account (and plan) the screen reads beside the list
		sleep(500);
		Host.idle();
		return d;
	}

	@Test
	public void connectingGarminOpensTheAuthorisationPage() {
		Account a = Host.signedIn();
		Device_sync d = garmin();
		// With no synced rows the list stays gone, and the prompt shows the title, the rule and
		// the connect button.
		assertEquals(View.GONE, d.findViewById(R.id.listview).getVisibility());
		List<String> shown = texts(d.findViewById(R.id.frameLayout1));
		assertTrue(shown.toString(), shown.containsAll(List.of(d.getString(R.string.title_garmin_connect),
				d.getString(R.string.cont_garminconnect_rule), d.getString(R.string.btn_garmin_connect))));
		FrameLayout frame = d.findViewById(R.id.frameLayout1);
		View connect = null;
		// The last Button child of the frame is taken as the connect button.
		for (int i = 0; i < frame.getChildCount(); i++) if (frame.getChildAt(i) instanceof Button) connect = frame.getChildAt(i);
		click(connect);
		Intent[] started = new Intent[1];
		waitFor("the browser", () -> (started[0] = Host.started(d)) != null);
		Intent browser = started[0];
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser is sent to the authorisation address followed by the token the server issued
		// for this account, and the sync screen finishes.
		assertEquals(RunningEndpoints.GARMIN_AUTH + RunningEndpoints.garminTokens.get(a.getSerialNo()), browser.getDataString());
		assertTrue(d.isFinishing());
	}

	private static List<String> row(android.widget.ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	private static String garminTime(GarminConnect g) {
		// Calendar.HOUR is the 12-hour field, so a 15:00 time shows as 03.
		java.util.Calendar c = local(g.getId().getTimes());
		return String.format("%02d/%02d %02d:%02d", c.get(java.util.Calendar.MONTH) + 1,
				c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.HOUR), c.get(java.util.Calendar.MINUTE));
	}

	@Test
	public void aSyncedGarminRunIsImportedIntoTheAccount() {
		Account a = Host.signedIn();
		// Four rows with statuses 1, 3, 0 and 4; only the GPX and FIT ones are listed, newest
		// first.
		GarminConnect gpx = synced(a, 30, 1, 5000, 1500);
		GarminConnect fit = synced(a, 60, 3, 3000, 1000);
		synced(a, 90, 0, 2000, 700);
		synced(a, 120, 4, 1000, 400);
		Device_sync d = garmin();
		android.widget.ListView list = d.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(List.of(garminTime(gpx), "5.0", "GPX"), row(list, 0));
		assertEquals(List.of(garminTime(fit), "3.0", "FIT"), row(list, 1));

		// Tapping the GPX row updates the account, toasts show_updatesuccess, then offers
		// title_editrunning. Confirming opens Setting_achieve_running with the imported run,
		// mission 2 and the synced time.
		Host.run(() -> list.performItemClick(null, 0, 0));
		waitFor("the account's update", () -> d.getString(R.string.show_updatesuccess).equals(ShadowToast.getTextOfLatestToast()));
		Dialog edit = dialog();
		assertEquals(d.getString(R.string.title_editrunning), text(edit, R.id.title));
		click(edit.findViewById(R.id.button1));
		RunningInfo run = db.gson.fromJson(next(d, Setting_achieve_running.class).getStringExtra("runninginfo"),
				RunningInfo.class);
		assertEquals(2, run.getMissionNo());
		assertEquals(gpx.getId().getTimes(), run.getId().getTimes());
		waitFor("the run on the server", () -> runsOf(db, a).size() == 1);
		RunningInfo kept = runsOf(db, a).get(0);
		assertEquals(Integer.valueOf(5000), kept.getDistance());
		assertEquals(Integer.valueOf(1500), kept.getDuration());
		assertEquals(END, kept.getEndLoc());
		Account now = AccountEndpoints.account(db, a.getSerialNo());
		// The total becomes 5000 and the power stays 300000. The row's status is set to 0, and the
		// list is fetched again with only the FIT row.
		assertEquals(Integer.valueOf(5000), now.getTotalDistance());
		assertEquals(Integer.valueOf(300000), now.getRunniiPower());
		waitFor("the list without the imported run", () -> list.getAdapter().getCount() == 1);
		assertEquals(0, gpx.getStatus());
		assertEquals(List.of(garminTime(fit), "3.0", "FIT"), row(list, 0));
	}

	@Test
	public void aGarminRunImportedInAPlanCountsForThePlan() {
		Account a = Host.signedIn();
		CoupleNew plan = partnerPlan(a);
		// Inside a partner plan, a TCX row is imported as mission 3 with the plan as groupNo.
		GarminConnect tcx = synced(a, 30, 2, 3000, 1200);
		Device_sync d = garmin();
		android.widget.ListView list = d.findViewById(R.id.listview);
		assertEquals(List.of(garminTime(tcx), "3.0", "TCX"), row(list, 0));
		Host.run(() -> list.performItemClick(null, 0, 0));
		// Side A gains the 3000 m (1000 + 3000 = 4000) and one run (1 + 1 = 2); side B stays at
		// 3000.
		waitFor("the plan's update", () -> CoupleEndpoints.couple(db, plan.getSerialNo()).getDistanceA() == 4000);
		CoupleNew now = CoupleEndpoints.couple(db, plan.getSerialNo());
		assertEquals(Integer.valueOf(2), now.getTimesA());
		assertEquals(Integer.valueOf(3000), now.getDistanceB());
		waitFor("the plan's entry and the run", () -> runsOf(db, a).size() == 1 && db.find("coupleInfo", CoupleInfo.class,
				i -> i.getId().getCoupleSerialNo() == plan.getSerialNo()) != null);
		assertEquals(3, runsOf(db, a).get(0).getMissionNo());
		assertEquals(Integer.valueOf(plan.getSerialNo()), Db.get(runsOf(db, a).get(0), "groupNo"));
		CoupleInfo entry = db.find("coupleInfo", CoupleInfo.class, i -> i.getId().getCoupleSerialNo() == plan.getSerialNo());
		// The entry's text is km, kcal and time. kcal is left open, and 1200 s reads 00:20:00.
		assertTrue(Db.<String>get(entry, "text"), Db.<String>get(entry, "text").matches("3\\.0,\\d+,00:20:00"));
		waitFor("the account's update", () -> AccountEndpoints.account(db, a.getSerialNo()).getTotalDistance() == 3000);
	}

	@Test
	public void aGarminRunTappedAgainOrBesideAnotherBeforeTheListIsBackIsImportedOnce() {
		Account a = Host.signedIn();
		GarminConnect gpx = synced(a, 30, 1, 5000, 1500);
		GarminConnect fit = synced(a, 60, 3, 3000, 1000);
		Device_sync d = garmin();
		android.widget.ListView list = d.findViewById(R.id.listview);
		// the first run tapped twice, then the second one, before the save and the list's refetch are done
		Host.run(() -> {
			list.performItemClick(null, 0, 0);
			list.performItemClick(null, 0, 0);
			list.performItemClick(null, 1, 1);
		});
		// Only the first tap counts: the list drops to the FIT row, one 5000 m run is kept, the
		// total is 5000 and the FIT row keeps status 3.
		waitFor("the list without the imported run", () -> list.getAdapter().getCount() == 1);
		Host.settle();
		assertEquals(1, runsOf(db, a).size());
		assertEquals(Integer.valueOf(5000), runsOf(db, a).get(0).getDistance());
		assertEquals(Integer.valueOf(5000), AccountEndpoints.account(db, a.getSerialNo()).getTotalDistance());
		assertEquals(0, gpx.getStatus());
		assertEquals(3, fit.getStatus());
		// with the list back, the other run is imported
		Host.run(() -> list.performItemClick(null, 0, 0));
		// Position 0 is now the FIT row, so the total reaches 5000 + 3000 = 8000, the list empties
		// and the account holds two runs.
		waitFor("the other run's import", () -> AccountEndpoints.account(db, a.getSerialNo()).getTotalDistance() == 8000);
		waitFor("the list without either run", () -> list.getAdapter().getCount() == 0);
		assertEquals(0, fit.getStatus());
		assertEquals(2, runsOf(db, a).size());
	}

	@Test
	public void aGarminRunWhoseUploadFailsIsReported() {
		Account a = Host.signedIn();
		synced(a, 30, 1, 5000, 1500);
		Device_sync d = garmin();
		android.widget.ListView list = d.findViewById(R.id.listview);
		runUploadFails(() -> {
			Host.run(() -> list.performItemClick(null, 0, 0));
			// showedToast checks every toast shown, not only the latest.
			waitFor("the failure notice", () -> ShadowToast.showedToast(d.getString(R.string.show_updatefail)));
			Host.settle();
		});
		assertTrue(runsOf(db, a).isEmpty());
	}

	// ------------------------------------------------------------------------------------------ QR missions

	/** A mission's QR code as the backend makes it: Base64 of its JSON, 3DES-encrypted with the app's key. */
	private static String missionCode(int missionNo) throws Exception {
		// The JSON {"missionNo":n} is encrypted with DESede and the bytes Base64-encoded, giving
		// the text a scanner hands back.
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede");
		c.init(javax.crypto.Cipher.ENCRYPT_MODE,
				new javax.crypto.spec.SecretKeySpec("MissionQRCodeKey24Bytes!".getBytes(), "DESede"));
		return java.util.Base64.getEncoder().encodeToString(c.doFinal(("{\"missionNo\":" + missionNo + "}").getBytes()));
	}

	/** From the more tab's menu (runnii_list's qrcoder3 button). */
	private static Davice_sync_page qrPage() {
		return Host.launch(Davice_sync_page.class, new Intent(context(), Davice_sync_page.class));
	}

	/** A QR scanner app on the device. */
	private static void scannerInstalled() {
		// Registering a resolve entry for ACTION_SCAN lets the page find a scanner, so its button
		// reads btn_scan instead of btn_downqrcode.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new android.content.pm.ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Davice_sync_page.ACTION_SCAN), scanner);
	}

	/** The scanner reads the mission's code and hands it back. */
	private static void scan(Davice_sync_page page, int missionNo) throws Exception {
		click(page, R.id.btn);
		Intent scan = Host.started(page);
		assertEquals(Davice_sync_page.ACTION_SCAN, scan.getAction());
		assertEquals("SCAN_MODE", scan.getStringExtra("SCAN_MODE"));
		// The scan result reaches the page's result handler on the main thread, as the scanner app
		// would return it.
		Host.run(() -> shadowOf(page).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", missionCodeOf(missionNo))));
	}

	// Wraps missionCode's checked exception, because it is called inside a lambda run by Host.run.
	private static String missionCodeOf(int missionNo) {
		try {
			return missionCode(missionNo);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void withoutAScannerThePageOffersOne() {
		Host.signedIn();
		Davice_sync_page page = qrPage();
		// Without a scanner the button offers the download and opens a market link to the
		// scanner's package.
		assertEquals(page.getString(R.string.btn_downqrcode), text(page, R.id.btn));
		click(page, R.id.btn);
		Intent market = Host.started(page);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.google.zxing.client.android", market.getDataString());
	}

	@Test
	public void aScannedMissionOpensInTheScreenOfItsType() throws Exception {
		Host.signedIn();
		scannerInstalled();
		Davice_sync_page page = qrPage();
		assertEquals(page.getString(R.string.btn_scan), text(page, R.id.btn));
		// Mission 905's code is read and the mission fetched, and it opens A_ActivityContent2 with
		// the mission nested in the "mission" extra.
		scan(page, 905);
		Intent mission = next(page, A_ActivityContent2.class);
		Mission m = db.gson.fromJson(new org.json.JSONObject(mission.getStringExtra("mission")).getString("mission"),
				Mission.class);
		assertEquals(905, m.getMissionNo());
		assertEquals("Green versus Yellow", m.getMissionName());
	}

	@Test
	public void aCodeOfAMissionTheServerDoesNotHoldIsReportedAndThePageStays() throws Exception {
		Host.signedIn();
		scannerInstalled();
		Davice_sync_page page = qrPage();
		// 99999 is a mission number the server does not hold; the page toasts show_updatefail,
		// stays open and starts nothing.
		scan(page, 99999);
		waitFor("the failure notice", () -> page.getString(R.string.show_updatefail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
		assertNull(Host.started(page));
	}

	@Test
	public void aCodeThatIsNoMissionCodeIsReported() {
		Host.signedIn();
		scannerInstalled();
		Davice_sync_page page = qrPage();
		click(page, R.id.btn);
		Intent scan = Host.started(page);
		// A text that is no mission code toasts show_err at once, with no wait, and starts
		// nothing.
		Host.run(() -> shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello")));
		assertEquals(page.getString(R.string.show_err), ShadowToast.getTextOfLatestToast());
		assertNull(Host.started(page));
	}

	@Test
	public void theJoinChainJoinsTheScannedMissionWithItsPasswordAndTeam() throws Exception {
		Account a = Host.signedIn();
		scannerInstalled();
		// a team mission (type 10) kept behind a password, with its teams
		Mission relay = db.gson.fromJson("{'missionNo':950,'missionName':'Night relay','startDate':'2015-01-01 00:00:00',"
				+ "'endDate':'2099-12-31 23:59:59','closeDate':'2099-12-31 23:59:59','type':10,'holderSerialNo':3,"
				+ "'count':2,'cost':0,'password':'relay'}", Mission.class);
		// The code mapping of category 4 with code 950 names the mission's two teams, and the
		// mission's count starts at 2.
		CodeMapping teams = db.gson.fromJson("{'id':{'category':4,'code':'950'},'description1':'North team,South team',"
				+ "'description2':'北隊,南隊'}", CodeMapping.class);
		db.table("mission", Mission.class).add(relay);
		db.table("codeMapping", CodeMapping.class).add(teams);
		try {
			Davice_sync_page page = qrPage();
			scan(page, 950);
			// The scan opens the mission's content screen first.
			next(page, A_ActivityContent1.class);
			// the page's join chain; no control of the page starts it
			java.lang.reflect.Method join = Davice_sync_page.class.getDeclaredMethod("Dialog_joinMissionWithPassWord",
					String.class);
			// The join chain is a private method, so it is made accessible and called by
			// reflection on the main thread with the mission's password.
			join.setAccessible(true);
			Host.run(() -> {
				try {
					join.invoke(page, "relay");
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			Dialog password = dialog();
			assertEquals(page.getString(R.string.title_password), text(password, R.id.title));
			((android.widget.EditText) password.findViewById(R.id.password)).setText("harbour");
			// A wrong password and one differing only in case both toast show_err and keep the
			// dialog; only the exact password opens the team list.
			click(password.findViewById(R.id.button2));
			assertEquals(page.getString(R.string.show_err), ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			((android.widget.EditText) password.findViewById(R.id.password)).setText("RELAY");
			click(password.findViewById(R.id.button2));
			assertEquals(page.getString(R.string.show_err), ShadowToast.getTextOfLatestToast());
			((android.widget.EditText) password.findViewById(R.id.password)).setText("relay");
			click(password.findViewById(R.id.button2));
			waitFor("the team list", () -> dialog() != password);
			Dialog teamList = dialog();
			assertEquals(page.getString(R.string.title_teamlist), text(teamList, R.id.title));
			android.widget.ListView lv = teamList.findViewById(R.id.lv);
			assertEquals(List.of("North team", "South team"), List.of(lv.getAdapter().getItem(0), lv.getAdapter().getItem(1)));
			// Choosing position 1, the second team, then confirming joins with groupNo 1.
			Host.run(() -> lv.performItemClick(null, 1, 1));
			click(teamList.findViewById(R.id.button1));
			waitFor("the joined notice", () -> dialog() != teamList);
			// The notice names the mission. The entry has status 0, the mission's count goes from
			// 2 to 3, and the stored mission list gains 950.
			assertEquals("Night relay," + page.getString(R.string.cont_join_mission), text(dialog(), R.id.content));
			MissionInfo joined = db.find("missionInfo", MissionInfo.class,
					i -> i.getId().getMissionNo() == 950 && i.getId().getAccountSerialNo() == a.getSerialNo());
			assertEquals(1, joined.getGroupNo());
			assertEquals(Integer.valueOf(0), joined.getStatus());
			waitFor("the mission's count", () -> db.find("mission", Mission.class, m -> m.getMissionNo() == 950).getCount() == 3);
			assertTrue(prefs("db_runnii").getString("missionlist", "").contains("\"missionNo\":950"));
		} finally {
			// The added mission, team mapping and entries are removed, so later tests see the
			// seeded tables.
			db.table("mission", Mission.class).removeIf(m -> m.getMissionNo() == 950);
			db.table("codeMapping", CodeMapping.class).remove(teams);
			db.table("missionInfo", MissionInfo.class).removeIf(i -> i.getId().getMissionNo() == 950);
		}
	}

	// ------------------------------------------------------------------------------------------ the plan's alarm

	/** The plan's end alarm, as the home tab sets it: request code 1, PlayReceiver with "msg"="play_hskay". */
	static void planEnds() throws Exception {
		Intent alarm = new Intent(context(), PlayReceiver.class).putExtra("msg", "play_hskay");
		// getBroadcast with request code 1 and FLAG_ONE_SHOT builds the alarm's PendingIntent;
		// send() delivers it to PlayReceiver.
		PendingIntent.getBroadcast(context(), 1, alarm, PendingIntent.FLAG_ONE_SHOT).send();
		Host.idle();
	}

	@Test
	public void theEndOfPlanAlarmPostsItsNotification() throws Exception {
		Host.signedIn();
		planEnds();
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver must post notification id 0 with the plan's end title and text, cancelled
		// when tapped.
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		assertEquals("Event time up!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("See results now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The content intent may hold several intents; the last one, which is the activity shown,
		// must be runnii_main.
		assertEquals(runnii_main.class.getName(),
				shadowOf(n.contentIntent).getSavedIntents()[shadowOf(n.contentIntent).getSavedIntents().length - 1]
						.getComponent().getClassName());
	}
}
