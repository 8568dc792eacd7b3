/*
 * Shared constants for the SDK: numeric error codes for gateway and HTTP failures, notification
 * keys, broadcast action names and extra keys, WebSocket header names, subprotocols and close
 * codes, timing limits and REST path fragments. The three static getters build cloud addresses on
 * every call by reading the system property named by CLOUD_SETTING. Nothing is cached, so a
 * property set before a call changes that call's result.
 */
package com.garvira.beanbag.androidsdk.common;

import java.util.concurrent.TimeUnit;

public class Cons {


    /**
     * The gateway codes (-1, 20001-20004) and the general codes (10000-10003) stay clear of one
     * another and of every value declared in BOStatusCodes, whose highest is 6110, so a caller can
     * tell the source of a code by its number.
     */
    public static final int ERROR_GW_UNKNOWN = -1;
    public static final int ERROR_GW_REQUEST_TIMEOUT = 20001;
    public static final int ERROR_GW_REQUEST_ABORTED = 20002;
    public static final int ERROR_GW_NO_CONNECTION = 20003;
    public static final int ERROR_GW_INVALID_REQUEST = 20004;

    public static final int ERROR_UNKNOWN = 10000;
    public static final int ERROR_HTTP = 10001;
    public static final int ERROR_HTTP_NO_INTERNET = 10002;
    public static final int ERROR_HTTP_SILENT_LOGIN_IN_PROGRESS = 10003;

    public static final String KEY_NOTIFICATION_SESSION_INVALID = "203_4";

    public static final String KEY_NOTIFICATION_GATEWAY_CONNECTED = "203_1";

    public static final String KEY_NOTIFICATION_GATEWAY_DISCONNECTED = "203_2";

    public static final String KEY_NOTIFICATION_SESSION_REFRESH = "203_3";


    public static final String EMPTY_STRING = "";

    public static final int MAX_PENDING_REQUEST_COUONT_REMOTE = 12;

    public static final int MAX_PENDING_REQUEST_COUONT_LOCAL = 12;

    /**
     * Ten minutes expressed in milliseconds: 600000.
     */
    public static final long BACKGROUND_TO_FOREGROUND_TIME_LIMIT = TimeUnit.MINUTES.toMillis(10);

    /**
     * Unlike the constants around them, these broadcast action and key fields are not final, so
     * any code holding the class can reassign them at runtime.
     */
    public static String BB_BROADCAST_ACTION_APP_UPDATE_NOTIFICATION = "com.garvira.beanbag.clientsdk.action.app.update.notification";

    public static String BB_BROADCAST_ACTION_SEND_RECEIVE_GATEWAY_NOTIFICATION = "com.garvira.beanbag.clientsdk.action.payload.gateway.notification";

    public static String BB_BROADCAST_ACTION_SESSION_STATUS_NOTIFICATION = "com.garvira.beanbag.clientsdk.action.sessionStatus";

    public static String BB_BROADCAST_ACTION_WEBSOCKET_STATE_CHANGE_NOTIFICATION = "com.garvira.beanbag.clientsdk.action.websocketStateChanged";

    public static String BB_BROADCAST_ACTION_SERVICE_DISCOVERY_NOTIFICATION = "com.garvira.beanbag.clientsdk.action.serviceDiscovery";

    public static String BB_BROADCAST_ACTION_GATEWAY_REMOTE_STATUS_CHANGE_NOTIFICATION = "com.garvira.beanbag.clientsdk.action.gatewayRemoteStatusChanged";

    public static String BB_BROADCAST_ACTION_GOOGLE_PUSH_NOTIFICATION = "com.garvira.beanbag.clientsdk.action.google_push_notification";

    public static String KEY_GATEWAY_DATA_MACID = "gateway_data_macid";

    public static String KEY_GATEWAY_DATA_KEY = "gateway_data_key";

    public static String KEY_GATEWAY_DATA = "gateway_data";

    public static String KEY_SESSION_STATUS = "user_session_status";

    public static String KEY_WS_CONNECTION_TYPE = "ws_connection_type";

    public static String KEY_WS_CONNECTION_STATE = "ws_connection_state";

    public static String KEY_SERVICE_DISCOVERY_STATUS = "service_discovery_status";

    public static String KEY_LOCAL_CONNECTION_URI = "local_connection_uri";

