/*
 * Base for controllers that talk to the gateway SDK layer, giving them the context, a shared Gson
 * and a session-error callback. It adds three services: turning numeric error codes into text, a
 * background check of whether the current gateway is reachable over the remote web socket, and
 * one-shot subscriptions that turn a gateway error payload into a call to the subclass's
 * onGatewayError. The nested ResultInfo, ServiceObject and ResponseObject map the short JSON keys
 * of service replies. The error text lookup tries string resources first and uses the fixed
 * messages only as a fallback.
 */
package com.garvira.beanbag.app.Core.Controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * To share common functionality between all business objects... Specially co-ordination with SDK layers.
 */
public abstract class BaseController {

    private static final String LOG_TAG = "BaseController";
    protected Context mContext;
    protected ISessionErrorNotificationCallback mSessionExpireCallback;
    /**
     * Shared by all controllers, it keeps at most one IsGatewayConnected request in flight; it is
     * set under the class lock and cleared in both request callbacks.
     */
    private static volatile boolean gatewayRemoteConnectionStatusRequestInProgress = false;
    protected Gson gson;

    protected class ResultInfo {

        @SerializedName("I")
        @Expose
        private int id;
        @SerializedName("V")
        @Expose
        private String value;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Status-style reply: R carries the integer result, RI the request id and RD the list of
     * ResultInfo details.
     */
    public class ServiceObject {
        @SerializedName("R")
        @Expose
        private int result;
        @SerializedName("RI")
        @Expose
        private String requestId;
        @SerializedName("RD")
        @Expose
        public List<ResultInfo> resultDetails;

        protected ServiceObject() {
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }


        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public List<ResultInfo> getResultDetails() {
            return resultDetails;
        }

        public void setResultDetails(List<ResultInfo> resultDetails) {
            this.resultDetails = resultDetails;
        }

    }

    /**
     * Data-style reply whose D payload is kept as a plain Object, so callers must convert it
     * themselves, as isGatewayConnectedOnRemote does through its string form.
     */
    public class ResponseObject {
        @SerializedName("RI")
        @Expose
        private String requestId;
        @SerializedName("D")
        @Expose
        private Object data;

        protected ResponseObject() {
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

    }

    public BaseController(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        mContext = context;
        mSessionExpireCallback = sessionExpireCallback;
        gson = StringUtility.getGson();
    }

    /**
     * Asks StringUtility for a resource named ERROR_ plus the code, for example ERROR_10001 for
     * 10001; only when that gives null or empty text do the fixed cases below apply.
     */
    protected String getErrorMessage(int errorCode) {

        String message = StringUtility.getStringResourceByName(mContext, "ERROR_" + errorCode);
        if (TextUtils.isEmpty(message)) {

            switch (errorCode) {
                case 10000:
                case 10003:
                    message = mContext.getString(R.string.ERROR_BO_UNKNOWN_WITHOUT_CODE);
                    break;
                case 10001:
                    // 10001 depends on the app's last known connectivity: with internet it reads
                    // as an HTTP error, without it as no internet.
                    if (BBApplication.internetConnected)
                        message = mContext.getString(R.string.ERROR_HTTP);
                    else
                        message = mContext.getString(R.string.ERROR_NO_INTERNET);
                    break;
                case 10002:
                    message = mContext.getString(R.string.ERROR_NO_INTERNET);
                    break;
                default:
                    // Any other code, for example 500, gets the generic message formatted with
                    // that code.
                    message = mContext.getString(R.string.ERROR_BO_UNKNOWN_WITH_CODE, errorCode);
            }
        }

        return message;
    }

    /**
     * Sees if current logged in person is currently connected to Gateway with remote web socket connection.
     */
    public void isGatewayConnectedOnRemote() {
        // Each call runs on a new thread and returns nothing; a reachable or unreachable answer is
        // delivered only through sendGatewayRemoteStatusEventToApp.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each early exit here and below marks the gateway as not remotely accessible
                // without contacting the service.
                if (BBApplication.getCurrentGateway() == null) {
                    BBLogger.debug(LOG_TAG, "Remote connection status check not required, as current gateway is null.");
                    BBApplication.currentGatewayAccessibleRemotely = false;
                    return;
                }

                if (BBApplication.get().getGatewayMacId() <= 0) {
                    BBLogger.debug(LOG_TAG, "Gateway mac id not available for remote connection status check.");
                    BBApplication.currentGatewayAccessibleRemotely = false;
                    return;
                }

                if (!BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote)) {
                    BBLogger.debug(LOG_TAG, "Remote web socket connection not available.");
                    BBApplication.currentGatewayAccessibleRemotely = false;
                    return;
                }

