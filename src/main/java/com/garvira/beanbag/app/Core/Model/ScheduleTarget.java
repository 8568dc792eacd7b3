/*
 * Stores the targets of a schedule through ActiveAndroid, scoped to the current gateway.
 * getByScheduleId and deleteByScheduleId filter by schedule id and by GatewayMst.getGatewayId().
 * saveToDB stamps that gateway id just before saving, so saved rows match those filters. Gson
 * sends only the exposed fields SI, HI, OI and P; scheduleId, parameters and gatewayId stay on the
 * device.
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
import java.util.List;

/**
 * What a schedule switches: service SI, handler HI, object OI (the mode id) and parameters P,
 * where index 2 is the mode setting. The array travels as JSON; the table keeps its JSON text in
 * parameters, and a row read back has no array.
 */
@Table(id = "_id", name = "ScheduleTarget")
public class ScheduleTarget extends Model implements Serializable {

    /**
     * Each constant names both a table column and the where clauses that filter on it, so changing
     * one changes both together.
     */
    public static final String COL_SCHEDULE_ID = "ScheduleId";
    public static final String COL_SERVICE_ID = "ServiceId";
    public static final String COL_HANDLER_ID = "HandlerId";
    public static final String COL_OBJECT_ID = "ObjectId";
    public static final String COL_PARAMETERS = "Parameters";
    public static final String COL_Gateway_ID = "gatewayId";

    /**
     * Not exposed to JSON, so it must be set here before saveToDB, or getByScheduleId will not
     * find the row under its schedule.
     */
    @Column(name = COL_SCHEDULE_ID)
    private int scheduleId;

    @Column(name = COL_SERVICE_ID)
    @Expose
    @SerializedName("SI")
    private int serviceId;

    @Column(name = COL_HANDLER_ID)
    @Expose
    @SerializedName("HI")
    private int handlerId;

    @Column(name = COL_OBJECT_ID)
    @Expose
    @SerializedName("OI")
    private int objectId;

    /**
     * Has no column, so it exists only in memory and in JSON.
     */
    @Expose
    @SerializedName("P")
    private Object[] parameterArray;

    @Column(name = COL_PARAMETERS)
    public String parameters;

    @Column(name = COL_Gateway_ID)
    public int gatewayId;

    public ScheduleTarget(){
        super();
    }

    /**
     * Example: ScheduleTarget(3, 1) gives OI 3 and P [0, 0, 1], while serviceId and handlerId stay
     * 0.
     */
    public ScheduleTarget(int modeId, int setting){
        super();
        objectId = modeId;
        parameterArray = new Object[]{0, 0, setting};
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(int handlerId) {
        this.handlerId = handlerId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns the same array the target holds, not the parameters string, so changes to its
     * entries show in this target.
     */
    public Object[] getParameters() {
        return parameterArray;
    }

    public void setParameters(Object[] parameters) {
        this.parameterArray = parameters;
    }

    public static List<ScheduleTarget> getByScheduleId(int scheduleId){
        return new Select().from(ScheduleTarget.class)
                .where(COL_SCHEDULE_ID + "=?", scheduleId)
                .where(COL_Gateway_ID + "=?", GatewayMst.getGatewayId())
                .execute();
    }

    /**
     * Rows with the same schedule id under another gateway are kept.
     */
    public static void deleteByScheduleId(int scheduleId){
        new Delete().from(ScheduleTarget.class).where(COL_SCHEDULE_ID + "=?", scheduleId).where(COL_Gateway_ID + "=?", GatewayMst.getGatewayId()).execute();
    }

    /**
     * The gateway is read at save time, so a target belongs to whichever gateway is current when
     * it is saved, not when it was built.
     */
    public synchronized void saveToDB(){
        gatewayId = GatewayMst.getGatewayId();
        save();
    }
}
