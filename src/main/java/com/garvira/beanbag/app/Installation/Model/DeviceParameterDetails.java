/*
 * Plain data holder that DeviceMst fills from one deviceMst row; its Integer fields stay null
 * until set.
 */
package com.garvira.beanbag.app.Installation.Model;

/**
 * Entity class for Device information.
 *
 */
public class DeviceParameterDetails {

    public Integer configId;
    public Integer hanType;
    public Integer noOfChannels;
    public Integer physicalDeviceId;
    public boolean isSleepy;
}
