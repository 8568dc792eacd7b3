/*
 * Shows the result of a Z-Wave association: an optional title from the launching intent, a
 * continue button that simply finishes, and a status line filled from the first OnDataReceived
 * notification. The handler removes itself on first delivery, and onDestroy removes it again in
 * case no notification arrived.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;

import org.json.JSONArray;
import org.json.JSONException;

public class ZWAssociationSuccessActivity extends BaseZWaveCertificationActivity {
    private static final String onDataReceivedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnDataReceived.getValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_association_sucess);
        setupActionBar();

        // Without extras the layout's default title is kept.
        if (this.getIntent().getExtras() != null)
            setTitle(this.getIntent().getExtras().getString("title"));

        findViewById(R.id.card_view_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        BBApplication.dataProvider.subscribe(onDataReceivedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long requestId, Object results) {
                BBApplication.dataProvider.unSubscribe(onDataReceivedKey);
                // Only a JSON array of at least two elements updates the screen: element 1 becomes
                // the status text and the status view is made visible. Any other payload is
                // dropped, and because the handler has already unsubscribed, later notifications
                // are not seen.
                if (results instanceof JSONArray && ((JSONArray) results).length() >= 2) {
                    try {
                        String result = ((JSONArray) results).getString(1);
                        findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                        ((TextView) (findViewById(R.id.tv_status))).setText(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        BBApplication.dataProvider.unSubscribe(onDataReceivedKey);
        super.onDestroy();
    }
}