    public static String KEY_GW_REMOTE_CONNECTION_STATE = "gw_remote_connection_state";

    public static final String BB_REST_URI = "https://service.homecloud.example/";

    public static final String REMOTE_CONNECTION_URL = "wss://service.homecloud.example/api/TransactionRestAPI/ConnectWebSocket";

    public static final String API = "api";

    /**
     * The cloud's address. The system property "beanbag.cloud" (e.g. "http://127.0.0.1:8080") points runs
     * and tests at a stand-in on this machine; without it the product's addresses below are used.
     */
    public static final String CLOUD_SETTING = "beanbag.cloud";

    public static String getCloudUrl() {
        String cloud = System.getProperty(CLOUD_SETTING);
        return cloud == null ? "https://backoffice.example/api" : cloud + "/api";
    }

    public static String getRemoteConnectionUrl() {
        String cloud = System.getProperty(CLOUD_SETTING);
        return cloud == null ? "wss://backoffice.example/api/TransactionRestAPI/ConnectWebSocket"
                : cloud.replaceFirst("^http", "ws") + "/api/TransactionRestAPI/ConnectWebSocket";
    }

    /**
     * Both branches end in "?package=", so the caller must append the package name to complete the
     * query.
     */
    public static String getAppStoreVersionUrl() {
        String cloud = System.getProperty(CLOUD_SETTING);
        return cloud == null ? "http://version-check.example/tools/android-store-version/?package="
                : cloud + "/tools/android-store-version/?package=";
    }


    public static final String URI_GET_MIN_APP_VERSION = "/UserRestAPI/GetAppVersion";

    public static final String BB_LOCAL_URI = "ws://192.168.50.1:443";

    public static final String BEANBAG_RPC_VERSION = "1.0";

    /**
     * The trailing space is part of the prefix, so a token can be concatenated directly after it
     * to form the header value.
     */
    public static final String PREFIX_AUTHORISATION_HEADER = "Bearer ";

    public static final String KEY_AUTHORISATION_HEADER = "Authorization";

    public static final String WS_GW_SUB_PROTOCOL = "BB-GW-01";

    public static final String WS_BO_SUB_PROTOCOL = "BB-BO-01";

    public static final String WS_MAC_HEADER_KEY = "BB-MAC";

    public static final String WS_PIN_HEADER_KEY = "BB-PIN";

    public static final String URL_PROTOCOL_KEY_FOR_WS = "ws";

    public static final String URL_PROTOCOL_KEY_FOR_WSS = "wss";

    public static final String WS_TXT_RECORD_KEY = "bb_wss";

    public static final String WS_TXT_RECORD_VALUE_FOR_WSS = "1";

    /**
     * "%1$s" is a String.format placeholder; passing the gateway MAC id as the first argument
     * produces the full query path.
     */
    public static final String IS_GATEWAY_CONNECTED_URI = "/UserRestAPI/IsGatewayConnected?gatewayMacId=%1$s";

    public static final int NSD_DISCOVERY_TIMEOUT = 20000;

    public static final String SERVICE_TYPE = "_ws._tcp";

    public static final long SLEEP_TIME_BETWEEN_TEARDOWN_AND_INITIALISE_CONNECTION = 10000;

    /**
     * 4000 and 4001 lie in the WebSocket close-code range 4000-4999, which the WebSocket protocol
     * leaves free for application-defined meanings.
     */
    public static final int WS_CLOSED_DUE_TO_OWNER_MISMATCH = 4000;

    public static final int WS_CLOSED_DUE_TO_INVALID_ACCESS_PIN = 4001;

    public static final int WS_RECONNECT_INTERVAL_BACKGROUND = 0;

    public static final int WS_RECONNECT_INTERVAL_FOREGROUND = 20000;

    public static final int WS_MAX_RECONNECT_ATTEMPTS = 0;

    public static final String WS_FORCE_OWNER_HEADER_KEY = "BB-FORCED-OWNER-TOKEN";

    public static final String KEY_SESSION_ID = "Session-id";

    public static final String KEY_REQUEST_HEADER = "Request-id";

    /**
     * Thirty seconds, as the name's unit suffix states.
     */
    public static final int BB_REST_TIMEOUT_MS = 30000;

    public static final String SILENT_LOGIN_URI = "/UserRestAPI/SessionRefresh";
}
