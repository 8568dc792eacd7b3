/*
 * Gson body for setting a node's wake-up, with the node id under "NI" and the interval under "I".
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetWakeupDTO {

    @SerializedName("NI")
    @Expose
    public int nodeId;

    @SerializedName("I")
    @Expose
    public int interval;
}
