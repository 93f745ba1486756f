/*
 * Pins down LocaleUtil behaviour through JUnit assertions: parsing and validating locale strings,
 * building and splitting property names that end in a locale suffix, formatting dates, and looking
 * up ICU time zones by country code. The test methods share no state beyond the DE_CH constant,
 * and assertSplit and ids keep the assertions short.
 */
package com.zenvolor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.icu.util.TimeZone;
import com.zenvolor.util.LocaleUtil.DateLength;
import com.zenvolor.util.exception.InvalidLocaleException;
import com.zenvolor.util.tuple.Pair;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang.NullArgumentException;
import org.junit.jupiter.api.Test;

class LocaleUtilTest {

    private static final Locale DE_CH = new Locale("de", "CH");

    @Test
    void localeStrings() throws Exception {
        assertEquals(DE_CH, LocaleUtil.getLocale("de_CH"));
        // getLocaleNonThrowing is expected to build xx_YY even though validateLocale rejects the
        // language xx; a blank string gives null instead.
        assertEquals(new Locale("xx", "YY"), LocaleUtil.getLocaleNonThrowing("xx_YY"));
        assertNull(LocaleUtil.getLocaleNonThrowing(" "));
        assertNull(LocaleUtil.getLocaleAcceptingNull(null));
        assertEquals(Locale.GERMAN, LocaleUtil.getLanguageOnlyLocale("de_CH"));
        // Both throwing variants reject bad input, and getLocaleAcceptingNull still rejects an
        // invalid code such as xx.
        assertThrows(InvalidLocaleException.class, () -> LocaleUtil.getLocale(null));
        assertThrows(InvalidLocaleException.class, () -> LocaleUtil.getLocaleAcceptingNull("xx"));
        // InvalidLocaleException appends the locale to the validation text, so a message such as
        // No valid country: XX becomes No valid country: XX (locale: de_XX) and holds both checked
        // parts.
        InvalidLocaleException invalid = assertThrows(InvalidLocaleException.class, () -> LocaleUtil.getLocale("de_XX"));
        assertTrue(invalid.getMessage().contains("No valid country: XX"));
        assertTrue(invalid.getMessage().contains("de_XX"));

        // validateLocale gives null for a valid locale, including three-letter languages, and
        // otherwise the reason as text.
        assertNull(LocaleUtil.validateLocale(new Locale("eng")));
        assertEquals("No valid language: xx", LocaleUtil.validateLocale(new Locale("xx")));
        assertEquals("Variant defined although not allowed: POSIX", LocaleUtil.validateLocale(new Locale("de", "DE", "POSIX")));

        // getLocaleString lower-cases language and country and drops the variant, so de_DE_POSIX
        // becomes de_de.
        assertEquals("de_ch", LocaleUtil.getLocaleString(DE_CH));
        assertEquals("de_de", LocaleUtil.getLocaleString(new Locale("de", "DE", "POSIX")));
        assertNull(LocaleUtil.getLocaleString(null));
        // The empty string is skipped, so three inputs give two locales; a null list gives an
        // empty list.
        assertEquals(Arrays.asList(Locale.GERMAN, Locale.US), LocaleUtil.getLocales(Arrays.asList("de", "", "en_US")));
        assertTrue(LocaleUtil.getLocales(null).isEmpty());

        assertTrue(LocaleUtil.areEqualIgnoreCase(DE_CH, new Locale("DE", "ch")));
        assertFalse(LocaleUtil.areEqualIgnoreCase(DE_CH, Locale.GERMAN));
        // Unlike ObjectUtils.equals, two null locales count as not equal here.
        assertFalse(LocaleUtil.areEqualIgnoreCase(null, null));
        // By these expectations a multi-language locale needs a country: de_CH passes and
        // language-only German does not.
        assertTrue(LocaleUtil.isValidMultiLangLocale(DE_CH));
        assertFalse(LocaleUtil.isValidMultiLangLocale(Locale.GERMAN));
        assertTrue(LocaleUtil.hasCountryCode(DE_CH));
        assertFalse(LocaleUtil.hasCountryCode(null));
    }

