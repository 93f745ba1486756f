package com.zenvolor.util.exchange.decisionmodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zenvolor.util.exchange.decisionmodel.complex.BdmComplexExchange;
import com.zenvolor.util.exchange.decisionmodel.external.BdmExternalDefaultExchange;
import com.zenvolor.util.exchange.decisionmodel.external.BdmExternalEnumerationExchange;
import com.zenvolor.util.exchange.decisionmodel.external.BdmExternalHierarchyExchange;
import com.zenvolor.util.json.AbstractExchangeObject;

import java.util.List;
import java.util.Map;

/**
 * Generic data domain. Further requires concrete implementation. JSON
 * (de)serialization resolves the implementation type for every data domain
 * object from its "type" property, using the concrete subclasses listed
 * below.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type",
        defaultImpl = BdmNotSpecifiedExchange.class
)
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = BdmBooleanExchange.class, name = "boolean"),
        @JsonSubTypes.Type(value = BdmNumberExchange.class, name = "number"),
        @JsonSubTypes.Type(value = BdmStringExchange.class, name = "string"),
        @JsonSubTypes.Type(value = BdmComplexExchange.class, name = "complex"),
        @JsonSubTypes.Type(value = BdmNotSpecifiedExchange.class, name = "none"),
        @JsonSubTypes.Type(value = BdmEnumerationExchange.class, name = "enumeration"),
        @JsonSubTypes.Type(value = BdmExternalEnumerationExchange.class, name = "external_enumeration"),
        @JsonSubTypes.Type(value = BdmHierarchyExchange.class, name = "hierarchy"),
        @JsonSubTypes.Type(value = BdmExternalHierarchyExchange.class, name = "external_hierarchy"),
        @JsonSubTypes.Type(value = BdmDateExchange.class, name = "date"),
        @JsonSubTypes.Type(value = BdmDateExchange.class, name = "time"),
        @JsonSubTypes.Type(value = BdmDateExchange.class, name = "datetime"),
        @JsonSubTypes.Type(value = BdmExternalDefaultExchange.class, name = "external")
})
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BdmDataDomainExchange extends AbstractExchangeObject {

    /**
     * If ignoreCase is set to true, then string comparisons shall be done
     * case-insensitive. Defaults to null.
     */
    private Boolean ignoreCase = null;

    /**
     * The name of the java class to be used for the referenced json file
     */
    private String className = null;

    /**
     * Returns the data domain type associated with this class.
     */
    public abstract BdmDataType getType();

    // Jackson picks the subclass from the "type" property; a missing or unmapped type gives
    // BdmNotSpecifiedExchange, and unknown fields are skipped rather than failing. "date", "time"
    // and "datetime" all read into BdmDateExchange. ignoreCase stays null when the JSON omits it,
    // which is distinct from an explicit false.
    public Boolean getIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(Boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public String getClassName() {
        return className;
    }

    // Stored as given; nothing here checks that the name resolves to a class.
    public void setClassName(String qualifiedClassName) {
        this.className = qualifiedClassName;
    }

    /**
     * This is false by default, but is overridden by some subclasses that can
     * contain referenced glossary items.
     */
    public boolean mayContainGlossaryLinks() {
        // With this default, replaceGlossaryLinks does nothing and getAllLinkedGlossaryItemIds
        // returns null, not an empty list, so callers must handle null.
        return false;
    }

    /**
     * This method is implemented by subclasses that can contain referenced glossary
     * items and implements the replacement of glossary item links.
     */
    public void replaceGlossaryLinks(Map<String, String> glossaryItemsOldIdToNewIdMapping) {
        // Default: Nothing to do
    }

    /**
     * This method is implemented by subclasses that can contain referenced glossary
     * items and implements the retrieval of all linked glossary items.
     */
    public List<String> getAllLinkedGlossaryItemIds() {
        // Default: Nothing, so return null
        return null;
    }

}
