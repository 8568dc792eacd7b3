/*
 * Drives the screen that puts the gateway into inclusion mode to add one physical device, and
 * reacts to each status that the add-device view model sends. onCreateView first resolves the
 * device type and subscribes to the view model, then binds the layout and calls execute, which
 * starts the request. Later presses of the button either restart the search or abort it, depending
 * on the button's current label. update switches on the status: Acknowledgement starts a
 * countdown, ActionCompleted swaps it for a one-minute gateway-response timeout, and the result
 * states tear down timers, unsubscribe and report to the host's IActionCallback.
 * notificationTimeoutTimerCancelled is shared by cancelTimer and the timeout task, so a task that
 * fires after a result was handled does nothing.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.WebViewDataType;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.ResourceImageGetter;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.CustomCountDownTimer;
import com.garvira.beanbag.app.Core.View.OnTickUpdateListener;
import com.garvira.beanbag.app.Core.View.WebViewActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.OperationType;
import com.garvira.beanbag.app.Installation.Controller.AddDeviceController;
import com.garvira.beanbag.app.Installation.Controller.ExpansionPackController;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;
import com.garvira.beanbag.app.Installation.ViewModel.AddDeviceViewModel;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AddPhysicalDeviceFragment extends BaseInstallationFragment implements Observer,
        View.OnClickListener, OnTickUpdateListener {

    /**
     * Root of the inflated layout, which onCreateView returns.
     */
    private View view = null;
    private View viewAreaName = null;
    /**
     * Idle-state panel. It is visible before the gateway acknowledges and again after any failure
     * or abort.
     */
    private View illustrationLayout;
    /**
     * Progress panel holding the countdown and processing texts. It is shown when Acknowledgement
     * arrives.
     */
    private View progressLayout;

    private static final String LOG_TAG = "AddPhysicalDeviceFragment";
    /**
     * The label of this button also holds the flow's state: execute compares it with the add,
     * search and stop-search strings to decide between starting and aborting.
     */
    private TextView btnAddDevice = null;
    private ImageView imIllustration;

    /**
     * View model taken from AddDeviceController. This fragment subscribes in getDeviceType and on
     * each button press, and unsubscribes in each terminal branch of update and in cleanFragment.
     */
    private AddDeviceViewModel deviceUpdate;
    /**
     * Resolved in getDeviceType before bindAttributes reads it to pick the instruction text and
     * illustration.
     */
    private DeviceType deviceType;

    /**
     * Shows the remaining search time on each tick and is cleared by stopTimer.
     */
    private TextView progressStatus = null;
    /**
     * Shows the processing message after ActionCompleted and is cleared when a new countdown
     * starts.
     */
    private TextView actionCompletedStatus = null;
    private TextView tvDeviceTitle = null;
    private TextView tvDeviceArea = null;

    // Timer for the gateway response timeout after the action completed
    private Timer refreshTimer;
    private TimerTask refreshTimerTask;
    /**
     * Set to false when the timeout is scheduled, and to true by cancelTimer or by the task after
     * it reports. The task checks it on the UI thread before acting.
     */
    private boolean notificationTimeoutTimerCancelled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This must run before bindAttributes, because bindAttributes reads deviceType and the
        // callback it installs uses deviceUpdate.
        getDeviceType();

        view = inflater.inflate(R.layout.fragment_add_ir, container, false);

        // Binds all the required components
        bindAttributes(view);
        // Runs after binding because it reads btnAddDevice's text. The request starts at once only
        // if the layout's initial label is the add or search string.
        execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the timeout, stops the countdown and removes the observer, so no later status or
        // tick touches views that are being released.
        cleanFragment();
        super.onDestroyView();
    }

    // Executes the flow based on the button state
    public void execute() {

        // Start path. The search label is also set by the timeout task, so a retry after a gateway
        // timeout comes back through here.
        if (btnAddDevice.getText().toString().equals(getResources().getString(R.string.action_add_device)) || btnAddDevice.getText().toString().equals(getResources().getString(R.string.search_device))) {
            // The blocking progress stays until the Acknowledgement, Error or Abort branch of
            // update hides it.
            showProgress();
            // Controller
            ((BaseActivity) mContext).disableButton(btnAddDevice);
            ((BaseActivity) getActivity()).gatewayInInclusionMode = true;
            (AddDeviceController.getInstance(mContext, getCallback())).request();
            // Keeps the instructions visible while waiting. The progress panel appears only once
            // the gateway acknowledges.
            progressLayout.setVisibility(View.GONE);
            illustrationLayout.setVisibility(View.VISIBLE);
        } else if (btnAddDevice.getText().toString().equals(getResources().getString(R.string.action_stop_search))) {
            showProgress();
            (AddDeviceController.getInstance(mContext, getCallback())).abortRequest(OperationType.AddDevice.getValue());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, which unregisters this fragment from countdown ticks.
        CustomCountDownTimer.registerListener(this);
    }

    @Override
    public void onPause() {
        CustomCountDownTimer.unregisterListener();
        super.onPause();
    }

    /**
     * count is the search time parsed in the Acknowledgement branch. Registering afterwards makes
     * this fragment the listener for onTickUpdate and onTickFinished.
     */
    private void startTimer(int count) {
        actionCompletedStatus.setText("");
        CustomCountDownTimer.startTimer(count);
        CustomCountDownTimer.registerListener(this);
    }

    /**
     * Called on every teardown path (updateUiOnError, ActionCompleted, Success, Abort,
     * cleanFragment and the timeout task), so the countdown label is cleared on each.
     */
    private void stopTimer() {
        progressStatus.setText("");
        CustomCountDownTimer.stopTimer();
        CustomCountDownTimer.unregisterListener();
    }

    public void onTickUpdate(String rem_time) {
        // rem_time is inserted into the title_search_progress_text template.
        progressStatus.setText(String.format(getString(R.string.title_search_progress_text), rem_time));
    }

    /**
     * The search time ran out without a result. This does the same teardown as the Error branch,
     * shows ERROR_19_9, and reports CallStatus.Error once the user dismisses it.
     */
    public void onTickFinished() {
        progressStatus.setText("");
        hideProgress();
        (AddDeviceController.getInstance(mContext, getCallback())).unSubscribe();
        cancelTimer();
        updateUiOnError();
        deviceUpdate.deleteObserver(this);
        showInfoAlert(getString(R.string.ERROR_19_9), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onSuccess(CallStatus.Error);
            }
        });

    }

    // This is the update Method of the Observer pattern implementation
    public void update(Observable observable, Object data) {

        // The cast holds because this fragment registers itself only on the AddDeviceViewModel
        // held in deviceUpdate.
        deviceUpdate = (AddDeviceViewModel) observable;
        // Every branch except Success posts its work through runOnUiThread because it touches
        // views. Success posts only stopTimer and calls the listener on the notifying thread.
        switch (deviceUpdate.status) {

            // The gateway accepted the search: the button becomes stop-search and is re-enabled,
            // and the countdown starts.
            case Acknowledgement:
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        progressLayout.setVisibility(View.VISIBLE);
                        btnAddDevice.setText(getResources().getString(R.string.action_stop_search));
                        ((BaseActivity) mContext).enableButton(btnAddDevice);
                        // Cancel the previous timer
                        cancelTimer();
                        // The data is parsed as a double and then truncated, so "60.0" gives 60
                        // and "90.5" gives 90.
                        int search_time = (int) Double.parseDouble(deviceUpdate.getData().toString());
                        // The countdown starts only while the fragment is attached, because
                        // onTickUpdate resolves string resources.
                        if (isAdded()) {
                            startTimer(search_time);
                        }
                    }
                });
                break;
            case Success:
                // This runs before leaving inclusion mode, so a timeout already scheduled after
                // ActionCompleted finds the flag set and does nothing.
                cancelTimer();
                ((BaseActivity) getActivity()).gatewayInInclusionMode = false;

                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        stopTimer();
                    }
                });
                (AddDeviceController.getInstance(mContext, getCallback())).unSubscribe();
                // The raw Success status is reported to the host. The observer is removed
                // afterwards, so later notifications from the view model no longer reach this
                // fragment.
                mListener.onSuccess(deviceUpdate.status);
                deviceUpdate.deleteObserver(this);
                break;
            // Returns to the idle layout and shows the message carried in the view model's data.
            case Error:
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        (AddDeviceController.getInstance(mContext, getCallback())).unSubscribe();
                        // Cancel timer on error
                        cancelTimer();
                        updateUiOnError();
                        deviceUpdate.deleteObserver(AddPhysicalDeviceFragment.this);
                        showInfoAlert(deviceUpdate.getData().toString()
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // If the message is the WRONG_PIPE_SENSOR_COUNT text,
                                        // dismissing quits the whole installation through the
                                        // activity's callback instead of reporting an error.
                                        if (deviceUpdate.getData().toString().equals(getString(R.string.WRONG_PIPE_SENSOR_COUNT))) {

                                            activity.quitInstallation(activity.getiCallback());
                                        } else
                                            mListener.onSuccess(CallStatus.Error);
                                    }
                                });
                    }
                });
                break;
            // The gateway finished the device action and a final Success or Error is now expected.
            // The countdown is replaced by a processing message and the one-minute timeout.
            case ActionCompleted:
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        stopTimer();
                        ((BaseActivity) mContext).disableButton(btnAddDevice);
                        actionCompletedStatus.setText(getString(R.string.add_device_processing));
                        scheduleTimer();
                    }
                });
                break;
            // Answer to stop-search. Inclusion mode, the timeout and the subscription are always
            // cleared, but the layout changes, observer removal and alert happen only while the
            // fragment is attached.
            case Abort:
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        updateUiOnError();
                        ((BaseActivity) mContext).gatewayInInclusionMode = false;
                        cancelTimer();
                        (AddDeviceController.getInstance(mContext, getCallback())).unSubscribe();
                        if (isAdded()) {
                            stopTimer();
                            progressLayout.setVisibility(View.GONE);
                            illustrationLayout.setVisibility(View.VISIBLE);
                            deviceUpdate.deleteObserver(AddPhysicalDeviceFragment.this);
                            showInfoAlert(deviceUpdate.getData().toString(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mListener.onSuccess(CallStatus.Error);
                                }
                            });
                        }
                    }
                });
                break;

            // The device is left pending. It is reported through onFailure with
            // REMOVE_DEVICE_SUCCESS_CODE and the device type's value as text, not through
            // onSuccess.
            case Pending:
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        cancelTimer();
                        (AddDeviceController.getInstance(mContext, getCallback())).unSubscribe();
                        updateUiOnError();
                        deviceUpdate.deleteObserver(AddPhysicalDeviceFragment.this);
                        showInfoAlert(deviceUpdate.getData().toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mListener.onFailure(Constants.REMOVE_DEVICE_SUCCESS_CODE, deviceType.getValue().toString());
                            }
                        });

                    }
                });
                break;

            // The abort was refused. The observer, countdown and stop-search label are kept, so
            // the search goes on and the user can press stop again.
            case AbortFailed:
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        showInfoAlert(deviceUpdate.getData().toString(), null);
                    }
                });
                break;
        }
    }

    /**
     * Invoked from onDestroyView. cancelTimer sets the flag first, so a timeout runnable that is
     * still queued does nothing.
     */
    private void cleanFragment() {
        progressStatus.setText("");
        cancelTimer();
        stopTimer();
        actionCompletedStatus.setText("");
        deviceUpdate.deleteObserver(this);
    }

    private void bindAttributes(View view) {

        // Replaces the activity's callback. When it succeeds, every observer of deviceUpdate is
        // removed, so no further status reaches this fragment. The Error branch passes this
        // callback to quitInstallation.
        activity.setiCallback(new ICallback() {
            @Override
            public void onSuccess(long nodeId, Object data) {
                if (deviceUpdate.countObservers() > 0)
                    deviceUpdate.deleteObservers();
            }

            @Override
            public void onFailure(long nodeId, int requestCode, String response, JSONObject container) {

            }
        });

        illustrationLayout = view.findViewById(R.id.instructions_add_device);
        this.imIllustration = (ImageView) illustrationLayout.findViewById(R.id.illustration);
        progressLayout = view.findViewById(R.id.progress_add_device);

        progressStatus = (TextView) progressLayout.findViewById(R.id.tv_progress_status);
        this.actionCompletedStatus = (TextView) progressLayout.findViewById(R.id.tv_action_completed);
        this.actionCompletedStatus.setTypeface(getBBApplication().getRobotoMedium());

        progressStatus.setTypeface(getBBApplication().getRobotoMedium());
        // if this fragment is from expansion creation, don't show the sequence.
        int deviceSequence = 0;
        // deviceSequence stays 0 for expansion devices, and 0 makes the title leave out the
        // number.
        if (!((BaseActivity) mContext).isExpansionIncluded) {
            deviceSequence = (AddDeviceController.getInstance(mContext, getCallback())).getDeviceSequence();
        }
        this.tvDeviceTitle = (TextView) view.findViewById(R.id.tv_physical_device);
        // For example, title text, device name and sequence 2 give "<title> <name> 2". With
        // sequence 0 the trailing number is dropped.
        this.tvDeviceTitle.setText(mContext.getString(R.string.AddPhysicalDeviceFragment_Device_Title) + " " + DeviceMst.getDeviceName(mContext)
                + (deviceSequence > 0 ? " " + deviceSequence : ""));

        ((TextView) view.findViewById(R.id.tv_more_info)).setTypeface(getBBApplication().getRobotoMedium());
        view.findViewById(R.id.tv_more_info).setOnClickListener(this);
        view.findViewById(R.id.tv_more_info).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.tv_device_instruction)).setTypeface(getBBApplication().getRobotoMedium());
        // Set-point devices get the thermostat illustration only when ActionContext holds "name".
        // If no branch matches, the layout's default instruction and image stay.
        if ((this.deviceType == DeviceType.SetPointDevice || this.deviceType == DeviceType.SetPointDevice_S0) && ActionContext.contains("name", mContext)) {
            this.imIllustration.setImageResource(R.drawable.add_thermostat);
            ((TextView) view.findViewById(R.id.tv_device_instruction)).setText(getString(R.string.add_spd_instruction));

        } else if ((this.deviceType == DeviceType.IntelligentRelay || this.deviceType == DeviceType.IntelligentRelay_S0)) {
            this.imIllustration.setImageResource(R.drawable.add_receiver);
            // The instruction is built as HTML with an inline img tag naming receiver_wifi_icon,
            // and ResourceImageGetter is handed the job of producing that icon for the span.
            Spanned first_span = Html.fromHtml(getString(R.string.add_ir_instruction, "<img src='" + getString(R.string.receiver_wifi_icon) + "' />"), new ResourceImageGetter(getActivity()), null);
            ((TextView) view.findViewById(R.id.tv_device_instruction)).setText(first_span);

        } else if ((this.deviceType == DeviceType.SmartPlug301 || this.deviceType == DeviceType.SmartPlug302)) {
            ((TextView) view.findViewById(R.id.tv_device_instruction)).setText(getString(R.string.add_repeater_instruction, DeviceMst.getDeviceName(mContext)));
            // The remaining device types show text only, with the illustration hidden.
            this.imIllustration.setVisibility(View.GONE);

        } else if ((this.deviceType == DeviceType.TemperatureAndHumiditySensor)) {
            ((TextView) view.findViewById(R.id.tv_device_instruction)).setText(getString(R.string.add_sensor_instruction));
            this.imIllustration.setVisibility(View.GONE);
        } else if ((this.deviceType == DeviceType.COSensor || this.deviceType == DeviceType.SmokeSensor)) {
            ((TextView) view.findViewById(R.id.tv_device_instruction)).setText(getString(R.string.add_co_instruction));
            this.imIllustration.setVisibility(View.GONE);
        } else if ((this.deviceType == DeviceType.DoorWindowSensor)) {
            ((TextView) view.findViewById(R.id.tv_device_instruction)).setText(getString(R.string.add_door_instruction));
            this.imIllustration.setVisibility(View.GONE);
        } else if ((this.deviceType == DeviceType.MotionSensor)) {
            ((TextView) view.findViewById(R.id.tv_device_instruction)).setText(getString(R.string.add_motion_instruction));
            this.imIllustration.setVisibility(View.GONE);
        } else if ((this.deviceType == DeviceType.FloodSensor)) {
            ((TextView) view.findViewById(R.id.tv_device_instruction)).setText(getString(R.string.add_flood_instruction));
            this.imIllustration.setVisibility(View.GONE);
        }

        // Bound last. execute, called after bindAttributes, depends on this reference.
        btnAddDevice = (TextView) view.findViewById(R.id.btn_device);
        btnAddDevice.setTypeface(getBBApplication().getRobotoBold());
        btnAddDevice.setOnClickListener(this);

        hideSoftKeypad();
    }

    /**
     * Takes the type from the expansion-pack context (typeId), and stores that device's parameter
     * details in ActionContext under physicalDeviceUId. Otherwise it takes the type from
     * AddDeviceController after loading its action input details.
     */
    private void getDeviceType() {
        if (((BaseActivity) mContext).isExpansionIncluded) {
            // if extension
            deviceType = DeviceType.getDeviceTypeFromInt((Integer) (new ExpansionPackController(mContext, getCallback())).getKeyInContext("typeId"));
            ActionContext.putValue("deviceParameterDetails",
                    DeviceMst.getDeviceParameterDetails((Integer) (new ExpansionPackController(mContext, getCallback())).getKeyInContext("physicalDeviceUId")), mContext);
        } else {
            // if normal device
            AddDeviceController.getInstance(mContext, getCallback()).getActionInputDetails();
            deviceType = DeviceType.getDeviceTypeFromInt((AddDeviceController.getInstance(mContext, getCallback())).getDeviceType());
        }

        deviceUpdate = (AddDeviceController.getInstance(mContext, getCallback())).getAddDeviceViewModel();
        // deleteObservers removes every observer, not only this one, so this fragment becomes the
        // only subscriber.
        if (deviceUpdate.countObservers() > 0)
            deviceUpdate.deleteObservers();
        deviceUpdate.addObserver(this);
    }

    @Override
    public void onClick(View v) {

        // Terminal branches of update remove this observer, so it is re-added before each new run
        // or its statuses would go unseen.
        if (v.getId() == R.id.btn_device) {
            if (deviceUpdate.countObservers() > 0)
                deviceUpdate.deleteObservers();
            deviceUpdate.addObserver(this);
            execute();
        } else if (v.getId() == R.id.tv_more_info) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("isRequiredTheme", false);
                intent.putExtra("TITLE", getString(R.string.more_info));

                intent.putExtra("WEB_VIEW_DATA_TYPE", WebViewDataType.htmlText);
                // Intelligent-relay types open the receiver help page, and all other types open
                // the thermostat page.
                intent.putExtra("WEB_VIEW_URL", (this.deviceType == DeviceType.IntelligentRelay || this.deviceType == DeviceType.IntelligentRelay_S0) ? "file:///android_asset/html/More info Reciever.html" : "file:///android_asset/html/More info Thermostat.html");
                startActivity(intent);
            }
        }
    }

    /**
     * Returns to the idle layout. Button text and enabled state are left for the caller to handle.
     */
    private void updateUiOnError() {
        stopTimer();
        progressLayout.setVisibility(View.GONE);
        illustrationLayout.setVisibility(View.VISIBLE);
    }

    // Resets the UI and reports an error if the gateway does not respond within a minute
    private void scheduleTimer() {
        // Cleared so the new task acts unless a result arrives first and calls cancelTimer.
        notificationTimeoutTimerCancelled = false;
        // A new Timer is created each time because a cancelled java.util.Timer rejects new tasks
        // with IllegalStateException.
        refreshTimer = new Timer();
        refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        // Skipped entirely when detached, since the body resolves resources and
                        // touches views.
                        if (isAdded()) {
                            if (notificationTimeoutTimerCancelled) {
                                // if were are here then the completion notification has arrived and was displayed
                            } else {
                                stopTimer();
                                progressLayout.setVisibility(View.GONE);
                                illustrationLayout.setVisibility(View.VISIBLE);
                                // The search label sends the next button press down execute's
                                // start path.
                                btnAddDevice.setText(getResources().getString(R.string.search_device));
                                ((BaseActivity) mContext).enableButton(btnAddDevice);
                                deviceUpdate.deleteObserver(AddPhysicalDeviceFragment.this);
                                showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                                notificationTimeoutTimerCancelled = true;
                                // Reported right after the alert is shown, without waiting for it
                                // to be dismissed as the other error paths do.
                                mListener.onSuccess(CallStatus.Error);
                            }
                        }
                    }
                });
            }
        };

        try {
            // One minute, that is 60000 ms, after ActionCompleted.
            refreshTimer.schedule(refreshTimerTask, TimeUnit.MINUTES.toMillis(1L));
        } catch (IllegalStateException e) {
            BBLogger.debug(LOG_TAG, "Error in scheduling refresh timer");
        }
    }

    /**
     * The flag covers a task that has already posted its runnable to the UI thread, which
     * TimerTask.cancel cannot recall. The null checks cover calls made before the first
     * ActionCompleted.
     */
    private void cancelTimer() {
        notificationTimeoutTimerCancelled = true;
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

}
