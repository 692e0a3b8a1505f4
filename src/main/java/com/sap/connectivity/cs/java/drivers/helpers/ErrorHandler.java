package com.sap.connectivity.cs.java.drivers.helpers;

import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.ErrorManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Warning handlers for Connection/Statement objects. Default error handling for
 * SQLExceptions translation.
 *
 */
public class ErrorHandler {
    /*******************************************************************
    * Fields
    *******************************************************************/

    /** Link to connection Server error manager */
    private ErrorManager errorManager;

    /*******************************************************************
    * Construction
    *******************************************************************/

    /**
     * Builds a ErrorHandler.
     * 
     * @param errorManager
     *            error manager to use for error translation
     */
    public ErrorHandler(ErrorManager errorManager) {
        this.errorManager = errorManager;
    }

    /*******************************************************************
    * Services
    *******************************************************************/

    /**
     * Get warnings and store them in the error manager for connection objects.
     * 
     * @param connection
     *            connection on which retreives warning
     * @return <i>connection</i> object, for convenience
     */
    public Connection checkWarnings(Connection connection)
            throws DDKException {
        try {
            // Warnings are copied into the error manager as non-fatal entries and then cleared, so
            // the same warning is not reported again on the next check.
            if (connection != null && connection.getWarnings() != null) {
                fillErrorSet(connection.getWarnings(), false);
                connection.clearWarnings();
            }
            return connection;
        } catch (SQLException e) {
            throw errorManager.getError(e);
        }
    }

    /**
     * Get warnings and store them in the error manager for statement objects.
     * 
     * @param statement
     *            statement on which retreives warning
     * @return <i>statement</i> object, for convenience
     */
    public Statement checkWarnings(Statement statement) throws DDKException {
        try {
            // Same as the connection overload: record, then clear.
            if (statement != null && statement.getWarnings() != null) {
                fillErrorSet(statement.getWarnings(), false);
                statement.clearWarnings();
            }
            return statement;
        } catch (SQLException e) {
            throw errorManager.getError(e);
        }
    }

    /**
     * Get warnings and store them in the error manager for resultset objects.
     * 
     * @param rs
     *            resultSet on which retreives warning
     * @return <i>rs</i> object, for convenience
     */
    public ResultSet checkWarnings(ResultSet rs) throws DDKException {
        try {
            // Result set warnings are recorded but not cleared, so a later check on the same
            // result set records them again.
            if (rs != null && rs.getWarnings() != null) {
                fillErrorSet(rs.getWarnings(), false);
            }
            return rs;
        } catch (SQLException e) {
            throw errorManager.getError(e);
        }
    }

    /**
     * Analyse a SQLException and stores errors, warnings and debug messages in
     * the errorManager object.
     * 
     * @param e
     *            sqlexception to translate
     * @return the last error, which is not stored
     */
    public DDKException getErrors(SQLException e) {
        // The whole chained exception is processed: every link except the last is stored, and the
        // last is returned for the caller to throw.
        return fillErrorSet(e, true);
    }

    /**
     * fill a newErrorSet.
     * 
     * @param e
     *            SQLException where take errors.
     * @param fReturnLastException
     *            when true, the last error is returned without being stored
     * @return The last error found
     */
    protected DDKException fillErrorSet(SQLException e,
            boolean fReturnLastException) {
        DDKException dbdError = null;
        // Walks the getNextException() chain. With fReturnLastException false every link is
        // stored; with true the final link is only returned. A null input returns null.
        while (e != null) {
            dbdError = errorManager.getError(e);
            if (e.getNextException() == null && fReturnLastException)
                break;
            ((com.sap.connectivity.cs.java.drivers.ErrorManager) errorManager)
                    .addError(dbdError);
            e = e.getNextException();
        }
        return dbdError;
    }

}
