/*
 * External domain that is neither the enumeration nor the hierarchy kind; getType reports
 * EXTERNAL_DEFAULT to identify it.
 */
package com.zenvolor.util.exchange.decisionmodel.external;

import com.zenvolor.util.exchange.decisionmodel.BdmDataDomainExchange;
import com.zenvolor.util.exchange.decisionmodel.BdmDataType;

/**
 * Data domain held outside the decision model.
 */
public class BdmExternalDefaultExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        return BdmDataType.EXTERNAL_DEFAULT;
    }
}
