/*
 * Each call opens one HttpURLConnection, writes an optional form body, reads the whole answer into
 * memory and disconnects. A response of any status is returned, so callers check the code
 * themselves.
 */
package com.jalsafen.perksdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the SDK's server. Bodies are form bodies ("a=1&b=2"); an IO failure gives null.
 */
public class WebService {

	public static WebServiceResponse getAPIResponse(String url) {
		return callAPI("GET", url, null);
	}

	public static WebServiceResponse postAPIResponse(String url, String body) {
		return callAPI("POST", url, body);
	}

	public static WebServiceResponse putAPIResponse(String url, String body) {
		return callAPI("PUT", url, body);
	}

	private static WebServiceResponse callAPI(String method, String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// Only POST and PUT pass a body; GET sends none and sets no content type.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			WebServiceResponse response = new WebServiceResponse();
			response.responseStatusCode = connection.getResponseCode();
			// Statuses of 400 and above carry their text on the error stream, which may be null;
			// the body is then an empty string.
			InputStream in = response.responseStatusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			if (in != null) {
				byte[] data = new byte[8192];
				int nRead;
				while ((nRead = in.read(data)) != -1) {
					buffer.write(data, 0, nRead);
				}
				in.close();
			}
			response.responseString = buffer.toString("UTF-8");
			return response;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after both success and failure, once the body is already in memory.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
