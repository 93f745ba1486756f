/*
 * Shared LDAP helpers: plain data holders for directory entries, a name comparator,
 * filter-escaping functions and a JNDI environment builder. Four escaping methods build on one
 * another. escapeCharactersRfc4515 is the base, the query-operator escaping wraps it, and both the
 * Active Directory variant and cleanFilterFromInjections wrap that. All methods are static and
 * keep no state.
 */
package com.zenvolor.util.ldap;

import com.zenvolor.util.ldap.accessor.ILdapAccessor;
import com.zenvolor.util.ldap.model.VolatileExternalEntity;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Hashtable;

import javax.naming.Context;

public class LdapUtil {

    /**
     * Source identifier stamped on groups built by JsonGroupApiAccessor.
     */
    public static final String SOURCE_ID = "ldap";

    /**
     * Mutable holder with public fields; the memberOf array reference is stored as given.
     */
    public static class LdapDataSet {

        public String qualifiedName;
        public String sid;
        public String name;
        public String email;
        public String[] memberOf;

        public LdapDataSet(String qualifiedName, String sid, String name, String email, String[] memberOf) {
            this.qualifiedName = qualifiedName;
            this.sid = sid;
            this.name = name;
            this.email = email;
            this.memberOf = memberOf;
        }
    }

    /**
     * Same kind of holder for directories other than Active Directory; the array reference is kept
     * as passed.
     */
    public static class NonActiveDirectoryLdapDataSet {
        public String commonName;
        public String email;
        public String distinguishedName;
        public String[] parentGroupsOrChildUsers;

        public NonActiveDirectoryLdapDataSet(String commonName, String email, String distinguishedName, String[] parentGroupsOrChildUsers) {
            this.distinguishedName = distinguishedName;
            this.commonName = commonName;
            this.email = email;
            this.parentGroupsOrChildUsers = parentGroupsOrChildUsers;
        }
    }

    /**
     * Orders entities by name, ignoring case; being Serializable lets sorted collections that hold
     * it be serialized.
     */
    public static class VolatileExternalEntityComparator implements Comparator<VolatileExternalEntity>, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public int compare(VolatileExternalEntity o1, VolatileExternalEntity o2) {
            return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
        }

    }

    /**
     * This method escapes all LDAP- and LDAP-query-semantic- characters,
     * trims the result and replaces non ASCII characters with wildcards. This is
     * useful when reusing a String given by user inputs.
     */
    public static String cleanFilterFromInjections(String nameFilter) {
        // Escaping runs first, then trimming, then the ASCII check. For example, " Müller "
        // becomes "M*ller". The "*" added here comes after escaping, so it stays a real wildcard.
        return escapeRfc4515AndLdapQuerySemanticCharacters(nameFilter).trim().replaceAll("[^\\p{ASCII}]", "*");
    }

    /**
     * This method escapes all RFC-4515 characters and additional query
     * characters:
     *
     * (RFC 4515) : 0x00 => \00, ( => \28, ) => \29 , * => \2a, \ => \5c, (LDAP
     * Query operators) & => \26, | => \7c, = => \3d, ! => \21, : => \3a, ~ =>
     * \7e
     */
    public static String escapeRfc4515AndLdapQuerySemanticCharacters(String nameFilter) {

        // The operator replacements insert backslashes only after the base escaping has handled
        // backslashes, so they are not escaped twice. For example, "a=b" becomes "a\3Db". Hex
        // digits are uppercase.
        return escapeCharactersRfc4515(nameFilter)
                .replace("&", "\\26")
                .replace("|", "\\7C")
                .replace("=", "\\3D")
                .replace("!", "\\21")
                .replace(":", "\\3A")
                .replace("~", "\\7E");

    }

    /**
     * The slash escaping runs last, so "a/b" becomes "a\/b".
     */
    public static String escapeForActiveDirectoryQuery(String nameFilter) {
        // additionally escapes slashes
        return escapeRfc4515AndLdapQuerySemanticCharacters(nameFilter).replace("/", "\\/");
    }

    /**
     * Escapes the characters defined in RFC4515: 0x00 => \00, ( => \28, ) =>
     * \29 , * => \2a, \ => \5c,
     */
    public static String escapeCharactersRfc4515(String nameFilter) {
        // The backslash must be replaced first. Otherwise the backslashes added by later steps
        // would be escaped again, turning "(" into "\5C28". For example, "a*(b)" becomes
        // "a\2A\28b\29".
        return nameFilter
                .replace("\\", "\\5C")
                .replace("\0", "\\00")
                .replace("(", "\\28")
                .replace(")", "\\29")
                .replace("*", "\\2A");
    }

    /**
     * Touches only slashes and does no filter escaping.
     */
    public static String escapeSlashesInDnForJndi(String distinguishedName) {
        return distinguishedName.replace("/", "\\/");
    }

    /**
     * Builds a new table on each call for a simple bind to host as the provider URL, following
     * referrals and using LDAP version 3. Hashtable rejects null values, so a null host, user or
     * password throws NullPointerException.
     */
    public static Hashtable<String, String> getStandardJndiEnvironment(final String host, final String userString, final String pw) {
        Hashtable<String, String> environment = new Hashtable<String, String>();
        environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        environment.put(Context.PROVIDER_URL, host);
        environment.put(Context.SECURITY_AUTHENTICATION, "simple");
        environment.put(Context.SECURITY_PRINCIPAL, userString);
        environment.put(Context.SECURITY_CREDENTIALS, pw);
        environment.put(Context.REFERRAL, "follow");
        environment.put(ILdapAccessor.JNDI_CONSTANT_JAVA_NAMING_LDAP_VERSION, "3");
        return environment;
    }
}
