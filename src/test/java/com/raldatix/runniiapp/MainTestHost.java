package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.prefs;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatix.bean.Account;
import com.raldatix.bean.CodeMapping;
import com.raldatix.bean.CoupleNew;

import java.util.Date;
import java.util.function.Predicate;

import replacement.CoupleEndpoints;
import replacement.Db;

/** What the main screen's tests share: the main screen as AccountInfo opens it, and finding its views. */
class MainTestHost {

	/** A signed-in user's device as AccountInfo leaves it (the server's parameters kept), the power intro seen. */
	static Account user() {
		Db db = Host.start();
		Account a = Host.signedIn();
		SharedPreferences.Editor account = prefs("account").edit();
		for (CodeMapping m : db.table("codeMapping", CodeMapping.class))
			if (m.getId().getCategory() == 1 && m.getId().getCode().equals("002"))
				account.putString("totalpower", m.getDescription1());
		account.commit();
		prefs("db_runnii").edit().putBoolean("powerintro", true).commit();
		return a;
	}

	/** runnii_main as AccountInfo starts it (no extras). */
	static runnii_main main() {
		return Host.launch(runnii_main.class, new Intent(context(), runnii_main.class));
	}

	/** The main screen with its home tab loaded (the run button shown). */
	static runnii_main home() {
		runnii_main m = main();
		waitFor("the home tab", () -> text(m.findViewById(R.id.content_frame), m.getString(R.string.btn_run)) != null);
		return m;
	}

	/** The first shown TextView (or Button) with the text, or null. */
	static TextView text(View root, String text) {
		return find(root, t -> t.equals(text));
	}

	/** The first shown TextView whose text holds the given one, or null. */
	static TextView textWith(View root, String part) {
		return find(root, t -> t.contains(part));
	}

	static TextView find(View root, Predicate<String> test) {
		if (root == null || root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && test.test(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), test);
				if (t != null) return t;
			}
		return null;
	}

	/** The first view drawn with the drawable as its background, or null. */
	static View drawnWith(View root, int drawable) {
		if (root == null) return null;
		Drawable bg = root.getBackground();
		if (bg != null && shadowOf(bg).getCreatedFromResId() == drawable) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = drawnWith(((ViewGroup) root).getChildAt(i), drawable);
				if (v != null) return v;
			}
		return null;
	}

	/** The view a label is laid over: the one added just before it. */
	static View under(View label) {
		assertNotNull("no such label", label);
		ViewGroup parent = (ViewGroup) label.getParent();
		return parent.getChildAt(parent.indexOfChild(label) - 1);
	}

	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The next activity started, checked to be the given screen. */
	static Intent opened(android.app.Activity from, Class<?> screen) {
		Intent i = Host.started(from);
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Waits for the activity to start the screen and returns its intent. */
	static Intent opens(android.app.Activity from, Class<?> screen) {
		Intent[] next = new Intent[1];
		waitFor("the start of " + screen.getSimpleName(), () -> (next[0] = Host.started(from)) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** A plan of the account with a partner, kept on the server and linked to both accounts. */
	static CoupleNew plan(Account a, Account partner, int type, int active, int target, Date end) {
		Db db = Host.start();
		CoupleNew c = new CoupleNew();
		c.setAccountSerialNoA(a.getSerialNo());
		c.setAccountSerialNoB(partner.getSerialNo());
		c.setDistanceA(0);
		c.setDistanceB(0);
		c.setCaloriesA(0);
		c.setCaloriesB(0);
		c.setTimesA(0);
		c.setTimesB(0);
		c.setTarget(target);
		c.setEndDate(end);
		c.setPushIndex(1);
		c.setActive(active);
		c.setStatusA(false);
		c.setStatusB(false);
		c.setType(type);
		int highest = 0;
		for (CoupleNew k : CoupleEndpoints.couples(db)) highest = Math.max(highest, k.getSerialNo());
		c.setSerialNo(db.next("coupleNew", highest));
		CoupleEndpoints.couples(db).add(c);
		a.setCoupleSerialNo(c.getSerialNo());
		return c;
	}

	/** A time from now on the GMT wall clock that the app's dates carry. */
	static Date gmtIn(long millis) {
		return new Date(Db.now().getTime() + millis);
	}
}
