/*
 * Drives the device-list step of the welcome journey. On creation it asks SystemStatusController
 * for all physical devices and observes its view model. Separately, it fetches logical devices
 * through CreateBeanbagDeviceController and saves them locally when the response tag matches the
 * current gateway MAC id. When the view model notifies, update unsubscribes and then either fills
 * the list with a DeviceListAdapter and a summary line, shows the empty-state card, or shows an
 * alert. The continue button gets its listener only in the non-empty branch. onClick checks the
 * local store for thermostat-type devices before opening the mode listing.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.DeviceListType;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Controller.CreateBeanbagDeviceController;
import com.garvira.beanbag.app.Installation.Controller.SystemStatusController;
import com.garvira.beanbag.app.Installation.ViewModel.SystemStatusViewModel;
import com.garvira.beanbag.app.WelcomeJourney.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Shows the list of devices available for the current gateway/system and stores the gateway's logical devices locally.
 */
public class WelcomeJourneyDeviceList extends BaseScheduleActivity implements Observer,View.OnClickListener{
    private TextView tvDeviceListContinue;
    private ListView lvDevices=null;
    /**
     * Starts empty and is replaced by the list the view model returns on Success; the UI runnable
     * in update reads it.
     */
    private ArrayList<DeviceDetail> arrDeviceDetail = new ArrayList<DeviceDetail>();
    private TextView tvErrorDevice = null;
    /**
     * Progress view, hidden when the view model reports either Success or Error.
     */
    private View viewPb = null;
    private View cvErrorDevice = null;
    private View cvDevices = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_journey_device_list);
        setupActionBar();
        setTitle(getString(R.string.devices));

        trackPageName("Welcome journey Device list");
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour()
    {
        // Starts the physical-device request; its result comes back through the view model
        // observed on the next line and is handled in update.
        SystemStatusController.getInstance(this, getCallback()).getAllPhysicalDevices(true);
        SystemStatusController.getInstance(this, getCallback()).getViewModel().addObserver(this);

        // Independent of the physical-device request: fetches logical devices with request tag 0,
        // and the callback persists them.
        CreateBeanbagDeviceController.getInstance(this, getCallback()).fetchAllLogicalDevices(0L, new ICallback() {
            @Override
            public void onSuccess(long requestTag, Object object) {
                Gson gson = StringUtility.getGson();

                // Round-trips the response through Gson JSON to turn whatever object type it
                // arrives as into an array of BBDevice, then copies it into a mutable list.
                ArrayList<BBDevice> arrayList = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(object), BBDevice[].class)));

                if (arrayList.size()>=0)
                {
                    // Devices are stored only when the callback's request tag equals the current
                    // gateway MAC id; each one is saved with that tag as the first argument.
                    if (requestTag==BBApplication.get().getGatewayMacId())
                    {
                        for(BBDevice data : arrayList)
                        {
                            BBDevice.saveBBDeviceInDB(requestTag, (BBDevice) data);
                        }
                    }
                }
            }

            @Override
            public void onFailure(long requestTag, final int code, final String errorMessage, JSONObject jsonObject) {
                // Posting to the UI thread lets the alert show even when the callback arrives on a
                // background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoAlert(errorMessage, null);
                    }
                });
            }
        });

        ImageView iv = (ImageView) findViewById(R.id.iv_device_list_enable);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.dot_non_selected_item));

        // Views cached for update, which switches between the list card and the error card and
        // fills the summary text.
        lvDevices = (ListView)findViewById(R.id.lv_welcome_device_list);
        cvDevices = findViewById(R.id.cv_welcome_device_list);
        cvErrorDevice = findViewById(R.id.cv_error_device);
        tvErrorDevice = (TextView)findViewById(R.id.tv_error_device);
        tvDeviceListContinue = (TextView) findViewById(R.id.tv_welcome_device_list_continue);

        tvErrorDevice.setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_welcome_journey_device_list)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_welcome_journey_device_change)).setTypeface(getBBApplication().getRobotoRegular());
        tvDeviceListContinue.setTypeface(getBBApplication().getRobotoBold());

        viewPb = findViewById(R.id.view_pb);
    }


    @Override
    public void update(Observable observable, Object data) {
        // Unsubscribing on the first notification means only one status change is handled by this
        // screen.
        SystemStatusController.getInstance(this, getCallback()).getViewModel().deleteObserver(this);
        SystemStatusViewModel systemStatusViewModel = (SystemStatusViewModel) observable;
        switch(systemStatusViewModel.status)
        {
            case Success:
                // Reads every device (DeviceListType.All) from the view model; the cast relies on
                // the returned List being an ArrayList.
                arrDeviceDetail = (ArrayList<DeviceDetail>) SystemStatusController.getInstance(this, getCallback()).getViewModel().getDevices(DeviceListType.All);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPb.setVisibility(View.GONE);
                        // With no devices, the error card replaces the list card, and the continue
                        // button keeps no listener, so it does nothing.
                        if(arrDeviceDetail.size() == 0) {
                            cvErrorDevice.setVisibility(View.VISIBLE);
                            cvDevices.setVisibility(View.GONE);
                        }else {
                            lvDevices.setAdapter(new DeviceListAdapter(WelcomeJourneyDeviceList.this, arrDeviceDetail,getBBApplication()));
                            tvDeviceListContinue.setOnClickListener(WelcomeJourneyDeviceList.this);
                            enableButton(tvDeviceListContinue, getResources().getColor(R.color.default_color), getResources().getColor(R.color.text_color_heading));
                            // Counts set-point devices of both kinds; for example, two
                            // SetPointDevice entries plus one SetPointDevice_S0 give a count of 3.
                            int count=0;
                            for (DeviceDetail deviceDetail: arrDeviceDetail)
                            {
                                if(deviceDetail.getUId() == DeviceType.SetPointDevice.getValue() || deviceDetail.getUId() == DeviceType.SetPointDevice_S0.getValue())
                                    count++;
                            }
                            TextView tv = (TextView) findViewById(R.id.tv_user_device_list);
                            // Two or more set-point devices select the area wording, which also
                            // receives the count. With 4 devices, 2 of them set-point, the format
                            // arguments are (name, 4, 2); with only 1 set-point they are (name,
                            // 4). The name comes from the "name" extra.
                            if (count>=2)
                                tv.setText(String.format(getString(R.string.user_device_list_area), getIntent().getExtras().getString("name"), arrDeviceDetail.size(), count));
                            else
                                tv.setText(String.format(getString(R.string.user_device_list), getIntent().getExtras().getString("name"), arrDeviceDetail.size()));
                        }
                    }
                });

                break;
            case Error:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPb.setVisibility(View.GONE);
                        // On Error, the notification argument is used as the alert text.
                        showInfoAlert((String)data, null);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Continues only when the local store holds devices of the Thermostat service type, passed
        // as its integer value in string form; otherwise a not-installed alert is shown.
        List<BBDevice> arrDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue()));
        if(arrDevices.size()>0) {
            Intent intent = new Intent(this, ModeListingDefaultActivity.class);
            startActivity(intent);
        }else
            showInfoAlert(R.string.ERROR_SYSTEM_NOT_YET_INSTALLED, null);
    }

    @Override
    protected void onDestroy() {
        // Removing the observer here as well covers the case where the screen closes before update
        // has run.
        SystemStatusController.getInstance(this, getCallback()).getViewModel().deleteObserver(this);
        super.onDestroy();
    }
}
