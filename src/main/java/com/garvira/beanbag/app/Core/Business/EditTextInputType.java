package com.garvira.beanbag.app.Core.Business;

/**
 * EditTextInputType indicates the input field type of the edit text.
 */
public enum EditTextInputType {
    /**
     * No numbers are assigned; the ordinal follows declaration order, None being 0.
     */
    None,Alphabetic,Alphanumeric,Numeric
}
