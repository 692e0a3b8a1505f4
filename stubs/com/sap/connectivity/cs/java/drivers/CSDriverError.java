package com.sap.connectivity.cs.java.drivers;

import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ErrorID;
import com.sap.connectivity.foundation.api.Status;

/**
 * Stand-in of the host's API (not the host): an error raised inside a driver, with its severity.
 */
public class CSDriverError extends CSException {
	private static final long serialVersionUID = 1L;

	public final Status status;

	public CSDriverError(Status status, ErrorID id, Throwable cause) {
		super(id, cause.getMessage(), cause);
		this.status = status;
	}
}
