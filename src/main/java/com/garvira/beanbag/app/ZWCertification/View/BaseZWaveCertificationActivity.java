/*
 * Base for the Z-Wave certification screens. From creation it listens for a gateway notification
 * asking the user to confirm requested security schemes. The handler drops its own subscription,
 * parses the scheme list and an optional client authentication flag, and opens
 * ZWAddNodeWithInclusionActivity with them; onRestart registers the listener again.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.RequestedSecurityScheme;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.NetworkManagementType;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseZWaveCertificationActivity extends BaseActivity {

    /**
     * The subscription key is the service type value and the event id joined by an underscore;
     * NetworkManagementActivity builds its role key the same way.
     */
    public final static String onConfirmRequestedSecuritySchemesKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnConfirmRequestedSecuritySchemes.getValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already false when BaseActivity's onCreate
        // runs.
        isRequiredTheme = false;
        super.onCreate(savedInstanceState);
        setOnConfirmRequestedSecuritySchemesSubscription();
    }

    private void setOnConfirmRequestedSecuritySchemesSubscription() {

        BBApplication.dataProvider.subscribe(onConfirmRequestedSecuritySchemesKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(final long macId, final Object response) {
                // Unsubscribes before parsing, so one subscription handles at most one
                // notification; even if parsing then fails, nothing listens again until onRestart.
                BBApplication.dataProvider.unSubscribe(onConfirmRequestedSecuritySchemesKey);
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());

                    // Element 0 is itself a JSON array of schemes. Gson turns it into an array,
                    // which is then copied into an ArrayList so it can go into the Bundle as
                    // Serializable.
                    RequestedSecurityScheme[] requestedSecurityScheme = new Gson().fromJson(jsonArray.get(0).toString(), RequestedSecurityScheme[].class);
                    ArrayList<RequestedSecurityScheme> lstRequestedSecurityScheme = new ArrayList<>(Arrays.asList(requestedSecurityScheme));
                    int jsonArrayLength = jsonArray.length();
                    boolean isClientSideAuthRequired = false;
                    boolean isClientAuthenticationEnabled = true;
                    // Element 1 is optional. For [[...], true] both flags end true; for [[...]]
                    // alone, client authentication is marked disabled and not required.
                    if (jsonArrayLength > 1) {
                        isClientSideAuthRequired = jsonArray.getBoolean(1);
                    } else {
                        isClientAuthenticationEnabled = false;
                    }
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(BaseZWaveCertificationActivity.this, ZWAddNodeWithInclusionActivity.class);
                    intent.putExtra("key_network_management_type", NetworkManagementType.AddNodeWithInclusion.getValue());
                    bundle.putSerializable("requestedSecuritySchemes", lstRequestedSecurityScheme);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("isClientSideAuthRequired", isClientSideAuthRequired);
                    intent.putExtra("isClientAuthenticationEnabled", isClientAuthenticationEnabled);
                    startActivity(intent);
                } catch (JSONException e) {
                    // Bad JSON only prints the stack trace, and no screen opens.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A screen coming back (e.g. the hub after an add/remove flow, whose screens drop this key)
     * listens again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setOnConfirmRequestedSecuritySchemesSubscription();
    }

    @Override
    protected void onResume() {
        // Cleared again before super.onResume, as in onCreate.
        isRequiredTheme = false;
        super.onResume();
    }
}
