/*
 * Collects a name and a location for the gateway being installed, then sends them to the gateway
 * and continues to the time-setting screen. On creation it shows the stored serial number, adds an
 * installation archive through GatewayDetailsController and asks CommissioningController to put
 * the gateway into commissioning mode. Pressing Continue shows a progress dialog, registers this
 * activity on the controller's GatewayDetailsViewModel and sends the request. update() then works
 * in two stages. A gateway success moves the observer onto AreaController's AddAreaModel and
 * fetches all areas. An area success opens GatewayTimeSettingActivity, and an error from either
 * stage shows that model's data as an alert.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Area.Controller.AreaController;
import com.garvira.beanbag.app.Area.ViewModel.AddAreaModel;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Controller.CommissioningController;
import com.garvira.beanbag.app.Installation.Controller.GatewayDetailsController;
import com.garvira.beanbag.app.Installation.Controller.GatewaySettingsController;
import com.garvira.beanbag.app.Installation.Model.DeviceLocationType;
import com.garvira.beanbag.app.Installation.ViewModel.GatewayDetailsViewModel;

import java.util.Observable;
import java.util.Observer;

public class GatewayDetailActivity extends BaseActivity implements android.view.View.OnClickListener, Observer {
  private static final String LOG_TAG = GatewayDetailActivity.class.getSimpleName();


  private TextView tvContinue;
  private GatewayDetailsController controller;
  /**
   * Taken from the controller in setDefaultBehaviour; this activity observes it only between a
   * Continue click and the first Success or Error it reports.
   */
  private GatewayDetailsViewModel viewModel;
  private EditText et_device_name;
  private TextView tv_device_location_value;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gateway_details);
    setDefaultBehaviour();
  }

  private void setDefaultBehaviour() {
    pbStatus = (ProgressBar) findViewById(R.id.pb_status);
    setProgressBar(34);
    ((BaseActivity) GatewayDetailActivity.this).backPressAllowed = false;
    TextView tvStart = ((TextView) findViewById(R.id.tv_start));
    tvStart.setTextColor(getResources().getColor(R.color.colorPrimary));
    setTitle(R.string.configure_gateway);
    tvContinue = (TextView) findViewById(R.id.tv_gateway_detail_continue);
    GatewaySettingsController localController = new GatewaySettingsController(getApplicationContext(), getCallback());
    ((TextView) findViewById(R.id.tv_device_serial_no_val)).setText(localController.getGatewaySerialNo());
    et_device_name = ((EditText) findViewById(R.id.et_device_name));
    tv_device_location_value = (TextView) findViewById(R.id.tv_device_location_value);

    // Kept final so the nested listeners can read it; dialog item positions index straight into
    // this array.
    final String[] locTypeNames = DeviceLocationType.getAllTypeNames().toArray(new String[]{});

    RelativeLayout rl_device_location = (RelativeLayout) findViewById(R.id.rl_device_location);

    rl_device_location.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(android.view.View view) {
        showAlertForItemSelection(R.string.device_location, locTypeNames, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // An index outside the list puts back the "select" placeholder, which onClick treats
            // the same as an empty location.
            if (i >= 0 && i < locTypeNames.length) {
              tv_device_location_value.setText(locTypeNames[i]);
            } else {
              tv_device_location_value.setText(R.string.select);
            }
          }
        });
      }
    });

    ((TextView) findViewById(R.id.tv_gateway_details)).setTypeface(getBBApplication().getRobotoMedium());
    ((TextView) findViewById(R.id.tv_device_serial_no)).setTypeface(getBBApplication().getRobotoRegular());
    ((TextView) findViewById(R.id.tv_device_name)).setTypeface(getBBApplication().getRobotoRegular());
    ((TextView) findViewById(R.id.tv_device_location)).setTypeface(getBBApplication().getRobotoRegular());
    tvContinue.setTypeface(getBBApplication().getRobotoBold());

    tvContinue.setOnClickListener(this);

    controller = new GatewayDetailsController(getApplicationContext(), getCallback());
    viewModel = controller.getViewModel();

    // Both calls run on every creation, before the user has entered anything, so the archive
    // exists and the gateway is in commissioning mode while the form is filled in.
    controller.addInstallationArchive();

    CommissioningController commissioningController = new CommissioningController(getApplicationContext(), getCallback());

    commissioningController.setGatewayInCommissioningMode();

    setTextChangedHandler();
  }

  private void setTextChangedHandler() {


  }

  @Override
  public void update(Observable observable, Object o) {
    CallStatus callStatus;
    // Any observable that is not a GatewayDetailsViewModel is cast to AddAreaModel, so only these
    // two models may register this activity.
    boolean isGatewayAction = observable instanceof GatewayDetailsViewModel;
    if (isGatewayAction) {
      callStatus = ((GatewayDetailsViewModel) observable).status;
    } else {
      callStatus = ((AddAreaModel) observable).status;
    }

    switch (callStatus) {
      case Acknowledgement:
        // Dialog calls are wrapped in runOnUiThread so that update can be notified from any
        // thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideAlert();
          }
        });
        break;
      case Success:
        if (isGatewayAction) {
          // The gateway observer is removed before the area observer is added, so a later gateway
          // notification cannot be read as the second stage.
          viewModel.deleteObserver(this);

          AreaController.getInstance(this, getCallback()).getAddAreaModel().addObserver(this);
          AreaController.getInstance(this, getCallback()).fetchAllArea();
        } else {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hideAlert();
              hideProgress();
            }
          });

          // Deregistering stops a repeated area notification from starting
          // GatewayTimeSettingActivity a second time.
          AreaController.getInstance(this, getCallback()).getAddAreaModel().deleteObserver(this);
          startActivity(new Intent(GatewayDetailActivity.this, GatewayTimeSettingActivity.class));
        }

        break;
      case Error:
        if (isGatewayAction) {
          // On a failure, deregistering here means the next Continue click starts again from a
          // clean registration.
          viewModel.deleteObserver(this);

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hideProgress();
              showInfoAlert(viewModel.getData().toString(), null);
            }
          });
          break;
        } else {
          AreaController.getInstance(this, getCallback()).getAddAreaModel().deleteObserver(this);

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hideProgress();
              showInfoAlert(AreaController.getInstance(GatewayDetailActivity.this, getCallback()).getAddAreaModel().getData().toString(), null);
            }
          });

          break;
        }
    }
  }

  @Override
  public void onClick(android.view.View v) {
    hideSoftKeypad();
    String deviceName = et_device_name.getText().toString().trim();

    String deviceLocationVal = tv_device_location_value.getText().toString().trim();

    // A blank name falls back to the gateway_device_name string, so the name never blocks
    // submission; both branches clear any field error.
    if(TextUtils.isEmpty(deviceName)){
      deviceName= getString(R.string.gateway_device_name);
      et_device_name.setError(null);
    }else {
      et_device_name.setError(null);
    }

    // A location is required, and the "select" placeholder set by the picker counts as none
    // chosen.
    if (TextUtils.isEmpty(deviceLocationVal) || getString(R.string.select).equals(deviceLocationVal)) {

      showInfoAlert(getResources().getString(R.string.ERROR_SPECIFY_DEVICE_LOCATION), null);

    } else {


      // Cancelling the progress dialog is treated as a gateway timeout. Both observers are
      // removed, so a reply that arrives later is ignored.
      showProgress(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
          BBLogger.trace(LOG_TAG, "Time out no response from gateway");
          viewModel.deleteObserver(GatewayDetailActivity.this);
          AreaController.getInstance(GatewayDetailActivity.this, getCallback()).getAddAreaModel().deleteObserver(GatewayDetailActivity.this);
          showInfoAlert(R.string.ERROR_GW_NOT_RESPONDING, null);
        }
      });

      // The observer is added before the request is sent, so a reply cannot arrive before anything
      // is listening for it.
      viewModel.addObserver(this);
      controller.request(1, deviceName, deviceLocationVal);
    }

  }

  @Override
  public void onBackPressed() {

    super.onBackPressed();
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    //Load common menu for QuitInstallation
    getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
    return super.onCreateOptionsMenu(menu);
  }


}
