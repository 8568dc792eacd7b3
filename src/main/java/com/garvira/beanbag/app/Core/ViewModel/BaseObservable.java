/*
 * Keeps the latest response and call status for view models built on java.util.Observable; setData
 * stores both, and getData returns the response.
 */
package com.garvira.beanbag.app.Core.ViewModel;

import com.garvira.beanbag.app.Core.Business.CallStatus;

import java.util.Observable;

public abstract class BaseObservable extends Observable {

    private Object response;

    public Object getData() {
        return response;
    }

    protected void setData(Object data, CallStatus status) {
        this.response = data;
        this.status = status;
    }

    public CallStatus status;
}
