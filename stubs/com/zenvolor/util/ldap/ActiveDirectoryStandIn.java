/*
 * Stand-in for Active Directory, for tests only. Active Directory can't be had here, and the
 * UnboundID in-memory LDAP server refuses, or without a schema cannot match, the filter parts that
 * LdapAccessor's queries rely on. This server rewrites each such part, before the search runs,
 * into a plain filter on the entryUUID of every entry that the part selects, computed from the
 * directory's own entries:
 * - attr:1.2.840.113556.1.4.803:=N (bitwise AND): entries with a value of attr whose bits include N;
 * - member:1.2.840.113556.1.4.1941:=DN (in chain): groups that hold DN as member directly or
 *   through nested groups;
 * - objectSid=SID, readable (S-1-5-...) or binary: entries whose binary objectSid is that SID.
 */
package com.zenvolor.util.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class ActiveDirectoryStandIn extends InMemoryOperationInterceptor {

    private static final String BIT_AND = "1.2.840.113556.1.4.803";
    private static final String IN_CHAIN = "1.2.840.113556.1.4.1941";

    private final String baseDn;
    private InMemoryDirectoryServer server;

    private ActiveDirectoryStandIn(String baseDn) {
        this.baseDn = baseDn;
    }

    /**
     * Starts a schema-less server for baseDn on 127.0.0.1 and a free port; bindDn/password may
     * bind.
     */
    public static InMemoryDirectoryServer start(String baseDn, String bindDn, String password) throws LDAPException {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDn);
        // No schema is loaded, so this server accepts any attribute or object class, unlike Active
        // Directory, which enforces its schema on every entry.
        config.setSchema(null);
        config.addAdditionalBindCredentials(bindDn, password);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        ActiveDirectoryStandIn standIn = new ActiveDirectoryStandIn(baseDn);
        config.addInMemoryOperationInterceptor(standIn);
        standIn.server = new InMemoryDirectoryServer(config);
        standIn.server.startListening();
        return standIn.server;
    }

    /**
     * The binary form of a readable SID: revision, sub-authority count, 48-bit big-endian
     * authority, then 32-bit little-endian sub-authorities.
     */
    public static byte[] binarySid(String readableSid) {
        String[] parts = readableSid.split("-");
        byte[] sid = new byte[8 + 4 * (parts.length - 3)];
        sid[0] = Byte.parseByte(parts[1]);
        sid[1] = (byte) (parts.length - 3);
        long authority = Long.parseLong(parts[2]);
        for (int i = 0; i < 6; i++) {
            sid[2 + i] = (byte) (authority >> (8 * (5 - i)));
        }
        for (int i = 3; i < parts.length; i++) {
            long subAuthority = Long.parseLong(parts[i]);
            for (int j = 0; j < 4; j++) {
                sid[8 + 4 * (i - 3) + j] = (byte) (subAuthority >> (8 * j));
            }
        }
        return sid;
    }

    @Override
    public void processSearchRequest(InMemoryInterceptedSearchRequest request) throws LDAPException {
        SearchRequest rewritten = request.getRequest().duplicate();
        rewritten.setFilter(rewrite(rewritten.getFilter()));
        request.setRequest(rewritten);
    }

    private Filter rewrite(Filter filter) throws LDAPException {
        switch (filter.getFilterType()) {
            case Filter.FILTER_TYPE_AND:
                return Filter.createANDFilter(rewriteAll(filter.getComponents()));
            case Filter.FILTER_TYPE_OR:
                return Filter.createORFilter(rewriteAll(filter.getComponents()));
            case Filter.FILTER_TYPE_NOT:
                return Filter.createNOTFilter(rewrite(filter.getNOTComponent()));
            case Filter.FILTER_TYPE_EXTENSIBLE_MATCH:
                // Only the bitwise AND rule is rewritten here. The bitwise OR rule, which Active
                // Directory also supports, reaches the in-memory server unchanged.
                if (BIT_AND.equals(filter.getMatchingRuleID())) {
                    long bits = Long.parseLong(filter.getAssertionValue());
                    String attribute = filter.getAttributeName();
                    return entriesWhere(entry -> entry.hasAttribute(attribute) && Arrays.stream(entry.getAttributeValues(attribute))
                            .anyMatch(value -> (Long.parseLong(value) & bits) == bits));
                }
                // The in-chain rule is resolved only for member. Active Directory also applies it
                // to other DN-valued attributes, and here such filters pass through unchanged.
                if (IN_CHAIN.equals(filter.getMatchingRuleID()) && "member".equalsIgnoreCase(filter.getAttributeName())) {
                    return groupsHoldingInChain(new DN(filter.getAssertionValue()));
                }
                return filter;
            case Filter.FILTER_TYPE_EQUALITY:
                if ("objectSid".equalsIgnoreCase(filter.getAttributeName())) {
                    byte[] sid = filter.getAssertionValue().startsWith("S-") ? binarySid(filter.getAssertionValue())
                            : filter.getAssertionValueBytes();
                    return entriesWhere(entry -> Arrays.equals(sid, entry.getAttributeValueBytes("objectSid")));
                }
                return filter;
            default:
                return filter;
        }
    }

    private Filter[] rewriteAll(Filter[] filters) throws LDAPException {
        Filter[] result = new Filter[filters.length];
        for (int i = 0; i < filters.length; i++) {
            result[i] = rewrite(filters[i]);
        }
        return result;
    }

    private Filter groupsHoldingInChain(DN memberDn) throws LDAPException {
        List<SearchResultEntry> entries = allEntries();
        Set<DN> chain = new HashSet<>(Arrays.asList(memberDn));
        Set<SearchResultEntry> groups = new HashSet<>();
        boolean grew = true;
        while (grew) {
            grew = false;
            for (SearchResultEntry entry : entries) {
                if (!groups.contains(entry) && entry.hasAttribute("member") && holdsAny(entry, chain)) {
                    groups.add(entry);
                    chain.add(entry.getParsedDN());
                    grew = true;
                }
            }
        }
        return byUuid(groups);
    }

    private static boolean holdsAny(SearchResultEntry group, Set<DN> dns) throws LDAPException {
        for (String member : group.getAttributeValues("member")) {
            if (dns.contains(new DN(member))) {
                return true;
            }
        }
        return false;
    }

    private Filter entriesWhere(Predicate<SearchResultEntry> condition) throws LDAPException {
        List<SearchResultEntry> selected = new ArrayList<>();
        for (SearchResultEntry entry : allEntries()) {
            if (condition.test(entry)) {
                selected.add(entry);
            }
        }
        return byUuid(selected);
    }

    private static Filter byUuid(Collection<SearchResultEntry> entries) {
        List<Filter> uuids = new ArrayList<>();
        for (SearchResultEntry entry : entries) {
            uuids.add(Filter.createEqualityFilter("entryUUID", entry.getAttributeValue("entryUUID")));
        }
        return Filter.createORFilter(uuids);
    }

    private List<SearchResultEntry> allEntries() throws LDAPException {
        return server.search(baseDn, SearchScope.SUB, Filter.createPresenceFilter("objectClass"), "*", "entryUUID")
                .getSearchEntries();
    }
}
