/*
 * Screen where the user confirms or enters the home's name. On creation it appends the intent's
 * "name" extra to the title, disables the continue button, and asks the shared
 * GatewayDetailsController for the home. A successful load fills the field with the stored name or
 * a default, hides the spinner, and only then attaches the click listener, so onClick always finds
 * home set. Continue validates the text, subscribes this screen to the controller's view model and
 * sends the renamed home with setHome. update() then either opens WelcomeJourneyPhoneNo or shows
 * the error.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.DialogInterface;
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
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Installation.Controller.GatewayDetailsController;
import com.garvira.beanbag.app.Installation.ViewModel.GatewayDetailsViewModel;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Activity to set system name during setup journey
 */
public class WelcomeJourneySystemName extends BaseScheduleActivity implements View.OnClickListener, Observer {

    /**
     * Tag for the trace written when the progress dialog is cancelled.
     */
    private static final String LOG_TAG = WelcomeJourneySystemName.class.getSimpleName();
    private TextView tvWelcomeSystemNameContinue = null;
    EditText etSystemName = null;
    /**
     * Filled by the getHome success callback, renamed in onClick and sent back whole through
     * setHome.
     */
    private Home home = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_journey_systemname);
        setupActionBar();
        setTitle(getString(R.string.system_name_cons));
        trackPageName("Welcome journey system name");


        ((ImageView) findViewById(R.id.iv_system_name_enable)).setImageDrawable(getResources().getDrawable(R.drawable.dot_non_selected_item));

        //setup the defaults.
        setDefaultBehaviour();

    }

    /**
     * Setup the default behavior of screen
     */
    private void setDefaultBehaviour() {

        TextView tvSystemNameDesc = (TextView) findViewById(R.id.tv_welcome_system_name_title);
        // The launching intent must carry extras with a "name" string; the same value is forwarded
        // to the next screen in update().
        String desc = tvSystemNameDesc.getText().toString() + " " + getIntent().getExtras().getString("name");
        tvSystemNameDesc.setText(desc);



        etSystemName = (EditText) findViewById(R.id.et_welcome_system_name);
        tvWelcomeSystemNameContinue = ((TextView) findViewById(R.id.tv_welcome_system_name_continue));

        // Continue starts disabled and with no click listener; both change only after the home
        // loads successfully.
        disableButton(tvWelcomeSystemNameContinue, getResources().getColor(R.color.default_color), getResources().getColor(R.color.text_grey_disabled));

        ((TextView) findViewById(R.id.tv_welcome_system_name_title)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_welcome_system_name_desc)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_welcome_system_name_continue)).setTypeface(getBBApplication().getRobotoBold());
        ((TextView) findViewById(R.id.tv_welcome_system_name_suggest)).setTypeface(getBBApplication().getRobotoRegular());

        // The keyboard's Done action clicks continue, so it runs the same validation; before a
        // listener is attached the click does nothing.
        etSystemName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById(R.id.tv_welcome_system_name_continue).performClick();

                    // Returning true consumes Done so the editor takes no default action; other
                    // actions return false and keep default handling.
                    return true;
                }
                return false;
            }
        });

        // The controller is fetched through getInstance, so this request and the later setHome and
        // observer calls share one controller.
        GatewayDetailsController.getInstance(WelcomeJourneySystemName.this, this.getCallback()).getHome(new ICallback() {
            @Override
            public void onSuccess(long requestType, Object response) {
                // The response is serialised to JSON and parsed back, turning whatever object the
                // callback delivers into a Home.
                home = StringUtility.getGson().fromJson(StringUtility.getGson().toJson(response), Home.class);
                etSystemName.setEnabled(true);


                // A stored name is shown if present, otherwise the default system name string.
                if (home.getHomeName() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            etSystemName.setText(home.getHomeName());
                        }
                    });
                } else {
                    etSystemName.setText(getString(R.string.system_name));
                }

                setCursorPosition( etSystemName );

                // runOnUiThread runs at once on the main thread or posts there otherwise, so these
                // view changes are safe from a background callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        findViewById(R.id.view_pb).setVisibility(View.GONE);
                        enableButton(tvWelcomeSystemNameContinue, getResources().getColor(R.color.default_color), getResources().getColor(R.color.text_color_heading));
                        // Attaching the listener here ensures onClick never runs while home is
                        // still null.
                        tvWelcomeSystemNameContinue.setOnClickListener(WelcomeJourneySystemName.this);
                    }
                });


            }

            @Override
            public void onFailure(long requestType, int errorCode, final String errorMessage, JSONObject cxoResponse) {
                // On failure the field gets the default name and the spinner is hidden, but
                // continue stays disabled with no listener, so the screen cannot proceed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        etSystemName.setEnabled(true);
                        etSystemName.setText(getString(R.string.system_name));
                        setCursorPosition( etSystemName );
                        findViewById(R.id.view_pb).setVisibility(View.GONE);
                        showInfoAlert(errorMessage, null);
                    }
                });
            }
        });
    }


    /**
     * respond to button click
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {

        // Trimming means input of only spaces counts as empty and shows the required error instead
        // of submitting.
        String homeName = etSystemName.getText().toString().trim();
        if (TextUtils.isEmpty(homeName)) {
            etSystemName.setError(getString(com.garvira.beanbag.R.string.ERROR_HOME_REQUIRED));
            etSystemName.requestFocus();
        } else {
            etSystemName.setError(null);
            // Cancelling the progress dialog is treated as a gateway timeout: observers are
            // dropped so a late reply no longer reaches update(), then an alert is shown.
            showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    BBLogger.trace(LOG_TAG,"Time out no response from gateway");
                    GatewayDetailsController.getInstance(WelcomeJourneySystemName.this, WelcomeJourneySystemName.this.getCallback()).getViewModel().deleteObservers();
                    showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);

                }
            });
            // Earlier observers are removed so that only this screen gets the result of this save.
            if (GatewayDetailsController.getInstance(this, this.getCallback()).getViewModel().countObservers() > 0) {
                GatewayDetailsController.getInstance(this, this.getCallback()).getViewModel().deleteObservers();
            }
            GatewayDetailsController.getInstance(this, this.getCallback()).getViewModel().addObserver(this);
            // Only the name changes; the rest of the loaded home is sent back as it was.
            home.setHomeName(homeName);
            GatewayDetailsController.getInstance(this, this.getCallback()).setHome(home);
        }
    }

    @Override
    public void update(Observable observable, final Object data) {
        new GatewayDetailsController(WelcomeJourneySystemName.this, this.getCallback()).getViewModel().deleteObservers();
        // The view model's status picks the outcome; any status other than Success or Error is
        // ignored.
        switch (((GatewayDetailsViewModel) observable).status) {
            case Success:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        hideAlert();
                    }
                });
                // The "name" extra is passed on so the next screen receives the same value this
                // one got.
                startActivity(new Intent(this, WelcomeJourneyPhoneNo.class).putExtra("name", getIntent().getExtras().getString("name")));
                break;
            case Error:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // On Error, data carries the message text, hence the cast to String.
                        showInfoAlert((String) data, null);
                    }
                });
                break;
            default:
                break;

        }
    }
}
