package com.garvira.beanbag.app.Installation.Business;

import java.io.Serializable;

/**
 * isSleepy is boolean here, while DeviceDetail keeps it as an int.
 */
public class DeviceParameterDetails implements Serializable {
    public Integer physicalDeviceId;
    public Integer configId;
    public Integer noOfChannels;
    public boolean isSleepy;
    public Integer hanType;
}
