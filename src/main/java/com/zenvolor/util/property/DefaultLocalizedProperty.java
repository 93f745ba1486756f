/*
 * Holds one property's values keyed by locale, with the locale given at construction used by the
 * no-argument lookup. Values are added through the chaining put method. updateMissingValues merges
 * another property in without overwriting values that are already non-blank.
 */
package com.zenvolor.util.property;

import com.zenvolor.util.property.meta.PropertyType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;

public class DefaultLocalizedProperty implements LocalizedProperty {

  private String id;
  private PropertyType propertyType;
  private Map<Locale, String> localizedValues = new HashMap<>();
  private Locale defaultLocale;
  
  public DefaultLocalizedProperty(final String id, final PropertyType propertyType, final Locale defaultLocale) {
    this.id = id;
    this.propertyType = propertyType;
    this.defaultLocale = defaultLocale;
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
    // Null when nothing was put for the default locale; no other locale is tried.
    return this.localizedValues.get(this.defaultLocale);
  }

  @Override
  public String getValue(final Locale locale) {
    return this.localizedValues.get(locale);
  }
  
  @Override
  public Map<Locale, String> getAllValues() {
    // A copy, so changes to the returned map leave this property untouched.
    return new HashMap<>(this.localizedValues);
  }

  @Override
  public void updateMissingValues(final LocalizedProperty localizedProperty) {
    // Simply put all missing values into the localizedValues map
    if (localizedProperty instanceof DefaultNonLocalizedProperty) {
      // Set a non-localized value to localized if it is empty!
      if (StringUtils.isBlank(this.getValue())) {
        this.localizedValues.put(this.defaultLocale, localizedProperty.getValue());
      }
    } else {
      // Handle each entry separately!
      Iterator<Entry<Locale, String>> iterator = localizedProperty.getAllValues().entrySet().iterator();
      while (iterator.hasNext()) {
        final Entry<Locale, String> localeToValue = iterator.next();
        final Locale locale = localeToValue.getKey();
        // A locale the source has but this map lacks reads as null, which counts as blank and is
        // filled; e.g. here {en:"", de:"Haus"}, source {en:"House", de:"Heim"} gives {en:"House",
        // de:"Haus"}.
        final String localizedValue = this.localizedValues.get(locale);
        if (StringUtils.isBlank(localizedValue)) {
          this.localizedValues.put(locale, localeToValue.getValue());
        }
      }
    }
  }
  
  /**
   * Returns this so several locales can be set in one chained expression.
   */
  public DefaultLocalizedProperty put(final Locale locale, final String value) {
    this.localizedValues.put(locale, value);
    return this;
  }
  
}
