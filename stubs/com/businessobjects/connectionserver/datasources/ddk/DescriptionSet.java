package com.businessobjects.connectionserver.datasources.ddk;

import com.businessobjects.connectionserver.ColumnDescription;

/**
 * Stand-in of the host's API (not the host): the column descriptions of a result.
 */
public interface DescriptionSet {
	int size();

	/** The next description in column order, or null after the last. */
	ColumnDescription nextDescription();
}
