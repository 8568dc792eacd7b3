/*
 * Manages an Android client's two WebSocket links to a gateway, plus Volley REST calls and
 * app-version checks. The local link is found by RxBonjour service discovery on Wi-Fi; the remote
 * link goes to a fixed cloud URL. createLocalConnection runs its guards, starts discovery and
 * registers a local broadcast receiver; the discovery callback broadcasts the found URI, and the
 * receiver starts ConnectLocalWebSocketAsync. createRemoteConnection runs similar guards and
 * starts ConnectWebSocketAsync directly. ConnectionCallBacks routes JSON-RPC replies to RequestMap
 * and notifications to app broadcasts, and its open and close handlers drive the reconnect timers
 * through shared flags and counters.
 */
package com.garvira.beanbag.androidsdk.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.Cons;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.common.Version;
import com.garvira.beanbag.androidsdk.common.WifiUtility;
import com.garvira.beanbag.androidsdk.connection.JsonRpc.ErrorJSONObject;
import com.garvira.beanbag.androidsdk.connection.JsonRpc.JsonResponse;
import com.garvira.beanbag.androidsdk.connection.JsonRpc.JsonRpc;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.connection.RestAPI.GsonRequest;

import com.garvira.beanbag.androidsdk.connection.RestAPI.RestClient;
import com.garvira.beanbag.androidsdk.connection.WebSocket.IConnectionCallBack;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionState;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebsocketConnection;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IGatewayResponseCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;
import de.tavendo.autobahn.WebSocketOptions;

import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

import rxbonjour.RxBonjour;
import rxbonjour.model.BonjourEvent;
import rxbonjour.model.BonjourService;

/**
 * Public create and tear-down methods and both reconnect schedulers are synchronized on this
 * object; timer tasks call back into them from their own Timer threads, and results reach the app
 * as LocalBroadcastManager intents rather than return values.
 */
public class CommProvider {
    /**
     * Shared JSON-RPC codec: sendMessage builds request strings with it, and onTextMessage parses
     * replies, errors and notifications with it.
     */
    private final JsonRpc mJsonRpc;

    /**
     * Passed unchanged to every WebsocketConnection.connect call, for both the local and the
     * remote link.
     */
    private Certificate[] mCertificateAuthority;

    /**
     * Created lazily by the connect tasks and reused while non-null; each tear-down nulls its own
     * one, and the availability checks treat null as not connected.
     */
    private WebsocketConnection mLocalConnection, mRemoteConnection;

    /**
     * Delay in milliseconds for scheduled reconnects; both schedulers refuse to schedule while it
     * is 0 or negative, so with the default of 0 no automatic reconnect happens until a caller
     * sets it.
     */
    public int WS_RECONNECT_INTERVAL = 0;

    /**
     * True from the start of an RxBonjour discovery until unsubscribeFromServiceDiscovery runs;
     * createLocalConnection and subscribeServiceDiscovery both bail out while it is set.
     */
    private boolean serviceDiscoveryInProgress = false;
    private Subscription nsdSubscription;
    /**
     * Set when a matching service yields a URI; if discovery stops while this is still false,
     * unsubscribeFromServiceDiscovery schedules a local reconnect.
     */
    private boolean serviceFoundAndResolved = false;
    /**
     * Stops discovery 20 seconds after it starts; the previous timer is cancelled and replaced on
     * each new discovery.
     */
    private Timer mDiscoveryTimer;
    /**
     * Wi-Fi network request callback from the latest local connect on API 24 and above, kept so
     * the next attempt can unregister it first.
     */
    private ConnectivityManager.NetworkCallback mLocalNetworkCallback;

    /**
     * URI of the discovered gateway; the socket callbacks also compare fromUri against it to tell
     * local events from remote ones.
     */
    private String mLocalConnectionUri;

    /**
     * Previous flags are set on open and required by the schedulers, so reconnects only follow a
     * link that once opened; ClosedForcefully is set by tear-down to stop pending discovery and
     * connect steps; AlreadyScheduled stops a second timer being scheduled while one is pending.
     */
    private boolean mPreviousLocalConnection = false, mLocalConnectionClosedForcefully = false,
            mLocalReconnectAlreadyScheduled = false;
    private boolean mPreviousRemoteConnection = false, mRemoteConnectionClosedForcefully = false,
            mRemoteReconnectAlreadyScheduled = false;
    /**
     * Reconnect attempts since the last successful open: each timer run adds one, onOpen or a
     * logged-out check resets it to 0, and a nonzero value makes the NotPossible handlers schedule
     * another try.
     */
    private int mCurrentLocalReconnectCount, mCurrentRemoteReconnectCount;
    /**
     * In-progress flags carry the time they were set; createLocalConnection and
     * createRemoteConnection treat a flag older than two minutes as stale and clear it.
     */
    private boolean localConnectionInProgress = false;
    private long localConnectionSetInProgressOn = 0;
    private boolean remoteConnectionInProgress = false;
    private long remoteConnectionSetInProgressOn = 0;
    /**
     * Receiver for the discovery broadcast; setServiceDiscoveryBroadcast unregisters any earlier
     * one before registering a new one.
     */
    private BroadcastReceiver mWiFiReceiver;

    private static final String LOG_TAG = CommProvider.class.getSimpleName();

    /**
     * JSON key holding the back-office error code in an HTTP 400 response body.
     */
    private static final String KEY_ERROR_CODE = "R";
    /**
     * SharedPreferences key for the epoch-millisecond time of the last successful store version
     * check.
     */
    private static final String PREF_LAST_PLAY_STORE_VERSION_CHECKED_ON = "last_play_store_ver_checked_on";

    private Gson gson;

