package com.garvira.beanbag.androidsdk.sdkcontroller;

/**
 * The Action callback is responsible for performing the actual
 * task on the gateway and communicating
 * the status of the action performed based on success or failure
 */
public interface IActionCallback {
	/**
	 * The callback method which is passed
	 *  on success of a action to be performed on
	 *  the result of a successful sending a message to Gateway
	 *
	 *  @param result class respective to the result
	 */
	void onSuccess(Object result);

	/**
	 * The callback method which is passed
	 *  on failure of a action to be performed
	 *
	 *  @param code Code of the error
	 *  @param message message of the error
	 */
	void onFailure(int code,String message);
}
