// Stand-in for xUtils 2's HttpHandler: one request run on a background thread with HttpURLConnection;
// callbacks are posted to the main looper, and cancel() stops the transfer and any further callbacks. (stubs/, see README)
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> {

	/** GET bodies kept by url: { expiry time in ms (Long), body (String) }. */
	private static final Map<String, Object[]> GET_CACHE = new HashMap<String, Object[]>();
	private static final long PROGRESS_INTERVAL_MS = 200;

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final File target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final long cacheExpiry;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/**
	 * target null: the body is read as a String (T is String); otherwise it is written to target
	 * (T is File). cacheExpiry > 0 lets a GET answer from a body fetched less than that many ms ago.
	 */
	public HttpHandler(HttpRequest.HttpMethod method, String url, File target, boolean autoResume,
			boolean autoRename, long cacheExpiry, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.cacheExpiry = cacheExpiry;
		this.callBack = callBack;
	}

	public void start() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		}, "xUtils-http");
		thread.setDaemon(true);
		thread.start();
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private void execute() {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		try {
			String cached = cachedBody();
			if (cached != null) {
				succeed(cached, 200);
				return;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			if (cancelled) {
				return;
			}
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			long existing = 0;
			if (target != null && autoResume && target.isFile() && target.length() > 0) {
				existing = target.length();
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
				conn.setDoOutput(true);
				conn.getOutputStream().close();
			}
			int code = conn.getResponseCode();
			if (target != null && existing > 0 && code == 416) {
				// The range starts at the end of the file: it is already complete.
				succeed(renamed(conn), code);
				return;
			}
			if (code >= 300) {
				throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
			}
			if (target == null) {
				String body = readString(conn);
				if (cacheExpiry > 0 && method == HttpRequest.HttpMethod.GET) {
					synchronized (GET_CACHE) {
						GET_CACHE.put(url, new Object[] { System.currentTimeMillis() + cacheExpiry, body });
					}
				}
				succeed(body, code);
			} else {
				readFile(conn, code == HttpURLConnection.HTTP_PARTIAL ? existing : 0);
				succeed(renamed(conn), code);
			}
		} catch (HttpException e) {
			fail(e);
		} catch (IOException | RuntimeException e) {
			fail(new HttpException(e.getMessage() != null ? e.getMessage() : e.toString(), e));
		} finally {
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String cachedBody() {
		if (target != null || cacheExpiry <= 0 || method != HttpRequest.HttpMethod.GET) {
			return null;
		}
		synchronized (GET_CACHE) {
			Object[] entry = GET_CACHE.get(url);
			if (entry == null) {
				return null;
			}
			if ((Long) entry[0] < System.currentTimeMillis()) {
				GET_CACHE.remove(url);
				return null;
			}
			return (String) entry[1];
		}
	}

	private String readString(HttpURLConnection conn) throws IOException {
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null) {
			Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type);
			if (m.find()) {
				charset = m.group(1);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(conn, out, 0);
		return new String(out.toByteArray(), charset);
	}

	private void readFile(HttpURLConnection conn, long existing) throws IOException {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(target, existing > 0);
		try {
			copy(conn, out, existing);
		} finally {
			out.close();
		}
	}

	/** Copies the body, posting onLoading at most every PROGRESS_INTERVAL_MS and once at the end. */
	private void copy(HttpURLConnection conn, OutputStream out, long existing) throws IOException {
		long length = conn.getContentLengthLong();
		final long total = length < 0 ? -1 : existing + length;
		long current = existing;
		long lastPost = 0;
		InputStream in = conn.getInputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (cancelled) {
					throw new IOException("cancelled");
				}
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - lastPost >= PROGRESS_INTERVAL_MS) {
					lastPost = now;
					postLoading(total, current);
				}
			}
		} finally {
			in.close();
		}
		postLoading(total, current);
	}

	/** With autoRename, the file takes the server's name (Content-Disposition, else the url's last path segment). */
	private File renamed(HttpURLConnection conn) {
		if (!autoRename) {
			return target;
		}
		String name = null;
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null) {
			Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(disposition);
			if (m.find()) {
				name = m.group(1).trim();
			}
		}
		if (name == null) {
			String path = conn.getURL().getPath();
			name = path.substring(path.lastIndexOf('/') + 1);
		}
		name = new File(name).getName();
		if (name.length() == 0 || name.equals(target.getName())) {
			return target;
		}
		File renamed = new File(target.getAbsoluteFile().getParentFile(), name);
		return target.renameTo(renamed) ? renamed : target;
	}

	@SuppressWarnings("unchecked")
	private void succeed(Object result, int code) {
		final ResponseInfo<T> info = new ResponseInfo<T>((T) result, code);
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void fail(final HttpException e) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}

	private void postLoading(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	/** Runs r on the main thread unless the request has been cancelled by then. */
	private void post(final Runnable r) {
		if (cancelled || callBack == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}
}
