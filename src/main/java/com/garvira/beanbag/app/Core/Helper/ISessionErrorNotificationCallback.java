package com.garvira.beanbag.app.Core.Helper;

/**
 * This interface is used to get the error details while session error occurs.
 */
public interface ISessionErrorNotificationCallback {

    /**
     * This method is used to get the session error details
     * @param errorCode is the error code.
     */
    void onSessionError(int errorCode);
}
