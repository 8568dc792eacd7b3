package com.garvira.beanbag.app.Gateway.Controller;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.DevicesAttributeId;
import com.garvira.beanbag.app.Core.Business.HANState;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ThermostatAttribute;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Controller.NotificationFeedController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.AreaDeviceModel;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.Model.PhysicalDeviceAttributeDetails;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.Model.BeanbagService;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Model.BBValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the current gateway's local data in step with gateway sync results and builds the
 * dashboard's service tiles from the stored device data.
 */
public class DashboardController extends BaseController {

    private static final String LOG_TAG;
    public static String onActiveScheduleChangeSubscriptionKey;
    public static String onNotificationFeedChangedKey;
    private boolean timeZoneReceived = false;
    private boolean homeReceived = false;
    private boolean serviceValuesReceived = false;
    private boolean isCOAlarmDetected = false;
    private boolean isSmokeAlarmDetected = false;
    private boolean isFloodAlarmDetected = false;
    public List<NotificationFeed> mNotificationFeeds = new ArrayList<>();

    private DashboardViewModel dashboardViewModel = new DashboardViewModel();

    /**
     * Ends a gateway sync. The three received flags are only logged here, so a sync that lacks any
     * of them still counts as complete. A gateway-list response never marks the current gateway as
     * synchronised, but the theme and view-model updates below run for both kinds of response.
     */
    private void markSyncCompletion(boolean isGatewayListResponse, long gatewayId) {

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

            // The sync time is taken from the gateway clock saved with the underline schedule, not
            // the phone clock. Without such a schedule it falls back to 0.
            ActiveSchedule activeSchedule = ActiveSchedule.getUnderlineSchedule();
            if (activeSchedule != null) {
                BBApplication.getCurrentGateway().lastSynchronisedOn = activeSchedule.getGatewayCurrentUTCTimeInMillis();
            } else {
                BBApplication.getCurrentGateway().lastSynchronisedOn = 0l;
            }
            // The gateway row is persisted only when the sync belongs to the gateway whose MAC id
            // is current. Otherwise the flag and time change only in memory.
            if (gatewayId == BBApplication.get().getGatewayMacId()) {
                BBApplication.getCurrentGateway().saveToDB();
            }
        }
        setAppThemeForActiveSchedule();

        if(dashboardViewModel != null){
            dashboardViewModel.setData(onActiveScheduleChangeSubscriptionKey, CallStatus.Success);
            NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);

