/*
 * Hosts the per-endpoint views of one Z-Wave device and routes gateway change notifications to
 * them. onCreate reads the device name and id from the launching intent and asks the gateway for
 * the device definition. Each returned endpoint becomes a fragment picked by its type; all are
 * added in one transaction and indexed by "deviceId_endpointId". After the fragments are placed,
 * the activity subscribes to characteristic-change events and passes each one to the matching
 * fragment. The destroyed flag drops definition responses that arrive late, and onDestroy removes
 * the subscription.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.ZWCertification.Business.ActiveEventDTO;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCharacteristics;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceEndPointDetail;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWUnsupportedDeviceActivity extends BaseZWaveCertificationActivity {

    /**
     * Read from the intent and stamped onto each endpoint detail, so fragment requests and map
     * keys use this id.
     */
    private int deviceId;
    private int deviceType;
    /**
     * Fragments keyed by "deviceId_endpointId": device 12, endpoint 0 gives "12_0". A repeated
     * endpoint replaces the earlier map entry, while both fragments stay added.
     */
    private HashMap<String, BaseFragment> hashMap = new HashMap<>();

    /**
     * Started in onCreate and committed once at the end of addDeviceView, so every endpoint
     * fragment is attached in a single commit.
     */
    private FragmentTransaction fragmentTransaction;
    private boolean destroyed;
    /**
     * Service type value and event id value joined by an underscore; the same key is used to
     * subscribe and to unsubscribe.
     */
    private static final String onCharacteristicsChangedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnCharacteristicsChanged.getValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zw_unsupported);
        setupActionBar();
        // The launching intent has to carry device_name, device_id and device_type extras.
        setTitle(getIntent().getExtras().getString("device_name"));
        deviceId = getIntent().getExtras().getInt("device_id");
        deviceType = getIntent().getExtras().getInt("device_type");
        // The transaction is opened before the definition request, so addDeviceView can add to it
        // when the response arrives.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        getChannelList();
    }

    /**
     * Fetches the endpoint list of this device, sent as [Z-Wave HAN type, device id]. Both
     * callbacks hop to the UI thread before touching views. An empty list finishes the activity,
     * and a failure shows the error and finishes once the alert is dismissed.
     */
    public void getChannelList() {
        showProgress();
        Object[] objects = {HANType.ZWave.getValue(), deviceId};
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.GetDeviceDefinition.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())),
                objects, new ICallback() {
                    @Override
                    public void onSuccess(long UniqueMessageId, final Object success) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A response that runs after onDestroy is dropped, so no fragments
                                // are added to a finished activity.
                                if (destroyed) {
                                    return;
                                }
                                Gson gson = StringUtility.getGson();
                                // The untyped response is serialised back to JSON and parsed as an
                                // array of endpoint details.
                                ArrayList<ZWDeviceEndPointDetail> arrayList = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(success), ZWDeviceEndPointDetail[].class)));
                                if (arrayList.size() > 0) {
                                    addDeviceView(arrayList);
                                } else {
                                    finish();
                                }
                                hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onFailure(long UniqueMessageId, int errorCode, String errorMessage, final JSONObject errorArgs) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                showInfoAlert(new ZWCertificationError(errorCode, errorMessage, errorArgs).getErrorMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ZWUnsupportedDeviceActivity.this.finish();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Creates one fragment per endpoint, picked by type. SwitchBinary and UnKnown share the on/off
     * view, while Thermostat, SensorMultilevel and SensorNotification each get their own. An
     * endpoint of any other type gets neither a fragment nor a map entry.
     */
    private void addDeviceView(ArrayList<ZWDeviceEndPointDetail> devices) {
        for (ZWDeviceEndPointDetail zwDeviceEndPointDetail : devices) {
            // Set before the map key is built, so the key carries the activity's device id.
            zwDeviceEndPointDetail.setDeviceId(deviceId);
            switch (ZWDeviceType.getTypeFromValue(zwDeviceEndPointDetail.getType())) {
                case SwitchBinary:
                case UnKnown: {
                    ZWUnSupportedViewFragment fragment = new ZWUnSupportedViewFragment();
                    fragment.setZwDeviceEndPointDetail(zwDeviceEndPointDetail);
                    fragmentTransaction.add(R.id.ll_main_all_devices, fragment);
                    hashMap.put(zwDeviceEndPointDetail.getDeviceId()+"_"+zwDeviceEndPointDetail.getEndPointId(),fragment);
                    break;
                }
                case Thermostat: {
                    ZWSupportedViewFragment fragment = new ZWSupportedViewFragment();
                    fragment.setZwDeviceEndPointDetail(zwDeviceEndPointDetail);
                    fragmentTransaction.add(R.id.ll_main_all_devices, fragment);
                    hashMap.put(zwDeviceEndPointDetail.getDeviceId()+"_"+zwDeviceEndPointDetail.getEndPointId(),fragment);
                    break;
                }
                case SensorMultilevel: {
                    ZWMultiChannelFragment fragment = new ZWMultiChannelFragment();
                    fragment.setZwDeviceEndPointDetail(zwDeviceEndPointDetail);
                    fragmentTransaction.add(R.id.ll_main_all_devices, fragment);
                    hashMap.put(zwDeviceEndPointDetail.getDeviceId()+"_"+zwDeviceEndPointDetail.getEndPointId(),fragment);
                    break;
                }
                case SensorNotification: {
                    ZWMultiNotificationFragment fragment = new ZWMultiNotificationFragment();
                    fragment.setZwDeviceEndPointDetail(zwDeviceEndPointDetail);
                    fragmentTransaction.add(R.id.ll_main_all_devices, fragment);
                    hashMap.put(zwDeviceEndPointDetail.getDeviceId()+"_"+zwDeviceEndPointDetail.getEndPointId(),fragment);
                    break;
                }
            }
        }
        // Subscribes only after the loop has filled the map, so each notification can be matched
        // to a fragment by key.
        BBApplication.dataProvider.subscribe(onCharacteristicsChangedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long uniqueMessageId, Object gatewayReceivedNotification) {
                // A notification is a JSON array [device id, endpoint id, change object]. Anything
                // that is not an array or has fewer than three items is ignored. For example [12,
                // 0, {...}] goes to the fragment stored under "12_0", with CI, CV and IP passed as
                // characteristic id, value and pending flag.
                if (gatewayReceivedNotification instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) gatewayReceivedNotification;
                    if (jsonArray.length() > 2) {
                        try {
                            String keyHas = jsonArray.getInt(0) + "_" + jsonArray.getInt(1);
                            JSONObject jsonObject = (JSONObject) jsonArray.get(2);
                            // Notifications for an endpoint with no fragment are dropped.
                            if (hashMap.containsKey(keyHas)) {
                                Fragment fragment = hashMap.get(keyHas);
                                // Checked in order: supported view, multi-channel view, a
                                // notification fragment whose CI is Basic, any other notification
                                // fragment, and finally the on/off fragment.
                                if (fragment instanceof ZWSupportedViewFragment) {
                                    ((ZWSupportedViewFragment) fragment).updateUI(jsonObject.getInt("CI"), jsonObject.getInt("CV"), jsonObject.getBoolean("IP"));
                                } else if (fragment instanceof ZWMultiChannelFragment) {
                                    ((ZWMultiChannelFragment) fragment).updateUI(jsonObject.getInt("CI"), jsonObject.getInt("CV"), jsonObject.getBoolean("IP"));
                                } else if (fragment instanceof ZWMultiNotificationFragment && jsonObject.getInt("CI") == ZWCharacteristics.Basic.getValue()) {
                                    // A Basic change (its AE empty or absent) goes to the switch.
                                    ((ZWMultiNotificationFragment) fragment).updateUI(jsonObject.getInt("CI"), jsonObject.getInt("CV"), null, jsonObject.getBoolean("IP"));
                                } else if (fragment instanceof ZWMultiNotificationFragment) {
                                    // A non-Basic notification change carries an AE array. Each
                                    // entry's AE, VA and V fields become an ActiveEventDTO in
                                    // array order, and the list is handed over with CI and CV.
                                    ArrayList<ActiveEventDTO> event = new ArrayList<>();
                                    for (int i = 0; i < jsonObject.getJSONArray("AE").length(); i++) {
                                        ActiveEventDTO activeEvent = new ActiveEventDTO();
                                        JSONObject event_JSON = jsonObject.getJSONArray("AE").getJSONObject(i);
                                        activeEvent.activeEvent = event_JSON.getInt("AE");
                                        activeEvent.valueAvailable = event_JSON.getBoolean("VA");
                                        activeEvent.value = event_JSON.getInt("V");
                                        event.add(activeEvent);
                                    }

                                    ((ZWMultiNotificationFragment) fragment).setActiveEvent(jsonObject.getInt("CI"), jsonObject.getInt("CV"), event);
                                } else {
                                    ((ZWUnSupportedViewFragment) fragment).updateUI(jsonObject.getInt("CI"), jsonObject.getInt("CV"), jsonObject.getBoolean("IP"));
                                }

                            }
                        } catch (JSONException e) {
                            // A missing key or a wrongly typed value raises JSONException; it is
                            // logged and that notification is skipped.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Allowing state loss lets a late response still add the fragments after the activity's
        // state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Set first, so definition tasks already queued on the UI thread see it and return.
        destroyed = true;
        // Drops the change subscription under the same key, so notifications stop reaching this
        // activity's fragments.
        BBApplication.dataProvider.unSubscribe(onCharacteristicsChangedKey);
        super.onDestroy();
    }


}
