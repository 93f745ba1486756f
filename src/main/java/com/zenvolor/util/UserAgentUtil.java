/*
 * Classifies browser user-agent strings with plain substring checks, one static boolean method per
 * browser or Internet Explorer version, alongside a regular expression text for the browsers
 * counted as supported.
 */
package com.zenvolor.util;

public class UserAgentUtil {
    /**
     * The MSIE branch accepts a first version digit outside 1 to 8 or any two-digit version, so
     * "MSIE 9.0" and "MSIE 10.0" match while "MSIE 8.0" does not.
     */
    public static final String SUPPORTED_USER_AGENT =
            // Firefox, Gecko based browsers, WebKit based browsers and Opera 9.x
            "Firefox[\\/\\s](\\d\\d+\\.\\d+)|Mozilla\\/\\d\\.\\d.+Gecko\\/\\d+\\s\\/$|AppleWebKit|Opera.9\\.\\d+|" +
            // Internet Explorer 9 and later (MSIE version or Trident engine)
            "MSIE\\s([^1-8]\\.|\\d\\d+\\.)[0-9]|Trident.*rv:\\d\\d\\.|compatible;.*Trident/([5-9]|\\d\\d+)";

    /**
     * Each check calls contains on userAgent directly, so a null argument throws
     * NullPointerException.
     */
    public static boolean isIE6(String userAgent) {
        return userAgent.contains("MSIE 6.");
    }

    public static boolean isIE7(String userAgent) {
        return userAgent.contains("MSIE 7.");
    }

    public static boolean isIE8(String userAgent) {
        return userAgent.contains("MSIE 8.");
    }
    
    public static boolean isIE9(String userAgent) {
        return userAgent.contains("MSIE 9.");
    }
    
    public static boolean isIE10(String userAgent) {
        return userAgent.contains("MSIE 10.");
    }
    
    public static boolean isFirefox(String userAgent) {
        // User agents that also carry the marker checked by isThinClient are not reported as
        // Firefox.
        return userAgent.contains("Firefox/") && !isThinClient( userAgent );
    }
    
    public static boolean isSafari(String userAgent) {
        return userAgent.contains("Safari/");
    }
    
    public static boolean isSafari5Windows(String userAgent) {
        return userAgent.contains( "Safari/5" ) && userAgent.contains( "Windows" );
    }
    
    public static boolean isChrome(String userAgent) {
        return userAgent.contains("Chrome/");
    }
    
    public static boolean isOpera(String userAgent) {
        return userAgent.contains("Opera/");
    }
    
    public static boolean isThinClient(String userAgent) {
        return userAgent.contains( "Prism/" );
    }
    
}
