// Stand-in for xUtils 2's HttpException: the failure HttpUtils hands to RequestCallBack.onFailure, with the HTTP status code (0 when there was none). (stubs/, see README)
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(String message) {
		this(0, message, null);
	}

	public HttpException(int exceptionCode, String message) {
		this(exceptionCode, message, null);
	}

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
