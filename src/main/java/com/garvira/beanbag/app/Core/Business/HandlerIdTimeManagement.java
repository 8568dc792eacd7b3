/*
 * Handler ids for getting and setting the time and time zone, 1 to 4 after None at 0, returned
 * boxed by getValue.
 */
package com.garvira.beanbag.app.Core.Business;

public enum HandlerIdTimeManagement {
    None(0),

    GetTime(1),

    SetTime(2),

    GetTimeZone(3),

    SetTimeZone(4);

    private final int handlerIdTimeManagement;

    HandlerIdTimeManagement(int id) {
        handlerIdTimeManagement = id;
    }

    public Integer getValue() {
        return handlerIdTimeManagement;
    }
}
