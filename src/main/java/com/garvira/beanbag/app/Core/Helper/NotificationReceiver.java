/*
 * Routes local broadcasts from the client SDK to the listeners the app has registered. The
 * constructor registers with the SDK right away, so events can arrive from then until
 * unregisterReceiver is called. onReceive picks a path by intent action. Gateway data goes to the
 * callback stored under its data key, but only when its MAC id matches the current gateway.
 * Session status goes to the one session subscriber, WebSocket state to each subscriber by request
 * id, and remote status updates a shared flag and calls one handler. An app-update action posts a
 * system notification.
 */
package com.garvira.beanbag.app.Core.Helper;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.Cons;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionState;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.ClientSDKController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = NotificationReceiver.class.getSimpleName();

    /**
     * Holds at most one callback per data key, because setCallBack removes any earlier entry
     * before putting the new one.
     */
    private HashMap<String, IGatewayNotificationCallback> requestMap = new HashMap<>();
    /**
     * Holds at most one callback, because subscribeForSessionExpire clears the list before adding.
     */
    private ArrayList<ISessionErrorNotificationCallback> subscriberForSessionExpire = new ArrayList<>();
    /**
     * Keyed by request id so several listeners can follow WebSocket state at once. Subscribing
     * again with the same id replaces the earlier callback.
     */
    private ConcurrentHashMap<Integer, IWebSocketStatusChangeNotificationCallback> subscriberForWebSocket = new ConcurrentHashMap<>();

    private RemoteConnectionStatusChangeHandler remoteConnectionStatusChangeHandler = null;
    private Context mContext;

    /**
     * Creates the receiver and registers it for gateway events.
     */
    public NotificationReceiver(Context context) {
        this.mContext = context;
        // Broadcasts can reach this instance before any callback is set. They are then dropped,
        // because the maps and the list are still empty.
        registerReceiver();
    }

    /**
     * Used by Activities interested in remote connection status change events
     */
    public void setRemoteConnectionStatusChangeHandler(RemoteConnectionStatusChangeHandler remoteConnectionStatusChangeHandler) {
        this.remoteConnectionStatusChangeHandler = remoteConnectionStatusChangeHandler;
    }

    /**
     * Used By the activity to get the Session Expire Event
     */
    public void subscribeForSessionExpire(ISessionErrorNotificationCallback iSessionErrorNotificationCallback) {
        // Clearing first keeps a single subscriber, so passing null works as an unsubscribe.
        this.subscriberForSessionExpire.clear();

        if (iSessionErrorNotificationCallback != null) {
            this.subscriberForSessionExpire.add(iSessionErrorNotificationCallback);
        }

    }

    /**
     * used by the activity to Unsubscribe from the Session Expire Event
     */
    public void unSubscribeForSessionExpire() {
        this.subscriberForSessionExpire.clear();
    }

    /**
     * Used by the activity to Subscribe for receiving the Websocket Events
     */
    public void subscribeForWebSocket(int requestId, IWebSocketStatusChangeNotificationCallback iWebSocketStatusChangeNotificationCallback) {
        this.unSubscribeForWebSocket(requestId);
        this.subscriberForWebSocket.put(requestId, iWebSocketStatusChangeNotificationCallback);
    }

    /**
     * used by the activity to Unsubscribe from the Websocket Events
     *
     * @return true if a subscription for the given id was removed
     */
    public boolean unSubscribeForWebSocket(int requestId) {
        // Returns false for an unknown id, so callers can tell whether anything was removed.
        if (this.subscriberForWebSocket.containsKey(requestId)) {
            this.subscriberForWebSocket.remove(requestId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used by the activity to unsubscribe all requests
     */
    public void unSubscribeForWebSocket() {
        this.subscriberForWebSocket.clear();
    }


    /**
     * Registers a callback for gateway notifications with the given key.
     */
    public void setCallBack(String sKey, IGatewayNotificationCallback gatewayNotifyCallback) {
        removeCallBack(sKey);
        requestMap.put(sKey, gatewayNotifyCallback);
    }

    /**
     * Removes the callback registered with the given key.
     */
    public void removeCallBack(String sKey) {
        if (requestMap.containsKey(sKey)) {
            requestMap.remove(sKey);
        }
    }

    /**
     * Removes all registered callbacks.
     */
    public void removeAllCallBacks() {
        requestMap.clear();
    }


    @Override
    public void onReceive(Context context, Intent intent) {


        String action = intent.getAction();
        if (action.equals(Cons.BB_BROADCAST_ACTION_SEND_RECEIVE_GATEWAY_NOTIFICATION) || action.equals(Cons.BB_BROADCAST_ACTION_GOOGLE_PUSH_NOTIFICATION)) {
            try {
                // Long.MIN_VALUE is used when the extra is absent, so a missing MAC id fails the
                // gateway check below.
                long gatewayDataMacId = intent.getLongExtra(Cons.KEY_GATEWAY_DATA_MACID, Long.MIN_VALUE);
                String sDataKey = intent.getStringExtra(Cons.KEY_GATEWAY_DATA_KEY);

                // Data for another gateway, or under a key with no callback, is dropped without
                // any log.
                if (requestMap.containsKey(sDataKey) && (gatewayDataMacId == BBApplication.get().getGatewayMacId())) {
                    // The payload must be a JSON array string. A malformed one throws
                    // JSONException, which is caught below and only logged, so the callback is not
                    // called.
                    requestMap.get(sDataKey).onReceive(gatewayDataMacId, new JSONArray(intent.getStringExtra(Cons.KEY_GATEWAY_DATA)));
                }

            } catch (JSONException e) {
                BBLogger.error(LOG_TAG, "Notification parsing error", e);
            }

        } else if (action.equals(Cons.BB_BROADCAST_ACTION_SESSION_STATUS_NOTIFICATION)) {

            for (ISessionErrorNotificationCallback iSessionErrorNotificationCallback : subscriberForSessionExpire) {
                // The status from the intent is passed on unchanged. The fallback value is used
                // only when the extra is missing.
                iSessionErrorNotificationCallback.onSessionError(intent.getIntExtra(Cons.KEY_SESSION_STATUS, 856));
            }

        } else if (action.equals(Cons.BB_BROADCAST_ACTION_WEBSOCKET_STATE_CHANGE_NOTIFICATION)) {

            BBLogger.debug(LOG_TAG, "Websocket change event received in app notification receiver...");
            // The values view of a ConcurrentHashMap can be iterated while subscribers change. The
            // containsValue check skips a callback that was removed after iteration began.
            for (IWebSocketStatusChangeNotificationCallback iWebSocketStatusChangeNotificationCallback : subscriberForWebSocket.values()) {
                if (subscriberForWebSocket.containsValue(iWebSocketStatusChangeNotificationCallback)) {
                    // Both extras are enum ordinals, and 0, meaning the first constant, is the
                    // default. For example, type 1 and state 2 select values()[1] and values()[2].
                    iWebSocketStatusChangeNotificationCallback.onSuccess(WebSocketConnectionType.values()[intent.getIntExtra(Cons.KEY_WS_CONNECTION_TYPE, 0)], WebSocketConnectionState.values()[intent.getIntExtra(Cons.KEY_WS_CONNECTION_STATE, 0)]);
                }
            }

        } else if (action.equals(Cons.BB_BROADCAST_ACTION_GATEWAY_REMOTE_STATUS_CHANGE_NOTIFICATION)) {
            // The shared flag is written before the handler runs, so the handler can read the new
            // state from BBApplication.
            BBApplication.currentGatewayAccessibleRemotely = intent.getBooleanExtra(Cons.KEY_GW_REMOTE_CONNECTION_STATE, false);

            if (remoteConnectionStatusChangeHandler != null) {
                // Only one handler is kept. Setting another replaces it, and setting null turns
                // this call off.
                remoteConnectionStatusChangeHandler.onGatewayRemoteConnectionStatusChanged();
            }
        } else if (action.equals(Cons.BB_BROADCAST_ACTION_APP_UPDATE_NOTIFICATION)) {
            BBLogger.debug(LOG_TAG, "App version update notification received.");
            // With fixed id 1, each new update message replaces the one already shown instead of
            // adding another.
            showNotification(1, mContext.getString(R.string.app_update_available));
        }
    }


    public void registerReceiver() {
        ClientSDKController.registerLocalBroadcastForGatewayEvents(this);

    }

    /**
     * The constructor registered this instance, so this call is what stops further events.
     */
    public void unregisterReceiver() {
        ClientSDKController.unregisterLocalBroadcastGatewayEvents(this);
    }

    /**
     * Shows a notification with the given message.
     */
    public void showNotification(int notificationId, String sMessage) {
        // Uses the context given at construction, not the one passed to onReceive. setAutoCancel
        // dismisses the notification when it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(sMessage)
                .setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the id of a notification already shown replaces that notification.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

}
