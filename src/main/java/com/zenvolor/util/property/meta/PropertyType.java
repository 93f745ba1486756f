package com.zenvolor.util.property.meta;

import com.zenvolor.util.EnumUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Enumeration containing all Property Types used in stencil sets.
 *
 */
public enum PropertyType {
  BOOLEAN("boolean"),
  CHOICE("choice"),
  COLOR("color"),
  DATE("date"),
  FLOAT("float"),
  INTEGER("integer"),
  STRING("string"),
  URL("url"),
  DIAGRAM_LINK("diagramlink"),
  COMPLEX("complex"),
  TEXT("text"),
  EPC_FREQ("epcfrequency"),
  PROPERTY_ITEM("propertyitem"),
  ATTRIBUTE_MAPPER("attributemapper"),
  DECISION("decision"),
  MULTIINSTANCE_DECISION("MultiInstanceDecision"),
  DATA_VALUE("datavalue"),
  GLOSSARY_LINK("glossaryLink"),
  NUMBER("number"),
  IKS("metaDataIks"),
  RISK_REUSABLE("MetaDataRisksReusable");

  private static final Logger LOG = Logger.getLogger(PropertyType.class);

  /**
   * Attributes every type allows; each type then adds to or removes from this base set.
   */
  private static final PropertyAttribute[] STANDARD_ATTRIBUTES = new PropertyAttribute[]{
          PropertyAttribute.ID,
          PropertyAttribute.DESCRIPTION,
          PropertyAttribute.OPTIONAL,
          PropertyAttribute.POPULAR,
          PropertyAttribute.PREFIX,
          PropertyAttribute.READONLY,
          PropertyAttribute.REF_TO_VIEW,
          PropertyAttribute.TITLE,
          PropertyAttribute.TYPE,
          PropertyAttribute.VALUE,
          PropertyAttribute.CATEGORY,
          PropertyAttribute.MULTILANGUAGE,
          PropertyAttribute.INCLUDE_IN_VIEW,
          PropertyAttribute.VIEW_PREFIX,
          PropertyAttribute.VIEW_SUFFIX,
          PropertyAttribute.WIDTH,
          PropertyAttribute.SEMANTIC
  };

  /**
   * Parsing is delegated to EnumUtil.
   */
  public static PropertyType fromString(String typeString) {
    return EnumUtil.fromString(PropertyType.class, typeString);
  }

  private String label;

  private Set<PropertyAttribute> allowedAttributes;

  private boolean attributesInitialized;

  PropertyType(String label) {
    this.label = label;
    this.attributesInitialized = false;
    this.allowedAttributes = new HashSet<PropertyAttribute>();
  }

  public String getLabel() {
    return this.label;
  }

  /**
   * Returns the stencil-set label rather than the constant name, so the two can differ, as with
   * MULTIINSTANCE_DECISION.
   */
  public String toString() {
    return this.label;
  }

  /**
   * Returns all PropertyAttributes that are allowed for the PropertyType.
   *
   * This enables checking of a Stencil Set when reading it on initialization.
   *
   * When adding a new property type, extend the documentation in method
   * initializeAllowedAttributes() or add missing attributes.
   *
   * @return set of allowed attributes.
   */
  public synchronized Set<PropertyAttribute> getAllowedAttributes() {
    // The set is built lazily on first use; synchronization keeps two threads from both building
    // it.
    if (!attributesInitialized)
      initializeAllowedAttributes();
    // The live mutable set is returned, so changes by callers affect every later validation for
    // this type.
    return allowedAttributes;
  }

  public PropertyDefinition getSelectedChoiceItem(PropertyDefinition prop, String value) {
    PropertyDefinition[] items = prop.getAttributeValue(PropertyAttribute.ITEMS, PropertyDefinition[].class);
    if (items != null)
      for (PropertyDefinition item : items) {
        if (item == null) continue;
        // Item values are matched ignoring case; a null value matches an item whose value is null.
        if (StringUtils.equalsIgnoreCase(value, item.getAttributeValue(PropertyAttribute.VALUE, String.class)))
          return item;
      }
    return null;
  }

