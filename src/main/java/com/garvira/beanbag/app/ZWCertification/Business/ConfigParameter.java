/*
 * Gson-mapped block of configuration values stored under short JSON keys. The fields are private
 * and have no accessors, so they are only read or written through Gson. The class has a
 * no-argument constructor, so the field initializers run during deserialization and any key
 * missing from the JSON keeps its default. Most defaults are 0, with MBPFS set to 0x1A, IDS to 1
 * and MSS to 0x27.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigParameter {

    @SerializedName("IMCE")
    @Expose
    private int IMCE = 0;

    @SerializedName("IBA")
    @Expose
    private int IBA = 0;

    @SerializedName("ISGE")
    @Expose
    private int ISGE = 0;

    @SerializedName("MBPFS")
    @Expose
    private int MBPFS = 0x1A;

    @SerializedName("IC16E")
    @Expose
    private int IC16E = 0;

    @SerializedName("IDS")
    @Expose
    private int IDS = 1;

    @SerializedName("MSS")
    @Expose
    private int MSS = 0x27;

    @SerializedName("IS")
    @Expose
    private int IS = 0;

    @SerializedName("DEP")
    @Expose
    private int DEP = 0;

    @SerializedName("INS")
    @Expose
    private int INS = 0;

    @SerializedName("SEP")
    @Expose
    private int SEP = 0;
}
