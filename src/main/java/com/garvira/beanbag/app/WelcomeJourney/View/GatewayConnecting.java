/*
 * Sends home WiFi credentials to the gateway, shows how the connection attempt goes, and then
 * moves on to the next setup screen. setDefaultBehaviour reads the SSID and password saved in
 * ActionContext. It opens a progress dialog whose cancel path reports a timeout, registers the
 * activity as an Observer of the WLAN controller's WlanViewModel, and asks the controller to set
 * station mode credentials. Each later status change arrives through update: Progress changes a
 * step label, Success shows the connected state and the continue button, and Error shows an alert
 * that finishes the activity. onClick leaves for the certification screen or the router screen,
 * chosen by an intent extra.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.ErrorIdWLAN;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.WelcomeJourney.Controller.WLANController;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.WlanViewModel;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;

public class GatewayConnecting extends BaseScheduleActivity implements Observer, View.OnClickListener {

    private static final String LOG_TAG = GatewayConnecting.class.getSimpleName();

    private TextView tvGatewayDesc = null;
    private TextView tvGatewayTitle = null;
    private TextView tvProgressStatus = null;

    private TextView tvGatewayContinue = null;
    private WlanViewModel wlanViewModel = null;

    private View progressView = null;

    /**
     * Network name copied from ActionContext in setDefaultBehaviour; it and strPassword must both
     * be non-empty for a connection attempt to start.
     */
    private String ssId;
    /**
     * Filled from the payload of the Success event.
     */
    private String ipAddress;
    private String strPassword;
    private ImageView tickImage;
    private ImageView connectedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        backButton = false;

        setContentView(R.layout.activity_connecting);

        setTitle(getString(R.string.wifi_network));

        trackPageName("Welcome journey Set WiFi password");

        setDefaultBehaviour();
    }

    /**
     * Function to set default behaviour of views.
     */
    private void setDefaultBehaviour() {

        tvGatewayDesc = (TextView) findViewById(R.id.tv_gateway_connect_desc);
        tvGatewayTitle = (TextView) findViewById(R.id.tv_gateway_connect);
        tvProgressStatus = (TextView) findViewById(R.id.tv_progress_status);

        tvGatewayContinue = (TextView) findViewById(R.id.tv_gateway_continue);

        progressView = findViewById(R.id.progress_view);

        tvGatewayContinue.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_gateway_connect)).setTypeface(getBBApplication().getRobotoMedium());

        tvGatewayDesc.setTypeface(getBBApplication().getRobotoRegular());
        tvGatewayContinue.setTypeface(getBBApplication().getRobotoBold());


        tickImage = (ImageView) findViewById(R.id.imageView);
        connectedImage = (ImageView) findViewById(R.id.iv_connected);

        // Each key is checked with contains first, so a missing key leaves the field null.
        if (ActionContext.contains("ss_id", this)) {
            ssId = ActionContext.getValue("ss_id", this).toString();
        }

        if (ActionContext.contains("password", this)) {
            strPassword = ActionContext.getValue("password", this).toString();
        }

        // If either value is null or empty, nothing is sent and no progress dialog appears, so the
        // screen keeps its initial layout.
        if (!TextUtils.isEmpty(ssId) && !TextUtils.isEmpty(strPassword)) {

            // The cancel listener is the timeout path. It unregisters only this activity from the
            // model, so a late reply no longer reaches update. It then shows a not-responding
            // alert whose button finishes the activity.
            showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    BBLogger.trace(LOG_TAG, "Time out no response from gateway");

                    WLANController.getInstance(GatewayConnecting.this, getCallback()).getWlanViewModel().deleteObserver(GatewayConnecting.this);

                    GatewayConnecting.this.runOnUiThread(new Runnable() {
                        public void run() {

                            showInfoAlert(R.string.ERROR_GW_NOT_RESPONDING, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    GatewayConnecting.this.finish();
                                }
                            });
                        }
                    });
                }
            });

            // The observer is registered before the credentials are sent so that no status change
            // caused by the request is missed.
            WLANController.getInstance(this, getCallback()).getWlanViewModel().addObserver(this);

            WLANController.getInstance(this, getCallback()).setStationModeCredentials(ssId, strPassword);
        }
    }

    /**
     * Function to update UI based on the event response received from Controller.
     *
     * @param observable Object of observable
     * @param data       Object of data model
     */
    @Override
    public void update(Observable observable, final Object data) {

        // The observable is cast to WlanViewModel, the type registered in setDefaultBehaviour; its
        // status field picks the branch, and getData carries the payload.
        wlanViewModel = (WlanViewModel) observable;

        switch (wlanViewModel.status) {

            case Success:

                // deleteObservers clears every observer of the shared model, not just this
                // activity, so no further events arrive after success.
                WLANController.getInstance(this, getCallback()).getWlanViewModel().deleteObservers();

                // View changes are posted with runOnUiThread because update runs on whatever
                // thread notifies the model.
                runOnUiThread(new Runnable() {
                    public void run() {

                        hideProgress();

                        progressView.setVisibility(View.GONE);

                        ipAddress = wlanViewModel.getData().toString();

                        tvGatewayTitle.setText(GatewayConnecting.this.getString(R.string.gateway_connected));

                        // The description is formatted with the ss_id value read again from
                        // ActionContext, the same key ssId came from.
                        tvGatewayDesc.setText(String.format(GatewayConnecting.this.getString(R.string.gateway_connected_desc), ActionContext.getValue("ss_id",
                                GatewayConnecting.this)));
                        tvGatewayContinue.setVisibility(View.VISIBLE);
                        tickImage.setVisibility(View.VISIBLE);
                        connectedImage.setVisibility(View.VISIBLE);
                    }
                });

                break;

            case Progress:

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (wlanViewModel.getData() != null) {

                            // Only step numbers 1 to 3 change the label, and other numbers are
                            // ignored; the payload must be numeric text, since Integer.parseInt
                            // reads it.
                            if (Integer.parseInt(wlanViewModel.getData().toString()) >= 1 && Integer.parseInt(wlanViewModel.getData().toString()) <= 3) {

                                // The label is looked up by a key made of the wlan_progress string
                                // with the step number appended, so step 2 uses that string
                                // followed by 2.
                                tvProgressStatus.setText(GatewayConnecting.this.getString(GatewayConnecting.this.getString(R.string.wlan_progress) + Integer.parseInt(wlanViewModel.getData().toString())));
                            }
                        }
                    }
                });
                break;
            case Error:

                // On error the attempt is over, so all observers are removed before the alert is
                // shown.
                WLANController.getInstance(this, getCallback()).getWlanViewModel().deleteObservers();

                String error = "";

                // String data is a numeric id or plain text. Text or an id of zero or below is
                // shown as the raw string, and a positive id is looked up as a WLAN gateway error
                // message.
                if (data instanceof String) {

                    // Worked cases: data "12" gives id 12 and a message lookup; "-1" keeps -1, and
                    // the text "-1" is shown; non-numeric text throws, keeps 0 and is shown as it
                    // is.
                    int errorId = 0;
                    try {
                        errorId = Integer.parseInt(data.toString());
                    } catch (NumberFormatException e) {
                        // plain text (code <= 0, or the SSID joined is not the one asked for)
                    }
                    if (errorId <= 0) {
                        error = (String) data;
                    } else {
                        // If this lookup yields null or empty text, the block below still runs;
                        // with String data the JSONArray cast fails, and the generic router
                        // message is used.
                        error = BBApplication.dataProvider.getGatewayErrorMessage(ServiceHeaderDTO.ServiceType.WLAN.getValue(), errorId);
                    }
                }

                // Reached when data is not a String or no text was found; a JSONArray payload
                // carries the gateway code in the EC field of its first object.
                if (TextUtils.isEmpty(error)) {

                    String errorStart = getString(R.string.not_able_to_connect_wifi_router);

                    try {

                        int errorCode = ((JSONArray) data).getJSONObject(0).getInt("EC");

                        BBLogger.debug(LOG_TAG, "WiFI error code -->>" + errorCode);

                        // EC is used as an ordinal of ErrorIdWLAN, so code n maps to the n-th enum
                        // constant counting from zero.
                        ErrorIdWLAN errorIdWLAN = ErrorIdWLAN.values()[errorCode];

                        switch (errorIdWLAN) {

                            case SSIDNotFound:
                                error = errorStart + "\n" + getString(R.string.ERROR_SSID_NOT_FOUND);
                                break;

                            case SecurityTypeMismatch:
                                error = errorStart + "\n" + getString(R.string.ERROR_SECURITY_TYPE_MISMATCH);
                                break;

                            default:
                                error = errorStart + "\n" + getString(R.string.ERROR_UNABLE_TO_CONNECT_TO_ROUTER);
                                break;
                        }

                    } catch (JSONException | ClassCastException e) {
                        // A malformed array, or data that is not an array, falls back to the generic router message.
                        error = errorStart + "\n" + getString(R.string.ERROR_UNABLE_TO_CONNECT_TO_ROUTER);
                        e.printStackTrace();
                    }
                }

                // Copied to a final local so that the anonymous Runnable can read it.
                final String errorToShow = error;
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        showInfoAlert(errorToShow, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                GatewayConnecting.this.finish();
                            }
                        });
                    }
                });

                break;
        }
    }

    @Override
    public void onClick(View view) {

        // Observers are removed before leaving, so the shared model no longer notifies this
        // activity.
        WLANController.getInstance(this, getCallback()).getWlanViewModel().deleteObservers();

        // When the isFromCertification extra is true, the certification activity starts in a fresh
        // task with the back stack cleared; otherwise the router screen receives the SSID as
        // ss_id.
        if (getIntent().getExtras().getBoolean("isFromCertification", false)) {

            Intent certificationIntent = new Intent(this, ZWCertificationActivity.class);
            certificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(certificationIntent);
        } else {
            startActivity(new Intent(this, ConnectHomeWiFiRouter.class).putExtra("ss_id", ssId));
        }

        // finish runs after either start, so this screen does not stay behind the next one.
        finish();
    }
}
