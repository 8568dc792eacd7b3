package com.garvira.beanbag.androidsdk.sdkcontroller;

/**
 * An Service Callback is used to indicate
 * the status of request that was initiated
 *
 * @param <T>  type of the response data
 */
public interface IServiceCallback<T> {
    void onSuccess(T t);
    /**
     * A failure carries an int code and a message instead of a T value.
     */
    void onFailure(int code,String message);
}
