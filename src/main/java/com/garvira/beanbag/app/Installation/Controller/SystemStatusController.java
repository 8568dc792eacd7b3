/*
 * Checks the signal strength of a list of devices one at a time through the gateway and shows each
 * result in a shared SystemStatusViewModel. getSignalStrength(List) resets the index and requests
 * the first device. When that first request succeeds, the notification subscriptions are made.
 * After that, each strength notification, or each timeout or HAN error, moves currentDeviceIndex
 * on and requests the next device; once the list is used up, the view model gets ActionCompleted.
 * mDeviceIDs, currentDeviceIndex and the timer are shared by the request callbacks, the
 * notification handlers and the timeout task, and the run's end paths call
 * unSubscribeFromNotifications. The class also loads the physical device list, either from the
 * local store or from the gateway.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO.ServiceType;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ErrorIdHANManagement;
import com.garvira.beanbag.app.Core.Business.EventIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.DeviceListType;
import com.garvira.beanbag.app.Installation.Business.OperationType;
import com.garvira.beanbag.app.Installation.Business.SignalStrength;
import com.garvira.beanbag.app.Installation.ViewModel.SystemStatusViewModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemStatusController extends BaseController implements Observer{

	/**
	 * Single shared instance, created by the first getInstance call.
	 */
	private static SystemStatusController systemStatusController=null;
	private final static String LOG_TAG = SystemStatusController.class.getSimpleName();
	/* Member Variables */

	/**
	 * View model for Installation operations
	 */
	SystemStatusViewModel viewModel;

	/**
	 * Devices to check, in order; set by getSignalStrength(List) and read by every callback to
	 * find the device now being checked.
	 */
	List<Integer> mDeviceIDs;

	/**
	 * Position in mDeviceIDs of the device being checked; moving past the end makes
	 * getSignalStrength() finish the run with ActionCompleted.
	 */
	int currentDeviceIndex;
	/**
	 * Pending ten-minute timeout; replaced after each successful signal strength request and
	 * cancelled by unRegisterTimeout.
	 */
	Timer timer = null;

	/**
	 * Each notification key is the hanmanagement service value, an underscore and the event's
	 * ordinal; the same string is used to subscribe and to unsubscribe.
	 */
	final String sleepyDeviceNotificationKey = ServiceType.hanmanagement.getValue()
			+ "_" + EventIdHANManagement.OnUserActionOnSleepyDevice.ordinal();

	final String signalStrengthNotificationKey = ServiceType.hanmanagement
			.getValue()
			+ "_"
			+ EventIdHANManagement.OnSignalStrengthReceived.ordinal();

	final String errorNotificationKey = ServiceType.hanmanagement.getValue()
			+ "_" + EventIdHANManagement.OnInstallationError.ordinal();

	final String progressNotificationKey = ServiceType.hanmanagement.getValue()
			+ "_" + EventIdHANManagement.OnIMAProgress.ordinal();

	/**
	 * Private constructor
	 *
	 * @param context                 application context
	 * @param sessionErrorNotifiable callback for subscription
	 */
	private SystemStatusController(Context context, ISessionErrorNotificationCallback sessionErrorNotifiable) {
		super(context, sessionErrorNotifiable);
		viewModel = new SystemStatusViewModel();
	}

	/**
	 * Singleton instance
	 *
	 * @param context                 local application context
	 * @param sessionErrorNotifiable fragment ref
	 * @return Instance
	 */
	public static SystemStatusController getInstance(Context context, ISessionErrorNotificationCallback sessionErrorNotifiable) {
		// Only the first call's context and callback are used; later calls return the existing
		// instance and ignore their arguments.
		systemStatusController=systemStatusController!=null?systemStatusController:new SystemStatusController(context, sessionErrorNotifiable);
		return systemStatusController;
	}

	/**
	 * Handles errors reported by the gateway
	 *
	 * @param requestId    request id
	 * @param error        error id
	 * @param response     payload
	 * @param errorMessage error message
	 */
	@Override
	protected void onGatewayError(long requestId, int error, JSONObject response, String errorMessage) {

		if (response != null) {
			if (viewModel != null) {
				// The error id is used as an index into the enum values, so it must be a valid
				// ordinal.
				ErrorIdHANManagement errorIdHANManagement = ErrorIdHANManagement
						.values()[error];
				// A timeout or HAN error marks only the current device Critical and moves to the
				// next one: the error subscription, which ends with each error, is set again and
				// getSignalStrength requests it, or completes the run after the last device. Any
				// other error ends the whole run.
				if (errorIdHANManagement == ErrorIdHANManagement.TimeoutError
						|| errorIdHANManagement == ErrorIdHANManagement.HANError) {
					viewModel
							.updateSignalStrengthForDeviceIndex(
									mDeviceIDs.get(currentDeviceIndex),
									SignalStrength.Critical);

					currentDeviceIndex++;
					if (currentDeviceIndex < mDeviceIDs.size()) {
						viewModel
								.updateSignalStrengthForDeviceIndex(
										mDeviceIDs.get(currentDeviceIndex),
										SignalStrength.Checking);
						setErrorSubscription(errorNotificationKey);

					} else {
						// After the last device, the subscriptions are dropped first;
						// getSignalStrength() then only sets ActionCompleted, because the index is
						// past the end.
						unSubscribeFromNotifications();
					}
					getSignalStrength();
				} else {
					viewModel.setData(errorMessage,
							CallStatus.Error);
					unSubscribeFromNotifications();
				}

			}

		} else {
			// Without a payload the error is not classified, so the whole run ends.
			viewModel.setData(errorMessage,
					CallStatus.Error);
			unSubscribeFromNotifications();
		}
	}

	/**
	 * Getter for viewModel
	 *
	 * @return view model
	 */
	public SystemStatusViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * Observable interface Method implementation
	 *
	 * @param observable observable instance registered
	 * @param data       string passed by observable
	 */
	@Override
	public void update(Observable observable, Object data) {

		if (data != null && data instanceof String) {

			if (!DashboardController.onPhysicalDeviceAddedSubscriptionKey
					.equals(data.toString())
					&& !DashboardController.onPhysicalDeviceRemovedSubscriptionKey
					.equals(data.toString())
					&& !DashboardController.onPhysicalDeviceResetSubscriptionKey
					.equals(data.toString())
					&& !DashboardController.onPhysicalDeviceDetailUpdatedSubscriptionKey
					.equals(data.toString())) {
			}

		}

	}

	/**
	 * Puts any device still shown as Checking back to None and leaves devices with a result as
	 * they are.
	 */
	public void resetSignalStrengthForInProgressDevices() {

		List<DeviceDetail> listOfDevices = viewModel
				.getDevices(DeviceListType.All);

		for (DeviceDetail object : listOfDevices) {
			switch (object.getSignalStatus()) {
				case Checking:
					viewModel.updateSignalStrengthForDeviceIndex(object.getId(), SignalStrength.None);
					break;

				default:
					break;
			}

		}
	}

	/**
	 * Drops the local subscriptions and the timeout, then asks the gateway to abort the ZWave IMA
	 * operation. NoRequestInProgress counts as success with an empty message, and
	 * UnableToAbortError is passed on as a failure. Any other error is also reported as success,
	 * but with subError as the response.
	 */
	public void abort(final ICallback callback) {
		unSubscribeFromNotifications();
		Object[] args = new Object[]{HANType.ZWave.getValue(),
				OperationType.IMA.ordinal()};
		BBApplication.dataProvider.request(new ServiceHeaderDTO(
						HandlerIdHANManagement.Abort.getValue(),
						ServiceType.hanmanagement, Long.toString(BBApplication
				.get().getGatewayMacId())), args,
				new ICallback() {

					@Override
					public void onSuccess(long requestID, Object response) {
						callback.onSuccess(requestID, "");

					}

					@Override
					public void onFailure(long requestID, int error,
										  String subError, JSONObject response) {
						if (error == ErrorIdHANManagement.NoRequestInProgress
								.getValue()) {
							callback.onSuccess(requestID, "");
						} else if (error == ErrorIdHANManagement.UnableToAbortError
								.getValue()) {
							callback.onFailure(requestID, error, subError,
									response);
						} else {
							callback.onSuccess(requestID, subError);
						}

					}

				});

	}

	/**
	 * get signal strength for device
	 *
	 * @param deviceIDs list of Integer
	 */
	public void getSignalStrength(List<Integer> deviceIDs) {


		// Clears subscriptions and any timer left from an earlier run before starting again at
		// index 0.
		unSubscribeFromNotifications();
		mDeviceIDs = deviceIDs;
		currentDeviceIndex = 0;
		getSignalStrength();
	}

	/**
	 * Sets the device at the current index back to None; does nothing when no run has started or
	 * the index is past the end.
	 */
	public void updateSignalStrength() {

		if (null == mDeviceIDs
				|| mDeviceIDs.size() <= currentDeviceIndex) {
			return;
		}
		viewModel.updateSignalStrengthForDeviceIndex(mDeviceIDs.get(currentDeviceIndex),
				SignalStrength.None);
	}

	private void getSignalStrength() {

		// The run goes on while the index is inside the list; an empty list completes at once with
		// ActionCompleted.
		if (currentDeviceIndex < mDeviceIDs.size()) {
			int zwaveDeviceId = mDeviceIDs.get(currentDeviceIndex);
			Object[] args = new Object[]{zwaveDeviceId};
			// The sleepy-device subscription is set again before each request, and the timer armed
			// for the previous device is cancelled, so each device gets its own ten-minute wait.
			setSubscriptionForOnSleepyDevice();
			unRegisterTimeout();
			// The first device also starts the gateway check and sets every device to None, so
			// results from an earlier run are not shown.
			if (currentDeviceIndex == 0) {
				viewModel.updateSignalStrengthForGateway(
						SignalStrength.Checking);
				viewModel.updateSignalStrengthForAllDevices(SignalStrength.None);
			} else {
				viewModel.updateSignalStrengthForDeviceIndex(zwaveDeviceId, SignalStrength.Checking);
			}

			// GetSignalStrength is identified by its ordinal here and in callApi's success and
			// failure checks, so these must stay in the same form.
			callApi(new ServiceHeaderDTO(HandlerIdHANManagement.GetSignalStrength
					.ordinal(), ServiceType.hanmanagement, Long
					.toString(BBApplication.get().getGatewayMacId())), args);

		} else {
			viewModel.setData(null, CallStatus.ActionCompleted);
			unSubscribeFromNotifications();
		}

	}

	/**
	 * Method to getAllPhysicalDevices
	 */
	public void getAllPhysicalDevices(boolean fromGateway) {

		// false reads the locally stored devices; true asks the gateway, and callApi hands the
		// response to the view model with Success.
		if(!fromGateway){

			List<DeviceDetail> devices=Devices.getAllDevices(false);
			viewModel.setDevices(devices);

		}else {
			Object[] args = {0};
			callApi(new ServiceHeaderDTO(HandlerIdHANManagement.GetAllPhysicalDevices
					.getValue(), ServiceType.hanmanagement, Long
					.toString(BBApplication.get().getGatewayMacId())),args);

		}
	}

	private void setSubscriptionForOnSignalStrengthReceived() {
		BBApplication.dataProvider.subscribe(signalStrengthNotificationKey,
				new IGatewayNotificationCallback() {

					@Override
					public void onReceive(long checksum, Object response) {

						try {
							JSONArray jsonArray = new JSONArray(response.toString());
							JSONObject object = jsonArray.getJSONObject(0);
							int deviceId = object.getInt("PDI");
							SignalStrength signalStrenth = SignalStrength.None;


							// SSI holds a list of readings whose RDI and SS fields are mapped
							// through SignalStrengthData.
							List<SignalStrengthData> strengthDataList = gson.fromJson(object.get("SSI").toString(), new TypeToken<List<SignalStrengthData>>() {
							}.getType());

							// The weakest reading wins, starting from 5 so the result never goes
							// above 5. For example, readings 3, 1 and 4 give values()[1]. An empty
							// list leaves None.
							if (strengthDataList.size()>0) {
								int sstr = 5;
								for (SignalStrengthData ssd : strengthDataList) {
									if (ssd.getSignalStrength() < sstr) {
										sstr = ssd.getSignalStrength();
									}
								}
								signalStrenth = SignalStrength.values()[sstr];
							}

							//Save signal strength to device DB
							Devices pd = Devices.getDeviceByID(deviceId);
							// Saved only for a known device and only when the notification
							// checksum matches the current gateway MAC id; the view model is
							// updated in either case.
							if (pd != null && checksum == BBApplication.get().getGatewayMacId()) {
								pd.signalStrength = signalStrenth.getValue();
								pd.signalStrengthOn = System.currentTimeMillis();
								pd.saveToDB();
							}


							viewModel.updateSignalStrengthForDeviceIndex(deviceId, signalStrenth);
							BBLogger.trace(LOG_TAG, "Signal strength for Device id: "+deviceId+", strength: "+signalStrenth.toString(mContext));
							// The index advances only when the notification is for the device
							// being checked; for any other device, the same index is requested
							// again.
							if (mDeviceIDs.get(currentDeviceIndex) == deviceId) {
								currentDeviceIndex++;
							}
							getSignalStrength();


						} catch (JSONException exp) {
							exp.printStackTrace();
						}
					}

				});

	}

	/**
	 * Gson target for one SSI entry: RDI becomes referenceDeviceId and SS becomes signalStrength.
	 */
	private class SignalStrengthData{
		@Expose

		@SerializedName("RDI")
		private int referenceDeviceId;

		@Expose

		@SerializedName("SS")
		private int signalStrength;

		public int getReferenceDeviceId() {
			return referenceDeviceId;
		}

		public void setReferenceDeviceId(int referenceDeviceId) {
			this.referenceDeviceId = referenceDeviceId;
		}

		public int getSignalStrength() {
			return signalStrength;
		}

		public void setSignalStrength(int signalStrength) {
			this.signalStrength = signalStrength;
		}
	}

	private void setSubscriptionForOnSleepyDevice() {
		BBApplication.dataProvider.subscribe(sleepyDeviceNotificationKey,
				new IGatewayNotificationCallback() {

					@Override
					public void onReceive(long checksum, Object response) {

						try {
							JSONArray jsonArray = new JSONArray(response.toString());
							// The payload's first element is the id of the device that the view
							// model marks as sleepy.
							int deviceId = jsonArray.getInt(0);
							viewModel.setSleepyDevice(deviceId);

						} catch (JSONException exp) {
							exp.printStackTrace();
						}
					}
				});
	}

	private void setSubscriptionForSignalStrengthProgress() {
		BBApplication.dataProvider.subscribe(progressNotificationKey, new IGatewayNotificationCallback() {

			@Override
			public void onReceive(long chkSm, Object obj) {
				try {

					JSONArray jsonArray = new JSONArray(obj.toString());
					int deviceId = jsonArray.getInt(0);
					int phase = jsonArray.getInt(1);
					// The phase is multiplied by 16 before it goes to the view model as progress:
					// phase 3 becomes 48.
					phase  = 16 * phase;
					viewModel.updateProgressForDeviceIndex(deviceId, phase);

				} catch (JSONException exp) {
					exp.printStackTrace();
				}

			}
		});

	}

	/**
	 * Sends a request and handles the reply by handler id. A GetAllPhysicalDevices response goes
	 * to the view model as Success, and a GetSignalStrength success arms the timeout. Any failure
	 * sets Error and ends the run.
	 */
	private void callApi(final ServiceHeaderDTO serviceHeaderDTO, Object[] args) {
		BBApplication.dataProvider.request(serviceHeaderDTO, args,
				new ICallback() {
					@Override
					public void onSuccess(long requestId, Object response) {

						if (serviceHeaderDTO.getHandlerId() == HandlerIdHANManagement.GetAllPhysicalDevices
								.getValue()) {
							viewModel.setData(response, CallStatus.Success);

						} else if (serviceHeaderDTO.getHandlerId() == HandlerIdHANManagement.GetSignalStrength
								.ordinal()) {

							registerTimeout();
							// Subscriptions are made only after the first device's request
							// succeeds; later devices reuse them, although the sleepy subscription
							// is set again for each device and the error subscription is set again
							// after each handled error.
							if (currentDeviceIndex == 0) {
								viewModel.updateSignalStrengthForGateway(
										SignalStrength.Good);
								viewModel.updateSignalStrengthForDeviceIndex(mDeviceIDs.get(currentDeviceIndex), SignalStrength.Checking);
								setErrorSubscription(errorNotificationKey);
								setSubscriptionForOnSignalStrengthReceived();
								setSubscriptionForOnSleepyDevice();
								setSubscriptionForSignalStrengthProgress();
							}

						}

					}

					@Override
					public void onFailure(long requestId, int error,
										  String subError, JSONObject response) {
						// if error occur while getting signal strength -
						// update
						// UI and unregister subscriptions
						if (serviceHeaderDTO.getHandlerId() == HandlerIdHANManagement.GetSignalStrength
								.ordinal()) {
							// A failure on the first request also takes the gateway out of its
							// Checking state.
							if (currentDeviceIndex == 0) {
								viewModel.updateSignalStrengthForGateway(
										SignalStrength.None);
							}

						}

						viewModel.setData(subError, CallStatus.Error);
						unSubscribeFromNotifications();

					}
				});
	}

	/**
	 * Cancels the timeout and removes all four subscriptions; the timeout task calls it too when
	 * it fires.
	 */
	public void unSubscribeFromNotifications() {
		unRegisterTimeout();
		BBApplication.dataProvider.unSubscribe(sleepyDeviceNotificationKey);
		BBApplication.dataProvider.unSubscribe(signalStrengthNotificationKey);
		BBApplication.dataProvider.unSubscribe(errorNotificationKey);
		BBApplication.dataProvider.unSubscribe(progressNotificationKey);
	}

	private void registerTimeout() {
		BBLogger.debug(LOG_TAG, "tick register");
		// A new Timer is made on each call, and 600000 ms is ten minutes. If no notification or
		// error moves the run on in that time, it ends with the no-connection message.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				BBLogger.debug(LOG_TAG, "tick enter");
				viewModel.setData(mContext.getString(R.string.ERROR_GW_NO_CONNECTION), CallStatus.Error);
				unSubscribeFromNotifications();
			}
		}, 600000);
	}

	private void unRegisterTimeout() {
		BBLogger.debug(LOG_TAG, "tick close");
		// timer stays null until the first successful signal strength request.
		if (timer != null)
			timer.cancel();
	}

}
