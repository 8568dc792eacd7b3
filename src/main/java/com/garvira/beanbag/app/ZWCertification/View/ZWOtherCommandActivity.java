/*
 * Runs one Z-Wave certification network-management command against the gateway and shows whether
 * it succeeded. onCreate reads the intent extras, sets the title and DSK text, then either runs
 * callAction at once or, for learn mode, waits for the user to tap Start. callAction sends a
 * request through BBApplication.dataProvider. SendNodeInfo and IsFailedNode finish on the
 * response. Reset, RemoveFailedNode and StartLearnMode instead subscribe to gateway notification
 * keys and finish when a notification arrives. Every path ends in updateUiForResult, and the
 * subscriptions and the shared CustomCountDownTimer are released on completion, on timeout or when
 * the screen finishes.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.View.CustomCountDownTimer;
import com.garvira.beanbag.app.Core.View.OnTickUpdateListener;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.NetworkManagementType;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTickUpdateListener so that CustomCountDownTimer can report a learn-mode timeout;
 * the listener is registered in onResume and startTimer and unregistered in onPause and stopTimer.
 */
public class ZWOtherCommandActivity extends BaseZWaveCertificationActivity implements OnTickUpdateListener {
	/**
	 * Node id sent as the second request parameter by isFailedNode and removeFailedNode; it stays
	 * 0 when the "DUI" extra is absent.
	 */
	private int deviceId;
	private String dskKey;
	private String serialNo;
	private NetworkManagementType networkManagementType;

	private RelativeLayout rl_start_end;
	private RelativeLayout rl_start;
	private RelativeLayout rl_end;
	private RelativeLayout rl_processing;
	private ImageView imageView;
	private TextView tv_result;
	private TextView tv_reason;
	private TextView tv_serial_number_value;
	private TextView tv_dsk_value;
	private TextView btnContinue;
	private TextView tv_processing;
	/**
	 * Stays -1 unless the extra is present; values 1 to 3 choose a learn-mode title, and the value
	 * is passed unchanged as the second parameter of the StartLearnNode request.
	 */
	private int learnModeType = -1;

