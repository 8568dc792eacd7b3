package com.garvira.beanbag.app.Gateway.Controller;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.EventIdArea;
import com.garvira.beanbag.app.Core.Business.EventIdBBDevice;
import com.garvira.beanbag.app.Core.Business.EventIdHANManagement;
import com.garvira.beanbag.app.Core.Business.EventIdMode;
import com.garvira.beanbag.app.Core.Business.EventIdRule;
import com.garvira.beanbag.app.Core.Business.EventIdSchedule;
import com.garvira.beanbag.app.Core.Business.EventIdTimeManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dashboard controller; declares its state and the static subscription keys
 * and log tag used to register for gateway events.
 */
public class DashboardController extends BaseController {

    /**
     * Taken from the class name, so renaming the class changes the log tag.
     */
    private static final String LOG_TAG = DashboardController.class.getSimpleName();

    /**
     * Static final, so getRandomKey runs once when the class loads, and every instance shares that
     * one web-socket subscription key from then on.
     */
    private static final int webSocketConnectionSubscriptionKey = StringUtility.getRandomKey();

    private boolean subscriptionStatus = false;


    /**
     * This key's value is the same text as its field name.
     */
    public static String onNotificationFeedChangedKey = "onNotificationFeedChangedKey";

    /**
     * Unlike the keys below, these four are fixed literals. They are not built from a service type
     * and an event id.
     */
    public static String onWebSocketConnectionStatusChanged = "connection_status_changed";
    public static String onGatewayReset = "on_gateway_reset";
    public static String onSynchronisationFailed = "on_synchronisation_failed";
    public static String onInvitationCountChanged = "on_invitation_count_changed";

    /**
     * Each service key is the service type's value, an underscore, then the event id's value. If
     * those values were 5 and 12, the key would be "5_12". All of these keys are built once, when
     * the class loads.
     */
    public static String onSetTimeZoneSubscriptionKey = ServiceHeaderDTO.ServiceType.TimeManagement.getValue() + "_" + EventIdTimeManagement.OnSetTimeZone.getValue();
    public static String onSetHomeSubscriptionKey = ServiceHeaderDTO.ServiceType.Area.getValue() + "_" + EventIdArea.OnSetHome.getValue();
    public static String onAddAreaSubscriptionKey = ServiceHeaderDTO.ServiceType.Area.getValue() + "_" + EventIdArea.OnAddArea.getValue();
    public static String onUpdateAreaSubscriptionKey = ServiceHeaderDTO.ServiceType.Area.getValue() + "_" + EventIdArea.OnUpdateArea.getValue();
    public static String onRemoveAreaSubscriptionKey = ServiceHeaderDTO.ServiceType.Area.getValue() + "_" + EventIdArea.OnRemoveArea.getValue();
    public static String onAssociateAreaSubscriptionKey = ServiceHeaderDTO.ServiceType.Area.getValue() + "_" + EventIdArea.OnAssociateServiceWithArea.getValue();

    public static String onPhysicalDeviceAddedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceAdded.getValue();
    public static String onPhysicalDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceRemoved.getValue();
    public static String onPhysicalDeviceResetSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceReset.getValue();
    public static String onPhysicalDeviceDetailUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceDetailsUpdated.getValue();
    public static String onPhysicalDeviceHANStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceHANStateChanged.getValue();
    public static String onBeanbagDeviceCreatedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnBeanbagDeviceCreated.getValue();

    /**
     * From here down, every device service type reuses the same four EventIdBBDevice ids. Only the
     * service-type prefix tells, for instance, a thermostat update apart from a hot-water update.
     */
    public static String onHeatingBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.Thermostat.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onHeatingBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.Thermostat.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onHeatingCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Thermostat.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onHeatingStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Thermostat.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();
    public static String onHotWaterBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.HotWater.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onHotWaterBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.HotWater.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onHotWaterCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.HotWater.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onHotWaterStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.HotWater.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();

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

    public static String onAppliancesBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.Appliance.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onAppliancesBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.Appliance.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onAppliancesCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Appliance.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onAppliancesStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Appliance.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();

    public static String onLightBBDeviceUpdatedSubscriptionKey = ServiceHeaderDTO.ServiceType.Light.getValue() + "_" + EventIdBBDevice.OnBusinessObjectUpdated.getValue();
    public static String onLightBBDeviceRemovedSubscriptionKey = ServiceHeaderDTO.ServiceType.Light.getValue() + "_" + EventIdBBDevice.OnBusinessObjectRemoved.getValue();
    public static String onLightCharacteristicChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Light.getValue() + "_" + EventIdBBDevice.OnCharacteristicsChanged.getValue();
    public static String onLightStateChangedSubscriptionKey = ServiceHeaderDTO.ServiceType.Light.getValue() + "_" + EventIdBBDevice.OnBusinessObjectStateChanged.getValue();