                // Check-and-set under the class lock so concurrent calls from any controller start
                // at most one request; later callers return without touching the accessibility
                // flag.
                synchronized (BaseController.class) {
                    if (gatewayRemoteConnectionStatusRequestInProgress) {
                        BBLogger.trace(LOG_TAG, "Remote connection status request already in progress");
                        return;
                    }

                    gatewayRemoteConnectionStatusRequestInProgress = true;
                }
                // The MAC id goes into the query in decimal, for example gatewayMacId=123456.
                String queryString = String.format("/UserRestAPI/IsGatewayConnected?gatewayMacId=%1$s", Long.toString(BBApplication.get().getGatewayMacId()));
                BBApplication.dataProvider.request(queryString, null, ResponseObject.class, APIRequestType.GET, new IServiceCallback<ResponseObject>() {
                    @Override
                    public void onSuccess(ResponseObject result) {
                        // Cleared before any parsing, so a new check can start even if the reply
                        // below cannot be handled.
                        gatewayRemoteConnectionStatusRequestInProgress = false;

                        if (result == null || result.getData() == null) {
                            return;
                        }

                        // The data is parsed through its string form so a value like 1701.0
                        // compares as 1701; 1701 reports the gateway reachable, 1702 unreachable,
                        // and any other code sends no event.
                        if ((int) Double.parseDouble(result.getData().toString()) == 1701) {
                            BBApplication.dataProvider.sendGatewayRemoteStatusEventToApp(true);
                        } else if ((int) Double.parseDouble(result.getData().toString()) == 1702) {
                            BBApplication.dataProvider.sendGatewayRemoteStatusEventToApp(false);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        gatewayRemoteConnectionStatusRequestInProgress = false;
                        // Service error 935 is passed on to the session callback as 856; every
                        // failure, whatever its code, marks the gateway as not remotely
                        // accessible.
                        if (errorCode == 935) {
                            mSessionExpireCallback.onSessionError(856);
                        }

                        BBApplication.currentGatewayAccessibleRemotely = false;
                    }
                });
            }
        }).start();

    }

    /**
     * Subscribes under key for a single gateway error notification: the handler unsubscribes
     * itself before parsing, so only the first payload for that key is handled and the caller must
     * subscribe again to catch another.
     */
    protected void setErrorSubscription(final String key) {
        BBApplication.dataProvider.subscribe(key, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object data /* JSON String */) {
                BBApplication.dataProvider.unSubscribe(key);

                JSONArray array = null;
                JSONObject obj = null;
                int errorSource = 0;
                int errorCode = 0;
                JSONObject errorArgs;
                String errorMessage = "";

                try {
                    // Expects a JSON array whose first object holds ES, EC and an EA object. A
                    // missing key or a parse error is printed and reported as an unknown gateway
                    // error.
                    array = new JSONArray(data.toString());
                    obj = array.getJSONObject(0);
                    errorSource = obj.getInt("ES");
                    errorCode = obj.getInt("EC");
                    errorArgs = obj.getJSONObject("EA");
                    // The text comes from the data provider's table for this source and code pair,
                    // not from getErrorMessage.
                    errorMessage = BBApplication.dataProvider.getGatewayErrorMessage(errorSource, errorCode);
                    onGatewayError(gatewayMacId, errorCode, errorArgs, errorMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 marks an unreadable payload and errorArgs is null in that case, so
                    // onGatewayError implementations must accept null arguments.
                    onGatewayError(gatewayMacId, -1, null, mContext.getString(R.string.ERROR_UNKNOWN));
                }
            }
        });
    }

    /**
     * Receives each parsed gateway error, or -1 with null arguments and a generic message when the
     * payload could not be read.
     */
    protected abstract void onGatewayError(long gatewayMacId, int errorCode, JSONObject errorArgs, String errorMessage);


}
