package com.zenvolor.util.formatting;

import com.zenvolor.util.NumberUtil;
import com.zenvolor.util.ObjectUtils;
import com.zenvolor.util.UserAgentUtil;
import com.zenvolor.util.collections.unmodifiable.UnmodifiableList;
import com.zenvolor.util.tuple.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Utility class for String values
 */
public class StringUtil {
	public static final String REGULAR_EXPRESSION_CHARACTERS="\\^$.|?*+()[]{}";
	private static final String NON_WORD_NON_WHITESPACE_CHARACTERS_REGEX="[^\\p{L}\\p{N}\\s]";
	private static final String REPLACE_PREFIX_REGEX="(?:\\s|" + NON_WORD_NON_WHITESPACE_CHARACTERS_REGEX + ")*";
	private static final String REPLACE_IN_BETWEEN_REGEX="(?:\\s|" + NON_WORD_NON_WHITESPACE_CHARACTERS_REGEX + ")*";
	private static final String REPLACE_SUFFIX_REGEX="(?:\\s|" + NON_WORD_NON_WHITESPACE_CHARACTERS_REGEX + ")*";
	private static final String REGEX_WHITESPACE_OR_MINUS="[\\s-]";
	private static final String CONTENT_DISPOSITION_EXTENDED_VALUE_PREFIX = "UTF-8''";

	public static final String UNICODE_WHITESPACE_CHARACTERS_ESCAPED="\\u0009\\u000A\\u000B\\u000C\\u000D\\u0020\\u0085\\u00A0\\u1680\\u2000\\u2001\\u2002\\u2003\\u2004\\u2005\\u2006\\u2007\\u2008\\u2009\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000";
    public static final char[] UNICODE_WHITESPACE_CHARACTER_CODES=new char[] {'\t', '\n', '\u000B', '\f', '\r', ' ', '\u0085', '\u00A0', '\u1680', '\u2000', '\u2001', '\u2002', '\u2003', '\u2004', '\u2005', '\u2006', '\u2007', '\u2008', '\u2009', '\u200A', '\u2028', '\u2029', '\u202F', '\u205F', '\u3000'};
	private static final String UNICODE_WHITESPACE_REGEX_MATCH_STRING="[" + UNICODE_WHITESPACE_CHARACTERS_ESCAPED + "]*";
	private static final Pattern UNICODE_WHITESPACE_REGEX_MATCH_PATTERN= Pattern.compile(UNICODE_WHITESPACE_REGEX_MATCH_STRING);
	public static final String DEFAULT_ENCODING="UTF-8";

    private static final Pattern INVALID_UNICODE_CHARACTERS_PATTERN= Pattern.compile("[\\u2028\\u2029]");

    /**
     * Maps a character code to the name of its xml entity.
     */
    private static final Map<Integer, String> XML_ENTITIES = new HashMap<Integer, String>();
    /**
     * Maps the name of an xml entity to its character code.
     */
    private static final Map<String, Integer> XML_ENTITIES_REVERSE = new HashMap<String, Integer>();
    /**
     * The maximum possible length of an escape sequence.
     */
    private static final int MAX_ESCAPE_LENGTH;
	private static final List<Integer> PERMITTED_ISO_CONTROL_WHITESPACE_CODEPOINTS;
	private static final HashSet<Character> illegalXmlChars;
	private static final HashSet<String> illegalXmlCharsAsStrings;

	static {
		List<Integer> codePoints = new ArrayList(3);
		codePoints.add(9);
		codePoints.add(10);
		codePoints.add(13);
		PERMITTED_ISO_CONTROL_WHITESPACE_CODEPOINTS=new UnmodifiableList(codePoints);
		String escapeString = "\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u000B\u000C\u000E\u000F\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u0017\u0018\u0019\u001A\u001B\u001C\u001D\u001E\u001F";
		illegalXmlChars=new HashSet<Character>();
		illegalXmlCharsAsStrings=new HashSet<String>();
		for(int i=0; i<escapeString.length(); i++){
			illegalXmlChars.add(escapeString.charAt(i));
			illegalXmlCharsAsStrings.add("&#"+(int)escapeString.charAt(i)+";");
		}
		XML_ENTITIES.put(34, "quot");
		XML_ENTITIES.put(38, "amp");
		XML_ENTITIES.put(60, "lt");
		XML_ENTITIES.put(62, "gt");
		XML_ENTITIES.put(39, "apos");
		int maxEscapeLength = 0;
		for(Map.Entry<Integer, String> xmlEntry : XML_ENTITIES.entrySet()){
			String s = xmlEntry.getValue();
			if(s.length() > maxEscapeLength){
				maxEscapeLength = s.length();
			}
			XML_ENTITIES_REVERSE.put(s, xmlEntry.getKey());
		}
		MAX_ESCAPE_LENGTH = maxEscapeLength;
	}

