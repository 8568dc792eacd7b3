/*
 * Stores one gateway installation per row. The gateway fields and the rest of the installation are
 * flattened into columns, and the home is saved as a JSON string. Rows are built from an
 * InstallationInfoDTO plus a sync flag, queried or deleted by that flag, and turned back into
 * InstallationDTOs by re-parsing the stored home JSON. A syncStatus of 0 marks rows still to be
 * sent and 1 marks rows already synced; most of the static queries and deletes filter on it.
 */
package com.garvira.beanbag.app.User.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.User.ViewModel.InstallationDTO;
import com.garvira.beanbag.app.User.ViewModel.InstallationInfoDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = GatewayInfo.TABLE_NAME, id = "_id")
public class GatewayInfo extends Model implements Serializable {
    public static final String TABLE_NAME = "GatewayInfo";
    private static final String COL_RECORD_ID = "RecordId";
    private static final String COL_GW_MAC_ID = "GatewayMacId";
    private static final String COL_GW_SR_NO = "GatewaySerialNumber";
    private static final String COL_INSTALLATION_START = "InstallationStartTime";
    private static final String COL_INSTALLATION_END = "InstallationEndTime";
    private static final String COL_HOME_NAME = "HomeName";
    private static final String COL_STATUS_CODE ="StatusCode";
    private static final String COL_KIT_ID = "KitID";
    private static final String COL_TEMPLATE_ID = "TemplateID";
    private static final String COL_ACTION_ID = "ActionId";
    private static final String COL_SYNC_STATUS = "SyncStatus";

    @Column(name = COL_RECORD_ID)
    private long recordId;

    @Expose
    @SerializedName("GMI")
    @Column(name = COL_GW_MAC_ID)
    private long gatewayMacId;

    @SerializedName("GSN")
    @Expose
    @Column(name = COL_GW_SR_NO)
    private String gatewaySerialNumber;

    @Expose
    @SerializedName("IST")
    @Column(name = COL_INSTALLATION_START)
    private long installationStartTime;

    @Expose
    @SerializedName("IET")
    @Column(name = COL_INSTALLATION_END)
    private long installationEndTime;

    /**
     * The HomeName column holds the whole Home object as JSON. The constructor writes it and
     * getInstallationDTO reads it back.
     */
    @Column(name = COL_HOME_NAME)
    private String homeDTOJson;

    /**
     * Defaults to 1 for rows built without an InstallationDTO; getAllNotSyncedNotDeleted selects
     * only rows with 0.
     */
    @Column(name = COL_STATUS_CODE)
    private int statusCode = 1;

    //0:- Not synced with server, 1:- Synced with server
    @Column(name = COL_SYNC_STATUS)
    private int syncStatus = 0;

    @Column(name = COL_KIT_ID)
    private int kitId;

    @Column(name = COL_TEMPLATE_ID)
    private int templateId;

    @Column(name = COL_ACTION_ID)
    private int actionId;

    public GatewayInfo() {
    }

