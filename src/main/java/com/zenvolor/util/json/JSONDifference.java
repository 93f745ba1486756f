package com.zenvolor.util.json;

/**
 * One difference found by the {@link JSONComparator}: its kind, where it lies in the base and in
 * the other JSON, and the two values.
 */
public class JSONDifference {

    /**
     * The kinds of differences.
     */
    public enum JSONDifferenceType {
        NUM_PROPERTIES, MISSING_PROPERTY, ADDITIONAL_PROPERTY, VALUE_TYPES, VALUES, NUM_ARRAY_VALUES,
        /** A value could not be read. */
        EXCEPTION
    }

    private final JSONDifferenceType type;
    private final String baseValue;
    private final String otherValue;
    /**
     * An empty path means the top level, and each added parent goes in front.
     */
    private String basePath = "";
    private String otherPath = "";

    private JSONDifference(JSONDifferenceType type, String baseValue, String otherValue) {
        this.type = type;
        this.baseValue = baseValue;
        this.otherValue = otherValue;
    }

    /**
     * Creates a difference at the top level; callers add the parents from the inside out.
     */
    public static JSONDifference newDiff(JSONDifferenceType type, String baseValue, String otherValue) {
        return new JSONDifference(type, baseValue, otherValue);
    }

    /**
     * Creates a difference for a value that could not be read.
     *
     * @param which 1 if the base failed, 2 if the other failed
     */
    public static JSONDifference newExceptionDiff(int which, String message) {
        // Any value other than 1 or 2 leaves both values null.
        return new JSONDifference(JSONDifferenceType.EXCEPTION, which == 1 ? message : null,
                which == 2 ? message : null);
    }

    /**
     * Puts an object key in front of both paths.
     */
    public void addParentObject(String baseKey, String otherKey) {
        // Parents are added from the innermost outwards, so each new key goes in front of the path
        // built so far.
        basePath = prepend(baseKey, basePath);
        otherPath = prepend(otherKey, otherPath);
    }

    /**
     * Puts an array index in front of both paths.
     */
    public void addParentArray(int baseIndex, int otherIndex) {
        basePath = prepend("[" + baseIndex + "]", basePath);
        otherPath = prepend("[" + otherIndex + "]", otherPath);
    }

    private static String prepend(String step, String path) {
        // Adding index 2 and then key "items" to an empty path gives "items/[2]".
        return path.isEmpty() ? step : step + "/" + path;
    }

    /**
     * @return one readable line with the kind, the paths and both values
     */
    public String getMessage() {
        // Null values print as "null", and a difference at the top level shows its path as a bare
        // "/".
        return type + ": base /" + basePath + " = " + baseValue + ", other /" + otherPath + " = " + otherValue;
    }
}
