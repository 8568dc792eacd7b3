/*
 * Holds an error code, a default message and optional JSON arguments. getErrorMessage prefers the
 * text carried in the arguments.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWCertificationError {
    private int errorCode;
    private String errorMessage;
    private JSONObject errorArgs;

    public ZWCertificationError(int errorCode, String errorMessage, JSONObject errorArgs) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorArgs = errorArgs;
    }

    /**
     * Returns the "ErrorMsg" entry of errorArgs when it is present and not empty. It falls back to
     * the constructor's message when errorArgs is null, when the key is missing, when reading the
     * key throws (the exception is only printed), or when the text is empty.
     */
    public String getErrorMessage() {
        String errorMessage = "";
        if (errorArgs != null && errorArgs.has("ErrorMsg")) {
            try {
                errorMessage = errorArgs.getString("ErrorMsg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = this.errorMessage;
        }

        return errorMessage;
    }


}
