package com.businessobjects.connectionserver;

/**
 * Stand-in of the host's API (not the host): the id of one of the database's SQL sentences.
 */
public class RssID {
	public final String id;

	private RssID(String id) {
		this.id = id;
	}

	public static RssID getInstance(String id) {
		return new RssID(id);
	}
}
