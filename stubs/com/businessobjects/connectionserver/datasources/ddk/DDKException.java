package com.businessobjects.connectionserver.datasources.ddk;

import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ErrorID;

/**
 * Stand-in of the host's API (not the host): the error a driver throws to the host.
 */
public class DDKException extends CSException {
	private static final long serialVersionUID = 1L;

	public DDKException(ErrorID id, String message, Throwable cause) {
		super(id, message, cause);
	}
}
