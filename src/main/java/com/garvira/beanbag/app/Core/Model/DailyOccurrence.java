/*
 * Stores the every-N-days repeat setting for a schedule, with one row per schedule id and gateway.
 * Only everyNDay comes from JSON, so the caller must set scheduleId before calling saveToDB.
 * saveToDB stamps the current gateway id, and lookup and delete both filter on that gateway.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Table(id = "_id", name = "DailyOccurrence")
public class DailyOccurrence extends Model implements Serializable {

    public static final String COL_SCHEDULE_ID = "ScheduleId";
    public static final String COL_EVERY_N_DAY = "EveryNDay";
    public static final String COL_Gateway_ID = "gatewayId";

    /**
     * Not exposed to Gson, so it must be assigned in code.
     */
    @Column(name = COL_SCHEDULE_ID)
    public int scheduleId;

    @Column(name = COL_EVERY_N_DAY)
    @Expose
    @SerializedName("END")
    public int everyNDay;

    @Column(name = COL_Gateway_ID)
    public int gatewayId;

    public DailyOccurrence(){
        super();
    }

    public static DailyOccurrence getByScheduleId(int scheduleId){
        return new Select().from(DailyOccurrence.class)
                .where(COL_SCHEDULE_ID + "=?", scheduleId)
                .where(COL_Gateway_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();
    }

    /**
     * Removes only the current gateway's row for this schedule.
     */
    public static void deleteById(int scheduleId){
        new Delete().from(DailyOccurrence.class).where(COL_SCHEDULE_ID + "=?", scheduleId).where(COL_Gateway_ID + "=?", GatewayMst.getGatewayId()).execute();
    }

    public synchronized void saveToDB(){
        gatewayId = GatewayMst.getGatewayId();
        save();
    }
}
