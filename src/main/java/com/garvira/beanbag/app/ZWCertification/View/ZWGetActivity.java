/*
 * Shows one numeric field for a group identifier and, once the value passes a 1 to 255 check,
 * sends a ReadData certification request to the gateway. The caller supplies config_id, device_id
 * and id as intent extras. config_id picks the title, and id and config_id travel in the request
 * as the command and the configuration type. Success replaces this screen with
 * ZWAssociationSuccessActivity, which gets the title. Failure shows the gateway error and leaves
 * the form open for another try.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.ZWCertification.Business.GetAssociationDTO;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWAssociationData;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;

import org.json.JSONObject;

public class ZWGetActivity extends BaseZWaveCertificationActivity {

    private int configId;
    private int id;
    private int deviceId;
    private Object data;
    private EditText etGroupIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get);
        setupActionBar();

        // getExtras() must be non-null, so the activity has to be started with extras; a missing
        // key falls back to 0. ZWGetSetActivity puts all three keys.
        configId = getIntent().getExtras().getInt("config_id", 0);
        deviceId = getIntent().getExtras().getInt("device_id", 0);
        id = getIntent().getExtras().getInt("id", 0);

        // Only the three config ids listed get a title. Any other value keeps the default activity
        // title, and the success screen receives that same title.
        switch (configId) {
            case 132:
                setTitle("Wake up Interval get");
                break;
            case 133:
                setTitle("Association get");
                break;
            case 142:
                setTitle("Multi channel association get");
                break;
        }
        etGroupIdentifier = (EditText) findViewById(R.id.et_group_identifier);

        findViewById(R.id.card_view_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nGroupIdentifier = etGroupIdentifier.getText().toString().trim();
                // Whitespace-only input trims to empty and gets its own prompt, separate from the
                // range message.
                if (nGroupIdentifier.isEmpty())
                    showInfoAlert("Please enter value for Group identifier", null);
                else {
                    try {
                        // Non-numeric text such as "abc" throws NumberFormatException, which is
                        // caught below and shown with the same message as an out-of-range value.
                        // "300" fails the range check, and "5" calls fetchData(5).
                        int i = Integer.parseInt(nGroupIdentifier);
                        if (i < 1 || i > 255)
                            showInfoAlert(getString(R.string.zw_grp_identifier), null);
                        else
                            fetchData(i);

                    } catch (Exception e) {
                        showInfoAlert(getString(R.string.zw_grp_identifier), null);
                    }
                }

            }
        });
    }


    /**
     * Builds the request parameters in a fixed order: HAN type, device id, association data
     * (command id and config type), then the group DTO. It targets the ReadData handler of the
     * current gateway, whose MAC id is sent as a decimal string.
     */
    public void fetchData(final int groupIdentifier) {
        showProgress();
        ZWAssociationData associationData = new ZWAssociationData();
        associationData.type = id;
        associationData.configType = configId;
        GetAssociationDTO dto = new GetAssociationDTO();
        dto.groupId = groupIdentifier;
        Object[] params = {HANType.ZWave.getValue(), deviceId,
                associationData,
                dto};

        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.ReadData.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), params, new ICallback() {
            @Override
            public void onSuccess(long taskId, Object data) {
                hideProgress();
                Intent intent = new Intent(ZWGetActivity.this, ZWAssociationSuccessActivity.class);
                intent.putExtra("title", getTitle().toString());
                startActivity(intent);
                // finish() removes this form, so going back from the success screen returns to the
                // list rather than to this form.
                finish();
            }

            @Override
            public void onFailure(long taskId, final int errorCode, final String errorMessage, final JSONObject args) {
                // The alert and the progress change go through runOnUiThread, so they touch views
                // on the UI thread whatever thread delivers the failure.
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
