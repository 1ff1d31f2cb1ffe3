package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Stand-in for the app's backend server, which is not to be had: a small working replacement on
 * the JDK's HTTP server, listening on 127.0.0.1, its data in memory, seeded from data/seed.json.
 * Every call is a POST with one form field "json" (uploads: multipart with the file part "pic");
 * every reply is JSON whose "error" is "0" on success, with a "description" otherwise. Calls are
 * answered by the endpoint's name, the last segment of the path, whatever base precedes it.
 * Pictures are served under /Uploads/: the seed's from data/photo, uploads from a temporary
 * folder.
 *
 * Run: StandInServer [port] (8080 by default); point the app at it with the system property
 * supermarket.server=http://127.0.0.1:PORT/
 */
public class StandInServer {

	public static final Logger LOG = Logger.getLogger("standin");
	public static final String PHOTO = "/Uploads/";

	/** One call: the decoded "json" field, the query and, for uploads, the file part. */
	public static class Call {
		public JsonObject json = new JsonObject();
		public Map<String, String> query = new HashMap<String, String>();
		public byte[] file;

		public String get(String key) {
			JsonElement value = json.get(key);
			return value == null || value.isJsonNull() ? "" : value.getAsString();
		}
	}

	public interface Endpoint {
		/** Answers a call: a JSON object, or a String for a page. */
		Object answer(Call call);
	}

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	final File dataDir;
	final File uploadDir;
	final JsonObject data;

	public StandInServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.data = JsonParser.parseString(new String(
				Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		this.uploadDir = Files.createTempDirectory("standin-uploads").toFile();
		new Accounts(this);
		new Coupons(this);
		new Tasks(this);
		new Start(this);
		new Markets(this);
		new Members(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				LOG.warning("failed: " + exchange.getRequestURI() + " " + e);
				reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	public void start() {
		http.start();
		LOG.info("listening on http://127.0.0.1:" + port() + "/");
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL for the app's setting supermarket.server. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	void on(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new StandInServer(port, new File("stubs/server/data")).start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int photo = path.indexOf(PHOTO);
		if (photo >= 0) {
			String name = path.substring(photo + PHOTO.length());
			LOG.info(PHOTO + name);
			File file = new File(uploadDir, name);
			if (!file.isFile()) {
				file = new File(new File(dataDir, "photo"), name);
			}
			if (name.contains("..") || !file.isFile()) {
				reply(exchange, 404, "text/plain", new byte[0]);
			} else {
				// Sent as plain bytes: on the JVM that hosts the app, URL.getContent() turns an image/*
				// reply into an AWT image source instead of the stream that Android gives.
				reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			}
			return;
		}
		String name = "";
		for (String segment : path.split("/")) {
			if (!segment.isEmpty()) {
				name = segment;
			}
		}
		Call call = new Call();
		call.query = form(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String json = null;
		if (type != null && type.startsWith("multipart/form-data")) {
			json = multipart(body, type.substring(type.indexOf("boundary=") + 9), call);
		} else {
			json = form(new String(body, StandardCharsets.UTF_8)).get("json");
		}
		if (json != null && !json.trim().isEmpty()) {
			call.json = JsonParser.parseString(json).getAsJsonObject();
		}
		Endpoint endpoint = endpoints.get(name);
		LOG.info(name + " " + call.json + (call.query.isEmpty() ? "" : " " + call.query));
		if (endpoint == null) {
			reply(exchange, 404, "application/json", fail("no such call: " + name).toString()
					.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object answer;
		synchronized (this) {
			answer = endpoint.answer(call);
		}
		boolean page = answer instanceof String;
		reply(exchange, 200, page ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
				answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(String body) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		if (body != null) {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return fields;
	}

	/** Splits a multipart body: keeps the file part in call.file, returns the "json" field. */
	private static String multipart(byte[] body, String boundary, Call call) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String json = null;
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
			if (headers.contains("filename=")) {
				call.file = content.getBytes(StandardCharsets.ISO_8859_1);
			} else if (headers.contains("name=\"json\"")) {
				json = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
		}
		return json;
	}

	/** Keeps an uploaded picture; answers its path under the photo path. */
	String keep(byte[] picture, String prefix) throws IOException {
		String name = prefix + "_" + System.nanoTime() + ".jpg";
		Files.write(new File(uploadDir, name).toPath(), picture);
		return name;
	}

	// ----- replies and data

	static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("error", "0");
		return reply;
	}

	static JsonObject fail(String description) {
		JsonObject reply = new JsonObject();
		reply.addProperty("error", "1");
		reply.addProperty("description", description);
		return reply;
	}

	JsonArray list(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	/** The first object of the list whose field has the value, or null. */
	JsonObject find(String key, String field, String value) {
		for (JsonElement element : list(key)) {
			JsonObject object = element.getAsJsonObject();
			if (object.has(field) && object.get(field).getAsString().equals(value)) {
				return object;
			}
		}
		return null;
	}

	/** The next id of a list: one more than the largest numeric id field. */
	String nextId(String key, String field) {
		int max = 0;
		for (JsonElement element : list(key)) {
			max = Math.max(max, element.getAsJsonObject().get(field).getAsInt());
		}
		return String.valueOf(max + 1);
	}
}
