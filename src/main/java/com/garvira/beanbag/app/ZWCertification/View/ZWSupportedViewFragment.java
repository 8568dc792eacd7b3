/*
 * Shows one Z-Wave thermostat endpoint and lets the user change its on/off state, mode and target
 * temperature through the gateway. The owner must hand the endpoint detail to
 * setZwDeviceEndPointDetail before the view is created, because bindAttribute reads it to label
 * the endpoint, gather the supported modes and set the configuration flags. Each onResume calls
 * getDeviceValues, whose reply goes attribute by attribute into updateUI to refresh the switch,
 * temperatures and mode label. User edits go through sendWriteCharacteristicsRequest, which on
 * failure shows the error and reloads the device values.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.FeatureType;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCharacteristics;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointAttributeValue;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointDetail;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointParameterValue;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZWSupportedViewFragment extends BaseFragment {
    /**
     * Event key built from the certification service type value and the characteristics-changed
     * event id, joined by an underscore.
     */
    private static final String onCharacteristicsChangedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnCharacteristicsChanged.getValue();

    private TextView tvUnknown, tvConfigure, tvTargetTemp, tvCurrentTemp, tvDeviceName, tvSwitchState;
    private SeekBar seekBarHeating;
    private Switch switchHeating;
    /**
     * Rebuilt on each tap of the mode label and handed to the mode dialog.
     */
    private String[] actions = null;
    /**
     * Uppercased names of the modes the endpoint supports, filled in bindAttribute and used as the
     * source for the mode dialog.
     */
    private ArrayList<String> alStr = new ArrayList<>();
    /**
     * Must be set before onCreateView, since bindAttribute and every request read its device and
     * endpoint ids.
     */
    private ZWDeviceEndPointDetail zwDeviceEndPointDetail;

    /**
     * Target temperature in degrees, derived from the seek bar position as progress divided by
     * two.
     */
    private double tempCurrent;
    /**
     * Raw seek bar position kept so onStopTrackingTouch can send the value the user released on.
     */
    private int progress;

    /**
     * These three flags are only ever set to true, by getFeatureType for attributes 4, 5 and 6,
     * and are passed as extras to the configuration screen.
     */
    private boolean association = false;
    private boolean multichannelAssociation = false;
    private boolean wakeUp = false;


    @Override
    public void onCreate(@Nullable Bundle saveInstance) {
        super.onCreate(saveInstance);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through a cloned inflater so the layout picks up the hot water theme instead of
        // the activity theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater));
        View view = inflater.inflate(R.layout.fragment_supported_view, container, false);
        bindAttribute(view);

        return view;
    }

    private void bindAttribute(View view) {
        switchHeating = (Switch) view.findViewById(R.id.switch_device);
        seekBarHeating = (SeekBar) view.findViewById(R.id.seek_mode_heating);
        tvUnknown = (TextView) view.findViewById(R.id.tv_unknown);
        tvConfigure = (TextView) view.findViewById(R.id.tv_configure);
        tvTargetTemp = (TextView) view.findViewById(R.id.tv_target_temp_value);
        tvCurrentTemp = (TextView) view.findViewById(R.id.tv_current_temp_value);
        tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        tvSwitchState = (TextView) view.findViewById(R.id.tv_switch_state);

        // Seek bar works in half-degree steps
        seekBarHeating.setMax(70);
        // Tapping the current mode label opens a picker of the other supported modes.
        tvUnknown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one mode or none there is nothing to switch to, so the tap does nothing.
                if (alStr.size() > 1) {
                    ArrayList<String> al = new ArrayList<String>();
                    // Works on a copy so removing the current mode leaves alStr intact for later
                    // taps.
                    al = (ArrayList<String>) alStr.clone();
                    // Offer only the modes other than the current one
                    if (al.contains(tvUnknown.getText().toString().toUpperCase())) {
                        al.remove(tvUnknown.getText().toString().toUpperCase());
                    }
                    actions = new String[al.size()];
                    actions = al.toArray(actions);
                    setFeatureTypeDialog(actions);
                }
            }
        });

        tvConfigure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The configuration screen receives the three capability flags and the device id.
                Intent intent = new Intent(activity, ZWConfigurationActivity.class);
                intent.putExtra("association", association);
                intent.putExtra("multichannelAssociation", multichannelAssociation);
                intent.putExtra("wakeUp", wakeUp);
                intent.putExtra("device_id", zwDeviceEndPointDetail.getDeviceId());
                startActivity(intent);

            }
        });

        // Endpoint 0 is shown as "End point 1"; any other id is shown as is, so 2 gives "End point
        // 2".
        tvDeviceName.setText("End point " + (zwDeviceEndPointDetail.getEndPointId() == 0 ? 1 : zwDeviceEndPointDetail.getEndPointId()));

        // Cleared first so recreating the view does not add the modes twice.
        alStr.clear();
        if (zwDeviceEndPointDetail.getAttributeList() != null && zwDeviceEndPointDetail.getAttributeList().size() > 0) {
            for (ZWDeviceEndPointAttributeValue att : zwDeviceEndPointDetail.getAttributeList()) {
                // Besides returning mode names, this call sets the association and wake-up flags
                // as a side effect.
                String type = getFeatureType(att.deviceAttributeId, att.deviceAttributeValue);
                if (type != null) {
                    alStr.add(type.toUpperCase());
                }
            }

            if (alStr.size() == 0) {
                // No supported mode means there is nothing to show or pick, so the mode label is
                // hidden.
                tvUnknown.setVisibility(View.GONE);
            } else {
                // A device that can cool but not heat starts with the seek bar disabled; a later
                // CurrentMode update of Heat or Cool enables it again.
                if (!alStr.contains(FeatureType.Heat.toString().toUpperCase()) && alStr.contains(FeatureType.Cool.toString().toUpperCase())) {
                    seekBarHeating.setEnabled(false);
                }
            }
        }

        seekBarHeating.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBarTarget, int i, boolean b) {
                // Each step is half a degree, so position 45 shows 22.5 in the gateway's unit.
                tempCurrent = i;
                tempCurrent /= 2.0;
                progress = i;
                tvTargetTemp.setText(tempCurrent + Constants.HEATING_UNIT_FROM_GW.getSymbol());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBarTarget) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBarTarget) {
                // Gateway expects the temperature in thousandths of a degree
                double temperature = progress;
                // Tracing position 45: halved to 22.5, then scaled to 22500 before sending.
                temperature /= 2.0;
                temperature *= 1000;

                // Write arguments are always the HAN type, device id, endpoint id and one
                // parameter value, in that order.
                Object[] arguments = new Object[4];
                arguments[0] = HANType.ZWave.getValue();
                arguments[1] = zwDeviceEndPointDetail.getDeviceId();
                arguments[2] = zwDeviceEndPointDetail.getEndPointId();
                // The cast loses nothing, as progress/2*1000 equals progress*500, a whole number.
                arguments[3] = new ZWDeviceEndPointParameterValue(ZWCharacteristics.TargetTemperature.getValue(), (int) temperature);

                sendWriteCharacteristicsRequest(arguments);
            }
        });

    }

    // Returns the mode name for mode attributes; other supported attributes only set their flags
    private String getFeatureType(int parameterId, int parameterValue) {
        // Ids 1 to 3 are modes named only when their value is 1; ids 4 to 6 only set flags; any
        // other id is ignored.
        switch (parameterId) {
            case 1:
                if (parameterValue == 1) {
                    return FeatureType.Heat.toString();
                }
                break;
            case 2:
                if (parameterValue == 1) {
                    return FeatureType.Cool.toString();
                }
                break;
            case 3:
                if (parameterValue == 1) {
                    return FeatureType.Off.toString();
                }
                break;
            case 4:
                if (parameterValue == 1) {
                    association = true;
                }
                break;
            case 5:
                if (parameterValue == 1) {
                    multichannelAssociation = true;
                }
                break;
            case 6:
                if (parameterValue == 1) {
                    wakeUp = true;
                }
                break;
            default:
                break;
        }

        // Reached for flag ids, for a value other than 1 and for unknown ids, so callers must skip
        // null.
        return null;
    }

    private void setFeatureTypeDialog(final String[] actions) {
        // Shows the offered modes as a list titled with the change-mode string.
        showAlertForItemSelection(R.string.change_current_mode, actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index refers to the array built in the label's click handler.
                String action = actions[which];

                Object[] arguments = new Object[4];
                arguments[0] = HANType.ZWave.getValue();
                arguments[1] = zwDeviceEndPointDetail.getDeviceId();
                arguments[2] = zwDeviceEndPointDetail.getEndPointId();

                // Compared ignoring case because the offered names were uppercased; a name
                // matching no mode sends nothing.
                if (action.equalsIgnoreCase(FeatureType.Heat.toString())) {
                    arguments[3] = new ZWDeviceEndPointParameterValue(ZWCharacteristics.CurrentMode.getValue(), FeatureType.Heat.getFeatureType());
                    sendWriteCharacteristicsRequest(arguments);
                } else if (action.equalsIgnoreCase(FeatureType.Cool.toString())) {
                    arguments[3] = new ZWDeviceEndPointParameterValue(ZWCharacteristics.CurrentMode.getValue(), FeatureType.Cool.getFeatureType());
                    sendWriteCharacteristicsRequest(arguments);
                } else if (action.equalsIgnoreCase(FeatureType.Off.toString())) {
                    arguments[3] = new ZWDeviceEndPointParameterValue(ZWCharacteristics.CurrentMode.getValue(), FeatureType.Off.getFeatureType());
                    sendWriteCharacteristicsRequest(arguments);
                }
            }
        });
    }

    /**
     * Reads all current attribute values of this endpoint from the gateway, showing progress until
     * the reply arrives.
     */
    public void getDeviceValues() {
        showProgress();
        Object[] arguments = new Object[3];
        arguments[0] = HANType.ZWave.getValue();
        arguments[1] = zwDeviceEndPointDetail.getDeviceId();
        arguments[2] = zwDeviceEndPointDetail.getEndPointId();

        // The header addresses the gateway by its MAC id written as a decimal string.
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdHANCertification.GetDeviceValues.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId()));

        BBApplication.dataProvider.request(serviceHeaderDTO, arguments, new ICallback() {
            @Override
            public void onSuccess(long requestId, Object response) {
                Gson gson = StringUtility.getGson();
                // Serialising the untyped response back to JSON lets Gson rebuild it as the typed
                // endpoint value.
                String json = gson.toJson(response);
                ZWDeviceEndPointValue zwDeviceEndPointValue = gson.fromJson(json, ZWDeviceEndPointValue.class);
                if (zwDeviceEndPointValue != null) {
                    setDeviceValues(zwDeviceEndPointValue.getAttributeList());
                }
                hideProgress();

            }

            @Override
            public void onFailure(long requestId, int errorCode, String errorMessage, JSONObject errorArgs) {
                // A failed read leaves nothing to show, so dismissing the alert closes the hosting
                // activity.
                showInfoAlert(errorMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
                hideProgress();

            }
        });

    }

    private void setDeviceValues(List<ZWDeviceEndPointParameterValue> attributeList) {
        for (ZWDeviceEndPointParameterValue parameterValue : attributeList) {
            // Each attribute is applied in list order, so a later entry for the same id overwrites
            // an earlier one.
            updateUI(parameterValue.deviceAttributeId, parameterValue.deviceAttributeValue, parameterValue.isPending);
        }
    }

    /**
     * Applies one attribute value to the matching control; ids that map to no handled
     * characteristic change nothing.
     */
    public void updateUI(int parameterId, int parameterValue, boolean isPending) {
        switch (ZWCharacteristics.getTypeFromValue(parameterId)) {

            case Basic:
                if (isPending) {
                    // The switch state label appears only while the gateway reports the Basic
                    // value as pending.
                    tvSwitchState.setVisibility(View.VISIBLE);
                } else {
                    tvSwitchState.setVisibility(View.GONE);
                }
                // Detach the listener so setting the state does not send a write request
                switchHeating.setOnCheckedChangeListener(null);
                // Only a value of exactly 1 counts as on.
                switchHeating.setChecked(parameterValue == 1);
                // Re-attached after setting the state, so only user toggles write Basic, sending 1
                // for on and 0 for off.
                switchHeating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        Object[] arguments = new Object[4];
                        arguments[0] = HANType.ZWave.getValue();
                        arguments[1] = zwDeviceEndPointDetail.getDeviceId();
                        arguments[2] = zwDeviceEndPointDetail.getEndPointId();
                        arguments[3] = new ZWDeviceEndPointParameterValue(ZWCharacteristics.Basic.getValue(), isChecked ? 1 : 0);

                        sendWriteCharacteristicsRequest(arguments);
                    }
                });
                break;
            case TargetTemperature:
                if (isPending) {
                    // A pending target is shown in purple; a confirmed one uses the regular
                    // heating font colour.
                    tvTargetTemp.setTextColor(BBColors.Purple.getColor());
                    // Gateway values are thousandths of a degree, so 22500 is shown as 22.5.
                    tvTargetTemp.setText("" + String.format("%.1f", parameterValue / 1000.0) + Constants.HEATING_UNIT_FROM_GW.getSymbol());

                } else {
                    tvTargetTemp.setTextColor(activity.getResources().getColor(R.color.heating_font_color));
                    tvTargetTemp.setText("" + String.format("%.1f", parameterValue / 1000.0) + Constants.HEATING_UNIT_FROM_GW.getSymbol());
                }
                // 22500 maps to position 45; when the position changes, setProgress runs
                // onProgressChanged, which rewrites the target text from it, but
                // onStopTrackingTouch runs only on touch, so no write is sent.
                seekBarHeating.setProgress((int) ((parameterValue * 2) / 1000f));
                break;
            case CurrentTemperature:
                // Uses the same thousandths scaling, so 19750 shows as 19.8 after rounding to one
                // decimal.
                tvCurrentTemp.setText("" + String.format("%.1f", parameterValue / 1000.0) + Constants.HEATING_UNIT_FROM_GW.getSymbol());
                break;
            case CurrentMode:
                // Heat and Cool enable temperature edits; any other known mode, such as Off,
                // disables them; None hides the label.
                FeatureType featureType = FeatureType.getFeatureType(parameterValue);
                if (featureType != FeatureType.None) {
                    if (featureType == FeatureType.Heat || featureType == FeatureType.Cool) {
                        seekBarHeating.setEnabled(true);
                    } else {
                        seekBarHeating.setEnabled(false);
                    }
                    tvUnknown.setVisibility(View.VISIBLE);
                    tvUnknown.setText(featureType.toString().toUpperCase());
                } else {
                    seekBarHeating.setEnabled(false);
                    tvUnknown.setText("");
                    tvUnknown.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }

    }

    public ZWDeviceEndPointDetail getZwDeviceEndPointDetail() {
        return zwDeviceEndPointDetail;
    }

    public void setZwDeviceEndPointDetail(ZWDeviceEndPointDetail zwDeviceEndPointDetail) {
        this.zwDeviceEndPointDetail = zwDeviceEndPointDetail;
    }

    /**
     * Sends one characteristic write to the gateway; success only clears the progress indicator.
     */
    private void sendWriteCharacteristicsRequest(Object[] arguments) {
        showProgress();
        ServiceHeaderDTO serviceHeader = new ServiceHeaderDTO(HandlerIdHANCertification.WriteCharacteristics.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(serviceHeader, arguments, new ICallback() {
            @Override
            public void onSuccess(long requestId, Object response) {
                hideProgress();
            }

            @Override
            public void onFailure(long requestId, final int errorCode, final String errorMessage, final JSONObject errorArgs) {
                // The error alert and reload are posted to the UI thread before touching any
                // views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoAlert(new ZWCertificationError(errorCode, errorMessage, errorArgs).getErrorMessage(), null);
                        hideProgress();
                        // Reloading after a failed write puts the controls back to the values the
                        // gateway actually holds.
                        getDeviceValues();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Values are refreshed on every resume, including the first display and returning from the
        // configuration screen.
        getDeviceValues();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
