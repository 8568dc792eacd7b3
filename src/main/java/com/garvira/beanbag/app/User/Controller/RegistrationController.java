/*
 * Registers a new account by posting the email and MD5-hashed password to the register endpoint,
 * then passes the user id returned by the server to the callback, or an error code on failure.
 */
package com.garvira.beanbag.app.User.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.User.ViewModel.RegistrationInfo;

import org.json.JSONObject;

/** Controller for Registration */
public class RegistrationController extends BaseController {

	private static final String REGISTER_URI = "/UserRestAPI/Register";

	public RegistrationController(Context mContext, ISessionErrorNotificationCallback obj) {
		super(mContext, obj);
	}

	@Override
	protected void onGatewayError(long gatewayMacId, int errorCode, JSONObject errorData, String msg) {
	}

	/**
	 * Registration Request
	 * @param callback
	 */
	public void register(String emailId, String password, final IActionCallback callback) {
		try {
			// Sends the MD5 hash of the password rather than the typed value.
			password = StringUtility.getMD5(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RegistrationInfo mRegistrationInfo = new RegistrationInfo(emailId, password);
		BBApplication.dataProvider.request(REGISTER_URI, mRegistrationInfo, ResponseObject.class,
		        APIRequestType.POST, new IServiceCallback<ResponseObject>() {

			        @Override
			        public void onSuccess(ResponseObject result) {
				        	if(result != null && result.getData() != null) {
				        		// The returned id is cast to Double and truncated to int, so 42.0
				        		// becomes 42.
				        		int userid = ((Double)result.getData()).intValue();
				        		callback.onSuccess(userid);
								return;
				        		}
						        // A null reply or one with no data is reported with the generic
						        // code 10000.
						        callback.onFailure(10000, getErrorMessage(10000));

			                }
			        @Override
			        public void onFailure(int errorCode, String message) {
				        callback.onFailure(errorCode, getErrorMessage(errorCode));
			        }
		        });
	}

}