    /**
     * Only stores the certificates and builds helpers; no connection starts until
     * createLocalConnection or createRemoteConnection is called.
     */
    public CommProvider(Certificate[] certificateAuthority) {
        mCertificateAuthority = certificateAuthority;
        mJsonRpc = new JsonRpc();
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    /**
     * Returns true if any network reported by getAllNetworkInfo is in CONNECTED state, without
     * testing real internet reachability; a null service or a null array gives false.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationContext
                .getContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Guards run in order: already connected, missing service name, not logged in, connect already
     * in progress, discovery running, no Wi-Fi. Each ends in an AlreadyConnected or NotConnected
     * broadcast, and only when all pass does discovery start along with the receiver that finishes
     * the connect.
     */
    public synchronized void createLocalConnection() {
        if (isLocalConnectionAvailable()) {
            // A link that is connected but flagged as forcefully closed is torn down and rebuilt;
            // the recursive call cannot loop, because tear-down nulls mLocalConnection and the
            // availability check then fails.
            if (mLocalConnectionClosedForcefully) {
                tearDownLocalConnection();
                createLocalConnection();
            } else {
                BBLogger.debug(LOG_TAG,
                        "Local connection already connected. Sending websocket change event to APP...");
                sendWebSocketConnectionEventToApp(
                        WebSocketConnectionType.Local,
                        WebSocketConnectionState.AlreadyConnected);
            }
            return;
        }

        if (TextUtils.isEmpty(ApplicationContext.get().getGatewayServiceName())) {
            BBLogger.debug(LOG_TAG, "Service name for local connection cannot be empty.");
            onLocalConnectionNotPossible();
            return;
        }

        // A missing JWT or session id ends any reconnect chain: the zero counter stops
        // onLocalConnectionNotPossible from rescheduling, and the cleared previous flag makes
        // scheduleLocalReconnect refuse as well.
        if ((TextUtils.isEmpty(ApplicationContext.get().getJWTToken()) || TextUtils
                .isEmpty(ApplicationContext.get().getSessionId()))) {
            BBLogger.debug(LOG_TAG, "Cannot connect to local connection, as user not logged in.");

            // Imp Note: This will reset local connection retry counter
            mPreviousLocalConnection = false;
            mCurrentLocalReconnectCount = 0;

            onLocalConnectionNotPossible();
            return;
        }

        if (localConnectionInProgress) {
            // Example: a flag set 90 seconds ago blocks this call; one set 150 seconds ago (past
            // the 120000 ms limit), or one with a zero timestamp, is cleared and the attempt goes
            // on.
            if (localConnectionSetInProgressOn > 0 && (System.currentTimeMillis() - localConnectionSetInProgressOn) < TimeUnit.MILLISECONDS
                    .convert(2, TimeUnit.MINUTES)) {
                BBLogger.debug(LOG_TAG, "Local connection already in progress.");
                onLocalConnectionNotPossible();
                return;
            } else {
                localConnectionInProgress = false;
                localConnectionSetInProgressOn = 0;
            }
        }

        if (serviceDiscoveryInProgress) {
            BBLogger.debug(LOG_TAG, "Service discovery already in progress");
            onLocalConnectionNotPossible();
            return;
        }

        if (!WifiUtility.isWifiAvailable(ApplicationContext.getContext())) {
            BBLogger.debug(LOG_TAG, "Wifi Not connected.");
            onLocalConnectionNotPossible();
            return;
        }

        // Start service discovery
        subscribeServiceDiscovery();

        // Registers the receiver that turns the discovery broadcast into a connect attempt;
        // subscribeServiceDiscovery itself only publishes the URI.
        setServiceDiscoveryBroadcast();
    }

    /**
     * Apart from logging the Wi-Fi IP, does nothing while discovery is already running. Otherwise
     * it drops any old subscription, arms the 20-second stop timer, resets the found and
     * forced-close flags, and subscribes to RxBonjour for _ws._tcp services.
     */
    public void subscribeServiceDiscovery() {
        // The Wi-Fi IP address is read only for the debug log.
        WifiManager wm = (WifiManager) ApplicationContext.mContext
                .getSystemService(ApplicationContext.mContext.WIFI_SERVICE);
        String ipAddress = Formatter
                .formatIpAddress(wm.getConnectionInfo().getIpAddress());
        BBLogger.debug(LOG_TAG, "IP address -- " + ipAddress);

        if (!serviceDiscoveryInProgress) {
            // Runs while serviceDiscoveryInProgress is false, so it only drops a leftover
            // subscription and cannot schedule a reconnect here.
            unsubscribeFromServiceDiscovery();

            try {

                // Schedule for stopping the service discovery after 20sec
                if (mDiscoveryTimer != null)
                    mDiscoveryTimer.cancel();
                // After 20000 ms discovery is stopped; if no matching service was resolved by
                // then, unsubscribeFromServiceDiscovery may schedule a local reconnect.
                mDiscoveryTimer = new Timer();
                mDiscoveryTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        unsubscribeFromServiceDiscovery();
                    }
                }, 20000);
            } catch (IllegalStateException e) {
                BBLogger.error(LOG_TAG, "Error in scheduling timer", e);
            }

            // Clears an earlier tear-down so that the check in the event callback does not abort
            // this fresh discovery.
            mLocalConnectionClosedForcefully = false;

            BBLogger.debug(LOG_TAG, "RxBonjour: Starting service discovery for "
                    + ApplicationContext.get().getGatewayServiceName());

            serviceDiscoveryInProgress = true;
            serviceFoundAndResolved = false;

