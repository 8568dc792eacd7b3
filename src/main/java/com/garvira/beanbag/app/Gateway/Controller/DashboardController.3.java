package com.garvira.beanbag.app.Gateway.Controller;
import android.text.TextUtils;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.MaxLUTID;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.EventIdRule;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Controller.NotificationFeedController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.Model.BeanbagMaster;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Installation.Business.SecurityLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the local database and the dashboard view model in step with websocket notifications from
 * the current gateway, and drives a rate-limited resynchronisation.
 */
public class DashboardController extends BaseController {

    private static final String LOG_TAG;

    /**
     * Each key serves both as a dataProvider subscription key and as the key passed to
     * dashboardViewModel.setData, so a handler and its view update share one name.
     */
    public static String
            onNotificationFeedChangedKey,
            onWebSocketConnectionStatusChanged,
            onSetTimeZoneSubscriptionKey,
            onSetHomeSubscriptionKey,
            onAssociateAreaSubscriptionKey,
            onPhysicalDeviceAddedSubscriptionKey,
            onPhysicalDeviceRemovedSubscriptionKey,
            onPhysicalDeviceResetSubscriptionKey,
            onPhysicalDeviceDetailUpdatedSubscriptionKey,
            onPhysicalDeviceHANStateChangedSubscriptionKey,
            onBeanbagDeviceCreatedSubscriptionKey,
            onHeatingBBDeviceUpdatedSubscriptionKey,
            onHeatingBBDeviceRemovedSubscriptionKey,
            onHeatingCharacteristicChangedSubscriptionKey,
            onHeatingStateChangedSubscriptionKey,
            onHotWaterBBDeviceUpdatedSubscriptionKey,
            onHotWaterBBDeviceRemovedSubscriptionKey,
            onHotWaterCharacteristicChangedSubscriptionKey,
            onHotWaterStateChangedSubscriptionKey,
            onTempSensorBBDeviceUpdatedSubscriptionKey,
            onTemperatureSensorBBDeviceRemovedSubscriptionKey,
            onTempSensorCharacteristicChangedSubscriptionKey,
            onTempSensorStateChangedSubscriptionKey,
            onHumiditySensorBBDeviceUpdatedSubscriptionKey,
            onHumiditySensorBBDeviceRemovedSubscriptionKey,
            onHumiditySensorCharacteristicChangedSubscriptionKey,
            onHumiditySensorStateChangedSubscriptionKey,
            onCOSensorBBDeviceUpdatedSubscriptionKey,
            onCOSensorBBDeviceRemovedSubscriptionKey,
            onCOSensorCharacteristicChangedSubscriptionKey,
            onCOSensorStateChangedSubscriptionKey,
            onSmokeSensorBBDeviceUpdatedSubscriptionKey,
            onSmokeSensorBBDeviceRemovedSubscriptionKey,
            onSmokeSensorCharacteristicChangedSubscriptionKey,
            onSmokeSensorStateChangedSubscriptionKey,
            onFloodSensorBBDeviceUpdatedSubscriptionKey,
            onFloodSensorBBDeviceRemovedSubscriptionKey,
            onFloodSensorCharacteristicChangedSubscriptionKey,
            onFloodSensorStateChangedSubscriptionKey,
            onDoorWindowSensorBBDeviceUpdatedSubscriptionKey,
            onDoorWindowSensorBBDeviceRemovedSubscriptionKey,
            onDoorWindowSensorCharacteristicChangedSubscriptionKey,
            onDoorWindowSensorStateChangedSubscriptionKey,
            onAppliancesBBDeviceUpdatedSubscriptionKey,
            onAppliancesBBDeviceRemovedSubscriptionKey,
            onAppliancesCharacteristicChangedSubscriptionKey,
            onAppliancesStateChangedSubscriptionKey,
            onAddModeSubscriptionKey,
            onUpdateModeSubscriptionKey,
            onRemoveModeSubscriptionKey,
            onUpdateScheduleDataSubscriptionKey,
            onActiveScheduleChangeSubscriptionKey,
            onScheduleSyncToDeviceFailedSubscriptionKey,
            onScheduleSyncToDeviceSuccessSubscriptionKey,
            onBatteryLevelChangedNotificationSubscriptionKey,
            onLowBatteryAlertNotificationSubscriptionKey,
            onPhysicalDeviceTamperedAlertNotificationSubscriptionKey,
            onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey,
            onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey,
            onOnGasSafetyStatusChangedKey
                    ;

