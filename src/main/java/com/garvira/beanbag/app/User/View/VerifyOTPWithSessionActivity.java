/*
 * Lets a logged-in user confirm a new email address with a one-time code. The new address comes
 * from the "newEmail" intent extra and the user id from SessionInfo, and both server calls use
 * OTPVerificationType.SetLogin. A Done menu item and the keyboard's done action both submit; the
 * item is enabled only while the trimmed code is non-empty, which is checked when the menu is
 * built and on every text change. Verification goes through UserInformationController and, on
 * success, logs the user out with an email-changed message, while resend goes through
 * VerifyOTPController with no countdown.
 */
package com.garvira.beanbag.app.User.View;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.User.Business.OTPVerificationType;
import com.garvira.beanbag.app.User.Controller.UserInformationController;
import com.garvira.beanbag.app.User.Controller.VerifyOTPController;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

/**
 * Verifies the OTP sent to a new email address of the logged-in user.
 */
public class VerifyOTPWithSessionActivity extends BaseActivity {
    private TextView txtResendOTP;
    private EditText mOTPView;
    /**
     * Null until onCreateOptionsMenu runs; the text watcher checks this before toggling the Done
     * item.
     */
    private Menu menu;
    private TextView tvEmail;
    private TextInputLayout tilOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp_for_email);
        setupActionBar();
        bindUIEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_space, menu);
        menu.findItem(R.id.action_done).setTitle(getString(R.string.action_done));

        // Sets the initial enabled state from the current text, so it is right even if text was
        // entered before the menu existed.
        if (TextUtils.isEmpty(mOTPView.getText().toString().trim())) {
            menu.findItem(R.id.action_done).setEnabled(false);
        } else {
            menu.findItem(R.id.action_done).setEnabled(true);
        }

        // Kept so the text watcher can enable or disable the Done item later.
        this.menu=menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_done) {
            // Submits, but still passes the item on to super, so BaseActivity handling also runs.
            validateInputs();
        }

        return super.onOptionsItemSelected(item);
    }

    private void bindUIEvents() {
        tvEmail = (TextView) findViewById(R.id.email);
        // getExtras() is dereferenced directly, so this screen needs a launching intent that
        // carries extras.
        tvEmail.setText(getIntent().getExtras().getString("newEmail"));

        tilOTP = (TextInputLayout) findViewById(R.id.tilOTP);
        mOTPView = (EditText) findViewById(R.id.txtOTP);
        mOTPView.setFocusable(true);
        mOTPView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    validateInputs();
                    return true;
                }
                return false;
            }
        });

        txtResendOTP = (TextView) findViewById(R.id.txtResendOTP);
        txtResendOTP.setClickable(true);
        txtResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOTP();
            }
        });

        mOTPView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Text can change before the menu has been created; the Done state is then set in
                // onCreateOptionsMenu.
                if (menu == null) {
                    return;
                }
                if (TextUtils.isEmpty(mOTPView.getText().toString().trim())) {
                    menu.findItem(R.id.action_done).setEnabled(false);
                } else {
                    menu.findItem(R.id.action_done).setEnabled(true);
                }
            }
        });
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();

        if(txtResendOTP != null)
            txtResendOTP.setTextColor(getThemeColor().getColor());
    }

    private void resendOTP() {
        hideSoftKeypad();
        mOTPView.setText("");
        showProgress();

        // Resends for the session's user with the SetLogin type; no timer is started after this
        // call.
        new VerifyOTPController(this, getCallback()).resendOTP(OTPVerificationType.SetLogin, SessionInfo.getUserId(), new IActionCallback() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();

                int remainingAttempts = ((Integer) result).intValue();

                // A result of 0 or less turns the link grey and unclickable for the rest of this
                // screen's life.
                if (remainingAttempts > 0) {
                    showMessage(R.string.resend_otp_success);
                } else {
                    showMessage(R.string.resend_otp_max_attempts_reached);
                    txtResendOTP.setTextColor(getResources().getColor(R.color.text_grey_disabled));
                    txtResendOTP.setClickable(false);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                hideProgress();

                // Error 813 closes the screen without a dialog; other errors show their message
                // and keep it open.
                if (errorCode == 813) {
                    finish();
                } else {
                    showInfoAlert(errorMessage, null);
                }
            }
        });
    }

    private void validateInputs() {

        hideSoftKeypad();
        showProgress();

        String otp = mOTPView.getText().toString().trim();
        // Same rule as above: fewer than 6 trimmed characters is rejected locally without a server
        // call.
        if (otp.length() < 6) {
            tilOTP.setError(getString(R.string.ERROR_OTP_INVALID));
            mOTPView.requestFocus();
            hideProgress();
        } else {
            tilOTP.setError(null);

            // The new address is read from the intent again rather than from tvEmail.
            new UserInformationController(this, getCallback()).verifyOTP(OTPVerificationType.SetLogin, getIntent().getExtras().getString("newEmail"), SessionInfo.getUserId(), otp, new IActionCallback() {
                @Override
                public void onSuccess(Object result) {
                    hideProgress();

                    // A successful change ends the session through BaseActivity.logout and shows
                    // the email-changed message.
                    VerifyOTPWithSessionActivity.this.logout(false, null,
                            VerifyOTPWithSessionActivity.this.getString(R.string.email_changed));
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    hideProgress();
                    switch (errorCode) {
                        // These errors close the screen after the dialog.
                        case 819:
                        case 828:
                        case 6104:
                        case 6106:
                        case 6107:
                        case 6108:
                        case 6109:
                            showInfoAlert(errorMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    VerifyOTPWithSessionActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideSoftKeypad();
                                            finish();
                                        }

                                    });
                                }
                            });
                            break;
                        // Error 856 only hides the progress indicator and shows no dialog.
                        case 856:
                            // No dialog is shown for this error.
                            break;
                        default:
                            // Other errors leave the screen open so the code can be re-entered.
                            showInfoAlert(errorMessage, null);
                            break;
                    }
                }
            });
        }
    }
}
