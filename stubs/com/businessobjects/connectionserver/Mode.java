package com.businessobjects.connectionserver;

/**
 * Stand-in of the host's API (not the host): direction of a procedure parameter.
 */
public enum Mode {
	In, InOut, Out
}
