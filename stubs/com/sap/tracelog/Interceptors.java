package com.sap.tracelog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Stand-in of the host's API (not the host): the tracing agent's outgoing calls. Each call opened
 * gets a token and a passport that identifies it to the called system; the call stays open until
 * afterOutgoingCall closes its token.
 */
public class Interceptors {
	private static final Logger LOGGER = Logger.getLogger("com.sap.tracelog.Interceptors");
	private static final AtomicLong counter = new AtomicLong();
	private static final Map<String, String> openCalls = new ConcurrentHashMap<String, String>();

	public static String beforeOutgoingCall(String callName) {
		String token = callName + counter.incrementAndGet();
		openCalls.put(token, "CS-" + Long.toHexString(System.nanoTime()) + "-" + token);
		return token;
	}

	/** The passport of an open call, or null once it is closed. */
	public static String getPassport(String token) {
		return openCalls.get(token);
	}

	public static void afterOutgoingCall(String token, String error) {
		LOGGER.fine("outgoing call " + token + " ended: " + error);
		openCalls.remove(token);
	}
}
