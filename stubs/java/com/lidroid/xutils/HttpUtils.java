// Stand-in for xUtils 2's HttpUtils: send (body as String) and download (body to a file), each run by an HttpHandler
// on a background thread with callbacks on the main thread. (stubs/, see README)
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	/**
	 * This starts at 0, so nothing is cached here; xUtils 2 starts at its 60-second default.
	 */
	private long currentHttpCacheExpiry;

	/** GET bodies fetched by this HttpUtils are reused for this many ms (0: never). */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		this.currentHttpCacheExpiry = currRequestExpiry;
		return this;
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		HttpHandler<String> handler = new HttpHandler<String>(method, url, null, false, false,
				currentHttpCacheExpiry, callBack);
		handler.start();
		return handler;
	}

	/**
	 * autoResume: an existing file at target is continued with a Range request. autoRename: when done, the file
	 * takes the server's file name in target's folder; onSuccess's result is the final file.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, new File(target),
				autoResume, autoRename, 0, callBack);
		handler.start();
		return handler;
	}
}
