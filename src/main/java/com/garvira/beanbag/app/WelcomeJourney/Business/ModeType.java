package com.garvira.beanbag.app.WelcomeJourney.Business;

/**
 * Mode categories with integer codes 0 to 3; getValue returns the code as a boxed Integer.
 */
public enum  ModeType {
    None(0),
    SystemDefined(1),
    UserDefined(2),
    Hidden(3);

    private int modeType;

    ModeType(int modeType) {
        this.modeType = modeType;
    }

    public Integer getValue(){
        return modeType;
    }
}
