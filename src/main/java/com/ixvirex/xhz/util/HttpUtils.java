/*
 * Performs HTTP GET requests and reads response bodies as UTF-8 text, reporting any failure as
 * "-1".
 */
package com.ixvirex.xhz.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * GET请求，返回服务器的内容，失败返回"-1"
	 */
	public static String getStringFromServerByGet(String url) {
		try {
			return readBody((HttpURLConnection) new URL(url).openConnection());
		} catch (Exception e) {
			return "-1";
		}
	}

	static String readBody(HttpURLConnection con) throws IOException {
		// Any status other than 200 becomes an IOException, so callers that catch exceptions
		// report it as "-1" just like a network error.
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + con.getResponseCode());
		}
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		in.close();
		// The whole body is buffered in memory and decoded as UTF-8 whatever charset the server
		// declares.
		return out.toString("UTF-8");
	}
}
