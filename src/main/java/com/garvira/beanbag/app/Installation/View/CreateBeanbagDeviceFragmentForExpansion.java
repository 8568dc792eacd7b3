/*
 * Builds the confirmation screen for an expansion pack install and drives the device-creation
 * request. When the view is created, prepareBBData reads the physical device id and the last added
 * device id from the shared action context. It turns each stored configuration into a component
 * name plus its location rows and hands the flat list to CreateBBAdapter. Pressing the button
 * registers the fragment as an observer of the controller's CreateBBViewModel and calls request,
 * and update then reacts to Success, Error and ActionCompleted notifications. After a Success the
 * same button only forwards Success to the listener.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Model.AreaDeviceModel;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceConfigurations;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Controller.CreateBeanbagDeviceControllerExpansion;
import com.garvira.beanbag.app.Installation.Controller.ExpansionPackController;
import com.garvira.beanbag.app.Installation.Model.DeviceConfigMST;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;
import com.garvira.beanbag.app.Installation.ViewModel.CreateBBViewModel;
import com.garvira.beanbag.app.Installation.adapter.CreateBBAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists the components of the expansion device with their locations and
 * requests their creation when the button is pressed.
 */
public class CreateBeanbagDeviceFragmentForExpansion extends BaseInstallationFragment implements Observer,View.OnClickListener{

