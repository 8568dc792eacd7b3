package com.garvira.beanbag.androidsdk.sdkcontroller;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.Cons;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.CommProvider;
import com.garvira.beanbag.androidsdk.connection.RequestMap;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;

/**
 * The sdk controller is used for establishing connections
 * to the device thereby performing the communication
 * tasks between the mobile and gateway device
 */
public class ClientSDKController {
	private static final String LOG_TAG = ClientSDKController.class.getSimpleName();
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, and the delayed
	 * re-initialisations run on that thread.
	 */
	private Handler handler = new Handler();
	CommProvider mCommProvider  = new CommProvider(ApplicationContext.get().getCertificateAuthority());

	/**
	 * To create a client sdk controller
	 */
	public ClientSDKController(){

		// Each new controller adds another listener to the shared ApplicationContext.
		ApplicationContext.get().addListener(new ApplicationContext.Listener() {
			@Override
			public void onBecameForeground(long sleepStartTimeStamp) {
				//On going to foreground, restore the websocket reconnect interval
				mCommProvider.WS_RECONNECT_INTERVAL = 20000;
				// When the app was in the background for at least
				// BACKGROUND_TO_FOREGROUND_TIME_LIMIT, both links are torn down with the tokens
				// kept, then rebuilt after 10000 ms. Shorter absences re-initialise at once.
				long sleepEndTimeStamp = System.currentTimeMillis();
				if((sleepEndTimeStamp - sleepStartTimeStamp) >= Cons.BACKGROUND_TO_FOREGROUND_TIME_LIMIT) {
					BBLogger.debug(LOG_TAG, "Terminating connections as app was in background for more time");
					tearDownConnections(WebSocketConnectionType.Both, false);
					//Re-initialize connections after termination
					handler.postDelayed(new Runnable() {
						public void run() {
							BBLogger.debug(LOG_TAG, "onBecameForeground: Re-initialising connections as terminated, after sleep time");
							initialiseConnections();
						}
					}, 10000);
				}
				else{
					//Re-initialize connections, after going foreground, as it doesnt terminated in time limit
					initialiseConnections();
				}
				}

			// Pairs with onBecameForeground, which puts the reconnect interval back to 20000.
			@Override
			public void onBecameBackground() {
				//On going to background, set the websocket reconnect interval to 0
				mCommProvider.WS_RECONNECT_INTERVAL = 0;
			}

			// Only the local link is torn down. isForceClose is true, so the gateway access pin
			// and force owner token are cleared as well.
			@Override
			public void onGatewayMacIdChanged() {
				//Terminate local connection and clear the token data
				tearDownConnections(WebSocketConnectionType.Local,true);
			}
		});
	}

	/**
	 * To refer whether the app update is available on Play Store
	 * @param callback to return true or false based on whether the app update is available
	 */
	public void isAppUpdateAvailableOnPlayStore(IActionCallback callback) {
		mCommProvider.isAppUpdateAvailableOnPlayStore(callback);
	}
	/**
	 * To refer whether the app version is not supported
	 * @param callback to return true or false based on whether the app version is not supported
	 */
	public void isAppVersionNotSupported(IActionCallback callback) {
		mCommProvider.isAppVersionNotSupported(callback);
	}
	/**
	 * To initialise the connection between the mobile and the gateway
	 */
	public synchronized void initialiseConnections() {
		// Remote is created before local. The method is synchronized, so direct calls and the
		// delayed reruns never interleave.
		mCommProvider.createRemoteConnection();
		mCommProvider.createLocalConnection();
	}
	/**
	 * To terminate the connection between the mobile and the gateway
	 * @param connectionType describes the different connection
	 * of communication between the mobile and the gateway
	 *
	 * @param isForceClose The flag which demarcates whether
	 * the token data is cleared as well
	 */
	public void tearDownConnections(WebSocketConnectionType connectionType,boolean isForceClose) {
		// The tokens are cleared before any socket is closed.
		if(isForceClose)
			clearTokenData();
		// Pending requests of every connection type are cancelled, even when only one link is torn
		// down.
		RequestMap.cancelAllPendingRequests();
		switch (connectionType) {
			case Local:
				mCommProvider.tearDownLocalConnection();
				break;
			case Remote:
				mCommProvider.tearDownRemoteConnection();
				break;
			// Both, Any and None all land here and close both links.
			default:
				mCommProvider.tearDownRemoteConnection();
				mCommProvider.tearDownLocalConnection();
				break;
		}
	}

