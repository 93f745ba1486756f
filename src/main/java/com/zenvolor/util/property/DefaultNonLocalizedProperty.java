/*
 * Holds a single value that every lookup returns whatever the locale, and mirrors it in a map
 * under the null key so getAllValues has the same shape as for localized properties. A merge fills
 * the value only when the current one is blank.
 */
package com.zenvolor.util.property;

import com.zenvolor.util.property.meta.PropertyType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DefaultNonLocalizedProperty implements LocalizedProperty {

  private String id;
  private PropertyType propertyType;
  private String value;
  private Map<Locale, String> localizedValues = new HashMap<>();
  
  public DefaultNonLocalizedProperty(final String id, final PropertyType propertyType, final String value) {
    this.id = id;
    this.propertyType = propertyType;
    this.value = value;
    // HashMap accepts a null key; this single entry is what a localized property iterating
    // getAllValues receives.
    this.localizedValues.put(null, value);
  }
  
  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public PropertyType getType() {
    return this.propertyType;
  }

  @Override
  public String getValue() {
    return this.value;
  }

  @Override
  public String getValue(final Locale locale) {
    // The locale is ignored.
    return this.value;
  }
  
  @Override
  public Map<Locale, String> getAllValues() {
    return new HashMap<>(this.localizedValues);
  }
  
  @Override
  public void updateMissingValues(final LocalizedProperty localizedProperty) {
    if (StringUtils.isBlank(this.value)) {
      this.value = localizedProperty.getValue();
      // Keeps the mirrored map entry in step with the field; without it getAllValues would keep
      // returning the old value.
      this.localizedValues.put(null, this.value);
    }
  }
  
  @Override
  public String toString() {
    return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
  }
}
