package com.zenvolor.util.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper for fluent building of maps.
 */
public class MapBuilder {

    /**
     * Create a new FluentMapBuilder based on a HashMap initially containing the
     * given key-value pair.
     */
    public static <K, V> FluentMapBuilder<HashMap<K, V>, K, V> newHashMapPut(K key, V value) {
        // The builder wraps this fresh map directly, so build() later returns this same instance.
        HashMap<K, V> newMap = new HashMap<K, V>();
        FluentMapBuilder<HashMap<K, V>, K, V> builder = new FluentMapBuilder<HashMap<K, V>, K, V>(newMap);
        // put returns the builder itself, so the returned builder already holds the given pair.
        return builder.put(key, value);
    }

    public static class FluentMapBuilder<T extends Map<K, V>, K, V> {

        private T map;

        /**
         * The given map is used as is, not copied; a null map makes the first put fail.
         */
        public FluentMapBuilder(T map) {
            this.map = map;
        }

        /**
         * Calls put. Returns the builder itself.
         */
        public FluentMapBuilder<T, K, V> put(K key, V value) {
            map.put(key, value);
            return this;
        }

        /**
         * Build the output.
         */
        public T build() {
            // Returns the live map; later put calls on this builder still change it.
            return map;
        }
    }
}
