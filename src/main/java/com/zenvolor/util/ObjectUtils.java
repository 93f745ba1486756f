package com.zenvolor.util;

import org.apache.commons.lang.NullArgumentException;

/**
 * Null-safe helpers for plain objects.
 */
public class ObjectUtils {

    /**
     * @return true if both are null or the first equals the second
     */
    public static boolean equals(Object a, Object b) {
        // The first argument's equals decides, so swapping arguments can change the result.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * @return true only if both are non-null and equal
     */
    public static boolean equalsAndNotNull(Object a, Object b) {
        // Null never counts as equal here, not even when both are null.
        return a != null && a.equals(b);
    }

    /**
     * @throws NullArgumentException if the given object is null
     */
    public static void checkNonNull(Object object) throws NullArgumentException {
        // The exception names the parameter "object".
        if (object == null) {
            throw new NullArgumentException("object");
        }
    }
}