	/**
	 * To remove the token data present
	 * Ex. gateway access pin and force owner token
	 */
	public void clearTokenData() {
		ApplicationContext.get().setGatewayAccessPin("");
		ApplicationContext.get().setForceOwnerToken("");
	}
	/**
	 * To check if mobile(client) is connected to the gateway
	 * @param connectionType describes the different connection
	 * of communication between the mobile and the gateway
	 *
	 * @return A Flag which describes whether the client
	 * is connected to the gateway
	 */
	public boolean isConnectedToGateway(WebSocketConnectionType connectionType){

		// This check has side effects. At 12 or more pending local requests the local link is torn
		// down. Only otherwise are remote requests counted, so at most one link is torn down per
		// call.
		boolean isConnTerminated;

		//If 12 or more pending requests in local, terminate local connection
		int pendingCount = RequestMap.getPendingRequestCount(WebSocketConnectionType.Local);
		if(pendingCount >= 12){
			BBLogger.debug(LOG_TAG,"Pending local request count exceeded the limit, so terminating local connection");
			tearDownConnections(WebSocketConnectionType.Local,false);
			isConnTerminated = true;
		}
		else{//Otherwise check remote connection pending requests and terminate if 12 or more
			pendingCount = RequestMap.getPendingRequestCount(WebSocketConnectionType.Remote);
			if(pendingCount >= 12){
				BBLogger.debug(LOG_TAG,"Pending remote request count exceeded the limit, so terminating remote connection");
				tearDownConnections(WebSocketConnectionType.Remote,false);
				isConnTerminated = true;
			}
			else{
				isConnTerminated =  false;
			}
		}

		//Re-initialize connections, after termination
		if(isConnTerminated) {
			// A teardown above schedules a full re-initialisation after 10000 ms, and the state
			// returned now does not wait for it.
			handler.postDelayed(new Runnable() {
				public void run() {
					BBLogger.debug(LOG_TAG, "isConnectedToGateway: Re-initialising connections as terminated, after sleep time");
					initialiseConnections();
				}
			}, 10000);
		}

		switch (connectionType){
			case  Local:
				return mCommProvider.isLocalConnectionAvailable();
			case  Remote:
				return mCommProvider.isRemoteConnectionAvailable();
			case Any:
				// Same as local || remote: true if at least one link is available.
				return !(!mCommProvider.isLocalConnectionAvailable() && !mCommProvider.isRemoteConnectionAvailable());
			case Both:
				return (mCommProvider.isLocalConnectionAvailable() && mCommProvider.isRemoteConnectionAvailable());

		}
		// Reached for None, which always reports false.
		return false;
	}
	/**
	 * To send request to the gateway
	 * @param serviceHeaderDTO
	 * @param args the arguments
	 * @param gatewayResponseCallback used for passing
	 * success or failure information based on the request
	 *
	 * @param skipValidation A Flag which describes
	 * whether the validation is to be performed or not
	 */
	public void  request(ServiceHeaderDTO  serviceHeaderDTO, Object[] args,
						 IGatewayResponseCallback gatewayResponseCallback,boolean skipValidation){

		mCommProvider.sendMessage(serviceHeaderDTO,args,gatewayResponseCallback,skipValidation);
	}


	/**
	 * To send request to the gateway
	 * @param methodName representing Name of the service to call on gateway
	 * @param body argument of the method
	 * @param type the response class
	 * @param requestType describes whether its a http or socket request
	 * @param callback callback of the request sent
	 */
	public <T1,R>void  request(String methodName,T1 body,Class<R>type,APIRequestType requestType,
							IServiceCallback callback){
		try {
			// Any exception from sendMessage is reported to the callback as ERROR_UNKNOWN.
			mCommProvider.sendMessage(methodName, body, type, requestType, callback);
		}catch (Exception e) {
			callback.onFailure(Cons.ERROR_UNKNOWN, "");
		}
	}
	/**
	 * To register listener for various types of updates
	 * @param receiver To receive updates about various
	 * kind of subscriptions present
	 *
	 */
	public static void registerLocalBroadcastForGatewayEvents(BroadcastReceiver receiver){

		// One receiver is registered under six separate filters, and unregisterReceiver removes it
		// from all of them in one call.
		LocalBroadcastManager.getInstance(ApplicationContext.getContext())
				.registerReceiver(receiver, new IntentFilter(Cons.BB_BROADCAST_ACTION_APP_UPDATE_NOTIFICATION));


		LocalBroadcastManager.getInstance(ApplicationContext.getContext())
				.registerReceiver(receiver, new IntentFilter(Cons.BB_BROADCAST_ACTION_SEND_RECEIVE_GATEWAY_NOTIFICATION));

		LocalBroadcastManager.getInstance(ApplicationContext.getContext())
				.registerReceiver(receiver, new IntentFilter(Cons.BB_BROADCAST_ACTION_SESSION_STATUS_NOTIFICATION));

		LocalBroadcastManager.getInstance(ApplicationContext.getContext())
				.registerReceiver(receiver, new IntentFilter(Cons.BB_BROADCAST_ACTION_WEBSOCKET_STATE_CHANGE_NOTIFICATION));

		LocalBroadcastManager.getInstance(ApplicationContext.getContext())
				.registerReceiver(receiver, new IntentFilter(Cons.BB_BROADCAST_ACTION_GATEWAY_REMOTE_STATUS_CHANGE_NOTIFICATION));

		LocalBroadcastManager.getInstance(ApplicationContext.getContext())
				.registerReceiver(receiver, new IntentFilter(Cons.BB_BROADCAST_ACTION_GOOGLE_PUSH_NOTIFICATION));
	}

	/**
	 * To un-register for various types of updates
	 * @param receiver To receive updates about various
	 * kind of subscriptions present
	 */
	public static void unregisterLocalBroadcastGatewayEvents(BroadcastReceiver receiver){
		LocalBroadcastManager.getInstance(ApplicationContext.getContext())
				.unregisterReceiver(receiver);
	}
}
