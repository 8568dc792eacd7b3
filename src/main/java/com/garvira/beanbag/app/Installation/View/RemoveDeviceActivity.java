/*
 * Activity that runs a device removal through AddDeviceController and shows its progress. onCreate
 * requires an int deviceType extra. bindData then sets up the views, picks instructions by type
 * and takes the shared AddDeviceViewModel from the controller. It clears that model's old
 * observers and calls execute, which registers this activity and asks the controller to remove the
 * device. Status changes arrive in update: Acknowledgement starts a countdown; Abort and Error
 * stop it, unsubscribe and, once their alert is acknowledged, return RESULT_CANCELED; AbortFailed
 * only shows an alert; and Success opens RemoveDeviceSuccessActivity. Tapping the button or
 * letting the countdown run out sends an abort request, and any return from the success screen
 * ends this activity with RESULT_OK.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.ResourceImageGetter;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.CustomCountDownTimer;
import com.garvira.beanbag.app.Core.View.OnTickUpdateListener;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.OperationType;
import com.garvira.beanbag.app.Installation.Controller.AddDeviceController;
import com.garvira.beanbag.app.Installation.ViewModel.AddDeviceViewModel;

import java.util.Observable;
import java.util.Observer;

public class RemoveDeviceActivity extends BaseActivity implements Observer, View.OnClickListener, OnTickUpdateListener {

    /**
     * Obtained from the controller singleton in bindData; update reassigns it to whichever
     * Observable notified.
     */
    private AddDeviceViewModel deviceUpdate;

    private TextView btnRemoveDevice = null;
    private TextView progressStatus = null;
    private TextView actionCompletedStatus = null;

    private ImageView imIllustration;

    /**
     * Abort and Error hide the progress layout and show the illustration, returning the screen to
     * its pre-search look.
     */
    private View progressLayout;
    private View illustrationLayout;

    private Bundle extras;
    private DeviceType deviceType;
    private static final String STATE_INTENT_EXTRAS = "extras";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_devices);
        backPressAllowed = false;

        // If the launch intent has no extras, the saved state bundle is tried before giving up.
        extras = getIntent().getExtras();

        if (extras == null)
            if (savedInstanceState != null)
                extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);

        if ((extras == null) || (!extras.containsKey("deviceType"))) {
            finish();
            return;
        }

        // Read as an int to match the getValue int sent by ReadyToRemoveDeviceActivity; a value
        // stored under another type would make getInt return 0.
        deviceType = DeviceType.getDeviceTypeFromInt(extras.getInt("deviceType"));

        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        setProgressBar(50);

        TextView install = (TextView) findViewById(R.id.tv_install);
        install.setTextColor(getResources().getColor(R.color.colorPrimary));

        bindData();
    }

    private void bindData() {
        illustrationLayout = findViewById(R.id.instructions_remove_device);
        imIllustration = (ImageView) illustrationLayout.findViewById(R.id.illustration);

        progressLayout = findViewById(R.id.progress_add_device);
        progressStatus = (TextView) progressLayout.findViewById(R.id.tv_progress_status);
        actionCompletedStatus = (TextView) progressLayout.findViewById(R.id.tv_action_completed);
        actionCompletedStatus.setTypeface(getBBApplication().getRobotoMedium());
        progressStatus.setTypeface(getBBApplication().getRobotoMedium());

        btnRemoveDevice = (TextView) findViewById(R.id.btn_device);
        btnRemoveDevice.setTypeface(getBBApplication().getRobotoBold());
        btnRemoveDevice.setOnClickListener(this);

        TextView physicalDevice = (TextView) findViewById(R.id.tv_physical_device);
        physicalDevice.setTypeface(getBBApplication().getRobotoMedium());

        TextView deviceInstruction = (TextView) findViewById(R.id.tv_device_instruction);
        deviceInstruction.setTypeface(getBBApplication().getRobotoMedium());

        switch (deviceType) {
            case IntelligentRelay:
            case IntelligentRelay_S0:
            {
                imIllustration.setImageResource(R.drawable.add_receiver);
                physicalDevice.setText(getString(R.string.receiver_remove_info));
                // Builds an img tag whose src is the receiver_wifi_icon string; the tag fills the
                // add_ir_instruction placeholder, and ResourceImageGetter supplies the image when
                // Html.fromHtml renders it.
                String wifiImage = "<img src='" + String.valueOf(getString(R.string.receiver_wifi_icon)) + "' />";
                deviceInstruction.setText(Html.fromHtml(getString(R.string.add_ir_instruction, wifiImage), new ResourceImageGetter(getApplicationContext()), null));
                break;
            }
            case SetPointDevice:
            case SetPointDevice_S0:
            {
                imIllustration.setImageResource(R.drawable.activate_learn_mode_thermostat);
                physicalDevice.setText(getString(R.string.spd_remove_info));
                deviceInstruction.setText(getString(R.string.add_spd_instruction));
                break;
            }
            default:
                break;
        }

        deviceUpdate = AddDeviceController.getInstance(RemoveDeviceActivity.this, getCallback()).getAddDeviceViewModel();

        // The view model is shared, so observers left from an earlier run are removed first;
        // deleteObservers removes every registered observer.
        if (deviceUpdate.countObservers() > 0)
            deviceUpdate.deleteObservers();

        // Removal starts as soon as the screen is bound, without waiting for a tap.
        execute();
    }

    /**
     * Clears the completed-status text, starts the countdown for the given seconds and registers
     * this activity for onTickUpdate and onTickFinished.
     */
    private void startTimer(int seconds) {
        actionCompletedStatus.setText("");
        CustomCountDownTimer.startTimer(seconds);
        CustomCountDownTimer.registerListener(RemoveDeviceActivity.this);
    }

    /**
     * Unregistering after stopping means no further ticks or an expiry abort reach this activity
     * once the flow has ended.
     */
    private void stopTimer() {
        progressStatus.setText("");
        CustomCountDownTimer.stopTimer();
        CustomCountDownTimer.unregisterListener();
    }

    @Override
    public void update(Observable o, Object arg) {

        // Each case posts its view work through runOnUiThread, since the notification arrives on
        // whatever thread the view model notifies from.
        deviceUpdate = (AddDeviceViewModel) o;

        switch (deviceUpdate.status) {
            case Acknowledgement: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The acknowledgement data is numeric text truncated to whole seconds:
                        // "60.0" gives 60 and "59.9" gives 59.
                        int seconds = (int) Double.parseDouble(deviceUpdate.getData().toString());
                        startTimer(seconds);
                    }
                });
                break;
            }
            case Abort: {
                // The exclusion flag is cleared on the notifying thread, before the UI runnable
                // runs.
                isGatewayInExclusionMode = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        stopTimer();
                        AddDeviceController.getInstance(RemoveDeviceActivity.this, getCallback()).unSubscribe();
                        deviceUpdate.deleteObserver(RemoveDeviceActivity.this);
                        progressLayout.setVisibility(View.GONE);
                        illustrationLayout.setVisibility(View.VISIBLE);
                        enableButton(btnRemoveDevice);
                        // The alert shows the view model's message; its button returns
                        // RESULT_CANCELED, which ReadyToRemoveDeviceActivity does not forward.
                        showInfoAlert(deviceUpdate.getData().toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                    }
                });
                break;
            }
            // Timer, subscription and observer are left in place, so the search goes on and
            // another abort can be sent.
            case AbortFailed: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        showInfoAlert(deviceUpdate.getData().toString(), null);
                    }
                });
                break;
            }

            // Same clean-up as Abort, except that progress is not hidden here and
            // isGatewayInExclusionMode is not cleared.
            case Error: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopTimer();
                        AddDeviceController.getInstance(RemoveDeviceActivity.this, getCallback()).unSubscribe();
                        deviceUpdate.deleteObserver(RemoveDeviceActivity.this);
                        progressLayout.setVisibility(View.GONE);
                        illustrationLayout.setVisibility(View.VISIBLE);
                        enableButton(btnRemoveDevice);

                        showInfoAlert(deviceUpdate.getData().toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                    }
                });

                break;
            }
            case Success: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopTimer();
                        AddDeviceController.getInstance(RemoveDeviceActivity.this, getCallback()).unSubscribe();
                        deviceUpdate.deleteObserver(RemoveDeviceActivity.this);

                        // On Success the data is the removed device's serial number, passed on as
                        // SN; the result comes back through onActivityResult.
                        Intent removeDeviceSuccessIntent = new Intent(RemoveDeviceActivity.this, RemoveDeviceSuccessActivity.class);
                        removeDeviceSuccessIntent.putExtra("deviceType", deviceType.getValue());
                        removeDeviceSuccessIntent.putExtra("SN", deviceUpdate.getData().toString());
                        startActivityForResult(removeDeviceSuccessIntent, 2);
                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    private void execute() {

        deviceUpdate.addObserver(this);

        // The button label selects the action: the remove or search label starts removal and
        // switches the label to stop search, while the stop-search label sends an abort instead.
        if (btnRemoveDevice.getText().toString().equals(getResources().getString(R.string.action_remove_device)) ||
                btnRemoveDevice.getText().toString().equals(getResources().getString(R.string.search_device))) {
            btnRemoveDevice.setText(getResources().getString(R.string.action_stop_search));
            // Set when removal starts and cleared only in the Abort case.
            isGatewayInExclusionMode = true;
            AddDeviceController.getInstance(this, getCallback()).removeDevice();
            progressLayout.setVisibility(View.VISIBLE);
            illustrationLayout.setVisibility(View.VISIBLE);
        }
        else if (btnRemoveDevice.getText().toString().equals(getResources().getString(R.string.action_stop_search))) {
            showProgress();
            AddDeviceController.getInstance(this, getCallback()).abortRequest(OperationType.RemoveDevice.getValue());
        }
    }

    @Override
    public void onClick(View v) {
        showProgress();
        // Any tap aborts, whatever the current label, using the application context for the
        // controller.
        AddDeviceController.getInstance(this.getApplicationContext(), getCallback()).abortRequest(OperationType.RemoveDevice.getValue());
    }

    @Override
    public void onTickUpdate(String remaining) {
        // title_search_progress_text receives the remaining-time string supplied by the countdown.
        progressStatus.setText(String.format(getString(R.string.title_search_progress_text), remaining));
    }

    @Override
    public void onTickFinished() {
        // Countdown expired: abort the pending remove request
        progressStatus.setText("");
        // Abort and AbortFailed both call hideProgress, so this progress stays up until the view
        // model answers.
        showProgress();
        AddDeviceController.getInstance(this, getCallback()).abortRequest(OperationType.RemoveDevice.getValue());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the success screen, whatever its codes, ends here with RESULT_OK and the
        // marker extra that ReadyToRemoveDeviceActivity forwards.
        Intent intent = new Intent();
        intent.putExtra("REMOVE_DEVICE_SUCCESS", "REMOVE_DEVICE_SUCCESS");
        setResult(RESULT_OK, intent);
        finish();
    }
}
