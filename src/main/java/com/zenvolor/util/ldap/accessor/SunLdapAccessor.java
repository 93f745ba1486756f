package com.zenvolor.util.ldap.accessor;

import com.zenvolor.util.ObjectUtils;
import com.zenvolor.util.formatting.StringUtil;
import com.zenvolor.util.ldap.LdapUtil;
import com.zenvolor.util.ldap.model.VolatileExternalEntitiesResult;
import com.zenvolor.util.ldap.model.VolatileExternalEntity;
import com.zenvolor.util.ldap.model.VolatileExternalGroup;
import com.zenvolor.util.ldap.model.VolatileExternalUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.naming.CompositeName;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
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
 * LDAP Accessor for Sun servers.
 *
 */
public class SunLdapAccessor implements ILdapAccessor {

	/** The {@link Logger}. */
	private static final Logger LOGGER = LoggerFactory.getLogger(SunLdapAccessor.class);

	/** Maximum page size for paged results. */
	private static final int MAX_PAGE_SIZE = 1000;

	/** A reasonably minimal limit so that we can assure the correctness of the total result count. */
	private static final int MIN_NEEDED_RESULTS = 101;

	/** The threshold for the edge case where hit counts below this threshold are always exact . */
	private static final int MAX_TOTAL_SIZE_THRESHOLD = 100;

	/** Is only used in getAllGroups, but hopefully the database will not host more than that. */
	private static final int UNLIMITED_RESULTS = 1_000_000;

	// Static Strings to read certain Attributes and SearchFilters from the LDAP-Server
	protected static final String LDAP_ATTRIBUTE_SAMBA_SID = "sambaSID";
	protected static final String LDAP_ATTRIBUTE_EMAIL = "mail";
	protected static final String LDAP_SEARCH_FILTER_PERSON = "(objectClass=person)";
	protected static final String LDAP_SEARCH_FILTER_GROUP = "(objectClass=groupOfUniqueNames)";

	protected static final String LDAP_SEARCH_FILTER_CONTAINER = "(objectClass=groupOfUniqueNames)";

	/**
	 * Creates the LDAP search filter for the given name
	 * @param nameFilter the filter to search for
	 * @return the query string
	 */
	protected String getLdapSearchFilterForName(String nameFilter){
		// Each whitespace character becomes a wildcard, so "john smith" matches values like
		// "*john*smith*" in any of the four attributes.
		String staredNameFilter = nameFilter.replaceAll("\\s", "*");
		return "(|(" + "name=*" + staredNameFilter + "*)" +
               "(" + "cn" + "=*" + staredNameFilter + "*)" +
               "(" + "initials" + "=*" + staredNameFilter + "*)" +
               "(" + "uid" + "=*" + staredNameFilter + "*))";
    }

	/**
	 * Creates the LDAP search filter for the given user ID
	 * @param uid the user ID to search for
	 * @return the query string
	 */
	protected String getLdapSearchFilterForUid(String uid){
		return "(" + "uid" + "=" + uid + ")";
    }

    /** The search roots. */
    private String[] searchRoot;

    /** The JNDI environment (setting for the initial context). */
    private Hashtable<String, String> jndiEnvironment;

    /**
     * Prepares the jndi environment and the search roots.
     *
     * @param host
     *            - The host of the LDAP server.
     * @param searchRoots - The LDAP roots to search.
     * @param userString
     *            - The user name to connect to the server.
     * @param pw
     *            - The password to connect to the server.
     * @throws NamingException
     *             If preparing the environment fails.
     */
    public SunLdapAccessor(String host, String[] searchRoots, String userString,
            String pw) throws NamingException {
        // The array is stored as given, so later changes to the caller's array change the roots
        // searched here.
        this.searchRoot = searchRoots;
        this.jndiEnvironment = LdapUtil.getStandardJndiEnvironment(host, userString, pw);
    }

