/*
 * Provides the shared base for single-sensor tiles. It reads the device id and name from the
 * arguments, inflates a common themed layout, and binds its value, name, location and state text
 * views with their typefaces. Subclasses call setDeviceUI once the view exists to fill in the name
 * and location for their service type.
 */
package com.garvira.beanbag.app.Devices.View;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.View.BaseFragment;

/**
 * Base class holding the text views shared by the sensor fragments.
 */

public class BaseSensorFragment extends BaseFragment {
    /**
     * Read from the arguments in onCreate, under the same keys that the subclasses' newInstance
     * methods write.
     */
    protected String deviceName="";
    protected int deviceId;
    protected TextView tvDeviceName;
    protected TextView tvState;
    protected TextView tvValue;
    protected TextView tvLocation;
    /**
     * Public, and null until onCreateView has run.
     */
    public View mainView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, so a fragment created without them throws here; a missing id reads
        // as 0.
        deviceId = getArguments().getInt("deviceId");
        deviceName = getArguments().getString("DeviceName");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every subclass gets this same layout under the hot-water theme unless it overrides the
        // method.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),R.style.Theme_HotWater));
        View view = localInflater.inflate(R.layout.fragment_temperature_sensors, container, false);
        tvValue = (TextView) view.findViewById(R.id.tv_value);
        tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        tvLocation = (TextView) view.findViewById(R.id.tv_location);
        tvState = (TextView) view.findViewById(R.id.tv_state);
        tvDeviceName.setTypeface(getBBApplication().getRobotoRegular());
        tvLocation.setTypeface(getBBApplication().getRobotoRegular());
        tvValue.setTypeface(getBBApplication().getRobotoBold());
        tvState.setTypeface(getBBApplication().getRobotoRegular());
        mainView = view.findViewById(R.id.main_view);
        return view;
    }

    /**
     * Must run after onCreateView, since it writes to the bound views; index 0 of the result is
     * the name and index 1 the location.
     */
    protected void setDeviceUI(ServiceHeaderDTO.ServiceType serviceType) {
        String[] nameAndDeviceName = getDeviceAttribute(deviceId,serviceType);
        tvDeviceName.setText(nameAndDeviceName[0]);
        tvLocation.setText(nameAndDeviceName[1]);
    }

}
