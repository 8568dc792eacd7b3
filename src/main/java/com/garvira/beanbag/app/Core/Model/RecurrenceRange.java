/*
 * Stores one date range per schedule in its own table, scoped to the current gateway. scheduleId
 * and gatewayId are not exposed, so the caller copies the schedule id in and saveToDB stamps the
 * gateway before saving. getByScheduleId and deleteById both filter on the current gateway.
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
 * Date range of one schedule, keyed by schedule id and gateway. Dates are in seconds; startDate is
 * the midnight of the first day.
 */
@Table(id = "_id", name = "RecurrenceRange")
public class RecurrenceRange extends Model implements Serializable {

    public static final String COL_SCHEDULE_ID = "ScheduleId";
    public static final String COL_OCCURRENCE = "Occurrence";
    public static final String COL_START_DATE = "StartDate";
    public static final String COL_END_DATE = "EndDate";
    public static final String COL_Gateway_ID = "gatewayId";

    /**
     * This is not sent in JSON; it links the row to its schedule and must be set before saving.
     */
    @Column(name = COL_SCHEDULE_ID)
    public int scheduleId;

    @Column(name = COL_OCCURRENCE)
    @Expose
    @SerializedName("O")
    public int occurrence;

    @Column(name = COL_START_DATE)
    @Expose
    @SerializedName("SD")
    public long startDate;

    @Column(name = COL_END_DATE)
    @Expose
    @SerializedName("ED")
    public long endDate;

    @Column(name = COL_Gateway_ID)
    public int gatewayId;

    public RecurrenceRange(){
        super();
    }

    /**
     * Returns null when the schedule has no range under the current gateway.
     */
    public static RecurrenceRange getByScheduleId(int scheduleId){
        return new Select().from(RecurrenceRange.class)
                .where(COL_SCHEDULE_ID + "=?", scheduleId)
                .where(COL_Gateway_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();
    }

    /**
     * This only removes the range row; the schedule row itself is left as it is.
     */
    public static void deleteById(int scheduleId){
        new Delete().from(RecurrenceRange.class).where(COL_SCHEDULE_ID + "=?", scheduleId).where(COL_Gateway_ID + "=?", GatewayMst.getGatewayId()).execute();
    }

    public synchronized void saveToDB(){
        gatewayId = GatewayMst.getGatewayId();
        save();
    }
}
