// Stand-in for the content server that the app downloads its updates and maps from (the files host of
// GOWebServiceUtils): see README.md, "Stand-ins". An HTTPS server on port 443 of this machine, with the
// certificate made for the stand-in servers (system property standin.keystore), that answers from a data
// folder (stubs/servers/content/ is a sample):
//   event20/2018/latest/version        the newest version n among the folder's schedule-v<n>.sql and data-v<n>
//   event20/2018/latest/schedule.zip   schedule_<version>.sqlite, built with the app's schema and the newest
//                                      schedule-v<n>.sql
//   event20/2018/latest/data-v<n>.zip  the folder data-v<n> (Design and Images)
//   event20/2018/maps/map-<id>.zip     the folder maps/<id>, under <id>/
//   videos/event20-2018/list/lang-<n>/<key>/  the videos of videos.tsv (a header line naming the columns,
//                                      then one video a line, tab-separated) in language n, newest first,
//                                      as {"videos": [{column: value, ...}]} without the lang column
// What the folder lacks is 404; an answer that cannot be built (SQL that fails) is 500.
// It also serves Spotify's web API and token endpoint from the folder's spotify/catalog.json (SpotifyApi).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.sqlite.SQLiteDataSource;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class ContentServer implements HttpHandler {

	private static final char[] PASSWORD = "changeit".toCharArray();
	/** The app's schema of the schedule database. */
	private static final File SCHEMA = new File("src/main/res/raw/schedule_schema.sql");
	private static final Pattern PATH = Pattern.compile(
		"/event20/2018/(?:latest/(version|schedule\\.zip|data-v(\\d+)\\.zip)|maps/map-(\\d+)\\.zip)");
	private static final Pattern VIDEOS = Pattern.compile("/videos/event20-2018/list/lang-(\\d+)/[^/]+/");
	private static final Pattern VERSIONED = Pattern.compile("(?:schedule-v(\\d+)\\.sql|data-v(\\d+))");
	private static ContentServer running;

	/** The data folder that is answered from. */
	public volatile File data;
	/** The path of each request (with the query for Spotify's), in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	/**
	 * Starts the server once per process, and answers from the given folder from now on.
	 */
	public static synchronized ContentServer startOnce(File data) throws Exception {
		if (running == null) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
				keyStore.load(in, PASSWORD);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, PASSWORD);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keys.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
			running = new ContentServer();
			server.createContext("/", running);
			SpotifyApi spotify = new SpotifyApi(running);
			server.createContext("/v1/", spotify);
			server.createContext("/api/token", spotify);
			server.start();
		}
		running.data = data;
		running.requests.clear();
		return running;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		int status = 200;
		byte[] body;
		try {
			Matcher matcher = PATH.matcher(path);
			Matcher videos = VIDEOS.matcher(path);
			if (videos.matches()) {
				body = videos(videos.group(1));
			} else if (!matcher.matches()) {
				body = null;
			} else if (matcher.group(3) != null) {
				body = zip(new File(data, "maps"), new File(data, "maps/" + matcher.group(3)));
			} else if (matcher.group(2) != null) {
				File folder = new File(data, "data-v" + matcher.group(2));
				body = zip(folder, folder);
			} else if (version() < 0) {
				body = null;
			} else if ("version".equals(matcher.group(1))) {
				body = String.valueOf(version()).getBytes(StandardCharsets.UTF_8);
			} else {
				body = schedule();
			}
		} catch (Exception e) {
			status = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			status = 404;
			body = "Not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The newest version of the folder's schedules and images, -1 without any. */
	private int version() {
		int version = -1;
		String[] names = data.list();
		for (String name : names == null ? new String[0] : names) {
			Matcher matcher = VERSIONED.matcher(name);
			if (matcher.matches()) {
				version = Math.max(version, Integer.parseInt(matcher.group(1) != null ? matcher.group(1) : matcher.group(2)));
			}
		}
		return version;
	}

	/** The newest schedule-v<n>.sql run on the app's schema, as schedule_<version>.sqlite in a zip. */
	private byte[] schedule() throws Exception {
		File newest = null;
		for (int n = version(); n >= 0 && newest == null; n--) {
			File file = new File(data, "schedule-v" + n + ".sql");
			newest = file.isFile() ? file : null;
		}
		if (newest == null) {
			return null;
		}
		Path database = Files.createTempFile("schedule", ".sqlite");
		try {
			SQLiteDataSource source = new SQLiteDataSource();
			source.setUrl("jdbc:sqlite:" + database);
			try (Connection connection = source.getConnection();
					Statement statement = connection.createStatement()) {
				connection.setAutoCommit(false);
				for (File script : new File[] { SCHEMA, newest }) {
					String sql = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
					// A statement ends with a semicolon at the end of a line; comment lines are dropped
					for (String one : sql.replaceAll("(?m)^--.*$", "").split(";\\s*(?:\\n|$)")) {
						if (!one.trim().isEmpty()) {
							statement.executeUpdate(one);
						}
					}
				}
				connection.commit();
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("schedule_" + version() + ".sqlite"));
				Files.copy(database, zip);
				zip.closeEntry();
			}
			return bytes.toByteArray();
		} finally {
			Files.delete(database);
		}
	}

	/** The videos of videos.tsv in the language, newest first, as JSON; null without the file. */
	private byte[] videos(String lang) throws IOException {
		File file = new File(data, "videos.tsv");
		if (!file.isFile()) {
			return null;
		}
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		String[] columns = lines.get(0).split("\t");
		List<JsonObject> videos = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\t", -1);
			JsonObject video = new JsonObject();
			for (int i = 0; i < columns.length && i < values.length; i++) {
				if (!values[i].isEmpty()) {
					video.add(columns[i], values[i].matches("-?\\d+") ? new JsonPrimitive(Long.parseLong(values[i])) : new JsonPrimitive(values[i]));
				}
			}
			if (video.has("lang") && lang.equals(video.remove("lang").getAsString())) {
				videos.add(video);
			}
		}
		videos.sort(Comparator.comparing((JsonObject video) -> video.has("datetime") ? video.get("datetime").getAsString() : "").reversed());
		JsonArray list = new JsonArray();
		videos.forEach(list::add);
		JsonObject answer = new JsonObject();
		answer.add("videos", list);
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The files and folders under folder, named from base, in name order; null without the folder. */
	private static byte[] zip(File base, File folder) throws IOException {
		if (!folder.isDirectory()) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> paths = Files.walk(folder.toPath())) {
			for (Path path : (Iterable<Path>) paths.sorted()::iterator) {
				String name = base.toPath().relativize(path).toString().replace(File.separatorChar, '/');
				if (name.isEmpty()) {
					continue;
				}
				boolean directory = Files.isDirectory(path);
				zip.putNextEntry(new ZipEntry(directory ? name + "/" : name));
				if (!directory) {
					Files.copy(path, zip);
				}
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
