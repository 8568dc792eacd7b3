package com.garvira.beanbag.app.Gateway.Controller;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.MaxLUTID;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.HandlerIdArea;
import com.garvira.beanbag.app.Core.Business.HandlerIdBBServer;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HandlerIdRule;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.BeanbagMaster;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Gateway.Model.GasSafetyStatusDTO;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.Installation.Controller.GatewayDetailsController;
import com.garvira.beanbag.app.Installation.Controller.TimeZoneController;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the dashboard's staged sync: max LUTs, then owner, time zone, home and areas, then physical
 * devices. Each result is reported to DashboardViewModel under a key.
 */
public class DashboardController extends BaseController {
    private static final String LOG_TAG;
    private DashboardViewModel dashboardViewModel = new DashboardViewModel();

    /**
     * Keys are MaxLUTID values as strings, filled from the server reply. It is empty until a reply
     * for the current gateway is accepted.
     */
    HashMap<String, Long> maxLUTMap = new HashMap<>();

    /**
     * Each flag marks one sync step done. Once set, that step returns at once, so a repeated run
     * resumes at the first unfinished step. Nothing here clears them.
     */
    private boolean timeZoneReceived = false;
    private boolean maxLastUpdatedTimeStampReceived = false;
    private boolean gasSafetyStatusReceived = false;
    private boolean ownerReceived = false;
    private boolean homeReceived = false;
    private boolean areaReceived = false;
    private boolean physicalDevicesReceived = false;


    /**
     * Keys passed to dataProvider.subscribe and dashboardViewModel.setData.
     */
    public static String onScheduleSyncToDeviceSuccessSubscriptionKey;
    public static String onNotificationFeedChangedKey;
    public static String onInvitationCountChanged;
    public static String onSetTimeZoneSubscriptionKey;
    public static String onSetHomeSubscriptionKey;
    public static String onAddAreaSubscriptionKey;
    public static String onPhysicalDeviceAddedSubscriptionKey;
    public static String onSynchronisationFailed;

    /**
     * Outcome of the sync checks. Callers stop on SYNCING_NOT_POSSIBLE and skip the fetch on
     * SYNCING_NOT_REQUIRED.
     */
    public enum SyncingStatus {
        SYNCING_NOT_POSSIBLE,
        SYNCING_POSSIBLE,
        SYNCING_NOT_REQUIRED,
        SYNCING_REQUIRED
    }


