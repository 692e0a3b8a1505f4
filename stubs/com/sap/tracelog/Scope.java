package com.sap.tracelog;

/**
 * Stand-in of the host's API (not the host): traced scopes.
 */
public class Scope {
	/** One open scope; close() traces its end and duration. */
	public static class Scoper {
		private final TraceLog channel;
		private final String name;
		private final long start = System.nanoTime();

		Scoper(TraceLog channel, String name) {
			this.channel = channel;
			this.name = name;
		}

		public void close() {
			channel.logger.fine("leave " + name + " after " + (System.nanoTime() - start) / 1000 + " us");
		}
	}
}