    private TextView tvCreateBB = null;
    private ListView lvCreateBB = null;
    /**
     * Flat row list for the adapter, in which each component name is followed by one row per
     * location found for it. prepareBBData rebuilds it from scratch.
     */
    private ArrayList<String> alBBList = new ArrayList<String>();
    /**
     * Set once a Success notification arrives. From then on the button sends no request and only
     * reports Success to the listener.
     */
    boolean hasExecutedSuccessfully = false;
    /**
     * Controller obtained with getInstance in onClick. The ExpansionPackController named
     * controller in prepareBBData is a local variable that shadows this field.
     */
    private CreateBeanbagDeviceControllerExpansion  controller;
    boolean isExpansionInstallation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_create_bb_device, container, false);
        // Styling, the click listener and the list contents are all set up here, so the list is
        // filled again each time the view is created.
        setDefaultBehaviour(view);
        return view;
    }

    private void setDefaultBehaviour(View view) {
        // this will hide sof keyboard if its shown
        hideSoftKeypad();
        hideProgress();

        // fetch view component by its id
        tvCreateBB = (TextView) view.findViewById(R.id.btn_create_bb_device);
        ((TextView) view.findViewById(R.id.tv_system_created)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) view.findViewById(R.id.tv_info_system)).setTypeface(getBBApplication().getRobotoRegular());
        lvCreateBB = (ListView) view.findViewById(R.id.lv_create_bb);
        tvCreateBB.setTypeface(getBBApplication().getRobotoBold());
        tvCreateBB.setOnClickListener(this);

        prepareBBData();

    }

    private void prepareBBData() {
        ArrayList<DeviceConfigurations> listComponents = null;

        alBBList = new ArrayList<>();

        //get last added device
        Devices lastAddedDevice =null;

        //Below codes are to show multiple sensors

        ExpansionPackController controller=new ExpansionPackController(mContext,getCallback());
        // Precondition: an earlier step must have stored the physical device id in the action
        // context. The cast unboxes it straight to an int.
        int physicalDeviceUId=(Integer)controller.getKeyInContext("physicalDeviceUId");
        DeviceMst physicalDevice= DeviceMst.getByPhysicalDeviceUId(physicalDeviceUId);
        // Configurations are looked up by the physical device id and its type id. Their order
        // decides both the location assignment and the row order below.
        listComponents= DeviceConfigMST.getDeviceConfigurations(physicalDeviceUId,physicalDevice.typeId);




        // AreaDeviceModel takes an array of device ids, so the single id is wrapped in one.
        int[] device={physicalDeviceUId};


        /*
         * get areas
         */
        ArrayList areas = (ArrayList) AreaDeviceModel.getAreaByDeviceUId(device);

        // With no area list or no configuration list, the adapter is never set and the list stays
        // empty.
        if (areas == null) {
            return;
        }

        if (listComponents == null) {
            return;
        }

        int noOfSensors = 0;
        ArrayList<String> pipeTankRoot = null;

        // retrieving the number of sensors added...
        if (ActionContext.contains("sensorCount", mContext)) {
            // sensorCount and the pipe/tank root list are read together. When sensorCount is
            // absent they keep 0 and null, and only configuration ids up to 2 are listed for the
            // temperature and humidity sensor.
            noOfSensors = (Integer) ActionContext.getValue("sensorCount", mContext);
            pipeTankRoot = (ArrayList) ActionContext.getValue("Pipe/Tank Root", mContext);
        }

        // The last added device id must also be in the action context, because that device's
        // location is the default used for the rows below.
        lastAddedDevice = Devices.getDeviceByID((Integer) ActionContext.getValue("lastAddedDeviceId", mContext));
        String defaultLocation = lastAddedDevice.location;

        ArrayList<String> keyArray = new ArrayList<String>();
        // keyArray keeps each component name in first-seen order, which the HashMap alone would
        // not keep, while componentRootMap collects the locations for each name.
        HashMap<String, ArrayList<String>> componentRootMap = new HashMap<>();
        String location = "";

        /*
         * configurationId 1 and 2 use the device location only,
         * from 3 onwards each id is an added sensor prefixed with its pipe/tank root.
         */
        for (DeviceConfigurations config : listComponents) {
            //Below lines of code are to find out if any new sensor(s) has been added. If yes, then
            //append currently updated list with the newly added sensors.
            location = "";
            // Only configurations of the temperature and humidity sensor type get per-sensor
            // locations. Every other configuration uses the default location.
            if (config.deviceUId == DeviceType.TemperatureAndHumiditySensor.getValue()) {
                //Add Location to Sensor if its config is temp or humidity
                if (ActionContext.contains("sensorCount", mContext)) {
                    // Ids 1 and 2 get the default location, and ids 3 to noOfSensors + 2 get a
                    // root plus the default. The first id past that range ends the whole loop, so
                    // later configurations of any type are skipped. With noOfSensors 2, roots Pipe
                    // A and Tank B and default Kitchen, id 3 gives "Pipe A, Kitchen", id 4 gives
                    // "Tank B, Kitchen" and id 5 breaks.
                    if (config.configurationId <= (noOfSensors + 2)) {
                        if (config.configurationId >= 3) {
                            // Configuration id n takes root n - 3 of the list. When the list is
                            // null or longer than noOfSensors, the location stays empty.
                            if (pipeTankRoot != null && pipeTankRoot.size() <= noOfSensors)
                                location = pipeTankRoot.get(config.configurationId - 3) + ", " + defaultLocation;
                        } else
                            location = defaultLocation;
                    } else {
                        break;
                    }
                } else {
                    // Without a sensor count, only the two base ids are shown, and the first
                    // higher id stops the loop.
                    if (config.configurationId <= (2)) {
                        location = defaultLocation;
                    } else {
                        break;
                    }
                }
            } else {
                location = defaultLocation;
            }

            // A repeated name appends its location to the existing list instead of adding another
            // header row. For example, two configurations named Sensor give one key with two
            // locations.
            if (componentRootMap.containsKey(config.name)) {
                ArrayList<String> locationlist = componentRootMap.get(config.name);
                locationlist.add(location);
                componentRootMap.put(config.name, locationlist);
            } else {
                ArrayList<String> locationlist = new ArrayList<>();
                locationlist.add(location);
                componentRootMap.put(config.name, locationlist);
                keyArray.add(config.name);
            }

        }

        // Flattens the groups into each name followed by its locations. A name Sensor with
        // locations "Kitchen" and "Pipe A, Kitchen" yields three rows in that order.
        for (String list : keyArray) {
            alBBList.add(list);
            alBBList.addAll((Collection<String>) componentRootMap.get(list));
        }

        CreateBBAdapter milestoneAdapter = new CreateBBAdapter(mContext, alBBList);
        lvCreateBB.setAdapter(milestoneAdapter);
    }

    /**
     * Receives status changes from the CreateBBViewModel. UI changes are posted with runOnUiThread
     * so they run on the main thread whichever thread sends the notification.
     */
    @Override
    public void update(Observable observable, Object arg) {
        final CreateBBViewModel createBBViewModel =  (CreateBBViewModel) observable;

        switch (createBBViewModel.status){
            case Success:
                hideAlert();
                hasExecutedSuccessfully = true;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });

                // The observer is removed on Success and on Error. It stays attached through
                // ActionCompleted so that the final outcome still arrives.
                createBBViewModel.deleteObserver(this);
                mListener.onSuccess(createBBViewModel.status);
                break;
            case Error:
                createBBViewModel.deleteObserver(this);

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        ((BaseActivity) getActivity()).enableButton(tvCreateBB);
                        // On Error, the view model's data holds the text shown in the alert after
                        // the button is re-enabled.
                        String errMessage = createBBViewModel.getData().toString();
                        showInfoAlert(errMessage, null);
                    }
                });

                break;
            case ActionCompleted:
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On ActionCompleted, the data holds a device id as text. The prompt is
                        // formatted from the label alone, or from the label and the location when
                        // the location is non-empty. Nothing is shown if no device matches the id.
                        Devices activeDevice = Devices.getDeviceByID(Integer.parseInt(createBBViewModel.getData().toString()));
                        if(activeDevice!=null) {
                            String message = "";
                            if (TextUtils.isEmpty(activeDevice.location)) {
                                String format = getString(R.string.action_press_button_on_device_wo_location);
                                    message = String.format(format, activeDevice.Label);
                            } else {
                                String format = getString(R.string.action_press_button_on_device_with_location);
                                message = String.format(format, activeDevice.Label, activeDevice.location);
                            }
                            if (!TextUtils.isEmpty(message)) {
                                hideProgress();
                                // Clicking the alert's button shows the progress indicator again
                                // while the next status is awaited.
                                showInfoAlert(message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showProgress();
                                            }
                                        });

                                    }
                                });
                            }
                        }
                    }
                });

        }
    }

    @Override
    public void onClick(View v) {
        // After a completed creation the button acts as a continue action and no new request is
        // sent.
        if(hasExecutedSuccessfully){
            /**
             * control back flow to installation activity
             */
            mListener.onSuccess(CallStatus.Success);

        }else{
            // Cancelling the progress dialog stops the wait: the fragment stops observing, the
            // button is re-enabled and a gateway-not-responding alert is shown. The request itself
            // is not withdrawn here.
            showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CreateBeanbagDeviceControllerExpansion controller = CreateBeanbagDeviceControllerExpansion.getInstance(mContext, getCallback());
                    CreateBBViewModel viewModel = controller.getViewModel();
                    viewModel.deleteObserver(CreateBeanbagDeviceFragmentForExpansion.this);
                    ((BaseActivity) getActivity()).enableButton(tvCreateBB);
                    showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                }
            });
            //request creation of the devices
            ((BaseActivity) getActivity()).disableButton(tvCreateBB);
            // The button is disabled before the request and is re-enabled only on Error or on
            // cancel. The observer is registered before request is called so that notifications
            // raised by the request reach update.
            controller = CreateBeanbagDeviceControllerExpansion.getInstance(mContext, getCallback());
            controller.getViewModel().addObserver(this);
            controller.request();
        }
    }
}
