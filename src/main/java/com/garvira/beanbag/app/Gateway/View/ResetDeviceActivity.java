/*
 * Runs the screen that resets a gateway or removes a physical device from it. onCreate reads the
 * target device from the intent extras and shows a start caption and a ready-state illustration.
 * The button click then starts a gateway reset or a device removal through ResetDeviceController.
 * The activity observes the controller's RemoveDeviceViewModel, and outside installation also the
 * DashboardController's DashboardViewModel; update maps each CallStatus to UI changes on the UI
 * thread. The shared CustomCountDownTimer drives the search countdown, and a one-minute
 * java.util.Timer waits for a final result after ActionCompleted. Success opens
 * ResetReplaceDeviceSuccessActivity, while errors, aborts and timeouts return the screen to its
 * start state through resetUIForRetry.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.EventIdSysManager;
import com.garvira.beanbag.app.Core.Business.WebViewDataType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ResourceImageGetter;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.CustomCountDownTimer;
import com.garvira.beanbag.app.Core.View.OnTickUpdateListener;
import com.garvira.beanbag.app.Core.View.WebViewActivity;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.ResetDeviceController;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.Gateway.ViewModel.RemoveDeviceViewModel;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.User.Model.MyGateway;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <h1>ResetDeviceActivity</h1> Class with Reset flow activity
 */
public class ResetDeviceActivity extends BaseActivity implements Observer, OnTickUpdateListener, View.OnClickListener {
	private static final String LOG_TAG = "ResetDeviceActivity";
	private ResetDeviceController resetDeviceController;
	private DashboardController dashboardController;

	/**
	 * Taken from the "PDI" extra. A value of 0 means no specific device: with KEY_OTHER_DEVICE it
	 * selects the remove-any path, where removeDevice calls removeAnyDevice.
	 */
	private int deviceId = 0;
	/**
	 * Type code from the "physicalDeviceUId" extra, compared with DeviceType values to choose
	 * between gateway-reset wording and device-removal wording.
	 */
	private int deviceUId = 0;
	private String deviceName = "";
	private String deviceSerialNo = "";
	private DeviceDetail deviceDetail = null;
	/**
	 * True when the current gateway has a nonzero accessibleViaPin. While true, onTickUpdate never
	 * treats the gateway vanishing as a completed reset.
	 */
	private boolean isAccessingGatewayViaAccessPin = false;

	private TextView tv_physical_device;
	private View progressLayout;
	private TextView actionCompletedStatus, progressStatus;
	private View illustrationLayout;
	private ImageView ivIllustration;
	private TextView tvMoreInfo, tvDeviceInstruction;
	private TextView btnResetDevice;

	private String userSelection;
	private String moreInfoUrl = "";
	/**
	 * Set by removeDevice and resetGateway, and cleared by goToSuccessActivity and
	 * resetUIForRetry. While it is true, back and up navigation are swallowed.
	 */
	private boolean resetInProgress = false;
	/**
	 * When true, onCreate never obtains a DashboardController, so each use of dashboardController
	 * in this class is guarded by this flag.
	 */
	private boolean installation_in_progress = false;
	/**
	 * Long.MIN_VALUE is the sentinel for "no gateway reset started". The gateway click path stores
	 * the real MAC id here so onTickUpdate can watch for it in MyGateway.
	 */
	private long currentGatewayMacId = Long.MIN_VALUE;

