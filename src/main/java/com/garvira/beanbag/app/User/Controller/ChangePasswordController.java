/*
 * Wraps three user password REST calls: reset, forgot and change. Each public method builds a
 * request info object and posts it through BBApplication.dataProvider to one fixed URI. Before
 * sending, resetPassword and changePassword replace passwords with StringUtility.getMD5 output. An
 * anonymous IServiceCallback then turns the ResponseObject into a call on the caller's
 * IActionCallback. That call is onSuccess with null or with the reset key, or onFailure with an
 * int type and a message from getErrorMessage or a string resource. Results reach the caller only
 * through that callback, since every method returns void.
 */
package com.garvira.beanbag.app.User.Controller;

import android.content.Context;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.User.ViewModel.ChangePasswordInfo;
import com.garvira.beanbag.app.User.ViewModel.ForgotPasswordInfo;
import com.garvira.beanbag.app.User.ViewModel.ResetPasswordInfo;

import org.json.JSONObject;

/**
 * This controller is used to do password related functions. Such as change password, reset
 * password and forgot password.
 */
public class ChangePasswordController extends BaseController {

    /**
     * Relative paths handed to dataProvider.request; each public method posts to exactly one of
     * these three.
     */
    private static final String CHANGE_PASSWORD_URI = "/UserRestAPI/ChangePassword";
    private static final String FORGOT_PASSWORD_URI = "/UserRestAPI/ForgotPassword";
    private static final String RESET_PASSWORD_URI = "/UserRestAPI/ResetPassword";

    /**
     * Both arguments go straight to BaseController; mContext, gson and getErrorMessage used below
     * are not declared here and come through that base class.
     */
    public ChangePasswordController(Context context, ISessionErrorNotificationCallback callback) {
        super(context, callback);

    }

    /**
     * Call the ResetPassword API to reset the password.
     *
     * @param rset_code key to reset the password.
     * @param userName  login name
     * @param password
     * @param callback  action callback
     */
    public void resetPassword(String rset_code, String userName, String password,
                              final IActionCallback callback) {

        try {
            // The hashed value replaces the parameter; if getMD5 throws, the exception is only
            // printed and the password is sent as given.
            password = StringUtility.getMD5(password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reset code, login name and possibly hashed password travel together in one POST
        // body.
        ResetPasswordInfo resetPasswordInfo = new ResetPasswordInfo(rset_code, userName, password);
        BBApplication.dataProvider.request(RESET_PASSWORD_URI, resetPasswordInfo,
                ResponseObject.class, APIRequestType.POST, new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOBject) {

                        // A null response or null data skips this block and ends in the generic
                        // failure below.
                        if (responseOBject != null && responseOBject.getData() != null) {
                            // The data is serialized back to JSON and reparsed so it can be read
                            // as a ServiceObject; only a result of 0 counts as success, and
                            // success carries null.
                            String jsonString = gson.toJson(responseOBject.getData());

                            ServiceObject serviceObject = gson.fromJson(jsonString,
                                    ServiceObject.class);

                            if (serviceObject != null && serviceObject.getResult() == 0) {
                                callback.onSuccess(null);
                                return;
                            }
                        }
                        // Reached for null response, null data, null ServiceObject or any nonzero
                        // result, so result 1 gives onFailure(10000, getErrorMessage(10000)).
                        callback.onFailure(10000,
                                getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int type, String errorCode) {
                        // Type 851 gets a dedicated string resource instead of the generic lookup;
                        // every other type uses getErrorMessage, and errorCode is ignored.
                        if (type == 851) {
                            callback.onFailure(type, mContext
                                    .getString(R.string.ERROR_ANOTHER_USER_TRYING_RESET_PASSWORD));
                        } else {
                            callback.onFailure(type, getErrorMessage(type));
                        }
                    }
                });
    }

    /**
     * Call the ForgotPassword API for retrieve the reset password key.
     *
     * @param userName login name
     * @param callback action callback
     */
    public void forgotPassword(String userName, final IActionCallback callback) {

        // No password is involved here, so the login name is posted without hashing.
        BBApplication.dataProvider.request(FORGOT_PASSWORD_URI,
                new ForgotPasswordInfo(userName), ResponseObject.class, APIRequestType.POST,
                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOBject) {
                        if (responseOBject != null && responseOBject.getData() != null) {
                            // Unlike the other two calls, the data itself is the payload: it is
                            // read as a Double and truncated, so 4821.0 becomes key 4821 for
                            // onSuccess.
                            int key = ((Double) responseOBject.getData()).intValue();
                            callback.onSuccess(key);
                        } else {
                            callback.onFailure(10000,
                                    getErrorMessage(10000));
                        }
                    }

                    @Override
                    public void onFailure(int type, String errorCode) {
                        // Request failures pass the type through unchanged with its
                        // getErrorMessage text.
                        callback.onFailure(type, getErrorMessage(type));
                    }
                });
    }

    /**
     * Call the ChangePassword API to change the password.
     *
     * @param oldPassword
     * @param newPassword
     * @param callback     action callback
     */
    public void changePassword(String oldPassword, String newPassword,
                               final IActionCallback callback) {

        // Each password is hashed in its own try block, so one failing getMD5 call leaves the
        // other hashed; a failed one is sent as given.
        try {
            oldPassword = StringUtility.getMD5(oldPassword);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            newPassword = StringUtility.getMD5(newPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BBApplication.dataProvider.request(CHANGE_PASSWORD_URI,
                new ChangePasswordInfo(oldPassword, newPassword), ResponseObject.class,
                APIRequestType.POST, new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOBject) {

                        // Same decoding as in resetPassword: result 0 means success with null,
                        // anything else falls through to code 10000.
                        if (responseOBject != null && responseOBject.getData() != null) {
                            String jsonString = gson.toJson(responseOBject.getData());

                            ServiceObject serviceObject = gson.fromJson(jsonString,
                                    ServiceObject.class);
                            if (serviceObject != null && serviceObject.getResult() == 0) {
                                callback.onSuccess(null);
                                return;
                            }
                        }
                        callback.onFailure(10000,
                                getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int type, String errorCode) {
                        // Type 851 maps to the change-password variant of the resource used by
                        // resetPassword.
                        if (type == 851) {
                            callback.onFailure(type, mContext
                                    .getString(R.string.ERROR_ANOTHER_USER_TRYING_CHANGE_PASSWORD));
                        } else {
                            callback.onFailure(type, getErrorMessage(type));
                        }
                    }
                });
    }

    /**
     * Empty override: this controller takes no action of its own on gateway errors.
     */
    @Override
    protected void onGatewayError(long error_code, int type, JSONObject requestData,
                                  String jsonResponse) {
    }

}
