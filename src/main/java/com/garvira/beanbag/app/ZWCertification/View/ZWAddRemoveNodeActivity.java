/*
 * Runs a gateway-side Z-Wave network management session (add node, replace failed node or remove
 * node) from one screen, with the mode taken from the launching intent. Starting sends a request
 * through BBApplication.dataProvider, and a positive reply starts a countdown and subscribes to a
 * set of gateway notifications, each keyed by service type plus event id. Those notifications move
 * the flow on: they open the security scheme, DSK key, CSA key or success screens, show a removal
 * result, or reset on error. The countdown ending, or the user pressing stop, sends an Abort
 * request. A one-minute watchdog Timer, re-armed after each progress event, reports that the
 * gateway is not responding if no later event cancels it. unSubscribe drops all seven keys
 * whenever the session ends or control leaves for another screen.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.View.CustomCountDownTimer;
import com.garvira.beanbag.app.Core.View.OnTickUpdateListener;
import com.garvira.beanbag.app.Installation.Business.OperationType;
import com.garvira.beanbag.app.Installation.Business.RequestedSecurityScheme;
import com.garvira.beanbag.app.Installation.Business.SecurityScheme;
import com.garvira.beanbag.app.Installation.View.DeviceSecurityKeyActivity;
import com.garvira.beanbag.app.ZWCertification.Business.ErrorIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.NetworkManagementType;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTickUpdateListener so CustomCountDownTimer can push remaining-time text and a
 * finish signal into this screen.
 */