  /**
   * When you introduce new property types in the stencil set, extend this method
   * to define the property types.
   */
  private void initializeAllowedAttributes() {
    // Starts from a fresh copy so that removals below do not touch the shared standard array.
    this.allowedAttributes = new HashSet<PropertyAttribute>(
            Arrays.asList(STANDARD_ATTRIBUTES));
    switch (this) {
      case CHOICE:
        /*  e.g.
         <property id="categories" type="choice" optional="true" popular="false" title="Categories" description="Categories">
         <item value="" title="" />
         <item value="strategic" title="Strategic" />
         <item value="operational" title="Operational" />
         <item value="controlling" title="Controlling" />
         <item value="congregations" title="Congregations" />
         </property>
         */
        this.allowedAttributes.add(PropertyAttribute.ITEMS);
        break;
      case COLOR:
        /*
         <property id="fillcolor" type="color" optional="true" fill="true" stroke="false" lightness="true" />
         */
        this.allowedAttributes.add(PropertyAttribute.FILL);
        this.allowedAttributes.add(PropertyAttribute.STROKE);
        this.allowedAttributes.add(PropertyAttribute.LIGHTNESS);
        break;
      case DATE:
        this.allowedAttributes.add(PropertyAttribute.DATE_FORMAT);
        // Date properties cannot reference a view.
        this.allowedAttributes.remove(PropertyAttribute.REF_TO_VIEW);
        this.allowedAttributes.add(PropertyAttribute.MULTILANGUAGE);
        break;
      case FLOAT:
        this.allowedAttributes.add(PropertyAttribute.FILL_OPACITY);
        this.allowedAttributes.add(PropertyAttribute.MAX);
        this.allowedAttributes.add(PropertyAttribute.MIN);
        this.allowedAttributes.add(PropertyAttribute.STROKE_OPACITY);
        this.allowedAttributes.add(PropertyAttribute.LENGTH);
        break;
      case NUMBER:
      case INTEGER:
        //<property id="cockpitweight" type="integer" optional="false" popular="true" prefix="oryx" title="Weight" description="Describes the weight of the element compared to the other elements within the given branch." value="0" />
        //<property id="widthmax"      type="number"  optional="true" popular="true" prefix="oryx" title="Maximum width"/>
        this.allowedAttributes.add(PropertyAttribute.MAX);
        this.allowedAttributes.add(PropertyAttribute.MIN);
        break;
      case STRING:
        // Falls through on purpose so that strings also receive all the TEXT attributes.
        this.allowedAttributes.add(PropertyAttribute.IS_LIST);
        // no break; add length and wrapLines to string as well
      case TEXT:
        this.allowedAttributes.add(PropertyAttribute.LENGTH);
        this.allowedAttributes.add(PropertyAttribute.WRAP_LINES);
        this.allowedAttributes.add(PropertyAttribute.MULTILANGUAGE);
        break;
      case BOOLEAN:
        this.allowedAttributes.add(PropertyAttribute.INVERSE_BOOLEAN);
        this.allowedAttributes.add(PropertyAttribute.REPRESENTATION);
        break;
      case PROPERTY_ITEM:
        // Choice items keep only id, title, value and the remaining standard attributes.
        this.allowedAttributes.remove(PropertyAttribute.DESCRIPTION);
        this.allowedAttributes.remove(PropertyAttribute.OPTIONAL);
        this.allowedAttributes.remove(PropertyAttribute.PREFIX);
        this.allowedAttributes.remove(PropertyAttribute.READONLY);
        break;

      //referenced complexAttribute
      case EPC_FREQ:
        this.allowedAttributes.add(PropertyAttribute.COMPLEX_ATTRIBUTE_TO_VIEW);
        break;

      // <property id="complianceprocess" type="Decision" optional="true" popular="false" prefix="oryx" title="Compliance process" description="Compliance process" />
      case DECISION:
      case URL:
      case GLOSSARY_LINK:
      case DIAGRAM_LINK:
        this.allowedAttributes.add(PropertyAttribute.IS_LIST);
        break;

      //<property id="config">JSON</property>
      case ATTRIBUTE_MAPPER:
        // POPULAR is already a standard attribute, so adding it again changes nothing.
        this.allowedAttributes.add(PropertyAttribute.POPULAR);
        this.allowedAttributes.add(PropertyAttribute.PROCDOC_CONFIG);
        break;

      case COMPLEX:
        this.allowedAttributes.add(PropertyAttribute.COMPLEX_ITEMS);
        this.allowedAttributes.add(PropertyAttribute.ROW_DELIMITER);
        this.allowedAttributes.add(PropertyAttribute.ITEM_DELIMITER);
        break;

      // Types without a case, such as FLOAT's siblings DATA_VALUE or IKS, keep just the standard
      // set.
      default:
        LOG.info("No allowed attributes defined for property type: " + this.toString());
        break;
    }
    // Set last so that a failure part way through leaves the type to be initialized again on the
    // next call.
    this.attributesInitialized = true;
  }
}
