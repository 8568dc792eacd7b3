/*
 * Shows the "get ready to add a device" step of installation and, when the device has pipe/tank
 * sensors, creates the location areas those sensors need before the flow moves on. bindData reads
 * the device type and sequence from either the expansion-pack context or AddDeviceController,
 * fills the title, instruction text and picture for that type, and shows one to four location rows
 * when a sensor count is stored in ActionContext. Pressing continue either reports success to
 * mListener at once or validates the picked locations and starts fetchAllArea. The fragment then
 * observes the AddAreaModel, and update and createArea alternate, issuing one area request per
 * notification and tracking it in handlerID. The observer is removed before success is reported
 * and in onDestroyView.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Area.Controller.AreaController;
import com.garvira.beanbag.app.Area.Model.AreaType;
import com.garvira.beanbag.app.Area.ViewModel.AddAreaModel;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.HandlerIdArea;
import com.garvira.beanbag.app.Core.Business.WebViewDataType;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.WebViewActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Controller.AddDeviceController;
import com.garvira.beanbag.app.Installation.Controller.ExpansionPackController;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the click listener for every view it binds and as the Observer of the area model; the
 * fields below carry state between bindData, onClick, update and createArea, so they only hold
 * meaning while the view from onCreateView exists.
 */
public class GetReadyToAddDevice extends BaseInstallationFragment implements View.OnClickListener, Observer {
    /**
     * Resolved in bindData; it selects the title, instruction text, picture and more-info page.
     */
    private DeviceType deviceType;
    /**
     * Identifies the area request in flight: set to GetAllAreas in onClick and to whatever
     * updateAreaRequest returns in createArea, then read by update to choose the next step.
     */
    private HandlerIdArea handlerID;
    /**
     * Choices for the location picker, taken from the AreaType names; filled only when sensor rows
     * are shown, which is also the only time the rows that open the picker get click listeners.
     */
    private String[] areaName;
    private View view = null;
    /**
     * Number of visible sensor rows, read from the sensorCount entry; zero makes continue skip
     * area creation entirely.
     */
    private int pipeSensorCount = 0;
    private boolean isClicked = false;
    /**
     * Picked location names still waiting to be created, filled in row order by onClick and shrunk
     * by createArea as names appear under the root area.
     */
    private ArrayList<String> alArea = new ArrayList<>();
    /**
     * Location TextViews in row order, so index i belongs to sensor i+1; onClick and the confirm
     * dialog read the picks from here.
     */
    private ArrayList<TextView> alAreaTV = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_get_ready_to_add_device, container, false);
        // bindData looks up every child through the view field, so it can only run after the
        // inflate above has set it.
        bindData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down so a late model notification cannot reach
        // update and touch views or mListener of a destroyed view.
        AreaController.getInstance(mContext, getCallback()).getAddAreaModel().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_gateway_status_continue) {
            // With no sensor rows there is nothing to create, so the else branch reports success
            // straight away.
            if (pipeSensorCount > 0) {
                // Rebuilt from the rows on every click so names from an earlier, rejected attempt
                // are not carried over.
                alArea.clear();
                for (int i = 0; i < pipeSensorCount; i++) {
                    // A row still showing the placeholder text counts as unpicked; if row 2 is
                    // unset, the alert is built with "2" and the loop stops there without
                    // requesting anything.
                    if (alAreaTV.get(i).getText().toString().equals(getString(R.string.location_not_specified))) {
                        showInfoAlert(getString(R.string.select_location, "" + (i + 1)), null);
                        return;
                    }
                    // Rejects repeated locations: with rows Kitchen and Kitchen, the second pass
                    // finds Kitchen already in alArea and shows the unique-location alert.
                    if (alArea.contains(alAreaTV.get(i).getText().toString())) {
                        showInfoAlert(getString(R.string.select_unique_location), null);
                        return;
                    }
                    alArea.add(alAreaTV.get(i).getText().toString());
                }
                // The progress indicator is hidden again only by the error branch of update or by
                // the cancel button of the confirm dialog in createArea.
                showProgress();
                // Set before the fetch so update treats the next successful notification as the
                // area list arriving.
                handlerID = HandlerIdArea.GetAllAreas;
                // Registration is skipped whenever the model already has any observer, which keeps
                // repeated clicks from adding this fragment twice.
                if (AreaController.getInstance(mContext, getCallback()).getAddAreaModel().countObservers() == 0) {
                    AreaController.getInstance(mContext, getCallback()).getAddAreaModel().addObserver(this);
                }
                // The outcome is not returned here; it arrives through update when the model
                // notifies its observers.
                AreaController.getInstance(mContext, getCallback()).fetchAllArea();
            } else {
                mListener.onSuccess(CallStatus.Success);
            }
        } else if (v.getId() == R.id.tv_more_info) {
            // A detached fragment has no activity to build the Intent with, so the click is
            // ignored.
            if (getActivity() == null) {
                return;
            }

            Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
            mIntent.putExtra("isRequiredTheme", false);
            mIntent.putExtra("TITLE", getString(R.string.more_info));
            mIntent.putExtra("WEB_VIEW_DATA_TYPE", WebViewDataType.htmlText);
            // The thermostat page is the default for every device type other than the two
            // IntelligentRelay types, which get the receiver page.
            String strUrl = "file:///android_asset/html/More info Thermostat.html";
            if (deviceType == DeviceType.IntelligentRelay || deviceType == DeviceType.IntelligentRelay_S0)
                strUrl = "file:///android_asset/html/More info Reciever.html";
            mIntent.putExtra("WEB_VIEW_URL", strUrl);
            startActivity(mIntent);
        } else if (v.getId() == R.id.tv_area1) {
            // All four location rows open the same picker; the view id tells the dialog which row
            // to write the choice back to.
            showAreaAlert(v.getId());
        } else if (v.getId() == R.id.tv_area2) {
            showAreaAlert(v.getId());
        } else if (v.getId() == R.id.tv_area3) {
            showAreaAlert(v.getId());
        } else if (v.getId() == R.id.tv_area4) {
            showAreaAlert(v.getId());
        }
    }

    /**
     * Shows a single-choice list of areaName and writes the chosen name into the row with the
     * given id in the heading colour; an index outside the array puts the placeholder text back,
     * so onClick treats that row as unpicked again.
     */
    private void showAreaAlert(final int id) {
        showAlertForItemSelection(R.string.device_location, areaName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bounds check keeps a negative or too large index from reaching the areaName
                // array.
                if (which >= 0 && which < areaName.length) {
                    ((TextView) view.findViewById(id)).setText(areaName[which]);
                    ((TextView) view.findViewById(id)).setTextColor(getResources().getColor(R.color.text_color_heading));
                } else {
                    ((TextView) view.findViewById(id)).setText(R.string.location_not_specified);
                }
            }
        });
    }

    /**
     * Reads the device identity, shows the sensor rows when a count is stored, then sets
     * type-specific text and wires the continue button; it relies on view already being inflated.
     */
    private void bindData() {
        int deviceTypeId, sequence = 0;
        // In the expansion-pack path the id and type come from separate context keys and sequence
        // stays 0, so no number is appended to the device name later.
        if (((BaseActivity) mContext).isExpansionIncluded) {
            deviceTypeId = (Integer) new ExpansionPackController(mContext,getCallback()).getKeyInContext("physicalDeviceUId");
            deviceType = DeviceType.getDeviceTypeFromInt((Integer) new ExpansionPackController(mContext,getCallback()).getKeyInContext("typeId"));
        } else {
            AddDeviceController.getInstance(mContext, getCallback()).getActionInputDetails();

            sequence = AddDeviceController.getInstance(mContext, getCallback()).getDeviceSequence();

            deviceTypeId = AddDeviceController.getInstance(mContext, getCallback()).getDeviceType();
            deviceType = DeviceType.getDeviceTypeFromInt(deviceTypeId);
        }

        // The device name is looked up once, stored in ActionContext under physicalDeviceName, and
        // reused in every title below.
        DeviceMst deviceMst = DeviceMst.getByPhysicalDeviceUId(deviceTypeId);
        ActionContext.putValue("physicalDeviceName", deviceMst.name, mContext);
        TextView tvSubTitle = (TextView) view.findViewById(R.id.tv_device_info);
        tvSubTitle.setTypeface(getBBApplication().getRobotoMedium());

        // Sensor rows are set up only when a sensor count was stored; otherwise pipeSensorCount
        // stays 0 and continue skips area creation.
        if (ActionContext.contains("sensorCount", activity)) {
            areaName = AreaType.getAllTypeNames().toArray(new String[0]);
            ArrayList<String> alSavedArea = null;
            // Picks saved by the confirm dialog in createArea are read back here to prefill the
            // rows on a later visit.
            if (ActionContext.contains("Pipe/Tank Root", mContext)) {
                alSavedArea = (ArrayList<String>) ActionContext.getValue("Pipe/Tank Root", mContext);
            }

            // Cleared before refilling so binding again does not append duplicate rows.
            alAreaTV.clear();
            view.findViewById(R.id.ll_sensor).setVisibility(View.VISIBLE);
            // Each case makes rows 1 to n visible with their dividers, fonts and click listeners
            // and adds their location views to alAreaTV in order.
            pipeSensorCount = (Integer) ActionContext.getValue("sensorCount", activity);
            switch (pipeSensorCount) {
                case 1:
                    view.findViewById(R.id.ll_sensor1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view1).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tv_pipe1)).setTypeface(getBBApplication().getRobotoRegular());
                    ((TextView) view.findViewById(R.id.tv_sensor1)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_area1)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_pipe1)).setText(getString(R.string.set_end_pt, "1"));
                    view.findViewById(R.id.tv_area1).setOnClickListener(this);
                    alAreaTV.add((TextView) view.findViewById(R.id.tv_area1));
                    // Prefill happens only when the saved list has at least as many entries as
                    // there are rows; for example, three rows with two saved names leave all three
                    // showing the placeholder.
                    if (alSavedArea != null && alSavedArea.size() != 0) {
                        ((TextView) view.findViewById(R.id.tv_area1)).setText(alSavedArea.get(0));
                        ((TextView) view.findViewById(R.id.tv_area1)).setTextColor(getResources().getColor(R.color.text_color_heading));
                    }
                    break;
                case 2:
                    view.findViewById(R.id.ll_sensor1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll_sensor2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_area1).setOnClickListener(this);
                    view.findViewById(R.id.tv_area2).setOnClickListener(this);
                    view.findViewById(R.id.view1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view2).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tv_pipe1)).setText(getString(R.string.set_end_pt, "1"));
                    ((TextView) view.findViewById(R.id.tv_pipe2)).setText(getString(R.string.set_end_pt, "2"));
                    ((TextView) view.findViewById(R.id.tv_pipe1)).setTypeface(getBBApplication().getRobotoRegular());
                    ((TextView) view.findViewById(R.id.tv_sensor1)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_area1)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_pipe2)).setTypeface(getBBApplication().getRobotoRegular());
                    ((TextView) view.findViewById(R.id.tv_sensor2)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_area2)).setTypeface(getBBApplication().getRobotoMedium());
                    alAreaTV.add((TextView) view.findViewById(R.id.tv_area1));
                    alAreaTV.add((TextView) view.findViewById(R.id.tv_area2));
                    if (alSavedArea != null && alSavedArea.size() > 1) {
                        ((TextView) view.findViewById(R.id.tv_area1)).setText(alSavedArea.get(0));
                        ((TextView) view.findViewById(R.id.tv_area2)).setText(alSavedArea.get(1));
                        ((TextView) view.findViewById(R.id.tv_area1)).setTextColor(getResources().getColor(R.color.text_color_heading));
                        ((TextView) view.findViewById(R.id.tv_area2)).setTextColor(getResources().getColor(R.color.text_color_heading));
                    }
                    break;
                case 3:
                    view.findViewById(R.id.ll_sensor1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll_sensor2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll_sensor3).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view3).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tv_pipe1)).setText(getString(R.string.set_end_pt, "1"));
                    ((TextView) view.findViewById(R.id.tv_pipe2)).setText(getString(R.string.set_end_pt, "2"));
                    ((TextView) view.findViewById(R.id.tv_pipe3)).setText(getString(R.string.set_end_pt, "3"));
                    ((TextView) view.findViewById(R.id.tv_pipe1)).setTypeface(getBBApplication().getRobotoRegular());
                    ((TextView) view.findViewById(R.id.tv_sensor1)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_area1)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_pipe2)).setTypeface(getBBApplication().getRobotoRegular());
                    ((TextView) view.findViewById(R.id.tv_sensor2)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_area2)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_pipe3)).setTypeface(getBBApplication().getRobotoRegular());
                    ((TextView) view.findViewById(R.id.tv_sensor3)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_area3)).setTypeface(getBBApplication().getRobotoMedium());
                    view.findViewById(R.id.tv_area1).setOnClickListener(this);
                    view.findViewById(R.id.tv_area2).setOnClickListener(this);
                    view.findViewById(R.id.tv_area3).setOnClickListener(this);
                    alAreaTV.add((TextView) view.findViewById(R.id.tv_area1));
                    alAreaTV.add((TextView) view.findViewById(R.id.tv_area2));
                    alAreaTV.add((TextView) view.findViewById(R.id.tv_area3));
                    if (alSavedArea != null && alSavedArea.size() > 2) {
                        ((TextView) view.findViewById(R.id.tv_area1)).setText(alSavedArea.get(0));
                        ((TextView) view.findViewById(R.id.tv_area2)).setText(alSavedArea.get(1));
                        ((TextView) view.findViewById(R.id.tv_area3)).setText(alSavedArea.get(2));
                        ((TextView) view.findViewById(R.id.tv_area1)).setTextColor(getResources().getColor(R.color.text_color_heading));
                        ((TextView) view.findViewById(R.id.tv_area2)).setTextColor(getResources().getColor(R.color.text_color_heading));
                        ((TextView) view.findViewById(R.id.tv_area3)).setTextColor(getResources().getColor(R.color.text_color_heading));
                    }
                    break;
                case 4:
                    view.findViewById(R.id.ll_sensor1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll_sensor2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll_sensor3).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll_sensor4).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view3).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view4).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tv_pipe1)).setText(getString(R.string.set_end_pt, "1"));
                    ((TextView) view.findViewById(R.id.tv_pipe2)).setText(getString(R.string.set_end_pt, "2"));
                    ((TextView) view.findViewById(R.id.tv_pipe3)).setText(getString(R.string.set_end_pt, "3"));
                    ((TextView) view.findViewById(R.id.tv_pipe4)).setText(getString(R.string.set_end_pt, "4"));
                    ((TextView) view.findViewById(R.id.tv_pipe1)).setTypeface(getBBApplication().getRobotoRegular());
                    ((TextView) view.findViewById(R.id.tv_sensor1)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_area1)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_pipe2)).setTypeface(getBBApplication().getRobotoRegular());
                    ((TextView) view.findViewById(R.id.tv_sensor2)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_area2)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_pipe3)).setTypeface(getBBApplication().getRobotoRegular());
                    ((TextView) view.findViewById(R.id.tv_sensor3)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_area3)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_pipe4)).setTypeface(getBBApplication().getRobotoRegular());
                    ((TextView) view.findViewById(R.id.tv_sensor4)).setTypeface(getBBApplication().getRobotoMedium());
                    ((TextView) view.findViewById(R.id.tv_area4)).setTypeface(getBBApplication().getRobotoMedium());
                    view.findViewById(R.id.tv_area1).setOnClickListener(this);
                    view.findViewById(R.id.tv_area2).setOnClickListener(this);
                    view.findViewById(R.id.tv_area3).setOnClickListener(this);
                    view.findViewById(R.id.tv_area4).setOnClickListener(this);
                    alAreaTV.add((TextView) view.findViewById(R.id.tv_area1));
                    alAreaTV.add((TextView) view.findViewById(R.id.tv_area2));
                    alAreaTV.add((TextView) view.findViewById(R.id.tv_area3));
                    alAreaTV.add((TextView) view.findViewById(R.id.tv_area4));
                    if (alSavedArea != null && alSavedArea.size() > 3) {
                        ((TextView) view.findViewById(R.id.tv_area1)).setText(alSavedArea.get(0));
                        ((TextView) view.findViewById(R.id.tv_area2)).setText(alSavedArea.get(1));
                        ((TextView) view.findViewById(R.id.tv_area3)).setText(alSavedArea.get(2));
                        ((TextView) view.findViewById(R.id.tv_area4)).setText(alSavedArea.get(3));
                        ((TextView) view.findViewById(R.id.tv_area1)).setTextColor(getResources().getColor(R.color.text_color_heading));
                        ((TextView) view.findViewById(R.id.tv_area2)).setTextColor(getResources().getColor(R.color.text_color_heading));
                        ((TextView) view.findViewById(R.id.tv_area3)).setTextColor(getResources().getColor(R.color.text_color_heading));
                        ((TextView) view.findViewById(R.id.tv_area4)).setTextColor(getResources().getColor(R.color.text_color_heading));
                    }
                    break;
                // Any other count shows no rows and leaves alAreaTV empty.
                default:
                    break;
            }
        }

        TextView tvInfoTitle = (TextView) view.findViewById(R.id.tv_device_instruction);
        tvInfoTitle.setTypeface(getBBApplication().getRobotoMedium());

        TextView tvMoreInfo = (TextView) view.findViewById(R.id.tv_more_info);
        tvMoreInfo.setTypeface(getBBApplication().getRobotoRegular());
        tvMoreInfo.setOnClickListener(this);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        // Relay and set-point titles append the sequence when it is positive: sequence 2 gives the
        // device name followed by " 2", while sequence 0 uses the plain name.
        if (deviceType == DeviceType.IntelligentRelay || deviceType == DeviceType.IntelligentRelay_S0) {
            String deviceName = deviceMst.name + (sequence > 0 ? " " + sequence : "");
            tvSubTitle.setText(String.format(getString(R.string.get_ready_add_device), deviceName));
            tvInfoTitle.setText(getString(R.string.receiver_device_instruction));
            imageView.setImageResource(R.drawable.ready_to_add_receiver);

        } else if (deviceType == DeviceType.SetPointDevice || deviceType == DeviceType.SetPointDevice_S0) {
            String deviceName = deviceMst.name + (sequence > 0 ? " " + sequence : "");
            tvSubTitle.setText(String.format(getString(R.string.get_ready_add_device), deviceName));

            // For sequence n the control area shown is entry n-1 of the areas whose parent id is
            // 1, so sequence 1 shows the first of them.
            if (sequence > 0) {
                ArrayList<Area> allFloors = (ArrayList<Area>) Area.getAreaListByParentID(1);
                view.findViewById(R.id.rl_area_name).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_area)).setText(Html.fromHtml(getString(R.string.device_control_area, allFloors.get(sequence - 1).Name)));
            }

            tvInfoTitle.setText(getString(R.string.spd_device_instruction));
            imageView.setImageResource(R.drawable.ready_to_add_thermostat);

        } else if (deviceType == DeviceType.SmartPlug301 || deviceType == DeviceType.SmartPlug302) {
            // The plug and sensor branches hide the picture and the more-info link, leaving only
            // the title and instruction text.
            String deviceName = deviceMst.name;
            tvSubTitle.setText(String.format(getString(R.string.get_ready_add_device), deviceName));
            tvInfoTitle.setText(String.format(getString(R.string.repeater_device_instruction), deviceName));
            imageView.setVisibility(View.GONE);
            tvMoreInfo.setVisibility(View.GONE);

        } else if (deviceType == DeviceType.TemperatureAndHumiditySensor) {
            String deviceName = deviceMst.name;
            tvSubTitle.setText(String.format(getString(R.string.get_ready_add_device), deviceName));
            boolean isContains = false;
            // The pipe/tank wording is chosen when a sensor count is stored, the same key that
            // enables the location rows.
            if(ActionContext.contains("sensorCount",mContext)){
                isContains = true;
            }
            if(isContains) {
                tvInfoTitle.setText(getString(R.string.sensor_pipe_tank_device_instruction));
            } else {
                tvInfoTitle.setText(getString(R.string.sensor_device_instruction));
            }
            imageView.setVisibility(View.GONE);
            tvMoreInfo.setVisibility(View.GONE);

        } else if (deviceType == DeviceType.COSensor) {
            String deviceName = deviceMst.name;
            tvSubTitle.setText(String.format(getString(R.string.get_ready_add_device), deviceName));
            tvInfoTitle.setText(getString(R.string.co_sensor_device_instruction));
            imageView.setVisibility(View.GONE);
            tvMoreInfo.setVisibility(View.GONE);

        } else if (deviceType == DeviceType.SmokeSensor) {
            String deviceName = deviceMst.name;
            tvSubTitle.setText(String.format(getString(R.string.get_ready_add_device), deviceName));
            tvInfoTitle.setText(getString(R.string.smoke_sensor_instruction));
            imageView.setVisibility(View.GONE);
            tvMoreInfo.setVisibility(View.GONE);

        } else if (deviceType == DeviceType.DoorWindowSensor) {
            String deviceName = deviceMst.name;
            tvSubTitle.setText(String.format(getString(R.string.get_ready_add_device), deviceName));
            tvInfoTitle.setText(getString(R.string.door_window_device_instruction));
            imageView.setVisibility(View.GONE);
            tvMoreInfo.setVisibility(View.GONE);

        } else if (deviceType == DeviceType.MotionSensor) {
            String deviceName = deviceMst.name;
            tvSubTitle.setText(String.format(getString(R.string.get_ready_add_device), deviceName));
            tvInfoTitle.setText(getString(R.string.motion_sensor_instruction));
            imageView.setVisibility(View.GONE);
            tvMoreInfo.setVisibility(View.GONE);

        } else if (deviceType == DeviceType.FloodSensor) {
            String deviceName = deviceMst.name;
            tvSubTitle.setText(String.format(getString(R.string.get_ready_add_device), deviceName));
            tvInfoTitle.setText(getString(R.string.flood_sensor_instruction));
            imageView.setVisibility(View.GONE);
            tvMoreInfo.setVisibility(View.GONE);

        }

        // Continue is wired for every device type; onClick decides between direct success and area
        // creation.
        TextView tvContinue = (TextView) view.findViewById(R.id.tv_gateway_status_continue);
        tvContinue.setTypeface(getBBApplication().getRobotoBold());
        tvContinue.setOnClickListener(this);

    }

    /**
     * Drives the area steps: a successful list fetch or area add leads to createArea, which sends
     * the next request or finishes, while an error hides progress and shows the message passed as
     * data.
     */
    @Override
    public void update(Observable observable, Object data) {
        AddAreaModel model = (AddAreaModel) observable;
        if (model.status == CallStatus.Success) {
            if (handlerID == HandlerIdArea.GetAllAreas) {
                // onClick only starts the fetch when sensor rows exist, so the else branch covers
                // a list notification arriving without rows; it unregisters before reporting
                // success.
                if(pipeSensorCount > 0) {
                    createArea();
                }else {
                    AreaController.getInstance(mContext, getCallback()).getAddAreaModel().deleteObserver(this);
                    mListener.onSuccess(CallStatus.Success);
                }
            } else if (handlerID == HandlerIdArea.AddArea) {
                // Each added area leads to another createArea pass, so areas are created one per
                // notification until none are left.
                createArea();
            }
        }else if (model.status == CallStatus.Error) {
            // The progress change and alert are posted to the UI thread through runOnUiThread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    showInfoAlert(data.toString(), null);
                }
            });
        }
    }

    /**
     * Finds the Pipe/Tank Root area under parent 1 and requests what is missing, one request per
     * call: first the root itself, then each picked name not yet among its children; when every
     * pick already exists it asks for confirmation and finishes.
     */
    private void createArea(){
        // Re-registers when the model has no observers, because the next step depends on update
        // being called for the request sent below.
        if (AreaController.getInstance(mContext, getCallback()).getAddAreaModel().countObservers() == 0) {
            AreaController.getInstance(mContext, getCallback()).getAddAreaModel().addObserver(this);
        }

        Area floor = Area.getArea(1, "Pipe/Tank Root");
        if (floor != null) {
            // Names already stored under the root are dropped from alArea, so each pass leaves
            // only names still to create; progress depends on a newly added area showing up in
            // this list on the next pass.
            ArrayList<String> dbAreaNameList = Area.getAreaNames(floor.AreaId);
            if (!dbAreaNameList.isEmpty()) {
                for (String s : dbAreaNameList) {
                    if (alArea.contains(s))
                        alArea.remove(s);
                }

                // Only the first pending name is requested; for picks A and B with A already
                // stored, alArea becomes [B] and B is requested.
                if (!alArea.isEmpty()) {
                    // The handler id returned by the request replaces handlerID and is what update
                    // checks on the next notification.
                    handlerID = AreaController.getInstance(mContext, getCallback()).updateAreaRequest(-1, alArea.get(0), AreaType.getAreaTypeIDByName(alArea.get(0)), floor.AreaId, true);
                } else {
                    // Every pick already exists, so nothing is requested: OK saves the row texts
                    // under Pipe/Tank Root for prefill in bindData, unregisters and reports
                    // success, while Cancel only hides progress and leaves the user on this
                    // screen.
                    activity.showAlert(getString(R.string.app_name), getString(R.string.pipe_tank_confirm), getString(R.string.action_ok),getString(R.string.action_cancel)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row views are read instead of alArea, which is empty at
                                    // this point.
                                    ArrayList<String> alSavedArea = new ArrayList<>();
                                    for (int i = 0; i < pipeSensorCount; i++) {
                                        alSavedArea.add(alAreaTV.get(i).getText().toString());
                                    }
                                    ActionContext.putValue("Pipe/Tank Root", alSavedArea, mContext);
                                    AreaController.getInstance(mContext, getCallback()).getAddAreaModel().deleteObserver(GetReadyToAddDevice.this);
                                    mListener.onSuccess(CallStatus.Success);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    hideProgress();
                                }
                            }, null, false);
                }
            } else {
                // A root with no children gets its first pick requested; the remaining picks
                // follow on later passes.
                handlerID = AreaController.getInstance(mContext, getCallback()).updateAreaRequest(-1, alArea.get(0), AreaType.getAreaTypeIDByName(alArea.get(0)), floor.AreaId, true);
            }
        } else {
            // With no root yet, the root is requested first under parent 1; if update then sees
            // the returned handler id as AddArea, the next pass finds the root and starts
            // requesting the picks.
            handlerID = AreaController.getInstance(mContext, getCallback()).updateAreaRequest(-1, "Pipe/Tank Root", 10, 1, true);
        }
    }
}
