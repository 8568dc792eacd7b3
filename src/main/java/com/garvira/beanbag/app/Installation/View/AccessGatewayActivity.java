/*
 * Starts gateway setup either from a gateway's QR code or from serial number entry in
 * GatewaySerialActivity. A scan goes through the camera permission check in onClick, or through
 * onRequestPermissionsResult, to the ZXing scanner. onActivityResult then reads the serial number
 * and MAC id from the code and records in ActionContext whether the code carried a "zws2dsk:"
 * field. After that it either shows an alert, requests ownership through GatewayUserController, or
 * saves the gateway through GatewaySettingsController and opens ConnectGatewayActivity. Launch
 * extras decide which flow applies and are forwarded to the next screen, while BBApplication holds
 * shared state such as the Wi-Fi change flag, the stored gateway MAC id, the access PIN and the
 * force-owner token.
 */
package com.garvira.beanbag.app.Installation.View;

import android.Manifest;
import android.content.DialogInterface;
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
import com.garvira.beanbag.androidsdk.common.WifiUtility;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.GatewaySettingsController;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;
import com.garvira.beanbag.app.User.Model.MyGateway;
import com.garvira.beanbag.app.User.View.SuccessfulInvitationActivity;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import java.util.HashMap;

/**
 * The Class AccessGatewayActivity.
 */
public class AccessGatewayActivity extends BaseActivity implements View.OnClickListener {

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = AccessGatewayActivity.class.getSimpleName();

    /** The Constant REQUEST_CAMERA. */
    private static final int REQUEST_CAMERA = 0;

    /** The view qr. */
    private View viewQR = null;

    /** The view serial no. */
    private View viewSerialNo = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.garvira.beanbag.app.Core.View.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isRequiredTheme is cleared after super.onCreate, and onResume clears it again, so the
        // flag stays false each time the screen comes back.
        isRequiredTheme = false;
        setContentView(R.layout.activity_access_gateway);
        setupActionBar();
        setTitle(getString(R.string.connect_to_gateway));

