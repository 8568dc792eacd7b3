/*
 * Gson payload with two fields written under the short JSON keys "PDI" and "CI", both defaulting
 * to 0.
 */
package com.garvira.beanbag.app.Installation.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateBBConfiguration {
    @SerializedName("PDI")
    @Expose
    public Integer PhysicalDeviceId = 0;

    @SerializedName("CI")
    @Expose
    public byte ConfigurationId = 0;
}
