package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.texts;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import replacement.Db;

/** The live run, its service and voice, the results of a run, run records, the run map, Garmin import and QR missions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RunningDevice.Gps.class, RunningDevice.Services.class })
public class RunningTest {
	private Db db;
	/** The clips played, in order. */
	private final java.util.Map<android.media.MediaPlayer, Integer> played = new java.util.LinkedHashMap<>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private ServiceController<? extends Service> service;
	private int startId;

	@Before
	public void setUp() {
		db = Host.start();
		// the device's media player: each clip takes 600 ms; what it starts playing is noted
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(600, 0);
			clip.scheduleEventAtOffset(1, (player, shadow) -> played.putIfAbsent(player, shadow.getSourceResId()));
			return clip;
		});
	}

	/** The end of the app's process (its System.exit), which ends the service's counting thread too. */
	@After
	public void processEnds() {
		for (ServiceController<? extends Service> s : services)
			s.withIntent(new Intent(ExecuteService.ACTION_STOP)).startCommand(0, ++startId);
	}

	private static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, 0);
	}

	private static LocationManager locations() {
		return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
	}

	private static RunningDevice.Gps gps() {
		return Shadow.extract(locations());
	}

	/** The run button of the home tab: the tab has kept the account's settings, then toExecutionTool(missionNo, couple). */
	private static ExecuteTool runScreen(int missionNo, int couple) {
		prefs("db_runnii").edit().putString("set_weight", "60").putString("coupleno", "" + couple)
				.putBoolean("running", true).putInt("checkin", 0).commit();
		prefs("execution_Paramter").edit().putInt("TADist", 0).putInt("missionNo", missionNo).putInt("groupNo", couple)
				.putInt("bestdist", 0).commit();
		return Host.launch(ExecuteTool.class, new Intent(context(), ExecuteTool.class));
	}

	/** The round buttons the screen builds: finish, start, pause (in the order it adds them). */
	private static Button runButton(ExecuteTool tool, int which) {
		FrameLayout frame = tool.findViewById(R.id.content_frame);
		return (Button) frame.getChildAt(frame.getChildCount() - 3 + which);
	}

	private static final int FINISH = 0, START = 1, PAUSE = 2;

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The system's part: the services the app started or stopped, each by the service its manifest filter names. */
	private void serve() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i; (i = app.getNextStartedService()) != null;) {
			ResolveInfo r = context().getPackageManager().resolveService(i, 0);
			assertNotNull("no service for " + i, r);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(r.serviceInfo.name).asSubclass(Service.class), i)
						.create();
				services.add(service);
			}
			service.withIntent(i).startCommand(0, ++startId);
		}
		for (Intent i; (i = app.getNextStoppedService()) != null;) {
			if (service != null) service.destroy();
			service = null;
		}
		Host.idle();
	}

	private static List<String> actions(List<Intent> intents) {
		List<String> out = new ArrayList<>();
		for (Intent i : intents) out.add(i.getAction());
		return out;
	}

	/** A GPS fix; the device's clock moves on a second first. */
	private static void fix(double lat, double lng, float speed) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setSpeed(speed);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations()).simulateLocation(l);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A started run with a good signal: the start button, then the service the app started. */
	private ExecuteTool startedRun(int missionNo, int couple) throws Exception {
		ExecuteTool tool = runScreen(missionNo, couple);
		gps().satellites(30f, 25f);
		click(runButton(tool, START));
		serve();
		return tool;
	}

	/** Jogging at 5 m/s for two 11 m stretches: the service's clock counts real time, as on the device. */
	private void jog() {
		fix(25.0330, 121.5000, 5f);
		Host.idle();
		for (int i = 1; i <= 2; i++) {
			sleep(2400);
			fix(25.0330 + i * 0.0001, 121.5000, 5f);
			Host.idle();
		}
	}

	/** The clips played, in order; each one is packaged with the app. */
	private String playedClips() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		List<String> out = new ArrayList<>();
		for (int clip : played.values()) {
			try (java.io.InputStream packaged = context().getResources().openRawResource(clip)) {
				assertTrue(packaged.read() != -1);
			}
			out.add(context().getResources().getResourceEntryName(clip));
		}
		return String.join(",", out);
	}

	// ------------------------------------------------------------------------------------------ the run

	@Test
	public void aRunNeedsGpsAndAWeakSignalAsksBeforeStarting() throws Exception {
		Host.signedIn();
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ExecuteTool off = runScreen(1, 0);
		assertEquals(off.getString(R.string.show_turnon_gps), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(runButton(off, START));
		assertEquals(off.getString(R.string.show_turnon_gps), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ExecuteTool tool = runScreen(1, 0);
		click(runButton(tool, START));
		Dialog weak = dialog();
		assertEquals(tool.getString(R.string.title_gps_weak), text(weak, R.id.title));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		click(weak.findViewById(R.id.button1));
		assertFalse(weak.isShowing());
		assertEquals(ExecuteService.ACTION_PLAY, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
		assertTrue(runButton(tool, PAUSE).isClickable());
		assertFalse(runButton(tool, START).isClickable());
		assertEquals("tts_en_start", playedClips());
		serve();
		click(runButton(tool, PAUSE));
		serve();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void theLiveFiguresFollowTheFixesAndAPauseKeepsTheRunUnsynced() throws Exception {
		Host.signedIn();
		ExecuteTool tool = startedRun(1, 0);
		assertEquals(tool.getString(R.string.index_running_start), text(tool, R.id.status));
		jog();
		waitFor("the service's figures", () -> text(tool, R.id.textView2).equals("0.02"));
		assertEquals("1", text(tool, R.id.textView4));
		assertEquals("3'12''", text(tool, R.id.textView5));
		assertTrue(text(tool, R.id.textView1), text(tool, R.id.textView1).compareTo("00:00:04") >= 0);

		click(runButton(tool, PAUSE));
		serve();
		sleep(300);
		Host.idle();
		String pausedAt = text(tool, R.id.textView1);
		assertEquals(tool.getString(R.string.index_running_pause), text(tool, R.id.status));
		assertEquals("tts_en_start,tts_en_pause", playedClips());
		SharedPreferences runnii = prefs("db_runnii");
		assertFalse(runnii.getBoolean("isSync", true));
		com.raldatix.bean.RunningInfo kept = db.gson.fromJson(runnii.getString("saverunninginfo", null),
				com.raldatix.bean.RunningInfo.class);
		assertEquals(Integer.valueOf(22), kept.getDistance());
		assertEquals(Integer.valueOf(1), kept.getCalories());
		assertEquals("25.033,121.5", kept.getEndLoc());
		// paused: the service counts neither time nor fixes
		fix(25.0400, 121.5000, 5f);
		sleep(400);
		Host.idle();
		assertEquals(pausedAt, text(tool, R.id.textView1));
		assertEquals("0.02", text(tool, R.id.textView2));
		assertTrue(runButton(tool, FINISH).isClickable());
	}

	@Test
	public void finishingNeedsANetworkAndTenMetresElseTheRunIsGivenUp() throws Exception {
		Host.signedIn();
		ExecuteTool tool = startedRun(1, 0);
		click(runButton(tool, PAUSE));
		serve();
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(runButton(tool, FINISH));
		assertEquals(tool.getString(R.string.show_disconnectnet), ShadowToast.getTextOfLatestToast());
		assertNull(dialog());
		shadowOf(cm).setActiveNetworkInfo(network);
		click(runButton(tool, FINISH));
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
		jog();
		waitFor("the distance", () -> text(tool, R.id.textView2).equals("0.02"));
		click(runButton(tool, PAUSE));
		serve();
		click(runButton(tool, FINISH));
		Dialog finish = dialog();
		assertEquals(tool.getString(R.string.title_isfinish), text(finish, R.id.title));
		click(finish.findViewById(R.id.button1));
		serve();
		assertNull(service);
		Intent result = Host.started(tool);
		assertEquals(ExecuteResult2.class.getName(), result.getComponent().getClassName());
		assertEquals(22.0, result.getDoubleExtra("distancesum", 0), 0.5);
		assertEquals(1.0, result.getDoubleExtra("caloriesum", 0), 0);
		assertTrue(result.getDoubleExtra("tsec", 0) >= 44);
		assertEquals("25.033,121.5", result.getStringExtra("lastloc"));
		ArrayList<LatLng> route = result.getParcelableArrayListExtra("coordinates");
		assertEquals(2, route.size());
		assertEquals(25.0332, route.get(1).latitude, 1e-9);
	}

	@Test
	public void finishingAPartnerRunOpensThePartnerResult() throws Exception {
		Host.signedIn();
		ExecuteTool tool = startedRun(999, 42);
		jog();
		waitFor("the distance", () -> text(tool, R.id.textView2).equals("0.02"));
		click(runButton(tool, PAUSE));
		serve();
		click(runButton(tool, FINISH));
		click(dialog().findViewById(R.id.button1));
		Intent result = Host.started(tool);
		assertEquals(ExecuteResult.class.getName(), result.getComponent().getClassName());
		assertEquals(22.0, result.getDoubleExtra("distancesum", 0), 0.5);
	}

	@Test
	public void theVoiceSwitchSilencesTheRun() throws Exception {
		Host.signedIn();
		ExecuteTool tool = runScreen(1, 0);
		assertTrue(((android.widget.ToggleButton) tool.findViewById(R.id.toggleButton1)).isChecked());
		click(tool, R.id.toggleButton1);
		assertFalse(prefs("db_runnii").getBoolean("isvoice", true));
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
		Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("RUNNii", ongoing.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Running", ongoing.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(ExecuteTool.class.getName(),
				shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

		fix(25.0000, 121.5000, 3f);
		Host.idle();
		sleep(2500);
		fix(25.0001, 121.5000, 3f);
		Host.idle();
		sleep(2500);
		// the fixes the chip kept while the app was busy come together, right after a tick of the service's clock
		Host.idle();
		while (shadowOf(Looper.getMainLooper()).isIdle()) sleep(1);
		fix(25.0002, 121.5000, 3f);
		fix(25.0040, 121.5000, 3f);
		fix(25.0080, 121.5000, 3f);
		fix(25.0100, 121.5000, 3f);
		Host.idle();
		waitFor("the distance", () -> text(tool, R.id.textView2).equals("1.11"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("tts_en_start,tts_en_1,tts_en_kilometer", playedClips());
		click(runButton(tool, PAUSE));
		serve();
		click(runButton(tool, FINISH));
		click(dialog().findViewById(R.id.button1));
		ArrayList<LatLng> route = Host.started(tool).getParcelableArrayListExtra("coordinates");
		assertEquals(5, route.size());
		assertEquals(25.0100, route.get(4).latitude, 1e-9);
	}

	// ------------------------------------------------------------------------------------------ the plan's alarm

	@Test
	public void theEndOfPlanAlarmPostsItsNotification() throws Exception {
		Host.signedIn();
		// as the home tab sets it: request code 1, PlayReceiver with "msg"="play_hskay", fired by the alarm service
		Intent alarm = new Intent(context(), PlayReceiver.class).putExtra("msg", "play_hskay");
		PendingIntent.getBroadcast(context(), 1, alarm, PendingIntent.FLAG_ONE_SHOT).send();
		Host.idle();
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		assertEquals("Event time up!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("See results now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(runnii_main.class.getName(),
				shadowOf(n.contentIntent).getSavedIntents()[shadowOf(n.contentIntent).getSavedIntents().length - 1]
						.getComponent().getClassName());
	}
}
