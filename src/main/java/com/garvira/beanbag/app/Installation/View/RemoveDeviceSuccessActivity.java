/*
 * Confirmation screen shown after a device has been removed. onCreate reads the int deviceType and
 * the serial number SN from the launch extras, puts the serial into the description and picks the
 * headline for relay or set-point types. It also wires continue to return RESULT_OK with a
 * REMOVE_DEVICE_SUCCESS extra. setThemeColor, overriding the BaseActivity method, tints the
 * continue button with the theme color and chooses the tick image for that color.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.DeviceType;

public class RemoveDeviceSuccessActivity extends BaseActivity {

    private TextView btnContinue;
    /**
     * Defaults to empty, so the description format still gets a value when no SN extra is present.
     */
    private String deviceSerialNo = "";
    /**
     * Holds the deviceType extra; it stays at the int default 0 when the extra is absent.
     */
    private int deviceUId;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_device_success);
        Bundle bundle = this.getIntent().getExtras();

        // Each extra is read only if present, so a missing bundle or key leaves the defaults above
        // in place.
        if (bundle != null) {
            if (bundle.containsKey("deviceType")) {
                deviceUId = bundle.getInt("deviceType");
            }

            if (bundle.containsKey("SN")) {
                deviceSerialNo = bundle.getString("SN");
            }
        }

        // Kept in a field so setThemeColor can set its image; setThemeColor checks it for null and
        // returns early.
        imageView = (ImageView) this.findViewById(R.id.imageView);

        TextView deviceRemoved = (TextView) this.findViewById(R.id.tv_created);
        deviceRemoved.setTypeface(getBBApplication().getRobotoMedium());

        TextView status = (TextView) this.findViewById(R.id.tv_status);
        status.setTypeface(getBBApplication().getRobotoRegular());

        this.setTitle(R.string.remove_device_title);
        // With no SN extra the placeholder receives an empty string.
        status.setText(String.format(this.getString(R.string.remove_device_success_desc), deviceSerialNo));

        // The int is compared with both variants of each type; any other value keeps the layout's
        // headline text.
        if ((deviceUId == DeviceType.IntelligentRelay.getValue())|| deviceUId == DeviceType.IntelligentRelay_S0.getValue()){
            deviceRemoved.setText(R.string.receiver_remove_device_success);
        } else if ((deviceUId == DeviceType.SetPointDevice.getValue()) || deviceUId == DeviceType.SetPointDevice_S0.getValue()) {
            deviceRemoved.setText(R.string.thermostat_remove_device_success);
        }
        btnContinue = (TextView) findViewById(R.id.btn_continnue);
        // The button is null-checked, so a layout without it simply has no continue action.
        if (btnContinue != null) {
            btnContinue.setTypeface(getBBApplication().getRobotoBold());
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matches the extra that RemoveDeviceActivity and ReadyToRemoveDeviceActivity
                    // put on their own RESULT_OK results.
                    Intent intent = new Intent();
                    intent.putExtra("REMOVE_DEVICE_SUCCESS", "REMOVE_DEVICE_SUCCESS");
                    setResult(RESULT_OK, intent);
                    RemoveDeviceSuccessActivity.this.finish();
                }
            });
        }
        hideSoftKeypad();
    }

    @Override
    public void setThemeColor() {
        // The base theme is applied first, then this screen's button and image are tinted.
        super.setThemeColor();
        int image;

        // btnContinue is assigned in onCreate, so a call before that skips the tint.
        if (btnContinue != null)
            btnContinue.setBackgroundColor(this.getThemeColor().getColor());

        if (imageView == null)
            return;

        // Each listed theme color maps to its own tick drawable; any other value falls to the
        // orange tick.
        switch (this.getThemeColor()) {
            case Mustard:
                image = R.drawable.tick_in_round_mustard;
                break;
            case Green:
                image = R.drawable.tick_in_round_green;
                break;
            case OceanGreen:
                image = R.drawable.tick_in_round_ocean_green;
                break;
            case SkyBlue:
                image = R.drawable.tick_in_round_sky_blue;
                break;
            case SteelBlue:
                image = R.drawable.tick_in_round_steel_blue;
                break;
            case Purple:
                image = R.drawable.tick_in_round_purple;
                break;
            case Red:
                image = R.drawable.tick_in_round_red;
                break;
            default:
                image = R.drawable.tick_in_round_orange;
                break;
        }

        if (image >= 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(image);
        }
        else {
            imageView.setVisibility(View.GONE);
        }
    }

}
