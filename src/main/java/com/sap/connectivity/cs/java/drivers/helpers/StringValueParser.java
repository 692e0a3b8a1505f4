/*
 * Converts text literals into boolean, integer, floating-point and decimal values. Each method
 * rejects null with a ParseException naming the literal type and parses with the matching
 * java.lang or java.math routine. Any NumberFormatException is rethrown as a ParseException, so
 * callers handle a single checked exception type. The class keeps no state, so one instance can
 * serve any number of calls.
 */
package com.sap.connectivity.cs.java.drivers.helpers;

import com.sap.connectivity.cs.java.drivers.helpers.exception.ParseException;

import java.math.BigDecimal;

/**
 * Parses string to Java object depending on the String to parse.
 * 
 */
public class StringValueParser {

    public boolean parseBoolean(String rawParamValue) throws ParseException {
        if (rawParamValue == null) {
            throw new ParseException("Parse error for boolean literal <null>");
        }
        // Only four spellings are accepted: "0", "1", and "false" or "true" in any letter case.
        // Values such as "yes", or " true" with a leading space, fall through to the exception.
        if (rawParamValue.equals("0")
                || rawParamValue.equalsIgnoreCase("false")) {
            return false; // case insensitive match
        }
        if (rawParamValue.equals("1") || rawParamValue.equalsIgnoreCase("true")) {
            return true; // case insensitive match
        }
        // error, so throw ParseException
        throw new ParseException("Parse error for boolean literal "
                + rawParamValue);
    }

    public byte parseSignedByte(String rawParamValue) throws ParseException {
        if (rawParamValue == null) {
            throw new ParseException("Parse error for signed byte literal <null>");
        }
        byte signedByteValue;

        try {
            // The range is -128 to 127; "128" or "1.0" fails here.
            signedByteValue = Byte.parseByte(rawParamValue);
        } catch (NumberFormatException nfe) {
            throw new ParseException(nfe);
        }
        return signedByteValue;
    }

    public short parseUnsignedByte(String rawParamValue) throws ParseException {
        if (rawParamValue == null) {
            throw new ParseException("Parse error for unsigned byte literal <null>");
        }
        short unsignedByteValue;

        try {

            // Parsing as a short lets 255 fit, which a byte cannot hold. "256" passes parseShort
            // but fails the range check, while "70000" fails parseShort itself.
            unsignedByteValue = Short.parseShort(rawParamValue);
            if (unsignedByteValue < 0 || unsignedByteValue > 255) {
                // This ParseException is not caught by the NumberFormatException handler below, so
                // it reaches the caller unchanged.
                throw new ParseException(
                        "An unsigned byte exceeded the range of 0-255: "
                                + unsignedByteValue);
            }
            return unsignedByteValue;

        } catch (NumberFormatException nfe) {
            throw new ParseException(nfe);
        }

    }

    public BigDecimal parseDecimal(String rawParamValue) throws ParseException {
        if (rawParamValue == null) {
            throw new ParseException("Parse error for decimal literal <null>");
        }
        BigDecimal bigDecimal;
        try {
            // BigDecimal keeps the exact digits and scale, so "1.50" keeps scale 2 while "1.5" has
            // scale 1. Exponent forms such as "1E3" are accepted.
            bigDecimal = new BigDecimal(rawParamValue);
        } catch (NumberFormatException nfe) {
            throw new ParseException(nfe);
        }
        return bigDecimal;

    }

    public double parseDouble(String rawParamValue) throws ParseException {
        if (rawParamValue == null) {
            throw new ParseException("Parse error for double literal <null>");
        }
        double doubleValue;
        try {
            // Values beyond double range, such as "1e400", come back as Infinity without an
            // exception, and the texts "NaN" and "Infinity" are accepted.
            doubleValue = Double.parseDouble(rawParamValue);
        } catch (NumberFormatException nfe) {
            throw new ParseException(nfe);
        }
        return doubleValue;

    }

    public float parseFloat(String rawParamValue) throws ParseException {
        if (rawParamValue == null) {
            throw new ParseException("Parse error for float literal <null>");
        }
        float floatValue;
        try {
            // Float.parseFloat returns an infinity instead of throwing on overflow, for example
            // with "1e39"; the check below turns that into a ParseException. Values too small to
            // represent, such as "1e-50", become 0.0 and are returned.
            floatValue = Float.parseFloat(rawParamValue);
            // Check for OVER/Underflow:
            if (floatValue == Float.POSITIVE_INFINITY
                    || floatValue == Float.NEGATIVE_INFINITY) {
                throw new ParseException(
                        "Parser error for float literal, out of range: "
                                + rawParamValue);
            }
            return floatValue;
        } catch (NumberFormatException nfe) {
            throw new ParseException(nfe);
        }
    }

    public short parseShort(String rawParamValue) throws ParseException {
        if (rawParamValue == null) {
            throw new ParseException("Parse error for short literal <null>");
        }
        short shortValue;
        try {
            // The range is -32768 to 32767; "40000" fails here.
            shortValue = Short.parseShort(rawParamValue);
        } catch (NumberFormatException nfe) {
            throw new ParseException(nfe);
        }
        return shortValue;
    }

    public int parseInteger(String rawParamValue) throws ParseException {
        if (rawParamValue == null) {
            throw new ParseException("Parse error for integer literal <null>");
        }
        int intValue;
        try {
            // Takes decimal digits with an optional sign; "2147483648" overflows int and is
            // rejected as a ParseException.
            intValue = Integer.parseInt(rawParamValue);
        } catch (NumberFormatException nfe) {
            throw new ParseException(nfe);
        }
        return intValue;
    }

    public long parseLong(String rawParamValue) throws ParseException {
        if (rawParamValue == null) {
            throw new ParseException("Parse error for long literal <null>");
        }
        long longValue;
        try {
            // Accepts whole decimal numbers only; "1.5" or "9223372036854775808" fails and is
            // rethrown as a ParseException.
            longValue = Long.parseLong(rawParamValue);
        } catch (NumberFormatException nfe) {
            throw new ParseException(nfe);
        }
        return longValue;
    }
}
