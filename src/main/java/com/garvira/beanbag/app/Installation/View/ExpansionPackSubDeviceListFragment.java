/*
 * Lists the physical devices of the type stored under typeId and lets the user pick one, asking
 * extra questions for the temperature and humidity sensor. Each pick clears stale sensor settings,
 * records the chosen device id and reports Success so ExpansionActivity advances.
 * ExpansionActivity opens this screen only when the type has more than one device. Every route
 * ends in moveToNextScreen, so the same keys are written before advancing whichever way the user
 * gets there.
 */
package com.garvira.beanbag.app.Installation.View;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Controller.ExpansionPackController;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;
import com.garvira.beanbag.app.Installation.adapter.SubDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/** Renders the sub device list of the selected expansion pack device type */

public class ExpansionPackSubDeviceListFragment extends BaseInstallationFragment {
    private ListView lvExpansionPackDevices;
    private TextView tv_install_expansion_pack;
    ExpansionPackController controller;
    /**
     * Physical device id of the last tapped row. It is set before any dialog opens, so the later
     * moveToNextScreen call uses it.
     */
    private int pDUI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_install_expansion_pack, container, false);
        setDefaultBehaviour(view);
        return view;
    }

    /**
     * This method is used to initialize the Views and Event Listener.
     *
     * @param view
     */
    private void setDefaultBehaviour(View view) {
        hideSoftKeypad();
        controller = new ExpansionPackController(mContext, getCallback());
        tv_install_expansion_pack = (TextView) view.findViewById(R.id.tv_install_expansion_pack);
        tv_install_expansion_pack.setText(getResources().getString(R.string.subtitle_install_expansion_pack));
        lvExpansionPackDevices = (ListView) view.findViewById(R.id.lv_expansion_pack_devices);

        CardView continueCard = (CardView) view.findViewById(R.id.card_view_continue);
        // The card is always hidden here, so a device can be chosen only from the list.
        continueCard.setVisibility(View.GONE); //Hide cancel option
        continueCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.setResult(Activity.RESULT_OK);
                mContext.finish();
            }
        });

        populateDevices();
    }

    /**
     * Populate the physical Devices.
     */
    private void populateDevices() {
        ExpansionPackController obj = new ExpansionPackController(mContext, null);
        // The type picked on the previous screen decides which devices appear.
        final List<DeviceMst> alDeviceMst = ExpansionPackController.getPhysicalDeviceListByType((Integer) obj.getKeyInContext("typeId"));
        final SubDeviceAdapter adapter = new SubDeviceAdapter(activity, (ArrayList<DeviceMst>) alDeviceMst);
        lvExpansionPackDevices.setAdapter(adapter);
        lvExpansionPackDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pDUI = ((DeviceMst) alDeviceMst.get(position)).physicalDeviceUId;
                // Sensor count and pipe/tank entries from an earlier pick are removed so they do
                // not carry over to this device.
                ActionContext.remove("sensorCount", activity);
                ActionContext.remove("Pipe/Tank Root", mContext);

                // Only the temperature and humidity sensor asks how it is installed; any other
                // device advances at once.
                if (((DeviceMst) alDeviceMst.get(position)).physicalDeviceUId == DeviceType.TemperatureAndHumiditySensor.getValue()) {
                    showAlertForItemSelection(R.string.wish_install, new String[]{getString(R.string.ses_only), getString(R.string.ses_pipe)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Option 0 installs the sensor alone with no sensor count; option 1
                            // goes on to ask how many pipe sensors there are.
                            switch (which) {
                                case 0:
                                    moveToNextScreen();
                                    break;
                                case 1:
                                    showAlertForItemSelection(R.string.pipe_sensor_count, new String[]{"1", "2", "3", "4"}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (ActionContext.contains("Pipe/Tank Root", mContext)) {
                                                ActionContext.remove("Pipe/Tank Root", mContext);
                                            }
                                            // The dialog index is zero-based, so picking "3" at
                                            // index 2 stores a count of 3.
                                            controller.addKeyInContext("sensorCount", which + 1);
                                            moveToNextScreen();
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                } else {
                    ActionContext.remove("sensorCount", activity);
                    moveToNextScreen();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The sensor count arrives in the result extras. Results other than RESULT_OK are
            // ignored and the screen stays as it is.
            controller.addKeyInContext("sensorCount", (data.getExtras().getInt("sensorCount")));
            moveToNextScreen();
        }
    }

    private void moveToNextScreen() {
        // Replaces the typeId from the previous screen with the chosen device id, and stores the
        // same id as physicalDeviceUId.
        controller.addKeyInContext("typeId", pDUI);
        controller.addKeyInContext("physicalDeviceUId", pDUI);
        mListener.onSuccess(CallStatus.Success);
    }
}