    @Test
    void localizedPropertyNames() throws Exception {
        assertSplit("Prop1", null, "Prop1");
        assertSplit("Prop1", Locale.GERMAN, "Prop1_de");
        assertSplit("Prop1", new Locale("eng"), "Prop1_eng");
        // Only the trailing suffix is split, and a language plus country count as one locale:
        // Prop1_en_US gives en_US.
        assertSplit("Prop1", Locale.US, "Prop1_en_US");
        assertSplit("a_xx", Locale.GERMAN, "a_xx_de");
        // A suffix not shaped like a locale code, or a lone suffix with an empty base, stays in
        // the name; a failing two-letter suffix throws instead.
        assertSplit("my_property", null, "my_property");
        assertSplit("_de", null, "_de");
        assertThrows(InvalidLocaleException.class, () -> LocaleUtil.splitLocalizedPropertyName("Prop1_xx"));

        assertEquals("title_de_ch", LocaleUtil.createLocalizedPropertyName("title", DE_CH));
        assertEquals("title", LocaleUtil.createLocalizedPropertyName("title", null));
        // The suffix is left off when the locale equals the given default.
        assertEquals("title", LocaleUtil.createLocalizedNonDefaultPropertyName("title", Locale.GERMAN, Locale.GERMAN));
        assertEquals("title_en", LocaleUtil.createLocalizedNonDefaultPropertyName("title", Locale.ENGLISH, Locale.GERMAN));

        // The plain pattern accepts a two-letter language with an optional country but not eng;
        // the complete one wants a language with a country, or an empty suffix.
        assertTrue(LocaleUtil.getLocalizedPropertyMatchingPattern("name").matcher("name_de").matches());
        assertTrue(LocaleUtil.getLocalizedPropertyMatchingPattern("name").matcher("name_de_CH").matches());
        assertFalse(LocaleUtil.getLocalizedPropertyMatchingPattern("name").matcher("name_eng").matches());
        assertTrue(LocaleUtil.getLocalizedPropertyMatchingPatternComplete("name").matcher("name_en_US").matches());
        assertTrue(LocaleUtil.getLocalizedPropertyMatchingPatternComplete("name").matcher("name_").matches());
        assertFalse(LocaleUtil.getLocalizedPropertyMatchingPatternComplete("name").matcher("name_en").matches());
    }

    private static void assertSplit(String name, Locale locale, String localizedName) throws InvalidLocaleException {
        Pair<String, Locale> split = LocaleUtil.splitLocalizedPropertyName(localizedName);
        assertEquals(name, split.getLeft());
        assertEquals(locale, split.getRight());
    }

    @Test
    void datesAndTimeZones() {
        // GregorianCalendar months count from zero, so 0 is the first month, printed as 1; the
        // time is 15:04.
        Date date = new GregorianCalendar(2024, 0, 2, 15, 4).getTime();
        assertEquals("1/2/24", LocaleUtil.formatDate(date, Locale.US, DateLength.SHORT, true, false));
        assertEquals("1/2/24", LocaleUtil.formatDate(date, Locale.US, DateLength.SHORT, false, false));
        assertEquals("3:04 PM", LocaleUtil.formatDate(date, Locale.US, DateLength.SHORT, false, true));
        assertEquals("1/2/24, 3:04 PM", LocaleUtil.formatDate(date, Locale.US, DateLength.SHORT, true, true));
        assertEquals("2. Januar 2024", LocaleUtil.formatDate(date, Locale.GERMAN, DateLength.LONG, true, false));

        assertTrue(ids(LocaleUtil.getTimeZonesForCountryCode("ch")).contains("Europe/Zurich"));
        // bv is expected to give the same zone ids, in the same order, as DE.
        assertEquals(ids(LocaleUtil.getTimeZonesForCountryCode("DE")), ids(LocaleUtil.getTimeZonesForCountryCode("bv")));
        // Raw offsets are in milliseconds: 2 * 3600000 = 7200000 is UTC+2 for the earliest Russian
        // zone, and 43200000 is UTC+12 for the latest.
        assertEquals(2 * 3600000, LocaleUtil.getEarliestTimeZoneForCountryCode("RU").getRawOffset());
        assertEquals(12 * 3600000, LocaleUtil.getLatestTimeZoneForCountryCode("RU").getRawOffset());
        // An unknown code gives null, while a null code throws NullArgumentException.
        assertNull(LocaleUtil.getEarliestTimeZoneForCountryCode("QQ"));
        assertThrows(NullArgumentException.class, () -> LocaleUtil.getTimeZonesForCountryCode(null));
    }

    private static List<String> ids(List<TimeZone> zones) {
        return zones.stream().map(TimeZone::getID).collect(Collectors.toList());
    }
}
