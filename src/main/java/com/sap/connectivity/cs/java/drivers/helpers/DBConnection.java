package com.sap.connectivity.cs.java.drivers.helpers;

import com.businessobjects.connectionserver.datasources.ddk.Connection;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Base implementation of Database ReadOnly Connection, extend this class to
 * create your Database specific Read Only Connection implementation.
 *
 */
public abstract class DBConnection implements Connection {

    /**
     * Retrieves serialized string containing key/value pairs separated by a
     * colon, such as: "key1=value1:key2=value2:key3=value3".
     * 
     * @param properties
     * @return
     */
    public static String serialize(Properties properties) {
        StringWriter sw = new StringWriter();
        final String REC_SEP = ":";
        final String VALUE_COMPARATOR = "=";
        boolean fFirst = true;
        // Records are written in the order propertyNames() returns, which is not the insertion
        // order and includes keys inherited from default Properties.
        for (Enumeration<?> i = properties.propertyNames(); i.hasMoreElements();) {
            String s = (String) i.nextElement();
            // The separator goes before every record except the first, so there is no trailing or
            // leading colon; an empty Properties yields "".
            if (!fFirst)
                sw.write(REC_SEP);
            else
                fFirst = false;
            // Keys and values are written as is, so a key or value that itself holds ':' or '='
            // cannot be told apart from the separators.
            sw.write(s + VALUE_COMPARATOR + properties.getProperty(s, ""));
        }

        return sw.toString();
    }

    private long duration;

    private Object key;

    /**
     * Creates a connection identified by the given key.
     * 
     * @param key
     *            key of this connection
     * @param duration
     *            duration in minutes
     */
    public DBConnection(Object key, long duration) {
        this.key = key;
        // Goes through setDuration so the minutes-to-milliseconds conversion and the negative
        // clamp also apply at construction.
        setDuration(duration);
    }

    /**
     * Returns the duration for the connection.
     */
    public long duration() {
        // Returns milliseconds, after the conversion done in setDuration.
        return duration;
    }

    /**
     * Returns key for this connection
     */
    public Object getKey() {
        return key;
    }

    /**
     * Sets the duration for this Connection.
     * 
     * @param duration
     *            duration in minutes
     */
    public void setDuration(long duration) {
        // The stored value is in milliseconds, not minutes: 5 minutes becomes 5 * 60 = 300
        // seconds, then 300000 ms. Negative input is clamped to 0.
        this.duration = duration < 0 ? 0 : TimeUnit.SECONDS
                .toMillis(duration * 60);
    }

}
