package com.sap.connectivity.foundation.api;

/**
 * Stand-in of the host's API (not the host): the host's checked error, carrying an ErrorID.
 */
public class CSException extends Exception {
	private final ErrorID id;

	public CSException(ErrorID id, String message, Throwable cause) {
		super(message, cause);
		this.id = id;
	}

	public ErrorID ID() {
		return id;
	}
}
