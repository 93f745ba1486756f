/*
 * Pins how LdapUtil escapes text for LDAP filters, directory queries and DNs passed to JNDI, and
 * the JNDI environment it builds for a simple bind.
 */
package com.zenvolor.util.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;

import javax.naming.Context;

import org.junit.jupiter.api.Test;

class LdapUtilTest {

    @Test
    void escapesFilterValues() {
        // Each special character, including NUL, becomes a backslash and two upper-case hex
        // digits. This also applies to &, |, =, !, : and ~.
        assertEquals("a\\5Cb\\00\\28c\\29\\2A\\26\\7C\\3D\\21\\3A\\7E",
                LdapUtil.escapeRfc4515AndLdapQuerySemanticCharacters("a\\b\0(c)*&|=!:~"));
        // Surrounding spaces are trimmed, the non-ASCII letter becomes a wildcard, and the
        // parenthesis is hex-escaped.
        assertEquals("*\\28x", LdapUtil.cleanFilterFromInjections(" \u00E9(x "));
        // Here a slash becomes backslash-slash, while an equals sign still gets hex escaping.
        assertEquals("a\\/b\\3Dc", LdapUtil.escapeForActiveDirectoryQuery("a/b=c"));
        assertEquals("cn=a\\/b", LdapUtil.escapeSlashesInDnForJndi("cn=a/b"));
    }

    @Test
    void standardJndiEnvironment() {
        // Besides URL and credentials, the environment requests simple authentication, followed
        // referrals and protocol version 3.
        Hashtable<String, String> environment = LdapUtil.getStandardJndiEnvironment("ldap://127.0.0.1:389", "cn=admin", "pw");
        assertEquals("com.sun.jndi.ldap.LdapCtxFactory", environment.get(Context.INITIAL_CONTEXT_FACTORY));
        assertEquals("ldap://127.0.0.1:389", environment.get(Context.PROVIDER_URL));
        assertEquals("simple", environment.get(Context.SECURITY_AUTHENTICATION));
        assertEquals("cn=admin", environment.get(Context.SECURITY_PRINCIPAL));
        assertEquals("pw", environment.get(Context.SECURITY_CREDENTIALS));
        assertEquals("follow", environment.get(Context.REFERRAL));
        assertEquals("3", environment.get("java.naming.ldap.version"));
    }
}
