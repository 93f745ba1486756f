package com.zenvolor.util;

import com.ibm.icu.util.TimeZone;
import com.zenvolor.util.exception.InvalidLocaleException;
import com.zenvolor.util.tuple.Pair;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;

/**
 * Helper class for handling aspects of locales and localized content
 */
public class LocaleUtil {

	private static final String LOCALE_SEPARATOR = "_";
	private static final String MATCH_COUNTRY_CODE = "[A-Za-z]{2}(" + LOCALE_SEPARATOR + "[A-Za-z]{2})?";
	private static final String MATCH_LOCALE_COMPLETE = "([A-Za-z]{2}" + LOCALE_SEPARATOR + "[A-Za-z]{2})?";
	private static final String ENG = "eng";
	private static final Map<String, Locale> LOCALE_CACHE = new ConcurrentHashMap<String, Locale>();

	/**
	 * return a Locale for a locale string without throwing an exception. If input is blank "null" is returned
	 * 
	 * @param input
	 *            the input string
	 * @return the Locale object
	 */
	public static Locale getLocaleNonThrowing(String input) {
		if (StringUtils.isNotBlank(input)) {
			String[] codes = input.split(LOCALE_SEPARATOR);
			Locale locale;
			if (codes.length == 1) {
				// only language code
				locale = getOrCreateCachedLocale(codes[0], null);
			} else {
				// language and country code
				locale = getOrCreateCachedLocale(codes[0], codes[1]);
			}
			return locale;
		}
		return null;
	}
	
	/**
	 * Return a valid Locale for a locale string. Does not accept invalid locale strings. Does not
	 * accept blank input
	 * 
	 * @param input
	 * @return
	 * @throws InvalidLocaleException
	 */
	public static Locale getLocale(String input) throws InvalidLocaleException {
		Locale locale = getLocaleNonThrowing(input);
		if (locale == null) {
			throw new InvalidLocaleException(null, "Locale string was null");
		} else {
			String validation = validateLocale(locale);
			if (validation != null) {
				// locale not valid
				throw new InvalidLocaleException(locale, validation);
			}
		}
		return locale;
	}

	/**
	 * Return a valid Locale for a locale string. Does not accept invalid locale strings. Also accepts null. 
	 * 
	 * @param input
	 * @return the locale, or null if input was null.
	 * @throws InvalidLocaleException
	 */
	public static Locale getLocaleAcceptingNull(String input) throws InvalidLocaleException {
		Locale locale = getLocaleNonThrowing(input);
		if (locale == null) {
			return null;
		} else {
			String validation = validateLocale(locale);
			if (validation != null) {
				// locale not valid
				throw new InvalidLocaleException(locale, validation);
			}
		}
		return locale;
	}
	
	/**
	 * get a valid Locale object for the a language code. The returned locale has a valid language part but no country code
	 * 
	 * @param input the locale string with only a language code
	 * @return the locale
	 * @throws InvalidLocaleException
	 */
	public static Locale getLanguageOnlyLocale(String input) throws InvalidLocaleException {
		Locale locale = getLocale(input);
		return getLocale(locale.getLanguage());
	}

	/**
	 * Returns a String representation of a Locale. Format is {@code <language>[_<country>]}.
	 * If the locale has a variant, it returns {@code <language>_<country>}
	 * 
	 * @param locale
	 *            the locale to stringify
	 * @return the string representation
	 */
	public static String getLocaleString(Locale locale) {
		if (locale == null) {
			return null;
		} else {
			if (locale.getVariant().isEmpty()) {
				return locale.toString().toLowerCase();
			} else {
				// Keeps only the first five characters, e.g. "de_DE_xx" gives "de_de", so this
				// assumes a two-letter language and a two-letter country ahead of the variant.
				return locale.toString().toLowerCase().substring(0, 5);
			}
		}
	}

