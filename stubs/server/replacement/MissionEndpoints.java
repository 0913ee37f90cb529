/*
 * Replacement server (test class path only): missions and events: /mission/, /missionInfo/, /missionInfoDetail/, /missionForum/, /news/.
 * Missions are seeded (stubs/seed/mission.json, table "mission"); a mission's goal and place (target, loc), which the
 * Mission bean doesn't carry but a joined mission's list entry does, are seeded beside it in "missionGoal". Joining
 * makes a MissionInfo (one account's entry in a mission); its records, forum posts and the news are kept here too.
 */
package replacement;

import static replacement.Call.reply;

import com.google.gson.JsonObject;
import com.raldatix.bean.Account;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionForum;
import com.raldatix.bean.MissionForumId;
import com.raldatix.bean.MissionForumShow;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.MissionInfoDetail;
import com.raldatix.bean.MissionInfoDetailId;
import com.raldatix.bean.MissionInfoId;
import com.raldatix.bean.MyMissionList;
import com.raldatix.bean.News;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MissionEndpoints {

	static void register(Db db) {
		// the app's own account 3 files the screenshots users upload as proof, with its fixed token
		db.tokens.put(3, "runnii");
		ReplacementServer.on("/mission/getMissionByMissionNo.do", c -> reply("mission", mission(c.db, c.integer("missionNo"))));
		// the whole mission as the app read it, with the participant count it changed
		ReplacementServer.on("/mission/updateMission.do", c -> {
			Mission given = c.bean("mission", Mission.class);
			List<Mission> missions = missions(c.db);
			Mission kept = mission(c.db, given.getMissionNo());
			if (kept == null) return reply("isSuccess", false);
			missions.set(missions.indexOf(kept), given);
			return reply("isSuccess", true);
		});
		// every mission, the ended ones too: the lists keep what they show by the server's time
		ReplacementServer.on("/mission/getAllActiveMission.do", c -> reply("dataList", orNull(missions(c.db))));
		ReplacementServer.on("/mission/getMissionListByHolderSerialNo.do", c -> {
			int holder = c.integer("holderSerialNo");
			return reply("dataList", orNull(c.db.all("mission", Mission.class, m -> m.getHolderSerialNo() == holder)));
		});
		ReplacementServer.on("/mission/getMissionListByMissionName.do", c -> {
			String name = c.string("missionName").toLowerCase();
			return reply("dataList", orNull(c.db.all("mission", Mission.class,
					m -> m.getMissionName() != null && m.getMissionName().toLowerCase().contains(name))));
		});
		ReplacementServer.on("/mission/getAllInvolveMissionByAccountSerialNo.do", c -> {
			List<Mission> out = new ArrayList<>();
			for (MissionInfo i : infosOf(c.db, c.integer("accountSerialNo"))) {
				Mission m = mission(c.db, i.getId().getMissionNo());
				if (m != null) out.add(m);
			}
			return reply("dataList", orNull(out));
		});
		// the account's missions, each with its own progress in it
		ReplacementServer.on("/mission/getAllInvolveMissionWithInfoByAccountSerialNo.do", c -> {
			List<MyMissionList> out = new ArrayList<>();
			for (MissionInfo i : infosOf(c.db, c.integer("accountSerialNo"))) {
				MyMissionList entry = entry(c.db, i);
				if (entry != null) out.add(entry);
			}
			return reply("dataList", orNull(out));
		});

		ReplacementServer.on("/missionInfo/getMissionInfoById.do", c -> {
			MissionInfoId id = c.bean("missionInfo", MissionInfo.class).getId();
			return reply("missionInfo", info(c.db, id.getMissionNo(), id.getAccountSerialNo()));
		});
		ReplacementServer.on("/missionInfo/insertMissionInfo.do", c -> {
			MissionInfo given = c.bean("missionInfo", MissionInfo.class);
			MissionInfoId id = given.getId();
			if (!AccountEndpoints.tokenOk(c, id.getAccountSerialNo()) || mission(c.db, id.getMissionNo()) == null
					|| info(c.db, id.getMissionNo(), id.getAccountSerialNo()) != null)
				return reply("isSuccess", false);
			infos(c.db).add(given);
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/missionInfo/updateMissionInfo.do", c -> {
			MissionInfo given = c.bean("missionInfo", MissionInfo.class);
			MissionInfoId id = given.getId();
			MissionInfo kept = info(c.db, id.getMissionNo(), id.getAccountSerialNo());
			if (kept == null || !AccountEndpoints.tokenOk(c, id.getAccountSerialNo())) return reply("isSuccess", false);
			infos(c.db).set(infos(c.db).indexOf(kept), given);
			return reply("isSuccess", true);
		});
		// the members' entries, the latest check-in first
		ReplacementServer.on("/missionInfo/getMissionInfoListByMissionNo.do", c -> {
			List<MissionInfo> list = infosIn(c.db, c.integer("missionNo"));
			list.sort(Comparator.comparing(MissionInfo::getFinishTime, Comparator.nullsLast(Comparator.reverseOrder())));
			return reply("dataList", orNull(list));
		});
		ReplacementServer.on("/missionInfo/getAllMissionInfoListByAccountSerialNo.do",
				c -> reply("dataList", orNull(infosOf(c.db, c.integer("accountSerialNo")))));
		// the first "number" entries by distance, the longest first
		ReplacementServer.on("/missionInfo/getRankedMissionInfoByMissionNoAndNumber.do", c -> {
			List<MissionInfo> list = infosIn(c.db, c.integer("missionNo"));
			list.sort(Comparator.comparing(MissionEndpoints::distance).reversed());
			return reply("dataList", orNull(list.subList(0, Math.min(c.integer("number"), list.size()))));
		});
		// one's place by distance (1 for the longest; 0 without an entry)
		ReplacementServer.on("/missionInfo/getSelfRankByMissionNoAndAccountSerialNo.do", c -> {
			int missionNo = c.integer("missionNo");
			MissionInfo mine = info(c.db, missionNo, c.integer("accountSerialNo"));
			if (mine == null) return reply("result", 0);
			int rank = 1;
			for (MissionInfo i : infosIn(c.db, missionNo)) if (distance(i) > distance(mine)) rank++;
			return reply("result", rank);
		});

		ReplacementServer.on("/missionInfoDetail/insertMissionInfoDetail.do", c -> {
			MissionInfoDetail given = c.bean("missionInfoDetail", MissionInfoDetail.class);
			int account = id(given).getAccountSerialNo(), missionNo = id(given).getMissionNo();
			int last = 0;
			for (MissionInfoDetail d : details(c.db, account, missionNo)) last = Math.max(last, id(d).getSequenceNo());
			id(given).setSequenceNo(last + 1);
			c.db.table("missionInfoDetail", MissionInfoDetail.class).add(given);
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/missionInfoDetail/updateMissionInfoDetail.do", c -> {
			MissionInfoDetail given = c.bean("missionInfoDetail", MissionInfoDetail.class);
			List<MissionInfoDetail> all = c.db.table("missionInfoDetail", MissionInfoDetail.class);
			MissionInfoDetail kept = c.db.find("missionInfoDetail", MissionInfoDetail.class, d -> id(d).equals(id(given)));
			if (kept == null) return reply("isSuccess", false);
			all.set(all.indexOf(kept), given);
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/missionInfoDetail/getMissionInfoDetailListByAccountSerialNoAndMissionNo.do",
				c -> reply("dataList", orNull(details(c.db, c.integer("accountSerialNo"), c.integer("missionNo")))));

		ReplacementServer.on("/missionForum/insertMissionForum.do", c -> {
			MissionForum given = c.bean("missionForum", MissionForum.class);
			int missionNo = id(given).getMissionNo();
			int last = 0;
			for (MissionForum f : posts(c.db, missionNo)) last = Math.max(last, id(f).getSequenceNo());
			id(given).setSequenceNo(last + 1);
			c.db.table("missionForum", MissionForum.class).add(given);
			return reply("isSuccess", true);
		});
		// a mission's posts with their posters' names and pictures, the newest first
		ReplacementServer.on("/missionForum/getMissionForumListByMissionNo.do", c -> {
			List<MissionForum> posts = posts(c.db, c.integer("missionNo"));
			posts.sort(Comparator.comparing((MissionForum f) -> id(f).getSequenceNo()).reversed());
			List<MissionForumShow> out = new ArrayList<>();
			for (MissionForum f : posts) {
				Account a = AccountEndpoints.account(c.db, Db.<Integer>get(f, "accountSerialNo"));
				JsonObject show = new JsonObject();
				show.addProperty("message", Db.<String>get(f, "message"));
				show.add("postTime", c.db.gson.toJsonTree(Db.get(f, "postTime"), Date.class));
				show.addProperty("image", a == null ? null : a.getImage());
				show.addProperty("name", a == null ? null : a.getName());
				out.add(c.db.gson.fromJson(show, MissionForumShow.class));
			}
			return reply("dataList", orNull(out));
		});

		ReplacementServer.on("/news/getAllNews.do", c -> reply("dataList", orNull(c.db.table("news", News.class))));
		ReplacementServer.on("/news/updateNewsViewCountBySerailNo.do", c -> {
			int serialNo = c.integer("serialNo");
			News n = c.db.find("news", News.class, x -> x.getSerialNo() == serialNo);
			if (n == null) return reply("isSuccess", false);
			Db.set(n, "viewCount", n.getViewCount() + 1);
			return reply("isSuccess", true);
		});
	}

	public static List<Mission> missions(Db db) {
		return db.table("mission", Mission.class);
	}

	public static Mission mission(Db db, int missionNo) {
		return db.find("mission", Mission.class, m -> m.getMissionNo() == missionNo);
	}

	public static List<MissionInfo> infos(Db db) {
		return db.table("missionInfo", MissionInfo.class);
	}

	/** One account's entry in a mission (null when it hasn't joined). */
	public static MissionInfo info(Db db, int missionNo, int account) {
		return db.find("missionInfo", MissionInfo.class,
				i -> i.getId().getMissionNo() == missionNo && i.getId().getAccountSerialNo() == account);
	}

	static List<MissionInfo> infosIn(Db db, int missionNo) {
		return db.all("missionInfo", MissionInfo.class, i -> i.getId().getMissionNo() == missionNo);
	}

	static List<MissionInfo> infosOf(Db db, int account) {
		return db.all("missionInfo", MissionInfo.class, i -> i.getId().getAccountSerialNo() == account);
	}

	static List<MissionInfoDetail> details(Db db, int account, int missionNo) {
		return db.all("missionInfoDetail", MissionInfoDetail.class,
				d -> id(d).getAccountSerialNo() == account && id(d).getMissionNo() == missionNo);
	}

	static List<MissionForum> posts(Db db, int missionNo) {
		return db.all("missionForum", MissionForum.class, f -> id(f).getMissionNo() == missionNo);
	}

	static MissionInfoDetailId id(MissionInfoDetail d) {
		return Db.get(d, "id");
	}

	static MissionForumId id(MissionForum f) {
		return Db.get(f, "id");
	}

	/** A joined mission as the account's list shows it: the mission, its goal, and the account's progress. */
	public static MyMissionList entry(Db db, MissionInfo info) {
		int missionNo = info.getId().getMissionNo();
		Mission m = mission(db, missionNo);
		if (m == null) return null;
		JsonObject e = db.gson.toJsonTree(m).getAsJsonObject();
		MyMissionList goal = db.find("missionGoal", MyMissionList.class, g -> g.getMissionNo() == missionNo);
		e.addProperty("target", goal == null ? null : goal.getTarget());
		e.addProperty("loc", goal == null ? null : goal.getLoc());
		e.addProperty("status", info.getStatus() == null ? 0 : info.getStatus());
		e.addProperty("distance", distance(info));
		e.addProperty("stage", info.getStage() == null ? 0 : info.getStage());
		e.addProperty("calorie", info.getCalories());
		return db.gson.fromJson(e, MyMissionList.class);
	}

	static int distance(MissionInfo i) {
		return i.getDistance() == null ? 0 : i.getDistance();
	}

	static <T> List<T> orNull(List<T> list) {
		return list.isEmpty() ? null : list;
	}
}
