/*
 * Gson payload with a type under "CB", a config type under "CCB" and a nested ConfigParameter
 * under "CP". When the payload is built in code, that nested block starts with ConfigParameter's
 * defaults.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZWAssociationData {

    @SerializedName("CB")
    @Expose
    public int type;

    @SerializedName("CCB")
    @Expose
    public int configType;

    @SerializedName("CP")
    @Expose
    private ConfigParameter configParameter = new ConfigParameter();
}
