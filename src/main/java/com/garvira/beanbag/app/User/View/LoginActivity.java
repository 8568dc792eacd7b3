/*
 * Shows an email and password sign-in form that can switch between regular-user and installer
 * modes from the action-bar menu. onCreate loads the layout and calls bindUIEvents, which finds
 * the views, wires the show-password toggle, the forgot-password link and the sign-in button, and
 * attaches text watchers that drive the button. signIn checks the fields locally and passes the
 * credentials and the isInstaller flag to LoginController. On success it runs an app-update check,
 * and only its success callback calls moveToNextActivity, which picks the home screen or the
 * profile screen. The Up button and Back both restart MainActivity in a fresh task.
 */
package com.garvira.beanbag.app.User.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.User.Controller.LoginController;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {
    private TextView txtUserMsg;
    private TextView txtTitle;
    /**
     * Starts false, so the form signs in a regular user until the change-user dialog flips it;
     * signIn, moveToNextActivity and setUserTypeDialog all read it.
     */
    private boolean isInstaller;
    private TextInputLayout tilEmail, tilPassword;

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private Menu menu;
    private TextView mEmailSignInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        setupActionBar();

        bindUIEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_space, menu);
        // Reuses the menu_choose_space layout and retitles its done item so it acts as the
        // change-user entry, which onOptionsItemSelected routes to setUserTypeDialog.
        menu.findItem(R.id.action_done).setTitle(getString(R.string.action_change_user));
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Intent intent = new Intent(this,
                        MainActivity.class);
                // NEW_TASK together with CLEAR_TASK leaves MainActivity alone in a fresh task, so
                // this login screen is gone from the back stack even before finish runs.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_done:
                // Breaks rather than returning, so the item still reaches the superclass handler
                // after the dialog is shown.
                setUserTypeDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindUIEvents() {
        // Set up the login form.
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        tilEmail = (TextInputLayout) findViewById(R.id.tilEmail);
        mPasswordView = (EditText) findViewById(R.id.password);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);

        txtUserMsg = (TextView) findViewById(R.id.txt_user_msg);
        // The installer notice stays hidden until installer mode is picked in setUserTypeDialog.
        txtUserMsg.setVisibility(View.GONE);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        // Click Listener - Show password
        final TextView mShowPassword = (TextView) findViewById(R.id.tvShowPassword);
        mShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text holds the toggle state: if it currently reads "hide", the
                // password is visible and gets masked again; otherwise it is shown in plain text
                // and the label switches to "hide".
                if (mShowPassword.getText().toString().equals(getString(R.string.action_hide_password))) {
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowPassword.setText(getString(R.string.action_show_password));
                } else {
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowPassword.setText(getString(R.string.action_hide_password));
                }
                // Puts the cursor back at the end of the text after the transformation is swapped,
                // so typing carries on where it left off.
                mPasswordView.setSelection(mPasswordView.length());
            }
        });

        // Click Listener - Forgot password
        TextView txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        txtForgotPassword.setClickable(true);
        txtForgotPassword.setTypeface(getBBApplication().getRobotoBold());
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Action is performed when link is clicked
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        // Click Listener - Sign in
        mEmailSignInButton = (TextView) findViewById(R.id.btnSignIn);
        mEmailSignInButton.setTypeface(getBBApplication().getRobotoBold());
        // The button starts disabled and is handed to the TextChangeHandler watchers in
        // setTextChangeHandler as their button list.
        disableButton(mEmailSignInButton);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signIn();
            }
        });

        setTextChangeHandler();
    }

    /**
     * Add text change listeners
     */
    private void setTextChangeHandler() {
        // Both watchers get the same field, layout and button lists, so an edit in either field is
        // handled against the whole form.
        ArrayList<EditText> inputViews = new ArrayList<>();
        inputViews.add(mEmailView);
        inputViews.add(mPasswordView);

        ArrayList<TextInputLayout> inputLayouts = new ArrayList<>();
        inputLayouts.add(tilEmail);
        inputLayouts.add(tilPassword);

        ArrayList<TextView> buttons = new ArrayList<>();
        buttons.add(mEmailSignInButton);

        // The theme color is read once, when the watchers are built.
        mEmailView.addTextChangedListener(new TextChangeHandler(inputViews, buttons, getApplicationContext(),
                inputLayouts, getThemeColor().getColor()));
        mPasswordView.addTextChangedListener(new TextChangeHandler(inputViews, buttons, getApplicationContext(),
                inputLayouts, getThemeColor().getColor()));
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void signIn() {
        // The progress indicator is shown before validation, so each exit path below must call
        // hideProgress, either in the cancel branch or in the login callbacks.
        hideSoftKeypad();
        showProgress();
        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString().trim().toLowerCase();
        String password = mPasswordView.getText().toString().trim();

        // Check for a valid password,
        if (TextUtils.isEmpty(password)) {
            tilPassword.setError(getString(R.string.ERROR_FIELD_REQUIRED));
            focusView = mPasswordView;
            cancel = true;
        } else {
            cancel = false;
            mPasswordView.setError(null);
            tilPassword.setError(null);
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            tilEmail.setError(getString(R.string.ERROR_FIELD_REQUIRED));
            focusView = mEmailView;
            cancel = true;
        } else if (!StringUtility.isEmailValid(email)) {
            tilEmail.setError(getString(R.string.ERROR_INCORRECT_EMAILID));
            focusView = mEmailView;
            cancel = true;
        } else {
            mEmailView.setError(null);
            tilEmail.setError(null);
        }

        // cancel is true if either check failed, because a valid email never resets it back to
        // false.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            hideProgress();
        } else {
            LoginController userController = LoginController.getInstance(this, getCallback());
            // isInstaller tells the controller which kind of account to sign in.
            userController.login(email, password, isInstaller, new IActionCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideProgress();
                    // Navigation happens only from this success callback; the empty failure
                    // handler leaves the user on the login screen.
                    checkForAppUpdate(new IActionCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // Navigate to the next screen
                            moveToNextActivity();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, final String errorMessage) {
                    hideProgress();
                    // Error code 856 shows no alert; any other failure shows the message passed to
                    // the callback.
                    if (errorCode != 856) {
                        showInfoAlert(errorMessage, null);
                    }
                }
            });
        }
    }

    /**
     * Navigate to next activity based on condition
     */
    private void moveToNextActivity() {
        Intent intent;
        UserInfo userInfo = SessionInfo.getUserInfo();
        // A regular user always goes home. An installer goes home only when the session holds
        // installer details with a non-empty company name, and otherwise goes to UserInfoActivity.
        if (!isInstaller) {
            intent = new Intent(LoginActivity.this, HomeActivity.class);
        } else if (userInfo != null && userInfo.getInstallerPersonalDetails() != null
                && !TextUtils.isEmpty(userInfo.getInstallerPersonalDetails().getCompanyName())) {
            // If credentials are valid and complete profile, then move forward
            intent = new Intent(LoginActivity.this, HomeActivity.class);
        } else {
            intent = new Intent(LoginActivity.this, UserInfoActivity.class);
        }
        // The same clear-task flags keep the user from returning to this login screen with Back
        // after signing in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void setUserTypeDialog() {
        // The dialog offers a single choice, the mode that is not active now, e.g. with
        // isInstaller false the only entry is the sign-in-as-installer label.
        final String[] actions = {isInstaller ? getResources().getString(R.string.action_sign_in_user) : getResources().getString(R.string.action_sign_in_installer)};
        showAlertForItemSelection(R.string.action_change_user, actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen entry is matched by its label text, and each branch updates the flag,
                // the installer notice and the title together so they stay consistent.
                if (actions[which].equals(getResources().getString(R.string.action_sign_in_installer))) {
                    isInstaller = true;
                    txtUserMsg.setVisibility(View.VISIBLE);
                    txtTitle.setText(getString(R.string.login_installer_message));
                } else if (actions[which].equals(getResources().getString(R.string.action_sign_in_user))) {
                    isInstaller = false;
                    txtUserMsg.setVisibility(View.GONE);
                    txtTitle.setText(getString(R.string.login_message));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Return to the main activity on back press
     */
    @Override
    public void onBackPressed() {
        // Mirrors the Up button: MainActivity restarts in a cleared task rather than the normal
        // back navigation.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
