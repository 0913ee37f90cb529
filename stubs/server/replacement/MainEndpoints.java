/*
 * Replacement server (test class path only): the main screen, its tabs, notifications and settings:
 * /runniiAssistant/, the assistant that recommends a mission to an account (its rows are the server's own
 * recommendations: status 1 new, 2 opened, 3 put off; the message holds the mission number).
 */
package replacement;

import static replacement.Call.reply;

import com.raldatix.bean.RunniiAssistant;

import java.util.List;

public class MainEndpoints {

	static void register(Db db) {
		ReplacementServer.on("/runniiAssistant/getRunniiAssistantByAccountSerialNo.do", c -> {
			int account = c.integer("accountSerialNo");
			return reply("runniiAssistant", c.db.copy(assistant(c.db, account), RunniiAssistant.class));
		});
		ReplacementServer.on("/runniiAssistant/updateRunniiAssistant.do", c -> {
			RunniiAssistant given = c.bean("runniiAssistant", RunniiAssistant.class);
			RunniiAssistant kept = assistant(c.db, Db.<Integer>get(given, "accountSerialNo"));
			if (kept == null) return reply("isSuccess", false);
			List<RunniiAssistant> rows = c.db.table("runniiAssistant", RunniiAssistant.class);
			rows.set(rows.indexOf(kept), given);
			return reply("isSuccess", true);
		});
	}

	public static RunniiAssistant assistant(Db db, int account) {
		return db.find("runniiAssistant", RunniiAssistant.class, a -> Db.<Integer>get(a, "accountSerialNo") == account);
	}
}