	/**
	 * Splits/parses a localized property name including the locale suffix and returns a tuple with the
	 * non-localized property name and the <code>Locale</code> object for that property.<br>
	 * <br>
	 * Examples:
	 * - "Prop1" will return ("Prop1", null)
	 * - "Prop1_de" will return ("Prop1", de)
	 * - "Prop1_eng" will return ("Prop1", eng)
	 * - "Prop1_en_US" will return ("Prop1", en_US)
	 * 
	 * If the given property name suffix looks like a locale and is a valid locale, it is cut off.
	 * If the suffix looks like a locale but is not valid, an exception is thrown that reports this locale.
	 * 
	 * @param name
	 *            the fully qualified localized property name
	 * @return the tuple of Pair(<non_localized_name>,<locale>)
	 * @throws InvalidLocaleException
	 */
	public static Pair<String, Locale> splitLocalizedPropertyName( final String name ) throws InvalidLocaleException {
		String[] segments = name.split(LOCALE_SEPARATOR);
		if (segments.length <= 1 || segments[0].isEmpty()) {
			// not enough segments or first segment empty
			return Pair.of(name, null);
		} else {
			int numSegments = segments.length;
			// There are at least two segments here because the single-segment case returned above,
			// so both indexes are in range.
			String nextToLastSegment = segments[numSegments-2];
			String lastSegment = segments[numSegments-1];
			Locale locale = null;
			String validationErrorMsg = null;
			// The language-plus-country suffix is tried before the language-only suffix, so
			// "Prop_en_US" yields en_US and not the name "Prop_en" with locale "us".
			if ( nextToLastSegment.length() == 2 && lastSegment.length() == 2) {
				// two letter language and country code: full locale
				locale = getOrCreateCachedLocale( nextToLastSegment, lastSegment );
				validationErrorMsg = validateLocale(locale);
				if (validationErrorMsg == null) {
					// valid locale found
					return Pair.of(rebuildPropertyNameFromNonLocaleSegments(segments, numSegments, 2), locale);
				}
			}
			// Reached when there is no two-by-two suffix or when it failed validation; a valid
			// one-segment suffix then still wins, e.g. "a_xx_de" with xx_DE invalid returns
			// ("a_xx", de).
			if (lastSegment.length() == 2) {
				// two letter language code: language locale
				locale = getOrCreateCachedLocale(lastSegment, null);
				validationErrorMsg = validateLocale(locale);
				if (validationErrorMsg == null) {
					// valid locale found
					return Pair.of(rebuildPropertyNameFromNonLocaleSegments(segments, numSegments, 1), locale);
				}
			} else if (ENG.equals(lastSegment)) {
				// iso3 code of English
				locale = getOrCreateCachedLocale(ENG, null);
				return Pair.of(rebuildPropertyNameFromNonLocaleSegments(segments, numSegments, 1), locale);
			}
			
			// A non-null locale here means a two-letter suffix was found that failed validation,
			// which is reported rather than treated as part of the name.
			if (locale != null) {
				// creating a locale was successful but it was invalid due to the validation
				//-> abort impossible locale creation
				throw new InvalidLocaleException(locale, validationErrorMsg);
			} else {
				return Pair.of(name, null);
			}
		}
	}

	private static String rebuildPropertyNameFromNonLocaleSegments(String[] segments, int numSegments,
			int numLocaleSegments) {
		String nameWithoutLocale = segments[0];
		// Joins segments[0] up to the last numLocaleSegments segments with "_", e.g.
		// ["a","b","en","US"] with 2 gives "a_b".
		for (int i = 1; i < numSegments - numLocaleSegments; ++i) {
			nameWithoutLocale += "_" + segments[i];
		}
		return nameWithoutLocale;
	}

	public static String createLocalizedPropertyName( final String propName, final Locale locale) {
		if (locale == null || propName == null) {
			return propName;
		}
		return propName + "_" + getLocaleString(locale);
	}
	
	/**
	 * Create the localized property name. For the given default locale no localized property is created
	 * 
	 * @param propName
	 * @param locale
	 * @param defaultLocale
	 * @return the property name
	 */
	public static String createLocalizedNonDefaultPropertyName( final String propName, final Locale locale, final Locale defaultLocale) {
	    // Equal locales, including both null, give the bare name, so the default locale's value
	    // lives under the unsuffixed property.
	    if (ObjectUtils.equals(defaultLocale, locale)) {
	        return propName;
	    }
        return createLocalizedPropertyName( propName, locale );
	}

