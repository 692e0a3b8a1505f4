package com.sap.connectivity.foundation.api;

/**
 * Stand-in of the host's API (not the host): how the user of a connection is authenticated.
 */
public enum AuthenticationMode {
	ConfiguredIdentity, DatabaseMapping, CallerImpersonation
}
