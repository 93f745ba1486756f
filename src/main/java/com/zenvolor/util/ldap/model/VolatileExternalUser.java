package com.zenvolor.util.ldap.model;

import java.util.Arrays;
import java.util.List;

/**
 * A user of an external directory, with its e-mail address and the ids of its groups.
 */
public class VolatileExternalUser extends VolatileExternalEntity {

    private String email;
    /**
     * Null until one of the setters is called.
     */
    private List<String> groupIds;

    public VolatileExternalUser(String id, String name, String source, String email) {
        super(id, name, source);
        this.email = email;
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public void setGroupIds(String[] groupIds) {
        // Arrays.asList writes through to the array and has a fixed size. Add or remove throws
        // UnsupportedOperationException, and a null array throws.
        this.groupIds = Arrays.asList(groupIds);
    }
}
