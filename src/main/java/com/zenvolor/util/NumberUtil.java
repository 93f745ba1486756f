package com.zenvolor.util;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Helpers for numbers given as text.
 */
public class NumberUtil {

    /**
     * @return the Double the text denotes, null for null
     * @throws NumberFormatException if the text is no number
     */
    public static Double createDouble(String number) {
        // Empty or blank text throws NumberFormatException rather than returning null.
        return NumberUtils.createDouble(number);
    }
}
