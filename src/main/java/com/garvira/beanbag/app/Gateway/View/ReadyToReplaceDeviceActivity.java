/*
 * Shows the instructions for replacing a device, then passes control to the replacement screen.
 * onCreate reads the device id, physical UId, name, serial number and installation flag from the
 * launching intent. It builds the title from the stored device record and picks the instruction
 * text and picture by device type. Continue opens the security-key screen for a result.
 * onActivityResult stores the returned key in ActionContext, forwards the same five extras to
 * ReplaceDeviceActivity and closes this screen.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Controller.ReplaceDeviceController;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;
import com.garvira.beanbag.app.Installation.View.AccessDeviceSecurityKeyActivity;

public class ReadyToReplaceDeviceActivity extends BaseActivity {
    private static final String LOG_TAG = ReadyToReplaceDeviceActivity.class.getSimpleName();
    /**
     * These defaults apply when the launching intent lacks the matching extra, and they are
     * forwarded unchanged to the next screen.
     */
    private int deviceId = 0;
    private int deviceUId = 0;
    private String deviceName = "";
    private String deviceSerialNo = "";
    private boolean installation_in_progress = false;
    private TextView tvContinue;
    private ReplaceDeviceController replaceDeviceController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is assigned before the super call, so the base class's own onCreate already sees
        // false when it runs.
        isRequiredTheme = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ready_to_add_device);
        setupActionBar();
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("PDI")) {
                deviceId = bundle.getInt("PDI");
            }

            if (bundle.containsKey("physicalDeviceUId")) {
                deviceUId = bundle.getInt("physicalDeviceUId");
            }

            if (bundle.containsKey("DeviceName")) {
                deviceName = bundle.getString("DeviceName");
            }

            if (bundle.containsKey("SN")) {
                deviceSerialNo = bundle.getString("SN");
            }
            if (bundle.containsKey("installation_in_progress")) {
                installation_in_progress = bundle.getBoolean("installation_in_progress", false);
            }
        }


        // The record is looked up by physical UId, not by the PDI id, so the title shows the
        // stored record's name rather than the DeviceName extra.
        DeviceMst deviceMst = DeviceMst.getByPhysicalDeviceUId(deviceUId);
        TextView tvDeviceInfo = (TextView) findViewById(R.id.tv_device_info);
        tvDeviceInfo.setTypeface(getBBApplication().getRobotoMedium());
        tvDeviceInfo.setText(String.format(getString(R.string.ready_to_replace_device), deviceMst.name));

        TextView tvDeviceInstruction = (TextView) findViewById(R.id.tv_device_instruction);
        tvDeviceInstruction.setTypeface(getBBApplication().getRobotoMedium());
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // The type comes from the same UId. Both relay variants share the receiver text and
        // picture, and both set-point variants share the thermostat ones. Any other type keeps the
        // instruction text and image that the layout supplies.
        DeviceType deviceType = DeviceType.getDeviceTypeFromInt(deviceUId);
        switch (deviceType) {
            case IntelligentRelay:
            case IntelligentRelay_S0:
                tvDeviceInstruction.setText(getString(R.string.ready_with_receiver_instruction));
                imageView.setImageResource(R.drawable.ready_with_receiver);
                break;
            case SetPointDevice:
            case SetPointDevice_S0:
                tvDeviceInstruction.setText(getString(R.string.ready_with_spd_instruction));
                imageView.setImageResource(R.drawable.ready_with_thermostat);
                break;

        }

        tvContinue = (TextView) findViewById(R.id.tv_continue);
        tvContinue.setTypeface(getBBApplication().getRobotoBold());
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** ask for the device security key */
                Intent intent = new Intent(ReadyToReplaceDeviceActivity.this, AccessDeviceSecurityKeyActivity.class);
                intent.putExtra("key_device_dsk_key_part", "");
                // Request code 2 is not consulted on return; onActivityResult continues the flow
                // for any result that carries data.
                startActivityForResult(intent, 2);

            }
        });

        hideSoftKeypad();
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();
        if (tvContinue != null) {
            // The null check skips the tint until onCreate has looked up the Continue view.
            tvContinue.setBackgroundColor(getThemeColor().getColor());
        }
    }

    @Override
    protected void onResume() {
        isRequiredTheme = false;
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result intent with data continues. If the key screen returns without data, this
        // screen stays open and nothing is forwarded.
        if (data != null) {
            Bundle bundle = data.getExtras();
            // The key is kept in ActionContext rather than sent as an extra, so it travels
            // separately from the five device extras below.
            ActionContext.putValue("securityKey", bundle.getString("securityKey"), this);
            /** start replace device screen */
            Intent intent = new Intent(this, ReplaceDeviceActivity.class);
            intent.putExtra("PDI", deviceId);
            intent.putExtra("physicalDeviceUId", deviceUId);
            intent.putExtra("DeviceName", deviceName);
            intent.putExtra("SN", deviceSerialNo);
            intent.putExtra("installation_in_progress", installation_in_progress);
            startActivity(intent);
            // Finishing here removes this screen from the back stack, so Back from the replacement
            // screen does not land here.
            finish();
        }
    }
}
