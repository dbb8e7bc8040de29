/*
 * REPLACEMENT for the tag server, which can't be had here. It keeps each user's tags in memory and
 * prints each tag that it keeps. It takes the form that TagTask posts (userId, name, type, value)
 * and answers {"status":true}, or refuses with {"status":false,"errorMessage":"..."}.
 * Run it alone from the project's folder with: java stubs/tagserver/TagServer.java [port]
 * The port is 8089 by default, as in dalrodex.properties. The tests start it in their own process.
 */
package tagserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TagServer implements HttpHandler {
	/** Each user's tags: user id to tag name to value. */
	public final Map<String, Map<String, String>> tags = new ConcurrentHashMap<>();
	private final HttpServer mServer;

	public TagServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/tags", this);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		new TagServer(port);
		System.out.println("tag server on http://localhost:" + port + "/tags");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String error = refusal(form);
		if (error == null) {
			tags.computeIfAbsent(form.get("userId"), id -> new ConcurrentHashMap<>()).put(form.get("name"),
					form.get("value"));
			System.out.println("tag kept: " + form.get("userId") + " " + form.get("name") + "=" + form.get("value"));
		}
		byte[] answer = (error == null ? "{\"status\":true}" : "{\"status\":false,\"errorMessage\":\"" + error + "\"}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(error == null ? 200 : 400, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** @return why the form is refused, or null when it is kept. */
	private static String refusal(Map<String, String> form) {
		if (isEmpty(form.get("userId"))) {
			return "no user id";
		}
		if (isEmpty(form.get("name"))) {
			return "no tag name";
		}
		if (!"BOOL".equals(form.get("type"))) {
			return "unknown tag type";
		}
		if (!"true".equals(form.get("value")) && !"false".equals(form.get("value"))) {
			return "a BOOL tag needs true or false";
		}
		return null;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
