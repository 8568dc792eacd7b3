/*
 * Lets the user edit first name, last name, company name and company phone, prefilled from the
 * profile in SessionInfo, and sends them through UserInformationController. Continue is enabled by
 * a TextChangeHandler that watches the three required fields. saveUserInfo checks the connection,
 * keeps the stored title and user mobile, and on success restarts the task at HomeActivity.
 */
package com.garvira.beanbag.app.User.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.User.Controller.UserInformationController;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import java.util.ArrayList;

/**
 * Collects the installer's details (name, company, company phone) that an installer must give
 * before using the app, saves them to the cloud and goes home.
 */
public class UserInfoActivity extends BaseActivity {
    private static final String LOG_TAG = UserInfoActivity.class.getSimpleName();

    private EditText etFirstName, etLastName, etMobileNumber, etCompanyName;
    /**
     * Snapshot taken in onCreate; saveUserInfo reads the title and user mobile from it rather than
     * reading SessionInfo again.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitle(R.string.title_activity_user_info);

        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etMobileNumber = (EditText) findViewById(R.id.et_mobile_number);
        etCompanyName = (EditText) findViewById(R.id.et_company_name);
        etFirstName.setTypeface(getBBApplication().getRobotoRegular());
        etLastName.setTypeface(getBBApplication().getRobotoRegular());
        etMobileNumber.setTypeface(getBBApplication().getRobotoRegular());
        etCompanyName.setTypeface(getBBApplication().getRobotoRegular());

        // Known details are filled in.
        userInfo = SessionInfo.getUserInfo();
        if (userInfo != null && userInfo.getUserPersonalDetails() != null) {
            etFirstName.setText(userInfo.getUserPersonalDetails().getFirstName());
            etLastName.setText(userInfo.getUserPersonalDetails().getLastName());
        }
        if (userInfo != null && userInfo.getInstallerPersonalDetails() != null) {
            // The phone field is filled from the installer details, not from the user's own
            // number.
            etMobileNumber.setText(userInfo.getInstallerPersonalDetails().getMobileNumber());
            etCompanyName.setText(userInfo.getInstallerPersonalDetails().getCompanyName());
        }

        TextView tvContinue = (TextView) findViewById(R.id.tv_continue);
        tvContinue.setTypeface(getBBApplication().getRobotoBold());
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserInfo();
            }
        });

        // Continue is enabled only while name, surname and company are all given.
        ArrayList<EditText> inputViews = new ArrayList<>();
        inputViews.add(etFirstName);
        inputViews.add(etLastName);
        inputViews.add(etCompanyName);
        ArrayList<TextView> buttons = new ArrayList<>();
        buttons.add(tvContinue);
        // The phone field is not watched, so Continue does not depend on it and an empty company
        // phone can be saved.
        TextChangeHandler textChangeHandler = new TextChangeHandler(inputViews, buttons, getApplicationContext(),
                null, getThemeColor().getColor());
        etFirstName.addTextChangedListener(textChangeHandler);
        etLastName.addTextChangedListener(textChangeHandler);
        etCompanyName.addTextChangedListener(textChangeHandler);
        // The fields were filled before the listeners were attached, so no text change has fired
        // yet. This sets the starting state: for example, a profile with names but no company
        // opens with Continue disabled.
        if (etFirstName.getText().toString().trim().isEmpty() || etLastName.getText().toString().trim().isEmpty()
                || etCompanyName.getText().toString().trim().isEmpty()) {
            disableButton(tvContinue);
        }
    }

    private void saveUserInfo() {
        hideSoftKeypad();
        // Checked before showProgress, so a tap while offline only shows a message and leaves the
        // form usable.
        if (!StringUtility.isConnectingToInternet(this)) {
            showMessage(R.string.ERROR_NO_INTERNET);
            return;
        }
        showProgress();

        // The title and the user's own phone number are kept as they are.
        String title = (userInfo != null) ? userInfo.getTitle() : "";
        String userMobile = (userInfo != null && userInfo.getUserPersonalDetails() != null) ? userInfo.getUserPersonalDetails().getMobileNumber() : "";
        // The argument order is installer flag, title, first name, last name, user mobile, company
        // phone, company name. Each typed value is trimmed, so "  Anna " is sent as "Anna".
        new UserInformationController(this, getCallback()).setUserInfo(SessionInfo.isInstaller(), title,
                etFirstName.getText().toString().trim(), etLastName.getText().toString().trim(), userMobile,
                etMobileNumber.getText().toString().trim(), etCompanyName.getText().toString().trim(), new IActionCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        hideProgress();
                        Intent intent = new Intent(UserInfoActivity.this, HomeActivity.class);
                        // Clearing the task makes HomeActivity the only screen, so Back cannot
                        // return to this form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        hideProgress();
                        // On failure the form stays open with the typed values, and error code 856
                        // shows no alert.
                        if (errorCode != 856) {
                            showInfoAlert(message, null);
                        }
                    }
                });
    }
}
