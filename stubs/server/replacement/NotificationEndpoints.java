/*
 * Replacement server (test class path only): the notification center. What the app sends (to one account, or to
 * the followers of the sender) is kept for that account and listed, newest first, for Notification_List. The
 * push to the device itself is Google's part and is not made.
 */
package replacement;

import static replacement.Call.reply;

import com.google.gson.JsonElement;
import com.raldatix.bean.Account;
import com.raldatix.bean.NotificationListShow;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationEndpoints {

	static void register(Db db) {
		ReplacementServer.on("/notification/sendNotification.do", c -> {
			send(c.db, c.integer("receiverAccountSerialNo"), c.integer("senderAccountSerialNo"), c.string("message"));
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/notification/broadcastToFriends.do", c -> {
			int sender = c.integer("senderAccountSerialNo");
			for (int fan : FriendEndpoints.followers(c.db, sender)) send(c.db, fan, sender, c.string("message"));
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/notificationCenter/getNotificationCenterListByAccountSerialNo.do", c -> {
			int to = c.integer("accountSerialNo");
			List<Integer> types = new ArrayList<>();
			for (JsonElement e : c.get("typeList").getAsJsonArray()) types.add(e.getAsInt());
			List<NotificationListShow> list = c.db.all("notification", NotificationListShow.class,
					n -> n.getId().getAccountSerialNo() == to && types.contains(n.getType()));
			list.sort(Comparator.comparing((NotificationListShow n) -> n.getId().getTimes()).reversed());
			return reply("dataList", MissionEndpoints.orNull(c.page(list)));
		});
	}

	/** The notification center's type of a message, by its first field. */
	static int type(String message) {
		String kind = message == null ? "" : message.split(",")[0];
		if (kind.equals("achievements")) return 10;
		if (kind.equals("mission")) return 9;
		return 1;
	}

	/** Keeps a notification for the receiver, with the sender's name and image as Notification_List shows them. */
	public static NotificationListShow send(Db db, int receiver, int sender, String message) {
		Account from = AccountEndpoints.account(db, sender);
		Map<String, Object> row = new LinkedHashMap<>();
		// a notification's time is its key beside the receiver: two in one second stay apart
		Date at = Db.now();
		for (NotificationListShow n : db.table("notification", NotificationListShow.class))
			if (n.getId().getAccountSerialNo() == receiver && !n.getId().getTimes().before(at))
				at = new Date(n.getId().getTimes().getTime() + 1000);
		row.put("id", reply("accountSerialNo", receiver, "times", at));
		row.put("sender", sender);
		row.put("type", type(message));
		row.put("message", message);
		row.put("name", from == null ? null : from.getName());
		row.put("image", from == null ? null : from.getImage());
		NotificationListShow n = db.gson.fromJson(db.gson.toJson(row), NotificationListShow.class);
		db.table("notification", NotificationListShow.class).add(n);
		return n;
	}
}
