package com.garvira.beanbag.app.Installation.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;

import java.util.List;

/**
 * Short JSON keys map onto these fields; renaming a key stops existing JSON from filling the
 * matching field.
 */
public class BBValues {

    @Expose
    @SerializedName("S")
    public int state;
    @Expose
    @SerializedName("SI")
    public int serviceId;
    @Expose
    @SerializedName("I")
    public int id;
    @Expose
    @SerializedName("V")
    public List<BBCharacteristics> values;
}
