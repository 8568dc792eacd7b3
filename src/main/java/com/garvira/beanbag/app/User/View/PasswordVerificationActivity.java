/*
 * Asks the signed-in user to re-enter their password before a sensitive action chosen by the
 * userSelection extra, such as changing email or phone, transferring ownership, resetting a
 * gateway, replacing or removing a device, or adding an expansion pack. onCreate reads the extras,
 * then bindUIEvents sets the title and the visible current-value panel from userSelection and
 * wires the password field. validateInputs runs from the Done menu item or the keyboard done
 * action, checks the password locally and sends it with the session email and a NotificationType
 * to UserInformationController. Its success callback parses the returned data as a long token and
 * either routes to the next screen, calls transferOwnership, or starts the expansion-pack flow,
 * whose result comes back through onActivityResult.
 */
package com.garvira.beanbag.app.User.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.NotificationType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.View.DeviceListActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.InstallationKitController;
import com.garvira.beanbag.app.Installation.View.ExpansionActivity;
import com.garvira.beanbag.app.Installation.View.InstallationSuccessActivity;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;
import com.garvira.beanbag.app.User.Controller.UserInformationController;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

/**
 * Password confirmation Activity
 */
public class PasswordVerificationActivity extends BaseActivity {

    // UI references.
    private EditText mPasswordView;
    private TextView mShowPassword;
    /**
     * Kept so the password watcher can enable or disable the Done item; it stays null until
     * onCreateOptionsMenu runs.
     */
    private Menu menu;

    private TextInputLayout tilPassword;
    private RelativeLayout rlChangeEmail, rlChangePhone;
    private TextView tvEmail, tvPhoneNumber;

