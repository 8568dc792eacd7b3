/*
 * Wraps one ClientSDKController for gateway requests, connection setup and teardown, and routes
 * notification subscriptions to a NotificationReceiver built from the same context. Gateway
 * request failures arrive as JSON strings, and sendFailureMessage turns each into an error code, a
 * localized message from getGatewayErrorMessage and an attachment object for ICallback.onFailure.
 * initialiseConnections and tearDownConnections pair a web-socket status subscription, keyed by a
 * random int, with a TimerTask on one shared daemon Timer. Remote reachability lives in
 * BBApplication.currentGatewayAccessibleRemotely, which sendFailureMessage can clear, request
 * hands to the SDK, and the status checks read.
 */
package com.garvira.beanbag.app.Core.Helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.Cons;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionState;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.ClientSDKController;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IGatewayResponseCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link DataProvider} provides service to request, manipulate and parse {@link JSONObject}.
 * After modification and parsing, provider calls callbacks to notify its callers.
 * This class handles all the incoming and outgoing services calls to{@link com.garvira.beanbag.androidsdk.sdkcontroller.ClientSDKController}
 */
@SuppressWarnings("ALL")
public class DataProvider {
    private static final String LOG_TAG = "DataProvider";
    private NotificationReceiver notificationReceiver;
    private Context mContext = null;
    /**
     * The field is static, so each new DataProvider replaces the controller for every instance,
     * not just its own.
     */
    private static ClientSDKController sdkControler;//This is a service layer that handles all the connection stacks
    /**
     * Holds only the latest connect timeout; a newer initialiseConnections call overwrites the
     * reference, and resetConnectionTimers can cancel only the task stored here.
     */
    private TimerTask connectionTimedout;//used handle timeout when connecting service is initialised
    private TimerTask dropConnectionTimedout;//used handle timeout when disconnection is initialised
    /**
     * A daemon timer, so pending timeouts do not keep the process alive; schedule throws
     * IllegalStateException once the timer is cancelled, which both schedule calls catch.
     */
    private final Timer connectionTimer = new Timer(true);//runs the connect and disconnect timeouts

    /**
     * The context is kept for string resources used in error and status messages.
     */
    public DataProvider(Context context) {
        mContext = context;
        sdkControler = new ClientSDKController();
        notificationReceiver = new NotificationReceiver(context);
    }

    public void isAppUpdateAvailableOnPlayStore(final IActionCallback actionCallback) {
        sdkControler.isAppUpdateAvailableOnPlayStore(actionCallback);
    }

    public void isAppVersionNotSupported(final IActionCallback actionCallback) {
        sdkControler.isAppVersionNotSupported(actionCallback);
    }


    /**
     * Clears the status-change handler, all keyed gateway callbacks, the session-expiry
     * subscription and the web-socket subscriptions (through the no-argument overload).
     */
    public void removeAllNotificationSubscriptions() {
        setRemoteConnectionStatusChangeHandler(null);
        notificationReceiver.removeAllCallBacks();
        unsubscribeForSessionExpire();
        notificationReceiver.unSubscribeForWebSocket();
    }

    public void setRemoteConnectionStatusChangeHandler(RemoteConnectionStatusChangeHandler remoteConnectionStatusChangeHandler) {
        notificationReceiver.setRemoteConnectionStatusChangeHandler(remoteConnectionStatusChangeHandler);
    }

    /**
     * The key is what unSubscribe later uses to remove this callback.
     */
    public void subscribe(String key, IGatewayNotificationCallback evqRegister) {
        notificationReceiver.setCallBack(key, evqRegister);
    }

    public void unSubscribe(String key) {
        notificationReceiver.removeCallBack(key);
    }

    //SessionExpire Notification related
    public void subscribeForSessionExpire(final ISessionErrorNotificationCallback evqRegister) {
        notificationReceiver.subscribeForSessionExpire(evqRegister);
    }

    public void unsubscribeForSessionExpire() {
        notificationReceiver.unSubscribeForSessionExpire();
    }


