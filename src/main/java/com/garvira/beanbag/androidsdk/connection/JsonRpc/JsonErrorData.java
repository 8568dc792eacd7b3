/*
 * Maps the error object of an incoming gateway frame onto fields through Gson under the protocol's
 * short keys, with the nested Detail holding the source, code, type and arguments of the error.
 */
package com.garvira.beanbag.androidsdk.connection.JsonRpc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error part of a frame: {"C":code,"M":message,"D":{"ES":source,"EC":code,"ET":type,"EA":{arguments}}}.
 */
public class JsonErrorData {

    @Expose
    @SerializedName("C")
    private int code;

    @Expose
    @SerializedName("M")
    private String message;

    @Expose
    @SerializedName("D")
    private Detail data;

    public static class Detail {

        @Expose
        @SerializedName("ES")
        private int errorSource;

        @Expose
        @SerializedName("EC")
        private int errorCode;

        @Expose
        @SerializedName("ET")
        private int errorType;

        /**
         * Declared as Object so Gson accepts any JSON shape here, reading a JSON object as a map.
         */
        @Expose
        @SerializedName("EA")
        private Object errorArguments;
    }
}
