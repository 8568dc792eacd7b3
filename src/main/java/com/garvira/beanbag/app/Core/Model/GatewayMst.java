/*
 * Maps gateway MAC ids to small integer gateway ids stored in the GatewayMst table, and caches the
 * current gateway's row in a static field. getGatewayId resolves the current gateway from the
 * application's MAC id and creates a row with the next free id when none exists. Other models use
 * that id to scope their rows. deleteAllDBDataByGatewayMacId deletes a gateway's data through the
 * other models first, then removes the gateway row and clears the cache if it pointed to that
 * gateway.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garvira.beanbag.app.Core.Helper.BBApplication;

import java.io.Serializable;
import java.util.List;

@Table(name = GatewayMst.TABLE_NAME, id = "_id")
public class GatewayMst extends Model implements Serializable {

    public static final String TABLE_NAME = "GatewayMst";

    public static final String COL_Gateway_MAC_ID = "gatewayMacId";
    public static final String COL_Gateway_ID = "gatewayId";

    @Column(name = COL_Gateway_MAC_ID)
    public long gatewayMacId;

    /**
     * Unique with REPLACE, so saving a row whose gatewayId already exists replaces the existing
     * row.
     */
    @Column(name = COL_Gateway_ID, notNull = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int gatewayId;

    /**
     * Cached current gateway. Filled on the first getGatewayId call and kept until setGatewayMst
     * replaces it or its gateway data is deleted.
     */
    private static GatewayMst gatewayMst;


    public static List<GatewayMst> getAll() {
        return new Select().from(GatewayMst.class).execute();
    }
    public static GatewayMst getByGatewayMacId(long gatewayMacId) {
        return new Select().from(GatewayMst.class).where(COL_Gateway_MAC_ID + "=?", gatewayMacId).executeSingle();
    }
    /**
     * The first call looks up the application's MAC id and adds a gateway with a generated id if
     * none is stored. Later calls reuse the cached row until setGatewayMst or a matching
     * deleteAllDBDataByGatewayMacId resets it.
     */
    public static int getGatewayId() {
        int retGatewayId = 0;
        if(gatewayMst == null) {
            gatewayMst = getByGatewayMacId(BBApplication.get().getGatewayMacId());
            if(gatewayMst == null) {
                gatewayMst = addNewGateway(0, BBApplication.get().getGatewayMacId());
            }
        }

        // The cache is null here only when addNewGateway refused a negative MAC id, and then 0 is
        // returned.
        if(gatewayMst != null)
            retGatewayId = gatewayMst.gatewayId;
        return retGatewayId;
    }

    private static int getNewGatewayId() {
        int retGatewayId = 1;
        // Takes the highest stored id and adds one, e.g. ids 1 and 4 give 5; an empty table gives
        // 1.
        GatewayMst gatewayMst = new Select().from(GatewayMst.class).orderBy(COL_Gateway_ID + " DESC").limit(1).executeSingle();
        if(gatewayMst != null)
            retGatewayId = gatewayMst.gatewayId + 1;

        return retGatewayId;
    }
    public static void deleteAll() {
        new Delete().from(GatewayMst.class).execute();
    }

    public static void deleteById() {
        new Delete().from(GatewayMst.class).where(COL_Gateway_ID + "=?", getGatewayId()).execute();
    }

    /**
     * Deletes dependent data before the gateway row. ActiveSchedule.deleteAll is not limited to
     * this gateway.
     */
    public static void deleteAllDBDataByGatewayMacId(long gatewayMacId) {
        GatewayMst gatewayMst = getByGatewayMacId(gatewayMacId);
        if(gatewayMst != null) {
            int gatewayId = gatewayMst.gatewayId;

            // Delete all stuff related to this GatewayId
            Home.deleteAllByGatewayId(gatewayId);
            Area.deleteAllAreaByGatewayId(gatewayId);

            Devices.deleteAllDevicesByGatewayId(gatewayId);
            BBDevice.deleteBBDevicesByGatewayId(gatewayId);
            Mode.deleteAllModesByGatewayId(gatewayId);
            Schedule.deleteAllScheduleByGatewayId(gatewayId);
            ActiveSchedule.deleteAll();
            BeanbagMaster.resetLUTByGatewayId(gatewayId);

            new Delete().from(GatewayMst.class).where(COL_Gateway_MAC_ID + "=?", gatewayMacId).execute();
            // Clears the cache only when it points at the deleted MAC id, so the next getGatewayId
            // resolves again.
            if(GatewayMst.gatewayMst != null && GatewayMst.gatewayMst.gatewayMacId == gatewayMacId)
                GatewayMst.gatewayMst = null;
        }
    }

    public static GatewayMst addNewGateway(int gatewayId, long gatewayMacId) {
        GatewayMst gatewayMst = null;
        // A negative MAC id returns null and saves nothing. A positive gatewayId is used as given;
        // zero or less means the next free id.
        if(gatewayMacId >= 0) {
            gatewayMst = new GatewayMst();
            gatewayMst.gatewayId = (gatewayId > 0) ? gatewayId : getNewGatewayId();
            gatewayMst.gatewayMacId = gatewayMacId;
            gatewayMst.save();
        }
        return gatewayMst;
    }

    @SuppressWarnings("unused")
    public static void setGatewayMst(GatewayMst gatewayMst) {
        // Replaces the cached gateway directly; passing null makes the next getGatewayId resolve
        // it again.
        GatewayMst.gatewayMst = gatewayMst;
    }
}
