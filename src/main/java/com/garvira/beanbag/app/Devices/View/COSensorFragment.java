/*
 * Shows one CO sensor's reading and health on the shared sensor tile layout. After the base reads
 * the id, onCreate gets the CO view model for that device from the shared DeviceController. While
 * resumed, the fragment observes that model and requests data from the database. Each Success
 * notification writes the value with the gateway CO unit into the state view, and a Risky or
 * Healthy label with matching colours into the value view; other notification types leave the tile
 * unchanged.
 */
package com.garvira.beanbag.app.Devices.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Devices.ViewModel.COSensorViewModel;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a CO sensor of the gateway: its name, location, CO value and its health.
 */
public class COSensorFragment extends BaseSensorFragment implements Observer{

    /**
     * The controller's model for this device id; update reads its type and viewModel on the UI
     * thread.
     */
    private COSensorViewModel coSensorViewModel;
    private DeviceController deviceController;

    public static COSensorFragment newInstance(Integer deviceId, String deviceName){
        COSensorFragment coSensorFragment = new COSensorFragment();
        Bundle args = new Bundle();
        args.putInt("deviceId",deviceId);
        args.putString("DeviceName",deviceName);
        coSensorFragment.setArguments(args);
        return coSensorFragment;
    }

    public COSensorFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceController=DeviceController.getInstance(getActivity().getApplicationContext(),getCallback());
        // deviceId is set by super.onCreate, so this lookup must come after that call.
        coSensorViewModel = (COSensorViewModel) deviceController.getViewModel(deviceId,ServiceHeaderDTO.ServiceType.COSensor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the base layout is used; nothing CO-specific is added to it.
        View view = super.onCreateView(inflater,container,savedInstanceState);
        return view;
    }

    @Override
    public void update(Observable observable, Object data) {
        // here update ui
        if(!isAdded())
            return;

        // Notifications from any other observable are ignored.
        if(!(observable instanceof COSensorViewModel))
            return;

        // The model may notify off the main thread, so text and colour changes are posted to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch(coSensorViewModel.type){
                    case Success:{
                        COSensorViewModel.Model viewModel = coSensorViewModel.viewModel;
                        // The numeric reading goes into tvState and the health label into tvValue,
                        // e.g. a coValue of 5 shows "5 " followed by the unit symbol.
                        tvState.setText(viewModel.coValue +" "+ Constants.CO_UNIT_FROM_GW.getSymbol());
                        String value;
                        // Only an alert value of 1 counts as risky; any other value shows Healthy
                        // in green.
                        if(viewModel.coAlert==1 ) {
                            tvValue.setTextColor(getActivity().getResources().getColor(R.color.red));
                            tvState.setTextColor(getActivity().getResources().getColor(R.color.red));
                            value ="Risky";
                        }else{
                            tvValue.setTextColor(getActivity().getResources().getColor(R.color.green));
                            tvState.setTextColor(getActivity().getResources().getColor(R.color.text_color_heading));
                            value ="Healthy";
                        }
                        tvValue.setText(value);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered before the load is requested, so an early result still
        // reaches update.
        coSensorViewModel.addObserver(this);
        deviceController.getDataFromDB(deviceId);
        setDeviceUI(ServiceHeaderDTO.ServiceType.COSensor);
        // The state colour is reset to the heading colour on each resume; the next Success sets
        // both colours again from the alert.
        tvState.setVisibility(View.VISIBLE);
        tvValue.setVisibility(View.VISIBLE);
        tvState.setTextColor(getActivity().getResources().getColor(R.color.text_color_heading));
    }

    @Override
    public void onPause() {
        // Observing stops before the pause, so no UI updates are posted while the fragment is not
        // resumed.
        coSensorViewModel.deleteObserver(this);
        super.onPause();
    }
}
