package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.garvira.beanbag.app.Core.Business.AccessLevel;

import java.io.Serializable;

/**
 * Reference data (assets/migrations): the access level (AccessLevel ordinal) of each role
 * (Role value) for each process (ProcessNames value).
 */
@Table(id = "_id", name = "userPrivileges")
public class UserPrivileges extends Model implements Serializable {

    public static final String COL_ROLE_ID = "roleId";
    public static final String COL_PROCESS_ID = "processId";
    public static final String COL_ACCESS_LEVEL = "accessLevel";

    @Column(name = COL_ROLE_ID)
    public int roleId;

    @Column(name = COL_PROCESS_ID)
    public int processId;

    @Column(name = COL_ACCESS_LEVEL)
    public int accessLevel;

    /**
     * All when the role has no entry for the process.
     */
    public static int getRolePrivileges(int roleId, int processId) {
        UserPrivileges privileges = new Select().from(UserPrivileges.class)
                .where(COL_ROLE_ID + "=?", roleId)
                .where(COL_PROCESS_ID + "=?", processId)
                .executeSingle();
        return (privileges != null) ? privileges.accessLevel : AccessLevel.All.ordinal();
    }
}
