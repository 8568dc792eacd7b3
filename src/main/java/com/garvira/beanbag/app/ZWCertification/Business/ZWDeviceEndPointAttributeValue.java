/*
 * Gson pair for one attribute of an end point, with the attribute id under "FI" and its value
 * under "FV".
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZWDeviceEndPointAttributeValue {

    @SerializedName("FI")
    @Expose
    public int deviceAttributeId;

    @SerializedName("FV")
    @Expose
    public int deviceAttributeValue;
}