	/**
	 * Cleared by scheduleTimer and set by cancelTimer or after the timeout alert. A refresh task
	 * that fires after cancellation then shows nothing for non-gateway devices.
	 */
	private boolean notificationTimeoutTimerCancelled = false;
	/**
	 * The one-shot timer and its task for the one-minute wait after ActionCompleted; cancelTimer
	 * cancels both and sets both to null.
	 */
	private Timer refreshTimer;
	private TimerTask refreshTimerTask;
	private boolean isOtherSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isRequiredTheme = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remove_device);
		setupActionBar();

		setTitle(getString(R.string.remove_device_caption));

		tv_physical_device = (TextView) findViewById(R.id.tv_physical_device);
		tv_physical_device.setTypeface(getBBApplication().getRobotoMedium());

		progressLayout = findViewById(R.id.progress_add_device);
		// The progress section stays hidden until removeDevice or resetGateway shows it.
		progressLayout.setVisibility(View.GONE);
		actionCompletedStatus = (TextView) progressLayout.findViewById(R.id.tv_action_completed);
		actionCompletedStatus.setTypeface(getBBApplication().getRobotoMedium());
		progressStatus = (TextView) progressLayout.findViewById(R.id.tv_progress_status);
		progressStatus.setTypeface(getBBApplication().getRobotoMedium());

		illustrationLayout = findViewById(R.id.instructions_add_device);
		ivIllustration = (ImageView) illustrationLayout.findViewById(R.id.illustration);
		tvMoreInfo = (TextView) illustrationLayout.findViewById(R.id.tv_more_info);
		tvMoreInfo.setTypeface(getBBApplication().getRobotoMedium());
		tvMoreInfo.setOnClickListener(this);
		tvMoreInfo.setVisibility(View.GONE);
		tvDeviceInstruction = (TextView) illustrationLayout.findViewById(R.id.tv_device_instruction);
		tvDeviceInstruction.setTypeface(getBBApplication().getRobotoMedium());

		btnResetDevice = (TextView) findViewById(R.id.btn_device);
		btnResetDevice.setTypeface(getBBApplication().getRobotoBold());
		btnResetDevice.setOnClickListener(this);

		// Each extra is read only when its key is present, so a missing key keeps the field
		// default (0, empty string, false or null).
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("KEY_OTHER_DEVICE")) {
				isOtherSelected = extras.getBoolean("KEY_OTHER_DEVICE");
			}
			if (extras.containsKey("PDI")) {
				deviceId = extras.getInt("PDI");
			}
			if (extras.containsKey("physicalDeviceUId")) {
				deviceUId = extras.getInt("physicalDeviceUId");
			}
			if (extras.containsKey("DeviceName")) {
				deviceName = extras.getString("DeviceName");
			}
			if (extras.containsKey("SN")) {
				deviceSerialNo = extras.getString("SN");
			}
			if (extras.containsKey("installation_in_progress")) {
				installation_in_progress = extras.getBoolean("installation_in_progress", false);
			}
			if (extras.containsKey("userSelection")) {
				userSelection = extras.getString("userSelection");
			}
		}

		// addObserver, deleteObserver, onDestroy and goToSuccessActivity check the same flag
		// before they touch this controller.
		if (!installation_in_progress) {
			dashboardController = DashboardController.getInstance(this, getCallback());
		}

		resetDeviceController = new ResetDeviceController(this, getCallback());

		isAccessingGatewayViaAccessPin = (BBApplication.getCurrentGateway() != null && BBApplication
				.getCurrentGateway().accessibleViaPin != 0) ? true : false;

		// There are three entry paths: a known device id, the "other device" choice with id 0, or
		// neither, which shows an error whose OK button closes the screen.
		if (deviceId > 0) {
			if (userSelection.equals("key_reset_gateway")) {
				setTitle(R.string.reset_network_caption);
			} else {
				setTitle(R.string.remove_any);
			}

			// The device is looked up in the Devices cache first. If it is absent but a type code
			// was passed, a DeviceDetail is built from the extras so the flow can still run.
			deviceDetail = Devices.getDevice(deviceId);
			if (deviceDetail == null && deviceUId > 0) {
				deviceDetail = new DeviceDetail(deviceId, deviceUId, deviceName, deviceSerialNo, "", new ArrayList<>());
			}

			if (deviceDetail != null) {
				// Caption choice: with no name and no serial the generic text is used; with only a
				// serial, the serial form; with both, the name-and-serial form. A name without a
				// serial matches no branch, so the layout text stays.
				if (deviceUId == DeviceType.Gateway.getValue()) {

					if (TextUtils.isEmpty(deviceDetail.getName()) && TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
						tv_physical_device.setText(R.string.reset_device_start_generic);
					} else if (TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
						tv_physical_device.setText(getString(R.string.reset_device_start_only_sno, deviceDetail.getSerialNumber()));
					} else if (!TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
						tv_physical_device.setText(getString(R.string.reset_device_start, deviceDetail.getName(), deviceDetail.getSerialNumber()));
					}

				} else {
					if (TextUtils.isEmpty(deviceDetail.getName()) && TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
						tv_physical_device.setText(R.string.remove_device_start_generic);
					} else if (TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
						tv_physical_device.setText(getString(R.string.remove_device_start_only_sno, deviceDetail.getSerialNumber()));
					} else if (!TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
						tv_physical_device.setText(getString(R.string.remove_device_start, deviceDetail.getName(), deviceDetail.getSerialNumber()));
					}
				}
				setIllustrationUI(deviceDetail.getUId());
			} else {
				illustrationLayout.setVisibility(View.GONE);
			}

		} else if (isOtherSelected) {
			setTitle(R.string.remove_any);
			tv_physical_device.setText(R.string.remove_device_start_generic);

			// An id of 0 makes removeDevice call removeAnyDevice once the user presses the button.
			deviceDetail = new DeviceDetail(0, deviceUId, "", "", "", new ArrayList<>());
			setIllustrationUI(deviceDetail.getUId());

		} else {
			showInfoAlert(R.string.error_invalid_device, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ResetDeviceActivity.this.finish();
				}
			});
		}

		hideSoftKeypad();
	}

	@Override
	public void onResume() {
		isRequiredTheme = false;
		isUpdateWithLatestThemeRequired = false;
		super.onResume();

		// The tick listener is registered on each resume and removed in onPause, so ticks reach
		// this screen only while it is in front.
		CustomCountDownTimer.registerListener(this);
	}

	@Override
	public void onPause() {
		CustomCountDownTimer.unregisterListener();

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pending timers are cancelled and both view models detached even when no operation was
		// ever started.
		cancelTimer();
		if (!installation_in_progress) {
			dashboardController.getDashboardViewModel().deleteObserver(this);
		}
		resetDeviceController.getViewModel().deleteObserver(this);

		super.onDestroy();
	}

	/**
	 * Method to start the timer
	 */
	private void startTimer(int seconds) {
		// Clears the completed-status text, starts the shared countdown for the given number of
		// seconds, and registers this activity for its ticks.
		actionCompletedStatus.setText("");
		CustomCountDownTimer.startTimer(seconds);
		CustomCountDownTimer.registerListener(this);
	}

	/**
	 * Method to stop the timer
	 */
	private void stopTimer() {
		// Clears the countdown text, stops the shared countdown and drops the listener.
		// resetUIForRetry and goToSuccessActivity both call this.
		progressStatus.setText("");
		CustomCountDownTimer.stopTimer();
		CustomCountDownTimer.unregisterListener();
	}

	@Override
	public void onTickUpdate(final String remaining) {
		// The remaining time is placed into the progress text on every tick.
		progressStatus.setText(String.format(getString(R.string.title_search_progress_text), remaining));

		// Gateway no longer known after reset: treat the reset as done
		if (currentGatewayMacId != Long.MIN_VALUE && deviceDetail != null && deviceDetail.getUId() == DeviceType.Gateway.getValue() && MyGateway.getByMacId(currentGatewayMacId) == null && !installation_in_progress && !isAccessingGatewayViaAccessPin) {

			// Subscription keys are built as service type value + "_" + event id. The token and
			// status subscriptions for the gateway reset are dropped before the screen is left.
			BBApplication.dataProvider.unSubscribe(ServiceHeaderDTO.ServiceType.SysManager.getValue() + "_" + EventIdSysManager.OnResetGatewayTokenReceived.getValue());
			BBApplication.dataProvider.unSubscribe(ServiceHeaderDTO.ServiceType.SysManager.getValue() + "_" + EventIdSysManager.OnResetGatewayStatus.getValue());

			hideProgress();
			cancelTimer();

			// The info string looks like "[5,1,Home]". Its first element is not a JSON object, so
			// goToSuccessActivity's JSON reading throws and its catch uses deviceDetail's id, type
			// and serial.
			goToSuccessActivity("[" + deviceDetail.getId() + "," + deviceDetail.getUId() + "," + deviceDetail.getName() + "]");
			return;
		}
	}

	@Override
	public void onTickFinished() {
		// The countdown ran out with no final result, so progress, timers and observers are all
		// torn down first.
		progressStatus.setText("");
		hideProgress();
		cancelTimer();
		deleteObserver();

		if (deviceDetail != null) {
			switch (DeviceType.getDeviceTypeFromInt(deviceDetail.getUId())) {
				case Gateway:
					// For a gateway, the message depends on whether remote connection is allowed.
					// OK clears the task stack and returns to DashboardActivity.
					showInfoAlert((ApplicationContext.get().getRemoteConnectionAllowed() ? R.string.ERROR_GW_RESET_TIMEOUT_OWNER : R.string.ERROR_GW_RESET_TIMEOUT_NO_OWNER), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ResetDeviceActivity.this, DashboardActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							ResetDeviceActivity.this.finish();
						}
					});
					break;

				default:
					// Other devices get the start UI back, so the user can retry, plus a timeout
					// alert.
					resetUIForRetry();
					showInfoAlert(R.string.ERROR_19_9, null);
					break;
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only two sources count: a DashboardViewModel notification whose data equals the
		// physical-device-removed key, and any RemoveDeviceViewModel notification. Anything else
		// leaves status null and returns.
		CallStatus status = null;
		if (observable instanceof DashboardViewModel && data != null && data instanceof String && DashboardController.onPhysicalDeviceRemovedSubscriptionKey.equals(data.toString())) {
			status = ((DashboardViewModel) observable).status;
		} else if (observable instanceof RemoveDeviceViewModel) {
			status = ((RemoveDeviceViewModel) observable).status;
		}

		if (status == null) {
			return;
		}

		switch (status) {
			case Error:
				// Each branch posts its work through runOnUiThread, so views are touched on the
				// main thread whichever thread notifies.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress(); // Hide the Progress (It can come anytime.)
						cancelTimer(); // Cancel timeout timers
						// For Error, data is the message text shown in the alert after the UI is
						// reset for retry.
						showError(data.toString());
					}
				});
				break;

			case Acknowledgement:

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress(); // Hide the Progress (It can come anytime.)
						cancelTimer(); // Cancel timeout timers

						// The Acknowledgement payload is a number of seconds, parsed as a double
						// and truncated; for example "90.0" gives a 90-second countdown. The cast
						// assumes the notification came from RemoveDeviceViewModel.
						int searchTimeout = (int) Double.parseDouble(((RemoveDeviceViewModel) observable).getData().toString());

						progressLayout.setVisibility(View.VISIBLE);
						// This checks the deviceUId field from the extras, not
						// deviceDetail.getUId(); on the other-device path the two are equal.
						if (deviceUId == DeviceType.Gateway.getValue()) {

							if ((deviceDetail != null) && (!TextUtils.isEmpty(deviceDetail.getName()) || !TextUtils.isEmpty(deviceDetail.getSerialNumber()))) {
								if (TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
									tv_physical_device.setText(getString(R.string.reset_device_progress_only_sno, deviceDetail.getSerialNumber()));
								} else if (!TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
									tv_physical_device.setText(getString(R.string.reset_device_progress, deviceDetail.getName(), deviceDetail.getSerialNumber()));
								}
							} else {
								tv_physical_device.setText(R.string.reset_device_caption);
							}

						} else {

							if ((deviceDetail != null) && (!TextUtils.isEmpty(deviceDetail.getName()) || !TextUtils.isEmpty(deviceDetail.getSerialNumber()))) {
								if (TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
									tv_physical_device.setText(getString(R.string.remove_device_progress_only_sno, deviceDetail.getSerialNumber()));
								} else if (!TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
									tv_physical_device.setText(getString(R.string.remove_device_progress, deviceDetail.getName(), deviceDetail.getSerialNumber()));
								}
							} else {
								tv_physical_device.setText(R.string.remove_device_caption);
							}

						}

						// The button label is switched to stop-search. onClick compares this label
						// to decide whether a press aborts the operation.
						btnResetDevice.setText(getResources().getString(R.string.action_stop_search));
						enableButton(btnResetDevice);

						startTimer(searchTimeout);
					}
				});
				break;

			case ActionCompleted:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress(); // Hide the Progress (It can come anytime.)
						// The countdown stops and the button is disabled; scheduleTimer then
						// allows one minute for Success before its task acts.
						cancelTimer();
						stopTimer();

						disableButton(btnResetDevice);
						actionCompletedStatus.setText(getString(R.string.add_device_processing));

						// Schedule callback in 1 minute
						scheduleTimer();
					}
				});
				break;

			case Success:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress(); // Hide the Progress (It can come anytime.)
						cancelTimer();
						// If data equals the removed-device subscription key, goToSuccessActivity
						// takes its ids from deviceDetail, or from the dashboard's last removed
						// device.
						goToSuccessActivity(data);
					}
				});
				break;

			case Abort:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Abort ends the operation completely: timers, observers and subscriptions
						// go, and the start UI is restored.
						hideProgress(); // Hide the Progress (It can come anytime.)
						cancelTimer();
						deleteObserver();

						resetUIForRetry();

						showInfoAlert(data.toString(), null);
					}
				});
				break;

			case AbortFailed:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// AbortFailed only hides the progress, so the countdown and the stop
						// button stay and the user can try stopping again.
						hideProgress(); // Hide the Progress (It can come anytime.)

						showInfoAlert(data.toString(), null);
					}
				});
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_more_info) {
			// Opens the web view with moreInfoUrl. That URL is empty unless setIllustrationUI set
			// it for a set point or relay device.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("TITLE", getString(R.string.more_info));
			intent.putExtra("isRequiredTheme", false);
			intent.putExtra("WEB_VIEW_DATA_TYPE", WebViewDataType.htmlText);
			intent.putExtra("WEB_VIEW_URL", moreInfoUrl);
			startActivity(intent);
		} else

			if (v.getId() == R.id.btn_device) {
				if (deviceDetail != null) {
					// The button label serves as the state: the search label starts an operation,
					// the stop label aborts it, and any other label does nothing.
					if (btnResetDevice.getText().toString().equals(getResources().getString(R.string.search_device))) {
						// The button stays disabled until Acknowledgement enables it again with
						// the stop label.
						disableButton(btnResetDevice);

						illustrationLayout.setVisibility(View.VISIBLE);

						switch (DeviceType.getDeviceTypeFromInt(deviceDetail.getUId())) {
							case Gateway:
								ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.reset_gateway));
								ivIllustration.setVisibility(View.VISIBLE);
								tvDeviceInstruction.setText(R.string.reset_gateway_instruction);
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								// The MAC id is captured before the reset request so onTickUpdate
								// can notice when this gateway is no longer known.
								currentGatewayMacId = BBApplication.get().getGatewayMacId();
								resetGateway();
								break;

							case SetPointDevice:
							case SetPointDevice_S0:
								ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.reset_thermostat));
								ivIllustration.setVisibility(View.VISIBLE);
								tvDeviceInstruction.setText(getString(R.string.reset_spd_instruction));
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;

							case IntelligentRelay:
							case IntelligentRelay_S0:
								ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.add_receiver));
								ivIllustration.setVisibility(View.VISIBLE);
								// The instruction's placeholder receives an img tag whose src is a
								// string resource, and ResourceImageGetter is passed as the Html
								// image getter for that tag.
								Spanned spanned = Html.fromHtml(getString(R.string.reset_receiver_instruction, "<img src='" + getString(R.string.receiver_wifi_icon) + "' />"), new ResourceImageGetter(this), null);
								tvDeviceInstruction.setText(spanned);
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;

							case TemperatureAndHumiditySensor:
								ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.reset_expansion_device));
								ivIllustration.setVisibility(View.GONE);
								tvDeviceInstruction.setText(getString(R.string.reset_sensor_instruction));
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;

							case DoorWindowSensor:
								ivIllustration.setVisibility(View.GONE);
								tvDeviceInstruction.setText(getString(R.string.reset_door_sensor_instruction));
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;

							case COSensor:
								ivIllustration.setVisibility(View.GONE);
								tvDeviceInstruction.setText(getString(R.string.reset_co_sensor_instruction));
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;

							case SmokeSensor:
								ivIllustration.setVisibility(View.GONE);
								tvDeviceInstruction.setText(getString(R.string.reset_co_sensor_instruction));
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;

							case MotionSensor:
								ivIllustration.setVisibility(View.GONE);
								tvDeviceInstruction.setText(getString(R.string.reset_motion_sensor_instruction));
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;

							case FloodSensor:
								ivIllustration.setVisibility(View.GONE);
								tvDeviceInstruction.setText(getString(R.string.reset_flood_sensor_instruction));
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;

							// SmartPlug301 falls through into SmartPlug302. For 301, deviceName
							// becomes ssp_301 and the check keeps it; for 302, deviceName is
							// replaced with ssp_302. The deviceName field itself is overwritten.
							case SmartPlug301:
								deviceName = getString(R.string.ssp_301);
							case SmartPlug302:
								if (!deviceName.equals(getString(R.string.ssp_301))) {
									deviceName = getString(R.string.ssp_302);
								}

								ivIllustration.setVisibility(View.GONE);
								tvDeviceInstruction.setText(getString(R.string.reset_repeater_instruction, deviceName));
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;

							case None:
								ivIllustration.setVisibility(View.GONE);
								tvDeviceInstruction.setText(getString(R.string.remove_any_device_instruction));
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;

							default:
								ivIllustration.setVisibility(View.GONE);
								tvDeviceInstruction.setText(getString(R.string.remove_any_device_instruction));
								tvDeviceInstruction.setVisibility(View.VISIBLE);
								removeDevice(deviceDetail.getId());
								break;
						}

					} else if (btnResetDevice.getText().toString().equals(getResources().getString(R.string.action_stop_search))) {
						// abortRemove chooses the gateway abort or the device abort from the type
						// code.
						abortRemove(deviceDetail.getUId());
					}
				}
			}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Block navigation while a reset is in progress
				if (resetInProgress) {
					return true;
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The same guard as the home button: back is ignored while an operation runs.
		if (resetInProgress) {
			return;
		}

		super.onBackPressed();
	}

	@Override
	public void setThemeColor() {
		super.setThemeColor();
		// The null checks allow this to be called before onCreate has found the views.
		if (tvMoreInfo != null) {
			tvMoreInfo.setTextColor(getThemeColor().getColor());
		}
		if (btnResetDevice != null) {
			btnResetDevice.setBackgroundColor(getThemeColor().getColor());
		}
	}

	/**
	 * Method to reset/remove a Physical Device from the Gateway
	 * 
	 * @param deviceId
	 */
	private void removeDevice(int deviceId) {
		// Marks the operation in progress and shows a cleared progress section before the request
		// is sent.
		resetInProgress = true;
		progressLayout.setVisibility(View.VISIBLE);
		progressStatus.setText("");
		actionCompletedStatus.setText("");

		// Observers are attached before the controller call so the statuses it posts reach update.
		addObserver();
		// An id of 0, from the other-device path, asks the controller to remove any device rather
		// than a specific one.
		if (deviceId == 0) {
			resetDeviceController.removeAnyDevice(installation_in_progress);
		} else {
			resetDeviceController.removeDevice(deviceId, installation_in_progress);
		}
	}

	/**
	 * Method to reset Gateway
	 */
	private void resetGateway() {
		resetInProgress = true;
		progressLayout.setVisibility(View.VISIBLE);
		progressStatus.setText("");
		actionCompletedStatus.setText("");

		addObserver();
		if (deviceDetail != null) {
			BBLogger.debug(LOG_TAG, "Resetting gateway - " + deviceDetail.getName());
			// The name is preferred as the label for the reset, and the serial number is used when
			// the name is empty.
			if (!TextUtils.isEmpty(deviceDetail.getName())) {
				resetDeviceController.resetGateway(deviceDetail.getId(), deviceDetail.getUId(), deviceDetail.getName());
			} else {
				resetDeviceController.resetGateway(deviceDetail.getId(), deviceDetail.getUId(), deviceDetail.getSerialNumber());
			}
		} else {
			BBLogger.debug(LOG_TAG, "Resetting gateway - NA");
			// With no device detail, fixed values 1, 1 and an empty label are passed.
			resetDeviceController.resetGateway(1, 1, "");
		}
	}

	/**
	 * Method to abort the removing of a physical device
	 * 
	 * @param uId
	 */
	private void abortRemove(int uId) {
		// The progress stays visible until Abort or AbortFailed hides it in update.
		showProgress();

		switch (DeviceType.getDeviceTypeFromInt(uId)) {
			case Gateway:
				resetDeviceController.abortResetGateway();
				break;

			default:
				resetDeviceController.abortRemoveDevice();
				break;
		}
	}

	/**
	 * Method to start success activity
	 * 
	 * @param info
	 */
	private void goToSuccessActivity(Object info) {
		// Clears the in-progress flag and tears down observers, progress, alerts and the countdown
		// before the ids are resolved.
		resetInProgress = false;

		deleteObserver();
		hideProgress();
		hideAlert();
		stopTimer();

		int deviceId = 0;
		int deviceUId = 0;
		String deviceSerialNo = "";

		// info is expected to be a JSON array whose first object holds PDI, DUI or UI, and SN; for
		// example [{"PDI":7,"DUI":3,"SN":"X"}] gives 7, 3 and "X". An empty array leaves all three
		// at their defaults.
		if (info != null && !DashboardController.onPhysicalDeviceRemovedSubscriptionKey.equals(info.toString())) {
			try {
				JSONArray jsonArray = new JSONArray(info.toString());
				if (jsonArray.length() >= 1) {
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					deviceId = jsonObject.getInt("PDI");
					if (jsonObject.has("DUI")) {
						deviceUId = jsonObject.getInt("DUI");
					} else if (jsonObject.has("UI")) {
						deviceUId = jsonObject.getInt("UI");
					}
					deviceSerialNo = jsonObject.getString("SN");
				}
			} catch (Exception e) {
				// Any parse or key failure falls back to the current deviceDetail.
				deviceId = deviceDetail.getId();
				deviceUId = deviceDetail.getUId();
				deviceSerialNo = deviceDetail.getSerialNumber();
				e.printStackTrace();
			}
		} else {
			// A null info, or the removed-device subscription key, also takes its values from
			// deviceDetail.
			deviceId = deviceDetail.getId();
			deviceUId = deviceDetail.getUId();
			deviceSerialNo = deviceDetail.getSerialNumber();
		}

		// If both ids are still 0 outside installation, the dashboard controller's record of the
		// last removed device is used.
		if (deviceId == 0 && deviceUId == 0 && !installation_in_progress) {
			deviceId = dashboardController.lastRemovedPhysicalDeviceId;
			deviceUId = dashboardController.lastRemovedPhysicalDeviceUId;
			deviceSerialNo = dashboardController.lastRemovedPhysicalDeviceSerialNo;
		}

		// Fall back to the current device when the ids are invalid
		if (deviceId == -1 || deviceUId == -1) {
			deviceId = deviceDetail.getId();
			deviceUId = deviceDetail.getUId();
			deviceSerialNo = deviceDetail.getSerialNumber();
		}

		BBLogger.debug(LOG_TAG, "Launching reset success activity for - " + deviceId + "," + deviceUId + "," + deviceSerialNo);

		Intent intent = new Intent(this, ResetReplaceDeviceSuccessActivity.class);
		intent.putExtra("userSelection", userSelection);
		intent.putExtra("installation_in_progress", installation_in_progress);
		intent.putExtra("PDI", deviceId);
		intent.putExtra("physicalDeviceUId", deviceUId);
		intent.putExtra("SN", deviceSerialNo);

		if (!installation_in_progress) {
			// home_owner is forwarded only outside installation, read from this activity's own
			// extras.
			intent.putExtra("home_owner", getIntent().getExtras().getString("home_owner"));
		}

		startActivity(intent);
		finish();
	}

	/**
	 * Method to show error messages
	 * 
	 * @param errorMessage
	 */
	private void showError(final String errorMessage) {
		// Observers, progress and any alert are cleared before the retry UI and the message are
		// posted to the UI thread.
		deleteObserver();
		hideProgress();
		hideAlert();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resetUIForRetry();
				showInfoAlert(errorMessage, null);
			}
		});
	}

	/**
	 * Method to reset the UI
	 */
	private void resetUIForRetry() {
		// Returns the screen to its start state: navigation unlocked, countdown stopped, progress
		// hidden, and the caption chosen by the same rules as in onCreate.
		resetInProgress = false;

		stopTimer();
		progressLayout.setVisibility(View.GONE);
		if (deviceUId == DeviceType.Gateway.getValue()) {
			if (TextUtils.isEmpty(deviceDetail.getName()) && TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
				tv_physical_device.setText(R.string.reset_device_start_generic);
			} else if (TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
				tv_physical_device.setText(getString(R.string.reset_device_start_only_sno, deviceDetail.getSerialNumber()));
			} else if (!TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
				tv_physical_device.setText(getString(R.string.reset_device_start, deviceDetail.getName(), deviceDetail.getSerialNumber()));
			}
		} else {
			if ((deviceDetail != null) && (!TextUtils.isEmpty(deviceDetail.getName()) || !TextUtils.isEmpty(deviceDetail.getSerialNumber()))) {
				if (TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
					tv_physical_device.setText(getString(R.string.remove_device_start_only_sno, deviceDetail.getSerialNumber()));
				} else if (!TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
					tv_physical_device.setText(getString(R.string.remove_device_start, deviceDetail.getName(), deviceDetail.getSerialNumber()));
				}
			} else {
				tv_physical_device.setText(R.string.remove_device_start_generic);
			}
		}
		// Restoring the search label makes the next button press start a new operation.
		btnResetDevice.setText(getResources().getString(R.string.search_device));
		enableButton(btnResetDevice);

		if (deviceDetail != null) {
			// Shows the ready-state illustration for this device type again.
			setIllustrationUI(deviceDetail.getUId());
		}
	}

	/**
	 * Method to set the UI values for Illustration
	 */
	private void setIllustrationUI(int deviceUId) {
		// Sets the ready-state picture and instruction for each device type before the user
		// starts. Only the set point and relay types set moreInfoUrl.
		switch (DeviceType.getDeviceTypeFromInt(deviceUId)) {
			case Gateway:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_reset_gateway));
				ivIllustration.setVisibility(View.VISIBLE);
				tvDeviceInstruction.setText(R.string.ready_to_reset_gateway_instruction);
				tvDeviceInstruction.setVisibility(View.VISIBLE);
				break;

			case SetPointDevice:
			case SetPointDevice_S0:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_reset_thermostat));
				ivIllustration.setVisibility(View.VISIBLE);
				tvDeviceInstruction.setText(R.string.ready_to_reset_spd_instruction);
				tvDeviceInstruction.setVisibility(View.VISIBLE);
				moreInfoUrl = "file:///android_asset/html/More info Thermostat.html";
				break;

			case IntelligentRelay:
			case IntelligentRelay_S0:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setVisibility(View.GONE);
				tvDeviceInstruction.setText(R.string.ready_to_reset_receiver_instruction);
				tvDeviceInstruction.setVisibility(View.VISIBLE);
				moreInfoUrl = "file:///android_asset/html/More info Reciever.html";
				break;

			case TemperatureAndHumiditySensor:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setVisibility(View.GONE);
				tvDeviceInstruction.setText(R.string.ready_to_reset_sensor_instruction);
				tvDeviceInstruction.setVisibility(View.VISIBLE);
				break;

			case DoorWindowSensor:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setVisibility(View.GONE);
				tvDeviceInstruction.setText(R.string.ready_to_reset_door_window_sensor);
				break;

			case COSensor:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setVisibility(View.GONE);
				tvDeviceInstruction.setText(R.string.ready_to_reset_co_sensor);
				break;

			case MotionSensor:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setVisibility(View.GONE);
				tvDeviceInstruction.setText(R.string.ready_to_reset_motion_sensor);
				break;

			case SmokeSensor:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setVisibility(View.GONE);
				tvDeviceInstruction.setText(R.string.ready_to_reset_smoke_sensor);
				break;

			case FloodSensor:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setVisibility(View.GONE);
				tvDeviceInstruction.setText(R.string.ready_to_reset_flood_sensor);
				break;

			// This is the same SmartPlug fall-through as in onClick; it leaves deviceName holding
			// the label shown in the instruction.
			case SmartPlug301:
				deviceName = getString(R.string.ssp_301);
			case SmartPlug302:
				if (!deviceName.equals(getString(R.string.ssp_301))) {
					deviceName = getString(R.string.ssp_302);
				}

				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setVisibility(View.GONE);
				tvDeviceInstruction.setText(getString(R.string.ready_to_reset_repeater_instruction, deviceName));
				break;

			case None:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setVisibility(View.GONE);
				tvDeviceInstruction.setText(getString(R.string.remove_any_device));
				break;

			default:
				illustrationLayout.setVisibility(View.VISIBLE);
				ivIllustration.setVisibility(View.GONE);
				tvDeviceInstruction.setText(R.string.remove_any_device);
				tvDeviceInstruction.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Method to schedule timer and timer task
	 */
	private void scheduleTimer() {
		// Arms a one-shot task that runs one minute later on the UI thread.
		notificationTimeoutTimerCancelled = false;
		refreshTimer = new Timer();
		refreshTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For a gateway, the timeout counts as success: goToSuccessActivity(null)
						// takes its ids from deviceDetail.
						switch (DeviceType.getDeviceTypeFromInt(deviceDetail.getUId())) {
							case Gateway:
								goToSuccessActivity(null);
								break;

							default:
								// For other devices, the alert shows only if cancelTimer has not
								// run since scheduling, and it shows at most once.
								if (!notificationTimeoutTimerCancelled) {
									resetUIForRetry();
									showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
									notificationTimeoutTimerCancelled = true;
								}
								break;
						}
					}
				});
			}
		};

		try {
			// Timer.schedule throws IllegalStateException if the timer was already cancelled; that
			// case is only logged.
			refreshTimer.schedule(refreshTimerTask, TimeUnit.MINUTES.toMillis(1));
		} catch (IllegalStateException ex) {
			BBLogger.debug(LOG_TAG, "Error in scheduling refresh timer");
		}
	}

	/**
	 * Method to cancel timer and timer task
	 */
	private void cancelTimer() {
		// The flag is set first, so a task that already fired and is waiting on the UI thread
		// skips its alert for non-gateway devices. Repeated calls do no harm because null fields
		// are skipped.
		notificationTimeoutTimerCancelled = true;
		if (refreshTimerTask != null) {
			refreshTimerTask.cancel();
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimerTask = null;
		refreshTimer = null;
	}

	/**
	 * Method to register as observer of the view models
	 */
	private void addObserver() {
		// The dashboard model is observed only outside installation, because only then does
		// dashboardController exist.
		if (!installation_in_progress) {
			dashboardController.getDashboardViewModel().addObserver(this);
		}
		resetDeviceController.getViewModel().addObserver(this);
	}

	/**
	 * Method to unregister from the view models and unsubscribe from reset events
	 */
	private void deleteObserver() {
		if (!installation_in_progress) {
			dashboardController.getDashboardViewModel().deleteObserver(this);
		}
		resetDeviceController.getViewModel().deleteObserver(this);

		// The controller drops the event subscriptions that belong to the operation type: the
		// gateway reset or the device removal.
		switch (DeviceType.getDeviceTypeFromInt(deviceDetail.getUId())) {
			case Gateway:
				resetDeviceController.unSubscribeResetGateway();
				break;

			default:
				resetDeviceController.unSubscribeResetDevice(installation_in_progress);
				break;
		}
	}
}
