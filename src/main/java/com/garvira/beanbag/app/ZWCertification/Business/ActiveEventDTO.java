/*
 * Gson-mapped active event with its id under "AE", a flag under "VA" saying whether a value came
 * with it, and that value under "V".
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveEventDTO {

    @SerializedName("AE")
    @Expose
    public int activeEvent;

    @SerializedName("VA")
    @Expose
    public boolean valueAvailable;

    @SerializedName("V")
    @Expose
    public int value;
}
