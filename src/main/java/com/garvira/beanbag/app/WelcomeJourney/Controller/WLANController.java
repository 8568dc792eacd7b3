/*
 * Sends Wi-Fi station-mode credentials to the current gateway and relays the gateway's progress,
 * error and success notifications into one WlanViewModel that screens can read through
 * getWlanViewModel. A single shared instance comes from getInstance, so the view model and the
 * last SSID carry over between screens. setStationModeCredentials stores the SSID and then callAPI
 * sends the request. The three notification topics are subscribed only after the gateway accepts
 * that request, and the success handler checks the reported SSID against the stored one. The
 * signal-level and stop-access-point requests are separate one-shot calls sent to the same gateway
 * MAC id.
 */
package com.garvira.beanbag.app.WelcomeJourney.Controller;

import android.content.Context;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.EventIdWLAN;
import com.garvira.beanbag.app.Core.Business.HandlerIdWLAN;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Installation.Business.SignalStrength;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.WlanViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WLANController extends BaseController {

    /**
     * Created lazily in getInstance and never reset by this class, so every caller shares the same
     * controller and view model.
     */
    private static WLANController wlanController = null;
    /**
     * Holds the SSID from the latest setStationModeCredentials call; the success subscription
     * compares the gateway's reported SSID with it, so it must be set before any success event
     * arrives.
     */
    private String ssId = null;
    private WlanViewModel wlanViewModel = null;

    private WLANController(Context inContext, ISessionErrorNotificationCallback iSessionErrorNotificationCallback) {
        super(inContext, iSessionErrorNotificationCallback);
        this.wlanViewModel = new WlanViewModel();
    }

    /**
     * Only the first call's context and callback are used; later calls return the existing
     * instance and ignore their arguments.
     */
    public static WLANController getInstance(Context inContext, ISessionErrorNotificationCallback iSessionErrorNotificationCallback) {
        if (wlanController == null) {
            wlanController = new WLANController(inContext, iSessionErrorNotificationCallback);
        }
        return wlanController;
    }

    @Override
    protected void onGatewayError(long deviceGatewayId, int notificationId, JSONObject json, String errorString) {

    }

    //SetStationModeCredentials
    public void setStationModeCredentials(String ssId, String password) {
        this.ssId = ssId;
        // Both PSK variants go out with the credentials, so the gateway may use either security
        // mode for the home network.
        ArrayList<String> securityModes = new ArrayList<>();
        securityModes.add("PSK");
        securityModes.add("WPA2-PSK");
        // The parameter array order (SSID, password, security modes) is the payload that callAPI
        // forwards unchanged.
        callAPI(new Object[]{ssId, password, securityModes});
    }

    public void getStationModeSignalLevel(final ICallback callback, final int deviceId) {
         // Addresses the gateway by its current MAC id written as a decimal string and sends no
         // parameters; the result is expected to be a numeric RSSI reading.
         BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdWLAN.GetStationModeSignalLevel.getValue(), ServiceHeaderDTO.ServiceType.WLAN, Long.toString(BBApplication.get().getGatewayMacId())), null, new ICallback() {
             @Override
             public void onSuccess(long deviceGatewayIdAtWhichCommandFired, Object result) {
                 // The reading is parsed as a double and truncated toward zero before conversion,
                 // e.g. "-61.7" becomes -61. A non-numeric result throws NumberFormatException
                 // inside this callback.
                 SignalStrength signalStrength = StringUtility.getDbmValueFrmRSSI((int) Double.parseDouble(result.toString()));
                 Devices deviceByID = Devices.getDeviceByID(deviceId);
                 // The level is stored on the device only if that device exists and the reply came
                 // from the gateway that is still selected; a reply from a previously selected
                 // gateway is not saved.
                 if (deviceByID != null && deviceGatewayIdAtWhichCommandFired==BBApplication.get().getGatewayMacId()){
                     deviceByID.signalStrength=signalStrength.getValue();
                     deviceByID.signalStrengthOn=System.currentTimeMillis();
                     deviceByID.saveToDB();
                 }
                 // The caller gets the converted level in every success case, whether or not it
                 // was saved.
                 callback.onSuccess(deviceGatewayIdAtWhichCommandFired, signalStrength.getValue());
             }

             @Override
             public void onFailure(long deviceGatewayIdAtWhichCommandFired, int errorCode, String errorMessage, JSONObject json) {
                 callback.onFailure(deviceGatewayIdAtWhichCommandFired, errorCode, errorMessage, json);
             }
         });
    }

    public void stopAPMode() {
        // Fire-and-forget: both outcomes are ignored, so callers get no confirmation that access
        // point mode stopped.
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdWLAN.StopAccessPointMode.getValue(), ServiceHeaderDTO.ServiceType.WLAN, Long.toString(BBApplication.get().getGatewayMacId())), null, new ICallback() {
            @Override
            public void onSuccess(long deviceGatewayIdAtWhichCommandFired, Object result) {

            }

            @Override
            public void onFailure(long deviceGatewayIdAtWhichCommandFired, int errorCode, String errorMessage, JSONObject json) {

            }
        });
    }

    public WlanViewModel getWlanViewModel() {
        return wlanViewModel;
    }

    private void callAPI(Object[] parameters) {
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdWLAN.SetStationModeCredentials.getValue(), ServiceHeaderDTO.ServiceType.WLAN, Long.toString(BBApplication.get().getGatewayMacId())), parameters, new ICallback() {
            @Override
            public void onSuccess(long deviceGatewayIdAtWhichCommandFired, Object result) {
                // Each topic is the WLAN service-type value, an underscore, then the event id.
                // Subscribing only here means a rejected credentials request produces no progress,
                // error or success events.
                setWlanProgressSubscription(ServiceHeaderDTO.ServiceType.WLAN.getValue().toString() + "_" + EventIdWLAN.OnWlanProgress.getValue());
                setWlanErrorSubscription(ServiceHeaderDTO.ServiceType.WLAN.getValue().toString() + "_" + EventIdWLAN.OnWlanError.getValue());
                setWlanSuccessSubscription(ServiceHeaderDTO.ServiceType.WLAN.getValue().toString() + "_" + EventIdWLAN.OnWlanSuccess.getValue());
            }

            @Override
            public void onFailure(long deviceGatewayIdAtWhichCommandFired, int errorCode, String errorMessage, JSONObject json) {
                String errorMsg = errorMessage;
                // A positive error code replaces the message with the code as text (code 5 gives
                // "5"); zero or negative codes keep the gateway's message.
                if (errorCode > 0) {
                    errorMsg = "" + errorCode;
                }
                wlanViewModel.setData(errorMsg, CallStatus.Error);
            }
        });
    }

    private void setWlanProgressSubscription(String topic) {
         BBApplication.dataProvider.subscribe(topic, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long deviceGatewayIdAtWhichCommandFired, Object result) {
                try {
                    // Progress payloads arrive as a JSON array, and only the first element is
                    // published. An empty or unparsable payload throws JSONException, which is
                    // logged without updating the view model.
                    JSONArray jsonArray = new JSONArray(result.toString());
                    wlanViewModel.setData(jsonArray.get(0), CallStatus.Progress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setWlanErrorSubscription(String topic) {
         BBApplication.dataProvider.subscribe(topic, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long deviceGatewayIdAtWhichCommandFired, Object result) {
                // Error payloads are passed to the view model as they arrive, without parsing.
                wlanViewModel.setData(result, CallStatus.Error);
            }
        });
    }

    private void setWlanSuccessSubscription(String topic) {
         BBApplication.dataProvider.subscribe(topic, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long deviceGatewayIdAtWhichCommandFired, Object result) {
                try {
                    JSONArray jsonArray = new JSONArray(result.toString());
                    // An object first element must carry an SSID equal to the stored one, ignoring
                    // case, to count as success; a different SSID is reported as the generic
                    // not-working error. A first element that is not an object is published as
                    // success without any check.
                    if (jsonArray.get(0) instanceof JSONObject) {
                        if (ssId.equalsIgnoreCase(((JSONObject) jsonArray.get(0)).getString("SSID"))) {
                            wlanViewModel.setData(jsonArray.get(0), CallStatus.Success);
                        } else {
                            wlanViewModel.setData(mContext.getString(R.string.dear_not_working), CallStatus.Error);
                        }
                    } else {
                        wlanViewModel.setData(jsonArray.get(0), CallStatus.Success);
                    }
                } catch (Exception e) {
                    // Any failure here, such as a missing SSID key, an empty array or no stored
                    // SSID, is reported as the same generic error, so the screen is never left
                    // waiting.
                    e.printStackTrace();
                    wlanViewModel.setData(mContext.getString(R.string.dear_not_working), CallStatus.Error);
                }
            }
        });
    }
}
