package com.zenvolor.util.ldap.accessor;

import com.zenvolor.util.ldap.model.VolatileExternalEntitiesResult;
import com.zenvolor.util.ldap.model.VolatileExternalEntity;
import com.zenvolor.util.ldap.model.VolatileExternalGroup;
import com.zenvolor.util.ldap.model.VolatileExternalUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

public class FakeLdapAccessor implements ILdapAccessor {

    @Override
    public VolatileExternalEntitiesResult getAvailableExternalEntities(final int offset, final int pageSize, final String nameFilter) {
        // Total count is 0, so callers see a known, empty result.
        return new VolatileExternalEntitiesResult(new ArrayList<VolatileExternalEntity>(), 0);
    }

    @Override
    public Set<VolatileExternalUser> getAllUsersInGroups(Set<String> usedExternalUserGroupIds) throws NamingException, IOException {
        return new HashSet<VolatileExternalUser>();
    }

    @Override
    public VolatileExternalEntity getEntity(final String id) {
        return null;
    }

    @Override
    public VolatileExternalUser getUser(final String userId) throws NamingException, IOException {
        return null;
    }

    @Override
    public VolatileExternalGroup getUserGroup(final String groupId) throws NamingException, IOException {
        return null;
    }

    @Override
    public VolatileExternalUser getUserByLoginName(final String loginStr) throws NamingException, IOException {
        return null;
    }

    @Override
    public boolean hasUsersInSearchRoots() throws IOException, NamingException {
        // Reports true regardless of content, so search-root validation passes.
        return true;
    }

    @Override
    public boolean areSearchRootsOrganisationalUnitsOrContainers() throws IOException, NamingException {
        // Likewise always true.
        return true;
    }

    @Override
    public Set<String> getAllContainingGroupsSidsForUser(final String externalUserId) {
        // Returns null rather than an empty set, so callers must check for null.
        return null;
    }

    @Override
    public VolatileExternalUser getUser(String userId, SearchControls searchControls) throws NamingException, IOException {
        return null;
    }

}
