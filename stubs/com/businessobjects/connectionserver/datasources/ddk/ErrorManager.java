package com.businessobjects.connectionserver.datasources.ddk;

import java.sql.SQLException;

/**
 * Stand-in of the host's API (not the host): turns database errors into host errors and keeps
 * warnings.
 */
public interface ErrorManager {
	DDKException getError(SQLException e);

	void addWarning(String warning);
}
