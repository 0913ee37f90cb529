package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.click;
import static com.raldatix.runniiapp.Host.dialog;
import static com.raldatix.runniiapp.Host.waitFor;
import static com.raldatix.runniiapp.MainTestHost.drawnWith;
import static com.raldatix.runniiapp.MainTestHost.text;
import static com.raldatix.runniiapp.MainTestHost.under;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.raldatix.bean.Account;
import com.raldatix.bean.CoupleInfo;
import com.raldatix.bean.CoupleInfoId;
import com.raldatix.bean.CoupleNew;
import com.raldatix.bean.NotificationListShow;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;

import replacement.Db;

/** What the couple screens' tests share: reaching them from the home tab, the pool, the timeline, the camera. */
class CoupleTestHost {
	static final long DAY = 24 * 3600 * 1000L;

	/** A runner waiting to be picked (in the pool with the target), as Invited_main's join leaves the account. */
	static Account waiting(String name, int target) {
		Account a = Host.newAccount();
		a.setName(name);
		a.setLevel(a.getLevel() + 4000);
		a.setAverageDistance(target);
		a.setSlogan(name + " runs");
		a.setImage("https://i.imgur.com/" + name + ".png");
		return a;
	}

	/** The partner-finding screen, opened from the home tab's "get a partner" card and its select dialog. */
	static Invited_main partnerScreen() {
		runnii_main m = MainTestHost.home();
		click(under(text(m.findViewById(R.id.content_frame), m.getString(R.string.index_get_buddy))));
		click(dialog().findViewById(R.id.match));
		Invited_main im = Host.follow(m, Invited_main.class);
		waitFor("the random-draw button", () -> drawnWith(frame(im), R.drawable.btn_radom) != null);
		return im;
	}

	static View frame(Activity a) {
		return a.findViewById(R.id.content_frame);
	}

	/** The notifications the server keeps for the account, newest last. */
	static List<NotificationListShow> notifications(Db db, int to) {
		return db.all("notification", NotificationListShow.class, n -> n.getId().getAccountSerialNo() == to);
	}

	static String lastMessage(Db db, int to) {
		List<NotificationListShow> list = notifications(db, to);
		return list.isEmpty() ? null : list.get(list.size() - 1).getMessage();
	}

	/** Whole days from the server's now to the date (both on the app's GMT wall clock). */
	static long daysTo(Date end) {
		return Math.round((end.getTime() - Db.now().getTime()) / (double) DAY);
	}

	/** An entry of a plan's timeline as the server keeps it. */
	static CoupleInfo entry(Db db, CoupleNew c, Account by, String text, String sticker, String image, String location,
			Date at) {
		CoupleInfo i = new CoupleInfo();
		List<CoupleInfo> all = db.table("coupleInfo", CoupleInfo.class);
		int last = 0;
		for (CoupleInfo k : all)
			if (k.getId().getCoupleSerialNo() == c.getSerialNo()) last = Math.max(last, k.getId().getSequence());
		Db.set(i, "id", new CoupleInfoId(c.getSerialNo(), last + 1));
		Db.set(i, "accountSerialNo", by.getSerialNo());
		Db.set(i, "text", text);
		Db.set(i, "charletUrl", sticker);
		Db.set(i, "imageUrl", image);
		Db.set(i, "location", location);
		Db.set(i, "createTime", at);
		all.add(i);
		return i;
	}

	static List<CoupleInfo> timeline(Db db, CoupleNew c) {
		return db.all("coupleInfo", CoupleInfo.class, i -> i.getId().getCoupleSerialNo() == c.getSerialNo());
	}

	/**
	 * The device's media store, as far as the camera needs it: an app of the code's time hands the camera a file, which
	 * the system scans into the store before the camera opens; the file keeps its path.
	 */
	public static class MediaStoreHost extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** The camera: writes a photo of one colour where the screen asked and hands back its result. */
	static void takePhoto(Activity screen, int colour) throws Exception {
		ShadowActivity s = org.robolectric.Shadows.shadowOf(screen);
		ShadowActivity.IntentForResult camera = s.getNextStartedActivityForResult();
		s.getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		Host.photo(new File(output.getPath()), colour, 800, 600);
		Host.run(() -> s.receiveResult(camera.intent, Activity.RESULT_OK, null));
	}

	/** Taps a row of a list as the user does. */
	static void tapRow(ListView list, int position) {
		Host.run(() -> list.performItemClick(list.getChildAt(position), position, position));
	}
}
