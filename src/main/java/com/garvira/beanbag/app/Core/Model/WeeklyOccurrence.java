/*
 * Keeps the repeat pattern of one schedule in ActiveAndroid; only dayOfWeek and everyNWeek go to
 * JSON, as DW and ENW. Lookup and delete filter by schedule id and the current gateway, and
 * saveToDB stamps that gateway first. As a result, rows of other gateways are never read or
 * removed.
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

/**
 * Week days of one schedule, keyed by schedule id and gateway. dayOfWeek is a 7-bit mask with bit 0
 * for Monday up to bit 6 for Sunday, so 31 is Monday to Friday.
 */
@Table(id = "_id", name = "WeeklyOccurrence")
public class WeeklyOccurrence extends Model implements Serializable, Cloneable {

    public static final String COL_SCHEDULE_ID = "ScheduleId";
    public static final String COL_DAY_OF_WEEK = "DayOfWeek";
    public static final String COL_EVERY_N_WEEK = "EveryNWeek";
    public static final String COL_Gateway_ID = "gatewayId";

    @Column(name = COL_SCHEDULE_ID)
    public int scheduleId;

    @Column(name = COL_DAY_OF_WEEK)
    @Expose
    @SerializedName("DW")
    public int dayOfWeek;

    @Column(name = COL_EVERY_N_WEEK)
    @Expose
    @SerializedName("ENW")
    public int everyNWeek;

    @Column(name = COL_Gateway_ID)
    public int gatewayId;

    public WeeklyOccurrence(){
        super();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies field by field, including the fields inherited from Model; the class is
        // Cloneable, so this call does not throw.
        return super.clone();
    }

    /**
     * Returns null when the schedule has no row on this gateway; if several match, only one comes
     * back.
     */
    public static WeeklyOccurrence getByScheduleId(int scheduleId){
        return new Select().from(WeeklyOccurrence.class)
                .where(COL_SCHEDULE_ID + "=?", scheduleId)
                .where(COL_Gateway_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();
    }

    /**
     * Despite its name, it takes a schedule id, not the row id.
     */
    public static void deleteById(int scheduleId){
        new Delete().from(WeeklyOccurrence.class).where(COL_SCHEDULE_ID + "=?", scheduleId).where(COL_Gateway_ID + "=?", GatewayMst.getGatewayId()).execute();
    }

    public synchronized void saveToDB(){
        // The gateway current at save time owns the row.
        gatewayId = GatewayMst.getGatewayId();
        save();
    }
}
