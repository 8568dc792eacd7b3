package com.garvira.beanbag.app.User.Controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.User.Model.GatewayInfo;
import com.garvira.beanbag.app.User.ViewModel.InstallationDTO;
import com.garvira.beanbag.app.User.ViewModel.InstallationInfoDTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InstallationArchiveController extends BaseController {

	private static final String GET_INSTALLATIONS_URI = "/UserRestAPI/GetInstallations";
	private static final String ADD_INSTALLATION_URI = "/UserRestAPI/AddInstallation";
	private static final String DELETE_INSTALLATION_URI = "/UserRestAPI/DeleteInstallations";
	public static boolean gatewayBOSyncingStarted; // used to denote whether the critical section
                                                   // that is running the code to add all
                                                   // installation archive to BO is executing

	public InstallationArchiveController(Context mContext, ISessionErrorNotificationCallback obj) {
		super(mContext, obj);
	}

	@Override
	protected void onGatewayError(long gatewayMacId, int errorCode, JSONObject errorData, String msg) {
	}

	/**
	 * Gets list of INSTALLATION_ARCHIVE from BO from Logged in User's Session
	 */
	public void getInstallations(final IActionCallback callback) {
		BBApplication.dataProvider.request(GET_INSTALLATIONS_URI, null,
		        ResponseObject.class, APIRequestType.GET, new IServiceCallback<ResponseObject>() {

			        @Override
			        public void onSuccess(ResponseObject result) {
				        if (result != null) {
					        GatewayInfo.removeAllSynced(); // We are now deleting
                                                           // all installation
                                                           // archives that are
                                                           // already synced
                                                           // with server

					        ArrayList<InstallationInfoDTO> installationList = gson.fromJson(
					                gson.toJson(result.getData()),
					                new TypeToken<ArrayList<InstallationInfoDTO>>() {
					                }.getType());

					        if (installationList != null) {

						        // Adding all installations to database after
                                // receiving response from server
						        for (InstallationInfoDTO dto : installationList) {
							        GatewayInfo gatewayInfo = new GatewayInfo(dto, 1);
							        gatewayInfo.saveToDB(); // This will add the
                                                            // gateway to the
                                                            // database and this
                                                            // can be accessed
                                                            // throughout the
                                                            // application
						        }
						        if (callback != null) {
							        callback.onSuccess(null);
						        }

						        return;
					        }
				        }
				        // If there was an error fetching the list of installations
                        // we send a call back
				        if (callback != null) {
					        callback.onFailure(10000,
					                getErrorMessage(10000));
				        }
			        }

			        @Override
			        public void onFailure(int errorCode, String message) {
				        if (callback != null) {
					        callback.onFailure(errorCode, getErrorMessage(errorCode));
				        }
			        }
		        });
	}

	/**
	 * Inserts a list of INSTALLATION_ARCHIVE to BO from Logged in User's
	 * Session
	 */
	private synchronized void addInstallation(List<InstallationDTO> installationDTOList,
	        final IActionCallback callback) {
		BBApplication.dataProvider.request(ADD_INSTALLATION_URI, installationDTOList,
		        ResponseObject.class, APIRequestType.POST, new IServiceCallback<ResponseObject>() {

			        @Override
			        public void onSuccess(ResponseObject result) {
				        if (result != null && result.getData() != null) {
					        ServiceObject resultFragment = gson.fromJson(
					                gson.toJson(result.getData()), ServiceObject.class);
					        if (resultFragment != null && resultFragment.getResult() == 0) {
						        callback.onSuccess(null);
						        return;
					        }
				        }
				        // If there was an error adding the list of installations we send a call back
				        callback.onFailure(10000, getErrorMessage(10000));
			        }

			        @Override
			        public void onFailure(int errorCode, String message) {
				        callback.onFailure(errorCode, getErrorMessage(errorCode));
			        }
		        });
	}

	/** Delete list of INSTALLTION on BO from list of LOCAL INSTALLATION_IDs. */
	public void deleteInstallation(Long[] mGatewayIDs, final IActionCallback callback) {
		BBApplication.dataProvider.request(DELETE_INSTALLATION_URI, mGatewayIDs,
		        ResponseObject.class, APIRequestType.POST, new IServiceCallback<ResponseObject>() {

			        @Override
			        public void onSuccess(ResponseObject result) {
				        if (result != null && result.getData() != null) {
					        ServiceObject resultFragment = gson.fromJson(
					                gson.toJson(result.getData()), ServiceObject.class);
					        if (resultFragment != null && resultFragment.getResult() == 0) {
						        callback.onSuccess(null);
						        return;
					        }
				        }
				        callback.onFailure(10000,
				                getErrorMessage(10000));
			        }

			        @Override
			        public void onFailure(int errorCode, String message) {
				        callback.onFailure(errorCode, getErrorMessage(errorCode));
			        }
		        });
	}

	public static synchronized void addInstallationArchivesToBO(Context context,
	        final ISessionErrorNotificationCallback sessionCallback,
	        final IActionCallback callback) {

		final InstallationArchiveController installationArchiveController = new InstallationArchiveController(
		        context, sessionCallback);

		List<InstallationDTO> installationDTOs = GatewayInfo.getNotSyncedInstallationDTOs(); // Getting the DTO for all the records
                                                              // that are not synced with the server

		if (installationDTOs.size() > 0) { // Checks if there is some data to be
                                           // synced with Server
			if (!gatewayBOSyncingStarted) {

				gatewayBOSyncingStarted = true;
				installationArchiveController.addInstallation(installationDTOs,
				        new IActionCallback() {

					        @Override
					        public void onSuccess(Object object) {
						        // at this stage, the unsynched installation
                                // archives have been added. so we clear them
                                // all
						        GatewayInfo.removeAllNotSynced();

						        gatewayBOSyncingStarted = false; // attaining a
                                                                 // not started
                                                                 // state for
                                                                 // syncing
						        installationArchiveController.getInstallations(null);
						        if (callback != null) {
							        callback.onSuccess(object);
						        }
					        }

					        @Override
					        public void onFailure(int errorCode, String message) {
						        gatewayBOSyncingStarted = false; // attaining a
                                                                 // not started
                                                                 // state for
                                                                 // syncing
						        installationArchiveController.getInstallations(null);
						        if (callback != null) {
							        callback.onFailure(errorCode, message);
						        }
					        }
				        });
			}

		} else {
			installationArchiveController.getInstallations(null);
			if (callback != null) {
				callback.onSuccess(null);
			}
		}
	}


}
