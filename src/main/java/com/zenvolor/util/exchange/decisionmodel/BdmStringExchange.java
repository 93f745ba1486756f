/*
 * STRING domain of the decision model; getType alone sets it apart.
 */
package com.zenvolor.util.exchange.decisionmodel;

/**
 * Data domain of strings.
 */
public class BdmStringExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        return BdmDataType.STRING;
    }
}
