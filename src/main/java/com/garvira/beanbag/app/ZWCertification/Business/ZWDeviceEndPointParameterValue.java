/*
 * Holds one attribute reading of a device endpoint for Gson, mapped to JSON keys CI, CV, IP and
 * AE. The constructor sets only id and value, so isPending starts false and activeEvents starts as
 * an empty list.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ZWDeviceEndPointParameterValue {
    @Expose
    @SerializedName("CI")
    public int deviceAttributeId;
    @Expose
    @SerializedName("CV")
    public int deviceAttributeValue;
    @Expose
    @SerializedName("IP")
    public boolean isPending;
    @Expose
    @SerializedName("AE")
    public List<ActiveEventDTO> activeEvents = new ArrayList<>();

    public ZWDeviceEndPointParameterValue(int attributeId, int attributeValue) {
        this.deviceAttributeId = attributeId;
        this.deviceAttributeValue = attributeValue;
    }
}
