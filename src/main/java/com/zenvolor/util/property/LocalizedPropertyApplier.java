/*
 * Copies each property of a source container into a target. The first registered strategy that
 * accepts a property handles it; otherwise a built-in strategy either merges into the target
 * property with the same id or stores the source property. Strategies are tried in the order they
 * were added.
 */
package com.zenvolor.util.property;

import java.util.ArrayList;
import java.util.List;

public class LocalizedPropertyApplier {

  private List<LocalizedPropertyApplierStrategy> strategies
    = new ArrayList<LocalizedPropertyApplierStrategy>();
  private LocalizedPropertyApplierStrategy defaultStrategy
    = new DefaultPropertyApplierStrategy();
  
  public LocalizedPropertyApplier() {
    
  }
  
  public void apply(final LocalizedPropertyContainer source, final LocalizedPropertyContainer target) {
    
    for (final LocalizedProperty property: source.getLocalizedProperties()) {
      
      boolean applied = false;
      
      for (final LocalizedPropertyApplierStrategy strategy: this.strategies) {
        // First match wins; later strategies are not consulted for this property even if they
        // would also apply.
        if (strategy.isApplicable(source, target, property)) {
          strategy.apply(target, property);
          applied = true;
          break;
        }
      }
      
      if (!applied) {
        // Use default strategy!
        this.defaultStrategy.apply(target, property);
      }
    }
  }
  
  public void addStrategy(final LocalizedPropertyApplierStrategy strategy) {
    this.strategies.add(strategy);
  }
  
  /**
   * Applies to every property and is tried only after all registered strategies decline.
   */
  private class DefaultPropertyApplierStrategy implements LocalizedPropertyApplierStrategy {

    public DefaultPropertyApplierStrategy() {
      
    }
    
    @Override
    public boolean isApplicable(LocalizedPropertyContainer source, LocalizedPropertyContainer target, LocalizedProperty property) {
      return true;
    }

    @Override
    public void apply(LocalizedPropertyContainer target, LocalizedProperty sourceProperty) {
      final String propertyId = sourceProperty.getId();
      
      final LocalizedProperty targetProperty = target.getLocalizedProperty(propertyId);
      if (targetProperty != null) {
        // Only blank values in the target property are filled, so existing target values win over
        // the source's.
        targetProperty.updateMissingValues(sourceProperty);
        target.setLocalizedProperty(propertyId, targetProperty);
      } else {
        // The source property object itself is handed to the target container.
        target.setLocalizedProperty(propertyId, sourceProperty);
      }
    }
  }
}
