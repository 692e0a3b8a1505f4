package com.businessobjects.connectionserver;

import java.util.ArrayList;

/**
 * Stand-in of the host's API (not the host): the arguments of an SQL sentence, in order.
 */
public class ArgumentSet extends ArrayList<Argument> {
	private static final long serialVersionUID = 1L;

	public static ArgumentSet getInstance() {
		return new ArgumentSet();
	}
}
