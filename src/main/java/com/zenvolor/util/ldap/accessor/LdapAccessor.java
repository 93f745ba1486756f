/*
 * Reads users, groups and containers from an LDAP directory and turns the results into
 * VolatileExternalUser and VolatileExternalGroup objects keyed by readable SID strings. Nearly
 * every query first lists the containers under the configured search roots through
 * getAllContainers, then runs one filter per container through the paged findIn, which opens its
 * own LdapContext from the shared env table. SIDs move between two forms: the byte array the
 * server returns, turned into a readable string by getSidAsReadableString, and the escaped byte
 * string that getSidAsHexByteString builds for search filters. Group membership is resolved either
 * by memberOf terms or by the in-chain matching rule.
 */
package com.zenvolor.util.ldap.accessor;

import com.zenvolor.util.collections.CollectionUtil;
import com.zenvolor.util.ldap.LdapUtil;
import com.zenvolor.util.ldap.LdapUtil.LdapDataSet;
import com.zenvolor.util.ldap.model.VolatileExternalEntitiesResult;
import com.zenvolor.util.ldap.model.VolatileExternalEntity;
import com.zenvolor.util.ldap.model.VolatileExternalGroup;
import com.zenvolor.util.ldap.model.VolatileExternalUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.CompositeName;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.SortControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides read access to Active Directory LDAP resources.
 */
public class LdapAccessor implements ILdapAccessor {

    /**
     * Upper limit on the page size sent with each PagedResultsControl; findIn uses the smaller of
     * this and the requested result count.
     */
    private static final int MAX_PAGE_SIZE = 1000;

    static final String LDAP_ATTRIBUTE_AD_MAIL = "mail";
    static final String LDAP_ATTRIBUTE_AD_OBJECT_SID = "objectSid";
    static final String LDAP_ATTRIBUTE_AD_PRIMARY_GROUP_ID = "primaryGroupID";
    static final String LDAP_ATTRIBUTE_AD_SAM_ACCOUNT_NAME = "sAMAccountName";
    static final String LDAP_ATTRIBUTE_AD_USER_ACCOUNT_CONTROL = "userAccountControl";
    static final String LDAP_ATTRIBUTE_AD_USER_PRINCIPAL_NAME = "userPrincipalName";
    private static final String LDAP_OBJECT_CLASS_AD_CONTAINER = "container";
    private static final String LDAP_OBJECT_CLASS_AD_GROUP = "group";
    private static final String LDAP_OBJECT_CLASS_AD_USER = "user";
    private static final String LDAP_MATCHING_RULE_IN_CHAIN = "1.2.840.113556.1.4.1941";
    private static final String LDAP_MATCHING_RULE_BIT_AND = "1.2.840.113556.1.4.803";
    private static final String LDAP_MATCHING_RULE_BIT_OR = "1.2.840.113556.1.4.804";
    private static final String QUERY_PART_USER_ENABLED = "(!(userAccountControl:1.2.840.113556.1.4.803:=2))";
    private static final String QUERY_PART_IS_AD_GROUP = "(objectClass=group)";
    private static final String QUERY_PART_IS_DOMAIN_USER = "(primaryGroupID=513)";
    private static final String QUERY_PART_PREFIX_ANCESTORS_WITH_MEMBER_ATTRIBUTE = "(member:1.2.840.113556.1.4.1941:=";
    private static final String QUERY_PART_SUFFIX_ANCESTORS_WITH_MEMBER_ATTRIBUTE = ")";
    private static final String QUERY_PART_PREFIX_DESCENDANTS_WITH_MEMBER_OF_ATTRIBUTE = "(memberOf:1.2.840.113556.1.4.1941:=(";
    private static final String QUERY_PART_SUFFIX_DESCENDANTS_WITH_MEMBER_OF_ATTRIBUTE = ")";

    /**
     * The configured search roots; they start every container walk and are also the suffixes that
     * isInSearchRoots tests against.
     */
    private String[] root;
    /**
     * Connection settings shared by every call; each operation builds its own InitialLdapContext
     * from this table, so it must stay complete after construction.
     */
    private Hashtable<String, String> env;
    private SearchControlProvider seachControlProvider;

    private static final Logger LOGGER = LoggerFactory.getLogger(LdapAccessor.class);

    /**
     * Only stores settings; no connection is opened here, so wrong host or credentials show up at
     * the first search, not at construction.
     */
    public LdapAccessor(final String host, final String[] searchRoots,
            final String userString, final String pw) throws NamingException {
        this.root = searchRoots;

        this.env = new Hashtable<String, String>();
        env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.provider.url", host);
        // Needs an authenticated connection
        env.put("java.naming.security.authentication", "simple");
        env.put("java.naming.security.principal", userString);
        env.put("java.naming.security.credentials", pw);
        // Referrals returned by the server are followed automatically instead of being reported to
        // the caller.
        env.put("java.naming.referral", "follow");
        env.put("java.naming.ldap.version", "3");
        // Declaring objectSid as binary makes JNDI return it as a byte array, which calculateSid
        // and getObjectSid rely on when they cast the attribute value to byte[].
        env.put("java.naming.ldap.attributes.binary", LDAP_ATTRIBUTE_AD_OBJECT_SID);

        this.seachControlProvider = new SearchControlProvider();
    }

