package com.garvira.beanbag.app.Core.Business;

/**
 * This enum headers the handler Ids for the rule module.
 */
public enum HandlerIdRule {
    None(0),

    SetOptimalSetting(1),

    GetOptimalSetting(2),

    ResetClock(41),

    GetGasSafetyStatus(42),

    ChangeGasSafetyMode(43),

    ResetClockWithEngineerEmailId(44),

    IsHeatingOn(60);


    private int handlerId;

    HandlerIdRule(int id) {
        handlerId = id;
    }

    public Integer getValue() {
        return handlerId;
    }
}
