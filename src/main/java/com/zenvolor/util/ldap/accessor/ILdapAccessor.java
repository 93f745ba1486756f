/*
 * Contract for reading users and groups from an external directory, plus the JNDI property names
 * and LDAP attribute and object-class names that implementations and helpers share. Lookup methods
 * may fail with NamingException or IOException. As the implementations here show, a lookup returns
 * null when nothing matches.
 */
package com.zenvolor.util.ldap.accessor;

import com.zenvolor.util.ldap.model.VolatileExternalEntitiesResult;
import com.zenvolor.util.ldap.model.VolatileExternalEntity;
import com.zenvolor.util.ldap.model.VolatileExternalGroup;
import com.zenvolor.util.ldap.model.VolatileExternalUser;

import java.io.IOException;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

public interface ILdapAccessor {

	/**
	 * JNDI environment key that lists the attributes to be returned as binary.
	 */
	public static final String JNDI_CONSTANT_NAMING_LDAP_ATTRIBUTES_BINARY = "java.naming.ldap.attributes.binary";
	
	/**
	 * JNDI environment key that LdapUtil sets to "3".
	 */
	public static final String JNDI_CONSTANT_JAVA_NAMING_LDAP_VERSION = "java.naming.ldap.version";
	
	public static final String LDAP_COMMON_NAME = "cn";
	public static final String LDAP_ATTRIBUTE_OBJECT_CLASS = "objectClass";
	public static final String LDAP_ATTRIBUTE_GIVEN_NAME = "givenName";
	public static final String LDAP_ATTRIBUTE_INITIALS = "initials";
	public static final String LDAP_ATTRIBUTE_LOCALITY = "l";
	public static final String LDAP_ATTRIBUTE_NAME = "name";
	public static final String LDAP_ATTRIBUTE_MEMBER = "member";
	public static final String LDAP_ATTRIBUTE_ORGANIZATION = "o";
	public static final String LDAP_ATTRIBUTE_ORGANIZATION_UNIT = "ou";
	public static final String LDAP_ATTRIBUTE_SURNAME = "sn";
	public static final String LDAP_ATTRIBUTE_UID = "uid";
	public static final String LDAP_ATTRIBUTE_UNIQUE_MEMBER = "uniqueMember";
	public static final String LDAP_OBJECT_CLASS_GROUP_OF_UNIQUE_NAMES = "groupOfUniqueNames";
	public static final String LDAP_OBJECT_CLASS_PERSON = "person";
	public static final String LDAP_OBJECT_CLASS_ORGANIZATIONAL_UNIT = "organizationalUnit";
	/**
	 * This attribute and isMemberOf are the two membership attributes that SearchControlProvider
	 * adds to its default controls.
	 */
	public static final String LDAP_ATTRIBUTE_MEMBER_OF = "memberOf";
    public static final String LDAP_ATTRIBUTE_IS_MEMBER_OF = "isMemberOf";

    /**
     * Returns one page starting at offset with at most pageSize entries, together with the total
     * count of matching entries.
     */
    VolatileExternalEntitiesResult getAvailableExternalEntities(int offset, int pageSize, String nameFilter)
            throws NamingException, IOException;

	Set<VolatileExternalUser> getAllUsersInGroups(Set<String> usedExternalUserGroupIds) throws NamingException, IOException;

    Set<String> getAllContainingGroupsSidsForUser(String externalUserId) throws NamingException, IOException;

    VolatileExternalEntity getEntity(String id) throws NamingException, IOException;

	VolatileExternalUser getUser(String userId) throws NamingException, IOException;

    /**
     * Variant that lets the caller pick the returned attributes, for example with controls from
     * SearchControlProvider.
     */
    VolatileExternalUser getUser(String userId, SearchControls searchControls) throws NamingException, IOException;

	VolatileExternalGroup getUserGroup(String groupId) throws NamingException, IOException;

	VolatileExternalUser getUserByLoginName(String loginStr) throws NamingException, IOException;

	boolean hasUsersInSearchRoots() throws IOException, NamingException;

	boolean areSearchRootsOrganisationalUnitsOrContainers() throws IOException, NamingException;

}
