/*
 * Checks that FakeLdapAccessor answers every query without touching a directory. Lists and sets
 * come back empty, the known total is zero, and single lookups give null. Both search-root checks
 * report true.
 */
package com.zenvolor.util.ldap.accessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import javax.naming.directory.SearchControls;

import org.junit.jupiter.api.Test;

class FakeLdapAccessorTest {

    @Test
    void answersEmptyAsDocumented() throws Exception {
        FakeLdapAccessor accessor = new FakeLdapAccessor();
        assertTrue(accessor.getAvailableExternalEntities(0, 10, "a").getRequestedEntities().isEmpty());
        // The total is 0 rather than an unknown marker.
        assertEquals(0, accessor.getAvailableExternalEntities(0, 10, "a").getTotalNrOfEntitiesInAdIfKnown());
        assertTrue(accessor.getAllUsersInGroups(Collections.singleton("g")).isEmpty());
        assertNull(accessor.getEntity("id"));
        assertNull(accessor.getUser("id"));
        assertNull(accessor.getUser("id", new SearchControls()));
        assertNull(accessor.getUserGroup("id"));
        assertNull(accessor.getUserByLoginName("login"));
        // Containing group SIDs come back as null, not an empty set like the users-in-groups query
        // above.
        assertNull(accessor.getAllContainingGroupsSidsForUser("id"));
        // Both structural checks answer true, so code that requires them proceeds against the
        // fake.
        assertTrue(accessor.hasUsersInSearchRoots());
        assertTrue(accessor.areSearchRootsOrganisationalUnitsOrContainers());
    }
}