    /**
     * subscriptionStatus is cleared in unsubscribe. The other flags are cleared at the start of
     * every synchronisation thread.
     */
    private boolean subscriptionStatus = false,
            timeZoneReceived = false,
            maxLastUpdatedTimeStampReceived = false,
            gasSafetyStatusReceived = false,
            gasSafetyModeReceived = false,
            ownerReceived = false,
            homeReceived = false,
            areaReceived = false,
            physicalDevicesReceived = false,
            logicalDevicesReceived = false;
            
    /**
     * The key is built as service type, an underscore, then event id. It is unsubscribed together
     * with the other keys in unsubscribe.
     */
    final String optimalStatusChangeKey = ServiceHeaderDTO.ServiceType.Rule.getValue() + "_"
            + EventIdRule.OnRuleStatusChanged.getValue();

    /**
     * Clearing subscriptionStatus makes the next startGatewayCommunication subscribe again. The
     * websocket connection subscription and the remote status handler are left in place until
     * destroyController.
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

        // Resetting the App timestamp to 0 makes the "lastUpdateTime > 0" test fail on the next
        // start, so the next non-forced startGatewayCommunication always runs a full
        // resynchronisation.
        BeanbagMaster.updateLUT(MaxLUTID.App.getValue(),0L);
    }

    /*
     * Unless forced, skips when the gateway was synchronised within the last minute; otherwise
     * resubscribes if needed and resynchronises the gateway details on a background thread.
     */
    public synchronized void startGatewayCommunication(boolean forceSync) {
        if(!forceSync) {
            //Check if we have fetched the details in last 1min.
            final long lastUpdateTime = BeanbagMaster.getLUT(MaxLUTID.App.getValue());
            // Example: a timestamp stamped 30000 ms ago gives 30000 < 60000, so the call returns
            // early. A timestamp of 0 means never synchronised or reset by unsubscribe, and it
            // never skips.
            if (lastUpdateTime > 0 && System.currentTimeMillis() - lastUpdateTime < TimeUnit.MINUTES.toMillis(1)) {
                return;
            }
        }

        // The synchronized lock covers only the one-minute check and the thread start. The sync
        // body runs on a new thread after the lock is released, so two calls can have their bodies
        // running at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //Subscribe for related websocket notifications.
                if(!subscriptionStatus) {
                    // Subscribing happens first, so the handlers are registered before the
                    // timestamp fetch at the end of this thread starts.
                    subscribe();
                }

                // The notification feed view is refreshed only when a view model exists and
                // checkNotificationHeatingState returns true.
                if(dashboardViewModel!=null && NotificationFeedController.getInstance(mContext,mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds,onWebSocketConnectionStatusChanged)){
                    dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                }

                BBLogger.debug(LOG_TAG,"Synchronised in startGatewayCommunication --");

                //Reset gateway details callbacks.
                BBApplication.currentGatewayDataSynchronised = false;
                // The received flags are cleared before the fetch, so each flag reflects only
                // responses from this round of synchronisation.
                timeZoneReceived = ownerReceived = false;
                maxLastUpdatedTimeStampReceived = false;
                homeReceived = areaReceived = false;
                physicalDevicesReceived = false;
                logicalDevicesReceived = false;
                serviceValuesReceived = false;

                gasSafetyModeReceived = gasSafetyStatusReceived = false;
                modeReceived = false;
                scheduleReceived = false;

                // The remote check runs only when the gateway is not PIN-accessible
                // (accessibleViaPin == 0), is not already marked as remotely accessible, and a
                // remote websocket connection exists.
                if(BBApplication.getCurrentGateway()!=null && BBApplication.getCurrentGateway().accessibleViaPin == 0
                        && !BBApplication.currentGatewayAccessibleRemotely
                        &&BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote))
                    isGatewayConnectedOnRemote();

