/*
 * Replacement server (test class path only): achievements, their comments and medals: /achievements/,
 * /achievementForum/, /medal/.
 * An achievement is keyed by its owner and time (one per run: a second one is refused) and numbered by the server.
 * The public list holds the public ones (authority true); the friends' list adds a mutual friend's private ones. Medals
 * are the server's awards (rows of table "medal": the owner's accountSerialNo beside the Medal fields).
 */
package replacement;

import static replacement.Call.reply;

import com.google.gson.JsonObject;
import com.raldatix.bean.Account;
import com.raldatix.bean.AchievementForum;
import com.raldatix.bean.Achievements;
import com.raldatix.bean.AchievementsForumShow;
import com.raldatix.bean.Medal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each endpoint is a lambda registered with ReplacementServer.on under its path, and the lists it
 * gets from Db.table are the stored tables themselves, so its add, set and remove calls change
 * what later calls see.
 */
public class AchievementEndpoints {

	static void register(Db db) {
		ReplacementServer.on("/achievements/insertAchievements.do", c -> {
			Achievements given = c.bean("achievements", Achievements.class);
			int owner = given.getId().getAccountSerialNo();
			// The token is checked against the owner named in the given id, and a row with an
			// equal id makes the insert fail; achievementNo 0 in the reply means no number was
			// given.
			if (!AccountEndpoints.tokenOk(c, owner) || byId(c.db, given) != null)
				return reply("isSuccess", false, "achievementNo", 0);
			// Db.next adds one to the larger of its own counter and the highest stored number, so
			// deleted numbers are not reused: with rows 1 to 7 the first insert gets 8, and if 8
			// is then deleted the next still gets 9.
			given.setAchievementNo(c.db.next("achievements", highestSeeded(c.db)));
			if (given.getHeart() == null) given.setHeart(0);
			achievements(c.db).add(given);
			return reply("isSuccess", true, "achievementNo", given.getAchievementNo());
		});
		// Edits and likes: the row of the achievement's number takes the given copy.
		ReplacementServer.on("/achievements/updateAchievements.do", c -> {
			Achievements given = c.bean("achievements", Achievements.class);
			Achievements kept = byNumber(c.db, given.getAchievementNo());
			// The token is checked against the stored owner, not the one in the given copy.
			if (kept == null || !AccountEndpoints.tokenOk(c, kept.getId().getAccountSerialNo()))
				return reply("isSuccess", false);
			// The stored id is written into the given copy, so an update cannot move the
			// achievement to another id.
			given.setId(kept.getId());
			achievements(c.db).set(achievements(c.db).indexOf(kept), given);
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/achievements/deleteAchievements.do", c -> {
			Achievements given = c.bean("achievements", Achievements.class);
			// A number of 0 falls back to matching the given id.
			Achievements kept = given.getAchievementNo() != 0 ? byNumber(c.db, given.getAchievementNo())
					: byId(c.db, given);
			if (kept == null || !AccountEndpoints.tokenOk(c, kept.getId().getAccountSerialNo()))
				return reply("isSuccess", false);
			achievements(c.db).remove(kept);
			// The achievement's comments go with it, so no comment is left under the removed
			// number.
			forum(c.db).removeIf(f -> f.getAchievementNo() == kept.getAchievementNo());
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/achievements/getAchievementsByAchievementNo.do",
				c -> reply("achievements", byNumber(c.db, c.integer("achievementNo"))));
		ReplacementServer.on("/achievements/getAchievementsByAchievementsId.do",
				c -> reply("achievements", byId(c.db, c.bean("achievements", Achievements.class))));
		ReplacementServer.on("/achievements/getAchievementsByAccountSerialNo.do", c -> {
			int owner = c.integer("accountSerialNo");
			// Newest here means highest achievement number.
			return reply("dataList", newestFirst(c.db, a -> a.getId().getAccountSerialNo() == owner));
		});
		ReplacementServer.on("/achievements/getAchievementsByAccountSerialNoAndMissionNo.do", c -> {
			int owner = c.integer("accountSerialNo");
			int mission = c.integer("missionNo");
			// The null check comes first because comparing a null missionNo with an int would
			// throw on unboxing.
			return reply("dataList", newestFirst(c.db, a -> a.getId().getAccountSerialNo() == owner
					&& a.getMissionNo() != null && a.getMissionNo() == mission));
		});
		// Paging applies after the sort: firstResult 10 and maxResult 10 give the 11th to 20th
		// highest-numbered public achievements.
		ReplacementServer.on("/achievements/getAllPublicAchievements.do",
				c -> reply("dataList", c.page(newestFirst(c.db, a -> Boolean.TRUE.equals(a.getAuthority())))));
		// The achievements of the accounts one follows: all of a mutual friend's, the public ones of the others.
		ReplacementServer.on("/achievements/getFriendsAchievementsByAccountSerialNo.do", c -> {
			Map<Integer, Boolean> follows = FriendEndpoints.follows(c.db, c.integer("accountSerialNo"));
			// containsKey must pass before get, whose Boolean would throw on unboxing for an
			// absent key; if 5 follows 9 one way (status 1), 9 maps to false and only 9's
			// achievements with authority true pass.
			return reply("dataList", c.page(newestFirst(c.db, a -> follows.containsKey(a.getId().getAccountSerialNo())
					&& (follows.get(a.getId().getAccountSerialNo()) || Boolean.TRUE.equals(a.getAuthority())))));
		});

		ReplacementServer.on("/achievementForum/insertAchievementForum.do", c -> {
			AchievementForum given = c.bean("achievementForum", AchievementForum.class);
			// Comments are accepted only under an achievement that exists.
			if (byNumber(c.db, given.getAchievementNo()) == null) return reply("isSuccess", false);
			int sequence = 0;
			for (AchievementForum f : forum(c.db))
				if (f.getAchievementNo() == given.getAchievementNo()) sequence = Math.max(sequence, f.getSequenceNo());
			// Sequence numbers count per achievement, one above its highest: the first comment
			// gets 1, and with 1 and 2 present the next gets 3.
			given.setSequenceNo(sequence + 1);
			forum(c.db).add(given);
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/achievementForum/getAchievementForumListByAchievementNo.do", c -> {
			int number = c.integer("achievementNo");
			List<AchievementsForumShow> list = new ArrayList<>();
			for (AchievementForum f : forum(c.db)) {
				if (f.getAchievementNo() != number) continue;
				Account from = AccountEndpoints.account(c.db, f.getAccountSerialNo());
				Map<String, Object> row = new LinkedHashMap<>();
				// The id object pairs the achievement's number, under the key missionNo, with the
				// comment's sequence number.
				row.put("id", reply("missionNo", number, "sequenceNo", f.getSequenceNo()));
				row.put("message", f.getMessage());
				row.put("image", from == null ? null : from.getImage());
				row.put("name", from == null ? null : from.getName());
				row.put("accountSerialNo", f.getAccountSerialNo());
				row.put("achievementNo", number);
				row.put("postTime", f.getPostTime());
				// The map goes through JSON so that Gson fills AchievementsForumShow by these
				// field names; a commenter whose account is gone gets null image and name.
				list.add(c.db.gson.fromJson(c.db.gson.toJson(row), AchievementsForumShow.class));
			}
			return reply("dataList", list);
		});
		ReplacementServer.on("/achievementForum/getAchievementForumCountByAchievementNo.do", c -> {
			int number = c.integer("achievementNo");
			int count = 0;
			for (AchievementForum f : forum(c.db)) if (f.getAchievementNo() == number) count++;
			// An unknown achievement number gives 0 rather than a failure.
			return reply("result", count);
		});

		ReplacementServer.on("/medal/getMedalsByAccountSerialNo.do", c -> {
			int owner = c.integer("accountSerialNo");
			List<Medal> list = new ArrayList<>();
			// Medal rows are kept as raw JSON so the owner field, which Medal itself lacks, can be
			// read before each match is converted.
			for (JsonObject m : c.db.table("medal", JsonObject.class))
				if (m.get("accountSerialNo").getAsInt() == owner) list.add(c.db.gson.fromJson(m, Medal.class));
			// Times largest first, rows with null times last: 3, null, 5 become 5, 3, null.
			list.sort(Comparator.comparing(Medal::getTimes, Comparator.nullsLast(Comparator.reverseOrder())));
			return reply("dataList", list);
		});
	}

	public static List<Achievements> achievements(Db db) {
		return db.table("achievements", Achievements.class);
	}

	static List<AchievementForum> forum(Db db) {
		return db.table("achievementForum", AchievementForum.class);
	}

	public static Achievements byNumber(Db db, int number) {
		return db.find("achievements", Achievements.class, a -> a.getAchievementNo() == number);
	}

	static Achievements byId(Db db, Achievements given) {
		// A null bean or id gives null without searching.
		return given == null || given.getId() == null ? null
				: db.find("achievements", Achievements.class, a -> a.getId().equals(given.getId()));
	}

	static int highestSeeded(Db db) {
		int highest = 0;
		for (Achievements a : achievements(db)) highest = Math.max(highest, a.getAchievementNo());
		// An empty table gives 0, so the first achievement numbered by Db.next gets 1.
		return highest;
	}

	static List<Achievements> newestFirst(Db db, java.util.function.Predicate<Achievements> test) {
		List<Achievements> list = db.all("achievements", Achievements.class, test);
		// Db.all returns a new list, so this sort leaves the stored table's order unchanged.
		list.sort(Comparator.comparingInt(Achievements::getAchievementNo).reversed());
		return list;
	}

}
