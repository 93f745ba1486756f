/*
 * Contract for a stencil-set property definition: attribute access keyed by PropertyAttribute (raw
 * or cast to a given class), an id and type, a default value, and a classification into main,
 * custom and more properties.
 */
package com.zenvolor.util.property.meta;

public interface PropertyDefinition {
    public boolean addAttribute(PropertyAttribute attributeType, Object value);

    public boolean hasAttribute(PropertyAttribute attributeType);

    public Object getAttributeValue(PropertyAttribute attributeType);

    public <X> X getAttributeValue(PropertyAttribute attributeType, Class<X> returnType);

    public String getId();

    public PropertyType getType();

    public Object getDefaultValue();

    public String getDefaultValueString();

    public boolean isCustomProperty();

    public boolean isMainProperty();
    
    public boolean isMoreProperty();
}
