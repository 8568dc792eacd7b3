/*
 * Holds one notification for Gson output. Every field is marked Expose with serialize true and
 * deserialize false, so a Gson built with excludeFieldsWithoutExposeAnnotation writes them under
 * the short keys V, M, P, E and DTS but never fills them when reading JSON. Plain getters and
 * setters set and read the fields.
 */
package com.garvira.beanbag.androidsdk.connection.JsonRpc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JsonNotification {

    @Expose(deserialize = false, serialize = true)
    @SerializedName("V")
    private String version;

    @Expose(deserialize = false, serialize = true)
    @SerializedName("M")
    private String method;

    @Expose(deserialize = false, serialize = true)
    @SerializedName("P")
    private Object params;

    @Expose(deserialize = false, serialize = true)
    @SerializedName("E")
    private JsonErrorData error;

    /**
     * A primitive long defaults to 0, so DTS is always written, while object fields left null are
     * left out by Gson's default settings.
     */
    @Expose(deserialize = false, serialize = true)
    @SerializedName("DTS")
    private long dateTimeStamp;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public JsonErrorData getError() {
        return error;
    }

    public void setError(JsonErrorData error) {
        this.error = error;
    }

    public long getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(long dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }
}