    @Override
    public VolatileExternalEntitiesResult getAvailableExternalEntities(int offset,
									   int pageSize,
									   String nameFilter)
	throws NamingException, IOException {

	// A hack to prevent LDAP injection attacks
	nameFilter = LdapUtil.cleanFilterFromInjections(nameFilter);
        ArrayList<VolatileExternalEntity> list = new ArrayList<VolatileExternalEntity>();
	// Every search asks for at least 101 results, even for an early page, so the small-result
	// count below can be trusted. For example, offset 40 and pageSize 20 request 101 per search,
	// while offset 200 and pageSize 50 request 250.
	final int neededPagesSize = Math.max(offset + pageSize, MIN_NEEDED_RESULTS);

        for (String s:this.searchRoot) {
            for (LdapUtil.NonActiveDirectoryLdapDataSet group : this.getGroupsIn(s, nameFilter, neededPagesSize)) {
                if (group.distinguishedName != null) {
                    // Entities are tagged with the source "ldap".
                    list.add(new VolatileExternalGroup(group.distinguishedName, group.commonName, "ldap"));
                } else {
                    LOGGER.warn("Group " + group.commonName + " has no distinguished name and is therefore not returned to the caller");
                }
            }
        }

        for (String s:this.searchRoot) {
            for (LdapUtil.NonActiveDirectoryLdapDataSet user : this
                    .getUsersIn(s, nameFilter, neededPagesSize)) {
                if (user.distinguishedName != null) {
                    list.add(new VolatileExternalUser(user.distinguishedName, user.commonName, "ldap", user.email));
                } else {
					LOGGER.warn("User " + user.commonName + " has no distinguished name and is therefore not returned to the caller");
				}
            }
        }

		// The total number of results is only set if the number of results is at most
		// MAX_TOTAL_SIZE_THRESHOLD or if the found list size is less than offset + pageSize.
		Integer totalSize = null;
		// Each group and user search stops at neededPagesSize, so the merged list may be cut
		// short: a list that reaches neededPagesSize may be incomplete. Its size is reported as the
		// total only when it is smaller than that. Otherwise totalSize stays null: the total is not known.
		if (list.size() <= MAX_TOTAL_SIZE_THRESHOLD || list.size() < offset + pageSize) {
			totalSize = list.size();
		}

		// According to the offset and the pageSize extract the needed elements of the list .
		List<VolatileExternalEntity> pagedList = new ArrayList<VolatileExternalEntity>();
		// The list is only sorted when a non-empty page will be cut from it.
		if (offset < list.size()) {
			// Sorting happens after groups and users from all roots are merged. The server's cn
			// sort applies to a single search only, so this merged order is what makes the offset
			// mean the same thing across calls.
			Collections.sort(list, new LdapUtil.VolatileExternalEntityComparator());
			// Stops at whichever comes first, the end of the requested page or the end of the
			// list. An offset at or past the list size yields an empty page.
			for (int i = offset; i < offset+pageSize && i < list.size(); i++) {
				pagedList.add(list.get(i));
			}
		}
		return new VolatileExternalEntitiesResult(pagedList, totalSize);
    }

    /**
     * Gets all users below the given node with the given name pattern as search
     * filter.
     *
     * @param container
     *            - The node to search below
     * @param nameFilter
     *            - The name or pattern to search for
     * @return All matching users.
     * @throws NamingException
     *             When a naming (connection) error occurs
     */
    private List<LdapUtil.NonActiveDirectoryLdapDataSet> getUsersIn(String container,
            String nameFilter, int neededPagesSize) throws NamingException, IOException {
        if (!StringUtil.isNullOrWhitespace(nameFilter)) {
            return this.findIn(
                container,
                "(&" + this.getLdapSearchFilterForName(nameFilter) + SunLdapAccessor.LDAP_SEARCH_FILTER_PERSON + ")",
                neededPagesSize
            );
        } else {
            return this.findIn(
                container,
                SunLdapAccessor.LDAP_SEARCH_FILTER_PERSON,
                neededPagesSize
            );
        }
    }

