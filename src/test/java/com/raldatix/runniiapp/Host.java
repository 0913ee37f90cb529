package com.raldatix.runniiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raldatix.bean.Account;

import replacement.AccountEndpoints;
import replacement.Db;
import replacement.ReplacementServer;

/**
 * The app's host here, shared by the start and the tests: the replacement server, a trap for the app's
 * System.exit (the device would go on with the activity just started), and the main looper, idled while worker
 * threads wait for the server.
 */
public class Host {

	/** The app's own call to System.exit, stopped so that the JVM goes on. */
	public static class Exit extends SecurityException {
		Exit(int status) {
			super("System.exit(" + status + ") from the app");
		}
	}

	static class ExitTrap extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			for (StackTraceElement e : Thread.currentThread().getStackTrace())
				if (e.getClassName().startsWith("com.raldatix.") && !e.getClassName().endsWith("Host$ExitTrap"))
					throw new Exit(status);
		}
	}

	/** Starts the replacement server (once per JVM) and the exit trap; returns the server's data. */
	@SuppressWarnings("removal")
	public static Db start() {
		if (System.getSecurityManager() == null
				|| !System.getSecurityManager().getClass().getName().equals(ExitTrap.class.getName()))
			System.setSecurityManager(new ExitTrap());
		return ReplacementServer.start();
	}

	/** A new account in the server's data, as a user who signed up left it. */
	public static Account newAccount() {
		Db db = start();
		Account a = new Account();
		a.setSerialNo(AccountEndpoints.nextSerial(db));
		a.setName("Runner " + a.getSerialNo());
		a.setGender(true);
		a.setHeight(170);
		a.setWeight(60);
		a.setRunniiPower(285000);
		a.setTotalDistance(0);
		a.setAverageDistance(0);
		a.setLevel(10);
		a.setCoupleSerialNo(0);
		a.setChartletAuthority("000");
		a.setAccountStatus(0);
		a.setInterest(0);
		a.setEstimate(0);
		a.setDeviceType(2);
		AccountEndpoints.accounts(db).add(a);
		return a;
	}

	/** The device as the sign-in leaves it for the account: host and token stored, the language chosen (1: English). */
	public static Account signIn(Account a) {
		context().getSharedPreferences("account", 0).edit().putString("host", "" + a.getSerialNo())
				.putString("token", AccountEndpoints.issueToken(start(), a.getSerialNo())).commit();
		context().getSharedPreferences("db_runnii", 0).edit().putInt("lang", 1).commit();
		return a;
	}

	/** A new account, signed in on this device. */
	public static Account signedIn() {
		return signIn(newAccount());
	}

	/** The image loader as runnii_main sets it up when the app starts, for the screens reached after it. */
	public static void imageLoader() {
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context()).build());
	}

	/** The app's preferences file of that name. */
	public static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, 0);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what the main looper holds; an exit the app asks for is trapped and the looper goes on. */
	public static void idle() {
		for (int i = 0; i < 100; i++) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			} catch (Exit e) {
				// the device would go on with the activity just started
			}
		}
	}

	/**
	 * Lets the screen settle as a user waits for it before acting: the main looper idle and no request to the server
	 * under way for a while.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			idle();
			quiet = ReplacementServer.busy() == 0 ? quiet + 1 : 0;
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		idle();
	}

	/** Runs an action of the app (a click) once the screen has settled, trapping an exit it asks for. */
	public static void run(Runnable action) {
		settle();
		try {
			action.run();
		} catch (Exit e) {
			// as above
		}
		idle();
	}

	public static void click(View v) {
		assertNotNull("no such view", v);
		run(v::performClick);
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** Runs the action while the backend answers the given path (after /RUNNII) with a server error. */
	public static void failing(String path, Runnable action) {
		failing(ReplacementServer.BACKEND, "/RUNNII" + path, action);
	}

	/** Runs the action while the replacement server answers the host's path with a server error. */
	public static void failing(String host, String path, Runnable action) {
		java.util.Map<String, ReplacementServer.Endpoint> routes = org.robolectric.util.ReflectionHelpers
				.getStaticField(ReplacementServer.class, "routes");
		String route = host + path;
		ReplacementServer.Endpoint kept = routes.get(route);
		routes.put(route, c -> {
			throw new java.io.IOException("the server is down");
		});
		try {
			action.run();
		} finally {
			routes.put(route, kept);
		}
	}

	/** Idles the main looper until the condition holds (the server replies on worker threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Builds and shows an activity as the system would for the intent. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		try {
			c.setup();
		} catch (Exit e) {
			// as above
		}
		idle();
		return c.get();
	}

	/** The app through its launcher intent. */
	public static AccountInfo launchApp() {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertNotNull("no launcher activity", launcher);
		assertEquals(AccountInfo.class.getName(), launcher.getComponent().getClassName());
		return launch(AccountInfo.class, launcher);
	}

	/** The intent of the next activity that the given one started (null when none). */
	public static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the given activity to start the next one of the type, and starts it as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent[] next = new Intent[1];
		waitFor("start of " + type.getSimpleName(), () -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
		started(from);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return launch(type, next[0]);
	}

	/** A picture file of one colour, as a camera or the gallery would hold it. */
	public static File photo(File f, int colour, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The gallery: hands back the picture the user picks. */
	public static void pick(Activity screen, File photo) {
		ShadowActivity s = shadowOf(screen);
		ShadowActivity.IntentForResult gallery = s.getNextStartedActivityForResult();
		s.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		run(() -> s.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))));
	}

	/** The cropper: reads the picture it was given and writes the square the screen asked for. */
	public static void crop(Activity screen) throws Exception {
		ShadowActivity s = shadowOf(screen);
		ShadowActivity.IntentForResult crop = s.getNextStartedActivityForResult();
		s.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		int size = crop.intent.getIntExtra("outputX", 0);
		Bitmap picked;
		try (FileInputStream in = new FileInputStream(crop.intent.getData().getPath())) {
			picked = BitmapFactory.decodeStream(in);
		}
		assertTrue("nothing to crop", picked != null);
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createScaledBitmap(picked, size, size, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		run(() -> s.receiveResult(crop.intent, Activity.RESULT_OK, new Intent()));
	}

	/** The dialog shown last (null when none). */
	public static android.app.Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts shown in a view tree, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
