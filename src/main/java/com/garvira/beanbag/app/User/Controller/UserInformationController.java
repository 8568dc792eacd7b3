/*
 * Wraps the user REST endpoints in asynchronous calls. Each public method builds a request body
 * and sends it through BBApplication.dataProvider, then reports to the caller's IActionCallback
 * when the service answers. Success bodies are re-read with the inherited gson into a
 * ServiceObject or a UserInfo. A missing body or a non-zero result becomes failure code 10000.
 * Profile writes and reads also update the local database and SessionInfo, so the session copy
 * matches what was last saved or fetched. Every error code is passed through getErrorMessage
 * before it reaches the callback.
 */
package com.garvira.beanbag.app.User.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Business.NotificationType;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.User.Business.OTPVerificationType;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.ViewModel.LoginCredential;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;
import com.garvira.beanbag.app.User.ViewModel.SetLoginDTO;
import com.garvira.beanbag.app.User.ViewModel.VerificationInfo;

import org.json.JSONObject;

public class UserInformationController extends BaseController {
    private static final String LOG_TAG = UserInformationController.class.getSimpleName();

    /**
     * Endpoint paths, each passed as the first argument to dataProvider.request.
     */
    private static final String SET_INFO_URI = "/UserRestAPI/SetUserInformation";
    private static final String GET_INFO_URI = "/UserRestAPI/GetUserInformation";
    private static final String CHANGE_EMAIL_URI = "/UserRestAPI/SetLoginId";
    private static final String VERIFY_LOGIN_CREDENTIAL = "/UserRestAPI/VerifyLoginCredential";
    private static final String VERIFY_OTP_URI = "/UserRestAPI/VerifyOTPSession";

    public UserInformationController(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        super(context, sessionExpireCallback);
    }

    /**
     * Saves the profile locally and into SessionInfo before the POST, so the local copy changes
     * even if the server later rejects it. The callback gets the built UserInfo when the result is
     * 0, and code 10000 on a null response or any other result.
     */
    public void setUserInfo(boolean updateToServer, String firstName, String lastName, String mobileNumber, String companyName, String address, String city, final IActionCallback callback) {
        final UserInfo userInfo = new UserInfo(firstName, lastName, mobileNumber, companyName, address, city);
        // Both the user part and the installer part of the profile are written to the database
        // before the network call.
        userInfo.saveToDB(userInfo.getUserPersonalDetails(),userInfo.getInstallerPersonalDetails());
        SessionInfo.setUserInfo(userInfo);
        BBApplication.dataProvider.request(SET_INFO_URI, userInfo, ResponseObject.class, APIRequestType.POST, new IServiceCallback<ResponseObject>() {
            @Override
            public void onSuccess(ResponseObject responseObject) {
                ServiceObject serviceObject;
                if(responseObject != null) {
                    // The untyped response data is serialised back to JSON and parsed as
                    // ServiceObject, so that its result field can be read.
                    serviceObject = gson.fromJson(gson.toJson(responseObject.getData()), ServiceObject.class);
                    if(serviceObject != null && serviceObject.getResult() == 0){
                        callback.onSuccess(userInfo);
                        return;
                    }
                }
                // Reached on a null response, a null ServiceObject or a non-zero result.
                callback.onFailure(10000,getErrorMessage(10000));
            }

            @Override
            public void onFailure(int error, String errorMessage) {
                callback.onFailure(error,getErrorMessage(error));
            }
        });

    }

    // Get information from remote server and save locally. then set to SessionInfo
    public void getUserInfo(final IActionCallback callback) {
        // A GET with no body; the response data is parsed directly into a UserInfo.
        BBApplication.dataProvider.request(GET_INFO_URI, null, ResponseObject.class, APIRequestType.GET, new IServiceCallback<ResponseObject>() {
            @Override
            public void onSuccess(ResponseObject responseObject) {
                if(responseObject != null && responseObject.getData() != null) {
                    UserInfo userInfo = null;
                    userInfo = gson.fromJson(gson.toJson(responseObject.getData()), UserInfo.class);
                    // Only a profile that has a first name is written to the database and the
                    // session. A profile without one is still passed to the callback unchanged.
                    if(userInfo.getUserPersonalDetails() != null && userInfo.getUserPersonalDetails().getFirstName() !=null ){
                        userInfo.saveToDB(userInfo.getUserPersonalDetails(),userInfo.getInstallerPersonalDetails());
                        SessionInfo.setUserInfo(userInfo);
                    }
                    callback.onSuccess(userInfo);
                } else {
                    callback.onFailure(10000,getErrorMessage(10000));
                }
            }
            @Override
            public void onFailure(int error, String errorMessage) {
                // A failure with code 805 is sent to the session callback as 813, and the caller's
                // callback is not called on that path. Any other failure first loads the stored
                // profile into SessionInfo, then reports the error.
                if(error == 805){
                    mSessionExpireCallback.onSessionError(813);
                }else{
                    UserInfo userInfo;
                    // A blank UserInfo is built only to load the stored details; a null result
                    // leaves SessionInfo unchanged.
                    userInfo = new UserInfo().getDBDetails();
                    if(userInfo != null){
                        SessionInfo.setUserInfo(userInfo);
                    }
                    callback.onFailure(error,getErrorMessage(error));
                }
            }
        });
    }

