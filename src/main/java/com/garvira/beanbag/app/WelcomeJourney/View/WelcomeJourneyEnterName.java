/*
 * Name step of the welcome journey. The continue button starts disabled while the user's details
 * load. When the request returns, the button is enabled, except for failure codes 10000–10003, and
 * any stored first name is cached in SessionInfo and prefilled. Pressing Done on the keyboard
 * clicks continue. Continuing requires a non-blank name, which is passed trimmed as the "name"
 * extra to WelcomeJourneySystemName.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.User.Controller.UserInformationController;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

/**
 * Lets the user enter their name.
 */
public class WelcomeJourneyEnterName extends BaseScheduleActivity implements View.OnClickListener{
    private EditText etWelcomeName = null;
    private TextView tvWelcomeNameContinue = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton = false;
        setContentView(R.layout.welcome_journey_name);
        setTitle(getString(R.string.Name));
        trackPageName("Welcome journey enter name");

        ImageView iv = (ImageView) findViewById(R.id.iv_name_enable);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.dot_non_selected_item));

        setDefaultBehaviour();
    }
    private void setDefaultBehaviour()
    {
        etWelcomeName = (EditText)findViewById(R.id.et_welcome_name);
        tvWelcomeNameContinue = (TextView)findViewById(R.id.tv_welcome_name_continue);

        // Starts disabled and with no click listener; both are set only when the user-info request
        // completes.
        disableButton(tvWelcomeNameContinue, getResources().getColor(R.color.default_color), getResources().getColor(R.color.text_grey_disabled));

        ((TextView) findViewById(R.id.tv_welcome_name_title)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_welcome_name_desc)).setTypeface(getBBApplication().getRobotoRegular());
        tvWelcomeNameContinue.setTypeface(getBBApplication().getRobotoBold());


        /* Getting user details */
        UserInformationController userInformationController = new UserInformationController(this, getCallback());
        userInformationController.getUserInfo(new IActionCallback() {
            @Override
            public void onSuccess(Object object) {
                tvWelcomeNameContinue.setOnClickListener(WelcomeJourneyEnterName.this);
                enableButton(tvWelcomeNameContinue, getResources().getColor(R.color.default_color), getResources().getColor(R.color.text_color_heading));
                findViewById(R.id.view_pb).setVisibility(View.GONE);
                // A null result still enables continue, but leaves the field empty and SessionInfo
                // unchanged.
                if(object != null)
                {
                    // Cached in SessionInfo, where the phone-number step reads it.
                    SessionInfo.setUserInfo((UserInfo) object);
                    if(SessionInfo.getUserInfo().getUserPersonalDetails() != null && SessionInfo.getUserInfo().getUserPersonalDetails().getFirstName() != null)
                    {
                        etWelcomeName.setText(SessionInfo.getUserInfo().getUserPersonalDetails().getFirstName());
                        setCursorPosition(etWelcomeName);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Codes 10000 to 10003 leave continue disabled and without a listener. Any other
                // code enables it, so the user can proceed without prefilled details.
                switch (code)
                {
                    case 10000:
                    case 10001:
                    case 10002:
                    case 10003:
                        break;
                    default:
                        enableButton(tvWelcomeNameContinue, getResources().getColor(R.color.default_color), getResources().getColor(R.color.text_color_heading));
                        tvWelcomeNameContinue.setOnClickListener(WelcomeJourneyEnterName.this);
                }
                findViewById(R.id.view_pb).setVisibility(View.GONE);
                // Code 856 only hides the progress view; every other code also shows the message.
                if(code!=856)
                    showInfoAlert(message, null);
            }
        });

        etWelcomeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done goes through the same click path, so it does nothing while the button
                    // has no listener.
                    findViewById(R.id.tv_welcome_name_continue).performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A name made only of spaces counts as empty, and the trimmed text is what is passed on.
        if(!TextUtils.isEmpty(etWelcomeName.getText().toString().trim()))
        {
            startActivity(new Intent(this, WelcomeJourneySystemName.class).putExtra("name", etWelcomeName.getText().toString().trim()));
        }else
            showInfoAlert(R.string.ERROR_NAME_REQUIRED, null);
    }
}