	/**
	 * Validate the locale for all correctness.
	 * 
	 * @param locale
	 *            the locale to validate
	 * @return null if locale is valid, otherwise the error message is returned
	 */
	public static String validateLocale(Locale locale) {
		if (locale == null) {
			return "Locale is null";
		}
		try {
			String language = locale.getISO3Language();
			if (StringUtils.isEmpty(language)) {
				return "No language defined";
			}
		} catch (MissingResourceException e) {
            // A MissingResourceException for "eng" is tolerated so the ISO3 English code passes
            // validation.
            if(!ENG.equals(locale.getLanguage())) {
                return "No valid language: " + locale.getLanguage();
            }
		}
		try {
			// Only called for its exception; an empty country does not throw, so language-only
			// locales pass.
			locale.getISO3Country();
		} catch (MissingResourceException e) {
			return "No valid country: " + locale.getCountry();
		}
		String variant = locale.getVariant();
		// Any variant is rejected, so only language or language_country locales are valid.
		if (StringUtils.isNotEmpty(variant)) {
			return "Variant defined although not allowed: " + variant;
		}
		return null;
	}

    /**
     * Gets a list of Locale objects out of string, eventually only those, which can be instantiated. Can return with an
     * empty list.
     * 
     * @param inputStrings the Strings with which to get
     * @return the list of locales
     */
    public static List<Locale> getLocales(Collection<String> inputStrings) {
        List<Locale> availableLocales = new ArrayList<Locale>();
        if (inputStrings == null || inputStrings.isEmpty()) {
            return availableLocales;
        } else {
            for (String locString : inputStrings) {
                Locale tmp = getLocaleNonThrowing( locString );
                if (tmp != null) {
                    availableLocales.add(tmp);
                }
            }
            return availableLocales;
        }
    }
    
    /**
     * Returns the pattern which matches a localized property, means this pattern contains the placeholder for any
     * single locale which is present as suffix at the provided property name. 
     * Example: for "name" the "name_DE" would match. This pattern may be used e.g. for searches etc.
     * 
     * @param originalPropertyName
     * @return a compiled RegEx pattern
     */
	public static Pattern getLocalizedPropertyMatchingPattern(String originalPropertyName) {
        // Here the country part is optional, so "name_de" and "name_de_DE" both match; the
        // property name is put into the pattern as regex source, not quoted.
        return Pattern.compile(originalPropertyName + LOCALE_SEPARATOR + MATCH_COUNTRY_CODE);
	}
	
	/**
     * Returns the pattern which matches a localized property, means this pattern contains the placeholder for a
     * combination of two letter language and country code which may optionally be present as suffix at the provided
     * property name.<br>
     * These patterns would match:
     * <li> "{@code name_en_US}"
     * <li> "{@code name_}"
     * 
     * But these not:
     * <li> name_EN (language only locale)
     * <li> name_eng (three letter code)
     * 
     * This pattern may be used e.g. for searches etc.
     * 
     * @param originalPropertyName
     * @return a compiled RegEx pattern
     */
    public static Pattern getLocalizedPropertyMatchingPatternComplete(String originalPropertyName) {
        // The whole locale group is optional, so the bare "name_" also matches.
        return Pattern.compile(originalPropertyName + LOCALE_SEPARATOR + MATCH_LOCALE_COMPLETE);
    }

    public enum DateLength
    {
        SHORT, MEDIUM, LONG
    };

    public static String formatDate( final Date date, Locale locale, DateLength dateLength, boolean includeDate, boolean includeTime )
    {
        // Stays 0 only if dateLength is a new constant not handled below; a null dateLength throws
        // NullPointerException at the switch.
        int length = 0;
        switch( dateLength )
        {
            case SHORT:
                length = DateFormat.SHORT;
                break;
            case MEDIUM:
                length = DateFormat.MEDIUM;
                break;
            case LONG:
                length = DateFormat.LONG;
                break;
        }

        // When neither flag is set, the final branch still formats the date alone.
        if( includeDate && includeTime )
        {
            return DateFormat.getDateTimeInstance( length, length, locale ).format( date );
        }
        else if( includeTime )
        {
            return DateFormat.getTimeInstance( length, locale ).format( date );
        }
        else
        {
            return DateFormat.getDateInstance( length, locale ).format( date );
        }
    }

