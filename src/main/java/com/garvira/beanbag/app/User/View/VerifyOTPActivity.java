/*
 * Lets the user enter a one-time code sent to an email address, then moves on according to the
 * verification type. bindUIEvents reads the email, verification type, title and user id from the
 * launching intent's extras, or from the saved bundle after recreation. It wires the resend,
 * restart and verify buttons only when every check passes; otherwise an alert closes the screen. A
 * static CustomCountDownTimer drives the resend link: this activity listens to it while resumed,
 * shows the remaining time on each tick, and re-enables resend when it ends. Verify and resend go
 * through VerifyOTPController, whose callbacks hide the progress indicator and then navigate,
 * close the screen or show an error.
 */
package com.garvira.beanbag.app.User.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.CustomCountDownTimer;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Core.View.OnTickUpdateListener;
import com.garvira.beanbag.app.Core.View.SuccessActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.User.Business.OTPVerificationType;
import com.garvira.beanbag.app.User.Controller.VerifyOTPController;

import java.util.ArrayList;

public class VerifyOTPActivity extends BaseActivity implements OnTickUpdateListener {

    /**
     * Key for the extras bundle in onSaveInstanceState; bindUIEvents reads it back only when the
     * intent itself carries no extras.
     */
    private static final String STATE_INTENT_EXTRAS = "extras";
    /**
     * Passed to CustomCountDownTimer.startTimer each time the resend wait begins, both on first
     * creation and after each successful resend.
     */
    private static final int RESEND_OTP_WAIT_SECONDS = 60;

    private int mUserId;
    private String mEmail;
    private String mTitle;
    private TextView txtResendOTP;
    private TextView txtRestart;
    private TextView btnVerify;

