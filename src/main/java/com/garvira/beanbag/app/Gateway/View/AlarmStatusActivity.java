/*
 * Shows a full-screen alert for active carbon monoxide, smoke and flood alarms, and closes itself
 * once every alert is hidden. Each sensor kind has a check method that collects the devices of
 * that kind whose alarm characteristic equals AlarmStatus.ON. It then shows that kind's alert
 * panel or hides it, and afterwards asks whether all three panels are gone. The activity observes
 * the dashboard view model between onResume and onPause, and update reruns the matching check or
 * refreshes the fault icons. Once all panels are gone, it sets the global dismiss flag, stops
 * observing, returns RESULT_OK and finishes.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.AlarmStatus;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DevicesAttributeId;
import com.garvira.beanbag.app.Core.Business.HANState;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.Model.PhysicalDeviceAttributeDetails;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Installation.Business.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AlarmStatusActivity extends BaseActivity implements Observer {

    /**
     * Assigned only after setDefaultBehaviour has already run the first checks, so it is still
     * null during that first pass.
     */
    private DashboardController dashboardController;

    /**
     * Containers for the three alert panels. Their visibility is the state that
     * checkAlarmVisiblity reads to decide whether to close.
     */
    private View coAlarmView = null, smokeAlarmView = null, floodAlarmView = null;

    /**
     * Fault icons, left null until the matching show method runs; update uses null to skip panels
     * that were never shown.
     */
    private ImageView ivCODeviceState = null, ivSmokeDeviceState = null, ivFloodDeviceState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_status);
        setTitle(getString(R.string.alarm_feed_title));
        // Runs on the main thread, so each runOnUiThread inside the checks executes at once and
        // the panel visibility is already updated when checkAlarmVisiblity reads it.
        setDefaultBehaviour();
        dashboardController = DashboardController.getInstance(AlarmStatusActivity.this, getCallback());
    }

    private void setDefaultBehaviour() {
        coAlarmView = findViewById(R.id.co_alert_view);
        smokeAlarmView = findViewById(R.id.smoke_alert_view);
        floodAlarmView = findViewById(R.id.flood_alert_view);
        checkCOAlert();
        checkSmokeAlert();
        checkFloodAlert();
    }

    /**
     * A device counts only if its COAlarm characteristic exists and equals ON. For example, two CO
     * sensors with alarm values ON and OFF give a list of one, and the panel is shown for that one
     * device.
     */
    private void checkCOAlert() {
        final ArrayList<BBDevice> listBBDevice = new ArrayList<BBDevice>();
        List<BBDevice> deviceList = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.COSensor.getValue()));
        for (BBDevice bbDevice : deviceList) {
            BBCharacteristics devices = BBCharacteristics.getBBDeviceCharacteristic(bbDevice.deviceId, DeviceCharacteristics.COAlarm.getValue());
            if (devices != null && devices.characteristicValue == AlarmStatus.ON.getValue()) {
                listBBDevice.add(bbDevice);
            }
        }
        if (listBBDevice.size() > 0) {
            // When alarms are active but the global dismiss flag is already set, the panel is left
            // exactly as it is, neither shown nor hidden.
            if (!BBApplication.isAlarmDismiss()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCOAlert(listBBDevice);
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BBLogger.debug("test", "co sensor gone");
                    coAlarmView.setVisibility(View.GONE);
                }
            });
        }
        // Runs after every single check, so it sees the other two panels in whatever state they
        // hold at that moment.
        checkAlarmVisiblity();
    }

    /**
     * Same pattern as checkCOAlert, but against the FloodAlarm characteristic. The collected list
     * only decides whether the panel shows; showFloodAlert does not take it.
     */
    private void checkFloodAlert() {
        final ArrayList<BBDevice> listBBDevice = new ArrayList<BBDevice>();
        List<BBDevice> deviceList = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.FloodSensor.getValue()));
        for (BBDevice bbDevice : deviceList) {
            BBCharacteristics devices = BBCharacteristics.getBBDeviceCharacteristic(bbDevice.deviceId, DeviceCharacteristics.FloodAlarm.getValue());
            if (devices != null && devices.characteristicValue == AlarmStatus.ON.getValue()) {
                listBBDevice.add(bbDevice);
            }
        }
        if (listBBDevice.size() > 0) {
            if (!BBApplication.isAlarmDismiss()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFloodAlert();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BBLogger.debug("test", "flood sensor gone");
                    floodAlarmView.setVisibility(View.GONE);
                }
            });
        }
        checkAlarmVisiblity();
    }

    /**
     * Same pattern as checkCOAlert, but against the SmokeAlarm characteristic and without passing
     * the device list on.
     */
    private void checkSmokeAlert() {
        final ArrayList<BBDevice> listBBDevice = new ArrayList<BBDevice>();
        List<BBDevice> deviceList = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.SmokeSensor.getValue()));
        for (BBDevice bbDevice : deviceList) {
            BBCharacteristics devices = BBCharacteristics.getBBDeviceCharacteristic(bbDevice.deviceId, DeviceCharacteristics.SmokeAlarm.getValue());
            if (devices != null && devices.characteristicValue == AlarmStatus.ON.getValue()) {
                listBBDevice.add(bbDevice);
            }
        }

        if (listBBDevice.size() > 0) {
            if (!BBApplication.isAlarmDismiss()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSmokeAlert();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BBLogger.debug("test", "smoke sensor gone");
                    smokeAlarmView.setVisibility(View.GONE);

                }
            });
        }
        checkAlarmVisiblity();
    }

    /**
     * Closes the activity only when all three panels are GONE. It also sets the application-wide
     * dismiss flag, which blocks later checks from reopening any panel. The null test covers the
     * first pass from onCreate, where the controller has not been assigned yet.
     */
    private void checkAlarmVisiblity() {
        if (smokeAlarmView.getVisibility() == View.GONE && coAlarmView.getVisibility() == View.GONE && floodAlarmView.getVisibility() == View.GONE) {
            BBApplication.setAlarmDismiss(true);
            if (dashboardController != null && dashboardController.getDashboardViewModel() != null) {
                dashboardController.getDashboardViewModel().deleteObserver(this);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shows the smoke panel with fixed text and sets its dismiss handler. It is called again on
     * each qualifying update, which re-applies the same text and replaces the listener.
     */
    private void showSmokeAlert() {
        smokeAlarmView.setVisibility(View.VISIBLE);
        TextView tv_alert_msg = (TextView) findViewById(R.id.smoke_alert_msg);
        TextView tv_suggestion = (TextView) findViewById(R.id.smoke_suggestion);
        TextView tv_state_value = (TextView) findViewById(R.id.smoke_state_value);
        ivSmokeDeviceState = (ImageView) findViewById(R.id.img_smoke_state);
        tv_alert_msg.setTypeface(getBBApplication().getRobotoBold());
        tv_suggestion.setTypeface(getBBApplication().getRobotoMedium());
        tv_state_value.setTypeface(getBBApplication().getRobotoRegular());
        TextView tv_dismiss_msg = (TextView) findViewById(R.id.smoke_cancel_alert);
        tv_dismiss_msg.setTypeface(getBBApplication().getRobotoMedium());
        tv_alert_msg.setText(getString(R.string.smoke_detected));
        tv_suggestion.setText(getString(R.string.smoke_detected_action));

        // The icon appears when any smoke sensor reports a fault condition, not only the alarming
        // ones.
        if (isDeviceTampered(DeviceType.SmokeSensor))
            ivSmokeDeviceState.setVisibility(View.VISIBLE);
        else
            ivSmokeDeviceState.setVisibility(View.GONE);

        tv_state_value.setText(getString(R.string.smoke_detected_emergency));
        // Dismissing hides only this panel; the activity closes only if the other two are already
        // hidden.
        findViewById(R.id.smoke_alert_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smokeAlarmView.setVisibility(View.GONE);
                checkAlarmVisiblity();
            }
        });
    }

    /**
     * Like showSmokeAlert, but the state line lists the COLevel reading of each alarming device.
     */
    private void showCOAlert(ArrayList<BBDevice> listBBDevice) {
        coAlarmView.setVisibility(View.VISIBLE);
        TextView tv_alert_msg = (TextView) findViewById(R.id.co_alert_msg);
        TextView tv_suggestion = (TextView) findViewById(R.id.co_suggestion);
        TextView tv_state_value = (TextView) findViewById(R.id.co_state_value);
        ivCODeviceState = (ImageView) findViewById(R.id.img_co_state);

        tv_alert_msg.setTypeface(getBBApplication().getRobotoBold());
        tv_suggestion.setTypeface(getBBApplication().getRobotoMedium());
        tv_state_value.setTypeface(getBBApplication().getRobotoRegular());
        TextView tv_dismiss_msg = (TextView) findViewById(R.id.co_cancel_alert);
        tv_dismiss_msg.setTypeface(getBBApplication().getRobotoMedium());
        tv_alert_msg.setText(getString(R.string.co_detected));
        String value = "";
        // Builds a comma-separated list of readings and skips devices that have no COLevel
        // characteristic. For example, levels 50 and 120 with unit symbol X give "50 X, 120 X". If
        // no device has a reading, the text stays empty.
        for (BBDevice device : listBBDevice
                ) {
            BBCharacteristics characteristic = BBCharacteristics.getBBDeviceCharacteristic(device.deviceId, DeviceCharacteristics.COLevel.getValue());
            if (characteristic == null) {
                continue;
            }
            if (value.equals("")) {
                value = (characteristic.characteristicValue + " " + Constants.CO_UNIT_FROM_GW.getSymbol());
            } else {
                value = value + ", " + characteristic.characteristicValue + " " + Constants.CO_UNIT_FROM_GW.getSymbol();
            }
        }
        tv_suggestion.setText(getString(R.string.co_detected_action));

        if (isDeviceTampered(DeviceType.COSensor))
            ivCODeviceState.setVisibility(View.VISIBLE);
        else
            ivCODeviceState.setVisibility(View.GONE);

        tv_state_value.setText(value);
        findViewById(R.id.co_alert_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coAlarmView.setVisibility(View.GONE);
                checkAlarmVisiblity();
            }
        });

    }

    /**
     * Shows the flood panel with fixed text, a fault icon and a dismiss handler that mirrors the
     * smoke one.
     */
    private void showFloodAlert() {
        floodAlarmView.setVisibility(View.VISIBLE);

        TextView tv_alert_msg = (TextView) findViewById(R.id.flood_alert_msg);
        TextView tv_suggestion = (TextView) findViewById(R.id.flood_suggestion);
        TextView tv_state_value = (TextView) findViewById(R.id.flood_state_value);
        ivFloodDeviceState = (ImageView) findViewById(R.id.img_flood_state);
        tv_alert_msg.setTypeface(getBBApplication().getRobotoBold());
        tv_suggestion.setTypeface(getBBApplication().getRobotoMedium());
        tv_state_value.setTypeface(getBBApplication().getRobotoRegular());
        TextView tv_dismiss_msg = (TextView) findViewById(R.id.flood_cancel_alert);
        tv_dismiss_msg.setTypeface(getBBApplication().getRobotoMedium());
        tv_alert_msg.setText(getString(R.string.flood_detected));
        tv_state_value.setText(getString(R.string.flood_detected_emergency));
        tv_suggestion.setText(getString(R.string.flood_detected_action));

        if (isDeviceTampered(DeviceType.FloodSensor))
            ivFloodDeviceState.setVisibility(View.VISIBLE);
        else
            ivFloodDeviceState.setVisibility(View.GONE);

        findViewById(R.id.flood_alert_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floodAlarmView.setVisibility(View.GONE);
                checkAlarmVisiblity();
            }
        });
    }

    /**
     * Returns true if at least one device of the given type reports HAN state Failure, or has its
     * Tampered, ReplacementRequired or HardwareFailure attribute equal to 1. Only the first entry
     * of each attribute list is read. An empty device list or missing attributes yield false.
     */
    private boolean isDeviceTampered(DeviceType deviceType) {
        boolean isTamper = false;
        List<Devices> coDeviceList = Devices.getDevicesByUID(new int[]{deviceType.getValue()});
        for (Devices device : coDeviceList
                ) {
            List<PhysicalDeviceAttributeDetails> hanAttr = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(device.deviceId, DevicesAttributeId.HANState.getValue());
            List<PhysicalDeviceAttributeDetails> tamperedAlert = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(device.deviceId, DevicesAttributeId.Tampered.getValue());
            List<PhysicalDeviceAttributeDetails> replacementRequiredAlert = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(device.deviceId, DevicesAttributeId.ReplacementRequired.getValue());
            List<PhysicalDeviceAttributeDetails> hardwareFailuerAlert = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(device.deviceId, DevicesAttributeId.HardwareFailure.getValue());
            // The loop does not stop at the first match; a later device without faults cannot
            // reset the flag to false.
            if ((hanAttr != null && hanAttr.size() > 0 && hanAttr.get(0).attributeValue == HANState.Failure.getValue())
                    || (tamperedAlert != null && tamperedAlert.size() > 0 && tamperedAlert.get(0).attributeValue == 1)
                    || (replacementRequiredAlert != null && replacementRequiredAlert.size() > 0 && replacementRequiredAlert.get(0).attributeValue == 1) || (hardwareFailuerAlert != null && hardwareFailuerAlert.size() > 0 && hardwareFailuerAlert.get(0).attributeValue == 1)) {
                isTamper = true;
            }
        }
        return isTamper;
    }


    /**
     * Observer callback from the dashboard view model. It may arrive on a worker thread, so it
     * re-posts itself to the main thread before touching any views.
     */
    @Override
    public void update(final Observable observable, final Object data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    update(observable, data);
                }
            });
            return;
        }
        // The payload is matched by its string form. A characteristic change and a device removal
        // both rerun the same check, so a removed sensor's alarm drops out of the count.
        if (DashboardController.onCOSensorCharacteristicChangedSubscriptionKey.equals(data.toString())) {
            checkCOAlert();
        }
        if (DashboardController.onSmokeSensorCharacteristicChangedSubscriptionKey.equals(data.toString())) {
            checkSmokeAlert();
        }
        if (DashboardController.onFloodSensorCharacteristicChangedSubscriptionKey.equals(data.toString())) {
            checkFloodAlert();
        }
        if (DashboardController.onSmokeSensorBBDeviceRemovedSubscriptionKey.equals(data.toString())) {
            checkSmokeAlert();
        }
        if (DashboardController.onCOSensorBBDeviceRemovedSubscriptionKey.equals(data.toString())) {
            checkCOAlert();
        }
        if (DashboardController.onFloodSensorBBDeviceRemovedSubscriptionKey.equals(data.toString())) {
            checkFloodAlert();
        }
        // Any of these four fault events refreshes all icons that exist, because isDeviceTampered
        // re-reads every device of each type.
        if (DashboardController.onPhysicalDeviceTamperedAlertNotificationSubscriptionKey.equals(data.toString()) || DashboardController.onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey.equals(data.toString())
                || DashboardController.onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey.equals(data.toString()) || DashboardController.onPhysicalDeviceHANStateChangedSubscriptionKey.equals(data.toString())) {

            if (ivCODeviceState != null) {
                if (isDeviceTampered(DeviceType.COSensor))
                    ivCODeviceState.setVisibility(View.VISIBLE);
                else
                    ivCODeviceState.setVisibility(View.GONE);
            }
            if (ivSmokeDeviceState != null) {
                if (isDeviceTampered(DeviceType.SmokeSensor))
                    ivSmokeDeviceState.setVisibility(View.VISIBLE);
                else
                    ivSmokeDeviceState.setVisibility(View.GONE);
            }
            if (ivFloodDeviceState != null) {
                if (isDeviceTampered(DeviceType.FloodSensor))
                    ivFloodDeviceState.setVisibility(View.VISIBLE);
                else
                    ivFloodDeviceState.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onPause() {
        // Stops updates while the activity is not in the foreground; onResume re-adds this
        // observer.
        dashboardController.getDashboardViewModel().deleteObserver(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts gateway communication before observing, so fresh sensor events keep arriving
        // while the alert is on screen.
        DashboardController.getInstance(getApplicationContext(), getCallback()).startGatewayCommunication(true);
        dashboardController.getDashboardViewModel().addObserver(this);
    }

    /**
     * Back is ignored, so the only way out is dismissing every panel or the alarms clearing.
     */
    @Override
    public void onBackPressed() {
        return;
    }

}
