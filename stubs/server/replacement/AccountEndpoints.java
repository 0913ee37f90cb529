/*
 * Replacement server (test class path only): accounts and code mappings, as the sign-in screens call them.
 */
package replacement;

import static replacement.Call.reply;

import com.google.gson.JsonElement;
import com.raldatix.bean.Account;
import com.raldatix.bean.CodeMapping;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AccountEndpoints {
	private static final SecureRandom random = new SecureRandom();

	static void register(Db db) {
		ReplacementServer.on("/codeMapping/getCodeMappingListByCategoryList.do", c -> {
			List<Integer> categories = new ArrayList<>();
			for (JsonElement e : c.get("categoryList").getAsJsonArray()) categories.add(e.getAsInt());
			return reply("dataList", c.db.all("codeMapping", CodeMapping.class,
					m -> categories.contains(m.getId().getCategory())));
		});
		ReplacementServer.on("/account/getAccountBySerialNo.do", c -> {
			Account a = account(c.db, c.bean("account", Account.class).getSerialNo());
			return reply("account", a != null && tokenOk(c, a.getSerialNo()) ? a : null);
		});
		ReplacementServer.on("/account/updateAccount.do", c -> {
			Account given = c.bean("account", Account.class);
			Account kept = account(c.db, given.getSerialNo());
			if (kept == null || !tokenOk(c, kept.getSerialNo())) return reply("isSuccess", false);
			List<Account> accounts = accounts(c.db);
			accounts.set(accounts.indexOf(kept), given);
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/account/getAccountByFBidentification.do", c -> {
			String fb = c.bean("account", Account.class).getFbIdentification();
			return reply("account", fb == null ? null
					: c.db.find("account", Account.class, a -> fb.equals(a.getFbIdentification())));
		});
		ReplacementServer.on("/account/getAccountByIdentification.do", c -> {
			String mail = c.string("identification");
			return reply("account", mail == null ? null
					: c.db.find("account", Account.class, a -> mail.equalsIgnoreCase(a.getIdentification())));
		});
		// Makes the six-digit e-mail code, keeps it with the account (a new address gets its account now) and
		// returns it with the account and a token for it.
		ReplacementServer.on("/account/checkAccountByEmail.do", c -> {
			Account given = c.bean("account", Account.class);
			Account kept = account(c.db, given.getSerialNo());
			if (kept == null) {
				kept = given;
				kept.setSerialNo(nextSerial(c.db));
				accounts(c.db).add(kept);
			}
			kept.setPassword(String.format("%06d", random.nextInt(1000000)));
			Account result = c.db.copy(kept, Account.class);
			result.setIdentification(given.getIdentification());
			return reply("result", result, "token", issueToken(c.db, kept.getSerialNo()));
		});
	}

	public static List<Account> accounts(Db db) {
		return db.table("account", Account.class);
	}

	public static Account account(Db db, int serialNo) {
		return db.find("account", Account.class, a -> a.getSerialNo() == serialNo);
	}

	public static int nextSerial(Db db) {
		int highest = 0;
		for (Account a : accounts(db)) highest = Math.max(highest, a.getSerialNo());
		return db.next("account", highest);
	}

	public static String issueToken(Db db, int serialNo) {
		String token = UUID.randomUUID().toString();
		db.tokens.put(serialNo, token);
		return token;
	}

	/** A token the app sends beside an account must be the one issued to it. */
	public static boolean tokenOk(Call c, int serialNo) {
		return !c.has("token") || c.tokenFor(serialNo);
	}
}
