package com.zenvolor.util.property;

import com.zenvolor.util.ObjectUtils;

/**
 * Stores the source's title property under the target's title id, so a title reaches a target
 * whose title property has another id.
 */
public class ShapeTitleStrategy implements LocalizedPropertyApplierStrategy {

  @Override
  public boolean isApplicable(LocalizedPropertyContainer source, LocalizedPropertyContainer target, LocalizedProperty property) {
    return ObjectUtils.equals(property.getId(), source.getIdOfTitleProperty());
  }

  @Override
  public void apply(LocalizedPropertyContainer target, LocalizedProperty property) {
    target.setLocalizedProperty(target.getIdOfTitleProperty(), property);
  }

}