    public static List<TimeZone> getTimeZonesForCountryCode( final String countryCode ) throws NullArgumentException
    {
        ObjectUtils.checkNonNull( countryCode );

        // AN == Dutch Antilles
        // BV == Bouvet Island
        // CS == Serbia & Montenegro
        // HM == Heard Island and McDonald Islands
        if( countryCode.toUpperCase().matches( "AN|BV|CS|HM" ) )
        {
            return getTimeZonesForCountryCode( "DE" ); // DE is used as fallback in order to get a timezone.
        }

        List<TimeZone> timezones = new ArrayList<TimeZone>();
        for( String id : TimeZone.getAvailableIDs( countryCode ) )
        {
            timezones.add( TimeZone.getTimeZone( id ) );
        }

        return timezones;
    }

    public static TimeZone getEarliestTimeZoneForCountryCode( final String countryCode ) throws NullArgumentException
    {
        List<TimeZone> timezones = getTimeZonesForCountryCode( countryCode );

        TimeZone min = null;
        for( TimeZone timeZone : timezones )
        {
            // The first zone with the smallest raw offset wins on ties; DST is ignored, and an
            // empty list returns null.
            if( min == null || timeZone.getRawOffset() < min.getRawOffset() )
            {
                min = timeZone;
            }
        }

        return min;
    }

    public static TimeZone getLatestTimeZoneForCountryCode( final String countryCode ) throws NullArgumentException
    {
        List<TimeZone> timezones = getTimeZonesForCountryCode( countryCode );

        TimeZone max = null;
        for( TimeZone timeZone : timezones )
        {
            // The first zone with the largest raw offset wins on ties; an empty list returns null.
            if( max == null || timeZone.getRawOffset() > max.getRawOffset() )
            {
                max = timeZone;
            }
        }

        return max;
    }

    public static boolean areEqualIgnoreCase( final Locale locale1, final Locale locale2 )
    {
        if( locale1 == null || locale2 == null )
        {
            return false;
        }
        else
        {
            // The comparison is by string form, so "de_DE" and "DE_de" count as equal; null on
            // either side is never equal, even to null.
            return locale1.toString().equalsIgnoreCase( locale2.toString() );
        }
    }

    /**
     * Checks, whether the locale is not null and has a non-empty language code and a non-empty country code. Other
     * aspects (like variant) are not included in the check.
     * 
     * @param locale
     * @return true if the locale is valid in the sense explained above.
     */
    public static boolean isValidMultiLangLocale(Locale locale) {
        return (locale != null) && StringUtils.isNotEmpty(locale.getLanguage()) && StringUtils.isNotEmpty(locale.getCountry());
    }
    
    /**
     * Returns whether the given {@code locale} wraps a country code.
     * @param locale the locale to check
     * @return whether a country code is set or not
     */
    public static boolean hasCountryCode(Locale locale) {
        return (locale != null) && StringUtils.isNotEmpty( locale.getCountry() );
    }
    
    /**
     * The key is "language" or "language_country" as given, so case variants such as "de" and "DE"
     * are cached as separate entries.
     */
    private static Locale getOrCreateCachedLocale(String language, String country) {
        Locale locale = null;
        String key = country == null ? language : language + LOCALE_SEPARATOR + country;
        locale = LOCALE_CACHE.get( key );
        // The get and put are not atomic, so two threads may each create an equal Locale and the
        // last put wins; the result is the same either way.
        if (locale == null) {
            if (country == null) {
                locale = new Locale(language);
            } else {
                locale = new Locale(language, country);
            }
            LOCALE_CACHE.put(key, locale);
        }
        
        return locale;
    }
	
}