    //WebSocket Status related
    public void subscribeForWebSocket(int id, final IWebSocketStatusChangeNotificationCallback evqRegister) {
        notificationReceiver.subscribeForWebSocket(id, evqRegister);
    }

    /**
     * initialiseConnections relies on this result in its timeout task to decide whether the status
     * listener has already handled the request.
     */
    public boolean unSubscribeForWebSocket(int id) {
        return notificationReceiver.unSubscribeForWebSocket(id);
    }

    /**
     * Unlike request, this always passes true as the last SDK argument, whatever
     * currentGatewayAccessibleRemotely holds; success passes through unchanged and failures go
     * through sendFailureMessage.
     */
    public void requestGeoFencing(ServiceHeaderDTO serviceHeader, Object[] data, final ICallback commandCallback) {
        sdkControler.request(serviceHeader, data, new IGatewayResponseCallback() {

            @Override
            public void onSuccess(long requestId, Object responseObject) {
                commandCallback.onSuccess(requestId, responseObject);

            }

            @Override
            public void onFailure(long requestId, String errorResponse) {
                sendFailureMessage(errorResponse, commandCallback, requestId);

            }
        }, true);
    }

    /**
     * An empty or null response, or one missing D, ES, EC or EA, is reported to commandCallback
     * with error code -1 and the unknown-error message.
     */
    private void sendFailureMessage(String errorResponse, ICallback commandCallback, long requestId) {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(errorResponse)) {
            commandCallback.onFailure(requestId, -1, mContext.getString(R.string.ERROR_GW_UNKNOWN_WITHOUT_CODE), new JSONObject());
            return;
        }
        JSONObject commandResponse;
        try {
            commandResponse = new JSONObject(errorResponse);
            // getJSONObject and getInt throw JSONException when a key is absent or of the wrong
            // type, which ends in the catch below. Example: {"D":{"ES":5,"EC":7,"EA":{}}} gives
            // errorCode 7 and the message for ERROR_5_7.
            JSONObject commandData = commandResponse.getJSONObject("D");
            int errorSource = commandData.getInt("ES");
            int errorCode = commandData.getInt("EC");
            // Example: ES 203 and EC 2 clear the remote flag, broadcast it, and change the code to
            // 20003 while errorSource stays 203, so without an ERROR_203_20003 resource the
            // comms-failure string is used.
            if ((errorSource + "_" + errorCode).equals("203_2")) {// Mark the gateway as not remotely accessible and report a comms error.

                sendGatewayRemoteStatusEventToApp(false);
                errorCode = 20003;

            }

            // EA is read after the 203_2 branch, so if EA is missing the broadcast has already
            // gone out and the caller still gets the -1 generic failure.
            JSONObject errorAttachDetails = commandData.getJSONObject("EA");
            String commandErrorMessage = "";
            // Getting error message from resource.
            try {
                // If the lookup throws ArrayIndexOutOfBoundsException, the message stays "" and
                // the failure is still reported with the parsed code.
                commandErrorMessage = getGatewayErrorMessage(
                        errorSource, errorCode);
            } catch (ArrayIndexOutOfBoundsException e) {


            }
            commandCallback.onFailure(requestId, errorCode, commandErrorMessage, errorAttachDetails);
        } catch (JSONException e) {
            e.printStackTrace();
            commandCallback.onFailure(requestId, -1, mContext.getString(R.string.ERROR_GW_UNKNOWN_WITHOUT_CODE), new JSONObject());
        }

    }

    /**
     * The last argument is the current remote-accessibility flag, so a failure that cleared it
     * changes how later requests are sent.
     */
    public void request(ServiceHeaderDTO serviceHeader, Object[] data, final ICallback commandCallback) {
        sdkControler.request(serviceHeader, data, new IGatewayResponseCallback() {

            @Override
            public void onSuccess(long requestId, Object responseObject) {
                commandCallback.onSuccess(requestId, responseObject);
            }

            @Override
            public void onFailure(long requestId, String errorResponse) {

                sendFailureMessage(errorResponse, commandCallback, requestId);

            }


        }, BBApplication.currentGatewayAccessibleRemotely);
    }


    /**
     * This method send the beanbag cloud state to app.
     *
     * @param remote is a boolean informs the state of remote connection.
     */
    public void sendGatewayRemoteStatusEventToApp(boolean remote) {
        // The flag is written before the broadcast, so receivers reading it see the new value; the
        // broadcast uses ApplicationContext rather than mContext.
        BBApplication.currentGatewayAccessibleRemotely = remote;
        Intent in = new Intent(Cons.BB_BROADCAST_ACTION_GATEWAY_REMOTE_STATUS_CHANGE_NOTIFICATION);
        in.putExtra(Cons.KEY_GW_REMOTE_CONNECTION_STATE, remote);
        LocalBroadcastManager.getInstance(ApplicationContext.getContext()).sendBroadcast(in);


    }

    //region Initialise Connections calls
    public <T1, T2> void request(final String Url, T1 dataDTO,
                                 Class<T2> classType, APIRequestType requestType, final IServiceCallback serviceCallback) {
        // Generic REST call handed straight to the SDK; results reach serviceCallback without
        // passing through sendFailureMessage.
        sdkControler.request(Url, dataDTO, classType, requestType, serviceCallback);


    }

    /**
     * Method used to initialise expected connections {@link com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType}.
     *
     * @param connection      Websocket types is passes as {@link com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType}.
     * @param serviceCallback  Callbacks notify callers.
     * @return Returns a random number as request identifier.
     */
    public int initialiseConnections(final WebSocketConnectionType connection, final IServiceCallback serviceCallback) {
        // When already connected, success is reported synchronously and Integer.MIN_VALUE is
        // returned in place of a key, with no timer or subscription created.
        if (isConnectedToGateway(connection)) {
            BBLogger.trace(LOG_TAG, "initialising connections success, as already connected (" + connection.toString() + ")");
            if (serviceCallback != null) {
                serviceCallback.onSuccess(null);
            }
            return Integer.MIN_VALUE;
        }

        BBLogger.trace(LOG_TAG, "initialising connections for " + connection.toString());
        // Only one connect or teardown timeout is tracked. A pending teardown timeout is cancelled;
        // an earlier connect timeout keeps running so its request still gets its report.
        if (dropConnectionTimedout != null) {
            dropConnectionTimedout.cancel();
            dropConnectionTimedout = null;
        }
        // The same key ties the timeout task and the status listener together, and the caller can
        // pass it to abortConnectionRequest.
        final int key = StringUtility.getRandomKey();
        // With a null callback no timer or listener is set up; the SDK is still asked to connect
        // and the returned key has nothing subscribed under it.
        if (serviceCallback != null) {
            /**
             * This inner class is used to handle the connection initialising when timeout occurs.
             * If connection does not happen within 60 seconds,it sends timed out response.
             */
            connectionTimedout = new TimerTask() {
                @Override
                public void run() {
                    BBLogger.trace(LOG_TAG, "initialising connections timed out for " + connection.toString());
                    // The timeout reports only when unSubscribeForWebSocket(key) returns true, so
                    // after the listener or abortConnectionRequest has removed the key nothing is
                    // reported; otherwise it checks the connection once more and reports success,
                    // or onFailure(-1, "").
                    if (unSubscribeForWebSocket(key)) {
                        if (isConnectedToGateway(connection)) {

                            BBLogger.trace(LOG_TAG, "initialising connections success for " + connection.toString());
                            if (serviceCallback != null) {
                                serviceCallback.onSuccess(null);
                            }

                        } else {

                            BBLogger.trace(LOG_TAG, "initialising connections failed for " + connection.toString());
                            if (serviceCallback != null) {
                                serviceCallback.onFailure(-1, "");
                            }
                        }
                    }
                }
            };
            try {
                // The 60000 ms (60 s) timeout runs on the shared timer.
                connectionTimer.schedule(connectionTimedout, 60000);
            } catch (IllegalStateException ise) {
                BBLogger.debug(LOG_TAG, "Error in scheduling timer");
            }
            // The listener runs on any status change but reports only when
            // isConnectedToGateway(connection) is true, ignoring the type and state it receives.
            subscribeForWebSocket(key, new IWebSocketStatusChangeNotificationCallback() {

                @Override
                public void onSuccess(WebSocketConnectionType type, WebSocketConnectionState connectionState) {
                    if (isConnectedToGateway(connection)) {
                        unSubscribeForWebSocket(key);
                        // resetConnectionTimers cancels both the connect and the teardown timeout,
                        // including ones that belong to another pending request.
                        resetConnectionTimers();
                        BBLogger.trace(LOG_TAG, "initialising connections success for " + connection.toString());
                        if (serviceCallback != null) {
                            serviceCallback.onSuccess(null);
                        }
                    }
                }


            });
        }
        // The subscription is registered before this call, so a status change raised while
        // connecting reaches the listener.
        sdkControler.initialiseConnections();
        return key;

    }

    public void clearTokenData() {
        sdkControler.clearTokenData();

    }

    //endregion
    public int tearDownConnections(final WebSocketConnectionType websocketConnectionType, final IActionCallback actionCallback) {
        // Only Local and Remote get the already-disconnected shortcut, returning
        // Integer.MIN_VALUE; every other type goes straight to teardown.
        switch (websocketConnectionType) {
            case Local:
            case Remote:
                if (!isConnectedToGateway(websocketConnectionType)) {

                    BBLogger.trace(LOG_TAG, "terminating connections success, as already disconnected");
                    if (actionCallback != null) {
                        actionCallback.onSuccess(null);
                    }
                    return Integer.MIN_VALUE;
                }
                break;
        }

        BBLogger.trace(LOG_TAG, "terminating connections");
        // Cancels any pending connect timeout, so a connect request still waiting on it gets no
        // timeout report.
        resetConnectionTimers();
        final int key = StringUtility.getRandomKey();
        if (actionCallback != null) {
            switch (websocketConnectionType) {
                // For Any, Both and None no listener or timer is set up, so this method never
                // calls actionCallback for them.
                case Any:
                case Both:
                case None:
                    break;
                default:
                    /**
                     * This inner class is used to handle the disconnection initialising.
                     * If disconnection does not happen within 10 seconds, it reports success anyway.
                     */

                    dropConnectionTimedout = new TimerTask() {
                        @Override
                        public void run() {
                            BBLogger.trace(LOG_TAG, "terminating connections timed out");
                            unSubscribeForWebSocket(key);
                            actionCallback.onSuccess(null);
                        }
                    };
                    try {
                        connectionTimer.schedule(dropConnectionTimedout, 10000);
                    } catch (IllegalStateException ise) {
                        BBLogger.debug(LOG_TAG, "Error in scheduling timer");
                    }
                    subscribeForWebSocket(key, new IWebSocketStatusChangeNotificationCallback() {

                        @Override
                        public void onSuccess(WebSocketConnectionType type, WebSocketConnectionState connectionState) {
                            // Only the exact type being torn down, reaching NotConnected,
                            // completes the request; other changes leave the listener in place.
                            if (type == websocketConnectionType && connectionState == WebSocketConnectionState.NotConnected) {
                                unSubscribeForWebSocket(key);
                                resetConnectionTimers();
                                BBLogger.trace(LOG_TAG, "terminating connections success");
                                actionCallback.onSuccess(null);
                            }
                        }

                    });
                    break;
            }
        }
        sdkControler.tearDownConnections(websocketConnectionType, true);
        return key;
    }

    /**
     * Only the listener is removed; a pending timeout task stays scheduled, and a connect timeout
     * then skips its report because its key is no longer subscribed.
     */
    public void abortConnectionRequest(int key) {
        unSubscribeForWebSocket(key);
    }

    /**
     * Cancelling stops a pending run, and nulling the fields lets later calls skip tasks already
     * handled.
     */
    public void resetConnectionTimers() {
        if (connectionTimedout != null) {
            connectionTimedout.cancel();
            connectionTimedout = null;
        }


        if (dropConnectionTimedout != null) {
            dropConnectionTimedout.cancel();
            dropConnectionTimedout = null;
        }


    }

    public boolean isConnectedToGateway(WebSocketConnectionType connection) {
        boolean isConnected = sdkControler.isConnectedToGateway(connection);
        return isConnected;

    }

    /**
     * To check can communicate with the BEANBAG gateway.
     *
     * @return true if the gateway is reachable locally, or remotely and accessible.
     */
    public boolean canCommunicateWithGateway() {
        // A MAC id of zero or below means no gateway is known, so neither connection is checked.
        if (BBApplication.get().getGatewayMacId() <= 0) {
            BBLogger.debug(LOG_TAG, "Gateway mac id not available for connection check.");
            return false;

        }
        // first check local
        if (isConnectedToGateway(WebSocketConnectionType.Local))

            return true;
        else {
            // next check remote
            if (isConnectedToGateway(WebSocketConnectionType.Remote))
                return BBApplication.currentGatewayAccessibleRemotely;

            else {

                // With neither socket connected, the remote-accessibility flag is cleared.
                BBApplication.currentGatewayAccessibleRemotely = false;
                return false;

            }
        }
    }

    /**
     * Returns "" while the gateway can be reached; otherwise, for a known gateway with a positive
     * system time, a last-sync string in the gateway's time zone using the device's 12- or 24-hour
     * format.
     */
    public String getConnectionStatusMessage() {
        if (BBApplication.dataProvider.isConnectedToGateway
                (WebSocketConnectionType.Local))
            return "";

        if (BBApplication.dataProvider.isConnectedToGateway
                (WebSocketConnectionType.Remote))
            if (BBApplication.currentGatewayAccessibleRemotely)
                return "";

        // we are neither connected to local nor remote. 
        // try show last sync time 
        if (BBApplication.getCurrentGateway() != null) {

            // Long.MIN_VALUE is treated as 0, so an unset time yields "".
            long lastSyncTime = BBApplication.get().getSystemTime() != Long.MIN_VALUE ? BBApplication.get().getSystemTime() : 0;
            if (lastSyncTime > 0) {
                return mContext.getString(
                        R.string.LAST_SYNC_ON,
                        StringUtility
                                .getTimeWithTimeZone(
                                        mContext,
                                        BBApplication.currentGatewayTimeZone()
                                                .getID(), DateFormat
                                                .is24HourFormat(mContext) ? mContext
                                                .getString(R.string.LAST_SYNC_TIME_FORMAT_24hrs)
                                                : mContext
                                                .getString(R.string.LAST_SYNC_TIME_FORMAT)));
            } else
                return "";
        }
        return "";

    }

    public String getGatewayErrorMessage(int errorSource, int errorCode) {
        // Example: errorSource 5 and errorCode 7 look up the string resource named ERROR_5_7; the
        // switch below is used only when that lookup is empty.
        String strErrorCodeMapping = "ERROR_" + errorSource + "_" + errorCode;
        String errorMessage = StringUtility.getStringResourceByName(mContext, strErrorCodeMapping);
        if (TextUtils.isEmpty(errorMessage)) {
            switch (errorCode) {
                case 20001:
                case 20003:
                    errorMessage = mContext.getString(R.string.ERROR_GW_COMMS_FAILURE);
                    break;
                case -1:
                case 20002:
                case 20004:
                    errorMessage = mContext.getString(R.string.ERROR_GW_UNKNOWN_WITHOUT_CODE);
                    break;
                default:
                    errorMessage = mContext.getString(R.string.ERROR_GW_UNKNOWN_WITH_CODE, errorSource, errorCode);
                    break;
            }
        }
        return errorMessage;
    }
}
