package com.sap.connectivity.cs.java.drivers;

import com.sap.connectivity.foundation.api.CSException;

/**
 * Stand-in of the host's API (not the host): a binary LOB the host reads chunk by chunk.
 */
public interface DBDBlob {
	boolean hasNext() throws CSException;

	byte[] getBytes() throws CSException;

	long length() throws CSException;

	int getChunkSize();

	void setChunkSize(int size);

	String getDescription();
}
