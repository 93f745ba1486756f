package com.zenvolor.util.property;

/**
 * Would store a property under the target's title id, but isApplicable always returns false, so
 * the applier never selects it.
 */
public class ShapeTitleStrategy implements LocalizedPropertyApplierStrategy {

  @Override
  public boolean isApplicable(LocalizedPropertyContainer source, LocalizedPropertyContainer target, LocalizedProperty property) {
    return false;
  }

  @Override
  public void apply(LocalizedPropertyContainer target, LocalizedProperty property) {
    target.setLocalizedProperty(target.getIdOfTitleProperty(), property);
  }

}
