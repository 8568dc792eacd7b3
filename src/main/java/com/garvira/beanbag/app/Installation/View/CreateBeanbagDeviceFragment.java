/*
 * Lists the heating areas and hot water that will be set up, then asks
 * CreateBeanbagDeviceController to create them and follows its view model as an Observer. An
 * ActionCompleted update prompts the user to press the button on the named device and then reopens
 * the progress dialog. Success detaches the observer and tells the host listener to continue.
 * Error detaches it, re-enables the button and shows the returned text. After one success, later
 * taps skip the request and report success straight away.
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
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.AreaDeviceModel;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Controller.CreateBeanbagDeviceController;
import com.garvira.beanbag.app.Installation.ViewModel.CreateBBViewModel;
import com.garvira.beanbag.app.Installation.adapter.CreateBBAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CreateBeanbagDeviceFragment extends BaseInstallationFragment implements Observer, View.OnClickListener {

    private CreateBeanbagDeviceController controller;

    /**
     * The create button; it is disabled on each tap and re-enabled only by an Error update or by
     * cancelling the progress dialog.
     */
    public TextView tvCreateBB = null;
    private ListView lvCreateBB= null;
    private ArrayList<String> alBBList= new ArrayList<>();
    /**
     * Set on the first Success update; from then on, taps report success without sending another
     * request.
     */
    boolean hasExecutedSuccessfully = false;
    /**
     * Taken from the stored expansionPackProgress value, and stays false when that value is
     * absent.
     */
    boolean isExpansionInstallation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_bb_device, container, false);
        setDefaultBehaviour(view);
        return view;
    }

    private void setDefaultBehaviour(View view) {
        hideSoftKeypad();
        hideProgress();
        tvCreateBB = (TextView)view.findViewById(R.id.btn_create_bb_device);
        ((TextView)view.findViewById(R.id.tv_system_created)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView)view.findViewById(R.id.tv_info_system)).setTypeface(getBBApplication().getRobotoRegular());
        lvCreateBB = (ListView) view.findViewById(R.id.lv_create_bb);
        tvCreateBB.setTypeface(getBBApplication().getRobotoBold());
        tvCreateBB.setOnClickListener(this);
        if (ActionContext.contains("expansionPackProgress", mContext)) {
            isExpansionInstallation =  (Boolean) ActionContext.getValue("expansionPackProgress", mContext);
        }
        prepareBBData();
    }

    private void prepareBBData() {
        // Cleared first so that building the view again does not add the rows a second time.
        alBBList.clear();
        // fetch heating
        fetchHeatingData();
        // Hot water is listed when heatingOnly is stored and false, or when templateId is 3. For
        // example, heatingOnly absent and templateId 3 still adds the row, while heatingOnly true
        // and templateId 2 does not.
        if ((ActionContext.contains("heatingOnly", mContext)
        && !(Boolean)ActionContext.getValue("heatingOnly", mContext))
                || (ActionContext.contains("templateId", mContext)
                && (long)ActionContext.getValue("templateId", mContext) == 3)){
            alBBList.add("Hot Water");
        }
        lvCreateBB.setAdapter(new CreateBBAdapter(mContext, alBBList));
    }

    private void fetchHeatingData() {
        ArrayList<Integer> areaIdList = new ArrayList<>();
        // Finds the areas linked to either set-point device type. If there are none, no heating
        // rows are added at all; otherwise a "Heating" row comes first, followed by those areas'
        // names.
        List<AreaDeviceModel> areaDeviceList = AreaDeviceModel.getAreaByDeviceUId(new int[]{DeviceType.SetPointDevice.getValue(),DeviceType.SetPointDevice_S0.getValue()});
        if(areaDeviceList.size() > 0) {
            alBBList.add("Heating");
            for (AreaDeviceModel areaDevice : areaDeviceList) {
                areaIdList.add(areaDevice.AreaId);
            }
            alBBList.addAll(Area.getAreaListById(areaIdList));
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast holds because this fragment registers only with the controller's
        // CreateBBViewModel.
        final CreateBBViewModel createBBViewModel = (CreateBBViewModel) observable;

        switch (createBBViewModel.status) {
            case ActionCompleted:
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For this status, the view model's data is a device id in text form. If
                        // no device matches that id, no prompt is shown.
                        Devices d = Devices.getDeviceByID(Integer.parseInt(createBBViewModel.getData().toString()));
                        if(d != null){
                            String msg ="";
                            // The device label is used when set, otherwise its serial number; the
                            // location is added to the message only when it is non-empty.
                            if(TextUtils.isEmpty(d.location))
                                msg = String.format(getString(R.string.action_press_button_on_device_wo_location), TextUtils.isEmpty(d.Label)?d.serialNumber:d.Label);
                            else
                                msg = String.format(getString(R.string.action_press_button_on_device_with_location), TextUtils.isEmpty(d.Label)?d.serialNumber:d.Label, d.location);

                            if(!TextUtils.isEmpty(msg) ) {
                                    hideProgress();
                                    // When the user dismisses the prompt, the progress dialog
                                    // reopens so the fragment keeps waiting for the next status
                                    // update.
                                    showInfoAlert(msg, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            mContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showProgressWithTimeout();
                                                }
                                            });

                                        }
                                    });
                            }
                        }
                    }
                });

                break;
            case Success:
                hideAlert();
                hasExecutedSuccessfully = true;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });

                // The observer is removed before the listener is told, so later changes to the
                // shared view model no longer reach this fragment.
                createBBViewModel.deleteObserver(this);
                mListener.onSuccess(createBBViewModel.status);
                break;
            case Error:
                // Removing the observer means a retry tap must register it again, which onClick
                // does each time it sends a request.
                createBBViewModel.deleteObserver(this);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        ((BaseActivity)getActivity()).enableButton(tvCreateBB);
                        showInfoAlert( createBBViewModel.getData().toString(), null);
                    }
                });

                break;
        }
    }

    @Override
    public void onClick(View view) {
        ((BaseActivity)getActivity()).disableButton(tvCreateBB);
        if(hasExecutedSuccessfully)
            mListener.onSuccess(CallStatus.Success);
        else {
            showProgressWithTimeout();
            // The observer is added before request is called, so status changes raised during the
            // request are delivered here.
            controller = CreateBeanbagDeviceController.getInstance(mContext, getCallback());
            controller.getViewModel().addObserver(this);
            controller.request();
        }
    }


    protected void showProgressWithTimeout() {
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog detaches this fragment, re-enables the button and
                // shows the gateway-not-responding alert, which leaves the user free to tap again.
                CreateBeanbagDeviceController.getInstance(mContext, getCallback()).getViewModel().deleteObserver(CreateBeanbagDeviceFragment.this);
                ((BaseActivity)getActivity()).enableButton(tvCreateBB);
                showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
            }
        });
    }
}
