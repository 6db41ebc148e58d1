// Stand-in for xUtils 2's HttpRequest: only its HttpMethod enum, which HttpUtils.send takes. (stubs/, see README)
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD
	}
}