	/**
	 * This method does not throw a null pointer exception
	 * When the input String to be tested is empty or null, the test result
	 * is true (assuming it is an empty String). When the String is not empty,
	 * false is returned.
	 * @param string The String to test
	 * @return True if the string is null or zero length, otherwise false.
	 */
	public static boolean isNullOrEmpty(String string){
		return string == null || string.isEmpty();
	}

	/**
	 * This method does not throw a null pointer exception
	 * When the input String to be tested is empty, null or only whitespace,
	 * the test result is true. Otherwise false is returned.
	 * @param s The String to test
	 * @return True if the string is null, zero length or only whitespace, otherwise false.
	 */
	public static boolean isNullOrWhitespace(String s){
		return s == null || s.isEmpty() || UNICODE_WHITESPACE_REGEX_MATCH_PATTERN.matcher(s).matches();
	}

	/**
	 * This method does not throw a null pointer exception
	 * When the input String to be tested is empty or null, the test result
	 * is false (assuming it is an empty String). When the String is not empty,
	 * true is returned.
	 * @param string The String to test
	 * @return True if the string is not null or not empty is not null. Otherwise false.
	 */
	public static boolean isNonEmpty(String string){
		return !isNullOrEmpty(string);
	}

	/**
	 * This method does not throw a null pointer exception
	 * When the input String to be tested is empty or null, the test result
	 * is false (assuming it is an empty String). When the String is not empty,
	 * true is returned.
	 * @param string The String to test
	 * @return True if the string is not null, not empty and not only a string filled with whitespaces. Otherwise false.
	 */
	public static boolean isNonWhitespace(String string){
		return !isNullOrWhitespace(string);
	}

	/**
	 * This method does not throw a null pointer exception
	 * When the input String to be tested is empty or null, the test result
	 * is false (assuming it is an empty String). When the String is not empty,
	 * true is returned.
	 * @param string The String to test.
	 * @return True if the string is not null or not empty is not null. Otherwise false.
	 */
	public static boolean isDefined(String string){
		return string != null && !string.isEmpty();
	}

	/**
	 * tells you if the string is defined and not blank
	 * @param string String to check
	 * @return true if it is defined and not blank
	 */
	public static boolean isDefinedTrim(String string) {
		return !isNullOrEmptyString(string);
	}

	/**
	 * This method replaces the arguments in the format string.
	 * <br />
	 * In the given String the arguments are identified by the
	 * pattern "\{key\}", where the key is an index of the
	 * provided parameters, starting with 0, e.g.:
	 * <br />
	 * formatString("This test provides arg {0} and arg {1}", "alpha", "beta");
	 * <br />
	 * will result in the String:
	 * <br />
	 * This test provides arg alpha and arg beta
	 * <br />
	 * If the same arg is provided multiple times, it will be replaced multiple times
	 * <br />
	 * The parameters are inserted one after another, so keys contained in a parameter
	 * may be replaced by later parameters.
	 * <br />
	 * There are no checks against magic arguments in the parameters! The order of the arguments
	 * in the resulting string is arbitrary!
	 * <br />
	 * If a parameter is null, its key will be replaced by "#null".
	 * <br />
	 * If there are more parameters provided than there are key's in the string, then they won't be used.
	 * @param string The String to format, containing the key's
	 * @param params The arguments to pass into the format. These parameters have to be in the expected
	 *               order.
	 * @return The formatted String
	 */
	public static String formatString(String string, String... params){
		if(params == null){
			return string;
		}
		String replaceString = string;
		for(int i = 0; i<params.length; i++){
			if(params[i] != null){
				replaceString = StringUtil.formatStringKeyValue(replaceString,
						Integer.toString(i), params[i]);
			} else {
				replaceString = StringUtil.formatStringKeyValue(replaceString,
						Integer.toString(i), "#null");	
			}
			
		}
		return replaceString;
	}
	