public class ZWAddRemoveNodeActivity extends BaseZWaveCertificationActivity implements
		OnTickUpdateListener {

	private static final String LOG_TAG = ZWAddRemoveNodeActivity.class
			.getSimpleName();
	/**
	 * Each notification key is built as the HANCertification service type value, an underscore and
	 * the event id value; subscribe and unSubscribe must use exactly these strings to match.
	 */
	private static final String onPhysicalDeviceAddedKey = ServiceHeaderDTO.ServiceType.HANCertification
			.getValue()
			+ "_"
			+ EventIdHANCertification.OnPhysicalDeviceAdded.getValue();

	private static final String onActionCompletedKey = ServiceHeaderDTO.ServiceType.HANCertification
			.getValue()
			+ "_"
			+ EventIdHANCertification.OnActionCompleted.getValue();

	private static final String onVerifyPinForAddNodeKey = ServiceHeaderDTO.ServiceType.HANCertification
			.getValue()
			+ "_"
			+ EventIdHANCertification.OnVerifyPinForAddNode.getValue();

	private static final String onCsaPinForAddNodeKey = ServiceHeaderDTO.ServiceType.HANCertification
			.getValue()
			+ "_"
			+ EventIdHANCertification.OnCsaPinForAddNode.getValue();

	private static final String onConfirmRequestedSecuritySchemesKey = ServiceHeaderDTO.ServiceType.HANCertification
			.getValue()
			+ "_"
			+ EventIdHANCertification.OnConfirmRequestedSecuritySchemes
					.getValue();

	private static final String onPhysicalDeviceRemovedKey = ServiceHeaderDTO.ServiceType.HANCertification
			.getValue()
			+ "_"
			+ EventIdHANCertification.OnPhysicalDeviceRemoved.getValue();

	private static final String onErrorKey = ServiceHeaderDTO.ServiceType.HANCertification
			.getValue()
			+ "_"
			+ EventIdHANCertification.OnError.getValue();

	/**
	 * rl_start and rl_end are alternate panels inside rl_start_end: the start panel shows before a
	 * session, and the end panel shows the result image and text after a successful removal.
	 */
	private RelativeLayout rl_start, rl_processing, rl_end,rl_start_end;
	private TextView tv_title;
	private TextView tv_processing, tv_result, tv_reason;
	/**
	 * Watchdog pair: refreshTimer owns the background thread and refreshTimerTask is the single
	 * pending check; the task is volatile because it is read on the Timer thread and replaced on
	 * the UI thread.
	 */
	private Timer refreshTimer;
	private volatile TimerTask refreshTimerTask;
	private View progressLayout;
	private ImageView imageView;
	private TextView progressStatus;
	private TextView actionCompletedStatus;
	private TextView btnContinue;
	/**
	 * Stays None when the intent carries no mode, in which case the title is generic and starting
	 * does nothing.
	 */
	private NetworkManagementType networkManagementType = NetworkManagementType.None;
	/**
	 * Read from the "DUI" extra and sent only by replaceFailedNode as the node to replace; it
	 * stays 0 when absent.
	 */
	private int physicalDeviceId;
	/**
	 * True from a positive start reply until an abort, error or removal result; while true, back
	 * and the Home button are swallowed.
	 */
	private boolean processStarted = false;
	/**
	 * Shared with the Timer thread: set before cancelling so a task already running skips its
	 * error report, and set by the task itself so it reports at most once.
	 */
	private volatile boolean notificationTimeoutTimerCancelled = false;
	/**
	 * Only set to true, by a confirm-security-schemes notification that carries a second element;
	 * from then on the auth flag is forwarded to the schemes screen and to setSecuritySchemes.
	 */
	private boolean isClientAuthenticationEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zw_add_node);
		setupActionBar();
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			// The mode arrives as an int and is mapped back to the enum; the same raw int is
			// forwarded later to other screens.
			if (bundle.containsKey("key_network_management_type")) {
				networkManagementType = NetworkManagementType
						.getTypeFromValue(bundle
								.getInt("key_network_management_type"));
			}

			if (bundle.containsKey("DUI")) {
				physicalDeviceId = bundle.getInt("DUI");
			}
		}

		rl_start_end = (RelativeLayout) findViewById(R.id.rl_start_end);
		rl_start = (RelativeLayout) findViewById(R.id.rl_start);
		rl_end = (RelativeLayout) findViewById(R.id.rl_end);
		rl_processing = (RelativeLayout) findViewById(R.id.rl_processing);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setTypeface(getBBApplication().getRobotoMedium());
		// The title follows the mode, so one layout serves all three operations.
		switch (networkManagementType) {
		case AddNode:
			tv_title.setText(R.string.add_node);
			break;
		case ReplaceFailedNode:
			tv_title.setText(R.string.replace_failed_node);
			break;
		case RemoveNode:
			tv_title.setText(R.string.remove_node);
			break;
		default:
			tv_title.setText(R.string.network_management);
			break;
		}

		TextView tv_description = (TextView) findViewById(R.id.tv_description);
		tv_description.setTypeface(getBBApplication().getRobotoRegular());

		progressLayout = findViewById(R.id.progress_add_device);
		progressLayout.setVisibility(View.INVISIBLE);
		progressStatus = (TextView) progressLayout
				.findViewById(R.id.tv_progress_status);
		actionCompletedStatus = (TextView) progressLayout
				.findViewById(R.id.tv_action_completed);
		actionCompletedStatus.setTypeface(getBBApplication().getRobotoMedium());
		progressStatus.setTypeface(getBBApplication().getRobotoMedium());

		imageView = (ImageView) findViewById(R.id.imageView);

		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_result.setTypeface(getBBApplication().getRobotoBold());

		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_reason.setTypeface(getBBApplication().getRobotoRegular());

		btnContinue = (TextView) findViewById(R.id.btn_continue);
		btnContinue.setTypeface(getBBApplication().getRobotoBold());
		// The button label doubles as the session state: the start label begins a search, the stop
		// label aborts it, and any other label (such as the done label set after a removal) closes
		// the screen.
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (btnContinue.getText().toString()
						.equals(getString(R.string.action_start_search))) {
					startSearching();
				} else if (btnContinue.getText().toString()
						.equals(getString(R.string.action_stop_search))) {
					stopSearching();
				} else
					finish();
			}
		});

		tv_processing = (TextView) findViewById(R.id.tv_processing);
		tv_processing.setTypeface(getBBApplication().getRobotoRegular());

		// Initial state: only the start panel is visible, and the processing and end panels are
		// hidden until a result arrives.
		rl_start_end.setVisibility(View.VISIBLE);
		rl_start.setVisibility(View.VISIBLE);
		rl_end.setVisibility(View.GONE);
		rl_processing.setVisibility(View.GONE);
		hideSoftKeypad();
	}

	@Override
	public void setThemeColor() {
		super.setThemeColor();

		// setThemeColor may run before onCreate has found the button, hence the null check.
		if (btnContinue != null)
			btnContinue.setBackgroundColor(getThemeColor().getColor());
	}

	@Override
	public void onBackPressed() {
		// Back is ignored during a running session, because leaving would skip the Abort request
		// and the unsubscribe.
		if (!processStarted)
			super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home/up is consumed rather than passed on while a session runs, matching the back-key
		// rule.
		if (item.getItemId() == android.R.id.home && processStarted)
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tick listener is registered only while the screen is resumed and is removed in
		// onPause; startTimer also registers it when a countdown begins.
		CustomCountDownTimer.registerListener(this);
	}

	@Override
	public void onPause() {
		CustomCountDownTimer.unregisterListener();
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 100 with data comes back from the DSK key screen and carries the entered key
		// under "securityKey", which is sent to the gateway.
		if (resultCode == 100 && data != null) {

			Bundle bundle = data.getExtras();
			String dsk = bundle.getString("securityKey");
			verifyPinForAddNode(dsk);

		} else {
			// resubscribe on activity result
			setOnOnCsaPinForAddNodeSubscription();
			// Any other result, including a return from the security schemes screen (request 101),
			// restores the add-node subscriptions that confirmSecuritySchemes removed before
			// launching it; the node-removed key is not among them.
			setErrorSubscription();
			setOnActionCompletedSubscription();
			setOnConfirmRequestedSecuritySchemesSubscription();
			setOnVerifyPinForAddNodeSubscription();
			setOnPhysicalDeviceAddedSubscription();
		}
	}

	private void startTimer(int seconds) {
		// Clears the processing text left by an earlier progress event before a new countdown
		// starts.
		actionCompletedStatus.setText("");
		CustomCountDownTimer.startTimer(seconds);
		CustomCountDownTimer.registerListener(this);
	}

	private void stopTimer() {
		// Clears the remaining-time text so a stale countdown value is not left on screen once
		// ticking stops.
		progressStatus.setText("");
		CustomCountDownTimer.stopTimer();
		CustomCountDownTimer.unregisterListener();
	}

	private void scheduleTimer() {
		// A new Timer and task are created each time, since a cancelled java.util.Timer or
		// TimerTask cannot be scheduled again.
		refreshTimer = new Timer();
		refreshTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The identity check lets only the most recently scheduled task report; an older
				// task that still runs after being replaced does nothing.
				if (!notificationTimeoutTimerCancelled && refreshTimerTask == this) {
					updateUiForError(getString(R.string.ERROR_GW_NOT_RESPONDING));
					notificationTimeoutTimerCancelled = true;
				}
			}
		};
		// Cleared only after the new task is in place, so the previous task, which saw the flag
		// set by cancelTimer, cannot slip through in between.
		notificationTimeoutTimerCancelled = false;

		try {
			// Fires once after one minute; updateUiForError posts itself to the UI thread, so the
			// task may call it from the Timer thread.
			refreshTimer.schedule(refreshTimerTask,
					TimeUnit.MINUTES.toMillis(1));
		} catch (IllegalStateException e) {
			// Timer.schedule throws IllegalStateException if the timer or task is already
			// cancelled or scheduled; the watchdog is then just skipped and logged.
			BBLogger.debug(LOG_TAG, "Error in scheduling refresh timer");
		}
	}

	private void cancelTimer() {
		// Callable before any schedule: both objects are null-checked, and the flag still blocks
		// any task that is mid-run.
		notificationTimeoutTimerCancelled = true;

		if (refreshTimerTask != null)
			refreshTimerTask.cancel();

		if (refreshTimer != null)
			refreshTimer.cancel();
	}

	@Override
	public void onTickUpdate(String time) {
		// The time string from the countdown is formatted into the progress template on each tick.
		progressStatus.setText(String.format(
				getString(R.string.title_search_progress_text), time));
	}

	@Override
	public void onTickFinished() {
		progressStatus.setText("");
		// Countdown expiry is treated like the user pressing stop, so the gateway receives an
		// Abort.
		stopSearching();
	}

	private void startSearching() {

		// Only the three known modes start anything; with None the button press is ignored.
		switch (networkManagementType) {
		case AddNode:
			addNode();
			break;
		case ReplaceFailedNode:
			replaceFailedNode();
			break;
		case RemoveNode:
			removeNode();
			break;
		default:
			break;
		}
	}

	private void stopSearching() {

		showProgress();
		// Abort takes the Z-Wave HAN type plus the operation being aborted, mapped from the mode;
		// None maps to OperationType.None.
		Object param[] = new Object[2];
		param[0] = HANType.ZWave.getValue();

		switch (networkManagementType) {
		case AddNode:
			param[1] = OperationType.AddDevice.getValue();
			break;
		case ReplaceFailedNode:
			param[1] = OperationType.ReplaceFailedNode.getValue();
			break;
		case RemoveNode:
			param[1] = OperationType.RemoveDevice.getValue();
			break;
		default:
			param[1] = OperationType.None.getValue();
			break;
		}

		ServiceHeaderDTO headerDTO = new ServiceHeaderDTO(
				HandlerIdHANCertification.Abort.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long
						.toString(BBApplication.get().getGatewayMacId()));

		BBApplication.dataProvider.request(headerDTO, param, new ICallback() {

			@Override
			public void onSuccess(long requestId, Object data) {
				// A successful abort ends the session, so every notification key is dropped before
				// the UI is reset.
				unSubscribe();
				updateUiForAbort(getString(R.string.cancel_device_search));
			}

			public void onFailure(long requestId, int errorCode,
					String errorMessage, JSONObject errorArgs) {

				// UnableToAbortError means the operation is still running on the gateway, so
				// subscriptions, countdown and session state are left as they are and only an
				// alert is shown; any other failure is treated as an ended session.
				if (errorCode == ErrorIdHANCertification.UnableToAbortError
						.getValue()) {
					hideProgress();
					showInfoAlert(new ZWCertificationError(errorCode,
							errorMessage, errorArgs).getErrorMessage(),
							null);
				} else {
					unSubscribe();
					updateUiForAbort(new ZWCertificationError(errorCode,
							errorMessage, errorArgs).getErrorMessage());
				}
			};
		});
	}

	// -----------------------------------------------------
	// DataManager calls
	// ------------------------------------------------------

	private void addNode() {
		// Sends AddNode with the Z-Wave type and an empty second parameter. The reply is a number
		// of seconds; a positive value starts the session, otherwise nothing changes apart from
		// the progress indicator.
		showProgress();
		Object param[] = { HANType.ZWave.getValue(), "" };

		ServiceHeaderDTO headerDTO = new ServiceHeaderDTO(
				HandlerIdHANCertification.AddNode.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long
						.toString(BBApplication.get().getGatewayMacId()));

		BBApplication.dataProvider.request(headerDTO, param, new ICallback() {

			@Override
			public void onSuccess(long requestId, final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						hideProgress();
						cancelTimer();

						// The reply is parsed as a double and truncated, e.g. "60.0" becomes 60
						// and "0.5" becomes 0, which starts no session; a non-numeric reply throws
						// here.
						int timeMilli = (int) Double.parseDouble(data
								.toString());
						if (timeMilli > 0) {
							processStarted = true;
							progressLayout.setVisibility(View.VISIBLE);
							btnContinue
									.setText(R.string.action_stop_search);
							// Subscriptions are set only after the gateway accepts the request, so
							// no events are handled for an operation that never started.
							setErrorSubscription();
							setOnActionCompletedSubscription();
							setOnConfirmRequestedSecuritySchemesSubscription();
							setOnVerifyPinForAddNodeSubscription();
							setOnPhysicalDeviceAddedSubscription();
							setOnOnCsaPinForAddNodeSubscription();

							// The truncated value is passed as the countdown length in seconds.
							startTimer(timeMilli);
						}
					}
				});
			}

			@Override
			public void onFailure(long requestId, final int errorCode,
					final String errorMessage, final JSONObject errorArgs) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						cancelTimer();
						showInfoAlert(new ZWCertificationError(errorCode,
								errorMessage, errorArgs).getErrorMessage(),
								null);
					}
				});
			};
		});
	}

	private void replaceFailedNode() {
		showProgress();
		// Same flow as addNode but carries the failed node id, and subscribes to every add-node
		// event except the CSA pin one.
		Object param[] = { HANType.ZWave.getValue(), physicalDeviceId };
		ServiceHeaderDTO headerDTO = new ServiceHeaderDTO(
				HandlerIdHANCertification.ReplaceFailedNode.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long
						.toString(BBApplication.get().getGatewayMacId()));

		BBApplication.dataProvider.request(headerDTO, param, new ICallback() {

			@Override
			public void onSuccess(long requestId, final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						hideProgress();
						cancelTimer();

						int timeMilli = (int) Double.parseDouble(data
								.toString());
						if (timeMilli > 0) {
							processStarted = true;
							progressLayout.setVisibility(View.VISIBLE);
							btnContinue
									.setText(R.string.action_stop_search);
							setErrorSubscription();
							setOnActionCompletedSubscription();
							setOnConfirmRequestedSecuritySchemesSubscription();
							setOnVerifyPinForAddNodeSubscription();
							setOnPhysicalDeviceAddedSubscription();

							startTimer(timeMilli);
						}
					}
				});
			}

			@Override
			public void onFailure(long requestId, final int errorCode,
					final String errorMessage, final JSONObject errorArgs) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						cancelTimer();
						showInfoAlert(new ZWCertificationError(errorCode,
								errorMessage, errorArgs).getErrorMessage(),
								null);
					}
				});
			};
		});
	}

	private void removeNode() {
		showProgress();
		// Removal sends only the Z-Wave type and listens for just three events: error, action
		// completed and node removed.
		Object param[] = { HANType.ZWave.getValue() };
		ServiceHeaderDTO headerDTO = new ServiceHeaderDTO(
				HandlerIdHANCertification.RemoveNode.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long
						.toString(BBApplication.get().getGatewayMacId()));

		BBApplication.dataProvider.request(headerDTO, param, new ICallback() {

			@Override
			public void onSuccess(long requestId, final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						cancelTimer();

						int timeMilli = (int) Double.parseDouble(data
								.toString());
						if (timeMilli > 0) {
							processStarted = true;
							progressLayout.setVisibility(View.VISIBLE);
							btnContinue
									.setText(R.string.action_stop_search);
							setErrorSubscription();
							setOnActionCompletedSubscription();
							setOnPhysicalDeviceRemovedSubscription();

							startTimer(timeMilli);
						}
					}
				});
			}

			@Override
			public void onFailure(long requestId, final int errorCode,
					final String errorMessage, final JSONObject errorArgs) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						cancelTimer();
						showInfoAlert(new ZWCertificationError(errorCode,
								errorMessage, errorArgs).getErrorMessage(),
								null);
					}
				});
			};
		});
	}

	/**
	 * Sends the DSK entered on DeviceSecurityKeyActivity; both outcomes only hide the progress
	 * indicator, because the session continues through the notifications.
	 */
	private void verifyPinForAddNode(String pin) {
		showProgress();
		Object param[] = { HANType.ZWave.getValue(), pin };
		ServiceHeaderDTO headerDTO = new ServiceHeaderDTO(
				HandlerIdHANCertification.VerifyPinForAddNode.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long
						.toString(BBApplication.get().getGatewayMacId()));

		BBApplication.dataProvider.request(headerDTO, param, new ICallback() {

			@Override
			public void onSuccess(long requestId, final Object data) {
				hideProgress();
			}

			@Override
			public void onFailure(long requestId, final int errorCode,
					final String errorMessage, final JSONObject errorArgs) {
				hideProgress();
			};
		});
	}

	private void setSecuritySchemes(
			ArrayList<RequestedSecurityScheme> requestedSecuritySchemesList,
			boolean isClientSideAuthRequired) {

		boolean selected = false;

		for (RequestedSecurityScheme requestedSecurityScheme : requestedSecuritySchemesList) {
			if (requestedSecurityScheme.getIsChecked()) {
				selected = true;
				break;
			}
		}

		showProgress();

		// The third parameter is sent only once a notification has enabled client authentication;
		// otherwise the request carries just the type and the scheme list.
		Object param[] = null;
		if (isClientAuthenticationEnabled)

			param = new Object[] { HANType.ZWave.getValue(),
					requestedSecuritySchemesList, isClientSideAuthRequired };
		else {
			param = new Object[] { HANType.ZWave.getValue(),
					requestedSecuritySchemesList };
		}

		ServiceHeaderDTO headerDTO = new ServiceHeaderDTO(
				HandlerIdHANCertification.ConfirmRequestedSecuritySchemesForAddNode
						.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long
						.toString(BBApplication.get().getGatewayMacId()));

		BBApplication.dataProvider.request(headerDTO, param, new ICallback() {

			@Override
			public void onSuccess(long requestId, final Object data) {
				hideProgress();
			}

			@Override
			public void onFailure(long requestId, final int errorCode,
					final String errorMessage, final JSONObject errorArgs) {
				hideProgress();
			};
		});
	}

	private void updateUiForButtonPress() {
		// Runs for each gateway progress event: the countdown stops, the button is disabled so the
		// user cannot abort mid-step, and the watchdog is re-armed for another minute.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopTimer();
				disableButton(btnContinue);
				actionCompletedStatus.setText(getString(R.string.add_device_processing));
				// Cancelling first stops the previous Timer thread before scheduleTimer replaces
				// both references.
				cancelTimer();
				scheduleTimer();
			}
		});
	}

	private void updateUiForAbort(final String message) {
		// Returns the screen to its pre-session state: progress hidden, both timers stopped, back
		// enabled again and the button showing the start label.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				stopTimer();
				cancelTimer();
				processStarted = false;
				progressLayout.setVisibility(View.INVISIBLE);
				btnContinue.setText(R.string.action_start_search);
				enableButton(btnContinue);
				showInfoAlert(message, null);
			}
		});
	}

	private void updateUiForError(final String message) {
		// Same reset as the abort path; it is reached from the error notification and from the
		// watchdog, and the watchdog uses the gateway-not-responding text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				stopTimer();
				cancelTimer();
				processStarted = false;
				progressLayout.setVisibility(View.INVISIBLE);
				btnContinue.setText(R.string.action_start_search);
				enableButton(btnContinue);
				showInfoAlert(message, null);
			}
		});
	}

	private void updateImage(boolean isTrue) {

		int drawableResId = -1;

		// Picks the tick or cross drawable that matches the current theme color, and falls back to
		// the orange set for any other theme.
		switch (getThemeColor()) {
		case Red:
			drawableResId = isTrue ? R.drawable.tick_in_round_red
					: R.drawable.cross_in_round_red;
			break;
		case Mustard:
			drawableResId = isTrue ? R.drawable.tick_in_round_mustard
					: R.drawable.cross_in_round_mustard;
			break;
		case Green:
			drawableResId = isTrue ? R.drawable.tick_in_round_green
					: R.drawable.cross_in_round_green;
			break;
		case OceanGreen:
			drawableResId = isTrue ? R.drawable.tick_in_round_ocean_green
					: R.drawable.cross_in_round_ocean_green;
			break;
		case SkyBlue:
			drawableResId = isTrue ? R.drawable.tick_in_round_sky_blue
					: R.drawable.cross_in_round_sky_blue;
			break;
		case SteelBlue:
			drawableResId = isTrue ? R.drawable.tick_in_round_steel_blue
					: R.drawable.cross_in_round_steel_blue;
			break;
		case Purple:
			drawableResId = isTrue ? R.drawable.tick_in_round_purple
					: R.drawable.cross_in_round_purple;
			break;
		default:
			drawableResId = isTrue ? R.drawable.tick_in_round_orange
					: R.drawable.cross_in_round_orange;
			break;
		}

		if (drawableResId >= 0) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(drawableResId);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	// -----------------------------------------------------
	// User Interaction
	// ------------------------------------------------------

	private void confirmSecuritySchemes(
			final ArrayList<RequestedSecurityScheme> requestedSecuritySchemesList,
			final boolean isClientSideAuthReq) {

		// Every requested scheme is marked checked before the list is handed to the schemes
		// screen, so all schemes start selected there.
		String[] items = new String[requestedSecuritySchemesList.size()];
		final boolean[] checkedItems = new boolean[requestedSecuritySchemesList
				.size()];

		for (int i = 0; i < requestedSecuritySchemesList.size(); i++) {
			items[i] = SecurityScheme.getTypeFromValue(
					requestedSecuritySchemesList.get(i).getSecurityScheme())
					.toString(ZWAddRemoveNodeActivity.this);
			requestedSecuritySchemesList.get(i).setIsChecked(true);
			checkedItems[i] = true;
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The list is passed as a Serializable inside a nested bundle, with both auth
				// flags and the mode read back from this screen's own launch extras.
				Bundle bundle = new Bundle();
				bundle.putSerializable("requestedSecuritySchemes",
						requestedSecuritySchemesList);

				Intent intent = new Intent(ZWAddRemoveNodeActivity.this,
						ZWSecuritySchemes.class);

				intent.putExtra("bundle", bundle);
				intent.putExtra("isClientSideAuthRequired", isClientSideAuthReq);
				intent.putExtra("isClientAuthenticationEnabled",
						isClientAuthenticationEnabled);
				intent.putExtra(
						"key_network_management_type",
						getIntent().getExtras().getInt(
								"key_network_management_type"));

				// Launched with request code 101, and the subscriptions are dropped while that
				// screen is in front; onActivityResult restores them on return.
				startActivityForResult(intent, 101);
				unSubscribe();
			}
		});
	}

	// -----------------------------------------------------
	// Notifications
	// ------------------------------------------------------

	private void setOnPhysicalDeviceAddedSubscription() {
		// The payload is a JSON array of ZWDeviceDetail; the first entry supplies the name, UId
		// and security level given to the success screen. An empty array still opens it, with name
		// "", id 0 and no security level extra.
		BBApplication.dataProvider.subscribe(onPhysicalDeviceAddedKey,
				new IGatewayNotificationCallback() {
					@Override
					public void onReceive(long eventId, final Object data) {

						// All keys are dropped first, because this event ends the session whatever
						// follows.
						unSubscribe();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								String name = "";
								int deviceID = 0;
								Gson gson = new Gson();
								ZWDeviceDetail[] deviceDetailsArray = gson
										.fromJson(data.toString(),
												ZWDeviceDetail[].class);

								List<ZWDeviceDetail> zwDeviceDetailsArrayList = Arrays
										.asList(deviceDetailsArray);

								if (zwDeviceDetailsArrayList != null
										&& zwDeviceDetailsArrayList.size() > 0) {
									name = zwDeviceDetailsArrayList.get(0)
											.getName();
									deviceID = zwDeviceDetailsArrayList.get(0)
											.getUId();
								}

								Intent newIntent = new Intent(
										ZWAddRemoveNodeActivity.this,
										ZWSucessActivity.class);

								newIntent.putExtra("deviceName",
										name);

								newIntent.putExtra("deviceId",
										deviceID);

								if (zwDeviceDetailsArrayList.size() > 0)
									newIntent.putExtra("securityLevel",
											zwDeviceDetailsArrayList.get(0)
													.getSecurityLevel());

								newIntent
										.putExtra(
												"key_network_management_type",
												networkManagementType.getValue());

								// After handing over to the success screen, the watchdog is
								// cancelled so it cannot report an error against a finished
								// screen.
								startActivity(newIntent);
								cancelTimer();
								finish();
							}
						});
					}
				});
	}

	private void setOnActionCompletedSubscription() {

		BBApplication.dataProvider.subscribe(onActionCompletedKey,
				new IGatewayNotificationCallback() {

					@Override
					public void onReceive(long eventId, Object data) {
						// Only this key is dropped, so the other events of the running session
						// keep arriving.
						BBApplication.dataProvider.unSubscribe(onActionCompletedKey);
						updateUiForButtonPress();
					}
				});
	}

	private void setOnVerifyPinForAddNodeSubscription() {

		BBApplication.dataProvider.subscribe(onVerifyPinForAddNodeKey,
				new IGatewayNotificationCallback() {

					@Override
					public void onReceive(long eventId, Object data) {

						// Drops only its own key and re-arms the watchdog before asking the user
						// for the key.
						BBApplication.dataProvider.unSubscribe(onVerifyPinForAddNodeKey);
						updateUiForButtonPress();

						try {
							// Index 1 of the payload is the DSK part shown on
							// DeviceSecurityKeyActivity; a payload with fewer than two elements
							// opens nothing and only updates the UI. Request code 100 matches the
							// check in onActivityResult.
							JSONArray array = new JSONArray(data.toString());
							if (array.length() >= 2) {

								Intent intent = new Intent(
										ZWAddRemoveNodeActivity.this,
										DeviceSecurityKeyActivity.class);

								intent.putExtra(
										"key_device_dsk_key_part",
										array.getString(1));

								startActivityForResult(intent, 100);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void setOnOnCsaPinForAddNodeSubscription() {
		BBApplication.dataProvider.subscribe(onCsaPinForAddNodeKey,
				new IGatewayNotificationCallback() {

					@Override
					public void onReceive(long eventId, Object data) {

						BBApplication.dataProvider.unSubscribe(onCsaPinForAddNodeKey);

						try {

							JSONArray passedData = new JSONArray(data
									.toString());

							// The first element is the CSA key. This screen finishes and
							// ZWCSAKeyActivity takes over; all keys and the watchdog are dropped.
							String csaKey = passedData.getString(0);

							Intent intent = new Intent(
									ZWAddRemoveNodeActivity.this,
									ZWCSAKeyActivity.class);
							// The mode is forwarded as the raw int from the launch extras, so the
							// CSA key screen receives the same value this screen was started with.
							intent.putExtra(
									"key_network_management_type",
									getIntent().getExtras().getInt(
											"key_network_management_type"));
							intent.putExtra("csaKey", csaKey);
							startActivity(intent);

							unSubscribe();
							cancelTimer();
							finish();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void setOnConfirmRequestedSecuritySchemesSubscription() {
		BBApplication.dataProvider.subscribe(
				onConfirmRequestedSecuritySchemesKey,
				new IGatewayNotificationCallback() {

					@Override
					public void onReceive(long eventId, Object data) {

						// Element 0 of the payload is itself a JSON array of
						// RequestedSecurityScheme, and an optional boolean at element 1 is the
						// client-side auth requirement. For example [[...], true] enables client
						// authentication and passes true, while [[...]] passes false and leaves
						// the enable flag unchanged.
						BBApplication.dataProvider
								.unSubscribe(onConfirmRequestedSecuritySchemesKey);
						updateUiForButtonPress();

						try {

							JSONArray passedData = new JSONArray(data.toString());
							Gson gson = new Gson();
							ArrayList<RequestedSecurityScheme> requestedSecuritySchemesList = new ArrayList<RequestedSecurityScheme>(
									Arrays.asList(gson
											.fromJson(passedData.get(0)
													.toString(),
													RequestedSecurityScheme[].class)));

							boolean clientAuthReq = false;
							if (passedData.length() > 1) {
								isClientAuthenticationEnabled = true;
								clientAuthReq = passedData.getBoolean(1);
							}

							confirmSecuritySchemes(requestedSecuritySchemesList,
									clientAuthReq);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void setOnPhysicalDeviceRemovedSubscription() {
		BBApplication.dataProvider.subscribe(onPhysicalDeviceRemovedKey,
				new IGatewayNotificationCallback() {

					@Override
					public void onReceive(long eventId, Object data) {

						// Removal completion ends the session, so everything is torn down before
						// the result is shown.
						unSubscribe();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								hideProgress();
								stopTimer();
								cancelTimer();
								processStarted = false;
								progressLayout.setVisibility(View.INVISIBLE);
								// The done label matches neither search label, so the next press
								// falls through to finish() in the click handler.
								btnContinue.setText(R.string.action_done_caps);
								enableButton(btnContinue);
								// Switches from the start panel to the end panel, which holds the
								// result image and text.
								rl_start_end.setVisibility(View.VISIBLE);
								rl_start.setVisibility(View.GONE);
								rl_end.setVisibility(View.VISIBLE);
								rl_processing.setVisibility(View.GONE);

								updateImage(true);
								tv_result
										.setText(R.string.remove_device_success);
								tv_reason.setText("");
							}
						});
					}
				});
	}

	private void setErrorSubscription() {
		BBApplication.dataProvider.subscribe(onErrorKey,
				new IGatewayNotificationCallback() {
					@Override
					public void onReceive(long eventId, Object data) {

						// Any error ends the session: all keys are dropped before the message is
						// read.
						unSubscribe();
						String errorMessage = "";
						try {
							// The expected shape is an array whose first object holds an "EA"
							// object carrying "ErrorMsg"; any other shape is caught, and the UI is
							// still reset with an empty message.
							JSONArray passedData = new JSONArray(data.toString());
							JSONObject innerObject = passedData
									.getJSONObject(0).getJSONObject("EA");

							if (innerObject != null) {
								if (innerObject.has("ErrorMsg")) {
									try {
										errorMessage = innerObject
												.getString("ErrorMsg");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						updateUiForError(errorMessage);
					}
				});
	}

	/**
	 * Removes all seven keys regardless of which were subscribed in the current mode; it runs
	 * whenever the session ends or another screen takes over.
	 */
	private void unSubscribe() {
		BBApplication.dataProvider.unSubscribe(onErrorKey);
		BBApplication.dataProvider.unSubscribe(onActionCompletedKey);
		BBApplication.dataProvider.unSubscribe(onConfirmRequestedSecuritySchemesKey);
		BBApplication.dataProvider.unSubscribe(onVerifyPinForAddNodeKey);
		BBApplication.dataProvider.unSubscribe(onPhysicalDeviceAddedKey);
		BBApplication.dataProvider.unSubscribe(onPhysicalDeviceRemovedKey);
		BBApplication.dataProvider.unSubscribe(onCsaPinForAddNodeKey);
	}
}
