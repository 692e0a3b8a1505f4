package com.sap.connectivity.cs.java.drivers.helpers;

import com.sap.connectivity.cs.java.drivers.CSDriverError;
import com.sap.connectivity.cs.java.drivers.DBDBlob;
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ErrorID;
import com.sap.connectivity.foundation.api.Status;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * Basic Blob support class
 * 
 */
public class JDBCBlob implements DBDBlob {
    /*-******************************************************************
     * Internal
     ******************************************************************-*/

    private Blob mdwBlob;

    /**
     * JDBC Blob positions are 1-based, so reading starts at 1 and offset always points at the next
     * unread byte.
     */
    private long offset;

    private int chunkSize;

    private long length;

    JDBCBlob(Blob blob) {
        this.mdwBlob = blob;
        offset = 1;
        chunkSize = 100;
        // -1 means the length has not been fetched yet; length() loads and caches it on first use.
        length = -1;
    }

    /**
     * Get the next blob chunk
     * 
     * @return the blob chunk
     */
    public byte[] getBytes() throws CSException {
        byte[] rslt;
        int mychunk = this.chunkSize;
        // Shortens the last chunk. Example: length 250, chunk 100, offset 201 gives end 301 > 250,
        // so only 250 - 201 + 1 = 50 bytes are read.
        long end = offset + mychunk;
        if (end > length())
            mychunk = (int) (length() - offset + 1);
        try {
            rslt = mdwBlob.getBytes(offset, mychunk);
        } catch (SQLException e) {
            throw new CSDriverError(Status.Fatal, ErrorID.E_DRIVER_MSG, e);
        }
        // Advances past the bytes asked for, so hasNext() turns false once offset exceeds length.
        offset += mychunk;
        return rslt;
    }

    /**
     * get the current chunk size
     * 
     * @return the chunk size
     */
    public int getChunkSize() {
        return chunkSize;
    }

    /**
     * Return false when blob is completly read
     * 
     * @return false when blob is completly read,
     */
    public boolean hasNext() throws CSException {
        // An empty blob (length 0) reports no data straight away, because offset starts at 1.
        if (offset <= length())
            return true;
        return false;
    }

    /**
     * Return the total length of the blob
     * 
     * @return the total length of blob
     */
    public long length() throws CSException {
        try {
            if (length == -1)
                length = mdwBlob.length();
            return length;
        } catch (SQLException e) {
            throw new CSDriverError(Status.Fatal, ErrorID.E_DRIVER_MSG, e);
        }
    }

    /**
     * Set the chunk size
     * 
     * @param size
     *            the new chunk size value
     */
    public void setChunkSize(int size) {
        // A new size takes effect on the next getBytes call; bytes already read are not affected.
        chunkSize = size;
    }

    /**
     * Get the blob description
     * 
     * @return the blob description
     */
    public String getDescription() {
        // no description in JDBC
        return null;
    }
}
