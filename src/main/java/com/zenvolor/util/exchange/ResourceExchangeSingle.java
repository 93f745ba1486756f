package com.zenvolor.util.exchange;

import com.zenvolor.util.json.AbstractExchangeObject;

/**
 * Standard, generic way to return a single object as resource.
 */
public class ResourceExchangeSingle<T extends AbstractExchangeObject> extends AbstractResourceExchange {

    /**
     * Single element.
     */
    private T rep;

    public T getRep() {
        // Null until setRep is called.
        return rep;
    }

    public void setRep(T exchangeObject) {
        this.rep = exchangeObject;
    }
}
