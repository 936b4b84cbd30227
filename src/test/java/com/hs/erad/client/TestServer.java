package com.hs.erad.client;

import com.hs.util.DateTimeUtilities;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP server on 127.0.0.1 for the tests: it answers each path with the text set for it
 * (404 for any other) and records every request's path and raw query.
 */
public class TestServer {
	private final HttpServer server;
	private final Map<String, String> pages = Collections.synchronizedMap(new HashMap<>());
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	public TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Sets the text of a path; null makes it answer 404. */
	public void page(String path, String text) {
		if (text == null)
			pages.remove(path);
		else
			pages.put(path, text);
	}

	/** Serves a text file of the test resources under replies/. */
	public void reply(String path, String resource) throws IOException {
		page(path, resource(resource));
	}

	/** A reply text of the test resources, with {TODAY} and {TOMORROW} as wire dates. */
	public static String resource(String name) throws IOException {
		try (InputStream in = TestServer.class.getResourceAsStream("/replies/" + name)) {
			long now = System.currentTimeMillis();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8)
					.replace("{TODAY}", DateTimeUtilities.formatDate(now))
					.replace("{TOMORROW}", DateTimeUtilities.formatDate(DateTimeUtilities.addDays(now, 1)));
		}
	}

	/** The requests made of a path, each as its raw query. */
	public List<String> queries(String path) {
		List<String> found = new ArrayList<>();
		synchronized (requests) {
			for (String r : requests) {
				if (r.equals(path) || r.startsWith(path + "?"))
					found.add(r.substring(path.length()));
			}
		}
		return found;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath().substring(1);
		String query = ex.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		String text = pages.get(path);
		byte[] body = (text == null ? "not found" : text).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(text == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
