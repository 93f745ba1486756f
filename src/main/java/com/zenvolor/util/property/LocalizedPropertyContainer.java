/*
 * Set of localized properties that are looked up and replaced by id, with one id marked as the
 * title property. Locale migration is optional, and implementations that do not override it throw
 * UnsupportedOperationException.
 */
package com.zenvolor.util.property;

import java.util.Locale;
import java.util.Set;

public interface LocalizedPropertyContainer {
  
  public String getIdOfTitleProperty();

  public Set<LocalizedProperty> getLocalizedProperties();
  
  public LocalizedProperty getLocalizedProperty(final String id);
  
  public void setLocalizedProperty(final String id, final LocalizedProperty localizedProperty);
  
  public default void migrateDefaultLocale(final Locale oldLocale, final Locale newLocale) {
    throw new UnsupportedOperationException();
  }
  
}
