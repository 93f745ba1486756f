package com.zenvolor.util.comparing;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares the text forms of objects so that runs of digits compare by their numeric value
 * ("item2" before "item10") and the rest as text.
 */
public class AlphanumericComparator<T> implements Comparator<T> {

    /**
     * Splits text into alternating runs of digits and non-digits, so every character falls into
     * exactly one chunk.
     */
    private static final Pattern CHUNK = Pattern.compile("\\d+|\\D+");

    private final boolean caseSensitive;
    private final boolean descending;
    private final boolean nullsFirst;

    /**
     * @param caseSensitive whether text parts compare with case
     * @param descending whether the order is reversed (nulls keep their place)
     * @param nullsFirst whether null comes before all values
     */
    public AlphanumericComparator(boolean caseSensitive, boolean descending, boolean nullsFirst) {
        this.caseSensitive = caseSensitive;
        this.descending = descending;
        this.nullsFirst = nullsFirst;
    }

    @Override
    public int compare(T o1, T o2) {
        if (o1 == null || o2 == null) {
            if (o1 == o2) {
                return 0;
            }
            // Nulls are placed by nullsFirst alone and are never reversed by descending.
            return (o1 == null) == nullsFirst ? -1 : 1;
        }
        int result = compareText(o1.toString(), o2.toString());
        return descending ? -result : result;
    }

    private int compareText(String s1, String s2) {
        Matcher m1 = CHUNK.matcher(s1);
        Matcher m2 = CHUNK.matcher(s2);
        while (true) {
            boolean more1 = m1.find();
            boolean more2 = m2.find();
            if (!more1 || !more2) {
                // When one text runs out of chunks, the shorter one sorts first. "a1" comes before
                // "a1b". Two texts with all chunks equal give 0.
                return Boolean.compare(more1, more2);
            }
            String c1 = m1.group();
            String c2 = m2.group();
            int result;
            // Only two digit runs compare numerically. A digit run against text compares as text.
            if (Character.isDigit(c1.charAt(0)) && Character.isDigit(c2.charAt(0))) {
                // BigInteger avoids overflow on long digit runs. Leading zeros are ignored, so
                // "a007" and "a7" compare as equal.
                result = new BigInteger(c1).compareTo(new BigInteger(c2));
            } else {
                result = caseSensitive ? c1.compareTo(c2) : c1.compareToIgnoreCase(c2);
            }
            if (result != 0) {
                return result;
            }
        }
    }
}
