/*
 * Tells a discovery callback why discovery ended: normally, or after a start or stop failure.
 */
package com.garvira.beanbag.androidsdk.connection.ServiceDiscovery;

public enum DiscoveryStopReason {
    Normal,
    CouldNotStart,
    CouldNotStop
}
