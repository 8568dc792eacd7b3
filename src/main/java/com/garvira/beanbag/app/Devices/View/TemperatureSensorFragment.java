/*
 * Shows a temperature sensor's ambient reading by observing the TempSensorViewModel that
 * DeviceController holds for the inherited deviceId. onCreate fetches the controller and view
 * model, onCreateView reads the allowed temperature bounds from device attributes, and onResume
 * registers as observer and requests stored data. onPause unregisters. On a Success notification
 * the reading is checked against the bounds, divided by 1000 and written to tvValue on the UI
 * thread.
 */
package com.garvira.beanbag.app.Devices.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.TemperatureSensorAttribute;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Devices.ViewModel.TempSensorViewModel;

import java.util.Observable;
import java.util.Observer;

/**
 * {@link com.garvira.beanbag.app.Devices.View.BaseSensorFragment} subclass
 * to show the device state specific to Temperature Sensor.
 */

public class TemperatureSensorFragment extends BaseSensorFragment implements Observer {

    private final static String LOG_TAG = TemperatureSensorFragment.class.getSimpleName();
    private TempSensorViewModel tempSensorViewModel;
    private DeviceController deviceController;
    private static TemperatureSensorFragment fragment;
    /**
     * Bounds in the raw units of ambientTemperatureValue; both 0 disables the check so any reading
     * is displayed.
     */
    private int ambientTempMin, ambientTempMax;
    /**
     * Create an instance of TemperatureSensorFragment.
     *
     * @return A new instance of TemperatureSensorFragment.
     */
    public static TemperatureSensorFragment newInstance(Integer deviceId, String deviceName) {

        TemperatureSensorFragment fragment = new TemperatureSensorFragment();
        Bundle args = new Bundle();
        args.putInt("deviceId", deviceId);
        args.putString("DeviceName", deviceName);
        fragment.setArguments(args);
        TemperatureSensorFragment.fragment = fragment;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceController = DeviceController.getInstance(getActivity().getApplicationContext(), getCallback());
        tempSensorViewModel = (TempSensorViewModel) deviceController.getViewModel(deviceId, ServiceHeaderDTO.ServiceType.TemperatureSensor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fetched each time the view is created, before the base class inflates it, so update
        // compares against current attribute values.
        ambientTempMax = DeviceController.getBBDeviceAttributeValue(deviceId, TemperatureSensorAttribute.AmbientTempMax.getValue());
        ambientTempMin = DeviceController.getBBDeviceAttributeValue(deviceId, TemperatureSensorAttribute.AmbientTempMin.getValue());
                return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object o) {

        // update may be called after detaching; without this guard getActivity() and the views
        // could not be used.
        if (!isAdded()) {
            return;
        }

        if (!(observable instanceof TempSensorViewModel)) {
            return;
        }

        // Observers run on whichever thread called notifyObservers, so the text change is posted
        // to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (tempSensorViewModel.type) {
                    case Success:
                        TempSensorViewModel.Model viewModel = tempSensorViewModel.viewModel;
                        // Inclusive check before scaling; other notification types skip this. With
                        // bounds 5000..30000, 21500 shows "21.5" plus the heating unit symbol,
                        // while 30001 shows the fallback string resource. The default locale picks
                        // the decimal separator.
                        if(ambientTempMin == 0 && ambientTempMax == 0
                                || (ambientTempMin <= viewModel.ambientTemperatureValue
                                && viewModel.ambientTemperatureValue <= ambientTempMax)) {
                            tvValue.setText(String.format("%.1f",(double)(viewModel.ambientTemperatureValue)/1000) + Constants.HEATING_UNIT_FROM_GW.getSymbol());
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
        // Registering before requesting data means an update produced by that request reaches this
        // fragment.
        tempSensorViewModel.addObserver(this);
        deviceController.getDataFromDB(deviceId);

        setDeviceUI(ServiceHeaderDTO.ServiceType.TemperatureSensor);
    }

    @Override
    public void onPause() {
        tempSensorViewModel.deleteObserver(this);
        super.onPause();
    }
}
