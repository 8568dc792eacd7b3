/*
 * Shows the state of one Z-Wave endpoint: a switch and status label for the Basic attribute, and a
 * text area listing the active notification events. setZwDeviceEndPointDetail must be called
 * before the view is created, because building the view and every gateway request read that
 * detail. Each resume asks the gateway for the endpoint's values. The answer is parsed, and each
 * attribute is routed either to updateUI or into activeEventMap, which showActiveEvents turns back
 * into text. setActiveEvent lets other code push event lists into the same map. Toggling the
 * switch sends a write request, and if that write fails the values are reloaded.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.ZWCertification.Business.ActiveEventDTO;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCharacteristics;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointDetail;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointParameterValue;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZWMultiNotificationFragment extends BaseFragment {
    private Switch switchUnknownDevice;
    private TextView tvSwitchState,tvStatus;
    private View ll;
    private TextView tvVal;
    /**
     * Supplies the device id and endpoint id for every request and for the header label; it is
     * null until the setter runs, and onCreateView dereferences it.
     */
    private ZWDeviceEndPointDetail zwDeviceEndPointDetail;
    private ListView lvMultiChannel = null;
    List<String> al = new ArrayList<String>();
    /**
     * Keyed by attribute (class) id, it holds only non-empty event lists, because an id is removed
     * once its latest list is empty; the entries are exactly what the text view lists.
     */
    private HashMap<Integer, ArrayList<ActiveEventDTO>> activeEventMap = new HashMap<Integer, ArrayList<ActiveEventDTO>>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a cloned inflater applies Theme_HotWater to this layout without
        // changing the host activity's theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater));

        View view = inflater.inflate(R.layout.fragment_multiple_notification_view, container, false);

        bindAttribute(view);

        return view;
    }

    private void bindAttribute(View view) {
        tvSwitchState = (TextView) view.findViewById(R.id.tv_switch_state);
        tvStatus = (TextView) view.findViewById(R.id.tv_water_heating_state);
        switchUnknownDevice = (Switch) view.findViewById(R.id.switch_unknown_device);
        ll = (View) view.findViewById(R.id.ll);
        tvVal = (TextView) view.findViewById(R.id.tv_text);

        TextView tv = (TextView) view.findViewById(R.id.tv_mode_hot_water);
        // Endpoint id 0 is shown as 1, so id 0 gives "End point 1" and id 3 gives "End point 3".
        tv.setText("End point "+(zwDeviceEndPointDetail.getEndPointId() == 0 ? 1 : zwDeviceEndPointDetail.getEndPointId()));
    }

    public ZWDeviceEndPointDetail getZwDeviceEndPointDetail() {
        return zwDeviceEndPointDetail;
    }

    public void setZwDeviceEndPointDetail(ZWDeviceEndPointDetail zwDeviceEndPointDetail) {
        this.zwDeviceEndPointDetail = zwDeviceEndPointDetail;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes a returning screen show the gateway's current values,
        // not values cached from before.
        getDeviceValues();
    }

    public void getDeviceValues() {
        showProgress();
        // Payload order is HAN type, device id, endpoint id.
        Object[] data = {HANType.ZWave.getValue(), zwDeviceEndPointDetail.getDeviceId(), zwDeviceEndPointDetail.getEndPointId()};
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.GetDeviceValues.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
                data,
                new ICallback() {
                    @Override
                    public void onSuccess(final long requestId, Object result) {
                        // The untyped result is written back to JSON and parsed again so that it
                        // can be read as a typed ZWDeviceEndPointValue.
                        Gson gson = StringUtility.getGson();
                        String json = gson.toJson(result);
                        ZWDeviceEndPointValue responseDTO = gson.fromJson(json, ZWDeviceEndPointValue.class);
                        // A null response skips the update but still hides the progress indicator
                        // below.
                        if (responseDTO != null) {
                            setDeviceValues(responseDTO.getAttributeList());
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFailure(final long requestId, final int errorCode, final String errorMessage, final JSONObject errorArgs) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInfoAlert(new ZWCertificationError(errorCode, errorMessage, errorArgs).getErrorMessage(), null);
                                hideProgress();
                            }
                        });
                    }
                });
    }

    private void setDeviceValues(List<ZWDeviceEndPointParameterValue> parameterValues) {
        // This is captured before the loop so that the text is also redrawn when every earlier
        // event has been cleared; otherwise old event text would stay on screen.
        boolean hadActiveEvents = !activeEventMap.isEmpty();
        for (ZWDeviceEndPointParameterValue par : parameterValues) {
            // Each event is copied into a new ActiveEventDTO; a null activeEvents list yields an
            // empty list, which counts as no events.
            ArrayList<ActiveEventDTO> aeAl = new ArrayList<ActiveEventDTO>();
            if (par.activeEvents != null) {
                for (int i = 0; i < par.activeEvents.size(); i++) {
                    ActiveEventDTO aeDTO = new ActiveEventDTO();
                    aeDTO.activeEvent = par.activeEvents.get(i).activeEvent;
                    aeDTO.value = par.activeEvents.get(i).value;
                    aeDTO.valueAvailable = par.activeEvents.get(i).valueAvailable;
                    aeAl.add(aeDTO);
                }
            }
            // Attribute ids that match none of the listed cases are ignored.
            switch (ZWCharacteristics.getTypeFromValue(par.deviceAttributeId)) {
                case Basic:
                    updateUI(par.deviceAttributeId, par.deviceAttributeValue, aeAl, par.isPending);
                    break;
                case SmokeAlarm:
                case COAlarm:
                case HeatAlarm:
                case WaterAlarm:
                case AccessControl:
                case HomeSecurity:
                case System:
                    // For example, a SmokeAlarm attribute reporting two events replaces its entry,
                    // and one reporting zero events removes it.
                    if (aeAl.size() > 0) {
                        activeEventMap.put(par.deviceAttributeId, aeAl);
                    } else {
                        if (activeEventMap.containsKey(par.deviceAttributeId)) {
                            activeEventMap.remove(par.deviceAttributeId);
                        }
                    }
                    break;
            }
        }
        // The text is rebuilt if there were events before or there are events now; if there were
        // none in either case the view is left untouched.
        if (hadActiveEvents || !activeEventMap.isEmpty()) {
            showActiveEvents();
        }
    }

    /**
     * A non-empty list always replaces the entry and redraws; an empty list redraws only if that
     * class id had an entry to remove.
     */
    public void setActiveEvent(int classId, int Commandid, ArrayList<ActiveEventDTO> events) {
        if (events.size() > 0) {
            activeEventMap.put(classId, events);
            showActiveEvents();
        } else {
            if (activeEventMap.containsKey(classId)) {
                activeEventMap.remove(classId);
                showActiveEvents();
            }
        }
    }

    private void showActiveEvents() {
        // Sections follow HashMap iteration order, so they are not guaranteed to appear in
        // class-id order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, ArrayList<ActiveEventDTO>> entry : activeEventMap.entrySet()) {
            sb.append(getActiveEventText(entry.getKey(), entry.getValue()));
        }
        tvVal.setText(sb.toString());
    }

    /**
     * Each event's text comes from a string resource named Notification_<classId>_<event>, with
     * _<value> added for non-AccessControl events that carry a value; lookups that return empty
     * text are skipped.
     */
    private StringBuilder getActiveEventText(int classId, ArrayList<ActiveEventDTO> aeDTOs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < aeDTOs.size(); i++) {
            ActiveEventDTO aEDTO = aeDTOs.get(i);
            if (aEDTO.valueAvailable) {
                String eventVal = "";
                // AccessControl resources are keyed by event alone, and for some events the value
                // is appended as a readable suffix.
                if (classId == ZWCharacteristics.AccessControl.getValue()) {
                    eventVal = StringUtility.getStringResourceByName(getActivity(), "Notification_" + classId + "_" + aEDTO.activeEvent);

                    switch (aEDTO.activeEvent) {
                        // Values up to 0x7F are seconds and larger ones are minutes counted from
                        // 0x7F, so a value of 30 gives "30 seconds" and 0x85 (133) gives "6
                        // minutes".
                        case 0x42:
                            if (aEDTO.value <= 0x7F)
                                eventVal += " - " + String.valueOf(aEDTO.value) + " seconds";
                            else
                                eventVal += " - " + String.valueOf(aEDTO.value - 0x7F) + " minutes";
                            break;
                        case 0x49:
                        case 0x4a:
                            // A value of 0 means no sensor id is given, so a fixed phrase replaces
                            // the number.
                            if (aEDTO.value != 0)
                                eventVal += " - Sensor ID = " + String.valueOf(aEDTO.value);
                            else
                                eventVal += " - Sensor not defined";
                            break;
                    }
                } else {
                    // Here the value is part of the resource name; for example, classId 1, event 2
                    // and value 0 look up "Notification_1_2_0".
                    eventVal = StringUtility.getStringResourceByName(getActivity(), "Notification_" + classId + "_" + aEDTO.activeEvent + "_" + aEDTO.value);
                }

                // Each shown entry is followed by a blank line, which separates the events in the
                // text view.
                if (!TextUtils.isEmpty(eventVal))
                    sb.append(eventVal + "\n\n");
            } else {
                // Events without a value use the name without a value suffix, even for
                // non-AccessControl classes.
                String eventVal = StringUtility.getStringResourceByName(getActivity(), "Notification_" + classId + "_" + aEDTO.activeEvent);
                if (!TextUtils.isEmpty(eventVal))
                    sb.append(eventVal + "\n\n");
            }
        }
        return sb;
    }

    /**
     * Only the Basic class changes the view; other class ids fall through with no effect.
     */
    public void updateUI(int classId, int parameterValue, List activeEvents, boolean isPend) {
        switch (ZWCharacteristics.getTypeFromValue(classId)) {
            case Basic:
                // The pending label is visible only while the gateway still reports the write as
                // pending.
                if (isPend) {
                    tvSwitchState.setVisibility(View.VISIBLE);
                } else {
                    tvSwitchState.setVisibility(View.GONE);
                }
                // The listener is detached before setChecked so that showing the reported state
                // does not fire a write request; it is attached again afterwards.
                switchUnknownDevice.setOnCheckedChangeListener(null);
                switchUnknownDevice.setChecked(parameterValue == 1);
                tvStatus.setText(getString(parameterValue == 1 ? R.string.hot_water_on_state : R.string.hot_water_off_state));
                switchUnknownDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                        // Write payload is HAN type, device id, endpoint id and a Basic parameter
                        // value of 1 for on or 0 for off.
                        Object[] data = new Object[4];
                        data[0] = HANType.ZWave.getValue();
                        data[1] = zwDeviceEndPointDetail.getDeviceId();
                        data[2] = zwDeviceEndPointDetail.getEndPointId();
                        data[3] = new ZWDeviceEndPointParameterValue(ZWCharacteristics.Basic.getValue(), b ? 1 : 0);
                        sendWriteCharacteristicsRequest(data);
                    }
                });

                tvStatus.setTextColor(parameterValue == 1 ? getResources().getColor(R.color.red) : getResources().getColor(R.color.grey));
                break;
        }
    }

    /**
     * Success only hides progress, so the switch stays where the user put it; on failure the
     * values are reloaded.
     */
    private void sendWriteCharacteristicsRequest(Object[] data) {
        showProgress();
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.WriteCharacteristics.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
                data,
                new ICallback() {
                    @Override
                    public void onSuccess(final long requestId, Object result) {
                        hideProgress();
                    }

                    @Override
                    public void onFailure(final long requestId, final int errorCode, final String errorMessage, final JSONObject errorArgs) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInfoAlert(new ZWCertificationError(errorCode, errorMessage, errorArgs).getErrorMessage(), null);
                                hideProgress();
                                // Reloading after a failed write resets the switch and label to
                                // the state the gateway reports.
                                getDeviceValues();
                            }
                        });
                    }
                });
    }
}
