// Stand-in for the JCDecaux v1 bike-share API and the Google geocoder: a small local HTTP server.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the JCDecaux v1 bike-share API (under /vls/v1/, gzip bodies) and the Google geocoder
 * (under /geocode/, plain JSON), answering on localhost from the data files bike_contracts.json and
 * addresses.json of stubs/standin/, read from the working directory (the repo root) on each request.
 */
public class StandInServer {

	private static final String DATA = "stubs/standin/";
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static HttpServer server;

	/**
	 * Starts the server once on localhost:port; later calls do nothing. A port already bound is left to the copy of
	 * this server that another class loader (a second Robolectric sandbox) started in the same process.
	 */
	public static synchronized void start(int port) {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/vls/v1/", StandInServer::bikes);
		server.createContext("/geocode/", StandInServer::geocode);
		server.start();
	}

	/** contracts, stations?contract=X, stations/{number}?contract=X. */
	private static void bikes(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/vls/v1/".length());
		String contract = param(exchange, "contract");
		String number = path.startsWith("stations/") ? path.substring("stations/".length()) : null;
		JsonNode body = null;
		if (path.equals("contracts")) {
			ArrayNode contracts = MAPPER.createArrayNode();
			for (JsonNode c : MAPPER.readTree(new File(DATA + "bike_contracts.json")))
				contracts.add(((ObjectNode) c.deepCopy()).without("stations"));
			body = contracts;
		} else if (path.equals("stations") || number != null) {
			for (JsonNode c : MAPPER.readTree(new File(DATA + "bike_contracts.json"))) {
				if (!c.get("name").asText().equals(contract))
					continue;
				ArrayNode stations = MAPPER.createArrayNode();
				for (JsonNode s : c.get("stations"))
					if (number == null || s.get("number").asText().equals(number))
						stations.add(station((ObjectNode) s.deepCopy(), contract));
				body = number == null ? stations : stations.get(0);
			}
		}
		int status = 200;
		if (body == null) {
			status = 404;
			body = MAPPER.createObjectNode().put("error", "Not found: " + exchange.getRequestURI());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			MAPPER.writeValue(gzip, body);
		}
		exchange.getResponseHeaders().add("Content-Encoding", "gzip");
		send(exchange, status, bytes.toByteArray());
	}

	/** A station as the API gives it: numbered name, its contract and the time of the request. */
	private static ObjectNode station(ObjectNode station, String contract) {
		station.put("name", String.format("%05d - %s", station.get("number").asInt(), station.get("name").asText()));
		station.put("contract_name", contract);
		// In this stub, last_update is the time of the request, unlike the JCDecaux API, where it
		// is when the station last reported.
		station.put("last_update", System.currentTimeMillis());
		return station;
	}

	/** json?address=...: the addresses holding every word of the query, accents and case aside. */
	private static void geocode(HttpExchange exchange) throws IOException {
		// A missing or empty address gives the single word "", which every text contains, so every
		// address matches in this stub; the Google geocoder answers INVALID_REQUEST instead.
		String[] words = fold(param(exchange, "address")).split("[\\s,]+");
		ArrayNode results = MAPPER.createArrayNode();
		for (JsonNode address : MAPPER.readTree(new File(DATA + "addresses.json"))) {
			String text = fold(address.get("formatted_address").asText());
			boolean all = true;
			// Words match as plain substrings, so "rue" also matches inside "ruelle"; the Google
			// geocoder matches loosely and ranks its results.
			for (String word : words)
				all &= text.contains(word);
			if (all)
				results.add(address);
		}
		ObjectNode body = MAPPER.createObjectNode();
		body.set("results", results);
		body.put("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
		send(exchange, 200, MAPPER.writeValueAsBytes(body));
	}

	private static String fold(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	private static String param(HttpExchange exchange, String name) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		return "";
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
