package com.zenvolor.util;

import java.net.URI;

/**
 * Helpers for URLs.
 */
public class UrlUtil {

    /**
     * @return the port written in the URL, else the default port of its scheme ("443" for https,
     *         "80" otherwise)
     */
    public static String getServerPort(String url) {
        // Malformed text makes URI.create throw IllegalArgumentException.
        URI uri = URI.create(url);
        if (uri.getPort() != -1) {
            return Integer.toString(uri.getPort());
        }
        // A URL without a scheme also gets "80".
        return "https".equalsIgnoreCase(uri.getScheme()) ? "443" : "80";
    }
}
