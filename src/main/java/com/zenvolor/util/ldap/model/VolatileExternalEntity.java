package com.zenvolor.util.ldap.model;

import com.zenvolor.util.json.AbstractExchangeObject;

/**
 * A user or group of an external directory, identified by its id there.
 */
public abstract class VolatileExternalEntity extends AbstractExchangeObject {

    private String id;
    private String name;
    private String source;

    protected VolatileExternalEntity(String id, String name, String source) {
        this.id = id;
        this.name = name;
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Agrees with {@link AbstractExchangeObject#equals(Object)}, which compares the JSON text.
     */
    @Override
    public int hashCode() {
        // The hash is taken from toString. A change to any field that toString covers changes the
        // hash, and with it the object's place in hash sets and map keys.
        return toString().hashCode();
    }
}
