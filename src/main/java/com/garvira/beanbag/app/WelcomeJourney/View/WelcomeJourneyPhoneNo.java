/*
 * Phone-number step of the welcome journey. The title gets the "name" extra appended, and the
 * field is prefilled from the user info cached in SessionInfo. Both Later and Continue call
 * setUserInformation, which saves the details through UserInformationController and on success
 * opens WelcomeJourneyDeviceList with the same name. Continue first requires a non-empty number
 * that passes StringUtility.isPhoneNumberValid. Both actions stop with an unknown-error alert when
 * no user info was cached.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.User.Controller.UserInformationController;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

/**
 * It will asks user for phoneNo. If user fills the phone no then it saves the number otherwise put it later.
 */
public class WelcomeJourneyPhoneNo extends BaseScheduleActivity implements View.OnClickListener{

    /**
     * Snapshot taken from SessionInfo in setDefaultBehaviour; when it is null, both buttons only
     * show an error.
     */
    private UserInfo userInfo = null;
    TextView btnLater, btnContinue;
    CardView cvContinue;
    EditText etPhoneNo=null;
    /**
     * Number sent on save. It is set from the prefilled value or by a validated Continue, and
     * Later leaves it unchanged, so Later may still send a prefilled number or null.
     */
    private String phoneNo=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_journey_phone_no);
        setupActionBar();
        setTitle(R.string.user_phone_number);
        trackPageName("Welcome journey enter phone no");

        ImageView iv = (ImageView) findViewById(R.id.iv_phone_enable);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.dot_non_selected_item));
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour()
    {
        TextView tv = (TextView) findViewById(R.id.tv_welcome_phone_no_title);
        // Appends a space and the "name" extra to the layout's title text.
        tv.setText(tv.getText().toString() + " "+getIntent().getExtras().getString("name"));

        etPhoneNo = (EditText)findViewById(R.id.et_welcome_phone_no);
        findViewById(R.id.view_phone_no_later).setOnClickListener(this);
        cvContinue = (CardView)findViewById(R.id.view_continue);
        cvContinue.setOnClickListener(this);

        tv.setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_welcome_phone_no_desc)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_welcome_phone_no_suggest)).setTypeface(getBBApplication().getRobotoRegular());
        btnLater = (TextView)findViewById(R.id.btn_schedule_skip);
        btnLater.setTypeface(getBBApplication().getRobotoBold());
        btnContinue = (TextView)findViewById(R.id.btn_schedule_continue);
        btnContinue.setTypeface(getBBApplication().getRobotoBold());

        userInfo= SessionInfo.getUserInfo();
        if (userInfo!=null&&userInfo.getUserPersonalDetails()!=null&&userInfo.getUserPersonalDetails().getMobileNumber()!=null){
            etPhoneNo.setText(userInfo.getUserPersonalDetails().getMobileNumber());
            setCursorPosition(etPhoneNo);
            // Mirrors the prefilled number, so choosing Later keeps it.
            phoneNo=etPhoneNo.getText().toString().trim();
        }
        etPhoneNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the keyboard runs the same path as tapping Continue.
                    cvContinue.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (userInfo==null){
            showInfoAlert(R.string.ERROR_UNKNOWN, null);
            return;
        }
        // Later saves without any validation of the field.
        if (v.getId()==R.id.view_phone_no_later){
            setUserInformation();
        } else if (v.getId()==R.id.view_continue) {
            // Validation errors are shown on the field itself, and nothing is sent until they
            // pass.
            if (TextUtils.isEmpty(etPhoneNo.getText().toString().trim())){
                etPhoneNo.requestFocus();
                etPhoneNo.setError(getString(R.string.ERROR_PHONE_REQUIRED));
            } else if (!StringUtility.isPhoneNumberValid(etPhoneNo.getText().toString().trim())){
                etPhoneNo.requestFocus();
                etPhoneNo.setError(getString(R.string.ERROR_INCORRECT_PHONE));
            }else {
                etPhoneNo.setError(null);
                phoneNo=etPhoneNo.getText().toString().trim();
                setUserInformation();
            }
        }
    }

    private void setUserInformation(){
        showProgress();
        // Sends the installer flag, the title, the "name" extra as first name, the last name,
        // phoneNo, and the installer's mobile number and company. Missing personal or installer
        // details become empty strings.
        new UserInformationController(this, getCallback()).setUserInfo(SessionInfo.isInstaller(), userInfo.getTitle(), getIntent().getExtras().getString("name"), userInfo.getUserPersonalDetails() != null ? userInfo.getUserPersonalDetails().getLastName() : "", phoneNo, userInfo.getInstallerPersonalDetails() != null ? userInfo.getInstallerPersonalDetails().getMobileNumber() : "", userInfo.getInstallerPersonalDetails() != null ? userInfo.getInstallerPersonalDetails().getCompanyName() : "", new IActionCallback() {
            @Override
            public void onSuccess(Object object) {
                hideProgress();
                // The name is forwarded so the device list can include it in its summary text.
                Intent i = new Intent(WelcomeJourneyPhoneNo.this, WelcomeJourneyDeviceList.class).putExtra("name", getIntent().getExtras().getString("name"));
                startActivity(i);
            }

            @Override
            public void onFailure(int code, String message) {
                hideProgress();
                // Code 856 fails silently; other failures show the message, and the user stays on
                // this screen.
                if (code != 856) {
                    showMessage(message);
                }
            }
        });
    }
}
