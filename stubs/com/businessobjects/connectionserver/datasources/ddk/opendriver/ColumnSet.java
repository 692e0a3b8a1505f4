package com.businessobjects.connectionserver.datasources.ddk.opendriver;

/**
 * Stand-in of the host's API (not the host): the columns of tables, as the host hands them in.
 */
public interface ColumnSet {
}