	/**
	 * Each notification key is the HANCertification service type value and an event id joined by
	 * an underscore, and it is used both to subscribe and to unsubscribe.
	 */
	private static final String onGatewayRoleChangedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue()
			.toString() + "_" + EventIdHANCertification.OnGatewayRoleChanged.getValue();
	private static final String onLearnModeCompletedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue()
			+ "_" + EventIdHANCertification.OnLearnModeCompleted.getValue();
	private static final String onPhysicalDeviceRemovedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue()
			+ "_" + EventIdHANCertification.OnPhysicalDeviceRemoved.getValue();
	private static final String onErrorKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_"
			+ EventIdHANCertification.OnError.getValue();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zw_other_command);
		setupActionBar();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("key_network_management_type")) {
				int value = bundle.getInt("key_network_management_type", NetworkManagementType.None.getValue());
				networkManagementType = NetworkManagementType.getTypeFromValue(value);
			}
			if (bundle.containsKey("gwSerialNumber")) {
				serialNo = bundle.getString("gwSerialNumber");
			}
			if (bundle.containsKey("key_dsk_key")) {
				dskKey = bundle.getString("key_dsk_key");
			}
			if (bundle.containsKey("DUI")) {
				deviceId = bundle.getInt("DUI", 0);
			}
			if (bundle.containsKey("key_learn_mode_type")) {
				learnModeType = bundle.getInt("key_learn_mode_type", -1);
			}
		}
		// A known learn-mode type takes precedence for the title; any other value falls back to
		// the command's own display text.
		switch (learnModeType) {
		case 1:
			setTitle(getString(R.string.start_learn_mode_classic));
			break;
		case 2:
			setTitle(getString(R.string.start_learn_mode_nwi));
			break;
		case 3:
			setTitle(getString(R.string.start_learn_mode_nwe));
			break;
		default:
			setTitle(networkManagementType.toString(ZWOtherCommandActivity.this));
			break;
		}

		rl_start_end = (RelativeLayout) findViewById(R.id.rl_start_end);
		rl_start = (RelativeLayout) findViewById(R.id.rl_start);
		rl_end = (RelativeLayout) findViewById(R.id.rl_end);
		rl_processing = (RelativeLayout) findViewById(R.id.rl_processing);
		imageView = (ImageView) findViewById(R.id.imageView);
		TextView tv = (TextView) findViewById(R.id.tv_serial_number);
		tv.setTypeface(getBBApplication().getRobotoBold());
		tv_serial_number_value = (TextView) findViewById(R.id.tv_serial_number_value);
		tv_serial_number_value.setTypeface(getBBApplication().getRobotoRegular());
		tv_serial_number_value.setText(serialNo);

		tv = (TextView) findViewById(R.id.tv_dsk);
		tv.setTypeface(getBBApplication().getRobotoBold());
		tv_dsk_value = (TextView) findViewById(R.id.tv_dsk_value);
		tv_dsk_value.setTypeface(getBBApplication().getRobotoRegular());
		// Bolds the first five DSK characters and puts a line break before each remaining dash, so
		// "12345-67890-11111" becomes "<b>12345</b><br/>-67890<br/>-11111"; a key of five
		// characters or fewer is shown empty.
		if (!TextUtils.isEmpty(dskKey) && dskKey.length() > 5) {
			String first = dskKey.substring(0, 5);
			String second = dskKey.substring(5, dskKey.length());
			if (!TextUtils.isEmpty(second)) {
				second = second.replace("-", "<br/>-");
			}
			String formattedText = "<b>" + first + "</b>" + second;
			tv_dsk_value.setText(Html.fromHtml(formattedText));
		} else {
			tv_dsk_value.setText("");
		}

		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_result.setTypeface(getBBApplication().getRobotoBold());
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_reason.setTypeface(getBBApplication().getRobotoRegular());
		btnContinue = (TextView) findViewById(R.id.btn_continue);
		if (btnContinue != null) {
			btnContinue.setTypeface(getBBApplication().getRobotoBold());
			btnContinue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button text is set by updateUiForResult: after success it reads Done and
					// closes the screen, while Start or Try Again runs the command again.
					if (btnContinue.getText().equals(getString(R.string.action_done_caps))) {
						finish();
					} else {
						callAction();
					}
				}
			});
		}
		tv_processing = (TextView) findViewById(R.id.tv_processing);
		tv_processing.setTypeface(getBBApplication().getRobotoRegular());

		// Only learn mode waits for the user, showing the start panel with a Start button; every
		// other command is sent as soon as the screen opens.
		if (networkManagementType != NetworkManagementType.StartLearnMode) {
			callAction();
		} else {
			rl_start_end.setVisibility(View.VISIBLE);
			rl_start.setVisibility(View.VISIBLE);
			rl_end.setVisibility(View.GONE);
			rl_processing.setVisibility(View.GONE);
			btnContinue.setText(R.string.action_start);
		}

		hideSoftKeypad();
	}

	/**
	 * Switches to the processing panel with a progress indicator before sending the request. Learn
	 * mode also shows the start panel again so that its instructions stay visible while the
	 * gateway waits. Types not listed here send nothing and leave the progress showing.
	 */
	private void callAction() {
		rl_start_end.setVisibility(View.GONE);
		rl_start.setVisibility(View.GONE);
		rl_end.setVisibility(View.GONE);
		rl_processing.setVisibility(View.VISIBLE);
		showProgress();
		switch (networkManagementType) {
		case StartLearnMode:
			rl_start_end.setVisibility(View.VISIBLE);
			rl_start.setVisibility(View.VISIBLE);
			startLearnMode();
			break;
		case SendNodeInfo:
			sendNodeInfo();
			break;
		case Reset:
			reset();
			break;
		case IsFailedNode:
			isFailedNode();
			break;
		case RemoveFailedNode:
			// Replaces the processing text because this command completes only when a
			// device-removed notification arrives, not on the response.
			tv_processing.setText(R.string.listening_for_device);
			removeFailedNode();
			break;
		default:
			break;
		}
	}

	/**
	 * Detaches the timer listener on every pause, and onResume attaches it again.
	 */
	@Override
	protected void onPause() {
		CustomCountDownTimer.unregisterListener();
		// Dropped before the previous screen resumes, as it subscribes the role-change key again.
		if (isFinishing()) {
			unSubscribe();
			BBApplication.dataProvider.unSubscribe(onGatewayRoleChangedKey);
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		CustomCountDownTimer.registerListener(this);
	}

	/**
	 * Tints the continue button with the theme colour; the null check covers the case where the
	 * button has not been found yet.
	 */
	@Override
	public void setThemeColor() {
		super.setThemeColor();
		if (btnContinue != null) {
			btnContinue.setBackgroundColor(getThemeColor().getColor());
		}
	}

	/**
	 * Picks the tick or cross drawable matching the current theme colour, using orange for any
	 * theme not listed.
	 */
	private void updateImage(boolean isSuccess) {
		int resId = -1;
		switch (getThemeColor()) {
		case Red:
			if (isSuccess)
				resId = R.drawable.tick_in_round_red;
			else
				resId = R.drawable.cross_in_round_red;
			break;
		case Mustard:
			if (isSuccess)
				resId = R.drawable.tick_in_round_mustard;
			else
				resId = R.drawable.cross_in_round_mustard;
			break;
		case Green:
			if (isSuccess)
				resId = R.drawable.tick_in_round_green;
			else
				resId = R.drawable.cross_in_round_green;
			break;
		case OceanGreen:
			if (isSuccess)
				resId = R.drawable.tick_in_round_ocean_green;
			else
				resId = R.drawable.cross_in_round_ocean_green;
			break;
		case SkyBlue:
			if (isSuccess)
				resId = R.drawable.tick_in_round_sky_blue;
			else
				resId = R.drawable.cross_in_round_sky_blue;
			break;
		case SteelBlue:
			if (isSuccess)
				resId = R.drawable.tick_in_round_steel_blue;
			else
				resId = R.drawable.cross_in_round_steel_blue;
			break;
		case Purple:
			if (isSuccess)
				resId = R.drawable.tick_in_round_purple;
			else
				resId = R.drawable.cross_in_round_purple;
			break;
		default:
			if (isSuccess)
				resId = R.drawable.tick_in_round_orange;
			else
				resId = R.drawable.cross_in_round_orange;
			break;
		}
		if (resId >= 0) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(resId);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Request and notification callbacks may run off the main thread, so the view changes are
	 * posted to the UI thread. The timer is stopped here so a late tick cannot report a second
	 * result. The success flag selects the image, the status text and the button label that the
	 * click listener later checks.
	 */
	private void updateUiForResult(final boolean result, final String resultDetails) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideProgress();
				stopTimer();

				rl_start_end.setVisibility(View.VISIBLE);
				rl_start.setVisibility(View.GONE);
				rl_end.setVisibility(View.VISIBLE);
				rl_processing.setVisibility(View.GONE);

				updateImage(result);
				tv_result.setText(result ? R.string.success_status : R.string.failed_status);
				tv_reason.setText(resultDetails);
				btnContinue.setText(result ? R.string.action_done_caps : R.string.action_try_again);				
			}
		});
	}

	/**
	 * Completes on the response alone: success shows an empty reason, and failure shows the
	 * message built by ZWCertificationError.
	 */
	private void sendNodeInfo() {
		Object[] params = { HANType.ZWave.getValue() };
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.SendNodeInfo.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
				params, new ICallback() {

					@Override
					public void onSuccess(long respCallbackId, Object data) {
						updateUiForResult(true, "");
					}

					@Override
					public void onFailure(long respCallbackId, int errorCode, String errorMsg, JSONObject errorData) {
						updateUiForResult(false, new ZWCertificationError(errorCode, errorMsg, errorData).getErrorMessage());
					}
				});
	}

	/**
	 * An accepted reset is not yet a result; success is shown only when the gateway reports a role
	 * change. The role-change key is outside unSubscribe, so it is removed in its own callback or
	 * in onPause.
	 */
	private void reset() {
		Object[] params = { HANType.ZWave.getValue() };
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.Reset.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
				params, new ICallback() {

					@Override
					public void onSuccess(long respCallbackId, Object data) {
						setOnRoleChangedSubscription();
					}

					@Override
					public void onFailure(long respCallbackId, int errorCode, String errorMsg, JSONObject errorData) {
						updateUiForResult(false, new ZWCertificationError(errorCode, errorMsg, errorData).getErrorMessage());
					}
				});
	}

	private void setOnRoleChangedSubscription() {
		// Subscribed only after the reset request is accepted, so a role-change event sent before
		// the response is not seen here.
		BBApplication.dataProvider.subscribe(onGatewayRoleChangedKey, new IGatewayNotificationCallback() {

			@Override
			public void onReceive(long notificationKey, Object data) {
				// Unsubscribes before updating the UI so that the first role-change event is the
				// only one handled.
				BBApplication.dataProvider.unSubscribe(onGatewayRoleChangedKey);
				updateUiForResult(true, "");
			}
		});
	}

	/**
	 * Asks the gateway whether node deviceId has failed and shows a yes answer as success.
	 */
	private void isFailedNode() {
		Object[] params = { HANType.ZWave.getValue(), deviceId };
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.IsFailedNode.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
				params, new ICallback() {

					@Override
					public void onSuccess(long respCallbackId, Object data) {
						// Boolean.parseBoolean is true only for "true" in any letter case; "false"
						// or any other value shows the failed status with an empty reason.
						Boolean isFailedNode = Boolean.parseBoolean(data.toString());
						updateUiForResult(isFailedNode, "");
					}

					@Override
					public void onFailure(long respCallbackId, int errorCode, String errorMsg, JSONObject errorData) {
						updateUiForResult(false, new ZWCertificationError(errorCode, errorMsg, errorData).getErrorMessage());
					}
				});
	}

	/**
	 * An accepted removal waits for one of two notifications. An error notification shows failure
	 * and a physical-device-removed notification shows success; whichever arrives first clears all
	 * three keys through unSubscribe.
	 */
	private void removeFailedNode() {
		Object[] params = { HANType.ZWave.getValue(), deviceId };
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.RemoveFailedNode.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
				params, new ICallback() {

					@Override
					public void onSuccess(long respCallbackId, Object data) {
						setErrorSubscription();
						setDeviceRemovedSubscription();
					}

					@Override
					public void onFailure(long respCallbackId, int errorCode, String errorMsg, JSONObject errorData) {
						updateUiForResult(false, new ZWCertificationError(errorCode, errorMsg, errorData).getErrorMessage());
					}
				});
	}

	/**
	 * Puts the gateway into learn mode using learnModeType, subscribes to its error and completion
	 * events, and starts a countdown from the response.
	 */
	private void startLearnMode() {
		Object[] params = { HANType.ZWave.getValue(), learnModeType };
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.StartLearnNode.getValue(),
				ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
				params, new ICallback() {

					@Override
					public void onSuccess(long respCallbackId, Object data) {
						setErrorSubscription();
						setStartLearnModeSubscription();
						// The response is read as a decimal number and truncated, so "30.0" gives
						// 30 and "30.9" also gives 30; a value of 0 or less starts no timer, and
						// the screen then waits only for a notification.
						int timeout = (int) Double.parseDouble(data.toString());
						if (timeout > 0) {
							startTimer(timeout);
						}
					}

					@Override
					public void onFailure(long respCallbackId, int errorCode, String errorMsg, JSONObject errorData) {
						updateUiForResult(false, new ZWCertificationError(errorCode, errorMsg, errorData).getErrorMessage());
					}
				});
	}

	/**
	 * The first array element says whether inclusion was secure. True shows success with the
	 * secure-completion text, and false shows the failed status with the non-secure text. An empty
	 * array or a parse error clears the subscriptions without changing the screen.
	 */
	private void setStartLearnModeSubscription() {
		BBApplication.dataProvider.subscribe(onLearnModeCompletedKey, new IGatewayNotificationCallback() {

			@Override
			public void onReceive(long notificationKey, Object data) {
				unSubscribe();
				try {
					JSONArray jsonArrayData = new JSONArray(data.toString());
					if (jsonArrayData.length() >= 1) {
						boolean secureDevice = jsonArrayData.getBoolean(0);
						updateUiForResult(secureDevice, secureDevice ? getString(R.string.learn_mode_completed_with_security)
								: getString(R.string.learn_mode_completed_wo_security));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setDeviceRemovedSubscription() {
		BBApplication.dataProvider.subscribe(onPhysicalDeviceRemovedKey, new IGatewayNotificationCallback() {

			@Override
			public void onReceive(long notificationKey, Object data) {
				unSubscribe();
				updateUiForResult(true, "");
			}
		});
	}

	/**
	 * Expects a JSON array whose first object holds an "EA" object carrying "ErrorMsg". If any
	 * part is missing, the outer catch swallows the exception and the screen keeps waiting, with
	 * the subscriptions already cleared.
	 */
	private void setErrorSubscription() {
		BBApplication.dataProvider.subscribe(onErrorKey, new IGatewayNotificationCallback() {

			@Override
			public void onReceive(long notificationKey, Object data) {
				unSubscribe();
				try {
					JSONArray jsonArrayData = new JSONArray(data.toString());
					JSONObject jsonObjectData = jsonArrayData.getJSONObject(0);
					JSONObject jsonObject = jsonObjectData.getJSONObject("EA");
					if (jsonObject != null && jsonObject.has("ErrorMsg")) {
						try {
							updateUiForResult(false, jsonObject.getString("ErrorMsg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * Clears the learn-mode, device-removed and error keys; the role-change key used by reset is
	 * removed separately.
	 */
	private void unSubscribe() {
		BBApplication.dataProvider.unSubscribe(onLearnModeCompletedKey);
		BBApplication.dataProvider.unSubscribe(onPhysicalDeviceRemovedKey);
		BBApplication.dataProvider.unSubscribe(onErrorKey);
	}

	/**
	 * Registers this screen so that onTickFinished can end learn mode when the countdown runs out.
	 */
	private void startTimer(int timeout) {
		CustomCountDownTimer.startTimer(timeout);
		CustomCountDownTimer.registerListener(this);
	}

	private void stopTimer() {
		CustomCountDownTimer.stopTimer();
		CustomCountDownTimer.unregisterListener();
	}

	/**
	 * Intermediate ticks are ignored because this screen shows no remaining time.
	 */
	@Override
	public void onTickUpdate(String leftTime) {
	}

	/**
	 * Treats an expired countdown as the device never taking part, dropping the pending
	 * subscriptions before showing the failure.
	 */
	@Override
	public void onTickFinished() {
		// show failure UI
		unSubscribe();
		updateUiForResult(false, getString(R.string.button_not_pressed));
	}
}
