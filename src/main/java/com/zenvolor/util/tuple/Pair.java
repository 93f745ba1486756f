package com.zenvolor.util.tuple;

/**
 * Immutable pair of two values, readable as left/right or as key/value.
 */
public class Pair<L, R> {

    private final L left;
    private final R right;

    /**
     * The constructor is private so that pairs are only created through of.
     */
    private Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    /**
     * Creates a pair of the two given values; either may be null.
     */
    public static <L, R> Pair<L, R> of(L left, R right) {
        // No equals or hashCode is defined, so two pairs holding equal values are not equal.
        return new Pair<L, R>(left, right);
    }

    /**
     * @return the first value
     */
    public L getLeft() {
        return left;
    }

    /**
     * @return the second value
     */
    public R getRight() {
        return right;
    }

    /**
     * @return the first value, the same as {@link #getLeft()}
     */
    public L getKey() {
        // Same field as getLeft, so the key and left views never differ.
        return left;
    }

    /**
     * @return the second value, the same as {@link #getRight()}
     */
    public R getValue() {
        return right;
    }
}
