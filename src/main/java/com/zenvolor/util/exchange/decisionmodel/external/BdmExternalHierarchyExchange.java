package com.zenvolor.util.exchange.decisionmodel.external;

import com.zenvolor.util.exchange.decisionmodel.BdmDataDomainExchange;
import com.zenvolor.util.exchange.decisionmodel.BdmDataType;

/**
 * Data domain of a hierarchy held outside the decision model.
 */
public class BdmExternalHierarchyExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        // EXTERNAL_HIERARCHY is for the external hierarchy, distinct from HIERARCHY.
        return BdmDataType.EXTERNAL_HIERARCHY;
    }
}
