/*
 * Checks that LogItem fills a translation's {n} placeholders from its arguments, keeps the message
 * id when no translation exists, and renders type and translated details as JSON.
 */
package com.zenvolor.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class LogItemTest {

    @Test
    void translatesMessageAndBuildsExchange() {
        Properties translation = new Properties();
        translation.setProperty("task.failed", "Task {0} failed at {1}, {0}");
        LogItem item = new LogItem(LogLevel.ERROR, "task.failed", Arrays.asList("a", null), "element1");
        item.getMessageTranslation(translation);
        // Both {0} are replaced with the first argument, while {1} stays as written because its
        // argument is null.
        assertEquals("Task a failed at {1}, a", item.getMessage());
        assertEquals("ERROR", item.getLogLevel());

        LogItem unknown = new LogItem(LogLevel.WARNING, "unknown.id", null, "element2");
        unknown.getMessageTranslation(translation);
        // Without a translation the id itself becomes the message.
        assertEquals("unknown.id", unknown.getMessage());

        assertEquals("{\"type\":\"task.failed\",\"details\":\"Task a failed at {1}, a\"}", item.toJson(translation).toString());
    }
}