    /**
     * Returns all <code>VolatileExternalEntity</code>s available on the LDAP server. If name
     * filter is set, only entities with names containing the specified string are returned.
     * Pagination is always applied. Note: The filter is only applied on the <code>name</code> field
     * of objects.
     */
    @Override
    public VolatileExternalEntitiesResult getAvailableExternalEntities(int offset, int pageSize, String nameFilter)
            throws NamingException, IOException {
    	
    	// The cleaned filter is placed inside a name=*...* substring term by getGroupsIn and
    	// getUsersIn; an empty string there means no name restriction.
    	nameFilter = LdapUtil.cleanFilterFromInjections(nameFilter);

        List<VolatileExternalEntity> list = new ArrayList<VolatileExternalEntity>();
        boolean foundAllEntities = true;

        // We always query for all groups and users because we need to sort
        // everything afterwards.
        // In order to facilitate this process we query for the at
        // least the first 100 entries per context so we don't have to sort a too big
        // list to get the first elements.
        int neededPagesSize = offset + pageSize;
        // Worked example: offset 20 and pageSize 10 need 30 entries, which is raised to 101, so
        // each container is asked for at least 101 groups and 101 users before the merged list is
        // sorted.
        if (neededPagesSize < 101) {
            neededPagesSize = 101;
        }

        LOGGER.debug("Querying all containers for '" + nameFilter + "'");

        // Each entry here is searched on its own, and every search is capped at neededPagesSize,
        // so a large directory may be only partly read.
        List<String> containers = getAllContainers();

        LOGGER.debug("Found " + containers.size() + " containers");

        for (String s : containers) {
            LOGGER.debug("Querying container " + s + " for groups...");
            List<LdapUtil.LdapDataSet> groupsFound = getGroupsIn(s, nameFilter, neededPagesSize);

            for (LdapUtil.LdapDataSet group : groupsFound) {
                if (group.sid != null) {
                    list.add(new VolatileExternalGroup(group.sid, group.name, "ldap"));
                } else {
                    LOGGER.warn("Group " + group.qualifiedName + " has no objectSID and is therefore not returned to the caller");
                }
            }

            // A container that filled its quota may hold more matches, so the total count can no
            // longer be trusted and is later reported as null.
            if (groupsFound.size() >= neededPagesSize) {
                foundAllEntities = false;
            }
        }

        int nrOfGroups = list.size();

        LOGGER.debug("Found " + nrOfGroups + " groups.");

        for (String s : containers) {
            LOGGER.debug("Querying container " + s + " for users...");
            List<LdapUtil.LdapDataSet> usersFound = getUsersIn(s, nameFilter, neededPagesSize);

            for (LdapUtil.LdapDataSet user : usersFound) {
                if (user.sid != null) {
                    list.add(new VolatileExternalUser(user.sid, user.name, "ldap", user.email));
                } else {
                    LOGGER.warn("User " + user.qualifiedName + " has no objectSID and is therefore not returned to the caller");
                }
            }

            if (usersFound.size() >= neededPagesSize) {
                foundAllEntities = false;
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Found " + (list.size() - nrOfGroups) + " users.");
        }

        // Probably more than 100 entities (due to paged querying against
        // directory server).
        // Thus whole list should be sorted to get the correct paged result.
        List<VolatileExternalEntity> pagedList = new ArrayList<VolatileExternalEntity>();
        // When offset is at or past the end, sorting is skipped and an empty page is returned.
        if (offset < list.size()) {
            // Groups and users are merged into one list and ordered case-insensitively by name, so
            // the page is cut from the combined order and not from either kind alone.
            Collections.sort(list, new Comparator<VolatileExternalEntity>() {
                @Override
                public int compare(VolatileExternalEntity o1, VolatileExternalEntity o2) {
                    return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
                }
            });

            // Worked example: 45 entries, offset 40 and pageSize 10 copy indices 40 to 44, giving
            // a page of 5.
            for (int i = offset; i < offset + pageSize && i < list.size(); i++) {
                pagedList.add(list.get(i));
            }
        }
        
        if (LOGGER.isDebugEnabled()) {
        	LOGGER.debug( "Returning paged result (offset=" + offset + ", pageSize=" + pageSize + "): ");
        	for( VolatileExternalEntity e : pagedList ) {
        		LOGGER.debug(e.toJson().toString());
        	}
        }

        // The count is given only if no container reached its quota; otherwise null tells the
        // caller the total is unknown.
        Integer entitiesInAD = foundAllEntities ? list.size() : null;

        return new VolatileExternalEntitiesResult(pagedList, entitiesInAD);
    }

    /**
     * Checks, if the searchRoots (container/organizationalUnits) contain an AD user.
     * 
     * @return true, if there is any user, otherwise false.
     */
    @Override
    public boolean hasUsersInSearchRoots() throws IOException, NamingException {
        // Checks containers one at a time and returns at the first one that holds an enabled user,
        // so later containers are not searched.
        List<String> containers = getAllContainers();

        for (String container : containers) {
            LOGGER.debug("Querying container " + container + " for users...");
        	
            int neededPagesSizeWhichIsPretty_Unnecessary = 5;
            // An empty name filter selects the unfiltered user query in getUsersIn; the small
            // limit keeps each search to a single short page.
            List<LdapUtil.LdapDataSet> usersFound = getUsersIn(container, "", neededPagesSizeWhichIsPretty_Unnecessary);
            
            if (CollectionUtil.isNotEmpty(usersFound)) {
            	// a user is found, all the logic is done
            	return true;
			}
        }
        return false;
    }

    /**
     * Finds only enabled user objects, because every filter built here includes
     * QUERY_PART_USER_ENABLED, which excludes entries with that userAccountControl bit set.
     */
    private List<LdapUtil.LdapDataSet> getUsersIn(String container, String nameFilter, int neededPagesSize) throws NamingException,
            IOException {
        // Worked example: nameFilter "ann" produces
        // (&(name=*ann*)(objectClass=user)(!(userAccountControl:...:=2))), a substring match on
        // the name attribute.
        if (nameFilter.length() > 0) {
            return findIn(
                    container,
                    new StringBuilder().append("(&(name=*").append(nameFilter)
                            .append("*)(").append("objectClass")
                            .append("=").append(LDAP_OBJECT_CLASS_AD_USER).append(")")
                            .append(QUERY_PART_USER_ENABLED).append(")")
                            .toString(),
                    neededPagesSize);
        }

        return findIn(container, "(&(objectClass=user)" + QUERY_PART_USER_ENABLED + ")", neededPagesSize);
    }

    /**
     * Same form as getUsersIn but for group objects and with no enabled check; "ann" produces
     * (&(name=*ann*)(objectClass=group)).
     */
    private List<LdapUtil.LdapDataSet> getGroupsIn(String container, String nameFilter, int neededPagesSize) throws NamingException,
            IOException {
        if (nameFilter.length() > 0) {
            return findIn(
                    container,
                    new StringBuilder().append("(&(name=*").append(nameFilter)
                            .append("*)(").append("objectClass")
                            .append("=").append(LDAP_OBJECT_CLASS_AD_GROUP)
                            .append("))")
                            .toString(),
                    neededPagesSize);
        }

        return findIn(container, QUERY_PART_IS_AD_GROUP, neededPagesSize);
    }

    /**
     * Depth-first walk: each container or organizationalUnit found is added before its own
     * children are searched, so parents come before their descendants in the result.
     */
    private void getContainersIn(String container, Collection<String> result) throws NamingException, IOException {
        for (LdapUtil.LdapDataSet found : findIn(container,
                "(|(objectClass=" + LDAP_OBJECT_CLASS_AD_CONTAINER + ")(objectClass=organizationalUnit))")) {
            result.add(found.qualifiedName);
            getContainersIn(found.qualifiedName, result);
        }
    }

    /**
     * Walks each search root in turn and adds the root after its descendants; roots are processed
     * in array order.
     */
    private List<String> getAllContainers() throws NamingException, IOException {

        List<String> result = new ArrayList<String>();
        for (String rootEntry : root) {
            getContainersIn(rootEntry, result);
            result.add(rootEntry);
        }

        return result;
    }

    /**
     * Gets the Windows objectSID of a LDAP distinguishedName.
     * 
     * @return the objectSID or null, if master data does not exist or does not
     *         contain the objectSID in valid format.
     */
    public String getObjectSid(final String distinguishedName) throws NamingException {
        LdapContext ctx = null;
        try {
            // A fresh context per call, closed at the end; any failure below, including a missing
            // entry, is logged and turned into null.
            ctx = new InitialLdapContext(env, null);
            // escape backslashes in the DN for JNDI
            String escapedDistinguishedName = distinguishedName.replace("\\", "\\\\");
            // Slashes are escaped only after backslashes have been doubled, so the backslashes
            // this step adds are not doubled again.
            escapedDistinguishedName = LdapUtil.escapeSlashesInDnForJndi(escapedDistinguishedName);
            Attributes attrs = ctx.getAttributes(escapedDistinguishedName);

            if (attrs == null) {
                return null;
            }

            Attribute sidAttribute = attrs.get(LDAP_ATTRIBUTE_AD_OBJECT_SID);

            if (sidAttribute == null) {
                return null;
            }

            // The cast works because env declares objectSid as binary; any ClassCastException is
            // caught below and turned into null.
            byte[] sid = (byte[]) sidAttribute.get();

            return getSidAsReadableString(sid);
        } catch (Exception e) {
            LOGGER.warn("Could not get objectSid of distinguishedName=" + distinguishedName, e);
            return null;
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }
    }

    /**
     * Gets the objectSids of the given LDAP distinguishedNames; names outside the search roots are omitted.
     * 
     * @param distinguishedNames 
     * 				LDAP distinguishedNames.
     * @return the objectSids of those names that lie in the search roots and have a valid objectSid.
     */
	public String[] getObjectSidsInSearchRoots(final String[] distinguishedNames) throws NamingException {
		// Each name passes through the suffix check before any directory lookup, so names outside
		// the roots cost no request; names whose lookup fails or has no SID are dropped, so the
		// result can be shorter than the input.
		List<String> result = new ArrayList<String>();

		for(int i = 0; i < distinguishedNames.length; i++) {
			String distinguishedName = distinguishedNames[i];
			if( isInSearchRoots(distinguishedName) ) {
				String objectSid = getObjectSid(distinguishedName);
				if (objectSid != null) {
					result.add(objectSid);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	private boolean isInSearchRoots(String distinguishedName) {
	    for( String searchRoot : root) {
	        // A plain case-sensitive string suffix test: "CN=Ann,OU=Staff,DC=x" matches the root
	        // "OU=Staff,DC=x" but not "ou=staff,dc=x".
	        if( distinguishedName.endsWith(searchRoot) ) {
	            LOGGER.debug("belongs to search roots? yes for distinguishedName [" + distinguishedName + "]");
	            return true;
	        }
	    }
        LOGGER.debug("belongs to search roots? no for distinguishedName [" + distinguishedName + "]");
	    return false;
    }

    /**
     * Searches the roots with subtree scope, filtering on the escaped readable SID, and returns
     * the DN of the first match from the first root that has one; null if no root matches.
     */
    public String getDistinguishedNameForSid(String externalUserOrGroupId) throws NamingException, IOException {
        String query = "(objectSid=" + escapeFilterValue(externalUserOrGroupId) + ")";

        for (String container : root) {
            // The iterator is used only to take the first entry; findIn has already collected
            // every page, up to MAX_PAGE_SIZE entries.
            Iterator<LdapUtil.LdapDataSet> iterator = findIn(container, query, MAX_PAGE_SIZE, getSubtreeSearchControls()).iterator();
            if (iterator.hasNext()) {
                LdapDataSet res = iterator.next();
                return res.qualifiedName;
            }
        }
        return null;
    }

    /**
     * Tries to query a <code>VolatileExternalEntity</code> with the
     * <code>VolatileExternalUser</code> method first and falls back to query
     * the entity with <code>VolatileExternalGroup</code> method, if cannot find
     * a user.
     */
    @Override
    public VolatileExternalEntity getEntity(String id) throws NamingException, IOException {
        // getUser finds only enabled users, so a disabled user's SID falls through to the group
        // lookup and may return null.
        VolatileExternalUser veu = getUser(id);

        if (veu != null) {
            return veu;
        }

        return getUserGroup(id);
    }

    /**
    * Returns the user for a login name of the form domain\sAMAccountName or userPrincipalName.
    */
   @Override
   public VolatileExternalUser getUserByLoginName(String loginStr) throws NamingException, IOException {
       // The containers are listed before the null check, so even a null login name causes a
       // directory walk before null is returned.
       List<String> containers = getAllContainers();

       if( loginStr == null) {
           return null;
       }

       // is a domain\\sAMAccountName or is a userPrincipalName
       String searchQuery = null;
       if( loginStr.contains("\\") ) {
           // Worked example: "DOM\ann" splits into "DOM" and "ann", and the last part is the
           // sAMAccountName; text without a backslash is taken as a userPrincipalName.
           String[] split = loginStr.split("\\\\");
           // may be domain prefixed NETBIOS domain name, so "resume from back"
           searchQuery = "(&(objectClass=user)(" + LDAP_ATTRIBUTE_AD_SAM_ACCOUNT_NAME + "="+ escapeFilterValue(split[split.length - 1]) + "))";
       } else {
           searchQuery = "(&(objectClass=user)(userPrincipalName="+ escapeFilterValue(loginStr) + "))";
       }

       for (String container : containers) {
           List<LdapUtil.LdapDataSet> resultList = findIn(container, searchQuery, 10);

           // A container with exactly one match wins at once; a container with several matches is
           // only logged and the search goes on in the next container.
           if (resultList.size() == 1) {
               LdapUtil.LdapDataSet result = resultList.get(0);
               VolatileExternalUser user = new VolatileExternalUser(result.sid, result.name, "ldap", result.email);
               if( result.memberOf != null ) {
                   // Only groups whose DN lies under a search root and has a readable objectSid
                   // become group IDs; this costs one directory request per such group.
                   user.setGroupIds(getObjectSidsInSearchRoots(result.memberOf));
                   LOGGER.info("Added groups to VolatileExternalUser: " + user.getGroupIds());
               }
               return user;
           } else if (resultList.size() > 1) {
               // Warn: we expect a single user
               LOGGER.error("List of LdapDataSets for user " + loginStr + " is bigger than 1.");
           }
       }
       return null;
   }

    /**
     * Escapes the special characters of an LDAP search filter value (RFC 4515).
     */
    private static String escapeFilterValue(String value) {
        // Worked example: "a*(b)" becomes "a\2a\28b\29"; all other characters are copied
        // unchanged. A null value throws NullPointerException.
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Returns a <code>VolatileExternalUser</code> if one with the specified ID
     * can be found on the LDAP server. The ID is the SID (String)
     */
    @Override
    public VolatileExternalUser getUser(String userId) throws NamingException, IOException {
        // Uses the provider's default controls, the same ones the container walk and most findIn
        // calls use.
        return getUser(userId, seachControlProvider.getDefaultSearchControls());
    }
    
    /**
     * Returns a <code>VolatileExternalUser</code> if one with the specified ID
     * can be found on the LDAP server. The ID is the SID (String)
     */
    @Override
    public VolatileExternalUser getUser(String userId, SearchControls searchControls) throws NamingException, IOException {
        LOGGER.info("getUser->getAllContainers");
        List<String> containers = getAllContainers();
        LOGGER.info("found #" + containers.size() + " containers");
        // The readable SID is turned into the escaped byte form, because the filter below compares
        // objectSid as binary.
        String userIdAsBytes = getSidAsHexByteString(userId);
        
        LOGGER.info("search LdapDataSet for user with id: " + userId);

        for (String container : containers) {
            List<LdapUtil.LdapDataSet> resultList = findIn(container,
                    new StringBuilder().append("(&(objectClass=user)")
                            .append("(objectSid=").append(userIdAsBytes).append(")")
                            .append(QUERY_PART_USER_ENABLED).append(")")
                            .toString(),
                    10, searchControls);
            // Same single-match rule as getUserByLoginName: exactly one result returns the user
            // with its group SIDs, and several results are logged and skipped.
            if (resultList.size() == 1) {
                LdapUtil.LdapDataSet result = resultList.get(0);
                VolatileExternalUser user = new VolatileExternalUser(result.sid, result.name, "ldap", result.email);
                LOGGER.info("Found LdapDataSet as VolatileExternalUser");
                if( result.memberOf != null ) {
                    user.setGroupIds(getObjectSidsInSearchRoots(result.memberOf));
                    LOGGER.info("Added groups to VolatileExternalUser: " + user.getGroupIds());
                }
                return user;
            } else if (resultList.size() > 1) {
                // Warn: we expect a single user
                LOGGER.error("List of LdapDataSets for user " + userId + " is bigger than 1.");
            }
        }
        return null;
    }

    /**
     * Returns a <code>VolatileExternalGroup</code> if one with the specified ID
     * can be found on the LDAP server. The ID is the SID (String)
     */
    @Override
    public VolatileExternalGroup getUserGroup(String groupId) throws NamingException, IOException {
        // Unlike getUser, this filter has no enabled check.
        List<String> containers = getAllContainers();
        String groupIdAsBytes = getSidAsHexByteString(groupId);

        for (String container : containers) {
            // Each container is asked for at most 10 matches; one match returns the group, several
            // are logged and the search continues.
            List<LdapUtil.LdapDataSet> resultList = findIn(container, "(&(objectClass=group)(objectSid=" + groupIdAsBytes + "))", 10);
            if (resultList.size() == 1) {
                LdapUtil.LdapDataSet result = resultList.get(0);
                return new VolatileExternalGroup(result.sid, result.name, "ldap");
            } else if (resultList.size() > 1) {
                // Warn: we expect a single group
                LOGGER.error("List of LdapDataSets for user group " + groupId + " is bigger than 1.");
            }
        }
        return null;
    }

    /**
     * Gets all users, which belong to the given groups and all their subgroups.
     * 
     * @param usedExternalUserGroupIds the SIDs of the level 1 groups
     * @return the enabled users of these groups (level=1) and of their child groups (level>1)
     */
    @Override
    public Set<VolatileExternalUser> getAllUsersInGroups(Set<String> usedExternalUserGroupIds) throws NamingException, IOException {
        // Builds one OR list of membership terms and then searches every container once with it,
        // fetching all pages because the two-argument findIn passes Integer.MAX_VALUE.
        HashSet<VolatileExternalUser> result = new HashSet<VolatileExternalUser>();
        List<String> containers = getAllContainers();

        // will build a filter like MEMBER_OF or LDAP stuff
        StringBuilder memberOfFilter = new StringBuilder();

        // we need to check if we can use the Domain group 513 (Domain Users) 
        // if the Domain Users is in the list we do not need to make another recursive query
        boolean containsDomainUsersGroup = false;

        // One SID that ends in -513 under the S-1-5-21 prefix is enough to switch the whole search
        // to the primaryGroupID test.
        for (String objectSid : usedExternalUserGroupIds) {
            if(isDomainUsersGroup(objectSid)) {
                containsDomainUsersGroup = true;
                break;
            }
        }

        if(containsDomainUsersGroup) {
            // In this branch the filter holds only this term, so the other requested groups add
            // nothing to the query.
            memberOfFilter.append(QUERY_PART_IS_DOMAIN_USER);
        } else {
            Set<String> descendantContainers = new HashSet<String>();
            // SIDs are resolved to DNs because memberOf compares distinguished names; SIDs with no
            // matching group are silently dropped here.
            List<String> usedGroupsQualifiedNames = getFqnOfGroups(usedExternalUserGroupIds);

            for (String qualifiedGroupName : usedGroupsQualifiedNames) {
                memberOfFilter.append("(memberOf=" + escapeFilterValue(qualifiedGroupName) + ")");
                // Nested groups are collected into one shared set across all direct groups, so a
                // group reached through several parents is searched only once.
                getGroupsInGroup(qualifiedGroupName, containers, descendantContainers);
            }
            // the used groups themselves are already part of the filter
            descendantContainers.removeAll(usedGroupsQualifiedNames);
            // Every nested group gets its own memberOf term in the OR list, so a user reaches the
            // result through membership at any depth.
            memberOfFilter.append(getMemberOfFilter(descendantContainers));
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Searching for users with the following filter: " + memberOfFilter.toString());
        }

        // The same OR list is applied in every container, and enabled users only are kept.
        for (String container : containers) {
            for (LdapUtil.LdapDataSet user : findIn(container,
                    new StringBuilder().append("(&").append("(objectClass=user)").append("(|").append(memberOfFilter.toString()).append(")")
                            .append(QUERY_PART_USER_ENABLED).append(")")
                            .toString())) {
                result.add(new VolatileExternalUser(user.sid, user.name, "ldap", user.email));
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Found: " + user.name);
                }
            }
        }

        return result;
    }

    /**
     * Recursively collects all groups which are memberOf the given qualifiedGroupName.
     */
    private void getGroupsInGroup(String qualifiedGroupName, List<String> searchContextContainerQualifiedNames, Set<String> foundGroups)
            throws NamingException, IOException {
        // Searches every container for groups that name qualifiedGroupName in memberOf, so one
        // level of nesting costs one query per container.
        for (String container : searchContextContainerQualifiedNames) {
            String query = new StringBuilder().append("(&")
                    .append("(objectClass=group)")
                    .append("(memberOf=").append(escapeFilterValue(qualifiedGroupName)).append(")")
                    .append(")")
                    .toString();
            for (LdapUtil.LdapDataSet result : findIn(container, query)) {
                // Set.add returns false for a group already seen, which ends the recursion on
                // repeated or circular memberships.
                if (foundGroups.add(result.qualifiedName)) {
                    getGroupsInGroup(result.qualifiedName, searchContextContainerQualifiedNames, foundGroups);
                }
            }
        }
    }

    @Override
    public Set<String> getAllContainingGroupsSidsForUser(String externalUserId) throws NamingException, IOException {
    	Set<String> result = new HashSet<String>();
    	// attention: need to use the MATCHING_RULE_IN_CHAIN query here, as this is the ancestor or self search!
    	String ancestorGroupsFilter = new StringBuilder()
    			.append("(&")
    			.append("(objectClass=group)")
    			.append(QUERY_PART_PREFIX_ANCESTORS_WITH_MEMBER_ATTRIBUTE).append(LdapUtil.escapeForActiveDirectoryQuery(getDistinguishedNameForSid(externalUserId))).append(QUERY_PART_SUFFIX_ANCESTORS_WITH_MEMBER_ATTRIBUTE)
    			.append(")")
    			.toString();
    	LOGGER.debug("ancestorGroupsFilter: " + ancestorGroupsFilter);
    	// The in-chain rule resolves nested membership on the server, so one subtree query per
    	// root returns every group that contains the user at any depth.
    	for (String container : root) {
    		for (LdapUtil.LdapDataSet dataSet : findIn(container, ancestorGroupsFilter, MAX_PAGE_SIZE, getSubtreeSearchControls())) {
    			// Group SIDs from all roots go into one set, so a group found under several roots
    			// is listed once.
    			result.add(dataSet.sid);
    			LOGGER.debug("found: " + dataSet.qualifiedName);
    		}
    	}
    	
    	return result;
    }

    /**
     * Returns fresh controls set to subtree scope; the other settings keep SearchControls
     * defaults, which return all attributes of each entry.
     */
    private SearchControls getSubtreeSearchControls() {
    	SearchControls searchControls = new SearchControls();
    	searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		return searchControls;
	}

	/**
	 * Gives one escaped memberOf term per name in set iteration order; an empty set gives an empty
	 * builder, which adds nothing to the caller's OR list.
	 */
	private StringBuilder getMemberOfFilter(Set<String> groupQualifiedNames) {
        StringBuilder memberOfFilter = new StringBuilder();

        for (String qualifiedGroupName : groupQualifiedNames) {
            memberOfFilter.append("(memberOf=" + escapeFilterValue(qualifiedGroupName) + ")");
        }

        return memberOfFilter;
    }

    /**
     * A pure string test on the readable SID with no directory lookup; "S-1-5-21-1-2-3-513"
     * matches.
     */
    private boolean isDomainUsersGroup(String objectSid) {
        return objectSid.startsWith("S-1-5-21") && objectSid.endsWith("-513");
    }

    /**
     * Returns fully qualified names for the given group SIDs.
     */
    private List<String> getFqnOfGroups(Set<String> usedExternalUserGroupIds) throws NamingException, IOException {
        // All SIDs are combined into one OR filter, so each container needs only one search
        // however many groups are asked for.
        List<String> result = new ArrayList<String>();
        List<String> containers = getAllContainers();
        StringBuilder idFilter = new StringBuilder();

        for (String sid : usedExternalUserGroupIds) {
            // Each SID becomes an objectSid term in escaped byte form, the same conversion getUser
            // and getUserGroup use.
            idFilter.append("(objectSid=" + getSidAsHexByteString(sid) + ")");
        }
        for (String container : containers) {
            for (LdapUtil.LdapDataSet group : findIn(container, "(&(objectClass=group)(|" + idFilter.toString() + "))")) {
                result.add(group.qualifiedName);
            }
        }

        return result;
    }

    /**
     * Passes Integer.MAX_VALUE, so findIn keeps paging until the server sends no further cookie.
     */
    private List<LdapDataSet> findIn(final String container, final String filter) throws NamingException, IOException {
        return findIn(container, filter, Integer.MAX_VALUE);
    }

    /**
     * Uses the provider's default search controls.
     */
    private List<LdapDataSet> findIn(final String container, final String filter, final int neededPagesSize) throws NamingException,
            IOException {
        return findIn(container, filter, neededPagesSize, seachControlProvider.getDefaultSearchControls());
    }
    
    /**
     * Searches the container page by page until no further page exists or at least
     * neededPagesSize results have been collected.
     */
    private List<LdapDataSet> findIn(String container, final String filter, final int neededPagesSize, final SearchControls searchControls) throws NamingException,
            IOException {
        // A new context is opened for each call and closed after the last page.
        LOGGER.trace("Searching for " + filter + " in " + container + " (pagesize=" + neededPagesSize + ")");
        List<LdapDataSet> result = new ArrayList<LdapDataSet>();
        LdapContext ctx = new InitialLdapContext(env, null);
        int pageSize = 0;

        // Worked example: neededPagesSize 101 sends pages of 101, while 5000 is capped at pages of
        // 1000.
        if (neededPagesSize < MAX_PAGE_SIZE) {
            pageSize = neededPagesSize;
        } else {
            pageSize = MAX_PAGE_SIZE;
        }

        byte[] cookie = null;

        int total = 0;
        // The server sorts each page by name; both controls are critical, so the search fails
        // instead of running unsorted or unpaged.
        SortControl sortControl = new SortControl("name", Control.CRITICAL);

        ctx.setRequestControls(new Control[] {
                sortControl,
                new PagedResultsControl(pageSize, Control.CRITICAL)
        });

        int nrOfIterations = 0;
        // Wraps the DN as one composite component so JNDI does not split it at '/'; every page
        // searches the same name.
        String compositeName = new CompositeName().add(container).toString();

        // Loops until the server sends no cookie or at least neededPagesSize entries are
        // collected; a whole page is always added, so with 1500 needed and pages of 1000 up to
        // 2000 entries can come back.
        do {
            nrOfIterations++;
            NamingEnumeration<SearchResult> answer = ctx.search(compositeName, filter, searchControls);

            while (answer.hasMore()) {
            	// An exception thrown while reading one entry is logged at debug level and that
            	// entry is skipped; the rest of the page is still read.
            	try {
                SearchResult sr = answer.next();
                Attributes attributes = sr.getAttributes();

                String sidString = calculateSid(attributes);

                String eMail = calculateEmailAddress(attributes);

                String name = calculateName(attributes);

                String[] memberOf = calculateMemberOfList(attributes);
                
                // the full DN of the entity
                String fullNameAkaDN = sr.getNameInNamespace();

                result.add(new LdapDataSet(fullNameAkaDN, sidString, name, eMail, memberOf));
                total++;
            	} catch(PartialResultException e) {
                    LOGGER.debug("[Warning] exception..", e);
            	}
            }

            answer.close();

            // The cookie from the paging response control is what lets the next request continue
            // where this page ended.
            Control[] controls = ctx.getResponseControls();
            if (controls != null) {
                for (int k = 0; k < controls.length; k++) {
                    if (controls[k] instanceof PagedResultsResponseControl) {
                        PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[k];
                        cookie = prrc.getCookie();
                    }
                }
            }

            // The next request repeats the sort control with the cookie attached, on the same
            // context, so the server resumes the same result set.
            if (cookie != null) {
                ctx.setRequestControls(new Control[] {
                        sortControl,
                        new PagedResultsControl(pageSize, cookie, Control.CRITICAL)
                });
            }
        } while ((cookie != null) && (total < neededPagesSize));

        ctx.close();

        LOGGER.trace("Found " + total + " results in '" + container + "' in " + nrOfIterations + " iterations");

        return result;
    }

    /**
     * Takes only the first value of name and returns null if the attribute is missing; the same
     * pattern serves mail below.
     */
    private String calculateName(Attributes attributes) throws NamingException {
        Attribute nameAttribute = attributes.get("name");
        String name = null;
        if (nameAttribute != null) {
            name = (String) nameAttribute.get();
        }
        return name;
    }

    private String calculateEmailAddress(Attributes attributes) throws NamingException {
        Attribute eMailAttribute = attributes.get(LDAP_ATTRIBUTE_AD_MAIL);
        String eMail = null;
        if (eMailAttribute != null) {
            eMail = (String) eMailAttribute.get();
        }
        return eMail;
    }

    /**
     * A missing objectSid gives null, which getAvailableExternalEntities logs and leaves out of
     * its result.
     */
    private String calculateSid(Attributes attributes) throws NamingException {
        String sidString = null;
        Attribute sidAttribute = attributes.get(LDAP_ATTRIBUTE_AD_OBJECT_SID);
        if (sidAttribute != null) {
            byte[] sid = (byte[]) sidAttribute.get();
            sidString = getSidAsReadableString(sid);
        }
        return sidString;
    }

    /**
     * Copies every memberOf value in attribute order; a missing attribute gives null rather than
     * an empty array, so callers check for null first.
     */
    private String[] calculateMemberOfList(Attributes attributes) throws NamingException {
        String[] memberOf = null;
        Attribute memberOfAttribute = attributes.get("memberOf");

        if (memberOfAttribute != null) {
            memberOf = new String[memberOfAttribute.size()];

            for (int i = 0; i < memberOfAttribute.size(); i++) {
                memberOf[i] = (String) memberOfAttribute.get(i);
            }
        }
        return memberOf;
    }

    /**
     * Expects the byte layout revision, sub-authority count, six big-endian authority bytes, then
     * four-byte little-endian sub-authorities; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getSidAsReadableString(byte[] sid) {
        StringBuilder strSID = new StringBuilder();
        String rid = "";
        strSID.append("S");
        int version = sid[0];
        strSID.append("-" + Integer.toString(version));
        for (int i = 2; i <= 7; i++) {
            // The six authority bytes are joined as two-digit hex; for an authority of 16 this
            // gives "000000000010", which parses (radix 16) to 16.
            rid = rid + byte2hex(sid[i]);
        }
        long authority = Long.parseLong(rid, 16);
        strSID.append("-" + Long.toString(authority));
        // Masking with 0xFF keeps a count byte above 127 positive.
        int count = sid[1] & 0xFF;
        for (int i = 0; i < count; i++) {
            rid = "";
            // Bytes are read from the highest index down, which turns each little-endian
            // sub-authority into big-endian hex: bytes 15 00 00 00 read as "00000015", which is
            // 21, so a count of 1 gives "S-1-5-21" after the authority 5.
            for (int j = 11; j > 7; j--) {
                rid = rid + byte2hex(sid[j + i * 4]);
            }
            strSID.append("-" + Long.parseLong(rid, 16));
        }
        return strSID.toString();
    }

    /**
     * Masking with 0xFF maps negative bytes to 0..255 before formatting: (byte) -1 gives "ff" and
     * 5 gives "05".
     */
    private static String byte2hex(byte b) {
        String ret = Integer.toHexString(b & 0xFF);
        if (ret.length() < 2) {
            ret = "0" + ret;
        }
        return ret;
    }

    /**
     * @param readableSid
     *            The readable sid as returned by {@link #getSidAsReadableString(byte[])}.
     * @return the SID as escaped byte string for use in LDAP search filters.
     */
    public static String getSidAsHexByteString(String readableSid) {
        // Version of SID is encoded only once here
        StringBuilder result = new StringBuilder();
        // Strips the leading "S-" and splits the rest: "S-1-5-21-32" gives fragments 1, 5, 21 and
        // 32.
        String[] fragments = readableSid.substring(2).split("-");
        // The first fragment is the revision; Byte.parseByte rejects values above 127.
        result.append("\\" + byte2hex(Byte.parseByte(fragments[0])));

        // Number of sub auth
        result.append("\\" + byte2hex((byte) (fragments.length - 2)));

        // Switch the hex_48 into a long
        long authority = Long.parseLong(fragments[1]);

        // Output authority in big-endian
        result.append("\\" + byte2hex((byte) ((authority >> 40) & 0xFFL)));
        result.append("\\" + byte2hex((byte) ((authority >> 32) & 0xFFL)));
        result.append("\\" + byte2hex((byte) ((authority >> 24) & 0xFFL)));
        result.append("\\" + byte2hex((byte) ((authority >> 16) & 0xFFL)));
        result.append("\\" + byte2hex((byte) ((authority >> 8) & 0xFFL)));
        result.append("\\" + byte2hex((byte) ((authority >> 0) & 0xFFL)));

        // Now all the subauths in little endian order
        for (int i = 2; i < fragments.length; i++) {
            // Each sub-authority is written low byte first: 21 becomes \15\00\00\00, so
            // "S-1-5-21-32" gives \01\02\00\00\00\00\00\05\15\00\00\00\20\00\00\00, the reverse of
            // getSidAsReadableString.
            long sub = Long.parseLong(fragments[i]);
            result.append("\\" + byte2hex((byte) ((sub >> 0) & 0xFFL)));
            result.append("\\" + byte2hex((byte) ((sub >> 8) & 0xFFL)));
            result.append("\\" + byte2hex((byte) ((sub >> 16) & 0xFFL)));
            result.append("\\" + byte2hex((byte) ((sub >> 24) & 0xFFL)));
        }

        return result.toString();
    }

    @Override
    public boolean areSearchRootsOrganisationalUnitsOrContainers() throws NamingException, IOException {
        // One context serves all roots and is closed in finally, even when a lookup throws; an
        // empty root array gives true.
        LdapContext ctx = new InitialLdapContext(env, null);
        try {
            for (String searchRoot : this.root) {
                // A root that does not exist makes getAttributes throw, and the NamingException
                // reaches the caller.
                NamingEnumeration<?> allObjects = getObjectClassesOfLdapNode(ctx, searchRoot);

                // Returns false as soon as one root is some other kind of object.
                if (isNeitherOrganizationalUnitNorContainer(allObjects)) {
                    return false;
                }
            }

            return true;
        } finally {
            ctx.close();
        }
    }

    /**
     * Reads the whole enumeration, then answers true only if no value is exactly "container" or
     * "organizationalUnit"; the test is case-sensitive.
     */
    private boolean isNeitherOrganizationalUnitNorContainer(NamingEnumeration<?> objectClasses) throws NamingException {
        boolean isContainerOrOrganizationalUnit = false;

        while (objectClasses.hasMore()) {
            String objectClass = objectClasses.next().toString();

            if (LDAP_OBJECT_CLASS_AD_CONTAINER.equals(objectClass) || "organizationalUnit".equals(objectClass)) {
                isContainerOrOrganizationalUnit = true;
            }
        }

        return !isContainerOrOrganizationalUnit;
    }

    /**
     * Asks only for objectClass, and returns every value the entry has, since an entry usually
     * carries several object classes.
     */
    private NamingEnumeration<?> getObjectClassesOfLdapNode(LdapContext ctx, String searchRoot) throws NamingException {
        String[] attrNames = { "objectClass" };
        Attributes attributes = ctx.getAttributes(searchRoot, attrNames);
        Attribute objectClassAttr = attributes.get("objectClass");

        return objectClassAttr.getAll();
    }
}
