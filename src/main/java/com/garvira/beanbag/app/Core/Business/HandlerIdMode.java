/*
 * Handler ids for mode operations, None at 0 then 1 to 5; getValue returns the id boxed.
 */
package com.garvira.beanbag.app.Core.Business;

public enum HandlerIdMode {
    None(0),

    AddMode(1),

    UpdateMode(2),

    RemoveMode(3),

    GetAllMode(4),

    ChangeState(5);

    private int handlerId;

    HandlerIdMode(int id) {
        handlerId = id;
    }

    public Integer getValue() {
        return handlerId;
    }
}
