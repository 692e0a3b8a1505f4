package com.businessobjects.connectionserver.datasources.ddk;

/**
 * Stand-in of the host's API (not the host): one parameter of a statement.
 */
public interface Parameter {
}
