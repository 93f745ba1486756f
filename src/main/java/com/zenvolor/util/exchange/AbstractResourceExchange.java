package com.zenvolor.util.exchange;

import com.zenvolor.util.json.AbstractExchangeObject;

/**
 * Base of the resources returned by the exchange layer; a resource serializes as {"rep": ...}.
 */
public abstract class AbstractResourceExchange extends AbstractExchangeObject {
}
