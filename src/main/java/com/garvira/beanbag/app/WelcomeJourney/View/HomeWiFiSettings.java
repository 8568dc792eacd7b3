/*
 * Collects the password for the home Wi-Fi network whose name is shown on screen and decides the
 * next step of the gateway setup. The Continue button, or the keyboard's Done action, runs
 * onClick, which checks the password, stores the network name and password in ActionContext and
 * then opens either GatewayConnecting or PrepareGatewayActivity. When the screen is started with a
 * "welcome_journey" extra, it reloads the values already stored in ActionContext and goes straight
 * on to GatewayConnecting. The "isFromCertification" flag from the starting intent is passed to
 * whichever screen comes next.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.WifiUtility;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.View.PrepareGatewayActivity;

public class HomeWiFiSettings extends BaseScheduleActivity implements View.OnClickListener {

    private TextView tvWiFiSettingsContinue = null;
    private TextView tvWiFiNameSettings = null;
    private boolean isContinueClicked = false;
    private EditText etWiFiPass = null;
    private TextView tvShowPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before setDefaultBehaviour, because that method looks up every
        // view with findViewById.
        setContentView(R.layout.home_wifi_settings);
        setupActionBar();
        setTitle(getString(R.string.wifi_network));
        trackPageName("Welcome journey Home WiFi");
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour() {

        this.tvWiFiNameSettings = (TextView) findViewById(R.id.tv_wifi_name_settings);
        this.tvWiFiSettingsContinue = (TextView) findViewById(R.id.tv_wifi_settings_continue);
        this.tvWiFiSettingsContinue.setOnClickListener(this);
        this.etWiFiPass = (EditText) findViewById(R.id.et_wifi_password_settings);

        this.tvShowPassword = (TextView) findViewById(R.id.tvShowPassword);

        ((TextView) findViewById(R.id.tv_wifi)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_wifi_desc)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_wifi_name_settings)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tvShowPassword)).setTypeface(getBBApplication().getRobotoRegular());

        tvWiFiSettingsContinue.setTypeface(getBBApplication().getRobotoBold());

        // Pressing Done on the keyboard runs the same checks as tapping Continue, by firing that
        // view's click listener. Other editor actions return false, so the system handles them as
        // usual.
        etWiFiPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tvWiFiSettingsContinue.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        tvShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label's current text records the toggle state. If it reads as the "hide"
                // string, the password is visible now, so it is masked again and the label
                // switches back to "show".
                if (tvShowPassword.getText().toString().equals(getString(R.string.action_hide_password))) {
                    // hide password
                    etWiFiPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    tvShowPassword.setText(getString(R.string.action_show_password));

                } else {
                    // show password
                    etWiFiPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    tvShowPassword.setText(getString(R.string.action_hide_password));
                }

                // move cursor to end
                etWiFiPass.setSelection(etWiFiPass.length());
            }
        });

        // set default wi-fi name
        SharedPreferences preferences;

        // Arriving with a "welcome_journey" extra means the name and password were saved to
        // ActionContext on an earlier pass. They are put back into the fields, and
        // GatewayConnecting starts at once with the forwarded certification flag.
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("welcome_journey")) {
            tvWiFiNameSettings.setText(ActionContext.getValue("ss_id", this).toString());
            etWiFiPass.setText(ActionContext.getValue("password", this).toString());
            startActivity(new
                    Intent(this, GatewayConnecting.class).
                    putExtra("isFromCertification", getIntent().getExtras().getBoolean("isFromCertification", false)));
        } else {
            // Otherwise only the network name is prefilled, from the default shared preferences
            // under "ss_id". It is empty if nothing is stored there, and the password field starts
            // blank.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            tvWiFiNameSettings.setText(preferences.getString("ss_id", ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        this.isContinueClicked = true;
        // An empty password gets the "required" alert, and a password shorter than 8 characters
        // gets the "too short" alert below. For example, "abc12" (5 characters) is rejected and
        // "abcd1234" (8 characters) is accepted.
        if (etWiFiPass.getText().toString().length() == 0) {
            etWiFiPass.setText("");
            etWiFiPass.setSelection(0);
            showInfoAlert(R.string.ERROR_WIFI_PASSWORD_REQUIRED, null);
            return;
        }

        if (etWiFiPass.getText().toString().length() >= 8) {
            // The network name is trimmed before it is stored, but the password is stored exactly
            // as typed, because spaces can be part of a Wi-Fi password.
            ActionContext.putValue("ss_id", this.tvWiFiNameSettings.getText().toString().trim(), HomeWiFiSettings.this);
            ActionContext.putValue("password", this.etWiFiPass.getText().toString(), HomeWiFiSettings.this);
            // GatewayConnecting is chosen only when a local WebSocket connection to the gateway is
            // already open and the entered name differs from the Wi-Fi network the phone is on
            // now. In every other case the flow goes to PrepareGatewayActivity and is tagged with
            // the "welcome_journey" extra.
            if (BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)
                    && !this.tvWiFiNameSettings.getText().toString().equals(WifiUtility.getCurrentWiFiName(this))) {

                startActivity(new
                        Intent(this, GatewayConnecting.class).
                        putExtra("isFromCertification", getIntent().getBooleanExtra("isFromCertification", false)));
            } else {
                startActivity(new
                        Intent(this, PrepareGatewayActivity.class)
                        .putExtra("welcome_journey", "welcome_journey")
                        .putExtra("isFromCertification", getIntent().getBooleanExtra("isFromCertification", false))
                );
            }
        } else {
            showInfoAlert(R.string.ERROR_WIFI_PASSWORD_TOO_SHORT, null);
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with a "user_commissioning" extra, HomeActivity is started
        // before the normal back handling finishes this screen.
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("user_commissioning")) {
            startActivity(new
                    Intent(this, HomeActivity.class));
        }

        super.onBackPressed();
    }
}
