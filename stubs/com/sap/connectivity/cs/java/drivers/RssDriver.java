package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.ArgumentSet;
import com.businessobjects.connectionserver.RssID;
import com.businessobjects.connectionserver.datasources.ddk.DriverConfiguration;
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ErrorID;

/**
 * Stand-in of the host's API (not the host): the database's SQL sentences, kept in the driver's
 * settings under their id, with %1, %2... standing for the arguments in order.
 */
public class RssDriver {
	private final DriverConfiguration configuration;

	RssDriver(DriverConfiguration configuration) {
		this.configuration = configuration;
	}

	public String getSqlSentence(RssID id) throws CSException {
		return getSqlSentence(id, ArgumentSet.getInstance());
	}

	public String getSqlSentence(RssID id, ArgumentSet args) throws CSException {
		String sentence = configuration.getString(id.id);
		if (sentence == null)
			throw new CSException(ErrorID.E_RSSID_NOT_FOUND, id.id, null);
		for (int i = 0; i < args.size(); i++)
			sentence = sentence.replace("%" + (i + 1), args.get(i).value);
		return sentence;
	}
}
