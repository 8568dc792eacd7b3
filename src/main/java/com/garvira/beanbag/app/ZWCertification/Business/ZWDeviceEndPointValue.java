/*
 * Groups an endpoint id with its attribute readings for JSON keys EP and C; the attribute list
 * starts empty rather than null.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZWDeviceEndPointValue implements Serializable {
    @Expose
    @SerializedName("EP")
    private int endPointId;

    @Expose
    @SerializedName("C")
    private List<ZWDeviceEndPointParameterValue> attributeList = new ArrayList<>();

    public int getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(int endPointId) {
        this.endPointId = endPointId;
    }

    /**
     * Returns the held list itself, so callers that add to it change this object.
     */
    public List<ZWDeviceEndPointParameterValue> getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(List attributeList) {
        this.attributeList = attributeList;
    }
}
