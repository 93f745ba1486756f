/*
 * Verifies that AbstractExchangeObject.fromJson turns a JSON document into the concrete
 * BdmDataDomainExchange subclass chosen by its "type" field, with the matching BdmDataType.
 * assertParsed builds a one-field document per type string and checks the class and the type
 * together. The second test checks that other fields survive parsing, that the type string is
 * written back by toJson, and that clone gives an equal object.
 */
package com.zenvolor.util.exchange.decisionmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenvolor.util.exchange.decisionmodel.complex.BdmComplexExchange;
import com.zenvolor.util.exchange.decisionmodel.external.BdmExternalDefaultExchange;
import com.zenvolor.util.exchange.decisionmodel.external.BdmExternalEnumerationExchange;
import com.zenvolor.util.exchange.decisionmodel.external.BdmExternalHierarchyExchange;
import com.zenvolor.util.json.AbstractExchangeObject;

import org.junit.jupiter.api.Test;

class BdmDataDomainExchangeTest {

    private static BdmDataDomainExchange parse(String json) throws Exception {
        return AbstractExchangeObject.fromJson(BdmDataDomainExchange.class, json);
    }

    /**
     * The type string doubles as the assertion message, so a failure names the input that broke.
     * Because the JSON is built by concatenation, type must not contain a quote.
     */
    private static void assertParsed(String type, Class<?> expectedClass, BdmDataType expectedType) throws Exception {
        BdmDataDomainExchange domain = parse("{\"type\":\"" + type + "\"}");
        assertEquals(expectedClass, domain.getClass(), type);
        assertEquals(expectedType, domain.getType(), type);
    }

    @Test
    void typeSelectsTheDataDomainClass() throws Exception {
        assertParsed("boolean", BdmBooleanExchange.class, BdmDataType.BOOLEAN);
        assertParsed("number", BdmNumberExchange.class, BdmDataType.NUMBER);
        assertParsed("string", BdmStringExchange.class, BdmDataType.STRING);
        assertParsed("complex", BdmComplexExchange.class, BdmDataType.COMPLEX);
        assertParsed("none", BdmNotSpecifiedExchange.class, BdmDataType.NOT_SPECIFIED);
        assertParsed("enumeration", BdmEnumerationExchange.class, BdmDataType.ENUMERATION);
        assertParsed("external_enumeration", BdmExternalEnumerationExchange.class, BdmDataType.EXTERNAL_ENUMERATION);
        assertParsed("hierarchy", BdmHierarchyExchange.class, BdmDataType.HIERARCHY);
        assertParsed("external_hierarchy", BdmExternalHierarchyExchange.class, BdmDataType.EXTERNAL_HIERARCHY);
        // date, time and datetime all give the same class and DATE type, so getType cannot tell
        // these three inputs apart.
        assertParsed("date", BdmDateExchange.class, BdmDataType.DATE);
        assertParsed("time", BdmDateExchange.class, BdmDataType.DATE);
        assertParsed("datetime", BdmDateExchange.class, BdmDataType.DATE);
        assertParsed("external", BdmExternalDefaultExchange.class, BdmDataType.EXTERNAL_DEFAULT);
        // An unrecognised type value falls back to the not-specified class instead of failing.
        assertParsed("unknown", BdmNotSpecifiedExchange.class, BdmDataType.NOT_SPECIFIED);
        // A document with no type field at all also yields the not-specified class.
        assertEquals(BdmNotSpecifiedExchange.class, parse("{\"ignoreCase\":false}").getClass());
    }

    @Test
    void fieldsAreKeptAndTypeIsWritten() throws Exception {
        // The unknown "other" property must not make parsing fail.
        BdmDataDomainExchange domain = parse("{\"type\":\"boolean\",\"ignoreCase\":true,\"className\":\"com.example.Flag\",\"other\":1}");
        assertEquals(Boolean.TRUE, domain.getIgnoreCase());
        assertEquals("com.example.Flag", domain.getClassName());
        // Serialization writes the same lower-case type string that parsing accepts.
        assertEquals("boolean", domain.toJson().get("type").asText());
        assertEquals(domain, domain.clone());
        // An absent ignoreCase stays null rather than defaulting to false, so the getter has three
        // possible states.
        assertNull(parse("{\"type\":\"number\"}").getIgnoreCase());
    }
}
