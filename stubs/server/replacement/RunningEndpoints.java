/*
 * Replacement server (test class path only): running records and Garmin import: /runningInfo/, /garminConnect/.
 * A run is keyed by its runner (identification) and finish time; a runner's list comes newest first, so the runs of
 * one month lie together. A run saved "with mission check" also counts for the missions the runner has started
 * (MissionInfo status 1, mission not over): their distance, time and calories grow by the run's.
 * The Garmin side (its sign-in page and the activities it syncs into table "garminConnect") is outside: the
 * authorisation address given is Garmin's, with a request token kept for the account.
 */
package replacement;

import static replacement.Call.reply;

import com.raldatix.bean.GarminConnect;
import com.raldatix.bean.Mission;
import com.raldatix.bean.MissionInfo;
import com.raldatix.bean.RunningInfo;
import com.raldatix.bean.RunningInfoId;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RunningEndpoints {
	public static final String GARMIN_AUTH = "https://connect.garmin.com/oauthConfirm?oauth_token=";
	/** The request token of each account's pending Garmin authorisation. */
	public static final Map<Integer, String> garminTokens = new HashMap<>();

	static void register(Db db) {
		ReplacementServer.on("/runningInfo/insertRunningInfoWithMissionCheck.do", c -> {
			RunningInfo run = c.bean("runningInfo", RunningInfo.class);
			int runner = run.getId().getIdentification();
			if (AccountEndpoints.account(c.db, runner) == null || !AccountEndpoints.tokenOk(c, runner)
					|| find(c.db, run.getId()) != null)
				return reply("isSuccess", false, "dataList", null);
			runs(c.db).add(run);
			List<MissionInfo> counted = new ArrayList<>();
			for (MissionInfo m : c.db.all("missionInfo", MissionInfo.class,
					m -> m.getId().getAccountSerialNo() == runner && Integer.valueOf(1).equals(m.getStatus()))) {
				Mission mission = c.db.find("mission", Mission.class,
						x -> x.getMissionNo() == m.getId().getMissionNo());
				if (mission != null && mission.isOver(run.getId().getTimes())) continue;
				m.setDistance((m.getDistance() == null ? 0 : m.getDistance()) + run.getDistance());
				m.setDuration(m.getDuration() + run.getDuration());
				m.setCalories(m.getCalories() + run.getCalories());
				counted.add(m);
			}
			return reply("isSuccess", true, "dataList", counted.isEmpty() ? null : counted);
		});
		ReplacementServer.on("/runningInfo/getRunningInfoListByIdentification.do", c -> {
			int runner = Integer.parseInt(c.string("identification"));
			if (!AccountEndpoints.tokenOk(c, runner)) return reply("dataList", null);
			List<RunningInfo> list = c.db.all("runningInfo", RunningInfo.class,
					r -> r.getId().getIdentification() == runner);
			list.sort(Comparator.comparing((RunningInfo r) -> r.getId().getTimes()).reversed());
			return reply("dataList", list.isEmpty() ? null : list);
		});
		ReplacementServer.on("/runningInfo/deleteRunningInfo.do", c -> {
			RunningInfo kept = find(c.db, c.bean("runningInfo", RunningInfo.class).getId());
			if (kept == null || !AccountEndpoints.tokenOk(c, kept.getId().getIdentification()))
				return reply("isSuccess", false);
			runs(c.db).remove(kept);
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/garminConnect/getGarminConnectListByAccountSerialNo.do", c -> {
			int owner = c.integer("accountSerialNo");
			List<GarminConnect> list = c.db.all("garminConnect", GarminConnect.class,
					g -> g.getId().getAccountSerialNo() == owner);
			list.sort(Comparator.comparing((GarminConnect g) -> g.getId().getTimes()).reversed());
			return reply("dataList", list.isEmpty() ? null : list);
		});
		ReplacementServer.on("/garminConnect/getGCAuthUrl.do", c -> {
			String token = UUID.randomUUID().toString();
			garminTokens.put(c.integer("accountSerialNo"), token);
			return reply("url", GARMIN_AUTH + token);
		});
		// Marks an entry handled: the kept entry takes the given status.
		ReplacementServer.on("/garminConnect/updateGarminConnect.do", c -> {
			GarminConnect given = c.bean("garminConnect", GarminConnect.class);
			GarminConnect kept = c.db.find("garminConnect", GarminConnect.class, g -> g.getId().equals(given.getId()));
			if (kept == null) return reply("isSuccess", false);
			kept.setStatus(given.getStatus());
			return reply("isSuccess", true);
		});
	}

	public static List<RunningInfo> runs(Db db) {
		return db.table("runningInfo", RunningInfo.class);
	}

	static RunningInfo find(Db db, RunningInfoId id) {
		return db.find("runningInfo", RunningInfo.class, r -> r.getId().equals(id));
	}
}
