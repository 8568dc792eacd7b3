/*
 * Keeps one view model per device id, refreshes it from locally stored characteristics, and works
 * out how long a heating or hot water value will hold under the stored schedules, capped at one
 * day. Characteristic-change notifications arrive through DashboardController callbacks or direct
 * dataProvider subscriptions, reach saveCharacteristics, and end in getDataFromDB, which runs the
 * update for the mapped view model's type on a new thread and posts Success. getViewModel must run
 * for a device before any refresh or write reply can reach it. Write and cancel-boost requests
 * report Acknowledgement or Error back to view models.
 */
package com.garvira.beanbag.app.Devices.Controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Calender.View.WeekViewEvent;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.ErrorIdBBDevice;
import com.garvira.beanbag.app.Core.Business.EventIdBBDevice;
import com.garvira.beanbag.app.Core.Business.HandlerIdBBDevice;
import com.garvira.beanbag.app.Core.Business.HandlerIdBBServer;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.OverrideType;
import com.garvira.beanbag.app.Core.Business.ThermostatAttribute;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDefinitions;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.Model.ScheduleTarget;
import com.garvira.beanbag.app.Devices.ViewModel.AppliancesViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.COSensorViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.DeviceViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.FloodSensorViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.HeatingViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.HotWaterViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.HumiditySensorViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.SmokeSensorViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.TempSensorViewModel;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Installation.Model.BBValues;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceController extends BaseController {

    private static final String LOG_TAG = "DeviceController";

    /**
     * Device id to the view model last created for it by getViewModel; a later call for the same
     * id replaces the entry. The entry's runtime type chooses the update method in getDataFromDB
     * and the reply target in writeCharacteristic, and getViewModel and getDataFromDB both lock on
     * this map.
     */
    private HashMap<Integer, DeviceViewModel> deviceViewModelMapping = new HashMap<Integer, DeviceViewModel>();
    /**
     * Only written by setInstallationInProgress and read by getInstallationInProgress; nothing
     * else in this class looks at it.
     */
    private boolean installation_in_progress;

    /**
     * Each key joins the service type value and the characteristics-changed event id with an
     * underscore. The subscribeFor methods and unSubscribeForTestSystemCapabilities read these
     * same fields, so both ends name the same subscription.
     */
    public static String onHeatingCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Thermostat.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onHotWaterCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.HotWater.getValue() + "_" +  EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onTempSensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue() + "_" +  EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onHumiditySensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.HumiditySensor.getValue() + "_" +  EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onCOSensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.COSensor.getValue() + "_" +  EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onSmokeSensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.SmokeSensor.getValue() + "_" +  EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onFloodSensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.FloodSensor.getValue() + "_" +  EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onAppliancesCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Appliance.getValue() + "_" +  EventIdBBDevice.OnCharacteristicsChanged.getValue();

    /**
     * Single shared instance, created lazily by getInstance without any locking.
     */
    private static DeviceController deviceController = null;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private DeviceController(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        super(context, sessionExpireCallback);
    }


    /**
     * Returns the shared controller. The context and callback take effect only on the first call;
     * later calls reuse the existing instance and ignore both arguments.
     */
    public static DeviceController getInstance(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        if (deviceController == null) {
            deviceController = new DeviceController(context, sessionExpireCallback);
        }
        // Runs on every call, not only the first, so each getInstance hands the nine
        // DashboardController callbacks over again.
        deviceController.subscribe();
        return deviceController;
    }

    /**
     * Creates a fresh view model of the class matching the service type and records it under the
     * device id, replacing any earlier one, so refreshes and write replies from then on go to the
     * new object. A service type with no case here stores null, and getDataFromDB then does
     * nothing for that id.
     */
    public DeviceViewModel getViewModel(int bbDeviceId, ServiceHeaderDTO.ServiceType bbDeviceType) {
        DeviceViewModel deviceViewModel = null;
        switch(bbDeviceType) {
            case Thermostat:
                deviceViewModel = new HeatingViewModel();
                break;
            case HotWater:
                deviceViewModel = new HotWaterViewModel();
                break;
            case HumiditySensor:
                deviceViewModel = new HumiditySensorViewModel();
                break;
            case TemperatureSensor:
                deviceViewModel = new TempSensorViewModel();
                break;
            case COSensor:
                deviceViewModel = new COSensorViewModel();
                break;
            case SmokeSensor:
                deviceViewModel = new SmokeSensorViewModel();
                break;
            case FloodSensor:
                deviceViewModel = new FloodSensorViewModel();
                break;
            case Appliance:
                deviceViewModel = new AppliancesViewModel();
                break;
        }
        // Takes the same lock as the refresh thread, so the entry is not swapped while an update
        // is running.
        synchronized (deviceViewModelMapping) {
            deviceViewModelMapping.put(bbDeviceId, deviceViewModel);
        }
        return deviceViewModel;
    }

    public void setInstallationInProgress(boolean value) {
        installation_in_progress = value;
    }

    public boolean getInstallationInProgress() {
        return installation_in_progress;
    }

    /**
     * Both bounds come from the device's stored SetPointMax and SetPointMin attributes through
     * BBDefinitions; nothing here checks them against each other.
     */
    public int getTargetTemperatureMaxValue(int bbDeviceId) {
        return BBDefinitions.getBBDeviceAttributeValue(bbDeviceId, ThermostatAttribute.SetPointMax.getValue());
    }

    public int getTargetTemperatureMinValue(int bbDeviceId) {
        return BBDefinitions.getBBDeviceAttributeValue(bbDeviceId, ThermostatAttribute.SetPointMin.getValue());
    }

    /**
     * Static pass-through so callers without an instance can read any device attribute by id.
     */
    public static int getBBDeviceAttributeValue(int deviceId, int attributeId) {
        return BBDefinitions.getBBDeviceAttributeValue(deviceId, attributeId);
    }

    /**
     * Returns milliseconds, at most one day (86400000), until the schedule that governs this
     * device changes; the variables named InMin hold milliseconds throughout. An overridden
     * running schedule contributes an offset, the wait until its next start; the boundary list
     * from that offset is walked until the top-ranked schedule for the device changes, and a
     * holiday schedule starting sooner for this device cuts the result short.
     */
    public long calculateNextModeDurationInMillis(int bbDeviceId, ServiceHeaderDTO.ServiceType serviceType) {

        /*1. Active schedule and scheduled event combine into active schedule event
          2. Active schedule event is sorted according to active schedule level and if there is a tie it is sorted according to schedule ID
        */

        long timeLeftInMin = 0, scheduleStartTime, useCaseStartTime;
        // Holds the override offset separately because timeLeftInMin is overwritten by the
        // boundary calculation below, which adds this value back.
        long currTimeLeftInMin = 0;
        long calculationStartTime = System.currentTimeMillis();
        long startTime, currentTime = System.currentTimeMillis();


        // With an underlying schedule present, the gateway's local clock replaces the device clock
        // for every later comparison.
        ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();
        if (activeSchedule != null) {
            currentTime = activeSchedule.getGatewayCurrentLocalTimeInMillis();
            // Only an overridden schedule gives an offset: the time from now to its next start. A
            // start already passed today is moved a day on; at 10:00 with a start at 08:00 the
            // offset is 22 hours, 79200000 ms. A schedule that does not target this device leaves
            // the offset at 0.
            if (activeSchedule.getIsOverridden()) {
                Schedule schedule = Schedule.getByScheduleId(activeSchedule.getScheduleId());
                if (schedule != null) {
                    if (checkIfScheduleHasSettingsForGivenBBDeviceID(schedule, bbDeviceId, serviceType)) {
                        scheduleStartTime = schedule.getStartTimeInMillis(currentTime);
                        if (scheduleStartTime < currentTime) {
                            scheduleStartTime += 86400000L;
                        }
                        timeLeftInMin = scheduleStartTime - currentTime;
                        currTimeLeftInMin = timeLeftInMin;
                    }
                }
            }
        }


        //Sorted active schedule event contains active schedule and scheduled events
        List<Long> activeScheduleSortedAndTimeStamps = getSortedActiveSchedulesBoundaryValues(timeLeftInMin);
        // The list starts at now plus the offset, floored to the minute, holds the event starts
        // and ends inside the window, and ends at now plus a day, sorted ascending.
        int i = 0;

        //Calculate one day on the basis of active schedule and scheduled event
        if (timeLeftInMin < 86400000L) {

            // Only an offset under a day needs the walk; otherwise i stays 0 and the capped offset
            // becomes the answer.
            Schedule previousSchedule = null, currentSchedule = null;
            int lastIndex = 0;
            for (i=0; i < activeScheduleSortedAndTimeStamps.size(); i++) {
                // Without an offset the first boundary fixes the baseline schedule, and the walk
                // stops at the first later boundary whose top schedule differs, including one side
                // becoming null.
                if (timeLeftInMin <= 0) {
                    if (i == 0) {
                        previousSchedule = getActiveScheduleForBBDeviceForGivenTimeStamp(activeScheduleSortedAndTimeStamps.get(i),
                                bbDeviceId, serviceType);

                    } else {
                        currentSchedule = getActiveScheduleForBBDeviceForGivenTimeStamp(activeScheduleSortedAndTimeStamps.get(i),
                                bbDeviceId, serviceType);

                        if ((previousSchedule != null && currentSchedule != null && previousSchedule.compareTo(currentSchedule) != 0) || (previousSchedule == null && currentSchedule != null) || (previousSchedule != null && currentSchedule == null)) {
                            break;
                        }
                    }
                } else {
                    // With an offset the overridden schedule is the baseline; timeLeftInMin is
                    // positive only when activeSchedule was found above, so it is not null here.
                    // Only a change between two non-null schedules stops this walk.
                    if (previousSchedule == null) {
                        previousSchedule = Schedule.getByScheduleId(activeSchedule.getScheduleId());
                    }
                    currentSchedule = getActiveScheduleForBBDeviceForGivenTimeStamp(activeScheduleSortedAndTimeStamps.get(i),
                            bbDeviceId, serviceType);

                    if (currentSchedule != null && previousSchedule != null && previousSchedule.compareTo(currentSchedule) != 0) {
                        break;
                    }
                }
                // Last boundary that did not stop the walk, used when the loop runs to the end.
                lastIndex = i;
            }

            // No schedule change found: use the last boundary
            if (i >= activeScheduleSortedAndTimeStamps.size()) {
                i = lastIndex;
            }
        }

        // Duration runs from the first boundary to the boundary where the change was found, plus
        // the override offset. Example: boundaries at 10:00 and 13:30 with the change at 13:30 and
        // no offset give 12600000 ms. The span is under a day, so the int cast keeps it intact.
        if (i > 0)
        {
            timeLeftInMin = (int)(activeScheduleSortedAndTimeStamps.get(i) - activeScheduleSortedAndTimeStamps.get(0)) + currTimeLeftInMin;
        } else if(timeLeftInMin <= 0){
            // i at 0 with no offset means no change was located, so a full day is reported.
            timeLeftInMin = 86400000L;
        }


        //Check whether holiday mode came in between or not
        Schedule holidaySchedule = Schedule.getHolidaySchedule();
        // A holiday starts at recurrenceRange.startDate, read as seconds and scaled to
        // milliseconds, plus its hour and minute. If that start falls inside the window from now
        // and the holiday targets this device, the result shrinks to the wait until the holiday
        // begins.
        if(holidaySchedule != null) {

            startTime = holidaySchedule.recurrenceRange.startDate * 1000L;
            useCaseStartTime = TimeUnit.MILLISECONDS.convert(holidaySchedule.hour, TimeUnit.HOURS) + TimeUnit.MILLISECONDS.convert(holidaySchedule.min, TimeUnit.MINUTES);

            startTime+= useCaseStartTime;

            if (startTime >= currentTime && startTime < (currentTime+timeLeftInMin)) {
                if(checkIfScheduleHasSettingsForGivenBBDeviceID(holidaySchedule, bbDeviceId, serviceType)) {
                    timeLeftInMin = startTime - currentTime;
                }
            }
        }

        // Cap at one day; this path returns before the timing trace is logged.
        if (timeLeftInMin >= 86400000L) {
            return 86400000L;
        }

        BBLogger.trace(LOG_TAG, "Calculate next mode duration calculation took (" + bbDeviceId + "): " + (System.currentTimeMillis() - calculationStartTime));

        return timeLeftInMin;

    }

    /**
     * Copies stored thermostat characteristics into the mapped HeatingViewModel and posts Success.
     * Any change to target, override type, fixed duration or time left clears updatePending; with
     * no stored target characteristic only the current temperature and mode settings are
     * refreshed. Called from getDataFromDB while the map lock is held, where the entry is already
     * known to be a HeatingViewModel.
     */
    private void updateHeatingViewModel(final int deviceId) {
        DeviceViewModel deviceViewModel = (HeatingViewModel) deviceViewModelMapping.get(deviceId);

        // Both characteristics are optional; a missing current temperature leaves that field as it
        // was.
        BBCharacteristics currentTemperatureCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.CurrentTemperature.getValue());
        BBCharacteristics targetTemperatureCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.TargetTemperature.getValue());

        if (currentTemperatureCharacteristic != null) {
            ((HeatingViewModel) deviceViewModel).viewModel.currentTemperature = currentTemperatureCharacteristic.characteristicValue;
        }
        if (targetTemperatureCharacteristic != null) {

            // A new target keeps the old one in previousTargetTemperature before replacing it.
            if (((HeatingViewModel) deviceViewModel).viewModel.targetTemperature != targetTemperatureCharacteristic.characteristicValue) {
                ((HeatingViewModel) deviceViewModel).viewModel.previousTargetTemperature =
                        ((HeatingViewModel) deviceViewModel).viewModel.targetTemperature;
                ((HeatingViewModel) deviceViewModel).viewModel.targetTemperature = targetTemperatureCharacteristic.characteristicValue;
                ((HeatingViewModel) deviceViewModel).viewModel.updatePending = false;
            }

            // A null override type counts as changed, so the first refresh always sets it from the
            // characteristic's numeric overrideType.
            if ((((HeatingViewModel) deviceViewModel).viewModel.overrideType == null) ||
                    (((HeatingViewModel) deviceViewModel).viewModel.overrideType.getValue() != targetTemperatureCharacteristic.overrideType)) {

                ((HeatingViewModel) deviceViewModel).viewModel.overrideType = OverrideType.getTypeFromValue(targetTemperatureCharacteristic.overrideType);
                ((HeatingViewModel) deviceViewModel).viewModel.updatePending = false;
            }

            // Only duration-based overrides, from the app or from the device, have a fixed
            // duration, taken as end minus start in seconds; every other type records 0.
            int durationLeftInSeconds = 0;
            if ((((HeatingViewModel) deviceViewModel).viewModel.overrideType == OverrideType.DurationBased) ||
                    (((HeatingViewModel) deviceViewModel).viewModel.overrideType == OverrideType.DurationBasedFromDevice )) {
                durationLeftInSeconds = (int) (targetTemperatureCharacteristic.endTimeInSeconds - targetTemperatureCharacteristic.startTimeInSeconds);

            }
            if (((HeatingViewModel) deviceViewModel).viewModel.untilFixedDurationInSeconds != durationLeftInSeconds) {
                ((HeatingViewModel) deviceViewModel).viewModel.untilFixedDurationInSeconds = durationLeftInSeconds;
                ((HeatingViewModel) deviceViewModel).viewModel.updatePending = false;
            }

            // Holds milliseconds until the rounding below turns it into minutes.
            long minutes = 0;
            // For Advance the end is the underlying schedule's end time when it is not overridden,
            // or the overridden schedule's next start, moved a day on if already passed. Without
            // an underlying schedule, minutes stays 0.
            if (((HeatingViewModel) deviceViewModel).viewModel.overrideType == OverrideType.Advance) {

                ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();
                if (activeSchedule != null) {

                    long currentUseCaseTimeInMillis = activeSchedule.getGatewayCurrentLocalTimeInMillis();

                    long scheduleStartTime = 0;

                    if (!activeSchedule.getIsOverridden()) {
                        Schedule schedule = Schedule.getByScheduleId(activeSchedule.getScheduleId());
                        if (schedule != null) {
                            scheduleStartTime = schedule.getEndTimeInMillis(currentUseCaseTimeInMillis);
                        }

                    } else {

                        Schedule schedule = Schedule.getByScheduleId(activeSchedule.getScheduleId());
                        if (schedule != null) {
                            scheduleStartTime = schedule.getStartTimeInMillis(currentUseCaseTimeInMillis);
                            if (scheduleStartTime < currentUseCaseTimeInMillis) {
                                scheduleStartTime += 86400000L;
                            }
                        }
                    }

                    // That end time is passed as the point from which
                    // getCurrentStateChangedDurationForGivenStartTime looks for the value to
                    // change.
                    minutes = getCurrentStateChangedDurationForGivenStartTime(deviceId, targetTemperatureCharacteristic.characteristicId,
                            targetTemperatureCharacteristic.characteristicValue, ServiceHeaderDTO.ServiceType.Thermostat, scheduleStartTime);

                }
            } else {
                // For other override types the gateway figure, characteristic UTC end minus
                // gateway UTC now, is what gets shown; the app-side figure is computed only to log
                // a mismatch. Without an underlying schedule the gateway figure stays 0.
                long appTimeLeftInMin;
                long gatewayTimeLeftInSec = 0;
                long startTime = System.currentTimeMillis();
                ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();

                if (activeSchedule != null) {

                    gatewayTimeLeftInSec = targetTemperatureCharacteristic.getUTCEndTimeInMillis() - activeSchedule.getGatewayCurrentUTCTimeInMillis();
                }

                appTimeLeftInMin = getCurrentStateChangedDurationForGivenStartTime(deviceId, targetTemperatureCharacteristic.characteristicId,
                        targetTemperatureCharacteristic.characteristicValue, ServiceHeaderDTO.ServiceType.Thermostat, targetTemperatureCharacteristic.getLocalEndTimeInMillis());
                if (appTimeLeftInMin != gatewayTimeLeftInSec) {
                    BBLogger.error(LOG_TAG, "Difference in time left calculation for Heating(" + deviceId + "). GW = " + gatewayTimeLeftInSec + ", App =" + appTimeLeftInMin);
                }

                BBLogger.trace(LOG_TAG, "Heat time left calculation took(" + deviceId + "): " + (System.currentTimeMillis() - startTime));

                minutes = gatewayTimeLeftInSec;
            }

            // Round up to whole minutes: 90001 ms gives 1 with remainder 30001, so 2; exactly
            // 120000 gives 2. A negative value leaves a non-positive remainder and is not rounded
            // up, since Java division truncates toward zero.
            int remainder = (int) (minutes % 60000L);

            //Convert to minutes
            minutes /= 60000L;
            if (remainder > 0) {
                ++minutes;
            }

            if (((HeatingViewModel) deviceViewModel).viewModel.durationLeftInMin != minutes) {
                ((HeatingViewModel) deviceViewModel).viewModel.durationLeftInMin = minutes;
                ((HeatingViewModel) deviceViewModel).viewModel.updatePending = false;
            }
        }

        // Runs after the target temperature has been updated, since the mode label comes from
        // comparing against it.
        getCurrentModeSettingsForHeatingBBDevice(deviceId, (HeatingViewModel) deviceViewModel);

        ((HeatingViewModel) deviceViewModel).setValue(DeviceViewModel.NotificationType.Success);

    }

    /**
     * Fills the mapped HotWaterViewModel from the stored hot water state characteristic: on/off
     * state, whether a boost is running, the boost length to show and minutes left. Success is
     * posted even when no state characteristic is stored.
     */
    private void updateHotWaterViewModel(final int deviceId) {
        DeviceViewModel deviceViewModel = (HotWaterViewModel) deviceViewModelMapping.get(deviceId);

        BBCharacteristics stateCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.HotWaterState.getValue());

        if (stateCharacteristic != null) {
            ((HotWaterViewModel) deviceViewModel).viewModel.state = DeviceState.getTypeFromValue(stateCharacteristic.characteristicValue);

            // A boost counts as running only while the state is On and the override is
            // duration-based, from app or device, or heating diagnostic.
            if (((HotWaterViewModel) deviceViewModel).viewModel.state == DeviceState.On &&
                    ((stateCharacteristic.overrideType == OverrideType.DurationBased.getValue()) || (stateCharacteristic.overrideType == OverrideType.DurationBasedFromDevice.getValue())
                            || (stateCharacteristic.overrideType == OverrideType.HeatingDiagnostic.getValue()))) {

                ((HotWaterViewModel) deviceViewModel).viewModel.isBoostEnabled = true;

            } else {
                ((HotWaterViewModel) deviceViewModel).viewModel.isBoostEnabled = false;
            }

            // Boost length shows 120 when the characteristic's duration is over 60 minutes;
            // otherwise elapsed minutes since the start, gateway time minus start time in seconds,
            // decide it: 30 elapsed minutes shows 60, 75 shows 120.
            if (stateCharacteristic.durationInMinutes > 60) {
                ((HotWaterViewModel) deviceViewModel).viewModel.boostDuration = 120;
            } else {
                long currentUseCaseTimeInSec = TimeUnit.SECONDS.toMinutes(stateCharacteristic.gatewayTimeInSeconds - stateCharacteristic.startTimeInSeconds);
                ((HotWaterViewModel) deviceViewModel).viewModel.boostDuration = currentUseCaseTimeInSec <= 60 ? 60 : 120;
            }

            // As with heating, the gateway figure, UTC end minus gateway UTC now, is kept and the
            // app figure only logged on mismatch; it stays 0 without an underlying schedule.
            long currentTimeLeftInMin;
            long timeLeftInMin = 0;
            long startTime = System.currentTimeMillis();
            ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();
            if (activeSchedule != null) {
                timeLeftInMin = stateCharacteristic.getUTCEndTimeInMillis() - activeSchedule.getGatewayCurrentUTCTimeInMillis();
            }

            currentTimeLeftInMin = getCurrentStateChangedDurationForGivenStartTime(deviceId, stateCharacteristic.characteristicId,
                    stateCharacteristic.characteristicValue, ServiceHeaderDTO.ServiceType.HotWater, stateCharacteristic.getLocalEndTimeInMillis());

            BBLogger.trace(LOG_TAG, "Hot water time left calculation took (" + deviceId + "): " + (System.currentTimeMillis() - startTime));
            if (timeLeftInMin != currentTimeLeftInMin) {
                BBLogger.error(LOG_TAG, "Difference in time left calculation for Hot water (" + deviceId + "). GW = " + timeLeftInMin + ", App =" + currentTimeLeftInMin);
            }

            ((HotWaterViewModel) deviceViewModel).viewModel.durationLeftInMin = timeLeftInMin / 60000L;

            // Any leftover part of a minute rounds up, so 61000 ms shows as 2 minutes.
            int remainder = (int) (timeLeftInMin % 60000L);

            if (remainder > 0)
                ((HotWaterViewModel) deviceViewModel).viewModel.durationLeftInMin += 1;

        }

        ((HotWaterViewModel) deviceViewModel).setValue(DeviceViewModel.NotificationType.Success);


    }

    /**
     * Copies the stored ambient temperature when present and posts Success either way, so a
     * missing reading leaves the field untouched.
     */
    private void updateTempSensorViewModel(final int deviceId) {
        DeviceViewModel deviceViewModel = (TempSensorViewModel) deviceViewModelMapping.get(deviceId);

        BBCharacteristics ambientTempCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.AmbientTemperature.getValue());

        if (ambientTempCharacteristic != null) {
            ((TempSensorViewModel) deviceViewModel).viewModel.ambientTemperatureValue = ambientTempCharacteristic.characteristicValue;
        }

        ((TempSensorViewModel) deviceViewModel).setValue(DeviceViewModel.NotificationType.Success);
    }

    /**
     * Same pattern for humidity: the value is copied only if stored, and the view is notified
     * regardless.
     */
    private void updateHumiditySensorViewModel(final int deviceId) {
        DeviceViewModel deviceViewModel = (HumiditySensorViewModel) deviceViewModelMapping.get(deviceId);

        BBCharacteristics ambientHumidityCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.AmbientHumidity.getValue());

        if (ambientHumidityCharacteristic != null) {
            ((HumiditySensorViewModel) deviceViewModel).viewModel.humidityValue = ambientHumidityCharacteristic.characteristicValue;
        }

        ((HumiditySensorViewModel) deviceViewModel).setValue(DeviceViewModel.NotificationType.Success);
    }

    /**
     * CO level and CO alarm are looked up and copied independently; either may be missing without
     * affecting the other.
     */
    private void updateCOSensorViewModel(final int deviceId) {

        DeviceViewModel deviceViewModel = (COSensorViewModel) deviceViewModelMapping.get(deviceId);

        BBCharacteristics coLevelCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.COLevel.getValue());

        if (coLevelCharacteristic != null) {
            ((COSensorViewModel) deviceViewModel).viewModel.coValue = coLevelCharacteristic.characteristicValue;

        }


        BBCharacteristics coAlertCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.COAlarm.getValue());

        if (coAlertCharacteristic != null) {
            ((COSensorViewModel) deviceViewModel).viewModel.coAlert = coAlertCharacteristic.characteristicValue;

        }

        ((COSensorViewModel) deviceViewModel).setValue(DeviceViewModel.NotificationType.Success);
    }

    /**
     * Copies the smoke alarm value when stored, then notifies the view.
     */
    private void updateSmokeSensorViewModel(final int deviceId) {
        DeviceViewModel deviceViewModel = (SmokeSensorViewModel) deviceViewModelMapping.get(deviceId);

        BBCharacteristics smokeAlertCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.SmokeAlarm.getValue());

        if (smokeAlertCharacteristic != null) {
            ((SmokeSensorViewModel) deviceViewModel).viewModel.smokeAlert = smokeAlertCharacteristic.characteristicValue;
        }

        ((SmokeSensorViewModel) deviceViewModel).setValue(DeviceViewModel.NotificationType.Success);
    }

    /**
     * Copies the flood alarm value when stored, then notifies the view.
     */
    private void updateFloodSensorViewModel(final int deviceId) {
        DeviceViewModel deviceViewModel = (FloodSensorViewModel) deviceViewModelMapping.get(deviceId);

        BBCharacteristics floodAlertCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.FloodAlarm.getValue());
        if (floodAlertCharacteristic != null) {
            ((FloodSensorViewModel) deviceViewModel).viewModel.floodAlert = floodAlertCharacteristic.characteristicValue;

        }

        ((FloodSensorViewModel) deviceViewModel).setValue(DeviceViewModel.NotificationType.Success);
    }

    /**
     * Copies appliance state, active power and active energy, each only when stored, then posts
     * Success.
     */
    private void updateApplianceViewModel(final int deviceId) {
        DeviceViewModel deviceViewModel = (AppliancesViewModel) deviceViewModelMapping.get(deviceId);

        BBCharacteristics applianceStateCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.ApplianceState.getValue());
        BBCharacteristics activePowerCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.ActivePower.getValue());
        BBCharacteristics activeEnergyCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(deviceId, DeviceCharacteristics.ActiveEnergy.getValue());

        if (applianceStateCharacteristic != null) {
            ((AppliancesViewModel) deviceViewModel).viewModel.applianceState = applianceStateCharacteristic.characteristicValue;
        }
        if (activePowerCharacteristic != null) {
            ((AppliancesViewModel) deviceViewModel).viewModel.activePowerValue = activePowerCharacteristic.characteristicValue;
        }
        if (activeEnergyCharacteristic != null) {
            ((AppliancesViewModel) deviceViewModel).viewModel.activeEnergyValue = activeEnergyCharacteristic.characteristicValue;
        }

        ((AppliancesViewModel) deviceViewModel).setValue(DeviceViewModel.NotificationType.Success);
    }

    /**
     * Refreshes the view model mapped to this device id on a new thread per call, using the update
     * method for the entry's runtime type; an id with no entry, or a null entry, does nothing.
     */
    public void getDataFromDB(final int bbDeviceId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole update runs under the map lock, so refreshes for different devices run
                // one at a time and getViewModel waits for any running refresh.
                synchronized (deviceViewModelMapping) {
                    if (deviceViewModelMapping.get(bbDeviceId) instanceof HeatingViewModel) {
                        updateHeatingViewModel(bbDeviceId);
                    } else if (deviceViewModelMapping.get(bbDeviceId) instanceof HotWaterViewModel) {
                        updateHotWaterViewModel(bbDeviceId);
                    } else if (deviceViewModelMapping.get(bbDeviceId) instanceof TempSensorViewModel) {
                        updateTempSensorViewModel(bbDeviceId);
                    } else if (deviceViewModelMapping.get(bbDeviceId) instanceof HumiditySensorViewModel) {
                        updateHumiditySensorViewModel(bbDeviceId);
                    } else if (deviceViewModelMapping.get(bbDeviceId) instanceof COSensorViewModel) {
                        updateCOSensorViewModel(bbDeviceId);
                    } else if (deviceViewModelMapping.get(bbDeviceId) instanceof SmokeSensorViewModel) {
                        updateSmokeSensorViewModel(bbDeviceId);
                    } else if (deviceViewModelMapping.get(bbDeviceId) instanceof FloodSensorViewModel) {
                        updateFloodSensorViewModel(bbDeviceId);
                    } else if (deviceViewModelMapping.get(bbDeviceId) instanceof AppliancesViewModel) {
                        updateApplianceViewModel(bbDeviceId);
                    }
                }
            }
        });

        thread.start();

    }

    /**
     * Labels the heating device as Comfort, Economy, the schedule's own setting or None, and
     * stores the comfort and economy targets of the governing schedule's mode. It reads
     * vm.viewModel.targetTemperature, so it must run after that field is updated.
     */
    private void getCurrentModeSettingsForHeatingBBDevice(int bbDeviceId, HeatingViewModel vm) {

        ModeSettings modeSettings = ModeSettings.None;
        int currentTargetTemperature = vm.viewModel.targetTemperature;
        int currentComfortTemperature = 0, currentEconomyTemperature = 0;

        Schedule activeSchedule = null;
        ActiveSchedule activeUnderlineSchedule = ActiveSchedule.getUnderlineSchedule();
        // An overridden underlying schedule governs directly; otherwise the highest-ranked active
        // schedule that targets this thermostat is chosen.
        if (activeUnderlineSchedule != null && activeUnderlineSchedule.getIsOverridden()) {
            activeSchedule = activeUnderlineSchedule.getSchedule();
        } else {
            List<ActiveSchedule> allActiveSchedules = ActiveSchedule.getAll();

            List<ActiveSchedule> schedulesWithTargetDeviceId = new ArrayList<>();
            for (ActiveSchedule schedule : allActiveSchedules) {
                if (schedule.getSchedule() != null) {
                    List<ModeTarget> modeTargets = checkScheduleByBBDeviceId(
                            schedule.getSchedule().listTarget, bbDeviceId, ServiceHeaderDTO.ServiceType.Thermostat);
                    if (modeTargets != null && modeTargets.size() > 0) {
                        schedulesWithTargetDeviceId.add(schedule);
                    }
                }
            }

            if (schedulesWithTargetDeviceId.size() > 0) {
                // Higher level first; on equal level the larger schedule id comes first, since s2
                // minus s1 is negative when s1's id is larger.
                Collections.sort(schedulesWithTargetDeviceId, new Comparator<ActiveSchedule>() {
                    @Override
                    public int compare(ActiveSchedule s1, ActiveSchedule s2) {
                        if (s1.getLevel() > s2.getLevel()) {
                            return -1;
                        }
                        if (s1.getLevel() == s2.getLevel()) {
                            return s2.getScheduleId() - s1.getScheduleId();
                        }
                        return 1;
                    }
                });
                activeSchedule = schedulesWithTargetDeviceId.get(0).getSchedule();
            }
        }

        if (activeSchedule != null) {
            int modeId = activeSchedule.getMode().modeId;
            ModeController modeController = ModeController.getInstance(mContext, mSessionExpireCallback);
            // A target counts only when it is this device's TargetTemperature characteristic;
            // otherwise 0 is stored. The local named characteristicId holds the characteristic
            // value.
            BBCharacteristics characteristic = modeController.getTargetCharacteristic(modeId, ModeSettings.Comfort.getValue()
                    , bbDeviceId);
            int characteristicId = 0;
            if (characteristic != null && characteristic.deviceId == bbDeviceId &&
                    characteristic.characteristicId == DeviceCharacteristics.TargetTemperature.getValue()) {
                characteristicId = characteristic.characteristicValue;
            }
            currentComfortTemperature = characteristicId;

            characteristic = modeController.getTargetCharacteristic(modeId, ModeSettings.Economy.getValue()
                    , bbDeviceId);
            characteristicId = 0;
            if (characteristic != null && characteristic.deviceId == bbDeviceId &&
                    characteristic.characteristicId == DeviceCharacteristics.TargetTemperature.getValue()) {
                characteristicId = characteristic.characteristicValue;
            }
            currentEconomyTemperature = characteristicId;

            // Example: comfort 200, economy 180 and target 200 gives Comfort. Comfort and economy
            // both 200 with target 200 takes the schedule's own mode setting, since the value
            // alone cannot tell them apart; a target matching neither leaves None.
            if (currentComfortTemperature == currentEconomyTemperature &&
                    currentComfortTemperature == currentTargetTemperature) {
                modeSettings = activeSchedule.getModeSetting();
            } else {
                if (currentComfortTemperature == currentTargetTemperature) {
                    modeSettings = ModeSettings.Comfort;
                } else if (currentEconomyTemperature == currentTargetTemperature) {
                    modeSettings = ModeSettings.Economy;
                }
            }
        }

        // With no governing schedule both temperatures become 0 and the setting None.
        vm.viewModel.comfortTemperature = currentComfortTemperature;
        vm.viewModel.economyTemperature = currentEconomyTemperature;
        vm.viewModel.modeSetting = modeSettings;

    }

    /**
     * Sends a WriteCharacteristic request for the service to the current gateway and reports the
     * reply on the view model mapped to params[0]. params[0] must be the device id as an Integer,
     * because HashMap.get matches keys with equals and the keys are boxed ints. Sensor view models
     * get no reply notification.
     */
    public void writeCharacteristic(final ServiceHeaderDTO.ServiceType service, final Object[] params) {

        BBApplication.dataProvider.request(
                new ServiceHeaderDTO(HandlerIdBBDevice.WriteCharacteristic.getValue(),
                        service,
                        Long.toString(BBApplication.get().getGatewayMacId())),
                params, new ICallback() {
                    @Override
                    public void onSuccess(long gatewayId, Object args) {
                        if (deviceViewModelMapping.get(params[0]) instanceof HeatingViewModel) {
                            ((HeatingViewModel) deviceViewModelMapping.get(params[0])).setValue(DeviceViewModel.NotificationType.Acknowledgement);
                        } else if (deviceViewModelMapping.get(params[0]) instanceof HotWaterViewModel) {
                            ((HotWaterViewModel) deviceViewModelMapping.get(params[0])).setValue(DeviceViewModel.NotificationType.Acknowledgement);
                        } else if (deviceViewModelMapping.get(params[0]) instanceof AppliancesViewModel) {
                            ((AppliancesViewModel) deviceViewModelMapping.get(params[0])).setValue(DeviceViewModel.NotificationType.Acknowledgement);
                        }
                    }

                    @Override
                    public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {

                        // A duplicate-data error still posts Error, but with an empty message.
                        if (errorId == ErrorIdBBDevice.DuplicateDataError.getValue())
                            errorMessage = "";

                        // Only the heating model also clears updatePending on failure.
                        if (deviceViewModelMapping.get(params[0]) instanceof HeatingViewModel) {
                            ((HeatingViewModel) deviceViewModelMapping.get(params[0])).viewModel.errorMessage = errorMessage;
                            ((HeatingViewModel) deviceViewModelMapping.get(params[0])).viewModel.updatePending = false;
                            ((HeatingViewModel) deviceViewModelMapping.get(params[0])).setValue(DeviceViewModel.NotificationType.Error);
                        } else if (deviceViewModelMapping.get(params[0]) instanceof HotWaterViewModel) {
                            ((HotWaterViewModel) deviceViewModelMapping.get(params[0])).viewModel.errorMessage = errorMessage;
                            ((HotWaterViewModel) deviceViewModelMapping.get(params[0])).setValue(DeviceViewModel.NotificationType.Error);
                        } else if (deviceViewModelMapping.get(params[0]) instanceof AppliancesViewModel) {
                            ((AppliancesViewModel) deviceViewModelMapping.get(params[0])).viewModel.errorMessage = errorMessage;
                            ((AppliancesViewModel) deviceViewModelMapping.get(params[0])).setValue(DeviceViewModel.NotificationType.Error);
                        }

                    }
                });

    }

    /**
     * Asks the gateway to cancel the hot water boost for the device. The reply goes to the view
     * model passed in, not the mapped one, and only when it is a HotWaterViewModel.
     */
    public void stopBoost(int deviceId, DeviceViewModel viewModel) {
        final DeviceViewModel deviceViewModel = viewModel;
        final Object[] params1 = new Object[2];
        // Parameters are the device id followed by the HotWaterState characteristic id.
        params1[0] = deviceId;
        params1[1] = DeviceCharacteristics.HotWaterState.getValue();

        BBApplication.dataProvider.request(
                new ServiceHeaderDTO(HandlerIdBBDevice.CancelBoost.getValue(),
                        ServiceHeaderDTO.ServiceType.HotWater,
                        Long.toString(BBApplication.get().getGatewayMacId())),
                params1, new ICallback() {
                    @Override
                    public void onSuccess(long gatewayId, Object args) {
                        if (deviceViewModel instanceof HotWaterViewModel) {
                            ((HotWaterViewModel) deviceViewModel).setValue(DeviceViewModel.NotificationType.Acknowledgement);
                        }
                    }

                    @Override
                    public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {
                        if (deviceViewModel instanceof HotWaterViewModel) {
                            ((HotWaterViewModel) deviceViewModel).viewModel.errorMessage = errorMessage;
                            ((HotWaterViewModel) deviceViewModel).setValue(DeviceViewModel.NotificationType.Error);
                        }

                    }
                });
    }

    /**
     * Registers through DashboardController one callback for active schedule changes and eight for
     * characteristic changes. Each characteristic callback forwards its payload to
     * saveCharacteristics, and all failures are ignored.
     */
    private void subscribe() {

        setOnActiveScheduleChangeSubscription();

        setOnHeatingCharacteristicChangedSubscription();

        setOnHotWaterCharacteristicChangedSubscription();

        setTempSensorCharacteristicChangedSubscription();

        setHumiditySensorCharacteristicChangedSubscription();

        setAppliancesCharacteristicChangedSubscription();

        setOnCOSensorCharacteristicChangedSubscription();

        setOnSmokeSensorCharacteristicChangedSubscription();

        setOnFloodSensorCharacteristicChangedSubscription();
    }

    private void setOnActiveScheduleChangeSubscription() {
        DashboardController.getInstance(mContext, mSessionExpireCallback).setOnActiveScheduleChangeSubscription(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object args) {

                // A schedule change can alter any device's shown state, so every known device is
                // refreshed, each on its own thread.
                for (BBDevice item : BBDevice.getBBDeviceList()) {
                    getDataFromDB(item.deviceId);
                }
            }

            @Override
            public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {

            }
        });

    }

    /**
     * Gateway errors get no handling in this controller.
     */
    @Override
    protected void onGatewayError(long gatewayId, int errorId, JSONObject jsonObject, String deviceName) {

    }

    /**
     * Heating changes: the payload's first element selects the device to refresh.
     */
    private void setOnHeatingCharacteristicChangedSubscription() {
        DashboardController.getInstance(mContext, mSessionExpireCallback).setOnHeatingCharacteristicChangedSubscription(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object args) {
                saveCharacteristics(args);
            }

            @Override
            public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {

            }
        });
    }

    /**
     * CO sensor changes, handled the same way as heating.
     */
    private void setOnCOSensorCharacteristicChangedSubscription() {
        DashboardController.getInstance(mContext, mSessionExpireCallback).setCOSensorCharacteristicChangedSubscription(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object args) {

                saveCharacteristics(args);

            }

            @Override
            public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {

            }
        });

    }

    /**
     * Smoke sensor changes, forwarded to saveCharacteristics.
     */
    private void setOnSmokeSensorCharacteristicChangedSubscription() {
        DashboardController.getInstance(mContext, mSessionExpireCallback).setOnSmokeSensorCharacteristicChangedSubscriptionKey(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object args) {

                saveCharacteristics(args);
            }

            @Override
            public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {

            }
        });

    }

    /**
     * Flood sensor changes, forwarded to saveCharacteristics.
     */
    private void setOnFloodSensorCharacteristicChangedSubscription() {
        DashboardController.getInstance(mContext, mSessionExpireCallback).setOnFloodSensorCharacteristicChangedSubscriptionKey(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object args) {

                saveCharacteristics(args);

            }

            @Override
            public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {

            }
        });

    }

    /**
     * Hot water changes, forwarded to saveCharacteristics.
     */
    private void setOnHotWaterCharacteristicChangedSubscription() {
        DashboardController.getInstance(mContext, mSessionExpireCallback).setOnHotWaterCharacteristicChangedSubscription(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object args) {

                saveCharacteristics(args);

            }

            @Override
            public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {

            }
        });
    }

    /**
     * Temperature sensor changes, forwarded to saveCharacteristics.
     */
    private void setTempSensorCharacteristicChangedSubscription() {

        DashboardController.getInstance(mContext, mSessionExpireCallback).setTempSensorCharacteristicChangedSubscription(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object args) {
                saveCharacteristics(args);
            }

            @Override
            public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {

            }
        });

    }

    /**
     * Humidity sensor changes, forwarded to saveCharacteristics.
     */
    private void setHumiditySensorCharacteristicChangedSubscription() {

        DashboardController.getInstance(mContext, mSessionExpireCallback).setHumiditySensorCharacteristicChangedSubscription(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object args) {

                saveCharacteristics(args);
            }

            @Override
            public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {

            }
        });
    }

    /**
     * Appliance changes, forwarded to saveCharacteristics.
     */
    private void setAppliancesCharacteristicChangedSubscription() {

        DashboardController.getInstance(mContext, mSessionExpireCallback).setOnAppliancesCharacteristicChangedSubscription(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object args) {

                saveCharacteristics(args);

            }

            @Override
            public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {

            }
        });

    }

    /**
     * Stores nothing itself: it parses the payload as a JSON array, takes element 0 as the device
     * id and starts a refresh. A payload that is not such an array only prints a stack trace.
     */
    private void saveCharacteristics(Object args) {
        try {
            JSONArray objArray = new JSONArray(args.toString());

            getDataFromDB(objArray.getInt(0));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns milliseconds, at most a day, until the given characteristic value for the device
     * stops being what the schedules would set. startTime is an absolute local time from which the
     * value is assumed to hold, 0 or less meaning now. Boundaries from the chosen end are walked
     * while each one's top schedule still gives the same value, and a holiday can lengthen or
     * shorten the result.
     */
    private long getCurrentStateChangedDurationForGivenStartTime(int deviceId, int characteristicId, int characteristicValue, ServiceHeaderDTO.ServiceType serviceType, long startTime) {

        long timeLeftInMin, currentTimeInMillis;
        long scheduleStartTime = 0;

        currentTimeInMillis = System.currentTimeMillis();
        ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();

        if (activeSchedule != null) {

            // The gateway's local clock is used whenever an underlying schedule exists.
            currentTimeInMillis = activeSchedule.getGatewayCurrentLocalTimeInMillis();
            // Next start of an overridden schedule, moved a day on if already passed;
            // scheduleStartTime stays 0 otherwise.
            if (activeSchedule.getIsOverridden()) {
                Schedule schedule = Schedule.getByScheduleId(activeSchedule.getScheduleId());
                if (schedule != null) {
                    scheduleStartTime = schedule.getStartTimeInMillis(currentTimeInMillis);
                    if (scheduleStartTime < currentTimeInMillis) {
                        scheduleStartTime += 86400000L;
                    }
                }
            }
        }

        if (startTime <= 0) {
            startTime = currentTimeInMillis;
        }

        // The walk begins at startTime, unless startTime is before the overridden schedule's next
        // start and that schedule targets the device with this same value, in which case it begins
        // at that next start.
        long endTime = scheduleStartTime;

        if (startTime < scheduleStartTime) {
            if ((activeSchedule != null) && (activeSchedule.getIsOverridden())) {

                Schedule schedule = Schedule.getByScheduleId(activeSchedule.getScheduleId());
                if (schedule == null || !checkIfScheduleHasSettingsForGivenBBDeviceID(schedule, deviceId, serviceType) ||
                        !isScheduleContainsGivenChracteristicsValue(schedule, deviceId, serviceType, characteristicId, characteristicValue)) {
                    endTime = startTime;
                }
            } else {
                endTime = 0;
            }
        } else {
            endTime = startTime;
        }

        // Example: now 10:00 and endTime 10:30 give 1800000 ms before any walk; a day or more
        // returns the cap at once.
        timeLeftInMin = endTime - currentTimeInMillis;

        if (timeLeftInMin >= 86400000L) {
            return 86400000L;
        }

        // The walk list starts at endTime itself, unrounded, and ends at gateway now plus a day
        // floored to the minute.
        List<Long> activeScheduleSortedAndTimeStamps = getSortedActiveSchedulesBoundaryValuesForGivenStartTime(endTime);
        int lastIndex = 0;
        int i = 0;

        // Continues while the top schedule at each boundary sets the same value, or none applies
        // and the value equals the fallback; the first mismatch stops the walk.
        for (i = 0; i < activeScheduleSortedAndTimeStamps.size(); i++) {
            long timeStamp = activeScheduleSortedAndTimeStamps.get(i);
            boolean scheduleExists = getActiveSchedulesForOffline(timeStamp, deviceId, serviceType, characteristicId, characteristicValue);
            if (scheduleExists) {
                lastIndex = i;
            } else {
                break;
            }
        }

        // Every boundary keeps the value: use the last one
        if (i >= activeScheduleSortedAndTimeStamps.size()) {
            i = lastIndex;
        }

        // i at 0 means the value already differs at endTime, so endTime minus now stands. The last
        // index means the value holds through the window and a full day is reported; any other
        // index gives that boundary minus now. Example: now 10:00, boundaries 10:00, 12:00, 17:00
        // and the window end, value holding until 17:00: i is 2 and the result is 25200000 ms.
        if (i != 0) {
            if (i == activeScheduleSortedAndTimeStamps.size() - 1) {
                timeLeftInMin = 86400000L;
            } else {
                timeLeftInMin = activeScheduleSortedAndTimeStamps.get(i) - currentTimeInMillis;
            }
        }

        // The holiday runs from its start, startDate seconds scaled to ms plus hour and minute,
        // for duration minutes. If it starts inside the current window and targets the device, one
        // setting the same value stretches the result to its end when that is later, and one
        // setting a different value cuts it at the holiday start.
        Schedule holidaySchedule = Schedule.getHolidaySchedule();
        if (holidaySchedule != null) {

            long holidayStartTime = holidaySchedule.recurrenceRange.startDate * 1000L;
            long useCaseStartTime = TimeUnit.MILLISECONDS.convert(holidaySchedule.hour, TimeUnit.HOURS) +
                    TimeUnit.MILLISECONDS.convert(holidaySchedule.min, TimeUnit.MINUTES);

            holidayStartTime += useCaseStartTime;

            long holidayEndTime = holidayStartTime + TimeUnit.MILLISECONDS.convert(holidaySchedule.duration, TimeUnit.MINUTES);

            if (holidayStartTime >= currentTimeInMillis && holidayStartTime < (currentTimeInMillis + timeLeftInMin)) {
                if (checkIfScheduleHasSettingsForGivenBBDeviceID(holidaySchedule, deviceId, serviceType)) {
                    if (isScheduleContainsGivenChracteristicsValue(holidaySchedule, deviceId, serviceType, characteristicId, characteristicValue)) {
                        if (holidayEndTime > (currentTimeInMillis + timeLeftInMin)) {
                            timeLeftInMin = holidayEndTime - currentTimeInMillis;
                        }
                    } else {
                        timeLeftInMin = holidayStartTime - currentTimeInMillis;
                    }
                }
            }
        }

        // Final cap at one day, also covering the holiday extension.
        if (timeLeftInMin >= 86400000L) {
            timeLeftInMin = 86400000L;
        }

        return timeLeftInMin;
    }

    /**
     * Like getCurrentStateChangedDurationForGivenStartTime but in durations from now: the override
     * offset is the wait until the overridden schedule's next start, startTime is compared against
     * that offset, and the boundary list starts at now plus the resulting duration.
     */
    private long getCurrentStateChangedDuration(int deviceId, int characteristicId, int characteristicValue, ServiceHeaderDTO.ServiceType serviceType, long startTime) {

        long timeLeftInMin = 0;
        long scheduleStartTime;

        ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();

        if ((activeSchedule != null) && (activeSchedule.getIsOverridden())) {
            long currentTimeInMillis = activeSchedule.getGatewayCurrentLocalTimeInMillis();
            Schedule schedule = Schedule.getByScheduleId(activeSchedule.getScheduleId());
            if (schedule != null) {
                scheduleStartTime = schedule.getStartTimeInMillis(currentTimeInMillis);
                if (scheduleStartTime < currentTimeInMillis) {
                    scheduleStartTime += 86400000L;
                }
                timeLeftInMin = scheduleStartTime - currentTimeInMillis;
            }
        }

        // A startTime below the offset keeps the offset only when the overridden schedule targets
        // the device with this same value; otherwise startTime is used.
        if (startTime < timeLeftInMin) {
            if ((activeSchedule != null) && (activeSchedule.getIsOverridden())) {

                Schedule schedule = Schedule.getByScheduleId(activeSchedule.getScheduleId());
                if (schedule == null || !checkIfScheduleHasSettingsForGivenBBDeviceID(schedule, deviceId, serviceType) ||
                        !isScheduleContainsGivenChracteristicsValue(activeSchedule.getSchedule(), deviceId, serviceType, characteristicId, characteristicValue)) {
                    timeLeftInMin = startTime;
                }
            } else {
                timeLeftInMin = 0;
            }
        } else {
            timeLeftInMin = startTime;
        }

        if (timeLeftInMin >= 86400000L) {
            timeLeftInMin = 86400000L;
        } else {

            List<Long> activeScheduleSortedAndTimeStamps = getSortedActiveSchedulesBoundaryValues(timeLeftInMin);

            int i = 0;
            // i is set before each check, so it ends on the first failing boundary, or on the last
            // index when every boundary holds.
            for (int index = 0; index < activeScheduleSortedAndTimeStamps.size(); index++) {
                long timeStamp = activeScheduleSortedAndTimeStamps.get(index);
                i = index;

                boolean scheduleExists = getActiveSchedulesForOffline(timeStamp, deviceId, serviceType, characteristicId, characteristicValue);
                if (!scheduleExists) {
                    break;
                }
            }

            // The last index means a full day; otherwise the span from the first boundary to the
            // failing one is added to the starting duration.
            if (i != 0) {
                if (i == activeScheduleSortedAndTimeStamps.size() - 1) {
                    timeLeftInMin = 86400000L;
                } else {
                    timeLeftInMin = activeScheduleSortedAndTimeStamps.get(i) - activeScheduleSortedAndTimeStamps.get(0) + timeLeftInMin;
                }
            }
        }

        if (timeLeftInMin >= 86400000L) {
            timeLeftInMin = 86400000L;
        }


        return timeLeftInMin;
    }

    /**
     * Builds the sorted minute boundaries the duration walks use: gateway local now plus
     * tillTimeInMillis floored to the minute, then every event start and end strictly between that
     * and now plus a day, floored and without repeats, then the end of the window. With
     * tillTimeInMillis at a day or more no event passes the filter, so only the two ends are
     * returned.
     */
    private List<Long> getSortedActiveSchedulesBoundaryValues(long tillTimeInMillis) {
        List<Long> activeSchedulesAllBoundaryValues = new ArrayList<>();

        long gatewayLocalTimeInMillis = ActiveSchedule.getGatewayLocalTimeInMillis();

        // Example: gateway time 10:00:30 with no offset gives 10:00:00 as the first boundary.
        long currentTimeInMillis = (gatewayLocalTimeInMillis + tillTimeInMillis) / 60000L;
        //Convert it into exact minutes
        currentTimeInMillis *= 60000L;



        long tillTime =0;
        tillTime = (gatewayLocalTimeInMillis + 86400000L) / 60000L;
        //Convert it into exact minutes
        tillTime *= 60000L;


        activeSchedulesAllBoundaryValues.add(currentTimeInMillis);

        // The calendar is set to the time passed through adjustTimeForGatewayTimeZone with false
        // and read in GMT; Calendar months count from 0, hence the +1 in the query.
        Calendar startOfDayCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        startOfDayCal.setTimeInMillis(StringUtility.adjustTimeForGatewayTimeZone(currentTimeInMillis, false));

        // Hour and minute of day come from the time modulo a day, without the time zone
        // adjustment; 37800000 ms into the day gives hours 10 and minutes 30.
        int millis = (int) (currentTimeInMillis % (1000 * 60 * 60 * 24));
        long hours = millis / (1000 * 60 * 60);
        millis -= hours * 60 * 60 * 1000;

        long minutes = millis / (60 * 1000);

        // The query uses the calendar's date with that hour and minute and a final argument of 2.
        List<WeekViewEvent> allEventsAfterCurrentTimeStamp = Schedule.getSchedulesForGivenDays(
                startOfDayCal.get(Calendar.DAY_OF_MONTH), startOfDayCal.get(Calendar.YEAR),
                startOfDayCal.get(Calendar.MONTH) + 1,
                (int) hours, (int) minutes, 2);
        for (WeekViewEvent event : allEventsAfterCurrentTimeStamp) {

            // Event times pass through adjustTimeForGatewayTimeZone with true and are floored to
            // the minute before being compared with the window ends.
            long startEventTime = StringUtility.adjustTimeForGatewayTimeZone(event.getStartTime().getTimeInMillis(), true);
            //Convert it into exact minutes
            startEventTime = startEventTime / 60000L;
            startEventTime = startEventTime * 60000L;
            // Only times strictly inside the window are kept, and contains skips a time already
            // listed, such as an end equal to another event's start.
            if (startEventTime > currentTimeInMillis && startEventTime < tillTime) {
                if (!activeSchedulesAllBoundaryValues.contains(startEventTime)) {
                    activeSchedulesAllBoundaryValues.add(startEventTime);
                }
            }
            long endEventTime = StringUtility.adjustTimeForGatewayTimeZone(event.getEndTime().getTimeInMillis(), true);
            //Convert it into exact minutes
            endEventTime = endEventTime / 60000L;
            endEventTime = endEventTime * 60000L;
            if (endEventTime > currentTimeInMillis && endEventTime < tillTime) {
                if (!activeSchedulesAllBoundaryValues.contains(endEventTime)) {
                    activeSchedulesAllBoundaryValues.add(endEventTime);
                }
            }
        }

        //If no event is fetched in first iteration then try one more time
        //starting from the day before.
        if (allEventsAfterCurrentTimeStamp.size() > 0 && activeSchedulesAllBoundaryValues.size() == 1) {
            BBLogger.debug(LOG_TAG, "No event received in first iteration, retrying...");
            // The retry runs only when events came back but none fell in the window; it repeats
            // the query a day earlier with the same hour and minute.
            Calendar dayBeforeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            dayBeforeCal.setTimeInMillis(StringUtility.adjustTimeForGatewayTimeZone(currentTimeInMillis, false));
            dayBeforeCal.add(Calendar.DAY_OF_MONTH, -1);
            allEventsAfterCurrentTimeStamp = Schedule.getSchedulesForGivenDays(
                    dayBeforeCal.get(Calendar.DAY_OF_MONTH), dayBeforeCal.get(Calendar.YEAR),
                    dayBeforeCal.get(Calendar.MONTH) + 1, (int) hours, (int) minutes, 2);
            for (WeekViewEvent event : allEventsAfterCurrentTimeStamp) {

                long startEventTime = StringUtility.adjustTimeForGatewayTimeZone(event.getStartTime().getTimeInMillis(), true);
                //Convert it into exact minutes
                startEventTime = startEventTime / 60000L;
                startEventTime = startEventTime * 60000L;
                if (startEventTime > currentTimeInMillis && startEventTime < tillTime) {
                    if (!activeSchedulesAllBoundaryValues.contains(startEventTime)) {
                        activeSchedulesAllBoundaryValues.add(startEventTime);
                    }
                }
                long endEventTime = StringUtility.adjustTimeForGatewayTimeZone(event.getEndTime().getTimeInMillis(), true);
                //Convert it into exact minutes
                endEventTime = endEventTime / 60000L;
                endEventTime = endEventTime * 60000L;
                if (endEventTime > currentTimeInMillis && endEventTime < tillTime) {
                    if (!activeSchedulesAllBoundaryValues.contains(endEventTime)) {
                        activeSchedulesAllBoundaryValues.add(endEventTime);
                    }
                }
            }


        }

        // The window end is added without a repeat check; it equals the first entry only when the
        // offset is exactly a day, and a larger offset makes the sort put it first.
        activeSchedulesAllBoundaryValues.add(tillTime);
        Collections.sort(activeSchedulesAllBoundaryValues);
        return activeSchedulesAllBoundaryValues;
    }

    /**
     * Same boundary list, but the first entry is the given absolute time as passed, not floored,
     * while the window still ends at gateway local now plus a day; a given time at or past that
     * end lets no event through.
     */
    private List<Long> getSortedActiveSchedulesBoundaryValuesForGivenStartTime(long currentTimeInMillis) {
        List<Long> activeSchedulesAllBoundaryValues = new ArrayList<>();
        long tillTime =0;
        tillTime = (ActiveSchedule.getGatewayLocalTimeInMillis() + 86400000L) / 60000L;
        //Convert it into exact minutes
        tillTime *= 60000L;


        activeSchedulesAllBoundaryValues.add(currentTimeInMillis);

        Calendar startOfDayCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        startOfDayCal.setTimeInMillis(StringUtility.adjustTimeForGatewayTimeZone(currentTimeInMillis, false));

        // As above, hour and minute come from the unadjusted given time.
        int millis = (int) (currentTimeInMillis % (1000 * 60 * 60 * 24));
        long hours = millis / (1000 * 60 * 60);
        millis -= hours * 60 * 60 * 1000;

        long minutes = millis / (60 * 1000);

        List<WeekViewEvent> allEventsAfterCurrentTimeStamp = Schedule.getSchedulesForGivenDays(
                startOfDayCal.get(Calendar.DAY_OF_MONTH), startOfDayCal.get(Calendar.YEAR),
                startOfDayCal.get(Calendar.MONTH) + 1,
                (int) hours, (int) minutes, 2);
        for (WeekViewEvent event : allEventsAfterCurrentTimeStamp) {

            long startEventTime = StringUtility.adjustTimeForGatewayTimeZone(event.getStartTime().getTimeInMillis(), true);
            //Convert it into exact minutes
            startEventTime = startEventTime / 60000L;
            startEventTime = startEventTime * 60000L;
            if (startEventTime > currentTimeInMillis && startEventTime < tillTime) {
                if (!activeSchedulesAllBoundaryValues.contains(startEventTime)) {
                    activeSchedulesAllBoundaryValues.add(startEventTime);
                }
            }
            long endEventTime = StringUtility.adjustTimeForGatewayTimeZone(event.getEndTime().getTimeInMillis(), true);
            //Convert it into exact minutes
            endEventTime = endEventTime / 60000L;
            endEventTime = endEventTime * 60000L;
            if (endEventTime > currentTimeInMillis && endEventTime < tillTime) {
                if (!activeSchedulesAllBoundaryValues.contains(endEventTime)) {
                    activeSchedulesAllBoundaryValues.add(endEventTime);
                }
            }
        }

        //If no event is fetched in first iteration then try one more time
        //starting from the day before.
        if (allEventsAfterCurrentTimeStamp.size() > 0 && activeSchedulesAllBoundaryValues.size() == 1) {
            BBLogger.debug(LOG_TAG, "No event received in first iteration, retrying...");
            // Same day-earlier retry as in getSortedActiveSchedulesBoundaryValues.
            Calendar dayBeforeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            dayBeforeCal.setTimeInMillis(StringUtility.adjustTimeForGatewayTimeZone(currentTimeInMillis, false));
            dayBeforeCal.add(Calendar.DAY_OF_MONTH, -1);
            allEventsAfterCurrentTimeStamp = Schedule.getSchedulesForGivenDays(
                    dayBeforeCal.get(Calendar.DAY_OF_MONTH), dayBeforeCal.get(Calendar.YEAR),
                    dayBeforeCal.get(Calendar.MONTH) + 1, (int) hours, (int) minutes, 2);
            for (WeekViewEvent event : allEventsAfterCurrentTimeStamp) {

                long startEventTime = StringUtility.adjustTimeForGatewayTimeZone(event.getStartTime().getTimeInMillis(), true);
                //Convert it into exact minutes
                startEventTime = startEventTime / 60000L;
                startEventTime = startEventTime * 60000L;
                if (startEventTime > currentTimeInMillis && startEventTime < tillTime) {
                    if (!activeSchedulesAllBoundaryValues.contains(startEventTime)) {
                        activeSchedulesAllBoundaryValues.add(startEventTime);
                    }
                }
                long endEventTime = StringUtility.adjustTimeForGatewayTimeZone(event.getEndTime().getTimeInMillis(), true);
                //Convert it into exact minutes
                endEventTime = endEventTime / 60000L;
                endEventTime = endEventTime * 60000L;
                if (endEventTime > currentTimeInMillis && endEventTime < tillTime) {
                    if (!activeSchedulesAllBoundaryValues.contains(endEventTime)) {
                        activeSchedulesAllBoundaryValues.add(endEventTime);
                    }
                }
            }


        }

        // The window end is appended and the list sorted ascending before returning.
        activeSchedulesAllBoundaryValues.add(tillTime);
        Collections.sort(activeSchedulesAllBoundaryValues);
        return activeSchedulesAllBoundaryValues;
    }

    /**
     * Thermostat targets need a parameters array with at least three entries; index 2 is the logic
     * id. Hot water uses ModeSettings.None. The first target that matches the device is returned;
     * otherwise the list returned is from the last target looked up. It is null when there are no
     * targets or for other service types.
     */
    private List<ModeTarget> checkScheduleByBBDeviceId(List<ScheduleTarget> listTarget, int bbDeviceId,
                                                       ServiceHeaderDTO.ServiceType serviceType) {

        List<ModeTarget> modeTargets = null;
        if (listTarget != null) {
            for (ScheduleTarget target : listTarget) {
                try {
                    // Parameters that are not a JSON array are skipped with a printed stack trace,
                    // leaving modeTargets as the previous target set it.
                    JSONArray jsonArray = new JSONArray(target.parameters);
                    int targetId = target.getObjectId();
                    if (serviceType == ServiceHeaderDTO.ServiceType.Thermostat && jsonArray.length() >= 3) {
                        int targetLogicId = jsonArray.getInt(2);
                        modeTargets = ModeTarget.getTarget(targetId, targetLogicId, bbDeviceId);
                    } else if (serviceType == ServiceHeaderDTO.ServiceType.HotWater) {
                        modeTargets = ModeTarget.getTarget(targetId, ModeSettings.None.getValue(), bbDeviceId);
                    }
                    if (modeTargets != null && modeTargets.size() > 0) {
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return modeTargets;
    }

    /**
     * Top-ranked schedule for the device at the time, highest level then larger id, reloaded by
     * id; null when no schedule applies.
     */
    private Schedule getActiveScheduleForBBDeviceForGivenTimeStamp(long timeStamp, int bbDeviceId,
                                                                   ServiceHeaderDTO.ServiceType serviceType) {

        List<ActiveSchedule> sortedActiveScheduleEvents = getSortedActiveSchedulesByTimeStamp(timeStamp, bbDeviceId, serviceType);
        if (sortedActiveScheduleEvents.size() > 0) {
            return Schedule.getByScheduleId(sortedActiveScheduleEvents.get(0).getScheduleId());
        }
        return null;
    }

    /**
     * True when the top-ranked schedule at the time sets exactly this characteristic id and value.
     * When none applies, a thermostat value matches only if it equals 16000 and a hot water value
     * only if it equals HOTWATER_FALLBACK_VALUE; other service types give false.
     */
    private boolean getActiveSchedulesForOffline(long timeStamp, int deviceId, ServiceHeaderDTO.ServiceType serviceType,
                                                 int characteristicId, int characteristicValue) {

        List<ActiveSchedule> sortedActiveScheduleEvents = getSortedActiveSchedulesByTimeStamp(timeStamp,deviceId, serviceType);
        if (sortedActiveScheduleEvents.size() > 0) {
            return isScheduleContainsGivenChracteristicsValue(sortedActiveScheduleEvents.get(0).getSchedule(), deviceId,
                            serviceType, characteristicId, characteristicValue);
        } else {
            switch (serviceType) {
                case Thermostat:
                    return (characteristicValue == 16000);
                case HotWater:
                    return (characteristicValue == Constants.HOTWATER_FALLBACK_VALUE.getValue());
            }
        }

        return false;
    }

    /**
     * A null schedule gives false. A schedule with no targets for the device falls back to the
     * same fixed values as getActiveSchedulesForOffline; otherwise ModeController parses the
     * targets and both the characteristic id and value must match.
     */
    private boolean isScheduleContainsGivenChracteristicsValue(Schedule schedule, int deviceId, ServiceHeaderDTO.ServiceType serviceType,
                                                               int characteristicId, int characteristicValue) {

        if (schedule == null)
            return false;

        List<ModeTarget> modeTargets = checkScheduleByBBDeviceId(schedule.listTarget, deviceId, serviceType);

        if (modeTargets == null || modeTargets.size() == 0) {
            switch (serviceType) {
                case Thermostat:
                    return (characteristicValue == 16000);
                case HotWater:
                    return (characteristicValue == Constants.HOTWATER_FALLBACK_VALUE.getValue());
            }
        }

        ModeController modeController = ModeController.getInstance(mContext, mSessionExpireCallback);
        BBCharacteristics bbCharacteristic = modeController.parseCharacteristicDTO(modeTargets);

        return ((bbCharacteristic.characteristicId == characteristicId) && (bbCharacteristic.characteristicValue == characteristicValue));
    }


    /**
     * True when at least one mode target of the schedule belongs to this device for the service
     * type.
     */
    private boolean checkIfScheduleHasSettingsForGivenBBDeviceID(Schedule schedule, int deviceId, ServiceHeaderDTO.ServiceType serviceType) {
        boolean settingsFound = false;

        List<ModeTarget> modeTargets = checkScheduleByBBDeviceId(schedule.listTarget, deviceId, serviceType);

        if (modeTargets != null && modeTargets.size() > 0) {
            settingsFound = true;
        }

        return settingsFound;
    }

    /**
     * Wraps every stored schedule that targets the device and is active at the time as a new
     * non-overridden ActiveSchedule stamped with the device clock, then ranks them highest level
     * first, larger schedule id on ties.
     */
    private List<ActiveSchedule> getSortedActiveSchedulesByTimeStamp(long timeStamp, int deviceId, ServiceHeaderDTO.ServiceType serviceType) {
        List<ActiveSchedule> activeSchedules = new ArrayList<>();
        List<Schedule> schedules = Schedule.getAll();
        for (Schedule tempSchedule : schedules) {
            List<ModeTarget> modeTargets = checkScheduleByBBDeviceId(tempSchedule.listTarget, deviceId, serviceType);
            // The activity check is made 5 seconds after the given time, just past a minute
            // boundary rather than exactly on it.
            if (modeTargets != null && modeTargets.size() > 0
                    && tempSchedule.isActiveForGivenDateTimeStamp(timeStamp + TimeUnit.MILLISECONDS.convert(5L, TimeUnit.SECONDS))) {
                ActiveSchedule schedule = new ActiveSchedule(tempSchedule.scheduleId, false, System.currentTimeMillis());
                activeSchedules.add(schedule);
            }
        }

        Collections.sort(activeSchedules, new Comparator<ActiveSchedule>() {
            @Override
            public int compare(ActiveSchedule s1, ActiveSchedule s2) {
                if (s1.getLevel() > s2.getLevel()) {
                    return -1;
                }
                if (s1.getLevel() == s2.getLevel()) {
                    return s2.getScheduleId() - s1.getScheduleId();
                }
                return 1;
            }
        });

        return activeSchedules;
    }
    //START - SUBSCRIBE FOR TEST SYSTEM CAPABILITIES
    public void subscribeForTestSystemCapabilities() {
        // Subscribes directly on dataProvider with the eight public keys, each notification going
        // to updateBBCharacteristics; unSubscribeForTestSystemCapabilities removes the same eight
        // keys.
        subscribeForHeatingCharacteristicChanged();
        subscribeForHotWaterCharacteristicChanged();
        subscribeForTempSensorCharacteristicChanged();
        subscribeForHumiditySensorCharacteristicChanged();
        subscribeForCOSensorCharacteristicChanged();
        subscribeForFloodSensorCharacteristicChanged();
        subscribeForSmokeSensorCharacteristicChanged();
        subscribeForAppliancesCharacteristicChanged();
    }

    /**
     * Removes exactly the keys registered by subscribeForTestSystemCapabilities.
     */
    public void unSubscribeForTestSystemCapabilities() {
        BBApplication.dataProvider.unSubscribe(onHeatingCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHotWaterCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onTempSensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHumiditySensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onCOSensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onSmokeSensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onFloodSensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onAppliancesCharacteristicChangedSubscriptionKey);
    }


    /**
     * Heating notifications are stored and refreshed through updateBBCharacteristics.
     */
    private void subscribeForHeatingCharacteristicChanged() {
        BBApplication.dataProvider.subscribe(DeviceController.onHeatingCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object notificationMessage) {
                updateBBCharacteristics(gatewayId,notificationMessage);
            }

        });
    }


    /**
     * Hot water notifications take the same path.
     */
    private void subscribeForHotWaterCharacteristicChanged() {
        BBApplication.dataProvider.subscribe(DeviceController.onHotWaterCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object notificationMessage) {
                updateBBCharacteristics(gatewayId,notificationMessage);
            }

        });
    }

    /**
     * Temperature sensor notifications take the same path.
     */
    private void subscribeForTempSensorCharacteristicChanged() {
        BBApplication.dataProvider.subscribe(DeviceController.onTempSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object notificationMessage) {
                updateBBCharacteristics(gatewayId,notificationMessage);
            }

        });
    }

    /**
     * Humidity sensor notifications take the same path.
     */
    private void subscribeForHumiditySensorCharacteristicChanged() {
        BBApplication.dataProvider.subscribe(DeviceController.onHumiditySensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object notificationMessage) {
                updateBBCharacteristics(gatewayId,notificationMessage);
            }

        });
    }


    /**
     * CO sensor notifications take the same path.
     */
    private void subscribeForCOSensorCharacteristicChanged() {
        BBApplication.dataProvider.subscribe(DeviceController.onCOSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object notificationMessage) {
                updateBBCharacteristics(gatewayId,notificationMessage);
            }

        });
    }

    /**
     * Smoke sensor notifications take the same path.
     */
    private void subscribeForSmokeSensorCharacteristicChanged() {
        BBApplication.dataProvider.subscribe(DeviceController.onSmokeSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object notificationMessage) {
                updateBBCharacteristics(gatewayId,notificationMessage);
            }

        });
    }


    /**
     * Flood sensor notifications take the same path.
     */
    private void subscribeForFloodSensorCharacteristicChanged() {
        BBApplication.dataProvider.subscribe(DeviceController.onFloodSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object notificationMessage) {
                updateBBCharacteristics(gatewayId,notificationMessage);
            }

        });
    }

    /**
     * Appliance notifications take the same path.
     */
    private void subscribeForAppliancesCharacteristicChanged() {
        BBApplication.dataProvider.subscribe(DeviceController.onAppliancesCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object notificationMessage) {
                updateBBCharacteristics(gatewayId,notificationMessage);
            }

        });
    }

    /**
     * Expects a JSON array of device id then characteristic JSON; with fewer than two elements
     * nothing happens. The characteristic is parsed with the inherited gson, given the device id
     * and stored only when the notification comes from the current gateway, yet a refresh of
     * element 0's device starts in every case.
     */
    private void updateBBCharacteristics(long gatewayId,Object notificationMessage) {
        try {
            JSONArray notificationMessageArray = new JSONArray(notificationMessage.toString());
            if (!(notificationMessageArray.length() >= 2)) {
                return;
            }
            int deviceId = notificationMessageArray.getInt(0);
            BBCharacteristics bbCharacteristics = gson.fromJson(notificationMessageArray.getString(1), BBCharacteristics.class);
            if (bbCharacteristics != null && gatewayId == BBApplication.get().getGatewayMacId()) {
                bbCharacteristics.deviceId = deviceId;
                BBCharacteristics.updateCharacteristics(bbCharacteristics);
            }
            saveCharacteristics(notificationMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //END - SUBSCRIBE FOR TEST SYSTEM CAPABILITIES

    //START - GET ALL SERVICE VALUES
    public void getAllServiceValues() {
        // Requests every service value from the server handler for the current gateway, with no
        // parameters.
        Object[] params = new Object[0];
        BBApplication.dataProvider.request(
                new ServiceHeaderDTO(HandlerIdBBServer.GetAllServiceValues.getValue(),
                        ServiceHeaderDTO.ServiceType.BBServer, Long.toString(BBApplication.get().getGatewayMacId())),
                params, new ICallback() {
                    @Override
                    public void onSuccess(long gatewayId, Object args) {
                        // The reply object is turned back into JSON and reparsed as a list of
                        // BBValues, each holding a device id and its characteristics.
                        ArrayList<BBValues> bbValues = gson.fromJson(gson.toJson(args), new TypeToken<ArrayList<BBValues>>() {
                        }.getType());
                        // A null list stops here; an empty list carries on and clears the stored
                        // characteristics.
                        if (bbValues == null || bbValues.size() < 0) {
                            return;
                        }
                        if (gatewayId == BBApplication.get().getGatewayMacId()) {
                            // Stored characteristics are cleared first, so only values in this
                            // reply remain; each saved characteristic takes the device id of its
                            // BBValues entry.
                            BBCharacteristics.deleteAllByGatewayId();
                            for (BBValues items : bbValues) {
                                for (BBCharacteristics characteristic : items.values) {
                                    characteristic.deviceId = items.id;
                                    characteristic.saveToDB();
                                }
                            }
                            // Every known device is then refreshed, each on its own thread.
                            for (BBDevice item : BBDevice.getBBDeviceList()) {
                                getDataFromDB(item.deviceId);
                            }
                        }
                    }

                    @Override
                    public void onFailure(long gatewayId, int errorId, String errorMessage, JSONObject args) {
                    }
                }
        );
    }
    //END - GET ALL SERVICE VALUES
}
