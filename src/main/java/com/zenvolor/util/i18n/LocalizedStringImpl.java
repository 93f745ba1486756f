package com.zenvolor.util.i18n;

/**
 * Plain implementation of a LocalizedString holding one text.
 */
public class LocalizedStringImpl implements LocalizedString {

    private final String value;

    public LocalizedStringImpl(String value) {
        // The text is stored as given, and a null value is returned unchanged.
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
