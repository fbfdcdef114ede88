// Stand-in for the game's servers (config server and its backup, ad-config and promo-resource server,
// reward server): one HTTP server on loopback that serves the files under stubs/server/files and
// records every request it is sent. Like a real reward server it rewards a package once: a
// /reward/confirm for a package it has already confirmed gets an empty reply (the client sees no
// answer). Start: main(port) (default: system property doodle.server.port, else 8787); tests use
// start(port)/stop().
package server;

import com.brirelin.findthedoodle2.AndroidSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
	/** The files: config.json (config server), adconfig.json (ad server), icons/ (promo resources). */
	public static final Path FILES = Paths.get("stubs", "server", "files");

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	private final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	private final Set<String> confirmed = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : AndroidSettings.getServerPort();
		new StubServer().start(port);
		System.out.println("stub server on http://127.0.0.1:" + port + "/ (files " + FILES.toAbsolutePath() + ")");
	}

	/** Starts on 127.0.0.1; port 0 picks a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Requests so far ("/path?query"), oldest first. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** Answers the path with this body instead of its file ("" = an empty reply); null restores the file. */
	public void setReply(String path, String body) {
		if (body == null) {
			replies.remove(path);
		} else {
			replies.put(path, body);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		synchronized (this) {
			requests.add(query == null ? path : path + "?" + query);
		}
		byte[] body = replies.containsKey(path) ? replies.get(path).getBytes(StandardCharsets.UTF_8) : fileFor(path, query);
		if (path.equals("/reward/confirm") && body != null && !confirmed.add(String.valueOf(query).replaceAll("^(.*&)?pkg=([^&]*).*$", "$2"))) {
			body = new byte[0];
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	private static byte[] fileFor(String path, String query) throws IOException {
		if (path.matches("(/backup)?/config/.*")) {
			return read("config.json");
		}
		if (path.startsWith("/ad/adconfig/")) {
			return read("adconfig.json");
		}
		if (path.startsWith("/ad/resource/") && query != null && query.startsWith("resId=")) {
			return read("icons/" + Paths.get(query.substring(6)).getFileName());
		}
		if (path.startsWith("/reward/")) {
			return "ok".getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	private static byte[] read(String name) throws IOException {
		Path file = FILES.resolve(name);
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}
}
