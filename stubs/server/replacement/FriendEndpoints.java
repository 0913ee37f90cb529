/*
 * Replacement server (test class path only): followers and follows: /friendList/, and the Graph friends lookup.
 * A relation is one row of table "friendList" for two accounts, whichever way round: status 1 means serialNo
 * follows friendSerialNo, status 2 that both follow. The Graph lookup (graph.facebook.com/{id}/friends) answers
 * with the Facebook friends who use the app: the accounts whose fbIdentification is among the user's friends kept
 * in facebookFriends (Facebook's own data, which the app only reads; ImageHost serves graph.facebook.com).
 */
package replacement;

import static replacement.Call.reply;

import com.raldatix.bean.Account;
import com.raldatix.bean.FriendList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FriendEndpoints {
	/** The Facebook friends of each Facebook user, by Facebook id. */
	public static final Map<String, Set<String>> facebookFriends = new ConcurrentHashMap<>();

	static void register(Db db) {
		// The host's follows (dataList) and fans (dataList2), as accounts.
		ReplacementServer.on("/friendList/getAccountListBySerialNo.do", c -> {
			int host = c.integer("serialNo");
			List<Account> follows = new ArrayList<>();
			for (int followed : follows(c.db, host).keySet()) follows.add(AccountEndpoints.account(c.db, followed));
			List<Account> fans = new ArrayList<>();
			for (int fan : followers(c.db, host)) fans.add(AccountEndpoints.account(c.db, fan));
			follows.remove(null);
			fans.remove(null);
			return reply("dataList", follows.isEmpty() ? null : follows, "dataList2", fans.isEmpty() ? null : fans);
		});
		// Every relation the account is in, whichever side.
		ReplacementServer.on("/friendList/getFriendListBySerialNo.do", c -> {
			int account = c.integer("serialNo");
			List<FriendList> list = c.db.all("friendList", FriendList.class,
					f -> f.getId().getSerialNo() == account || f.getId().getFriendSerialNo() == account);
			return reply("dataList", list.isEmpty() ? null : list);
		});
		// The accounts that asked to follow the host and whom the host doesn't follow back.
		ReplacementServer.on("/friendList/getInvitedAccountListBySerialNo.do", c -> {
			int host = c.integer("serialNo");
			List<Account> list = new ArrayList<>();
			for (FriendList f : relations(c.db))
				if (f.getId().getFriendSerialNo() == host && f.getStatus() == 1)
					list.add(AccountEndpoints.account(c.db, f.getId().getSerialNo()));
			list.remove(null);
			return reply("dataList", list.isEmpty() ? null : list);
		});
		ReplacementServer.on("/friendList/getFriendListBySerialNoAndFriendSerialNo.do",
				c -> reply("friendList", between(c.db, c.integer("serialNo"), c.integer("friendSerialNo"))));
		ReplacementServer.on("/friendList/insertFriendList.do", c -> {
			FriendList given = c.bean("friendList", FriendList.class);
			if (AccountEndpoints.account(c.db, given.getId().getSerialNo()) == null
					|| AccountEndpoints.account(c.db, given.getId().getFriendSerialNo()) == null
					|| find(c.db, given) != null)
				return reply("isSuccess", false);
			relations(c.db).add(given);
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/friendList/updateFriendList.do", c -> {
			FriendList given = c.bean("friendList", FriendList.class);
			FriendList kept = find(c.db, given);
			if (kept == null) return reply("isSuccess", false);
			kept.setStatus(given.getStatus());
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/friendList/deleteFriendList.do",
				c -> reply("isSuccess", relations(c.db).remove(find(c.db, c.bean("friendList", FriendList.class)))));
	}

	public static List<FriendList> relations(Db db) {
		return db.table("friendList", FriendList.class);
	}

	/** The row with the given key (serialNo, friendSerialNo as given). */
	static FriendList find(Db db, FriendList given) {
		return db.find("friendList", FriendList.class, f -> f.getId().equals(given.getId()));
	}

	/** The relation of two accounts, whichever way round it was made. */
	public static FriendList between(Db db, int a, int b) {
		return db.find("friendList", FriendList.class, f -> f.getId().getSerialNo() == a
				&& f.getId().getFriendSerialNo() == b || f.getId().getSerialNo() == b && f.getId().getFriendSerialNo() == a);
	}

	/** Graph's /{id}/friends: the user's friends who use the app, as {"data":[{"id","name"}]}. */
	static Object friends(Call c) {
		String user = c.path.split("/")[1];
		Set<String> friends = facebookFriends.getOrDefault(user, new HashSet<>());
		List<Map<String, Object>> data = new ArrayList<>();
		for (Account a : AccountEndpoints.accounts(c.db))
			if (a.getFbIdentification() != null && friends.contains(a.getFbIdentification()))
				data.add(reply("id", a.getFbIdentification(), "name", a.getName()));
		return reply("data", data);
	}

	/** The accounts the given one follows, each with whether the follow is mutual (status 2). */
	static Map<Integer, Boolean> follows(Db db, int account) {
		Map<Integer, Boolean> out = new LinkedHashMap<>();
		for (FriendList f : relations(db)) {
			if (f.getId().getSerialNo() == account && (f.getStatus() == 1 || f.getStatus() == 2))
				out.put(f.getId().getFriendSerialNo(), f.getStatus() == 2);
			else if (f.getId().getFriendSerialNo() == account && f.getStatus() == 2)
				out.put(f.getId().getSerialNo(), true);
		}
		return out;
	}

	/** The accounts that follow the given one (status 1: serialNo follows friendSerialNo; 2: both follow). */
	public static List<Integer> followers(Db db, int account) {
		List<Integer> out = new ArrayList<>();
		for (FriendList f : relations(db)) {
			if (f.getId().getFriendSerialNo() == account && (f.getStatus() == 1 || f.getStatus() == 2))
				out.add(f.getId().getSerialNo());
			else if (f.getId().getSerialNo() == account && f.getStatus() == 2)
				out.add(f.getId().getFriendSerialNo());
		}
		return out;
	}
}
