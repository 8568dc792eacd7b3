/*
 * Runs the screen that replaces one known device with a new one. It reads the device from intent
 * extras, shows instructions for its type, and asks ReplaceDeviceController to start or abort the
 * replacement. Results come back through the Observer callback, and its CallStatus picks the next
 * UI state: Acknowledgement starts a countdown through CustomCountDownTimer, ActionCompleted swaps
 * that countdown for a two-minute watchdog Timer, and Success, Pending, Error or Abort end the
 * attempt. The button's text doubles as state, because clicks compare it with the search and
 * stop-search strings to decide between starting and aborting. The observer is added just before
 * each request and removed whenever an attempt ends.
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
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.WebViewDataType;
import com.garvira.beanbag.app.Core.Helper.ResourceImageGetter;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.CustomCountDownTimer;
import com.garvira.beanbag.app.Core.View.OnTickUpdateListener;
import com.garvira.beanbag.app.Core.View.WebViewActivity;
import com.garvira.beanbag.app.Gateway.Controller.ReplaceDeviceController;
import com.garvira.beanbag.app.Gateway.ViewModel.RemoveDeviceViewModel;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.SecurityLevel;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes the controller's view model, receives countdown ticks and handles clicks on the
 * more-info link and the main button, so all three event sources land on this one object and share
 * its fields.
 */
public class ReplaceDeviceActivity extends BaseActivity implements Observer, OnTickUpdateListener, View.OnClickListener {

    private static final String LOG_TAG = ReplaceDeviceActivity.class.getSimpleName();

    /**
     * Container for the countdown line and the processing line; it stays hidden until a request
     * starts or an acknowledgement arrives.
     */
    private View progressLayout;
    private TextView progressStatus;
    private TextView actionCompletedStatus;
    private View illustrationLayout;
    private ImageView ivIllustration;
    /**
     * Header text. It is rewritten at start, on acknowledgement and on retry, using whichever of
     * the device name and serial number are non-empty.
     */
    private TextView tv_physical_device;
    private TextView tvMoreInfo;
    private TextView tvDeviceInstruction;
    /**
     * Its current text, not a flag, tells onClick whether a click starts a search or stops one, so
     * every text change here also changes what the next click does.
     */
    private TextView btnResetDevice;

    /**
     * Taken from the "PDI" extra. A value of 0 or less makes onCreate show an error alert that
     * closes the screen.
     */
    private int deviceId = 0;
    /**
     * Used only to build a fallback DeviceDetail when Devices has no entry for deviceId.
     */
    private int deviceUId = 0;
    /**
     * Starts from the "DeviceName" extra. The smart-plug branch in onClick can overwrite it.
     */
    private String deviceName = "";
    private String deviceSerialNo = "";
    /**
     * Serial number reported by a Progress update. replaceDevice clears it, and
     * goToSuccessActivity prefers it when an installation is in progress.
     */
    private String newDeviceSerialNo = "";
    private DeviceDetail deviceDetail = null;
    /**
     * Asset page opened by the more-info link. setIllustrationUI sets it per device type, and its
     * default branch leaves the previous value.
     */
    private String moreInfoUrl = "";

    private ReplaceDeviceController replaceDeviceController;
    /**
     * True from replaceDevice until success or reset. While it is true, back and Up navigation are
     * ignored.
     */
    private boolean resetInProgress = false;
    private boolean buttonOnNewDevicePressed = false;
    /**
     * Forwarded to the controller and the success screen. It also decides where
     * goToSuccessActivity takes the new serial number from.
     */
    private boolean installation_in_progress = false;
    /**
     * Guards the watchdog's UI action. cancelTimer sets it, so a timeout that was already posted
     * to the UI thread does nothing.
     */
    private boolean notificationTimeoutTimerCancelled = false;

