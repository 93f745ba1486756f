package com.zenvolor.util.exchange.decisionmodel;

/**
 * Data domain of an enumeration.
 */
public class BdmEnumerationExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        // ENUMERATION is for the internal enumeration, not the external one.
        return BdmDataType.ENUMERATION;
    }
}
