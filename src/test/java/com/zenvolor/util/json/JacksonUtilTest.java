/*
 * Checks the settings of the shared Jackson mapper in JacksonUtil and its conversions to and from
 * org.json types. Bean has private fields, no setters and one computed getter. The values read and
 * written therefore show that fields are accessed directly and getters are ignored.
 */
package com.zenvolor.util.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.zenvolor.util.exchange.decisionmodel.BdmDataDomainExchange;
import com.zenvolor.util.exchange.decisionmodel.BdmDateExchange;
import com.zenvolor.util.exchange.decisionmodel.BdmNumberExchange;
import com.zenvolor.util.exchange.decisionmodel.BdmStringExchange;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JacksonUtilTest {

    static class Bean {
        private String name;
        private List<String> tags;

        public String getComputed() {
            return "computed";
        }
    }

    @Test
    void defaultMapperSettingsInUse() {
        // The input has unquoted names, a comment, a single string where a list is declared, and
        // an unknown key. All of these must be accepted.
        Bean bean = JacksonUtil.fromString("{name: \"n\", /* comment */ tags: \"one\", extra: 1}", Bean.class);
        assertEquals("n", bean.name);
        assertEquals(Arrays.asList("one"), bean.tags);
        // Truncated input gives null, not an exception.
        assertNull(JacksonUtil.fromString("{name: ", Bean.class));
        assertEquals("n", JacksonUtil.fromJson(new JSONObject("{\"name\":\"n\"}"), Bean.class).name);

        bean.name = null;
        JSONObject json = JacksonUtil.toJSON(bean);
        assertFalse(json.has("name"), "nulls are left out");
        assertFalse(json.has("computed"), "getters are not serialized");
        assertEquals("one", json.getJSONArray("tags").getString(0));
        // toJSON gives null for a list and toJSONArray gives null for a bean, because each needs
        // the matching JSON shape.
        assertNull(JacksonUtil.toJSON(Arrays.asList("a")));
        assertEquals(2, JacksonUtil.toJSONArray(Arrays.asList("a", "b")).length());
        assertNull(JacksonUtil.toJSONArray(bean));
    }

    @Test
    void parseJsonArrayContainsValueAndPrettyString() throws Exception {
        List<BdmDataDomainExchange> domains = JacksonUtil.parseJsonArray(BdmDataDomainExchange.class,
                "[{\"type\":\"number\"},{\"type\":\"date\"}]");
        assertEquals(Arrays.asList(BdmNumberExchange.class, BdmDateExchange.class),
                Arrays.asList(domains.get(0).getClass(), domains.get(1).getClass()));
        // A single object where an array is expected is read as a one-element list.
        assertEquals(BdmStringExchange.class,
                JacksonUtil.parseJsonArray(BdmDataDomainExchange.class, "{\"type\":\"string\"}").get(0).getClass());

        JsonNode node = JacksonUtil.parseJson("{\"a\":\"x\",\"b\":2}");
        // Only values are searched, not keys. The number 2 matches the text "2".
        assertTrue(JacksonUtil.containsValue(node, "2"));
        assertFalse(JacksonUtil.containsValue(node, "a"));
        assertTrue(JacksonUtil.containsValue(JacksonUtil.parseJson(new org.json.JSONArray("[\"x\"]")), "x"));
        // A scalar root is not matched even when it equals the text, so only objects and arrays
        // are searched.
        assertFalse(JacksonUtil.containsValue(JacksonUtil.parseJson("\"x\""), "x"));

        // Pretty output uses a two-space indent, " : " between key and value, and "\n" line ends.
        assertEquals("{\n  \"a\" : 1\n}", JacksonUtil.toPrettyJsonString(Collections.singletonMap("a", 1)));
        assertEquals("{\"a\":1}", JacksonUtil.toJsonString(Collections.singletonMap("a", 1)));
    }
}
