/*
 * Asks for the account email to start a password reset, then hands off to the one-time-code
 * screen. onCreate wires the Done key and the Continue button to verifyEmail. verifyEmail checks
 * the trimmed, lower-cased address locally and shows inline errors on the TextInputLayout. Only a
 * valid address is sent through ChangePasswordController.forgotPassword, and a positive user id in
 * the success callback opens VerifyOTPActivity with the title, email, id and the ForgotPassword
 * verification type.
 */
package com.garvira.beanbag.app.User.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.User.Business.OTPVerificationType;
import com.garvira.beanbag.app.User.Controller.ChangePasswordController;

import java.util.ArrayList;

public class ForgotPasswordActivity extends BaseActivity {

    private AutoCompleteTextView mEmailView;
    private TextInputLayout tilEmail;
    private TextView btnContinue;
    /**
     * Activity title captured in onCreate and forwarded as the TITLE extra, so the verification
     * screen shows the same heading.
     */
    String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        setupActionBar();

        mTitle = getTitle().toString();

        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        tilEmail = (TextInputLayout) findViewById(R.id.tilEmail);
        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done IME action submits; returning false for other actions leaves them
                // to the default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    verifyEmail();
                    return true;
                }

                return false;
            }
        });

        btnContinue = (TextView) findViewById(R.id.btnContinue);
        // The button starts disabled; the TextChangeHandler attached at the end of onCreate
        // watches the email field together with this button and its layout.
        disableButton(btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyEmail();
            }
        });
        ((TextView) findViewById(R.id.txtTitle)).setTypeface(this.getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.txtHint)).setTypeface(this.getBBApplication().getRobotoRegular());
        btnContinue.setTypeface(this.getBBApplication().getRobotoBold());

        setTextChangedHandler();

    }

    private void setTextChangedHandler() {
        ArrayList<TextView> editTextList = new ArrayList<>();
        editTextList.add(mEmailView);

        ArrayList<TextInputLayout> tilList = new ArrayList<>();
        tilList.add(tilEmail);

        ArrayList<View> buttonList = new ArrayList<>();
        buttonList.add(btnContinue);

        // The theme color is read once here, so the handler keeps the color that was current when
        // onCreate ran.
        TextChangeHandler textHandler = new TextChangeHandler(editTextList, buttonList, getApplicationContext(), tilList, getThemeColor().getColor());

        mEmailView.addTextChangedListener(textHandler);
    }

    // Code to verify the email address.
    public void verifyEmail() {
        hideSoftKeypad();
        // Progress is shown before validation, so each exit path below calls hideProgress: the
        // validation-failure branch and both network callbacks.
        showProgress();

        String email = mEmailView.getText().toString().trim().toLowerCase();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(email)) {
            tilEmail.setError(getString(R.string.ERROR_FIELD_REQUIRED));
            focusView = mEmailView;
            cancel = true;
        } else if (!StringUtility.isEmailValid(email)) {
            tilEmail.setError(getString(R.string.ERROR_INCORRECT_EMAILID));
            focusView = mEmailView;
            cancel = true;
        } else {
            // Both the field's own error and the layout's error are cleared, so no message from an
            // earlier failed attempt remains.
            mEmailView.setError(null);
            tilEmail.setError(null);
        }

        if (cancel) {
            focusView.requestFocus();
            hideProgress();
        } else {
            ChangePasswordController changePasswordController = new ChangePasswordController(this, getCallback());
            changePasswordController.forgotPassword(email, new IActionCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideProgress();
                    // The success payload is read as an Integer user id; an id of 0 or below shows
                    // the unknown-error alert instead of opening the next screen.
                    int userId = (Integer) data;
                    if (userId > 0) {
                        Intent verifyOTPIntent = new Intent(ForgotPasswordActivity.this, VerifyOTPActivity.class).
                                putExtra("TITLE", mTitle).
                                putExtra("EMAIL_ID", email).
                                putExtra("USER_ID", userId).
                                putExtra("OTP_VERIFICATION_TYPE", OTPVerificationType.ForgotPassword);
                        // This activity is not finished, so backing out of verification returns to
                        // the email form.
                        startActivity(verifyOTPIntent);
                    }
                    else {
                        showInfoAlert(R.string.ERROR_UNKNOWN, null);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    hideProgress();
                    // For error code 856 no alert is shown here; every other failure shows the
                    // message passed to the callback.
                    if (errorCode != 856) {
                        showInfoAlert(errorMessage, null);
                    }
                }
            });
        }
    }
}
