/*
 * Displays and controls the live values of one Z-Wave device end point inside a hot-water themed
 * layout. The host must pass in the end point through setZwDeviceEndPointDetail before the view is
 * created, because bindAttribute and every request read it. Each onResume sends a GetDeviceValues
 * request. The reply is converted to ZWDeviceEndPointValue, and updateUI routes each attribute to
 * the switch or to one of three value rows. Toggling the switch sends a WriteCharacteristics
 * request, and a failed write reloads the values so the switch shows the gateway's state again.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCharacteristics;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointDetail;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointParameterValue;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZWMultiChannelFragment extends BaseFragment {

    private View ll1, ll2, ll3;
    private TextView tvCOLevel, tvHumidity, tvTemp, tvSwitchState, tvStatus;
    private ZWDeviceEndPointDetail zwDeviceEndPointDetail;
    private Switch switchUnknownDevice;
    private ListView lvMultiChannel = null;
    List<String> al = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with the Theme_HotWater style, so the inflated layout picks up
        // that theme whatever the host activity's theme is.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater));
        View view = inflater.inflate(R.layout.fragment_multichannel_view, container, false);
        bindAttribute(view);
        return view;
    }

    private void bindAttribute(View view) {
        tvSwitchState = (TextView) view.findViewById(R.id.tv_switch_state);
        tvStatus = (TextView) view.findViewById(R.id.tv_water_heating_state);
        switchUnknownDevice = (Switch) view.findViewById(R.id.switch_unknown_device);
        ll1 = view.findViewById(R.id.ll_1);
        ll2 = view.findViewById(R.id.ll_2);
        ll3 = view.findViewById(R.id.ll_3);
        tvTemp = (TextView) view.findViewById(R.id.tv_val1);
        tvHumidity = (TextView) view.findViewById(R.id.tv_val2);
        tvCOLevel = (TextView) view.findViewById(R.id.tv_val3);
        TextView tvEndPoint = (TextView) view.findViewById(R.id.tv_mode_hot_water);
        // An end point id of 0 is labelled "End point 1" and any other id is shown as is, so ids 0
        // and 1 both read "End point 1".
        tvEndPoint.setText("End point " + (zwDeviceEndPointDetail.getEndPointId() == 0 ? 1 : zwDeviceEndPointDetail.getEndPointId()));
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
        // Values are fetched again on every resume, so returning to this fragment shows the
        // gateway's current state.
        getDeviceValues();
    }


    public void getDeviceValues() {
        showProgress();
        // Parameter order is HAN type, device id, end point id.
        Object[] parameters = new Object[]{HANType.ZWave.getValue(), zwDeviceEndPointDetail.getDeviceId(), zwDeviceEndPointDetail.getEndPointId()};

        // API call
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.GetDeviceValues.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), parameters, new ICallback() {
            @Override
            public void onSuccess(long taskId, Object data) {
                Gson gson = StringUtility.getGson();
                // The response object is serialised back to JSON and parsed into
                // ZWDeviceEndPointValue. This turns whatever generic structure the data provider
                // returns into the typed class.
                ZWDeviceEndPointValue endPointValue = gson.fromJson(gson.toJson(data), ZWDeviceEndPointValue.class);
                // A null result skips the UI update but still hides the progress indicator.
                if (endPointValue != null) {
                    setDeviceValues(endPointValue.getAttributeList());
                }
                hideProgress();
            }

            @Override
            public void onFailure(long taskId, final int errorCode, final String errorMessage, final JSONObject args) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoAlert(new ZWCertificationError(errorCode, errorMessage, args).getErrorMessage(), null);
                        hideProgress();
                    }
                });
            }
        });
    }

    private void setDeviceValues(List<ZWDeviceEndPointParameterValue> list) {
        // Attributes are applied in list order; if the same id appears twice, the later entry sets
        // what is shown.
        for (ZWDeviceEndPointParameterValue zDvps : list) {
            updateUI(zDvps.deviceAttributeId, zDvps.deviceAttributeValue, zDvps.isPending);
        }
    }

    /**
     * This method set the respective value in the UI.
     */
    public void updateUI(int propertyId, int value, boolean pending) {
        // The property id is mapped to a ZWCharacteristics constant; constants without a case here
        // leave the UI unchanged.
        ZWCharacteristics multiChannelCharacteristics = ZWCharacteristics.getTypeFromValue(propertyId);
        switch (multiChannelCharacteristics) {
            case Basic:
                // tvSwitchState is shown only while the gateway reports the Basic value as
                // pending.
                if (pending)
                    tvSwitchState.setVisibility(View.VISIBLE);
                else
                    tvSwitchState.setVisibility(View.GONE);
                // The listener is detached before setChecked so that showing the gateway value
                // does not fire a write request, and it is attached again afterwards.
                switchUnknownDevice.setOnCheckedChangeListener(null);
                // Only a value of exactly 1 counts as on; 0 or any other number shows the switch
                // off.
                switchUnknownDevice.setChecked(value == 1);
                tvStatus.setText(value == 1 ? getString(R.string.hot_water_on_state) : getString(R.string.hot_water_off_state));
                switchUnknownDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The write sends the Basic characteristic, with 1 for on and 0 for off,
                        // to the same device and end point that were read.
                        Object[] parameters = new Object[]{HANType.ZWave.getValue(), zwDeviceEndPointDetail.getDeviceId(),
                                zwDeviceEndPointDetail.getEndPointId(),
                                new ZWDeviceEndPointParameterValue(ZWCharacteristics.Basic.getValue(), isChecked ? 1 : 0)};
                        sendWriteCharacteristicsRequest(parameters);
                    }
                });
                tvStatus.setTextColor(getResources().getColor(value == 1 ? R.color.red : R.color.grey));
                break;
            case AmbientTemperature:
                // Each value row becomes visible only when its attribute arrives, and nothing here
                // hides it again.
                ll1.setVisibility(View.VISIBLE);
                tvTemp.setTextColor(activity.getResources().getColor(R.color.heating_font_color));
                // The gateway reports thousandths, so 21500 becomes "21.5" followed by the heating
                // unit symbol. String.format uses the default locale, so the decimal separator
                // follows it.
                tvTemp.setText(String.format("%.1f", value / 1000.0) + Constants.HEATING_UNIT_FROM_GW.getSymbol());
                break;
            case AmbientHumidity:
                ll2.setVisibility(View.VISIBLE);
                // Uses the same scaling as temperature; for example, 45600 is shown as "45.6" plus
                // the humidity unit symbol.
                tvHumidity.setText(String.format("%.1f", value / 1000.0) + Constants.HUMIDITY_UNIT_FROM_GW.getSymbol());
                tvHumidity.setTextColor(activity.getResources().getColor(R.color.heating_font_color));
                break;
            case COLevel:
                ll3.setVisibility(View.VISIBLE);
                // CO level is shown unscaled, as the integer followed by a space and the unit
                // symbol.
                tvCOLevel.setText(value + " " + Constants.CO_UNIT_FROM_GW.getSymbol());
                tvCOLevel.setTextColor(activity.getResources().getColor(R.color.heating_font_color));
                break;
        }
    }

    private void sendWriteCharacteristicsRequest(Object[] params) {
        showProgress();
        // API call to write characteristics for on/off switch.
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.WriteCharacteristics.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), params, new ICallback() {
            @Override
            public void onSuccess(long taskId, Object data) {
                // Success only clears the progress, because the switch already shows the new state
                // the user set.
                hideProgress();
            }

            @Override
            public void onFailure(long taskId, final int errorCode, final String errorMessage, final JSONObject args) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoAlert(new ZWCertificationError(errorCode, errorMessage, args).getErrorMessage(), null);
                        hideProgress();
                        // Reloading after a failed write puts the switch back to the state the
                        // gateway holds.
                        getDeviceValues();
                    }
                });
            }
        });
    }
}
