/*
 * Lets the installer pick a fuel type and sends it to every intelligent relay of either relay
 * type, one request at a time. The fuel is chosen in FuelTypeSelectionActivity and comes back
 * through onActivityResult as fuelValue. Continue requires a nonzero fuelId and a non-null device
 * list; setTPI then walks the devices through tpiIndex, moving on only after each success, and
 * reports success to mListener after the last one. A failure stops the chain and shows the
 * response text.
 */
package com.garvira.beanbag.app.Installation.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.FuelTypeList;
import com.garvira.beanbag.app.Installation.Controller.TpiController;

import java.util.List;

import org.json.JSONObject;

/**
 * Fragment to select the TPI (fuel type) for the intelligent relays
 *
 */

public class TpiSelectionFragment extends BaseInstallationFragment implements View.OnClickListener {

    private TextView tvFuelTypeValue;
    /**
     * 0 means no fuel type has been chosen yet, and Continue refuses to proceed.
     */
    private int fuelId = 0;
    /**
     * Index of the next relay to send to; it is not reset on failure, so pressing Continue again
     * resumes at the relay that failed.
     */
    private int tpiIndex = 0;
    private List<Devices> listDevices = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tpi_selection, container, false);
        setTitle(getString(R.string.fuel_type));
        setDefaultBehaviour(view);
        return view;
    }

    private void setDefaultBehaviour(View view) {

        ((TextView) view.findViewById(R.id.tv_fuel_info))
                .setTypeface(getBBApplication().getRobotoMedium());

        ((TextView) view.findViewById(R.id.tv_fuel_info_detail))
                .setTypeface(getBBApplication().getRobotoRegular());

        ((TextView) view.findViewById(R.id.tv_fuel_type))
                .setTypeface(getBBApplication().getRobotoRegular());

        tvFuelTypeValue = (TextView) view.findViewById(R.id.tv_fuel_type_value);
        tvFuelTypeValue.setTypeface(getBBApplication().getRobotoRegular());

        ((TextView) view.findViewById(R.id.tv_action_continue))
                .setTypeface(getBBApplication().getRobotoBold());
        view.findViewById(R.id.tv_action_continue).setOnClickListener(this);

        view.findViewById(R.id.ll_fuel_type).setOnClickListener(this);

        // Relays of both intelligent relay types are looked up once, when the view is built.
        listDevices = Devices.getDevicesByUID(new int[]{DeviceType.IntelligentRelay.getValue(), DeviceType.IntelligentRelay_S0.getValue()});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // Falls back to 0, which counts as no choice, when the result carries no fuelValue.
            fuelId = data.getExtras().getInt("fuelValue", 0);
            String fuelText = FuelTypeList.getNameByValue(fuelId);
            // A value with no known name shows the select prompt instead of blank text.
            tvFuelTypeValue.setText(TextUtils.isEmpty(fuelText) ? getString(R.string.select) : fuelText);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_action_continue == v.getId()) {

            if (fuelId == 0) {
                showInfoAlert(getString(R.string.select_fuel_type), null);
            } else {
                if (listDevices != null) {
                    showProgress();
                    setTPI();
                } else {
                    // A null device list gets the gateway error text for hanmanagement with code
                    // -1.
                    showInfoAlert(BBApplication.dataProvider.getGatewayErrorMessage(ServiceHeaderDTO.ServiceType.hanmanagement.getValue(), -1), null);
                }
            }
        } else if (R.id.ll_fuel_type == v.getId()) {
            Intent intent = new Intent(mContext, FuelTypeSelectionActivity.class);
            // Request code 0; onActivityResult checks only the result code.
            startActivityForResult(intent, 0);
        }
    }

    // Sends the selected fuel type to each relay in turn
    private void setTPI() {

        // Guards the start of a chain: with no relays, size 0 equals tpiIndex 0 and the gateway
        // error is shown instead of a request.
        if (tpiIndex == listDevices.size()) {
            hideProgress();
            showInfoAlert(BBApplication.dataProvider.getGatewayErrorMessage(ServiceHeaderDTO.ServiceType.hanmanagement.getValue(), -1), null);
            return;
        }

        TpiController tpiController = TpiController.getInstance(mContext, getCallback());
        tpiController.request(fuelId,
                (listDevices.get(tpiIndex)).deviceId,
                new ICallback() {
                    @Override
                    public void onSuccess(long requestId, Object data) {
                        // Moved to the UI thread because it updates progress, views and tpiIndex.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With two relays, success on index 0 gives 1, which is not 2, so
                                // relay 1 is sent next; its success gives 2, which ends the chain.
                                tpiIndex++;
                                if (tpiIndex == listDevices.size()) {
                                    hideProgress();
                                    mListener.onSuccess(CallStatus.Success);
                                } else {
                                    setTPI();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(long requestId, int statusCode, String responseString, JSONObject errorResponse) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // tpiIndex stays on the failed relay, and the server's response
                                // text is shown as it is.
                                hideProgress();
                                showInfoAlert(responseString, null);
                            }
                        });
                    }
                });
    }
}
