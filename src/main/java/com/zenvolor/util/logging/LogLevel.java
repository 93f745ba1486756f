package com.zenvolor.util.logging;

/**
 * The levels a LogItem carries.
 */
public enum LogLevel {
    /**
     * Reordering the constants changes ordinal() and compareTo results.
     */
    ERROR, WARNING, INFO
}