            // Subscribe for service discovery
            nsdSubscription = RxBonjour
                    .newDiscovery(ApplicationContext.getContext(), "_ws._tcp")
                    .subscribe(new Action1<BonjourEvent>() {
                                   @Override
                                   public void call(final BonjourEvent bonjourEvent) {

                                       // A tear-down during discovery makes the next event stop
                                       // the subscription without using the service.
                                       if (mLocalConnectionClosedForcefully) {
                                           unsubscribeFromServiceDiscovery();
                                           return;
                                       }

                                       BonjourService service = bonjourEvent.getService();

                                       switch (bonjourEvent.getType()) {
                                           case ADDED:
                                               BBLogger.debug(
                                                       LOG_TAG, "RxBonjour: Service found: " + service.getName());

                                               // Only ADDED events count, and only for the
                                               // configured gateway service name with an IPv4 host;
                                               // other services are logged and ignored.
                                               if (ApplicationContext.get().getGatewayServiceName().equals(service.getName()) && service.getV4Host() != null) {
                                                   String bb_wss = service.getTxtRecord("bb_wss");
                                                   String protocol = "ws";

                                                   // A TXT record bb_wss equal to 1 (case ignored)
                                                   // selects wss; a missing record or any other value
                                                   // keeps ws.
                                                   if (!TextUtils.isEmpty(bb_wss) && bb_wss.equalsIgnoreCase("1"))
                                                       protocol = "wss";

                                                   serviceFoundAndResolved = true;
                                                   mLocalConnectionUri = protocol + "://"
                                                           + service.getV4Host().toString().replace("/", "") + ":" + service.getPort();

                                                   BBLogger.debug(LOG_TAG, "Local connection uri: " + mLocalConnectionUri);

                                                   // The URI is handed over by local broadcast rather
                                                   // than connected here; the receiver from
                                                   // setServiceDiscoveryBroadcast does the connect.
                                                   sendServiceDiscoveryEvent(true, mLocalConnectionUri);
                                               }
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A discovery error stops discovery; because nothing was
                                    // resolved, the unsubscribe may schedule a local reconnect.
                                    BBLogger.error(LOG_TAG, "RxBonjour: Error in service discovery", throwable);

                                    unsubscribeFromServiceDiscovery();
                                }
                            },
                            new Action0() {
                                @Override
                                public void call() {
                                }
                            }
                    );

            if (nsdSubscription != null)
                BBLogger.debug(LOG_TAG, "Service discovery subscription is not null");
            else
                BBLogger.debug(LOG_TAG, "Service discovery subscription is null");
        } else
            BBLogger.debug(LOG_TAG, "Service discovery already in progress");
    }

    /**
     * Keeps a single live receiver by unregistering the previous one before registering a new one
     * for the discovery action.
     */
    private void setServiceDiscoveryBroadcast() {

        if (mWiFiReceiver != null)
            LocalBroadcastManager
                    .getInstance(ApplicationContext.getContext()).unregisterReceiver(
                    mWiFiReceiver);

        mWiFiReceiver = new BroadcastReceiver() {
            // One-shot: on the first broadcast the receiver unregisters itself, stores the URI,
            // stops discovery and starts ConnectLocalWebSocketAsync on the thread pool. When the
            // broadcast came from the discovery callback, serviceFoundAndResolved is already true,
            // so stopping discovery schedules no reconnect.
            @Override
            public void onReceive(final Context context, Intent intent) {
                // unregister receiver
                LocalBroadcastManager
                        .getInstance(ApplicationContext.getContext()).unregisterReceiver(
                        mWiFiReceiver);

                BBLogger.debug(LOG_TAG, "service discovery broadcast");

                // The discovery status extra is not read; any broadcast on this action starts a
                // connect with whatever URI it carries.
                mLocalConnectionUri = intent.getStringExtra(Cons.KEY_LOCAL_CONNECTION_URI);

                unsubscribeFromServiceDiscovery();

                new ConnectLocalWebSocketAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };

        LocalBroadcastManager
                .getInstance(ApplicationContext.getContext()).registerReceiver(
                mWiFiReceiver,
                new IntentFilter(
                        Cons.BB_BROADCAST_ACTION_SERVICE_DISCOVERY_NOTIFICATION));
    }

    /**
     * Publishes the discovery status and URI on the discovery action that the receiver above
     * listens for.
     */
    private void sendServiceDiscoveryEvent(boolean serviceDiscovered, String serverUri) {
        Intent i = new Intent(
                Cons.BB_BROADCAST_ACTION_SERVICE_DISCOVERY_NOTIFICATION);
        i.putExtra(Cons.KEY_SERVICE_DISCOVERY_STATUS, serviceDiscovered);
        i.putExtra(Cons.KEY_LOCAL_CONNECTION_URI, serverUri);
        LocalBroadcastManager
                .getInstance(ApplicationContext.getContext()).sendBroadcast(i);
    }

    /**
     * Always reports NotConnected, then continues a reconnect chain only when this call came from
     * a scheduled retry (count above 0); a failed first manual attempt schedules nothing.
     */
    private void onLocalConnectionNotPossible() {
        // Sending websocket change event to APP
        BBLogger.debug(LOG_TAG, "Local connection creation is not possible. Sending websocket change event to APP...");
        sendWebSocketConnectionEventToApp(
                WebSocketConnectionType.Local,
                WebSocketConnectionState.NotConnected);

        if (mCurrentLocalReconnectCount > 0)
            scheduleLocalReconnect();
    }

    /**
     * A null subscription is only logged. A reconnect is scheduled only when discovery was
     * running, found nothing and was not stopped by a tear-down; the in-progress flag is cleared
     * last in every case.
     */
    private void unsubscribeFromServiceDiscovery() {
        BBLogger.debug(LOG_TAG, "Initiating unsubscribe from service discovery");

        if (nsdSubscription != null) {
            nsdSubscription.unsubscribe();
            nsdSubscription = null;

            BBLogger.debug(LOG_TAG, "Service discovery unsubscribed");
        } else
            BBLogger.debug(LOG_TAG, "Service discovery could not be unsubscribed, as subscription is null");

        if (serviceDiscoveryInProgress && !serviceFoundAndResolved && !mLocalConnectionClosedForcefully) {
            BBLogger.debug(LOG_TAG, "Scheduling reconnect");
            scheduleLocalReconnect();
        }

        serviceDiscoveryInProgress = false;
    }

    /**
     * Guards run in order: already connected, remote not allowed, Wi-Fi name matching BB_ plus the
     * gateway serial, connect in progress, not logged in, no connected network. Unlike the local
     * path there is no discovery step; the connect task starts directly.
     */
    public synchronized void createRemoteConnection() {
        if (isRemoteConnectionAvailable()) {
            BBLogger.debug(LOG_TAG, "Remote connection already connected. Sending websocket change event to APP...");
            sendWebSocketConnectionEventToApp(WebSocketConnectionType.Remote, WebSocketConnectionState.AlreadyConnected);
            return;
        }

        if (!ApplicationContext.get().getRemoteConnectionAllowed()) {
            BBLogger.debug(LOG_TAG, "Remote connection is not allowed.");
            onRemoteConnectionNotPossible();
            return;
        }

        String currWifiName = WifiUtility.getCurrentWiFiName(ApplicationContext.getContext());

        // Example: serial ABC123 with current Wi-Fi bb_abc123 matches once case is ignored, so no
        // remote link is tried; if either value is empty, the check is skipped.
        if (!TextUtils.isEmpty(ApplicationContext.get().getGatewaySerialNumber())
                && !TextUtils.isEmpty(currWifiName)) {
            if (("BB_" + ApplicationContext.get().getGatewaySerialNumber()).equalsIgnoreCase(currWifiName)) {
                onRemoteConnectionNotPossible();
                return;
            }
        }

        if (remoteConnectionInProgress) {
            if (remoteConnectionSetInProgressOn > 0 && (System.currentTimeMillis() - remoteConnectionSetInProgressOn) < TimeUnit.MILLISECONDS
                    .convert(2, TimeUnit.MINUTES)) {
                BBLogger.debug(LOG_TAG, "Remote connection already in progress.");
                onRemoteConnectionNotPossible();
                return;
            } else {
                remoteConnectionInProgress = false;
                remoteConnectionSetInProgressOn = 0;
            }
        }

        // As in the local path, clearing the previous flag and the counter ends any running
        // reconnect chain.
        if ((TextUtils.isEmpty(ApplicationContext.get().getJWTToken()) || TextUtils
                .isEmpty(ApplicationContext.get().getSessionId()))) {
            BBLogger.debug(LOG_TAG, "Cannot connect to remote connection, as user not logged in.");

            // Imp Note: This will reset remote connection retry counter
            mPreviousRemoteConnection = false;
            mCurrentRemoteReconnectCount = 0;

            onRemoteConnectionNotPossible();
            return;
        }

        if (!isConnectingToInternet()) {
            BBLogger.debug(LOG_TAG, "Internet Not connected.");
            onRemoteConnectionNotPossible();
            return;
        }

        // THREAD_POOL_EXECUTOR lets this task run alongside ConnectLocalWebSocketAsync instead of
        // queuing behind it on AsyncTask's default serial executor.
        new ConnectWebSocketAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Follows the same rule as the local handler: NotConnected is always broadcast, and a retry is
     * scheduled only while a reconnect chain is running.
     */
    private void onRemoteConnectionNotPossible() {
        BBLogger.debug(LOG_TAG,
                "Remote connection creation is not possible. Sending websocket change event to APP...");
        sendWebSocketConnectionEventToApp(
                WebSocketConnectionType.Remote,
                WebSocketConnectionState.NotConnected);

        if (mCurrentRemoteReconnectCount > 0)
            scheduleRemoteReconnect();
    }

    /**
     * Does nothing unless the link is connected. Clearing the previous flag makes
     * scheduleRemoteReconnect refuse further attempts until the next successful open.
     */
    public synchronized void tearDownRemoteConnection() {
        if (isRemoteConnectionAvailable()) {
            BBLogger.debug(LOG_TAG, "Closing remote connection");

            mRemoteConnection.disconnect();
            mPreviousRemoteConnection = false;
            mRemoteConnectionClosedForcefully = true;
            mRemoteConnection = null;
        }
    }

    /**
     * API to close the web socket
     */
    public synchronized void tearDownLocalConnection() {
        // When connected, it disconnects and nulls the socket; clearing mPreviousLocalConnection
        // blocks scheduled reconnects until the next successful open.
        if (isLocalConnectionAvailable()) {
            BBLogger.debug(LOG_TAG, "Closing local connection");

            mLocalConnection.disconnect();
            mPreviousLocalConnection = false;
            mLocalConnectionClosedForcefully = true;
            mLocalConnection = null;
        }

        // While a connect task or discovery is still running there is no connected socket to
        // close, so only the flag is set; ConnectLocalWebSocketAsync and the discovery callback
        // check it and stop.
        if (localConnectionInProgress)
            mLocalConnectionClosedForcefully = true;

        if (serviceDiscoveryInProgress) {
            unsubscribeFromServiceDiscovery();
            mLocalConnectionClosedForcefully = true;
        }
    }

    /**
     * Connected means non-null and reporting isConnected; the state is logged on every call,
     * including calls from onTextMessage and sendMessage.
     */
    public boolean isLocalConnectionAvailable() {
        if (mLocalConnection != null)
            BBLogger.debug(LOG_TAG, "Local connection status: " + mLocalConnection.isConnected());
        else
            BBLogger.debug(LOG_TAG, "Local connection is null");

        return mLocalConnection != null && mLocalConnection.isConnected();
    }

    /**
     * Applies the same test as the local check, without logging.
     */
    public boolean isRemoteConnectionAvailable() {
        return mRemoteConnection != null && mRemoteConnection.isConnected();
    }

    /**
     * API to schedule websocket reconnection after WS_RECONNECT_INTERVAL milliseconds
     */
    private synchronized boolean scheduleLocalReconnect() {

        // All three conditions must hold: the link opened before, an interval is set, and no timer
        // is pending. Example: with an interval of 5000, a CONNECTION_LOST close schedules one
        // retry in 5 s, and a second close before it fires returns false.
        boolean shouldReconnect = mPreviousLocalConnection && (WS_RECONNECT_INTERVAL > 0) &&
                !mLocalReconnectAlreadyScheduled;

        final int ms = WS_RECONNECT_INTERVAL;

        if (shouldReconnect) {
            try {
                BBLogger.debug(LOG_TAG, "Local WebSocket reconnection scheduled");

                // Each reconnect uses a new Timer, whose thread calls createLocalConnection. The
                // count increase lets a failed retry reschedule through
                // onLocalConnectionNotPossible, and the pending flag is cleared before the call so
                // that rescheduling is allowed.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        BBLogger.debug(LOG_TAG, "Local WebSocket reconnecting...");
                        mCurrentLocalReconnectCount += 1;
                        mLocalReconnectAlreadyScheduled = false;
                        createLocalConnection();
                    }
                }, ms);

                // Set only after schedule succeeds; if scheduling throws, the flag stays false and
                // a later call can try again.
                mLocalReconnectAlreadyScheduled = true;
            } catch (IllegalStateException e) {
                BBLogger.debug(LOG_TAG, "Error in scheduling timer");
            }
        }

        return shouldReconnect;
    }

    /**
     * API to schedule websocket reconnection after WS_RECONNECT_INTERVAL milliseconds
     */
    private synchronized boolean scheduleRemoteReconnect() {

        // Applies the local scheduler's rules to the remote flags and counter.
        boolean shouldReconnect = mPreviousRemoteConnection && (WS_RECONNECT_INTERVAL > 0) &&
                !mRemoteReconnectAlreadyScheduled;

        final int ms = WS_RECONNECT_INTERVAL;

        if (shouldReconnect) {
            BBLogger.debug(LOG_TAG, "Remote WebSocket reconnection scheduled");

            try {
                // The timer run raises the remote retry count and clears the pending flag before
                // calling createRemoteConnection, so a failed attempt can schedule the next one.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        BBLogger.debug(LOG_TAG, "Remote WebSocket reconnecting...");
                        mCurrentRemoteReconnectCount += 1;
                        mRemoteReconnectAlreadyScheduled = false;
                        createRemoteConnection();
                    }
                }, ms);

                mRemoteReconnectAlreadyScheduled = true;
            } catch (IllegalStateException e) {
                BBLogger.debug(LOG_TAG, "Error in scheduling timer");
            }
        }

        return shouldReconnect;
    }

    /**
     * Shared by both links; each callback finds its link by comparing fromUri with
     * mLocalConnectionUri, then with the remote URL, and falls back to None.
     */
    private class ConnectionCallBacks implements IConnectionCallBack {

        @Override
        public void onTextMessage(String fromUri, String payload) {

            WebSocketConnectionType connType = WebSocketConnectionType.None;
            if (fromUri.equals(mLocalConnectionUri))
                connType = WebSocketConnectionType.Local;
            else if (fromUri.equals(Cons.getRemoteConnectionUrl()))
                connType = WebSocketConnectionType.Remote;

            BBLogger.debug(LOG_TAG, "Payload from " + connType.toString()
                    + ":>" + payload);

            if (mJsonRpc != null && payload != null) {

                // A null parse result drops the payload without any app event.
                JsonResponse response = mJsonRpc.onResponseReceived(payload);
                if (response == null) {
                    return;
                }
                response.setDateTimeStamp();

                String requestId = response.getId();

                // A non-empty id marks a reply to a request that sendMessage registered in
                // RequestMap under the current gateway MAC id. A result counts as success;
                // otherwise mJsonRpc formats the error and it is passed on as a failure.
                if (requestId != null && !TextUtils.isEmpty(requestId)) {
                    // handle the response for that particular service header get from the request map

                    if (response.getResult() != null) {

                        RequestMap.handleRequest(
                                ApplicationContext.get().getGatewayMacId(), requestId,
                                true, response.getResult());
                    } else {

                        RequestMap.handleRequest(
                                ApplicationContext.get().getGatewayMacId(), requestId,
                                false, mJsonRpc.onErrorReceived(response.getError()));
                    }
                } else {

                    //handle the notification
                    payload = mJsonRpc.onNotificationReceived(payload);
                    // A notification carries a P array: element 0 holds SI, HI and GMI, and
                    // element 1 holds the event values. Example: SI 203 with HI 3 gives the key
                    // 203_3.
                    if (payload != null && !TextUtils.isEmpty(payload)) {
                        try {
                            JSONObject payLoadJsonObj = new JSONObject(payload);
                            if (payLoadJsonObj.has("P")) {
                                JSONArray pArray = payLoadJsonObj.getJSONArray("P");

                                JSONObject firstElement = pArray.getJSONObject(0);
                                String serviceIdAndHeaderId = firstElement.getString("SI") + "_" + firstElement.getString("HI");
                                long gwMacId = firstElement.getLong("GMI");

                                // Two keys become session status broadcasts whichever gateway sent
                                // them; the remaining keys apply only when GMI equals the current
                                // gateway MAC id.
                                if (serviceIdAndHeaderId.equals("203_3"))
                                    sendSessionStatusEventToApp(856);
                                else if (serviceIdAndHeaderId.equals("203_4"))
                                    sendSessionStatusEventToApp(813);
                                else if (ApplicationContext.get().getGatewayMacId() == gwMacId) {
                                    if (serviceIdAndHeaderId.equals("203_1"))
                                        sendGatewayRemoteStatusEventToApp(true);
                                    else if (serviceIdAndHeaderId.equals("203_2"))
                                        sendGatewayRemoteStatusEventToApp(false);
                                    else if (connType == WebSocketConnectionType.Local || !isLocalConnectionAvailable()) {
                                        // Reached only when the event came over the local link or
                                        // no local link is up, so while both links are connected
                                        // the remote copy of an event is dropped.
                                        JSONArray EAry = pArray.getJSONArray(1);
                                        sendEventToApp(gwMacId, serviceIdAndHeaderId, EAry);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Missing keys or a P array that is too short throw JSONException, and
                            // the notification is only logged.
                            BBLogger.error(LOG_TAG, "Error in sending event to app", e);
                        }
                    } else {
                        BBLogger.error(LOG_TAG, "Notification>Something went wrong");
                    }
                }
            } else {
                BBLogger.error(LOG_TAG, "irpc or payload null CommProvider class");
            }
        }

        @Override
        public void onError(String fromUri, Exception e) {

            // Clears any process-wide network binding left by the local connect on API 24 and
            // above, so later traffic uses the default network again; open and close do the same.
            if (Build.VERSION.SDK_INT >= 23) {
                ConnectivityManager manager = (ConnectivityManager) ApplicationContext
                        .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                manager.bindProcessToNetwork(null);
            }

            WebSocketConnectionType connType = WebSocketConnectionType.None;
            if (fromUri.equals(mLocalConnectionUri))
                connType = WebSocketConnectionType.Local;
            else if (fromUri.equals(Cons.getRemoteConnectionUrl()))
                connType = WebSocketConnectionType.Remote;

            BBLogger.debug(LOG_TAG, "Websocket error from " + connType.toString() +
                    "----" + e.getStackTrace() + "----" + e.getMessage());
        }

        @Override
        public void onOpen(String fromUri) {
            if (Build.VERSION.SDK_INT >= 23) {
                ConnectivityManager manager = (ConnectivityManager) ApplicationContext
                        .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                manager.bindProcessToNetwork(null);
            }

            WebSocketConnectionType connType = WebSocketConnectionType.None;
            if (fromUri.equals(mLocalConnectionUri)) {
                // A successful open allows future reconnects for this link and resets its retry
                // counter, which ends the current chain.
                mPreviousLocalConnection = true;

                mCurrentLocalReconnectCount = 0;

                connType = WebSocketConnectionType.Local;
            } else if (fromUri.equals(Cons.getRemoteConnectionUrl())) {
                mPreviousRemoteConnection = true;

                mCurrentRemoteReconnectCount = 0;

                connType = WebSocketConnectionType.Remote;
            }

            BBLogger.debug(LOG_TAG, "Websocket connection opened:>"
                    + connType.toString());

            // Sending websocket change event to APP
            BBLogger.debug(LOG_TAG,
                    "Sending websocket change event to APP...");
            // For a fromUri that matches neither link the type is None, and Connected is still
            // broadcast.
            sendWebSocketConnectionEventToApp(
                    connType,
                    WebSocketConnectionState.Connected);
        }

        @Override
        public void onClose(String fromUri,
                            WebSocketCloseNotification code,
                            String reason) {
            if (Build.VERSION.SDK_INT >= 23) {
                ConnectivityManager manager = (ConnectivityManager) ApplicationContext
                        .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                manager.bindProcessToNetwork(null);
            }

            WebSocketConnectionType connType = WebSocketConnectionType.None;
            if (fromUri.equals(mLocalConnectionUri)) {
                connType = WebSocketConnectionType.Local;

                // Only CANNOT_CONNECT and CONNECTION_LOST schedule a reconnect; NORMAL and other
                // codes do not.
                if (code == WebSocketCloseNotification.CANNOT_CONNECT
                        || code == WebSocketCloseNotification.CONNECTION_LOST)
                    scheduleLocalReconnect();
            } else if (fromUri.equals(Cons.getRemoteConnectionUrl())) {
                connType = WebSocketConnectionType.Remote;

                if (code == WebSocketCloseNotification.CANNOT_CONNECT
                        || code == WebSocketCloseNotification.CONNECTION_LOST)
                    scheduleRemoteReconnect();
            }

            String strMessage = "";
            switch (code) {
                case NORMAL:
                    break;
                case CONNECTION_LOST:
                case SERVER_ERROR:
                    // Close reasons containing 856 or 813 are sent on as session status, in the
                    // same way as the matching notifications and REST error codes.
                    if (reason.contains(Integer.toString(856))) {
                        sendSessionStatusEventToApp(856);
                    } else if (reason.contains(Integer.toString(813))) {
                        sendSessionStatusEventToApp(813);
                    } else if (reason.contains(Integer.toString(4000))) {

                    } else if (reason.contains(Integer.toString(4001))) {

                    }

                    strMessage = connType.toString() +
                            " Gateway connection lost. Reason: " + reason;
                    break;
                case RECONNECT:
                    strMessage = connType.toString() +
                            " Gateway connection lost, retrying...";
                    break;
                default:
                    strMessage = "Could not connect to " + connType.toString() + " gateway";
            }

            BBLogger.debug(LOG_TAG,
                    connType.toString() + " connection closed:>" + code + " === "
                            + reason);

            // Sending websocket change event to APP
            BBLogger.debug(LOG_TAG,
                    "Sending websocket change event to APP...");
            // NotConnected is broadcast for every close, whatever the code.
            sendWebSocketConnectionEventToApp(
                    connType,
                    WebSocketConnectionState.NotConnected);
        }
    }

    /**
     * The extra is true for notification key 203_1 and false for 203_2.
     */
    private void sendGatewayRemoteStatusEventToApp(boolean isRemote) {
        Intent i = new Intent(
                Cons.BB_BROADCAST_ACTION_GATEWAY_REMOTE_STATUS_CHANGE_NOTIFICATION);
        i.putExtra(Cons.KEY_GW_REMOTE_CONNECTION_STATE, isRemote);
        LocalBroadcastManager
                .getInstance(ApplicationContext.getContext()).sendBroadcast(i);
    }

    /**
     * Type and state travel as enum ordinals, so receivers decode them by position; reordering
     * either enum changes what existing receivers see.
     */
    private void sendWebSocketConnectionEventToApp(
            WebSocketConnectionType type, WebSocketConnectionState state) {
        Intent i = new Intent(
                Cons.BB_BROADCAST_ACTION_WEBSOCKET_STATE_CHANGE_NOTIFICATION);
        i.putExtra(Cons.KEY_WS_CONNECTION_TYPE, type.ordinal());
        i.putExtra(Cons.KEY_WS_CONNECTION_STATE, state.ordinal());
        LocalBroadcastManager
                .getInstance(ApplicationContext.getContext()).sendBroadcast(i);
    }

    /**
     * Status values come from notification keys, close reasons and REST error bodies.
     */
    private void sendSessionStatusEventToApp(int sessionStatus) {
        Intent i = new Intent(Cons.BB_BROADCAST_ACTION_SESSION_STATUS_NOTIFICATION);
        i.putExtra(Cons.KEY_SESSION_STATUS, sessionStatus);
        LocalBroadcastManager.getInstance(ApplicationContext.getContext()).sendBroadcast(i);
    }

    /**
     * Event values travel as the JSON array's string form, so the receiver has to parse them
     * again.
     */
    private void sendEventToApp(long gatewayMacId, String serviceIdAndHeaderId, JSONArray eventValues) {

        Intent i = new Intent(
                Cons.BB_BROADCAST_ACTION_SEND_RECEIVE_GATEWAY_NOTIFICATION);
        i.putExtra(Cons.KEY_GATEWAY_DATA_MACID, gatewayMacId);
        i.putExtra(Cons.KEY_GATEWAY_DATA_KEY, serviceIdAndHeaderId);
        i.putExtra(Cons.KEY_GATEWAY_DATA, eventValues.toString());

        LocalBroadcastManager
                .getInstance(ApplicationContext.getContext()).sendBroadcast(i);
    }

    /**
     * Message by using WebSocket
     *
     * @param serviceHeaderDTO
     * @param params
     * @param allowRemote
     */
    public void sendMessage(ServiceHeaderDTO serviceHeaderDTO,
                            Object[] params, IGatewayResponseCallback callback, boolean allowRemote) {

        // An empty code means success; any step below that sets a code makes the request fail
        // through RequestMap at the end.
        String errorCode = "";

        // Params are sent as [header, params], or as [header] alone when params is null.
        List<Object> obj = new ArrayList<>();
        obj.add(serviceHeaderDTO);
        if (params != null) {
            obj.add(params);
        }

        WebSocketConnectionType connection = WebSocketConnectionType.None;

        // The local link always wins when connected; the remote link is used only if the caller
        // allows it. With neither, the request is still registered under type None and then failed
        // with code 20003.
        if (isLocalConnectionAvailable())
            connection = WebSocketConnectionType.Local;
        else if (isRemoteConnectionAvailable() && allowRemote)
            connection = WebSocketConnectionType.Remote;

        // Registering before sending gives every outcome, whether a gateway reply or one of the
        // failures below, the same id to reach the caller's callback through RequestMap.
        String requestId = RequestMap.addRequest(
                ApplicationContext.get().getGatewayMacId(), serviceHeaderDTO,
                connection, callback);

        String requestString = null;
        try {
            if (mJsonRpc != null) {
                requestString = mJsonRpc.createRequest("Request", requestId, obj);
                BBLogger.debug(LOG_TAG, "Request String>>" + requestString);
            }

            if (requestString != null && !TextUtils.isEmpty(requestString)) {
                switch (connection) {
                    case Local:
                        mLocalConnection.sendTextMessage(requestString);
                        BBLogger.debug(LOG_TAG, "Send Message Locally");
                        break;
                    case Remote:
                        mRemoteConnection.sendTextMessage(requestString);
                        BBLogger.debug(LOG_TAG, "Send Message Remotely");
                        break;
                    default:
                        errorCode = ErrorJSONObject
                                .getErrorJSONString(serviceHeaderDTO.getServiceId(), "",
                                        20003);
                        BBLogger.debug(LOG_TAG, "No connection available to send message");
                        break;
                }
            } else {
                BBLogger.error(LOG_TAG, "Not valid message");

                errorCode = ErrorJSONObject
                        .getErrorJSONString(serviceHeaderDTO.getServiceId(), "",
                                20004);
            }
        } catch (Exception e) {
            // Any exception while building or sending fails the request with its message and code
            // -1.
            errorCode = ErrorJSONObject.getErrorJSONString(serviceHeaderDTO.getServiceId(),
                    e.getMessage(), -1);
        }

        if (!TextUtils.isEmpty(errorCode))
            RequestMap.handleRequest(ApplicationContext.get().getGatewayMacId(),
                    requestId, false, errorCode);
    }

    /**
     * Methods for sending messages using REST
     *
     * @param apiPath         - URL path
     * @param requestObject   - Request object
     * @param responseType    - Expected response type
     * @param commandCallback - successful/failed response
     * @param <T1>            - Request object type
     * @param <T2>            - response object type
     */
    public <T1, T2> void sendMessage(String apiPath, T1 requestObject,
                                     Class<T2> responseType, APIRequestType apiRequestType, final IServiceCallback commandCallback) {

        // commandCallback is called on every path, so it must be non-null. With no connected
        // network the call fails at once with 10002 and nothing is queued.
        if (!isConnectingToInternet()) {
            BBLogger.trace(LOG_TAG, "Cannot send message, internet Not connected.");
            commandCallback.onFailure(10002, "");
            return;
        }

        // The path is appended to the cloud base URL; GET stays GET and every other request type
        // becomes POST.
        String url = Cons.getCloudUrl() + apiPath;

        int requestType = apiRequestType == APIRequestType.GET ?
                Request.Method.GET : Request.Method.POST;

        BBLogger.debug(LOG_TAG, "Rest call: " + url);

        // Return if silent login is in progress
        if (ApplicationContext.mSilentLoginProgress) {
            // While a silent login is running every REST call fails with 10003. Calling
            // SessionRefresh sets that flag, so calls after it fail the same way until the flag is
            // cleared.
            commandCallback.onFailure(10003, "");
            return;
        }

        if ("/UserRestAPI/SessionRefresh".equals(apiPath))
            ApplicationContext.mSilentLoginProgress = true;

        GsonRequest request = new GsonRequest<>(requestType, url, "1",
                requestObject, responseType,
                new Response.Listener<T2>() {
                    @Override
                    public void onResponse(T2 response) {
                        commandCallback
                                .onSuccess(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            BBLogger.error(LOG_TAG, "Back office rest api error : No connection");
                        } else if (error instanceof AuthFailureError) {
                            BBLogger.error(LOG_TAG, "Back office rest api error : Auth failure");
                        } else if (error instanceof ParseError) {
                            BBLogger.error(LOG_TAG, "Back office rest api error : Parse error");
                        } else if (error instanceof ServerError) {
                            BBLogger.trace(LOG_TAG, "Back office rest api error : Server error");
                        } else if (error instanceof TimeoutError) {
                            BBLogger.error(LOG_TAG, "Back office rest api error : Timeout error");
                        } else if (error instanceof NetworkError) {
                            BBLogger.error(LOG_TAG, "Back office rest api error : Network error");
                        }

                        // Every error without a readable 400 body keeps the default code 10001.
                        // Example: a 400 body of {"R":813} yields 813, broadcasts session status
                        // and fails with 813; a 500 keeps 10001.
                        int errorCode = 10001;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            if (networkResponse.statusCode == 400) {
                                try {
                                    String jsonError = new String(networkResponse.data,
                                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                    JSONObject errorObj = new JSONObject(jsonError);
                                    errorCode = errorObj.getInt(KEY_ERROR_CODE);

                                    BBLogger.debug(LOG_TAG, "Back office error code: " + errorCode);
                                    if (errorCode == 813
                                            || errorCode == 856)
                                        sendSessionStatusEventToApp(errorCode);
                                } catch (UnsupportedEncodingException | JSONException e) {
                                    // If the body cannot be decoded or has no R, the failure uses
                                    // the code set so far, normally 10001.
                                    commandCallback.onFailure(errorCode, "");
                                    return;
                                }
                            } else
                                BBLogger.error(LOG_TAG, "Back office status code: " + networkResponse.statusCode);
                        }


                        commandCallback.onFailure(errorCode, "");
                    }
                }, ApplicationContext.get().getJWTToken(), ApplicationContext.get().getSessionId());

        // Volley's DefaultRetryPolicy grows the timeout by the timeout times the multiplier on
        // each retry. The gateway-connected check therefore waits 30 s, 90 s and 270 s (two
        // retries, multiplier 2); other calls wait 30 s and then 60 s.
        if (apiPath.contains("/UserRestAPI/IsGatewayConnected?gatewayMacId"))
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000, 2, 2));
        else
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000, 1, 1));

        // Responses are never served from Volley's cache.
        request.setShouldCache(false);

        // add the request object to the queue to be executed
        RestClient
                .getInstance(ApplicationContext.getContext()).addToRequestQueue(request);
    }

    /**
     * Asks the store at most once per 24 hours (86400000 ms), going by a stored timestamp; within
     * that window it reports false at once. Only the success listener writes the timestamp, so
     * after a failed request the next call tries again.
     */
    public void isAppUpdateAvailableOnPlayStore(final IActionCallback callback) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext());
        long lastPlayVersionCheckedOn = sharedPref.getLong(PREF_LAST_PLAY_STORE_VERSION_CHECKED_ON, 0);
        if ((System.currentTimeMillis() - lastPlayVersionCheckedOn) < 86400000L) {
            BBLogger.debug(LOG_TAG, "Play store version has already been checked today, so proceeding without check");
            if (callback != null) callback.onSuccess(false);
            return;
        }

        BBLogger.debug(LOG_TAG, "Checking play store version");

        // The package name is appended to the store version URL.
        final String APP_STORE_URL = Cons.getAppStoreVersionUrl()
                + "com.garvira.beanbag";
        JsonObjectRequest jsrequest;
        jsrequest = new JsonObjectRequest(Request.Method.GET,
                APP_STORE_URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        BBLogger.debug(LOG_TAG, "Play store version details: " + response);

                        sharedPref.edit().putLong(PREF_LAST_PLAY_STORE_VERSION_CHECKED_ON, System.currentTimeMillis()).apply();

                        // The installed version comes from getCurrentAppVersion, which gives an
                        // empty string if the package lookup fails.
                        Version version = new Version(getCurrentAppVersion());

                        try {
                            // The response needs status true and a version field; otherwise, or on
                            // any exception, the result is false.
                            if (response != null && response.has("status") && response.getBoolean("status") &&
                                    response.has("version")) {

                                Version playStoreVersion = new Version(response.getString("version").toString());
                                BBLogger.debug(LOG_TAG, "Play store app version: " + playStoreVersion.get());

                                // An update is available when the store version compares higher;
                                // with no callback, the app is told only through the update
                                // broadcast.
                                if (playStoreVersion.compareTo(version) > 0) {
                                    BBLogger.debug(LOG_TAG, "Notifying app for version update.");

                                    if (callback != null)
                                        callback.onSuccess(true);
                                    else
                                        sendUpdateEventToApp();
                                    return;
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        if (callback != null)
                            callback.onSuccess(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors also report false rather than any failure.
                BBLogger.debug(LOG_TAG, "Play store version request failed, " + error.getMessage());

                if (callback != null)
                    callback.onSuccess(false);
            }
        });

        RestClient
                .getInstance(ApplicationContext.getContext()).addToRequestQueue(jsrequest);
    }

    /**
     * Goes through the REST sendMessage, so its no-network and silent-login guards apply and end
     * in onFailure, which reports false here.
     */
    public void isAppVersionNotSupported(final IActionCallback callback) {
        BBLogger.debug(LOG_TAG, "Checking minimum supported app version");

        sendMessage("/UserRestAPI/GetAppVersion", null, Object.class, APIRequestType.GET,
                new IServiceCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        BBLogger.debug(LOG_TAG, "Min supported app version details: " + response.toString());

                        Version version = new Version(getCurrentAppVersion());

                        try {
                            if (response != null) {
                                // The response object is re-serialized with the Expose-only Gson
                                // and parsed as JSON to read D as the minimum version; a missing D
                                // throws, is swallowed, and gives false.
                                Version minSupportedVersion = new Version(new JSONObject(gson.toJson(response)).getString("D"));
                                BBLogger.debug(LOG_TAG, "Min supported app version: " + minSupportedVersion.get());

                                // The app is told it needs an update when the minimum version
                                // compares higher than the installed one.
                                if (minSupportedVersion.compareTo(version) > 0) {
                                    BBLogger.debug(LOG_TAG, "Notifying app for version update.");

                                    if (callback != null)
                                        callback.onSuccess(true);
                                    else
                                        sendUpdateEventToApp();

                                    return;
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        if (callback != null)
                            callback.onSuccess(false);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        BBLogger.debug(LOG_TAG, "Min supported app version request failed, " + errorMessage);

                        if (callback != null)
                            callback.onSuccess(false);
                    }
                });
    }

    /**
     * Returns this package's versionName, or an empty string if the lookup fails.
     */
    private String getCurrentAppVersion() {

        String version = "";

        PackageManager manager = ApplicationContext.getContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    ApplicationContext.getContext().getPackageName(), 0);
            version = info.versionName;
        } catch (NameNotFoundException ignored) {
        }

        BBLogger.debug(LOG_TAG, "Current app version: " + version);

        return version;
    }

    /**
     * Carries no extras; the action alone tells the app an update is needed.
     */
    private void sendUpdateEventToApp() {
        Intent i = new Intent(
                Cons.BB_BROADCAST_ACTION_APP_UPDATE_NOTIFICATION);
        LocalBroadcastManager
                .getInstance(ApplicationContext.getContext()).sendBroadcast(i);
    }

    // Establishes the local websocket connection
    private class ConnectLocalWebSocketAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Runs before the background step: it marks the connect as in progress with a timestamp
         * for the two-minute stale check, and keeps an existing WebsocketConnection instead of
         * creating a new one.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            BBLogger.debug(LOG_TAG, "Setting local connection progress to true");

            localConnectionInProgress = true;
            localConnectionSetInProgressOn = System.currentTimeMillis();

            // 1. Create a web socket client
            if (mLocalConnection == null)
                mLocalConnection = new WebsocketConnection(
                        new ConnectionCallBacks());
        }

        @Override
        protected Void doInBackground(Void... params) {

            int buildSdk = Build.VERSION.SDK_INT;

            // Gateway sub-protocol; the remote task sends BB-BO-01 instead.
            String[] subProtocols = new String[]{"BB-GW-01"};
            final HashMap<String, String> map = new HashMap<>();

            // 2. set the request headers
            map.put("Authorization",
                    "Bearer " + ApplicationContext.get().getJWTToken());
            map.put("Session-id", ApplicationContext.get().getSessionId());
            // The MAC header is sent only for a positive id; the PIN and forced-owner headers only
            // when non-empty.
            if (ApplicationContext.get().getGatewayMacId() > 0)
                map.put("BB-MAC", Long.toString(ApplicationContext.get().getGatewayMacId()));

            if (!TextUtils.isEmpty(ApplicationContext.get().getGatewayAccessPin())) {
                map.put("BB-PIN",
                        ApplicationContext.get().getGatewayAccessPin());
                BBLogger.debug(LOG_TAG, "Creating local connection using access pin");
            }

            if (!TextUtils.isEmpty(ApplicationContext.get().getForceOwnerToken())) {
                map.put("BB-FORCED-OWNER-TOKEN",
                        ApplicationContext.get().getForceOwnerToken());
                BBLogger.debug(LOG_TAG, "Creating local connection using force ownership token");
            }

            WebSocketOptions opts = new WebSocketOptions();

            BBLogger.debug(LOG_TAG, "Trying to connect to " + mLocalConnectionUri);

            // Skipped when a tear-down happened after the task was queued; the task then only
            // clears the in-progress flag.
            if (mLocalConnection != null && !mLocalConnectionClosedForcefully) {

                // On API 24 and above the connect waits for a Wi-Fi network: requestNetwork hands
                // one to onAvailable, which binds the whole process to it, connects and
                // unregisters itself. Below that level the socket connects directly on the current
                // default network.
                if (buildSdk > Build.VERSION_CODES.M) {

                    final String[] subProtocols1 = subProtocols;
                    final WebSocketOptions opts1 = opts;

                    // Bind the process to the Wi-Fi network before connecting to the gateway
                    final ConnectivityManager manager = (ConnectivityManager) ApplicationContext
                            .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    // Any callback from an earlier attempt is dropped first; the
                    // IllegalArgumentException for one already unregistered is ignored.
                    if (mLocalNetworkCallback != null) {
                        try {
                            manager.unregisterNetworkCallback(mLocalNetworkCallback);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    mLocalNetworkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                manager.bindProcessToNetwork(network);
                                try {
                                    // Exceptions from connect are printed and not reported further
                                    // here.
                                    mLocalConnection.connect(mLocalConnectionUri,
                                            mCertificateAuthority, subProtocols1, opts1, map, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Unregistering after the first network means later Wi-Fi arrivals
                                // cannot start extra connects.
                                manager.unregisterNetworkCallback(this);
                            }
                        }
                    };
                    manager.requestNetwork(builder.build(), mLocalNetworkCallback);
                } else {
                    // 3. connect the web socket on a given uri
                    mLocalConnection.connect(mLocalConnectionUri,
                            mCertificateAuthority, subProtocols, opts, map,
                            true);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears the in-progress mark once doInBackground returns; on API 24 and above that
            // happens as soon as the network request is filed, before onAvailable connects.
            super.onPostExecute(result);

            localConnectionInProgress = false;
            localConnectionSetInProgressOn = 0;
            BBLogger.debug(LOG_TAG, "Setting local connection progress to false");
        }
    }

    // Establishes the remote websocket connection
    private class ConnectWebSocketAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starting a remote connect clears the forced-close flag that tearDownRemoteConnection
            // sets.
            mRemoteConnectionClosedForcefully = false;

            BBLogger.debug(LOG_TAG, "Setting remote connection progress to true");

            remoteConnectionInProgress = true;
            remoteConnectionSetInProgressOn = System.currentTimeMillis();

            // 1. Create a web socket client
            if (mRemoteConnection == null)
                mRemoteConnection = new WebsocketConnection(
                        new ConnectionCallBacks());
        }

        @Override
        protected Void doInBackground(Void... params) {
            String[] subProtocols = new String[]{"BB-BO-01"};
            HashMap<String, String> map = new HashMap<>();

            // 2. set the request headers
            map.put("Authorization",
                    "Bearer " + ApplicationContext.get().getJWTToken());
            // Remote headers add a fixed Request-id and carry none of the local link's MAC, PIN or
            // owner headers.
            map.put("Request-id", "1");
            map.put("Session-id", ApplicationContext.get().getSessionId());

            WebSocketOptions opts = new WebSocketOptions();

            if (mRemoteConnection != null) {

                // Drops any Wi-Fi binding left by a local connect before connecting to the cloud
                // URL, so the remote socket uses the default network.
                if (Build.VERSION.SDK_INT >= 23) {
                    ConnectivityManager manager = (ConnectivityManager) ApplicationContext
                            .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    manager.bindProcessToNetwork(null);
                }

                // 3. connect the web socket on a given uri
                mRemoteConnection.connect(Cons.getRemoteConnectionUrl(), mCertificateAuthority,
                        subProtocols, opts, map, false);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            remoteConnectionInProgress = false;
            remoteConnectionSetInProgressOn = 0;
            BBLogger.debug(LOG_TAG, "Setting remote connection progress to false");
        }
    }
}
