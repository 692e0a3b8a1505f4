package com.businessobjects.connectionserver.datasources.ddk;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): rows of statement parameters; the host moves to the
 * next row between executions.
 */
public class ParameterSet {
	private final List<? extends List<? extends Parameter>> rows;
	private int row = 0;

	public ParameterSet(List<? extends List<? extends Parameter>> rows) {
		this.rows = rows;
	}

	/** Moves to the next row; false when there is none. */
	public boolean nextRow() {
		return ++row < rows.size();
	}

	@SuppressWarnings("unchecked")
	public Iterator<Parameter> iterator() {
		return (Iterator<Parameter>) rows.get(row).iterator();
	}

	public boolean atLastRow() {
		return row == rows.size() - 1;
	}

	/** The number of parameters in a row. */
	public int size() {
		return rows.get(0).size();
	}
}
