package com.sap.connectivity.cs.java.drivers.helpers;

import com.businessobjects.connectionserver.datasources.ddk.ConnectionPool;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.opendriver.OpenDriver;
import com.sap.connectivity.cs.java.drivers.Context;

/**
 * Basic extension to support OpenDriver interface, including identifier
 * escaping.
 *
 */
public abstract class OpenBasic extends DBDBasic implements OpenDriver {
    /**
     * Basic constructor for open drivers.
     * 
     * @param context
     *            an object that contains helpful elements
     * @param pool
     *            a reference to the caller connection pool
     * @throws DDKException
     */
    public OpenBasic(Context context, ConnectionPool pool) throws DDKException {
        super(context, pool);
    }

    /**
     * This methods performs escaping on <i>s</i> in which we find some
     * occurrences of <i>p</i>. For instance, the following code :
     * String escaped = escapeIdentifier("\\","[", "my[bracket]test") return
     * my\[bracket]test
     * 
     * @param e
     *            escape character to apply on <i>p</i> occurrences
     * @param p
     *            string to escape
     * @param s
     *            string to normalize
     * @return the escaped string
     */
    protected String escapeIdentifier(String e, String p, String s) {
        // ... Search and replace pattern <p> by escaping <p> in <s>
        StringBuffer id = new StringBuffer(s);
        // Matching is plain substring search, not a regular expression.
        int index = 0;
        while ((index = id.indexOf(p, index)) != -1) {
            id.insert(index, e);
            // Skips past both the inserted escape and the first character of the match, so the
            // same occurrence is not found again. Example: e "\\", p "[", "a[b" becomes "a\\[b".
            index += e.length() + 1;
        }

        return id.toString();
    }

    /**
     * Escape <i>id</i>, which is an identifier, using <i>escape</i> to escape
     * the occurrence of <i>escape</i>, like '\\' (BackSlash) and <i>illegals</i>
     * to escape occurrence of some other strings like '['. For instance the
     * following code:
     * <p>
     * 
     * normalizeIdentifier("\\", new String[] { "[", "]" }, "my[bracket]test")
     * <p>
     * 
     * will return : "my\[bracket\]test"
     * <p>
     * 
     * @param escape
     *            escape character to apply on <i>pattern</i> occurrences in
     *            identifier
     * @param illegals
     *            list of strings to escape in identifier
     * @param id
     *            identifier to escape
     */
    public String normalizeIdentifier(String escape, String[] illegals,
            String id) {
        // An empty escape string would insert nothing and, with index advancing by one, would only
        // waste work, so the input is returned unchanged.
        if (id == null || escape.length() == 0)
            return id;

        // The escape string itself is escaped first. If this ran after the illegal strings, the
        // escapes just inserted would be escaped a second time.
        String escaped = escapeIdentifier(escape, escape, id);
        if (illegals != null)
            for (int i = 0; i < illegals.length; i++)
                escaped = escapeIdentifier(escape, illegals[i], escaped);

        return escaped;
    }

}
