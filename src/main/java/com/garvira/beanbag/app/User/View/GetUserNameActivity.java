/*
 * Collects the user's first name and saves it to the profile, keeping the other profile fields as
 * they were. onCreate prefills the field from the session's UserInfo and wires the Done key and
 * the Continue button to setUserInfo. setUserInfo checks connectivity and that the trimmed name is
 * not blank. It then sends the name with the stored last name, mobile numbers and company name
 * through UserInformationController, and on success the activity finishes with RESULT_OK.
 */
package com.garvira.beanbag.app.User.View;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.User.Controller.UserInformationController;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import java.util.ArrayList;

public class GetUserNameActivity extends BaseActivity {

    AutoCompleteTextView tvFirstName;
    TextView tv_continue;
    TextInputLayout tilFirstName;
    /**
     * Copy of the session user info taken in onCreate; setUserInfo replaces a null one with an
     * empty UserInfo so the field reads there do not fail.
     */
    UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_name);
        setupActionBar();

        // The launching intent must carry an extras bundle, since getExtras() is dereferenced
        // directly; TITLE itself is optional.
        if (getIntent().getExtras().containsKey("TITLE")) {
            setTitle(getIntent().getExtras().getString("TITLE"));
        }

        userInfo = SessionInfo.getUserInfo();

        TextView tvHint = (TextView) findViewById(R.id.tvHint);
        tvHint.setTypeface(getBBApplication().getRobotoMedium());

        tvFirstName = (AutoCompleteTextView) findViewById(R.id.tvFirstName);
        tvFirstName.setTypeface(getBBApplication().getRobotoRegular());
        tilFirstName = (TextInputLayout) findViewById(R.id.tilFirstName);

        tvFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    setUserInfo();
                    return true;
                }
                return false;
            }
        });

        if (userInfo != null && userInfo.getUserPersonalDetails() != null) {
            // Prefilled only when personal details exist, so a returning user sees the current
            // first name.
            tvFirstName.setText(userInfo.getUserPersonalDetails().getFirstName());
        }

        tv_continue = (TextView) findViewById(R.id.tv_continue);
        tv_continue.setTypeface(getBBApplication().getRobotoBold());
        // The button is disabled only when the field starts empty; a prefilled name lets the user
        // continue at once.
        if (TextUtils.isEmpty(tvFirstName.getText()))
            disableButton(tv_continue);

        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUserInfo();
            }
        });

        tvFirstName.requestFocus();

        setTextChangedHandler();

    }

    private void setTextChangedHandler() {
        ArrayList<TextView> editTextList = new ArrayList<>();
        editTextList.add(tvFirstName);

        ArrayList<TextInputLayout> tilList = new ArrayList<>();
        tilList.add(tilFirstName);

        ArrayList<View> buttonList = new ArrayList<>();
        buttonList.add(tv_continue);
        // The TextChangeHandler watches the one name field together with its layout and the
        // Continue button, using the theme color current at this point.
        TextChangeHandler textHandler = new TextChangeHandler(editTextList, buttonList, getApplicationContext(), tilList, getThemeColor().getColor());

        tvFirstName.addTextChangedListener(textHandler);
    }

    private void setUserInfo() {
        // Check for connectivity before making a call to the API.
        if (!StringUtility.isConnectingToInternet(this)) {
            showMessage(R.string.ERROR_NO_INTERNET);
            return;
        }

        showProgress();

        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        // A name of only spaces counts as empty: it shows the required-name error and stops before
        // any network call, with progress hidden again.
        if (TextUtils.isEmpty(tvFirstName.getText().toString().trim())) {
            tvFirstName.requestFocus();
            tilFirstName.setError(getString(R.string.ERROR_NAME_REQUIRED));
            hideProgress();
            return;
        } else {
            tilFirstName.setError(null);
        }

        UserInformationController userInformationController = new UserInformationController(this, getCallback());
        // The name is sent trimmed. The other fields come from the stored user info, falling back
        // to "" when the personal or installer section is missing, and the installer flag comes
        // from the session.
        userInformationController.setUserInfo(SessionInfo.isInstaller(), userInfo.getTitle(), tvFirstName.getText().toString().trim().replaceAll("^\\s+", "").replaceAll("\\s+$", ""),
                (userInfo.getUserPersonalDetails() != null) ? userInfo.getUserPersonalDetails().getLastName() : "",
                (userInfo.getUserPersonalDetails() != null) ? userInfo.getUserPersonalDetails().getMobileNumber() : "",
                (userInfo.getInstallerPersonalDetails() != null) ? userInfo.getInstallerPersonalDetails().getMobileNumber() : "",
                (userInfo.getInstallerPersonalDetails() != null) ? userInfo.getInstallerPersonalDetails().getCompanyName() : "", new IActionCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        hideProgress();
                        // RESULT_OK tells a caller that started this screen for a result that the
                        // name was saved.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        hideProgress();
                        // On failure the screen stays open with the typed name, so the user can
                        // retry.
                        showInfoAlert(errorMessage, null);
                    }
                });
    }
}
