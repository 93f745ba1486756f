package com.zenvolor.util.exchange.decisionmodel;

/**
 * Data domain that is not specified; also taken for an unknown type.
 */
public class BdmNotSpecifiedExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        // Unknown types also end up with this kind, as the class comment says.
        return BdmDataType.NOT_SPECIFIED;
    }
}
