/*
 * Sends a form-encoded POST and returns the response body as text, or "-1" on any exception,
 * including the non-200 status raised by HttpUtils.readBody.
 */
package com.ixvirex.xhz.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyHttpRequest {

	/**
	 * 以表单方式POST请求，返回服务器的内容，失败返回"-1"
	 */
	public static String getHttpPost(String url, List<BasicNameValuePair> params) {
		try {
			StringBuilder sb = new StringBuilder();
			for (BasicNameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Names and values are URL-encoded as UTF-8 and a null value is sent as empty, so
				// the pairs ("uid","7") and ("note","a b") become uid=7&note=a+b; an empty list
				// sends an empty body.
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return HttpUtils.readBody(con);
		} catch (Exception e) {
			return "-1";
		}
	}
}
