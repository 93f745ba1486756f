/*
 * Complex-type data domain kept in its own package; its only behaviour is reporting COMPLEX from
 * getType.
 */
package com.zenvolor.util.exchange.decisionmodel.complex;

import com.zenvolor.util.exchange.decisionmodel.BdmDataDomainExchange;
import com.zenvolor.util.exchange.decisionmodel.BdmDataType;

/**
 * Data domain of a complex type.
 */
public class BdmComplexExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        return BdmDataType.COMPLEX;
    }
}
