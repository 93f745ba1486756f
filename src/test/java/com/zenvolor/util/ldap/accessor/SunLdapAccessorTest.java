/*
 * Runs SunLdapAccessor against an UnboundID in-memory server with two suffixes. Users are
 * inetOrgPerson entries and groups are groupOfUniqueNames, and both are named by DN rather than by
 * SID. One shared accessor, built once with BASE as its only root, serves the first two tests; the
 * third builds its own over OTHER. The tests pin name sorting and substring filtering across users
 * and groups, when the total is known, lookup by DN and by login name, membership via
 * uniqueMember, and that a group lookup closes its connection.
 */
package com.zenvolor.util.ldap.accessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.zenvolor.util.ldap.model.VolatileExternalEntitiesResult;
import com.zenvolor.util.ldap.model.VolatileExternalEntity;
import com.zenvolor.util.ldap.model.VolatileExternalGroup;
import com.zenvolor.util.ldap.model.VolatileExternalUser;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SunLdapAccessorTest {

    private static final String BASE = "dc=example,dc=com";
    private static final String PEOPLE = "ou=People," + BASE;
    private static final String ADMINS = "cn=Admins,ou=Groups," + BASE;
    private static final String OTHER = "ou=Sales/EMEA,o=Other";

    private static InMemoryDirectoryServer server;
    private static SunLdapAccessor accessor;

    @BeforeAll
    static void startDirectory() throws Exception {
        // Both suffixes are served so that o=Other can hold OTHER, outside the shared accessor's
        // root.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE, "o=Other");
        // cn=admin can bind through these extra credentials although no such entry exists.
        config.addAdditionalBindCredentials("cn=admin", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(config);
        server.startListening();
        server.addEntries(
                new Entry("dn: " + BASE, "objectClass: domain", "dc: example"),
                new Entry("dn: " + PEOPLE, "objectClass: organizationalUnit", "ou: People"),
                new Entry("dn: ou=Groups," + BASE, "objectClass: organizationalUnit", "ou: Groups"),
                person(PEOPLE, "Anna M\u00FCller", "anna"),
                new Entry("dn: o=Other", "objectClass: organization", "o: Other"),
                new Entry("dn: " + OTHER, "objectClass: organizationalUnit", "ou: Sales/EMEA"));
        // 105 people go past 100; they are padded to three digits so that string order matches
        // numeric order.
        for (int i = 1; i <= 105; i++) {
            server.addEntries(person(PEOPLE, String.format("Person %03d", i), "p" + i));
        }
        // 1001 members go under OTHER, 0 to 1000 inclusive.
        for (int i = 0; i <= 1000; i++) {
            server.addEntries(person(OTHER, String.format("Member %04d", i), "m" + i));
        }
        server.addEntries(
                new Entry("dn: " + ADMINS, "objectClass: groupOfUniqueNames", "cn: Admins",
                        "uniqueMember: uid=p1," + PEOPLE, "uniqueMember: uid=p2," + PEOPLE),
                new Entry("dn: cn=Staff,ou=Groups," + BASE, "objectClass: groupOfUniqueNames", "cn: Staff",
                        "uniqueMember: uid=p2," + PEOPLE));
        accessor = new SunLdapAccessor("ldap://127.0.0.1:" + server.getListenPort(), new String[] { BASE }, "cn=admin", "secret");
    }

    private static Entry person(String parent, String name, String uid) throws Exception {
        return new Entry("dn: uid=" + uid + "," + parent, "objectClass: inetOrgPerson", "objectClass: person",
                "cn: " + name, "sn: " + name, "uid: " + uid, "mail: " + uid + "@example.com");
    }

    @AfterAll
    static void stopDirectory() {
        server.shutDown(true);
    }

    private static List<String> names(VolatileExternalEntitiesResult result) {
        return result.getRequestedEntities().stream().map(VolatileExternalEntity::getName).collect(Collectors.toList());
    }

    @Test
    void availableEntitiesWithUnknownTotalAndNameFilter() throws Exception {
        // Groups and persons are merged and sorted by name, and with no filter the total is null,
        // meaning unknown.
        VolatileExternalEntitiesResult first = accessor.getAvailableExternalEntities(0, 3, "");
        assertEquals(Arrays.asList("Admins", "Anna M\u00FCller", "Person 001"), names(first));
        assertNull(first.getTotalNrOfEntitiesInAdIfKnown());

        // With this filter the total is known: one match, found with case ignored.
        VolatileExternalEntitiesResult admins = accessor.getAvailableExternalEntities(0, 10, "admin");
        assertEquals(Arrays.asList("Admins"), names(admins));
        assertEquals(1, admins.getTotalNrOfEntitiesInAdIfKnown());
        // The filter matches inside the name: "son 10" fits Person 010 and Person 100 to 105, and
        // the first three in order are returned.
        assertEquals(Arrays.asList("Person 010", "Person 100", "Person 101"), names(accessor.getAvailableExternalEntities(0, 3, "son 10")));
        assertEquals(Arrays.asList("Anna M\u00FCller"), names(accessor.getAvailableExternalEntities(0, 10, "M\u00FCller")));
        // From index 100 with the filter Person, which matches 105 entries, the total is unknown
        // again.
        assertNull(accessor.getAvailableExternalEntities(100, 1, "Person").getTotalNrOfEntitiesInAdIfKnown());
    }

    @Test
    void usersGroupsAndEntitiesByDn() throws Exception {
        VolatileExternalUser user = accessor.getUser("uid=p2," + PEOPLE);
        assertEquals("Person 002", user.getName());
        // p2 is a uniqueMember of both groups; the ids are compared as sets because their order is
        // not pinned.
        assertEquals(new HashSet<>(Arrays.asList(ADMINS, "cn=Staff,ou=Groups," + BASE)), new HashSet<>(user.getGroupIds()));
        // getUserByLoginName also accepts a DN; p3 is in no group and gets an empty list, not
        // null.
        assertEquals(Collections.emptyList(), accessor.getUserByLoginName("uid=p3," + PEOPLE).getGroupIds());
        // A plain uid finds the entry, whose id is its DN.
        assertEquals("uid=p3," + PEOPLE, accessor.getUserByLoginName("p3").getId());

        int open = OpenConnections.settled();
        assertEquals("Admins", accessor.getUserGroup(ADMINS).getName());
        assertEquals(open, OpenConnections.after(open), "the lookup closes its connection");
        // A person's DN does not yield a group.
        assertNull(accessor.getUserGroup("uid=p1," + PEOPLE));
        VolatileExternalEntity person = accessor.getEntity("uid=p1," + PEOPLE);
        assertEquals("Person 001", person.getName());
        // Through getEntity a user carries null group ids, unlike the list that getUser fills.
        assertNull(((VolatileExternalUser) person).getGroupIds());
        assertEquals(VolatileExternalGroup.class, accessor.getEntity(ADMINS).getClass());

        // A group DN that does not exist is skipped rather than failing the call.
        assertEquals(new HashSet<>(Arrays.asList("Person 001", "Person 002")), accessor.getAllUsersInGroups(
                new HashSet<>(Arrays.asList(ADMINS, "cn=Gone,ou=Groups," + BASE))).stream()
                .map(VolatileExternalEntity::getName).collect(Collectors.toSet()));
        // A DN under neither suffix gives null.
        assertNull(accessor.getUser("uid=x,dc=other,dc=com"));
    }

    @Test
    void laterPagesBelowARootWithASlash() throws Exception {
        SunLdapAccessor other = new SunLdapAccessor("ldap://127.0.0.1:" + server.getListenPort(), new String[] { OTHER }, "cn=admin", "secret");
        // Sorted, Member 1000 is the 1001st and last entry under the slashed root, at index 1000.
        assertEquals(Arrays.asList("Member 1000"), names(other.getAvailableExternalEntities(1000, 1, "")));
    }
}
