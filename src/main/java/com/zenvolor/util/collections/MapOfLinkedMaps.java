/*
 * Keeps a map of inner maps that are LinkedHashMap instances, so entries within each inner map
 * keep their insertion order. The class supplies the inner map type through createMap and narrows
 * get and remove to return LinkedHashMap.
 */
package com.zenvolor.util.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map to store linked maps.
 */
public class MapOfLinkedMaps<K1, K2, V> extends MapOfMaps<K1, K2, V> {

    private static final long serialVersionUID = 8927285481099305784L;

    public MapOfLinkedMaps() {
        super();
    }

    public MapOfLinkedMaps(int initialCapacity) {
        super(initialCapacity);
    }

    public MapOfLinkedMaps(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * The cast holds only while every stored inner map is a LinkedHashMap; an inner map of another
     * type would make get and remove throw ClassCastException.
     */
    @Override
    public LinkedHashMap<K2, V> get(Object key) {
        return (LinkedHashMap<K2, V>) super.get(key);
    }

    @Override
    public LinkedHashMap<K2, V> remove(Object key) {
        return (LinkedHashMap<K2, V>) super.remove(key);
    }

    @Override
    protected Map<K2, V> createMap() {
        return new LinkedHashMap<K2, V>();
    }
}
