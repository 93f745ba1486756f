/*
 * Groups several values under one key by mapping each key to its own list. Lists are made lazily
 * by getOrCreate, which both put methods route through, and getAllValues flattens every list into
 * one.
 */
package com.zenvolor.util.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MapOfLists<K, V> extends HashMap<K, List<V>> implements IMapOfLists<K, V> {

    private static final long serialVersionUID = -2421754036367295476L;

    public MapOfLists() {
        super();
    }

    public MapOfLists(MapOfLists<K, V> m) {
        super(m);
    }

    public MapOfLists(int initialCapacity) {
        super(initialCapacity);
    }

    public MapOfLists(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * A key absent from the map, or mapped to null, gets a new empty list that is stored before it
     * is returned, so later adds reach the map.
     */
    public List<V> getOrCreate(K key) {
        List<V> collection = this.get(key);
        if (collection == null) {
            collection = createList();
            put(key, collection);
        }
        return collection;
    }

    @Override
    public void putToCorrectList(K key, V value) {
        getOrCreate(key).add(value);
    }

    @Override
    public void putAllToCorrectList(K key, Collection<V> values) {
        getOrCreate(key).addAll(values);
    }

    /**
     * Builds a new list on each call, so changing the result leaves the map alone; across keys the
     * order follows HashMap iteration, and an empty map gives an empty list.
     */
    @Override
    public List<V> getAllValues() {
        LinkedList<V> result = new LinkedList<>();
        for (List<V> elements : values()) {
            for (V element : elements) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Common behaviour to all Java Lists: create a LinkedList. Might be
     * overridden to change the List type globally.
     * 
     * @return the created list
     */
    protected List<V> createList() {
        // Both put methods get their lists here through getOrCreate, so overriding this one method
        // changes the list type for every key.
        return new LinkedList<V>();
    }
}
