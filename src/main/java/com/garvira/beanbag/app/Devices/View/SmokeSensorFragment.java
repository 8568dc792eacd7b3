/*
 * Shows a smoke sensor's alert state by observing the SmokeSensorViewModel that DeviceController
 * holds for the inherited deviceId. onCreate gets the controller and view model, onResume
 * registers as observer and asks for stored data, and onPause unregisters. A Success notification
 * turns the alert flag into a coloured "Risky" or "Healthy" label on the UI thread.
 */
package com.garvira.beanbag.app.Devices.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Devices.ViewModel.SmokeSensorViewModel;

import java.util.Observable;
import java.util.Observer;

/**
 * {@link com.garvira.beanbag.app.Devices.View.BaseSensorFragment} subclass
 * to show the device state specific to Smoke Sensor.
 * Use the {@link com.garvira.beanbag.app.Devices.View.SmokeSensorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SmokeSensorFragment extends BaseSensorFragment implements Observer {

    private SmokeSensorViewModel smokeSensorViewModel;
    private DeviceController deviceController;

    /**
     * Creates an instance of the fragment.
     * @return A new instance of fragment SmokeSensorFragment.
     */
    public static SmokeSensorFragment newInstance(Integer deviceId, String deviceName) {

        SmokeSensorFragment fragment = new SmokeSensorFragment();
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
        smokeSensorViewModel = (SmokeSensorViewModel) deviceController.getViewModel(deviceId, ServiceHeaderDTO.ServiceType.SmokeSensor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object o) {

        // Notifications can still arrive after detaching, and getActivity() would then have
        // nothing to run on.
        if (!isAdded()) {
            return;
        }

        if (!(observable instanceof SmokeSensorViewModel)) {
            return;
        }

        // Observable calls update on the notifying thread, so the text and colour change is posted
        // to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only Success changes the label; any other notification type leaves it as it was.
                switch (smokeSensorViewModel.type) {
                    case Success:
                        SmokeSensorViewModel.Model viewModel = smokeSensorViewModel.viewModel;
                        String value;
                        // Only a smokeAlert of exactly 1 gives red "Risky". Any other value,
                        // including the Model's default 0 before data arrives, gives green
                        // "Healthy".
                        if(viewModel.smokeAlert == 1) {
                            tvValue.setTextColor(getActivity().getResources().getColor(R.color.red));
                            value = "Risky";
                        } else {
                            tvValue.setTextColor(getActivity().getResources().getColor(R.color.green));
                            value = "Healthy";
                        }

                        tvValue.setText(value);

                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered before the fetch is requested, so an update produced by the
        // fetch is not missed.
        smokeSensorViewModel.addObserver(this);
        deviceController.getDataFromDB(deviceId);

        setDeviceUI(ServiceHeaderDTO.ServiceType.SmokeSensor);
        // Applied after setDeviceUI, so on each resume both labels are forced visible and the
        // state label takes the heading colour, whatever came before.
        tvState.setVisibility(View.VISIBLE);
        tvValue.setVisibility(View.VISIBLE);
        tvState.setTextColor(getActivity().getResources().getColor(R.color.text_color_heading));
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops further notifications while paused.
        smokeSensorViewModel.deleteObserver(this);
        super.onPause();
    }
}
