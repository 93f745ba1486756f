package com.zenvolor.util.ldap.model;

import java.util.List;

/**
 * Data structure to return the result of any LDAP search, including the eventual remaining nr of items not passed to
 * the webapp because of upper limits of search results.
 * 
 */
public class VolatileExternalEntitiesResult {

    /**
     * The list may be shorter than the total when a search hit an upper limit of results.
     */
    private final List<? extends VolatileExternalEntity> requestedEntities;
    private final Integer totalNrOfEntities;

    public VolatileExternalEntitiesResult(List<? extends VolatileExternalEntity> requestedEntities, Integer totalNrOfEntities) {
        this.requestedEntities = requestedEntities;
        this.totalNrOfEntities = totalNrOfEntities;
    }

    public List<? extends VolatileExternalEntity> getRequestedEntities() {
        return requestedEntities;
    }

    /**
     * Returns null when the total is not known; only then callers should rely on the list size
     * alone.
     */
    public Integer getTotalNrOfEntitiesInAdIfKnown() {
        return totalNrOfEntities;
    }

}
