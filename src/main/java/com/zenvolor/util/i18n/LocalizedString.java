package com.zenvolor.util.i18n;

/**
 * A text that is shown to users.
 */
public interface LocalizedString {

    /**
     * @return the text
     */
    String getValue();
}
