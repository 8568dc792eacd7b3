/*
 * Seven operation kinds with fixed ids 0 to 6, exposed as a primitive int by getValue.
 */
package com.garvira.beanbag.app.Installation.Business;

public enum OperationType {
    None(0), AddDevice(1), RemoveDevice(2), IMA(3), LearnMode(4), ResetDevice(5), ReplaceFailedNode(6)

    ;
    private final int operationTypeId;

    OperationType(int operationTypeId) {
        this.operationTypeId = operationTypeId;
    }

    public int getValue() {
        return operationTypeId;
    }
}