    /**
     * The record id is always copied. The gateway fields are copied only when the nested
     * GatewayInfo exists, and the home and codes only when an InstallationDTO exists; otherwise
     * they keep their defaults (statusCode 1, the others 0 or null). syncStatus is set last, from
     * the argument.
     */
    public GatewayInfo(InstallationInfoDTO infoDTO, int syncStatus) {
        this.recordId = infoDTO.getRecordId();

        InstallationDTO installationDTO = infoDTO.getInstallationDTO();
        if (installationDTO != null) {
            GatewayInfo gatewayInfo = installationDTO.getGatewayInfo();
            if (gatewayInfo != null) {
                this.gatewayMacId = gatewayInfo.getGatewayMacId();
                this.gatewaySerialNumber = gatewayInfo.getGatewaySerialNumber();
                this.installationStartTime = gatewayInfo.getInstallationStartTime();
                this.installationEndTime = gatewayInfo.getInstallationEndTime();
            }

            // If getHomeDTO returns null, Gson writes the text "null". getInstallationDTO parses
            // that back to null, so the row is left out of the DTO list.
            this.homeDTOJson = StringUtility.getGson().toJson(installationDTO.getHomeDTO());
            this.statusCode = installationDTO.getStatusCode();
            this.kitId = installationDTO.getKitId();
            this.templateId = installationDTO.getTemplateId();
            this.actionId = installationDTO.getActionId();
        }

        this.syncStatus = syncStatus;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getGatewayMacId() {
        return gatewayMacId;
    }

    public void setGatewayMacId(long gatewayMacId) {
        this.gatewayMacId = gatewayMacId;
    }

    public String getGatewaySerialNumber() {
        return gatewaySerialNumber;
    }

    public void setGatewaySerialNumber(String gatewaySerialNumber) {
        this.gatewaySerialNumber = gatewaySerialNumber;
    }

    public long getInstallationStartTime() {
        return installationStartTime;
    }

    public void setInstallationStartTime(long installationStartTime) {
        this.installationStartTime = installationStartTime;
    }

    public long getInstallationEndTime() {
        return installationEndTime;
    }

    public void setInstallationEndTime(long installationEndTime) {
        this.installationEndTime = installationEndTime;
    }

    public String getHomeDTOJson() {
        return homeDTOJson;
    }

    public void setHomeDTOJson(String homeDTOJson) {
        this.homeDTOJson = homeDTOJson;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getKitId() {
        return kitId;
    }

    public void setKitId(int kitId) {
        this.kitId = kitId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }


    /**
     * Every row still waiting to be synced, whatever its status code.
     */
    public static List<GatewayInfo> getAllNotSynced() {
        return new Select().from(GatewayInfo.class).where(COL_SYNC_STATUS + "=?", 0).execute();
    }

    public static List<GatewayInfo> getAllNotSyncedNotDeleted() {
        // Both conditions must hold: the row is unsynced and its status code is 0.
        return new Select().from(GatewayInfo.class).where(COL_SYNC_STATUS + "=?", 0).where(COL_STATUS_CODE+"=?",0).execute();
    }

    /**
     * Converts each unsynced row to an InstallationDTO and drops rows whose home JSON parses to
     * null. No unsynced rows gives an empty list.
     */
    public static List<InstallationDTO> getNotSyncedInstallationDTOs() {
        InstallationDTO installationDTO;
        List<GatewayInfo> gatewayInfos = getAllNotSynced();
        List<InstallationDTO> installationDTOs = new ArrayList<InstallationDTO>();

        for (GatewayInfo gatewayInfo : gatewayInfos) {
            installationDTO = gatewayInfo.getInstallationDTO();
            if (installationDTO != null) {
                installationDTOs.add(installationDTO);
            }
        }
        return installationDTOs;
    }

    public static List<GatewayInfo> getAllSynced() {
        return new Select().from(GatewayInfo.class).where(COL_SYNC_STATUS + "=?", 1).execute();
    }

    public static void removeAll() {
        new Delete().from(GatewayInfo.class).execute();
    }

    public static void removeAllNotSynced() {
        new Delete().from(GatewayInfo.class).where(COL_SYNC_STATUS + "=?", 0).execute();
    }

    /**
     * Deletes only a synced row with the given record id; an unsynced row with the same id stays.
     */
    public static void removeSyncedByRecordId(long id) {
        new Delete().from(GatewayInfo.class).where(COL_SYNC_STATUS + "=?", 1).where(COL_RECORD_ID + "=?", id).execute();
    }

    public static void removeAllSynced() {
        new Delete().from(GatewayInfo.class).where(COL_SYNC_STATUS + "=?", 1).execute();
    }

    /**
     * Synchronized on this instance only, so it serialises saves of the same object but not saves
     * of different rows.
     */
    public synchronized void saveToDB() {
        this.save();
    }

    /**
     * Rebuilds the installation from the stored columns and passes this row as its gateway.
     * Returns null when homeDTOJson is null or parses to null.
     */
    private InstallationDTO getInstallationDTO() {
        InstallationDTO installationDTO = null;
        Home homeDTO = StringUtility.getGson().fromJson(homeDTOJson, Home.class);
        if (homeDTO != null) {
            installationDTO = new InstallationDTO(this, homeDTO, statusCode, kitId, templateId, actionId);
        }
        return installationDTO;
    }
}