            // The feed-changed key is raised only when the heating check reports a change.
            // Subscribers to it therefore see fewer updates than subscribers to the schedule key.
            if(notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onActiveScheduleChangeSubscriptionKey)){
                dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
            }
        }

    }

    /**
     * Replaces the stored row by delete then insert. A device flagged isDeleted is left removed
     * rather than saved. A null areaIDs saves the device without any area links.
     */
    private void saveDevicesInDB(long gatewayId, Devices devices) {
        if (devices != null) {
            if (gatewayId == BBApplication.get().getGatewayMacId()) {
                Devices.deleteDeviceById(devices.deviceId);
                if (!devices.isDeleted) {
                    devices.saveToDB();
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
     * Applies a values update to a device already stored. An id of 0 or less, or an id with no
     * stored device, is ignored.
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

                    // Each characteristic is stamped with the owning device id before saving,
                    // whatever id it arrived with.
                    for (BBCharacteristics bbCharacteristic : bbValues.values) {
                        bbCharacteristic.deviceId = bbValues.id;
                        bbCharacteristic.saveToDB();
                        // The alarm key combines device and gateway, for example device 12 on
                        // gateway 345 gives "12_345". The three alarm flags are only ever set to
                        // true here, never cleared.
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
     * Same delete-then-insert rule as devices. Each target's parameters hold its characteristic
     * object serialised to JSON with gson.
     */
    private void saveModeInDB(long gatewayId, Mode mode) {
        if (mode != null) {
            if (gatewayId == BBApplication.get().getGatewayMacId()) {

                Mode.deleteMode(mode.modeId);
                if (!mode.isDeleted) {
                    mode.saveToDB();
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
     * Rewrites all stored schedules when any of these holds: the count differs, a schedule has no
     * stored match, or a stored match is more than 120000 ms (2 minutes) older than the gateway's
     * current time.
     */
    private void saveActiveSchedulesInDB(long gatewayId, List<ActiveSchedule> activeScheduleList, long currentUTCInMillis) {
        boolean updateActiveSchedules = false;
        if (activeScheduleList.size() > 0) {
            int totalSavedSchedules = ActiveSchedule.getAll().size();
            // An active holiday schedule counts as one more saved schedule, so the count matches a
            // gateway list that includes it.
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
            if (updateActiveSchedules && gatewayId == BBApplication.get().getGatewayMacId()) {
                ActiveSchedule.deleteAllByGatewayId();
                for (ActiveSchedule schedule : activeScheduleList) {
                    // Every saved schedule gets the same gateway time. This is the time the
                    // two-minute staleness check reads back.
                    schedule.setGatewayUTCTimeInMillis(currentUTCInMillis);
                    schedule.saveToDB();
                }
            }
        } else if (gatewayId == BBApplication.get().getGatewayMacId()) {
            ActiveSchedule.deleteAllByGatewayId();
        }
    }

    /**
     * Expects a value whose toString() is a JSON array. A parse failure is only printed, and
     * nothing is saved.
     */
    private void saveAttributeDetails(long gatewayId, Object physicaldeviceAttributes) {
        try {
            JSONArray jsonArray = new JSONArray(physicaldeviceAttributes.toString());
            if (jsonArray.length() > 0 && gatewayId == BBApplication.get().getGatewayMacId()) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    PhysicalDeviceAttributeDetails physicalDeviceAttributeDetails = gson.fromJson(jsonArray.get(i).toString(), PhysicalDeviceAttributeDetails.class);
                    if (physicalDeviceAttributeDetails != null) {
                        if (gatewayId == BBApplication.get().getGatewayMacId()) {
                            // Each entry replaces any stored row with the same device id,
                            // attribute id and trigger type.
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
     * Builds the tiles in a fixed order: heating, hot water, one sensor summary, then one
     * appliance summary.
     */
    public List<BeanbagService> getAllBBServices() {
        List<BeanbagService> servicesList = new ArrayList<>();
        List<BBDevice> bbHeatingDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue().intValue()));
        for (BBDevice bbHeatingDevice : bbHeatingDevices) {
            DeviceState deviceState = DeviceState.getTypeFromValue(BBCharacteristics.getBBDeviceCharacteristicValue(bbHeatingDevice.deviceId, DeviceCharacteristics.HeatingState.getValue()));
            BBCharacteristics bbCharacteristics = BBCharacteristics.getBBDeviceCharacteristic(bbHeatingDevice.deviceId, DeviceCharacteristics.TargetTemperature.getValue().intValue());
            int targetValue = BBCharacteristics.getBBDeviceCharacteristicValue(bbHeatingDevice.deviceId, DeviceCharacteristics.TargetTemperature.getValue());
            int ambientValue = BBCharacteristics.getBBDeviceCharacteristicValue(bbHeatingDevice.deviceId, DeviceCharacteristics.CurrentTemperature.getValue());
            String areaName = Area.getAreaNameByID(bbHeatingDevice.areaId);
            StringBuilder heatingValue = new StringBuilder();
            // Integer.MIN_VALUE means no value was stored and shows as "--". Temperatures are kept
            // in thousandths, so 21500 shows as 21.5.
            if (targetValue > Integer.MIN_VALUE) {
                heatingValue.append(String.format(this.mContext.getString(R.string.heating_value), (double) targetValue / 1000.0, Constants.HEATING_UNIT_FROM_GW.getSymbol()));
            } else {
                heatingValue.append("--");
            }
            heatingValue.append(" / ");
            int maxTempValue = DeviceController.getBBDeviceAttributeValue(bbHeatingDevice.deviceId, ThermostatAttribute.AmbientTempMax.getValue());
            int minTempValue = DeviceController.getBBDeviceAttributeValue(bbHeatingDevice.deviceId, ThermostatAttribute.AmbientTempMin.getValue());

            // The ambient temperature shows when min and max are both 0 and a value exists, or
            // when the value lies within min..max inclusive. Otherwise it shows "--".
            if ((minTempValue == 0 && maxTempValue == 0 && ambientValue > Integer.MIN_VALUE) || (minTempValue <= ambientValue && ambientValue <= maxTempValue)) {
                heatingValue.append(String.format(this.mContext.getString(R.string.heating_value), (double) ambientValue / 1000.0, Constants.HEATING_UNIT_FROM_GW.getSymbol()));
            } else {
                heatingValue.append("--");
            }

            // With more than one heating device, each name is prefixed by its area so the tiles
            // can be told apart.
            if (bbHeatingDevices.size() > 1) {
                // Override type is -1 when the device has no stored target-temperature
                // characteristic.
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
            // With more than one hot-water device, each tile uses its device name instead of the
            // generic label.
            if (bbHotWaterDevices.size() > 1) {
                BeanbagService bbService = new BeanbagService(bbHotWaterDevice.deviceTypeId, bbHotWaterDevice.deviceName, ModeSettings.None, deviceState.toString(this.mContext), deviceState, HANState.getTypeFromValue(bbHotWaterDevice.state));
                servicesList.add(bbService);
            } else {
                BeanbagService bbService = new BeanbagService(bbHotWaterDevice.deviceTypeId, this.mContext.getString(R.string.hot_water_tab), ModeSettings.None, deviceState.toString(this.mContext), deviceState, HANState.getTypeFromValue(bbHotWaterDevice.state));
                servicesList.add(bbService);
            }
        }
        HANState sensorState = HANState.None;
        // Counts how many of the five sensor types have at least one device, so the result is 0 to
        // 5.
        int categories = 0;
        List<BBDevice> bbHumiditySensorDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HumiditySensor.getValue().intValue()));
        if (bbHumiditySensorDevices.size() > 0) {
            categories++;
        }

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
        // Any sensor HAN failure, tamper, hardware failure or replacement need marks the single
        // sensor tile as failed. The checks stop at the first one that holds.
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
        // The sensor count shown comes from the Devices table for these four device types, not
        // from the sensor lists above. Both counts must be non-zero for the tile to appear.
        List<Devices> devices = Devices.getDevicesByUID(new int[]{DeviceType.TemperatureAndHumiditySensor.getValue(), DeviceType.COSensor.getValue(), DeviceType.SmokeSensor.getValue(), DeviceType.FloodSensor.getValue()});
        int totalDevices = 0;

        if (devices != null) totalDevices = devices.size();

        if (categories > 0 && totalDevices > 0) {
            int serviceTypeId = ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue();
            String sensorsName = totalDevices + " " + ((totalDevices > 1) ? mContext.getString(R.string.sensors_tab) : mContext.getString(R.string.sensor_tab));
            String categoriesType = categories > 1 ? categories + " types" : categories + " type";

            BeanbagService bbService = new BeanbagService(serviceTypeId, sensorsName, ModeSettings.None, categoriesType, DeviceState.Auto, sensorState);
            servicesList.add(bbService);
        }

        HANState applianceHanState = HANState.None;
        List<BBDevice> bbApplianceDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Appliance.getValue().intValue()));
        for (BBDevice bbApplianceDevice : bbApplianceDevices) {
            if (HANState.getTypeFromValue(bbApplianceDevice.state) == HANState.Failure) {
                applianceHanState = HANState.Failure;
                break;
            }
        }
        // Appliances are counted as SmartPlug301 and SmartPlug302 devices. No tile appears unless
        // at least one exists.
        int totalSmartPlugs = 0;
        int smartPlugDevicesId[] = new int[2];
        smartPlugDevicesId[0] = DeviceType.SmartPlug301.getValue();
        smartPlugDevicesId[1] = DeviceType.SmartPlug302.getValue();
        List<Devices> smartPlugDevices = Devices.getDevicesByUID(smartPlugDevicesId);
        if (smartPlugDevices != null) totalSmartPlugs = smartPlugDevices.size();

        if (totalSmartPlugs != 0) {
            List<BBDevice> bbApplianceListByType = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Appliance.getValue().intValue()));

            int totalAppliancesOn = 0;
            for (BBDevice device : bbApplianceListByType) {
                DeviceState applianceDeviceState = DeviceState.getTypeFromValue(BBCharacteristics.getBBDeviceCharacteristicValue(device.deviceId, DeviceCharacteristics.ApplianceState.getValue()));
                if (applianceDeviceState == DeviceState.On) {
                    totalAppliancesOn += 1;
                }
            }
            // The tile also needs at least one stored appliance service, even when smart plugs
            // exist.
            if (bbApplianceListByType.size() > 0) {
                String applianceStatus;
                if (totalAppliancesOn == 0) {
                    applianceStatus = DeviceState.Off.toString(this.mContext);
                } else {
                    // "On" means the number of appliances switched on equals the number of smart
                    // plugs. Otherwise the count is shown, for example 3 plugs with 2 on gives "2
                    // On".
                    if (totalAppliancesOn == totalSmartPlugs)
                        applianceStatus = DeviceState.On.toString(this.mContext);
                    else
                        applianceStatus = totalAppliancesOn + " " + DeviceState.On.toString(this.mContext);
                }

                int serviceTypeId = ServiceHeaderDTO.ServiceType.Appliance.getValue();
                String sensorsName = totalSmartPlugs + " " + ((totalSmartPlugs > 1) ? mContext.getString(R.string.appliances_tab) : mContext.getString(R.string.appliance_tab));

                BeanbagService bbService = new BeanbagService(serviceTypeId, sensorsName, ModeSettings.None, applianceStatus, DeviceState.Auto, applianceHanState);
                servicesList.add(bbService);
            }
        }

        BBLogger.debug(LOG_TAG, "Total " + servicesList.size() + " beanbag services exists.");
        return servicesList;
    }


    /**
     * An empty list is never a failure.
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
     * True when any device outside the skipped types has a stored Tampered attribute whose first
     * row has the value 1. Only that first row is checked.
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

}
