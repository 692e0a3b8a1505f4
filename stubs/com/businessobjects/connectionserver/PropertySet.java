package com.businessobjects.connectionserver;

import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.sap.connectivity.foundation.api.ErrorID;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in of the host's API (not the host): the session parameters, read and written by the
 * drivers. Each parameter the drivers read starts with a default they can run with.
 */
public class PropertySet {
	public enum TransactionType {
		None, AutoCommit, Transactional
	}

	public enum IdentifierCase {
		SensitiveCase, LowerCase, UpperCase, MixedCase
	}

	private final Map<String, Object> values = new HashMap<String, Object>();
	private final LocaleDescriptor locale;

	public PropertySet(LocaleDescriptor locale) {
		this.locale = locale;
		values.put("TRANSACTION_TYPE", TransactionType.AutoCommit);
		values.put("POOL_TIME", 0);
		values.put("SHARED_CONNECTION", false);
		values.put("ARRAY_FETCH_SIZE", 10);
		values.put("ARRAY_BIND_SIZE", 1);
		values.put("MAX_ROWS", 0);
		values.put("QUERY_TIMEOUT", 0);
		values.put("BATCH_EXECUTION", false);
		values.put("XML_MAX_SIZE", 0);
		values.put("JDBC_RESULTSET_TYPE", -1);
		values.put("JDBC_RESULTSET_CONCURRENCY", -1);
		values.put("CONN_PROPERTIES", "");
	}

	/** The locale of the JVM, with no date formats. */
	public PropertySet() {
		this(new LocaleDescriptor(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(), null,
				null, null));
	}

	public LocaleDescriptor getLocale() {
		return locale;
	}

	public Object getProperty(String name) {
		return values.get(name);
	}

	private Object value(String name, Class<?> type) throws DDKException {
		Object value = values.get(name);
		if (!type.isInstance(value))
			throw new DDKException(ErrorID.E_UNKNOWN_ITEM, name, null);
		return value;
	}

	public int getIntProperty(String name) throws DDKException {
		return (Integer) value(name, Integer.class);
	}

	public boolean getBooleanProperty(String name) throws DDKException {
		return (Boolean) value(name, Boolean.class);
	}

	public String getStringProperty(String name) throws DDKException {
		return (String) value(name, String.class);
	}

	public void setProperty(String name, byte scope, Object value) {
		values.put(name, value);
	}

	public void setIntProperty(String name, int value) throws DDKException {
		values.put(name, value);
	}

	public void setStringProperty(String name, byte scope, String value) {
		values.put(name, value);
	}

	public void setBooleanProperty(String name, byte scope, boolean value) {
		values.put(name, value);
	}
}
