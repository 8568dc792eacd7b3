/*
 * Collects two numbers and writes them to a Z-Wave device through the HANCertification WriteData
 * handler. The id extra picks the mode: when it equals WakeUpCommand.Set the fields are a node id
 * and a wake-up interval, otherwise a group identifier and a node id for an association. The
 * Continue handler validates the text, setData packs the request, and success moves to
 * ZWAssociationSuccessActivity with this screen's title, while a failure shows the gateway's
 * error.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.SetAssociationDTO;
import com.garvira.beanbag.app.ZWCertification.Business.SetWakeupDTO;
import com.garvira.beanbag.app.ZWCertification.Business.WakeUpCommand;
import com.garvira.beanbag.app.ZWCertification.Business.ZWAssociationData;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;

import org.json.JSONObject;

public class ZWSetActivity extends BaseZWaveCertificationActivity {
    private static final String onDataReceivedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnDataReceived.getValue();
    /**
     * configId chooses the title and is sent as configType; id chooses the mode and is sent as
     * type; deviceId addresses the request. Each is 0 when its extra is absent.
     */
    private int configId, deviceId, id;
    private EditText etGroupIdentifier, etNodeIdentifier;

    private Object data;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setupActionBar();
        configId = getIntent().getExtras().getInt("config_id", 0);
        deviceId = getIntent().getExtras().getInt("device_id", 0);
        id = getIntent().getExtras().getInt("id", 0);
        // Only these three config ids set a title; any other keeps the activity's default title,
        // which is also what the success screen then receives.
        switch (configId) {
            case 133:
                setTitle("Association set");
                break;
            case 142:
                setTitle("Multi channel association set");
                break;
            case 132:
                setTitle("Wake up Interval set");
                break;
        }

        // Wake-up mode relabels the first field as the node identifier and the second as Interval;
        // the widgets and their ids stay the same.
        if (id == WakeUpCommand.Set.getValue()) {
            TextView textView = (TextView)findViewById(R.id.tv_group_identifier);
            textView.setText(R.string.node_identifier);

            TextView textView2 = (TextView)findViewById(R.id.tv_node_identifier);
            textView2.setText("Interval");
        }

        etGroupIdentifier = (EditText) findViewById(R.id.et_group_identifier);
        etNodeIdentifier = (EditText) findViewById(R.id.et_node_identifier);


        findViewById(R.id.card_view_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first field must parse as an integer in 1..255 in both modes. Text is
                // trimmed first, so " 12 " gives 12, while "300" or "abc" shows the range alert
                // for the current mode and stops.
                String str = etGroupIdentifier.getText().toString().trim();
                int groupID = 0, nodeID = 0;
                if (!str.isEmpty()) {
                    try {
                        groupID = Integer.parseInt(str);
                        if (groupID < 1 || groupID > 255) {
                            if(id == WakeUpCommand.Set.getValue()) {
                                //Node id
                                showInfoAlert(getString(R.string.zw_node_identifier), null);
                            }else {
                                //grp
                                showInfoAlert(getString(R.string.zw_grp_identifier), null);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        if(id == WakeUpCommand.Set.getValue()) {
                            showInfoAlert(getString(R.string.zw_node_identifier),null);
                        }else {
                            showInfoAlert(getString(R.string.zw_grp_identifier),null);
                        }
                        return;
                    }
                } else {
                    // An empty first field gets its own prompt rather than the range alert.
                    if (id == WakeUpCommand.Set.getValue()) {
                        showInfoAlert("Please enter value for Node id",null);
                    }
                    else {
                        showInfoAlert("Please enter value for Group identifier",null);
                    }
                    return;
                }

                try {
                    // The second field is range-checked to 1..255 only for an association node id;
                    // a wake-up interval accepts any integer, including 0 or a negative value.
                    String str2 = etNodeIdentifier.getText().toString().trim();
                    if (!str2.isEmpty()) {
                        nodeID = Integer.parseInt(str2);
                        if (id != WakeUpCommand.Set.getValue()) {
                            if (nodeID < 1 || nodeID > 255) {

                                showInfoAlert(getString(R.string.zw_node_identifier),null);
                                return;
                            }
                        }
                    } else {
                        if (id == WakeUpCommand.Set.getValue()) {
                            showInfoAlert("Please enter value for interval",null);
                        }else {
                            showInfoAlert("Please enter value for Node id",null);
                        }
                        return;
                    }
                    // setData is called inside this try, so any exception it throws synchronously
                    // is also reported with the node identifier alert.
                    setData(groupID, nodeID);
                } catch (Exception e) {
                    showInfoAlert(getString(R.string.zw_node_identifier),null);
                    return;
                }
            }
        });
    }

    /**
     * Builds a four-element request: HAN type, device id, a ZWAssociationData carrying id and
     * configId, and a mode-specific DTO. The parameter named interval holds the node id in
     * association mode and the interval in wake-up mode; groupId holds the group in association
     * mode and the node id in wake-up mode. Example: association with fields 2 and 5 sends groupId
     * 2 and nodeId list [5].
     */
    public void setData(int groupId, int interval) {
        showProgress();
        Object[] parameter = new Object[4];
        parameter[0] = HANType.ZWave.getValue();
        parameter[1] = deviceId;
        ZWAssociationData zwAssociationData = new ZWAssociationData();
        zwAssociationData.type = id;
        zwAssociationData.configType = configId;
        parameter[2] = zwAssociationData;
        if (id != WakeUpCommand.Set.getValue()) {
            SetAssociationDTO setAssociationDTO = new SetAssociationDTO();
            setAssociationDTO.groupId = groupId;
            setAssociationDTO.nodeId.add(interval);
            parameter[3] = setAssociationDTO;
        } else {
            SetWakeupDTO setWakeupDTO = new SetWakeupDTO();
            setWakeupDTO.nodeId = groupId;
            setWakeupDTO.interval = interval;
            parameter[3] = setWakeupDTO;

        }
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.WriteData.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), parameter, new ICallback() {
            @Override
            public void onSuccess(long l, Object o) {
                // The current title is passed so the success screen names the operation; this
                // screen is then closed.
                Intent intent = new Intent(ZWSetActivity.this, ZWAssociationSuccessActivity.class);
                intent.putExtra("title", getTitle().toString());
                startActivity(intent);
                finish();
            }
            @Override
            public void onFailure(long l, int errorCode, String s, final JSONObject jsonObject) {
                // The error callback is moved to the UI thread before it shows the alert and
                // clears the progress indicator.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoAlert(new ZWCertificationError(errorCode, s, jsonObject).getErrorMessage(), null);
                        hideProgress();
                    }
                });
            }
        });
    }
}
