/*
 * Stand-in for the wiewarm.ch API v1, for tests and tries on this machine. It serves the baths of a
 * JSON data file (stubs/baeder.json) on 127.0.0.1:
 *   GET /api/v1/bad.json/{id}      that bath's full record, 404 for an unknown id
 *   GET /api/v1/bad.json?search=q  short records of the baths whose badname or ort contains q
 *   GET /pictures/...              the placeholder picture stubs/picture.png
 * Run: java -cp <android-all jar, for org.json> stubs/WieWarmApi.java PORT DATAFILE
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WieWarmApi {

	private static final String BAD = "/api/v1/bad.json";

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		File data = new File(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BAD, exchange -> {
			try {
				String address = "http://127.0.0.1:" + server.getAddress().getPort();
				answer(exchange, data, address);
			} catch (JSONException e) {
				send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/pictures/",
				exchange -> send(exchange, 200, Files.readAllBytes(new File(data.getParentFile(), "picture.png").toPath())));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File data, String address) throws IOException, JSONException {
		JSONArray baeder = new JSONArray(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		String id = exchange.getRequestURI().getPath().substring(BAD.length());
		String query = exchange.getRequestURI().getRawQuery();
		if (id.isEmpty() && query != null && query.startsWith("search=")) {
			String search = URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8).toLowerCase();
			JSONArray found = new JSONArray();
			for (int i = 0; i < baeder.length(); i++) {
				JSONObject bad = baeder.getJSONObject(i);
				if (bad.getString("badname").toLowerCase().contains(search)
						|| bad.getString("ort").toLowerCase().contains(search)) {
					found.put(new JSONObject(bad, new String[] { "id", "badname", "ort", "becken" }));
				}
			}
			send(exchange, 200, found.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (int i = 0; i < baeder.length(); i++) {
			JSONObject bad = baeder.getJSONObject(i);
			if (id.equals("/" + bad.getInt("id"))) {
				JSONArray pictures = bad.getJSONArray("pictures");
				for (int p = 0; p < pictures.length(); p++) {
					pictures.getJSONObject(p).put("url", address + pictures.getJSONObject(p).getString("url"));
				}
				send(exchange, 200, bad.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		send(exchange, 404, new byte[0]);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
