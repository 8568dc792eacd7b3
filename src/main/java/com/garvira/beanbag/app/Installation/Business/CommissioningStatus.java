/*
 * Three commissioning states with fixed ids 0, 1 and 2, returned boxed by getValue.
 */
package com.garvira.beanbag.app.Installation.Business;

public enum CommissioningStatus {
    None(0), Start(1), Stop(2);
    private final int statusId;

    private CommissioningStatus(int value) {
        this.statusId = value;
    }

    public Integer getValue() {
        return this.statusId;
    }
}
