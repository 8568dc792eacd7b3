package com.garvira.beanbag.app.Core.Business;

/**
 * EventIdRule is an event identifiers for rules.
 */
public enum  EventIdRule {

    /**
     * Codes run 0 to 5, then jump to 8 for OnGasSafetyResetClockError; 6 and 7 are unused.
     */
    None(0),OnRuleStatusChanged(1), OnHeatDiagnosticStarted(2), OnHeatDiagnosticFinished(3),
    OnGasSafetyStatusChanged(4), OnGasSafetyResetClock(5), OnGasSafetyResetClockError(8);

    private final int eventIdRule;

    /**
     * @param pEventIdRule The constructor to initialize pEventIdRule.
     */
    EventIdRule(int pEventIdRule)
    {
        this.eventIdRule=pEventIdRule;
    }

    public Integer getValue() {
        return eventIdRule;
    }
}
