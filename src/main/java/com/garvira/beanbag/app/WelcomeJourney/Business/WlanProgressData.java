package com.garvira.beanbag.app.WelcomeJourney.Business;

/**
 * WLAN connection progress states.
 */
public enum WlanProgressData {

    /**
     * These values carry no numeric code. Anything relying on ordinal() changes if the order
     * changes.
     */
    None,

    Scanning,

    Authenticating,

    ObtainingIPAddress
}