    private EditText mOTPView;
    private TextInputLayout tilOTP;
    private OTPVerificationType mOTPType;
    /**
     * Held in a field so onSaveInstanceState can store it; it may be null when neither the intent
     * nor the saved state had extras.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        bindUIEvents(savedInstanceState);
    }

    private void bindUIEvents(Bundle savedInstanceState) {

        mOTPView = (EditText) findViewById(R.id.txtOTP);
        tilOTP = (TextInputLayout) findViewById(R.id.tilOTP);

        mOTPView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    verifyOTP();
                    return true;
                }
                return false;
            }
        });

        //To retrieve extra's parameter
        extras = getIntent().getExtras();
        // Intent extras take precedence, and the saved copy is used only when they are absent.
        if(extras == null  && savedInstanceState != null){ // If lost the instanceState
            extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);
        }

        //Validate parameters
        String invalidParameterMessage = "";
        // Each failed check below overwrites this message, so the last failing check wins: a bad
        // email plus a user id of 0 shows the operation-failed text, not the email error.
        if(extras == null) {
            // Extras Null.
            invalidParameterMessage = getString(R.string.ERROR_OTP_OPERATION_FAILED);
        }
        else {
            //EmailID
            if(extras.containsKey("EMAIL_ID")) {
                mEmail = extras.getString("EMAIL_ID", "");
            }
            // mEmail is still null when the key is missing, and TextUtils.isEmpty treats null as
            // empty, so a missing email is caught here.
            if (TextUtils.isEmpty(mEmail) || !StringUtility.isEmailValid(mEmail)) {
                invalidParameterMessage = getString(R.string.ERROR_INCORRECT_EMAILID);
            }
            TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
            txtEmail.setText(mEmail);

            //OTPType
            if (extras.containsKey("OTP_VERIFICATION_TYPE")) {
                // extras.get returns Object, so this cast needs the stored value to be an
                // OTPVerificationType or null; any other type throws ClassCastException.
                mOTPType = (OTPVerificationType) extras.get("OTP_VERIFICATION_TYPE");
            }
            if (mOTPType == null) {
                // Invalid OTPType.
                invalidParameterMessage = getString(R.string.ERROR_OTP_OPERATION_FAILED);
            }

            //Title
            mTitle = extras.getString("TITLE", getString(R.string.title_activity_verify_otp));
            setTitle(mTitle);

            //UserId
            mUserId= extras.getInt("USER_ID", 0);
            // The default of 0 makes a missing USER_ID fail this check as well.
            if (mUserId<=0) {
                // Invalid UserId.
                invalidParameterMessage = getString(R.string.ERROR_OTP_OPERATION_FAILED);
            }
        }

        TextView textView;
        textView = (TextView) findViewById(R.id.txtTitle);
        textView.setTypeface(getBBApplication().getRobotoMedium());
        textView = (TextView) findViewById(R.id.txtHint);
        textView.setTypeface(getBBApplication().getRobotoRegular());
        // Email Id
        textView = (TextView) findViewById(R.id.txtEmail);
        textView.setTypeface(getBBApplication().getRobotoRegular());
        // Incorrect EmailId
        textView = (TextView) findViewById(R.id.txtWrongEmail);
        textView.setTypeface(getBBApplication().getRobotoRegular());

        // On the failure path txtResendOTP, txtRestart and btnVerify stay null, which is why
        // setThemeColor and stopResendOTPTimer check them for null.
        if(TextUtils.isEmpty(invalidParameterMessage)) {
            // Resend OTP button
            txtResendOTP = (TextView) findViewById(R.id.txtResendOTP);
            txtResendOTP.setTypeface(getBBApplication().getRobotoMedium());
            txtResendOTP.setClickable(true);
            txtResendOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendOTP();
                }
            });

            // Restart button
            txtRestart = (TextView) findViewById(R.id.txtRestart);
            txtRestart.setTypeface(getBBApplication().getRobotoMedium());
            txtRestart.setClickable(true);
            txtRestart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restart();
                }
            });

            // Verify button
            btnVerify = (TextView) findViewById(R.id.btnVerifyOTP);
            btnVerify.setTypeface(getBBApplication().getRobotoBold());
            // Verify starts disabled; btnVerify is then handed to TextChangeHandler as the submit
            // button in setTextChangedHandler.
            disableButton(btnVerify);
            btnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyOTP();
                }
            });

            // The countdown starts only on first creation; after recreation it is not restarted
            // here, and onPostResume registers this instance as the static timer's listener again.
            if(savedInstanceState == null)
                startResendOTPTimer();

            setTextChangedHandler();
        }
        else {
                    // Dismissing this alert calls restart, which finishes the activity, so invalid
                    // parameters never leave a usable screen.
                    showInfoAlert(invalidParameterMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            restart();
                        }
                    }
            );
        }

        setupActionBar();
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();

        if(txtResendOTP != null)
            txtResendOTP.setTextColor(getThemeColor().getColor());

        if(txtRestart != null)
            txtRestart.setTextColor(getThemeColor().getColor());
    }

    private void setTextChangedHandler() {
        ArrayList<TextView> txtViews = new ArrayList<>();
        txtViews.add(mOTPView);
        ArrayList<TextInputLayout> textInputLayouts = new ArrayList<>();
        textInputLayouts.add(tilOTP);
        ArrayList<View> submitButtons = new ArrayList<>();
        submitButtons.add(btnVerify);


        // Registers the handler for the single OTP field, its TextInputLayout and the verify
        // button, using the current theme color.
        mOTPView.addTextChangedListener(new TextChangeHandler(txtViews, submitButtons, getApplicationContext(), textInputLayouts, getThemeColor().getColor()));
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Registering here and unregistering in onPause means timer callbacks, which touch
        // txtResendOTP, only arrive while the activity is in the foreground.
        CustomCountDownTimer.registerListener(this);
    }

    @Override
    protected void onPause() {
        CustomCountDownTimer.unregisterListener();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle(STATE_INTENT_EXTRAS, extras);
        super.onSaveInstanceState(outState);
    }

    /**
     * Registers before starting so the first tick already reaches this activity; resend clicks are
     * blocked for the whole wait.
     */
    private void startResendOTPTimer() {
        // Resend is offered again when the countdown ends (onTickFinished).
        txtResendOTP.setClickable(false);
        CustomCountDownTimer.registerListener(this);
        CustomCountDownTimer.startTimer(RESEND_OTP_WAIT_SECONDS);
    }

    /**
     * Resets only the link's text, color and clickability; it makes no call on
     * CustomCountDownTimer.
     */
    private void stopResendOTPTimer() {
        if(txtResendOTP!= null) {
            txtResendOTP.setText(getString(R.string.action_resend_otp));
            txtResendOTP.setTextColor(getThemeColor().getColor());
            txtResendOTP.setClickable(true);
        }
    }


    @Override
    public void onTickUpdate(String time) {
        // The time string comes from the timer as is and is appended after the progress label with
        // one space between them.
        String progressText = getString(R.string.resend_otp_timer_progress)  + " " + time;
        txtResendOTP.setText(progressText);
    }

    @Override
    public void onTickFinished() {
        txtResendOTP.setText(getString(R.string.action_resend_otp));
        txtResendOTP.setTextColor(getThemeColor().getColor());
        txtResendOTP.setClickable(true);
        // Plays the default notification sound; getRingtone can return null, for example when no
        // such sound exists, so playback is skipped then.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(this, notification);
        if (r != null)
            r.play();
    }



