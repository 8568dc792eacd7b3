/*
 * Shows the outcome of adding or replacing a Z-Wave node. The message is chosen by two extras: the
 * security level (No, Low, or anything else, treated as secured) and the network management type
 * (AddNode or ReplaceFailedNode). Each message inserts the device name, a second line shows the
 * node id, and Continue just closes the screen.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Installation.Business.SecurityLevel;
import com.garvira.beanbag.app.ZWCertification.Business.NetworkManagementType;

public class ZWSucessActivity extends BaseZWaveCertificationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zw_sucess);
        Bundle bundle=getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing extra, so an absent value is read as whichever
        // level or type is numbered 0.
        int securityLevel=bundle.getInt("securityLevel");
        String deviceName=bundle.getString("deviceName");
        int deviceID=bundle.getInt("deviceId");
        // Whether the node was added or replaced a failed node
        int networkManagementType = bundle.getInt("key_network_management_type");
        TextView result=(TextView)findViewById(R.id.tv_result);
        TextView reason=(TextView)findViewById(R.id.tv_reason);
        // Any level other than No and Low falls through to default and uses the with-security
        // wording.
        SecurityLevel type = SecurityLevel.getTypeFromValue(securityLevel);
        switch (type) {
            case No:
                // For a network management type outside these two cases, the result text is left
                // as the layout set it.
                switch (NetworkManagementType.getTypeFromValue(networkManagementType)) {
                    case AddNode:
                        result.setText(getString(R.string.device_added_wo_security,deviceName));
                        break;
                    case ReplaceFailedNode:
                        result.setText(getString(R.string.device_replaced_wo_security,deviceName));
                        break;
                }
                break;
            case Low:
                switch (NetworkManagementType.getTypeFromValue(networkManagementType)) {
                    case AddNode:
                        result.setText(getString(R.string.device_added_with_low_security,deviceName));
                        break;
                    case ReplaceFailedNode:
                        result.setText(getString(R.string.device_replaced_with_low_security,deviceName));
                        break;
                }
                break;
            default:
                switch (NetworkManagementType.getTypeFromValue(networkManagementType)) {
                    case AddNode:
                        result.setText(getString(R.string.device_added_with_security,deviceName));

                        break;
                    case ReplaceFailedNode:
                        result.setText(getString(R.string.device_replaced_with_security,deviceName));
                        break;
                }
                break;
        }

        // The node id line is filled whichever message branch ran.
        reason.setText(getString(R.string.node_id_detail,deviceID));
        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
