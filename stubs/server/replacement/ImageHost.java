/*
 * Replacement server (test class path only): the image host (upload at api.imgur.com/3/upload.json with a
 * Client-ID key; images served back at i.imgur.com and imgur.com) and the Graph picture lookup
 * (graph.facebook.com/{id}/picture; /{id}/friends is FriendEndpoints'). Links the host never received are missing
 * art: one plain placeholder image.
 */
package replacement;

import java.io.File;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ImageHost {
	/** The images the host received, by the name in their link (e.g. "a1b2c3d.png"). */
	public static final Map<String, byte[]> images = new HashMap<>();

	static void register(Db db) {
		ReplacementServer.on("api.imgur.com", "/3/upload.json", ImageHost::upload);
		ReplacementServer.on("i.imgur.com", "*", ImageHost::image);
		ReplacementServer.on("imgur.com", "*", ImageHost::image);
		ReplacementServer.on("graph.facebook.com", "*", ImageHost::graph);
	}

	static Object upload(Call c) {
		String auth = c.headers.getFirst("Authorization");
		String data = c.param("image");
		if (auth == null || !auth.startsWith("Client-ID ") || data == null)
			return Call.reply("data", Call.reply("error", "No image data was sent or the client id is missing"),
					"success", false, "status", 400);
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 7);
		images.put(id + ".png", Base64.getMimeDecoder().decode(data));
		return Call.reply("data", Call.reply("id", id, "link", "https://i.imgur.com/" + id + ".png"), "success", true,
				"status", 200);
	}

	static Object image(Call c) throws Exception {
		byte[] image = images.get(c.path.substring(c.path.lastIndexOf('/') + 1));
		return image != null ? image : placeholder();
	}

	static Object graph(Call c) throws Exception {
		String[] parts = c.path.split("/");
		if (parts.length == 3 && parts[2].equals("picture")) {
			if ("false".equals(c.param("redirect")))
				return Call.reply("data", Call.reply("url", "http://graph.facebook.com/" + parts[1] + "/picture",
						"is_silhouette", true));
			return placeholder();
		}
		if (parts.length == 3 && parts[2].equals("friends")) return FriendEndpoints.friends(c);
		throw new ReplacementServer.NotFound(c.path);
	}

	static byte[] placeholder() throws Exception {
		return ReplacementServer.read(new File(ReplacementServer.root(), "stubs/server/placeholder.png"));
	}
}
