package com.sap.connectivity.cs.java.drivers.helpers;

import com.businessobjects.connectionserver.SQLType;
import com.businessobjects.connectionserver.datasources.ddk.ConnectionPool;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.sap.connectivity.cs.java.drivers.Context;
import com.sap.connectivity.cs.java.drivers.RDBMSDriver;
import com.sap.connectivity.cs.java.drivers.TypeManager;
import com.sap.connectivity.foundation.api.CSException;

/**
 * Basic support for RDBMS drivers.
 * 
 */
abstract public class RDBMSBasic extends OpenBasic implements RDBMSDriver {
    /*******************************************************************
     * Construction
     *******************************************************************/

    /**
     * Basic constructor for RDBMS drivers.
     * 
     * @param context
     *            an object which contains helpful elements
     * @param pool
     *            a reference to the caller connection pool
     */
    public RDBMSBasic(Context context, ConnectionPool pool) throws DDKException {
        // No RDBMS-specific setup; construction checks are those of DBDBasic.
        super(context, pool);
    }

    /*******************************************************************
     * Protected services
     *******************************************************************/

    /**
     * Default implementation: maps the JDBC type only, the type name is
     * ignored.
     */
    protected SQLType JDBCToCSSQL(int jdbcSQLType, String name)
            throws CSException {
        // The name argument is ignored; subclasses can override this to refine the mapping by type
        // name.
        return TypeManager.JDBCToCSSQL(jdbcSQLType);
    }
}
