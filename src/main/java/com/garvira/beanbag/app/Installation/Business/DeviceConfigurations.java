/*
 * Plain mutable holder for one configuration entry; only configurationId is a primitive, so it is
 * the one field that cannot be null.
 */
package com.garvira.beanbag.app.Installation.Business;

public class DeviceConfigurations {
    public Integer configIndex;
    public String name;
    public Integer deviceUId;
    public int configurationId;
    public Integer typeId;
    public Integer bbDeviceType;
}
