package com.zenvolor.util.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Map whose values are maps, created on demand.
 */
public class MapOfMaps<K1, K2, V> extends HashMap<K1, Map<K2, V>> {

    private static final long serialVersionUID = -6270385513493632587L;

    public MapOfMaps() {
        super();
    }

    public MapOfMaps(int initialCapacity) {
        super(initialCapacity);
    }

    public MapOfMaps(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * Returns the inner map of the key, creating and storing it first if it is missing.
     */
    public Map<K2, V> getOrCreate(K1 key) {
        // A key that maps to null is treated as missing and gets a fresh map.
        Map<K2, V> map = this.get(key);
        if (map == null) {
            // Overriding createMap changes the type of every inner map created here.
            map = createMap();
            put(key, map);
        }
        // Callers get the stored inner map, so their puts land in this map.
        return map;
    }

    /**
     * Creates an inner map: a HashMap. Might be overridden to change the map type.
     *
     * @return the created map
     */
    protected Map<K2, V> createMap() {
        return new HashMap<K2, V>();
    }
}
