package com.garvira.beanbag.app.Installation.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Business.HANState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceDetail implements Serializable {
    @Expose
    @SerializedName("I")
    private int id;
    @Expose
    @SerializedName("UI")
    private int uId;
    @Expose
    @SerializedName("N")
    private String name;
    @Expose
    @SerializedName("D")
    private String description;
    @Expose
    @SerializedName("ADI")
    private String additionalAttribute;
    @Expose
    @SerializedName("SN")
    private String serialNumber;
    @Expose
    @SerializedName("AI")
    private List<Integer> areaIds;
    /**
     * Starts as SignalStrength.None rather than null; both constructors set it to None again.
     */
    private SignalStrength signalStatus = SignalStrength.None;
    private long signalStrengthOn;
    private HANState hanState = HANState.None;
    /**
     * Defaults to an empty array, so a device with no recorded failures returns an array of length
     * zero instead of null.
     */
    private String[] hanFailureWithDeviceNames = {};
    @Expose
    @SerializedName("ID")
    private boolean isDeleted;
    /**
     * Stored as an int flag rather than a boolean; both constructors start it at 0.
     */
    private int isSleepy;
    private int progress;
    private String firmwareVersion;
    private int batteryLevel;
    private int batteryStatus;

    @Expose
    @SerializedName("SL")
    private int securityLevel;

    /**
     * Gson calls this no-argument constructor when it exists, so keys missing from the JSON keep
     * these defaults: empty name and description, an empty area list, zero ids. serialNumber,
     * additionalAttribute and firmwareVersion stay null.
     */
    public DeviceDetail() {
        this.id = 0;
        this.uId = 0;
        this.name = "";
        this.description = "";
        this.areaIds = new ArrayList<>();
        this.signalStatus = SignalStrength.None;
        this.isSleepy = 0;
        this.securityLevel = 0;
    }

    /**
     * Keeps the given areaIds list itself, so a null argument leaves areaIds null and later
     * changes to the caller's list show up here.
     */
    public DeviceDetail(int id, int uId, String name, String serialNumber, String description, List<Integer> areaIds) {
        this.id = id;
        this.uId = uId;
        this.name = name;
        this.serialNumber = serialNumber;
        this.description = description;
        this.areaIds = areaIds;
        this.signalStatus = SignalStrength.None;
        this.isSleepy = 0;
        this.securityLevel = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUId() {
        return uId;
    }

    public void setUId(int uId) {
        this.uId = uId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Returns the stored list, not a copy; adding to it changes this device's areas.
     */
    public List<Integer> getAreaIds() {
        return areaIds;
    }

    public void setAreaIds(List<Integer> areaIds) {
        this.areaIds = areaIds;
    }

    public SignalStrength getSignalStatus() {
        return signalStatus;
    }

    public void setSignalStatus(SignalStrength signalStatus) {
        this.signalStatus = signalStatus;
    }

    public long getSignalStrengthOn() {
        return signalStrengthOn;
    }

    public void setSignalStrengthOn(long signalStrengthOn) {
        this.signalStrengthOn = signalStrengthOn;
    }

    public HANState getHanState() {
        return hanState;
    }

    public void setHanState(HANState hanState) {
        this.hanState = hanState;
    }

    public String[] getHanFailureWithDeviceNames() {
        return hanFailureWithDeviceNames;
    }

    public void setHanFailureWithDeviceNames(String[] hanFailureWithDeviceNames) {
        this.hanFailureWithDeviceNames = hanFailureWithDeviceNames;
    }

    /**
     * The field is named isDeleted and is written under the key "ID", while the setter is
     * setDeleted; Gson uses the field.
     */
    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public int getIsSleepy() {
        return isSleepy;
    }

    public void setIsSleepy(int isSleepy) {
        this.isSleepy = isSleepy;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public String getAdditionalAttribute() {
        return additionalAttribute;
    }

    public void setAdditionalAttribute(String additionalAttribute) {
        this.additionalAttribute = additionalAttribute;
    }
}
