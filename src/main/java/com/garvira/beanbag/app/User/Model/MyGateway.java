package com.garvira.beanbag.app.User.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * A gateway the logged-in user can reach, as the login reply lists them; one row per MAC id.
 * Saving a gateway whose MAC id is stored replaces that row.
 */
@Table(name = MyGateway.TABLE_NAME, id = "_id")
public class MyGateway extends Model implements Serializable {

    public static final String TABLE_NAME = "myGateway";
    public static final String COL_GATEWAY_MAC_ID = "gatewayMacId";
    public static final String COL_SYSTEM_NAME = "systemName";
    public static final String COL_MY_ROLE = "myRole";
    public static final String COL_ACCESSIBLE_VIA_PIN = "accessibleViaPin";
    public static final String COL_REMOTE_ACCESSIBLE = "remoteAccessible";
    public static final String COL_LAST_SYNCHRONISED_ON = "lastSynchronisedOn";
    public static final String COL_TIME_ZONE_ID = "timeZoneId";

    @Column(name = COL_GATEWAY_MAC_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long gatewayMacId;

    @Column(name = COL_SYSTEM_NAME)
    public String systemName;

    /**
     * A Role value.
     */
    @Column(name = COL_MY_ROLE)
    public int myRole;

    /**
     * 1 when an access PIN is set for the gateway, else 0.
     */
    @Column(name = COL_ACCESSIBLE_VIA_PIN)
    public int accessibleViaPin;

    @Column(name = COL_REMOTE_ACCESSIBLE)
    public boolean remoteAccessible;

    @Column(name = COL_LAST_SYNCHRONISED_ON)
    public long lastSynchronisedOn;

    /**
     * "" until the gateway's time zone is known.
     */
    @Column(name = COL_TIME_ZONE_ID)
    public String timeZoneId = "";

    public MyGateway() {
        super();
    }

    /**
     * Gateways are the same when their MAC ids are.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof MyGateway) && ((MyGateway) o).gatewayMacId == gatewayMacId;
    }

    @Override
    public int hashCode() {
        return (int) (gatewayMacId ^ (gatewayMacId >>> 32));
    }

    public synchronized void saveToDB() {
        save();
    }

    public static List<MyGateway> getAll() {
        return new Select().from(MyGateway.class).execute();
    }

    public static MyGateway getByMacId(long gatewayMacId) {
        return new Select().from(MyGateway.class)
                .where(COL_GATEWAY_MAC_ID + "=?", gatewayMacId)
                .executeSingle();
    }

    public static void removeAll() {
        new Delete().from(MyGateway.class).execute();
    }

    public static void removeByMacId(long gatewayMacId) {
        new Delete().from(MyGateway.class).where(COL_GATEWAY_MAC_ID + "=?", gatewayMacId).execute();
    }

    public static void updateAccessPinStatus(int accessibleViaPin, long gatewayMacId) {
        MyGateway myGateway = getByMacId(gatewayMacId);
        if (myGateway != null) {
            myGateway.accessibleViaPin = accessibleViaPin;
            myGateway.saveToDB();
        }
    }
}
