/*
 * Turns outgoing JSON-RPC calls into JSON text and incoming payloads into JsonResponse objects.
 * One Gson instance, limited to Expose-annotated fields, does all the conversion, so only
 * annotated fields of the request, response and error classes ever reach or leave the wire.
 */
package com.garvira.beanbag.androidsdk.connection.JsonRpc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.util.List;

public class JsonRpc {

    private static final String LOG_TAG = JsonRpc.class.getSimpleName();
    Gson gson;

    public JsonRpc() {
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    public String createRequest(String method, String id, List<Object> params) {
        JSONRPC2Request request = new JSONRPC2Request(method, params, id);
        // The library request only gathers the values, which are then copied into JsonRPC2Request
        // with the id turned into a string before serialization.
        final JsonRPC2Request jsonRPC2Request = new JsonRPC2Request(request.getID().toString(),
                request.getMethod(), request.getPositionalParams());
        return gson.toJson(jsonRPC2Request);
    }

    public JsonResponse onResponseReceived(String payload) {
        try {
            // A payload that fails to parse is logged and gives null, so callers must check the
            // result for null.
            return gson.fromJson(payload, JsonResponse.class);
        } catch (Exception e) {
            BBLogger.error(LOG_TAG, "Exception while parsing the payload.", e);
        }
        return null;
    }

    public String onErrorReceived(JsonErrorData jsonErrorData) {
        return gson.toJson(jsonErrorData);
    }

    /**
     * Notification payloads pass through unchanged, with no parsing.
     */
    public String onNotificationReceived(String payload) {
        return payload;
    }

}
