/*
 * Holds one service's current display state in public mutable fields, which either constructor
 * sets and callers then read or change directly. The two constructors store the same six values
 * and differ only in the override type.
 */
package com.garvira.beanbag.app.Gateway.Model;

import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.HANState;
import com.garvira.beanbag.app.Core.Business.ModeSettings;

public class BeanbagService {
    public int serviceType;
    public String serviceName;
    public ModeSettings currentSetting;
    public String currentValue;
    public DeviceState currentState;
    /**
     * Defaults to -1. The six-argument constructor keeps that default, and only the seven-argument
     * one replaces it.
     */
    public int overrideType = -1;
    public HANState hanState;

    public BeanbagService(final int serviceType,
                          final String serviceName,
                          final ModeSettings currentSetting,
                          final String currentValue,
                          final DeviceState currentState,
                          final HANState hanState) {
        this.serviceType = serviceType;
        this.serviceName = serviceName;
        this.currentSetting = currentSetting;
        this.currentValue = currentValue;
        this.currentState = currentState;
        this.hanState = hanState;
    }

    public BeanbagService(int serviceType, String serviceName, ModeSettings currentSetting,
                          String text, DeviceState currentState, HANState hanState, int overrideType) {
        this.serviceType = serviceType;
        this.serviceName = serviceName;
        this.currentSetting = currentSetting;
        // The text argument becomes currentValue, matching the currentValue parameter of the first
        // constructor.
        this.currentValue = text;
        this.currentState = currentState;
        this.overrideType = overrideType;
        this.hanState = hanState;
    }
}
