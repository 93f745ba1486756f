/*
 * Common view of a property by id and type, whose value can be read per locale or as a map, and
 * which can take values from another property through updateMissingValues.
 */
package com.zenvolor.util.property;

import com.zenvolor.util.property.meta.PropertyType;

import java.util.Locale;
import java.util.Map;

public interface LocalizedProperty {
  
  public String getId();
  
  public PropertyType getType();
  
  public String getValue();
    
  public String getValue(final Locale locale);

  public Map<Locale, String> getAllValues();
  
  public void updateMissingValues(final LocalizedProperty localizedProperty);

}
