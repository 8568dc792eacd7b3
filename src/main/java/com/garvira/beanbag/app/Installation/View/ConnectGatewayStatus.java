/*
 * Shows the gateway serial number and, when its continue label is tapped, picks the next screen
 * from the launch intent's extras and from values stored in ActionContext. onCreate fills in the
 * screen, and only onClick decides where to go. Most branches start another activity and finish
 * this one. In the welcome-journey branch that is not from certification, onClick instead asks the
 * data provider for the gateway's commissioning status. The reply comes back through an ICallback
 * and is handled on the UI thread, and only a Stop status moves on to the home Wi-Fi settings
 * screen.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Model.BeanbagMaster;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Gateway.View.DeviceListActivity;
import com.garvira.beanbag.app.Gateway.View.GasSafetyInspectionActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.CommissioningStatus;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Controller.GatewaySettingsController;
import com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationStartActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * This class show status of gateway if it is already registered or get connected successfully.
 * @see com.garvira.beanbag.app.Core.View.BaseActivity
 */
public class ConnectGatewayStatus extends BaseActivity implements View.OnClickListener {

    /**
     * This function is executed on creation of activity.
     * @param savedInstanceState - Bundle which passed to activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before calling super so the flag already holds false while the base class creation
        // code runs.
        isRequiredTheme = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_gateway);
        backPressAllowed = false;
        View layout = findViewById(R.id.view_status);
        // getExtras returns null only when the intent carries no extras at all, so any extra hides
        // the status strip. A plain launch shows it with the progress bar at 30 and the start
        // label in the primary colour.
        if (getIntent().getExtras() != null) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            pbStatus = (ProgressBar)findViewById(R.id.pb_status);
            setProgressBar(30);
            final TextView tvSeriesNo = (TextView)findViewById(R.id.tv_start);
            tvSeriesNo.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        // A GatewaySettingsController is built here just to read the serial number, which is shown
        // as "<label> : <serial>".
        final String seriesNo = getString(R.string.gateway_sr_no) + " : " + new GatewaySettingsController(getApplicationContext(), getCallback()).getGatewaySerialNo();
        ((TextView) findViewById(R.id.tv_device_serial_no)).setText(seriesNo);
        setTitle(getString(R.string.connect_to_gateway));
        ((TextView) findViewById(R.id.tv_gateway_details)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_gateway_status_continue)).setTypeface(getBBApplication().getRobotoBold());
        // Only the continue label registers this listener, so onClick never needs to check which
        // view was tapped.
        findViewById(R.id.tv_gateway_status_continue).setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        isRequiredTheme = false;
        super.onResume();
    }

    /**
     * This function is executed on clicking on button for further action based on view.
     * @param view - view of this class which passed while clicking on this class view.
     */
    @Override
    public void onClick(View view) {
        // The branches are tested in this fixed order, so an intent carrying several of these keys
        // takes the first match. The kitId check runs only when none of the extras keys is
        // present.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("welcome_journey")) {
            // Coming from certification skips the commissioning check and forwards the flag.
            // Unlike the other branches, this one does not finish the current activity.
            if(getIntent().getExtras().getBoolean("isFromCertification",false)){
                Intent intent = new Intent(getApplicationContext(), HomeWiFiSettings.class);
                intent.putExtra("welcome_journey", "welcome_journey");
                intent.putExtra("isFromCertification", getIntent().getExtras().getBoolean("isFromCertification", false));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }else {
                checkIfInstallationCompleted();
            }
        }else if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_gateway_take_ownership")){
            Intent intent = new Intent(getApplicationContext(), ClearGatewayDataActivity.class);
            intent.putExtra("key_gateway_take_ownership","key_gateway_take_ownership");
            startActivity(intent);
            finish();
        }else if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("access_system_pin_value")){
            BeanbagMaster.resetLUT();
            Intent intent;
            // With the gas safety key present, the inspection screen is pushed on top. Otherwise
            // the dashboard is started with NEW_TASK, CLEAR_TOP and CLEAR_TASK, which empties the
            // current task so the dashboard becomes its root.
            if(getIntent().getExtras().containsKey(Constants.GAS_SAFETY)){
                intent = new Intent(getApplicationContext(),GasSafetyInspectionActivity.class);
            }else{
                intent = new Intent(getApplicationContext(),DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            finish();
        } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_zw_certification")) {
            startActivity(new Intent(getApplicationContext(), ZWCertificationStartActivity.class));
            finish();
        } else if (ActionContext.contains("kitId", this) && (long)ActionContext.getValue("kitId", this) ==100){
            Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
            intent.putExtra("installation_in_progress", true);
            // This if governs only the putExtra line below it, so startActivity and finish run
            // whether or not userSelection was passed.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("userSelection"))
            intent.putExtra("userSelection", getIntent().getExtras().getString("userSelection"));
                 startActivity(intent);
                 finish();
        }else{
            // The fallback when no extras key matches and kitId is absent or not 100.
            startActivity(new Intent(getApplicationContext(), GatewayDetailActivity.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fetches all physical devices of the gateway and reports success to the callback
     * when more than one device is present, failure otherwise.
     */

    private void checkIfResetRequired(final IActionCallback callback) {
        Object[] xData = new Object[] {0};
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.GetAllPhysicalDevices.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement,
                Long.toString(BBApplication.get().getGatewayMacId())), xData, new ICallback() {
            @Override
            public void onSuccess(long requestId, Object result) {
                List<DeviceDetail> deviceDetails = Arrays.asList(new Gson().fromJson(new Gson().toJson(result), DeviceDetail[].class));
                if (deviceDetails.size() > 1) { // If more then one device then only we call set commissioning status.
                    if (callback != null)  callback.onSuccess(null);
                } else {
                    if (callback != null)  callback.onFailure(-1, "");
                }
            }

            @Override
            public void onFailure(long requestId, int errorCode, String message, JSONObject error) {
               if (callback != null) callback.onFailure(errorCode, message);
            }
        });
    }

    /**
     * This function show status of gateway.
     * Requests the commissioning status of the gateway.
     */
    private void checkIfInstallationCompleted() {
        // The progress shown here is hidden by whichever callback fires, success or failure.
        showProgress();
        // The commissioning status request takes no arguments, so an empty array is passed.
        Object[] xData = new Object[]{};
        //Pass the request to beanbag data provider and let it take care of fetching data.
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.GetCommissioningStatus.getValue(),
                ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())), xData, new ICallback() {

            @Override
            public void onSuccess(long requestId, final Object data) {
                // View work is posted with runOnUiThread because views may only be touched on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        // The result is parsed through Double so that a numeric text such as "3.0"
                        // is accepted; it becomes the int 3 after truncation.
                        int status = (int) Double.parseDouble(data.toString());

                        // Only a value equal to CommissioningStatus.Stop moves on to
                        // HomeWiFiSettings. Every other value leaves the user here with the
                        // not-yet-installed alert.
                        if (status == CommissioningStatus.Stop.getValue()) {
                            Intent intent = new Intent(getApplicationContext(), HomeWiFiSettings.class);
                            intent.putExtra("welcome_journey", "welcome_journey");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            showInfoAlert(R.string.ERROR_SYSTEM_NOT_YET_INSTALLED, null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(long requestId, int errorCode, final String message, JSONObject error) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The provider's failure message is shown unchanged, and the user stays on
                        // this screen.
                        showInfoAlert(message, null);
                    }
                });
            }
        });
    }
}
