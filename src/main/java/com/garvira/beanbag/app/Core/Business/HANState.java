package com.garvira.beanbag.app.Core.Business;

import android.content.Context;

import com.garvira.beanbag.R;

/**
 * Note : This enum consists of various type of state of HAN (Home Automation Network)
 * <p>
 * Enums defined are :
 * 1. None - When application is unable to find the status of HAN Network.<p>
 * 2. Success - When HAN network communication is started and all devices respond to the application on time.
 * <p>
 * 3. Failure - When HAN network communication is started and some of the devices are not responding
 * in the given time.
 * <p>
 */

public enum HANState {

    None(0),

    Success(1),

    /**
     * Failure is also checked by the widget to show its failure badge ahead of any mode badge.
     */
    Failure(2);

    private final int stateId;


    /**
     * @param id Initializing id of enum
     */
    HANState(int id) {
        stateId = id;
    }


    /**
     * @return Returns the enum value i.e id
     */
    public Integer getValue() {
        return stateId;
    }


    /**
     * @param id Get HANState according to id received
     * @return Returns HANState which is identified by id received
     */
    public static HANState getTypeFromValue(int id) {
        // getValue returns an Integer, which is unboxed here against the int id, so the comparison
        // is numeric.
        for (HANState type : HANState.values()) {
            if (type.getValue() == id) {
                return type;
            }
        }
        // Unknown ids map to None, the same state used when the HAN status cannot be found.
        return None;
    }

    /**
     * This overloads rather than overrides Object.toString, and needs a Context for localized
     * text. None yields an empty string.
     */
    public String toString(Context context) {
        switch (this) {
            case None:
                return "";
            case Success:
                return context.getString(R.string.good_status);
            case Failure:
                return context.getString(R.string.failure_status);
            default:
                return "";
        }

    }
}
