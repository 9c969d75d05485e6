/*
 * Stand-in for the Taobao TOP SDK, which no reachable registry serves: only the members this
 * project calls.
 */
package com.taobao.api;

/** Thrown when the TOP server can't be reached. */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(Throwable cause) {
		super(cause);
	}

}
