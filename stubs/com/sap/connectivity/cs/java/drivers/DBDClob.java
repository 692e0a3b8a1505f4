package com.sap.connectivity.cs.java.drivers;

import com.sap.connectivity.foundation.api.CSException;

/**
 * Stand-in of the host's API (not the host): a character LOB the host reads chunk by chunk.
 */
public interface DBDClob {
	boolean hasNext() throws CSException;

	String getString() throws CSException;

	long length() throws CSException;

	int getChunkSize();

	void setChunkSize(int size);
}
