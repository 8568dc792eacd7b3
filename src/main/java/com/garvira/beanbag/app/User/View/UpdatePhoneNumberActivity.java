/*
 * Takes a new phone number and saves it into the signed-in user's profile. The done item and the
 * keyboard's done action both run validation, which shows inline errors for an empty or invalid
 * number. A valid number first triggers a getUserInfo call. Its success leads to a full profile
 * update built from SessionInfo, where the new number goes into the installer or the personal
 * mobile slot depending on the session role. A successful update shows an alert whose OK closes
 * the screen.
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
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.User.Controller.UserInformationController;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

public class UpdatePhoneNumberActivity extends BaseActivity {

    /**
     * Stored by onCreateOptionsMenu for the text watcher; null until the menu exists.
     */
    private Menu menu;
    // UI references.
    private AutoCompleteTextView mPhoneView;
    private TextInputLayout tilPhone;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_update_phone_number);
        setupActionBar();
        bindUIEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_space, menu);
        menu.findItem(R.id.action_done).setTitle(getString(R.string.action_done));
        // Starts the done item enabled only if the field already has non-whitespace text.
        if (TextUtils.isEmpty(mPhoneView.getText().toString().trim()))
            menu.findItem(R.id.action_done).setEnabled(false);
        else
            menu.findItem(R.id.action_done).setEnabled(true);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After validation the base handler still processes the item.
        if (item.getItemId() == R.id.action_done)
            validateInputs();
        return super.onOptionsItemSelected(item);
    }

    private void bindUIEvents() {

        tilPhone = (TextInputLayout) findViewById(R.id.tilPhone);
        mPhoneView = (AutoCompleteTextView) findViewById(R.id.phoneNumber);
        ((TextView)findViewById(R.id.confirm_email_info)).setTypeface(getBBApplication().getRobotoRegular());

        mPhoneView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Keyboard done behaves like the menu item and consumes the event; other actions
                // fall through.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    validateInputs();
                    return true;
                }
                return false;
            }
        });

        mPhoneView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the menu exists there is nothing to toggle; onCreateOptionsMenu sets the
                // item from the text once it runs. Unlike the email form, emptying this field
                // leaves any shown error in place.
                if (menu == null)
                    return;
                if (TextUtils.isEmpty(mPhoneView.getText().toString().trim()))
                    menu.findItem(R.id.action_done).setEnabled(false);
                else
                    menu.findItem(R.id.action_done).setEnabled(true);
            }
        });
    }

    private void validateInputs() {

        // Progress is shown before checking; the error branch hides it at once, and each
        // controller callback hides it otherwise.
        hideSoftKeypad();
        showProgress();

        boolean cancel = false;
        View focusView = null;

        // Only trimmed, so "  555 0100 " is checked and sent as "555 0100" with inner characters
        // unchanged.
        final String phoneNumber = mPhoneView.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumber)) {
            focusView = mPhoneView;
            tilPhone.setError(getString(R.string.ERROR_PHONE_REQUIRED));
            cancel = true;
        } else if (!StringUtility.isPhoneNumberValid(phoneNumber)) {
            focusView = mPhoneView;
            tilPhone.setError(getString(R.string.ERROR_INCORRECT_PHONE));
            cancel = true;
        } else {
            // Clears both error holders so an earlier error does not remain after a valid entry.
            mPhoneView.setError(null);
            tilPhone.setError(null);
        }

        if (cancel) {
            // There was an error; focus the field with the error.
            focusView.requestFocus();
            hideProgress();
        } else {
            // A successful fetch leads to updateUserInfo, which builds the update from the profile
            // held in SessionInfo.
            new UserInformationController(this, getCallback()).getUserInfo(new IActionCallback() {
                @Override
                public void onSuccess(Object mModel) {
                    hideProgress();
                    updateUserInfo(phoneNumber);
                }

                @Override
                public void onFailure(int error, String message) {
                    hideProgress();
                    // Here every failure shows its message; code 856 is not singled out as it is
                    // in the update call.
                    showInfoAlert(message, null);

                }
            });

        }
    }

    private void updateUserInfo(final String phoneNumber) {

        // Shown again because the fetch callback has just hidden it.
        showProgress();
        UserInfo userInfo = SessionInfo.getUserInfo();
        // With no session profile an empty UserInfo is used, and the null checks below then pass
        // "" for every absent detail.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        // For an installer session, phoneNumber fills the installer-mobile argument and the
        // personal mobile keeps its stored value or ""; for any other session the two swap. Title,
        // names and company name are resent from the stored profile so they are kept.
        new UserInformationController(this, getCallback()).setUserInfo(SessionInfo.isInstaller(), userInfo.getTitle(), userInfo.getUserPersonalDetails() != null ? userInfo.getUserPersonalDetails().getFirstName() : "", userInfo.getUserPersonalDetails() != null ? userInfo.getUserPersonalDetails().getLastName() : "",
                !SessionInfo.isInstaller() ? phoneNumber : userInfo.getUserPersonalDetails() != null ? userInfo.getUserPersonalDetails().getMobileNumber() : "",
                SessionInfo.isInstaller() ? phoneNumber : userInfo.getInstallerPersonalDetails() != null ? userInfo.getInstallerPersonalDetails().getMobileNumber() : "",
                userInfo.getInstallerPersonalDetails() != null ? userInfo.getInstallerPersonalDetails().getCompanyName() : "", new IActionCallback() {
                    @Override
                    public void onSuccess(Object mModel) {
                        hideProgress();
                        showDialog(phoneNumber);
                    }

                    @Override
                    public void onFailure(int error, String message) {
                        hideProgress();
                        // A failure with code 856 ends with the progress hidden and no alert;
                        // other codes show their message.
                        if (error != 856)
                            showInfoAlert(message, null);
                    }
                });
    }

    private void showDialog(final String phoneNumber) {
        // OK only closes this screen; no further screen is opened after a phone change.
        showInfoAlert(R.string.phone_number_success_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
    }

}
