package com.zenvolor.util.exchange.decisionmodel;

/**
 * Data domain of a hierarchy.
 */
public class BdmHierarchyExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        // HIERARCHY is for the internal hierarchy, not the external one.
        return BdmDataType.HIERARCHY;
    }
}