    /**
     * Handles device-schedule sync notifications pushed for a gateway.
     */
    public void setOnScheduleSyncToDeviceSuccessSubscription() {
        BBApplication.dataProvider.subscribe(onScheduleSyncToDeviceSuccessSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object responseDTO) {
                try {
                    JSONArray devices = new JSONArray(responseDTO.toString());

                    BBDevice bbDevice;
                    ServiceHeaderDTO.ServiceType deviceType;
                    String deviceName;
                    for (int i = 0; i < devices.length(); i++) {
                        int deviceId = devices.getInt(i);

                        // Ids of zero or below, and notifications for a gateway other than the
                        // current one, are skipped.
                        if (deviceId > 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                            bbDevice = BBDevice.getById(deviceId);
                            if (bbDevice != null) {
                                deviceType = ServiceHeaderDTO.ServiceType.getServiceTypeFromValue(bbDevice.deviceTypeId);
                                deviceName = BBDevice.getById(deviceId).deviceName;
                                switch (deviceType) {
                                    case Thermostat:
                                        mContext.getString(R.string.heating_tab);
                                        break;
                                    case HotWater:
                                        mContext.getString(R.string.hot_water_tab);
                                        break;
                                    case Light:
                                        mContext.getString(R.string.light_tab);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // The feed change is signalled after any valid JSON array, even when no id
                    // matched. A payload that is not a JSON array only prints the stack trace.
                    if (null != dashboardViewModel)
                        dashboardViewModel.setData(DashboardController.onNotificationFeedChangedKey, CallStatus.Success);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes the pending invitation count and signals the view before and after the request.
     */
    public void getInvitationsReceived() {
        if (!StringUtility.isConnectingToInternet(mContext)) {
            return;
        }
        // -1 marks the count as unknown while the request runs. If offline, the method returns
        // before this and the count is left as is. A failure leaves it at -1.
        BBApplication.pendingInvitationCount = -1;
        if (null != dashboardViewModel)
            dashboardViewModel.setData(DashboardController.onInvitationCountChanged, CallStatus.Success);

        new GatewayUserController(mContext, mSessionExpireCallback).getInvitationsReceived(new IActionCallback() {
            @Override
            public void onSuccess(Object response) {
                List invitationResponseDTOList = (List) response;
                if (invitationResponseDTOList != null) {
                    BBApplication.pendingInvitationCount = invitationResponseDTOList.size();
                } else {
                    // A null list counts as no invitations.
                    BBApplication.pendingInvitationCount = 0;
                }
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onInvitationCountChanged, CallStatus.Success);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    private synchronized void getGatewayTimeZone() {
        if (timeZoneReceived)
            return;

        if (isSyncingPossible() == SyncingStatus.SYNCING_NOT_POSSIBLE) {
            return;
        }

        // SYNCING_REQUIRED and SYNCING_POSSIBLE both fall through to the fetch.
        switch (isSyncingRequired(MaxLUTID.TimeManagement, false)) {
            case SYNCING_NOT_POSSIBLE:
                return;
            case SYNCING_NOT_REQUIRED:
                // Skipping the fetch still moves on to home and areas so the chain continues.
                timeZoneReceived = true;

                getHome();
                getAllArea();
                return;
        }

        TimeZoneController.getInstance().getGatewayTimeZone(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object result) {
                timeZoneReceived = true;
                // The time management LUT is saved only after the zone arrives, so a failed fetch
                // keeps the old LUT and the next pass asks again.
                if (maxLUTMap.containsKey(MaxLUTID.TimeManagement.getValue().toString()))
                    BeanbagMaster.updateLUT(MaxLUTID.TimeManagement.getValue(), maxLUTMap.get(MaxLUTID.TimeManagement.getValue().toString()));

                String gatewayTimeZoneId = result.toString();

                if (gatewayId == BBApplication.get().getGatewayMacId() && BBApplication.getCurrentGateway() != null && !TextUtils.isEmpty(gatewayTimeZoneId)) {
                    // The zone is written and schedules refreshed only when it changed. The view
                    // is notified only then as well.
                    if (!(BBApplication.getCurrentGateway().timeZoneId.equals(gatewayTimeZoneId))) {
                        BBApplication.getCurrentGateway().timeZoneId = gatewayTimeZoneId;
                        BBApplication.getCurrentGateway().saveToDB();

                        ActiveSchedule.refreshTimeLeftForAllActiveSchedules();

                        if (null != dashboardViewModel)
                            dashboardViewModel.setData(DashboardController.onSetTimeZoneSubscriptionKey, CallStatus.Success);
                    }
                }

                // Home and areas are requested even when the reply belonged to another gateway.
                getHome();
                getAllArea();

            }

            @Override
            public void onFailure(long gatewayId, int errorCode, String errorMessage, JSONObject requestBody) {
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onSynchronisationFailed, CallStatus.Success);
            }

        });
    }

    private synchronized void getAllMaxLastUpdatedTimeStamp() {
        if (maxLastUpdatedTimeStampReceived)
            return;

        // The map is cleared before the sync-possible check so a failed attempt leaves no
        // timestamps from an earlier pass.
        maxLUTMap.clear();

        if (isSyncingPossible() == SyncingStatus.SYNCING_NOT_POSSIBLE) {
            return;
        }

        Object[] parameters = new Object[]{};
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdBBServer.GetAllMaxLastUpdatedTimeStamp.getValue(), ServiceHeaderDTO.ServiceType.BBServer, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(header, parameters, new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object result) {

                // With no current gateway the step stays unfinished and the chain stops here.
                if (BBApplication.getCurrentGateway() == null)
                    return;

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(gson.toJson(result));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A reply for a gateway other than the current one is not stored and does not mark
                // the step done.
                if (jsonObject != null && gatewayId == BBApplication.get().getGatewayMacId()) {
                    maxLastUpdatedTimeStampReceived = true;
                    maxLUTMap.clear();
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        try {
                            maxLUTMap.put(key, jsonObject.getLong(key));

                        } catch (JSONException e) {
                            // A value that is not a number is stored as 0 so the key still counts
                            // as present.
                            maxLUTMap.put(key, 0L);
                        }
                    }

                }
                // These run even when the reply was rejected or unparsable; the maps is then empty
                // and the owner check does nothing. The owner check runs before the time zone
                // chain so any LUT reset happens before later steps read stored LUTs.
                updateOwnerLUT();
                getGatewayTimeZone();
            }

            @Override
            public void onFailure(long gatewayId, int errorCode, String errorMessage, JSONObject requestBody) {
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onSynchronisationFailed, CallStatus.Success);
            }
        });
    }
    private synchronized void getGasSafetyStatus() {
        if (gasSafetyStatusReceived)
            return;

        SyncingStatus syncingPossibleFlag = isSyncingPossible();
        boolean isSyncingGasSafetyStatusRequired;
        boolean isSyncingGasModeRequired = false;

        switch (isSyncingRequiredForOptionalLUT(MaxLUTID.GasSafetyStatus, false)) {
            case SYNCING_REQUIRED:
                isSyncingGasSafetyStatusRequired = true;
                break;
            default:
                isSyncingGasSafetyStatusRequired = false;
        }

        // The mode LUT is checked only when the status needs no sync. Either one triggers the
        // fetch of the gas safety values.
        if (!isSyncingGasSafetyStatusRequired) {
            switch (isSyncingRequiredForOptionalLUT(MaxLUTID.GasSafetyMode, false)) {
                case SYNCING_REQUIRED:
                    isSyncingGasModeRequired = true;
                    break;
                default:
                    isSyncingGasModeRequired = false;
            }
        }

        if (isSyncingGasSafetyStatusRequired || isSyncingGasModeRequired) {
            getGasSafetyValues();
        } else {
            // The step counts as done only when neither LUT needs a sync.
            gasSafetyStatusReceived = true;
            markSyncCompletion(false, BBApplication.get().getGatewayMacId());
        }

    }

    private void getGasSafetyValues() {
        Object[] parameters = new Object[]{};
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdRule.GetGasSafetyStatus.getValue(), ServiceHeaderDTO.ServiceType.Rule, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(header, parameters, new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object result) {
                saveGasSafetyStatus(gatewayId, result, true);
            }

            @Override
            public void onFailure(long gatewayId, int errorCode, String errorMessage, JSONObject requestBody) {

            }
        });
    }

    // An optional service missing from a non-empty max LUT map is treated as unavailable and its local data is removed.
    private SyncingStatus isSyncingRequiredForOptionalLUT(MaxLUTID lutID, boolean compareTimeStamp) {
        if (maxLUTMap.containsKey(lutID.getValue().toString())) {
            return isSyncingRequired(lutID, BeanbagMaster.getLUT(lutID.getValue()), false);
        } else if (maxLUTMap.size() > 0) {
            removeDataDueToServiceUnavailability(lutID);
        }
        return (SyncingStatus.SYNCING_NOT_REQUIRED);
    }

    private void removeDataDueToServiceUnavailability(MaxLUTID lutID) {
        switch (lutID) {
            case GasSafetyStatus:
            case GasSafetyMode:
                if (GasSafetyStatusDTO.getGasSafetyStatus() != null) {
                    BBLogger.debug(LOG_TAG, "Gas safety status >> " + lutID.name() + " deleted");
                    GasSafetyStatusDTO.deleteGasSafetyStatusWithUpdateLUT();
                }
                break;
        }
    }

    private synchronized void updateOwnerLUT() {

        if (ownerReceived)
            return;

        long ownerLUT = BeanbagMaster.getLUT(MaxLUTID.Owner.getValue());
        // Only SYNCING_REQUIRED sets ownerReceived. Any other outcome leaves it unset, so the next
        // pass checks again.
        if (maxLUTMap.containsKey(MaxLUTID.Owner.getValue().toString())) {
            switch (isSyncingRequired(MaxLUTID.Owner, ownerLUT, false)) {
                case SYNCING_NOT_POSSIBLE:
                    return;
                case SYNCING_REQUIRED:
                    ownerReceived = true;

                    // The reset comes first and the owner LUT is written after it, so the new
                    // owner value is not wiped. Later steps then compare against the reset LUTs
                    // and fetch their data again.
                    BeanbagMaster.resetLUTByGatewayId(GatewayMst.getGatewayId());
                    BeanbagMaster.updateLUT(MaxLUTID.Owner.getValue(), maxLUTMap.get(MaxLUTID.Owner.getValue().toString()));

                    removeOptionalLUTDataIfRequired();
                    break;
            }
        }
    }

    /**
     * Passing GasSafetyStatus is enough because GasSafetyMode takes the same branch.
     */
    private void removeOptionalLUTDataIfRequired() {
        removeDataDueToServiceUnavailability(MaxLUTID.GasSafetyStatus);
    }

    private synchronized void getHome() {

        if (homeReceived)
            return;

        if (isSyncingPossible() == SyncingStatus.SYNCING_NOT_POSSIBLE) {
            return;
        }

        if (SyncingStatus.SYNCING_NOT_REQUIRED == isSyncingRequired(MaxLUTID.Area, true)) {
            homeReceived = true;
            return;
        }

        GatewayDetailsController.getInstance(mContext, mSessionExpireCallback).getHome(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object result) {

                if (BBApplication.getCurrentGateway() == null)
                    return;

                Home home = gson.fromJson(gson.toJson(result), Home.class);
                if (home != null) {
                    if (gatewayId == BBApplication.get().getGatewayMacId()) {
                        homeReceived = true;
                        // Stored homes are removed before saving, so only the latest home is kept.
                        Home.deleteAllByGatewayId();
                        home.saveToDB();
                        if (gatewayId == BBApplication.get().getGatewayMacId()) {
                            if (BBApplication.getCurrentGateway() != null) {
                                // An empty or different system name takes the home name, is saved,
                                // and is passed to UpdateHomeDetailController.
                                if (TextUtils.isEmpty(BBApplication.getCurrentGateway().systemName) || !BBApplication.getCurrentGateway().systemName.equals(home.getHomeName())) {
                                    BBApplication.getCurrentGateway().systemName = home.getHomeName();
                                    BBApplication.getCurrentGateway().saveToDB();
                                    new UpdateHomeDetailController(mContext, mSessionExpireCallback).setHomeInBO(home, null);
                                }
                            }
                        }
                    }
                }

                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onSetHomeSubscriptionKey, CallStatus.Success);
            }

            @Override
            public void onFailure(long gatewayId, int errorCode, String errorMessage, JSONObject requestBody) {
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onSynchronisationFailed, CallStatus.Success);
            }
        });
    }

    private synchronized void getAllArea() {
        if (areaReceived)
            return;

        SyncingStatus canSync = isSyncingPossible();

        if (canSync == SyncingStatus.SYNCING_NOT_POSSIBLE) {
            return;
        }

        final Long areaLUT = BeanbagMaster.getLUT(MaxLUTID.Area.getValue());

        switch (isSyncingRequired(MaxLUTID.Area, areaLUT, true)) {
            case SYNCING_NOT_REQUIRED:
                areaReceived = true;
                getPhysicalDeviceList();
                return;
        }

        Object[] parameters = new Object[]{areaLUT};
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdArea.GetAllAreas.ordinal(), ServiceHeaderDTO.ServiceType.Area, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(header, parameters, new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object result) {

                // A zero stored LUT is handled as a full reload: every stored area for the gateway
                // is dropped before the reply is saved.
                if (areaLUT == 0) {
                    Area.deleteAllAreaByGatewayId();
                }

                if (BBApplication.getCurrentGateway() == null)
                    return;

                ArrayList<Area> listArea = (ArrayList<Area>) gson.fromJson(gson.toJson(result),
                        new TypeToken<ArrayList<Area>>() {
                        }.getType());

                if (listArea != null && listArea.size() >= 0 && gatewayId == BBApplication.get().getGatewayMacId()) {
                    areaReceived = true;
                    // This is the newest timestamp in the reply, e.g. areas at 100, 250 and 180
                    // give 250.
                    long areaLUT = 0;
                    for (Area areaObject : listArea) {
                        // Each returned area replaces its stored row. Areas flagged IsDeleted are
                        // only removed, not saved again.
                        Area.deleteAreaByID(areaObject.AreaId);
                        if (areaObject.LastUpdateTimeStamp > areaLUT) {
                            areaLUT = areaObject.LastUpdateTimeStamp;
                        }
                        if (!areaObject.IsDeleted)
                            areaObject.saveToDB();
                    }
                    // An empty reply, or one with no positive timestamps, keeps the stored LUT.
                    if (areaLUT > 0) {
                        BeanbagMaster.updateLUT(MaxLUTID.Area.getValue(), areaLUT);
                    }
                }

                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onAddAreaSubscriptionKey, CallStatus.Success);
                getPhysicalDeviceList();
            }

            @Override
            public void onFailure(long gatewayId, int errorCode, String errorMessage, JSONObject requestBody) {
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onSynchronisationFailed, CallStatus.Success);
            }
        });
    }

    private synchronized void getPhysicalDeviceList() {
        if (physicalDevicesReceived)
            return;

        if (isSyncingPossible() == SyncingStatus.SYNCING_NOT_POSSIBLE) {
            return;
        }

        final Long physicalDeviceLUT = BeanbagMaster.getLUT(MaxLUTID.HanManagement.getValue());

        switch (isSyncingRequired(MaxLUTID.HanManagement, physicalDeviceLUT, true)) {
            case SYNCING_NOT_REQUIRED:
                physicalDevicesReceived = true;
                fetchAllLogicalDevices();
                return;
        }

        Object[] parameters = new Object[]{physicalDeviceLUT};
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdHANManagement.GetAllPhysicalDevices.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(header, parameters, new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object result) {

                // A zero stored LUT means a full reload, so all stored devices are dropped first.
                if (physicalDeviceLUT == 0) {
                    Devices.deleteAllDevicesByGatewayId();
                }

                if (BBApplication.getCurrentGateway() == null)
                    return;

                ArrayList<Devices> listPhysicalDevices = gson.fromJson(gson.toJson(result), new TypeToken<ArrayList<Devices>>() {
                }.getType());

                if (listPhysicalDevices != null && listPhysicalDevices.size() >= 0 && gatewayId == BBApplication.get().getGatewayMacId()) {
                    physicalDevicesReceived = true;
                    // This is the newest device timestamp in the reply, e.g. 40 and 75 give 75. It
                    // is stored only if positive.
                    long deviceLUT = 0;
                    for (Devices devicesObject : listPhysicalDevices) {
                        if (devicesObject.lastUpdateTime > deviceLUT) {
                            deviceLUT = devicesObject.lastUpdateTime;
                        }
                        saveDevicesInDB(gatewayId, devicesObject);
                    }
                    if (deviceLUT > 0) {
                        BeanbagMaster.updateLUT(MaxLUTID.HanManagement.getValue(), deviceLUT);
                    }
                }

                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onPhysicalDeviceAddedSubscriptionKey, CallStatus.Success);
                fetchAllLogicalDevices();
            }

            @Override
            public void onFailure(long gatewayId, int errorCode, String errorMessage, JSONObject requestBody) {
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onSynchronisationFailed, CallStatus.Success);
            }
        });
    }

}
