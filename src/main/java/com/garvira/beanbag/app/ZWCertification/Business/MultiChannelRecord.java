/*
 * Gson record for one multi-channel target, with the end point under "EP", a bit address under
 * "BA" and its value under "MCNI".
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MultiChannelRecord {

    @SerializedName("EP")
    @Expose
    public int endPointValue;

    @SerializedName("BA")
    @Expose
    public int bitAddress;

    @SerializedName("MCNI")
    @Expose
    public int multiChannelValue;
}
