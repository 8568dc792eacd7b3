/*
 * Activity shown before a device is removed; it names the device and starts RemoveDeviceActivity
 * when continue is tapped. onCreate requires a deviceType extra, taken from the launch intent or,
 * when that has no extras, from the saved state bundle, and finishes at once without it. bindData
 * then takes the type and physical id again from the expansion-pack or add-device controller. It
 * shows the device title with the last added serial number and chooses instructions and an
 * illustration for relay and set-point types. When the removal screen returns RESULT_OK, this
 * activity passes RESULT_OK with a REMOVE_DEVICE_SUCCESS extra back to its own caller.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Controller.AddDeviceController;
import com.garvira.beanbag.app.Installation.Controller.ExpansionPackController;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

public class ReadyToRemoveDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key under which the extras bundle is looked up in saved instance state.
     */
    private static final String STATE_INTENT_EXTRAS = "extras";

    /**
     * First set from the intent extra, then overwritten by bindData; onClick passes on the value
     * bindData leaves.
     */
    private DeviceType deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ready_to_reset_device);
        backPressAllowed = false;

        Bundle extras = getIntent().getExtras();

        // The saved bundle is used only when the launch intent carries no extras at all.
        if(extras == null)
            if(savedInstanceState != null)
                extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);

        // Without a deviceType there is nothing to show, so the activity ends before any view is
        // looked up.
        if ((extras == null) || !extras.containsKey("deviceType")) {
            finish();
            return;
        }

        // The extra is read as a String and parsed, so it must hold decimal digits such as "3";
        // non-numeric text makes parseInt throw NumberFormatException.
        deviceType = DeviceType.getDeviceTypeFromInt(Integer.parseInt(extras.getString("deviceType")));

        // pbStatus, a BaseActivity field, is assigned before setProgressBar(50) is called.
        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        setProgressBar(50);

        TextView install = (TextView) findViewById(R.id.tv_install);
        install.setTextColor(getResources().getColor(R.color.colorPrimary));

        bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {

        // RemoveDeviceActivity reads this extra with getInt, so the int from getValue is sent
        // rather than a String.
        Intent intent = new Intent(ReadyToRemoveDeviceActivity.this, RemoveDeviceActivity.class);
        intent.putExtra("deviceType", deviceType.getValue());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is forwarded, whatever the request code; a cancelled removal leaves this
        // screen open.
        if (resultCode == RESULT_OK) {

            Intent intent = new Intent();
            intent.putExtra("REMOVE_DEVICE_SUCCESS", "REMOVE_DEVICE_SUCCESS");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void bindData() {

        // deviceSequence stays 0 on the expansion path, so the title then has no number.
        int physicalDeviceUId = 0, deviceSequence = 0;

        if (isExpansionIncluded) {
            physicalDeviceUId = (int)new ExpansionPackController(this, getCallback()).getKeyInContext("physicalDeviceUId");
            deviceType = DeviceType.getDeviceTypeFromInt((int) new ExpansionPackController(this, getCallback()).getKeyInContext("typeId"));
        }
        else {
            AddDeviceController.getInstance(this, getCallback()).getActionInputDetails();
            deviceSequence = AddDeviceController.getInstance(this, getCallback()).getDeviceSequence();
            physicalDeviceUId = AddDeviceController.getInstance(this, getCallback()).getDeviceType();
            deviceType  = DeviceType.getDeviceTypeFromInt(physicalDeviceUId);
        }

        DeviceMst deviceMst = DeviceMst.getByPhysicalDeviceUId(physicalDeviceUId);
        // Example: name "Relay" with sequence 3 gives "Relay 3"; sequence 0 gives "Relay".
        String deviceTitle = deviceMst.name + ((deviceSequence > 0) ?  " " + deviceSequence : "");

        ActionContext.putValue("physicalDeviceName", deviceMst.name, this);

        // Falls back to the not_available text unless lastAddedDeviceSrNo is in ActionContext,
        // whose value is shown through toString.
        String srNo = getString(R.string.not_available);

        if(ActionContext.contains("lastAddedDeviceSrNo", this))
            srNo = ActionContext.getValue("lastAddedDeviceSrNo", this).toString();

        TextView deviceInfo = (TextView) findViewById(R.id.tv_device_info);
        deviceInfo.setTypeface(getBBApplication().getRobotoMedium());

        TextView deviceInstruction = (TextView) findViewById(R.id.tv_device_instruction);
        deviceInstruction.setTypeface(getBBApplication().getRobotoMedium());

        ImageView illustration = (ImageView) findViewById(R.id.imageView);

        // Both handled groups fill the same two-placeholder string with the title then the serial;
        // only the instruction and image differ.
        switch (deviceType) {

            case SetPointDevice:
            case SetPointDevice_S0:
            {
                deviceInfo.setText(String.format(getString(R.string.ready_to_remove_device),
                        deviceTitle, srNo));
                deviceInstruction.setText(getString(R.string.spd_device_instruction));
                illustration.setImageResource(R.drawable.ready_to_reset_thermostat);
                break;
            }
            case IntelligentRelay:
            case IntelligentRelay_S0:
            {
                deviceInfo.setText(String.format(getString(R.string.ready_to_remove_device),
                        deviceTitle, srNo));
                deviceInstruction.setText(getString(R.string.receiver_device_instruction));
                illustration.setImageResource(R.drawable.ready_to_add_receiver);
                break;
            }
            // Other types leave the device info, instruction and image as the layout defines them.
            default:
                break;
        }

        TextView tvContinue = (TextView) findViewById(R.id.tv_gateway_status_continue);
        tvContinue.setTypeface(getBBApplication().getRobotoBold());
        // This activity is the listener, so onClick fires only from taps on this view.
        tvContinue.setOnClickListener(this);

    }
}
