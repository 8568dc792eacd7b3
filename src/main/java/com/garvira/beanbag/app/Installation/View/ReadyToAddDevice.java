/*
 * Fragment in the installation flow that shows a ready-to-add screen for the device about to be
 * added and lets the user continue. When its view is inflated, bindData gets the physical device
 * id and DeviceType from the expansion-pack context or from the add-device controller, looks up
 * the DeviceMst record, and stores its name in ActionContext under physicalDeviceName. It then
 * picks the instruction text and illustration by type. Continue either reports success to
 * mListener at once or, when the controller says the type is secured, first opens a security-key
 * activity and stores the key it returns before reporting success.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Controller.AddDeviceController;
import com.garvira.beanbag.app.Installation.Controller.ExpansionPackController;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

public class ReadyToAddDevice extends BaseInstallationFragment {

    /**
     * Holds the inflated layout so bindData can look up child views; bindData must run only after
     * onCreateView has set it.
     */
    private View view = null;

    /**
     * Set by bindData and read later by the continue click listener to ask the controller whether
     * a security key is needed.
     */
    private DeviceType deviceType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment's host, not
        // here.
        view = inflater.inflate(R.layout.fragment_ready_to_add_device, container, false);
        bindData();
        return view;
    }

    private void bindData() {

        // deviceSequence stays 0 on the expansion path, so no number is appended to the name
        // there.
        int physicalDeviceUId = 0, deviceSequence = 0;

        // The cast assumes the hosting activity is a BaseActivity.
        if (((BaseActivity)mContext).isExpansionIncluded) {
            // Physical id and type id are read from two separate context keys, so here they can
            // differ; each read builds a new ExpansionPackController.
            physicalDeviceUId = (int)new ExpansionPackController(mContext, getCallback()).getKeyInContext("physicalDeviceUId");
            deviceType = DeviceType.getDeviceTypeFromInt((int)new ExpansionPackController(mContext, getCallback()).getKeyInContext("typeId"));
        }
        else {
            // Its return value is ignored; it runs on the shared controller instance before the
            // sequence and type getters below.
            AddDeviceController.getInstance(mContext, getCallback()).getActionInputDetails();
            deviceSequence = AddDeviceController.getInstance(mContext, getCallback()).getDeviceSequence();
            // On this path the one value from getDeviceType serves both as the physical id for the
            // DeviceMst lookup and as the DeviceType number.
            physicalDeviceUId = AddDeviceController.getInstance(mContext, getCallback()).getDeviceType();
            deviceType  = DeviceType.getDeviceTypeFromInt(physicalDeviceUId);
        }

        DeviceMst deviceMst = DeviceMst.getByPhysicalDeviceUId(physicalDeviceUId);

        ActionContext.putValue("physicalDeviceName", deviceMst.name, mContext);

        // Example: a record named "Relay" with sequence 2 gives "Relay 2"; with sequence 0 it
        // gives just "Relay".
        String deviceName = deviceMst.name + ((deviceSequence > 0) ? " " +  deviceSequence : "");

        TextView deviceInfo = (TextView) view.findViewById(R.id.tv_device_info);
        deviceInfo.setTypeface(getBBApplication().getRobotoMedium());
        deviceInfo.setText(String.format(getString(R.string.ready_to_add_device), deviceName));

        TextView deviceInstruction = (TextView) view.findViewById(R.id.tv_device_instruction);
        deviceInstruction.setTypeface(getBBApplication().getRobotoMedium());

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        // Only the relay and set-point types, including their _S0 variants, change the instruction
        // and image; any other type keeps the layout's defaults.
        if (deviceType == DeviceType.IntelligentRelay || deviceType == DeviceType.IntelligentRelay_S0) {
            deviceInstruction.setText(getString(R.string.ready_with_receiver_instruction));
            imageView.setImageResource(R.drawable.ready_with_receiver);
        }
        else if (deviceType == DeviceType.SetPointDevice || deviceType == DeviceType.SetPointDevice_S0) {
            deviceInstruction.setText(getString(R.string.ready_with_spd_instruction));
            imageView.setImageResource(R.drawable.ready_with_thermostat);
        }

        TextView tvContinue = (TextView) view.findViewById(R.id.tv_continue);
        tvContinue.setTypeface(getBBApplication().getRobotoBold());

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check is made with the enum's int value; request code 2 is not checked when
                // the result comes back.
                if (AddDeviceController.getInstance(mContext, getCallback()).isDeviceSecured(deviceType.getValue())) {
                    Intent intent = new Intent(mContext, AccessDeviceSecurityKeyActivity.class);
                    startActivityForResult(intent, 2);
                }
                else
                    mListener.onSuccess(CallStatus.Success);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing result Intent leaves the user on this screen; otherwise the securityKey extra
        // is saved in ActionContext and the step reports success.
        if (data != null)
        {
            ActionContext.putValue("securityKey", data.getExtras().getString("securityKey"), getActivity());
            mListener.onSuccess(CallStatus.Success);
        }
    }
}
