/*
 * Unchecked exception carrying an optional message about network connection failures.
 */
package com.example.lib;

public class NetWorkConnectionException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	public NetWorkConnectionException(String detailedMessage) {
		super(detailedMessage);
	}

	public NetWorkConnectionException() {
		super();
	}

}
