package com.zenvolor.util.exchange.decisionmodel;

/**
 * The kinds of data domains, one for each concrete {@link BdmDataDomainExchange}.
 */
public enum BdmDataType {
    /**
     * Each constant belongs to exactly one concrete domain class, which returns it from getType.
     */
    BOOLEAN, NUMBER, STRING, COMPLEX, NOT_SPECIFIED, ENUMERATION, EXTERNAL_ENUMERATION, HIERARCHY,
    EXTERNAL_HIERARCHY, DATE, EXTERNAL_DEFAULT
}
