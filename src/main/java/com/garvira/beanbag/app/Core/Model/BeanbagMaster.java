/*
 * Keeps one last-update timestamp per service id and gateway in the BeanbagMaster table. getLUT
 * reads the timestamp for the current gateway and returns 0 when there is none. updateLUT inserts
 * the row or updates the existing one. getLastUpdateTimeStamp takes the largest timestamp across
 * all of the gateway's services, and the reset methods delete rows for every gateway or for a
 * single one.
 */
package com.garvira.beanbag.app.Core.Model;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;

@Table(id = "_id", name = "BeanbagMaster")
public class BeanbagMaster extends Model implements Serializable {

    public static final String TABLE_NAME = "BeanbagMaster";
    public static final String COL_SERVICE_ID = "ServiceId";
    public static final String COL_TIME = "TIME";
    private static final String COL_GATEWAY_ID = "gatewayId";

    @Column(name = COL_SERVICE_ID)
    public int serviceId;

    @Column(name = COL_TIME)
    public long timeStamp;

    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    public BeanbagMaster(){
        super();
    }

    /**
     * Returns the first row matching both service and gateway.
     */
    private static BeanbagMaster getByServiceId(int serviceId, int gatewayId){
        return new Select().from(BeanbagMaster.class)
                .where(COL_SERVICE_ID + "=?", serviceId)
                .where(COL_GATEWAY_ID + "=?", gatewayId)
                .executeSingle();
    }

    public static long getLUT(int serviceId)
    {
        BeanbagMaster objBeanbagMaster = getByServiceId(serviceId, GatewayMst.getGatewayId());
        if(objBeanbagMaster != null){
            return objBeanbagMaster.timeStamp;
        }

        return 0;
    }

    /**
     * Reuses the existing row when one is found, so repeated updates keep a single row per service
     * and gateway.
     */
    public static void updateLUT(int serviceId, long timeStamp){
        int gatewayId = GatewayMst.getGatewayId();
        BeanbagMaster objBbtimestamp = getByServiceId(serviceId, gatewayId);
        if (objBbtimestamp == null) {
            objBbtimestamp = new BeanbagMaster();
            objBbtimestamp.gatewayId = gatewayId;
            objBbtimestamp.serviceId = serviceId;
        }
        objBbtimestamp.timeStamp = timeStamp;
        objBbtimestamp.save();
    }

    /**
     * Deletes the timestamps of every gateway, not just the current one.
     */
    public static void resetLUT(){
        new Delete().from(BeanbagMaster.class).execute();
    }

    public static void resetLUTByGatewayId(){
        resetLUTByGatewayId(GatewayMst.getGatewayId());
    }

    public static void resetLUTByGatewayId(int gatewayId){
        new Delete().from(BeanbagMaster.class).where(COL_GATEWAY_ID + "=?", gatewayId).execute();
    }

    public static long getLastUpdateTimeStamp(){

        long value = 0;

        // The gateway id is concatenated into the SQL, and max() collapses the rows into one, so
        // the loop reads at most one value.
        String query = "select max(" + COL_TIME + ") as LUT from " +
                TABLE_NAME + " where " + COL_GATEWAY_ID + " = " + GatewayMst.getGatewayId();

        Cursor cache = Cache.openDatabase().rawQuery(query, null);

        if (cache != null){
            while (cache.moveToNext()){
                value = cache.getLong(0);
            }
        }

        cache.close();
        return value;
    }
}
