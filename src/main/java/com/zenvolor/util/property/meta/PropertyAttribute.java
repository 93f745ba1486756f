package com.zenvolor.util.property.meta;

import com.zenvolor.util.i18n.LocalizedString;
import com.zenvolor.util.i18n.LocalizedStringImpl;

import org.json.JSONObject;

/**
 * Enumeration containing all property attributes that may occur in stencil sets.
 * <p/>
 * Defines:
 * <ul>
 *     <li>Labels of the attribute with its alternative labels</li>
 *     <li>Labels are used in JSON (Stencil set definitions and properties in Javascript) </li>
 *     <li>Datatype of the attribute for casting and validation</li>
 *     <li>Flag, if the attribute is optional.</li>
 *     <li>Initial value .... if the value is not found in the attribute and attribute is optional</li>
 * </ul>
 *
 */
public enum PropertyAttribute {

  /**
   * Arguments are primary label, alternative labels, data type, optional flag and the initial
   * value used when the attribute is absent.
   */
  DATE_FORMAT("dateFormat", null, String.class, true, "d/m/y"),
  DESCRIPTION("description",null, LocalizedString.class, true, null),
  FILL("fill", null, Boolean.class, true, false),
  FILL_OPACITY("fillOpacity", null, Boolean.class, true, false),
  ID("id", null, String.class, false, null), //must be present in stencil set definition, so not optional
  INVERSE_BOOLEAN("inverseBoolean", null, Boolean.class, true, false),
  IS_LIST("isList", null, Boolean.class, true, false),
  /**
   * The initial empty array is shared by all callers and must not be modified.
   */
  ITEMS("items", null, PropertyDefinition[].class, true, new PropertyDefinition[0]), //in choice
  LENGTH("length", null, Integer.class, true, 0), //length of the field
  LIGHTNESS("lightness", null, Float.class, true, 1f), //in color property
  MAX("max", null, Integer.class, true, null),
  MIN("min", null, Integer.class, true, null),
  OPTIONAL("optional", null, Boolean.class, true, true),
  PREFIX("prefix", null, String.class, true, "oryx"),
  READONLY("readonly", null, Boolean.class, true, false),  //only displayed, not editable
  REF_TO_VIEW("refToView", null, String[].class, true, new String[0]),
  STROKE("stroke", null, Boolean.class, true, false),
  STROKE_OPACITY("strokeOpacity", null, Boolean.class, true, false),
  /**
   * Also read under the label "name", kept as an alternative label.
   */
  TITLE("title", new String[]{"name"}, LocalizedString.class, true, null),
  TYPE("type", null, PropertyType.class, false, null), //must be present in stencil set definition, so not optional
  VALUE("value", null, Object.class, true, null),
  WRAP_LINES("wrapLines", null, Boolean.class, true, false),
  COMPLEX_ATTRIBUTE_TO_VIEW("complexAttributeToView", null, String.class, true, null),
  HIDDEN("hidden", null, Boolean.class, true, false), //should this attribute be hidden to the user (displayed or editable in properties)
  POPULAR("popular", null, Boolean.class, true, false), //should this attribute be initially shown to the user in Properties under "main" properties
  CATEGORY("category", null, String.class, true, null),  //semantic category for custom properties
  MULTILANGUAGE("multilanguage", null, Boolean.class, true, false), //if the property value is editable in all languages of the application (without base or secondary language)
  PROCDOC_CONFIG("config", null, JSONObject.class, true, null), //JSon config for configuring ProcDoc View
  COMPLEX_ITEMS("complexItems", null, PropertyDefinition[].class, true, null), //for complex type properties
  INCLUDE_IN_VIEW("includeInView", null, Boolean.class, true, false), //false=does'nt get compiled into sub-properties in ProcDoc

  /**
   * Initial delimiter instances are shared by every property that lacks the attribute.
   */
  ROW_DELIMITER("rowDelimiter", null, LocalizedString.class, true, new LocalizedStringImpl("\n")),
  ITEM_DELIMITER("itemDelimiter", null, LocalizedString.class, true, new LocalizedStringImpl(" ")),
  REPRESENTATION("representation", null, LocalizedString.class, true, null),
  VIEW_PREFIX("viewPrefix", null, LocalizedString.class, true, null),
  VIEW_SUFFIX("viewSuffix", null, LocalizedString.class, true, null),
  WIDTH("width", null, Integer.class, true, null),

  SEMANTIC("semantic", null, SemanticType.class, true, null);
  
  String labels[];

  Class dataType;

  boolean optional;

  Object initialValue;

  /**
   * Index 0 holds the primary label; alternative labels follow it, in order, starting at index 1.
   */
  PropertyAttribute(String label, String[] altLabels, Class dataType, boolean optional, Object initial) {
    // all possible labels, i.e. is used in Java code (this.labels[0]) and in old json files (all other labels)
    if (altLabels == null) {
      this.labels = new String[1];
    } else {
      this.labels = new String[altLabels.length + 1];
      System.arraycopy(altLabels, 0, this.labels, 1, altLabels.length);   
    }
    this.labels[0] = label;
    this.dataType = dataType;
    this.optional = optional;
    this.initialValue = initial;
  }

  /**
   * 
   * @return the primary label that is used in Java code
   */
  public String getLabel() {
    return this.labels[0];
  }
  
  /**
   * 
   * @return the possible labels that are used in the STENCILSET.json file and in the old serialized diagrams
   */
  public String[] getPossibleLabels() {
    return this.labels;
  }

  public Class getDataType() {
    return this.dataType;
  }

  public boolean isOptional() {
    return this.optional;
  }

  public Object getInitialValue() {
    return this.initialValue;
  }
}
