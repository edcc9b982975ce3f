// Stand-in for the notification service, which can't be had here: a small HTTP server on loopback that
// answers the client's calls (time, notification, popup) from its own data file, as a Java-serialized
// HashMap<String, String>. Run: mvn -q compile exec:java -Dexec.mainClass=com.nornelin.notificationservice.NotificationServiceStub -Dexec.args="18080"
package com.nornelin.notificationservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NotificationServiceStub {

	public static final String DATA_FILE = "stubs/notification-service.properties";
	static final String[] FIELDS = {"title", "message", "is_on", "time", "url", "package_check", "activity_name"};

	private final Properties data = new Properties();
	private final HttpServer server;

	public NotificationServiceStub(int port, String dataFile) throws IOException {
		InputStream in = new FileInputStream(dataFile);
		try {
			data.load(in);
		} finally {
			in.close();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/NotificationService/NotificationClientInteraction", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : (raw == null ? "" : raw).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(answer(query.get("appName"), query.get("callName"), query.get("id")));
				out.close();
				exchange.sendResponseHeaders(200, bytes.size());
				OutputStream body = exchange.getResponseBody();
				body.write(bytes.toByteArray());
				body.close();
			}
		});
		server.start();
	}

	/**
	 * time: the app's hour; notification and popup: the entry with the asked id, or the next one
	 * after it; anything else, or nothing to give, an empty map.
	 */
	HashMap<String, String> answer(String app, String call, String idParam) {
		HashMap<String, String> map = new HashMap<String, String>();
		if ("time".equals(call)) {
			if (data.getProperty(app + ".time") != null) {
				map.put("time", data.getProperty(app + ".time"));
			}
		} else if ("notification".equals(call) || "popup".equals(call)) {
			int asked;
			try {
				asked = Integer.parseInt(idParam);
			} catch (NumberFormatException e) {
				asked = 1;
			}
			String prefix = app + "." + call + ".";
			int found = -1;
			for (String key : data.stringPropertyNames()) {
				if (key.startsWith(prefix) && key.endsWith(".title")) {
					int id = Integer.parseInt(key.substring(prefix.length(), key.length() - ".title".length()));
					if (id >= asked && (found < 0 || id < found)) {
						found = id;
					}
				}
			}
			if (found >= 0) {
				for (String field : FIELDS) {
					map.put(field, data.getProperty(prefix + found + "." + field, ""));
				}
				map.put("id", String.valueOf(found));
			}
		}
		return map;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		new NotificationServiceStub(port, args.length > 1 ? args[1] : DATA_FILE);
		System.out.println("Notification service stand-in on http://127.0.0.1:" + port + "/NotificationService/");
	}
}
