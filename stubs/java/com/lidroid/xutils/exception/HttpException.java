// Stand-in for xUtils 2, which no registry serves: only the members this app calls.
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status code, or 0 when no response came. */
public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
