package com.zenvolor.util.formatting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    @Test
    void textChecksAndMatching() {
        assertTrue(StringUtil.isNullOrWhitespace("  "));
        assertTrue(StringUtil.isNullOrWhitespace("\u00A0\u3000\t"));
        assertTrue(StringUtil.isNullOrWhitespace(null));
        assertFalse(StringUtil.isNullOrWhitespace(" a "));
        assertTrue(StringUtil.isNonWhitespace("a"));
        assertTrue(StringUtil.isNullOrWhitespaceString(" \t\n"));
        assertFalse(StringUtil.isNullOrWhitespaceString("\u00A0"));
        assertTrue(StringUtil.isNullOrWhitespaceStringUnicode("\u00A0\u2028"));
        assertFalse(StringUtil.isNullOrWhitespaceStringUnicode("\u00A0x"));

        assertTrue(StringUtil.equalContent("Foo-Bar", "foo bar"));
        assertTrue(StringUtil.equalContent(null, null));
        assertFalse(StringUtil.equalContent("Foo", "Bar"));

        assertTrue(StringUtil.matchesIgnoringDelimitingCharacters("a-b c", "abc"));
        assertTrue(StringUtil.matchesIgnoringDelimitingCharacters(" (a_b.c) ", "a b c"));
        assertFalse(StringUtil.matchesIgnoringDelimitingCharacters("abd", "abc"));
        assertFalse(StringUtil.matchesIgnoringDelimitingCharacters("axb", "a.b"));
        assertTrue(StringUtil.matchesIgnoringDelimitingCharacters("a.b", "a.b"));
        assertFalse(StringUtil.matchesIgnoringDelimitingCharacters("", "abc"));

        assertTrue(StringUtil.equals("A", "a", true, false));
        assertFalse(StringUtil.equals(" ", " ", false, true));
        assertFalse(StringUtil.equals(" ", " ", true, true));
        assertTrue(StringUtil.equals(null, null, false, false));
        assertEquals("a and #null", StringUtil.formatString("{0} and {1}", "a", null));
    }

    @Test
    void escaping() {
        assertEquals("a&lt;b &amp; &quot;c&quot; &apos;d&apos;&gt;", StringUtil.escapeXml("a<b & \"c\" 'd'>"));
        assertEquals("a<b & c", StringUtil.unescapeXml(StringUtil.escapeXml("a<b & c")));
        assertEquals("a\\tb\\nc\\r\\f\\b\\\"\\\\", StringUtil.escapeJava("a\tb\nc\r\f\b\"\\"));
        assertEquals("a%20b:~!()%2F", StringUtil.escapeForUrl("a b:~!()/", false));
        assertEquals("a+b%3A%7E", StringUtil.escapeForUrl("a b:~", true));

        assertEquals("abc", StringUtil.removeControlCharacters("a\tb\u0001c"));
        assertEquals("a\tbc\n", StringUtil.removeControlCharacters("a\tb\u0001c\n", false));
        assertTrue(StringUtil.isIllegalXmlCharacter('\u0001'));
        assertTrue(StringUtil.isIllegalXmlCharacter('\u001F'));
        assertFalse(StringUtil.isIllegalXmlCharacter('\t'));
        assertEquals("ab&#9;", StringUtil.removeIllegalXmlStrings("a&#1;b&#11;&#9;"));
        assertEquals("abc", StringUtil.replaceInvalidUnicodeCharactersForJSONPCommunication("a\u2028b\u2029c"));
    }

    @Test
    void base64TruncationSubstringsNumbersAndNames() {
        assertEquals("YWJj", StringUtil.encodeBase64("abc"));
        assertEquals("zenvolor \u00FC", StringUtil.decodeBase64(StringUtil.encodeBase64("zenvolor \u00FC")));

        assertEquals("a\u00FC", StringUtil.truncateUTF8String("a\u00FC\u20AC", 4));
        assertEquals("a", StringUtil.truncateUTF8String("a\uD83D\uDE00b", 4));
        assertEquals("a\uD83D\uDE00", StringUtil.truncateUTF8String("a\uD83D\uDE00b", 5));

        assertEquals(4, StringUtil.getLength("a\uD83D\uDE00bc"));
        assertEquals("\uD83D\uDE00b", StringUtil.substring("a\uD83D\uDE00bc", 1, 3));
        assertEquals("bc", StringUtil.substring("a\uD83D\uDE00bc", 2));

        assertEquals(Arrays.asList(12.0, -3.5), StringUtil.extractNumbers("x 12 y -3.5"));
        assertTrue(StringUtil.extractNumbers("none").isEmpty());

        assertEquals("Doc", StringUtil.getNonCollidingName("Doc", Arrays.asList("Other")));
        assertEquals("Doc (3)", StringUtil.getNonCollidingName("Doc", Arrays.asList("Doc", "Doc (2)")));
        List<String> ids = new ArrayList<String>(Arrays.asList("abcdXY", "abc2"));
        assertEquals("abc3", StringUtil.getNonCollidingIdMaxLength("abcdef", 4, ids));
        assertNull(StringUtil.getNonCollidingIdMaxLength("a", 0, new ArrayList<String>(Arrays.asList(""))));
    }

    @Test
    void contentDispositionHeaderByUserAgent() throws Exception {
        String name = "a (1) \u00FC.txt";
        assertEquals(" attachment; filename=\"a%20(1)%20%c3%bc.txt\"", StringUtil.getContentDispositionHeaderByUserAgent(name,
                "Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36", true));
        assertEquals(" attachment; filename*=\"UTF-8''a%20%281%29%20%c3%bc.txt\"", StringUtil.getContentDispositionHeaderByUserAgent(name,
                "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0", true));
        assertEquals(" filename=\"a%20%281%29%20%c3%bc.txt\"", StringUtil.getContentDispositionHeaderByUserAgent(name,
                "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)", false));
        assertEquals(" attachment; filename=\"a%09b\"", StringUtil.getContentDispositionHeaderByUserAgent("a\tb", "Chrome/120.0", true));
        assertEquals("%41%09%42", StringUtil.getPercentEncoded("A\tB"));
        assertEquals(" filename=\"a\\\"b\\\\c\"", StringUtil.getContentDispositionHeaderByUserAgent("a\"b\r\n\\c",
                "Mozilla/5.0 (Macintosh) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15", false));
    }
}
