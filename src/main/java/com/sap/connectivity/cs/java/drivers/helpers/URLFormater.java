package com.sap.connectivity.cs.java.drivers.helpers;

import com.businessobjects.connectionserver.datasources.ddk.ConnectionDefinition;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.sap.connectivity.cs.java.drivers.Context;
import com.sap.connectivity.foundation.api.ErrorID;

import java.util.Map;

public class URLFormater {

	/**
	 * Builds a connection URL from a template. A String template is used as is; any other value is
	 * cast to a map keyed by the AUTHENTICATION_MODE credential's value.
	 */
	public static <E extends Map<String, ConnectionDefinition.Parameter>> String format(Context context, Object urlFormat, E credentials) throws DDKException {
		String urlFormatStr = null;

		if (urlFormat instanceof String) {
			urlFormatStr = (String) urlFormat;
		} else {
			ConnectionDefinition.Parameter parameter = credentials.get("AUTHENTICATION_MODE");
			if (parameter == null) {
				throw context.Errors().getError(ErrorID.E_UNKNOWN_ITEM, "AUTHENTICATION_MODE");
			}
			@SuppressWarnings("unchecked")
			Map<String, String> urlMap = (Map<String, String>) urlFormat;
			urlFormatStr = urlMap.get(parameter.getValue());
			if (urlFormatStr == null) {
				throw context.Errors().getError(ErrorID.E_URL_FORMAT_NOT_SPECIFIED, parameter.getValue());
			}
		}

		StringBuffer url = new StringBuffer(urlFormatStr);
		// first replace embedded optional patterns
		int start = 0;
		int index = 0;
		// Each {...$name$...} group is kept without its braces when the credential name exists, or
		// dropped whole when it doesn't. The scan resumes at the same index, since the deletion
		// shifts later text onto it. A group without a $name$ is kept as is, and so is the rest
		// after an unclosed brace.
		while ((index = url.toString().indexOf('{', index)) != -1) {
			int end = url.toString().indexOf('}', index + 1);
			if (end != -1) {
				String pattern = url.substring(index + 1, end);
				start = 0;
				int pos = 0;
				if ((pos = pattern.indexOf('$', start)) != -1) {
					start = pos + 1;
					if ((pos = pattern.indexOf('$', start)) != -1) {
						String name = pattern.substring(start, pos);
						if (credentials.containsKey(name)) {
							// remove the braces
							url.deleteCharAt(index);
							// the closing brace has shifted by one
							url.deleteCharAt(end - 1);
						} else {
							url.replace(index, end + 1, "");
						}
						continue;
					}
				}
				index = end + 1;
			} else {
				break;
			}
		}
		// replace other embedded patterns
		start = 0;
		// Each $name$ is replaced by its credential value. Scanning resumes after the inserted
		// value so that a '$' inside a value is never parsed again. An unknown name throws, and a
		// lone '$' is kept.
		while ((index = url.toString().indexOf('$', start)) != -1) {
			int end = url.toString().indexOf('$', index + 1);
			if (end != -1) {
				String name = url.substring(index + 1, end);
				ConnectionDefinition.Parameter parameter = credentials.get(name);
				if (parameter == null) {
					throw context.Errors().getError(ErrorID.E_UNKNOWN_ITEM, name);
				}
				url.replace(index, end + 1, parameter.getValue());
				start = index + parameter.getValue().length();
			} else {
				break;
			}
		}

		return url.toString();
	}
}
