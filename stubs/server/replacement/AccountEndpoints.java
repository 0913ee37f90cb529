/*
 * Replacement server (test class path only): accounts, their pictures and tokens, and code mappings, as the sign-in,
 * sign-up and settings screens call them.
 */
package replacement;

import static replacement.Call.reply;

import com.google.gson.JsonElement;
import com.raldatix.bean.Account;
import com.raldatix.bean.AccountImage;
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
			// Any signed-in user looks runners up (search, profiles): the token is the asker's, one the server issued.
			return reply("account", a != null && (!c.has("token") || c.db.tokens.containsValue(c.string("token"))) ? a
					: null);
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
			return reply("result", result, "token", token(c.db, kept.getSerialNo()));
		});
		// Sign-up from the profile screen (Facebook or guest): a new account and its token.
		ReplacementServer.on("/account/insertAccount.do", c -> {
			Account a = c.bean("account", Account.class);
			a.setSerialNo(nextSerial(c.db));
			accounts(c.db).add(a);
			return reply("serialNo", a.getSerialNo(), "token", issueToken(c.db, a.getSerialNo()), "isSuccess", true);
		});
		// The account's access token: the one issued to it, or a new one when none was.
		ReplacementServer.on("/account/getAccountAccessTokenBySerialNo.do", c -> {
			int serialNo = c.integer("accountSerialNo");
			return reply("token", account(c.db, serialNo) == null ? null : token(c.db, serialNo));
		});
		// The account's picture (a link, or none for an account without one).
		ReplacementServer.on("/accountImage/insertAccountImage.do", c -> {
			AccountImage given = c.bean("accountImage", AccountImage.class);
			Account a = account(c.db, given.getIdentification());
			if (a == null) return reply("isSuccess", false);
			a.setImage(given.getImage());
			return reply("isSuccess", true);
		});
		// The server's clock, as the GMT wall-clock time the app's dates carry.
		ReplacementServer.on("/account/getNowDateInGMT.do",
				c -> reply("date", new java.text.SimpleDateFormat(Db.DATE).format(Db.now())));
		// A code mapping by category and code (the app may send the code as a number); none: null.
		ReplacementServer.on("/codeMapping/getCodeMappingByCategroyAndCode.do", c -> {
			int category = c.integer("category");
			String code = c.get("code").getAsString();
			return reply("codeMapping", c.db.find("codeMapping", CodeMapping.class,
					m -> m.getId().getCategory() == category && code.equals(m.getId().getCode())));
		});
		// The accounts of the given serial numbers, in that order; none: null.
		ReplacementServer.on("/account/getAccountListInSerialNo.do", c -> {
			List<Account> out = new ArrayList<>();
			for (JsonElement e : c.get("serialNoList").getAsJsonArray()) {
				Account a = account(c.db, e.getAsInt());
				if (a != null) out.add(a);
			}
			return reply("dataList", out.isEmpty() ? null : out);
		});
		// A new picture for the account (the medal wall sets a medal's image so).
		ReplacementServer.on("/accountImage/updateAccountImage.do", c -> {
			AccountImage given = c.bean("accountImage", AccountImage.class);
			Account a = account(c.db, given.getIdentification());
			if (a == null) return reply("isSuccess", false);
			a.setImage(given.getImage());
			return reply("isSuccess", true);
		});
		// The code mappings of one category (999: the watermark editor's stickers).
		ReplacementServer.on("/codeMapping/getCodeMappingListByCategory.do", c -> {
			int category = c.integer("category");
			return reply("dataList", c.db.all("codeMapping", CodeMapping.class, m -> m.getId().getCategory() == category));
		});
		// The runners waiting to be picked: level raised by the pool mark (code mapping 1/001); none: null.
		ReplacementServer.on("/account/getNiceRunniiAccount.do", c -> {
			List<Account> pool = pool(c.db);
			return reply("dataList", pool.isEmpty() ? null : pool);
		});
		// Up to five waiting runners drawn at random for the caller: not the caller, not in a plan.
		ReplacementServer.on("/account/getMatchNiceRunniiAccountList.do", c -> {
			int caller = c.bean("account", Account.class).getSerialNo();
			List<Account> pool = pool(c.db);
			pool.removeIf(a -> a.getSerialNo() == caller || !Integer.valueOf(0).equals(a.getCoupleSerialNo()));
			java.util.Collections.shuffle(pool, random);
			return reply("dataList", pool.subList(0, Math.min(5, pool.size())));
		});
	}

	static List<Account> pool(Db db) {
		CodeMapping mark = db.find("codeMapping", CodeMapping.class,
				m -> m.getId().getCategory() == 1 && "001".equals(m.getId().getCode()));
		int level = Integer.parseInt(mark.getDescription1());
		return db.all("account", Account.class, a -> a.getLevel() != null && a.getLevel() >= level);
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

	/** The account's token: the one issued to it (still held by its other screens), or a new one. */
	public static String token(Db db, int serialNo) {
		String token = db.tokens.get(serialNo);
		return token != null ? token : issueToken(db, serialNo);
	}

	/**
	 * A token the app sends beside an account must be the one issued to it, or to the signed-in user who sends it
	 * (the app looks up and updates other runners' accounts with its own token).
	 */
	public static boolean tokenOk(Call c, int serialNo) {
		return !c.has("token") || c.tokenFor(serialNo) || c.db.tokens.containsValue(c.string("token"));
	}
}
