package com.zenvolor.util.ldap.model;

/**
 * A group of an external directory, with its number of users where the source tells it.
 */
public class VolatileExternalGroup extends VolatileExternalEntity {

    /**
     * Null when the source gives no count; the int constructor always sets it.
     */
    private Integer nrOfUsers;

    public VolatileExternalGroup(String id, String name, String source) {
        super(id, name, source);
    }

    public VolatileExternalGroup(String id, String name, String source, int nrOfUsers) {
        super(id, name, source);
        this.nrOfUsers = nrOfUsers;
    }
}
