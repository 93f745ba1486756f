/*
 * Describes a stencil property by id and type plus a map of further attributes. Each added
 * attribute is checked against the type's allowed set and against the attribute's declared data
 * type. Reads of unset attributes fall back to the attribute's initial value, while id and type
 * come from fields rather than the map. The default value is taken from the VALUE attribute on
 * first request and then cached. The main, custom and more classification is derived from POPULAR,
 * REF_TO_VIEW and CATEGORY.
 */
package com.zenvolor.util.property.meta;

import com.zenvolor.util.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of a PropertyDefinition object.
 *
 * An instance of a GenericStencilProperty refers to a PropertyType object and
 * uses that object for validating attribute types in method @addAttribute()
 *
 */
public class GenericStencilProperty implements PropertyDefinition {

  private String id;

  private PropertyType type;

  private Object value;

  private Map<PropertyAttribute, Object> attributeMap;

  public GenericStencilProperty(final String id, final PropertyType type) {
    this.attributeMap = new HashMap<PropertyAttribute, Object>();
    if (id == null || "".equals(id) || type == null)
      throw new IllegalArgumentException(
              "id and type must be set for property constructor!");
    this.id = id;
    this.type = type;
  }
  
  public GenericStencilProperty(final String id, final PropertyType type, final Object defaultValue) {
    this(id, type);
    this.value = defaultValue;
  }

  @Override
  public boolean addAttribute(PropertyAttribute attributeType, Object value) {
    // An attribute the type does not allow is ignored and reported by false; an allowed one with
    // the wrong data type throws.
    if (type.getAllowedAttributes().contains(attributeType)) {
      checkType(attributeType, value);
      if (attributeType == PropertyAttribute.ITEMS) {
        // After checkType the value is a PropertyDefinition array; null entries are skipped, and
        // every other entry must be a PROPERTY_ITEM.
        for (PropertyDefinition property : (PropertyDefinition[]) value) {
          if (property != null
                  && property.getType() != PropertyType.PROPERTY_ITEM) {
            throw new IllegalArgumentException(
                    "All property items of an 'items' attribute must be of type: "
                    + PropertyType.PROPERTY_ITEM.getLabel());
          }
        };
      }
      // Adding the same attribute again replaces the earlier value.
      attributeMap.put(attributeType, value);
    } else {
      return false;
    }
    return true;
  }

  @Override
  public Object getAttributeValue(final PropertyAttribute attributeType) {
    //id and type are never read from the attribute Map
    switch (attributeType) {
      case ID:
        return id;
      case TYPE:
        return type;
      default:
        // For example, an unset POPULAR reads as its initial false, while an unset MAX reads as
        // null.
        Object value = attributeMap.get(attributeType);
        if (value == null)
          value = attributeType.getInitialValue();
        // Checked again on read because the value may be the enum's initial value rather than one
        // that passed addAttribute.
        checkType(attributeType, value);
        return value;
    }
  }
  
  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public <X> X getAttributeValue(final PropertyAttribute attributeType,
          final Class<X> returnType) {
    final Object value = getAttributeValue(attributeType);
    // Only Boolean gets null turned into false; any other return type yields null.
    if (returnType == Boolean.class && value == null) {
      return returnType.cast(false);
    }
    return returnType.cast(value);
  }

  @Override
  public boolean hasAttribute(PropertyAttribute attributeType) {
    // Initial values are ignored here, so REF_TO_VIEW counts as present only when explicitly
    // added, even though its initial value is an empty array.
    return attributeMap.get(attributeType) != null;
  }

  @Override
  public PropertyType getType() {
    return this.type;
  }

  @Override
  public Object getDefaultValue() {
    // Cached once non-null; while VALUE resolves to null, the lookup repeats on every call.
    if (this.value == null) {
      this.value = getAttributeValue(PropertyAttribute.VALUE);
    }
    return this.value;
  }

  @Override
  public String getDefaultValueString() {
    final Object value = getDefaultValue();
    return value == null ? null : value.toString();
  }

  /**
   * Checks whether a value is of appropriate Type according to PropertyAttribute.
   *
   * @param attributeType The attribute, for which the type should be checked.
   * @param value The value for which type should be checked.
   * @throws RuntimeException if the data type does not fit.
   */
  private void checkType(PropertyAttribute attributeType, Object value) {
    if (value != null) {
      if (!attributeType.getDataType().isInstance(value)) {
        throw new RuntimeException
                ("Corrupted property - attribute value('" + value
                        +"') has wrong data type: "
                        + attributeType.getLabel()
                        + " not of type "
                        + attributeType.getDataType().getName());
      }
    }
  }

  @Override
  public boolean isCustomProperty() {
    // True only when CATEGORY was set to exactly the string "meta".
    return ObjectUtils.equals(getAttributeValue(PropertyAttribute.CATEGORY), "meta");
  }

  @Override
  public boolean isMainProperty() {
    // POPULAR resolves to a Boolean here, falling back to its initial false, so the cast and
    // unboxing have a value.
    return (Boolean)getAttributeValue(PropertyAttribute.POPULAR) || hasAttribute(PropertyAttribute.REF_TO_VIEW);
  }

  @Override
  public boolean isMoreProperty() {
    // A popular property in category meta is both main and custom, and so is not a more property.
    return !isMainProperty() && !isCustomProperty();
  }

}
