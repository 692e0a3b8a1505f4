package com.businessobjects.connectionserver.datasources.ddk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): the host's connection pool. It keeps connections by
 * key, hands back a free one (or, when shared use is asked, one already in shared use) that is
 * still alive, and closes what it drops: dead connections, and free ones kept longer than their
 * duration.
 */
public class ConnectionPool {
	private static class Entry {
		final Connection connection;
		int users;
		boolean shared;
		long freeSince = System.currentTimeMillis();

		Entry(Connection connection, int users, boolean shared) {
			this.connection = connection;
			this.users = users;
			this.shared = shared;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	private Entry find(Connection connection) {
		for (Entry entry : entries)
			if (entry.connection == connection)
				return entry;
		return null;
	}

	public synchronized Connection acquire(Object key, boolean shared) {
		for (Iterator<Entry> i = entries.iterator(); i.hasNext();) {
			Entry entry = i.next();
			boolean expired = entry.users == 0
					&& System.currentTimeMillis() - entry.freeSince > entry.connection.duration();
			if (!expired && (!entry.connection.getKey().equals(key) || entry.users > 0 && !(shared && entry.shared)))
				continue;
			if (expired || !entry.connection.isAlive()) {
				i.remove();
				entry.connection.close();
				continue;
			}
			entry.users++;
			entry.shared = shared;
			return entry.connection;
		}
		return null;
	}

	/** Adds a connection that its creator shares from now on. */
	public synchronized void add(Connection connection) {
		entries.add(new Entry(connection, 1, true));
	}

	/** Gives a connection back; one the pool does not hold yet is kept as a free one. */
	public synchronized void release(Connection connection) {
		Entry entry = find(connection);
		if (entry == null)
			entries.add(new Entry(connection, 0, false));
		else if (--entry.users == 0)
			entry.freeSince = System.currentTimeMillis();
	}

	public synchronized void remove(Object key, Connection connection) {
		entries.remove(find(connection));
		connection.close();
	}

	/** True unless another user holds the connection too. */
	public synchronized boolean tryLock(Connection connection) {
		Entry entry = find(connection);
		return entry == null || entry.users <= 1;
	}
}
