/*
 * Wraps the OTP endpoints: verifying an entered code and asking the server to resend one. Each is
 * a POST through BBApplication.dataProvider, and the outcome goes to the caller's IActionCallback.
 * Replies are checked the same way as in UserInformationController, and code 10000 is used for an
 * empty or unusable reply.
 */
package com.garvira.beanbag.app.User.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.User.Business.OTPVerificationType;
import com.garvira.beanbag.app.User.ViewModel.ResendOTPInfo;
import com.garvira.beanbag.app.User.ViewModel.VerificationInfo;

import org.json.JSONObject;

public class VerifyOTPController extends BaseController {
    private static final String RESEND_OTP_URI = "/UserRestAPI/ResendOTP";
    /**
     * A different path from the VerifyOTPSession endpoint used in UserInformationController.
     */
    private static final String VERIFY_OTP_URI = "/UserRestAPI/VerifyOTP";

    public VerifyOTPController(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        super(context, sessionExpireCallback);
    }

    /**
     * Succeeds, with null, only when the parsed ServiceObject has result 0. Unlike
     * UserInformationController.verifyOTP, a result of 813 fails here with 10000.
     */
    public void verifyOTP(OTPVerificationType type, String OTPSessionID, int expectedOTP, String actualOTP, final IActionCallback callback) {
        BBApplication.dataProvider.request(VERIFY_OTP_URI, new VerificationInfo(expectedOTP, actualOTP, OTPSessionID, type), ResponseObject.class, APIRequestType.POST, new IServiceCallback<ResponseObject>() {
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
                callback.onFailure(error,getErrorMessage(error));
            }
        });
    }

    /**
     * Requests a new OTP of the given type. The server's numeric data is truncated to int and
     * passed to onSuccess, so 2.0 becomes 2.
     */
    public void resendOTP(OTPVerificationType otpVerificationType, int expectedOTP, final IActionCallback callback) {
        BBApplication.dataProvider.request(RESEND_OTP_URI, new ResendOTPInfo(expectedOTP, otpVerificationType), ResponseObject.class, APIRequestType.POST, new IServiceCallback<ResponseObject>() {
            @Override
            public void onSuccess(ResponseObject responseObject) {
                if(responseObject != null && responseObject.getData() != null ) {
                    int data =(int) ((double) responseObject.getData());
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
     * Empty override, so gateway errors are ignored by this controller.
     */
    @Override
    protected void onGatewayError(long requestId, int serviceErrorCode, JSONObject error, String message) {

    }

}
