package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Z-Wave physical device as listed by GetAllPhysicalDevices and the device added event, read from
 * JSON keys I, UI, N, T, S and SL.
 */
public class ZWDeviceDetail implements Serializable {

    @SerializedName("I")
    @Expose
    private int physicalDeviceId;

    @SerializedName("UI")
    @Expose
    private int uId;

    /**
     * Empty rather than null, so name comparisons work when the key is absent.
     */
    @SerializedName("N")
    @Expose
    private String name = "";

    @SerializedName("T")
    @Expose
    private int type;

    @SerializedName("S")
    @Expose
    private int status;

    @SerializedName("SL")
    @Expose
    private int securityLevel;

    public int getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public int getUId() {
        return uId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }
}
