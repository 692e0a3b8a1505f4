package com.sap.connectivity.cs.logging;

import java.util.logging.Level;

/**
 * Stand-in of the host's API (not the host): a logger that hands on to java.util.logging.
 */
public class Logger {
	private final java.util.logging.Logger logger;

	Logger(java.util.logging.Logger logger) {
		this.logger = logger;
	}

	public boolean wouldTrace(TraceLevel level) {
		return logger.isLoggable(level.level);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void throwing(Throwable t) {
		logger.log(Level.FINE, "throwing", t);
	}
}
