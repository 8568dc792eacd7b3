package com.garvira.beanbag.app.Core.Business;

/**
 * Enum Contains the ID of each mode.
 */
public enum ModeID {
    Sleep(1),
    Away(2),
    Relax(3),
    HotWater(4);

    /**
     * The id is public and can be read without getValue.
     */
    public int modeId;

    ModeID(int id) {
        modeId = id;
    }

    public int getValue() {
        return modeId;
    }
}
