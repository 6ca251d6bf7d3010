// Stand-in for Spotify's web API (api.spotify.com/v1) and its token endpoint (accounts.spotify.com/api/token),
// see README.md, "Stand-ins". ContentServer serves it on port 443; the answers are computed from the catalog
// spotify/catalog.json of its data folder (clients, users with their token and plays, artists, tracks, albums,
// playlists):
//   POST /api/token                  a client token (client credentials grant, Basic auth of a catalog client)
//   GET  /v1/albums/<id>             the album with its tracks
//   GET  /v1/tracks/<id>             the track
//   GET  /v1/artists/<id>/top-tracks the artist's tracks by popularity, at most 10 (needs ?country=)
//   GET  /v1/playlists/<id>          the playlist with its entries
//   GET  /v1/me/top/<artists|tracks> the user's most played, for a user's token (?limit=, default 20)
// The v1 calls need "Authorization: Bearer <token>": a client token that it gave out and has not expired, or a
// user's token. Errors are Spotify's JSON error objects.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class SpotifyApi implements HttpHandler {

	/** The lifetime of a client token, in seconds. */
	public static final int EXPIRES_IN = 3600;
	private static final Pattern PATH = Pattern.compile(
		"/v1/(?:(albums|tracks|playlists)/(\\w+)|artists/(\\w+)/top-tracks|me/top/(artists|tracks))");

	private final ContentServer server;
	/** The client tokens given out, with the time they expire at. */
	private final Map<String, Long> clientTokens = new ConcurrentHashMap<>();
	private JsonObject catalog;

	SpotifyApi(ContentServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		server.requests.add(exchange.getRequestURI().toString());
		int status = 200;
		JsonObject answer;
		try (Reader reader = new InputStreamReader(Files.newInputStream(new File(server.data, "spotify/catalog.json").toPath()), StandardCharsets.UTF_8)) {
			catalog = JsonParser.parseReader(reader).getAsJsonObject();
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if ("/api/token".equals(exchange.getRequestURI().getPath())) {
				answer = token(authorization, new String(readAll(exchange), StandardCharsets.UTF_8));
			} else {
				answer = api(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()), authorization);
			}
		} catch (SpotifyError e) {
			status = e.status;
			answer = e.toJson();
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = exchange.getRequestBody().read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> query(String query) throws IOException {
		Map<String, String> parameters = new LinkedHashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] parts = pair.split("=", 2);
			parameters.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		return parameters;
	}

	private JsonObject token(String authorization, String body) throws IOException {
		String credentials = authorization != null && authorization.startsWith("Basic ")
				? new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8) : null;
		boolean known = false;
		for (JsonElement client : catalog.getAsJsonArray("clients")) {
			known |= (string(client, "id") + ":" + string(client, "secret")).equals(credentials);
		}
		if (!known) {
			throw new SpotifyError(400, "invalid_client", true);
		}
		if (!"client_credentials".equals(query(body).get("grant_type"))) {
			throw new SpotifyError(400, "unsupported_grant_type", true);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		clientTokens.put(token, System.currentTimeMillis() + EXPIRES_IN * 1000L);
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", token);
		answer.addProperty("token_type", "Bearer");
		answer.addProperty("expires_in", EXPIRES_IN);
		return answer;
	}

	private JsonObject api(String path, Map<String, String> parameters, String authorization) {
		// A request without a Bearer header is answered as an invalid access token, where Spotify
		// answers it with the message "No token provided".
		String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
		JsonObject user = find("users", "token", token);
		Long expires = clientTokens.get(token);
		if (user == null && (expires == null || expires < System.currentTimeMillis())) {
			throw new SpotifyError(401, expires == null ? "Invalid access token" : "The access token expired", false);
		}
		Matcher matcher = PATH.matcher(path);
		if (!matcher.matches()) {
			throw new SpotifyError(404, "Service not found", false);
		}
		if ("albums".equals(matcher.group(1))) {
			JsonObject album = album(existing("albums", matcher.group(2)));
			JsonArray items = new JsonArray();
			for (JsonElement id : existing("albums", matcher.group(2)).getAsJsonArray("tracks")) {
				JsonObject track = track(existing("tracks", id.getAsString()));
				track.remove("album");
				items.add(track);
			}
			album.add("tracks", page(items));
			return album;
		} else if ("tracks".equals(matcher.group(1))) {
			return track(existing("tracks", matcher.group(2)));
		} else if ("playlists".equals(matcher.group(1))) {
			JsonObject playlist = existing("playlists", matcher.group(2));
			JsonObject answer = object(playlist, "playlist");
			JsonObject owner = new JsonObject();
			// The owner carries only its id, without Spotify's display_name, type and uri.
			owner.addProperty("id", string(playlist, "owner"));
			answer.add("owner", owner);
			JsonArray items = new JsonArray();
			for (JsonElement id : playlist.getAsJsonArray("tracks")) {
				// Each entry holds only its track; Spotify's playlist entries also give added_at,
				// added_by and is_local.
				JsonObject entry = new JsonObject();
				entry.add("track", track(existing("tracks", id.getAsString())));
				items.add(entry);
			}
			answer.add("tracks", page(items));
			return answer;
		} else if (matcher.group(3) != null) {
			existing("artists", matcher.group(3));
			if (parameters.getOrDefault("country", "").isEmpty()) {
				throw new SpotifyError(400, "Missing country parameter", false);
			}
			List<JsonObject> tracks = new ArrayList<>();
			for (JsonElement track : catalog.getAsJsonArray("tracks")) {
				if (track.getAsJsonObject().getAsJsonArray("artists").contains(new JsonPrimitive(matcher.group(3)))) {
					tracks.add(track.getAsJsonObject());
				}
			}
			tracks.sort(Comparator.comparingInt((JsonObject track) -> -track.get("popularity").getAsInt()));
			JsonArray items = new JsonArray();
			tracks.stream().limit(10).forEach(track -> items.add(track(track)));
			JsonObject answer = new JsonObject();
			answer.add("tracks", items);
			return answer;
		}
		if (user == null) {
			throw new SpotifyError(401, "Only valid bearer authentication supported", false);
		}
		// Most played first; equal counts in the order of their first play
		boolean artists = "artists".equals(matcher.group(4));
		Map<String, Integer> plays = new LinkedHashMap<>();
		for (JsonElement id : user.getAsJsonArray("plays")) {
			JsonObject track = existing("tracks", id.getAsString());
			for (JsonElement played : artists ? track.getAsJsonArray("artists") : single(id)) {
				plays.merge(played.getAsString(), 1, Integer::sum);
			}
		}
		JsonArray items = new JsonArray();
		// time_range and offset are ignored, and limit is not held to Spotify's range of 1 to 50;
		// the ranking counts every play in the catalog, where Spotify ranks listening over a time
		// range.
		plays.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
				.limit(Integer.parseInt(parameters.getOrDefault("limit", "20")))
				.forEach(entry -> items.add(artists ? artist(existing("artists", entry.getKey())) : track(existing("tracks", entry.getKey()))));
		return page(items);
	}

	private static JsonArray single(JsonElement element) {
		JsonArray array = new JsonArray();
		array.add(element);
		return array;
	}

	/**
	 * Only items and total; Spotify's paging objects also carry href, limit, offset, next and
	 * previous, and this stub never splits a list into pages.
	 */
	private static JsonObject page(JsonArray items) {
		JsonObject page = new JsonObject();
		page.add("items", items);
		page.addProperty("total", items.size());
		return page;
	}

	/** id, name, type and uri of a catalog entry. */
	private static JsonObject object(JsonObject entry, String type) {
		// Spotify's objects also carry href and external_urls, which the stub leaves out.
		JsonObject object = new JsonObject();
		object.addProperty("id", string(entry, "id"));
		object.addProperty("name", string(entry, "name"));
		object.addProperty("type", type);
		object.addProperty("uri", "spotify:" + type + ":" + string(entry, "id"));
		return object;
	}

	private JsonObject artist(JsonObject artist) {
		JsonObject answer = object(artist, "artist");
		answer.add("popularity", artist.get("popularity"));
		return answer;
	}

	private JsonArray artists(JsonObject entry) {
		JsonArray artists = new JsonArray();
		for (JsonElement id : entry.getAsJsonArray("artists")) {
			artists.add(object(existing("artists", id.getAsString()), "artist"));
		}
		return artists;
	}

	private JsonObject album(JsonObject album) {
		JsonObject answer = object(album, "album");
		answer.add("artists", artists(album));
		return answer;
	}

	/** A full track: its artists, its album and its preview, null for a track without one. */
	private JsonObject track(JsonObject track) {
		JsonObject answer = object(track, "track");
		answer.add("artists", artists(track));
		for (JsonElement album : catalog.getAsJsonArray("albums")) {
			if (album.getAsJsonObject().getAsJsonArray("tracks").contains(track.get("id"))) {
				answer.add("album", album(album.getAsJsonObject()));
			}
		}
		answer.add("duration_ms", track.get("duration_ms"));
		answer.add("popularity", track.get("popularity"));
		answer.addProperty("preview_url", track.get("preview").getAsBoolean() ? "https://p.scdn.co/mp3-preview/" + string(track, "id") : null);
		return answer;
	}

	private JsonObject find(String kind, String key, String value) {
		for (JsonElement entry : catalog.getAsJsonArray(kind)) {
			if (value.equals(string(entry, key))) {
				return entry.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject existing(String kind, String id) {
		JsonObject entry = find(kind, "id", id);
		if (entry == null) {
			throw new SpotifyError(404, "non existing id", false);
		}
		return entry;
	}

	private static String string(JsonElement entry, String key) {
		return entry.getAsJsonObject().get(key).getAsString();
	}

	/** An error answer: {"error": {"status", "message"}} of the API, {"error": code} of the token endpoint. */
	private static final class SpotifyError extends RuntimeException {
		final int status;
		final boolean oauth;

		SpotifyError(int status, String message, boolean oauth) {
			super(message);
			this.status = status;
			this.oauth = oauth;
		}

		JsonObject toJson() {
			JsonObject answer = new JsonObject();
			if (oauth) {
				// Spotify's token endpoint also sends an error_description beside the code; this
				// stub sends the code alone.
				answer.addProperty("error", getMessage());
			} else {
				JsonObject error = new JsonObject();
				error.addProperty("status", status);
				error.addProperty("message", getMessage());
				answer.add("error", error);
			}
			return answer;
		}
	}
}
