/*
 * Pins the messages, and their order, that JSONComparator reports between two org.json values.
 * Each message reads "TYPE: base path = value, other path = value". Paths use "/" for the root and
 * "[i]" for array indexes. The tests cover property counts, missing and extra keys, nested value
 * changes, type mismatches, numeric tolerance, letter case, array lengths, filters that drop whole
 * difference types, and the text from getDifferencesAsString.
 */
package com.zenvolor.util.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvolor.util.json.JSONDifference.JSONDifferenceType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JSONComparatorTest {

    /**
     * OTHER adds key g and changes b/c from x to y and b/d[1] from 2 to 3. It writes e in lower
     * case and moves f from 1.0 to 1.000009.
     */
    private static final JSONObject BASE = new JSONObject(
            "{\"a\":1,\"b\":{\"c\":\"x\",\"d\":[1,2]},\"e\":\"#FFAA00\",\"f\":1.0}");
    private static final JSONObject OTHER = new JSONObject(
            "{\"a\":1,\"b\":{\"c\":\"y\",\"d\":[1,3]},\"e\":\"#ffaa00\",\"f\":1.000009,\"g\":true}");

    private static List<String> messages(List<JSONDifference> differences) {
        return differences.stream().map(JSONDifference::getMessage).collect(Collectors.toList());
    }

    @Test
    void differencesOfObjects() {
        List<JSONDifference> all = JSONComparator.getAllDifferences(BASE, OTHER);
        // The expected list has four entries, with the property count first and the extra key
        // last. Neither e nor f appears, so case-only colour changes and a numeric change of
        // 0.000009 do not count. For count and key messages the path is the containing object, and
        // the value is the count or the key name.
        assertEquals(Arrays.asList("NUM_PROPERTIES: base / = 4, other / = 5",
                "VALUES: base /b/c = x, other /b/c = y",
                "VALUES: base /b/d/[1] = 2, other /b/d/[1] = 3",
                "ADDITIONAL_PROPERTY: base / = g, other / = g"), messages(all));
        // Swapping the arguments turns the extra key into MISSING_PROPERTY at the same position.
        assertEquals("MISSING_PROPERTY: base / = g, other / = g",
                JSONComparator.getAllDifferences(OTHER, BASE).get(3).getMessage());

        assertEquals("NUM_PROPERTIES: base / = 4, other / = 5", JSONComparator.getFirstDifference(BASE, OTHER).getMessage());
        // Once NUM_PROPERTIES is filtered out, the first nested value change becomes the first
        // difference.
        assertEquals("VALUES: base /b/c = x, other /b/c = y", JSONComparator
                .getFirstDifferenceIgnoringDiffTypes(BASE, OTHER, JSONDifferenceType.NUM_PROPERTIES).getMessage());
        assertTrue(JSONComparator.getAllDifferencesIgnoringDiffTypes(BASE, OTHER, JSONDifferenceType.NUM_PROPERTIES,
                JSONDifferenceType.VALUES, JSONDifferenceType.ADDITIONAL_PROPERTY).isEmpty());
        // An equal copy yields null, not an empty difference.
        assertNull(JSONComparator.getFirstDifference(BASE, new JSONObject(BASE.toString())));
    }

    @Test
    void valueTypesNumbersAndColours() {
        // A string "1" against the integer 1 is reported as a type mismatch naming both Java
        // classes, not as a value change.
        assertEquals("VALUE_TYPES: base /a = java.lang.String, other /a = java.lang.Integer",
                JSONComparator.getFirstDifference(new JSONObject("{\"a\":\"1\"}"), new JSONObject("{\"a\":1}")).getMessage());
        // Numeric tolerance: 1 against 1.000001 counts as equal, but 1.0 against 1.00002 is one
        // difference. The cutoff therefore lies between 0.000009, from f above, and 0.00002.
        assertNull(JSONComparator.getFirstDifference(new JSONObject("{\"a\":1}"), new JSONObject("{\"a\":1.000001}")));
        assertEquals(1, JSONComparator.getAllDifferences(new JSONObject("{\"a\":1.0}"), new JSONObject("{\"a\":1.00002}")).size());
        // Plain strings differing only in case are still reported, unlike e in the fixtures.
        assertEquals(1, JSONComparator.getAllDifferences(new JSONObject("{\"a\":\"Abc\"}"), new JSONObject("{\"a\":\"abc\"}")).size());
        assertTrue(JSONComparator.getAllDifferencesIgnoringDiffTypes(new JSONObject("{\"a\":\"1\"}"), new JSONObject("{\"a\":\"2\"}"),
                JSONDifferenceType.VALUES).isEmpty());
    }

    @Test
    void differencesOfArraysAndAsString() {
        // Arrays of different length report NUM_ARRAY_VALUES at the root with both lengths.
        assertEquals("NUM_ARRAY_VALUES: base / = 2, other / = 3",
                JSONComparator.getFirstDifference(new JSONArray("[1,2]"), new JSONArray("[1,2,3]")).getMessage());
        // With the length type ignored, nothing remains, so the element beyond the shorter array
        // is not reported as a separate value difference.
        assertTrue(JSONComparator.getAllDifferencesIgnoringDiffTypes(new JSONArray("[1,2]"), new JSONArray("[1]"),
                JSONDifferenceType.NUM_ARRAY_VALUES).isEmpty());
        List<JSONDifference> differences = JSONComparator.getAllDifferences(new JSONArray("[{\"a\":1},[\"x\"]]"),
                new JSONArray("[{\"a\":2},[\"y\"]]"));
        assertEquals(Arrays.asList("VALUES: base /[0]/a = 1, other /[0]/a = 2", "VALUES: base /[1]/[0] = x, other /[1]/[0] = y"),
                messages(differences));
        assertEquals("VALUES: base /[0] = 1, other /[0] = 3",
                JSONComparator.getFirstDifference(new JSONArray("[1,2]"), new JSONArray("[3,4]")).getMessage());

        // A header gives the count, then each message follows on its own line after two spaces and
        // a dash, with a trailing newline.
        assertEquals("Original JSON ('base') and JSON of parsed diagram ('other') have 2 differences:\n"
                + "  - VALUES: base /[0]/a = 1, other /[0]/a = 2\n"
                + "  - VALUES: base /[1]/[0] = x, other /[1]/[0] = y\n", JSONComparator.getDifferencesAsString(differences));
    }
}