    /**
     * Gets all groups below all search roots.
     *
     * @return All groups.
     * @throws NamingException
     *             When a naming (connection) error occurs
     */
    private List<LdapUtil.NonActiveDirectoryLdapDataSet> getAllGroups() throws NamingException, IOException {
        List<LdapUtil.NonActiveDirectoryLdapDataSet> result = new ArrayList<>();
        for (String root:this.searchRoot) {
            // A null filter selects the unfiltered group search.
            result.addAll(this.getGroupsIn(root, null, UNLIMITED_RESULTS));
        }
        return result;
    }

    /**
     * Gets all groups below the given node with the given name pattern as
     * search filter.
     *
     * @param container
     *            - The node to search below
     * @param nameFilter
     *            - The name or pattern to search for
     * @return All matching groups.
     * @throws NamingException
     *             When a naming (connection) error occurs
     */
    private List<LdapUtil.NonActiveDirectoryLdapDataSet> getGroupsIn(String container,
            String nameFilter, int neededPagesSize) throws NamingException, IOException {
        if (!StringUtil.isNullOrWhitespace(nameFilter)) {
            return this.findIn(
                container,
                "(&" + this.getLdapSearchFilterForName(nameFilter) + SunLdapAccessor.LDAP_SEARCH_FILTER_GROUP + ")",
                neededPagesSize
            );
        } else {
            return this.findIn(
                container,
                SunLdapAccessor.LDAP_SEARCH_FILTER_GROUP,
                neededPagesSize
            );
        }
    }

    @Override
    public VolatileExternalEntity getEntity(String id) throws NamingException, IOException {
        // The id is tried as a person first. Group information is skipped at this step, and only
        // if no person is found is the id tried as a group.
        VolatileExternalUser veu = this.getUser(id, false);
        if (veu != null) {
            return veu;
        } else {
            return this.getUserGroup(id);
        }
    }

    @Override
    public VolatileExternalUser getUser(String userId) throws NamingException, IOException {
        // The single-argument form always includes group membership, which requires a search over
        // all groups.
        return this.getUser(userId, true);
    }

    @Override
    public VolatileExternalUser getUserByLoginName(String loginStr) throws NamingException, IOException {
		// A login name is a uid, searched below each root; the user is then read by its DN. A DN
		// given as login name is still read directly.
		String uidFilter = "(&" + this.getLdapSearchFilterForUid(LdapUtil.escapeRfc4515AndLdapQuerySemanticCharacters(loginStr))
				+ SunLdapAccessor.LDAP_SEARCH_FILTER_PERSON + ")";
		for (String root : this.searchRoot) {
			for (LdapUtil.NonActiveDirectoryLdapDataSet user : this.findIn(root, uidFilter, 1)) {
				return getUser(user.distinguishedName);
			}
		}
		return getUser(loginStr);
	}

	@Override
	public boolean hasUsersInSearchRoots() throws IOException, NamingException {
		// This accessor always reports no users and logs an error.
		LOGGER.error("SunLdapAccessor is not supported anymore.");
		return false;
	}
    public VolatileExternalUser getUser(String userId, boolean includeGroupInfos) throws NamingException, IOException {
        LdapUtil.NonActiveDirectoryLdapDataSet result = this.find(
        	userId,
			"person"
        );
        if (result != null) {
            VolatileExternalUser user = new VolatileExternalUser(
                result.distinguishedName,
                result.commonName,
                "ldap",
                result.email
            );
            if (includeGroupInfos){
                this.findAndSetGroupsForUser(user);
            }
            return user;
        } else {
            return null;
        }
    }

