package com.obvavia.opera.net;

import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests: a GET, or a POST when an entity is given, with basic authentication when
 * a user is given.
 */
public class HttpClient {

	/**
	 * Returns the status under "STATUSCODE" and the body under "RESPONSE".
	 */
	public Bundle execute(String url, String entity, String user, String password)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (user != null) {
				connection.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString((user + ":" + password).getBytes("UTF-8"),
								Base64.NO_WRAP));
			}
			if (entity != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(entity.getBytes("UTF-8"));
				out.close();
			}
			Bundle result = new Bundle();
			int status = connection.getResponseCode();
			result.putInt("STATUSCODE", status);
			InputStream in = status < 400 ? connection.getInputStream() : connection
					.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				in.close();
			}
			result.putString("RESPONSE", body.toString("UTF-8"));
			return result;
		} finally {
			connection.disconnect();
		}
	}

}
