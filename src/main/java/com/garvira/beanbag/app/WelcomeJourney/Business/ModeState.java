/*
 * Mode lifecycle states, each with a fixed integer code from 0 to 4 that getValue returns boxed.
 */
package com.garvira.beanbag.app.WelcomeJourney.Business;

public enum ModeState {
    None(0),
    Starting(1),
    Active(2),
    InActive(3),
    Partial(4);


    private int modeState;

    ModeState(int modeState) {
        this.modeState = modeState;
    }

    public Integer getValue(){
        return modeState;
    }
}
