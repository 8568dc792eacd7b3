/*
 * Lists the operations available for one Z-Wave configuration class and routes each tap either to
 * a direct read request or to the screen that collects input for it. config_id, chosen by the
 * caller, decides the title and the list items. The click handler then branches on whether
 * config_id is the wake-up class. Wake-up reads are sent from here through getCapabilities, which
 * opens ZWAssociationSuccessActivity on success. Set operations and association get are handed to
 * ZWGetActivity, ZWSetActivity or ZWMultiSetActivity, with config_id, device_id and a command id
 * as extras.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.ZWCertification.Business.AssociationCommand;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.SetAssociationDTO;
import com.garvira.beanbag.app.ZWCertification.Business.WakeUpCommand;
import com.garvira.beanbag.app.ZWCertification.Business.ZWAssociationData;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;
import com.garvira.beanbag.app.ZWCertification.Business.ZWConfigurationClass;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZWGetSetActivity extends BaseZWaveCertificationActivity {

    private ListView lvGetSet;
    private int configId;
    private int deviceId;
    private String[] strConfigArray;
    private ArrayList<String> configArray = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_list);
        setupActionBar();
        // Requires extras on the launching intent. A missing config_id becomes 0, which matches no
        // case below and leaves the list empty.
        configId = getIntent().getExtras().getInt("config_id", 0);
        switch (configId) {
            case 132:
                setTitle("Wake up");
                break;
            case 133:
                setTitle("Association");
                break;
            case 142:
                setTitle("Multi channel association");
                break;
        }
        lvGetSet = (ListView) findViewById(R.id.lv_system_list);

        deviceId = getIntent().getExtras().getInt("device_id", 0);

        // Add list items based on config id.
        switch (configId) {
            case 132:
                // Item order matters: the click handler maps positions 0, 1 and 2 of this array to
                // capability get, interval get and interval set.
                strConfigArray = new String[]{"Interval capabilities get", "Interval get", "Interval set"};
                break;
            case 133:
                // Association and multi-channel association share the same two items; the handler
                // below treats position 0 as Get and position 1 as Set.
                strConfigArray = new String[]{"Get", "Set"};
                break;
            case 142:
                strConfigArray = new String[]{"Get", "Set"};
                break;
        }

        // strConfigArray stays null for a config id not in the switch, so no adapter or click
        // listener is attached and the list stays blank.
        if (strConfigArray != null && strConfigArray.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1, strConfigArray);
            lvGetSet.setAdapter(adapter);
            lvGetSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Start the configuration action for the clicked position.
                    if (configId == ZWConfigurationClass.WakeUp.getValue()) {
                        Intent intent;
                        switch (position) {
                            case 0:
                                // Wake-up reads need no extra input, so they go straight to the
                                // gateway instead of opening a form.
                                getCapabilities(WakeUpCommand.GetCapability.getValue());
                                break;
                            case 1:
                                getCapabilities(WakeUpCommand.Get.getValue());
                                break;
                            case 2:
                                // Interval set needs user input, so ZWSetActivity is opened with
                                // the wake-up Set command as its id.
                                intent = new Intent(ZWGetSetActivity.this, ZWSetActivity.class);
                                intent.putExtra("config_id", configId);
                                intent.putExtra("device_id", deviceId);
                                intent.putExtra("id", WakeUpCommand.Set.getValue());
                                startActivity(intent);
                                break;
                        }
                    } else {
                        Intent intent;
                        switch (position) {
                            case 0:
                                // Association get needs a group identifier, which ZWGetActivity
                                // asks for before it sends the read.
                                intent = new Intent(ZWGetSetActivity.this, ZWGetActivity.class);
                                intent.putExtra("config_id", configId);
                                intent.putExtra("device_id", deviceId);
                                intent.putExtra("id", AssociationCommand.Get.getValue());
                                startActivity(intent);
                                break;
                            case 1:
                                // Multi-channel association set uses its own form,
                                // ZWMultiSetActivity. Plain association set shares ZWSetActivity
                                // with the wake-up set.
                                if (configId == ZWConfigurationClass.MultiChannelAssociation.getValue())
                                    intent = new Intent(ZWGetSetActivity.this, ZWMultiSetActivity.class);
                                else
                                    intent = new Intent(ZWGetSetActivity.this, ZWSetActivity.class);
                                intent.putExtra("config_id", configId);
                                intent.putExtra("device_id", deviceId);
                                intent.putExtra("id", AssociationCommand.Set.getValue());
                                startActivity(intent);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * This method sends a read request for the given wake up command.
     */
    private void getCapabilities(final int value) {
        // Unlike ZWGetActivity, this read sends an empty SetAssociationDTO as its fourth
        // parameter, since wake-up reads carry no group id. The parameter order and the ReadData
        // handler are otherwise the same.
        showProgress();
        ZWAssociationData associationData = new ZWAssociationData();
        associationData.type = value;
        associationData.configType = configId;
        Object[] params = {HANType.ZWave.getValue(), deviceId,
                associationData,
                new SetAssociationDTO()};
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.ReadData.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), params, new ICallback() {
            @Override
            public void onSuccess(long taskId, Object data) {
                hideProgress();
                Intent intent = new Intent(ZWGetSetActivity.this, ZWAssociationSuccessActivity.class);
                // Only the two wake-up read commands get a title extra; any other value opens the
                // success screen without one. This activity is not finished, so back returns to
                // the list.
                if (value == WakeUpCommand.GetCapability.getValue())
                    intent.putExtra("title", "Wake up interval capabilities get");
                else if (value == WakeUpCommand.Get.getValue())
                    intent.putExtra("title", "Wake up interval get");
                startActivity(intent);
            }

            @Override
            public void onFailure(long taskId, final int errorCode, final String errorMessage, final JSONObject args) {
                // Failure handling runs on the UI thread, shows the gateway error and clears the
                // progress indicator. The list stays available for a retry.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showInfoAlert(new ZWCertificationError(errorCode, errorMessage, args).getErrorMessage(), null);
                        hideProgress();
                    }
                });
            }
        });
    }
}
