/*
 * Serializable Gson pair of a checked flag and a scheme number, written under the keys "IC" and
 * "S".
 */
package com.garvira.beanbag.app.Installation.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestedSecurityScheme implements Serializable{
    @Expose
    @SerializedName("IC")
    private boolean isChecked;

    @Expose
    @SerializedName("S")
    private int securityScheme;

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public int getSecurityScheme() {
        return securityScheme;
    }

    public void setSecurityScheme(int securityScheme) {
        this.securityScheme = securityScheme;
    }
}
