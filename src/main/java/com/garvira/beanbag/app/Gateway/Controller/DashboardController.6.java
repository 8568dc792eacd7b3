package com.garvira.beanbag.app.Gateway.Controller;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.AlarmStatus;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Controller.NotificationFeedController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.Model.ActiveScheduleData;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Routes gateway push notifications into the local database and the dashboard view model. Each
 * handler is registered under one of the static keys below. Payloads arrive as JSON arrays, and
 * only events from the current gateway (BBApplication.get().getGatewayMacId()) are written to the
 * database.
 */
public class DashboardController extends BaseController {

    //region Member Variables
    public static String onNotificationFeedChangedKey;
    /**
     * These keys are static, so every controller instance shares them. Each subscribe call uses
     * whatever value a key holds when that call runs.
     */
    public static String onHumiditySensorCharacteristicChangedSubscriptionKey;
    public static String onHumiditySensorStateChangedSubscriptionKey;
    public static String onDoorWindowSensorBBDeviceRemovedSubscriptionKey;
    public static String onDoorWindowSensorCharacteristicChangedSubscriptionKey;
    public static String onDoorWindowSensorStateChangedSubscriptionKey;

    public static String onAppliancesBBDeviceUpdatedSubscriptionKey;
    public static String onAppliancesBBDeviceRemovedSubscriptionKey;
    public static String onAppliancesCharacteristicChangedSubscriptionKey;
    public static String onAppliancesStateChangedSubscriptionKey;


    public static String onAddModeSubscriptionKey;
    public static String onUpdateModeSubscriptionKey;
    public static String onRemoveModeSubscriptionKey;

    public static String onUpdateScheduleDataSubscriptionKey;
    public static String onActiveScheduleChangeSubscriptionKey;
    public static String onScheduleSyncToDeviceFailedSubscriptionKey;
    /**
     * One-shot flag read by the schedule-update handler. It is cleared before the device sync
     * runs, so the sync happens once each time the flag is set.
     */
    private boolean scheduleSyncRequired = false;
    /**
     * Passed to checkNotificationHeatingState by the state and active-schedule handlers. Those
     * checks see the list as it stands when the event arrives.
     */
    public List<NotificationFeed> mNotificationFeeds = new ArrayList<>();

    /**
     * Created with the controller. The handlers still null-check it before every setData call.
     */
    private DashboardViewModel dashboardViewModel = new DashboardViewModel();

    //endregion Member Variables

    //region Door Window Subscription

