/*
 * Takes a new email address and submits it as an email change. The done menu item is enabled only
 * while the field holds non-whitespace text. Validation runs from that item or from the keyboard's
 * done action, showing an inline error for an empty or malformed address. A valid address goes to
 * UserInformationController.changeEmail along with the boToken launch extra. On success an alert
 * is shown, and its OK button opens VerifyOTPWithSessionActivity with the new email and closes
 * this screen.
 */
package com.garvira.beanbag.app.User.View;

import android.content.DialogInterface;
import android.content.Intent;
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

public class UpdateEmailActivity extends BaseActivity {

    // UI references.
    private AutoCompleteTextView mEmailView;
    private TextInputLayout tilEmail;
    /**
     * Kept from onCreateOptionsMenu so the text watcher can toggle the done item; it stays null
     * until the menu is first created.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_update_email);
        setupActionBar();
        bindUIEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_space, menu);
        menu.findItem(R.id.action_done).setTitle(getString(R.string.action_done));
        // Sets the done item's starting state from the current text, so a field that already holds
        // text starts with the item enabled.
        if (TextUtils.isEmpty(mEmailView.getText().toString().trim()))
            menu.findItem(R.id.action_done).setEnabled(false);
        else
            menu.findItem(R.id.action_done).setEnabled(true);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler still runs afterward, so other items such as home keep their default
        // handling.
        if (item.getItemId() == R.id.action_done)
            validateInputs();
        return super.onOptionsItemSelected(item);
    }

    private void bindUIEvents() {
        ((TextView)findViewById(R.id.confirm_email_info)).setTypeface(getBBApplication().getRobotoRegular());

        tilEmail = (TextInputLayout) findViewById(R.id.tilEmail);
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        // The keyboard's done action runs the same validation as the menu item and consumes the
        // event; other actions are left to the default handling.
        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    validateInputs();
                    return true;
                }
                return false;
            }
        });

        mEmailView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Uses the menu stored by onCreateOptionsMenu; until that has run, the menu sets its own
            // state when created. Emptying the field also clears an earlier error so it does not linger.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mEmailView.getText().toString().trim())) {
                    if (menu != null)
                        menu.findItem(R.id.action_done).setEnabled(false);
                    tilEmail.setError(null);
                } else if (menu != null)
                    menu.findItem(R.id.action_done).setEnabled(true);
            }
        });
    }

    private void validateInputs() {

        // Progress is shown before checking, so every path below must hide it: the error branch
        // does so at once, and the controller callbacks do so otherwise.
        hideSoftKeypad();
        showProgress();

        boolean cancel = false;
        View focusView = null;

        final String email = mEmailView.getText().toString().trim().toLowerCase();

        if (TextUtils.isEmpty(email)) {
            focusView = mEmailView;
            tilEmail.setError(getString(R.string.ERROR_FIELD_REQUIRED));
            cancel = true;
        } else if (!StringUtility.isEmailValid(email)) {
            focusView = mEmailView;
            tilEmail.setError(getString(R.string.ERROR_INCORRECT_EMAILID));
            cancel = true;
        } else {
            tilEmail.setError(null);
            // Both the layout's error and the field's own error are cleared, so neither is left
            // over from an earlier attempt.
            mEmailView.setError(null);
        }

        if (cancel) {
            // There was an error; focus the field with the error.
            focusView.requestFocus();
            hideProgress();
        } else {
            // The token is the long stored under boToken in the launch extras; getLong yields 0
            // when that key is absent.
            new UserInformationController(this, getCallback()).changeEmail(email, getIntent().getExtras().getLong("boToken"), new IActionCallback() {
                @Override
                public void onSuccess(Object mModel) {
                    hideProgress();
                    showDialog(email);
                }

                @Override
                public void onFailure(int error, String message) {
                    hideProgress();
                    // A failure with code 856 ends with the progress hidden and no alert; any
                    // other code shows the message received.
                    if (error != 856)
                        showInfoAlert(message, null);

                }
            });
        }
    }

    private void showDialog(final String newEmail) {
        showInfoAlert(R.string.email_success_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The OK button is the only path forward; the OTP screen receives the address as
                // it was submitted, lowercased and trimmed.
                startActivity(new Intent(UpdateEmailActivity.this, VerifyOTPWithSessionActivity.class).putExtra("newEmail", newEmail));
                finish();
            }
        });
    }
}
