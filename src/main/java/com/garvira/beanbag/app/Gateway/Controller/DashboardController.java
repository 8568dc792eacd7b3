/*
 * Mirrors the state of the currently selected gateway into the local database and raises string
 * keys on a DashboardViewModel so screens know what to redraw. One shared instance registers a
 * websocket status listener and a remote-connection handler when it is built. When the link comes
 * up, startGatewayCommunication registers every push-notification handler and starts a chained
 * sync on a new thread, running from max timestamps through home, areas, devices, values, modes
 * and schedules to gas safety status. Push handlers and sync stages share the per-stage received
 * flags, maxLUTMap, the feed list and the view model, and almost every database write first checks
 * that the event's MAC matches the current gateway. getAllBBServices reads the stored rows back to
 * build the dashboard tiles.
 */
package com.garvira.beanbag.app.Gateway.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.MaxLUTID;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionState;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.AlarmStatus;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.DevicesAttributeId;
import com.garvira.beanbag.app.Core.Business.EventIdArea;
import com.garvira.beanbag.app.Core.Business.EventIdBBDevice;
import com.garvira.beanbag.app.Core.Business.EventIdHANManagement;
import com.garvira.beanbag.app.Core.Business.EventIdMode;
import com.garvira.beanbag.app.Core.Business.EventIdRule;
import com.garvira.beanbag.app.Core.Business.EventIdSchedule;
import com.garvira.beanbag.app.Core.Business.EventIdTimeManagement;
import com.garvira.beanbag.app.Core.Business.HANState;
import com.garvira.beanbag.app.Core.Business.HandlerIdArea;
import com.garvira.beanbag.app.Core.Business.HandlerIdBBServer;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HandlerIdRule;
import com.garvira.beanbag.app.Core.Business.HandlerIdSchedule;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ThermostatAttribute;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Controller.HolidayModeController;
import com.garvira.beanbag.app.Core.Controller.NotificationFeedController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.IWebSocketStatusChangeNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.RemoteConnectionStatusChangeHandler;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.AreaDeviceModel;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.BeanbagMaster;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.Model.PhysicalDeviceAttributeDetails;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.Model.ScheduleTarget;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.Model.ActiveScheduleData;
import com.garvira.beanbag.app.Gateway.Model.BeanbagService;
import com.garvira.beanbag.app.Gateway.Model.GasSafetyStatusDTO;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.SecurityLevel;
import com.garvira.beanbag.app.Installation.Controller.CreateBeanbagDeviceController;
import com.garvira.beanbag.app.Installation.Controller.GatewayDetailsController;
import com.garvira.beanbag.app.Installation.Controller.TimeZoneController;
import com.garvira.beanbag.app.Installation.Model.BBValues;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard controller; declares its state and the static subscription keys
 * and log tag used to register for gateway events.
 *
 * Keeps the local database and the dashboard view model in step with websocket notifications from
 * the current gateway, and drives a rate-limited resynchronisation.
 *
 * Sets up the subscriptions that listen for gateway notifications and route each
 * update to the matching data handler and view model.
 *
 * Dashboard subscriptions that handle sensor device updates, removals,
 * characteristic changes and state changes.
 *
 * Routes gateway push notifications into the local database and the dashboard view model. Each
 * handler is registered under one of the static keys below. Payloads arrive as JSON arrays, and
 * only events from the current gateway (BBApplication.get().getGatewayMacId()) are written to the
 * database.
 *
 * Runs the dashboard's staged sync: max LUTs, then owner, time zone, home and areas, then physical
 * devices. Each result is reported to DashboardViewModel under a key.
 *
 * This class drives the dashboard sync chain. Logical devices come first, then service values,
 * attribute details and modes; modes lead to schedules, then active schedules, then gas safety
 * status. The view model is notified through the static subscription keys.
 *
 * Keeps the current gateway's local data in step with gateway sync results and builds the
 * dashboard's service tiles from the stored device data.
 */
public class DashboardController extends BaseController {

    private static final String LOG_TAG = DashboardController.class.getSimpleName();

    /**
     * Random key computed once when the class loads. The same value registers the websocket status
     * listener in the constructor and removes it in destroyController. Because it is static, a
     * controller rebuilt after destroyController registers under the same key as the one it
     * replaced.
     */
    private static final int webSocketConnectionSubscriptionKey = StringUtility.getRandomKey();

    /**
     * True only between a finished subscribe() and the next unsubscribe(). The background sync
     * thread reads it so that push handlers are registered at most once per connection cycle. Any
     * path that calls unsubscribe(), including isSyncingPossible with no current gateway, sets it
     * back to false so the next start registers everything again.
     */
    private boolean subscriptionStatus = false;


    /**
     * Key that means "redraw the notification feed". It is only ever passed to
     * dashboardViewModel.setData and never to dataProvider.subscribe, so no gateway event arrives
     * under it.
     */
    public static String onNotificationFeedChangedKey = "onNotificationFeedChangedKey";

    /**
     * App-side keys raised only on the view model, never subscribed on the gateway. onGatewayReset
     * is raised with CallStatus.Error by isSyncingRequired. onSynchronisationFailed is raised with
     * CallStatus.Success by each failing sync stage. onInvitationCountChanged accompanies every
     * change to BBApplication.pendingInvitationCount.
     */
    public static String onWebSocketConnectionStatusChanged = "connection_status_changed";
    public static String onGatewayReset = "on_gateway_reset";
    public static String onSynchronisationFailed = "on_synchronisation_failed";
    public static String onInvitationCountChanged = "on_invitation_count_changed";

    /**
     * Each gateway key is the ServiceType value, an underscore, then the event id value. The same
     * string registers the handler with dataProvider.subscribe and is passed to setData
     * afterwards. The sync chain also reuses the time zone, home and add-area keys to report data
     * it fetched itself.
     */
    public static String onSetTimeZoneSubscriptionKey = ServiceHeaderDTO.ServiceType.TimeManagement.getValue() + "_" + EventIdTimeManagement.OnSetTimeZone.getValue();
    public static String onSetHomeSubscriptionKey = ServiceHeaderDTO.ServiceType.Area.getValue() + "_" + EventIdArea.OnSetHome.getValue();
    public static String onAddAreaSubscriptionKey = ServiceHeaderDTO.ServiceType.Area.getValue() + "_" + EventIdArea.OnAddArea.getValue();
    public static String onUpdateAreaSubscriptionKey = ServiceHeaderDTO.ServiceType.Area.getValue() + "_" + EventIdArea.OnUpdateArea.getValue();
    public static String onRemoveAreaSubscriptionKey = ServiceHeaderDTO.ServiceType.Area.getValue() + "_" + EventIdArea.OnRemoveArea.getValue();
    public static String onAssociateAreaSubscriptionKey = ServiceHeaderDTO.ServiceType.Area.getValue() + "_" + EventIdArea.OnAssociateServiceWithArea.getValue();

    /**
     * Physical device lifecycle keys. The removed and reset handlers both also overwrite the three
     * public lastRemoved fields declared further down.
     */
    public static String onPhysicalDeviceAddedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceAdded.getValue();
    public static String onPhysicalDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceRemoved.getValue();
    public static String onPhysicalDeviceResetSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceReset.getValue();
    public static String onPhysicalDeviceDetailUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceDetailsUpdated.getValue();
    public static String onPhysicalDeviceHANStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceHANStateChanged.getValue();
    public static String onBeanbagDeviceCreatedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnBeanbagDeviceCreated.getValue();

    /**
     * Every logical device service (thermostat, hot water, each sensor type, appliance, light)
     * gets the same four EventIdBBDevice suffixes: updated, removed, characteristics changed and
     * state changed. Only the ServiceType prefix differs, so a handler knows which service fired
     * purely from the key it was registered under.
     */
    public static String onHeatingBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.Thermostat.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onHeatingBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.Thermostat.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onHeatingCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Thermostat.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onHeatingStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Thermostat.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();
    public static String onHotWaterBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.HotWater.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onHotWaterBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.HotWater.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onHotWaterCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.HotWater.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onHotWaterStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.HotWater.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();

    /**
     * The temperature sensor removal key is named onTemperatureSensor... while its three siblings
     * use onTempSensor...; subscribe and unsubscribe both use this exact field.
     */
    public static String onTempSensorBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onTemperatureSensorBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onTempSensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onTempSensorStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();
    public static String onHumiditySensorBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.HumiditySensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onHumiditySensorBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.HumiditySensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onHumiditySensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.HumiditySensor.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onHumiditySensorStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.HumiditySensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();
    public static String onCOSensorBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.COSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onCOSensorBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.COSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onCOSensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.COSensor.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onCOSensorStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.COSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();
    public static String onSmokeSensorBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.SmokeSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onSmokeSensorBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.SmokeSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onSmokeSensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.SmokeSensor.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onSmokeSensorStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.SmokeSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();
    public static String onFloodSensorBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.FloodSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onFloodSensorBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.FloodSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onFloodSensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.FloodSensor.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onFloodSensorStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.FloodSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();
    public static String onDoorWindowSensorBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.DoorWindowSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onDoorWindowSensorBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.DoorWindowSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onDoorWindowSensorCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.DoorWindowSensor.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onDoorWindowSensorStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.DoorWindowSensor.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();

    /**
     * Appliance keys follow the same four-event pattern and are registered in subscribe() like the
     * sensor keys.
     */
    public static String onAppliancesBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.Appliance.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onAppliancesBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.Appliance.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onAppliancesCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Appliance.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onAppliancesStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Appliance.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();

    /**
     * The light keys are not passed to subscribe() in this class. fetchAllServiceValue still
     * raises onLightCharacteristicChangedSubscriptionKey on the view model after every successful
     * fetch.
     */
    public static String onLightBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.Light.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onLightBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.Light.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onLightCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Light.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onLightStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Light.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();

    /**
     * Add and update payloads carry a serialised Mode at index 0. Remove payloads carry a plain
     * list of mode ids, one per removed mode.
     */
    public static String onAddModeSubscriptionKey = ServiceHeaderDTO.ServiceType.Mode.getValue() + "_" + EventIdMode.OnAddMode.getValue();
    public static String onUpdateModeSubscriptionKey = ServiceHeaderDTO.ServiceType.Mode.getValue() + "_" + EventIdMode.OnUpdateMode.getValue();
    public static String onRemoveModeSubscriptionKey = ServiceHeaderDTO.ServiceType.Mode.getValue() + "_" + EventIdMode.OnRemoveMode.getValue();

    /**
     * Schedule keys. Data updates go through ScheduleController. Active schedule changes carry an
     * ActiveScheduleData object. The two sync-to-device results carry lists of logical device ids.
     */
    public static String onUpdateScheduleDataSubscriptionKey = ServiceHeaderDTO.ServiceType.Schedule.getValue() + "_" + EventIdSchedule.OnUpdateScheduleData.getValue();
    public static String onActiveScheduleChangeSubscriptionKey = ServiceHeaderDTO.ServiceType.Schedule.getValue() + "_" + EventIdSchedule.OnActiveSchedulesChanged.getValue();
    public static String onScheduleSyncToDeviceFailedSubscriptionKey = ServiceHeaderDTO.ServiceType.Schedule.getValue() + "_" + EventIdSchedule.OnScheduleSyncToDeviceFailed.getValue();
    public static String onScheduleSyncToDeviceSuccessSubscriptionKey = ServiceHeaderDTO.ServiceType.Schedule.getValue() + "_" + EventIdSchedule.OnScheduleSyncToDeviceSuccess.getValue();

    /**
     * Battery level, low battery, tamper, replacement and hardware failure events all go through
     * saveAttributeDetails. They differ only in the key raised afterwards.
     */
    public static String onBatteryLevelChangedNotificationSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceBatteryLevelChanged.getValue();
    public static String onLowBatteryAlertNotificationSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceLowBatteryAlarm.getValue();
    public static String onPhysicalDeviceTamperedAlertNotificationSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceTampered.getValue();
    public static String onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceReplacementRequired.getValue();
    public static String onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceHardwareFailure.getValue();
    /**
     * Gas safety status pushes arrive as a JSON array with the status object at index 1. The sync
     * request hands saveGasSafetyStatus a plain object instead.
     */
    public static String onOnGasSafetyStatusChangedKey = ServiceHeaderDTO.ServiceType.Rule.getValue() + "_" + EventIdRule.OnGasSafetyStatusChanged.getValue();

    /**
     * Maps a MaxLUTID value, as text, to the gateway's latest update timestamp for that area. It
     * is cleared and refilled by getAllMaxLastUpdatedTimeStamp and read by isSyncingRequired. A
     * missing entry always means "sync required", and an entry of 0 is read as a possibly reset
     * gateway by stages that ask for the reset check.
     */
    HashMap<String, Long> maxLUTMap = new HashMap<>();

    /**
     * Details of the most recent physical device removal or reset. They start as -1 and empty, and
     * each later removal or reset event overwrites them field by field as it parses.
     */
    public int lastRemovedPhysicalDeviceId = -1;
    public int lastRemovedPhysicalDeviceUId = -1;
    public String lastRemovedPhysicalDeviceSerialNo = "";

    /**
     * Per-stage flags for one sync run. Each stage returns at once when its flag is already set,
     * and startGatewayCommunication clears them before a new run. Each stage is started only from
     * the previous stage's callback, so a stage that sets its flag without calling the next one
     * ends the chain there.
     */
    private boolean timeZoneReceived = false;
    private boolean maxLastUpdatedTimeStampReceived = false;
    private boolean gasSafetyStatusReceived = false;
    private boolean gasSafetyModeReceived = false;

    /**
     * Owner, home and area stage flags. ownerReceived becomes true only when the owner LUT forced
     * a reset. homeReceived and areaReceived become true when their data is current or was fetched
     * for the current gateway.
     */
    private boolean ownerReceived = false;
    private boolean homeReceived = false;
    private boolean areaReceived = false;

    /**
     * Set by getPhysicalDeviceList when the device list is current or has been saved; guards
     * against the stage running twice in one run.
     */
    private boolean physicalDevicesReceived = false;

    /**
     * Set by fetchAllLogicalDevices when the logical devices are current or have been saved.
     */
    private boolean logicalDevicesReceived = false;

    /**
     * Set by fetchAllServiceValue after a successful fetch for the current gateway.
     * markSyncCompletion logs when a run ends without it.
     */
    private boolean serviceValuesReceived = false;

    /**
     * Mode and schedule stage flags. Both are set either when the stored LUT is already current or
     * after a successful fetch for the current gateway.
     */
    private boolean modeReceived = false;

    private boolean scheduleReceived = false;

    /**
     * Set by deleteHolidayMode. The next schedule data push clears it and first asks
     * ScheduleController to sync schedules to devices, so the sync happens once per deletion.
     */
    private boolean scheduleSyncRequired = false;

    /**
     * Alarm flags rebuilt for every service value batch. fetchAllServiceValue clears all three
     * before saving, and saveBBValuesInDB sets one when the batch holds a characteristic of that
     * alarm type, whatever its value. Only then is the matching sensor characteristic key raised.
     */
    private boolean isCOAlarmDetected = false;

    private boolean isSmokeAlarmDetected = false;

    private boolean isFloodAlarmDetected = false;

    private boolean forceSyncingIsProgress = false;

    /**
     * Feed items shown on the dashboard. The list is handed to
     * NotificationFeedController.checkNotificationHeatingState after most events, trimmed by
     * deleteFeed and emptied by clearNotificationFeeds. getNotificationFeeds returns this same
     * list object, not a copy.
     */
    public List<NotificationFeed> mNotificationFeeds = new ArrayList<>();

    /**
     * Rule status key built like the public keys but held per instance. Its handler writes the
     * first array element to default shared preferences under PREFS_OPTIMAL_STATUS plus the
     * sending gateway's MAC.
     */
    final String optimalStatusChangeKey = ServiceHeaderDTO.ServiceType.Rule.getValue() + "_"
            + EventIdRule.OnRuleStatusChanged.getValue();

    /**
     * Created together with the controller; no code in this class assigns it again, so the many
     * null checks never see it empty here.
     */
    private DashboardViewModel dashboardViewModel = new DashboardViewModel();

    /**
     * Shared instance. getInstance creates it on first use and destroyController sets it back to
     * null, so the next getInstance builds a new controller and registers fresh listeners.
     */
    private static DashboardController dashboardController = null;

    //region Initialize Controller

