package com.businessobjects.connectionserver;

/**
 * Stand-in of the host's API (not the host): one argument of an SQL sentence.
 */
public class Argument {
	public final String value;

	private Argument(String value) {
		this.value = value;
	}

	public static Argument getInstance(String value) {
		return new Argument(value);
	}
}
