/*
 * Replacement server (test class path only): its data, in memory. Tables hold the app's own beans
 * (com.raldatix.bean), first filled from the seed files stubs/seed/*.json ({"table": [rows...]}, merged by table).
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

public class Db {
	public static final String DATE = "yyyy-MM-dd HH:mm:ss";
	/** Dates travel as the app writes them (GMT wall clock, read in the device's zone), nulls as JSON null. */
	public final Gson gson = new GsonBuilder().serializeNulls().setDateFormat(DATE).create();
	/** The token issued to each account serial number. */
	public final Map<Integer, String> tokens = new HashMap<>();
	private final JsonObject seed = new JsonObject();
	private final Map<String, List<Object>> tables = new HashMap<>();
	private final Map<String, Integer> serials = new HashMap<>();

	Db(File seedDir) {
		File[] files = seedDir.listFiles((d, n) -> n.endsWith(".json"));
		Arrays.sort(files);
		for (File f : files) {
			try {
				JsonObject part = JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8))
						.getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : part.entrySet()) {
					if (!seed.has(e.getKey())) seed.add(e.getKey(), new JsonArray());
					seed.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The rows of a table, filled from the seed on first use. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> table(String name, Class<T> type) {
		List<Object> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<>();
			if (seed.has(name)) for (JsonElement e : seed.getAsJsonArray(name)) rows.add(gson.fromJson(e, type));
			tables.put(name, rows);
		}
		return (List<T>) rows;
	}

	public synchronized <T> T find(String name, Class<T> type, Predicate<T> test) {
		for (T row : table(name, type)) if (test.test(row)) return row;
		return null;
	}

	public synchronized <T> List<T> all(String name, Class<T> type, Predicate<T> test) {
		List<T> out = new ArrayList<>();
		for (T row : table(name, type)) if (test.test(row)) out.add(row);
		return out;
	}

	/** A new serial number for a table: one above the highest given so far (seeded rows start the count). */
	public synchronized int next(String name, int highestSeeded) {
		int n = Math.max(serials.getOrDefault(name, 0), highestSeeded) + 1;
		serials.put(name, n);
		return n;
	}

	/** Now, as the GMT wall clock that the app's dates carry. */
	public static Date now() {
		SimpleDateFormat gmt = new SimpleDateFormat(DATE);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return new SimpleDateFormat(DATE).parse(gmt.format(new Date()));
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a field of a bean, also one the app has no getter for. */
	@SuppressWarnings("unchecked")
	public static <V> V get(Object bean, String field) {
		try {
			java.lang.reflect.Field f = field(bean.getClass(), field);
			return (V) f.get(bean);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(field, e);
		}
	}

	/** Sets a field of a bean, also one the app has no setter for. */
	public static <T> T set(T bean, String field, Object value) {
		try {
			field(bean.getClass(), field).set(bean, value);
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(field, e);
		}
	}

	private static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> t = type; t != null; t = t.getSuperclass()) {
			try {
				java.lang.reflect.Field f = t.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A copy made through JSON, so that a reply never shares a row the server keeps. */
	public <T> T copy(T row, Class<T> type) {
		return row == null ? null : gson.fromJson(gson.toJson(row), type);
	}
}