    private void setOnDoorWindowSensorBBDeviceRemovedSubscription() {
        // Payload is [deviceId]. Ids of zero or below, and events from other gateways, delete
        // nothing.
        BBApplication.dataProvider.subscribe(onDoorWindowSensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());
                    if (jsonArray.length() >= 1) {
                        if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
                            int deviceId = jsonArray.getInt(0);
                            if (deviceId > 0) {
                                BBDevice.deleteBBDeviceById(deviceId);
                            }
                        }
                        // Runs whenever the array has at least one element. It is outside the
                        // gateway and id checks, so the view model is also notified when no row
                        // was deleted.
                        if (dashboardViewModel != null) {
                            dashboardViewModel.setData(onDoorWindowSensorBBDeviceRemovedSubscriptionKey, CallStatus.Success);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The view model and the callback fire after every notification, whether or not
     * updateBBCharacteristics parsed or stored anything. Parse errors are swallowed inside it.
     */
    public void setOnDoorWindowSensorCharacteristicChangedSubscription(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onDoorWindowSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                updateBBCharacteristics(gatewayMacId, response);
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onDoorWindowSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                }
                if (callback != null) {
                    callback.onSuccess(gatewayMacId, response);
                }
            }
        });
    }

    /**
     * Payload is [deviceId, stateId], e.g. [12, 1] sets device 12's state to 1. Shorter arrays,
     * ids of zero or below, unknown devices and other gateways change nothing and notify no one.
     */
    public void setOnDoorWindowSensorStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onDoorWindowSensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());
                    if (jsonArray.length() >= 2) {
                        int deviceId = jsonArray.getInt(0);
                        int stateId = jsonArray.getInt(1);
                        if (deviceId > 0) {
                            BBDevice bbDevice = BBDevice.getById(deviceId);
                            if (bbDevice != null && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.state = stateId;
                                bbDevice.saveToDB();
                                if (dashboardViewModel != null) {
                                    dashboardViewModel.setData(onDoorWindowSensorStateChangedSubscriptionKey, CallStatus.Success);
                                    // The notification-feed refresh is signalled only when the
                                    // heating-state check reports a change, and only after the
                                    // device state has been saved.
                                    if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback)
                                            .checkNotificationHeatingState(mNotificationFeeds, onDoorWindowSensorStateChangedSubscriptionKey)) {
                                        dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //endregion Door Window Subscription

    //region Appliance Subscription

    private void setOnAppliancesBBDeviceUpdatedSubscription() {
        // The view model is notified even when updateBBDevice rejected the payload, e.g. for
        // another gateway or an unparsable payload.
        BBApplication.dataProvider.subscribe(onAppliancesBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onAppliancesBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

    /**
     * Payload is [deviceId]. The view model is notified for any non-empty array, including events
     * from other gateways.
     */
    private void setOnAppliancesBBDeviceRemovedSubscription() {
        BBApplication.dataProvider.subscribe(onAppliancesBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());
                    if (jsonArray.length() >= 1) {
                        if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
                            int deviceId = jsonArray.getInt(0);
                            if (deviceId > 0) {
                                BBDevice.deleteBBDeviceById(deviceId);
                            }
                        }
                        if (dashboardViewModel != null) {
                            dashboardViewModel.setData(onAppliancesBBDeviceRemovedSubscriptionKey, CallStatus.Success);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Notifies the view model and the callback after every event, as the door/window
     * characteristic handler does.
     */
    public void setOnAppliancesCharacteristicChangedSubscription(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onAppliancesCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                updateBBCharacteristics(gatewayMacId, response);
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onAppliancesCharacteristicChangedSubscriptionKey, CallStatus.Success);
                }
                if (callback != null) {
                    callback.onSuccess(gatewayMacId, response);
                }
            }
        });
    }

    /**
     * Same [deviceId, stateId] contract as the door/window state handler, reported under the
     * appliance key.
     */
    public void setOnAppliancesStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onAppliancesStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());
                    if (jsonArray.length() >= 2) {
                        int deviceId = jsonArray.getInt(0);
                        int stateId = jsonArray.getInt(1);
                        if (deviceId > 0) {
                            BBDevice bbDevice = BBDevice.getById(deviceId);
                            if (bbDevice != null && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.state = stateId;
                                bbDevice.saveToDB();
                                if (dashboardViewModel != null) {
                                    dashboardViewModel.setData(onAppliancesStateChangedSubscriptionKey, CallStatus.Success);
                                    if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback)
                                            .checkNotificationHeatingState(mNotificationFeeds, onAppliancesStateChangedSubscriptionKey)) {
                                        dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //endregion Appliance Subscription

    //region Humidity Sensor Subscription

    public void setHumiditySensorCharacteristicChangedSubscription(final ICallback callback) {
        // The view model and the callback fire even when the characteristic was not stored.
        BBApplication.dataProvider.subscribe(onHumiditySensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                updateBBCharacteristics(gatewayMacId, response);
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onHumiditySensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                }
                if (callback != null) {
                    callback.onSuccess(gatewayMacId, response);
                }
            }
        });
    }

    /**
     * Same [deviceId, stateId] contract and feed check as the other state handlers, reported under
     * the humidity key.
     */
    public void setOnHumiditySensorStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onHumiditySensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());
                    if (jsonArray.length() >= 2) {
                        int deviceId = jsonArray.getInt(0);
                        int stateId = jsonArray.getInt(1);
                        if (deviceId > 0) {
                            BBDevice bbDevice = BBDevice.getById(deviceId);
                            if (bbDevice != null && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.state = stateId;
                                bbDevice.saveToDB();
                                if (dashboardViewModel != null) {
                                    dashboardViewModel.setData(onHumiditySensorStateChangedSubscriptionKey, CallStatus.Success);
                                    if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback)
                                            .checkNotificationHeatingState(mNotificationFeeds, onHumiditySensorStateChangedSubscriptionKey)) {
                                        dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //endregion Humidity Sensor Subscription

    //region Update BB Device and Characteristics

    private void updateBBDevice(long gatewayMacId, Object response) {
        BBDevice bbDevice;
        JSONArray jsonArray;
        try {
            // Element 0 must be a JSON string describing a BBDevice. Events from other gateways
            // are parsed but not stored.
            jsonArray = new JSONArray(response.toString());
            if (jsonArray.length() >= 1) {
                if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
                    bbDevice = gson.fromJson(jsonArray.getString(0), BBDevice.class);
                    if (bbDevice != null) {
                        BBDevice.saveBBDeviceInDB(gatewayMacId, bbDevice, false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload is [deviceId, characteristicJson]. Returns the deviceId read from element 0, or 0
     * when the array has fewer than two elements or cannot be parsed. Element 0 is read before
     * element 1 is parsed, so a bad element 1 can still leave a non-zero return.
     */
    private int updateBBCharacteristics(long gatewayMacId, Object response) {
        BBCharacteristics bbCharacteristics;
        JSONArray jsonArray;
        int deviceId = 0;
        try {
            jsonArray = new JSONArray(response.toString());
            if (jsonArray.length() >= 2) {
                deviceId = jsonArray.getInt(0);
                bbCharacteristics = gson.fromJson(jsonArray.getString(1), BBCharacteristics.class);

                if (bbCharacteristics != null) {
                    if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
                        // The alarm key joins the device id and the gateway MAC. Device 12 on
                        // gateway 345 gives "12_345". The alarm check runs before deviceId is
                        // written into the object and before it is stored.
                        checkAlarmCharacteristics(deviceId + "_" + gatewayMacId, bbCharacteristics);
                        // The parsed characteristic does not carry the device id used for storage;
                        // it is taken from element 0 of the array.
                        bbCharacteristics.deviceId = deviceId;
                        BBCharacteristics.updateCharacteristics(bbCharacteristics);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    // Keeps the stored alarm map (keyed "deviceId_gatewayMacId") in step with alarm
    // characteristics; returns false when the characteristic is not an alarm.
    private boolean checkAlarmCharacteristics(String deviceId, BBCharacteristics bbCharacteristics) {

        // Only CO, smoke and flood alarms touch the alarm map. All other characteristics return
        // false with no side effects.
        if (bbCharacteristics.characteristicId == DeviceCharacteristics.COAlarm.getValue() ||
                bbCharacteristics.characteristicId == DeviceCharacteristics.SmokeAlarm.getValue() ||
                bbCharacteristics.characteristicId == DeviceCharacteristics.FloodAlarm.getValue()) {
            HashMap<String, Long> mapAlarmStatus = BBApplication.getMapAlarmStatus();
            // An ON value adds the key when it is absent. For a known key, the stored time is
            // replaced only by a strictly newer lastUpdatedTime, so a repeated or older ON event
            // leaves the map unsaved.
            if (bbCharacteristics.characteristicValue == AlarmStatus.ON.getValue()) {
                if (mapAlarmStatus.isEmpty() || !mapAlarmStatus.containsKey(deviceId)) {
                    mapAlarmStatus.put(deviceId, bbCharacteristics.lastUpdatedTime);
                    // The map is changed in place and then handed back. The second argument is
                    // true when an alarm is recorded and false when one is cleared.
                    BBApplication.setMapAlarmStatus(mapAlarmStatus, true);
                } else if (bbCharacteristics.lastUpdatedTime > mapAlarmStatus.get(deviceId)) {
                    mapAlarmStatus.put(deviceId, bbCharacteristics.lastUpdatedTime);
                    BBApplication.setMapAlarmStatus(mapAlarmStatus, true);
                }
            } else {
                // Any value other than ON clears the alarm. Clearing an alarm that is not in the
                // map is a no-op and saves nothing.
                if (mapAlarmStatus.containsKey(deviceId)) {
                    mapAlarmStatus.remove(deviceId);
                    BBApplication.setMapAlarmStatus(mapAlarmStatus, false);

                }
            }

            return true;
        }
        return false;
    }

    //endregion Update BB Device and Characteristics

    //region Mode Subscription

    private void setOnAddModeSubscription() {
        BBApplication.dataProvider.subscribe(onAddModeSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                Mode mode;
                try {
                    // Expects response to already be a JSONArray instance, not text to reparse as
                    // the other handlers do. Element 0 is the Mode JSON.
                    JSONArray jsonArray = (JSONArray) response;
                    mode = gson.fromJson(jsonArray.get(0).toString(), Mode.class);
                    if (mode != null) {
                        if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
                            saveModeInDB(gatewayMacId, mode);
                            if (dashboardViewModel != null) {
                                dashboardViewModel.setData(onAddModeSubscriptionKey, CallStatus.Success);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setOnUpdateModeSubscription() {
        BBApplication.dataProvider.subscribe(onUpdateModeSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                Mode mode;
                try {
                    JSONArray jsonArray = (JSONArray) response;
                    // Same payload shape as the add-mode handler: a JSONArray instance whose
                    // element 0 is the Mode JSON.
                    mode = gson.fromJson(jsonArray.get(0).toString(), Mode.class);
                    if (mode != null) {
                        if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
                            saveModeInDB(gatewayMacId, mode);
                            // Time-left values and the theme are recomputed after the mode is
                            // saved, so they read the stored mode.
                            ActiveSchedule.refreshTimeLeftForAllActiveSchedules();
                            setAppThemeForActiveSchedule();
                            if (dashboardViewModel != null) {
                                dashboardViewModel.setData(onUpdateModeSubscriptionKey, CallStatus.Success);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setOnRemoveModeSubscription() {
        BBApplication.dataProvider.subscribe(onRemoveModeSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    // Payload is a list of mode ids. Each positive id from the current gateway is
                    // deleted, and the view model is notified once per deleted id. An empty array
                    // does nothing.
                    JSONArray jsonArray = new JSONArray(response.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int modeId = jsonArray.getInt(i);
                        if (modeId > 0) {
                            if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                Mode.deleteMode(modeId);
                                if (dashboardViewModel != null) {
                                    dashboardViewModel.setData(onRemoveModeSubscriptionKey, CallStatus.Success);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //endregion Mode Subscription

    //region Schedule Subscription

    private void setOnUpdateScheduleSubscription() {
        BBApplication.dataProvider.subscribe(onUpdateScheduleDataSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                // Any pending device sync runs before this payload is applied.
                if (scheduleSyncRequired) {
                    scheduleSyncRequired = false;
                    ScheduleController.getInstance(mContext, mSessionExpireCallback).syncSchedulesInDevices();
                }
                // No gateway check here; the MAC is passed on to updateSchedule.
                ScheduleController.getInstance(mContext, mSessionExpireCallback).updateSchedule(gatewayMacId, response);
                // Time-left values are refreshed after updateSchedule has applied the payload.
                ActiveSchedule.refreshTimeLeftForAllActiveSchedules();
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onUpdateScheduleDataSubscriptionKey, CallStatus.Success);
                }
            }
        });

    }

    public void setOnActiveScheduleChangeSubscription(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onActiveScheduleChangeSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());
                    // Element 0 must be a JSON object. An empty array or a non-object element
                    // throws JSONException, which is caught, so nothing is saved and no one is
                    // notified.
                    ActiveScheduleData activeScheduleData = gson.fromJson(jsonArray.getJSONObject(0).toString(), ActiveScheduleData.class);

                    if (activeScheduleData != null && activeScheduleData.getActiveScheduleDetails() != null) {
                        // The gateway time is multiplied by 1000, so it is treated as seconds and
                        // stored in milliseconds: 1700000000 becomes 1700000000000. The long
                        // literal keeps the product in long arithmetic.
                        saveActiveSchedulesInDB(gatewayMacId, activeScheduleData.getActiveScheduleDetails(), activeScheduleData.getGatewayTime() * 1000L);
                        // The theme is set after the active schedules are saved, so it reads the
                        // new data.
                        setAppThemeForActiveSchedule();
                        if (dashboardViewModel != null) {
                            dashboardViewModel.setData(onActiveScheduleChangeSubscriptionKey, CallStatus.Success);

                            if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback)
                                    .checkNotificationHeatingState(mNotificationFeeds, onActiveScheduleChangeSubscriptionKey)) {
                                dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                            }
                        }
                        // The callback fires only when active schedule details were present and
                        // saved.
                        if (callback != null) {
                            callback.onSuccess(gatewayMacId, response);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setOnScheduleSyncToDeviceFailedSubscription() {
        BBApplication.dataProvider.subscribe(onScheduleSyncToDeviceFailedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());

                    // Payload is a list of device ids. Only positive ids from the current gateway
                    // that exist in the database are looked up.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int deviceId = jsonArray.getInt(i);
                        if (deviceId > 0) {
                            if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                BBDevice bbDevice = BBDevice.getById(deviceId);
                                if (bbDevice != null) {
                                    ServiceHeaderDTO.ServiceType serviceType = ServiceHeaderDTO.ServiceType.getServiceTypeFromValue(bbDevice.deviceTypeId);
                                    String deviceName = BBDevice.getById(deviceId).deviceName;
                                    switch (serviceType) {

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
                    }
                    // Runs once after the loop. It signals a notification-feed change even for an
                    // empty array or when no device matched.
                    if (dashboardViewModel != null) {
                        dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //endregion Schedule Subscription

}
