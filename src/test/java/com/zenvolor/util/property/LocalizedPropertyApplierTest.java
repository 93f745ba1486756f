/*
 * Checks how LocalizedPropertyApplier with a ShapeTitleStrategy copies one container's properties
 * onto another. Non-blank target values stay, blank or missing ones are filled from the source, a
 * property found only in the source is added, and the source title property is stored under the
 * target's own title id. Container is a map-backed LocalizedPropertyContainer keyed by property
 * id.
 */
package com.zenvolor.util.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenvolor.util.property.meta.PropertyType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LocalizedPropertyApplierTest {

    /** A caller's container: properties by id and the id of its title property. */
    private static class Container implements LocalizedPropertyContainer {
        private final String titleId;
        private final Map<String, LocalizedProperty> properties = new HashMap<>();

        Container(String titleId, LocalizedProperty... properties) {
            this.titleId = titleId;
            for (LocalizedProperty property : properties) {
                // Keyed by getId, so a later property with the same id replaces an earlier one.
                this.properties.put(property.getId(), property);
            }
        }

        @Override
        public String getIdOfTitleProperty() {
            return titleId;
        }

        @Override
        public Set<LocalizedProperty> getLocalizedProperties() {
            // Returns a new set, so changes made through setLocalizedProperty do not alter a set
            // the caller is iterating.
            return new HashSet<>(properties.values());
        }

        @Override
        public LocalizedProperty getLocalizedProperty(String id) {
            return properties.get(id);
        }

        @Override
        public void setLocalizedProperty(String id, LocalizedProperty localizedProperty) {
            properties.put(id, localizedProperty);
        }
    }

    @Test
    void mergesBlankValuesAndMovesTitleToTargetTitleId() {
        Locale de = Locale.GERMAN;
        Locale en = Locale.ENGLISH;
        DefaultLocalizedProperty sourceTitle = new DefaultLocalizedProperty("name", PropertyType.STRING, de)
                .put(de, "Titel").put(en, "Title");
        // The source's title id is name and the target's is title; the source's note is
        // non-localized while the target's is localized.
        Container source = new Container("name", sourceTitle,
                new DefaultLocalizedProperty("x", PropertyType.TEXT, de).put(de, "Quelle").put(en, "source"),
                new DefaultNonLocalizedProperty("desc", PropertyType.TEXT, "description"),
                new DefaultNonLocalizedProperty("note", PropertyType.TEXT, "note"),
                new DefaultLocalizedProperty("new", PropertyType.TEXT, de).put(de, "neu"));
        Container target = new Container("title",
                new DefaultLocalizedProperty("title", PropertyType.STRING, de).put(de, "alt"),
                new DefaultLocalizedProperty("x", PropertyType.TEXT, de).put(de, "Ziel").put(en, " "),
                new DefaultNonLocalizedProperty("desc", PropertyType.TEXT, " "),
                new DefaultLocalizedProperty("note", PropertyType.TEXT, de).put(en, "kept"));

        LocalizedPropertyApplier applier = new LocalizedPropertyApplier();
        applier.addStrategy(new ShapeTitleStrategy());
        applier.apply(source, target);

        // The source title object itself lands under the target's title id, and no entry appears
        // under the source's id.
        assertSame(sourceTitle, target.getLocalizedProperty("title"));
        assertNull(target.getLocalizedProperty("name"));
        assertEquals("Ziel", target.getLocalizedProperty("x").getValue(de));
        assertEquals("source", target.getLocalizedProperty("x").getValue(en));
        // A blank non-localized value is replaced, and its values map holds it under the null key.
        assertEquals("description", target.getLocalizedProperty("desc").getValue());
        assertEquals("description", target.getLocalizedProperty("desc").getAllValues().get(null));
        // The source's non-localized value fills the plain value of the localized note, while the
        // English value already set stays.
        assertEquals("note", target.getLocalizedProperty("note").getValue());
        assertEquals("kept", target.getLocalizedProperty("note").getValue(en));
        // A property present only in the source is added.
        assertEquals("neu", target.getLocalizedProperty("new").getValue());
    }
}
