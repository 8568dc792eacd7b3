/*
 * Changes the signed-in user's password from a current-password field and a new-password field.
 * bindUIEvents wires the show/hide toggles, the keyboard Done action and text watchers. The
 * watchers and onCreateOptionsMenu keep the Done menu item enabled only while both fields are
 * non-blank after trimming. Done, from the menu or the keyboard, runs validateInputs, which checks
 * both fields with StringUtility.isPasswordValid and only then sends them through
 * ChangePasswordController. Success shows a dialog whose button closes the screen.
 */
package com.garvira.beanbag.app.User.View;

import android.content.DialogInterface;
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
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.User.Controller.ChangePasswordController;

/**
 * This activity manages change password UI operations and functionality associated with it.
 *
 */
public class ChangePasswordActivity extends BaseActivity {

    //region - UI

    private TextView mShowPassword, mShowPassword1;
    /**
     * mPasswordView holds the current password and mPasswordView1 the new one, matching the
     * argument order passed to changePassword.
     */
    private EditText mPasswordView, mPasswordView1;

    private TextInputLayout tilPassword;
    private TextInputLayout tilPassword1;

    /**
     * Null until onCreateOptionsMenu runs; the text watchers skip the menu update until then.
     */
    private Menu menu;

    //endregion

    //region - overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        setupActionBar();
        bindUIEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses an existing menu resource and relabels its done item.
        getMenuInflater().inflate(R.menu.menu_choose_space, menu);
        menu.findItem(R.id.action_done).setTitle(getString(R.string.action_done));

        // Sets the initial enabled state, because the text watchers only react to later edits.
        if (TextUtils.isEmpty(mPasswordView.getText().toString().trim()) ||
                TextUtils.isEmpty(mPasswordView1.getText().toString().trim())) {
            menu.findItem(R.id.action_done).setEnabled(false);
        } else {
            menu.findItem(R.id.action_done).setEnabled(true);
        }

        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // Falls through to super, so the base class still sees every selection, including
                // done.
                validateInputs();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region - bind UI events

