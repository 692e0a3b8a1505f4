package com.businessobjects.connectionserver.datasources.ddk;

/**
 * Stand-in of the host's API (not the host): what the host hands to a driver's factories.
 */
public interface Context {
}
