/*
 * Shows one appliance: its name, location and on/off switch, plus active power and energy readings
 * in a collapsible panel when the device is a SmartPlug302. onCreate reads the device id and name
 * from the arguments, gets the shared DeviceController and the appliance view model for that id,
 * and picks the first physical device. While resumed, the fragment observes the view model and
 * asks the controller to load data. update moves each notification onto the UI thread, where
 * Success fills the view and Error shows the message and reloads. Toggling the switch sends an
 * ApplianceState write with a permanent override.
 */
package com.garvira.beanbag.app.Devices.View;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.OverrideType;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Devices.Business.WriteCharacteristicDTO;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Devices.ViewModel.AppliancesViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.DeviceViewModel;
import com.garvira.beanbag.app.Installation.Business.DeviceType;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ApplianceFragment extends BaseFragment implements Observer{

    private static final String LOG_TAG = ApplianceFragment.class.getSimpleName();
    /**
     * Set from the arguments in onCreate; the empty default applies only before then.
     */
    protected String deviceName="";
    protected int deviceId;
    protected View view;

    private AppliancesViewModel appliancesViewModel;
    private DeviceController deviceController;
    /**
     * Remembers whether the power panel is expanded, so that each refresh leaves it open or closed
     * as the user set it.
     */
    private boolean isVisible = false;

    private TextView tvLocation;
    private TextView tvName;
    /**
     * Set by the first reload after an error; nothing in this class clears it, so that reload runs
     * at most once per fragment instance.
     */
    private boolean alreadyRefreshing=false;
    /**
     * First physical device behind the BBDevice id, or null when there is none; only its deviceUId
     * is read.
     */
    private Devices device;
    
    /**
     * The keys "deviceId" and "DeviceName" are the ones onCreate reads back. The Integer is
     * unboxed here, so a null id throws.
     */
    public static ApplianceFragment newInstance(Integer deviceId, String deviceName){
        ApplianceFragment applianceFragment = new ApplianceFragment();
        Bundle args = new Bundle();
        args.putInt("deviceId",deviceId);
        args.putString("DeviceName",deviceName);
        applianceFragment.setArguments(args);
        return applianceFragment;
    }

    public ApplianceFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceController=DeviceController.getInstance(getActivity().getApplicationContext(),getCallback());
        deviceId = getArguments().getInt("deviceId");
        deviceName = getArguments().getString("DeviceName");
        // Takes the first physical device, if any; showDeviceData checks for none.
        List<Devices> physicalDevices = BBDevice.getPhysicalDeviceByBBDeviceID(deviceId);
        device = physicalDevices.isEmpty() ? null : physicalDevices.get(0);
        // The cast relies on the controller returning an AppliancesViewModel for the Appliance
        // service type.
        appliancesViewModel = (AppliancesViewModel) deviceController.getViewModel(deviceId,ServiceHeaderDTO.ServiceType.Appliance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The heating theme applies only to this inflater and this layout.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),R.style.Theme_Heating));
        view = localInflater.inflate(R.layout.fragment_appliance_dashboard, container, false);
        tvLocation = (TextView)view.findViewById(R.id.tv_appliance_location);
        tvName = (TextView) view.findViewById(R.id.tv_heading_appliance);
        tvName.setTypeface(getBBApplication().getRobotoMedium());
        tvLocation.setTypeface(getBBApplication().getRobotoRegular());
        ((TextView)view.findViewById(R.id.tv_active_power_value)).setTypeface(getBBApplication().getRobotoBold());
        ((TextView)view.findViewById(R.id.tv_active_energy_value)).setTypeface(getBBApplication().getRobotoBold());
        ((TextView)view.findViewById(R.id.tv_active_power)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView)view.findViewById(R.id.tv_active_energy)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView)view.findViewById(R.id.tv_active_power_unit)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView)view.findViewById(R.id.tv_active_energy_unit)).setTypeface(getBBApplication().getRobotoMedium());
        return view;
    }

    /**
     * Asks the controller to load the device's data from the database; the guard blocks any
     * further reload, however many errors arrive.
     */
    private void refreshApplianceFragment(){
        if(!alreadyRefreshing){
            alreadyRefreshing = true;
            deviceController.getDataFromDB(deviceId);
        }
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // Notifications can arrive after the fragment is detached, when getActivity would be null,
        // so they are dropped.
        if(!isAdded())
            return;

        if(!(observable instanceof AppliancesViewModel))
            return;

        // The view model may notify from a background thread, so all view work is posted to the
        // main thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The type is read when the Runnable runs, not when the notification came in, so a
                // change made in between decides the branch.
                switch(appliancesViewModel.type){
                    case Success:{
                        AppliancesViewModel.Model viewModel = appliancesViewModel.viewModel;
                        showDeviceData(viewModel);

                        break;
                    }
                    case Error: {
                        // Any running progress dialog is closed before the message is shown.
                        hideProgress();
                        // With a message, the reload waits until the user dismisses the alert;
                        // with no message, it reloads at once.
                        if(!TextUtils.isEmpty(appliancesViewModel.viewModel.errorMessage))
                            showInfoAlert(appliancesViewModel.viewModel.errorMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshApplianceFragment();
                                        }
                                    });
                                }
                            });
                        else{
                            refreshApplianceFragment();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void showDeviceData(AppliancesViewModel.Model viewModel) {
        // The power and energy rows are shown only for a SmartPlug302; for any other device, or
        // none, they keep their layout visibility and only the switch is updated.
        if(device!=null && device.deviceUId == DeviceType.SmartPlug302.getValue()){
            //smart plug detected
            view.findViewById(R.id.rl_active_power).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_active_energy).setVisibility(View.VISIBLE);
            // Integer.MIN_VALUE marks a missing reading and shows "--". Otherwise power is divided
            // by 10 in integer arithmetic, so 1234 shows as 123.
            if (viewModel.activePowerValue != Integer.MIN_VALUE) {
                ((TextView) view.findViewById(R.id.tv_active_power_value)).setText("" + viewModel.activePowerValue / 10);
            } else {
                ((TextView) view.findViewById(R.id.tv_active_power_value)).setText("--");
            }
            // Energy is divided by 10000 and rounded to one decimal place, so 123456 becomes
            // 12.3456 and then 12.3.
            if (viewModel.activeEnergyValue != Integer.MIN_VALUE) {
                ((TextView) view.findViewById(R.id.tv_active_energy_value)).setText("" + round(viewModel.activeEnergyValue / 10000f, 1));
            } else {
                ((TextView) view.findViewById(R.id.tv_active_energy_value)).setText("--");
            }
            final View appliancesProperty = view.findViewById(R.id.ll_appliances_property);
            // Reapplies the remembered expanded state, because this code runs again on every
            // successful update.
            appliancesProperty.setVisibility(isVisible?View.VISIBLE:View.GONE);
            view.findViewById(R.id.iv_appliance).setVisibility(View.VISIBLE);
            // Replaced on every success; the handler flips the panel and the arrow drawable and
            // records the new state in isVisible.
            view.findViewById(R.id.ll_device_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appliancesProperty.getVisibility() == View.VISIBLE) {
                        isVisible = false;
                        ((ImageView) view.findViewById(R.id.iv_appliance)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_collapse));
                        appliancesProperty.setVisibility(View.GONE);
                    } else {
                        appliancesProperty.setVisibility(View.VISIBLE);
                        ((ImageView) view.findViewById(R.id.iv_appliance)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_expand));

                        isVisible = true;
                    }
                }
            });
        }
        Switch simpleSwitch = (Switch) view.findViewById(R.id.switch_appliance);
        // The listener is removed before setChecked, so that displaying the stored state does not
        // send a write back to the device.
        simpleSwitch.setOnCheckedChangeListener(null);
        // Only a state of 1 shows as on; any other value shows as off.
        simpleSwitch.setChecked(viewModel.applianceState == 1);
        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Every user toggle sends a permanent override with zero duration.
                sendWriteCharacteristicsRequest(OverrideType.Permanent,0,isChecked);
            }
        });
        hideProgress();
    }

    /**
     * Scales by a power of ten, applies Math.round and scales back: round(12.3456, 1) gives
     * 123.456, then 123, then 12.3. The factor is an int, so places must stay small enough for
     * 10^places to fit.
     */
    private static  double round(double value, int places) {
        int factor = (int) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    private void sendWriteCharacteristicsRequest(OverrideType overrideType, long durationInSeconds, boolean applianceState){
        // If the user cancels the progress dialog, the view model is set to Error with the
        // gateway-not-responding message.
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                appliancesViewModel.viewModel.errorMessage = getString(R.string.ERROR_GW_NOT_RESPONDING);
                appliancesViewModel.setValue(DeviceViewModel.NotificationType.Error);
            }
        });
        // The controller receives the device id first and the write request second.
        Object[] params = new Object[2];
        params[0] = deviceId;
        // The switch state is sent as 1 for on and 0 for off.
        params[1] = new WriteCharacteristicDTO(DeviceCharacteristics.ApplianceState.getValue(),applianceState?1:0,overrideType,durationInSeconds);
        deviceController.writeCharacteristic(ServiceHeaderDTO.ServiceType.Appliance,params);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The observer is added before the load is requested, so a result that arrives straight
        // away is not missed.
        appliancesViewModel.addObserver(this);
        deviceController.getDataFromDB(deviceId);
        // Index 0 of the result is the name and index 1 the location.
        String[] nameAndDeviceName = getDeviceAttribute(deviceId,ServiceHeaderDTO.ServiceType.Appliance);
        tvName.setText(nameAndDeviceName[0]);
        tvLocation.setText(nameAndDeviceName[1]);
    }
    
    @Override
    public void onPause() {
        // Observing stops before the pause, so no updates reach the views while the fragment is
        // not resumed.
        appliancesViewModel.deleteObserver(this);
        super.onPause();
    }
}
