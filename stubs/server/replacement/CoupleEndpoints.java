/*
 * Replacement server (test class path only): couples and their timeline: /coupleNew/, /coupleInfo/.
 */
package replacement;

import static replacement.Call.reply;

import com.raldatix.bean.CoupleInfo;
import com.raldatix.bean.CoupleNew;

import java.util.List;

public class CoupleEndpoints {

	static void register(Db db) {
		// A plan (couple) until its end: null once it has ended (then getCoupleNewBySerialNo tells how it ended).
		ReplacementServer.on("/coupleNew/getRunningCoupleNewBySerialNo.do", c -> {
			CoupleNew kept = couple(c.db, c.integer("serialNo"));
			return reply("coupleNew", kept != null && kept.getEndDate().after(Db.now()) ? kept : null);
		});
		ReplacementServer.on("/coupleNew/getCoupleNewBySerialNo.do",
				c -> reply("coupleNew", couple(c.db, c.integer("serialNo"))));
		ReplacementServer.on("/coupleNew/insertCoupleNew.do", c -> {
			CoupleNew given = c.bean("coupleNew", CoupleNew.class);
			int highest = 0;
			for (CoupleNew k : couples(c.db)) highest = Math.max(highest, k.getSerialNo());
			given.setSerialNo(c.db.next("coupleNew", highest));
			couples(c.db).add(given);
			return reply("isSuccess", true, "serialNo", given.getSerialNo());
		});
		ReplacementServer.on("/coupleNew/deleteCoupleNew.do", c -> {
			int serialNo = c.bean("coupleNew", CoupleNew.class).getSerialNo();
			return reply("isSuccess", couples(c.db).removeIf(k -> k.getSerialNo() == serialNo));
		});
		// The invitations waiting for the account (it is side B of a plan that is not matched yet and not ended).
		ReplacementServer.on("/coupleNew/getInviteCoupleNewListByAccountSerialNo.do", c -> {
			int account = c.integer("accountSerialNo");
			List<CoupleNew> list = c.db.all("coupleNew", CoupleNew.class, k -> Integer.valueOf(account).equals(
					k.getAccountSerialNoB()) && Integer.valueOf(1).equals(k.getActive()) && k.getEndDate().after(Db.now()));
			return reply("dataList", list.isEmpty() ? null : list);
		});
		// The plan as the app posts it back whole (accepted, sticker flags, distances, an earlier end).
		ReplacementServer.on("/coupleNew/updateCoupleNew.do", c -> {
			CoupleNew given = c.bean("coupleNew", CoupleNew.class);
			CoupleNew kept = couple(c.db, given.getSerialNo());
			if (kept == null) return reply("isSuccess", false);
			couples(c.db).set(couples(c.db).indexOf(kept), given);
			return reply("isSuccess", true);
		});
		// How many plans are matched (active 2) and not ended.
		ReplacementServer.on("/coupleNew/getActiveCoupleNewCount.do", c -> reply("activeCoupleNewCount",
				c.db.all("coupleNew", CoupleNew.class,
						k -> Integer.valueOf(2).equals(k.getActive()) && k.getEndDate().after(Db.now())).size()));
		// A plan's timeline, oldest first; none: null.
		ReplacementServer.on("/coupleInfo/getCoupleInfoListByCoupleSerialNo.do", c -> {
			int couple = c.integer("coupleSerialNo");
			List<CoupleInfo> list = c.db.all("coupleInfo", CoupleInfo.class,
					i -> i.getId().getCoupleSerialNo() == couple);
			return reply("dataList", list.isEmpty() ? null : list);
		});
		// A new entry of a plan's timeline, numbered after the plan's last one.
		ReplacementServer.on("/coupleInfo/insertCoupleInfo.do", c -> {
			CoupleInfo given = c.bean("coupleInfo", CoupleInfo.class);
			int last = 0;
			for (CoupleInfo i : c.db.all("coupleInfo", CoupleInfo.class,
					i -> i.getId().getCoupleSerialNo() == given.getId().getCoupleSerialNo()))
				last = Math.max(last, i.getId().getSequence());
			given.getId().setSequence(last + 1);
			c.db.table("coupleInfo", CoupleInfo.class).add(given);
			return reply("isSuccess", true);
		});
	}

	public static List<CoupleNew> couples(Db db) {
		return db.table("coupleNew", CoupleNew.class);
	}

	public static CoupleNew couple(Db db, int serialNo) {
		return db.find("coupleNew", CoupleNew.class, k -> k.getSerialNo() == serialNo);
	}
}