    /**
     * Finds all groups that list the given user as member and sets their IDs on the user.
     *
     * @param user {@link VolatileExternalUser}
     * @throws NamingException
     * @throws IOException
     */
    private void findAndSetGroupsForUser(VolatileExternalUser user) throws NamingException, IOException {
        List<String> groupIds = new LinkedList<>();
        // Loads every group below every root, up to UNLIMITED_RESULTS per root, and scans the
        // member DNs of each one. The cost grows with the total number of groups and members.
        for (LdapUtil.NonActiveDirectoryLdapDataSet group:this.getAllGroups()) {
            if(group.parentGroupsOrChildUsers != null){
                for (String userId: group.parentGroupsOrChildUsers) {
                    // A member DN matches only if it is exactly equal to the user's id, case
                    // included.
                    if (ObjectUtils.equals(user.getId(), userId)){
                        groupIds.add(group.distinguishedName);
                        // Adds each group at most once, even if the user is listed in it several
                        // times.
                        break;
                    }
                }
            }
        }
        user.setGroupIds(groupIds);
    }

    @Override
    public VolatileExternalGroup getUserGroup(String groupId) throws NamingException, IOException {
        LdapUtil.NonActiveDirectoryLdapDataSet result = this.find(
        	groupId,
			"groupOfUniqueNames"
        );
        if (result != null) {
            return new VolatileExternalGroup(result.distinguishedName, result.commonName, "ldap");
        } else {
            return null;
        }
    }

    @Override
    public Set<VolatileExternalUser> getAllUsersInGroups(Set<String> usedExternalUserGroupIds) throws NamingException, IOException{
        Set<LdapUtil.NonActiveDirectoryLdapDataSet> groups = new HashSet<>();
        for (String userGroupId: usedExternalUserGroupIds) {
		    LdapUtil.NonActiveDirectoryLdapDataSet groupSearchResult = null;
            try{
                // A group id that no longer exists on the server is logged and skipped instead of
                // failing the whole call.
                groupSearchResult = this.find(
                	userGroupId,
					"groupOfUniqueNames"
                );
            }catch(NameNotFoundException exception) {
                LOGGER.warn("Could not retrieve user group due to " + exception.getMessage());
            }
            if (groupSearchResult == null){
                LOGGER.warn("Group not found: " + userGroupId);
		        continue;
            }
            // Collecting groups into a set collapses ids that resolve to equal data sets.
            groups.add(groupSearchResult);
	    }

        Set<VolatileExternalUser> resultUsers = new HashSet<>();
        for (LdapUtil.NonActiveDirectoryLdapDataSet group: groups) {
            // A group without uniqueMember values has no member array.
            if (group.parentGroupsOrChildUsers == null) {
                continue;
            }
            for (String userDn: group.parentGroupsOrChildUsers) {
                VolatileExternalUser user = null;
                try{
                    // Each member DN is resolved as a person without group information. DNs that
                    // are not persons, or that lie outside the roots, give null and are skipped.
                    user = this.getUser(userDn, false);
                }catch(NameNotFoundException exception) {
                    LOGGER.warn("Could not retrieve user due to " + exception.getMessage());
                }
                if (user == null) {
                    LOGGER.warn("Group not found: " + userDn);
                } else {
                    resultUsers.add(user);
                }
            }
	    }
		return resultUsers;
    }

