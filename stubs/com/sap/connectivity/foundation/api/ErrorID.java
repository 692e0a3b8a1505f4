package com.sap.connectivity.foundation.api;

/**
 * Stand-in of the host's API (not the host): the error identifiers the drivers name.
 */
public enum ErrorID {
	E_BAD_CONNECT_STRING, E_CLASS_INSTANTIATION_FAILED, E_CLASS_LOAD_FAILED, E_CLASS_NOT_FOUND,
	E_DRIVER_MSG, E_DRIVER_NOT_CAPABLE, E_JDBC_CLASS_NOT_SPECIFIED, E_NONSUPPORTED_TYPE,
	E_RSSID_NOT_FOUND, E_UNKNOWN_ITEM, E_URL_FORMAT_NOT_SPECIFIED
}
