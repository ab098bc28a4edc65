/*
 * Sends one JSON body to the single shared interface URL by HTTP POST and returns the reply text;
 * both the body and the reply use UTF-8.
 */
package com.torbelor.mobileclient6995.netUtils;

import android.content.Context;

import com.torbelor.mobileclient6995.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 公用接口的HTTP请求
 */
public class NetWorkHttpClient {

	/**
	 * POST请求体到公用接口地址，返回响应体
	 */
	public static String httpPostRequestStr(Context context, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.Urls.MUTUAL_INTERFACE_URL).openConnection();
		try {
			conn.setConnectTimeout(Config.CONNECT_TIMEOUT);
			conn.setReadTimeout(Config.READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// Writing and closing the body stream completes the request before the response code
			// is read.
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Any status other than 200 becomes an IOException, so callers see it as a failure,
			// just like a timeout.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, so the connection is always released.
			conn.disconnect();
		}
	}
}
