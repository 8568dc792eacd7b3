package com.garvira.beanbag.app.Gateway.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.MaxLUTID;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionState;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.EventIdRule;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Controller.NotificationFeedController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.IWebSocketStatusChangeNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.RemoteConnectionStatusChangeHandler;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.BeanbagMaster;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.Model.GasSafetyStatusDTO;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardController extends BaseController
{
    // Singleton
    private static DashboardController dashboardController = null;

    private static final int webSocketConnectionSubscriptionKey;

    public static String onWebSocketConnectionStatusChanged;
    public static String onOnGasSafetyStatusChangedKey;

    public static String onNotificationFeedChangedKey;

    private static final String LOG_TAG;

    private boolean subscriptionStatus = false;
    private boolean gasSafetyStatusReceived = false;
    public List<NotificationFeed> mNotificationFeeds = new ArrayList<NotificationFeed>();

    /**
     * Formed as "<Rule service value>_<OnRuleStatusChanged value>". The same string serves both as
     * the subscription key and as the view-model data key.
     */
    final String optimalStatusChangeKey = ServiceHeaderDTO.ServiceType.Rule.getValue() + "_" + EventIdRule.OnRuleStatusChanged.getValue();

    private DashboardViewModel dashboardViewModel = new DashboardViewModel();

    //region Initialize Controller

    private DashboardController(Context context, ISessionErrorNotificationCallback sessionExpireCallback)
    {
        super(context, sessionExpireCallback);

        BBApplication.dataProvider.subscribeForWebSocket(webSocketConnectionSubscriptionKey, new IWebSocketStatusChangeNotificationCallback() {
            @Override
            public void onSuccess(WebSocketConnectionType webSocketConnectionType, WebSocketConnectionState status) {
                BBLogger.trace(LOG_TAG, "Websocket change event received in dashboard controller WebSocketConnectionState.AlreadyConnected...");
                // A repeated AlreadyConnected notice is ignored. It neither refreshes the
                // dashboard nor restarts gateway communication.
                if( status == WebSocketConnectionState.AlreadyConnected)
                {
                    return;
                }
                // Stays false when mContext is not an Activity or the lookup throws, so the event
                // is then handled as if no Wi-Fi credential change were running.
                boolean isWifiCredentialChangeInProgress = false;
                try
                {
                    isWifiCredentialChangeInProgress = ((BBApplication) ((Activity) mContext).getApplication()).isWifiCredentialChangeInProgress();
                }
                catch (Exception e)
                {

                }
                BBLogger.trace(LOG_TAG, "Websocket change event received in dashboard controller isWifiCredentialChangeInProgress...");
                // While Wi-Fi credentials are being changed, connection events are dropped
                // entirely and the view model is not updated.
                if(!isWifiCredentialChangeInProgress)
                {
                    BBLogger.trace(LOG_TAG, "Websocket change event received in dashboard controller...");
                    if(dashboardViewModel != null) {
                        dashboardViewModel.setData(onWebSocketConnectionStatusChanged, CallStatus.Success);
                        NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                        // The feed listener is notified only when the heating-state check over
                        // mNotificationFeeds returns true, and always after the connection-status
                        // notice.
                        if(notificationFeedController.checkNotificationHeatingState(mNotificationFeeds,onWebSocketConnectionStatusChanged)){
                            dashboardViewModel.setData( onNotificationFeedChangedKey, CallStatus.Success);
                        }
                        if(BBApplication.getCurrentGateway() != null)
                        {
                            // The remote connectivity check runs only for a gateway with
                            // accessibleViaPin 0 that is not yet flagged as remotely accessible,
                            // while a Remote web socket is connected.
                            if(BBApplication.getCurrentGateway() != null && BBApplication.getCurrentGateway().accessibleViaPin == 0 && !BBApplication.currentGatewayAccessibleRemotely && BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote)) {
                                DashboardController.this.isGatewayConnectedOnRemote();
                            }
                            else
                            {
                                BBLogger.trace(LOG_TAG, "Websocket change event received in dashboard controller main else");
                            }
                            // Communication starts only when the data provider reports the gateway
                            // reachable. Otherwise the App LUT entry is reset to 0 instead of
                            // keeping its last value.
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
        // Same Wi-Fi guard and view-model updates as the web socket callback, but communication
        // starts only when the current gateway is accessible remotely.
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

        // Runs once at construction. mNotificationFeeds is still the empty list from its
        // initializer here, since field initializers run before this body.
        NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
        if(notificationFeedController.checkNotificationHeatingState(mNotificationFeeds,onWebSocketConnectionStatusChanged)){
            dashboardViewModel.setData( onNotificationFeedChangedKey, CallStatus.Success);
        }
    }

    /**
     * The token is updated only when the current gateway is accessible remotely.
     */
    private void updateGCMToken()
    {
        if( BBApplication.currentGatewayAccessibleRemotely )
        {
            StringUtility.updateGCMToken(mContext);
        }
    }

    /**
     * Lazy singleton without synchronization. The context and callback from the first call are
     * kept, and later arguments are ignored.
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
     * unsubscribe and destroyController run before super.finalize. This happens only once the
     * object is no longer reachable, which the static singleton field prevents while it still
     * holds this instance.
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

    public void deleteFeed(int id)
    {
        for(int i=0; i<mNotificationFeeds.size(); i++)
        {

            if(mNotificationFeeds.get(i).id == id)
                mNotificationFeeds.remove(i);

        }
    }

    /**
     * Registers every gateway notification listener. subscriptionStatus becomes true only after
     * all of them, the optimal and gas safety listeners included, have been registered without
     * throwing.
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
        subscriptionStatus = true;
    }

    private void setOptimalSubcription() {

        BBApplication.dataProvider.subscribe(optimalStatusChangeKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long macId, Object data) {

                try {
                    // Expects a JSONArray payload whose element 0 is an Integer status.
                    int optimalStatusValue = (Integer) ((JSONArray) data).get(0);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    // Stored per gateway under PREFS_OPTIMAL_STATUS + "_" + macId, so each gateway
                    // keeps its own value. commit() writes synchronously before the view model is
                    // told.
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
        BBApplication.dataProvider.subscribe(DashboardController.onOnGasSafetyStatusChangedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long macId, Object data) {
                saveGasSafetyStatus(macId, data, false);
            }
        });
    }

    /**
     * isSync is false for live notifications. With true, the mode and status LUTs are also
     * recorded and sync completion is marked for macId.
     */
    private void saveGasSafetyStatus(long macId, Object data, boolean isSync) {
        try {
            JSONObject gasSafetyStatusData;

            // An array payload carries the status object at index 1. Any other payload is parsed
            // from its toString() form as a single JSON object.
            if (data instanceof JSONArray) {
                JSONArray arr = (JSONArray) data;
                gasSafetyStatusData = arr.getJSONObject(1);
            } else {
                gasSafetyStatusData = new JSONObject(data.toString());
            }

            // Statuses from any gateway other than the current one are dropped. They are not
            // saved, no LUT is updated and the view model is not notified.
            if (macId == BBApplication.get().getGatewayMacId()) {
                GasSafetyStatusDTO gasSafetyStatusDTO = gson.fromJson(gasSafetyStatusData.toString(), GasSafetyStatusDTO.class);
                if (gasSafetyStatusDTO != null) {
                    gasSafetyStatusDTO.saveToDB();
                }

                if (isSync) {
                    gasSafetyStatusReceived = true;
                    BeanbagMaster.updateLUT(MaxLUTID.GasSafetyMode.getValue(), gasSafetyStatusDTO.modeLastUpdateTime);
                    BeanbagMaster.updateLUT(MaxLUTID.GasSafetyStatus.getValue(), gasSafetyStatusDTO.statusLastUpdateTime);
                }

                // Completion is marked only after both LUT entries have been written, so the gas
                // safety times are stored by the time the sync counts as done.
                if (isSync) {
                    markSyncCompletion(false, macId);
                }
                // Both view-model notices are sent on the live path and the sync path alike.
                dashboardViewModel.setData(DashboardController.onOnGasSafetyStatusChangedKey, CallStatus.Success);
                NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                if(notificationFeedController.checkNotificationHeatingState(mNotificationFeeds,DashboardController.onOnGasSafetyStatusChangedKey))
                    dashboardViewModel.setData( onNotificationFeedChangedKey, CallStatus.Success);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
