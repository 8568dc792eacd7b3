package com.garvira.beanbag.app.Gateway.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.androidsdk.common.MaxLUTID;
import com.garvira.beanbag.app.Core.Model.BeanbagMaster;
import com.garvira.beanbag.app.Core.Model.GatewayMst;

import java.io.Serializable;

/**
 * It represents local DTO, which contains information of the Gas Safety Mode and Gas Safety status of System Dashboard
 */
@Table(name = GasSafetyStatusDTO.TABLE_NAME, id = "_id")
public class GasSafetyStatusDTO extends Model implements Serializable {


    public static final String TABLE_NAME = "GasSafetyStatusDTO";
    public static final String COL_GATEWAY_ID = "GatewayId";
    public static final String COL_GAS_SAFETY_DUE_DATE = "DueDateDisplayDate";
    public static final String COL_GAS_SAFETY_EXPIRY_DATE = "ExpiryDate";
    public static final String COL_GAS_SAFETY_MODE = "GasSafetyMode";
    public static final String COL_GAS_SAFETY_MODE_LUT = "ModeLastUpdateTime";
    public static final String COL_GAS_SAFETY_STATUS = "GasSafetyStatus";
    public static final String COL_GAS_SAFETY_STATUS_LUT = "StatusLastUpdateTime";

    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    @Expose
    @Column(name = COL_GAS_SAFETY_MODE)
    @SerializedName ("M")
    public int gasSafetyMode;

    /**
     * Primitive longs cannot be null, so notNull is always met. A value missing from the payload
     * is stored as 0.
     */
    @Expose
    @Column(name = COL_GAS_SAFETY_MODE_LUT, notNull = true)
    @SerializedName ("MLUT")
    public long modeLastUpdateTime;


    @Expose
    @Column(name = COL_GAS_SAFETY_STATUS, notNull = true)
    @SerializedName ("S")
    public int gasSafetyStatus;

    @Expose
    @Column(name = COL_GAS_SAFETY_STATUS_LUT,
            notNull = true,
            onDelete = Column.ForeignKeyAction.CASCADE,
            onUpdate = Column.ForeignKeyAction.CASCADE)
    @SerializedName ("SLUT")
    public long statusLastUpdateTime;

    @Expose
    @Column(name = COL_GAS_SAFETY_DUE_DATE)
    @SerializedName ("DDDD")
    public long dueDateDisplayDate;

    @Expose
    @Column(name = COL_GAS_SAFETY_EXPIRY_DATE)
    @SerializedName ("ED")
    public long expiryDate;


    /**
     * Save GasSafetyStatusDTO to local DB.
     */
    synchronized public void saveToDB() {
        // The old row for this gateway is deleted first, so each gateway keeps at most one row.
        // That lets getGasSafetyStatus rely on executeSingle.
        deleteGasSafetyStatus();
        // The gateway id is stamped just before save(), so the row is filed under whichever
        // gateway is current at that moment.
        gatewayId = GatewayMst.getGatewayId();
        save();
    }

    /**
     * Fetch the Gas Safety Status from local DB
     *
     * @return GasSafetyStatusDTO object
     */
    public static GasSafetyStatusDTO getGasSafetyStatus() {
        // Returns null when the current gateway has no stored row. Callers must handle that case.
        return new Select().from(GasSafetyStatusDTO.class)
                .where(COL_GATEWAY_ID + " = ?", GatewayMst.getGatewayId())
                .executeSingle();
    }


    /**
     * It deletes the Gas Safety status related informations from local DB for all gateways.
     */
    public static void clearAll() {
        // Unlike deleteGasSafetyStatus, this ignores the gateway id and leaves both LUT entries
        // unchanged.
        new Delete().from(GasSafetyStatusDTO.class).execute();
    }

    /**
     * It deletes the Gas Safety status related informations from local DB for current gateway id.
     * Also, updates the Gas Safety mode and status Look Up Table (LUT) to zero.
     */
    public static void deleteGasSafetyStatusWithUpdateLUT() {
        // The row holds both mode and status, so after it is removed both LUT entries are set back
        // to 0 together.
        deleteGasSafetyStatus();
        BeanbagMaster.updateLUT(MaxLUTID.GasSafetyMode.getValue(), 0L);
        BeanbagMaster.updateLUT(MaxLUTID.GasSafetyStatus.getValue(), 0L);
    }

    /**
     * It deletes the Gas Safety status related informations from local DB for current gateway id.
     */
    public static void deleteGasSafetyStatus() {
        new Delete().from(GasSafetyStatusDTO.class)
                .where(COL_GATEWAY_ID + " = ?", GatewayMst.getGatewayId())
                .execute();
    }
}
