/*
 * Replacement server (test class path only): one request to it, with readers for the JSON body the app sends
 * (built with Gson from a HashMap), for the query and for a form body.
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {
	public final Db db;
	public final String method, host, path;
	public final Map<String, String> query;
	public final Headers headers;
	public final byte[] raw;
	public final JsonObject body;
	/** The content type of a reply given as bytes. */
	public String replyType = "image/png";

	Call(Db db, String method, String host, String path, Map<String, String> query, Headers headers, byte[] raw) {
		this.db = db;
		this.method = method;
		this.host = host;
		this.path = path;
		this.headers = headers;
		this.raw = raw;
		this.body = ReplacementServer.parse(raw);
		this.query = query;
		String type = headers.getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			query.putAll(ReplacementServer.query(new String(raw, StandardCharsets.UTF_8)));
	}

	public boolean has(String key) {
		return body.has(key) && !body.get(key).isJsonNull();
	}

	public JsonElement get(String key) {
		return body.get(key);
	}

	public int integer(String key) {
		return body.get(key).getAsInt();
	}

	public String string(String key) {
		return has(key) ? body.get(key).getAsString() : null;
	}

	public <T> T bean(String key, Class<T> type) {
		return has(key) ? db.gson.fromJson(body.get(key), type) : null;
	}

	public <T> T bean(String key, Type type) {
		return has(key) ? db.gson.fromJson(body.get(key), type) : null;
	}

	/** A query or form parameter. */
	public String param(String key) {
		return query.get(key);
	}

	/** The token the app sends beside an account's serial number is the one the server gave that account. */
	public boolean tokenFor(int serialNo) {
		String token = string("token");
		return token != null && token.equals(db.tokens.get(serialNo));
	}

	/** The part of a list that the call's firstResult and maxResult ask for (all of it when they're absent). */
	public <T> List<T> page(List<T> list) {
		int first = has("firstResult") ? integer("firstResult") : 0;
		int max = has("maxResult") ? integer("maxResult") : list.size();
		return list.subList(Math.min(first, list.size()), Math.min(first + max, list.size()));
	}

	/** A reply envelope: reply("account", a, "token", t). */
	public static Map<String, Object> reply(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}
}
