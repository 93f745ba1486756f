package com.zenvolor.util.exchange.decisionmodel.external;

import com.zenvolor.util.exchange.decisionmodel.BdmDataDomainExchange;
import com.zenvolor.util.exchange.decisionmodel.BdmDataType;

/**
 * Data domain of an enumeration held outside the decision model.
 */
public class BdmExternalEnumerationExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        // EXTERNAL_ENUMERATION is for the external enumeration, distinct from ENUMERATION.
        return BdmDataType.EXTERNAL_ENUMERATION;
    }
}
