package com.garvira.beanbag.app.Gateway.Controller;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Controller.NotificationFeedController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Dashboard subscriptions that handle sensor device updates, removals,
 * characteristic changes and state changes.
 */
public class DashboardController extends BaseController {

    /**
     * These keys are static, so every instance shares them. Each one is both the topic passed to
     * subscribe and the key posted to the view model, which is how observers tell events apart.
     * subscribe reads the value at call time, so a key must be assigned before its set method
     * runs.
     */
    public static String onHotWaterStateChangedSubscriptionKey;
    public static String onTempSensorBBDeviceUpdatedSubscriptionKey;
    public static String onTemperatureSensorBBDeviceRemovedSubscriptionKey;
    public static String onTempSensorCharacteristicChangedSubscriptionKey;
    public static String onTempSensorStateChangedSubscriptionKey;
    public static String onHumiditySensorBBDeviceUpdatedSubscriptionKey;
    public static String onHumiditySensorBBDeviceRemovedSubscriptionKey;
    public static String onCOSensorBBDeviceUpdatedSubscriptionKey;
    public static String onCOSensorBBDeviceRemovedSubscriptionKey;
    public static String onCOSensorCharacteristicChangedSubscriptionKey;
    public static String onCOSensorStateChangedSubscriptionKey;
    public static String onSmokeSensorBBDeviceUpdatedSubscriptionKey;
    public static String onSmokeSensorBBDeviceRemovedSubscriptionKey;
    public static String onSmokeSensorCharacteristicChangedSubscriptionKey;
    public static String onSmokeSensorStateChangedSubscriptionKey;
    public static String onFloodSensorBBDeviceUpdatedSubscriptionKey;
    public static String onFloodSensorBBDeviceRemovedSubscriptionKey;
    public static String onFloodSensorCharacteristicChangedSubscriptionKey;
    public static String onFloodSensorStateChangedSubscriptionKey;
    public static String onDoorWindowSensorBBDeviceUpdatedSubscriptionKey;
    /**
     * Nothing here subscribes to this key. It is only posted as a second setData, after a sensor
     * key, when the feed check reports a change.
     */
    public static String onNotificationFeedChangedKey;

    /**
     * Every state event and most characteristic events hand this list to
     * NotificationFeedController. The boolean it returns decides whether
     * onNotificationFeedChangedKey is posted.
     */
    public List<NotificationFeed> mNotificationFeeds = new ArrayList<>();
    private DashboardViewModel dashboardViewModel = new DashboardViewModel();

