package com.sap.connectivity.cs.logging;

/**
 * Stand-in of the host's API (not the host): hands out loggers backed by java.util.logging.
 */
public class LogManager {
	/** The name parts are joined with dots into one java.util.logging logger name. */
	public static Logger getLogger(String... names) {
		return new Logger(java.util.logging.Logger.getLogger(String.join(".", names)));
	}
}
