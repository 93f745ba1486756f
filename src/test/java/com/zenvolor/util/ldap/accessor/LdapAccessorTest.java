/*
 * Runs LdapAccessor against an UnboundID in-memory directory that is filled once with users and
 * groups in two subtrees. ROOT holds plain names, while OTHER has a slash in its RDN, group names
 * with escaped commas and 1001 extra users. Each objectSid is stored in binary form, built from
 * DOMAIN plus a relative id, and the tests name users and groups by the readable SID string, so
 * every lookup goes through the accessor's SID conversion. The accessor helper builds a fresh
 * LdapAccessor per call for the given search roots, binding as the admin the directory was started
 * with.
 */
package com.zenvolor.util.ldap.accessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;
import com.zenvolor.util.ldap.ActiveDirectoryStandIn;
import com.zenvolor.util.ldap.model.VolatileExternalEntitiesResult;
import com.zenvolor.util.ldap.model.VolatileExternalEntity;
import com.zenvolor.util.ldap.model.VolatileExternalUser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LdapAccessorTest {

    private static final String BASE = "DC=example,DC=com";
    private static final String ROOT = "OU=Corp," + BASE;
    private static final String USERS = "CN=Users," + ROOT;
    private static final String GROUPS = "OU=Groups," + ROOT;
    private static final String ALICE = "CN=Alice Smith," + USERS;
    private static final String SALES = "CN=Sales," + GROUPS;
    private static final String EMEA = "CN=Emea Sales," + GROUPS;
    /**
     * Ends with a dash so that DOMAIN + rid yields a full SID string; for example DOMAIN + 1101
     * gives S-1-5-21-1-2-3-1101.
     */
    private static final String DOMAIN = "S-1-5-21-1-2-3-";
    private static final String OTHER = "OU=Sales/EMEA," + BASE;
    /**
     * The Java escape leaves a backslash-escaped comma in the DN, so both groups under OTHER have
     * a comma inside an RDN value.
     */
    private static final String SUPPORT = "CN=Support\\, EU," + OTHER;
    private static final String TIER = "CN=Tier\\, 2," + OTHER;

    private static InMemoryDirectoryServer server;
    private static String url;

    @BeforeAll
    static void startDirectory() throws Exception {
        server = ActiveDirectoryStandIn.start(BASE, "CN=admin," + BASE, "secret");
        url = "ldap://127.0.0.1:" + server.getListenPort();
        // Parents are listed before their children, because the in-memory server rejects an entry
        // whose parent does not exist. memberOf values may name groups added later, since here
        // they are plain attribute values.
        server.addEntries(
                new Entry(BASE, attribute("objectClass", "top", "domain")),
                new Entry(ROOT, attribute("objectClass", "top", "organizationalUnit")),
                new Entry(USERS, attribute("objectClass", "top", "container")),
                new Entry(GROUPS, attribute("objectClass", "top", "organizationalUnit")),
                user(ALICE, "Alice Smith", "alice", 512, 1101, SALES),
                user("CN=Bob Jones," + USERS, "Bob Jones", "bob", 512, 1102, EMEA),
                user("CN=Carol," + USERS, "Carol", "carol", 514, 1103, SALES),
                user("CN=dave," + USERS, "dave", "dave", 66048, 1104, null),
                group(SALES, "Sales", 1201, null, ALICE, "CN=Carol," + USERS, EMEA),
                group(EMEA, "Emea Sales", 1202, SALES, "CN=Bob Jones," + USERS),
                group("CN=Domain Users," + GROUPS, "Domain Users", 513, null),
                new Entry(OTHER, attribute("objectClass", "top", "organizationalUnit")),
                group(SUPPORT, "Support", 3001, null, "CN=Ann," + OTHER, TIER),
                group(TIER, "Tier 2", 3002, SUPPORT, "CN=Ned," + OTHER),
                user("CN=Ann," + OTHER, "Ann", "ann", 512, 3101, SUPPORT),
                user("CN=Ned," + OTHER, "Ned", "ned", 512, 3102, TIER));
        // The bound is inclusive, so 1001 users are added; the name is padded to four digits so
        // that string order equals numeric order and User 1000 sorts last.
        for (int i = 0; i <= 1000; i++) {
            server.add(user("CN=User " + i + "," + OTHER, String.format("User %04d", i), "user" + i, 512, 4000 + i, null));
        }
    }

    private static com.unboundid.ldap.sdk.Attribute attribute(String name, String... values) {
        return new com.unboundid.ldap.sdk.Attribute(name, values);
    }

    /**
     * Every user gets primaryGroupID 513, the rid of the Domain Users group, which has no member
     * attribute, so the test of that group's users relies on this attribute alone.
     */
    private static Entry user(String dn, String name, String sam, int accountControl, int rid, String memberOf) {
        Entry entry = new Entry(dn, attribute("objectClass", "top", "person", "organizationalPerson", "user"),
                attribute("name", name), attribute("sAMAccountName", sam), attribute("userPrincipalName", sam + "@example.com"),
                attribute("mail", sam + "@example.com"), attribute("userAccountControl", String.valueOf(accountControl)),
                attribute("primaryGroupID", "513"));
        // objectSid is stored as bytes, so the readable strings the tests pass must be converted
        // by the accessor before they can match.
        entry.addAttribute("objectSid", ActiveDirectoryStandIn.binarySid(DOMAIN + rid));
        if (memberOf != null) {
            entry.addAttribute("memberOf", memberOf);
        }
        return entry;
    }

    private static Entry group(String dn, String name, int rid, String memberOf, String... members) {
        Entry entry = new Entry(dn, attribute("objectClass", "top", "group"), attribute("name", name));
        entry.addAttribute("objectSid", ActiveDirectoryStandIn.binarySid(DOMAIN + rid));
        // A group with no members gets no member attribute at all, as Domain Users shows.
        if (members.length > 0) {
            entry.addAttribute("member", members);
        }
        if (memberOf != null) {
            entry.addAttribute("memberOf", memberOf);
        }
        return entry;
    }

    @AfterAll
    static void stopDirectory() {
        server.shutDown(true);
    }

    private static LdapAccessor accessor(String... roots) throws Exception {
        return new LdapAccessor(url, roots, "CN=admin," + BASE, "secret");
    }

    private static List<String> names(VolatileExternalEntitiesResult result) {
        return result.getRequestedEntities().stream().map(VolatileExternalEntity::getName).collect(Collectors.toList());
    }

    private static Set<String> names(Set<VolatileExternalUser> users) {
        return users.stream().map(VolatileExternalEntity::getName).collect(Collectors.toSet());
    }

    @Test
    void availableEntitiesAreMergedSortedPagedAndFiltered() throws Exception {
        LdapAccessor accessor = accessor(ROOT);
        VolatileExternalEntitiesResult all = accessor.getAvailableExternalEntities(0, 10, "");
        // Users and groups come back as one list sorted without regard to case, so the lower-case
        // name at rid 1104 sorts before Domain Users, which a case-sensitive order would not do.
        // The user at rid 1103 is missing; its account control is 514, and the lookup test treats
        // it as disabled.
        assertEquals(Arrays.asList("Alice Smith", "Bob Jones", "dave", "Domain Users", "Emea Sales", "Sales"), names(all));
        assertEquals(6, all.getTotalNrOfEntitiesInAdIfKnown());

        // The first argument is a start index, not a page number: index 1 with size 2 gives the
        // second and third of the six sorted names, and the total stays 6.
        VolatileExternalEntitiesResult page = accessor.getAvailableExternalEntities(1, 2, "");
        assertEquals(Arrays.asList("Bob Jones", "dave"), names(page));
        assertEquals(6, page.getTotalNrOfEntitiesInAdIfKnown());

        // The filter matches anywhere in the name, ignoring case, and the total counts only the
        // two matches.
        VolatileExternalEntitiesResult filtered = accessor.getAvailableExternalEntities(0, 10, "sales");
        assertEquals(Arrays.asList("Emea Sales", "Sales"), names(filtered));
        assertEquals(2, filtered.getTotalNrOfEntitiesInAdIfKnown());
        // A start index past the six entries gives an empty page, not an error.
        assertTrue(accessor.getAvailableExternalEntities(10, 5, "").getRequestedEntities().isEmpty());

        assertTrue(accessor.hasUsersInSearchRoots());
        // GROUPS holds only group entries, so no user is found under that root.
        assertFalse(accessor(GROUPS).hasUsersInSearchRoots());
    }

    @Test
    void usersGroupsAndEntitiesBySid() throws Exception {
        LdapAccessor accessor = accessor(ROOT);
        // Counts the connections left after earlier ones are collected, so the later count
        // reflects only this lookup.
        int open = OpenConnections.settled();
        VolatileExternalUser alice = accessor.getUser(DOMAIN + 1101);
        assertEquals(open, OpenConnections.after(open), "the objectSid lookup closes its connection");
        assertEquals("Alice Smith", alice.getName());
        // Group ids are the memberOf groups as SID strings; the primary group 513 is not among
        // them.
        assertEquals(Arrays.asList(DOMAIN + 1201), alice.getGroupIds());
        assertEquals("alice@example.com", alice.toJson().get("email").asText());
        // The user at rid 1103 has account control 514, and the assertion message states that a
        // disabled user gives null.
        assertNull(accessor.getUser(DOMAIN + 1103), "a disabled user is not found");

        assertEquals("Sales", accessor.getUserGroup(DOMAIN + 1201).getName());
        assertEquals("Sales", accessor.getEntity(DOMAIN + 1201).getName());
        // getEntity returns users as well as groups, and null for an unknown SID.
        assertEquals("dave", accessor.getEntity(DOMAIN + 1104).getName());
        assertNull(accessor.getEntity(DOMAIN + 9999));
        assertEquals(ALICE, accessor.getDistinguishedNameForSid(DOMAIN + 1101));
    }

    @Test
    void usersByLoginName() throws Exception {
        LdapAccessor accessor = accessor(ROOT);
        // The form with a domain prefix and a backslash finds the user; the next lookups show that
        // the user principal name form works too and that an unknown one gives null.
        VolatileExternalUser alice = accessor.getUserByLoginName("EXAMPLE\\alice");
        assertEquals(DOMAIN + 1101, alice.getId());
        assertEquals(Arrays.asList(DOMAIN + 1201), alice.getGroupIds());
        assertEquals("Bob Jones", accessor.getUserByLoginName("bob@example.com").getName());
        assertNull(accessor.getUserByLoginName("nobody@example.com"));
    }

    @Test
    void usersInGroupsAndContainingGroups() throws Exception {
        LdapAccessor accessor = accessor(ROOT);
        // SALES lists ALICE, the disabled user at rid 1103 and the group EMEA. Nested EMEA adds
        // its member at rid 1102, and the disabled user is left out, which gives two names.
        assertEquals(new HashSet<>(Arrays.asList("Alice Smith", "Bob Jones")),
                names(accessor.getAllUsersInGroups(new HashSet<>(Arrays.asList(DOMAIN + 1201)))));
        // Domain Users lists no members, yet every user's primaryGroupID is 513. The three enabled
        // users under ROOT are returned, while the disabled one and the users under OTHER, outside
        // the root, are not.
        assertEquals(new HashSet<>(Arrays.asList("Alice Smith", "Bob Jones", "dave")),
                names(accessor.getAllUsersInGroups(new HashSet<>(Arrays.asList(DOMAIN + 513)))));

        // The user at rid 1102 is in EMEA by memberOf, and EMEA is in SALES, so both are returned.
        // For ALICE only SALES appears, with the primary group 513 again left out.
        assertEquals(new HashSet<>(Arrays.asList(DOMAIN + 1201, DOMAIN + 1202)),
                accessor.getAllContainingGroupsSidsForUser(DOMAIN + 1102));
        assertEquals(new HashSet<>(Arrays.asList(DOMAIN + 1201)), accessor.getAllContainingGroupsSidsForUser(DOMAIN + 1101));
    }

    @Test
    void groupsAndPagesBelowNamesThatNeedEscaping() throws Exception {
        // With the slashed OTHER as root, SUPPORT lists one user and the nested TIER, whose one
        // user is added too. Both come back, although both group DNs hold escaped commas.
        LdapAccessor accessor = accessor(OTHER);
        assertEquals(new HashSet<>(Arrays.asList("Ann", "Ned")), names(accessor.getAllUsersInGroups(new HashSet<>(Arrays.asList(DOMAIN + 3001)))));
        // Sorted, OTHER holds two users and two groups before the padded names, so User 0000 is at
        // index 4 and index 1004 is User 1000, past the first thousand entries.
        assertEquals(Arrays.asList("User 1000"), names(accessor.getAvailableExternalEntities(1004, 1, "")));
    }

    @Test
    void searchRootsMustBeOrganisationalUnitsOrContainers() throws Exception {
        // ROOT is an organizational unit and USERS a container, so both pass; adding a user entry
        // as a root fails the check.
        assertTrue(accessor(ROOT, USERS).areSearchRootsOrganisationalUnitsOrContainers());
        assertFalse(accessor(ROOT, ALICE).areSearchRootsOrganisationalUnitsOrContainers());
    }

    @Test
    void sidConversions() {
        // The readable form and the backslash-escaped hex byte string are checked in both
        // directions for the same SID.
        byte[] administrators = { 1, 2, 0, 0, 0, 0, 0, 5, 0x20, 0, 0, 0, 0x20, 2, 0, 0 };
        assertEquals("S-1-5-32-544", LdapAccessor.getSidAsReadableString(administrators));
        assertEquals("\\01\\02\\00\\00\\00\\00\\00\\05\\20\\00\\00\\00\\20\\02\\00\\00",
                LdapAccessor.getSidAsHexByteString("S-1-5-32-544"));
        // Sub-authorities such as 3623811015 exceed Integer.MAX_VALUE, so this round trip checks
        // that they are read as unsigned values.
        byte[] large = ActiveDirectoryStandIn.binarySid("S-1-5-21-3623811015-3361044348-30300820-1013");
        assertEquals("S-1-5-21-3623811015-3361044348-30300820-1013", LdapAccessor.getSidAsReadableString(large));
        // A SID with a single sub-authority also converts.
        assertEquals("S-1-16-12288", LdapAccessor.getSidAsReadableString(new byte[] { 1, 1, 0, 0, 0, 0, 0, 0x10, 0, 0x30, 0, 0 }));
    }
}