    /**
     * Hot-water state handler. The payload is a JSON array [deviceId, state]; for example, [12, 1]
     * stores state 1 on device 12. Only indices 0 and 1 are read, so extra elements are ignored.
     */
    public void setOnHotWaterStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onHotWaterStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                try {
                    JSONArray notificationData = new JSONArray(response.toString());
                    // An array with fewer than two elements is dropped, and nothing is posted to
                    // the view model.
                    if (notificationData.length() >= 2) {
                        final int bbDeviceId = notificationData.getInt(0);
                        final int stateValue = notificationData.getInt(1);

                        // Ids of zero or below are skipped before any lookup.
                        if (bbDeviceId > 0) {
                            BBDevice bbDevice = BBDevice.getById(bbDeviceId);
                            // An event is dropped silently, with no view-model update, if it comes
                            // from a gateway other than the current one or names a device that is
                            // not stored locally.
                            if (null != bbDevice && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.state = stateValue;
                                // The state is saved before setData, so observers reacting to the
                                // post read the new state.
                                bbDevice.saveToDB();

                                if (dashboardViewModel != null) {
                                    dashboardViewModel.setData(onHotWaterStateChangedSubscriptionKey, CallStatus.Success);
                                    NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                                    // The feed check runs after the sensor key is posted, so
                                    // observers always see the sensor update before any feed
                                    // update.
                                    boolean propertyChanged = notificationFeedController.checkNotificationHeatingState(mNotificationFeeds, onHotWaterStateChangedSubscriptionKey);
                                    if (propertyChanged){
                                        dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed payload, or an entry that cannot be read as an int, ends up
                    // here. The event is lost and nothing is posted.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parsing and filtering happen inside updateBBDevice. The view model is notified after it
     * returns, whatever the outcome of the update.
     */
    private void setOnTempSensorBBDeviceUpdatedSubscription() {
        BBApplication.dataProvider.subscribe(onTempSensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onTempSensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

    /**
     * The removal payload is [deviceId]; for example, [7] deletes device 7 when the event comes
     * from the current gateway.
     */
    private void setOnTempSensorBBDeviceRemovedSubscription() {
        BBApplication.dataProvider.subscribe(onTemperatureSensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                try {
                    final JSONArray jsArray = new JSONArray(response.toString());
                    if (jsArray.length() >= 1) {
                        // The id is read and the device deleted only for the current gateway and a
                        // positive id.
                        if (macId == BBApplication.get().getGatewayMacId()) {
                            final int bbDeviceId = jsArray.getInt(0);
                            if (bbDeviceId > 0) {
                                BBDevice.deleteBBDeviceById(bbDeviceId);
                            }
                        }
                        // Unlike the state handlers, this posts for any non-empty array, even when
                        // nothing was deleted because the gateway differed or the id was not
                        // positive.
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

    /**
     * Handler for temperature-sensor characteristic changes. Unlike the CO, smoke and flood
     * versions, it runs no notification-feed check. The callback may be null.
     */
    public void setTempSensorCharacteristicChangedSubscription(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onTempSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                // Characteristics are updated before anything is posted, so observers and the
                // callback read stored values.
                updateBBCharacteristics(macId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onTempSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                }
                // The callback receives the raw response after the view model has been notified.
                // It fires for every event, and does not depend on the view model being present.
                if (callback != null) {
                    callback.onSuccess(macId, response);
                }
            }
        });
    }

    /**
     * Temperature-sensor state handler. It follows the same rules as hot water: [deviceId, state],
     * a positive id, a known device, the current gateway only, save before post.
     */
    public void setOnTempSensorStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onTempSensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                try {
                    JSONArray notificationData = new JSONArray(response.toString());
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
                                    // The feed check gets this handler's own key, so the
                                    // controller can tell which sensor's state changed.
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

    /**
     * Humidity update. It posts after updateBBDevice returns, with no filtering in this method.
     */
    private void setOnHumiditySensorBBDeviceUpdatedSubscription() {
        BBApplication.dataProvider.subscribe(onHumiditySensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onHumiditySensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

    /**
     * Humidity removal. It posts for any non-empty payload, even when nothing was deleted.
     */
    private void setOnHumiditySensorBBDeviceRemovedSubscription() {
        BBApplication.dataProvider.subscribe(onHumiditySensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                try {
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

    /**
     * CO update. It posts after updateBBDevice returns, with no filtering in this method.
     */
    private void setOnCOSensorBBDeviceUpdatedSubscription() {
        BBApplication.dataProvider.subscribe(onCOSensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onCOSensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }

            }
        });
    }

    /**
     * CO removal. It posts for any non-empty payload, even when nothing was deleted.
     */
    private void setOnCOSensorBBDeviceRemovedSubscription() {
        BBApplication.dataProvider.subscribe(onCOSensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                try {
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

    /**
     * CO characteristic handler. The order is: update characteristics, post the sensor key, run
     * the feed check, then call the optional callback with the raw response.
     */
    public void setCOSensorCharacteristicChangedSubscription(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onCOSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                updateBBCharacteristics(macId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onCOSensorCharacteristicChangedSubscriptionKey, CallStatus.Success);
                    NotificationFeedController notificationFeedController = NotificationFeedController.getInstance(mContext, mSessionExpireCallback);
                    // Any feed change is reported under onNotificationFeedChangedKey, after the
                    // sensor key.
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

    /**
     * CO state handler. It expects [deviceId, state]; anything short, a non-positive id, an
     * unknown device or another gateway means nothing is saved or posted.
     */
    public void setOnCOSensorStateChangedSubscription() {
        BBApplication.dataProvider.subscribe(onCOSensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                try {
                    JSONArray notificationData = new JSONArray(response.toString());
                    if (notificationData.length() >= 2) {
                        final int bbDeviceId = notificationData.getInt(0);
                        final int stateValue = notificationData.getInt(1);
                        if (bbDeviceId > 0) {
                            final BBDevice bbDevice = BBDevice.getById(bbDeviceId);

                            if (null != bbDevice && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.state = stateValue;
                                // The state is saved before posting so observers read the stored
                                // value.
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

    /**
     * Smoke update. It posts after updateBBDevice returns, with no filtering in this method.
     */
    private void setOnSmokeSensorBBDeviceUpdatedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onSmokeSensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onSmokeSensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

    /**
     * Smoke removal. It posts for any non-empty payload, even when nothing was deleted.
     */
    private void setOnSmokeSensorBBDeviceRemovedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onSmokeSensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                try {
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

    /**
     * Smoke characteristic handler. It has the same order as CO: update, post, feed check, then
     * callback. The callback may be null.
     */
    public void setOnSmokeSensorCharacteristicChangedSubscriptionKey(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onSmokeSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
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

    /**
     * Smoke state handler, with the same rules as the other state handlers.
     */
    public void setOnSmokeSensorStateChangedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onSmokeSensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                try {
                    final JSONArray notificationData = new JSONArray(response.toString());
                    if (notificationData.length() >= 2) {
                        final int bbDeviceId = notificationData.getInt(0);
                        final int stateValue = notificationData.getInt(1);

                        if (bbDeviceId > 0) {
                            final BBDevice bbDevice = BBDevice.getById(bbDeviceId);
                            if (null != bbDevice && gatewayMacId == BBApplication.get().getGatewayMacId()) {

                                // The state value is stored as received; no range is checked here.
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

    /**
     * Flood update. It posts after updateBBDevice returns, with no filtering in this method.
     */
    private void setOnFloodSensorBBDeviceUpdatedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onFloodSensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onFloodSensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }

    /**
     * Flood removal. It posts for any non-empty payload, even when nothing was deleted.
     */
    private void setOnFloodSensorBBDeviceRemovedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onFloodSensorBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                try {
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

    /**
     * Flood characteristic handler. It has the same order as CO: update, post, feed check, then
     * callback. The callback may be null.
     */
    public void setOnFloodSensorCharacteristicChangedSubscriptionKey(final ICallback callback) {
        BBApplication.dataProvider.subscribe(onFloodSensorCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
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

    /**
     * Flood state handler, with the same rules as the other state handlers.
     */
    public void setOnFloodSensorStateChangedSubscriptionKey() {
        BBApplication.dataProvider.subscribe(onFloodSensorStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                try {
                    final JSONArray notificationData = new JSONArray(response.toString());
                    if (notificationData.length() >= 2) {
                        final int bbDeviceId = notificationData.getInt(0);
                        final int stateValue = notificationData.getInt(1);

                        if (bbDeviceId > 0) {
                            final BBDevice bbDevice = BBDevice.getById(bbDeviceId);
                            if (null != bbDevice && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.state = stateValue;
                                // The state is saved before posting so observers read the stored
                                // value.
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

    /**
     * Door/window update. It posts after updateBBDevice returns. No removal, characteristic or
     * state handler is set up for this sensor type here.
     */
    private void setOnDoorWindowSensorBBDeviceUpdatedSubscription() {
        BBApplication.dataProvider.subscribe(onDoorWindowSensorBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long gatewayMacId, final Object response) {
                updateBBDevice(gatewayMacId, response);
                if (dashboardViewModel != null){
                    dashboardViewModel.setData(onDoorWindowSensorBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
                }
            }
        });
    }
}
