package com.garvira.beanbag.app.Gateway.Controller;

import com.google.gson.reflect.TypeToken;
import com.garvira.beanbag.androidsdk.common.MaxLUTID;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.HandlerIdBBServer;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HandlerIdSchedule;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.BeanbagMaster;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.PhysicalDeviceAttributeDetails;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Gateway.Model.ActiveScheduleData;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.Installation.Controller.CreateBeanbagDeviceController;
import com.garvira.beanbag.app.Installation.Model.BBValues;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class drives the dashboard sync chain. Logical devices come first, then service values,
 * attribute details and modes; modes lead to schedules, then active schedules, then gas safety
 * status. The view model is notified through the static subscription keys.
 */
public class DashboardController extends BaseController {

    HashMap<String, Long> maxLUTMap = new HashMap<>();

    /**
     * Once set, each flag stops its stage from running again on this instance. Nothing in this
     * class resets them.
     */
    private boolean logicalDevicesReceived = false;
    private boolean serviceValuesReceived = false;
    private boolean modeReceived = false;
    private boolean scheduleReceived = false;

    private boolean isCOAlarmDetected = false;
    private boolean isSmokeAlarmDetected = false;
    private boolean isFloodAlarmDetected = false;

    private DashboardViewModel dashboardViewModel = new DashboardViewModel();

    /**
     * These keys are static, so every instance publishes under the same names.
     */
    public static String onBeanbagDeviceCreatedSubscriptionKey;

    public static String onHeatingCharacteristicChangedSubscriptionKey;
    public static String onHotWaterCharacteristicChangedSubscriptionKey;
    public static String onTempSensorCharacteristicChangedSubscriptionKey;
    public static String onHumiditySensorCharacteristicChangedSubscriptionKey;
    public static String onCOSensorCharacteristicChangedSubscriptionKey;
    public static String onSmokeSensorCharacteristicChangedSubscriptionKey;
    public static String onFloodSensorCharacteristicChangedSubscriptionKey;
    public static String onLightCharacteristicChangedSubscriptionKey;

    public static String onAddModeSubscriptionKey;
    public static String onUpdateScheduleDataSubscriptionKey;

    public static String onPhysicalDeviceHANStateChangedSubscriptionKey;

    public static String onBatteryLevelChangedNotificationSubscriptionKey;
    public static String onLowBatteryAlertNotificationSubscriptionKey;

    public static String onSynchronisationFailed;

