package com.sap.connectivity.cs.java.drivers.helpers;

import com.sap.connectivity.cs.java.drivers.CSDriverError;
import com.sap.connectivity.cs.java.drivers.DBDClob;
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ErrorID;
import com.sap.connectivity.foundation.api.Status;

import java.sql.Clob;
import java.sql.SQLException;

/**
 * Basic Clob support class
 *
 */
public class JDBCClob implements DBDClob {
    /*-******************************************************************
     * Internal
     ******************************************************************-*/

    private Clob mdwClob;

    private long offset;

    private int chunkSize;

    private long length;

    JDBCClob(Clob clob) {
        this.mdwClob = clob;
        // Clob positions are 1-based, like Blob, and offset is the next unread character.
        offset = 1;
        chunkSize = 100;
        length = -1;
    }

    /**
     * Get the next clob chunk
     * 
     * @return the clob chunk
     */
    public String getString() throws CSException {
        String rslt;
        int mychunk = this.chunkSize;
        long end = offset + mychunk;
        // Last chunk is trimmed: length 250, chunk 100, offset 201 reads 50 characters.
        if (end > length())
            mychunk = (int) (length() - offset + 1);
        try {
            rslt = mdwClob.getSubString(offset, mychunk);
        } catch (SQLException e) {
            throw new CSDriverError(Status.Fatal, ErrorID.E_DRIVER_MSG, e);
        }
        // Moves past the characters just asked for; hasNext() stays true while offset is at most
        // length.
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
     * Return false when clob is completly read
     * 
     * @return false when clob is completly read,
     */
    public boolean hasNext() throws CSException {
        if (offset <= length())
            return true;
        return false;
    }

    /**
     * Return the total length of the clob
     * 
     * @return the total length of clob
     */
    public long length() throws CSException {
        try {
            // The length is fetched from the driver once, then cached.
            if (length == -1)
                length = mdwClob.length();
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
        chunkSize = size;
    }
}