    // Parameter variables
    private String userSelection;
    /**
     * userId and gatewayMacId keep 0 when their extras are absent; only transferOwnership reads
     * them.
     */
    private int userId = 0;
    private long gatewayMacId = 0;
    private String userEmailId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_confirmation);

        setupActionBar();

        // Each extra is read only when its key is present, so a missing key keeps the field
        // default above.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey("userSelection")) {
                userSelection = args.getString("userSelection");
            }
            if (args.containsKey("key_gateway_user_id")) {
                userId = args.getInt("key_gateway_user_id");
            }
            if (args.containsKey("key_gateway_user_email")) {
                userEmailId = args.getString("key_gateway_user_email");
            }
            if (args.containsKey("key_property_gateway_mac_id")) {
                gatewayMacId = args.getLong("key_property_gateway_mac_id");
            }
        }

        bindUIEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_space, menu);
        menu.findItem(R.id.action_done).setTitle(R.string.action_done);
        // The Done item starts enabled only when the field holds non-blank text, matching the rule
        // the text watcher applies later.
        if (TextUtils.isEmpty(mPasswordView.getText().toString().trim())) {
            menu.findItem(R.id.action_done).setEnabled(false);
        } else {
            menu.findItem(R.id.action_done).setEnabled(true);
        }
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done) {
            validateInputs();
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindUIEvents() {
        // Set up the user profile form.
        rlChangeEmail = (RelativeLayout) findViewById(R.id.rl_change_email_heading);
        rlChangePhone = (RelativeLayout) findViewById(R.id.rl_change_phone_heading);

        TextView change_email = (TextView) findViewById(R.id.change_email);
        change_email.setTypeface(getBBApplication().getRobotoRegular());

        TextView change_phone = (TextView) findViewById(R.id.change_phone);
        change_phone.setTypeface(getBBApplication().getRobotoRegular());

        TextView confirm_password_info = (TextView) findViewById(R.id.confirm_password_info);
        confirm_password_info.setTypeface(getBBApplication().getRobotoRegular());

        // Update User Info for Email
        tvEmail = (TextView) findViewById(R.id.email_value);
        tvEmail.setTypeface(getBBApplication().getRobotoRegular());

        // Update User Info for Phone Number
        tvPhoneNumber = (TextView) findViewById(R.id.phone_value);
        tvPhoneNumber.setTypeface(getBBApplication().getRobotoRegular());

        // Each selection sets a title and decides which current-value panel shows; a value not
        // listed here leaves the panels and title as the layout and action bar set them.
        if (userSelection.equals("email")) {
            rlChangeEmail.setVisibility(View.VISIBLE);
            rlChangePhone.setVisibility(View.GONE);
            // The email panel shows the address from SessionInfo, the same address validateInputs
            // sends for verification.
            tvEmail.setText(SessionInfo.getUserEmailId());
            setTitle(R.string.update_email);
        } else if (userSelection.equals("phone")) {
            rlChangeEmail.setVisibility(View.GONE);
            rlChangePhone.setVisibility(View.VISIBLE);

            UserInfo userInfo = SessionInfo.getUserInfo();
            String phoneNumber = getString(R.string.not_available);
            // A phone number is read only when the user info and both personal-details objects
            // exist; SessionInfo.isInstaller picks the installer or user mobile number, and a
            // blank result shows "not available".
            if (userInfo != null && userInfo.getUserPersonalDetails() != null && userInfo.getInstallerPersonalDetails() != null) {
                if (SessionInfo.isInstaller()) {
                    phoneNumber = userInfo.getInstallerPersonalDetails().getMobileNumber();
                } else {
                    phoneNumber = userInfo.getUserPersonalDetails().getMobileNumber();
                }
            }
            tvPhoneNumber.setText(TextUtils.isEmpty(phoneNumber.trim()) ? getString(R.string.not_available) : phoneNumber);
            setTitle(R.string.update_phone_number);
        } else if (userSelection.equals("key_ownership_transfer")) {
            rlChangeEmail.setVisibility(View.GONE);
            rlChangePhone.setVisibility(View.GONE);

            setTitle(R.string.title_transfer_ownership);
        } else if (userSelection.equals("key_reset_gateway")) {
            rlChangeEmail.setVisibility(View.GONE);
            rlChangePhone.setVisibility(View.GONE);

            setTitle(R.string.reset_network_caption);
        } else if (userSelection.equals("key_replace_device")) {
            rlChangeEmail.setVisibility(View.GONE);
            rlChangePhone.setVisibility(View.GONE);

            setTitle(R.string.replace_device);
        } else if (userSelection.equals("key_remove_any_device")) {
            rlChangeEmail.setVisibility(View.GONE);
            rlChangePhone.setVisibility(View.GONE);

            setTitle(R.string.remove_any);
        } else if (userSelection.equals("key_add_device")) {
            rlChangeEmail.setVisibility(View.GONE);
            rlChangePhone.setVisibility(View.GONE);

            setTitle(R.string.add_expansion_pack);
        }

        mPasswordView = (EditText) findViewById(R.id.password);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);
        // The keyboard done action runs the same validation as the menu item, and returning true
        // consumes the event so the keyboard does not handle it further.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    validateInputs();
                    return true;
                }
                return false;
            }
        });

        mShowPassword = (TextView) findViewById(R.id.tvShowPassword);
        mShowPassword.setTypeface(getBBApplication().getRobotoRegular());
        mShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same label-driven toggle as the login screen: the current label text decides
                // whether to mask or reveal, and the cursor is moved back to the end afterwards.
                if (mShowPassword.getText().toString().equals(getString(R.string.action_hide_password))) {
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowPassword.setText(R.string.action_show_password);
                } else {
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowPassword.setText(R.string.action_hide_password);
                }
                mPasswordView.setSelection(mPasswordView.length());
            }
        });

        setTextChangeHandler();
    }

    /**
     * Recolors the show-password label with the theme color; the null check covers calls made
     * before bindUIEvents has bound it.
     */
    @Override
    public void setThemeColor() {
        super.setThemeColor();
        if (mShowPassword != null) {
            mShowPassword.setTextColor(getThemeColor().getColor());
        }
    }

    // Listener events
    private void setTextChangeHandler() {
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank input disables Done and clears any earlier error; the menu checks cover
                // edits made before the options menu exists.
                if (TextUtils.isEmpty(mPasswordView.getText().toString().trim())) {
                    if (menu != null) {
                        menu.findItem(R.id.action_done).setEnabled(false);
                    }
                    tilPassword.setError(null);
                } else {
                    if (menu != null) {
                        menu.findItem(R.id.action_done).setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Validate and submit data to server
     */
    private void validateInputs() {
        hideSoftKeypad();
        // Progress is shown first, so the cancel branch must hide it again, as the callbacks do on
        // their paths.
        showProgress();
        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the verification attempt.
        String password = mPasswordView.getText().toString().trim();

        // Check for a valid password,
        if (TextUtils.isEmpty(password)) {
            tilPassword.setError(getString(R.string.ERROR_FIELD_REQUIRED));
            focusView = mPasswordView;
            cancel = true;
        } else if (!StringUtility.isPasswordValid(password)) {
            tilPassword.setError(getString(R.string.ERROR_INCORRECT_PASSWORD));
            focusView = mPasswordView;
            cancel = true;
        } else {
            cancel = false;
            mPasswordView.setError(null);
            tilPassword.setError(null);
        }

        // Maps the selection to the notification type sent with the credentials; gateway reset and
        // device replacement share ChangeLoginEMail, while remove-any-device and add-device match
        // no branch and send null.
        NotificationType notificationType = null;
        if (userSelection.equals("email")) {
            notificationType = NotificationType.SetLogin;
        } else if (userSelection.equals("phone")) {
            notificationType = NotificationType.SetMobileNumber;
        } else if (userSelection.equals("key_ownership_transfer")) {
            notificationType = NotificationType.InviteOwner;
        } else if (userSelection.equals("key_reset_gateway")) {
            notificationType = NotificationType.ChangeLoginEMail;
        } else if (userSelection.equals("key_replace_device")) {
            notificationType = NotificationType.ChangeLoginEMail;
        }

        if (cancel) {
            // There was an error; don't attempt verification and focus the first
            // form field with an error.
            focusView.requestFocus();
            hideProgress();
        } else {
            // Verification always uses the session email, not the email extra, so it checks the
            // signed-in user's own password.
            UserInformationController controller = new UserInformationController(this, getCallback());
            controller.verifyLoginCredential(SessionInfo.getUserEmailId(), password, notificationType, new IActionCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideProgress();
                    // The success data is parsed as a long token; only the email branch, which
                    // forwards it, and transferOwnership use it.
                    Long boToken = Long.parseLong(data.toString());
                    if (userSelection.equals("email")) {
                        Intent intent = new Intent(PasswordVerificationActivity.this, UpdateEmailActivity.class);
                        intent.putExtra("boToken", boToken);
                        startActivity(intent);
                        finish();
                    } else if (userSelection.equals("phone")) {
                        Intent intent = new Intent(PasswordVerificationActivity.this, UpdatePhoneNumberActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (userSelection.equals("key_ownership_transfer")) {
                        transferOwnership(boToken);
                    } else if (userSelection.equals("key_reset_gateway")
                            || userSelection.equals("key_replace_device")
                            || userSelection.equals("key_remove_any_device")) {
                        Intent intent = new Intent(PasswordVerificationActivity.this, DeviceListActivity.class);
                        intent.putExtra("userSelection", userSelection);
                        startActivity(intent);
                        finish();
                    } else if (userSelection.equals("key_add_device")) {
                        // Clears ActionContext, stores kit details on InstallationKitController,
                        // launches ExpansionActivity for a result with request code 108 and marks
                        // the add-expansion flow as in progress in BBApplication; this activity
                        // stays open until onActivityResult finishes it.
                        ActionContext.clear(PasswordVerificationActivity.this);
                        Intent intentAdd = new Intent(PasswordVerificationActivity.this, ExpansionActivity.class);
                        intentAdd.putExtra("progressValue", 35);
                        intentAdd.putExtra("userSelection", userSelection);

                        InstallationKitController kitController = new InstallationKitController(PasswordVerificationActivity.this, getCallback());
                        kitController.setKitDetails(3L, "");

                        startActivityForResult(intentAdd, 108);
                        BBApplication.setAdvancedAddExpansionPackInProgress(true);
                    }
                }

                @Override
                public void onFailure(int errorCode, final String errorMessage) {
                    hideProgress();
                    // Error code 856 is skipped silently; other errors show the message passed to
                    // the callback.
                    if (errorCode != 856) {
                        showInfoAlert(errorMessage, null);
                    }
                }
            });
        }
    }

    /**
     * Proceed with Ownership transfer
     *
     * @param boToken token returned by the password verification
     */
    private void transferOwnership(Long boToken) {
        // Checks connectivity before calling changeOwner; the earlier progress was already hidden
        // in the verification callback, so the early return leaves none showing.
        if (!StringUtility.isConnectingToInternet(this)) {
            showMessage(R.string.ERROR_NO_INTERNET);
            return;
        }
        showProgress();
        GatewayUserController controller = new GatewayUserController(this, getCallback());
        // Sends the verification token with the userId and gatewayMacId taken from the launching
        // extras.
        controller.changeOwner(boToken, userId, gatewayMacId, new IActionCallback() {
            @Override
            public void onSuccess(Object data) {
                hideProgress();
                Intent intent = new Intent(PasswordVerificationActivity.this, SuccessfulInvitationActivity.class);
                // Passes the invitee email and a marker extra so the success screen can tell this
                // was an ownership transfer.
                intent.putExtra("key_gateway_user_email", userEmailId);
                intent.putExtra("key_ownership_transfer", "key_ownership_transfer");
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                hideProgress();
                if (errorCode != 856) {
                    showInfoAlert(errorMessage, null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 108, from the add-expansion branch, is handled: RESULT_OK opens the
        // installation success screen, and this activity finishes whatever the result.
        if (requestCode == 108) {
            if (resultCode == RESULT_OK) {
                Intent intentSuccess = new Intent(PasswordVerificationActivity.this, InstallationSuccessActivity.class);
                intentSuccess.putExtra("userSelection", "key_add_device");
                startActivity(intentSuccess);
            }
            finish();
        }
    }
}
