package com.zenvolor.util.collections;

import java.util.Collection;
import java.util.List;

/**
 * Map whose values are lists, filled key by key.
 */
public interface IMapOfLists<K, V> {

    /**
     * Adds the value to the list of the key, creating that list if needed.
     */
    void putToCorrectList(K key, V value);

    /**
     * Adds all values to the list of the key, creating that list if needed.
     */
    void putAllToCorrectList(K key, Collection<V> values);

    /**
     * @return the values of all lists in one list
     */
    List<V> getAllValues();
}
