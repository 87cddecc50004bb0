/*
 * Replacement of the app's backend for local runs and tests (not the real service).
 * Ends a method with a failure reply: code "1" (error) or "-1" (missing or superseded token),
 * a Chinese message, and the result the app's parser still reads on failure ("" if none).
 */
package com.belrenix.server;

public class Fail extends RuntimeException {

	public final String code;
	public final Object result;

	public Fail(String code, String msg) {
		this(code, msg, "");
	}

	public Fail(String code, String msg, Object result) {
		super(msg);
		this.code = code;
		this.result = result;
	}
}
