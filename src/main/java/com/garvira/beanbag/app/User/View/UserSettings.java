/*
 * Shows the profile from SessionInfo in the name, e-mail, phone and company rows, and opens an
 * edit screen for the tapped row. showUserInfo builds each text from whichever detail parts exist
 * and shows not_available for any empty value. The company row is visible only to installers, and
 * for them the phone row shows the installer number.
 */
package com.garvira.beanbag.app.User.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

/**
 * Account settings: the user's name, login e-mail, phone number and password, and for an
 * installer the company details. Each row opens the screen that changes it; the values are read
 * again on every resume.
 */
public class UserSettings extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = UserSettings.class.getSimpleName();

    /**
     * Found once in onCreate and refilled by showUserInfo.
     */
    private TextView tvName, tvEmail, tvPhone, tvCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        setupActionBar();
        setTitle(R.string.title_activity_user_settings);

        tvName = (TextView) findViewById(R.id.tv_name_value);
        tvName.setTypeface(getBBApplication().getRobotoRegular());
        tvEmail = (TextView) findViewById(R.id.tv_email_value);
        tvEmail.setTypeface(getBBApplication().getRobotoRegular());
        tvPhone = (TextView) findViewById(R.id.tv_phone_value);
        tvPhone.setTypeface(getBBApplication().getRobotoRegular());
        tvCompany = (TextView) findViewById(R.id.tv_company_value);
        tvCompany.setTypeface(getBBApplication().getRobotoRegular());

        findViewById(R.id.ll_name).setOnClickListener(this);
        findViewById(R.id.ll_email).setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        findViewById(R.id.ll_change_password).setOnClickListener(this);
        // Only an installer has company details.
        findViewById(R.id.ll_installer_info).setVisibility(SessionInfo.isInstaller() ? View.VISIBLE : View.GONE);
        // The listener is set even when the row is hidden; a gone view receives no taps.
        findViewById(R.id.ll_installer_info).setOnClickListener(this);

        hideSoftKeypad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUserInfo();
    }

    private void showUserInfo() {
        UserInfo userInfo = SessionInfo.getUserInfo();
        // These start empty so a missing profile or detail part ends up showing not_available.
        String name = "";
        String phoneNumber = "";
        String companyName = "";
        if (userInfo != null && userInfo.getUserPersonalDetails() != null) {
            // A missing part is left out, e.g. only "Anna" when there is no surname.
            name = (TextUtils.isEmpty(userInfo.getUserPersonalDetails().getFirstName()) ? "" : userInfo.getUserPersonalDetails().getFirstName())
                    + " " + (TextUtils.isEmpty(userInfo.getUserPersonalDetails().getLastName()) ? "" : userInfo.getUserPersonalDetails().getLastName());
            // With both name parts empty, the string " " trims to "" and the row shows
            // not_available.
            name = name.trim();
            phoneNumber = userInfo.getUserPersonalDetails().getMobileNumber();
        }
        if (userInfo != null && userInfo.getInstallerPersonalDetails() != null) {
            companyName = userInfo.getInstallerPersonalDetails().getCompanyName();
            // An installer's phone number is the one in the installer details.
            if (SessionInfo.isInstaller()) {
                // This replaces the user's own number even when the installer number is empty; in
                // that case the row reads not_available.
                phoneNumber = userInfo.getInstallerPersonalDetails().getMobileNumber();
            }
        }
        tvName.setText(TextUtils.isEmpty(name) ? getString(R.string.not_available) : name);
        // The e-mail comes straight from SessionInfo, not from the profile.
        tvEmail.setText(SessionInfo.getUserEmailId());
        tvPhone.setText(TextUtils.isEmpty(phoneNumber) ? getString(R.string.not_available) : phoneNumber);
        tvCompany.setText(TextUtils.isEmpty(companyName) ? getString(R.string.not_available) : companyName);
    }

    @Override
    public void onClick(View view) {
        // Stays null for an id with no case, so nothing starts.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ll_name:
                intent = new Intent(this, GetUserNameActivity.class);
                intent.putExtra("TITLE", getString(R.string.Name));
                break;
            case R.id.ll_email:
                // E-mail and phone both go through PasswordVerificationActivity, told apart by the
                // userSelection extra.
                intent = new Intent(this, PasswordVerificationActivity.class);
                intent.putExtra("userSelection", Constants.KEY_EMAIL_CONS);
                break;
            case R.id.ll_phone:
                intent = new Intent(this, PasswordVerificationActivity.class);
                intent.putExtra("userSelection", Constants.KEY_PHONE_CONS);
                break;
            case R.id.ll_change_password:
                intent = new Intent(this, ChangePasswordActivity.class);
                break;
            case R.id.ll_installer_info:
                // This is the same form used to fill in the company details; it reads SessionInfo
                // itself.
                intent = new Intent(this, UserInfoActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
