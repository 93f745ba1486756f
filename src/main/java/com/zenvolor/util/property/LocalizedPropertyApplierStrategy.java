/*
 * Pluggable rule for the applier: isApplicable sees both containers and the property when
 * deciding, while apply receives only the target and the property.
 */
package com.zenvolor.util.property;

public interface LocalizedPropertyApplierStrategy {

  public boolean isApplicable(final LocalizedPropertyContainer source,
                              final LocalizedPropertyContainer target,
                              final LocalizedProperty property);
  
  public void apply(final LocalizedPropertyContainer target, final LocalizedProperty property);

}
