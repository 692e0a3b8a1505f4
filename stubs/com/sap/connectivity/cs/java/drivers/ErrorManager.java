package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ErrorID;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): makes the host's errors and keeps the errors and
 * warnings recorded for the host to read.
 */
public class ErrorManager implements com.businessobjects.connectionserver.datasources.ddk.ErrorManager {
	public final List<DDKException> errors = new ArrayList<DDKException>();
	public final List<String> warnings = new ArrayList<String>();

	/** The database's own message, behind its SQLState. */
	public DDKException getError(SQLException e) {
		return new DDKException(ErrorID.E_DRIVER_MSG, "[" + e.getSQLState() + "] " + e.getMessage(), e);
	}

	/** The texts given are joined behind the id; a Throwable given is the cause. */
	public DDKException getError(ErrorID id, Object... details) {
		StringBuilder message = new StringBuilder(id.name());
		Throwable cause = null;
		for (Object detail : details) {
			if (detail instanceof Throwable)
				cause = (Throwable) detail;
			message.append(": ").append(detail instanceof Throwable ? ((Throwable) detail).getMessage() : detail);
		}
		return new DDKException(id, message.toString(), cause);
	}

	public DDKException getError(CSException e) {
		return e instanceof DDKException ? (DDKException) e : new DDKException(e.ID(), e.getMessage(), e);
	}

	public void addError(DDKException error) {
		errors.add(error);
	}

	public void addWarning(String warning) {
		warnings.add(warning);
	}
}
