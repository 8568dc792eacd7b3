/*
 * Stores the modes of each gateway as ActiveAndroid rows; the Gson names let the same objects be
 * read from and written to JSON. saveToDB stamps a row with the current gateway id, and every
 * finder filters on that id, so a mode saved under one gateway is never returned while another is
 * current. The delete methods remove a mode's ModeTarget rows before the Mode rows, so no targets
 * are left behind.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mode of the current gateway. Ids 1 to 3 are the baseline modes (Sleep, Away, Relax). Hidden
 * modes (the holiday mode "Holiday_<mac>") are left out of the mode lists. Targets are stored as
 * ModeTarget rows by mode id.
 */
@Table(id = "_id", name = Mode.TABLE_NAME)
public class Mode extends Model implements Serializable {

    public static final String TABLE_NAME = "Mode";
    public static final String COL_MODE_ID = "ModeId";
    public static final String COL_MODE_LABEL = "ModeLabel";
    public static final String COL_MODE_TYPE = "ModeType";
    public static final String COL_MODE_STATUS = "ModeStatus";
    public static final String COL_MODE_COLOR = "ModeColor";
    public static final String COL_DESCRIPTION = "Description";
    public static final String COL_DURATION = "Duration";
    public static final String COL_UPDATED_ON = "LastUpdateTime";
    public static final String COL_GATEWAY_ID = "gatewayId";

    /**
     * getHolidayMode matches this prefix with SQL LIKE and a trailing "%", so any label that
     * starts with it counts.
     */
    private static final String HOLIDAY_MODE_PREFIX = "Holiday_";

    @Column(name = COL_MODE_ID)
    @Expose
    @SerializedName("MI")
    public int modeId;

    @Column(name = COL_MODE_LABEL)
    @Expose
    @SerializedName("ML")
    public String modeLabel;

    @Column(name = COL_MODE_TYPE)
    @Expose
    @SerializedName("MT")
    public int modeType;

    @Column(name = COL_MODE_STATUS)
    @Expose
    @SerializedName("MS")
    public int modeStatus;

    @Column(name = COL_MODE_COLOR)
    @Expose
    @SerializedName("MC")
    public String modeColor;

    @Column(name = COL_DESCRIPTION)
    @Expose
    @SerializedName("DS")
    public String desc;

    /**
     * In minutes.
     */
    @Column(name = COL_DURATION)
    @Expose
    @SerializedName("D")
    public int duration;

    /**
     * Not a column: a deleted mode is never stored.
     */
    @Expose
    @SerializedName("ID")
    public boolean isDeleted;

    @Column(name = COL_UPDATED_ON)
    @Expose
    @SerializedName("LUT")
    public long lastUpdateTime;

    /**
     * This column is not exposed, so JSON never sets it; only saveToDB fills it.
     */
    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    /**
     * This is not a column, and no finder here fills it, so a Mode loaded from the table keeps the
     * empty list from this initializer.
     */
    @Expose
    @SerializedName("T")
    public List<ModeTarget> targets = new ArrayList<>();

    public Mode() {
        super();
    }

    /**
     * The gateway id is taken at save time, not when the object was built. save() inserts when the
     * object has no row id and updates otherwise, so a Mode parsed from JSON is inserted as a new
     * row.
     */
    public synchronized void saveToDB() {
        gatewayId = GatewayMst.getGatewayId();
        save();
    }

    /**
     * Returns null when the current gateway has no mode with this id, and the first row when
     * several match.
     */
    public static Mode getMode(int modeId) {
        return new Select().from(Mode.class)
                .where(COL_MODE_ID + "=?", modeId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();
    }

    /**
     * Matches on both the Hidden type and the label prefix; returns null when no holiday mode
     * exists.
     */
    public static Mode getHolidayMode() {
        return new Select().from(Mode.class)
                .where(COL_MODE_TYPE + "=?", ModeType.Hidden.getValue())
                .where(COL_MODE_LABEL + " LIKE ?", HOLIDAY_MODE_PREFIX + "%")
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();
    }

    public static List<Mode> getModeByName(String modeLabel) {
        return new Select().from(Mode.class)
                .where(COL_MODE_LABEL + "=?", modeLabel)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute();
    }

    /**
     * Matches the label exactly, within the current gateway only.
     */
    public static boolean isModeAvailable(String modeLabel) {
        return getModeByName(modeLabel).size() > 0;
    }

    /**
     * The three lists below are ArrayLists.
     */
    public static List<Mode> getAllModes() {
        // Hidden modes are left out; the rest are sorted by modeId.
        return new Select().from(Mode.class)
                .where(COL_MODE_TYPE + "<>?", ModeType.Hidden.getValue())
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .orderBy(COL_MODE_ID)
                .execute();
    }

    /**
     * The split at modeId 3 partitions getAllModes: for ids 1, 2, 4 and 7, this list gives 1 and
     * 2, and getNonBaselineModeList gives 4 and 7.
     */
    public static List<Mode> getBaselineModeList() {
        return new Select().from(Mode.class)
                .where(COL_MODE_ID + "<=?", 3)
                .where(COL_MODE_TYPE + "<>?", ModeType.Hidden.getValue())
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .orderBy(COL_MODE_ID)
                .execute();
    }

    public static List<Mode> getNonBaselineModeList() {
        return new Select().from(Mode.class)
                .where(COL_MODE_ID + ">?", 3)
                .where(COL_MODE_TYPE + "<>?", ModeType.Hidden.getValue())
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .orderBy(COL_MODE_ID)
                .execute();
    }

    /**
     * Deletes the mode of the current gateway with its targets.
     */
    public static void deleteMode(int modeId) {
        // The id is read once, so both deletes act on the same gateway.
        int gatewayId = GatewayMst.getGatewayId();
        // Targets are deleted first and matched by mode id, so no orphaned ModeTarget rows remain.
        new Delete().from(ModeTarget.class)
                .where(ModeTarget.COL_MODE_ID + "=?", modeId)
                .where(ModeTarget.COL_GATEWAY_ID + "=?", gatewayId)
                .execute();
        new Delete().from(Mode.class)
                .where(COL_MODE_ID + "=?", modeId)
                .where(COL_GATEWAY_ID + "=?", gatewayId)
                .execute();
    }

    public static void deleteAllModesByGatewayId() {
        deleteAllModesByGatewayId(GatewayMst.getGatewayId());
    }

    /**
     * Unlike the other finders, this takes the gateway as an argument, so it can clear a gateway
     * that is not the current one.
     */
    public static void deleteAllModesByGatewayId(int gatewayId) {
        new Delete().from(ModeTarget.class).where(ModeTarget.COL_GATEWAY_ID + "=?", gatewayId).execute();
        new Delete().from(Mode.class).where(COL_GATEWAY_ID + "=?", gatewayId).execute();
    }
}