    /**
     * Searches below the given container for LDAP objects matching the filter,
     * using paged and sorted results. For each object its name, its
     * distinguished name, its e-mail address and its members are returned.
     *
     * @param containerDistinguishedName
     *            - The distinguished name of the container to search below.
     * @param filterQuery
     *            - The LDAP search filter.
     * @param neededPagesSize The number of results needed.
     * @return The data sets of the found objects.
     * @throws NamingException
     *             When a naming (connection) error occurs.
     */
    private List<LdapUtil.NonActiveDirectoryLdapDataSet> findIn(String containerDistinguishedName,
            String filterQuery, int neededPagesSize)
            throws NamingException, IOException {

        // The resulting data sets
        List<LdapUtil.NonActiveDirectoryLdapDataSet> result = new ArrayList<>();

        // The initial context
        LdapContext ctx = new InitialLdapContext(this.jndiEnvironment, null);

		// Paged search settings
        final int pageSize = Math.min(MAX_PAGE_SIZE, neededPagesSize);
		// A null cookie before the first page means no continuation yet. After each page it holds
		// the server's paging cookie, and it becomes null again when the server reports no further
		// pages.
		byte[] cookie = null;
		int totalResultsCount = 0;
		// Sorts by cn. The second argument marks the sort control as critical.
		final SortControl sortControl = new SortControl("cn", true);

        // Activate paged results
        ctx.setRequestControls(new Control[] {
			sortControl,
        	new PagedResultsControl(pageSize, false)
		});

        SearchControls searchControls = new SearchControls();

        // Specifies the search scope.
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // The DN is wrapped as a single CompositeName component, so JNDI passes it through as one
        // LDAP name instead of splitting it at '/'. Every page searches the same name.
        String compositeName = new CompositeName().add(containerDistinguishedName).toString();

        do {
            // The search result
            NamingEnumeration<SearchResult> answer = ctx.search(compositeName, filterQuery, searchControls);

            // Process the current result set
            while (answer.hasMore()) {
                try{
                    SearchResult sr = answer.next();

                    // Populates the return value
                    result.add(this.extractDatasetFromSearchResult(sr));
					totalResultsCount++;
					// Stops reading once enough entries are collected. The loop condition below
					// then ends paging even if the server still offers a cookie.
					if (totalResultsCount >= neededPagesSize) {
						break;
					}
                } catch(PartialResultException e){
                    LOGGER.debug("[Warning] exception..");
                }
            }
            answer.close();

			Control[] controls = ctx.getResponseControls();
			if (controls != null) {
				for (int k = 0; k < controls.length; k++) {
					if (controls[k] instanceof PagedResultsResponseControl) {
						PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[k];
						cookie = prrc.getCookie();
					}
				}
			}

			// The sort control is sent again with every page, together with the cookie, so that
			// later pages continue the same sorted search.
			if (cookie != null) {
				ctx.setRequestControls(new Control[]{
					sortControl,
					new PagedResultsControl(pageSize, cookie, false)
				});
			}
		} while (cookie != null && totalResultsCount < neededPagesSize);
        // The environment of the context is not needed anymore.
        ctx.close();
        return result;
    }

    /**
     * Populates the LDAP data set with data from an {@link LdapContext}.
     * @param context The context of the dataset.
     * @return The freshly created and populated data set.
     * @throws NamingException In case of failure when accessing the LDAP.
     */
    private LdapUtil.NonActiveDirectoryLdapDataSet extractDatasetFromContext(LdapContext context)
			throws NamingException {
        Attribute eMailAttribute = context.getAttributes("").get(SunLdapAccessor.LDAP_ATTRIBUTE_EMAIL);
        Attribute nameAttribute = context.getAttributes("").get("cn");
		Attribute memberAttribute = context.getAttributes("").get("uniqueMember");
        // The data set's DN comes from the context's full name in the namespace.
        return this.extractDataSet(context.getNameInNamespace(), eMailAttribute, nameAttribute, memberAttribute);
    }

    /**
     * Populates the LDAP data set with data from a {@link SearchResult}.
     * @param sr The {@link SearchResult}
     * @return The freshly created and populated data set.
     * @throws NamingException In case of failure when accessing the LDAP
     */
    private LdapUtil.NonActiveDirectoryLdapDataSet extractDatasetFromSearchResult(SearchResult sr)
			throws NamingException {
        Attribute eMailAttribute = sr.getAttributes().get(SunLdapAccessor.LDAP_ATTRIBUTE_EMAIL);
        Attribute nameAttribute = sr.getAttributes().get("cn");
		Attribute memberAttribute = sr.getAttributes().get("uniqueMember");
        return this.extractDataSet(sr.getNameInNamespace(), eMailAttribute, nameAttribute, memberAttribute);
    }

