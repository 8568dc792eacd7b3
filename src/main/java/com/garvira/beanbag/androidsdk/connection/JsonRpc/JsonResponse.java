package com.garvira.beanbag.androidsdk.connection.JsonRpc;

import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Incoming frame: a reply {"I":id,"R":result} or {"I":id,"E":error}, or a notification without an
 * id. Every frame carries the gateway's time in seconds as "DTS".
 */
public class JsonResponse {

    @Expose
    @SerializedName("I")
    private String id;

    @Expose
    @SerializedName("R")
    private Object result;

    @Expose
    @SerializedName("E")
    private JsonErrorData error;

    @Expose
    @SerializedName("DTS")
    private long dateTimeStamp;

    public String getId() {
        return id;
    }

    public Object getResult() {
        return result;
    }

    public JsonErrorData getError() {
        return error;
    }

    /**
     * Keeps the gateway time of this frame as the gateway's system time.
     */
    public void setDateTimeStamp() {
        if (dateTimeStamp > 0)
            ApplicationContext.get().setSystemTime(dateTimeStamp);
    }
}