    public static String onAddModeSubscriptionKey = ServiceHeaderDTO.ServiceType.Mode.getValue() + "_" + EventIdMode.OnAddMode.getValue();
    public static String onUpdateModeSubscriptionKey = ServiceHeaderDTO.ServiceType.Mode.getValue() + "_" + EventIdMode.OnUpdateMode.getValue();
    public static String onRemoveModeSubscriptionKey = ServiceHeaderDTO.ServiceType.Mode.getValue() + "_" + EventIdMode.OnRemoveMode.getValue();

    public static String onUpdateScheduleDataSubscriptionKey = ServiceHeaderDTO.ServiceType.Schedule.getValue() + "_" + EventIdSchedule.OnUpdateScheduleData.getValue();
    public static String onActiveScheduleChangeSubscriptionKey = ServiceHeaderDTO.ServiceType.Schedule.getValue() + "_" + EventIdSchedule.OnActiveSchedulesChanged.getValue();
    public static String onScheduleSyncToDeviceFailedSubscriptionKey = ServiceHeaderDTO.ServiceType.Schedule.getValue() + "_" + EventIdSchedule.OnScheduleSyncToDeviceFailed.getValue();
    public static String onScheduleSyncToDeviceSuccessSubscriptionKey = ServiceHeaderDTO.ServiceType.Schedule.getValue() + "_" + EventIdSchedule.OnScheduleSyncToDeviceSuccess.getValue();

    /**
     * The battery and alert keys share the hanmanagement prefix with the physical-device keys
     * above. They differ from those only in the event id.
     */
    public static String onBatteryLevelChangedNotificationSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceBatteryLevelChanged.getValue();
    public static String onLowBatteryAlertNotificationSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceLowBatteryAlarm.getValue();
    public static String onPhysicalDeviceTamperedAlertNotificationSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceTampered.getValue();
    public static String onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceReplacementRequired.getValue();
    public static String onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceHardwareFailure.getValue();
    /**
     * Gas safety status is keyed under the Rule service type, not hanmanagement.
     */
    public static String onOnGasSafetyStatusChangedKey = ServiceHeaderDTO.ServiceType.Rule.getValue() + "_" + EventIdRule.OnGasSafetyStatusChanged.getValue();

    /**
     * HashMap is unsynchronised, and get returns null for an absent key. Unboxing a missing entry
     * straight into a long throws NullPointerException.
     */
    HashMap<String, Long> maxLUTMap = new HashMap<>();

    /**
     * -1 and the empty string are the starting values before anything is assigned. The three
     * fields are separate, so each one must be set on its own.
     */
    public int lastRemovedPhysicalDeviceId = -1;
    public int lastRemovedPhysicalDeviceUId = -1;
    public String lastRemovedPhysicalDeviceSerialNo = "";

    /**
     * These flags start false for each new instance, so a fresh controller reports nothing as
     * received.
     */
    private boolean timeZoneReceived = false;
    private boolean maxLastUpdatedTimeStampReceived = false;
    private boolean gasSafetyStatusReceived = false;
    private boolean gasSafetyModeReceived = false;

    private boolean ownerReceived = false;
    private boolean homeReceived = false;
    private boolean areaReceived = false;

    private boolean physicalDevicesReceived = false;

    private boolean logicalDevicesReceived = false;

    private boolean serviceValuesReceived = false;

    private boolean modeReceived = false;

    private boolean scheduleReceived = false;

    /**
     * Starts false. Nothing is marked as needing a schedule sync until it is assigned.
     */
    private boolean scheduleSyncRequired = false;

    /**
     * The alarm flags also start false, so no alarm counts as detected until one is assigned.
     */
    private boolean isCOAlarmDetected = false;

    private boolean isSmokeAlarmDetected = false;

    private boolean isFloodAlarmDetected = false;

    private boolean forceSyncingIsProgress = false;

    /**
     * Public, mutable and unsynchronised, so any holder of the controller can change the list
     * directly.
     */
    public List<NotificationFeed> mNotificationFeeds = new ArrayList<>();

    /**
     * Same format as the static keys, but this is an instance field. Each controller builds its
     * own copy, and it is not reachable without an instance.
     */
    final String optimalStatusChangeKey = ServiceHeaderDTO.ServiceType.Rule.getValue() + "_"
            + EventIdRule.OnRuleStatusChanged.getValue();

    /**
     * Each controller creates its own view model when it is constructed.
     */
    private DashboardViewModel dashboardViewModel = new DashboardViewModel();

    /**
     * Starts null, so no instance exists just because the class has loaded.
     */
    private static DashboardController dashboardController = null;

}
