/*
 * Drives the Z-Wave add-node-with-inclusion screen. It sends an S2 bootstrapping request to the
 * gateway, then reacts to gateway notifications registered through BBApplication.dataProvider
 * under the five keys below. A requested-schemes notification opens ZWSecuritySchemes; when the
 * screen was launched with a "bundle" extra, the schemes come from that bundle instead. A PIN
 * notification opens DeviceSecurityKeyActivity, and its result is sent back with
 * verifyPinForAddNode. A CSA notification hands off to ZWCSAKeyActivity and a device-added
 * notification opens ZWSucessActivity, and both finish this screen. The processStarted flag is set
 * by incoming notifications and cleared by request replies or a shown error; while set, it blocks
 * back and up navigation.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Installation.Business.RequestedSecurityScheme;
import com.garvira.beanbag.app.Installation.Business.SecurityScheme;
import com.garvira.beanbag.app.Installation.View.DeviceSecurityKeyActivity;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWAddNodeWithInclusionActivity extends BaseZWaveCertificationActivity {
    /**
     * Each key is the HANCertification service type value, an underscore, then the event id value;
     * the same key string is used for both the subscribe and the unSubscribe calls below.
     */
    private static final String onVerifyPinForAddNodeKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnVerifyPinForAddNode.getValue();
    private static final String onConfirmRequestedSecuritySchemesKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnConfirmRequestedSecuritySchemes.getValue();
    private static final String onErrorKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnError.getValue();
    private static final String onCsaPinForAddNodeKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnCsaPinForAddNode.getValue();
    private static final String onPhysicalDeviceAddedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnPhysicalDeviceAdded.getValue();

    /**
     * Set from the launching intent, or when a requested-schemes notification carries a second
     * element; forwarded to ZWSecuritySchemes.
     */
    private boolean isClientAuthenticationEnabled = false;
    /**
     * True once a PIN, schemes or error notification has arrived, and while true, back and up
     * navigation do nothing. Cleared when the PIN request replies and when an error alert is
     * shown.
     */
    private boolean processStarted = false;
    /**
     * True when launched with a "bundle" extra. The requested schemes then come from that bundle
     * after bootstrapping succeeds, so the schemes notification handler is not registered in
     * onCreate.
     */
    private boolean comingFromSecurityNotificationGlobally = false;
    private TextView tv_title;
    private TextView tv_processing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_zw_add_node_with_inclusion);
        setupActionBar();

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(getBBApplication().getRobotoMedium());

        tv_processing = (TextView) findViewById(R.id.tv_processing);
        tv_processing.setTypeface(getBBApplication().getRobotoRegular());

        if (this.getIntent().getBundleExtra("bundle") != null) {
            comingFromSecurityNotificationGlobally = true;
        }

        hideSoftKeypad();
        if (!comingFromSecurityNotificationGlobally) {
            setOnConfirmRequestedSecuritySchemesSubscription();
        }
        setOnVerifyPinForAddNodeSubscription();

        setErrorSubscription();
        // Sends the bootstrap request. In the non-bundle path nothing else happens on success, and
        // the flow continues only when the gateway posts a schemes notification.
        setS2BootStrappingForInclusionController();
        setOnOnCsaPinForAddNodeSubscription();
        setOnPhysicalDeviceAddedSubscription();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the gateway exchange is in progress; otherwise every
        // subscription, including the CSA and device-added ones, is removed before leaving.
        if (!processStarted) {
            unSubscribeAll();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is consumed while in progress; otherwise only the error, scheme and PIN handlers
            // are removed before the base class handles the item.
            if (processStarted)
                return true;
            unSubscribe();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are not checked. Result code 100 with data sends the "securityKey" extra
        // as the PIN. Any other result, such as a cancel or a return from the schemes screen,
        // re-registers the scheme, PIN and error subscriptions that unSubscribe removed.
        if (resultCode == 100 && data != null) {
            Bundle bundle = data.getExtras();
            // The returned PIN goes to the gateway as the second request parameter, after the
            // Z-Wave HAN type.
            verifyPinForAddNode(bundle.getString("securityKey"));
        } else {
            setOnConfirmRequestedSecuritySchemesSubscription();
            setOnVerifyPinForAddNodeSubscription();
            setErrorSubscription();
        }
    }

    /**
     * Asks the gateway to start S2 bootstrapping for inclusion, with the Z-Wave HAN type as the
     * only parameter, addressed by the gateway MAC id as a decimal string.
     */
    private void setS2BootStrappingForInclusionController() {
        showProgress();
        Object[] params = {HANType.ZWave.getValue()};

        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdHANCertification.S2BootStrappingForInclusionController.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(serviceHeaderDTO, params, new ICallback() {
            @Override
            public void onSuccess(long requestId, Object results) {
                hideProgress();
                // In the bundle path the schemes and both auth flags are read from the launching
                // intent and passed straight to confirmSecuritySchemes; a missing flag reads as
                // false.
                if (comingFromSecurityNotificationGlobally) {
                    Bundle bundle = ZWAddNodeWithInclusionActivity.this.getIntent().getBundleExtra("bundle");
                    ArrayList<RequestedSecurityScheme> requestedSecuritySchemes = (ArrayList<RequestedSecurityScheme>) bundle.getSerializable("requestedSecuritySchemes");
                    isClientAuthenticationEnabled = ZWAddNodeWithInclusionActivity.this.getIntent().getBooleanExtra("isClientAuthenticationEnabled", false);
                    boolean isClientSideAuthRequired = ZWAddNodeWithInclusionActivity.this.getIntent().getBooleanExtra("isClientSideAuthRequired", false);
                    confirmSecuritySchemes(requestedSecuritySchemes, isClientSideAuthRequired);
                }
            }

            @Override
            public void onFailure(long requestId, int errorCode, String errorMessage, JSONObject jsonObject) {
                hideProgress();
                ZWCertificationError zwError = new ZWCertificationError(errorCode, errorMessage, jsonObject);
                // A failed bootstrap ends the screen: once the alert is dismissed, all five
                // subscriptions are removed and the activity finishes.
                showInfoAlert(zwError.getErrorMessage(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        unSubscribeAll();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Sends the PIN from DeviceSecurityKeyActivity to the gateway. Success and failure alike only
     * hide progress and clear processStarted, so navigation is allowed again and no error is shown
     * from here.
     */
    private void verifyPinForAddNode(String pin) {
        showProgress();
        Object[] params = {HANType.ZWave.getValue(), pin};

        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdHANCertification.VerifyPinForAddNode.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(serviceHeaderDTO, params, new ICallback() {
            @Override
            public void onSuccess(long requestId, Object results) {
                hideProgress();
                processStarted = false;
            }

            @Override
            public void onFailure(long requestId, int errorCode, String errorMessage, JSONObject jsonObject) {
                hideProgress();
                processStarted = false;
            }
        });
    }

    private void setSecuritySchemes(ArrayList<RequestedSecurityScheme> requestedSecuritySchemes) {
        boolean isAtleastOneItemChecked = false;
        for (RequestedSecurityScheme schemes : requestedSecuritySchemes) {
            if (schemes.getIsChecked()) {
                isAtleastOneItemChecked = true;
                break;
            }
        }

        showProgress();
        Object[] params = {HANType.ZWave.getValue(), requestedSecuritySchemes};

        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdHANCertification.ConfirmRequestedSecuritySchemesForAddNode.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(serviceHeaderDTO, params, new ICallback() {
            @Override
            public void onSuccess(long requestId, Object results) {
                hideProgress();
                processStarted = false;
            }

            @Override
            public void onFailure(long requestId, int errorCode, String errorMessage, JSONObject jsonObject) {
                hideProgress();

                processStarted = false;
            }
        });
    }

    /**
     * Called from the error notification handler; posting to the UI thread lets it update views
     * from whatever thread delivers the notification. The alert has no click listener, so
     * dismissing it leaves this screen open.
     */
    private void updateUiForError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                processStarted = false;
                showInfoAlert(errorMessage, null);
            }
        });
    }

    /**
     * Marks every requested scheme as checked before handing the list to ZWSecuritySchemes, so all
     * schemes start selected; for example, three schemes from the gateway arrive there with all
     * three checked.
     */
    private void confirmSecuritySchemes(final ArrayList<RequestedSecurityScheme> requestedSecuritySchemes, final boolean isClientSideAuthRequired) {
        String[] _securityKeys = new String[requestedSecuritySchemes.size()];
        boolean[] _ischecked = new boolean[requestedSecuritySchemes.size()];
        for (int i = 0; i < requestedSecuritySchemes.size(); i++) {
            _securityKeys[i] = SecurityScheme.getTypeFromValue(requestedSecuritySchemes.get(i).getSecurityScheme()).toString(this);
            requestedSecuritySchemes.get(i).setIsChecked(true);
            _ischecked[i] = true;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putSerializable("requestedSecuritySchemes", requestedSecuritySchemes);

                Intent intent = new Intent(ZWAddNodeWithInclusionActivity.this, ZWSecuritySchemes.class);
                intent.putExtra("bundle", bundle);
                intent.putExtra("isClientSideAuthRequired", isClientSideAuthRequired);
                intent.putExtra("isClientAuthenticationEnabled", isClientAuthenticationEnabled);
                // Passes on the network management type from this screen's own intent;
                // Bundle.getInt yields 0 when the key is absent.
                intent.putExtra("key_network_management_type", ZWAddNodeWithInclusionActivity.this.getIntent().getExtras().getInt("key_network_management_type"));
                // Uses request code 101, but onActivityResult looks only at the result code.
                startActivityForResult(intent, 101);
                // Drops the error, scheme and PIN handlers while the schemes screen is open.
                // onActivityResult re-adds them on return.
                unSubscribe();
            }
        });
    }

    /**
     * Registers the PIN handler. It needs a JSON array of at least two elements and passes element
     * 1 as the DSK part to DeviceSecurityKeyActivity with request code 100. A shorter array starts
     * nothing but still leaves processStarted set.
     */
    private void setOnVerifyPinForAddNodeSubscription() {
        BBApplication.dataProvider.subscribe(onVerifyPinForAddNodeKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long requestId, Object results) {
                processStarted = true;

                JSONArray response;
                try {
                    response = new JSONArray(results.toString());
                    if (response.length() >= 2) {
                        String dskPart = response.getString(1);
                        Intent intent = new Intent(ZWAddNodeWithInclusionActivity.this, DeviceSecurityKeyActivity.class);
                        intent.putExtra("key_device_dsk_key_part", dskPart);
                        startActivityForResult(intent, 100);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers a one-shot schemes handler: it unsubscribes itself on first delivery, and
     * onActivityResult re-registers it when the schemes screen returns without a PIN result.
     */
    private void setOnConfirmRequestedSecuritySchemesSubscription() {
        BBApplication.dataProvider.subscribe(onConfirmRequestedSecuritySchemesKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long requestId, Object results) {
                processStarted = true;

                BBApplication.dataProvider.unSubscribe(onConfirmRequestedSecuritySchemesKey);

                JSONArray response;
                try {
                    response = new JSONArray(results.toString());
                    ArrayList<RequestedSecurityScheme> requestedSecuritySchemes;
                    final Gson gson = new Gson();
                    // Element 0 holds the scheme list as JSON, which Gson maps to
                    // RequestedSecurityScheme objects. The result is copied into an ArrayList so
                    // confirmSecuritySchemes can store it in a Bundle as a Serializable.
                    RequestedSecurityScheme[] resourceModelList = gson.fromJson(response.get(0).toString(), RequestedSecurityScheme[].class);
                    requestedSecuritySchemes = new ArrayList<RequestedSecurityScheme>(Arrays.asList(resourceModelList));

                    boolean isClientSideAuthRequired = false;
                    // A second element turns client authentication on and supplies whether
                    // client-side auth is required. For [schemes, true] both flags become true;
                    // [schemes] leaves isClientAuthenticationEnabled unchanged and the required
                    // flag false.
                    if (response.length() > 1) {
                        isClientAuthenticationEnabled = true;
                        isClientSideAuthRequired = response.getBoolean(1);
                    }

                    confirmSecuritySchemes(requestedSecuritySchemes, isClientSideAuthRequired);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the error text from the "ErrorMsg" key of the "EA" object in element 0.
     */
    private void setErrorSubscription() {
        BBApplication.dataProvider.subscribe(onErrorKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long requestId, Object results) {
                processStarted = true;
                String error = "";
                try {
                    // Any parse failure, such as a missing "EA" object, is caught and logged, and
                    // the alert is then shown with an empty message.
                    JSONArray response = new JSONArray(results.toString());
                    JSONObject errorListObject = response.getJSONObject(0).getJSONObject("EA");
                    if (errorListObject != null) {
                        if (errorListObject.has("ErrorMsg")) {
                            try {
                                error = errorListObject.getString("ErrorMsg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateUiForError(error);
            }
        });
    }

    /**
     * Removes only the error, scheme and PIN handlers. unSubscribeAll also removes the CSA and
     * device-added handlers.
     */
    private void unSubscribe() {
        BBApplication.dataProvider.unSubscribe(onErrorKey);
        BBApplication.dataProvider.unSubscribe(onConfirmRequestedSecuritySchemesKey);
        BBApplication.dataProvider.unSubscribe(onVerifyPinForAddNodeKey);
    }

    /**
     * Used when this screen ends: on back, after a failed bootstrap, and once a device has been
     * added.
     */
    private void unSubscribeAll() {
        unSubscribe();
        BBApplication.dataProvider.unSubscribe(onCsaPinForAddNodeKey);
        BBApplication.dataProvider.unSubscribe(onPhysicalDeviceAddedKey);
    }

    /**
     * On a CSA notification the screen hands off to ZWCSAKeyActivity, and element 0 is the CSA key
     * shown there. The device-added handler is dropped here because that activity registers its
     * own under the same key.
     */
    private void setOnOnCsaPinForAddNodeSubscription() {
        BBApplication.dataProvider.subscribe(onCsaPinForAddNodeKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long requestId, Object results) {
                // Both handlers are removed before parsing, so a malformed payload leaves this
                // screen open with neither of them registered.
                BBApplication.dataProvider.unSubscribe(onCsaPinForAddNodeKey);
                BBApplication.dataProvider.unSubscribe(onPhysicalDeviceAddedKey);
                try {
                    JSONArray response = new JSONArray(results.toString());
                    String csaKey = response.getString(0);
                    Intent intent = new Intent(ZWAddNodeWithInclusionActivity.this, ZWCSAKeyActivity.class);
                    intent.putExtra("key_network_management_type", ZWAddNodeWithInclusionActivity.this.getIntent().getExtras().getInt("key_network_management_type"));
                    intent.putExtra("csaKey", csaKey);
                    unSubscribe();
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers a one-shot device-added handler that ends the whole flow on ZWSucessActivity.
     */
    private void setOnPhysicalDeviceAddedSubscription() {
        BBApplication.dataProvider.subscribe(onPhysicalDeviceAddedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long requestId, final Object results) {

                BBApplication.dataProvider.unSubscribe(onPhysicalDeviceAddedKey);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String deviceName = "";
                        final Gson gson = new Gson();
                        // The payload is a JSON array of device details, and only the first one is
                        // used. With an empty array the name stays empty, the id stays 0 and no
                        // securityLevel extra is added.
                        ZWDeviceDetail[] resourceModelList = gson.fromJson(results.toString(), ZWDeviceDetail[].class);
                        List<ZWDeviceDetail> devices = Arrays.asList(resourceModelList);
                        int deviceId = 0;
                        if (devices != null && devices.size() > 0) {
                            deviceName = devices.get(0).getName();
                            deviceId = devices.get(0).getUId();
                        }

                        Intent intent = new Intent(ZWAddNodeWithInclusionActivity.this, ZWSucessActivity.class);
                        intent.putExtra("deviceName", deviceName);
                        intent.putExtra("deviceId", deviceId);
                        if (devices != null && devices.size() > 0) {
                            intent.putExtra("securityLevel", devices.get(0).getSecurityLevel());
                        }
                        intent.putExtra("key_network_management_type", ZWAddNodeWithInclusionActivity.this.getIntent().getExtras().getInt("key_network_management_type"));
                        unSubscribeAll();
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }
}
