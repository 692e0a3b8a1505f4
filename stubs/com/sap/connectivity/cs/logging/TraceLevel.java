package com.sap.connectivity.cs.logging;

import java.util.logging.Level;

/**
 * Stand-in of the host's API (not the host): trace levels, mapped to java.util.logging levels.
 */
public enum TraceLevel {
	DEBUG(Level.FINE);

	final Level level;

	TraceLevel(Level level) {
		this.level = level;
	}
}
