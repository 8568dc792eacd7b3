/*
 * Lets the user confirm which security schemes a joining Z-Wave node requested, then reports that
 * choice to the gateway. onCreate turns the serialized RequestedSecurityScheme list from the
 * launching intent into a multiple-choice list with every row pre-checked. Continue sends the rows
 * with their checked flags and Cancel sends an empty list, both through the HANCertification
 * ConfirmRequestedSecuritySchemesForAddNode handler, and either ends with RESULT_OK on success.
 * Two intent flags decide whether an auth checkbox is shown and whether a third boolean parameter
 * is sent. The subscription helpers each listen once for a gateway event and hand off to the CSA
 * key or success screen, forwarding the network management type extra.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Installation.Business.RequestedSecurityScheme;
import com.garvira.beanbag.app.Installation.Business.SecurityScheme;
import com.garvira.beanbag.app.ZWCertification.Adapter.SecuritySchemeesAdapter;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWSecuritySchemes extends BaseZWaveCertificationActivity {

    /**
     * Notification keys take the form "<service type value>_<event id value>"; the same string is
     * passed to subscribe and to unSubscribe, so both calls depend on it being built identically.
     */
    private static final String onPhysicalDeviceAddedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnPhysicalDeviceAdded.getValue();
    private static final String onCsaPinForAddNodeKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnCsaPinForAddNode.getValue();
    private static final String onVerifyPinForAddNodeKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnVerifyPinForAddNode.getValue();
    ArrayAdapter<String> adapter;
    String strSecurity[];
    private ListView lvSecuritySchemes;
    /**
     * Schemes as delivered by the launching intent; row i of the list view shows entry i, so list
     * positions index directly into this list.
     */
    private ArrayList<RequestedSecurityScheme> alRequestedSecurityScheme;
    private SecuritySchemeesAdapter securitySchemeesAdapter;
    @SuppressWarnings("FieldCanBeLocal")
    private List<Integer> selectedRecordIDs = new ArrayList<>();
    private ArrayList<RequestedSecurityScheme> requestedSecuritySchemes;
    /**
     * Reused by both confirm and cancel and cleared at the start of each, so repeated taps after a
     * failed request do not append duplicates.
     */
    private ArrayList<RequestedSecurityScheme> alSelectedSecurityScheme;
    /**
     * Read from the intent; when true the auth checkbox row is shown, and at confirm time this
     * flag is replaced by the checkbox's state.
     */
    private boolean isClientSideAuthRequired;
    /**
     * Decides whether the confirm request carries a third element, the client-side authentication
     * boolean.
     */
    private boolean isClientAuthenticationEnabled;
    /**
     * Stays null when the auth row is hidden, which is why setSecuritySchemes checks for null
     * before reading it.
     */
    private CheckBox cb_auth_enabled = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zw_security_schemes);
        alSelectedSecurityScheme = new ArrayList<>();
        setupActionBar();
        Intent intent = getIntent();
        isClientSideAuthRequired = intent.getBooleanExtra("isClientSideAuthRequired", false);
        isClientAuthenticationEnabled = getIntent().getBooleanExtra("isClientAuthenticationEnabled", false);


        // Without a client-side auth requirement the divider and checkbox row are removed;
        // otherwise the box starts checked, since the flag is true in this branch.
        if (!isClientSideAuthRequired) {
            findViewById(R.id.view).setVisibility(View.GONE);
            findViewById(R.id.ll_auth_enabled).setVisibility(View.GONE);
        } else {
            cb_auth_enabled = (CheckBox) findViewById(R.id.cb_auth_enabled);
            cb_auth_enabled.setChecked(isClientSideAuthRequired);
        }


        {
            // Requires a "bundle" extra holding "requestedSecuritySchemes"; without the bundle,
            // getSerializable is called on null and throws a NullPointerException.
            alRequestedSecurityScheme = (ArrayList< RequestedSecurityScheme >) getIntent().getBundleExtra("bundle").getSerializable("requestedSecuritySchemes");

            lvSecuritySchemes = (ListView) findViewById(R.id.lv_security_schemes);
            strSecurity = new String[alRequestedSecurityScheme.size()];

            // Each label is the SecurityScheme type name looked up from the scheme's numeric
            // value, so two requested schemes give two rows in the same order as the list.
            for (int i = 0; i < alRequestedSecurityScheme.size(); i++) {
                strSecurity[i] = SecurityScheme.getTypeFromValue(alRequestedSecurityScheme.get(i).getSecurityScheme()).toString();
            }

            final ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, strSecurity);
            securitySchemeesAdapter = new SecuritySchemeesAdapter(this, alRequestedSecurityScheme);
            lvSecuritySchemes.setAdapter(adapter);

            // Pre-checks every row, so pressing Continue without touching the list confirms all
            // requested schemes.
            for (int i = 0; i < adapter.getCount(); i++) {
                lvSecuritySchemes.setItemChecked(i, true);
            }

        }
        findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSecuritySchemes();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSecuritySchemesForCancel();
            }
        });

    }

    /**
     * Waits for one CSA PIN notification from the gateway and opens ZWCSAKeyActivity with the key
     * it carries.
     */
    private void setOnOnCsaPinForAddNodeSubscription() {
        BBApplication.dataProvider.subscribe(onCsaPinForAddNodeKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long l, Object o) {
                // Unsubscribes before parsing, so only the first notification is handled even if
                // parsing then fails.
                BBApplication.dataProvider.unSubscribe(onCsaPinForAddNodeKey);
                try {
                    // The payload is read as a JSON array whose first string is the CSA key; a
                    // malformed payload is only logged, and this screen stays open.
                    JSONArray jsonArray = new JSONArray(o.toString());
                    String csaKey = jsonArray.getString(0);
                    Intent intent = new Intent(ZWSecuritySchemes.this, ZWCSAKeyActivity.class);
                    Bundle bundle = getIntent().getExtras();
                    // The network management type is carried forward unchanged from this
                    // activity's own extras.
                    int networkManagementType = bundle.getInt("key_network_management_type");
                    intent.putExtra("key_network_management_type", networkManagementType);                    intent.putExtra("csaKey", csaKey);
                    startActivity(intent);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends the CSA key to the gateway's VerifyPinForAddNode handler; on either outcome the only
     * local effect is hiding the progress bar shown before the request.
     */
    private void verifyPinForAddNode(String csaKey) {
        findViewById(R.id.pb_security).setVisibility(View.VISIBLE);
        Object[] parameters = {HANType.ZWave.getValue(), csaKey};
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.VerifyPinForAddNode.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), parameters, new ICallback() {
            @Override
            public void onSuccess(long l, Object o) {
                findViewById(R.id.pb_security).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(long l, int i, String s, JSONObject jsonObject) {
                findViewById(R.id.pb_security).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Cancel path: sends the same confirm request as setSecuritySchemes but with an empty scheme
     * list and, when client authentication is enabled, false for the auth flag. Success still sets
     * RESULT_OK and closes the screen; on failure the screen stays open so the user can try again.
     */
    private void setSecuritySchemesForCancel() {


        alSelectedSecurityScheme.clear();
        findViewById(R.id.pb_security).setVisibility(View.VISIBLE);
        Object[] parameters;
        if (isClientAuthenticationEnabled) {
            parameters = new Object[]{HANType.ZWave.getValue(), alSelectedSecurityScheme, false};
        } else {
            parameters = new Object[]{HANType.ZWave.getValue(), alSelectedSecurityScheme};
        }
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.ConfirmRequestedSecuritySchemesForAddNode.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), parameters, new ICallback() {
            @Override
            public void onSuccess(long l, Object o) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(long l, int i, String s, JSONObject jsonObject) {
                findViewById(R.id.pb_security).setVisibility(View.GONE);
                hideProgress();
            }
        });
    }

    private void setSecuritySchemes() {
        alSelectedSecurityScheme.clear();
        // Index i is used as a list position: scheme i is added and its isChecked is set from
        // checked.get(i), which reads false for a position with no entry. The objects added are
        // the ones in alRequestedSecurityScheme, so setIsChecked changes them in place.
        SparseBooleanArray checked = lvSecuritySchemes.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            alSelectedSecurityScheme.add(alRequestedSecurityScheme.get(i));
            alSelectedSecurityScheme.get(i).setIsChecked(checked.get(i));
        }

        findViewById(R.id.pb_security).setVisibility(View.VISIBLE);

        Object[] parameters;
        // With client authentication enabled the request has three elements; the third is the
        // checkbox state if the box exists, or otherwise the intent flag, which is then false.
        // Example: required=false, enabled=true sends [ZWave, schemes, false].
        if (isClientAuthenticationEnabled) {
            parameters = new Object[3];
            parameters[0] = HANType.ZWave.getValue();
            parameters[1] = alSelectedSecurityScheme;
            if (cb_auth_enabled != null) {
                isClientSideAuthRequired = cb_auth_enabled.isChecked();
            }
            parameters[2] = isClientSideAuthRequired;
        } else {
            parameters = new Object[]{HANType.ZWave.getValue(), alSelectedSecurityScheme};
        }
        // Success reports RESULT_OK and closes the screen; failure hides the spinner and leaves
        // the checked rows as they are for another attempt.
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.ConfirmRequestedSecuritySchemesForAddNode.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), parameters, new ICallback() {
            @Override
            public void onSuccess(long l, Object o) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(long l, int i, String s, JSONObject jsonObject) {
                findViewById(R.id.pb_security).setVisibility(View.GONE);
                hideProgress();
            }
        });
    }

    /**
     * Waits for one physical-device-added notification and opens ZWSucessActivity with the first
     * device's details.
     */
    private void setOnPhysicalDeviceAddedSubscription() {
        BBApplication.dataProvider.subscribe(onPhysicalDeviceAddedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long l, final Object data) {
                // Unsubscribed at once, so a second event cannot start the success screen twice.
                BBApplication.dataProvider.unSubscribe(onPhysicalDeviceAddedKey);
                // Gson parsing and the activity start run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The payload is parsed as a JSON array of ZWDeviceDetail; name and id
                        // default to an empty string and 0 when the array is empty.
                        List<ZWDeviceDetail> list = Arrays.asList(new Gson().fromJson(data.toString(), ZWDeviceDetail[].class));
                        String name = "";
                        int id = 0;
                        if (list != null && list.size() > 0) {
                            name = list.get(0).getName();
                            id = list.get(0).getUId();
                        }
                        Intent intent = new Intent(ZWSecuritySchemes.this, ZWSucessActivity.class);
                        intent.putExtra("deviceName", name);
                        intent.putExtra("deviceId", id);
                        // securityLevel is the value ZWSucessActivity maps through SecurityLevel
                        // to choose its message.
                        intent.putExtra("securityLevel", list.get(0).getSecurityLevel());
                        Bundle bundle = getIntent().getExtras();
                        int networkManagementType = bundle.getInt("key_network_management_type");
                        intent.putExtra("key_network_management_type", networkManagementType);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }

}
