/*
 * Collects a group identifier, a node id and any number of multi-channel endpoint rows, each row a
 * ZWMultiFragment, and sends them together as one WriteData request. The intent extras config_id,
 * device_id and id choose the device and the association type. alFragment tracks the rows added to
 * the container, and setData reads them in that order. Out-of-range input shows an alert and sends
 * nothing. Success opens ZWAssociationSuccessActivity and closes this screen.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.MultiChannelRecord;
import com.garvira.beanbag.app.ZWCertification.Business.SetMultiAssociationDTO;
import com.garvira.beanbag.app.ZWCertification.Business.WakeUpCommand;
import com.garvira.beanbag.app.ZWCertification.Business.ZWAssociationData;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZWMultiSetActivity extends BaseZWaveCertificationActivity {
    private EditText etGroupIdentifier;
    /**
     * Association type from the "id" extra, sent as ZWAssociationData.type; when it equals
     * WakeUpCommand.Set the node id is not range-checked.
     */
    private int id;
    private int configId;
    private int deviceId;
    /**
     * Passed to each new fragment and then incremented, so the first fragment gets -1 and the
     * second gets 0; removing a fragment decrements it.
     */
    private int fragmentIndex = -1;
    /**
     * The fragments whose values setData reads; it must stay in step with the fragments in the
     * container.
     */
    ArrayList<ZWMultiFragment> alFragment;
    private android.support.v4.app.FragmentTransaction fragmentTransaction;
    private EditText etNodeIdentifier;
    private Object data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_set);
        setupActionBar();

        // Missing extras default to 0.
        configId = getIntent().getExtras().getInt("config_id", 0);
        deviceId = getIntent().getExtras().getInt("device_id", 0);
        id = getIntent().getExtras().getInt("id", 0);

        setTitle("Multi channel association");

        alFragment = new ArrayList<ZWMultiFragment>();
        findViewById(R.id.ll_add_vg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds its own transaction; commitAllowingStateLoss lets the add go
                // through even after the activity state has been saved.
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                ZWMultiFragment zwfragment = ZWMultiFragment.getInstance(fragmentIndex++);
                fragmentTransaction.add(R.id.ll_main_vg, zwfragment);
                fragmentTransaction.commitAllowingStateLoss();
                // List order is add order, which becomes the order of the endpoint records in the
                // request.
                alFragment.add(zwfragment);
            }
        });

        etGroupIdentifier = (EditText) findViewById(R.id.et_group_identifier);
        etNodeIdentifier = (EditText) findViewById(R.id.et_node_identifier);
        findViewById(R.id.card_view_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The group identifier must be an integer from 1 to 255; non-numeric text throws
                // inside the try and gets the same alert as an out-of-range value.
                String groupId = etGroupIdentifier.getText().toString().trim();
                int grpId = 0;
                if (groupId .isEmpty()) {
                    showInfoAlert("Please enter value for Group identifier",null);
                    return;
                } else {
                    try {
                        grpId = Integer.parseInt(groupId);
                        if (grpId < 1 || grpId > 255) {
                            showInfoAlert(getString(R.string.zw_grp_identifier), null);
                            return;
                        }
                    } catch (Exception e) {
                        showInfoAlert(getString(R.string.zw_grp_identifier), null);
                        return;
                    }
                }

                String nodeId = etNodeIdentifier.getText().toString().trim();
                int nId = 0;
                if (nodeId.isEmpty()) {
                    showInfoAlert("Please enter value for Node id",null);
                    return;
                } else {
                    try {
                        nId = Integer.parseInt(nodeId);
                        // For WakeUpCommand.Set any integer is accepted, so 0 passes; otherwise
                        // only 1 to 255 is allowed.
                        if (id != WakeUpCommand.Set.getValue() && (nId < 1 || nId > 255)) {
                            showInfoAlert(getString(R.string.zw_node_identifier), null);
                            return;
                        }
                        // Because setData runs inside this try, any exception it throws is also
                        // reported with the node-id message.
                        setData(grpId, nId);
                    } catch (Exception e) {
                        showInfoAlert(getString(R.string.zw_node_identifier), null);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Removes the row from both the list and the container, then lowers the counter that supplies
     * the next fragment's index.
     */
    public void removeZWMultiFragment(ZWMultiFragment zwMultiFragment, int index) {
        alFragment.remove(zwMultiFragment);
        getSupportFragmentManager().beginTransaction().remove(zwMultiFragment).commit();
        fragmentIndex--;
    }

    public void setData(final int groupId, int nodeId) {
        showProgress();
        // Payload order is HAN type, device id, association data (type and config type), then the
        // group, node and endpoint records.
        final Object[] data = new Object[4];
        data[0] = HANType.ZWave.getValue();
        data[1] = deviceId;
        ZWAssociationData zwAssociationData = new ZWAssociationData();
        zwAssociationData.type = id;
        zwAssociationData.configType = configId;
        data[2] = zwAssociationData;
        SetMultiAssociationDTO setMultiAssociationDTO = new SetMultiAssociationDTO();
        setMultiAssociationDTO.groupId = groupId;
        setMultiAssociationDTO.nodeId.add(nodeId);

        // Each row is checked in turn; the first MCNI or endpoint value outside 1 to 255 (for
        // example 0 or 256) hides progress, shows an alert and aborts without sending.
        if (alFragment.size() > 0) {
            for (ZWMultiFragment fm : alFragment) {
                MultiChannelRecord mcr = new MultiChannelRecord();
                mcr.multiChannelValue = fm.getMCNI();
                if (mcr.multiChannelValue < 1 || mcr.multiChannelValue > 255) {
                    hideProgress();
                    showInfoAlert(getString(R.string.zw_mcni_identifier), null);
                    return;
                }
                mcr.endPointValue = fm.getEndPoint();
                if (mcr.endPointValue < 1 || mcr.endPointValue > 255) {
                    hideProgress();
                    showInfoAlert(getString(R.string.zw_end_point_identifier), null);
                    return;
                }
                setMultiAssociationDTO.endPointValue.add(mcr);
                // bitAddress is set after the record is added, but the list holds the same object,
                // so the value still reaches the request.
                mcr.bitAddress = fm.getBitAddress();
            }
        }
        data[3] = setMultiAssociationDTO;

        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.WriteData.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
                data,
                new ICallback() {
                    @Override
                    public void onSuccess(final long requestId, Object result) {
                        // finish() removes the form from the back stack; progress is not hidden
                        // here because the activity ends.
                        startActivity(new Intent(ZWMultiSetActivity.this, ZWAssociationSuccessActivity.class));
                        finish();
                    }

                    @Override
                    public void onFailure(final long requestId, final int errorCode, final String errorMessage, final JSONObject errorArgs) {
                        // The failure callback posts to the UI thread before showing the alert,
                        // and the form stays open for correction.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInfoAlert(new ZWCertificationError(errorCode, errorMessage, errorArgs).getErrorMessage(), null);
                                hideProgress();
                            }
                        });
                    }
                });
    }
}
