package com.garvira.beanbag.app.Core.Business;

import java.io.Serializable;

/* Note : This enum consists of type of mode settings of a Service in a mode.
 *
 * Enum in ModeSettings :
 *
 * None : No mode setting.
 *
 * Comfort : The service is in comfort setting.
 *
 * Economy : The service is in economy setting.
 * */
public enum ModeSettings implements Serializable {
    None(0),

    Comfort(1),

    Economy(2);

    private int settingId;

    ModeSettings(int id) {
        settingId = id;
    }

    public Integer getValue() {
        return settingId;
    }

    /**
     * @param id Get ModeSettings according to id received
     * @return Returns ModeSettings which is identified by id received, None if there is none
     */
    public static ModeSettings getTypeFromValue(int id) {
        for (ModeSettings type : ModeSettings.values()) {
            // getValue returns an Integer, which is unboxed against the int id, so the comparison
            // is by value.
            if (type.getValue() == id) {
                return type;
            }
        }
        // Unknown ids map to None, the same as id 0.
        return None;
    }
}
