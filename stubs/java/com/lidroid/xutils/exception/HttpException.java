// Stand-in for xUtils' HttpException (HTTP library): a failed request (HTTP status >= 400 or I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
