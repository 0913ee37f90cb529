package com.raldatix.runniiapp;

import static com.raldatix.runniiapp.Host.context;
import static com.raldatix.runniiapp.Host.waitFor;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldatix.bean.Account;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoId;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import replacement.Db;
import replacement.MissionEndpoints;

/** What the mission tests share: the seeded missions, a user's entries in them, and the lists that open them. */
class MissionTestHost {
	/** Dates as the app writes them into extras and requests. */
	static final Gson gson = new GsonBuilder().setDateFormat(Db.DATE).create();

	/** The server, and the image loader that the main screen sets up when the app starts (runnii_main). */
	static Db start() {
		Db db = Host.start();
		Host.imageLoader();
		return db;
	}

	static Mission mission(int missionNo) {
		return MissionEndpoints.mission(Host.start(), missionNo);
	}

	/** The account's entry in a mission as joining leaves it, with the given progress. */
	static MissionInfo joined(Account a, int missionNo, int status, int stage, int distance, Date finishTime) {
		MissionInfo i = new MissionInfo();
		MissionInfoId id = new MissionInfoId();
		id.setMissionNo(missionNo);
		id.setAccountSerialNo(a.getSerialNo());
		i.setId(id);
		i.setStatus(status);
		i.setStage(stage);
		i.setDistance(distance);
		i.setFinishTime(finishTime);
		MissionEndpoints.infos(Host.start()).add(i);
		return i;
	}

	static MissionInfo joined(Account a, int missionNo) {
		return joined(a, missionNo, 0, 0, 0, Db.now());
	}

	static MissionInfo info(Account a, int missionNo) {
		return MissionEndpoints.info(Host.start(), missionNo, a.getSerialNo());
	}

	/** A date some days from the server's now. */
	static Date days(double fromNow) {
		return new Date(Db.now().getTime() + (long) (fromNow * 86400000L));
	}

	/** The "mission" extra that the lists give a mission's screen. */
	static String missionExtra(int missionNo) {
		return gson.toJson(Collections.singletonMap("mission", mission(missionNo)));
	}

	static <T extends android.app.Activity> T open(Class<T> type, String key, String value) {
		return Host.launch(type, new Intent(context(), type).putExtra(key, value));
	}

	/** A mission's screen opened as the lists open it. */
	static <T extends android.app.Activity> T details(Class<T> type, int missionNo) {
		return open(type, "mission", missionExtra(missionNo));
	}

	/** A_Acitvity_List as the activities tab opens it (runnii_main.to_activity_list, no holder). */
	static A_Acitvity_List list(int type) {
		Intent i = new Intent(context(), A_Acitvity_List.class).putExtra("type", type).putExtra("holder_account", 0);
		return Host.launch(A_Acitvity_List.class, i);
	}

	static ListView listView(android.app.Activity a, int id) {
		ListView lv = a.findViewById(id);
		waitFor("the list", () -> lv.getAdapter() != null);
		return lv;
	}

	/** A row of a list as its adapter draws it (with its listeners). */
	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The position of the first row showing the text (-1 when none). */
	static int rowWith(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			for (String t : Host.texts(row(lv, i)))
				if (t.contains(text)) return i;
		return -1;
	}

	static void tap(ListView lv, int position) {
		Host.run(() -> lv.performItemClick(row(lv, position), position, position));
	}

	/** The joined mission's page that "my missions" opens from the mission's row. */
	static <T extends android.app.Activity> T page(Class<T> type, int missionNo) {
		A_Acitvity_List list = list(0);
		ListView lv = listView(list, R.id.listView);
		int at = rowWith(lv, mission(missionNo).getMissionName());
		Host.click(row(lv, at).findViewById(R.id.btn1));
		return Host.follow(list, type);
	}

	/** All texts shown in a list's rows. */
	static List<String> rowTexts(ListView lv) {
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) out.addAll(Host.texts(row(lv, i)));
		return out;
	}

	static <T> T notNull(T t) {
		assertNotNull(t);
		return t;
	}
}
