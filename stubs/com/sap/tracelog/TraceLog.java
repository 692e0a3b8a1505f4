package com.sap.tracelog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in of the host's API (not the host): the tracing agent's trace channels, logged through
 * java.util.logging.
 */
public class TraceLog {
	/** The channel of method scopes. */
	public static final TraceLog M = new TraceLog(Logger.getLogger("com.sap.tracelog.M"));

	final Logger logger;

	private TraceLog(Logger logger) {
		this.logger = logger;
	}

	public boolean wouldTrace() {
		return logger.isLoggable(Level.FINE);
	}

	/** Opens a traced scope; the caller closes it. */
	public Scope.Scoper scope(String name) {
		logger.fine("enter " + name);
		return new Scope.Scoper(this, name);
	}
}
