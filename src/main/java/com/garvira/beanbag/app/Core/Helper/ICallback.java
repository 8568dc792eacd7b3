package com.garvira.beanbag.app.Core.Helper;

import org.json.JSONObject;

/**
 * This interface is used for getting details related to CallBacks.
 */
public interface ICallback {

    /**
     * DataProvider passes the SDK response object through as received, together with the SDK
     * request id.
     */
    void onSuccess(long requestId, Object response);

    /**
     * This method delivers the details related to an error.
     *
     * @param requestId is type of long
     * @param errorCode is for getting error code.
     * @param errorMessage is for getting error description.
     * @param errorAttachDetails holds the additional error details.
     */
    void onFailure(long requestId, int errorCode,String errorMessage,JSONObject errorAttachDetails);
}
