// Stand-in for xUtils 2's HttpException: the failure HttpUtils hands to RequestCallBack.onFailure; its message names the HTTP status code where there was one. (stubs/, see README)
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
