/*
 * Replacement server (test class path only). It stands in for the app's backend (every address of URL_Table
 * under https://www.fitpair.example/RUNNII), for the image host the app uploads to (api.imgur.com) and loads from
 * (i.imgur.com, imgur.com), and for the Graph lookups (graph.facebook.com). HTTPS on <stub.ip>:443 and HTTP on
 * <stub.ip>:80 (stub.ip defaults to 127.0.0.1; stubs/hosts points the app's host names there). Data is kept in
 * memory (Db), seeded from stubs/seed/*.json. Each area of the app registers its endpoints in an *Endpoints class.
 */
package replacement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServer {

	/** One endpoint: takes the call, returns the reply (a Map or bean made JSON, or a String sent as it is). */
	public interface Endpoint {
		Object handle(Call call) throws Exception;
	}

	public static final String BACKEND = "www.fitpair.example";
	private static final Map<String, Endpoint> routes = new LinkedHashMap<>();
	private static Db db;

	private ReplacementServer() {
	}

	/** Starts the server once per JVM and returns its data. */
	public static synchronized Db start() {
		if (db != null) return db;
		db = new Db(new File(root(), "stubs/seed"));
		AccountEndpoints.register(db);
		NotificationEndpoints.register(db);
		ImageHost.register(db);
		MainEndpoints.register(db);
		RunningEndpoints.register(db);
		CoupleEndpoints.register(db);
		FriendEndpoints.register(db);
		AchievementEndpoints.register(db);
		MissionEndpoints.register(db);
		VendorEndpoints.register(db);
		try {
			String ip = System.getProperty("stub.ip", "127.0.0.1");
			HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
			for (HttpServer s : new HttpServer[] { https, http }) {
				s.createContext("/", ReplacementServer::serve);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "replacement-server");
					t.setDaemon(true);
					return t;
				}));
				s.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("replacement server could not start", e);
		}
		return db;
	}

	public static Db db() {
		return start();
	}

	/** Registers an endpoint for a host and path, e.g. on(BACKEND, "/account/insertAccount.do", ...). */
	public static void on(String host, String path, Endpoint endpoint) {
		if (routes.containsKey(host + path)) throw new IllegalStateException("registered twice: " + host + path);
		routes.put(host + path, endpoint);
	}

	/** Registers a backend endpoint: the path after /RUNNII. */
	public static void on(String path, Endpoint endpoint) {
		on(BACKEND, "/RUNNII" + path, endpoint);
	}

	static File root() {
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (dir != null && !new File(dir, "stubs/seed").isDirectory()) dir = dir.getParentFile();
		return dir;
	}

	private static SSLContext tls() throws Exception {
		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(new File(root(), "stubs/server/server.jks"))) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return tls;
	}

	/** How many requests are being answered now. */
	public static int busy() {
		return busy.get();
	}

	private static final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();

	private static void serve(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			answer(ex);
		} finally {
			busy.decrementAndGet();
		}
	}

	private static void answer(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		String path = ex.getRequestURI().getRawPath();
		Endpoint endpoint = routes.get(host + path);
		if (endpoint == null) endpoint = routes.get(host + "*");
		int status = 200;
		byte[] out;
		String type = "application/json; charset=UTF-8";
		try {
			if (endpoint == null) throw new NotFound(host + path);
			Call call = new Call(db, ex.getRequestMethod(), host, path, query(ex.getRequestURI().getRawQuery()),
					ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
			Object reply;
			synchronized (db) {
				reply = endpoint.handle(call);
			}
			if (reply instanceof byte[]) {
				out = (byte[]) reply;
				type = call.replyType;
			} else if (reply instanceof String) {
				out = ((String) reply).getBytes(StandardCharsets.UTF_8);
			} else {
				out = db.gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (NotFound e) {
			status = 404;
			out = ("{\"error\":\"not found: " + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream body = ex.getResponseBody()) {
			body.write(out);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	/** Thrown for an address the server doesn't serve: a 404. */
	public static class NotFound extends RuntimeException {
		public NotFound(String what) {
			super(what);
		}
	}

	static JsonObject parse(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
		return new JsonObject();
	}

	static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}
}
