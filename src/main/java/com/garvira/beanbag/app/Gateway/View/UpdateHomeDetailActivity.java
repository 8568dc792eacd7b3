/*
 * Lets the user edit and save the stored home's name and address. setDefaultBehaviour binds the
 * fields and fills them from the stored Home, or starts a new Home when none is stored. Saving
 * starts from the action-bar button or the keyboard Done key, and must pass the holiday-mode,
 * gas-safety and privilege checks before processRequest validates the input, copies it into home
 * and sends it through UpdateHomeDetailController. On success the activity observes the dashboard
 * view model, and only when that model reports the home subscription key does it store the home
 * with setHomeInBO and close. The progress spinner stays up across both steps.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.AccessLevel;
import com.garvira.beanbag.app.Core.Business.ProcessNames;
import com.garvira.beanbag.app.Core.Controller.UserRolePrivileges;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Gateway.Controller.UpdateHomeDetailController;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Use this to update the home details
 */

public class UpdateHomeDetailActivity extends BaseActivity implements Observer {

    /**
     * Shared dashboard controller. Its view model is observed between a successful request and the
     * local save, and onDestroy detaches from it.
     */
    private DashboardController dashboardController;

    /**
     * Home being edited. It is set to a non-null object in setDefaultBehaviour, and the same
     * object is sent in the request and later saved by update.
     */
    private Home home = null;
    private EditText mSystemName, mSystemStreet, mSystemHouseNo, mSystemCity, mSystemPostcode;
    private TextInputLayout tilSystemName, tilSystemStreet, tilSystemHouseNo, tilSystemCity,
            tilSystemPostcode;
    private UpdateHomeDetailController updateHomeDetailController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_home_detail);
        setupActionBar();

        // This must follow setContentView, because findViewById only finds views in the inflated
        // layout.
        setDefaultBehaviour();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a controller that was never assigned. Removing the observer stops
        // a late dashboard notification from reaching a finished activity.
        if (null != dashboardController) {
            dashboardController.getDashboardViewModel().deleteObserver(this);
        }
        super.onDestroy();
    }

    private void setDefaultBehaviour() {
        mSystemName = (EditText) findViewById(R.id.txt_system_name);
        tilSystemName = (TextInputLayout) findViewById(R.id.tilSystemName);

        mSystemStreet = (EditText) findViewById(R.id.txt_system_street);
        tilSystemStreet = (TextInputLayout) findViewById(R.id.tilSystemStreet);

        mSystemHouseNo = (EditText) findViewById(R.id.txt_system_house_no);
        tilSystemHouseNo = (TextInputLayout) findViewById(R.id.tilSystemHouseNo);

        mSystemCity = (EditText) findViewById(R.id.txt_system_city);
        tilSystemCity = (TextInputLayout) findViewById(R.id.tilSystemCity);

        mSystemPostcode = (EditText) findViewById(R.id.txt_system_postcode);
        tilSystemPostcode = (TextInputLayout) findViewById(R.id.tilSystemPostCode);
        mSystemPostcode
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView textView, int id,
                                                  KeyEvent keyEvent) {
                        // Only the Done action saves. Returning true consumes it even when a check
                        // blocks the save, while other actions return false and get default
                        // handling.
                        if (id == EditorInfo.IME_ACTION_DONE) {
                            if (DashboardController.getInstance(UpdateHomeDetailActivity.this, getCallback()).checkHolidayScheduleInActiveSchedules()) {
                                showInfoAlert(R.string.holiday_mode_active_msg, null);
                            } else if (GasSafetyController.getInstance(UpdateHomeDetailActivity.this, getCallback()).isGasSafetyRestricted()) {
                                showInfoAlert(R.string.gas_safety_error, null);
                            } else if (UserRolePrivileges.getPrivileges(ProcessNames.GeneralPropertySettings.ordinal()) != AccessLevel.ViewOnly) {
                                processRequest();
                            }
                            return true;
                        }
                        return false;
                    }
                });

        // Fields are filled only when a home is stored for the gateway. setSelection puts the
        // cursor after the name.
        home = Home.getByGatewayId();
        if (null != home) {
            mSystemName.setText(home.getHomeName());
            mSystemName.setSelection(mSystemName.getText().length());

            mSystemStreet.setText(home.getHomeAddress1());
            mSystemHouseNo.setText(home.getHomeAddress2());
            mSystemCity.setText(home.getCity());
            mSystemPostcode.setText(home.getAreaCode());
        } else {
            //no stored home, start with an empty one.
            home = new Home();
        }
        dashboardController = DashboardController.getInstance(this, getCallback());
        updateHomeDetailController = new UpdateHomeDetailController(this, getCallback());
    }

    private void processRequest() {
        // Every value is trimmed, so a field holding only spaces counts as empty.
        String systemName = mSystemName.getText().toString().trim();
        String systemHouseNumber = mSystemHouseNo.getText().toString().trim();
        String systemStreet = mSystemStreet.getText().toString().trim();
        String systemCity = mSystemCity.getText().toString().trim();
        String systemPostcode = mSystemPostcode.getText().toString().trim();


        // Each required field is checked in turn, and focusView keeps the last one that failed.
        // For example, an empty name and an empty postcode show both errors and move focus to the
        // postcode. House number has no check and may be empty.
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(systemName)) {
            tilSystemName.setError(getString(R.string.ERROR_HOME_REQUIRED));
            focusView = mSystemName;
            cancel = true;
        } else {
            // Clearing the error on both the EditText and its TextInputLayout removes any message
            // left from an earlier attempt.
            mSystemName.setError(null);
            tilSystemName.setError(null);
        }

        if (TextUtils.isEmpty(systemStreet)) {
            tilSystemStreet.setError(getString(R.string.ERROR_STREET_REQUIRED));
            focusView = mSystemStreet;
            cancel = true;
        } else {
            mSystemStreet.setError(null);
            tilSystemStreet.setError(null);
        }

        if (TextUtils.isEmpty(systemCity)) {
            tilSystemCity.setError(getString(R.string.ERROR_CITY_REQUIRED));
            focusView = mSystemCity;
            cancel = true;
        } else {
            mSystemCity.setError(null);
            tilSystemCity.setError(null);
        }


        if (TextUtils.isEmpty(systemPostcode)) {
            tilSystemPostcode.setError(getString(R.string.ERROR_POSTCODE_REQUIRED));
            focusView = mSystemPostcode;
            cancel = true;
        } else {
            mSystemPostcode.setError(null);
            tilSystemPostcode.setError(null);
        }

        if (cancel) {
            // cancel is only true after a check has set focusView, so focusView is not null here.
            focusView.requestFocus();
        } else {
            // home is changed in place before the request, so it keeps the new values even if the
            // request later fails.
            home.setHomeName(systemName);
            home.setHomeAddress1(systemStreet);
            home.setHomeAddress2(systemHouseNumber);
            home.setCity(systemCity);
            home.setAreaCode(systemPostcode);

            // Show a progress spinner; cancelling it means the gateway did not respond.
            showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The alert is posted with runOnUiThread, so it is shown on the UI thread
                    // whichever thread cancels the dialog.
                    UpdateHomeDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                        }
                    });
                }
            });

            // Success here only starts observing; the spinner stays until update sees the
            // subscription key and the local save ends. Failure hides the spinner and shows the
            // returned message.
            updateHomeDetailController.request(home, new ICallback() {
                @Override
                public void onSuccess(long transactionId, Object response) {
                    //wait for the dashboard to report the home subscription before saving locally.
                    dashboardController.getDashboardViewModel().addObserver(UpdateHomeDetailActivity.this);
                }

                @Override
                public void onFailure(long transactionId, int errorCode, String message, JSONObject response) {
                    hideProgress();
                    showInfoAlert(message, null);
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Up finishes without saving, so unsaved edits are dropped.
        switch (id) {
            case android.R.id.home:
                finish();

                break;
            case R.id.action_save:

                // Holiday mode is checked before gas safety, so when both apply only the holiday
                // message appears.
                if (DashboardController.getInstance(this, getCallback()).checkHolidayScheduleInActiveSchedules()) {
                    showInfoAlert(R.string.holiday_mode_active_msg, null);
                    break;
                }
                else if (GasSafetyController.getInstance(this, getCallback()).isGasSafetyRestricted()) {
                    showInfoAlert(R.string.gas_safety_error, null);
                    break;
                }

                //if user may change the property settings
                if (UserRolePrivileges.getPrivileges(ProcessNames.GeneralPropertySettings.ordinal()) != AccessLevel.ViewOnly) {
                    // The keypad is hidden before validation on this path; the Done-key path calls
                    // processRequest directly.
                    hideSoftKeypad();
                    processRequest();
                }
                break;

        }
        // Both handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable o, Object data) {
        // Any other notification, including non-string data, is ignored, and the observer stays
        // attached.
        if (null != data && data instanceof String && DashboardController.onSetHomeSubscriptionKey.equals(data.toString())) {
            // The observer is removed before saving, so a repeated key notification cannot start a
            // second save.
            dashboardController.getDashboardViewModel().deleteObserver(this);
            updateHomeDetailController.setHomeInBO(home, new IActionCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Success closes the screen. Failure keeps it open with the edited values so
                    // the user can try again.
                    hideProgress();
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    hideProgress();
                    showInfoAlert(message, null);
                }
            });
        }
    }
}
