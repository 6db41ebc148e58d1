/*
 * Blocking HTTP calls that parse a JSON object reply into a Map with Jackson. Both get and upload
 * go through read, which rejects any status but 200 and decodes the body as UTF-8. get passes that
 * IOException on to the caller, while upload catches it and returns null. Each call opens and
 * disconnects its own connection.
 */
package com.weltefen.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 同步的HTTP请求（在后台线程中调用）：GET 读取 JSON 回复，multipart 上传文件。
 */
public class HttpUtil {

	/**
	 * GET url，把回复的 JSON 对象读成 Map。
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			return new ObjectMapper().readValue(read(conn), Map.class);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 以 multipart/form-data 上传文件（每个文件一个 part），TRANSKEY 放在查询串里。
	 * 返回服务器的回复（FIDS 为文件id列表）；上传失败时返回 null。
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> upload(String url, String transkey, byte[][] files) {
		// A random UUID with its dashes removed makes the part separator unlikely to appear inside
		// the image bytes.
		String boundary = "----weltefen" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			if (transkey != null && !transkey.equals("")) {
				url += (url.contains("?") ? "&" : "?") + "TRANSKEY=" + URLEncoder.encode(transkey, "UTF-8");
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (int i = 0; i < files.length; i++) {
				// Every part uses the same field name and carries its index in the file name, so
				// three files go out as file0.jpg, file1.jpg and file2.jpg.
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"files\"; filename=\"file" + i + ".jpg\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(files[i]);
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return new ObjectMapper().readValue(read(conn), Map.class);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " from " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			// Copies the body in 8 KB chunks and decodes it only at the end, so a multi-byte UTF-8
			// character split across two chunks stays whole.
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
