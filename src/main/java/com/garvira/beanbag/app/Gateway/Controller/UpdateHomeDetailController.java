/*
 * Saves a Home's details by two routes. request sends the Home to the gateway's Area SetHome
 * handler and passes the result to the caller's callback. setHomeInBO POSTs the Home, with the
 * gateway MAC id, to a REST endpoint; it converts the response data into a ServiceObject and maps
 * its result code. Whenever code 856 comes back, either in the body or as a transport error, it
 * runs a silent login and then calls setHomeInBO again. Without internet, setHomeInBO skips the
 * call and reports success.
 */
package com.garvira.beanbag.app.Gateway.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Business.HandlerIdArea;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Gateway.Model.SetHomeDTO;
import com.garvira.beanbag.app.User.Controller.LoginController;

import org.json.JSONObject;

public class UpdateHomeDetailController extends BaseController {
    private final static String SET_HOME_URI = "/UserRestAPI/SetHome";


    public UpdateHomeDetailController(Context context , ISessionErrorNotificationCallback onSessionExpire) {
        super(context, onSessionExpire);
    }

    /**
     * Gateway errors are ignored here; request reports failures only through its own callback.
     */
    @Override
    public void onGatewayError(long macId, int errorId, JSONObject errorDescription, String msg) {
    }

    public void request(final Home objHome, final ICallback callback) {
        Object[] request = new Object[1];
        request[0] = objHome;

        // The Home is the single argument and the handler id is the enum's ordinal; both outcomes
        // are passed through unchanged, and a null callback makes the call fire-and-forget.
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdArea.SetHome.ordinal(), ServiceHeaderDTO.ServiceType.Area, Long.toString(BBApplication.get().getGatewayMacId())), request, new ICallback() {
            @Override
            public void onSuccess(long macId, Object data) {
                    if(callback != null) {
                        callback.onSuccess(macId, data);
                    }
            }

            @Override
            public void onFailure(long macId, int errorId, String message, JSONObject errorDescription) {
                    if(callback != null) {
                        callback.onFailure(macId, errorId, message, errorDescription);
                    }
            }
        });
    }

    public void setHomeInBO(final Home homeDetail, final IActionCallback callback){
        if(StringUtility.isConnectingToInternet(this.mContext)) {
            // The SDK returns a generic ResponseObject; its data is serialised back to JSON and
            // read as a ServiceObject to get a typed result code.
            BBApplication.dataProvider.request(SET_HOME_URI, new SetHomeDTO(homeDetail, BBApplication.get().getGatewayMacId()), BaseController.ResponseObject.class, APIRequestType.POST, new IServiceCallback<ResponseObject>() {

                @Override
                public void onSuccess(ResponseObject responseObject) {
                        if (responseObject != null && responseObject.getData() != null) {
                            ServiceObject serviceObject = gson.fromJson(gson.toJson(responseObject.getData()), ServiceObject.class);
                            // Result 0 is success and hands back the same Home. Result 856
                            // triggers silentLogin and, if that succeeds, a fresh setHomeInBO with
                            // the same arguments. Any other code, or a missing body, reports error
                            // 10000 with its message from getErrorMessage.
                            if(serviceObject != null && serviceObject.getResult() == 0) {
                                if (callback != null) {
                                    callback.onSuccess(homeDetail);
                                }
                            } else if(serviceObject != null && serviceObject.getResult() == 856){
                                //Do Auto Login here
                                LoginController.getInstance(mContext, mSessionExpireCallback).silentLogin(new IActionCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                            setHomeInBO(homeDetail, callback);
                                    }
                                    @Override
                                    public void onFailure(int errorId, String errorMessage) {
                                            if (callback != null) {
                                                callback.onFailure(errorId, errorMessage);
                                            }
                                    }
                                });
                            } else {
                                // Error in Service
                                if (callback != null) {
                                    callback.onFailure(10000, UpdateHomeDetailController.this.getErrorMessage(10000));
                                }
                            }
                        } else {
                            // Error in Service
                            if (callback != null) {
                                callback.onFailure(10000, UpdateHomeDetailController.this.getErrorMessage(10000));
                            }
                        }
                }
                @Override
                public void onFailure(int errorId, String message) {
                        // Transport failures are acted on only when a callback exists, so with a
                        // null callback even code 856 starts no login. Other codes are passed on
                        // with a message looked up from their id rather than the server's text.
                        if (callback != null) {
                            if(errorId == 856){
                                //Do Auto Login here
                                LoginController.getInstance(mContext, mSessionExpireCallback).silentLogin(new IActionCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                            setHomeInBO(homeDetail, callback);
                                    }
                                    @Override
                                    public void onFailure(int errorId, String errorMessage) {
                                            if (callback != null) {
                                                callback.onFailure(errorId, errorMessage);
                                            }
                                    }
                                });
                            } else {
                                // Error in Service
                                callback.onFailure(errorId, UpdateHomeDetailController.this.getErrorMessage(errorId));
                            }
                        }
                    }
            });
        } else {
            // No internet connection
            if (callback != null) {
                // Offline, nothing is sent and the unchanged Home is returned through the same
                // onSuccess used for a stored change.
                callback.onSuccess(homeDetail);
            }
        }
    }

}