	/**
	 * This method replaces the arguments in the format string where the key's are not
	 * defined as index values from 0 to n - 1 (n = number of arguments provided), but arbitrary.
	 * <br />
	 * All behavior as in formatString(String string, String... params), exception for the key
	 * <br />
	 * In the given String the arguments are identified by the
	 * pattern "\{key\}", where the key provides the unique identifier for the given key.
	 * formatString("This test provides arg {a} and arg {b}", {a=>"alpha", b=>"beta"});
	 * <br />
	 * will result in the String:
	 * <br />
	 * This test provides arg alpha and arg beta
	 * @param string The String to format, containing the key's
	 * @param params The arguments to pass into the format. These parameters will be mapped
	 * 				 to the provided key's accordingly. In case the object is null, then #null will be inserted.
	 * @return The formatted String
	 */
	public static String formatString(String string, Collection<Pair<String, Object>> params){
		if(params == null){
			return string;
		}
		String replaceString = string;
		for(Pair<String, Object> toRepl : params){
			if(toRepl.getValue() != null){
				replaceString = StringUtil.formatStringKeyValue(replaceString,
						toRepl.getKey(), toRepl.getValue().toString());
			} else {
				replaceString = StringUtil.formatStringKeyValue(replaceString,
						toRepl.getKey(), "#null");	
			}
		}
		return replaceString;
	}
	
	public static String formatStringKeyValue(String string, String key, String value){
		return string.replace("{"+ key + "}", value == null ? "" : value);
	}
	
	/**
	 * Takes a String and returns a new String with a capital first letter and
	 * all other letters unchanged. This does not implement grammar rules for
	 * mixed-case words like LaTeX. It only capitalizes the first letter.
	 * @param string the word to capitalize
	 * @return the word with a capitalized first letter
	 */
	public static String capitalize(String string){
		if(string.length() >= 2){
			return string.substring(0, 1).toUpperCase() + string.substring(1);	
		} else {	
			return string.toUpperCase();
		}
	}
	
