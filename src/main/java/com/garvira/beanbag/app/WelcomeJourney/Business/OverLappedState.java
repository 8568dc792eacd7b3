/*
 * Five overlap outcomes, each with a fixed int code from 0 to 4; getValue returns a plain int,
 * unlike the Integer of ModeState and ModeType.
 */
package com.garvira.beanbag.app.WelcomeJourney.Business;

public enum OverLappedState {

    NO_OVERLAPPED(0),

    START_TIME_LESS(1),

    END_TIME_EXCEED(2),

    FULL_OVERLAPPED(3),

    LIES_BETWEEN(4);

    int overLappedState;

    OverLappedState(int overLappedState) {
        this.overLappedState = overLappedState;
    }

    public int getValue() {
        return overLappedState;
    }
}