    private void resendOTP() {

        hideSoftKeypad();

        // Guards the user id again, because the resend request needs a positive id.
        if(mUserId <= 0) {
            showInfoAlert(R.string.ERROR_OTP_OPERATION_FAILED, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    restart();
                }
            });
        } else {
            // Clears any code already typed, since it will not match the new one.
            mOTPView.setText("");
            showProgress();
            new VerifyOTPController(this, getCallback()).resendOTP(mOTPType, mUserId, new IActionCallback() {
                @Override
                public void onSuccess(Object result) {
                    hideProgress();
                    // The result is read as an Integer count of resends still allowed, and the
                    // cast throws if it is anything else. A value of 0 or less disables the link
                    // for the rest of this screen's life.
                    int remainingAttempts = ((Integer) result).intValue();

                    if (remainingAttempts > 0) {
                        showMessage(R.string.resend_otp_success);
                        // The wait restarts only when more attempts remain, e.g. a result of 2
                        // shows success and starts another 60-second countdown.
                        startResendOTPTimer();		// restart the timer
                    }else {
                        showMessage(R.string.resend_otp_max_attempts_reached);
                        txtResendOTP.setTextColor(getResources().getColor(R.color.text_grey_disabled));
                        txtResendOTP.setClickable(false);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    hideProgress();

                    // Error 856 only hides the progress indicator and shows no dialog.
                    if(errorCode == 856){
                        // No dialog is shown for this error.
                    }else {
                        showInfoAlert(errorMessage, null);
                    }
                }
            });
        }
    }

    /**
     * Finishes this activity rather than restarting anything, returning the user to the previous
     * screen.
     */
    private void restart() {
        hideSoftKeypad();
        stopResendOTPTimer();
        finish();
    }

    private void verifyOTP() {

        hideSoftKeypad();
        // Progress is shown before validation, so each early branch below must hide it again.
        showProgress();

        String otp = mOTPView.getText().toString().trim();
        // The trimmed length is checked, so " 12345 " (5 characters) shows the error while
        // "123456" or anything longer goes to the server.
        if (otp.length() < 6) {
            tilOTP.setError(getString(R.string.ERROR_OTP_INVALID));
            mOTPView.requestFocus();
            hideProgress();
        } else if(mUserId <= 0) {
            hideProgress();
            showInfoAlert(R.string.ERROR_OTP_OPERATION_FAILED, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    restart();
                }
            });
        } else {
            mOTPView.setError(null);
            tilOTP.setError(null);

            // A final copy is made so the anonymous callback can pass the verified code on to
            // ResetPasswordActivity.
            final String verifiedOTP = otp;

            new VerifyOTPController(this, getCallback()).verifyOTP(mOTPType, mEmail, mUserId, verifiedOTP, new IActionCallback() {
                @Override
                public void onSuccess(Object result) {
                    hideProgress();
                    Intent intent;
                    switch (mOTPType) {
                        // Registration goes to SuccessActivity, passing display strings and the
                        // class name of LoginActivity as the next target.
                        case Registration:
                            intent = new Intent(VerifyOTPActivity.this, SuccessActivity.class)
                                    .putExtra("TITLE", getString(R.string.title_activity_signup))
                                    .putExtra("TITLE_TEXT", getString(R.string.title_message_activity_signup_success))
                                    .putExtra("HINT_TEXT", getString(R.string.hint_message_activity_signup_success))
                                    .putExtra("ACTION_TEXT", getString(R.string.action_go_to_login))
                                    .putExtra("TARGET_CLASS", LoginActivity.class.getName());
                            break;
                        // ForgotPassword passes the email and the verified code on, so the reset
                        // screen can use them.
                        case ForgotPassword:
                            // Navigate to ResetPasswordActivity.
                            intent = new Intent(VerifyOTPActivity.this, ResetPasswordActivity.class)
                                    .putExtra("EMAIL_ID", mEmail)
                                    .putExtra("OTP", verifiedOTP);
                            break;
                        // SetLogin and any other value fall through to MainActivity.
                        case SetLogin:
                        default:
                            // Navigate to MainActivity
                            intent = new Intent(VerifyOTPActivity.this, MainActivity.class);
                            break;
                    }

                    // The link is reset before leaving, and finish removes this screen from the
                    // back stack.
                    stopResendOTPTimer();
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    hideProgress();
                    switch (errorCode) {
                        // These errors end the verification.
                        case 6104:
                        case 6106:
                        case 6107:
                        case 6108:
                        case 6109:
                            showInfoAlert(errorMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    restart();
                                }
                            });
                            break;

                        case 856:
                            // No dialog is shown for this error.
                            break;
                        default:
                            // Any other error keeps the screen open so the user can correct the
                            // code and retry.
                            showInfoAlert(errorMessage, null);
                            break;
                    }
                }
            });
        }
    }
}
