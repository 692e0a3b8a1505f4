package com.businessobjects.connectionserver.datasources.ddk;

/**
 * Stand-in of the host's API (not the host): a connection kept in the host's pool.
 */
public interface Connection {
	boolean isAlive();

	void close();

	/** How long the pool keeps the connection once it is free, in milliseconds. */
	long duration();

	Object getKey();
}
