/*
 * Serializable selection of a physical device and configuration with a label, plus an optional
 * device uid and security level.
 */
package com.garvira.beanbag.app.Installation.Business;

import java.io.Serializable;

public class SelectedPhysicalDeviceConf implements Serializable{
    private int physicalDeviceId;
    /**
     * A byte, so configuration ids are limited to -128 through 127.
     */
    private byte configurationId;
    private String label;
    private Integer deviceUId;
    private Integer securityLevel;

    /**
     * No-argument form leaves physicalDeviceId and configurationId at 0 and every object field
     * null.
     */
    public SelectedPhysicalDeviceConf(){}

    /**
     * deviceUId and securityLevel stay null until their setters are called; getDeviceUId then
     * gives 0 (DeviceType.None).
     */
    public SelectedPhysicalDeviceConf(int physicalDeviceId, byte configurationId, String label) {
        this.configurationId = configurationId;
        this.physicalDeviceId = physicalDeviceId;
        this.label = label;
    }

    public byte getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(byte configurationId) {
        this.configurationId = configurationId;
    }

    public int getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public void setPhysicalDeviceId(int physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    public int getDeviceUId() {
        // Turns an unset uid into 0, so callers always get a primitive.
        return deviceUId != null ? deviceUId : 0;
    }

    public void setDeviceUId(int uId) {
        this.deviceUId = uId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Unlike the uid getter, this returns null when no level was set, so unboxing it without a
     * check throws.
     */
    public Integer getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(Integer securityLevel) {
        this.securityLevel = securityLevel;
    }
}
