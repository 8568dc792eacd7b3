/*
 * Shows the success screen after a device is reset, removed or replaced, and sends the user
 * onward. onCreate reads the device details and a userSelection key from the intent. Outside an
 * installation it clears the dashboard controller's last-removed device markers, then sets the
 * title and texts for the chosen flow. Continue and Back both call goToHome. For the gateway,
 * goToHome clears the stored gateway identity and restarts the dashboard as a fresh task,
 * sometimes after an owner-specific alert; for other devices it just finishes. setThemeColor tints
 * the button and picks the tick picture to match the theme.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

public class ResetReplaceDeviceSuccessActivity extends BaseActivity {


    private static final String LOG_TAG = ResetReplaceDeviceSuccessActivity.class
            .getSimpleName();
    private ImageView imageView;
    private int deviceId;
    private int deviceUId;
    private String deviceSerialNo;
    private TextView btnContinue;
    private boolean installation_in_progress;
    private TextView tvCreated , tvStatus;
    /**
     * When the intent carries no userSelection extra, the screen behaves as the gateway-reset
     * flow.
     */
    private String userSelection = "key_reset_gateway";
    private String oldDeviceSN , newDeviceSN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isRequiredTheme = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_device_success);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("PDI")) {
                deviceId = bundle.getInt("PDI");
            }

            if (bundle.containsKey("physicalDeviceUId")) {
                deviceUId = bundle.getInt("physicalDeviceUId");
            }

            if (bundle.containsKey("SN")) {
                deviceSerialNo = bundle.getString("SN");
            }
            if (bundle.containsKey("installation_in_progress")) {
                installation_in_progress = bundle.getBoolean("installation_in_progress", false);
            }
            if (bundle.containsKey("userSelection")) {
                userSelection = bundle.getString("userSelection");
            }
            if (bundle.containsKey("key_old_device_sn")) {
                oldDeviceSN = bundle.getString("key_old_device_sn");
            }
            if (bundle.containsKey("key_new_device_sn")) {
                newDeviceSN = bundle.getString("key_new_device_sn");
            }
        }

        // Outside an installation, the controller's last-removed markers are reset to -1, -1 and
        // an empty serial. During an installation they are left as they are.
        if (!installation_in_progress) {
            DashboardController.getInstance(this, getCallback()).lastRemovedPhysicalDeviceId = -1;
            DashboardController.getInstance(this, getCallback()).lastRemovedPhysicalDeviceUId = -1;
            DashboardController.getInstance(this, getCallback()).lastRemovedPhysicalDeviceSerialNo = "";
        }

        tvCreated = (TextView) findViewById(R.id.tv_created);
        tvCreated.setTypeface(getBBApplication().getRobotoMedium());
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvStatus.setTypeface(getBBApplication().getRobotoRegular());

        // Three keys are recognised; any other value leaves the title and texts as the layout
        // defines them. In the reset flow a gateway UId gets the gateway message with the status
        // line hidden, and other devices get the generic removal text.
        if(userSelection.equals("key_reset_gateway")){
            setTitle(R.string.reset_network_caption);
            if(deviceUId == DeviceType.Gateway.getValue()){
                tvCreated.setText(R.string.remove_gateway_success);
                tvStatus.setVisibility(View.GONE);
            }else {
                setDefaultText();
            }

        } else if(userSelection.equals("key_remove_any_device")){
            setTitle(R.string.remove_device_caption);
            setDefaultText();
        } else if(userSelection.equals("key_replace_device")){
            setTitle(R.string.replace_device);
            tvCreated.setText(R.string.replace_device_success);
            tvStatus.setVisibility(View.VISIBLE);
            // The description is formatted with the old serial first and the new serial second,
            // both taken from the intent extras.
            tvStatus.setText(getString(R.string.replace_device_success_desc,
                    oldDeviceSN, newDeviceSN));
        }


        imageView = (ImageView) findViewById(R.id.imageView);

        btnContinue = (TextView) findViewById(R.id.btn_continnue);
        if (btnContinue != null) {
            btnContinue.setTypeface(getBBApplication().getRobotoBold());
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /** go to home screen */
                    goToHome();
                }
            });
        }

        hideSoftKeypad();
    }

    /**
     * This is shared by the remove flow and by the reset flow for non-gateway devices. The status
     * line appears only when the serial is non-empty; a null or empty serial hides it.
     */
    private void setDefaultText(){
        tvCreated.setText(R.string.remove_device_success);
        if (!TextUtils.isEmpty(deviceSerialNo)) {
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(getString(R.string.remove_device_success_desc, deviceSerialNo));
        } else
            tvStatus.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        isRequiredTheme = false;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        /** go to home screen */
        goToHome();
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();
        // The null checks make each part a no-op for views that have not been looked up yet.
        if (btnContinue != null) {
            btnContinue.setBackgroundColor(getThemeColor().getColor());
        }

        if (imageView == null)
            return;

        int imgResId = -1;
        // Every theme maps to a tick drawable, and unlisted themes fall to orange, so imgResId
        // always ends up holding a drawable here.
        switch (getThemeColor()) {
            case Green:
                imgResId = R.drawable.tick_in_round_green;
                break;
            case Purple:
                imgResId = R.drawable.tick_in_round_purple;
                break;
            case Red:
                imgResId = R.drawable.tick_in_round_red;
                break;
            case SkyBlue:
                imgResId = R.drawable.tick_in_round_sky_blue;
                break;
            case SteelBlue:
                imgResId = R.drawable.tick_in_round_steel_blue;
                break;
            case OceanGreen:
                imgResId = R.drawable.tick_in_round_ocean_green;
                break;
            case Mustard:
                imgResId = R.drawable.tick_in_round_mustard;
                break;
            default:
                imgResId = R.drawable.tick_in_round_orange;
                break;
        }
        if (imgResId >= 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imgResId);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void goToHome() {
        BBLogger.debug(LOG_TAG, "Success for Device UID = " + deviceUId);

        // The decision is made by UId: only the gateway leads to resetGateway, and every other
        // device simply finishes back to the previous screen.
        if (deviceUId == DeviceType.Gateway.getValue()) {
            // During an installation the gateway is reset straight away, with no alert.
            if (installation_in_progress) {
                resetGateway();
            } else {
                // home_owner is read directly from the launching intent, not stored in onCreate.
                // The alert appears only when it is non-empty. Installers and owners see different
                // texts, each formatted with the name twice.
                String homeOwner = getIntent().getStringExtra("home_owner");

                if(homeOwner!=null && !TextUtils.isEmpty(homeOwner))
                {
                    String title = getString(R.string.reset_successful);
                    String message;
                    if (SessionInfo.isInstaller()) {
                        message = String.format(getString(R.string.gw_reset_confirmation_installer), homeOwner, homeOwner);
                    } else {
                        message = String.format(getString(R.string.gw_reset_confirmation_owner), homeOwner, homeOwner);
                    }

                    // The reset runs inside the OK handler, so the dashboard restart waits until
                    // the user confirms the alert.
                    showAlert(title, message,
                            getString(R.string.action_ok), "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetGateway();
                                }
                            }, null,null,false);
                }
                else
                    resetGateway();
            }
        } else {
            finish();
        }
    }


    /**
     * Clears the app's stored gateway MAC (set to Long.MIN_VALUE), serial number and access pin.
     * It then starts the dashboard with CLEAR_TASK and NEW_TASK, so the old activity stack is
     * dropped and the dashboard becomes the only screen.
     */
    private void resetGateway() {
        BBApplication.get().setGatewayMacId(Long.MIN_VALUE);
        BBApplication.get().setGatewaySerialNumber("");
        BBApplication.get().setGatewayAccessPin("");
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