        // Any launch extras hide the status view, whichever flow they belong to.
        if (getIntent().getExtras() != null) {
            findViewById(R.id.view_status).setVisibility(View.GONE);
        }
        setDefaultBehaviour();
        hideSoftKeypad();
    }

    /**
     * Sets the default behaviour.
     */
    private void setDefaultBehaviour() {
        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        setProgressBar(20);

        ((TextView) findViewById(R.id.tv_start)).setTextColor(getResources()
                .getColor(R.color.colorPrimary));
        ((TextView) findViewById(R.id.tv_access_gateway))
                .setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_access_gateway_info))
                .setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_access_qr_code))
                .setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_access_qr_instruction))
                .setTypeface(getBBApplication().getRobotoRegular());

        ((TextView) findViewById(R.id.access_gateway_details))
                .setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.access_gateway_instruction))
                .setTypeface(getBBApplication().getRobotoRegular());

        viewQR = findViewById(R.id.ll_qr_code);
        viewSerialNo = findViewById(R.id.ll_gateway_sno);
        viewQR.setOnClickListener(this);
        viewSerialNo.setOnClickListener(this);
        // Wi-Fi is started as soon as the screen is set up, before any scan or serial entry.
        WifiUtility.startWifi(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled; a cancelled scan leaves the screen as it is and shows no
        // alert.
        if (resultCode == RESULT_OK) {
            // parseActivityResult returns null for request codes that are not from the ZXing scan,
            // which ends in the scan error alert at the bottom.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                String code = result.getContents();
                if (!TextUtils.isEmpty(code)) {
                    // QR code fields read here: zws2dsk:, S.NO. and MAC ID:
                    HashMap<String, String> map = StringUtility.parseQRCode(code);

                    // The flag is rewritten on every non-empty scan, so scanning a code without
                    // "zws2dsk:" clears a true value left by an earlier scan.
                    if (map.containsKey("zws2dsk:")) {
                        ActionContext.putValue("secured_gateway", true, this);
                    } else {
                        ActionContext.putValue("secured_gateway", false, this);
                    }

                    // Both the serial number and the MAC id are required; a code with only one of
                    // them shows the scan error, and only the secured_gateway flag has been stored
                    // by then.
                    if (map.containsKey("S.NO.") && map.containsKey("MAC ID:")) {

                        String sno = map.get("S.NO.");
                        String macId = map.get("MAC ID:");
                        // hexToLong is applied to the MAC id in several places below; a
                        // NumberFormatException from any of them is caught at the end and shown as
                        // a scan error, so a malformed MAC id stops before either controller is
                        // called.
                        try {

                            // While a Wi-Fi credential change is in progress, the scanned gateway
                            // must be the one whose MAC id BBApplication already holds; the
                            // scanned value is compared after conversion with hexToLong.
                            if (((BBApplication) getApplication()).isWifiCredentialChangeInProgress()
                                    && BBApplication.get().getGatewayMacId() != StringUtility.hexToLong(macId)) {
                                showInfoAlert(R.string.incorrect_gateway_mac_id_for_wifi_change, null);
                            } else {
                                boolean isFromAccessSystemPin = false;
                                // isFromAccessSystemPin becomes true only when extras are
                                // non-null, which is what lets the access PIN branch further down
                                // read getIntent().getExtras() without its own null check.
                                if (getIntent().getExtras() != null
                                        && getIntent().getExtras().containsKey(
                                                "access_system_pin_value")) {
                                    isFromAccessSystemPin = true;

                                }

                                // Stop if already associated with the gateway, unless changing Wi-Fi or coming from the access PIN
                                if (MyGateway.getByMacId(StringUtility.hexToLong(macId)) == null
                                        || ((BBApplication) getApplication()).isWifiCredentialChangeInProgress()
                                        || isFromAccessSystemPin) {
                                    // proceed
                                    // check if it is take ownership from app
                                    if (getIntent().getExtras() != null
                                            && getIntent().getExtras().containsKey(
                                                    "key_gateway_take_ownership_request")) {
                                        // A take-ownership request skips clearing the token and
                                        // saving the gateway, and goes straight to the ownership
                                        // request.
                                        takeOwnershipRequest(StringUtility.hexToLong(macId));
                                    } else {
                                        // remove token if any
                                        BBApplication.dataProvider.clearTokenData();

                                        // The gateway is saved from the raw serial and MAC
                                        // strings, after the previous token has been cleared; the
                                        // controller reports back through getCallback.
                                        new GatewaySettingsController(AccessGatewayActivity.this, getCallback())
                                                .addGatewayDetails(sno, macId);

                                        // Progress is set to 4 just before ConnectGatewayActivity
                                        // is opened.
                                        setProgressBar(4);
                                        Intent intent = new Intent(AccessGatewayActivity.this,
                                                ConnectGatewayActivity.class);
                                        // The branches are tried in this order and only the first
                                        // match is forwarded. For example, a launch carrying both
                                        // "welcome_journey" and "access_system_pin_value" forwards
                                        // only the journey and its certification flag, and does
                                        // not store the PIN.
                                        if (getIntent().getExtras() != null
                                                && getIntent().getExtras().containsKey(
                                                        "welcome_journey")) {
                                            intent.putExtra("welcome_journey", getIntent().getExtras()
                                                    .getString("welcome_journey"));
                                            intent.putExtra("isFromCertification", getIntent().getExtras()
                                                    .getBoolean("isFromCertification", false));
                                            startActivity(intent);
                                        } else if (getIntent().getExtras() != null
                                                && getIntent().getExtras()
                                                        .containsKey("key_zw_certification")) {
                                            intent.putExtra("key_zw_certification", getIntent().getExtras()
                                                    .getString("key_zw_certification"));
                                            startActivity(intent);
                                        } else if (isFromAccessSystemPin) {
                                            // The PIN is stored on BBApplication first and then
                                            // read back for the extra, so later screens can get it
                                            // from either place.
                                            BBApplication.get().setGatewayAccessPin(
                                                    getIntent().getExtras().getString(
                                                            "access_system_pin_value"));
                                            // The gas safety value is copied only when the launch
                                            // extras contain it.
                                            if (getIntent().getExtras().containsKey(Constants.GAS_SAFETY)) {
                                                intent.putExtra(
                                                        Constants.GAS_SAFETY,
                                                        getIntent().getExtras().getString(
                                                                Constants.GAS_SAFETY));
                                            }
                                            intent.putExtra("access_system_pin_value",
                                                    BBApplication.get().getGatewayAccessPin());
                                            startActivity(intent);
                                        } else if (getIntent().getExtras() != null
                                                && getIntent().getExtras().containsKey(
                                                        "key_gateway_take_ownership")) {
                                            // As with the PIN, the force-owner token is stored on
                                            // BBApplication and the stored value is what gets
                                            // forwarded.
                                            BBApplication.get().setForceOwnerToken(
                                                    getIntent().getExtras().getString("key_gateway_take_ownership"));
                                            intent.putExtra("key_gateway_take_ownership",
                                                    BBApplication.get().getForceOwnerToken());
                                            startActivity(intent);
                                        } else if (ActionContext.contains(
                                                "kitId", this)
                                                && (Long) ActionContext.getValue(
                                                        "kitId", this) == 100) {
                                            // The kit 100 branch is the only one here that
                                            // finishes this screen after starting the next, so
                                            // going back from ConnectGatewayActivity does not
                                            // return here.
                                            if (getIntent().getExtras() != null
                                                    && getIntent().getExtras().containsKey(
                                                            "userSelection")) {
                                                intent.putExtra("userSelection", getIntent().getExtras()
                                                        .getString("userSelection"));
                                            }
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            startActivity(intent);
                                        }
                                    }
                                } else {
                                    // When the user already has this gateway, dismissing the alert
                                    // leaves this screen: installers, as reported by SessionInfo,
                                    // go to HomeActivity and everyone else goes to
                                    // NewInstallationActivity.
                                    showInfoAlert(R.string.ERROR_USER_ALREADY_ASSOCIATED_WITH_GATEWAY,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int arg1) {
                                                    Intent intent = null;
                                                    if (SessionInfo.isInstaller()) {
                                                        intent = new Intent(AccessGatewayActivity.this,
                                                                HomeActivity.class);
                                                    } else {
                                                        intent = new Intent(AccessGatewayActivity.this,
                                                                NewInstallationActivity.class);
                                                    }
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                }
                            }

                        } catch (NumberFormatException e) {
                            // A MAC id that hexToLong cannot parse shows the general scan error,
                            // not the Wi-Fi change mismatch alert.
                            showInfoAlert(R.string.ERROR_COULD_NOT_SCAN_QR_CODE, null);
                        }
                    } else {
                        // Some information missing.
                        showInfoAlert(R.string.ERROR_COULD_NOT_SCAN_QR_CODE, null);

                    }

                } else {
                    // Invalid QR Code
                    showInfoAlert(R.string.ERROR_COULD_NOT_SCAN_QR_CODE, null);
                }

                // The scanned code holds the device security key, so only its length is logged
                BBLogger.trace(LOG_TAG, "code length " + (code == null ? 0 : code.length()));
            } else {
                // Reached when parseActivityResult gives no result, for instance for a request
                // code that did not come from the scanner.
                showInfoAlert(R.string.ERROR_COULD_NOT_SCAN_QR_CODE, null);
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v2) {
        if (v2.getId() == R.id.ll_qr_code) {

            // The scanner starts only after checkPermission reports success; REQUEST_CAMERA is the
            // code that onRequestPermissionsResult checks for.
            checkPermission(Manifest.permission.CAMERA, REQUEST_CAMERA, getString(R.string.camera),
                    new IActionCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            IntentIntegrator integrator = new IntentIntegrator(AccessGatewayActivity.this);
                            integrator.setOrientationLocked(false);
                            integrator.setPrompt(getString(R.string.access_qr_instruction)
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
        } else if (v2.getId() == R.id.ll_gateway_sno) {
            // The serial entry path checks extras in a different order from the scan path:
            // ownership request, ownership token, welcome journey, access PIN, certification, then
            // kit 100. Only the first match is forwarded.
            Intent intent = new Intent(AccessGatewayActivity.this, GatewaySerialActivity.class);
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("key_gateway_take_ownership_request")) {

                // The ownership request marker is passed with its own key as the value; this
                // screen only ever tests whether the key is present.
                intent.putExtra("key_gateway_take_ownership_request",
                        "key_gateway_take_ownership_request");

                startActivity(intent);
            } else if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("key_gateway_take_ownership")) {

                intent.putExtra("key_gateway_take_ownership",
                        getIntent().getExtras().getString("key_gateway_take_ownership"));

                startActivity(intent);
            } else if (getIntent().getExtras() != null &&
                    getIntent().getExtras().containsKey("welcome_journey")) {
                intent.putExtra("welcome_journey", getIntent().getExtras().getString(
                        "welcome_journey"));
                intent.putExtra("isFromCertification", getIntent().getExtras().getBoolean("isFromCertification",
                        false));
                startActivity(intent);
            } else if (getIntent().getExtras() != null &&
                    getIntent().getExtras().containsKey("access_system_pin_value")) {
                if (getIntent().getExtras().containsKey(Constants.GAS_SAFETY)) {
                    intent.putExtra(Constants.GAS_SAFETY, getIntent().getExtras().getString(Constants.GAS_SAFETY));
                }
                // Unlike the scan path, the PIN is passed straight through here and is not stored
                // on BBApplication.
                intent.putExtra("access_system_pin_value", getIntent().getExtras().getString(
                        "access_system_pin_value"));
                startActivity(intent);
            } else if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("key_zw_certification")) {
                intent.putExtra("key_zw_certification",
                        getIntent().getExtras().getString("key_zw_certification"));
                startActivity(intent);
            } else if (ActionContext.contains(
                    "kitId", this)
                    && (Long) ActionContext.getValue(
                            "kitId", this) == 100) {
                if (getIntent().getExtras() != null
                        && getIntent().getExtras().containsKey("userSelection")) {
                    intent.putExtra("userSelection", getIntent().getExtras()
                            .getString("userSelection"));
                }

                // As on the scan path, kit 100 is the only case that also finishes this screen.
                startActivity(intent);
                finish();
            } else {
                startActivity(intent);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // Repeats the scanner setup from the onSuccess callback in onClick; the prompt and timeout
        // have to be changed in both places together.
        if (requestCode == REQUEST_CAMERA && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            IntentIntegrator integrator = new IntentIntegrator(AccessGatewayActivity.this);
            integrator.setOrientationLocked(false);
            integrator.setPrompt(getString(R.string.access_qr_instruction) + "\n"
                    + getString(R.string.flash_light_on_instruction));
            integrator.setTimeout(60000);
            integrator.initiateScan();
        }
    }

    /**
     * Take ownership request.
     *
     * @param macId
     *            the macid
     */
    private void takeOwnershipRequest(long macId) {

        // Without a connection, only a message is shown and no progress indicator or request is
        // started.
        if (StringUtility.isConnectingToInternet(AccessGatewayActivity.this)) {
            showProgress();
            // Progress is shown before the request and hidden in both callbacks, so each outcome
            // must call hideProgress or the indicator stays on screen.
            new GatewayUserController(this, getCallback()).takeOwnership(macId, new IActionCallback() {

                @Override
                public void onSuccess(Object data) {

                    hideProgress();

                    // On success, the result screen receives the same ownership request marker and
                    // this screen finishes, so going back skips it.
                    Intent intent = new Intent(AccessGatewayActivity.this, SuccessfulInvitationActivity.class);
                    intent.putExtra("key_gateway_take_ownership_request",
                            "key_gateway_take_ownership_request");

                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(int errCode, String errMessage) {

                    hideProgress();

                    // The failure message comes from the controller; dismissing the alert keeps
                    // this screen open.
                    showInfoAlert(errMessage, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            });

        } else {
            showMessage(R.string.ERROR_NO_INTERNET);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag on every resume keeps it matching the value set in onCreate.
        isRequiredTheme = false;
    }
}