    private DashboardController(Context context, ISessionErrorNotificationCallback sessionExpireCallback)
    {
        // BaseController keeps the context and session callback. The listeners below reach them
        // through mContext and mSessionExpireCallback, and they also pass them on to the other
        // controllers they create.
        super(context, sessionExpireCallback);

        // Websocket status listener. It skips AlreadyConnected and skips everything while a Wi-Fi
        // credential change is running. Otherwise it tells the view model and refreshes the feed,
        // then either starts communication or zeroes the App LUT, depending on whether the gateway
        // can be reached.
        BBApplication.dataProvider.subscribeForWebSocket(webSocketConnectionSubscriptionKey, new IWebSocketStatusChangeNotificationCallback() {
            @Override
            public void onSuccess(WebSocketConnectionType webSocketConnectionType, WebSocketConnectionState status) {
                BBLogger.trace(LOG_TAG, "Websocket change event received in dashboard controller WebSocketConnectionState.AlreadyConnected...");
                // AlreadyConnected means the link state did not change, so the view model, the
                // feed and the sync are all left alone.
                if( status == WebSocketConnectionState.AlreadyConnected)
                {
                    return;
                }
                boolean isWifiCredentialChangeInProgress = false;
                try
                {
                    // The cast assumes mContext is an Activity whose application is a
                    // BBApplication. If either cast fails, the exception is swallowed and the flag
                    // stays false, so the event is handled as if no credential change were
                    // running.
                    isWifiCredentialChangeInProgress = ((BBApplication) ((Activity) mContext).getApplication()).isWifiCredentialChangeInProgress();
                }
                catch (Exception e)
                {

                }
                BBLogger.trace(LOG_TAG, "Websocket change event received in dashboard controller isWifiCredentialChangeInProgress...");
                // During a credential change the whole event is dropped: no view model update, no
                // feed check and no sync start.
                if(!isWifiCredentialChangeInProgress)
                {
                    BBLogger.trace(LOG_TAG, "Websocket change event received in dashboard controller...");
                    if(dashboardViewModel != null) {
                        dashboardViewModel.setData(onWebSocketConnectionStatusChanged, CallStatus.Success);
                        NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                        // The feed key is raised only when checkNotificationHeatingState returns
                        // true for the connection-status key and the current feed list.
                        if(notificationFeedController.checkNotificationHeatingState(mNotificationFeeds,onWebSocketConnectionStatusChanged)){
                            dashboardViewModel.setData( onNotificationFeedChangedKey, CallStatus.Success);
                        }
                        if(BBApplication.getCurrentGateway() != null)
                        {
                            // Remote probe condition: the gateway has accessibleViaPin equal to 0,
                            // is not yet flagged as remotely accessible, and the remote websocket
                            // is connected. isGatewayConnectedOnRemote is not declared in this
                            // class and is inherited.
                            if(BBApplication.getCurrentGateway() != null && BBApplication.getCurrentGateway().accessibleViaPin == 0 && !BBApplication.currentGatewayAccessibleRemotely && BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote)) {
                                DashboardController.this.isGatewayConnectedOnRemote();
                            }
                            else
                            {
                                BBLogger.trace(LOG_TAG, "Websocket change event received in dashboard controller main else");
                            }
                            // A reachable gateway gets the throttled start. An unreachable one has
                            // its App LUT set to 0, which disables the one-minute guard in
                            // startGatewayCommunication so the next connection event can sync
                            // straight away.
                            if(BBApplication.dataProvider.canCommunicateWithGateway())
                            {
                                    DashboardController.this.startGatewayCommunication();
                            }
                            else
                            {
                                BeanbagMaster.updateLUT(MaxLUTID.App.getValue(), 0L);
                            }
                        }
                    }
                    else
                    {
                        BBLogger.trace(LOG_TAG, "Websocket change event received in dashboard controller dashboardViewModel null");
                    }
                }
            }
        });
        // Remote status handler. It uses the same credential-change guard, view model update and
        // feed check as the websocket listener, but restarts communication only when the gateway
        // is now flagged as remotely accessible. It never zeroes the App LUT.
        BBApplication.dataProvider.setRemoteConnectionStatusChangeHandler(new RemoteConnectionStatusChangeHandler() {
            @Override
            public void onGatewayRemoteConnectionStatusChanged() {
                boolean isWifiCredentialChangeInProgress = false;
                try
                {
                    isWifiCredentialChangeInProgress = ((BBApplication) ((Activity) mContext).getApplication()).isWifiCredentialChangeInProgress();
                }
                catch (Exception e)
                {

                }
                if(!isWifiCredentialChangeInProgress)
                {
                    BBLogger.trace(LOG_TAG, "Remote gateway status change event received");
                    if (dashboardViewModel != null) {
                        dashboardViewModel.setData(onWebSocketConnectionStatusChanged, CallStatus.Success);
                        NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                        if(notificationFeedController.checkNotificationHeatingState(mNotificationFeeds,onWebSocketConnectionStatusChanged)){
                            dashboardViewModel.setData( onNotificationFeedChangedKey, CallStatus.Success);
                        }
                        if (BBApplication.currentGatewayAccessibleRemotely) {
                            DashboardController.this.startGatewayCommunication();
                        }
                    }
                }
            }
        });

