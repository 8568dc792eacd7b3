/*
 * Carries one gateway call for Gson to write. The caller supplies the id that the reply frame
 * echoes back, the method name and the parameter list.
 */
package com.garvira.beanbag.androidsdk.connection.JsonRpc;

import com.garvira.beanbag.androidsdk.common.Cons;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Outgoing request frame, written with the short keys of the gateway protocol:
 * {"V":"1.0","M":method,"P":[header, args],"I":id}.
 */
public class JsonRPC2Request {

    /**
     * The field initializer runs on every construction, so each request carries the Cons protocol
     * version without the caller passing it.
     */
    @Expose
    @SerializedName("V")
    private String version = Cons.BEANBAG_RPC_VERSION;

    @Expose
    @SerializedName("M")
    private String method;

    @Expose
    @SerializedName("P")
    private List<Object> params;

    @Expose
    @SerializedName("I")
    private String id;

    public JsonRPC2Request(String id, String method, List<Object> params) {
        this.id = id;
        this.method = method;
        this.params = params;
    }
}
