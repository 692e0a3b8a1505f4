package com.sap.connectivity.foundation.api;

/**
 * Stand-in of the host's API (not the host): severity of a driver error.
 */
public enum Status {
	Fatal
}
