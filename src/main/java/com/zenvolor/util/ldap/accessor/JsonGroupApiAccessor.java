/*
 * Serves groups from an HTTP endpoint that returns a JSON array, instead of from LDAP. Every group
 * lookup issues a fresh GET, turns each array element into a VolatileExternalGroup and filters by
 * id and/or name in memory. The caller then pages the list or takes the single match. Nothing is
 * cached between calls. A failed request, a non-200 status or bad JSON all end as an empty list.
 * User lookups return null, the user set is empty, and getAllContainingGroupsSidsForUser returns
 * null.
 */
package com.zenvolor.util.ldap.accessor;

import com.zenvolor.util.ldap.LdapUtil;
import com.zenvolor.util.ldap.model.VolatileExternalEntitiesResult;
import com.zenvolor.util.ldap.model.VolatileExternalEntity;
import com.zenvolor.util.ldap.model.VolatileExternalGroup;
import com.zenvolor.util.ldap.model.VolatileExternalUser;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

import org.apache.http.HttpResponse;
import org.apache.http.client.fluent.Request;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonGroupApiAccessor implements ILdapAccessor {
    private static final Logger logger = LoggerFactory.getLogger(JsonGroupApiAccessor.class);

    /**
     * Endpoint fetched on every call; it is never changed after construction.
     */
    private final String url;

    public JsonGroupApiAccessor(String url) {
        this.url = url;
    }

    @Override
    public VolatileExternalEntitiesResult getAvailableExternalEntities(final int offset, final int pageSize, final String nameFilter)
            throws NamingException, IOException {

        // A null id filter means no id filtering, so only the name filter applies.
        List<VolatileExternalGroup> completeResult = requestAndFilterGroups(null, nameFilter);
        List<VolatileExternalEntity> pagedResult = new LinkedList<VolatileExternalEntity>();

        // With 23 groups, offset 10 and pageSize 5, indexes 10 to 14 are added and the loop breaks
        // at 15. An offset past the end gives an empty page.
        int i = 0;
        for (VolatileExternalGroup g : completeResult) {
            if (i >= offset && i < pageSize + offset) {
                pagedResult.add(g);
            } else if (i >= pageSize + offset) {
                break;
            }
            i++;
        }

        // The total is the filtered count before paging: 23 in the example above.
        return new VolatileExternalEntitiesResult(pagedResult, completeResult.size());
    }

    @Override
    public boolean hasUsersInSearchRoots() throws IOException, NamingException {
        // An empty filter matches every name, so this is true only when the endpoint returns at
        // least one group. Failures give an empty list and therefore false.
        VolatileExternalEntitiesResult result = getAvailableExternalEntities(0, 10, "");
        return result.getTotalNrOfEntitiesInAdIfKnown() != null && result.getTotalNrOfEntitiesInAdIfKnown() > 0;
    }

    /**
     * Returns the matching groups in array order, or an empty list on any failure; a null filter
     * disables that filter.
     */
    private List<VolatileExternalGroup> requestAndFilterGroups(final String idFilter, final String nameFilter) {
        Request get = Request.Get(url);
        get.addHeader("Content-Type", "application/json; charset=utf-8");
        get.addHeader("Accept-Charset", "utf-8");

        // Lowercased once here; null keeps name filtering off.
        String externalNameFilterLowercase = nameFilter;

        if (externalNameFilterLowercase != null) {
            externalNameFilterLowercase = externalNameFilterLowercase.toLowerCase();
        }

        try {
            HttpResponse response = get.execute().returnResponse();
            // Any status other than 200 skips parsing and falls through to the empty list.
            if (response.getStatusLine().getStatusCode() == 200) {
                List<VolatileExternalGroup> result = new LinkedList<VolatileExternalGroup>();
                JSONArray array = new JSONArray(EntityUtils.toString(response.getEntity()));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // "sid" and "name" are required: getString throws JSONException if either is
                    // missing, which discards the whole list. "nrOfUsers" is optional and defaults
                    // to 0.
                    VolatileExternalGroup g = new VolatileExternalGroup(o.getString("sid"), o.getString("name"), LdapUtil.SOURCE_ID, o.optInt("nrOfUsers", 0));

                    // The id must match exactly, with case counted. The name matches if it
                    // contains the filter anywhere, ignoring case.
                    if ((idFilter == null || idFilter.equals(g.getId()))
                            && (externalNameFilterLowercase == null || g.getName().toLowerCase().contains(externalNameFilterLowercase.toLowerCase()))
                            ) {

                        result.add(g);
                    }
                }
                return result;
            }
        } catch (IOException e) {
            // Errors are only logged; the caller gets the same empty list as for no matches.
            logger.error("", e);
        } catch (JSONException e) {
            logger.error("", e);
        }

        return new LinkedList<VolatileExternalGroup>();
    }

    @Override
    public Set<VolatileExternalUser> getAllUsersInGroups(Set<String> usedExternalUserGroupIds) throws NamingException, IOException {
        return new HashSet<VolatileExternalUser>();
    }

    @Override
    public VolatileExternalEntity getEntity(String id) throws NamingException, IOException {
        // Entities here are only groups, so an id lookup is a group lookup.
        return getUserGroup(id);
    }

    @Override
    public VolatileExternalGroup getUserGroup(String groupId) throws NamingException, IOException {
        List<VolatileExternalGroup> completeResult = requestAndFilterGroups(groupId, null);
        // Requires exactly one match; no match, or several elements sharing the sid, gives null.
        if (completeResult.size() == 1) {
            return completeResult.get(0);
        }
        return null;
    }

    @Override
    public VolatileExternalUser getUser(String userId) throws NamingException, IOException {
        return null;
    }

    @Override
    public VolatileExternalUser getUserByLoginName(String loginStr) throws NamingException, IOException {
        return null;
    }

    @Override
    public Set<String> getAllContainingGroupsSidsForUser(String externalUserId) {
        return null;
    }

    @Override
    public VolatileExternalUser getUser(String userId, SearchControls searchControls) throws NamingException, IOException {
        return null;
    }

    @Override
    public boolean areSearchRootsOrganisationalUnitsOrContainers() throws IOException, NamingException {
        // Reports false regardless of content.
        return false;
    }
}
