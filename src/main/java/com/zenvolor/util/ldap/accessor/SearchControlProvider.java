/*
 * Builds two SearchControls once and hands out the same instances on every call, so a change made
 * by one caller is seen by all later callers. The default set requests a fixed list of user and
 * group attributes plus both membership attributes. The other set leaves the membership attributes
 * out.
 */
package com.zenvolor.util.ldap.accessor;

import javax.naming.directory.SearchControls;

import org.apache.commons.lang.ArrayUtils;

public class SearchControlProvider {
	private static final String[] MINIMAL_SET_OF_ATTRIBUTES = new String[] { "mail", "objectSid", "primaryGroupID",
			"sAMAccountName", "userAccountControl", "userPrincipalName", "givenName", "initials", "l", "name",
			"objectClass", "o", "ou", "sn", "uid", "uniqueMember", "member" };

	private static final String[] MEMBER_OF_ATTRIBUTES = new String[] { "isMemberOf", "memberOf" };

	private final SearchControls searchControlsDefault = new SearchControls();
	private SearchControls searchControlsWithoutMemberOf = new SearchControls();

	public SearchControlProvider() {
		// Concatenation puts the minimal attributes first and the two membership names last. The
		// cast works because the copy keeps the String component type of the first array.
		this.searchControlsDefault.setReturningAttributes((String[]) ArrayUtils.addAll(MINIMAL_SET_OF_ATTRIBUTES, MEMBER_OF_ATTRIBUTES));
		this.searchControlsWithoutMemberOf.setReturningAttributes(MINIMAL_SET_OF_ATTRIBUTES);
	}

	public SearchControls getDefaultSearchControls() {
		return searchControlsDefault;
	}

	public SearchControls getSearchControlsWithoutMemberOf() {
		return searchControlsWithoutMemberOf;
	}
}