	/**
	 * escapes the xml entities of input string
	 * @param text string to be escaped
	 * @return escaped string
	 */
	public static String escapeXml(String text){
        if(text == null) {
            return null;
        }
		StringBuilder result = new StringBuilder();
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            int num = c;
            if (XML_ENTITIES.containsKey(num)) {
                result.append('&');
                result.append(XML_ENTITIES.get(num));
                result.append(';');
            } else {
                result.append(c);
            }
        }
        return result.toString();
	}
	
	/**
	 * Escapes the java string characters in a String and returns it.
	 * @param str the string to escape
	 * @return the escaped string
	 */
	public static String escapeJava(String str) {
		if (str == null)
			return null;

		String escapedString = str;
		 escapedString = escapedString.replace("\\", "\\\\");
		 escapedString = escapedString.replace("\t", "\\t");
		 escapedString = escapedString.replace("\b", "\\b");
		 escapedString = escapedString.replace("\n", "\\n");
		 escapedString = escapedString.replace("\r", "\\r");
		 escapedString = escapedString.replace("\f", "\\f");
		 escapedString = escapedString.replace("\"", "\\\"");
					
		return escapedString;
	}

	/**
	 * Removes all control characters from the given string, including the whitespace characters \t\r\n
	 */
	public static String removeControlCharacters(String newName){
		return removeControlCharacters(newName,true);
	}

	public static String removeControlCharacters(String newName, boolean includingWhitespace){
		if (newName == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (int i=0; i<newName.length(); i = newName.offsetByCodePoints(i, 1)) {
			int codePoint = newName.codePointAt(i);
			if (!Character.isISOControl(codePoint) || !includingWhitespace && PERMITTED_ISO_CONTROL_WHITESPACE_CODEPOINTS.contains(codePoint)) {
				result.appendCodePoint(codePoint);
			}
		}
		return result.toString();
	}

	public static String escapeToAscii(String stringToEscape){
         if(!StringUtil.isNonEmpty(stringToEscape)){
                 return "";
         }
         return Normalizer.normalize(stringToEscape, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}
	public static String escapeFileNameForContentDispositionHeader(String filename) throws UnsupportedEncodingException{

		 if(!StringUtil.isNonEmpty(filename)){
		                 return "";
		 }
		return getRfc5987ValueChars(filename);
	}


	private static String getRfc5987ValueChars(String filename) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i < filename.length(); i = filename.offsetByCodePoints(i, 1)) {
			int codePoint = filename.codePointAt(i);
			if(33 == codePoint
					|| 35 == codePoint
					|| 36 == codePoint
					|| 38 == codePoint
					// 40 = ( and 41 = ) are not allowed
					|| 41 < codePoint && codePoint < 42
                    || 43 == codePoint
					|| 45 == codePoint
					|| 46 == codePoint
					|| 47 < codePoint && codePoint < 58
					|| 64 < codePoint && codePoint < 91
					|| 93 < codePoint && codePoint < 123
					|| 124 == codePoint
					|| 126 == codePoint) {
				sb.append(Character.toChars(codePoint));
			} else {
				appendPercentEncoded(sb, codePoint);
			}
		}
		return sb.toString();
	}

	private static String escapeCharactersForChrome(String filename) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i < filename.length(); i = filename.offsetByCodePoints(i, 1)) {
			int codePoint = filename.codePointAt(i);
			if(32 < codePoint && codePoint < 34
					|| 34 < codePoint && codePoint < 126) {
				sb.append(Character.toChars(codePoint));
			} else {
				appendPercentEncoded(sb, codePoint);
			}
		}
		return sb.toString();
	}


	private static void appendPercentEncoded(StringBuilder sb, int codePoint) throws UnsupportedEncodingException {
		String characterAsString = new String(new int[]{codePoint},0,1);
		for (byte b : characterAsString.getBytes("UTF-8")) {
			sb.append('%');
			sb.append(String.format("%02x", b & 0xFF));
		}
	}
	public static String getPercentEncoded(String s){
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : s.getBytes("UTF-8")) {
				sb.append('%');
				sb.append(String.format("%02x", b & 0xFF));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString().toUpperCase();
	}

	public static String escapeFileNameForContentDispositionHeaderPlainAscii(String filename){
		// The name goes into a quoted header value: control characters are dropped, and quotes and
		// backslashes are escaped.
		return removeControlCharacters(escapeToAscii(filename)).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public static String getContentDispositionHeaderByUserAgent(String filename, String userAgent, boolean isAttachment) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (isAttachment) {
			sb.append(" attachment;");
		}
		Pair<String,Boolean> pair = StringUtil.escapeFileNameByUserAgentString(filename, userAgent);
		if (pair.getRight()) {
			sb.append(" filename*=\"");
			sb.append(CONTENT_DISPOSITION_EXTENDED_VALUE_PREFIX);
		} else {
			sb.append(" filename=\"");
		}
		sb.append(pair.getLeft());
		sb.append("\"");
		return sb.toString();
	}

	private static Pair<String,Boolean> escapeFileNameByUserAgentString(String filename, String userAgentString) throws UnsupportedEncodingException {
		if (UserAgentUtil.isChrome(userAgentString)) {
			return Pair.of(escapeCharactersForChrome(filename), false);
		} else if (UserAgentUtil.isFirefox(userAgentString)) {
			return Pair.of(escapeFileNameForContentDispositionHeader(filename), true);
		} else if (UserAgentUtil.isThinClient(userAgentString)) {
			return Pair.of(escapeFileNameForContentDispositionHeader(filename), true);
		} else if (UserAgentUtil.isIE10(userAgentString)) {
			return Pair.of(escapeFileNameForContentDispositionHeader(filename), false);
		} else if (UserAgentUtil.isIE9(userAgentString)) {
			return Pair.of(escapeFileNameForContentDispositionHeader(filename), false);
		} else if (UserAgentUtil.isIE8(userAgentString)) {
			return Pair.of(escapeFileNameForContentDispositionHeader(filename), false);
		} else if (UserAgentUtil.isIE7(userAgentString)) {
			return Pair.of(escapeFileNameForContentDispositionHeader(filename), false);
		} else if (UserAgentUtil.isIE6(userAgentString)) {
				return Pair.of(escapeFileNameForContentDispositionHeader(filename), false);
		} else if (UserAgentUtil.isOpera(userAgentString)) {
			return Pair.of(escapeFileNameForContentDispositionHeader(filename), true);
		} else if (UserAgentUtil.isSafari5Windows(userAgentString)) {
			return Pair.of(escapeFileNameForContentDispositionHeaderPlainAscii(filename), false);
		} else if (UserAgentUtil.isSafari(userAgentString)) {
			return Pair.of(escapeFileNameForContentDispositionHeaderPlainAscii(filename), false);
		} else {
			return Pair.of(escapeFileNameForContentDispositionHeaderPlainAscii(filename), false);
		}
	}

	public static String unescapeXml(String str) {
		return StringEscapeUtils.unescapeXml(str);
	}

	public static String replaceInvalidUnicodeCharactersForJSONPCommunication(String jsonString){
		StringBuilder result= new StringBuilder();
		Matcher matcher=INVALID_UNICODE_CHARACTERS_PATTERN.matcher(jsonString);
		int currentIndex=0;
		while(matcher.find()){
			result.append(jsonString.substring(currentIndex, matcher.start()));
			currentIndex= matcher.end();
		}
		result.append(jsonString.substring(currentIndex));
		return result.toString();

	}

	/**
	 * @param text any kind of text to check
	 * @param textToMatch any kind of matching text to check, but not a regular expression
	 * @return true, if both are non empty and the given text matches
	 */
	public static boolean matchesIgnoringDelimitingCharacters(String text, String textToMatch) {
		if(StringUtil.isNonEmpty(text) && StringUtil.isNonEmpty(textToMatch))
			return text.matches(getReplaceRegexString(textToMatch));

		return false;
	}

	/**
	 * @return a regex string for a text to replace
	 */
	private static String getReplaceRegexString(String textToReplace) {
		StringBuilder builder = new StringBuilder();
		builder.append(REPLACE_PREFIX_REGEX);
		builder.append("(");
		char chars[] = textToReplace.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			char c = chars[i];
			if(REGULAR_EXPRESSION_CHARACTERS.contains(""+c) ) {
				builder.append("\\").append(c);
			} else if (c != ' ') {
				builder.append(c);
			}
			if(i < chars.length - 1) {
				builder.append(REPLACE_IN_BETWEEN_REGEX);
			}
		}
		builder.append(")");
		builder.append(REPLACE_SUFFIX_REGEX);
		return builder.toString();
	}

	/**
	 *
	 * @param collection e.g. a list or a set
	 * @param separator like ', '
	 * @return the a string with each toString representation of the objects separated by the separator
	 */
	public static String renderCollectionToString(Collection<?> collection, String separator) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (Object object : collection) {
			if(!first) {
				builder.append(separator);
			}
			first = false;
			builder.append(object.toString());
		}
		return builder.toString();
	}

	public static boolean isNullOrEmptyString(String string){
		if(string==null){
			return true;
		}
		string=string.trim();
		return string.isEmpty();
	}

	public static boolean isNullOrWhitespaceString(String string) { return string == null || string.matches("\\s*"); }

	public static boolean isNullOrWhitespaceStringUnicode(String string) {
		return string == null || string.matches(UNICODE_WHITESPACE_REGEX_MATCH_STRING);
	}

	/**
	 * Returns the four digit hexadecimal code of the given char.
	 */
	public static String getUnicodeFromChar(char c) {
		return Integer.toHexString(c | 0x10000).substring(1);
	}

	public static boolean equals(String s, String t, boolean ignoreCase, boolean notNullOrEmpty) {
		if(ignoreCase) {
			if(notNullOrEmpty) {
				return StringUtil.isNonWhitespace(s) && StringUtil.isNonWhitespace(t) && s.equalsIgnoreCase(t);
			} else {
				return s != null ? s.equalsIgnoreCase(t) : t == null;
			}
		} else {
			if(notNullOrEmpty) {
				return ObjectUtils.equalsAndNotNull(s, t) && StringUtil.isNonWhitespace(s) && StringUtil.isNonWhitespace(t);
			} else {
				return ObjectUtils.equals(s,t);
			}
		}
	}

	/**
	 *
	 * @param text		Text to truncate
	 * @param size		Maximum byte stream size
	 */
	public static String truncateUTF8String(String text, int size) {
		if(text == null) {
			return null;
		}
		int bytes = 0;
		int i = 0;
		while(i < text.length()) {
			char c = text.charAt(i);
			boolean isSurrogate = false;
			int cBytes = getUTF8ByteLength(c);
			if(isUTF8SurrogateArea(c)) {
				isSurrogate = true;
			}
			if(bytes + cBytes > size) {
				return text.substring(0, i);
			}
			bytes+=cBytes;
			i++;
			if(isSurrogate) {
				i++;
			}
		}
		return text;
	}

	public static String getString(byte[] s) {
		try {
			return new String(s, DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			// This can nearly never happen.
			throw new RuntimeException(e);
		}
	}

	public static byte[] getBytes(String string) {
		if(string == null) {
			return new byte[0];
		}
		try {
			return string.getBytes(DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			// This can nearly never happen.
			throw new RuntimeException(e);
		}
	}

	private static int getUTF8ByteLength(char c)
	{
		int cBytes=0;
		if(c<=0x7f) {
			cBytes=1;
		} else if(c<=0x7ff) {
			cBytes=2;
		} else if(c<=0xd7ff) {
			cBytes=3;
		} else if(c<=0xdfff) {
			// surrogate area, counted as a four byte character
			cBytes=4;
		} else {
			cBytes=3;
		}
		return cBytes;
	}

	private static boolean isUTF8SurrogateArea(char c) {
		boolean isSurrogate = false;
		if(c<=0x7f) {
			isSurrogate = false;
		} else if(c<=0x7ff) {
			isSurrogate = false;
		} else if(c<=0xd7ff) {
			isSurrogate = false;
		} else if(c<=0xdfff) {
			isSurrogate = true;
		} else {
			isSurrogate = false;
		}
		return isSurrogate;
	}

	/**
	 *
	 * @param path		/filename/filename.suffix
	 * @throws URISyntaxException
	 */
	public static String escapeFilePathForXslUrl(String path) throws URISyntaxException {
		path = path.replaceAll("\\\\", "/").replaceAll("//","/");
		URI uri = new URI(null, null, path, null);
		path = uri.toASCIIString();
		return path;
	}

	/**
	 *
	 * @param string	/filename/filename.suffix
	 * @return			url("file:///" + escapeFilePathForXslUrl(string)+ ")
	 * @throws URISyntaxException
	 */
	public static String getXslUrlFromString(String string) throws URISyntaxException {
		return "url(\"" + FILE_URL_PREFIX + escapeFilePathForXslUrl(string)+ "\")";
	}
	
	public static final String FILE_URL_PREFIX = "file:///";

	public static List<Double> extractNumbers(String string){
		List<Double> numbers = new LinkedList<Double>();
		if (string != null) {
			Pattern p = Pattern.compile("[-+]?\\d+(\\.\\d+)?");
			Matcher m = p.matcher(string);

			while (m.find()) {
				if(!(m.start() == m.end())) {
					numbers.add(NumberUtil.createDouble(m.group()));
				}
			}
		}
		return numbers;
	}


	/**
	 * uses codePointCount and offsetByCodePoints
	 */
	public static String substring(String utf8String, int from, int to) {
		int utf8Length=utf8String.codePointCount(0, utf8String.length());
		if(utf8Length != utf8String.length()) {
			return utf8String.substring(utf8String.offsetByCodePoints(0, from), utf8String.offsetByCodePoints(0, to));
		} else {
			return utf8String.substring(from, to);
		}
	}

	/**
	 * uses codePointCount and offsetByCodePoints
	 */
	public static String substring(String utf8String, int from) {
		return substring(utf8String, from, getLength(utf8String));
	}

	/**
	 * uses codePointCount
	 */
	public static int getLength(String utf8String) {
		return utf8String.codePointCount(0, utf8String.length());
	}

	/**
	 *
	 * @return		string, expected utf-8 encoding
	 */
	public static String decodeBase64(String base64String) {
		try {
			return new String(decodeBase64ToBytes(base64String), DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 *
	 * @return		the decoded bytes
	 */
	public static byte[] decodeBase64ToBytes(String base64String) {
		return Base64.decodeBase64(base64String);
	}


	/**
	 * utf-8 encoding
	 */
	public static String encodeBase64(String normalString) {
		return encodeBase64(StringUtil.getBytes(normalString));
	}

	public static String encodeBase64(byte[] bytes) {
		final Base64 base64 = new Base64();
		return base64.encodeAsString(bytes);
	}

	public static String escapeForUrl(String urlParamValue, boolean urlEncodedForPostForm) {
		if(urlParamValue == null){
			return null;
		}
		try {
			if(urlEncodedForPostForm){
				return URLEncoder.encode(urlParamValue, "UTF-8");
			}
			else{
				return URLEncoder.encode(urlParamValue, "UTF-8")
						.replace("+", "%20")
						.replace("%21", "!")
						.replace("%28", "(")
						.replace("%29", ")")
						.replace("%3A",":")
						.replace("%7E", "~");

			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 *
	 * @return	the intended name with a appendix, e.g. (2)
	 */
	public static String getNonCollidingName(String intendedName, List<String> allNames) {
		if (!allNames.contains(intendedName))
			return intendedName;

		Integer counter = 2;
		while (allNames.contains(intendedName + " (" + counter.toString() + ")")) {
			counter++;
		}

		return intendedName + " (" + counter.toString() + ")";
	}

	public static String getNonCollidingIdMaxLength(String intendedName, int maxLength,
			List<String> allNames) {
		return StringUtil.getNonCollidingNameMaxLength(intendedName, maxLength, allNames, "", "");
	}

	/**
	 * True when both are equal ignoring case or both null
	 */
	public static boolean equalContent(String arg1, String arg2) {
		if ((arg1 != null && arg2 != null && arg1.replaceAll(REGEX_WHITESPACE_OR_MINUS, "").equalsIgnoreCase(arg2.replaceAll(REGEX_WHITESPACE_OR_MINUS, "")))
			|| (arg1 == null && arg2 == null)) {
			return true;
		} else
			return false;
	}



	public static String removeIllegalXmlStrings(String string){
		if(containsIllegalXmlCharAsString(string)){
			for(String illegalStr: illegalXmlCharsAsStrings){
				string = string.replace(illegalStr, "");
			}
		}
		return string;
	}

	/**
	 *
	 * @param maxLength	Restrict all the names to a length of maxLength
	 * @return	the intended name with an appendix of prefix, counter and suffix, or null if maxLength is too small
	 */
	private static String getNonCollidingNameMaxLength(String intendedName, int maxLength,
			List<String> allNames, String prefix, String suffix) {
		// The names are cut on a copy, so the caller's list stays as it is.
		allNames = new ArrayList<String>(allNames);
		ListIterator<String> it = allNames.listIterator();
		while(it.hasNext()){
			String next = it.next();
			it.set(next.substring(0, Math.min(next.length(), maxLength)));
		}
		String intendedNamePrefix = intendedName
				.substring(0, Math.min(intendedName.length(), maxLength));
		if (!allNames.contains(intendedNamePrefix))
			return intendedNamePrefix;

		Integer counter = 2;
		while (true) {
			String counterString = Integer.toString(counter);
			int tempLength = maxLength- (prefix.length() + suffix.length()+ counterString.length());
			if (tempLength < 0)
				// maximum length not enough
				return null;
			int substringUpper = Math.min(intendedNamePrefix.length(), tempLength);
			String newName = intendedNamePrefix.substring(0, substringUpper
					)+ prefix + counter.toString() + suffix;
			counter++;
			if (!allNames.contains(newName))
				return newName;
		}
	}

	/**
	 *
	 * @return	true if the string contains illegal xml chars, else false
	 */
	private static boolean containsIllegalXmlCharAsString(final String str){
		for(String illegalChar: illegalXmlCharsAsStrings){
			if(str.contains(illegalChar)){
				return true;
			}
		}
		return false;
	}

	public static boolean isIllegalXmlCharacter(char character) {
		return illegalXmlChars.contains(character);
	}
}
