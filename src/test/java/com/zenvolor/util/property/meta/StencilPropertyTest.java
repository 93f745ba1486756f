/*
 * Checks GenericStencilProperty against the rules its PropertyType sets: which attributes a type
 * allows, which value kinds they take, what the constructor fills in, how a choice item is
 * selected, and how main, custom and more properties are told apart. addAttribute returns false
 * for an attribute the type does not allow and throws for a value of the wrong kind. The last test
 * covers PropertyType.fromString and SemanticType.fromString.
 */
package com.zenvolor.util.property.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvolor.util.i18n.LocalizedString;
import com.zenvolor.util.i18n.LocalizedStringImpl;

import org.junit.jupiter.api.Test;

class StencilPropertyTest {

    /**
     * Choice items are PROPERTY_ITEM properties, and their VALUE attribute is what selection
     * compares against.
     */
    private static GenericStencilProperty item(String id, String value) {
        GenericStencilProperty item = new GenericStencilProperty(id, PropertyType.PROPERTY_ITEM);
        item.addAttribute(PropertyAttribute.VALUE, value);
        return item;
    }

    @Test
    void attributesAreCheckedAgainstTheType() {
        GenericStencilProperty choice = new GenericStencilProperty("categories", PropertyType.CHOICE);
        assertTrue(choice.addAttribute(PropertyAttribute.TITLE, new LocalizedStringImpl("Categories")));
        assertTrue(choice.hasAttribute(PropertyAttribute.TITLE));
        // FILL is not allowed for CHOICE, so it is refused and not stored.
        assertFalse(choice.addAttribute(PropertyAttribute.FILL, true));
        assertFalse(choice.hasAttribute(PropertyAttribute.FILL));
        // TITLE must be a LocalizedString; a plain String throws.
        assertThrows(RuntimeException.class, () -> choice.addAttribute(PropertyAttribute.TITLE, "not localized"));
        // ITEMS takes only PROPERTY_ITEM definitions; a STRING one throws and leaves ITEMS unset.
        assertThrows(IllegalArgumentException.class, () -> choice.addAttribute(PropertyAttribute.ITEMS,
                new PropertyDefinition[] { new GenericStencilProperty("x", PropertyType.STRING) }));
        assertFalse(choice.hasAttribute(PropertyAttribute.ITEMS));

        // Each type has its own allowed set: LENGTH fits STRING, but IS_LIST on TEXT, REF_TO_VIEW
        // on DATE and DESCRIPTION on an item are refused.
        assertTrue(new GenericStencilProperty("s", PropertyType.STRING).addAttribute(PropertyAttribute.LENGTH, 10));
        assertFalse(new GenericStencilProperty("t", PropertyType.TEXT).addAttribute(PropertyAttribute.IS_LIST, true));
        assertFalse(new GenericStencilProperty("d", PropertyType.DATE).addAttribute(PropertyAttribute.REF_TO_VIEW, new String[] { "v" }));
        assertFalse(item("i", "v").addAttribute(PropertyAttribute.DESCRIPTION, new LocalizedStringImpl("d")));
    }

    @Test
    void initialValuesAndSelectedChoiceItem() {
        // The third argument becomes the default value. The constructor also sets ID, TYPE and a
        // fixed PREFIX, and for COMPLEX the row and item delimiters and MULTILANGUAGE false.
        GenericStencilProperty complex = new GenericStencilProperty("table", PropertyType.COMPLEX, "default");
        assertEquals("table", complex.getAttributeValue(PropertyAttribute.ID));
        assertSame(PropertyType.COMPLEX, complex.getAttributeValue(PropertyAttribute.TYPE));
        assertEquals("oryx", complex.getAttributeValue(PropertyAttribute.PREFIX));
        // The class argument casts the stored value; the delimiters are LocalizedStrings holding a
        // line break and a space.
        assertEquals("\n", complex.getAttributeValue(PropertyAttribute.ROW_DELIMITER, LocalizedString.class).getValue());
        assertEquals(" ", complex.getAttributeValue(PropertyAttribute.ITEM_DELIMITER, LocalizedString.class).getValue());
        assertEquals(Boolean.FALSE, complex.getAttributeValue(PropertyAttribute.MULTILANGUAGE, Boolean.class));
        // An attribute that was never set reads as null.
        assertNull(complex.getAttributeValue(PropertyAttribute.MAX));
        assertEquals("default", complex.getDefaultValueString());
        GenericStencilProperty number = new GenericStencilProperty("n", PropertyType.NUMBER);
        number.addAttribute(PropertyAttribute.VALUE, 5);
        // The default value string comes from the VALUE attribute, so 5 gives "5".
        assertEquals("5", number.getDefaultValueString());

        GenericStencilProperty choice = new GenericStencilProperty("categories", PropertyType.CHOICE);
        GenericStencilProperty operational = item("operational", "operational");
        // The null entry in ITEMS is skipped during selection.
        choice.addAttribute(PropertyAttribute.ITEMS, new PropertyDefinition[] { null, item("strategic", "strategic"), operational });
        // Matching ignores case and returns the item object itself.
        assertSame(operational, PropertyType.CHOICE.getSelectedChoiceItem(choice, "OPERATIONAL"));
        assertNull(PropertyType.CHOICE.getSelectedChoiceItem(choice, "none"));
        // A choice without ITEMS gives null rather than failing.
        assertNull(PropertyType.CHOICE.getSelectedChoiceItem(new GenericStencilProperty("c", PropertyType.CHOICE), "x"));
    }

    @Test
    void mainCustomAndMoreProperties() {
        GenericStencilProperty popular = new GenericStencilProperty("p", PropertyType.STRING);
        popular.addAttribute(PropertyAttribute.POPULAR, true);
        GenericStencilProperty viewed = new GenericStencilProperty("v", PropertyType.STRING);
        viewed.addAttribute(PropertyAttribute.REF_TO_VIEW, new String[] { "view" });
        GenericStencilProperty custom = new GenericStencilProperty("c", PropertyType.STRING);
        custom.addAttribute(PropertyAttribute.CATEGORY, "meta");
        GenericStencilProperty plain = new GenericStencilProperty("m", PropertyType.STRING);

        // POPULAR makes a property main and not more.
        assertTrue(popular.isMainProperty() && !popular.isMoreProperty());
        // A REF_TO_VIEW also makes a property main.
        assertTrue(viewed.isMainProperty());
        // A CATEGORY makes a property custom and neither main nor more.
        assertTrue(custom.isCustomProperty() && !custom.isMainProperty() && !custom.isMoreProperty());
        // With none of these, a property is a more property.
        assertTrue(plain.isMoreProperty() && !plain.isCustomProperty());
    }

    @Test
    void typesFromLabelOrName() {
        // Lookup ignores case and accepts both the form without an underscore and the enum
        // constant's name, so both spellings give MULTIINSTANCE_DECISION.
        assertEquals(PropertyType.DIAGRAM_LINK, PropertyType.fromString("diagramlink"));
        assertEquals(PropertyType.MULTIINSTANCE_DECISION, PropertyType.fromString("MultiInstanceDecision"));
        assertEquals(PropertyType.MULTIINSTANCE_DECISION, PropertyType.fromString("multiinstance_decision"));
        assertNull(PropertyType.fromString("nope"));
        // Unknown and null input give null rather than an exception.
        assertNull(PropertyType.fromString(null));
        assertEquals(SemanticType.TITLE, SemanticType.fromString("Title"));
        assertEquals(SemanticType.ATTACHMENTS, SemanticType.fromString("attachments"));
    }
}