    private void bindUIEvents() {

        TextView oldPwdInfo = (TextView)findViewById(R.id.confirm_password_info);
        oldPwdInfo.setTypeface(getBBApplication().getRobotoRegular());
        TextView newPwdTitle = (TextView)findViewById(R.id.tv_new_password_info);
        newPwdTitle.setTypeface(getBBApplication().getRobotoRegular());
        TextView tvShow = (TextView)findViewById(R.id.tvShowPassword);
        tvShow.setTypeface(getBBApplication().getRobotoRegular());
        TextView tvShow1 = (TextView)findViewById(R.id.tvShowPassword1);
        tvShow1.setTypeface(getBBApplication().getRobotoRegular());

        mPasswordView = (EditText)findViewById(R.id.password);
        tilPassword = (TextInputLayout)findViewById(R.id.tilPassword);
        mPasswordView1 = (EditText)findViewById(R.id.password1);
        tilPassword1 = (TextInputLayout)findViewById(R.id.tilPassword1);

        mPasswordView1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done IME action on the new-password field submits; returning true
                // consumes that event, and other actions keep default handling.
                boolean isEnterPressed = (id == EditorInfo.IME_ACTION_DONE);
                if (isEnterPressed) {
                    validateInputs();
                    return true;
                }
                return false;
            }
        });
        mShowPassword = (TextView) findViewById(R.id.tvShowPassword);
        mShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text records the current state: if it reads "hide", the password is
                // visible, so it is masked again, and the reverse.
                if (mShowPassword.getText()
                        .toString()
                        .equals(getString(R.string.action_hide_password))) {
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    mShowPassword.setText(getString(R.string.action_show_password));
                } else {
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    mShowPassword.setText(getString(R.string.action_hide_password));
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                mPasswordView.setSelection(mPasswordView.length());
            }
        });

        mShowPassword1 = (TextView) findViewById(R.id.tvShowPassword1);
        mShowPassword1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowPassword1.getText()
                        .toString()
                        .equals(getString(R.string.action_hide_password))) {
                    mPasswordView1.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    mShowPassword1.setText(getString(R.string.action_show_password));
                } else {
                    mPasswordView1.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    mShowPassword1.setText(getString(R.string.action_hide_password));
                }
                mPasswordView1.setSelection(mPasswordView1.length());
            }
        });

        // Set up the form.
        addTextChangeHandler();
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();
        // Guards the case where the theme is applied before bindUIEvents has looked up the
        // toggles.
        if (mShowPassword != null) {
            mShowPassword.setTextColor(getThemeColor().getColor());
        }
        if (mShowPassword1 != null) {
            mShowPassword1.setTextColor(getThemeColor().getColor());
        }
    }

    private void addTextChangeHandler() {
        mPasswordView1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // An error is cleared only when the field becomes blank; typing a corrected value
                // leaves the old error until the next validation.
                if (TextUtils.isEmpty(mPasswordView1.getText().toString().trim())) {
                    tilPassword1.setError(null);
                }
                if (menu == null) return;
                if (TextUtils.isEmpty(mPasswordView.getText().toString().trim()) ||
                        TextUtils.isEmpty(mPasswordView1.getText().toString().trim())) {
                    menu.findItem(R.id.action_done).setEnabled(false);
                } else {
                    menu.findItem(R.id.action_done).setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                if (TextUtils.isEmpty(mPasswordView.getText().toString().trim())) {
                    tilPassword.setError(null);
                }
                if (menu == null) return;
                // Same rule as the other watcher, so editing either field re-evaluates done
                // against both.
                if (TextUtils.isEmpty(mPasswordView.getText().toString().trim()) ||
                        TextUtils.isEmpty(mPasswordView1.getText().toString().trim())) {
                    menu.findItem(R.id.action_done).setEnabled(false);
                } else {
                    menu.findItem(R.id.action_done).setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    //endregion

    //region - validate inputs

    private void validateInputs() {

        // Hide keypad.
        hideSoftKeypad();
        // Progress is shown before validation, so every failure path below must hide it again.
        showProgress();

        // Store the current and the new password.
        String password = mPasswordView.getText().toString().trim();
        // Both values are trimmed, so leading and trailing spaces are never sent.
        final String newPassword = mPasswordView1.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Both fields are checked independently, so both errors can show at once, and focusView
        // ends on the last failing field. With both fields empty, both show the required error and
        // focus goes to the new-password field.
        if (TextUtils.isEmpty(password)) {
            tilPassword.setError(getString(R.string.ERROR_FIELD_REQUIRED));
            focusView = mPasswordView;
            cancel = true;
        } else if (!StringUtility.isPasswordValid(password)) {
            tilPassword.setError(getString(R.string.ERROR_INCORRECT_PASSWORD));
            focusView = mPasswordView;
            cancel = true;
        } else {
            mPasswordView.setError(null);
            tilPassword.setError(null);
        }

        if (TextUtils.isEmpty(newPassword)) {
            tilPassword1.setError(getString(R.string.ERROR_FIELD_REQUIRED));
            focusView = mPasswordView1;
            cancel = true;
        } else if (!StringUtility.isPasswordValid(newPassword)) {
            tilPassword1.setError(getString(R.string.ERROR_INCORRECT_PASSWORD));
            focusView = mPasswordView1;
            cancel = true;
        } else {
            mPasswordView1.setError(null);
            tilPassword1.setError(null);
        }

        // When cancel is true, focusView was set by at least one failing check, so it is not null
        // here.
        if (cancel) {
            // There was an error; focus the last form field with an error.
            focusView.requestFocus();
            hideProgress();
        } else {
            // A new controller is built for each submission and shares the activity's base
            // callback.
            new ChangePasswordController(ChangePasswordActivity.this, getCallback()).changePassword
                    (password,newPassword, new IActionCallback() {
                @Override
                public void onSuccess(Object result) {
                    hideProgress();
                    showDialog(newPassword);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    hideProgress();
                    // Error code 856 shows no alert; any other failure shows the server message
                    // and keeps the form for another try.
                    if (errorCode != 856) {
                        showInfoAlert(errorMessage, null);
                    }
                }
            });
        }

    }

    //endregion

    //region - show dialog

    private void showDialog(final String newPassword) {
        // The screen closes only after the user acknowledges the success message.
        showInfoAlert(R.string.password_success_msg, new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    //endregion
}
