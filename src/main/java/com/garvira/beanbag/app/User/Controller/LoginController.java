/*
 * Manages the user's server session: login, silent session refresh, logout, push-notification
 * registration and local teardown. login and silentLogin both hand the server reply to
 * parseLoginResponse; when the reply's token time is newer than the stored one, it writes the
 * session fields, rebuilds the MyGateway table from the reply's gateway list, deletes stored
 * gateways the reply no longer lists, picks a current gateway if needed and reopens connections.
 * silentLogin collects callers in a static list, so callers that arrive while a refresh is running
 * are answered by that same refresh. teardownConnection clears the local state that parsing sets
 * up.
 */
package com.garvira.beanbag.app.User.Controller;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Geofencing.Model.GeofenceEntity;
import com.garvira.beanbag.app.User.Model.MyGateway;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.ViewModel.GatewayHomeDetails;
import com.garvira.beanbag.app.User.ViewModel.LoginInfo;
import com.garvira.beanbag.app.User.ViewModel.LoginResponse;
import com.garvira.beanbag.app.User.ViewModel.MobileDeviceInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginController extends BaseController {

	private static final String URI_REGISTER_FOR_PUSH_NOTIFICATION = "/UserRestAPI/RegisterForPushNotification";
	private static final String LOGIN_URI = "/UserRestAPI/LoginRequest";
	private static final String LOGOUT_URI = "/UserRestAPI/Logout";
    private static final String LOG_TAG = LoginController.class.getSimpleName();
	private static LoginController loginController;
    private static List<IActionCallback> listCallback = new ArrayList<IActionCallback>();

	/**
	 * Method returns a singleton
	 * 
	 * @param context
	 * @return LoginController object
	 */
	public static LoginController getInstance(Context context, ISessionErrorNotificationCallback obj) {
		// The first call creates the instance; later calls return it and ignore their context and
		// callback arguments.
		if (loginController == null) {
			loginController = new LoginController(context, obj);
		}
		return loginController;
	}

	private LoginController(Context mContext, ISessionErrorNotificationCallback sessionErrorCallback) {
		super(mContext, sessionErrorCallback);
	}

	@Override
    protected void onGatewayError(long gatewayMacId, int errorCode, JSONObject errorData, String msg) {
	}

	/**
	 * Update GCM on BackOfficer
	 * 
	 * @param callback
	 */
	public synchronized void updateGCMRegistrationId(final IActionCallback callback) {
		// The request body is a fresh MobileDeviceInfo, and failures are silently dropped.
		MobileDeviceInfo mobileDeviceInfo = new MobileDeviceInfo();
		BBApplication.dataProvider.request(URI_REGISTER_FOR_PUSH_NOTIFICATION, mobileDeviceInfo, ResponseObject.class,
		        APIRequestType.POST, new IServiceCallback<ResponseObject>() {
			        @Override
			        public void onSuccess(ResponseObject result) {
				        // Update remoteGcmId against session
				        SessionInfo.setGcmRegId(SessionInfo.getGcmRegId());
			        }

			        @Override
			        public void onFailure(int errorCode, String message) {

			        }
		        });

	}

	/**
	 * Login Request
	 * 
	 * @param emailId
	 * @param password
	 * @param callback
	 */
	public void login(final String emailId, String password, final boolean isInstaller, final IActionCallback callback) {
		try {
			// The server receives the MD5 hash from StringUtility.getMD5 in place of the password
			// typed by the user.
			password = StringUtility.getMD5(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final LoginInfo loginInfo = new LoginInfo(emailId, password);
        // With no push registration id stored, the device info is left out of the login payload.
        if(TextUtils.isEmpty(SessionInfo.getGcmRegId())) {
            loginInfo.setUserMobileDeviceInfo(null);
        } 

		BBApplication.dataProvider.request(LOGIN_URI, loginInfo, ResponseObject.class, APIRequestType.POST,
		        new IServiceCallback<ResponseObject>() {

			        @Override
			        public void onSuccess(ResponseObject result) {
				        // On a parsed reply, installation archives are synced without a callback
				        // and user info is fetched; the caller gets success whether that fetch
				        // succeeds or fails.
				        if (parseLoginResponse(result, emailId, isInstaller)) {
					        InstallationArchiveController.addInstallationArchivesToBO(mContext, mSessionExpireCallback,
					                null);
					        new UserInformationController(mContext, mSessionExpireCallback)
					                .getUserInfo(new IActionCallback() {
						                @Override
						                public void onSuccess(Object result) {
							                if (callback != null) {
								                callback.onSuccess(null);
							                }
						                }

						                @Override
						                public void onFailure(int errorCode, String message) {
							                if (callback != null) {
								                // Here  send success as this is a new login , so user informaiton will
									                // be to fetched from web server
								                callback.onSuccess(null);
							                }
						                }
					                });
					        return;
				        }
				        if (callback != null) {
					        // A null or unparseable reply is reported with the generic code 10000.
					        callback.onFailure(10000, getErrorMessage(10000));
				        }
			        }

			        @Override
			        public void onFailure(int errorCode, String message) {
				        callback.onFailure(errorCode, getErrorMessage(errorCode));
			        }

		        });
	}

	/**
	 * Logout Request
	 * 
	 * @param callback
	 */
	public void logout(final IActionCallback callback) {
		BBApplication.dataProvider.request(LOGOUT_URI, null, ResponseObject.class, APIRequestType.POST,
		        new IServiceCallback<ResponseObject>() {

			        @Override
			        public void onSuccess(ResponseObject result) {
				        callback.onSuccess(null);
			        }

			        @Override
			        public void onFailure(int errorCode, String message) {
				        callback.onFailure(errorCode, getErrorMessage(errorCode));
			        }

		        });
	}

	public void teardownConnection() {

        BBLogger.debug(LOG_TAG,"Setting gw mac id to " + Long.MIN_VALUE);
		// Long.MIN_VALUE is the "no gateway selected" marker that parseLoginResponse checks before
		// choosing a gateway.
		GatewayMst.setGatewayMst(null);
		BBApplication.get().setGatewayMacId(Long.MIN_VALUE);
		BBApplication.get().setGatewaySerialNumber("");
		GatewayMst.setGatewayMst(null);

		// Closes both websocket connection types before the session and user rows are deleted.
		BBApplication.dataProvider.tearDownConnections(WebSocketConnectionType.Both, null);


		SessionInfo.removeSessionInfo();
		UserInfo.deleteAll();

		// Empty token, Long.MIN_VALUE time and empty session id reset the authentication details;
		// the minimum time lets any later token time pass the freshness check in
		// parseLoginResponse.
		BBApplication.get().setAuthenticationDetails("", Long.MIN_VALUE, "");
	}


    public synchronized void silentLogin(final IActionCallback callback) {

        // Setting callback to list which will be used after response is received
        if(callback != null) {
            // Callbacks are queued before any check, so a caller arriving during a running refresh
            // is answered when that refresh completes.
            listCallback.add(callback);
        }

        if(!BBApplication.get().getRemoteConnectionAllowed()) {

            BBLogger.debug(LOG_TAG,"Silent login will not be called, as remote connection is not allowed");

            if(callback != null) {
                // Only the callback just added is removed and failed; callbacks queued earlier
                // stay in the list.
                listCallback.remove(callback);
                callback.onFailure(10000, getErrorMessage(10000));
            }

            return;
        }

        // While ApplicationContext.mSilentLoginProgress is true, no second SessionRefresh request
        // is sent.
        if(ApplicationContext.mSilentLoginProgress) {

            BBLogger.debug(LOG_TAG,"Silent login already started");
            return;
        }

        BBLogger.debug(LOG_TAG,"Silent login called");

        // Connections are closed before refreshing; parseLoginResponse reopens them through
        // initialiseConnections once a reply is applied.
        BBApplication.dataProvider.tearDownConnections(WebSocketConnectionType.Both, null);

        BBApplication.dataProvider.request("/UserRestAPI/SessionRefresh", null, ResponseObject.class,
                APIRequestType.POST, new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject result) {
                        final boolean responseReceived;
                        // Passes the stored email and installer flag so parsing keeps the same
                        // session identity.
                        responseReceived = parseLoginResponse(result, SessionInfo.getUserEmailId(), SessionInfo.isInstaller());

                        // The progress flag is cleared before callbacks run, so a callback may
                        // start a new silent login.
                        ApplicationContext.mSilentLoginProgress = false;

                        if(responseReceived) {
                            for (IActionCallback loginCalllback : listCallback) {
                                loginCalllback.onSuccess(null);
                            }
                        } else {
                            for (IActionCallback loginCalllback : listCallback) {
                                loginCalllback.onFailure(10000, getErrorMessage(10000));
                            }
                        }
                        // Clearing after notification means each queued callback is answered
                        // exactly once per refresh.
                        listCallback.clear();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        BBLogger.debug(LOG_TAG,"Response failure");

                        ApplicationContext.mSilentLoginProgress = false;

                        for (IActionCallback loginCalllback : listCallback) {
                            loginCalllback.onFailure(errorCode, getErrorMessage(errorCode));
                        }
                        listCallback.clear();
                    }

                });


    }

	/**
	 * Parsing Response
	 * 
	 * @param result
	 *            Response Object
	 * @return true if the response could be parsed
	 */
	private boolean parseLoginResponse(ResponseObject result, String userEmailId, boolean isInstaller) {
		// A null reply logs a parse error and returns false.
		if (result != null) {
			BBLogger.debug(LOG_TAG,"Parsing started");

			// The untyped data is turned back into JSON and read as a LoginResponse.
			LoginResponse loginResponse = gson.fromJson(gson.toJson(result.getData()), LoginResponse.class);
			if (loginResponse != null) {

				int userId = loginResponse.getUserID();
				String sessionId = Integer.toString(loginResponse.getSessionID());
				String jwtToken = loginResponse.getJwtToken();
				Long jwtTokenTime = loginResponse.getJwtTokenTime();
				List<GatewayHomeDetails> gatewaysDetails = loginResponse.getGatewayDetails();

				// Only a newer token is applied: with a stored time of 1000, a reply with 900
				// skips all updates and takes the old-token branch.
				if(jwtTokenTime > SessionInfo.getJwtTokenTime()) {

					// Setting user information
					SessionInfo.setUserId(userId);
					// An empty email, as on a refresh with none stored, leaves the stored email
					// unchanged.
					if (!TextUtils.isEmpty(userEmailId)) {
						SessionInfo.setUserEmailId(userEmailId);
					}

					SessionInfo.setSessionId(sessionId);

					SessionInfo.setJwtToken(jwtToken);
					SessionInfo.setJwtTokenTime(jwtTokenTime);

					SessionInfo.setInstaller(isInstaller);

					// The old rows are read before removeAll so their time zone and last-sync
					// values can be carried onto the rebuilt rows.
					List<MyGateway> previouslystoredMyGateways = MyGateway.getAll();

					// Removing all entries from MyGateway table
					MyGateway.removeAll();


					// Getting list of existing gateway from database
					List<GatewayMst> gatewayMstList = GatewayMst.getAll();


					// This list will be used to find out the gateway that is yet to be deleted
					List<GatewayMst> newGatwayMstList = new ArrayList<GatewayMst>();


					// Creating entry for "MyGateway" and "GatewayMst" in database for all gateways received in response
					if(gatewaysDetails != null) {
					for(GatewayHomeDetails gateway : gatewaysDetails) {
						MyGateway myGateway = new MyGateway();
						myGateway.gatewayMacId = gateway.getGatewayMacId();
						myGateway.systemName = gateway.getHomeName();
                        // Any non-zero connection status counts as remotely accessible.
                        if(gateway.getConnectionStatus() != 0){
                            myGateway.remoteAccessible = true;
                        }else{
                            myGateway.remoteAccessible = false;
                        }
						myGateway.myRole = gateway.getUserRole();

						// Find out MyGateway data for this gateway if previously present in database
						for(MyGateway previouslystoredMyGateway : previouslystoredMyGateways) {
							// Matches on mac id; a gateway new in this reply keeps default time
							// zone and sync values.
							if(previouslystoredMyGateway.gatewayMacId == myGateway.gatewayMacId) {
								myGateway.timeZoneId = previouslystoredMyGateway.timeZoneId;
								myGateway.lastSynchronisedOn = previouslystoredMyGateway.lastSynchronisedOn;
								break;
							}
						}
						myGateway.saveToDB();

                        BBLogger.debug(LOG_TAG,"Saving gateway in db for mac id: " + myGateway.gatewayMacId);



						// Check if gateway exists in DB
                        GatewayMst gatewayMst = GatewayMst.getByGatewayMacId(gateway.getGatewayMacId());
                        if(gatewayMst == null) {
							// Gateways not yet stored get a new GatewayMst row created with 0 and
							// their mac id.
							gatewayMst = GatewayMst.addNewGateway(0, gateway.getGatewayMacId());
						}

						// Collects every gateway named in the reply so the loop below can find
						// stored ones that are no longer listed.
						newGatwayMstList.add(gatewayMst);
					}
					}

					// Delete gateways that are no longer present in the response
					for(GatewayMst gatewayMst : gatewayMstList) {
						// A stored gateway absent from the reply loses its device geofences and
						// all its database data.
						if(!newGatwayMstList.contains(gatewayMst)) {
                            BBLogger.debug(LOG_TAG, "parseLoginResponse: " + gatewayMst.gatewayMacId);

							// Delete geofence from device
							GeofenceEntity.deleteGeofenceByMacIdWithGeoFence(mContext,""+ gatewayMst.gatewayMacId);

							GatewayMst.deleteAllDBDataByGatewayMacId(gatewayMst.gatewayMacId);
						}
					}

					// The application-level authentication details are set only after the session
					// fields and gateway tables are updated.
					BBApplication.get().setAuthenticationDetails(jwtToken,jwtTokenTime, sessionId);


					// With no gateway selected, a non-installer with remote access gets the first
					// gateway in the reply.
					if(BBApplication.get().getGatewayMacId() == Long.MIN_VALUE) {
						if(!SessionInfo.isInstaller() && gatewaysDetails != null && gatewaysDetails.size() > 0 && BBApplication.get().getRemoteConnectionAllowed()) {
                            BBLogger.debug(LOG_TAG,"Setting gw mac id to " + gatewaysDetails.get(0).getGatewayMacId());
							GatewayMst.setGatewayMst(null);

							BBApplication.get().setGatewayMacId(gatewaysDetails.get(0).getGatewayMacId());
							BBApplication.get().setGatewaySerialNumber("");
						}
					} else {
						// If the selected gateway is no longer in MyGateway, for example selected
						// A while the reply lists B and C, selection switches to B, the first
						// listed.
						if(MyGateway.getByMacId(BBApplication.get().getGatewayMacId()) == null && gatewaysDetails != null && gatewaysDetails.size() > 0 && BBApplication.get().getRemoteConnectionAllowed()) {
                            BBLogger.debug(LOG_TAG,"Setting gw mac id to " + gatewaysDetails.get(0).getGatewayMacId());
							GatewayMst.setGatewayMst(null);
							BBApplication.get().setGatewayMacId(gatewaysDetails.get(0).getGatewayMacId());

							BBApplication.get().setGatewaySerialNumber("");
						}

					}

                    BBLogger.debug(LOG_TAG,"Calling initialise connection for Any");
					// Reopens connections of type Any, which silentLogin and teardownConnection
					// had closed.
					BBApplication.dataProvider.initialiseConnections(WebSocketConnectionType.Any, null);


					// The current gateway is only refreshed when the user still has a MyGateway
					// row for it.
					if(BBApplication.getCurrentGateway() != null) {

						MyGateway gateway = MyGateway.getByMacId(BBApplication.get().getGatewayMacId());

						// Check if the user has access to the gateway to which he was connected previously
						if (gateway != null) {

							// Refreshing remote accessibility of the current gateway
                            BBApplication.currentGatewayAccessibleRemotely = MyGateway.getByMacId(BBApplication.get().getGatewayMacId()).remoteAccessible;

                            BBLogger.debug(LOG_TAG,"Synchronised in parseLoginResponse --");
							// Marking it unsynchronised before resetCurrentGateway makes its data
							// count as not yet synchronised again.
							BBApplication.currentGatewayDataSynchronised = false;


							BBApplication.resetCurrentGateway(gateway);
						}

					}

                    BBLogger.debug(LOG_TAG,"Parsing completed");

					return true;
				}
				else {
                    BBLogger.debug(LOG_TAG,"Old JWT received, discarding...");
					// An older token still counts as a parsed reply, so login and silentLogin
					// report success without changing stored state.
					return true;
				}
			}
		}
        BBLogger.debug(LOG_TAG,"Error in Parsing");
		return false;
	}

	
}
