/*
 * Gives drivers a common base that keeps the driver context and connection pool, and turns the
 * driver configuration into four capability flags: array fetch, array bind, max rows and query
 * timeout. The constructor reads the configuration once and rejects a transactional setup the
 * driver cannot serve. It then sets the flags, which start false and stay false when their key is
 * absent. Each public setter writes into the context's shared property set only when its flag is
 * on, and the matching protected getter reads the same property back. Checked DDKExceptions from
 * that property set are rethrown as unchecked IllegalArgumentException.
 */
package com.sap.connectivity.cs.java.drivers.helpers;

import com.businessobjects.connectionserver.PropertySet;
import com.businessobjects.connectionserver.datasources.ddk.ConnectionPool;
import com.businessobjects.connectionserver.datasources.ddk.DBDriver;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.DriverConfiguration;
import com.sap.connectivity.cs.java.drivers.Context;
import com.sap.connectivity.foundation.api.ErrorID;

/**
 * Basic support for drivers.
 */
abstract public class DBDBasic implements DBDriver {
    /*******************************************************************
     * Internal
     *******************************************************************/

    private Context context = null;
    private ConnectionPool connectionPool = null;
    private boolean arrayFetchSupported = false;
    private boolean arrayBindSupported = false;
    private boolean maxRowsSupported = false;
    private boolean queryTimeOutSupported = false;

    protected DBDBasic(Context context, ConnectionPool pool)
            throws DDKException {
        // The context must be assigned before the transactional check below, because that check
        // goes through Context() rather than the constructor parameter.
        this.context = context;
        this.connectionPool = pool;
        //
        // Check transactional properties
        //
        DriverConfiguration config = context.getConfiguration();
        Boolean transactional = config
                .getBoolean("Transactional Available");
        // A missing "Transactional Available" key counts as no transactional support.
        if (transactional == null)
            transactional = Boolean.FALSE;
        // When a transaction type other than None is requested but the driver lacks transactional
        // support, construction fails with E_DRIVER_NOT_CAPABLE, so no driver object is produced.
        if (Context().Properties().getProperty(
                "TRANSACTION_TYPE") != PropertySet.TransactionType.None
                && transactional == false)
            throw Context().Errors().getError(
                    ErrorID.E_DRIVER_NOT_CAPABLE,
                    "Transactional Mode");
        //
        // Array fetch properties
        //
        Boolean fetchAva = config
                .getBoolean("Array Fetch Available");
        // Each capability key is applied only when present; an absent key leaves its flag at the
        // field default of false.
        if (fetchAva != null) {
            setArrayFetchSupported(fetchAva.booleanValue());
        }
        //
        // Array bind properties
        //
        Boolean bindAva = config
                .getBoolean("Array Bind Available");
        if (bindAva != null) {
            setArrayBindSupported(bindAva.booleanValue());
        }
        //
        // Maximum row properties
        //
        Boolean rowsSupport = config
                .getBoolean("Max Rows Available");
        if (rowsSupport != null) {
            setMaxRowsSupported(rowsSupport);
        }
        //
        // Query timeout properties
        //
        Boolean timeoutSupport = config
                .getBoolean("Query TimeOut Available");
        if (timeoutSupport != null) {
            setQueryTimeOutSupported(timeoutSupport);
        }
    }

    /*******************************************************************
     * Services
     *******************************************************************/

    protected DriverConfiguration Configuration() {
        return context.getConfiguration();
    }

    protected Context Context() {
        return context;
    }

    protected ConnectionPool connectionPool() {
        return connectionPool;
    }

    protected void setArrayFetchSupported(boolean status) {
        arrayFetchSupported = status;
    }

    public boolean arrayFetchSupported() {
        return arrayFetchSupported;
    }

    /**
     * When array fetch is unsupported the call is ignored without error, so arrayFetchSize() then
     * returns whatever ARRAY_FETCH_SIZE already held.
     */
    public void setArrayFetchSize(int size) {
        if (arrayFetchSupported()) {
            try {
                Context().Properties()
                        .setIntProperty("ARRAY_FETCH_SIZE", size);
            } catch (DDKException e) {
                // Wrapping keeps the public signature free of checked exceptions; callers see an
                // IllegalArgumentException whose cause is the DDKException.
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Reads the value from the shared property set rather than from a field, so it reflects
     * changes made through any holder of the same Context.
     */
    protected int arrayFetchSize() {
        try {
            return Context().Properties().getIntProperty("ARRAY_FETCH_SIZE");
        } catch (DDKException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected void setArrayBindSupported(boolean status) {
        arrayBindSupported = status;
    }

    public boolean arrayBindSupported() {
        return arrayBindSupported;
    }

    /**
     * Follows the same rule as setArrayFetchSize: the call does nothing unless array bind is
     * supported.
     */
    public void setArrayBindSize(int size) {
        if (arrayBindSupported()) {
            try {
                Context().Properties().setIntProperty("ARRAY_BIND_SIZE", size);
            } catch (DDKException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    protected int arrayBindSize() {
        try {
            return Context().Properties().getIntProperty("ARRAY_BIND_SIZE");
        } catch (DDKException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected void setMaxRowsSupported(boolean status) {
        maxRowsSupported = status;
    }

    public boolean maxRowsSupported() {
        return maxRowsSupported;
    }

    /**
     * Does nothing when max rows is unsupported, leaving MAX_ROWS unchanged for maxRows().
     */
    public void setMaxRows(int size) {
        if (maxRowsSupported()) {
            try {
                Context().Properties().setIntProperty("MAX_ROWS", size);
            } catch (DDKException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    protected int maxRows() {
        try {
            return Context().Properties().getIntProperty("MAX_ROWS");
        } catch (DDKException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected void setQueryTimeOutSupported(boolean status) {
        queryTimeOutSupported = status;
    }

    public boolean queryTimeOutSupported() {
        return queryTimeOutSupported;
    }

    /**
     * Does nothing when query timeout is unsupported, leaving QUERY_TIMEOUT unchanged for
     * queryTimeOut().
     */
    public void setQueryTimeOut(int size) {
        if (queryTimeOutSupported()) {
            try {
                Context().Properties().setIntProperty("QUERY_TIMEOUT", size);
            } catch (DDKException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    protected int queryTimeOut() {
        try {
            return Context().Properties().getIntProperty("QUERY_TIMEOUT");
        } catch (DDKException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
