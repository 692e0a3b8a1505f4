package com.sap.connectivity.cs.interfaces;

import org.ietf.jgss.GSSCredential;

/**
 * Stand-in of the host's API (not the host): the sign-in service's interface. The service itself
 * is not rebuilt: nothing here implements it.
 */
public interface SSOService {
	GSSCredential getGSSCredential(String ssoToken);
}
