package com.zenvolor.util.collections;

import java.util.Collection;

/**
 * Helpers for collections.
 */
public class CollectionUtil {

    /**
     * @return true if the collection is not null and holds at least one element
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        // Null counts as empty, so callers need no separate null check.
        return collection != null && !collection.isEmpty();
    }
}