    /**
     * Watchdog started after ActionCompleted. A fresh Timer is created on each schedule.
     */
    private Timer refreshTimer;
    private TimerTask refreshTimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isRequiredTheme = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_device);
        setupActionBar();
        tv_physical_device = (TextView) findViewById(R.id.tv_physical_device);
        tv_physical_device.setTypeface(getBBApplication().getRobotoMedium());


        progressLayout = findViewById(R.id.progress_add_device);
        // Hidden until a request is sent. Acknowledgement or replaceDevice makes it visible.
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
        tvDeviceInstruction = (TextView) illustrationLayout.findViewById(R.id.tv_device_instruction);
        tvDeviceInstruction.setTypeface(getBBApplication().getRobotoMedium());

        btnResetDevice = (TextView) findViewById(R.id.btn_device);
        btnResetDevice.setTypeface(getBBApplication().getRobotoBold());
        btnResetDevice.setOnClickListener(this);

        // Every extra is optional. A missing key keeps the field's default of 0, empty string or
        // false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("PDI")) {
                deviceId = bundle.getInt("PDI");
            }

            if (bundle.containsKey("physicalDeviceUId")) {
                deviceUId = bundle.getInt("physicalDeviceUId");
            }

            if (bundle.containsKey("DeviceName")) {
                deviceName = bundle.getString("DeviceName");
            }

            if (bundle.containsKey("SN")) {
                deviceSerialNo = bundle.getString("SN");
            }

            if (bundle.containsKey("installation_in_progress")) {
                installation_in_progress = bundle.getBoolean("installation_in_progress", false);
            }
        }

        // Created before the device check so the controller exists even for the invalid-device
        // path.
        replaceDeviceController = new ReplaceDeviceController(this, getCallback());
        // Without a positive id there is nothing to replace. The alert's button calls finish, so
        // the screen closes after the message.
        if (deviceId > 0) {
            deviceDetail = Devices.getDevice(deviceId);
            // Devices may not know the id yet. When the "physicalDeviceUId" extra is positive, a
            // DeviceDetail is built from the extras with an empty extra string and an empty list.
            if (deviceDetail == null && deviceUId > 0) {
                deviceDetail = new DeviceDetail(deviceId, deviceUId, deviceName, deviceSerialNo, "", new ArrayList<>());
            }

            if (deviceDetail != null) {
                // Picks the header from the name and serial number. If both are empty, the generic
                // text is used; if only the serial is set, the serial-only text is used; if both
                // are set, the text shows both. A name with an empty serial matches no branch, so
                // the layout's text stays.
                if (TextUtils.isEmpty(deviceDetail.getName()) && TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
                    tv_physical_device.setText(R.string.replace_device_start_generic);
                } else if (TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
                    tv_physical_device.setText(getString(R.string.replace_device_start_only_sno, deviceDetail.getSerialNumber()));
                } else if (!TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
                    tv_physical_device.setText(getString(R.string.replace_device_start, deviceDetail.getName(), deviceDetail.getSerialNumber()));
                }

                // Shows the "ready to replace" picture and instruction for the device's type
                // before any request is made.
                setIllustrationUI(deviceDetail.getUId());
            } else {
                // With no device details there is no type to illustrate, so the whole instruction
                // block is hidden.
                illustrationLayout.setVisibility(View.GONE);
            }
        } else {
            showInfoAlert(R.string.error_invalid_device, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        hideSoftKeypad();
    }

    @Override
    public void onResume() {
        isRequiredTheme = false;
        super.onResume();
        // Registers again on each resume because onPause removes the listener. A countdown that
        // kept running while paused then reaches this screen again.
        CustomCountDownTimer.registerListener(ReplaceDeviceActivity.this);
    }

    @Override
    public void onPause() {
        CustomCountDownTimer.unregisterListener();
        super.onPause();
    }

    /**
     * Clears the "processing" line left from an earlier ActionCompleted. It then starts the
     * countdown with the given seconds and attaches this screen to receive ticks.
     */
    private void startTimer(int seconds) {
        actionCompletedStatus.setText("");
        CustomCountDownTimer.startTimer(seconds);
        CustomCountDownTimer.registerListener(this);
    }

    /**
     * Clears the countdown text, stops the countdown and detaches the listener. resetUIForRetry
     * and goToSuccessActivity call it, as well as ActionCompleted.
     */
    private void stopTimer() {
        progressStatus.setText("");
        CustomCountDownTimer.stopTimer();
        CustomCountDownTimer.unregisterListener();
    }

    @Override
    public void onTickUpdate(String strInterval) {
        // strInterval is inserted as the single argument of the progress format string.
        progressStatus.setText(String.format(getString(R.string.title_search_progress_text), strInterval));
    }

    @Override
    public void onTickFinished() {
        progressStatus.setText("");
        hideProgress();               //This will hide the progress animation
        cancelTimer();
        deleteObserver();
        resetUIForRetry();

        showInfoAlert(R.string.ERROR_19_9, null);
    }

    /**
     * Only a RemoveDeviceViewModel supplies a status. Any other observable, or a null status,
     * returns at once. Every UI change is posted with runOnUiThread because this callback is not
     * tied to the UI thread. The Progress case parses JSON on the calling thread and posts only
     * its error display.
     */
    public void update(Observable observable, final Object data) {
        CallStatus status = null;
        if (observable instanceof RemoveDeviceViewModel) {
            status = ((RemoveDeviceViewModel) observable).status;
        }

        if (status == null) {
            return;
        }

        switch (status) {
            case Acknowledgement:
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        cancelTimer();
                        // The view model's data holds the countdown length as a decimal string.
                        // Parsing as a double and casting truncates it, so "90.9" becomes 90
                        // seconds and "120" becomes 120.
                        String timeStr = ((RemoveDeviceViewModel) observable).getData().toString();

                        int actualTimeInSec = (int) Double.parseDouble(timeStr);
                        progressLayout.setVisibility(View.VISIBLE);
                        // Same name and serial choice as onCreate, but with the in-progress
                        // strings. The generic replace text is used when both values are empty or
                        // there is no DeviceDetail.
                        if (deviceDetail != null && (!TextUtils.isEmpty(deviceDetail.getName()) || !TextUtils.isEmpty(deviceDetail.getSerialNumber()))) {
                            if (TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
                                tv_physical_device.setText(getString(R.string.replace_device_progress_only_sno, deviceDetail.getSerialNumber()));
                            } else if (!TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
                                tv_physical_device.setText(getString(R.string.replace_device_progress, deviceDetail.getName(), deviceDetail.getSerialNumber()));
                            }
                        } else {
                            tv_physical_device.setText(R.string.replace_device);
                        }

                        // Switching to the stop-search text makes the next click call abortReplace
                        // instead of starting another search.
                        btnResetDevice.setText(getResources().getString(R.string.action_stop_search));
                        enableButton(btnResetDevice);
                        startTimer(actualTimeInSec);
                    }
                });
                break;

            case ActionCompleted:
                //The call has returned but the gateway is still processing, so keep the progress going until a timeout
                runOnUiThread(new Runnable() {
                    public void run() {
                        buttonOnNewDevicePressed = true;

                        hideProgress();               //This will hide the progress animation
                        // Cancels any earlier watchdog before scheduleTimer creates a new one, so
                        // only one timeout can be pending.
                        cancelTimer();

                        //This will make update timer to go away. Here, instead of showing zeros next same line will display "Processing..."
                        stopTimer();
                        // Disabled so the user cannot abort while the gateway is still working.
                        // resetUIForRetry enables it again.
                        disableButton(btnResetDevice);
                        actionCompletedStatus.setText(getString(R.string.add_device_processing));

                        //Schedule new timer
                        scheduleTimer();
                    }
                });
                break;

            case Abort:
                // A confirmed abort ends the attempt completely. The observer is removed and the
                // UI returns to the search state, and data carries the message shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();               //This will hide the progress animation
                        cancelTimer();
                        deleteObserver();
                        resetUIForRetry();
                        showInfoAlert(data.toString(), null);
                    }
                });
                break;

            case AbortFailed:
                // The abort was refused, so the attempt is still live. The observer, the countdown
                // and the stop button are left as they are, so the user can try to stop again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();               //This will hide the progress animation
                        showInfoAlert(data.toString(), null);
                    }
                });
                break;

            case Success:
                // Hands the status data to goToSuccessActivity, which can still turn this into an
                // error if the new device does not match.
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        cancelTimer();
                        goToSuccessActivity(data);
                    }
                });
                break;

            case Pending:
                // Pending passes true, so closing the alert finishes the screen. Error below
                // passes false, which leaves the screen ready for a retry.
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        cancelTimer();
                        showError(data.toString(), true);
                    }
                });
                break;

            case Error:
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        cancelTimer();
                        showError(data.toString(), false);
                    }
                });
                break;

            case Progress:
                // Reads the first object of the array. A missing key keeps its default: for
                // example, without "SL" the level stays SecurityLevel.NA and, against a device
                // whose stored level differs, counts as a mismatch.
                try {
                    final JSONArray array = new JSONArray(data.toString());
                    JSONObject json = array.getJSONObject(0);

                    int deviceId = 0;
                    int deviceTypeId = 0;
                    String deviceSerialNo = "";
                    int deviceSecurityLevel = SecurityLevel.NA.getValue();

                    if (json.has("PDI")) deviceId = json.getInt("PDI");
                    if (json.has("DUI")) deviceTypeId = json.getInt("DUI");
                    if (json.has("SN")) deviceSerialNo = json.getString("SN");
                    if (json.has("FV")) json.getString("FV");
                    if (json.has("SL")) deviceSecurityLevel = json.getInt("SL");

                    // Acts only when an id, a type id and a serial number are all present and the
                    // old device is known. The serial number is kept so goToSuccessActivity can
                    // report it.
                    if (deviceId > 0 && deviceTypeId > 0 && !TextUtils.isEmpty(deviceSerialNo) && deviceDetail != null) {
                        newDeviceSerialNo = deviceSerialNo;
                        int oldDeviceTypeId = deviceDetail.getUId();
                        int oldDeviceSecurityLevel = DeviceMst.deviceSecurityLevel(oldDeviceTypeId);
                        // The new device must match the old one in both type id and security level
                        // from DeviceMst. For example, an old type with level 1 against a reported
                        // level 0 is rejected.
                        if (oldDeviceTypeId != deviceTypeId || oldDeviceSecurityLevel != deviceSecurityLevel) {
                            //Wrong receiver is added for old device, cannot update to new device
                            final DeviceType aDeviceType = DeviceType.getDeviceTypeFromInt(oldDeviceTypeId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String errorMsg = "";
                                    // Only the set-point and intelligent-relay types, plain and
                                    // _S0, produce a message. For other types the message stays
                                    // empty, nothing is shown and the attempt continues.
                                    switch (aDeviceType) {
                                        case SetPointDevice:
                                        case SetPointDevice_S0:
                                            errorMsg = getString(R.string.WRONG_SECURITY_LEVEL_SPD);
                                            break;
                                        case IntelligentRelay:
                                        case IntelligentRelay_S0:
                                            errorMsg = getString(R.string.WRONG_SECURITY_LEVEL_RECEIVER);
                                            break;
                                        default:
                                            break;
                                    }

                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        hideProgress();
                                        cancelTimer();
                                        showError(errorMsg, true);
                                    }
                                }});
                        }
                    }

                } catch (Exception e)
                {e.printStackTrace();}
                break;

            default:
                break;
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.tv_more_info) {
            // Opens the page chosen by setIllustrationUI as HTML in WebViewActivity.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("TITLE", getString(R.string.more_info));
            intent.putExtra("isRequiredTheme", false);
            intent.putExtra("WEB_VIEW_DATA_TYPE", WebViewDataType.htmlText);
            intent.putExtra("WEB_VIEW_URL", moreInfoUrl);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_device) {
            if (deviceDetail != null) {
                // Search state: hides the more-info link and disables the button until the
                // controller answers. Then, per device type, it shows an "add" illustration and
                // instruction and sends the replace request.
                if (btnResetDevice.getText().toString().equals(getResources().getString(R.string.search_device))) {
                    tvMoreInfo.setVisibility(View.GONE);
                    disableButton(btnResetDevice);
                    int deviceUID = deviceDetail.getUId();
                    switch (DeviceType.getDeviceTypeFromInt(deviceUID)) {
                        case IntelligentRelay:
                        case IntelligentRelay_S0:
                            illustrationLayout.setVisibility(View.VISIBLE);
                            ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.add_receiver));
                            ivIllustration.setVisibility(View.VISIBLE);

                            // Html.fromHtml resolves the img tag through ResourceImageGetter, so
                            // the instruction shows an icon inline where the format argument sits.
                            Spanned spanned = Html.fromHtml(getString(R.string.add_ir_instruction, "<img src='" + getString(R.string.receiver_wifi_icon) + "' />"), new ResourceImageGetter(this), null);
                            tvDeviceInstruction.setText(spanned);
                            tvDeviceInstruction.setVisibility(View.VISIBLE);

                            replaceDevice(deviceDetail.getId());
                            break;

                        case SetPointDevice:
                        case SetPointDevice_S0:
                            illustrationLayout.setVisibility(View.VISIBLE);
                            ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.add_thermostat));
                            ivIllustration.setVisibility(View.VISIBLE);

                            tvDeviceInstruction.setText(getString(R.string.add_spd_instruction));
                            tvDeviceInstruction.setVisibility(View.VISIBLE);

                            replaceDevice(deviceDetail.getId());
                            break;

                        // For a gateway no request is sent. The button stays disabled from the
                        // step above.
                        case Gateway:
                            illustrationLayout.setVisibility(View.GONE);
                            break;

                        case TemperatureAndHumiditySensor:
                            illustrationLayout.setVisibility(View.VISIBLE);
                            ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.add_thermostat));
                            ivIllustration.setVisibility(View.GONE);

                            tvDeviceInstruction.setText(getString(R.string.add_sensor_for_replace_instruction));
                            tvDeviceInstruction.setVisibility(View.VISIBLE);

                            replaceDevice(deviceDetail.getId());
                            break;

                        case COSensor:
                            illustrationLayout.setVisibility(View.VISIBLE);
                            ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.add_thermostat));
                            ivIllustration.setVisibility(View.GONE);

                            tvDeviceInstruction.setText(getString(R.string.add_co_sensor_for_replace_instruction));
                            tvDeviceInstruction.setVisibility(View.VISIBLE);

                            replaceDevice(deviceDetail.getId());
                            break;

                        case SmokeSensor:
                            illustrationLayout.setVisibility(View.VISIBLE);
                            ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.add_thermostat));
                            ivIllustration.setVisibility(View.GONE);

                            tvDeviceInstruction.setText(getString(R.string.add_co_sensor_for_replace_instruction));
                            tvDeviceInstruction.setVisibility(View.VISIBLE);

                            replaceDevice(deviceDetail.getId());
                            break;

                        case DoorWindowSensor:
                            illustrationLayout.setVisibility(View.VISIBLE);
                            ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.add_thermostat));
                            ivIllustration.setVisibility(View.GONE);

                            tvDeviceInstruction.setText(getString(R.string.add_door_sensor_for_replace_instruction));
                            tvDeviceInstruction.setVisibility(View.VISIBLE);

                            replaceDevice(deviceDetail.getId());
                            break;

                        // Falls through into SmartPlug302. The SmartPlug301 case always sets the
                        // name first. SmartPlug302 uses its default only when the deviceName field
                        // is still empty, so a name from the "DeviceName" extra is kept.
                        case SmartPlug301:
                            deviceName = "Smart Plug SSP301";
                        case SmartPlug302:
                            if (deviceName.equals("")) {
                                deviceName = "Smart Plug SSP302";
                            }
                            illustrationLayout.setVisibility(View.VISIBLE);
                            ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.add_thermostat));
                            ivIllustration.setVisibility(View.GONE);

                            tvDeviceInstruction.setText(getString(R.string.add_repeater_for_replace_instruction, deviceName));
                            tvDeviceInstruction.setVisibility(View.VISIBLE);

                            replaceDevice(deviceDetail.getId());
                            break;

                        case MotionSensor:
                            illustrationLayout.setVisibility(View.VISIBLE);
                            ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.add_thermostat));
                            ivIllustration.setVisibility(View.GONE);

                            tvDeviceInstruction.setText(getString(R.string.add_motion_sensor_for_replace_instruction));
                            tvDeviceInstruction.setVisibility(View.VISIBLE);

                            replaceDevice(deviceDetail.getId());
                            break;
                        case FloodSensor:
                            illustrationLayout.setVisibility(View.VISIBLE);
                            ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.add_thermostat));
                            ivIllustration.setVisibility(View.GONE);

                            tvDeviceInstruction.setText(getString(R.string.add_flood_sensor_for_replace_instruction));
                            tvDeviceInstruction.setVisibility(View.VISIBLE);

                            replaceDevice(deviceDetail.getId());
                            break;
                        // Types not listed above get the expansion-device picture and instruction,
                        // and the request is still sent.
                        default:
                            illustrationLayout.setVisibility(View.VISIBLE);
                            ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.reset_expansion_device));
                            ivIllustration.setVisibility(View.VISIBLE);

                            tvDeviceInstruction.setText(R.string.add_exp_device_instruction);
                            tvDeviceInstruction.setVisibility(View.VISIBLE);

                            replaceDevice(deviceDetail.getId());
                            break;
                    }
                } else if (btnResetDevice.getText().toString().equals(getResources().getString(R.string.action_stop_search))) {
                    abortReplace(deviceDetail.getUId());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is consumed while a replacement runs. Otherwise, and for any other item, the
                // base class handles the selection.
                if (resetInProgress) {
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a replacement runs, so the screen cannot be left with a request
        // outstanding.
        if (resetInProgress) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void setThemeColor() {
        super.setThemeColor();

        // The null checks let this run when the views are not yet bound.
        if (tvMoreInfo != null) {
            tvMoreInfo.setTextColor(getThemeColor().getColor());
        }

        if (btnResetDevice != null) {
            btnResetDevice.setBackgroundColor(getThemeColor().getColor());
        }
    }

    private void replaceDevice(int id) {
        // Clears a serial number left by an earlier attempt so goToSuccessActivity cannot report
        // it for this one. The progress texts are also blanked.
        newDeviceSerialNo = "";
        resetInProgress = true;
        progressLayout.setVisibility(View.VISIBLE);
        progressStatus.setText("");
        actionCompletedStatus.setText("");

        // The observer is attached before the request is sent, so a status published as soon as
        // the request is sent still reaches update.
        addObserver();
        replaceDeviceController.replaceDevice(id, installation_in_progress);
    }

    private void abortReplace(int deviceUID) {
        // Shows progress while the abort is pending. Abort or AbortFailed in update hides it
        // again. For a gateway no abort is sent, so the progress is hidden at once.
        showProgress();
        switch (DeviceType.getDeviceTypeFromInt(deviceUID)) {
            case Gateway:
                hideProgress();
                break;
            default:
                replaceDeviceController.abortReplaceDevice();
                break;
        }
    }

    /**
     * Ends the attempt: the observer, progress, alert and countdown are cleared first. Then the
     * new serial number is found and checked against the old device. A mismatch shows a closing
     * error; otherwise the success screen opens with both serial numbers.
     */
    private void goToSuccessActivity(Object extraInfo) {
        resetInProgress = false;
        buttonOnNewDevicePressed = false;

        deleteObserver();
        hideProgress();
        hideAlert();
        stopTimer();

        // Defaults used when deviceDetail is null: type id 0, level NA and the "not available"
        // text for the serial numbers.
        int oldDeviceTypeId = 0;
        int oldDeviceSecurityLevel = SecurityLevel.NA.getValue();
        String oldDeviceSerialNo = getString(R.string.not_available);
        String newDeviceSerialNo = getString(R.string.not_available);
        if (deviceDetail != null) {
            oldDeviceTypeId = deviceDetail.getUId();
            oldDeviceSerialNo = deviceDetail.getSerialNumber();
            oldDeviceSecurityLevel = DeviceMst.deviceSecurityLevel(oldDeviceTypeId);
        }

        String msg = "";
        // During an installation the serial number from the last Progress update is used directly,
        // and the device match is not checked again.
        if (installation_in_progress && !TextUtils.isEmpty(this.newDeviceSerialNo)) {
            newDeviceSerialNo = this.newDeviceSerialNo;
        } else {

            try {
                // The success data is expected to be a JSON array whose element at index 1 is the
                // new device's id in Devices. An array with fewer than two elements leaves the
                // defaults, so the success screen opens with "not available".
                JSONArray jArr = new JSONArray(extraInfo.toString());
                if (jArr.length() >= 2) {
                    int pdi = jArr.getInt(1);
                    DeviceDetail deviceDetail = Devices.getDevice(pdi);
                    if (deviceDetail != null) {
                        newDeviceSerialNo = deviceDetail.getSerialNumber();
                        // Same rule as the Progress check, but it uses the level stored on the new
                        // DeviceDetail. Only the set-point and intelligent-relay types turn a
                        // mismatch into a message.
                        if (oldDeviceTypeId != deviceDetail.getUId() || oldDeviceSecurityLevel != deviceDetail.getSecurityLevel()) {
                            //Wrong receiver is added for old device, cannot update to new device
                            final DeviceType aDeviceType = DeviceType.getDeviceTypeFromInt(oldDeviceTypeId);
                            switch (aDeviceType) {
                                case SetPointDevice:
                                case SetPointDevice_S0:
                                    msg = getString(R.string.WRONG_SECURITY_LEVEL_SPD);
                                    break;
                                case IntelligentRelay:
                                case IntelligentRelay_S0:
                                    msg = getString(R.string.WRONG_SECURITY_LEVEL_RECEIVER);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(msg)) {
            hideProgress();
            cancelTimer();
            showError(msg, true);
            BBLogger.debug(LOG_TAG, "Not launching replace success activity for - " + oldDeviceSerialNo + "," + newDeviceSerialNo);
        } else {
            BBLogger.debug(LOG_TAG, "Launching replace success activity for - " + oldDeviceSerialNo + "," + newDeviceSerialNo);
            // The old and new serial numbers and the installation flag travel as extras to
            // ResetReplaceDeviceSuccessActivity.
            Intent intent = new Intent(this, ResetReplaceDeviceSuccessActivity.class);
            intent.putExtra("userSelection", "key_replace_device");
            intent.putExtra("installation_in_progress", installation_in_progress);
            intent.putExtra("key_old_device_sn", oldDeviceSerialNo);
            intent.putExtra("key_new_device_sn", newDeviceSerialNo);
            startActivity(intent);
            // Finishing removes this screen, so back from the success screen does not return here.
            finish();
        }
    }

    /**
     * Detaches and clears progress and alert on the calling thread. It then posts the UI reset and
     * the new alert to the UI thread. When closeRequired is true, dismissing the alert finishes
     * the screen.
     */
    private void showError(final String errorMessage, final boolean closeRequired) {
        deleteObserver();
        hideProgress();
        hideAlert();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetUIForRetry();
                String msg = errorMessage;
                // Adds the replace-device suffix on a new line unless the text is the
                // gateway-not-responding message (compared ignoring case) or already contains the
                // suffix. For example, "Timeout" becomes "Timeout" plus a newline and the suffix,
                // and calling again on that result changes nothing.
                if (!getString(R.string.ERROR_GW_NOT_RESPONDING).equalsIgnoreCase(errorMessage) && !errorMessage.contains(getString(R.string.error_suffix_replace_device))) {
                    msg = errorMessage + "\n" + getString(R.string.error_suffix_replace_device);
                }

                showInfoAlert(msg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (closeRequired) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns to the search state: clears the flags, stops the countdown, hides progress and
     * restores the start header. It also sets the search text that onClick uses to start a new
     * attempt, then redraws the ready illustration.
     */
    private void resetUIForRetry() {
        resetInProgress = false;
        buttonOnNewDevicePressed = false;

        stopTimer();
        progressLayout.setVisibility(View.GONE);

        // Same header rules as onCreate, except that a missing DeviceDetail or both values empty
        // gives the generic text. A name with an empty serial sets nothing, so the header keeps
        // its current text.
        if (deviceDetail != null && (!TextUtils.isEmpty(deviceDetail.getName()) || !TextUtils.isEmpty(deviceDetail.getSerialNumber()))) {
            if (TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
                tv_physical_device.setText(getString(R.string.replace_device_start_only_sno, deviceDetail.getSerialNumber()));
            } else if (!TextUtils.isEmpty(deviceDetail.getName()) && !TextUtils.isEmpty(deviceDetail.getSerialNumber())) {
                tv_physical_device.setText(getString(R.string.replace_device_start, deviceDetail.getName(), deviceDetail.getSerialNumber()));
            }
        } else {
            tv_physical_device.setText(R.string.replace_device_start_generic);
        }

        btnResetDevice.setText(getResources().getString(R.string.search_device));
        enableButton(btnResetDevice);
        if (deviceDetail != null) {
            setIllustrationUI(deviceDetail.getUId());
        }
    }

    /**
     * Sets the "ready to replace" picture, instruction and more-info page for a device type. In
     * every case the more-info link ends up hidden. Only the relay and set-point types keep the
     * picture visible.
     */
    private void setIllustrationUI(int deviceUID) {
        String deviceName = "";
        switch (DeviceType.getDeviceTypeFromInt(deviceUID)) {
            case IntelligentRelay:
            case IntelligentRelay_S0:
                illustrationLayout.setVisibility(View.VISIBLE);
                ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_replace_receiver));
                ivIllustration.setVisibility(View.VISIBLE);

                tvDeviceInstruction.setText(R.string.ready_to_replace_receiver_instruction);
                tvDeviceInstruction.setVisibility(View.VISIBLE);

                // Local asset page read by onClick. The path contains spaces and is passed on
                // unchanged.
                moreInfoUrl = "file:///android_asset/html/More info Reciever.html";
                tvMoreInfo.setVisibility(View.GONE);
                break;

            case SetPointDevice:
            case SetPointDevice_S0:
                illustrationLayout.setVisibility(View.VISIBLE);
                ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_replace_thermostat));
                ivIllustration.setVisibility(View.VISIBLE);

                tvDeviceInstruction.setText(R.string.ready_to_replace_spd_instruction);
                tvDeviceInstruction.setVisibility(View.VISIBLE);

                moreInfoUrl = "file:///android_asset/html/More info Thermostat.html";
                tvMoreInfo.setVisibility(View.GONE);
                break;

            case Gateway:
                illustrationLayout.setVisibility(View.GONE);
                tvMoreInfo.setVisibility(View.GONE);
                break;

            case TemperatureAndHumiditySensor:
                illustrationLayout.setVisibility(View.VISIBLE);
                ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_replace_thermostat));
                ivIllustration.setVisibility(View.GONE);

                // Counts temperature sensors by the deviceId field, not by the type id passed in.
                // With two or more, for example 2, the pipe and tank text is shown; with one or
                // none, the single-sensor text is shown.
                if (BBDevice.getTempSensorDevicesForSES(deviceId).size() > 1) {
                    tvDeviceInstruction.setText(R.string.ready_to_replace_pipe_tank_sensor_instruction);
                } else {
                    tvDeviceInstruction.setText(R.string.ready_to_replace_sensor_instruction);
                }
                tvDeviceInstruction.setVisibility(View.VISIBLE);

                moreInfoUrl = "file:///android_asset/html/More info Thermostat.html";
                tvMoreInfo.setVisibility(View.GONE);
                break;

            case COSensor:
                illustrationLayout.setVisibility(View.VISIBLE);
                ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_replace_thermostat));
                ivIllustration.setVisibility(View.GONE);

                tvDeviceInstruction.setText(R.string.ready_to_replace_co_sensor_instruction);
                tvDeviceInstruction.setVisibility(View.VISIBLE);

                moreInfoUrl = "file:///android_asset/html/More info Thermostat.html";
                tvMoreInfo.setVisibility(View.GONE);
                break;

            case SmokeSensor:
                illustrationLayout.setVisibility(View.VISIBLE);
                ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_replace_thermostat));
                ivIllustration.setVisibility(View.GONE);

                tvDeviceInstruction.setText(R.string.ready_to_replace_smoke_sensor_instruction);
                tvDeviceInstruction.setVisibility(View.VISIBLE);

                moreInfoUrl = "file:///android_asset/html/More info Thermostat.html";
                tvMoreInfo.setVisibility(View.GONE);
                break;

            case DoorWindowSensor:
                illustrationLayout.setVisibility(View.VISIBLE);
                ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_replace_thermostat));
                ivIllustration.setVisibility(View.GONE);

                tvDeviceInstruction.setText(R.string.ready_to_replace_door_sensor_instruction);
                tvDeviceInstruction.setVisibility(View.VISIBLE);

                moreInfoUrl = "file:///android_asset/html/More info Thermostat.html";
                tvMoreInfo.setVisibility(View.GONE);
                break;

            case MotionSensor:
                illustrationLayout.setVisibility(View.VISIBLE);
                ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_replace_thermostat));
                ivIllustration.setVisibility(View.GONE);

                tvDeviceInstruction.setText(R.string.ready_to_replace_motion_sensor_instruction);
                tvDeviceInstruction.setVisibility(View.VISIBLE);

                moreInfoUrl = "file:///android_asset/html/More info Thermostat.html";
                tvMoreInfo.setVisibility(View.GONE);
                break;

            case FloodSensor:
                illustrationLayout.setVisibility(View.VISIBLE);
                ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_replace_thermostat));
                ivIllustration.setVisibility(View.GONE);

                tvDeviceInstruction.setText(R.string.ready_to_replace_flood_sensor_instruction);
                tvDeviceInstruction.setVisibility(View.VISIBLE);

                moreInfoUrl = "file:///android_asset/html/More info Thermostat.html";
                tvMoreInfo.setVisibility(View.GONE);
                break;

            // Falls through. The local deviceName starts empty, so SmartPlug301 shows "Smart Plug
            // SSP301" and SmartPlug302 shows "Smart Plug SSP302".
            case SmartPlug301:
                deviceName = "Smart Plug SSP301";
            case SmartPlug302:
                if (deviceName.equals("")) {
                    deviceName = "Smart Plug SSP302";
                }
                illustrationLayout.setVisibility(View.VISIBLE);
                ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.ready_to_replace_thermostat));
                ivIllustration.setVisibility(View.GONE);

                tvDeviceInstruction.setText(getString(R.string.ready_to_replace_repeater_instruction, deviceName));
                tvDeviceInstruction.setVisibility(View.VISIBLE);

                moreInfoUrl = "file:///android_asset/html/More info Thermostat.html";
                tvMoreInfo.setVisibility(View.GONE);
                break;

            // Unlisted types keep whatever moreInfoUrl held before.
            default:
                illustrationLayout.setVisibility(View.VISIBLE);
                ivIllustration.setImageDrawable(getResources().getDrawable(R.drawable.reset_expansion_device));
                ivIllustration.setVisibility(View.GONE);

                tvDeviceInstruction.setText(R.string.exp_device_instruction);
                tvDeviceInstruction.setVisibility(View.VISIBLE);

                tvMoreInfo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts a two-minute watchdog after ActionCompleted. If no final status arrives in time, the
     * screen resets for retry and reports that the gateway is not responding. A later status calls
     * cancelTimer, which stops it.
     */
    private void scheduleTimer() {
        notificationTimeoutTimerCancelled = false;
        refreshTimer = new Timer();
        refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Remove progress UI and report that the gateway is not responding
                        if (!notificationTimeoutTimerCancelled) {
                            resetUIForRetry();
                            showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                            notificationTimeoutTimerCancelled = true;
                        }
                    }
                });
            }
        };

        try {
            // TimeUnit.MINUTES.toMillis(2) gives 120000 ms, and the task runs once.
            refreshTimer.schedule(refreshTimerTask, TimeUnit.MINUTES.toMillis(2));
        } catch (IllegalStateException ise) {
            BBLogger.debug(LOG_TAG, "Error in scheduling refresh timer");
        }
    }

    /**
     * Sets the flag before cancelling, so a timeout runnable already posted sees it. The null
     * checks let this run before any timer was scheduled.
     */
    private void cancelTimer() {
        notificationTimeoutTimerCancelled = true;
        if (refreshTimerTask != null)
            refreshTimerTask.cancel();
        if (refreshTimer != null)
            refreshTimer.cancel();
    }

    private void addObserver() {
        // java.util.Observable ignores an observer that is already registered, so a repeated
        // replaceDevice does not cause duplicate callbacks.
        replaceDeviceController.getViewModel().addObserver(this);
    }

    private void deleteObserver() {
        // Removing an observer that is not registered has no effect, which lets every ending path
        // call this without tracking whether it already ran.
        replaceDeviceController.getViewModel().deleteObserver(this);
    }
}
