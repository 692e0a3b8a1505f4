package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.datasources.ddk.DBDriver;

/**
 * Stand-in of the host's API (not the host): the kind of driver for OLAP sources.
 */
public interface OLAPDriver extends DBDriver {
}
