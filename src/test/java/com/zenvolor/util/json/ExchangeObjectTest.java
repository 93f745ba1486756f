/*
 * Uses PlatformPropertiesExchange as a test subject for AbstractExchangeObject. Every serialized
 * form must parse back to an equal object: Jackson ObjectNode, string, org.json object, bytes, map
 * and writer output. clone must give a distinct but equal copy, and the resource wrappers must
 * nest objects under "rep". The last test pins two derived values: the database dialect, which
 * depends on the driver class, and the platform port, which is read from the host URL.
 */
package com.zenvolor.util.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zenvolor.util.exchange.ResourceExchangeList;
import com.zenvolor.util.exchange.ResourceExchangeSingle;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class ExchangeObjectTest {

    /**
     * Dialect the getter is expected to report whenever the driver is an Oracle JDBC driver.
     */
    private static final String CUSTOM_ORACLE = "com.zenvolor.hibernate.dialect.CustomOracleDialect";

    /**
     * Fixes the mail and database settings so only host, driver and dialect vary between calls.
     * The arguments follow the order of the 16-parameter constructor.
     */
    private static PlatformPropertiesExchange properties(String host, String driver, String dialect) {
        return new PlatformPropertiesExchange("smtp.example.com", "noreply@example.com", "mailer", "pw", 25, true, false,
                host, false, 0, true, driver, "jdbc:h2:mem:x", "sa", "", dialect);
    }

    @Test
    void roundTripsThroughEveryForm() throws Exception {
        PlatformPropertiesExchange original = properties("https://app.example.com:8443/app", "org.h2.Driver",
                "org.hibernate.dialect.H2Dialect");
        ObjectNode json = original.toJson();
        assertEquals("smtp.example.com", json.get("smtpServerHost").asText());
        assertEquals(25, json.get("smtpServerPort").asInt());

        // Each pair of calls from here on must be inverse operations, judged by equals.
        assertEquals(original, AbstractExchangeObject.fromJson(PlatformPropertiesExchange.class, json));
        assertEquals(original, AbstractExchangeObject.fromJson(PlatformPropertiesExchange.class, original.toString()));
        // fromJson accepts the org.json object from toJsonOld as well as the Jackson node.
        assertEquals(original, AbstractExchangeObject.fromJson(PlatformPropertiesExchange.class, original.toJsonOld()));
        assertEquals(original, AbstractExchangeObject.fromJsonString(PlatformPropertiesExchange.class, original.toString()));
        assertEquals(original, AbstractExchangeObject.fromBytes(PlatformPropertiesExchange.class, original.toBytes()));
        assertEquals(original, AbstractExchangeObject.fromMap(PlatformPropertiesExchange.class, original.toMap()));
        assertEquals("sa", original.toJsonOld().getString("databaseUsername"));

        Object copy = original.clone();
        assertNotSame(original, copy);
        assertEquals(original, copy);
        // Both equal objects collapse to one set entry, so hashCode agrees with equals across the
        // clone.
        assertEquals(1, new HashSet<>(Arrays.asList(original, copy)).size());
        assertNotEquals(original, properties("http://other", "org.h2.Driver", null));
        assertNotEquals(original, null);

        StringWriter writer = new StringWriter();
        original.writeTo(writer);
        // writeTo must emit exactly the toString text.
        assertEquals(original.toString(), writer.toString());
    }

    @Test
    void resourcesSerializeAsRep() {
        PlatformPropertiesExchange properties = properties("http://host", "org.h2.Driver", null);
        ResourceExchangeSingle<PlatformPropertiesExchange> single = new ResourceExchangeSingle<>();
        single.setRep(properties);
        // The wrapped object's own fields, such as platformHost, appear under the "rep" key.
        assertEquals("http://host", single.toJson().get("rep").get("platformHost").asText());

        ResourceExchangeList<PlatformPropertiesExchange> list = new ResourceExchangeList<>();
        list.addRep(properties);
        list.addRep(properties("http://second", "org.h2.Driver", null));
        // For the list, "rep" is an array kept in insertion order, so index 1 is the second object
        // added.
        assertEquals("http://second", list.toJson().get("rep").get(1).get("platformHost").asText());
        assertEquals(2, list.toJsonOld().getJSONArray("rep").length());
    }

    @Test
    void oracleDriverForcesCustomDialectAndPortFollowsHost() {
        // The driver name is matched without regard to case. The forced dialect also overrides the
        // explicitly given my.Dialect.
        assertEquals(CUSTOM_ORACLE, properties("h", "ORACLE.JDBC.DRIVER.ORACLEDRIVER", "my.Dialect").getDatabaseDialect());
        assertEquals(CUSTOM_ORACLE, properties("h", "oracle.jdbc.OracleDriver", null).getDatabaseDialect());
        // A driver that is not recognised, or a null driver, keeps the dialect as given.
        assertEquals("my.Dialect", properties("h", "org.postgresql.Driver", "my.Dialect").getDatabaseDialect());
        assertEquals("my.Dialect", properties("h", null, "my.Dialect").getDatabaseDialect());

        // The port comes from the host URL. An explicit port wins; otherwise https gives 443 and
        // http gives 80, always as a string.
        assertEquals("8443", properties("https://app.example.com:8443/app", null, null).getPlatformPort());
        assertEquals("443", properties("https://app.example.com", null, null).getPlatformPort());
        assertEquals("80", properties("http://app.example.com/app", null, null).getPlatformPort());
    }
}