                getAllMaxLastUpdatedTimeStamp();
            }
        }).start();

    }

    /**
     * This variant never forces a sync. updateGCMToken runs on the caller's thread even when the
     * one-minute check skips the sync.
     */
    public void startGatewayCommunication()
    {
        startGatewayCommunication(false); 
        updateGCMToken();
    }

    /**
     * Stopping only removes the notification subscriptions and resets the sync timestamp. The
     * websocket subscription stays until destroyController.
     */
    public void stopGatewayCommunication() {
        unsubscribe();
    }

    public void destroyController(){
        BBApplication.dataProvider.unSubscribeForWebSocket(webSocketConnectionSubscriptionKey);
        BBApplication.dataProvider.setRemoteConnectionStatusChangeHandler(null);
    }

    public void setOnSetTimeZoneSubscription() {
        BBApplication.dataProvider.subscribe(onSetTimeZoneSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object parameter) {
                // The time zone stays empty when the parameter is null, not a JSONArray, or fails
                // to parse. An empty value is skipped below.
                String timezone = "";
                if(parameter !=null && parameter instanceof JSONArray)
                {
                    try {
                        JSONArray set_timezoneResponse =  new JSONArray(parameter.toString());
                        // Only the first element is used as the time zone. An empty array throws,
                        // the exception is caught, and timezone stays empty, so the notification
                        // is ignored.
                        timezone = set_timezoneResponse.getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //Handle notification.
                if(gatewayId == BBApplication.get().getGatewayMacId()
                        && BBApplication.getCurrentGateway()!=null) {
                    if (!TextUtils.isEmpty(timezone)) {
                        // Only a changed time zone is saved, recomputes time left on active
                        // schedules and notifies the view. A repeated identical value does
                        // nothing.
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
                    // If the result is not JSON array text, this throws JSONException and the
                    // catch block below handles the result as a single home object instead. An
                    // empty array does nothing. A null result throws before the try can help.
                    JSONArray jsonArray = new JSONArray(homeResult.toString());
                    if(jsonArray.length()>0)
                    {
                        JSONObject homeJsonObject = jsonArray.getJSONObject(0);
                        if(homeJsonObject!=null) {

                            //Deserialize home response.
                            Home home = gson.fromJson(homeJsonObject.toString(), Home.class);

                            if(home!=null && gatewayId == BBApplication.get().getGatewayMacId()) {
                                //Remove previous home from database.
                                Home.deleteAllByGatewayId();

                                //Save home to database.
                                home.saveToDB();

                                //Update home name on gateway.
                                if(BBApplication.getCurrentGateway()!=null &&
                                        (TextUtils.isEmpty(BBApplication.getCurrentGateway().systemName)
                                                || !BBApplication.getCurrentGateway().systemName.equals(home.getHomeName()))){
                                    // The name is written locally and pushed back through
                                    // UpdateHomeDetailController only when it is empty or differs.
                                    // An unchanged name causes no save and no outbound call.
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
                    // This is the fallback path: the raw result is serialized with gson and read
                    // back as a Home. Then the same gateway check, replace, rename and view steps
                    // run as in the array path.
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
                // Notifications for any gateway other than the current one are ignored.
                if(gatewayId==BBApplication.get().getGatewayMacId()) {
                    try {
                        JSONArray onPhysicalDeviceAddedResponse = new JSONArray(parameter.toString());
                        JSONObject onPhysicalDeviceAddedResponseJSONObject = onPhysicalDeviceAddedResponse.getJSONObject(0);
                        // The defaults of 0 and "" make a missing PDI, DUI or SN fail the check
                        // below, so nothing is saved. FV and SL are optional, and SL falls back to
                        // SecurityLevel.NA.
                        int physicalDeviceIndex = 0, deviceUID = 0;
                        String serialNo = "", firmwareVersion = "";
                        int securityLevel = SecurityLevel.NA.getValue();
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

                // The parameter must be non-null. toString is called here outside the try, so a
                // null is not caught by the JSONException handler.
                BBLogger.debug(LOG_TAG,"Remove device - " + parameter.toString());

                try {
                    JSONObject onPhysicalDeviceRemovedResponseJSONObject = new JSONArray(parameter.toString()).getJSONObject(0);

                    int physicalDeviceId = onPhysicalDeviceRemovedResponseJSONObject.getInt("PDI");
                    // Fields are assigned in read order. If DUI or SN is missing, getInt or
                    // getString throws after the earlier fields were already overwritten, so the
                    // last-removed values can mix two notifications.
                    lastRemovedPhysicalDeviceId = physicalDeviceId;
                    lastRemovedPhysicalDeviceUId = onPhysicalDeviceRemovedResponseJSONObject.getInt("DUI");
                    lastRemovedPhysicalDeviceSerialNo = onPhysicalDeviceRemovedResponseJSONObject.getString("SN");

                    // A non-positive index is recorded as the last removed device but deletes
                    // nothing.
                    if(physicalDeviceId>0){
                        //Update list on success of physical device delete.
                        Devices.deleteDeviceById(physicalDeviceId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The view is told about the removal and a feed change even when parsing failed or
                // no row was deleted.
                if (dashboardViewModel != null) {
                    dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                    dashboardViewModel.setData(onPhysicalDeviceRemovedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

}