    /**
     * Posts the new login id together with the current primary installer record id. Success
     * carries null because only the result code matters.
     */
    public void changeEmail(String newEmail, long currentPrimaryInstallerRecordId, final IActionCallback callback) {
        BBApplication.dataProvider.request(CHANGE_EMAIL_URI, new SetLoginDTO(newEmail, currentPrimaryInstallerRecordId), ResponseObject.class, APIRequestType.POST, new IServiceCallback<ResponseObject>() {
            @Override
            public void onSuccess(ResponseObject responseObject) {
                ServiceObject serviceObject;
                if(responseObject != null && responseObject.getData() != null) {
                    serviceObject = gson.fromJson(gson.toJson(responseObject.getData()), ServiceObject.class);
                    if(serviceObject != null && serviceObject.getResult() == 0){
                        callback.onSuccess(null);
                        return;
                    }
                }
                callback.onFailure(10000,getErrorMessage(10000));
            }

            @Override
            public void onFailure(int error, String errorMessage) {
                callback.onFailure(error, getErrorMessage(error));
            }
        });
    }

    // Sends the login id and the MD5 of the password to VerifyLoginCredential and returns the numeric result.
   public void verifyLoginCredential(String loginId, String password, NotificationType notificationType, final IActionCallback callback) {
       // The password is replaced by its MD5 before sending. If hashing throws, the stack trace is
       // printed and the request continues with the value it had.
       try {
           password = StringUtility.getMD5(password);
       } catch (Exception e){
           e.printStackTrace();
       }
       BBApplication.dataProvider.request(VERIFY_LOGIN_CREDENTIAL, new LoginCredential(loginId, password, notificationType), ResponseObject.class, APIRequestType.POST, new IServiceCallback<ResponseObject>() {
            @Override
            public void onSuccess(ResponseObject responseObject) {
                if(responseObject != null && responseObject.getData() != null) {
                    // The numeric data is unboxed as a double and truncated to long, so 3.0
                    // reaches the callback as 3.
                    long data =(long) ((double) responseObject.getData());
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(10000,getErrorMessage(10000));
                }
            }
            @Override
            public void onFailure(int error, String errorMessage) {
                callback.onFailure(error,getErrorMessage(error));
            }
        });
    }

    /**
     * Sends the expected OTP, the entered OTP, the OTP session id and the type. A result of 813 or
     * 0 counts as success and passes null; any other result, or an empty response, fails with
     * 10000.
     */
    public void verifyOTP(OTPVerificationType type, String OTPSessionID, int expectedOTP, String actualOTP, final IActionCallback callback) {
        BBApplication.dataProvider.request(VERIFY_OTP_URI, new VerificationInfo(expectedOTP, actualOTP, OTPSessionID, type), ResponseObject.class, APIRequestType.POST, new IServiceCallback<ResponseObject>() {
            @Override
            public void onSuccess(ResponseObject responseObject) {
                ServiceObject serviceObject;
                if(responseObject != null && responseObject.getData() != null) {
                    serviceObject = gson.fromJson(gson.toJson(responseObject.getData()), ServiceObject.class);
                    if(serviceObject.getResult() == 813){
                        callback.onSuccess(null);
                        return;
                    }
                    else if(serviceObject != null && serviceObject.getResult() == 0){
                        callback.onSuccess(null);
                        return;
                    }
                }
                callback.onFailure(10000,getErrorMessage(10000));
            }
            @Override
            public void onFailure(int error, String errorMessage) {
                callback.onFailure(error,getErrorMessage(error));
            }
        });
    }

    /**
     * Left empty, so gateway errors reported through BaseController have no effect in this
     * controller.
     */
    @Override
    protected void onGatewayError(long requestId, int serviceErrorCode, JSONObject error, String message) {
    }

}
