/*
 * Covers the org.json helpers in JSONUtil. These are lookup by slash-separated path, parsing that
 * returns null instead of throwing, multi-key natural-order sorting, and merging objects with a
 * collision prefix. Also covered are accessors that accept null, string-encoded JSON or mixed
 * element types.
 */
package com.zenvolor.util.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JSONUtilTest {

    @Test
    void objectByPath() {
        JSONObject json = new JSONObject("{\"items\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"n\":5}");
        // Segments are split on "/", and array indexes must be written in brackets.
        assertEquals("b", JSONUtil.getObjectFromJsonByPath(json, "items/[1]/name"));
        // A leading slash and surrounding spaces are ignored.
        assertEquals("a", JSONUtil.getObjectFromJsonByPath(json, " /items/[0]/name "));
        // "/" alone returns the root object itself, not a copy.
        assertSame(json, JSONUtil.getObjectFromJsonByPath(json, "/"));
        // A missing key gives null, and so does an out-of-range index on the next line.
        assertNull(JSONUtil.getObjectFromJsonByPath(json, "missing/x"));
        assertNull(JSONUtil.getObjectFromJsonByPath(json, "items/[5]/name"));
        // A blank path gives null, unlike "/".
        assertNull(JSONUtil.getObjectFromJsonByPath(json, " "));
        // Stepping into a number throws JSONException. An unbracketed index on an array throws
        // IllegalArgumentException instead.
        assertThrows(JSONException.class, () -> JSONUtil.getObjectFromJsonByPath(json, "n/x"));
        assertThrows(IllegalArgumentException.class, () -> JSONUtil.getObjectFromJsonByPath(json, "items/1"));
    }

    @Test
    void parsingAndEntities() {
        assertEquals(1, JSONUtil.parseObject("{\"a\":1}").getInt("a"));
        // Broken syntax and, two lines below, an array handed to parseObject all give null.
        assertNull(JSONUtil.parseObject("{bad"));
        assertNull(JSONUtil.parseObject("{\"a\":}"));
        assertNull(JSONUtil.parseObject("[1]"));
        assertEquals(2, JSONUtil.parseArray("[1,2]").length());
        assertNull(JSONUtil.parseArray("[1,}]"));

        // HTML-escaped quotes are unescaped before parsing, so a JSONObject comes back.
        assertEquals(1, ((JSONObject) JSONUtil.getJsonEntityFromString("{&quot;a&quot;:1}")).getInt("a"));
        assertEquals(1, ((JSONArray) JSONUtil.getJsonEntityFromString("[1]")).length());
        // Text that fails to parse is returned as the original string, not null.
        assertEquals("{bad}", JSONUtil.getJsonEntityFromString("{bad}"));
        assertEquals("plain", JSONUtil.getJsonEntityFromString("plain"));
    }

    @Test
    void sortedByKeysInNaturalOrder() {
        JSONArray array = new JSONArray("[{\"k\":\"item10\",\"n\":1},{\"k\":\"item2\",\"n\":2},{\"k\":\"Item1\"},"
                + "{\"k\":\"item2\",\"n\":1}]");
        // Sorts by k, then by n to break ties.
        JSONArray sorted = JSONUtil.getSortedByKeys(array, "k", "n");
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < sorted.length(); i++) {
            order.append(sorted.getJSONObject(i).getString("k")).append('/').append(sorted.getJSONObject(i).optString("n")).append(' ');
        }
        // item2 before item10 shows that digit runs compare as numbers, not character by
        // character. The equal item2 keys are ordered by n. The missing n prints as empty.
        assertEquals("Item1/ item2/1 item2/2 item10/1 ", order.toString());
    }

    @Test
    void concatWithCollisionPrefix() {
        JSONObject target = new JSONObject("{\"a\":\"x\",\"b\":\"y\"}");
        // The merge writes into the target and returns that same instance.
        JSONObject result = JSONUtil.concatJsonObjectsWithoutArrays(target, new JSONObject("{\"a\":\"z\",\"c\":\"w\"}"), "P");
        assertSame(target, result);
        // A colliding key becomes prefix, colon, then the values joined by comma and space.
        assertEquals("P: x, z", result.getString("a"));
        assertEquals("w", result.getString("c"));
        // An incoming value that already carries the prefix contributes only its text after it, so
        // the result is "P: x, z, q" with no second prefix.
        JSONUtil.concatJsonObjectsWithoutArrays(result, new JSONObject("{\"a\":\"P: q\",\"b\":\"y\"}"), "P");
        assertEquals("P: x, z, q", result.getString("a"));
        // Equal values on both sides are left as they are rather than joined.
        assertEquals("y", result.getString("b"));
        JSONObject other = new JSONObject("{\"d\":\"v\"}");
        // An empty target is skipped and the other object itself is returned.
        assertSame(other, JSONUtil.concatJsonObjectsWithoutArrays(new JSONObject(), other, "P"));
        // Two nulls give a new empty object rather than null.
        assertTrue(JSONUtil.concatJsonObjectsWithoutArrays(null, null, "P").isEmpty());
    }

    @Test
    void parametersIndexesValuesAndPairs() {
        JSONObject json = new JSONObject("{\"a\":[1,2],\"s\":\"x\",\"j\":\"[\\\"p\\\",\\\"q\\\"]\"}");
        // Real arrays come back as they are, and plain strings are wrapped as one element. Strings
        // holding array text are parsed, and a missing key or null object gives an empty array.
        assertEquals(2, JSONUtil.getJsonArrayFromParameter(json, "a").length());
        assertEquals("[\"x\"]", JSONUtil.getJsonArrayFromParameter(json, "s").toString());
        assertEquals("[\"p\",\"q\"]", JSONUtil.getJsonArrayFromParameter(json, "j").toString());
        assertEquals(0, JSONUtil.getJsonArrayFromParameter(json, "missing").length());
        assertEquals(0, JSONUtil.getJsonArrayFromParameter(null, "a").length());

        // The elements are an object, a string holding object JSON, and an empty string.
        JSONArray array = new JSONArray("[{\"a\":1},\"{\\\"b\\\":2}\",\"\"]");
        assertEquals(1, JSONUtil.getJsonObjectAtIndex(array, 0).getInt("a"));
        assertEquals(2, JSONUtil.getJsonObjectAtIndex(array, 1).getInt("b"));
        // The empty string element gives null, as does a null array below.
        assertNull(JSONUtil.getJsonObjectAtIndex(array, 2));
        assertNull(JSONUtil.getJsonObjectAtIndex(null, 0));

        JSONObject values = new JSONObject();
        // Only the exact lower-case "true" or "false" becomes a Boolean. "True" stays a string,
        // and a blank key is not stored at all.
        JSONUtil.putStringOrBooleanValue(values, "t", "true");
        JSONUtil.putStringOrBooleanValue(values, "s", "True");
        JSONUtil.putStringOrBooleanValue(values, " ", "false");
        assertEquals(Boolean.TRUE, values.get("t"));
        assertEquals("True", values.get("s"));
        assertFalse(values.has(" "));

        JSONArray items = new JSONArray("[{\"t\":\"x\"},{\"t\":\"y\"},{\"u\":\"x\"},5,{\"t\":\"x\",\"n\":1}]");
        // Of five elements, two match. The number and the object with another key are skipped,
        // while extra keys such as n do not prevent a match.
        assertEquals(2, JSONUtil.getJsonObjectsFromJsonArrayThatHaveKeyValuePair(items, "t", "x").size());
    }
}
