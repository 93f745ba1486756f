package com.zenvolor.util.exchange;

import com.zenvolor.util.json.AbstractExchangeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard, generic way to return a list of multiple objects as resource.
 */
public class ResourceExchangeList<T extends AbstractExchangeObject> extends AbstractResourceExchange {

    /**
     * List with multiple elements.
     */
    private List<T> rep = new ArrayList<T>();

    public List<T> getRep() {
        // Returns the live list, not a copy; it starts empty, never null.
        return rep;
    }

    public void addRep(T exchangeObject) {
        rep.add(exchangeObject);
    }
}
