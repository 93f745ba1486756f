package com.zenvolor.util.exchange.decisionmodel;

/**
 * Data domain of dates, times and date-times.
 */
public class BdmDateExchange extends BdmDataDomainExchange {

    @Override
    public BdmDataType getType() {
        // Date, time and date-time domains all report DATE.
        return BdmDataType.DATE;
    }
}