    /**
     * Generates an LDAP data set from given search item attributes.
     * @param dn Distinguished name
     * @param eMailAttribute e-mail attribute
     * @param nameAttribute name attribute
	 * @param memberAttribute member attribute
     * @return The freshly created and populated data set.
     * @throws NamingException In case of failure when accessing the LDAP.
     */
    private LdapUtil.NonActiveDirectoryLdapDataSet extractDataSet(String dn, Attribute eMailAttribute, Attribute nameAttribute,
			Attribute memberAttribute) throws NamingException {
        String eMail = null;
        if (eMailAttribute != null) {
            eMail = eMailAttribute.get().toString();
        }
        String name = null;
        if (nameAttribute != null) {
            // The cn value is cast rather than converted, so a non-string value raises
            // ClassCastException. The mail value, by contrast, uses toString.
            name = (String)nameAttribute.get();
        }
        String[] members = null;

        if (memberAttribute != null) {
			// The array holds one entry per uniqueMember value, in the order the attribute returns
			// them. It stays null when the entry has no members.
			members = new String[memberAttribute.size()];
			for (int i = 0; i < memberAttribute.size(); i++) {
				members[i] = memberAttribute.get(i).toString();
			}
		}

        return new LdapUtil.NonActiveDirectoryLdapDataSet(name, eMail, dn, members);
    }

    /**
     * Fires the search for an LDAP object when the distinguished name of the
     * object (e.g. a user) is given. The return value is the name of the object,
     * its distinguished name and its e-mail address.
     *
     * @param dn
     *            - The distinguished name of the object.
     * @param objectType The class of the object to find (e.g. "person").
     * @return The name, distinguished name, and e-mail of the object.
     * @throws NamingException
     *             When a naming (connection) error occurs.
     */
    private LdapUtil.NonActiveDirectoryLdapDataSet find(String dn, String objectType) throws NamingException {

        // the dn must exist inside the searchRoot
        String lowerCaseDn = dn.toLowerCase();
        // A DN counts as inside a root when it ends with that root, ignoring case. A DN outside
        // every root returns null without contacting the server.
        boolean isInRoot = false;
        for (String r:this.searchRoot) {
	    if (lowerCaseDn.endsWith(r.toLowerCase())) {
	    	isInRoot = true;
	    	break;
	    }
	}
	if (!isInRoot) {
	    return null;
	}

        // The initial context
        LdapContext ctx = new InitialLdapContext(this.jndiEnvironment, null);
        // The looked-up context shares the connection; both are closed at the end.
        LdapContext result = null;
        try {
            // The search result
            result = (LdapContext)ctx.lookup(dn);

            // Check if the object really has the requested type
            Attribute typeAttribute = result.getAttributes("").get("objectClass");
            // Without object class attributes the type cannot be checked
            if (typeAttribute == null) {
                // An entry without objectClass values is treated as not matching.
                return null;
            }

            // Check if object class attributes contain the requested object type.
            boolean hasCorrectClass = false;
            for (int i = 0; i < typeAttribute.size(); i++) {
                // The objectClass value must equal the requested type exactly, including case, to be
                // accepted.
                if (objectType.equals(typeAttribute.get(i))) {
                    hasCorrectClass = true;
                    break;
                }
            }
            if (!hasCorrectClass) {
                return null;
            }

            // Populates the return value
            return this.extractDatasetFromContext(result);
        } finally {
            if (result != null) {
                result.close();
            }
            ctx.close();
        }
    }

	@Override
	public Set<String> getAllContainingGroupsSidsForUser(String externalUserId) {
		// This feature is not implemented for SunLdapAccessor.
		return new HashSet<>();
	}

	@Override
	public VolatileExternalUser getUser(String userId, SearchControls searchControls)
			throws NamingException, IOException {
		// This feature is not implemented for SunLdapAccessor.
		return null;
	}

	@Override
	public boolean areSearchRootsOrganisationalUnitsOrContainers() throws IOException, NamingException {
		// Always answers false and logs an error.
		LOGGER.error("SunLdapAccessor is not supported anymore.");
		return false;
	}


}
