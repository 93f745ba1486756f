package com.zenvolor.util;

/**
 * Helpers for enums.
 */
public class EnumUtil {

    /**
     * Finds the constant whose label (toString) equals the text ignoring case, else the one whose
     * name does.
     *
     * @return the constant, or null for null or unknown text
     */
    public static <E extends Enum<E>> E fromString(Class<E> enumClass, String text) {
        // Labels are tried before names, so if one constant's label equals another constant's
        // name, the labelled constant wins.
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.toString().equalsIgnoreCase(text)) {
                return constant;
            }
        }
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(text)) {
                return constant;
            }
        }
        // Null text never matches, since equalsIgnoreCase returns false for null.
        return null;
    }
}
