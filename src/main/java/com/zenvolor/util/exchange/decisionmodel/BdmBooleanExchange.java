package com.zenvolor.util.exchange.decisionmodel;

/**
 * Data domain of boolean values.
 */
public class BdmBooleanExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        // There is one constant per concrete domain class. This class has BOOLEAN.
        return BdmDataType.BOOLEAN;
    }
}
