/*
 * Shows a humidity sensor's latest reading by observing the HumiditySensorViewModel that
 * DeviceController holds for the inherited deviceId. onCreate gets the controller and view model,
 * and onCreateView reads the allowed humidity bounds. onResume registers this fragment as observer
 * and asks the controller for stored data, and onPause unregisters it. On a Success notification
 * the reading is range-checked, scaled and written to tvValue on the UI thread.
 */
package com.garvira.beanbag.app.Devices.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HumiditySensorAttribute;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Devices.ViewModel.HumiditySensorViewModel;

import java.util.Observable;
import java.util.Observer;

/**
 * {@link com.garvira.beanbag.app.Devices.View.BaseSensorFragment} subclass
 * to show the device state specific to Humidity Sensor.
 */

public class HumiditySensorFragment extends BaseSensorFragment implements Observer {

    private final static String LOG_TAG = HumiditySensorFragment.class.getSimpleName();

    private HumiditySensorViewModel humiditySensorViewModel;
    private DeviceController deviceController;
    /**
     * Bounds in the same unscaled units as humidityValue; when both are 0 no range applies and
     * every reading is shown.
     */
    private int ambientHumidityMin, ambientHumidityMax;

    /**
     * Create an instance of HumiditySensorFragment.
     *
     * @return A new instance of HumiditySensorFragment.
     */
    public static HumiditySensorFragment newInstance(Integer deviceId, String deviceName) {

        HumiditySensorFragment fragment = new HumiditySensorFragment();
        Bundle args = new Bundle();
        args.putInt("deviceId", deviceId);
        args.putString("DeviceName", deviceName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceController = DeviceController.getInstance(getActivity().getApplicationContext(), getCallback());
        humiditySensorViewModel = (HumiditySensorViewModel) deviceController.getViewModel(deviceId, ServiceHeaderDTO.ServiceType.HumiditySensor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ambientHumidityMax = DeviceController.getBBDeviceAttributeValue(deviceId, HumiditySensorAttribute.AmbientHumidityMax.getValue());
        ambientHumidityMin = DeviceController.getBBDeviceAttributeValue(deviceId, HumiditySensorAttribute.AmbientHumidityMin.getValue());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object o) {

        // Observable calls update on whichever thread notified, possibly after the fragment is
        // detached, so nothing is touched then.
        if (!isAdded()) {
            return;
        }

        if (!(observable instanceof HumiditySensorViewModel)) {
            return;
        }

        // java.util.Observable delivers update on the notifying thread, so the view change is
        // posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (humiditySensorViewModel.type) {
                    case Success:
                        HumiditySensorViewModel.Model viewModel = humiditySensorViewModel.viewModel;
                        // Only Success reaches here; other types leave tvValue unchanged. The
                        // check is inclusive on the raw value: with bounds 20000..80000, 45300
                        // shows "45.3" plus the unit symbol, and 80001 shows the fallback string.
                        // The default locale picks the decimal separator.
                        if(ambientHumidityMin == 0 && ambientHumidityMax == 0
                                || (ambientHumidityMin <= viewModel.humidityValue
                                && viewModel.humidityValue <= ambientHumidityMax)) {
                            tvValue.setText(String.format("%.1f",(double)(viewModel.humidityValue)/1000) + Constants.HUMIDITY_UNIT_FROM_GW.getSymbol());
                        } else {
                            tvValue.setText(R.string.negative_zero_target_temperature);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is added before the fetch is requested, so any update the fetch leads to
        // reaches this fragment.
        humiditySensorViewModel.addObserver(this);
        deviceController.getDataFromDB(deviceId);

        setDeviceUI(ServiceHeaderDTO.ServiceType.HumiditySensor);
    }

    @Override
    public void onPause() {
        // Removed before super.onPause; onResume adds it back, so only a resumed fragment is
        // notified.
        humiditySensorViewModel.deleteObserver(this);
        super.onPause();
    }
}
