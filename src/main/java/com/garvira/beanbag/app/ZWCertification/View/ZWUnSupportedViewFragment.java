/*
 * Shows one endpoint of a Z-Wave device as an on/off switch with a status label and a pending
 * marker, and keeps it in step with the gateway. The owner hands in the endpoint detail through
 * the setter before the view is built. onCreateView reads the endpoint's type, onResume asks the
 * gateway for current values, and each returned attribute goes through updateUI, which redraws the
 * switch and rebinds its listener. Flipping the switch sends a write for the same device and
 * endpoint; if the write fails, the error is shown and the values are read again so the switch
 * returns to the gateway's state.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCharacteristics;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointDetail;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointParameterValue;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointValue;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceType;

import java.util.List;

import org.json.JSONObject;

public class ZWUnSupportedViewFragment extends BaseFragment {

    private Switch switchUnknownDevice;
    private TextView tvStatus;
    private TextView tvSwitchState;
    private TextView tvTitle;
    /**
     * Endpoint to show, set through setZwDeviceEndPointDetail; its device id and endpoint id go
     * into both the read and the write requests.
     */
    private ZWDeviceEndPointDetail zwDeviceEndPointDetail;
    /**
     * Type decoded from the endpoint in onCreateView, only when the detail is present; both
     * updateUI and the switch listener branch on it.
     */
    private ZWDeviceType zwDeviceType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the activity in the hot water theme, so styles in the inflated layout resolve
        // against that theme rather than the container's.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater));
        View device_view = localInflater.inflate(R.layout.fragment_unsupported_view, container, false);
        switchUnknownDevice = (Switch) device_view.findViewById(R.id.switch_unknown_device);
        tvStatus = (TextView) device_view.findViewById(R.id.tv_water_heating_state);
        tvSwitchState = (TextView) device_view.findViewById(R.id.tv_switch_state);
        tvTitle = (TextView) device_view.findViewById(R.id.tv_mode_hot_water);
        // Only a SwitchBinary endpoint gets an "End point N" title, and endpoint id 0 is shown as
        // 1: id 0 gives "End point 1", id 3 gives "End point 3".
        if (zwDeviceEndPointDetail != null) {
            zwDeviceType = ZWDeviceType.getTypeFromValue(zwDeviceEndPointDetail.getType());
            int add = 1;
            switch (zwDeviceType) {
                case SwitchBinary:
                    tvTitle.setText("End point " + (zwDeviceEndPointDetail.getEndPointId() != 0 ? zwDeviceEndPointDetail.getEndPointId() : add));
                    break;
            }
        }

        return device_view;
    }

    /**
     * Sends the four-element write built by the switch listener to the gateway named by the app's
     * gateway MAC id. Success only hides progress; the new state reaches the switch through the
     * activity's change notifications calling updateUI. On failure the UI thread shows the error
     * and then re-reads the values, so the switch the user already toggled goes back to the
     * gateway's value.
     */
    private void sendWriteCharacteristicsRequest(Object[] objects) {
        showProgress();
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.WriteCharacteristics.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
                objects, new ICallback() {
                    @Override
                    public void onSuccess(long UniqueMessageId, Object success) {
                        hideProgress();
                    }

                    @Override
                    public void onFailure(long UniqueMessageId, int errorCode, String errorMessage, JSONObject errorArgs) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInfoAlert(new ZWCertificationError(errorCode, errorMessage, errorArgs).getErrorMessage(), null);
                                hideProgress();
                                getDeviceValues();
                            }
                        });
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Values are read again on every resume, so the switch shows changes made while the
        // fragment was hidden.
        getDeviceValues();
    }

    /**
     * Reads current attribute values for this endpoint, sent as [Z-Wave HAN type, device id,
     * endpoint id]. The untyped response is serialised back to JSON with Gson and parsed as
     * ZWDeviceEndPointValue, and its attribute list goes to setDeviceValues; when the parse yields
     * null no update happens, but progress is still hidden.
     */
    public void getDeviceValues() {
        showProgress();
        Object[] objects = new Object[]{HANType.ZWave.getValue(), zwDeviceEndPointDetail.getDeviceId(), zwDeviceEndPointDetail.getEndPointId()};
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.GetDeviceValues.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
                objects, new ICallback() {
                    @Override
                    public void onSuccess(long UniqueMessageId, Object success) {
                        Gson gson = StringUtility.getGson();
                        ZWDeviceEndPointValue zwDeviceEndPointValue = gson.fromJson(gson.toJson(success), ZWDeviceEndPointValue.class);
                        if (zwDeviceEndPointValue != null) {
                            setDeviceValues(zwDeviceEndPointValue.getAttributeList());
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFailure(long UniqueMessageId, int errorCode, String errorMessage, JSONObject errorArgs) {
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

    /**
     * Feeds each attribute to updateUI in list order; if several attributes map to the switch, the
     * last one decides its state.
     */
    private void setDeviceValues(List<ZWDeviceEndPointParameterValue> zwDeviceEndPointParameterValues) {
        for (ZWDeviceEndPointParameterValue key : zwDeviceEndPointParameterValues) {
            updateUI(key.deviceAttributeId, key.deviceAttributeValue, key.isPending);
        }
    }

    /**
     * Maps an attribute id onto the switch: an UnKnown endpoint reacts only to Basic and a
     * SwitchBinary endpoint only to ApplianceState. Any other id or device type leaves the view
     * untouched. The activity calls this directly with the CI, CV and IP fields of a change
     * notification.
     */
    public void updateUI(int key, int value, boolean isPending) {
        switch (zwDeviceType) {
            case UnKnown:
                switch (ZWCharacteristics.getTypeFromValue(key)) {
                    case Basic:
                        updateUI(value, isPending);
                        break;
                }
                break;
            case SwitchBinary:
                switch (ZWCharacteristics.getTypeFromValue(key)) {
                    case ApplianceState:
                        updateUI(value, isPending);
                        break;
                }
                break;
        }
    }

    /**
     * Draws one value on the switch and label: 1 means on and any other value means off.
     */
    private void updateUI(int value, boolean isPending) {
        // The pending label is visible while the value is flagged as pending and hidden otherwise.
        if (isPending) {
            tvSwitchState.setVisibility(View.VISIBLE);
        } else {
            tvSwitchState.setVisibility(View.GONE);
        }
        // The listener is removed before setChecked, so setting the state from gateway data does
        // not fire a write back to the gateway.
        switchUnknownDevice.setOnCheckedChangeListener(null);
        switchUnknownDevice.setChecked(value == 1);
        tvStatus.setText(getString(value == 1 ? R.string.hot_water_on_state : R.string.hot_water_off_state));
        // A fresh listener is attached after each update. Toggling builds [HAN type, device id,
        // endpoint id, parameter], with 1 for on and 0 for off.
        switchUnknownDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object[] objects = new Object[4];
                objects[0] = HANType.ZWave.getValue();
                objects[1] = zwDeviceEndPointDetail.getDeviceId();
                objects[2] = zwDeviceEndPointDetail.getEndPointId();
                // SwitchBinary writes ApplianceState and every other type, UnKnown included,
                // writes Basic, matching the attribute updateUI reads for each type.
                switch (zwDeviceType) {
                    case SwitchBinary:
                        objects[3] = new ZWDeviceEndPointParameterValue(ZWCharacteristics.ApplianceState.getValue(), isChecked ? 1 : 0);
                        break;
                    default:
                        objects[3] = new ZWDeviceEndPointParameterValue(ZWCharacteristics.Basic.getValue(), isChecked ? 1 : 0);
                        break;
                }
                sendWriteCharacteristicsRequest(objects);
            }
        });
        // On is coloured red and off grey.
        tvStatus.setTextColor(getResources().getColor(value == 1 ? R.color.red : R.color.grey));
    }

    public ZWDeviceEndPointDetail getZwDeviceEndPointDetail() {
        return zwDeviceEndPointDetail;
    }

    /**
     * Has to be called before the view is created, since onCreateView and the read in onResume
     * both use this detail.
     */
    public void setZwDeviceEndPointDetail(ZWDeviceEndPointDetail zwDeviceEndPointDetail) {
        this.zwDeviceEndPointDetail = zwDeviceEndPointDetail;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
