package com.zenvolor.util.exception;

import java.util.Locale;

/**
 * Thrown when a locale string or locale object does not pass the locale validation.
 */
public class InvalidLocaleException extends Exception {

    private static final long serialVersionUID = 4920133710364522361L;

    /**
     * @param locale the rejected locale, may be null
     * @param message the validation text that tells why it was rejected
     */
    public InvalidLocaleException(Locale locale, String message) {
        // A null locale prints as "null". Otherwise the rejected locale text, such as de_XX,
        // appears in the message.
        super(message + " (locale: " + locale + ")");
    }
}
