package com.garvira.beanbag.app.Devices.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Devices.ViewModel.FloodSensorViewModel;

import java.util.Observable;
import java.util.Observer;

/**
 * This class handles UI and logic for 'Flood partial' screen.
 */
public class FloodSensorFragment extends BaseSensorFragment implements Observer {


    /*Represent object to interact with various methods of FloodSensor view model class*/
    private FloodSensorViewModel floodSensorViewModel;
    private DeviceController deviceController;

    /** The onCreate() method will be called when first time object of this class will be created. This method will create setup which is required to interact with Device design data and UI.*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first because deviceId is used on the next lines.
        super.onCreate(savedInstanceState);
        deviceController = DeviceController.getInstance(getActivity().getApplicationContext(), getCallback());
        floodSensorViewModel = (FloodSensorViewModel) deviceController.getViewModel(deviceId, ServiceHeaderDTO.ServiceType.FloodSensor);
    }


    /** The onCreateView() method will be called when first time object of this class will be run. This method will generate UI required for the screen.*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /** The update() method will be called when observable object notifies existing observer object to update changes.
     *
     * @param observable This object calls when it has updated for display on UI or reset to default value for existing observable object.
     * @param o Object for which UI needs to be updated*/
    @Override
    public void update(Observable observable, Object o) {
        // A notification can arrive after the fragment is detached, when getActivity would give
        // nothing to run on. Those notifications are dropped.
        if (!isAdded()) {
            return;
        }

        if (!(observable instanceof FloodSensorViewModel)) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                String strValue = "";
                // Only Success updates the text. Other result types leave the last shown value.
                switch (floodSensorViewModel.type) {
                    case Success:
                        int alertValue =  floodSensorViewModel.viewModel.floodAlert;
                        // A floodAlert of 1 shows "Wet floor" in red. Any other value shows "No
                        // leakage" in green.
                        if(alertValue == 1){
                            strValue = "Wet floor";
                            tvValue.setTextColor(getActivity().getResources().getColor(R.color.red));
                        }else{
                            strValue = "No leakage";
                            tvValue.setTextColor(getActivity().getResources().getColor(R.color.green));
                        }
                        tvValue.setText(strValue);
                        break;
                }
            }
        });
    }

    /** The onResume() method will be called when screen returns to foreground from it's previous state. This method will add existing
     * observer object to observable object to get notified for any updates in observable object.*/
    @Override
    public void onResume() {
        super.onResume();
        // The observer is added before data is requested, so a notification raised by that request
        // reaches this fragment. onPause removes it again.
        floodSensorViewModel.addObserver(this);
        deviceController.getDataFromDB(deviceId);
        setDeviceUI(ServiceHeaderDTO.ServiceType.FloodSensor);
        tvState.setVisibility(View.VISIBLE);
        tvValue.setVisibility(View.VISIBLE);
        tvState.setTextColor(getActivity().getResources().getColor(R.color.text_color_heading));
    }

    /** The onPause() method will be called when screen is about to move to background from it's current state.
     * This method will remove existing observer from observable object to stop getting notifications for updates in observable object.*/
    @Override
    public void onPause() {
        floodSensorViewModel.deleteObserver(this);
        super.onPause();
    }

    /**
     * This method generate new instance of FloodSensorFragment type.
     *
     * @param num id of the flood sensor device.
     * @param name name of the sensor.
     * @return Object of this class.
     */
    public static FloodSensorFragment newInstance(Integer num, String name) {
        FloodSensorFragment floodSensorFragment = new FloodSensorFragment();
        Bundle args = new Bundle();
        // These argument keys are what the fragment reads back when it is recreated.
        args.putInt("deviceId", num);
        args.putString("DeviceName", name);
        floodSensorFragment.setArguments(args);
        return floodSensorFragment;
    }

}
