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
			query.putAll(new LinkedHashMapReader().read(new String(raw, StandardCharsets.UTF_8)));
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

	/** A reply envelope: reply("account", a, "token", t). */
	public static Map<String, Object> reply(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static class LinkedHashMapReader {
		Map<String, String> read(String form) {
			Map<String, String> m = new LinkedHashMap<>();
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) continue;
				m.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			return m;
		}
	}
}
