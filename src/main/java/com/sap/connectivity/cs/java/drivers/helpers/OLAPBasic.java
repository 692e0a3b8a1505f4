package com.sap.connectivity.cs.java.drivers.helpers;

import com.businessobjects.connectionserver.datasources.ddk.ConnectionPool;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.sap.connectivity.cs.java.drivers.Context;
import com.sap.connectivity.cs.java.drivers.OLAPDriver;

/**
 * OLAP compliaant base class for OLAP Driver.
 * 
 */
public abstract class OLAPBasic extends DBDBasic implements OLAPDriver {

    /**
     * Basic constructor for OLAP drivers.
     * 
     * @param context
     *            an object that contains helpful elements
     * @param pool
     *            a reference to the caller connection pool
     * @throws DDKException
     */
    public OLAPBasic(Context context, ConnectionPool pool) throws DDKException {
        // Only forwards to DBDBasic, which checks transactional support and reads the capability
        // flags from configuration.
        super(context, pool);
    }

}
