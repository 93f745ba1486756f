/*
 * NUMBER domain of the decision model; getType alone sets it apart.
 */
package com.zenvolor.util.exchange.decisionmodel;

/**
 * Data domain of numbers.
 */
public class BdmNumberExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        return BdmDataType.NUMBER;
    }
}
