package com.garvira.beanbag.app.Gateway.Controller;

import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.MaxLUTID;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DevicesAttributeId;
import com.garvira.beanbag.app.Core.Business.HandlerIdSchedule;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Controller.HolidayModeController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BeanbagMaster;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.Model.PhysicalDeviceAttributeDetails;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.Model.ScheduleTarget;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardController extends BaseController {

    public enum SyncingStatus {
        SYNCING_NOT_POSSIBLE,
        SYNCING_POSSIBLE,
        SYNCING_NOT_REQUIRED,
        SYNCING_REQUIRED
    }


    private static final String LOG_TAG;
    HashMap<String, Long> maxLUTMap = new HashMap<>();
    private boolean scheduleSyncRequired = false;

    public List<NotificationFeed> mNotificationFeeds = new ArrayList<>();

    private DashboardViewModel dashboardViewModel = new DashboardViewModel();
    public static String onGatewayReset;


    /**
     * The listed device types are never checked. For the others, only the first attribute record
     * counts, and a value of 1 marks the failure.
     */
    private boolean isDeviceHasHardwareFailure() {
        List<Devices> allDevices = Devices.getAll();
        for (Devices device : allDevices) {
            DeviceType type = DeviceType.getDeviceTypeFromInt(device.deviceUId);
            switch (type) {
                case IntelligentRelay:
                case IntelligentRelay_S0:
                case SetPointDevice:
                case SetPointDevice_S0:
                case DoorWindowSensor:
                case MotionSensor:
                case FloodSensor:
                    break;
                default:
                    List<PhysicalDeviceAttributeDetails> physicalDeviceAttributeDetailsList = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(device.deviceId, DevicesAttributeId.HardwareFailure.getValue());
                    if (physicalDeviceAttributeDetailsList != null && physicalDeviceAttributeDetailsList.size() > 0 && physicalDeviceAttributeDetailsList.get(0).attributeValue == 1) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Uses the same type exclusions and first-record rule as the hardware failure check.
     */
    private boolean isReplacementRequired() {
        List<Devices> allDevices = Devices.getAll();
        for (Devices device : allDevices) {
            DeviceType type = DeviceType.getDeviceTypeFromInt(device.deviceUId);
            switch (type) {
                case IntelligentRelay:
                case IntelligentRelay_S0:
                case SetPointDevice:
                case SetPointDevice_S0:
                case DoorWindowSensor:
                case MotionSensor:
                case FloodSensor:
                    break;
                default:
                    List<PhysicalDeviceAttributeDetails> physicalDeviceAttributeDetailsList = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(device.deviceId, DevicesAttributeId.ReplacementRequired.getValue());
                    if (physicalDeviceAttributeDetailsList != null && physicalDeviceAttributeDetailsList.size() > 0 && physicalDeviceAttributeDetailsList.get(0).attributeValue == 1) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Picks the schedule that applies to this heating device and maps the device's current
     * temperature to Comfort or Economy for that schedule's mode. It returns None when no schedule
     * applies or when neither temperature matches.
     */
    private ModeSettings getCurrentModeSettingsForHeatingBBDevice(int deviceId, int currentTemperature) {
        ModeSettings modeSettings = ModeSettings.None;
        List<ActiveSchedule> listSchedules = new ArrayList<>();
        List<ActiveSchedule> activeSchedules = new ArrayList<>();
        Schedule activeScheduleDeviceLevel = null;

        // An overridden underline schedule takes precedence, and the active schedules are not
        // searched in that case.
        ActiveSchedule manualActiveSchedule = ActiveSchedule.getUnderlineSchedule();
        if (manualActiveSchedule != null && manualActiveSchedule.getIsOverridden()) {
            activeScheduleDeviceLevel = manualActiveSchedule.getSchedule();
        } else {
            activeSchedules = ActiveSchedule.getAll();
            for (ActiveSchedule activeSchedule : activeSchedules) {
                if (activeSchedule.getSchedule() != null) {
                    List<ModeTarget> modeTarget = checkScheduleByBBDeviceId(activeSchedule.getSchedule().listTarget, deviceId, ServiceHeaderDTO.ServiceType.Thermostat);
                    if (modeTarget != null && modeTarget.size() > 0) {
                        listSchedules.add(activeSchedule);
                    }
                }
            }
            if (listSchedules.size() > 0) {
                // Orders by level, highest first. On equal levels the higher schedule id comes
                // first, so index 0 is the schedule that wins.
                Collections.sort(listSchedules, new Comparator<ActiveSchedule>() {
                    @Override
                    public int compare(ActiveSchedule lhs, ActiveSchedule rhs) {
                        if (lhs.getLevel() > rhs.getLevel()) {
                            return -1;
                        } else if (lhs.getLevel() == rhs.getLevel()) {
                            return rhs.getScheduleId() - lhs.getScheduleId();
                        } else return 1;
                    }
                });

                ActiveSchedule activeSchedule = listSchedules.get(0);
                activeScheduleDeviceLevel = activeSchedule.getSchedule();
            }
        }

        if (activeScheduleDeviceLevel != null) {
            int currentMode = activeScheduleDeviceLevel.getMode().modeId;
            ModeController modeController = ModeController.getInstance(mContext, mSessionExpireCallback);
            // A missing or non-matching characteristic leaves 0 here, so a current temperature of
            // 0 matches it.
            int comfortTemperature = 0;
            BBCharacteristics modeComfortCharacteristics = modeController.getTargetCharacteristic(currentMode, ModeSettings.Comfort.getValue(), deviceId);
            if (modeComfortCharacteristics != null && modeComfortCharacteristics.deviceId == deviceId && modeComfortCharacteristics.characteristicId == DeviceCharacteristics.TargetTemperature.getValue()) {
                comfortTemperature = modeComfortCharacteristics.characteristicValue;
            }

            int economyTemperature = 0;
            BBCharacteristics modeEconomyCharacteristics = modeController.getTargetCharacteristic(currentMode, ModeSettings.Economy.getValue(), deviceId);

            if (modeEconomyCharacteristics != null && modeEconomyCharacteristics.deviceId == deviceId && modeEconomyCharacteristics.characteristicId == DeviceCharacteristics.TargetTemperature.getValue()) {
                economyTemperature = modeEconomyCharacteristics.characteristicValue;
            }

            // With comfort 21, economy 17 and current 17, the result is Economy. When all three
            // are 20, Comfort and Economy cannot be told apart, so the schedule's own mode setting
            // is used.
            if (comfortTemperature == economyTemperature && comfortTemperature == currentTemperature) {
                modeSettings = activeScheduleDeviceLevel.getModeSetting();
            } else if (comfortTemperature == currentTemperature) {
                modeSettings = ModeSettings.Comfort;
            } else if (economyTemperature == currentTemperature) {
                modeSettings = ModeSettings.Economy;
            }
        }
        return modeSettings;
    }

    /**
     * Returns the targets of the last schedule target that was handled, because each match
     * overwrites the previous one. It returns null when the list is null or nothing matched.
     * Thermostat targets need at least three parameters, and the third is used as the mode
     * setting. A target whose parameters fail to parse is skipped.
     */
    private List<ModeTarget> checkScheduleByBBDeviceId(List<ScheduleTarget> scheduleTargets, int bbDeviceId, ServiceHeaderDTO.ServiceType serviceType) {
        List<ModeTarget> modeTargets = null;
        if (scheduleTargets != null) {
            for (ScheduleTarget scheduleTarget : scheduleTargets) {
                try {
                    JSONArray jArray = new JSONArray(scheduleTarget.parameters);
                    int uniqueId = scheduleTarget.getObjectId();
                    if (serviceType == ServiceHeaderDTO.ServiceType.Thermostat && jArray.length() >= 3) {
                        modeTargets = ModeTarget.getTarget(uniqueId, jArray.getInt(2), bbDeviceId);
                    } else if (serviceType == ServiceHeaderDTO.ServiceType.HotWater) {
                        modeTargets = ModeTarget.getTarget(uniqueId, ModeSettings.None.getValue(), bbDeviceId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return modeTargets;
    }

    /**
     * Never returns null. An empty or null result from the database becomes an empty list.
     */
    public List<ActiveSchedule> getCurrentActiveSchedulesFromDB() {
        List<ActiveSchedule> activeSchedules = ActiveSchedule.getAll(3);
        if (activeSchedules != null && activeSchedules.size() > 0) {
            return activeSchedules;
        } else return new ArrayList<>();
    }

    public List<NotificationFeed> getNotificationFeeds() {
        return mNotificationFeeds;
    }

    public void clearNotificationFeeds() {
        mNotificationFeeds.clear();
    }

    public void getNextUnderlineSchedule(IActionCallback actionCallback) {
        int underlineSchedulesCount = 0;
        ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();
        if (activeSchedule != null) {
            Schedule currentSchedule = Schedule.getByScheduleId(activeSchedule.getScheduleId());
            if (currentSchedule != null) {
                // Each pass asks for the underline schedule that starts at the previous end and
                // stops once that end is 24 hours or more ahead. Reaching 24 hours without finding
                // a different schedule leaves nextSchedule null.
                long activeScheduleEnd = 0;
                Schedule nextSchedule = null;
                Schedule activeSchedulePlusOne = null;
                // Walk past following schedules equal to the current one, looking ahead less than 24 hours
                while (true) {
                    if (activeSchedulePlusOne != null) {
                        activeScheduleEnd = activeSchedulePlusOne.getEndTimeInMillis(activeScheduleEnd);
                    } else {
                        activeScheduleEnd = currentSchedule.getEndTimeInMillis(ActiveSchedule.getGatewayLocalTimeInMillis());
                    }
                    if ((activeScheduleEnd - ActiveSchedule.getGatewayLocalTimeInMillis()) >= TimeUnit.MILLISECONDS.convert(24L, TimeUnit.HOURS)) {
                        break;
                    } else {
                        activeSchedulePlusOne = Schedule.getNextUnderlineSchedule(activeScheduleEnd);
                        underlineSchedulesCount++;
                        // The count bounds the walk. When it reaches 288, the loop stops and the
                        // result is treated as a failure even if a schedule was found.
                        if ((activeSchedulePlusOne == null || currentSchedule.compareTo(activeSchedulePlusOne) != 0) || underlineSchedulesCount >= 288) {
                            nextSchedule = activeSchedulePlusOne;
                            break;
                        }
                    }
                }

                // Success needs a different schedule inside the window and a count below the cap.
                // Every other path reports -1 with an empty message.
                if (nextSchedule != null && underlineSchedulesCount < 288) {
                    actionCallback.onSuccess(nextSchedule);
                } else {
                    actionCallback.onFailure(-1, "");
                }
            } else {
                actionCallback.onFailure(-1, "");
            }
        } else {
            actionCallback.onFailure(-1, "");
        }
    }

    /**
     * Sends the schedule id as the only parameter, addressed to the current gateway by its mac id.
     */
    public void startNextUnderlineScheduleImmediately(int nextScheduleId, ICallback iCallback) {
        Object[] params = new Object[1];
        params[0] = nextScheduleId;
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdSchedule.SetActiveScheduleId.getValue(), ServiceHeaderDTO.ServiceType.Schedule, Long.toString(BBApplication.get().getGatewayMacId()));

        BBApplication.dataProvider.request(serviceHeaderDTO, params, iCallback);
    }

    /**
     * Uses the same request shape as starting a schedule early, but with the cancel handler.
     */
    public void cancelNextUnderlineScheduleStarted(int nextScheduleId, ICallback iCallback) {
        Object[] params = new Object[1];
        params[0] = nextScheduleId;
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdSchedule.CancelPreponedSchedule.getValue(), ServiceHeaderDTO.ServiceType.Schedule, Long.toString(BBApplication.get().getGatewayMacId()));

        BBApplication.dataProvider.request(serviceHeaderDTO, params, iCallback);
    }

    /**
     * Falls back to orange when there is no underline schedule, no schedule or no mode to take the
     * colour from.
     */
    public void setAppThemeForActiveSchedule() {
        ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();
        if (activeSchedule != null && activeSchedule.getSchedule() != null && activeSchedule.getSchedule().getMode() != null) {
            BBApplication.currentThemeColor = BBColors.getFromColorValue(activeSchedule.getSchedule().getMode().modeColor.trim());
        } else {
            BBApplication.currentThemeColor = BBColors.Orange;
        }
    }

    public boolean checkHolidayScheduleInActiveSchedules() {
        HolidayModeController holidayModeController = HolidayModeController.getInstance(mContext, mSessionExpireCallback);
        return holidayModeController.checkHolidayScheduleInActiveSchedules();
    }

    public void deleteHolidayMode() {
        // The flag is set before the delete request, so it stays set even if the deletion fails.
        scheduleSyncRequired = true;
        HolidayModeController holidayModeController = HolidayModeController.getInstance(mContext, mSessionExpireCallback);
        holidayModeController.deleteSchedule();
    }

    /**
     * An already synchronised gateway also returns SYNCING_NOT_POSSIBLE, so callers cannot tell it
     * apart from a gateway that is unreachable.
     */
    private SyncingStatus isSyncingPossible() {
        if (BBApplication.getCurrentGateway() == null) {
            // Having no current gateway also drops the subscription as a side effect.
            unsubscribe();
            return SyncingStatus.SYNCING_NOT_POSSIBLE;
        }

        if (BBApplication.get().getGatewayMacId() <= 0) {
            BBLogger.debug(LOG_TAG, "Gateway mac id not available for request.");
            return SyncingStatus.SYNCING_NOT_POSSIBLE;
        } else if (BBApplication.currentGatewayDataSynchronised) {
            return SyncingStatus.SYNCING_NOT_POSSIBLE;
        } else if (!BBApplication.dataProvider.canCommunicateWithGateway()) {
            return SyncingStatus.SYNCING_NOT_POSSIBLE;
        } else {
            return SyncingStatus.SYNCING_POSSIBLE;
        }
    }

    /**
     * Compares a local last-updated time with the maximum held for this type. If the local value
     * is 500 and the map holds 400, no sync is needed. If the local value is 300, a sync is
     * required. A type missing from the map always needs a sync.
     */
    private SyncingStatus isSyncingRequired(MaxLUTID lutType, long lut, boolean checkGatewayReset) {
        if (maxLUTMap.containsKey(lutType.getValue().toString())) {
            long cLUT = maxLUTMap.get(lutType.getValue().toString());
            // A stored maximum of 0 never counts as up to date, even when the local value is also
            // 0.
            if (cLUT > 0 && lut >= cLUT) {
                return SyncingStatus.SYNCING_NOT_REQUIRED;
            } else if (checkGatewayReset && cLUT == 0) {
                BBLogger.debug(LOG_TAG, "No data in gateway, probably it has been reset");
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onGatewayReset, CallStatus.Error);
                }
                return SyncingStatus.SYNCING_NOT_POSSIBLE;
            } else {
                return SyncingStatus.SYNCING_REQUIRED;
            }
        } else {
            return SyncingStatus.SYNCING_REQUIRED;
        }
    }

    /**
     * Uses the last-updated time stored locally for this type as the value to compare.
     */
    private SyncingStatus isSyncingRequired(MaxLUTID lutType, boolean checkGatewayReset) {
        long clut = BeanbagMaster.getLUT(lutType.getValue());
        return isSyncingRequired(lutType, clut, checkGatewayReset);
    }

    @Override
    protected void onGatewayError(long gwMacId, int errorCode, JSONObject jsonObject, String serviceName) {

    }
}
