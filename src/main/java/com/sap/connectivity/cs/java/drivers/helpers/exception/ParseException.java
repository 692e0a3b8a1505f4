package com.sap.connectivity.cs.java.drivers.helpers.exception;

/**
 * Thrown by StringValueParser when a literal is null, malformed or out of range.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure, such as a NumberFormatException, as the cause.
     */
    public ParseException(Throwable cause) {
        super(cause);
    }
}
