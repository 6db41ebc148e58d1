// Stand-in for xUtils 2's ResponseInfo: what RequestCallBack.onSuccess receives (result, HTTP status code). (stubs/, see README)
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		return "ResponseInfo{statusCode=" + statusCode + ", result=" + result + "}";
	}
}
