/*
 * Both request forms turn their body into bytes and share post. post sends the body with a fixed
 * length, reads the whole reply as UTF-8 text and parses it. Any exception, including an HTTP
 * error status or a reply that is not a JSON object, is logged and turned into null.
 */
package com.quabeza.network;

import android.util.Log;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one request to the server and returns its reply parsed as a JSON object, or null on any
 * failure. Called off the main thread by NetworkHandler.
 */
public class NetworkConnect {
	private static NetworkConnect instance;

	/**
	 * Created on first use; synchronized so concurrent first calls still share one instance.
	 */
	public static synchronized NetworkConnect getInstance() {
		if (instance == null) {
			instance = new NetworkConnect();
		}
		return instance;
	}

	public JSONObject makehttpRequest(String url, MultipartEntity entity) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The entity is written to memory so its byte length is known for fixed-length
			// streaming; its content type carries the multipart boundary.
			entity.writeTo(body);
			return post(url, entity.getContentType().getValue(), body.toByteArray());
		} catch (Exception e) {
			Log.e("NetworkConnect", "Exception=" + e.toString());
			return null;
		}
	}

	public JSONObject makehttpRequest(String url, JSONObject json) {
		try {
			return post(url, "application/json; charset=UTF-8", json.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e("NetworkConnect", "Exception=" + e.toString());
			return null;
		}
	}

	private JSONObject post(String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Content-Type", contentType);
			// Declaring the length sends the body without chunking, so exactly body.length bytes
			// must follow.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// getInputStream throws for an HTTP error status, which reaches the callers' catch and
			// becomes null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				reply.append(line).append('\n');
			}
			reader.close();
			// Lines are rejoined with '\n'; a reply that is not a single JSON object throws
			// JSONException.
			return new JSONObject(reply.toString());
		} finally {
			// disconnect runs whether the request succeeded or threw.
			connection.disconnect();
		}
	}
}