    /**
     * We'll have to get the list of all devices. This is the first step that needs to be done.
     * Then the subsequent APIs can be called
     */
    private synchronized void fetchAllLogicalDevices() {

        // Devices are skipped entirely once received; the later stages are started only from this
        // method's paths.
        if (logicalDevicesReceived) return;

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        final Long logicalDeviceLUT = BeanbagMaster.getLUT(MaxLUTID.BBServer.getValue());
        // If the BBServer key is present, one server-side check decides. Otherwise both the
        // Thermostat and HotWater checks must report not required against the stored LUT before
        // the fetch is skipped.
        if (maxLUTMap.containsKey(MaxLUTID.BBServer.getValue().toString())) {
            switch (isSyncingRequired(MaxLUTID.BBServer, true)) {
                case SYNCING_NOT_POSSIBLE:
                    return;
                case SYNCING_NOT_REQUIRED:
                    logicalDevicesReceived = true;
                    getAllServiceValues();
                    getAllDevicesAttributeDetails();
                    getAllModes();
                    return;
                default:
                    break;
            }
        } else {
            switch (isSyncingRequired(MaxLUTID.Thermostat, logicalDeviceLUT, true)) {
                case SYNCING_NOT_POSSIBLE:
                    return;
                case SYNCING_NOT_REQUIRED:
                    switch (isSyncingRequired(MaxLUTID.HotWater, logicalDeviceLUT, false)) {
                        case SYNCING_NOT_POSSIBLE:
                            return;
                        case SYNCING_NOT_REQUIRED:
                            logicalDevicesReceived = true;
                            getAllServiceValues();
                            getAllDevicesAttributeDetails();
                            getAllModes();
                            return;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        CreateBeanbagDeviceController controller = CreateBeanbagDeviceController.getInstance(mContext, mSessionExpireCallback);
        controller.fetchAllLogicalDevices(logicalDeviceLUT, new ICallback() {
            @Override
            public void onSuccess(long gatewayMacId, Object response) {

                // A LUT of 0 means a full fetch, so local devices are deleted before the fresh
                // list is saved. This runs before the gateway check, so it happens even if the
                // reply is then dropped.
                if (logicalDeviceLUT == 0L) {
                    BBDevice.deleteBBDevicesByGatewayId();
                }

                if (BBApplication.getCurrentGateway() == null) {
                    return;
                }

                // The response is converted to JSON and back to get a typed array.
                ArrayList<BBDevice> arrBBDevice = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(response), BBDevice[].class)));
                // A reply for a gateway other than the current one is not saved and leaves the
                // flag false. The chain below still continues.
                if (arrBBDevice.size() >= 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {

                    logicalDevicesReceived = true;

                    // update the LUT here
                    long maxLUT = 0L;
                    // The highest timestamp in the batch becomes the new LUT. For 1200, 1500 and
                    // 900 it stores 1500, and the next request sends 1500.
                    for (BBDevice logicalDevice : arrBBDevice) {
                        if (logicalDevice.lastUpdateTimeStamp > maxLUT) {
                            maxLUT = logicalDevice.lastUpdateTimeStamp;
                        }
                        BBDevice.saveBBDeviceInDB(gatewayMacId, logicalDevice);
                    }

                    // An empty reply leaves the stored LUT unchanged, so the next request asks
                    // from the same point.
                    if (maxLUT > 0L) {
                        BeanbagMaster.updateLUT(MaxLUTID.BBServer.getValue(), maxLUT);
                    }
                }

                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onBeanbagDeviceCreatedSubscriptionKey, CallStatus.Success);
                }

                // These run even when the reply was dropped. Each one is stopped by its own
                // received flag or sync checks.
                getAllServiceValues();
                getAllDevicesAttributeDetails();
                getAllModes();
            }

            @Override
            public void onFailure(long gatewayMacId, int code, String errorMessageText, JSONObject errorMessage) {
                // A failure is reported only through the onSynchronisationFailed key. The received
                // flag stays false, so a later call retries this stage, and the stages after it
                // are not started.
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onSynchronisationFailed, CallStatus.Success);
                }
            }
        });
    }

    private synchronized void getAllServiceValues() {

        if (serviceValuesReceived) return;

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        Long serviceValueLUT = BeanbagMaster.getLUT(MaxLUTID.App.getValue().intValue());

        fetchAllServiceValue();
    }

    public void fetchAllServiceValue(){
        // No LUT is sent, so the full list of values is always returned.
        Object[] params = new Object[0];
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdBBServer.GetAllServiceValues.getValue(), ServiceHeaderDTO.ServiceType.BBServer, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(header, params, new ICallback() {

            @Override
            public void onSuccess(long gatewayMacId, Object response) {

                if (BBApplication.getCurrentGateway() == null) {
                    return;
                }

                // A null list is treated as no data and nothing is cleared.
                ArrayList<BBValues> arrBBValues = gson.fromJson(gson.toJson(response), new TypeToken<ArrayList<BBValues>>() {
                }.getType());

                if (arrBBValues != null && arrBBValues.size() >= 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {

                    serviceValuesReceived = true;

                    //clear all existing service and sensor values
                    BBCharacteristics.deleteAllByGatewayId();

                    // The CO and smoke flags are cleared before the loop, so the checks below see
                    // only what is set while this batch is saved.
                    isCOAlarmDetected = false;
                    isSmokeAlarmDetected = false;

                    for (BBValues bbValues : arrBBValues) {
                        saveBBValuesInDB(gatewayMacId, bbValues);
                    }

                    if (dashboardViewModel != null) {
                        if (isCOAlarmDetected) {
                            dashboardViewModel.setData(onCOSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        }
                        if (isSmokeAlarmDetected) {
                            dashboardViewModel.setData(onSmokeSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        }
                        if(isFloodAlarmDetected){
                            dashboardViewModel.setData(onFloodSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        }
                        // These keys are published on every successful fetch; the alarm keys above
                        // are published only when the flag is set.
                        dashboardViewModel.setData(onHeatingCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        dashboardViewModel.setData(onHotWaterCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        dashboardViewModel.setData(onTempSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        dashboardViewModel.setData(onHumiditySensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        dashboardViewModel.setData(onLightCharacteristicChangedSubscriptionKey, CallStatus.Success);
                    }
                }
            }

            @Override
            public void onFailure(long gatewayMacId, int code, String errorMessageText, JSONObject errorMessage) {
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onSynchronisationFailed, CallStatus.Success);
                }
            }

        });
    }

    public synchronized void getAllModes() {

        if (modeReceived) return;

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        final Long modeLUT = BeanbagMaster.getLUT(MaxLUTID.Mode.getValue());
        // A LUT of 0 asks for all modes.
        switch (isSyncingRequired(MaxLUTID.Mode, modeLUT, true)) {
            case SYNCING_NOT_POSSIBLE:
                return;
            case SYNCING_NOT_REQUIRED:
                // When modes are up to date, the chain goes straight on to schedules.
                modeReceived = true;
                getAllSchedules();
                return;
        }

        ModeController controller = ModeController.getInstance(mContext, mSessionExpireCallback);
        controller.getAllModes(modeLUT, new ICallback() {
            @Override
            public void onSuccess(long gatewayMacId, Object response) {

                // As with devices, a LUT of 0 clears local modes before the reply is checked.
                if (modeLUT == 0L) {
                    Mode.deleteAllModesByGatewayId();
                }

                if (BBApplication.getCurrentGateway() == null) {
                    return;
                }
                ArrayList<Mode> arrMode = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(response), Mode[].class)));
                if (arrMode.size() >= 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                    modeReceived = true;
                    // update the LUT here
                    long maxLUT = 0L;
                    for (Mode mode : arrMode) {
                        if (mode.lastUpdateTime > maxLUT) {
                            maxLUT = mode.lastUpdateTime;
                        }
                        saveModeInDB(gatewayMacId, mode);
                    }
                    if (maxLUT > 0L) {
                        BeanbagMaster.updateLUT(MaxLUTID.Mode.getValue(), maxLUT);
                    }
                }
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onAddModeSubscriptionKey, CallStatus.Success);
                }
                getAllSchedules();
            }

            @Override
            public void onFailure(long gatewayMacId, int code, String errorMessageText, JSONObject errorMessage) {
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onSynchronisationFailed, CallStatus.Success);
                }
            }
        });
    }

    private synchronized void getAllSchedules() {

        if (scheduleReceived) return;

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        final Long scheduleLUT = BeanbagMaster.getLUT(MaxLUTID.Schedule.getValue());
        // A LUT of 0 asks for all schedules.
        switch (isSyncingRequired(MaxLUTID.Schedule, scheduleLUT, true)) {
            case SYNCING_NOT_POSSIBLE:
                return;
            case SYNCING_NOT_REQUIRED:
                scheduleReceived = true;
                getActiveSchedules(false);
                return;
        }

        Object[] params = {scheduleLUT};
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdSchedule.GetSchedules.getValue(), ServiceHeaderDTO.ServiceType.Schedule, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(header, params, new ICallback() {

            @Override
            public void onSuccess(long gatewayMacId, Object response) {

                // A LUT of 0 clears local schedules before the reply is checked.
                if (scheduleLUT == 0L) {
                    Schedule.deleteAllScheduleByGatewayId();
                }

                if (BBApplication.getCurrentGateway() == null) {
                    return;
                }

                ArrayList<Schedule> arrScheduleData = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(response), Schedule[].class)));

                if (arrScheduleData.size() >= 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {

                    scheduleReceived = true;
                    // update the LUT here
                    long maxLUT = 0L;
                    for (Schedule schedule : arrScheduleData) {
                        if (schedule.lastUpdateTimestamp > maxLUT) {
                            maxLUT = schedule.lastUpdateTimestamp;
                        }
                        ScheduleController.getInstance(mContext, mSessionExpireCallback).saveScheduleInDB(gatewayMacId, schedule);
                    }

                    if (maxLUT > 0L) {
                        BeanbagMaster.updateLUT(MaxLUTID.Schedule.getValue(), maxLUT);
                    }
                }

                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onUpdateScheduleDataSubscriptionKey, CallStatus.Success);
                }
                getActiveSchedules(false);
            }

            @Override
            public void onFailure(long gatewayMacId, int code, String errorMessageText, JSONObject errorMessage) {
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onSynchronisationFailed, CallStatus.Success);
                }
            }
        });
    }
    /**
     * There is no received flag here, so this runs on every call; only the App LUT time window
     * limits requests.
     */
    public synchronized void getActiveSchedules(final boolean fromNotification) {

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        List<Schedule> schedules = Schedule.getAll();
        if (schedules == null || schedules.size() == 0) {
            // With no local schedules, the Schedule LUT is reset to 0. The next getAllSchedules
            // then asks from zero and wipes local schedules before saving the reply.
            BeanbagMaster.updateLUT(MaxLUTID.Schedule.getValue(), 0L);
        } else {
            Long appLUT = BeanbagMaster.getLUT(MaxLUTID.App.getValue());
            // active schedules were fetched less than a minute ago
            if (appLUT > 0L && (System.currentTimeMillis() - appLUT) < 60000L) {
                getGasSafetyStatus();
                return;
            }

            Object[] params = new Object[0];
            ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdSchedule.GetActiveSchedules.getValue(), ServiceHeaderDTO.ServiceType.Schedule, Long.toString(BBApplication.get().getGatewayMacId()));
            BBApplication.dataProvider.request(header, params, new ICallback() {

                @Override
                public void onSuccess(long gatewayMacId, Object response) {

                    if (BBApplication.getCurrentGateway() == null) {
                        return;
                    }

                    // The App LUT is stamped with the local clock on every successful reply.
                    // getAllDevicesAttributeDetails reads the same LUT, so its fetch is also
                    // skipped for the next 60 seconds.
                    BeanbagMaster.updateLUT(MaxLUTID.App.getValue(), System.currentTimeMillis());

                    ActiveScheduleData activeSchedule = gson.fromJson(gson.toJson(response), ActiveScheduleData.class);
                    if (activeSchedule != null && activeSchedule.getActiveScheduleDetails() != null) {
                        // The gateway time is multiplied by 1000 to turn seconds into
                        // milliseconds, e.g. 1600 becomes 1600000, before the active schedules are
                        // saved against it.
                        saveActiveSchedulesInDB(gatewayMacId, activeSchedule.getActiveScheduleDetails(), 1000L * activeSchedule.getGatewayTime());
                        // Gas safety status is requested only when active schedule details are
                        // present.
                        getGasSafetyStatus();
                    }
                }

                @Override
                public void onFailure(long gatewayMacId, int code, String errorMessageText, JSONObject errorMessage) {
                    if (dashboardViewModel != null) {
                        dashboardViewModel.setData(onSynchronisationFailed, CallStatus.Success);
                    }
                }
            });
        }
    }
    private synchronized void getAllDevicesAttributeDetails() {

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        final Long appLUT = BeanbagMaster.getLUT(MaxLUTID.App.getValue());
        // This shares the App LUT window with getActiveSchedules. Within 60000 ms of the last
        // active schedule fetch, attribute details are not requested and no battery or HAN events
        // are published.
        if (appLUT > 0L && (System.currentTimeMillis() - appLUT) < 60000L) return;
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdHANManagement.GetAllPhysicalDeviceAllAttributeValues.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(header, null, new ICallback() {

            @Override
            public void onSuccess(long gatewayMacId, Object response) {

                if (BBApplication.getCurrentGateway() == null) {
                    return;
                }

                try {
                    // The response goes through JSON again so that each element can be decoded on
                    // its own. Null elements are skipped.
                    JSONArray physicalDevices = new JSONArray(gson.toJson(response));
                    if (physicalDevices.length() >= 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                        // The stored details for the gateway are replaced only when the array
                        // parsed.
                        PhysicalDeviceAttributeDetails.deleteAllByGatewayId();
                        for (int i = 0; i < physicalDevices.length(); i++) {
                            PhysicalDeviceAttributeDetails physicalDevice = gson.fromJson(physicalDevices.get(i).toString(), PhysicalDeviceAttributeDetails.class);
                            if (physicalDevice != null) {
                                physicalDevice.saveToDB();
                            }
                        }
                        if (dashboardViewModel != null) {
                            dashboardViewModel.setData(onLowBatteryAlertNotificationSubscriptionKey, CallStatus.Success);
                            dashboardViewModel.setData(onBatteryLevelChangedNotificationSubscriptionKey, CallStatus.Success);
                            dashboardViewModel.setData(onPhysicalDeviceHANStateChangedSubscriptionKey, CallStatus.Success);
                        }
                    }
                } catch (JSONException e) {
                    // If the array cannot be parsed, nothing is deleted and no events are
                    // published.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(long gatewayMacId, int code, String errorMessageText, JSONObject errorMessage) { }
        });
    }
}
