/*
 * Serializable description of one device end point. Its type, security level, end point id and
 * attribute list are read from JSON under the keys "T", "SL", "EP" and "F". It also holds the
 * owning device id, which is not mapped like the other fields and is set through setDeviceId. The
 * attribute list starts empty rather than null.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZWDeviceEndPointDetail implements Serializable {

    @SerializedName("T")
    @Expose
    private int type;

    @SerializedName("SL")
    @Expose
    private int securityLevel;

    @SerializedName("EP")
    @Expose
    private int endPointId;

    @SerializedName("F")
    @Expose
    private List<ZWDeviceEndPointAttributeValue> attributeList = new ArrayList<ZWDeviceEndPointAttributeValue>();

    private int deviceId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public int getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(int endPointId) {
        this.endPointId = endPointId;
    }

    public List<ZWDeviceEndPointAttributeValue> getAttributeList() {
        return attributeList;
    }

    /**
     * Accepts a raw List without any element type check and keeps it by reference.
     * getAttributeList later returns that same list to callers.
     */
    public void setAttributeList(List attributeList) {
        this.attributeList = attributeList;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
