/*
 * Lets the user supply a device security key either by scanning a QR code or by opening
 * DeviceSecurityKeyActivity to enter it, and hands the key back to the caller as result code 2
 * with a "securityKey" extra. onCreate lays out the screen and wires both tiles to onClick. The QR
 * tile passes a camera permission check before the ZXing scanner starts, and
 * onRequestPermissionsResult starts the same scan once a pending request is granted.
 * onActivityResult handles both the scanner's result and the manual screen's reply, so the caller
 * always receives the same result shape whichever path was taken.
 */
package com.garvira.beanbag.app.Installation.View;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The Class AccessDeviceSecurityKeyActivity.
 */
public class AccessDeviceSecurityKeyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The Constant LOG_TAG.
     */
    private static final String LOG_TAG = AccessDeviceSecurityKeyActivity.class.getSimpleName();

    /**
     * The Constant REQUEST_CAMERA.
     */
    private static final int REQUEST_CAMERA = 0;

    /**
     * The view qr.
     */
    private View viewQR = null;

    /**
     * The view serial no.
     */
    private View viewSerialNo = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.garvira.beanbag.app.Core.View.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_access_device_security);
        setupActionBar();
        setTitle(getString(R.string.device_security_key_title));

        // Any extras at all hide the status view, even ones unrelated to the key flow; the title
        // change below also needs the specific key.
        if (getIntent().getExtras() != null) {
            findViewById(R.id.view_status).setVisibility(View.GONE);
        }
        // When launched with a DSK part, the title set just above is replaced, so this check must
        // stay after that setTitle call.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_device_dsk_key_part")) {
            setTitle(R.string.network_management);
        }
        // setDefaultBehaviour looks up views and attaches the click listeners, so it must run
        // after setContentView or its findViewById calls find nothing.
        setDefaultBehaviour();
        hideSoftKeypad();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v2) {
        if (v2.getId() == R.id.ll_qr_code) {
            // Scanning starts only from onSuccess, that is once checkPermission reports the camera
            // permission as available; REQUEST_CAMERA is the code matched later in
            // onRequestPermissionsResult.
            checkPermission(Manifest.permission.CAMERA, REQUEST_CAMERA, getString(R.string.camera),
                    new IActionCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            IntentIntegrator integrator = new IntentIntegrator(AccessDeviceSecurityKeyActivity.this);
                            integrator.setOrientationLocked(false);
                            integrator.setPrompt(getString(R.string.access_security_qr_instruction)
                                    + "\n" + getString(R.string.flash_light_on_instruction));
                            // The timeout is in milliseconds, so the scanner gives up after 60
                            // seconds.
                            integrator.setTimeout(60000);
                            integrator.initiateScan();
                        }

                        @Override
                        public void onFailure(int errCode, String errMessage) {

                        }
                    });
        } else if (v2.getId() == R.id.ll_access_device_security_key) {
            Intent intent = new Intent(AccessDeviceSecurityKeyActivity.this, DeviceSecurityKeyActivity.class);
            // userSelection is forwarded only when the kitId stored in ActionContext is 100 and
            // the launch extras carry it; the cast expects the stored value to be a Long.
            if (ActionContext.contains("kitId", this)
                    && (Long) ActionContext.getValue("kitId", this) == 100
                    && getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("userSelection")) {
                intent.putExtra("userSelection",
                        getIntent().getExtras().getString("userSelection"));
            }

            // A DSK part received by this screen is passed on, so the manual entry screen sees the
            // same value.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_device_dsk_key_part")) {
                intent.putExtra("key_device_dsk_key_part",
                        getIntent().getExtras().getString("key_device_dsk_key_part"));
            }
            // The manual screen's answer comes back through onActivityResult, where a result code
            // of 100 is the case that carries its key.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // Repeats the scanner setup from the onSuccess callback in onClick; a change to the prompt
        // or timeout has to be made in both places.
        if (requestCode == REQUEST_CAMERA && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            IntentIntegrator integrator = new IntentIntegrator(AccessDeviceSecurityKeyActivity.this);
            integrator.setOrientationLocked(false);
            integrator.setPrompt(getString(R.string.access_security_qr_instruction) + "\n"
                    + getString(R.string.flash_light_on_instruction));
            integrator.setTimeout(60000);
            integrator.initiateScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            // ZXing returns null here when the request code is not its own scan code, which leads
            // to the error alert below.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                String code = result.getContents();
                if (!TextUtils.isEmpty(code)) {
                    HashMap<String, String> map = StringUtility.parseQRCode(code);
                    // parseQRCode yields a map of fields from the code; only the "zws2dsk:" field
                    // is used here, and a code without it shows the scan error.
                    if (map.containsKey("zws2dsk:")) {
                        String sDskknow = map.get("zws2dsk:");
                        // The value is split on literal hyphens and must have at least eight
                        // groups; only the first group is returned. For "a-b-c-d-e-f-g-h" the
                        // result key is "a", while a value with seven groups shows the scan error
                        // instead.
                        String dskKnow[] = sDskknow.split(Pattern.quote("-"));

                        if (dskKnow.length >= 8) {
                            setResult(2, new Intent().putExtra("securityKey",
                                    dskKnow[0]));
                            finish();
                        } else {
                            showInfoAlert(R.string.ERROR_COULD_NOT_SCAN_QR_CODE_DEVICE, null);
                        }
                    } else {
                        showInfoAlert(R.string.ERROR_COULD_NOT_SCAN_QR_CODE_DEVICE, null);
                    }
                }
                // The scanned code holds the device security key, so only its length is logged
                BBLogger.trace(LOG_TAG, "code length " + (code == null ? 0 : code.length()));
            } else {
                showInfoAlert(R.string.ERROR_COULD_NOT_SCAN_QR_CODE_DEVICE, null);
            }
        } else if (resultCode == 100) {
            // Relays the key from the manual screen in the same result shape, code 2 with a
            // "securityKey" extra, as a scanned key, then closes this screen.
            String securityKey = data.getExtras().getString("securityKey");
            setResult(2,
                    new Intent().putExtra("securityKey", securityKey));
            finish();
        }
    }

    /**
     * Sets the default behaviour.
     */
    private void setDefaultBehaviour() {
        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        setProgressBar(50);
        ((TextView) findViewById(R.id.tv_install)).setTextColor(getResources().getColor(R.color.colorPrimary));
        ((TextView) findViewById(R.id.tv_access_device_security_key)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_device_security_key_info)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_access_qr_code)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_access_qr_instruction)).setTypeface(getBBApplication().getRobotoRegular());

        ((TextView) findViewById(R.id.access_device_security_key_details)).setTypeface(getBBApplication()
                .getRobotoMedium());
        ((TextView) findViewById(R.id.access_device_security_key_instruction)).setTypeface(getBBApplication()
                .getRobotoRegular());

        // Both tiles send clicks to onClick, which tells them apart by view id.
        viewQR = findViewById(R.id.ll_qr_code);
        viewSerialNo = findViewById(R.id.ll_access_device_security_key);
        viewQR.setOnClickListener(this);
        viewSerialNo.setOnClickListener(this);
    }

}
