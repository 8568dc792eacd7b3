/*
 * Maps the current gateway's role and a feature id to an AccessLevel by comparing the stored
 * privilege value with AccessLevel ordinals; any other value, or no current gateway, gives All.
 */
package com.garvira.beanbag.app.Core.Controller;

import com.garvira.beanbag.app.Core.Business.AccessLevel;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.UserPrivileges;

/**
 * UserRolePrivileges
 */
public class UserRolePrivileges {
    public static AccessLevel getPrivileges(int feature_id) {
        Object object = BBApplication.getCurrentGateway();
        if (object != null) {
            int role = BBApplication.getCurrentGateway().myRole;
            // Comparison is by ordinal, so reordering AccessLevel constants changes which level
            // each stored value maps to.
            if (AccessLevel.ViewOnly.ordinal() == UserPrivileges.getRolePrivileges(role, feature_id)) {
                return AccessLevel.ViewOnly;
            } else if (AccessLevel.UpdateOnly.ordinal() == UserPrivileges.getRolePrivileges(role, feature_id)) {
                return AccessLevel.UpdateOnly;
            } else {
                return AccessLevel.All;
            }
        }
        return AccessLevel.All;
    }

}