        // Runs the feed check once at construction. The feed therefore reflects the connection
        // state even before the first websocket event arrives.
        NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
        if(notificationFeedController.checkNotificationHeatingState(mNotificationFeeds,onWebSocketConnectionStatusChanged)){
            dashboardViewModel.setData( onNotificationFeedChangedKey, CallStatus.Success);
        }
    }

    /**
     * Updates the push messaging token, but only for gateways flagged as remotely accessible.
     * startGatewayCommunication() calls it on every start, including starts that the one-minute
     * guard turns away.
     */
    private void updateGCMToken()
    {
        if( BBApplication.currentGatewayAccessibleRemotely )
        {
            StringUtility.updateGCMToken(mContext);
        }
    }

    /**
     * Creates the shared controller on first use. The context and callback given here are used
     * only at that moment; later calls return the existing instance, which keeps its original
     * context.
     */
    public static DashboardController getInstance(Context context, ISessionErrorNotificationCallback sessionExpireCallback)
    {
        if (DashboardController.dashboardController != null)
            return DashboardController.dashboardController;
        else
        {
            DashboardController.dashboardController = new DashboardController(context, sessionExpireCallback);

            return DashboardController.dashboardController;
        }
    }

    /**
     * When the collector finalises the controller, push handlers are removed first, then the
     * websocket and remote handlers are removed and the shared reference is cleared.
     */
    @Override
    protected void finalize() throws Throwable
    {
        unsubscribe();
        destroyController();

        super.finalize();
    }

    //endregion

    public DashboardViewModel getDashboardViewModel()
    {
        return dashboardViewModel;
    }

    /**
     * Removes every feed with the given id. The i-- after a removal makes the loop look at the
     * same index again, because remove shifts the later items left. Example: ids [3,5,5,7] with id
     * 5 removes index 1, checks index 1 again, removes it as well, and leaves [3,7].
     */
    public void deleteFeed(int id)
    {
        for(int i=0; i<mNotificationFeeds.size(); i++)
        {

            if(mNotificationFeeds.get(i).id == id)
                mNotificationFeeds.remove(i--);

        }
    }

    /**
     * Registers every push handler, one setter per key. The characteristic and active schedule
     * setters receive a null callback here. Their public versions accept an ICallback that runs
     * after the built-in handling, and re-registering under the same key goes through the same
     * dataProvider.subscribe call.
     */
    public void subscribe()
    {
        this.setOnSetTimeZoneSubscription();
        this.setOnAssociateAreaSubscription();
        this.setOnSetHomeSubscription();
        this.setOnPhysicalDeviceAddedSubscription();
        this.setOnPhysicalDeviceRemovedSubscription();
        this.setOnPhysicalDeviceResetSubscription();
        this.setOnPhysicalDeviceDetailUpdatedSubscription();
        this.setOnPhysicalDeviceHANStateChangedSubscription();
        this.setOnBatteryLevelChangedNotificationSubscription();
        this.setOnLowBatteryAlertNotificationSubscription();
        this.setOnBeanbagDeviceCreatedSubscription();
        this.setOnDeviceTemperedNotificationSubscription();
        this.setOnDeviceReplacementNotificationSubscription();
        this.setOnDeviceHardwareFailureNotificationSubscription();

        //Heating
        this.setOnHeatingBBDeviceUpdatedSubscription();
        this.setOnHeatingBBDeviceRemovedSubscription();
        this.setOnHeatingCharacteristicChangedSubscription(null);
        this.setOnHeatingStateChangedSubscription();

        //Hot water
        this.setOnHotWaterBBDeviceUpdatedSubscription();
        this.setOnHotWaterBBDeviceRemovedSubscription();
        this.setOnHotWaterCharacteristicChangedSubscription(null);
        this.setOnHotWaterStateChangedSubscription();

        //Temp Sensor
        this.setOnTempSensorBBDeviceUpdatedSubscription();
        this.setOnTempSensorBBDeviceRemovedSubscription();
        this.setTempSensorCharacteristicChangedSubscription(null);
        this.setOnTempSensorStateChangedSubscription();

        //Humidity Sensor
        this.setOnHumiditySensorBBDeviceUpdatedSubscription();
        this.setOnHumiditySensorBBDeviceRemovedSubscription();
        this.setHumiditySensorCharacteristicChangedSubscription(null);
        this.setOnHumiditySensorStateChangedSubscription();

        //CO Sensor
        this.setOnCOSensorBBDeviceUpdatedSubscription();
        this.setOnCOSensorBBDeviceRemovedSubscription();
        this.setCOSensorCharacteristicChangedSubscription(null);
        this.setOnCOSensorStateChangedSubscription();

        //Smoke Sensor
        this.setOnSmokeSensorBBDeviceUpdatedSubscriptionKey();
        this.setOnSmokeSensorBBDeviceRemovedSubscriptionKey();
        this.setOnSmokeSensorCharacteristicChangedSubscriptionKey(null);
        this.setOnSmokeSensorStateChangedSubscriptionKey();

        //Flood Sensor
        this.setOnFloodSensorBBDeviceUpdatedSubscriptionKey();
        this.setOnFloodSensorBBDeviceRemovedSubscriptionKey();
        this.setOnFloodSensorCharacteristicChangedSubscriptionKey(null);
        this.setOnFloodSensorStateChangedSubscriptionKey();

        //Door/Window Sensor
        this.setOnDoorWindowSensorBBDeviceUpdatedSubscription();
        this.setOnDoorWindowSensorBBDeviceRemovedSubscription();
        this.setOnDoorWindowSensorCharacteristicChangedSubscription(null);
        this.setOnDoorWindowSensorStateChangedSubscription();

        //Appliances
        this.setOnAppliancesBBDeviceUpdatedSubscription();
        this.setOnAppliancesBBDeviceRemovedSubscription();
        this.setOnAppliancesCharacteristicChangedSubscription(null);
        this.setOnAppliancesStateChangedSubscription();

        this.setOnAddModeSubscription();
        this.setOnUpdateModeSubscription();
        this.setOnRemoveModeSubscription();

        this.setOnUpdateScheduleSubscription();
        this.setOnActiveScheduleChangeSubscription(null);
        this.setOnScheduleSyncToDeviceFailedSubscription();
        this.setOnScheduleSyncToDeviceSuccessSubscription();

        setOptimalSubcription();

        setOnGasSafetyStatusChanged();
        // Set only after every registration call has returned, so the sync thread keeps calling
        // subscribe() on each start until one full pass has finished.
        subscriptionStatus = true;
    }

    private void setOptimalSubcription() {

        // No current-gateway check is made here. The value is stored per sending MAC, so each
        // gateway keeps its own rule status in preferences.
        BBApplication.dataProvider.subscribe(optimalStatusChangeKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long macId, Object data) {

                try {
                    // The payload is cast straight to JSONArray and its first element to Integer.
                    // Other shapes throw a cast exception, which this catch block, limited to
                    // JSONException, does not handle.
                    int optimalStatusValue = (Integer) ((JSONArray) data).get(0);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    // commit() writes the preference synchronously before the view model is told,
                    // so readers reacting to the key see the new value.
                    editor.putInt(Constants.PREFS_OPTIMAL_STATUS + "_" + macId, optimalStatusValue).commit();

                    if( dashboardViewModel != null )
                    {
                        dashboardViewModel.setData(optimalStatusChangeKey, CallStatus.Success);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setOnGasSafetyStatusChanged()
    {
        // Push path: isSync is false, so no LUTs are updated and the sync run is not completed.
        // Only the database, the view model and the feed are refreshed.
        BBApplication.dataProvider.subscribe(DashboardController.onOnGasSafetyStatusChangedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long macId, Object data) {
                saveGasSafetyStatus(macId, data, false);
            }
        });
    }

    /**
     * Parses either shape of gas safety data. A JSONArray is read at index 1; any other object is
     * turned into text and parsed as a JSONObject. With isSync true it also records both gas LUTs
     * and closes the sync run. The view model and feed check run in both cases, but only for the
     * current gateway.
     */
    private void saveGasSafetyStatus(long macId, Object data, boolean isSync) {
        try {
            JSONObject gasSafetyStatusData;

            if (data instanceof JSONArray) {
                JSONArray arr = (JSONArray) data;
                gasSafetyStatusData = arr.getJSONObject(1);
            } else {
                gasSafetyStatusData = new JSONObject(data.toString());
            }

            // Data from any other gateway is parsed but neither saved nor signalled.
            if (macId == BBApplication.get().getGatewayMacId()) {
                GasSafetyStatusDTO gasSafetyStatusDTO = gson.fromJson(gasSafetyStatusData.toString(), GasSafetyStatusDTO.class);
                if (gasSafetyStatusDTO != null) {
                    gasSafetyStatusDTO.saveToDB();
                }

                if (isSync) {
                    gasSafetyStatusReceived = true;
                    // The mode timestamp and the status timestamp are stored under separate LUT
                    // ids, matching the two separate checks in getGasSafetyStatus.
                    BeanbagMaster.updateLUT(MaxLUTID.GasSafetyMode.getValue(), gasSafetyStatusDTO.modeLastUpdateTime);
                    BeanbagMaster.updateLUT(MaxLUTID.GasSafetyStatus.getValue(), gasSafetyStatusDTO.statusLastUpdateTime);
                }

                if (isSync) {
                    // This is the normal end of a sync run: markSyncCompletion marks the gateway
                    // synchronised and saves lastSynchronisedOn.
                    markSyncCompletion(false, macId);
                }
                // The status key is raised for pushes and for sync results alike, followed by the
                // feed check for the same key.
                dashboardViewModel.setData(DashboardController.onOnGasSafetyStatusChangedKey, CallStatus.Success);
                NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                if(notificationFeedController.checkNotificationHeatingState(mNotificationFeeds,DashboardController.onOnGasSafetyStatusChangedKey))
                    dashboardViewModel.setData( onNotificationFeedChangedKey, CallStatus.Success);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every handler that subscribe() registers and clears subscriptionStatus. The
     * websocket and remote handlers stay; destroyController removes those.
     */
    private void unsubscribe(){
        subscriptionStatus = false;

        BBApplication.dataProvider.unSubscribe(onSetTimeZoneSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onSetHomeSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onAssociateAreaSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onPhysicalDeviceAddedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onPhysicalDeviceRemovedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onPhysicalDeviceResetSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onPhysicalDeviceDetailUpdatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onPhysicalDeviceHANStateChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onBatteryLevelChangedNotificationSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onLowBatteryAlertNotificationSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onBeanbagDeviceCreatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onPhysicalDeviceTamperedAlertNotificationSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHeatingBBDeviceUpdatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHeatingBBDeviceRemovedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHeatingCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHeatingStateChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHotWaterBBDeviceUpdatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHotWaterBBDeviceRemovedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHotWaterCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHotWaterStateChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onTempSensorBBDeviceUpdatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onTemperatureSensorBBDeviceRemovedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onTempSensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onTempSensorStateChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHumiditySensorBBDeviceUpdatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHumiditySensorBBDeviceRemovedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHumiditySensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onHumiditySensorStateChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onCOSensorBBDeviceUpdatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onCOSensorBBDeviceRemovedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onCOSensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onCOSensorStateChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onSmokeSensorBBDeviceUpdatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onSmokeSensorBBDeviceRemovedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onSmokeSensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onSmokeSensorStateChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onFloodSensorBBDeviceUpdatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onFloodSensorBBDeviceRemovedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onFloodSensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onFloodSensorStateChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onDoorWindowSensorBBDeviceUpdatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onDoorWindowSensorBBDeviceRemovedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onDoorWindowSensorCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onDoorWindowSensorStateChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onAppliancesBBDeviceUpdatedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onAppliancesBBDeviceRemovedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onAppliancesCharacteristicChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onAppliancesStateChangedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onAddModeSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onUpdateModeSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onRemoveModeSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onUpdateScheduleDataSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onActiveScheduleChangeSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onScheduleSyncToDeviceFailedSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(onScheduleSyncToDeviceSuccessSubscriptionKey);
        BBApplication.dataProvider.unSubscribe(optimalStatusChangeKey);
        BBApplication.dataProvider.unSubscribe(onOnGasSafetyStatusChangedKey);

        // Zeroing the App LUT turns off the one-minute throttle, so the next non-forced start is
        // not skipped.
        BeanbagMaster.updateLUT(MaxLUTID.App.getValue(),0L);
    }

    /*
     * Unless forced, skips when the gateway was synchronised within the last minute; otherwise
     * resubscribes if needed and resynchronises the gateway details on a background thread.
     */
    public synchronized void startGatewayCommunication(boolean forceSync) {
        // Non-forced starts are throttled on the App LUT, which getActiveSchedules stamps with the
        // wall clock after a successful fetch. Example: a stamp 40000 ms old is under 60000 ms, so
        // the start returns; one 90000 ms old proceeds; a stamp of 0 always proceeds.
        if(!forceSync) {
            //Check if we have fetched the details in last 1min.
            final long lastUpdateTime = BeanbagMaster.getLUT(MaxLUTID.App.getValue());
            if (lastUpdateTime > 0 && System.currentTimeMillis() - lastUpdateTime < TimeUnit.MINUTES.toMillis(1)) {
                return;
            }
        }

        // The synchronized modifier covers only the throttle check and the thread start. Each
        // accepted call starts its own thread, and the sync itself runs there and in the request
        // callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //Subscribe for related websocket notifications.
                if(!subscriptionStatus) {
                    // Push handlers are registered before the flags are reset, so events that
                    // arrive during the sync are already handled.
                    subscribe();
                }

                if(dashboardViewModel!=null && NotificationFeedController.getInstance(mContext,mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds,onWebSocketConnectionStatusChanged)){
                    dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                }

                BBLogger.debug(LOG_TAG,"Synchronised in startGatewayCommunication --");

                //Reset gateway details callbacks.
                BBApplication.currentGatewayDataSynchronised = false;
                // currentGatewayDataSynchronised is cleared just above because isSyncingPossible
                // refuses every stage while it is true. The stage flags are cleared so each stage
                // runs again in this run.
                timeZoneReceived = ownerReceived = false;
                maxLastUpdatedTimeStampReceived = false;
                homeReceived = areaReceived = false;
                physicalDevicesReceived = false;
                logicalDevicesReceived = false;
                serviceValuesReceived = false;

                gasSafetyModeReceived = gasSafetyStatusReceived = false;
                modeReceived = false;
                scheduleReceived = false;

                // Same remote probe condition as in the websocket listener, checked again on the
                // sync thread before the chain starts.
                if(BBApplication.getCurrentGateway()!=null && BBApplication.getCurrentGateway().accessibleViaPin == 0
                        && !BBApplication.currentGatewayAccessibleRemotely
                        &&BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote))
                    isGatewayConnectedOnRemote();

                // Starts the chain. Every later stage is started from the callback of the stage
                // before it, not from here.
                getAllMaxLastUpdatedTimeStamp();
            }
        }).start();

    }

    /**
     * Start used by both connection listeners: a throttled sync followed by a token update. The
     * token update runs even when the throttle skipped the sync.
     */
    public void startGatewayCommunication()
    {
        startGatewayCommunication(false); 
        updateGCMToken();
    }

    /**
     * Removes the push handlers and zeroes the App LUT but keeps the connection listeners, so a
     * later connection event can start the sync again.
     */
    public void stopGatewayCommunication() {
        unsubscribe();
    }

    /**
     * Removes the websocket and remote handlers and drops the shared instance. Push handlers are
     * not touched here; unsubscribe() removes those, and finalize calls it first.
     */
    public void destroyController(){
        BBApplication.dataProvider.unSubscribeForWebSocket(webSocketConnectionSubscriptionKey);
        BBApplication.dataProvider.setRemoteConnectionStatusChangeHandler(null);
        dashboardController = null;
    }

    public void setOnSetTimeZoneSubscription() {
        BBApplication.dataProvider.subscribe(onSetTimeZoneSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object parameter) {
                // An empty timezone, from a null, non-array or unparsable payload, means the
                // stored gateway is not changed at all.
                String timezone = "";
                if(parameter !=null && parameter instanceof JSONArray)
                {
                    try {
                        // The array is parsed again from its text instead of being used directly;
                        // only element 0 is read as the zone id.
                        JSONArray set_timezoneResponse =  new JSONArray(parameter.toString());
                        timezone = set_timezoneResponse.getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //Handle notification.
                if(gatewayId == BBApplication.get().getGatewayMacId()
                        && BBApplication.getCurrentGateway()!=null) {
                    if (!TextUtils.isEmpty(timezone)) {
                        // Only a changed zone is written. After writing it, the remaining times of
                        // all active schedules are refreshed and the view model is told, so an
                        // identical zone causes no update.
                        if(!BBApplication.getCurrentGateway().timeZoneId.equals(timezone)) {
                            BBApplication.getCurrentGateway().timeZoneId = timezone;

                            BBApplication.getCurrentGateway().saveToDB();
                            ActiveSchedule.refreshTimeLeftForAllActiveSchedules();

                            if(dashboardViewModel!=null) {
                                dashboardViewModel.setData(onSetTimeZoneSubscriptionKey, CallStatus.Success);
                            }
                        }
                    }
                }
            }
        });
    }

    private void setOnSetHomeSubscription(){
        //Subscribe for home update.
        BBApplication.dataProvider.subscribe(onSetHomeSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object homeResult) {

                try {
                    // Expects an array whose first element is the home object. An empty array does
                    // nothing at all, not even a view model update.
                    JSONArray jsonArray = new JSONArray(homeResult.toString());
                    if(jsonArray.length()>0)
                    {
                        JSONObject homeJsonObject = jsonArray.getJSONObject(0);
                        if(homeJsonObject!=null) {

                            //Deserialize home response.
                            Home home = gson.fromJson(homeJsonObject.toString(), Home.class);

                            // The home is replaced only for the current gateway: every stored home
                            // row goes first, so one home remains.
                            if(home!=null && gatewayId == BBApplication.get().getGatewayMacId()) {
                                //Remove previous home from database.
                                Home.deleteAllByGatewayId();

                                //Save home to database.
                                home.saveToDB();

                                //Update home name on gateway.
                                if(BBApplication.getCurrentGateway()!=null &&
                                        (TextUtils.isEmpty(BBApplication.getCurrentGateway().systemName)
                                                || !BBApplication.getCurrentGateway().systemName.equals(home.getHomeName()))){
                                    // The gateway's systemName tracks the home name. When it is
                                    // empty or different, it is saved and
                                    // UpdateHomeDetailController.setHomeInBO receives the home
                                    // with a null callback.
                                    BBApplication.getCurrentGateway().systemName = home.getHomeName();
                                    BBApplication.getCurrentGateway().saveToDB();
                                    (new UpdateHomeDetailController(mContext,mSessionExpireCallback)).setHomeInBO(home, null);
                                }

                                //Update Home view.
                                if(dashboardViewModel!=null)
                                    dashboardViewModel.setData(onSetHomeSubscriptionKey, CallStatus.Success);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the payload is not a parsable array, it is serialised with the inherited
                    // gson and read as a single Home, then handled exactly as in the array path.
                    Home home = gson.fromJson(gson.toJson(homeResult), Home.class);

                    if(home!=null && gatewayId == BBApplication.get().getGatewayMacId()) {
                        //Remove previous home from database.
                        Home.deleteAllByGatewayId();

                        //Save home to database.
                        home.saveToDB();

                        //Update home name on gateway.
                        if(BBApplication.getCurrentGateway()!=null &&
                                (TextUtils.isEmpty(BBApplication.getCurrentGateway().systemName)
                                        || !BBApplication.getCurrentGateway().systemName.equals(home.getHomeName()))){
                            BBApplication.getCurrentGateway().systemName = home.getHomeName();
                            BBApplication.getCurrentGateway().saveToDB();
                            (new UpdateHomeDetailController(mContext,mSessionExpireCallback)).setHomeInBO(home, null);
                        }

                        //Update Home view.
                        if(dashboardViewModel!=null)
                            dashboardViewModel.setData(onSetHomeSubscriptionKey, CallStatus.Success);
                    }
                }
            }
        });
    }

    public void setOnPhysicalDeviceAddedSubscription() {
        //Subscribe for Physical device add.
        BBApplication.dataProvider.subscribe(onPhysicalDeviceAddedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayId, Object parameter) {
                // Only events for the current gateway are parsed. Any exception, not only a JSON
                // error, is caught and printed, so a bad payload is silently ignored.
                if(gatewayId==BBApplication.get().getGatewayMacId()) {
                    try {
                        // The payload's text is parsed as an array and its first element is read
                        // as the device object.
                        JSONArray onPhysicalDeviceAddedResponse = new JSONArray(parameter.toString());
                        JSONObject onPhysicalDeviceAddedResponseJSONObject = onPhysicalDeviceAddedResponse.getJSONObject(0);
                        int physicalDeviceIndex = 0, deviceUID = 0;
                        String serialNo = "", firmwareVersion = "";
                        int securityLevel = SecurityLevel.NA.getValue();
                        // PDI fills physicalDeviceIndex, DUI fills deviceUID, SN the serial, FV
                        // the firmware version and SL the security level. A missing key keeps its
                        // default: 0, an empty string or SecurityLevel.NA.
                        if (onPhysicalDeviceAddedResponseJSONObject.has("PDI")) {
                            physicalDeviceIndex = onPhysicalDeviceAddedResponseJSONObject.getInt("PDI");
                        }
                        if (onPhysicalDeviceAddedResponseJSONObject.has("DUI")) {
                            deviceUID = onPhysicalDeviceAddedResponseJSONObject.getInt("DUI");
                        }
                        if (onPhysicalDeviceAddedResponseJSONObject.has("SN")) {
                            serialNo = onPhysicalDeviceAddedResponseJSONObject.getString("SN");
                        }
                        if (onPhysicalDeviceAddedResponseJSONObject.has("FV")) {
                            firmwareVersion = onPhysicalDeviceAddedResponseJSONObject.getString("FV");
                        }
                        if (onPhysicalDeviceAddedResponseJSONObject.has("SL")) {
                            securityLevel = onPhysicalDeviceAddedResponseJSONObject.getInt("SL");
                        }
                        //Update physical device list view.
                        if (physicalDeviceIndex > 0 && deviceUID > 0 && !TextUtils.isEmpty(serialNo)) {
                            Devices newDevice = new Devices(physicalDeviceIndex, deviceUID, serialNo, firmwareVersion, securityLevel);
                            //Add device into database
                            saveDevicesInDB(gatewayId, newDevice);
                            if (dashboardViewModel != null)
                                dashboardViewModel.setData(onPhysicalDeviceAddedSubscriptionKey, CallStatus.Success);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setOnPhysicalDeviceRemovedSubscription(){

        //Subscribe for Physical device remove
        BBApplication.dataProvider.subscribe(onPhysicalDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayId, final Object parameter) {

                // The raw payload is logged before parsing.
                BBLogger.debug(LOG_TAG,"Remove device - " + parameter.toString());

                try {
                    // The payload is an array whose first element is an object holding PDI, DUI
                    // and SN.
                    JSONObject onPhysicalDeviceRemovedResponseJSONObject = new JSONArray(parameter.toString()).getJSONObject(0);

                    int physicalDeviceId = onPhysicalDeviceRemovedResponseJSONObject.getInt("PDI");
                    // PDI, DUI and SN are read one after another. A missing key throws after the
                    // earlier lastRemoved fields have already been overwritten, so they can mix
                    // two events.
                    lastRemovedPhysicalDeviceId = physicalDeviceId;
                    lastRemovedPhysicalDeviceUId = onPhysicalDeviceRemovedResponseJSONObject.getInt("DUI");
                    lastRemovedPhysicalDeviceSerialNo = onPhysicalDeviceRemovedResponseJSONObject.getString("SN");

                    // Only a positive device id leads to a deletion; the lastRemoved fields are
                    // written either way.
                    if(physicalDeviceId>0){
                        //Update list on success of physical device delete.
                        Devices.deleteDeviceById(physicalDeviceId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both keys are raised even when parsing failed, so screens refresh after any
                // removal event.
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                    dashboardViewModel.setData(onPhysicalDeviceRemovedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }
	
	private void setOnPhysicalDeviceResetSubscription() {
		BBApplication.dataProvider.subscribe(onPhysicalDeviceResetSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// An Array will come like this - [ DeviceId, DeviceUniqueId, DeviceSerialNo ]
				BBLogger.debug(LOG_TAG, "Remove device - " + object.toString());
				try {
					JSONArray array = new JSONArray(object.toString());
					// A payload with fewer than three items leaves the lastRemoved fields
					// unchanged and deletes nothing, yet both keys below are still raised.
					if (array.length() >= 3) {
						// first item is device Id
						lastRemovedPhysicalDeviceId = array.getInt(0);
						// second item is device unique Id
						lastRemovedPhysicalDeviceUId = array.getInt(1);
						// third item is device serial no
						lastRemovedPhysicalDeviceSerialNo = array.getString(2);
						
						// The database row is deleted only for an id above 0.
						if (lastRemovedPhysicalDeviceId > 0) {
							Devices.deleteDeviceById(lastRemovedPhysicalDeviceId);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// As with removal, the view model hears the feed key and the reset key whether or
				// not parsing succeeded.
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					dashboardViewModel.setData(onPhysicalDeviceResetSubscriptionKey, CallStatus.Success);
				}
			}
		});
	}

	public void setOnPhysicalDeviceDetailUpdatedSubscription() {				
		BBApplication.dataProvider.subscribe(onPhysicalDeviceDetailUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				try {
					JSONArray jsonArray = new JSONArray(object.toString());
					// Only the first array element is read; an empty array sends no update.
					if (jsonArray.length() > 0) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						Devices device =  gson.fromJson(jsonObject.toString(), Devices.class);
						if (device != null) {
							// saveDevicesInDB replaces the row and its area links, but only when
							// this MAC is the current gateway.
							saveDevicesInDB(gatewayPhysicalAddress, device);
							if (dashboardViewModel != null) {
								dashboardViewModel.setData(onPhysicalDeviceDetailUpdatedSubscriptionKey, CallStatus.Success);
								// The feed key follows only when checkNotificationHeatingState
								// returns true for the detail-updated key.
								if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onPhysicalDeviceDetailUpdatedSubscriptionKey)) {
									dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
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
	
	private void setOnPhysicalDeviceHANStateChangedSubscription() {		
		BBApplication.dataProvider.subscribe(onPhysicalDeviceHANStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// HAN state, battery level, low battery, tamper, replacement and hardware failure
				// events all pass through saveAttributeDetails. Only the key raised afterwards
				// differs.
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onPhysicalDeviceHANStateChangedSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onPhysicalDeviceHANStateChangedSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
	
	private void setOnBatteryLevelChangedNotificationSubscription() {
		BBApplication.dataProvider.subscribe(onBatteryLevelChangedNotificationSubscriptionKey, new IGatewayNotificationCallback() {

			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// Battery level change: the attribute rows are replaced, then the battery key and
				// possibly the feed key are raised.
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onBatteryLevelChangedNotificationSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onBatteryLevelChangedNotificationSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
	
	private void setOnLowBatteryAlertNotificationSubscription() {
		BBApplication.dataProvider.subscribe(onLowBatteryAlertNotificationSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// Low battery alarm: the attribute rows are updated as above;
				// getAllDevicesAttributeDetails also raises this key after a full refresh.
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onLowBatteryAlertNotificationSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onLowBatteryAlertNotificationSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
	
	private void setOnDeviceTemperedNotificationSubscription() {
		BBApplication.dataProvider.subscribe(onPhysicalDeviceTamperedAlertNotificationSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// Tamper alert: the stored Tampered attribute is what isDeviceTampered later reads
				// to mark the sensor tile as failed.
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onPhysicalDeviceTamperedAlertNotificationSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onPhysicalDeviceTamperedAlertNotificationSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
	
	private void setOnDeviceReplacementNotificationSubscription() {
		BBApplication.dataProvider.subscribe(onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// Replacement alert: the stored ReplacementRequired attribute feeds
				// isReplacementRequired when the tiles are built.
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
	
	private void setOnDeviceHardwareFailureNotificationSubscription() {
		BBApplication.dataProvider.subscribe(onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// Hardware failure alert: the stored HardwareFailure attribute feeds
				// isDeviceHasHardwareFailure when the tiles are built.
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
		
	private void setOnBeanbagDeviceCreatedSubscription() {
		BBApplication.dataProvider.subscribe(onBeanbagDeviceCreatedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// Saves the logical device found at index 0 through updateBBDevice, then raises
				// the created key, which the sync chain also raises after fetching logical
				// devices.
				updateBBDevice(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onBeanbagDeviceCreatedSubscriptionKey, CallStatus.Success);
				}
			}
		});
	}

	private void setOnAssociateAreaSubscription() {		
		BBApplication.dataProvider.subscribe(onAssociateAreaSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				try {
					// The payload is cast, not parsed, so it must already be a JSONArray. Only
					// exactly two items, area id then logical device id, are applied.
					JSONArray jsonArray = (JSONArray) object;
					if (jsonArray != null && jsonArray.length() == 2) {
						int areaId = jsonArray.getInt(0);
						int bbDeviceId = jsonArray.getInt(1);
						// Both ids must be above 0, and the logical device must already be stored
						// locally for the current gateway. Otherwise nothing is saved.
						if (areaId > 0 && bbDeviceId > 0) {
							BBDevice bbDevice = BBDevice.getById(bbDeviceId);
							if (bbDevice != null && gatewayPhysicalAddress == BBApplication.get().getGatewayMacId()) {
								bbDevice.areaId = areaId;
								bbDevice.saveToDB();
							}
						}
					}
					// The associate key is raised for any array payload, even one that changed
					// nothing.
					if (dashboardViewModel != null) {
						dashboardViewModel.setData(onAssociateAreaSubscriptionKey, CallStatus.Success);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
		
	private void setOnHeatingBBDeviceUpdatedSubscription() {
		BBApplication.dataProvider.subscribe(onHeatingBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// updateBBDevice ignores events from other gateways and empty arrays.
				updateBBDevice(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onHeatingBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
					// After a heating device update, all service values are fetched again through
					// the public fetchAllServiceValue. That call skips the stage flags and
					// isSyncingPossible and replaces every stored characteristic.
					fetchAllServiceValue();
				}
			}
		});
	}
	
	private void setOnHeatingBBDeviceRemovedSubscription() {
		BBApplication.dataProvider.subscribe(onHeatingBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// An Array will come like this - [ DeviceId ]
				try {
					JSONArray array = new JSONArray(object.toString());
					// Deletion needs a non-empty array, the current gateway and a positive id. The
					// view model and feed check run for any non-empty array, whatever the MAC.
					if (array.length() >= 1) {
						// first item is device Id
						if (gatewayPhysicalAddress == BBApplication.get().getGatewayMacId()) {
							// The logical device id is the first array element.
							int bbDeviceId = array.getInt(0);
							if (bbDeviceId > 0) {
								BBDevice.deleteBBDeviceById(bbDeviceId);
							}
						}
						// The feed check here receives the heating characteristic key rather than
						// the removal key.
						if (dashboardViewModel != null) {
							dashboardViewModel.setData(onHeatingBBDeviceRemovedSubscriptionKey, CallStatus.Success);
							if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onHeatingCharacteristicChangedSubscriptionKey)) {
								dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void setOnHeatingCharacteristicChangedSubscription(final ICallback callback) {				
		BBApplication.dataProvider.subscribe(onHeatingCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// Stores the characteristic and updates the alarm map for the current gateway. The
				// view model and feed check run for every event.
				updateBBCharacteristics(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onHeatingCharacteristicChangedSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onHeatingCharacteristicChangedSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
				// The optional callback receives the raw MAC and payload after the built-in
				// handling. subscribe() registers this handler with null, so by default nothing
				// else runs.
				if (callback != null) {
					callback.onSuccess(gatewayPhysicalAddress, object);
				}
			}
		});
	}
	
	public void setOnHeatingStateChangedSubscription() {
		BBApplication.dataProvider.subscribe(onHeatingStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				try {
					JSONArray jsonArray = new JSONArray(object.toString());
					// The array is [logical device id, state]. The state is written only to a
					// logical device already stored for the current gateway, and only in that case
					// is the view model told.
					if (jsonArray.length() >= 2) {
						int bbDeviceId = jsonArray.getInt(0);
						int mode = jsonArray.getInt(1);
						if (bbDeviceId > 0) {
							BBDevice bbDevice = BBDevice.getById(bbDeviceId);
							if (bbDevice != null && gatewayPhysicalAddress == BBApplication.get().getGatewayMacId()) {
								bbDevice.state = mode;
								bbDevice.saveToDB();
								if (dashboardViewModel != null) {
									dashboardViewModel.setData(onHeatingStateChangedSubscriptionKey, CallStatus.Success);
									if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onHeatingStateChangedSubscriptionKey)) {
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

	private void setOnHotWaterBBDeviceUpdatedSubscription() {
		BBApplication.dataProvider.subscribe(onHotWaterBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// A hot water update saves the device and raises its key; no service value fetch
				// follows, unlike the heating update.
				updateBBDevice(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onHotWaterBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
				}
			}
		});
	}
	
	private void setOnHotWaterBBDeviceRemovedSubscription() {
		BBApplication.dataProvider.subscribe(onHotWaterBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// An Array will come like this - [ DeviceId ]
				try {
					JSONArray array = new JSONArray(object.toString());
					// Same rules as heating removal: deletion only for the current gateway and a
					// positive id, while the view model update and the feed check, here using the
					// hot water characteristic key, run for any non-empty array.
					if (array.length() >= 1) {
						// first item is device Id
						if (gatewayPhysicalAddress == BBApplication.get().getGatewayMacId()) {
							int bbDeviceId = array.getInt(0);
							if (bbDeviceId > 0) {
								BBDevice.deleteBBDeviceById(bbDeviceId);
							}
						}
						if (dashboardViewModel != null) {
							dashboardViewModel.setData(onHotWaterBBDeviceRemovedSubscriptionKey, CallStatus.Success);
							if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onHotWaterCharacteristicChangedSubscriptionKey)) {
								dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setOnHotWaterCharacteristicChangedSubscription(final ICallback callback) {		
		BBApplication.dataProvider.subscribe(onHotWaterCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// Same handling as heating characteristics, under the hot water key; the optional
				// callback runs last.
				updateBBCharacteristics(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onHotWaterCharacteristicChangedSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onHotWaterCharacteristicChangedSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
								
				if (callback != null) {
					callback.onSuccess(gatewayPhysicalAddress, object);
				}
			}
		});
	}

    public void setOnHotWaterStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onHotWaterStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                try {
                    JSONArray notificationData = new JSONArray(response.toString());
                    // The array is [logical device id, state]. The state is saved and signalled
                    // only for a locally known device on the current gateway.
                    if (notificationData.length() >= 2) {
                        final int bbDeviceId = notificationData.getInt(0);
                        final int stateValue = notificationData.getInt(1);

                        if (bbDeviceId > 0) {
                            BBDevice bbDevice = BBDevice.getById(bbDeviceId);
                            // Null is written on the left; the test is the same as bbDevice !=
                            // null.
                            if (null != bbDevice && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.state = stateValue;
                                bbDevice.saveToDB();

                                if (dashboardViewModel != null) {
                                    dashboardViewModel.setData(onHotWaterStateChangedSubscriptionKey, CallStatus.Success);
                                    NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                                    boolean propertyChanged = notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onHotWaterStateChangedSubscriptionKey);
                                    if (propertyChanged){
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

    private void setOnTempSensorBBDeviceUpdatedSubscription() {
        BBApplication.dataProvider.subscribe(onTempSensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                // Temperature sensor update: the device at index 0 is saved for the current
                // gateway and the key is raised.
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onTempSensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

    private void setOnTempSensorBBDeviceRemovedSubscription() {
        BBApplication.dataProvider.subscribe(onTemperatureSensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                try {
                    final JSONArray jsArray = new JSONArray(response.toString());
                    // Deletes for the current gateway and a positive id. The key is raised for any
                    // non-empty array, and no feed check follows a sensor removal.
                    if (jsArray.length() >= 1) {
                        if (macId == BBApplication.get().getGatewayMacId()) {
                            final int bbDeviceId = jsArray.getInt(0);
                            if (bbDeviceId > 0) {
                                BBDevice.deleteBBDeviceById(bbDeviceId);
                            }
                        }
                        if (dashboardViewModel != null){
                            dashboardViewModel.setData(onTemperatureSensorBBDeviceRemovedSubscriptionKey, CallStatus.Success);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setTempSensorCharacteristicChangedSubscription(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onTempSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                // Temperature characteristic: stored and alarm-checked like the others, but no
                // feed check follows, unlike the CO, smoke, flood, heating and hot water
                // characteristic handlers.
                updateBBCharacteristics(macId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onTempSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                }
                if (callback != null) {
                    callback.onSuccess(macId, response);
                }
            }
        });
    }

    public void setOnTempSensorStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onTempSensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                try {
                    JSONArray notificationData = new JSONArray(response.toString());
                    // Same [id, state] handling as the other state handlers, with a feed check
                    // afterwards.
                    if (notificationData.length() >= 2) {
                        final int bbDeviceId = notificationData.getInt(0);
                        final int stateValue = notificationData.getInt(1);

                        if (bbDeviceId > 0) {
                            final BBDevice bbDevice = BBDevice.getById(bbDeviceId);
                            if (null != bbDevice && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.state = stateValue;
                                bbDevice.saveToDB();

                                if (dashboardViewModel != null){
                                    dashboardViewModel.setData(onTempSensorStateChangedSubscriptionKey, CallStatus.Success);
                                    NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                                    boolean propertyChanged =  notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onTempSensorStateChangedSubscriptionKey);
                                    if (propertyChanged) {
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

    private void setOnHumiditySensorBBDeviceUpdatedSubscription() {
        BBApplication.dataProvider.subscribe(onHumiditySensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                // Humidity sensor update goes through updateBBDevice in the same way as the other
                // sensors.
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onHumiditySensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

    private void setOnHumiditySensorBBDeviceRemovedSubscription() {
        BBApplication.dataProvider.subscribe(onHumiditySensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                try {
                    // Humidity removal follows the sensor pattern: delete only for the current
                    // gateway and a positive id, raise the key for any non-empty array.
                    final JSONArray jsArray = new JSONArray(response.toString());
                    if (jsArray.length() >= 1) {
                        if (macId == BBApplication.get().getGatewayMacId()) {
                            final int bbDeviceId = jsArray.getInt(0);
                            if (bbDeviceId > 0) {
                                BBDevice.deleteBBDeviceById(bbDeviceId);
                            }
                        }
                        if (dashboardViewModel != null){
                            dashboardViewModel.setData(onHumiditySensorBBDeviceRemovedSubscriptionKey, CallStatus.Success);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setOnCOSensorBBDeviceUpdatedSubscription() {
        BBApplication.dataProvider.subscribe(onCOSensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                // CO sensor update: the device is saved and only the update key is raised.
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onCOSensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }

            }
        });
    }

    private void setOnCOSensorBBDeviceRemovedSubscription() {
        BBApplication.dataProvider.subscribe(onCOSensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                try {
                    // CO sensor removal follows the same sensor removal rules.
                    final JSONArray jsArray = new JSONArray(response.toString());
                    if (jsArray.length() >= 1) {
                        if (macId == BBApplication.get().getGatewayMacId()) {
                            final int bbDeviceId = jsArray.getInt(0);
                            if (bbDeviceId > 0) {
                                BBDevice.deleteBBDeviceById(bbDeviceId);
                            }
                        }
                        if (dashboardViewModel != null){
                            dashboardViewModel.setData(onCOSensorBBDeviceRemovedSubscriptionKey, CallStatus.Success);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setCOSensorCharacteristicChangedSubscription(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onCOSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                // A CO alarm characteristic passes through checkAlarmCharacteristics inside
                // updateBBCharacteristics, so the shared alarm map is updated before the view
                // model hears the key. A feed check follows.
                updateBBCharacteristics(macId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onCOSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                    NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                    boolean propertyChanged = notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onCOSensorCharacteristicChangedSubscriptionKey);
                    if (propertyChanged) {
                        dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(macId, response);
                }
            }
        });
    }

    public void setOnCOSensorStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onCOSensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                try {
                    JSONArray notificationData = new JSONArray(response.toString());
                    // CO state: [id, state], saved only for a known device on the current gateway,
                    // then the key and feed check.
                    if (notificationData.length() >= 2) {
                        final int bbDeviceId = notificationData.getInt(0);
                        final int stateValue = notificationData.getInt(1);
                        if (bbDeviceId > 0) {
                            final BBDevice bbDevice = BBDevice.getById(bbDeviceId);

                            if (null != bbDevice && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.state = stateValue;
                                bbDevice.saveToDB();
                                if (dashboardViewModel != null) {
                                    dashboardViewModel.setData(onCOSensorStateChangedSubscriptionKey, CallStatus.Success);
                                    NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                                    boolean propertyChanged = notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onCOSensorStateChangedSubscriptionKey);
                                    if (propertyChanged) {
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

    private void setOnSmokeSensorBBDeviceUpdatedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onSmokeSensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                // Smoke sensor update: the same updateBBDevice path as the other sensors.
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onSmokeSensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

    private void setOnSmokeSensorBBDeviceRemovedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onSmokeSensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                try {
                    // Smoke sensor removal: the same delete and signal rules as the other sensor
                    // removals.
                    final JSONArray jsArray = new JSONArray(response.toString());
                    if (jsArray.length() >= 1) {
                        if (macId == BBApplication.get().getGatewayMacId()) {
                            final int bbDeviceId = jsArray.getInt(0);
                            if (bbDeviceId > 0) {
                                BBDevice.deleteBBDeviceById(bbDeviceId);
                            }
                        }
                        if (dashboardViewModel != null){
                            dashboardViewModel.setData(onSmokeSensorBBDeviceRemovedSubscriptionKey, CallStatus.Success);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setOnSmokeSensorCharacteristicChangedSubscriptionKey(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onSmokeSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                // A smoke alarm characteristic also updates the shared alarm map before the key
                // and feed check.
                updateBBCharacteristics(macId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onSmokeSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                    NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                    boolean propertyChanged = notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onSmokeSensorCharacteristicChangedSubscriptionKey);
                    if (propertyChanged) {
                        dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(macId, response);
                }
            }
        });
    }

    public void setOnSmokeSensorStateChangedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onSmokeSensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                try {
                    final JSONArray notificationData = new JSONArray(response.toString());
                    // Smoke state: the same [id, state] rules as the other state handlers.
                    if (notificationData.length() >= 2) {
                        final int bbDeviceId = notificationData.getInt(0);
                        final int stateValue = notificationData.getInt(1);

                        if (bbDeviceId > 0) {
                            final BBDevice bbDevice = BBDevice.getById(bbDeviceId);
                            if (null != bbDevice && gatewayMacId == BBApplication.get().getGatewayMacId()) {

                                bbDevice.state = stateValue;
                                bbDevice.saveToDB();
                                if (dashboardViewModel != null){
                                    dashboardViewModel.setData(onSmokeSensorStateChangedSubscriptionKey, CallStatus.Success);
                                    NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                                    boolean propertyChanged = notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onSmokeSensorStateChangedSubscriptionKey);
                                    if (propertyChanged) {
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

    private void setOnFloodSensorBBDeviceUpdatedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onFloodSensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                // Flood sensor update: the same updateBBDevice path.
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onFloodSensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

    private void setOnFloodSensorBBDeviceRemovedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onFloodSensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                try {
                    // Flood sensor removal: the same rules as the other sensor removals.
                    final JSONArray jsArray = new JSONArray(response.toString());
                    if (jsArray.length() >= 1) {
                        if (macId == BBApplication.get().getGatewayMacId()) {
                            final int bbDeviceId = jsArray.getInt(0);
                            if (bbDeviceId > 0) {
                                BBDevice.deleteBBDeviceById(bbDeviceId);
                            }
                        }
                        if (dashboardViewModel != null){
                            dashboardViewModel.setData(onFloodSensorBBDeviceRemovedSubscriptionKey, CallStatus.Success);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setOnFloodSensorCharacteristicChangedSubscriptionKey(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onFloodSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                // A flood alarm characteristic also updates the shared alarm map, followed by the
                // key and feed check.
                updateBBCharacteristics(macId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onFloodSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                    NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                    boolean propertyChanged = notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onFloodSensorCharacteristicChangedSubscriptionKey);
                    if (propertyChanged) {
                        dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(macId, response);
                }
            }
        });
    }

    public void setOnFloodSensorStateChangedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onFloodSensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                try {
                    final JSONArray notificationData = new JSONArray(response.toString());
                    // Flood state: the same [id, state] rules.
                    if (notificationData.length() >= 2) {
                        final int bbDeviceId = notificationData.getInt(0);
                        final int stateValue = notificationData.getInt(1);

                        if (bbDeviceId > 0) {
                            final BBDevice bbDevice = BBDevice.getById(bbDeviceId);
                            if (null != bbDevice && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.state = stateValue;
                                bbDevice.saveToDB();

                                if (dashboardViewModel != null){
                                    dashboardViewModel.setData(onFloodSensorStateChangedSubscriptionKey, CallStatus.Success);
                                    NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                                    boolean propertyChanged = notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onFloodSensorStateChangedSubscriptionKey);
                                    if (propertyChanged) {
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

    private void setOnDoorWindowSensorBBDeviceUpdatedSubscription() {
        BBApplication.dataProvider.subscribe(onDoorWindowSensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                // Door and window sensor update: the same updateBBDevice path.
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onDoorWindowSensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }
    //region Member Variables

    //endregion Member Variables

    //region Door Window Subscription

    private void setOnDoorWindowSensorBBDeviceRemovedSubscription() {
        BBApplication.dataProvider.subscribe(onDoorWindowSensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    // Door and window removal: the same rules as the other sensor removals.
                    JSONArray jsonArray = new JSONArray(response.toString());
                    if (jsonArray.length() >= 1) {
                        if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
                            int deviceId = jsonArray.getInt(0);
                            if (deviceId > 0) {
                                BBDevice.deleteBBDeviceById(deviceId);
                            }
                        }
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

    public void setOnDoorWindowSensorCharacteristicChangedSubscription(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onDoorWindowSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                // Door and window characteristics are stored and the key is raised, with no feed
                // check.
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

    public void setOnDoorWindowSensorStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onDoorWindowSensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    // Door and window state: [id, state], saved for a known device on the current
                    // gateway, then the key and feed check.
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
        BBApplication.dataProvider.subscribe(onAppliancesBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                // Appliance update: the same updateBBDevice path as the sensors.
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onAppliancesBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

    private void setOnAppliancesBBDeviceRemovedSubscription() {
        BBApplication.dataProvider.subscribe(onAppliancesBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    // Appliance removal: delete for the current gateway and a positive id, and
                    // raise the key for any non-empty array.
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

    public void setOnAppliancesCharacteristicChangedSubscription(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onAppliancesCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                // Appliance characteristics, including the ApplianceState value that
                // getAllBBServices counts, are stored here, and the key is raised without a feed
                // check.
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

    public void setOnAppliancesStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onAppliancesStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    // Appliance state: [id, state]. A stored Failure state turns the appliance
                    // tile's HAN state into Failure.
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
        BBApplication.dataProvider.subscribe(onHumiditySensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                // Humidity characteristics are stored and the key is raised, with no feed check.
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

    public void setOnHumiditySensorStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onHumiditySensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object response) {
                try {
                    // Humidity state: the same [id, state] rules as the other state handlers.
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
        // Reads the first array element as JSON text and deserialises it into a BBDevice. Empty
        // arrays and other gateways are ignored. The push path passes false as the third argument
        // to saveBBDeviceInDB, while the sync chain calls the two-argument form.
        BBDevice bbDevice;
        JSONArray jsonArray;
        try {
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
     * Reads [device id, characteristic]. The alarm map is checked first, then the device id from
     * index 0 is copied onto the object before it is passed to updateCharacteristics. Returns that
     * id, or 0 when parsing failed before it was read; the handlers in this class ignore the
     * return value.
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
                        checkAlarmCharacteristics(deviceId + "_" + gatewayMacId, bbCharacteristics);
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

        // Only the CO, smoke and flood alarm characteristic ids are tracked; every other id
        // returns false without touching the map.
        if (bbCharacteristics.characteristicId == DeviceCharacteristics.COAlarm.getValue() ||
                bbCharacteristics.characteristicId == DeviceCharacteristics.SmokeAlarm.getValue() ||
                bbCharacteristics.characteristicId == DeviceCharacteristics.FloodAlarm.getValue()) {
            HashMap<String, Long> mapAlarmStatus = BBApplication.getMapAlarmStatus();
            // An ON value records the newest lastUpdatedTime for the key and saves the map with
            // true. Example: stored 100, a new ON at 90 keeps 100; an ON at 120 stores 120 and
            // saves.
            if (bbCharacteristics.characteristicValue == AlarmStatus.ON.getValue()) {
                if (mapAlarmStatus.isEmpty() || !mapAlarmStatus.containsKey(deviceId)) {
                    mapAlarmStatus.put(deviceId, bbCharacteristics.lastUpdatedTime);
                    BBApplication.setMapAlarmStatus(mapAlarmStatus, true);
                } else if (bbCharacteristics.lastUpdatedTime > mapAlarmStatus.get(deviceId)) {
                    mapAlarmStatus.put(deviceId, bbCharacteristics.lastUpdatedTime);
                    BBApplication.setMapAlarmStatus(mapAlarmStatus, true);
                }
            } else {
                // Any value other than ON removes the key and saves the map with false. A key that
                // is already absent changes nothing and saves nothing.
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
                    // The payload is cast to JSONArray and index 0 is read as a Mode. saveModeInDB
                    // then replaces the mode and its targets for the current gateway.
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
                    mode = gson.fromJson(jsonArray.get(0).toString(), Mode.class);
                    if (mode != null) {
                        if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
                            saveModeInDB(gatewayMacId, mode);
                            // An updated mode can change the colour of a running schedule, so
                            // remaining times are refreshed and setAppThemeForActiveSchedule picks
                            // the colour again before the view model is told.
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
                    JSONArray jsonArray = new JSONArray(response.toString());
                    // Each element is a mode id. The key is raised once for every positive id on
                    // the current gateway, so removing three modes raises it three times.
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
                // The flag set by deleteHolidayMode is consumed here: the first schedule data push
                // after a deletion triggers one device schedule sync before the update is applied.
                if (scheduleSyncRequired) {
                    scheduleSyncRequired = false;
                    ScheduleController.getInstance(mContext, mSessionExpireCallback).syncSchedulesInDevices();
                }
                // No MAC check is made in this handler; updateSchedule receives the MAC and the
                // raw payload. The active schedule times are then refreshed and the view model is
                // told in every case.
                ScheduleController.getInstance(mContext, mSessionExpireCallback).updateSchedule(gatewayMacId, response);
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
                    // The first array element is an ActiveScheduleData. Its gateway time is
                    // multiplied by 1000 to give the millisecond value that
                    // saveActiveSchedulesInDB compares against stored schedules.
                    ActiveScheduleData activeScheduleData = gson.fromJson(jsonArray.getJSONObject(0).toString(), ActiveScheduleData.class);

                    // Without schedule details nothing is saved, no key is raised and the optional
                    // callback does not run.
                    if (activeScheduleData != null && activeScheduleData.getActiveScheduleDetails() != null) {
                        saveActiveSchedulesInDB(gatewayMacId, activeScheduleData.getActiveScheduleDetails(), activeScheduleData.getGatewayTime() * 1000L);
                        setAppThemeForActiveSchedule();
                        if (dashboardViewModel != null) {
                            dashboardViewModel.setData(onActiveScheduleChangeSubscriptionKey, CallStatus.Success);

                            if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback)
                                    .checkNotificationHeatingState(mNotificationFeeds, onActiveScheduleChangeSubscriptionKey)) {
                                dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                            }
                        }
                        // The optional callback runs only after a save; subscribe() passes null
                        // here.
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

                    // Each array element is a logical device id; ids of 0 or less, unknown devices
                    // and other gateways are skipped.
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
                    // The feed key is raised whenever the payload parses, even when no listed
                    // device is known locally.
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

    public enum SyncingStatus {
        /**
         * SYNCING_POSSIBLE comes only from isSyncingPossible. NOT_REQUIRED and REQUIRED come only
         * from the isSyncingRequired methods. NOT_POSSIBLE comes from both, and in
         * isSyncingRequired it marks a gateway reporting a zero LUT.
         */
        SYNCING_NOT_POSSIBLE,
        SYNCING_POSSIBLE,
        SYNCING_NOT_REQUIRED,
        SYNCING_REQUIRED
    }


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
                    // As with the failure handler, the feed key is raised after any parsable
                    // payload, whatever devices it lists.
                    if (null != dashboardViewModel)
                        dashboardViewModel.setData(DashboardController.onNotificationFeedChangedKey, CallStatus.Success);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches pending invitations. Without internet it returns at once and leaves the count
     * untouched.
     */
    public void getInvitationsReceived() {
        if (!StringUtility.isConnectingToInternet(mContext)) {
            return;
        }
        // The count is set to -1 and the key raised before the request. On success it becomes the
        // list size, or 0 for a null list. On failure it stays at -1.
        BBApplication.pendingInvitationCount = -1;
        if (null != dashboardViewModel)
            dashboardViewModel.setData(DashboardController.onInvitationCountChanged, CallStatus.Success);

        new GatewayUserController(mContext, mSessionExpireCallback).getInvitationsReceived(new IActionCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response is treated as a raw List; only its size is used.
                List invitationResponseDTOList = (List) response;
                if (invitationResponseDTOList != null) {
                    BBApplication.pendingInvitationCount = invitationResponseDTOList.size();
                } else {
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

    /**
     * Time zone stage, which follows the max LUT fetch. When the stored TimeManagement LUT is
     * current, the zone is not fetched and home and areas start straight away. Otherwise
     * TimeZoneController fetches it and the callback continues the chain.
     */
    private synchronized void getGatewayTimeZone() {
        if (timeZoneReceived)
            return;

        // Every stage starts with this check; it refuses after a finished run, without a gateway
        // or MAC, or without a link.
        if (isSyncingPossible() == SyncingStatus.SYNCING_NOT_POSSIBLE) {
            return;
        }

        switch (isSyncingRequired(MaxLUTID.TimeManagement, false)) {
            case SYNCING_NOT_POSSIBLE:
                return;
            case SYNCING_NOT_REQUIRED:
                timeZoneReceived = true;

                getHome();
                getAllArea();
                return;
        }

        TimeZoneController.getInstance().getGatewayTimeZone(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object result) {
                timeZoneReceived = true;
                // The stored TimeManagement LUT is raised to the gateway's value as soon as a zone
                // arrives, whether or not the zone changed, so the next run can skip this fetch.
                if (maxLUTMap.containsKey(MaxLUTID.TimeManagement.getValue().toString()))
                    BeanbagMaster.updateLUT(MaxLUTID.TimeManagement.getValue(), maxLUTMap.get(MaxLUTID.TimeManagement.getValue().toString()));

                String gatewayTimeZoneId = result.toString();

                // The zone is applied only to the current gateway and only when it is non-empty
                // and differs from the stored one. Then active schedule times are refreshed and
                // the time zone key is raised.
                if (gatewayId == BBApplication.get().getGatewayMacId() && BBApplication.getCurrentGateway() != null && !TextUtils.isEmpty(gatewayTimeZoneId)) {
                    if (!(BBApplication.getCurrentGateway().timeZoneId.equals(gatewayTimeZoneId))) {
                        BBApplication.getCurrentGateway().timeZoneId = gatewayTimeZoneId;
                        BBApplication.getCurrentGateway().saveToDB();

                        ActiveSchedule.refreshTimeLeftForAllActiveSchedules();

                        if (null != dashboardViewModel)
                            dashboardViewModel.setData(DashboardController.onSetTimeZoneSubscriptionKey, CallStatus.Success);
                    }
                }

                // Both stages start here. getHome starts no further stage, so the chain goes on
                // only through getAllArea.
                getHome();
                getAllArea();

            }

            // A failed zone fetch raises onSynchronisationFailed and starts no further stage, so
            // this run stops here.
            @Override
            public void onFailure(long gatewayId, int errorCode, String errorMessage, JSONObject requestBody) {
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onSynchronisationFailed, CallStatus.Success);
            }

        });
    }

    /**
     * First stage. It clears maxLUTMap before the possibility check, so values from an earlier
     * gateway or run are never reused. If syncing is refused, the map stays empty.
     */
    private synchronized void getAllMaxLastUpdatedTimeStamp() {
        if (maxLastUpdatedTimeStampReceived)
            return;

        maxLUTMap.clear();

        if (isSyncingPossible() == SyncingStatus.SYNCING_NOT_POSSIBLE) {
            return;
        }

        // The request carries no parameters and is addressed to the current MAC through the
        // BBServer service.
        Object[] parameters = new Object[]{};
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdBBServer.GetAllMaxLastUpdatedTimeStamp.getValue(), ServiceHeaderDTO.ServiceType.BBServer, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(header, parameters, new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object result) {

                // If the current gateway has gone, the run stops silently without a failure key.
                if (BBApplication.getCurrentGateway() == null)
                    return;

                JSONObject jsonObject = null;
                try {
                    // The result is round-tripped through gson into a JSONObject. Each key is a
                    // MaxLUTID value as text. A value that cannot be read as a long is stored as
                    // 0, which stages asking for the reset check treat as a reset gateway.
                    jsonObject = new JSONObject(gson.toJson(result));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The flag is set and the map refilled only for the current gateway. Otherwise the
                // map stays empty, and every later stage sees "sync required".
                if (jsonObject != null && gatewayId == BBApplication.get().getGatewayMacId()) {
                    maxLastUpdatedTimeStampReceived = true;
                    maxLUTMap.clear();
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        try {
                            maxLUTMap.put(key, jsonObject.getLong(key));

                        } catch (JSONException e) {
                            maxLUTMap.put(key, 0L);
                        }
                    }

                }
                // Both run even when the result was unusable, so the chain always goes on to the
                // time zone stage.
                updateOwnerLUT();
                getGatewayTimeZone();
            }

            // A failed request raises onSynchronisationFailed and ends the run; no later stage
            // starts.
            @Override
            public void onFailure(long gatewayId, int errorCode, String errorMessage, JSONObject requestBody) {
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onSynchronisationFailed, CallStatus.Success);
            }
        });
    }
    /**
     * Last stage before completion. The mode LUT is checked only when the status LUT is current.
     * If neither needs a sync, the stage is marked done and markSyncCompletion ends the run
     * without a request.
     */
    private synchronized void getGasSafetyStatus() {
        if (gasSafetyStatusReceived)
            return;

        SyncingStatus syncingPossibleFlag = isSyncingPossible();
        if (syncingPossibleFlag == SyncingStatus.SYNCING_NOT_POSSIBLE) {
            return;
        }
        boolean isSyncingGasSafetyStatusRequired;
        // Stays false unless the status check found nothing to do and the mode check found a sync
        // required.
        boolean isSyncingGasModeRequired = false;

        // The optional check removes local gas data when the map is non-empty but has no
        // GasSafetyStatus entry, and then reports NOT_REQUIRED.
        switch (isSyncingRequiredForOptionalLUT(MaxLUTID.GasSafetyStatus, false)) {
            case SYNCING_REQUIRED:
                isSyncingGasSafetyStatusRequired = true;
                break;
            default:
                isSyncingGasSafetyStatusRequired = false;
        }

        if (!isSyncingGasSafetyStatusRequired) {
            switch (isSyncingRequiredForOptionalLUT(MaxLUTID.GasSafetyMode, false)) {
                case SYNCING_REQUIRED:
                    isSyncingGasModeRequired = true;
                    break;
                default:
                    isSyncingGasModeRequired = false;
            }
        }

        // A single request returns both the status and the mode, so either stale LUT triggers the
        // same fetch.
        if (isSyncingGasSafetyStatusRequired || isSyncingGasModeRequired) {
            getGasSafetyValues();
        } else {
            gasSafetyStatusReceived = true;
            markSyncCompletion(false, BBApplication.get().getGatewayMacId());
        }

    }

    /**
     * Fetches gas safety data from the Rule service with no parameters.
     */
    private void getGasSafetyValues() {
        Object[] parameters = new Object[]{};
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdRule.GetGasSafetyStatus.getValue(), ServiceHeaderDTO.ServiceType.Rule, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(header, parameters, new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object result) {
                // Success saves the data, stores both LUTs and completes the run through
                // saveGasSafetyStatus with isSync set.
                saveGasSafetyStatus(gatewayId, result, true);
            }

            @Override
            public void onFailure(long gatewayId, int errorCode, String errorMessage, JSONObject requestBody) {
                // Failure still completes the run, so the gateway is marked synchronised without
                // fresh gas data.
                markSyncCompletion(false, gatewayId);
            }
        });
    }

    // An optional service missing from a non-empty max LUT map is treated as unavailable and its local data is removed.
    private SyncingStatus isSyncingRequiredForOptionalLUT(MaxLUTID lutID, boolean compareTimeStamp) {
        // A present entry is compared against the stored LUT without the reset check, so a gateway
        // value of 0 gives SYNCING_REQUIRED rather than a reset warning. When the map is empty,
        // nothing is removed and NOT_REQUIRED is returned.
        if (maxLUTMap.containsKey(lutID.getValue().toString())) {
            return isSyncingRequired(lutID, BeanbagMaster.getLUT(lutID.getValue()), false);
        } else if (maxLUTMap.size() > 0) {
            removeDataDueToServiceUnavailability(lutID);
        }
        return (SyncingStatus.SYNCING_NOT_REQUIRED);
    }

    private void removeDataDueToServiceUnavailability(MaxLUTID lutID) {
        // Only the two gas safety ids have data to drop; any other id falls through the switch
        // with no effect.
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

    /**
     * Owner check, run right after the max LUTs arrive. When the gateway's owner LUT is newer than
     * the stored one, every stored LUT for this gateway is reset and the owner LUT is set to the
     * gateway's value. Later stages then compare against the reset values. Example: stored 500 and
     * gateway 800 forces the reset; stored 800 leaves everything as it was.
     */
    private synchronized void updateOwnerLUT() {

        if (ownerReceived)
            return;

        long ownerLUT = BeanbagMaster.getLUT(MaxLUTID.Owner.getValue());
        // Without an Owner entry in the map nothing happens and ownerReceived stays false.
        if (maxLUTMap.containsKey(MaxLUTID.Owner.getValue().toString())) {
            switch (isSyncingRequired(MaxLUTID.Owner, ownerLUT, false)) {
                case SYNCING_NOT_POSSIBLE:
                    return;
                case SYNCING_REQUIRED:
                    // The flag is set only on this branch, so a current owner leaves it false for
                    // the rest of the run.
                    ownerReceived = true;

                    BeanbagMaster.resetLUTByGatewayId(GatewayMst.getGatewayId());
                    BeanbagMaster.updateLUT(MaxLUTID.Owner.getValue(), maxLUTMap.get(MaxLUTID.Owner.getValue().toString()));

                    // An owner change also drops local gas safety data, if any exists.
                    removeOptionalLUTDataIfRequired();
                    break;
            }
        }
    }

    /**
     * Removes local gas safety data when a status row exists; called only after an owner reset.
     */
    private void removeOptionalLUTDataIfRequired() {
        removeDataDueToServiceUnavailability(MaxLUTID.GasSafetyStatus);
    }

    /**
     * Home stage. It checks the Area LUT with the reset check, so a current Area LUT skips the
     * home fetch, and a zero Area entry raises onGatewayReset. No further stage follows either
     * outcome.
     */
    private synchronized void getHome() {

        if (homeReceived)
            return;

        if (isSyncingPossible() == SyncingStatus.SYNCING_NOT_POSSIBLE) {
            return;
        }

        // Only NOT_REQUIRED is tested here; NOT_POSSIBLE from a reset gateway still goes on to
        // fetch the home.
        if (SyncingStatus.SYNCING_NOT_REQUIRED == isSyncingRequired(MaxLUTID.Area, true)) {
            homeReceived = true;
            return;
        }

        GatewayDetailsController.getInstance(mContext, mSessionExpireCallback).getHome(new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object result) {

                // If the gateway has gone, the callback returns before any save or view model
                // update.
                if (BBApplication.getCurrentGateway() == null)
                    return;

                // The result is round-tripped through gson into a Home and then handled like the
                // home push: old rows are deleted, the new one saved, and the gateway name synced.
                Home home = gson.fromJson(gson.toJson(result), Home.class);
                if (home != null) {
                    if (gatewayId == BBApplication.get().getGatewayMacId()) {
                        homeReceived = true;
                        Home.deleteAllByGatewayId();
                        home.saveToDB();
                        if (gatewayId == BBApplication.get().getGatewayMacId()) {
                            if (BBApplication.getCurrentGateway() != null) {
                                if (TextUtils.isEmpty(BBApplication.getCurrentGateway().systemName) || !BBApplication.getCurrentGateway().systemName.equals(home.getHomeName())) {
                                    BBApplication.getCurrentGateway().systemName = home.getHomeName();
                                    BBApplication.getCurrentGateway().saveToDB();
                                    new UpdateHomeDetailController(mContext, mSessionExpireCallback).setHomeInBO(home, null);
                                }
                            }
                        }
                    }
                }

                // The home key is raised whenever the gateway still exists, even if the result was
                // for another MAC.
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onSetHomeSubscriptionKey, CallStatus.Success);
            }

            // A failed home fetch raises onSynchronisationFailed; the area stage already started
            // in parallel carries on.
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

        // The stored Area LUT is checked with the reset check and also sent as the request's only
        // parameter.
        final Long areaLUT = BeanbagMaster.getLUT(MaxLUTID.Area.getValue());

        // NOT_REQUIRED skips straight to physical devices. NOT_POSSIBLE from a zero Area entry
        // falls through and still sends the request, after onGatewayReset has been raised.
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

                // A stored LUT of 0 means a full list is expected, so all local areas are deleted
                // before anything is saved.
                if (areaLUT == 0) {
                    Area.deleteAllAreaByGatewayId();
                }

                if (BBApplication.getCurrentGateway() == null)
                    return;

                // The result is round-tripped through gson into a list of Area.
                ArrayList<Area> listArea = (ArrayList<Area>) gson.fromJson(gson.toJson(result),
                        new TypeToken<ArrayList<Area>>() {
                        }.getType());

                if (listArea != null && listArea.size() >= 0 && gatewayId == BBApplication.get().getGatewayMacId()) {
                    areaReceived = true;
                    // The new LUT is the largest LastUpdateTimeStamp in the response. Example:
                    // stamps 100, 250 and 180 store 250. An empty list leaves the stored LUT as it
                    // was.
                    long areaLUT = 0;
                    for (Area areaObject : listArea) {
                        Area.updateArea(areaObject);
                        if (areaObject.LastUpdateTimeStamp > areaLUT) {
                            areaLUT = areaObject.LastUpdateTimeStamp;
                        }
                    }
                    if (areaLUT > 0) {
                        BeanbagMaster.updateLUT(MaxLUTID.Area.getValue(), areaLUT);
                    }
                }

                // The add-area key is raised and the chain moves on to physical devices whatever
                // the response held, as long as the gateway still exists.
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onAddAreaSubscriptionKey, CallStatus.Success);
                getPhysicalDeviceList();
            }

            // A failed area fetch raises onSynchronisationFailed and stops the chain before
            // devices.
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

        // Physical devices use the HanManagement LUT, checked with the reset check and sent as the
        // request's only parameter.
        final Long physicalDeviceLUT = BeanbagMaster.getLUT(MaxLUTID.HanManagement.getValue());

        // Only NOT_REQUIRED skips the fetch; a zero HanManagement entry raises onGatewayReset and
        // then falls through to the request.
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

                // A stored LUT of 0 means a full list, so every local device is deleted first.
                if (physicalDeviceLUT == 0) {
                    Devices.deleteAllDevicesByGatewayId();
                }

                if (BBApplication.getCurrentGateway() == null)
                    return;

                ArrayList<Devices> listPhysicalDevices = gson.fromJson(gson.toJson(result), new TypeToken<ArrayList<Devices>>() {
                }.getType());

                if (listPhysicalDevices != null && listPhysicalDevices.size() >= 0 && gatewayId == BBApplication.get().getGatewayMacId()) {
                    physicalDevicesReceived = true;
                    // The LUT becomes the largest lastUpdateTime in the response, and
                    // saveDevicesInDB drops any device flagged isDeleted. Example: times 10, 40
                    // and 25 store 40.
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

                // The device-added key is raised and logical devices are fetched next, for any
                // response, as long as the gateway exists.
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onPhysicalDeviceAddedSubscriptionKey, CallStatus.Success);
                fetchAllLogicalDevices();
            }

            // A failure raises onSynchronisationFailed and the chain stops before logical devices.
            @Override
            public void onFailure(long gatewayId, int errorCode, String errorMessage, JSONObject requestBody) {
                if (null != dashboardViewModel)
                    dashboardViewModel.setData(DashboardController.onSynchronisationFailed, CallStatus.Success);
            }
        });
    }

    /**
     * We'll have to get the list of all devices. This is the first step that needs to be done.
     * Then the subsequent APIs can be called
     */
    private synchronized void fetchAllLogicalDevices() {

        // Guards against a second run of this stage in the same sync cycle.
        if (logicalDevicesReceived) return;

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        // The stored BBServer LUT is both the comparison value and the parameter sent with the
        // fetch.
        final Long logicalDeviceLUT = BeanbagMaster.getLUT(MaxLUTID.BBServer.getValue());
        // With a BBServer entry in the map, that entry alone decides. Otherwise the stored
        // BBServer LUT is compared against the Thermostat entry, with the reset check, and the
        // HotWater entry, without it. The fetch is skipped only when both are current. Example:
        // stored 300, Thermostat 200, HotWater 350; HotWater requires a sync, so the fetch runs.
        if (maxLUTMap.containsKey(MaxLUTID.BBServer.getValue().toString())) {
            switch (isSyncingRequired(MaxLUTID.BBServer, true)) {
                case SYNCING_NOT_POSSIBLE:
                    return;
                case SYNCING_NOT_REQUIRED:
                    // When the data is current, service values, attribute details and modes all
                    // start at once. Of these three, only getAllModes starts a further stage.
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

        // CreateBeanbagDeviceController sends the fetch with the stored LUT and reports back
        // through this callback.
        CreateBeanbagDeviceController controller = CreateBeanbagDeviceController.getInstance(mContext, mSessionExpireCallback);
        controller.fetchAllLogicalDevices(logicalDeviceLUT, new ICallback() {
            @Override
            public void onSuccess(long gatewayMacId, Object response) {

                // A stored LUT of 0 means a full list, so every local logical device is deleted
                // first.
                if (logicalDeviceLUT == 0L) {
                    BBDevice.deleteBBDevicesByGatewayId();
                }

                if (BBApplication.getCurrentGateway() == null) {
                    return;
                }

                // The response is round-tripped through gson into a BBDevice array and copied into
                // a list.
                ArrayList<BBDevice> arrBBDevice = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(response), BBDevice[].class)));
                if (arrBBDevice.size() >= 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {

                    logicalDevicesReceived = true;

                    // update the LUT here
                    long maxLUT = 0L;
                    // The BBServer LUT becomes the largest lastUpdateTimeStamp. Example: stamps 5,
                    // 9 and 7 store 9. Each device is saved through the two-argument
                    // saveBBDeviceInDB.
                    for (BBDevice logicalDevice : arrBBDevice) {
                        if (logicalDevice.lastUpdateTimeStamp > maxLUT) {
                            maxLUT = logicalDevice.lastUpdateTimeStamp;
                        }
                        BBDevice.saveBBDeviceInDB(gatewayMacId, logicalDevice);
                    }

                    if (maxLUT > 0L) {
                        BeanbagMaster.updateLUT(MaxLUTID.BBServer.getValue(), maxLUT);
                    }
                }

                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onBeanbagDeviceCreatedSubscriptionKey, CallStatus.Success);
                }

                // The same three stages start here as on the skip path.
                getAllServiceValues();
                getAllDevicesAttributeDetails();
                getAllModes();
            }

            // A failure raises onSynchronisationFailed and none of the three following stages
            // start.
            @Override
            public void onFailure(long gatewayMacId, int code, String errorMessageText, JSONObject errorMessage) {
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onSynchronisationFailed, CallStatus.Success);
                }
            }
        });
    }

    /**
     * Service values stage. It is gated only by its flag and isSyncingPossible, with no LUT
     * comparison, so every run that reaches it fetches all values again.
     */
    private synchronized void getAllServiceValues() {

        if (serviceValuesReceived) return;

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        Long serviceValueLUT = BeanbagMaster.getLUT(MaxLUTID.App.getValue().intValue());

        // The actual request lives in the public fetchAllServiceValue, which the heating update
        // handler also calls directly.
        fetchAllServiceValue();
    }

    /**
     * Requests every logical device's state and characteristics from BBServer. It has no flag or
     * isSyncingPossible check, so it can run at any time.
     */
    public void fetchAllServiceValue(){
        Object[] params = new Object[0];
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdBBServer.GetAllServiceValues.getValue(), ServiceHeaderDTO.ServiceType.BBServer, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(header, params, new ICallback() {

            @Override
            public void onSuccess(long gatewayMacId, Object response) {

                // If the gateway has gone, the response is dropped without saving.
                if (BBApplication.getCurrentGateway() == null) {
                    return;
                }

                // The response is round-tripped through gson into a list of BBValues, one entry
                // per logical device.
                ArrayList<BBValues> arrBBValues = gson.fromJson(gson.toJson(response), new TypeToken<ArrayList<BBValues>>() {
                }.getType());

                if (arrBBValues != null && arrBBValues.size() >= 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {

                    // Every stored characteristic for the gateway is deleted before the batch is
                    // saved, so a value missing from the response disappears locally.
                    serviceValuesReceived = true;

                    //clear all existing service and sensor values
                    BBCharacteristics.deleteAllByGatewayId();

                    // The CO, smoke and flood flags are cleared before the loop, so the checks below
                    // see only what is set while this batch is saved.
                    isCOAlarmDetected = false;
                    isSmokeAlarmDetected = false;
                    isFloodAlarmDetected = false;

                    // saveBBValuesInDB writes each device's state and characteristics and sets the
                    // alarm flags.
                    for (BBValues bbValues : arrBBValues) {
                        saveBBValuesInDB(gatewayMacId, bbValues);
                    }

                    // The CO, smoke and flood keys are raised only when the batch held that alarm
                    // characteristic.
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
                        // Heating, hot water, temperature, humidity and light characteristic keys
                        // are raised after every successful fetch, whatever the batch held.
                        dashboardViewModel.setData(onHeatingCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        dashboardViewModel.setData(onHotWaterCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        dashboardViewModel.setData(onTempSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        dashboardViewModel.setData(onHumiditySensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                        dashboardViewModel.setData(onLightCharacteristicChangedSubscriptionKey, CallStatus.Success);
                    }
                }
            }

            // A failure raises onSynchronisationFailed, but no stage waits on this one.
            @Override
            public void onFailure(long gatewayMacId, int code, String errorMessageText, JSONObject errorMessage) {
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onSynchronisationFailed, CallStatus.Success);
                }
            }

        });
    }

    /**
     * Mode stage, public and synchronized. It is skipped when the Mode LUT is current. A zero Mode
     * entry returns NOT_POSSIBLE after raising onGatewayReset, which stops the chain here.
     */
    public synchronized void getAllModes() {

        if (modeReceived) return;

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        // The stored Mode LUT is both the comparison value and the parameter ModeController sends.
        final Long modeLUT = BeanbagMaster.getLUT(MaxLUTID.Mode.getValue());
        switch (isSyncingRequired(MaxLUTID.Mode, modeLUT, true)) {
            case SYNCING_NOT_POSSIBLE:
                return;
            case SYNCING_NOT_REQUIRED:
                modeReceived = true;
                getAllSchedules();
                return;
        }

        ModeController controller = ModeController.getInstance(mContext, mSessionExpireCallback);
        controller.getAllModes(modeLUT, new ICallback() {
            @Override
            public void onSuccess(long gatewayMacId, Object response) {

                // A stored LUT of 0 means a full list, so every local mode is deleted first.
                if (modeLUT == 0L) {
                    Mode.deleteAllModesByGatewayId();
                }

                if (BBApplication.getCurrentGateway() == null) {
                    return;
                }
                // The response is round-tripped through gson into a Mode array and copied into a
                // list.
                ArrayList<Mode> arrMode = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(response), Mode[].class)));
                if (arrMode.size() >= 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                    modeReceived = true;
                    // update the LUT here
                    long maxLUT = 0L;
                    // The Mode LUT becomes the largest lastUpdateTime; saveModeInDB replaces each
                    // mode and drops those flagged isDeleted.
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
                // The add-mode key is raised and schedules are fetched next for any response, as
                // long as the gateway exists.
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onAddModeSubscriptionKey, CallStatus.Success);
                }
                // Schedules are fetched only after modes, so saved schedules can refer to modes
                // already stored.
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

    /**
     * Schedule stage. It works like the mode stage: skipped when the Schedule LUT is current,
     * stopped by a zero entry, and continued through getActiveSchedules.
     */
    private synchronized void getAllSchedules() {

        if (scheduleReceived) return;

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        // The stored Schedule LUT is compared with the reset check and sent as the request's only
        // parameter.
        final Long scheduleLUT = BeanbagMaster.getLUT(MaxLUTID.Schedule.getValue());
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

                // A stored LUT of 0 means a full list, so every local schedule is deleted first.
                if (scheduleLUT == 0L) {
                    Schedule.deleteAllScheduleByGatewayId();
                }

                if (BBApplication.getCurrentGateway() == null) {
                    return;
                }

                // The response is round-tripped through gson into a Schedule array and copied into
                // a list.
                ArrayList<Schedule> arrScheduleData = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(response), Schedule[].class)));

                if (arrScheduleData.size() >= 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {

                    scheduleReceived = true;
                    // update the LUT here
                    long maxLUT = 0L;
                    // The Schedule LUT becomes the largest lastUpdateTimestamp, and
                    // ScheduleController saves each schedule.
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

                // The schedule key is raised and active schedules are fetched next, with
                // fromNotification set to false.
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
     * Active schedule stage, public and synchronized. With no stored schedules, the Schedule LUT
     * is zeroed and the chain goes straight to gas safety. Otherwise the fetch is skipped when the
     * App LUT is less than 60000 ms old. Example: stamped 30000 ms ago skips; stamped 70000 ms ago
     * fetches.
     */
    public synchronized void getActiveSchedules(final boolean fromNotification) {

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        List<Schedule> schedules = Schedule.getAll();
        // A null or empty schedule list means nothing can be active, so there is no request.
        if (schedules == null || schedules.size() == 0) {
            BeanbagMaster.updateLUT(MaxLUTID.Schedule.getValue(), 0L);
            getGasSafetyStatus();
        } else {
            Long appLUT = BeanbagMaster.getLUT(MaxLUTID.App.getValue());
            // active schedules were fetched less than a minute ago
            if (appLUT > 0L && (System.currentTimeMillis() - appLUT) < 60000L) {
                getGasSafetyStatus();
                return;
            }

            // Active schedules are requested with no parameters.
            Object[] params = new Object[0];
            ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdSchedule.GetActiveSchedules.getValue(), ServiceHeaderDTO.ServiceType.Schedule, Long.toString(BBApplication.get().getGatewayMacId()));
            BBApplication.dataProvider.request(header, params, new ICallback() {

                @Override
                public void onSuccess(long gatewayMacId, Object response) {

                    if (BBApplication.getCurrentGateway() == null) {
                        return;
                    }

                    // Stamping App with the wall clock here is what throttles
                    // startGatewayCommunication and getAllDevicesAttributeDetails for the next
                    // minute.
                    BeanbagMaster.updateLUT(MaxLUTID.App.getValue(), System.currentTimeMillis());

                    // Gateway time is multiplied by 1000 before the comparison in
                    // saveActiveSchedulesInDB. A response without details leaves the stored
                    // schedules untouched.
                    ActiveScheduleData activeSchedule = gson.fromJson(gson.toJson(response), ActiveScheduleData.class);
                    if (activeSchedule != null && activeSchedule.getActiveScheduleDetails() != null) {
                        saveActiveSchedulesInDB(gatewayMacId, activeSchedule.getActiveScheduleDetails(), 1000L * activeSchedule.getGatewayTime());
                    }
                    // Gas safety follows every successful response; a missing gateway returns
                    // before this line and the chain stops.
                    getGasSafetyStatus();
                }

                // A failure raises onSynchronisationFailed and the run never reaches gas safety or
                // completion.
                @Override
                public void onFailure(long gatewayMacId, int code, String errorMessageText, JSONObject errorMessage) {
                    if (dashboardViewModel != null) {
                        dashboardViewModel.setData(onSynchronisationFailed, CallStatus.Success);
                    }
                }
            });
        }
    }
    /**
     * Attribute stage. It has no received flag, so a second call in the same run repeats the
     * request unless the App LUT is less than 60000 ms old.
     */
    private synchronized void getAllDevicesAttributeDetails() {

        switch (isSyncingPossible()) {
            case SYNCING_NOT_POSSIBLE:
                return;
        }

        final Long appLUT = BeanbagMaster.getLUT(MaxLUTID.App.getValue());
        // Example: App stamped 20000 ms ago skips the request; 0 or older than a minute sends it.
        if (appLUT > 0L && (System.currentTimeMillis() - appLUT) < 60000L) return;
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdHANManagement.GetAllPhysicalDeviceAllAttributeValues.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
        // The request is sent with null parameters.
        BBApplication.dataProvider.request(header, null, new ICallback() {

            @Override
            public void onSuccess(long gatewayMacId, Object response) {

                if (BBApplication.getCurrentGateway() == null) {
                    return;
                }

                try {
                    // The response is round-tripped through gson into a JSONArray of attribute
                    // objects.
                    JSONArray physicalDevices = new JSONArray(gson.toJson(response));
                    if (physicalDevices.length() >= 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                        // All attribute rows for the gateway are deleted before the batch is
                        // saved, so the stored rows match the response exactly.
                        PhysicalDeviceAttributeDetails.deleteAllByGatewayId();
                        for (int i = 0; i < physicalDevices.length(); i++) {
                            PhysicalDeviceAttributeDetails physicalDevice = gson.fromJson(physicalDevices.get(i).toString(), PhysicalDeviceAttributeDetails.class);
                            if (physicalDevice != null) {
                                physicalDevice.saveToDB();
                            }
                        }
                        // The low battery, battery level and HAN state keys are raised after every
                        // successful refresh for the current gateway.
                        if (dashboardViewModel != null) {
                            dashboardViewModel.setData(onLowBatteryAlertNotificationSubscriptionKey, CallStatus.Success);
                            dashboardViewModel.setData(onBatteryLevelChangedNotificationSubscriptionKey, CallStatus.Success);
                            dashboardViewModel.setData(onPhysicalDeviceHANStateChangedSubscriptionKey, CallStatus.Success);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored: no view model key is raised and no stage depends on this one.
            @Override
            public void onFailure(long gatewayMacId, int code, String errorMessageText, JSONObject errorMessage) { }
        });
    }

    /**
     * Ends a sync run. Callers in this class always pass false for isGatewayListResponse. With a
     * current gateway, the gateway is marked synchronised, which makes isSyncingPossible refuse
     * further stages until startGatewayCommunication clears the flag.
     */
    private void markSyncCompletion(boolean isGatewayListResponse, long gatewayId) {

        // Missing stages are only logged; completion goes ahead without them.
        if (!this.timeZoneReceived) {
            BBLogger.debug(LOG_TAG, "Gateway sync completed without time zone value");
        }
        if (!this.homeReceived) {
            BBLogger.debug(LOG_TAG, "Gateway sync completed without home value");
        }
        if (!this.serviceValuesReceived) {
            BBLogger.debug(LOG_TAG, "Gateway sync completed without service values");
        }
        BBLogger.debug(LOG_TAG, "Gateway sync completed");

        if (!isGatewayListResponse && BBApplication.getCurrentGateway() != null) {
            BBLogger.debug(LOG_TAG, "Synchronised in markSyncCompletion --");
            BBApplication.currentGatewayDataSynchronised = true;

            // lastSynchronisedOn takes the underline active schedule's gateway UTC time, or 0 when
            // there is none.
            ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();
            if (activeSchedule != null) {
                BBApplication.getCurrentGateway().lastSynchronisedOn = activeSchedule.getGatewayCurrentUTCTimeInMillis();
            } else {
                BBApplication.getCurrentGateway().lastSynchronisedOn = 0l;
            }
            // The gateway row is saved only when the MAC reported with the completion matches the
            // current gateway.
            if (gatewayId == BBApplication.get().getGatewayMacId()) {
                BBApplication.getCurrentGateway().saveToDB();
            }
        }
        // The theme and the active schedule key are refreshed at every completion, with or without
        // a current gateway.
        setAppThemeForActiveSchedule();

        if(dashboardViewModel != null){
            dashboardViewModel.setData(onActiveScheduleChangeSubscriptionKey, CallStatus.Success);
            NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);

            if(notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onActiveScheduleChangeSubscriptionKey)){
                dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
            }
        }

    }

    /**
     * Replaces one physical device row for the current gateway. The old row is deleted by id
     * first, so a device flagged isDeleted is simply removed.
     */
    private void saveDevicesInDB(long gatewayId, Devices devices) {
        if (devices != null) {
            if (gatewayId == BBApplication.get().getGatewayMacId()) {
                Devices.deleteDeviceById(devices.deviceId);
                if (!devices.isDeleted) {
                    devices.saveToDB();
                    // One AreaDeviceModel is saved for each id in areaIDs; a null list saves no
                    // links.
                    if (devices.areaIDs != null)
                        for (int areaId : devices.areaIDs) {
                            AreaDeviceModel areaDeviceModel = new AreaDeviceModel();
                            areaDeviceModel.AreaId = areaId;
                            areaDeviceModel.DeviceId = devices.deviceId;
                            areaDeviceModel.saveToDB();
                        }
                }
            }
        }
    }

    /**
     * Applies one device's BBValues for the current gateway: the logical device's state is set,
     * then each characteristic is saved with the device id. A device id of 0 or less, or one not
     * stored locally, skips the whole entry.
     */
    private void saveBBValuesInDB(long gatewayId, BBValues bbValues) {
        if (gatewayId == BBApplication.get().getGatewayMacId()) {
            int deviceId = bbValues.id;
            int deviceState = bbValues.state;
            if (deviceId > 0) {
                BBDevice bbDevice = BBDevice.getById(deviceId);
                if (bbDevice != null) {
                    bbDevice.state = deviceState;
                    bbDevice.saveToDB();

                    for (BBCharacteristics bbCharacteristic : bbValues.values) {
                        bbCharacteristic.deviceId = bbValues.id;
                        bbCharacteristic.saveToDB();
                        // The alarm key combines device and gateway, for example device 12 on
                        // gateway 345 gives "12_345". The three alarm flags are only set to true
                        // here; the service-value fetch clears them before each batch.
                        if (checkAlarmCharacteristics(deviceId + "_" + gatewayId, bbCharacteristic)) {

                            if (bbCharacteristic.characteristicId == DeviceCharacteristics.COAlarm.getValue()) {
                                isCOAlarmDetected = true;
                            } else if (bbCharacteristic.characteristicId == DeviceCharacteristics.SmokeAlarm.getValue()) {
                                isSmokeAlarmDetected = true;
                            } else if (bbCharacteristic.characteristicId == DeviceCharacteristics.FloodAlarm.getValue()) {
                                isFloodAlarmDetected = true;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Replaces one mode for the current gateway. The old mode is deleted by id first, so a mode
     * flagged isDeleted is only removed.
     */
    private void saveModeInDB(long gatewayId, Mode mode) {
        if (mode != null) {
            if (gatewayId == BBApplication.get().getGatewayMacId()) {

                Mode.deleteMode(mode.modeId);
                if (!mode.isDeleted) {
                    mode.saveToDB();
                    // Each target gets the mode id and its objectBBCharacteristic serialised by
                    // gson into parameters before it is saved.
                    for (ModeTarget target : mode.targets) {
                        target.modeId = mode.modeId;
                        target.parameters = gson.toJson(target.objectBBCharacteristic);
                        target.saveToDB();
                    }
                }
            }
        }
    }


    /**
     * Rewrites the stored active schedules only when something differs: a different count, where a
     * running holiday schedule counts as one extra stored entry; a schedule with no stored match;
     * or a stored match more than 120000 ms behind the new gateway time. Example: stored at
     * 1000000 and new time 1150000 are 150000 apart, so all are rewritten.
     */
    private void saveActiveSchedulesInDB(long gatewayId, List<ActiveSchedule> activeScheduleList, long currentUTCInMillis) {
        boolean updateActiveSchedules = false;
        // An empty list deletes every stored active schedule for the current gateway.
        if (activeScheduleList.size() > 0) {
            int totalSavedSchedules = ActiveSchedule.getAll().size();
            // The holiday adjustment makes a stored count of 2 plus an active holiday equal an
            // incoming count of 3.
            if (ActiveSchedule.checkIfHolidayScheduleIsActive()) totalSavedSchedules++;
            if (activeScheduleList.size() == totalSavedSchedules) {
                for (ActiveSchedule schedule : activeScheduleList) {
                    ActiveSchedule dbSchedule = ActiveSchedule.getMatchingActiveSchedule(schedule);
                    if (dbSchedule == null) {
                        updateActiveSchedules = true;
                        break;
                    } else if (currentUTCInMillis - dbSchedule.getGatewayCurrentUTCTimeInMillis() > 120000) {
                        updateActiveSchedules = true;
                        break;
                    }
                }
            } else {
                updateActiveSchedules = true;
            }
            // The rewrite is delete-then-insert, and every schedule is stamped with the new
            // gateway time; other gateways never change the rows.
            if (updateActiveSchedules && gatewayId == BBApplication.get().getGatewayMacId()) {
                ActiveSchedule.deleteAllByGatewayId();
                for (ActiveSchedule schedule : activeScheduleList) {
                    schedule.setGatewayUTCTimeInMillis(currentUTCInMillis);
                    schedule.saveToDB();
                }
            }
        } else if (gatewayId == BBApplication.get().getGatewayMacId()) {
            ActiveSchedule.deleteAllByGatewayId();
        }
    }

    /**
     * Saves each array element as a PhysicalDeviceAttributeDetails for the current gateway, first
     * deleting the row with the same physical device id, attribute id and trigger type. Empty
     * arrays and other gateways are ignored.
     */
    private void saveAttributeDetails(long gatewayId, Object physicaldeviceAttributes) {
        try {
            JSONArray jsonArray = new JSONArray(physicaldeviceAttributes.toString());
            if (jsonArray.length() > 0 && gatewayId == BBApplication.get().getGatewayMacId()) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    PhysicalDeviceAttributeDetails physicalDeviceAttributeDetails = gson.fromJson(jsonArray.get(i).toString(), PhysicalDeviceAttributeDetails.class);
                    if (physicalDeviceAttributeDetails != null) {
                        if (gatewayId == BBApplication.get().getGatewayMacId()) {
                            PhysicalDeviceAttributeDetails.deleteByDeviceIdAndAttributeIdAndTriggerType(physicalDeviceAttributeDetails.physicalDeviceId, physicalDeviceAttributeDetails.attributeId, physicalDeviceAttributeDetails.triggerType);
                            physicalDeviceAttributeDetails.saveToDB();
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dashboard tiles from stored rows in a fixed order: one per heating device, one
     * per hot water device, then at most one combined sensor tile and one appliance tile.
     */
    public List<BeanbagService> getAllBBServices() {
        List<BeanbagService> servicesList = new ArrayList<>();
        List<BBDevice> bbHeatingDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue().intValue()));
        for (BBDevice bbHeatingDevice : bbHeatingDevices) {
            // The heating state characteristic value is mapped through DeviceState for the tile's
            // state.
            DeviceState deviceState = DeviceState.getTypeFromValue(BBCharacteristics.getBBDeviceCharacteristicValue(bbHeatingDevice.deviceId, DeviceCharacteristics.HeatingState.getValue()));
            // The TargetTemperature characteristic object is read only for its overrideType;
            // without it the tile gets -1.
            BBCharacteristics bbCharacteristics = BBCharacteristics.getBBDeviceCharacteristic(bbHeatingDevice.deviceId, DeviceCharacteristics.TargetTemperature.getValue().intValue());
            int targetValue = BBCharacteristics.getBBDeviceCharacteristicValue(bbHeatingDevice.deviceId, DeviceCharacteristics.TargetTemperature.getValue());
            int ambientValue = BBCharacteristics.getBBDeviceCharacteristicValue(bbHeatingDevice.deviceId, DeviceCharacteristics.CurrentTemperature.getValue());
            String areaName = Area.getAreaNameByID(bbHeatingDevice.areaId);
            StringBuilder heatingValue = new StringBuilder();
            // Integer.MIN_VALUE marks a missing value and shows "--". Temperatures are divided by
            // 1000 for the heating_value format, so 21500 is shown as 21.5 with the unit symbol.
            if (targetValue > Integer.MIN_VALUE) {
                heatingValue.append(String.format(this.mContext.getString(R.string.heating_value), (double) targetValue / 1000.0, Constants.HEATING_UNIT_FROM_GW.getSymbol()));
            } else {
                heatingValue.append("--");
            }
            // The tile text reads target, then " / ", then ambient.
            heatingValue.append(" / ");
            int maxTempValue = DeviceController.getBBDeviceAttributeValue(bbHeatingDevice.deviceId, ThermostatAttribute.AmbientTempMax.getValue());
            int minTempValue = DeviceController.getBBDeviceAttributeValue(bbHeatingDevice.deviceId, ThermostatAttribute.AmbientTempMin.getValue());

            // Ambient is shown when it lies within the device's AmbientTempMin and AmbientTempMax
            // attributes, or when both bounds are 0 and a value exists. Example: min 5000, max
            // 35000 and ambient 21000 shows 21.0; ambient 40000 shows "--".
            if ((minTempValue == 0 && maxTempValue == 0 && ambientValue > Integer.MIN_VALUE) || (minTempValue <= ambientValue && ambientValue <= maxTempValue)) {
                heatingValue.append(String.format(this.mContext.getString(R.string.heating_value), (double) ambientValue / 1000.0, Constants.HEATING_UNIT_FROM_GW.getSymbol()));
            } else {
                heatingValue.append("--");
            }

            // With more than one heating device, the area name prefixes each title; a single
            // device uses only the heating tab label. The mode setting comes from
            // getCurrentModeSettingsForHeatingBBDevice.
            if (bbHeatingDevices.size() > 1) {
                BeanbagService bbService = new BeanbagService(bbHeatingDevice.deviceTypeId, areaName + " " + this.mContext.getString(R.string.heating_tab), getCurrentModeSettingsForHeatingBBDevice(bbHeatingDevice.deviceId, targetValue), heatingValue.toString(), deviceState, HANState.getTypeFromValue(bbHeatingDevice.state), bbCharacteristics != null ? bbCharacteristics.overrideType : -1);
                servicesList.add(bbService);
            } else {
                BeanbagService bbService = new BeanbagService(bbHeatingDevice.deviceTypeId, this.mContext.getString(R.string.heating_tab), getCurrentModeSettingsForHeatingBBDevice(bbHeatingDevice.deviceId, targetValue), heatingValue.toString(), deviceState, HANState.getTypeFromValue(bbHeatingDevice.state), bbCharacteristics != null ? bbCharacteristics.overrideType : -1);
                servicesList.add(bbService);
            }
        }
        List<BBDevice> bbHotWaterDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue().intValue()));
        for (BBDevice bbHotWaterDevice : bbHotWaterDevices) {
            DeviceState deviceState = DeviceState.getTypeFromValue(BBCharacteristics.getBBDeviceCharacteristicValue(bbHotWaterDevice.deviceId, DeviceCharacteristics.HotWaterState.getValue()));
            // Several hot water devices use their own names, while a single one uses the hot water
            // tab label; the state text comes from DeviceState.
            if (bbHotWaterDevices.size() > 1) {
                BeanbagService bbService = new BeanbagService(bbHotWaterDevice.deviceTypeId, bbHotWaterDevice.deviceName, ModeSettings.None, deviceState.toString(this.mContext), deviceState, HANState.getTypeFromValue(bbHotWaterDevice.state));
                servicesList.add(bbService);
            } else {
                BeanbagService bbService = new BeanbagService(bbHotWaterDevice.deviceTypeId, this.mContext.getString(R.string.hot_water_tab), ModeSettings.None, deviceState.toString(this.mContext), deviceState, HANState.getTypeFromValue(bbHotWaterDevice.state));
                servicesList.add(bbService);
            }
        }
        HANState sensorState = HANState.None;
        // categories counts sensor types that have at least one logical device: humidity,
        // temperature, CO, smoke and flood. The sensor tile's subtitle uses it.
        int categories = 0;
        List<BBDevice> bbHumiditySensorDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HumiditySensor.getValue().intValue()));
        if (bbHumiditySensorDevices.size() > 0) {
            categories++;
        }

        // Temperature sensors come from getTempSensorDevices, not getBBDeviceListByType like the
        // other sensor types.
        List<BBDevice> bbTemperatureSensorDevices = BBDevice.getTempSensorDevices(ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue());
        if (bbTemperatureSensorDevices.size() > 0) {
            categories++;
        }
        List<BBDevice> bbCOSensorDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.COSensor.getValue().intValue()));
        if (bbCOSensorDevices.size() > 0) {
            categories++;
        }
        List<BBDevice> bbSmokeSensorDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.SmokeSensor.getValue().intValue()));
        if (bbSmokeSensorDevices.size() > 0) {
            categories++;
        }
        List<BBDevice> bbFloodSensorDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.FloodSensor.getValue().intValue()));
        if (bbFloodSensorDevices.size() > 0) {
            categories++;
        }
        // The sensor state becomes Failure at the first hit. The checks cover any sensor logical
        // device in HAN Failure, then any physical device that is tampered, has a hardware failure
        // or needs replacement. The last three scan all physical devices, not only sensors.
        if (isSensorHanFailure(bbHumiditySensorDevices)) {
            sensorState = HANState.Failure;
        } else if (isSensorHanFailure(bbTemperatureSensorDevices)) {
            sensorState = HANState.Failure;
        } else if (isSensorHanFailure(bbCOSensorDevices)) {
            sensorState = HANState.Failure;
        } else if (isSensorHanFailure(bbSmokeSensorDevices)) {
            sensorState = HANState.Failure;
        } else if (isSensorHanFailure(bbFloodSensorDevices)) {
            sensorState = HANState.Failure;
        } else if (isDeviceTampered()) {
            sensorState = HANState.Failure;
        } else if (isDeviceHasHardwareFailure()) {
            sensorState = HANState.Failure;
        } else if (isReplacementRequired()) {
            sensorState = HANState.Failure;
        }
        // totalDevices counts physical devices of the four sensor unique types, so the title shows
        // units while the subtitle shows types.
        List<Devices> devices = Devices.getDevicesByUID(new int[]{DeviceType.TemperatureAndHumiditySensor.getValue(), DeviceType.COSensor.getValue(), DeviceType.SmokeSensor.getValue(), DeviceType.FloodSensor.getValue()});
        int totalDevices = 0;

        if (devices != null) totalDevices = devices.size();

        // Both counts must be above 0. Example: two temperature and humidity units plus one CO
        // unit, with logical devices of three types, give a title of "3 " plus the sensors label
        // and a subtitle of "3 types".
        if (categories > 0 && totalDevices > 0) {
            int serviceTypeId = ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue();
            String sensorsName = totalDevices + " " + ((totalDevices > 1) ? mContext.getString(R.string.sensors_tab) : mContext.getString(R.string.sensor_tab));
            String categoriesType = categories > 1 ? categories + " types" : categories + " type";

            // The combined tile uses the TemperatureSensor service id and DeviceState.Auto
            // whatever the sensors hold.
            BeanbagService bbService = new BeanbagService(serviceTypeId, sensorsName, ModeSettings.None, categoriesType, DeviceState.Auto, sensorState);
            servicesList.add(bbService);
        }

        // The appliance HAN state becomes Failure as soon as any appliance logical device is in
        // Failure.
        HANState applianceHanState = HANState.None;
        List<BBDevice> bbApplianceDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Appliance.getValue().intValue()));
        for (BBDevice bbApplianceDevice : bbApplianceDevices) {
            if (HANState.getTypeFromValue(bbApplianceDevice.state) == HANState.Failure) {
                applianceHanState = HANState.Failure;
                break;
            }
        }
        int totalSmartPlugs = 0;
        int smartPlugDevicesId[] = new int[2];
        smartPlugDevicesId[0] = DeviceType.SmartPlug301.getValue();
        smartPlugDevicesId[1] = DeviceType.SmartPlug302.getValue();
        // Smart plugs of both unique types are counted as physical devices; none means no
        // appliance tile.
        List<Devices> smartPlugDevices = Devices.getDevicesByUID(smartPlugDevicesId);
        if (smartPlugDevices != null) totalSmartPlugs = smartPlugDevices.size();

        if (totalSmartPlugs != 0) {
            List<BBDevice> bbApplianceListByType = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Appliance.getValue().intValue()));

            int totalAppliancesOn = 0;
            // Counts appliance logical devices whose ApplianceState maps to On.
            for (BBDevice device : bbApplianceListByType) {
                DeviceState applianceDeviceState = DeviceState.getTypeFromValue(BBCharacteristics.getBBDeviceCharacteristicValue(device.deviceId, DeviceCharacteristics.ApplianceState.getValue()));
                if (applianceDeviceState == DeviceState.On) {
                    totalAppliancesOn += 1;
                }
            }
            if (bbApplianceListByType.size() > 0) {
                String applianceStatus;
                // The status shows Off when none is on, the On label when the on count equals the
                // smart plug count, and otherwise the count before the On label. Example: 3 plugs
                // with 2 on gives "2 " followed by the On label.
                if (totalAppliancesOn == 0) {
                    applianceStatus = DeviceState.Off.toString(this.mContext);
                } else {
                    if (totalAppliancesOn == totalSmartPlugs)
                        applianceStatus = DeviceState.On.toString(this.mContext);
                    else
                        applianceStatus = totalAppliancesOn + " " + DeviceState.On.toString(this.mContext);
                }

                int serviceTypeId = ServiceHeaderDTO.ServiceType.Appliance.getValue();
                // The title uses the smart plug count with the singular or plural appliance label.
                String sensorsName = totalSmartPlugs + " " + ((totalSmartPlugs > 1) ? mContext.getString(R.string.appliances_tab) : mContext.getString(R.string.appliance_tab));

                BeanbagService bbService = new BeanbagService(serviceTypeId, sensorsName, ModeSettings.None, applianceStatus, DeviceState.Auto, applianceHanState);
                servicesList.add(bbService);
            }
        }

        BBLogger.debug(LOG_TAG, "Total " + servicesList.size() + " beanbag services exists.");
        return servicesList;
    }


    /**
     * Returns true at the first device whose state maps to HANState.Failure; an empty list gives
     * false.
     */
    private boolean isSensorHanFailure(List<BBDevice> bbDevices) {
        for (BBDevice bbDevice : bbDevices) {
            if (HANState.getTypeFromValue(bbDevice.state) == HANState.Failure) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans all physical devices, skipping relay, set point, door and window, and motion types. It
     * returns true at the first other device whose first Tampered attribute row has value 1; later
     * rows for the same device are not read.
     */
    private boolean isDeviceTampered() {
        List<Devices> deviceList = Devices.getAll();
        for (Devices deviceConfig : deviceList) {
            DeviceType deviceType = DeviceType.getDeviceTypeFromInt(deviceConfig.deviceUId);
            switch (deviceType) {
                case IntelligentRelay:
                case IntelligentRelay_S0:
                case SetPointDevice:
                case SetPointDevice_S0:
                case DoorWindowSensor:
                case MotionSensor:
                    continue;
                default:
                    List<PhysicalDeviceAttributeDetails> physicalDeviceAttributeDetails = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(deviceConfig.deviceId, DevicesAttributeId.Tampered.getValue());
                    if (physicalDeviceAttributeDetails != null && physicalDeviceAttributeDetails.size() > 0 && physicalDeviceAttributeDetails.get(0).attributeValue == 1)
                        return true;
            }
        }
        return false;
    }


    /**
     * Same scan for HardwareFailure, which also skips flood sensors. Only the first attribute row
     * per device is checked against 1.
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
     * Same scan for ReplacementRequired, with the same skipped types as the hardware check.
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
     * Decides which setting the heating tile shows. An overridden underline schedule wins.
     * Otherwise the choice goes among active schedules with a thermostat target for this device,
     * highest level first, then highest schedule id. The device's target temperature is then
     * compared with that mode's comfort and economy targets.
     */
    private ModeSettings getCurrentModeSettingsForHeatingBBDevice(int deviceId, int currentTemperature) {
        ModeSettings modeSettings = ModeSettings.None;
        List<ActiveSchedule> listSchedules = new ArrayList<>();
        List<ActiveSchedule> activeSchedules = new ArrayList<>();
        Schedule activeScheduleDeviceLevel = null;

        ActiveSchedule manualActiveSchedule = ActiveSchedule.getUnderlineSchedule();
        if (manualActiveSchedule != null && manualActiveSchedule.getIsOverridden()) {
            activeScheduleDeviceLevel = manualActiveSchedule.getSchedule();
        } else {
            // Only schedules whose targets resolve to mode targets for this device and the
            // thermostat service are kept.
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
                // Higher level sorts first; equal levels put the higher schedule id first.
                // Example: levels 2 and 1 put the level 2 schedule first; two level 1 schedules
                // with ids 4 and 9 put 9 first.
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
            int comfortTemperature = 0;
            // A comfort or economy temperature counts only when the returned characteristic is
            // this device's TargetTemperature; otherwise it stays 0.
            BBCharacteristics modeComfortCharacteristics = modeController.getTargetCharacteristic(currentMode, ModeSettings.Comfort.getValue(), deviceId);
            if (modeComfortCharacteristics != null && modeComfortCharacteristics.deviceId == deviceId && modeComfortCharacteristics.characteristicId == DeviceCharacteristics.TargetTemperature.getValue()) {
                comfortTemperature = modeComfortCharacteristics.characteristicValue;
            }

            int economyTemperature = 0;
            BBCharacteristics modeEconomyCharacteristics = modeController.getTargetCharacteristic(currentMode, ModeSettings.Economy.getValue(), deviceId);

            if (modeEconomyCharacteristics != null && modeEconomyCharacteristics.deviceId == deviceId && modeEconomyCharacteristics.characteristicId == DeviceCharacteristics.TargetTemperature.getValue()) {
                economyTemperature = modeEconomyCharacteristics.characteristicValue;
            }

            // Equal to both returns the schedule's own setting, equal to one returns that one, and
            // neither returns None. Example: comfort 21000, economy 17000 and current 17000 give
            // Economy.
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
     * Each schedule target overwrites modeTargets, so the result comes from the last target that
     * passed the type and parameter checks. A null list gives null, and targets with unreadable
     * parameters are skipped.
     */
    private List<ModeTarget> checkScheduleByBBDeviceId(List<ScheduleTarget> scheduleTargets, int bbDeviceId, ServiceHeaderDTO.ServiceType serviceType) {
        List<ModeTarget> modeTargets = null;
        if (scheduleTargets != null) {
            for (ScheduleTarget scheduleTarget : scheduleTargets) {
                try {
                    JSONArray jArray = new JSONArray(scheduleTarget.parameters);
                    int uniqueId = scheduleTarget.getObjectId();
                    // For thermostats, the element at index 2 of the parameters array is passed as
                    // getTarget's second argument; fewer than three elements leave the earlier
                    // result in place.
                    if (serviceType == ServiceHeaderDTO.ServiceType.Thermostat && jArray.length() >= 3) {
                        modeTargets = ModeTarget.getTarget(uniqueId, jArray.getInt(2), bbDeviceId);
                    } else if (serviceType == ServiceHeaderDTO.ServiceType.HotWater) {
                        // Hot water targets are looked up with ModeSettings.None.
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
     * Asks ActiveSchedule.getAll with 3 and turns null or empty into a new empty list, so callers
     * never get null.
     */
    public List<ActiveSchedule> getCurrentActiveSchedulesFromDB() {
        List<ActiveSchedule> activeSchedules = ActiveSchedule.getAll(3);
        if (activeSchedules != null && activeSchedules.size() > 0) {
            return activeSchedules;
        } else return new ArrayList<>();
    }

    /**
     * Returns the live list, so changes by the caller affect the controller's feed.
     */
    public List<NotificationFeed> getNotificationFeeds() {
        return mNotificationFeeds;
    }

    public void clearNotificationFeeds() {
        mNotificationFeeds.clear();
    }

    /**
     * Reports through actionCallback. onSuccess receives the first following schedule that differs
     * from the current one, found within 24 hours of gateway local time and in fewer than 288
     * steps. Every other outcome calls onFailure(-1, "").
     */
    public void getNextUnderlineSchedule(IActionCallback actionCallback) {
        int underlineSchedulesCount = 0;
        ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();
        if (activeSchedule != null) {
            Schedule currentSchedule = Schedule.getByScheduleId(activeSchedule.getScheduleId());
            if (currentSchedule != null) {
                long activeScheduleEnd = 0;
                Schedule nextSchedule = null;
                Schedule activeSchedulePlusOne = null;
                // Walk past following schedules equal to the current one, looking ahead less than 24 hours
                while (true) {
                    // Each step starts from the end time of the previous candidate, so end times
                    // chain forward from the current schedule.
                    if (activeSchedulePlusOne != null) {
                        activeScheduleEnd = activeSchedulePlusOne.getEndTimeInMillis(activeScheduleEnd);
                    } else {
                        activeScheduleEnd = currentSchedule.getEndTimeInMillis(ActiveSchedule.getGatewayLocalTimeInMillis());
                    }
                    // If the chained end is already 24 hours or more ahead of gateway local time,
                    // the loop stops with no next schedule, which reports failure.
                    if ((activeScheduleEnd - ActiveSchedule.getGatewayLocalTimeInMillis()) >= TimeUnit.MILLISECONDS.convert(24L, TimeUnit.HOURS)) {
                        break;
                    } else {
                        activeSchedulePlusOne = Schedule.getNextUnderlineSchedule(activeScheduleEnd);
                        underlineSchedulesCount++;
                        // The walk stops at a null candidate, at one that compares unequal to the
                        // current schedule, or at the 288th step. Only a non-null candidate found
                        // in under 288 steps succeeds.
                        if ((activeSchedulePlusOne == null || currentSchedule.compareTo(activeSchedulePlusOne) != 0) || underlineSchedulesCount >= 288) {
                            nextSchedule = activeSchedulePlusOne;
                            break;
                        }
                    }
                }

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
     * Sends SetActiveScheduleId with the schedule id. The caller's callback receives the gateway
     * reply directly and nothing is stored here.
     */
    public void startNextUnderlineScheduleImmediately(int nextScheduleId, ICallback iCallback) {
        Object[] params = new Object[1];
        params[0] = nextScheduleId;
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdSchedule.SetActiveScheduleId.getValue(), ServiceHeaderDTO.ServiceType.Schedule, Long.toString(BBApplication.get().getGatewayMacId()));

        BBApplication.dataProvider.request(serviceHeaderDTO, params, iCallback);
    }

    /**
     * Sends CancelPreponedSchedule with the schedule id; as above, the reply goes straight to the
     * caller's callback.
     */
    public void cancelNextUnderlineScheduleStarted(int nextScheduleId, ICallback iCallback) {
        Object[] params = new Object[1];
        params[0] = nextScheduleId;
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdSchedule.CancelPreponedSchedule.getValue(), ServiceHeaderDTO.ServiceType.Schedule, Long.toString(BBApplication.get().getGatewayMacId()));

        BBApplication.dataProvider.request(serviceHeaderDTO, params, iCallback);
    }

    /**
     * The theme follows the underline schedule's mode colour, trimmed before lookup. With no
     * schedule, schedule object or mode, it falls back to Orange.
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

    /**
     * scheduleSyncRequired is set before the deletion so the next schedule data push also triggers
     * a device schedule sync.
     */
    public void deleteHolidayMode() {
        scheduleSyncRequired = true;
        HolidayModeController holidayModeController = HolidayModeController.getInstance(mContext, mSessionExpireCallback);
        holidayModeController.deleteSchedule();
    }

    /**
     * Checked at the start of every stage. A missing current gateway also removes all push
     * handlers and zeroes the App LUT. A MAC of 0 or less, an already synchronised gateway or no
     * link simply returns NOT_POSSIBLE.
     */
    private SyncingStatus isSyncingPossible() {
        if (BBApplication.getCurrentGateway() == null) {
            unsubscribe();
            return SyncingStatus.SYNCING_NOT_POSSIBLE;
        }

        if (BBApplication.get().getGatewayMacId() <= 0) {
            BBLogger.debug(LOG_TAG, "Gateway mac id not available for request.");
            return SyncingStatus.SYNCING_NOT_POSSIBLE;
        } else if (BBApplication.currentGatewayDataSynchronised) {
            // This branch is why a finished run blocks later stages until
            // startGatewayCommunication clears the flag.
            return SyncingStatus.SYNCING_NOT_POSSIBLE;
        } else if (!BBApplication.dataProvider.canCommunicateWithGateway()) {
            return SyncingStatus.SYNCING_NOT_POSSIBLE;
        } else {
            return SyncingStatus.SYNCING_POSSIBLE;
        }
    }

    /**
     * NOT_REQUIRED needs a positive gateway LUT that is not newer than the stored one. A gateway
     * LUT of 0 with the reset check raises onGatewayReset with CallStatus.Error and returns
     * NOT_POSSIBLE. Example: stored 500 against gateway 400 is NOT_REQUIRED; against 600 is
     * REQUIRED; gateway 0 without the check, or no entry, is REQUIRED.
     */
    private SyncingStatus isSyncingRequired(MaxLUTID lutType, long lut, boolean checkGatewayReset) {
        if (maxLUTMap.containsKey(lutType.getValue().toString())) {
            long cLUT = maxLUTMap.get(lutType.getValue().toString());
            if (cLUT > 0 && lut >= cLUT) {
                return SyncingStatus.SYNCING_NOT_REQUIRED;
            } else if (checkGatewayReset && cLUT == 0) {
                // A zero gateway timestamp is read as a gateway with no data, and screens learn of
                // it through onGatewayReset.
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
     * Same decision, using the stored LUT for the given id as the local value.
     */
    private SyncingStatus isSyncingRequired(MaxLUTID lutType, boolean checkGatewayReset) {
        long clut = BeanbagMaster.getLUT(lutType.getValue());
        return isSyncingRequired(lutType, clut, checkGatewayReset);
    }

    /**
     * Gateway errors routed through BaseController are ignored by this controller; each request
     * here handles its own failure in its callback.
     */
    @Override
    protected void onGatewayError(long gwMacId, int errorCode, JSONObject jsonObject, String serviceName) {

    }

}
