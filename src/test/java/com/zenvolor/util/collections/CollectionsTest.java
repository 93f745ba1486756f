/*
 * Checks three collection helpers by their observable results: MapBuilder chaining, MapOfLists
 * grouping, and MapOfLinkedMaps creating inner maps on demand.
 */
package com.zenvolor.util.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CollectionsTest {

    @Test
    void mapBuilder() {
        // A repeated key overwrites: the second put of a replaces 1 with 3, so the map holds a=3
        // and b=2.
        HashMap<String, Integer> map = MapBuilder.newHashMapPut("a", 1).put("b", 2).put("a", 3).build();
        Map<String, Integer> expected = new HashMap<>();
        expected.put("a", 3);
        expected.put("b", 2);
        assertEquals(expected, map);
    }

    @Test
    void mapOfLists() {
        MapOfLists<String, Integer> map = new MapOfLists<>();
        map.putToCorrectList("a", 1);
        map.putToCorrectList("a", 2);
        map.putToCorrectList("b", 3);
        // putAllToCorrectList appends to the existing list of b, keeping 3 ahead of 4 and 5.
        map.putAllToCorrectList("b", Arrays.asList(4, 5));
        assertEquals(Arrays.asList(1, 2), map.get("a"));
        assertEquals(Arrays.asList(3, 4, 5), map.get("b"));
        // The values are sorted first, so the check does not depend on the order getAllValues
        // returns.
        List<Integer> all = new ArrayList<>(map.getAllValues());
        Collections.sort(all);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), all);
    }

    @Test
    void mapOfLinkedMapsKeepsInsertionOrder() {
        MapOfLinkedMaps<String, String, Integer> map = new MapOfLinkedMaps<>();
        Map<String, Integer> inner = map.getOrCreate("x");
        inner.put("z", 1);
        inner.put("a", 2);
        map.getOrCreate("x").put("m", 3);
        // getOrCreate returned the stored inner map, not a copy, so puts made through both calls
        // land in one map.
        assertSame(inner, map.get("x"));
        // Keys come back in insertion order z, a, m, not in sorted order.
        assertEquals(Arrays.asList("z", "a", "m"), new ArrayList<>(map.get("x").keySet()));
    }
}
