// Stand-in for the rewards SDK's server, which can't be had here: a small HTTP server on loopback that
// answers the SDK's requests from its own data file (apps by api key, points by event id, countries,
// ad points) and from what it was sent (each device's status, unclaimed points, sub ids).
// Run: mvn -q compile exec:java -Dexec.mainClass=com.jalsafen.perkserver.PerkServerStub -Dexec.args="18081"
package com.jalsafen.perkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PerkServerStub {

	public static final String DATA_FILE = "stubs/perk-server.properties";

	static class Device {
		String status;
		boolean signedIn;
		int availablePoints;
		final List<Integer> unclaimed = new ArrayList<Integer>();
		final Map<String, String> subIds = new HashMap<String, String>();
	}

	private final Properties data = new Properties();
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<String, Map<String, String>> lastForms = new HashMap<String, Map<String, String>>();
	private final HttpServer server;

	public PerkServerStub(int port, String dataFile) throws IOException {
		InputStream in = new FileInputStream(dataFile);
		try {
			data.load(in);
		} finally {
			in.close();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				byte[] chunk = new byte[8192];
				for (int n; (n = in.read(chunk)) != -1; ) {
					body.write(chunk, 0, n);
				}
				String query = exchange.getRequestURI().getRawQuery();
				Map<String, String> form = parseForm(body.toString("UTF-8") + "&" + (query == null ? "" : query));
				String path = exchange.getRequestURI().getPath();
				Object[] reply;
				try {
					reply = answer(path, form);
				} catch (Exception e) {
					reply = new Object[] {400, "{\"error\": \"Bad request\"}"};
				}
				byte[] bytes = reply[1].toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return form;
	}

	/** The form of the last request to the path, as the server read it. */
	public synchronized Map<String, String> lastForm(String path) {
		return lastForms.get(path);
	}

	public void stop() {
		server.stop(0);
	}

	static Object[] error(int status, String message) throws Exception {
		return new Object[] {status, new JSONObject().put("error", message)};
	}

	static Object[] ok(JSONObject dataObject) throws Exception {
		return new Object[] {200, new JSONObject().put("data", dataObject)};
	}

	synchronized Object[] answer(String path, Map<String, String> form) throws Exception {
		lastForms.put(path, form);
		String apiKey = form.get("api_key");
		if (data.getProperty("app." + apiKey + ".name") == null) {
			return error(401, "Unknown api key");
		}
		if (path.equals("/v1/sdks/init.json")) {
			String appsaholicId = apiKey + "-" + form.get("advertising_id");
			Device device = devices.get(appsaholicId);
			if (device == null) {
				device = new Device();
				device.status = data.getProperty("app." + apiKey + ".status", "true");
				devices.put(appsaholicId, device);
			}
			JSONObject result = new JSONObject().put("appsaholic_id", appsaholicId).put("status", device.status)
					.put("countries", new JSONArray(data.getProperty("countries", "").split(",")));
			if (device.signedIn) {
				result.put("user", user(appsaholicId, device));
			}
			return ok(result);
		}
		String appsaholicId = form.get("appsaholic_id");
		if (path.startsWith("/v1/users/")) {
			appsaholicId = path.substring("/v1/users/".length(), path.length() - ".json".length());
		}
		Device device = appsaholicId != null && appsaholicId.startsWith(apiKey + "-") ? devices.get(appsaholicId) : null;
		if (device == null) {
			return error(404, "Unknown device");
		}
		if (path.equals("/v1/sdks/status.json")) {
			device.status = String.valueOf(!"true".equals(device.status));
			return ok(new JSONObject().put("status", device.status));
		} else if (path.equals("/v1/events.json")) {
			String name = data.getProperty("event." + form.get("event_id") + ".name");
			if (name == null) {
				return error(404, "Unknown event");
			}
			int points = Integer.parseInt(data.getProperty("event." + form.get("event_id") + ".points"));
			return ok(earned(device, points, "for " + name));
		} else if (path.equals("/v1/events/unclaimed.json")) {
			return ok(new JSONObject().put("unclaimed", String.valueOf(device.unclaimed.size())));
		} else if (path.equals("/v1/claims.json")) {
			for (int points : device.unclaimed) {
				device.availablePoints += points;
			}
			device.unclaimed.clear();
			return ok(new JSONObject().put("user", user(appsaholicId, device)));
		} else if (path.startsWith("/v1/users/")) {
			device.signedIn = true;
			return ok(new JSONObject().put("user", user(appsaholicId, device)));
		} else if (path.equals("/v1/offers.json")) {
			String subId = form.get("provider") + "-" + appsaholicId + "-" + (device.subIds.size() + 1);
			device.subIds.put(form.get("provider"), subId);
			return ok(new JSONObject().put("sub_id", subId));
		} else if (path.equals("/v1/ads.json")) {
			return adPoints(device, form.get("ad_source"));
		} else if (path.equals("/v1/ads/track.json")) {
			String source = data.getProperty("ad." + form.get("ad_type") + ".source");
			return source == null ? error(404, "Unknown ad type") : ok(new JSONObject().put("ad_source", source));
		} else if (path.equals("/v1/ads/end.json")) {
			return adPoints(device, form.get("ad_type"));
		}
		return error(404, "Unknown call");
	}

	Object[] adPoints(Device device, String ad) throws Exception {
		String points = data.getProperty("ad." + ad + ".points");
		return points == null ? error(404, "Unknown ad") : ok(earned(device, Integer.parseInt(points), "for an ad"));
	}

	/** Adds the points to the device's unclaimed points; the answer's points and notification text. */
	static JSONObject earned(Device device, int points, String reason) throws Exception {
		device.unclaimed.add(points);
		return new JSONObject().put("points", String.valueOf(points)).put("points_text", points + " points")
				.put("notification", new JSONObject().put("text", "You earned " + points + " points " + reason + "!"));
	}

	JSONObject user(String appsaholicId, Device device) throws Exception {
		int pending = 0;
		for (int points : device.unclaimed) {
			pending += points;
		}
		return new JSONObject().put("id", "user-" + appsaholicId).put("name", data.getProperty("user.name", ""))
				.put("available_points", String.valueOf(device.availablePoints))
				.put("pending_points", String.valueOf(pending));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
		new PerkServerStub(port, args.length > 1 ? args[1] : DATA_FILE);
		System.out.println("Rewards server stand-in on http://127.0.0.1:" + port + "/");
	}
}
