/*
 * Checks JsonGroupApiAccessor against a JDK HttpServer on the loopback address, started once for
 * the class and stopped after it. The server answers /groups with a fixed JSON array of three
 * groups and /broken with a bare 500. One test pins paging, the case-insensitive name filter, the
 * filtered total and exact lookup by sid. The other shows that a non-200 answer turns into empty
 * results rather than an exception.
 */
package com.zenvolor.util.ldap.accessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenvolor.util.ldap.model.VolatileExternalEntitiesResult;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JsonGroupApiAccessorTest {

    private static HttpServer server;
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into url once the server has
        // started; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only g1 and g2 contain "sales" when case is ignored, and g2 has no nrOfUsers field.
        byte[] groups = ("[{\"sid\":\"g1\",\"name\":\"Sales\",\"nrOfUsers\":3},{\"sid\":\"g2\",\"name\":\"Emea SALES\"},"
                + "{\"sid\":\"g3\",\"name\":\"Admins\",\"nrOfUsers\":1}]").getBytes(StandardCharsets.UTF_8);
        server.createContext("/groups", exchange -> {
            exchange.sendResponseHeaders(200, groups.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(groups);
            }
        });
        server.createContext("/broken", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void groupsArePagedFilteredAndFoundBySid() throws Exception {
        JsonGroupApiAccessor accessor = new JsonGroupApiAccessor(url + "/groups");
        // Filtering on "sales" leaves g1 and g2; start index 1 with size 1 picks the second match,
        // g2, while the total still counts both matches.
        VolatileExternalEntitiesResult page = accessor.getAvailableExternalEntities(1, 1, "sales");
        assertEquals(1, page.getRequestedEntities().size());
        assertEquals("Emea SALES", page.getRequestedEntities().get(0).getName());
        assertEquals(2, page.getTotalNrOfEntitiesInAdIfKnown());
        // A null filter keeps all three groups.
        assertEquals(3, accessor.getAvailableExternalEntities(0, 10, null).getTotalNrOfEntitiesInAdIfKnown());

        assertEquals("Admins", accessor.getUserGroup("g3").getName());
        assertEquals(3, accessor.getEntity("g1").toJson().get("nrOfUsers").asInt());
        // Sid lookup is case-sensitive: g3 exists but G3 does not match.
        assertNull(accessor.getUserGroup("G3"));
        assertTrue(accessor.hasUsersInSearchRoots());
    }

    @Test
    void non200AnswerGivesEmptyResult() throws Exception {
        JsonGroupApiAccessor accessor = new JsonGroupApiAccessor(url + "/broken");
        VolatileExternalEntitiesResult result = accessor.getAvailableExternalEntities(0, 10, "");
        assertTrue(result.getRequestedEntities().isEmpty());
        // The total is 0 here, not null.
        assertEquals(0, result.getTotalNrOfEntitiesInAdIfKnown());
        assertNull(accessor.getUserGroup("g1"));
        assertFalse(accessor.hasUsersInSearchRoots());
    }
}
