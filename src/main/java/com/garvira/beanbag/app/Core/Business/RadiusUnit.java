/*
 * Lists the distance units a radius can be given in, with None first.
 */
package com.garvira.beanbag.app.Core.Business;

public enum RadiusUnit {
    None,
    KiloMeters,
    Miles
}
