package com.garvira.beanbag.androidsdk.sdkcontroller;

/**
 *
 * The Response callback is used to handle the response
 * during the attempt to communicate with the gateway device.
 */
public interface IGatewayResponseCallback {
	/**
	 * This callback is invoked on success of communication between device and gateway and had a valid response
	 *
	 * @param requestId unique id for the request the response being
	 *                  handled
	 * @param result result generated as a
	 *               response of the request
	 */
	public void onSuccess(long requestId,Object result);
	/**
	 * This callback is invoked on the failure of communication between device and gateway
	 *
	 * @param requestId unique id for the request the response being
	 *                  handled
	 * @param errorMessage indicating the failure cause
	 */
	public void onFailure(long requestId, String errorMessage);
}
