package com.garvira.beanbag.app.Installation.Business;

/**
 * Plain enum without codes; name() and ordinal() are its only identifiers.
 */
public enum DeviceListType {
    All, WithSignalStrengthIssues
}
